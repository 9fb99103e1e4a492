package com.lordalix.cremica.hr;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * New hiring cases of the hiring sheet (svServerPaths.getNewHiringID): level 1 lists the cases of
 * the query, a tap opens level 2 with every field of one case, where Accept/Reject write the
 * user's decision into addstatus and history. Loading, the remarks box and the level handling
 * come from svViewResignations.
 */
public class svViewNewHiring extends svViewResignations {

	/** Columns of the hiring sheet, in sheet order (as in svProcessNewHiring). */
	static final String gHIRINGHEADERS = "Temp Code,Type,Zone,State,Branch,Tier,RAG,Funding,WeekOff,RSM Name,Name,Band,Outlet Code,HO ID,Outlet Name,Outlet Type,Marital Status,Mobile,Email,TL,Gender,TL Code,Education,Experience,Date of Birth,DOJ (dd-MM-YYYY),Tshirt Size,ASM,ZSM,Children,Mother,Spouse,Pan Card No,Status,Father DOB,FFH,Father's Name,Address,ESI,PF Number,Salary Transfer,Bank Name,Acoount Number,IFSC,DOL,Cancelled Check,Version,IMEI1,IMEI2,Tier Salary,Md Time,Status,History,Approval Mail,Salary Slip,Scanned Cheque";

	@Override
	protected void customeLoader() {
		mStockViewTable.reset();
		if (gLevelValue == 1) {
			mStockViewTable.createRow();
			mStockViewTable.addHView("UIN", Color.BLACK);
			mStockViewTable.addHView("Name\\Outlet", Color.BLACK);
			mStockViewTable.addHView("Status", Color.BLACK);
			mStockViewTable.addRow();

			int lSize = gValues.size() / gHeaderValues.size();
			for (int i = 0, k = 0; i < lSize; i++, k += gHeaderValues.size()) {
				// The row's offset in gValues is what processClick receives.
				mStockViewTable.createInterfaceRow("onclick=ok.performClick('" + k + "')");
				mStockViewTable.addView(htmlText(gValues.get(k)), Color.BLACK);
				mStockViewTable.addView(htmlText(gValues.get(k + 10)) + "<br>" + htmlText(gValues.get(k + 14)), Color.BLACK);
				mStockViewTable.addView(htmlText(gValues.get(k + 51)), Color.BLACK);
				mStockViewTable.addRow();
			}
		} else {
			String[] lHeaders = gHIRINGHEADERS.split(",");
			for (int i = 0; i < lHeaders.length && i < gValues.size(); i++) {
				mStockViewTable.createRow();
				mStockViewTable.addView(lHeaders[i], Color.BLACK);
				mStockViewTable.addView(htmlText(gValues.get(i)), Color.BLACK);
				mStockViewTable.addRow();
			}
		}
		mStockViewTable.closetable();

		String html = "<html><head>    <meta name=\"viewport\" content=\"width=device-width\" />" + svUtils.getCSSForTable() + "</head><body>" + mStockViewTable.getData() + "</Body></HTML>";
		String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
		WebView mWebview = (WebView) findViewById(R.id.webViewData);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void performClick(String pOffset) {
				processClick(pOffset);
			}
		}, "ok");
		mWebview.getSettings().setBuiltInZoomControls(true);
		mWebview.getSettings().setSupportZoom(true);
		mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
	}

	private static String htmlText(String pValue) {
		return TextUtils.htmlEncode(String.valueOf(pValue));
	}

	/**
	 * Level 1 only: opens the case at offset pOffset of gValues as a level 2 screen.
	 */
	@Override
	protected void processClick(String pOffset) {
		if (gLevelValue != 1)
			return;
		String lCode = gValues.get(Integer.parseInt(pOffset));

		Intent lIntent = new Intent(this, svViewNewHiring.class);
		lIntent.putExtra("Book", svServerPaths.getNewHiringID(this));
		lIntent.putExtra("Sheet", "ASM");
		lIntent.putExtra("Level", 2);
		lIntent.putExtra("Query", "uin=\"" + lCode + "\"");
		lIntent.putExtra("ShowButton", false);
		lIntent.putExtra("CustomLoader", true);
		lIntent.putExtra("Columnvalues", "");
		lIntent.putExtra("Selector", "");
		lIntent.putExtra("Fixed", true);
		lIntent.putExtra("HideCalender", true);
		lIntent.putExtra("HideProfile", true);
		lIntent.putExtra("HideGetData", true);
		lIntent.putExtra("NoSelector", true);
		if (!gOnlyViewNoActions) {
			lIntent.putExtra("ShowAccept", true);
			lIntent.putExtra("ShowReject", true);
		}
		lIntent.putExtra("Title", "Hiring");
		startActivity(lIntent);
	}

	/**
	 * Writes "<internaltype> Approved|Rejected" into addstatus of the shown case and appends the
	 * remarks to its history.
	 */
	@Override
	protected void onInputBoxOk(final String pRemarks) {
		final String lDecision = gSelectMode ? "Approved" : "Rejected";
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (pRemarks.length() < 2) {
						sendhandlerMessage(9999, "Enter Remarks.");
					} else {
						SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
						String lSharedName = prefs.getString("name", "error");
						String lSharedType = prefs.getString("internaltype", "error");

						String lCode = gValues.get(0);
						String lHistory = gValues.get(52);

						List<String> lDataUpdateName = new ArrayList<String>();
						List<String> lDataUpdateList = new ArrayList<String>();
						lDataUpdateName.add("uin");
						lDataUpdateList.add(lCode);
						lDataUpdateName.add("addstatus");
						lDataUpdateList.add(lSharedType + " " + lDecision);
						lDataUpdateName.add("history");
						lDataUpdateList.add(lHistory + "\n" + svUtilities.getDay() + "/" + svUtilities.getMonth() + "/" + svUtilities.getYear() + ":" + pRemarks + ":" + lDecision + " by " + lSharedName);
						lDataUpdateName.add("modifiedtime");
						lDataUpdateList.add("0");

						svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity, mMessenger);
						int lStatus = lToeknServer.updateDataOnServer(svServerPaths.getNewHiringID(gSalesUpdateActivity), "uin=\"" + lCode + "\"", lDataUpdateName, lDataUpdateList, new ArrayList<String>());
						if (lStatus == 1)
							sendhandlerMessage(9999, "Hiring Processed");
						else
							sendhandlerMessage(9999, "Unable to update data.");
					}
				} catch (Exception e) {
					sendhandlerMessage(9999, "Unable to update data." + e.getMessage());
				}
				progressDialog.dismiss();
			}
		});
		t.start();
	}
}
