/*
 * Records a sale from a model field and an IMEI field, where the IMEI can be typed or filled from
 * an external barcode scanner. A worker thread checks the input and reports back by posting
 * Messages to a static Handler. The Handler reads arg1: 1 shows the bundled text as status, 2
 * enables the send button and 3 disables it. createMessageHandler must run before the Messenger is
 * built, because the Messenger wraps the Handler.
 */
package com.lordalix.cremica.sales;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lordalix.cremica.R;

public class svCaptureSales extends Activity {

	/**
	 * Static, so it is replaced on each onCreate, and its findViewById calls go to the activity
	 * instance that created it.
	 */
	private static Handler gMessageHandler;
	Messenger mMessenger;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_capture_sales);
		// Must come before the Messenger is built on the next line, or the Messenger would wrap a
		// null or stale Handler.
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	private void createMessageHandler() {
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();
				// Unknown codes fall through to default and are ignored; text always travels in
				// the bundle under "message".
				switch (msg.arg1) {
				case 1: {
					sendStatusMessage(lData.getString("message"));
				}
					break;
				case 2: {
					Button lBtn = (Button) findViewById(R.id.btn_sendsales);
					lBtn.setEnabled(true);
				}
					break;
				case 3: {
					Button lBtn = (Button) findViewById(R.id.btn_sendsales);
					lBtn.setEnabled(false);
				}
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * Dispatches on the clicked view's id, so only the send and scan buttons do anything.
	 */
	public void onSalesMainClick(View view) {
		super.onAttachedToWindow();
		switch (view.getId()) {
		case R.id.btn_sendsales:
			addSales();
			break;
		case R.id.btn_barcode_scan:
			try {
				Intent intent = new Intent(
						"com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE");
				// Request code 0 is the only code onActivityResult accepts.
				startActivityForResult(intent, 0);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "ERROR:" + e,
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	private void addSales() {
		Thread t = new Thread(new Runnable() {

			public void run() {
				EditText lModelV = (EditText) findViewById(R.id.txt_model);
				String lModel = lModelV.getText().toString().trim();
				EditText lIMEI1V = (EditText) findViewById(R.id.txt_imei);
				String lIMEI1 = lIMEI1V.getText().toString().trim();

				// The IMEI must be exactly 15 or 16 characters after trimming. A 14-character
				// value stops here with "Check IMEI number", and the model is checked only after
				// the IMEI passes.
				if (lIMEI1.length() != 15 && lIMEI1.length() != 16) {
					sendhandlerMessage(1, "Check IMEI number");
				} else if (lModel.length() < 2) {
					sendhandlerMessage(1, "Enter Model");
				} else {

					sendhandlerMessage(1, "Adding sales to server...");

					// Posted in this order, disable then enable, so the button ends up enabled.
					sendhandlerMessage(3, "");
					sendhandlerMessage(2, "");
				}
			}
		});
		t.start();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			// A cancelled scan leaves the IMEI field unchanged.
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				EditText lMessageBox = (EditText) findViewById(R.id.txt_imei);
				lMessageBox.setText(contents);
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
	 * Puts the code in arg1 and the text in a bundle under "message". The Handler handles it on
	 * its own thread, which keeps view updates off the caller's thread.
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
