/*
 * Records an employee's move to a new outlet ("shuffling"). The target outlet code and name come
 * from the launching intent, or from saved state when the activity is recreated. A background
 * thread downloads the team's employee sheet and outlet list. On success it posts message 2, and
 * the UI thread then builds a form with an employee spinner, a date picker field, the fixed new
 * outlet and a reason box. Pressing the update button starts a second thread that validates the
 * form and appends one row to the year's shuffling book. All server results and status text return
 * to the UI thread through gMessageHandler, using message codes in arg1.
 */
package com.lordalix.cremica.hr;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svUITemplateBlank;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class svShuffling extends svUITemplateBlank
{
    /**
     * Column names of the employee sheet; gValueslist holds the cells row by row in one flat list,
     * so row r, column c sits at index r * gHeaderlist.size() + c.
     */
    List<String> gHeaderlist;
    List<String> gValueslist;
    List<String> gStoreHeaderlist; //store
    List<String> gStoreValueslist;
    List<String> gShuffHeaderlist; //shuffling
    List<String> gShuffValueslist;
    List<String> gShuffEHeaderlist; // Eligible
    List<String> gShuffEValueslist;
    svTable mStockViewTable;
    /**
     * Holds the activity itself so anonymous handlers and runnables can reach it and its table.
     */
    svShuffling gUpdateActivity;
    DatePickerDialog gDatePickerDialog;
    /**
     * Code of the outlet the employee moves to; shown read-only in the form and sent as
     * newoutletcode.
     */
    String gOutlet;
    String gOutletName;

    public svShuffling()
    {
        super();
        gHeaderlist = new ArrayList<String>();
        gValueslist = new ArrayList<String>();
        gStoreHeaderlist = new ArrayList<String>();
        gStoreValueslist = new ArrayList<String>();
        gShuffHeaderlist = new ArrayList<String>();
        gShuffValueslist = new ArrayList<String>();
        gShuffEHeaderlist = new ArrayList<String>();
        gShuffEValueslist = new ArrayList<String>();
    }

    /**
     * Restores the outlet and wires the handler before any loading starts, because the worker
     * thread posts through mMessenger.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_table_fixed);
        createMessageHandler();
        // The messenger wraps the handler so server helpers on other threads can post status back
        // to the UI thread.
        mMessenger = new Messenger(gMessageHandler);
        gOutlet ="";
        gOutletName="";
        // On first launch the outlet comes from the intent extras; after recreation it comes from
        // the bundle written in onSaveInstanceState.
        if (savedInstanceState == null)
        {
            Intent lIntent = getIntent();
            Bundle lExpras = lIntent.getExtras();
            if (lExpras.containsKey("outlet"))
            {
                gOutlet = lExpras.getString("outlet");
            }
            if (lExpras.containsKey("outletname"))
            {
                gOutletName = lExpras.getString("outletname");
            }
        } else
        {
            if (savedInstanceState.containsKey("outlet"))
            {
                gOutlet = savedInstanceState.getString("outlet");
            }
            if (savedInstanceState.containsKey("outletname"))
            {
                gOutletName = savedInstanceState.getString("outletname");
            }
            // Clears the sheet lists on recreation because loading runs again from scratch and
            // appends to them.
            gValueslist.clear();
            gHeaderlist.clear();
        }
        gUpdateActivity = this;
        // The table is built inside the fixed layout's R.id.layout_stock_table container.
        mStockViewTable = new svTable(gUpdateActivity, 100, R.id.layout_stock_table);
        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
        String lSharedCode = null, lSharedType = null;
        if (prefs != null)
        {
            // Missing preferences read as "error"; the type only decides focusability of the
            // hidden code box below.
            lSharedType = prefs.getString("type", "error");
            lSharedCode = prefs.getString("code", "error");
        }
        TextView lViewText = (TextView) findViewById(R.id.TextView01);
        lViewText.setText("Emp Id  ");
        lViewText.setVisibility(View.GONE);
        EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
        lMessageBox.setText("" + lSharedCode);
        lMessageBox.setVisibility(View.GONE);
        if (lSharedType.compareToIgnoreCase("SBA") == 0)
        {
            lMessageBox.setFocusable(false);
        } else
        {
            lMessageBox.setFocusable(true);
        }
        Button lButton = (Button) findViewById(R.id.btn_stock_update);
        // The shared layout's update button is relabelled for this screen; its clicks arrive in
        // onStockMainClick.
        lButton.setText("Change Outlet");
        startPhotLoading();
    }

    /**
     * Runs the downloads off the UI thread, since both server calls block until they finish.
     */
    private void startPhotLoading()
    {
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                loadStockData();
            }
        });
        t.start();
    }

    private void loadStockData()
    {
        try
        {
            int lDay = svUtilities.getDay();
            String lMonth = svUtilities.getMonth();
            int lYear = svUtilities.getYear();
            SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
            // The employee book name joins the attendance book prefix for today with the month and
            // year, and the sheet is named after the day number.
            String lBook = svUtils.getAttendanceBookName(lDay) + lMonth + "_" + lYear;
            String lSheet = "" + lDay, lSharedCode = null, lSharedDistributor = null;
            if (prefs != null)
            {
                lSharedCode = prefs.getString("code", "error");
                lSharedDistributor = prefs.getString("name", "error");
            }
            sendhandlerMessage(1, "Extracting data...");
            // A status of 1 counts as success; the call fills gHeaderlist and gValueslist,
            // filtered to employees whose sssid equals the stored code.
            int lStatus = svMobileServer.getDatafromServer(mMessenger, lBook, lSheet, "sssid=" + lSharedCode, gHeaderlist, gValueslist, "allatten_" + lDay + "_" + lMonth + "_" + lYear, Boolean.FALSE, "");
            if (lStatus != 1)
            {
                sendhandlerMessage(1, "Unable to get employee data.");
            } else
            {
                svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gUpdateActivity, mMessenger);
                // Only runs after the employee load succeeds; fetches the outlets whose tlid
                // matches the stored code into the eligible lists.
                lStatus = lToeknServer.getDatafromServer(svServerPaths.getTertiaryOutlets(gUpdateActivity), "tlid=\"" + lSharedCode + "\"", gShuffEHeaderlist, gShuffEValueslist, "allaoutlets" + lSharedCode + lMonth + lYear + ".bin", false);
                if (lStatus != 1)
                {
                    sendhandlerMessage(1, "Unable to get data Dealer Data.");
                } else
                {
                    // Message 2 must come before the prompt, because the form only exists after
                    // the handler builds it on the UI thread.
                    sendhandlerMessage(2, "");
                    sendhandlerMessage(1, "Please enter details and press update.");
                }
            }
        } catch (Exception e)
        {
            sendhandlerMessage(1, "Unable to load data.Poor connectivity.");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Keeps the outlet across recreation; without it onCreate would read the extras again only
        // when savedInstanceState is null.
        savedInstanceState.putString("outlet", gOutlet);
        savedInstanceState.putString("outletname", gOutletName);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Dispatches on arg1: 1 shows status text, 2 builds the form from the loaded sheet, and 3
     * writes text to the view with id 114; other codes fall through to default.
     */
    private void createMessageHandler()
    {
        gMessageHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                Bundle lData = msg.getData();
                switch (msg.arg1)
                {
                    case 1:
                        sendStatusMessage(lData.getString("message"));
                        break;
                    case 2:
                        // Row count is the flat value count divided by the column count. For
                        // example, 45 values over 15 columns gives 3 employees. Each row must have
                        // at least 13 columns for the k + 12 lookup to stay in range.
                        int lSize = gValueslist.size() / gHeaderlist.size();
                        String lStatusypes[] = new String[lSize];
                        int k = 0;
                        for (int i = 0; i < lSize; i++)
                        {
                            // Each spinner entry joins columns 0, 10 and 12 of one row with
                            // commas. startDataupdate later splits the entry and uses part 0 as
                            // the employee code and part 2 as the previous outlet.
                            lStatusypes[i] = gValueslist.get(k) + "," + gValueslist.get(k + 10) + "," + gValueslist.get(k + 12);
                            // Advances k to the first cell of the next row.
                            k = k + gHeaderlist.size();
                        }
                        mStockViewTable.createRow();
                        mStockViewTable.addView("Emp : ", Color.BLACK);
                        mStockViewTable.addComboBox(lStatusypes, Color.BLACK);
                        mStockViewTable.addRow();

                        gUpdateActivity.mStockViewTable.createRow();
                        gUpdateActivity.mStockViewTable.addView("Date : ", Color.BLACK);
                        // addView returns the id of the created label, which the click listener
                        // and the date dialog use to find and update it.
                        int lId = gUpdateActivity.mStockViewTable.addView("Select Date", Color.BLACK);
                        gUpdateActivity.mStockViewTable.addRow();
                        final TextView lTxtView = (TextView) gUpdateActivity.findViewById(lId);
                        lTxtView.setOnClickListener(getOnClickDate(lId));

                        mStockViewTable.createRow();
                        mStockViewTable.addView("New Outlet : ", Color.BLACK);
                        mStockViewTable.addView(gOutlet, Color.BLACK);
                        mStockViewTable.addRow();

                        mStockViewTable.createRow();
                        mStockViewTable.addView("Reason", Color.BLACK);
                        mStockViewTable.addEditView("", Color.BLACK);
                        mStockViewTable.addRow();
                        break;
                    case 3:
                        // Looks up the view by the fixed id 114 and shows the message text there.
                        TextView lPath = (TextView) findViewById(114);
                        lPath.setText(lData.getString("message"));
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void onStockMainClick(View view)
    {
        super.onAttachedToWindow();
        int id = view.getId();
        // Ignores clicks that come within 2000 ms of the last accepted one, so a double tap cannot
        // start two uploads.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
        {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (id)
        {
            case R.id.btn_stock_update:
                // Codes 4 and 5 bracket the thread start. startDataupdate returns at once, so code
                // 5 is posted before the upload finishes.
                sendhandlerMessage(4, "");
                startDataupdate();
                sendhandlerMessage(5, "");
                break;
            default:
                break;
        }
    }

    /**
     * The listener keeps the label id so the chooser writes the picked date back into that same
     * label.
     */
    protected View.OnClickListener getOnClickDate(final int button)
    {
        return new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showDateChooser(button);
            }
        };
    }

    /**
     * Date Dialog Setup
     */
    private void showDateChooser(final int pTargetView)
    {
        // The dialog opens on today's date; the picker's month is zero-based, matching
        // Calendar.MONTH.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        gDatePickerDialog = new DatePickerDialog(gUpdateActivity, new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // Formats the pick as dd-MMM-yyyy, so 4 January 1982 becomes "04-Jan-1982" in an
                // English locale. That 11-character form is what startDataupdate later checks.
                Format formatter = new SimpleDateFormat("dd-MMM-yyyy");
                Calendar c = GregorianCalendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.YEAR, year);
                String s = formatter.format(c.getTime());
                TextView lTxt = (TextView) findViewById(pTargetView);
                lTxt.setText(s);
            }
        }, mYear, mMonth, mDay);

        gDatePickerDialog.show();
    }

    /**
     * Validates the form and uploads one record on a worker thread. Problems are reported as
     * status messages instead of thrown.
     */
    private void startDataupdate()
    {
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
                    String lSharedCode = null;
                    String lSharedApm = null;
                    if (prefs != null)
                    {
                        lSharedCode = prefs.getString("code", "error");
                        lSharedApm = prefs.getString("apm", "error");
                    }
                    // A missing team code, read as "error", skips the upload without any message.
                    if (lSharedCode.compareToIgnoreCase("error") != 0)
                    {

                        List<String> lDataUpdateList = new ArrayList<String>();
                        List<String> lTestList = new ArrayList<String>();
                        final List<String> lDataUpdateName = new ArrayList<String>();
                        // The spinner, reason box and date label are found by the fixed ids 102,
                        // 111 and 105, so the form rows must keep the order built by message 2.
                        Spinner lSpinnerTemp = (Spinner) findViewById(102);
                        String[] lAllID = lSpinnerTemp.getSelectedItem().toString().split(",");
                        final String lID = lAllID[0];
                        String lOutletCode = gOutlet;
                        String lOutletName = gOutletName;

                        EditText lEditTemp = (EditText) findViewById(111);
                        String lReason = lEditTemp.getText().toString();
                        // A reason shorter than 5 characters is rejected; an empty box gives
                        // length 0 and also fails.
                        if (lReason.length() < 5)
                        {
                            sendhandlerMessage(1, "Enter Reason.");
                        } else
                        {
                            TextView lDOJViewText = (TextView) findViewById(105);
                            String lDate = lDOJViewText.getText().toString();
                            // Accepts only 11-character dates such as "04-Jan-1982". The "Select
                            // Date" placeholder has 11 characters too, so the parse below is what
                            // rejects it.
                            if (lDate.length() != 11)
                            {
                                sendhandlerMessage(1, "Format for DOB is dd-MMM-yyyy.eg 04-JAN-1982.");
                            } else
                            {
                                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                                try
                                {
                                    formatter.parse(lDate);
                                } catch (Exception e)
                                {
                                    sendhandlerMessage(1, "Select Date");
                                    return;
                                }
                                int lDay = svUtilities.getDay();
                                String lMonth = svUtilities.getMonth();
                                int lYear = svUtilities.getYear();
                                // Names and values go into two parallel lists. Each add to
                                // lDataUpdateName must be paired with the matching add to
                                // lDataUpdateList, because the server call pairs them by index.
                                lDataUpdateName.add("date");
                                lDataUpdateList.add("#" + lDay + "/" + lMonth + "/" + lYear);
                                lDataUpdateName.add("code");
                                lDataUpdateList.add(lID);
                                lDataUpdateName.add("previousoutlet");
                                lDataUpdateList.add(lAllID[2]);
                                lDataUpdateName.add("newoutletcode");
                                lDataUpdateList.add(lOutletCode);
                                lDataUpdateName.add("newoutletname");
                                lDataUpdateList.add(lOutletName);
                                lDataUpdateName.add("effectiveddate");
                                lDataUpdateList.add("#" + lDate);
                                lDataUpdateName.add("reason");
                                lDataUpdateList.add(lReason);
                                lDataUpdateName.add("tl");
                                lDataUpdateList.add(lSharedCode);
                                lDataUpdateName.add("ffh");
                                lDataUpdateList.add(lSharedApm);
                                lDataUpdateName.add("status");
                                lDataUpdateList.add("TL Approved");
                                lDataUpdateName.add("uniquecode");
                                // Uses the full current date-time as the record's uniquecode
                                // value.
                                lDataUpdateList.add(svUtilities.getCompleteDateTime());
                                lDataUpdateName.add("history");
                                lDataUpdateList.add("added on " + lDay + "/" + lMonth + "/" + lYear);
                                lDataUpdateName.add("modifiedtime");
                                lDataUpdateList.add("0");

                                // Records are appended to the sheet "data" in a book named
                                // "shuffling_" plus the current year plus "_a". The empty query
                                // means no row filter is passed.
                                String lBook = "shuffling_" + lYear + "_a";
                                String lSheet = "data";
                                String lQuery = "";

                                if (svMobileServer.addToServer(mMessenger, lBook, lSheet, lQuery, lDataUpdateName, lDataUpdateList) == 1)
                                {
                                    sendhandlerMessage(1, "Added to Shuffling ...");
                                } else
                                {
                                    sendhandlerMessage(1, "Unable to update history.");
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    sendhandlerMessage(1, "Unable to update data.");
                }
            }
        });
        t.start();
    }

    @Override
    protected void onDestroy()
    {
        // Clears the messenger after the superclass teardown. Code that still holds a reference to
        // the old messenger does not see this change.
        super.onDestroy();
        mMessenger = null;
    }
}
