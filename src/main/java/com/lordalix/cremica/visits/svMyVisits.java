/*
 * Shows a visits report for the selected item and date. startLoading queries the server on a
 * background thread, which fills the inherited gHeaderValues and gValues lists, and reports the
 * outcome through sendhandlerMessage. customeLoader then turns those lists into an HTML table
 * shown in a WebView. Books whose names start with "journey" get a three-column plan table, and
 * other books get a seventeen-column visit table with nested order tables and map locations.
 */
package com.lordalix.cremica.visits;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svMyVisits extends svReportCombo {
	svMyVisits gUpdateActivity;
	@Override
	public void onCreate(  Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		gUpdateActivity = this;
		// The main table is bound to layout_stock_table; customeLoader resets and refills it on
		// each build.
		mStockViewTable = new svHTMLTable(gUpdateActivity, R.id.layout_stock_table, true);
				
		}

	@Override
	protected void startLoading() {
		final ProgressDialog progressDialog = new ProgressDialog(gUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				try
				{
					// Both lists are passed to getDatafromServer to receive this load's rows, so
					// clearing them first keeps earlier results out.
					gHeaderValues.clear();
					gValues.clear();
				
					
					 // The ID is the first comma-separated field of the selected item, so
					 // "105,North" gives 105.
					 String lID = gSelectedItem.split(",")[0];
					 String lDate = svUtilities.getFormattedDate(gCalDay, gCalMonth, gCalYear);
					 String lQuery="";
					 int lStatus;
					 String lCacheName="";
					SharedPreferences prefs = gUpdateActivity.getSharedPreferences(
	               		    "com.lordalix.cremica.app", Context.MODE_PRIVATE);
	               		String lCode = null,lType = null,lName = null;
	               	  // A missing key reads as "error"; for lType that routes non-journey queries
	               	  // to the per-user branch, since "error" is not HO.
	               	  if (prefs != null) {
	               		lCode = prefs.getString("code", "error");
	               		lType = prefs.getString("type", "error");
	               		lName = prefs.getString("name", "error");
	               	  }
					if(gBookname.startsWith("journey"))
					{
						 // Selects rows whose tsm equals the ID and whose column for the chosen
						 // day reads Visit. For example, ID 7 on day 5 gives tsm=7 AND d5="Visit",
						 // cached as jcp<year>_<month>_5_7. Other books pass an empty cache name.
						 lQuery = "tsm="+lID+" AND d"+gCalDay+"=\"Visit\"";
						 lCacheName="jcp"+gCalYear+"_"+gCalMonth+"_"+gCalDay+"_"+lID;
					}
					else
					{
						// HO users get every visit on the date; other users are limited to rows
						// whose uin equals the selected ID.
						if(lType.compareToIgnoreCase("HO")==0)
						{
							lQuery = "date="+lDate;
							
						}
						else
						{
							lQuery = "date="+lDate+" AND uin="+lID;
						}
					}
					 // Status 1 always triggers the update message; 0 reports Could Not Connect;
					 // any value other than 1, 2 or 0 reports Unable to Fetch Data.
					 lStatus= svMobileServer.getDatafromServer(mMessenger, gBookname, 
							gSheetName, 
							lQuery, gHeaderValues, gValues,lCacheName,false,"");
					 if(lStatus==1)
					 {
						 sendhandlerMessage(23, "update");
						 progressDialog.dismiss();
						 return;		 
					 }
					 else if(lStatus==2)
					 {
						 // For storelocation books, a status 2 result triggers one retry against
						 // storelocation_current with the same sheet and query, and that retry's
						 // status is final. On the retry, 2 is reported as No Data Found.
						 if(gBookname.contains("storelocation"))
						 {
							 
							 lStatus= svMobileServer.getDatafromServer(mMessenger, "storelocation_current", 
										gSheetName, 
										lQuery, gHeaderValues, gValues,lCacheName,false,"");
							 
							 if(lStatus==1)
							 {
								 sendhandlerMessage(23, "update");
								 progressDialog.dismiss();
								 return;		 
							 }
							
							 if(lStatus==2)
							 {
								 sendhandlerMessage(9999,"No Data Found.");
							 }
							 else if(lStatus==0)
							 {
								 sendhandlerMessage(9999,"Could Not Connect.");
							 }
							 else
							 {
								 sendhandlerMessage(9999,"Unable to Fetch Data.");	 
							 }
							 
							 progressDialog.dismiss();
							 return;
						 }
						 // For other books, status 2 still sends the update message, so the table
						 // is rebuilt from whatever rows arrived.
						 sendhandlerMessage(23, "update");
						 progressDialog.dismiss();
						 return;
					 }
					 else if(lStatus==0)
					 {
						 sendhandlerMessage(9999,"Could Not Connect.");
					 }
					 else
					 {
						 sendhandlerMessage(9999,"Unable to Fetch Data.");	 
					 }
					
					progressDialog.dismiss();
				}
				 
				
				catch(Exception e)
				{
					// Any exception, such as a selected item with no fields, dismisses the dialog
					// and reports poor connectivity.
					progressDialog.dismiss();
					sendhandlerMessage(9999,"Unable to load data."+"Poor connectivity.");
				}
			}
		
		});
	
		t.start();	
	
	}
	@Override
 public void onSaveInstanceState(Bundle savedInstanceState) {
   super.onSaveInstanceState(savedInstanceState);
 }
	@Override
	protected void customeLoader() {
		// Rebuilds the table from scratch: first a header row whose columns depend on the book,
		// then one row per record.
		mStockViewTable.reset();
        mStockViewTable.createRow();
        if(gBookname.startsWith("journey"))
		{
        	mStockViewTable.addHView("Branch", Color.BLACK);
            mStockViewTable.addHView("Code", Color.BLACK);
            mStockViewTable.addHView("Outlet", Color.BLACK);
            
		}
        else
        {
        mStockViewTable.addHView("Time", Color.BLACK);
        mStockViewTable.addHView("Outlet", Color.BLACK);
        mStockViewTable.addHView("Outlet Code", Color.BLACK);
        mStockViewTable.addHView("Distributor", Color.BLACK);
        mStockViewTable.addHView("Microdistributor", Color.BLACK);
        mStockViewTable.addHView("Outlet Target", Color.BLACK);
        mStockViewTable.addHView("Counter Vol", Color.BLACK);
        mStockViewTable.addHView("Counter Value", Color.BLACK);
        mStockViewTable.addHView("Order", Color.BLACK);
        mStockViewTable.addHView("Total", Color.BLACK);
        mStockViewTable.addHView("Remarks", Color.BLACK);
        mStockViewTable.addHView("Dealer Remarks", Color.BLACK);
        mStockViewTable.addHView("Address", Color.BLACK);
        mStockViewTable.addHView("Location", Color.BLACK);
        mStockViewTable.addHView("IMEI", Color.BLACK);
        mStockViewTable.addHView("Stock", Color.BLACK);
        mStockViewTable.addHView("Total Stock", Color.BLACK);
        }
        mStockViewTable.addRow();
        int k = 0;
       // With no headers nothing is rendered, because the row loop, closetable and the WebView
       // load all sit inside this check.
       if(gHeaderValues.size() != 0)
       {
        // gValues is flat, with each record taking gHeaderValues.size() cells; 40 values with 20
        // headers give 2 rows. k steps to each record's start, and integer division drops a
        // trailing partial record.
        int lSize = gValues.size()/gHeaderValues.size();
        for(int i = 0; i < lSize; i++)
        {
        	mStockViewTable.createRow();
        if(gBookname.startsWith("journey"))
		{
        	//Branch Name
	        mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(k+3)+" "),  Color.BLACK);
	        //Code
	        mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(k+4)+" "),  Color.BLACK);
	        //Outlet
	        mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(k+5)+"  "),  Color.BLACK);
	        
	      } 
          else
          {
	        // Cells 2 through 18 fill the seventeen header columns in order; cell 10 is Order and
	        // cell 15 is Location.
	        for(int j = 2; j <= 18; j++)
	        {
	        	if(j==10)
	        	{
	        		//Order lines are split by newline, fields of a line by "--"
	        		String lValues=gValues.get(k+j);
	        		if(lValues != null && lValues.length() > 0)
	        		{
	        	    svHTMLTable lTable = new svHTMLTable(gUpdateActivity,R.id.layout_stock_table, true);
	        	    lTable.reset();
	        	    lTable.createRow();
	        	    lTable.addView("Model", Color.BLACK);
	        	    lTable.addView("Price", Color.BLACK);
	        	    lTable.addView("Quantity", Color.BLACK);
	        		lTable.addRow();
	        		String[] lValuesN = gValues.get(k+j).split("\n");
	        		for(int kk = 0; kk < lValuesN.length; kk++)
	        		{
	        			// Lines shorter than five characters are skipped. Each group of four "--"
	        			// fields yields a row from its second to fourth fields, so "x--A1--250--3"
	        			// gives Model A1, Price 250, Quantity 3; leftover fields under four are
	        			// ignored.
	        			if(lValuesN[kk].length() >= 5)
	        			{
	        				String[] lValuesO = lValuesN[kk].split("--");
		        			for(int jj = 0; jj + 3 < lValuesO.length; jj+=4)
		        			{
		        				lTable.addView(TextUtils.htmlEncode(lValuesO[jj+1]), Color.BLACK);
			        		    lTable.addView(TextUtils.htmlEncode(lValuesO[jj+2]), Color.BLACK);
			        		    lTable.addView(TextUtils.htmlEncode(lValuesO[jj+3]), Color.BLACK);
			        		    lTable.addRow();
		        			}
	        			}
	        		}
	        		
	        		lTable.closetable();
	        		// The nested table's HTML is inserted as markup, while its fields were escaped
	        		// one by one above.
	        		mStockViewTable.addView(lTable.getData(), Color.BLACK);
	        		}
	        		else
	        			mStockViewTable.addView(" ", Color.BLACK);
	        	}
	        	else if(j==15)
	        	{
	        		//Location Retrieve
	        		String[] lValues = gValues.get(k+j).split(",");
	        		// Location is read as "lat,lon" with an optional third part, so "12.9,77.6,80"
	        		// places 12.9, 77.6. A non-numeric part throws NumberFormatException, which
	        		// customeLoader does not catch.
	        		if(lValues.length >= 2)
	        		{
    	        	Double lLat = Double.parseDouble(lValues[0]);
    	        	Double lLon = Double.parseDouble(lValues[1]);
    	        	Double lBtry = lValues.length > 2 ? Double.parseDouble(lValues[2]) : null;
    	        	 
    	        	mStockViewTable.addLocation(lLat, lLon, Color.BLACK);
	        		}
	        		else
	        			mStockViewTable.addView(" ", Color.BLACK);
	        	}
	        	else
	        	{
	        	// htmlEncode escapes markup characters; the appended space keeps the cell
	        	// non-empty, and a null value prints as "null ".
	        	mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(k+j)+" "),  Color.BLACK);
	        	}
	        	
	        }
          }
	        k+=gHeaderValues.size();
	        
	        mStockViewTable.addRow();
	        
	    }
        
        mStockViewTable.closetable();
        
        
        
   String html = "<html>"+"<head>"+svUtils.getCSSForTable()+"</head>"+ "<body>" + mStockViewTable.getData()
	        +"</Body></HTML>";
        // Passing base64 with the "base64" encoding argument gives the page to loadData without
        // URL-escaping. getBytes uses the platform default charset, which is UTF-8 on Android and
        // matches the declared charset.
        String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
        
        WebView mWebview;
        mWebview = (WebView) findViewById(R.id.webViewData);
        mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
	}
	 
}
}
