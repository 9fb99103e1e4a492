/*
 * Shows a screen where each of seven brand rows carries five check boxes, loads the saved flags
 * for the current outlet from a server, and posts edited flags back. onCreate builds the message
 * handler, queues message code 2 so the handler draws the table, and then starts LoadBrands.
 * Worker threads do the network and location work and report only through sendhandlerMessage; the
 * numeric code in arg1 picks the handler branch, which runs on the main thread and switches the
 * retry, update and next buttons. User and outlet codes come from the shared preferences file
 * "com.lordalix.cremica.app", and bIsAdding holds off clicks while a worker is running.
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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.stock.svCaptureStock;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svLocation.svLocationActivity;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

public class svDealerVM extends svLocationActivity {
	String gAutoOutlet;
	String gTotal;
	/**
	 * Set to true on a worker thread only after the location checks pass, and cleared on its
	 * failure paths and after a successful update; OnMarkStoreOptions ignores clicks while it is
	 * true.
	 */
	boolean bIsAdding ;

	svDealerVM mMarkActivity;
	boolean bValidating;
	// holds the reference of the current handler
	private static Handler gMessageHandler;
	
	/** The handler created by this instance; messages from its own threads go here. */
	private Handler mHandler;
	
	// messenger wrapping the message handler, handed to the server helper
	Messenger mMessenger;
	
	/**
	 * Filled once by handler case 2 with one label and five check boxes per brand, and read back
	 * by check box id in updateStoreData and case 4.
	 */
	protected svTable mStockViewTable;

	/**
	 * LoadBrands passes these two lists to getDatafromServer to be filled; handler case 4 reads
	 * the value at index 4 of gStringValues.
	 */
	List<String> gStringValues = new ArrayList<String>();
	List<String> gHeaderValues = new ArrayList<String>();
	List<String> gQuantityList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_outletvm);
		// Must run before any sendhandlerMessage call, because that method posts through mHandler,
		// which is assigned only here. The messenger on the next lines is also built from the
		// handler made here.
		createMessageHandler();
		bValidating = false;
		bIsAdding =false;
		
		mMessenger = new Messenger(gMessageHandler);
		mMarkActivity = this;

		mLastClickTime = 0;
		
		mStockViewTable = new svTable(mMarkActivity,
				100, R.id.layout_stock_table);

		if (!getGPSEnabled()) {
			this.sendhandlerMessage(7, "ShowGPSAlert");
			sendStatusMessage("Please switch on your GPS n Try Again");
		} else // if GPS is on, start services
		{
			if (!getNWGPSEnabled()) {
				this.sendhandlerMessage(17,
						"Your Location settings are not set to highest accuracy."
								+ "Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
			}
		}
		// The message queue is first-in first-out, so this table-building message runs before the
		// code 4 posted later by LoadBrands's thread. That order ensures the check boxes exist
		// when case 4 looks them up.
		this.sendhandlerMessage(2, "");

		LoadBrands();

	}

	// =======================================
	// Functionality
	//=======================================
	
	void LoadBrands()
	{
		Thread t;
		// The server call runs off the main thread, and its outcome returns only as handler codes.
		t = new Thread(new Runnable() {
			public void run() {
				SharedPreferences settings;
				String lSharedOCode = null;
								
				settings = getSharedPreferences("com.lordalix.cremica.app", 0);
				if (settings != null) {
					// If the key is missing, the query is sent as "outletcode=error".
					lSharedOCode = settings.getString("dooutletcode", "error");
				}
				
				svGoogleTokenServer lToeknServer;			
				lToeknServer = new svGoogleTokenServer(mMarkActivity,mMessenger);
				
				// get data from the server
				sendhandlerMessage(1, "Fetching data.. ");
				int lStatus = lToeknServer.getDatafromServer(svServerPaths.getBTLURL(mMarkActivity),
																		"outletcode="+lSharedOCode,
																		gHeaderValues,
																		gStringValues,
																		"",
																		false);
								
				// Status 1 means data arrived (code 4 fills the boxes). Status 2 means no data
				// (code 3 leaves only update enabled). Status 0 and any other value post code 5,
				// which enables retry.
				if (lStatus != 1) {
					if (lStatus == 2) {
						// no data present on server.
						sendhandlerMessage(1, "No Data Found.");
						sendhandlerMessage(3, "");
					}
					else if(lStatus == 0)
					{
						// server could not be reached.
						sendhandlerMessage(1, "Could Not Connect.");
						sendhandlerMessage(5, "");					
					}
					else {
						sendhandlerMessage(1, "Unable to Fetch Data.");
						sendhandlerMessage(5, "");
					}
				} else {
					sendhandlerMessage(1, "Data Received ");
					sendhandlerMessage(4,"");
				}
			}
		});
		t.start();
	}
	
	/** Checks the location and the stored user settings before a store visit.
	 * 
	 */
	public void AddStorelStoreVisit() {
		Thread t1;

		if (!getGPSEnabled()) {
			svUtilities.sendSMS(mMarkActivity, "Head office",
					"Please switch on your GPS.");
		}
		else if (!getNWGPSEnabled()) {
			this.sendhandlerMessage(
			17,"Your Location settings are not set to highest accuracy." +
					  "Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
		}
		else {
		if (!bIsAdding) {
			t1 = new Thread(new Runnable() {
				public void run() {

					try {
						svGPSData lGPSdata = new svGPSData();
						getGPSLocation(lGPSdata);
						// A zero accuracy is treated as no fix. This return comes before bIsAdding
						// is set and also skips the final code 6, so the buttons stay as they
						// were.
						if (lGPSdata.getAccuracy() == 0.0) {
							sendhandlerMessage(1,
									"Accuracy is zero.Check GPS and try again.");
							return;
						}

						if (svUtils.isMockSettingsON(mMarkActivity)) {
							sendhandlerMessage(
									17,
									"Please switch off MOCK settings from Settings -> Developer Option."
											+ "This can be used for marking Fake GPS Locations and hence is not supported.");
							return;
						}
						// Set only after both checks pass, so those early returns never leave
						// clicks blocked.
						bIsAdding = true;

						String lIMEI = svUtils.getIMEIofDevice(mMarkActivity);
						SharedPreferences settings;
						String lSharedCode = null;
						String lSharedName = null;
						String lSharedAPM = null;
						String lSharedType = null;

						settings = getSharedPreferences("com.lordalix.cremica.app", 0);
						if (settings != null) {
							lSharedCode = settings.getString("code", "error");
							lSharedName = settings.getString("name", "error");
							lSharedAPM = settings.getString("apm", "error");
							lSharedType = settings.getString("type", "error");
						}

						if (lSharedCode.compareToIgnoreCase("error") == 0) {
							// error
							sendhandlerMessage(
									3,
									"Please logout and login again.Your system needs some updated values.");
							bIsAdding = false;
							return;
						}

						// Joins "A", the stored user code, the current date-time text and a
						// closing "A"; for code "X1" this gives "AX1" + date-time + "A".
						String lCode = "A" + lSharedCode
								+ svUtilities.getCompleteDateTime() + "A";
						if (lSharedType.compareToIgnoreCase("zsm") == 0) {
							
						} else if (lSharedType.compareToIgnoreCase("rsm") == 0) {
							
						} else {

						}

					} catch (Exception e) {
						// Any exception inside the worker is shown as status text and clears
						// bIsAdding so later clicks are handled again.
						sendhandlerMessage(1,
								"Unable to mark location." + e.getMessage());
						bIsAdding = false;
					}
					sendhandlerMessage(6, "");
				}
			});
			t1.start();
		}
		}
	}
	
	
	// =======================================
	// Activity Handling code
	//=======================================
	
	// Functionality for on click listener
	public void OnMarkStoreOptions(View v) {
		super.onAttachedToWindow();

		int viewId = v.getId();

		// take an extra second to debounce the touch event
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
		    return;
		    }
		    mLastClickTime = SystemClock.elapsedRealtime();
	
		// Ignores every button while an update worker holds bIsAdding.
		if (bIsAdding)
			return;
		
		switch (viewId) {
		
		
		case R.id.btn_update:
			updateStoreData();
			break;
		case R.id.btn_next:
			DealerFinal();
			break;	
		case R.id.btn_retry:
			LoadBrands();
			break;	
		default:
			break;
		}
	}
	
	// Opens the next screen depending on the user's internal type and department
	public  void DealerFinal()
	{
		SharedPreferences settings;
		settings = mMarkActivity.getSharedPreferences(
				"com.lordalix.cremica.app", 0);
		String lSharedCode = settings.getString(
				"code", "error");
		String lSharedType = settings.getString(
				"internaltype", "error");
		
		Intent lIntent;
		
		// The comparison ignores case, so a stored "vm" also takes this branch.
		if(lSharedType.compareToIgnoreCase("VM")==0)
		{
			lIntent = new Intent(
						this,
						svMarkStoreFinalVM.class);

			lIntent.putExtra("Book",
								"outletmaster");
			lIntent.putExtra("Sheet", "data");
			// Evaluates to "tl=".
			lIntent.putExtra("Query",
							"TL"
									.toLowerCase() + "=");
			lIntent.putExtra(
					"Columnvalues",
							"");
			lIntent.putExtra("Selector",
							"Name"
									+ " ");
			lIntent.putExtra("Title",
							"Outlet List");
			
			startActivity(lIntent);
			// Only this branch finishes the current screen; the other two leave it on the back
			// stack.
			this.finish();

		}
		else
		{	
					// The department is stored as an int, and a missing value reads as 0, which
					// falls to the default screen.
					if (settings.getInt("department", 0) == 2) {
			// switch to the stock capture screen
		
			lIntent = new Intent(this, svCaptureStock.class);
			startActivity(lIntent);
		
		} else {
			// this is the default handling when is the normal mark store 
		
			lIntent = new Intent(
					this,
					svMarkStoreFinal.class);

				lIntent.putExtra("Book",
									"outletmaster");
				lIntent.putExtra("Sheet", "data");
				lIntent.putExtra("Query",
								"TL"
										.toLowerCase() + "=");
				lIntent.putExtra(
						"Columnvalues",
								"");
				lIntent.putExtra("Selector",
								"Name"
										+ " ");
				lIntent.putExtra("Title",
								"Outlet List");
		
		
			startActivity(lIntent);
			}
		}
		
	}
	
	public void updateStoreData()
	{
		// Applies the same GPS gate as AddStorelStoreVisit before starting any worker.
		if (!this.getGPSEnabled()) {
			svUtilities.sendSMS(mMarkActivity, "Head office",
					"Please switch on your GPS.");
		} else if (!this.getNWGPSEnabled()) {
				this.sendhandlerMessage(
						17,
						"Your Location settings are not set to highest accuracy."
								+ "Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
		} else if (!bIsAdding) {
			
			final Thread t1 = new Thread(new Runnable() {
				public void run() {

					try {
						svGPSData lGPSdata = new svGPSData();
						getGPSLocation(lGPSdata);
						if (lGPSdata.getAccuracy() == 0.0) {
							sendhandlerMessage(1,
									"Accuracy is zero.Check GPS and try again.");
							return;
						}

						if (svUtils.isMockSettingsON(mMarkActivity)) {
							sendhandlerMessage(
									17,
									"Please switch off MOCK settings from Settings -> Developer Option."
											+ "This can be used for marking Fake GPS Locations and hence is not supported.");
							return;
						}
						bIsAdding = true;
						
						String [] lOptions = new String[]{"Intex","Samsung","Vivo","OPPO","Micromax","Lava","LEE"};
						// The check box ids start at 102 and move by 7 per brand row, matching the
						// lookup in handler case 4.
						int k = 102;
						String lDataOutlet;
						String lData =  "";
						
						for(int i=0;i<lOptions.length;i++)
						{
							
							for (int j=0;j<5;j++)
							{
								CheckBox lModel = (CheckBox) findViewById(k+j);
																
								if(lModel.isChecked())
									lDataOutlet = "1";
								else 
									lDataOutlet = "0";
								
								// Each flag is prefixed with a comma, so the result starts with
								// one: seven rows × five boxes give 35 flags, as in ",1,0,0,...".
								lData = lData + "," + lDataOutlet;
							}
							// Row 0 uses ids 102–106, row 1 uses 109–113, and the last row (i = 6)
							// uses 144–148.
							k = k+5+2;
						}

						SharedPreferences settings;
						String lSharedOCode = null;
						String lSharedCode = null;
						
						settings = getSharedPreferences("com.lordalix.cremica.app", 0);
						if (settings != null) {
							lSharedOCode = settings.getString("dooutletcode", "error");
							lSharedCode = settings.getString("code", "error");	
						}

						// Aborts when no user code is stored; code 3 disables next and re-enables
						// update.
						if (lSharedCode.compareToIgnoreCase("error") == 0) {
							// error
							sendhandlerMessage(
									3,
									"Please logout and login again.Your system needs some updated values.");
							bIsAdding = false;
							return;
						}
						
						List<String> lQuantityList = new ArrayList<String>();
						List<String> lHeader = new ArrayList<String>();
						List<String> lCkeck = new ArrayList<String>();		
						
						// Headers pair by position with the values added below, so "params" and
						// the flag string both sit at index 4, the index that handler case 4 reads
						// back.
						lHeader.add("uin");
						lHeader.add("outletcode");
						lHeader.add("date");
						lHeader.add("time");	
						lHeader.add("params");
						lHeader.add("modifiedtime");
						
						lQuantityList.add(lSharedCode);
						lQuantityList.add(lSharedOCode);
						lQuantityList.add(svUtilities.getCompleteDate());
						lQuantityList.add(svUtilities.getFormattedTime());
						lQuantityList.add(lData);
						lQuantityList.add("0");
							
						svGoogleTokenServer lToeknServer;
						lToeknServer = new svGoogleTokenServer(mMarkActivity,
								mMessenger);
												
						int lStatus = lToeknServer.updateInsertDataOnServer(
								svServerPaths.getBTLURL(mMarkActivity),
								"outletcode="+lSharedOCode,
								lHeader, lQuantityList,
								lCkeck);

						// On success, code 6 enables next and disables update. On failure, the
						// return skips the final code 6, so update stays enabled for another try.
						if (lStatus == 1) {
							bIsAdding = false;
							sendhandlerMessage(1, "Data Updated.");
							sendhandlerMessage(6, "");
						} else {
							sendhandlerMessage(1,
									"Unable to update.");
							bIsAdding = false;
							return;
						}

					} catch (Exception e) {
						sendhandlerMessage(1,
								"Unable to mark location." + e.getMessage());
						bIsAdding = false;
					}
					sendhandlerMessage(6, "");
				}
			});
			t1.start();
		}
	
	}
	
	


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.

		super.onSaveInstanceState(savedInstanceState);

	}

	
	// =======================================
	// Handler and UI Handling code
	//=======================================
	private void createMessageHandler() {
		// this is the actual handler function, it receives messages from the
		// sub
		// threads and updates the UI.
		gMessageHandler = new Handler() {
			// Created in onCreate with the no-argument Handler constructor, so it is bound to the
			// main thread's looper. Every branch here may therefore touch views, whichever thread
			// sent the message.
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();

				// arg1 carries the code set by sendhandlerMessage, and the bundle's "message"
				// string is used only by cases 1 and 17.
				switch (msg.arg1) {
				case 1:
					sendStatusMessage(lData
							.getString("message"));
					break;

				// Each run appends seven more rows, so it is posted only once, from onCreate.
				case 2: {
					
					String[] lOptions = new String[]{"Intex","Samsung","Vivo","OPPO","Micromax","Lava","LEE"};
					for(int i=0;i<lOptions.length;i++)
					{
						mStockViewTable.createRow();
						mStockViewTable.addView(lOptions[i],Color.BLACK);
						mStockViewTable.addCheckBox("",Color.BLACK);
						mStockViewTable.addCheckBox("",Color.BLACK);
						mStockViewTable.addCheckBox("",Color.BLACK);
						mStockViewTable.addCheckBox("",Color.BLACK);
						mStockViewTable.addCheckBox("",Color.BLACK);
						mStockViewTable.addRow();
					}
					
					
				}
				break;
				
				case 3:
					
					Button lTextEdit = (Button) findViewById(R.id.btn_next);
					lTextEdit.setEnabled(false);
					Button lTextEdit2 = (Button) findViewById(R.id.btn_update);
					lTextEdit2.setEnabled(true);
				
					break;
					
				case 4:
					
					Button lTextEdit1 = (Button) findViewById(R.id.btn_next);
					lTextEdit1.setEnabled(true);
					lTextEdit2 = (Button) findViewById(R.id.btn_update);
					lTextEdit2.setEnabled(true);
					
					String [] lOptions = 
						new String[]{"Intex","Samsung","Vivo","OPPO","Micromax","Lava","LEE"};
					int k = 102;
					int l = 1;
					// The stored string begins with a comma, so split yields an empty first
					// element and reading starts at l = 1. For example, ",1,0" becomes ["", "1",
					// "0"]. Any flag other than "1" clears its box.
					String[] lDataOutlet = gStringValues.get(4).split(",");
					for(int i=0;i<lOptions.length;i++)
					{
						for (int j=0;j<5;j++)
						{
							CheckBox lModel = (CheckBox) findViewById(k+j);
							
							if(lDataOutlet[l].compareToIgnoreCase("1")==0)
								lModel.setChecked(true);
							else
								lModel.setChecked(false);
							l++;
						}
						// Uses the same id stepping as updateStoreData, so box (i, j) has id 102 +
						// 7i + j.
						k = k+5+2;
					}
					
					
				break;
					
				case 5:
					Button lTextEdit3 = (Button) findViewById(R.id.btn_retry);
					lTextEdit3.setEnabled(true);
					break;
					
				case 6:
					
					lTextEdit = (Button) findViewById(R.id.btn_next);
					lTextEdit.setEnabled(true);	
					lTextEdit2 = (Button) findViewById(R.id.btn_update);
					lTextEdit2.setEnabled(false);
					
				break;

				case 17:

					svUtils.dialogBox(mMarkActivity, lData.getString("message"), 3);

					break;
				}
			}
		};
		// gMessageHandler is static and is replaced by each new instance's onCreate; mHandler
		// keeps this instance's own handler for sendhandlerMessage.
		mHandler = gMessageHandler;

	}

	// starts a worker thread that currently does nothing
	void sendMessage(final String pMessage, final String pTo) {
	
		Thread t;
		t = new Thread(new Runnable() {
			public void run() {
			}
		});
		t.start();
	}

	@Override
	public void sendhandlerMessage(int pId, String pMessage) {
		// Worker threads call this: the code goes in arg1 and the text under "message", and
		// delivery happens on the handler's main-thread looper.
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("message", pMessage);
		m.setData(b);
		m.arg1 = pId;
		mHandler.sendMessage(m);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only the field is cleared here; worker threads already started keep the server helper
		// they were given.
		mMessenger = null;

	}

	// =======================================
	// Helper functions
	//=======================================
	
	@Override
	public void sendStatusMessage(String pMessage) {
		// Touches a view, so it must be called on the main thread, as it is from handler case 1
		// and from onCreate.
		EditText lMessageBox = (EditText) findViewById(R.id.txtMessageStatus);
		lMessageBox.setText(pMessage);
	}
	
	
	
	
}
