/*
 * Captures the user's GPS position and then lets them pick an outlet or dealer by one of several
 * routes before opening the next screen. onCreate checks the location settings, reads the target
 * view from the launching intent or saved state, and shows, hides or relabels buttons by the role,
 * department and code held in the app's shared preferences. Button taps arrive in
 * OnMarkStoreOptions, which routes to a journey-plan lookup, a distributor list followed by an
 * outlet-code lookup, or a role-specific outlet list. Background threads fetch sheet rows and post
 * numbered messages through sendhandlerMessage, and those numbers match the cases of
 * gMessageHandler, which fills spinners and changes labels. The chosen outlet and coordinates are
 * committed to shared preferences before the next activity starts.
 */
package com.lordalix.cremica.svDealerOrders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.hr.svACCLife;
import com.lordalix.cremica.outlets.svMarkStore;
import com.lordalix.cremica.outlets.svTagLocation;
import com.lordalix.cremica.outlets.svTertiaryOutlets;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.stock.svCaptureStock;
import com.lordalix.cremica.svLocation.svLocationAddressDefault;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Builds on the default location-address screen and uses its inherited members, such as
 * gMessageHandler, mMessenger, mLastClickTime and the GPS helpers, without declaring them here.
 */
public class svDealerOrderAddress extends svLocationAddressDefault {

    /**
     * Holds this activity so the anonymous threads and the handler can reach it, because inside
     * them 'this' refers to the inner object.
     */
    svDealerOrderAddress mCurrentActivity;
    /**
     * Flat, row-major cell list filled by sheet fetches: row i starts at index i times the header
     * count. InitializeDistList fills it, and getoutletSelection later overwrites and reads it on
     * that same background thread.
     */
    List<String> gStringValues = new ArrayList<String>();
    /**
     * Column headers from the last fetch into gStringValues. Their count is the row stride used to
     * walk that list.
     */
    List<String> gHeaderValues = new ArrayList<String>();
    /**
     * Bound to the distributor spinner in onCreate. Handler case 30 appends to whatever adapter
     * the spinner currently holds.
     */
    ArrayAdapter<String> mDistAdapter;
    /**
     * Bound to the micro-distributor spinner in onCreate. Handler case 33 later swaps in a new
     * adapter, so after a reset this field no longer matches the spinner's adapter.
     */
    ArrayAdapter<String> mMDistAdapter;

    /**
     * Names the follow-up screen to open once an outlet is chosen. showLastVisits compares it with
     * Visit, Stock and Tagging, and onSaveInstanceState keeps it across recreation.
     */
    String gTargetView;

