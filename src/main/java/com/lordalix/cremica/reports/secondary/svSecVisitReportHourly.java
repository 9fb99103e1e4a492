/*
 * Shows a drill-down visit report in a WebView, one screen per hierarchy level passed in the
 * "Level" extra. startLoading fetches rows on a background thread into the inherited gHeaderValues
 * and gValues lists. At level 7 it reads a dated store-location book; at other levels it reads a
 * spreadsheet worksheet numbered by the level. It reports the outcome through sendhandlerMessage.
 * customeLoader turns the flat lists into an HTML table, one record per gHeaderValues.size()
 * entries. At levels 2 to 6 each row carries an encoded id, and tapping it reaches processClick
 * through the "ok" JavaScript interface, which starts this same activity one level deeper,
 * filtered on that id.
 */
package com.lordalix.cremica.reports.secondary;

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
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svSecVisitReportHourly extends svReportCombo {

    /**
     * Holds this activity so the anonymous Runnable and the JavaScript interface object can pass
     * it as a Context.
     */
    svSecVisitReportHourly gSalesUpdateActivity;

    /**
     * Report level, 2 to 7 in the branches below; 7 selects the per-visit detail source and
     * layout, and the others select the summary table.
     */
    int gLevelValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gSalesUpdateActivity = this;
        mStockViewTable = new svHTMLTable(gSalesUpdateActivity, R.id.layout_stock_table, true);
        if (savedInstanceState == null) {
            // A fresh start reads the level from the launching intent, as processClick supplies
            // it; getExtras() returns null if the intent has no extras.
            gLevelValue = getIntent().getExtras().getInt("Level");
        } else {
            gLevelValue = savedInstanceState.getInt("Level");
        }
        startLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored under the same key onCreate reads back, so a recreated activity reloads the same
        // level.
        savedInstanceState.putInt("Level", gLevelValue);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void startLoading() {

        // Shown on the UI thread before the worker starts; each exit path of the worker dismisses
        // it.
        final ProgressDialog pLoading = new ProgressDialog(gSalesUpdateActivity);
        pLoading.setIndeterminate(true);
        pLoading.setMessage("Connecting to Server..");
        pLoading.show();

        Thread t = new Thread(new Runnable() {
                public void run() {
                    int lStatus;
                    String lSALESURL;

                    int lLevel = gLevelValue;
                    if (gLevelValue == 7) {
                        int lDay = svUtilities.getDay();
                        String lMonth = svUtilities.getMonth();
                        int lYear = svUtilities.getYear();
                        // The book name comes from the current month and year, and the query is
                        // narrowed to today's date.
                        String lBook = "storelocation_" + lMonth + "_" + lYear;
                        // The month string must parse as an integer, or this throws on the worker
                        // thread.
                        String lDate = svUtilities.getFormattedDate(lDay, Integer.parseInt(lMonth), lYear);
                        String lQuery = gQuery + " AND date=" + lDate;
                        lStatus = svMobileServer.getDatafromServer(mMessenger,
                                    lBook,
                                    "data",
                                    lQuery,
                                    gHeaderValues,
                                    gValues,
                                    "",
                                    false,
                                    "");
                        // Any status other than 1 counts as failure; message code 9999 carries the
                        // text to display.
                        if (lStatus != 1) {
                            pLoading.dismiss();
                            sendhandlerMessage(9999, "Unable to get data.");
                            return;
                        }
                    } else {
                        // The level number doubles as the worksheet index in the feed URL, so
                        // level 3 reads worksheet 3 of gBookname.
                        lSALESURL = "https://spreadsheets.google.com/feeds/list/" + gBookname + "/" + lLevel + "/private/full";
                        svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity, mMessenger);
                        String lQuery = gQuery;
                        lStatus = lToeknServer.getDatafromServer(lSALESURL,
                                    lQuery,
                                    gHeaderValues,
                                    gValues,
                                    "",
                                    false);
                        if (lStatus != 1) {
                            // Status 2 means an empty result and 0 a connection failure; any other
                            // non-1 value gets the generic text.
                            if (lStatus == 2) {
                                sendhandlerMessage(9999, "No Data Found.");
                            } else if (lStatus == 0) {
                                sendhandlerMessage(9999, "Could Not Connect.");
                            } else {
                                sendhandlerMessage(9999, "Unable to Fetch Data.");
                            }
                            pLoading.dismiss();
                            return;
                        }
                    }
                    // Code 23 signals that the lists are filled; the dialog is dismissed after the
                    // message is queued.
                    sendhandlerMessage(23, "update");
                    pLoading.dismiss();
                }
            });
        t.start();
    }


    @Override
    protected void customeLoader() {
        // Clears the previous content so each call rebuilds the whole table from the current
        // lists.
        mStockViewTable.reset();

        mStockViewTable.createRow();

        if (gLevelValue == (7)) {

            mStockViewTable.addHView("Time", Color.BLACK);
            mStockViewTable.addHView("Outlet", Color.BLACK);
            mStockViewTable.addHView("Outlet Code", Color.BLACK);
            mStockViewTable.addHView("Distributor", Color.BLACK);
            mStockViewTable.addHView("Microdistributor", Color.BLACK);
            mStockViewTable.addHView("Outlet Target", Color.BLACK);
            mStockViewTable.addHView("Counter Vol", Color.BLACK);
            mStockViewTable.addHView("Counter Value", Color.BLACK);
            mStockViewTable.addHView("      Order       ", Color.BLACK);
            mStockViewTable.addHView("Total", Color.BLACK);
            mStockViewTable.addHView("Remarks", Color.BLACK);
            mStockViewTable.addHView("Dealer Remarks", Color.BLACK);
            mStockViewTable.addHView("Address", Color.BLACK);
            mStockViewTable.addHView("Location", Color.BLACK);
            mStockViewTable.addHView("IMEI", Color.BLACK);
            mStockViewTable.addHView("Stock", Color.BLACK);
            mStockViewTable.addHView("Total Stock", Color.BLACK);

            mStockViewTable.addRow();
            int k = 0;
            // Row count is the flat value count divided by fields per record. For example, 60
            // values with 20 headers give 3 rows, and the second row reads from k = 20; any
            // remainder is dropped by integer division.
            final int lSize = gValues.size() / gHeaderValues.size();
            for (int i = 0; i < lSize; i++) {
                mStockViewTable.createRow();
                // Fields 2 to 18 map in order onto the 17 headers above, so field 10 is Order and
                // field 15 is Location; fields 0 and 1 are not shown. Each record needs at least
                // 19 values.
                for (int j = 2; j <= 18; j++) {

                    if (j == 10) {
                        // Order column: one line per item, fields separated by "--"
                        String lValues = gValues.get(k + j);
                        if (lValues != null && lValues.length() > 0) {
                            // The order items go into a separate table whose HTML becomes a single
                            // cell of the outer row.
                            svHTMLTable lTable = new svHTMLTable(gSalesUpdateActivity, R.id.layout_stock_table, true);
                            lTable.reset();
                            lTable.createRow();
                            lTable.addView("Model", Color.BLACK);
                            lTable.addView("Price", Color.BLACK);
                            lTable.addView("Quantity", Color.BLACK);
                            lTable.addRow();

                            // For example, the line "a--M1--100--2--b--M2--50--1" yields the rows
                            // (M1, 100, 2) and (M2, 50, 1).
                            String[] lValuesN = gValues.get(k + j).split("\n");
                            for (int kk = 0; kk < lValuesN.length; kk++) {
                                String[] lValuesO = lValuesN[kk].split("--");

                                // Each line is read as groups of four "--" fields, and the first
                                // field of each group is skipped. Trailing fields that do not make
                                // a full group of four are not shown.
                                for (int jj = 0; jj + 3 < lValuesO.length; jj += 4) {
                                    lTable.addView(htmlText(lValuesO[jj + 1]), Color.BLACK);
                                    lTable.addView(htmlText(lValuesO[jj + 2]), Color.BLACK);
                                    lTable.addView(htmlText(lValuesO[jj + 3]), Color.BLACK);
                                    lTable.addRow();
                                }
                            }
                            lTable.closetable();
                            mStockViewTable.addView(lTable.getData(), Color.BLACK);
                        } else {
                            mStockViewTable.addView("", Color.BLACK);
                        }
                    } else if (j  == 15) {
                        // The location cell is "lat,lon[,zoom]"; a cell without latitude and
                        // longitude shows blank. A non-number throws. Zoom is parsed but only lat
                        // and lon are passed on.
                        String[] lValues = gValues.get(k + j).split(",");
                        if (lValues.length >= 2) {
                            final Double lLat = Double.parseDouble(lValues[0]);
                            final Double lLon = Double.parseDouble(lValues[1]);
                            final Double lZoom = lValues.length > 2 ? Double.parseDouble(lValues[2]) : null;
                            mStockViewTable.addLocation(lLat, lLon, Color.BLACK);
                        } else {
                            mStockViewTable.addView(" ", Color.BLACK);
                        }
                    } else {
                        // All remaining fields are HTML-escaped, with a trailing space appended.
                        mStockViewTable.addView(htmlText(gValues.get(k + j) + " "), Color.BLACK);
                    }

                }
                k += gHeaderValues.size();
                mStockViewTable.addRow();
            }
        } else {
            // The first header labels the grouping column for the level; levels 5 and 6 share the
            // same label.
            if (gLevelValue == (2)) {
                mStockViewTable.addHView("ZSM", Color.BLACK);
            } else if (gLevelValue == (3)) {
                mStockViewTable.addHView("RSM", Color.BLACK);
            } else if (gLevelValue == (4)) {
                mStockViewTable.addHView("ASM", Color.BLACK);
            } else if (gLevelValue == (5)) {
                mStockViewTable.addHView("TSM", Color.BLACK);
            } else if (gLevelValue == (6)) {
                mStockViewTable.addHView("TSM", Color.BLACK);
            }

            mStockViewTable.addHView("Today", Color.BLACK);
            mStockViewTable.addHView("MTD", Color.BLACK);
            mStockViewTable.addHView("Dealers", Color.BLACK);
            mStockViewTable.addHView("Days", Color.BLACK);
            mStockViewTable.addHView("Reportess", Color.BLACK);
            mStockViewTable.addRow();
            final int lSize = gValues.size() / gHeaderValues.size();
            int k = 0;
            mStockViewTable.addRow();
            // Slot j - 1 accumulates field j for j = 2 to 6, so slots 1 to 5 hold the sums of the
            // five numeric columns.
            int[] lTotals = new int[7];
            lTotals[0] = 0;
            lTotals[1] = 0;
            lTotals[2] = 0;
            lTotals[3] = 0;
            lTotals[4] = 0;
            lTotals[5] = 0;
            lTotals[6] = 0;
            for (int i = 0; i < lSize; i++) {
                final String id = gValues.get(k + 0);
                // URL-safe Base64 without padding or wrapping uses only letters, digits, '-' and
                // '_'. The id therefore cannot close the quoted JavaScript string or the
                // attribute. A null id yields an empty string.
                final String lEncodedId = id == null ? "" : Base64.encodeToString(id.getBytes(),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                // The object name "ok" must match the name registered with addJavascriptInterface
                // below.
                final String lpath = "onclick=ok.performClick('" + lEncodedId + "')";
                mStockViewTable.createInterfaceRow(lpath);
                // Field 0 is used only as the click id; field 1 is the visible row label and
                // fields 2 to 6 the figures.
                mStockViewTable.addLView(htmlText(gValues.get(k + 1)), Color.BLACK);
                mStockViewTable.addView(htmlText(gValues.get(k + 2)), Color.BLACK);
                mStockViewTable.addView(htmlText(gValues.get(k + 3)), Color.BLACK);
                mStockViewTable.addView(htmlText(gValues.get(k + 4)), Color.BLACK);
                mStockViewTable.addView(htmlText(gValues.get(k + 5)), Color.BLACK);
                mStockViewTable.addView(htmlText(gValues.get(k + 6)), Color.BLACK);
                for (int j = 2; j < 7; j++) {
                    lTotals[j - 1] += svUtils.toINT(gValues.get(k + j));
                }
                k += gHeaderValues.size();
                mStockViewTable.addRow();
            }
            // The totals row places "Total" under the label column, then slots 1 to 5 under fields
            // 2 to 6. For example, two rows with Today values 3 and 4 show 7.
            mStockViewTable.createRow();
            mStockViewTable.addView("Total", Color.BLACK);
            for (int j = 1; j < 6; j++) {
                mStockViewTable.addView(lTotals[j] + "", Color.BLACK);
            }
            mStockViewTable.addRow();

        }
        mStockViewTable.closetable();
        final String htmlDocument =
            "<html>" +
            "<head>" +
            svUtils.getCSSForTable() +
            "</head>" +
            "<body>" +
            mStockViewTable.getData()
            + "</Body></HTML>";

        // Passing the page as Base64 to loadData keeps characters such as '#' or '%' in cell text
        // from being read as URL syntax.
        final String base64 = Base64.encodeToString(htmlDocument.getBytes(), Base64.DEFAULT);
        WebView mWebview = (WebView) findViewById(R.id.webViewData);
        // JavaScript must be on for the onclick handlers in the summary rows to run.
        mWebview.getSettings().setJavaScriptEnabled(true);

        // The @JavascriptInterface annotation is what lets page script call performClick on
        // current Android versions.
        mWebview.addJavascriptInterface(new Object()
            {
                @JavascriptInterface
                public void performClick(String pPath) {
                    String lCode;
                    try {
                        // Decoding uses the same URL-safe alphabet as the encoder; malformed input
                        // throws and the click is silently dropped.
                        lCode = new String(Base64.decode(pPath, Base64.URL_SAFE));
                    } catch (IllegalArgumentException e) {
                        return;
                    }
                    processClick(lCode);
                }
            }, "ok");

        mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
    }

    /**
     * Null passes through unchanged. Otherwise characters such as <, >, & and quotes become
     * entities, so cell text cannot form markup.
     */
    private static String htmlText(String pValue) {
        return pValue == null ? null : TextUtils.htmlEncode(pValue);
    }

    protected void processClick(String pCodePassed) {
        // Level 7 is the deepest level, so its rows start no further screen.
        if (gLevelValue == 7) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
        String sheetinurl = null;
        if (prefs != null) {
            sheetinurl = prefs.getString("sheetinurl", "");
        }

        // Each drill-down reopens this same activity; the clicked id becomes the filter for the
        // next level.
        Intent lIntent = new Intent(this, svSecVisitReportHourly.class);
        if (gLevelValue == 7) {
            sheetinurl = sheetinurl.replace("https://spreadsheets.google.com/feeds/list/", "").replace("/2/private/full", "");
            lIntent.putExtra("Book", sheetinurl);
        } else {
            lIntent.putExtra("Book", "YOUR_SPREADSHEET_ID");
        }
        // The query key depends on the current level. For example, clicking a row with id R1 at
        // level 3 starts level 4 with the query "rsmid=R1".
        lIntent.putExtra("Level", (gLevelValue + 1));
        if (gLevelValue == 2) {
            lIntent.putExtra("Query", "zsmid=" + pCodePassed);
        } else if (gLevelValue == 3) {
            lIntent.putExtra("Query", "rsmid=" + pCodePassed);
        } else if (gLevelValue == 4) {
            lIntent.putExtra("Query", "asmpid=" + pCodePassed);
        } else if (gLevelValue == 5) {
            lIntent.putExtra("Query", "tsmid=" + pCodePassed);
        } else if (gLevelValue == 6) {
            lIntent.putExtra("Query", "uin=" + pCodePassed);
        } else if (gLevelValue == 7) {
            lIntent.putExtra("Query", "uin=" + pCodePassed);
        }
        // These fixed settings are passed the same way on every drill-down.
        lIntent.putExtra("ShowButton", false);
        lIntent.putExtra("CustomLoader", true);
        lIntent.putExtra("Columnvalues", "");
        lIntent.putExtra("Selector", "");
        lIntent.putExtra("Fixed", true);
        lIntent.putExtra("NoSelector", true);
        lIntent.putExtra("Title", "Visit Summary");

        startActivity(lIntent);
    }


}
