/*
 * Shows the employee list from the template and, on a button press, clears the stored location of
 * one outlet on the spreadsheet server. The press starts a worker thread. That thread picks the
 * outlet code from a typed field or from the selected list entry and requires remarks of at least
 * three characters. It then builds a filter and sends the cleared values through the token server.
 * Results come back as status text through one static handler, which acts on whichever instance
 * gUpdateActivity holds.
 */
package com.lordalix.cremica.outlets;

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
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.template.svEmployeeListTemplate;
import com.lordalix.cremica.utils.svSharedPref;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

public class svResetLocation extends svEmployeeListTemplate
{
	
	/**
	 * Static so the static handler can reach the activity; each onCreate replaces it with the
	 * newest instance.
	 */
	static svResetLocation gUpdateActivity;
	

	String gMarktype;


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

		this.createMessageHandler();		
		this.mMessenger = new Messenger(this.gMessageHandler);
		gUpdateActivity = this;
		
		
		if (savedInstanceState == null) 
		{
			Bundle extras = getIntent().getExtras();
			// The type extra is restored from saved state after recreation and passed to the
			// employee list load.
			gMarktype = extras.getString("type"); 
        } 
		else 
        {
			gMarktype = savedInstanceState.getString("type");
		}
		
		Button btn_store_close = (Button)findViewById(R.id.btn_stock_update);
		btn_store_close.setText("Reset Location");
		
		this.startEmployeeListLoading(gMarktype,"");
	}
	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		savedInstanceState.putString("type", gMarktype);
		super.onSaveInstanceState(savedInstanceState);
	}


	
	/**
	 * Create a Handler to process status messages from background threads
	 */
	static void createMessageHandler() 
	{

		gMessageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) 
			{
				Bundle data = msg.getData();
				
				// arg1 1 shows status text, 2 appends a comments row, 3 shows a dialog.
				switch(msg.arg1)
				{
					case 1:
					{
						gUpdateActivity.sendStatusMessage(data.getString("message"));					
						break;
					}
					case 2:
					{
						gUpdateActivity.mStockViewTable.createRow();
						gUpdateActivity.mStockViewTable.addView("Comments : ", Color.WHITE);						
						gUpdateActivity.mStockViewTable.addEditView("", Color.WHITE);
						gUpdateActivity.mStockViewTable.addRow();
						
						break;
					}
					case 3:
					{
						svUtils.dialogBoxNormal(gUpdateActivity, data.getString("message"));
						break;
					}
				}
			}
		};
	}
    

	public void onStockMainClick(View view) 
	{
		super.onAttachedToWindow();			
		final int viewId = view.getId();
		// Clicks within 2000 ms of the last accepted click are dropped, e.g. accepted at 10000,
		// then 11500 is ignored and 12100 is accepted.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){return;} 
		mLastClickTime = SystemClock.elapsedRealtime();       
		switch(viewId)
		{
			
			case R.id.btn_stock_update:
			{
				startDataupdate();
				
				break;
			}
		}
	}
	/**
	 * Resets the stored location of the selected outlet.
	 */
	private void startDataupdate() 
	{
		Thread t = new Thread(new Runnable() {
			public void run()
			{
				try
				{		
					
					SharedPreferences prefs =
							getSharedPreferences(
									"com.lordalix.cremica.app", Context.MODE_PRIVATE);
					if(prefs!=null)
					{
						prefs.getString("code", "error");
					}
					
					svSharedPref lPref = new svSharedPref(gUpdateActivity); 
					String lID = "";
					// HO users type the outlet code; all others take it from the selected list
					// entry.
					if(lPref.getType().compareToIgnoreCase("HO")==0)
					{
						String lOutletCode = ((EditText)findViewById(R.id.txt_outlet_code)).getText().toString();
						lID = lOutletCode;
					}
					else
					{
						String lAllID = ((Spinner)findViewById(R.id.spin_employeelist)).getSelectedItem().toString();
						String lTemp = lAllID.split(",")[2];						
						// The code is the text between the first and second '-', e.g.
						// "North-4021-Z" gives "4021".
						lID = lAllID.split("-")[1];
						
					}
					    	
				    
					String lData  = ((EditText)findViewById(102)).getText().toString();
				
					// Remarks from view 102 shorter than three characters stop the reset before
					// anything is sent.
					if(lData.length()<3)
					{
						sendhandlerMessage(1, "Enter Remarks.");						
					}
					else
			    	{
				    	List<String> lDataUpdateList = new ArrayList<String>();
				    	List<String> lDataCheckList = new ArrayList<String>();
				    	List<String> lDataUpdateName = new ArrayList<String>();		   	
				    	
				    	// Names and values pair up by index: latitude and longitude "na", accuracy
				    	// 0, lockcount 1.
				    	lDataUpdateList.add("na");
				    	lDataUpdateName.add("latitude");
				    	lDataUpdateList.add("na");
				    	lDataUpdateName.add("longitude");
				    	lDataUpdateList.add("0");
				    	lDataUpdateName.add("accuracy");
				    	lDataUpdateList.add("1");
				    	lDataUpdateName.add("lockcount");
				    	String lQuery = "outletcode=\""+lID+"\"";
						// A digit-first code goes unquoted, e.g. outletcode=4021, while others are
						// quoted, e.g. outletcode="AB12".
						if(Character.isDigit(lID.charAt(0)))
						{
							lQuery = "outletcode="+lID;
						}
						// The code must stand in the filter, and an unquoted (digit-first)
						// code must be one plain word.
						if(!svMobileServer.canStandInQuery(lID) || (Character.isDigit(lID.charAt(0)) && !lID.matches("\\w+")))
						{
							sendhandlerMessage(1, "Invalid Outlet Code.");
							return;
						}
						// The filter needs lockcount below 1 while the update writes 1, so a row
						// once set this way no longer matches the filter.
						lQuery += " and lockcount<1";
				    	//Let us get token.
				    	svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gUpdateActivity,mMessenger);
				    	// Status 1: success, 4: no record, 0: no connection.
				    	int lStatus = lToeknServer.updateDataOnServer("https://spreadsheets.google.com/feeds/list/YOUR_SPREADSHEET_ID/1/private/full", 
				    			lQuery, lDataUpdateName, lDataUpdateList, lDataCheckList);	    	
					    // Any status other than 1 is reported and returns before "Location Reset."
					    // is sent.
					    if(lStatus!=1)
					    {
					    	
					    	if(lStatus==4)
					    	{
					    		sendhandlerMessage(1,"No Data Found.");
					    	}
					    	else if(lStatus==0)
					    	{
					    		sendhandlerMessage(1,"Could Not Connect.");
					    	}
					    	else
					    	{
					    		sendhandlerMessage(1,"Unable to Fetch Data.");					    		
					    	}
					    	return;
					    }
						
					    sendhandlerMessage(1, "Location Reset.");
			    		
			    	}
										
				}			
				catch(Exception e)
				{
					 
					// Any exception, including a bad split or an empty code, ends here with its
					// message.
					sendhandlerMessage(1, "Error." + e.getMessage());
				}
			}
		});
		t.start();
    }
	
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mMessenger = null;
	}


}
