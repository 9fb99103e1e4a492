/*
 * Activity that shows how many stock records are queued in shared preferences and, when the update
 * button is pressed, uploads them through svGoogleTokenServer on a worker thread. Queued records
 * live in "OfflineDataStock", joined by "####", and the count is kept separately in
 * "OfflineCountStock". Each record that is stored or already present is cut from the string, and
 * the count is lowered in the same commit. The worker reports through sendhandlerMessage: code 1
 * shows status text, and code 2 puts the new count in the read-only count box.
 */
package com.lordalix.cremica.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svUITemplateBlank;

import java.util.ArrayList;
import java.util.List;

public class svOfflineUpdateStock extends svUITemplateBlank {

	List<String> gHeaderlist = new ArrayList<String>();
	List<String> gModellist = new ArrayList<String>();

	/**
	 * Set to this in onCreate so the upload thread can reach the preferences and build
	 * svGoogleTokenServer with this activity.
	 */
	svOfflineUpdateStock gUpdateActivity;
	private static final int FILE_SELECT_CODE = 0;
	svTable mStockViewTable;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sv_layout_table_fixed);

		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);

		if (null != savedInstanceState) {
			gModellist.clear();
			gHeaderlist.clear();
		}

		gUpdateActivity = this;
		mStockViewTable = new svTable(gUpdateActivity, 100,
				R.id.layout_stock_table);

		int lOfflinecount = 0;

		SharedPreferences prefs = getSharedPreferences(
				"com.lordalix.cremica.app", Context.MODE_PRIVATE);
		String lData = null;
		if (prefs != null) {

			lData = prefs.getString("type", "error");
			lData = prefs.getString("code", "error");
			lOfflinecount = prefs.getInt("OfflineCountStock", 0);

		}

		TextView ltext = (TextView) findViewById(R.id.TextView01);
		ltext.setText("Offline Data Count  ");

		final EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
		// Disable clicks

		lMessageBox.setText("" + lOfflinecount);

		// Not focusable, so the count box is display only; the handler's code 2 is what changes
		// it.
		lMessageBox.setFocusable(false);

		// With nothing queued at start the update button stays disabled, so startDataupdate can't
		// be reached from the click handler.
		if (0 == lOfflinecount) {
			Button lmark = (Button) findViewById(R.id.btn_stock_update);
			lmark.setEnabled(false);
		}

		// The thread only posts the opening status line; the catch in loadStockData posts a
		// connectivity message if that throws.
		startPhotLoading();

	}

	private void startPhotLoading() {

		Thread t = new Thread(new Runnable() {

			public void run() {
				loadStockData();
			}
		});

		t.start();

	}

	private void loadStockData() {

		try {

			sendhandlerMessage(1, "Please enter details and press update.");
		} catch (Exception e) {
			sendhandlerMessage(1, "Unable to load data.Poor connectivity.");

		}

	}

	/**
	 * Saves state information associated with an Activity. This gets invoked
	 * when the ui programs running in the background and then the activity gets
	 * destroyed.
	 * 
	 * @param savedInstance
	 *            - holds the information to be saved
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstance) {

		super.onSaveInstanceState(savedInstance);

	}

	private void createMessageHandler() {

		gMessageHandler = new Handler() {

			/**
			 * Gets called on every message that is received
			 * 
			 * @param msg
			 *            - the message
			 */
			@Override
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();
				switch (msg.arg1) {

				case 1:
					sendStatusMessage(lData.getString("message"));
					break;

				case 2:
					EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);

					lMessageBox.setText(lData.getString("message"));

					break;
				}
			}
		};
	}

	public void onStockMainClick(View view) {
		super.onAttachedToWindow();

		int id = view.getId();
		switch (id) {

		case R.id.btn_stock_update: {
			Button lMarkOff = (Button) findViewById(R.id.btn_stock_update);
			lMarkOff.setEnabled(false);
			// The upload runs on its own thread, so this returns at once; the button is enabled
			// again when the upload thread finishes.
			startDataupdate();

			break;
		}

		}

	}

	private void startDataupdate() {

		Thread t = new Thread(new Runnable() {

			public void run() {

				try {
					SharedPreferences prefs = gUpdateActivity
							.getSharedPreferences("com.lordalix.cremica.app",
									Context.MODE_PRIVATE);
					int lOfflinecount = 0;
					String lOfflineData = "";
					if (prefs != null) {
						lOfflinecount = prefs.getInt("OfflineCountStock", 0);
						lOfflineData = prefs.getString("OfflineDataStock", "");

					}

					if (0 != lOfflinecount) {

						List<String> lDataUpdateList = new ArrayList<String>();
						List<String> lDataUpdateName = new ArrayList<String>();

						// Each record is names###values, where both parts split on "kkk" and
						// values holds one more entry than names. For "AkkkB###1kkk2kkkX" the
						// names are A and B, the values are 1 and 2, and X is passed alone as the
						// first argument of insertDataInServer.
						String[] lAllData = lOfflineData.split("####");
						String[] lAllIndiData;
						String[] lAllNames;
						String[] lAllDatas;
						int lStatus;
						int lTries;
						svGoogleTokenServer lToeknServer;
						Editor editor;
						int i;
						for (i = 0; i < lAllData.length; i++) {
							lDataUpdateName.clear();
							lDataUpdateList.clear();

							lAllIndiData = lAllData[i].split("###");

							// A record with fewer than names+1 values throws
							// ArrayIndexOutOfBoundsException, which lands in the outer catch and
							// ends the whole pass; records handled before it are already
							// committed.
							lAllNames = lAllIndiData[0].split("kkk");
							lAllDatas = lAllIndiData[1].split("kkk");

							int j;
							for (j = 0; j < lAllNames.length; j++) {

								lDataUpdateList.add(lAllDatas[j]);
								lDataUpdateName.add(lAllNames[j]);

							}

							// After the loop, j equals the number of names, so this reads the
							// value one past the last name: the feed the record was queued for.
							String lLastData = lAllDatas[j];

							lToeknServer = new svGoogleTokenServer(
									gUpdateActivity, mMessenger);

							sendhandlerMessage(1, "Adding on server...");
							lStatus = lToeknServer
									.insertDataInServer(
											lLastData,
											"", lDataUpdateName, lDataUpdateList);

							// Status 1 counts as stored and 3 as already on the server. The loop
							// makes up to three more calls while the status isn't 1, so there are
							// at most four calls, and the last status picks the branch below.
							lTries = 0;

							while ((1 != lStatus) && lTries < 3) {

								lStatus = lToeknServer
										.insertDataInServer(
												lLastData,
												"", lDataUpdateName,
												lDataUpdateList);
								lTries++;
							}

							if (1 == lStatus) {
								sendhandlerMessage(1, "Data Updated on server");

								// Record i is dropped from the stored string; the loop then restarts
								// at index 0.
								lOfflineData = ("####" + lOfflineData + "####").replaceFirst(
										java.util.regex.Pattern.quote("####" + lAllData[i] + "####"), "####");
								// Wrapping the string in "####" on both sides lets the quoted
								// pattern match the record at either end, and replacing it with
								// one "####" keeps its neighbours apart. For "a####b" with record
								// a, "####a####b####" becomes "####b####", and cutting four
								// characters from each end leaves "b". Removing the only record
								// leaves "####", of length 4, which becomes empty.
								if (4 == lOfflineData.length()) {
									lOfflineData = "";
								} else {
									lOfflineData = lOfflineData
											.substring(4, lOfflineData.length() - 4);
									// The array is split again because removal shifted the
									// indices, which is why the loop has to restart.
									lAllData = lOfflineData.split("####");
									// restart at the first remaining record
									i = -1;

								}

								// The shorter string and the lowered count go in one commit, so
								// the two stay in step.
								editor = prefs.edit();

								editor.putString("OfflineDataStock",
										lOfflineData);

								lOfflinecount--;

								editor.putInt("OfflineCountStock",
										lOfflinecount);
								editor.commit();

							}

							else if (3 == lStatus) {
								// A record the server already has is removed just like a stored
								// one, so it is not sent again.
								sendhandlerMessage(1, "Already Added.");

								lOfflineData = ("####" + lOfflineData + "####").replaceFirst(
										java.util.regex.Pattern.quote("####" + lAllData[i] + "####"), "####");
								if (4 == lOfflineData.length()) {
									lOfflineData = "";
								} else {
									lOfflineData = lOfflineData
											.substring(4, lOfflineData.length() - 4);
									lAllData = lOfflineData.split("####");
									// restart at the first remaining record
									i = -1;

								}

								editor = prefs.edit();

								editor.putString("OfflineDataStock",
										lOfflineData);

								lOfflinecount--;

								editor.putInt("OfflineCountStock",
										lOfflinecount);
								editor.commit();

							}

							else {
								// On failure the record stays queued and i simply moves on, so the
								// record is tried again on the next press.
								sendhandlerMessage(1, "Unable to add.");

							}
							// Code 2 writes the remaining count into the count box after every
							// record, whatever the outcome.
							sendhandlerMessage(2, lOfflinecount + "");

						}
					}

				} catch (Exception e) {
					sendhandlerMessage(1, "Unable to update data.");

				} finally {
					// finally re-enables the button on the UI thread whatever the outcome,
					// including after a thrown exception.
					gUpdateActivity.runOnUiThread(new Runnable() {
						public void run() {
							findViewById(R.id.btn_stock_update).setEnabled(true);
						}
					});
				}

			}

		});
		t.start();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		mMessenger = null;

	}
}
