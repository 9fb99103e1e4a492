/*
 * Shows spreadsheet rows fetched from a server as an HTML table in a WebView, using one of two
 * layouts chosen by the Level extra. onCreate reads or restores the level and the image-path list,
 * then startLoading fills the inherited gHeaderValues and gValues lists on a background thread and
 * reports the outcome through handler messages. customeLoaderSearch turns those flat lists into
 * filtered table markup and binds a JavaScript object named ok, so taps on rows call back into
 * Java. At level 2 a tapped row opens svWebViewPage with that row's image path and every path
 * gathered while rendering.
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

public class svTTViewAllProducts extends svReportCombo {

	/**
	 * Taken from the "Level" extra: 1 selects the product layout and 2 the ledger layout with
	 * images. At 3, processClick does nothing.
	 */
	int gLevelValue;
	/**
	 * This activity, kept so the background thread and the dialog have a context.
	 */
	svTTViewAllProducts gSalesUpdateActivity;
	/**
	 * Image paths of all level-2 rows, each prefixed with "#####"; paths a and b give
	 * "#####a#####b". It is saved in the bundle so a restored activity hands the viewer the same
	 * list.
	 */
	String mAllPaths;
	

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		gSalesUpdateActivity = this;
		mStockViewTable = new svHTMLTable(gSalesUpdateActivity,R.id.layout_stock_table, true);

		// A fresh start reads the level from the launching intent, while a restore takes both
		// values from the bundle written by onSaveInstanceState.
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

		// Runs on every creation, including after a restore, so the rows are fetched again each
		// time.
		startLoading();
		return;
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		//Save this in the bundle.
		savedInstanceState.putInt("Level",gLevelValue);
		// Keys must match the ones onCreate reads back on restore.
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

		// The fetch runs off the UI thread, and results reach the screen through
		// sendhandlerMessage rather than by touching views here.
		final Thread t = new Thread(new Runnable() 
		{
			public void run() 
			{
				String lSALESURL = gBookname;
				svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity, mMessenger);
				String lQuery = gQuery;

				gCacheFile = "prouctsAll762017";
				// Fills gHeaderValues and gValues. Status 1 means success, 2 no data, 0 no
				// connection, and any other value a fetch error.
				int lStatus = lToeknServer.getDatafromServer(lSALESURL, lQuery, gHeaderValues, gValues,gCacheFile, false);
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
					// Code 23 signals that the lists are filled and ready to render, while code
					// 9999 carries the error text.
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
	 * Rebuilds the table on every call and reloads the WebView, and an empty pSearch shows every
	 * row. A level other than 1 or 2 leaves the table with no rows.
	 */
	protected void customeLoaderSearch(String pSearch)
	{
		mStockViewTable.reset();
		
		if (gLevelValue == 1)
		{
			mStockViewTable.createRow();
			mStockViewTable.addHView("Names", Color.BLACK);
			mStockViewTable.addHView("Code", Color.BLACK);
			mStockViewTable.addHView("RP", Color.BLACK);
			mStockViewTable.addHView("WP", Color.BLACK);

			mStockViewTable.addRow();
		
			//Insert the products.
			int lSize = gValues.size()/gHeaderValues.size();
			mStockViewTable.addRow();
			for(int i=0,k=0;i< lSize; i++,k+=gHeaderValues.size())
			{
				// The filter matches case-insensitively anywhere in name, code, RP and WP joined
				// by "---", so a search hits any of the four columns.
				String lQueryS = gValues.get(k+0) + "---" +  gValues.get(k+1)+"---" +  gValues.get(k+2)+"---" +  gValues.get(k+3);
				if ((pSearch.length() == 0) || (lQueryS.toUpperCase().contains(pSearch.toUpperCase())))
				{
					// The code is escaped so it cannot end the single-quoted JavaScript argument
					// early.
					mStockViewTable.createInterfaceRow("onclick=ok.performClick('"+jsStringLiteral(gValues.get(k+1))+"')");
	
					mStockViewTable.addView(gValues.get(k+0),Color.BLACK);
					mStockViewTable.addView(gValues.get(k+1),Color.BLACK);
	
					mStockViewTable.addView(gValues.get(k+2),Color.BLACK);
					mStockViewTable.addView(gValues.get(k+3),Color.BLACK);
					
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

			// Each row needs at least 8 columns: columns 1 to 6 are shown, 7 holds the image path
			// and 0 is not displayed.
			int lSize = gValues.size()/gHeaderValues.size();
			// Cleared before each render so repeated searches do not append paths twice.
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
		
        // Base64 stops characters such as '#' and '%' in the markup from being read as URL syntax
        // by loadData.
        String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);

        WebView mWebview;
		mWebview = (WebView) findViewById(R.id.webViewData);
        WebSettings ws = mWebview.getSettings();
        ws.setJavaScriptEnabled(true);
        // The name "ok" must match the onclick handlers written into each row.
        mWebview.addJavascriptInterface(
        		new Object() {
        			@SuppressWarnings("unused")
				@JavascriptInterface
        			public void performClick(String pPath) {
        			}
                    // Fired by level-2 rows with the escaped image path of that row.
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
	 * Level 2 opens the image viewer. Any level other than 2 or 3 opens a new instance one level
	 * deeper, for the sheet whose code was tapped.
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
			
			// The tapped code becomes part of the feed URL that the new instance loads as its
			// Book.
			String lSALESURL = "https://spreadsheets.google.com/feeds/list/"+pCodePassed+"/1/private/full" ;
			
		    Intent lIntent = new Intent(this, svTTViewAllProducts.class);
		    lIntent.putExtra("Book", lSALESURL);
		    lIntent.putExtra("Sheet","ASM");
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
	 * Opens the in-app viewer on the tapped path, together with every path from the current
	 * render.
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
		// Re-renders the already fetched rows with the new filter, without a new server call.
		customeLoaderSearch(newText);
	}	
	
}
