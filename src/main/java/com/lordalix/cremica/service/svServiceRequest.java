package com.lordalix.cremica.service;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svUITemplateBlank;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Service request of the user's outlet: a type and details, added as one row of book
 * "servicerequest", sheet "data" (the service counterpart of vm.svAddVMRequest).
 */
public class svServiceRequest extends svUITemplateBlank {

	svTable mStockViewTable;
	boolean bValidating;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_table_fixed);
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		bValidating = false;

		findViewById(R.id.TextView01).setVisibility(View.GONE);
		findViewById(R.id.txt_outlet_code).setVisibility(View.GONE);

		// Ids from 100, three a row: the type combo is 102 and the details box 105.
		mStockViewTable = new svTable(this, 100, R.id.layout_stock_table);
		String lTypes[] = {"Repair", "Replacement", "Installation", "Others"};
		mStockViewTable.createRow();
		mStockViewTable.addView("Type", Color.BLACK);
		mStockViewTable.addComboBox(lTypes, Color.WHITE);
		mStockViewTable.addRow();

		mStockViewTable.createRow();
		mStockViewTable.addView("Details", Color.BLACK);
		mStockViewTable.addEditView("", Color.BLACK);
		mStockViewTable.addRow();

		sendStatusMessage("Please enter details and press update.");
	}

	private void createMessageHandler() {
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 1:
					sendStatusMessage(msg.getData().getString("message"));
					break;
				}
			}
		};
	}

	public void onStockMainClick(View v) {
		super.onAttachedToWindow();
		if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
			return;
		mLastClickTime = SystemClock.elapsedRealtime();

		switch (v.getId()) {
		case R.id.btn_stock_update:
			if (!bValidating) {
				bValidating = true;
				startDataupdate();
			}
			break;
		}
	}

	private void startDataupdate() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					String lType = ((Spinner) findViewById(102)).getSelectedItem().toString();
					String lDetails = ((EditText) findViewById(105)).getText().toString();
					if (lDetails.length() < 5) {
						sendhandlerMessage(1, "Enter Details.");
					} else {
						SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
						String lSharedCode = prefs.getString("code", "error");

						List<String> lNames = new ArrayList<String>();
						List<String> lValues = new ArrayList<String>();
						lNames.add("uniquecode");
						lValues.add("A" + lSharedCode + svUtilities.getCompleteDateTime() + "A");
						lNames.add("uin");
						lValues.add(lSharedCode);
						lNames.add("tl");
						lValues.add("" + prefs.getInt("sssid", -1));
						lNames.add("outletcode");
						lValues.add(prefs.getString("outletcode", "error"));
						lNames.add("outletname");
						lValues.add(prefs.getString("outletname", "error"));
						lNames.add("date");
						lValues.add(svUtilities.getFormattedDate());
						lNames.add("time");
						lValues.add(svUtilities.getFormattedTime());
						lNames.add("type");
						lValues.add(lType);
						lNames.add("remarks");
						lValues.add(lDetails);
						lNames.add("status");
						lValues.add("Requested");
						lNames.add("closure");
						lValues.add("NO");
						lNames.add("modifiedtime");
						lValues.add("0");

						// addToServer reports the outcome itself through message 1.
						svMobileServer.addToServer(mMessenger, "servicerequest", "data", "", lNames, lValues);
					}
				} catch (Exception e) {
					sendhandlerMessage(1, "Unable to update data.");
				}
				bValidating = false;
			}
		});
		t.start();
	}
}
