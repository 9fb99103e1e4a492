/*
 * Shows one level of a drill-down activation volume report in a WebView. onCreate fixes the level
 * from the launching intent or from saved state, then calls startLoading. startLoading fetches one
 * spreadsheet feed on a background thread into the inherited gHeaderValues and gValues lists and
 * posts status messages. Message 23 signals a rebuild: customeLoader turns the flat value list
 * into an HTML table with a totals row, and each row's click reaches processClick through the
 * JavaScript bridge. processClick opens this same screen one level deeper with a query on the
 * clicked code, or at level 5 opens a per-device listing in svReportCombo.
 */
package com.lordalix.cremica.reports;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class svActivationReportHourly extends svReportCombo{

	int gLevelValue;
	svActivationReportHourly gSalesUpdateActivity;
	
	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps a reference to the activity, because inside the anonymous Runnable in
			// startLoading "this" is the Runnable, not a Context.
			gSalesUpdateActivity = this;
			mStockViewTable  = new svHTMLTable(gSalesUpdateActivity,R.id.layout_stock_table);
			// A fresh launch reads the level from the intent, while a recreated activity reads it
			// back from the key written in onSaveInstanceState, so rotation keeps the same
			// drill-down depth.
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
		// The fetch runs off the UI thread; the results land in gHeaderValues and gValues, and the
		// UI learns of them only through sendhandlerMessage.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				int lLevel = gLevelValue;
				// Level 6 reads from sheet 2
				if(gLevelValue==6)
					lLevel = 2;
				// The level doubles as the sheet number of the book, except that level 6 reads
				// sheet 2, so level 3 reads the feed ending in /3/private/full.
				String lSALESURL = "https://spreadsheets.google.com/feeds/list/"+gBookname+"/"+lLevel+"/private/full";
				
				svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity, mMessenger);
				String lQuery = gQuery;
				int lStatus = lToeknServer.getDatafromServer(lSALESURL, lQuery, gHeaderValues, gValues, "", false);
				// Status 1 means rows were read, 2 means an empty result and 0 a connection
				// failure; any other value is reported as a generic fetch error.
				if (lStatus != 1) {
					
					if(lStatus==2)
						sendhandlerMessage(1,"No Data Found.");
					else if(lStatus==0)
						sendhandlerMessage(1,"Could Not Connect.");
					else
						sendhandlerMessage(1,"Unable to Fetch Data.");
				} 
				else 
				{
					sendhandlerMessage(1,"Data Extracted..Adding to UI...");
					sendhandlerMessage(1,"Initializing Input Form.");
					// Code 23 with "update" is the signal to rebuild the table from the freshly
					// filled lists.
					sendhandlerMessage(23,"update");
				} 
			}
		
		});
		t.start();
	}
	
	@Override
	protected void customeLoader() {
		/*
		 * Construct the data table
		 */


		mStockViewTable.reset();
		int i,j,k,lPrevious;
		mStockViewTable.createRow();										//Start the header for ZSM
		// Level 6 gets no header or data cells, only the row already started and the closing of
		// the table.
		if(gLevelValue==6)
		{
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
		    mStockViewTable.addHView("FP Vol",Color.BLACK);
		    mStockViewTable.addHView("SP Vol",Color.BLACK);
		    mStockViewTable.addHView("Act FP Vol",Color.BLACK);
		    mStockViewTable.addHView("Act SP Vol",Color.BLACK);
		    mStockViewTable.addHView("Total Vol",Color.BLACK);
		    mStockViewTable.addHView("Act Vol",Color.BLACK);
		    mStockViewTable.addRow();
			// gValues is one flat list in row-major order with gHeaderValues.size() entries per
			// row, so 21 values under 7 headers give 3 rows.
			int lSize = gValues.size()/gHeaderValues.size();
	
			mStockViewTable.addRow();
			k=0;
			int[] lTotals = {0,0,0,0,0,0,0};
			// Field 0 of each row is the drill-down code and is not shown; fields 1 to 7 fill the
			// seven columns, and k advances by the header count to the start of the next row.
			for(i=0;i<lSize;i++)
			{
				//Add to list
				mStockViewTable.createInterfaceRow("onclick=ok.performClick('"+jsString(gValues.get(k+0))+"')");
				mStockViewTable.addView(htmlText(gValues.get(k+1)),Color.BLACK);
				mStockViewTable.addView(htmlText(gValues.get(k+2)),Color.BLACK);
				mStockViewTable.addView(htmlText(gValues.get(k+3)),Color.BLACK);
				mStockViewTable.addView(htmlText(gValues.get(k+4)),Color.BLACK);
				mStockViewTable.addView(htmlText(gValues.get(k+5)),Color.BLACK);
				mStockViewTable.addView(htmlText(gValues.get(k+6)),Color.BLACK);
				mStockViewTable.addView(htmlText(gValues.get(k+7)),Color.BLACK);
				// Fields 2 to 7 are summed into lTotals[1] to lTotals[6], and lTotals[0] stays
				// zero because field 1 is the name column. For two rows with field 2 equal to "5"
				// and "7", lTotals[1] ends at 12.
				for(j=2;j<8;j++)
				{
					lPrevious= lTotals[j-1];
					lTotals[j-1]=lPrevious+svUtils.toINT(gValues.get(k+j));
				}
				k = k+gHeaderValues.size();
				mStockViewTable.addRow();
			}
			mStockViewTable.createRow();
			mStockViewTable.addView("Total",Color.BLACK);
			// The six totals fill the numeric columns after the "Total" label, in the same order
			// as the columns they were summed from.
			for(j=1;j<7;j++)
			{
				mStockViewTable.addView(lTotals[j]+"",Color.BLACK);
			}
			mStockViewTable.addRow();
		}
		mStockViewTable.closetable();
		
		
        String html ="<html><head>" + svUtils.getCSSForTable() + "</head><body>"+mStockViewTable.getData()+"</Body></HTML>";
        // The page goes to loadData as base64 with an explicit UTF-8 charset, so characters such
        // as '#' or '%' in the markup are not read as URL syntax.
        String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
        WebView mWebview = (WebView) findViewById(R.id.webViewData);
        mWebview.getSettings().setJavaScriptEnabled(true); // enable javascript
        // The bridge is exposed to page scripts as "ok", matching the ok.performClick calls
        // written into each row. Only methods marked @JavascriptInterface are reachable from the
        // page.
        mWebview.addJavascriptInterface(new Object(){
    	    @JavascriptInterface
        	public void performClick(String pPath) {
    	    	processClick(pPath);
    	    }
    	}, "ok");

        mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
        sendhandlerMessage(1,"Ready....");
        

}
	
	/**
	 * HTML-escapes a cell value; null is passed through as null rather than turned into an empty
	 * string.
	 */
	private static String htmlText(String pValue)
	{
		return pValue == null ? null : TextUtils.htmlEncode(pValue);
	}
	
	private static String jsString(String pValue)
	{
		if(pValue == null)
			return "";
		StringBuilder lBuilder = new StringBuilder();
		for(char c : pValue.toCharArray())
		{
			if(c < 128 && Character.isLetterOrDigit(c))
				lBuilder.append(c);
			else
				lBuilder.append(String.format("\\u%04x", (int) c));
		}
		return lBuilder.toString();
	}
	
	/**
	 * Level 6 clicks do nothing. Level 5 opens the per-device listing filtered by uin, with IMEI,
	 * Activated On and UIN columns. Other levels open this screen one level deeper, filtering by
	 * the zsmid, asmid or tlid that matches the current level.
	 */
	protected void processClick(String pCodePassed)
	{
		if(gLevelValue==6)
		{
			
		}
		else
		{
			getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
			if(gLevelValue==5)
			{
				
				Intent lIntent  =  new Intent(this,svReportCombo.class);
				lIntent.putExtra("Book", svUtils.extractID("1zs8hVQHUqyLLN2YkQ04xyxVTBaE4mTbv8k5yltk6iX0", "1"));	
				lIntent.putExtra("Sheet", "1");	
				lIntent.putExtra("USEFastServer", true);	
				lIntent.putExtra("Query", "uin="+pCodePassed);
				lIntent.putExtra("Columnvalues", "IMEI,Activated On,UIN");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("Title", "Activation Report");				
				startActivity(lIntent);
				lIntent.putExtra("Book", "1zs8hVQHUqyLLN2YkQ04xyxVTBaE4mTbv8k5yltk6iX0");
				
			}
			else
			{
			Intent lIntent  =  new Intent(this,svActivationReportHourly.class);
			lIntent.putExtra("Book", "1DucHJ89gyPBLvpRYeeiEawvUwudF51AsC32HW7C5WEs");	
			// Incrementing the level makes the child read the next sheet and label its first
			// column with the next tier.
			lIntent.putExtra("Level", gLevelValue+1);
			if(gLevelValue==2)			
				lIntent.putExtra("Query", "zsmid="+pCodePassed);
			else if(gLevelValue==3)
				lIntent.putExtra("Query", "asmid="+pCodePassed);
			else if(gLevelValue==4)
				lIntent.putExtra("Query", "tlid="+pCodePassed);			
			else if(gLevelValue==5)
				lIntent.putExtra("Query", "uin="+pCodePassed);						
			lIntent.putExtra("ShowButton", false);
			lIntent.putExtra("CustomLoader", true);
			lIntent.putExtra("Columnvalues", "");
			lIntent.putExtra("Selector", "");
			lIntent.putExtra("Fixed",true);
			lIntent.putExtra("NoSelector", true);			
			lIntent.putExtra("HideCalender", true);
			lIntent.putExtra("HideProfile", true);
			lIntent.putExtra("HideGetData", true);
			lIntent.putExtra("Title", "Activation Summary");
			startActivity(lIntent);
			}
		}

	}
	
	
}
