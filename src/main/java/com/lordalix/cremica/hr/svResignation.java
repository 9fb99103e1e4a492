/*
 * Collects a resignation or termination entry for one chosen employee and sends it to the server
 * as a row in the resignedentry book. onCreate sets up a static message handler and the shared
 * gUpdateActivity reference, then starts loading the employee list. Handler message 2 builds the
 * form table. Messages 4 to 6, posted by the Type spinner's selection listener, show or hide the
 * two reason rows. The Submit button, debounced to one press per two seconds, runs startDataupdate
 * on a worker thread, which validates the inputs, pairs sixteen column names with sixteen values
 * and reports the outcome through message 1.
 */
package com.lordalix.cremica.hr;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.template.svEmployeeListTemplate;
import com.lordalix.cremica.utilities.svUtilities;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class svResignation extends svEmployeeListTemplate {

    /**
     * Selection type from the launching intent's "type" extra; it is saved under the same key so a
     * recreated screen passes the same value to startEmployeeListLoading.
     */
    String gMarktype;
    DatePickerDialog gDatePickerDialog;
    /**
     * Static so the static handler and svCustomItemSelector can reach the screen; onCreate
     * overwrites it, so it points at the most recently created instance.
     */
    static svResignation gUpdateActivity;
    /**
     * Last reason clicked in the resignation list and in the termination list. Both start empty
     * and are never cleared here. startDataupdate rejects a Resigned or Terminated submission
     * while the matching one is still empty.
     */
    static String gResigned = "";
    static String gTerminated = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before the Messenger wraps it; startDataupdate hands this
        // Messenger to the server call.
        createMessageHandler();
        mMessenger = new Messenger(gMessageHandler);
        gUpdateActivity = this;

        if (savedInstanceState == null) {
            // A fresh launch reads the type from the intent; after recreation the value stored by
            // onSaveInstanceState is used instead.
            gMarktype = getIntent().getExtras().getString("type");

        } else {
            gMarktype = (String) savedInstanceState.getString("type");
        }
        // The template's stock-update button is reused as this form's Submit, and onStockMainClick
        // still matches it by R.id.btn_stock_update.
        Button lbtnSubmitStock = (Button) findViewById(R.id.btn_stock_update);
        lbtnSubmitStock.setText("Submit");


        startEmployeeListLoading(gMarktype, "");

    }

    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Stores the type before the superclass saves its own state, so onCreate can restore it.
        savedInstanceState.putString("type", gMarktype);
        super.onSaveInstanceState(savedInstanceState);
    }

    static void createMessageHandler() {
        // One handler serves the whole screen and dispatches on msg.arg1: 1 shows a status text, 2
        // builds the form, and 3 to 6 toggle the reason rows. Everything goes through
        // gUpdateActivity, so it acts on whichever instance was created last.
        gMessageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                Bundle replydata = msg.getData();


                switch (msg.arg1) {

                    case 1:
                        gUpdateActivity.sendStatusMessage(replydata.getString("message"));
                        break; //Toast message


                    case 2://first case for get and datatables initialization
                        // The "error" default means a missing internaltype simply matches no role
                        // check below.
                        SharedPreferences prefs = gUpdateActivity.getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
                        String lSharedType = null;
                        if (prefs != null) {
                            lSharedType = prefs.getString("internaltype", "error");
                        }
                        String lStatusypes[] = new String[]{"Resigned", "Terminated", "Absconding","Project Closure","Not Joined"};
                        // TSM users may only record resignations, so their Type combo gets the
                        // single option Resigned.
                        if(lSharedType.compareToIgnoreCase("TSM")==0)
                        {
                          lStatusypes = new String[]{"Resigned"};
                        }



                    // Rows are added in a fixed order: type combo, resignation reasons,
                    // termination reasons, remarks, last date, notice period. The fixed ids used
                    // below and in startDataupdate are read as these widgets in this order (102
                    // type spinner, 103 and 106 the reason rows, 105 and 108 their lists, 111
                    // remarks, 114 date label, 117 notice spinner), so moving or adding a row here
                    // changes what those lookups find.
                    gUpdateActivity.mStockViewTable.createRow();
                    gUpdateActivity.mStockViewTable.addView("Type  ", Color.BLACK);
                    gUpdateActivity.mStockViewTable.addComboBox(lStatusypes, Color.BLACK);
                    gUpdateActivity.mStockViewTable.addRow();

                    final String lTypes[] = new String[]{ "Family Business", "Medical Reason",
                        "Going Abroad", "Higher Studies","Better Salary", "Personal Issues at Work", "Family Issue", "Work Pressure",
                                    "Government Job" };

                            gUpdateActivity.mStockViewTable.createRow();
                            gUpdateActivity.mStockViewTable.addView("Reason  ", Color.BLACK);
                            gUpdateActivity.mStockViewTable.addListBox(lTypes, Color.BLACK,1);
                            gUpdateActivity.mStockViewTable.addRow();


                    final String lAbsconTypes[] = new String[]{ "Poor Performance", "Disciplinary Issue",
                        "Selling Competition", "Dual Employmente", "Mis-Behavior"};
                            gUpdateActivity.mStockViewTable.createRow();
                            gUpdateActivity.mStockViewTable.addView("Reason  ", Color.BLACK);
                            gUpdateActivity.mStockViewTable.addListBox(lAbsconTypes, Color.BLACK,1);
                            gUpdateActivity.mStockViewTable.addRow();

                            gUpdateActivity.mStockViewTable.createRow();
                            gUpdateActivity.mStockViewTable.addView("Remarks : ", Color.BLACK);
                            gUpdateActivity.mStockViewTable.addEditView("", Color.BLACK);
                            gUpdateActivity.mStockViewTable.addRow();


                            gUpdateActivity.mStockViewTable.createRow();
                            gUpdateActivity.mStockViewTable.addView("Last Date : ", Color.BLACK);

                        // addView returns the id of the label it created. That id is both the tap
                        // target and the field showDateChooser writes into, and startDataupdate
                        // reads it back as 114.
                        int lId = gUpdateActivity.mStockViewTable.addView("Select Date", Color.BLACK);

                            gUpdateActivity.mStockViewTable.addRow();

                            TextView lTxtView = (TextView) gUpdateActivity.findViewById(lId);
                            lTxtView.setOnClickListener(gUpdateActivity.getOnClickDate(lId));


                        final String lNPTypes[] = new String[]{"Yes", "No"};
                            gUpdateActivity.mStockViewTable.createRow();
                            gUpdateActivity.mStockViewTable.addView("Notice Period Served  ", Color.BLACK);
                            gUpdateActivity.mStockViewTable.addComboBox(lNPTypes, Color.BLACK);
                            gUpdateActivity.mStockViewTable.addRow();

                        // The form opens with Resigned as the first type, so the resignation
                        // reasons are shown and the termination reasons hidden until the spinner
                        // selection changes.
                        TableRow lRowOut = (TableRow)gUpdateActivity.findViewById(103);
                        lRowOut.setVisibility(View.VISIBLE);
                        TableRow lRowIn = (TableRow)gUpdateActivity.findViewById(106);
                        lRowIn.setVisibility(View.GONE);

                        Spinner spinnerAssetName =
                                     (Spinner) gUpdateActivity.findViewById(102);
                     // Each type change posts code 4, 5 or 6 back to this handler to switch the
                     // reason rows.
                     spinnerAssetName.setOnItemSelectedListener(new svCustomItemSelector());


                        ListView lListView = (ListView)gUpdateActivity.findViewById(105);
                        // The clicked position indexes into the same array the list was built
                        // from, so the stored reason is the text the user saw; tapping the third
                        // entry stores Going Abroad.
                        lListView.setOnItemClickListener( new AdapterView.OnItemClickListener(){
                            public void onItemClick(AdapterView<?> adapter, View v, int position, long id){
                                  gResigned = lTypes[position];
                            }
                        });
                        // Same pattern for termination reasons: the second entry stores
                        // Disciplinary Issue in gTerminated.
                        ListView lListViewT = (ListView)gUpdateActivity.findViewById(108);
                        lListViewT.setOnItemClickListener( new AdapterView.OnItemClickListener(){
                            public void onItemClick(AdapterView<?> adapter, View v, int position, long id){
                                gTerminated = lAbsconTypes[position];
                            }

                        });


                        break;

                    case 3: /* hide both reason rows */
                        lRowOut = (TableRow)gUpdateActivity.findViewById(103);
                        lRowOut.setVisibility(View.GONE);
                        lRowIn = (TableRow)gUpdateActivity.findViewById(106);
                        lRowIn.setVisibility(View.GONE);

                        break;


                    case 4: /* Resigned */
                        lRowOut = (TableRow)gUpdateActivity.findViewById(103);
                        lRowOut.setVisibility(View.VISIBLE);
                        lRowIn = (TableRow)gUpdateActivity.findViewById(106);
                        lRowIn.setVisibility(View.GONE);

                        break;

                    case 5: /* Terminated */
                        lRowOut = (TableRow)gUpdateActivity.findViewById(103);
                        lRowOut.setVisibility(View.GONE);
                        lRowIn = (TableRow)gUpdateActivity.findViewById(106);
                        lRowIn.setVisibility(View.VISIBLE);

                        break;

                    case 6: /* other status types */
                        lRowOut = (TableRow)gUpdateActivity.findViewById(103);
                        lRowOut.setVisibility(View.GONE);
                        lRowIn = (TableRow)gUpdateActivity.findViewById(106);
                        lRowIn.setVisibility(View.GONE);

                        break;





                }
            }
        };
    }

    /**
     * Captures the target view id, so each date label gets a listener that opens the picker for
     * itself.
     */
    protected View.OnClickListener getOnClickDate(final int button) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDateChooser(button);
            }
        };
    }

    /**
     * Opens a DatePickerDialog set to today. Once a date is chosen, it writes that date into the
     * view with id pTargetView as dd-MMM-yyyy.
     */
    private void showDateChooser(final int pTargetView) {
        // instantiate the dialog with the current date
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

        gDatePickerDialog = new DatePickerDialog(gUpdateActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonth, int selectedDay) {
                Format formatter = new SimpleDateFormat("dd-MMM-yyyy");
                Calendar calendar = GregorianCalendar.getInstance();

                // DatePicker months are zero-based like Calendar.MONTH, so they are set unchanged:
                // day 4, month 0, year 1982 formats as 04-Jan-1982 in an English locale, eleven
                // characters, the length startDataupdate requires.
                calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                calendar.set(Calendar.MONTH, selectedMonth);
                calendar.set(Calendar.YEAR, selectedYear);
                String s = formatter.format(calendar.getTime());

                TextView lTxt = (TextView) findViewById(pTargetView);
                lTxt.setText(s);
            }
        }, mYear, mMonth, mDay);

        gDatePickerDialog.show();


    }

    /**
     * Click handler for the template's buttons. A press less than 2000 ms after the last accepted
     * one is ignored; mLastClickTime is updated only on accepted presses, so ignored taps do not
     * extend the wait.
     */
    public void onStockMainClick(View view) {

        super.onAttachedToWindow();

        int id = view.getId();

        if ((SystemClock.elapsedRealtime() - mLastClickTime) >= 2000) {//Prevent double click
            mLastClickTime = SystemClock.elapsedRealtime();

            switch (id) {

                case R.id.btn_stock_update:

                    startDataupdate();
                    break;

            }
        }
    }

    /**
     * Validation and upload run on a new thread. Every outcome, including each validation failure,
     * is reported through sendhandlerMessage with code 1, and a failed check returns before
     * anything is sent.
     */
    private void startDataupdate() {

        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    SharedPreferences prefs = svResignation.this.getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
                    String lSharedCode = null;
                    String lSharedName = null;
                    String lSharedApm = null;
                    String lSharedType = null;
                    // Missing preference keys leave code, name, apm and type as "error", or null
                    // if prefs itself is null; sssid falls back to -1.
                    int lSSSID = -1;
                    if (prefs != null) {
                        lSharedCode = prefs.getString("code", "error");
                        lSharedName = prefs.getString("name", "error");
                        lSharedApm = prefs.getString("apm", "error");
                        lSharedType = prefs.getString("internaltype", "error");
                        lSSSID = prefs.getInt("sssid", -1);

                    }
                    String lBook = "";
                    String lSheet = "";
                    String lQuery = "";
                    List<String> lDataUpdateList = new ArrayList<String>();
                    List<String> lDataCheckList = new ArrayList<String>();
                    List<String> lDataUpdateName = new ArrayList<String>();


                    // Employee spinner entries are comma-separated: field 0 is sent as uin, and
                    // fields 1 and 2 as name and outlet. An entry with fewer than three fields
                    // throws and ends in the outer catch with the generic failure text.
                    String lAllID = ((Spinner) findViewById(R.id.spin_employeelist)).getSelectedItem().toString();
                    String lID = lAllID.split(",")[0];


                    /*************************************************** get input spinner values ***************************************************/
                    String lType = ((Spinner) gUpdateActivity.findViewById(102)).getSelectedItem().toString();
                    // Only Resigned and Terminated require a picked reason; any other type sends
                    // an empty reason.
                    String lReason="";
                    if (lType.compareToIgnoreCase("Resigned")==0) {
                        if(gResigned.length()<1)
                        {
                            sendhandlerMessage(1,"Please select reason.");
                            return;
                        }
                        lReason=gResigned;
                    }
                    else
                    if (lType.compareToIgnoreCase("Terminated")==0)
                    {
                        if(gTerminated.length()<1)
                        {
                            sendhandlerMessage(1,"Please select reason.");
                            return;
                        }
                        lReason=gTerminated;
                    }

                    String lRemarks = ((EditText) findViewById(111)).getText().toString();
                    // Remarks need at least 10 characters, so a 9-character remark is refused.
                    if(lRemarks.length()<10)
                    {
                        sendhandlerMessage(1,"Remarks very short.");
                        return;
                    }
                    String lDate = ((TextView) findViewById(114)).getText().toString();
                    // The length check alone lets the untouched label through, because "Select
                    // Date" also has 11 characters. The parse below is what rejects it, with the
                    // "Select Date." message.
                    if(lDate.length() != 11)
                    {
                        sendhandlerMessage(1,"Format for DOB is dd-MMM-yyyy.eg 04-JAN-1982.");
                        return;
                    }
                    SimpleDateFormat  formatter = new SimpleDateFormat ("dd-MMM-yyyy");
                    try {
                        // The parsed value is discarded; only whether parsing succeeds matters.
                        formatter.parse(lDate);

                    } catch (Exception e) {
                        sendhandlerMessage(1,"Select Date.");
                        return;

                    }



                    String lNotice = ((Spinner) gUpdateActivity.findViewById(117)).getSelectedItem().toString();



                    // Names and values are matched by position. This list and lDataUpdateList must
                    // both hold sixteen entries in the same order, so a new column needs an add in
                    // both lists at the same index.
                    lDataUpdateName.add("code");
                    lDataUpdateName.add("uin");
                    lDataUpdateName.add("name");
                    lDataUpdateName.add("outlet");
                    lDataUpdateName.add("tl");
                    lDataUpdateName.add("tlname");
                    lDataUpdateName.add("ffh");
                    lDataUpdateName.add("date");
                    lDataUpdateName.add("dol");
                    lDataUpdateName.add("reason");
                    lDataUpdateName.add("notice");
                    lDataUpdateName.add("type");
                    lDataUpdateName.add("status");
                    lDataUpdateName.add("history");
                    lDataUpdateName.add("remarks");
                    lDataUpdateName.add("modifiedtime");

                    // The current date-time string is used both as the code column value and in
                    // the query code=... below.
                    String lCode = svUtilities.getCompleteDateTime();
                    lDataUpdateList.add(lCode);

                    lDataUpdateList.add(lID);
                    lDataUpdateList.add(lAllID.split(",")[1]);
                    lDataUpdateList.add(lAllID.split(",")[2]);
                    // For TSM and ISA users the "tl" column gets the sssid number and "tlname" gets
                    // "na"; other users send their own code and name. With no preferences,
                    // lSharedType stays null and this call throws, ending in the generic failure message.
                    if (lSharedType.compareToIgnoreCase("TSM") == 0 || lSharedType.compareToIgnoreCase("ISA") == 0) {
                        lDataUpdateList.add("" + lSSSID);
                        lDataUpdateList.add("na");
                        lDataUpdateList.add(lSharedApm);
                    } else {
                        lDataUpdateList.add("" + lSharedCode);
                        lDataUpdateList.add("" + lSharedName);
                        lDataUpdateList.add(lSharedApm);
                    }

                    lDataUpdateList.add(svUtilities.getCompleteDate());
                    // The chosen last working date is sent with a leading #, e.g. #04-Jan-1982.
                    lDataUpdateList.add("#" +lDate);
                    lDataUpdateList.add(lReason);
                    lDataUpdateList.add(lNotice);
                    lDataUpdateList.add(lType);
                    // Status records the submitting role, e.g. a TSM user sends "TSM Approved".
                    lDataUpdateList.add(lSharedType + " Approved");
                    int lDay = svUtilities.getDay();
                    String lMonth = svUtilities.getMonth();
                    int lYear = svUtilities.getYear();

                    // History text is built from the current day, month and year, as "added on "
                    // followed by day/month/year.
                    lDataUpdateList.add("added on " + lDay + "/" + lMonth + "/" + lYear);
                    lDataUpdateList.add(lRemarks);
                    lDataUpdateList.add("0");

                    // The row goes to sheet "data" of book "resignedentry", keyed by the code=...
                    // query.
                    lBook = "resignedentry";
                    lSheet = "data";
                    lQuery = "code=" + lCode;

                    // lDataCheckList is passed empty. Only a return of 1 counts as success; any
                    // other value, or any exception in the block, shows the same failure text.
                    if (svMobileServer.updateInsertDataOnServer(mMessenger, lBook, lSheet, lQuery, lDataUpdateName, lDataUpdateList, lDataCheckList) == 1) {
                        sendhandlerMessage(1, "Resigned Added");
                    }
                    else
                        sendhandlerMessage(1, "Unable to update data.");
                } catch (Exception e) {
                    sendhandlerMessage(1, "Unable to update data.");
                }

            }

        });
        t.start();

    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops this screen's Messenger; the static handler and gUpdateActivity stay until the
        // next onCreate replaces them.
        mMessenger = null;
    }

    /**
     * Maps the Type spinner position to handler codes: 0 (Resigned) sends 4, 1 (Terminated) sends
     * 5, and anything else sends 6. It relies on the order of lStatusypes; for TSM users the only
     * entry is Resigned, so only code 4 occurs.
     */
    public static class svCustomItemSelector implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (pos == 0) {

                gUpdateActivity.sendhandlerMessage(4, "");
            } else if(pos == 1){
                gUpdateActivity.sendhandlerMessage(5, "");
            }

            else{
                gUpdateActivity.sendhandlerMessage(6, "");
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    }

}
