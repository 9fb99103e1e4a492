/*
 * Shows one level of a drill-down attendance report, or the attendance record of a single person,
 * in a WebView. onCreate fixes the level from the intent or from saved state and calls
 * startLoading. startLoading shows a progress dialog, fetches one spreadsheet feed on a background
 * thread into gHeaderValues and gValues, and sends message 23 on success. customeLoader then
 * renders either a summary table with totals or, at levels 6 and 100, a label-and-value table with
 * a photo and a map location. Row links call the "ok" JavaScript bridge, which routes to
 * processClick for the next level, processClickView for a single record, or processClickAlbum for
 * the day's photo album.
 */
package com.lordalix.cremica.reports;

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
import com.lordalix.cremica.attendance.svAttendanceAlbum;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svAttendanceReportHourly extends svReportCombo{

	int gLevelValue;
	svAttendanceReportHourly gSalesUpdateActivity;
	
	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps a reference to the activity so that the anonymous Runnable in startLoading can
			// pass it to the token server as a Context.
			gSalesUpdateActivity = this;
			mStockViewTable  = new svHTMLTable(gSalesUpdateActivity,R.id.layout_stock_table,true);
			// A fresh launch reads the level from the intent, while a recreated activity reads
			// back the value saved in onSaveInstanceState.
			if(savedInstanceState == null)
			{
				gLevelValue = getIntent().getExtras().getInt("Level");
			}
			else
			{
				gLevelValue =savedInstanceState.getInt("Level");
			}
			startLoading();
		}
	
	   @Override
	    public void onSaveInstanceState(Bundle savedInstanceState) {
			savedInstanceState.putInt("Level", gLevelValue);
	        super.onSaveInstanceState(savedInstanceState);
	    }
	
	@Override
	protected void startLoading()
	{
		// The dialog is created and shown on the UI thread before the fetch starts, and it is
		// dismissed after either outcome of the request.
		final ProgressDialog progressDialog = new ProgressDialog(gSalesUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();
		
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				int lLevel = gLevelValue;
				// Detail levels read from sheet 2
				if( (gLevelValue==6)|| (gLevelValue==100))
					lLevel = 2;
				String lSALESURL = "https://spreadsheets.google.com/feeds/list/"+gBookname+"/"+lLevel+"/private/full";
				
				svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity, mMessenger);
				String lQuery = gQuery;
				int lStatus = lToeknServer.getDatafromServer(lSALESURL, lQuery, gHeaderValues, gValues, "", false);
				// Failures are posted with code 9999 rather than 1. Status 2 means no rows, 0 a
				// connection failure, and anything else a generic fetch error.
				if (lStatus != 1) {
					
					if(lStatus==2)
						sendhandlerMessage(9999,"No Data Found.");
					else if(lStatus==0)
						sendhandlerMessage(9999,"Could Not Connect.");
					else
						sendhandlerMessage(9999,"Unable to Fetch Data.");
					progressDialog.dismiss();
				} 
				else 
				{					
					sendhandlerMessage(23,"update");
					progressDialog.dismiss();
				} 
			}
		
		});
		t.start();
	}
	
	@Override
	protected void customeLoader() {
		/*
		 * Construct the data table and location button
		 */


		mStockViewTable.reset();
		int i,j,k,lPrevious;
		mStockViewTable.createRow();										//Start the header for ZSM
		// Levels 6 and 100 show the attendance details of a single person
		if((gLevelValue==6)|| (gLevelValue==100))
		{		
			mStockViewTable.createRow();
			mStockViewTable.addView("Code", Color.BLACK);
			mStockViewTable.addView(htmlText(gValues.get(0)), Color.BLACK);
			mStockViewTable.addRow();
			
			mStockViewTable.createRow();
			mStockViewTable.addView("TL Code", Color.BLACK);
			mStockViewTable.addView(htmlText(gValues.get(1)), Color.BLACK);
			mStockViewTable.addRow();
			
			mStockViewTable.createRow();
			mStockViewTable.addView("Mark In Photo", Color.BLACK);
			String lPath= gValues.get(2);
			// Only links containing "google" get an image. A link with "?id=" is rewritten into a
			// 128-pixel-wide Drive thumbnail built from the text after the first "id=". Any other
			// path gets an empty cell.
			if(lPath.contains("google"))
			{
				if(lPath.contains("?id="))
				{
					lPath = "https://drive.google.com/thumbnail?authuser=0&sz=w128&id="+lPath.split("id=")[1]; 
				}
				mStockViewTable.addImage(htmlText(lPath));
			}
			else
			{
				mStockViewTable.addView("", Color.BLACK);
			}
			
			mStockViewTable.addRow();
			mStockViewTable.createRow();
			mStockViewTable.addView("Mark In Status", Color.BLACK);
			// Fields 3 and 4 must be integer strings, since Integer.parseInt throws on anything
			// else. getAttendanceString turns each code into display text.
			mStockViewTable.addView(svUtils.getAttendanceString(Integer.parseInt(gValues.get(3))), Color.BLACK);
			mStockViewTable.addRow();
			
			mStockViewTable.createRow();
			mStockViewTable.addView("TL Mark In Status", Color.BLACK);
			mStockViewTable.addView(svUtils.getAttendanceString(Integer.parseInt(gValues.get(4))), Color.BLACK);
			mStockViewTable.addRow();

			
			mStockViewTable.createRow();

			// Times are stored as counts of seconds and are shown through svUtils.toINT and
			// ConvertSecondToHHMMString.
			String lValue  = gValues.get(5);
			mStockViewTable.addView("Mark In Time", Color.BLACK);
			if(lValue.contains("."))
			{
				mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)), Color.BLACK);

			}
			else
			{
				mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)), Color.BLACK);


			}

			mStockViewTable.addRow();	
			
			mStockViewTable.createRow();
			lValue  = gValues.get(6);
			mStockViewTable.addView("RO Mark In Approved Time", Color.BLACK);
			if(lValue.contains("."))
			{
				mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)), Color.BLACK);

			}
			else
			{
				mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)), Color.BLACK);


			}

			mStockViewTable.addRow();	
			
			
			mStockViewTable.createRow();
			mStockViewTable.addView("Mark In Message", Color.BLACK);
			mStockViewTable.addView(htmlText(gValues.get(7)), Color.BLACK);
			mStockViewTable.addRow();				
			
			mStockViewTable.createRow();
			mStockViewTable.addView("TL Mark In Message", Color.BLACK);
			mStockViewTable.addView(htmlText(gValues.get(8)), Color.BLACK);
			mStockViewTable.addRow();
			
			mStockViewTable.createRow();
			mStockViewTable.addView("Admin Mark In Message", Color.BLACK);
			mStockViewTable.addView(htmlText(gValues.get(9)), Color.BLACK);
			mStockViewTable.addRow();

			mStockViewTable.createRow();
			mStockViewTable.addView("Name", Color.BLACK);
			mStockViewTable.addView(htmlText(gValues.get(10)), Color.BLACK);
			mStockViewTable.addRow();
			
			mStockViewTable.createRow();
			mStockViewTable.addView("HOID", Color.BLACK);
			mStockViewTable.addView(htmlText(gValues.get(11)), Color.BLACK);
			mStockViewTable.addRow();			
			
			mStockViewTable.createRow();
			mStockViewTable.addView("Outlet", Color.BLACK);
			mStockViewTable.addView(htmlText(gValues.get(12)), Color.BLACK);
			mStockViewTable.addRow();			
			

			// Location is "lat,lon,accuracy[,address...]"
			String[] lValues = gValues.get(13).split(",");
			// With fewer than two parts there are no coordinates, so neither the address row nor
			// the location row is added.
			if(lValues.length >= 2)
			{
			Double lLat = Double.parseDouble(lValues[0]);
			Double lLon = Double.parseDouble(lValues[1]);			
			Double lAccuracy = lValues.length > 2 ? Double.parseDouble(lValues[2]) : null;			
			// Everything from the fourth part on is the address, rejoined with commas because the
			// address itself may contain them: "12.9,77.6,20,Main Rd,City" gives "Main Rd,City".
			// Newlines become <br> after escaping, so they survive as line breaks.
			if(lValues.length > 3)
			{
				String lAddress = lValues[3];
				for(int kk=4;kk<lValues.length;kk++)
				{
					lAddress = lAddress + ","+lValues[kk];
				}
				mStockViewTable.createRow();
				mStockViewTable.addView("Address", Color.BLACK);
				mStockViewTable.addView(htmlText(lAddress).replace("\n", "<br>"), Color.BLACK);
				mStockViewTable.addRow();	
			}
			
			
			mStockViewTable.createRow();
			mStockViewTable.addView("Mark in Location", Color.BLACK);
			// addLocation receives only the latitude and the longitude.
			mStockViewTable.addLocation(lLat, lLon, Color.BLACK);
			mStockViewTable.addRow();	
			}
		}
		else
		{
			
			// The first header names the hierarchy tier listed at this level.
			if(gLevelValue==2)
			{
				mStockViewTable.addHView("ZSM",Color.BLACK);
			}
			else if(gLevelValue==3)
			{
				mStockViewTable.addHView("ASM(T)",Color.BLACK);				
			}
			else if(gLevelValue==4)
			{
				mStockViewTable.addHView("TL",Color.BLACK);				
			}
			else if(gLevelValue==5)
			{
				mStockViewTable.addHView("ISD",Color.BLACK);				
			}
		    mStockViewTable.addHView("Not\n Marked",Color.BLACK);
		    mStockViewTable.addHView("Marked",Color.BLACK);
		    mStockViewTable.addHView("View",Color.BLACK);
		    mStockViewTable.addHView("Team\n Album",Color.BLACK);		    
		    mStockViewTable.addRow();
			// gValues is flat and row-major, with gHeaderValues.size() entries per row, so
			// dividing the two sizes gives the number of data rows.
			int lSize = gValues.size()/gHeaderValues.size();
	
			mStockViewTable.addRow();
			k=0;
			int[] lTotals = new int[4];
			
			lTotals[0] =0;
			lTotals[1] =0;
			lTotals[2] =0;
			lTotals[3] =0;
			for(i=0;i<lSize;i++)
			{
				//Add to list
				mStockViewTable.createRow();
				// Field 0 is the code passed to all three bridge methods. The name in field 1
				// drills down, while View and Album open the record and the photo album for the
				// same code.
				mStockViewTable.addInterfaceLView(htmlText(gValues.get(k+1)),"performClick",gValues.get(k+0));
				mStockViewTable.addView(htmlText(gValues.get(k+2)),Color.BLACK);
				mStockViewTable.addView(htmlText(gValues.get(k+3)),Color.BLACK);
				mStockViewTable.addInterfaceLView("View","performView",gValues.get(k+0));
				mStockViewTable.addInterfaceLView("Album","performAlbum",gValues.get(k+0));
				// Fields 2 and 3, the not-marked and marked counts, accumulate into lTotals[1] and
				// lTotals[2]. For rows with (3,5) and (1,4), the total row shows 4 and 9.
				for(j=2;j<4;j++)
				{
					lPrevious= lTotals[j-1];
					lTotals[j-1]=lPrevious+svUtils.toINT(gValues.get(k+j));
				}
				k = k+gHeaderValues.size();
				mStockViewTable.addRow();
			}
			mStockViewTable.createRow();
			mStockViewTable.addView("Total",Color.BLACK);
			for(j=1;j<3;j++)
			{
				mStockViewTable.addView(lTotals[j]+"",Color.BLACK);
			}
			mStockViewTable.addRow();
		}
		
		mStockViewTable.closetable();
        String html ="<html><head>" + svUtils.getCSSForTable() + "</head><body>"+mStockViewTable.getData()+"</Body></HTML>";
        String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
        WebView mWebview = (WebView) findViewById(R.id.webViewData);
        mWebview.getSettings().setJavaScriptEnabled(true); // enable javascript
        // The three bridge methods carry the same names that addInterfaceLView writes into the
        // links, all under the "ok" object.
        mWebview.addJavascriptInterface(new Object(){
    	    @JavascriptInterface
        	public void performClick(String pPath) {
    	    	processClick(pPath);
    	    }
    	    @JavascriptInterface
    	    public void performView(String pPath) {
    	    	processClickView(pPath);
    	    }
    	    @JavascriptInterface
    	    public void performAlbum(String pPath) {
    	    	processClickAlbum(pPath);
    	    }


    	}, "ok");

        mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
        

}
	
	private static String htmlText(String pValue)
	{
		return pValue == null ? null : TextUtils.htmlEncode(pValue);
	}
	
	/**
	 * Level 6 rows do nothing. Other levels open this screen one level deeper with a query
	 * matching the current level; level 5 queries by code, so level 6 shows a single person's
	 * record.
	 */
	protected void processClick(String pCodePassed)
	{
		if( (gLevelValue==6))
		{
			
		}
		else
		{
			// The "sheetinurl" preference holds a full feed URL. Stripping its fixed prefix and
			// the "/2/private/full" suffix leaves the book id, which startLoading at level 6 turns
			// back into that same sheet-2 URL.
			SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
			String  sheetinurl= null;
			if(prefs!=null)
				sheetinurl = prefs.getString("sheetinurl", "");

			Intent lIntent  =  new Intent(this,svAttendanceReportHourly.class);
			if(gLevelValue==5)
			{
				
				sheetinurl = sheetinurl.replace("https://spreadsheets.google.com/feeds/list/", "").replace("/2/private/full", "");
				lIntent.putExtra("Book", sheetinurl);
			}
			else
			{
				// Levels other than 5 read the fixed summary book instead.
				lIntent.putExtra("Book", "1N9mhoQrqAzLa7g6eHUorLsLKv33moUJvQSja5Kij-wk");					
			}
			lIntent.putExtra("Level", gLevelValue+1);
			if(gLevelValue==2)			
				lIntent.putExtra("Query", "zsmid="+pCodePassed);
			else if(gLevelValue==3)
				lIntent.putExtra("Query", "asmid="+pCodePassed);
			else if(gLevelValue==4)
				lIntent.putExtra("Query", "tlid="+pCodePassed);
			else if(gLevelValue==5)
				lIntent.putExtra("Query", "code="+pCodePassed);			
			lIntent.putExtra("ShowButton", false);
			lIntent.putExtra("CustomLoader", true);
			lIntent.putExtra("Columnvalues", "");
			lIntent.putExtra("Selector", "");
			lIntent.putExtra("Fixed",true);
			lIntent.putExtra("NoSelector", true);
			lIntent.putExtra("Title", "Attendance Summary");
			startActivity(lIntent);
			

		}

	}
	
	/**
	 * Opens today's photo album. The book name joins getAttendanceBookName for the day with the
	 * month and the year, and the sheet is the day number, so on day 7 the sheet is "7". The album
	 * is filtered by sssid equal to the clicked code.
	 */
	protected void processClickAlbum(String pCodePassed)
	{
		int lDay =  svUtilities.getDay();
		String lMonth =  svUtilities.getMonth();
		int lYear =  svUtilities.getYear();
		
		getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
		String lBook = svUtils.getAttendanceBookName(lDay)+lMonth+"_"+lYear;
		String lSheet =  ""+lDay;
		Intent lIntent  =  new Intent(this,svAttendanceAlbum.class);
		lIntent.putExtra("Book", lBook);	
		lIntent.putExtra("Sheet",lSheet );	
		lIntent.putExtra("OnlyQuery", true);
		lIntent.putExtra("SecondSelector", false);
		lIntent.putExtra("CustomLoader", true);
		lIntent.putExtra("Columnvalues", "");
		lIntent.putExtra("Selector", "");
		lIntent.putExtra("Fixed",true);
		lIntent.putExtra("ShowButton", false);
		lIntent.putExtra("NoSelector", true);
		lIntent.putExtra("Query","sssid="+ pCodePassed);
		lIntent.putExtra("Title", "My Attendance");
		lIntent.putExtra("Fixed", true); 
		startActivity(lIntent);
	}
	
	/**
	 * Jumps straight to the single-record view from any summary level. It uses the same book id
	 * derived from "sheetinurl" as processClick does at level 5 and filters by code.
	 */
	protected void processClickView(String pCodePassed)
	{
		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
		String  sheetinurl= null;
		if(prefs!=null)
			sheetinurl = prefs.getString("sheetinurl", "");

		Intent lIntent  =  new Intent(this,svAttendanceReportHourly.class);
		sheetinurl = sheetinurl.replace("https://spreadsheets.google.com/feeds/list/", "").replace("/2/private/full", "");
		lIntent.putExtra("Book", sheetinurl);	
		// Level 100 is rendered like level 6 and reads sheet 2.
		lIntent.putExtra("Level", 100);
		lIntent.putExtra("Query", "code="+pCodePassed);
		lIntent.putExtra("ShowButton", false);
		lIntent.putExtra("CustomLoader", true);
		lIntent.putExtra("Columnvalues", "");
		lIntent.putExtra("Selector", "");
		lIntent.putExtra("Fixed",true);
		lIntent.putExtra("NoSelector", true);			
		lIntent.putExtra("HideCalender", true);
		lIntent.putExtra("HideProfile", true);
		lIntent.putExtra("HideGetData", true);
		lIntent.putExtra("Title", "Attendance Summary");
		startActivity(lIntent);

	}
	
}
