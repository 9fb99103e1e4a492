/*
 * Shows a drill-down report that fetches rows from a Google Sheets list feed on a worker thread
 * and renders them as an HTML table in a WebView. At levels 2 to 5, each row gives one person's
 * Not Marked, Marked and Total counts, and a footer adds up those three columns. Tapping a row
 * reopens this same activity one level deeper, filtered by that row's code. Level 6 shows a single
 * person's mark-in detail, including photo, statuses, times, messages, address and map location.
 * The level is held in gLevelValue, and customeLoader builds the page from the gHeaderValues and
 * gValues lists that startLoading passes to the fetch.
 */
package com.lordalix.cremica.reports.secondary;

import android.app.ProgressDialog;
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

public class svSecPJPReportHourly extends svReportCombo {

    /**
     * Report level for this screen: 2 to 5 are summary levels, headed ZSM, RSM, ASM and TSM in
     * that order, and 6 is the detail view; the value picks the sheet, the layout and the
     * drill-down query.
     */
    int gLevelValue;
    /**
     * Reference to this activity, so the anonymous Runnable and the table builder can use it as
     * their Context.
     */
    svSecPJPReportHourly gSalesUpdateActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gSalesUpdateActivity = this;
        // The table has to exist before startLoading runs, because customeLoader resets and fills
        // this same object.
        mStockViewTable = new svHTMLTable(gSalesUpdateActivity, R.id.layout_stock_table, true);

