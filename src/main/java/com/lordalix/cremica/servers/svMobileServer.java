/*
 * Static helpers that carry the app's work to its spreadsheet-backed server: logging in, marking
 * attendance, saving photos, documents, store locations, grievances, stock counts and
 * visual-merchandising scores, pushing messages and logging the device. Most methods read the
 * logged-in user's fields from the "com.lordalix.cremica.app" SharedPreferences and build two
 * parallel lists, column names and values, matched by position. They then pass these lists to
 * svGoogleServer's singleton, an svGoogleTokenServer or an svAppServer. Progress text goes back
 * through sendMessage on the caller's Messenger. The login methods must run first, because they
 * write the "code", "name", "type" and "sssid" values that every later call reads.
 */
package com.lordalix.cremica.servers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.CellEntry;
import com.google.gdata.data.spreadsheet.CellFeed;
import com.google.gdata.data.spreadsheet.CustomElementCollection;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.google.gdata.util.ServiceException;
import com.lordalix.cremica.svgps.svGPSManager;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.userdata.svMediaData;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svGCMUtilities;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and there are no fields, so no call depends on an instance or on state
 * kept between calls, other than the stored preferences.
 */
public class svMobileServer {

    /**
     * Package-private and empty; nothing here needs an object, so code outside the package only
     * calls the static methods.
     */
    svMobileServer() {
    }

