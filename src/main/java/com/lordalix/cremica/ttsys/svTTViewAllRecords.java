/*
 * Lists spreadsheet rows fetched from a server in a WebView table whose layout depends on the
 * Level extra. At level 1 it shows one column of names, and a tap opens a new instance at level 2
 * for the sheet whose code sits in that row. At level 2 it shows ledger columns, and a tap opens
 * svWebViewPage with that row's image path and all paths collected. startLoading fills the
 * inherited gHeaderValues and gValues lists on a background thread, and customeLoaderSearch
 * renders them, filtered by the search text.
 */
package com.lordalix.cremica.ttsys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.template.svWebViewPage;
import com.lordalix.cremica.utils.svUtils;

public class svTTViewAllRecords extends svReportCombo {

	/**
	 * 1 is the names list, 2 the ledger with images, and at 3 processClick does nothing.
	 */
	int gLevelValue;
	svTTViewAllRecords gSalesUpdateActivity;
	/**
	 * Image paths of every level-2 row, each prefixed with "#####", such as "#####a#####b" for two
	 * rows. It is kept across restores through the bundle.
	 */
	String mAllPaths;
	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		gSalesUpdateActivity = this;
		mStockViewTable = new svHTMLTable(gSalesUpdateActivity,R.id.layout_stock_table, true);

		// A fresh start reads the level from the intent, while a restore reads both values from
		// the saved bundle.
		if (savedInstanceState == null)  
        {
			Intent lIntent = getIntent();
			Bundle extras = lIntent.getExtras();
			gLevelValue = extras.getInt("Level");
			mAllPaths = "";

        }
        else
        {
        	gLevelValue = savedInstanceState.getInt("Level");
        	mAllPaths = savedInstanceState.getString("AllPaths");
        }

		// Called on every creation, so a restored activity fetches its rows again.
		startLoading();
		return;
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		//Save this in the bundle.
		savedInstanceState.putInt("Level",gLevelValue);

