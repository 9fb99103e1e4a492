/*
 * Real-time view report with a date picker. onCreate replaces the table with an HTML table, and
 * startLoading runs on a background thread. It reads day, month and year from the spinners, builds
 * a compact year-month-day date condition, and scopes it by the stored user type before loading.
 * HO users get the date condition alone, APM users are filtered on access by their code, and every
 * other type is filtered on rtuin.
 */
package com.lordalix.cremica.reports;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportsComboDate;

public class svReportsRTView extends svReportsComboDate {

    svReportsRTView gSalesUpdateActivity;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gSalesUpdateActivity = this;

        mStockViewTable = new svHTMLTable(gSalesUpdateActivity, R.id.layout_stock_table);

    }

    @Override
    protected void startLoading()  {
        Thread t = new Thread(new Runnable() {
            public void run() {

                Spinner spinnerDays = (Spinner) findViewById(R.id.spin_days);
                String spinnerLabel = spinnerDays.getSelectedItem().toString();

                Spinner spinnerColors = (Spinner) findViewById(R.id.spin_colors);
                int lMonth = spinnerColors.getSelectedItemPosition() + 1;

                Spinner spinnerYear = (Spinner) findViewById(R.id.spin_year);
                String lYear = spinnerYear.getSelectedItem().toString();



                // The month and day are padded to two digits; month 3 and day "7" become "03" and
                // "07", giving date=<year>0307.
                String llMonth = "" + lMonth;
                if (llMonth.length() < 2){
                    llMonth = "0" + llMonth;
                }


                String llDay = "" + spinnerLabel;
                if (llDay.length() < 2){
                    llDay = "0" + llDay;
                }

                // Get user code and type from shared preference
                SharedPreferences prefs =   getSharedPreferences("com.lordalix.cremica.app", 0);
                String lSharedCode = null;
                String lSharedType = null;

                if (prefs != null){
                    // A missing key gives "error"; a type of "error" matches neither HO nor APM,
                    // so the query becomes rtuin=error AND date=....
                    lSharedCode = prefs.getString("code", "error");
                    lSharedType = prefs.getString("type", "error");
                    prefs.getString("internaltype", "error");
                }



                String lQQuery;
                lQQuery = "date="+ lYear + llMonth + llDay;
                // The comparison ignores case, so "ho" or "Ho" also get the unfiltered date query.
                if (lSharedType.compareToIgnoreCase("HO")== 0){
                    gQuery = lQQuery;
                } else if (lSharedType.compareToIgnoreCase("APM")== 0){
                    gQuery = "access=" + lSharedCode + " AND " + lQQuery;
                } else {
                    // This is reached by any type other than HO or APM, including the "error"
                    // default.
                    gQuery = "rtuin=" + lSharedCode + " AND " + lQQuery;
                }

                // Now perform the action

                loadStockData();
            }
        });
        // startLoading returns right away; the spinner reads, query building and loading all
        // happen on this thread.
        t.start();
    }

}
