/*
 * Builds the main menu for admin users. onCreate reads the saved login session from the
 * "com.lordalix.cremica.app" preferences and logs out when the last login is more than six hours
 * old. Otherwise it labels and enables the twelve template buttons from the stored department
 * number and user type, or, when the stored server version is newer than the installed one,
 * disables every button except Tools. A normal start also fills the title and profile text, starts
 * startPhotLoading's background thread and registers for GCM. onStockMainClick re-reads the same
 * preferences on each press and picks the screen to open by button id.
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
import com.lordalix.cremica.attendance.menu.svAttendanceMenu;
import com.lordalix.cremica.finance.svFinanceMenu;
import com.lordalix.cremica.menus.cdit.svTrainingMenuCDIT;
import com.lordalix.cremica.outlets.svAddNewDealer;
import com.lordalix.cremica.outlets.svOpenSAP;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.svDealerOrders.svDealerOrderAddress;
import com.lordalix.cremica.svLoginScreen;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svGCMUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.io.File;
import java.util.Date;

/**
 * Main menu for admin-type users. Each of the twelve template buttons is labelled and enabled from
 * values in the "com.lordalix.cremica.app" preferences, and onStockMainClick routes a press by
 * button id.
 */
public class svMainMenuAdmin extends svOptionTemplateImage {
/**
 * Holds this activity so the worker thread and helper calls can pass it as the Context; onCreate
 * sets it before any of them run.
 */
svMainMenuAdmin gMainMenuAdminActivity;
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These defaults apply only when no preferences object comes back; the getString defaults
        // below differ, for example "-1" for the version.
        String lSharedVersion = "0.0";
        String lSharedType = null;
        int lLastDepartment = -1;
        String lLastUpdate = "0";
        SharedPreferences lSharedPref = getSharedPreferences("com.lordalix.cremica.app", 0);
        if (lSharedPref !=null) {
            // "srvversion" holds the server-reported version as text; its default "-1" parses to a
            // negative number, which the check below treats as no server version, so the menu
            // stays enabled.
            lSharedVersion = lSharedPref.getString("srvversion", "-1");
            // "lastupdatelogin" is read as text holding seconds; the default "0" makes the login
            // look very old, so a missing value forces a logout below.
            lLastUpdate = lSharedPref.getString("lastupdatelogin", "0");
            lLastDepartment = lSharedPref.getInt("department", 0);
            lSharedType = lSharedPref.getString("type", "error");
        }
         gMainMenuAdminActivity = this;
        String version="na";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        Double lCurrentVersion = 0.0;
        double lSharedV;
        boolean lbShow = true;
        // If either parse throws, lSharedV becomes 0.0, which never exceeds lCurrentVersion (0.0
        // or more), so a bad value leaves the menu enabled; a version name such as "2.5.1" does
        // not parse as a double and takes this path.
        try {
            lCurrentVersion = Double.parseDouble(version);
            lSharedV = Double.parseDouble(lSharedVersion);
        } catch (Exception e) {
            lSharedV = 0.0;
        }
        if( (lSharedV<0) || (lSharedV>lCurrentVersion)){

        }

        // bNotFlexi is false when the stored "type" contains "Flexi"; it then disables Attendance,
        // Visits and Stock, and button 5 outside departments 0 and 6.
        boolean bNotFlexi = true;
        if(lSharedType.contains("Flexi")){
            bNotFlexi = false;
        }
        // bIsVM is true when "type" contains the substring "VM"; later steps use it to disable
        // Sales, buttons 5 and 6, Finance and Reports.
        boolean bIsVM = false;
        if(lSharedType.contains("VM")){
            bIsVM = true;
        }


