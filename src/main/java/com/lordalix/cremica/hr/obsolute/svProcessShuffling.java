/*
 * Lists outlet shuffling entries for the current year that wait on the signed-in user's approval
 * stage, and records an approve or reject decision on them. onCreate builds the screen and starts
 * a worker thread that queries the year's book using the role saved in shared preferences. The
 * results fill gValues as one flat list, which the main-thread handler draws one record at a time
 * while gStart walks forward through it. A throttled click, guarded by gUpdating, starts another
 * thread that writes the new status and a signed history line back to the server, then releases
 * the guard.
 */
package com.lordalix.cremica.hr.obsolute;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.template.svUITemplate;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.List;

public class svProcessShuffling extends svUITemplate {
	svProcessShuffling gUpdateActivity;
	protected List<String> gHeaderValues = new ArrayList<String>();
	/**
	 * Flat list of every fetched cell; if each record carries the 13 columns named in the handler,
	 * record n starts at index 13*n.
	 */
	protected List<String> gValues = new ArrayList<String>();
	List<String> gModellist = new ArrayList<String>();
	/**
	 * Index in gValues of the next record to draw; set to 0 after each successful load and
	 * advanced by the handler's case 2.
	 */
	int gStart;
	/**
	 * True while a decision is being sent; every exit of the update thread sets it back to false.
	 */
	boolean gUpdating;
	svTable mStockViewTable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_stock_process);
		// Create the message handler
		createMessageHandler();
		// This Messenger, built on the handler, is the one passed to every server call below.
		mMessenger = new Messenger(gMessageHandler);
		gUpdating = false;
		if (savedInstanceState != null) {
			gModellist.clear();
		}
		gUpdateActivity = this;

		mStockViewTable = new svTable(gUpdateActivity, 100,
				R.id.layout_stock_table);
		final TableLayout lTableLayout = (TableLayout) findViewById(R.id.layout_process_buttons);
		lTableLayout.setVisibility(View.VISIBLE);
		final Button lButton = (Button) findViewById(R.id.btn_stock_update);
		lButton.setVisibility(View.GONE);
		final TextView lViewText = (TextView) findViewById(R.id.TextView01);
		lViewText.setVisibility(View.GONE);
		final EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
		lMessageBox.setVisibility(View.GONE);
		startPhotLoading();
	}

	private void startPhotLoading() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				loadStockData();
			}
		});
		t.start();
	}

	private void loadStockData() {
		try {
			final SharedPreferences prefs = getSharedPreferences(
					"com.lordalix.cremica.app", Context.MODE_PRIVATE);
			int lYear = svUtilities.getYear();
			// The book name carries the current year, so only that year's entries are searched.
			String lBook = "shuffling_"+lYear+"_a";
			String lSheet = "data";
			String lQuery = "";
			String lSharedType = null, lSharedCode = null, lSharedName = null;
			if (prefs != null) {
				lSharedCode = prefs.getString("code", "error");
				lSharedName = prefs.getString("name", "error");
				lSharedType = prefs.getString("internaltype", "error");
			}
			// The role picks the stage shown: TL sees "ISA Approved" rows for its code, FFH sees
			// "TL Approved" rows under its name, and HO and Coordinator see all "FFH Approved"
			// rows. Any other role sends an empty query.
			if (lSharedType.compareToIgnoreCase("TL") == 0) {
				lQuery = lSharedType.toLowerCase() + "=" + lSharedCode
						+ " and status=\"ISA Approved\"";
			} else if (lSharedType.compareToIgnoreCase("FFH") == 0) {
				lQuery = lSharedType.toLowerCase() + "=\"" + lSharedName
						+ "\" and status=\"TL Approved\"";
			} else if (lSharedType.compareToIgnoreCase("HO") == 0||lSharedType.compareToIgnoreCase("Coordinator") == 0) {
				lQuery = "status=\"FFH Approved\"";
			}
			// Judged by the messages below, 1 means success, 2 no rows, 0 no connection, and
			// anything else another failure.
			int lStatus = svMobileServer.getDatafromServer(mMessenger, lBook,
					lSheet, lQuery, gHeaderValues, gValues, "", false, "");
			if (lStatus != 1) {
				if (lStatus == 2) {
					sendhandlerMessage(1, "No Data Found.");
				} else if (lStatus == 0) {
					sendhandlerMessage(1, "Could Not Connect.");
				} else {
					sendhandlerMessage(1, "Unable to Fetch Data.");
				}
			} else {
				// The first record is drawn before the success text is posted.
				gStart = 0;
				sendhandlerMessage(2, "");

				sendhandlerMessage(1, "Data Extracted.");
			}

		} catch (Exception e) {
			// Every exception, whatever its cause, is reported with this same fixed text.
			sendhandlerMessage(1, "Unable to load data.Poor connectivity.");
		}

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	// Creates Message Handler for Server Requests
	private void createMessageHandler() {
		// Handler is being created on the Main thread. In order to have a
		// valid reference to it on background threads it can be assigned
		// to a member variable.
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				final Bundle lData = msg.getData();
				switch (msg.arg1) {
				case 1:
					// Status Message
					sendStatusMessage(lData.getString("message"));
					break;
				case 2:
					final SharedPreferences prefs = getSharedPreferences(
							"com.lordalix.cremica.app",
							Context.MODE_PRIVATE);
					if (prefs != null) {
						prefs.getString("code", "error");
						prefs.getString("internaltype", "error");
					}
					// j walks the header labels while k reads values from gStart in step with it.
					int j = 0, k = gStart;
					String[] lHeaders = "Entry Date,Code,Previous Outlet,New Outlet Code,New Outlet Name,Effective Date,Reason,TL,FFH,Status,History,Shuffling Code,MDTime"
							.split(",");
					mStockViewTable.clear();
					// Because the loop runs to length - 1, MDTime is left out, so 12 of the 13
					// columns show. gStart moves 12 here and one more below, so starting from 0 it
					// ends at 13, the next record's first cell.
					for (int i = 0; i < lHeaders.length - 1; i++) {
						mStockViewTable.createRow();
						mStockViewTable.addView(lHeaders[j], Color.BLACK);
						mStockViewTable.addView(gValues.get(k), Color.BLACK);
						mStockViewTable.addRow();
						j++;
						k++;
						gStart++;
					}

					gStart++;
					break;

				}
			}
		};
	}

	View.OnClickListener getOnClickCLose(Button button) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
	}

	View.OnClickListener getOnClickNext(Button button) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same code 2 as in loadStockData draws the record at gStart.
				sendhandlerMessage(2, "");
			}
		};
	}

	public void onStockMainClick(View view) {
		super.onAttachedToWindow();
		int id = view.getId();
		// Clicks within 2000 ms of the last accepted one, or made while an update is running, are
		// dropped.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();
		if (gUpdating) {
			return;
		} else {
			gUpdating = true;
		}
		switch (id) {
		case R.id.btn_request_accept:
			startDataupdate("Approved");
			break;
		case R.id.btn_request_reject:
			startDataupdate("Rejected");
			break;
		// Only accept and reject start an update here; the update button just releases the guard.
		case R.id.btn_stock_update:
			gUpdating = false;
			break;
		}
	}

	private void startDataupdate(final String pStatus) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TextView lView = (TextView) findViewById(R.id.txt_Remarks);
					String lModel = lView.getText().toString();

					// Remarks shorter than two characters stop the update before anything is sent.
					if (lModel.length() < 2) {
						sendhandlerMessage(1, "Enter Remarks.");
						gUpdating = false;
						return;
					}

					SharedPreferences prefs = getSharedPreferences(
							"com.lordalix.cremica.app", Context.MODE_PRIVATE);
					String lSharedType = null, lSharedName = null;
					if (prefs != null) {
						prefs.getString("code", "error");
						lSharedName = prefs.getString("name", "error");
						lSharedType = prefs.getString("internaltype", "error");
						prefs.getInt("sssid", -1);
					}
					// These are taken from the first record: index 11 is the Shuffling Code column
					// and index 10 the History column in the handler's header list.
					String lCode = gValues.get(11);
					String lHistory = gValues.get(10);

					List<String> lDataUpdateList = new ArrayList<String>();
					List<String> lDataCheckList = new ArrayList<String>();
					List<String> lDataUpdateName = new ArrayList<String>();

					lDataUpdateName.add("uniquecode");
					lDataUpdateName.add("status");
					lDataUpdateName.add("history");
					lDataUpdateName.add("modifiedtime");

					int lDay = svUtilities.getDay();
					String lMonth = svUtilities.getMonth();
					int lYear = svUtilities.getYear();

					lDataUpdateList.add(lCode);
					// The role followed by the decision, such as "TL Approved", is the status the
					// next stage's query in loadStockData selects.
					lDataUpdateList.add(lSharedType + " " + pStatus);
					// Unlike plain history lines, each added line is signed with the user's saved
					// name after " by ".
					lDataUpdateList.add(lHistory + "\n" + lDay + "/" + lMonth
							+ "/" + lYear + ":" + lModel + ":" + pStatus+" by "+lSharedName);
					lDataUpdateList.add("0");

					// The book name is computed again here, so it names the year current at the
					// time of the click.
					String lBook = "shuffling_"+lYear+"_a";
					String lSheet = "data";
					String lQuery = "uniquecode=" + lCode;
					// The row is matched by uniquecode, and only a result of 1 counts as success.
					int lStatus = svMobileServer.updateDataOnServer(mMessenger,
							lBook, lSheet, lQuery, lDataUpdateName,
							lDataUpdateList, lDataCheckList, "");
					if (lStatus == 1) {
						// The cached history now holds this line, so a further action adds to it.
						gValues.set(10, lDataUpdateList.get(2));
						sendhandlerMessage(1, "Shuffling Processed");
					} else {
						sendhandlerMessage(1, "Unable to update data.");
					}

					gUpdating = false;

				} catch (Exception e) {
					sendhandlerMessage(1, "Unable to update data."
							+ e.getMessage());
					gUpdating = false;
				}

			}
		});
		t.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The messenger reference is dropped once the activity has been destroyed.
		mMessenger = null;
	}

}
