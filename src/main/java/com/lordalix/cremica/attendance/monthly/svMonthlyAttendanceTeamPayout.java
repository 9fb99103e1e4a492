/*
 * Builds the payout table for every member under the signed-in team lead and can save it as a CSV
 * file. startLoading reads the stored "code" preference and queries with tl= set to that code.
 * customeLoader overwrites gHeaderValues with its own column names, then lays out gValues row by
 * row, one table row per member. Each row consumes as many values as there are columns. menu_save
 * reads gHeaderValues and gValues in the same row-major layout to write payout_<month>_<year>.csv.
 * Both methods return early when gHeaderValues is empty.
 */
package com.lordalix.cremica.attendance.monthly;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.Calendar;

public class svMonthlyAttendanceTeamPayout extends svReportCombo {

    svMonthlyAttendanceTeamPayout gSalesUpdateActivity;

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
                // The preferences are read on the worker thread. A missing code becomes the text
                // "error", which is then sent as tl=error.
                SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
                String lSharedCode = null;
                if (prefs != null)
                    lSharedCode = prefs.getString("code", "error");

                // gSelectedItem must still be non-null for loading to start, even though the query
                // below uses the team code instead.
                if (gSelectedItem == null) {
                    sendhandlerMessage(9999, "No Data....");
                    progressDialog.dismiss();
                } else {
                    String lID = gSelectedItem.split(",")[0];
                    try {
                        gBookname = "attendance_payout_ALL_" + gCalMonth + "_" + gCalYear;
                        gSheetName = "Attendance";
                        gCacheFile = "";
                        gQuery = "tl=" + lSharedCode;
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
        // An empty header list means nothing was loaded, and returning here avoids dividing by
        // zero when the row count is computed below.
        if (gHeaderValues.size() == 0) {
            return;
        }

        mStockViewTable.reset();
        mStockViewTable.createRow();
        String lHeadersStart = "Code,Name,DOJ,DOL,Status,Weekoff";
        String lHeadersEnd = "P+ NB+MP,W+MW,PM,C,A+MA,CL,H,WA,PW,Comp Off Accepted,Comp Off Available for Leave,Leaves Taken,Leave Carried,Leave Earned,LWP,Balance Leave,Manual Attendance,Man Days,Payable Days,TL,ASM(T),City,State,Mobile,Type,Funding,Tier Salary,AgencyID";
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, gCalYear);
        calendar.set(Calendar.MONTH, gCalMonth - 1);
        calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        Calendar calendarL = Calendar.getInstance();
        // Day 1 is set before the month; otherwise a current day of the 31st combined with
        // February would roll into March and return March's length.
        calendarL.set(Calendar.DAY_OF_MONTH, 1);
        calendarL.set(Calendar.YEAR, gCalYear);
        calendarL.set(Calendar.MONTH, gCalMonth - 2);
        int numDaysL = calendarL.getActualMaximum(Calendar.DAY_OF_MONTH);

        try {
            int k = 0;
            int i;
            String lValues[] = lHeadersStart.split(",");
            mStockViewTable.createRow();
            for (i = 0; i < 6; i++) {
                mStockViewTable.addView(lValues[i], Color.BLACK);
                // set replaces an existing slot, so gHeaderValues must already hold at least as
                // many entries as there are columns. If it holds fewer, an
                // IndexOutOfBoundsException jumps to the catch below.
                gHeaderValues.set(k, lValues[i]);
                k++;
            }

            // Day columns run from the 26th of the previous month to the 25th of this month
            for (i = 26; i <= numDaysL; i++) {
                mStockViewTable.addView("" + i, Color.BLACK);
                gHeaderValues.set(k, "" + i);
                k++;
            }

            for (i = 1; i <= 25; i++) {
                mStockViewTable.addView("" + i, Color.BLACK);
                gHeaderValues.set(k, "" + i);
                k++;
            }

            lValues = lHeadersEnd.split(",");
            for (i = 0; i < lValues.length; i++) {
                mStockViewTable.addView(lValues[i], Color.BLACK);
                gHeaderValues.set(k, lValues[i]);
                k++;
            }
            mStockViewTable.addRow();

            // The row count uses integer division: 130 values over 65 columns gives 2 members, and
            // any leftover partial row is ignored.
            int lSize = gValues.size() / gHeaderValues.size();

            k = 0;
            int j;
            for (j = 0; j < lSize; j++) {
                mStockViewTable.createRow();
                // Each member row reads its columns in the header's order so that k stays aligned.
                // That is 6 fields, then the previous month's days from the 26th, then 25 days,
                // then 28 summary fields.
                for (i = 0; i < 6; i++) {
                    mStockViewTable.addView(gValues.get(k), Color.BLACK);
                    k++;
                }

                for (i = 26; i <= numDaysL; i++) {
                    mStockViewTable.addView(gValues.get(k), Color.BLACK);
                    k++;
                }

                for (i = 1; i <= 25; i++) {
                    mStockViewTable.addView(gValues.get(k), Color.BLACK);
                    k++;
                }

                // Only the number of summary labels matters here; the label text is not shown in
                // member rows.
                lValues = lHeadersEnd.split(",");
                for (i = 0; i < lValues.length; i++) {
                    mStockViewTable.addView(gValues.get(k), Color.BLACK);
                    k++;
                }
                mStockViewTable.addRow();
            }
        } catch (Exception e) {
            sendhandlerMessage(1, e.getMessage());
        }

        mStockViewTable.closetable();
        String html = "<html><head>" + svUtils.getCSSForTable() + "</head><body>" + mStockViewTable.getData() + "</Body></HTML>";
        String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
        WebView mWebview = (WebView) findViewById(R.id.webViewData);
        mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
        sendhandlerMessage(1, "Ready....");
    }

    @Override
    protected void menu_save(){
        String lOutput;
        if (gHeaderValues.size() == 0) {
            return;
        }
        // This uses the same row count rule as the table. If customeLoader has not yet rewritten
        // gHeaderValues, the CSV header uses whatever that list already holds.
        int lSize = gValues.size() / gHeaderValues.size();

        // The header line is gHeaderValues joined by commas. Each data line then takes the next
        // gHeaderValues.size() values, so 65 columns means 65 values per line.
        lOutput = gHeaderValues.get(0);
        int j;
        for(j = 1;j<gHeaderValues.size();j++){
            lOutput += "," + gHeaderValues.get(j);
        }
        lOutput += "\n";
        int k = 0;

        for(j = 0;j<lSize;j++){
            lOutput += gValues.get(k);
            k++;
            for(int l = 1;l<gHeaderValues.size();l++){
                lOutput += ","+gValues.get(k);
                k++;
            }
            lOutput += "\n";
        }

        // The file name repeats the month and year, for example payout_3_ followed by the year and
        // .csv, and the same name appears in the user message.
        svFileSystem.saveFile("payout_"+gCalMonth+"_"+gCalYear+".csv",lOutput);
        sendhandlerMessage(9999, "Saved in iStar Folder payout_"+gCalMonth+"_"+gCalYear+".csv");

    }
}
