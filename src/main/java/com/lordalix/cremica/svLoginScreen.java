/*
 * Drives the login screen: on start it reads the saved session from the app's shared preferences
 * and then either prefills the form, repeats the login, re-syncs the token server or goes straight
 * to routing. Server work (login, re-sync, password reset) runs on plain worker threads. Those
 * threads report back by posting numbered messages through mMessenger to the handler built in
 * createMessageHandler, which turns each code into a status line or a dialog. Every successful
 * path ends in logSuccess, which checks automatic date-time and permissions, then uses the stored
 * superlock, command, code and department to open the next activity or show a lock dialog.
 */
package com.lordalix.cremica;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lordalix.cremica.hr.svESICDataEntry;
import com.lordalix.cremica.hr.svResetPasswordOneTime;
import com.lordalix.cremica.menus.svMainMenuAdmin;
import com.lordalix.cremica.menus.svMainMenuAdminTT;
import com.lordalix.cremica.offline.svOfflineAddress;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.svActivity.svQuestionAnswer;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svMailer;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svSharedPref;
import com.lordalix.cremica.utils.svUtils;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Its state lives mostly in the "com.lordalix.cremica.app" preferences and the form views; beyond
 * the field below, it only assigns the handler and messenger in onCreate.
 */
public class svLoginScreen extends svUITemplateBlank {

