package com.lordalix.cremica.hr;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.template.svTemplatizedInput;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Leave application of the signed-in employee: days, first day and reason, added to book
 * "leaves_<year>", sheet "data" with status "<internaltype> Forwarded", which svProcessLeaves then
 * takes up level by level.
 */
public class svLeaves extends svTemplatizedInput {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startOwnCodeForm();

		// Views 101, 103 and 105.
		addInputRow("EditHL", "Number of Days", 3);
		int lIndex = addInputRow("ViewD", "Select From Date");
		findViewById(lIndex).setOnClickListener(getOnClickDate(lIndex));
		addInputRow("EditH", "Reason");
	}

	@Override
	protected void saveForm() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					String lDays = ((EditText) findViewById(101)).getText().toString();
					String lDate = ((TextView) findViewById(103)).getText().toString();
					String lReason = ((EditText) findViewById(105)).getText().toString();
					if (lDays.length() < 1) {
						sendhandlerMessage(9999, "Enter Number of Days.");
					} else if (lDate.compareToIgnoreCase("Select From Date") == 0) {
						sendhandlerMessage(9999, "Select From Date.");
					} else if (lReason.length() < 5) {
						sendhandlerMessage(9999, "Enter Reason.");
					} else {
						SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
						String lSharedCode = prefs.getString("code", "error");
						String lSharedName = prefs.getString("name", "error");
						int lDay = svUtilities.getDay();
						String lMonth = svUtilities.getMonth();
						int lYear = svUtilities.getYear();

						// Columns as svProcessLeaves reads them: tl holds the TL code (sssid) and
						// ffh the FFH name (apm).
						List<String> lNames = new ArrayList<String>();
						List<String> lValues = new ArrayList<String>();
						lNames.add("uin");
						lValues.add(lSharedCode);
						lNames.add("tl");
						lValues.add("" + prefs.getInt("sssid", -1));
						lNames.add("ffh");
						lValues.add(prefs.getString("apm", "error"));
						lNames.add("days");
						lValues.add(lDays);
						lNames.add("message");
						lValues.add(lReason);
						lNames.add("date");
						lValues.add(lDate);
						lNames.add("status");
						lValues.add(prefs.getString("internaltype", "error") + " Forwarded");
						lNames.add("history");
						lValues.add("Added on " + lDay + "/" + lMonth + "/" + lYear + " by " + lSharedName);
						lNames.add("uniquecode");
						lValues.add("A" + lSharedCode + svUtilities.getCompleteDateTime() + "A");
						lNames.add("modifiedtime");
						lValues.add("0");

						if (svMobileServer.addToServer(mMessenger, "leaves_" + lYear, "data", "", lNames, lValues) == 1)
							sendhandlerMessage(9999, "Leave Applied.");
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
