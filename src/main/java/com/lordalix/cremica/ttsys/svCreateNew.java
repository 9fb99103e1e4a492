/*
 * Registers a new entry. It collects seven typed details plus the stored user code, appends them
 * as a row to a spreadsheet feed, uploads a copy of a bundled workbook named after the entry, and
 * records the returned link in a second feed. onCreate sets up the handler and its Messenger, the
 * svTable and the hidden code box, then starts a thread that posts message 2 so the form rows are
 * built on the handler's thread. The update button starts a background thread that runs the three
 * server steps in order, and each step runs only if the one before it succeeded. Status text
 * always returns through message code 1.
 */
package com.lordalix.cremica.ttsys;

import android.content.Context;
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
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svUITemplateBlank;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svUtilities;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class svCreateNew extends svUITemplateBlank {
	
	svTable mStockViewTable;
	svCreateNew gUpdateActivity;
	List<String> gHeaderlist = new ArrayList<String>();
	List<String> gModellist = new ArrayList<String>();
	private static final int FILE_SELECT_CODE = 0;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, including the table container
		// given to svTable.
		setContentView(R.layout.sv_layout_table_fixed);

        // The handler must exist before the Messenger that wraps it is created; that Messenger is
        // later passed to the token server.
        createMessageHandler();
        mMessenger = new Messenger(gMessageHandler);
      
        if(savedInstanceState != null){
        	gModellist.clear();
        	gHeaderlist.clear();
        }

		// gUpdateActivity is set before svTable and the token server receive it as their context.
		gUpdateActivity = this;
		mStockViewTable = new svTable(gUpdateActivity,100,R.id.layout_stock_table);

		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
		String lSharedType = null;
		String lSharedCode = null;
	    // Missing keys come back as "error", not null. The code box therefore shows "error" when
	    // no code has been stored.
	    if(prefs!=null){
	        lSharedType = (prefs.getString("type","error"));
	        lSharedCode = (prefs.getString("code","error"));
	    }
	    TextView lViewText =(TextView)findViewById(R.id.TextView01);
	    lViewText.setText("Emp Id  ");
	    lViewText.setVisibility(View.GONE);
	
	    EditText lMessageBox = (EditText)findViewById(R.id.txt_outlet_code);
	    lMessageBox.setText(""+lSharedCode);
	    lMessageBox.setVisibility(View.GONE);
	    
	    // Only a stored type of "SBA", in any case, makes the code box non-focusable.
	    if(lSharedType.compareToIgnoreCase("SBA")==0){
	    	lMessageBox.setFocusable(false);
	    }else{
	    	lMessageBox.setFocusable(true);
	    }
	    startPhotLoading();
    }
    private void startPhotLoading(){
			Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				loadStockData();
			}
		});
		t.start();
	}
	/**
	 * Only posts messages, so the table itself is built by the handler rather than on this worker
	 * thread.
	 */
	private void loadStockData(){
		try {
			sendhandlerMessage(2,"");
			sendhandlerMessage(1, "Please enter details and press update.");
			} catch (Exception e) {
				sendhandlerMessage(1,"Unable to load data.Poor connectivity.");
		}
	}
   @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
   }
	/**
	 * The no-argument Handler binds to the thread that runs onCreate. It switches on arg1 and
	 * reads the text under the "message" key of the data bundle.
	 */
	private void createMessageHandler() {
        gMessageHandler=new Handler(){
		public void handleMessage(Message msg)
		{
			Bundle lData = msg.getData();

			// process incoming messages here
			switch(msg.arg1)
			{
			case 1:
			{
				/* update status */
				sendStatusMessage(lData.getString("message"));
				break;
			}
			// Builds seven label-plus-edit rows in a fixed order: Name, Mobile Number, Address,
			// City, State, Type, Code. startDataupdate reads its fields in this same order.
			case 2:
			{
				mStockViewTable.createRow();
				mStockViewTable.addView("Name : ",Color.BLACK);
				mStockViewTable.addEditView("",Color.BLACK);
				mStockViewTable.addRow();
				
				mStockViewTable.createRow();
				mStockViewTable.addView("Mobile Number : ",Color.BLACK);
				mStockViewTable.addEditView("",Color.BLACK);
				mStockViewTable.addRow();
				
				mStockViewTable.createRow();
				mStockViewTable.addView("Address : ",Color.BLACK);
				mStockViewTable.addEditView("",Color.BLACK);
				mStockViewTable.addRow();
				
				mStockViewTable.createRow();
				mStockViewTable.addView("City : ",Color.BLACK);
				mStockViewTable.addEditView("",Color.BLACK);
				mStockViewTable.addRow();
				
				mStockViewTable.createRow();
				mStockViewTable.addView("State : ",Color.BLACK);
				mStockViewTable.addEditView("",Color.BLACK);
				mStockViewTable.addRow();
				
				mStockViewTable.createRow();
				mStockViewTable.addView("Type : ",Color.BLACK);
				mStockViewTable.addEditView("",Color.BLACK);
				mStockViewTable.addRow();
				
				mStockViewTable.createRow();
				mStockViewTable.addView("Code : ",Color.BLACK);
				mStockViewTable.addEditView("",Color.BLACK);
				mStockViewTable.addRow();
					
				break;
				}
			// Writes the message into the view with id 114, which startDataupdate also reads as a
			// form field.
			case 3:
				{
				TextView lPath =(TextView)findViewById(114);
				lPath.setText(lData.getString("message"));
			break;
				}
			}
		}
		};
    }
	public void onStockMainClick(View view) {
		super.onAttachedToWindow();

		// Preventing multiple clicks, using threshold of 5 second
		if (SystemClock.elapsedRealtime() - mLastClickTime < 5000){
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		int id = view.getId();
		switch(id){
		
			case R.id.btn_stock_update:
				{

					startDataupdate();
					break;
				}
		}
	}
	private void startDataupdate(){
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Read again on the worker thread; the stored code becomes the first value,
					// under the column "uin".
					SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
					String lSharedCode = null;
				    if(prefs!=null){
				        lSharedCode = (prefs.getString("code","error"));
				    }
					// Values are appended in the exact order of lNames below, 11 in total.
					// Reordering either list would put data under the wrong columns.
					List<String> lQuantityList = new ArrayList<String>();
					lQuantityList.add(lSharedCode);
					sendhandlerMessage(1, "Extracting data....");
					EditText lMessageBox = (EditText)findViewById(102);
					String lName = lMessageBox.getText().toString();
					lQuantityList.add(lName);
					// A name shorter than 2 characters stops here with a prompt, and nothing is
					// sent.
					if(lName.length() < 2){
						sendhandlerMessage(1, "Enter Name.");
					}else{
						// Fixed "0" for the balance column, third in order.
						lQuantityList.add("0");
						lMessageBox = (EditText)findViewById(105);
						String lMobile = lMessageBox.getText().toString();
						lQuantityList.add(lMobile);
						
						lMessageBox = (EditText)findViewById(108);
						String lModel = lMessageBox.getText().toString();
						lQuantityList.add(lModel);
						
						lMessageBox = (EditText)findViewById(111);
						lModel = lMessageBox.getText().toString();
						lQuantityList.add(lModel);
						
						lMessageBox = (EditText)findViewById(114);
						lModel = lMessageBox.getText().toString();
						lQuantityList.add(lModel);
						
						lMessageBox = (EditText)findViewById(117);
						lModel = lMessageBox.getText().toString();
						lQuantityList.add(lModel);
						
						lMessageBox = (EditText)findViewById(120);
						String lCode = lMessageBox.getText().toString();
						lQuantityList.add(lCode);
						
						int lDay = svUtilities.getDay();
						String lMonth = svUtilities.getMonth();
						int lYear = svUtilities.getYear();

						// Builds the date as the year, then a two-digit month and a two-digit day.
						// With month "3" and day 7, the year is followed by "0307".
						String lequalsentry = "" + lYear;
						if(Integer.parseInt(lMonth) < 10){
							lequalsentry = lequalsentry + "0" + lMonth;
						}else{
							lequalsentry = lequalsentry + lMonth;
						}
						if(lDay < 10){
							lequalsentry = lequalsentry + "0" + lDay;
						}else{
							lequalsentry = lequalsentry + lDay;
						}
						lQuantityList.add(lequalsentry);
						lQuantityList.add("0");
						
						List<String> lNames = new ArrayList<String>();
						lNames.add("uin");
						lNames.add("name");
						lNames.add("balance");
						lNames.add("mobile");
						lNames.add("address");
						lNames.add("city");
						lNames.add("state");
						lNames.add("type");
						lNames.add("code");
						lNames.add("date");
						lNames.add("modifiedtime");
						svGoogleTokenServer lTokenServer = new svGoogleTokenServer(gUpdateActivity,mMessenger);
						lTokenServer.setBBServer();
						String lPartUrl = "https://spreadsheets.google.com/feeds/list/YOUR_CUSTOMER_SHEET_ID/1/private/full";
						// Only a status of 1 continues to the file upload; any other value reports
						// "Unable to update".
						int lStatus = lTokenServer.addToServer(lPartUrl,"",lNames, lQuantityList);
						if(lStatus == 1){


							// The asset is copied to a local file named after the entered name
							// plus ".xlsx", and that file is then uploaded.
							InputStream inputStream = getAssets().open("ttsys_sample.xlsx");
							sendhandlerMessage(1, "Creating Files..");
							File ld = svFileSystem.createFileFromInputStream(inputStream,lName+".xlsx");


							String lSubFolderName = lTokenServer.addDocumentOnServer(lName,
									ld.getPath(), "application/vnd.ms-excel", true,false);
							// A null result from the upload means failure, and in that case the
							// local file is kept.
							if(lSubFolderName == null){
								sendhandlerMessage(1, "Unable to update");
							}else{
								// After a successful upload the local copy is removed and both
								// lists are reused for the link row: name, the value returned by
								// the upload, and "0".
								ld.delete();
								lNames.clear();
								lQuantityList.clear();
								lNames.add("name");
								lNames.add("url");
								lNames.add("modifiedtime");

								lQuantityList.add(lName);
								lQuantityList.add(lSubFolderName);
								lQuantityList.add("0");
								lPartUrl = "https://spreadsheets.google.com/feeds/list/YOUR_LINK_SHEET_ID/1/private/full";
								lStatus = lTokenServer.addToServer(lPartUrl,"",lNames, lQuantityList);
								if(lStatus == 1){
									sendhandlerMessage(1, "Data Updated on server");
								}else{
									sendhandlerMessage(1,"Unable to add Link");
								}
							}
						}else{
							sendhandlerMessage(1,"Unable to update");
						}
					}
				} catch (Exception e) {
					sendhandlerMessage(1,"Unable to update data.");
				}
			}
		});
		t.start();
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the Messenger reference when the activity is destroyed.
        mMessenger = null;
    }
}
