/*
 * Captures a device IMEI, either from a barcode scanner app or typed into a field, validates it,
 * and inserts one stock row into a spreadsheet feed through svGoogleTokenServer. Clicks arrive in
 * onAllocateIMEIMainClick, which throttles them, and scan results arrive in onActivityResult; both
 * paths reach startProcessing, which does its work on a background thread. Worker threads never
 * touch views directly but post messages through sendhandlerMessage to the static handler built in
 * onCreate, whose arg1 picks the view to update. A row still refused after retries is appended to
 * a string queue in shared preferences, and an accepted row while the stored command is LOCKSTOCK
 * triggers unLockStock.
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
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;

public class svCaptureIStock extends Activity
{

	HttpClient gHTTPClient;

	boolean bValidating;
	Messenger mMessenger;
	/**
	 * Created in onCreate on the main thread, so handleMessage runs on the UI thread; being
	 * static, each new instance of the activity replaces it.
	 */
	private static Handler gMessageHandler;

	svCaptureIStock gCaptureIMEIActivity;

	protected svHTMLTable mStockViewTable;

	List<String> gStringValues = new ArrayList<String>();
	List<String> gHeaderValues = new ArrayList<String>();
	protected long mLastClickTime = 0;

	List<String> gQuantityList = new ArrayList<String>();

	/**
	 * Last scanned code, set in onActivityResult just before it is processed.
	 */
	String lLastIME;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sv_layout_capture_stock_isa);

		// The handler must exist before the Messenger below wraps it.
		createMessageHandler();

		lLastIME = "";
		// Handed to every svGoogleTokenServer this activity creates.
		mMessenger = new Messenger(gMessageHandler);

		bValidating = false;

		gCaptureIMEIActivity = this;

		mStockViewTable = new svHTMLTable(gCaptureIMEIActivity,
				R.id.layout_stock_table);

	}

	public void onSaveInstanceState(Bundle savedInstanceState)
	{

		super.onSaveInstanceState(savedInstanceState);

	}

	private void createMessageHandler()
	{
		// arg1 selects the target: 1 writes the status box, 2 the IMEI field, 3 the remarks text,
		// and any other value is ignored; the text always travels under the bundle key message.
		gMessageHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Bundle lData = msg.getData();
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
		// Clicks closer than 5000 ms to the last accepted click on any of these buttons are
		// dropped, and mLastClickTime moves only on accepted clicks, so clicks at T, T+3000 and
		// T+6000 act only at T and T+6000.
		if (SystemClock.elapsedRealtime() - mLastClickTime < (5000))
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
					// Request code 0 is one of the two codes onActivityResult accepts; when no app
					// handles this action, startActivityForResult throws and the catch shows the
					// error and opens the scanner's store page instead.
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
		case R.id.btn_stock_add_manually:
		{
			if (bValidating != true)
			{
				EditText lMessageBox = (EditText) findViewById(R.id.txt_imei);
				// A typed IMEI is sent with the scanned column set to NO.
				String lUIN = lMessageBox.getText().toString();

				startProcessing(lUIN, false);
			}
		}

			break;
		case R.id.btn_stock_add_zerostock:
		{
			if (bValidating != true)
			{
				// unLockStock itself returns early unless the stored command is LOCKSTOCK.
				unLockStock();
			}
		}

			break;
		default:
			break;
		}
	}

	/**
	 * Works on its own thread: reads the code and command from shared preferences and, only when
	 * the command equals LOCKSTOCK ignoring case, sends spalert=Normal to the mobile login URL
	 * with code=<code> as the query. On status 1 the stored command becomes Normal, so a later
	 * call stops at the command check; any other status reports failure and leaves the command as
	 * it was.
	 */
	private void unLockStock()
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				String lSharedCommand = null;
				String lSharedCode = null;

				SharedPreferences lprefs = getSharedPreferences(
						"com.lordalix.cremica.app", MODE_PRIVATE);
				if (lprefs != null)
				{
					// Missing keys read as error, which the command check treats as not locked.
					lSharedCode = lprefs.getString("code", "error");
					lSharedCommand = lprefs.getString("command", "error");
				}
				if (lSharedCommand.compareToIgnoreCase("LOCKSTOCK") != 0)
				{
					return;
				}

				List<String> lDataUpdateList = new ArrayList<String>();
				List<String> lDataCheckList = new ArrayList<String>();
				List<String> lDataUpdateName = new ArrayList<String>();

				lDataUpdateList.add("Normal");
				lDataUpdateName.add("spalert");

				svGoogleTokenServer lToeknServer = new svGoogleTokenServer(
						gCaptureIMEIActivity, mMessenger);
				int lStatus = lToeknServer.updateDataOnServer(
						svServerPaths
								.getMobileLoginURL(gCaptureIMEIActivity), "code="
								+ lSharedCode, lDataUpdateName, lDataUpdateList,
						lDataCheckList);

				if (lStatus == 1)
				{
					SharedPreferences.Editor editor = lprefs.edit();
					editor.putString("command", "Normal");
					editor.commit();

					sendhandlerMessage(1, "Stock Done.Login again to continue.");
					bValidating = false;
				}
				else
				{
					sendhandlerMessage(1, "Unable to Complete.");
					bValidating = false;
				}

			}

		});
		t.start();

	}

	/**
	 * Validates pIMEI and inserts one stock row on a worker thread; pScanned only sets the scanned
	 * column. Each step reports progress through handler message 1, and every early return clears
	 * bValidating.
	 */
	protected void startProcessing(final String pIMEI, final boolean pScanned)
	{

		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				sendhandlerMessage(1, "Validating...");

				String lSharedCommand = null;
				String lSharedCode = null;
				String lSharedOutletCode = null;

				SharedPreferences prefs = getSharedPreferences(
						"com.lordalix.cremica.app", MODE_PRIVATE);
				if (prefs != null)
				{

					lSharedCode = prefs.getString("code", "error");
					lSharedOutletCode = prefs.getString("outletcode",
							"error");
					lSharedCommand = prefs.getString("command", "error");

				}
				// A missing code reads as error, meaning the login values are absent, so the
				// remarks view asks the user to log in again.
				if (lSharedCode.compareToIgnoreCase("error") == 0)
				{
					sendhandlerMessage(3,
							"Please logout and login again.Your system needs some updated values.");
					bValidating = false;
					return;
				}

				// IMEI must be at least 10 characters
				if (pIMEI == null || pIMEI.length() < 10)
				{
					sendhandlerMessage(1, "Invalid IMEI");
					bValidating = false;

					return;
				}

				// Perform Luhn checksum

				if (svUtils.LuhnCheck(pIMEI) != true)
				{

					sendhandlerMessage(1, "Luhn Checksum Failed.Re-Check IMEI");
					bValidating = false;
					return;
				}

				// Create Data List and Data Name List

				List<String> lNames = new ArrayList<String>();
				List<String> lQuantityList = new ArrayList<String>();

				lNames.add("uin");
				lQuantityList.add(lSharedCode);

				lNames.add("date");
				lQuantityList.add(svUtilities.getCompleteDate());

				lNames.add("time");
				lQuantityList.add(svUtilities.getFormattedTime());

				lNames.add("outlet");
				lQuantityList.add(lSharedOutletCode);

				lNames.add("remarks");
				lQuantityList.add("na");

				lNames.add("imei");
				lQuantityList.add(pIMEI);

				lNames.add("response");
				lQuantityList.add("AUTO ACCEPT NO API");

				lNames.add("accepted");
				lQuantityList.add("YES");

				lNames.add("scanned");
				if (pScanned)
					lQuantityList.add("YES");
				else
					lQuantityList.add("NO");

				lNames.add("modifiedtime");
				lQuantityList.add("0");

				svGoogleTokenServer lToeknServer = new svGoogleTokenServer(
						gCaptureIMEIActivity, mMessenger);

				sendhandlerMessage(1, "Adding on server...");
				int lStatus = lToeknServer
						.insertDataInServer(
								"https://spreadsheets.google.com/feeds/list/YOUR_ISTOCK_SHEET_ID/1/private/full",
								"", lNames, lQuantityList);

				// give 3 tries

				int lTries = 0;
				// One first attempt plus at most three retries: if every call fails, lTries goes
				// 0, 1, 2 and stops at 3, four inserts in all.
				while ((lStatus != 1) && (lTries < 3))
				{
					lStatus = lToeknServer
							.insertDataInServer(
									"https://spreadsheets.google.com/feeds/list/YOUR_ISTOCK_SHEET_ID/1/private/full",
									"", lNames, lQuantityList);
					lTries++;
				}

				if (lStatus == 1)
				{
					sendhandlerMessage(1, "Added on server...");

					// Uses the command read at the start of this run, so a stored LOCKSTOCK is
					// cleared once a row is accepted.
					if (lSharedCommand.compareToIgnoreCase("LOCKSTOCK") == 0)
					{
						unLockStock();
					}

				}
				else
				{
					// add offline data

					SharedPreferences preferences = gCaptureIMEIActivity
							.getSharedPreferences("com.lordalix.cremica.app",
									MODE_PRIVATE);

					// The feed URL goes in as the last value with an empty name, so each queued
					// entry carries its destination.
					lQuantityList
							.add("https://spreadsheets.google.com/feeds/list/YOUR_ISTOCK_SHEET_ID/1/private/full");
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

					// The stored count, not the string, decides whether a separator is needed;
					// with a count of 0 any old string is replaced.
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

					// Data and count are committed together so the count keeps matching the number
					// of entries.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("OfflineDataStock", lData);
					editor.putInt("OfflineCountStock", lCount);
					editor.commit();
					sendhandlerMessage(1, "Marked Offline.");
				}

			}
		});
		t.start();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{

		// Only request codes 0 and 1 with RESULT_OK are handled; a cancelled scan leaves the
		// screen unchanged.
		if ((requestCode != 0 && requestCode != 1) || resultCode != RESULT_OK)
		{
			return;
		}
		String contents = intent.getStringExtra("SCAN_RESULT");
		intent.getStringExtra("SCAN_RESULT_FORMAT");
		// Handle successful scan

		lLastIME = contents;
		// Shows the scanned value in the IMEI field via the UI thread, then processes it as
		// scanned.
		sendhandlerMessage(2, contents);

		startProcessing(lLastIME, true);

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
	 * Callable from worker threads: the message is queued to the handler, which applies it on the
	 * UI thread, with pId as arg1.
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
	 * Writes a view, so it runs on the UI thread; worker threads reach it through message 1.
	 */
	public void sendStatusMessage(String pMessage)
	{

		EditText lMessageBox = (EditText) findViewById(R.id.txtMessageStatus);
		lMessageBox.setText(pMessage);

	}

}
