/*
 * Loads this year's grievance records from the mobile server on a background thread, shows one
 * record as label and value rows, and lets the user close or forward it with remarks. The query
 * depends on the stored internal type, so each level sees the items forwarded by the level below
 * it. Background threads never touch the table. They post messages to the handler, where arg1 1
 * shows a status text and arg1 2 draws the record starting at gStart. Close and Forward clicks
 * must pass a time debounce and the gUpdating flag before a worker thread writes the status,
 * history and modified time back to the record's row.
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

public class svProcessGrievance extends svUITemplate {

    /**
     * gHeaderValues and gValues are handed to getDatafromServer. gValues is then read as one flat
     * list in which each record takes ten consecutive slots, in the order of the header string in
     * the handler.
     */
    protected List<String> gHeaderValues = new ArrayList<String>();
    protected List<String> gValues = new ArrayList<String>();
    /**
     * Only cleared, when saved state is present.
     */
    List<String> gModellist = new ArrayList<String>();
    /**
     * Index in gValues of the first field of the record the next render shows; reset to 0 after a
     * successful load and advanced by 10 per render.
     */
    int gStart;
    svTable mStockViewTable;
    svProcessGrievance gUpdateActivity;
    /**
     * True while a close or forward request runs; set in onStockMainClick and cleared by the
     * update worker whether it succeeds, fails or rejects the remarks.
     */
    boolean gUpdating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_stock_process);

        // The handler must exist before the Messenger that wraps it is created.
        createMessageHandler();
        mMessenger = new Messenger(gMessageHandler);

        gUpdating = false;
        if (savedInstanceState != null) {
            gModellist.clear();
        }

        gUpdateActivity = this;
        // The handler clears and refills this table for every record it draws.
        mStockViewTable = new svTable(gUpdateActivity, 100, R.id.layout_stock_table);

        // The shared stock-process layout is reused: the button row is shown, the update button
        // hidden, accept and reject relabelled Close and Forward, and a text view and the outlet
        // code field hidden.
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

        // Loading runs off the UI thread because it waits on the server; results come back only
        // through handler messages.
        startPhotLoading();
    }

    /**
     * Starts one new worker thread per call, which runs loadStockData.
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
            String lBook = "grievance_" + lYear;
            String lSheet = "data";
            String lCode = null;
            String lName = null;
            String lInternaltype = null;
            // A missing key yields "error", which matches none of the roles below and leaves the
            // query empty.
            if (prefs != null) {
                lCode = prefs.getString("code", "error");
                lName = prefs.getString("name", "error");
                lInternaltype = prefs.getString("internaltype", "error");
            }

            String lQuery = "";
            // Each role sees records forwarded by the level below: TL matches its own code with
            // status "ISA Forwarded", FFH its quoted name with "TL Forwarded", HO every record
            // with "FFH Forwarded". For a TL with code 42 the query is tl=42 and status="ISA
            // Forwarded".
            if (lInternaltype.compareToIgnoreCase("TL") == 0) {
                lQuery = lInternaltype.toLowerCase() + "=" + lCode + " and status=\"ISA Forwarded\"";
            } else if (lInternaltype.compareToIgnoreCase("FFH") == 0) {
                lQuery = lInternaltype.toLowerCase() + "=\"" + lName + "\" and status=\"TL Forwarded\"";
            } else if (lInternaltype.compareToIgnoreCase("HO") == 0) {
                lQuery = "status=\"FFH Forwarded\"";
            }

            int lStatus = svMobileServer.getDatafromServer(mMessenger, lBook, lSheet,
                    lQuery, gHeaderValues, gValues, "", false, "");
            // 1 means rows were fetched; 2 is reported as no data, 0 as no connection, anything
            // else as a fetch failure.
            if (lStatus != 1) {
                if (lStatus == 2) {
                    sendhandlerMessage(1, "No Data Found.");
                } else if (lStatus == 0) {
                    sendhandlerMessage(1, "Could Not Connect.");
                } else {
                    sendhandlerMessage(1, "Unable to Fetch Data.");
                }
            } else {
                // gStart is reset before message 2, so the first record, starting at gValues index
                // 0, is drawn; the status text follows as a separate message.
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

    /**
     * The Handler binds to the thread that creates it, here the UI thread in onCreate, so the
     * worker threads only post to it.
     */
    private void createMessageHandler() {
        gMessageHandler = new Handler() {
            /*
             * handleMessage() defines the operations to perform when the
			 * Handler receives a new Message to process.
			 */
            @Override
            public void handleMessage(Message msg) {
                //set the values
                Bundle lData = msg.getData();
                // arg1 selects the action: 1 shows the bundled "message" text, 2 draws the record
                // at gStart.
                switch (msg.arg1) {

                    case 1:
                        sendStatusMessage(lData.getString("message"));
                        break;

                    case 2: {
                        //get data from shared preference
                        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
                        // Both reads discard their results.
                        if (prefs != null) {
                            prefs.getString("code", "error");
                            prefs.getString("internaltype", "error");
                        }

                        // Splitting on commas gives ten labels, some with a leading space; the
                        // loop stops one short, so MDTIme is never shown.
                        String[] lHeader = "UIN, TL, FFH, Type,Message, Date, Status, Actions, FeedbackID, MDTIme".split(",");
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
                        // This extra step skips the tenth field, so each render moves gStart by
                        // 10: from 0 it shows indices 0 to 8 and leaves gStart at 10, the first
                        // slot of the next record.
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
     * Each click posts message 2, drawing the record that starts at the current gStart.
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
        // Clicks within 2000 ms of the last accepted click are ignored; mLastClickTime changes
        // only for accepted clicks.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // Blocks a second update while one is in flight; set here on the UI thread and cleared by
        // the worker.
        if (gUpdating) {
            return;
        }
        gUpdating = true;
        switch (id) {
            // Close writes status "Closed"; Forward writes the user's role followed by
            // "Forwarded".
            case R.id.btn_request_accept:
                startDataupdate("Closed");
                break;
            case R.id.btn_request_reject:
                startDataupdate("Forwarded");
                break;
            case R.id.btn_stock_update:
                // No worker starts for this button, so the flag is cleared at once.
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
                    // Remarks shorter than two characters stop the update before any server call;
                    // clearing the flag lets the user try again.
                    if (lModel.length() < 2) {
                        sendhandlerMessage(1, "Enter Remarks.");
                        gUpdating = false;
                        return;
                    }

                    //get data from shared preference
                    SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
                    String lName = null;
                    String lInternaltype = null;
                    // Only name and role are kept; the code and sssid reads are discarded.
                    if (prefs != null) {
                        prefs.getString("code", "error");
                        lName = prefs.getString("name", "error");
                        lInternaltype = prefs.getString("internaltype", "error");
                        prefs.getInt("sssid", -1);
                    }

                    // Indices 8 and 7 are the FeedbackID and Actions fields of the record stored
                    // at gValues 0, in header order; the ID selects the row and Actions holds the
                    // running history.
                    String lUniqueCode = gValues.get(8);
                    String lHistory = gValues.get(7);

                    List<String> lDataUpdateList = new ArrayList<String>();
                    List<String> lDataCheckList = new ArrayList<String>();
                    List<String> lDataUpdateName = new ArrayList<String>();

                    // Names and values are paired by position, so these four adds and the four
                    // value adds below must stay in the same order; lDataCheckList is passed
                    // empty.
                    lDataUpdateName.add("uniquecode");
                    lDataUpdateName.add("status");
                    lDataUpdateName.add("history");
                    lDataUpdateName.add("modifiedtime");

                    int lDay = svUtilities.getDay();
                    String lMonth = svUtilities.getMonth();
                    int lYear = svUtilities.getYear();
                    lDataUpdateList.add(lUniqueCode);
                    // Example: a TL forwarding gives "TL Forwarded", exactly the status the FFH
                    // query lists; closing from any role gives plain "Closed", which none of the
                    // load queries lists.
                    String lStatus = lInternaltype + " " + pStatus;
                    if (lStatus.contains("Closed")) {
                        lStatus = "Closed";
                    }
                    lDataUpdateList.add(lStatus);
                    // One line is appended per action after a newline: remarks "checked" forwarded
                    // by a user add "<day>/<month>/<year>:checked:Forwarded by <name>".
                    lDataUpdateList.add(lHistory + "\n" +
                            lDay + "/" +
                            lMonth + "/" +
                            lYear + ":" + lModel + ":" +
                            pStatus +
                            " by " + lName);
                    // modifiedtime is sent as "0".
                    lDataUpdateList.add("0");

                    String lBook = "grievance" + "_" + svUtilities.getYear();
                    String lSheet = "data";
                    // The row is matched by its uniquecode alone.
                    String lQuery = "uniquecode=" + lUniqueCode;
                    int lStatusFinal = svMobileServer.updateDataOnServer(mMessenger, lBook, lSheet, lQuery,
                            lDataUpdateName, lDataUpdateList, lDataCheckList, "");
                    // Only 1 counts as success; any other result is reported as a failure.
                    if (lStatusFinal == 1) {
                        // The cached history now holds this line, so a further action adds to it.
                        gValues.set(7, lDataUpdateList.get(2));
                        sendhandlerMessage(1, "Feedback Processed");
                    } else {
                        sendhandlerMessage(1, "Unable to update data.");
                    }
                    // Cleared on every outcome so the buttons work again.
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
        // Drops the Messenger that was passed to the server calls once the activity is destroyed.
        mMessenger = null;
    }//end onDestroy
}
