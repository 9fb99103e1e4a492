/*
 * Runs the attendance marking screen: it checks location and Wi-Fi, takes the mark type and last
 * coordinates from the launching intent or saved state, and then asks the server on a worker
 * thread whether attendance is locked. The mark button is enabled only when the server returns
 * status 2. Background threads report to the screen by posting numbered messages through
 * sendhandlerMessage to one static Handler, whose switch applies them on the main thread. Marking
 * checks the location fix and saves it to shared preferences. "Present" then goes through the
 * camera, the compressed photo and marking details are passed to svCameraActivity, and other
 * statuses are sent straight to the server with an approval message.
 */
package com.lordalix.cremica.attendance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svLocationSearchOutletActivity;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * GPS checks and location lookups used below, such as getGPSEnabled, refreshGPS, getNWGPSEnabled
 * and getGPSLocation, are inherited from svLocationSearchOutletActivity.
 */
public class svMarkAttedanceiStar extends svLocationSearchOutletActivity {

    /**
     * Static, so each onCreate replaces it, and sendhandlerMessage from any instance or thread
     * posts to the handler of the most recently created screen. It is built with the no-argument
     * Handler constructor inside onCreate, so its messages are handled on the main thread.
     */
    private static Handler gMessageHandler;
    svMarkAttedanceiStar mMarkActivity;
    /**
     * Wraps gMessageHandler so that server helpers such as svGoogleTokenServer and svMobileServer
     * can post messages to this screen; onDestroy sets it to null.
     */
    Messenger mMessenger;
    /**
     * Comes from the MarkType extra or saved state and is passed to the lock URL, the attendance
     * call and svCameraActivity; the value "MarkOut" switches the label of the table row built by
     * message 18.
     */
    String gMarktype;
    private String gMessage;
    /**
     * Starts as "0", may be replaced by the TargetDay extra, is reset to "0" by every marking
     * attempt that passes the location checks, and is forwarded to svCameraActivity as DayTarget.
     */
    private String gTarget;
    /**
     * The screen's current fix: parsed from extras or saved state, overwritten by getGPSLocation
     * on online marking, and stored as strings both in preferences and in the saved instance
     * state.
     */
    svGPSData gGPSData;
    /**
     * Zero until a "Present" mark sets it to 10 just before the camera starts; it is forwarded to
     * svCameraActivity and kept across recreation through the AttendanceCode key.
     */
    int mAttendanceCode;
    List<String> glStringValues = new ArrayList<String>();
    List<String> glHeaderValues = new ArrayList<String>();
    /**
     * loadStockData passes these two lists to getDatafromServer; on status 1 it shows element 1 of
     * gStringValues as the status text, so that response must hold at least two values.
     */
    List<String> gStringValues = new ArrayList<String>();
    List<String> gHeaderValues = new ArrayList<String>();
    /**
     * Records whether the last marking attempt used saved offline data instead of a live fix.
     */
    boolean bOfflineMode;
    boolean bPJPCleared;
    /**
     * Target/achievement entry table, filled only by message 18.
     */
    svTable mStockViewTable;

