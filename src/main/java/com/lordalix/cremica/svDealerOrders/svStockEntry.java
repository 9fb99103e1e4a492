/*
 * Builds a product and quantity list for a dealer visit, shows it as an HTML table, then saves a
 * text summary and total and opens svDealerVM. addProductToArray checks the spinner and quantity
 * on a worker thread, appends a "--"-joined entry to gQuantityList, and posts MSG_SHOWORDER. The
 * handler then rebuilds the table with getFormattedOrder and loads it into the WebView.
 * AddStorelStoreVisit checks GPS state, fix accuracy and mock locations, commits the summary from
 * getSimpleFormattedOrder to shared preferences, and calls showDealerOrder. bIsAdding keeps an add
 * and a submit from running together, and worker threads reach the UI only through
 * sendhandlerMessage.
 */
package com.lordalix.cremica.svDealerOrders;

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

public class svStockEntry extends svLocationSearchOutletActivity {

	/**
	 * This handler is static, so each new instance's createMessageHandler replaces it for every
	 * instance. It must be set before the first sendhandlerMessage call.
	 */
	private static Handler gMessageHandler;

	Messenger mMessenger;

	String gTotal;
	boolean bValidating;
	
	
	String gAutoOutlet;

	boolean bIsAdding;

	protected svHTMLTable mStockViewTable;

	svStockEntry mMarkActivity;

	List<String> gStringValues = new ArrayList<String>();

	List<String> gHeaderValues = new ArrayList<String>();
	
