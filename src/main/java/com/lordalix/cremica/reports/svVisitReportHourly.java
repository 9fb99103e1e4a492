/*
 * Shows an hourly visit report that drills down from level 2 to a single-visit detail page at
 * level 6. onCreate fixes the level and calls startLoading, whose background thread fetches a
 * worksheet of the book named by gBookname into gHeaderValues and gValues. It then reports a
 * status through sendhandlerMessage. customeLoader renders one of two layouts. Levels 2 to 5 get a
 * clickable summary table with totals. Level 6 gets a two-column label/value sheet built from the
 * first record. Row taps go through the "ok" bridge to getRowCode and processClick, which open the
 * next level with a query on the clicked row's code.
 */
package com.lordalix.cremica.reports;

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
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svVisitReportHourly extends svReportCombo {
	/**
	 * Drill level. Levels 2 to 5 are summary tables and level 6 is the single-visit detail page.
	 */
	int gLevelValue;
	/**
	 * Refers to this activity, for use inside the anonymous Runnable and the JavaScript bridge
	 * object.
	 */
	svVisitReportHourly gSalesUpdateActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gSalesUpdateActivity=this;
		mStockViewTable =new svHTMLTable(gSalesUpdateActivity,R.id.layout_stock_table,true);
		// A fresh launch requires "Level" in the intent extras. A recreated activity uses the
		// value saved in onSaveInstanceState.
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
					// the single visit detail (level 6) is read from sheet 2
					int lLevel=gLevelValue;
					// Levels 2 to 5 read the worksheet with their own number, and level 6 reads
					// worksheet 2. The book comes from gBookname, not a fixed id.
					if(gLevelValue==6) {
						lLevel=2;
					}
					String lSALESURL = "https://spreadsheets.google.com/feeds/list/"+gBookname+"/"+lLevel+"/private/full";					
					svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity,mMessenger);	
						String lQuery=gQuery;
						int lStatus = lToeknServer.getDatafromServer(lSALESURL, lQuery,gHeaderValues,gValues,"",false);
						// Status 1 sends message 23. Statuses 2 and 0 map to their own texts, and
						// anything else to a generic failure. The dialog is closed on each path.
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
		// Detail layout: reads cells 0 to 13 of the first record only, so the fetched record must
		// have at least 14 cells.
		if(gLevelValue==6){
			mStockViewTable.createRow();
			mStockViewTable.addView("Code",0xff000000);
			mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(0)),0xff000000);		
			mStockViewTable.addRow();		
			
			mStockViewTable.createRow();
			mStockViewTable.addView("TL Code",0xff000000);
			mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(1)),0xff000000);		
			mStockViewTable.addRow();		
			
			mStockViewTable.createRow();
			mStockViewTable.addView("Mark In Photo",0xff000000);
			String lPath=gValues.get(2);
			// Only a value containing "google" is drawn as an image. Otherwise an empty cell keeps
			// the row at two columns.
			if(lPath.contains("google")) {
				mStockViewTable.addImage(lPath);
			}
			else
			mStockViewTable.addView("",0xff000000);		
			mStockViewTable.addRow();	
			
			mStockViewTable.createRow();
			mStockViewTable.addView("Mark In Status",0xff000000);
			// Cells 3 and 4 must be plain integers. Integer.parseInt throws on anything else,
			// including text with a decimal point.
			mStockViewTable.addView(svUtils.getAttendanceString(Integer.parseInt(gValues.get(3))),0xff000000);		
			mStockViewTable.addRow();	
			
			mStockViewTable.createRow();
			mStockViewTable.addView("TL Mark In Status",0xff000000);
			mStockViewTable.addView(svUtils.getAttendanceString(Integer.parseInt(gValues.get(4))),0xff000000);		
			mStockViewTable.addRow();	
			mStockViewTable.createRow();
			String lValue=gValues.get(5);
			mStockViewTable.addView("Mark In Time",0xff000000);
			// Both branches pass toINT's result to ConvertSecondToHHMMString.
			if(lValue.contains(".")) {
				mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)),0xff000000);		
			}
			else {
				mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)),0xff000000);		
			}
			mStockViewTable.addRow();	
			mStockViewTable.createRow();
			lValue=gValues.get(6);
			mStockViewTable.addView("TL Mark In Approved Time",0xff000000);
			if(lValue.contains(".")) {
				mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)),0xff000000);		
			}
			else {
				mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)),0xff000000);		
			}
			mStockViewTable.addRow();	
			
			mStockViewTable.createRow();
			mStockViewTable.addView("Mark In Message",0xff000000);
			mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(7)),0xff000000);		
			mStockViewTable.addRow();	
			
			mStockViewTable.createRow();
			mStockViewTable.addView("TL Mark In Message",0xff000000);
			mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(8)),0xff000000);		
			mStockViewTable.addRow();	

			mStockViewTable.createRow();
			mStockViewTable.addView("Admin Mark In Message",0xff000000);
			mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(9)),0xff000000);		
			mStockViewTable.addRow();	
			
			mStockViewTable.createRow();
			mStockViewTable.addView("Name",0xff000000);
			mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(10)),0xff000000);		
			mStockViewTable.addRow();	
	
			
			mStockViewTable.createRow();
			mStockViewTable.addView("HOID",0xff000000);
			mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(11)),0xff000000);		
			mStockViewTable.addRow();
			
			mStockViewTable.createRow();
			mStockViewTable.addView("Outlet",0xff000000);
			mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(12)),0xff000000);		
			mStockViewTable.addRow();	
			
			// location field: latitude,longitude,accuracy[,address parts...]
			String lValue5=gValues.get(13);
			// Location is "lat,lon,accuracy[,address...]"; a cell without latitude and longitude
			// gets no address or location row, and the accuracy is parsed only when present.
			String[] lValues=lValue5.split(",");
			// For example, "12.5,77.1,20,Main St,City" gives the address "Main St,City" and a
			// location at 12.5, 77.1. A cell with one part or none gets neither row.
			if(lValues.length>=2) {
			Double lLat=Double.parseDouble(lValues[0]);
			Double lLon=Double.parseDouble(lValues[1]);
			if(lValues.length>2)
				Double.parseDouble(lValues[2]);	
			if(lValues.length>3) {
					String lAddress=lValues[3];
					
					// The cell was split on commas, so the parts from index 4 onward are joined
					// again with commas to rebuild the address.
					for(int kk=4;kk<lValues.length;kk++) {
						lAddress=lAddress+ ","+ lValues[kk];
					}
					mStockViewTable.createRow();
					mStockViewTable.addView("Address",0xff000000);
					mStockViewTable.addView(TextUtils.htmlEncode(lAddress).replace("\n", "<br>"),0xff000000);		
					mStockViewTable.addRow();	
				
			}
			mStockViewTable.createRow();
			mStockViewTable.addView("Mark in Location",0xff000000);
			mStockViewTable.addLocation(lLat,lLon,0xff000000);		
			mStockViewTable.addRow();	
			}
		}else {
			
			// Summary layout: column 0 is the row code and column 1 is the name. Columns 2 to 4
			// are Today, MTD Visits and Target Visits. Level 5 is labelled ISD, and other levels
			// get no first header.
			if(gLevelValue==2){
				mStockViewTable.addHView("ZSM",0xff000000);
			}
			else if(gLevelValue==3){
				mStockViewTable.addHView("ASM(T)",0xff000000);
			}else if(gLevelValue ==4){
				mStockViewTable.addHView("TL",0xff000000);
			}else if(gLevelValue==5) {
				mStockViewTable.addHView("ISD",0xff000000);
			}
			mStockViewTable.addHView("Today",0xff000000);
			mStockViewTable.addHView("MTD Visits",0xff000000);
			mStockViewTable.addHView("Target Visits",0xff000000);
			mStockViewTable.addRow();
			final int numCols = gHeaderValues.size();
			// The number of records is gValues.size() divided by numCols. For example, 15 cells
			// with 5 columns gives 3 rows.
			int lSize=gValues.size()/numCols;
			int k=0;
			mStockViewTable.addRow();
			int[] lTotals=new int[4];
			lTotals[0]=(int) 0;
			lTotals [1]=(int) 0;
			lTotals [2]=(int) 0;
			lTotals [3]=(int) 0;
			for(int i=0;i<lSize;i++) {
				mStockViewTable.createInterfaceRow("onclick=ok.performClick('"+i+"')");
				mStockViewTable.addLView(TextUtils.htmlEncode(gValues.get(k+1)),0xff000000);
				mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(k+2)),0xff000000);
				mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(k+3)),0xff000000);
				mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(k+4)),0xff000000);
				// Columns 2 to 4 are added into lTotals[1] to lTotals[3], and lTotals[0] stays 0.
				// The totals row prints slots 1 to 3 under the three numeric headers.
				for(int j=2;j<5;j++) {
					lTotals [j-1]=lTotals [j-1]+svUtils.toINT(gValues.get(k+j));
				}
				k=k+gHeaderValues.size();		
				mStockViewTable.addRow();
			}
			mStockViewTable.createRow();
			mStockViewTable.addView("Total",0xff000000);
			for(int j=1;j<4;j++) {
				mStockViewTable.addView(""+lTotals[j],0xff000000);
			}
			mStockViewTable.addRow();
		}
		mStockViewTable.closetable();			
	    String htmlText = "<html><head>" 
	    + svUtils.getCSSForTable()+"</head><body>"+ mStockViewTable.getData()+"</Body></HTML>";
		// The page is passed to loadData as base64, so characters such as '#' or '%' in the HTML
		// are not read as URL syntax.
		final String base64 = Base64.encodeToString(htmlText.getBytes(), Base64.DEFAULT);	    
	    WebView mWebview = (WebView) findViewById(R.id.webViewData);
	    mWebview.getSettings().setJavaScriptEnabled(true);
	    // The bridge is registered as "ok", the object the rows' onclick attributes call. Level 6
	    // rows are built with createRow, not createInterfaceRow, so they carry no click handler.
	    mWebview.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void performClick(String pPath){
				String lCode=getRowCode(pPath);
				if(lCode!=null) {
					processClick(lCode);
				}
			}
			
		}, "ok");
	    mWebview.loadData(base64, "text/html; charset=utf-8", "base64");		
		
	}
	/**
	 * Turns a row index from the page into the code in column 0 of that record. It returns null
	 * for non-numeric input, for zero columns, or for an out-of-range index.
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
			// Level 6 rows do nothing on click.
			if(gLevelValue!=6) {
			// The "sheetinurl" preference is read only for use at level 5. It defaults to an empty
			// string when it was never stored.
			SharedPreferences prefs = this.getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);			
			String sheetinurl=null;
				if (prefs != null) {
					sheetinurl= prefs.getString("sheetinurl", "");
				
				}
				Intent lIntent=new Intent(this,svVisitReportHourly.class);
				// At level 5 the stored feed URL is stripped of its prefix and of its worksheet-2
				// suffix, leaving the book id. For example, ".../feeds/list/X/2/private/full"
				// becomes "X". Level 6 then reads worksheet 2 of that book. Lower levels use a
				// fixed book id.
				if(gLevelValue==5) {
					sheetinurl=sheetinurl.replace("https://spreadsheets.google.com/feeds/list/","");
					sheetinurl=sheetinurl.replace("/2/private/full","");
					lIntent.putExtra("Book", sheetinurl);
				}
				else {
					lIntent.putExtra("Book", "1DjqQT8rrU-KV6M8Z8bAnkLqyeU69R-8WRoJNM8xYa6s");
				}
				lIntent.putExtra("Level", gLevelValue+1);
				// Each level filters the next by the parent's id: zsmid at level 2, asmid at level
				// 3, tlid at level 4, and the visit code at level 5.
				if(gLevelValue==2) {
					lIntent.putExtra("Query", "zsmid="+pCodePassed);
				}else if(gLevelValue==3){
					lIntent.putExtra("Query", "asmid="+pCodePassed);
				}else if(gLevelValue==4){
					lIntent.putExtra("Query", "tlid="+pCodePassed);
				}else if(gLevelValue==5) {
					lIntent.putExtra("Query", "code="+pCodePassed);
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
				
				
				lIntent.putExtra("Title", "Visit Summary");
				
				startActivity(lIntent);
			}
	}	
}
