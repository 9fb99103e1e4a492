/*
 * Collects a new hire's details for one outlet and submits them as a single record. onCreate
 * builds a two-column form with one row per field and a fixed row order, and takes the outlet code
 * from the launch intent or from saved state. A click on the update button starts a worker thread
 * in startDataupdate. That thread reads each value view back by stepping an id, checks the fields
 * and collects parallel name and value lists. It then appends fields for the user's role from
 * shared preferences and passes both lists to svMobileServer.addToServer. Status text and dialogs
 * reach the UI thread through gMessageHandler, and gIsAdding keeps a second submit from starting
 * while one is running.
 */
package com.lordalix.cremica.hr;

import android.content.Context;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.template.svUITemplate;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Uses gMessageHandler, mMessenger, mLastClickTime, sendhandlerMessage and sendStatusMessage, none
 * of which is declared in this class.
 */
public class svNewHiringBack extends svUITemplate
{
	 
	/**
	 * Form table; startDataupdate finds its value views by id in the same order the rows are added
	 * in onCreate.
	 */
	svTable mStockViewTable;
	/**
	 * Outlet code read from the "outlet" key; it stays null if neither the intent extras nor the
	 * saved bundle hold that key. It is shown read-only and submitted as outletcode.
	 */
	String gOutlet;
	
