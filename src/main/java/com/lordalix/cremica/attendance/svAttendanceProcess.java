package com.lordalix.cremica.attendance;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.template.svUITemplate;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * TL approval of the team's attendance for today, one record at a time. The rows of the team
 * (sssid = own code) are read from the sheet in pref "sheetinurl", or "sheetouturl" for extra
 * MarkType "MarkOut"; rows the member marked himself (statussss 29/30) wait for approval.
 * Accept, Reject and Absent write statussss 15, 20 or 17 with timesss and messagesss to the row
 * (code=<member>) and message the member. Columns as in svAttendanceAlbum: 0 code, 2 photo,
 * 3 status, 4 TL status, 5 time, 7 message, 10 name, 12 store, 13 "lat,lon,accuracy,address".
 */
public class svAttendanceProcess extends svUITemplate {

	svAttendanceProcess gActivity;
	String gMarkType;
	String gSheetURL;
	List<String> gHeaderValues = new ArrayList<String>();
	List<String> gValues = new ArrayList<String>();
	/** Start index in gValues of each record waiting for approval. */
	List<Integer> gPending = new ArrayList<Integer>();
	int gCurrent;
	int gProcessed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_attendance_processleaves);
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		gActivity = this;

		gMarkType = "MarkIn";
		if (savedInstanceState != null && savedInstanceState.containsKey("MarkType")) {
			gMarkType = savedInstanceState.getString("MarkType");
		} else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("MarkType")) {
			gMarkType = getIntent().getExtras().getString("MarkType");
		}
		boolean lMarkOut = gMarkType.compareToIgnoreCase("MarkOut") == 0;
		setTitle(lMarkOut ? "Process Out" : "Process In");
		gSheetURL = getSharedPreferences("com.lordalix.cremica.app", 0).getString(lMarkOut ? "sheetouturl" : "sheetinurl", "");

		resetMenu(false);
		startLoading();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("MarkType", gMarkType);
		super.onSaveInstanceState(savedInstanceState);
	}

	private void startLoading() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				sendhandlerMessage(1, "Getting Data from server ...");
				String lSharedCode = getSharedPreferences("com.lordalix.cremica.app", 0).getString("code", "error");
				svGoogleTokenServer lTokenServer = new svGoogleTokenServer(gActivity, mMessenger);
				int lStatus = lTokenServer.getDatafromServer(gSheetURL, "sssid=" + lSharedCode, gHeaderValues, gValues, "", false);
				if (lStatus != 1) {
					if (lStatus == 2) {
						sendhandlerMessage(1, "No Data Found.");
					} else if (lStatus == 0) {
						sendhandlerMessage(1, "Error connecting to server.Check Internet connection.");
					} else {
						sendhandlerMessage(1, "Unable to Fetch Data.");
					}
					return;
				}
				int lCols = gHeaderValues.size();
				if (lCols < 14) {
					sendhandlerMessage(1, "Unable to Fetch Data.");
					return;
				}
				int lNotMarked = 0;
				gProcessed = 0;
				for (int k = 0; k + lCols <= gValues.size(); k = k + lCols) {
					int lTLStatus = svUtils.toINT(gValues.get(k + 4));
					if (lTLStatus == 29 || lTLStatus == 30) {
						gPending.add(k);
					} else if (lTLStatus == 15 || lTLStatus == 17 || lTLStatus == 20) {
						gProcessed++;
					} else {
						lNotMarked++;
					}
				}
				sendhandlerMessage(2, "Not Marked : " + lNotMarked);
				sendhandlerMessage(3, "Processed : " + gProcessed);
				sendhandlerMessage(4, "Pending : " + gPending.size());
				if (gPending.size() == 0) {
					sendhandlerMessage(1, "No items to process.");
				} else {
					gCurrent = 0;
					sendhandlerMessage(11, "");
				}
			}
		});
		t.start();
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
					((TextView) findViewById(R.id.txt_processleaves_notreceived)).setText(lData.getString("message"));
					break;
				case 3:
					((TextView) findViewById(R.id.txt_processleaves_processed)).setText(lData.getString("message"));
					break;
				case 4:
					((TextView) findViewById(R.id.txt_processleaves_pending)).setText(lData.getString("message"));
					break;
				case 10:
					resetMenu(true);
					break;
				case 11:
					showCurrentItem();
					break;
				case 12:
					resetMenu(false);
					break;
				}
			}
		};
	}

	/** Shows the record gPending[gCurrent]; runs on the UI thread. */
	private void showCurrentItem() {
		int k = gPending.get(gCurrent);
		sendStatusMessage((gCurrent + 1) + "/" + gPending.size());
		((TextView) findViewById(R.id.txt_processleaves_namehoid)).setText(gValues.get(k + 10) + " - " + gValues.get(k));
		((TextView) findViewById(R.id.txt_processleaves_storename)).setText(gValues.get(k + 12));
		((TextView) findViewById(R.id.txt_processleaves_absenttype)).setText(svUtils.getAttendanceString(svUtils.toINT(gValues.get(k + 3))));
		((TextView) findViewById(R.id.txt_processleaves_sba_message)).setText(gValues.get(k + 7));
		((TextView) findViewById(R.id.txt_processleaves_time)).setText(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(gValues.get(k + 5))));
		((EditText) findViewById(R.id.txt_processleaves_sss_message)).setText("");

		String lPath = String.valueOf(gValues.get(k + 2));
		// Drive links are shown through their thumbnail URL
		if (lPath.contains("?id=")) {
			lPath = "https://drive.google.com/thumbnail?authuser=0&sz=w128&id=" + lPath.split("\\?id=")[1];
		}
		((WebView) findViewById(R.id.webView_photo)).loadUrl(lPath);

		String[] lLocation = String.valueOf(gValues.get(k + 13)).split(",");
		String lAddress = "";
		for (int i = 3; i < lLocation.length; i++) {
			lAddress = lAddress + (i > 3 ? "," : "") + lLocation[i];
		}
		((TextView) findViewById(R.id.txt_processleaves_address)).setText(lAddress);
		if (lLocation.length > 1) {
			String lMapURL = "http://maps.google.com/maps/api/staticmap?center=" + lLocation[0] + "," + lLocation[1];
			lMapURL += "&zoom=14&size=320x240";
			lMapURL += "&markers=color:red%7Clabel:C%7C" + lLocation[0] + "," + lLocation[1] + "&sensor=false";
			((WebView) findViewById(R.id.webView_Location)).loadUrl(lMapURL);
		}
		resetMenu(true);
	}

	private void resetMenu(boolean pValue) {
		((Button) findViewById(R.id.btn_processleaves_accept)).setEnabled(pValue);
		((Button) findViewById(R.id.btn_processleaves_reject)).setEnabled(pValue);
		((Button) findViewById(R.id.btn_processleaves_absent)).setEnabled(pValue);
	}

	public void onAttendanceActivityClick(View view) {
		super.onAttachedToWindow();
		String lSSSMessage = ((EditText) findViewById(R.id.txt_processleaves_sss_message)).getText().toString();
		switch (view.getId()) {
		case R.id.btn_processleaves_accept:
			resetMenu(false);
			processItem("15", lSSSMessage, "Your attendance has been approved.");
			break;
		case R.id.btn_processleaves_reject:
			if (lSSSMessage.length() < 1) {
				sendStatusMessage("Please enter a reason for rejection.");
			} else {
				resetMenu(false);
				processItem("20", lSSSMessage, "Your attendance has been rejected.Reason : " + lSSSMessage);
			}
			break;
		case R.id.btn_processleaves_absent:
			if (lSSSMessage.length() < 1) {
				sendStatusMessage("Please enter a reason for rejection.");
			} else {
				resetMenu(false);
				processItem("17", lSSSMessage, "You have been marked absent.Reason : " + lSSSMessage);
			}
			break;
		}
	}

	/** Writes the TL status of the shown record, then messages the member. */
	private void processItem(final String pStatus, final String pSSSMessage, final String pMemberMessage) {
		final String lCode = gValues.get(gPending.get(gCurrent));
		Thread t = new Thread(new Runnable() {
			public void run() {
				String lSharedCode = getSharedPreferences("com.lordalix.cremica.app", 0).getString("code", "error");
				List<String> lNames = new ArrayList<String>();
				List<String> lValues = new ArrayList<String>();
				lNames.add("statussss");
				lValues.add(pStatus);
				lNames.add("timesss");
				lValues.add(svUtilities.getTime());
				lNames.add("messagesss");
				lValues.add(pSSSMessage);
				lNames.add("modifiedtime");
				lValues.add("0");
				svGoogleTokenServer lTokenServer = new svGoogleTokenServer(gActivity, mMessenger);
				int lStatus = lTokenServer.updateDataOnServer(gSheetURL, "code=" + lCode, lNames, lValues, new ArrayList<String>());
				if (lStatus != 1) {
					sendhandlerMessage(1, "Unable to process.Please Try Again.");
					sendhandlerMessage(10, "");
					return;
				}
				gProcessed++;
				sendhandlerMessage(3, "Processed : " + gProcessed);
				sendhandlerMessage(4, "Pending : " + (gPending.size() - gCurrent - 1));
				if (svMobileServer.saveNewMessage(mMessenger, pMemberMessage, lCode, lSharedCode, gActivity) != 1) {
					sendhandlerMessage(1, "Attendance processed..Unable to Send Message.");
				}
				gCurrent = gCurrent + 1;
				if (gCurrent < gPending.size()) {
					sendhandlerMessage(11, "");
				} else {
					sendhandlerMessage(1, "All Items Processed");
				}
			}
		});
		t.start();
	}

	@Override
	public void sendStatusMessage(String pMessage) {
		((EditText) findViewById(R.id.txtAPAStatus)).setText(pMessage);
	}
}
