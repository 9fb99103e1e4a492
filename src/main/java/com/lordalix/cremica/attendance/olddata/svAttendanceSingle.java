/*
 * Shows a single attendance record as label and value rows in an svTable. onCreate builds the
 * handler and its Messenger, creates the table and restores the comma-separated column labels from
 * the intent or from saved state. On arg1 2 the handler clears the table, adds a row with today's
 * date, then adds one row per value in gValues, labelled by the label at the same index. Each
 * value is converted according to its index. On arg1 1 it shows a status text.
 */
package com.lordalix.cremica.attendance.olddata;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svDataViewerCustom;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svAttendanceSingle extends svDataViewerCustom {
	String gColumnValues;
	svAttendanceSingle gUpdateActivity;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);

		gUpdateActivity = this;
		mStockViewTable = new svTable(gUpdateActivity, 100,
				R.id.layout_stock_table);

		// The key "Columnvalues" must match the one written in onSaveInstanceState for state to
		// survive a restart.
		if (savedInstanceState == null) {
			Intent lIntent = getIntent();
			gColumnValues = lIntent.getExtras().getString("Columnvalues");
		} else {
			gColumnValues = (String) savedInstanceState
					.getString("Columnvalues");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("Columnvalues", gColumnValues);

		super.onSaveInstanceState(savedInstanceState);
	}

	private void createMessageHandler() {
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Set data in the Views
				String[] lHeadValues;
				Bundle lData = msg.getData();
				switch (msg.arg1) {
				case 1: // status message
					sendStatusMessage(lData.getString("message"));
					break;
				case 2: // data loaded
					// The labels are indexed in parallel with gValues, so there must be at least
					// as many labels as values. String.split drops trailing empty strings, so
					// "a,b,," yields only 2 labels.
					lHeadValues = gColumnValues.split(",");
					int lDay = svUtilities.getDay();
					String lMonth = svUtilities.getMonth();
					int lYear = svUtilities.getYear();
					// Display the header
					mStockViewTable.clear();
					mStockViewTable.createRow();
					mStockViewTable.addView("Date  ", Color.BLACK);
					mStockViewTable.addView("Date :" + lDay + "/" + lMonth
							+ "/" + lYear, Color.BLACK);
					mStockViewTable.addRow();

					for (int i = 0; i < gValues.size(); i++) {
						// An empty label hides its field. For example, "Name,,Photo" skips index
						// 1.
						if ((lHeadValues[i].length() < 1))
							continue;
						mStockViewTable.createRow();
						mStockViewTable.addView(lHeadValues[i], Color.BLACK);
						// At index 2 the picture path goes to a web view only when it contains
						// "google". Otherwise an empty web view fills the cell.
						if (i == 2) {
							String lPath = gValues.get(i);
							if (lPath.contains("google")) {
								mStockViewTable.addWebView(lPath);
							} else
								mStockViewTable.addWebView("");
						} else if (i == 3 || i == 4) // i=3 and i=4 are type
														// text containing status
							mStockViewTable.addView(
									svUtils.getAttendanceString(Integer
											.parseInt(gValues.get(i))),
									Color.BLACK);
						else if (i == 5 || i == 6) {// i=5 and i=6 are type text
													// contains time
							if (gValues.get(i).contains("."))
								mStockViewTable.addView(
										svUtilities
												.ConvertSecondToHHMMString((int) Double
														.parseDouble(gValues
																.get(i))),
										Color.BLACK);
							else
								mStockViewTable.addView(svUtilities
										.ConvertSecondToHHMMString(Integer
												.parseInt(gValues.get(i))),
										Color.BLACK);
						} else if (i == 13) { // Latitude, shown together with the longitude
							// The continue skips addRow for index 13. The latitude is read again,
							// as gValues.get(i - 1), when index 14 is reached.
							continue;
						} else if (i == 14) { // Longitude

							// A latitude of exactly "0" is shown as the text "0,0" instead of a
							// map. Any other latitude, and its longitude, must parse as doubles.
							if (gValues.get(i - 1).compareTo("0") == 0)
								mStockViewTable.addView("0,0", Color.BLACK);
							else
								mStockViewTable.addWebView(Double
										.parseDouble(gValues.get(i - 1)),
										Double.parseDouble(gValues.get(i)));
						} else
							mStockViewTable.addView(gValues.get(i), Color.BLACK);
						mStockViewTable.addRow();
					}

					// The Ready status is sent only after every row has been added.
					sendhandlerMessage(1, "Ready....");
					break;

				}
			}
		};
	}

}
