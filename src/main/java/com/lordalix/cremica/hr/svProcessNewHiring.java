/*
 * Shows pending new-employee records from the "newemployee" book's "data" sheet, filtered by the
 * logged-in user's role, and lets the user approve or reject them with remarks. onCreate builds
 * the table, shows the accept/reject buttons, hides the unused controls and starts a background
 * fetch into gHeaderValues and gValues. The fetch posts typed messages to a handler created on the
 * UI thread, and that handler renders one record's label/value rows. gStart is the cursor into the
 * flat gValues list that the fetch and the renderer share. Accept and reject run on a worker
 * thread, guarded by gUpdating and a two-second click debounce, and write the new status and
 * extended history back to the server.
 */
package com.lordalix.cremica.hr;

import android.content.Context;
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
import android.widget.TableLayout;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.template.svUITemplate;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for processing new hiring requests
 * 
 * @see com.lordalix.cremica.template.svUITemplate
 */

public class svProcessNewHiring extends svUITemplate {
	svTable mStockViewTable;
	/**
	 * Start position in gValues of the next record to render; each render moves it past 56 cells
	 * plus one more.
	 */
	int gStart;
	protected List<String> gHeaderValues = new ArrayList<String>();
	/**
	 * Flat list of cell values from the server, read in fixed-width steps by the renderer.
	 */
	protected List<String> gValues = new ArrayList<String>();
	svProcessNewHiring gUpdateActivity;
	List<String> gModellist = new ArrayList<String>();
	/**
	 * True while an accept or reject is in progress; every exit path of the worker sets it back to
	 * false.
	 */
	boolean gUpdating;
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sv_layout_stock_process);
		// The handler must exist before the Messenger wraps it, because the fetch thread reports
		// through mMessenger.
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		gUpdating = false;
		
		if (savedInstanceState != null){
			gModellist.clear();
		}
		
		gUpdateActivity = this;
	
		mStockViewTable = new svTable(gUpdateActivity,100,R.id.layout_stock_table);
	
		// Show the accept/reject row and hide the update button, label and code field, which this
		// screen does not use.
		TableLayout lTableLayout = (TableLayout)findViewById(R.id.layout_process_buttons);
		lTableLayout.setVisibility(View.VISIBLE);
		
		Button lButton = (Button)findViewById(R.id.btn_stock_update);
		lButton.setVisibility(View.GONE);

		TextView lViewText = (TextView)findViewById(R.id.TextView01);
		lViewText.setVisibility(View.GONE);

		EditText lMessageBox = (EditText)findViewById(R.id.txt_outlet_code);
		lMessageBox.setVisibility(View.GONE);

		
		startPhotLoading();	
		
	}
	
	
	/**
	 * Starts loading the hiring data on a background thread
	 */
	private void startPhotLoading(){
		// Runs the network fetch off the UI thread; results come back only through handler
		// messages.
		Thread t = new Thread(new Runnable() {
			
			public void run(){
				loadStockData();
			}
		});
		t.start();
	}

	
	/**
	 * Extracts pending hiring data from the mobile server
	 */
	private void loadStockData(){
		try{
			SharedPreferences prefs = this.getSharedPreferences(
					"com.lordalix.cremica.app", Context.MODE_PRIVATE);
			String lBook = "newemployee";
			String lSheet = "data";
			String lSharedType = null;
			String lSharedCode = null;
			String lSharedName = null;
			if(prefs!=null){
				// Missing keys give "error", which matches no role below, so the query stays
				// empty.
				lSharedCode = prefs.getString("code", "error");
				lSharedName = prefs.getString("name", "error");
				lSharedType = prefs.getString("internaltype", "error");				
			}
			String lQuery ="";
			// The query depends on the role. TL matches its code column with "ISA Approved". TSM,
			// ASM and RSM match their lower-cased role column by name with "TSM Approved". HO and
			// Coordinator see every "RSM Approved" record. For example, type "ASM" with name "A"
			// gives asm="A" and addstatus="TSM Approved".
			if (lSharedType.compareToIgnoreCase("TL")==0){
				lQuery = lSharedType.toLowerCase()+"code="+lSharedCode+" and addstatus="+"\"ISA Approved\"";
			}
			else if (lSharedType.compareToIgnoreCase("TSM")==0){
				lQuery = lSharedType.toLowerCase()+"="+"\""+lSharedName+"\""+" and addstatus="+"\"TSM Approved\"";
			}
			else if (lSharedType.compareToIgnoreCase("ASM")==0){
				lQuery = lSharedType.toLowerCase()+"="+"\""+lSharedName+"\""+" and addstatus="+"\"TSM Approved\"";
			}
			else if (lSharedType.compareToIgnoreCase("RSM")==0){
				lQuery = lSharedType.toLowerCase()+"="+"\""+lSharedName+"\""+" and addstatus="+"\"TSM Approved\"";
			}
			else if (lSharedType.compareToIgnoreCase("HO")==0|| lSharedType.compareToIgnoreCase("Coordinator")==0){
				lQuery = "addstatus="+"\"RSM Approved\"";
			}
			int lStatus = svMobileServer.getDatafromServer(mMessenger, lBook, lSheet, lQuery, gHeaderValues, gValues,"",false,"");
			// Status 1 is success, 2 means no rows, 0 means no connection, and any other value is
			// a general failure.
			if (lStatus != 1){
				if (lStatus == 2){
					sendhandlerMessage(1,"No Data to Process.");
				}
				else if (lStatus == 0){
					sendhandlerMessage(1,"Could Not Connect.");
				}
				else {
					sendhandlerMessage(1,"Unable to Fetch Data.");
				}
			}
			else{
				// Reset the cursor before the render message so the first record is the one shown.
				gStart = 0;
				sendhandlerMessage(2,"");
				sendhandlerMessage(1,"Data Extracted.");
			}
		}catch(Exception e){
			// Any exception, including a null role when prefs is null, ends here as a connectivity
			// message.
			sendhandlerMessage(1,"Unable to load data.Poor connectivity.");
		}
	}

	
	/**
	 * Saves the instance state
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);		
		
	}

	/** Create Handler for messages from threads
	 * 
	 * <p>
	 * Types:
	 * <li> 1 Stauts message
	 * <li> 2 Set New data
	 * 
	 */
	private void createMessageHandler(){
		// Built in onCreate on the UI thread, so table updates run there; arg1 selects the message
		// type and the Bundle carries the status text.
		gMessageHandler = new Handler(){
			public void handleMessage(Message msg){
				Bundle lData = msg.getData();
				switch(msg.arg1){
					case 1:
						sendStatusMessage(lData.getString("message"));
						break;
					case 2:
						SharedPreferences prefs = getSharedPreferences(
								"com.lordalix.cremica.app", Context.MODE_PRIVATE);
						if(prefs!=null){
							prefs.getString("code", "error");
							prefs.getString("internaltype", "error");
						}
						// 56 labels. Splitting only on commas keeps leading spaces, so " Type" is
						// a valid label.
						String [] lHeaders = ("Temp Code, Type, Zone, State,  Branch, Tier, RAG, Funding, WeekOff, RSM Name, Name, Band,Outlet Code, HO ID, Outlet Name, Outlet Type, Marital Status, Mobile, Email, TL, Gender, TL Code, Education, Experience, Date of Birth, DOJ (dd-MM-YYYY), Tshirt Size, ASM,ZSM, Children,   Mother, Spouse, Pan Card No, Status, Father DOB, FFH, Father's Name, Address, ESI, PF Number, Salary Transfer, Bank Name, Acoount Number, IFSC, DOL, Cancelled Check, Version, IMEI1, IMEI2, Tier Salary, Md Time,Status,History,Approval Mail,Salary Slip,Scanned Cheque").split(",");
						int k=gStart;
						mStockViewTable.clear();
						
						for (int i=0;i<lHeaders.length;i++){
							// A null cell adds no row but still uses its position, so later labels
							// stay aligned with their values.
							if (gValues.get(k)!=null){
								mStockViewTable.createRow();
								// Positions 53 to 55 (Approval Mail, Salary Slip, Scanned Cheque)
								// are shown as web images when their value is non-empty; empty
								// ones fall back to plain text.
								if (gValues.get(k) != null && gValues.get(k).length() > 0 
									&& (i == 53 || i == 54 || i == 55)){
									mStockViewTable.addView(lHeaders[i], Color.BLACK);
									mStockViewTable.addWebViewImage(lHeaders[i],gValues.get(k),2);
								}
								else {
									mStockViewTable.addView(lHeaders[i], Color.BLACK);
									mStockViewTable.addView(gValues.get(k), Color.BLACK);
								}
								mStockViewTable.addRow();
							}
							k=k+1;
							gStart=gStart + 1;
						}
						// Skips one extra cell after the 56 read. Starting at 0, one render shows
						// gValues[0..55] and leaves gStart at 57.
						gStart=gStart + 1;
						break;
				}
			}
		};
	}
	
	
	View.OnClickListener getOnClickCLose(final Button button){
		return new View.OnClickListener(){
			
			public void onClick(View v){
			}
		};
	}
	
	View.OnClickListener getOnClickNext(final Button button){
		return new View.OnClickListener(){
			
			public void onClick(View v){
				// Renders the next record from wherever gStart now points.
				sendhandlerMessage(2,"");
			}
		};
	}
	
	
	public void onStockMainClick(View view){
		super.onAttachedToWindow(); 
		int id = view.getId();
		
		// Ignores taps within 2000 ms of the previous accepted tap.
		if ((SystemClock.elapsedRealtime() - mLastClickTime) < 2000){
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();
		
		// Only one accept or reject can run at a time; the flag is set before the worker starts.
		if (gUpdating == true){
			return;
		}
		gUpdating = true;
		switch (id){
			case R.id.btn_request_reject:
				startDataupdate("Rejected");
				break;
			case R.id.btn_request_accept:
				startDataupdate("Approved");
				break;
			case R.id.btn_stock_update:
				// The update button starts no work, so the flag is released right away.
				gUpdating = false;
				break;
			default : 
		}

	}

	private void startDataupdate(final String pStatus){
		Thread t = new Thread(new Runnable() {
			
			public void run(){
				try{
					TextView lUpdateTextData = (TextView)findViewById(R.id.txt_Remarks);
					String lModel;
					lModel = lUpdateTextData.getText().toString();
					// At least two characters of remarks are needed; the guard is released on this
					// early exit too.
					if (lModel.length()<2){
						sendhandlerMessage(1,"Enter Remarks.");
						gUpdating = false;
						return;
					}
					
					SharedPreferences prefs = getSharedPreferences(
							"com.lordalix.cremica.app", Context.MODE_PRIVATE);
					String lSharedName = null;
					String lSharedType = null;
					if(prefs!=null){
						prefs.getString("code", "error");
						lSharedName = prefs.getString("name", "error");
						lSharedType = prefs.getString("internaltype", "error");
						prefs.getInt("sssid", -1);
					}
		
				
					
					// Uses cells 0 (Temp Code) and 52 (History), which are the first fetched
					// record's positions.
					String lCode = gValues.get(0);
					String lHistory = gValues.get(52);
					List<String> lDataUpdateList = new ArrayList<String>();
					List<String> lDataCheckList = new ArrayList<String>();
					
					List<String> lDataUpdateName = new ArrayList<String>();
					
					// Column names line up by index with the values added to lDataUpdateList
					// below.
					lDataUpdateName.add("uin");
					lDataUpdateName.add("addstatus");
					lDataUpdateName.add("history");
					lDataUpdateName.add("modifiedtime");
					
					int lDay = svUtilities.getDay();
					String lMonth = svUtilities.getMonth();
					int lYear = svUtilities.getYear();
					lDataUpdateList.add(lCode);
					// For example, role "TL" with "Approved" stores "TL Approved".
					lDataUpdateList.add(lSharedType+" "+pStatus);
					// Adds a new line "day/month/year:remarks:status by name" after the existing
					// history.
					lDataUpdateList.add(lHistory+"\n"+lDay+"/"+lMonth+"/"+lYear+":"+lModel+":"+pStatus+" by "+lSharedName);
					lDataUpdateList.add("0");
		
					
					String lBook = "newemployee";
					String lSheet = "data";		
					// Only the row whose uin equals the record's Temp Code is updated.
					String lQuery = "uin="+"\""+lCode+"\"";
					if (svMobileServer.updateDataOnServer(mMessenger, lBook, lSheet, lQuery, lDataUpdateName, lDataUpdateList, lDataCheckList,"") != 1){
						sendhandlerMessage(1,"Unable to update data.");
		
					}
					else{
						// The cached history now holds this line, so a further action adds to it.
						gValues.set(52, lDataUpdateList.get(2));
						sendhandlerMessage(1,"Record Processed");
						
					}
					gUpdating = false;
				}catch (Exception e){
					sendhandlerMessage(1,"Unable to update data."+e.getMessage());
					gUpdating = false;
				}
				
			}
		});	
		t.start();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Drops the messenger when the activity is destroyed.
		mMessenger = null;
		
	}
	
}
