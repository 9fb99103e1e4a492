/*
 * Shows an hourly attendance report for one level of a management hierarchy, loaded from a Google
 * Sheets list feed and drawn as an HTML table in a WebView. onCreate gets the level from the
 * launching intent or from saved state, then startLoading fetches rows on a worker thread into the
 * inherited gHeaderValues and gValues lists. After that, customeLoader turns those lists into
 * HTML. Levels 6 and 100 show a single record as label/value rows, and the other levels show one
 * summary row per person with totals. Links in the page call back through a JavaScript bridge,
 * which opens either this activity again at a deeper level, the single-record view at level 100,
 * or the attendance album.
 */
package com.lordalix.cremica.reports.secondary;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.attendance.svAttendanceAlbum;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svSecAttendanceReportHourly extends svReportCombo {


    /**
     * Hierarchy level: 2 to 5 give summary tables with a tier header, 6 and 100 give the
     * single-record layout; it is kept in saved state under "Level".
     */
    int gLevelValue;
    /**
     * Reference to this activity, used as the Context inside the anonymous Runnable and the bridge
     * object, where plain this would mean something else.
     */
    svSecAttendanceReportHourly gSalesUpdateActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gSalesUpdateActivity = this;
        // The table is created once here, and customeLoader resets it before each build.
        mStockViewTable = new svHTMLTable(gSalesUpdateActivity,R.id.layout_stock_table,true);

        if(savedInstanceState == null) {
            // A first launch assumes the intent carries extras with a "Level" int; without one,
            // getInt returns 0, which matches no level branch.
            Bundle extras = getIntent().getExtras();

            gLevelValue = extras.getInt("Level");
        } else {
            // After recreation the saved level is used, so the same sheet and layout reload.
            gLevelValue = (int) savedInstanceState.getInt("Level");

        }

        // Every create, including a recreation, fetches the data again from the server.
        startLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Written under the same key onCreate reads back when the activity is recreated.
        savedInstanceState.putInt("Level", gLevelValue);

        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    protected void startLoading() {
        // The dialog is shown on the UI thread and dismissed by the worker thread on both the
        // success and the failure path.
        final ProgressDialog progressDialog = new ProgressDialog(gSalesUpdateActivity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Connecting to Server..");
        progressDialog.show();

        Thread t = new Thread(new Runnable() {
            public void run() {

                // lLevel is the sheet number in the feed URL: level 3 reads sheet 3, while levels
                // 6 and 100 both read sheet 2.
                int lLevel = gLevelValue;
                // detail levels are read from sheet 2
                if(gLevelValue == 6 || gLevelValue == 100)
                    lLevel = 2;
                String lSALESURL = "https://spreadsheets.google.com/feeds/list/"+gBookname+"/"+lLevel+"/private/full";
                svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity,mMessenger);
                String lQuery = gQuery;
                String lColumns = "";
                // The call fills gHeaderValues and gValues in place; a status of 1 means success,
                // and no column list is passed.
                int lStatus = lToeknServer.getDatafromServer(lSALESURL,lQuery,gHeaderValues,gValues,lColumns,false);
                    if (lStatus != 1) {

                        // Status 2 means no rows and 0 means no connection; any other non-1 value
                        // gets the generic message, and every failure uses code 9999.
                        if (lStatus == 2) {
                        sendhandlerMessage(9999, "No Data Found.");
                    } else if (lStatus == 0) {
                        sendhandlerMessage(9999, "Could Not Connect.");
                    } else
                        sendhandlerMessage(9999, "Unable to Fetch Data.");
                    progressDialog.dismiss();
                } else {
                    // Code 23 tells the handler the data is ready to render.
                    sendhandlerMessage(23,"update");
                    progressDialog.dismiss();
                }

            }
        });

        t.start();

    }

    @Override
    protected void customeLoader() {

        // Resetting first keeps a reload from appending to the previous table.
        mStockViewTable.reset();
        mStockViewTable.createRow();
        // The single-record layout reads fixed positions 0 to 13 of gValues, so it needs at least
        // 14 values in that order.
        if(gLevelValue == 6 || gLevelValue == 100) {
            mStockViewTable.createRow();
            mStockViewTable.addView("UIN",Color.BLACK);
            mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(0)),Color.BLACK);
            mStockViewTable.addRow();
            mStockViewTable.createRow();
            mStockViewTable.addView("RO Code",Color.BLACK);
            mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(1)),Color.BLACK);
            mStockViewTable.addRow();
            mStockViewTable.createRow();
            mStockViewTable.addView("Mark In Photo",Color.BLACK);
            String lPath = gValues.get(2);
            // A photo is shown only for links containing "google". Links with "?id=" are rewritten
            // to a 128px Drive thumbnail using the text after the first "id=", so "...open?id=abc"
            // becomes "...&id=abc".
            if(lPath.contains("google")) {
                if (lPath.contains("?id=")) {

                    lPath = "https://drive.google.com/thumbnail?authuser=0&sz=w128&id=" + lPath.split("id=")[1];
                }

                mStockViewTable.addImage(lPath);
            }
            else{

                // An empty cell keeps the row at two columns when there is no photo.
                mStockViewTable.addView("",Color.BLACK);
            }
            mStockViewTable.addRow();
            mStockViewTable.createRow();
            mStockViewTable.addView("Mark In Status",Color.BLACK);
            // parseInt throws NumberFormatException for a non-integer status cell; the integer
            // goes to svUtils.getAttendanceString.
            mStockViewTable.addView(svUtils.getAttendanceString(Integer.parseInt(gValues.get(3))),Color.BLACK);
            mStockViewTable.addRow();
            mStockViewTable.createRow();
            mStockViewTable.addView("RO Mark In Status",Color.BLACK);
            mStockViewTable.addView(svUtils.getAttendanceString(Integer.parseInt(gValues.get(4))),Color.BLACK);
            mStockViewTable.addRow();
            mStockViewTable.createRow();
            // The time cell goes through svUtils.toINT and is then formatted by
            // ConvertSecondToHHMMString as hours and minutes.
            String lValue = gValues.get(5);
            mStockViewTable.addView("Mark In Time",Color.BLACK);
            if(lValue.contains(".")){
                mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)),Color.BLACK);
            } else {
                mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)),Color.BLACK);

            }
            mStockViewTable.addRow();
            mStockViewTable.createRow();
            // The approved time uses the same conversion as the mark-in time.
            lValue = gValues.get(6);
            mStockViewTable.addView("RO Mark In Approved Time",Color.BLACK);
            if(lValue.contains(".")){
                mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)),Color.BLACK);
            } else {
                mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lValue)),Color.BLACK);

            }

            mStockViewTable.addRow();
            mStockViewTable.createRow();
            mStockViewTable.addView("Mark In Message",Color.BLACK);
            mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(7)),Color.BLACK);
            mStockViewTable.addRow();
            mStockViewTable.createRow();
            mStockViewTable.addView("TL Mark In Message",Color.BLACK);
            mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(8)),Color.BLACK);
            mStockViewTable.addRow();
            mStockViewTable.createRow();
            mStockViewTable.addView("Admin Mark In Message",Color.BLACK);
            mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(9)),Color.BLACK);
            mStockViewTable.addRow();
            mStockViewTable.createRow();
            mStockViewTable.addView("Name",Color.BLACK);
            mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(10)),Color.BLACK);
            mStockViewTable.addRow();
            mStockViewTable.createRow();
            mStockViewTable.addView("HOID",Color.BLACK);
            mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(11)),Color.BLACK);
            mStockViewTable.addRow();
            mStockViewTable.createRow();
            mStockViewTable.addView("Outlet",Color.BLACK);
            mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(12)),Color.BLACK);
            mStockViewTable.addRow();

            // The location field is "lat,lon,altitude[,address]". A location without lat and lon,
            // such as a plain "0", gets no address or location row.
            String[] lValues = gValues.get(13).split(",");
            if(lValues.length >= 2)
            {
            // parseDouble throws NumberFormatException if either of the first two parts is not
            // numeric.
            Double lLat = Double.parseDouble(lValues[0]);
            Double lLon = Double.parseDouble(lValues[1]);
            Double lAltitude = lValues.length > 2 ? Double.parseDouble(lValues[2]) : null;

            if(lValues.length > 3)
            {
                // Splitting on commas also splits the address, so parts 3 onward are joined back
                // together: "12.9,77.6,900,MG Road,Pune" gives the address "MG Road,Pune".
                String lAddress = lValues[3];
                for (int kk=4;kk<lValues.length;kk++){
                    lAddress += ","+lValues[kk];
                }
                mStockViewTable.createRow();
                mStockViewTable.addView("Address",Color.BLACK);
                // Newlines become <br> only after encoding, so the inserted tags are not escaped.
                mStockViewTable.addView(TextUtils.htmlEncode(lAddress).replace("\n","<br>"),Color.BLACK);
                mStockViewTable.addRow();

            }

            mStockViewTable.createRow();
            mStockViewTable.addView("Mark in Location",Color.BLACK);
            // The location row always comes after the optional address row.
            mStockViewTable.addLocation(lLat,lLon,Color.BLACK);
            mStockViewTable.addRow();
            }



        }
        else {
            // The first header names the tier being listed; a level outside 2 to 5 gets no first
            // header, so its header row has four cells.
            if (gLevelValue == 2) {
                mStockViewTable.addHView("ZSM", Color.BLACK);

            } else if (gLevelValue == 3) {
                mStockViewTable.addHView("RSM", Color.BLACK);

            } else if (gLevelValue == 4) {
                mStockViewTable.addHView("ASM", Color.BLACK);

            } else if (gLevelValue == 5) {
                mStockViewTable.addHView("TSM", Color.BLACK);

            }
            mStockViewTable.addHView("Not\n Marked",Color.BLACK);
            mStockViewTable.addHView("Marked",Color.BLACK);
            mStockViewTable.addHView("View",Color.BLACK);
            mStockViewTable.addHView("Team\n Album",Color.BLACK);
            mStockViewTable.addRow();
            // gValues is a flat row-major list, so rows = values / columns; for example, 15 values
            // with 5 headers give 3 rows, and k moves forward one row width on each pass.
            int lSize = gValues.size()/ gHeaderValues.size();
            mStockViewTable.addRow();
            int[] lTotals = new int[4];
            int k = 0;
            lTotals[0] = 0;
            lTotals[1] = 0;
            lTotals[2] = 0;
            lTotals[3] = 0;
            for (int i = 0; i < lSize; i++) {

                mStockViewTable.createRow();
                // Column 0 is the code passed to every callback, column 1 is the name shown as a
                // drill-down link, and columns 2 and 3 are the not-marked and marked counts.
                mStockViewTable.addInterfaceLView(TextUtils.htmlEncode(gValues.get(k + 1)), "performClick",gValues.get(k + 0));
                mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(k + 2)),Color.BLACK);
                mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(k + 3)),Color.BLACK);
                mStockViewTable.addInterfaceLView("View", "performView",gValues.get(k + 0));
                mStockViewTable.addInterfaceLView("Album", "performAlbum",gValues.get(k + 0));

                for (int j = 2; j < 4; j++) {
                    // Columns 2 and 3 add into lTotals[1] and lTotals[2]; rows with 4 and 6 in
                    // column 2 give lTotals[1] = 10.
                    lTotals[j-1] += svUtils.toINT(gValues.get(k + j));
                }

                k += gHeaderValues.size();

                mStockViewTable.addRow();
            }

            mStockViewTable.createRow();
            mStockViewTable.addView("Total",Color.BLACK);
            // The total row prints lTotals[1] and lTotals[2] under the Not Marked and Marked
            // headers.
            for( int j =1;j<3;j++)
                mStockViewTable.addView(""+lTotals[j],Color.BLACK);
            mStockViewTable.addRow();

        }
        mStockViewTable.closetable();
        // The table CSS from svUtils goes into the head so the generated table is styled.
        String html = "<html><head>"+svUtils.getCSSForTable()+"</head><body>"+mStockViewTable.getData()+"</Body></HTML>";
        // Base64 lets loadData take the page without escaping '#' and '%' characters, which plain
        // loadData would misread.
        String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
        WebView mWebview = (WebView) findViewById(R.id.webViewData);
        mWebview.getSettings().setJavaScriptEnabled(true);
        // The method names given to addInterfaceLView match these bridge methods, and the page
        // reaches them through the name "ok"; Android runs such calls on a WebView background
        // thread.
        mWebview.addJavascriptInterface(new Object(){
            @JavascriptInterface
            public void performClick(String pPath) {
                processClick(pPath);
            }
            @JavascriptInterface
            public void performView(String pPath) {
                processClickView(pPath);
            }
            @JavascriptInterface
            public void performAlbum(String pPath) {
                processClickAlbum(pPath);
            }

        }, "ok");
        mWebview.loadData(base64 , "text/html; charset=utf-8", "base64");
    }

    protected void processClick(String pCodePassed)
    {
        // At level 6 a name click does nothing; otherwise it opens the next level filtered by the
        // clicked code.
        if(gLevelValue != 6) {
            SharedPreferences prefs = null;
            String sheetinurl = null;
            prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
            if(prefs != null) {
                // The saved URL defaults to empty; for level 5 it is cut down to the book id, so
                // ".../feeds/list/XYZ/2/private/full" gives "XYZ".
                sheetinurl = prefs.getString("sheetinurl", "");
            }
            Intent lIntent = new Intent(this,svSecAttendanceReportHourly.class);
            if(gLevelValue == 5)
            {
                sheetinurl = sheetinurl.replace("https://spreadsheets.google.com/feeds/list/","");
                sheetinurl = sheetinurl.replace("/2/private/full","");
                lIntent.putExtra("Book",sheetinurl);
            }
            else
                lIntent.putExtra("Book","1UbOzdtGnkWflw1Gvs-1mwgdnICFPUWmxahtlGasW-Qk");
            // Each click moves one level down: 2 to 3 filtered by zsmid, 3 to 4 by rsmid, 4 to 5
            // by asmpid, and 5 to 6 by code.
            lIntent.putExtra("Level",gLevelValue+1);
            if(gLevelValue == 2)
                lIntent.putExtra("Query","zsmid="+pCodePassed);
            else if(gLevelValue == 3)
                lIntent.putExtra("Query","rsmid="+pCodePassed);
            else if(gLevelValue == 4)
                lIntent.putExtra("Query","asmpid="+pCodePassed);
            else if(gLevelValue == 5)
                lIntent.putExtra("Query","code="+pCodePassed);
            else if(gLevelValue == 6) {
                lIntent.putExtra("Query","code="+pCodePassed);
            }
            // These extras set up the launched report without buttons or selectors and with the
            // custom loader, so customeLoader builds its page.
            lIntent.putExtra("ShowButton",false);
            lIntent.putExtra("CustomLoader",true);
            lIntent.putExtra("Columnvalues","");
            lIntent.putExtra("Selector","");
            lIntent.putExtra("Fixed",true);
            lIntent.putExtra("NoSelector",true);
            lIntent.putExtra("Title","Attendance Summary");
            startActivity(lIntent);
        }


    }


    protected void processClickAlbum(String pCodePassed)
    {
        // The album book is chosen from today's date: the prefix from getAttendanceBookName for
        // the day, then the month, "_" and the year. The sheet is the day number, so on day 7 the
        // sheet is "7".
        int lDay = svUtilities.getDay();
        String lMonth = svUtilities.getMonth();
        int lYear = svUtilities.getYear();
        SharedPreferences prefs = null;
        prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);

        String lBook = svUtils.getAttendanceBookName(lDay)+lMonth+"_"+lYear;
        String lSheet = ""+lDay;
        Intent lIntent = new Intent(this,svAttendanceAlbum.class);

        lIntent.putExtra("Book",lBook);
        lIntent.putExtra("Sheet",lSheet);
        lIntent.putExtra("OnlyQuery",true);
        lIntent.putExtra("SecondSelector",false);

        lIntent.putExtra("CustomLoader",true);
        lIntent.putExtra("Columnvalues","");
        lIntent.putExtra("Selector","");
        lIntent.putExtra("Fixed",true);
        lIntent.putExtra("ShowButton",false);
        lIntent.putExtra("NoSelector",true);
        // The album is filtered to the clicked person's code through the sssid column.
        lIntent.putExtra("Query","sssid="+pCodePassed);
        lIntent.putExtra("Title","My Attendance");
        lIntent.putExtra("Fixed",true);
        startActivity(lIntent);


    }


    /**
     * Opens level 100 for one code. It reads sheet 2 of the book taken from the stored URL, as
     * level 5 does, and shows the single-record layout.
     */
    protected void processClickView(String pCodePassed)
    {
            SharedPreferences prefs = null;
            String sheetinurl = null;
            prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
            if(prefs != null) {
                sheetinurl = prefs.getString("sheetinurl", "");
            }
            Intent lIntent = new Intent(this,svSecAttendanceReportHourly.class);
            sheetinurl = sheetinurl.replace("https://spreadsheets.google.com/feeds/list/","");
            sheetinurl = sheetinurl.replace("/2/private/full","");
            lIntent.putExtra("Book",sheetinurl);
            // Level 100 shares sheet 2 and the detail layout with level 6, but a name click in it
            // still goes through processClick.
            lIntent.putExtra("Level",100);
            lIntent.putExtra("Query","code="+pCodePassed);
            lIntent.putExtra("ShowButton",false);
            lIntent.putExtra("CustomLoader",true);
            lIntent.putExtra("Columnvalues","");
            lIntent.putExtra("Selector","");
            lIntent.putExtra("Fixed",true);
            lIntent.putExtra("NoSelector",true);
            lIntent.putExtra("Title","Attendance Summary");
            startActivity(lIntent);


    }



}
