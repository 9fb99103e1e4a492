/*
 * Loads this year's leave records from the mobile server off the UI thread, shows one record at a
 * time as label and value rows, and lets the user close or forward it with remarks. The stored
 * internal type chooses the query, so each level sees leaves forwarded by the level below. Worker
 * threads post messages to the handler instead of touching views: arg1 1 shows a status text and
 * arg1 2 draws the record starting at gStart. A click passes a two-second debounce and the
 * gUpdating guard before a worker updates status, history and modified time on the matching row.
 */
package com.lordalix.cremica.hr;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.template.svUITemplate;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.List;

public class svProcessLeaves extends svUITemplate {

    /**
     * Both lists are handed to getDatafromServer. gValues is then read as a flat list in which
     * each leave record takes ten consecutive slots, ordered as the header string in the handler.
     */
    protected List<String> gHeaderValues = new ArrayList<String>();
    protected List<String> gValues = new ArrayList<String>();
    /**
     * Only cleared, when saved state is present.
     */
    List<String> gModellist = new ArrayList<String>();
    /**
     * Position in gValues where the next drawn record begins; set to 0 after a successful load and
     * moved forward 10 per render.
     */
    int gStart;
    svTable mStockViewTable;
    svProcessLeaves gUpdateActivity;
    /**
     * True while a close or forward request is running; the update worker clears it on success,
     * failure or rejected remarks.
     */
    boolean gUpdating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_stock_process);

        // The Messenger wraps gMessageHandler, so the handler has to be created first.
        createMessageHandler();
        mMessenger = new Messenger(gMessageHandler);

        gUpdating = false;
        if (savedInstanceState != null) {
            gModellist.clear();
        }

        gUpdateActivity = this;
        // The handler empties and refills this table for each record drawn.
        mStockViewTable = new svTable(gUpdateActivity, 100, R.id.layout_stock_table);

        // Reuses the stock-process layout: shows the button row, hides the update button, renames
        // accept and reject to Close and Forward, and hides a text view and the outlet code field.
        TableLayout lTableLayout = (TableLayout) findViewById(R.id.layout_process_buttons);
        lTableLayout.setVisibility(View.VISIBLE);

        Button lButton = (Button) findViewById(R.id.btn_stock_update);
        lButton.setVisibility(View.GONE);

        lButton = (Button) findViewById(R.id.btn_request_accept);
        lButton.setText("Close");

        lButton = (Button) findViewById(R.id.btn_request_reject);
        lButton.setText("Forward");

        TextView lViewText = (TextView) findViewById(R.id.TextView01);
        lViewText.setVisibility(View.GONE);

        EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
        lMessageBox.setVisibility(View.GONE);

        // The fetch waits on the server, so it runs on a worker thread and reports back only
        // through handler messages.
        startPhotLoading();
    }

    /**
     * Each call starts a new thread running loadStockData.
     */
    private void startPhotLoading() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                loadStockData();
            }
        });
        t.start();
    }

    private void loadStockData() {

        try {
            //get data from shared preference
            SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
            int lYear = svUtilities.getYear();
            String lBook = "leaves_" + lYear;
            String lSheet = "data";
            String lCode = null;
            String lName = null;
            String lInternaltype = null;
            // Missing keys give "error", which matches no role below, so the query stays empty.
            if (prefs != null) {
                lCode = prefs.getString("code", "error");
                lName = prefs.getString("name", "error");
                lInternaltype = prefs.getString("internaltype", "error");
            }

            String lQuery = "";
            // Each role receives leaves forwarded by the level below: TL by its code with "ISA
            // Forwarded", FFH by its quoted name with "TL Forwarded", HO all leaves with "FFH
            // Forwarded". An FFH named Ravi gets ffh="Ravi" and status="TL Forwarded".
            if (lInternaltype.compareToIgnoreCase("TL") == 0) {
                lQuery = lInternaltype.toLowerCase() + "=" + lCode + " and status=\"ISA Forwarded\"";
            } else if (lInternaltype.compareToIgnoreCase("FFH") == 0) {
                lQuery = lInternaltype.toLowerCase() + "=\"" + lName + "\" and status=\"TL Forwarded\"";
            } else if (lInternaltype.compareToIgnoreCase("HO") == 0) {
                lQuery = "status=\"FFH Forwarded\"";
            }

            int lStatus = svMobileServer.getDatafromServer(mMessenger, lBook, lSheet,
                    lQuery, gHeaderValues, gValues, "", false, "");
            // 1 means rows arrived; 2 reports no data, 0 no connection, any other value a fetch
            // failure.
            if (lStatus != 1) {
                if (lStatus == 2) {
                    sendhandlerMessage(1, "No Data Found.");
                } else if (lStatus == 0) {
                    sendhandlerMessage(1, "Could Not Connect.");
                } else {
                    sendhandlerMessage(1, "Unable to Fetch Data.");
                }
            } else {
                // Resetting gStart before message 2 draws the first record from index 0; the
                // status text is posted after it.
                gStart = 0;
                sendhandlerMessage(2, "");
                sendhandlerMessage(1, "Data Extracted.");
            }
        } catch (Exception e) {
            sendhandlerMessage(1, "Unable to load data." + "Poor connectivity.");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }//end on savedinstance state

    private void createMessageHandler() {
        // The Handler binds to the UI thread that runs onCreate, letting the worker threads post
        // to it.
        gMessageHandler = new Handler() {
            /*
             * handleMessage() defines the operations to perform when the
			 * Handler receives a new Message to process.
			 */
            @Override
            public void handleMessage(Message msg) {
                //set the values
                Bundle lData = msg.getData();
                // 1 shows the bundled "message" string; 2 draws the record at gStart.
                switch (msg.arg1) {

                    case 1:
                        sendStatusMessage(lData.getString("message"));
                        break;

                    case 2: {
                        //get data from shared preference
                        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
                        // Both results are discarded.
                        if (prefs != null) {
                            prefs.getString("code", "error");
                            prefs.getString("internaltype", "error");
                        }

                        // Ten labels come from the split, several with a leading space; the loop
                        // covers the first nine, so MDTIme is not shown.
                        String[] lHeader = "UIN, TL, FFH, Days,Message, Date, Status, Actions, LeaveID, MDTIme".split(",");
                        int loc = gStart;
                        mStockViewTable.clear();
                        // one row per field of the current record, label beside value
                        for (int i = 0; i < lHeader.length - 1; i++) {
                            mStockViewTable.createRow();
                            mStockViewTable.addView(lHeader[i], Color.WHITE);
                            mStockViewTable.addView(gValues.get(loc), Color.BLACK);
                            mStockViewTable.addRow();
                            loc++;
                            gStart++;
                        }//for
                        // Skipping the tenth field moves gStart by 10 per render: from 10 it shows
                        // indices 10 to 18 and leaves 20.
                        gStart++;
                        break;
                    }

                }//end switch
            }//end handleMessage
        };
    }//createmessagehandler

    View.OnClickListener getOnClickCLose(final Button button) {
        return new View.OnClickListener() {
            public void onClick(View v) {
            }
        };
    }

    /**
     * Each click posts message 2, which draws the record at the current gStart.
     */
    View.OnClickListener getOnClickNext(final Button button) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                sendhandlerMessage(2, "");
            }
        };
    }

    //button reacting to clicks
    public void onStockMainClick(View view) {
        super.onAttachedToWindow();
        // Handle item selection
        int id = (int) view.getId();
        // A click less than 2000 ms after the last accepted one is dropped; only accepted clicks
        // update mLastClickTime.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // Prevents overlapping updates; set here on the UI thread, cleared by the worker thread.
        if (gUpdating) {
            return;
        }
        gUpdating = true;
        switch (id) {
            // Close sends "Closed"; Forward sends the user's role plus "Forwarded".
            case R.id.btn_request_accept:
                startDataupdate("Closed");
                break;
            case R.id.btn_request_reject:
                startDataupdate("Forwarded");
                break;
            case R.id.btn_stock_update:
                // No worker is started, so the flag is released immediately.
                gUpdating = false;
                break;
            default:
                break;
        }
    }

    private void startDataupdate(final String pStatus) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    TextView lTextView = (TextView) findViewById(R.id.txt_Remarks);
                    String lModel = lTextView.getText().toString();
                    // Remarks under two characters end the update before any server call and
                    // release the flag for a retry.
                    if (lModel.length() < 2) {
                        sendhandlerMessage(1, "Enter Remarks.");
                        gUpdating = false;
                        return;
                    }

                    //get data from shared preference
                    SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
                    String lName = null;
                    String lInternaltype = null;
                    // Name and role are kept; the code and sssid values are read and dropped.
                    if (prefs != null) {
                        prefs.getString("code", "error");
                        lName = prefs.getString("name", "error");
                        lInternaltype = prefs.getString("internaltype", "error");
                        prefs.getInt("sssid", -1);
                    }

                    // Slots 8 and 7 are the LeaveID and Actions fields of the record at gValues 0,
                    // in header order; the ID picks the row and Actions carries the history.
                    String lUniqueCode = gValues.get(8);
                    String lHistory = gValues.get(7);

                    List<String> lDataUpdateList = new ArrayList<String>();
                    List<String> lDataCheckList = new ArrayList<String>();
                    List<String> lDataUpdateName = new ArrayList<String>();

                    // Column names and values match by position, so keep both sets of four adds in
                    // the same order; the check list is sent empty.
                    lDataUpdateName.add("uniquecode");
                    lDataUpdateName.add("status");
                    lDataUpdateName.add("history");
                    lDataUpdateName.add("modifiedtime");

                    int lDay = svUtilities.getDay();
                    String lMonth = svUtilities.getMonth();
                    int lYear = svUtilities.getYear();
                    lDataUpdateList.add(lUniqueCode);
                    // A TL forwarding produces "TL Forwarded", the status the FFH query selects;
                    // any Close collapses to "Closed", which no load query selects.
                    String lStatus = lInternaltype + " " + pStatus;
                    if (lStatus.contains("Closed")) {
                        lStatus = "Closed";
                    }
                    lDataUpdateList.add(lStatus);
                    // Appends one history line per action after a newline, e.g. remarks "approved"
                    // closed by a user add "<day>/<month>/<year>:approved:Closed by <name>".
                    lDataUpdateList.add(lHistory + "\n" +
                            lDay + "/" +
                            lMonth + "/" +
                            lYear + ":" + lModel + ":" +
                            pStatus +
                            " by " + lName);
                    // modifiedtime is sent as "0".
                    lDataUpdateList.add("0");

                    String lBook = "leaves" + "_" + svUtilities.getYear();
                    String lSheet = "data";
                    // Only uniquecode identifies the row to update.
                    String lQuery = "uniquecode=" + lUniqueCode;
                    int lStatusFinal = svMobileServer.updateDataOnServer(mMessenger, lBook, lSheet, lQuery,
                            lDataUpdateName, lDataUpdateList, lDataCheckList, "");
                    // Only 1 is success; other results are reported as failure.
                    if (lStatusFinal == 1) {
                        // The cached history now holds this line, so a further action adds to it.
                        gValues.set(7, lDataUpdateList.get(2));
                        sendhandlerMessage(1, "Leave Processed");
                    } else {
                        sendhandlerMessage(1, "Unable to update data.");
                    }
                    // Released on every outcome so the buttons respond again.
                    gUpdating = false;
                } catch (Exception e) {
                    sendhandlerMessage(1, "Unable to update data." + e.getMessage());
                    gUpdating = false;
                }
            }
        });
        t.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the Messenger handed to the server calls once the activity is gone.
        mMessenger = null;
    }//end onDestroy
}
