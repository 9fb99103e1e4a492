/*
 * An Android screen that lists team members from a server sheet as an HTML table in a WebView.
 * Selecting a member opens a deeper copy of the same screen for that member. Action icons let the
 * user unlock an account, reset a password or send a message to that member. On create,
 * startLoading fetches rows on a background thread into the inherited gHeaderValues/gValues lists,
 * and customeLoaderSearch renders them. Each action stores a mode and the member code before
 * showing an input box, and onInputBoxOk later reads both to choose which server update to run.
 */
package com.lordalix.cremica.attendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;
import com.lordalix.cremica.utils.svimageData;

import java.util.ArrayList;
import java.util.List;

public class svMyTeam extends svReportCombo {

	/**
	 * Starts loading in both the fresh and the restored case, so a recreated screen fetches its
	 * rows again instead of keeping the old table.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gUpdating = false;
		gSalesUpdateActivity = this;
		mStockViewTable = new svHTMLTable(gSalesUpdateActivity, R.id.layout_stock_table, true);
		gOnlyViewNoActions = false;
		// A null bundle means a fresh launch, so settings come from the intent extras. Otherwise
		// they come from the values saved by onSaveInstanceState.
		if (savedInstanceState == null) {		
			Bundle lExtras = getIntent().getExtras();
			// Level counts drill-down depth: it is 0 for the first screen, and processClick passes
			// one more for each member opened.
			gLevelValue = lExtras != null ? lExtras.getInt("Level") : 0;
			mAllPaths = "";
			gSelectMode = 0;
			if (lExtras != null) {
				if (lExtras.containsKey("OnlyViewNoActions")) {
					gOnlyViewNoActions = lExtras.getBoolean("OnlyViewNoActions");
				}
			}

		} else {
			gLevelValue = savedInstanceState.getInt("Level");
			mAllPaths = savedInstanceState.getString("AllPaths");
			gSelectMode = savedInstanceState.getInt("SelectMode");
			if (savedInstanceState != null) {
				if (savedInstanceState.containsKey("OnlyViewNoActions")) {
					gOnlyViewNoActions = savedInstanceState.getBoolean("OnlyViewNoActions");
				}
			}
		}
		startLoading();
	}

	/**
	 * Keeps level, paths, select mode and view-only flag across recreation. The selected member
	 * code is not stored here.
	 */
	public void onSaveInstanceState(Bundle pSavedInstanceState) {
		pSavedInstanceState.putInt("Level", gLevelValue);
		pSavedInstanceState.putString("AllPaths", mAllPaths);
		pSavedInstanceState.putInt("SelectMode", gSelectMode);
		pSavedInstanceState.putBoolean("OnlyViewNoActions", gOnlyViewNoActions);
		super.onSaveInstanceState(pSavedInstanceState);
	}
	
	/**
	 * Runs the fetch off the UI thread and reports the result through sendhandlerMessage. Code
	 * 9999 carries an error text, and code 23 with "update" is sent on success.
	 */
	protected void startLoading() {
		final ProgressDialog progressDialog = new ProgressDialog(gSalesUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();
		// start a new thread to process job
		Thread t = new Thread(new Runnable() {
			public void run() {
				int lStatus;
				String lSALESURL=gBookname;
				
				svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity, mMessenger);
				String pQuery = gQuery;
				// The status is read as follows: 1 is success, 2 is no data and 0 is no
				// connection. Any other value falls to the generic fetch error.
				lStatus = lToeknServer.getDatafromServer(lSALESURL,pQuery, gHeaderValues, gValues,"",false);
				if (lStatus != 1) {
					if (lStatus == 2)
						sendhandlerMessage(9999, "No Data Found.");
					else if (lStatus == 0)
						sendhandlerMessage(9999, "Could Not Connect.");
					else {
						sendhandlerMessage(9999, "Unable to Fetch Data.");
					}
					progressDialog.dismiss();
				} else {
					sendhandlerMessage(23, "update");
					progressDialog.dismiss();
				}
			}

		});
		t.start();
	}

	protected void customeLoader() {
		customeLoaderSearch("");
	}

