/*
 * Loads the stored user's active outlets on a worker thread, builds an entry form from them on the
 * UI thread, and uploads the entered visit days on another worker thread. The loader fills
 * gHeaderlist and gModellist, which the handler's case 2 and the upload thread then read. Both
 * lists are flat: each row takes as many entries as there are headers. The worker threads report
 * only through sendhandlerMessage, and the handler turns arg1 1 into status text and arg1 2 into
 * the form.
 */
package com.lordalix.cremica.outlets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svUITemplateBlank;
import com.lordalix.cremica.utilities.svUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class svPJPUpdate extends svUITemplateBlank
{	


	String gFilename;
	int gPosition;
	svPJPUpdate gUpdateActivity;

	svTable mStockViewTable;
	/**
	 * Outlet values row after row; entries 0 and 1 of each row form the outlet label.
	 */
	List<String> gModellist = new ArrayList<String>();
	String gSheetName;

	List<String> gHeaderlist = new ArrayList<String>();
	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_stock_update);
        
		this.createMessageHandler();		
		// The Messenger wraps the handler, so it must be created after createMessageHandler or it
		// would wrap no handler.
		this.mMessenger = new Messenger(this.gMessageHandler);
		this.gUpdateActivity = this;
		//set Table and View.Table should be declared in super class.
		mStockViewTable = new svTable(this.gUpdateActivity,100,R.id.layout_stock_table);
		
		
		TextView lViewText = (TextView)findViewById(R.id.TextView01);
		lViewText.setVisibility(View.GONE);
		
		EditText lMessageBox = (EditText)findViewById(R.id.txt_outlet_code);
		lMessageBox.setVisibility(View.GONE);
		// Loading starts at once; the form rows appear only when the loader posts arg1 2 to the
		// handler.
		startPhotLoading();
	}
	
	/**
	 * Loads the outlet list on a background thread.
	 */
	private void startPhotLoading() 
	{
		Thread t = new Thread(new Runnable() 
		{
			public void run() 
			{
				loadStockData();
			}
		});
		t.start();
	}

	/**
	 * Loads the active outlets of this user from the server.
	 */
	private void loadStockData()
	{
		try
		{
			
						
			gModellist.clear();
			gHeaderlist.clear();
			
			String lCode = null;
			String lInternalType = null;
			SharedPreferences prefs =
					getSharedPreferences(
							"com.lordalix.cremica.app", Context.MODE_PRIVATE);
			if(prefs!=null)
			{
				prefs.getString("name","error");
				lCode = prefs.getString("code","error");
				lInternalType = prefs.getString("internaltype","error");
			}
			
			// For internal type RT the short-circuit skips the fetch and the else branch runs with
			// the just-cleared lists, so the form gets only its heading rows. For other types any
			// result other than 1 is reported as a failure. The last argument names a per-user
			// cache file, e.g. code 12 gives "allactiveoutlets12.bin".
			if(lInternalType.compareToIgnoreCase("RT")!=0 && svMobileServer.getDatafromServer(mMessenger, "outletmaster","data", "tluin="+lCode+" AND active=\"yes\"", gHeaderlist,  gModellist, "allactiveoutlets"+lCode+".bin",false,"")!=1)
	    	{
	    		this.sendhandlerMessage(1,"Unable to get data.");		    			    	
	    	}
	    	else
	    	{
				this.sendhandlerMessage(1,"Initializing Input Form.");									
				
	        	// The form is built by the handler because view changes must run on the UI thread,
	        	// not this worker.
	        	this.sendhandlerMessage(2,"update");
	        	this.sendhandlerMessage(1,"Please enter the stock and press update.");
	    	}
		}
		catch(Exception e)
		{
			this.sendhandlerMessage(1,"Unable to load data.Poor connectivity.");
		}
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
	}


	
	/**
	 * Create a Handler to process status messages from background threads
	 */
	private void createMessageHandler() 
	{

		gMessageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) 
			{
				Bundle data = msg.getData();
				
				switch(msg.arg1)
				{
					case 1:
					{
						sendStatusMessage(data.getString("message"));					
						break;
					}
					case 2:
					{			
						mStockViewTable.createRow();
						mStockViewTable.addView("Start Date (dd-MMM-yyyy)", Color.WHITE);						
				        // The start date field is prefilled with a sample in the format that the
				        // upload checks.
				        mStockViewTable.addEditView("01-May-2015", Color.BLACK);
						mStockViewTable.addRow();
						//view Column
						mStockViewTable.createRow();
						mStockViewTable.addView("Outlet", Color.WHITE);
						mStockViewTable.addView("Visit Day", Color.WHITE);
						mStockViewTable.addRow();
						//view data
						int k=0,i,lSize;
						// An empty header list gives no outlet rows.
						lSize = gHeaderlist.isEmpty() ? 0 : gModellist.size()/gHeaderlist.size();						
						for(i=0;i<lSize;i++)
						{
							mStockViewTable.createRow();
							// The label is "code-name"; the upload later takes the text before the
							// first '-' as the outlet code.
							mStockViewTable.addView(gModellist.get(k) + "-" + gModellist.get(k+1), Color.WHITE);
							mStockViewTable.addEditView("0", Color.BLACK);
							mStockViewTable.addRow();
							k += gHeaderlist.size();
						}
						break;
					}
				}
			}
		};
	}
    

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

	
	/**
	 * Uploads the visit days entered for each outlet.
	 */
	private void startDataupdate() 
	{
		Thread t = new Thread(new Runnable() {
			public void run()
			{
				try
				{
					
					sendhandlerMessage(1, "Extracting quantity....");
					
					// The view with id 102 is read as the start date.
					String lDate = ((TextView)findViewById(102)).getText().toString();
					
				
					where:
					//Verify the date.
					{
					// 11 is the length of dd-MMM-yyyy (2+1+3+1+4).
					if(lDate.length()!=11)
					{
						sendhandlerMessage(1, "Format for DOB is dd-MMM-yyyy.eg 04-JAN-1982.");
						// Breaking out of the labelled block skips the upload, so the thread ends
						// with only this message.
						break where;
					}
					SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
					try
					{
					  // The parse only has to succeed; its result is discarded and the typed text
					  // is sent as is.
					  formatter.parse(lDate);
					}
					catch(Exception e)
					{
						sendhandlerMessage(1, "Format for Date is dd-MMM-yyyy.eg 04-JAN-1982.");
						break where;
					}
					
					//Get Quantity
					String lVisitData = "";
					int k=0,i,lSize;
					lSize = gModellist.size()/gHeaderlist.size();
					for(i=0;i<lSize;i++)
					{
						// For row i the label is read from id 107+3i and the visit day from id
						// 108+3i.
						String lModel = ((TextView)findViewById(k+107)).getText().toString();
						String lQuantity = ((EditText)findViewById(k+108)).getText().toString();
						if(lVisitData.length()>0)
						{
							lVisitData += "###";	
						}
						// Rows "A12-Shop" with 3 and "B7-Mart" with 5 give "A12##3###B7##5".
						lVisitData += lModel.split("-")[0];
						lVisitData += "##" + lQuantity;
						k += 3;
					}
					
					
					
					svUtilities.getDay();
					String lMonth = svUtilities.getMonth();
				    int lYear = svUtilities.getYear();
				    
					String lCode = null;
					SharedPreferences prefs =
							getSharedPreferences(
									"com.lordalix.cremica.app", Context.MODE_PRIVATE);
					if(prefs!=null)
					{
						lCode = prefs.getString("code","error");
					}
					
					String lRemarks = "na";
					
					List<String> lNames = new ArrayList<String>();
					List<String> values = new ArrayList<String>();
					lNames.add("uin");						
					lNames.add("date");
					lNames.add("startdate");
					lNames.add("data");
					
					lNames.add("remarks");
					lNames.add("modifiedtime");
					values.add(lCode);
					values.add(svUtilities.getDate());
					values.add(lDate);
					values.add(lVisitData);
					values.add(lRemarks);
					values.add("0");
															
					//Updating to server.
					svMobileServer.addToServer(mMessenger, "pjpupload_"+lMonth+"_"+lYear,"data", "uin="+lCode+" AND startdate="+lDate,lNames,values);
					}
				}
				catch(Exception e)
				{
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

}
