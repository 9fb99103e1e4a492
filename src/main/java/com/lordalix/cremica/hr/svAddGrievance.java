/*
 * Lets an employee file a grievance, made of a type from a fixed list and free-text details, saved
 * as a row in the current year's grievance book on the server. onCreate creates an svTable and
 * starts a thread that posts code 2, so the handler builds the two input rows on the UI thread,
 * then posts code 1 with a prompt. The update button, debounced to one tap per 2000 ms, starts
 * startDataupdate on another thread. That thread reads the spinner and text box by view id and
 * fills parallel name and value lists from shared preferences and the current date. It calls
 * svMobileServer.addToServer and reports through handler codes 1 (status line) and 4 (dialog).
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svUITemplateBlank;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

public class svAddGrievance extends svUITemplateBlank
{
    private static final int FILE_SELECT_CODE = 0;
    /**
     * This activity, referenced from the anonymous handler and thread classes where this means the
     * inner object.
     */
    svAddGrievance gUpdateActivity;
    /**
     * Filled by the handler's code-2 branch; it is created in onCreate before the loading thread
     * starts, so it exists when that message arrives.
     */
    svTable mStockViewTable;
    List<String> gHeaderlist = new ArrayList<String>();
    List<String> gModellist = new ArrayList<String>();
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // The layout must be set before svTable and the findViewById calls below look up views in
        // it.
        setContentView(R.layout.sv_layout_table_fixed);
        createMessageHandler();
        mMessenger = new Messenger(gMessageHandler);


        if(savedInstanceState!=null)
        {
            gModellist.clear();
            gHeaderlist.clear();
        }

        gUpdateActivity=this;



        mStockViewTable = new svTable(gUpdateActivity,100,R.id.layout_stock_table);


        // Reads the user type and employee code; the type decides below whether the hidden code
        // box is focusable.
        SharedPreferences lSharedPref =  getSharedPreferences("com.lordalix.cremica.app",MODE_PRIVATE);
        String lSharedType = null;
        String lSharedCode = null;
        if(lSharedPref!=null)
        {
           lSharedType = lSharedPref.getString("type","error");
            lSharedCode = lSharedPref.getString("code","error");

        }




        TextView lViewText = (TextView)findViewById(R.id.TextView01);
        lViewText.setText("Emp Id  ");
        lViewText.setVisibility(View.GONE);

        EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
        lMessageBox.setText("" + lSharedCode);
        // The label and code box are hidden; the save reads the code from preferences again rather
        // than from this box.
        lMessageBox.setVisibility(View.GONE);

        // For type SBA the box is made non-focusable; any other type leaves it focusable, though
        // it is hidden either way.
        if(lSharedType.compareToIgnoreCase("SBA")==0)
        {

            lMessageBox.setFocusable(false);
        }
        else
        {
            lMessageBox.setFocusable(true);
        }
        startPhotLoading();


    }


    /**
     * The form is built by posting to the handler rather than directly, so the table rows are
     * created on the UI thread.
     */
    private void startPhotLoading()
    {
        Thread t = new Thread( new Runnable()
        {
            @Override
            public void run()
            {

                loadStockData();
            }
        } );
        t.start();



    }
    private void loadStockData()
    {
        try
        {

            // Code 2 builds the type combo box and details edit box; code 1 then shows the prompt
            // on the status line.
            sendhandlerMessage(2,"");
            sendhandlerMessage(1,"Please enter details and press update.");

        }
        catch (Exception e)
        {
            sendhandlerMessage(1,"Unable to load data.Poor connectivity.");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }





    private void createMessageHandler()
    {
        gMessageHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                Bundle lData = msg.getData();
                // arg1 selects the action: 1 sets the status text, 2 builds the form, 3 sets the
                // text of the view with id 114, and 4 shows a dialog.
                switch (msg.arg1)
                {
                    case 1:
                    {
                        sendStatusMessage(lData.getString("message"));
                    }
                    break;
                    case 2:
                    {
                        // Options shown in the type combo box; the chosen string is saved
                        // unchanged in the type column.
                        String[] lStatusypes = {"Supervisory Issue", "Disciplinary Issue","Salary Related Issue", "Incentive Related Issue","Others"};
                        mStockViewTable.createRow();
                        mStockViewTable.addView("Type : ", Color.BLACK);
                        mStockViewTable.addComboBox(lStatusypes, Color.WHITE);
                        mStockViewTable.addRow();

                        mStockViewTable.createRow();
                        mStockViewTable.addView("Details : ", Color.BLACK);
                        mStockViewTable.addEditView("", Color.BLACK);
                        mStockViewTable.addRow();


                    }
                    break;

                    case 3:
                    {
                        TextView lPath = (TextView)findViewById(114);
                        lPath.setText(lData.getString("message"));
                    }
                    break;

                    case 4:
                    {
                        svUtils.dialogBoxNormal(gUpdateActivity, lData.getString("message"));
                    }
                    break;

                }
            }
        };
    }
    /**
     * Taps within 2000 ms of the last accepted tap are ignored; there is no running flag here, so
     * a tap after 2000 ms while a save is still running starts another thread.
     */
    public void onStockMainClick(View v)
    {

        super.onAttachedToWindow();
        int id=v.getId();
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
        {

            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch(id)
        {

            case R.id.btn_stock_update:
            {

                startDataupdate();
            }
            break;

        }

    }

    private void startDataupdate()
    {
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {

                    sendhandlerMessage(1, "Extracting data....");

                    // Extract type

                    Spinner spinnerStatus = (Spinner) findViewById(102);
                    String lType = spinnerStatus.getSelectedItem().toString();

                    String lMessage = ((EditText) findViewById(105)).getText().toString();
                    // Details shorter than 10 characters are rejected with a status message, and
                    // nothing is saved.
                    if(lMessage.length()<10)
                    {
                        sendhandlerMessage(1, "Enter Details.");
                    }
                    else
                    {

                        // Data validation complete

                        SharedPreferences lSharedPref = gUpdateActivity.getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
                        String lSharedCode = null;
                        String lSharedAPM = null;
                        String lSharedName = null;
                        // Missing keys fall back to error, or to -1 for sssid, and those fallbacks
                        // are stored as they are.
                        int lSharedSSSId = 0;
                        String lSharedType = null;
                        if (lSharedPref != null) {
                            lSharedName = lSharedPref.getString("name", "error");
                            lSharedCode = lSharedPref.getString("code", "error");
                            lSharedAPM = lSharedPref.getString("apm", "error");
                            lSharedSSSId = lSharedPref.getInt("sssid", -1);
                            lSharedType = lSharedPref.getString("internaltype", "error");

                        }

                        int lDay =  svUtilities.getDay();
                        String lMonth = svUtilities.getMonth();
                        int lYear =  svUtilities.getYear();

                        // lNames and lValues are parallel: the value at each index fills the
                        // column named at the same index, so both must be extended together and in
                        // the same order.
                        List<String> lNames= new ArrayList<String>();
                        List<String> lValues = new ArrayList<String>();
                        lNames.add("uin");
                        lNames.add("tl");
                        lNames.add("ffh");
                        lNames.add("type");
                        lNames.add("message");
                        lNames.add("date");
                        lNames.add("status");
                        lNames.add("history");
                        lNames.add("uniquecode");
                        lNames.add("modifiedtime");

                        lValues.add(lSharedCode);
                        lValues.add(""+lSharedSSSId);
                        lValues.add(lSharedAPM);
                        lValues.add(lType);
                        lValues.add(lMessage);
                        lValues.add(svUtilities.getCompleteDate());
                        // Status records the sender's internal type followed by Forwarded.
                        lValues.add(lSharedType+" Forwarded");
                        // Readable history entry built from the day, month and year given by
                        // svUtilities and the sender's name.
                        lValues.add("Added on "+lDay+"/"+lMonth+"/"+lYear+" by "+lSharedName);
                        // The unique code wraps the employee code and the full date-time in A
                        // markers, so two saves by the same employee differ only when
                        // getCompleteDateTime returns different text.
                        lValues.add("A"+lSharedCode+svUtilities.getCompleteDateTime()+"A");
                        lValues.add("0");



                        // One book per year, named grievance_ followed by the current year; rows
                        // go to its data sheet with an empty query.
                        String lBook = "grievance_"+svUtilities.getYear();
                        String lSheet = "data";
                        String lQuery = "";

                        // The call returns its status directly; 1 means added, and any other value
                        // is reported as a failure.
                        int lStatus = svMobileServer.addToServer(mMessenger, lBook, lSheet, lQuery, lNames, lValues);

                        if (lStatus == 1)
                        {
                            // The dialog asks the user to go back because the form fields are not
                            // cleared after a save.
                            sendhandlerMessage(4,"Feedback Added.Please press back before adding new.");
                            sendhandlerMessage(1, "Feedback Added");

                        }
                        else
                        {
                            sendhandlerMessage(1, "Unable to update data.");

                        }

                    }

                }
                catch (Exception e)
                {
                    // Any exception from the view lookups, preference access or server call
                    // produces the same status as a failed save.
                    sendhandlerMessage(1, "Unable to update data.");

                }
            }
        });
        t.start();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mMessenger = null;
    }
}