    /**
     * Sets up the screen in a fixed order: handler and messenger first, then GPS and Wi-Fi checks,
     * then the mark type and coordinates, then the offline and stock-table views. Work that needs
     * the network is started last on its own thread.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_mark_attedance_gps);
        gLoadOutlets = false; // no outlet list: a search must not empty the status list
        // createMessageHandler must run before the Messenger is built and before the first
        // sendhandlerMessage call below, because both use the static handler.
        createMessageHandler();
        mMessenger = new Messenger(gMessageHandler);
        mMarkActivity = this;
        gGPSData = new svGPSData();
        gMessage = "";
        gTarget = "0";
        bOfflineMode = false;
        bPJPCleared = false;
        sendStatusMessage("Initializing GPS...");
        gLocationValues.clear();

        boolean lGPSEnabled = getGPSEnabled();
        // With GPS off, the dialog is shown and message 7 disables the mark button; the GPS
        // display, refresh and timer are then skipped for this screen.
        if (!lGPSEnabled) {
            svUtils.dialogBox(mMarkActivity, "Please switch on your GPS.Then Go back to Main Menu and try again.", 2);

            sendhandlerMessage(7, "ShowGPSAlert");
            sendStatusMessage("Please switch on your GPS n Try Again");
        } else {
            displayGPSParams();
            refreshGPS();
            // Message 17 shows this text in a dialog and disables the mark button, so a lower
            // accuracy mode blocks marking until the lock check enables the button again.
            if (!getNWGPSEnabled()) {
                sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
            }
            Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_asset_assetname);
            spinnerAssetName.setOnItemSelectedListener(new svCustomItemSelector());
            // Schedules a second refreshGPS about two seconds after start-up (see startTimerGPS).
            startTimerGPS();
            sendStatusMessage("");
        }

        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on here, and again in startTimerGPS, whenever it is found off.
        if (!wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(true);
        }

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            gMarktype = extras.getString("MarkType");
            gTarget = extras.getString("TargetDay");
            mAttendanceCode = 0;
            // All three values are reset together. For example, a valid Latitude with a missing
            // Longitude throws on the second parse, and the Latitude already set is then
            // overwritten with 0.
            try {
                gGPSData.setLatitude(Double.parseDouble(extras.getString("Latitude")));
                gGPSData.setLongitude(Double.parseDouble(extras.getString("Longitude")));
                gGPSData.setAccuracy(Double.parseDouble(extras.getString("Accuracy")));
            } catch (Exception e) {
                gGPSData.setLatitude(0);
                gGPSData.setLongitude(0);
                gGPSData.setAccuracy(0);
            }

        } else {
            gMarktype = savedInstanceState.getString("MarkType");
            mAttendanceCode = savedInstanceState.getInt("AttendanceCode");
            gMessage = savedInstanceState.getString("MarkMessage");
            bOfflineMode = savedInstanceState.getBoolean("UseOffline");
            try {
                gGPSData.setLatitude(Double.parseDouble(savedInstanceState.getString("Latitude")));
                gGPSData.setLongitude(Double.parseDouble(savedInstanceState.getString("Longitude")));
                gGPSData.setAccuracy(Double.parseDouble(savedInstanceState.getString("Accuracy")));
            } catch (Exception e) {
                gGPSData.setLatitude(0);
                gGPSData.setLongitude(0);
                gGPSData.setAccuracy(0);
            }

        }

        // Display Offline Data
        Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_offlinedata);
        String[] lMovementTypes = {""};
        ArrayList<String> lMovementList = new ArrayList<String>();
        lMovementList.addAll(Arrays.asList(lMovementTypes));
        ArrayList<String> lAssetList = new ArrayList<String>();
        // The offline spinner gets an empty adapter here so that message 106 can add saved offline
        // entries to it later.
        ArrayAdapter<String> mAssetNameAdapter = new ArrayAdapter<String>(
                this, R.layout.sv_layout_attendance_report_listview_row, lAssetList);
        try {
            spinnerAssetName.setAdapter(mAssetNameAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button lMarkOff = (Button) findViewById(R.id.btn_processleaves_accept);
        // The mark button stays disabled until loadStockData posts message 6, which happens only
        // when the server's lock check returns 2.
        lMarkOff.setEnabled(false);

        mStockViewTable = new svTable(mMarkActivity, 100, R.id.layout_stock_table);
        // Message 106 is handled after onCreate returns, once the offline spinner adapter set
        // above exists, and shows the offline option only if today's offline count is positive.
        sendhandlerMessage(106, "");

        // If not ISA type and a department is set, the conveyance row is removed
        int lLastDepartment = this.getSharedPreferences("com.lordalix.cremica.app",
                Context.MODE_PRIVATE).getInt("department", 0);
        if (!svServerPaths.isTYPEISA(this) && lLastDepartment != 0) {
            findViewById(R.id.tableRowConveyance).setVisibility(View.GONE);
        }

        // Load Data
        startPhotLoading();
    }

    /**
     * Runs loadStockData on a new thread, because it makes a blocking server request that must not
     * run on the main thread.
     */
    private void startPhotLoading() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                loadStockData();
            }
        });
        t.start();
    }

    /**
     * Asks the server whether this user's attendance is locked for gMarktype, using the stored
     * code as the uin parameter, and turns the result into handler messages. The return value of
     * getDatafromServer decides the result: 1 keeps the button disabled, shows the server's text
     * and selects the first status; 2 enables marking; 0 and any other value only show a retry
     * message.
     */
    private void loadStockData() {
        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
        String lSharedCode = null;
        if (prefs != null) {
            lSharedCode = prefs.getString("code", "error");
            prefs.getString("type", "error");
        }

        String lCheckURL = svServerPaths.getAttendanceLock(this, gMarktype);
        svGoogleTokenServer lToeknServer = new svGoogleTokenServer(mMarkActivity, mMessenger);
        sendhandlerMessage(1, "Fetching data.. ");
        int lStatus = lToeknServer.getDatafromServer(lCheckURL, "uin=" + lSharedCode, gHeaderValues, gStringValues, "", false);
        if (lStatus != 1) {
            if (lStatus == 2) {
                sendhandlerMessage(6, "");
                sendhandlerMessage(1, "Unlocked for Attendance.. ");
            } else if (lStatus == 0) {
                sendhandlerMessage(1, "Could Not Connect.Go back and try again.");
            } else {
                sendhandlerMessage(1, "Go back and try again.");
            }
        } else { //1 Success
            sendhandlerMessage(7, "");
            // Element 1 of the response is shown as the status text, so a success response with
            // fewer than two values throws here.
            sendhandlerMessage(1, gStringValues.get(1));
            sendhandlerMessage(3, "");
        }
    }

    /**
     * Waits about two seconds on a worker thread and then posts message 15, which calls refreshGPS
     * on the main thread.
     */
    void startTimerGPS() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                WifiManager wifi = (WifiManager) mMarkActivity.getSystemService(Context.WIFI_SERVICE);
                if (!wifi.isWifiEnabled()) {
                    wifi.setWifiEnabled(true);
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendhandlerMessage(15, "Refresh.");
            }
        });
        t.start();
    }

    /**
     * Carries out one marking attempt on a worker thread; pisOffline selects saved offline data
     * instead of a live fix. Location checks come first, then preferences are written, then the
     * selected status decides between the camera, a rejection, or a direct server call. Each
     * outcome is reported through handler messages 1 or 17.
     */
    private void startDataupdate(boolean pisOffline) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    svGPSData lGPSdata = new svGPSData();
                    // This fresh fix is used only for the checks; gGPSData is refreshed separately
                    // below, only in online mode.
                    getGPSLocation(lGPSdata);
                    // Checks run in this order and stop at the first failure: zero accuracy,
                    // accuracy above 300, mock locations enabled, network location not at high
                    // accuracy. An accuracy of exactly 300 passes, and 300.5 is rejected. Each
                    // failure goes out as message 17, which shows a dialog and disables the mark
                    // button.
                    if (lGPSdata.getAccuracy() == 0) {
                        sendhandlerMessage(17, "Accuracy is zero.Check GPS and try again.");
                    } else if (lGPSdata.getAccuracy() > 300) {
                        sendhandlerMessage(17, "Accuracy more than 300m not allowed.");
                    } else if (svUtils.isMockSettingsON(mMarkActivity)) {
                        sendhandlerMessage(17, "Please switch off MOCK settings from Settings -> Developer Option.This can be used for marking Fake GPS Locations and hence is not supported.");
                    } else if (!getNWGPSEnabled()) {
                        sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
                    } else {
                        bOfflineMode = pisOffline;
                        String lSharedCode = null;
                        String lSharedName = null;
                        int lSharedSSSId = 0;
                        int lWithoutPhoto = 0;
                        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Online mode saves the live coordinates and the shown address. Offline
                        // mode saves the selected spinner entry, which message 106 built in the
                        // form field2---field0---field3.
                        if (!bOfflineMode) {   //Online Data
                            getGPSLocation(gGPSData);
                            String lAddress = ((TextView) findViewById(R.id.txt_mark_address)).getText().toString();
                            editor.putBoolean("UseOffline", false);
                            editor.putString("Latitude", "" + gGPSData.getLatitude());
                            editor.putString("Longitude", "" + gGPSData.getLongitude());
                            editor.putString("Accuracy", "" + gGPSData.getAccuracy());
                            editor.putString("Address", lAddress);
                        } else { //Offline Data
                            String lOffData = ((Spinner) findViewById(R.id.spin_offlinedata)).getSelectedItem().toString();
                            editor.putBoolean("UseOffline", true);
                            editor.putString("OfflineData", lOffData);
                        }
                        String lTour = ((Spinner) findViewById(R.id.spin_conveyance)).getSelectedItem().toString();
                        editor.putString("TourType", lTour);
                        // commit writes synchronously, so the values read back from the same
                        // preferences below already include this attempt.
                        editor.commit();
                        // Common to both offline and Online data
                        if (prefs != null) {
                            prefs.getString("type", "error");
                            lSharedCode = prefs.getString("code", "error");
                            lSharedName = prefs.getString("name", "error");
                            prefs.getString("employeeid", "error");
                            // -1 when the key is missing; only the value 1 allows marking without
                            // a photo.
                            lWithoutPhoto = prefs.getInt("allowwithoutphoto", -1);
                            prefs.getString("weekoff", "");
                            prefs.getString("funding", "error");
                            prefs.getInt("leaves", 0);
                            prefs.getInt("compoff", 0);
                            prefs.getString("outletname", "error");
                            lSharedSSSId = prefs.getInt("sssid", -1);
                        }
                        final String lAttendance = ((Spinner) findViewById(R.id.spin_asset_assetname)).getSelectedItem().toString();
                        gTarget = "0";
                        gMessage = ((TextView) findViewById(R.id.txt_visit_remarks)).getText().toString();

                        // A status text that matches none of these labels leaves the index at -1,
                        // and that value goes through the remark check and server call below.
                        int lStatusIndex = -1;
                        if (lAttendance.compareToIgnoreCase("Present") == 0) {
                            lStatusIndex = 10;
                        } else if (lAttendance.compareToIgnoreCase("Leave") == 0) {
                            lStatusIndex = 5;
                        } else if (lAttendance.compareToIgnoreCase("OD/Tour") == 0) {
                            lStatusIndex = 12;
                        } else if (lAttendance.compareToIgnoreCase("Half Day") == 0) {
                            lStatusIndex = 3;
                        } else if (lAttendance.compareToIgnoreCase("Present Without Photo") == 0) {
                            lStatusIndex = 18;
                        }
                        // Check for with out photo option
                        if (lWithoutPhoto != 1 && lStatusIndex == 18) {
                            sendhandlerMessage(1, "Without Photo Disabled.");
                        } else if (lStatusIndex == 10) {
                            mAttendanceCode = lStatusIndex;
                            startCameraIntent(lStatusIndex);
                        } else if (gMessage.length() < 1) {
                            sendhandlerMessage(1, "Please enter details in message.");
                        } else { // Everyone else
                            // The stored code is passed twice, and gMarktype and gTarget (just
                            // reset to "0") go along with the status.
                            int lResponse = svMobileServer.setAttendancebyUser(mMessenger, "", lStatusIndex, gMessage, mMarkActivity, null, lSharedCode, lSharedCode, gMarktype, gTarget);
                            if (lResponse == 1) {
                                // Send message for approval
                                if (svMobileServer.saveNewMessage(mMessenger, "Present(" + svUtils.getAttendanceString(lStatusIndex) + ")." + gMessage + " .Please approve", "" + lSharedSSSId, lSharedName, mMarkActivity) == 1) {
                                    sendhandlerMessage(1, "Record logged.Thank you.");
                                } else {
                                    sendhandlerMessage(1, "Unable to process.Please Try Again.");
                                }
                            } else {
                                sendhandlerMessage(1, "Unable to send information.Try Again..");
                            }
                        }
                    }
                } catch (Exception e) {
                    sendhandlerMessage(1, "Unable to update data.");
                }
            }
        });
        t.start();
    }

    /**
     * Starts the camera app with an output file named from today's date as yyyyMMdd.jpg in the
     * global directory, so each capture on the same day writes to the same file name.
     */
    public void startCameraIntent(int lStatusIndex) {
        File lDirectory = svFileSystem.createDirectoy(svFileSystem.gGLOBALDIRECTORYNAME);
        if (lDirectory == null) {
            sendhandlerMessage(1, "Error getting Directory.Memory Card Problem.");
            return;
        }
        // get Camera Path
        String mediaStorageDir;
        Uri lCameraPath;
        try {
            mediaStorageDir = lDirectory.getPath();
            String timeStamp = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            lCameraPath = Uri.fromFile(new File(mediaStorageDir + File.separator + timeStamp + ".jpg"));
        } catch (Exception e) {
            sendhandlerMessage(1, "Memory card path not accessible." + e.getMessage());
            return;
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, lCameraPath);
        // Request code 3 is the one handled by onActivityResult.
        startActivityForResult(cameraIntent, 3);
    }

    /**
     * Handles the camera result: it rebuilds the photo path, compresses the image and opens
     * svCameraActivity with the marking details. A cancelled capture or any other request code
     * does nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent pIntent) {

        switch (requestCode) {

        case 3:    //Camera Activity
            if (resultCode == RESULT_OK) {

                sendhandlerMessage(1, "Extracting Path.");

                // The path is rebuilt instead of being read from the intent, so its directory and
                // yyyyMMdd.jpg naming must stay the same as in startCameraIntent.
                File lDirectory = svFileSystem.createDirectoy(svFileSystem.gGLOBALDIRECTORYNAME);
                if (lDirectory == null) {
                    sendhandlerMessage(1, "Error getting Directory.Memory Card Problem.");
                    break;
                }
                String mediaStorageDir;
                String lCameraPath;
                try {
                    mediaStorageDir = lDirectory.getPath();
                    String timeStamp = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                    lCameraPath = mediaStorageDir + File.separator + (timeStamp) + ".jpg";
                } catch (Exception e) {
                    sendhandlerMessage(1, "Memory card path not accessible." + e.getMessage());
                    break;
                }

                sendhandlerMessage(1, "Compressing File.");
                int lResolution = 2;
                long lheight = svUtilities.decodeFile(lCameraPath, lResolution);
                // A return of 0 from decodeFile is treated as an image too large to process, and
                // the flow stops with a hint to lower the camera resolution.
                if (0 == lheight) {
                    sendhandlerMessage(1, "Big Image.Change Camera resolution manually to 640X480");
                    break;
                }
                sendhandlerMessage(1, "File Compressed.Processing...");
                // Everything fine.            
                Intent intentAttendance = new Intent(this, svCameraActivity.class);
                intentAttendance.putExtra("CameraPath", lCameraPath);
                intentAttendance.putExtra("MarkType", gMarktype);
                intentAttendance.putExtra("MarkMessage", gMessage);
                intentAttendance.putExtra("DayTarget", gTarget);
                intentAttendance.putExtra("AttendanceCode", mAttendanceCode);
                startActivity(intentAttendance);
            }
            break;
        }

    }

    /**
     * Handles button taps by view id: offline marking, status report, GPS refresh, or online
     * marking.
     */
    public void OnMarkStoreOptions(View view) {
        super.onAttachedToWindow();
        int id = view.getId();
        switch (id) {

        case R.id.btn_Mark_offline: //OFFLINE
            startDataupdate(true);
            break;

        case R.id.btn_mark_status:  //Check Status
            statuscheck();
            break;

        case R.id.btn_present_processrequest:  //ALL
            refreshGPS();
            break;

        case R.id.btn_processleaves_accept: //ONLine Attendance
            // With GPS off, an SMS is sent through svUtilities but the online attempt still
            // starts; its own location checks then decide whether it proceeds.
            if (!getGPSEnabled()) {
                svUtilities.sendSMS(mMarkActivity, "Head office", "Please switch on your GPS.");
            }
            startDataupdate(false);
            break;

        default:
            break;

        }

    }

    /**
     * Replaces the page with empty HTML only when the error code is 2; other errors leave the page
     * as it is.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (errorCode == 2) {
            hideErrorPage(view);
        }

    }

    private void hideErrorPage(WebView view) {
        String customErrorPageHtml = "<html></html>";
        view.loadData(customErrorPageHtml, "text/html", null);
    }

    /**
     * Opens svReportCombo on the "Today" sheet of the current month's visit report workbook, named
     * visitreport_<month>_<year>, filtered by this user's code, with a fixed column list and no
     * selector.
     */
    private void statuscheck() {

        String lMonth = svUtilities.getMonth();
        int lYear = svUtilities.getYear();
        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
        String lSharedCode = null;
        if (prefs != null) {
            lSharedCode = prefs.getString("code", "error");
        }
        Intent lIntent = new Intent(this, svReportCombo.class);
        lIntent.putExtra("Book", "visitreport_" + lMonth + "_" + lYear);
        lIntent.putExtra("Sheet", "Today");
        lIntent.putExtra("Query", "uin=" + lSharedCode);
        lIntent.putExtra("Columnvalues", "Code,Total In  PJP,PJP Visits,Non PJP Visits,PJP Compliance %,10 Visits Done,Markout Status, Update Time");
        lIntent.putExtra("Selector", "");
        lIntent.putExtra("NoSelector", true);
        lIntent.putExtra("Title", "Markout Status");
        startActivity(lIntent);

    }

    /**
     * Saves what onCreate's restore branch reads. Coordinates are stored as strings to match the
     * Double.parseDouble calls there.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("MarkType", gMarktype);
        savedInstanceState.putString("MarkMessage", gMessage);
        savedInstanceState.putString("Latitude", "" + gGPSData.getLatitude());
        savedInstanceState.putString("Longitude", "" + gGPSData.getLongitude());
        savedInstanceState.putString("Accuracy", "" + gGPSData.getAccuracy());
        savedInstanceState.putInt("AttendanceCode", mAttendanceCode);
        savedInstanceState.putString("TargetDay", gTarget);
        // Always stored as true, whatever bOfflineMode holds, so a recreated screen starts with
        // bOfflineMode set to true.
        savedInstanceState.putBoolean("UseOffline", true);

        // call superclass to save any view hierarchy
        super.onSaveInstanceState(savedInstanceState);
    }

    /** Creates the handler that applies posted messages to the screen */
    private void createMessageHandler() {
        // Every message first checks the stored login code. If it is missing ("error"), only the
        // logout hint is shown and the message is dropped. Otherwise arg1 selects the screen
        // update, and ids 16 and 17 also show the text in a dialog and disable the mark button.
        gMessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                boolean lbError = false;
                Bundle lData = msg.getData();
                SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
                String lInternalType = null;
                String lSharedCode = null;
                if (prefs != null) {
                    prefs.getString("name", "error");
                    lSharedCode = prefs.getString("code", "error");
                    lInternalType = prefs.getString("type", "error");
                }
                // lSharedCode can be "error" here only when the code key was never stored.
                if (lSharedCode.compareToIgnoreCase("error") == 0) {
                    sendStatusMessage("Please logout and login again.Your system needs some updated values.");
                } else {

                    switch (msg.arg1) {
                    case 1:
                        sendStatusMessage(lData.getString("message"));
                        break;
                    case 2:
                        Spinner spinner = (Spinner) findViewById(R.id.spin_asset_assetname);
                        @SuppressWarnings("unchecked")
                        ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
                        adapter.add(lData.getString("message"));
                        break;
                    case 3: //Set Spinner Value
                        Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_asset_assetname);
                        spinnerAssetName.setSelection(0);
                        break;
                    case 4: // Show Option2
                        Button lOption2 = (Button) findViewById(R.id.btn_question_option2);
                        lOption2.setText(lData.getString("message"));
                        lOption2.setEnabled(true);
                        break;
                    case 5: // Show Option3
                        Button lOption3 = (Button) findViewById(R.id.btn_question_option3);
                        lOption3.setText(lData.getString("message"));
                        lOption3.setEnabled(true);
                        break;
                    case 6: //Mark Button Enabled
                        Button lMark = (Button) findViewById(R.id.btn_processleaves_accept);
                        lMark.setEnabled(true);
                        break;
                    case 7: //Mark Button disabled
                        Button lMarkOff = (Button) findViewById(R.id.btn_processleaves_accept);
                        lMarkOff.setEnabled(false);
                        break;
                    case 8:
                    // Ids 8 and 9000 replace the attendance spinner's adapter with an empty one,
                    // clearing all statuses.
                    case 9000:
                        // Resets the attendance spinner to an empty list
                        ArrayList<String> arrayFinalList = new ArrayList<String>();

                        try {
                            Spinner spinnerAssetName1 = (Spinner) findViewById(R.id.spin_asset_assetname);
                            ArrayList<String> lStatusList = new ArrayList<String>();
                            lStatusList.addAll(arrayFinalList);
                            ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(
                                mMarkActivity, R.layout.sv_layout_attendance_report_listview_row, lStatusList);
                            spinnerAssetName1.setAdapter(mStatusAdapter);
                        } catch (Exception e) {
                            System.out.println("on query submit: ");
                        }
                        break;
                    case 9: //Mark Off Button Enabled
                        Button lMark2 = (Button) findViewById(R.id.btn_Mark_offline);
                        lMark2.setEnabled(true);
                        break;
                    // Posted by startTimerGPS; refreshGPS runs here on the main thread.
                    case 15:
                        refreshGPS();
                        break;
                    // Shows the network location, GPS, Wi-Fi and Google Play services state in
                    // four labels. Because lbError is set, the message text is then shown in a
                    // dialog and the mark button is disabled.
                    case 16: //Show GPS Params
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
                        // set WIFI Services
                        WifiManager wifi = (WifiManager) mMarkActivity.getSystemService(Context.WIFI_SERVICE);
                        lGPS = (TextView) findViewById(R.id.txt_mark_wifi);
                        if (wifi.isWifiEnabled()) {
                            lGPS.setText("Wi-FI ON");
                        } else {
                            lGPS.setText("Wi-FI OFF");
                        }
                        // Set Google Play Services
                        lGPS = (TextView) findViewById(R.id.txt_mark_googleplay);
                        if (isGooglePlayServicesAvailable()) {
                            lGPS.setText("GP ON");
                        } else {
                            lGPS.setText("GP OFF");
                        }
                        lbError = true;
                        break;
                    case 17: //Error Message Shown by Dialog Box
                        lbError = true;
                        break;
                    case 19:
                        lMarkOff = (Button) findViewById(R.id.btn_processleaves_accept);
                        lMarkOff.setEnabled(false);
                        svUtils.dialogBox(mMarkActivity, lData.getString("message"), 2);
                        break;
                    // Adds one labelled phone-type input row to the stock table for every user
                    // type except rsm and zsm; the label shows achievement for "MarkOut" and
                    // target otherwise.
                    case 18: // Enable Table
                        // Everything But "RSM", "ZSM"
                        if (lInternalType.compareToIgnoreCase("rsm") != 0 && lInternalType.compareToIgnoreCase("zsm") != 0) {
                            mStockViewTable.createRow();
                            if (gMarktype.compareToIgnoreCase("MarkOut") == 0) {
                                mStockViewTable.addView("Ach Day (Lakhs)", Color.BLACK);
                            } else {
                                mStockViewTable.addView("Target Day (Lakhs)", Color.BLACK);
                            }
                            mStockViewTable.addEditViewNW("", Color.BLACK, InputType.TYPE_CLASS_PHONE);
                            mStockViewTable.addRow();
                        }
                        break;
                    // Keys include today's date from getCompleteDate, so only entries saved today
                    // appear. A positive count enables the offline button, shows its row, and
                    // fills the offline spinner.
                    case 106: // Show Offline Option
                        SharedPreferences preferences = mMarkActivity.getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
                        int offlineCount = 0;
                        String lOfflineData = "";
                        if (preferences != null) {
                            offlineCount = preferences.getInt("OfflineCountLocation" + svUtilities.getCompleteDate(), 0);
                            lOfflineData = preferences.getString("OfflineDataLocation" + svUtilities.getCompleteDate(), "");
                        }
                        if (offlineCount > 0) {
                            Button lMarkOff1 = (Button) findViewById(R.id.btn_Mark_offline);
                            lMarkOff1.setEnabled(true);
                            TableRow lOfflineRow = (TableRow) findViewById(R.id.tableRowOffline);
                            lOfflineRow.setVisibility(View.VISIBLE);

                            //LoadValues
                            Spinner lOfflineSpin = (Spinner) findViewById(R.id.spin_offlinedata);
                            // Records are split on "####" before fields are split on "###", so the
                            // longer separator is not broken up. For example, "a###b###c###d"
                            // becomes "c---a---d". Every record needs at least four fields, or
                            // indexing lInnerValues throws.
                            String[] lValues = lOfflineData.split("####");
                            @SuppressWarnings("unchecked")
                            ArrayAdapter<String> adapter1 = (ArrayAdapter<String>) lOfflineSpin.getAdapter();
                            if (adapter1 != null) {
                                for (int i = 0; i < lValues.length; i++) {
                                    String[] lInnerValues = lValues[i].split("###");
                                    adapter1.add(lInnerValues[2] + "---" + lInnerValues[0] + "---" + lInnerValues[3]);
                                }
                            }

                        }
                        break;
                    default:
                    }

                    // Error-type messages disable the mark button after the dialog, so another
                    // lock check is needed before online marking can run again.
                    if (lbError == true) {
                        svUtils.dialogBox(mMarkActivity, lData.getString("message"), 3);
                        Button lMarkOfff = (Button) findViewById(R.id.btn_processleaves_accept);
                        lMarkOfff.setEnabled(false);
                    }

                }
            }
        };
    }

    void sendMessage(String pMessage, String pTo) {
        Thread t = new Thread(new Runnable() {
            public void run() {
            }
        });
        t.start();
    }

    /** Posts a message with the given id and text to the UI handler. */
    public void sendhandlerMessage(int pId, String pMessage) {
        Message m = new Message();
        Bundle b = new Bundle();
        b.putString("message", pMessage);
        m.setData(b);
        m.arg1 = pId;
        gMessageHandler.sendMessage(m);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Later sends through the server helpers need a messenger, and this reference is cleared
        // once the screen is destroyed.
        mMessenger = null;
    }

    /**
     * Writes directly to the status box, so it must run on the main thread; worker threads use
     * message id 1 instead.
     */
    public void sendStatusMessage(String pMessage) {
        EditText lMessageBox = (EditText) findViewById(R.id.txt_attendance_report_status);
        lMessageBox.setText(pMessage);
    }

    /**
     * Attached to the attendance status spinner; a selection changes nothing, but losing the
     * selection disables the mark button.
     */
    public class svCustomItemSelector implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            Button lMarkOff = (Button) findViewById(R.id.btn_processleaves_accept);
            lMarkOff.setEnabled(false);
        }

    }
}
