package com.lordalix.cremica.template;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Base of the one-column input forms (documents, photos): each addInputRow call adds a row of
 * one view to the table from id 100 (row id, then view id) and returns the view id. Photos picked
 * through getOnClickDoSomething are stored at svUtils.getFilePathAppended(tag) and shown in the
 * ImageButton two ids after the button.
 */
public class svTemplatizedInput extends svUITemplate {

	private static final int eTakePhoto = 1;
	private static final int eGalleryPhoto = 2;
	private static final int eMAXSIZE = 2048;

	protected svTable mStockViewTable;
	/** False offers only the camera when a photo is asked for. */
	protected boolean bAllowGallery = true;

	/** Set while saveForm's worker thread runs. */
	protected boolean gSaving;

	int gPhotoButtonID;
	String gPhotoTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_stock_update);

		Bundle lExtras = getIntent().getExtras();
		if (lExtras != null && lExtras.getString("Title") != null) {
			setTitle(lExtras.getString("Title"));
		}
		if (savedInstanceState != null) {
			gPhotoButtonID = savedInstanceState.getInt("PhotoButtonID");
			gPhotoTag = savedInstanceState.getString("PhotoTag");
		}

		mStockViewTable = new svTable(this, 100, R.id.layout_stock_table);
	}

	/**
	 * For the forms of the signed-in employee: a handler for status (1) and dialog (9999) messages,
	 * and the employee's own code, read-only, at the top.
	 */
	protected void startOwnCodeForm() {
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();
				switch (msg.arg1) {
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				case 9999:
					svUtils.dialogBoxNormal(svTemplatizedInput.this, lData.getString("message"));
					break;
				}
			}
		};
		mMessenger = new Messenger(gMessageHandler);

		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
		((TextView) findViewById(R.id.TextView01)).setText("Emp Id  ");
		EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
		lMessageBox.setText(prefs.getString("code", "error"));
		lMessageBox.setFocusable(false);
	}

	/**
	 * Update (btn_stock_update) calls saveForm, at most once in 2 s and not while a save runs.
	 */
	public void onStockMainClick(View v) {
		super.onAttachedToWindow();
		if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
			return;
		mLastClickTime = SystemClock.elapsedRealtime();

		if (v.getId() == R.id.btn_stock_update && !gSaving) {
			gSaving = true;
			saveForm();
		}
	}

	/** Saves the form on a worker thread, which clears gSaving when it is done. */
	protected void saveForm() {
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("PhotoButtonID", gPhotoButtonID);
		savedInstanceState.putString("PhotoTag", gPhotoTag);
		super.onSaveInstanceState(savedInstanceState);
	}

	protected int addInputRow(String pType, String pLabel) {
		return addInputRow(pType, pLabel, 0);
	}

	/**
	 * Types: "EditH" text box with pLabel as hint; "EditHL" the same limited to pExtra characters;
	 * "ViewD" text pLabel; "Button"; "ButtonI" image button; "ComboR" spinner of the string-array
	 * resource pExtra.
	 */
	protected int addInputRow(String pType, String pLabel, int pExtra) {
		int lID = -1;
		mStockViewTable.createRow();
		if (pType.compareTo("EditH") == 0 || pType.compareTo("EditHL") == 0) {
			lID = mStockViewTable.addEditView("", Color.BLACK, InputType.TYPE_CLASS_TEXT);
		} else if (pType.compareTo("ViewD") == 0) {
			lID = mStockViewTable.addView(pLabel, Color.BLACK);
		} else if (pType.compareTo("Button") == 0) {
			lID = mStockViewTable.addButton(pLabel, Color.BLACK);
		} else if (pType.compareTo("ButtonI") == 0) {
			lID = mStockViewTable.addImageButton(pLabel, Color.BLACK);
		} else if (pType.compareTo("ComboR") == 0) {
			lID = mStockViewTable.addComboBox(getResources().getStringArray(pExtra), Color.BLACK);
		}
		mStockViewTable.addRow();

		if (pType.startsWith("EditH")) {
			EditText lEdit = (EditText) findViewById(lID);
			lEdit.setHint(pLabel);
			if (pType.compareTo("EditHL") == 0) {
				lEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(pExtra) });
			}
		}
		return lID;
	}

	/** Opens a date picker that writes the date as dd-MMM-yyyy into the TextView pViewID. */
	protected View.OnClickListener getOnClickDate(final int pViewID) {
		return new View.OnClickListener() {
			public void onClick(View view) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(svTemplatizedInput.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int pYear, int pMonth, int pDay) {
						Format lFormatter = new SimpleDateFormat("dd-MMM-yyyy");
						Calendar lCalendar = GregorianCalendar.getInstance();
						lCalendar.set(pYear, pMonth, pDay);
						((TextView) findViewById(pViewID)).setText(lFormatter.format(lCalendar.getTime()));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		};
	}

	/**
	 * Asks for a photo (camera, or gallery when bAllowGallery) kept at
	 * svUtils.getFilePathAppended(pTag) and shown in the ImageButton pButtonID + 2.
	 */
	protected View.OnClickListener getOnClickDoSomething(final int pButtonID, final String pTag) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				gPhotoButtonID = pButtonID;
				gPhotoTag = pTag;
				final List<String> lOptions = new ArrayList<String>();
				lOptions.add("Take Photo");
				if (bAllowGallery)
					lOptions.add("Choose from Gallery");
				lOptions.add("Cancel");
				new AlertDialog.Builder(svTemplatizedInput.this).setTitle("Add Photo!")
						.setItems(lOptions.toArray(new String[0]), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if (lOptions.get(item).equals("Take Photo")) {
									Intent lIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									lIntent.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(svUtils.getFilePathAppended(pTag))));
									startActivityForResult(lIntent, eTakePhoto);
								} else if (lOptions.get(item).equals("Choose from Gallery")) {
									Intent lIntent = new Intent(Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(lIntent, eGalleryPhoto);
								} else {
									dialog.dismiss();
								}
							}
						}).show();
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || (requestCode != eTakePhoto && requestCode != eGalleryPhoto))
			return;
		String lPath = svUtils.getFilePathAppended(gPhotoTag);
		try {
			if (requestCode == eGalleryPhoto) {
				svFileSystem.createFileFromInputStream(getContentResolver().openInputStream(data.getData()),
						gPhotoTag + ".jpg");
			}
			if (svUtilities.decodeFileMAX(lPath, eMAXSIZE) == 0) {
				sendStatusMessage("Unable to read the photo.");
				return;
			}
			ImageButton lPhotoButton = (ImageButton) findViewById(gPhotoButtonID + 2);
			lPhotoButton.setImageBitmap(BitmapFactory.decodeFile(lPath));
		} catch (Exception e) {
			sendStatusMessage("Unable to read the photo.");
		}
	}
}
