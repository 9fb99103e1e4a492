/*
 * Shows a report as a table: a worker thread fetches the column names from a cached list, then
 * fetches the report's values with a query, and the handler then draws one header row and the
 * value rows. The request parameters come from the intent extras on a first launch and from the
 * saved state after recreation. gLoading spans from the start of a fetch until the table has been
 * drawn or the fetch has failed, and while it is set, a press on the button does nothing. A press
 * after that runs the whole fetch and draw again.
 */
package com.lordalix.cremica.svActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;

import com.lordalix.cremica.R;
import com.lordalix.cremica.server.svServer;
import com.lordalix.cremica.template.svUITemplate;

import java.util.ArrayList;
import java.util.List;

public class svReportPassport extends svUITemplate
{

	
	svReportPassport gUpdateActivity;
	svTable mStockViewInputTable;
	/**
	 * The cache file, book, sheet and position pick the column-name list; the three gRpt fields
	 * pick the report values.
	 */
	String gCacheFilename;
	String gBookName;
	String gSheetName;
	String gRptBook;
	String gRptQuery;
	String gRptSheet;
	int gPosition;
	
	
	svTable mStockViewTable;
	// Set while a load runs or its rows are drawn; a reload press is ignored meanwhile.
	boolean gLoading;
	
	
	//Passport Datats
	List<String> gHeaderValues;
	/**
	 * Column names, one per table column, drawn as the header row.
	 */
	List<String> gModellist;
	/**
	 * Report values in one flat list, taken in row-major order, one row for each gModellist.size()
	 * values.
	 */
	List<String> gModelQuantity;
	

	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
				setContentView(R.layout.sv_layout_multi_table);
				createMessageHandler();
				mMessenger=new Messenger(gMessageHandler);
				gUpdateActivity=this;
				
				gHeaderValues=new ArrayList<String>();
				gModellist=new ArrayList<String>();
				gModelQuantity=new ArrayList<String>();
				
				// Its view ids start from the same value as the question form's, 100.
				mStockViewTable=new svTable(gUpdateActivity, 100,R.id.layout_stock_table);
				
				
				if (savedInstanceState == null) 
				{
					Intent lIntent = getIntent();
					Bundle extras = lIntent.getExtras();
					gCacheFilename=extras.getString("cachefile");
					gBookName=extras.getString("book");
					gPosition=extras.getInt("location");
					gSheetName=extras.getString("sheet");
					gRptBook=extras.getString("rptbook");
					gRptSheet=extras.getString("rptsheet");
					gRptQuery=extras.getString("rptquery");
				} 
				else 
				{		
					gCacheFilename=savedInstanceState.getString("cachefile");
					gBookName=savedInstanceState.getString("book");
					gPosition=savedInstanceState.getInt("location");
					gSheetName=savedInstanceState.getString("sheet");
					gRptBook=savedInstanceState.getString("rptbook");
					gRptSheet=savedInstanceState.getString("rptsheet");
					gRptQuery=savedInstanceState.getString("rptquery");
				}
				
				// The shared layout's update button is relabelled here and reused as the reload
				// button.
				Button lButton = (Button) findViewById(R.id.btn_stock_update);
				lButton.setText("Get Details");
				