    /**
     * Logs in through svAppServer with one combined query and copies the returned key/value map
     * into preferences. Returns 0 on success. Returns 1 when executeQuery reports failure, with
     * the server's last message appended to pMessage. Returns 2 when executeQuery throws, with the
     * exception text appended. Returns 3 when fewer than two headers come back. Preferences are
     * written only on the path that returns 0.
     */
    public static int checkLoginL(Messenger pMessenger, String pUsername, String pPassword, boolean pIMEILogin,
                                  Context pContext, String pNewPassword, boolean pBypass, StringBuilder pMessage) {
        // The IMEI goes into the device description sent to the server, and it is compared below
        // with demo1 and demo2 to decide the "isdemo" flag.
        String lIMEIOfDevice = svUtils.getIMEIofDevice(pContext);
        
        String lSearchQuery = "";
        if (pIMEILogin == true) {
            lSearchQuery = "imei=" + lIMEIOfDevice + " or imei1=" + lIMEIOfDevice +
                " or demo1=" + lIMEIOfDevice + " or demo2=" + lIMEIOfDevice;
        } else {
            if (pPassword.length() > 0 && true == Character.isDigit(pPassword.charAt(0)))
                lSearchQuery = "code=" + pUsername + " AND password=" + pPassword;
            else
                lSearchQuery = "code=" + pUsername + " AND password=\"" + pPassword + "\"";
        }
        // Stays "na" when the package lookup fails, and that "na" is what the server receives as
        // the version.
        String version = "na";
        
        // Builds a description shaped as "<device> on <android version>-<imei>".
        String lDeviceDetails = svUtilities.getDeviceName() + " on " +
            svUtilities.getAndroidVersion() + "-" + lIMEIOfDevice;
        String lAccName = svUtils.getAccNumber(pContext);
        
        try {
            PackageInfo pInfo =
                pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        
        // The extra data is a run of "@@@key@@@value" pairs, for example
        // "@@@version@@@1.2@@@devicename@@@...". It is appended to the query string, so a value
        // holding "@@@" would split into extra fields.
        String lExtraData = "@@@version@@@" + version;
        lExtraData += "@@@devicename@@@" + lDeviceDetails;
        lExtraData += "@@@accname@@@" + lAccName;
        lExtraData += "@@@dateused@@@" + svUtilities.getCompleteDateTime();
            
        // A new password is sent only when it is longer than one character, so an empty or
        // one-character value adds no password pair.
        if(pNewPassword.length() > 1)
            lExtraData += "@@@password@@@" + pNewPassword;
        // executeQuery fills these three containers. The code below reads only the size of
        // glHeaderValues and the entries of pKapValues.
        Map<String, String> pKapValues = new HashMap<String, String>();
        List<String> glStringValues = new ArrayList<>();
        List<String> glHeaderValues = new ArrayList<>();

        
        svAppServer lAppServer = new svAppServer(pContext);
        // For user "1234" and password "abc", the query starts
        // "getmanyc@@@LoginData@@@l1234l@@@abc@@@EmployeeData@@@e1234e@@@version@@@…". The
        // username appears twice, each time wrapped in its own single letters.
        String lAppQuery = "getmanyc@@@LoginData@@@l" + pUsername + "l@@@"+pPassword+"@@@";
        lAppQuery += "EmployeeData@@@e" + pUsername + "e" +lExtraData;

        if(pBypass){
            lSearchQuery = "code=" + pUsername;
        }

        try {
            // A false result and a thrown exception are kept apart (1 versus 2), so the caller can
            // tell a refusal from the server apart from a failed request.
            if(!lAppServer.executeQuery(pMessenger, lAppQuery, glHeaderValues, glStringValues, pKapValues)){
                pMessage.append(lAppServer.getLastMessage());
                return 1;
            }
        }catch (Exception e){
            pMessage.append(e.getMessage());
            return 2;
        }

        // A reply with fewer than two headers is rejected before any preference is touched, so an
        // earlier login's data stays as it was.
        if (glHeaderValues.size() < 2){
            pMessage.append("Incorrect Data Received From Server");
            return 3;
        }
        // Mode 0 is a private preference file. Nothing written through this editor is saved until
        // commit at the end of the method.
        SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // "name" is copied with no fallback, unlike the fields below, each of which falls back to
        // "na", "Normal", "1.0" or 0 when its key is missing.
        editor.putString("name", pKapValues.get("name"));

        if(!pKapValues.containsKey("employeeid"))
            editor.putString("employeeid", "na");
        else
            editor.putString("employeeid", pKapValues.get("employeeid"));

        // A missing "sssid" and a non-numeric one both give 0. For example, "17" stores 17, while
        // "x7" hits the catch and stores 0.
        if(!pKapValues.containsKey("sssid"))
            editor.putInt("sssid", 0);
        else{
            try{
                editor.putInt("sssid", Integer.parseInt(pKapValues.get("sssid")));
            }catch (Exception e){
                 editor.putInt("sssid", 0);
            }
        }

        // The server's "storecode" is stored under the local key "outletname", which is not the
        // key the server uses.
        if(!pKapValues.containsKey("storecode"))
            editor.putString("outletname", "na");
        else
            editor.putString("outletname", pKapValues.get("storecode"));

        if(!pKapValues.containsKey("apm"))
            editor.putString("apm", "na");
        else
            editor.putString("apm", pKapValues.get("apm"));

        // "internaltype" is written only when "type" is present. When it is missing, "type"
        // becomes "na" but "internaltype" keeps whatever an earlier login left.
        if(!pKapValues.containsKey("type"))
            editor.putString("type", "na");
        else{
            String lType = pKapValues.get("type");
            editor.putString("internaltype", lType);
            editor.putString("type", lType);
        }

        // The server key "spalert" is stored locally as "command", and it defaults to "Normal".
        if(!pKapValues.containsKey("spalert"))
            editor.putString("command", "Normal");
        else
            editor.putString("command", pKapValues.get("spalert"));

        if(!pKapValues.containsKey("superlock"))
            editor.putString("superlock", "Normal");
        else
            editor.putString("superlock", pKapValues.get("superlock"));

        if(!pKapValues.containsKey("funding"))
            editor.putString("funding", "na");
        else
            editor.putString("funding", pKapValues.get("funding"));

        // Without a server value, "srvversion" is stored as "1.0".
        if(!pKapValues.containsKey("srvversion"))
            editor.putString("srvversion", "1.0");
        else
            editor.putString("srvversion", pKapValues.get("srvversion"));

        if(!pKapValues.containsKey("outletcode"))
            editor.putString("outletcode", "na");
        else
            editor.putString("outletcode", pKapValues.get("outletcode"));

        // demo1 is also kept in a local variable, because the isdemo check below compares it with
        // this device's IMEI.
        String lDemo1 = "";
        if(!pKapValues.containsKey("demo1")){
            editor.putString("demo1", "na");
            lDemo1 = "na";
        }else{
            lDemo1 = pKapValues.get("demo1");
            editor.putString("demo1", lDemo1);
        }

        // The server key "casualleaves" is stored locally as "leaves". A missing or non-numeric
        // value stores 0.
        if(!pKapValues.containsKey("casualleaves"))
            editor.putInt("leaves", 0);
        else {
            try {
                editor.putInt("leaves", Integer.parseInt(pKapValues.get("casualleaves")));
            }catch (Exception e){
                editor.putInt("leaves", 0);
            }
        }

        if(!pKapValues.containsKey("compoff"))
            editor.putInt("compoff", 0);
        else {
            try {
                editor.putInt("compoff", Integer.parseInt(pKapValues.get("compoff")));
            }catch (Exception e){
                editor.putInt("compoff", 0);
            }
        }

        // "server" is a comma-separated list whose first two numbers become the two flags. Each
        // number is parsed in its own try. For "1,0" both values are stored, 1 and 0. For "1"
        // alone, the second index fails and forcemobileinsales falls back to 0 while
        // allowwithoutphoto keeps 1.
        if(!pKapValues.containsKey("server")){
            editor.putInt("allowwithoutphoto", 0);
            editor.putInt("forcemobileinsales", 0);
        }else{
            String lVer = pKapValues.get("server");

            try {
                editor.putInt("allowwithoutphoto", Integer.parseInt(lVer.split(",")[0]));
            }catch (Exception e){
                editor.putInt("allowwithoutphoto", 0);
            }
            try {
                editor.putInt("forcemobileinsales", Integer.parseInt(lVer.split(",")[1]));
            }catch (Exception e){
                editor.putInt("forcemobileinsales", 0);
            }
        }

        if(!pKapValues.containsKey("weekoff")){
            editor.putString("weekoff", "na");
        }else
            editor.putString("weekoff", pKapValues.get("weekoff"));

        String lDemo2 = "";
        if(!pKapValues.containsKey("demo2")){
            editor.putString("demo2", "na");
            lDemo2 = "na";
        } else {
            lDemo2 = pKapValues.get("demo2");
            editor.putString("demo2", lDemo2);
        }

        if(!pKapValues.containsKey("mobile")){
            editor.putString("mobile", "na");
        } else
            editor.putString("mobile", pKapValues.get("mobile"));



        boolean lVersionChnaged = false;
        String lServerDeviceDetails = pKapValues.get("devicename");
        if (lServerDeviceDetails.compareToIgnoreCase(lDeviceDetails) != 0)
            lVersionChnaged = true;
        String lServerAccName = pKapValues.get("accname");
        if (lServerAccName.compareToIgnoreCase(lAccName) != 0)
            lVersionChnaged = true;
        // isdemo is 1 only when the device IMEI equals demo1 or demo2, ignoring case; otherwise it
        // is 0. A missing demo value was set to "na" above, so it matches only an IMEI that is
        // literally "na".
        if ((lIMEIOfDevice.compareToIgnoreCase(lDemo1) != 0) && (lIMEIOfDevice.compareToIgnoreCase(lDemo2) != 0))
            editor.putInt("isdemo", 0);
        else {
            Calendar c = Calendar.getInstance();
            // The date is built without zero padding, as day/month/year. Calendar.MONTH counts
            // from 0, hence the +1, so day 5 of the third month gives "5/3/" followed by the year.
            String lDate = c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
            String lDateUsed = pKapValues.get("dateused");
            if (lDateUsed.compareToIgnoreCase(lDate) != 0)
                lVersionChnaged = true;
            editor.putInt("isdemo", 1);
        }
        String lServerVersion = pKapValues.get("version");

        if (lServerVersion.compareToIgnoreCase("" + version) != 0)
            lVersionChnaged = true;

        boolean lPasswordChanged = false;
        if (pPassword.compareTo(pNewPassword) != 0)
            lPasswordChanged = true;
        // Whole seconds since the epoch, stored as a string. The throttling in
        // saveGCMRegistrationID and saveServerLog uses the same unit for its own keys.
        long secs = (new java.util.Date().getTime()) / 1000;

        editor.putString("lastupdatelogin", secs + "");
        // Records the credentials and code used for this login. "code" is the value the other
        // methods read to find the current user.
        editor.putString("lastpassword", pPassword);
        editor.putString("lastcode", pUsername);
        editor.putString("code", pUsername);
        editor.commit();
        return 0;
    }

    /**
     * Logs in against a spreadsheet list feed instead of the app server. Returns 0 on success.
     * Returns 1 on any failure, with the reason appended to pMessage. During the call, "code" is
     * first the username, then "error", and only at the very end the username again.
     */
    public static int checkLogin(Messenger pMessenger, String pUsername, String pPassword, int lDepartment, boolean pIMEILogin
                                 , Context pContext, String pNewPassword, boolean pBypass, StringBuilder pMessage) {

        SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", 0);
        SharedPreferences.Editor editor = prefs.edit();

        // These three values are committed at once, before any network call, so they are stored
        // even if the lookup below fails.
        editor.putString("code", pUsername);
        editor.putInt("department", lDepartment);
        editor.putString("type", "RSM");
        editor.commit();

        // A fresh editor for the writes that follow, since the first batch has already been
        // committed.
        editor = prefs.edit();

        String lIMEIOfDevice = svUtils.getIMEIofDevice(pContext);
        // A double quote in the username or password is rejected before any request is sent,
        // because the password is placed inside quotes in the filter. "code" is set to "error" on
        // this path.
        if (pUsername.indexOf('"') >= 0 || pPassword.indexOf('"') >= 0) {
            editor.putString("code", "error");
            editor.commit();
            pMessage.append("Check Id/Password/Department");
            return 1;
        }
        svGoogleTokenServer lToeknServer = new svGoogleTokenServer(pContext, pMessenger, true);
        // queryValue leaves an all-digit code bare and quotes anything else, while the password is
        // always quoted. For example, 1234 and pw give code=1234 AND password="pw", and A12 gives
        // code="A12".
        String lSearchQuery = "code=" + queryValue(pUsername) + " AND password=\"" + pPassword + "\"";
        // Bypass drops the password condition, so the row is matched by code alone.
        if(pBypass){
            lSearchQuery = "code=" + queryValue(pUsername);
        }

        ListFeed lListFeed = lToeknServer.getRowData(svServerPaths.getParallelLoginURL(pContext), lSearchQuery);

        // "code" is committed as "error" before the result is checked. Every early return below
        // therefore leaves the user logged out, and only the final write at the end restores the
        // username.
        editor.putString("code", "error");
        editor.commit();

        // A null feed means the request itself failed. An empty feed is handled separately by the
        // count check below.
        if (lListFeed == null) {
            svUtilities.writetolog("Security Not Cleared");
            pMessage.append("Security Not Cleared");
            return 1;
        } else {
            try {
                svUtilities.writetolog("Security Cleared");
                // After the check passes, a leftover "Logger.txt" is deleted. Any error while
                // doing this is swallowed, so it cannot block the login.
                if (svFileSystem.isFileExits("Logger.txt")) {
                    File file = new File(svFileSystem.getFullPath("Logger.txt"));
                    file.delete();
                }
            } catch (Exception e){}
        }

        // Exactly one row must match. Zero rows (wrong credentials) and several rows (an ambiguous
        // code) both fail with the same message.
        if (lListFeed.getEntries().size() != 1) {
            pMessage.append("Check Id/Password/Department");
            return 1;
        }

        ListEntry row = lListFeed.getEntries().get(0);
        // The null checks below treat a column that is absent from this row as null. "code" is
        // taken from the row here, then overwritten with pUsername before commit.
        editor.putString("name", row.getCustomElements().getValue("name"));
        editor.putString("code", row.getCustomElements().getValue("code"));

        // The type is kept in lType for the role check near the end of the method.
        String lType = row.getCustomElements().getValue("type");
        editor.putString("internaltype", lType);
        editor.putString("type", lType);

        try {
            // A missing column or a non-numeric value both end in the catch, which stores 0.
            editor.putInt("sssid", Integer.parseInt(row.getCustomElements().getValue("sssid").toString()));
        } catch (Exception e) {
            editor.putInt("sssid", 0);
        }

        if(row.getCustomElements().getValue("apm") == null){
            editor.putString("apm", "na");
        }else
            editor.putString("apm", row.getCustomElements().getValue("apm").toString());

        if(row.getCustomElements().getValue("agencyid") == null){
            editor.putString("agencyid", "na");
        }
        else
            editor.putString("agencyid", row.getCustomElements().getValue("agencyid").toString());

        if(row.getCustomElements().getValue("employeeid") == null){
            editor.putString("employeeid", "na");
        }else
            editor.putString("employeeid", row.getCustomElements().getValue("employeeid").toString());

        if(row.getCustomElements().getValue("outletcode") == null){
            editor.putString("outletcode", "na");
        }else
            editor.putString("outletcode", row.getCustomElements().getValue("outletcode").toString());

        // The try blocks around outletname and funding swallow errors without writing a value, so
        // on failure the key keeps what an earlier login stored.
        try {
            if (row.getCustomElements().getValue("outletname") == null) {
                editor.putString("outletname", "na");
            } else
                editor.putString("outletname", row.getCustomElements().getValue("outletname").toString());
        } catch (Exception e) {
        }

        try {
            if(row.getCustomElements().getValue("funding") == null){
                editor.putString("funding", "na");
            }else
                editor.putString("funding", row.getCustomElements().getValue("funding").toString());
        }catch (Exception e){
        }

        if(row.getCustomElements().getValue("weekoff") == null){
            editor.putString("weekoff", "na");
        }else
            editor.putString("weekoff", row.getCustomElements().getValue("weekoff"));

        if(row.getCustomElements().getValue("mobile") == null){
            editor.putString("mobile", "na");
        }else
            editor.putString("mobile", row.getCustomElements().getValue("mobile"));

        if(row.getCustomElements().getValue("email") == null){
            editor.putString("email", "na");
        }else
            editor.putString("email", row.getCustomElements().getValue("email"));


        try {
            // "server" carries six comma-separated fields, in this order: allowwithoutphoto,
            // forcemobileinsales, srvversion, forcelocation, forcefacedetection,
            // forceordercollect. For example, "1,0,2.1,1,0,0" stores each field in turn. Fewer
            // than six parts, or a field that is not a number where one is expected, jumps to the
            // catch.
            if (row.getCustomElements().getValue("server") == null) {
                editor.putInt("allowwithoutphoto", 0);
                editor.putInt("forcemobileinsales", 1);
                editor.putString("srvversion", "1.0");
                editor.putInt("forcelocation", 0);
                editor.putInt("forcefacedetection", 0);
                editor.putInt("forceordercollect", 0);
            } else {
                String lVer = row.getCustomElements().getValue("server");
                String[] lLeaves = lVer.split(",");
                editor.putInt("allowwithoutphoto", Integer.parseInt(lLeaves[0]));
                editor.putInt("forcemobileinsales", Integer.parseInt(lLeaves[1]));
                editor.putString("srvversion", lLeaves[2]);
                editor.putInt("forcelocation", Integer.parseInt(lLeaves[3]));
                editor.putInt("forcefacedetection", Integer.parseInt(lLeaves[4]));
                editor.putInt("forceordercollect", Integer.parseInt(lLeaves[5]));
            }
        } catch (Exception e) {
            // The catch rewrites all six defaults. Because a later put replaces an earlier one in
            // the same editor, fields already stored from a partial list are reset as well. The
            // default for forcemobileinsales here is 1, whereas checkLoginL uses 0.
            editor.putInt("allowwithoutphoto", 0);
            editor.putInt("forcemobileinsales", 1);
            editor.putString("srvversion", "1.0");
            editor.putInt("forcelocation", 0);
            editor.putInt("forcefacedetection", 0);
            editor.putInt("forceordercollect", 0);
        }

        // leaves and compoff fall back to 0 both when the column is missing and when its value
        // does not parse.
        try {
            if (row.getCustomElements().getValue("leaves") == null) {
                editor.putInt("leaves", 0);
            } else
                editor.putInt("leaves", Integer.parseInt(row.getCustomElements().getValue("leaves")));
        } catch (Exception e) {
            editor.putInt("leaves", 0);
        }

        try {
            if (row.getCustomElements().getValue("compoff") == null) {
                editor.putInt("compoff", 0);
            } else
                editor.putInt("compoff", Integer.parseInt(row.getCustomElements().getValue("compoff")));
        } catch (Exception e) {
            editor.putInt("compoff", 0);
        }

        // These fallbacks ("Normal", "CDIT-GT") are used only when reading the value throws.
        try {
            editor.putString("command", row.getCustomElements().getValue("spalert"));
        } catch (Exception e) {
            editor.putString("command", "Normal");
        }

        try {
            editor.putString("superlock", row.getCustomElements().getValue("superlock"));
        } catch (Exception e) {
            editor.putString("superlock", "Normal");
        }

        try {
            editor.putString("storelocation", row.getCustomElements().getValue("storelocation"));
        } catch (Exception e) {
            editor.putString("storelocation", "Normal");
        }

        try {
            editor.putString("outlettype", row.getCustomElements().getValue("outlettype"));
        } catch (Exception e) {
            editor.putString("outlettype", "CDIT-GT");
        }

        // correcttime is set to true on every successful parallel login.
        editor.putBoolean("correcttime", true);

        long secs = (new java.util.Date().getTime()) / 1000;

        // The empty branch leaves "lasttokenchecktime" untouched for the types TSM, ASM, RSM and
        // ZSM, compared without regard to case. Every other type has it reset to "0".
        if (0 == lType.compareToIgnoreCase("TSM") || 0 == lType.compareToIgnoreCase("ASM") ||
            0 == lType.compareToIgnoreCase("RSM") || 0 == lType.compareToIgnoreCase("ZSM")) {
        }else{
            editor.putString("lasttokenchecktime", "0");
        }
        // Final writes. "code" gets the username back in place of the "error" committed earlier,
        // and the single commit below stores everything at once.
        editor.putString("lastupdatelogin", secs + "");
        editor.putString("lastpassword", pPassword);
        editor.putString("lastcode", pUsername);
        editor.putInt("lastdepartment", lDepartment);
        editor.putString("code", pUsername);

        editor.commit();
        return 0;
    }

    /**
     * Returns the value unchanged when it is non-empty and made only of the digits 0 to 9;
     * anything else is wrapped in double quotes. For example, "1234" stays 1234, "12a" becomes
     * "12a" in quotes, and "" becomes a pair of quotes. Quotes inside the value are not escaped,
     * so callers check with canStandInQuery first.
     */
    public static String queryValue(String pValue) {
        // Starting from false for an empty string means that an empty value is quoted and never
        // left bare.
        boolean lNumeric = pValue.length() > 0;
        // The loop stops at the first character that is not a digit, since lNumeric turns false
        // and ends the condition.
        for (int i = 0; i < pValue.length() && lNumeric; i++) {
            char c = pValue.charAt(i);
            lNumeric = c >= '0' && c <= '9';
        }
        return lNumeric ? pValue : "\"" + pValue + "\"";
    }

    /**
     * Whether pValue can stand in a list-feed filter as a value: the filter has no escape, so a
     * quote or backslash cannot.
     */
    public static boolean canStandInQuery(String pValue) {
        // The empty string passes, since neither character can be found in it.
        return pValue.indexOf('"') < 0 && pValue.indexOf('\\') < 0;
    }

    /**
     * Marks attendance for pSharedCode by updating the row with that code in the sheet whose URL
     * is stored in preferences. It reports the outcome through the Messenger and returns the
     * server's status, where 1 means the data was set. Which values are written depends on whether
     * pDoneBy is the same person and whether offline data is in use.
     */
    public static int setAttendancebyUser(Messenger mMessenger, String pPath, int pStatus, String pMessage, Context pContext,
                                          svGPSData pGPSdata, String pSharedCode, String pDoneBy, String pMarkType, String pTarget) {
        int lDay = svUtilities.getDay();
        String lMonth = svUtilities.getMonth();
        int lYear = svUtilities.getYear();
        String lAppend = "";

        String lBook = svUtils.getAttendanceBookName(lDay) + lMonth + "_" + lYear;
        SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", 0);

        int lSharedDemo = 0;
        String lSharedType = "error";
        String lLatitude = "0.0";
        String lLongitude = "0.0";
        String lAccuracy = "0";
        String lAddress = "NA";
        boolean bUseOffline = false;
        String lOfflineData = "NA";
        String lTour = "na";
        // Every value here has a fallback, so a fresh install sends 0.0 coordinates, "NA" as the
        // address and no offline data.
        if (prefs != null) {
            lSharedType = prefs.getString("type", "error");
            lSharedDemo = prefs.getInt("isdemo", 0);
            lLatitude = prefs.getString("Latitude", "0.0");
            lLongitude = prefs.getString("Longitude", "0.0");
            lAccuracy = prefs.getString("Accuracy", "0");
            lAddress = prefs.getString("Address", "NA");
            bUseOffline = prefs.getBoolean("UseOffline", false);
            lOfflineData = prefs.getString("OfflineData", "");
            lTour = prefs.getString("TourType", "");
        }

        String lTimeOffline = "";
        String lLocationOffline = "";
        // OfflineData is split on "---"; part 1 is the location and part 2 is the time. For
        // example, "a---12.9,77.5---10:15" gives the location 12.9,77.5 and the time 10:15. A
        // string with fewer than three parts throws here.
        if(bUseOffline){
            String lOffData = lOfflineData;
            String[] lOffDataV = lOffData.split("---");
            lTimeOffline = lOffDataV[2];
            lLocationOffline = lOffDataV[1];
        }

        sendMessage(mMessenger, 1, "Marking Attendance in server ...");

        String i1STruth = "none";
        // An empty image path is sent as "none", so the column is never blank.
        if (0 == pPath.length())
            i1STruth = "none";
        else
            i1STruth = pPath;

        // The message is prefixed "Demo :" or "NoDemo :" according to the isdemo flag stored at
        // login.
        if (1 == lSharedDemo)
            pMessage = "Demo :" + pMessage;
        else
            pMessage = "NoDemo :" + pMessage;


        // lNames and lValues are parallel, name i pairing with value i. lNoCheckValues holds the
        // column names that are passed to the server in the no-check list.
        List<String> lNoCheckValues = new ArrayList<String>();
        List<String> lNames = new ArrayList<String>();
        List<String> lValues = new ArrayList<String>();
        lNames.add("imageurl" + lAppend);
        lValues.add(i1STruth);
        lNames.add("status" + lAppend);
        lValues.add(pStatus + "");
        lNames.add("storename");
        lValues.add(lTour);

        // statussss is 30 when the person marking is the user themself (case-insensitive
        // equality), and 15 when someone else marks for them.
        lNames.add("statussss" + lAppend);
        if (true == pDoneBy.equalsIgnoreCase(pSharedCode))
            lValues.add("30");
        else
            lValues.add("15");

        // In offline mode the recorded offline time goes into both time columns; otherwise both
        // get the current time.
        if(bUseOffline){
            lNames.add("time" + lAppend);
            lValues.add(lTimeOffline);
            lNames.add("timesss" + lAppend);
            lValues.add(lTimeOffline);
        }else {
            lNames.add("time" + lAppend);
            lValues.add(svUtilities.getTime());
            lNames.add("timesss" + lAppend);
            lValues.add(svUtilities.getTime());
        }

        lNames.add("modifiedtime");
        lValues.add("0");
        lNames.add("message" + lAppend);
        lValues.add(pMessage);

        String lLocation = lLatitude + "," + lLongitude + "," + lAccuracy + "," + lAddress;
        // The location column is added only when users mark themselves, so a mark made on someone
        // else's behalf never writes a location. An offline mark carries ",Offline Marked" after
        // the stored location.
        if (0 == pDoneBy.compareToIgnoreCase(pSharedCode)) {
            lLocation = lLatitude + "," + lLongitude + "," + lAccuracy + "," + lAddress;

            lNames.add("location" + lAppend);
            if(bUseOffline){
                lValues.add(lLocationOffline + ",Offline Marked");
            }else
                lValues.add(lLocation);
        }

        lNoCheckValues.add("time");
        lNoCheckValues.add("timesss");
        lNoCheckValues.add("timeout");
        lNoCheckValues.add("timesssout");
        lNoCheckValues.add("location");
        lNoCheckValues.add("locationout");
        lNoCheckValues.add("storename");

        String lSearchQuery = lDay + "";
        // The row is found by code, with pSharedCode inserted without quotes.
        lSearchQuery = "code=" + pSharedCode;

        svGoogleTokenServer lToeknServer = new svGoogleTokenServer(pContext, mMessenger);

        // The in-sheet URL is used by default. pMarkType "MarkOut", in any case, switches to the
        // out-sheet URL. A URL that was never stored comes back as "".
        String lSheetURL = prefs.getString("sheetinurl","");

        if(0 == pMarkType.compareToIgnoreCase("MarkOut")){
            lSheetURL = prefs.getString("sheetouturl","");
        }

        // 1 is read as success and any other status as failure; that status is also what the
        // method returns.
        int lStatus = lToeknServer.updateDataOnServer(lSheetURL, lSearchQuery, lNames, lValues, lNoCheckValues);

        if (1 == lStatus) {
            sendMessage(mMessenger, 1, "Data set successfully in server ...");
        } else
            sendMessage(mMessenger, 1, "Unable to set data");

        return lStatus;
    }

    /**
     * A direct pass-through to the shared svGoogleServer instance, with all arguments unchanged.
     */
    public static int getDatafromServer(Messenger pMessenger, String pWorkBook, String pSheetName,
                                        String pQuery, List<String> pHeaderValues, List<String> pStringValues,
                                        String pCacheFileName, Boolean pCheckDate, String pMarkType) {
        svGoogleServer lgServer = svGoogleServer.getInstance();

        return lgServer.getDatafromServer(pMessenger, pWorkBook, pSheetName, pQuery,
            pHeaderValues, pStringValues, pCacheFileName, pCheckDate, pMarkType);
    }

    /**
     * Builds a Message whose arg1 is pMessageId and whose bundle holds the text under "message".
     * Every exception is caught and printed, including the one thrown for a null pMessenger, so
     * callers carry on even when nobody is listening.
     */
    static void sendMessage(Messenger pMessenger, int pMessageId, String pMessage) {
        Message m = new Message();
        Bundle b = new Bundle();
        b.putString("message", pMessage);
        m.setData(b);
        m.arg1 = pMessageId;

        try {
            pMessenger.send(m);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one row and turns the status into a user message: 3 gives "Duplicate Entry", 2 and 0
     * give "Unable to Update", and any other value gives "Data Updated.Thanks.". The status is
     * returned unchanged in every case, so callers test it themselves, usually against 1.
     */
    public static int addToServer(Messenger pMessenger, String pBook, String pSheet, String pQuery,
                                  List<String> pNames, List<String> pValues) {
        int lStatus;
        svGoogleServer lgServer = svGoogleServer.getInstance();
        lStatus = lgServer.insertDataInServer(pMessenger, pBook, pSheet, pQuery, pNames, pValues);
        if (3 == lStatus) {
            sendMessage(pMessenger, 1, "Duplicate Entry");
            return lStatus;
        } else if (2 == lStatus){
            sendMessage(pMessenger, 1, "Unable to Update");
            return lStatus;
        } else if (0 == lStatus){
            sendMessage(pMessenger, 1, "Unable to Update");
            return lStatus;
        }

        sendMessage(pMessenger, 1, "Data Updated.Thanks.");
        return lStatus;
    }

    /**
     * Looks up the recipient's row by uin in the table at svServerPaths.getGCMLOG and takes its
     * second value as the registration ID. Unless that ID is "na", it pushes pMessage to it.
     * Returns the lookup status, or 0 if anything throws.
     */
    public static int saveNewMessage(Messenger pMessenger, String pMessage, String pTo, String pFrom, Context pContext) {
        sendMessage(pMessenger, 1, "Connecting to message server...");

        int lStatus = 0;
        List<String> pHeaderValues = new ArrayList<>();
        List<String> pStringValues = new ArrayList<>();

        try {
            svGoogleTokenServer lToeknServer = new svGoogleTokenServer(pContext, pMessenger);
            // The cache file name combines the recipient with year, month and day, so each
            // recipient gets a separate cache for each day.
            String lCacheFileName = "gshadata" + pTo + "d" + svUtilities.getYear() +
                svUtilities.getMonth() + svUtilities.getDay() + "a.bin";
            lStatus = lToeknServer.getDatafromServer(svServerPaths.getGCMLOG(pContext),
                "uin=" + pTo, pHeaderValues, pStringValues, lCacheFileName, false);
            // An empty result sends nothing. A result with only one value throws at get(1), and
            // the catch then returns 0.
            if(0 != pStringValues.size()){
                String lGCMID = pStringValues.get(1);
                if (0 != lGCMID.compareToIgnoreCase("na"))
                    svGCMUtilities.sendGCMMessage(pContext, lGCMID, pMessage, pFrom);
            }

        } catch (Exception e) {
            lStatus = 0;
        }
        return lStatus;
    }

    /**
     * pCode must be an integer string; otherwise parseInt throws before the try below. Codes are
     * split 200 per book. For code 450, the book is 450/200+1 = 3 and the sheet is 450−400 = 50,
     * giving "sms_3_a" and "a50a". For code 200, the result is book 2 and sheet "a0a". Returns 2
     * for a null or empty feed, 1 after handling a message or finishing the rows, and 0 when
     * handling a row throws.
     */
    public static int checkNewMessages(Messenger pMessenger, Context pContext, String pCode) {
        int lCode = Integer.parseInt(pCode);
        int lTargetBook = (lCode / 200) + 1;
        int lTargetSheet = lCode - ((lTargetBook - 1) * 200);

        String lBook = "sms_" + lTargetBook + "_a";
        String lSheet = "a" + lTargetSheet + "a";
        String lSearchQuery = "";

        ListFeed lListFeed = svGoogleServer.getInstance().getListFeed(pMessenger, lBook, lSheet, lSearchQuery, "");
        if (lListFeed == null || lListFeed.getEntries().size() < 1) {
            return 2;
        } else {
            int lSize = lListFeed.getEntries().size();

            // Rows are handled in order. The first ordinary message is shown through sendSMS as
            // "Messenger :<from>", its row is deleted, and the method returns, so each call
            // delivers at most one ordinary message.
            for (int i = 0; i < lSize; i++) {
                ListEntry row = lListFeed.getEntries().get(i);
                String lMessage = "";
                if (null != row.getCustomElements().getValue("message"))
                    lMessage = row.getCustomElements().getValue("message").toString();

                String lFrom = "";
                try {
                    if (null != row.getCustomElements().getValue("from"))
                        lFrom = row.getCustomElements().getValue("from").toString();

                    // Rows from "SYSTEMCOMMAND" are commands. "RESET" sets "code" to "error",
                    // which logs the user out, then deletes the row and returns. "DELETE <name>"
                    // removes the named cache file, keeps the row and moves on to the next one.
                    // Any other command is skipped.
                    if (!lFrom.equals("SYSTEMCOMMAND")) {
                        svUtilities.sendSMS(pContext,"Messenger :"+lFrom,lMessage);
                        row.delete();
                        return 1;
                    } else {
                        if (lMessage.equals("RESET")) {
                            SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", 0);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("code", "error");
                            editor.commit();
                            row.delete();
                            return 1;
                        } else if(lMessage.startsWith("DELETE")){
                            String[] lStringValues = lMessage.split(" ");
                            // The file name is the second word of the message. A bare "DELETE"
                            // with no name throws here, and the catch returns 0.
                            svUtilities.removeCacheFile(lStringValues[1]);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0;
                } catch (ServiceException e) {
                    e.printStackTrace();
                    return 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        }

        return 1;
    }

    /**
     * Writes one status into the monthly attendance book. The sheet is the month number from 1 to
     * 12, because Calendar.MONTH counts from 0. The column is "s" followed by the day of the
     * month, so on the 7th the value goes into column s7 of the row where code equals pCode.
     */
    public static int setMonthlyAttendace(Messenger pMssenger, int pCode, int pStatusIndex) {


        Calendar c = Calendar.getInstance();
        String lBook = "attendance_main";
        String lSheet = (c.get(Calendar.MONTH) + 1) + "";
        String lSearchQuery = "code=" + pCode;

        List<String> lNames = new ArrayList<String>();
        List<String> lValues = new ArrayList<String>();
        List<String> lNoCheckValues = new ArrayList<String>();

        lNames.add("s" + c.get(Calendar.DATE));
        lValues.add(pStatusIndex + "");

        svGoogleServer lgServer = svGoogleServer.getInstance();
        int lStatus = lgServer.updateDataOnServer(pMssenger, lBook, lSheet, lSearchQuery, lNames, lValues, lNoCheckValues, "");

        if (1 == lStatus) {
            sendMessage(pMssenger, 1, "Data set successfully in server ...");
        } else
            sendMessage(pMssenger, 1, "Unable to set data");

        return lStatus;
    }

    /**
     * Writes stock quantities into the outlet's row of pBook's "data" sheet, then checks that the
     * server echoes them back. Returns 1 when every quantity matches, 2 when the feed cannot be
     * fetched or an SSS user does not own the outlet, and 0 on any exception or after the retries
     * run out.
     */
    public static int updateModelListForStock(Context pContext, Messenger pMessenger,
                                              List<String> pModelNamelist,
                                              List<String> pModelQuantitylist, String pOutletCode, String pBook) {
        try {

            SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", 0);
            String lSharedType = null;
            String lSharedCode = null;
            String lSharedName = null;

            if (null != prefs) {
                lSharedType = prefs.getString("type", "error");
                lSharedCode = prefs.getString("code", "error");
                lSharedName = prefs.getString("name", "error");
            }

            String lSearchQuery = "outletcode=\"" + pOutletCode + "\"";
            // An outlet code that starts with a digit is matched without quotes. An empty code
            // throws at charAt, and the outer catch returns 0.
            if (true == Character.isDigit(pOutletCode.charAt(0)))
                lSearchQuery = "outletcode=" + pOutletCode;

            ListFeed listFeed = svGoogleServer.getInstance().getListFeed(pMessenger,
                pBook, "data", lSearchQuery, "");
            if (listFeed == null) {
                sendMessage(pMessenger, 1, "Unable to connect.");
                return 2;
            } if(0 == listFeed.getEntries().size()){

            }

            ListEntry row = listFeed.getEntries().get(0);
            String lszSSSName = row.getCustomElements().getValue("TL".toLowerCase());

            // The ownership check applies only to type "SSS". It compares the row's "tl" column
            // with the stored name, ignoring case; other types may update any outlet.
            if ((0 == lSharedType.compareToIgnoreCase("SSS")) &&
                (0 != lszSSSName.compareToIgnoreCase(lSharedName))) {
                sendMessage(pMessenger, 1, "This outlet is not under you.");
                return 2;
            }

            CustomElementCollection lCustomElements = row.getCustomElements();
            // Names and quantities are paired by index, so the quantity list must be at least as
            // long as the name list. A column name is the model name lowercased, with dots and
            // spaces removed; for example, "Model X.1" becomes "modelx1".
            for (int i = 0; i < pModelNamelist.size(); i++) {
                String lName = pModelNamelist.get(i);
                lName = lName.toLowerCase();
                lName = lName.replace(".", "");
                lName = lName.replace(" ", "");

                String lQty = pModelQuantitylist.get(i);
                lCustomElements.setValueLocal(lName, lQty);
            }

            lCustomElements.setValueLocal("uin", "" + lSharedCode);
            int lDay = svUtilities.getDay();
            String lMonth = svUtilities.getMonth();
            int lYear = svUtilities.getYear();
            String lentry = "" + lYear;
            // entrytime is YYYYMMDD with zero-padded month and day, so month "3" and day 9 produce
            // the year followed by "0309".
            if (Integer.parseInt(lMonth) < 10)
                lentry += "0" + lMonth;
            else
                lentry += lMonth;
            if (lDay < 10)
                lentry += "0" + lDay;
            else
                lentry += lDay;

            lCustomElements.setValueLocal("entrytime", lentry);

            // retry the update up to three times until the server echoes back every quantity
            boolean bSuccess = false;
            int lCount = 0;
            while (false == bSuccess && lCount < 3) {

                bSuccess = true;
                // update() sends the locally set values and returns the row as the server now
                // holds it, and that returned row is what gets checked.
                ListEntry lNewRow = row.update();

                for (int i = 0; i < pModelNamelist.size(); i++) {
                    String lName = pModelNamelist.get(i);
                    if (null != lName) {
                        lName = lName.toLowerCase();
                        lName = lName.replace(".", "");
                        lName = lName.replace(" ", "");

                        String lValue = lNewRow.getCustomElements().getValue(lName);

                        // The check compares values ignoring case and stops at the first mismatch.
                        // On a mismatch it sends the row again, counts one attempt and restarts
                        // the outer loop, which gives up after three failed checks. A column
                        // missing from the returned row yields null here, and the outer catch
                        // turns that into 0.
                        if (0 != lValue.compareToIgnoreCase(pModelQuantitylist.get(i))) {
                            ListEntry entry = row.update();
                            bSuccess = false;
                            ++lCount;
                            break;
                        }
                    }
                }

                if (true == bSuccess)
                    return 1;
            }

            return 0;

        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } catch (ServiceException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Adds one grievance row to the "grievance" book, in the sheet named after the current year.
     * It passes no duplicate query, so identical grievances are all kept. The sss value is -1 when
     * no sssid was stored. The status column starts as "localhr", and the three action columns
     * start as "none".
     */
    public static int saveNewGrievance(Context pContext, Messenger pMessenger, String pMessage, String pType) {
        SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", 0);
        String lSharedCode = null;
        int lSharedSSSId = 0;

        if (null != prefs) {
            lSharedCode = prefs.getString("code", "error");
            lSharedSSSId = prefs.getInt("sssid", -1);
        }

        String lBook = "grievance";
        String lSheet = "" + svUtilities.getYear();

        List<String> lNames = new ArrayList<String>();
        List<String> lValues = new ArrayList<String>();

        lNames.add("uin");
        lNames.add("sss");
        lNames.add("apm");
        lNames.add("type");
        lNames.add("message");
        lNames.add("date");
        lNames.add("status");
        lNames.add("actiontaken");
        lNames.add("hoaction");
        lNames.add("actionby");

        lValues.add(lSharedCode);
        lValues.add("" + lSharedSSSId);
        lValues.add("na");
        lValues.add(pType);
        lValues.add(pMessage);
        lValues.add(svUtilities.getDate());
        lValues.add("localhr");
        lValues.add("none");
        lValues.add("none");
        lValues.add("none");

        return addToServer(pMessenger, lBook, lSheet, "", lNames, lValues);
    }

    /**
     * Saves a store visit as one row in the book for the current month and year. Returns 4 when no
     * user is logged in ("code" starts with "error"); otherwise it returns addToServer's status,
     * where 3 means this user already saved this outlet on this date.
     */
    public static int saveStoreLocation(Context pContext, Messenger pMessenger, svGPSData pGPSdata,
                                        String pStoreName, String pRemarks, String pExtraParams, String pAddress) {
        SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", 0);
        String lSharedCode = null;
        String lSharedname = null;
        int lSharedSSSId = 0;

        if (null != prefs) {
            lSharedCode = prefs.getString("code", "error");
            lSharedSSSId = prefs.getInt("sssid", -1);
            lSharedname = prefs.getString("name", "error");
        }

        if (lSharedCode.startsWith("error"))
            return 4;

        String lMonth = svUtilities.getMonth();
        int lYear = svUtilities.getYear();

        String lBook = "storelocation_" + lMonth + "_" + lYear;
        String lSheet = "data";

        List<String> lNames = new ArrayList<String>();
        List<String> lValues = new ArrayList<String>();

        lNames.add("uin");
        lNames.add("date");
        lNames.add("time");
        lNames.add("outlet");
        lNames.add("location");
        lNames.add("ppc");
        lNames.add("gold");
        lNames.add("name");
        lNames.add("access");
        lNames.add("brand");
        lNames.add("remarks");
        lNames.add("address");
        lNames.add("modifiedtime");

        // Values pair with names by position. As a result, "location" gets the coordinates, "ppc"
        // gets the device-tracking string, "gold" gets pExtraParams, "access" gets the sssid and
        // "brand" gets "na".
        lValues.add(lSharedCode);
        lValues.add(svUtilities.getDate());
        lValues.add("" + svUtilities.getTime());
        lValues.add(pStoreName);
        lValues.add(pGPSdata.getLatitude() + "," + pGPSdata.getLongitude() + "," + pGPSdata.getAccuracy());


        // The tracking string is the IMEI, then "YES" or "NO" for mock settings, then the result
        // of the mock-permission app check, all joined by commas.
        String lExtraTracking = svUtils.getIMEIofDevice(pContext);
        if(svUtils.isMockSettingsON(pContext))
            lExtraTracking += ",YES";
        else
            lExtraTracking += ",NO";
        lExtraTracking += "," + svUtils.areThereMockPermissionApps(pContext);

        lValues.add(lExtraTracking);
        lValues.add(pExtraParams);
        lValues.add(lSharedname);
        lValues.add("" + lSharedSSSId);
        lValues.add("na");
        lValues.add(pRemarks);
        lValues.add(pAddress);
        lValues.add("0");

        // find duplicates
        String lSearchQuery = "uin=" + lSharedCode + " AND date=" + svUtilities.getDate() + " AND outlet=\"" + pStoreName + "\"";

        // The duplicate query matches the same user, the same date and the same outlet, with the
        // outlet name quoted. When such a row already exists, addToServer gets status 3 and tells
        // the user "Duplicate Entry".
        return addToServer(pMessenger, lBook, lSheet, lSearchQuery, lNames, lValues);
    }

    /**
     * Stores the push registration ID in the row for the current uin, at most once every three
     * hours for each user and device. The timestamp is saved only when the server returns 1, so a
     * failed attempt is retried on the next call. Errors are printed and swallowed.
     */
    public static void saveGCMRegistrationID(Context pContext, String regid) {
        try {
            SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", 0);

            String lIMEIOfDevice = svUtils.getIMEIofDevice(pContext);
            String lSharedCode = null;
            String lLastUpdate = "0";

            if (null != prefs) {
                lSharedCode = prefs.getString("code", "error");
            }

            // The key joins the code and the IMEI, so a new user or device finds no stored time.
            // The default "0" then makes the time difference large enough to update straight away.
            String lKey = "lastgcmupdateserver" + lSharedCode + lIMEIOfDevice;
            if (null != prefs) {
                lLastUpdate = prefs.getString(lKey, "0");
            }

            long secs = (new java.util.Date().getTime()) / 1000;
            double lDiff = secs - Long.parseLong(lLastUpdate);

            // For example, with a stored time of 1000 and a current time of 11000, the difference
            // of 10000 seconds is under 10800, so no update is sent.
            if (lDiff < 60 * 60 * 3) // less than 3 hours
                return;

            String lQuery = "uin=" + lSharedCode;
            List<String> lNames = new ArrayList<String>();
            List<String> lValues = new ArrayList<String>();
            List<String> lCkeck = new ArrayList<String>();

            lNames.add("gcmid");
            lNames.add("modifiedtime");

            lValues.add(regid);
            lValues.add("0");

            int lStatus = 0;
            // A null Messenger is passed, so any progress messages meant for it go nowhere.
            svGoogleTokenServer lToeknServer = new svGoogleTokenServer(pContext, null);

            lStatus = lToeknServer.updateDataOnServer(svServerPaths.getGCMLOG(pContext), lQuery, lNames, lValues, lCkeck);
            if (1 == lStatus) {
                long secs1 = (new java.util.Date().getTime()) / 1000;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(lKey, secs1 + "");
                editor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts one row of device details for this user and IMEI, at most once every 12 hours (43200
     * seconds). It does nothing while "code" is "error". The timestamp is saved only on status 1.
     * Any exception, including a failed package lookup, abandons the log without touching the
     * stored time.
     */
    public static void saveServerLog(Context pContext) {
        try {
            SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", 0);

            String lIMEIOfDevice = svUtils.getIMEIofDevice(pContext);
            String lSharedCode = null;
            String lLastUpdate = "0";

            if (null != prefs) {
                lSharedCode = prefs.getString("code", "error");
            }

            if (lSharedCode.compareToIgnoreCase("error") == 0)
                return;

            String lKey = "lastupdateserver" + lSharedCode + lIMEIOfDevice;
            if (null != prefs) {
                lLastUpdate = prefs.getString(lKey, "0");
            }

            long secs = (new java.util.Date().getTime()) / 1000;
            double lDiff = secs - Long.parseLong(lLastUpdate);
            if (lDiff < 60 * 60 * 12) // less than 12 hours
                return;

            List<String> lNames = new ArrayList<String>();
            List<String> lValues = new ArrayList<String>();
            List<String> lCkeck = new ArrayList<String>();
            // getLocation is called first, and getGPSLocation then fills lGPSdata, whose latitude,
            // longitude and accuracy become the "location" column.
            svGPSManager gGPSTracker = new svGPSManager(pContext, 0L, 0L);
            gGPSTracker.getLocation();
            svGPSData lGPSdata = new svGPSData();
            gGPSTracker.getGPSLocation(lGPSdata);

            lNames.add("imei");
            lValues.add(lIMEIOfDevice);
            lNames.add("code");
            lValues.add(lSharedCode);
            lNames.add("location");
            lValues.add(lGPSdata.getLatitude() + "," + lGPSdata.getLongitude() +
                "," + lGPSdata.getAccuracy());
            lNames.add("mac");
            lValues.add(svUtilities.getMacAddr());
            lNames.add("towerinfo");
            lValues.add(svUtils.getTowerInfo(pContext));
            PackageInfo pInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
            String version = pInfo.versionName;
            lNames.add("version");
            lValues.add(version);
            String lAccName = svUtils.getAccNumber(pContext);
            lNames.add("accname");
            lValues.add(lAccName);
            lNames.add("devicename");
            lValues.add(svUtilities.getDeviceName());

            lNames.add("android");
            lValues.add(svUtilities.getAndroidVersion());
            lNames.add("dateused");
            lValues.add(svUtilities.getCompleteDateTime());

            lNames.add("modifiedtime");
            lValues.add("0");

            int lStatus = 0;
            svGoogleTokenServer lToeknServer = new svGoogleTokenServer(pContext, null);
            // The row is matched by both code and IMEI, so the same user on two devices keeps two
            // rows. updateInsertDataOnServer is used so that the first log for a pair can also
            // create the row.
            String lQuery = "code=" + lSharedCode + " AND imei=" + lIMEIOfDevice;

            lStatus = lToeknServer.updateInsertDataOnServer(svServerPaths.getMobileServerLOG(pContext), lQuery, lNames, lValues, lCkeck);
            if (1 == lStatus) {
                secs = (new java.util.Date().getTime()) / 1000;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(lKey, secs + "");
                editor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the cell feed of the "imei" sheet in the "setup" book with the query code=4, and
     * prints each cell to standard output. Returns 2 when the feed is null and 1 otherwise; no
     * value is passed back to the caller.
     */
    public static int getGCMID(Messenger pMessenger){
        String lBook = "setup";
        String lSheetName = "imei";
        String lSearchQuery = "code=4";

        CellFeed lFeed = svGoogleServer.getInstance().getCellFeed(pMessenger, lBook, lSheetName, lSearchQuery);
        if(null == lFeed)
            return 2;
        for (CellEntry cell : lFeed.getEntries()) {
            // Keeps only the text after the last '/', so an ID ending in ".../abc" prints as
            // "abc".
            String shortId = cell.getId().substring(cell.getId().lastIndexOf('/') + 1);
            System.out.println(" -- Cell(" + shortId + "/" + cell.getTitle().getPlainText()
                + ") formula(" + cell.getCell().getInputValue()
                + ") numeric(" + cell.getCell().getNumericValue()
                + ") value(" + cell.getCell().getValue() + ")");
        }

        return 1;
    }

    /**
     * Uploads a photo and then adds a row pointing to it in pBook/pSheet. Returns 3 when the image
     * is too large or the upload fails; otherwise it returns addToServer's status. The upload
     * happens before the row insert, so a failed insert can leave an uploaded photo with no row.
     */
    public static int setPhotoOnServer(Context pContext, String pBook, String pSheet, String pQuery, String pAlbumName,
                                       Messenger pMessenger, String pType, String pTag, String lEmpID, String pPath,
                                       String pRemarks, int pSize) {

        SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", 0);
        String lSharedCode = null;

        if (null != prefs) {
            lSharedCode = prefs.getString("code", "error");
        }

        int lDay = svUtilities.getDay();
        String lMonth = svUtilities.getMonth();
        int lYear = svUtilities.getYear();

        String lentry = "" + lYear;
        // dateadded is built as YYYYMMDD with zero-padded month and day, the same format as
        // updateModelListForStock.
        if (Integer.parseInt(lMonth) < 10)
            lentry += "0" + lMonth;
        else
            lentry += lMonth;
        if (lDay < 10)
            lentry += "0" + lDay;
        else
            lentry += lDay;

        sendMessage(pMessenger, 1, "File Compressed.Processing...");

        long lheight = svUtilities.decodeFileMAX(pPath, pSize);
        // A result of 0 from decodeFileMAX stops the method before any upload, telling the user to
        // lower the camera resolution.
        if (0 == lheight) {
            sendMessage(pMessenger, 1, "Big Image.Change Camera resolution manually to less than 2MP");
            return 3;
        }

        svGoogleTokenServer lTokenServer = new svGoogleTokenServer(pContext, pMessenger);
        svMediaData lMediaData = lTokenServer.saveMediaOnServer(pPath, lSharedCode, pTag, "image/jpeg", false);

        if (null == lMediaData) {
            sendMessage(pMessenger, 1, "Unable to Add Photo..");
            return 3;
        } else
            sendMessage(pMessenger, 1, "Photo Added , Indexing Photo..");

        List<String> lNames = new ArrayList<String>();
        List<String> lValues = new ArrayList<String>();

        lNames.add("uin");
        lNames.add("dateadded");
        lNames.add("remarks");
        lNames.add("type");
        lNames.add("url");

        lNames.add("addedby");
        lNames.add("approvedby");
        lNames.add("status");
        lNames.add("modifiedtime");

        lValues.add(lEmpID);
        lValues.add(lentry);
        lValues.add(pRemarks);
        lValues.add(pType);

        // The URL comes from the media data returned by the upload. approvedby receives the full
        // date-time with the user's code appended, and status starts as "na".
        lValues.add(lMediaData.mURL);
        lValues.add(lSharedCode);
        lValues.add(svUtilities.getCompleteDateTime() + lSharedCode);
        lValues.add("na");
        lValues.add("0");

        sendMessage(pMessenger, 1, "Adding Data To Server ..");
        return addToServer(pMessenger, pBook, pSheet, "", lNames, lValues);
    }

    /**
     * Uploads a visual-merchandising photo for an outlet and adds a row to "visual_mer_data" that
     * holds its link. Returns 2 when the outlet code fails the check, 3 when the upload fails, and
     * otherwise addToServer's status.
     */
    public static int setGSBOnServer(Context pContext, Messenger pMessenger, String lEmpID, String pPath,
                                     int pColumnNumber) {
        SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", 0);
        String lSharedCode = null;

        if (null != prefs) {
            lSharedCode = prefs.getString("code", "error");
        }

        sendMessage(pMessenger, 1, "Checking Duplicates..");

        try{
            // Everything after the first character must parse as an integer. For example, "O123"
            // passes, "Oabc" returns 2, and a one-character code fails on the empty remainder.
            int lOutletcode = Integer.parseInt(lEmpID.substring(1));
        }catch (Exception e){
            sendMessage(pMessenger, 1, "Check Outlet Code");
            return 2;
        }

        // A short path only triggers a warning; the method still goes on to the upload.
        if (pPath.length() < 2) {
            sendMessage(pMessenger, 1, "Select file again...");
        }

        String lAppend = "";
        // Column numbers 2 to 6 select the tag prefix gsb, sisl, sisr, sisc or gsbv. For outlet
        // "O123" with column 2, the tag becomes "gsbO123gsb". Any other number leaves the prefix
        // empty.
        if (2 == pColumnNumber)
            lAppend = "gsb";
        else if (3 == pColumnNumber)
            lAppend = "sisl";
        else if (4 == pColumnNumber)
            lAppend = "sisr";
        else if (5 == pColumnNumber)
            lAppend = "sisc";
        else if (6 == pColumnNumber)
            lAppend = "gsbv";

        String lTag = lAppend + lEmpID + lAppend;
        svUtils.getMetatag(pPath);
        sendMessage(pMessenger, 1, "Adding Photo TO Server ..");

        svGoogleTokenServer lTokenServer = new svGoogleTokenServer(pContext, pMessenger);
        svMediaData lMediaData = lTokenServer.saveMediaOnServer(pPath, lSharedCode, lTag, "image/jpeg", false);

        if (null == lMediaData) {
            sendMessage(pMessenger, 1, "Unable to Add Photo..");
            return 3;
        }

        List<String> lNames = new ArrayList<String>();
        List<String> lValues = new ArrayList<String>();

        lNames.add("outletcode");
        lNames.add("TL".toLowerCase());
        lNames.add("gsb");
        lNames.add("sisleft");
        lNames.add("sisright");
        lNames.add("siscentre");
        lNames.add("videolink");
        lNames.add("remarks");
        lNames.add("updatedate");
        lNames.add("addedby");
        lNames.add("active");
        lNames.add("modifiedtime");

        lValues.add(lEmpID);
        lValues.add("na");
        String lLink = lMediaData.mURL;
        lValues.add("na");
        lValues.add("na");
        lValues.add("na");
        lValues.add("na");
        lValues.add("na");
        lValues.add("na");
        lValues.add(svUtilities.getDate());
        lValues.add(lSharedCode);
        lValues.add("yes");
        lValues.add("0");

        // The link replaces the value at index pColumnNumber. Indexes 2 to 6 line up with gsb,
        // sisleft, sisright, siscentre and videolink, so for example 3 puts the link under
        // sisleft. An index outside 0 to 11 makes set throw.
        lValues.set(pColumnNumber, lLink);

        sendMessage(pMessenger, 1, "Adding Data To Server ..");
        return addToServer(pMessenger, "visual_mer_data", "data", "", lNames, lValues);
    }

    /**
     * Saves scores for an outlet in the sheet for the current month of that year's book. When the
     * row exists, the given headers and values update it. Otherwise a placeholder row is inserted
     * first, then updated the same way. Returns the update status, or 2 when the outlet code fails
     * the check, the feed cannot be fetched or the insert does not return 1.
     */
    public static int saveVMParams(Context pContext, Messenger pMessenger, String pOutletCode,
                                   List<String> pHeaders, List<String> pValues) {
        int lDay = svUtilities.getDay();
        String lMonth = svUtilities.getMonth();
        int lYear = svUtilities.getYear();

        int lOutletcode = 0;
        try{
            // Uses the same outlet-code rule as setGSBOnServer: the text after the first character
            // must be an integer.
            lOutletcode = Integer.parseInt(pOutletCode.substring(1));
        }catch (Exception e){
            sendMessage(pMessenger, 1, "Check Outlet Code");
            return 2;
        }

        String lSearchQueryOutlet = "outletcode=" + pOutletCode;
        String lBook = "vmparam_" + lYear;
        String lSheet = "a" + lMonth + "a";

        List<String> lNoCheckValues1 = new ArrayList<String>();

        ListFeed listFeed = svGoogleServer.getInstance().getListFeed(pMessenger,
            lBook, lSheet, lSearchQueryOutlet, "");
        if (listFeed == null) {
            sendMessage(pMessenger, 1, "Unable to connect.");
            return 2;
        } else if (listFeed.getEntries().size() > 0 ){
            return svGoogleServer.getInstance().updateDataOnServer(pMessenger,
                lBook, lSheet, lSearchQueryOutlet, pHeaders, pValues, lNoCheckValues1, "");
        }

        List<String> lNames = new ArrayList<String>();
        List<String> lValues = new ArrayList<String>();

        lNames.add("outletcode" );
        lNames.add("dateadded");
        lNames.add("TL".toLowerCase());
        lNames.add("FFH".toLowerCase());
        lNames.add("manact" );
        lNames.add("manper" );
        lNames.add("manscore" );

        lNames.add("demoact" );
        lNames.add("demoout" );
        lNames.add("demoper" );
        lNames.add("demoscore" );

        lNames.add("dummiesact" );
        lNames.add("dummiesoutlet" );
        lNames.add("dummiesper" );
        lNames.add("dummiesscore" );

        lNames.add("shelfact" );
        lNames.add("shelfoutlet" );
        lNames.add("shelfper" );
        lNames.add("shelfscore" );

        lNames.add("inshopact" );
        lNames.add("inshopoutlet" );
        lNames.add("inshopper" );
        lNames.add("inshopscore" );

        lNames.add("sisact" );
        lNames.add("sisoutlet" );
        lNames.add("sisper" );
        lNames.add("sisscore");

        lNames.add("gsbact" );
        lNames.add("gsboutlet" );
        lNames.add("gsbposition" );
        lNames.add("gsbscore" );

        lNames.add("fixtureact" );
        lNames.add("fixtureoutlet" );
        lNames.add("fixtureper" );
        lNames.add("fixturescore" );

        lNames.add("finalscore" );

        lValues.add(pOutletCode);
        lValues.add(svUtilities.getDate());

        // The 36 column names above are filled with the outlet code, the date and 34 "na" values,
        // so every column in the new row has a value before the update runs.
        for (int i1 = 0; i1 < 34; ++i1)
            lValues.add("na");

        int lStatus = addToServer(pMessenger, lBook, lSheet, lSearchQueryOutlet, lNames, lValues);
        // The update runs only when the insert returns 1. A duplicate (status 3) or a failed
        // insert first shows addToServer's message and then "Unable to connect.", and the method
        // returns 2.
        if (1 == lStatus) {
            return svGoogleServer.getInstance().updateDataOnServer(pMessenger,
                lBook, lSheet, lSearchQueryOutlet, pHeaders, pValues, lNoCheckValues1, "");
        } else
            sendMessage(pMessenger, 1, "Unable to connect.");

        return 2;
    }

    /**
     * Writes the GPS latitude and longitude into the outlet's row of "outletmaster". The outlet
     * code is always quoted in the query, and a null Messenger is passed, so no progress text is
     * sent. Returns the update status.
     */
    public static int tagOutlet(Context pMarkActivity, Messenger pMessenger, svGPSData pGPSdata, String pOutletCode) {
        String lBook = "outletmaster";
        String lSheet = "data";
        String lSearchQueryOutlet = "outletcode=\"" + pOutletCode + "\"";

        List<String> lNames = new ArrayList<String>();
        List<String> lValues = new ArrayList<String>();
        List<String> lNoCheckValues = new ArrayList<String>();
        lNames.add("latitude");
        lNames.add("longitude");

        lValues.add(pGPSdata.getLatitude() + "");
        lValues.add(pGPSdata.getLongitude() + "");

        return svGoogleServer.getInstance().updateDataOnServer(null, lBook, lSheet, lSearchQueryOutlet,
            lNames, lValues, lNoCheckValues, "");
    }

    /**
     * Adds a row that records a document URL for pCode in the "data" sheet of the book named
     * pSheetname, and returns addToServer's status. No duplicate query is passed, so repeated
     * calls add repeated rows.
     */
    public static int setDocumentOnServer(Context pContext, Messenger pMessenger, String pPath, int pDocType,
                                          String pCode, String pRemarks, String pSheetname, String pName) {

        int lDay = svUtilities.getDay();
        String lMonth = svUtilities.getMonth();
        int lYear = svUtilities.getYear();

        SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", 0);
        String lSharedCode = null;

        if (null != prefs) {
            lSharedCode = prefs.getString("code", "error");
        }

        sendMessage(pMessenger, 1, "Setting Data in server ...");

        List<String> lNames = new ArrayList<String>();
        List<String> lValues = new ArrayList<String>();

        lNames.add("uin");
        lNames.add("dateadded");
        lNames.add("remarks");
        lNames.add("type");
        lNames.add("url");
        lNames.add("approvedby");
        lNames.add("modifiedtime");

        lValues.add(pCode);
        // This date is day/month/year joined as given, which differs from the YYYYMMDD form that
        // setPhotoOnServer uses for the same column name.
        lValues.add(lDay + "/" + lMonth + "/" + lYear);
        lValues.add(pRemarks);
        lValues.add(pDocType + "");
        lValues.add(pPath);
        lValues.add("none");
        lValues.add("0");

        sendMessage(pMessenger, 1, "Adding Data To Server ..");

        return addToServer(pMessenger, pSheetname, "data", "", lNames, lValues);
    }

    /**
     * Passes all arguments unchanged to the shared svGoogleServer and returns its status.
     */
    public static int updateDataOnServer(Messenger pMessenger, String pBook, String pSheet, String pQuery,
                                         List<String> pHeaders, List<String> pValues, List<String> pValuesNoCheck,
                                         String pMarktype) {

        return svGoogleServer.getInstance().updateDataOnServer(pMessenger, pBook, pSheet, pQuery,
            pHeaders, pValues, pValuesNoCheck, pMarktype);
    }

    /**
     * Reads svGoogleServer's static mLastError directly.
     */
    public static int getLasterror(){
        return svGoogleServer.mLastError;
    }

    /**
     * Passes all arguments unchanged to the shared svGoogleServer's update-or-insert call and
     * returns its status.
     */
    public static int updateInsertDataOnServer(Messenger pMessenger, String pBook, String pSheet,
                                               String pQuery, List<String> pHeaders, List<String> pValues,
                                               List<String> pValuesNoCheck) {
        return svGoogleServer.getInstance().updateInsertDataOnServer(pMessenger, pBook, pSheet, pQuery,
            pHeaders, pValues, pValuesNoCheck);
    }

    /**
     * Returns the shared svGoogleServer's SpreadsheetService, passing "" as the second argument.
     */
    public static SpreadsheetService getService(Messenger mMessenger) {
        return (svGoogleServer.getInstance().getService(mMessenger,""));
    }
}
