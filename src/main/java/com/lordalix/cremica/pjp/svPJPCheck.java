/*
 * Compares a person's planned visits for a chosen day against the outlets recorded for that person
 * and day, and renders the result as a coloured HTML table. On a worker thread, startLoading
 * fetches the plan rows into the inherited gHeaderValues and gValues, then the outlet rows into
 * gOutletHeaderValues and gOutletValues. It signals the handler with message 23 on success or 9999
 * with an error text otherwise. customeLoader reads both flat lists and matches outlets to plan
 * rows by column 4. The refresh button deletes a cache file and starts loading again.
 */
package com.lordalix.cremica.pjp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

public class svPJPCheck  extends svReportCombo{
	svPJPCheck gUpdateActivity;
	
	/**
	 * Outlet rows stored flat, each row taking gOutletHeaderValues.size() consecutive entries;
	 * filled by startLoading and read by customeLoader.
	 */
	protected List<String> gOutletHeaderValues = new ArrayList<String>();
	protected List<String> gOutletValues = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.gUpdateActivity=this;
		this.mStockViewTable = new svHTMLTable(gUpdateActivity, R.id.layout_stock_table,true);
		
	}
	
	@Override
	protected void startLoading() {
		final ProgressDialog progressDialog = new ProgressDialog(gUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();			
		Thread t = new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					gHeaderValues.clear();
					gValues.clear();
					String lDate = svUtilities.getFormattedDate(gCalDay,gCalMonth,gCalYear);

					SharedPreferences lpref = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
					String lCacheName = "";
					if(lpref!=null){
						String lPChannelName = lpref.getString("name", "error");
						String lPChannelCode = lpref.getString("code", "error");
						String lPChannelType = lpref.getString("type", "error");	
					}

					// Only the text before the first comma of the selected item is used as the ID,
					// so "E12,Name" gives "E12".
					String[] ltempArray = gSelectedItem.split(",");					
					String lID = ltempArray[0];
					String lQuery;
					// For a journey book on day 5 with ID E12 the query is tsm=E12 AND d5="Visit",
					// cached under jcp<year>_<month>_5_E12; other books query by date and uin with
					// an empty cache name.
					if(gBookname.startsWith("journey")) {
						lQuery = "tsm=" + lID + " AND d"+gCalDay+"=\"Visit\"";
						lCacheName = "jcp"+ gCalYear +"_"+gCalMonth+"_"+gCalDay+"_"+lID;
					} else {
						lQuery = "date="+lDate+" AND uin=" + lID;						
					}
					// Status 1 means rows came back, 2 no data and 0 no connection, as the
					// messages below report; any other value is treated as a fetch error.
					int status = svMobileServer.getDatafromServer(mMessenger, gBookname, gSheetName, lQuery, gHeaderValues, gValues,lCacheName,false,"");
					//Now Get all the outlets from server so that we can use it for occasional visited
					if(status == 1) {
						gOutletValues.clear();
						gOutletHeaderValues.clear();
						String lStoreMonthQuery = "uin="+ lID+" and date=" + lDate;
						String lStoreCacheName = "store"+gCalYear+gCalMonth+gCalDay+lID;
						status = svMobileServer.getDatafromServer(mMessenger, "storelocation_"+gCalMonth+"_"+gCalYear, gSheetName,
								lStoreMonthQuery, gOutletHeaderValues, gOutletValues,"",false,"");

						if(status == 1) {
							progressDialog.dismiss();
							sendhandlerMessage(23, "update");
						} else if(status == 2) {
							//Nothing in the monthly book, fall back to the current store locations
							status = svMobileServer.getDatafromServer(mMessenger, "storelocation_current", gSheetName,
									lStoreMonthQuery, gOutletHeaderValues, gOutletValues,"",false,"");
							if(status == 1) {
								progressDialog.dismiss();
								sendhandlerMessage(23, "update");
							} else {
								if(status == 2) {
									sendhandlerMessage(9999, "No Data Found.");
								} else if(status == 0) {
									sendhandlerMessage(9999, "Could Not Connect.");
								} else {
									sendhandlerMessage(9999, "Unable to Fetch Data.");
								}
								progressDialog.dismiss();
							}
						} else if(status == 0){
							//You have not internet connection
							sendhandlerMessage(9999, "Could Not Connect.");						
							progressDialog.dismiss();
						} else {
							//Some error
							sendhandlerMessage(9999, "Unable to Fetch Data.");
							progressDialog.dismiss();
						}

					} else if(status == 0){
						progressDialog.dismiss();
						//You have not internet connection
						sendhandlerMessage(9999, "Could Not Connect.");						
					}else {
						progressDialog.dismiss();
						//Some error
						sendhandlerMessage(9999, "Unable to Fetch Data.");
					}					
				} catch(Exception e) {
					// Any exception in the fetch sequence dismisses the dialog and posts message 1
					// rather than 9999.
					progressDialog.dismiss();
					sendhandlerMessage(1, "Unable to load data.Poor connectivity.");
				}
			}
		});
		t.start();
	}
	
	@Override
	protected void customeLoader()	{
		this.mStockViewTable.reset();
		SharedPreferences lpref = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
		if(lpref!=null){
			String lPChannelName = lpref.getString("name", "error");
			String lPChannelCode = lpref.getString("code", "error");
			String lPChannelType = lpref.getString("type", "error");	
		}

		// Row count is the flat value count divided by the column count; 12 values under 6 headers
		// give 2 plan rows.
		int lPJPSize = this.gValues.size()/this.gHeaderValues.size();
		
		//Marks which PJP entries have been visited
		List<Boolean> gBoolean = new ArrayList<Boolean>();
		// One flag per plan row, set once an outlet matches it, so unmatched rows can be listed as
		// pending afterwards.
		for(int i=0;i < lPJPSize;i++) {
			gBoolean.add(false);
		}
		
		int lSize = this.gOutletValues.size()/this.gOutletHeaderValues.size();
		int k= 0,j=0;
		String lLastStore = "";
		// k always points at the first entry of outlet row i, because both branches below advance
		// it by one row width; m walks the plan rows in step with j.
		for(int i=0;i < lSize;i++) {
			int lState = 0;//Not in PJP
			int m = 0;
			// Matching ignores case and works by prefix, so outlet column 4 "STORE12-A" matches
			// plan column 4 "store12"; the first matching plan row wins and is flagged even if it
			// was already flagged.
			for(j=0;j < lPJPSize;j++) {				
				//Does PJP have the outlet
				if(this.gOutletValues.get(k+4).toUpperCase().startsWith(this.gValues.get(m+4).toUpperCase())) { 
					//This is in PJP we are done
					if(gBoolean.get(j)) {
						//Duplcate Found in PJP
					}
					gBoolean.set(j, true);
					lState = 2;//Present in PJP
					break;//No Need to check further
				}
				m += (this.gHeaderValues.size());
			}
			//Now its time to bring in the difference
			if(lState != 1 && lLastStore.compareToIgnoreCase(this.gOutletValues.get(k+4)+"-"+this.gOutletValues.get(k+3))!= 0 ) {
				//Add Row to current state and outlet
				String lColor = "";
				// Green marks an outlet found in the plan, yellow one visited outside it.
				if(lState == 2) {
					//Visited as per PJP
					lColor = "#CCFF66";
				} else {
					//Visited & off Route
					lColor = "#FFFF99";
				}
				// A row is drawn only when the column 4 plus column 3 pair differs, ignoring case,
				// from the last drawn one, so consecutive repeats collapse into one row; plan
				// flags are still set for the skipped rows.
				this.mStockViewTable.createRow(lColor);
				lLastStore = this.gOutletValues.get(k+4)+"-"+ this.gOutletValues.get(k+3);
				this.mStockViewTable.addView((lLastStore)+" ", 0xff000000);					
				if(lState == 2) {
					this.mStockViewTable.addView("As per PJP "+"", 0xff000000);
				} else {
					this.mStockViewTable.addView("Not In PJP "+"",0xff000000);
				}
				k += (this.gOutletHeaderValues.size());
				this.mStockViewTable.addRow();
			} else {
				k += (this.gOutletHeaderValues.size());
			}
		}
		k= 0; //Just Reset
		// Plan rows no outlet matched are appended in red after all outlet rows, labelled with
		// their columns 4 and 5.
		for(j=0;j < lPJPSize;j++) {
			if(!gBoolean.get(j)) {
				//Was not visited. This data should be added again.
				this.mStockViewTable.createRow("#FF8080");
				this.mStockViewTable.addView((this.gValues.get(k+4)+"-"+this.gValues.get(k+5)), 0xff000000);					
				this.mStockViewTable.addView("Pending "+"",0xff000000);//Pending visit as per PJP
				this.mStockViewTable.addRow();				
			}
			k += (this.gHeaderValues.size());
		}
		this.mStockViewTable.closetable();
		String html="<html><head>" +svUtils.getCSSForTable()+this.mStockViewTable.getData()+ "</Body></HTML>";
		System.out.println("html "+ html);		

		// With the "base64" encoding argument, loadData takes the bytes as-is rather than reading
		// characters such as # in the colour codes as URL syntax.
		final   String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
		WebView mWebview  = (WebView) findViewById(R.id.webViewData);
		mWebview .loadData(base64, "text/html; charset=utf-8", "base64");
	}
		
	@Override
	public void onStockMainClick(View v) {
		super.onAttachedToWindow();
		switch(v.getId()) {
		// Refresh deletes the cached "alloutlets.bin" file, then reloads the same day and
		// selection.
		case R.id.btn_stock_update:
			svUtilities.removeCacheFile("alloutlets.bin");
			startLoading();		
			break;
		}		
	}
}
