/*
 * Collects PAN card details and a photo of the card for the employee whose code is stored in
 * shared preferences, then uploads them on a background thread. onCreate builds fields for name,
 * PAN number, father's name, a date-of-birth picker and a photo button, and links a Messenger to a
 * handler that shows worker messages. startDataupdate checks the fields in order and stops at the
 * first bad one. It then uploads the photo with a summary message. After a successful upload, if
 * the stored command is LOCKPAN, it sets the server's spalert value to Normal and resets the local
 * command before telling the user to log in again. Each outcome clears gIsAdding and dismisses the
 * progress dialog.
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
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.template.svTemplatizedInput;
import com.lordalix.cremica.utils.svUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class svPanCard extends svTemplatizedInput {
	private static final int FILE_SELECT_CODE = 0;
	List<String> gHeaderlist = new ArrayList<String>();
	List<String> gModellist = new ArrayList<String>();
	/**
	 * Keeps this activity so the anonymous handler and worker thread can pass it where a context
	 * is needed.
	 */
	svPanCard gUpdateActivity;
	/**
	 * True while an upload runs; reset on each outcome so that another tap can start a new upload.
	 */
	boolean gIsAdding;
	/*
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createMessageHandler();

		// Wraps the handler built just above, so createMessageHandler must run first.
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
			// When no code is stored, "error" is shown and later makes parseInt throw in the
			// worker.
			lSharedCode = mySharedPreferences.getString("code", "error");
		}
		TextView lText = (TextView) findViewById(R.id.TextView01);
		lText.setText("Emp Id  ");
		
		EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
		lMessageBox.setText(lSharedCode + "");
		lMessageBox.setFocusable(false);

		addInputRow("EditH", "Name");
		// The 10 matches the exact-length check on the PAN number in startDataupdate.
		addInputRow("EditHL", "10 digit PAN Number", 10);
		addInputRow("EditH", "Father's Name");

		int lIndex = addInputRow("ViewD", "Select Date of Birth");
		TextView lTxtView = (TextView) findViewById(lIndex);
		// The label starts with the text "Select Date of Birth", which startDataupdate compares
		// against to detect that no date was picked.
		lTxtView.setOnClickListener(getOnClickDate(lIndex));

		int lMasterID2 = addInputRow("Button", "Select Photo of PAN Card");
		addInputRow("ButtonI", "");

		Button lBrowse = (Button) findViewById(lMasterID2);
		// The key "PANCARD" must match the one passed to getFilePathAppended later.
		lBrowse.setOnClickListener(getOnClickDoSomething(lMasterID2, "PANCARD"));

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

				// arg1 picks the action: 1 updates the status line, 9999 shows a dialog, other
				// codes are not handled.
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

		// Only accepted taps reset the clock, so rejected taps do not extend the two-second wait.
		mLastClickTime = SystemClock.elapsedRealtime();

		switch (id) {

		case R.id.btn_stock_update: {
			// Guards against a second upload while one is still running longer than the two-second
			// window.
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

					// Fields are read by the fixed ids 101, 103, 105 and 107, and the photo is
					// read by 111; lQuantityList keeps the values in that order for the summary.
					String lModel = ((EditText) findViewById(101)).getText().toString();
					lQuantityList.add(lModel);

					// Names need at least two characters; the PAN number below must be exactly
					// ten.
					if (lModel.length() < 2) {
						sendhandlerMessage(9999, "Enter Name.");
						gIsAdding = false;
						progressDialog.dismiss();
					} else {
						lModel = ((EditText) findViewById(103)).getText().toString();
						lQuantityList.add(lModel);

						if (lModel.length() != 10) {
							sendhandlerMessage(9999, "Enter PAN No.");
							gIsAdding = false;
							progressDialog.dismiss();
						} else {
							lModel = ((EditText) findViewById(105)).getText().toString();
							lQuantityList.add(lModel);

							if (lModel.length() < 2) {
								sendhandlerMessage(9999, "Enter Pather's Name");
								gIsAdding = false;
								progressDialog.dismiss();
							} else {
								lModel = ((TextView) findViewById(107)).getText().toString();
								lQuantityList.add(lModel);

								// An unchanged prompt means no date was picked; the comparison
								// ignores case.
								if (lModel.compareToIgnoreCase("Select Date of Birth") == 0) {
									sendhandlerMessage(9999, "Select DOB.");
									progressDialog.dismiss();
									gIsAdding = false;
								} else if (lModel.length() != 11) {
									sendhandlerMessage(9999, "Format for DOB is dd-MMM-yyyy.eg 04-JAN-1982.");
									progressDialog.dismiss();
									gIsAdding = false;
								} else {
									SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
									try {
										// The parse only validates the text; on failure the return
										// ends the worker after resetting the state.
										formatter.parse(lModel).toString();
									} catch (Exception e) {
										sendhandlerMessage(9999, "Format for Date is dd-MMM-yyyy.eg 04-JAN-1982.");
										progressDialog.dismiss();
										gIsAdding = false;
										return;
									}

									ImageButton lPhotoImage = (ImageButton) findViewById(111);

									if (!svUtils.isImageInButton(lPhotoImage)) {
										sendhandlerMessage(9999, "Please select photo of PAN Card");
										gIsAdding = false;
										progressDialog.dismiss();
									} else {
										String lfilename = svUtils.getFilePathAppended("PANCARD");
										if (lfilename.length() < 4) {
											sendhandlerMessage(9999, "Enter Path.");
											gIsAdding = false;
											progressDialog.dismiss();
										} else {
											String lEmpID = ((EditText) findViewById(R.id.txt_outlet_code)).getText().toString();

											// Gives, for example, "Name : A B,PanCard :
											// ABCDE1234F,Father's Name : C D,DOB : 04-JAN-1982".
											String lMessage = "Name : " + lQuantityList.get(0);
											lMessage = lMessage + ",PanCard : " + lQuantityList.get(1);
											lMessage = lMessage + ",Father's Name : " + lQuantityList.get(2);
											lMessage = lMessage + ",DOB : " + lQuantityList.get(3);

											String lQuery = "uin=" + lEmpID + " AND type=\"PANCARD\"";

											// For employee 1234 the last digit 4 gives album
											// "pancard_a4a" and tag "pan1234card".
											int lCode = Integer.parseInt(lEmpID);
											int lAlbum = lCode % 10;

											String lAlbumName = "pancard_a" + lAlbum + "a";
											String lTag = "pan" + lCode + "card";

											int lResult = svMobileServer.setPhotoOnServer(gUpdateActivity, "hrdocuments", "data", lQuery, lAlbumName, mMessenger, "PANCARD", lTag, lEmpID, lfilename,
													lMessage, 2048);

											if (lResult == 1) {

												SharedPreferences mySharedPreferences;

												// Getting a reference to
												// SharedPreferences
												mySharedPreferences = getSharedPreferences("com.lordalix.cremica.app", Activity.MODE_PRIVATE);
												String lSharedCommand = null;
												String lSharedCode = null;
												if (mySharedPreferences != null) {
													lSharedCommand = mySharedPreferences.getString("command", "error");
													lSharedCode = mySharedPreferences.getString("code", "error");
												}

												// Only a stored command of LOCKPAN triggers the
												// server update; any other value goes straight to
												// "Document Added".
												if (lSharedCommand.compareToIgnoreCase("LOCKPAN") == 0) {
													List<String> lDataUpdateList = new ArrayList<String>();
													List<String> lDataCheckList = new ArrayList<String>();
													List<String> lDataUpdateName = new ArrayList<String>();

													// The name list and value list are paired by
													// position, so "spalert" is set to "Normal"; the
													// check list stays empty.
													lDataUpdateList.add("Normal");

													lDataUpdateName.add("spalert");

													svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gUpdateActivity, mMessenger);
													int lStatus = lToeknServer.updateDataOnServer(svServerPaths.getMobileLoginURL(gUpdateActivity), "code=" + lSharedCode, lDataUpdateName, lDataUpdateList,
															lDataCheckList);

													// Returning here leaves the local command as
													// LOCKPAN, so the next successful upload tries the
													// server update again.
													if (lStatus != 1) {
														sendhandlerMessage(9999, "Unable to Complete.");
														gIsAdding = false;
														progressDialog.dismiss();
														return;
													}

													// The local command is changed only after the server
													// accepted the update, so later uploads skip this
													// block.
													SharedPreferences.Editor prefsEditor = mySharedPreferences.edit();
													prefsEditor.putString("command", "Normal");
													prefsEditor.commit();
													sendhandlerMessage(100, "PAN Details Collection Done.Login again to continue.");

												}

												// Also sent after the LOCKPAN block completes,
												// following the login message.
												sendhandlerMessage(9999, "Document Added");
											} else if (lResult == 3)
												sendhandlerMessage(9999, "Document Selected is very large.Select Smaller Image.");
											else
												sendhandlerMessage(9999, "Unable to Add Data.Please Try Again.");
											gIsAdding = false;
											progressDialog.dismiss();
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {

					// Any exception, such as a non-numeric employee id, ends here with the same
					// reset as the other paths.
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
		// Clears the messenger on destroy so it no longer references the handler.
		mMessenger = null;
	}

}