	/**
	 * Rebuilds the whole table on each call, including on every search change. The search is
	 * case-insensitive and matches against columns 0, 1, 7 and 8 joined by "---". An empty search
	 * keeps every row.
	 */
	protected void customeLoaderSearch(String pSearch) {
		int k = 0;

		mStockViewTable.reset();
		mStockViewTable.createRow();
		mStockViewTable.addHView("UIN<br>Name<br>Type", Color.BLACK);
		mStockViewTable.addHView("Dealer<br>Mobile", Color.BLACK);
		// The three action columns exist only when actions are allowed. This keeps the header in
		// line with the per-row icons added further down.
		if (!gOnlyViewNoActions) {
			mStockViewTable.addHView("Unlock", Color.BLACK);
			mStockViewTable.addHView("Reset<br>Password", Color.BLACK);
			mStockViewTable.addHView("Send<br>Message", Color.BLACK);
		}
		mStockViewTable.addRow();
		// With no header there is no row width, so it returns before the division. In that case
		// closetable and the WebView load are skipped.
		if (gHeaderValues.size() == 0)
			return;
		// gValues is a flat list, one row after another, each row gHeaderValues.size() long. For
		// example, 36 values and 12 headers give 3 rows. With 25 values the integer division gives
		// 2 rows and the extra value is ignored.
		int lSize = gValues.size() / gHeaderValues.size();

		mStockViewTable.addRow();

		k = 0;
		for (int i = 0; i < lSize; i++) {
			// k is the start of the current row. For row 1 with 12 headers, this reads indexes 12,
			// 13, 19 and 20.
			String lQueryS = gValues.get(k + 0) + "---" + gValues.get(k + 1) + "---" + gValues.get(k + 7) + "---" + gValues.get(k + 8);
			if (pSearch.length() == 0 || lQueryS.toUpperCase().contains(pSearch.toUpperCase())) {
				mStockViewTable.createRow();

				// The first cell is clickable and passes column 0, the member code, to
				// performClick. Each cell holds three fields separated by line breaks.
				mStockViewTable.addInterfaceLView(htmlText(gValues.get(k + 0)) + "<br>" + htmlText(gValues.get(k + 1)) + "<br>" + htmlText(gValues.get(k + 3)), "performClick", gValues.get(k + 0));
				mStockViewTable.addView(htmlText(gValues.get(k + 7)) + "<br>" + htmlText(gValues.get(k + 8)) + "<br>" + htmlText(gValues.get(k + 11)), Color.BLACK);

				if (!gOnlyViewNoActions) {
					mStockViewTable.addImageDataCommand(svimageData.getUnlock(), "performUnlock", gValues.get(k + 0));
					mStockViewTable.addImageDataCommand(svimageData.getPasswordReset(), "performReset", gValues.get(k + 0));
					mStockViewTable.addImageDataCommand(svimageData.getMessage(), "performMessage", gValues.get(k + 0));
				}

				mStockViewTable.addRow();
			}
			// k advances by a full row even when the search filters the row out, so later rows
			// stay aligned.
			k += gHeaderValues.size();
		}

		mStockViewTable.closetable();

		String html;

		html = "<html><head>    <meta name=\"viewport\" content=\"width=device-width\" />" + svUtils.getCSSForTable() + "</head><body>" + mStockViewTable.getData()
				+ "</Body></HTML>";

		// The page is base64-encoded for loadData, so characters such as '#' or '%' in member data
		// cannot cut the page short.
		String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);

		WebView mWebview = (WebView) findViewById(R.id.webViewData);

		mWebview.getSettings().setJavaScriptEnabled(true);
		// The bridge is exposed to the page as "ok". Bridge methods run on a WebView background
		// thread, so the three actions post to the UI thread because they open an input box.
		// performClick calls processClick directly, and that only starts an activity.
		mWebview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void performClick(String pPath) {
				processClick(pPath);
			}

			@JavascriptInterface
			public void performUnlock(final String pPath) {
				gSalesUpdateActivity.runOnUiThread(new Runnable() {
					public void run() {
						unLockAccount(pPath);
					}
				});
			}

			@JavascriptInterface
			public void performReset(final String pPath) {
				gSalesUpdateActivity.runOnUiThread(new Runnable() {
					public void run() {
						restPassword(pPath);
					}
				});
			}