        // On first launch the level comes from the intent, which must carry extras; a missing
        // "Level" key reads as 0. After recreation, such as a rotation, the level comes from the
        // saved state, so the same level is fetched again.
        if (savedInstanceState == null) {
            gLevelValue = getIntent().getExtras().getInt("Level");
        } else {
            gLevelValue = savedInstanceState.getInt("Level");
        }
        startLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Written under the same "Level" key that onCreate reads back from the saved Bundle.
        savedInstanceState.putInt("Level", gLevelValue);
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * Shows an indeterminate progress dialog, then fetches on a new thread, since Android does not
     * allow network calls on the main thread. The result is reported through sendhandlerMessage:
     * code 23 on success, or 9999 with an error text. The dialog is dismissed on every path.
     */
    @Override
    protected void startLoading() {
        final ProgressDialog progressDialog = new ProgressDialog(gSalesUpdateActivity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Connecting to Server..");
        progressDialog.show();

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // The sheet number in the feed URL is the level itself, so level 3 requests
                // ".../list/<book>/3/private/full".
                int lLevel = gLevelValue;
                // the detail level reads its data from sheet 2
                if (gLevelValue == 6) {
                    lLevel = 2;
                }
                String lSALESURL = "https://spreadsheets.google.com/feeds/list/" + gBookname + "/" + lLevel + "/private/full";
                svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity, mMessenger);
                String lQuery = gQuery;
                // Status 1 means success, 2 means no matching rows, 0 means no connection, and any
                // other value gets the generic fetch-failure message.
                int lStatus = lToeknServer.getDatafromServer(lSALESURL, lQuery, gHeaderValues, gValues, "", false);
                if (lStatus != 1) {
                    if (lStatus == 2) {
                        sendhandlerMessage(9999, "No Data Found.");
                    } else if (lStatus == 0) {
                        sendhandlerMessage(9999, "Could Not Connect.");
                    } else {
                        sendhandlerMessage(9999, "Unable to Fetch Data.");
                    }
                    progressDialog.dismiss();
                } else {
                    sendhandlerMessage(23, "update");
                    progressDialog.dismiss();
                }
            }
        });
        t.start();

    }

    @Override
    protected void customeLoader() {
        int lSize;
        // Clears earlier content, so each load rebuilds the whole table.
        mStockViewTable.reset();
        mStockViewTable.createRow();
        // The detail view reads fixed positions 0 to 13 of gValues, so it shows only the first
        // fetched record, one label/value row per field.
        if (gLevelValue == 6) {
            mStockViewTable.createRow();
            mStockViewTable.addView("UIN", Color.BLACK);
            mStockViewTable.addView(gValues.get(0), Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("RO Code", Color.BLACK);
            mStockViewTable.addView(gValues.get(1), Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("Mark In Photo", Color.BLACK);
            String lPath = gValues.get(2);
            // Only links containing "google" are shown as an image. A "?id=" link is turned into a
            // 128-pixel-wide Drive thumbnail, e.g. ".../open?id=XYZ" becomes
            // "...thumbnail?authuser=0&sz=w128&id=XYZ". split takes the text after the first "id="
            // and stops at any later "id=".
            if (lPath.contains("google")) {
                if (lPath.contains("?id=")) {
                    lPath = "https://drive.google.com/thumbnail?authuser=0&sz=w128&id=" + lPath.split("id=")[1];
                }
                mStockViewTable.addImage(lPath);
            } else {
                mStockViewTable.addView("", Color.BLACK);
            }
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("Mark In Status", Color.BLACK);
            // The status column must hold an integer; parseInt throws NumberFormatException on
            // anything else, such as an empty cell.
            mStockViewTable.addView(svUtils.getAttendanceString(Integer.parseInt(gValues.get(3))), Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("RO Mark In Status", Color.BLACK);
            mStockViewTable.addView(svUtils.getAttendanceString(Integer.parseInt(gValues.get(4))), Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            String lValue = gValues.get(5);
            mStockViewTable.addView("Mark In Time", Color.BLACK);
            if (lValue.contains(".")) {
                mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)), Color.BLACK);
            } else {
                mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)), Color.BLACK);
            }
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            lValue = gValues.get(6);
            mStockViewTable.addView("RO Mark In Approved Time", Color.BLACK);
            if (lValue.contains(".")) {
                mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)), Color.BLACK);
            } else {
                mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)), Color.BLACK);
            }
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

            // Column 13 holds "lat,lon,alt" optionally followed by an address. Fewer than three
            // parts, or a part that is not a number, throws here.
            String[] lValues = gValues.get(13).split(",");
            Double lLat = Double.parseDouble(lValues[0]);
            Double lLon = Double.parseDouble(lValues[1]);
            Double lAlt = Double.parseDouble(lValues[2]);
            // The address may itself contain commas, so every part from index 3 on is joined back,
            // e.g. "12.9,77.6,900,MG Road,Pune" gives the address "MG Road,Pune".
            if (lValues.length > 3) {
                String lAddress = lValues[3];
                for (int kk = 4; kk < lValues.length; kk++) {
                    lAddress += "," + lValues[kk];
                }
                mStockViewTable.createRow();
                mStockViewTable.addView("Address", Color.BLACK);
                // HTML collapses newlines, so they become <br> to keep the address's line breaks.
                mStockViewTable.addView(lAddress.replace("\n","<br>"), Color.BLACK);
                mStockViewTable.addRow();
            }

            mStockViewTable.createRow();
            mStockViewTable.addView("Mark in Location", Color.BLACK);
            mStockViewTable.addLocation(lLat, lLon, Color.BLACK);
            mStockViewTable.addRow();
        } else {
            // Summary levels: the first heading names the level, followed by the three count
            // headings.
            if (gLevelValue == 2) {
                mStockViewTable.addHView("ZSM", Color.BLACK);
            } else if (gLevelValue == 3) {
                mStockViewTable.addHView("RSM", Color.BLACK);
            } else if (gLevelValue == 4) {
                mStockViewTable.addHView("ASM", Color.BLACK);
            } else if (gLevelValue == 5) {
                mStockViewTable.addHView("TSM", Color.BLACK);
            }
            mStockViewTable.addHView("Not Marked", Color.BLACK);
            mStockViewTable.addHView("Marked", Color.BLACK);
            mStockViewTable.addHView("Total", Color.BLACK);
            mStockViewTable.addRow();

            // gValues is one flat row-major list, so its size divided by the column count gives
            // the row count, e.g. 15 values with 5 headers give 3 rows. k then steps by 5 to the
            // start of each row.
            lSize = gValues.size() / gHeaderValues.size();

            mStockViewTable.addRow();
            int k = 0;
            int lTotals[] = new int[4];
            lTotals[0] = 0;
            lTotals[1] = 0;
            lTotals[2] = 0;
            lTotals[3] = 0;

            int j = 0;
            for (int i = 0; i < lSize; i++) {
                // Tapping a row calls the "ok" bridge with the row's column 0 code, escaped so it
                // cannot end the quoted string. Column 1 is the row's label, and columns 2 to 4
                // are the counts.
                mStockViewTable.createInterfaceRow("onclick=ok.performClick('" + toJsStringLiteral(gValues.get(k + 0)) + "')");
                mStockViewTable.addLView(gValues.get(k + 1), Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 2), Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 3), Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 4), Color.BLACK);
                // Count columns 2, 3 and 4 add into slots 1, 2 and 3. A non-numeric cell is read
                // by svUtils.toINT.
                for (j = 2; j < 5; j++) {
                    lTotals[j - 1] += svUtils.toINT(gValues.get(k + j));
                }
                k += gHeaderValues.size();
                mStockViewTable.addRow();
            }
            mStockViewTable.createRow();
            mStockViewTable.addView("Total", Color.BLACK);
            // Prints slots 1 to 3 after the "Total" label, so the footer's columns line up with
            // Not Marked, Marked and Total.
            for (j = 1; j < 4; j++) {
                mStockViewTable.addView(lTotals[j] + "", Color.BLACK);
            }
            mStockViewTable.addRow();
        }
        mStockViewTable.closetable();
        String html = "<html><head>" + svUtils.getCSSForTable() + "</head><body>" + mStockViewTable.getData() + "</Body></HTML>";
        // The page is passed as base64, so characters such as '#' or '%' in the table are not
        // misread by loadData. On Android, getBytes encodes as UTF-8, which matches the declared
        // charset.
        String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);

        final WebView mWebview = (WebView) findViewById(R.id.webViewData);
        mWebview.getSettings().setJavaScriptEnabled(true); // enable javascript

        // The name "ok" must match the "ok.performClick" calls written into each row.
        // @JavascriptInterface is required for the method to be reachable from page script.
        mWebview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick(String pPath) {
                processClick(pPath);
            }
        }, "ok");

        mWebview.loadData(base64, "text/html; charset=utf-8", "base64");

        sendhandlerMessage(1, "Ready....");

    }

    private static String toJsStringLiteral(String pValue) {
        String lValue = String.valueOf(pValue);
        StringBuilder lBuilder = new StringBuilder(lValue.length() * 2);
        for (int i = 0; i < lValue.length(); i++) {
            char c = lValue.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                lBuilder.append(c);
            } else {
                lBuilder.append(String.format("\\u%04x", (int) c));
            }
        }
        return lBuilder.toString();
    }

    /**
     * At levels 2 to 5, starts a new instance of this activity for the next level, filtered by the
     * clicked row's code.
     */
    protected void processClick(String pCodePassed) {
        if (gLevelValue == 6) {

        } else {
            SharedPreferences prefs = this.getSharedPreferences(
                    "com.lordalix.cremica.app", Context.MODE_PRIVATE);

            String sheetinurl = null;

            // Falls back to "" when the "sheetinurl" key is not stored.
            if (prefs != null) {
                sheetinurl = prefs.getString("sheetinurl", "");
            }


            Intent lIntent = new Intent(this, svSecPJPReportHourly.class);
            // A level 5 click leads to level 6, which reads sheet 2, so the book id is cut out of
            // the stored feed URL, e.g. ".../feeds/list/ABC/2/private/full" leaves "ABC".
            if (gLevelValue == 5)
            {
                sheetinurl = sheetinurl.replace("https://spreadsheets.google.com/feeds/list/","").replace("/2/private/full","");
                lIntent.putExtra("Book", sheetinurl);
            }else
            {
                lIntent.putExtra("Book","1DjqQT8rrU-KV6M8Z8bAnkLqyeU69R-8WRoJNM8xYa6s");
            }
            // Each level filters the next by its own id column: level 2 by zsmid, 3 by asmid, 4 by
            // tlid, and 5 by code.
            lIntent.putExtra("Level", gLevelValue + 1);
            if (gLevelValue == 2) {
                lIntent.putExtra("Query", "zsmid=" + pCodePassed);
            } else if (gLevelValue == 3) {
                lIntent.putExtra("Query", "asmid=" + pCodePassed);
            } else if (gLevelValue == 4) {
                lIntent.putExtra("Query", "tlid=" + pCodePassed);
            } else if (gLevelValue == 5) {
                lIntent.putExtra("Query", "code=" + pCodePassed);
            }
            // These extras are the same for every drill-down; only "Book", "Level" and "Query"
            // change.
            lIntent.putExtra("ShowButton", false);
            lIntent.putExtra("CustomLoader", true);
            lIntent.putExtra("Columnvalues", "");
            lIntent.putExtra("Selector", "");
            lIntent.putExtra("Fixed", true);
            lIntent.putExtra("NoSelector", true);
            lIntent.putExtra("Title", "PJP Summary");
            startActivity(lIntent);
        }

    }
}
