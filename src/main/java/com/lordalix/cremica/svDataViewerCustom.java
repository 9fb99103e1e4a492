/*
 * Fetches sheet rows filtered by a code the user types. onCreate reads the book, sheet, query,
 * title, selector label and the Fixed and NoSelector flags from the intent or saved state, picks a
 * layout and prefills the code box from the stored "code" preference. A button click, debounced to
 * once per two seconds, runs loadStockData on a new thread. That method appends the box's text to
 * gQuery, fills gHeaderValues and gValues through svMobileServer and reports progress and the
 * result through sendhandlerMessage. onSaveInstanceState saves the typed code under Selector, so
 * after recreation the label shows that code.
 */
package com.lordalix.cremica;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svTable;

import java.util.ArrayList;
import java.util.List;

public class svDataViewerCustom extends svUITemplateBlank
{
	protected List<String> gHeaderValues = new ArrayList<String>();
	protected List<String> gValues = new ArrayList<String>();
	svDataViewerCustom gUpdateActivity;
	protected String gBookname;
	protected String gSheetName;
	protected String gQuery;
	protected svTable   mStockViewTable;
	boolean gFixed;
	boolean gNoSelector;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		gFixed = false;
		gNoSelector = false;
		String lTitle;
		String lSelector;
		// A missing Fixed or NoSelector key leaves the false default set just above.
		if (savedInstanceState == null)
		{
			Intent lIntent = getIntent();
			Bundle extras = lIntent.getExtras();
			gBookname = extras.getString("Book");
			gSheetName = extras.getString("Sheet");
			gQuery = extras.getString("Query");
			lTitle = extras.getString("Title");
			lSelector = extras.getString("Selector");
			if (extras.containsKey("Fixed"))
			{
				gFixed = extras.getBoolean("Fixed");
			}
			if (extras.containsKey("NoSelector"))
			{
				gNoSelector = extras.getBoolean("NoSelector");
			}
		}
		else
		{
			gBookname = savedInstanceState.getString("Book");
			gSheetName = savedInstanceState.getString("Sheet");
			gQuery = savedInstanceState.getString("Query");
			lTitle = savedInstanceState.getString("Title");
			lSelector = savedInstanceState.getString("Selector");
			if (savedInstanceState.containsKey("Fixed"))
			{
				gFixed = savedInstanceState.getBoolean("Fixed");
			}
			if (savedInstanceState.containsKey("NoSelector"))
			{
				gNoSelector = savedInstanceState.getBoolean("NoSelector");
			}
		}

		// Both layouts must contain the code box, button and label ids used below, since their
		// lookups are dereferenced directly.
		if (gFixed == true)
		{
			setContentView(R.layout.sv_layout_table_fixed);
		}
		else
		{
			setContentView(R.layout.sv_layout_stock_update);
		}
		try
		{
			setTitle(lTitle);
			
		}
		catch (Exception eError)
		{
			
		}
		
		
		SharedPreferences prefs =this.getSharedPreferences("com.lordalix.cremica.app", 0);
		
		String lSharedType = null;
		String lSharedCode = null;
		//Get the info entered by user during Set Up
		if (prefs != null)
		{
			 lSharedType = prefs.getString("type", lSharedType);
			 lSharedCode = prefs.getString("code", "error");
		}

		EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
		// The box starts with the stored code, or "error" when no code is stored.
		lMessageBox.setText(lSharedCode);

		Button btn_stock_update = (Button) findViewById(R.id.btn_stock_update);
		btn_stock_update.setText("Get Data");

		TextView lViewText = (TextView) findViewById (R.id.TextView01);
		lViewText.setText(lSelector);
		
		// lSharedType is null when no "type" is stored, and is then treated as not SBA; SBA users
		// cannot edit the prefilled code.
		if("SBA".equalsIgnoreCase(lSharedType))
		{
			lMessageBox.setFocusable(false);
		}
		else
		{
			lMessageBox.setFocusable(true);
		}
		
