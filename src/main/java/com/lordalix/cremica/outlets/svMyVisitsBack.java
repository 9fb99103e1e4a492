/*
 * Shows visits for a chosen day inside a WebView, either as an HTML table or as a static map with
 * numbered markers. onCreate reads the access type from shared preferences and restores the column
 * values and single-map flag from the launching intent or saved state. It also preselects today in
 * the day spinner. loadStockData fetches from the server into the inherited gHeaderValues and
 * gValues lists, then posts a message. The handler from createMessageHandler reads those lists to
 * draw: message 3 draws the map, 2 the table, 9999 shows a dialog and 1 updates the status bar.
 */
package com.lordalix.cremica.outlets;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svDataViewerCombo;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svMyVisitsBack extends svDataViewerCombo {
	svMyVisitsBack gUpdateActivity;
	String gColumnValues;
	/**
	 * True picks the map view (message 3) over the table view (message 2) once a fetch succeeds.
	 */
	boolean mbSingleMap;
	/**
	 * Table builder for the main list; it is reset at the start of both drawing cases in the
	 * handler.
	 */
	protected svHTMLTable mStockViewTable;
	/**
	 * Read once in onCreate; an "SSS" value hides the Branch column of journey tables.
	 */
	String gAccessType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        createMessageHandler();
        mMessenger = new Messenger(gMessageHandler);
        
        gUpdateActivity = this;
		mStockViewTable = new svHTMLTable(gUpdateActivity,R.id.layout_stock_table,true);

		SharedPreferences prefs=getSharedPreferences("com.lordalix.cremica.app", 0);
		String lSharedType = null;		
		mbSingleMap =false;
		if (prefs != null) {
			lSharedType=prefs.getString("type", lSharedType);
			prefs.getString("name", lSharedType);
			gAccessType =lSharedType;
    	}
        

        // A fresh launch takes both values from the intent extras, while a recreated activity
        // takes the copies written in onSaveInstanceState.
        if (savedInstanceState == null) {
        	Intent lIntent = getIntent();
        	Bundle extras = lIntent.getExtras();
        	gColumnValues =extras.getString("Columnvalues");
        	mbSingleMap  =extras.getBoolean("SingleMap");
        	
        } else {
        	gColumnValues =(String) savedInstanceState.getString("Columnvalues");
        	mbSingleMap =(boolean)savedInstanceState.getBoolean("SingleMap");
        	
        }
        

		Integer lDay = svUtilities.getDay(); 
		Spinner spinnerDays = (Spinner) findViewById(R.id.spin_colors);
		ArrayAdapter<String> spinnerCountShoesArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_dropdown_item,
				getResources().getStringArray(R.array.arraydays));
		spinnerDays.setAdapter(spinnerCountShoesArrayAdapter);
		// Spinner positions start at 0, so the day is shifted down by one; day 7 selects position
		// 6.
		spinnerDays.setSelection(lDay-1);		
		Button btnUpdate = (Button) findViewById(R.id.btn_stock_update);
		btnUpdate.setText("Get Data");
	}

	
	
	@Override
	protected void loadStockData() {
		try {
			// Both lists are cleared before the fetch so rows from an earlier day are not mixed
			// into the new result.
			gHeaderValues.clear();
			gValues.clear();

			Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_colors);
			String lSelectedString = (String) spinnerAssetName.getSelectedItem()
					.toString();

			int gCalDay = this.gCalDay;
			String lMonth = gCalMonth + "";
			int lYear = gCalYear;
			// The id is the text before the first comma of the selected item, e.g. "12,North"
			// gives "12".
			String lID = gSelectedItem.split(",")[0];
			// The day comes from the spinner text, while the month and year come from the
			// inherited calendar fields.
			String lDate = svUtilities.getFormattedDate(Integer.parseInt(lSelectedString),Integer.parseInt(lMonth), lYear);
			String lCacheName = "";
			SharedPreferences prefs=getSharedPreferences("com.lordalix.cremica.app", 0);
			String lSharedType = null;
			if (prefs != null) {
				prefs.getString("code", "error");
				lSharedType=prefs.getString("type", "error");
				prefs.getString("name", "error");
	    	}
			
			String lQuery ;
			// Journey books query a day column set to "Visit" and cache per year, month, day and
			// id, e.g. 2024, 3, 7, id 12 gives "jcp2024_3_7_12"; the fields are separated so
			// different dates or ids get different cache names.
			if (gBookname.startsWith("journey")) {
				// The day number becomes the column name, so day 7 appends 7="Visit" to gQuery.
				lQuery = gQuery + Integer.parseInt(lSelectedString) +"=\"Visit\"";
				lCacheName = "jcp"+lYear+"_"+lMonth+"_"+Integer.parseInt(lSelectedString)+"_"+lID;
			} else {
				// Non-journey books filter by date; an "HO" type gets every row for that date,
				// other types only rows whose uin equals the selected id.
				if(lSharedType.compareToIgnoreCase("HO") == 0)
					lQuery = "date="+lDate;
				else
				lQuery = "date=" + lDate + " AND uin=" + lID;
			}
			// Status 1 means data arrived; 2 is reported as no data, 0 as no connection and any
			// other value as a fetch failure.
			int lStatus = svMobileServer.getDatafromServer(mMessenger,gBookname,gSheetName, lQuery, gHeaderValues,gValues, lCacheName, false, "");

			if (lStatus != 1) {
				// For a storelocation book with no data, the fetch is repeated once against
				// storelocation_current with the same query and cache name, and the method stops
				// with a dialog only if that also fails. A status of 2 for any other book does not
				// return, so the update message is still sent.
				if (lStatus == 2) {
					if(this.gBookname.contains("storelocation"))
					{
						lStatus = svMobileServer.getDatafromServer(mMessenger,"storelocation_current",gSheetName, lQuery, gHeaderValues,gValues, lCacheName, false, "");
						if (lStatus != 1) {
							if (lStatus == 2) {

								sendhandlerMessage(
										9999,
										"No Data Found.");
							} else if (lStatus == 0) {
								sendhandlerMessage(
										9999,
										"Could Not Connect.");

							} else {
								sendhandlerMessage(
										9999,
										"Unable to Fetch Data.");
							}
						return;
						}
					}
				} else if (lStatus == 0) {
					sendhandlerMessage(
							9999,
							"Could Not Connect.");
					return;

				} else {
					sendhandlerMessage(
							9999,
							"Unable to Fetch Data.");
					return;
				}
			}
			// Both drawing cases read the lists filled by the fetch above.
			if (mbSingleMap == true)
			sendhandlerMessage(3,
					"update");
			else
				sendhandlerMessage(2,
						"update");
	
		} catch (Exception e) {
			// Any exception while building the query or fetching, such as spinner text that is not
			// a number, ends here in one generic dialog.
			sendhandlerMessage(9999,
					"Unable to load data.Poor connectivity.");
		}
	}

	private static String htmlText(String pValue) {
		// String.valueOf turns a null cell into the text "null" instead of throwing, and
		// htmlEncode escapes characters such as < and & so cell text cannot break the generated
		// markup.
		return TextUtils.htmlEncode(String.valueOf(pValue));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the two values that onCreate restores when savedInstanceState is not null.
		savedInstanceState.putBoolean("SingleMap", mbSingleMap);
		savedInstanceState.putString("Columnvalues", gColumnValues);
		super.onSaveInstanceState(savedInstanceState);
	}

	private void createMessageHandler() {
		// Created in onCreate on the main thread, so the drawing cases touch the WebView there.
		// Each message carries its case in arg1 and its text under "message".
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				Bundle lData = msg.getData();
				switch (msg.arg1) {
				case 3: {
					mStockViewTable.reset();
					double lCentreLat=0,lCentreLon=0;
					// Rows are flattened into gValues with gHeaderValues.size() cells each; with
					// no headers nothing is drawn.
					if (gHeaderValues.size() == 0)
						break;
					// The row count is the flat size divided by the column count, e.g. 34 values
					// with 17 headers give 2 rows; k steps to the first cell of each row.
					int lSize = gValues.size() / gHeaderValues.size();
					int k = 0;
					  String   lMarkers = "";
					  String  lStoreInfo = "<table border=1 bgcolor=#F80000 style=\"color:white\" cellpadding=5>";
					
					for (int i = 0; i < lSize; i++) {
						// Cell 15 of each row must hold "latitude,longitude". Each pair becomes a
						// red marker labelled with the row number, so the third row's marker shows
						// 3.
						String[] lLocationData = gValues.get(k+15).split(",");
						lCentreLat = lCentreLat+Double.parseDouble(lLocationData[0]);
						lCentreLon = lCentreLon+Double.parseDouble(lLocationData[1]);
						lMarkers = lMarkers+"&markers=color:red%7Clabel:"+(i+1)+"%7C"+Double.parseDouble(lLocationData[0])+","+Double.parseDouble(lLocationData[1]);

						// Each info line reads number---cell 3--cell 4---cell 2, so it matches the
						// marker with the same label.
						lStoreInfo = lStoreInfo+"<tr style=\"background-color:F80000\"><td>"+(i+1)+"---"+htmlText(gValues.get(k+3))+"--"+htmlText(gValues.get(k+4))+"---"+htmlText(gValues.get(k+2))+"</td></tr>";
						k = k + gHeaderValues.size();
					}
					
					String url = "http://maps.google.com/maps/api/staticmap?";
					url += "&zoom=13&size=320x240&format=jpg";
					url += lMarkers;
					url +="&sensor=false";
					lStoreInfo =lStoreInfo+ "</table>";
					String HTMLDAT = "<html><body>" + "Total Visits Marked "+lSize+"<img src="+url+"></img>"+lStoreInfo
							+ "</Body></HTML>";

					// The page is passed as base64 so characters such as # and % in the markup
					// reach WebView.loadData intact instead of being read as URL syntax.
					String  base64 = Base64.encodeToString(HTMLDAT.getBytes(), Base64.DEFAULT);

					WebView mWebview = (WebView) findViewById(R.id.webViewData);
					mWebview.loadData(base64, "text/html; charset=utf-8",
							"base64");
					sendhandlerMessage(1,
							"Ready....");
					break;
				}
				case 2:
					mStockViewTable.reset();
					mStockViewTable.createRow();

					// Journey books show at most three columns, taken from cells 3, 4 and 5. Other
					// books show the 17 cells 2 to 18, one for each of the 17 headers added below
					// in the same order.
					if (gBookname.startsWith("journey")) {
						if(gAccessType.compareToIgnoreCase("SSS") == 0)
							;
						else
						mStockViewTable.addHView("Branch",-16777216);
						mStockViewTable.addHView("Code",-16777216);
						mStockViewTable.addHView("Outlet",
								-16777216);
						
					} else {
						mStockViewTable.addHView("Time",
								-16777216);
						mStockViewTable.addHView("Outlet",
								-16777216);
						mStockViewTable.addHView("Outlet Code",
								-16777216);
						mStockViewTable.addHView("Distributor",
								-16777216);
						mStockViewTable.addHView("Microdistributor",
								-16777216);
						mStockViewTable.addHView("Outlet Target",
								-16777216);
						mStockViewTable.addHView("Counter Vol",
								-16777216);
						mStockViewTable.addHView("Counter Value",
								-16777216);						
						mStockViewTable.addHView("Order",
								-16777216);
						mStockViewTable.addHView("Total",
								-16777216);
						mStockViewTable.addHView("Remarks",
								-16777216);
						mStockViewTable.addHView("Dealer Remarks",
								-16777216);

						mStockViewTable.addHView("Address",
								-16777216);
						mStockViewTable.addHView("Location",
								-16777216);
						mStockViewTable.addHView("IMEI",
								-16777216);
						
						mStockViewTable.addHView("Stock",
								-16777216);
						mStockViewTable.addHView("Total Stock",
								-16777216);
					}

					mStockViewTable.addRow();

					 int k = 0;
					// With no headers the table is not closed or loaded and no Ready status is
					// sent, so the WebView keeps its earlier page.
					if (gHeaderValues.size() != 0) {
						int lsize = gValues.size() / gHeaderValues.size();
						for (int i = 0; i < lsize; i++) {
							mStockViewTable.createRow();
							if (gBookname.startsWith("journey")) {
								if(gAccessType.compareToIgnoreCase("SSS") == 0)
									;
								else
								mStockViewTable.addView(
										htmlText(gValues.get(k + 3)) + " ",
										-16777216);
								
								mStockViewTable.addView(
										htmlText(gValues.get(k + 4)) + " ",
										-16777216);
								mStockViewTable.addView(
										htmlText(gValues.get(k + 5)) + "  ",
										-16777216);
							} else {
								// Cell j goes under header j-2, so cell 10 sits under "Order" and
								// cell 15 under "Location".
								for (int j = 2; j <= 18; j++) {
									if(j == 10)
									{
										// Cell 10 holds stock lines separated by newlines. When it
										// is empty, a blank cell is added to keep the columns
										// aligned.
										String lValues = gValues.get(k + j);
										if(lValues != null && lValues.length()  > 0)
										{
											// A separate builder keeps the nested stock grid
											// apart, so it is closed and turned into markup on its
											// own, then added as one cell of the outer row.
											svHTMLTable lTable=new svHTMLTable(gUpdateActivity,R.id.layout_stock_table,true);
											lTable.reset();
											lTable.createRow();
											lTable.addView("Model",-16777216);
											lTable.addView("Price",-16777216);
											lTable.addView("Quantity",-16777216);
											lTable.addRow();
											// Only lines of at least 5 characters are used. Each
											// is split on "--" in groups of four whose first part
											// is skipped, e.g. "x--M1--250--3" adds Model M1,
											// Price 250, Quantity 3.
											String[] lValuesN = gValues.get(k + j).split("\n");	
											for(int kk=0;kk<lValuesN.length;kk++) {
												if(lValuesN[kk].length()>= 5)
												{
													String[] lValuesO = lValuesN[kk].split("--");													
													for(int jj=0;jj<lValuesO.length;jj=jj+4) {
														lTable.addView(htmlText(lValuesO[jj+1]),-16777216);
														lTable.addView(htmlText(lValuesO[jj+2]),-16777216);
														lTable.addView(htmlText(lValuesO[jj+3]),-16777216);
														lTable.addRow();
													}
												}											
											}
											lTable.closetable();				
											mStockViewTable.addView(lTable.getData(),-16777216);
										}
										else
											mStockViewTable.addView(" ",-16777216);
									}
									else if(j == 15)
									{
										// Cell 15 holds latitude and longitude, and may hold a
										// third number that is parsed only to make sure it is
										// numeric; a cell without both shows blank.
										String lValues[] = gValues.get(k + j).split(",");
										if (lValues.length >= 2)
										{
										Double lLat=Double.parseDouble(lValues[0]);
										Double lLon=Double.parseDouble(lValues[1]);
										if (lValues.length > 2)
											Double.parseDouble(lValues[2]);
										mStockViewTable.addLocation(lLat,lLon,-16777216);
										}
										else
											mStockViewTable.addView(" ", -16777216);
									}
									else
									mStockViewTable.addView(
											htmlText(gValues.get(k + j)) + " ",
											-16777216);
								
								}
						}
							// Rows are stored back to back with one cell per header, so this moves
							// k to the next row's first cell.
							k = k + gHeaderValues.size();
							mStockViewTable.addRow();

						}
						mStockViewTable.closetable();

						String HTMLDAT = "<html><body>" + mStockViewTable.getData()
								+ "</Body></HTML>";
						 
						
  
				        String  base64 = Base64.encodeToString(HTMLDAT.getBytes(), Base64.DEFAULT);
						
  
						WebView mWebview = (WebView) findViewById(R.id.webViewData);
						mWebview.loadData(base64, "text/html; charset=utf-8",
								"base64");
						
						sendhandlerMessage(1,
								"Ready....");
					}
					break;
				case 9999:
					// 9999 carries error text for a dialog; 1 carries status-bar text.
					svUtils.dialogBoxNormal(gUpdateActivity,
							lData.getString("message"));
					break;
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				}
			}
		};
	}

}
