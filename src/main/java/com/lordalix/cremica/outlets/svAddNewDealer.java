/*
 * Runs a form screen that registers a new dealer outlet, using the device's GPS fix and a
 * distributor list fetched from a spreadsheet feed. onCreate checks GPS, gives three distributor
 * spinners empty adapters and starts a background thread that downloads, sorts and de-duplicates
 * distributor entries. The submit button starts a second thread that validates every form field,
 * builds matching name and value lists and posts them to the mobile server. Background threads
 * never touch widgets to change them. They call sendhandlerMessage with a numeric code, and the
 * static gMessageHandler applies the change on the main thread, so codes sent and codes handled
 * must match.
 */
package com.lordalix.cremica.outlets;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svLocationSearchOutletActivity;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utilities.svGPSUtilities;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svSharedPref;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Uses members it does not declare, such as getGPSEnabled, refreshGPS, gLocationValues and
 * mLastClickTime, which come from its superclass chain.
 */
public class svAddNewDealer extends svLocationSearchOutletActivity {

    /**
     * Flat row-major cell values filled by the spreadsheet download. Row r, column c sits at index
     * r * gHeaderValues.size() + c.
     */
    List gStringValues = new ArrayList();
    /**
     * Column headers from the same download. Its size is the row width used to step through
     * gStringValues.
     */
    List gHeaderValues = new ArrayList();
    Messenger mMessenger;
    /**
     * Static, so every sendhandlerMessage call goes to the handler built by the most recent
     * onCreate.
     */
    private static Handler gMessageHandler;
    /**
     * Self reference so anonymous Runnables can reach the activity as a Context.
     */
    svAddNewDealer mMarkActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_new_dealerl);
        // The handler must exist before the Messenger wraps it and before any background thread
        // calls sendhandlerMessage.
        createMessageHandler();
        mMessenger = new Messenger(gMessageHandler);
        mMarkActivity = this;

        mbCallbackAddress = true;
        // Called directly rather than through the handler, because onCreate already runs on the
        // main thread.
        sendStatusMessage("Initializing GPS...");
        //If we leave this activity we can start again. So we should clean up

        gLocationValues.clear();
        // With GPS off, code 7 disables the submit button, and the spinners and distributor
        // download are skipped entirely.
        if (getGPSEnabled() == false)
        {
            sendhandlerMessage(7,"ShowGPSAlert");
            sendStatusMessage("Please switch on your GPS n Try Again");
        }
        else
        {
            displayGPSParams();
            refreshGPS();

            //Distributor selectors
            Spinner spinnerDist = (Spinner) findViewById(R.id.spin_mark_distributor);
            Spinner spinnerDist2 = (Spinner) findViewById(R.id.spin_mark_distributor1);
            Spinner spinnerDist3 = (Spinner) findViewById(R.id.spin_mark_distributor2);

            // Holds a single empty string. The resulting lMovementList is not attached to any
            // spinner here.
            String [] lMovementTypes = {""};

            ArrayList<String> lMovementList = new ArrayList<String>();  //create an ArrayList object
            lMovementList.addAll(Arrays.asList(lMovementTypes));
            ArrayList<String> lAssetDist = new ArrayList<String>();  //create an ArrayList object
            ArrayList<String> lAssetDist2 = new ArrayList<String>();  //create an ArrayList object
            ArrayList<String> lAssetDist3 = new ArrayList<String>();  //create an ArrayList object

            // Each spinner gets its own initially empty list, because the backing lists grow later
            // through adapter.add when code 30 messages arrive.
            ArrayAdapter<String> mDistAdapter= new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row,lAssetDist);

            ArrayAdapter<String> mDistAdapter2= new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row,lAssetDist2);

            ArrayAdapter<String> mDistAdapter3= new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row,lAssetDist3);


            spinnerDist.setAdapter(mDistAdapter);
            spinnerDist2.setAdapter(mDistAdapter2);
            spinnerDist3.setAdapter(mDistAdapter3);

            svSharedPref lPref = new svSharedPref(this);
            lPref.getType();
            // The empty filter is passed in, but the download query is built from stored
            // preferences, not from pFilter.
            InitializeDistList("");

            sendStatusMessage("Initialized");
        }
    }

    /**
     * Downloads distributor rows on a new thread and posts each unique "name--code" string as a
     * code 30 message. It finishes with a code 1 status either way.
     */
    private void InitializeDistList(final String pFilter) {

        Thread t = new Thread(new Runnable() {
            public void run() {

                int lstatus = 0;
                // Switches Wi-Fi on if it is off before the network request is made.
                WifiManager wifi = (WifiManager) mMarkActivity.getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
                if (!wifi.isWifiEnabled()) {
                    wifi.setWifiEnabled(true);
                }

                // Reads the user's stored code and type. A missing key yields the literal "error",
                // which would then flow into the query and cache name.
                SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);

                String lCode = null, lInternalType = null;

                if (prefs != null) {
                    prefs.getString("name", "error");
                    lCode = prefs.getString("code", "error");
                    lInternalType = prefs.getString("type", "error");
                }




                gHeaderValues.clear();
                gStringValues.clear();
                svGoogleTokenServer lTokenServer = new svGoogleTokenServer(mMarkActivity, mMessenger);
                // Builds the row filter from the lower-cased type and the code. For example, type
                // "DIST" and code "42" give distid=42 and active="yes".
                String lQuery = "" + lInternalType.toLowerCase() + "id=" + lCode + " and active=\"yes\"";
                String lSheetURL = "https://spreadsheets.google.com/feeds/list/SPREADSHEET_ID/1/private/full";

                // Fills both lists as a side effect. Only a return of 1 is treated as success, and
                // the cache file name is per user code.
                lstatus = lTokenServer.getDatafromServer(lSheetURL, lQuery, gHeaderValues, gStringValues, "allDistr" + lCode + ".bin", false);
                if (lstatus != 1)
                    sendhandlerMessage(1, "Unable to get data.");
                else {
                    List ItemList = new ArrayList();
                    List lLocationList = new ArrayList();
                    gLocationValues.clear();

                    // Gives the row count from total cells divided by headers. For example, 36
                    // values and 12 headers give 3 rows, with k stepping 0, 12, 24.
                    int lSize = gStringValues.size() / gHeaderValues.size();
                    int k = 0;
                    // Adds a sentinel for "no distributor". addToServer rejects it only in the
                    // first spinner, so the second and third may stay at None.
                    ItemList.add("None--None--no");
                    for (int i = 0; i < lSize; i++) {
                        // Each entry is column 1, then "--", then column 0 of the row.
                        ItemList.add((String) gStringValues.get(k + 1) + "--" + (String) gStringValues.get(k));
                        k = k + gHeaderValues.size();
                    }

                    k = 0;
                    for (int l = 0; l < lSize; l++) {
                        // Adds a second entry per row from columns 10 and 9, but only when column
                        // 9 is non-null and column 1 is longer than five characters.
                        if (gStringValues.get(k + 9) != null && ((String) gStringValues.get(k + 1)).length() > 5) {
                            ItemList.add((String) gStringValues.get(k + 10) + "--" + (String) gStringValues.get(k + 9));
                        }
                        k = k + gHeaderValues.size();
                    }

                    // Uses natural case-sensitive order, so the sentinel ends up in alphabetical
                    // position rather than necessarily first.
                    Collections.sort(ItemList);

                    // Post each entry once, skipping consecutive duplicates of the sorted list
                    for (int i = 0; i < ItemList.size(); i++) {
                        String ch = ItemList.get(i).toString();
                        // Only adjacent equal strings (ignoring case) collapse. For example,
                        // ["A--1", "A--1", "B--2"] posts "A--1" and "B--2" once each.
                        if (i > 0 && ItemList.get(i - 1).toString().compareToIgnoreCase(ItemList.get(i).toString()) == 0)
                            k = k + gHeaderValues.size();
                        else {
                            sendhandlerMessage(30, ItemList.get(i).toString());
                            k = k + gHeaderValues.size();
                        }
                    }
                    sendhandlerMessage(1, "Distributor list retrieved successfully.");
                }
            }
        });
        t.start();
    }


    /**
     * Shows a no-connection notice in the WebView. The HTML is Base64-encoded and loadData is told
     * the encoding is "base64", so characters in the markup are not reinterpreted as URL escapes.
     */
    private void loadError() {

        String html = "<html><body><table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"
                + "<tr><td><div align=\"center\"><font color=\"red\" size=\"20pt\">"
                + "Your device don't have active internet connection"
                + "</font></div></td></tr></table><html><body>";
        System.out.println("html " + html);
        WebView mWebview;
        mWebview = (WebView) findViewById(R.id.webViewData);
        byte[] data = html.getBytes();
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
        System.out.println("loaded html");
    }

    /**
     * Dispatches button clicks by view id: the refresh button asks the handler to re-read GPS, and
     * the accept button starts the upload.
     */
    public void OnMarkStoreOptions(View view) {
        super.onAttachedToWindow();

        int id = view.getId();
        // Ignore clicks within 5 seconds of the previous one
        if (SystemClock.elapsedRealtime() - mLastClickTime < 5000) {
            return;
        } else {
            mLastClickTime = SystemClock.elapsedRealtime();
            switch (id) {
                case R.id.btn_present_processrequest:
                    // Routed through code 15 so refreshGPS runs on the main thread via the
                    // handler.
                    sendhandlerMessage(15,"");
                    break;
                case R.id.btn_processleaves_accept:
                    addToServer();

                    break;


            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
    }
    /**
     * Validates the form and uploads one dealer record on a background thread. Each failed check
     * posts a code 1 status message and returns early.
     */
    private void addToServer() {
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                try {
                    int lstatus = 0;

                    if (1 == 1) {

                        // Both the GPS provider and network location must be enabled. Code 17
                        // shows the reason in a dialog instead of the status line.
                        if (getGPSEnabled() == false)
                        {
                            sendhandlerMessage(17,"Switch on your GPS");
                            return;
                        }
                        else if (getNWGPSEnabled() == false)
                        {
                            sendhandlerMessage(17,"Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
                            return;
                        }

                        svGPSData lGPSdata = new svGPSData();
                        getGPSLocation(lGPSdata);
                        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);

                        String lCode = null;

                        if (prefs != null) {
                            lCode = prefs.getString("code", "error");
                            prefs.getString("name", "error");
                            prefs.getString("apm", "error");
                            prefs.getString("internaltype", "error");
                        }
                        // Builds a record key from the user code and the current date-time,
                        // wrapped in "A". For example, code 42 gives "A42" plus the timestamp plus
                        // "A".
                        String lCode1 = "A" + lCode + svUtilities.getCompleteDateTime() + "A";
                        //Preparing the values only
                        List lValues = new ArrayList();
                        List lNames = new ArrayList();
                        List lEntryList = new ArrayList();

                        lValues.add(lCode1);
                        lNames.add("code");


                        lValues.add(lCode);
                        lNames.add("uin");

                        TextView lOutType = (EditText) findViewById(R.id.txteditmark_outlet_name);
                        String lText = lOutType.getText().toString();
                        if (lText.length() < 3) {
                            sendhandlerMessage(1, "Outlet Name very short.");
                            return;
                        }

                        lValues.add(lText);
                        lNames.add("outletname");

                        Spinner spinnerDist = (Spinner) findViewById(R.id.spin_mark_distributor);
                        // getSelectedItem would be null if the adapter were empty. It normally
                        // holds at least the sentinel once the download succeeds.
                        lText = spinnerDist.getSelectedItem().toString();
                        lValues.add(lText);
                        lNames.add("distributor");
                        if (lText.compareToIgnoreCase("None--None--no") == 0)  {
                            sendhandlerMessage(1, "Distributor is Mandatory.");
                            return;
                        }


                        spinnerDist = (Spinner) findViewById(R.id.spin_mark_distributor1);
                        lText = spinnerDist.getSelectedItem().toString();
                        lValues.add(lText);
                        lNames.add("distributor2");

                        spinnerDist = (Spinner) findViewById(R.id.spin_mark_distributor2);
                        lText = spinnerDist.getSelectedItem().toString();
                        lValues.add(lText);
                        lNames.add("distributor3");

                        lOutType = (EditText) findViewById(R.id.txt_manual_address);
                        lText = lOutType.getText().toString();
                        if (lText.length() < 3) {
                            sendhandlerMessage(1, "Address very short.");
                            return;
                        }
                        lValues.add(lText);
                        lNames.add("address");

                        lOutType = (EditText) findViewById(R.id.txt_mark_locality);
                        lText = lOutType.getText().toString();
                        if (lText.length() < 3) {
                            sendhandlerMessage(1, "Locality very short.");
                            return;
                        }
                        lValues.add(lText);
                        lNames.add("locality");

                        // City is read from a label, not an input, so it is only non-empty after
                        // the GPS address lookup fills it. Hence the hint to press Refresh.
                        lOutType = (TextView) findViewById(R.id.txt_mark_city);
                        lText = lOutType.getText().toString();
                        lValues.add(lText);
                        lNames.add("city");
                        // The value was already appended before this check, which is harmless
                        // because returning discards the lists.
                        if (lText.length() < 1) {
                            sendhandlerMessage(1, "City cant be blank.press Refresh and wait");
                            return;
                        }

                        lOutType = (TextView) findViewById(R.id.txt_mark_pincode);
                        lText = lOutType.getText().toString();
                        lValues.add(lText);
                        lNames.add("pincode");

                        lOutType = (TextView) findViewById(R.id.txt_mark_district);
                        lText = lOutType.getText().toString();
                        lValues.add(lText);
                        lNames.add("district");


                        lOutType = (TextView) findViewById(R.id.txt_mark_state);
                        lText = lOutType.getText().toString();
                        lValues.add(lText);
                        lNames.add("state");


                        lOutType = (EditText) findViewById(R.id.txteditmark_NewDealerContact);
                        lText = lOutType.getText().toString();
                        if (lText.length() < 3) {
                            sendhandlerMessage(1, "Name of contact very short.");
                            return;
                        }
                        lValues.add(lText);
                        lNames.add("contactperson");

                        lOutType = (EditText) findViewById(R.id.txteditmark_NewDealerMobile);
                        lText = lOutType.getText().toString();
                        // Checks length only: exactly 10 characters of any kind pass.
                        if (lText.length() != 10) {
                            sendhandlerMessage(1, "Mobile Number must be 10 digit.");
                            return;
                        }
                        lValues.add(lText);
                        lNames.add("contactmobile");
                        // Kept aside because the mobile number is also the duplicate-detection key
                        // sent with the upload.
                        String lMobile = lText;

                        lOutType = (EditText) findViewById(R.id.txteditmark_NewDealerEmail);
                        lText = lOutType.getText().toString();
                        // Accepts any text of at least three characters containing "@".
                        if (lText.contains("@") == false ||
                                lText.length() < 3) {
                            sendhandlerMessage(1, "Check email address.");
                            return;
                        }
                        lValues.add(lText);
                        lNames.add("email");


                        Spinner spinnerCategory = ((Spinner) findViewById(R.id.spin_new_dealer_category));
                        lText = spinnerCategory.getSelectedItem().toString();
                        // "Please Select" is treated as the spinner's unselected placeholder, and
                        // the same rule applies to the trade and category spinners below.
                        if (lText.compareToIgnoreCase("Please Select") == 0) {
                            sendhandlerMessage(1, "Please enter type.");
                            return;
                        }
                        lValues.add(lText);
                        lNames.add("outlettype");

                        lOutType = (EditText) findViewById(R.id.txteditmark_NewDealercompetition);
                        lText = lOutType.getText().toString();
                        if (lText.length() < 3) {
                            sendhandlerMessage(1, "Enter Competition brands.");
                            return;
                        }
                        lValues.add(lText);
                        lNames.add("competitionbrands");

                        lOutType = (EditText) findViewById(R.id.txteditmark_outlet_counter_value);
                        lText = lOutType.getText().toString();
                        if (lText.length() < 3) {
                            sendhandlerMessage(1, "Enter Counter value.");
                            return;
                        }
                        lValues.add(lText);
                        lNames.add("counterval");

                        lOutType = (EditText) findViewById(R.id.txteditmark_outlet_counter_vol);
                        lText = lOutType.getText().toString();
                        if (lText.length() < 2) {
                            sendhandlerMessage(1, "Enter Counter Vol.");
                            return;
                        }
                        lValues.add(lText);
                        lNames.add("countervol");

                        Spinner spinnerTrade = ((Spinner) findViewById(R.id.spinner_trade));
                        lText = spinnerTrade.getSelectedItem().toString();
                        if (lText.compareToIgnoreCase("Please Select") == 0) {
                            sendhandlerMessage(1, "Please enter Trade Type.");
                            return;
                        }
                        lValues.add(lText);
                        lNames.add("trade");


                        spinnerCategory = ((Spinner) findViewById(R.id.spinner_outlettypes));
                        lText = spinnerCategory.getSelectedItem().toString();
                        if (lText.compareToIgnoreCase("Please Select") == 0) {
                            sendhandlerMessage(1, "Please enter Category.");
                            return;
                        }
                        lValues.add(lText);
                        lNames.add("outletcategory");

                        lOutType = (EditText) findViewById(R.id.txt_visit_remarks);
                        lText = lOutType.getText().toString();
                        if (lText.length() < 2) {
                            sendhandlerMessage(1, "Enter Reason.");
                            return;
                        }

                        lValues.add(lText);
                        lNames.add("reason");


                        lOutType = (TextView) findViewById(R.id.txt_mark_address);
                        lText = lOutType.getText().toString();
                        // Prefixes the looked-up address with the current fix as
                        // "lat,lng,accuracy" and a newline.
                        lText = lGPSdata.getLatitude() + "," +
                                lGPSdata.getLongitude() + "," +
                                lGPSdata.getAccuracy() + "\n" + lText;
                        lValues.add(lText);
                        lNames.add("autoaddress");


                        lValues.add("added on " + svUtilities.getCompleteDate());
                        lNames.add("status");

                        // New records start with modifiedtime "0".
                        lValues.add("0");
                        lNames.add("modifiedtime");

                        // Targets a yearly book, for example "newdealer_" plus the year, and its
                        // "data" sheet.
                        String lBook = "newdealer_" + svUtilities.getYear();
                        String lSheet = "data";
                        String lQuery = "contactmobile=" + lMobile;
                        // The server uses lQuery to look for an existing row. Return 1 means
                        // added, 3 means a row with this mobile already exists, and anything else
                        // means failure.
                        lstatus = svMobileServer.addToServer(mMessenger, lBook, lSheet, lQuery, lNames, lValues);
                        if (lstatus != 1) {
                            if (lstatus == 3) {
                                sendhandlerMessage(1, "Duplicate Entry.");
                                return;
                            }
                            sendhandlerMessage(1, "Unable to update data.");
                            return;
                        }
                        sendhandlerMessage(1, "Data Updated on server");
                    }

                } catch (Exception e) {
                    // Any runtime failure, such as a missing view or a bad cast, becomes a status
                    // message instead of crashing the thread.
                    sendhandlerMessage(1, "Unable to add stroe." + e.getMessage());
                }

                // Code 6 re-enables the submit button. Only a completed upload attempt or a caught
                // exception reaches this line, because every validation return skips it.
                sendhandlerMessage(6, "");
            }
        });
        t1.start();

    }


    private void createMessageHandler() {
        // A Handler built with no Looper argument binds to the calling thread's looper. Since
        // onCreate runs on the main thread, handleMessage always runs there and may touch views.
        gMessageHandler = new Handler() {
            public void handleMessage(Message msg) {

                Bundle lData = msg.getData();
                // The message kind comes from arg1, and the text payload comes from the bundle key
                // "message" set by sendhandlerMessage.
                switch (msg.arg1) {
                    case 1:
                        sendStatusMessage(lData.getString("message"));
                        break;
                    case 2:
                        // Codes 2, 3, 8 and 9000 use spin_asset_assetname, which needs that view
                        // to exist in the current layout.
                        Spinner spinner = (Spinner) findViewById(R.id.spin_asset_assetname);
                        ArrayAdapter<String> myadapter = (ArrayAdapter<String>) spinner.getAdapter();
                        myadapter.add(lData.getString("message"));
                        break;
                    case 3:
                        //Assets
                        Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_asset_assetname);
                        spinnerAssetName.setSelection(0);
                        break;

                    case 4:
                        Button lOption2 = (Button) findViewById(R.id.btn_question_option2);
                        lOption2.setText(lData.getString("message"));
                        lOption2.setEnabled(true);
                        break;
                    case 5:
                        Button lOption3 = (Button) findViewById(R.id.btn_question_option3);
                        lOption3.setText(lData.getString("message"));
                        lOption3.setEnabled(true);
                        break;
                    case 6:
                        Button lMark = (Button) findViewById(R.id.btn_processleaves_accept);
                        lMark.setEnabled(true);
                        break;
                    case 7:
                        Button lMarkOff = (Button) findViewById(R.id.btn_processleaves_accept);
                        lMarkOff.setEnabled(false);
                        break;
                    // Appends one distributor entry to all three spinners. Each add is wrapped
                    // separately so a failure on one spinner still lets the others update.
                    case 30:

                        Spinner spinner1 = (Spinner) findViewById(R.id.spin_mark_distributor);
                        try {
                            ArrayAdapter<String> myadapter1 = (ArrayAdapter<String>) spinner1.getAdapter();
                            myadapter1.add(lData.getString("message"));
                        }
                        catch (Exception lE)
                        {

                        }

                        Spinner spinner2 = (Spinner) findViewById(R.id.spin_mark_distributor1);
                        try {
                            ArrayAdapter<String> myadapter2 = (ArrayAdapter<String>) spinner2.getAdapter();
                            myadapter2.add(lData.getString("message"));
                        }
                        catch (Exception lE)
                        {

                        }

                        Spinner spinner3 = (Spinner) findViewById(R.id.spin_mark_distributor2);
                        try {
                            ArrayAdapter<String> myadapter3 = (ArrayAdapter<String>) spinner3.getAdapter();
                            myadapter3.add(lData.getString("message"));
                        }
                        catch (Exception lE)
                        {

                        }
                        break;
                    case 8:
                    case 9000: {
                        ArrayList lStatusList = new ArrayList();  //create an ArrayList object
                        ArrayList arrayFinalList = new ArrayList();
                        try {
                            Spinner spinnerAssetName1 = (Spinner) findViewById(R.id.spin_asset_assetname);

                            lStatusList = new ArrayList();  //create an ArrayList object
                            // arrayFinalList is empty at this point, so the asset spinner is given
                            // an empty adapter.
                            lStatusList.addAll(arrayFinalList);
                            ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(mMarkActivity, R.layout.sv_layout_attendance_report_listview_row, lStatusList);
                            spinnerAssetName1.setAdapter(mStatusAdapter);
                        } catch (Exception e) {
                            System.out.println("on query submit: ");
                        }
                        break;
                    }
                    case 15:
                        refreshGPS();
                        break;
                    case 16:
                        // Refreshes the indicators for network location, GPS, Wi-Fi and Google
                        // Play services from their current states.
                        TextView lGPS = (TextView) findViewById(R.id.txt_mark_nw);
                        if (getNWGPSEnabled() == true) {
                            lGPS.setText("NW GPS ON");
                        } else {
                            lGPS.setText("NW GPS OFF");
                        }
                        lGPS = (TextView) findViewById(R.id.txt_mark_gps);
                        if (getOnlyGPSEnabled() == true) {
                            lGPS.setText("GPS ON");
                        } else {
                            lGPS.setText("GPS OFF");
                        }
                        lGPS = (TextView) findViewById(R.id.txt_mark_gps);
                        if (getOnlyGPSEnabled() == true) {
                            lGPS.setText("GPS ON");
                        } else {
                            lGPS.setText("GPS OFF");
                        }

                        WifiManager wifi;
                        wifi = (WifiManager) mMarkActivity.getSystemService(Context.WIFI_SERVICE);
                        lGPS = (TextView) findViewById(R.id.txt_mark_wifi);
                        if (wifi.isWifiEnabled() == true) {
                            lGPS.setText("Wi-FI ON");
                        } else {
                            lGPS.setText("Wi-FI OFF");
                        }

                        lGPS = (TextView) findViewById(R.id.txt_mark_googleplay);
                        if (isGooglePlayServicesAvailable() == true) {
                            lGPS.setText("GP ON");
                        } else {
                            lGPS.setText("GP OFF");
                        }

                        break;

                    case 17:
                        // Shows the text in a dialog, used for the location-settings errors from
                        // addToServer.
                        svUtils.dialogBox(mMarkActivity,lData.getString("message"),2);

                        break;
                    default:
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
     * Packs the text under "message" and the code in arg1, then queues it on gMessageHandler. It
     * is safe to call from any thread once createMessageHandler has run.
     */
    @Override
    public void sendhandlerMessage( int pId,String pMessage)
    {
        Message m=new Message();
        // to send any value , create a bundle object and save ur values in it
        Bundle b=new Bundle();
        b.putString("message", pMessage);
        m.setData(b);
        m.arg1 = pId;

        gMessageHandler.sendMessage(m);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the Messenger so no further replies can be routed through it after the activity
        // is destroyed.
        mMessenger=null;
    }
    /**
     * Writes straight into the status box, so it must be called on the main thread. Background
     * code uses code 1 instead.
     */
    @Override
    public void sendStatusMessage(String pMessage)
    {
        EditText lMessageBox = (EditText) findViewById(R.id.txt_attendance_report_status);
        lMessageBox.setText(pMessage);
    }
    /**
     * Item listener that enables submission and shows the distance from the current fix to the
     * location stored at the same position in gLocationValues. Positions therefore must line up
     * with the spinner's entries.
     */
    public class svCustomItemSelector implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            Button lmark = (Button) findViewById(R.id.btn_processleaves_accept);
            lmark.setEnabled(true);
            if (gLocationValues.size() > 0) {

                String lLocation = (String) gLocationValues.get(pos);
                TextView lMarkDistance = (TextView) findViewById(R.id.txt_Mark_Distance);
                // Entries starting with "na" have no coordinates, so the distance label is
                // cleared.
                if (lLocation.startsWith("na")) {
                    lMarkDistance.setText("");
                } else {
                    svGPSData lGPSdata = new svGPSData();
                    getGPSLocation(lGPSdata);
                    // Expects "lat,lng". For example, "12.97,77.59" splits into 12.97 and 77.59,
                    // and the result is shown with two decimals followed by " m".
                    String[] lLongs = lLocation.split(",");
                    double lDistance = svGPSUtilities.distanceBetweenTwoGPSPoints(lGPSdata.getLatitude(),
                            lGPSdata.getLongitude(),
                            Double.parseDouble(lLongs[0]), Double.parseDouble(lLongs[1]));

                    lMarkDistance.setText("Distance : " + String.format("%.2f", lDistance) + " m");
                }
            }

        }

        /**
         * Losing the selection disables the submit button until an item is chosen again.
         */
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            // Another interface callback
            Button lmark = (Button) findViewById(R.id.btn_processleaves_accept);
            lmark.setEnabled(false);
        }

    }
    /**
     * Listener whose callbacks do nothing when a distributor is selected or cleared.
     */
    public class svDistSelector implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    }

}
