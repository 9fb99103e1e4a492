/*
 * Shows an outlet's current scheme value and lets the user raise it, exchanging rows with a remote
 * spreadsheet feed from background threads. onCreate fills the distributor, micro-distributor and
 * outlet fields from the app's shared preferences, then LoadEnrollment fetches the outlet's row
 * and posts its scheme value back so the spinner is preselected and the enroll button is enabled
 * or disabled. Pressing enroll runs startProcessing, which checks the chosen value against the
 * loaded one and updates or inserts the outlet's row only when the value does not drop. Worker
 * threads change the UI only through sendhandlerMessage, which posts an integer id in arg1 and a
 * text to the handler.
 */
package com.lordalix.cremica.svDealerOrders;

import android.app.Activity;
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
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svSharedPref;

import java.util.ArrayList;
import java.util.List;

public class svCaptureScheme extends Activity {

	/**
	 * Static, so createMessageHandler replaces it on each onCreate and sendhandlerMessage posts to
	 * whichever handler was created last.
	 */
	private static Handler gMessageHandler;
	Messenger mMessenger;
	protected svHTMLTable mStockViewTable;
	protected long mLastClickTime = 0;
	/**
	 * Set by the submit thread while an update runs so another enroll click does not start a
	 * second one; cleared on the validation, server-failure, exception and success paths.
	 */
	boolean bIsAdding;

