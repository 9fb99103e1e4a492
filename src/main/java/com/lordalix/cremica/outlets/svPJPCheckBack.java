package com.lordalix.cremica.outlets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows for the selected day which outlets the user's location records match the journey plan,
 * which do not, and which planned outlets are still pending.
 */
public class svPJPCheckBack extends svReportCombo
{
	svPJPCheckBack gUpdateActivity;

	protected List<String> gOutletHeaderValues = new ArrayList<String>();
	protected List<String> gOutletValues = new ArrayList<String>();


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

		this.gUpdateActivity = this;
		createMessageHandler();
		//set Table and View.Table should be declared in super class.
		mStockViewTable = new svHTMLTable(this.gUpdateActivity,R.id.layout_stock_table,true);

		String lType = null;
		SharedPreferences prefs =
				getSharedPreferences(
						"com.lordalix.cremica.app", Context.MODE_PRIVATE);
		if(prefs!=null)
		{
			lType = prefs.getString("type", lType);
			prefs.getString("name", lType);
		}
		
		if (savedInstanceState == null) 
		{
			// Assumes the starting intent carries extras, otherwise this throws before the table
			// is built.
			Bundle extras = getIntent().getExtras();
			gColumnValues = extras.getString("Columnvalues"); 
        } 
		else 
        {
			gColumnValues=savedInstanceState.getString("Columnvalues");
		}
		

		mStockViewTable.createRow();
		mStockViewTable.addView("Name", Color.BLACK);
		mStockViewTable.addView("Status", Color.BLACK);
		mStockViewTable.addRow();


