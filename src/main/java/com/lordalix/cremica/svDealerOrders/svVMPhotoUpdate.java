/*
 * Loads a list of VM codes from the server and lets the user pick one as the main category before
 * moving on to svVMPhotoUpdateCategories. onCreate hides the outlet label and box, labels the
 * update button Next and starts a background fetch that fills gHeaderValues and gStringValues. The
 * fetch result goes to the UI-thread handler, which builds the selectable list from the first
 * column of each row. A tap on the list stores its position in gPos. Next reads the category at
 * gPos, saves it with its position to shared preferences and starts the categories screen.
 */
package com.lordalix.cremica.svDealerOrders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.template.svTemplatizedInput2Column;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

public class svVMPhotoUpdate extends svTemplatizedInput2Column {
     svVMPhotoUpdate gUpdateActivity;
    boolean gIsAdding;
    /**
     * The row index last tapped in the list; it is -1 on a fresh start until a tap sets it.
     */
    int gPos; 
    int gPos2;
    String gOutlet;
    String gOutletName;
    /**
     * All fetched cells in one flat list, row after row; the number of headers gives the row
     * width.
     */
    List<String> gStringValues = new ArrayList<String>();
    List<String> gHeaderValues = new ArrayList<String>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        
        
        // Set up the UI to listen to the message queue
        createMessageHandler();
        
        mMessenger = new Messenger(gMessageHandler);
        
        // Initialize
        gIsAdding = false;
        bAllowGallery = false;
        
        gUpdateActivity = this;
        
        SharedPreferences lPrefs = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
       // On recreation the positions come from the launching intent's extras, not from
       // savedInstanceState, and getInt returns 0 for a missing key.
       if (savedInstanceState == null)
       {
    	    gPos = -1;
    	    gPos2 = -1;
       }
       else
       {
          Intent lIntent = getIntent();
          Bundle lExtras = lIntent.getExtras();
          gPos = lExtras.getInt("VMSelECTPOS1");
          gPos2 = lExtras.getInt("VMSelECTPOS2");
       }
        // Cleared before the fetch so that a second load does not append to old values.
        gHeaderValues.clear();
        gStringValues.clear();
        if (lPrefs != null) {
        	lPrefs.getString("type", "error");
            lPrefs.getString("code", "error");
        }

         TextView lViewText = (TextView) findViewById(R.id.TextView01);
         lViewText.setVisibility(View.GONE);
	    
	 EditText lMessageBox = (EditText)findViewById(R.id.txt_outlet_code);
	 lMessageBox.setVisibility(View.GONE);

	    Button lButton = (Button) findViewById(R.id.btn_stock_update);
	    lButton.setText("Next");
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
    
    
    private void loadStockData() {
    	int lStatus = 0;
    	try
    	{
    		getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE); 
    		svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gUpdateActivity,mMessenger);
    		sendhandlerMessage(1,"Fetching data.. ");
    	         	 // Status 1 means data arrived, 2 means no rows, 0 means no connection, and
    	         	 // any other value means a failed fetch.
    	         	 lStatus = lToeknServer.getDatafromServer(svServerPaths.getVMCodes(gUpdateActivity), "",gHeaderValues,gStringValues,"",false);
    	        
    	        if (lStatus != 1)
    	        { 
    	        	if (lStatus == 2)
    	        {
    	        	sendhandlerMessage(1,"No Data Found.");
    	        	// Message 3 hides the Next button and then also builds the (empty) list
    	        	// through case 4.
    	        	sendhandlerMessage(3, "");
    	        }
    	        	else if (lStatus == 0)
     	        	{
    	        		sendhandlerMessage(1,"Could Not Connect.");
    	        		sendhandlerMessage(5, "");
     	        	}
    	        	else
    	        	{
    	        		sendhandlerMessage(1,"Unable to Fetch Data.");
    	        		sendhandlerMessage(5, "");
    	        	}
    	        	return;
    	        	    		
    	        }
    		
