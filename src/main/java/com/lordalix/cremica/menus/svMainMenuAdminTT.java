/*
 * Builds an admin main menu on the shared image-option template. On creation it compares the
 * installed app version with a server version stored in shared preferences. If the stored version
 * is newer, every option is disabled and an upgrade message is shown. Otherwise it enables the
 * working options, sets the title and profile text, starts a background thread that loads the
 * profile photo (from a cached file first, else from the server) and registers for push messages.
 * Button clicks reach onStockMainClick, which maps template button ids to activities, logout or
 * exit, and tapping the photo opens the cached file in an external image viewer.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svLoginScreen;
import com.lordalix.cremica.ttsys.svCreateNew;
import com.lordalix.cremica.ttsys.svInsertEntry;
import com.lordalix.cremica.ttsys.svTTDealerOrder;
import com.lordalix.cremica.ttsys.svTTViewAllProducts;
import com.lordalix.cremica.ttsys.svTTViewAllRecords;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svGCMUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class svMainMenuAdminTT  extends svOptionTemplateImage{

    /**
     * Set to this in onCreate before startPhotLoading and RegisterGCMService run, so the anonymous
     * Runnables and helper calls can reach the activity.
     */
    svMainMenuAdminTT gMainMenuAdminActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences =  getSharedPreferences("com.lordalix.cremica.app", 0);

        //Read old version from Shared Preference
        String lSharedVersion=null;

        // Stays "na" if the package lookup fails; parsing "na" then throws below, leaving
        // lCurrentVersion at 0.0.
        String version = "na";
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        lSharedVersion="0.0";
        Double lCurrentVersion=0.0;
        if(preferences!=null){
            // The "-1" default stands for no stored server version; it parses to -1, fails the
            // lSharedV>=0 test and so leaves the menu enabled.
            lSharedVersion =preferences.getString("srvversion","-1");
            preferences.getString("internaltype", "error");

        }
        double lSharedV=0;

        // Both parses share one try, so if the installed version fails to parse (for example
        // "1.2.3", which is not a valid double), lSharedV is never parsed and stays 0, and 0 > 0.0
        // is false, so the menu stays enabled.
        try{
            lCurrentVersion = new Double(version);
            lSharedV=new Double(lSharedVersion);
        }
        catch(Exception e){

        }
        boolean lbShow=true;
        gMainMenuAdminActivity=this;


        // Server reports a newer version than the installed one: disable all options
        if(lSharedV>=0 && lSharedV>lCurrentVersion){
            setButtonText(1, "Attendance", false, R.drawable.attendancereport);

            setButtonText(2, "Outlets", false,R.drawable.currentlocation);


            setButtonText(3, "Stock", false,R.drawable.stock);
            setButtonText(4, "Sales", false,R.drawable.sales);
            setButtonText(5, "VM", false, R.drawable.vm);
            setButtonText(6, "HR", false, R.drawable.hr);
            setButtonText(7, "Finance", false, R.drawable.finance);
            setButtonText(8, "Surveys", false, R.drawable.survey);
            setButtonText(9, "Tools", false, R.drawable.settings);
            setButtonText(10, "Reports", false, R.drawable.report);

            //Operations
            setButtonText(11,"Logout", false, R.drawable.logout);
            setButtonText(12,"Exit", false, R.drawable.exit);

            // Any exception from finding or filling the message view is swallowed, so the disabled
            // buttons still appear even without the text.
            try{

                TextView lMessageBox = (TextView)findViewById(R.id.txtSelector);
                lMessageBox.setText("This version is no longer supported."
                        + "Upgrade from Playstore");

            }
            catch(Exception e){

            }

        }
        else{

            // lbShow is always true here, so slots 1 to 9 get true and slots 10 to 12 get false.
            // The click handler opens activities for ids 1 to 5 and 7 to 10 and 12, so slot 7
            // "Reports" opens svTrainingMenu.
            setButtonText(1, "Create", lbShow, R.drawable.attendancereport);

            setButtonText(2, "View", lbShow,R.drawable.currentlocation);

            setButtonText(3, "Insert", lbShow,R.drawable.stock);
            setButtonText(4, "Sales", true,R.drawable.sales);
            setButtonText(5, "Products", true, R.drawable.hr);
            setButtonText(6, "Stock", true, R.drawable.finance);


            setButtonText(10, "HR", false, R.drawable.hr);
            setButtonText(11, "Finance", false, R.drawable.finance);

            setButtonText(12, "Reports", false,R.drawable.analysis);

            setButtonText(7, "Reports", true, R.drawable.analysis);
            setButtonText(8, "Logout", true, R.drawable.logout);
            setButtonText(9, "Exit", true, R.drawable.exit);



            String lSharedName= null;
            String lSharedOHOID=null;
            String lSharedOutletCode=null;

            if(preferences!=null){
                lSharedName =preferences.getString("name","error");
                lSharedOutletCode =preferences.getString("outletcode","error");
                lSharedOHOID=preferences.getString("employeeid", "error");

            }

            try{
                // When the employee id equals "RAI" (case ignored), the title uses the outlet code
                // instead of the name. If lSharedOHOID is null, the exception is swallowed and the
                // title keeps its default.
                if(lSharedOHOID.toString().toUpperCase().compareToIgnoreCase("RAI")==0){
                    setTitle(lSharedOutletCode+"-"+lSharedOHOID);

                }
                else{
                    setTitle(lSharedName+"-"+lSharedOHOID);

                }

            }
            catch(Exception e)
            {

            }

            // The row holding the profile photo is shown only on this enabled path; the disabled
            // path never starts photo loading.
            TableRow lTableRow = (TableRow)(gMainMenuAdminActivity.findViewById(R.id.tableRowImage));
            lTableRow.setVisibility(View.VISIBLE);


            // Photo loading reads files and may call the server, so it runs on its own thread and
            // updates the image view only through runOnUiThread.
            startPhotLoading();

            RegisterGCMService();

            String lSharedCode =null;
            String lSharedOutletName =null;
            String lSharedMobile=null;

            if(preferences!=null){
                lSharedCode =preferences.getString("code","error");
                preferences.getString("internaltype", "error");
                lSharedName =preferences.getString("name","error");
                lSharedOutletCode =preferences.getString("outletcode","error");
                lSharedOutletName =preferences.getString("outletname","error");
                lSharedMobile=preferences.getString("mobile", "error");
            }

            TextView lProfileText = (TextView)findViewById(R.id.txt_option_text);

            // Example: name "A", code "7", outlet name "na" gives "A - 7\nMobile : ...\n". Any
            // other outlet name adds a second line with the outlet name and code.
            String lProfile=lSharedName+ " - "+lSharedCode+"\n";

            if(lSharedOutletName.compareToIgnoreCase("na")!=0){
                lProfile=lProfile +lSharedOutletName+ " - "+lSharedOutletCode+"\n";
            }

            lProfile=lProfile + "Mobile : "+ lSharedMobile+"\n";
            lProfileText.setText(lProfile);

        }

    }

    /**
     * Runs once per onCreate on a new thread that is not kept. It fetches UTC time, calls
     * startTimerService, then looks for profile<code>.jpg. A cached file is decoded and shown.
     * Otherwise it queries the hrdocuments data for this uin with type PASSPORTPHOTO, downloads
     * the image at the returned URL, saves it under the same name and shows it. Every exception
     * inside is swallowed, so a failure simply leaves the image unchanged.
     */
    private void startPhotLoading(){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                svUtils.getUTCTime(gMainMenuAdminActivity);
                startTimerService();

                try{
                    //--Set Profile----
                    SharedPreferences preferences = getSharedPreferences("com.lordalix.cremica.app", 0);
                    String lSharedCode =null;
                    String lSharedName =null;
                    String lSharedOutletCode =null;

                    String lSharedOutletName =null;
                    String lSharedMobile=null;

                    if(preferences!=null){
                        lSharedCode =preferences.getString("code","error");
                        preferences.getString("internaltype", "error");
                        lSharedName =preferences.getString("name","error");
                        lSharedOutletCode =preferences.getString("outletcode","error");
                        lSharedOutletName =preferences.getString("outletname","error");
                        lSharedMobile=preferences.getString("mobile", "error");
                    }
                    TextView lProfileText = (TextView)findViewById(R.id.txt_option_text);

                    String lProfile=lSharedName+ " - "+lSharedCode+"\n";
                    lProfile=lProfile +lSharedOutletName+ " - "+lSharedOutletCode+"\n";

                    lProfile=lProfile + "Mobile : "+ lSharedMobile+"\n";


                    boolean lFileFound=false;
                    // Example: code "E42" gives "profileE42.jpg", resolved through
                    // svFileSystem.getFullPath. onImageMainClick builds the same path, so the
                    // viewer opens the file cached here.
                    String lImageName="profile"+lSharedCode+".jpg";
                    if(svFileSystem.isFileExitsRaw(svFileSystem.getFullPath(lImageName))){

                        File imgFile = new  File(svFileSystem.getFullPath(lImageName));

                        // BitmapFactory.decodeFile returns null for an unreadable file, in which
                        // case setImageBitmap(null) leaves the view empty.
                        final Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        final ImageView myImage = (ImageView) findViewById(R.id.img_option_imageviewt);
                        // The view is updated on the UI thread.
                        runOnUiThread(new Runnable() { public void run() { myImage.setImageBitmap(myBitmap); } });
                        lFileFound=true;

                    }

                    // No cached photo: fetch it from the server and cache it
                    if(!lFileFound){
                        List<String> gHeaderValues = new ArrayList<>();
                        List<String> gValues = new ArrayList<>();

                        // Status 1 is success, 2 means no data, 0 means no connection and any
                        // other value is a fetch error. Each failure is reported as handler
                        // message 1 with its own text.
                        int lStatus = svMobileServer.getDatafromServer(mMessenger, "hrdocuments", "data", "uin="+lSharedCode+" AND type=\"PASSPORTPHOTO\""
                                , gHeaderValues,gValues, "profilec"+lSharedCode, false,"");

                        if(lStatus!=1){

                            if(lStatus==2){
                                sendhandlerMessage(1,"No Data Found.");
                            }
                            else if(lStatus==0){
                                sendhandlerMessage(1,"Could Not Connect.");
                            }
                            else{
                                sendhandlerMessage(1,"Unable to Fetch Data.");
                            }
                        }
                        else{
                            // The fifth value of the returned row is taken as the image URL. If
                            // fewer values come back, the index exception is swallowed by the
                            // outer catch and no image is shown.
                            String lURL = gValues.get(4);
                            final Bitmap bmp = svUtils.getBitmapFromURL(lURL);

                            if(bmp!=null){
                                // The downloaded image is shown only when saving returns a file
                                // name, so a displayed photo always has a cached copy for the next
                                // start and for the large-image viewer.
                                String lFileName = svUtils.savebitmap(bmp, svFileSystem.getFullPath(lImageName));
                                if(lFileName!=null){
                                    final ImageView myImage = (ImageView) findViewById(R.id.img_option_imageviewt);
                                    runOnUiThread(new Runnable() { public void run() { myImage.setImageBitmap(bmp); } });

                                }

                            }


                        }
                    }//lFileFound

                } catch (Exception e) {
                }

            }
        });
        t.start();
    }


    //-----Click------
    public void onImageMainClick(View v) {
        // Without a stored code the default "error" produces "profileerror.jpg", a path that is
        // looked up like any other.
        SharedPreferences preferences =  getSharedPreferences("com.lordalix.cremica.app", 0);
        String lSharedCode=null;

        if(preferences!=null){
            lSharedCode =preferences.getString("code","error");
        }

        super.onAttachedToWindow();
        v.getId();

        String lImageName="profile"+lSharedCode+".jpg";
        showLargeImage(svFileSystem.getFullPath(lImageName));

    }

    private void showLargeImage(String pPath){
        Uri hacked_uri = Uri.parse("file://"+pPath);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(hacked_uri, "image/*");
        startActivity(intent);
    }

    public void RegisterGCMService(){
        svGCMUtilities.RegisterGCMService(gMainMenuAdminActivity, gMainMenuAdminActivity);
    }

    /**
     * Called from the photo-loading thread before the photo work, so anything placed here runs off
     * the UI thread.
     */
    public void startTimerService(){
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Dispatches on the clicked button's id. Ids 6 and 11 have no case and return without doing
     * anything.
     */
    public void onStockMainClick(View v) {
        super.onAttachedToWindow();
        final int mViewId= v.getId();

        SharedPreferences preferences = getSharedPreferences("com.lordalix.cremica.app", 0);
        if(preferences!=null){
            preferences.getString("code","error");
            preferences.getString("internaltype", "error");
            preferences.getString("name","error");
        }

        Intent lIntent=null;
        switch(mViewId){
            case R.id.btn_option_template_1:
                lIntent = new Intent(this, svCreateNew.class);

                startActivity(lIntent);
                break;
            case R.id.btn_option_template_2:
                lIntent = new Intent(this, svTTViewAllRecords.class);
                // The extras configure svTTViewAllRecords: the Book feed address and Sheet name
                // select the data, and the boolean flags set the screen to view-only with search.
                // The Products case below passes the same set plus a CacheFile name.
                lIntent.putExtra("Book","https://spreadsheets.google.com/feeds/list/ACCOUNTS_SHEET_ID/1/private/full");
                lIntent.putExtra("Sheet","ASM");
                lIntent.putExtra("Query","");
                lIntent.putExtra("Level",1);
                lIntent.putExtra("CustomLoader",true);
                lIntent.putExtra("Columnvalues","");
                lIntent.putExtra("Selector","");
                lIntent.putExtra("Fixed",true);
                lIntent.putExtra("ShowButton",false);
                lIntent.putExtra("OnlyViewNoActions",true);
                lIntent.putExtra("NoSelector",true);
                lIntent.putExtra("ShowSearch",true);
                lIntent.putExtra("HideCalender",true);
                lIntent.putExtra("HideProfile",true);
                lIntent.putExtra("HideGetData",true);
                lIntent.putExtra("Title","Accounts");
                startActivity(lIntent);
                break;

            case R.id.btn_option_template_3:
                lIntent = new Intent(this, svInsertEntry.class);
                // Both the Insert and Sales screens receive MarkType "MarkIn".
                lIntent.putExtra("MarkType", "MarkIn");
                startActivity(lIntent);
                break;
            case R.id.btn_option_template_4:
                lIntent = new Intent(this, svTTDealerOrder.class);

                lIntent.putExtra("MarkType", "MarkIn");

                startActivity(lIntent);
                break;
            case R.id.btn_option_template_5:
                lIntent = new Intent(this, svTTViewAllProducts.class);
                lIntent.putExtra("Book","https://spreadsheets.google.com/feeds/list/PRODUCTS_SHEET_ID/1/private/full");
                lIntent.putExtra("Sheet","ASM");
                lIntent.putExtra("Query","");
                lIntent.putExtra("Level",1);
                lIntent.putExtra("CustomLoader",true);
                lIntent.putExtra("Columnvalues","");
                lIntent.putExtra("Selector","");
                lIntent.putExtra("Fixed",true);
                lIntent.putExtra("CacheFile","tpsnhaa.bin");
                lIntent.putExtra("ShowButton",false);
                lIntent.putExtra("OnlyViewNoActions",true);
                lIntent.putExtra("NoSelector",true);
                lIntent.putExtra("ShowSearch",true);
                lIntent.putExtra("HideCalender",true);
                lIntent.putExtra("HideProfile",true);
                lIntent.putExtra("HideGetData",true);
                lIntent.putExtra("Title","Products");
                startActivity(lIntent);
                break;
            //------RIGHT MENU
            case R.id.btn_option_template_7:
                lIntent = new Intent(this, svTrainingMenu.class);

                startActivity(lIntent);
                break;
            case R.id.btn_option_template_8:
                // The logout helper runs before the login screen starts, and finish removes this
                // menu, so Back from the login screen does not return here.
                svUtils.logoutFromSystem(gMainMenuAdminActivity);
                lIntent = new Intent(this, svLoginScreen.class);

                startActivity(lIntent);
                finish();
                break;
            case R.id.btn_option_template_9:
                finish();
                break;
            case R.id.btn_option_template_10:
                lIntent = new Intent(this, svHRMenu.class);

                startActivity(lIntent);
                break;

            case R.id.btn_option_template_12:
                lIntent = new Intent(this, svReportsMenu.class);
                startActivity(lIntent);
                break;

            default: return;

        }

    }



    @Override
    public void onBackPressed()
    {
        // Back closes this menu directly rather than through the default handling.
        finish();
    }

}
