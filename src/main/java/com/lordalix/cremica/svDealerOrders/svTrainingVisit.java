/*
 * Builds and submits a one-screen ISA availability form for the outlet saved in shared
 * preferences, then moves on to the dealer order screen. onCreate shows the outlet name and code,
 * disables the Next button and starts a background thread that posts message 2 and a prompt, so
 * the form rows are built by handleMessage on the UI thread. Changing the first combo box posts
 * message 4, which hides or shows rows by fixed view ids. Pressing update runs startDataupdate on
 * a new thread: it validates the fields, pairs each value with a column name and inserts one row
 * on the server. On success it posts message 5 to enable Next, which opens svDealerVM and closes
 * this screen.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.template.svUITemplate;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends svUITemplate, which supplies gMessageHandler, mMessenger, mLastClickTime,
 * sendhandlerMessage and sendStatusMessage, since this class uses them without declaring them.
 */
public class svTrainingVisit extends svUITemplate {
     svTrainingVisit gUpdateActivity;
    private static final int FILE_SELECT_CODE = 0;
    List<String> 	           gHeaderlist  			= new ArrayList<String>();
    List<String> 	           gModellist  			= new ArrayList<String>();

    /**
     * Holds the form rows; it is created with base id 100, and the later lookups by numbers such
     * as 102 and 126 depend on that base.
     */
    svTable                                                                 mStockViewTable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_question_update);
        
        // Set up the UI to listen to the message queue
        createMessageHandler();
        
        // The messenger wraps the UI handler and is handed to svGoogleTokenServer, so the server
        // code can post back to this screen.
        mMessenger = new Messenger(gMessageHandler);
        
        // Initialize
        if (savedInstanceState != null) {
        	gModellist.clear();
        	gHeaderlist.clear();
        	
        }
        gUpdateActivity = this;
        
        // Every hard-coded id from 102 to 126 used later assumes the numbering svTable starts from
        // the base 100 given here, so adding, removing or reordering rows in case 2 would shift
        // them.
        mStockViewTable = new svTable(gUpdateActivity, 100, R.id.layout_stock_table);
        SharedPreferences lPrefs = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
        if (lPrefs != null) {
        lPrefs.getString("type", "error");
        lPrefs.getString("code", "error");
           }

        String  lSharedOC = null;
        String  lSharedON = null;
        if (lPrefs != null) {
        	// With nothing saved, both defaults are "na", so the outlet box reads "na--na".
        	lSharedOC = lPrefs.getString("dooutletcode", "na");
        	lSharedON = lPrefs.getString("dooutletname", "na");
        }
         TextView lViewText = (TextView) findViewById(R.id.TextView01);
          lViewText.setText("Outlet ");
          lViewText.setVisibility(View.VISIBLE);
	    
	 EditText lMessageBox = (EditText)findViewById(R.id.txt_outlet_code);
	 lMessageBox.setText(lSharedON+"--"+lSharedOC);
	 lMessageBox.setVisibility(View.VISIBLE);
	 // Not focusable, so the outlet text is shown but cannot be edited.
	 lMessageBox.setFocusable(false);

	    Button lButton = (Button) findViewById(R.id.btn_getdata_update);
	    lButton.setVisibility(View.VISIBLE);
	    lButton.setText("Next");
	    ((Button) findViewById(R.id.btn_getdata_update)).setEnabled(false);
	    // The form itself is not built here; the thread posts message 2 and case 2 of the handler
	    // creates the rows.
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
    
    
    /**
     * Runs on the background thread and touches no views itself: code 2 asks the handler to build
     * the form and code 1 shows the prompt in the status line.
     */
    private void loadStockData() {
    	
    	
    try
    {
    	sendhandlerMessage(2,"");
	    sendhandlerMessage(1, "Please enter details and press update.");
    	
    }
    catch(Exception e)
    {
    	sendhandlerMessage(1, "Unable to load data.Poor connectivity.");
    }
    }
    
    
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
    
    
    
    /**************************************************************************************************************/
	/****************************** Code For Handling Messages from Background Threads *************************/
	/***********************************************************************************************************/
	
    private void createMessageHandler()
	{
        // Handler for communicating messages to the UI thread
        gMessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	Button lButton;
            	TextView lPath;
            	Bundle lData = msg.getData();
                // The first argument of sendhandlerMessage selects the branch: 1 shows a status
                // text, 2 builds the form, 4 toggles rows after a combo change and 5 enables Next.
                switch (msg.arg1) {
                case 1:
                    sendStatusMessage(lData.getString("message"));
                	break;
                case 2:
                	
                	 // Each row is createRow, then a label and an input, then addRow. The order of
                	 // rows is what later code relies on when it finds inputs by fixed id.
                	 mStockViewTable.createRow();
          	    
          	     mStockViewTable.addViewW("Is ISA Available : ",Color.BLACK,1);
          	    
          	     
          	   String lOptions[] = {"Yes","No","Non ISA Store"};
          	   // lOptions is reused below for the relative, shared-resources and shop-boy
          	   // questions, so those combos also offer "Non ISA Store".
          	   int    lId = mStockViewTable.addComboBoxW(lOptions, Color.BLACK, 1);
          	  mStockViewTable.addRow();

          	/* Disable/Enable Listeners */
          	Spinner spinnerStatus = (Spinner) findViewById(lId);
    		// Each selection change in this combo posts message 4, which applies the row
    		// visibility rules below.
    		spinnerStatus.setOnItemSelectedListener(new svYesNoSelector());
    		
    		
            mStockViewTable.createRow();
     	    
   	     mStockViewTable.addViewW("ISA Code :",Color.BLACK,1);
   	     mStockViewTable.addEditViewNW("",Color.BLACK,1);
   	     mStockViewTable.addRow();
   	     
   	     
        mStockViewTable.createRow();
	    
	     mStockViewTable.addViewW("ISA Name :",Color.BLACK,1);
	     mStockViewTable.addEditViewW("",Color.BLACK,1);
	     mStockViewTable.addRow();
        
	     
	     
	     mStockViewTable.createRow();
    	    
	     mStockViewTable.addViewW("Type : ",Color.BLACK,1);
    	   String lOptionsI[] = {"Physical Intex ISA","Dealer is ISA"};
    	  mStockViewTable.addComboBoxW(lOptionsI, Color.BLACK, 1);
    	  mStockViewTable.addRow();
    	  
    	  
    	  
    	  
    	  mStockViewTable.createRow();
    	    
   	     mStockViewTable.addViewW("Dealer Relative is ISA : ",Color.BLACK,1);
   	    
   	     
   	    
   	  mStockViewTable.addComboBoxW(lOptions, Color.BLACK, 1);
   	  mStockViewTable.addRow();
   	  
   	  

  	  
  	  mStockViewTable.createRow();
  	    
 	     mStockViewTable.addViewW("Shared resources/getting paid from other brand also : ",Color.BLACK,1);
 	    
 	     
 	    
 	  mStockViewTable.addComboBoxW(lOptions, Color.BLACK, 1);
 	  mStockViewTable.addRow();
 	  
 	 
 	  
 	  mStockViewTable.createRow();
 	    
	     mStockViewTable.addViewW("Shop Boy- Not Open for shuffling to other outlet : ",Color.BLACK,1);
	    
	     
	    
	  mStockViewTable.addComboBoxW(lOptions, Color.BLACK, 1);
	  mStockViewTable.addRow();
	  
	  mStockViewTable.createRow();
 	    
	     mStockViewTable.addViewW("Why ISA Not Available :",Color.BLACK,1);
	     mStockViewTable.addEditViewW("",Color.BLACK,1);
	     mStockViewTable.addRow();
	     
	     
	  
	  mStockViewTable.createRow();
 	    
	     mStockViewTable.addViewW("Address :",Color.BLACK,1);
	     mStockViewTable.addEditViewW("",Color.BLACK,1);
	     mStockViewTable.addRow();
	  
    	  
    
    	  
    	        lButton = (Button) findViewById(R.id.btn_stock_update);
    	        // The update button is enabled only here, after every row exists, because
    	        // startDataupdate reads each input by id.
    	        lButton.setEnabled(true);
    	   
                    break;
                case 3:
                	lPath = (TextView) findViewById(114);
           	       lPath.setText(lData.getString("message"));
                	break;
               
                case 4:
                	
                	try
                	{
                	 Spinner lSpinner1  =  null;
                	lSpinner1 = (Spinner) findViewById(102);
                	
                	
                	
                	
                	// The selected text is compared case-insensitively with the option strings
                	// built in case 2.
                	String isISA = lSpinner1.getSelectedItem().toString(); 
                	int bVisible = View.VISIBLE;
                	// Example: "Non ISA Store" sets GONE for the six detail rows below, while
                	// "Yes" or "No" sets VISIBLE.
                	if (isISA.compareToIgnoreCase("Non ISA Store")==0)
                	{
                		bVisible = View.GONE;
                	}
                	
                	// Rows created by svTable get ids in creation order, three per row
                	TableRow lRow = (TableRow) findViewById(103);
	           	    // 103 to 118 are the six rows after the first one, in the order built in case
	           	    // 2: ISA code, name, type, dealer relative, shared resources and shop boy.
	           	    lRow.setVisibility(bVisible);
	           	    
	           	    
	           	    
	           	    lRow = (TableRow) findViewById(106);
	           	    lRow.setVisibility(bVisible);
	           	    
	           	    
	           	    
	           	    lRow = (TableRow) findViewById(109);
	           	    lRow.setVisibility(bVisible);
	           	    
	           	    
	           	    
	           	    lRow = (TableRow) findViewById(112);
	           	    lRow.setVisibility(bVisible);
	           	    
	           	    
	           	    lRow = (TableRow) findViewById(115);
	           	    lRow.setVisibility(bVisible);
	           	    
	           	    
	           	    
	           	    
	           	    lRow = (TableRow) findViewById(118);
	           	    lRow.setVisibility(bVisible);
	           	    
	           	    // The reason row is shown only when ISA is not available
	           	    lRow = (TableRow) findViewById(121);
	           	    lRow.setVisibility(View.GONE);
	           	    // Example: "No" shows the reason row, while "Yes" and "Non ISA Store" leave it
	           	    // hidden. The address row is not touched here, so it stays visible.
	           	    if (isISA.compareToIgnoreCase("No") == 0)
	           	    {
	           	      lRow.setVisibility(View.VISIBLE);
	           	    }
	           	    
                	}
                	catch(Exception e)
                	{
                		// Any failed lookup or cast, for example before the form rows exist, ends
                		// this update without changing the rows.
                		break;
                	}
	           	   
	           	    
                	
                	break;
                case 5:
                	// Reached only after the server insert returns status 1 in startDataupdate.
                	lButton = (Button)findViewById(R.id.btn_getdata_update);
                    lButton.setEnabled(true);
                    break;
		                
                   
                }
            }
		};
	}
    
    
    public void onStockMainClick(View view) 
    {
        super.onAttachedToWindow();
               
        int lClicked = view.getId();

       // Clicks within 3000 ms of the last accepted one are ignored. Example: a click at 10000 ms
       // is accepted, one at 12000 ms is dropped and one at 13500 ms is accepted.
       if (((SystemClock.elapsedRealtime() -  mLastClickTime) < 3000) )
       {
          return;
       }
       mLastClickTime = SystemClock.elapsedRealtime();
       
       switch (lClicked) 
       {
       	     // Next, enabled only after a successful upload.
       	     case R.id.btn_getdata_update:
       	    	 
       	    	/* Open New Activity */
       	     showDealerOrder();
       	      break;
       	      // Update, enabled once case 2 has built the form.
       	      case R.id.btn_stock_update:
       	    	startDataupdate();
       	    	break;
       }
    }
    
    
    void showDealerOrder()
    {
    	
   	   SharedPreferences lPrefs = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
       String  lSharedOC = null;
       if (lPrefs != null) 
       {
       lSharedOC = lPrefs.getString("dooutletcode", "na");
      }
     
       
       // The extras describe the list the next screen shows: book "outletmaster", sheet "data" and
       // the query "tl=" (the lower-cased "TL" plus "=").
       Intent lIntent = new Intent(this, svDealerVM.class);
	   lIntent.putExtra("Book", "outletmaster");
	   lIntent.putExtra("Sheet", "data");
	   lIntent.putExtra("Query", "TL".toLowerCase()+"=");
	   lIntent.putExtra("Columnvalues", "");
	   lIntent.putExtra("Selector", "Name ");
	   lIntent.putExtra("Outlet",lSharedOC);
	   lIntent.putExtra("Title","BTL");
	   startActivity(lIntent);
	   // Finishing removes this screen from the back stack, so Back does not return to a form that
	   // was already sent.
	   this.finish();
    }
       
    
   
    private void startDataupdate()
    {
    	Thread t = new Thread(new Runnable() {
		        public void run()
		        {
		        	try
		        	{
		        		
		        		// The record is stamped with the device date and time below, so a manually
		        		// set clock is refused before anything is read or sent.
		        		if (svUtils.isAutoDateTime(gUpdateActivity) == false)
		        		{
		        			sendhandlerMessage(1,"Please set Date & Time in Auto Mode.Go to Settings -> Date & Time and change the settings.");
		        			return;
		        		}
		        		
		        		SharedPreferences 	lPrefs = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE); 
		        		
		        		
		        		
		        		String  	lSharedCode   = null;
		        		String    	lSharedOC     = null;
		        		String    	lSharedON     = null;
		        		
		        		
		        		
				        if (lPrefs != null) {
				        	lSharedCode = lPrefs.getString("code", "error");
				        	lSharedOC = lPrefs.getString("dooutletcode", "na");
				        	lSharedON = lPrefs.getString("dooutletname", "na");
				        }
				        
				        // The two lists are index-paired: entry i of lNames is the column for
				        // entry i of lQuantityList. Some values are added before their names, and
				        // only the final indexes must match; for example, index 3 pairs
				        // "outletcode" with lSharedOC.
				        List<String> lNames = new ArrayList<String>();
				        List<String> lQuantityList = new ArrayList<String>();
				        
				    	    	lNames.add("uin");
				    	    	lQuantityList.add(lSharedCode);
				    	    	
				    	    	lNames.add("date");
				    	    	lQuantityList.add(svUtilities.getCompleteDate());
				    	    	
				    	    	lNames.add("time");
				    	    	lQuantityList.add(svUtilities.getFormattedTime());
				    	    	
				    	    	
				    	    	lQuantityList.add(lSharedOC);
				    	    	
				    	    	lNames.add("outletcode");
				    	    	lQuantityList.add(lSharedON);
				    	    	
				    	    	lNames.add("outletname");
				    	    	
				    	           // Fixed id 102 is read as the ISA availability combo; its text
				    	           // drives the checks below.
				    	           Spinner lSpinner1 = (Spinner) findViewById(102);
						    
						    	 String isISA = lSpinner1.getSelectedItem().toString();             
						    	 lQuantityList.add(isISA);
						    	 lNames.add("isisa");
				    		 
						    	// ISA Code	  
						    	 EditText lEditTextBox = (EditText) findViewById(105);

						    	 String lModel = lEditTextBox.getText().toString();
						    	 lQuantityList.add(lModel);
						    	 lNames.add("isacode");
						    	 // The ISA code must have at least two characters unless the store
						    	 // is "Non ISA Store". Example: "Yes" with code "A" (length 1)
						    	 // stops with "Enter ISA Code."
						    	 if ((isISA.compareToIgnoreCase("Non ISA Store") != 0) && (lModel.length() < 2))
						    	 {
						    		 sendhandlerMessage(1,"Enter ISA Code.");
						    		 return;
						    	 }
						    	 
						    	 
						    	 //ISA Name
						    	 lEditTextBox = (EditText) findViewById(108);

						    	  lModel = lEditTextBox.getText().toString();
						    	 lQuantityList.add(lModel);
						    	 lNames.add("isaname");
						    	 if ((isISA.compareToIgnoreCase("Non ISA Store") != 0 ) && (lModel.length() < 2))
						    	 {
						    		 sendhandlerMessage(1,"Enter ISA Name.");
						    		 return;
						    	 }
						    	 
						    	 
								    	    //ISA type
								    	    lSpinner1 = (Spinner) findViewById(111);
								    	  String	lModel2 = lSpinner1.getSelectedItem().toString();
								    	    lQuantityList.add(lModel2);
								    	    lNames.add("isatype");
								    	    
								    	      lSpinner1 = (Spinner) findViewById(114);
								    	      lModel2 = lSpinner1.getSelectedItem().toString();
								    	    lQuantityList.add(lModel2);
								    	    lNames.add("dealerrelative");
					
								    	    lSpinner1 = (Spinner) findViewById(117);
								    	    lModel2 = lSpinner1.getSelectedItem().toString();
								    	    lQuantityList.add(lModel2);
								    	    lNames.add("sharedresources");
					
								    	    lSpinner1 = (Spinner) findViewById(120);
								    	    lModel2 = lSpinner1.getSelectedItem().toString();
							    	        lQuantityList.add(lModel2);
								    	    lNames.add("shopboy");
								    	    
								    	    
								    	    //Reason why ISA is not available
								    	    lEditTextBox = (EditText) findViewById(123);
               
									    	  lModel = lEditTextBox.getText().toString();
									    	 lQuantityList.add(lModel);
									    	 lNames.add("whyisnotthere");
									    	 // A reason of at least two characters is required
									    	 // only when the answer is "No", in any case. Example:
									    	 // "No" with reason "x" stops here.
									    	 if ((isISA.compareToIgnoreCase("NO") == 0) && (lModel.length() < 2))
									    	 {
									    		 sendhandlerMessage(1,"Enter reason why ISA not there.");
									    		 return;
									    	 }
									    	  
									    				    	   
								    		// Address
									    	 lEditTextBox = (EditText) findViewById(126);

									    	  lModel = lEditTextBox.getText().toString();
									    	 lQuantityList.add(lModel);
									    	 lNames.add("address");
									    	 // An address of at least five characters is required
									    	 // whatever the ISA answer. Example: "Main" (4
									    	 // characters) is rejected.
									    	 if (lModel.length() < 5)
									    	 {
									    		 sendhandlerMessage(1,"Enter address.");
									    		 return;
									    	 }
									    	  
				    	
				    	
				    	    	
			    	    	 // modifiedtime is always sent as "0".
			    	    	 lQuantityList.add("0");
			    	    	 lNames.add("modifiedtime");
				    	
				    	   
				    	
				    		sendhandlerMessage(1,"Updating data....");
				    		
				    		
				    		 List<String> pInfoList = new ArrayList<String>();
			        	     svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gUpdateActivity,mMessenger);  
				    		String iQuerystring = "uin="+lSharedCode+" AND date="+svUtilities.getCompleteDate();
			        	    String lCloudPath = "https://spreadsheets.google.com/feeds/list/YOUR_SPREADSHEET_ID/1/private/full";
			        	   
							sendhandlerMessage(1,"Adding on Server....");
			        	 // Now add record to the web server
							int lStatus = lToeknServer.insertDataInServer(lCloudPath, "", lNames, lQuantityList);
							if (lStatus != 1)
							{
								sendhandlerMessage(1, "Unable to update feedback on server.");
								return;
							}
							
							
							sendhandlerMessage(1,"Data Updated On server.");
							// Only this success path enables Next through message 5.
							sendhandlerMessage(5, "");
							
							
				}
		        	
		        	catch(Exception e)
		        	{
		        		// Any exception, including one from the server call, ends with a generic
		        		// message and leaves Next disabled.
		        		sendhandlerMessage(1, "Unable to update data.");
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
	
   /**
    * Bridges spinner selection events to the handler; it does no work itself besides posting
    * message 4.
    */
   public class svYesNoSelector implements AdapterView.OnItemSelectedListener {
       	
       	
       	

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				sendhandlerMessage(4,"");
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
       	
       }
	
}
