/*
 * Shows a stock-entry screen: on creation it fetches brand rows from a spreadsheet feed on a
 * worker thread, then builds a table with one editable quantity per model. On Next or Update it
 * saves the entered model and quantity pairs to shared preferences and opens the outlet-list
 * screen. Worker threads never touch views; they post numbered messages through sendhandlerMessage
 * to a handler built on the main thread, which enables buttons, fills the table or shows status
 * text and dialogs. The header and value lists filled by the fetch are shared between the worker
 * and the handler, and bIsAdding keeps a second save from starting while one runs.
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
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svLocation.svLocationActivity;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on svLocationActivity for getGPSEnabled, getNWGPSEnabled, getGPSLocation and the
 * mLastClickTime field used for tap throttling.
 */
public class svDealerstock extends svLocationActivity {	
	/**
	 * Wraps gMessageHandler and is handed to svGoogleTokenServer; set to null in onDestroy.
	 */
	Messenger mMessenger;	

	/**
	 * Static, so it holds the handler of whichever instance called createMessageHandler last; this
	 * instance posts through mHandler instead.
	 */
	private static Handler gMessageHandler;
	
	/** The handler created by this instance; messages from its own threads go here. */
	private Handler mHandler;
	
	/**
	 * Flat list of every record's cells as returned by the fetch; record r starts at index r *
	 * gHeaderValues.size().
	 */
	List<String> gStringValues = new ArrayList<String> ();
	/**
	 * Column headers of the fetched sheet; their count is the stride between records in
	 * gStringValues, so 3 headers and 12 values make 4 records.
	 */
	List<String> gHeaderValues = new ArrayList<String>();	
	List<String> gQuantityList = new ArrayList<String>();
	protected svTable mStockViewTable;
	
	String gAutoOutlet;
	String gTotal;
	
	boolean bValidating;
	/**
	 * Set on a worker thread just before a save starts and cleared when it finishes or throws; the
	 * click handler and both save methods return early while it is set.
	 */
	boolean bIsAdding;
	