	List<String> gModellist = new ArrayList<String>();
	/**
	 * Set true by onStockMainClick and cleared by the worker thread on each of its exit paths.
	 */
	boolean gIsAdding;
	/**
	 * Self reference used as the context for dialogs raised from the handler.
	 */
	svNewHiringBack gUpdateActivity = null;
	
	 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_table_fixed);
			
		
		createMessageHandler();
		// Must follow createMessageHandler, because Messenger needs a non-null Handler to wrap.
		mMessenger  = new Messenger(gMessageHandler);
				
		
		gIsAdding = false;
		
		// On first launch the outlet comes from the intent; after recreation it comes from the
		// bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			Intent lIntent = getIntent();
			Bundle extras = lIntent.getExtras();
			if(extras.containsKey("outlet"))
			{
				gOutlet = extras.getString("outlet");
			}
				
		}
		else
		{
			if(savedInstanceState.containsKey("outlet"))
			{
				gOutlet = savedInstanceState.getString("outlet");
			}
		}
		
		//getting shared info to get UIN
  			SharedPreferences lSharedPref = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
  			String lSharedCode= null;
  			if(lSharedPref!=null)
  			{
  				// The "99999" default only affects the temp code shown on screen; the submit path
  				// reads "code" again with a different default.
  				lSharedCode=lSharedPref.getString("code", "99999");
  				lSharedPref.getString("name", "error");
  				lSharedPref.getString("outletname", "error");
  			}
		    
		    gUpdateActivity = this;
			mStockViewTable = new svTable(gUpdateActivity,
					 100,R.id.layout_stock_table);
			
			// Each row is createRow, a label, one value view, then addRow. Inserting, removing or
			// reordering a row shifts the id of every later value view that startDataupdate reads.
			mStockViewTable.createRow();
			mStockViewTable.addView("Temp Code", 
					Color.BLACK);
			// Display only: the submitted uin is rebuilt at submit time, so its time part can
			// differ from what is shown here.
			mStockViewTable.addView("A" + lSharedCode + svUtilities.getCompleteDateTime() + "A", 
					Color.BLACK);
		    mStockViewTable.addRow();
		    
		    String[] lStatusypes = {"Trainee ISA","Junior ISA", "ISA", "TL","FFH"};
			gUpdateActivity.mStockViewTable.createRow();
			gUpdateActivity.mStockViewTable.addView("Type  ", 
					Color.BLACK);
			gUpdateActivity.mStockViewTable.addComboBox(lStatusypes,
					Color.BLACK);
			gUpdateActivity.mStockViewTable.addRow();
		    
			mStockViewTable.createRow();
	   	    mStockViewTable.addView("Name", 
						Color.BLACK);
	        mStockViewTable.addEditView("", 
						Color.BLACK);
	        mStockViewTable.addRow();
	    	
	        String[] lStatusypes1 = {"Male","Female"};
			gUpdateActivity.mStockViewTable.createRow();
			gUpdateActivity.mStockViewTable.addView("Gender  ", 
					Color.BLACK);
			gUpdateActivity.mStockViewTable.addComboBox(lStatusypes1,
					Color.BLACK);
			gUpdateActivity.mStockViewTable.addRow();
	        
	    	
	        String[] lStatusypes2 = {"Married","Un-Married","Divorced"};
			gUpdateActivity.mStockViewTable.createRow();
			gUpdateActivity.mStockViewTable.addView("Marital Status  ", 
					Color.BLACK);
			gUpdateActivity.mStockViewTable.addComboBox(lStatusypes2,
					Color.BLACK);
			gUpdateActivity.mStockViewTable.addRow();
	    	
	    	
			mStockViewTable.createRow();
	   	    mStockViewTable.addView("Mobile", 
						Color.BLACK);
	        mStockViewTable.addEditViewN("", 
						Color.BLACK);
	        mStockViewTable.addRow();

	        
	        mStockViewTable.createRow();
	   	    mStockViewTable.addView("Email", 
						Color.BLACK);
	        mStockViewTable.addEditView("", 
						Color.BLACK);
	        mStockViewTable.addRow();

	        

	        mStockViewTable.createRow();
	   	    mStockViewTable.addView("DOB (DD-MMM-YYYY))", 
						Color.BLACK);
	        mStockViewTable.addEditView("", 
						Color.BLACK);
	        mStockViewTable.addRow();
	        

	        

	        
	        mStockViewTable.createRow();
	   	    mStockViewTable.addView("DOJ (DD-MMM-YYYY))", 
						Color.BLACK);
	        mStockViewTable.addEditView("", 
						Color.BLACK);
	        mStockViewTable.addRow();

	        

	        mStockViewTable.createRow();
	   	    // This row uses a plain view rather than an edit view, so startDataupdate skips its id
	   	    // and submits gOutlet directly.
	   	    mStockViewTable.addView("Outlet Code", 
						Color.BLACK);
	        mStockViewTable.addView(gOutlet, 
						Color.BLACK);
	        mStockViewTable.addRow();
	        
	        
			mStockViewTable.createRow();
		   	    mStockViewTable.addView("Fathers Name", 
							Color.BLACK);
		        mStockViewTable.addEditView("", 
							Color.BLACK);
		        mStockViewTable.addRow();
		        
	    	
	        String[] lStatusypes3 = {"S","M","L","XL","XXL","XXXL"};
			mStockViewTable.createRow();
			gUpdateActivity.mStockViewTable.addView("TShirt Size", 
					Color.BLACK);
	        gUpdateActivity.mStockViewTable.addComboBox(lStatusypes3,
					Color.BLACK);
	        mStockViewTable.addRow();
	        
			mStockViewTable.createRow();
		   	    mStockViewTable.addView("Experience", 
							Color.BLACK);
		        mStockViewTable.addEditView("", 
							Color.BLACK);
		        mStockViewTable.addRow();
		        

		        
		        mStockViewTable.createRow();
		   	    mStockViewTable.addView("Address", 
							Color.BLACK);
		        mStockViewTable.addEditView("", 
							Color.BLACK);
		        mStockViewTable.addRow();

		        

		        mStockViewTable.createRow();
		   	    mStockViewTable.addView("PAN CARD No", 
							Color.BLACK);
		        mStockViewTable.addEditView("", 
							Color.BLACK);
		        mStockViewTable.addRow();

		        

		        mStockViewTable.createRow();
		   	    mStockViewTable.addView("Bank Account No", 
							Color.BLACK);
		        mStockViewTable.addEditView("", 
							Color.BLACK);
		        mStockViewTable.addRow();
		        
		        mStockViewTable.createRow();
		   	    mStockViewTable.addView("Bank Name", 
							Color.BLACK);
		        mStockViewTable.addEditView("", 
							Color.BLACK);
		        mStockViewTable.addRow();
		        
		        mStockViewTable.createRow();
		   	    mStockViewTable.addView("IFSC Code", 
							Color.BLACK);
		        mStockViewTable.addEditView("", 
							Color.BLACK);
		        mStockViewTable.addRow();

		        
		        mStockViewTable.createRow();
		   	    mStockViewTable.addView("Salary", 
							Color.BLACK);
		        mStockViewTable.addEditViewN("", 
							Color.BLACK);
		        mStockViewTable.addRow();
		    String[] lStatusypes4 = {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
		    gUpdateActivity.mStockViewTable.createRow();
		    gUpdateActivity.mStockViewTable.addView("WeekOff  ", 
						Color.BLACK);
		    gUpdateActivity.mStockViewTable.addComboBox(lStatusypes4,
						Color.BLACK);
		    gUpdateActivity.mStockViewTable.addRow();
		    
		    ((TextView)findViewById(R.id.TextView01)).setVisibility(8);
		    ((EditText)findViewById(R.id.txt_outlet_code)).setVisibility(8);
		     
			// Runs loadStockData off the UI thread; its only effect is a status message routed
			// through the handler.
			startPhotLoading();
	}
	
	
	
	
	private void startPhotLoading()
	{
		Thread lPhotoThread = new Thread(new Runnable() {
	        public void run() {
	        	loadStockData();
	             
	          }
	        });
	        lPhotoThread.start();
	}
	
	
	/**
	 * Fetches nothing; it only posts the prompt telling the user to fill in the form.
	 */
	private void loadStockData()
	{
		try
		{
			
			sendhandlerMessage(1,"Please enter details and press update.");
	    	
		}
		catch(Exception e)
		{
			sendhandlerMessage(1,"Unable to load data.Poor connectivity.");
			return;
		
		}
     }
	
	
	 
	
	 
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    // Written before the super call so the outlet survives recreation and is read back by the
	    // else branch in onCreate.
	    savedInstanceState.putString("outlet", gOutlet);
	    super.onSaveInstanceState(savedInstanceState);
	}
	
	
	
	
	private void createMessageHandler()
	{
		// Dispatches on arg1: 1 shows a status line, 2 opens a dialog, and 3 hides the update
		// button. The calls in this class pass only 1 or 2.
		gMessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	
            	Bundle lData;
            	
            	lData = msg.getData();

            	switch(msg.arg1)
            	{
            		case 1:
            			sendStatusMessage(lData.getString("message"));
            			break;
            		case 2:
            			svUtils.dialogBoxNormal(gUpdateActivity,lData.getString("message"));  
            			break;
            		
            		case 3:
            			((Button)findViewById(R.id.btn_stock_update)).setVisibility(8);
            				
						break;
            		
     				default:
     					break;
     			
            	}
            	
            }
        };	
        
	}
	 
	 
	
	


