/*
 * Records a store visit for the signed-in user: it checks location settings on creation, then on a
 * button press gathers form fields, stored preference values and a GPS fix on a worker thread and
 * sends them as a named row to a spreadsheet feed through svGoogleTokenServer. Worker threads
 * reach the UI only through sendhandlerMessage, which posts an integer id and a "message" string
 * to a static Handler whose switch updates status text, toggles the mark button, shows dialogs,
 * hides rows and fills the offline-entry spinner. createMessageHandler must run before any message
 * is posted. A successful add opens the photo update screen and finishes this one.
 */
package com.lordalix.cremica.svDealerOrders;

import android.content.Context;
import android.content.Intent;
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

/**
 * Location helpers such as getGPSEnabled, getNWGPSEnabled, refreshGPS, getGPSLocation and the
 * mLastClickTime field are not declared here and come from svLocationAddressDefault.
 */
public class svMarkStoreFinalVM  extends svLocationAddressDefault {

    /**
     * Guards against a second submission: OnMarkStoreOptions and AddStorelStoreVisit both do
     * nothing while it is true; the worker sets it after the GPS checks and clears it on each
     * later return and in the catch.
     */
    boolean bIsAdding;
    /**
     * Created with the no-argument Handler constructor inside onCreate, so it is bound to the main
     * thread's looper and handleMessage always runs on the UI thread, whichever thread posted the
     * message.
     */
    private static Handler gMessageHandler;

    svMarkStoreFinalVM mMarkActivity;

    boolean bValidating;

