/*
 * Shows a table of competition models, each with a quantity box and a value box, and uploads the
 * entries as one record. onCreate builds the header row and starts a worker thread that fetches
 * the model list into gCompetition. That worker never touches views; it posts coded messages to
 * gMessageHandler, and code 2 adds one row per model on the handler's thread. The update button
 * accepts one press per two seconds and starts a second thread. That thread reads the rows back by
 * view id, packs them into one string and sends it with values kept in shared preferences.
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
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svUITemplateBlank;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.List;

public class svCompetitionSale extends svUITemplateBlank 
{
	
	svCompetitionSale gUpdateActivity;
	svTable mStockViewTable;
	
	/**
	 * Filled by the fetch on a worker thread and read by the handler when code 2 arrives; it is
	 * cleared before each fetch so a reload starts empty.
	 */
	List<String> gCompetition = new ArrayList<String>();
	List<String> gHeaderlist = new ArrayList<String>();
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sv_layout_table_fixed);

		createMessageHandler();
		
		mMessenger = new Messenger(gMessageHandler);

		gUpdateActivity = this;
		
		// The update thread reads data rows at fixed ids from 105, so this base of 100 and the
		// three-column header row must stay in step with that offset.
		mStockViewTable = new svTable(gUpdateActivity , 100 , R.id.layout_stock_table);
		mStockViewTable.createRow();
		mStockViewTable.addView("Model", -1);
		mStockViewTable.addView("Quantity", -1);
		mStockViewTable.addView("Value", -1);

		mStockViewTable.addRow();

		final EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
		
		startPhotLoading();

	}

	private void startPhotLoading() 
	{
		// getDatafromServer waits on the server, so it runs on its own thread; results reach the
		// screen only through handler messages.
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
			gCompetition.clear();
			// Any result other than 1, or an exception, leaves the table with only its header and
			// shows a status line. Messages to one Handler are handled in the order posted, so the
			// form is built before the user is told to enter sales.
			if(svMobileServer.getDatafromServer(mMessenger , "competition_models" , "data" , "" , gHeaderlist , gCompetition , "" , false , "")!= 1)
				sendhandlerMessage(1 , "Unable to get competition list.");
			else
			{
				sendhandlerMessage(1 , "Initializing Input Form.");
				sendhandlerMessage(2 , "update");
				sendhandlerMessage(1 , "Please enter the sales and press update.");
			}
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
		// A no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread in onCreate. Rows are therefore added on that thread even though the messages
		// come from workers. arg1 selects the action: 1 shows the bundle's "message" text as
		// status, and 2 builds the model rows.
		gMessageHandler = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				Bundle lData  = msg.getData();
				
				switch(msg.arg1)
				{
					case 1 :
						sendStatusMessage(lData.getString("message"));
						break;
					
					case 2 :
						// Each model gets a label and two edit boxes preset to "0", quantity then
						// value, in the order the update loop reads them.
						for(int i=0 ; i < gCompetition.size() ; i++)
						{
							mStockViewTable.createRow();
							mStockViewTable.addView(gCompetition.get(i) + "  " , -1);
							mStockViewTable.addEditView("0" , Color.BLACK);
							mStockViewTable.addEditView("0" , Color.BLACK);
							mStockViewTable.addRow();
						}
						
						break;
				}
			}
		};
	}

	public void onStockMainClick(View view) 
	{
		super.onAttachedToWindow();
		int id = view.getId();
		
		// A press less than 2000 ms after the last accepted one is dropped, so a quick double tap
		// starts only one upload thread; elapsedRealtime does not jump when the wall clock is
		// changed.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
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
					List<String> lValues = new ArrayList<String>();					
					
					sendhandlerMessage(1 , "Extracting quantity....");

					String lMessage = "";
					// Each data row takes four view ids: brand text, quantity and value edits start at 105
					for(int i = 0 ; i < (mStockViewTable.getGlobalID() - 105) ; i+=4)
					{
						String lBrand = ((TextView) findViewById(i + 105)).getText().toString().trim();
						String lQuantity = ((EditText) findViewById(i + 106)).getText().toString();
						String lVAlue = ((EditText) findViewById(i + 107)).getText().toString();
						// Rows are joined as brand##quantity##value separated by $$. For example,
						// A (2, 500) and B (0, 0) give "A##2##500$$B##0##0", and trim drops the
						// two spaces the handler appended to each label.
						if(lMessage.length() > 0) lMessage += "$$";
						lMessage += lBrand + "##" + lQuantity + "##" + lVAlue;
						lValues.add(lQuantity);
					}
					
					EditText lCommentTextView = (EditText) findViewById(R.id.txt_outlet_code);
					String lOutletCode = lCommentTextView.getText().toString();
					
					List<String> lNames = new ArrayList<String>();
					List<String> lArrarValues = new ArrayList<String>();
					// uin, outletcode and ffh come from preferences, not from the screen; missing
					// keys fall back to "error" and -1, which are sent as they are.
					SharedPreferences prefs = getSharedPreferences( "com.lordalix.cremica.app", Context.MODE_PRIVATE); 
					String lSharedCode = null;
					String lSharedOutletCode = null;
					int lSharedSSSId = -1;
					if(prefs!=null)
					{
						lSharedCode = prefs.getString("code" , "error");
						lSharedOutletCode = prefs.getString("outletcode" , "error");
						lSharedSSSId = prefs.getInt("sssid" , -1);
					}
					
					lNames.add("uin");
					lNames.add("date");
					lNames.add("outletcode");
					lNames.add("remarks");
					lNames.add("tl");
					lNames.add("ffh");
					lNames.add("uniquecode");
					lNames.add("modifiedtime");
					
					// Values pair with lNames by index; remarks carries the packed rows, and
					// uniquecode is the current date-time followed by the user code.
					lArrarValues.add(lSharedCode);
					lArrarValues.add(svUtilities.getCompleteDate());
					lArrarValues.add(lSharedOutletCode);
					lArrarValues.add(lMessage);
					lArrarValues.add("na");
					lArrarValues.add(""+lSharedSSSId);
					lArrarValues.add(svUtilities.getCompleteDateTime()+lSharedCode);
					lArrarValues.add("0");
	
					// The table name ends with the current year, so each year's records go to a
					// separate table; a result other than 1 stops here with a failure status.
					if(svMobileServer.addToServer(mMessenger , "competion_sales_" + svUtilities.getYear() , "data" ,  "" , lNames , lArrarValues) != 1)
					{
						sendhandlerMessage(1 , "Unable to update.");
						return;
					}

					sendhandlerMessage(1 , "Data Updated on server");
					
				}
				catch(Exception e)
				{
					sendhandlerMessage(1 , "Unable to update data.");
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
