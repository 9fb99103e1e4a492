package com.lordalix.cremica.hr;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.template.svTemplatizedInput;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in employee's ESIC registration details, kept as one row per uin in book
 * "esicdata", sheet "data". When the login command is ESICDATA (svLoginScreen sends the user
 * here), a saved entry also clears the command: spalert goes back to "Normal" on the login sheet.
 */
public class svESICDataEntry extends svTemplatizedInput {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startOwnCodeForm();

		// Views 101, 103, 105, 107, 109, 111 and 113.
		addInputRow("EditH", "Name");
		addInputRow("EditH", "Father's / Husband's Name");
		int lIndex = addInputRow("ViewD", "Select Date of Birth");
		findViewById(lIndex).setOnClickListener(getOnClickDate(lIndex));
		addInputRow("EditH", "Nominee Name");
		addInputRow("EditH", "Nominee Relation");
		addInputRow("EditH", "Address");
		addInputRow("EditHL", "10 digit Mobile Number", 10);
	}

	@Override
	protected void saveForm() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					String[] lColumns = { "name", "father", "dob", "nominee", "nomineerelation", "address", "mobile" };
					List<String> lNames = new ArrayList<String>();
					List<String> lValues = new ArrayList<String>();
					for (int i = 0; i < lColumns.length; i++) {
						lNames.add(lColumns[i]);
						lValues.add(((TextView) findViewById(101 + 2 * i)).getText().toString());
					}
					if (lValues.get(0).length() < 2 || lValues.get(1).length() < 2 || lValues.get(3).length() < 2
							|| lValues.get(4).length() < 2 || lValues.get(5).length() < 5) {
						sendhandlerMessage(9999, "Enter all the details.");
					} else if (lValues.get(2).compareToIgnoreCase("Select Date of Birth") == 0) {
						sendhandlerMessage(9999, "Select DOB.");
					} else if (lValues.get(6).length() != 10) {
						sendhandlerMessage(9999, "Enter 10 digit Mobile Number.");
					} else {
						SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
						String lSharedCode = prefs.getString("code", "error");
						lNames.add(0, "uin");
						lValues.add(0, lSharedCode);
						lNames.add("date");
						lValues.add(svUtilities.getCompleteDate());
						lNames.add("modifiedtime");
						lValues.add("0");

						int lStatus = svMobileServer.updateInsertDataOnServer(mMessenger, "esicdata", "data", "uin=" + lSharedCode,
								lNames, lValues, new ArrayList<String>());
						if (lStatus != 1) {
							sendhandlerMessage(9999, "Unable to Add Data.Please Try Again.");
						} else if (prefs.getString("command", "error").compareToIgnoreCase("ESICDATA") == 0) {
							List<String> lLockName = new ArrayList<String>();
							List<String> lLockValue = new ArrayList<String>();
							lLockName.add("spalert");
							lLockValue.add("Normal");
							svGoogleTokenServer lToeknServer = new svGoogleTokenServer(svESICDataEntry.this, mMessenger);
							if (lToeknServer.updateDataOnServer(svServerPaths.getMobileLoginURL(svESICDataEntry.this), "code=" + lSharedCode,
									lLockName, lLockValue, new ArrayList<String>()) != 1) {
								sendhandlerMessage(9999, "Unable to Complete.");
							} else {
								SharedPreferences.Editor lEditor = prefs.edit();
								lEditor.putString("command", "Normal");
								lEditor.commit();
								sendhandlerMessage(9999, "ESIC Details Collection Done.Login again to continue.");
							}
						} else {
							sendhandlerMessage(9999, "ESIC Details Saved.");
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