    /**
     * Sets the layout, handler and Messenger before any checks. Everything else, including binding
     * the spinner adapters, runs only when both GPS and high-accuracy location are on; otherwise
     * only a dialog is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sv_layout_dealerselecttype);


        mCurrentActivity = this;

        // The handler must exist before the Messenger on the next line wraps it.
        createMessageHandler();

        mMessenger = new Messenger(gMessageHandler);

        // Plain GPS is tested before high accuracy, so a user with both off sees only the GPS
        // message.
        if (!getGPSEnabled()) {
            svUtils.dialogBox(this, "Please Switch on your GPS.", 2);
        } else if (!getNWGPSEnabled()) {
            svUtils.dialogBox(this, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.", 2);

        } else {
            WifiManager wifi = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            // Wi-Fi is turned on when it is off. This happens only after both location checks
            // pass.
            if (!wifi.isWifiEnabled()) {
                wifi.setWifiEnabled(true);
            }

            // On first launch the target comes from the TargetView extra of the intent; after
            // recreation it comes from the bundle written by onSaveInstanceState.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                gTargetView = extras.getString("TargetView");
            } else {
                gTargetView = (String) savedInstanceState.getString("TargetView");
            }

            refreshGPS();

            displayGPSParams();


            Spinner spinnerPJP = (Spinner) findViewById(R.id.spin_pjpvalues);

            String lMovementTypes[] = {""};

            ArrayList<String> lMovementList = new ArrayList<String>();
            lMovementList.addAll(Arrays.asList(lMovementTypes));
            ArrayList<String> lAssetList = new ArrayList<String>();

            // The PJP spinner starts empty. Handler case 5 appends one journey-plan entry per
            // message, and that cast only works because this adapter is an ArrayAdapter.
            ArrayAdapter<String> mOutletAdapter = new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row, lAssetList);
            spinnerPJP.setAdapter(mOutletAdapter);


            Button lButton = (Button) findViewById(R.id.btn_next_step);
            lButton.setText("Next");


            SharedPreferences preferences = getSharedPreferences("com.lordalix.cremica.app", 0);

            // Department 2 hides the PJP and dealer buttons here. The same value later makes
            // getoutletSelection open training visits instead of last visits.
            int lLastDepartment = preferences.getInt("department", 0);
            String lType = preferences.getString("type", "error");

            if (lLastDepartment == 2) {
                ((Button) findViewById(R.id.btn_select_pjp)).setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_select_dist)).setVisibility(View.GONE);
            }

            // compareToIgnoreCase returning 0 means case-insensitive equality, so "vm", "Vm" and
            // "VM" all match.
            if (lType.compareToIgnoreCase("VM") == 0 || lType.compareToIgnoreCase("TL") == 0 || lType.compareToIgnoreCase("FFH") == 0) {
                ((Button) findViewById(R.id.btn_select_dist)).setText("Select via Dealer List");
            }

            // ZSM and RSM users also lose the second command row. showMarkStore sends these roles
            // to the branch-distributor list.
            if (lType.compareToIgnoreCase("ZSM") == 0 || lType.compareToIgnoreCase("RSM") == 0) {
                ((Button) findViewById(R.id.btn_select_dist)).setText("Select via Branch");
                findViewById(R.id.tableRowCommands2).setVisibility(View.GONE);
            }


            Spinner spinnerDist = (Spinner) findViewById(R.id.spin_mark_distributor);
            Spinner spinnerMDist = (Spinner) findViewById(R.id.spin_mark_mdistributor);

            ArrayList<String> lAssetDist = new ArrayList<String>();
            ArrayList<String> lAssetMDist = new ArrayList<String>();
            mDistAdapter = new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row, lAssetDist);
            mMDistAdapter = new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row, lAssetMDist);

            spinnerDist.setAdapter(mDistAdapter);
            spinnerMDist.setAdapter(mMDistAdapter);

            // Every distributor selection starts a fresh micro-distributor fetch on its own thread
            // through InitializeMDistList.
            spinnerDist.setOnItemSelectedListener(new svDistSelector());

            SharedPreferences prefs=getSharedPreferences("com.lordalix.cremica.app",0);

            String lSharedCode =prefs.getString("code","error");

            // Users with code 36 keep only the PJP route, which selectviaPJP then redirects to
            // svACCLife.
            if(lSharedCode.compareToIgnoreCase("36")==0){
                ((Button)findViewById(R.id.btn_select_dist)).setVisibility(View.GONE);

                ((Button)findViewById(R.id.btn_select_Outlet)).setVisibility(View.GONE);

            }

            // For VM users this hides the dealer button that was relabelled above, together with
            // the outlet button.
            if(lType.compareToIgnoreCase("vm")==0){
                ((Button)findViewById(R.id.btn_select_dist)).setVisibility(View.GONE);
                ((Button)findViewById(R.id.btn_select_Outlet)).setVisibility(View.GONE);
            }




        }

    }

    /**
     * Reacts to distributor spinner changes. The selected entry's text, not the position, is what
     * InitializeMDistList parses.
     */
    public class svDistSelector implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            // The filter argument is passed as an empty string.
            InitializeMDistList("");
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.


        savedInstanceState.putString("TargetView", gTargetView);
        // TargetView is written before the superclass saves its own state, so both end up in the
        // same bundle.
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Click handler shared by the screen's buttons, dispatching on the view id. Taps inside the
     * one-second window are dropped without feedback.
     */
    public void OnMarkStoreOptions(View view) {
        super.onAttachedToWindow();

        int id = view.getId();
        // Ignore repeated clicks within one second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        // The timestamp moves only for accepted taps. With taps at 0 s, 0.5 s and 1.1 s, the first
        // and third run because 1.1 minus 0 is at least 1 second.
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (id) {
            case R.id.btn_refresh:
                refreshGPS();
                break;
            case R.id.btn_select_dist:
                // Passes an empty outlet, which showMarkStore forwards as the Outlet extra on the
                // dealer and branch routes.
                showMarkStore("");
                break;
            case R.id.btn_select_Outlet:
                // The outlet button first loads distributors. The outlet-code step then follows on
                // that same worker thread, at the end of InitializeDistList.
                InitializeDistList("");
                break;
            case R.id.btn_select_pjp:
                selectviaPJP();
                break;

            default:
                break;

        }

    }



