/*
 * Lists resignation entries waiting for the signed-in user's approval stage and records an
 * approve, reject or skip decision on them. onCreate builds the screen and starts a worker thread
 * that queries the server using the role saved in shared preferences. The results land in gValues
 * as one flat list, and the main-thread handler draws them one record at a time, with gStart
 * walking forward through the list. A throttled click, guarded by gUpdating, starts a second
 * thread that writes the new status and an extra history line back to the server, then clears
 * gUpdating so another decision can be made.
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

public class svProcessResigned extends svUITemplate {
	svProcessResigned gUpdateActivity;
	protected List<String> gHeaderValues = new ArrayList<String>();
	/**
	 * Flat list of every fetched cell; if each record carries the 16 columns named in the handler,
	 * record n starts at index 16*n.
	 */
	protected List<String> gValues = new ArrayList<String>();
	List<String> gModellist = new ArrayList<String>();
	/**
	 * Index in gValues of the next record to draw; set to 0 after each successful load and
	 * advanced by the handler's case 2.
	 */
	int gStart;
	/**
	 * True while a decision is being sent, so further clicks are ignored; every exit of the update
	 * thread sets it back to false.
	 */
	boolean gUpdating;
	svTable mStockViewTable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sv_layout_stock_process);
		// This screen offers skip as well as accept and reject.
		findViewById(R.id.btn_request_skip).setVisibility(View.VISIBLE);
		// Create the message handler
		createMessageHandler();
		// This Messenger, built on the handler, is the one passed to every server call below.
		mMessenger = new Messenger(gMessageHandler);
		gUpdating = false;
		if (savedInstanceState != null) {
			gModellist.clear();
		}
		gUpdateActivity = this;
		
		mStockViewTable = new svTable(gUpdateActivity, 100,R.id.layout_stock_table);
		final TableLayout lTableLayout = (TableLayout) findViewById(R.id.layout_process_buttons);
		lTableLayout.setVisibility(View.VISIBLE);
		final Button lButton = (Button) findViewById(R.id.btn_stock_update);
		lButton.setVisibility(View.GONE);
		final TextView lViewText = (TextView) findViewById(R.id.TextView01);
		lViewText.setVisibility(View.GONE);
		final EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
		lMessageBox.setVisibility(View.GONE);
		// Loading runs off the main thread, and its results reach the screen only through handler
		// messages.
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
			String lBook = "resignedentry";
			String lSheet = "data";
			String lQuery = "";
			String lSharedType = null, lSharedCode = null, lSharedName = null;
			if (prefs != null) {
				lSharedCode = prefs.getString("code", "error");
				lSharedType = prefs.getString("internaltype", "error");
				lSharedName = prefs.getString("name", "error");
			}
			// The role picks the approval stage shown: TL sees "ISA Approved" rows for its own
			// code, FFH sees "TL Approved" rows under its name, and HO and Coordinator see all
			// "FFH Approved" rows. Any other role leaves the query empty. A missing preference
			// file leaves lSharedType null, and the resulting exception ends in the catch below.
			if (lSharedType.compareToIgnoreCase("TL") == 0) {
				lQuery = lSharedType.toLowerCase() + "=" + lSharedCode
						+ " and status=\"ISA Approved\"";
			} else if (lSharedType.compareToIgnoreCase("FFH") == 0) {
				lQuery = lSharedType.toLowerCase() + "=\"" + lSharedName
						+ "\" and status=\"TL Approved\"";
			}else if (lSharedType.compareToIgnoreCase("HO") == 0|| lSharedType.compareToIgnoreCase("Coordinator") == 0) {
				lQuery = "status=\"FFH Approved\"";
			}
			// Fills gHeaderValues and gValues. Judged by the messages below, 1 means success, 2 no
			// rows, 0 no connection, and anything else another failure.
			int lStatus = svMobileServer.getDatafromServer(mMessenger, lBook, lSheet,
					lQuery, gHeaderValues, gValues, "", false,"");
			if (lStatus != 1) {
				if (lStatus == 2) {
					sendhandlerMessage(1, "No Data Found.");
				} else if (lStatus == 0) {
					sendhandlerMessage(1, "Could Not Connect.");
				} else {
					sendhandlerMessage(1, "Unable to Fetch Data.");
				}
			} else {
				// The first record is drawn before the success text is posted; both messages go to
				// the same handler in that order.
				gStart = 0;
				sendhandlerMessage(2, "");

				sendhandlerMessage(1, "Data Extracted.");
			}

		} catch (Exception e) {
			sendhandlerMessage(1, "Unable to load data.."+e.getMessage());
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
					int j=0,k=gStart;
					String[] lHeaders = "Code,UIN,Name,Outlet,TL,TL Name,FFH,Date,DOL,Reason,Notice,Type,Status,History,Remarks,MDTime".split(",");
					mStockViewTable.clear();
					// Because the loop runs to length - 1, the last label, MDTime, is left out, so
					// 15 of the 16 columns show. gStart moves 15 here and one more below, so
					// starting from 0 it ends at 16, the first cell of the next record.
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
				// This is the same code 2 that loadStockData sends, so each click draws the record
				// at gStart.
				sendhandlerMessage(2, "");
			}
		};
	}

	public void onStockMainClick(View view) {
		super.onAttachedToWindow();
		int id = view.getId();
		// Clicks within 2000 ms of the last accepted one are dropped, and so are clicks while an
		// update is still running.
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
		case R.id.btn_stock_update:
			// The update button only releases the guard; onCreate hides it.
			gUpdating = false;
			break;
		case R.id.btn_request_skip:
			startDataupdate("Skip");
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
					if(lModel.length()<2){
						sendhandlerMessage(1, "Enter Remarks.");
						gUpdating = false;
						return;
					}
					
					SharedPreferences prefs = getSharedPreferences(
							"com.lordalix.cremica.app", Context.MODE_PRIVATE);
					String lSharedType = null;
					if (prefs != null) {
						prefs.getString("code", "error");
						prefs.getString("name", "error");
						lSharedType = prefs.getString("internaltype", "error");
						prefs.getInt("sssid", -1);
					}
					// Always takes the first fetched record: index 0 is Code and index 13 the
					// History column in the header list above, so the order of gValues must match
					// that list.
					String lCode=gValues.get(0);
					String lHistory=gValues.get(13);
					
					List<String> lDataUpdateList = new ArrayList<String>();
					List<String> lDataCheckList = new ArrayList<String>();
					List<String> lDataUpdateName = new ArrayList<String>();
					
					lDataUpdateName.add("code");
					lDataUpdateName.add("status");
					lDataUpdateName.add("history");
					lDataUpdateName.add("modifiedtime");
					
					int lDay = svUtilities.getDay();
					String lMonth = svUtilities.getMonth();
					int lYear = svUtilities.getYear();
					
					lDataUpdateList.add(lCode);
					// The new status is the role followed by the decision. For example, TL with
					// "Approved" gives "TL Approved", which is exactly what the FFH query in
					// loadStockData selects, so the entry passes to the next stage.
					lDataUpdateList.add(lSharedType+" "+pStatus);
					// Adds a newline and then one line of the form
					// <day>/<month>/<year>:<remarks>:<decision> to the stored history.
					lDataUpdateList.add(lHistory+"\n"+lDay+"/"+lMonth+"/"+lYear+":"+ lModel+":"+pStatus);
					lDataUpdateList.add("0");
					
					String lBook = "resignedentry";
					String lSheet = "data";
					String lQuery = "code=" + lCode ;
					// The row is matched by its code, and only a result of 1 counts as success.
					int lStatus = svMobileServer.updateInsertDataOnServer(mMessenger, lBook,lSheet, lQuery, lDataUpdateName, lDataUpdateList, lDataCheckList);
					if (lStatus==1) {
						// The cached history now holds this line, so a further action adds to it.
						gValues.set(13, lDataUpdateList.get(2));
						sendhandlerMessage(1, "Resigned Processed");
					} else {
						sendhandlerMessage(1, "Unable to update data.");
					}
					
					gUpdating = false;
					
				} catch (Exception e) {
					sendhandlerMessage(1, "Unable to update data."+e.getMessage());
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