		// NoSelector hides the box and its label, but loadStockData still reads the box's
		// prefilled text when building the query.
		if (gNoSelector == true)
		{
			lMessageBox.setVisibility(View.GONE);
			lViewText.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Unlike the combo viewer, no progress dialog is shown; progress reaches the UI only through
	 * handler messages from the worker.
	 */
	protected void startLoading()
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
			  loadStockData();
			}});
		t.start();
	}
	/**
	 * An empty gQuery fetches with no filter. Otherwise the code is appended bare when its first
	 * character is a digit and in double quotes when it is not; for example, gQuery "code=" with
	 * 123 gives code=123 and with AB12 gives code="AB12". An empty box makes charAt(0) throw, and
	 * that or any other exception is reported as the connectivity message. Any status other than 1
	 * sends one failure message and stops; on success two progress texts go out as message 1, then
	 * message 2.
	 */
	protected void loadStockData()
	{
		try
		{

			gHeaderValues.clear();
			gValues.clear();
			String lOutletCode = "";
			
			EditText lMessageBox  = (EditText)findViewById(R.id.txt_outlet_code);
			lOutletCode = lMessageBox.getText().toString();
			
			if (gQuery.length() < 1)
			{
				// Every call here passes an empty cache file name and an empty server type.
				if (svMobileServer.getDatafromServer(mMessenger, gBookname, gSheetName,"", gHeaderValues, gValues, "", false,"") != 1)
				{
				     sendhandlerMessage(1,"Unable to get data.");
				     return;
				}
			}
			else if (Character.isDigit(lOutletCode.charAt(0)))
			{
				if (svMobileServer.getDatafromServer(mMessenger, gBookname, gSheetName, gQuery + lOutletCode, gHeaderValues, gValues, "", false, "") != 1)
				{
				     sendhandlerMessage(1,"Unable to get data.");
				     return;
				}	
			}
			else
			{
				if (svMobileServer.getDatafromServer(mMessenger, gBookname, gSheetName, gQuery + "\"" + lOutletCode + "\"", gHeaderValues, gValues, "", false, "") != 1)
				{
				     sendhandlerMessage(1,"Unable to get data.");
				     return;
				}
			}
		sendhandlerMessage(1,"Data Extracted..Adding to UI...");
		sendhandlerMessage(1,"Initializing Input Form.");

		sendhandlerMessage(2, "update");
		}
		catch (Exception eError)
		{
			sendhandlerMessage(1,"Unable to load data.Poor connectivity.");
			
		}
	}
	/**
	 * Selector is saved as the box's current text rather than the original label, while the box
	 * itself is refilled from the preference on recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		String lTitle = (String) getTitle();
		EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
		String lOutletCode = lMessageBox.getText().toString();
		savedInstanceState.putString("Book", gBookname);
		savedInstanceState.putString("Sheet", gSheetName);
		savedInstanceState.putString("Query", gQuery);
		savedInstanceState.putString("Title", lTitle);
		savedInstanceState.putString("Selector", lOutletCode);
		savedInstanceState.putBoolean("Fixed",gFixed);
		savedInstanceState.putBoolean("NoSelector",gNoSelector);
		super.onSaveInstanceState(savedInstanceState);
	}
	/**
	 * Uses the same 2000 ms debounce as the combo viewer: a click is ignored unless at least two
	 * seconds of elapsedRealtime have passed since the last accepted one, and only the update
	 * button starts a load.
	 */
	public void onStockMainClick(View view)
	{
		super.onAttachedToWindow();

		int id = view.getId();
		
		if( SystemClock.elapsedRealtime() - mLastClickTime < 2000)
	    {
	       return;
	    }
	    else
	    {
	    	 mLastClickTime = SystemClock.elapsedRealtime();
	    }



		switch(id)
		{
			case R.id.btn_stock_update:
			{
				startLoading();
				break;
			}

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
