/*
 * Loads a list from svMobileServer on a worker thread and passes it, sorted and optionally
 * filtered, to the subclass one item at a time through sendhandlerMessage codes.
 */
package com.lordalix.cremica.ttsys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svLocationSearchActivity;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class svTTSearchActivity  extends svLocationSearchActivity {
	svTTSearchActivity mMarkActivity;
	protected List<String> gStringValues = new ArrayList<String>();
	protected List<String> gHeaderValues = new ArrayList<String>();
	protected List<String> gLocationValues = new ArrayList<String>();
	/**
	 * Posted first so the subclass empties its spinner before new items arrive.
	 */
	protected final int		CLEAR_OUTLET_LIST = 9000;
	protected final int		TEXT_OUTLET_CHANGED = 9001;
	protected boolean gLoadOutlets = true;
	protected String gProductListPath = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gLocationValues.clear();
		mMarkActivity = this;	
	}

	@Override
	protected void InitializeStoreList(final String pFilter) {
		Thread t = new Thread(new Runnable() { 
			public void run() {
				
				SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);

				if (prefs != null) {
						prefs.getString("code", "error");
					
						prefs.getString("type", "error");
						prefs.getString("outletname", "error");
				}
				
				svUtilities.getDay();
				svUtilities.getMonth();
				svUtilities.getYear();

				sendhandlerMessage(CLEAR_OUTLET_LIST, "");
				
				
				gHeaderValues.clear();
				gStringValues.clear();
			
				// Fills the header and value lists. A return of 1 means success; any other value
				// only posts a status message.
				if (svMobileServer.getDatafromServer(mMessenger,gProductListPath,"data","",gHeaderValues, gStringValues, "alldplistn" + gProductListPath + ".bin", false, "") != 1) {
					
					sendhandlerMessage(1, "Unable to get data.");

				} else {
					
					int k = 0;
					int i = 0;
					
					List<String> arrayAutoList = new ArrayList<String>();

					//Clear list.
					gLocationValues.clear();
					
					// Values arrive flat, row after row, so the row count is the number of values
					// divided by the number of columns.
					int lSize = gStringValues.size()/gHeaderValues.size();
					
					// One entry per row, built from the row's columns 0, 2, 1 and 4.
					for (i = 0;i<lSize;i++) {
						// With five headers and a row A,B,C,D,E this gives 'A--C--B--E', and k
						// then moves five places to the start of the next row.
						arrayAutoList.add(gStringValues.get(k) + "--" + gStringValues.get(k+2) + "--" + gStringValues.get(k+1) + "--" + gStringValues.get(k+4));
						k = k + gHeaderValues.size();
					}

					Collections.sort(arrayAutoList);

					for (i = 0;i<lSize;i++) {
						// Only the text before any '##' is sent. The filter is a case-insensitive
						// substring match, and an empty filter sends every row.
						String[] lData = arrayAutoList.get(i).toString().split("##");
						if (pFilter.length() > 0) {
							if (lData[0].toString().toUpperCase().contains(pFilter.toUpperCase())) {
								sendhandlerMessage(2, lData[0]);
							}
						} else {
							sendhandlerMessage(2, lData[0]);
						}
					}
					
					sendhandlerMessage(3,"");
					sendhandlerMessage(1, "Data retrieved successfully.");
					
					// After a full, unfiltered load, waits two seconds and posts code 15.
					if (pFilter.length()==0) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				   		sendhandlerMessage(15, "Refresh.");
					}
				}
			}
		});

		t.start();
	}

}
