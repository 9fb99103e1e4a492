/*
 * Runs a screen that fetches rows from a spreadsheet-backed server and hands them to the shared UI
 * handler for display. onCreate reads the book, sheet, query, cache file and display flags from
 * the launching intent or, after recreation, from the saved state, then shows or hides the
 * spinners, labels and edit row to match. A button tap or the get-data menu item calls
 * startLoading, which shows a progress dialog and runs loadStockData on a new thread.
 * loadStockData builds the query from gQuery and the selected spinner value, fills gHeaderValues
 * and gValues through one of two server classes, and posts either an error text or an update code
 * to the handler. onSaveInstanceState writes back every key that onCreate restores.
 */
package com.lordalix.cremica;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.utilities.svFileSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses can override prepareData and read the protected lists and flags, which the loader
 * fills before it posts the graphical update code.
 */
public class svDataViewerCombo extends svUITemplateBlank {

    /**
     * Values for the selector spinner; the shown code reads the spinner's selected item but never
     * fills this list.
     */
    protected List<String> gSpinComboValues = new ArrayList<String>();
    /**
     * Column headers from the last successful load; they are cleared at the start of every load
     * and passed to the server call as the output list.
     */
    protected List<String> gHeaderValues = new ArrayList<String>();
    /**
     * Row values from the last load, cleared and refilled together with gHeaderValues.
     */
    protected List<String> gValues = new ArrayList<String>();

    protected List<String> gEmpHeaderValues = new ArrayList<String>();
    protected List<String> gEmpValues = new ArrayList<String>();

    /**
     * Query prefix sent to the server. An empty string loads the whole sheet, and a null value
     * makes loadStockData throw, which ends as its generic error message.
     */
    protected String gQuery ;
    protected boolean gFirstSelector;
    protected boolean gSecondSelector;
    protected  String gSecondSelectorText;
    /**
     * Cache file path passed to every server call and deleted by menu_clearcache; onCreate turns
     * null into an empty string.
     */
    protected String gCacheFile ;
    protected String gSheetName ;
    protected String gBookname ;
    protected String gBookAppend;
    protected String gServerType ;
    /**
     * When true, loads go through svGoogleTokenServer using a feed URL built from the book and
     * sheet ids instead of svMobileServer.
     */
    boolean gbUSEFastServer;
    protected boolean gGraphical ;
    boolean gFixed ;
    boolean gNoSelector ;
    boolean gOnlyQuery ;

    boolean bShowEmpList ;
    boolean bShowEditBox ;
    boolean bShowMyInEmpList ;
    boolean gCustomLoader ;

    /**
     * Kept so the anonymous Runnable and the server constructor can reach the activity as a
     * context.
     */
    svDataViewerCombo gUpdateActivity;
    /**
     * Holds the dialog from the latest startLoading so onDestroy can close it if it is still
     * showing.
     */
    protected ProgressDialog gProgressDialog;
    boolean gShowButton;
    boolean gAutoLoad;
    boolean gUSECSSStyle;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before any load, because startLoading builds its dialog from this field.
        gUpdateActivity = this;

