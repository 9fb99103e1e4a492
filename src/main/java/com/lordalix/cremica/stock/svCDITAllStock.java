/*
 * Lets a user record a stock entry by picking a product group, a sub group and a material from
 * linked drop-down lists filled from spreadsheet feeds, then posting that choice with a quantity,
 * a computed amount and stored user details as a new spreadsheet row. Worker threads load or post
 * the data and send numbered messages to one Handler, which makes every view change: it builds the
 * table, fills or clears the spinners, shows status text and copies the chosen material's fields
 * into the form. Message 2 must run first. It builds the rows and spinners that the other messages
 * look up by id, attaches the selection listeners that chain each load to the next, and starts the
 * category load. A separate photo flow captures or picks an image, scales it and stores it under a
 * fixed file name.
 */
package com.lordalix.cremica.stock;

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

public class svCDITAllStock extends svUITemplate {

    /**
     * Set while an update thread is running, so repeated Add presses start no second upload;
     * startDataupdate clears it on every exit path, including validation failures and exceptions.
     */
    boolean bValidating;
    List<String> gModellist = new ArrayList<String>();
    /**
     * View id of the photo slot last chosen. onActivityResult looks up the ImageButton at this id
     * plus one, and the value is saved across recreation under PHOTOIDTYPE so a late result still
     * finds its button.
     */
    int gPhotoID;
    /**
     * Always this activity, kept so worker threads and listener classes can pass it as the Context
     * and dialog owner.
     */
    svCDITAllStock gUpdateActivity;
    /**
     * Row builder for the stock form; it must exist before message 2 is handled, since that case
     * adds every row through it.
     */
    svTable mStockViewTable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_webview_combo);
        // The handler is created before the messenger wraps it and before message 2 is sent, so
        // the first message has a receiver.
        createMessageHandler();
        //		Initialize Activity
        mMessenger = new Messenger(gMessageHandler);
        bValidating = false;
        gUpdateActivity = this;

        // Both branches rebuild the form and reload categories through message 2; the restore
        // branch also brings back the photo slot id.
        if (savedInstanceState == null) {
            mStockViewTable = new svTable(gUpdateActivity, 100, R.id.layout_stock_table);
            sendhandlerMessage(2, "Cabinet");
        } else {
            gPhotoID = savedInstanceState.getInt("PHOTOIDTYPE");
            gModellist.clear();
            mStockViewTable = new svTable(gUpdateActivity, 100, R.id.layout_stock_table);
            sendhandlerMessage(2, "Cabinet");
        }

        // The update button is relabelled Add; its clicks arrive through onStockMainClick.
        Button lbtn_stock_update = (Button) findViewById(R.id.btn_stock_update);
        lbtn_stock_update.setText("Add");
    }

    /**
     * Loads the category list on a worker thread. It queries the MRP feed for active rows, takes
     * the first cell of each row, sorts them, sends each as message 30 and then sends a status
     * message.
     */
    private void initializeCategory() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
                    svGoogleTokenServer lTokenServer = new svGoogleTokenServer(gUpdateActivity, mMessenger);
                    String lMRPURL = null;
                    // With no stored URL the default "error" is shorter than 53 characters, so the
                    // substring call below throws and the thread ends in the empty catch without
                    // any status message.
                    if (prefs != null) {
                        lMRPURL = prefs.getString("sheetmrpurl", "error");
                        prefs.getString("code", "error");
                        prefs.getString("type", "error");
                    }
                    sendhandlerMessage(32, "");
                    // Clears the sub category and material spinners before new categories arrive,
                    // so no lower choices from an earlier category remain.
                    sendhandlerMessage(33, "");
                    sendhandlerMessage(34, "");
					/*Get the list of categories from the MRP spread sheet.*/
                    List<String> gStringValues = new ArrayList<String>();
                    List<String> gHeaderValues = new ArrayList<String>();
                    String lQuery = "active=\"yes\"";
                    // Rows come back flattened into gStringValues, with gHeaderValues naming the
                    // columns; the cache file name includes a five-character slice of the URL. A
                    // return value of 1 means success.
                    int lGetDataStatus = lTokenServer.getDatafromServer(lMRPURL, lQuery, gHeaderValues, gStringValues, "cate" + lMRPURL.substring(48, 53) + ".bin", false);
                    if (lGetDataStatus != 1) {
                        sendhandlerMessage(1, "Unable to get data.");
                    } else {
                        ArrayList<String> arrList = new ArrayList<String>();
                        List<String> arrayList = new ArrayList<String>();
                        // The row count is the cell count divided by the column count. For
                        // example, 12 cells under 4 headers give 3 rows whose first cells sit at
                        // indexes 0, 4 and 8, which the loop reaches by stepping k by the header
                        // size. An empty header list makes this divide by zero, which the outer
                        // catch absorbs.
                        int lCount = gStringValues.size() / gHeaderValues.size();

                        int k = 0;
                        for (int i = 0; i < (lCount); i++) {
                            arrList.add(gStringValues.get(k));
                            k += gHeaderValues.size();
                        }

                        // Sorting happens on this thread, so the spinner receives entries in
                        // natural String order. Categories are appended to whatever spinner 102
                        // already holds, because no 35 clear is sent first.
                        Collections.sort(arrList);
                        for (int i = 0; i < lCount; i++) {
                            sendhandlerMessage(30, arrList.get(i).toString());
                        }
                        sendhandlerMessage(1, "Category list retrieved successfully.");
                    }
                } catch (Exception e) {
                }
            }

        });
        t.start();
    }

    /**
     * Reloads sub categories for the category chosen in spinner 102 and runs from that spinner's
     * selection listener. It clears only the two spinners below the category spinner and leaves
     * the category spinner alone.
     */
    private void initializeSubCategory() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
                    svGoogleTokenServer lTokenServer = new svGoogleTokenServer(gUpdateActivity, mMessenger);
                    String lMRPURL = null;
                    if (prefs != null) {
                        lMRPURL = prefs.getString("sheetmrpurl", "error");
                        prefs.getString("code", "error");
                        prefs.getString("type", "error");
                    }
                    sendhandlerMessage(33, "");
                    sendhandlerMessage(34, "");
					/*Get the list of sub categories for the selected category.*/
                    List<String> gStringValues = new ArrayList<String>();
                    List<String> gHeaderValues = new ArrayList<String>();
                    // Reads the selection from a worker thread; with no selection getSelectedItem
                    // returns null and the thread stops in the catch.
                    Spinner lCategory = (Spinner) findViewById(102);
                    String lCategotyName = lCategory.getSelectedItem().toString();
                    // A blank choice, or a placeholder beginning with Select Option, skips the
                    // query and leaves both lower spinners empty after the clears above.
                    if ((lCategotyName.length() < 1) || lCategotyName.startsWith("Select Option")) {
                    } else {
                        String lQuery = "active=\"yes\" and category=\"" + lCategotyName + "\"";
                        // Points the list-feed URL at worksheet 2 of the same spreadsheet, whose
                        // second column (offset k + 1 below) supplies the sub category names.
                        lMRPURL = lMRPURL.replace("1/private/full", "2/private/full");
                        // The query text is part of the cache file name, so each category gets its
                        // own cached result.
                        int lGetDataStatus = lTokenServer.getDatafromServer(lMRPURL, lQuery, gHeaderValues, gStringValues, "subc" + lMRPURL.substring(48, 53) + lQuery + ".bin", false);
                        if (lGetDataStatus != 1) {
                            sendhandlerMessage(1, "Unable to get data.");
                        } else {
                            ArrayList<String> arrList = new ArrayList<String>();
                            List<String> arrayList = new ArrayList<String>();
                            int lCount = gStringValues.size() / gHeaderValues.size();

                            int k = 0;
                            for (int i = 0; i < (lCount); i++) {
                                // Takes the cell at offset 1 of each row; with 5 headers the reads
                                // fall at indexes 1, 6, 11 and so on.
                                arrList.add(gStringValues.get(k + 1));
                                k += gHeaderValues.size();
                            }

                            Collections.sort(arrList);
                            for (int i = 0; i < lCount; i++) {
                                sendhandlerMessage(31, arrList.get(i).toString());
                            }
                            sendhandlerMessage(1, "Sub Category list retrieved successfully.");
                        }
                    }
                } catch (Exception e) {
                }
            }

        });
        t.start();
    }

    /**
     * Reloads materials for the selected sub category from worksheet 3, clearing only the material
     * spinner first; runs from the sub category spinner's listener.
     */
    private void initializeProducts() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
                    svGoogleTokenServer lTokenServer = new svGoogleTokenServer(gUpdateActivity, mMessenger);
                    String lMRPURL = null;
                    if (prefs != null) {
                        lMRPURL = prefs.getString("sheetmrpurl", "error");
                        prefs.getString("code", "error");
                        prefs.getString("type", "error");
                    }
                    sendhandlerMessage(34, "");
					/*Get the list of products for the selected sub category.*/
                    List<String> gStringValues = new ArrayList<String>();
                    List<String> gHeaderValues = new ArrayList<String>();
                    Spinner lSubCategory = (Spinner) findViewById(105);
                    String lSubCategotyName = lSubCategory.getSelectedItem().toString();
                    // Only an empty name skips the query here; unlike the category step, there is
                    // no placeholder check.
                    if ((lSubCategotyName.length() < 1)) {
                    } else {
                        String lQuery = "active=\"yes\" and subcategory=\"" + lSubCategotyName + "\"";
                        lMRPURL = lMRPURL.replace("1/private/full", "3/private/full");
                        int lGetDataStatus = lTokenServer.getDatafromServer(lMRPURL, lQuery, gHeaderValues, gStringValues, "prod" + lQuery + lMRPURL.substring(48, 53) + ".bin", false);
                        if (lGetDataStatus != 1) {
                            sendhandlerMessage(1, "Unable to get data.");
                        } else {
                            ArrayList<String> arrList = new ArrayList<String>();
                            List<String> arrayList = new ArrayList<String>();
                            int lCount = gStringValues.size() / gHeaderValues.size();

                            int k = 0;

                            for (int i = 0; i < (lCount); i++) {
                                // Each entry joins the row's cells at offsets 1, 3, 4 and 6 with
                                // ---, so a row needs at least 7 columns. Message 4 later splits
                                // the entry back apart: part 1 goes to view 111, part 2 to view
                                // 114 and part 3 to view 113, while startDataupdate keeps part 0
                                // as the product name. For example, Tile A---T01---250---Glossy
                                // yields T01, 250 and Glossy.
                                arrList.add(gStringValues.get(k + 1) + "---" + gStringValues.get(k + 3) + "---" + gStringValues.get(k + 4) + "---" + gStringValues.get(k + 6));
                                k += gHeaderValues.size();
                            }

                            // Each entry starts with the product name, so sorting the joined
                            // strings orders the materials by name first.
                            Collections.sort(arrList);
                            for (int i = 0; i < lCount; i++) {
                                sendhandlerMessage(32, arrList.get(i).toString());
                            }
                            sendhandlerMessage(1, "Product list retrieved successfully.");
                        }
                    }
                } catch (Exception e) {
                }
            }

        });
        t.start();
    }

    private void loadStockData() {
        try {
            sendhandlerMessage(1, "Please enter details and press update.");

        } catch (Exception e) {
            sendhandlerMessage(1, "Unable to load data.Poor connectivity.");
        }
    }

    /**
     * Only the photo slot id survives recreation; all form contents are rebuilt and reloaded in
     * onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("PHOTOIDTYPE", gPhotoID);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * All view updates run in this handler, on the thread that created it in onCreate, so worker
     * threads change spinners and text only through sendhandlerMessage. Each case switches on arg1
     * and reads its text from the message bundle under the key message.
     */
    private void createMessageHandler() {

        // 30/31/32 append to the category/sub category/material spinners, 35/33/34 clear them.
        gMessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle lData = (msg.getData());
                switch (msg.arg1) {
                    // Builds the six form rows in order, then hides the layout's first row,
                    // attaches the three selection listeners and starts the category load. The
                    // listeners can only be attached once the spinners exist, which is why they
                    // come after the rows.
                    case 2: {
                        mStockViewTable.createRow();
                        mStockViewTable.addView("Product Group ", Color.BLACK);
                        String[] lOptions = getResources().getStringArray(R.array.itemcategories);
                        mStockViewTable.addComboBox(lOptions, Color.BLACK);
                        mStockViewTable.addRow();

                        mStockViewTable.createRow();
                        mStockViewTable.addView("Sub Product Group ", Color.BLACK);
                        String[] lOptions1 = {""};
                        mStockViewTable.addComboBox(lOptions1, Color.BLACK);
                        mStockViewTable.addRow();

                        mStockViewTable.createRow();
                        mStockViewTable.addView("Material  ", Color.BLACK);
                        String[] lOptions2 = {""};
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
                        // Quantity is the only editable field and is prefilled with 1;
                        // startDataupdate refuses to upload when the quantity it reads is empty.
                        mStockViewTable.addEditViewN("1", Color.BLACK);
                        mStockViewTable.addRow();

                        TableRow row = (TableRow) findViewById(R.id.tableRowFirstRow);
                        row.setVisibility(View.GONE);

                        // Each spinner's listener starts the next stage: a category choice reloads
                        // sub categories, a sub category choice reloads materials, and a material
                        // choice sends message 4 to fill in its details.
                        Spinner lSpinnerCategory = (Spinner) findViewById(102);
                        lSpinnerCategory.setOnItemSelectedListener(new svCustomProductSelector());
                        Spinner lSpinnerSubCategory = (Spinner) findViewById(105);
                        lSpinnerSubCategory.setOnItemSelectedListener(new svSubCustomProductSelector());
                        Spinner lSpinnerMaterial = (Spinner) findViewById(108);
                        lSpinnerMaterial.setOnItemSelectedListener(new svSubCustomMaterialSelector());
                        // Started last, so the first 30 messages find spinner 102 already built.
                        initializeCategory();
                    }
                    break;
                    // Status text sent from any thread is shown through the template's
                    // sendStatusMessage.
                    case 1:
                        String lJsonData = (lData.getString("message"));
                        sendStatusMessage(lJsonData);
                        break;
                    // Shows the message in a dialog instead of the status line.
                    case 9999:
                        svUtils.dialogBox(gUpdateActivity, lData.getString("message"), 2);
                        break;
                    case 30:
                        Spinner lCategorySpinner = (Spinner) findViewById(102);
                        try {
                            CharSequence lCategory = lData.getString("message");
                            ((ArrayAdapter) lCategorySpinner.getAdapter()).add(lCategory);

                        } catch (Exception e) {
                            CharSequence lCategory = lData.getString("message");
                            ((ArrayAdapter) lCategorySpinner.getAdapter()).add(lCategory);
                        }

                        break;
                    // Splits the selected material entry built by initializeProducts on --- and
                    // copies its later fields into the text views. Any exception in this step is
                    // swallowed, and the views keep whatever they already showed.
                    case 4:
                        try {
                            Spinner lProductCode = (Spinner) findViewById(108);
                            if (lProductCode != null) {
                                String lMaterialCode = lProductCode.getSelectedItem().toString();
                                String[] lValues = lMaterialCode.split("---");
                                if (lValues.length >= 2) {
                                    TextView lCode = (TextView) findViewById(111);
                                    lCode.setText(lValues[1]);
                                    TextView lPrice1 = (TextView) findViewById(114);
                                    lPrice1.setText(lValues[2]);
                                    TextView lDescription1 = (TextView) findViewById(113);
                                    lDescription1.setText(lValues[3]);
                                }

                            }
                        } catch (Exception e) {
                        }

                        break;
                    // Materials are appended one per message in the order sent, which is the
                    // sorted order from the worker thread.
                    case 32:
                        Spinner lMaterialSpinner = (Spinner) findViewById(108);
                        CharSequence lMaterial = lData.getString("message");
                        ((ArrayAdapter) lMaterialSpinner.getAdapter()).add(lMaterial);
                        break;
                    case 31:
                        Spinner lSubCategorySpinner = (Spinner) findViewById(105);
                        CharSequence lsubCategory = lData.getString("message");
                        ((ArrayAdapter) lSubCategorySpinner.getAdapter()).add(lsubCategory);
                        break;
                    // Swaps in a fresh adapter backed by a new ArrayList instead of clearing the
                    // old one, so later add calls in cases 31 and 32 work on a growable list.
                    case 33:
                        try {
                            ArrayList<String> arrayFinalList2 = new ArrayList<String>();
                            Spinner lSpinnerModel = (Spinner) findViewById(105);
                            ArrayList<String> mStatusList = new ArrayList<String>();
                            mStatusList.addAll(arrayFinalList2);
                            ArrayAdapter mStatusAdapter = new ArrayAdapter<String>(gUpdateActivity, R.layout.sv_layout_attendance_report_listview_row, mStatusList);
                            lSpinnerModel.setAdapter(mStatusAdapter);
                        } catch (Exception e) {
                            System.out.println("on query submit: ");
                        }
                        break;
                    case 34:
                        try {
                            ArrayList<String> arrayFinalList3 = new ArrayList<String>();
                            Spinner lSpinnerModel1 = (Spinner) findViewById(108);
                            ArrayList<String> mStatusList = new ArrayList<String>();
                            mStatusList.addAll(arrayFinalList3);
                            ArrayAdapter mStatusAdapter = new ArrayAdapter<String>(gUpdateActivity, R.layout.sv_layout_attendance_report_listview_row, mStatusList);
                            lSpinnerModel1.setAdapter(mStatusAdapter);
                        } catch (Exception e) {
                            System.out.println("on query submit: ");
                        }
                        break;
                    case 35:
                        try {
                            ArrayList<String> arrayFinalList3 = new ArrayList<String>();
                            Spinner lSpinnerModel1 = (Spinner) findViewById(102);
                            ArrayList<String> mStatusList = new ArrayList<String>();
                            mStatusList.addAll(arrayFinalList3);
                            ArrayAdapter mStatusAdapter = new ArrayAdapter<String>(gUpdateActivity, R.layout.sv_layout_attendance_report_listview_row, mStatusList);
                            lSpinnerModel1.setAdapter(mStatusAdapter);
                        } catch (Exception e) {
                            System.out.println("on query submit: ");
                        }
                        break;
                }
            }
        };

    }

    /**
     * Ignores any click within 8 seconds of the last accepted one. The gap is measured with
     * elapsedRealtime, so wall-clock changes do not affect it; mLastClickTime is held by the
     * template.
     */
    public void onStockMainClick(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 8000) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();
        super.onAttachedToWindow();
        int lID = v.getId();
        switch (lID) {
            case R.id.btn_stock_update:

                // The flag stops a second upload from starting while one is still running, even
                // after the 8-second window has passed.
                if (bValidating == false) {
                    bValidating = true;
                    startDataupdate();
                }
                break;
        }
    }

    /**
     * Every button wired with this listener opens the photo chooser for the slot in gPhotoID,
     * always with the invoicecopy file name.
     */
    View.OnClickListener getOnClickDoSomething(final Button button) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                selectImage("invoicecopy", gPhotoID);
            }
        };
    }

    /**
     * Records the slot, then offers camera, gallery or cancel. The request codes 1 and 2 passed to
     * startActivityForResult select the matching branch in onActivityResult.
     */
    private void selectImage(final String pAppendName, int pID) {
        gPhotoID = pID;


        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Add Photo!");

        builder.setItems(options, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {


                if (options[item].equals("Take Photo")) {

                    // The camera writes its full-size picture straight to this path through
                    // EXTRA_OUTPUT. onActivityResult rebuilds the path from the invoicecopy name,
                    // so both sides must use the same suffix.
                    String lfilename = svUtils.getFilePathAppended(pAppendName);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(lfilename)));
                    startActivityForResult(intent, 1);


                } else if (options[item].equals("Choose from Gallery")) {


                    // Picking from the gallery returns a content URI, which onActivityResult
                    // resolves to a file path.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);


                } else if (options[item].equals("Cancel")) {

                    dialog.dismiss();


                }


            }


        });


        builder.show();

    }

    /**
     * Handles both photo sources; any result other than RESULT_OK leaves the button and the file
     * untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImageButton mPhotoButton = (ImageButton) findViewById(gPhotoID + 1);
        String lAppend = "invoicecopy";
        // Upper bound, in pixels, for the longer side of the stored image.
        final int lMAXSIZE = 2048;
        if (resultCode == RESULT_OK) {

            if (requestCode == 1) {

                String lfilename = svUtils.getFilePathAppended(lAppend);

                File f = new File(lfilename);
                try {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), bitmapOptions);
                    // Scale factor that fits the image inside 2048 by 2048 while keeping its
                    // aspect ratio. A 4000 by 3000 photo gives min(0.512, 0.683) = 0.512 and
                    // becomes 2048 by 1536. Smaller images are scaled up the same way, so 1024 by
                    // 768 also becomes 2048 by 1536.
                    float ratio = Math.min(
                            (float) lMAXSIZE / bitmap.getWidth(),
                            (float) lMAXSIZE / bitmap.getHeight());
                    int width = Math.round((float) ratio * bitmap.getWidth());
                    int height = Math.round((float) ratio * bitmap.getHeight());

                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width,
                            height, true);
                    mPhotoButton.setImageBitmap(newBitmap);

                    // Overwrites the camera's file with the scaled copy as JPEG at quality 85.
                    // Write errors are only printed, and the preview set just above stays in
                    // place.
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

                // Resolves the picked URI to a file path through the DATA column of the media
                // store, reading it from the cursor's first row.
                Uri selectedImage = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
                Bitmap thumbnail = (BitmapFactory.decodeFile(picturePath));
                // If the file cannot be decoded, the method returns with no stored copy and no
                // change to the preview.
                if (thumbnail == null) {
                    return;
                }

                String lfilename = svUtils.getFilePathAppended(lAppend);
                float ratio = Math.min(
                        (float) lMAXSIZE / thumbnail.getWidth(),
                        (float) lMAXSIZE / thumbnail.getHeight());
                int width = Math.round((float) ratio * thumbnail.getWidth());
                int height = Math.round((float) ratio * thumbnail.getHeight());

                Bitmap newBitmap = Bitmap.createScaledBitmap(thumbnail, width,
                        height, true);
                // The scaled copy is stored under the invoicecopy name, while the button shows the
                // unscaled decoded bitmap.
                svUtils.storeImage(newBitmap, lfilename);
                mPhotoButton.setImageBitmap(thumbnail);

            }

        }
    }

    /**
     * Collects the form and the stored user details on a worker thread and posts them as one new
     * row. Names and values are kept in two parallel lists matched index by index, so every add to
     * lNames needs a matching add to lQuantityList at the same position before the insert; at
     * upload both lists hold 16 entries.
     */
    private void startDataupdate() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {


                    String lSharedCode = null;
                    String lSharedHOID = null;
                    String lSharedAPM = null;
                    String lSharedOutletCode = null;
                    int lSharedSSSId = -1;

                    // Missing preference keys fall back to "error" for strings and -1 for the id,
                    // and those fallbacks are uploaded unchanged.
                    SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);

                    if (prefs != null) {

                        lSharedCode = prefs.getString("code", "error");
                        lSharedHOID = prefs.getString("employeeid", "error");
                        lSharedAPM = prefs.getString("apmname", "error");
                        lSharedOutletCode = prefs.getString("outletcode", "error");
                        lSharedSSSId = prefs.getInt("sssid", -1);

                    }

                    int lDay = svUtilities.getDay();
                    String lMonth = svUtilities.getMonth();
                    int lYear = svUtilities.getYear();
                    String lentry = lYear + "";
                    if (Integer.parseInt(lMonth) < 10) {
                        lentry += "0" + lMonth;
                    } else
                        lentry += lMonth;
                    if (lDay < 10)
                        lentry += "0" + lDay;
                    else
                        lentry += lDay;

                    sendhandlerMessage(1, "Extracting data....");

                    // The first five names pair, in order, with the stored code, the employee id,
                    // the outlet code and the current formatted date and time.
                    List<String> lNames = new ArrayList<String>();

                    lNames.add("uin");
                    lNames.add("hoid");
                    lNames.add("outlet");
                    lNames.add("date");
                    lNames.add("time");


                    List<String> lQuantityList = new ArrayList<String>();

                    lQuantityList.add(lSharedCode);
                    lQuantityList.add(lSharedHOID);
                    lQuantityList.add(lSharedOutletCode);
                    lQuantityList.add(svUtilities.getFormattedDate());
                    lQuantityList.add(svUtilities.getFormattedTime());



                    // These three names are added before the category check. If the check fails,
                    // both lists are dropped with the thread, so the unmatched names never reach
                    // the server.
                    lNames.add("maingroup");
                    lNames.add("subgroup");
                    lNames.add("product");

                    Spinner lCategory = (Spinner) findViewById(102);
                    String lCategotyName = lCategory.getSelectedItem().toString();
                    // Only the category is validated here; the sub category and material are taken
                    // as selected.
                    if ((lCategotyName.length() < 1) || lCategotyName.startsWith("Select Option")) {
                        sendhandlerMessage(1, "Select Category.");
                        bValidating = false;
                    } else {

                        Spinner lSubCategory = (Spinner) findViewById(105);
                        String lSubCategotyName = lSubCategory.getSelectedItem().toString();

                        Spinner lMaterial = (Spinner) findViewById(108);
                        String lMaterialName = lMaterial.getSelectedItem().toString();
                        String[] lValues = lMaterialName.split("---");
                        // Keeps only the product name from the joined material entry, dropping the
                        // code, the price and the extra field shown in the form.
                        lMaterialName = lValues[0];

                        lQuantityList.add(lCategotyName);
                        lQuantityList.add(lSubCategotyName);
                        lQuantityList.add(lMaterialName);

                        lNames.add("quantity");
                        TextView quantity = (TextView) findViewById(117);
                        String lQuantity = quantity.getText().toString();
                        if (lQuantity.length() < 1) {
                            sendhandlerMessage(1, "Enter Quantity.");
                            bValidating = false;
                        } else {

                            lQuantityList.add(lQuantity);
                            TextView price = (TextView) findViewById(114);
                            String lPrice = price.getText().toString();

                            // The amount is the price from view 114 times the quantity, both
                            // converted to integers; for example, a price of 250 and a quantity of
                            // 4 upload 1000.
                            int lAMount = svUtils.toINT(lPrice) * svUtils.toINT(lQuantity);
                            lNames.add("amount");
                            lQuantityList.add(lAMount + "");

                            lNames.add("tlid");
                            lNames.add("ffhid");
                            lNames.add("access");

                            // Values for tlid, ffhid and access: the stored numeric id as text,
                            // the stored APM name and a fixed na.
                            lQuantityList.add(lSharedSSSId + "");
                            lQuantityList.add(lSharedAPM + "");
                            lQuantityList.add("na");

                            lNames.add("accepted");
                            lNames.add("scanned");
                            lNames.add("modifiedtime");
                            // Fixed values for accepted, scanned and modifiedtime on every new
                            // row.
                            lQuantityList.add("YES");
                            lQuantityList.add("NO");
                            lQuantityList.add("0");


                            svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gUpdateActivity, mMessenger);
                            String lSALESURL = "https://spreadsheets.google.com/feeds/list/SPREADSHEET_ID/1/private/full";
                            // Posts to worksheet 1 of the sales list feed with no query; a return
                            // of 1 means the row was inserted.
                            int lStatus = lToeknServer.insertDataInServer(lSALESURL, "", lNames, lQuantityList);
                            if (lStatus == 1)
                                sendhandlerMessage(1, "Your Stock has been Updated Successfully.");
                            else
                                sendhandlerMessage(1, "Unable to update data.");

                            bValidating = false;
                        }

                    }
                } catch (Exception e)     // on any error, notify the UI thread
                {
                    sendhandlerMessage(1, "Unable to update data.");
                    // Clearing the flag here lets the user press Add again after any failure.
                    bValidating = false;
                }
            }

        });
        t.start();

    }


    /**
     * Each selection event on the category spinner restarts the sub category load on a new thread.
     */
    public class svCustomProductSelector implements
            Spinner.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {
            initializeSubCategory();


        }

        public void onNothingSelected(AdapterView<?> adapterView) {
            return;
        }
    }

    /**
     * Each selection event on the sub category spinner restarts the material load on a new thread.
     */
    public class svSubCustomProductSelector implements
            Spinner.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {
            initializeProducts();


        }

        public void onNothingSelected(AdapterView<?> adapterView) {
            return;
        }
    }

    /**
     * Each material selection posts message 4, so the handler copies that entry's fields into the
     * form on its own thread.
     */
    public class svSubCustomMaterialSelector implements
            Spinner.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {
            sendhandlerMessage(4, "");


        }

        public void onNothingSelected(AdapterView<?> adapterView) {
            return;
        }
    }

    /**
     * Drops the messenger; token-server instances created after this point would receive null
     * instead of a live messenger.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMessenger = null;
    }
}
