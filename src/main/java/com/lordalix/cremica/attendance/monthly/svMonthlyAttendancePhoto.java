/*
 * Shows one person's month as a per-day table: each day gets either a status text or a sent photo,
 * plus a location when one exists. startLoading sets the sheet to the month number and the query
 * to the selected code, then calls loadStockData on a worker thread. customeLoader treats gValues
 * entry 0 as the UIN and entry i+1 as the comma-separated record for day i. The first field of
 * each record decides between a photo cell and a status cell. A location cell is filled only when
 * the record is long enough to carry coordinates.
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

public class svMonthlyAttendancePhoto extends svReportCombo {

    svMonthlyAttendancePhoto gSalesUpdateActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gSalesUpdateActivity = this;
        mStockViewTable = new svHTMLTable(gSalesUpdateActivity, R.id.layout_stock_table);
        if(gDayShow == false){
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
                        // The sheet is named by the month number alone, so month 7 uses sheet "7".
                        gSheetName = ""+gCalMonth;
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

        // The UIN row gets an empty third cell so it spans the same three columns as the day rows.
        mStockViewTable.addView("UIN", Color.BLACK);
        mStockViewTable.addView(gValues.get(0), Color.BLACK);
        mStockViewTable.addView("", Color.BLACK);
        mStockViewTable.addRow();

        mStockViewTable.createRow();
        mStockViewTable.addHView("Day<br>Status", Color.BLACK);
        mStockViewTable.addHView("Photo", Color.BLACK);
        mStockViewTable.addHView("Location", Color.BLACK);
        mStockViewTable.addRow();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, svUtilities.getYear());
        // Setting day 1 before the month stops a current day such as the 31st from rolling the
        // date into the next month when the chosen month is shorter.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, gCalMonth - 1);
        int numDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        try {
            for (int i = 1; i <= numDays; i++) {
                // Day i's record sits at index i+1, so index 1 is never read; a 30-day month reads
                // indexes 2 to 31.
                String[] lValues = gValues.get(i + 1).toString().split(",");
                mStockViewTable.createRow();
                // A first field longer than five characters is taken as a photo link rather than a
                // status code.
                if (lValues[0].length() > 5){
                    mStockViewTable.addView(i+"<br>Photo sent", Color.BLACK);
                    String lPath = lValues[0];
                    // A link containing ?id= is rewritten to a Drive thumbnail URL 80 pixels wide,
                    // built from the text after the first ?id=.
                    if(lPath.contains("?id=")){
                        lPath = "https://drive.google.com/thumbnail?authuser=0&sz=w80&id="+lPath.split("\\?id=")[1];
                    }
                    mStockViewTable.addImage(lPath);
                }
                else{
                    // Otherwise the field is converted to a number and shown under the day number
                    // as its attendance text.
                    mStockViewTable.addView(i+"<br>"+svUtils.getAttendanceString(svUtils.toINT(lValues[0])), Color.BLACK);
                    mStockViewTable.addView("", Color.BLACK);
                }
                // Only records with more than five fields supply coordinates, and they are read
                // from fields 2 and 3 as latitude and longitude.
                if (lValues.length > 5) {
                    Double lLat = Double.parseDouble(lValues[2]);
                    Double lLon = Double.parseDouble(lValues[3]);
                    mStockViewTable.addLocation(lLat, lLon, Color.BLACK);
                }
                else{
                    mStockViewTable.addView("", Color.BLACK);
                }
                mStockViewTable.addRow();
            }
        } catch (Exception e) {
            // One failed parse or index stops all later days, but the partial table is still
            // closed and rendered.
            sendhandlerMessage(1, e.getMessage());
        }
        mStockViewTable.closetable();
        // This page has no CSS head, unlike the other monthly reports.
        String html = "<html><body>" + mStockViewTable.getData() + "</body></html>";
        String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
        WebView mWebview = (WebView) findViewById(R.id.webViewData);
        mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
        sendhandlerMessage(1, "Ready....");
    }
}
