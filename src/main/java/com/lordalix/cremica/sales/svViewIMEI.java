/*
 * Runs a report screen built on svReportCombo: a chosen item and date become a workbook name and a
 * query, and stock data loads on a worker thread. onCreate builds the HTML table and hides the day
 * spinner when gDayShow is false. startLoading shows a progress dialog, then the worker sets the
 * inherited fields gBookname, gCacheFile and gQuery before it calls loadStockData.
 */
package com.lordalix.cremica.sales;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportCombo;

public class svViewIMEI extends svReportCombo{
	/**
	 * Holds this activity so the anonymous Runnable and the dialog can use it as their Context.
	 */
	svViewIMEI gSalesUpdateActivity;
	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		gSalesUpdateActivity = this;
		mStockViewTable = new svHTMLTable(gSalesUpdateActivity,R.id.layout_stock_table,true);
		// When gDayShow is false the book name has no day part, so the day picker is hidden.
		if(!gDayShow){
			Spinner day = (Spinner)findViewById(R.id.spin_days);
			day.setVisibility(LinearLayout.GONE);
		}
	}
	@Override
	protected void startLoading(){
		final ProgressDialog lProgressDialog = new ProgressDialog(gSalesUpdateActivity);
		lProgressDialog.setIndeterminate(true);

		lProgressDialog.setMessage("Connecting to Server..");
		lProgressDialog.show();

		// Loading runs off the UI thread; the dialog is dismissed when loading ends, when nothing
		// is selected, or when the date step fails.
		Thread t= new Thread(new Runnable() {
	        public void run() {
	        	if(gSelectedItem != null){
	        		// Only the text before the first comma is used as the id, so "12,Shop" gives
	        		// "12".
	        		String lID = gSelectedItem.split(",")[0];
	        		try{
	        			if(gDayShow){
	        				// With day 5 and month 3, the name is gBookAppend, then "5_3_", then
	        				// the year; without a day it is gBookAppend, then "3_", then the year.
	        				gBookname = gBookAppend + gCalDay + "_" + gCalMonth + "_" + gCalYear;
	        			}
	        			else{
		        			gBookname = gBookAppend + gCalMonth + "_" + gCalYear;
	        			}
	        			gCacheFile="";
	    				// For lID "12" the query is "uin=12".
	    				gQuery = "uin=" + lID;
	        		}
	        		catch(Exception e){
	        			// Dismissed here because the return skips the dismiss at the end of run.
	        			lProgressDialog.dismiss();
	        			sendhandlerMessage(1,"Invalid date....");
	        			return;
	        		}
	        		loadStockData();
	        	}
	        	lProgressDialog.dismiss();
	        }
		});
		t.start();
	}
}
