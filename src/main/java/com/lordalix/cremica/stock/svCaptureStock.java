/*
 * Records a 15-character IMEI with distributor, micro-distributor and outlet fields as a stock row
 * in a spreadsheet feed through svGoogleTokenServer. onCreate fills those fields from shared
 * preferences, where department 2 switches on edit mode and fills only the outlet. The update
 * button and a returned barcode scan both call startProcessing, which validates and inserts on a
 * worker thread and, when retries fail, queues the row in shared preferences under
 * OfflineDataStock and OfflineCountStock. Worker threads update views only by posting to the
 * static handler through sendhandlerMessage, whose arg1 picks the view.
 */
package com.lordalix.cremica.stock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svSharedPref;

import java.util.ArrayList;
import java.util.List;

public class svCaptureStock extends Activity
{
	boolean bValidating;
	Messenger mMessenger;
	/**
	 * Built in onCreate on the main thread so its messages are handled on the UI thread; each new
	 * instance replaces the static reference.
	 */
	private static Handler gMessageHandler;

	svCaptureStock gCaptureIMEIActivity;

	protected svHTMLTable mStockViewTable;

	List<String> gStringValues = new ArrayList<String>();
	List<String> gHeaderValues = new ArrayList<String>();
	protected long mLastClickTime = 0;

	String lLastIME;

