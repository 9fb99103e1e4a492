package com.lordalix.cremica.sales;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svUITemplateBlank;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the sales that svCaptureIMEI queued while offline (pref "mtofflinedata", count in
 * "mtofflinecount") to the sales sheet in pref "sheetsaleurl". Records are joined by "####";
 * in a record "###" separates the names from the values, both joined by "kkk". The value after
 * the last name (the book name) is not sent. Records the server takes (1) or already has (3) are
 * removed; the others stay queued.
 */
public class svOfflineUpdate extends svUITemplateBlank {

	svOfflineUpdate gUpdateActivity;
	boolean gUpdating;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_table_fixed);
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		gUpdateActivity = this;
		gUpdating = false;

		int lOfflinecount = getSharedPreferences("com.lordalix.cremica.app", 0).getInt("mtofflinecount", 0);

		TextView ltext = (TextView) findViewById(R.id.TextView01);
		ltext.setText("Offline Sales Count  ");
		EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
		lMessageBox.setText("" + lOfflinecount);
		lMessageBox.setFocusable(false);
		if (lOfflinecount == 0) {
			((Button) findViewById(R.id.btn_stock_update)).setEnabled(false);
		}
		sendStatusMessage("Press update to send the offline sales.");
	}

	private void createMessageHandler() {
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();
				switch (msg.arg1) {
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				case 2:
					((EditText) findViewById(R.id.txt_outlet_code)).setText(lData.getString("message"));
					break;
				}
			}
		};
	}

	public void onStockMainClick(View view) {
		super.onAttachedToWindow();
		switch (view.getId()) {
		case R.id.btn_stock_update:
			if (!gUpdating) {
				gUpdating = true;
				startDataupdate();
			}
			break;
		}
	}

	private void startDataupdate() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
					String lOfflineData = prefs.getString("mtofflinedata", "");
					String lSheetURL = prefs.getString("sheetsaleurl", "");
					String lRemaining = "";
					int lRemainingCount = 0;
					svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gUpdateActivity, mMessenger);

					if (lOfflineData.length() > 0) {
						String[] lAllData = lOfflineData.split("####");
						for (int i = 0; i < lAllData.length; i++) {
							String[] lAllIndiData = lAllData[i].split("###");
							String[] lAllNames = lAllIndiData[0].split("kkk");
							String[] lAllDatas = lAllIndiData[1].split("kkk", -1);
							List<String> lDataUpdateName = new ArrayList<String>();
							List<String> lDataUpdateList = new ArrayList<String>();
							for (int j = 0; j < lAllNames.length; j++) {
								lDataUpdateName.add(lAllNames[j]);
								lDataUpdateList.add(lAllDatas[j]);
							}

							sendhandlerMessage(1, "Adding on server...");
							int lStatus = lToeknServer.insertDataInServer(lSheetURL, "", lDataUpdateName, lDataUpdateList);
							int lTries = 0;
							while (lStatus != 1 && lStatus != 3 && lTries < 3) {
								lStatus = lToeknServer.insertDataInServer(lSheetURL, "", lDataUpdateName, lDataUpdateList);
								lTries++;
							}
							if (lStatus != 1 && lStatus != 3) {
								lRemaining = lRemainingCount == 0 ? lAllData[i] : lRemaining + "####" + lAllData[i];
								lRemainingCount++;
							}
							sendhandlerMessage(2, (lRemainingCount + lAllData.length - i - 1) + "");
						}
					}

					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("mtofflinedata", lRemaining);
					editor.putInt("mtofflinecount", lRemainingCount);
					editor.commit();
					sendhandlerMessage(2, lRemainingCount + "");
					sendhandlerMessage(1, lRemainingCount == 0 ? "Data Updated on server" : "Unable to add " + lRemainingCount + ".Try Again.");
				} catch (Exception e) {
					sendhandlerMessage(1, "Unable to update data.");
				}
				gUpdating = false;
			}
		});
		t.start();
	}
}
