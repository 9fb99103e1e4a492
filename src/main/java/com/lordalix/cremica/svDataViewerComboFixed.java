/*
 * Shows sheet data for a selection picked in a spinner. onCreate reads the book, sheet, query,
 * title and a set of boolean flags, either from the launching intent or from saved state. It then
 * picks a layout and shows or hides the selectors, the employee list and the edit row to match. A
 * button click, debounced to once per two seconds, opens a progress dialog and runs loadStockData
 * on a new thread. That method builds a query from gQuery and the current selection, fills
 * gHeaderValues and gValues through either the token server or svMobileServer, and reports the
 * outcome through sendhandlerMessage codes, while onSaveInstanceState writes the same keys back so
 * a recreated activity rebuilds the same screen.
 */
package com.lordalix.cremica;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;

import java.util.ArrayList;
import java.util.List;

public class svDataViewerComboFixed extends svUITemplateBlank
{
	/**
	 * Passed to every fetch; onCreate turns a missing value into an empty string, so the servers
	 * never receive null here.
	 */
	protected String gCacheFile;
	/**
	 * Set to this in onCreate; used as the Context for the progress dialog and the token server
	 * created from startLoading and the worker thread.
	 */
	svDataViewerComboFixed gUpdateActivity;
	private ProgressDialog gProgressDialog;
	protected List<String> gSpinComboValues = new ArrayList<String>();
	/**
	 * Receive the header row and data values from the server call; loadStockData clears both
	 * first, so each load replaces the previous result rather than appending to it.
	 */
	protected List<String> gHeaderValues = new ArrayList<String>();
	protected List<String> gValues = new ArrayList<String>();
	protected List<String> gEmpHeaderValues = new ArrayList<String>();
	protected List<String> gEmpValues = new ArrayList<String>();
	protected String gBookname;
	protected String gSheetName;
	protected String gQuery;
	protected String gSecondSelectorText;
	/**
	 * Empty by default and not read from the intent or saved state; forwarded as the last argument
	 * of every svMobileServer.getDatafromServer call.
	 */
	protected String gServerType;
	protected String gBookAppend;
	protected boolean gDayShow;
	boolean gFixed;
	boolean gNoSelector;
	protected boolean gFirstSelector;
	boolean gAutoLoad;
	protected boolean gSecondSelector;
	boolean gOnlyQuery;
	protected boolean gGraphical;
	boolean gCustomLoader;
	boolean gbUSEFastServer;
	boolean gShowButton;
	boolean gUSECSSStyle;
	boolean bShowEmpList;
	boolean bShowEditBox;
	boolean bShowMyInEmpList;
	
	
	/**
	 * Defaults are set before either branch, so any flag missing from the bundle keeps them. The
	 * intent is used on first launch and the saved bundle on recreation. Strings read without a
	 * containsKey check, such as Book, Query and Title, are null when absent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		gUpdateActivity = this;
		gServerType="";
		gFixed = false;
		gNoSelector = false;
		gSecondSelector = false;
		gOnlyQuery = false;
		gGraphical = false;
		gCustomLoader = false;
		bShowEmpList = false;
		gDayShow = true;
		bShowEditBox = false;
		gBookAppend = "";
		gbUSEFastServer = false;
		bShowMyInEmpList = false;
		gShowButton = true;
		gAutoLoad = false;
		gUSECSSStyle = false;
		String lTitle;
		String lSelector;
		if (savedInstanceState == null)
		{
			Intent lIntent = getIntent();
			Bundle extras = lIntent.getExtras();
			gBookname = extras.getString("Book");
			gSheetName = extras.getString("Sheet");
			gQuery = extras.getString("Query");
			gQuery = extras.getString("Query");
			gSecondSelectorText = extras.getString("SecondSelectorText");
			gCacheFile = extras.getString("CacheFile");
			
			lTitle = extras.getString("Title");
			if (gCacheFile == null)
			{
				gCacheFile = "";
			}
			lSelector = extras.getString("Selector");
			
			if (extras.containsKey("ShowButton"))
			{
				gShowButton = extras.getBoolean("ShowButton");
			}

	if (extras.containsKey("AutoLoad"))
	{
		gAutoLoad = extras.getBoolean("AutoLoad");
	}		
			if (extras.containsKey("USECSSStyle"))
			{
				gUSECSSStyle = extras.getBoolean("USECSSStyle");
			}
			if (extras.containsKey("USEFastServer"))
			{
				gbUSEFastServer = extras.getBoolean("USEFastServer");
			}
			if (extras.containsKey("BookAppend"))
			{
				gBookAppend = extras.getString("BookAppend");
			}
			if (extras.containsKey("Fixed"))
			{
				gFixed = extras.getBoolean("Fixed");
			}
			if (extras.containsKey("ShowDay"))
			{
				gDayShow = extras.getBoolean("ShowDay");
			}
			if (extras.containsKey("NoSelector"))
			{
				gNoSelector = extras.getBoolean("NoSelector");
			}
			if (extras.containsKey("FirstSelector"))
			{
				gFirstSelector = extras.getBoolean("FirstSelector");
			}
			if (extras.containsKey("SecondSelector"))
			{
				gSecondSelector = extras.getBoolean("SecondSelector");
			}
			if (extras.containsKey("OnlyQuery"))
			{
				gOnlyQuery = extras.getBoolean("OnlyQuery");
			}
			if (extras.containsKey("CustomLoader"))
			{
				gCustomLoader = extras.getBoolean("CustomLoader");
			}
			if (extras.containsKey("Graphical"))
			{
				gGraphical = extras.getBoolean("Graphical");
			}
			if (extras.containsKey("ShowEmpList"))
			{
				bShowEmpList = extras.getBoolean("ShowEmpList");
			}
			if (extras.containsKey("ShowMyInEmpList"))
			{
				bShowMyInEmpList = extras.getBoolean("ShowMyInEmpList");
			}
			if (extras.containsKey("ShowEditBox"))
			{
				bShowEditBox = extras.getBoolean("ShowEditBox");
			}
		}
		else
		{
			// The recreation path mirrors the intent branch and reads the keys onSaveInstanceState
			// wrote. Selector here holds the saved selection text or stored code, not the original
			// label.
			gBookname = savedInstanceState.getString("Book");
			gSheetName = savedInstanceState.getString("Sheet");
			gQuery = savedInstanceState.getString("Query");
			gCacheFile = savedInstanceState.getString("CacheFile");
			gSecondSelectorText = savedInstanceState.getString("SecondSelectorText");
			
			if (gCacheFile == null)
			{
				gCacheFile = "";
			}
			lTitle = savedInstanceState.getString("Title");
			lSelector = savedInstanceState.getString("Selector");
			if (savedInstanceState.containsKey("USEFastServer"))
			{
				gbUSEFastServer = savedInstanceState.getBoolean("USEFastServer");
			}
			if (savedInstanceState.containsKey("ShowButton"))
			{
				gShowButton = savedInstanceState.getBoolean("ShowButton");
			}
			if (savedInstanceState.containsKey("USECSSStyle"))
			{
				gUSECSSStyle = savedInstanceState.getBoolean("USECSSStyle");
			}
			if (savedInstanceState.containsKey("BookAppend"))
			{
				gBookAppend = savedInstanceState.getString("BookAppend");
			}
			if (savedInstanceState.containsKey("ShowDay"))
			{
				gDayShow = savedInstanceState.getBoolean("ShowDay");
			}
			if (savedInstanceState.containsKey("Fixed"))
			{
				gFixed = savedInstanceState.getBoolean("Fixed");
			}
			if (savedInstanceState.containsKey("NoSelector"))
			{
				gNoSelector = savedInstanceState.getBoolean("NoSelector");
			}
			if (savedInstanceState.containsKey("FirstSelector"))
			{
				gFirstSelector = savedInstanceState.getBoolean("FirstSelector");
			}
			if (savedInstanceState.containsKey("SecondSelector"))
			{
				gSecondSelector = savedInstanceState.getBoolean("SecondSelector");
			}
			if (savedInstanceState.containsKey("OnlyQuery"))
			{
				gOnlyQuery = savedInstanceState.getBoolean("OnlyQuery");
			}
			if (savedInstanceState.containsKey("Graphical"))
			{
				gGraphical = savedInstanceState.getBoolean("Graphical");
			}
			if (savedInstanceState.containsKey("CustomLoader"))
			{
				gCustomLoader = savedInstanceState.getBoolean("CustomLoader");
			}
			if (savedInstanceState.containsKey("ShowEmpList"))
			{
				bShowEmpList = savedInstanceState.getBoolean("ShowEmpList");
			}
			if (savedInstanceState.containsKey("ShowMyInEmpList"))
			{
				bShowMyInEmpList = savedInstanceState.getBoolean("ShowMyInEmpList");
			}
			if (savedInstanceState.containsKey("ShowEditBox"))
			{
				bShowEditBox = savedInstanceState.getBoolean("ShowEditBox");
			}
			if (savedInstanceState.containsKey("AutoLoad"))
			{
			  gAutoLoad = savedInstanceState.getBoolean("AutoLoad");
			}	
		}

		// Fixed picks the fixed layout. Both layouts must provide every view id looked up below,
		// since the findViewById results are used without null checks.
		if (gFixed == true)
		{
			setContentView(R.layout.sv_layout_webview_combo_fixed);
		}
		else
		{
			setContentView(R.layout.sv_layout_webview_combo);			
		}
		
		// Any exception from setTitle is ignored, so the view setup below still runs.
		try
		{
			setTitle(lTitle);
			
		}
		catch (Exception eError)
		{
			
		}
		
		SharedPreferences prefs =this.getSharedPreferences("com.lordalix.cremica.app", 0);
		
		String lSharedType = null;
		//Get the info entered by user during Set Up
		if (prefs != null)
		{
			prefs.getString("type", lSharedType);
			prefs.getString("code", "error");
		}

		// The button label is set in code, overriding the layout text; onStockMainClick starts a
		// load when it sees this button's id.
		Button btn_stock_update = (Button) findViewById(R.id.btn_stock_update);
		btn_stock_update.setText("Get Data");

		TextView lViewText = (TextView) findViewById (R.id.txtSelector);
		lViewText.setText(lSelector);
		
		if 	(gShowButton == false)
		{
			// Hide the buttons when they are not required
			findViewById(R.id.scroll_view_pic).setVisibility(View.GONE);
		}
		
		Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_colors);
		
		// NoSelector hides the first spinner and its label. loadStockData then skips reading the
		// spinner, and onSaveInstanceState saves the stored code in place of a selection.
		if (gNoSelector == true )
		{
			spinnerAssetName.setVisibility(View.GONE);  // Hide ComboBox
			lViewText.setVisibility(View.GONE);
		}
		else
		{
			spinnerAssetName.setVisibility(View.VISIBLE);
			lViewText.setVisibility(View.VISIBLE);
		}

		Spinner spinnerSecond = (Spinner) findViewById(R.id.spin_custom);
		TextView lSecondView = (TextView) findViewById (R.id.txtSelectorCustom);
		
		// The second spinner's caption comes from SecondSelectorText and is only shown together
		// with the spinner.
		if (gSecondSelector == true)
		{
			lSecondView.setVisibility(View.VISIBLE);
			lSecondView.setText(gSecondSelectorText);
			spinnerSecond.setVisibility(View.VISIBLE);  
		}
		else
		{
			spinnerSecond.setVisibility(View.GONE);
			lSecondView.setVisibility(View.GONE);
		}

		Spinner lEmployeeSpinner = (Spinner) findViewById(R.id.spin_employeelist);
		
		if (bShowEmpList == true )
		{
			lEmployeeSpinner.setVisibility(View.VISIBLE);
		}
		else
		{
			lEmployeeSpinner.setVisibility(View.GONE);
		}
		
		// The edit row is only ever made visible here; when ShowEditBox is false its visibility
		// stays as the layout declares it.
		if (bShowEditBox)
		{
			TableRow lEditText = (TableRow) findViewById(R.id.tableEditRow); //Show the User Entry Box
			lEditText.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Shows an indeterminate dialog on the UI thread, then runs loadStockData on a new thread so
	 * network work stays off the main thread. The worker dismisses the dialog once loading
	 * returns, whether the load succeeded, reported a failure or returned early. The dialog is
	 * also kept in gProgressDialog so onDestroy can close it.
	 */
	protected void startLoading()
	{
		final ProgressDialog progressDialog = new ProgressDialog(gUpdateActivity);
		gProgressDialog = progressDialog;
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();

		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
			  loadStockData();
			  progressDialog.dismiss();
			}});
		t.start();


	}

	/**
	 * Has no body here. loadStockData calls it on the worker thread only in graphical mode, after
	 * a successful fetch and before message 20, so an override can reshape gHeaderValues and
	 * gValues at that point.
	 */
	protected void prepareData()
	{
		
	}
	/**
	 * Runs on the worker thread and chooses one of three query forms. An empty gQuery fetches with
	 * an empty query, a non-empty selection is appended to gQuery, and otherwise gQuery is sent
	 * alone. Any exception, such as a null gQuery or a spinner with no selected item, is reported
	 * as message 1 with "Error." plus the exception message.
	 */
	protected void loadStockData()
	{
		try
		{

			gHeaderValues.clear();
			gValues.clear();
			String lSelectedString = "";
			
			SharedPreferences prefs =this.getSharedPreferences("com.lordalix.cremica.app", 0);
			
			String lSharedType = null;
			String lSharedCode = "error";
			//Get the info entered by user during Set Up
			if (prefs != null)
			{
				lSharedType = prefs.getString("type", null);
				lSharedCode = prefs.getString("code", "error");
			}
			
			// With no spinner the selection stays empty, so the query is sent without anything
			// appended.
			if (gNoSelector == true)
			{
				lSelectedString = "";
			}
			else
			{
				Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_colors);
				
				lSelectedString = spinnerAssetName.getSelectedItem().toString();
			}
			
			// OnlyQuery discards a spinner selection after it was read, forcing the branch that
			// sends gQuery unchanged.
			if (gOnlyQuery == true)
			{
				lSelectedString = "";
				
			}

			svGoogleTokenServer lToeknServer = null;
			
			String lfastServerYRL = null;
			
			// The token server and its list-feed URL are built only in fast-server mode. Every
			// call on lToeknServer below sits behind the same flag, so it is not dereferenced
			// while null.
			if (gbUSEFastServer == true)
			{
				 lToeknServer = new svGoogleTokenServer(gUpdateActivity, mMessenger);
				 lfastServerYRL = "https://spreadsheets.google.com/feeds/list/" + gBookname + "/" + gSheetName +"/private/full";
			}
			
			// Status codes from either server: 1 lets the method go on to notify the UI. Otherwise
			// 2 is reported as no data, 0 as a connection failure and any other value as a fetch
			// failure, each sent as message 9999 followed by an early return. The two branches
			// below handle these codes the same way.
			if (gQuery.length() < 1)
			{
				int lStatus;
									
				if (gbUSEFastServer == true)
				{
					lStatus = lToeknServer.getDatafromServer(lfastServerYRL,"", gHeaderValues, gValues, gCacheFile, false);
				}
				else
				{
					lStatus = svMobileServer.getDatafromServer(mMessenger, gBookname, gSheetName,"", gHeaderValues, gValues, gCacheFile, false, gServerType);
				}
				
				if (lStatus != 1)
				{
					if (lStatus == 2)
					{
						sendhandlerMessage(9999,"No Data Found.");
					}
					else if (lStatus == 0)
					{
						sendhandlerMessage(9999,"Could Not Connect.");
					}
					else
					{
						sendhandlerMessage(9999,"Unable to Fetch Data.");
					}
					return;
				}
			}
			else if (lSelectedString.length() > 0)
			{
				// The selection is appended bare when it starts with a digit and wrapped in double
				// quotes otherwise. For example, with gQuery "code=", the selection "42" gives
				// code=42 and the selection "ABC" gives code="ABC".
				if ((lSelectedString.length() > 0)&& Character.isDigit(lSelectedString.charAt(0)))
				{
					int lStatus;
					
					if (gbUSEFastServer == true)
					{
						lStatus = lToeknServer.getDatafromServer(lfastServerYRL,gQuery + lSelectedString, gHeaderValues, gValues, gCacheFile, false);
					}
					else
					{
						lStatus = svMobileServer.getDatafromServer(mMessenger, gBookname, gSheetName, gQuery + lSelectedString, gHeaderValues, gValues, gCacheFile, false, gServerType);
					}
					
					if (lStatus != 1)
					{
						if (lStatus == 2)
						{
							sendhandlerMessage(9999,"No Data Found.");
						}
						else if (lStatus == 0)
						{
							sendhandlerMessage(9999,"Could Not Connect.");
						}
						else
						{
							sendhandlerMessage(9999,"Unable to Fetch Data.");
						}
						return;
					}
				}
				else
				{
					int lStatus;
					
					if (gbUSEFastServer == true)
					{
						lStatus = lToeknServer.getDatafromServer(lfastServerYRL, gQuery + "\"" + lSelectedString + "\"", gHeaderValues, gValues, gCacheFile, false);
					}
					else
					{
						lStatus = svMobileServer.getDatafromServer(mMessenger, gBookname, gSheetName, gQuery + "\"" + lSelectedString + "\"", gHeaderValues, gValues, gCacheFile, false, gServerType);
					}
					
					if (lStatus != 1)
					{
						if (lStatus == 2)
						{
							sendhandlerMessage(9999,"No Data Found.");
						}
						else if (lStatus == 0)
						{
							sendhandlerMessage(9999,"Could Not Connect.");
						}
						else
						{
							sendhandlerMessage(9999,"Unable to Fetch Data.");
						}
						return;
					}
				}
			}
			else
			{
				// Reached when gQuery is non-empty but the selection is empty, because of
				// NoSelector, OnlyQuery or an item whose text is empty; gQuery is then sent
				// unchanged.
				int lStatus;
				
				if (gbUSEFastServer == true)
				{
					lStatus = lToeknServer.getDatafromServer(lfastServerYRL,gQuery, gHeaderValues, gValues, gCacheFile, false);
				}
				else
				{
					lStatus = svMobileServer.getDatafromServer(mMessenger, gBookname, gSheetName, gQuery, gHeaderValues, gValues, gCacheFile, false,gServerType);
				}

				if (lStatus != 1)
				{
					if (lStatus == 2)
					{
						sendhandlerMessage(9999,"No Data Found.");
					}
					else if (lStatus == 0)
					{
						sendhandlerMessage(9999,"Could Not Connect.");
					}
					else
					{
						sendhandlerMessage(9999,"Unable to Fetch Data.");
					}
					return;
				}
			}
		
			// On success the UI is told how to render: code 20 after prepareData when graphical,
			// 23 for a custom loader, and 2 otherwise. Graphical takes precedence when both flags
			// are set.
			if (gGraphical == true)
			{
				prepareData();
				sendhandlerMessage(20, "update");
			}
			else if (gCustomLoader == true)
			{
				sendhandlerMessage(23, "update");
			}
			else
			{
				sendhandlerMessage(2, "update");	
			}
		}
		catch (Exception eError)
		{
			sendhandlerMessage(1, "Error." +eError.getMessage());
		}
	}
	
	/**
	 * Writes every key onCreate reads, so the recreated activity takes the saved-state branch with
	 * the same flags. Selector is stored as the spinner's current text, or as the stored code
	 * preference ("error" if none is stored) when NoSelector is set. On recreation it becomes the
	 * label text.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		
		String lSelectedString ="";
		
		SharedPreferences prefs =this.getSharedPreferences("com.lordalix.cremica.app", 0);
		
		String lSharedType = null;
		String lSharedCode = null;
		//Get the info entered by user during Set Up
		if (prefs != null)
		{
			lSharedType = prefs.getString("type", null);
			lSharedCode = prefs.getString("code", "error");
		}
		
		if (gNoSelector == true)
		{
			lSelectedString = lSharedCode;
		}
		else
		{
			Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_colors);
			lSelectedString = spinnerAssetName.getSelectedItem().toString();
		}	
		
		String lTitle = (String) getTitle();
		savedInstanceState.putBoolean("ShowDay", gDayShow);
		savedInstanceState.putString("BookAppend", gBookAppend);
		savedInstanceState.putString("Book", gBookname);
		savedInstanceState.putString("Sheet", gSheetName);
		savedInstanceState.putString("Query", gQuery);
		savedInstanceState.putString("CacheFile", gCacheFile);
		savedInstanceState.putString("Title", lTitle);
		savedInstanceState.putString("Selector", lSelectedString);
		savedInstanceState.putBoolean("Fixed",gFixed);
		savedInstanceState.putBoolean("NoSelector",gNoSelector);
		savedInstanceState.putBoolean("FirstSelector",gFirstSelector);
		savedInstanceState.putBoolean("SecondSelector", gSecondSelector);
		savedInstanceState.putBoolean("OnlyQuery", gOnlyQuery);
		savedInstanceState.putBoolean("Graphical", gGraphical);
		savedInstanceState.putString("SecondSelectorText", gSecondSelectorText);
		savedInstanceState.putBoolean("CustomLoader", gCustomLoader);
		savedInstanceState.putBoolean("ShowEmpList", bShowEmpList);
		savedInstanceState.putBoolean("ShowMyInEmpList", bShowMyInEmpList);
		savedInstanceState.putBoolean("ShowEditBox", bShowEditBox);
		savedInstanceState.putBoolean("USEFastServer", gbUSEFastServer);
		savedInstanceState.putBoolean("ShowButton", gShowButton);
		savedInstanceState.putBoolean("AutoLoad", gAutoLoad);
		savedInstanceState.putBoolean("USECSSStyle", gUSECSSStyle);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Clicks within 2000 ms of the last accepted one are dropped; elapsedRealtime is used, so
	 * wall-clock changes don't affect this. For example, a click at 10000 ms followed by one at
	 * 11500 ms starts only one load. Any accepted click refreshes mLastClickTime, but only the
	 * update button id starts loading.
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
	/**
	 * A dialog that is still showing is dismissed before the activity goes away, because the
	 * worker thread may not have finished and the dialog belongs to this activity's window.
	 */
	@Override
	protected void onDestroy()
	{
		if (gProgressDialog != null && gProgressDialog.isShowing())
		{
			gProgressDialog.dismiss();
		}
		super.onDestroy();
	}

}
