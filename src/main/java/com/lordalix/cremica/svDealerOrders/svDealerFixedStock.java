/*
 * Collects a stock count per model for an outlet and sends it to the server as one row. onCreate
 * builds the table header, fills in and locks the outlet code from shared preferences when the
 * stored type is SBA, and a worker thread loads the model list; once it is loaded, a handler
 * message adds one row per model with an edit box preset to "0". Pressing update starts a second
 * worker that reads the rows back by view id, builds parallel column-name and value lists and
 * updates or inserts the outlet's row, with gUpdating preventing overlapping submits.
 */
package com.lordalix.cremica.svDealerOrders;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svUITemplateBlank;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.List;

public class svDealerFixedStock extends svUITemplateBlank {
	/**
	 * Set on the UI thread before the update worker starts and cleared by that worker on every
	 * exit path.
	 */
	boolean gUpdating;
	svTable mStockViewTable;
	svDealerFixedStock gUpdateActivity;
	int gPosition;
	String gFilename;
	String gSheetName;
	/**
	 * Model names from the server plus "Total" and "Remarks"; its order sets both the order of the
	 * input rows and the order of the data column names.
	 */
	List<String> gModellist = new ArrayList<String>();
	List<String> gHeaderlist = new ArrayList<String>();
	 
	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_stock_update);
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		gUpdateActivity = this;
		gUpdating = false;

		mStockViewTable = new svTable (gUpdateActivity,100,R.id.layout_stock_table);
		mStockViewTable.createRow();///create table header
		mStockViewTable.addView("Model", -1);
		mStockViewTable.addView("Quantity", -1);
		mStockViewTable.addRow();

		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", android.content.Context.MODE_PRIVATE);
		String lSharedCode = null;
		String lSharedType = null;
		String lSharedOutletCode = null;

		if (prefs != null) {
			lSharedCode = prefs.getString("code", "error");
			lSharedType = prefs.getString("type", "error");
			lSharedOutletCode = prefs.getString("outletcode", "error");
		}

		EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
		// SBA users get the stored outlet code and cannot focus the field; other types enter the
		// code themselves.
		if (lSharedType.compareToIgnoreCase("SBA")==0)
		{
			lMessageBox.setText(lSharedOutletCode);
			lMessageBox.setFocusable(false);
		}else{
			lMessageBox.setFocusable(true);
		}

		// start loading the stock models.
		startPhotLoading();

	}
	
	///////////////////////////////////////////////////
	//Start loading the stock models from server
	//////////////////////////////////////////////////
	private void startPhotLoading (){
		// the stock models are fetched on a separate thread.
		Thread t = new Thread(new Runnable() {
			public void run() {
				loadStockData();
			}
		});
		t.start();
	}

	private void loadStockData() {
		try{
			// Both lists are cleared first so a reload does not append duplicates; only status 1
			// counts as loaded.
			gModellist.clear();
			gHeaderlist.clear();
			int lStatus = svMobileServer.getDatafromServer(
								mMessenger,"stockmodels", "models", "", gHeaderlist, 
								gModellist, "stockmodels.bin",false,"");
			if (lStatus != 1) {
				sendhandlerMessage(1, "Unable to get bank list.");
			}else{
				gModellist.add("Total");// just to make the arrays compatible
				gModellist.add("Remarks");// just to make the arrays compatible
				sendhandlerMessage(1, "Initializing Input Form.");
				// Sent after "Total" and "Remarks" are appended, so those two also get input rows.
				sendhandlerMessage(2, "update");
				sendhandlerMessage(1, "Please enter the stock and press update.");
			}
		}catch(Exception e)
		{
			sendhandlerMessage(1, "Unable to load data.Poor connectivity.");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	private void createMessageHandler() {

		gMessageHandler = new Handler() {
			@SuppressWarnings({ "unchecked", "unused", "null" })
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();
				switch (msg.arg1) {
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				case 2:// update model
					// Runs on the handler thread; each entry gets a label and an edit box starting
					// at "0".
					for (int i=0;i<gModellist.size();i++)
					{
						mStockViewTable.createRow();
						mStockViewTable.addView(gModellist.get(i), -1);
						mStockViewTable.addEditView("0", Color.BLACK);
						mStockViewTable.addRow();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	public void onStockMainClick(View view) {
		super.onAttachedToWindow();
		int id = view.getId();
		// Same debounce as elsewhere but with a 2000 ms window; dropped clicks do not move the
		// timestamp.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();
		switch (id) {
		case R.id.btn_stock_update:
			// The thread resets the flag when it ends, so no second submit starts while one runs.
			if(!gUpdating)
			{
				gUpdating=true;
			startDataupdate();}
			break;
		default:
			break;
		}
	}

	private void startDataupdate() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try{
				SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", android.content.Context.MODE_PRIVATE);
				String lOutletCode = null;
				String lSharedApm=null;
				String lSharedCode = null;
				EditText lutCode = (EditText) findViewById(R.id.txt_outlet_code);
				lOutletCode =lutCode.getText().toString();
				// Defaults to -1 when the preference is missing.
				int lSharedSSSId=-1;
				if (prefs != null) {
					lSharedApm = prefs.getString("apm", "error");
					lSharedCode = prefs.getString("code", "error");
					lSharedSSSId = prefs.getInt("sssid", -1);
				}
				List<String> lNameList = new ArrayList<String>();
				List<String> lQuantityList = new ArrayList<String>();
				List<String> lValuesNoCheck = new ArrayList<String>();
				

				// The first five names pair index by index with the five values added below; model
				// columns follow in gModellist order.
				lNameList.add("uin");
				lNameList.add("outletcode");
				lNameList.add("tl");
				lNameList.add("ffh");
				lNameList.add("entrytime");

				lQuantityList.add(""+lSharedCode);//uin
				lQuantityList.add(""+lOutletCode);//outletcode
				lQuantityList.add(""+lSharedSSSId);//tl
				lQuantityList.add(""+lSharedApm);//ffh
				lQuantityList.add(svUtilities.getCompleteDate());//date

				sendhandlerMessage(1, "Extracting quantity....");
				
				//Extracting values from the view.
				for(int i = 0; i<mStockViewTable.getGlobalID()-104;i=i+3)
				{
				// Each data row takes three consecutive view ids, label at 104+i and edit box at
				// 105+i, so i=0 reads 104 and 105 and i=3 reads 107 and 108.
				String lModel = ((TextView) findViewById(i+104)).getText().toString();
				String lQuantity = ((EditText) findViewById(i+105)).getText().toString();
				// Empty input becomes "0"; numeric input is normalized, so "007" is sent as "7";
				// non-numeric input becomes "0". The Remarks row keeps its raw text in every case.
				if (lQuantity.length()<1) lQuantity="0";
				try{
					int lValue = Integer.parseInt(lQuantity);
					lQuantityList.add(lModel.equals("Remarks") ? lQuantity : ""+lValue);
				}catch(Exception e){
					lQuantityList.add(lModel.equals("Remarks") ? lQuantity : "0");
				}
				}
				for(int i = 0; i<gModellist.size();i++)
				{
					// Column names are the model names lowercased with dots and spaces removed,
					// e.g. "Model X.1 Pro" becomes "modelx1pro" and "Total" becomes "total".
					lNameList.add(gModellist.get(i).toLowerCase().replace(".","").replace(" ",""));
				}

				//Finished extracting the values from the view.
				int lStatus;	
				String lBook = "stockdata_current";
				// Codes are quoted by default, e.g. outletcode="AB12", and left unquoted when they
				// start with a digit, e.g. outletcode=123; an empty code makes charAt throw, which
				// the catch below reports.
				String lQuery = "outletcode=\"" + lOutletCode +"\"";
				if (Character.isDigit(lOutletCode.charAt(0))) {
					lQuery = "outletcode=" + lOutletCode;
				} 
				// The code must stand in the filter, and an unquoted
				// (digit-first) code must be one plain word.
				if (!svMobileServer.canStandInQuery(lOutletCode) || (Character.isDigit(lOutletCode.charAt(0)) && !lOutletCode.matches("\\w+"))) {
					sendhandlerMessage(1, "Invalid Outlet Code.");
					gUpdating=false;
					return;
				}
				// Only status 1 counts as success; any other value leaves the form unchanged so
				// the user can retry.
				lStatus = svMobileServer.updateInsertDataOnServer(mMessenger,
						lBook,"data", lQuery,
						lNameList, lQuantityList, lValuesNoCheck);
				if (lStatus != 1) {
					sendhandlerMessage(1, "Unable to update.");
					gUpdating=false;
					return;
				}
				sendhandlerMessage(1, "Data Updated on server");
				gUpdating=false;
				
			}//end try 
			catch(Exception er)
			{
				// Any failure, including an empty outlet code or a missing view, is reported with
				// its message and the flag is cleared to allow a new submit.
				sendhandlerMessage(1, "Error."+er.getMessage());
				gUpdating=false;
				return;
			}
				
			}

		});
		// after we define the thread, we start it
		t.start();
	}

	
	protected void onDestroy() {
		super.onDestroy();
		mMessenger=null;
	}
}
