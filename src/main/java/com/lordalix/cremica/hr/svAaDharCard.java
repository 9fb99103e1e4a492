/*
 * Collects Aadhar card details for the employee code stored in shared preferences and uploads them
 * with a photo of the card. onCreate builds the input rows through addInputRow and wires the date
 * picker and the photo button. The update button is debounced and guarded by gIsAdding, and it
 * starts a worker thread in startDataupdate. That thread checks each field, then sends the photo
 * and a summary text through svMobileServer.setPhotoOnServer. Results travel back as codes through
 * sendhandlerMessage to gMessageHandler, and when the stored command is LOCKAADHAR a successful
 * upload also resets that command on the server and in preferences.
 */
package com.lordalix.cremica.hr;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.template.svTemplatizedInput;
import com.lordalix.cremica.utils.svUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class svAaDharCard extends svTemplatizedInput
{
    private static final int FILE_SELECT_CODE = 0;
    /**
     * Reference to this activity, used as the context inside the anonymous handler and thread
     * classes, where this means the inner object.
     */
    svAaDharCard gUpdateActivity;
    List<String> gHeaderlist = new ArrayList<String>();
    List<String> gModellist = new ArrayList<String>();
    /**
     * True while an update thread runs; it is set before the thread starts and cleared on every
     * exit path of the worker, so a later tap can start a new update.
     */
    boolean gIsAdding;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // The handler must exist before the Messenger wrapping it is built on the next line;
        // mMessenger is passed to the server calls so they can post progress back to this screen.
        createMessageHandler();
        mMessenger = new Messenger(gMessageHandler);

        gIsAdding=false;
        if(savedInstanceState!=null)
        {
            gModellist.clear();
            gHeaderlist.clear();
        }

        gUpdateActivity=this;



        // Reads the logged-in employee code; a missing key returns the string error, and that
        // value is what the read-only Emp Id box then shows.
        SharedPreferences lSharedPref =  getSharedPreferences("com.lordalix.cremica.app",MODE_PRIVATE);
        String lSharedCode = null;
        if(lSharedPref!=null)
        {
            lSharedPref.getString("type","error");
            lSharedCode = lSharedPref.getString("code","error");

        }




        TextView lViewText = (TextView)findViewById(R.id.TextView01);
        lViewText.setText("Emp Id  ");

        EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
        lMessageBox.setText("" + lSharedCode);
        // Not focusable, so the employee code cannot be edited here; the upload later parses this
        // same text as an integer.
        lMessageBox.setFocusable(false);


        addInputRow("EditH","Name");

        addInputRow("EditH","Aadhar Number");

        addInputRow("EditH","Father's Name");

        // addInputRow returns the id of the created view, which is used to look it up; the row
        // shows the placeholder text until a date is picked, and the worker compares against that
        // exact text.
        int lIndex = addInputRow("ViewD", "Select Date of Birth");
        TextView lTxtView=(TextView)findViewById(lIndex);
        lTxtView.setOnClickListener(getOnClickDate(lIndex));

        // The AADHARCARD key passed to the click handler is the same key the worker later passes
        // to svUtils.getFilePathAppended to find the chosen file.
        lIndex = addInputRow("Button","Select Photo of Aadhar Card");
        addInputRow("ButtonI","");
        Button lBrowse=(Button) findViewById(lIndex);
        lBrowse.setOnClickListener(getOnClickDoSomething(lIndex,"AADHARCARD"));



    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }





    private void createMessageHandler()
    {
        // Created on the UI thread during onCreate, so messages posted from the worker thread are
        // handled on the UI thread, where views and dialogs may be touched.
        gMessageHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                Bundle lData = msg.getData();
                // arg1 carries the code given to sendhandlerMessage: 1 updates the status line,
                // 9999 opens a dialog, and any other code falls through the switch with no action.
                switch (msg.arg1)
                {
                    case 1:
                    {
                        sendStatusMessage(lData.getString("message"));
                    }
                    break;
                    case 9999:
                    {
                        svUtils.dialogBoxNormal(gUpdateActivity, lData.getString("message"));

                    }
                    break;

                }
            }
        };
    }
    /**
     * Taps within 2000 ms of the previous accepted tap are dropped, and the gIsAdding check keeps
     * a second worker from starting while one is still running.
     */
    public void onStockMainClick(View v) {

        super.onAttachedToWindow();
        int id=v.getId();
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch(id)
        {

            case R.id.btn_stock_update:
            {
                if(gIsAdding==false)
                {
                    gIsAdding=true;
                    startDataupdate();
                }
            }
            break;

        }

    }

    /**
     * Shows an indeterminate progress dialog and runs validation and upload on a separate thread,
     * since the server call returns its result only when it is finished.
     */
    private void startDataupdate()
    {
        final ProgressDialog lProgress = new ProgressDialog(gUpdateActivity);

        lProgress.setIndeterminate(true);
        lProgress.setMessage("Updating....");
        lProgress.show();
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                try
                {

                    // Holds the four text values in the order name, number, father's name, date;
                    // the summary message later reads them back by index 0 to 3.
                    List<String> lQuantityList = new ArrayList<String>();


                    sendhandlerMessage(1, "Extracting data....");


                    // Each failed check posts a dialog, resets gIsAdding and dismisses the
                    // progress dialog before returning, so the button works again.
                    String lModel = ((EditText) findViewById(101)).getText().toString();
                    lQuantityList.add(lModel);
                    if(lModel.length()<2)
                    {
                        sendhandlerMessage(9999, "Enter Name.");
                        gIsAdding = false;
                        lProgress.dismiss();
                        return;
                    }

                    lModel = ((EditText) findViewById(103)).getText().toString();
                    lQuantityList.add(lModel);
                    // The number must be at least 12 characters; longer input also passes this
                    // check.
                    if(lModel.length()<12)
                    {
                        sendhandlerMessage(9999, "Enter Aadhar No.");
                        gIsAdding = false;
                        lProgress.dismiss();
                        return;
                    }

                    lModel = ((EditText) findViewById(105)).getText().toString();
                    lQuantityList.add(lModel);
                    if(lModel.length()<2)
                    {
                        sendhandlerMessage(9999, "Enter Pather's Name");
                        gIsAdding = false;
                        lProgress.dismiss();
                        return;
                    }


                    lModel = ((TextView) findViewById(107)).getText().toString();
                    lQuantityList.add(lModel);
                    // Equality with the placeholder set in onCreate means no date was chosen.
                    if(lModel.compareToIgnoreCase("Select Date of Birth")==0)
                    {
                        sendhandlerMessage(9999, "Select DOB.");
                        lProgress.dismiss();
                        gIsAdding = false;
                        return;
                    }
                    // Text in the form dd-MMM-yyyy, such as 04-JAN-1982, is exactly 11 characters
                    // (2+1+3+1+4), so any other length is rejected before parsing.
                    if(lModel.length()!=11)
                    {
                        sendhandlerMessage(9999, "Format for DOB is dd-MMM-yyyy.eg 04-JAN-1982.");
                        lProgress.dismiss();
                        gIsAdding = false;
                        return;
                    }
                    // SimpleDateFormat built this way uses the default locale for month names; the
                    // parsed date is discarded and only the original string is sent.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");

                    try
                    {
                        formatter.parse(lModel).toString();

                    }
                    catch(Exception e)
                    {
                        sendhandlerMessage(9999, "Format for Date is dd-MMM-yyyy.eg 04-JAN-1982.");
                        lProgress.dismiss();
                        gIsAdding = false;
                        return;
                    }
                    // Validations done, now photo validation


                    boolean lIsPhotoAdded = svUtils.isImageInButton((ImageButton)findViewById(111));
                    if(!lIsPhotoAdded)
                    {
                        sendhandlerMessage(9999, "Please select photo of Aadhar Card");
                        gIsAdding = false;
                        lProgress.dismiss();
                        return;
                    }

                    // Resolves the file stored under the AADHARCARD key; a result shorter than
                    // four characters is treated as no file chosen.
                    String lfilename = svUtils.getFilePathAppended("AADHARCARD");

                    if(lfilename.length()<4)
                    {
                        sendhandlerMessage(9999, "Enter Path.");

                        gIsAdding = false;
                        lProgress.dismiss();
                        return;
                    }


                    // The employee code from the read-only box is the identity used for the query,
                    // the album and the tag.
                    String lEmpID = ((EditText) findViewById(R.id.txt_outlet_code)).getText().toString();

                    String lMessage="Name : "+lQuantityList.get(0);
                    lMessage+=",PanCard : "+lQuantityList.get(1);
                    lMessage+=",Father's Name : "+lQuantityList.get(2);
                    lMessage+=",DOB : "+lQuantityList.get(3);

                    // Condition selecting this employee's AADHAR rows, for example uin=1234 AND
                    // type="AADHAR".
                    String lQuery ="uin="+lEmpID+" AND type=\"AADHAR\"";


                    // A non-numeric code makes parseInt throw, which the outer catch reports as
                    // Unable to update data. The last digit picks one of ten albums: code 1234
                    // gives album aadhar_a4a and tag aad1234har.
                    int lCode = Integer.parseInt(lEmpID);
                    int lAlbum = lCode%10;

                    String lAlbumName = "aadhar_a" + lAlbum + "a";
                    String lTag = "aad" + lCode + "har";
                    // The branches below treat a result of 1 as success, 3 as an oversized image
                    // and any other value as failure.
                    int lResult = svMobileServer.setPhotoOnServer(gUpdateActivity,"hrdocuments","data",lQuery,lAlbumName,mMessenger,"AADHAR",lTag,lEmpID, lfilename,lMessage,2048);

                    if (lResult == 1)
                    {

                        SharedPreferences lSharedPref =  getSharedPreferences("com.lordalix.cremica.app",MODE_PRIVATE);
                        String lSharedCommand = null;
                        String lSharedCode = null;
                        if(lSharedPref!=null)
                        {
                            lSharedCommand = lSharedPref.getString("command","error");
                            lSharedCode = lSharedPref.getString("code","error");

                        }

                        // Only when the stored command is LOCKAADHAR does a successful upload also
                        // clear the lock: the server entry named spalert is set to Normal for this
                        // code, then the local command is set to Normal.
                        if(lSharedCommand.compareToIgnoreCase("LOCKAADHAR")==0)
                        {
                            List<String> lDataUpdateList = new ArrayList<String>();
                            List<String> lDataCheckList = new ArrayList<String>();
                            List<String> lDataUpdateName = new ArrayList<String>();
                            lDataUpdateList.add("Normal");
                            lDataUpdateName.add("spalert");
                            svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gUpdateActivity, mMessenger);
                            int lStatus = lToeknServer.updateDataOnServer(svServerPaths.getMobileLoginURL(gUpdateActivity),"code="+lSharedCode, lDataUpdateName, lDataUpdateList, lDataCheckList);

                            // If the server update fails, the local command stays LOCKAADHAR and
                            // the run ends without the Document Added dialog.
                            if (lStatus != 1)
                            {
                                sendhandlerMessage(9999, "Unable to Complete.");
                                gIsAdding = false;
                                lProgress.dismiss();
                                return;
                            }

                            SharedPreferences.Editor editor = lSharedPref.edit();
                            editor.putString("command", "Normal");
                            // commit writes the preference synchronously before returning; this
                            // code is on the worker thread, not the UI thread.
                            editor.commit();
                            sendhandlerMessage(100, "AADHAR Details Collection Done.Login again to continue.");


                        }
                        // Reached after the lock branch as well, so both messages are posted on
                        // that path.
                        sendhandlerMessage(9999, "Document Added");

                    }
                    else if (lResult == 3)
                    {
                        sendhandlerMessage(9999, "Document Selected is very large.Select Smaller Image.");

                    }
                    else
                    {
                        sendhandlerMessage(9999, "Unable to Add Data.Please Try Again.");

                    }





                    // Reached after every result branch, so the button can be used again.
                    gIsAdding = false;
                    lProgress.dismiss();
                }
                catch (Exception e)
                {
                    // Any exception from view lookups, parsing or the server calls ends here with
                    // the same reset as the normal path.
                    sendhandlerMessage(9999, "Unable to update data.");
                    gIsAdding = false;
                    lProgress.dismiss();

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
