/*
 * Collects volume and value per outlet for a chosen brand and uploads them as one record. onCreate
 * labels the screen with the previous month and starts a worker thread. Unless the stored internal
 * type is RT, that worker fetches the user's active outlets into the flat gModellist, with
 * gHeaderlist as its column names. The worker then posts code 2 to gMessageHandler, which on the
 * UI thread adds a brand drop-down row, a header row and one input row per outlet. The update
 * button, accepted at most once every four seconds, starts a thread that reads those rows by fixed
 * view ids. That thread rejects blank or zero entries and sends the batch to a table named by the
 * current month and year.
 */
package com.lordalix.cremica.sales;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svUITemplateBlank;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

public class svCompetitonTL extends svUITemplateBlank 
{

	svCompetitonTL gUpdateActivity;
	svTable mStockViewTable;
	String gSheetName;
	String gFilename;
	int gPosition;

	/**
	 * Outlet values are stored row after row: with n header columns, row r occupies indexes r*n to
	 * r*n+n-1.
	 */
	List<String> gModellist = new ArrayList<String>();
	List<String> gHeaderlist = new ArrayList<String>();

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sv_layout_update_three);

		createMessageHandler();

		mMessenger = new Messenger(gMessageHandler);

		gUpdateActivity = this;

		mStockViewTable = new svTable(gUpdateActivity , 100 , R.id.layout_stock_table); 

		String month[]={"January","Febuary","March","April",
				"May","June","July",
				"August","September","October","November","December"};

		final TextView lViewText = (TextView) findViewById(R.id.TextView01);
		lViewText.setVisibility(View.VISIBLE);

		// Show the previous month
		int lMonth = Integer.parseInt(svUtilities.getMonth());
		// The index month-2 points into a zero-based array. March (3) shows month[1], and January
		// is mapped to 13 so it shows month[11], December.
		if(lMonth == 1) lMonth = 13;
		lViewText.setText("Month :" + month[lMonth-2]);
		final TextView lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
		lMessageBox.setVisibility(View.GONE);

		final TextView lOutletCode = (TextView) findViewById(R.id.txt_outlet_code2);
		lMessageBox.setVisibility(View.GONE);

		startPhotLoading();
	}

	private void startPhotLoading() 
	{
		Thread t = new Thread(new Runnable() {
			public void run() 
			{
				loadStockData();
			}
		});
		t.start();
	}

	@SuppressWarnings("boxing")
	private void loadStockData()
	{
		try
		{
			gModellist.clear();
			gHeaderlist.clear();

			String lSharedName = null;
			String lSharedCode = null;
			String lSharedInternalType = null;
			SharedPreferences prefs = getSharedPreferences( "com.lordalix.cremica.app", Context.MODE_PRIVATE); 

			if(prefs!=null)
			{
				lSharedName = prefs.getString("name" , "error");
				lSharedCode = prefs.getString("code" , "error");
				lSharedInternalType = prefs.getString("internaltype" , "error");
			}

			//Check if registration is RT or TL
			if(lSharedInternalType.compareToIgnoreCase("RT") == 0 ||
					svMobileServer.getDatafromServer(mMessenger , "outletmaster" , "data" , "tluin=" + lSharedCode + " AND active=\"yes\"" , gHeaderlist , gModellist , "allactiveoutlets" + lSharedCode + ".bin" , 
							false , "")== 1)
			{
				sendhandlerMessage(1 , "Initializing Input Form.");
				sendhandlerMessage(2 , "update");
				sendhandlerMessage(1 , "Please enter the stock and press update.");
			}
			else
				sendhandlerMessage(1 , "Unable to get data.");
		}
		catch(Exception e)
		{
			sendhandlerMessage(1 , "Unable to load data.Poor connectivity.");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	private void createMessageHandler() 
	{
		gMessageHandler = new Handler()
		{
			@SuppressWarnings("boxing")
			public void handleMessage(Message msg) 
			{
				Bundle lData  = msg.getData();

				switch(msg.arg1)
				{
				case 1 :
					sendStatusMessage(lData.getString("message"));
					break;

				case 2 :
					{

						// The brand is picked from a fixed drop-down, and the update thread reads
						// its selected text from view id 102.
						String lOptions[] ={"Micromax" , "Samsung","Lava","Vivo","Oppo","Intex","AllBrandsTotal"};
						mStockViewTable.createRow();
						mStockViewTable.addView(" Brand " , -1);
						mStockViewTable.addComboBox(lOptions , -1);
						mStockViewTable.addView("  " , -1);
						mStockViewTable.addRow();

						mStockViewTable.createRow();
						mStockViewTable.addViewW(" Outlet " , -1 , 2);
						mStockViewTable.addViewW(" Volume " , -1 ,1);
						mStockViewTable.addViewW(" Value " , -1 , 1);
						mStockViewTable.addRow();

						int k = 0;

						// Row count is values divided by columns. For example, 15 values over 5
						// columns give 3 rows, with k at 0, 5 and 10. An empty header list, as on
						// the RT path, yields zero rows instead of a division by zero.
						int lSize = gHeaderlist.size() == 0 ? 0 : gModellist.size()/gHeaderlist.size();

						for(int i=0  ; i < lSize ; i++)
						{
							mStockViewTable.createRow();
							// Each label joins the row's first two columns with " - "; the upload
							// later keeps only the text before the first hyphen.
							mStockViewTable.addViewW(gModellist.get(k) + " - " + gModellist.get(k+1) , -1 , 2);
							mStockViewTable.addEditViewNW("0" , Color.BLACK , 1);
							mStockViewTable.addEditViewNW("0" , Color.BLACK , 1);
							mStockViewTable.addRow();
							k+=gHeaderlist.size();
						}
					}	
					break;

				// Code 199 shows a dialog instead of a status line; it is posted when the stored
				// code is missing.
				case 199:
					svUtils.dialogBox(gUpdateActivity , lData.getString("message") , 1);
					break;

				}
			}
		};
	}

	public void onStockMainClick(View view) 
	{
		super.onAttachedToWindow();
		int id = view.getId();

		// A press within 4000 ms of the last accepted one is ignored, so a repeat tap cannot start
		// a second upload.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 4*1000)
		{
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		switch (id) 
		{
		case R.id.btn_stock_update: 
			startDataupdate();
			break;
		}
	}

	private void startDataupdate() 
	{
		Thread t = new Thread(new Runnable() 
		{
			public void run() 
			{
				try
				{

					sendhandlerMessage(1 , "Extracting quantity....");

					int lDay;
					String lBrand = "";

					String lMonth;
					int lYear;

					String lVisitData = "";

					// These ids follow the order the handler created views in: the drop-down at
					// 102, then per outlet a label at 109+k and edits at 110+k and 111+k, with k
					// stepping by 4.
					Spinner ltDropDown = (Spinner) findViewById(109-7);
					lBrand = (String) ltDropDown.getSelectedItem().toString();

					int k = 0;
					int lSize = gModellist.size()/gHeaderlist.size();

					for(int i=0  ; i < lSize ; i++)
					{
						String lModel = ((TextView) findViewById(k+109)).getText().toString();
						String lQuantity = ((EditText) findViewById(k+110)).getText().toString();
						String lValue = ((EditText) findViewById(k+111)).getText().toString();

						// Any blank or "0" quantity or value aborts the whole upload before
						// anything is sent; rows already read are discarded.
						if( lQuantity.compareToIgnoreCase("") == 0 || lQuantity.compareToIgnoreCase("0") == 0 ||
								lValue.compareToIgnoreCase("") == 0 || lValue.compareToIgnoreCase("0") == 0 )
						{
							sendhandlerMessage(1 , "Cannot Leave Quantity or Value as blank or 0");
							return ;
						}

						if(lVisitData.length() > 0) lVisitData += "\n";

						// This keeps the text before the first hyphen, trailing space included.
						// For example, label "X12 - Main Rd" with 5 and 2000 gives the line "X12
						// ,5,2000", and lines are joined by newlines.
						lVisitData += lModel.split("-")[0];
						lVisitData += "," + lQuantity + "," + lValue;

						k+=4;
					}

					lDay = svUtilities.getDay();
					lMonth = svUtilities.getMonth();
					lYear = svUtilities.getYear();

					String lSharedCode = null;
					SharedPreferences prefs = getSharedPreferences( "com.lordalix.cremica.app", Context.MODE_PRIVATE); 

					if(prefs!=null)
					{
						lSharedCode = prefs.getString("code" , "error");
					}

					// A code equal to the "error" default means preferences lack it, so the user
					// gets a dialog and nothing is sent.
					if(lSharedCode.compareToIgnoreCase("error") == 0)
					{
						sendhandlerMessage(199 , "Please logout and login again.Your system needs some updated values.");
						return;
					}

					List<String> lNames = new ArrayList<String>();
					List<String> lValues  = new ArrayList<String>();

					lNames.add("uin");
					lNames.add("ffh");
					lNames.add("date");
					lNames.add("brand");
					lNames.add("data");
					lNames.add("modifiedtime");


					lValues.add(lSharedCode);
					lValues.add("na");
					lValues.add(svUtilities.getDate());
					lValues.add(lBrand);
					lValues.add(lVisitData);
					lValues.add("0");

					svMobileServer.addToServer(mMessenger , "salesupload_" + lMonth + "_" + lYear , "data" ,  "" , lNames , lValues);

				}
				catch(Exception e)
				{
					// Any exception thrown in this thread ends here, with its message appended to
					// the status text.
					sendhandlerMessage(1 , "Unable to update data." + e.getMessage());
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
