/*
 * Shows every loaded attendance record as one HTML table inside a single web-view row of an
 * svTable. onCreate builds the message handler and its Messenger, creates the table and restores
 * the column string from the launching intent or from saved state, then calls startLoading. A
 * message with arg1 2 makes the handler walk the flat gValues list one record at a time, in
 * strides of gHeaderValues.size(). For each record it adds a picture cell, a details cell and,
 * when the location field holds a comma, a clickable static map row. A message with arg1 1 only
 * shows a status text.
 */
package com.lordalix.cremica.attendance.olddata;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svReportComboFixed;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svAttendanceAlbumBack extends svReportComboFixed {
	String gColumnValues;
	svAttendanceAlbumBack gUpdateActivity;
	protected svTable mStockViewTable;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler is built first so that the Messenger wraps this activity's new handler.
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);

		gUpdateActivity = this;
		mStockViewTable = new svTable(gUpdateActivity, 100,
				R.id.layout_stock_table);

		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app",
				MODE_PRIVATE);
		String lSharedType = null;
		if (prefs != null) {
			lSharedType = prefs.getString("type", lSharedType);
		}

		// The intent extras are read only on first launch. After a restart the value comes from
		// the bundle written in onSaveInstanceState, so both places must use the key
		// "Columnvalues".
		if (savedInstanceState == null) {
			Intent lIntent = getIntent();
			gColumnValues = lIntent.getExtras().getString("Columnvalues");
		} else {
			gColumnValues = (String) savedInstanceState
					.getString("Columnvalues");
		}

		// Loading starts only after the table and handler exist, because the handler writes its
		// results into mStockViewTable.
		startLoading();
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
				Bundle lData = msg.getData();
				switch (msg.arg1) {
				case 1: // status message
					sendStatusMessage(lData.getString("message"));
					break;
				case 2: // data loaded
					String lHTML = "";
					// With no headers, nothing is rendered and no "Ready" status is sent, which
					// also avoids dividing by zero below.
					if (gHeaderValues.size() != 0) {
						lHTML = "<TABLE>";
						// This is the number of whole records. For example, 30 values with 15
						// headers gives 2, and any leftover values are ignored.
						int lSize = gValues.size() / gHeaderValues.size();
						int j = 0;

						for (int i = 0; i < lSize; i++) {
							// The field offsets within a record are: 2 picture path, 3 and 4
							// status codes, 5 and 6 times in seconds, 10 name, 13 location.
							String lPath = gValues.get(j + 2);
							String lDetails = "Name : "
									+ TextUtils.htmlEncode(gValues.get(j + 10)) + "<br>";
							lDetails = lDetails
									+ ("\nStatus : " + svUtils
											.getAttendanceString(Integer
													.parseInt(gValues.get(j + 3))))
									+ "<br>";
							lDetails = lDetails
									+ ("\nTL Status : " + svUtils
											.getAttendanceString(Integer
													.parseInt(gValues.get(j + 4))))
									+ "<br>";

							String lTime = gValues.get(j + 5);
							// A time may arrive as a decimal. "3600.0" is parsed as a double and
							// truncated to 3600, while "3600" goes to Integer.parseInt, which
							// would throw on a decimal point.
							if (lTime.contains("."))
								lDetails = lDetails
										+ ("\nTime : " + svUtilities
												.ConvertSecondToHHMMString((int) Double
														.parseDouble(lTime)))
										+ "<br>";
							else
								lDetails = lDetails
										+ ("\nTime : " + svUtilities
												.ConvertSecondToHHMMString(Integer
														.parseInt(lTime)))
										+ "<br>";

							lTime = gValues.get(j + 6);
							if (lTime.contains("."))
								lDetails = lDetails
										+ ("\nTL Time : " + svUtilities
												.ConvertSecondToHHMMString((int) Double
														.parseDouble(lTime)))
										+ "<br>";
							else
								lDetails = lDetails
										+ ("\nTL Time : " + svUtilities
												.ConvertSecondToHHMMString(Integer
														.parseInt(lTime)))
										+ "<br>";
							// Use the small Drive thumbnail for Drive pictures
							if (lPath.contains("google")
									&& lPath.contains("?id=")) {
								// A link such as "...?id=ABC" becomes an 80-pixel-wide thumbnail
								// URL for id ABC. Only the text between the first and any second
								// "?id=" is kept.
								lPath = "https://drive.google.com/thumbnail?authuser=0&sz=w80&id="
										+ lPath.split("\\?id=")[1];
							}

							lHTML += "<tr>";
							// The path is HTML-encoded because it sits inside an attribute. The
							// name was encoded above, and the other details come from helper
							// strings.
							lHTML += "<td><img src=\"" + TextUtils.htmlEncode(lPath) + "\"></img>";
							lHTML += "</td>";
							lHTML += ("<td>" + lDetails);
							lHTML += "</td>";
							lHTML += "</tr>";

							// Location row: static map linking to the place
							String[] lValues = gValues.get(j + 13).split(",");
							// A location without a comma, such as a plain "0", has no lValues[1]
							// and gets no map row.
							if (lValues.length > 1) {
							Double lLat = Double.parseDouble(lValues[0]);
							Double lLon = Double.parseDouble(lValues[1]);
							// The coordinates pass through Double, so "12.50" is written as
							// "12.5".
							String latitude = lLat + "";
							String longitude = lLon + "";
							String url = "http://maps.google.com/maps/api/staticmap?center="
									+ latitude + "," + longitude;
							url = url + "&zoom=12&size=320x240";
							url = url + "&markers=color:red%7Clabel:C%7C"
									+ latitude + "," + longitude
									+ "&sensor=false";
							// The map image is wrapped in a link to the place page for the same
							// coordinates.
							String llink = "https://www.google.co.in/maps/place/"
									+ latitude + "," + longitude;
							lHTML += "<tr>";
							lHTML += "<td colspan=2><a href=" + llink
									+ "><img src=" + url + "></img></a>";
							lHTML += "</td>";
							lHTML += "</tr>";
							}
							// Moves j to the first field of the next record.
							j = j + gHeaderValues.size();
						}

						lHTML = lHTML + "</TABLE>";
						// The whole table goes into one svTable row as a single web view.
						mStockViewTable.createRow();
						mStockViewTable.addWebViewData(lHTML);
						mStockViewTable.addRow();

						sendhandlerMessage(1,
								"Ready....");
					}

					break;
				}
			}
		};
	}
}