        Date currentTime = new Date();
        // Whole seconds, the unit of "lastupdatelogin"; for example a stored 100000 with secs at
        // 121700 gives 21700, above 6*60*60 = 21600, so LogoutFromMain runs.
        long secs = currentTime.getTime() / 1000;
        // Force a new login when the last login is older than six hours
        if(( (double)secs - (double)(Long.parseLong(lLastUpdate)) ) > (double)(6*60*60)){
            // LogoutFromMain finishes the activity, so no buttons are labelled on this path.
            LogoutFromMain();
        }
        else {
        	gMainMenuAdminActivity = this;
                // Server reports a newer version than the installed one: disable the menu
                if( !(lSharedV<0) && !(lSharedV<= lCurrentVersion)){

                // Blocked layout: labels differ from the normal one (button 8 is Surveys, button
                // 11 Logout), and only button 10, Tools, is enabled.
                setButtonText(1,"Attendance",false,R.drawable.attendancereport);
                setButtonText(2,"Outlets",false,R.drawable.currentlocation);
                setButtonText(3,"Stock",false,R.drawable.stock);

                setButtonText(4,"Sales",false,R.drawable.sales);
                setButtonText(5,"VM",false,R.drawable.vm);
                setButtonText(6,"Tools",false,R.drawable.settings);
                setButtonText(7,"Finance",false,R.drawable.finance);

                setButtonText(8,"Surveys",false,R.drawable.survey);
                setButtonText(9, "Reports", false, R.drawable.report);
                setButtonText(10,"Tools",true,R.drawable.settings);
                setButtonText(11,"Logout",false,R.drawable.logout);
                setButtonText(12,"Exit",false,R.drawable.exit);

                    // Any failure to find or set the message view is ignored, so the disabled
                    // buttons stand even without the message.
                    try {
                        TextView lMessageBox = (TextView) findViewById(R.id.txtSelector);
                        lMessageBox.setText("This version is no longer supported.Upgrade from Playstore");
                    } catch (Exception e) {
                    }

                }
                else {
                    // Normal layout; buttons 1 to 3 are enabled unless the type contains "Flexi".
                    setButtonText(1,"Attendance",bNotFlexi,R.drawable.attendancereport);
                    setButtonText(2,"Visits",bNotFlexi,R.drawable.currentlocation);
                    setButtonText(3,"Stock",bNotFlexi,R.drawable.stock);
                    // Sales is enabled only for departments 0 and 6 and non-VM users; for example
                    // department 4 shows it disabled.
                    if( ((lLastDepartment== 0)||(lLastDepartment== 6)) && !bIsVM){
                        setButtonText(4,"Sales",true,R.drawable.sales);
                    }
                    else {
                        setButtonText(4,"Sales",false,R.drawable.sales);
                    }

                    // In departments 0 and 6, button 5 is VM when isTYPEISA holds or the type
                    // equals "HO" ignoring case, and HR otherwise; onStockMainClick uses the same
                    // test to choose the screen.
                    if( (lLastDepartment== 0) || (lLastDepartment== 6)) {
                        if(((svServerPaths.isTYPEISA(this)) || (lSharedType.compareToIgnoreCase("HO") == 0))){
                            setButtonText(5, "VM", true, R.drawable.vm);
                        }
                        else {
                            setButtonText(5, "HR", true, R.drawable.hr);
                        }
                    }
                    else{
                        setButtonText(5, "VM", bNotFlexi, R.drawable.vm);
                    }

                    // Runs after the department choice so a VM user ends with a disabled HR button
                    // 5 in any department.
                    if(bIsVM){
                        setButtonText(5,"HR",false,R.drawable.hr);
                    }

                    // Button 6: department 4 gets SAP Connect, 6 gets HR, 0 gets HR or Add Dealer
                    // by the isTYPEISA/"HO" test, and any other department a disabled Add Dealer.
                    if(lLastDepartment == 4)
                    {
                        setButtonText(6,"SAP Connect",true,R.drawable.imei);
                    }
                    else if(lLastDepartment != 0)
                   {   
                        if(lLastDepartment == 6){
                            setButtonText(6,"HR",true,R.drawable.hr);
                        }
                        else {
                            setButtonText(6, "Add Dealer", false, R.drawable.imei);
                        }
                    }
                    else if((lLastDepartment== 0)) {
                        if(((svServerPaths.isTYPEISA(this)) || (lSharedType.compareToIgnoreCase("HO") == 0))){
                            setButtonText(6,"HR",true,R.drawable.hr);
                        }
                        else {
                            setButtonText(6, "Add Dealer", true, R.drawable.imei);
                        }
                    }

                    // Overrides the department choice above for VM users, as for button 5.
                    if(bIsVM){
                        setButtonText(6,"HR",false,R.drawable.hr);
                    }

                    if(bIsVM){
                        setButtonText(7,"Finance",false,R.drawable.finance);
                    }
                    else {
                        setButtonText(7, "Finance", true, R.drawable.finance);
                    }

                    if(bIsVM) {
                        setButtonText(8, "Reports", false, R.drawable.finance);
                    }
                    else {
                        // lbShow is true at this point, so Reports is enabled for non-VM users.
                        setButtonText(8, "Reports", lbShow, R.drawable.analysis);
                    }

                    if(bIsVM) {
                        setButtonText(9, "Product Info", false, R.drawable.training);
                    }
                    setButtonText(9, "Product Info", true, R.drawable.training);
                    setButtonText(10, "Tools", true, R.drawable.settings);
                    setButtonText(11, "Messenger", true, R.drawable.message);
                    setButtonText(12, "Logout", true, R.drawable.logout);

                    // Read again for the title; each falls back to "error" when its key is
                    // missing.
                    String lSharedName = null;
                    String lSharedOutletCode = null;
                    String lSharedCode = null;
                    if(lSharedPref!=null) {
                        lSharedName = lSharedPref.getString("name","error");
                        lSharedOutletCode = lSharedPref.getString("outletcode", "error");
                        lSharedCode = lSharedPref.getString("code","error");
                    }
                    try {
                        // The title joins name and code with "-", e.g. name "X" and code "12" give
                        // "X-12"; a failure here is ignored.
                        setTitle(lSharedName + "-" + lSharedCode);
                    } catch (Exception e) {
                    }
                    // The profile image row is shown before startPhotLoading fills its image view
                    // from a background thread.
                    TableRow lTableRow = (TableRow)gMainMenuAdminActivity.findViewById(R.id.tableRowImage);
                    lTableRow.setVisibility(View.VISIBLE);

                    // Depending on the stored code, startPhotLoading may open another screen and
                    // finish this activity before the steps below.
                    startPhotLoading();
                
                // The helper receives this activity for both of its arguments.
                RegisterGCMService();
                
                String  lSharedMobile =null;
                String lSharedOutletName = null;
                if(lSharedPref!=null) {
                    lSharedCode = lSharedPref.getString("code", "error");
                    lSharedPref.getString("internaltype", "error");
                    lSharedName = lSharedPref.getString("name", "error");
                    lSharedOutletCode = lSharedPref.getString("outletcode", "error");
                    lSharedOutletName = lSharedPref.getString("outletname", "error");
                    lSharedMobile = lSharedPref.getString("mobile", "error");
                }
                // Profile text: name and code, then an outlet line only when outletname is not
                // "na" ignoring case (so "NA" omits it), then mobile and the installed version
                // name.
                TextView lProfileText = (TextView)gMainMenuAdminActivity.findViewById(R.id.txt_option_text);;
                String lProfile = lSharedName+" - "+ lSharedCode+"\n";
                if(lSharedOutletName.compareToIgnoreCase("na")!=0) {
                	lProfile += lSharedOutletName + " - " + lSharedOutletCode + "\n";
                }
                lProfile += "Mobile : "+lSharedMobile+"\n";
                lProfile += "Version : "+ version+"\n";
                lProfileText.setText(lProfile);                
                }
            	}
        }

    /**
     * When the stored code is "36" ignoring case, opens svDealerOrderAddress with TargetView
     * "Visit" and finishes this activity; the background thread still starts afterwards.
     */
    private void startPhotLoading() {
        SharedPreferences lSharedPref = getSharedPreferences("com.lordalix.cremica.app", 0);
        String lSharedCodeString=null;
        if(lSharedPref!=null) {
            lSharedCodeString = lSharedPref.getString("code", "error");
        }
        if(lSharedCodeString.compareToIgnoreCase("36")==0){
            Intent lIntent = new Intent(this, svDealerOrderAddress.class);
            lIntent.putExtra("TargetView","Visit");
            startActivity(lIntent);
            finish();
        }
        // The time, log and file work runs off the UI thread; any exception inside is swallowed,
        // so a missing or unreadable photo leaves the image view unchanged.
        Thread t = new Thread(new Runnable() {
            
            @Override
            public void run() {
            	// Steps run in order on this thread: UTC time fetch, then the server log, then the
            	// photo lookup.
            	svUtils.getUTCTime(gMainMenuAdminActivity);
            	startTimerService();
            	
                        
            try {
                SharedPreferences lSharedPref = getSharedPreferences("com.lordalix.cremica.app", 0);
                String lSharedCode = null;
                String lSharedName = null;
                String lSharedOutletCode = null;
                String lSharedMobile = null;
                String lSharedOutletName = null;
                int lLastDepartment = -1;
                if (lSharedPref != null) {
                        lSharedCode = lSharedPref.getString("code", "error");
                    lSharedPref.getString("internaltype", "error");
                    lSharedName = lSharedPref.getString("name", "error");
                    lSharedOutletCode = lSharedPref.getString("outletcode", "error");
                    lSharedOutletName = lSharedPref.getString("outletname", "error");
                    lSharedMobile = lSharedPref.getString("mobile", "error");
                    lLastDepartment = lSharedPref.getInt("department", 0);
                }
                TextView lProfileText = (TextView)findViewById(R.id.txt_option_text);;
                String lProfile = lSharedName + "\n";
                if(lLastDepartment!=6) {
                    lProfile += "Mobile : " + lSharedMobile + "\n";
                }
                lProfile += lSharedOutletName + " - " + lSharedOutletCode + "\n";
                if(lLastDepartment!=6) {
                    lProfile += "Mobile : " + lSharedMobile + "\n";
                }
                // The photo name comes from the user code, e.g. code "12" gives "profile12.jpg",
                // resolved through svFileSystem.getFullPath; onImageMainClick opens the same file.
                String lImageName= "profile"+lSharedCode+".jpg";
                if(svFileSystem.isFileExitsRaw(svFileSystem.getFullPath(lImageName))) {
                    File imgFile = new File(svFileSystem.getFullPath(lImageName));
                    final Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    final ImageView myImage = (ImageView) findViewById(R.id.img_option_imageviewt);
                    // The view is changed on the UI thread.
                    runOnUiThread(new Runnable() { public void run() { myImage.setImageBitmap(myBitmap); } });
                }
            } catch (Exception e) {
            }
            }
        });
        t.start();		
	}

	/**
	 * Opens the full-size profile photo, using the same file name that startPhotLoading loads.
	 */
	public  void onImageMainClick(View v){
        SharedPreferences lSharedPref = getSharedPreferences("com.lordalix.cremica.app", 0);
        String lSharedCode = null;
        if(lSharedPref!=null) {
            lSharedCode = lSharedPref.getString("code", "error");
        }
        super.onAttachedToWindow();
        int lId = v.getId();
        String lImageName= "profile"+lSharedCode+".jpg";
        showLargeImage(svFileSystem.getFullPath(lImageName));
	}
	private void showLargeImage(String pPath) {
        Uri hacked_uri = Uri.parse("file://"+pPath);
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(hacked_uri,"image/*");
        startActivity(intent); 
	}
	
	public void RegisterGCMService()
	{
		svGCMUtilities.RegisterGCMService(gMainMenuAdminActivity,gMainMenuAdminActivity);
	}
	
    /**
     * Only saves the server log through svMobileServer; startPhotLoading's background thread calls
     * it.
     */
    public void startTimerService()
	{
		svMobileServer.saveServerLog(gMainMenuAdminActivity);
       
	}
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Each press re-reads the preferences, so department and type changes apply without recreating
     * the activity; here the type comes from "internaltype", not "type" as in onCreate.
     */
    public void onStockMainClick(View v){
        super.onAttachedToWindow();
        int lId=v.getId();
        String lSharedName = null;
        String lSharedType = null;
        int lLastDepartment = -1;
        String lSharedCode= null;
        SharedPreferences lSharedPref = getSharedPreferences("com.lordalix.cremica.app", 0);
        if (lSharedPref != null) {
            lSharedCode = lSharedPref.getString("code", "error");
            lSharedType = lSharedPref.getString("internaltype", "error");
            lSharedName = lSharedPref.getString("name", "error");
            lLastDepartment = lSharedPref.getInt("department", 0);
        }
        switch(lId){
        case R.id.btn_option_template_1:
            Intent lIntent = new Intent(this,svAttendanceMenu.class);
            startActivity(lIntent);

            
            break;
        case R.id.btn_option_template_10:
            lIntent = new Intent(this,svOptionsMenu.class);
            startActivity(lIntent);
           
            break;    
        case R.id.btn_option_template_11:
            lIntent = new Intent(this,svMessengerMenu.class);
            startActivity(lIntent);

            break;
        // Clears the session through svUtils, opens the login screen and finishes so Back cannot
        // return here.
        case R.id.btn_option_template_12: 
            svUtils.logoutFromSystem(gMainMenuAdminActivity);
            lIntent = new Intent(this,svLoginScreen.class);
            startActivity(lIntent);
            finish();
            break;
            
        case R.id.btn_option_template_2: 
            lIntent = new Intent(this,svOuletsMenu.class);
            startActivity(lIntent);

            break;
        case R.id.btn_option_template_3: 
            lIntent = new Intent(this,svStockMenu.class);
            startActivity(lIntent);

           break;
        case R.id.btn_option_template_4:
               lIntent = new Intent(this,svSalesMenu.class);
               startActivity(lIntent);
            break;
        case R.id.btn_option_template_5:
            // As in onCreate: outside departments 0 and 6 the button is VM for everyone.
            if(((lLastDepartment != 0) && (lLastDepartment != 6)) || (svServerPaths.isTYPEISA(this)) || (lSharedType.compareToIgnoreCase("HO") == 0)){
                    lIntent = new Intent(this,svVMMenu.class);
            }else{
                    lIntent = new Intent(this,svHRMenu.class);
            }
             startActivity(lIntent);
  break;
        case R.id.btn_option_template_6: 
        	// Department 4 opens SAP; department 6, isTYPEISA or type "HO" open HR; all other
        	// users open svAddNewDealer on the "outletmaster" book and "data" sheet with the title
        	// "Outlet List".
        	if(lLastDepartment ==4)
            {
            	 lIntent = new Intent(this,svOpenSAP.class);
                 startActivity(lIntent);
            }
            else if((lLastDepartment == 6 ) || ((svServerPaths.isTYPEISA(this)) || (lSharedType.compareToIgnoreCase("HO") == 0))){
                    lIntent = new Intent(this,svHRMenu.class);
                    startActivity(lIntent);
            }else {
                
                Intent intentPresent = new Intent(this,
                        svAddNewDealer.class);
                
                intentPresent.putExtra("Book", "outletmaster");
                
                intentPresent.putExtra("Sheet", "data");
                // "TL".toLowerCase() gives "tl", so the query extra is "tl=".
                intentPresent.putExtra("Query", "TL".toLowerCase()+"=");
                intentPresent.putExtra("Columnvalues", "");
                intentPresent.putExtra("Selector", "Name "+ "");
                intentPresent.putExtra("Title", "Outlet List");
                
                startActivity(intentPresent);
                
            }
        break;
        case R.id.btn_option_template_7: 
        	 // Finance opens only for department 6 or when isTYPEISA holds; for anyone else the
        	 // press does nothing.
        	 if(lLastDepartment ==  6){
         		lIntent = new Intent(this,svFinanceMenu.class);
         		startActivity(lIntent);
         	}
             else if(svServerPaths.isTYPEISA(this)){
                lIntent = new Intent(this,svFinanceMenu.class);
                startActivity(lIntent);
            }
            break;
        case R.id.btn_option_template_8:
               // isTYPEISA users and type "AGM" (ignoring case) get svReportsMenu; all others get
               // svReportsAllMenu.
               if(svServerPaths.isTYPEISA(this) || ((lSharedType.compareToIgnoreCase("AGM") == 0))){
                    lIntent = new Intent(this,svReportsMenu.class);
                    startActivity(lIntent);
                }
               else {
                   lIntent = new Intent(this, svReportsAllMenu.class);
                   startActivity(lIntent);
               }
            break;
        case R.id.btn_option_template_9:
            // Department 6 gets the CDIT training menu; every other department gets the standard
            // one.
            if(lLastDepartment==6){
                lIntent = new Intent(this,svTrainingMenuCDIT.class);
            }
            else {
                lIntent = new Intent(this, svTrainingMenu.class);
            }
            startActivity(lIntent);
            break;
        }

    }
    /**
     * onCreate calls this when the login is stale; it takes the same steps as the Logout button.
     */
    public void LogoutFromMain()
    {
		svUtils.logoutFromSystem(gMainMenuAdminActivity);
        Intent lIntent = new Intent(this,svLoginScreen.class);
        startActivity(lIntent);
        finish();

    }

    /**
     * Back just finishes this menu.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
