/*
 * Shows report data in an activity: column captions and spinner choices come from the launching
 * intent or saved state, and the results appear as an HTML table or chart inside a WebView.
 * onCreate builds the message handler and its Messenger, fills the selector spinner, and can start
 * the employee-list load and the main load. Background threads report through the handler, which
 * dispatches on msg.arg1 and does all view work: status text, table or chart rendering, spinner
 * filling and dialogs. The inherited lists gHeaderValues/gValues and gEmpHeaderValues/gEmpValues
 * hold flat records that the handler cuts into rows by header count.
 */
package com.lordalix.cremica;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.lordalix.cremica.servers.svDataGet;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.utils.svHTMLChart;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class svReportCombo extends svDataViewerCombo {
	
	/**
	 * Points at this activity so the anonymous Runnable and Handler can pass it as a Context,
	 * since `this` inside them means the inner object.
	 */
	svReportCombo gUpdateActivity;
	/**
	 * Comma-separated captions that override the header names, and comma-separated choices for the
	 * selector spinner; gSelectorValues is set to "" rather than left null.
	 */
	protected String gColumnValues, gSelectorValues;
	
	protected svHTMLTable mStockViewTable;
	protected svHTMLChart mHTMLChart;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the Messenger is built so that the Messenger wraps the handler created here.
        createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		gUpdateActivity = this;

		// Built after gUpdateActivity is set, because the table receives it as its activity.
		mStockViewTable = new svHTMLTable(gUpdateActivity,R.id.layout_stock_table,gUSECSSStyle);
		mHTMLChart=new svHTMLChart();
        if (savedInstanceState == null){
        	Intent lIntent = getIntent();
			Bundle extras = lIntent.getExtras(); 
			gColumnValues = extras.getString("Columnvalues");
			gSelectorValues= extras.getString("SelectorValues");
			// Turns a missing extra into "" so the later length check cannot fail on null.
			if(gSelectorValues==null)
				gSelectorValues="";
			
        }else{
        	gColumnValues =savedInstanceState.getString("Columnvalues");
        	gSelectorValues = savedInstanceState.getString("SelectorValues");
			if(gSelectorValues==null)
				gSelectorValues="";
        }	
        
        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app",
        		Context.MODE_PRIVATE);
        String lSharedType=null,mName =null, loutletcode="error";
        if (prefs != null) {
        	lSharedType=prefs.getString("type", lSharedType);
        	mName =prefs.getString("name", lSharedType);
        	loutletcode =prefs.getString("outletcode", "error");
		}
        
        // The spinner is filled only when the selector text is longer than one character;
        // "Red,Blue" gives two entries, while "" or "R" leaves spin_colors untouched.
        if(!(gSelectorValues.length()>1))
        {
        }
        else
        {
        	String[] lSlectorValues;
        	
        	lSlectorValues =gSelectorValues.split(",");
        	Spinner spinnerDays = (Spinner) findViewById(R.id.spin_colors);
        	ArrayAdapter<String> spinnerCountShoesArrayAdapter = new ArrayAdapter<String>(
        			this,android.R.layout.simple_spinner_dropdown_item,lSlectorValues);
        	spinnerDays.setAdapter(spinnerCountShoesArrayAdapter);
        }
        
        String camTitle="Get Data";
        
        Button mbutplay=((Button)findViewById(R.id.btn_stock_update));
        mbutplay.setText(camTitle); 
        
        final Spinner spinner = (Spinner) findViewById(R.id.spin_employeelist);  
      
        // The employee list and the main data load start independently, each on the flags the base
        // class supplies.
        if(bShowEmpList)
        	startEmpListLoading();

        if(gAutoLoad)
        	startLoading();
     
    }
	
	/**
	 * Requests active employees on a worker thread and posts code 25 when the call returns 1; the
	 * handler then builds the employee spinner from gEmpValues. Its message text is not FLEXI, so
	 * the handler uses fields 0, 10 and 12 of each record.
	 */
	protected void startEmpListLoading(){
        Thread t = new Thread(new Runnable() {
            public void run() {
            	
            	sendhandlerMessage(1, "Extracting data...");
            	
            	SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app",
            			Context.MODE_PRIVATE);
            	String    lSharedCode =null;
            	if (prefs != null) {
            		// Falls back to "error" when no code is stored, and that text then ends up in
            		// the extra clause.
            		lSharedCode =prefs.getString("code", "error");
            		
            	}
		
			    String lExtraQuery="";
			    if(bShowMyInEmpList)
			    	lExtraQuery=" or code="+lSharedCode;
			    int lRequestId = svDataGet.getActiveEmployees(gUpdateActivity,mMessenger,
			    		gEmpHeaderValues,gEmpValues,"",lExtraQuery);		
			     
				if(lRequestId != 1 ){
					sendhandlerMessage(1, "Unable to get data.");
				}
				else{
					sendhandlerMessage(25, "Loading Employee List..");
				}
            }
        });
        t.start();
	}
	
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		 
		// Saves both strings so the savedInstanceState branch of onCreate can restore them after
		// the activity is recreated.
		savedInstanceState.putString("Columnvalues", gColumnValues);
		savedInstanceState.putString("SelectorValues", gSelectorValues);
		super.onSaveInstanceState(savedInstanceState);
	}
   
    private void createMessageHandler(){
		// Created on the main thread in onCreate, so messages run on the UI thread, where every
		// branch may touch views.
		gMessageHandler = new Handler(){
			@Override
		    public void handleMessage(Message msg)
		    {
		    	Bundle lData = msg.getData();
		    	switch(msg.arg1){		    	
		    	case 1:
		    		sendStatusMessage(lData.getString("message"));
		    		break;
		    	// Renders gValues as a table: with as many values as headers it is one record
		    	// shown as caption/value rows, otherwise a grid with a header row.
		    	case 2:	   
		    		int i,k=0;
		    		// The -1 limit keeps trailing empty captions so indexes match gHeaderValues;
		    		// "Name,,Qty," splits into four entries.
		    		String[] lHeadValues=gColumnValues.split(",", -1);
		    		mStockViewTable.reset();
		    		if(gHeaderValues.size() ==gValues.size()){
			    		for(i=0;i<gHeaderValues.size();i++){
			    				mStockViewTable.createRow();
			    				// Custom captions are used only when gColumnValues is longer than
			    				// five characters; a caption of at most one character hides that
			    				// column.
			    				if (gColumnValues.length()>5){
			    					// Columns with a blank caption are left out entirely
			    					if(lHeadValues[i].length()<=1)
			    						continue;
			    					mStockViewTable.addView(lHeadValues[i],Color.BLACK);
			    				}
			    				else
			    					mStockViewTable.addView(gHeaderValues.get(i),Color.BLACK);
			    				mStockViewTable.addView(gValues.get(i),Color.BLACK);
			    				mStockViewTable.addRow();			    			
			    		}
		    		}
		    		else
		    		{
		    			// Whole records only: 12 values under 4 headers make 3 rows, and with 14
		    			// values the last 2 are dropped.
		    			int lSize = (gValues.size()/gHeaderValues.size());
		    			
		    			mStockViewTable.createRow();
		    			for(i=0;i<gHeaderValues.size();i++){
		    				if (gColumnValues.length()>5){
		    					if(lHeadValues[i].length()>1)
		    						mStockViewTable.addHView(lHeadValues[i],Color.BLACK);
		    				}
		    				else
		    					mStockViewTable.addHView(gHeaderValues.get(i),Color.BLACK);
		    			}
		    			mStockViewTable.addRow();		    			
		    			// k is the index in gValues where the current record starts; it grows by
		    			// one header width per row.
		    			for(i=0;i<lSize;i++){
		    				mStockViewTable.createRow();
				    		for(int j=0;j<gHeaderValues.size();j++){
				    			if (gColumnValues.length()>5){
			    					if(lHeadValues[j].length()>1)
			    					{
			    						// Values that contain googleusercontent.com are shown as
			    						// images instead of text.
			    						if(gValues.get(k+j)!=null && gValues.get(k+j).contains("googleusercontent.com"))
			    						{
			    							String lPath = gValues.get(k+j);
			    							mStockViewTable.addImage(lPath);
			    						}
			    						else
			    						{
			    							mStockViewTable.addView(gValues.get(k+j),Color.BLACK);		    							
			    						}
			    					}
			    				}
			    				else{
			    					mStockViewTable.addView(gValues.get(k+j),Color.BLACK);
			    				}
				    				 
				    		}
				    		k=k+gHeaderValues.size();
			    			mStockViewTable.addRow();
		    			}
						
		    		}
		    		
		    		mStockViewTable.closetable();
		    		String html="";
		    		if(gUSECSSStyle)
		    			html = "<html><head>"+ svUtils.getCSSForTable()+"</head><body>"+mStockViewTable.getData()+ "</Body></HTML>";
		    		else
		    			html = "<html><body>"+mStockViewTable.getData()+ "</Body></HTML>";
				    // The page goes in as base64 so characters such as # or % are not read as URL
				    // syntax; getBytes uses Android's default UTF-8, which matches the declared
				    // charset.
				    String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
				    WebView mWebview = (WebView) findViewById(R.id.webViewData); 
				    mWebview.loadData(base64, "text/html; charset=utf-8", "base64"); 
				    sendhandlerMessage(1, "Ready....");
		    		break;
		    	// Shows the chart page in the same WebView as the table, turning JavaScript on
		    	// before loading so scripts in the page can run.
		    	case 20:
		    
		    		String lChartHtml = mHTMLChart.getData();
				    String lChartBase64 = Base64.encodeToString(lChartHtml.getBytes(), Base64.DEFAULT);
				    WebView lChartWebview = (WebView) findViewById(R.id.webViewData);
				    lChartWebview.getSettings().supportZoom();

				    lChartWebview.getSettings().setJavaScriptEnabled(true);
				    lChartWebview.loadData(lChartBase64, "text/html; charset=utf-8", "base64"); 
					
				    sendhandlerMessage(1, "Ready....");
			    	
		    		break;
		    	// Replaces the spin_colors choices with a copy of gSpinComboValues and selects the
		    	// first entry.
		    	case 21:
		    		Spinner spinnerMonth = (Spinner) findViewById(R.id.spin_colors);
		    		ArrayList<String> lStatusList = new ArrayList<String>();
		    		lStatusList.addAll(gSpinComboValues);
		    		ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(gUpdateActivity, android.R.layout.simple_spinner_dropdown_item,lStatusList);
		    		spinnerMonth.setAdapter(mStatusAdapter);
		    		spinnerMonth.setSelection(0);
		    		break;	
		    		
		    	case 23:
		    		// Hands control to customeLoader, which does nothing here and can be
		    		// overridden by a subclass.
		    		customeLoader();
		    		break;
		    		
		    	// Same as code 21 but fills the spin_custom spinner.
		    	case 24:
		    		Spinner spinnerCustome = (Spinner) findViewById(R.id.spin_custom);
		    		ArrayList<String> lStatusCustom = new ArrayList<String>();
		    		lStatusCustom.addAll(gSpinComboValues);
		    		ArrayAdapter<String> mStatusAdapterCustom = new ArrayAdapter<String>(gUpdateActivity, android.R.layout.simple_spinner_dropdown_item,lStatusCustom);
		    		spinnerCustome.setAdapter(mStatusAdapterCustom);
		    		spinnerCustome.setSelection(0);
		    		break;
		    		
		    	// Each employee record is gEmpHeaderValues.size() wide; each entry joins three of
		    	// its fields with commas. With 15 headers, non-FLEXI record 2 starts at k=15 and
		    	// reads indexes 15, 25 and 27.
		    	case 25:
		    		int lSize = (gEmpValues.size()/gEmpHeaderValues.size());
		    		String[] lStatusypes = new String[lSize];
		    		boolean lFlexi=false;
		    		
		    		if(lData.getString("message").compareToIgnoreCase("FLEXI")==0)
		    			lFlexi=true;
		    		
		    		
		    		k=0;
		    		for (i=0;i<lSize;i++){
		    			if(lFlexi)
		    			{
		    				lStatusypes[i] = ""+gEmpValues.get(k+2)+","+gEmpValues.get(k+3)+","+gEmpValues.get(k+14);
		    			}
		    			else
		    				lStatusypes[i] = ""+gEmpValues.get(k)+","+gEmpValues.get(k+10)+","+gEmpValues.get(k+12);
		    			
		    			k=k+gEmpHeaderValues.size();		    			
		    		}
		    		
		    		gAllEmployeeList = lStatusypes;	
		    		// An empty list leaves gSelectedItem as it was; otherwise the first employee
		    		// becomes the default selection.
		    		if(gAllEmployeeList.length>0)
		    			gSelectedItem = gAllEmployeeList[0];
		    		
		    		ArrayList<String> lStatusList1 = new ArrayList<String>();
		    		lStatusList1.addAll(Arrays.asList(lStatusypes));
		    		Spinner lEmployeeSpinner = (Spinner) findViewById(R.id.spin_employeelist);
		    		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
		                    gUpdateActivity,android.R.layout.simple_spinner_dropdown_item,lStatusList1);
		    		lEmployeeSpinner.setAdapter(spinnerArrayAdapter);
		    		break;
		    	// Shows the message in a dialog; any exception raised while showing it is ignored
		    	// so message handling goes on.
		    	case 9999:
					try{
						svUtils.dialogBoxNormal(gUpdateActivity, lData.getString("message"));						
					}catch(Exception e){
						
					}
					break;		    		
		    	}//Case ends	    	
		    }
		};//Init ends.    
	}
	
	private void callbackFunction () {
	}
	
	/**
	 * Hook run by handler code 23; empty in this class.
	 */
	protected void customeLoader () {
	}

}
