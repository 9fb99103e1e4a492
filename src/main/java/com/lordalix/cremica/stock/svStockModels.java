/*
 * Downloads the list of stock models and shows it as a one-column table under a "Model" header.
 * onCreate builds the header row, hides the outlet code field, relabels the button and starts
 * loadStockData on a worker thread. The worker fills gModellist and posts code 2, and the handler,
 * running on the UI thread, rebuilds the table from that list. The update button deletes the
 * cached file and repeats the load.
 */
package com.lordalix.cremica.stock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svUITemplateBlank;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.List;

public class svStockModels extends svUITemplateBlank {

	List<String> gModellist = new ArrayList<String>();
	List<String> gHeaderlist = new ArrayList<String>();
	svTable mStockViewTable;
	
	svStockModels gUpdateActivity;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_stock_update);
		// The inherited messenger wraps the handler made here, so the handler must be created
		// first.
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		gUpdateActivity = this;
		
		mStockViewTable = new svTable(gUpdateActivity,100,R.id.layout_stock_table);
		mStockViewTable.createRow();
		mStockViewTable.addView("Model", -1) ;
		mStockViewTable.addRow();
		EditText lEdtxt = ((EditText)findViewById(R.id.txt_outlet_code));
		lEdtxt.setVisibility(EditText.GONE);
		Button btn = ((Button)findViewById(R.id.btn_stock_update));
		btn.setText("Update");
		startPhotLoading();
    }	

    private void startPhotLoading(){

        Thread t = new Thread(new Runnable() {
            public void run() {
            	loadStockData();
            }
        });
        t.start();
    }

    private void loadStockData(){
        try{
        	// Both lists are reused by every load and read by the handler, so they are emptied
        	// before the fetch fills them again.
        	gModellist.clear();
        	gHeaderlist.clear();
        	sendhandlerMessage(1,"Reading Data...");
        	// A result of 1 means success; any other value, or an exception, leaves the table as
        	// it was and only changes the status text.
        	if(svMobileServer.getDatafromServer(mMessenger, "stockmodels","models","",gHeaderlist,gModellist,"stockmodels.bin", Boolean.valueOf(false),"")!=1)
        		sendhandlerMessage(1,"Unable to get bank list.");
        	else {
        		// Code 2 is queued before the success text, so the table is rebuilt before the
        		// status changes.
        		sendhandlerMessage(2, "update");
        		sendhandlerMessage(1,"Stock Models extracted.");
        	}
        }catch(Exception e){
        	sendhandlerMessage(1,"Unable to load data.Poor connectivity.");        	
        }
    }
    
    private void createMessageHandler(){
		gMessageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();
				
				switch (msg.arg1){
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;					
				case 2:
						// Each download rebuilds the table from the header row, so
						// pressing update replaces the previous rows.
						((ViewGroup)findViewById(R.id.layout_stock_table)).removeAllViews();
						mStockViewTable = new svTable(gUpdateActivity,100,R.id.layout_stock_table);
						mStockViewTable.createRow();
						mStockViewTable.addView("Model", -1) ;
						mStockViewTable.addRow();
						for(int i = 0;i<gModellist.size();i++){
							mStockViewTable.createRow();
							mStockViewTable.addView(gModellist.get(i), -1);
							mStockViewTable.addRow();
						}
					
					break;
				}
			}
		};
	}
    
    /* This method is used to provide the functionality to the button click
	 * 
	 * @param pView
	 *            View The view
	 */
	public void onStockMainClick(View pView) {
		super.onAttachedToWindow();
		int id = pView.getId();
		// Clicks within 2000 ms of the last accepted one are ignored, and only accepted clicks
		// reset the timer.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();
		switch (id) {
		case R.id.btn_stock_update:
			// Deletes the file under the same name loadStockData passes as its cache file, then
			// reloads on a new thread.
			svUtilities.removeCacheFile("stockmodels.bin");
			startDataupdate();		
			break;
		default:			
			break;
		}
	}
	
	private void startDataupdate(){

        Thread t = new Thread(new Runnable() {
            public void run() {
            	loadStockData();
            }
        });
        t.start();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMessenger = null;
	}
}
