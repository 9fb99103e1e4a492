/*
 * Uploads one HR document image for the employee whose code is kept in shared preferences, and
 * does the upload on a background thread. onCreate fills the read-only employee field and builds
 * the form from a document-type spinner, a browse button and an image button. It also links a
 * Messenger to a handler that turns worker messages into status text or dialogs. A tap on the
 * update button passes a time check and the gIsAdding guard, then startDataupdate checks the image
 * and file path, builds query, album and tag from the employee id and chosen type, and calls
 * setPhotoOnServer. Each outcome clears gIsAdding and dismisses the progress dialog, so a later
 * tap can start another upload.
 */
package com.lordalix.cremica.hr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.template.svTemplatizedInput;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

public class svOtherDocuments extends svTemplatizedInput {
	private static final int FILE_SELECT_CODE = 0;
	List<String> gHeaderlist = new ArrayList<String>();
	List<String> gModellist = new ArrayList<String>();
	/**
	 * Keeps this activity so the anonymous handler and worker thread can pass it where a context
	 * is needed.
	 */
	svOtherDocuments gUpdateActivity;
	/**
	 * True while an upload runs; cleared on every outcome of the worker so the next tap is
	 * accepted again.
	 */
	boolean gIsAdding;
	/*
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createMessageHandler();

		// Wraps the handler built by createMessageHandler, so that call has to come first.
		mMessenger = new Messenger(gMessageHandler);
		gIsAdding = false;

		if (savedInstanceState != null) {
			gModellist.clear();
			gHeaderlist.clear();
		}

		gUpdateActivity = this;

		SharedPreferences mySharedPreferences;

		// Getting a reference to SharedPreferences
		mySharedPreferences = getSharedPreferences("com.lordalix.cremica.app", Activity.MODE_PRIVATE);
		String lSharedCode = null;
		if (mySharedPreferences != null) {
			mySharedPreferences.getString("type", "error");
			// With no stored code the field shows "error"; parseInt then throws in the worker and
			// the user sees "Unable to update data."
			lSharedCode = mySharedPreferences.getString("code", "error");
		}
		TextView lText = (TextView) findViewById(R.id.TextView01);
		lText.setText("Emp Id  ");
		
		EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
		lMessageBox.setText(lSharedCode + "");
		lMessageBox.setFocusable(false);

		addInputRow("ComboR", "", R.array.documenttypes);
		
		int lMasterID2 = addInputRow("Button", "Select Document Image");
		addInputRow("ButtonI", "");

		Button lBrowse = (Button) findViewById(lMasterID2);
		// The key "OTHERDOCUMENT" must match the one passed to getFilePathAppended in
		// startDataupdate.
		lBrowse.setOnClickListener(getOnClickDoSomething(lMasterID2, "OTHERDOCUMENT"));

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);

	}

	private void createMessageHandler() {
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();

				// arg1 picks the action: 1 updates the status line, 9999 shows a dialog, and other
				// codes are not handled here.
				switch (msg.arg1) {
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				case 9999:
					svUtils.dialogBoxNormal(gUpdateActivity, lData.getString("message"));
					break;

				}
			}
		};

	}

	public void onStockMainClick(View v) {
		super.onAttachedToWindow();
		int id = v.getId();

		// ignore repeated taps within two seconds
		if (SystemClock.elapsedRealtime() - mLastClickTime < 2000L) {
			return;
		}

		// The time is stored only for accepted taps: taps at 0 s, 1.5 s and 3 s start work at 0 s
		// and 3 s only.
		mLastClickTime = SystemClock.elapsedRealtime();

		switch (id) {

		case R.id.btn_stock_update: {
			// Needed beside the time check because an upload can run longer than two seconds.
			if (!gIsAdding) {
				gIsAdding = true;
				startDataupdate();
			}
			break;
		}
		}
	}

	private void startDataupdate() {

		final ProgressDialog progressDialog = new ProgressDialog(gUpdateActivity);
		progressDialog.setIndeterminate(true);

		progressDialog.setMessage("Updating....");
		progressDialog.show();

		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					List<String> lQuantityList = new ArrayList<String>();

					sendhandlerMessage(1, "Extracting data....");

					// Reads the spinner and image button by the fixed ids 101 and 105.
					String lType = ((Spinner) findViewById(101)).getSelectedItem().toString();
					// The position indexes gStatusCodes, so the order of R.array.documenttypes
					// must match the twelve codes below.
					int lStatusIndex = ((Spinner) findViewById(101)).getSelectedItemPosition();
					lQuantityList.add(lType);

					ImageButton lPhotoImage = (ImageButton) findViewById(105);
					if (!svUtils.isImageInButton(lPhotoImage)) {
						sendhandlerMessage(9999, "Please select photo of Document");
						gIsAdding = false;
						progressDialog.dismiss();
					} else {
						String lfilename = svUtils.getFilePathAppended("OTHERDOCUMENT");
						// A path shorter than four characters counts as no file chosen.
						if (lfilename.length() < 4) {
							sendhandlerMessage(9999, "Enter Path.");
							gIsAdding = false;
							progressDialog.dismiss();
						} else {
							String lEmpID = ((EditText) findViewById(R.id.txt_outlet_code)).getText().toString();

							String gStatusCodes[] = { "CERT10", "CERT12", "GRADUATE", "GRADUATEPOST", "CERTBIRTH", "SALLARYSLIP", "OFFERLETTER", "VOTERCARD", "DEMORECEIVING", "FULLANDFINAL",
									"NODUES", "RESIGNATION" };

							String lMessage = "Type : " + lType;
							// For employee 1234 and position 0 this gives uin=1234 AND
							// type="CERT10".
							String lQuery = "uin=" + lEmpID + " AND type=\"" + gStatusCodes[lStatusIndex] + "\"";

							int lCode = Integer.parseInt(lEmpID);
							// The last digit of the id spreads uploads over ten albums: 1234 gives
							// album "CERT10_a4a" and tag "CERT101234other".
							int lAlbum = lCode % 10;

							String lAlbumName = gStatusCodes[lStatusIndex] + "_a" + lAlbum + "a";

							String lTag = gStatusCodes[lStatusIndex] + lCode + "other";
							int lResult = svMobileServer
									.setPhotoOnServer(gUpdateActivity, "hrdocuments", "data", lQuery, lAlbumName, mMessenger, gStatusCodes[lStatusIndex], lTag, lEmpID, lfilename, lMessage, 2048);

							// Result 1 means stored, 3 means the image is too large, and anything
							// else is reported as a failure.
							if (lResult == 1)
								sendhandlerMessage(9999, "Document Added");
							else if (lResult == 3)
								sendhandlerMessage(9999, "Document Selected is very large.Select Smaller Image.");
							else
								sendhandlerMessage(9999, "Unable to Add Data.Please Try Again.");
							gIsAdding = false;
							progressDialog.dismiss();
						}
					}

				} catch (Exception e) {

					// Catches every failure in the worker, including a non-numeric employee id,
					// and resets the same state as the other paths.
					sendhandlerMessage(9999, "Unable to update data.");
					gIsAdding = false;
					progressDialog.dismiss();
				}
			}
		});

		t.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the messenger on destroy so it no longer holds the handler.
		mMessenger = null;
	}

}
