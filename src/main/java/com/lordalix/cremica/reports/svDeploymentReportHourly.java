/*
 * Shows a deployment report as an HTML table in a WebView, with one drill-down level per activity
 * instance. A background thread reads the worksheet picked by the Level extra into the shared
 * gHeaderValues and gValues lists and, on success, posts message 23. customeLoader turns those
 * lists into one of two views: a summary grid with a totals row for levels 2 to 5, or a
 * label/value card for one record at level 6. Clicking a summary row reaches processClick through
 * a JavaScript bridge, which opens this activity again one level deeper, filtered by that row's
 * code.
 */
package com.lordalix.cremica.reports;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svDeploymentReportHourly extends svReportCombo {

    /**
     * Reference to this activity for use inside the anonymous Runnable, where this would mean the
     * Runnable.
     */
    svDeploymentReportHourly gSalesUpdateActivity;
    /**
     * Report level: 2 to 5 are summary levels whose first column is ZSM, ASM(T), TL or ISD, and 6
     * is the single-record detail. It is also the worksheet number, except for 6.
     */
    int gLevelValue;


    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        gSalesUpdateActivity = this;


        mStockViewTable = new svHTMLTable(gSalesUpdateActivity, R.id.layout_stock_table, true);


        if (savedInstanceState == null) {
            // Callers must pass an int Level extra: with no extras bundle getExtras() returns null
            // and this throws, and a missing key yields 0.
            gLevelValue = (int) getIntent().getExtras().getInt("Level");


        } else {
            gLevelValue = (int) savedInstanceState.getInt("Level");
        }

        startLoading();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored so that a recreated activity takes its level from the bundle in the else branch
        // of onCreate.
        savedInstanceState.putInt("Level", gLevelValue);
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    protected void startLoading() {


        // The fetch runs off the UI thread and reports back only through handler messages, never
        // by touching views.
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // The detail level reads its data from sheet 2
                int lLevel = gLevelValue;
                if (gLevelValue == 6) lLevel = 2;
                // For example, level 3 with book B gives .../list/B/3/private/full, and level 6
                // gives .../list/B/2/private/full.
                String lSALESURL = "https://spreadsheets.google.com/feeds/list/" + gBookname + "/" + lLevel + "/private/full";


                svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity, mMessenger);
                String lQuery = gQuery;
                // Fills gHeaderValues and gValues and returns a status: 1 for data, 2 for no rows,
                // 0 when it could not connect, and anything else for a failed fetch.
                int lStatus = lToeknServer.getDatafromServer(lSALESURL, lQuery, gHeaderValues, gValues, "", false);

                if (lStatus == 1) {
                    sendhandlerMessage(1, "Data Extracted..Adding to UI...");
                    sendhandlerMessage(1, "Initializing Input Form.");
                    // Message 23 is sent only on success, after the two progress texts.
                    sendhandlerMessage(23, "update");
                } else if (lStatus == 2) {
                    sendhandlerMessage(1, "No Data Found.");
                } else if (lStatus == 0) {
                    sendhandlerMessage(1, "Could Not Connect.");
                } else {
                    sendhandlerMessage(1, "Unable to Fetch Data.");
                }

            }
        });
        t.start();


    }

    @Override
    protected void customeLoader() {

        // The table is rebuilt from scratch on each call, so a repeated load does not append to
        // the old one.
        mStockViewTable.reset();

        mStockViewTable.createRow();

        // Detail card: gValues holds one record with fields at fixed positions 0 to 13.
        if (gLevelValue == 6) {
            mStockViewTable.createRow();
            mStockViewTable.addView("Code", Color.BLACK);
            mStockViewTable.addView(gValues.get(0), Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("TL Code", Color.BLACK);
            mStockViewTable.addView(gValues.get(1), Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("Mark In Photo", Color.BLACK);
            String lPath = gValues.get(2);
            // The photo is drawn as an image only when its path contains "google"; otherwise the
            // cell is left empty.
            if (lPath.contains("google"))
                mStockViewTable.addImage(lPath);
            else
                mStockViewTable.addView("", Color.BLACK);

            mStockViewTable.addRow();


            mStockViewTable.createRow();
            mStockViewTable.addView("Mark In Status", Color.BLACK);
            // Status fields must parse as integers; a non-numeric cell throws
            // NumberFormatException.
            mStockViewTable.addView(svUtils.getAttendanceString(Integer.parseInt(gValues.get(3))), Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("TL Mark In Status", Color.BLACK);
            mStockViewTable.addView(svUtils.getAttendanceString(Integer.parseInt(gValues.get(4))), Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            String lValue = gValues.get(5);
            mStockViewTable.addView("Mark In Time", Color.BLACK);

            if (lValue.contains(".")) {
                // The value is a count of seconds, turned into an HH:MM string.
                mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)), Color.BLACK);
            } else
                mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)), Color.BLACK);
            mStockViewTable.addRow();


            mStockViewTable.createRow();
            lValue = gValues.get(6);
            mStockViewTable.addView("TL Mark In Approved Time", Color.BLACK);

            if (lValue.contains(".")) {
                mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)), Color.BLACK);
            } else
                mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)), Color.BLACK);
            mStockViewTable.addRow();


            mStockViewTable.createRow();
            mStockViewTable.addView("Mark In Message", Color.BLACK);
            mStockViewTable.addView(gValues.get(7), Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("TL Mark In Message", Color.BLACK);
            mStockViewTable.addView(gValues.get(8), Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("Admin Mark In Message", Color.BLACK);
            mStockViewTable.addView(gValues.get(9), Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("Name", Color.BLACK);
            mStockViewTable.addView(gValues.get(10), Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("HOID", Color.BLACK);
            mStockViewTable.addView(gValues.get(11), Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("Outlet", Color.BLACK);
            mStockViewTable.addView(gValues.get(12), Color.BLACK);
            mStockViewTable.addRow();

            // Location field: lat,lon,accuracy[,address...]
            String[] lValues = gValues.get(13).split(",");

            // Needs at least latitude, longitude and accuracy; fewer parts throw
            // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
            Double lLat = Double.parseDouble(lValues[0]);
            Double lLon = Double.parseDouble(lValues[1]);
            Double lAccuracy = Double.parseDouble(lValues[2]);

            if (lValues.length > 3) {
                String lAddress = lValues[3];
                // The address may itself contain commas, so every part after the third is
                // rejoined; "12.9,77.6,10,MG Road,City" gives "MG Road,City".
                for (int kk = 4; kk < lValues.length; kk++) {
                    lAddress += "," + lValues[kk];
                }
                mStockViewTable.createRow();
                mStockViewTable.addView("Address", Color.BLACK);
                // Newlines become <br> because the cell is rendered as HTML.
                mStockViewTable.addView(lAddress.replace("\n", "<br>"), Color.BLACK);
                mStockViewTable.addRow();
            }
            mStockViewTable.createRow();
            mStockViewTable.addView("Mark in Location", Color.BLACK);
            mStockViewTable.addLocation(lLat, lLon, Color.BLACK);
            mStockViewTable.addRow();


        } else {
            // The first column's heading names the level being listed; any other level leaves it
            // out.
            if (gLevelValue == 2)
                mStockViewTable.addHView("ZSM", Color.BLACK);
            else if (gLevelValue == 3)
                mStockViewTable.addHView("ASM(T)", Color.BLACK);
            else if (gLevelValue == 4)
                mStockViewTable.addHView("TL", Color.BLACK);
            else if (gLevelValue == 5)
                mStockViewTable.addHView("ISD", Color.BLACK);
            mStockViewTable.addHView("Outlets", Color.BLACK);
            mStockViewTable.addHView("Emp's", Color.BLACK);
            mStockViewTable.addHView("Sr ISA", Color.BLACK);
            mStockViewTable.addHView("ISA", Color.BLACK);
            mStockViewTable.addHView("Jr ISA", Color.BLACK);
            mStockViewTable.addHView("Tr ISA", Color.BLACK);
            // Levels 2 and 3 carry an extra TL count, so their rows have eight shown cells instead
            // of seven.
            if (gLevelValue < 4)
                mStockViewTable.addHView("TL", Color.BLACK);
            mStockViewTable.addRow();


            // gValues is flat, one record after another with gHeaderValues.size() fields each.
            // Integer division drops a trailing partial record, and an empty header list throws
            // ArithmeticException.
            int lSize = gValues.size() / gHeaderValues.size();
            int k = 0;

            mStockViewTable.addRow();

            int[] lTotals = new int[10];
            lTotals[0] = 0;
            lTotals[1] = 0;
            lTotals[2] = 0;
            lTotals[3] = 0;
            lTotals[4] = 0;
            lTotals[5] = 0;
            lTotals[6] = 0;
            lTotals[7] = 0;
            lTotals[8] = 0;
            lTotals[9] = 0;

            int lLastCol = 0;
            // One past the last counted field: field 8 at levels 2 and 3, field 7 otherwise.
            if (gLevelValue < 4) lLastCol = 9;
            else lLastCol = 8;

            for (int i = 0; i < lSize; i++) {

                // Field 0 is the row's code. It is not shown, but is escaped into the onclick
                // handler so a click passes it to the bridge.
                mStockViewTable.createInterfaceRow("onclick=ok.performClick('" + toJsStringContent(gValues.get(k + 0)) + "')");
                mStockViewTable.addView(gValues.get(k + 1), Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 2), Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 3), Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 4), Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 5), Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 6), Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 7), Color.BLACK);
                if (gLevelValue < 4) mStockViewTable.addView(gValues.get(k + 8), Color.BLACK);
                // Adds fields 2 to lLastCol-1 into lTotals[1] to lTotals[lLastCol-2], leaving slot
                // 0 unused. At level 3, fields 2 to 8 go into slots 1 to 7, each read through
                // svUtils.toINT.
                for (int j = 2; j < lLastCol; j++) {
                    lTotals[j - 1] += svUtils.toINT(gValues.get(k + j));
                }
                k += gHeaderValues.size();
                mStockViewTable.addRow();
            }

            mStockViewTable.createRow();
            mStockViewTable.addView("Total", Color.BLACK);
            // Prints the same slots in order, so each total sits under its count column, from
            // Outlets to the last header.
            for (int j = 1; j < lLastCol - 1; j++) {
                mStockViewTable.addView("" + lTotals[j], Color.BLACK);
            }

            mStockViewTable.addRow();


        }
        mStockViewTable.closetable();

        String html = "<html><head>" + svUtils.getCSSForTable() + "</head><body>" + mStockViewTable.getData() + "</Body></HTML>";
        // Base64 keeps characters such as # and % in the markup from being read as URL syntax by
        // loadData. getBytes uses Android's default UTF-8, which matches the declared charset.
        String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);

        WebView mWebview = (WebView) findViewById(R.id.webViewData);

        // Table rows call back into the activity through the "ok" bridge
        mWebview.getSettings().setJavaScriptEnabled(true);
        // Registered before loadData so the page's handlers can call ok.performClick. The call
        // arrives on a WebView background thread, not the UI thread.
        mWebview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick(String pPath) {
                processClick(pPath);

            }
        }, "ok");

        mWebview.loadData(base64, "text/html; charset=utf-8", "base64");

        sendhandlerMessage(1, "Ready....");

    }

    private static String toJsStringContent(String pValue) {
        String lValue = String.valueOf(pValue);
        StringBuilder lOut = new StringBuilder(lValue.length());
        for (int i = 0; i < lValue.length(); i++) {
            char c = lValue.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                lOut.append(c);
            } else {
                String lHex = Integer.toHexString(c);
                lOut.append("\\u");
                for (int p = lHex.length(); p < 4; p++) lOut.append('0');
                lOut.append(lHex);
            }
        }
        return lOut.toString();
    }

    protected void processClick(String pCodePassed) {
        // Level 6 is the deepest level, so clicks there do nothing.
        if (gLevelValue != 6) {
            SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
            String sheetinurl = null;
            if (prefs != null) {
                sheetinurl = prefs.getString("sheetinurl", "");
            }

            Intent lIntent = new Intent(svDeploymentReportHourly.this, svDeploymentReportHourly.class);
            if (gLevelValue == 5) {
                // Strips the feed prefix and the "/2/private/full" suffix from the stored sheet
                // URL to leave the book id, so the detail level reads sheet 2 of that book. A
                // missing preference gives an empty book.
                String lBookNamenew = sheetinurl.replace("https://spreadsheets.google.com/feeds/list/", "").replace("/2/private/full", "");
                lIntent.putExtra("Book", lBookNamenew);
            } else {
                // Levels below 5 pass a fixed book value.
                lIntent.putExtra("Book", "YOUR_SPREADSHEET_ID");
            }
            // The next instance shows one level deeper, filtered by the field matching the current
            // level: zsmid, asmid, tlid or code.
            lIntent.putExtra("Level", gLevelValue + 1);
            if (gLevelValue == 2)
                lIntent.putExtra("Query", "zsmid=" + pCodePassed);
            else if (gLevelValue == 3)
                lIntent.putExtra("Query", "asmid=" + pCodePassed);
            else if (gLevelValue == 4)
                lIntent.putExtra("Query", "tlid=" + pCodePassed);
            else if (gLevelValue == 5) {
                lIntent.putExtra("Query", "code=" + pCodePassed);
            }
            // The remaining extras are the same for every drill-down.
            lIntent.putExtra("ShowButton", false);
            lIntent.putExtra("CustomLoader", true);
            lIntent.putExtra("Columnvalues", "");
            lIntent.putExtra("Selector", "");
            lIntent.putExtra("Fixed", true);
            lIntent.putExtra("NoSelector", true);
            lIntent.putExtra("Title", "Deployment Summary");

            startActivity(lIntent);


        }

    }


}