				startLoading();

	}


	private void startLoading() 
	{
		// Set before the thread starts, so a press made during the fetch is ignored.
		gLoading = true;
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
	 * Runs two fetches in turn, and the second runs only if the first returns 1. Each failure path
	 * clears gLoading, while success leaves it set until the handler has drawn the table.
	 */
	private void loadStockData()
	{
		try
		{	
			gModellist.clear();
			gModelQuantity.clear();
			
			int lStatus=svServer.getCacheListromServer(mMessenger, gModellist, gBookName, gSheetName, gCacheFilename, gPosition);
			if(lStatus!=1)
			{
				gLoading = false;
               	sendhandlerMessage(1,"Unable to get index data.");
			}
			else
			{
				// Cleared so that the values from an earlier load do not pile up.
				gHeaderValues.clear();

				lStatus=svServer.getDatafromServer(mMessenger, gModelQuantity, gRptBook, gRptSheet, gRptQuery, "", true, gHeaderValues);
				if(lStatus!=1)
				{
					gLoading = false;
	               	sendhandlerMessage(1,"Unable to get data.");
				}
				else
				{
					sendhandlerMessage(1,"Initializing data....");
					// Code 2 makes the handler draw the table on the UI thread from the lists
					// filled above.
					sendhandlerMessage(2,"update");
					sendhandlerMessage(1,"Data Extracted.");
				}

			}
		}
		catch(Exception e)
		{
			gLoading = false;
			sendhandlerMessage(1,"Unable to load data.Poor connectivity.");
		}

	}
	

	@Override
	 public void onSaveInstanceState(Bundle savedInstanceState)
	 {
			savedInstanceState.putString("cachefile", gCacheFilename);
			savedInstanceState.putInt("location", gPosition);
			savedInstanceState.putString("book", gBookName);
			savedInstanceState.putString("sheet", gSheetName);
			savedInstanceState.putString("rptbook", gRptBook);
			savedInstanceState.putString("rptsheet", gRptSheet);
			savedInstanceState.putString("rptquery", gRptQuery);
				
		        // Always call the superclass so it can save the view hierarchy state
		       super.onSaveInstanceState(savedInstanceState);   
	 }

	
	private void createMessageHandler()
		{
			 //Message Handler Code
			gMessageHandler=new Handler() {  
		         
		         public void handleMessage(Message msg) { 
		        	
		        	 Bundle lData; 
		           // extract the Bundle from the Message 
		              lData=msg.getData(); 
		    
		              switch(msg.arg1)
		              {
		              
		              case 1:
		            	   sendStatusMessage(lData.getString("message"));
		            	   break;
		              case 2:
		            	  int k = 0;

		            	  // A reload draws the report anew.
		            	  mStockViewTable.clear();
		            	  mStockViewTable.createRow();
		            		  
	            		for(int j=0;j<gModellist.size();j++)
	            		{
	            			// One word a line, so the names' column shrinks alone on a narrow screen.
	            			mStockViewTable.addView(gModellist.get(j).replace(' ', '\n'), Color.BLACK);
	            		}                  		
	                  	mStockViewTable.addRow();	            	
		            	  
		            	// The number of rows is values divided by columns. Example: 10 values over
		            	// 3 columns gives 3 rows, and the last value is dropped. No columns give no
		            	// rows.
		            	int lRows = gModellist.size() == 0 ? 0 : gModelQuantity.size()/gModellist.size();
		            	// k walks the values row by row: 2 columns with the values a, b, c and d
		            	// give the rows a b and c d.
		            	for(int i=0;i<lRows;i++)
		            	{        	
		                	mStockViewTable.createRow(Color.WHITE);
		                
		                	for(int j=0;j<gModellist.size();j++)
		                	{
		                		mStockViewTable.addView(gModelQuantity.get(k),Color.BLACK);
		                		k++;
		                	}
	                
		                	mStockViewTable.addRow();	            	
		            	}
		            	  
		            	// Cleared only once drawing is done, so the lists are not refilled while
		            	// the table is being built from them.
		            	gLoading = false;
						break;
		              
		              }
		         }	   
		      };
		}
	
	/**
	 * Each press reloads on a new thread, unless a load is still running or being drawn. The
	 * lists are cleared and refilled, and the table is drawn anew.
	 */
	public void onStockMainClick(View view)
	{
		super.onAttachedToWindow();
	    int id = view.getId();
	    switch (id)
	    {   
	    	case R.id.btn_stock_update: 
	    		if (!gLoading)
	    			startLoading();
	    		break;

	        default:
	            break;     

	    }
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}


}
