/*
 * Shows an outlet's recent visits before an order is taken. A worker thread, running under a
 * progress dialog, can first check that the device is near the outlet's stored location, then
 * fetches the last-visit rows for the outlet code kept in shared preferences. Results reach the
 * main thread as numbered handler messages, and message 2 renders the rows as an HTML table in a
 * WebView. If the device is too far from the outlet, the location-tagging screen replaces this
 * one. The Next button picks the order screen from the user's stored internal type.
 */
package com.lordalix.cremica.svDealerOrders;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.outlets.svTagLocation;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svUITemplateBlank;
import com.lordalix.cremica.utilities.svGPSUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

public class svLastVisits extends svUITemplateBlank {
	private static final int FILE_SELECT_CODE = 0;
	
	svLastVisits gUpdateActivity;
	
	/**
	 * The outlet's stored location from the server; all three stay 0.0 when none is known and are
	 * kept across recreation through onSaveInstanceState.
	 */
	Double gLatitude;
	Double gLongitude;
	Double gAccuracy;
	
	List<String> gHeaderValues = new ArrayList<String>();
	/**
	 * Flat cell list laid out like svDealerstock's: record r occupies indices r*headers through
	 * r*headers+headers-1.
	 */
	List<String> gValues = new ArrayList<String> ();
	
	svHTMLTable mStockViewTable;
	
