/*
 * Fetches one day's dealer-universe visit records for a selected person from the mobile server and
 * renders them as an HTML table in a WebView. startLoading runs the request on a background
 * thread. It fills the shared gHeaderValues and gValues lists and reports the outcome through
 * sendhandlerMessage, using code 23 on success. customeLoader reads those lists to build the table
 * and draws nothing unless they hold header data from a load.
 */
package com.lordalix.cremica.dealeruniverse;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svUniverseVisits extends svReportCombo
{

	svUniverseVisits gUpdateActivity;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		gUpdateActivity = this;
		
		// The table is created once here and reset at the start of each customeLoader call, so it
		// is reused across loads.
		mStockViewTable = new svHTMLTable(gUpdateActivity, R.id.layout_stock_table, true);

	}

	@Override
	protected void startLoading()
	{
		
		// The dialog is shown before the thread starts and is dismissed on every outcome path,
		// including exceptions.
		final ProgressDialog progressDialog = new ProgressDialog(gUpdateActivity);

		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");

		progressDialog.show();

		Thread t = new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				try
				{
					// Clearing first drops the cells of any earlier load, so the server call fills
					// the lists afresh.
					gHeaderValues.clear();
					gValues.clear();
					
					// The selected item is a comma-separated string whose first field is the id;
					// for example, "E12,Name" gives "E12". A null item throws here and lands in
					// the catch below.
					String lID = gSelectedItem.split(",")[0];

					String lDate = svUtilities.getFormattedDate(gCalDay, gCalMonth, gCalYear);
					String lCacheName = "";
					getSharedPreferences("com.lordalix.cremica.app", 0);

					// With a date string D and id E12, the query reads "date=D AND uin=E12".
					String lQuery = "date=" + lDate + " AND uin=" + lID;

					// The book name joins the selected calendar month and year, so each month's
					// visits are read from a separate book, always from its "data" sheet.
					gBookname = "dealer_universe_" + gCalMonth + "_" + gCalYear;
					gSheetName = "data";

					// The returned status picks the message below. Status 1 counts as success, 2
					// reports no data, 0 reports no connection, and any other value reports a
					// fetch failure.
					int lStatus = svMobileServer.getDatafromServer(mMessenger, gBookname, gSheetName, lQuery, gHeaderValues, gValues, lCacheName, false, "");

					if (lStatus != 1)
					{
						if (lStatus == 2)
						{
							sendhandlerMessage(9999, "No Data Found.");
						}
						else
						{
							if (lStatus == 0)
							{
								sendhandlerMessage(9999, "Could Not Connect.");

							}
							else
							{
								sendhandlerMessage(9999, "Unable to Fetch Data.");

							}
						}
						progressDialog.dismiss();

					}
					else
					{
					
					
						// Code 23 with "update" is the success signal; every other path sends code
						// 9999 with an error text.
						sendhandlerMessage(23, "update");

						progressDialog.dismiss();

					}
				}
				catch (Exception e)
				{
					
					progressDialog.dismiss();
					sendhandlerMessage(9999, "Unable to load data.Poor connectivity.");

				}

			}

		});

		t.start();

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Builds one HTML table with a heading row and one row per record, then loads it into the
	 * webViewData WebView.
	 */
	@Override
	protected void customeLoader()
	{
		mStockViewTable.reset();
		mStockViewTable.createRow();
		
		// One heading for each of the columns 2 to 18 that the rows show.
		mStockViewTable.addHView("Date", Color.BLACK);
		mStockViewTable.addHView("Time", Color.BLACK);
		mStockViewTable.addHView("KRO", Color.BLACK);
		mStockViewTable.addHView("New/Existing", Color.BLACK);
		mStockViewTable.addHView("Distributor", Color.BLACK);
		mStockViewTable.addHView("Linked", Color.BLACK);
		mStockViewTable.addHView("Dealer Code", Color.BLACK);
		mStockViewTable.addHView("Dealer Name", Color.BLACK);
		mStockViewTable.addHView("Remarks", Color.BLACK);
		mStockViewTable.addHView("Owner Name", Color.BLACK);
		mStockViewTable.addHView("Mobile", Color.BLACK);	
		mStockViewTable.addHView("Manual Address", Color.BLACK);
		mStockViewTable.addHView("Potential", Color.BLACK);
		mStockViewTable.addHView("Location", Color.BLACK);
		mStockViewTable.addHView("ASP SP", Color.BLACK);
		mStockViewTable.addHView("ASP FP", Color.BLACK);
		mStockViewTable.addHView("IMEI", Color.BLACK);
		
		
		mStockViewTable.addRow();
		
		// k is the index in the flat gValues list where the current record starts.
		int k = 0;	
		
		if (gHeaderValues.size() != 0)
		{
			
			// gValues holds every record's cells back to back, one per header, so dividing gives
			// the record count. For example, 20 headers and 60 values give 3 records starting at k
			// 0, 20 and 40. With no headers the whole block is skipped and the WebView is left
			// unchanged.
			int lSize = gValues.size() / gHeaderValues.size();

			for (int i = 0; i < lSize; i++)
			{
				mStockViewTable.createRow();

				// Only columns 2 to 18 of each record are shown; columns 0 and 1 are not
				// displayed.
				for (int j = 2; j <= 18; j++)
				{
					
					if (j == 10)
					{
						// Column holds lines of "--" separated groups of four; the last three are model, price and quantity
						String lValues = gValues.get(k + j);
						if (lValues != null && lValues.length() > 0)
						{

							// The nested table is rendered to HTML and placed in a single cell of
							// the outer table.
							svHTMLTable lTable = new svHTMLTable(gUpdateActivity, R.id.layout_stock_table, true);
							
							lTable.reset();
							lTable.createRow();						
							lTable.addView("Model", Color.BLACK);
							lTable.addView("Price", Color.BLACK);
							lTable.addView("Quantity", Color.BLACK);					
							lTable.addRow();
							
							String[] lValuesN = gValues.get(k + j).split("\n");

							for (int kk = 0; kk < lValuesN.length; kk++)
							{
								// Lines shorter than five characters are skipped, which drops
								// blank lines.
								if (lValuesN[kk].length() >= 5)
								{
								
									String[] lValuesO = lValuesN[kk].split("--");

									// The loop steps over groups of four fields and skips the
									// first field of each group. A trailing group with fewer than
									// four fields is ignored. For example, "x--M1--100--2" adds
									// the row M1, 100, 2.
									for (int jj = 0; jj + 3 < lValuesO.length; jj += 4)
									{
										lTable.addView(TextUtils.htmlEncode(lValuesO[jj+1]), Color.BLACK);
										lTable.addView(TextUtils.htmlEncode(lValuesO[jj+2]), Color.BLACK);
										lTable.addView(TextUtils.htmlEncode(lValuesO[jj+3]), Color.BLACK);
										
									lTable.addRow();			
									}

								}
							}
				
							lTable.closetable();
							mStockViewTable.addView(lTable.getData(), Color.BLACK);

						}
						else
							mStockViewTable.addView(" ", Color.BLACK);
					}
					else if (j == 15)
					{
						// Column holds "latitude,longitude,altitude"
						String[] lValues = gValues.get(k + j).split(",");
						// With fewer than two fields the cell is left blank. Otherwise the first
						// two fields are parsed, and non-numeric text throws a
						// NumberFormatException that this method does not catch. A third field, if
						// present, is parsed but not used.
						if (lValues.length >= 2)
						{

						Double lLat = Double.parseDouble(lValues[0]);

						Double lLon = Double.parseDouble(lValues[1]);

						if (lValues.length > 2)
							Double.parseDouble(lValues[2]);
						mStockViewTable.addLocation(lLat, lLon, Color.BLACK);
						}
						else
							mStockViewTable.addView(" ", Color.BLACK);

					}
					else
					{
						// String.valueOf turns a null cell into the text "null". htmlEncode
						// escapes characters such as < and & so that cell text cannot break the
						// table markup.
						mStockViewTable.addView(TextUtils.htmlEncode(String.valueOf(gValues.get(k + j))) + " ", Color.BLACK);
					}

				}

				// Advancing by the header count moves k to the start of the next record.
				k = k + gHeaderValues.size();

				mStockViewTable.addRow();
			}

			mStockViewTable.closetable();

			String html = "<html><head>" + svUtils.getCSSForTable() + "</head><body>" + mStockViewTable.getData() + "</Body></HTML>";
			// Base64 encoding lets loadData take the page without characters such as # or % being
			// read as part of the data URL.
			String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);

			WebView mWebview = (WebView) findViewById(R.id.webViewData);

			mWebview.loadData(base64, "text/html; charset=utf-8", "base64");

		}

	}

	

}
