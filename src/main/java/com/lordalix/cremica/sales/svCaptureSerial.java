/*
 * Records one serial-numbered sale. Product details come from the launching intent's extras, or
 * from saved state after a restore. The user's code and outlet come from shared preferences, and
 * the serial is typed or filled from an external barcode scanner. On send, a worker thread checks
 * the serial, the amount and automatic date/time, then sends a GET to a validation gateway and
 * rewrites known error texts. It then builds a sales record as parallel name and value lists and
 * passes it to svMobileServer.addToServer for a per-day sheet. Every view update goes through
 * sendhandlerMessage to a static Handler keyed by arg1. bValidating and a 3-second click guard
 * keep runs from overlapping.
 */
package com.lordalix.cremica.sales;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class svCaptureSerial extends Activity {

	private static Handler gMessageHandler;
	/**
	 * Set true by the worker thread when a run starts; cleared when the run ends or stops on bad
	 * input, and after a scan click.
	 */
	boolean bValidating;
	/**
	 * Last value returned by the scanner. It is compared with the sent serial to fill the
	 * "scanned" field.
	 */
	String lLastIME;

	HttpClient gHTTPClient;
	Messenger mMessenger;
	svCaptureSerial gCaptureIMEIActivity;
	/**
	 * Product details from the launching intent. They are kept across restarts by
	 * onSaveInstanceState and sent as fields of the sales record.
	 */
	String gMainGroup, gSubGroup, gProduct, gMRP, gMaterial, gAmount;

	/**
	 * SystemClock.elapsedRealtime value in milliseconds of the last click that got past the
	 * 3-second guard.
	 */
	protected long mLastClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_capture_serial);
		createMessageHandler();
		lLastIME = "";
		mMessenger = new Messenger(gMessageHandler);
		bValidating = false;
		// Lets the anonymous Handler and Runnable pass this activity where their own "this" would
		// be the inner object.
		gCaptureIMEIActivity = this;
		HttpParams params = new BasicHttpParams();
		params.setParameter(org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		// One HTTP/1.1 client, reused for each validation request.
		gHTTPClient = new DefaultHttpClient(params);

		SharedPreferences prefs = getSharedPreferences(
				"com.lordalix.cremica.app", Context.MODE_PRIVATE);
		String lSharedCode = null, lSharedOutletCode = null, lSharedType = null;
		if (prefs != null) {
			// "error" is the fallback when a key is absent. The worker later compares the code
			// against that text.
			lSharedCode = prefs.getString("code", "error");
			lSharedOutletCode = prefs.getString("outletcode", "error");
			lSharedType = prefs.getString("internaltype", "error");
		}
		// Extras are read only on a fresh start. After a restore these fields come back from the
		// state saved in onSaveInstanceState.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			gMainGroup = extras.getString("MAINGROUP");
			gSubGroup = extras.getString("SUBGROUP");
			gProduct = extras.getString("PRODUCT");
			gMRP = extras.getString("MRP");
			gMaterial = extras.getString("MATERIAL");
			gAmount = extras.getString("AMOUNT");
		} else {
			gMainGroup = savedInstanceState.getString("MAINGROUP");
			gSubGroup = savedInstanceState.getString("SUBGROUP");
			gProduct = savedInstanceState.getString("PRODUCT");
			gMRP = savedInstanceState.getString("MRP");
			gMaterial = savedInstanceState.getString("MATERIAL");
			gAmount = savedInstanceState.getString("AMOUNT");
		}
		TextView lView = (TextView) findViewById(R.id.txt_amount);
		lView.setText(gAmount);

		TextView lViewOutlet = (TextView) findViewById(R.id.txt_sales_outlet_code);
		TextView lViewCode = (TextView) findViewById(R.id.txt_sales_empID);
		lViewCode.setText(lSharedCode);
		// Users whose internal type is "tl" may type the outlet code; everyone else gets the
		// stored outlet, shown read-only.
		if (lSharedType.compareToIgnoreCase("tl") == 0) {
			lViewOutlet.setEnabled(true);
		} else {
			lViewOutlet.setText(lSharedOutletCode);
			lViewOutlet.setEnabled(false);
		}
		EditText lIMEI1 = (EditText) findViewById(R.id.txt_imei);
		lIMEI1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit posts code 5 so the Handler refreshes the length counter and the field
				// colour.
				sendhandlerMessage(5, "");
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Same keys that onCreate reads back when savedInstanceState is not null.
		savedInstanceState.putString("MAINGROUP", gMainGroup);
		savedInstanceState.putString("SUBGROUP", gSubGroup);
		savedInstanceState.putString("PRODUCT", gProduct);
		savedInstanceState.putString("MRP", gMRP);
		savedInstanceState.putString("MATERIAL", gMaterial);
		savedInstanceState.putString("AMOUNT", gAmount);
	}

	private void createMessageHandler() {
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();
				// Codes: 1 status text, 2 sets the serial field, 3 sets the remarks text, 4 and 5
				// refresh the serial length display, 6 shows a dialog.
				switch (msg.arg1) {
				case 1: {
					sendStatusMessage(lData.getString("message"));
				}
					break;
				case 2: {
					EditText lMessageBox = (EditText) findViewById(R.id.txt_imei);
					lMessageBox.setText(lData.getString("message"));
				}
					break;
				case 3: {
					TextView lMessageBox = (TextView) findViewById(R.id.txt_visit_remarks);
					lMessageBox.setText(lData.getString("message"));
				}
					break;
				case 4:
				case 5: {
					EditText lIMEI1 = (EditText) findViewById(R.id.txt_imei);
					TextView lIMEI1V = (TextView) findViewById(R.id.txt_imei_view);
					lIMEI1V.setText("Sr No - " + lIMEI1.length() + " ");
					// Serials longer than 16 characters turn light green and shorter ones stay
					// white; for example 18 characters is green and 15 is white.
					if (lIMEI1.length() > 16) {
						lIMEI1.setBackgroundColor(Color.parseColor("#ccffcc"));
					} else {
						lIMEI1.setBackgroundColor(Color.WHITE);
					}
				}
					break;
				case 6: {
					svUtils.dialogBox(gCaptureIMEIActivity,
							lData.getString("message"), 2);
				}
					break;
				default:
					break;
				}
			}
		};

	}

	public void onAllocateIMEIMainClick(View view) {
		super.onAttachedToWindow();
		int id = view.getId();

		// Any click within 3000 ms of the last accepted one is dropped, for both buttons. With a
		// last click at 10000 ms, a click at 12500 ms gives 2500 < 3000 and returns.
		if ((SystemClock.elapsedRealtime() - mLastClickTime) < 3000) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		switch (id) {
		case R.id.btn_sendimei:
			if (!bValidating)
				startProcessing();
			break;
		case R.id.btn_barcode_imei:
			try {
				Intent intent = new Intent(
						"com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE");
				startActivityForResult(intent, 0);
			} catch (Exception e) {
				e.printStackTrace();
				// If the scanner activity cannot be started, the error text is shown and a store
				// page for the scanner app is opened instead.
				sendhandlerMessage(1, e.getMessage());
				Uri marketUri = Uri
						.parse("https://play.google.com/store/apps/details?id=com.google.zxing.client.android");
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,
						marketUri);
				startActivity(marketIntent);
			}
			// The scan path never starts a worker, so the flag is cleared here.
			bValidating = false;
			break;
		default:
			break;
		}
	}

	protected void startProcessing() {
		
		Thread t = new Thread(new Runnable() {

			public void run() {
				sendhandlerMessage(1, "Validating...");
				sendhandlerMessage(4, "");

				// Checked again inside the thread, then set straight away, so a run already in
				// progress makes this one exit.
				if (bValidating)
					return;
				bValidating = true;
				sendhandlerMessage(3, "");
				EditText lIMEI1V = (EditText) findViewById(R.id.txt_imei);
				String lIMEI1 = lIMEI1V.getText().toString().trim();
				// Serials shorter than 12 characters are rejected before any network call.
				if (lIMEI1.length() < 12) {
					sendhandlerMessage(1, "Please enter Serail No.");

					bValidating = false;
					return;
				}
				boolean lResult = svUtils.isAutoDateTime(gCaptureIMEIActivity);
				// Stops with a dialog (code 6) when svUtils.isAutoDateTime reports false.
				if (!lResult) {
					sendhandlerMessage(
							6,
							"Please set Date & Time in Auto Mode.Go to Settings -> Date & Time and change the settings.");
					bValidating = false;
					return;
				}

				SharedPreferences prefs = getSharedPreferences(
						"com.lordalix.cremica.app",
						Context.MODE_PRIVATE);
				String lSharedServerURL = null, lSharedCode = null, lSharedHOID = null, lSharedMobile = null, lSharedOutletCode = null, lSharedInternalType = null;
				int lSharedSSSId = -1, lForceMobile = 0;
				if (prefs != null) {
					lSharedServerURL = prefs.getString("apm", "error");
					lSharedCode = prefs.getString("code", "error");
					lSharedHOID = prefs.getString("employeeid", "error");
					lSharedMobile = prefs.getString("mobile", "error");
					lSharedOutletCode = prefs.getString("outletcode", "error");
					lSharedSSSId = prefs.getInt("sssid", -1);
					lSharedInternalType = prefs.getString("internaltype",
							"error");
					lForceMobile = prefs.getInt("forcemobileinsales", 0);
					// For "tl" users the outlet is read from the editable outlet field instead of
					// the stored one.
					if (lSharedInternalType.compareToIgnoreCase("tl") == 0)
						lSharedOutletCode = ((TextView) findViewById(R.id.txt_sales_outlet_code)).getText().toString().trim();
				}

				if (lSharedCode.compareToIgnoreCase("error") == 0) {
					sendhandlerMessage(3,
							"Please logout and login again.Your system needs some updated values.");
					return;
				}

				// Default text. It is kept if the request fails and the exception's cause message
				// cannot be read.
				String response = "There was a problem encountered while validating.CRASH.We will stored the serial no in our internal servers and validate later.";
				// Spaces are removed from the stored mobile number before it goes into the query
				// string.
				lSharedMobile = lSharedMobile.replace(" ", "");

				String lMobile = "";

				EditText lCustMobileView = (EditText) findViewById(R.id.txt_cust_mobile);
				lCustMobileView.getText().toString().trim();

				TextView lAmountView = (TextView) findViewById(R.id.txt_amount);
				String lAmount = lAmountView.getText().toString().trim();
				// The amount needs at least 2 characters.
				if (lAmount.length() < 2) {
					sendhandlerMessage(1, "Please enter Amount correctly.");

					bValidating = false;
					return;
				}

				// The gateway origin comes from preferences, with a built-in default. The query
				// carries the mobile number and a message of "IPA+" followed by code, serial and
				// outlet, separated by commas.
				String lURl = prefs.getString("isagatewayorigin", "https://isa-gateway.example") + "/ISA/SendMessageCdit.aspx?MobileNo="
						+ lSharedMobile
						+ "&Message=IPA+"
						+ lSharedCode + "," + lIMEI1 + "," + lSharedOutletCode;
				HttpGet request = new HttpGet(lURl);
				ResponseHandler<String> handler = new BasicResponseHandler();
				try {
					// BasicResponseHandler returns the body on a success status and throws
					// otherwise. On failure the cause's message becomes the response; a null cause
					// is swallowed and the default text stays.
					String valueString = gHTTPClient.execute(request, handler);
					response = valueString;
					response = correctResponseForFlexi(response);
					sendhandlerMessage(3, response);
					sendhandlerMessage(1, "Adding To Server");
				} catch (ClientProtocolException e) {
					try {
						String tmpString = e.getCause().getMessage().toString();
						response = tmpString;
					} catch (Exception e1) {
					}
					response = correctResponseForFlexi(response);
					sendhandlerMessage(3, response);
					sendhandlerMessage(1, "");
				} catch (Exception e) {

					try {
						String tmpString = e.getCause().getMessage().toString();
						response = tmpString;
					} catch (Exception e1) {
					}
					response = correctResponseForFlexi(response);
					sendhandlerMessage(3, response);
					sendhandlerMessage(1, "");
				}

				sendhandlerMessage(1, "Logging response on server...");
				int lDay = svUtilities.getDay();
				String lMonth = svUtilities.getMonth();
				int lYear = svUtilities.getYear();
				// Builds a yyyyMMdd string. For example, month "3" and day 7 append "0307" to the
				// year.
				String lentry = "" + lYear;
				if (Integer.parseInt(lMonth) < 10)
					lentry += "0" + lMonth;
				else
					lentry += lMonth;
				if (lDay < 10)
					lentry += "0" + lDay;
				else
					lentry += lDay;

				// The product code follows the serial number in the response, up to ")"
				int lPos1, lPos2;
				String lProductCode = "";
				String respoe = response;
				try {
					lPos1 = respoe.indexOf(lIMEI1);
					lPos2 = respoe.indexOf(")", lPos1);
					// The product code starts one character after the end of the serial and runs
					// up to the next ")". For "...<serial> ABC)" it is "ABC". Any exception leaves
					// it empty.
					lProductCode = respoe.substring(lPos1 + 1 + lIMEI1.length(),
							lPos2);
				} catch (Exception e) {
				}

				// Name i pairs with value i, so every add to one list must be matched, in the same
				// order, in the other.
				List<String> lNames = new ArrayList<String>();
				List<String> lQuantityList = new ArrayList<String>();

				lNames.add("uin");
				lNames.add("hoid");
				lNames.add("outlet");
				lNames.add("date");
				lNames.add("time");
				lQuantityList.add(lSharedCode);
				lQuantityList.add(lSharedHOID);
				lQuantityList.add(lSharedOutletCode);
				lQuantityList.add(lentry);
				lQuantityList.add(svUtilities.getFormattedTime());

				lNames.add("maingroup");
				lNames.add("subgroup");
				lNames.add("product");
				lQuantityList.add(gMainGroup);
				lQuantityList.add(gSubGroup);
				lQuantityList.add(gProduct);

				lNames.add("quantity");
				lNames.add("amount");
				lNames.add("serialno");
				lQuantityList.add("1");
				lQuantityList.add(lAmount);
				lQuantityList.add(lIMEI1);

				lNames.add("tlid");
				lNames.add("ffhid");
				lNames.add("invoice");
				lNames.add("mrp");
				lQuantityList.add(lSharedSSSId + "");
				// ffhid carries the full rewritten gateway response and invoice is sent empty.
				lQuantityList.add(response);
				lQuantityList.add("");
				lQuantityList.add(gMRP);

				sendhandlerMessage(4, lProductCode);

				lNames.add("accepted");
				lNames.add("scanned");

				// Matched case-insensitively by upper-casing. Either success phrase gives YES,
				// "ALREADY REPORTED" gives MAYBE, and anything else gives NO.
				if (response.toUpperCase().contains("SALES ACCEPTED") || response.toUpperCase().contains("SALES UPDATED SUCCESSFULLY"))
					lQuantityList.add("YES");
				else if (response.toUpperCase().contains("ALREADY REPORTED"))
					lQuantityList.add("MAYBE");
				else
					lQuantityList.add("NO");
				// YES only when the sent serial equals the last scanner result, ignoring case.
				if (lLastIME.compareToIgnoreCase(lIMEI1) == 0)
					lQuantityList.add("YES");
				else
					lQuantityList.add("NO");

				lNames.add("materialcode");
				lNames.add("modifiedtime");
				lQuantityList.add(gMaterial);
				lQuantityList.add("0");
				// Unlike the date field, the sheet name is not zero-padded: day 7 of month 3 gives
				// "sales_7_3_" followed by the year.
				String lSheet = "sales_" + lDay + "_" + lMonth + "_" + lYear;

                svGoogleTokenServer lTemp = new svGoogleTokenServer(gCaptureIMEIActivity, mMessenger);
                String lSalesURL = prefs.getString("sheetsaleurl", "");
				String s = "";
				// Status 1 means added and 3 means a duplicate serial, as the branches below read
				// it; any other value is treated as a failure.
				int lStatus = svMobileServer.addToServer(mMessenger,
						"sales_" + lDay + "_" + lMonth + "_" + lYear,
						"data",
						s, lNames, lQuantityList);

                if (lStatus == 1) {
                    sendhandlerMessage(1,
                            "Your Sale has been Updated Successfully.");
                }
                else if (lStatus == 3)
                {
                    sendhandlerMessage(1,
                            "Duplicate Serial No.");
                }
                else{
                    sendhandlerMessage(1,
                            "Unable to update data.");
                }

				// Posted right after the message above and with the same code 1, so this text
				// replaces it in the status box.
				if (lStatus != 1) {
					sendhandlerMessage(1, "Unable to add.");
				} else {
					sendhandlerMessage(1, "Data Updated.Thanks.");
				}
				// Cleared at the end so the next send can start a new run.
				bValidating = false;
			}
		});
		t.start();

	}

	// Maps known network and server failures to user-facing messages
	private String correctResponseForFlexi(String pInput) {
		String lOutput;

		// Checks run in order and the first match wins. Known transport and database failures
		// become fixed texts tagged with the error name. Redirect texts lose their "Invalid
		// redirect URI" prefix; for example, "Invalid redirect URI: GetMessage.aspx?MSG=Sales
		// Accepted" becomes "Sales Accepted". In the coordinator case a scanning hint is appended
		// before the prefix is removed.
		if (pInput
				.contains("recvfrom failed: ECONNRESET (Connection reset by peer")) {
			lOutput = "There was a problem encountered while validating.ECONNRESET .We will stored the imei in our internal servers and validate later.";
		} else if (pInput
				.contains("getaddrinfo failed: EAI_NODATA (No address associated with hostname")) {
			lOutput = "There was a problem encountered while validating.EAI_NODATA .We will stored the imei in our internal servers and validate later.";
		} else if (pInput.contains("failed to connect to")) {
			lOutput = "There was a problem encountered while validating NO_CONNECT .We will stored the imei in our internal servers and validate later.";
		} else if (pInput
				.contains("recvfrom failed: ETIMEDOUT (Connection timed out)")) {
			lOutput = "There was a problem encountered while validating.ETIMEDOUT .We will stored the imei in our internal servers and validate later.";
		} else if (pInput
				.contains("Invalid redirect URI: /isa/Error.aspx?Errormsg=Could not open a connection to SQL Server")) {
			lOutput = "There was a problem encountered while validating.NOSQLSERVER .We will stored the imei in our internal servers and validate later.";
		} else if (pInput.contains("send to your coordinator for verifcation")) {
			String lInput = pInput
					+ "Try scanning the second IMEI if its a dual sim device.Also use the scanner option to scan.";
			lOutput = lInput
					.replace("Invalid redirect URI: /isa/GetMessage.aspx?MSG=",
							"");
			lOutput = lOutput.replace(
					"Invalid redirect URI: GetMessage.aspx?MSG=", "");
		} else if (pInput
				.contains("Invalid redirect URI: /isa/GetMessage.aspx?MSG=")) {
			lOutput = pInput.replace(
					"Invalid redirect URI: /isa/GetMessage.aspx?MSG=", "");
		} else if (pInput.contains("Invalid redirect URI: GetMessage.aspx?MSG=")) {
			lOutput = pInput.replace("Invalid redirect URI: GetMessage.aspx?MSG=",
					"");
		} else {
			lOutput = pInput;
		}
		return lOutput;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Accepts request codes 0 and 1. The result is saved in lLastIME and put into the field
		// through code 2, and that edit then fires the watcher's refresh.
		if (requestCode == 0 || requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				lLastIME = contents;
				sendhandlerMessage(2, contents);
			}
		}
	}

	void sendMessage(String pMessage, String pTo) {
		Thread t = new Thread(new Runnable() {

			public void run() {
			}
		});

		t.start();

	}

	/**
	 * Puts the code in arg1 and the text under "message". The Handler's thread does the view work,
	 * so worker threads can call this.
	 */
	public void sendhandlerMessage(int pId, String pMessage) {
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

	public void sendStatusMessage(String pMessage) {
		EditText lMessageBox = (EditText) findViewById(R.id.txtMessageStatus);
		lMessageBox.setText(pMessage);
	}

}