        String lTitle;
        String lSelector;
        // Defaults for every flag, applied before the intent or saved state is read; a key that is
        // absent leaves its default in place.
        gServerType = "";
        gFixed = false;
        gNoSelector = false;
        gSecondSelector = false;
        gOnlyQuery = false;
        gGraphical = false;
        gCustomLoader = false;
        bShowEmpList = false;
        bShowEditBox = false;
        gBookAppend = "";
        gbUSEFastServer = false;
        bShowMyInEmpList = false;
        gShowButton = true;
        gAutoLoad = false;
        gUSECSSStyle = false;
        /**
         * This is a block of code which will be executed only the first time.
         * For example if the screen is rotated this block will not run.
         */
        if (savedInstanceState == null) {
            // The first launch expects the intent to carry extras; getExtras returns null
            // otherwise and the next line would throw.
            Intent lIntent = getIntent();
            Bundle extras = lIntent.getExtras();
            gBookname = extras.getString("Book");
            gSheetName = extras.getString("Sheet");
            gQuery = extras.getString("Query");
            gQuery = extras.getString("Query");
            gSecondSelectorText = extras.getString("SecondSelectorText");

            gCacheFile = extras.getString("CacheFile");

            lTitle = extras.getString("Title");
            // An empty path stands for a missing cache file, so later calls never receive null
            // from this field.
            if (gCacheFile == null) gCacheFile = "";

            lSelector = extras.getString("Selector");

            // Each containsKey guard means a caller can set only the flags it needs; for example,
            // an intent without "ShowButton" keeps the button area visible.
            if (extras.containsKey("ShowButton")) gShowButton = extras.getBoolean("ShowButton");
            if (extras.containsKey("AutoLoad")) gAutoLoad  = extras.getBoolean("AutoLoad");
            if (extras.containsKey("USECSSStyle")) gUSECSSStyle = extras.getBoolean("USECSSStyle");
            if (extras.containsKey("USEFastServer")) gbUSEFastServer = extras.getBoolean("USEFastServer");
            if (extras.containsKey("BookAppend")) gBookAppend =extras.getString("BookAppend");
            if (extras.containsKey("Fixed")) gFixed = extras.getBoolean("Fixed");
            if (extras.containsKey("NoSelector")) gNoSelector = extras.getBoolean("NoSelector");
            // gFirstSelector gets no default above, so it stays at the field's false unless the
            // key is present.
            if (extras.containsKey("FirstSelector")) gFirstSelector = extras.getBoolean("FirstSelector");
            if (extras.containsKey("SecondSelector")) gSecondSelector = extras.getBoolean("SecondSelector");

            if (extras.containsKey("OnlyQuery")) gOnlyQuery = extras.getBoolean("OnlyQuery");
            if (extras.containsKey("CustomLoader")) gCustomLoader = extras.getBoolean("CustomLoader");
            if (extras.containsKey("Graphical")) gGraphical = extras.getBoolean("Graphical");
            if (extras.containsKey("ShowEmpList")) bShowEmpList = extras.getBoolean("ShowEmpList");
            if (extras.containsKey("ShowMyInEmpList")) bShowMyInEmpList = extras.getBoolean("ShowMyInEmpList");
            if (extras.containsKey("ShowEditBox")) bShowEditBox = extras.getBoolean("ShowEditBox");
        } else {
            // Restores the same keys that onSaveInstanceState writes, so a rotated screen keeps
            // its book, sheet, query and flags.
            gBookname = (String) savedInstanceState.getString("Book");
            gSheetName = (String) savedInstanceState.getString("Sheet");
            gQuery = (String) savedInstanceState.getString("Query");
            gCacheFile = (String) savedInstanceState.getString("CacheFile");
            gSecondSelectorText = (String) savedInstanceState.getString("SecondSelectorText");

            if (gCacheFile == null) gCacheFile = "";

            lTitle = (String) savedInstanceState.getString("Title");
            // After recreation the label shows the value that was selected, or the stored code
            // when there was no selector, because onSaveInstanceState saves that under "Selector".
            lSelector = (String) savedInstanceState.getString("Selector");

            if (savedInstanceState.containsKey("USEFastServer")) gbUSEFastServer = savedInstanceState.getBoolean("USEFastServer");
            if (savedInstanceState.containsKey("ShowButton")) gShowButton = savedInstanceState.getBoolean("ShowButton");
            if (savedInstanceState.containsKey("USECSSStyle")) gUSECSSStyle = savedInstanceState.getBoolean("USECSSStyle");

            if (savedInstanceState.containsKey("BookAppend")) gBookAppend = savedInstanceState.getString("BookAppend");

            if (savedInstanceState.containsKey("ShowDay")) gDayShow = savedInstanceState.getBoolean("ShowDay");

            if (savedInstanceState.containsKey("Fixed")) gFixed = savedInstanceState.getBoolean("Fixed");

            if (savedInstanceState.containsKey("NoSelector")) gNoSelector = savedInstanceState.getBoolean("NoSelector");
            if (savedInstanceState.containsKey("FirstSelector")) gFirstSelector = savedInstanceState.getBoolean("FirstSelector");
            if (savedInstanceState.containsKey("SecondSelector")) gSecondSelector = savedInstanceState.getBoolean("SecondSelector");

            if (savedInstanceState.containsKey("OnlyQuery")) gOnlyQuery = savedInstanceState.getBoolean("OnlyQuery");
            if (savedInstanceState.containsKey("Graphical")) gGraphical = savedInstanceState.getBoolean("Graphical");
            if (savedInstanceState.containsKey("CustomLoader")) gCustomLoader = savedInstanceState.getBoolean("CustomLoader");
            if (savedInstanceState.containsKey("ShowEmpList")) bShowEmpList = savedInstanceState.getBoolean("ShowEmpList");
            if (savedInstanceState.containsKey("ShowMyInEmpList")) bShowMyInEmpList = savedInstanceState.getBoolean("ShowMyInEmpList");
            if (savedInstanceState.containsKey("ShowEditBox")) bShowEditBox = savedInstanceState.getBoolean("ShowEditBox");
            if (savedInstanceState.containsKey("AutoLoad")) gAutoLoad = savedInstanceState.getBoolean("AutoLoad");

        }