	svCaptureScheme gCaptureIMEIActivity;
	boolean gEditMode;
	String lLastIME;
	/**
	 * Scheme value loaded for the outlet, set to "0" when the server reports no row;
	 * startProcessing compares the new choice against it.
	 */
	String gLastschemeValue;
	/**
	 * Status text from the loaded row, appended after the new history line on upload.
	 */
	String gLastStatusValue;
	List<String> gStringValues = new ArrayList<String>();
	List<String> gHeaderValues = new ArrayList<String>();

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_capture_scheme);
		// Must run before the Messenger below wraps gMessageHandler; it runs here on the main
		// thread, so the handler delivers messages there.
		createMessageHandler();
		lLastIME = "";
		mMessenger = new Messenger(gMessageHandler);
		bIsAdding = false;
		gCaptureIMEIActivity = this;
		gEditMode = false;
		mStockViewTable = new svHTMLTable(gCaptureIMEIActivity,
				R.id.layout_stock_table);
		// Only the edit flag is restored after recreation; the scheme itself is fetched again by
		// LoadEnrollment.
		if (savedInstanceState != null) {
			gEditMode = savedInstanceState.getBoolean("EditMode");
		}
		svSharedPref lPref = new svSharedPref(this);
		lPref.getType();
		SharedPreferences prefs = getSharedPreferences(
				"com.lordalix.cremica.app", android.content.Context.MODE_PRIVATE);
		// Keys that are missing show as "na" in the fields.
		String lSharedDist = prefs.getString("dodistributor", "na");
		String lSharedMD = prefs.getString("domicrodistributor", "na");
		String lSharedOC = prefs.getString("dooutletcode", "na");
		String lSharedOutlet = prefs.getString("dooutletname", "na");
		int lSharedDept = prefs.getInt("department", 0);

		EditText txtdist = (EditText) findViewById(R.id.edit_mark_distributor);
		txtdist.setText("" + lSharedDist);

		EditText txtmd = (EditText) findViewById(R.id.edit_mark_mdistributor);
		txtmd.setText("" + lSharedMD);

		EditText txtutletcode = (EditText) findViewById(R.id.edit_mark_outlet);
		txtutletcode.setText(lSharedOC);
		LoadEnrollment();
	}

	void LoadEnrollment() {

		Thread t = new Thread(new Runnable() {
			public void run() {
				// For the type detected by isTYPEISA no fetch happens; that branch posts id 18 and
				// then enables the button.
				if (!svServerPaths.isTYPEISA(gCaptureIMEIActivity)) {

					SharedPreferences prefs = getSharedPreferences(
							"com.lordalix.cremica.app",
							android.content.Context.MODE_PRIVATE);
					int status = 0;
					String lSharedOCode = null;

					if (prefs != null) {
						lSharedOCode = prefs.getString("dooutletcode", "error");
					}

					svGoogleTokenServer lToeknServer;
					lToeknServer = new svGoogleTokenServer(gCaptureIMEIActivity, mMessenger);

					sendhandlerMessage(1, "Fetching data.. ");
					status = lToeknServer.getDatafromServer(
									"https://spreadsheets.google.com/feeds/list/SPREADSHEET_KEY/1/private/full",
									"outletcode="+ lSharedOCode, gHeaderValues,
									gStringValues, "", false);
					// Status 1 is success. Status 2 means the outlet has no row, treated as scheme
					// "0" so any first value may be chosen and the button is enabled. Status 0
					// means no connection and any other value a failed fetch; both disable the
					// button.
					if (status != 1) {
						if (status == 2) {
							sendhandlerMessage(1,"No Scheme data Found for this dealer.");
							gLastschemeValue = "0";
							sendhandlerMessage(6, "");
							sendhandlerMessage(5, gLastschemeValue);
							return;
						}
						if (status == 0) {
							sendhandlerMessage(1, "Could Not Connect.");
							sendhandlerMessage(7, "");
							return;
						}
						sendhandlerMessage(1, "Unable to Fetch Data.");
						sendhandlerMessage(7, "");
						return;
					}
					sendhandlerMessage(1, "Data Received ");
					// Index 3 is taken as the scheme value and index 4 as the status text, the
					// same positions at which startProcessing places the amount and history
					// columns.
					gLastschemeValue = gStringValues.get(3);
					gLastStatusValue = gStringValues.get(4);
					sendhandlerMessage(5, gLastschemeValue);
				} else {
					sendhandlerMessage(18, "");
				}
				// Reached after a successful fetch and after the isTYPEISA branch, enabling the
				// enroll button in both cases.
				sendhandlerMessage(6, "");
			}
		});

		// after we define the thread, we start it
		t.start();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("EditMode", gEditMode);
		super.onSaveInstanceState(savedInstanceState);
	}

	private void createMessageHandler() {
		gMessageHandler = new Handler() {
			@SuppressWarnings({ "unchecked", "unused", "null" })
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();
				String lMessage = null;
				EditText lMessageBox;
				// Ids: 1 status text, 2 IMEI field, 3 remarks field, 5 select a spinner item, 6
				// enable and 7 disable the enroll button; other ids are ignored.
				switch (msg.arg1) {
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				case 2:
					lMessageBox = (EditText) findViewById(R.id.txt_imei);
					lMessageBox.setText(lData.getString("message"));
					break;
				case 3:
					TextView ltextbox = (TextView) findViewById(R.id.txt_visit_remarks);
					ltextbox.setText((lData.getString("message")));
					break;
				case 5:
					lMessage = lData.getString("message");
					Spinner spinnerSxcheme = (Spinner) findViewById(R.id.spin_amega_sale);
					// Selection is by case-insensitive text match; if several items match the last
					// one stays selected, and if none match the selection is left unchanged.
					for (int i = 0; i < spinnerSxcheme.getCount(); i++) {
						if (spinnerSxcheme.getItemAtPosition(i).toString()
								.equalsIgnoreCase(lMessage)) {
							spinnerSxcheme.setSelection(i);
						}
					}
					break;
				case 6:
					Button btnSignup = (Button) findViewById(R.id.btn_enroll);
					btnSignup.setEnabled(true);
					break;
				case 7:
					Button btnSignup2 = (Button) findViewById(R.id.btn_enroll);
					btnSignup2.setEnabled(false);
					break;
				}
			}
		};

	}

	public void onAllocateIMEIMainClick(View view) {
		super.onAttachedToWindow();
		int id = view.getId();
		// Clicks within 3000 ms of the last accepted click are dropped, and only accepted clicks
		// move the timestamp: clicks at 0, 1000 and 3500 ms accept the first and the third.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 3000) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();
		switch (id) {
		case R.id.btn_enroll:
			if (!bIsAdding) {
				startProcessing();
			}
			break;
		default:
			break;
		}
	}

	protected void startProcessing() {
		// We create a Threat to send deatils to server
		if (!bIsAdding) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						sendhandlerMessage(1, "Validating...");
						bIsAdding = true;
						String lSharedScehemName;

						if (svServerPaths.isTYPEISA(gCaptureIMEIActivity)) {
							return;
						}
						SharedPreferences prefs = getSharedPreferences(
								"com.lordalix.cremica.app",
								android.content.Context.MODE_PRIVATE);
						String lSharedCode = null;
						String lSharedOC = null;

						if (prefs != null) {
							lSharedCode = prefs.getString("code", "error");
							lSharedOC = prefs.getString("dooutletcode", "na");
						}

						// Header and value lists are parallel, value i going to column i, in the
						// order outletcode, uin, date, amount, history.
						List<String> glStringValues = new ArrayList<String>();
						List<String> glHeaderValues = new ArrayList<String>();
						List<String> glCheckValues = new ArrayList<String>();

						glHeaderValues.add("outletcode");
						glStringValues.add(lSharedOC);
						glStringValues.add(lSharedCode);
						glHeaderValues.add("uin");
						String lDate = svUtilities.getCompleteDate();
						glStringValues.add(lDate);
						glHeaderValues.add("date");
						Spinner spinnerSxcheme = (Spinner) findViewById(R.id.spin_amega_sale);
						lSharedScehemName = spinnerSxcheme.getSelectedItem()
								.toString();
						glStringValues.add(lSharedScehemName);
						glHeaderValues.add("amount");
						// History line, for example "Added by U1 Value 500000 on <date>" followed
						// by a newline and the previous status text.
						glStringValues.add("Added by " + lSharedCode
								+ " Value " + lSharedScehemName + " on "
								+ svUtilities.getCompleteDate() + "\n" + gLastStatusValue);
						glHeaderValues.add("history");

						// The placeholder item cannot be submitted; the lists built above are
						// simply discarded.
						if (lSharedScehemName.compareToIgnoreCase("Please Select") == 0) {
							sendhandlerMessage(1,
									"Please select scheme value.");
							bIsAdding = false;
							return;
						}

						// With no previous scheme ("0" or "Not Enrolled") any choice passes.
						// Otherwise "Not Enrolled" is refused, ">=1200000" always passes, and
						// numeric choices must not be below the old value: with 500000 stored,
						// 300000 is refused and 800000 passes.
						if (gLastschemeValue.compareToIgnoreCase("0") == 0 || gLastschemeValue.compareToIgnoreCase("Not Enrolled") == 0) {
						}else{
							if (lSharedScehemName.compareToIgnoreCase("Not Enrolled") == 0) {
								sendhandlerMessage(1,"Cannot decrease the scheme value");
								bIsAdding = false;
								return;
							}else{
								if (lSharedScehemName.compareToIgnoreCase(">=1200000") == 0) 
								{}
								else{
								// Both values must parse as long; when the stored value is
								// ">=1200000" and a numeric item is chosen, the parse throws and
								// the catch below reports the error.
								long lValue =Long.parseLong(gLastschemeValue);
								long lCurValue = Long.parseLong(lSharedScehemName);
								if (lSharedScehemName.compareToIgnoreCase("Not Enrolled") == 0 || lCurValue<lValue) {
									sendhandlerMessage(1,
											"Cannot decrease the scheme value");
									bIsAdding = false;
									return;
								}
								}
							}
						}

						sendhandlerMessage(1, "Updating Scheme ...");
						svGoogleTokenServer lToeknServer;
						lToeknServer = new svGoogleTokenServer(gCaptureIMEIActivity, mMessenger);
						// The outletcode query selects the outlet's row; only a return of 1 counts
						// as success.
						int ljReturnValue = lToeknServer
								.updateInsertDataOnServer(
										"https://spreadsheets.google.com/feeds/list/SPREADSHEET_KEY/1/private/full",
										"outletcode=" + lSharedOC,
										glHeaderValues, glStringValues,
										glCheckValues);
						if (ljReturnValue != 1) {
							sendhandlerMessage(1, "Unable to update.");
							bIsAdding = false;
							return;
						}
						sendhandlerMessage(1, "Updated Scheme.");
						bIsAdding = false;
					} catch (Exception e) {
						// Any exception, including a parse failure in validation, is shown with
						// its message and the flag is cleared so the user can submit again.
						sendhandlerMessage(1, "Error :" + e.getMessage());
						bIsAdding = false;
					}
				}

			});

			// after we define the thread, we start it
			t.start();
		}
	}

	void sendMessage(String pMessage, String pTo) {
		Thread t = new Thread(new Runnable() {
			public void run() {
			}
		});
		// after we define the thread, we start it

		t.start();
	}

	/**
	 * Usable from any thread: the text is stored under "message" and the id in arg1, and
	 * handleMessage runs it on the handler's thread.
	 */
	public void sendhandlerMessage(int pId, String pMessage) {
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("message", pMessage);
		m.setData(b);
		m.arg1 = pId;
		gMessageHandler.sendMessage(m);
	}

	protected void onDestroy() {
		super.onDestroy();
		mMessenger = null;
	}

	/**
	 * Must run on the UI thread; the handler calls it for id 1.
	 */
	public void sendStatusMessage(String pMessage) {
		EditText lMessageBox;
		lMessageBox = (EditText) findViewById(R.id.txtMessageStatus);
		lMessageBox.setText(pMessage);
	}
}
