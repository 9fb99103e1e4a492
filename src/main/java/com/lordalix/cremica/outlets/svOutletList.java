/*
 * Shows a record as rows of header and value, with a stored GPS position drawn as one map row.
 * onCreate restores the column values from the intent or saved state, prefills the outlet-code box
 * from shared preferences, and relabels the button and caption. The handler's message 2 walks
 * gValues in step with gHeaderValues, and message 1 shows status text.
 */
package com.lordalix.cremica.outlets;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svDataViewerCustom;

public class svOutletList extends svDataViewerCustom {

	svOutletList gUpdateActivity;
	String gColumnValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);

		gUpdateActivity = this;
		mStockViewTable = new svTable(gUpdateActivity, 100,
				R.id.layout_stock_table);

		if (savedInstanceState == null) {
			Intent lIntent = getIntent();
			Bundle extras = lIntent.getExtras();
			gColumnValues = extras.getString("Columnvalues");
		} else {
			gColumnValues = (String) savedInstanceState
					.getString("Columnvalues");
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.lordalix.cremica.app", 0);
		String lSharedOutletCode = null;

		if (prefs != null) {
			// With no stored code, the box shows the default text "error".
			lSharedOutletCode = prefs.getString("outletcode", "error");

		}

		EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
		lMessageBox.setText(lSharedOutletCode);

		Button btnUpdate = (Button) findViewById(R.id.btn_stock_update);
		btnUpdate.setText("Get Data");
		TextView lCaption = (TextView) findViewById(R.id.TextView01);
		lCaption.setText("Outlet Code  ");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Keeps the column values across recreation; onCreate reads them back when
		// savedInstanceState is not null.
		savedInstanceState.putString("Columnvalues", gColumnValues);
		super.onSaveInstanceState(savedInstanceState);
	}

	private void createMessageHandler() {
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				Bundle lData = msg.getData();
				switch (msg.arg1) {
				case 2: {

					gColumnValues.split(",");

					// gHeaderValues needs at least as many entries as gValues, since each index i
					// reads both; cell 8 makes no row of its own.
					for (int i = 0; i < gValues.size(); i++) {
						if(i != 8)
						{// column 8 is shown together with column 9
						mStockViewTable.createRow();

						mStockViewTable.addView(gHeaderValues.get(i),
								-16777216);

						// Cell 8 is the latitude and cell 9 the longitude, shown as one map row.
						// "na" or any other non-numeric value shows "0,0".
						if(i == 9)
						{// columns 8 and 9 hold the gps co-ordinates
							// For example, cell 8 "19.07" with cell 9 "72.87" gives one row
							// labelled with header 9 and a map at that point.
							if("na".equals(gValues.get(i-1)))
							{
								mStockViewTable.addView("0,0",
										-16777216);
							}
							else
							{
							try {
							mStockViewTable.addWebView(Double.parseDouble(gValues.get(i-1)),Double.parseDouble(gValues.get(i)));
							} catch (NumberFormatException e) {
								mStockViewTable.addView("0,0",
										-16777216);
							}
							}
						}
						else
						{mStockViewTable.addView(gValues.get(i),
								-16777216);}
						mStockViewTable.addRow();
						}
					}

					// Ready is posted once the loop ends, even when gValues is empty and no row
					// was added.
					sendhandlerMessage(
							1,
							"Ready....");
					break;
				}
				case 1: // used
															// to
															// display
															// info
															// in
															// the
															// status
															// bar
					sendStatusMessage(lData.getString("message"));
					break;
				default:
					break;

				}
			}
		};
	}
}