    /**
     * Set to this in onCreate so the anonymous Runnables can pass the activity as a Context;
     * inside a Runnable, this would be the Runnable itself.
     */
    svLoginScreen gLoginContext;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sv_layout_login_main);

        // The handler must exist before the Messenger wraps it, and both must be set before any
        // branch below starts a worker thread that posts to mMessenger.
        createMessageHandler();
        mMessenger = new Messenger(gMessageHandler);

        gLoginContext = this;

        svFileSystem.getApplicationDirectory();


        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        {
            SharedPreferences lShared = getSharedPreferences("com.lordalix.cremica.app", 0);
            if (lShared != null) {
                // A code of "error" (the default) means no stored login, so the form is only
                // prefilled; any other value is taken as a logged-in session.
                String lCode = lShared.getString("code", "error");
                String lLastUpdate = lShared.getString("lastupdatelogin", "0");
                String lLastUpdateToken = lShared.getString("lasttokenchecktime", "0");
                if (lCode.startsWith("error")) {
                    // The prefill is skipped entirely while automatic date-time is off, so the
                    // dialog (case 3) is the only visible result.
                    if (svUtils.isAutoDateTime(gLoginContext) == false) {
                        sendhandlerMessage(3, "Please set Date & Time in Auto Mode.Go to Settings -> Date & Time and change the settings.");
                    } else {
                        String lPassword = lShared.getString("lastpassword", "");
                        String lUsername = lShared.getString("lastcode", "");
                        int lSelectedDepartment = lShared.getInt("lastdepartment", 0);
                        EditText lUsernameV;
                        lUsernameV = (EditText) findViewById(R.id.userName);
                        EditText lPasswordV;
                        lPasswordV = (EditText) findViewById(R.id.password);

                        final RadioGroup group;
                        group = (RadioGroup) findViewById(R.id.radioGroupDepartment);

                        lUsernameV.setText(lUsername);
                        lPasswordV.setText(lPassword);
                        checkDepartment(group, lSelectedDepartment);
                    }
                } else {
                    // Times are compared in whole seconds. The next test re-runs login when more
                    // than 2160 * 10 = 21600 seconds (six hours) have passed since
                    // "lastupdatelogin"; for example, a stored 1000 with now at 30000 gives 29000,
                    // which is over the limit.
                    long secs = (new Date().getTime()) / 1000;

                    // check for password change once in six hours.
                    if (((double) (secs - Long.parseLong(lLastUpdate))) > (2160 * 10)) {
                        String lPassword = lShared.getString("lastpassword", "");
                        String lUsername = lShared.getString("lastcode", "");
                        int lSelectedDepartment = lShared.getInt("lastdepartment", 0);

                        EditText lUsernameV;
                        lUsernameV = (EditText) findViewById(R.id.userName);
                        EditText lPasswordV;
                        lPasswordV = (EditText) findViewById(R.id.password);

                        final RadioGroup group;
                        group = (RadioGroup) findViewById(R.id.radioGroupDepartment);

                        lUsernameV.setText(lUsername);
                        lPasswordV.setText(lPassword);
                        checkDepartment(group, lSelectedDepartment);

                        // The form is filled first because login reads the username, password and
                        // checked department straight from these views.
                        login(false);
                    } else {
                        // If the login is recent, the token-server check uses "lasttokenchecktime"
                        // with a limit of 3600 * 5 = 18000 seconds; otherwise the screen routes
                        // straight through logSuccess.
                        secs = (new Date().getTime()) / 1000;

                        // check for Google Server Configuration once in 5 hours.
                        if (((double) (secs - Long.parseLong(lLastUpdateToken))) > (3600 * 5)) {
                            reloadServer();
                        } else {
                            logSuccess();
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks every child whose label maps to the given department ID, so if several labels match,
     * the last one stays checked. Every child must be a RadioButton for the cast to hold.
     */
    private void checkDepartment(RadioGroup pGroup, int pDepartment) {
        for (int i = 0; i < pGroup.getChildCount(); i++) {
            RadioButton lRadio = (RadioButton) pGroup.getChildAt(i);
            if (svServerPaths.getDepartmentID(lRadio.getText().toString()) == pDepartment) {
                pGroup.check(lRadio.getId());
            }
        }
    }

    /**
     * Shows an indeterminate dialog, then builds a svGoogleTokenServer on a worker thread with the
     * activity and messenger. It dismisses the dialog and continues to logSuccess once that
     * constructor returns.
     */
    private void reloadServer() {
        final ProgressDialog progressDialog = new ProgressDialog(gLoginContext);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Server Re-Sync...");
        progressDialog.show();

        Thread t = new Thread(new Runnable() {
            public void run() {
                svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gLoginContext, mMessenger);
                progressDialog.dismiss();
                logSuccess();
            }
        });
        t.start();
    }

    /**
     * The else-if chain stops at the first denied permission: fine/coarse location, internet, read
     * storage, write storage. It returns true only if none of the tested checks fails.
     */
    private boolean checkPermissions() {
        boolean bResult = true;

        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(gLoginContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(gLoginContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            bResult = false;
        } else if ((Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(gLoginContext, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)) {
            bResult = false;
        } else if ((Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(gLoginContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            bResult = false;
        } else if ((Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(gLoginContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            bResult = false;
        }

        return bResult;
    }

    /**
     * Routing order: automatic date-time, then permissions, then superlock, then the stored
     * command. Failing either of the first two shows a case-6 dialog and goes no further.
     */
    public void logSuccess() {

        if (svUtils.isAutoDateTime(gLoginContext) == false) {
            sendhandlerMessage(6, "Please set Date & Time in Auto Mode.Go to Settings -> Date & Time and change the settings.");
        } else {
            boolean bCheck = checkPermissions();
            if (bCheck == false) {
                // Opens this package's app-details settings page so the user can grant what
                // checkPermissions found missing.
                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:com.lordalix.cremica")));
                sendhandlerMessage(6, "Please give permissions in Settings->Apps");
            } else {
                Intent intentPresent = null;
                SharedPreferences lShared = null;
                String lSharedCommand = null;
                String lSuperLock = null;
                String lCode = null;
                int lSharedCode = 0;
                int lLastDepartment = -1;
                String lPassword = "";

                // The defaults "Normal", "Normal" and "error" make an empty preferences file route
                // like a normal session.
                lShared = getSharedPreferences("com.lordalix.cremica.app", 0);
                if (lShared != null) {
                    lSharedCommand = lShared.getString("command", "Normal");
                    lSuperLock = lShared.getString("superlock", "Normal");
                    lCode = lShared.getString("code", "error");

                    lPassword = lShared.getString("lastpassword", "");
                    lLastDepartment = lShared.getInt("lastdepartment", 0);
                }

                // Any superlock value other than "Normal" (case-insensitive) blocks every route,
                // and its text is shown in a case-2 dialog.
                if (lSuperLock.compareToIgnoreCase("Normal") == 0) {
                    if (lSharedCommand.compareToIgnoreCase("Normal") == 0) {

                        try {
                            // A non-numeric code makes parseInt throw, which the empty catch
                            // swallows, so the forced password change is skipped and the normal
                            // menu opens.
                            lSharedCode = Integer.parseInt(lCode);
                            if ((lPassword.compareTo("test1234") == 0 || lPassword.compareTo("intex1234") == 0)) {
                                // A password matching one of the two literals forces a change only
                                // on days where both remainders agree. For example, code 501 gives
                                // 0, so a day value of 9 opens the change screen and 10 does not.
                                // The early return leaves this activity open behind it.
                                if ((svUtilities.getDay() % 3) == (lSharedCode % 3)) {
                                    startChangePassword();
                                    return;
                                }
                            }
                        } catch (Exception e) {

                        }

                        // normal screen
                        if (lCode.compareToIgnoreCase("501") == 0 && lLastDepartment == 6) {
                            // Code "501" with last department 6 gets the TT admin menu; every
                            // other pair gets the standard admin menu. finish() removes the login
                            // screen from the back stack.
                            intentPresent = new Intent(this, svMainMenuAdminTT.class);
                        } else {
                            intentPresent = new Intent(this, svMainMenuAdmin.class);
                        }
                        startActivity(intentPresent);
                        finish();
                    } else if (lSharedCommand.compareToIgnoreCase("Survey") == 0) {
                        // The survey route opens the question screen on the fixed book and sheet
                        // names passed as extras.
                        intentPresent = new Intent(this, svQuestionAnswer.class);
                        intentPresent.putExtra("BookName", "questionanswer");
                        intentPresent.putExtra("SheetName", "TrainingEvaluation");
                        startActivity(intentPresent);
                        finish();
                    } else if (lSharedCommand.compareToIgnoreCase("ESICDATA") == 0) {
                        intentPresent = new Intent(this, svESICDataEntry.class);
                        startActivity(intentPresent);
                        finish();
                    } else if (lSharedCommand.startsWith("Alert")) {
                        sendhandlerMessage(3, lSharedCommand);
                    } else if (lSharedCommand.startsWith("Locked")) {
                        sendhandlerMessage(2, lSharedCommand);
                    } else {

                        // Any unrecognised command routes like "Normal" but without the forced
                        // password-change check.
                        if (lCode.compareToIgnoreCase("501") == 0 && lLastDepartment == 6) {
                            intentPresent = new Intent(this, svMainMenuAdminTT.class);
                        } else {
                            intentPresent = new Intent(this, svMainMenuAdmin.class);
                        }
                        startActivity(intentPresent);
                        finish();
                    }
                } else {
                    sendhandlerMessage(2, lSuperLock);
                }
            }
        }
    }

    /**
     * One click handler for all the buttons, dispatched on view ID. The IMEI button differs from
     * plain login only in passing true to login.
     */
    public void onUserPasswwordClick(View view) {
        super.onAttachedToWindow();
        // Do something depending on the ID of the clicked button.
        switch (view.getId()) {
            case R.id.login:
                login(false);
                break;
            case R.id.btn_Mark_offline:
                Intent lIntent = new Intent(this, svOfflineAddress.class);
                startActivity(lIntent);
                break;
            case R.id.imei_login:
                login(true);
                break;
            case R.id.resetpassword:
                resetPassword();
                break;

            case R.id.img_option_imageviewt:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(svServerPaths.APP_WEBSITE_URL));
                startActivity(browserIntent);
                break;
            default:
                break;
        }
    }


    /**
     * The whole reset runs on a worker thread, and every outcome reaches the user only as a
     * handler message: case 1 for lookup status, case 4 for the final result.
     */
    private void resetPassword() {
        Thread t = new Thread(new Runnable() {
            public void run() {

                String lUsername;

                lUsername = ((EditText) findViewById(R.id.userName)).getText().toString();
                if (lUsername.length() < 1) {
                    sendhandlerMessage(1, "Enter Username");
                } else if (!svMobileServer.canStandInQuery(lUsername)) {
                    sendhandlerMessage(1, "No Data Found.");
                } else {
                    sendhandlerMessage(1, "Connecting to Server");
                    // The login sheet is chosen by the stored department: store the checked one first, as checkLogin does.
                    RadioButton lChecked = (RadioButton) findViewById(((RadioGroup) findViewById(R.id.radioGroupDepartment)).getCheckedRadioButtonId());
                    getSharedPreferences("com.lordalix.cremica.app", 0).edit().putInt("department", svServerPaths.getDepartmentID(lChecked.getText().toString())).commit();
                    List<String> gHeaderlist = new ArrayList<String>();
                    List<String> gValueslist = new ArrayList<String>();

                    svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gLoginContext, mMessenger);
                    String lLoginURL = svServerPaths.getParallelLoginURL(gLoginContext);
                    String lQuery = "code=" + svMobileServer.queryValue(lUsername);
                    // Status 1 means success, 2 no matching row and 0 no connection; any other
                    // value is reported as a fetch failure.
                    int lStatus = lToeknServer.getDatafromServer(lLoginURL, lQuery, gHeaderlist, gValueslist, "", false);

                    if (lStatus != 1) {
                        if (lStatus == 2) {
                            sendhandlerMessage(1, "No Data Found.");
                        } else if (lStatus == 0) {
                            sendhandlerMessage(1, "Could Not Connect.");
                        } else {
                            sendhandlerMessage(1, "Unable to Fetch Data.");
                        }
                    } else {
                        // Column 12 of the returned row is used as the mail recipient.
                        String lTo = gValueslist.get(12);
                        // The stored password is replaced by a new one, which alone is mailed.
                        String lNewPassword = "p" + Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36);
                        List<String> lNames = new ArrayList<String>();
                        List<String> lValues = new ArrayList<String>();
                        lNames.add("password");
                        lValues.add(lNewPassword);
                        // The server is updated before any mail is sent. If the update fails,
                        // nothing is mailed; if the mail fails afterwards, the server already
                        // holds the new password.
                        if (lToeknServer.updateDataOnServer(lLoginURL, lQuery, lNames, lValues, new ArrayList<String>()) != 1) {
                            sendhandlerMessage(4, "Unable to reset password.");
                            return;
                        }
                        String lBody = "Your Password is " + lNewPassword;

                        svMailer lMailer = new svMailer(lTo, "Your Password", lBody);

                        try {
                            if (lMailer.send()) {
                                sendhandlerMessage(4, "Password mail sent to your email address.");
                            } else {
                                sendhandlerMessage(4, "Unable to send mail.");
                            }

                        } catch (Exception e) {
                            sendhandlerMessage(4, "Unable to send mail.");
                        }
                    }
                }
            }
        });
        t.start();

    }

    /**
     * Opens the one-time password change screen with fixed extras. The employee-code field is
     * hidden only when the stored svSharedPref type is "HO". This activity is not finished.
     */
    private void startChangePassword() {
        Intent lIntent = new Intent(this, svResetPasswordOneTime.class);
        lIntent.putExtra("type", "ISA");
        lIntent.putExtra("ShowMyInEmpList", true);
        lIntent.putExtra("ShowEmployeeSelect", false);
        svSharedPref lPref = new svSharedPref(gLoginContext);
        if (lPref.getType().compareToIgnoreCase("HO") == 0) {
            lIntent.putExtra("ShowEmployeeCode", false);
        }
        startActivity(lIntent);
    }

    /**
     * Shows a progress dialog, then runs the server check on a worker thread. The dialog is
     * dismissed on both outcomes.
     */
    private void login(final boolean pIMEILogin) {
        final ProgressDialog progressDialog = new ProgressDialog(gLoginContext);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Logging In..");
        progressDialog.show();

        Thread t = new Thread(new Runnable() {
            public void run() {
                SharedPreferences preferences = gLoginContext.getSharedPreferences("com.lordalix.cremica.app", 0);
                SharedPreferences.Editor editor = preferences.edit();
                // Blanks the stored registration ID and commits it before checkLogin runs.
                editor.putString("gcmregistration_id", "");
                editor.commit();

                EditText lUsername;
                EditText lPassword;
                int lDepartment = 1;

                lUsername = (EditText) findViewById(R.id.userName);
                lPassword = (EditText) findViewById(R.id.password);

                RadioGroup lSpinnerDepartment;
                lSpinnerDepartment = (RadioGroup) findViewById(R.id.radioGroupDepartment);
                // lDepartment first holds the checked button's view ID, then is overwritten with
                // the department ID mapped from that button's label.
                lDepartment = lSpinnerDepartment.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) findViewById(lDepartment);
                lDepartment = svServerPaths.getDepartmentID(radioButton.getText().toString());
                StringBuilder pMessage = new StringBuilder("");
                // The password text is passed twice, once for each of two checkLogin parameters.
                // pMessage collects the text shown through a case-1 message when the status is
                // non-zero; status 0 continues to logSuccess.
                int lStatus = svMobileServer.checkLogin(mMessenger, lUsername.getText().toString(), lPassword.getText().toString(), lDepartment, pIMEILogin, gLoginContext, lPassword.getText().toString(), false, pMessage);
                if (lStatus != 0) {
                    sendhandlerMessage(1, pMessage.toString());
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    logSuccess();
                }
            }
        });
        t.start();
    }

    /**
     * Created in onCreate on the main thread, so messages posted from worker threads are handled
     * there. Each code used in this class (1, 2, 3, 4, 6) has a case here, reading the "message"
     * string from the bundle.
     */
    private void createMessageHandler() {
        gMessageHandler = new Handler() {
            public void handleMessage(Message msg) {
                Bundle lData = null;
                lData = msg.getData();
                switch (msg.arg1) {
                    case 1:
                        // Code 1 only updates the status line; the other codes open dialogs.
                        sendStatusMessage(lData.getString("message"));
                        break;
                    // Codes 2 and 6 both show the same plain dialog. Codes 3 and 4 use dialogBox
                    // with 2 and 1 as the third argument.
                    case 2: // error screen
                        svUtils.dialogBoxNormal(gLoginContext, lData.getString("message"));
                        break;
                    case 3:
                        svUtils.dialogBox(gLoginContext, lData.getString("message"), 2);
                        break;
                    case 4:
                        svUtils.dialogBox(gLoginContext, lData.getString("message"), 1);
                        break;
                    case 6:
                        svUtils.dialogBoxNormal(gLoginContext, lData.getString("message"));
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
