/*
 * Lets a field user record a store visit: three cascading spinners (distributor, micro-distributor
 * or branch, outlet) are filled row by row from spreadsheet feeds by background threads, and order
 * lines are collected into a table. When the user submits, the visit is checked against GPS,
 * mock-location and form rules and then sent to the server. Worker threads never touch views
 * directly; they post numbered messages through sendhandlerMessage to gMessageHandler, which runs
 * on the UI thread and updates spinners, buttons, status text and web views. gStringValues and
 * gHeaderValues are shared scratch lists that each loader clears and refills. bIsAdding and
 * bValidating keep a submission or an order add from starting while another is running.
 */
package com.lordalix.cremica.outlets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svLocationSearchOutletActivity;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utilities.svGPSUtilities;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svSharedPref;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Screen for marking a visit. Setup happens in onCreate, and user actions arrive through
 * OnMarkStoreOptions and the three spinner listeners declared at the end of the class.
 */
public class svMarkStore extends svLocationSearchOutletActivity
{
    /**
     * Wraps gMessageHandler so that svGoogleTokenServer and svMobileServer can post to the same
     * handler as this activity; it is set to null in onDestroy.
     */
    Messenger mMessenger;
    /**
     * Set while addProductToArray is checking the quantity and product, so a second add that
     * arrives meanwhile does nothing.
     */
    boolean bValidating;
    /**
     * True from the moment a visit submission passes the GPS checks until it finishes.
     * AddStorelStoreVisit and OnMarkStoreOptions both return early while it is set.
     */
    boolean bIsAdding;
    /**
     * Outlet passed in through the "Outlet" intent extra. When it is empty the user picks from the
     * cascading lists; otherwise every level is fixed and the outlet list is built from this value
     * split on "--".
     */
    String gAutoOutlet;
    /**
     * Cell values returned by a sheet query, stored row by row. The number of rows is
     * gStringValues.size() / gHeaderValues.size(), so with 6 values and 2 headers there are 3 rows
     * of 2 cells.
     */
    List<String> gStringValues = new ArrayList<String>();
    List<String> gHeaderValues = new ArrayList<String>();
    /**
     * Order lines, each stored as the selected product label plus "--" plus the entered quantity.
     */
    List<String> gQuantityList = new ArrayList<String>();
    svMarkStore mMarkActivity;
    /**
     * Grand total as text, written by both order formatters; AddStorelStoreVisit reads it straight
     * after calling getSimpleFormattedOrder.
     */
    String gTotal;
    protected svHTMLTable mStockViewTable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_mark_location);
        // The handler has to exist before the Messenger on the next lines wraps it, and before any
        // sendhandlerMessage call such as the GPS alert below.
        createMessageHandler();
        bValidating = false;
        bIsAdding = false;
        mMessenger = new Messenger(gMessageHandler);
        mMarkActivity = this;
        // Starting the click time at 0 lets the 5000 ms debounce in OnMarkStoreOptions pass on the
        // first click.
        mLastClickTime = 0l;
        mStockViewTable = new svHTMLTable(mMarkActivity, R.id.layout_stock_table);
        sendStatusMessage("Initializing GPS...");
        gLocationValues.clear();
        // On a fresh start the outlet comes from the intent extras. After recreation it comes from
        // the bundle written in onSaveInstanceState, so the preset outlet survives rotation.
        if (savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            gAutoOutlet= extras.getString("Outlet");
        } else
        {
            gAutoOutlet = savedInstanceState.getString("Outlet");
        }


        // With GPS off, code 7 disables the mark button and none of the spinners get adapters or
        // listeners, so no list is loaded on this screen.
        if (!getGPSEnabled())
            // Trigger to let the user turn ON the GPS.
        {
            sendhandlerMessage(7, "ShowGPSAlert");
            sendStatusMessage("Please switch on your GPS n Try Again");
        } else
        {
            // Unlike AddStorelStoreVisit, a missing network location provider only shows the
            // dialog here and setup carries on.
            if(!getNWGPSEnabled())
            {
                sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
            }
            displayGPSParams();
            refreshGPS();

            Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_asset_assetname);
            Spinner spinnerDist = (Spinner) findViewById(R.id.spin_mark_distributor);
            Spinner spinnerMDist = (Spinner) findViewById(R.id.spin_mark_mdistributor);
            Spinner spinnerOutlet = (Spinner) findViewById(R.id.spin_mark_outlet);


            String[] lMovementTypes = {""};

            ArrayList<String> lMovementList = new ArrayList<String>();
            lMovementList.addAll(Arrays.asList(lMovementTypes));
            ArrayList<String> lAssetList = new ArrayList<String>();
            ArrayList<String> lAssetDist = new ArrayList<String>();
            ArrayList<String> lAssetMDist = new ArrayList<String>();
            ArrayList<String> lAssetOutlet = new ArrayList<String>();


            // All four adapters start empty. Rows are appended later by handler codes 2, 30, 31
            // and 32, and codes 33 and 34 swap the micro-distributor and outlet adapters for fresh
            // empty ones.
            ArrayAdapter<String> mDistAdapter = new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row, lAssetDist);
            ArrayAdapter<String> mMDistAdapter = new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row, lAssetMDist);
            ArrayAdapter<String> mOutletAdapter = new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row, lAssetOutlet);

            ArrayAdapter<String> mAssetNameAdapter = new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row, lAssetList);

            try {

                spinnerDist.setAdapter(mDistAdapter);
                spinnerMDist.setAdapter(mMDistAdapter);
                spinnerOutlet.setAdapter(mOutletAdapter);
                spinnerAssetName.setAdapter(mAssetNameAdapter);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listeners form the cascade: a distributor selection reloads the
            // micro-distributor list, and a micro-distributor selection reloads the outlet list.
            // The outlet spinner itself has no listener.
            spinnerAssetName.setOnItemSelectedListener(new svCustomItemSelector());
            spinnerDist.setOnItemSelectedListener(new svDistSelector());
            spinnerMDist.setOnItemSelectedListener(new svMDistSelector());
            svSharedPref lSharedPref = new svSharedPref(this);
            String lInternalType = lSharedPref.getType();
            // For zsm and rsm users the three levels are relabelled Office/Market, Branch and
            // Distributor, and the target field becomes City/Town. The counter rows are hidden to
            // match AddStorelStoreVisit, which skips the counter, order, stock and dealer fields
            // for these roles.
            if ((lInternalType.compareToIgnoreCase("zsm")==0) ||
                    (lInternalType.compareToIgnoreCase("rsm")==0)) {

                TextView lViewText = (TextView) findViewById(R.id.textViewDistributor);
                lViewText.setText("Office/Market");

                lViewText = (TextView) findViewById(R.id.textViewMDistributor);
                lViewText.setText("Branch");

                lViewText = (TextView) findViewById(R.id.textViewOutlet);
                lViewText.setText("Distributor");

                lViewText = (TextView) findViewById(R.id.txtmark_outlet_target);
                lViewText.setText("City/Town");

                TableRow lTableRow = (TableRow) findViewById(R.id.tableRowOutletCounter);
                lTableRow.setVisibility(View.GONE);

                TableLayout lTablelayout = (TableLayout) findViewById(R.id.layout_stock_table_counters);
                lTablelayout.setVisibility(View.GONE);

            }


            InitializeStoreList("");
            // Loading the distributor list starts the cascade; the lower lists are loaded only
            // when a selection arrives at svDistSelector.
            InitializeDistList("");
            // Start listening for new GPS and network locations now.
            refreshGPS();
        }

    }
    /**
     * Builds an error page and loads it base64-encoded into webViewData, so characters such as '%'
     * and '#' in the markup reach the WebView unchanged.
     */
    private void loadError()
    {
        String html = "<html><body><table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"+
                "<tr><td><div align=\"center\"><font color=\"red\" size=\"20pt\">Your device don't have active internet connection</font></div></td></tr></table><html><body>";
        System.out.println("html "+html);
        WebView mWebview = (WebView) findViewById(R.id.webViewData);
        String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
        mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
        System.out.println("loaded html");
    }



    /**
     * Runs on a new thread and fills the distributor spinner one row at a time through handler
     * code 30. The pFilter argument does not affect the result.
     */
    private void InitializeDistList(final String pFilter) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                int lStatus;


                WifiManager wifi = (WifiManager) mMarkActivity.getSystemService(Context.WIFI_SERVICE);
                // Wi-Fi is switched on before the fetch if it is currently off.
                if (!wifi.isWifiEnabled()) {
                    wifi.setWifiEnabled(true);
                }
                SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
                String lSharedName = null;
                String lSharedCode = null;
                String lInternalType = null;
                if (prefs != null) {
                    lSharedName = prefs.getString("name", "error");
                    lSharedCode = prefs.getString("code", "error");
                    lInternalType = prefs.getString("type", "error");
                }


                // Codes 33 and 34 give the micro-distributor and outlet spinners empty adapters,
                // so choices left from a previous load disappear before the new distributor rows
                // arrive.
                sendhandlerMessage(33, "");
                sendhandlerMessage(34, "");


                gHeaderValues.clear();
                gStringValues.clear();

                svGoogleTokenServer lTokenServer = new svGoogleTokenServer(mMarkActivity, mMessenger);
                String lSheetURL = "https://spreadsheets.google.com/feeds/list/DISTRIBUTOR_SHEET_ID/1/private/full";
                boolean bIstsmasm = true;
                String lQuery = lInternalType.toLowerCase() + "id=" + lSharedCode;
                // Only tsm and asm users without a preset outlet query the distributor sheet, with
                // results cached in "allDistr<code>.bin". Any status other than 1 ends the thread
                // after showing "Unable to get data.", leaving the spinner empty.
                if ((gAutoOutlet.length()<1) && ((lInternalType.compareToIgnoreCase("tsm") == 0) || (lInternalType.compareToIgnoreCase("asm") == 0))) {

                    lStatus = lTokenServer.getDatafromServer(lSheetURL, lQuery, gHeaderValues, gStringValues, "allDistr" + lSharedCode + ".bin",false);
                    if (lStatus != 1) {
                        sendhandlerMessage(1, "Unable to get data.");
                        return;
                    }

                }
                else {
                    if (gAutoOutlet.length()<1) {
                        bIstsmasm = false;
                        gStringValues.add("Office");
                        gStringValues.add("Market");
                    }
                    else
                    {   bIstsmasm = false;
                        gStringValues.add("Not Applicable");
                    }
                    gHeaderValues.add("s1");
                }

                ArrayList<String> FinalArray = new ArrayList<String>();
                gLocationValues.clear();
                int lSize = gStringValues.size() / gHeaderValues.size();
                int k = 0;
                for (int i = 0; i < lSize; i++) {
                    // A tsm/asm row is shown as cell1--cell0--cell2. The later loaders depend on
                    // this order: index 1 after splitting is the filter for the micro-distributor
                    // and outlet queries, and index 2 compared with "yes" decides whether
                    // micro-distributors are fetched.
                    if (bIstsmasm) {
                        FinalArray.add(gStringValues.get(k + 1) + "--" + gStringValues.get(k) + "--" + gStringValues.get(k + 2));
                    }
                    else
                    {
                        FinalArray.add(gStringValues.get(k));
                    }

                    k += gHeaderValues.size();
                }

                // Sorting happens before posting, so the fixed choices arrive as "Market" then
                // "Office", and "Market" becomes the first entry in the spinner.
                Collections.sort(FinalArray);

                for (int i = 0; i < lSize; i++) {
                    sendhandlerMessage(30, FinalArray.get(i).toString());
                }
                sendhandlerMessage(1, "Distributor list retrieved successfully.");


            }
        });
        t.start();

    }

    /**
     * Runs on a new thread and fills the second spinner through code 31. It reads the current
     * distributor selection, so it is started from svDistSelector once a distributor is chosen.
     */
    private void InitializeMDistList(final String pFilter) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                int lStatus;


                WifiManager wifi = (WifiManager) mMarkActivity.getSystemService(Context.WIFI_SERVICE);
                if (!wifi.isWifiEnabled()) {
                    wifi.setWifiEnabled(true);
                }
                SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
                String lSharedName = null;
                String lSharedCode = null;
                String lInternalType = null;
                if (prefs != null) {
                    lSharedName = prefs.getString("name", "error");
                    lSharedCode = prefs.getString("code", "error");
                    lInternalType = prefs.getString("type", "error");
                }


                // Both lower spinners are emptied first, because a new distributor also makes the
                // current outlet list invalid.
                sendhandlerMessage(33, "");
                sendhandlerMessage(34, "");


                gHeaderValues.clear();
                gStringValues.clear();

                Spinner lSpinner = (Spinner) findViewById(R.id.spin_mark_distributor);
                String lDistributor = lSpinner.getSelectedItem().toString();
                String [] lDistEntries = lDistributor.split("--");
                String lDist = "";
                if (lDistEntries.length>1)
                    lDist = lDistEntries[1];
                boolean bIstsmasm = true;

                String lSheetURL = "";
                String lQuery = lInternalType.toLowerCase() + "id=" + lSharedCode;
                String lCache = "";


                // For tsm/asm, a selection "Alpha--D7--yes" with user code 42 queries the
                // micro-distributor sheet with "distributor=D7" and caches the result in
                // "allmicrod42D7.bin". Other roles query the branch sheet by role id, with the
                // first label field, such as "Market", in the cache name.
                if ((gAutoOutlet.length()<1) && ((lInternalType.compareToIgnoreCase("tsm") == 0) || (lInternalType.compareToIgnoreCase("asm") == 0))) {
                    lSheetURL = "https://spreadsheets.google.com/feeds/list/MICRO_DISTRIBUTOR_SHEET_ID/1/private/full";
                    lQuery = "distributor=" + lDistEntries[1];
                    lCache = "allmicrod" + lSharedCode +lDistEntries[1]+".bin";

                }
                else {
                    bIstsmasm = false;
                    lSheetURL = "https://spreadsheets.google.com/feeds/list/BRANCH_SHEET_ID/1/private/full";
                    lCache = "allmicrod" + lSharedCode +lDistEntries[0]+".bin";
                    lQuery = lInternalType.toLowerCase() + "id=" + lSharedCode;

                }

                svGoogleTokenServer lToeknServer = new svGoogleTokenServer(mMarkActivity, mMessenger);
                // With a preset outlet no fetch is made, and the single placeholder "No Micro
                // Distributor" is posted.
                if (gAutoOutlet.length()<1) {
                    // When the distributor's third field is anything but "yes", the placeholder is
                    // posted instead of fetching. Because it has no "--", the outlet loader then
                    // treats the micro-distributor code as empty.
                    if ((bIstsmasm) && (lDistEntries[2].compareToIgnoreCase("yes") != 0)) {
                        sendhandlerMessage(31, "No Micro Distributor");
                        sendhandlerMessage(1, "Micro Distributor list retrieved successfully.");
                        return;

                    }
                    lStatus = lToeknServer.getDatafromServer(lSheetURL, lQuery, gHeaderValues, gStringValues, lCache,false);
                    if (lStatus != 1) {
                        // Status 2 is handled like an empty result and posts the placeholder. Any
                        // other failure leaves the spinner empty.
                        if (lStatus == 2) {
                            sendhandlerMessage(31, "No Micro Distributor");
                            sendhandlerMessage(1, "Micro Distributor list retrieved successfully.");
                            return;
                        }
                        sendhandlerMessage(1, "Unable to get data.");
                        return;
                    }
                    ArrayList<String> FinalArray = new ArrayList<String>();
                    gLocationValues.clear();
                    int lSize = gStringValues.size() / gHeaderValues.size();
                    int k = 0;
                    for (int i = 0; i < lSize; i++) {
                        // A tsm/asm row becomes cell1--cell0, so the outlet loader finds cell0 at
                        // index 1. Other roles show only the first cell, which the outlet loader
                        // uses as the branch name.
                        if (bIstsmasm) {
                            FinalArray.add(gStringValues.get(k + 1) + "--" + gStringValues.get(k));
                        }
                        else
                        {
                            FinalArray.add(gStringValues.get(k));
                        }

                        k += gHeaderValues.size();
                    }

                    Collections.sort(FinalArray);

                    for (int i = 0; i < lSize; i++) {
                        sendhandlerMessage(31, FinalArray.get(i).toString());
                    }
                    sendhandlerMessage(1, "Micro Distributor list retrieved successfully.");
                }
                else {

                    sendhandlerMessage(31, "No Micro Distributor");
                    sendhandlerMessage(1, "Micro Distributor list retrieved successfully.");
                }
            }
        });
        t.start();

    }
    /**
     * Runs on a new thread and fills the outlet spinner through code 32, using the current
     * distributor and micro-distributor selections. It is started from svMDistSelector.
     */
    private void InitializeOutletList(final String pFilter)
    {
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                int lStatus;


                WifiManager wifi = (WifiManager) mMarkActivity.getSystemService(Context.WIFI_SERVICE);
                if (!wifi.isWifiEnabled()) {
                    wifi.setWifiEnabled(true);
                }
                SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
                String lSharedName = null;
                String lSharedCode = null;
                String lInternalType = null;
                if (prefs != null)
                {
                    lSharedName = prefs.getString("name", "error");
                    lSharedCode = prefs.getString("code", "error");
                    // The role here is read from the "internaltype" key, while the two loaders
                    // above read "type"; this value drives the tsm/asm branch below.
                    lInternalType = prefs.getString("internaltype", "error");
                }
                // Only the outlet spinner is emptied here, so the micro-distributor the user just
                // picked stays in place.
                sendhandlerMessage(34, "");
                gHeaderValues.clear();
                gStringValues.clear();

                Spinner lSpinner = (Spinner) findViewById(R.id.spin_mark_distributor);
                String lDistributor = lSpinner.getSelectedItem().toString();
                String [] lDistEntries = lDistributor.split("--");
                String lDist = "";
                if (lDistEntries.length>1)
                    lDist = lDistEntries[1];

                Spinner lMSpinner = (Spinner) findViewById(R.id.spin_mark_mdistributor);
                String lMDistributor = lMSpinner.getSelectedItem().toString();
                String lMDist = "";
                String [] lMDistEntries = lMDistributor.split("--");
                if (lMDistEntries.length>1)
                    lMDist = lMDistEntries[1];



                String lSheetURL ="";
                String lQuery = "";
                String lCache = "";
                if ((gAutoOutlet.length()<1) && ((lInternalType.compareToIgnoreCase("tsm") == 0) || (lInternalType.compareToIgnoreCase("asm") == 0))) {

                    String lMQuery = lInternalType.toLowerCase()+"id="+lSharedCode;

                    // The cache name joins the user code and both selected codes; for example,
                    // code 42 with D7 and M3 gives "allactiveouta42D7M3.bin".
                    lCache = "allactiveouta" + lSharedCode + lDist+lMDist  + ".bin";
                    lSheetURL = "https://spreadsheets.google.com/feeds/list/OUTLET_SHEET_ID/1/private/full";
                    // The micro-distributor code, when present, replaces the distributor code as
                    // the filter. When lDist is empty, lQuery stays "" and the sheet is queried
                    // without a filter.
                    if (lDist.length()>0)
                       lQuery = lMQuery + " AND superstorecode="+lDist;
                    if (lMDist.length()>0)
                        lQuery = lMQuery + " AND superstorecode="+lMDist;

                }
                else
                {
                    // For zsm and rsm, a first field of "Market" queries the distributor sheet by
                    // branch and role id, for example "branch=North AND zsmid=42". With "Office"
                    // no sheet is set and nothing is fetched.
                    if (lDistEntries[0].compareToIgnoreCase("Office")!=0) {
                        lCache = "allactiveouta" + lSharedCode + lMDistEntries[0] + ".bin";
                        lSheetURL = "https://spreadsheets.google.com/feeds/list/DISTRIBUTOR_SHEET_ID/1/private/full";
                        lQuery = "branch=" + lMDistEntries[0] + " AND " + lInternalType.toLowerCase()  + "id=" + lSharedCode;
                    }
                }


                // Tsm/asm labels are never "Office" in their first field, so those users always
                // fetch here unless an outlet is preset. A status of 2 posts a "No Dealer" row,
                // and any other failure leaves the spinner empty.
                if ((gAutoOutlet.length()<1) && (lDistEntries[0].compareToIgnoreCase("Office")!=0)) {
                    sendhandlerMessage(1, "Getting data from server...");
                    svGoogleTokenServer lToeknServer = new svGoogleTokenServer(mMarkActivity, mMessenger);
                    lStatus = lToeknServer.getDatafromServer(lSheetURL, lQuery, gHeaderValues, gStringValues,lCache,false);
                    if (lStatus != 1)
                    {
                        if (lStatus == 2)
                        {
                            sendhandlerMessage(32, "No Dealer");
                            sendhandlerMessage(1, "No Dealers Found");
                            return;
                        }
                        sendhandlerMessage(1, "Unable to get data.");
                        return;
                    }
                }
                else
                {
                    // With "Office" and no preset outlet, a single "Not applicable" row is used. A
                    // preset "Store--S01" is stored as two cells, "S01" then "Store".
                    if (gAutoOutlet.length()<1)
                    {
                        gStringValues.add("Not applicable");
                        gHeaderValues.add("s1");
                    }
                    else
                    {
                        String[] lSplitedValues = gAutoOutlet.split("--");
                        gStringValues.add(lSplitedValues[1]);
                        gStringValues.add(lSplitedValues[0]);
                        gHeaderValues.add("s1");
                        gHeaderValues.add("s2");
                    }
                }


                ArrayList<String> FinalArray = new ArrayList<String>();
                gLocationValues.clear();
                int lSize = gStringValues.size() / gHeaderValues.size();
                int k = 0;
                for (int i = 0; i < lSize; i++) {
                    // For two-cell rows the cells are swapped back, so the preset "Store--S01"
                    // turns into the outlet label "Store--S01" again. AddStorelStoreVisit then
                    // splits that label into outlet "Store" and outletcode "S01".
                    if (lDistEntries[0].compareToIgnoreCase("Office")!=0)
                        FinalArray.add(gStringValues.get(k+1)+"--"+gStringValues.get(k) );
                    else
                        FinalArray.add(gStringValues.get(k));
                    k+=gHeaderValues.size();
                }

                Collections.sort(FinalArray);

                for (int i = 0; i < lSize; i++)
                {
                    sendhandlerMessage(32, FinalArray.get(i).toString());
                }
                sendhandlerMessage(1, "Outlet list retrieved successfully.");
            }
        });
        t.start();

    }


    /**
     * Runs on a new thread. It appends one order line from the quantity box and the product
     * spinner, then asks the UI thread, through code 35, to redraw the order table.
     */
    protected void addProductToArray()
    {
        Thread t = new Thread(new Runnable() {
            public void run() {
                sendhandlerMessage(1, "Validating...");
                if (!bValidating)
                {
                    bValidating = true;
                    EditText lEditText = (EditText) findViewById(R.id.txteditmark_quantity);
                    // The quantity is trimmed, and only an empty value is rejected here.
                    String lQuantity = (lEditText.getText()).toString().trim();
                    if (lQuantity.length()<1)
                    {
                        sendhandlerMessage(1, "Please enter Quantity.");
                        bValidating = false;
                        return;
                    }

                    SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
                    String lSharedCode = "error";
                    if (prefs != null) {
                        lSharedCode = prefs.getString("code", "error");
                    }

                    Spinner lSpinner = (Spinner) findViewById(R.id.spin_asset_assetname);
                    String lProductCode = lSpinner.getSelectedItem().toString();
                    // A product still at "Please Select" is rejected, and the flag is cleared so
                    // the next attempt can run.
                    if (lProductCode.compareToIgnoreCase("Please Select")==0)
                    {
                        sendhandlerMessage(1, "Please enter ProductCode.");
                        bValidating = false;
                        return;
                    }

                    gQuantityList.add(lProductCode + "--" + lQuantity );

                    sendhandlerMessage(35, "");

                    bValidating = false;
                }
            }
        });
        t.start();
    }

    /**
     * Builds the plain-text order sent with a visit and sets gTotal as a side effect. Each line
     * splits on "--" and reads field 1 as price and field 2 as quantity. For example, "Tea--20--3"
     * gives the line "1--Tea--20--3" and adds 60 to the total.
     */
    private String getSimpleFormattedOrder()
    {
        double lAllTotal = 0;
        String lHTML = "";
        for (int i=0;i<gQuantityList.size();i++) {
            String[] lOrder = gQuantityList.get(i).split("--");

            lHTML += (i + 1)+"--" + gQuantityList.get(i);
            int lTotal = (svUtils.toINT(lOrder[1]) * svUtils.toINT(lOrder[2]));
            lHTML += "\n";
            lAllTotal += lTotal;
        }
        sendhandlerMessage(1, "Total : " + lAllTotal);
        // The total is a double, so a sum of 60 is stored as "60.0".
        gTotal = "" + lAllTotal;
        return lHTML;
    }

    /**
     * Rebuilds the order table from scratch each time it is called, with a header row, one row per
     * order line and a closing total row, and returns it wrapped in html and body tags. It is
     * called from handler code 35, so it runs on the UI thread.
     */
    private String getFormattedOrder()
    {
        mStockViewTable.reset();
        mStockViewTable.createRow();
        mStockViewTable.addHView("Sl.No",Color.BLACK);
        mStockViewTable.addHView("Product",Color.BLACK);
        mStockViewTable.addHView("Qty",Color.BLACK);
        mStockViewTable.addHView("Price",Color.BLACK);
        mStockViewTable.addHView("Total",Color.BLACK);
        mStockViewTable.addRow();
        double lAllTotal = 0;

        for (int i=0;i<gQuantityList.size();i++) {
            String[] lOrder = gQuantityList.get(i).split("--");
            mStockViewTable.createRow();
            mStockViewTable.addView("" + (i + 1),Color.BLACK);
            mStockViewTable.addView(lOrder[0],Color.BLACK);
            mStockViewTable.addView(lOrder[2],Color.BLACK);
            mStockViewTable.addView("Rs : " + lOrder[1],Color.BLACK);
            // The line total is quantity times price, as in getSimpleFormattedOrder: for
            // "Tea--20--3" the table shows Qty 3, Price "Rs : 20" and Total 60.
            int lTotal = (svUtils.toINT(lOrder[2]) * svUtils.toINT(lOrder[1]));
            mStockViewTable.addView(""+lTotal,Color.BLACK);
            mStockViewTable.addRow();
            lAllTotal += lTotal;
        }
        mStockViewTable.createRow();
        mStockViewTable.addView("",Color.BLACK);
        mStockViewTable.addView("",Color.BLACK);
        mStockViewTable.addView("",Color.BLACK);
        mStockViewTable.addView("Total",Color.BLACK);
        mStockViewTable.addView("" + lAllTotal,Color.BLACK);
        mStockViewTable.addRow();
        sendhandlerMessage(1, "Total : " + lAllTotal);
        gTotal = "" + lAllTotal;
        mStockViewTable.closetable();
        String html = "<html><body>" + mStockViewTable.getData() +"</Body></HTML>";
        System.out.println("html " + html);
        return html;
    }

    /**
     * Checks the location settings on the calling thread, then collects and sends the visit on a
     * new thread. Every return after bIsAdding is set also clears it, so the next submission is
     * not blocked.
     */
    public void AddStorelStoreVisit()
    {
        // With GPS off, svUtilities.sendSMS is called with a prompt and nothing is submitted.
        if (!getGPSEnabled())
            // Trigger to let the user turn ON the GPS.
        {
            svUtilities.sendSMS(mMarkActivity,"Head office", "Please switch on your GPS.");
            return;
        } else
        {
            // Here, unlike in onCreate, a missing network location provider stops the submission
            // after showing the dialog.
            if (!getNWGPSEnabled()) {
                sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
                return;
            }
        }
        if (bIsAdding)
        {
            return;
        }

        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    svGPSData lGPSdata = new svGPSData();
                    getGPSLocation(lGPSdata);
                    // An accuracy of exactly 0.0 is treated as no fix, and the user is asked to
                    // try again.
                    if (lGPSdata.getAccuracy() == 0.0)
                    {
                        sendhandlerMessage(1, "Accuracy is zero.Check GPS and try again.");
                        return;
                    }
                    if (svUtils.isMockSettingsON(mMarkActivity)) {
                        sendhandlerMessage(17, "Please switch off MOCK settings from Settings -> Developer Option.This can be used for marking Fake GPS Locations and hence is not supported.");
                        return;
                    }
                    // The flag is set only after the GPS and mock-location checks, so those early
                    // returns have nothing to reset.
                    bIsAdding = true;
                    String lIMEIOfDevice = svUtils.getIMEIofDevice(mMarkActivity);

                    SharedPreferences prefs = getSharedPreferences(
                            "com.lordalix.cremica.app", 0);
                    String lSharedCode = null;
                    String lSharedType = null;
                    if (prefs != null) {
                        lSharedCode = prefs.getString("code", "error");
                        prefs.getString("name", "error");
                        prefs.getString("apm", "error");
                        lSharedType = prefs.getString("type", "error");
                    }
                    // A code still equal to "error" means the preference was never stored. Handler
                    // code 3 only moves the product spinner back to its first item.
                    if (lSharedCode.compareToIgnoreCase("error") == 0) {
                        sendhandlerMessage(3,
                                "Please logout and login again.Your system needs some updated values.");
                        bIsAdding = false;
                        return;
                    }


                    // Visit key, for example "A42" + svUtilities.getCompleteDateTime() + "A" for
                    // user code 42.
                    String lCode = "A" + lSharedCode + svUtilities.getCompleteDateTime() + "A";
                    // False for zsm and rsm users, who skip the counter, order, stock, sign-board
                    // and dealer fields below.
                    boolean bIsTsmsm=true;
                    if ((lSharedType.compareToIgnoreCase("zsm") == 0) || (lSharedType.compareToIgnoreCase("rsm") == 0))
                        bIsTsmsm=false;

                    // lNames and lValues are kept in step: each value is added together with its
                    // column name, so both lists share the same indexes.
                    List<String> lValues = new ArrayList<String>();
                    List<String> lNames = new ArrayList<String>();
                    ArrayList<String> FinalArray = new ArrayList<String>();

                    lValues.add(lCode);
                    lNames.add("code");

                    lValues.add(lSharedCode);
                    lNames.add("uin");

                    lValues.add(svUtilities.getCompleteDate());
                    lNames.add("date");

                    lValues.add("" + svUtilities.getFormattedTime());
                    lNames.add("time");




                    Spinner lMDSpinner = (Spinner) findViewById(R.id.spin_mark_distributor);
                    String lDistributor = lMDSpinner.getSelectedItem().toString();
                    String [] lDistEntries = lDistributor.split("--");
                    lValues.add(lDistributor );
                    lNames.add("distributor" );


                    lMDSpinner = (Spinner) findViewById(R.id.spin_mark_mdistributor);
                    lDistributor = lMDSpinner.getSelectedItem().toString();
                    lDistEntries = lDistributor.split("--");
                    lValues.add(lDistributor );
                    lNames.add("microdistributor");


                    Spinner lSpinner = (Spinner) findViewById(R.id.spin_mark_outlet);
                    String lStoreName = lSpinner.getSelectedItem().toString();
                    // The outlet label is split on "--". Field 0 is sent as "outlet", and field 1,
                    // when present, becomes "outletcode". Without a second field lOutletCode stays
                    // "", and the duplicate query matches outletcode="".
                    String[] lStoreValues = lStoreName.split("--");
                    lValues.add(lStoreValues[0]);
                    lNames.add("outlet");

                    String lOutletCode = "";
                    if (lStoreValues.length > 1) {
                        lValues.add(lStoreValues[1]);
                        lOutletCode = lStoreValues[1];
                        lNames.add("outletcode");
                    }


                    EditText lEditText = (EditText) findViewById(R.id.txteditmark_outlet_target);
                    String lModel = lEditText.getText().toString();
                    // The target is required for every role; only the prompt changes, naming
                    // City/Town for zsm and rsm.
                    if (lModel.length() < 1) {
                        if (bIsTsmsm)
                            sendhandlerMessage(1, "Please enter Target");
                        else
                            sendhandlerMessage(1, "Please enter City/Town");
                        bIsAdding = false;
                        return;
                    }
                    lValues.add(lModel);
                    lNames.add("outlettarget");

                    // Counter, order, stock and dealer details are only collected from TSM/ASM users.
                    if (bIsTsmsm)
                    {
                    lEditText = (EditText) findViewById(R.id.txteditmark_outlet_counter_vol);
                    lModel = lEditText.getText().toString();
                    if (lModel.length() < 1) {
                        sendhandlerMessage(1, "Please enter Counter Vol ");
                        bIsAdding = false;
                        return;
                    }
                    lValues.add(lModel);
                    lNames.add("countervol");




                    lEditText = (EditText) findViewById(R.id.txteditmark_outlet_counter_value);
                    lModel = lEditText.getText().toString();
                    if (lModel.length() < 1) {
                        sendhandlerMessage(1, "Please enter Counter Value ");
                        bIsAdding = false;
                        return;
                    }
                    lValues.add(lModel);
                    lNames.add("counterval");

                    lValues.add(getSimpleFormattedOrder());
                    lNames.add("order");

                    lValues.add(gTotal);
                    lNames.add("total");

                    // The four stock boxes map to column names that differ from the view ids:
                    // stockfpl900 to fp900, stockfpg900 to fpg900, stockspl900 to sp5k and
                    // stockspg900 to spg5k.
                    lEditText = (EditText) findViewById(R.id.txteditmark_outlet_stockfpl900);
                    lModel = lEditText.getText().toString();
                    if (lModel.length() < 1) {
                        sendhandlerMessage(1, "Please enter outlet stock");
                        bIsAdding = false;
                        return;
                    }
                    lValues.add(lModel);
                    lNames.add("fp900");

                    lEditText = (EditText) findViewById(R.id.txteditmark_outlet_stockfpg900);
                    lModel = lEditText.getText().toString();
                    if (lModel.length() < 1) {
                        sendhandlerMessage(1, "Please enter outlet stock");
                        bIsAdding = false;
                        return;
                    }
                    lValues.add(lModel);
                    lNames.add("fpg900");


                    lEditText = (EditText) findViewById(R.id.txteditmark_outlet_stockspl900);
                    lModel = lEditText.getText().toString();
                    if (lModel.length() < 1) {
                        sendhandlerMessage(1, "Please enter outlet stock");
                        bIsAdding = false;
                        return;
                    }
                    lValues.add(lModel);
                    lNames.add("sp5k");


                    lEditText = (EditText) findViewById(R.id.txteditmark_outlet_stockspg900);
                    lModel = lEditText.getText().toString();
                    if (lModel.length() < 1) {
                        sendhandlerMessage(1, "Please enter outlet stock");
                        bIsAdding = false;
                        return;
                    }
                    lValues.add(lModel);
                    lNames.add("spg5k");

                    // The spinner fields are sent exactly as displayed; none of them is validated.
                    lSpinner = (Spinner) findViewById(R.id.spin_mark_logbook);
                    lModel = lSpinner.getSelectedItem().toString();
                    lValues.add(lModel);
                    lNames.add("isaoutlet");

                    lSpinner = (Spinner) findViewById(R.id.spin_mark_hygiene);
                    lModel = lSpinner.getSelectedItem().toString();
                    lValues.add(lModel);
                    lNames.add("sisvisibility");

                    lSpinner = (Spinner) findViewById(R.id.spin_mark_stock_sign_board);
                    lModel = lSpinner.getSelectedItem().toString();
                    lValues.add(lModel);
                    lNames.add("signboard");


                    lSpinner = (Spinner) findViewById(R.id.spin_mark_stock);
                    lModel = lSpinner.getSelectedItem().toString();
                    lValues.add(lModel);
                    lNames.add("typesignboard");


                    lSpinner = (Spinner) findViewById(R.id.spin_mark_pos);
                    lModel = lSpinner.getSelectedItem().toString();
                    lValues.add(lModel);
                    lNames.add("pos");


                    lSpinner = (Spinner) findViewById(R.id.spin_mark_flange);
                    lModel = lSpinner.getSelectedItem().toString();
                    lValues.add(lModel);
                    lNames.add("flange");


                    lEditText = (EditText) findViewById(R.id.txt_visit_Dealerremarks);
                    lModel = (lEditText.getText()).toString();
                    // Dealer remarks need at least 4 characters. The general remarks below need at
                    // least 5 and are checked for every role.
                    if (lModel.length()<4)
                    {
                        sendhandlerMessage(1, "Dealer remarks very short.");
                        bIsAdding = false;
                        return;
                    }
                    lValues.add(lModel);
                    lNames.add("dealerremarks");
                    }



                    lEditText = (EditText) findViewById(R.id.txt_visit_remarks);
                    lModel = (lEditText.getText()).toString();
                    if (lModel.length()<5)
                    {
                        sendhandlerMessage(1, "remarks very short.");
                        bIsAdding = false;
                        return;
                    }
                    lValues.add(lModel);
                    lNames.add("remarks");

                    TextView lTextView = (TextView) findViewById(R.id.txt_mark_address);
                    lModel = (lTextView.getText()).toString();
                    lValues.add(lModel);
                    lNames.add("address");


                    lModel = lGPSdata.getLatitude()+","+lGPSdata.getLongitude()+","+lGPSdata.getAccuracy();
                    lValues.add(lModel);
                    lNames.add("location");

                    lValues.add("0" );
                    lNames.add("modifiedtime");

                    lValues.add( lIMEIOfDevice);
                    lNames.add("imei");



                    // Visits are throttled to one per 300 seconds per device. "lastvisittime"
                    // holds epoch seconds; for example, a last visit at 1000 and a current time of
                    // 1250 gives 250, which is rejected. "error" means no visit has been recorded
                    // yet.
                    svSharedPref lPref = new svSharedPref(mMarkActivity);
                    String lLastVisit = lPref.getValue("lastvisittime");
                    if (lLastVisit.compareToIgnoreCase("error") != 0)
                    {
                        long lDiff = (new Date().getTime() / 1000);
                        if ((lDiff - Long.parseLong(lLastVisit)) < (300.0))
                        {
                            sendhandlerMessage(1, "Last visit marked less than 5 minutes before.");
                            bIsAdding = false;
                            return;
                        }
                    }

                    // The visit goes to a monthly book, "storelocation_<month>_<year>", sheet
                    // "data". The query selects the same user, date and outlet code, and status 3
                    // from addToServer is reported as a duplicate.
                    String lBook = "storelocation_"+ svUtilities.getMonth()+"_"+svUtilities.getYear();
                    String lSheet ="data";
                    String lQuery = "uin="+ lSharedCode + " AND date=" + svUtilities.getCompleteDate() + " AND outletcode=\"" + lOutletCode + "\"";

                    // Code 7 disables the mark button for the duration of the network call. Both
                    // failure branches send code 6 themselves, because their returns skip the
                    // re-enable after the try block.
                    sendhandlerMessage(7, "");
                    int lstatus = svMobileServer.addToServer(mMessenger, lBook, lSheet, lQuery, lNames, lValues);
                    if (lstatus != 1)
                    {
                        if (lstatus == 3)
                        {
                            sendhandlerMessage(1, "Duplicate entry");
                            bIsAdding = false;
                            sendhandlerMessage(6, "");
                            bIsAdding = false;
                            return;
                        }

                        sendhandlerMessage(1, "Unable to update data.");
                        sendhandlerMessage(6, "");
                        bIsAdding = false;
                        return;
                    }
                    sendhandlerMessage(1, "New Visit Added");
                    bIsAdding = false;


                    // The visit time is stored only after a successful add, so a failed attempt
                    // does not start the five-minute wait.
                    long lDiff = (new Date().getTime() / 1000);
                    lPref.update("lastvisittime", lDiff + "");

                    sendhandlerMessage(1, "Data Updated on server");
                    bIsAdding = false;
                } catch (Exception e) {
                    sendhandlerMessage(1, "Unable to mark location." + e.getMessage());
                    bIsAdding = false;
                }
                // Runs after a success or after an exception and re-enables the mark button.
                // Returns inside the try block skip this line.
                sendhandlerMessage(6, "");
            }
        });
        t1.start();


    }

    /**
     * Shared click handler for the three buttons. Clicks less than 5000 ms after the previous
     * accepted click are dropped; for example, clicks at 10000 and 13000 ms give 3000, so the
     * second is ignored. The click time is updated before the bIsAdding check, so a click during a
     * submission still restarts the window.
     */
    public void OnMarkStoreOptions(View view)
    {
        super.onAttachedToWindow();
        int id = view.getId();
        if (SystemClock.elapsedRealtime() - mLastClickTime < 5000)
        {

            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (bIsAdding)
            return;
        switch (id) {
            case R.id.btn_present_processrequest:
                refreshGPS();
                break;
            case R.id.btn_add_order:
                addProductToArray();
                break;
            case R.id.btn_processleaves_accept:
                AddStorelStoreVisit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the preset outlet so onCreate can read it back after the activity is recreated.
        savedInstanceState.putString("Outlet", gAutoOutlet);
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates it. Since this runs
     * from onCreate, every message posted by the worker threads is handled on the UI thread. Each
     * message carries its code in arg1 and its text under "message".
     */
    private void createMessageHandler()
    {
        gMessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle lData = msg.getData();
                switch (msg.arg1) {
                    // Code 1 shows the text in the status box. Worker threads use it instead of
                    // calling sendStatusMessage directly.
                    case 1:
                        sendStatusMessage(lData.getString("message"));
                        break;

                    // Code 2 appends one product label to the product spinner's adapter.
                    case 2:
                    {
                        Spinner spinner = (Spinner) findViewById(R.id.spin_asset_assetname);
                        ArrayAdapter<String> adapter   = (ArrayAdapter<String>) spinner.getAdapter();
                        adapter.add(lData.getString("message"));
                    }
                    break;
                    case 3:
                    {
                        Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_asset_assetname);
                        spinnerAssetName.setSelection(0);
                    }
                    break;
                    case 4:
                    {
                        Button lOption2 = (Button) findViewById(R.id.btn_question_option2);
                        lOption2.setText(lData.getString("message"));
                        lOption2.setEnabled(true);
                    }
                    break;
                    case 5:
                    {
                        Button lOption3 = (Button) findViewById(R.id.btn_question_option3);
                        lOption3.setText(lData.getString("message"));
                        lOption3.setEnabled(true);
                    }
                    break;
                    // Codes 6 and 7 enable and disable the mark button around a submission.
                    case 6:
                    {
                        Button lMark = (Button) findViewById(R.id.btn_processleaves_accept);
                        lMark.setEnabled(true);

                    }
                    break;
                    case 7:
                    {
                        Button lMarkOff = (Button) findViewById(R.id.btn_processleaves_accept);
                        lMarkOff.setEnabled(false);
                    }
                    break;
                    // Codes 8 and 9000 give the product spinner a new empty adapter, which clears
                    // its list.
                    case 8:
                    case 9000:
                    {
                        ArrayList<String> outputList = new ArrayList<String>();
                        ArrayList<String> FinalArray = new ArrayList<String>();
                        try
                        {
                            Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_asset_assetname);
                            ArrayList<String> lStatusList= new ArrayList<String>();
                            lStatusList.addAll(FinalArray);
                            ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(mMarkActivity, R.layout.sv_layout_attendance_report_listview_row, lStatusList);
                            spinnerAssetName.setAdapter(mStatusAdapter);

                        }
                        catch(Exception e)
                        {
                            System.out.println("on query submit: ");
                        }
                    }
                    break;
                    case 15:
                        refreshGPS();

                        break;
                    // Code 16 refreshes the status labels for the network location provider, GPS,
                    // Wi-Fi and isGooglePlayServicesAvailable.
                    case 16:
                        TextView lGPS = (TextView) findViewById(R.id.txt_mark_nw);
                        if (getNWGPSEnabled())
                            lGPS.setText("NW GPS ON");
                        else
                            lGPS.setText("NW GPS OFF");
                        lGPS = (TextView) findViewById(R.id.txt_mark_gps);
                        if (getOnlyGPSEnabled())
                            lGPS.setText("GPS ON");
                        else
                            lGPS.setText("GPS OFF");

                        lGPS = (TextView) findViewById(R.id.txt_mark_gps);
                        if (getOnlyGPSEnabled())
                            lGPS.setText("GPS ON");
                        else
                            lGPS.setText("GPS OFF");

                        WifiManager wifi = (WifiManager) mMarkActivity.getSystemService(Context.WIFI_SERVICE);
                        lGPS = (TextView) findViewById(R.id.txt_mark_wifi);
                        if (wifi.isWifiEnabled())
                            lGPS.setText("Wi-FI ON");
                        else
                            lGPS.setText("Wi-FI OFF");

                        lGPS = (TextView) findViewById(R.id.txt_mark_googleplay);
                        if (isGooglePlayServicesAvailable())
                            lGPS.setText("GP ON");
                        else
                            lGPS.setText("GP OFF");

                        break;
                    case 17:
                    {
                        svUtils.dialogBox(mMarkActivity, (String) lData.getString("message"), 3);
                    }
                    break;


                    // Code 30 appends a distributor row. If the add throws, the catch repeats the
                    // same add once, and an exception there propagates out of the handler.
                    case 30:
                    {
                        Spinner spinner = (Spinner) findViewById(R.id.spin_mark_distributor);
                        try {
                            ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
                            adapter.add(lData.getString("message"));
                        }
                        catch(Exception e)
                        {
                            ArrayAdapter<String> adapter   = (ArrayAdapter<String>) spinner.getAdapter();
                            adapter.add(lData.getString("message"));
                        }
                    }
                    break;
                    case 31:
                    {
                        Spinner spinner = (Spinner) findViewById(R.id.spin_mark_mdistributor);
                        ArrayAdapter<String> adapter   = (ArrayAdapter<String>) spinner.getAdapter();
                        adapter.add(lData.getString("message"));
                    }
                    break;
                    case 32:
                    {
                        Spinner spinner = (Spinner) findViewById(R.id.spin_mark_outlet);
                        ArrayAdapter<String> adapter   = (ArrayAdapter<String>) spinner.getAdapter();
                        adapter.add(lData.getString("message"));
                    }
                    break;
                    // Codes 33 and 34 replace the micro-distributor and outlet adapters with empty
                    // ones, so that a new load starts from a clean list.
                    case 33:
                    {
                        ArrayList<String> outputList = new ArrayList<String>();
                        ArrayList<String> FinalArray = new ArrayList<String>();
                        try
                        {
                            Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_mark_mdistributor);
                            ArrayList<String> lStatusList= new ArrayList<String>();
                            lStatusList.addAll(FinalArray);
                            ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(mMarkActivity, R.layout.sv_layout_attendance_report_listview_row, lStatusList);
                            spinnerAssetName.setAdapter(mStatusAdapter);

                        }
                        catch(Exception e)
                        {
                            System.out.println("on query submit: ");
                        }
                    }
                    break;
                    case 34:
                    {
                        ArrayList<String> outputList = new ArrayList<String>();
                        ArrayList<String> FinalArray = new ArrayList<String>();
                        try
                        {
                            Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_mark_outlet);
                            ArrayList<String> lStatusList= new ArrayList<String>();
                            lStatusList.addAll(FinalArray);
                            ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(mMarkActivity, R.layout.sv_layout_attendance_report_listview_row, lStatusList);
                            spinnerAssetName.setAdapter(mStatusAdapter);

                        }
                        catch(Exception e)
                        {
                            System.out.println("on query submit: ");
                        }

                    }
                    break;
                    // Code 35 renders the order table as base64-encoded HTML into
                    // webViewDataOrder. getFormattedOrder also posts the running total as a status
                    // message.
                    case 35:
                    {
                        String html = getFormattedOrder();
                        String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
                        WebView mWebview = (WebView) findViewById(R.id.webViewDataOrder);
                        mWebview.loadData(base64, "text/html; charset=utf-8", "base64");

                    }
                    break;

                }
            }
        };

    }


    void sendMessage(final String pMessage, final String pTo) {
        Thread t = new Thread(new Runnable() {
            public void run() {
            }
        });
        t.start();

    }
    /**
     * Wraps the code and text in a Message and queues it on gMessageHandler. This lets worker
     * threads hand view updates to the UI thread.
     */
    @Override
    public void sendhandlerMessage(int pId, String pMessage)
    {
        Message m = new Message();
        Bundle b = new Bundle();
        b.putString("message",pMessage);
        m.setData(b);
        m.arg1=pId;
        gMessageHandler.sendMessage(m);
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mMessenger = null;
    }
    /**
     * Puts the status message in to the status text box.
     */
    @Override
    public void sendStatusMessage(String pMessage) {

        // Sets the view directly, so it has to be called on the UI thread; worker threads reach it
        // through handler code 1.
        EditText lMessageBox = (EditText) findViewById(R.id.txt_attendance_report_status) ;
        lMessageBox.setText(pMessage);
    }
    /**
     * Static, so it holds whichever handler createMessageHandler created last, and
     * sendhandlerMessage posts to that handler.
     */
    static private Handler gMessageHandler;


    /**
     * Listener for the product spinner. A selection enables the mark button. When gLocationValues
     * has entries, the entry at the same position is read as "lat,lng", or skipped if it starts
     * with "na". The distance from the current fix is then shown with two decimals, so 12.345
     * appears as "Distance : 12.35 m".
     */
    public class svCustomItemSelector implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?>parent, View view, int pos, long id) {
            Button lmark = (Button) findViewById(R.id.btn_processleaves_accept);
            lmark.setEnabled(true);
            if (gLocationValues.size() > 0) {
                String lLocation = gLocationValues.get(pos);
                TextView lMarkDistance = (TextView) findViewById(R.id.txt_Mark_Distance);
                if (lLocation.startsWith("na"))
                    lMarkDistance.setText("");
                else {
                    svGPSData lGPSdata = new svGPSData();
                    getGPSLocation(lGPSdata);
                    String[] lLongs = lLocation.split(",");

                    double lDistance = svGPSUtilities.distanceBetweenTwoGPSPoints(lGPSdata.getLatitude(), lGPSdata.getLongitude(),
                            Double.parseDouble(lLongs[0]), Double.parseDouble(lLongs[1]));
                    lMarkDistance.setText("Distance : " + String.format ("%.2f",lDistance) + " m");
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?>arg0) {
            Button lmark = (Button) findViewById(R.id.btn_processleaves_accept);
            lmark.setEnabled(false);
        }
    }

    /**
     * Every distributor selection reloads the micro-distributor list, which empties both lower
     * spinners first. If nothing is selected, the mark button is disabled.
     */
    public class svDistSelector implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?>parent, View view, int pos, long id) {
            InitializeMDistList("");
        }
        @Override
        public void onNothingSelected(AdapterView<?>arg0) {
            Button lmark = (Button) findViewById(R.id.btn_processleaves_accept);
            lmark.setEnabled(false);
        }
    }

    /**
     * Every micro-distributor selection reloads the outlet list. If nothing is selected, the mark
     * button is disabled.
     */
    public class svMDistSelector implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?>parent, View view, int pos, long id) {
            InitializeOutletList("");
        }
        @Override
        public void onNothingSelected(AdapterView<?>arg0) {
            Button lmark = (Button) findViewById(R.id.btn_processleaves_accept);
            lmark.setEnabled(false);
        }
    }
}
