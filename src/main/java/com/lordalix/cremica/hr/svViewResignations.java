/*
 * Shows resignation records from a server in a WebView table at two levels: level 1 lists records,
 * and level 2 shows one record as label/value rows. startLoading fetches on a worker thread into
 * the flat gValues list (with gHeaderValues as the columns), and customeLoader turns that list
 * into HTML. Tapping a level-1 row opens another copy of this screen one level deeper, filtered by
 * the record's code. On a detail screen, Accept or Reject sets gSelectMode, asks for remarks, and
 * onInputBoxOk posts the new status and history back to the server.
 */
package com.lordalix.cremica.hr;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.template.svWebViewPage;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

public class svViewResignations extends svReportCombo {

	/**
	 * Screen depth taken from the "Level" extra; processClick ignores taps at level 3.
	 */
	int gLevelValue;

	/**
	 * Reset to false whenever an update attempt ends, whether it succeeds, is refused or fails.
	 */
	boolean gUpdating;

	/**
	 * Self reference, used as the Context inside worker threads and callbacks.
	 */
	svViewResignations gSalesUpdateActivity;
	/**
	 * True after Accept and false after Reject; onInputBoxOk reads it to pick the status, and it
	 * is saved across restarts.
	 */
	boolean gSelectMode;
	/**
	 * When true, deeper screens are opened without the Accept and Reject buttons.
	 */
	boolean gOnlyViewNoActions;
	/**
	 * Forwarded to the image viewer; empty on a fresh launch.
	 */
	String mAllPaths;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gUpdating = false;
		gSalesUpdateActivity = this;
		mStockViewTable = new svHTMLTable(gSalesUpdateActivity, R.id.layout_stock_table, true);
		gOnlyViewNoActions = false;

		// A fresh launch reads intent extras; a restore reads the same keys that
		// onSaveInstanceState writes.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			gLevelValue = extras.getInt("Level");
			mAllPaths = "";
			gSelectMode = false;