    /**
     * Both values are written to and read back from the saved instance state, under the keys
     * "LastShemeStatus" and "LastSchemeValue".
     */
    String gLastStatusValue;
    String gLastschemeValue;
    String gTotal;
    /**
     * Bound in onCreate to the layout_stock_table container of this activity.
     */
    protected svHTMLTable mStockViewTable;
    List<String> gStringValues = new ArrayList<String>();
    List<String> gHeaderValues = new ArrayList<String>();
    List<String> gQuantityList = new ArrayList<String>();
    /**
     * Wraps the same handler so svGoogleTokenServer can post messages back into this screen's
     * switch; set to null in onDestroy.
     */
    Messenger mMessenger;
    /**
     * Taken from the "Outlet" intent extra on first creation and from the saved bundle when the
     * activity is recreated.
     */
    String gAutoOutlet;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_vm_mark_visit);

        // Has to come before the Messenger is built and before any sendhandlerMessage call,
        // otherwise the static handler would still be null or would belong to an earlier instance.
        createMessageHandler();

        bValidating = false;
        bIsAdding = false;
        mMessenger = new Messenger(gMessageHandler);
        mMarkActivity = this;
        mLastClickTime = 0;
        mStockViewTable = new svHTMLTable(mMarkActivity, R.id.layout_stock_table);

        sendStatusMessage("Initializing GPS...");

        gLastStatusValue = "";

        // A null bundle means a fresh launch, so the outlet comes from the intent; otherwise the
        // fields are restored from the state saved by onSaveInstanceState.
        if (savedInstanceState == null) {
            gAutoOutlet = getIntent().getExtras().getString("Outlet");

        } else {
            gAutoOutlet = (String) savedInstanceState.getString("Outlet");
            gLastschemeValue = (String) savedInstanceState.getString("LastSchemeValue");
            gLastStatusValue = (String) savedInstanceState.getString("LastShemeStatus");

        }
        // With GPS off, message 7 disables the mark button; with GPS on but network location off,
        // message 17 shows a dialog, and the location display and refresh still run.
        if (getGPSEnabled() == false) {
            sendhandlerMessage(7, "ShowGPSAlert");
            sendStatusMessage("Please switch on your GPS n Try Again");
        } else {
            if (getNWGPSEnabled() == false) {
                sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
            }
            displayGPSParams();
            refreshGPS();
        }

        // The spinner gets an adapter over an empty list; message 106 later appends today's
        // offline entries to that same adapter, so the adapter must be set before 106 is handled.
        Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_offlinedata);
        String[] lMovementTypes = {""};
        ArrayList<String> lMovementList = new ArrayList<String>();
        lMovementList.addAll(Arrays.asList(lMovementTypes));
        ArrayList<String> lAssetList = new ArrayList<String>();
        ArrayAdapter<String> mAssetNameAdapter = new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row, lAssetList);
        try {
            spinnerAssetName.setAdapter(mAssetNameAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both messages are queued here and handled on the main thread after onCreate returns, in
        // the order they were posted.
        sendhandlerMessage(106, "");
        LoadEnrollment();

    }

    /**
     * Only the two scheme fields are saved; they are read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("LastSchemeValue", gLastschemeValue);
        savedInstanceState.putString("LastShemeStatus", gLastStatusValue);
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * The HTML is base64-encoded and loaded with encoding "base64", so WebView.loadData treats the
     * payload as encoded bytes and not as percent-encoded text.
     */
    private void loadError() {
        final String mimeType = "text/html; charset=utf-8";
        final String encoding = "base64";
        final String html = "<html><body><table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td><div align=\"center\"><font color=\"red\" size=\"20pt\">Your device don't have active internet connection</font></div></td></tr></table><html><body>";
        System.out.println("html " + html);
        WebView mWebview = (WebView) findViewById(R.id.webViewData);
        String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
        mWebview.loadData(base64, mimeType, encoding);
        System.out.println("loaded html");

    }

    /**
     * On a worker thread, message 18 hides the mega-sale row when svServerPaths.isTYPEISA is true,
     * and message 6 then enables the mark button in every case.
     */
    void LoadEnrollment() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                if (svServerPaths.isTYPEISA(mMarkActivity)) {
                    sendhandlerMessage(18, "");
                }
                sendhandlerMessage(6, "");
            }
        });
        t.start();
    }

    /**
     * Entry point for both buttons: pOffline true builds the visit from the selected offline
     * spinner entry, false from the live GPS fix. The settings checks run on the caller's thread;
     * everything else runs on a new worker thread.
     */
    public void AddStorelStoreVisit(final boolean pOffline) {

        if (getGPSEnabled() == false) {
            // With GPS off, the only action is a call to svUtilities.sendSMS with a "Head office"
            // recipient and a reminder text; no visit is started.
            svUtilities.sendSMS(mMarkActivity,"Head office","Please switch on your GPS.");
        }else if (getNWGPSEnabled() == false) {
            sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
        }
        else if (bIsAdding == false) {
            Thread t1 = new Thread(new Runnable() {
                public void run() {
                    try {
                        svGPSData lGPSdata = new svGPSData();
                        getGPSLocation(lGPSdata);
                        // Zero accuracy is treated as no fix. This return happens before bIsAdding
                        // is set, so nothing has to be cleared.
                        if (lGPSdata.getAccuracy() == 0) {
                            sendhandlerMessage(1, "Accuracy is zero.Check GPS and try again.");
                            return;
                        }
                        if(svUtils.isMockSettingsON(mMarkActivity) == true){
                            sendhandlerMessage(17, "Please switch off MOCK settings from Settings -> Developer Option.This can be used for marking Fake GPS Locations and hence is not supported.");
                            return;
                        }
                        // Set only after the GPS and mock-location checks pass, so those early
                        // returns leave new submissions allowed.
                        bIsAdding = true;
                        String lIMEIOfDevice = svUtils.getIMEIofDevice(mMarkActivity);
                        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
                        String lSharedCode = null;
                        String lSharedPass = null;
                        String lSharedAPM = null;
                        String lSharedType = null;
                        String lSharedOC = null;
                        String lSharedON = null;
                        List<String> lSharedMainlines = new ArrayList<String>();
                        List<String> lSharedBaseCodes = new ArrayList<String>();

                        // Missing keys default to "error" for the user fields and "na" for the
                        // outlet fields. The "error" code is rejected below; if prefs were null,
                        // lSharedCode stays null and the comparison throws into the catch.
                        if (prefs != null) {
                            lSharedCode = prefs.getString("code", "error");
                            lSharedPass = prefs.getString("name", "error");
                            lSharedAPM = prefs.getString("apm", "error");
                            lSharedType = prefs.getString("type", "error");
                            lSharedOC = prefs.getString("dooutletcode", "na");
                            lSharedON = prefs.getString("dooutletname", "na");

                        }
                        String lTimeOffline = "";
                        String lLocationOffline = "";
                        // Entries come from message 106, which joins fields 2, 0 and 3 of a stored
                        // record. For the record "a###b###c###d" the entry is "c---a---d", giving
                        // lTimeOffline "c" and lLocationOffline "a".
                        if (pOffline) {
                            // Offline entries are shown as "time---location---outlet"
                            String lOffData = ((Spinner) findViewById(R.id.spin_offlinedata)).getSelectedItem().toString();
                            String[] lOffDataV = lOffData.split("---");
                            lTimeOffline = lOffDataV[0];
                            lLocationOffline = lOffDataV[1];

                        }

                        if (lSharedCode.compareToIgnoreCase("error") == 0) {
                            sendhandlerMessage(1, "Please logout and login again.Your system needs some updated values.");
                            bIsAdding = false;
                            return;
                        }
                        // Visit code is "A", the user code, the full date-time and "A"; for code
                        // "123" it reads "A123" then the timestamp then "A". It is also saved as
                        // VISITCODEVM in the app preferences.
                        String lCode = "A" + lSharedCode + svUtilities.getCompleteDateTime() + "A";
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("VISITCODEVM", lCode);
                        editor.commit();
                        if (lSharedType.compareToIgnoreCase("zsm") == 0) {
                        } else if (lSharedType.compareToIgnoreCase("rsm") == 0) {
                        }
                        // lNames and lValues are parallel lists: each column name must end up at
                        // the same index as its value, because both are passed to addToServer
                        // together.
                        List<String> lValues = new ArrayList<String>();
                        List<String> lNames = new ArrayList<String>();
                        List<String> lHeaders = new ArrayList<String>();
                        lValues.add(lCode);
                        lNames.add("code");
                        lValues.add(lSharedCode);
                        lNames.add("uin");
                        lValues.add(svUtilities.getCompleteDate());
                        lNames.add("date");
                        // The "time" name is added before its value is chosen, but the pairing
                        // still lines up because the date pair is already complete.
                        lNames.add("time");
                        if (pOffline) {
                            lValues.add(lTimeOffline);
                        } else {
                            lValues.add("" + svUtilities.getFormattedTime());
                        }
                        lValues.add(lSharedON);
                        lNames.add("outlet");
                        // Outlet code is sent only when it is longer than one character; the "na"
                        // default is two characters long, so it is sent even when no outlet was
                        // stored.
                        if (lSharedOC .length() > 1) {
                            lValues.add(lSharedOC);
                            lNames.add("outletcode");
                        }
                        String lModel = "";
                        lModel = ((EditText) findViewById(R.id.txteditmark_purpose)).getText().toString();
                        // The form checks run before message 7 disables the button, so returning
                        // from any of them leaves the button usable. The limits are: purpose,
                        // store size and brand size must not be empty, dealer remarks need at
                        // least 4 characters and remarks at least 5.
                        if (lModel.length() < 1) {
                            sendhandlerMessage(1, "Please enter purpose");
                            bIsAdding = false;
                            return;
                        } else {
                            lValues.add(lModel);
                            lNames.add("purpose");
                        }
                        // If the visit-type spinner has no items, getSelectedItem returns null and
                        // the toString call throws into the catch, which reports the error and
                        // clears bIsAdding.
                        lModel = ((Spinner) findViewById(R.id.spin_visit_vm_type)).getSelectedItem().toString();
                            lValues.add(lModel);
                            lNames.add("visittype");
                        lModel = ((EditText) findViewById(R.id.txteditmark_outlet_counter_vol)).getText().toString();
                        if (lModel.length() < 1) {
                            sendhandlerMessage(1, "Please enter Store Size ");
                            bIsAdding = false;
                            return;
                        } else {
                            lValues.add(lModel);
                            lNames.add("storesize");
                        }
                        lModel = ((EditText) findViewById(R.id.txteditmark_outlet_counter_value)).getText().toString();
                        if (lModel.length() < 1) {
                            sendhandlerMessage(1, "Please enter Brand Size ");
                            bIsAdding = false;
                            return;
                        } else {
                            lValues.add(lModel);
                            lNames.add("brandsize");
                        }

                        lModel = ((EditText) findViewById(R.id.txt_visit_Dealerremarks)).getText().toString();
                        if (lModel.length() < 4) {
                            sendhandlerMessage(1, "Dealer remarks very short.");
                            bIsAdding = false;
                            return;
                        } else {
                            lValues.add(lModel);
                            lNames.add("dealerremarks");
                        }
                        lModel = ((EditText) findViewById(R.id.txt_visit_remarks)).getText().toString();
                        if (lModel.length() < 5) {
                            sendhandlerMessage(1, "remarks very short.");
                            bIsAdding = false;
                            return;
                        } else {
                            lValues.add(lModel);
                            lNames.add("remarks");
                        }

                        lModel = ((TextView) findViewById(R.id.txt_mark_address)).getText().toString();
                        lNames.add("address");
                        // Offline visits send the fixed text "Offline Marked" in place of the
                        // address shown on screen.
                        if (pOffline) {
                            lValues.add("Offline Marked");
                        } else {
                            lValues.add(lModel);
                        }
                        // The live location is "latitude,longitude,accuracy"; offline visits send
                        // the location string stored with the offline record instead.
                        lModel = lGPSdata.getLatitude() + "," + lGPSdata.getLongitude() + "," + lGPSdata.getAccuracy();
                        lNames.add("location");
                        if (pOffline) {
                            lValues.add(lLocationOffline);
                        } else {
                            lValues.add(lModel);
                        }
                        lValues.add("0");
                        lNames.add("modifiedtime");

                        lValues.add(lIMEIOfDevice);
                        lNames.add("imei");
                        svSharedPref lPref = new svSharedPref(mMarkActivity);

                        String lTimeLastMark = lPref.getValue("lastvisittime");
                        svGoogleTokenServer lToeknServer = new svGoogleTokenServer(mMarkActivity, mMessenger);
                        String lBook = "https://spreadsheets.google.com/feeds/list/YOUR_SPREADSHEET_KEY/1/private/full";
                        // The search condition matches rows with this user, today's date and this
                        // outlet code (quoted). It is passed to addToServer with the row, and a
                        // return value of 3 is reported as a duplicate entry.
                        String lSearch = "uin=" + lSharedCode + " AND " + "date=" + svUtilities.getCompleteDate() + " AND outletcode=\"" + lSharedOC + "\"";
                        // Disables the mark button before the blocking server call; each outcome
                        // below posts message 6 to enable it again.
                        sendhandlerMessage(7, "");
                        // Runs the network call on this worker thread. A result of 1 means added,
                        // 3 means duplicate, and any other value is reported as a failure.
                        int lstatus = lToeknServer.addToServer(lBook, lSearch, lNames, lValues);
                        if (lstatus == 1) {
                            sendhandlerMessage(1, "New Visit Added");
                            bIsAdding = false;
                            // Stores the time of this visit under "lastvisittime" as Unix seconds,
                            // for example 1700000000 for a visit at 1,700,000,000,000 ms.
                            long secs = new java.util.Date().getTime() / 1000;
                            lPref.update("lastvisittime", secs + "");
                            sendhandlerMessage(1, "Data Updated on server");
                            VMPIcturesOpen();
                            bIsAdding = false;

                        } else if (lstatus == 3) {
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
                    } catch (Exception e) {
                        sendhandlerMessage(1, "Unable to mark location." + e.getMessage());
                        bIsAdding = false;
                    }
                    // Reached after a success and after a caught exception; the duplicate and
                    // failure branches post 6 themselves before returning.
                    sendhandlerMessage(6, "");
                }
            });
            t1.start();
        }
    }

    /**
     * Passes fixed extras describing the outlet master book, its "data" sheet and a "tl=" query to
     * svVMPhotoUpdate, then finishes so Back does not return to this form.
     */
    public void VMPIcturesOpen() {
        Intent lIntent = new Intent(this, svVMPhotoUpdate.class);
        lIntent.putExtra("Book","outletmaster");
        lIntent.putExtra("Sheet","data");
        lIntent.putExtra("Query","TL".toLowerCase() + "=" );
        lIntent.putExtra("Columnvalues","");
        lIntent.putExtra("Selector","Name ");
        lIntent.putExtra("Title","Outlet List");
        startActivity(lIntent);
        finish();
    }

    /**
     * Shared click handler for the three buttons. The 5000 ms window compares elapsed realtime, so
     * a click at 10,000 ms followed by one at 13,000 ms is ignored because only 3,000 ms have
     * passed.
     */
    public void OnMarkStoreOptions(View view) {
        super.onAttachedToWindow();
        int id = view.getId();
        // Ignore clicks within 5 seconds of the previous one
        if (SystemClock.elapsedRealtime() - mLastClickTime < 5000) {
            return;
        }
        // The timestamp is updated before the busy check, so a click rejected because a submission
        // is running still starts a new 5-second window.
        mLastClickTime = SystemClock.elapsedRealtime();
        if (bIsAdding == true) {
            return;
        }
        switch (id) {
            case R.id.btn_present_processrequest:
                refreshGPS();
                break;
            case R.id.btn_Mark_offline:
                AddStorelStoreVisit(true);
                break;
            case R.id.btn_next_step:
                AddStorelStoreVisit(false);
                break;

        }
    }

    private void createMessageHandler() {
        gMessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                Bundle lData = msg.getData();
                // The message id in arg1 picks the case; ids with no matching case are ignored.
                switch (msg.arg1) {
                    case 1:
                        sendStatusMessage(lData.getString("message"));
                        break;
                    // Selects the mega-sale spinner item whose text equals the message, ignoring
                    // case. The loop does not stop at the first match, so if several items match,
                    // the last one stays selected.
                    case 5: {
                        String lMessage;
                        int i;
                        lMessage = lData.getString("message");
                        Spinner spinnerSxcheme = (Spinner) findViewById(R.id.spin_amega_sale);
                        for (i = 0; i < spinnerSxcheme.getCount(); i++) {
                            if (spinnerSxcheme.getItemAtPosition(i).toString().equalsIgnoreCase(lMessage)) {
                                spinnerSxcheme.setSelection(i);
                            }
                        }
                        break;
                    }
                    case 6: {
                        Button lMark = (Button) findViewById(R.id.btn_next_step);
                        lMark.setEnabled(true);
                        break;
                    }
                    case 7: {
                        Button lMarkOff = (Button) findViewById(R.id.btn_next_step);
                        lMarkOff.setEnabled(false);
                        break;
                    }
                    case 15:
                        refreshGPS();

                        break;
                    // Refreshes the status labels for network location, GPS, Wi-Fi and Google Play
                    // services from their current state each time it is posted.
                    case 16:
                        TextView lGPS;
                        lGPS = (TextView) findViewById(R.id.txt_mark_nw);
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
                        WifiManager wifi = (WifiManager) mMarkActivity.getSystemService(Context.WIFI_SERVICE);
                        lGPS = (TextView) findViewById(R.id.txt_mark_wifi);
                        if (wifi.isWifiEnabled()) {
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
                        svUtils.dialogBox(mMarkActivity, lData.getString("message"), 3);
                        break;
                    case 18: {
                        TableRow lTable = (TableRow) findViewById(R.id.tableRowMegaSale);
                        lTable.setVisibility(View.GONE);
                        break;
                    }
                    // Count and data keys end with today's date, so only entries stored under
                    // today's keys are listed. Nothing is added when the count is zero.
                    case 106: {
                        SharedPreferences preferences = mMarkActivity.getSharedPreferences("com.lordalix.cremica.app", 0);
                        int OfflineCount = 0;
                        String OfflineData = "";
                        if (preferences != null) {
                            OfflineCount = preferences.getInt("OfflineCountLocation" + svUtilities.getCompleteDate() , 0);
                            OfflineData = preferences.getString("OfflineDataLocation" + svUtilities.getCompleteDate(), "");
                        }
                        if (OfflineCount > 0) {
                            Button lMarkOff = (Button) findViewById(R.id.btn_Mark_offline);
                            lMarkOff.setEnabled(true);
                            TableRow lData1 = (TableRow) findViewById(R.id.tableRowOffline);
                            lData1.setVisibility(View.VISIBLE);
                            Spinner spinner = (Spinner) findViewById(R.id.spin_offlinedata);
                            // Records are separated by "####", fields within a record by "###"
                            String[] values = OfflineData.split("####");
                            String[] lInnerValues;

                            ArrayAdapter lSpinAdap =  (ArrayAdapter) spinner.getAdapter();
                            // Entries are only appended when the adapter set in onCreate is
                            // present; the data is read once per message 106, so posting it again
                            // would add the entries a second time.
                            if (lSpinAdap != null) {
                                for (int i = 0; i < values.length; i++) {
                                    lInnerValues = values[i].split("###");
                                    ((ArrayAdapter) spinner.getAdapter()).add(lInnerValues[2] + "---" + lInnerValues[0]
                                            + "---" + lInnerValues[3]);
                                }
                            }
                        }
                        break;
                    }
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
     * Safe to call from any thread because it only posts to the main-thread handler. The text goes
     * in the bundle under "message" and the case id in arg1; handleMessage reads both from there.
     */
    @Override
    public void sendhandlerMessage(int pId, String pMessage) {
        Message m = new Message();
        Bundle b = new Bundle();
        b.putString("message", pMessage);
        m.setData(b);
        m.arg1 = pId;
        gMessageHandler.sendMessage(m);
    }

    /**
     * The static handler outlives this instance; only the Messenger reference is cleared here.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        mMessenger = null;
    }

    /**
     * Writes to a view directly, so it must be called on the UI thread; worker threads reach it
     * through message 1.
     */
    @Override
    public void sendStatusMessage(final String pMessage) {
        EditText lMessageBox = (EditText) findViewById(R.id.txt_attendance_report_status);
        lMessageBox.setText(pMessage);
    }


}
