package com.lordalix.cremica.finance.claims;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.template.svUpdateTemplate;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds one claim to book "claims_<year>", sheet "data". The form has one box per label of the
 * "Columnvalues" extra (they differ per claim type); the row written has the columns of the
 * "UpdateColumns" extra, each filled from the label of the same name (or "out" + name, for the
 * outstation fields); a repeated label or column is the list feed's "_2" name ("Total" twice:
 * total, total_2). Entries whose label is no column are added to the remarks.
 */
public class svClaimTravelAdd extends svUpdateTemplate {

	/** Second label of each claim form, giving the claim type written in column "type". */
	static final String[][] gCLAIMTYPES = { { "from", "Local" }, { "transport", "Outstation" }, { "purpose", "Meeting" },
			{ "occasion", "Party" } };

	boolean gIsAdding;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gIsAdding = false;

		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
		EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
		lMessageBox.setText(prefs.getString("code", "error"));
		lMessageBox.setFocusable(false);

		// The form shows the labels, not the sheet columns the template started from; the message
		// 5 it has queued draws these rows.
		gHeaderlist.clear();
		gModellist.clear();
		for (String lLabel : getIntent().getStringExtra("Columnvalues").split(",")) {
			gHeaderlist.add(lLabel.trim());
			gModellist.add("");
		}
	}

	public void onStockMainClick(View view) {
		super.onAttachedToWindow();
		if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
			return;
		mLastClickTime = SystemClock.elapsedRealtime();

		switch (view.getId()) {
		case R.id.btn_stock_update:
			if (!gIsAdding) {
				gIsAdding = true;
				startDataupdate();
			}
			break;
		}
	}

	/** "Local COnveyance" gives "localconveyance". */
	private static String getKey(String pLabel) {
		return pLabel.replace(" ", "").toLowerCase();
	}

	/** A key already taken gets "_2", "_3"..., as the list feed names a repeated header. */
	private static String getRepeatedKey(java.util.Collection<String> pTaken, String pKey) {
		String lKey = pKey;
		for (int n = 2; pTaken.contains(lKey); n++)
			lKey = pKey + "_" + n;
		return lKey;
	}

	private void startDataupdate() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// Entries by label key; the boxes are at ids 102, 105, 108...
					Map<String, String> lEntries = new HashMap<String, String>();
					for (int i = 0; i < gHeaderlist.size(); i++) {
						String lValue = ((EditText) findViewById(102 + 3 * i)).getText().toString();
						lEntries.put(getRepeatedKey(lEntries.keySet(), getKey(gHeaderlist.get(i))), lValue);
					}
					String lDate = lEntries.get("claimdate");
					if (lDate == null || lDate.length() < 6) {
						sendhandlerMessage(1, "Enter Claim Date.");
						gIsAdding = false;
						return;
					}

					String lType = "";
					for (String[] lClaimType : gCLAIMTYPES) {
						if (getKey(gHeaderlist.get(1)).equals(lClaimType[0]))
							lType = lClaimType[1];
					}

					String[] lColumns = gUpdateColumnValues.split(",");
					List<String> lKnown = new ArrayList<String>();
					for (String lColumn : lColumns) {
						lKnown.add(lColumn);
						if (lColumn.startsWith("out"))
							lKnown.add(lColumn.substring(3));
					}
					String lRemarks = lEntries.containsKey("remarks") ? lEntries.get("remarks") : "";
					for (String lLabel : gHeaderlist) {
						if (!lKnown.contains(getKey(lLabel)) && !getKey(lLabel).equals("claimdate"))
							lRemarks = lRemarks + "," + lLabel + " : " + lEntries.get(getKey(lLabel));
					}

					SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
					String lSharedCode = ((EditText) findViewById(R.id.txt_outlet_code)).getText().toString();

					List<String> lNames = new ArrayList<String>();
					List<String> lValues = new ArrayList<String>();
					for (String lColumn : lColumns) {
						lColumn = getRepeatedKey(lNames, lColumn);
						String lValue;
						if (lColumn.equals("claimid"))
							lValue = "A" + lSharedCode + svUtilities.getCompleteDateTime() + "A";
						else if (lColumn.equals("date"))
							lValue = lDate;
						else if (lColumn.equals("uin"))
							lValue = lSharedCode;
						else if (lColumn.equals("name"))
							lValue = prefs.getString("name", "error");
						else if (lColumn.equals("type"))
							lValue = lType;
						else if (lColumn.equals("remarks"))
							lValue = lRemarks;
						else if (lColumn.equals("status"))
							lValue = prefs.getString("internaltype", "error") + " Forwarded";
						else if (lColumn.equals("modifiedtime"))
							lValue = "0";
						else if (lEntries.containsKey(lColumn))
							lValue = lEntries.get(lColumn);
						else if (lColumn.startsWith("out") && lEntries.containsKey(lColumn.substring(3)))
							lValue = lEntries.get(lColumn.substring(3));
						else
							lValue = "";
						lNames.add(lColumn);
						lValues.add(lValue);
					}

					// addToServer reports the outcome itself through message 1.
					svMobileServer.addToServer(mMessenger, "claims_" + svUtilities.getYear(), "data", "", lNames, lValues);
				} catch (Exception e) {
					sendhandlerMessage(1, "Unable to update data.");
				}
				gIsAdding = false;
			}
		});
		t.start();
	}
}