			// If the key is absent, the value stays false.
			if ((extras != null) && (extras.containsKey("OnlyViewNoActions")))
				gOnlyViewNoActions = extras.getBoolean("OnlyViewNoActions");
		} else {
			gLevelValue = savedInstanceState.getInt("Level");
			mAllPaths = savedInstanceState.getString("AllPaths");
			gSelectMode = savedInstanceState.getBoolean("SelectMode");
			if ((savedInstanceState != null) && (savedInstanceState.containsKey("OnlyViewNoActions")))
				gOnlyViewNoActions = savedInstanceState.getBoolean("OnlyViewNoActions");

		}

		// Runs on every creation, including after a restore, so data is always fetched again.
		startLoading();

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// These keys must match those read back in onCreate.
		savedInstanceState.putInt("Level", gLevelValue);
		savedInstanceState.putString("AllPaths", mAllPaths);
		savedInstanceState.putBoolean("SelectMode", gSelectMode);
		savedInstanceState.putBoolean("OnlyViewNoActions", gOnlyViewNoActions);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void startLoading() {
		final ProgressDialog progressDialog = new ProgressDialog(gSalesUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();
		// Runs the network call off the main thread and reports results through
		// sendhandlerMessage.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String lSALESURL = gBookname;
				svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity, mMessenger);

				// Status 1 means success, 2 means no data, 0 means no connection, and any other
				// value is a generic failure.
				int lStatus = lToeknServer.getDatafromServer(lSALESURL, gQuery, gHeaderValues, gValues, "", false);

				if (lStatus != 1) {
					if (lStatus == 2)
						sendhandlerMessage(9999, "No Data Found.");
					else if (lStatus == 0)
						sendhandlerMessage(9999, "Could Not Connect.");
					else
						sendhandlerMessage(9999, "Unable to Fetch Data.");
					progressDialog.dismiss();
				} else {
					// Message 23 signals that data arrived; the dialog is dismissed from this
					// worker thread in every branch.
					sendhandlerMessage(23, "update");
					progressDialog.dismiss();
				}

			}
		});

		t.start();

	}

	@Override
	protected void customeLoader() {
		mStockViewTable.reset();
		if (gLevelValue == 1) {
			mStockViewTable.createRow();
			mStockViewTable.addHView("UIN", Color.BLACK);
			mStockViewTable.addHView("Name\\Outlet", Color.BLACK);
			mStockViewTable.addHView("Status", Color.BLACK);
			mStockViewTable.addRow();

			// gValues holds every cell in row-major order, so the row count is cells divided by
			// columns; for example, 32 values with 16 headers give 2 rows. Integer division drops
			// any partial row.
			int lSize = gValues.size() / gHeaderValues.size();

			mStockViewTable.addRow();
			int k = 0;

			for (int i = 0; i < lSize; i++) {
				// The first column (the record code) is passed to processClick through the "ok"
				// bridge when the row is tapped.
				mStockViewTable.createInterfaceRow("onclick=ok.performClick('" + jsEscape(gValues.get(k + 0)) + "')");

				mStockViewTable.addView(htmlText(gValues.get(k + 1)), Color.BLACK);
				// Fixed offsets 1, 2, 3 and 12 match UIN, Name, Outlet and Status in the level-2
				// header list, so each row needs at least 13 columns.
				mStockViewTable.addView(htmlText(gValues.get(k + 2)) + "<br>" + htmlText(gValues.get(k + 3)), Color.BLACK);
				mStockViewTable.addView(htmlText(gValues.get(k + 12)), Color.BLACK);

				k += gHeaderValues.size();
				mStockViewTable.addRow();
			}
			mStockViewTable.closetable();
		} else if (gLevelValue == 2) {
			// The loop stops one short of the header count, so only the first 15 labels (Code to
			// Remarks) are shown, paired with gValues indices 0 to 14.
			String lValues = "Code,UIN,Name,Outlet,TL,TL Name,FFH,Date,DOL,Reason,Notice,Type,Status,History,Remarks,MDTime";

			mStockViewTable.createRow();
			String lHeaders[] = lValues.split(",");

			mStockViewTable.clear();
			int k = 0;

			for (int i = 0; i < lHeaders.length - 1; i++) {
				mStockViewTable.createRow();
				mStockViewTable.addView(lHeaders[i], Color.BLACK);
				mStockViewTable.addView(htmlText(gValues.get(k)), Color.BLACK);
				mStockViewTable.addRow();
				k++;
			}
			mStockViewTable.closetable();
		}
		// Base64 encoding keeps loadData from misreading characters such as # or % in the
		// generated page.
		String html = "<html><head>    <meta name=\"viewport\" content=\"width=device-width\" />" + svUtils.getCSSForTable() + "</head><body>" + mStockViewTable.getData() + "</Body></HTML>";
		String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
		WebView mWebview;
		mWebview = (WebView) findViewById(R.id.webViewData);
		WebSettings ws = mWebview.getSettings();
		ws.setJavaScriptEnabled(true);

		// The bridge name "ok" must match the name used in each row's onclick handler.
		mWebview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void performClick(String pPath) {
				// Bridge calls arrive on a WebView thread, not the UI thread.
				processClick(pPath);
			}

			@SuppressWarnings("unused")
			public void performImage(String pPath) {
				showLargeImageNext(pPath);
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
	 * String.valueOf turns null into "null" before &, <, > and quotes are escaped.
	 */
	private static String htmlText(String pValue) {
		return TextUtils.htmlEncode(String.valueOf(pValue));
	}

	private static String jsEscape(String pValue) {
		String lValue = String.valueOf(pValue);
		StringBuilder lOut = new StringBuilder();
		for (int i = 0; i < lValue.length(); i++) {
			char c = lValue.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c))
				lOut.append(c);
			else
				lOut.append(String.format("\\u%04x", (int) c));
		}
		return lOut.toString();
	}

	/**
	 * Taps do nothing at level 3. At level 2 they open the image viewer with the tapped value. At
	 * any other level they open this screen one level deeper for the tapped code.
	 */
	protected void processClick(String pCodePassed) {
		if (gLevelValue != 3) {
			if (gLevelValue == 2) {
				showLargeImageNext(pCodePassed);
			} else {
				SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
				if (prefs != null) {
					String lCode = prefs.getString("code", "error");
					String lInternalType = prefs.getString("internaltype", "error");
				}

				String lSALESURL = svServerPaths.getResignedURL(gSalesUpdateActivity);
				Intent lIntent = new Intent(this, svViewResignations.class);
				lIntent.putExtra("Book", lSALESURL);
				lIntent.putExtra("Sheet", "ASM");
				// Moves one level deeper, so a tap on level 1 opens the detail view at level 2.
				lIntent.putExtra("Level", gLevelValue + 1);
				// The server query selects the single record whose code was tapped.
				lIntent.putExtra("Query", "code=" + pCodePassed);
				lIntent.putExtra("ShowButton", false);
				lIntent.putExtra("CustomLoader", true);
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("Fixed", true);
				lIntent.putExtra("HideCalender", true);
				lIntent.putExtra("HideProfile", true);
				lIntent.putExtra("HideGetData", true);
				lIntent.putExtra("NoSelector", true);
				// gOnlyViewNoActions is not forwarded, so the child screen starts with it false.
				if (!gOnlyViewNoActions) {
					lIntent.putExtra("ShowAccept", true);
					lIntent.putExtra("ShowReject", true);
				}
				lIntent.putExtra("Title", "Resignations");

				startActivity(lIntent);
			}
		}
	}

	private void showLargeImage(String pPath) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.parse(pPath), "image/*");
		startActivity(intent);
	}

	/**
	 * Opens the in-app viewer, passing the tapped path and the stored path list.
	 */
	private void showLargeImageNext(String pPath) {
		Intent lIntent = new Intent(this, svWebViewPage.class);
		lIntent.putExtra("Path", pPath);
		lIntent.putExtra("AllPaths", mAllPaths);
		startActivity(lIntent);

	}

	@Override
	protected void mnuReject() {
		// The mode must be set before the input box opens, because onInputBoxOk reads it later.
		gSelectMode = false;
		showInputBox(gSalesUpdateActivity, "Rejection Remarks");
	}

	@Override
	protected void mnuAccept() {
		gSelectMode = true;
		showInputBox(gSalesUpdateActivity, "Approval Remarks");
	}

	/**
	 * Writes a new status for the displayed record on a worker thread, with the same
	 * dialog-and-message pattern as startLoading.
	 */
	private void startDataupdate(final String pStatus, final String pRemarks) {

		// Following code is to start a new thread to communicate with the
		// server so that the main thread is not blocked..
		// Progress Bar is set indeterminate and shown
		final ProgressDialog progressDialog = new ProgressDialog(gSalesUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					String lModel = pRemarks;

					// Remarks shorter than 2 characters are refused with a message and nothing is
					// sent; null remarks throw and end in the catch below.
					if (lModel.length() < 2) {
						sendhandlerMessage(9999, "Enter Remarks.");
						progressDialog.dismiss();
						gUpdating = false;
					} else {

						SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
						String lCode = null;
						String lSharedType = null;
						if (prefs != null) {
							lCode = prefs.getString("code", "error");
							String lName = prefs.getString("name", "error");
							lSharedType = prefs.getString("internaltype", "error");
							int lSSS = prefs.getInt("sssid", -1);

						}

						// The code and history come from the loaded detail record at indices 0 and
						// 13, so gValues must hold the level-2 data.
						lCode = gValues.get(0);
						String lHistory = gValues.get(13);

						List<String> lDataUpdateList = new ArrayList<String>();
						List<String> lDataCheckList = new ArrayList<String>();
						List<String> lDataUpdateName = new ArrayList<String>();
						// These names line up by position with the values added to lDataUpdateList
						// below.
						lDataUpdateName.add("code");
						lDataUpdateName.add("status");
						lDataUpdateName.add("history");
						lDataUpdateName.add("modifiedtime");

						int lDay = svUtilities.getDay();
						String lMonth = svUtilities.getMonth();

						int lYear = svUtilities.getYear();
						lDataUpdateList.add(lCode);
						// The stored status is the user's internal type followed by the chosen
						// status, separated by a space.
						lDataUpdateList.add(lSharedType + " " + pStatus);
						// Appends a new line of the form day/month/year:remarks:status to the
						// existing history.
						lDataUpdateList.add(lHistory + "\n" + lDay + "/" + lMonth + "/" + lYear + ":" + lModel + ":" + pStatus);
						lDataUpdateList.add("0");

						String lQuery = "code=" + lCode;
						svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity, mMessenger);
						// Targets the row matching code=lCode; the check list is empty.
						int lStatus = lToeknServer.updateInsertDataOnServer(svServerPaths.getResignedURL(gSalesUpdateActivity), lQuery, lDataUpdateName, lDataUpdateList, lDataCheckList);
						if (lStatus == 1) {
							sendhandlerMessage(9999, "Resigned Processed");
						}

						else {
							sendhandlerMessage(9999, "Unable to update data.");
						}
						// Now Activity Complete
						progressDialog.dismiss();
						gUpdating = false;

					}

				} catch (Exception e) {
					// The exception text is appended so that the cause of the failure is shown.
					sendhandlerMessage(9999, "Unable to update data." + e.getMessage());
					progressDialog.dismiss();
					gUpdating = false;
				}
			}
		});
		t.start();

	}

	/**
	 * Cancelling sends nothing and leaves gSelectMode as it was.
	 */
	@Override
	protected void onInputBoxCancelled() {

	}

	@Override
	protected void onInputBoxOk(String pRemarks) {
		// gSelectMode, set by mnuAccept or mnuReject, selects "Approved" or "Rejected".
		if (!gSelectMode) {
			startDataupdate("Rejected", pRemarks);

		} else {
			startDataupdate("Approved", pRemarks);

		}
	}

}
