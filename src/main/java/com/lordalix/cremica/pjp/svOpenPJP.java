/*
 * Looks up the user's row in a fixed spreadsheet by the stored code, opens the second value of
 * that row as a link through an ACTION_VIEW intent, and then closes itself. onCreate sets up the
 * message handler and messenger before starting the worker thread. The handler only shows status
 * text sent with code 1.
 */
package com.lordalix.cremica.pjp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svDealerOrders.svDealerOrder;
import com.lordalix.cremica.svUITemplateBlank;

import java.util.ArrayList;
import java.util.List;

public class svOpenPJP extends svUITemplateBlank {
	svOpenPJP gUpdateActivity = null;
	private static final int FILE_SELECT_CODE = 0;
	svHTMLTable mStockViewTable = null;

	List<String> gHeaderValues = new ArrayList<String>();
	List<String> gValues = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_webview_combo);
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);

		if (savedInstanceState != null) {
			gHeaderValues.clear();
			gValues.clear();
		}
		gUpdateActivity = this;
		mStockViewTable = new svHTMLTable(gUpdateActivity, 100);
		TableRow lTable = (TableRow) findViewById(R.id.tableRowFirstRow);
		lTable.setVisibility(View.GONE);
		Button lButton = (Button) findViewById(R.id.btn_stock_update);
		// The button is relabelled Next and, unlike on the check screen, is left enabled.
		lButton.setText("Next");
		startPhotLoading();
	}

	/**
	 * On success the link is opened at once. Any failure status or exception, including a row with
	 * fewer than two values, ends with a status message, and the screen stays open.
	 */
	protected void loadStockData() {
		try {
			gHeaderValues.clear();
			gValues.clear();
			sendhandlerMessage(1, "Reading Data...");
			SharedPreferences prefs = getSharedPreferences(
					"com.lordalix.cremica.app", Context.MODE_PRIVATE);
			String lSharedCode = null;
			if (prefs != null) {
				lSharedCode = prefs.getString("code", "error");
			}
			svGoogleTokenServer lToeknServer = new svGoogleTokenServer(
					gUpdateActivity, mMessenger);
			// Status codes: 1 = success, 2 = no data, 0 = could not connect
			int lStatus = lToeknServer
					.getDatafromServer(
							"https://spreadsheets.google.com/feeds/list/SPREADSHEET_ID_PLACEHOLDER/2/private/full",
							"uin=" + lSharedCode, gHeaderValues, gValues, "",
							false);
			if (lStatus != 1) {
				if (lStatus == 2)
					sendhandlerMessage(1, "No Data Found.");
				else if (lStatus == 0)
					sendhandlerMessage(1, "Could Not Connect.");
				else
					sendhandlerMessage(1, "Unable to Fetch Data.");
				return;
			}
			// The second value of the user's row is taken as the link to open.
			showDealerOrder(gValues.get(1));
			sendhandlerMessage(1, "PJP Link extracted.");
		} catch (Exception e) {
			sendhandlerMessage(1, "Unable to load data.Poor connectivity.");
		}
	}

	/**
	 * finish removes this screen, so pressing back from the opened link skips it.
	 */
	void showDealerOrder(String pLink) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pLink)));
		finish();
	}

	/**
	 * Runs the lookup on its own thread so the network call stays off the main thread.
	 */
	private void startPhotLoading() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				loadStockData();
			}
		});
		t.start();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	private void createMessageHandler() {
		gMessageHandler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();
				switch (msg.arg1) {
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Opens the dealer order screen and closes this one.
	 */
	void showDealerOrder() {
		Intent lIntent = new Intent(svOpenPJP.this,
				svDealerOrder.class);
		startActivity(lIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMessenger = null;
	}
}
