/*
 * Hosts the SAP ITS scanning page in a WebView and fills the page's focused field from a barcode
 * scan. onCreate builds the message handler and starts a worker thread whose loadStockData posts
 * message 2. The handler then loads the page on the main thread with JavaScript and zoom enabled.
 * The update button launches the scanner intent, and onActivityResult forwards the scanned text as
 * message 3, which runs a script setting the value attribute of the page's active element.
 */
package com.lordalix.cremica.outlets;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svDealerOrders.svDealerOrder;
import com.lordalix.cremica.svUITemplateBlank;

import java.util.ArrayList;
import java.util.List;

public class svOpenSAP extends svUITemplateBlank {

	List<String> gHeaderValues = new ArrayList<String>();
	List<String> gValues = new ArrayList<String>();

	svOpenSAP gUpdateActivity;
	private static final int FILE_SELECT_CODE = 0;

	svHTMLTable mStockViewTable;

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sv_layout_webview_single);

		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);

		if (savedInstanceState != null) {
			gHeaderValues.clear();
			gValues.clear();
		}

		gUpdateActivity = this;
		mStockViewTable = new svHTMLTable(gUpdateActivity,
				100);// new table

		startPhotLoading();
	}

	protected void loadStockData() {
		try {

			// The method only posts message 2; the WebView work happens in the handler, because
			// views must be touched on the thread that created them.
			sendhandlerMessage(2, "");
		} catch (Exception e) {
			sendhandlerMessage(1,
					"Unable to load data.Poor connectivity.");
		}
	}

	void showDealerOrder(String pLink)
	{
	}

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
			@Override
			public void handleMessage(Message msg) {

				Bundle lData = msg.getData();
				switch (msg.arg1) {
				case 2: {
					WebView mWebview = (WebView) findViewById(R.id.webViewData);

					mWebview.getSettings().setJavaScriptEnabled(true);
					mWebview.getSettings().setBuiltInZoomControls(true);
					mWebview.getSettings().setLoadWithOverviewMode(true);
					mWebview.getSettings().setUseWideViewPort(true);
					mWebview.getSettings().setSupportZoom(true);
					mWebview.getSettings().setSupportMultipleWindows(false);
					// The SAP server's origin comes from the setting "saporigin" (default the company's server).
					mWebview.loadUrl(getSharedPreferences("com.lordalix.cremica.app", 0).getString("saporigin", "http://203.0.113.10:8002") + "/sap/bc/gui/sap/its/zscan?sap-client=500");

					break;
				}
				case 1: // used
					// to
					// display
					// info
					// in
					// the
					// status
					// bar
					sendStatusMessage(lData.getString("message"));
					break;

				case 3: {
					String lIMEI = lData.getString("message");
					// escape the scanned text so it stays inside the script's string literal
					if (lIMEI != null)
						lIMEI = lIMEI.replace("\\", "\\\\").replace("'", "\\'");
					// A null scan result becomes the text null inside the script, since string
					// concatenation prints null that way.
					final String javaScript = "javascript:document.activeElement.setAttribute('value','"+lIMEI+"');";
					WebView mWebview = (WebView) findViewById(R.id.webViewData);
					mWebview.getSettings().setJavaScriptEnabled(true);
					// Focus moves to the WebView before the script runs, and the script sets the
					// attribute on whatever element the page has active at that moment.
					mWebview.requestFocus(View.FOCUS_DOWN);
					mWebview.loadUrl(javaScript);
				break;
				}

				default:
					break;
				}
			}
		};
	}
	public void onStockMainClick(View view) {
		super.onAttachedToWindow();
		int id = view.getId();
		// Clicks within 2000 ms of the last accepted one are ignored, e.g. a click 1.5 s after the
		// previous one does nothing.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 2000L) {
			return;
		} else {
			mLastClickTime = SystemClock.elapsedRealtime();
			switch (id) {
			case R.id.btn_stock_update: {
				
				try
				{
				// onActivityResult accepts request code 0. If no app handles this intent,
				// startActivityForResult throws, and the catch shows the message and opens the
				// scanner's store page.
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");             
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE");
				startActivityForResult(intent, 0);
				}
				       catch (Exception e) {
				           e.printStackTrace();
				           sendhandlerMessage(1, e.getMessage());

				           startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.zxing.client.android"))); 
				        }	
				}
			default:
				break;
			}
		}
	}	

	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		    // Only a successful result with request code 0 or 1 is forwarded; a cancelled scan
		    // posts nothing.
		    if ((requestCode == 0 || requestCode == 1) && resultCode == Activity.RESULT_OK) {
		        String contents = intent.getStringExtra("SCAN_RESULT");
		        intent.getStringExtra("SCAN_RESULT_FORMAT");
		        sendhandlerMessage(3,contents);
		        }
	 }
		        
	void showDealerOrder() {
	        // Opens the dealer order screen and finishes this one, so Back does not return here.
	        Intent lIntent = new Intent(this, svDealerOrder.class);
	        startActivity(lIntent);
			finish();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMessenger = null;

	}

}
