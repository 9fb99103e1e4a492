/*
 * Provides a form that asks for display material for an outlet: five item rows, each with a
 * three-choice dropdown, and a remarks row, sent with user and outlet details as one new
 * spreadsheet row. loadStockData and startDataupdate run on background threads and only post
 * numbered messages. The Handler made in createMessageHandler takes these on the thread that
 * created it: it shows status text for 1, builds the form rows for 2 and sets a text view for 3.
 * bValidating blocks a second submission while one is running, and a two-second click window drops
 * quick repeat taps. The submit code finds the input widgets by numeric ids, so it depends on the
 * row order built for message 2.
 */
package com.lordalix.cremica.vm;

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
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svUITemplateBlank;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.List;

public class svAddVMRequest extends svUITemplateBlank 
{
	/**
	 * Both lists are cleared in onCreate when the activity is recreated from saved state.
	 */
	List<String> gHeaderlist = new ArrayList<String>();
	List<String> gModellist = new ArrayList<String>();
	/**
	 * True while a submission is in progress; every path out of the submit block sets it back to
	 * false.
	 */
	boolean bValidating ;
	
	private static final int FILE_SELECT_CODE = 0;
	svTable mStockViewTable;
	svAddVMRequest gUpdateActivity;
	@Override
	 public void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.sv_layout_table_fixed);
	        
	        createMessageHandler();
	        // The handler must be created first, because the Messenger wraps gMessageHandler;
	        // svGoogleTokenServer gets this Messenger in startDataupdate.
	        mMessenger = new Messenger(gMessageHandler); 
	        
	        if (savedInstanceState != null)
	    	{
	    		 gModellist.clear();
	    		 gHeaderlist.clear();
	    	}
	        
	        gUpdateActivity = this;
	        mStockViewTable = new svTable(gUpdateActivity,100,R.id.layout_stock_table);
	        
	        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
			bValidating = false;
			
			String lDesignation = null;
			String lSharedCode = null;
			if (prefs != null) 
			{
				lDesignation = prefs.getString("type", "error");
				lSharedCode = prefs.getString("code", "error");
			}
			
			TextView lViewText = (TextView)findViewById(R.id.TextView01);
			lViewText.setText("Emp Id  ");
			lViewText.setVisibility(View.GONE);
			
			EditText lMessageBox = (EditText)findViewById(R.id.txt_outlet_code);
			// The user code is kept in a hidden, non-focusable field, so it is not edited here.
			lMessageBox.setText(""+lSharedCode);
			lMessageBox.setVisibility(View.GONE);
			lMessageBox.setFocusable(false);
			
			 // Loading runs on its own thread, and its results reach the screen only through
			 // handler messages.
			 startPhotLoading();
	    }
	 private void startPhotLoading() 
		{
			Thread t = new Thread(new Runnable() {
				public void run()
				{
					
					loadStockData();
				}
			});
			t.start();
		}
		
	 private void loadStockData() 
	 {
		 try
		 {	
			 // Both messages come from one thread in this order, so the rows are built before the
			 // prompt text is shown.
			 sendhandlerMessage(2,"");
			 sendhandlerMessage(1,"Please enter details and press update.");
		 }
		 catch (Exception e)
		 {
			 sendhandlerMessage(1,"Unable to load data.Poor connectivity.");
		 }
	    }
	 @Override
	    public void onSaveInstanceState(Bundle outState)
	    {
	        super.onSaveInstanceState(outState);
	   }
		// Create a message handling object as an anonymous class.
		private void createMessageHandler()
	 	{
			gMessageHandler = new Handler() {
				public void handleMessage(Message message)
				{
					// Process incoming messages here
					Bundle lData = message.getData();
					// The message kind is read from arg1 and its text from the "message" key of
					// the data bundle.
					switch (message.arg1) {
					
					case 1:
					{
						String msg = lData.getString("message");
						sendStatusMessage(msg);
						break;
					}
					case 3:
					{
				    	TextView lPath = (TextView)findViewById(114);    
				    	lPath.setText((lData.getString("message")));
						break;
					}
					case 2:
					{
						// All five item rows use the same three choices, and the chosen text
						// itself is what gets submitted.
						String lOptions[] = {"No Requirement","Required New","To Be Replaced"};
						
						mStockViewTable.createRow();
						mStockViewTable.addView("Shop in Shop", Color.BLACK);
						mStockViewTable.addComboBox(lOptions,Color.WHITE);
						mStockViewTable.addRow();
						
						mStockViewTable.createRow();
						mStockViewTable.addView("Flange", Color.BLACK);
						mStockViewTable.addComboBox(lOptions,Color.WHITE);
						mStockViewTable.addRow();
						
						mStockViewTable.createRow();
						mStockViewTable.addView("Signage", Color.BLACK);
						mStockViewTable.addComboBox(lOptions,Color.WHITE);
						mStockViewTable.addRow();
								
						mStockViewTable.createRow();
						mStockViewTable.addView("Brochure", Color.BLACK);
						mStockViewTable.addComboBox(lOptions,Color.WHITE);
						mStockViewTable.addRow();
						
						mStockViewTable.createRow();
						mStockViewTable.addView("Any Other POS ", Color.BLACK);
						mStockViewTable.addComboBox(lOptions,Color.WHITE);
						mStockViewTable.addRow();
						
						// Remarks must stay the last row, after the five dropdown rows, because
						// the submit code expects its widget after theirs.
						mStockViewTable.createRow();
						mStockViewTable.addView("Remarks ", Color.BLACK);
						mStockViewTable.addEditView("", Color.BLACK);
						mStockViewTable.addRow();
						
						break;
					}
					
					
					
					}
				}
			};
	 		}
	 public void onStockMainClick(View v)
		{
		 super.onAttachedToWindow();
		 
			int id = v.getId();
			// A tap within 2000 ms of the last accepted tap returns early without updating
			// mLastClickTime, so the window counts from the last accepted tap; for example, taps
			// at 0, 1500 and 2100 ms run only the first and third.
			if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
			{
				return;
			}
			mLastClickTime = SystemClock.elapsedRealtime();
     		switch (id) 
     		{
     			case R.id.btn_stock_update:
     			{
     				sendhandlerMessage(1,"Validating data..");
     				startDataupdate();
     				break;
     			}
			
			    }
		}
		
		
		private void startDataupdate()
		{
			Thread myThread =  new Thread(new Runnable() {
		      	      
				     public void run() 
		      	     {
		      	    	try
		      	    	{
		      	    		// Missing string preferences become "error", and a missing sssid
		      	    		// becomes -1, which is then sent as "-1".
		      	    		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
		      				
		      				String lSharedCode = null;
		      				int lSharedSSSId = -1;
		      				String lOutletCode = null;
		      				String lOutletName = null;
		      				
		      				if (prefs != null) 
		      				{
		      					lSharedCode = prefs.getString("code", "error");
		      					lOutletName = prefs.getString("outletname", "error");
		      					lOutletCode = prefs.getString("outletcode", "error");
		      					lSharedSSSId = prefs.getInt("sssid", -1);
		      				}
		      				
		      				// If a submission is already running, this tap does nothing beyond the
		      				// "Validating" message it already posted.
		      				if(!bValidating)
		      				{
		    				
		    					bValidating = true;
		    					
		    					// The lists run in parallel: the name at index i is the column for
		    					// the value at index i, so every field must be added to both in
		    					// the same order.
		    					List<String> lQuantityList = new ArrayList<String>();
		    					List<String> lNames = new ArrayList<String>();
		    					
		    					// The unique code puts the user code and the current date and time
		    					// between two "A" characters.
		    					String lCode = "A"+lSharedCode + svUtilities.getCompleteDateTime()+"A";
		    					
		    					lQuantityList.add(lCode);
		    					lNames.add("uniquecode");
		    					
		    					lQuantityList.add(lSharedCode);
		    					lNames.add("uin");
		    					
		    					lQuantityList.add(lSharedSSSId+"");
		    					lNames.add("tl");
		    					
		    					lQuantityList.add(lOutletCode);
		    					lNames.add("outletcode");
		    					
		    					lQuantityList.add(lOutletName);
		    					lNames.add("outletname");
		    					
		    					lQuantityList.add(svUtilities.getFormattedDate());
		    					lNames.add("date");
		    					
		    					lQuantityList.add(svUtilities.getFormattedTime());
		    					lNames.add("time");
		    					
		    					// Input widget ids assigned by the table, three ids per row
		    					int k = 0;
		    					
		    					// The ids used are 102, 105, 108, 111 and 114 for the five
		    					// dropdowns, and k ends at 117 for the remarks field.
		    					k = 102;
		    					Spinner lSpinner = (Spinner)findViewById(k);
		    					String lValue = lSpinner.getSelectedItem().toString();
		    					lNames.add("sis");
		    					lQuantityList.add(lValue);
		    					k=k+3;

		    					lSpinner = (Spinner)findViewById(k);
		    					lValue = lSpinner.getSelectedItem().toString();
		    					lNames.add("flange");
		    					lQuantityList.add(lValue);
		    					k=k+3;

		    					lSpinner = (Spinner)findViewById(k);
		    					lValue = lSpinner.getSelectedItem().toString();
		    					lNames.add("signage");
		    					lQuantityList.add(lValue);
		    					k=k+3;

		    					lSpinner = (Spinner)findViewById(k);
		    					lValue = lSpinner.getSelectedItem().toString();
		    					lNames.add("brochure");
		    					lQuantityList.add(lValue);
		    					k=k+3;

		    					lSpinner = (Spinner)findViewById(k);
		    					lValue = lSpinner.getSelectedItem().toString();
		    					lNames.add("anyotherpos");
		    					lQuantityList.add(lValue);
		    					k=k+3;

		    					EditText lET = (EditText)findViewById(k);
		    					lValue = lET.getText().toString();
		    					lNames.add("remarks");
		    					lQuantityList.add(lValue);
		    					
		    					// Remarks of zero or one character are refused, while "No" is
		    					// accepted; nothing is sent, and the flag is reset so the user can
		    					// try again.
		    					if(lValue.length()<2)
		    					{
		    						sendhandlerMessage(1,"Add Remarks.Put 'None' is no remarks");
		    						bValidating = false;
		    					}
		    					else
		    					{
			    					// Every new request starts with status Requested, closure NO
			    					// and modifiedtime 0.
			    					lNames.add("status");
		    						lQuantityList.add("Requested");
			    					
			    					lNames.add("closure");
		    						lQuantityList.add("NO");
			    					
			    					lNames.add("modifiedtime");
		    						lQuantityList.add("0");
		    						
			    					svGoogleTokenServer lToeknServer = null;

			    					lToeknServer = new svGoogleTokenServer(gUpdateActivity,mMessenger);
			    					
		    						String lSheetURL = "https://spreadsheets.google.com/feeds/list/YOUR_SPREADSHEET_ID/1/private/full";
			    					// A return value of 1 counts as success in the checks below;
			    					// any other value is treated as a failure.
			    					int lStatus = lToeknServer.insertDataInServer(lSheetURL, "", lNames, lQuantityList);
			    					// Retry up to three more times
			    					int lTries = 0;
			    					// If the first insert fails, the loop makes at most three more
			    					// calls, four in all, and stops at the first one that returns
			    					// 1.
			    					while(lStatus != 1 && (lTries<3))
			    					{
			    						lStatus = lToeknServer.insertDataInServer(lSheetURL, "", lNames, lQuantityList);
			    						lTries++;
			    					}
			    					if(lStatus!=1)
			    					{
			    						sendhandlerMessage(1,"Unable to add data..");
			    					}
			    					else
			    					{
			    						sendhandlerMessage(1,"Data Updated.Thanks.");
			    					}
			    					bValidating = false;
		    					}
		    				}
		      	    	}
		      	    	catch(Exception e)
		      	    	{
		      	    		// Any exception, such as a missing widget or a dropdown with no
		      	    		// selection, ends here; the flag is reset so a later tap can submit
		      	    		// again.
		      	    		sendhandlerMessage(1,"Unable to update data.");
		      	    		bValidating = false;
		      	    	}
		      	     }
		      	   });
        myThread.start();
		}
		
		@Override
	    protected void onDestroy()
	    {
	        super.onDestroy();
	        // The Messenger is cleared once the activity is destroyed.
	        mMessenger = null;
	    }
	

}
