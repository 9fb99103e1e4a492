/*
 * Checks the user's PJP sheet against per-class visit rules and lets the user submit it once it
 * passes. onCreate starts a worker thread that reads the user's row from a fixed spreadsheet,
 * takes a sheet ID from that row, and fetches that sheet into gHeaderValues and gValues. The
 * worker then posts message 2. The handler reads the same two lists, counts the "yes" days per
 * outlet, and lists each outlet that breaks its class rule in an HTML table shown in the WebView,
 * enabling Submit only when no outlet is flagged. Submit runs upDatePJP on another thread, which
 * sends the user's code, month and time to a yearly submission sheet.
 */
package com.lordalix.cremica.pjp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TableRow;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svDealerOrders.svDealerOrder;
import com.lordalix.cremica.svUITemplateBlank;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class svCheckPJPClassification extends svUITemplateBlank {
	svCheckPJPClassification gUpdateActivity = null;
	private static final int FILE_SELECT_CODE = 0;
	svHTMLTable mStockViewTable = null;

	/**
	 * Header names and all cell values of the fetched sheet, kept as one flat list read row after
	 * row. The worker thread writes these lists and the handler reads them, so the handler divides
	 * the value count by the header count to get the number of rows.
	 */
	List<String> gHeaderValues = new ArrayList<String>();
	List<String> gValues = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_webview_combo);
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);

		if (savedInstanceState != null) {
			gHeaderValues.clear();
			gValues.clear();
		}
		gUpdateActivity = this;
		mStockViewTable = new svHTMLTable(gUpdateActivity, 100);
		TableRow lTable = (TableRow) findViewById(R.id.tableRowFirstRow);
		lTable.setVisibility(View.GONE);
		Button lButton = (Button) findViewById(R.id.btn_stock_update);
		lButton.setText("Submit");
		// Submit stays disabled until a check flags no rows.
		lButton.setEnabled(false);
		startPhotLoading();
	}

	/**
	 * Fetches in two steps: the user's row in a fixed sheet yields the PJP sheet ID, and worksheet
	 * 1 of that sheet is then loaded. Any non-success status ends the method with a status message
	 * and no check.
	 */
	protected void loadStockData() {
		try {
			gHeaderValues.clear();
			gValues.clear();
			sendhandlerMessage(1, "Reading Data...");
			SharedPreferences prefs = getSharedPreferences(
					"com.lordalix.cremica.app", Context.MODE_PRIVATE);
			String lSharedCode = null;
			if (prefs != null) {
				// With no stored code the query becomes "uin=error".
				lSharedCode = prefs.getString("code", "error");
			}
			svGoogleTokenServer lToeknServer = new svGoogleTokenServer(
					gUpdateActivity, mMessenger);
			// Status codes: 1 = success, 2 = no data, 0 = could not connect
			int lStatus = lToeknServer
					.getDatafromServer(
							"https://spreadsheets.google.com/feeds/list/SPREADSHEET_ID_PLACEHOLDER/2/private/full",
							"uin=" + lSharedCode, gHeaderValues, gValues, "",
							false);
			if (lStatus != 1) {
				if (lStatus == 2)
					sendhandlerMessage(1, "No Data Found.");
				else if (lStatus == 0)
					sendhandlerMessage(1, "Could Not Connect.");
				else
					sendhandlerMessage(1, "Unable to Fetch Data.");
				return;
			}
			sendhandlerMessage(1, "Link received..Extracting PJP.");
			// The second value of the user's row holds the link, and only the sheet ID extracted
			// from it goes into the next URL.
			String lDocs = svUtils.extractDocsID(gValues.get(1));
			
			String lSALESURL = "https://spreadsheets.google.com/feeds/list/"+lDocs+"/1/private/full";
			// The same lists are passed to the second fetch, so they are cleared to hold only what
			// the PJP sheet supplies.
			gHeaderValues.clear();
			gValues.clear();
			lStatus = lToeknServer
					.getDatafromServer(
							lSALESURL,
							"", gHeaderValues, gValues, "",
							false);
			if (lStatus != 1) {
				if (lStatus == 2)
					sendhandlerMessage(1, "No Data Found.");
				else if (lStatus == 0)
					sendhandlerMessage(1, "Could Not Connect.");
				else
					sendhandlerMessage(1, "Unable to Fetch Data.");
				return;
			}
			sendhandlerMessage(1, "Extracted PJP.Checking data..");
			// Code 2 selects the handler branch that checks the fetched rows.
			sendhandlerMessage(2, "");
		} catch (Exception e) {
			// Also reached when the user's row has fewer than two values, because gValues.get(1)
			// then throws.
			sendhandlerMessage(1, "Unable to load data.Poor connectivity.");
		}
	}

	void showDealerOrder(String pLink) {
	}

	/**
	 * The fetch runs on its own thread so the network calls stay off the main thread.
	 */
	private void startPhotLoading() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				loadStockData();
			}
		});
		t.start();
	}

	public void onStockMainClick(View view) {
		super.onAttachedToWindow();

		int id = view.getId();
		switch (id) {
		case R.id.btn_stock_update:
			upDatePJP();
			break;
		default:
			break;
		}

	}

	/**
	 * Sends the user's code, the current month, the date-time and a modifiedtime of "0" to the
	 * sheet named pjp_submit_ plus the current year. Status 1 counts as success; any other status,
	 * or an exception, is reported as a failure.
	 */
	public void upDatePJP() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {

					SharedPreferences prefs = getSharedPreferences(
							"com.lordalix.cremica.app",
							Context.MODE_PRIVATE);
					String lSharedCode = null;
					if (prefs != null)
						lSharedCode = prefs.getString("code", "error");

					// lNames and lQuantityList are matched by position, so each pair of adds must
					// stay in step.
					List<String> lQuantityList = new ArrayList<String>();
					List<String> lNames = new ArrayList<String>();
					
					lNames.add("uin");
					lQuantityList.add(lSharedCode);
					String lMonth = svUtilities.getMonth();
					lNames.add("month");
					lQuantityList.add(lMonth);
					lNames.add("datetime");
					lQuantityList.add(svUtilities.getCompleteDateTime());
					lNames.add("modifiedtime");
					lQuantityList.add("0");
					new svGoogleTokenServer(gUpdateActivity, mMessenger);
					int lStatus = svMobileServer.addToServer(mMessenger, 
							"pjp_submit_" + svUtilities.getYear(), "data", "", lNames,
							lQuantityList);
					if(lStatus == 1) {
						sendhandlerMessage(1, "Data Updated on server");	
					}
					else {
						sendhandlerMessage(1, "Unable to update");
					}
				} catch (Exception e) {
					sendhandlerMessage(1, "Unable to update data.");
				}

			}
		});
		t.start();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	private void createMessageHandler() {
		gMessageHandler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();
				switch (msg.arg1) {
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				case 2:
					// Gives the number of rows in the flat list; for example, 360 values under 36
					// headers give 10 outlet rows. Each row needs at least numDays + 5 values for
					// the day loop to stay within it.
					int lSize = gValues.size() / gHeaderValues.size();
					int lCleared = 0;
					Calendar calendar = Calendar.getInstance();
					// The day is set to 1 so that today's date, such as the 31st, cannot roll the
					// chosen month into the next one. Calendar.MONTH counts from zero, hence
					// gCalMonth - 1.
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					calendar.set(Calendar.YEAR, svUtilities.getYear());
					calendar.set(Calendar.MONTH, gCalMonth-1);
					// The number of day columns read per row, for example 28 for February in a
					// non-leap year.
					int numDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					mStockViewTable.reset();
					mStockViewTable.createRow();
					mStockViewTable.addView("Row", Color.BLACK);
					mStockViewTable.addView("Outlet", Color.BLACK);
					mStockViewTable.addView("Class", Color.BLACK);
					mStockViewTable.addView("Count", Color.BLACK);
					mStockViewTable.addView("Status", Color.BLACK);
					mStockViewTable.addRow();
					// k is the index of the current row's first value and advances by one header
					// count per row.
					int k = 0;
					for (int i = 0; i < lSize; i++) {
						int lC = 0;
						// Counts visits per 7-day block; the fifth slot holds days 29 to 31, which
						// the weekly rules ignore.
						int[] lTotals = new int[5];
						lTotals[0] = 0;
						lTotals[1] = 0;
						lTotals[2] = 0;
						lTotals[3] = 0;
						lTotals[4] = 0;

						// Day columns start at index 5; count planned visits per week
						for (int j = 0; j < numDays; j++) {
							String ls = gValues.get(k + j + 5);
							if (ls.compareToIgnoreCase("y") == 0
									|| ls.compareToIgnoreCase("Y") == 0
									|| ls.compareToIgnoreCase("YES") == 0
									|| ls.compareToIgnoreCase("yes") == 0) {
								lC++;
								// Days 1 to 7 fall in block 0; for example, j = 30 (day 31) gives
								// 30 / 7 = 4.
								int lIndex = j/7;
								lTotals[lIndex]++;
							}
						}
						// The class is the fifth value of the row and is compared without regard
						// to case. Any value other than a, b, c or d is reported as Missing Class.
						String lClass = gValues.get(k + 4);
						String lMsg = "";

						// Class D needs at least one visit and class C at least two, on any days
						// of the month.
						if (lClass.compareToIgnoreCase("d") == 0) {
							if (lC > 0)
								lMsg = "";
							else
								lMsg = "D Class once a month needed";
						} else if (lClass.compareToIgnoreCase("c") == 0) {
							if (lC > 1)
								lMsg = "";
							else if (lC < 2)
								lMsg = "C Class twice a month needed";
						}  else if (lClass.compareToIgnoreCase("b") == 0) {
							// Class B needs a visit in each of the first four 7-day blocks, and
							// the message names every empty block; for example, totals {1,0,2,1}
							// add "Week 2 has zero planned".
							if (lC == 0)
								lMsg = "B Class once a week";
							else if (lTotals[0] > 0 && lTotals[1] > 0 && lTotals[2] > 0  && lTotals[3] > 0)
								lMsg = "";
							else {
								lMsg = "B Class once a week";
								for (int l=0; l<4;l++) {
									if(lTotals[l] == 0)
										lMsg += "\nWeek "+(l+1)+" has zero planned";
								}
							}
						} else if (lClass.compareToIgnoreCase("a") == 0) {
							// Class A needs two visits in each of the first four blocks; for
							// example, totals {2,1,2,3} add "Week 2 requires two visits".
							if (lC == 0)
								lMsg = "A Class twice a week";
							else if (lTotals[0] > 1 && lTotals[1] > 1 && lTotals[2] > 1  && lTotals[3] > 1)
								lMsg = "";
							else {
								lMsg = "A Class twice a week";
								for (int l=0; l<4;l++) {
									if(lTotals[l] < 2)
										lMsg += "\nWeek "+(l+1)+" requires two visits";
								}
							}
						} else {
							lMsg = "Missing Class";
						}
						if (lMsg.length() > 0) {
							mStockViewTable.createRow();
							// Data row i is shown as i + 2, and the outlet column joins the third
							// and fourth values of the row.
							mStockViewTable.addView("" + (i + 2), Color.BLACK);
							mStockViewTable.addView(gValues.get(k + 2)
									+ "---" + gValues.get(k + 3), Color.BLACK);
							mStockViewTable.addView(lClass, Color.BLACK);
							mStockViewTable.addView("" + lC, Color.BLACK);

							mStockViewTable.addView(lMsg, Color.BLACK);
							mStockViewTable.addRow();
							lCleared++;
						}
						k += gHeaderValues.size();
					}
					String html = "<html><head>"
							+ svUtils.getCSSForTable() + "</head><body>"
							+ mStockViewTable.getData() + "</Body></HTML>";
					// The page goes to the WebView as base64 with a UTF-8 charset.
					String base64 = Base64.encodeToString(html.getBytes(),
							Base64.DEFAULT);
					WebView mWebview = (WebView) findViewById(R.id.webViewData);
					mWebview.loadData(base64, "text/html; charset=utf-8",
							"base64");
					
					// lCleared counts flagged rows, so zero means every outlet met its rule and
					// Submit can be enabled.
					if(lCleared == 0) {
						Button lButton = (Button) findViewById(R.id.btn_stock_update);
						lButton.setEnabled(true);
						sendhandlerMessage(1, "");
						svUtils.dialogBoxNormal(gUpdateActivity,
								"Your PJP is correct.Press submit to request system to read the pjp.");
					}
					else
						svUtils.dialogBoxNormal(gUpdateActivity,
							"Pls make the necessary corrections and try submit again.");
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Opens the dealer order screen and closes this one, so pressing back does not return here.
	 */
	void showDealerOrder() {
		Intent lIntent = new Intent(svCheckPJPClassification.this,
				svDealerOrder.class);
		startActivity(lIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMessenger = null;
	}
}