    /**
     * A two-step flow keyed on the PJP button text. 'Select Via PJP' fetches today's journey plan
     * into the spinner, and handler case 6 relabels the button to 'Next Step'. 'Next Step' stores
     * the chosen outlet with a fresh GPS fix and moves on through showLastVisits. Both steps run
     * on a new thread.
     */
    void selectviaPJP() {


        SharedPreferences fPrefs = getSharedPreferences("com.lordalix.cremica.app", 0);

        String lOutletCode = fPrefs.getString("code", "error");

        // Code 36 is sent to svACCLife, and this activity finishes.
        if(lOutletCode.compareToIgnoreCase("36")==0){

            Intent lIntent = new Intent(this, svACCLife.class);
            startActivity(lIntent);
            finish();
        }



        final Thread t = new Thread(new Runnable() {
            public void run() {

                // Mock-location and accuracy checks run before every fetch, not just once in
                // onCreate, because settings can change while the screen is open.
                if (svUtils.isMockSettingsON(mCurrentActivity)) {
                    sendhandlerMessage(17, "Please switch off MOCK settings from Settings -> Developer Option.This can be used for marking Fake GPS Locations and hence is not supported.");
                } else if (!getNWGPSEnabled()) {
                    sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
                } else {

                    svGPSData lGPSdata = new svGPSData();
                    getGPSLocation(lGPSdata);

                    String lText = ((Button) findViewById(R.id.btn_select_pjp)).getText().toString();

                    // The label is matched ignoring case, so it must stay in step with the text
                    // handler case 6 sets.
                    if (lText.compareToIgnoreCase("Select Via PJP") == 0) {


                        String lBook = "";
                        String lSheet = "";
                        String lQuery = "";
                        String lCacheName = "";
                        Boolean lFixed = false;

                        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);

                        // The book name combines the current month and year, so the lookup follows
                        // the calendar month.
                        lBook = "journeyplan_" + svUtilities.getMonth() + "_" + svUtilities.getYear();
                        lSheet = "data";
                        String lSharedCode = null;

                        if (prefs != null) {
                            lSharedCode = prefs.getString("code", "error");
                            prefs.getString("type", "error");
                            prefs.getString("name", "error");
                        }
                        // Selects rows whose tsm column equals the user's code and whose column
                        // for today holds Visit. For code 123 and a day value of 7 this gives
                        // tsm=123 AND d7="Visit".
                        lQuery = "tsm=" + lSharedCode + " AND d" + svUtilities.getDay();

                        lQuery = lQuery + "=\"Visit\"";

                        // Year, month, day and user code all go into the cache name, so each user
                        // and day gets its own cache entry.
                        lCacheName = "jcp" + svUtilities.getYear() + "_" + svUtilities.getMonth() + "_" + svUtilities.getDay() + "_" + lSharedCode;
                        lFixed = false;

                        List<String> lHeaderValues = new ArrayList<String>();
                        List<String> lStringValues = new ArrayList<String>();
                        int lStatus = svMobileServer.getDatafromServer(mMessenger, lBook, lSheet, lQuery, lHeaderValues, lStringValues, lCacheName, lFixed, "");
                        // Only status 1 counts as success. Any other value reports failure and
                        // leaves the spinner empty and the button unchanged.
                        if (lStatus != 1) {
                            sendhandlerMessage(1, "Unable to get PJP data.");

                        } else {

                            ArrayList<String> arrayList = new ArrayList<String>();


                            // Row count is total cells divided by headers. For example, 24 cells
                            // under 6 headers give 4 rows, read at offsets 0, 6, 12 and 18.
                            int lSize = lStringValues.size() / lHeaderValues.size();

                            for (int i = 0, k = 0; i < lSize; i++, k = k + lHeaderValues.size()) {

                                // Each entry is column 5, then "--", then column 4. The Next Step
                                // branch splits on "--" and stores part 1 as the code and part 0
                                // as the name, so this order must stay matched.
                                arrayList.add(lStringValues.get(k + 5) + "--" + lStringValues.get(k + 4));

                            }

                            // Sorting puts the leading column first, so the list is ordered by
                            // that part of each entry.
                            Collections.sort(arrayList);

                            for (int i = 0; i < lSize; i++) {

                                // One message per entry, and case 5 appends each to the PJP
                                // spinner in this sorted order.
                                sendhandlerMessage(5, arrayList.get(i).toString());
                            }
                            // Case 6 flips the button to Next Step, so the next tap takes the
                            // second branch. Case 1 then shows the status text.
                            sendhandlerMessage(6, "PJP extracted.");

                            sendhandlerMessage(1, "PJP extracted.");
                        }

                    } else if (lText.compareToIgnoreCase("Next Step") == 0) {
                        String lOutlet = ((Spinner) findViewById(R.id.spin_pjpvalues)).getSelectedItem().toString();

                        // Entries shorter than 3 characters are rejected. A well-formed entry such
                        // as "A--1" always has at least 4.
                        if (lOutlet.length() < 3) {
                            sendhandlerMessage(1, "Invalid PJP");
                        } else {

                            // Part 0 is the first column added above and part 1 the second.
                            String lStoreValues[] = lOutlet.split("--");

                            SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("dooutletcode", lStoreValues[1]);
                            editor.putString("dooutletname", lStoreValues[0]);

                            // Coordinates are stored as strings built by concatenation with an
                            // empty string.
                            editor.putString("Latitude", "" + lGPSdata.getLatitude());
                            editor.putString("Longitude", "" + lGPSdata.getLongitude());
                            editor.putString("Accuracy", "" + lGPSdata.getAccuracy());

                            // commit writes synchronously, so the values are saved before
                            // showLastVisits opens the next screen.
                            editor.commit();

                            showLastVisits(lStoreValues[1]);

                        }

                    }
                }
            }
        });