			@JavascriptInterface
			public void performMessage(final String pPath) {
				gSalesUpdateActivity.runOnUiThread(new Runnable() {
					public void run() {
						sendTextMessage(pPath);
					}
				});
			}

		}, "ok");

		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setBuiltInZoomControls(true);
		mWebview.getSettings().setLoadWithOverviewMode(true);
		mWebview.getSettings().setUseWideViewPort(true);

		mWebview.getSettings().setSupportZoom(true);

		mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
	}

	/**
	 * String.valueOf turns null into the text "null". htmlEncode then makes characters such as '<'
	 * and '&' appear literally instead of being read as markup.
	 */
	private static String htmlText(Object pValue) {
		return TextUtils.htmlEncode(String.valueOf(pValue));
	}

	/**
	 * Opens a new instance of this screen for the clicked member, one level deeper, with the query
	 * "sssid=<code>". OnlyViewNoActions is not passed on, so the child screen starts with actions
	 * shown.
	 */
	protected void processClick(String pCodePassed) {

		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
		if (prefs != null) {
			prefs.getString("code", "error");
			prefs.getString("internaltype", "error");
		}
		String lSALESURL = svServerPaths.getParallelLoginURL(gSalesUpdateActivity);
		Intent lIntent = new Intent(this, svMyTeam.class);

		lIntent.putExtra("Book", lSALESURL);
		lIntent.putExtra("Sheet", "ASM");
		lIntent.putExtra("Level", gLevelValue + 1);
		lIntent.putExtra("Query", "sssid=" + pCodePassed);
		lIntent.putExtra("ShowButton", false);
		lIntent.putExtra("CustomLoader", true);

		lIntent.putExtra("Columnvalues", "");
		lIntent.putExtra("Selector", "");

		lIntent.putExtra("Fixed", true);
		lIntent.putExtra("HideCalender", true);
		lIntent.putExtra("HideProfile", true);
		lIntent.putExtra("HideGetData", true);
		lIntent.putExtra("NoSelector", true);

		lIntent.putExtra("Title", "My Team");

		startActivity(lIntent);
	}

	/**
	 * gSelectMode and gSelectedItem must be set before the input box opens, because onInputBoxOk
	 * reads both once the user confirms. Mode 1 means unlock, 2 means password reset and 3 means
	 * message.
	 */
	protected void unLockAccount(String pCode) {
		gSelectMode = 1;
		gSelectedItem = pCode;
		showInputBox(gSalesUpdateActivity, "Unlock Remarks");

	}

	protected void restPassword(String pCode) {
		gSelectMode = 2;
		gSelectedItem = pCode;
		showInputBox(gSalesUpdateActivity, "New Password");
	}

	protected void sendTextMessage(String pCode) {
		gSelectMode = 3;
		gSelectedItem = pCode;
		showInputBox(gSalesUpdateActivity, "Message to Send");
	}

	

	@Override
	protected void onInputBoxCancelled() {
	}

	@Override
	protected void onInputBoxOk(String pRemarks) {
		// View-only screens ignore any confirmed input, so no server update is sent.
		if (gOnlyViewNoActions)
			return;
		if (gSelectMode == 1) {
			unlockAccount(pRemarks);
		} else if (gSelectMode == 2) {
			resetPassword(pRemarks);
		} else if (gSelectMode == 3) {
			sendTextMsg(pRemarks);
		}
	}

	/**
	 * The message body is the input text, a blank line, then the stored user name, with newlines
	 * turned into <br>. For example, "Hi\nall" from user X becomes "Hi<br>all<br><br>X". If no
	 * name is stored, "error" is used instead.
	 */
	private void sendTextMsg(final String pRemarks) {
		final ProgressDialog progressDialog = new ProgressDialog(gSalesUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					String lSharedName = null;
					SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
					if (prefs != null) {
						lSharedName = prefs.getString("name", "error");
					}

					String lID = gSelectedItem;
					String lData = pRemarks + "\n\n" + lSharedName;
					lData = lData.replace("\n", "<br>");

					new svGoogleTokenServer(gSalesUpdateActivity, mMessenger);

					// A return value of 1 from saveNewMessage means the message was sent. Any
					// other value is shown as a failure.
					if (svMobileServer.saveNewMessage(mMessenger, lData, "" + lID, lSharedName, gSalesUpdateActivity) != 1) {
						progressDialog.dismiss();
						sendhandlerMessage(9999, "Unable to Send Message.");

					} else {
						progressDialog.dismiss();
						sendhandlerMessage(9999, "Message Sent.");

					}

				} catch (Exception e) {
					progressDialog.dismiss();
					sendhandlerMessage(9999, "Unable to update data." + e.getMessage());
					gUpdating = false;

				}
			}
		});
		t.start();
	}

	/**
	 * Sets the member's "spalert" field to "Normal" on the record matching code=<member> at the
	 * mobile login URL. On success it appends a log row with the member, the signed-in user's
	 * code, date, time, device IMEI and the remarks.
	 */
	private void unlockAccount(final String pRemarks) {
		final ProgressDialog progressDialog = new ProgressDialog(gSalesUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					String lData = pRemarks;

					String lSharedCode = null;
					SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
					if (prefs != null) {
						lSharedCode = prefs.getString("code", "error");
					}

					int lStatus = 0;
					List<String> lDataUpdateList = new ArrayList<String>();
					List<String> lDataCheckList = new ArrayList<String>();
					List<String> lDataUpdateName = new ArrayList<String>();

					String lID = gSelectedItem;

					lData = pRemarks;
					lDataUpdateList.add("Normal");
					lDataUpdateName.add("spalert");

					String lQuery = "code=" + lID;
					svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity, mMessenger);

					lStatus = lToeknServer.updateDataOnServer(svServerPaths.getMobileLoginURL(gSalesUpdateActivity), lQuery, lDataUpdateName, lDataUpdateList,
							lDataCheckList);
					
					if (lStatus != 1) {
						// In this update call, 4 is treated as no data, while the fetch in
						// startLoading uses 2 for that. Both treat 0 as no connection.
						if (lStatus == 4)
							sendhandlerMessage(9999, "No Data Found.");
						else if (lStatus == 0)
							sendhandlerMessage(9999, "Could Not Connect.");
						else {
							sendhandlerMessage(9999, "Unable to Fetch Data.");
						}
					} else {
						// log the unlock on the server
						List<String> lNames = new ArrayList<String>();
						List<String> lQuantityList = new ArrayList<String>();
						lNames.add("uin");
						lQuantityList.add(lID);

						lNames.add("roid");
						lQuantityList.add("" + lSharedCode);

						lNames.add("date");
						lQuantityList.add(svUtilities.getDate());
						lNames.add("time");
						lQuantityList.add(svUtilities.getFormattedTime());
						lNames.add("imei");
						lQuantityList.add(svUtils.getIMEIofDevice(gSalesUpdateActivity));
						lNames.add("remarks");
						lQuantityList.add(lData);
						lNames.add("modifiedtime");
						lQuantityList.add("0");
						String lURL = "https://spreadsheets.google.com/feeds/list/SPREADSHEET_ID/1/private/full";
						{
							// A failure here only affects the log entry. The unlock has already
							// succeeded, and the message says so.
							lStatus = lToeknServer.insertDataInServer(lURL, "", lNames, lQuantityList);
							if (lStatus != 1) {
								sendhandlerMessage(9999, "Unable to Log Data.unlocking Done");
							} else {
								sendhandlerMessage(9999, "Data Updated.Logging on server.");
							}
						}
					}

					progressDialog.dismiss();
				} catch (Exception e) {
					sendhandlerMessage(9999, "Unable to update data." + e.getMessage());
					progressDialog.dismiss();
					gUpdating = false;
				}
			}
		});
		t.start();
	}

	/**
	 * Checks the new password before any network call. It must have at least 4 characters, must
	 * not equal either blocked word in any case, and must not start with a digit. For example,
	 * "ab1" fails on length and "1abc" fails on the leading digit.
	 */
	private void resetPassword(final String pRemarks) {
		final ProgressDialog progressDialog = new ProgressDialog(gSalesUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					String lData = pRemarks;
					int lStatus = 0;
					List<String> lDataUpdateList = new ArrayList<String>();
					List<String> lDataCheckList = new ArrayList<String>();
					List<String> lDataUpdateName = new ArrayList<String>();

					String lID = gSelectedItem;
					lData = pRemarks;
					// The length check comes first, so an empty input returns here before
					// charAt(0) could throw.
					if (lData.length() < 4) {
						progressDialog.dismiss();
						sendhandlerMessage(9999, "Password should have atleast 4 characters.");
						return;
					}
					if (lData.compareToIgnoreCase("sample1234") == 0 || lData.compareToIgnoreCase("test1234") == 0) {
						progressDialog.dismiss();
						sendhandlerMessage(9999, "Choose Different password." + lData + " Cannot be Password");
						return;
					}
					if (Character.isDigit(lData.charAt(0))) {
						progressDialog.dismiss();
						sendhandlerMessage(9999, "Password cannot start with number");
						return;
					}

					// Only the "password" field is written, on the record matching code=<member>.
					lDataUpdateList.add(lData);
					lDataUpdateName.add("password");

					svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity, mMessenger);

					String lQuery = "code=" + lID;

					lStatus = lToeknServer.updateDataOnServer(svServerPaths.getMobileLoginURL(gSalesUpdateActivity), lQuery, lDataUpdateName, lDataUpdateList,
							lDataCheckList);
					// The member's new password is not the signed-in user's own "lastpassword".
					if (lStatus == 1) {
						sendhandlerMessage(9999, "Password reset");
					} else
						sendhandlerMessage(9999, "Unable to update password.");

					progressDialog.dismiss();
				} catch (Exception e) {
					sendhandlerMessage(9999, "Unable to update data." + e.getMessage());
					progressDialog.dismiss();
					gUpdating = false;
				}
			}
		});
		t.start();
	}

	/**
	 * Each change to the search text re-renders the table from the data already loaded. No new
	 * server fetch is made.
	 */
	protected void menu_searchQueryChange(String newText) {
		customeLoaderSearch(newText);
	}

	/**
	 * Refers to this same activity. Inner runnables and dialogs use it as their context.
	 */
	svMyTeam gSalesUpdateActivity;
	boolean gUpdating;

	int gLevelValue;
	String mAllPaths;
	/**
	 * This is the pending action from the last input box: 1 unlock, 2 reset, 3 message, and 0 when
	 * none has been chosen.
	 */
	int gSelectMode;
	/**
	 * When true, the action columns are hidden and confirmed input is ignored.
	 */
	boolean gOnlyViewNoActions;
}
