/*
 * An Android screen where a dealer builds an order list and a stock list of products with
 * quantities, then, after GPS and login checks, saves both lists with their totals to shared
 * preferences and opens svDealerVM. Button taps go through OnMarkStoreOptions, which debounces
 * them and starts worker threads. Those threads validate input, append "product--quantity" entries
 * and post numbered messages to a static Handler created in onCreate. On the UI thread, that
 * handler redraws the HTML tables into WebViews and updates the status text and dialogs. The
 * shared bIsAdding flag turns away a new add or submit while one is marked running, and every
 * formatting pass recomputes gTotal or gStockTotal.
 */
package com.lordalix.cremica.svDealerOrders;

import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svLocationSearchOutletActivity;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svSharedPref;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uses getGPSEnabled, getNWGPSEnabled, getGPSLocation, InitializeStoreList, gLocationValues,
 * gProductListPath and mLastClickTime from svLocationSearchOutletActivity, and overrides its
 * sendhandlerMessage and sendStatusMessage.
 */
public class svDealerOrder extends svLocationSearchOutletActivity {

	List<String> gStringValues = new ArrayList<String>();
	List<String> gHeaderValues = new ArrayList<String>();
	boolean bValidating;
	/**
	 * Busy flag shared by the click handler and the worker threads; an add or submit sets it true
	 * and clears it before each of its returns, so taps in between are turned away.
	 */
	boolean bIsAdding;
	/**
	 * Self-reference, used where the anonymous Handler and threads need the activity as a Context.
	 */
	svDealerOrder mMarkActivity;

	protected svHTMLTable mStockViewTable;
	protected svHTMLTable mStockTable;

