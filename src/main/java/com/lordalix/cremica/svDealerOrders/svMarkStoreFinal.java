/*
 * Activity screen that records a visit to an outlet. It checks location settings, lets the user
 * fill a form, then on a button press gathers the form fields, stored preferences and a GPS fix on
 * a worker thread and submits them through svGoogleTokenServer as parallel name and value lists.
 * Worker threads never touch views directly: they post numbered messages through
 * sendhandlerMessage to a static Handler built on the main thread. That handler's switch on arg1
 * enables or disables the mark button, shows status text and dialogs, and fills the
 * offline-entries spinner. The bIsAdding flag and a five-second click throttle guard against
 * repeated submissions.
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
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svLocation.svLocationAddressDefault;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svSharedPref;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class svMarkStoreFinal extends svLocationAddressDefault {

    String gTotal;

    /**
     * Static, and replaced on every onCreate by createMessageHandler, so messages always reach the
     * most recently created screen's handler. It is built on the main thread, so its handleMessage
     * runs there and may update views.
     */
    private static Handler gMessageHandler;

    protected svHTMLTable mStockViewTable;

    /**
     * Saved in onSaveInstanceState and restored in onCreate under the keys "LastSchemeValue" and
     * "LastShemeStatus"; the keys must match in both places.
     */
    String gLastschemeValue;
    String gLastStatusValue;
    String gAutoOutlet;

    /**
     * bIsAdding is true while a submission is in progress. OnMarkStoreOptions and
     * AddStorelStoreVisit ignore new requests while it is set, and every exit path after it is set
     * resets it to false.
     */
    boolean bValidating;
    boolean bIsAdding;
    /**
     * Wraps gMessageHandler so svGoogleTokenServer can post messages back to this screen.
     */
    Messenger mMessenger;

    svMarkStoreFinal mMarkActivity;

    List<String> gStringValues = new ArrayList<String>();
    List<String> gHeaderValues = new ArrayList<String>();

    List<String> gQuantityList = new ArrayList<String>();


    /**
     * The layout must be set before createMessageHandler and the svHTMLTable constructor, because
     * both look up views by id in it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_dealer_mark_visit);

        createMessageHandler();
        bValidating = false;
        bIsAdding = false;
        mMessenger = new Messenger(gMessageHandler);

        mMarkActivity = this;

        // Resets the click throttle. elapsedRealtime counts from boot, so the first click passes
        // once the device has been up for more than five seconds.
        mLastClickTime = 0;
        mStockViewTable = new svHTMLTable(mMarkActivity, R.id.layout_stock_table);


        sendStatusMessage("Initializing GPS...");

        gLastStatusValue = "";

        // On a fresh start the outlet comes from the launching intent's extras; after recreation
        // it comes from the saved bundle instead.
        if (savedInstanceState == null) {
            gAutoOutlet = getIntent().getExtras().getString("Outlet");
        } else {

            gAutoOutlet = savedInstanceState.getString("Outlet");
            gLastschemeValue = savedInstanceState.getString("LastSchemeValue");
            gLastStatusValue = savedInstanceState.getString("LastShemeStatus");
        }


        // Check enabled GPS
        if (getGPSEnabled() == true) {


            // Check enabled NW GPS
            if (getNWGPSEnabled() == false) {

                // Type 17 shows the text in a dialog box. The GPS checks still continue when
                // network location is off; the warning does not block them.
                sendhandlerMessage(17, "Your Location settings are not set to highest accuracy." +
                        "Pls go to Settings -> Location -> High Accuracy " +
                        "or Settings->Account->Google->Location and change your settings.");
            }

            // Get GPS parameters
            displayGPSParams();

            // Get GPS location and address.
            refreshGPS();

        } else {

            // Type 7 ignores its text and only disables the mark button, so no visit can be
            // submitted while GPS is off.
            sendhandlerMessage(7, "ShowGPSAlert");
            sendStatusMessage("Please switch on your GPS n Try Again");
        }

        // Gives the offline spinner an empty, growable ArrayAdapter. Message 106 later adds
        // entries to it, and it skips the fill if the spinner has no adapter.
        Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_offlinedata);

        final String[] lMovementTypes = {""};
        ArrayList<String> lMovementList = new ArrayList<String>();
        lMovementList.addAll(Arrays.asList(lMovementTypes));
        ArrayList<String> lAssetList = new ArrayList<String>();
        ArrayAdapter<String> mAssetNameAdapter = new ArrayAdapter<String>(this,
                R.layout.sv_layout_attendance_report_listview_row,
                lAssetList);

        try {
            spinnerAssetName.setAdapter(mAssetNameAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Type 106 is queued behind onCreate and runs afterwards on the main thread, once the
        // spinner adapter above is in place.
        sendhandlerMessage(106, "");
        LoadEnrollment();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // The outlet is not written here, so after recreation gAutoOutlet is read from a key this
        // method does not set.
        savedInstanceState.putString("LastSchemeValue", gLastschemeValue);
        savedInstanceState.putString("LastShemeStatus", gLastStatusValue);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void loadError() {

        // Fixed error page shown in the WebView.
        String html = "<html><body><table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">" +
                "<tr><td><div align=\"center\"><font color=\"red\" size=\"20pt\">" +
                "Your device don't have active internet connection" +
                "</font></div></td></tr></table><html><body>";
        System.out.println("html " + html);
        WebView mWebview = (WebView) findViewById(R.id.webViewData);
        // The page is Base64-encoded and passed with the "base64" encoding, so characters such as
        // % or # in the HTML reach the WebView unchanged rather than being URL-interpreted.
        String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
        mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
        System.out.println("loaded html");
    }


    /**
     * Runs the svServerPaths.isTYPEISA check off the main thread. If it is true, type 18 hides the
     * mega-sale row; type 6 then enables the mark button. Both view changes happen later in the
     * handler.
     */
    void LoadEnrollment() {



        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                if( svServerPaths.isTYPEISA(mMarkActivity))
                {
                    sendhandlerMessage(18, "");
                }
                sendhandlerMessage(6, "");
            }
        });
        t.start();

    }


    /**
     * Order of checks: GPS on, then network location on, then no submission already running. Only
     * then does a worker thread take a fix, validate the form and send it. pOffline swaps the live
     * time, address and location for the values of the entry selected in the offline spinner.
     */
    public void AddStorelStoreVisit(final boolean pOffline) {
        // Check enabled GPS
        if (getGPSEnabled() != true) {
            svUtilities.sendSMS(mMarkActivity, "Head office", "Please switch on your GPS.");
        } else if (getNWGPSEnabled() == false) {
            sendhandlerMessage(17, "Your Location settings are not set to highest accuracy." +
                    "Pls go to Settings -> Location -> High Accuracy " +
                    "or Settings->Account->Google->Location and change your settings.");
        } else if (bIsAdding == false) {
            // Get GPS location and address.
            Thread t1 = new Thread(new Runnable() {

                @Override
                public void run() {

					try {
                        svGPSData lGPSdata = new svGPSData();
                        getGPSLocation(lGPSdata);

                        // An accuracy of exactly 0.0 is treated as "no fix". This return and the
                        // mock check below run before bIsAdding is set, so nothing needs
                        // resetting.
                        if (lGPSdata.getAccuracy() == 0.0) {
                            sendhandlerMessage(1, "Accuracy is zero.Check GPS and try again.");

                            return;
                        }

                        if (svUtils.isMockSettingsON(mMarkActivity)) {

                            sendhandlerMessage(17, "Please switch off MOCK settings from Settings -> Developer Option." +
                                    "This can be used for marking Fake GPS Locations and hence is not supported.");
                            return;
                        }


                        // Set only after the fix passes both checks. Every return below first
                        // resets it, and so does the catch block.
                        bIsAdding = true;

                        String lIMEIOfDevice = svUtils.getIMEIofDevice(mMarkActivity);

                        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
                        String lSharedCode = null;
                        String lSharedType = null;
                        String lSharedDist = null;
                        String lSharedMD = null;
                        String lSharedOC = null;
                        String lSharedON = null;
                        String lSharedOrder = null;
                        String lSharedTotal = null;
                        String lSharedStock = null;
                        String lSharedStockTotal = null;
                        String lSharedStockFixed = null;

                        if (prefs != null) {

                            // "error" and "na" are the defaults when a key is missing. Only the
                            // code is checked against "error" below; the other values are sent as
                            // read.
                            lSharedCode = prefs.getString("code", "error");
                            prefs.getString("name", "error");
                            prefs.getString("apm", "error");
                            lSharedType = prefs.getString("type", "error");
                            lSharedDist = prefs.getString("dodistributor", "na");
                            lSharedMD = prefs.getString("domicrodistributor", "na");
                            lSharedOC = prefs.getString("dooutletcode", "na");
                            lSharedON = prefs.getString("dooutletname", "na");
                            lSharedOrder = prefs.getString("docompleteorder", "na");
                            lSharedTotal = prefs.getString("doordertotal", "0");
                            lSharedStock = prefs.getString("docompletestock", "na");
                            lSharedStockTotal = prefs.getString("dostocktotal", "0");
                            lSharedStockFixed = prefs.getString("fixedmodels", "na");

                        }
                        String lTimeOffline = "";
                        String lLocationOffline = "";

                        if (pOffline == true) {

                            // Offline spinner items have the form time---location---extra, built
                            // by message 106. Index 0 becomes the time and index 1 the location.
                            String lOffData = ((Spinner) findViewById(R.id.spin_offlinedata)).getSelectedItem().toString();

                            String[] lOffDataV = lOffData.split("---");
                            lTimeOffline = lOffDataV[0];
                            lLocationOffline = lOffDataV[1];

                        }

                        // A missing login code (the "error" default) stops the submission and asks
                        // the user to log in again.
                        if (lSharedCode.compareToIgnoreCase("error") == 0) {

                            sendhandlerMessage(1, "Please logout and login again.Your system needs some updated values.");
                            bIsAdding = false;
                            return;
                        }

                        // Row key made from the login code and the current date-time, wrapped in
                        // "A" on both sides; for code 42 it is "A42" + date-time + "A".
                        String lCode = "A" + lSharedCode + svUtilities.getCompleteDateTime() + "A";
                        boolean bIsTsmsm = true;
                        // Users of type zsm or rsm (any case) skip the counter volume, counter
                        // value, order, stock and dealer-remarks fields below; every other type
                        // must supply them.
                        if (lSharedType.compareToIgnoreCase("zsm") == 0 || lSharedType.compareToIgnoreCase("rsm") == 0) {


                            bIsTsmsm = false;
                        }

                        // lNames and lValues are parallel: the name at each index labels the value
                        // at the same index. Each step must add exactly one to each list, even
                        // when the two add calls are not next to each other.
                        List<String> lValues = new ArrayList<String>();
                        List<String> lNames = new ArrayList<String>();
                        lValues.add(lCode);
                        lNames.add("code");

                        lValues.add(lSharedCode);
                        lNames.add("uin");

                        lValues.add(svUtilities.getCompleteDate());
                        lNames.add("date");

                        // The name is added before the if so that whichever time value is chosen
                        // lands at the same index.
                        lNames.add("time");
                        if (pOffline == true) {

                            lValues.add(lTimeOffline);
                        } else {

                            lValues.add("" + svUtilities.getFormattedTime());
                        }
                        lValues.add(lSharedDist);
                        lNames.add("distributor");

                        lValues.add(lSharedMD);
                        lNames.add("microdistributor");

                        lValues.add(lSharedON);
                        lNames.add("outlet");

                        // The outlet code pair is added only when the code is longer than one
                        // character, so both lists skip it together.
                        if (lSharedOC.length() > 1) {
                            lValues.add(lSharedOC);
                            lNames.add("outletcode");
                        }
                        String lModel = "";

                        lModel = ((EditText) findViewById(R.id.txteditmark_purpose)).getText().toString();
                        // An empty purpose aborts the submission; kilometres travelled, added
                        // next, has no such check.
                        if (lModel.length() < 1) {
                            sendhandlerMessage(1, "Please enter purpose");
                            bIsAdding = false;
                            return;
                        }

                        lValues.add(lModel);
                        lNames.add("purpose");




                        lModel = ((EditText) findViewById(R.id.txteditmark_outlet_km)).getText().toString();

                        lValues.add(lModel);
                        lNames.add("kmtravelled");

                        lModel = ((Spinner) findViewById(R.id.spin_travelmode)).getSelectedItem().toString();
                        // The spinner's prompt text counts as no choice.
                        if (lModel.compareToIgnoreCase("Select Travel Mode..") == 0) {

                            sendhandlerMessage(1, "Please Select Travel Mode..");
                            bIsAdding = false;
                            return;
                        }

                        lValues.add(lModel);
                        lNames.add("travelmode");

                        lModel = ((Spinner) findViewById(R.id.spin_isa_satisfaction)).getSelectedItem().toString();
                        lValues.add(lModel);
                        lNames.add("isasatisfaction");

                        if (bIsTsmsm == true) {

                            lModel = ((EditText) findViewById(R.id.txteditmark_outlet_counter_vol)).getText().toString();
                            if (lModel.length() < 1) {
                                sendhandlerMessage(1, "Please enter Counter Vol ");
                                bIsAdding = false;
                                return;
                            }

                            lValues.add(lModel);
                            lNames.add("countervol");


                            lModel = ((EditText) findViewById(R.id.txteditmark_outlet_counter_value)).getText().toString();
                            if (lModel.length() < 1) {
                                sendhandlerMessage(1, "Please enter Counter Value ");
                                bIsAdding = false;
                                return;
                            }

                            lValues.add(lModel);
                            lNames.add("counterval");

                            lValues.add(lSharedOrder);
                            lNames.add("order");

                            lValues.add(lSharedTotal);
                            lNames.add("total");

                            lValues.add(lSharedStock);
                            lNames.add("stock");

                            lValues.add(lSharedStockTotal);
                            lNames.add("totalstock");

                            lModel = ((EditText) findViewById(R.id.txt_visit_Dealerremarks)).getText().toString();
                            // Minimum lengths differ: dealer remarks need at least 4 characters,
                            // while the general remarks below need at least 5.
                            if (lModel.length() < 4) {
                                sendhandlerMessage(1, "Dealer remarks very short.");
                                bIsAdding = false;
                                return;
                            }

                            lValues.add(lModel);
                            lNames.add("dealerremarks");

                        }
                        lModel = ((EditText) findViewById(R.id.txt_visit_remarks)).getText().toString();
                        if (lModel.length() < 5) {
                            sendhandlerMessage(1, "remarks very short.");
                            bIsAdding = false;
                            return;
                        }

                        lValues.add(lModel);
                        lNames.add("remarks");


                        lModel = ((TextView) findViewById(R.id.txt_mark_address)).getText().toString();

                        lNames.add("address");
                        if (pOffline == true) {

                            lValues.add("Offline Marked");
                        } else {
                            lValues.add(lModel);
                        }
                        // Live location is sent as "latitude,longitude,accuracy"; offline entries
                        // send the stored location string instead.
                        lModel = "" + lGPSdata.getLatitude() + "," + lGPSdata.getLongitude() + "," + lGPSdata.getAccuracy();

                        lNames.add("location");
                        if (pOffline == true) {

                            lValues.add(lLocationOffline);
                        } else {

                            lValues.add(lModel);
                        }
                        lValues.add("0");
                        lNames.add("modifiedtime");

                        lValues.add(lSharedStockFixed);
                        lNames.add("fixedmodels");

                        lValues.add(lIMEIOfDevice);
                        lNames.add("imei");

                        svSharedPref lPref = new svSharedPref(mMarkActivity);

                        String lLastVisit = lPref.getValue("lastvisittime");
                        // Reads the stored epoch-seconds value of the last successful visit;
                        // "error" means none has been stored yet.
                        if (lLastVisit.compareToIgnoreCase("error") != 0) {
                            long secs = (new Date().getTime()) / (1000);
                            double d = secs - Long.parseLong(lLastVisit);

                        }

                        svGoogleTokenServer lToeknServer = new svGoogleTokenServer(mMarkActivity, mMessenger);

                        String lBook = "https://spreadsheets.google.com/feeds/list/YOUR_SPREADSHEET_ID/1/private/full";
                        // Matches rows for the same user code, today's date and this outlet code.
                        // A status of 3 from addToServer is reported to the user as a duplicate
                        // entry.
                        String lQuery = "uin=" + lSharedCode + " AND " + "date=" + svUtilities.getCompleteDate()
                                + " AND " + "outletcode=\"" + lSharedOC + "\"";

                        // Disables the mark button for the whole server call. Every path after
                        // this, including the catch, ends by sending type 6 to enable it again.
                        sendhandlerMessage(7, "");
                        int lstatus = lToeknServer.addToServer(lBook, lQuery, lNames, lValues);

                        // Status 1 means success; 3 is reported as a duplicate, and any other
                        // value as a failed update.
                        if (lstatus != 1) {

                            if (lstatus == 3) {

                                sendhandlerMessage(1, "Duplicate entry");
                                bIsAdding = false;

                                sendhandlerMessage(6, "");
                                bIsAdding = false;
                                return;

                            } else {

                                sendhandlerMessage(1, "Unable to update data.");
                                sendhandlerMessage(6, "");
                                bIsAdding = false;
                                return;
                            }

                        }
                        sendhandlerMessage(1, "New Visit Added");
                        bIsAdding = false;

                        // Converts milliseconds to whole seconds: 1,234,567,890 ms becomes
                        // 1,234,567 s, stored as text under "lastvisittime" for the next visit to
                        // read.
                        long secs = (new Date().getTime()) / (1000);

                        lPref.update("lastvisittime", secs + "");

                        sendhandlerMessage(1, "Data Updated on server");
                        bIsAdding = false;

                    }catch (Exception e)
                    {

                        // Any exception inside the worker ends here. bIsAdding is reset, and the
                        // shared type 6 message below enables the button again.
                        sendhandlerMessage(1, "Unable to mark location." + e.getMessage());
                        bIsAdding = false;

                    }
                    sendhandlerMessage(6, "");
                }
            });
            t1.start();

        }
    }


    /**
     * Shared click handler for the three buttons. Clicks less than 5000 ms after the last accepted
     * one are dropped, and so is every click while a submission is running.
     */
    public void OnMarkStoreOptions(View view) {
        super.onAttachedToWindow();
        int id = view.getId();
        if (SystemClock.elapsedRealtime() - mLastClickTime < 5000) {
            return;
        }
        // The timestamp is updated before the bIsAdding check, so a click rejected for a running
        // submission still starts a new five-second wait.
        mLastClickTime = SystemClock.elapsedRealtime();

        if (bIsAdding == false) {


            // The refresh button refreshes the GPS fix, the next-step button submits with live
            // data, and the mark-offline button submits using the selected offline entry.
            switch (id) {
                case R.id.btn_present_processrequest:
                    refreshGPS();
                    break;
                case R.id.btn_next_step:

                    AddStorelStoreVisit(false);
                    break;


                case R.id.btn_Mark_offline:

                    AddStorelStoreVisit(true);
                    break;
            }
        }


    }

    private void createMessageHandler() {

        // Created with no Looper argument, so the handler binds to the thread that calls this,
        // which is the main thread in onCreate. That binding is what makes view updates from
        // worker threads work.
        gMessageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                Bundle lData = msg.getData();

                // arg1 carries the message type and the Bundle's "message" string carries the
                // text; types this switch does not list are ignored.
                switch (msg.arg1) {
                    case 1:
                        sendStatusMessage(lData.getString("message"));
                        break;
                    case 5:
                        String lMessage = lData.getString("message");

                        Spinner spinnerSxcheme = (Spinner) findViewById(R.id.spin_amega_sale);


                        // The loop keeps going after a match, so when several items equal the text
                        // ignoring case, the last one stays selected.
                        for (int i = 0; i < spinnerSxcheme.getCount(); i++) {

                            if (spinnerSxcheme.getItemAtPosition(i).toString().equalsIgnoreCase(lMessage)) {

                                spinnerSxcheme.setSelection(i);
                            }

                        }
                        break;

                    case 6:

                        Button lMark = (Button) findViewById(R.id.btn_next_step);
                        lMark.setEnabled(true);

                        break;

                    case 7: {

                        // Type 7 disables the same next-step button that type 6 enables; the
                        // mark-offline button is left unchanged.
                        Button lMarkOff = (Button) findViewById(R.id.btn_next_step);
                        lMarkOff.setEnabled(false);

                        break;
                    }

                    case 15:
                        refreshGPS();
                        break;

                    // Type 16 refreshes the indicator labels for network location, GPS only, Wi-Fi
                    // and Play services from their current state.
                    case 16:
                        TextView lGPS = (TextView) findViewById(R.id.txt_mark_nw);

                        if (getNWGPSEnabled()) {

                            lGPS.setText("NW GPS ON");
                        } else {
                            lGPS.setText("NW GPS OFF");
                        }

                        lGPS = (TextView) findViewById(R.id.txt_mark_gps);

                        if (getOnlyGPSEnabled()) {

                            lGPS.setText("GPS ON");
                        } else {
                            lGPS.setText("GPS OFF");
                        }

                        lGPS = (TextView) findViewById(R.id.txt_mark_gps);

                        if (getOnlyGPSEnabled()) {

                            lGPS.setText("GPS ON");
                        } else {
                            lGPS.setText("GPS OFF");
                        }

                        WifiManager wifi = (WifiManager) mMarkActivity.getSystemService(Context.WIFI_SERVICE);
                        lGPS = (TextView) findViewById(R.id.txt_mark_wifi);

                        if (wifi.isWifiEnabled()) {

                            lGPS.setText("Wi-FI ON");
                        } else {
                            lGPS.setText("Wi-FI OFF");
                        }


                        lGPS = (TextView) findViewById(R.id.txt_mark_googleplay);

                        if (isGooglePlayServicesAvailable()) {

                            lGPS.setText("GP ON");
                        } else {
                            lGPS.setText("GP OFF");
                        }
                        break;

                    case 17:
                        svUtils.dialogBox(mMarkActivity, lData.getString("message"), 3);


                        break;

                    case 18:

                        TableRow lRow = (TableRow) findViewById(R.id.tableRowMegaSale);
                        lRow.setVisibility(View.GONE);
                        break;

                    case 106: {
                        // Offline entries are stored under keys suffixed with today's date, so
                        // only entries saved for the current date are offered.
                        SharedPreferences preferences = mMarkActivity.getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
                        int offlineCount = 0;
                        String lOfflineData = "";
                        if (preferences != null) {
                            offlineCount = preferences.getInt("OfflineCountLocation" + svUtilities.getCompleteDate(), 0);
                            lOfflineData = preferences.getString("OfflineDataLocation" + svUtilities.getCompleteDate(), "");

                        }
                        // The offline button and row become usable only when today's count is
                        // positive; otherwise both stay in their layout state.
                        if (offlineCount > 0) {

                            Button lMarkOff = (Button) findViewById(R.id.btn_Mark_offline);
                            lMarkOff.setEnabled(true);

                            TableRow lRowOffline = (TableRow) findViewById(R.id.tableRowOffline);
                            lRowOffline.setVisibility(View.VISIBLE);

                            Spinner spinner = (Spinner) findViewById(R.id.spin_offlinedata);
                            // Entries are separated by "####" and fields by "###". For an entry
                            // "A###B###C###D" the spinner gets "C---A---D", which
                            // AddStorelStoreVisit reads as time C and location A.
                            String lValues[] = lOfflineData.split("####");
                            String lInnerValues[];

                            ArrayAdapter<String> lSpinAdap = (ArrayAdapter<String>) spinner.getAdapter();
                            if (lSpinAdap == null) {
                            } else {
                                for (int i = 0; i < lValues.length; i++) {

                                    lInnerValues = lValues[i].split("###");

                                    ((ArrayAdapter<String>) spinner.getAdapter()).add(lInnerValues[2] + "---" + lInnerValues[0] + "---" + lInnerValues[3]);
                                }
                            }



                        }

                    }
                }
            }

        };
    }


    // Currently does nothing; the worker thread body is empty.
    void sendMessage(
            final String pMessage,
            final String pTo) {

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
            }
        });

        t.start();
    }

    @Override
    public void sendhandlerMessage(
            final int pType,
            final String pMessage) {
        // Packs the text into the Bundle under "message" and the type into arg1, the two things
        // handleMessage reads. It can be called from any thread because the Handler delivers the
        // message on the main thread.
        Message m = new Message();

        Bundle b = new Bundle();
        b.putString("message", pMessage);
        m.setData(b);

        m.arg1 = pType;//type

        gMessageHandler.sendMessage(m);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this screen's Messenger reference when the activity is destroyed.
        mMessenger = null;
    }

    @Override
    public void sendStatusMessage(final String pMessage) {

        // Touches a view directly, so it must run on the main thread; worker threads reach it
        // through message type 1.
        EditText lMessageBox = (EditText) findViewById(R.id.txt_attendance_report_status);
        lMessageBox.setText(pMessage);
    }
}
