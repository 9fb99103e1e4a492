/*
 * Collects a trainer's assessment of one training participant and adds it as a row to a server
 * table named for the current year. onCreate creates the message handler and the svTable and hides
 * the code field. It then starts a thread whose loadStockData only posts messages: handler case 2
 * lays out fourteen label-plus-input rows, and case 1 shows status text. Pressing the update
 * button runs startDataupdate on another thread. That method reads the inputs back by view id in
 * the same row order, requires name, number and feedback, and calls svMobileServer.addToServer
 * with the stored "code" and "sssid" preferences as the rtuin and access values.
 */
package com.lordalix.cremica.reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svUITemplateBlank;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.List;

public class svRTAssesment extends svUITemplateBlank
{
    private static final int FILE_SELECT_CODE = 0;
   
    List<String> gHeaderlist = new ArrayList<String>();
    List<String> gModellist = new ArrayList<String>();
    
    svRTAssesment gUpdateActivity;
    /**
     * Built in onCreate with 100 as its second argument; handler case 2 appends the form rows to
     * it, and startDataupdate later looks up its input cells by id.
     */
    svTable mStockViewTable;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_table_fixed);
        // The handler must exist before the Messenger wraps it on the next line. Creating it here
        // on the main thread binds handleMessage to the main looper, so form building in case 2
        // runs on the UI thread.
        createMessageHandler();
         mMessenger = new Messenger(gMessageHandler);
        if (savedInstanceState != null)
        {
         	gModellist.clear();
        	gHeaderlist.clear();
        	
        }
        gUpdateActivity = this;
        // Built before any message can arrive, because handler case 2 calls into it as soon as
        // loadStockData posts message 2.
        mStockViewTable = new svTable(gUpdateActivity, 100, R.id.layout_stock_table);
        
        // Missing keys fall back to the string "error"; of the two values read, only the code is
        // used here, shown in a hidden, non-focusable field.
        SharedPreferences prefs = this.getSharedPreferences(
  		      "com.lordalix.cremica.app", Context.MODE_PRIVATE);
        
        String lSharedType = null;
        String lSharedCode= null;
        if (prefs != null)
        {
      	  lSharedType = prefs.getString("type", "error");
      	  lSharedCode = prefs.getString("code", "error");
        }
        
        TextView lViewText = (TextView) findViewById(R.id.TextView01);
        lViewText.setText("Emp Id  ");
        lViewText.setVisibility(View.GONE);
        
        EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
        lMessageBox.setText(""+lSharedCode);
        lMessageBox.setVisibility(View.GONE);
    	lMessageBox.setFocusable(false);
    	
        // Started last, once both the handler and mStockViewTable exist, since the message it
        // posts builds rows into that table.
        startPhotLoading();
    }
   
    
    private void startPhotLoading()
    {
 	   Thread t = new Thread(new Runnable()
 	   {    
 	       @Override
 	       public void run()
 	       {
 	    	   loadStockData();
 	       }
 	   });
 	   t.start();
    }
    
    
    /**
     * Posts message 2 before message 1, so the form rows are added before the prompt appears.
     * Nothing is fetched here, so the catch can only see an exception thrown by sendhandlerMessage
     * itself.
     */
    private void loadStockData()
    {
    	try
    	{
    		sendhandlerMessage(2, "");
        	sendhandlerMessage(1, "Please enter details and press update.");
    	}
    	catch(Exception e)
    	{
    		sendhandlerMessage(1, "Unable to load data.Poor connectivity.");
    		
    	}      	
    }
    
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }
    
    
	private void createMessageHandler()
    {
    	// Dispatches on msg.arg1; case 1 reads its text from the data bundle under the key
    	// "message".
    	gMessageHandler = new Handler()
    	{
         	@Override
         	public void handleMessage(Message msg)
             {
         		Bundle lData = msg.getData();
         		
                 switch(msg.arg1)
         		{
         			case 1:{// status text
         					sendStatusMessage(lData.getString("message"));
         				break;
         			}
         			case 2:{// build the input form
         				 
         				 // Row order here is relied on by startDataupdate, which reads each row's
         				 // input cell at an id stepping by 3 from 102. The first combo is 102, UIN
         				 // is 114, Name is 117 and Feedback is 141. Inserting, removing or
         				 // reordering a row shifts every later id read there.
         				 String[] lKeyFeatures = { "Yes", "No" };
         				 mStockViewTable.createRow();
         				 mStockViewTable.addView("Visit on Plan day: ", Color.BLACK);
         				 mStockViewTable.addComboBox(lKeyFeatures, Color.BLACK);
         				 mStockViewTable.addRow();
         				String[] lType = { "Owner", "Store Manager", "MSS", "MRSS" };
        				 mStockViewTable.createRow();
        				 mStockViewTable.addView("Participant Type : ", Color.BLACK);
        				 mStockViewTable.addComboBox(lType, Color.BLACK);
        				 mStockViewTable.addRow();
        				String[] lAMSStatus = { "Correct", "Wrong" };
        				 mStockViewTable.createRow();
        				 mStockViewTable.addView("AMS Deployment Status : ", Color.BLACK);
        				 mStockViewTable.addComboBox(lAMSStatus, Color.BLACK);
        				 mStockViewTable.addRow();
        				 mStockViewTable.createRow();
         				 mStockViewTable.addView("ECode : ", Color.BLACK);
         				 mStockViewTable.addEditView("", Color.BLACK);
        				 mStockViewTable.addRow();
        				 mStockViewTable.createRow();
        				 mStockViewTable.addView("UIN : ", Color.BLACK);
        				 mStockViewTable.addEditView("", Color.BLACK);
        				 mStockViewTable.addRow();
        				 mStockViewTable.createRow();
       				 	 mStockViewTable.addView("Name : ", Color.BLACK);
       				 	 mStockViewTable.addEditView("", Color.BLACK);
      				 	 mStockViewTable.addRow();
      				 	mStockViewTable.createRow();
     				 	mStockViewTable.addView("Number : ", Color.BLACK);
     				 	mStockViewTable.addEditView("", Color.BLACK);
    				 	mStockViewTable.addRow();
    				 	mStockViewTable.createRow();
   				 		mStockViewTable.addView("Email : ", Color.BLACK);
   				 		mStockViewTable.addEditView("", Color.BLACK);
  				 	  	mStockViewTable.addRow();
    				 mStockViewTable.createRow();
 				 		mStockViewTable.addView("Training Model : ", Color.BLACK);
 				 		mStockViewTable.addEditView("", Color.BLACK);
				 	  	mStockViewTable.addRow();
 				 	// One score array feeds all four rating spinners, so each offers 1 to 5, and
 				 	// the selected label text is what gets sent.
 				 	String[] lScore = { "1", "2", "3", "4", "5" };
   				 mStockViewTable.createRow();
   				 mStockViewTable.addView("Product Knowledge : ", Color.BLACK);
				 mStockViewTable.addComboBox(lScore, Color.BLACK);
				 mStockViewTable.addRow();
				 mStockViewTable.createRow();
   				 mStockViewTable.addView("Soft Skill : ", Color.BLACK);
 				 mStockViewTable.addComboBox(lScore, Color.BLACK);
 				 mStockViewTable.addRow();
 				 mStockViewTable.createRow();
   				 mStockViewTable.addView("Role Play : ", Color.BLACK);
 				 mStockViewTable.addComboBox(lScore, Color.BLACK);
 				 mStockViewTable.addRow();
 				 mStockViewTable.createRow();
   				 mStockViewTable.addView("Grooming Score : ", Color.BLACK);
 				 mStockViewTable.addComboBox(lScore, Color.BLACK);
 				 mStockViewTable.addRow();
  				 mStockViewTable.createRow();
 				 	mStockViewTable.addView("Feedback : ", Color.BLACK);
 				 	mStockViewTable.addEditView("", Color.BLACK);
				 	  	mStockViewTable.addRow();
         				
         				break;
         			}
         		}
             }
         };	
    }
    
	
	/**
	 * Only the update button's id is acted on; any other view passed here does nothing.
	 */
	public void onStockMainClick(View view)
	 {
		super.onAttachedToWindow();
		 switch(view.getId())
		  {
		
		  	case R.id.btn_stock_update:
		  	{
		  		
		  		startDataupdate();
		  		break;
		  	}
		  }
	 }
	

	
	private void startDataupdate()
	{
		   // The read, validate and upload sequence runs on a worker thread, so the addToServer
		   // call is made off the UI thread. Results come back only as status messages.
		   Thread t = new Thread(new Runnable()
		   {    
		       @Override
		       public void run()
		       {
		    	   try
		    	   {
		    		   SharedPreferences prefs = getSharedPreferences(
		    			      "com.lordalix.cremica.app", Context.MODE_PRIVATE);
		   	      
		   	      
		   		      String lSharedCode= null;
		   		      // When a key is absent, code becomes "error" and sssid becomes -1; that -1
		   		      // is then what gets sent as access.
		   		      int lSharedSSSId = -1;
		   		      
		   	         if (prefs != null)
		   	         {
		   	       	 
		   	       	  lSharedCode = prefs.getString("code", "error");
		   	       	  lSharedSSSId = prefs.getInt("sssid", -1);
		   	         }
		   		     
		   	         {
		   	        	 
		   	        	 // lNames and lValues are parallel lists: each name is added together with
		   	        	 // its value at the same position, and addToServer receives both.
		   	        	 List < String > lNames = new ArrayList < String >();
		   	 			List <String > lValues = new ArrayList < String >();
		   	 			String lData;
		   	 			sendhandlerMessage(1, "Extracting data....");
		   	 			
		   	 			lNames.add("rtuin");
	   	 				lValues.add(lSharedCode);
		   	 		  	int lDay =  svUtilities.getDay();
	        		    String lMonth =  svUtilities.getMonth();
	                	int lYear =  svUtilities.getYear();
	                	// date as yyyyMMdd
	                	String lentry =""+lYear;
	                	
	                	// Month arrives as a String and is parsed only for the padding test: "3"
	                	// appends "03" while "11" appends as is, and day 7 appends "07". A
	                	// non-numeric month throws NumberFormatException and ends in the catch
	                	// below.
	                	if(Integer.parseInt(lMonth) < 10)
	                	{
	                		lentry +=("0"+lMonth);
	                	}
	                	else
	                	{
	                		lentry +=lMonth;
	                	}
	                	if(lDay < 10)
	                	{
	                		lentry +=("0"+lDay);
	                	}
	                	else
	                	{
	                		lentry +=lDay;	
	                	}
	                	
	                	lNames.add("date");
		   	 			lValues.add(lentry);
		   	 			String lCheck; 
		   	 			// input cells of the form rows, three view ids apart
		   	 			int lIndex = 102;
		   	 			
		   	 			// The shown label (for example "Yes") is sent rather than a position. A
		   	 			// missing view or an empty selection throws here and ends with the generic
		   	 			// failure message.
		   	 			Spinner lStoreSpinner = (Spinner)findViewById(lIndex);
		   	 			lData =lStoreSpinner.getSelectedItem().toString();
	   	 				lNames.add("asperplan");
	   	 				lValues.add(lData);
	   	 				
	   	 				lIndex=lIndex+3;
	   	 				lStoreSpinner = (Spinner)findViewById(lIndex);
		   	 			lData =lStoreSpinner.getSelectedItem().toString();
	   	 				lNames.add("type");
	   	 				lValues.add(lData);
	   	 				
	   	 				lIndex=lIndex+3;
	   	 				lStoreSpinner = (Spinner)findViewById(lIndex);
		   	 			lData =lStoreSpinner.getSelectedItem().toString();
	   	 				lNames.add("amscorrect");
	   	 				lValues.add(lData);
	   	 				
	   	 				lIndex=lIndex+3;
		   	 			EditText lMessageBox = (EditText)findViewById(lIndex);
		   	 			String lString = lMessageBox.getText().toString();
	   	 				lNames.add("ecode");
	   	 				lValues.add(lString);
	   	 				
	   	 				lIndex=lIndex+3;
	   	 				lMessageBox = (EditText)findViewById(lIndex);
		   	 			// Kept in its own variable because the UIN is reused below in both lCheck
		   	 			// and autonum.
		   	 			String lUIN = lMessageBox.getText().toString();
	   	 				lNames.add("uin");
	   	 				lValues.add(lUIN);
	   	 				   	 				
	   	 				lIndex=lIndex+3;
	   	 				lMessageBox = (EditText)findViewById(lIndex);
	   	 				lString = lMessageBox.getText().toString();
		   	 			lNames.add("name");
		   	 			lValues.add(lString);
		   	 			// Validation is nested: an empty name stops before the number is read, an
		   	 			// empty number stops before the rest, and only the first missing field is
		   	 			// reported. Ecode, UIN, email and model are never checked.
		   	 			if(lString.length() > 0)
		   	 			{
		   	 				lIndex=lIndex+3;
			   	 			lMessageBox = (EditText)findViewById(lIndex);
			   	 			String lString1 = lMessageBox.getText().toString();
			   	 			lNames.add("number");
			   	 			lValues.add(lString1);
			   	 			if(lString1.length() > 0)
			   	 			{
			   	 				lIndex=lIndex+3;
				   	 			lMessageBox = (EditText)findViewById(lIndex);
				   	 			String lString2 = lMessageBox.getText().toString();
				   	 			lNames.add("email");
				   	 			lValues.add(lString2);
				   	 			   	 				
				   	 			lIndex=lIndex+3;
				   	 			lMessageBox = (EditText)findViewById(lIndex);
				   	 			lString2 = lMessageBox.getText().toString();
				   	 			lNames.add("model");
				   	 			lValues.add(lString2);
				   	 			   	 				
				   	 			lIndex=lIndex+3;
				   	 			Spinner lStoreSpinner2 = (Spinner)findViewById(lIndex);
				   	 			lData =lStoreSpinner2.getSelectedItem().toString();
				   	 			lNames.add("productknowledge");
				   	 			lValues.add(lData);
				   	 			   	 				
				   	 				lIndex=lIndex+3;
				   	 		   	Spinner lStoreSpinner3 = (Spinner)findViewById(lIndex);
				   	 			lData =lStoreSpinner3.getSelectedItem().toString();
				   	 			lNames.add("softskill");
				   	 			lValues.add(lData);
				   	 			
				   	 			lIndex=lIndex+3;
				   	 		   	Spinner lStoreSpinner4 = (Spinner)findViewById(lIndex);
				   	 			lData =lStoreSpinner4.getSelectedItem().toString();
				   	 			lNames.add("roleplay");
				   	 			lValues.add(lData);
				   	 			
				   	 			lIndex=lIndex+3;
				   	 		   	Spinner lStoreSpinner5 = (Spinner)findViewById(lIndex);
				   	 			lData =lStoreSpinner5.getSelectedItem().toString();
				   	 			lNames.add("grooming");
				   	 			lValues.add(lData);
				   	 			   	 				
				   	 			lIndex=lIndex+3;
				   	 			lMessageBox = (EditText)findViewById(lIndex);
				   	 			String lString6 = lMessageBox.getText().toString();
				   	 			lNames.add("feedback");
				   	 			lValues.add(lString6);
				   	 				
				   	 			// Only when feedback is present are the bookkeeping fields added
				   	 			// and the upload attempted. rfeedback starts as "No", the value
				   	 			// svRTFeedback filters on.
				   	 			if(lString6.length() > 0)
				   	 			{
				   	 				lNames.add("rfeedback");
				   	 				lValues.add("No");
				   	 				
				   	 				lNames.add("access");
			   	 					lValues.add(""+lSharedSSSId);
				   	 				
				   	 				// Passed to addToServer alongside the row and built from the
				   	 				// same code, UIN and date that make up autonum.
				   	 				lCheck = "rtuin="+lSharedCode+" AND uin="+lUIN+" AND date="+lentry;
				   	 				
				   	 			    lNames.add("autonum");
				   	 			   	// Concatenates date, shared code and UIN with no separator, so
				   	 			   	// for code "A1" and UIN "42" it is the eight-digit date
				   	 			   	// followed by "A142". svRTFeedback matches this value when it
				   	 			   	// marks the row as answered.
				   	 			   	lValues.add(""+lentry+""+lSharedCode+""+lUIN);
					   				
				   	 			   lNames.add("modifiedtime");
			   	 					lValues.add("0");
			   	 					
				   	    	 		// The table name carries the current year, so the record lands
				   	    	 		// in rt_assessment_ plus the year of submission. Only a return
				   	    	 		// of 1 is reported as success; every other value is reported
				   	    	 		// as failure.
				   	    	 		int lRet = svMobileServer.addToServer(mMessenger,"rt_assessment_"+lYear, "data", lCheck, lNames, lValues);
				   	        	 	if (lRet== 1)
				   	        	 	{
				   	        	 		sendhandlerMessage(1, "Data Updated on server");
				   	        	 	}
				   	        	 	else
				   	        	 	{
				   	        	 		sendhandlerMessage(1, "Unable to update data.");
				   	        	 	}
				   	 			}
				   	 			else
				   	 			{
				   	 				sendhandlerMessage(1, "Enter the Feedback.");
				   	 			}
		   	 				}
		   	 				else
		   	 				{
		   	 					sendhandlerMessage(1, "Enter the Number.");
		   	 				}
		   	 			}
		   	 			else
		   	 			{
		   	 				sendhandlerMessage(1, "Enter the Name.");
		   	 			}
		   	 			
		   	         }
		    	   }
		    	   catch(Exception e)
		    	   {
		    		   // Any exception above, whether from a missing view, an empty spinner or an
		    		   // unparsable month, ends here with the same text as a failed upload.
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
		 // Cleared after super.onDestroy, so the activity drops its reference to the Messenger
		 // created in onCreate.
		 mMessenger = null;
	  }

}