        /* Both the fixed and variable screen formats use the same layout */
        if (gFixed) {
            setContentView(R.layout.sv_layout_webview_combo);
        } else {
            setContentView(R.layout.sv_layout_webview_combo);
        }

        /* Set screen title */
        try {
            // Any exception from setting the title is ignored so the rest of the layout setup
            // still runs.
            setTitle(lTitle);
        } catch (Exception e) {

        }

        SharedPreferences prefs = getSharedPreferences(
                "com.lordalix.cremica.app", MODE_PRIVATE);
        String lSharedType =null;
        if (prefs != null) {
            lSharedType = prefs.getString("type", lSharedType);
            String  lSharedCode = prefs.getString("code", "error");

        }

        /* Setup the Load Button */
        Button btn_stock_update = (Button) findViewById(R.id.btn_stock_update);
        // The same button calls onStockMainClick, which starts the load.
        btn_stock_update.setText("Get Data");

        TextView lViewText = (TextView) findViewById(R.id.txtSelector);
        // The label text comes from the "Selector" extra on first launch and from the saved
        // selection after recreation.
        lViewText.setText(lSelector);

        /* Hide the button area when buttons are not wanted */
        if (!gShowButton) {
            // Hides the scroll view that holds the load button; loads can still be started from
            // the menu.
            findViewById(R.id.scroll_view_pic).setVisibility(View.GONE);
        }

        Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_colors);

        // With no selector, loadStockData sends an empty selection, so only gQuery decides the
        // rows.
        if (gNoSelector) {
            /* Element which contains the selector is hidden. Both spin_colors and lViewText (the label displaying the selector) need to be hidden */
            spinnerAssetName.setVisibility(View.GONE);
            lViewText.setVisibility(View.GONE);
        } else {
            spinnerAssetName.setVisibility(View.VISIBLE);
            lViewText.setVisibility(View.VISIBLE);
        }

        Spinner spinnerSecond = (Spinner) findViewById(R.id.spin_custom);
        TextView lSecondView = (TextView) findViewById(R.id.txtSelectorCustom);
        // The second spinner and its label are shown together and the label takes the caller's
        // text; loadStockData does not read this spinner.
        if (gSecondSelector) {
            lSecondView.setVisibility(View.VISIBLE);
            lSecondView.setText(gSecondSelectorText);
            spinnerSecond.setVisibility(View.VISIBLE);
        } else {
            spinnerSecond.setVisibility(View.GONE);
            lSecondView.setVisibility(View.GONE);
        }

        Spinner lEmployeeSpinner = (Spinner) findViewById(R.id.spin_employeelist);
        if (bShowEmpList) {
            lEmployeeSpinner.setVisibility(View.VISIBLE);
        } else {
            lEmployeeSpinner.setVisibility(View.GONE);
        }

        // There is no else branch, so without the flag the edit row keeps whatever visibility the
        // layout gives it.
        if (bShowEditBox) {
            /* Make the Layout of the Editbox Visible which contains the Typed Query Text */
            TableRow lEditText = (TableRow)findViewById(R.id.tableEditRow);
            lEditText.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Shows a progress dialog and loads the data on a background thread.
     */
    protected void startLoading() {
        // The dialog is indeterminate because the server calls report no progress.
        final ProgressDialog progressDialog = new ProgressDialog(gUpdateActivity);
        gProgressDialog = progressDialog;
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Connecting to Server..");
        progressDialog.show();

        // loadStockData catches its own exceptions, so dismiss runs after a failed load as well as
        // a successful one.
        Thread t = new Thread(new Runnable() {
            public void run() {
                loadStockData();
                progressDialog.dismiss();
            }
        });
        t.start();
    }

    /**
     * Empty hook called only on the graphical path after a successful load and before the update
     * code is posted; subclasses can override it to reshape the lists.
     */
    protected void prepareData(){
    }

    /**
     * Picks one of four requests: the whole sheet when gQuery is empty, gQuery alone when nothing
     * is selected, gQuery plus a bare value when the selection starts with a digit, or gQuery plus
     * a quoted value otherwise. Each request returns a status where 1 means success, 2 gives "No
     * Data Found.", 0 gives "Could Not Connect." and anything else gives "Unable to Fetch Data.";
     * any non-1 status returns without posting an update.
     */
    protected void loadStockData() {
        try {
            /* Clear the Value Contents */
            gHeaderValues.clear();
            gValues.clear();

            SharedPreferences prefs = getSharedPreferences(
                    "com.lordalix.cremica.app", MODE_PRIVATE);
            String lSharedType =null;
            if (prefs != null) {
                lSharedType = prefs.getString("type", lSharedType);
                String  lSharedCode = prefs.getString("code", "error");

            }

            String lSelectedString ;
            /* Get the Selected String if present */
            if (gNoSelector) {
                lSelectedString = "";
            } else {
                Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_colors);
                // An empty spinner yields a null selected item; the resulting exception is caught
                // below and reported as an error message.
                lSelectedString = spinnerAssetName.getSelectedItem().toString();
            }

            // OnlyQuery drops the selection even when the spinner is shown, so gQuery is sent
            // alone.
            if (gOnlyQuery) lSelectedString = "";

            /* If Query String is blank, get the entire Sheet Data */

            /* Pertaining to Fast Server variable */
            svGoogleTokenServer lToeknServer = null;
            String lfastServerYRL = null;
            if (gbUSEFastServer) {
                /* We are using an alternate server instead of the default one */
                lToeknServer = new svGoogleTokenServer(gUpdateActivity, mMessenger);
                // Built from the book and sheet ids, for example book "abc" and sheet "od6" give a
                // URL ending in "/abc/od6/private/full".
                lfastServerYRL = "https://spreadsheets.google.com/feeds/list/" + gBookname + "/" +gSheetName +"/private/full";
            }

            // An empty query ignores the selection entirely and asks for every row of the sheet.
            if (gQuery.length() < 1) {
                int lStatus;

                /* Get all the Data Values */
                if (gbUSEFastServer) {
                    lStatus = lToeknServer.getDatafromServer(lfastServerYRL,
                            "",
                            gHeaderValues,
                            gValues,
                            gCacheFile,
                            false);
                }else {
                    lStatus = svMobileServer.getDatafromServer(mMessenger,
                            gBookname,
                            gSheetName,
                            "",
                            gHeaderValues,
                            gValues,
                            gCacheFile,
                            false,
                            gServerType);
                }

                if (lStatus != 1) {
                    if (lStatus == 2) {
                        sendhandlerMessage(9999, "No Data Found.");
                    } else if (lStatus == 0) {
                        sendhandlerMessage(9999, "Could Not Connect.");
                    } else {
                        sendhandlerMessage(9999, "Unable to Fetch Data.");
                    }

                    return;
                }
            } else {
                int lStatus;

                if (lSelectedString.length() > 0) {
                    /* The first text is a number. Use it as a query */
                    if ((lSelectedString.length() > 0) && Character.isDigit(lSelectedString.charAt(0))) {
                        if (gbUSEFastServer){
                            lStatus  = lToeknServer.getDatafromServer(lfastServerYRL,
                                    gQuery + lSelectedString,
                                    gHeaderValues,
                                    gValues,
                                    gCacheFile,
                                    false);
                        } else {
                            lStatus = svMobileServer.getDatafromServer(mMessenger,
                                    gBookname,
                                    gSheetName,
                                    gQuery + lSelectedString,
                                    gHeaderValues,
                                    gValues,
                                    gCacheFile,
                                    false,
                                    gServerType);
                        }
                        if (lStatus != 1) {
                            if (lStatus == 2) {
                                sendhandlerMessage(9999, "No Data Found.");
                            } else if (lStatus == 0) {
                                sendhandlerMessage(9999, "Could Not Connect.");
                            } else {
                                sendhandlerMessage(9999, "Unable to Fetch Data.");
                            }

                            return;
                        }

                    } else {
                        /* Do a string based query search */
                        if (gbUSEFastServer){
                            // Other selections are wrapped in double quotes: gQuery "region=" and
                            // selection "North" send region="North".
                            lStatus = lToeknServer.getDatafromServer(lfastServerYRL,
                                    gQuery + "\"" + lSelectedString + "\"",
                                    gHeaderValues,
                                    gValues,
                                    gCacheFile,
                                    false);
                        } else {
                            lStatus = svMobileServer.getDatafromServer(mMessenger,
                                    gBookname,
                                    gSheetName,
                                    gQuery + "\"" + lSelectedString + "\"",
                                    gHeaderValues,
                                    gValues,
                                    gCacheFile,
                                    false,
                                    gServerType);
                        }
                        if (lStatus != 1) {
                            if (lStatus == 2) {
                                sendhandlerMessage(9999, "No Data Found.");
                            } else if (lStatus == 0) {
                                sendhandlerMessage(9999, "Could Not Connect.");
                            } else {
                                sendhandlerMessage(9999, "Unable to Fetch Data.");
                            }

                            return;
                        }
                    }
                } else {
                    // A non-empty query with no selection, from NoSelector or OnlyQuery, is sent
                    // unchanged.
                    if (gbUSEFastServer){
                        lStatus = lToeknServer.getDatafromServer(lfastServerYRL,
                                gQuery,
                                gHeaderValues,
                                gValues,
                                gCacheFile,
                                false);
                    } else {
                        lStatus = svMobileServer.getDatafromServer(
                                mMessenger,
                                gBookname,
                                gSheetName,
                                gQuery,
                                gHeaderValues,
                                gValues,
                                gCacheFile,
                                false,
                                gServerType);
                    }
                    if (lStatus != 1) {
                        if (lStatus == 2) {
                            sendhandlerMessage(9999, "No Data Found.");
                        } else if (lStatus == 0) {
                            sendhandlerMessage(9999, "Could Not Connect.");
                        } else {
                            sendhandlerMessage(9999, "Unable to Fetch Data.");
                        }

                        return;
                    }
                }
            }

            // Only one update code is posted: graphical first, then the custom loader, then the
            // default table update.
            if (gGraphical) {
                prepareData();
                sendhandlerMessage(20,"update");
            } else if (gCustomLoader) {
                sendhandlerMessage(23,"update");
            } else {
                sendhandlerMessage(2, "update");
            }

        } catch (Exception e) {
            // The exception message is appended to the text, so the handler receives "Error."
            // followed by whatever the failure reported.
            sendhandlerMessage(1,"Error." + e.getMessage());
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        /* Save the current selection and settings so they can be restored */


        SharedPreferences prefs = getSharedPreferences(
                "com.lordalix.cremica.app", MODE_PRIVATE);
        String lSharedType =null;
        String lSharedCode = null;
        if (prefs != null) {
            lSharedType = prefs.getString("type", lSharedType);
            lSharedCode = prefs.getString("code", "error");

        }
        String lSelectedString;
        /* Get the Selected String from the spinner */
        if (gNoSelector) {
            // Without a selector, the stored "code" preference is saved as the selection, or
            // "error" when no code is stored.
            lSelectedString = lSharedCode;
        } else {
            Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_colors);
            lSelectedString = spinnerAssetName.getSelectedItem().toString();
        }

        String lTitle = (String) getTitle();

        // Every key written here has a matching read in the restore branch of onCreate; adding a
        // flag needs both sides.
        savedInstanceState.putString("BookAppend",gBookAppend);
        savedInstanceState.putString("Book",gBookname);
        savedInstanceState.putString("Sheet",gSheetName);
        savedInstanceState.putString("Query",gQuery);
        savedInstanceState.putString("CacheFile",gCacheFile);
        savedInstanceState.putString("Title",lTitle);
        savedInstanceState.putString("Selector",lSelectedString);
        savedInstanceState.putBoolean("Fixed",gFixed);
        savedInstanceState.putBoolean("NoSelector",gNoSelector);
        savedInstanceState.putBoolean("FirstSelector",gFirstSelector);
        savedInstanceState.putBoolean("SecondSelector",gSecondSelector);

        savedInstanceState.putBoolean("OnlyQuery",gOnlyQuery);
        savedInstanceState.putBoolean("Graphical",gGraphical);
        savedInstanceState.putString("SecondSelectorText", gSecondSelectorText);
        savedInstanceState.putBoolean("CustomLoader",gCustomLoader);
        savedInstanceState.putBoolean("ShowEmpList",bShowEmpList);
        savedInstanceState.putBoolean("ShowMyInEmpList",bShowMyInEmpList);
        savedInstanceState.putBoolean("ShowEditBox",bShowEditBox);
        savedInstanceState.putBoolean("USEFastServer",gbUSEFastServer);
        savedInstanceState.putBoolean("ShowButton",gShowButton);
        savedInstanceState.putBoolean("AutoLoad",gAutoLoad);
        savedInstanceState.putBoolean("USECSSStyle",gUSECSSStyle);

        // The superclass call comes after the puts, so it sees the bundle with this screen's keys
        // already added.
        super.onSaveInstanceState(savedInstanceState);

    }
    public void onStockMainClick(View view) {
        super.onAttachedToWindow();
        int id = view.getId();

        // Ignores taps within 2000 ms of the last accepted one: a tap at 10.0 s is accepted, a
        // second at 11.5 s returns, and one at 12.1 s starts another load.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 2000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (id) {
            case R.id.btn_stock_update:
                startLoading();
                break;
        }
    }
    @Override
    protected void menu_getdata() {
        // The menu path skips the tap interval check, so it starts a load at once.
        startLoading();
    }
    @Override
    protected void onDestroy(){
        /* Add any custom cleanup below */
        if (gProgressDialog != null && gProgressDialog.isShowing()) {
            gProgressDialog.dismiss();
        }
        super.onDestroy();
    }
    @Override
    protected void menu_clearcache() {
        // The toast text follows the delete result, so a missing or empty cache path reports "No
        // Cache Found" when deleteFile returns false.
        boolean bStatus = svFileSystem.deleteFile(gCacheFile);

        Context context = getApplicationContext();
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, bStatus ? "Cache Cleared":"No Cache Found", duration);
        toast.show();

    }

}