public void onStockMainClick(View view){
	 
	  super.onAttachedToWindow();
		
		
	  int id = view.getId();
	     
	   
	  // Drops any click within 4000 ms of the last accepted one, whichever view it came from.
	  // mLastClickTime changes only when a click is accepted.
	  if (SystemClock.elapsedRealtime() - mLastClickTime < 4000){
	       return;
	  }
	  mLastClickTime = SystemClock.elapsedRealtime();

		switch(id)
		{
		
		case R.id.btn_stock_update:
			
			// startDataupdate only starts a thread and returns; the thread clears gIsAdding on
			// each exit path, so no second submit starts while one runs.
			if(!gIsAdding)
			{
				gIsAdding = true;
		    	startDataupdate();
			}
			break;
			 
		
		}
	  
  
  
}
	
	
	
	
	 
	
	
	/**
	 * Each validation failure posts a status message, clears gIsAdding and returns before anything
	 * is sent, so the lists built so far are discarded.
	 */
	private void startDataupdate() 
	{
        Thread lPhotoThread = new Thread(new Runnable() {
            public void run() {
            	
				try
				{
	            	//getting shared info to get UIN
		  			SharedPreferences lSharedPref = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
		  			String lSharedCode= null;
		  			String lSharedName= null;
		  			String lSharedType= null;
		  			String lSharedApm= null;
		  			
		  			if(lSharedPref!=null)
		  			{
		  				// Missing keys read as "error". An internaltype of "error" matches no role
		  				// below and ends in "Not Authorized.".
		  				lSharedCode=lSharedPref.getString("code", "error");
		  				lSharedName=lSharedPref.getString("name", "error");
		  				lSharedApm=lSharedPref.getString("apm", "error");
		  				lSharedType=lSharedPref.getString("internaltype", "error");
		  				lSharedPref.getString("outletcode", "error");
		  			}
				    
		  			// Parallel lists: the entry at index i of lNames is the field name for the
		  			// entry at index i of lValues, so each add to one must be paired with an add
		  			// to the other.
		  			List<String> lValues = new ArrayList<String>();
		  			List<String> lNames = new ArrayList<String>();
		  			
					sendhandlerMessage(1,"Extracting data....");
					
					// value views of the table rows are three ids apart
					int k = 102;
					
					//uin
					String lUIN = ((TextView)findViewById(k)).getText().toString();
					// Overwrites the text just read with a fresh code built from the shared code
					// and the current date-time.
					lUIN = "A" + lSharedCode + svUtilities.getCompleteDateTime() + "A";
					
					lValues.add(lUIN);
					lNames.add("uin");
					 
					// Each step of three moves to the next row's value view, in the order of
					// onCreate: type, name, gender, marital status, mobile and so on.
					k = k + 3;
					String lNewType = ((Spinner)findViewById(k)).getSelectedItem().toString();
					lValues.add(lNewType);
					lNames.add("type");
					
					k = k + 3;
					String lValue = ((EditText)findViewById(k)).getText().toString();
					lValues.add(lValue);
					lNames.add("name");
					// At least 5 characters: "Ravi" is rejected and "Ravik" passes.
					if(lValue.length() <5)
					{
						sendhandlerMessage(1,"Enter Name.");
						gIsAdding = false;
						return;
					}
					
					k = k + 3;
					String lValue2 = ((Spinner)findViewById(k)).getSelectedItem().toString();
					lValues.add(lValue2);
					lNames.add("gender");
					 
					k = k + 3;
					lValue2 = ((Spinner)findViewById(k)).getSelectedItem().toString();
					lValues.add(lValue2);
					lNames.add("maritalstatus");
					
					k = k + 3;
					lValue2 = ((EditText)findViewById(k)).getText().toString();
					lValues.add(lValue2);
					lNames.add("mobile");
					// Checks only the length: any 10 or more characters pass, digits or not.
					if(lValue2.length() <10)
					{
						sendhandlerMessage(1,"Enter mobile.");
						gIsAdding = false;
						return;
					}
					
					k = k + 3;
					lValue2 = ((EditText)findViewById(k)).getText().toString();
					lValues.add(lValue2);
					lNames.add("email");
					// The only email check is that the text contains '@'.
					if(lValue2.contains("@")==false)
					{
						sendhandlerMessage(1,"Enter email.");
						gIsAdding = false;
						return;
					}
					
					k = k + 3;
					lValue2 = ((EditText)findViewById(k)).getText().toString();
					// The submitted value carries a '#' prefix, while the parse below uses the raw
					// text.
					lValues.add("#"+ lValue2);
					lNames.add("dob");
		             int lYear = 0;
					try
					{
						// SimpleDateFormat uses the device's default locale for the month
						// abbreviation. Text that will not parse throws, and the catch reports the
						// expected format.
						SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
	            	    Date expiry = (Date)formatter.parse(lValue2);
	            	    Calendar cal = Calendar.getInstance();
	            	    cal.setTime((Date) expiry);
	            	     // Age is in full years: the current year minus the birth year, less one
	            	     // if the birthday has not yet come this year.
	            	     lYear = svUtilities.getYear() - cal.get(Calendar.YEAR);
	            	     Calendar lToday = Calendar.getInstance();
	            	     // Example: if the birth month is later this year than the current month
	            	     // and the year difference is 18, lYear drops to 17 and the hire is
	            	     // rejected. The same happens in the birth month when the birth day has
	            	     // not yet been reached.
	            	     if(lToday.get(Calendar.MONTH) < cal.get(Calendar.MONTH) || (lToday.get(Calendar.MONTH) == cal.get(Calendar.MONTH) && lToday.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH)))
	            	     {
	            	    	 lYear--;
	            	     }
						if(lYear<18)
						{
							sendhandlerMessage(1,"Cannot Hire Anyone Below 18.");
							gIsAdding = false;
							return;
							
						}
						
						
				 		
					}
					catch(Exception e)
					{
						sendhandlerMessage(1,"Format for DOB is dd-MMM-yyyy.eg 04-JAN-1982.");
						gIsAdding = false;
						return;
					}
					
					k = k + 3;
					lValue2 = ((EditText)findViewById(k)).getText().toString();
					lValues.add("#"+ lValue2);
					lNames.add("doj");
					
					try
					{
						SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
			    	    Date expiry = (Date)formatter.parse(lValue2);
			    	    Date lCurrentdate = new Date();
			    	    // Milliseconds from the parsed joining date, which is at local midnight,
			    	    // to now; this is negative when the date is in the future.
			    	    long diff =lCurrentdate.getTime()-expiry.getTime();
			    	    
			    	    //todaysdate - joining date in days
			    	     long days =TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
			    	     // DAYS.convert truncates. A DOJ of today gives less than one day, so days
			    	     // is 0 and it passes. Yesterday gives 1 and is rejected. Future dates
			    	     // give negative values and pass.
			    	     if(days>  0 )
					   		 {
					   		   sendhandlerMessage(1,"DOJ cannot be old Date.");
							   gIsAdding = false;
							   return;
							   
					   		 }
					}
					catch(Exception e)
					{
						sendhandlerMessage(1,"Format for DOJ is dd-MMM-yyyy.eg 04-JAN-1982.");
						gIsAdding = false;
						return;
					}
					
					
					
					// Still advances past the outlet row, even though that row's view is not read.
					k = k + 3;
					lValues.add(gOutlet);
					lNames.add("outletcode");
					
					
					k = k + 3;
					lValue2 = ((EditText)findViewById(k)).getText().toString();
					lValues.add(lValue2);
					lNames.add("father");
					// At least 3 characters.
					if(lValue2.length() <3)
					{
						sendhandlerMessage(1,"Enter Father's Name.");
						gIsAdding = false;
						return;
						
					}
					
					
					k = k + 3;
					lValue2 = ((Spinner)findViewById(k)).getSelectedItem().toString();
					if(lValue2.length() <1)
					{
						sendhandlerMessage(1,"Enter TShirt Size.");
						gIsAdding = false;
						return;
					}
					
					lValues.add(lValue2);
					lNames.add("tshirtsize");
					
					
					
					
					
					k = k + 3;
					lValue2 = ((EditText)findViewById(k)).getText().toString();
					lValues.add(lValue2);
					if(lValue2.length() <1)
					{
						sendhandlerMessage(1,"Enter Experience.");
						gIsAdding = false;
						return;
						
					}
					lNames.add("experience");
					
					
					k = k + 3;
					lValue2 = ((EditText)findViewById(k)).getText().toString();
					lValues.add(lValue2);
					lNames.add("address");
					// At least 10 characters.
					if(lValue2.length() <10)
					{
						sendhandlerMessage(1,"Enter Address.");
						gIsAdding = false;
						return;
					}
					
					
					k = k + 3;
					lValue2 = ((EditText)findViewById(k)).getText().toString();
					lValues.add(lValue2);
					lNames.add("pancard");
					
					
					k = k + 3;
					lValue2 = ((EditText)findViewById(k)).getText().toString();
					lValues.add(lValue2);
					lNames.add("accountnumber");
					
					
					k = k + 3;
					lValue2 = ((EditText)findViewById(k)).getText().toString();
					lValues.add(lValue2);
					lNames.add("bankname");
					
					
					k = k + 3;
					lValue2 = ((EditText)findViewById(k)).getText().toString();
					lValues.add(lValue2);
					lNames.add("ifsc");
					
					
					k = k + 3;
					lValue2 = ((EditText)findViewById(k)).getText().toString();
					lValues.add(lValue2);
					lNames.add("tiersalary");
					// At least 4 characters: "999" is rejected and "1000" passes.
					if(lValue2.length() <4)
					{
						sendhandlerMessage(1,"Enter Salary.");
						gIsAdding = false;
						return;
					}
					if(lNewType.compareToIgnoreCase("Trainee ISA") == 0 || lNewType.compareToIgnoreCase("Junior ISA") == 0)
					{
						// Applies only to the two trainee-level types. "8000" gives 8000, which is
						// over the 7500 cap and is rejected; other types have no cap here.
						int lSalary = svUtils.toINT(lValue2);
						if(lSalary >7500)
						{
							sendhandlerMessage(1,"Max Salary of Trainee/Junior is 7500.");
							gIsAdding = false;
							return;
							
						}
					}
					
					
					k = k + 3;
					lValue2 = ((Spinner)findViewById(k)).getSelectedItem().toString();
					lValues.add(lValue2);
					lNames.add("weekoff");
					
					
					//check for type
					if(lSharedType.compareToIgnoreCase("HO")==0)
					{
						lValues.add("HO Approved");
						lNames.add("addstatus");
					}
					else if(lSharedType.compareToIgnoreCase("ZSM")==0)
					{
						lValues.add(lSharedName);
						lNames.add("zsm");
						
						lValues.add("ZSM Approved");
						lNames.add("addstatus");
					}
					else if(lSharedType.compareToIgnoreCase("RSM")==0)
					{
						lValues.add(lSharedName);
						lNames.add("rsm");
						
						lValues.add("RSM Approved");
						lNames.add("addstatus");
					}
					else if(lSharedType.compareToIgnoreCase("FFH")==0)
					{
						lValues.add(lSharedName);
						lNames.add("ffh");
						
						lValues.add("FFH Approved");
						lNames.add("addstatus");
					}
					else if(lSharedType.compareToIgnoreCase("TL")==0)
					{
						lValues.add(lSharedName);
						lNames.add("tlname");
						
						lValues.add(lSharedCode);
						lNames.add("tlcode");
						
						lValues.add("TL Approved");
						lNames.add("addstatus");
						
						lValues.add(lSharedApm);
						lNames.add("ffh");
						
					}
					else
					{
						sendhandlerMessage(1,"Not Authorized.");
						gIsAdding = false;
						return;
					}
					
					//adding history
					int lDay = svUtilities.getDay();
					String lMonth = svUtilities.getMonth();
					lYear = svUtilities.getYear();
					lValues.add("added on " + lDay + "/" + lMonth + "/" + lYear + " by " + lSharedName);
					lNames.add("history");
					
					lValues.add("0");
					lNames.add("modifiedtime");
					
					
					String lBook = "newemployee";
					String lSheet = "data";
					String lQuery = "";
					int lConfirmation = 0;
					// Sends with an empty query to book "newemployee", sheet "data". A result of 1
					// counts as success, and any other value is reported as failure.
					lConfirmation = svMobileServer.addToServer(mMessenger, lBook, lSheet, lQuery, lNames, lValues);
					if(lConfirmation ==1) 
						{
							// The dialog asks the user to go back before adding another hire,
							// because the form keeps its values and gIsAdding is cleared, which
							// allows another submit.
							sendhandlerMessage(2,"New Joinee Added.Please press back before adding new.");
							sendhandlerMessage(1,"New Joinee Added");
							gIsAdding = false;
						
							sendhandlerMessage(1,"Data Updated on server");
							gIsAdding = false;
							
						}
					else
					{
						sendhandlerMessage(1,"Unable to update data.");
						gIsAdding = false;
						
					}
	           	    
				}
				catch(Exception e)
				{
					// Any exception in the thread ends up here, such as a null role value, a view
					// missing at a computed id, or a failed cast; gIsAdding is cleared so the
					// button works again.
					sendhandlerMessage(1,"Unable to update data.");
					gIsAdding = false;
				}
           }
        });
		lPhotoThread.start();
		
	}
	
	
	


@Override
protected void onDestroy() {
	
	super.onDestroy();
	
	// Only clears this activity's messenger field.
	mMessenger= null;
	
	
}



}
