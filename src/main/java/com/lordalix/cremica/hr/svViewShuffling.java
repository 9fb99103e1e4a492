/*
 * Shows shuffling records fetched from a server in a WebView table, with a separate Activity for
 * each drill-down level. startLoading fills the inherited gHeaderValues and gValues on a worker
 * thread. customeLoader renders them as a list at level 1 or a field-by-field detail at level 2. A
 * tap on a list row reaches processClick through the "ok" JavaScript bridge and opens the next
 * level for that record's code. At the detail level, Accept or Reject asks for remarks and then
 * writes the new status and history back through startDataupdate.
 */
package com.lordalix.cremica.hr;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class svViewShuffling extends svReportCombo {

	/**
	 * When true, the next level is opened without the ShowAccept and ShowReject extras, so that
	 * screen only views. It comes from the intent or the saved state.
	 */
	boolean gOnlyViewNoActions;
	/**
	 * Set by the last menu choice before the remarks box opens: true means Approved and false
	 * means Rejected in onInputBoxOk.
	 */
	boolean gSelectMode;
	/**
	 * Reset to false on every exit path of the update thread.
	 */
	boolean gUpdating;
	/**
	 * Forwarded unchanged to svWebViewPage. It starts empty on a fresh launch and survives
	 * recreation through the saved state.
	 */
	String mAllPaths;

	svViewShuffling gSalesUpdateActivity;
	/**
	 * Drill-down depth from the "Level" extra. Level 1 lists records, level 2 shows one record's
	 * fields, and level 3 ignores clicks.
	 */
	int gLevelValue;
	/**
	 * Reads the level and view-only flag from the launching intent on first creation, or from the
	 * bundle written by onSaveInstanceState after recreation. It then always reloads the data from
	 * the server.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gUpdating= false;
		gSalesUpdateActivity= this;
		mStockViewTable= new svHTMLTable(gSalesUpdateActivity, R.id.layout_stock_table, true);
		gOnlyViewNoActions = false;
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				gLevelValue = extras.getInt("Level");
			}
			mAllPaths="";
			gSelectMode=false;
			if ((extras !=null) && (extras.containsKey("OnlyViewNoActions"))){
				gOnlyViewNoActions = extras.getBoolean("OnlyViewNoActions");
			}
		} else {
			gLevelValue = (Integer) savedInstanceState.getInt("Level");
			mAllPaths=(String) savedInstanceState.getString("AllPaths");
			gSelectMode=  savedInstanceState.getBoolean("SelectMode");
			if ((savedInstanceState !=null) && (savedInstanceState.containsKey("OnlyViewNoActions"))){
				gOnlyViewNoActions = savedInstanceState.getBoolean("OnlyViewNoActions");
			}
		}

		startLoading();
	}

	/**
	 * Stores the four keys that onCreate reads back, so a rotated or recreated screen keeps its
	 * level, paths, approve/reject choice and view-only mode.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("Level", gLevelValue);
		savedInstanceState.putString("AllPaths", mAllPaths);
		savedInstanceState.putBoolean("SelectMode",gSelectMode);
		savedInstanceState.putBoolean("OnlyViewNoActions",gOnlyViewNoActions);
		super.onSaveInstanceState(savedInstanceState);

	}

	protected void startLoading() {
		

		final ProgressDialog progressDialog= new ProgressDialog(gSalesUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();
		Thread t= new Thread(new Runnable(){

			// Runs the network call off the UI thread. Result codes map to messages: 1 sends
			// handler message 23 "update", 2 means no data, 0 means no connection, and any other
			// value is a generic fetch failure.
			@SuppressWarnings("deprecation")
			// DO NOT RUN IN UI THREAD, HENCE CALLING ASYNCHRONLY
			public void run(){
				String lSALESURL= gBookname;
				svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity,mMessenger);
				String lQuery=gQuery;
				// Fills gHeaderValues and gValues as one flat list of values, record after record,
				// using the inherited book URL and query.
				int lStatus = lToeknServer.getDatafromServer(lSALESURL,lQuery,gHeaderValues,gValues,"",false);
				if (lStatus==1){
					sendhandlerMessage(23,"update");
					progressDialog.dismiss();						
				}else {
					if (lStatus==2){
						sendhandlerMessage(9999,"No Data Found.");
					}else if (lStatus==0){
						sendhandlerMessage(9999,"Could Not Connect.");
					}else{
						sendhandlerMessage(9999, "Unable to Fetch Data.");						
					}
					progressDialog.dismiss();
				}
			}
		});
		t.start();
	}
	protected void customeLoader(){
		int lSize;
		mStockViewTable.reset();
		if (gLevelValue==1){
			mStockViewTable.createRow();
			mStockViewTable.addHView("UIN", 0xFF000000);
			mStockViewTable.addHView("Old Outlet\\New Outlet", 0xFF000000);
			mStockViewTable.addHView("Status",0xFF000000);
			mStockViewTable.addRow();
			// Values are stored row-major, so the record count is the value count divided by the
			// column count. For example, 26 values over 13 headers gives 2 rows.
			lSize = gValues.size()/gHeaderValues.size();
			int k=0;
			mStockViewTable.addRow();
			for(int i=0; i<lSize; i++){
				// Offset 11 is the "Shuffling Code" column in the level 2 header list. That code
				// is passed to processClick when the row is tapped.
				mStockViewTable.createInterfaceRow("onclick=ok.performClick('"+jsLiteral(gValues.get(k+11))+"')");
				mStockViewTable.addView(htmlText(gValues.get(k+1)),0xFF000000);
				// Columns 2, 3 and 4 are joined into one cell as "previous<br>code-name". Each
				// part is HTML-escaped before the markup is added.
				mStockViewTable.addView(htmlText(gValues.get(k+2))+"<br>"+htmlText(gValues.get(k+3))+"-"+htmlText(gValues.get(k+4)),0xFF000000);
				mStockViewTable.addView(htmlText(gValues.get(k+9)),0xFF000000);
				// Steps k to the first value of the next record, so the fixed offsets above
				// address the same columns in every row.
				k=k+gHeaderValues.size();
				mStockViewTable.addRow();
			}
			mStockViewTable.closetable();
		}else if (gLevelValue==2){
			String lValues="Entry Date,Code,Previous Outlet,New Outlet Code,New Outlet Name,Effective Date,Reason,TL,FFH,Status,History,Shuffling Code,MDTime";
			mStockViewTable.createRow();
			String lHeaders[] = lValues.split(",");
			mStockViewTable.clear();
			int k=0;
			// the last header (MDTime) is not shown
			for (int i=0; i<lHeaders.length-1; i++){
				mStockViewTable.createRow();
				mStockViewTable.addView(lHeaders[i],0xFF000000);
				mStockViewTable.addView(htmlText(gValues.get(k)),0xFF000000);
				mStockViewTable.addRow();
				k++;
			}
			mStockViewTable.closetable();
		}
		String html = "<html><head>"
				+"    <meta name=\"viewport\" content=\"width=device-width\" />"+svUtils.getCSSForTable() + "</head><body>"
				+ mStockViewTable.getData()
				+ "</Body></HTML>";

		// Base64 keeps characters such as '#' and '%' in the HTML from being read as URL syntax by
		// loadData. Android's default charset is UTF-8, which matches the declared charset.
		String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);

		WebView mWebview  = (WebView) findViewById(R.id.webViewData);
		WebSettings ws = mWebview.getSettings();
		ws.setJavaScriptEnabled(true);
		// Exposes this object to page scripts as "ok", which is the name the row onclick handlers
		// call.
		mWebview.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void performClick(String pCode)
			{
				processClick(pCode);
			}
			public void performImage(String pURL){
				showLargeImageNext(pURL);
			}
		}, "ok");
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setBuiltInZoomControls(true);
		mWebview.getSettings().setLoadWithOverviewMode(true);
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setSupportZoom(true);


		mWebview.loadData (base64, "text/html; charset=utf-8", "base64");
	}

	/**
	 * Escapes &, <, >, quotes and apostrophes, and turns null into the text "null".
	 */
	private static String htmlText(Object pValue){
		return TextUtils.htmlEncode(String.valueOf(pValue));
	}

	private static String jsLiteral(Object pValue){
		StringBuilder lOut = new StringBuilder();
		for (char c : String.valueOf(pValue).toCharArray()){
			if ((c>='0' && c<='9') || (c>='A' && c<='Z') || (c>='a' && c<='z')){
				lOut.append(c);
			}else{
				lOut.append(String.format("\\u%04x", (int) c));
			}
		}
		return lOut.toString();
	}

	/**
	 * Level 2 opens the image page with the code as its path. Level 1, and any level other than 2
	 * or 3, opens a new instance one level deeper, filtered by uniquecode and with the inherited
	 * report controls hidden.
	 */
	protected void processClick(String pCodePassed){
		
		if (gLevelValue==3){
			// no action on the last level
		}else if (gLevelValue==2){
			showLargeImageNext(pCodePassed);
		}else{
			SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
			String lCode=null;
			String lType=null;
			if (prefs!=null){
				lCode= prefs.getString("code","error");
				lType= prefs.getString("internaltype","error");
			}
			String lSALESURL= svServerPaths.getShufflingURL(gSalesUpdateActivity);
			Intent lIntent;
			lIntent = new Intent(this, svViewShuffling.class);
			lIntent.putExtra("Book",lSALESURL);
			lIntent.putExtra("Sheet","ASM");
			lIntent.putExtra("Level", (gLevelValue+1));
			lIntent.putExtra("Query","uniquecode="+pCodePassed);
			lIntent.putExtra("ShowButton", false);
			lIntent.putExtra("CustomLoader", true);
			lIntent.putExtra("Columnvalues","");
			lIntent.putExtra("Selector","");
			lIntent.putExtra("Fixed",true);
			lIntent.putExtra("HideCalender",true);
			lIntent.putExtra("HideProfile",true);
			lIntent.putExtra("HideGetData",true);
			lIntent.putExtra("NoSelector", true);
			if (!gOnlyViewNoActions){
				lIntent.putExtra("ShowAccept", true);
				lIntent.putExtra("ShowReject", true);
			}
			lIntent.putExtra("Title", "Shuffling");
			startActivity(lIntent);
		}
	}
	private void showLargeImage(String pPath){
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.parse(pPath),"image/*");
		startActivity(intent);
	}
	private void showLargeImageNext(String pPath){
		Intent intent = new Intent(this,svWebViewPage.class);
		intent.putExtra("Path", pPath);
		intent.putExtra("AllPaths", mAllPaths);
		startActivity(intent);
	}
	/**
	 * The choice is recorded before the dialog opens, because onInputBoxOk reads gSelectMode only
	 * after the user confirms.
	 */
	protected void mnuReject(){
		gSelectMode=false;
		showInputBox(gSalesUpdateActivity,"Rejection Remarks");
	}
	protected void mnuAccept(){
		gSelectMode=true;
		showInputBox(gSalesUpdateActivity,"Approval Remarks");
	}
	/**
	 * Updates the record shown at level 2. gValues 11 holds the unique code and gValues 10 holds
	 * the existing history.
	 */
	private void startDataupdate(final String pStatus, final String pRemarks){
		final ProgressDialog progressDialog= new ProgressDialog(gSalesUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();
		Thread t= new Thread(new Runnable(){

			@SuppressWarnings("deprecation")
			// DO NOT RUN IN UI THREAD, HENCE CALLING ASYNCHRONLY
			public void run(){
				try{
					String lModel = pRemarks;
					String lCode,lName=null, lType=null, lSharedCode;
					int lStatus;
					// Remarks shorter than 2 characters are refused without contacting the server.
					// For example, "a" gives "Enter Remarks.". A null remark throws here and is
					// reported by the catch block.
					if (lModel.length() <2){
						sendhandlerMessage(9999, "Enter Remarks.");
						progressDialog.dismiss();
						gUpdating=false;
					}else{
						SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
						if (prefs!=null){
							lSharedCode= prefs.getString("code","error");
							lName= prefs.getString("name","error");
							lType= prefs.getString("internaltype","error");	
							int userid = prefs.getInt("sssid", -1);
						}
						lCode=gValues.get(11);
						String lHistory= gValues.get(10);
						List<String> lDataUpdateList = new ArrayList<String>();
						List<String> lDataCheckList= new ArrayList<String>();
						List<String> lDataUpdateName = new ArrayList<String>();
						lDataUpdateName.add("uniquecode");
						lDataUpdateName.add("status");
						lDataUpdateName.add("history");
						lDataUpdateName.add("modifiedtime");
						int lDay=svUtilities.getDay();
						String month=svUtilities.getMonth();
						int lyear=svUtilities.getYear();

						lDataUpdateList.add(lCode);
						// The stored status combines the user's internal type from preferences
						// with Approved or Rejected. If a preference is missing, its default is
						// the text "error".
						lDataUpdateList.add(lType+" "+pStatus);
                        // Adds a new line to the end of the history in the form
                        // day/month/year:remarks:status by name, so earlier entries are kept.
                        lDataUpdateList.add(lHistory+"\n"+lDay+"/"+month+"/"+lyear+":"+lModel+":"+pStatus+" by "+lName);
						// The modified time is sent as "0" in the same position as "modifiedtime"
						// in the column name list.
						lDataUpdateList.add("0");
						svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity,mMessenger);
						String lQuery="uniquecode="+lCode;
						// Updates the row matching uniquecode on the shuffling sheet. Names and
						// values are matched by position, and the check list is empty.
						lStatus = lToeknServer.updateInsertDataOnServer(svServerPaths.getShufflingURL(gSalesUpdateActivity),lQuery,lDataUpdateName,lDataUpdateList,lDataCheckList);
						if (lStatus==1){
							sendhandlerMessage(9999, "Shuffling Processed");
						}else{
							sendhandlerMessage(9999, "Unable to update data.");
						}
						progressDialog.dismiss();
						gUpdating=false;
					}
				}catch(Exception e){
					sendhandlerMessage(9999, "Unable to update data."+e.getMessage());
					progressDialog.dismiss();
					gUpdating=false;
				}

			}
		});
		t.start();

	}
	protected void onInputBoxCancelled(){

	}

	/**
	 * Maps the recorded choice to the status word: true sends "Approved" and false sends
	 * "Rejected".
	 */
	protected void onInputBoxOk(String pRemarks){
		if (!gSelectMode){
			startDataupdate("Rejected", pRemarks);	
		}else{
			startDataupdate("Approved", pRemarks);	
		}
	}
}