	/**
	 * Kept across recreation under the EditMode key and forced true for department 2.
	 */
	boolean gEditMode;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.sv_layout_capture_stock);

		createMessageHandler();

		lLastIME = "";
		mMessenger = new Messenger(gMessageHandler);

		bValidating = false;

		gCaptureIMEIActivity = this;

		gEditMode = false;

		mStockViewTable = new svHTMLTable(gCaptureIMEIActivity,
				R.id.layout_stock_table);

		// A restored value stays unless the department check below forces edit mode.
		if (savedInstanceState != null)
		{
			gEditMode = savedInstanceState.getBoolean("EditMode");
		}

		svSharedPref lPref = new svSharedPref(this);
		String lType = lPref.getType();

		String lSharedDist;
		String lSharedMD;
		String lSharedOC;
		String lSharedOName;

		// A default of na fills each field whose key was never stored.
		SharedPreferences preferences = getSharedPreferences("com.lordalix.cremica.app",
				MODE_PRIVATE);
		lSharedDist = preferences.getString("dodistributor", "na");
		lSharedMD = preferences.getString("domicrodistributor",
				"na");
		lSharedOC = preferences.getString("dooutletcode", "na");
		lSharedOName = preferences.getString("dooutletname", "na");

		int lDepartment = preferences.getInt("department",
				0);
		if (lDepartment == 2)
		{
			// No handler case matches arg1 4, so this message changes no view.
			sendhandlerMessage(4, "");
			gEditMode = true;

			String lSharedOCode = null;
			if (preferences != null)
			{
				// An absent outlet code shows as error in the field.
				lSharedOCode = preferences.getString("dooutletcode",
						"error");
			}

			EditText lMessageBox = (EditText) findViewById(R.id.edit_mark_outlet);
			lMessageBox.setText(lSharedOCode);
		}
		else
		{

			EditText lMessageBox = (EditText) findViewById(R.id.edit_mark_distributor);
			lMessageBox.setText(lSharedDist);

			lMessageBox = (EditText) findViewById(R.id.edit_mark_mdistributor);
			lMessageBox.setText(lSharedMD);

			lMessageBox = (EditText) findViewById(R.id.edit_mark_outlet);
			lMessageBox.setText(lSharedOC);

		}

	}

	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Read back in onCreate when the activity is recreated.
		savedInstanceState.putBoolean("EditMode", gEditMode);
		super.onSaveInstanceState(savedInstanceState);

	}

	private void createMessageHandler()
	{
		gMessageHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Bundle lData = msg.getData();
				// 1 writes the status box, 2 the IMEI field, 3 the remarks text; other arg1 values
				// are ignored.
				switch (msg.arg1)
				{
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;

				case 2:
					EditText lMessageBox = (EditText) findViewById(R.id.txt_imei);
					lMessageBox.setText(lData.getString("message"));
					break;

				case 3:
					((TextView) findViewById(R.id.txt_visit_remarks))
							.setText(lData.getString("message"));
					break;

				}
			}
		};
	}

	public void onAllocateIMEIMainClick(View view)
	{
		super.onAttachedToWindow();
		int id = view.getId();
		// Clicks under 3000 ms after the last accepted one are dropped: with clicks at T, T+2000
		// and T+3500, only T and T+3500 act, because the dropped click does not move
		// mLastClickTime.
		if (SystemClock.elapsedRealtime() - mLastClickTime < (3000))
			return;
		mLastClickTime = SystemClock.elapsedRealtime();
		switch (id)
		{
		case R.id.btn_barcode_imei:
		{
			if (bValidating != true)
			{
				try
				{
					// On request code 0 the scan returns through onActivityResult; if no app
					// handles the action, the catch opens the scanner's store page.
					Intent intent = new Intent(
							"com.google.zxing.client.android.SCAN");
					intent.putExtra("SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE");
					startActivityForResult(intent, 0);
				}
				catch (Exception e)
				{
					e.printStackTrace();

					sendhandlerMessage(1, e.getMessage());

					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.google.zxing.client.android")));

				}
			}
		}
			break;
		case R.id.btn_sendimei:
		{
			if (bValidating == true)
				return;
		}
			break;
		case R.id.btn_update:
		{
			if (bValidating != true)
			{
				// An empty argument makes startProcessing read the IMEI field itself and mark the
				// row as not scanned.
				startProcessing("");
			}
		}

			break;
		default:
			break;
		}
	}

	/**
	 * Reads the IMEI field on its own thread and hands the text to startProcessing, which starts a
	 * second thread; a non-empty value there is recorded as scanned.
	 */
	protected void startManualProcessing()
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				sendhandlerMessage(1, "Validating...");

				String lIMEI = ((EditText) findViewById(R.id.txt_imei))
						.getText().toString();

				startProcessing(lIMEI);

			}
		});
		t.start();
	}

	/**
	 * The whole body runs on a worker thread inside a catch that reports any exception as an Error
	 * status. Validation failures return after a status message, and only the missing-code case
	 * clears bValidating.
	 */
	protected void startProcessing(final String ppIMEI)
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				try
				{
					sendhandlerMessage(1, "Validating...");

					String lSharedCode = null;

					SharedPreferences prefs = getSharedPreferences(
							"com.lordalix.cremica.app", MODE_PRIVATE);
					if (prefs != null)
					{
						lSharedCode = prefs.getString("code",
								"error");
					}
					if (lSharedCode.compareToIgnoreCase("error") == 0)
					{
						sendhandlerMessage(
								3,
								"Please logout and login again.Your system needs some updated values.");
						bValidating = false;
						return;
					}

					String pIMEI = ppIMEI;

					// Taken on the update button path, which passes an empty string.
					if (pIMEI.length() < 1)
					{
						pIMEI = ((EditText) findViewById(R.id.txt_imei))
								.getText().toString();
					}
					// Exactly 15 characters are required, and no checksum is run here.
					if (pIMEI.length() != 15)
					{
						sendhandlerMessage(1, "IMEI should be 15 digits");
						return;
					}

					// Create Data List and Data Name List

					List<String> lNames = new ArrayList<String>();
					List<String> lQuantityList = new ArrayList<String>();

					lNames.add("uin");
					lQuantityList.add(lSharedCode);

					// get Date and time

					lNames.add("date");
					lQuantityList.add(svUtilities.getCompleteDate());

					lNames.add("time");
					lQuantityList.add(svUtilities.getFormattedTime());

					// Fill Info

					String lDistributor = ((EditText) findViewById(R.id.edit_mark_distributor))
							.getText().toString();

					String lMDistributor = ((EditText) findViewById(R.id.edit_mark_mdistributor))
							.getText().toString();

					String lStoreCode = ((EditText) findViewById(R.id.edit_mark_outlet))
							.getText().toString();

					// Distributor fields may be empty; only the outlet code is required.
					if (lStoreCode.length() < 1)
					{
						sendhandlerMessage(1, "Outlet Code is mandatory.");
						return;
					}

					lNames.add("distributor");
					lQuantityList.add(lDistributor);

					lNames.add("microdistributor");
					lQuantityList.add(lMDistributor);

					lNames.add("outlet");
					lQuantityList.add(lStoreCode);

					lNames.add("remarks");
					lQuantityList.add("na");

					// add imei

					lNames.add("imei");
					lQuantityList.add(pIMEI);

					// response

					lNames.add("response");
					lQuantityList.add("AUTO ACCEPT NO API");

					// accepted

					lNames.add("accepted");
					lQuantityList.add("YES");

					// scanned

					lNames.add("scanned");
					// An empty argument means the IMEI was typed into the field.
					lQuantityList.add(ppIMEI.length() < 1 ? "NO" : "YES");

					// modifiedtime

					lNames.add("modifiedtime");
					lQuantityList.add("0");

					svGoogleTokenServer lToeknServer = new svGoogleTokenServer(
							gCaptureIMEIActivity, mMessenger);

					sendhandlerMessage(1, "Adding on server...");
					int lStatus = lToeknServer
							.insertDataInServer(
									"https://spreadsheets.google.com/feeds/list/YOUR_STOCK_SHEET_ID/1/private/full",
									"", lNames, lQuantityList);

					// give 3 tries

					int lTries = 0;
					// A first attempt plus up to three retries, four insert calls at most when
					// each one fails.
					while ((lStatus != 1) && (lTries < 3))
					{
						lStatus = lToeknServer
								.insertDataInServer(
										"https://spreadsheets.google.com/feeds/list/YOUR_STOCK_SHEET_ID/1/private/full",
										"", lNames, lQuantityList);
						lTries++;
					}

					if (lStatus == 1)
					{

						sendhandlerMessage(1, "Added on server...");
					}
					else
					{
						// add offline data
						SharedPreferences preferences = gCaptureIMEIActivity
								.getSharedPreferences("com.lordalix.cremica.app",
										MODE_PRIVATE);

						// The destination URL travels as the final value with an empty name.
						lQuantityList
								.add("https://spreadsheets.google.com/feeds/list/YOUR_STOCK_SHEET_ID/1/private/full");
						lNames.add("");

						int lCount = 0;

						String lData = "";

						if (preferences != null)
						{
							lCount = preferences.getInt(
									"OfflineCountStock", 0);
							lData = preferences.getString(
									"OfflineDataStock", "");
						}

						String lNewData = lQuantityList.get(0);
						String lNewNameData = lNames.get(0);

						for (int k = 1; k < lQuantityList.size(); k++)
						{
							lNewData = lNewData + "kkk" + lQuantityList.get(k);
							lNewNameData = lNewNameData + "kkk" + lNames.get(k);
						}

						// With a stored count of 0 no separator is added and any previous string
						// is replaced.
						if (lCount > 0)
						{
							lData = lData + "####" + lNewNameData + "###"
									+ lNewData;
						}
						else
						{
							lData = lNewNameData + "###" + lNewData;
						}

						lCount += 1;

						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("OfflineDataStock",
								lData);
						editor.putInt("OfflineCountStock",
								lCount);
						editor.commit();

						sendhandlerMessage(1, "Marked Offline.");
					}

				}
				catch (Exception e)
				{
					// Any exception from views, preferences or the server calls ends here and
					// reaches the user as a status line.
					sendhandlerMessage(1, "Error :" + e.getMessage());
				}

			}
		});
		t.start();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{

		// A cancelled scan or another request code is ignored.
		if ((requestCode != 0 && requestCode != 1) || resultCode != RESULT_OK)
		{
			return;
		}
		String contents = intent.getStringExtra("SCAN_RESULT");
		intent.getStringExtra("SCAN_RESULT_FORMAT");
		// Handle successful scan

		lLastIME = contents;
		sendhandlerMessage(2, contents);

		// A non-empty scan result is recorded with scanned set to YES.
		startProcessing(lLastIME);

	}

	void sendMessage(final String pMessage, final String pTo)
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

			}
		});
		t.start();
	}// sendMessage

	/**
	 * Queues text for the UI thread with pId as arg1, so worker threads can update views.
	 */
	public void sendhandlerMessage(int pId, String pMessage)
	{
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("message", pMessage);
		m.setData(b);
		m.arg1 = pId;
		gMessageHandler.sendMessage(m);
	}

	protected void onDestroy()
	{
		super.onDestroy();
		mMessenger = null;

	}

	/**
	 * Runs on the UI thread through handler message 1.
	 */
	public void sendStatusMessage(String pMessage)
	{

		EditText lMessageBox = (EditText) findViewById(R.id.txtMessageStatus);
		lMessageBox.setText(pMessage);

	}

}
