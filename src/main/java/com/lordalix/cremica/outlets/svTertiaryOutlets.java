/*
 * Lists outlets in an HTML table inside a WebView and opens the outlet's visit history when a row
 * is tapped. onCreate takes the level and the view and click flags from the launching intent, or
 * from saved state after recreation, then startLoading fetches rows on a worker thread through
 * svGoogleTokenServer into the inherited gHeaderValues and gValues lists. On success it posts
 * handler message 23, and any other result posts message 9999 with an error text.
 * customeLoaderSearch renders those lists, filtered by search text, and each clickable row calls
 * processClick through a JavaScript bridge. processClick stores the outlet in shared preferences
 * and starts svLastVisits.
 */
package com.lordalix.cremica.outlets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svDealerOrders.svLastVisits;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utils.svUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class svTertiaryOutlets extends svReportCombo {
	String mAllPaths;
	/**
	 * Level passed in the "Level" extra; it stays 0 when the activity is started with no extras.
	 */
	int gLevelValue;
    /**
     * When true, rows are rendered without an onclick handler, so processClick is never reached.
     */
    boolean gNoClick;
	boolean gSelectMode;
	boolean gUpdating;
    boolean gOnlyViewNoActions;
	svTertiaryOutlets gSalesUpdateActivity;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gUpdating = false;
 		gSalesUpdateActivity = this;
		
		// The table must exist before startLoading runs, because the render step resets and fills
		// it.
		mStockViewTable = new svHTMLTable(gSalesUpdateActivity,
                R.id.layout_stock_table, true);
        gOnlyViewNoActions = false;
         if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            gLevelValue = extras != null ? extras.getInt("Level") : 0;
            mAllPaths = "";
            gSelectMode = false;
            // The two flags are read only when the "OnlyViewNoActions" key is present; otherwise
            // gNoClick keeps its default of false and rows stay clickable.
            if(extras != null && extras.containsKey("OnlyViewNoActions")){
                gOnlyViewNoActions = extras.getBoolean("OnlyViewNoActions");
                gNoClick = extras.getBoolean("NoClick");
            }
        } else {
            // Restores the same keys that onSaveInstanceState writes.
            gLevelValue = (int) savedInstanceState.getInt("Level");
            mAllPaths = savedInstanceState.getString("AllPaths");
            gSelectMode = savedInstanceState.getBoolean("SelectMode");
            if(savedInstanceState != null && savedInstanceState.containsKey("OnlyViewNoActions")){
                gOnlyViewNoActions = savedInstanceState.getBoolean("OnlyViewNoActions");
                gNoClick = savedInstanceState.getBoolean("NoClick");
            }
 
        }
        startLoading();
    }

    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        // All five values are stored on every save, so a restore always finds "OnlyViewNoActions"
        // and rereads both flags.
        savedInstanceState.putInt("Level", gLevelValue);
        savedInstanceState.putString("AllPaths", mAllPaths);
        savedInstanceState.putBoolean("SelectMode", gSelectMode);
        savedInstanceState.putBoolean("OnlyViewNoActions", gOnlyViewNoActions);
        savedInstanceState.putBoolean("NoClick", gNoClick);
 
        super.onSaveInstanceState(savedInstanceState);
	}


    protected void startLoading() {
        final ProgressDialog lConnectingDialog = new ProgressDialog(gSalesUpdateActivity);
        lConnectingDialog.setIndeterminate(true);
        lConnectingDialog.setMessage("Connecting to Server..");
        lConnectingDialog.show();
        // Kept in gProgressDialog as well as in the local final variable, which the worker thread
        // needs in order to dismiss it.
        gProgressDialog = lConnectingDialog;

        Thread t = new Thread(new Runnable() {
            public void run() {
                String lSALESURL =  gBookname;
                svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity,mMessenger);
                String lQuery = gQuery;
                // Fills gHeaderValues and gValues. Results map as: 1 posts message 23, 2 "No Data
                // Found.", 0 "Could Not Connect.", and any other value "Unable to Fetch Data." The
                // dialog is dismissed on every branch.
                int lStatus = lToeknServer.getDatafromServer(lSALESURL, lQuery,gHeaderValues,gValues,gCacheFile, false);
                if (lStatus == 1) {
                    sendhandlerMessage(23, "update");
                    lConnectingDialog.dismiss();
                } else {
                    if (lStatus == 2)
                        sendhandlerMessage(9999, "No Data Found.");
                    else if (lStatus == 0)
                        sendhandlerMessage(9999, "Could Not Connect.");
                    else
                        sendhandlerMessage(9999, "Unable to Fetch Data.");
                    lConnectingDialog.dismiss();
                }
            }

        });
        t.start();
    }

    /**
     * Unfiltered render: with an empty search string every row is kept.
     */
    protected void customeLoader() {
        customeLoaderSearch("");
	}

    protected void customeLoaderSearch(String pSearch) {
        String lQuery;
        mStockViewTable.reset();
        mStockViewTable.createRow();
        mStockViewTable.addHView("Outlet Code", Color.BLACK);
        mStockViewTable.addHView("Outlet Name", Color.BLACK);
        mStockViewTable.addHView("UIN", Color.BLACK);
        mStockViewTable.addHView("Name", Color.BLACK);
        mStockViewTable.addRow();

        // Skips rendering when there are no headers; this also prevents a division by zero below.
        if (gHeaderValues.size() != 0) {
            // gValues is one flat list with one header-width stride per row, e.g. 12 values and 4
            // headers give 3 rows. Leftover values that do not fill a whole row are dropped.
            int lSizeofReportFinal = (gValues.size() / gHeaderValues.size());
            mStockViewTable.addRow();
            int loc = 0;
            for (int lRows = 0; lRows < lSizeofReportFinal; lRows++) {
                try {

                    // Click payload: code and name joined by "---" and URL-encoded, e.g. "A 1" and
                    // "Shop" become "A+1---Shop".
                    lQuery = URLEncoder.encode(gValues.get(loc + 0) + "---" + gValues.get(loc + 1), "UTF-8");
                    String lQueryS = gValues.get(loc + 0) + "---" + gValues.get(loc + 1) + "---" + gValues.get(loc + 2) + "---" + gValues.get(loc + 3) ;
                    // The match is a case-insensitive substring search over the first four columns
                    // joined by "---".
                    if(pSearch.length() == 0 || lQueryS.toUpperCase().contains(pSearch.toUpperCase())) {

                        if (!gNoClick)
                            mStockViewTable.createInterfaceRow("onclick=ok.performClick('" + lQuery + "')");
                        else
                            mStockViewTable.createRow();
                        mStockViewTable.addView(gValues.get(loc + 0), Color.BLACK);
                        mStockViewTable.addView(gValues.get(loc + 1), Color.BLACK);
                        mStockViewTable.addView(gValues.get(loc + 2), Color.BLACK);
                        mStockViewTable.addView(gValues.get(loc + 3), Color.BLACK);


                        mStockViewTable.addRow();
                    }
                    } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The offset advances for filtered-out rows too, so it always points to the next
                // row. Columns past the fourth are never shown.
                loc = loc + gHeaderValues.size();
            }
            mStockViewTable.closetable();
            String htmldata = "<html><head>    <meta name=\"viewport\" content=\"width=device-width\" />" + svUtils.getCSSForTable() + "</head>"
                    + "<body>" + mStockViewTable.getData()  + "</Body></HTML>";
            // Base64 is used so characters such as '#' or '%' in cell text are not read as URL
            // syntax by loadData.
            String base64 = Base64.encodeToString(htmldata.getBytes(), Base64.DEFAULT);
            WebView mWebview = (WebView) findViewById(R.id.webViewData);
            WebSettings ws = mWebview.getSettings();
            ws.setJavaScriptEnabled(true);
            // The bridge name "ok" must match the "ok.performClick" call written into each row's
            // onclick.
            mWebview.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void performClick(String pOCode) {
                    processClick(pOCode);
                }
            }, "ok");
            mWebview.getSettings().setJavaScriptEnabled(true);
            mWebview.getSettings().setBuiltInZoomControls(true);
            mWebview.getSettings().setLoadWithOverviewMode(true);
            mWebview.getSettings().setUseWideViewPort(true);
            mWebview.getSettings().setSupportZoom(true);

            mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
        }
    }
    protected void processClick(String pOCode){
        // Click payload is the URL-encoded "code---name" pair of the row
        String[] lStoreValues = android.net.Uri.decode(pOCode.replace("+", " ")).split("---", -1);
        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Saved under "dooutletcode" and "dooutletname"; commit writes synchronously, so the
        // values are stored before the next activity starts.
        editor.putString("dooutletcode", lStoreValues[0]);
        editor.putString("dooutletname", lStoreValues[1]);
        editor.commit();
        Intent lIntent = new Intent(svTertiaryOutlets.this, svLastVisits.class);
        lIntent.putExtra("Book", "outletvisitsdata");
        lIntent.putExtra("Sheet", "data");
        lIntent.putExtra("Query", "outletcode=" + lStoreValues[0]);
        lIntent.putExtra("Columnvalues", "Outlet Code,Outlet Name,Designation,NAME,Visit Date");
        startActivity(lIntent);
        // Ends this list, so pressing back from the visits screen does not return here.
        finish();

    }
    /**
     * Each change to the search text rebuilds the whole table from the already fetched lists.
     */
    protected void menu_searchQueryChange(String newText){
     customeLoaderSearch(newText);
     }
}
