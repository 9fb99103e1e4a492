/*
 * Shows an hourly sales summary as a drill-down HTML table. Each instance reads one worksheet,
 * chosen by its level, from a fixed spreadsheet feed. It renders one clickable row per record,
 * followed by a totals row. onCreate fixes the level and calls startLoading, whose background
 * thread fills gHeaderValues and gValues and reports a status through sendhandlerMessage.
 * customeLoader turns those lists into HTML in the WebView. A tap on a row goes through the "ok"
 * bridge to getRowCode and processClick, which open a new instance one level deeper, filtered by
 * that row's code.
 */
package com.lordalix.cremica.reports.cdit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utils.svUtils;

public class svSalesCDITReportHourly extends svReportCombo {
	/**
	 * Drill level: it is the worksheet number in the feed URL and picks the first header label (2
	 * Zone, 3 State, 4 Branch, anything else ISA).
	 */
	int gLevelValue;
	/**
	 * Refers to this activity, for use inside the anonymous Runnable and the JavaScript bridge
	 * object.
	 */
	svSalesCDITReportHourly gSalesUpdateActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gSalesUpdateActivity=this;
		mStockViewTable =new svHTMLTable(gSalesUpdateActivity,R.id.layout_stock_table,true);
		// A fresh launch takes the level from the intent, so the intent must carry extras with
		// "Level". A recreated activity uses the value stored by onSaveInstanceState.
		if (savedInstanceState == null) {
		   		gLevelValue=getIntent().getExtras().getInt("Level");
		} else {
		   gLevelValue= savedInstanceState.getInt("Level");
		   
		}
		startLoading();
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	      savedInstanceState.putInt("Level", gLevelValue);
      super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	protected void startLoading() {
		final ProgressDialog progressDialog = new ProgressDialog(gSalesUpdateActivity);
		  progressDialog.setIndeterminate(true);
		  progressDialog.setMessage("Connecting to Server..");
		  progressDialog.show();
				  final Thread t = new Thread(new Runnable() {				
					  @Override			  
					  public void run() {	
							// The level is used directly as the worksheet index, so level 3 reads
							// worksheet 3 of the book.
							String lSALESURL = "https://spreadsheets.google.com/feeds/list/1knPm7GIYuIY3qo5--b0W_My1Tb9Q1D70G3RvmVCMiZY/"+gLevelValue+"/private/full";					
							svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity,mMessenger);	
								String lQuery=gQuery;
								int lStatus = lToeknServer.getDatafromServer(lSALESURL, lQuery,gHeaderValues,gValues,"",false);
								// Status 1 means success and sends message 23. Statuses 2 and 0
								// get their own texts, and any other value is reported as a fetch
								// failure. The dialog is dismissed on every path.
								if(lStatus!=1) {
										if(lStatus==2) {
											sendhandlerMessage(9999, "No Data Found.");
										}else {
											if(lStatus==0) {
												sendhandlerMessage(9999, "Could Not Connect.");
											}
											else {
												sendhandlerMessage(9999, "Unable to Fetch Data.");
											}
										}
										progressDialog.dismiss();
								}else {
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
	mStockViewTable.createRow();
		if(gLevelValue==2){
			mStockViewTable.addHView("Zone",0xff000000);
		}
		else if(gLevelValue==3){
			mStockViewTable.addHView("State",0xff000000);
		}
		else if(gLevelValue==4){
			mStockViewTable.addHView("Branch",0xff000000);
		}else {
			mStockViewTable.addHView("ISA",0xff000000);
		}		
			mStockViewTable.addHView("FTD \n"+"Vol",0xff000000);
			mStockViewTable.addHView("FTD \n"+"Val",0xff000000);
			mStockViewTable.addHView("MTD \n"+"Vol",0xff000000);
			mStockViewTable.addHView("MTD \n"+"Val",0xff000000);
			mStockViewTable.addHView("Target",0xff000000);
			mStockViewTable.addHView("Count",0xff000000);
			mStockViewTable.addRow();
			// gValues is a flat list holding numCols cells per record. Column 0 is the row code,
			// column 1 is the name, and columns 2 to 7 are numbers. With no header columns nothing
			// is drawn, which also avoids dividing by zero.
			final int numCols = gHeaderValues.size();
			if(numCols!=0) {
				int lSize=gValues.size()/numCols;
				mStockViewTable.addRow();
				int k=0;
				int[] lTotals={0,0,0,0,0,0,0};
				for(int i=0;i<lSize;i++) {
					// Each row carries its index, not its code. For example, with 8 columns, a tap
					// on row 1 passes '1', and getRowCode returns gValues.get(8).
					mStockViewTable.createInterfaceRow("onclick=ok.performClick('"+i+"')");
					mStockViewTable.addLView(TextUtils.htmlEncode(gValues. get(k+1)),0xff000000);
					mStockViewTable.addLView(TextUtils.htmlEncode(gValues.get(k+2)),0xff000000);
					mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(k+3)),0xff000000);
					mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(k+4)),0xff000000);	
					mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(k+5)),0xff000000);	
					mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(k+6)),0xff000000);	
					mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(k+7)),0xff000000);
						// Columns 2 to 7 are summed into lTotals[1] to lTotals[6]. toINT parses
						// each cell, including the column 2 value shown left-aligned.
						for(int j=2;j<8;j++) {
							lTotals [j-1]=lTotals [j-1]+svUtils.toINT(gValues. get(k+j));
						}
					k=k+gHeaderValues.size();		
					mStockViewTable.addRow();
				}
				mStockViewTable.createRow();
				mStockViewTable.addView("Total",0xff000000);
				for(int j=2;j<8;j++) {
					mStockViewTable.addView(""+lTotals [j-1],0xff000000);
				}
				mStockViewTable.addRow();
				mStockViewTable.closetable();			
				String htmlText = "<html><head>" 
				    + svUtils.getCSSForTable()+"</head><body>"+ mStockViewTable.getData()+"</Body></HTML>";
				// The page is passed to loadData as base64, so characters such as '#' or '%' in
				// the HTML are not read as URL syntax.
				final String base64 = Base64.encodeToString(htmlText.getBytes(), Base64.DEFAULT);	    
				WebView mWebview = (WebView) findViewById(R.id.webViewData);
				mWebview.getSettings().setJavaScriptEnabled(true);
				// The bridge is registered under "ok", the name used in each row's onclick
				// attribute.
				mWebview.addJavascriptInterface(new Object()
				{
					@JavascriptInterface
					public void performClick(String pPath) {
						String lCode=getRowCode(pPath);
						if(lCode!=null) {
							processClick(lCode);
						}
					}
					
				}, "ok");
				mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
			}
		
	}
	/**
	 * Turns a row index from the page into the code in column 0 of that record. It returns null
	 * for non-numeric input, for zero columns, or for an index outside gValues. For example, "2"
	 * with 8 columns gives index 16.
	 */
	private String getRowCode(String pRow) {
		int lCols=gHeaderValues.size();
		int lIndex;
		try {
			lIndex=Integer.parseInt(pRow)*lCols;
		} catch (NumberFormatException e) {
			return null;
		}
		if(lCols==0 || lIndex<0 || lIndex>=gValues.size()) {
			return null;
		}
		return gValues.get(lIndex);
	}
	protected void processClick(String pCodePassed) {
			// Level 5 (ISA) rows, the last level, do not drill further.
			if(gLevelValue!=5) {
			SharedPreferences prefs = this.getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);			
				if (prefs != null) {			 
					prefs.getString("code", "error");
					prefs.getString("internaltype", "error");
				}
				Intent lIntent=new Intent(this,svSalesCDITReportHourly.class);
				
				lIntent.putExtra("Book", "salestodaymesssages");
				lIntent.putExtra("Sheet", "ASM");
				lIntent.putExtra("Level", gLevelValue+1);
				if(gLevelValue==2) {
					lIntent.putExtra("Query", "zone="+pCodePassed);
				}else if(gLevelValue==3){
					lIntent.putExtra("Query", "state="+pCodePassed);
				}else if(gLevelValue==4){
					lIntent.putExtra("Query", "branch="+pCodePassed);
				}else if(gLevelValue==5) {
					lIntent.putExtra("Query", "tlid="+pCodePassed);
				}
				
				lIntent.putExtra("ShowButton", false);
				lIntent.putExtra("CustomLoader", true);
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("Fixed", true);
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("HideCalender", true);
				
				lIntent.putExtra("HideProfile", true);
				lIntent.putExtra("HideGetData", true);
				
				
				lIntent.putExtra("Title", "Sales Summary");
				
				startActivity(lIntent);
			}
	}	
}
