/*
 * Collects a feedback form tied to a pending assessment record and then marks that record as
 * answered. On a worker thread, loadStockData fetches rows from the current year's rt_assessment
 * table whose rfeedback is "No" and whose uin equals the stored code, filling gHeaderlist and
 * gModellist. Only on success does it ask the handler to build a seven-row form. The update button
 * runs startDataupdate, which reads the form back by view id, requires duration and feedback, adds
 * a row to rt_feedback_ plus the year, and then sets rfeedback to "Yes" on the assessment row
 * whose autonum equals gModellist entry 18. gModellist carries state from the load to the update,
 * so an update needs a successful load first.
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

public class svRTFeedback extends svUITemplateBlank
{
    private static final int FILE_SELECT_CODE = 0;
   
    List<String> gHeaderlist = new ArrayList<String>();
    /**
     * Filled by getDatafromServer in loadStockData. startDataupdate reads positions 0, 1 and 18,
     * so an update before a successful load, or with fewer than 19 entries, throws and reports
     * "Unable to update data."
     */
    List<String> gModellist = new ArrayList<String>();
    
    svRTFeedback gUpdateActivity;
    svTable mStockViewTable;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_table_fixed);
        // Created on the main thread before the Messenger wraps it, so handler work such as
        // building the form runs on the UI thread.
        createMessageHandler();
         mMessenger = new Messenger(gMessageHandler);
        if (savedInstanceState != null)
        {
         	gModellist.clear();
        	gHeaderlist.clear();
        	
        }
        gUpdateActivity = this;
        // Must exist before the load thread's message 2 arrives, because case 2 appends rows to
        // it.
        mStockViewTable = new svTable(gUpdateActivity, 100, R.id.layout_stock_table);
        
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
     * Runs on the worker thread started by startPhotLoading, so the server fetch is made off the
     * UI thread.
     */
    private void loadStockData()
    {
    	try
    	{
            int lYear =  svUtilities.getYear();
   		      
	         SharedPreferences prefs = this.getSharedPreferences(
		      "com.lordalix.cremica.app", Context.MODE_PRIVATE);
	      
	      
		      String lSharedType = null;
		      String lSharedCode= null;
	         if (prefs != null)
	         {
	       	  lSharedType = prefs.getString("type", "error");
	       	  lSharedCode = prefs.getString("code", "error");
	         }
	         // The filter selects current-year assessment rows still marked rfeedback "No" whose
	         // uin is this user's stored code. A missing code becomes "error" inside the filter.
	         // The results stay in the two list fields for startDataupdate.
	         int lRet = svMobileServer.getDatafromServer(mMessenger,"rt_assessment_"+lYear, "data", "rfeedback=\"No\" AND uin="+lSharedCode, gHeaderlist, gModellist, "", false, "");
	         // Any return other than 1 leaves the form unbuilt, so a later update finds no input
	         // views and fails in its catch.
	         if (lRet != 1)
	         {
	         	sendhandlerMessage(1, "Unable to get data.");
	         }
	         else
	         {
	         	// The form is requested first, then the prompt, in the order the handler receives
	         	// them.
	         	sendhandlerMessage(2, "");
	         	sendhandlerMessage(1, "Please enter details and press update.");
	         }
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
         				 
         				// Seven rows whose input cells startDataupdate reads at ids 102, 105, 108,
         				// 111, 114, 117 and 120, in this order: RT Visited, Duration, sell help,
         				// keep stock, behavior, want again, Feedback. Any change to this order
         				// must be mirrored there.
         				String[] lKeyFeatures = { "Yes", "No" };
        				 mStockViewTable.createRow();
        				 mStockViewTable.addView("RT Visited ", Color.WHITE);
        				 mStockViewTable.addComboBox(lKeyFeatures, Color.WHITE);
        				 mStockViewTable.addRow();
        				 
        				
        				 mStockViewTable.createRow();
 				 		mStockViewTable.addView("Duration (min) ", Color.WHITE);
 				 		mStockViewTable.addEditView("", Color.BLACK);
				 	  	mStockViewTable.addRow();

         				// Shared by three spinners, each offering Yes, No and Maybe.
         				String[] lType = { "Yes", "No", "Maybe" };
        				 mStockViewTable.createRow();
        				 mStockViewTable.addView("RT help you to Sell", Color.WHITE);
        				 mStockViewTable.addComboBox(lType, Color.WHITE);
        				 mStockViewTable.addRow();
        				 
        				 
        				 mStockViewTable.createRow();
        				 mStockViewTable.addView("Keep Stock of Training Model ", Color.WHITE);
        				 mStockViewTable.addComboBox(lType, Color.WHITE);
        				 mStockViewTable.addRow();
                        
        				 
        				 String[] lBehaviour = { "Excellent", "Good", "Average","Bad" };
         				 mStockViewTable.createRow();
         				 mStockViewTable.addView("RT Behavior", Color.WHITE);
         				 mStockViewTable.addComboBox(lBehaviour, Color.WHITE);
        				 mStockViewTable.addRow();
 				 		
        				 mStockViewTable.createRow();
         				 mStockViewTable.addView("Want RT Training again? ", Color.WHITE);
         				 mStockViewTable.addComboBox(lType, Color.WHITE);
				 		 mStockViewTable.addRow();
 				 		
				 		 mStockViewTable.createRow();
         				 mStockViewTable.addView("Feedback : ", Color.WHITE);
         				 mStockViewTable.addEditView("", Color.BLACK);
				 	  	 mStockViewTable.addRow();
        				
        				break;
         			}
         		}
             }
         };	
    }
    
	
	/**
	 * Only the update button's id is acted on; other views do nothing.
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
		   // Both server calls and all form reads run on this worker thread; outcomes are reported
		   // only through status messages.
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
		   		      
		   	         if (prefs != null)
		   	         {
		   	       	 
		   	       	  lSharedCode = prefs.getString("code", "error");
		   	       	 
		   	         }
		   		     
		   	         {
		   	        	 
		   	        	 List < String > lNames = new ArrayList < String >();
		   	 			List <String > lValues = new ArrayList < String >();
		   	 			String lData;
		   	 			
		   	 			lNames.add("visitcode");
	   	 				// Entry 18 of the loaded list is the key tying the two tables: it is sent
	   	 				// as visitcode, used in lCheck, and matched against autonum in the later
	   	 				// update. Positions 0, 1 and 18 are where svRTAssesment adds rtuin, date
	   	 				// and autonum to its name list.
	   	 				lValues.add(gModellist.get(18));
	   	 				
	   	 				lNames.add("uin");
	   	 				// Here uin is this user's own stored code, while rtuin comes from the
	   	 				// loaded row.
	   	 				lValues.add(lSharedCode);
	   	 				
	   	 				lNames.add("rtuin");
	   	 				lValues.add(gModellist.get(0));
	   	 				
		   	 			sendhandlerMessage(1, "Extracting data....");
		   	 			
		   	 		  	int lDay =  svUtilities.getDay();
	        		    String lMonth =  svUtilities.getMonth();
	                	int lYear =  svUtilities.getYear();
	                	// date as yyyyMMdd
	                	String lentry =""+lYear;
	                	
	                	// Same padding as the assessment form: year, then month and day each
	                	// padded to two digits. A non-numeric month throws and ends in the catch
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
		   	 			
		   	 			// visitdate carries the loaded row's entry 1, while date above is today's.
		   	 			lNames.add("visitdate");
	   	 				lValues.add(gModellist.get(1));
		   	 			
		   	 			String lCheck; 
		   	 			// input cells of the form rows, three view ids apart
		   	 			int lIndex = 102;
		   	 			
		   	 			Spinner lStoreSpinner = (Spinner)findViewById(lIndex);
		   	 			lData =lStoreSpinner.getSelectedItem().toString();
	   	 				lNames.add("visited");
	   	 				lValues.add(lData);
	   	 				
	   	 				lIndex=lIndex+3;
	   	 				EditText lMessageBox = (EditText)findViewById(lIndex);
	   	 				String lString = lMessageBox.getText().toString();
	   	 				lNames.add("duration");
	   	 				lValues.add(lString);
	   	 				// Only duration and feedback are required. An empty duration stops before
	   	 				// the remaining spinners are read, and "Enter the duration." is reported.
	   	 				if(lString.length() > 0)
	   	 				{
	   	 				
	   	 					lIndex=lIndex+3;
		   	 				lStoreSpinner = (Spinner)findViewById(lIndex);
			   	 			lData =lStoreSpinner.getSelectedItem().toString();
		   	 				lNames.add("helpyou");
		   	 				lValues.add(lData);
		   	 				
		   	 				
		   	 				lIndex=lIndex+3;
		   	 				lStoreSpinner = (Spinner)findViewById(lIndex);
			   	 			lData =lStoreSpinner.getSelectedItem().toString();
		   	 				lNames.add("keepstock");
		   	 				lValues.add(lData);
		   	 				
		   	 				
		   	 				lIndex=lIndex+3;
		   	 				lStoreSpinner = (Spinner)findViewById(lIndex);
			   	 			lData =lStoreSpinner.getSelectedItem().toString();
		   	 				lNames.add("behavior");
		   	 				lValues.add(lData);
		   	 				
		   	 				lIndex=lIndex+3;
		   	 				lStoreSpinner = (Spinner)findViewById(lIndex);
			   	 			lData =lStoreSpinner.getSelectedItem().toString();
		   	 				lNames.add("wantagain");
		   	 				lValues.add(lData);
		   	 				
		   	 				lIndex=lIndex+3;
		   	 				lMessageBox = (EditText)findViewById(lIndex);
	   	 					String lString6 = lMessageBox.getText().toString();
	   	 					lNames.add("feedback");
	   	 					lValues.add(lString6);
	   	 				
				   	 		if(lString6.length() > 0)
				   	 		{
				   	 				lNames.add("access");
			   	 					// access is the literal "na" here, whereas the assessment form
			   	 					// sends the stored sssid.
			   	 					lValues.add("na");
				   	 				
				   	 				
				   	 				// The check passed with the new row uses the same entry-18
				   	 				// value that is sent as visitcode.
				   	 				lCheck = "visitcode="+gModellist.get(18);
			   	 					
				   	 			   lNames.add("modifiedtime");
			   	 					lValues.add("0");
			   	 					
				   	    	 		int lRet = svMobileServer.addToServer(mMessenger,"rt_feedback_"+lYear, "data", lCheck, lNames, lValues);
				   	        	 	if (lRet== 1)
				   	        	 	{
				   	        	 		sendhandlerMessage(1, "Data Updated on server");
				   	        	 		
				   	        	 		
				   	        	 		// This second call runs only after the feedback row was
				   	        	 		// added. Setting rfeedback to "Yes" takes the assessment
				   	        	 		// row out of the rfeedback="No" filter that loadStockData
				   	        	 		// uses. If this call fails, the feedback row already
				   	        	 		// exists, and only the status text shows the difference.
				   	        	 		List <String> lDataUpdateList = new ArrayList<String>();
				   	    			    List <String> lDataCheckList = new ArrayList<String>();
				   	    			    List <String> lDataUpdateName = new ArrayList<String>();
				   	    			    
				   	    			    	lDataUpdateName.add("rfeedback");
				   	    			    	lDataUpdateList.add("Yes");
				   	    			    	
				   	    					 lDataUpdateName.add("modifiedtime");
					   	    			      lDataUpdateList.add("0");
					   	    			    
				   	    			    int lRet1 = svMobileServer.updateDataOnServer(mMessenger,"rt_assessment_"+lYear, "data", "autonum="+gModellist.get(18), lDataUpdateName, lDataUpdateList, lDataCheckList, "");
				   	    			    if (lRet1== 1)
				   					    {
				   	    			    		sendhandlerMessage(1, "Successfully updated on server..");
				   					    }
				   					    else
				   					    {
				   					    	sendhandlerMessage(1, "Unable to update database.");	
				   					    }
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
		   	 					sendhandlerMessage(1, "Enter the duration.");
		   	 				}
		   	 			
		   	         }
		    	   }
		    	   catch(Exception e)
		    	   {
		    		   // Covers an empty or short gModellist, a missing form view or an unparsable
		    		   // month alike.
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