	List<String> gQuantityList = new ArrayList<String>();
	
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_dealer_order);
		// The stock line of the shared order layout is svDealerOrder's: this screen reads none of it.
		for (int lId : new int[] { R.id.txteditmark_quantity_stock, R.id.btn_add_stock, R.id.webViewDataStock })
			findViewById(lId).setVisibility(View.GONE);

		createMessageHandler();
		bValidating = false;
		bIsAdding = false;
		mMessenger = new Messenger(gMessageHandler);
		mMarkActivity = this;
		
		// Starting at zero lets the first tap pass the 1000 ms throttle in OnMarkStoreOptions.
		mLastClickTime = 0;

		mStockViewTable = new svHTMLTable(mMarkActivity, R.id.layout_stock_table);
		
		
		sendStatusMessage("Getting Product List...");
		
		gLocationValues.clear();
		
		
		// With GPS off, the spinner adapter and store list are never set up; only the switch-on
		// prompt is shown.
		if (!getGPSEnabled()) {
			
			
			
			sendhandlerMessage(7, "ShowGPSAlert");
			sendStatusMessage("Please switch on your GPS n Try Again");
		} else {
			
			// Network location that is off only raises a MSG_ERROR dialog; setup still continues.
			if (!getNWGPSEnabled()) {
			
				sendhandlerMessage(svStockEntry.MSG_ERROR, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy " +
						"or Settings->Account->Google->Location and change your settings.");
			} 
			Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_asset_assetname);
			String[] lMovementTypes = new String[] {""};
			ArrayList<String> lMovementList = new ArrayList(Arrays.asList(lMovementTypes));
			ArrayList<String> lAssetList =  new ArrayList<String>();
			// The spinner starts with an empty adapter; handler case 2 adds one product per
			// message, and case 8 or 9000 replaces the adapter.
			ArrayAdapter<String> mAssetNameAdapter = new ArrayAdapter<String>(this,
					R.layout.sv_layout_attendance_report_listview_row,
					lAssetList);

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
	 * Produces one text line per entry, numbered from 1, as "n--" plus the stored entry, and sums
	 * part 1 × part 2 of each entry's "--" split. For an entry "X--2--3" the line is "1--X--2--3"
	 * and the total 6.0. The total is posted as status text and kept in gTotal.
	 */
	private String getSimpleFormattedOrder() {
		
		String lHTML = "";
		double lAllTotal = 0;
		
		for(int i=0;i<gQuantityList.size();i++) {
			
			String[] lOrder = gQuantityList.get(i).split("--");
			
			lHTML += ((i + 1 ) + "--" + gQuantityList.get(i));
			
			int lTotal = svUtils.toINT(lOrder[1]) * svUtils.toINT(lOrder[2]);
			
			lHTML += "\n";
		
			
			lAllTotal += lTotal; 
		
			
		}
		
		sendhandlerMessage(svStockEntry.MSG_SENDMESSAGE,
				"Total : " + lAllTotal );

		// gTotal holds the double as text (for example "6.0"); AddStorelStoreVisit stores it right
		// after this call.
		gTotal = lAllTotal + "";
		
		return lHTML;
	}
	
	

	
	/**
	 * bIsAdding is tested and set inside the worker thread. The caller's own check only filters
	 * clicks that arrive while a worker already holds the flag.
	 */
	protected void addProductToArray() {
		
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				
				sendhandlerMessage(svStockEntry.MSG_SENDMESSAGE,"Validating...");
				
				if (!bIsAdding) {

					bIsAdding = true;
					
					EditText lTextId = (EditText) findViewById(R.id.txteditmark_quantity);
			        String lQuantity = lTextId.getText().toString().trim();
			        
			        // Only emptiness is checked here; the text is not parsed as a number before it
			        // is stored.
			        if (lQuantity.length() < 1) {
						sendhandlerMessage(svStockEntry.MSG_SENDMESSAGE,
								"Please enter Quantity." );
						bIsAdding = false;

						return;
			        }

			        SharedPreferences lPref = getSharedPreferences(
							"com.lordalix.cremica.app", 
				             android.content.Context.MODE_PRIVATE);

					
					String lSharedCode = null;
					if(lPref != null) {
						
						lSharedCode = lPref.getString("code", "error");
					}
					
					
					
					
					
					// getSelectedItem() returns null when the spinner is empty, and that case
					// is then treated like "Please Select".
					Object lSelectedItem = ((Spinner) findViewById(R.id.spin_asset_assetname)).getSelectedItem();
					String lProductCode = lSelectedItem == null ? "Please Select" : lSelectedItem.toString();

					
					
					// The comparison ignores case, so any casing of "Please Select" counts as no
					// product chosen.
					if (lProductCode.compareToIgnoreCase("Please Select") == 0) {
						sendhandlerMessage(svStockEntry.MSG_SENDMESSAGE,
								"Please enter ProductCode." );
						bIsAdding = false;
						return;
					}
					
					
			         	
			         	// Entries are appended without a duplicate check, so adding the same
			         	// product twice produces two rows.
			         	gQuantityList.add(lProductCode + "--" + lQuantity);
			         	
			         	// The table is rebuilt on the UI thread by handler case MSG_SHOWORDER
			         	// rather than here on the worker thread.
			         	sendhandlerMessage(MSG_SHOWORDER, "" );
			         	
			         	
			         	bIsAdding = false;
					
				}

			}
		});

		t.start();

	}


	/**
	 * Resets the table, then writes a five-column header row, one row per entry and a closing row
	 * whose last two cells are "Total" and the sum. Each entry's "--" split is shown as part 0 for
	 * Product, part 2 for Qty and part 1 for Price. A row's total is part 2 × part 1, so an entry
	 * "P--5--3" gives Qty 3, Price "Rs : 5" and Total 15.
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
		
		double lAllTotal = 0;
		
		for(int i=0;i<gQuantityList.size();i++) {
			
			String[] lOrder = gQuantityList.get(i).split("--");
			
			mStockViewTable.createRow();
			
			mStockViewTable.addView((i+1) + "", Color.BLACK);
			mStockViewTable.addView(lOrder[0], Color.BLACK);
			mStockViewTable.addView(lOrder[2], Color.BLACK);
			mStockViewTable.addView("Rs : " +  lOrder[1], Color.BLACK);
			
			int lTotal = svUtils.toINT(lOrder[2]) * svUtils.toINT(lOrder[1]);
			
			mStockViewTable.addView(lTotal + "", Color.BLACK);
			
			mStockViewTable.addRow();
			
			lAllTotal += lTotal; 
		
			
		}
		
		mStockViewTable.createRow();
		
		mStockViewTable.addView("", Color.BLACK);
		mStockViewTable.addView("", Color.BLACK);
		mStockViewTable.addView("", Color.BLACK);
		mStockViewTable.addView("Total", Color.BLACK);
		mStockViewTable.addView(lAllTotal + "", Color.BLACK);
		
		mStockViewTable.addRow();

		sendhandlerMessage(svStockEntry.MSG_SENDMESSAGE,
				"Total : " + lAllTotal );

		gTotal = lAllTotal + "";

		mStockViewTable.closetable();
		
		String html = "<html><body>" + mStockViewTable.getData() + "</Body></HTML>";
		System.out.println("html " + html);
		return html;
	}
	
	
	
	/**
	 * With GPS off it calls svUtilities.sendSMS, and with network location off it opens an error
	 * dialog. Only when both are on, and no add is running, does the submit thread start.
	 */
	public void AddStorelStoreVisit() {
		
		
		
		if (!getGPSEnabled()) {
			svUtilities.sendSMS(mMarkActivity, "Head office", "Please switch on your GPS.");
		} else if(!getNWGPSEnabled()) {
			sendhandlerMessage(svStockEntry.MSG_ERROR, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy " +
					"or Settings->Account->Google->Location and change your settings.");
		} else {
		
	    if(!bIsAdding) {
		Thread t1 = new Thread(new Runnable() {
			public void run() {
				
				

				
				try {

					svGPSData lGPSdata = new svGPSData();
					
		    		getGPSLocation(lGPSdata);
				
		    		// An accuracy of exactly 0.0 is treated as no fix. The thread returns before
		    		// bIsAdding is set, so no flag needs clearing.
		    		if (lGPSdata.getAccuracy() == 0.0) {
						sendhandlerMessage(1, "Accuracy is zero.Check GPS and try again.");
						return;
					}
				
		    		if(svUtils.isMockSettingsON(mMarkActivity)) {
		    			
		    			
		    			
		    			sendhandlerMessage(svStockEntry.MSG_ERROR, "Please switch off MOCK settings from Settings -> Developer Option." +
		    					"This can be used for marking Fake GPS Locations and hence is not supported.");
		    			
		    			return;
		    			
		    		}
				
					// The flag is taken only after the location checks pass, so a rejected attempt
					// leaves the buttons usable.
					bIsAdding = true;

					svUtils.getIMEIofDevice(mMarkActivity);

	             	
	             	
	             	
					SharedPreferences lPref = getSharedPreferences(
							"com.lordalix.cremica.app", 
				             android.content.Context.MODE_PRIVATE);

					String lCode = null;
					if(lPref != null) {
						
						lCode = lPref.getString("code", "error");
						String lName = lPref.getString("name", "error");
						String lAPM = lPref.getString("apm", "error");
						String lNL = lPref.getString("type", "error");
						
						
					}
					
					
					// "error" is the default used when the login code is missing from preferences,
					// so this branch catches a user whose stored values are incomplete.
					if(lCode.compareToIgnoreCase("error") == 0 ) {
		             	
						sendhandlerMessage(1, "Please logout and login again.Your system needs some updated values.");

						
						bIsAdding = false;

						return;
		             	
		            }
	             	
	             	
	             
	             	SharedPreferences.Editor lEditor = lPref.edit();
	             	
	             	// The plain-text summary and its total are committed before showDealerOrder
	             	// launches svDealerVM.
	             	lEditor.putString("docompletestock", getSimpleFormattedOrder());
	             	lEditor.putString("dostocktotal", gTotal);

					lEditor.commit();
	             	
	             	
	             	
	             	
					
					bIsAdding = false;
					
					showDealerOrder("");

				} catch (Exception e) {
					// The exception text is appended to the status line, and the flag is cleared
					// so the user can try again.
					sendhandlerMessage(svStockEntry.MSG_SENDMESSAGE,
							"Unable to Add order." + e.getMessage());
					bIsAdding = false;
					

				}
				
				// This is reached after a completed submit or a caught exception, but not after
				// the early returns above.
				sendhandlerMessage(6, "");

			}
		});

		t1.start();
		
	   }
		
		
		}	
		

	}
	
	

	/**
	 * 
	 * @param view
	 */
	public void OnMarkStoreOptions(View view) {
		super.onAttachedToWindow();

		int id = view.getId();
		
		

		
		// A tap within 1000 ms of the last accepted one is dropped. For example, accepted at 5,000
		// ms, a tap at 5,800 ms is ignored.
		if((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
	        return;
	     }
	    mLastClickTime = SystemClock.elapsedRealtime();
		

		

		if (!bIsAdding) {

			switch (id) {

			case R.id.btn_add_order:

					addProductToArray();
					
				break;

			case R.id.btn_next_step:
				

				
				AddStorelStoreVisit();

				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Launches svDealerVM with the given outlet (an empty string from AddStorelStoreVisit) and
	 * finishes this activity, so Back does not return to the order list.
	 */
	void showDealerOrder(String pOutlet) {
		Intent lIntent = new Intent(svStockEntry.this,svDealerVM.class);
		lIntent.putExtra("Book", "outletmaster");
		lIntent.putExtra("Sheet", "data");
		lIntent.putExtra("Query", "TL".toLowerCase() + "=");
		lIntent.putExtra("Columnvalues","");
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
	 * These arg1 codes must match the cases in createMessageHandler: 1 for status text, 35 to
	 * redraw the order table and 17 for an error dialog.
	 */
	static final int MSG_SENDMESSAGE = 1;
	static final int MSG_SHOWORDER = 35;

	static final int MSG_ERROR = 17;

	private void createMessageHandler() {
		gMessageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				Bundle lData = msg.getData();
				// Routing by arg1: 1 sets status text, 35 redraws the table, 2 appends a spinner
				// item, 3 selects the first item, 8 and 9000 install a new adapter, and 17 opens a
				// dialog.
				switch (msg.arg1) {
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				case MSG_SHOWORDER:
					
					
					String html = getFormattedOrder();
					

					// The HTML is Base64-encoded and passed with the "base64" encoding argument,
					// so loadData decodes it as a whole and does not read characters in the markup
					// as URL syntax.
					String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
					
					WebView lWebView = (WebView) findViewById(R.id.webViewDataOrder);
					lWebView.loadData(base64, "text/html; charset=utf-8", "base64");
					break;
					
				case 2:
					
					Spinner lSpinnerR = (Spinner) findViewById(R.id.spin_asset_assetname);

					ArrayAdapter<String> lAdapterP = (ArrayAdapter<String>) lSpinnerR
							.getAdapter(); // cast to an ArrayAdapter

					// The cast relies on the spinner holding an ArrayAdapter, which both onCreate
					// and case 8 install.
					lAdapterP.add(lData.getString("message"));

					break;
					
				case 3:
					Spinner lSpinnerR1 = (Spinner) findViewById(R.id.spin_asset_assetname);
					lSpinnerR1.setSelection(0);
					break;
				case 8:
				case 9000:
					

					
					// lFinalList is left empty, so these cases install an adapter over an empty
					// list and clear the spinner's items.
					List<String> lCandidates = new ArrayList<String>();
					List<String> lFinalList = new ArrayList<String>();
					

					try {

						
						

						Spinner spinnerAssetName1 = (Spinner) findViewById(R.id.spin_asset_assetname);

						ArrayList<String> lStatusList = new ArrayList<String>();
						
						lStatusList.addAll(lFinalList);
						

						ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(
								mMarkActivity,
								R.layout.sv_layout_attendance_report_listview_row,
								lStatusList);
						spinnerAssetName1.setAdapter(mStatusAdapter);

						
						

						

					  }catch(Exception e) {
						  System.out.println("on query submit: ");
					  }

					
					
					
					
					
					break;

				
				case 17:

					svUtils.dialogBox(mMarkActivity,
							lData.getString("message"), 3);

					break;
				


				default:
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
		Bundle b = new Bundle();

		b.putString("message", pMessage);
		m.setData(b);

		m.arg1 = pId;

		gMessageHandler.sendMessage(m);

		return;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	    mMessenger = null;
	}

	@Override
	public void sendStatusMessage(String pMessage) {
		
		
		EditText lMessageBox;
		
		lMessageBox = (EditText) findViewById(R.id.txt_attendance_report_status);

		lMessageBox.setText(pMessage);

	}

}
