/*
 * Shows an attendance report as a table with a fixed six-column header. On creation it builds a
 * message handler, wraps it in a Messenger, hides the input widgets this report does not use, and
 * then starts loading. Loaded values arrive as one flat list. A message whose arg1 is 2 turns that
 * list into table rows, and one whose arg1 is 1 passes status text on. The column-values string
 * survives restarts through the saved-instance bundle.
 */
package com.lordalix.cremica.reports;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svDataViewerCustom;

public class svReportAttendance extends svDataViewerCustom {
	String gColumnValues;
	svReportAttendance gUpdateActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create the message handler
		this.createMessageHandler();
		// The Messenger wraps gMessageHandler, so createMessageHandler has to run before this line
		// or the Messenger would get a null handler.
		mMessenger = new Messenger(gMessageHandler);

		gUpdateActivity = this;
		mStockViewTable = new svTable(gUpdateActivity, 100, R.id.layout_stock_table);
		// Take the column values from the intent, or from the saved state when restarted.
		if (savedInstanceState == null) {
			Intent lIntent = getIntent();
			// On a first start the intent must carry extras holding "Columnvalues"; if getExtras()
			// returns null this line throws.
			gColumnValues = lIntent.getExtras().getString("Columnvalues");
		} else {
			gColumnValues = savedInstanceState.getString("Columnvalues");
		}

		// Add Header
		mStockViewTable.createRow();
		// These six labels match the six cells that every data row adds in the handler below.
		mStockViewTable.addView("FFH", Color.BLACK);
		mStockViewTable.addView("Not Marked", Color.BLACK);
		mStockViewTable.addView("Not Approved", Color.BLACK);
		mStockViewTable.addView("Photo %", Color.BLACK);
		mStockViewTable.addView("With Photo", Color.BLACK);
		mStockViewTable.addView("Without Photo", Color.BLACK);

		mStockViewTable.addRow();

		EditText lMessageBox = (EditText)findViewById(R.id.txt_outlet_code);
		lMessageBox.setVisibility(View.GONE);

		TextView lViewText = (TextView)findViewById(R.id.TextView01);
		lViewText.setVisibility(View.GONE);

		Button btn_stock_update = (Button)findViewById(R.id.btn_stock_update);
		btn_stock_update.setVisibility(View.GONE);

		// Loading starts only after the table and its header row exist, so data rows are appended
		// under the header.
		super.startLoading();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saved under the same key that onCreate reads back when savedInstanceState is not null.
		savedInstanceState.putString("Columnvalues", gColumnValues);
		super.onSaveInstanceState(savedInstanceState);
	}

	// Creates the Handler that receives status and data messages for this activity.
	private void createMessageHandler() {
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Get Data
				Bundle lData = msg.getData();
				switch (msg.arg1) {
				case 1:
					// Update the status
					sendStatusMessage(lData.getString("message"));
					break;
				case 2:
					// Display loaded Data
					int k = 0;
					// Integer division gives the row count and drops any incomplete trailing
					// record; for example 14 values with 6 headers give 2 rows and the last 2
					// values are ignored. gHeaderValues must be non-empty or this throws.
					int lSize = gValues.size()/(gHeaderValues.size());
					for (int i = 0; i < lSize; i++) {
						mStockViewTable.createRow();
						mStockViewTable.addView(gValues.get(k), Color.BLACK);
						mStockViewTable.addView(gValues.get(k+1), Color.BLACK);
						mStockViewTable.addView(gValues.get(k+2), Color.BLACK);
						mStockViewTable.addView(gValues.get(k+3), Color.BLACK);
						mStockViewTable.addView(gValues.get(k+4), Color.BLACK);
						mStockViewTable.addView(gValues.get(k+5), Color.BLACK);
						// The index advances by the header count rather than by six, so with 8
						// headers the second row starts at index 8 and the seventh and eighth
						// values of each record are not shown.
						k+= gHeaderValues.size();
						mStockViewTable.addRow();
					}
						sendhandlerMessage(1, "Ready....");
					break;
				}
			}
		};
	}
}
