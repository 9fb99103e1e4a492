/*
 * Lets the user mark attendance for an entry picked from a spinner. onCreate fills a status
 * spinner with four choices, leaves the entry spinner empty, and starts InitializeMSSList, a
 * worker thread that fetches today's records and posts each one as an entry. Worker threads reach
 * the UI only through sendhandlerMessage. The main-thread handler acts on arg1: 1 sets the status
 * text, 2 adds an entry, 3 selects the first entry, 4 removes an entry, and 5 and 6 enable or
 * disable the update button. processAccept turns the chosen status, the entered message and the
 * entry's numeric code into one svMobileServer.setAttendancebyUser call.
 */
package com.lordalix.cremica.attendance.olddata;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.template.svEmployeeListTemplate;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class svMarkAttendanceOld extends svEmployeeListTemplate {
	svMarkAttendanceOld gMarkActivity;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below.
		setContentView(R.layout.sv_layout_mark_attendance_all);

		// The handler must exist before InitializeMSSList starts, because that thread posts to it
		// straight away.
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);

		gMarkActivity = this;

		Spinner spinnerStatus = (Spinner) findViewById(R.id.spin_mss_status);
		Spinner spinnerMssList = (Spinner) findViewById(R.id.spin_mss_list);

		// The order of this array matters, because processAccept maps each spinner position to a
		// status code.
		String lStatusypes[] = { "Present", "Present Without Photo",
				"Casual Leave", "Comp-Off" };
		ArrayList<String> lStatusList = new ArrayList<String>();
		lStatusList.addAll(Arrays.asList(lStatusypes));
		// The entry list starts empty and is filled by arg1 2 messages from InitializeMSSList.
		ArrayList<String> lMsstList = new ArrayList<String>();

		ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(this,
				R.layout.sv_layout_attendance_report_listview_row, lStatusList);
		ArrayAdapter<String> mMSSAdapter = new ArrayAdapter<String>(this,
				R.layout.sv_layout_attendance_report_listview_row, lMsstList);

		try {
			spinnerStatus.setAdapter(mStatusAdapter);
			spinnerMssList.setAdapter(mMSSAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		spinnerMssList.setOnItemSelectedListener(new svCustomItemSelector());

		InitializeMSSList();
		spinnerStatus.setSelection(0);
	}

	public void onMarkAttendanceActivityClick(View view) {
		super.onAttachedToWindow();
		int id = view.getId();
		switch (id) {
		// Only the update button is handled. Other views routed here do nothing.
		case R.id.btnUpdateAttendance:
			processAccept();
			break;
		}
	}

	private void processAccept() {
		// Each click starts a new thread. Its results are shown only through sendhandlerMessage.
		final Thread t = new Thread(new Runnable() {
			public void run() {
				Spinner spinnerStatus = (Spinner) findViewById(R.id.spin_mss_status);
				Spinner spinnerMssList = (Spinner) findViewById(R.id.spin_mss_list);
				Object lSelected = spinnerMssList.getSelectedItem();
				// An empty entry list leaves no selection, so nothing is sent to the server.
				if (lSelected == null) {
					sendhandlerMessage(1,
							"Please select an entry.");
					return;
				}
				String lName = lSelected.toString();
				// Map the spinner position to the attendance status code
				int lStatusIndex = spinnerStatus.getSelectedItemPosition();
				// Positions 0 and 1 both map to 18, position 2 to 5 and position 3 to 21. Any
				// other position passes through unchanged.
				if (lStatusIndex == 0)
					lStatusIndex = 18;
				else if (lStatusIndex == 1)
					lStatusIndex = 18;
				else if (lStatusIndex == 2)
					lStatusIndex = 5;
				else if (lStatusIndex == 3)
					lStatusIndex = 21;
				// Get the details of the message
				EditText lMessageBox = (EditText) findViewById(R.id.txtAttendanceMessage);
				String lMessage = lMessageBox.getText().toString();
				// Rejects the placeholder text "Message", in any case, and any text shorter than
				// two characters.
				if ((lMessage.compareToIgnoreCase("Message") == 0)
						|| (lMessage.length() < 2)) {
					sendhandlerMessage(1,
							"Please enter details in message.");
					return;
				}
				// For example, "late" becomes "Mobile :late".
				lMessage = "Mobile" + " :" + lMessage;

				// The code is the digits before the first dash. For example, "12-Acme 3"
				// gives 12. An entry with no digits there throws NumberFormatException on this thread.
				int lCode = Integer.parseInt(lName.split("-", 2)[0].replaceAll("\\D+",""));
				String lSharedCode=null;
				SharedPreferences prefs = getSharedPreferences(
						"com.lordalix.cremica.app",
						MODE_PRIVATE);
				if (prefs != null) {
					// If no code was saved, the literal "error" is sent as the shared code.
					lSharedCode = prefs.getString("code", "error");
				}
				// Only a return value of 1 counts as success, and the status line then shows the
				// numeric code.
				if (svMobileServer.setAttendancebyUser(mMessenger, "",
						lStatusIndex, lMessage, gMarkActivity, null, lCode
								+ "", lSharedCode, "All", "0") == 1)
					sendhandlerMessage(1,
							"Marked for : "+lCode);
				else
					sendhandlerMessage(1,
							"Unable to process.Please Try Again.");
			}
		});
		t.start();
	}

	private void InitializeMSSList() {
		final Thread t = new Thread(new Runnable() {
			public void run() {

				List<String> lStringValues = new ArrayList<String>();

				// Today's date picks the data to fetch. The first argument is the name
				// svUtils.getAttendanceBookName gives for the day, followed by the month, an
				// underscore and the year.
				int lDay = svUtilities.getDay();
				String lMonth = svUtilities.getMonth();
				int lYear = svUtilities.getYear();

				String lSharedCode=null;
				SharedPreferences prefs = getSharedPreferences(
						"com.lordalix.cremica.app",
						MODE_PRIVATE);
				if (prefs != null) {
					lSharedCode = prefs.getString("code", "error");
				}
				
				// This local list, not a field, receives the header names from the server call.
				List<String> gHeaderValues = new ArrayList<String>();
				// Field 10 supplies the second half of each entry. Each entry reads "<field
				// 0>-<field 10>", and processAccept later splits it at the first dash.
				int lCompanyNameIndex = 10;
				
				if (svMobileServer.getDatafromServer(
						mMessenger,
						svUtils.getAttendanceBookName(lDay)
								+ lMonth + "_"
								+ lYear, "" + lDay,
						"sssid="+lSharedCode+" and status=30", gHeaderValues, lStringValues, "",
						false, "") != 1) {
					sendhandlerMessage(1,
							"Unable to get data.");
					return;
				}
				int lSize = lStringValues.size() / gHeaderValues.size();
				int j = 0;
				// Sends one arg1 2 message per record, in server order.
				for (int i = 0; i < lSize; i++) {
					sendhandlerMessage(2,
							lStringValues.get(j) + "-"
									+ lStringValues.get(j + lCompanyNameIndex));

					j = j + gHeaderValues.size();
				}
				// All messages go to the same handler and are handled in the order sent. The
				// entries exist before the first one is selected and before the update button is
				// enabled.
				sendhandlerMessage(3, "");
				
				sendhandlerMessage(1,
						"List extracted successfully.");
				
				sendhandlerMessage(5, "");

			}
		});
		t.start();
	}

	/**
	 * Nothing extra is saved. onCreate always restarts InitializeMSSList, so the list is rebuilt
	 * after a restart.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Always call through to super.onSaveInstanceState():
		super.onSaveInstanceState(savedInstanceState);
	}

	// Define the Handler that receives messages from the thread and update the
	// progress
	private static Handler gMessageHandler;
	/**
	 * Wraps gMessageHandler, is passed to the server calls, and is set to null in onDestroy.
	 */
	Messenger mMessenger;

	private void createMessageHandler() {

		// A Handler built with no looper argument is bound to the thread that creates it, which
		// here is the main thread in onCreate. That makes these view updates safe to trigger from
		// the worker threads.
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Set data in the Views
				Bundle lData = msg.getData();
				switch (msg.arg1) {
				case 1: // status message
					sendStatusMessage(lData.getString("message"));
					break;
				case 2: // add an entry to the list
					Spinner asp = (Spinner) findViewById(R.id.spin_mss_list);
					ArrayAdapter<String> sspinnerAdapter = (ArrayAdapter<String>) asp
							.getAdapter();
					sspinnerAdapter.add(lData.getString("message"));
					break;
				case 3: // select the first entry
					Spinner gMSSspinner = (Spinner) findViewById(R.id.spin_mss_list);
					gMSSspinner.setSelection(0);
					break;
				case 4: // remove an entry from the list
					Spinner lMSSspinner = (Spinner) findViewById(R.id.spin_mss_list);
					ArrayAdapter<String> lMSSAdapter = (ArrayAdapter<String>) lMSSspinner
							.getAdapter();
					lMSSAdapter.remove(lData.getString("message"));
					// Set the adapter in the spinner
					lMSSspinner.setAdapter(lMSSAdapter);
					if (lMSSAdapter.getCount() < 1) {
						Button lAttendance = (Button) findViewById(R.id.btnUpdateAttendance);
						lAttendance.setEnabled(false);
					} else
						lMSSspinner.setSelection(0);
					break;
				case 5: // enable the update button
					Button lAttendance = (Button) findViewById(R.id.btnUpdateAttendance);
					lAttendance.setEnabled(true);
					break;
				case 6: // disable the update button
					lAttendance = (Button) findViewById(R.id.btnUpdateAttendance);
					lAttendance.setEnabled(false);
					break;
				}
			}
		};
	}

	void sendMessage(final String pMessage, final String pTo) {
		Thread t = new Thread(new Runnable() {
			public void run() {
			}
		});
		t.start();
	}

	@Override
	public void sendhandlerMessage(int pId, String pMessage) {
		// The text travels under the key "message" and arg1 carries the code the handler switches
		// on. This can be called from any thread.
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("message", pMessage);
		m.setData(b);
		m.arg1 = pId;
		gMessageHandler.sendMessage(m);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMessenger = null;
	}

	@Override
	public void sendStatusMessage(String pMessage) {
		// Status texts are shown in the txtMessageStatus box.
		EditText lMessageBox = (EditText) findViewById(R.id.txtMessageStatus);
		lMessageBox.setText(pMessage);
	}

	/**
	 * Entry selection triggers no action. processAccept reads the current selection when the
	 * button is pressed.
	 */
	public class svCustomItemSelector implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

}
