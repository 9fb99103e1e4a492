/*
 * Lets a user pick a product group, sub group and material from cascading spinners, shows the
 * chosen material's code and MRP, and checks the quantity, amount and invoice number before
 * opening svCaptureSerial with those choices. Each list is loaded on its own background thread
 * through svGoogleTokenServer. Results come back as sendhandlerMessage codes, which the handler
 * built in createMessageHandler applies to the spinners on the UI thread. Spinner selection
 * listeners chain the loads: group, then sub group, then material, then the detail fields. A
 * separate path takes or picks an invoice photo, scales it and stores it under the "invoicecopy"
 * file path.
 */
package com.lordalix.cremica.sales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.template.svUITemplate;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen for entering one sales line. Its views are built at run time by svTable, and later code
 * finds them by fixed numeric ids.
 */
public class svCDITSales extends svUITemplate {
    /**
     * Builds the entry rows when message code 2 is handled. The rows it creates carry the numeric
     * view ids read throughout this class.
     */
    svTable mStockViewTable;
    List<String> gModellist = new ArrayList<String>();
    /**
     * Base id of the photo button. The button that shows the image is found at gPhotoID + 1 in
     * onActivityResult, and onSaveInstanceState saves this value so it survives recreation.
     */
    int gPhotoID;
    /**
     * Set while a submit is running so a second press cannot start another startDataupdate thread;
     * every exit path of that thread clears it again.
     */
    boolean bValidating;
    /**
     * Holds this activity so the anonymous handler and worker threads can call its methods and
     * find its views.
     */
    svCDITSales gUpdateActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sv_layout_webview_combo);

        // The handler must exist before the Messenger wraps it and before any sendhandlerMessage
        // call below is handled.
        createMessageHandler();
        mMessenger = new Messenger(gMessageHandler);

        bValidating = false;

        // Must be set before the svTable constructors below, which take it as their activity.
        gUpdateActivity = this;

        // Both branches rebuild the table and post code 2. The only difference is that a restored
        // instance first reads gPhotoID back from the bundle.
        if (savedInstanceState == null) {
            mStockViewTable = new svTable(gUpdateActivity, 100, R.id.layout_stock_table);
            sendhandlerMessage(2, "Cabinet");
        } else {
            //load the parameters from previous instance.
            gPhotoID = (int) savedInstanceState.getInt("PHOTOIDTYPE");
            gModellist.clear();
            mStockViewTable = new svTable(gUpdateActivity, 100, R.id.layout_stock_table);
            sendhandlerMessage(2, "Cabinet");
        }

        // The shared layout's update button is relabelled here; its clicks arrive in
        // onStockMainClick.
        Button lmButton = (Button) findViewById(R.id.btn_stock_update);
        lmButton.setText("Add Serial No");
    }

    /**
     * Loads the product-group list on a worker thread and adds each name to spinner 102 through
     * code 30, sorted alphabetically. Any exception, including a missing or too-short URL
     * preference, ends the thread silently with no status message.
     */
    private void initializeCategory() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
                    svGoogleTokenServer lTokenServer = new svGoogleTokenServer(gUpdateActivity, mMessenger);

                    String lMRPURL = null;
                    String lSharedCode, lSharedType;

                    // A missing "sheetmrpurl" preference reads as "error". The substring call
                    // below then throws, and the catch block ends the load.
                    if (prefs != null) {
                        lMRPURL = (String) prefs.getString("sheetmrpurl", "error");
                        lSharedCode = (String) prefs.getString("code", "error");
                        lSharedType = (String) prefs.getString("type", "error");
                    }

                    // Code 32 adds an empty entry to the material spinner, and codes 33 and 34
                    // give the sub group and material spinners empty adapters, so old choices are
                    // cleared before the groups reload.
                    sendhandlerMessage(32, "");
                    sendhandlerMessage(33, "");
                    sendhandlerMessage(34, "");

                    List<String> gStringValues = new ArrayList<>();
                    List<String> gHeaderValues = new ArrayList<>();
                    String lQuery = "active=\"yes\"";
                    // getDatafromServer fills gHeaderValues with column names and gStringValues
                    // with every cell, row after row, and returns 1 on success. The cache file
                    // name takes characters 48 to 52 of the URL.
                    int lRes = lTokenServer.getDatafromServer(lMRPURL, lQuery, gHeaderValues, gStringValues,
                                                              "cate" + lMRPURL.substring(48, 53) + ".bin",
                                                              false);

                    if (lRes != 1) {
                        sendhandlerMessage(1, "Unable to get data.");
                    } else {
                        ArrayList arrayFinalList = new ArrayList();
                        ArrayList<String> arrayList = new ArrayList<String>();
                        // Rows equal cells divided by columns. With 3 headers and 9 values this
                        // gives 3 rows, and j steps 0, 3, 6, so the loop collects column 0 of each
                        // row. An empty header list makes this division throw, and the catch block
                        // ends the load.
                        int lRowCount = gStringValues.size() / gHeaderValues.size();

                        int j = 0;
                        for (int i = 0; i < lRowCount; i++) {
                            arrayList.add(gStringValues.get(j));
                            j = j + gHeaderValues.size();
                        }

                        // Sorting here fixes the spinner order, because code 30 appends entries in
                        // the order they are posted.
                        Collections.sort(arrayList);

                        for (int i = 0; i < lRowCount; i++) {
                            gUpdateActivity.sendhandlerMessage(30, arrayList.get(i).toString());
                        }

                        gUpdateActivity.sendhandlerMessage(1, "Category list retrieved successfully.");
                    }
                } catch (Exception e) {

                }
            }

        });
        t.start();
    }

    /**
     * Runs each time a product group is selected. It clears the sub group and material spinners,
     * then loads the sub groups whose category equals the selected group into spinner 105 through
     * code 31.
     */
    private void initializeSubCategory() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {

                    SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
                    svGoogleTokenServer lTokenServer = new svGoogleTokenServer(gUpdateActivity, mMessenger);
                    String lMRPURL = null;
                    String lSharedCode, lSharedType;

                    if (prefs != null) {
                        lMRPURL = (String) prefs.getString("sheetmrpurl", "error");
                        lSharedCode = (String) prefs.getString("code", "error");
                        lSharedType = (String) prefs.getString("type", "error");
                    }

                    sendhandlerMessage(33, "");
                    sendhandlerMessage(34, "");

                    List<String> gStringValues = new ArrayList<>();
                    List<String> gHeaderValues = new ArrayList<>();
                    // Reads the spinner from the worker thread; 102 is the product-group spinner
                    // built in case 2.
                    Spinner lSocityList = (Spinner) findViewById(102);
                    String lSelectedItem = lSocityList.getSelectedItem().toString();
                    // Nothing is loaded while the placeholder option is selected, so the two lists
                    // cleared above stay empty.
                    if ((lSelectedItem.length() >= 1) && !lSelectedItem.startsWith("Select Option")) {
                        String lQuery = "active=\"yes\" and category=\"" + lSelectedItem + "\"";
                        // Same base URL as the category load, but with the path segment changed
                        // from 1 to 2, so a different sheet is queried.
                        lMRPURL = lMRPURL.replace("1/private/full", "2/private/full");
                        // The query text is part of the cache file name, so each category gets its
                        // own cached result.
                        int lRes = lTokenServer.getDatafromServer(lMRPURL, lQuery, gHeaderValues, gStringValues,
                                                                  "subct" + lMRPURL.substring(48, 53) + lQuery + ".bin",
                                                                  false);

                        if (lRes != 1) {
                            sendhandlerMessage(1, "Unable to get data.");
                        } else {
                            ArrayList arrayFinalList = new ArrayList();
                            ArrayList<String> arrayList = new ArrayList<String>();
                            int lRowCount = gStringValues.size() / gHeaderValues.size();

                            int j = 0;
                            // The stride logic matches initializeCategory, but this loop takes
                            // column 1 of each row. With 4 headers it reads indices 1, 5, 9 and so
                            // on.
                            for (int i = 0; i < lRowCount; i++) {
                                arrayList.add(gStringValues.get(j + 1));
                                j = j + gHeaderValues.size();
                            }

                            Collections.sort(arrayList);

                            for (int i = 0; i < lRowCount; i++) {
                                gUpdateActivity.sendhandlerMessage(31, arrayList.get(i).toString());
                            }

                            gUpdateActivity.sendhandlerMessage(1, "Sub Category list retrieved successfully.");
                        }
                    }
                } catch (Exception e) {

                }
            }

        });
        t.start();
    }

    /**
     * Runs when a sub group is selected. It clears the material spinner and loads the materials of
     * that sub group into spinner 108 through code 32, each entry holding four fields joined by
     * "---".
     */
    private void initializeProducts() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {

                    SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
                    svGoogleTokenServer lTokenServer = new svGoogleTokenServer(gUpdateActivity, mMessenger);
                    String lMRPURL = null;
                    String lSharedCode, lSharedType;

                    if (prefs != null) {
                        lMRPURL = (String) prefs.getString("sheetmrpurl", "error");
                        lSharedCode = (String) prefs.getString("code", "error");
                        lSharedType = (String) prefs.getString("type", "error");
                    }

                    sendhandlerMessage(34, "");

                    List<String> gStringValues = new ArrayList<>();
                    List<String> gHeaderValues = new ArrayList<>();
                    Spinner lSubSocityList = (Spinner) findViewById(105);
                    String lSelectedItem = lSubSocityList.getSelectedItem().toString();
                    // Unlike the sub-group load, there is no placeholder check here; any non-empty
                    // sub group triggers a query.
                    if (lSelectedItem.length() >= 1) {
                        String lQuery = "active=\"yes\" and subcategory=\"" + lSelectedItem + "\"";
                        // The path segment becomes 3, so materials come from a third sheet at the
                        // same base URL.
                        lMRPURL = lMRPURL.replace("1/private/full", "3/private/full");
                        int lRes = lTokenServer.getDatafromServer(lMRPURL, lQuery, gHeaderValues, gStringValues,
                                                                  "prod" + lQuery + lMRPURL.substring(48, 53) +
                                                                      ".bin", false);

                        if (lRes != 1) {
                            sendhandlerMessage(1, "Unable to get data.");
                        } else {
                            ArrayList arrayFinalList = new ArrayList();
                            ArrayList<String> arrayList = new ArrayList<String>();
                            int lRowCount = gStringValues.size() / gHeaderValues.size();

                            int j = 0;
                            for (int i = 0; i < lRowCount; i++) {
                                // Joins columns 1, 3, 4 and 6 of each row, so an entry reads
                                // "A---B---C---D". Case 4 and startDataupdate split it on "---"
                                // again. Rows with fewer than 7 columns throw here, and the catch
                                // block ends the load.
                                arrayList.add(gStringValues.get(j + 1) + "---" + gStringValues.get(j + 3) + "---" +
                                                  gStringValues.get(j + 4) + "---" + gStringValues.get(j + 6));
                                j = j + gHeaderValues.size();
                            }

                            // Sorting uses the whole joined string, so materials are ordered by
                            // their column-1 value first.
                            Collections.sort(arrayList);

                            for (int i = 0; i < lRowCount; i++) {
                                gUpdateActivity.sendhandlerMessage(32, arrayList.get(i).toString());
                            }

                            gUpdateActivity.sendhandlerMessage(1, "Press add after putting Serial No.");
                        }
                    }
                } catch (Exception e) {

                }
            }

        });
        t.start();
    }


    /**
     * Only posts a prompt through code 1; nothing in it can throw, so the catch branch is never
     * reached.
     */
    private void loadStockData() {
        try {
            sendhandlerMessage(1, "Please enter details and press update.");
        } catch (Exception e) {
            sendhandlerMessage(1, "Unable to load data.Poor connectivity.");
        }
    }

    /**
     * Only gPhotoID survives recreation. A restored instance builds the table again through case 2,
     * so its rows start from their defaults.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        //copy the parameters.
        savedInstanceState.putInt("PHOTOIDTYPE", gPhotoID);

        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Builds the UI-thread handler. It switches on msg.arg1 and reads any text from the "message"
     * key of the message bundle. Code 1 shows status, 2 builds the table, 4 fills the material
     * details, 30 to 32 append to the three spinners, 33 to 35 empty them, and 9999 shows a
     * dialog.
     */
    private void createMessageHandler() {
        gMessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle lData = msg.getData();
                switch (msg.arg1) {
                    case 1: {
                        sendStatusMessage(lData.getString("message"));
                    }
                    break;

                    case 2: {
                        // Each row follows the same pattern: createRow, add a label, add a value
                        // view, then addRow. The view ids read later (102, 105, 108 for the spinners,
                        // 111 code, 114 MRP, 117 quantity, 120 amount, 123 invoice) depend on this exact order.
                        mStockViewTable.createRow();
                        mStockViewTable.addView("Product Group ", Color.BLACK);
                        String[] lOptions = getResources().getStringArray(R.array.itemcategories);
                        mStockViewTable.addComboBox(lOptions, Color.BLACK);
                        mStockViewTable.addRow();

                        mStockViewTable.createRow();
                        mStockViewTable.addView("Sub Product Group ", Color.BLACK);
                        String[] lOptions1 = new String[]
                                {
                                        ""
                                };
                        mStockViewTable.addComboBox(lOptions1, Color.BLACK);
                        mStockViewTable.addRow();

                        mStockViewTable.createRow();
                        mStockViewTable.addView("Material  ", Color.BLACK);
                        String[] lOptions2 = new String[]
                                {
                                        ""
                                };
                        mStockViewTable.addComboBox(lOptions2, Color.BLACK);
                        mStockViewTable.addRow();

                        mStockViewTable.createRow();
                        mStockViewTable.addView("Material Code", Color.BLACK);
                        mStockViewTable.addView("", Color.BLACK);
                        mStockViewTable.addRow();

                        mStockViewTable.createRow();
                        mStockViewTable.addView("MRP", Color.BLACK);
                        mStockViewTable.addView("", Color.BLACK);
                        mStockViewTable.addRow();

                        mStockViewTable.createRow();
                        mStockViewTable.addView("Quantity", Color.BLACK);
                        mStockViewTable.addView("1", Color.BLACK);
                        mStockViewTable.addRow();

                        mStockViewTable.createRow();
                        mStockViewTable.addView("Total Amount", Color.BLACK);
                        mStockViewTable.addEditViewN("0", Color.BLACK);
                        mStockViewTable.addRow();

                        mStockViewTable.createRow();
                        mStockViewTable.addView("Invoice Number", Color.BLACK);
                        mStockViewTable.addEditViewN("0", Color.BLACK);
                        mStockViewTable.addRow();

                        TableRow lWhiteRowView1 = (TableRow) findViewById(R.id.tableRowFirstRow);
                        lWhiteRowView1.setVisibility(View.GONE);

                        Spinner lSpinner = (Spinner) findViewById(102);
                        lSpinner.setOnItemSelectedListener(new svCustomProductSelector());

                        Spinner lSubSpinner = (Spinner) findViewById(105);
                        lSubSpinner.setOnItemSelectedListener(new svSubCustomProductSelector());

                        Spinner lSubMSpinner = (Spinner) findViewById(108);
                        lSubMSpinner.setOnItemSelectedListener(new svSubCustomMaterialSelector());

                        // The category load starts only after the spinners and their listeners
                        // exist, so the code 30 messages it posts have a spinner 102 to fill.
                        initializeCategory();
                    }
                    break;

                    // Posted by svSubCustomMaterialSelector whenever a material is chosen. It
                    // copies the parts of the selected "---" entry into the read-only detail
                    // views.
                    case 4: {
                        try {
                            Spinner lIssueSpinner = (Spinner) findViewById(108);
                            if (lIssueSpinner != null) {
                                String lIssuedItemSelected = lIssueSpinner.getSelectedItem().toString();
                                // For an entry "A---B---C---D", view 111 shows B, view 114 shows C
                                // (later read as the MRP), and view 113 shows D. Any exception
                                // while doing this is caught and ignored.
                                String[] lValues = lIssuedItemSelected.split("---");
                                if (lValues.length >= 2) {
                                    TextView lModel = (TextView) findViewById(111);
                                    lModel.setText(lValues[1]);
                                    TextView lModel1 = (TextView) findViewById(114);
                                    lModel1.setText(lValues[2]);
                                    TextView lModel2 = (TextView) findViewById(113);
                                    lModel2.setText(lValues[3]);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    break;

                    // Appends one group name to spinner 102's adapter. The catch branch repeats
                    // the same add.
                    case 30: {
                        Spinner spinnerAssetName = (Spinner) gUpdateActivity.findViewById(102);
                        try {
                            ArrayAdapter<String> adapter =
                                (ArrayAdapter<String>) spinnerAssetName.getAdapter(); //cast to an ArrayAdapter
                            adapter.add(lData.getString("message"));
                        } catch (Exception e) {
                            ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerAssetName.getAdapter();
                            adapter.add(lData.getString("message"));
                        }
                    }
                    break;

                    // Appends one sub-group name to spinner 105, in the sorted order the worker
                    // posted it.
                    case 31: {
                        Spinner lSubSpinner = (Spinner) gUpdateActivity.findViewById(105);
                        ArrayAdapter<String> adapter =
                            (ArrayAdapter<String>) lSubSpinner.getAdapter(); //cast to an ArrayAdapter
                        adapter.add(lData.getString("message"));
                    }
                    break;

                    // Appends one joined material entry to spinner 108. The same code with an
                    // empty text adds a blank entry.
                    case 32: {
                        Spinner lSpinner = (Spinner) gUpdateActivity.findViewById(108);
                        ArrayAdapter<String> adapter =
                            (ArrayAdapter<String>) lSpinner.getAdapter(); //cast to an ArrayAdapter
                        adapter.add(lData.getString("message"));
                    }
                    break;

                    // Clears the sub-group spinner by installing a new adapter over an empty list.
                    // Later code 31 messages add to this new adapter.
                    case 33: {
                        try {
                            ArrayList arrayFinalList2 = new ArrayList();
                            Spinner spinnerAssetName1 =
                                (Spinner) gUpdateActivity.findViewById(105);
                            List<String> lStatusList = new ArrayList<>();
                            lStatusList.addAll(arrayFinalList2);
                            ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(gUpdateActivity,
                                                                                           R.layout.sv_layout_attendance_report_listview_row,
                                                                                           lStatusList);
                            spinnerAssetName1.setAdapter(mStatusAdapter);
                        } catch (Exception e) {
                            System.out.println("on query submit: ");
                        }
                    }
                    break;

                    // Clears the material spinner the same way, so code 32 appends go into a fresh
                    // adapter.
                    case 34: {
                        try {
                            ArrayList arrayFinalList3 = new ArrayList();
                            Spinner spinnerAssetName1 =
                                (Spinner) gUpdateActivity.findViewById(108);
                            List<String> lStatusList = new ArrayList<>();
                            lStatusList.addAll(arrayFinalList3);
                            ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(gUpdateActivity,
                                                                                           R.layout.sv_layout_attendance_report_listview_row,
                                                                                           lStatusList);
                            spinnerAssetName1.setAdapter(mStatusAdapter);
                        } catch (Exception e) {
                            System.out.println("on query submit: ");
                        }
                    }
                    break;

                    // Clears the product-group spinner. Nothing in this class posts code 35.
                    case 35: {
                        try {
                            ArrayList arrayFinalList3 = new ArrayList();
                            Spinner spinnerAssetName1 = (Spinner) gUpdateActivity.findViewById(102);
                            List<String> lStatusList = new ArrayList<>();
                            lStatusList.addAll(arrayFinalList3);
                            ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(gUpdateActivity,
                                                                                           R.layout.sv_layout_attendance_report_listview_row,
                                                                                           lStatusList);
                            spinnerAssetName1.setAdapter(mStatusAdapter);
                        } catch (Exception e) {
                            System.out.println("on query submit: ");
                        }
                    }
                    break;


                    // Shows the text in a dialog through svUtils.dialogBox with mode 2. Nothing in
                    // this class posts code 9999.
                    case 9999: {
                        svUtils.dialogBox(gUpdateActivity, lData.getString("message"), 2);
                    }
                    break;
                }
            }
        };
    }

    /**
     * Click handler for the update button. It ignores any press less than 8000 ms after the last
     * accepted one; a press at 10000 ms followed by one at 15000 ms drops the second.
     */
    public void onStockMainClick(View view) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 8000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        super.onAttachedToWindow();
        int id = view.getId();
        switch (id) {
            case R.id.btn_stock_update: {
                // bValidating keeps a single submit thread running even when the time window
                // allows a new click.
                if (!bValidating) {
                    bValidating = true;
                    startDataupdate();
                }
            }
            break;
        }
    }

    /**
     * Returns a listener that opens the photo chooser for the "invoicecopy" file, using the
     * current gPhotoID.
     */
    View.OnClickListener getOnClickDoSomething(final Button button) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectImage("invoicecopy", gPhotoID);
            }
        };
    }

    /**
     * Stores pID in gPhotoID before showing the dialog, so onActivityResult can find the button at
     * pID + 1 when the result returns.
     */
    private void selectImage(final String pAppendName, int pID) {
        gPhotoID = pID;
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Options are matched by their text, so renaming an entry in the options array
                // changes which branch runs.
                if (options[item].equals("Take Photo")) {
                    String lfilename = svUtils.getFilePathAppended(pAppendName);
                    {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(lfilename)));
                        // Request code 1 marks a camera capture. The camera writes straight to the
                        // "invoicecopy" path, which onActivityResult reads back.
                        startActivityForResult(intent, 1);
                    }
                } else if (options[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(
                        Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 2 marks a gallery pick. onActivityResult looks up the picked
                    // image's file path through MediaStore.
                    startActivityForResult(intent, 2);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Scales the photo so its longer side is 2048 pixels, keeping the aspect ratio, and shows it
     * on the button at gPhotoID + 1. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String lfilename;
        ImageButton lImageButton = (ImageButton) findViewById(gPhotoID + 1);
        String lAppend = "invoicecopy";
        int lMAXSIZE = 2048;

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                lfilename = svUtils.getFilePathAppended(lAppend);
                File f = new File(lfilename);
                try {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), bitmapOptions);

                    //resize
                    float ratio = Math.min(
                        (float) lMAXSIZE / bitmap.getWidth(), (float) lMAXSIZE / bitmap.getHeight());
                    // Ratio is min(2048 / width, 2048 / height). A 4000x3000 image gives 0.512,
                    // which becomes 2048x1536. A 1000x500 image gives 2.048 and is scaled up to
                    // 2048x1024.
                    int width = Math.round((float) ratio * bitmap.getWidth());
                    int height = Math.round((float) ratio * bitmap.getHeight());
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    lImageButton.setImageBitmap(newBitmap);

                    // Overwrites the camera file with the scaled bitmap as JPEG at quality 85.
                    // Write errors only print a stack trace, and the button keeps the scaled
                    // image.
                    try {
                        OutputStream outFile = new FileOutputStream(lfilename);
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outFile);
                        outFile.flush();
                        outFile.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 2) {
                // Looks up the file path in the MediaStore DATA column of the first row for the
                // returned URI.
                Uri selectedImage = data.getData();
                String[] filePath =
                    {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().
                    query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();

                Bitmap thumbnail = (BitmapFactory.decodeFile(picturePath));
                // If the picked file cannot be decoded, the method returns and leaves both the
                // button and the stored file unchanged.
                if (thumbnail == null) {
                    return;
                }
                lfilename = svUtils.getFilePathAppended(lAppend);

                float ratio = Math.min(
                    (float) lMAXSIZE / thumbnail.getWidth(), (float) lMAXSIZE /
                        thumbnail.getHeight());
                int width = Math.round((float) ratio * thumbnail.getWidth());
                int height = Math.round((float) ratio * thumbnail.getHeight());
                Bitmap newBitmap = Bitmap.createScaledBitmap(thumbnail, width,
                                                             height, true);
                svUtils.storeImage(newBitmap, lfilename);

                // The button shows the unscaled bitmap, while the scaled copy is the one stored
                // under the "invoicecopy" path.
                lImageButton.setImageBitmap(thumbnail);
            }
        }
    }

    /**
     * Runs on a worker thread after a submit click. It reads the user's preferences and the form
     * views, checks the inputs in order (group, quantity, amount, invoice), and on success hands
     * off to processSerial. Every branch, including the catch block, clears bValidating, so the
     * button works again after any outcome.
     */
    private void startDataupdate() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                String lSharedCode = null, lSharedHOID = null, lSharedAPM = null,
                    lSharedOutletCode = null;
                int lSharedSSSId = -1;
                try {
                    SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);

                    // Missing string preferences read as "error" and a missing "sssid" reads as
                    // -1.
                    if (prefs != null) {
                        lSharedCode = (String) prefs.getString("code", "error");
                        lSharedHOID = (String) prefs.getString("employeeid", "error");
                        lSharedAPM = (String) prefs.getString("apmname", "error");
                        lSharedOutletCode = (String) prefs.getString("outletcode", "error");
                        lSharedSSSId = (int) prefs.getInt("sssid", -1);
                    }

                    int lDay, lYear;
                    String lMonth;

                    lDay = svUtilities.getDay();
                    lMonth = svUtilities.getMonth();
                    lYear = svUtilities.getYear();

                    String lentry = lYear + "";

                    if (Integer.parseInt(lMonth) < 10) {
                        lentry = lentry + '0' + lMonth;
                    } else {
                        lentry = lentry + lMonth;
                    }
                    if (lDay < 10) {
                        lentry = lentry + '0' + lDay;
                    } else {
                        lentry = lentry + lDay;
                    }

                    sendhandlerMessage(1, "Extracting data....");

                    List<String> lNames = new ArrayList<>();
                    lNames.add("uin");
                    lNames.add("hoid");
                    lNames.add("outlet");
                    lNames.add("date");
                    lNames.add("time");

                    List<String> lQuantityList = new ArrayList<>();
                    lQuantityList.add(lSharedCode);
                    lQuantityList.add(lSharedHOID);
                    lQuantityList.add(lSharedOutletCode);
                    lQuantityList.add(svUtilities.getFormattedDate());
                    lQuantityList.add(svUtilities.getFormattedTime());

                    lNames.add("maingroup");
                    lNames.add("subgroup");
                    lNames.add("product");

                    // The views are read from the worker thread; the ids are the ones created in
                    // case 2.
                    Spinner lSpinner = (Spinner) findViewById(102);
                    String lMainGroup = lSpinner.getSelectedItem().toString();
                    if ((lMainGroup.length() >= 1) && !lMainGroup.startsWith("Select Option")) {
                        Spinner lSubSpinner = (Spinner) findViewById(105);
                        String lSubGroup = lSubSpinner.getSelectedItem().toString();
                        Spinner lSubMSpinner = (Spinner) findViewById(108);
                        String lProduct = lSubMSpinner.getSelectedItem().toString();

                        // Keeps only the first "---" field of the material entry, which is column
                        // 1 of that sheet row.
                        String[] lValues = lProduct.split("---");
                        lProduct = lValues[0];

                        lQuantityList.add(lMainGroup);
                        lQuantityList.add(lSubGroup);
                        lQuantityList.add(lProduct);

                        lNames.add("mrp");
                        lNames.add("materialcode");
                        TextView lModel = (TextView) findViewById(111);
                        lProduct = lModel.getText().toString();
                        lQuantityList.add(lProduct);
                        String lMRP = ((TextView) findViewById(114)).getText().toString();
                        lQuantityList.add(lMRP);

                        lNames.add("quantity");
                        lNames.add("amount");
                        lNames.add("serialno");
                        lModel = (TextView) findViewById(117);
                        lProduct = lModel.getText().toString();

                        // Quantity view 117 starts as "1" from case 2, so this check fails only
                        // when the text is empty.
                        if (lProduct.length() < 1) {
                            sendhandlerMessage(1, "Enter Quantity.");
                            bValidating = false;
                        } else {
                            lQuantityList.add(lProduct);

                            lModel = (EditText) findViewById(120);
                            lProduct = lModel.getText().toString();

                            if (lProduct.length() < 1) {
                                sendhandlerMessage(1, "Enter Amount.");
                                bValidating = false;
                            } else if (Integer.parseInt(lProduct) > Integer.parseInt(lMRP)) {
                                sendhandlerMessage(1, "Cannot exceed MRP.");
                                bValidating = false;
                            } else {
                                lQuantityList.add(lProduct);

                                lModel = (EditText) findViewById(123);
                                lProduct = lModel.getText().toString();
                                // Invoice view 123 starts as "0", one character long, so it fails
                                // until at least two characters are entered.
                                if (lProduct.length() < 2) {
                                    sendhandlerMessage(1, "Invoice No is too small.");
                                    bValidating = false;
                                } else {
                                    lNames.add("tlid");
                                    lNames.add("ffhid");
                                    lNames.add("invoice");
                                    lNames.add("access");
                                    lQuantityList.add(lSharedSSSId + "");
                                    lQuantityList.add(lSharedAPM + "");
                                    lQuantityList.add(lProduct);
                                    lQuantityList.add("na");

                                    lNames.add("accepted");
                                    lNames.add("scanned");
                                    lNames.add("modifiedtime");
                                    lQuantityList.add("YES");
                                    lQuantityList.add("NO");
                                    lQuantityList.add("0");

                                    // processSerial reads the same views again instead of using
                                    // the lists built above, and it finishes this activity.
                                    processSerial();
                                    bValidating = false;
                                }
                            }
                        }
                    } else {
                        sendhandlerMessage(1, "Select Category.");
                        bValidating = false;
                    }
                } catch (Exception e) {
                    sendhandlerMessage(1, "Unable to update data.");
                    bValidating = false;
                }

            }

        });
        t.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMessenger = null;
    }

    /**
     * Copies the group, sub group, material name, MRP, material code and amount from the views
     * into extras for svCaptureSerial, starts it, and closes this screen.
     */
    public void processSerial() {
        Intent intentPresent = new Intent(this, svCaptureSerial.class);

        Spinner lSpinner = (Spinner) findViewById(102);
        String lMainGroup = lSpinner.getSelectedItem().toString();
        // Repeats the placeholder check so a direct call cannot launch the capture screen without
        // a group.
        if ((lMainGroup.length() >= 1) && !lMainGroup.startsWith("Select Option")) {
            Spinner lSubSpinner = (Spinner) findViewById(105);
            String lSubGroup = lSubSpinner.getSelectedItem().toString();
            Spinner lSubMSpinner = (Spinner) findViewById(108);
            String lProduct = lSubMSpinner.getSelectedItem().toString();

            String[] lValues = lProduct.split("---");
            lProduct = lValues[0];

            intentPresent.putExtra("MAINGROUP", lMainGroup);
            intentPresent.putExtra("SUBGROUP", lSubGroup);
            intentPresent.putExtra("PRODUCT", lProduct);

            String lMRP = ((TextView) findViewById(114)).getText().toString();
            String lMaterialCode = ((TextView) findViewById(111)).getText().toString();

            intentPresent.putExtra("MRP", lMRP);
            intentPresent.putExtra("MATERIAL", lMaterialCode);

            String lAmount = ((EditText) findViewById(120)).getText().toString();
            intentPresent.putExtra("AMOUNT", lAmount);

            // finish() removes this form from the back stack, so going back from svCaptureSerial
            // does not return to it.
            startActivity(intentPresent);
            finish();
        } else {
            sendhandlerMessage(1, "Select Category.");
            bValidating = false;
        }
    }

    /**
     * Attached to spinner 102 in case 2. Each group selection reloads the sub groups.
     */
    public class svCustomProductSelector implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            initializeSubCategory();
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Attached to spinner 105. Each sub-group selection reloads the materials.
     */
    public class svSubCustomProductSelector implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            initializeProducts();
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Attached to spinner 108. A material selection posts code 4 so the detail views are filled on
     * the UI thread.
     */
    public class svSubCustomMaterialSelector implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            sendhandlerMessage(4, "");
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
}