		// Keys must match those read in onCreate.
		savedInstanceState.putString("AllPaths",mAllPaths);
		super.onSaveInstanceState(savedInstanceState);
	}

	//Start Loading Data from the Server.
	@Override
	protected void startLoading()
	{
		final ProgressDialog progressDialog = new ProgressDialog(gSalesUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();

		// The fetch runs off the UI thread, and outcomes are sent to the handler as messages.
		final Thread t = new Thread(new Runnable() 
		{
			public void run() 
			{
				String lSALESURL = gBookname;
				svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity, mMessenger);
				String lQuery = gQuery;

				// Status 1 means the lists were filled, 2 no data, 0 no connection, and anything
				// else a fetch error.
				int lStatus = lToeknServer.getDatafromServer(lSALESURL, lQuery, gHeaderValues, gValues,"", false);
				if ( lStatus != 1)
				{
					if ( lStatus == 2)
					{
						sendhandlerMessage(9999,"No Data Found.");
					}
					else if (lStatus == 0)
							sendhandlerMessage(9999,"Could Not Connect.");
					else
						sendhandlerMessage(9999,"Unable to Fetch Data.");
					progressDialog.dismiss();
				}
				else
				{
					// Message 23 tells the handler the data is ready to render.
					sendhandlerMessage(23,"update");
					progressDialog.dismiss();
				}
			}
		});

		t.start();

	}
	@Override
	protected void customeLoader()
	{
		customeLoaderSearch("");
	}

	/**
	 * Clears and rebuilds the table each call, then reloads the WebView. An empty pSearch keeps
	 * every row.
	 */
	protected void customeLoaderSearch(String pSearch)
	{
		mStockViewTable.reset();
		if (gLevelValue == 1)
		{
			mStockViewTable.createRow();
			mStockViewTable.addHView("Names", Color.BLACK);
			mStockViewTable.addRow();
			//Insert the names.
			int lSize = gValues.size()/gHeaderValues.size();
			mStockViewTable.addRow();

			for(int i=0,k=0;i< lSize; i++,k+=gHeaderValues.size())
			{
				// Only the name column is searched, case-insensitively.
				String lQueryS = gValues.get(k+0);
				if ((pSearch.length() == 0) || (lQueryS.toUpperCase().contains(pSearch.toUpperCase())))
				{
					// A tap passes column 1, the sheet code, which processClick builds into the
					// next level's URL.
					mStockViewTable.createInterfaceRow("onclick=ok.performClick('"+jsStringLiteral(gValues.get(k+1))+"')");
					mStockViewTable.addView(gValues.get(k+0),Color.BLACK);
					mStockViewTable.addRow();
				}
			}
			mStockViewTable.closetable();
		}
		else if ( gLevelValue == 2)
		{
			mStockViewTable.createRow();
			mStockViewTable.addHView("Date", Color.BLACK);
			mStockViewTable.addHView("Particulars", Color.BLACK);
			mStockViewTable.addHView("Folio No", Color.BLACK);
			mStockViewTable.addHView("Debit", Color.BLACK);
			mStockViewTable.addHView("Credit", Color.BLACK);
			mStockViewTable.addHView("Balance", Color.BLACK);
			
			mStockViewTable.addRow();
			

			// Rows need at least 8 columns: 1 to 6 are shown and 7 is the image path.
			int lSize = gValues.size()/gHeaderValues.size();
			// Reset so that re-rendering after a search does not repeat paths.
			mAllPaths="";
			mStockViewTable.addRow();
			for(int i=0,k=0;i< lSize; i++,k+=gHeaderValues.size())
			{
				//Collect every image path for the viewer.
				mAllPaths += ("#####" + gValues.get(k+7));
				mStockViewTable.createInterfaceRow("onclick=ok.performImage('"+jsStringLiteral(gValues.get(k+7))+"')");
				mStockViewTable.addView(gValues.get(k+1),Color.BLACK);
				mStockViewTable.addView(gValues.get(k+2),Color.BLACK);
				mStockViewTable.addView(gValues.get(k+3),Color.BLACK);
				mStockViewTable.addView(gValues.get(k+4),Color.BLACK);
				mStockViewTable.addView(gValues.get(k+5),Color.BLACK);
				mStockViewTable.addView(gValues.get(k+6),Color.BLACK);
				
				mStockViewTable.addRow();
			}
			mStockViewTable.closetable();
		}

        String html = "<html><head>"+
                "    <meta name=\"viewport\" content=\"width=device-width\" />" 
        		+svUtils.getCSSForTable()+
                "</head><body>" +
                mStockViewTable.getData()  +			
                "</Body></HTML>";
		
        // Base64 keeps characters like '#' or '%' in the markup from being read as URL syntax by
        // loadData.
        String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);

        WebView mWebview;
		mWebview = (WebView) findViewById(R.id.webViewData);
        WebSettings ws = mWebview.getSettings();
        ws.setJavaScriptEnabled(true);
        // Registered as "ok" to match the onclick handlers in the rows.
        mWebview.addJavascriptInterface(
        		new Object() {
        			@JavascriptInterface
        			public void performClick(String pPath) {
        		        // Level-1 taps arrive here with the escaped sheet code.
        		        processClick(pPath);
        			}
                    @JavascriptInterface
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
	 * Chooses what a tap does from the current level, and at levels other than 2 and 3 starts a
	 * deeper instance of this activity.
	 */
	protected void processClick(String pCodePassed)
	{
		//Identify the level and based on that start the activity.
		if ( gLevelValue == 3)
		{
			//Do nothing.
		}
		else if ( gLevelValue == 2)
		{
			showLargeImageNext(pCodePassed);
		}
		else
		{
			SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
			if( prefs != null)
			{
				prefs.getString("code", "error");
				prefs.getString("internaltype","error");
			}
			
			// The tapped code becomes part of the feed URL loaded by the new instance.
			String lSALESURL = "https://spreadsheets.google.com/feeds/list/"+pCodePassed+"/1/private/full" ;
			
		    Intent lIntent = new Intent(this, svTTViewAllRecords.class);
		    lIntent.putExtra("Book", lSALESURL);
		    lIntent.putExtra("Sheet","ASM");
		    // The new instance renders with the layout for the next level.
		    lIntent.putExtra("Level", gLevelValue+1);
		    lIntent.putExtra("Query","");
		    lIntent.putExtra("ShowButton",false);
		    lIntent.putExtra("CustomLoader",true);
		    lIntent.putExtra("Columnvalues","");
		    lIntent.putExtra("Selector","");
		    lIntent.putExtra("Fixed",true);
		    lIntent.putExtra("NoSelector",true);
		    lIntent.putExtra("Title","Account Details");
		    
		    
		    startActivity(lIntent);
		    
		}
	}
	private void showLargeImage (String pPath)
	{
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			intent.setDataAndType(Uri.parse(pPath), "image/*");
			startActivity(intent);
	}
	private static String jsStringLiteral(String pValue)
	{
		String lValue = String.valueOf(pValue);
		StringBuilder lOut = new StringBuilder();
		for (int i = 0; i < lValue.length(); i++)
		{
			char c = lValue.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.')
				lOut.append(c);
			else
				lOut.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
		}
		return lOut.toString();
	}
	/**
	 * Opens the in-app viewer with the tapped path and the full path list.
	 */
	private void showLargeImageNext (String pPath)
	{
		Intent intent = null;
		intent = new Intent(this, svWebViewPage.class);
		intent.putExtra("Path",pPath );
		intent.putExtra("AllPaths", mAllPaths);
		startActivity(intent);

	}
	//CustomeLoader for search changes
	@Override
	protected void menu_searchQueryChange(String newText)
	{
		// Filters the fetched rows again with the new text, without calling the server.
		customeLoaderSearch(newText);
	}	
	
}
