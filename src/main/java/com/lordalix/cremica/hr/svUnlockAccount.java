package com.lordalix.cremica.hr;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.template.svEmployeeListTemplate;
import com.lordalix.cremica.utils.svSharedPref;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlocks a team member's account (or, for HO, the typed code): sets spalert and superlock back to
 * "Normal" in the login sheet, as svResetPassword sets the password there.
 */
public class svUnlockAccount extends svEmployeeListTemplate {

	String gMarktype;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		if (savedInstanceState == null)
			gMarktype = getIntent().getExtras().getString("type");
		else
			gMarktype = savedInstanceState.getString("type");

		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
		((Button) findViewById(R.id.btn_stock_update)).setText("Unlock Account");
		startEmployeeListLoading(gMarktype, " or code=" + prefs.getString("code", "error"));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("type", gMarktype);
		super.onSaveInstanceState(savedInstanceState);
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

	public void onStockMainClick(View view) {
		super.onAttachedToWindow();
		if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
			return;
		mLastClickTime = SystemClock.elapsedRealtime();

		switch (view.getId()) {
		case R.id.btn_stock_update:
			startDataupdate();
			break;
		}
	}

	private void startDataupdate() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					String lID;
					if (new svSharedPref(svUnlockAccount.this).getType().compareToIgnoreCase("HO") == 0)
						lID = ((EditText) findViewById(R.id.txt_outlet_code)).getText().toString();
					else
						lID = ((Spinner) findViewById(R.id.spin_employeelist)).getSelectedItem().toString().split(",")[0];

					List<String> lDataUpdateName = new ArrayList<String>();
					List<String> lDataUpdateList = new ArrayList<String>();
					lDataUpdateName.add("spalert");
					lDataUpdateList.add("Normal");
					lDataUpdateName.add("superlock");
					lDataUpdateList.add("Normal");

					svGoogleTokenServer lToeknServer = new svGoogleTokenServer(svUnlockAccount.this, mMessenger);
					if (lToeknServer.updateDataOnServer(svServerPaths.getMobileLoginURL(svUnlockAccount.this), "code=" + svMobileServer.queryValue(lID),
							lDataUpdateName, lDataUpdateList, new ArrayList<String>()) != 1)
						sendhandlerMessage(1, "Unable to unlock account.");
					else
						sendhandlerMessage(1, "Account Unlocked");
				} catch (Exception e) {
					sendhandlerMessage(1, "Error." + e.getMessage());
				}
			}
		});
		t.start();
	}
}
