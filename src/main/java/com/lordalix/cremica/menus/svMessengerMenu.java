/*
 * Builds a push-messaging menu on the image-option template with five enabled slots (register,
 * view, test, logs, message) and seven slots passed false. onStockMainClick dispatches by button
 * id. Registering clears the stored registration id and calls the registration helper, View
 * queries the server log for this device's Firebase token, and Test posts a message from a
 * background thread. The remaining cases open web pages through ACTION_VIEW or other menus.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.svActivity.svMessengerLogs;
import com.lordalix.cremica.svActivity.svQuestionAnswer;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svGCMUtilities;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svMessengerMenu extends svOptionTemplateImage{


    /**
     * Set to this in onCreate so the click handler and the background Runnables can pass the
     * activity to helpers.
     */
    svMessengerMenu gMessengerActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences =  getSharedPreferences("com.lordalix.cremica.app", 0);

        gMessengerActivity =this;

        if(preferences!=null){
            preferences.getString("code","error");
            preferences.getString("type", "error");
        }

        // Slots 1 to 5 are passed true and 6 to 12 false, but onStockMainClick still has a case
        // for every id from 1 to 12.
        setButtonText(1, "Register", true, R.drawable.message);
        setButtonText(2, "View", true, R.drawable.view2);
        setButtonText(3, "Test", true, R.drawable.refresh);
        setButtonText(4, "Logs", true, R.drawable.news);
        setButtonText(5, "Message", true, R.drawable.feedback);

        setButtonText(6, "Phones", false, R.drawable.camera);
        setButtonText(7, "iRIST", false, R.drawable.view2);

        setButtonText(8, "News", false, R.drawable.news);
        setButtonText(9, "Facebook", false, R.drawable.vmparams);
        setButtonText(10, "File Manager", false, R.drawable.cheque);

        setButtonText(11, "Reports", false, R.drawable.analysis);
        setButtonText(12, "Google Play", false, R.drawable.wireless);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onStockMainClick(View v) {
        super.onAttachedToWindow();
        final int mViewId= v.getId();

        String lSharedCode =null;


        SharedPreferences preferences = getSharedPreferences("com.lordalix.cremica.app", 0);
        if(preferences!=null){
            // Falls back to "error" when no code is stored, and that value is then used by the
            // Test case.
            lSharedCode =preferences.getString("code","error");
            preferences.getString("type", "error");
        }

        svUtilities.getMonth();
        svUtilities.getYear();

        // Opens the same preferences file as above, through the stored activity reference.
        SharedPreferences preferenceM = gMessengerActivity.getSharedPreferences("com.lordalix.cremica.app", 0);
        SharedPreferences.Editor editor;


        Intent lIntent=null;
        switch(mViewId){

            case R.id.btn_option_template_1:
                // Clear the stored registration id and register again
                editor =preferenceM.edit();
                editor.putString("gcmregistration_id","");
                // commit writes synchronously, so the empty id is stored before the registration
                // helper is called.
                editor.commit();


                svGCMUtilities.RegisterGCMService(gMessengerActivity, gMessengerActivity);




                break;

            case R.id.btn_option_template_2:
                // The current device token is placed in quotes inside the Query extra, so the
                // report is filtered to rows with gcmid equal to this token.
                String registrationId = FirebaseInstanceId.getInstance().getToken();

                lIntent = new Intent(this, svReportCombo.class);

                String URL7 = svServerPaths.getGCMLOG(gMessengerActivity);

                lIntent.putExtra("Book",svUtils.extractID(URL7,"1"));
                lIntent.putExtra("Sheet", "1");
                lIntent.putExtra("USEFastServer", true);
                lIntent.putExtra("OnlyQuery", true);
                lIntent.putExtra("Query", "gcmid=\""+registrationId+"\"");
                lIntent.putExtra("Columnvalues","UIN,,,,MDTIME");
                lIntent.putExtra("Selector", "");

                lIntent.putExtra("NoSelector", true);
                lIntent.putExtra("AutoLoad",true);
                lIntent.putExtra("USECSSStyle",true);
                lIntent.putExtra("ShowButton",false);
                lIntent.putExtra("Title", "Messenger Codes");
                startActivity(lIntent);
                break;
            case R.id.btn_option_template_3:

                // Runs the send on a background thread; the code read above is passed as both
                // string arguments.
                sendTestMessage(lSharedCode);
                break;

            case R.id.btn_option_template_4:
                lIntent = new Intent(this, svMessengerLogs.class);
                startActivity(lIntent);
                break;
            case R.id.btn_option_template_5:
                lIntent = new Intent(this, svQuestionAnswer.class);
                lIntent.putExtra("BookName","questionanswer");
                lIntent.putExtra("SheetName","TrainingEvaluation");

                startActivity(lIntent);
                break;
            case R.id.btn_option_template_6:
                // Each web link is opened with ACTION_VIEW, which needs an installed app that can
                // handle the URI.
                String lURL="http://www.intex.in/mobiles/smart-phones";
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(lURL)));

                break;
            case R.id.btn_option_template_7:
                String lURL1="http://www.intex.in/i-rist/";
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(lURL1)));

                break;

            //------RIGHT MENU
            case R.id.btn_option_template_8:
                String lURL2="https://www.google.co.in/search?hl=en&gl=in&tbm=nws&authuser=0&q=intex+mobile&oq=micromax";
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(lURL2)));
                break;


            case R.id.btn_option_template_9:
                String lURL3="https://www.facebook.com/intexbrand";
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(lURL3)));
                break;

            case R.id.btn_option_template_10:
                String lfileManager ="https://play.google.com/store/apps/details?id=com.rhmsoft.fm.hd&hl=en";
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(lfileManager)));
                break;
            case R.id.btn_option_template_11:
                lIntent = new Intent(this, svReportsMenu.class);

                startActivity(lIntent);
                break;
            case R.id.btn_option_template_12:

                String lGoogle ="https://play.google.com/store/apps/details?id=com.google.android.gms&hl=en";
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(lGoogle)));

                break;

            default: return;

        }

    }

    /**
     * Deletes the application directory on a separate thread so the file walk stays off the UI
     * thread. The method returns before the deletion finishes.
     */
    private void deleteDataDirectory(){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                svFileSystem.deleteDirectory(svFileSystem.getApplicationDirectory());
            }
        });
        t.start();

    }

    /**
     * The parameter is final because the anonymous Runnable captures it. The server call runs off
     * the UI thread, and mMessenger is passed so the helper can report back.
     */
    private void sendTestMessage(final String lSharedCode){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                svMobileServer.saveNewMessage(mMessenger, "Messenger Test Message.Have a nice day !!",""+lSharedCode,lSharedCode, gMessengerActivity);
            }
        });
        t.start();
    }

}
