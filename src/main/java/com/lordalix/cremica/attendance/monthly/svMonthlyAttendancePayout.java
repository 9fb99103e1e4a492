/*
 * Shows one person's monthly attendance and payout record as a two-column label and value table in
 * a WebView. startLoading shows a progress dialog and then, on a worker thread, fills the
 * inherited request fields and calls loadStockData. The request uses a book, a sheet and a code
 * taken from gSelectedItem. customeLoader reads gValues in one fixed order: six identity fields,
 * one value per day of the pay period, then 28 summary fields. A single running index k pairs each
 * value with its label, so the label order must match the value order exactly.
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

public class svMonthlyAttendancePayout extends svReportCombo {

    /**
     * Holds this activity so the anonymous Runnable below can use it as the Context for the
     * progress dialog.
     */
    svMonthlyAttendancePayout gSalesUpdateActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gSalesUpdateActivity = this;
        mStockViewTable = new svHTMLTable(gSalesUpdateActivity, R.id.layout_stock_table, true);
        // When the base class reports that days are not chosen, the day spinner is removed from
        // the layout entirely.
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

        // The null check and the request setup run on a separate thread, and each branch below
        // dismisses the dialog itself.
        Thread t = new Thread(new Runnable() {
            public void run() {
                if (gSelectedItem == null) {
                    sendhandlerMessage(9999, "No Data....");
                    progressDialog.dismiss();
                } else {
                    // Only the part before the first comma is sent, so an item "E102,xyz" gives
                    // the query code=E102.
                    String lID = gSelectedItem.split(",")[0];
                    try {
                        // The book name embeds month and year; for example, month 3 gives
                        // attendance_payout_ALL_3_ followed by the year.
                        gBookname = "attendance_payout_ALL_" + gCalMonth + "_" + gCalYear;
                        gSheetName = "Attendance";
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
        // Resetting drops the rows from any earlier load, so repeated loads do not stack their
        // tables.
        mStockViewTable.reset();
        mStockViewTable.createRow();
        String lHeadersStart = "Code,Name,DOJ,DOL,Status,Weekoff";
        String lHeadersEnd = "P+ NB+MP,W+MW,PM,C,A+MA,CL,H,WA,PW,Comp Off Accepted,Comp Off Available for Leave,Leaves Taken,Leave Carried,Leave Earned,LWP,Balance Leave,Manual Attendance,Man Days,Payable Days,TL,ASM(T),City,State,Mobile,Type,Funding,Tier Salary,AgencyID";
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, gCalYear);
        calendar.set(Calendar.MONTH, gCalMonth - 1);
        calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        Calendar calendarL = Calendar.getInstance();
        // Month 1 gives MONTH -1, which Calendar rolls back to December of the year before.
        calendarL.set(Calendar.DAY_OF_MONTH, 1);
        calendarL.set(Calendar.YEAR, gCalYear);
        calendarL.set(Calendar.MONTH, gCalMonth - 2);
        // The previous month's length sets where the first day loop stops: a 31-day month gives
        // days 26 to 31 (six rows), and a common-year February gives 26 to 28 (three rows).
        int numDaysL = calendarL.getActualMaximum(Calendar.DAY_OF_MONTH);

        try {
            int k = 0;
            int i;
            String lValues[] = lHeadersStart.split(",");
            // The first six values are fixed identity fields, and k counts every gValues entry
            // consumed so far.
            for (i = 0; i < 6; i++) {
                mStockViewTable.createRow();
                mStockViewTable.addView(lValues[i], Color.BLACK);
                mStockViewTable.addView(gValues.get(i).toString(), Color.BLACK);
                mStockViewTable.addRow();
                k++;
            }

            // Day columns run from the 26th of the previous month to the 25th of this month
            for (i = 26; i <= numDaysL; i++) {
                mStockViewTable.createRow();
                mStockViewTable.addView("" + i, Color.BLACK);
                mStockViewTable.addView(gValues.get(k).toString(), Color.BLACK);
                mStockViewTable.addRow();
                k++;
            }

            // The total number of values read is 6 plus the previous month's days from the 26th
            // on, plus 25, plus 28. After a 31-day month that comes to 65 entries.
            for (i = 1; i <= 25; i++) {
                mStockViewTable.createRow();
                mStockViewTable.addView("" + i, Color.BLACK);
                mStockViewTable.addView(gValues.get(k).toString(), Color.BLACK);
                mStockViewTable.addRow();
                k++;
            }

            lValues = lHeadersEnd.split(",");
            for (i = 0; i < lValues.length; i++) {
                mStockViewTable.createRow();
                mStockViewTable.addView(lValues[i], Color.BLACK);
                mStockViewTable.addView(gValues.get(k).toString(), Color.BLACK);
                mStockViewTable.addRow();
                k++;
            }
        } catch (Exception e) {
            // If gValues is shorter than expected, get throws and the message is reported, but the
            // rows built so far are still closed and shown.
            sendhandlerMessage(1, e.getMessage());
        }
        mStockViewTable.closetable();
        String html = "<html><head>" + svUtils.getCSSForTable() + "</head><body>" + mStockViewTable.getData() + "</Body></HTML>";
        // Base64 encoding lets loadData take the page without escaping any '#' or '%' characters
        // in the markup.
        String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
        WebView mWebview = (WebView) findViewById(R.id.webViewData);
        mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
        sendhandlerMessage(1, "Ready....");
    }
}
