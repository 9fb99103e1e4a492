/*
 * Loads training product rows from a spreadsheet feed on a background thread and renders them as
 * an HTML table in a WebView. The Level extra is kept across recreation in the saved-instance
 * Bundle and picks the layout: level 1 lists presentation, image and web-link columns, and level 2
 * lists ledger-style rows. startLoading fills the inherited gHeaderValues and gValues and reports
 * progress through sendhandlerMessage. customeLoader turns those lists into HTML, and page clicks
 * return through a JavaScript bridge to processClick, which opens the next level.
 */
package com.lordalix.cremica.menus.cdit;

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
import com.lordalix.cremica.trainings.svTrainingProducts;

public class svTrainingProductsCDIT extends svReportCombo {
    /**
     * Selects the table layout; 1 and 2 have layouts, and any other value renders an empty table.
     */
    int gLevelValue;
    /**
     * Lets the anonymous Runnable in startLoading, where plain this is the Runnable, hand the
     * activity to the token server.
     */
    svTrainingProductsCDIT gSalesUpdateActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gSalesUpdateActivity = this;
        // Built before startLoading runs, so the table already exists when customeLoader resets
        // it.
        mStockViewTable = new svHTMLTable(gSalesUpdateActivity, R.id.layout_stock_table);
        // A fresh launch reads Level from the Intent extras, which must be present; a recreated
        // activity reads the value written in onSaveInstanceState instead.
        if (savedInstanceState == null) {
            gLevelValue = getIntent().getExtras().getInt("Level");
        } else {
            gLevelValue = savedInstanceState.getInt("Level");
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
        // The fetch runs on a new thread so onCreate returns at once; results reach the screen
        // only as messages through sendhandlerMessage.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String lSALESURL = gBookname;
                svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity, mMessenger);
                String lQuery = gQuery;
                int lStatus = lToeknServer.getDatafromServer(lSALESURL, lQuery, gHeaderValues, gValues, "", false);
                // 1: success, 2: no data, 0: connection failure
                if (lStatus != 1) {
                    if (lStatus == 2) {
                        sendhandlerMessage(1, "No Data Found.");
                    } else if (lStatus == 0) {
                        sendhandlerMessage(1, "Could Not Connect.");
                    } else {
                        sendhandlerMessage(1, "Unable to Fetch Data.");
                    }
                    return;
                }

                sendhandlerMessage(1, "Data Extracted..Adding to UI...");
                sendhandlerMessage(1, "Initializing Input Form.");
                sendhandlerMessage(23, "update");

            }
        });
        t.start();
    }

    @Override
    protected void customeLoader() {

        mStockViewTable.reset();

        if (gLevelValue == 1) {
            mStockViewTable.createRow();
            mStockViewTable.addHView("Product PPT",  Color.BLACK);
            mStockViewTable.addHView("IMAGE",  Color.BLACK);
            mStockViewTable.addHView("INTEX WEB LINK",  Color.BLACK);
            mStockViewTable.addRow();
            // The row count is gValues.size() divided by the header count, using integer division;
            // for example 5 headers and 12 values give 2 rows, and the last 2 values are not
            // shown. An empty gHeaderValues makes this division throw ArithmeticException.
            int lSize = gValues.size() / gHeaderValues.size();
            mStockViewTable.addRow();
            int k = 0;
            for (int i = 0; i < lSize; i++) {
                mStockViewTable.createRow();
                // A level 1 row reads offsets 1 to 4 of its chunk and does not display offset 0,
                // so each row needs at least 5 columns; with 5 headers, row 0 uses indices 1 to 4
                // and k then moves to 5.
                mStockViewTable.addImageLink(gValues.get(k + 1) + "", gValues.get(k + 2));
                mStockViewTable.addImage(gValues.get(k + 3));
                mStockViewTable.addImageLink("Web Link", gValues.get(k + 4));
                k = k + gHeaderValues.size();
                mStockViewTable.addRow();
            }

            mStockViewTable.closetable();
        } else if (gLevelValue ==2){
            mStockViewTable.createRow();
            mStockViewTable.addHView("Sl No",  Color.BLACK);
            mStockViewTable.addHView("Date",  Color.BLACK);
            mStockViewTable.addHView("Particulars",  Color.BLACK);
            mStockViewTable.addHView("Folio No",  Color.BLACK);
            mStockViewTable.addHView("Debit",  Color.BLACK);
            mStockViewTable.addHView("Credit",  Color.BLACK);
            mStockViewTable.addHView("Balance",  Color.BLACK);
            mStockViewTable.addHView("Image",  Color.BLACK);
            mStockViewTable.addRow();
            int lSize = gValues.size() / gHeaderValues.size();
            mStockViewTable.addRow();
            int k = 0;
            for (int i = 0; i < lSize; i++) {
                mStockViewTable.createRow();
                // Level 2 rows read offsets 0 to 7, so the sheet needs at least 8 columns; offset
                // 7 becomes an Image link and the rest are plain cells.
                mStockViewTable.addView(gValues.get(k), Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 1),  Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 2),  Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 3),  Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 4),  Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 5),  Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 6),  Color.BLACK);
                mStockViewTable.addImageLink("Image", gValues.get(k + 7));
                k = k + gHeaderValues.size();
                mStockViewTable.addRow();
            }

            mStockViewTable.closetable();
        }

        String lWebViewString = mStockViewTable.getData();
        lWebViewString = "<html><body>" + lWebViewString + "</Body></HTML>";
        // Base64-encoding the page and passing the base64 flag to loadData keeps characters such
        // as # or % in the HTML from being read as URL syntax.
        String encodedHtml = Base64.encodeToString(lWebViewString.getBytes(), Base64.DEFAULT);

        WebView mWebview = (WebView) findViewById(R.id.webViewData);
        WebSettings ws = mWebview.getSettings();
        ws.setJavaScriptEnabled(true);
        // Exposes performClick to page script under the name ok, which needs the JavaScript
        // setting enabled above; WebView delivers such calls on a background thread, not the UI
        // thread.
        mWebview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick(String pPath) {
                processClick(pPath);
            }
        }, "ok");

        mWebview.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
        sendhandlerMessage(1, "Ready....");

    }

    protected void processClick(String pCodePassed) {
        // Level 1 clicks are ignored. From level 2 up, the clicked value becomes the spreadsheet
        // key of a new feed URL, and svTrainingProducts opens one level deeper, so level 2 opens
        // level 3.
        if(gLevelValue!=1) {
            SharedPreferences sp = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);

            if (sp != null) {
                sp.getString("code", "error");
                sp.getString("internaltype", "error");
            }
            String lSALESURL;
            lSALESURL = "https://spreadsheets.google.com/feeds/list/" + pCodePassed + "/1/private/full";
            Intent lIntent = new Intent(this, svTrainingProducts.class);
            lIntent.putExtra("Book", lSALESURL);
            lIntent.putExtra("Sheet", "ASM");
            lIntent.putExtra("Level", gLevelValue + 1);
            lIntent.putExtra("Query", "");

            lIntent.putExtra("CustomLoader", true);
            lIntent.putExtra("Columnvalues", "");

            lIntent.putExtra("Selector", "");

            lIntent.putExtra("Fixed", true);

            lIntent.putExtra("NoSelector", true);
            lIntent.putExtra("Title", "Account Details");
            startActivity(lIntent);
        }
    }
    private void showLargeImage(String pPath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.parse(pPath), "image/*");
        startActivity(intent);
    }

}