        t.start();

    }


    /**
     * Saves the current GPS fix and the displayed address, then opens an outlet list chosen by
     * internaltype. ZSM and RSM go to the branch-distributor list, TL and FFH to the tertiary
     * outlet list with a role-specific query, and every other type to the dealer drop-down. The
     * activity finishes after starting the next one.
     */
    void showMarkStore(String pOutlet) {


        svUtilities.getDay();
        String lMonth = svUtilities.getMonth();
        int lYear = svUtilities.getYear();

        svGPSData lGPSdata = new svGPSData();
        getGPSLocation(lGPSdata);

        String lAddress = ((TextView) findViewById(R.id.txt_mark_address)).getText().toString();


        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);

        SharedPreferences.Editor editor = prefs.edit();


        editor.putString("Latitude", "" + lGPSdata.getLatitude());
        editor.putString("Longitude", "" + lGPSdata.getLongitude());
        editor.putString("Accuracy", "" + lGPSdata.getAccuracy());
        // The address is read from the text view as displayed, whatever it shows at tap time.
        editor.putString("Address", lAddress);


        String lSharedCode = prefs.getString("code", "error");

        // Committed before the next activity starts so it can read these coordinates.
        editor.commit();

        // Branches on internaltype, while onCreate labels the buttons using the separate type key.
        String lSharedType = prefs.getString("internaltype", "error");

        Intent lIntent;

        if (lSharedType.compareToIgnoreCase("zsm") == 0 || lSharedType.compareToIgnoreCase("rsm") == 0) {
            lIntent = new Intent(this, svDealerDropDownBranchDistributor.class);
        } else if (lSharedType.compareToIgnoreCase("tl") == 0 || lSharedType.compareToIgnoreCase("ffh") == 0) {

            lIntent = new Intent(this, svTertiaryOutlets.class);

            lIntent.putExtra("Book", svServerPaths.getTertiaryOutlets(mCurrentActivity));
            lIntent.putExtra("Sheet", "ASM");
            if (lSharedType.compareToIgnoreCase("TL") == 0) {
                // TL users are filtered by the tlid column with the code quoted. For code 42 this
                // gives tlid="42".
                lIntent.putExtra("Query", "tlid=\"" + lSharedCode + "\"");
            } else if (lSharedType.compareToIgnoreCase("ffh") == 0) {
                // FFH users are filtered by the asmtid column instead, in the same quoted form.
                lIntent.putExtra("Query", "asmtid=\"" + lSharedCode + "\"");
            }

            lIntent.putExtra("Level", 1);
            lIntent.putExtra("CustomLoader", true);
            lIntent.putExtra("Columnvalues", "");
            lIntent.putExtra("Selector", "");

            lIntent.putExtra("Fixed", true);
            // The cache file is per user, month and year, so a new month does not reuse an older
            // outlet list.
            lIntent.putExtra("CacheFile", "allaoutlets" + lSharedCode + lMonth + lYear + ".bin");
            lIntent.putExtra("ShowButton", false);
            lIntent.putExtra("OnlyViewNoActions", true);

            lIntent.putExtra("NoSelector", true);
            lIntent.putExtra("ShowSearch", true);

            lIntent.putExtra("HideCalender", true);
            lIntent.putExtra("HideProfile", true);
            lIntent.putExtra("HideGetData", true);

            lIntent.putExtra("Title", "Outlet List");

            startActivity(lIntent);

            finish();
            // Returns early so the common extras below are never added to the tertiary-outlet
            // intent.
            return;

        } else {
            lIntent = new Intent(this, svMarkStoreDealerDropDown.class);

        }

        lIntent.putExtra("Book", "outletmaster");

        lIntent.putExtra("Sheet", "data");
        // Evaluates to the query "tl=".
        lIntent.putExtra("Query", "TL".toLowerCase() + "=");
        lIntent.putExtra("Columnvalues", "");
        lIntent.putExtra("Selector", "Name ");
        // TargetView is forwarded only on this shared path, so the next screen can pick the same
        // follow-up view.
        lIntent.putExtra("TargetView", gTargetView);

        lIntent.putExtra("Outlet", pOutlet);
        lIntent.putExtra("Title", "Outlet List");

        startActivity(lIntent);

        finish();
    }


    /**
     * VM and LM internal types always go to photo update, whatever the target. Other types use
     * gTargetView to open the last-visits, stock or tagging screen, and this activity finishes in
     * both branches.
     */
    void showLastVisits(String pOutlet) {

        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
        prefs.edit();
        prefs.getString("code", "error");
        String lSharedType = prefs.getString("internaltype", "error");

        if (lSharedType.compareToIgnoreCase("VM") == 0 || lSharedType.compareToIgnoreCase("LM") == 0) {

            Intent lIntent = new Intent(this, svVMPhotoUpdate.class);
            lIntent.putExtra("Book", "outletmaster");
            lIntent.putExtra("Sheet", "data");
            lIntent.putExtra("Query", "TL".toLowerCase() + "=");
            lIntent.putExtra("Columnvalues", "");
            lIntent.putExtra("Selector", "Name ");
            lIntent.putExtra("Title", "Outlet List");

            startActivity(lIntent);

            finish();

        } else {

            if (gTargetView.compareToIgnoreCase("Visit") == 0) {
                Intent lIntent = new Intent(this, svLastVisits.class);

                lIntent.putExtra("Book", "outletvisitsdata");
                lIntent.putExtra("Sheet", "data");
                // The outlet code is placed unquoted in the query, so for code 1234 it reads
                // outletcode=1234.
                lIntent.putExtra("Query", "outletcode=" + pOutlet);
                // Column names are passed as one comma-separated string.
                lIntent.putExtra("Columnvalues", "Outlet Code,Outlet Name,Designation,NAME,Visit Date");

                startActivity(lIntent);


            } else if (gTargetView.compareToIgnoreCase("Stock") == 0) {
                Intent lIntent = new Intent(this, svCaptureStock.class);

                startActivity(lIntent);

            } else if (gTargetView.compareToIgnoreCase("Tagging") == 0) {
                Intent lIntent = new Intent(this, svTagLocation.class);

                // MarkType tells svTagLocation which marking mode to use.
                lIntent.putExtra("MarkType", "TagLocation");

                startActivity(lIntent);

            }

            finish();
        }

    }

    /**
     * Used instead of showLastVisits when department is 2. The outlet code goes into an unquoted
     * query, and this screen finishes.
     */
    void showTrainingVisits(String pOutlet) {

        Intent lIntent = new Intent(this, svTrainingVisit.class);

        lIntent.putExtra("Query", "outletcode=" + pOutlet);

        startActivity(lIntent);

        finish();

    }

    /**
     * Runs on the worker thread of InitializeDistList. The first tap, on 'I Know the Outlet Code
     * ', asks handler case 3 to reveal code entry and the distributor rows. A later tap, on 'Get
     * Outlet Details', looks up the typed code, stores the outlet, distributor choices and GPS
     * fix, and opens the next screen by department.
     */
    void getoutletSelection() {

        if (svUtils.isMockSettingsON(mCurrentActivity)) {
            sendhandlerMessage(17, "Please switch off MOCK settings from Settings -> Developer Option.This can be used for marking Fake GPS Locations and hence is not supported.");
        } else if (!getNWGPSEnabled()) {
            sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
        } else {

            svGPSData lGPSdata = new svGPSData();
            getGPSLocation(lGPSdata);

            String lText = ((Button) findViewById(R.id.btn_select_Outlet)).getText().toString();
            // The trailing space is part of the label being matched, so the button text must
            // include it.
            if (lText.compareToIgnoreCase("I Know the Outlet Code ") == 0) {

                sendhandlerMessage(3, "");


            } else if (lText.compareToIgnoreCase("Get Outlet Details") == 0) {
                String lOutlet = ((EditText) findViewById(R.id.txt_outletcode)).getText().toString();

                // Codes shorter than 3 characters never reach the server.
                if (lOutlet.length() < 3) {
                    sendhandlerMessage(1, "Enter Outlet Code");
                } else {


                    svGoogleTokenServer lToeknServer = new svGoogleTokenServer(mCurrentActivity,
                            mMessenger);

                    String lSheetURL = "";
                    String lQuery = "";
                    sendhandlerMessage(1, "Fetching data.. ");

                    lSheetURL = "https://spreadsheets.google.com/feeds/list/1jkYt0xJkdmC_4IEji5xy5jEfSyElyZ_0TFZhGX-NF4o/1/" +
                            "private/full";

                    // Codes are quoted by default; for AB12 this gives outletcode="AB12". The next
                    // check replaces it for codes starting with a digit, so 1234 gives
                    // outletcode=1234, and 12AB, judged only by its first character, is also left
                    // unquoted.
                    lQuery = "outletcode=\"" + lOutlet + "\"";

                    // Numeric outlet codes are queried without quotes
                    if (Character.isDigit(lOutlet.charAt(0))) {

                        lQuery = "outletcode=" + lOutlet;
                    }

                    // Status 1 means rows were found and 2 means none matched. The results
                    // overwrite the shared lists that the distributor fetch used.
                    int lStatus = lToeknServer.getDatafromServer(lSheetURL, lQuery, gHeaderValues, gStringValues, "", false);


                    if (lStatus != 1) {
                        if (lStatus == 2) {
                            sendhandlerMessage(1, "No Dealers Found");
                        } else {
                            sendhandlerMessage(1, "Unable to get data.");
                        }

                    } else {

                        String lDistributor = "";
                        String lMDistributor = "";

                        // When isTYPEISA holds the spinners are not read, and empty strings are
                        // stored as distributor and micro-distributor.
                        if (!svServerPaths.isTYPEISA(mCurrentActivity)) {
                            lDistributor = ((Spinner) findViewById(R.id.spin_mark_distributor)).getSelectedItem().toString();
                            lMDistributor = ((Spinner) findViewById(R.id.spin_mark_mdistributor)).getSelectedItem().toString();

                        }
                        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);

                        SharedPreferences.Editor editor = prefs.edit();
                        // Only the first returned row is used: column 0 as the outlet code and
                        // column 1 as the name.
                        editor.putString("dooutletcode", gStringValues.get(0));
                        editor.putString("dooutletname", gStringValues.get(1));
                        editor.putString("dodistributor", lDistributor);
                        editor.putString("domicrodistributor", lMDistributor);

                        editor.putString("Latitude", "" + lGPSdata.getLatitude());
                        editor.putString("Longitude", "" + lGPSdata.getLongitude());
                        editor.putString("Accuracy", "" + lGPSdata.getAccuracy());

                        editor.commit();

                        SharedPreferences preferences = mCurrentActivity.getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);


                        int lLastDepartment = preferences.getInt("department", 0);

                        // Department 2 routes to training visits and every other value to
                        // showLastVisits, both with the same outlet code.
                        if (lLastDepartment == 2) {
                            showTrainingVisits(gStringValues.get(0));

                        } else {
                            showLastVisits(gStringValues.get(0));
                        }
                    }
                }
            }


        }

    }

    /**
     * Builds the handler that makes the UI changes background threads ask for. The code arrives in
     * arg1 and the text under the "message" key. Codes 1 and 2 show status and dialogs, 3 to 7
     * change outlet and PJP controls, 30 and 31 add spinner entries, and 33 clears the
     * micro-distributor list; any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private void createMessageHandler() {
        // Created inside onCreate, so this handler is bound to that thread's looper and its
        // callbacks run there.
        gMessageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                Bundle lData = msg.getData();

                switch (msg.arg1) {


                    case 1: {

                        // Shows the text on the inherited status line.
                        sendStatusMessage(lData.getString("message"));

                        break;
                    }
                    case 2: {
                        // Any exception from the dialog, for example after the activity has
                        // closed, is swallowed so the handler keeps running.
                        try {
                            svUtils.dialogBoxNormal(mCurrentActivity, lData.getString("message"));

                        } catch (Exception e) {

                        }

                        break;
                    }
                    // Relabels the outlet button so the next tap takes the lookup branch of
                    // getoutletSelection, and shows the code entry and distributor rows.
                    case 3: {

                        ((Button) findViewById(R.id.btn_select_Outlet)).setText("Get Outlet Details");


                        ((TableRow) findViewById(R.id.textViewOutletCode)).setVisibility(View.VISIBLE);
                        ((TableRow) findViewById(R.id.textViewOutletName1)).setVisibility(View.VISIBLE);
                        ((TableRow) findViewById(R.id.rowDistributor)).setVisibility(View.VISIBLE);
                        ((TableRow) findViewById(R.id.tableRowMDistributor)).setVisibility(View.VISIBLE);
                        break;
                    }

                    case 4: {

                        ((Button) findViewById(R.id.btn_select_Outlet)).setText("Next Step");

                        ((TextView) findViewById(R.id.txt_outletname)).setText(lData.getString("message"));


                        // Opens svMarkStore on top of this screen without finishing it.
                        Intent lIintent = new Intent(mCurrentActivity, svMarkStore.class);
                        mCurrentActivity.startActivity(lIintent);

                        break;
                    }
                    case 5: {
                        Spinner spinnerPJP = (Spinner) findViewById(R.id.spin_pjpvalues);
                        @SuppressWarnings("unchecked")
                        ArrayAdapter<String> lPJPAdapter = (ArrayAdapter<String>) spinnerPJP.getAdapter();

                        // ArrayAdapter.add refreshes the attached spinner, so each message shows
                        // up straight away.
                        lPJPAdapter.add(lData.getString("message"));
                        break;
                    }
                    case 6: {
                        ((Button) findViewById(R.id.btn_select_pjp)).setText("Next Step");


                        break;
                    }

                    case 7: {
                        ((Button) findViewById(R.id.btn_select_pjp)).setVisibility(View.GONE);
                        ((Button) findViewById(R.id.btn_select_dist)).setVisibility(View.GONE);


                        break;
                    }
                    case 30:
                        // Appends one distributor entry as InitializeDistList builds it: column 1,
                        // column 0 and a flag, joined by "--". InitializeMDistList later reads
                        // parts 1 and 2 of it.
                        Spinner spinnerDist = (Spinner) findViewById(R.id.spin_mark_distributor);
                        try {
                            @SuppressWarnings("unchecked")
                            ArrayAdapter<String> lDistAdapter = (ArrayAdapter<String>) spinnerDist.getAdapter();

                            lDistAdapter.add(lData.getString("message"));

                        } catch (Exception e) {


                            @SuppressWarnings("unchecked")
                            ArrayAdapter<String> lDistAdapter = (ArrayAdapter<String>) spinnerDist.getAdapter();

                            lDistAdapter.add(lData.getString("message"));

                        }
                        break;
                    case 31:
                        // Appends to the adapter the spinner holds now, which after case 33 is the
                        // fresh one, not mMDistAdapter.
                        Spinner spinnerMDist = (Spinner) findViewById(R.id.spin_mark_mdistributor);
                        @SuppressWarnings("unchecked")
                        ArrayAdapter<String> lMDistAdapter = (ArrayAdapter<String>) spinnerMDist.getAdapter();

                        lMDistAdapter.add(lData.getString("message"));
                        break;

                    case 33:


                        // Reset the micro distributor spinner to an empty list
                        try {
                            // A new empty adapter replaces the old one, so entries from the
                            // previous distributor disappear before new ones arrive through case
                            // 31.
                            ArrayList<String> arrayFinalList2 = new ArrayList<String>();

                            Spinner spinnerAssetName1M = (Spinner) findViewById(R.id.spin_mark_mdistributor);
                            ArrayList<String> lStatusList = new ArrayList<String>();

                            lStatusList.addAll(arrayFinalList2);


                            ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(mCurrentActivity, R.layout.sv_layout_attendance_report_listview_row, lStatusList);
                            spinnerAssetName1M.setAdapter(mStatusAdapter);


                        } catch (Exception e1) {

                            System.out.println("on query submit: ");
                        }
                        break;

                }

            }

        };


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the Messenger reference once the activity is torn down.
        mMessenger = null;
    }

    /**
     * On a new thread, unless isTYPEISA holds, fetches the user's active distributors, drops
     * adjacent repeats, sorts them and posts each to the distributor spinner. getoutletSelection
     * then runs on the same thread, except when the fetch fails, which returns first.
     */
    private void InitializeDistList(String pFilter) {


        final Thread t = new Thread(new Runnable() {
            public void run() {

                if (!svServerPaths.isTYPEISA(mCurrentActivity)) {

                    String lSheetURL = "https://spreadsheets.google.com/feeds/list/1q9z9eQKVhXa43iy9CtHtmvCCIjmMFDXof3XQZjmzMys/1/"
                            + "private/full";
                    String lSharedCode = null;
                    String lInternalType = null;

                    SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);

                    if (prefs != null) {
                        prefs.getString("name", "error");
                        lSharedCode = prefs.getString("code", "error");
                        // The query column is built from the type key, not from internaltype.
                        lInternalType = prefs.getString("type", "error");

                    }


                    gHeaderValues.clear();
                    gStringValues.clear();
                    svGoogleTokenServer lTokenServer = new svGoogleTokenServer(mCurrentActivity,
                            mMessenger);


                    // The cache name is keyed by user code alone, so every distributor fetch for
                    // one user shares it.
                    String lCacheName = "allDistr" + lSharedCode + ".bin";
                    String lQuery = "";

                    // For type TSM and code 42 the query is tsmid=42 and active="yes".
                    lQuery = lInternalType.toLowerCase() + "id=" + lSharedCode + " and active=\"yes\"";


                    int lStatus = lTokenServer.getDatafromServer(lSheetURL, lQuery, gHeaderValues, gStringValues, lCacheName, false);

                    if (lStatus != 1) {

                        // Returning here also skips getoutletSelection, so the outlet-code step
                        // does not appear after a failed load.
                        sendhandlerMessage(1, "Unable to get data.");

                        return;

                    } else {
                        ArrayList<String> arrayList = new ArrayList<String>();

                        int lSize = gStringValues.size() / gHeaderValues.size();
                        int lAdded = 0;


                        for (int i = 0, k = 0; i < lSize; i++, k = k + gHeaderValues.size()) {

                            // The entry is column 1, then column 0, then column 2.
                            // InitializeMDistList relies on part 1 being the distributor code and
                            // part 2 the micro-distributor flag.
                            String lToAdd = gStringValues.get(k + 1) + "--" + gStringValues.get(k) + "--" + gStringValues.get(k + 2);

                            // Skip an entry identical to the one added just before
                            if (lAdded > 0 && arrayList.get(lAdded - 1).toString().compareToIgnoreCase(lToAdd) == 0) {

                            } else {
                                // The check looks one entry back before sorting, so only
                                // consecutive repeats are removed; rows A, A, B, A give A, B, A.
                                arrayList.add(lToAdd);
                                lAdded++;
                            }

                        }

                        // Sorting happens after de-duplication, so the spinner shows entries
                        // ordered by their first part.
                        Collections.sort(arrayList);

                        for (int i = 0; i < arrayList.size(); i++) {

                            sendhandlerMessage(30, arrayList.get(i).toString());

                        }
                        sendhandlerMessage(1, "Distributors retrieved.");
                    }
                }

                // Continues to the outlet step on this worker thread rather than posting back to
                // the handler.
                getoutletSelection();


            }
        });

        t.start();


    }

    /**
     * Runs on a new thread for every distributor selection. It clears the micro-distributor
     * spinner, splits the chosen entry, and fetches active micro-distributors only when the
     * entry's flag is yes or hybrid; otherwise it posts the single choice No Micro Distributor.
     */
    private void InitializeMDistList(String pFilter) {

        final Thread t = new Thread(new Runnable() {
            public void run() {

                String lSharedCode = null;
                String lInternalType = null;

                SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);

                if (prefs != null) {
                    prefs.getString("name", "error");
                    lSharedCode = prefs.getString("code", "error");
                    lInternalType = prefs.getString("type", "error");

                }


                // The reset is posted first, so it is handled before any entries this run adds.
                sendhandlerMessage(33, "");
                List<String> lHeaderValues = new ArrayList<String>();
                List<String> lStringValues = new ArrayList<String>();

                String lStoreValues[];
                String lSheetURL = "";
                String lQuery = "";
                String lCache = "";
                boolean bIstsmasm = true;

                String lHeaderTSMCode;

                String lDistributorCode = ((Spinner) findViewById(R.id.spin_mark_distributor)).getSelectedItem().toString();

                // A limit of -1 keeps trailing empty parts, so "Name--D1--" still splits into
                // three parts with an empty flag.
                lStoreValues = lDistributorCode.split("--", -1);

                String lTSM1 = "";
                if (lStoreValues.length > 1) {
                    lTSM1 = lStoreValues[1];
                }

                // With type TSM the filter column becomes tsmid.
                lHeaderTSMCode = lInternalType.toLowerCase() + "id";

                lSheetURL = "https://spreadsheets.google.com/feeds/list/1YLgBSyv7GjBXHGjfusjdlkWsiXazfLf_NU3La-PJS0Q/1/"
                        + "private/full";

                // For distributor code D1, user 42 and type TSM this gives distributor=D1 and
                // tsmid=42 and active="yes".
                lQuery = "distributor=" + lStoreValues[1] + " and " + lHeaderTSMCode + "=" + lSharedCode + " and active=\"yes\"";

                // The cache is per user and distributor, so switching distributors never reuses
                // another's list.
                lCache = "allmicrod" + lSharedCode + lStoreValues[1] + ".bin";


                svGoogleTokenServer lToeknServer = new svGoogleTokenServer(mCurrentActivity,
                        mMessenger);


                if (lStoreValues[2].compareToIgnoreCase("yes") == 0 || lStoreValues[2].compareToIgnoreCase("hybrid") == 0) {


                    int lStatus = lToeknServer.getDatafromServer(lSheetURL, lQuery, lHeaderValues, lStringValues, lCache, false);

                    if (lStatus != 1) {
                        // Status 2 means no rows. It ends the same way as a distributor without
                        // micro-distributors: one No Micro Distributor entry.
                        if (lStatus == 2) {
                            sendhandlerMessage(31, "No Micro Distributor");
                            sendhandlerMessage(1, "Micro Distributor list retrieved successfully.");

                        } else {
                            sendhandlerMessage(1, "Unable to get data.");
                        }

                    } else {
                        ArrayList<String> arrayList = new ArrayList<String>();

                        int lSize = lStringValues.size() / lHeaderValues.size();


                        for (int i = 0, k = 0; i < lSize; i++, k = k + lHeaderValues.size()) {
                            // bIstsmasm is set true above, so each entry is column 1, then "--",
                            // then column 0.
                            if (bIstsmasm) {
                                arrayList.add(lStringValues.get(k + 1) + "--" + lStringValues.get(k));
                            } else {
                                arrayList.add(lStringValues.get(k));
                            }

                        }

                        // For hybrid distributors, No Micro Distributor is posted before the
                        // sorted list, so it comes first in the spinner.
                        if (lStoreValues[2].compareToIgnoreCase("hybrid") == 0) {
                            sendhandlerMessage(31, "No Micro Distributor");
                        }

                        Collections.sort(arrayList);

                        for (int i = 0; i < lSize; i++) {
                            sendhandlerMessage(31, arrayList.get(i).toString());

                        }
                        sendhandlerMessage(1, "Micro Distributor retrieved .");
                        // Handler case 2 shows this reminder as a dialog once the list is loaded.
                        sendhandlerMessage(2, "Please ensure correct Distributor and Miro Distributor.");

                    }

                } else {
                    // Any flag other than yes or hybrid, compared ignoring case, skips the fetch
                    // entirely.
                    sendhandlerMessage(31, "No Micro Distributor");
                    sendhandlerMessage(1, "Micro Distributor list retrieved successfully.");

                }
            }
        });
        t.start();


    }


}
