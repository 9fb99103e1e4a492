/*
 * Runs an editable report screen that renders server data into an svTable of views instead of
 * HTML. onCreate restores the column labels and prepares the message handler and Messenger for
 * background loads. It also prefills the txt_outlet_code field from stored preferences, choosing
 * the value and whether the field is focusable by the prefix of the TextView01 label. Worker
 * results reach the handler, which handles status text (id 1) and table rendering from
 * gHeaderValues and gValues (id 2).
 */
package com.lordalix.cremica;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.svActivity.svTable;

public class svReportCustom extends svDataViewerCustom {

	/**
	 * Comma-separated labels that replace the server headers when the string is longer than 5
	 * characters.
	 */
	String gColumnValues;

	svReportCustom gUpdateActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before the Messenger on the next line wraps it.
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		gUpdateActivity = this;
		if (savedInstanceState == null) {
			Intent lIntent = getIntent();
			Bundle extras = lIntent.getExtras();
			gColumnValues = extras.getString("Columnvalues");
		} else {
			gColumnValues = (String) savedInstanceState.getString("Columnvalues");
		}
		// Rows from message id 2 are added to this table.
		mStockViewTable = new svTable(gUpdateActivity, 100, R.id.layout_stock_table);
		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
		String lSharedType = null;
		String lSharedName = null;
		String lSharedOutletCode = null;
		if (prefs != null) {
			lSharedType = prefs.getString("type", lSharedType);
			// If "name" is missing, the stored type value is used instead.
			lSharedName = prefs.getString("name", lSharedType);
			lSharedOutletCode = prefs.getString("outletcode", "error");
		}
		EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
		// lSharedType stays null if no "type" preference exists, and is then treated as not SBA.
		if ("SBA".equalsIgnoreCase(lSharedType)) {
			// SBA users cannot focus the field. The TL and FFH branches below may set focusability
			// again.
			lMessageBox.setFocusable(false);
		} else
			lMessageBox.setFocusable(true);
		// The label prefix decides the prefill. OUTLET uses the outlet code, which defaults to
		// "error". TL uses the name and locks the field for SSS. FFH uses the name and locks the
		// field for APM.
		String lViewText = (String) ((TextView) findViewById(R.id.TextView01)).getText();
		if (lViewText.toUpperCase().startsWith("OUTLET")) {
			lMessageBox.setText(lSharedOutletCode);
		} else if (lViewText.toUpperCase().startsWith("TL")) {
			if ("SSS".equalsIgnoreCase(lSharedType))
				lMessageBox.setFocusable(false);
			else
				lMessageBox.setFocusable(true);
			lMessageBox.setText(lSharedName);
		} else if (lViewText.toUpperCase().startsWith("FFH")) {
			if ("APM".equalsIgnoreCase(lSharedType))
				lMessageBox.setFocusable(false);
			else
				lMessageBox.setFocusable(true);
			lMessageBox.setText(lSharedName);
		}
		((Button) findViewById(R.id.btn_stock_update)).setText("Update");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("Columnvalues", gColumnValues);
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}

	private void createMessageHandler() {
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();
				switch (msg.arg1) {
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				case 2:
					int k = 0;
					// The -1 limit keeps trailing empty labels so label indexes stay aligned with
					// header indexes.
					String[] lHeadValues = gColumnValues.split(",", -1);
					// A single record is shown as label/value rows. Unlike the multi-row layout,
					// no label is hidden here, however short.
					if (gHeaderValues.size() == gValues.size()) {
						for (int i = 0; i < gHeaderValues.size(); i++) {
							mStockViewTable.createRow();
							if (gColumnValues.length() > 5)
								mStockViewTable.addView(lHeadValues[i], Color.BLACK);
							else
								mStockViewTable.addView(gHeaderValues.get(i), Color.BLACK);
							mStockViewTable.addView(gValues.get(i), Color.BLACK);
							mStockViewTable.addRow();
						}
					} else {
						// Integer division sets the row count, so values beyond the last full row
						// are not shown.
						int lSize = gValues.size() / gHeaderValues.size();
						// Header addition
						mStockViewTable.createRow();
						for (int i = 0; i < gHeaderValues.size(); i++) {
							if (gColumnValues.length() > 5) {
								if (lHeadValues[i].length() > 1)
									mStockViewTable.addView(lHeadValues[i], Color.BLACK);
							} else
								mStockViewTable.addView(gHeaderValues.get(i), Color.BLACK);
						}
						mStockViewTable.addRow();
						// data
						for (int i = 0; i < lSize; i++) {
							mStockViewTable.createRow();
							for (int j = 0; j < gHeaderValues.size(); j++) {
								if (gColumnValues.length() > 5) {
									// A label of 0 or 1 characters drops that column's value,
									// matching the skipped header cell.
									if (lHeadValues[j].length() > 1)
										mStockViewTable.addView(gValues.get(k + j), Color.BLACK);
								} else
									mStockViewTable.addView(gValues.get(k + j), Color.BLACK);
							}
							// Advances k to the first value of the next row.
							k += gHeaderValues.size();
							mStockViewTable.addRow();
						}
					}
					sendhandlerMessage(1, "Ready....");
					break;
				default:
					break;
				}
			}
		};
	}
}
