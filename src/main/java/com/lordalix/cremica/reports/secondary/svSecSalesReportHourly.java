/*
 * Shows a drill-down sales report as an HTML table in a WebView, with the data fetched on a worker
 * thread. Levels 2 to 6 come from a Google Sheets list feed whose sheet number is the level. Each
 * of their rows shows eight values, and a footer sums seven of them. Tapping a row reopens this
 * activity at the next level, filtered by the row's code. Level 7 instead reads today's entries
 * from a month-named "storelocation" book through svMobileServer and lists one row per outlet
 * entry, with its location shown as a map position.
 */
package com.lordalix.cremica.reports.secondary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

public class svSecSalesReportHourly extends svReportCombo {

    /**
     * Report level: 2 to 6 are summary levels and 7 is the per-outlet listing; the value picks the
     * data source, the layout and the drill-down query.
     */
    int gLevelValue;
    /**
     * Reference to this activity, used as the Context by the Runnable and by the table builder.
     */
    svSecSalesReportHourly gSalesUpdateActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gSalesUpdateActivity = this;
        mStockViewTable = new svHTMLTable(gSalesUpdateActivity, R.id.layout_stock_table, true);

        // The launching intent must carry extras. A recreated activity keeps its level from the
        // saved Bundle.
        if (savedInstanceState == null) {
            gLevelValue = getIntent().getExtras().getInt("Level");
        } else {
            gLevelValue = savedInstanceState.getInt("Level");
        }
        startLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved under the "Level" key that onCreate reads back.
        savedInstanceState.putInt("Level", gLevelValue);
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * The fetch runs on a new thread because Android forbids network calls on the main thread.
     * Message 23 is sent on success and 9999 with an error text otherwise, and the dialog is
     * dismissed on every path.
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
                int lLevel = gLevelValue;
                // the outlet level reads today's entries from the monthly store location book
                if (gLevelValue == 7) {
                    int lDay = svUtilities.getDay();
                    String lMonth = svUtilities.getMonth();
                    int lYear = svUtilities.getYear();
                    // The book name is built from the current month and year, and the query is
                    // narrowed to today, e.g. gQuery "uin=123" becomes "uin=123 AND date=<today>".
                    // Any status other than 1 gives the same error message.
                    String lBook = "storelocation_" + lMonth + "_" + lYear;
                    String lDate = svUtilities.getFormattedDate(lDay, Integer.parseInt(lMonth), lYear);
                    String lQuery = gQuery + " AND date=" + lDate;
                    if (svMobileServer.getDatafromServer(mMessenger, lBook, "data", lQuery, gHeaderValues, gValues, "", false, "") != 1) {
                        progressDialog.dismiss();
                        sendhandlerMessage(9999, "Unable to get data.");
                    } else {
                        progressDialog.dismiss();
                        sendhandlerMessage(23, "update");
                    }
                } else {
                    // Summary levels read the sheet whose number equals the level, e.g. level 4
                    // reads ".../<book>/4/private/full".
                    String lSALESURL = "https://spreadsheets.google.com/feeds/list/" + gBookname + "/" + lLevel + "/private/full";
                    svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity, mMessenger);
                    String lQuery = gQuery;
                    // Status 1 means success, 2 means no rows, 0 means no connection, and any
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
            }
        });
        t.start();

    }

    @Override
    protected void customeLoader() {
        int lSize;
        // Starts from an empty table, so a reload never appends to earlier content.
        mStockViewTable.reset();
        mStockViewTable.createRow();
        if (gLevelValue == 7) {
            // Seventeen headings, one for each of columns 2 to 18 in the loop below; columns 0 and
            // 1 are not shown.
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
            // gValues is a flat row-major list, so dividing by the column count gives the row
            // count, and k steps to the start of each row.
            lSize = gValues.size() / gHeaderValues.size();

            for (int i = 0; i < lSize; i++) {
                mStockViewTable.createRow();

                for (int j = 2; j <= 18; j++) {
                    // column 15 holds "lat,lon,alt" and is shown as a location
                    if (j == 15) {
                        String[] lValues = gValues.get(k + j).split(",");
                        Double lLat = Double.parseDouble(lValues[0]);
                        Double lLon = Double.parseDouble(lValues[1]);
                        Double lAlt = Double.parseDouble(lValues[2]);
                        mStockViewTable.addLocation(lLat, lLon, Color.BLACK);
                    } else {
                        // Every other cell gets a trailing space after its value.
                        mStockViewTable.addView(gValues.get(k + j) + " ", Color.BLACK);
                    }
                }
                k += gHeaderValues.size();
                mStockViewTable.addRow();
            }
        } else {
            // Summary levels: level 5 and level 6 both get the "TSM" heading, followed by the
            // seven value headings.
            if (gLevelValue == 2) {
                mStockViewTable.addHView("ZSM", Color.BLACK);
            } else if (gLevelValue == 3) {
                mStockViewTable.addHView("RSM", Color.BLACK);
            } else if (gLevelValue == 4) {
                mStockViewTable.addHView("ASM", Color.BLACK);
            } else if (gLevelValue == 5) {
                mStockViewTable.addHView("TSM", Color.BLACK);
            } else if (gLevelValue == 6) {
                mStockViewTable.addHView("TSM", Color.BLACK);
            }
            mStockViewTable.addHView("FTD Vol", Color.BLACK);
            mStockViewTable.addHView("FTD Val", Color.BLACK);
            mStockViewTable.addHView("MTD Vol", Color.BLACK);
            mStockViewTable.addHView("MTD Val", Color.BLACK);
            mStockViewTable.addHView("Dealers", Color.BLACK);
            mStockViewTable.addHView("Days", Color.BLACK);
            mStockViewTable.addHView("Reportess", Color.BLACK);
            mStockViewTable.addRow();

            // Row count from the flat list, e.g. 18 values over 9 columns give 2 rows.
            lSize = gValues.size() / gHeaderValues.size();

            mStockViewTable.addRow();
            int k = 0;
            int lTotals[] = new int[9];
            lTotals[0] = 0;
            lTotals[1] = 0;
            lTotals[2] = 0;
            lTotals[3] = 0;
            lTotals[4] = 0;
            lTotals[5] = 0;
            lTotals[6] = 0;
            lTotals[7] = 0;
            lTotals[8] = 0;

            int j = 0;
            for (int i = 0; i < lSize; i++) {
                // A tap sends the row's column 0 code, escaped into a script string, to the "ok"
                // bridge. Column 1 is the label, and columns 2 to 8 are the values.
                mStockViewTable.createInterfaceRow("onclick=ok.performClick('" + toJsStringLiteral(gValues.get(k + 0)) + "')");
                mStockViewTable.addLView(gValues.get(k + 1), Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 2), Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 3), Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 4), Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 5), Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 6), Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 7), Color.BLACK);
                mStockViewTable.addView(gValues.get(k + 8), Color.BLACK);
                // Columns 2 to 8 add into slots 1 to 7, and svUtils.toINT converts each cell.
                for (j = 2; j < 9; j++) {
                    lTotals[j - 1] += svUtils.toINT(gValues.get(k + j));
                }
                k += gHeaderValues.size();
                mStockViewTable.addRow();
            }
            mStockViewTable.createRow();
            mStockViewTable.addView("Total", Color.BLACK);
            // Prints slots 1 to 7 after "Total", giving eight cells that line up under the label
            // and the seven value headings.
            for (j = 1; j < 8; j++) {
                mStockViewTable.addView(lTotals[j] + "", Color.BLACK);
            }
            mStockViewTable.addRow();
        }
        mStockViewTable.closetable();
        String html = "<html><head>" + svUtils.getCSSForTable() + "</head><body>" + mStockViewTable.getData() + "</Body></HTML>";
        // The page is passed as base64, so '#' and '%' in cells reach the WebView unchanged.
        // getBytes encodes as UTF-8 on Android, which matches the declared charset.
        String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);

        final WebView mWebview = (WebView) findViewById(R.id.webViewData);
        mWebview.getSettings().setJavaScriptEnabled(true); // enable javascript

        // The bridge name "ok" must match the onclick text written into each summary row.
        mWebview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick(String pPath) {
                processClick(pPath);
            }
        }, "ok");

        mWebview.loadData(base64, "text/html; charset=utf-8", "base64");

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
     * For levels 2 to 6, opens this activity at the next level, reading the book passed as "Book"
     * and filtered by the clicked code.
     */
    protected void processClick(String pCodePassed) {
        if (gLevelValue == 7) {

        } else {
            this.getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);

            Intent lIntent = new Intent(this, svSecSalesReportHourly.class);
            lIntent.putExtra("Book","1y1VVGht1BGW12APX3Vx-YZHKNBbuUYbN3Bw_uq3CJS0");
            lIntent.putExtra("Level", gLevelValue + 1);
            // The filter column depends on the current level: level 2 uses zsmid, 3 uses rsmid, 4
            // uses asmpid, 5 uses tsmid and 6 uses uin. A level 6 click therefore opens the level
            // 7 outlet listing for that uin.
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
            // Fixed extras shared by every drill-down; only "Level" and "Query" vary between
            // clicks.
            lIntent.putExtra("ShowButton", false);
            lIntent.putExtra("CustomLoader", true);
            lIntent.putExtra("Columnvalues", "");
            lIntent.putExtra("Selector", "");
            lIntent.putExtra("Fixed", true);
            lIntent.putExtra("NoSelector", true);
            lIntent.putExtra("Title", "Sales Summary");
            startActivity(lIntent);
        }

    }

}
