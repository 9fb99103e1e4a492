package com.lordalix.cremica.hr;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.template.svTemplatizedInput;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in employee's bank details with a photo of a cancelled cheque, stored like the other
 * documents (svPanCard, svAaDharCard) in book "hrdocuments", sheet "data", type "BANK". When the
 * login command is LOCKBANK (Mark In sends the user here), a stored document also clears it.
 */
public class svBankDetails extends svTemplatizedInput {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startOwnCodeForm();

		// Views 101, 103, 105 and 107, the photo button 109 and its image 111.
		addInputRow("EditH", "Name as in Bank Account");
		addInputRow("EditH", "Bank Account Number");
		addInputRow("EditH", "Bank Name");
		addInputRow("EditHL", "11 character IFSC Code", 11);
		int lButtonID = addInputRow("Button", "Select Photo of Cancelled Cheque");
		addInputRow("ButtonI", "");
		Button lBrowse = (Button) findViewById(lButtonID);
		lBrowse.setOnClickListener(getOnClickDoSomething(lButtonID, "BANK"));
	}

	@Override
	protected void saveForm() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					String lName = ((EditText) findViewById(101)).getText().toString();
					String lAccount = ((EditText) findViewById(103)).getText().toString();
					String lBank = ((EditText) findViewById(105)).getText().toString();
					String lIFSC = ((EditText) findViewById(107)).getText().toString();
					if (lName.length() < 2) {
						sendhandlerMessage(9999, "Enter Name.");
					} else if (lAccount.length() < 6) {
						sendhandlerMessage(9999, "Enter Bank Account Number.");
					} else if (lBank.length() < 2) {
						sendhandlerMessage(9999, "Enter Bank Name.");
					} else if (lIFSC.length() != 11) {
						sendhandlerMessage(9999, "Enter 11 character IFSC Code.");
					} else if (!svUtils.isImageInButton((ImageButton) findViewById(111))) {
						sendhandlerMessage(9999, "Please select photo of Cancelled Cheque");
					} else {
						sendhandlerMessage(1, "Updating....");
						String lEmpID = ((EditText) findViewById(R.id.txt_outlet_code)).getText().toString();
						String lMessage = "Name : " + lName + ",Account No : " + lAccount + ",Bank : " + lBank + ",IFSC : " + lIFSC;
						int lCode = Integer.parseInt(lEmpID);
						// Albums and tags follow the other documents, e.g. 1234 gives "bank_a4a".
						int lResult = svMobileServer.setPhotoOnServer(svBankDetails.this, "hrdocuments", "data",
								"uin=" + lEmpID + " AND type=\"BANK\"", "bank_a" + (lCode % 10) + "a", mMessenger, "BANK",
								"bank" + lCode + "details", lEmpID, svUtils.getFilePathAppended("BANK"), lMessage, 2048);
						if (lResult == 3) {
							sendhandlerMessage(9999, "Document Selected is very large.Select Smaller Image.");
						} else if (lResult != 1) {
							sendhandlerMessage(9999, "Unable to Add Data.Please Try Again.");
						} else {
							SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
							if (prefs.getString("command", "error").compareToIgnoreCase("LOCKBANK") == 0) {
								List<String> lLockName = new ArrayList<String>();
								List<String> lLockValue = new ArrayList<String>();
								lLockName.add("spalert");
								lLockValue.add("Normal");
								svGoogleTokenServer lToeknServer = new svGoogleTokenServer(svBankDetails.this, mMessenger);
								if (lToeknServer.updateDataOnServer(svServerPaths.getMobileLoginURL(svBankDetails.this),
										"code=" + prefs.getString("code", "error"), lLockName, lLockValue, new ArrayList<String>()) != 1) {
									sendhandlerMessage(9999, "Unable to Complete.");
									gSaving = false;
									return;
								}
								SharedPreferences.Editor lEditor = prefs.edit();
								lEditor.putString("command", "Normal");
								lEditor.commit();
								sendhandlerMessage(9999, "Bank Details Collection Done.Login again to continue.");
							} else {
								sendhandlerMessage(9999, "Document Added");
							}
						}
					}
				} catch (Exception e) {
					sendhandlerMessage(9999, "Unable to update data.");
				}
				gSaving = false;
			}
		});
		t.start();
	}
}
