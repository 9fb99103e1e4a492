/*
 * Shows the signed-in user's appointment letter. It fetches the user's record and an HTML template
 * from the server, fills the template with the record's values and loads the result into a
 * WebView. onCreate builds the message handler and its Messenger, then fills and hides the month
 * and year spinners. loadStockData fetches the record into gHeaderValues and gValues, then the
 * template into gHeaderlist and gModellist, and posts code 2 only after both fetches succeed. The
 * handler, in case 2, reads gModellist and gValues, so it relies on that order.
 */
package com.lordalix.cremica.finance;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.List;

public class svAppointment extends svReportCombo {
    /**
     * Template chunks from the server, joined in list order to form the letter's HTML.
     */
    List<String> gModellist = new ArrayList<String>();
    List<String> gHeaderlist = new ArrayList<String>();
    List<String> gProfileValues = new ArrayList<String>();
    List<String> gProfileHeader = new ArrayList<String>();
    String gColumnValues;
    String gAccessType;

    svAppointment gUpdateActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createMessageHandler();
        // The Messenger wraps gMessageHandler, so createMessageHandler must run first; a Messenger
        // cannot be built around a null Handler.
        mMessenger = new Messenger(gMessageHandler);

        gUpdateActivity = this;
        getSharedPreferences("com.lordalix.cremica.app", 0); // 0 - for private mode
        String lTemp = svUtilities.getMonth();
        int lMonth = Integer.parseInt(lTemp);
        svUtilities.getDay();
        int lYear = svUtilities.getYear();


        Spinner spinnerDays = (Spinner) findViewById(R.id.spin_colors);
        ArrayAdapter<String> spinnerCountShoesArrayAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.arraymonthnames));
        spinnerDays.setAdapter(spinnerCountShoesArrayAdapter);
        // The month string is parsed to an int and shifted to a zero-based index; a month of "03"
        // becomes 3 and selects entry 2.
        spinnerDays.setSelection(lMonth - 1);
        spinnerDays.setVisibility(View.GONE);

        Spinner spinnerYear = (Spinner) findViewById(R.id.spin_year);
        ArrayAdapter<String> spinnerCountYearArrayAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.arrayyearnames));
        spinnerYear.setAdapter(spinnerCountYearArrayAdapter);
        // year list starts at 2014
        spinnerYear.setSelection(lYear - 2014);
        spinnerYear.setVisibility(View.GONE);

        Button lBTN = (Button) findViewById(R.id.btn_stock_update);
        lBTN.setText("Get Appointment Letter");

    }
    @Override
    protected void loadStockData(){
        try {
            gHeaderValues.clear();
            gValues.clear();


            sendhandlerMessage(1, "Reading Data...");
            Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_colors);
            int lMonth = spinnerAssetName.getSelectedItemPosition()+1;
            Spinner spinnerYear = (Spinner) findViewById(R.id.spin_year);
            spinnerYear.getSelectedItem().toString();

            svUtilities.getDay();
            svUtilities.getMonth();

// Reading from SharedPreferences
            SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
            // If the "code" key is absent this stays null, and string concatenation turns the
            // query below into "uin=null".
            String lSharedCode = null;
            String lSharedType = null;
            if (prefs != null) {
                lSharedCode = prefs.getString("code",lSharedCode);
                prefs.getString("name",lSharedCode);
                // Defaulting to "" lets the case-insensitive comparisons below run without a null
                // check when "type" was never stored.
                lSharedType = prefs.getString("type","");

            }
            gHeaderValues.clear();
            String lQuery = "uin=" + lSharedCode;
            // A result of 1 is the only value treated as success; anything else stops the load
            // before a template is requested.
            int lResult = svMobileServer.getDatafromServer(mMessenger,"appointment_letter","data",lQuery,gHeaderValues,gValues,"",false,"");
            if (lResult !=1){
                sendhandlerMessage(1, "Unable to get data.");
                return;
            }


            gHeaderlist.clear();
            gModellist.clear();
            // "Coordinator" or "SSS" in any letter case selects the coordinator template. Every
            // other type, including an empty one, gets the standard template.
            if(lSharedType.compareToIgnoreCase("Coordinator") ==0 || lSharedType.compareToIgnoreCase("SSS")==0) {
                lResult = svMobileServer.getDatafromServer(mMessenger, "appointment_template_coordinator", "data", "", gHeaderlist, gModellist, "appointtemplatecoor.bin", false, "");
                if (lResult != 1) {
                    sendhandlerMessage(1, "Unable to get template.");
                    return;
                }
            }
            else{
                lResult = svMobileServer.getDatafromServer(mMessenger,"appointment_template","data","",gHeaderlist,gModellist,"appointtemplate.bin",false,"");
                if (lResult !=1){
                    sendhandlerMessage(1, "Unable to get template.");
                    return;
                }
            }

            sendhandlerMessage(1, "Data Extracted..Adding to UI...");


            sendhandlerMessage(1, "Initializing Input Form.");

                        // Code 2 matches the handler's case 2, which builds and shows the letter
                        // from the lists just filled.
                        sendhandlerMessage(2, "update");



        }
        catch (Exception e){
            // Any exception in the steps above lands here, so code 2 is never posted and the
            // WebView keeps whatever it showed before.
            sendhandlerMessage(1,"Unable to load data."+"Poor connectivity.");
        }
    }
    private void createMessageHandler(){
        // Built in onCreate without a Looper argument, this Handler runs on the UI thread, so case
        // 2 may touch the WebView directly.
        gMessageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                Bundle lData = msg.getData();

                switch(msg.arg1){
                    case 1:
                        sendStatusMessage(lData.getString("message"));
                        break;
                    case 2:
                        // fill the AAA<n>AAA placeholders of the template with the employee values
                        String lcHtml ="";
                        for(int i =0; i < gModellist.size();i++)
                            lcHtml= lcHtml+gModellist.get(i);
                        // Value i fills placeholder i+1: gValues.get(0) replaces every "AAA1AAA"
                        // and gValues.get(4) replaces every "AAA5AAA".
                        for (int i=0;i<gValues.size()-1;i++)
                            lcHtml = lcHtml.replace("AAA"+(i+1)+"AAA",gValues.get(i));
                        svFileSystem.saveFile("appointment.html",lcHtml);
                        String lFullPath= svFileSystem.getFullPath("appointment.html");
                        WebView mWebview  = (WebView) findViewById(R.id.webViewData);

                        mWebview.loadUrl("file://"+lFullPath);
                        break;
                }
            }

        };
    }
}