	/**
	 * One string per added order line, spinner text and quantity joined by "--". The formatters
	 * read part 1 as price and part 2 as quantity, so the spinner text must itself hold one "--"
	 * (name--price) to give the three parts indexed below.
	 */
	List<String> gQuantityList = new ArrayList<String>();
	/**
	 * Same format as gQuantityList for stock lines, filled by addStockToArray.
	 */
	List<String> gQuantityStock = new ArrayList<String>();
	Messenger mMessenger;
	String gAutoOutlet;
	/**
	 * Order total as text of a double, e.g. "40.0", set by getSimpleFormattedOrder and
	 * getFormattedOrder.
	 */
	String gTotal;
	String gStockTotal;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sv_layout_dealer_order);
		// The handler must exist before anything below posts to it, and the Messenger wraps it.
		this.createMessageHandler();
		bValidating = false;
		bIsAdding = false;
		mMessenger = new Messenger(gMessageHandler);
		
		mMarkActivity = this;
		
		mLastClickTime = 0;
		
		// Both tables are given the same layout id; the order view draws with the first and the
		// stock view with the second.
		mStockViewTable = new svHTMLTable(mMarkActivity,
				R.id.layout_stock_table);
		
		mStockTable = new svHTMLTable(mMarkActivity, R.id.layout_stock_table);
		
		String lMonth = svUtilities.getMonth();
		int lYear = svUtilities.getYear();
		// Month and year are part of the path, so the product list path changes each month.
		gProductListPath = "dplist_" + lMonth + "_" + lYear;
		
		sendStatusMessage("Getting Product List...");
  
        gLocationValues.clear(); //clear the gLocationValues. useful if activity is kept active and location changed.
        
        // With GPS off, setup stops here; the spinner and store list are only prepared on the else
        // path.
        if (!this.getGPSEnabled()) {
			this.sendhandlerMessage(7, "ShowGPSAlert");
			this.sendStatusMessage("Please switch on your GPS n Try Again");
		} else {

			// Low accuracy only raises dialog 17; setup still goes on.
			if (!this.getNWGPSEnabled()) {
				this.sendhandlerMessage(
						17,
						"Your Location settings are not set to highest accuracy."
								+ "Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
			}


	    	String[] lMovementTypes = {""};
			ArrayList<String> lMovementList = new ArrayList<String>();
			lMovementList.addAll(Arrays.asList(lMovementTypes));
			
				
	    	// The spinner starts empty; handler case 2 later appends products to this adapter.
	    	ArrayList<String> lAssetList = new ArrayList<String>();
	    	
	    	
			// Setting asset list to asset view
			final ArrayAdapter<String> mAssetNameAdapter = new ArrayAdapter<String>(
					this, R.layout.sv_layout_attendance_report_listview_row,
					lAssetList);

			Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_asset_assetname);

			try {
				spinnerAssetName.setAdapter(mAssetNameAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			svSharedPref lPref = new svSharedPref(this);

			lPref.getType();

			InitializeStoreList("");

		}
         	
	}
	
	/**
	 * Builds the plain-text order saved on submit: one "n--entry" line per entry, plus the grand
	 * total posted as status and stored in gTotal. Example: "Soap--20--3" gives "1--Soap--20--3\n"
	 * and a line total of 20*3=60. An empty list returns "" with total "0.0", which
	 * AddStorelStoreVisit treats as no order.
	 */
	private String getSimpleFormattedOrder() {

		String lHTML = "";

		int lTotal = 0;
		double lAllTotal=0;

		String[] lOrder;
		for (int i = 0; i < gQuantityList.size(); i++) {
			lOrder = (gQuantityList.get(i)).split("--");

			lHTML = lHTML + (i + 1) + "--" + gQuantityList.get(i);
			lTotal = svUtils.toINT(lOrder[1]) * (int) svUtils.toINT(lOrder[2]);

			lHTML = lHTML + "\n";
			lAllTotal += lTotal;
		}
		this.sendhandlerMessage(1, "Total : " + lAllTotal);
        gTotal= "" +  lAllTotal;
		return lHTML;
	}
	
	/**
	 * Stock twin of getSimpleFormattedOrder over gQuantityStock, writing gStockTotal; both post a
	 * "Total :" status, so the status shows whichever ran last.
	 */
	private String getSimpleFormattedOrderStock() {

		String lHTML = "";

		int lTotal = 0;
		double lAllTotal=0;

		String[] lOrder;
		for (int i = 0; i < gQuantityStock.size(); i++) {
			lOrder = (gQuantityStock.get(i)).split("--");

			lHTML = lHTML + (i + 1) + "--" + gQuantityStock.get(i);
			lTotal = svUtils.toINT(lOrder[1]) * (int) svUtils.toINT(lOrder[2]);

			lHTML = lHTML + "\n";
			lAllTotal += lTotal;
		}
		this.sendhandlerMessage(1, "Total : " + lAllTotal);
        gStockTotal= "" +  lAllTotal;
		return lHTML;
	}

	/**
	 * Validation runs off the UI thread and every view change is posted as a handler message;
	 * message 35 then redraws the order table from the whole list.
	 */
	protected void addProductToArray() {

		Thread t = new Thread(new Runnable() {

			public void run() {
				svDealerOrder.this.sendhandlerMessage(1, "Validating...");
				
				// A run that starts while another is marked busy leaves at once, so the
				// "Validating..." status stays.
				if (!bIsAdding) {
					bIsAdding = true;
				} else {
					return;
				}

				String lQuantity = ((EditText) findViewById(R.id.txteditmark_quantity))
						.getText().toString().trim();

				// Only emptiness is checked; the text is stored as typed and parsed later by
				// svUtils.toINT.
				if (lQuantity.length() < 1) {
					svDealerOrder.this.sendhandlerMessage(1,
							"Please enter Quantity.");
					bIsAdding = false;
					return;
				} else { // okay move to next step

					SharedPreferences prefs = getSharedPreferences(
							"com.lordalix.cremica.app",
							Context.MODE_PRIVATE);
					if (prefs != null) {

						prefs.getString("code", "error");

					}

					String lProductCode = "";

					try {
						lProductCode = ((Spinner) findViewById(R.id.spin_asset_assetname))
								.getSelectedItem().toString();
						// "Please Select" is treated as the no-choice placeholder, compared
						// without case.
						if (lProductCode
								.compareToIgnoreCase("Please Select") == 0) {
							svDealerOrder.this
									.sendhandlerMessage(1,
											"Please enter ProductCode.");
							bIsAdding = false;
							return;
						}
					} catch (Exception e) {
						svDealerOrder.this.sendhandlerMessage(1,
								"Error : " + e.getMessage());
						bIsAdding = false;
						return;
					}

					gQuantityList.add(lProductCode + "--" + lQuantity);
					svDealerOrder.this.sendhandlerMessage(35, "");
					bIsAdding = false;
				}

			}
		});

		t.start();
	}
	
	
	/**
	 * Stock version of addProductToArray. It reads the same product spinner but its own quantity
	 * field, and redraws through message 36. A failed spinner read reports the error and resets
	 * bIsAdding.
	 */
	protected void addStockToArray() {

		Thread t = new Thread(new Runnable() {

			public void run() {
				svDealerOrder.this.sendhandlerMessage(1, "Validating...");

				if (!bIsAdding) {
					bIsAdding = true;
				} else {
					return;
				}

				String lQuantity = ((EditText) findViewById(R.id.txteditmark_quantity_stock))
						.getText().toString().trim();

				if (lQuantity.length() < 1) {
					svDealerOrder.this.sendhandlerMessage(1,
							"Please enter Quantity.");
					bIsAdding = false;
					return;
				} else { // okay move to next step

					SharedPreferences prefs = getSharedPreferences(
							"com.lordalix.cremica.app",
							Context.MODE_PRIVATE);
					if (prefs != null) {

						prefs.getString("code", "error");

					}

					String lProductCode = "";

					try {
						lProductCode = ((Spinner) findViewById(R.id.spin_asset_assetname))
								.getSelectedItem().toString();
					} catch (Exception e) {
						svDealerOrder.this.sendhandlerMessage(1,
								"Error : " + e.getMessage());
						bIsAdding = false;
						return;
					}
					if (lProductCode.compareToIgnoreCase("Please Select") == 0) {
						svDealerOrder.this.sendhandlerMessage(1,
								"Please enter ProductCode.");
						bIsAdding = false;
						return;
					}

					// Appends to the stock list only; gQuantityList and gTotal are untouched.
					gQuantityStock.add(lProductCode + "--" + lQuantity);
					svDealerOrder.this.sendhandlerMessage(36, "");
					bIsAdding = false;
				}

			}
		});

		t.start();
	}


	/**
	 * Rebuilds the whole order table from gQuantityList, starting from reset(): a header row, one
	 * row per entry, then a total row with three blank cells. Example: "A--10--2" and "B--5--4"
	 * give row totals 20 and 20 and a total row of 40.0. Called from handler case 35 on the UI
	 * thread.
	 */
	private String getFormattedOrder() {

		mStockViewTable.reset();
		mStockViewTable.createRow();
		mStockViewTable.addHView("Sl.No", Color.BLACK);
		mStockViewTable.addHView("Product", Color.BLACK);
		mStockViewTable.addHView("Qty", Color.BLACK);
		mStockViewTable.addHView("Price", Color.BLACK);
		mStockViewTable.addHView("Total", Color.BLACK);
		mStockViewTable.addRow();

		int lTotal = 0;
		double lAllTotal=0;

		String[] lOrder;
		for (int i = 0; i < gQuantityList.size(); i++) {
			lOrder = (gQuantityList.get(i)).split("--");
			mStockViewTable.createRow();
			mStockViewTable.addView("" + (i + 1), Color.BLACK);
			mStockViewTable.addView(lOrder[0], Color.BLACK);
			// Display order differs from entry order: quantity (part 2) comes before price (part
			// 1).
			mStockViewTable.addView(lOrder[2], Color.BLACK);
			mStockViewTable.addView("Rs : " + lOrder[1], Color.BLACK);
			lTotal = svUtils.toINT(lOrder[2]) * (int) svUtils.toINT(lOrder[1]);
			mStockViewTable.addView("" + lTotal, Color.BLACK);
			mStockViewTable.addRow();
			lAllTotal = lAllTotal+lTotal;
		}

		mStockViewTable.createRow();
		mStockViewTable.addView("", Color.BLACK);
		mStockViewTable.addView("", Color.BLACK);
		mStockViewTable.addView("", Color.BLACK);
		mStockViewTable.addView("Total", Color.BLACK);
		mStockViewTable.addView("" + lAllTotal
				, Color.BLACK);
		mStockViewTable.addRow();
		this.sendhandlerMessage(1, "Total : "
				+ lAllTotal);
		// Refreshes gTotal the same way getSimpleFormattedOrder does.
		gTotal= "" +  lAllTotal;
		mStockViewTable.closetable();

		String html = "<html><body>" + mStockViewTable.getData()
				+ "</Body></HTML>";

		System.out.println("html " + html);

		return html;

	}

	/**
	 * Stock twin of getFormattedOrder over gQuantityStock and mStockTable, writing gStockTotal;
	 * handler case 36 draws it.
	 */
	private String getFormattedStockOrder() {

		mStockTable.reset();
		mStockTable.createRow();
		mStockTable.addHView("Sl.No", Color.BLACK);
		mStockTable.addHView("Product", Color.BLACK);
		mStockTable.addHView("Qty", Color.BLACK);
		mStockTable.addHView("Price", Color.BLACK);
		mStockTable.addHView("Total", Color.BLACK);
		mStockTable.addRow();

		int lTotal = 0;
		double lAllTotal=0;

		String[] lOrder;
		for (int i = 0; i < gQuantityStock.size(); i++) {
			lOrder = (gQuantityStock.get(i)).split("--");
			mStockTable.createRow();
			mStockTable.addView("" + (i + 1), Color.BLACK);
			mStockTable.addView(lOrder[0], Color.BLACK);
			mStockTable.addView(lOrder[2], Color.BLACK);
			mStockTable.addView("Rs : " + lOrder[1], Color.BLACK);
			lTotal = svUtils.toINT(lOrder[2]) * (int) svUtils.toINT(lOrder[1]);
			mStockTable.addView("" + lTotal, Color.BLACK);
			mStockTable.addRow();
			lAllTotal = lAllTotal+lTotal;
		}

		mStockTable.createRow();
		mStockTable.addView("", Color.BLACK);
		mStockTable.addView("", Color.BLACK);
		mStockTable.addView("", Color.BLACK);
		mStockTable.addView("Total", Color.BLACK);
		mStockTable.addView("" + lAllTotal
				, Color.BLACK);
		mStockTable.addRow();
		this.sendhandlerMessage(1, "Total : "
				+ lAllTotal);
		gStockTotal= "" +  lAllTotal;
		mStockTable.closetable();

		String html = "<html><body>" + mStockTable.getData()
				+ "</Body></HTML>";

		System.out.println("html " + html);

		return html;

	}
	
	
	
	


	/**
	 * Submit step. The GPS checks run on the UI thread; the worker then needs a fix with nonzero
	 * accuracy, mock locations off and a stored login code. The order list must be non-empty,
	 * while the stock list may be empty.
	 */
	public void AddStorelStoreVisit() {


		if (!this.getGPSEnabled()) {
			// With GPS off, this path passes the text to svUtilities.sendSMS instead of showing
			// the in-app alert.
			svUtilities.sendSMS(mMarkActivity, "Head office",
					"Please switch on your GPS.");
		} 	else if (!this.getNWGPSEnabled()) {
			this.sendhandlerMessage(
					17,
					"Your Location settings are not set to highest accuracy."
							+ "Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
		}  else {

			// Turned away while an add is marked busy.
			if (!bIsAdding) {
			} else {
				return;
			}

			Thread t1 = new Thread(new Runnable() {

				public void run() {
					try {

						svGPSData lGPSdata = new svGPSData();

						svDealerOrder.this
								.getGPSLocation(lGPSdata);

						// An accuracy of exactly 0.0 is taken as no usable fix.
						if (lGPSdata.getAccuracy() == 0.0) {
							svDealerOrder.this.sendhandlerMessage(1,
									"Accuracy is zero."
											+ "Check GPS and try again.");

							return;
						}

						if (svUtils
								.isMockSettingsON(svDealerOrder.this.mMarkActivity)) {
							svDealerOrder.this
									.sendhandlerMessage(
											17,
											"Please switch off MOCK settings from Settings -> Developer Option."
													+ "This can be used for marking Fake GPS Locations and hence is not supported.");
							return;
						}

						// Set only after the location checks, so those early returns need not
						// clear it.
						bIsAdding = true;

						svUtils.getIMEIofDevice(mMarkActivity);
						SharedPreferences prefs = getSharedPreferences(
								"com.lordalix.cremica.app",
								Context.MODE_PRIVATE);
						String lSharedCode = null;
						if (prefs != null) {

							// "error" is the default value, so getting it back means no code was
							// stored.
							lSharedCode = prefs.getString("code", "error");

							prefs.getString("name",
									"error");

							prefs.getString("apm",
									"error");

							prefs.getString("type", "error");

						}

						if (lSharedCode.compareToIgnoreCase("error") == 0) {
							// this is a major in sync error
							svDealerOrder.this
									.sendhandlerMessage(
											16,
											"Please logout and login again.Your system needs some updated values.");
							bIsAdding = false;
							return;
						}

						// Besides the emptiness test, this call recomputes gTotal.
						if (svDealerOrder.this.getSimpleFormattedOrder()
								.length() == 0) {
							svDealerOrder
									.this.sendhandlerMessage(16,
											"Add atleast one order.Add quantity zero if no order.");
							bIsAdding = false;
							return;
						}

						// Each getSimple... call runs before the total it sets is read, so
						// doordertotal and dostocktotal match the saved text.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("docompleteorder",
								svDealerOrder.this.getSimpleFormattedOrder());
						editor.putString("doordertotal",
								svDealerOrder.this.gTotal);
						editor.putString("docompletestock",
								svDealerOrder.this.getSimpleFormattedOrderStock());
						editor.putString("dostocktotal",
								svDealerOrder.this.gStockTotal);
						 // commit writes synchronously, so the values are stored before the next
						 // screen is started.
						 editor.commit();

						bIsAdding = false;

						showDealerOrder("");

					} catch (Exception e) {

						svDealerOrder.this.sendhandlerMessage(1,
								"Unable to Add order." + e.getMessage());
						bIsAdding = false;
					}

					// Reached after success or a caught exception; each early return above skips
					// it.
					svDealerOrder.this.sendhandlerMessage(6, "");
				}
			});

			t1.start();

		}

	}


	/***
	 * button handler : add order, add stock and next step
	 * @param view
	 */
	public void OnMarkStoreOptions(View view) {
		super.onAttachedToWindow();
		int id = view.getId();
		// Taps within 1000 ms of the last accepted tap are ignored; mLastClickTime is reset to 0
		// in onCreate, so a first tap passes.
		if(SystemClock.elapsedRealtime() - mLastClickTime >= 1000){
			mLastClickTime = SystemClock.elapsedRealtime();
		
			// Every button is ignored while an add or submit is marked busy.
			if (!bIsAdding) {
			} else {
				return;
			}
	
			switch (id) {
	
			case R.id.btn_add_order:
	
				this.addProductToArray();
	
				break;
				
			case R.id.btn_add_stock:
				
				

				this.addStockToArray();
	
				break;
	
	
			case R.id.btn_next_step:
				AddStorelStoreVisit();
				break;
	
			}
		}else{
			return;
		}
	}

	
	
	
	/**
	 * Opens svDealerVM with fixed extras ("Query" becomes "tl=") and the given outlet, then
	 * finishes so Back does not return here.
	 */
	void showDealerOrder(String pOutlet) {
		Intent lIntent = new Intent(this, svDealerVM.class);
		lIntent.putExtra("Book", "outletmaster");
		lIntent.putExtra("Sheet", "data");
		lIntent.putExtra("Query", "TL".toLowerCase() + "=");
		lIntent.putExtra("Columnvalues", "");
		lIntent.putExtra("Selector", "Name ");
		lIntent.putExtra("Outlet", pOutlet);
		lIntent.putExtra("Title", "Outlet List");
		startActivity(lIntent);
		finish();

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Initalize handler works in conjunction with thread and main activity
	 */
	private static Handler gMessageHandler; // this is main handler initialized

	// in oncreate activity

	private void createMessageHandler() {
		// The field is static, so each onCreate replaces it and sendhandlerMessage posts to the
		// newest handler. The no-argument Handler binds to the creating thread's looper, here the
		// main thread, so every case runs on the UI thread.
		gMessageHandler = new Handler() {

			public void handleMessage(Message msg) {

				Bundle lData = msg.getData();

				switch (msg.arg1) {

				case 1:
					sendStatusMessage(lData.getString("message"));
					break;

				case 2:

					Spinner spinner = (Spinner) findViewById(R.id.spin_asset_assetname);
					ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
					// Appends one product to whatever adapter the spinner currently holds.
					adapter.add(lData.getString("message"));
					break;
					

				case 3:
					((Spinner) findViewById(R.id.spin_asset_assetname))
							.setSelection(0);
					break;

				case 16:
					svUtils.dialogBoxNormal(mMarkActivity,
							lData.getString("message"));
					break;

				case 17:
					svUtils.dialogBox(mMarkActivity,
							lData.getString("message"), 3);
					break;

				case 35:
					
					String html = getFormattedOrder();
					
					// Base64 lets the raw HTML go through loadData without percent-escaping
					// characters such as '#' or '%'. getBytes uses the platform default charset,
					// UTF-8 on Android, matching the declared charset.
					String base64 = Base64.encodeToString(html.getBytes(),
							Base64.DEFAULT);

					((WebView) findViewById(R.id.webViewDataOrder))
							.loadData(base64, "text/html; charset=utf-8",
									"base64");

					break;
				
				case 36:
					String html_stock = getFormattedStockOrder();
					
					String base64_stock = Base64.encodeToString(html_stock.getBytes(),
							Base64.DEFAULT);

					((WebView) findViewById(R.id.webViewDataStock))
							.loadData(base64_stock, "text/html; charset=utf-8",
									"base64");

					break;

				// Both ids give the spinner a new adapter over an empty list, removing all
				// products.
				case 8:
				case 9000:
					ArrayList<String> arrayFinalList = new ArrayList<String>();
					try {
						Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_asset_assetname);

						ArrayList<String> lStatusList = new ArrayList<String>();
						lStatusList.addAll(arrayFinalList);
						ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(
								mMarkActivity,
								R.layout.sv_layout_attendance_report_listview_row,
								lStatusList);

						// Setting asset list to asset view

						spinnerAssetName.setAdapter(mStatusAdapter);

					} catch (Exception e) {
						System.out.println("on query submit: ");
					}
					break;

				}

			}
		};

		

	}

	void sendMessage(String pMessage, String pTo) {

		Thread t = new Thread(new Runnable() {

			public void run() {
			}
		});
		t.start();
	}

	@Override
	public void sendhandlerMessage(int pId, String pMessage) {
		Message m = new Message();
		Bundle b = new Bundle(); // required to pass bundle data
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
		// Writes straight to a view, so it must run on the UI thread; worker threads reach it
		// through handler message 1.
		EditText lMessageBox = (EditText) findViewById(R.id.txt_attendance_report_status);
		lMessageBox.setText(pMessage);
	}

}
