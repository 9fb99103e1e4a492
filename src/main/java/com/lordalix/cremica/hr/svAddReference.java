package com.lordalix.cremica.hr;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.template.svTemplatizedInput;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * A candidate referred by the signed-in employee: name, mobile, location and remarks, added to
 * book "reference_<year>", sheet "data".
 */
public class svAddReference extends svTemplatizedInput {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startOwnCodeForm();

		// Views 101, 103, 105 and 107.
		addInputRow("EditH", "Candidate Name");
		addInputRow("EditHL", "10 digit Mobile Number", 10);
		addInputRow("EditH", "Location");
		addInputRow("EditH", "Remarks");
	}

	@Override
	protected void saveForm() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					String lName = ((EditText) findViewById(101)).getText().toString();
					String lMobile = ((EditText) findViewById(103)).getText().toString();
					String lLocation = ((EditText) findViewById(105)).getText().toString();
					String lRemarks = ((EditText) findViewById(107)).getText().toString();
					if (lName.length() < 2) {
						sendhandlerMessage(9999, "Enter Candidate Name.");
					} else if (lMobile.length() != 10) {
						sendhandlerMessage(9999, "Enter 10 digit Mobile Number.");
					} else if (lLocation.length() < 2) {
						sendhandlerMessage(9999, "Enter Location.");
					} else {
						SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
						String lSharedCode = prefs.getString("code", "error");

						List<String> lNames = new ArrayList<String>();
						List<String> lValues = new ArrayList<String>();
						lNames.add("uin");
						lValues.add(lSharedCode);
						lNames.add("name");
						lValues.add(lName);
						lNames.add("mobile");
						lValues.add(lMobile);
						lNames.add("location");
						lValues.add(lLocation);
						lNames.add("remarks");
						lValues.add(lRemarks);
						lNames.add("date");
						lValues.add(svUtilities.getCompleteDate());
						lNames.add("status");
						lValues.add("Referred");
						lNames.add("uniquecode");
						lValues.add("A" + lSharedCode + svUtilities.getCompleteDateTime() + "A");
						lNames.add("modifiedtime");
						lValues.add("0");

						if (svMobileServer.addToServer(mMessenger, "reference_" + svUtilities.getYear(), "data", "", lNames, lValues) == 1)
							sendhandlerMessage(9999, "Reference Added.");
						else
							sendhandlerMessage(1, "Unable to update data.");
					}
				} catch (Exception e) {
					sendhandlerMessage(1, "Unable to update data.");
				}
				gSaving = false;
			}
		});
		t.start();
	}
}