	/**
	 * Lets the anonymous Runnables and the handler pass this activity as a Context.
	 */
	svDealerstock mMarkActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_outletvm);
		
		// Must come before the Messenger below and before any sendhandlerMessage call, because
		// both use the handler it creates.
		createMessageHandler();
		bValidating = false;		
		bIsAdding = false;		
		mMessenger = new Messenger(gMessageHandler);
		
		mMarkActivity = svDealerstock.this;
		mLastClickTime = 0;
		
		// Stays empty until message 4 arrives with the fetched brand rows.
		mStockViewTable = new svTable(mMarkActivity,100, R.id.layout_stock_table);
		
		// Without GPS the user is told to switch it on; with GPS but no network location, a dialog
		// (id 17) explains how to reach high accuracy.
		if(!getGPSEnabled()) { 
			sendhandlerMessage(7, "ShowGPSAlert");
			sendStatusMessage("Please switch on your GPS n Try Again");
		}else{
			if(!getNWGPSEnabled()){
				sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
			}
		}
		
		TableRow lHeaderRow = (TableRow)findViewById(R.id.tableRowHeader);
		lHeaderRow.setVisibility(View.GONE);
		
		TextView lOutletLabel = (TextView)findViewById(R.id.textViewOutletSelection);
		lOutletLabel.setText("Stock Entry");
		
		sendhandlerMessage(2,"");
		// The fetch runs on a worker thread; the table appears later, when the handler processes
		// message 4.
		LoadBrands();
	}
	
	/**
	 * Runs the blocking fetch off the main thread and maps its status to handler messages: 1 fills
	 * the table (4), 2 reports no data and enables Update (3), and 0 or any other value reports
	 * the failure and enables Retry (5). The Retry button calls it again, fetching into the same
	 * header and value lists.
	 */
	void LoadBrands() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				
				SharedPreferences lPref = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
				if (null != lPref) {
					lPref.getString("dooutletcode", "error");
				}
				
				svGoogleTokenServer lToeknServer = new svGoogleTokenServer(mMarkActivity,mMessenger);
				sendhandlerMessage(1,"Fetching data.. ");
				
				// Blocks until the server answers and fills gHeaderValues and gStringValues, which
				// the handler reads later on the main thread.
				int lStatus = lToeknServer.getDatafromServer("https://spreadsheets.google.com/feeds/list/BRAND_SHEET_ID/1/private/full", 
						"",
						gHeaderValues, gStringValues,"",false);
				
				if (1 != lStatus) {					
					if (2 == lStatus) {
						sendhandlerMessage(1,"No Data Found.");						
						sendhandlerMessage(3,"");
					} else {
						if (0 == lStatus) {
							sendhandlerMessage(1,"Could Not Connect.");							
							sendhandlerMessage(5,"");
						} else {
							sendhandlerMessage(1,"Unable to Fetch Data.");							
							sendhandlerMessage(5,"");						
						}
					}
				} else { // Data Received Successfully														
					sendhandlerMessage(1, "Data Received ");					
					sendhandlerMessage(4,"");
				}				
			}
		});
		t.start();
	}
	
	/**
	 * Runs the same GPS, accuracy and mock-location checks as updateStoreData, then reads the
	 * logged-in user's values from shared preferences on a worker thread; a code of "error", the
	 * default when the key is absent, asks the user to log in again.
	 */
	public void AddStorelStoreVisit(){

		
		if(!getGPSEnabled()) { 
			svUtilities.sendSMS(mMarkActivity, "Head office", "Please switch on your GPS."); 
		}else{
			if(!getNWGPSEnabled()){
				sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
			}else {
				
				if(!bIsAdding){	  
					Thread t1 = new Thread(new Runnable() {
						@Override
						public void run() {	
							
							try {	
								
								svGPSData lGPSdata  = new svGPSData();
								getGPSLocation(lGPSdata);
								
								// An accuracy of zero counts as no usable fix, so the worker stops
								// before setting bIsAdding; returning here also skips the closing
								// message 6.
								if(0 == lGPSdata.getAccuracy()) {
									sendhandlerMessage(1, "Accuracy is zero.Check GPS and try again.");
									return;
								}
								
								if(svUtils.isMockSettingsON(mMarkActivity) == true){
									sendhandlerMessage(17,  "Please switch off MOCK settings from Settings -> Developer Option.This can be used for marking Fake GPS Locations and hence is not supported.");
									return;
								}

								   
								// Set only after the location checks pass, so an early return
								// above leaves the buttons usable.
								bIsAdding = true;					  							
							
								svUtils.getIMEIofDevice(svDealerstock.this.mMarkActivity);
								SharedPreferences lPref = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
								
								String lSharedCode = null;
								String lSharedType = null;
								if(lPref != null){
									lSharedCode = lPref.getString("code", "error");			
									lPref.getString("name", "error");
									lPref.getString("apm", "error");
									lSharedType = lPref.getString("type", "error");
									
								}
								
								
								if(lSharedCode.compareToIgnoreCase("error") == 0){
									sendhandlerMessage(1, "Please logout and login again.Your system needs some updated values.");									
									bIsAdding = false;
									return;	
								}
																		
								String lOld="A"+lSharedCode+svUtilities.getCompleteDateTime()+"A";
								if(lSharedType.compareToIgnoreCase("zsm")==0 || lSharedType.compareToIgnoreCase("rsm")==0){
								}
								
							} catch (Exception e) {
								sendhandlerMessage(1,"Unable to mark location." + e.getMessage());						
								bIsAdding = false;
							}			
							
							sendhandlerMessage(6,"");				
						}
					});
					t1.start();
				}				
			}
		}
	}
	
	
	/**
	 * Click handler for the Retry, Next and Update buttons. A tap within 1000 ms of the last
	 * accepted tap is ignored, as is any tap while a save runs; for example, a tap at 5400 ms
	 * after one at 5000 ms returns early and leaves mLastClickTime at 5000.
	 */
	public void OnMarkStoreOptions (View view) {
		super.onAttachedToWindow();
		
		int id = view.getId();
		
		if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
            return;
        }
		
		mLastClickTime = SystemClock.elapsedRealtime();
		
		if(bIsAdding) {		
			return;
		}
		
		switch(id) {
		case R.id.btn_retry:
			LoadBrands();
			break;
			
		case R.id.btn_next:
			updateStoreData();
			break;	
			
		case R.id.btn_update:
			updateStoreData();
			break;			

		default:
			break;
		}
		
	}

	
	/**
	 * Opens svMarkStoreFinal with book, sheet and selector extras; the query extra becomes "tl=".
	 * It is called from the save worker after preferences are written.
	 */
	public void DealerFinal(){
		Intent lIntent = new Intent(this, svMarkStoreFinal.class);
		lIntent.putExtra("Book", "outletmaster");
		lIntent.putExtra("Sheet", "data");
		lIntent.putExtra("Query", "TL".toLowerCase() + "=");
		lIntent.putExtra("Columnvalues", "");
		lIntent.putExtra("Selector", "Name ");
		
		lIntent.putExtra("Title", "Outlet List");
		startActivity(lIntent);
	}
	
	/**
	 * Checks the GPS settings on the main thread. A worker thread then checks the fix and mock
	 * settings, joins each row's model and entered quantity into lines of the form "model---qty",
	 * stores them under "fixedmodels" and opens the next screen. For two rows with quantities 3
	 * and 0 it stores "M1---3\nM2---0\n".
	 */
	public void updateStoreData() {

		
		if(!getGPSEnabled()) { 
			svUtilities.sendSMS(mMarkActivity, "Head office", "Please switch on your GPS."); 
		}else{
			if(!getNWGPSEnabled()){
				sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
			}else   {
		
				if(!bIsAdding){	 
					Thread t1 = new Thread(new Runnable() {
						@Override
						public void run() {	
							
							try {	
								
								svGPSData lGPSdata  = new svGPSData();
								getGPSLocation(lGPSdata);
								
								if(0 == lGPSdata.getAccuracy()) {
									sendhandlerMessage(1, "Accuracy is zero.Check GPS and try again.");
									return;
								}
								
								// A mock location provider is refused with a dialog, and no data
								// is saved.
								if(svUtils.isMockSettingsON(mMarkActivity) == true){
									sendhandlerMessage(17,  "Please switch off MOCK settings from Settings -> Developer Option.This can be used for marking Fake GPS Locations and hence is not supported.");
									return;
								}

								   
								bIsAdding = true;					  							
							
								SharedPreferences lPref = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);		
								
								String lModelQty="";
								// Each table row holds four views; the model label starts at id 105, its quantity field is two ids later
								int lHeaderCol = 4;
								int k=105;
								
								// Uses the same formula as the handler that built the table, so
								// the loop visits exactly the rows created there.
								int lItemSize=gStringValues.size()/gHeaderValues.size();
								
								for(int lRowID=0;lRowID<lItemSize;lRowID++){
									// Row 0 reads ids 105 and 107, row 1 reads 109 and 111, and so
									// on in steps of four.
									String lInventory = ((TextView)findViewById(k)).getText().toString();
									
									String lInv = ((EditText)findViewById(k+2)).getText().toString();
									
									lModelQty+=lInventory+"---"+lInv+"\n";
									k+=lHeaderCol;
								}
								
								SharedPreferences.Editor lPrefEdit = lPref.edit();
								lPrefEdit.putString("fixedmodels", lModelQty);							
								// commit blocks until the write finishes; that is fine here
								// because this code runs on the worker thread.
								lPrefEdit.commit();
								bIsAdding = false;
								sendhandlerMessage(1, "Data Updated.");
								
								// Message 6 is posted here and again after the try block, so a
								// successful save sends it twice; each copy enables Next and
								// disables Update.
								sendhandlerMessage(6, "");
								DealerFinal();
							}catch (Exception e) {
								sendhandlerMessage(1,"Unable to mark location." + e.getMessage());						
								bIsAdding = false;
							}			
							
							sendhandlerMessage(6,"");				
						}
					});
					t1.start();
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
	}

	/**
	 * Uses the no-argument Handler constructor, so the handler binds to the looper of the calling
	 * thread; onCreate calls this on the main thread, which lets every case below touch views. Ids
	 * without a case fall to default and do nothing.
	 */
	private void createMessageHandler() {
		
		/**Message Types
		 * 1- Update Information
		 * 3- AddData Failed
		 * 4- AddData Success
		 * 5- AddData Retry
		 * 6- EventFinish
		 * 17- Show Dialog
		 */
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				Bundle lData = msg.getData();
				switch (msg.arg1) {
				case 4:
					Button lBtnNext = (Button)findViewById(R.id.btn_next);
					lBtnNext.setEnabled(true);
					
					Button lBtnUpdate = (Button)findViewById(R.id.btn_update);
					lBtnUpdate.setEnabled(false);
					
					int i;
					int lrcount;
					int k=0;
					
					// The stride is the header count: with 3 headers and 9 values, 3 rows are
					// built, and row i reads indices 3i and 3i+1 as model and type.
					lrcount = svDealerstock.this.gStringValues.size() / svDealerstock.this.gHeaderValues.size();

					mStockViewTable.createRow();			    
					mStockViewTable.addView("Model", Color.BLACK);
					mStockViewTable.addView("Type", Color.BLACK);
					mStockViewTable.addView("Quantity", Color.BLACK);
					mStockViewTable.addRow();
					
											
					for(i=0;i<lrcount;i++) {
										
						
						mStockViewTable.createRow();						
						
						mStockViewTable.addView(svDealerstock.this.gStringValues.get(k), Color.BLACK);
						mStockViewTable.addView(svDealerstock.this.gStringValues.get(k+1), Color.BLACK);
						// Each quantity starts as "0" in an editable field; updateStoreData later
						// reads these fields back by id.
						mStockViewTable.addEditViewN("0", Color.BLACK);
						
						mStockViewTable.addRow();
		
						k+=svDealerstock.this.gHeaderValues.size();						
						
					}
					
					break;
					
				case 3:
					Button lBtnNextF = (Button)findViewById(R.id.btn_next);
					lBtnNextF.setEnabled(false);
					
					
					Button lBtnUpdateF = (Button)findViewById(R.id.btn_update);
					lBtnUpdateF.setEnabled(true);
					break;
					
				case 5:
					Button lBtnRetry = (Button)findViewById(R.id.btn_retry);
					lBtnRetry.setEnabled(true);
					break;
					
				case 6:
					Button lBtnNextEF = (Button)findViewById(R.id.btn_next);
					lBtnNextEF.setEnabled(true);
					
					Button lBtnUpdateEF = (Button)findViewById(R.id.btn_update);
					lBtnUpdateEF.setEnabled(false);
					break;			
					
				case 1:
					sendStatusMessage((String)lData.getString("message"));
					break;
					
				case 17:
					svUtils.dialogBox(mMarkActivity,(String) lData.getString("message"),3);
					break;
					
				default:
					break;
				}
			}
		};
		// mHandler keeps this instance's own handler even if another instance later replaces the
		// static field.
		mHandler = gMessageHandler;
	}
	
	
	void sendMessage(String pMessage,String pTo) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
			}
		});
		t.start();
	}
	
	/**
	 * Puts the text under the key "message" and the id in arg1, then posts to mHandler. Workers
	 * can call it because the handler runs the message on its own thread.
	 */
	@Override
	public void sendhandlerMessage(int pId, String pMessage) {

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
		mMessenger = null;
	}
	
	@Override
	public void sendStatusMessage(String pMessage) {
		EditText lMessageBox = (EditText)findViewById(R.id.txtMessageStatus);
		lMessageBox.setText(pMessage);
	}
	
}