    		    	sendhandlerMessage(1,"Data Received ");
    	        	// Case 4 builds the list and does not read this text.
    	        	sendhandlerMessage(4, "Please enter details and press update.");
    	    	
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
            	Bundle lData = msg.getData();
                switch (msg.arg1) {
                case 1:
                    sendStatusMessage(lData.getString("message"));
                	break;
                case 2:
                	svUtils.dialogBoxNormal(gUpdateActivity,lData.getString("message"));
                	break;
                	
                case 3:
                	
                	 Button lButton = (Button) findViewById(R.id.btn_stock_update);
        	         lButton.setVisibility(View.GONE);
                	 // falls through to build the list
                case 4:
                	  // Values are stored row by row; take the first column of each row
                	  int lSize = gStringValues.size()/gHeaderValues.size();
                	 
                	  
                	  // Example: with 3 headers and 12 values there are 4 rows, and the names are
                	  // taken from indices 0, 3, 6 and 9.
                	  String pNameList[] = new String[lSize];
                	  int lIndex =0;
                	  
                	  for (int j=0;j < lSize;j++)
                	  {
                		  
                		  pNameList[j]= gStringValues.get(lIndex);
                		  lIndex+=gHeaderValues.size();
                	  }
                	
                	  
                	   // The list built here is looked up below by id 102, the same id read in the
                	   // catch block of startDataupdate.
                	   addInputRowList("ComboR","Type",pNameList,"Type");
                	   
                	   ListView  lListView = (ListView) gUpdateActivity.findViewById(102);
                	   
                	   lListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
                	   {
                	          public void onItemClick(AdapterView<?> adapter, View v,int position, long arg3) {
                	        	  // Only the position is stored; startDataupdate turns it back
                	        	  // into a value from gStringValues.
                	        	  gPos = position;
                	        }
                	    });
                	   break;
                	 
                case 9999:
                	svUtils.dialogBoxNormal(gUpdateActivity,lData.getString("message"));
                	break;
                }
            }
		};
	}
    
    
    public void onStockMainClick(View view) 
    {
        super.onAttachedToWindow();
               
        int lClicked = view.getId();

       // Clicks within 4000 ms of the last accepted one are ignored, for example a second tap 2
       // seconds after the first.
       if (((SystemClock.elapsedRealtime() -  mLastClickTime) < 4000) )
       {
          return;
       }
       mLastClickTime = SystemClock.elapsedRealtime();
       
       switch (lClicked) 
       {
       	      case R.id.btn_stock_update:
    	         // startDataupdate runs on this thread, so the flag is set and reset around one
    	         // call.
    	         if (gIsAdding == false)
    	         {
    	        	  gIsAdding = true;
    	        	  startDataupdate();
    	         	 gIsAdding = false;
    	         }
    	        break;
       	
       }
    }
    
  
    private void startDataupdate()
    {
    	try
    	{
    		 
    		SharedPreferences 	lPrefs = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE); 
    		if (lPrefs != null) {
    		lPrefs.getString("code", "error");
    		}
    		     int lPOs = gPos; 
    		 	// The first cell of the chosen row is at gPos times the row width. Example: gPos 2
    		 	// with 3 headers reads index 6. With gPos -1 the index is -3, get throws, and the
    		 	// catch leaves nothing saved or opened.
    		 	String lCategory= gStringValues.get(gPos * gHeaderValues.size());
    		 	
    		 	// Remember the selected category for the next screen
    		 	SharedPreferences.Editor lEdit = lPrefs.edit();

   		        lEdit.putString("VMMAINCATEGORY", lCategory);
   		        
   		        lEdit.putInt("VMCATPOS", lPOs);
   			    // commit writes synchronously, so the category and position are stored before the
   			    // next activity starts and reads them.
   			    lEdit.commit();
    			 
    			 Intent lIntent = new Intent(this, svVMPhotoUpdateCategories.class);
    	 	     lIntent.putExtra("Book", "outletmaster");
     		    lIntent.putExtra("Sheet", "data");
     		    lIntent.putExtra("Query", "TL".toLowerCase()+"=");
     		    lIntent.putExtra("Columnvalues", "");
     		    lIntent.putExtra("Selector", "Name ");
     		    lIntent.putExtra("Title", "Outlet List");
     		    
     		    // This screen is not finished, so Back from the categories screen returns here.
     		    startActivity(lIntent);
    	    
    	}
    	catch(Exception e)
    	{
    		 // The catch only reads the list's selection and does nothing with it.
    		 ListView lList = (ListView) gUpdateActivity.findViewById(102);
    		 if (lList != null) {
    			 lList.getSelectedItemPosition();
    		 }
    		 
    	}
    	
    }
	
    
    /**
     * Opens svMarkStoreFinalVM with the same outlet-list extras used for the categories screen.
     */
    public void DealerFinal()
    {
    	 Intent lIntent = new Intent(this, svMarkStoreFinalVM.class);
	  	 	     lIntent.putExtra("Book", "outletmaster");
    		    lIntent.putExtra("Sheet", "data");
    		    lIntent.putExtra("Query", "TL".toLowerCase()+"=");
    		    lIntent.putExtra("Columnvalues", "");
    		    lIntent.putExtra("Selector", "Name ");
    		    lIntent.putExtra("Title", "Outlet List");
	   
	    startActivity(lIntent);
    }
    
    
    @Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		mMessenger = null;
	}
	

	
}