		int lDay = svUtilities.getDay();
		Spinner spinnerDays = (Spinner)findViewById(R.id.spin_colors);
		ArrayAdapter<String> spinnerCountShoesArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_dropdown_item,getResources().getStringArray(R.array.arraydays));
		spinnerDays.setAdapter(spinnerCountShoesArrayAdapter);
		// The day array is taken to start at day 1, so day 1 selects index 0; a day beyond the
		// array length would make setSelection fail.
		spinnerDays.setSelection(lDay-1);

		Button btn_store_close = (Button)findViewById(R.id.btn_stock_update);
		btn_store_close.setText("Get Data");

	}

	/**
	 * Start loading list from server
	 */
	@Override
	protected void loadStockData()
	{
		try
		{
			
						
			this.gHeaderValues.clear();
			this.gValues.clear();
			this.sendhandlerMessage(1,"Reading Data...");
			
			

			{
				Spinner spinnerAssetName = (Spinner)findViewById(R.id.spin_colors);
				// The selected spinner text is parsed as an integer below, so every entry in the
				// day array must be numeric or the parse throws and the catch reports poor
				// connectivity.
				String lOutletCode = spinnerAssetName.getSelectedItem().toString(); 
				svUtilities.getDay();
				String lMonth = svUtilities.getMonth();
			    int lYear = svUtilities.getYear();

		   
				String lCode = null;
				SharedPreferences prefs =
						getSharedPreferences(
								"com.lordalix.cremica.app", Context.MODE_PRIVATE);
				if(prefs!=null)
				{
					prefs.getString("name", "error");
					// If prefs were null lCode stays null and the queries below would carry the
					// text "null".
					lCode = prefs.getString("code", "error");
					prefs.getString("type", "error");
				}
			    
				String lSheetName = "";
				String lQuery = "";
				String lDate = svUtilities.getFormattedDate(
			       		            Integer.parseInt(lOutletCode),  Integer.parseInt(lMonth), lYear);
				
				
		    	// Journey books query by the day column equal to "Visit" and cache under a name
		    	// built from year, month, day and code, e.g. 2015, "05", 7 and code 12 give
		    	// "jcp2015_05_7_12"; the fields are separated so different dates or codes get
		    	// different cache names.
		    	if(this.gBookname.startsWith("journey"))
		    	{		    		
		    		lQuery = this.gQuery+
		    				Integer.parseInt(lOutletCode) + "=\"Visit\"";
		    		
		    		lSheetName = "jcp"+lYear+"_"+lMonth+"_"+Integer.parseInt(lOutletCode)+"_"+lCode;
		    	}
		    	else
		    	{
		    		lQuery = this.gQuery+
		    				lDate+" AND uin="+lCode;
		    		lSheetName=""; 
		    	}
				// Status 1: success, 2: no record, 0: no connection.
				int lStatus = svMobileServer.getDatafromServer(mMessenger, this.gBookname,this.gSheetName, lQuery, this.gHeaderValues,  this.gValues, lSheetName,false,"");
			    if(lStatus==2)
			    {
			    	// A storelocation book with no record is retried once against its current
			    	// book; any other book with status 2 falls through with empty lists.
			    	if(gBookname.contains("storelocation"))
			    	{
			    		//Let us get current data. 
			    		lStatus = svMobileServer.getDatafromServer(mMessenger, "storelocation_current",this.gSheetName, lQuery, this.gHeaderValues,  this.gValues, lSheetName,false,"");
			    		if(lStatus!=1)
			    		{
			    			if(lStatus==2)
			    			{
			    				this.sendhandlerMessage(9999,"No Data Found.");
			    			}
					    	else if(lStatus==0)
					    	{
					    		this.sendhandlerMessage(9999,"Could Not Connect.");
					    	}
					    	else
					    	{
					    		this.sendhandlerMessage(9999,"Unable to Fetch Data.");					    		
					    	}
			    			return;
			    		}
			    	}
		    	}
		    	else if(lStatus==0)
		    	{
		    		this.sendhandlerMessage(9999,"Could Not Connect.");
		    		return;
		    	}
		    	else if(lStatus!=1)
		    	{
		    		this.sendhandlerMessage(9999,"Unable to Fetch Data.");
		    		return;
		    	}
		    	
		    	
		    	// Cleared before each fetch so an earlier load does not leave stale rows behind.
		    	gOutletValues.clear();
		    	gOutletHeaderValues.clear();
		    	//Now get the outlets as per locations in that month.
		    	lQuery = "uin="+lCode+" and date="+lDate;		    	
				// Location rows come from a per month book named e.g. storelocation_05_2015,
				// filtered to this user and the chosen date.
				if(svMobileServer.getDatafromServer(mMessenger, "storelocation_"+lMonth+"_"+lYear,"data", lQuery, gOutletHeaderValues,  gOutletValues, "",false,"")!=1)
		    	{
		    		this.sendhandlerMessage(1,"Unable to get data.");		    			    	
		    	}
		    	else
		    	{
		    		this.sendhandlerMessage(1,"Data Extracted..Adding to UI...");		    		
					this.sendhandlerMessage(1,"Initializing Input Form.");									
		        	// Message 2 builds the table on the handler's thread, after both lists are
		        	// filled.
		        	this.sendhandlerMessage(2,"update");
		    	}
		    	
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
		savedInstanceState.putString("Columnvalues", gColumnValues);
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
						mStockViewTable.reset();
						
						//Let us get the PJP for selected date
						SharedPreferences prefs =
								getSharedPreferences(
										"com.lordalix.cremica.app", Context.MODE_PRIVATE);
						if(prefs!=null)
						{
							prefs.getString("name", "error");
							prefs.getString("code", "error");
							prefs.getString("type", "error");
						}
						//This is loop for PJP.
						int i,k,l,m,lSize;
						i=k=l=m=0;
						
						//Let check whether this pjp entry is in store location.	
						int lState = 0;//0=Not in location or not in pjp.1=In Location but not in pjp.2=In LOcation and in pjp.						
						
						// Row count is the flat value count divided by the column count; with no
						// plan rows (empty header list) it is 0.
						int lPJPSize = gHeaderValues.isEmpty() ? 0 : gValues.size()/gHeaderValues.size();						
						// One flag per plan row, set once some location row matches that outlet,
						// so unmatched rows can be listed as pending afterwards.
						List<Boolean> gBoolean = new ArrayList<Boolean>();
						
						for(i=0;i<lPJPSize;i++)
						{
							gBoolean.add(false);
						}
						
						lSize = gOutletValues.size()/gOutletHeaderValues.size();
						String lLastStore = "";
						for(i=0;i<lSize;i++)
						{
							lState=0;
							m=0;
							// m walks the plan rows in steps of one row width while l counts them,
							// so column 4 of each plan row is compared with column 4 of the
							// location row.
							for(l=0;l<lPJPSize;l++)
							{								
								//Is The outlet code in location match found in PJP.
								if((gOutletValues.get(k+4).toUpperCase().startsWith(gValues.get(m+4).toUpperCase())))
								{
									if(gBoolean.get(l))
									{
										
									}
									gBoolean.set(l, true);
									lState = 2;
									break;									
								}
							   m+=gHeaderValues.size();								
							}
							
							// lState only ever takes 0 or 2 here, so this branch always runs.
							if(lState!=1)
							{
								// Skips consecutive rows for the same store; k must still advance
								// one row width or the next row would be read from the wrong
								// offset.
								if((lLastStore.toUpperCase().compareToIgnoreCase(gOutletValues.get(k+3).toUpperCase())==0))
								{
									k+=gOutletHeaderValues.size();
									continue;
								}
								
								if(lState==2)
								{
									mStockViewTable.createRow("#CCFF66");
								}
								else
								{
									mStockViewTable.createRow("#FFFF99");
								}
								// lLastStore holds code-name, so the compare above against column
								// 3 alone only matches when those strings are equal.
								lLastStore = gOutletValues.get(k+4)+"-"+gOutletValues.get(k+3);								
								mStockViewTable.addView(lLastStore+" ", Color.BLACK);
								
								if(lState==2)
								{
									mStockViewTable.addView("As per PJP ", Color.BLACK);
								}
								else
								{
									mStockViewTable.addView("Not In PJP ", Color.BLACK);
								}
								
								k+=gOutletHeaderValues.size();
								mStockViewTable.addRow();
							}
							else
							{
								k+=gOutletHeaderValues.size();
							}
						}
						
						//Let us check for outlet which are not in store or in location list.
						
						k = 0;
						//Find for certain outlets pending.
						for(l=0;l<lPJPSize;l++)
						{
							if(!gBoolean.get(l))
							{
								mStockViewTable.createRow("#FF8080");
								mStockViewTable.addView(gValues.get(k+4) + "-" + gValues.get(k+5), Color.BLACK);
								mStockViewTable.addView("Pending ", Color.BLACK);
								mStockViewTable.addRow();		
							}
							k= k + gHeaderValues.size();						
						}
						
						
						
						
						mStockViewTable.closetable();
						String html = "<html><body>"+mStockViewTable.getData()+"</Body></HTML>";
						System.out.println("html "+html);
						// The page is passed base64 encoded so loadData does not treat characters
						// such as # or % in the data specially.
						String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
						WebView mWebview  = (WebView) findViewById(R.id.webViewData);

				       
				        mWebview.loadData( base64, "text/html; charset=utf-8", "base64");  
				        
						svPJPCheckBack.this.sendhandlerMessage(1,"Ready....");
						break;
					}
					case 9999:
					{
						try{
							svUtils.dialogBoxNormal(gUpdateActivity, data.getString("message"));
						}catch(Exception e){
						}
						break;
					}
				}
			}
		};
	}
    

	/**
	 * All clicks from activity will be handled in this function.
	 * @param view For whom click has to be done.
	 */
	@Override
	public void onStockMainClick(View view) 
	{
		super.onAttachedToWindow();			
		switch(view.getId())
		{
			case R.id.btn_stock_update:
			{
				// The outlet cache is dropped so the next load reads from the server.
				svUtilities.removeCacheFile("alloutlets.bin");

				super.startLoading();

				break;
			}
		}
	}
}
