/*
 * Shows one person's month as a colored per-day table of in and out status, times, final status
 * and working hours. startLoading sets the sheet to the month number and the query to code= with
 * the selected code, then calls loadStockData on a worker thread. customeLoader reads day i's
 * record from gValues at index i+1 and splits it on commas. The first field is an integer status
 * that picks the row color. Records with more fields supply the in and out details. The day count
 * is built from svUtilities.getYear() and gCalMonth.
 */
package com.lordalix.cremica.attendance.monthly;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.Calendar;

public class svMonthwiseAttendance extends svReportCombo {

    svMonthwiseAttendance gSalesUpdateActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gSalesUpdateActivity = this;
        mStockViewTable = new svHTMLTable(gSalesUpdateActivity, R.id.layout_stock_table, true);
        if (gDayShow == false) {
            Spinner lDaysCombo = (Spinner) findViewById(R.id.spin_days);
            lDaysCombo.setVisibility(View.GONE);
        }
    }

    @Override
    protected void startLoading() {

        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(gSalesUpdateActivity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Connecting to Server..");
        progressDialog.show();

        Thread t = new Thread(new Runnable() {
            public void run() {

                if (gSelectedItem == null) {
                    sendhandlerMessage(9999, "No Data....");
                    progressDialog.dismiss();
                } else {
                    String lID = gSelectedItem.split(",")[0];
                    try {
                        // The sheet is the bare month number, for example "11" for month 11.
                        gSheetName = "" + gCalMonth;
                        gCacheFile = "";
                        gQuery = "code=" + lID;
                    } catch (Exception e) {
                        sendhandlerMessage(9999, "Invalid date....");
                        progressDialog.dismiss();
                        return;
                    }
                    loadStockData();
                    progressDialog.dismiss();
                }

            }
        });
        t.start();
    }

    @Override
    protected void customeLoader() {

        mStockViewTable.reset();
        mStockViewTable.createRow();

        mStockViewTable.addView("Day", Color.BLACK);
        mStockViewTable.addView("In\n Status", Color.BLACK);
        mStockViewTable.addView("In\n Time", Color.BLACK);
        mStockViewTable.addView("Out Status", Color.BLACK);
        mStockViewTable.addView("Out Time", Color.BLACK);
        mStockViewTable.addView("Final\n Status", Color.BLACK);
        mStockViewTable.addView("Working\n Hours", Color.BLACK);
        mStockViewTable.addRow();

        Calendar calendar = Calendar.getInstance();
        // Setting day 1 before the month keeps a current day such as the 31st from rolling a
        // shorter month forward.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, svUtilities.getYear());
        calendar.set(Calendar.MONTH, gCalMonth - 1);
        int numDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 1; i <= numDays; i++) {
            // Day i reads index i+1, so a 31-day month reads indexes 2 to 32.
            String[] lValues = gValues.get(i + 1).toString().split(",");
            // This parse sits outside the per-day try, so a non-integer first field throws out of
            // customeLoader and stops the whole render.
            int lStatus = Integer.parseInt(lValues[0]);
            // The row color depends only on the status: -1 is light red, 10 or 18 is green, 17 or
            // 20 is red, and any other value is blue.
            if (lStatus == -1)
                mStockViewTable.createRow("#FF9999");
            else if (lStatus == 10 || lStatus == 18)
                mStockViewTable.createRow("#39ac39");
            else if (lStatus == 17 || lStatus == 20)
                mStockViewTable.createRow("#ff6666");
            else
                mStockViewTable.createRow("#0080ff");
            try {

                // A full record maps field 0 to in status, 1 to in time, 2 to out status, 3 to out
                // time, 4 to final status and 5 to hours. A record with two to five fields throws
                // inside this try.
                if (lValues.length > 1) {
                    int lOutStatus = Integer.parseInt(lValues[2]);
                    mStockViewTable.addView("" + i, Color.BLACK);
                    mStockViewTable.addView(svUtils.getAttendanceString(lStatus), Color.BLACK);
                    mStockViewTable.addView(lValues[1], Color.BLACK);
                    mStockViewTable.addView(svUtils.getAttendanceString(lOutStatus), Color.BLACK);
                    mStockViewTable.addView(lValues[3], Color.BLACK);
                    mStockViewTable.addView(svUtils.getAttendanceString(Integer.parseInt(lValues[4])), Color.BLACK);
                    mStockViewTable.addView(lValues[5], Color.BLACK);

                    mStockViewTable.addRow();
                } else {
                    // A single-field record shows only the day and its status, leaving the
                    // remaining cells empty.
                    mStockViewTable.addView("" + i, Color.BLACK);
                    mStockViewTable.addView(svUtils.getAttendanceString(lStatus), Color.BLACK);
                    mStockViewTable.addView("", Color.BLACK);
                    mStockViewTable.addView("", Color.BLACK);
                    mStockViewTable.addView("", Color.BLACK);
                    mStockViewTable.addRow();
                }
            } catch (Exception e) {
                // The catch is per day, so a failing day is reported and the loop moves on to the
                // next day.
                sendhandlerMessage(1, e.getMessage());
            }
        }
        mStockViewTable.closetable();
        String html = "<html><head>" + svUtils.getCSSForTable() + "</head><body>" + mStockViewTable.getData() + "</Body></HTML>";
        // Base64 encoding lets loadData take the page without escaping '#' or '%' characters in
        // the markup.
        String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
        WebView mWebview = (WebView) findViewById(R.id.webViewData);
        mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
        sendhandlerMessage(1, "Ready....");
    }
}
