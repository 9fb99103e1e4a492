/*
 * Activity that records the device's GPS location into shared preferences and shows the stored
 * records as an HTML table in a WebView. onCreate checks GPS and network location, then renders
 * what is stored; the save button runs saveOffline on a worker thread. saveOffline appends a
 * record under keys suffixed by svUtilities.getCompleteDate() and posts handler messages. The
 * handler shows status text for code 1, and for code 2 it calls getFormattedData to rebuild the
 * table and load it into the WebView. Records are joined by "####" and their fields by "###".
 */
package com.lordalix.cremica.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svLocation.svLocationAddressDefault;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

public class svOfflineAddress extends svLocationAddressDefault {

	/**
	 * Set to this in onCreate so the worker thread in saveOffline and getFormattedData can reach
	 * the activity's preferences and table.
	 */
	svOfflineAddress mCurrentActivity; 
	/**
	 * Built only on the branch where GPS is enabled; getFormattedData writes the rows into it and
	 * reads its HTML back.
	 */
	protected svHTMLTable mStockViewTable;
	
	List<String> gStringValues = new ArrayList<String>();
	List<String> gHeaderValues = new ArrayList<String>();
	 

	@Override
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sv_layout_markoffline);

		mCurrentActivity = this;
		// The handler must exist before the Messenger is built, because the Messenger wraps
		// gMessageHandler as it stands at that moment.
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);

		// check to gps is on
		if (false == getGPSEnabled()) {
			svUtils.dialogBox(this, "Please Switch on your GPS.", 2);

		}

		else {
			// init table

			mStockViewTable = new svHTMLTable(mCurrentActivity,
					R.id.layout_stock_table);
			if (false == getNWGPSEnabled()) {

				svUtils.dialogBox(
								this,
								"Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.",
								2);
			}

			else {

				refreshGPS();
				displayGPSParams();
				this.getSharedPreferences(
						"com.lordalix.cremica.app", Context.MODE_PRIVATE);
				// Code 2 makes the handler render the records already stored under the current key
				// suffix.
				sendhandlerMessage(2, "");

			}
		}

	}

	public void OnMarkStoreOptions(View view) {
		super.onAttachedToWindow();

		int id = view.getId();
		// ignore clicks that come within one second of the previous one
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L){
	        return;
	    }
	    mLastClickTime = SystemClock.elapsedRealtime();
		switch (id) {

		case R.id.btn_refresh:
			refreshGPS();
			break;

		// saveOffline returns at once; its thread posts the status and the table refresh when it
		// is done.
		case R.id.btn_save_offline: {
			saveOffline();

		}

		default:
			break;
		}

	}

	/**
	 * Builds the page from the string stored for the current suffix, and returns an empty string
	 * when nothing is stored. Each record is location###date###formattedTime###time, so the Time
	 * column shows field 2 and the Location column shows field 0; for example "P###D###10:05###T"
	 * gives the row 10:05 | P.
	 */
	private String getFormattedData() {
		String lHTML = "";
		String lData = "";
		SharedPreferences prefs = mCurrentActivity.getSharedPreferences(
				"com.lordalix.cremica.app", Context.MODE_PRIVATE);
		String[] lValues;
		int lOfflinecount = 0;
		if (prefs != null) {
			lOfflinecount = prefs.getInt("OfflineCountLocation"
					+ svUtilities.getCompleteDate(), 0);
			lData = prefs.getString("OfflineDataLocation"
					+ svUtilities.getCompleteDate(), "");

		}

		if (lData.length() >= 1) {

			lValues = lData.split("####");

			mStockViewTable.reset();
			mStockViewTable.createRow();
			mStockViewTable.addHView("Time", Color.BLACK);
			mStockViewTable.addHView("Location", Color.BLACK);
			mStockViewTable.addRow();

			String[] lInnerValues;
			for (int i = 0; i < lValues.length; i++) {

				lInnerValues = lValues[i].split("###");

				mStockViewTable.createRow();

				mStockViewTable.addView(lInnerValues[2], Color.BLACK);
				mStockViewTable.addView(lInnerValues[0], Color.BLACK);

				mStockViewTable.addRow();
			}

			mStockViewTable.closetable();

			String html = "<html><body>" + mStockViewTable.getData()
					+ "</Body></HTML>";
			System.out.println("html " + html);

			return html;
		}
		return lHTML;

	}

	void saveOffline() {
		Thread t = new Thread(new Runnable() {

			public void run() {

				svGPSData lGPSdata = new svGPSData();

				getGPSLocation(lGPSdata);

				// A zero accuracy from getGPSLocation is taken as no fix, so nothing is stored and
				// only the status message is posted.
				if (0 == lGPSdata.getAccuracy()) {
					sendhandlerMessage(1,"Accuracy is zero.Check GPS and try again." );
				} else {

					// Locking on the class object makes the read, append and commit one step for
					// concurrent saves from this class, so two quick saves can't both read the
					// same old string and lose a record.
					synchronized (svOfflineAddress.class) {
					SharedPreferences prefs = mCurrentActivity
							.getSharedPreferences("com.lordalix.cremica.app",
									Context.MODE_PRIVATE);
					String lOfflineData = "";
					int lOfflinecount = 0;
					if (prefs != null) {
						lOfflinecount = prefs.getInt("OfflineCountLocation"
								+ svUtilities.getCompleteDate(), 0);
						lOfflineData = prefs.getString("OfflineDataLocation"
								+ svUtilities.getCompleteDate(), "");

					}

					// The separator goes before every record but the first, judged by the stored
					// count rather than by the string; for example, count 2 with "r1####r2"
					// becomes "r1####r2####r3".
					if (0 != lOfflinecount) {
						lOfflineData += "####";
					}

					lOfflineData += lGPSdata.getLocation() + "###"
							+ svUtilities.getCompleteDate() + "###"
							+ svUtilities.getFormattedTime() + "###"
							+ svUtilities.getTime();

					lOfflinecount++;

					Editor editor = prefs.edit();

					editor.putString("OfflineDataLocation"
							+ svUtilities.getCompleteDate(), lOfflineData);
					editor.putInt("OfflineCountLocation"
							+ svUtilities.getCompleteDate(), lOfflinecount);
					// commit writes synchronously on this worker thread, so the code 2 refresh
					// posted next reads the new record.
					editor.commit();
					}

					sendhandlerMessage(1, "Saved Location Offline.");
					sendhandlerMessage(2, "");

				}
			}
		});

		t.start();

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

				case 2: {
					String lHTML = getFormattedData();
					// Base64 encoding keeps characters such as '#' and '%' in the HTML from being
					// read as URL syntax by loadData.
					String base64 = Base64.encodeToString(lHTML.getBytes(),
							Base64.DEFAULT);
					WebView webView = (WebView) findViewById(R.id.webOffline);

					webView.loadData(base64, "text/html; charset=utf-8",
							"base64");
				}
					break;

				case 3:

					break;

				}
			}
		};
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		mMessenger = null;
	}
}
