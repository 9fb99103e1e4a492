/*
 * Records a dealer visit after the user picks a branch and a distributor from two linked spinners.
 * On create it checks the location settings and, if GPS is on, loads the first spinner's list on a
 * background thread. Selecting an entry there reloads the second spinner for that entry. Worker
 * threads never change the views' lists directly: they post numbered messages to gMessageHandler,
 * which appends entries, clears spinners or shows status text on the main thread. The Next button,
 * throttled to one accepted press per five seconds, starts AddStorelStoreVisit. That method reads
 * a GPS fix, checks the remarks and a twelve-minute gap since the last visit, then adds one row to
 * the visits sheet.
 */
package com.lordalix.cremica.svDealerOrders;

import android.content.Context;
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
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svLocation.svLocationActivity;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svSharedPref;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

// mark a dealer visit after choosing branch and distributor
public class svDealerDropDownBranchDistributor extends svLocationActivity {

    /**
     * bIsAdding blocks a second submission while one is running. The worker thread sets it once
     * the GPS checks pass, and every later exit path clears it again.
     */
    boolean bValidating, bIsAdding;
    svDealerDropDownBranchDistributor mMarkActivity;
    Messenger mMessenger;
    /**
     * Static and replaced on each onCreate. It runs on the thread that created it, the main
     * thread, so its cases may touch spinners and the status box even when the message comes from
     * a worker thread.
     */
    private static Handler gMessageHandler;
    String gAutoOutlet;
    String gTargetView;
    /**
     * Holds the cells that the server call returns, row after row. gHeaderValues holds the column
     * names, so the row count is gStringValues.size() divided by gHeaderValues.size(). For
     * example, 3 headers and 9 values give 3 rows whose first cells sit at indexes 0, 3 and 6.
     */
    List<String> gStringValues = new ArrayList<String>();
    List<String> gHeaderValues = new ArrayList<String>();
    List<String> gQuantityList = new ArrayList<String>();
    protected svHTMLTable mStockViewTable;
    String gTotal;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sv_layout_select_dealer_zsm);

        createMessageHandler();

        bValidating = false;
        bIsAdding = false;
        // Handed to each svGoogleTokenServer so it can reach the same handler.
        mMessenger = new Messenger(gMessageHandler);
        mMarkActivity = this;
        mLastClickTime = 0;
        gTargetView = "";
        mStockViewTable = new svHTMLTable(mMarkActivity, R.id.layout_stock_table);

        sendStatusMessage("Initializing GPS...");
        // On a fresh start both values come from the launching intent's extras. After recreation
        // they are read from the saved bundle, and onSaveInstanceState stores only TargetView.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            gAutoOutlet = extras.getString("Outlet");
            gTargetView = extras.getString("TargetView");
        }
        else {
            gAutoOutlet = (String) savedInstanceState.getString("Outlet");
            gTargetView = (String) savedInstanceState.getString("TargetView");
        }

        // With GPS off, no spinner gets an adapter and no list is loaded, so the user has to
        // switch GPS on and reopen the screen.
        if (!getGPSEnabled()) {
            sendhandlerMessage(7, "ShowGPSAlert");
            sendStatusMessage("Please switch on your GPS n Try Again");
        }
        else {
            // The accuracy setting only triggers a warning dialog (message 17); setup goes on.
            if (!getNWGPSEnabled()) {
                sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
            }
            Spinner spinnerDist  = (Spinner) findViewById(R.id.spin_mark_distributor);
            Spinner spinnerMDist  = (Spinner) findViewById(R.id.spin_mark_mdistributor);
            Spinner spinnerOutlet  = (Spinner) findViewById(R.id.spin_mark_outlet);

            String[] lMovementTypes = {""};
            ArrayList<String> lMovementList = new ArrayList<String>();
            lMovementList.addAll(Arrays.asList(lMovementTypes));
            ArrayList<String> lAssetList = new ArrayList<String>();
            ArrayList<String> lAssetDist = new ArrayList<String>();
            ArrayList<String> lAssetMDist = new ArrayList<String>();
            ArrayList<String> lAssetOutlet = new ArrayList<String>();
            // Each spinner starts with an empty adapter over its own list. The handler later
            // appends entries to it (30, 31, 32) or swaps it for a fresh empty one (33, 34).
            ArrayAdapter<String> mDistAdapter = new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row, lAssetDist);
            ArrayAdapter<String> mMDistAdapter = new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row, lAssetMDist);
            ArrayAdapter<String> mOutletAdapter = new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row, lAssetOutlet);
            ArrayAdapter<String> mMovementAdapter = new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row, lAssetList);
            try {
                spinnerDist.setAdapter(mDistAdapter);
                spinnerMDist.setAdapter(mMDistAdapter);
                spinnerOutlet.setAdapter(mOutletAdapter);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // These listeners chain the lists: a pick in the first spinner reloads the second, and
            // a pick in the second calls InitializeOutletList.
            spinnerDist.setOnItemSelectedListener(new svDistSelector());
           spinnerMDist.setOnItemSelectedListener(new svMDistSelector());
            svSharedPref lPref = new svSharedPref(this);
            String lInternalType = lPref.getType();
            // compareToIgnoreCase returning 0 means a case-insensitive match. For zsm and rsm
            // users the two spinners are relabelled Branch and Distributor, and the outlet row is
            // hidden.
            if(lInternalType.compareToIgnoreCase("zsm") == 0 || lInternalType.compareToIgnoreCase("rsm") == 0) {
                TextView lViewText = (TextView)findViewById(R.id.textViewDistributor);
                lViewText.setText("Branch");
                TextView lViewText1 = (TextView)findViewById(R.id.textViewMDistributor);
                lViewText1.setText("Distributor");
                findViewById(R.id.tableRowSpinnerOut).setVisibility(View.GONE);
            }


            // Loads the first spinner. Selecting one of its entries then starts the load of the
            // second.
            InitializeDistList("");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("TargetView", gTargetView);
        super.onSaveInstanceState(savedInstanceState);
    }

    // load the distributors of the selected branch
    public class svDistSelector implements AdapterView.OnItemSelectedListener{
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
            InitializeMDistList("");
        }

        /**
         * With nothing selected the accept button is disabled, so no visit can go ahead without a
         * branch.
         */
        public void onNothingSelected(AdapterView<?> arg0) {
            ((Button) findViewById(R.id.btn_processleaves_accept)).setEnabled(false);
        }
    }
    public class svMDistSelector implements AdapterView.OnItemSelectedListener{
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
            InitializeOutletList("");
        }

        public void onNothingSelected(AdapterView<?> arg0) {
            ((Button) findViewById(R.id.btn_processleaves_accept)).setEnabled(false);
        }
    }

    /**
     * Runs on its own thread. It switches Wi-Fi on if needed and reads the user's code and type
     * from preferences. It clears the second and third spinners, then queries the master sheet's
     * first tab and posts the sorted first column to the first spinner.
     */
    private void InitializeDistList(final String pFilter) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                WifiManager wifi = (WifiManager)mMarkActivity.getSystemService(Context.WIFI_SERVICE);
                if (!wifi.isWifiEnabled()){
                    wifi.setWifiEnabled(true);
                }
                SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
                String lSharedName = null;
                String lSharedCode = null;
                String lInternalType = null;
                // Any missing key reads as "error", so an unset type still gives a query such as
                // "errorid=...".
                if (prefs!=null){
                    lSharedName = prefs.getString("name", "error");
                    lSharedCode = prefs.getString("code", "error");
                    lInternalType = prefs.getString("type", "error");
                }
                // Messages 33 and 34 put fresh empty adapters on the second and third spinners, so
                // entries from an earlier load disappear.
                sendhandlerMessage(33, "");
                sendhandlerMessage(34, "");
                // Both shared lists are emptied before the call, so rows from an earlier load
                // can't stay mixed into this result.
                gHeaderValues.clear();
                gStringValues.clear();
                svGoogleTokenServer lTokenServer = new svGoogleTokenServer(mMarkActivity, mMessenger);
                // For type "ZSM" and code "Z12", the query is "zsmid=Z12" and the cache name below
                // is "allbranch2Z12.bin".
                String lQuery =  lInternalType.toLowerCase()+"id=" + lSharedCode;
                String lSheetURL = "https://spreadsheets.google.com/feeds/list/SPREADSHEET_ID_MASTER/1/private/full";
                int lOperationStatus = lTokenServer.getDatafromServer(lSheetURL, lQuery, gHeaderValues, gStringValues, "allbranch2" + lSharedCode + ".bin",false);
                // Only status 1 counts as success here. Any other status just shows a failure
                // message and leaves the first spinner empty.
                if (lOperationStatus != 1) {
                    sendhandlerMessage(1, "Unable to get data.");
                } else {

                        ArrayList<String> arryList = new ArrayList<String>();
                        List<String> lStatusList = new ArrayList<String>();
                        int lSize = gStringValues.size()/ gHeaderValues.size();
                        int lLoopCounter = 0;
                        for (int j = 0; j < lSize; j++) {
                            // Takes column 0 of each row. lLoopCounter jumps by the column count,
                            // so it always lands on a row start.
                            arryList.add(gStringValues.get(lLoopCounter + 0));
                                lLoopCounter = lLoopCounter + gHeaderValues.size();
                        }
                        // Natural String order, which is case-sensitive, so "Zeta" sorts before
                        // "alpha".
                        Collections.sort(arryList);
                        for (int i = 0; i < lSize; i++) {
                            // One message per entry. The handler processes them in the order sent,
                            // so the spinner shows the sorted order.
                            sendhandlerMessage(30, arryList.get(i).toString());
                        }
                        sendhandlerMessage(1, "Distributor list retrieved successfully.");
                    }
            }
        });
        t.start();
    }
    /**
     * Rebuilds the second spinner for the branch selected in the first. The whole load runs while
     * holding gStringValues' lock, so loads started by quick successive selections run one after
     * another over the shared lists.
     */
    private void InitializeMDistList(final String pFilter) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                synchronized (gStringValues) {
                WifiManager wifi = (WifiManager)mMarkActivity.getSystemService(Context.WIFI_SERVICE);
                if (!wifi.isWifiEnabled()){
                    wifi.setWifiEnabled(true);
                }
                SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
                String lSharedName = null;
                String lSharedCode = null;
                String lInternalType = null;
                if (prefs!=null){
                    lSharedName = prefs.getString("name", "error");
                    lSharedCode = prefs.getString("code", "error");
                    lInternalType = prefs.getString("type", "error");
                }
                sendhandlerMessage(33, "");
                sendhandlerMessage(34, "");
                gHeaderValues.clear();
                gStringValues.clear();
                Spinner DistName  = (Spinner) findViewById(R.id.spin_mark_distributor);
                // The selected branch text goes into both the query and the cache name.
                String lDistributor = DistName.getSelectedItem().toString();
                int lOperationStatus = 0;
                String lSheetURL = "https://spreadsheets.google.com/feeds/list/SPREADSHEET_ID_MASTER/2/private/full";
                // For type "rsm", code "R7" and branch "North", the query is rsmid=R7 and
                // branch="North", and the cache is "allbranchdist1R7North.bin", so each branch
                // gets its own cache file.
                String    lQuery =  lInternalType.toLowerCase() + "id=" + lSharedCode + " and branch=\""+lDistributor+"\"";
                String lCache = "allbranchdist1" + lSharedCode+ lDistributor +".bin";
                svGoogleTokenServer lToeknServer = new svGoogleTokenServer(mMarkActivity, mMessenger);
                lOperationStatus = lToeknServer.getDatafromServer(lSheetURL, lQuery, gHeaderValues, gStringValues, lCache,false);
                if (lOperationStatus != 1) {
                    // Status 2 puts a single "No Distributor" entry in the second spinner. Other
                    // non-1 statuses only report the failure and leave the spinner empty.
                    if(lOperationStatus == 2){
                        sendhandlerMessage( 31, "No Distributor");
                    }
                    else
                        sendhandlerMessage(1, "Unable to get data.");
                } else {

                    ArrayList<String> arryList = new ArrayList<String>();
                    List<String> lStatusList = new ArrayList<String>();
                    int lSize = gStringValues.size()/ gHeaderValues.size();
                    int lLoopCounter = 0;
                    for (int j = 0; j < lSize; j++) {
                        // Each entry joins the first two columns, e.g. "D01--Name", so the sort
                        // that follows orders entries by the first column's text.
                        arryList.add(gStringValues.get(lLoopCounter + 0) +"--"+gStringValues.get(lLoopCounter +1));
                        lLoopCounter = lLoopCounter + gHeaderValues.size();
                    }
                    Collections.sort(arryList);
                    for (int i = 0; i < lSize; i++) {
                        sendhandlerMessage(31, arryList.get(i).toString());
                    }
                    sendhandlerMessage(1, "Distributor list retrieved successfully.");
                }
                }
            }
        });
        t.start();
    }
    private void InitializeOutletList(final String pFilter) {
    }


    /**
     * The checks run in order: if GPS is off, svUtilities.sendSMS is called with a reminder; if
     * location accuracy is not high, a dialog is shown; if a submission is already running,
     * nothing happens. Only when all three pass does a worker thread build and send the visit.
     */
    public void AddStorelStoreVisit() {
        if (!getGPSEnabled()) {
            svUtilities.sendSMS(mMarkActivity, "Head office", "Please switch on your GPS.");
        }
        else if (!getNWGPSEnabled()) {
            sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
        }
            else if (!bIsAdding) {

            Thread t1 = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        svGPSData lGPSdata = new svGPSData();
                        // getGPSLocation fills lGPSdata. An accuracy of 0 is treated as no usable
                        // fix, and the attempt stops before bIsAdding is set.
                        getGPSLocation(lGPSdata);
                        if (lGPSdata.getAccuracy() == 0) {
                            sendhandlerMessage(1, "Accuracy is zero.Check GPS and try again.");
                            return;
                        }
                        // A device with mock locations enabled is refused with a dialog, again
                        // before bIsAdding is set.
                        if(svUtils.isMockSettingsON(mMarkActivity)){
                            sendhandlerMessage(17, "Please switch off MOCK settings from Settings -> Developer Option.This can be used for marking Fake GPS Locations and hence is not supported.");
                            return;
                        }

                        // Set only after both GPS checks pass. From here every return and the
                        // catch block clear it again.
                        bIsAdding = true;
                        String lIMEIOfDevice = svUtils.getIMEIofDevice(mMarkActivity);
                        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
                        String lSharedCode = null;
                        String lSharedName = null;
                        String lSharedAPM = null;
                        String lSharedType = null;
                        String lDOouletCode = null;
                        String lDOouletName    = null;
                        String lDOCompleteOrder = null;
                        String lDOOrderTotal  ="0";
                        String lDOCompleteStock = null;
                        String lDOStockTotal  ="0";
                        String lDODistributor = null;
                        String lDOMicroDistributor = null;
                        String lDOFixStockAmount = null;
                        // Missing keys read as "error" or "na". Only code, name and type are used
                        // further down.
                        if (prefs!=null){
                            lSharedCode = prefs.getString("code", "error");
                            lSharedName = prefs.getString("name", "error");
                            lSharedAPM = prefs.getString("apm", "error");
                            lSharedType = prefs.getString("type", "error");
                            lDODistributor = prefs.getString("dodistributor", "na");
                            lDOMicroDistributor = prefs.getString("domicrodistributor", "na");
                            lDOouletCode = prefs.getString("dooutletcode", "na");
                            lDOouletName = prefs.getString("dooutletname", "na");
                            lDOCompleteOrder =  prefs.getString("docompleteorder", "na");
                            lDOOrderTotal =  prefs.getString("doordertotal", "0");
                            lDOCompleteStock =  prefs.getString("docompletestock", "na");
                            lDOStockTotal =  prefs.getString("dostocktotal", "0");
                            lDOFixStockAmount =   prefs.getString("fixedmodels", "na");
                        }
                        // A code of "error" means no code was ever stored, so the attempt stops
                        // before anything is sent.
                        if(lSharedCode.compareToIgnoreCase("error") == 0) {
                            sendhandlerMessage(1, "Please logout and login again.Your system needs some updated values.");
                            bIsAdding = false;
                            return;
                        }

                        String lEvent = svUtilities.getCompleteDateTime();
                        String uidlEvent = "A" + lSharedCode + lEvent + "A";

                        if(lSharedType.compareToIgnoreCase("zsm") == 0) {

                        }
                        else if(lSharedType.compareToIgnoreCase("rsm") == 0){

                        }

                        List<String> lValues = new ArrayList<>();
                        List<String> lNames = new ArrayList<>();
                        List<String> lHeaderValues = new ArrayList<String>();
                        lValues.add(lSharedCode);
                        lNames.add("uin");
                        lValues.add(svUtilities.getCompleteDate());
                        lNames.add("date");
                        lNames.add("time");
                        lValues.add(svUtilities.getFormattedTime()+"");
                        Spinner spinDist  = (Spinner) findViewById(R.id.spin_mark_distributor);
                        // Branch comes from the first spinner and distributor from the second. The
                        // distributor is kept for the duplicate query as well.
                        String lModel = spinDist.getSelectedItem().toString();
                        lValues.add(lModel);
                        lNames.add("branch");


                        spinDist  = (Spinner) findViewById(R.id.spin_mark_mdistributor);
                        lModel = spinDist.getSelectedItem().toString();
                        String lDistributor = lModel;
                        lValues.add(lModel);
                        lNames.add("distributor");
                        EditText ltxtremarks = (EditText) findViewById(R.id.txt_visit_remarks);
                        lModel = ltxtremarks.getText().toString();
                        // Remarks need at least 5 characters and dealer remarks at least 4, so
                        // "ok" is rejected in both fields.
                        if(lModel.length() < 5 ) {
                            sendhandlerMessage(1, "remarks very short.");
                            bIsAdding = false;
                            return;
                        }
                        lValues.add(lModel);
                        lNames.add("remarks");
                        EditText ltxtdealerremarks = (EditText) findViewById(R.id.txt_visit_Dealerremarks);
                        lModel = ltxtdealerremarks.getText().toString();
                        if(lModel.length() < 4 ) {
                            sendhandlerMessage(1, "Dealer remarks very short.");
                            bIsAdding = false;
                            return;
                        }

                        lValues.add(lModel);
                        lNames.add("dealerremarks");
                        // Stored as one "latitude,longitude,accuracy" text field.
                        lModel  = lGPSdata.getLatitude() + "," + lGPSdata.getLongitude() + "," + lGPSdata.getAccuracy();
                        lNames.add("location");
                        lValues.add(lModel);
                        lNames.add("name");
                        lValues.add(lSharedName);
                        lValues.add("0");
                        lNames.add("modifiedtime");
                        lValues.add(lIMEIOfDevice);
                        lNames.add("imei");
                        // 720 seconds or 12 minutes between two visits.
                        svSharedPref lPref = new svSharedPref(mMarkActivity);
                        // lastvisittime holds epoch seconds as text, and "error" means no visit
                        // has been recorded. With a last visit at 1000 and now at 1500, 500 < 720
                        // rejects the attempt; from 1720 on it is allowed. A value that
                        // Long.parseLong can't read throws and ends in the catch message.
                        String lLastVisit = lPref.getValue("lastvisittime");
                        if(lLastVisit.compareToIgnoreCase("error") != 0) {
                            long secs = (new Date().getTime()) / 1000;
                            if(secs - Long.parseLong(lLastVisit) < (720)) {
                                sendhandlerMessage(1,"Last visit marked less than 12 minutes before.");
                                bIsAdding = false;
                                return;
                            }
                        }
                            svGoogleTokenServer lToeknServer = new svGoogleTokenServer(mMarkActivity, mMessenger);
                            String lSheetURL = "https://spreadsheets.google.com/feeds/list/SPREADSHEET_ID_VISITS/1/private/full";
                            // Matches on user, today's date and distributor. It is passed to
                            // addToServer with the new row, and a returned status of 3 is shown as
                            // a duplicate entry.
                            String lQuery = "uin=" + lSharedCode + " AND date=" +svUtilities.getCompleteDate() +" AND distributor=\""+ lDistributor +"\"";
                            sendhandlerMessage(7, "");
                            int lstatus = lToeknServer.addToServer(lSheetURL, lQuery,lNames, lValues);
                            if (lstatus == 1) {

                                sendhandlerMessage(1, "New Visit Added");
                                bIsAdding = false;
                                    long secs = (new Date().getTime()) / 1000;
                                    // The timestamp is saved only after a successful add, so
                                    // failed or duplicate attempts don't start the twelve-minute
                                    // wait.
                                    lPref.update("lastvisittime", secs + "");
                                sendhandlerMessage(1, "Data Updated on server");
                                bIsAdding = false;
                            } else if (lstatus == 3) {
                                sendhandlerMessage(1, "Duplicate entry");
                                bIsAdding = false;
                            } else {
                                sendhandlerMessage(1, "Unable to update data.");
                                bIsAdding = false;
                            }

                    }catch (Exception e) {
                        sendhandlerMessage(1, "Unable to mark location." + e.getMessage());
                        bIsAdding = false;
                    }
                    // Sent only when run reaches its end, after the server call or the catch
                    // block. The early returns inside the try skip it.
                    sendhandlerMessage(6, "");
                }
            });
            t1.start();
        }
    }
    /**
     * Button click entry point. Clicks within 5000 ms of the last accepted one are ignored,
     * measured with elapsedRealtime so wall-clock changes have no effect. The click time is
     * recorded even when a submission is already running.
     */
    public void OnMarkStoreOptions(View v) {
        super.onAttachedToWindow();
        int id = v.getId();
        if (SystemClock.elapsedRealtime() - mLastClickTime < 5000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        if (!bIsAdding) {
            // Of the button ids, only btn_next_step does anything.
            switch (id) {
                case R.id.btn_next_step:
                    AddStorelStoreVisit();
                    break;
                default:
                    break;
            }
        }
    }

       private void createMessageHandler()
    {
        // Dispatches on arg1: 1 shows status text, 17 opens a dialog, 30, 31 and 32 append the
        // text to the first, second and third spinner, and 33 and 34 give the second and third
        // spinner new empty adapters. Ids not listed fall to default and are ignored.
        gMessageHandler = new Handler() {
            public void handleMessage(Message msg) {
                Bundle lData = msg.getData();

                switch (msg.arg1) {
                    case 1:
                        sendStatusMessage(lData.getString("message"));
                        break;
                    case 17:
                        svUtils.dialogBox(mMarkActivity, lData.getString("message"),3);
                        break;

                    case 30:
                        final Spinner spinnerDistName = (Spinner) findViewById(R.id.spin_mark_distributor);
                        try {
                            // The cast holds because onCreate gave this spinner an ArrayAdapter of
                            // Strings.
                            ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerDistName
                                    .getAdapter();
                            adapter.add(lData.getString("message"));
                        } catch (Exception e) {
                            ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerDistName
                                    .getAdapter();

                            adapter.add(lData.getString("message"));
                        }
                        break;
                    case 31:
                        final Spinner spinnerMDistName = (Spinner) findViewById(R.id.spin_mark_mdistributor);
                        ArrayAdapter<String> mDistAdapter = (ArrayAdapter<String>) spinnerMDistName
                                .getAdapter();
                        mDistAdapter.add(lData.getString("message"));
                        break;
                    case 32:
                        final Spinner spinnerOutletName = (Spinner) findViewById(R.id.spin_mark_outlet);
                        ArrayAdapter<String> mOutletAdapter = (ArrayAdapter<String>) spinnerOutletName
                                .getAdapter();
                        mOutletAdapter.add(lData.getString("message"));
                        break;
                    case 33:
                        try {
                            ArrayList<String> arrayFinalList2 = new ArrayList<String>();
                            Spinner spinnerAssetName1 = (Spinner) findViewById(R.id.spin_mark_mdistributor);
                            ArrayList<String> lStatusList = new ArrayList<String>();
                            lStatusList.addAll(arrayFinalList2);
                            // A new empty adapter drops the previous entries. The spinner's
                            // selection listener stays in place, so later entries can still
                            // trigger the next load.
                            ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(mMarkActivity, R.layout.sv_layout_attendance_report_listview_row, lStatusList);
                            spinnerAssetName1.setAdapter(mStatusAdapter);
                        } catch (Exception e) {
                            System.out.println("on query submit: ");
                        }
                        break;
                    case 34:
                        try {
                            ArrayList<String> arrayFinalList3 = new ArrayList<String>();
                            Spinner spinnerAssetName1 = (Spinner) findViewById(R.id.spin_mark_outlet);
                            ArrayList<String> lStatusList = new ArrayList<String>();
                            lStatusList.addAll(arrayFinalList3);
                            ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(mMarkActivity, R.layout.sv_layout_attendance_report_listview_row, lStatusList);
                            spinnerAssetName1.setAdapter(mStatusAdapter);
                        } catch (Exception e) {
                            System.out.println("on query submit: ");
                        }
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
    @Override
    public void sendhandlerMessage(int pId, String pMessage) {
        Message m = new Message();
        Bundle b = new Bundle();
        b.putString("message", pMessage);
        m.setData(b);
        m.arg1 = pId;
        gMessageHandler.sendMessage(m);
    }
    @Override
    protected  void onDestroy() {
        super.onDestroy();
        // Only the Messenger reference is dropped. The static handler stays until the next
        // onCreate replaces it.
        mMessenger = null;
    }
    @Override
    public void sendStatusMessage(final String pMessage) {
        EditText lMessageBox = (EditText) findViewById(R.id.txt_attendance_report_status);
        lMessageBox.setText(pMessage);
    }
}