	ProgressDialog gProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_webview_combo);
		
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		
		if (null != savedInstanceState) {
			gHeaderValues.clear();
			gValues.clear();
		}
		
		gUpdateActivity = svLastVisits.this;
		mStockViewTable = new svHTMLTable(gUpdateActivity,100);
		
		gLatitude = 0.0;
		gLongitude = 0.0;
		gAccuracy = 0.0;
		
		// Restores the outlet location saved by onSaveInstanceState, using the same three keys.
		if (null != savedInstanceState) {
			gLatitude = savedInstanceState.getDouble("Fixedlatitude");
			gLongitude = savedInstanceState.getDouble("Fixedlongitude");
			gAccuracy =savedInstanceState.getDouble("FixedAccuracy");
		}
		
		TableRow lRow1= (TableRow)findViewById(R.id.tableRowFirstRow);
		lRow1.setVisibility(View.GONE);
		
		Button lBtnUpdate = (Button)findViewById(R.id.btn_stock_update);
		lBtnUpdate.setText("Next");
		
		// The fetch runs on a worker thread; the WebView fills in when message 2 arrives.
		startPhotLoading();
	}
	
	/**
	 * Shows an indeterminate progress dialog, runs loadStockData on a worker thread and dismisses
	 * the dialog once that returns, whether it succeeded, failed or switched screens. The dialog
	 * is also kept in gProgressDialog so onDestroy can close it.
	 */
	private void startPhotLoading() {
		final ProgressDialog progressDialog = new ProgressDialog(gUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Fetching Last Visit Data..");
		progressDialog.show();
		gProgressDialog = progressDialog;

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				loadStockData();
				progressDialog.dismiss();
			}
		});
		t.start();
	}
	
	/**
	 * Blocking, so only the worker thread calls it. It reads the outlet code and the device's last
	 * location from preferences, compares distances when "forcelocation" is nonzero, then fetches
	 * the last-visit rows. Any exception, such as a non-numeric coordinate, becomes an "Error :"
	 * status message.
	 */
	private void loadStockData() {
		
		try {
		
			SharedPreferences lPref = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
			
			Double lLatitude = 0.0;
			Double lLongitude = 0.0;
			Double lAccuracy = 0.0;			
			String lSharedOCode = null;
			
			// A nonzero value turns on the distance check; zero goes straight to the visit fetch.
			int lLocation = lPref.getInt("forcelocation", 0);

			if (null != lPref) {
				lSharedOCode = lPref.getString("dooutletcode", "error");			
				lLatitude = Double.parseDouble(lPref.getString("Latitude", "0.0"));
				lLongitude = Double.parseDouble(lPref.getString("Longitude", "0.0"));
				lAccuracy = Double.parseDouble(lPref.getString("Accuracy", "0"));
			}
			
			svGPSUtilities.distanceBetweenTwoGPSPoints(lLatitude, lLongitude, gLatitude, gLongitude);
			
			List<String> lValues = new ArrayList<String> ();		
			List<String> lHeaderValues = new ArrayList<String>();
			
			int lStatus = -1;	
			
			svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gUpdateActivity,mMessenger);
			
			if (0 != lLocation) {
			sendhandlerMessage(1, "Connecting to Server...");		
			
			// A code that starts with a digit goes unquoted and any other code is quoted: 1234
			// gives outletcode=1234, while AB12 gives outletcode="AB12".
			String outlet = "outletcode=\"" + lSharedOCode + "\"";
			
			if (Character.isDigit(lSharedOCode.charAt(0))) {
				outlet = "outletcode=" + lSharedOCode;
			}
			
			lStatus = lToeknServer.getDatafromServer(svServerPaths.getLocationURL(gUpdateActivity),
					outlet,
					lHeaderValues, lValues,"",false);
			
			// Status 1 means rows were found and 2 means none; any other value is reported, and
			// the visit fetch below still runs.
			if (1 != lStatus && 2 != lStatus) {
				sendhandlerMessage(1, "Unable to get location for outlet.");
			} else {
				// Columns 1 to 3 of the first row are read as latitude, longitude and accuracy;
				// an outlet not in the sheet or "na" in column 1 means no stored location, and the
				// distance check is skipped.
				if (2 == lStatus || 0 == lValues.get(1).compareToIgnoreCase("na")) {					
					gLatitude = 0.0;
					gLongitude = 0.0;
					gAccuracy = 0.0;
				} else {
					gLatitude = Double.parseDouble(lValues.get(1));
					gLongitude = Double.parseDouble(lValues.get(2));
					gAccuracy = Double.parseDouble(lValues.get(3));
					
					double lDistance = svGPSUtilities.distanceBetweenTwoGPSPoints(lLatitude, lLongitude, gLatitude, gLongitude);
					
					sendhandlerMessage(9, lDistance + "m");

					// Too far from the stored outlet location: ask to tag the location again
					if(lDistance > (lAccuracy + gAccuracy + 300.0)) { 
						String lDistanceString = String.format("%.02f", lDistance);
						showLocationTagging(lDistanceString);
						return;             
					}
				}
			}         
		}
			
		    // Same quoting rule as above; the length check keeps charAt(0) from throwing on an
		    // empty code.
		    lStatus = lToeknServer.getDatafromServer("https://spreadsheets.google.com/feeds/list/LAST_VISITS_SHEET_ID/1/private/full", 
			(lSharedOCode.length() > 0 && Character.isDigit(lSharedOCode.charAt(0))) ? "outletcode=" + lSharedOCode : "outletcode=\"" + lSharedOCode + "\"",
			gHeaderValues, gValues, "", false);
		    
			// Only status 1 shows the table; status 2, 0 or any other value only posts status
			// text.
			if (1 != lStatus) {

				if (2 == lStatus) {
					sendhandlerMessage(1,"No Data Found.");
				} else {
					if (0 == lStatus) {
						sendhandlerMessage(1, "Could Not Connect.");
					} else {
						sendhandlerMessage(1, "Unable to Fetch Data.");
					}
				}
			} else {
				sendhandlerMessage(2, "");
				sendhandlerMessage(1, "Please Next to Continue.");							
			}
		} catch (Exception e) {
			sendhandlerMessage(1, "Error : " + e.getMessage());
		}
	}
	
	/**
	 * Replaces this screen with svTagLocation and passes the formatted distance; finish() removes
	 * this activity from the back stack.
	 */
	void showLocationTagging(String pDistance) {
		Intent lIntent = new Intent(this, svTagLocation.class);
		lIntent.putExtra("MarkType", "TagLocation");
		lIntent.putExtra("Distance",pDistance);
		startActivity(lIntent);
		finish();
	}
	
	/**
	 * These keys match the ones read back in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		outState.putDouble("Fixedlatitude", gLatitude);
		outState.putDouble("Fixedlongitude", gLongitude);
		outState.putDouble("FixedAccuracy", gAccuracy);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Built on the main thread from onCreate, so its cases can update views; worker threads reach
	 * them through sendhandlerMessage.
	 */
	private void createMessageHandler() {
		
		/**Message Types
		 * 1- Update Information
		 * 2- Show the last visits table
		 * 3- Show a message text
		 * 17- Show Dialog
		 */
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				Bundle lData = msg.getData();
				switch (msg.arg1) {
				
				case 1:
					sendStatusMessage((String)lData.getString("message"));
					break;
					
				case 3:
					TextView lPath = (TextView)findViewById(114);
					lPath.setText(lData.getString("message"));
					break;
					
				case 17:				
					svUtils.dialogBox(gUpdateActivity, lData.getString("message"), 3);
					break;
					
				case 2:
					// Skipped when no headers came back, which also keeps the division below from
					// dividing by zero.
					if (0 != gHeaderValues.size()) {
						
						int i;
						int k = 0;
						
						int lItemSize = gValues.size() / gHeaderValues.size();
						
						mStockViewTable.reset();
						mStockViewTable.createRow();				
						
						
						mStockViewTable.addHView("Outlet Code", Color.BLACK);			
						mStockViewTable.addHView("Outlet Name", Color.BLACK);
						mStockViewTable.addHView("Designation", Color.BLACK);
						mStockViewTable.addHView("Name", Color.BLACK);
						mStockViewTable.addHView("Visit Date", Color.BLACK);
						
						
						// Each record shows its first five cells, and k advances by the header
						// count; with 6 headers, record 2 starts at index 12.
						for (i = 0; i < lItemSize; ++i) {
						
						mStockViewTable.createRow();				
						mStockViewTable.addView( gValues.get(k) + " " , Color.BLACK);
						mStockViewTable.addView(gValues.get(k + 1) + " " , Color.BLACK);
						mStockViewTable.addView( gValues.get(k + 2) +  " ", Color.BLACK);
						mStockViewTable.addView(gValues.get(k + 3) + " " , Color.BLACK);
						mStockViewTable.addView(gValues.get(k + 4) + " ", Color.BLACK);
						
						k += gHeaderValues.size();
						
						mStockViewTable.addRow();
										
						}
						
						mStockViewTable.closetable();
						
						// Base64 lets loadData take the markup without percent-escaping characters
						// such as # and %.
						String lVar = "<html><body>"+ mStockViewTable.getData() +  "</Body></HTML>";
						byte[] data = lVar.getBytes();
					    String base64 = Base64.encodeToString(data, Base64.DEFAULT);
					   
					    WebView lInfoView = (WebView)findViewById(R.id.webViewData);
						lInfoView.loadData(base64, "text/html; charset=utf-8", "base64");
						
						sendhandlerMessage(1, "Ready....");						
					}
					
					break;
					
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Ignores taps within 2000 ms of the last accepted one; the Next button (btn_stock_update)
	 * opens the order screen.
	 */
	public void onStockMainClick(View view) {
		super.onAttachedToWindow();
		
		int id = view.getId();
		
		if ((SystemClock.elapsedRealtime() - mLastClickTime) < 2000){
            return;
        }
		
		mLastClickTime = SystemClock.elapsedRealtime();
		
		switch(id) {
		case R.id.btn_stock_update:
			showDealerOrder();
			break;

		default:
			break;
		}
	}

	/**
	 * Routes by "internaltype": tl, ffh or VM in any letter case open svDealerVM with outlet-list
	 * extras, and any other value, including the "error" default, opens svDealerOrder. Both paths
	 * finish this screen.
	 */
	void showDealerOrder() {
		
		SharedPreferences lPref = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
		
		lPref.edit();		
		
		lPref.getString("code", "error");

		String lSharedType = "error";
		lSharedType = lPref.getString("internaltype", "error");

		if(0 == lSharedType.compareToIgnoreCase("tl") || 0 == lSharedType.compareToIgnoreCase("ffh") || 0 == lSharedType.compareToIgnoreCase("VM")) {
			Intent lIntent = new Intent(this, svDealerVM.class);
			    lIntent.putExtra("Book", "outletmaster");
				lIntent.putExtra("Sheet", "data");
				lIntent.putExtra("Query", "TL".toLowerCase() + "=");
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "Name ");
				lIntent.putExtra("Outlet", "");		
				lIntent.putExtra("Title", "Outlet List");
				startActivity(lIntent);
				finish();
				
		} else {

			Intent lIntent = new Intent(this, svDealerOrder.class);		
			startActivity(lIntent);
			finish();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Closes a dialog that is still showing so it does not outlive the activity's window.
		if (null != gProgressDialog && gProgressDialog.isShowing()) {
			gProgressDialog.dismiss();
		}
		super.onDestroy();
		
		mMessenger = null;
	}
}
