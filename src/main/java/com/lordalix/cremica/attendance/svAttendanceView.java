/*
 * Shows one employee's attendance record for a chosen day as an HTML table in a WebView, and can
 * re-send that record's mark-in time to an ESS portal. loadEmpData fills gSpinComboValues with one
 * "code,name,outlet" entry per employee. startLoading reads the day, month, year and employee
 * spinners, sets gQuery, gBookname and gSheetName, and calls the inherited loadStockData.
 * customeLoader, an override, turns gValues into table rows, with a layout chosen by how many
 * values arrived. markSingleOnESS checks the selected date against gBookname and gSheetName before
 * it sends an HTTP GET. gMarktype picks mark-in or mark-out book names, and it survives activity
 * recreation through the saved bundle.
 */
package com.lordalix.cremica.attendance;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svDataGet;
import com.lordalix.cremica.svReportsComboDate;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class svAttendanceView extends svReportsComboDate {

	
	int gButtonID;
	/**
	 * Flat lists filled by svDataGet.getActiveEmployees: header names, and row values laid out row
	 * after row, so row r, column c is at index r*gHeaderlist.size()+c.
	 */
	List<String> gHeaderlist=new ArrayList<String>();
	List<String> gValueslist=new ArrayList<String>();

	/**
	 * Holds this activity so the anonymous Runnables can pass it to svDataGet.
	 */
	svAttendanceView gSalesUpdateActivity;

	/**
	 * "MarkOut", in any letter case, selects mark-out book names; any other value, including "",
	 * selects mark-in names.
	 */
	String gMarktype;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		gButtonID=-1;
		gSalesUpdateActivity=this;	
		// A fresh launch reads MarkType from the intent extras, and recreation reads it from the
		// saved bundle; a missing key or missing extras gives "".
		if (savedInstanceState==null)
		{
			Bundle extras = getIntent().getExtras(); 
			if (extras!=null)
			{				
				//Extract the data…
				if (extras.containsKey("MarkType"))
					gMarktype = extras.getString("MarkType");
				else
					gMarktype="";
				
			}
			else
				gMarktype="";
		}
		else
		{
			if (savedInstanceState.containsKey("MarkType"))
				gMarktype = savedInstanceState.getString("MarkType");
			else
				gMarktype="";
		}
	
		
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Saved so onCreate can restore it after the activity is recreated.
		savedInstanceState.putString("MarkType",gMarktype);
		super.onSaveInstanceState(savedInstanceState);
	}
	protected void loadEmpData()
	{		
		// The fetch runs on a worker thread, and its progress is reported through
		// sendhandlerMessage.
		Thread t = new Thread(new Runnable() { 
			public void run() { 						
				
				
				sendhandlerMessage(1, "Extracting data...");			
				String lSharedCode=null;
				SharedPreferences userSession = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
				if (userSession!=null) {
					// If no code is stored, the default "error" is put into the filter text as is.
					lSharedCode = userSession.getString("code", "error");					
				}				
				
				// A result of 1 means the lists were filled; any other value is reported as a
				// failure.
				int lResult=svDataGet.getActiveEmployees(gSalesUpdateActivity,mMessenger,gHeaderlist,gValueslist,""," or code="+lSharedCode);
				
				if (lResult!=1)				
				{
					sendhandlerMessage(1, "Unable to get data.");					
				}
				else
				{
					
					// Integer division gives the row count, e.g. 26 values with 13 headers gives 2
					// rows.
					int lSize=gValueslist.size()/gHeaderlist.size();
					String[] sellerNamesList=new String[lSize];
					int k =0;
					gSpinComboValues.clear();
					// Each entry: code, name and outlet of one employee row
					for (int i=0;i<lSize;i++)
					{
						// k steps by the header count, so with 13 headers row 1 reads indices 13,
						// 23 and 25.
						gSpinComboValues.add(gValueslist.get(k)+","+gValueslist.get(k+10)+","+gValueslist.get(k+12));
						k=k+gHeaderlist.size();
					}				
					
					// Code 24 is sent only after gSpinComboValues has been rebuilt, unlike the
					// code 1 status texts.
					sendhandlerMessage(24, "Extracting data...");					
				
				}
				
			
	        	
			}  
	        		
	       });
		t.start();
		
	}
	@Override
	protected void startLoading()
	{
		Thread t = new Thread(new Runnable() { 
			public void run() {
				
				try {
					Spinner spinner = (Spinner) findViewById (R.id.spin_days);	                		
					String lDay = spinner.getSelectedItem().toString();	                		
					
					spinner = (Spinner) findViewById (R.id.spin_colors);				
					// Spinner positions start at 0, so position 0 becomes month 1.
					int lMonth = spinner.getSelectedItemPosition()+1;

					spinner = (Spinner) findViewById (R.id.spin_year);				
					String lYear = spinner.getSelectedItem().toString();
					
					SharedPreferences userSession = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
					if (userSession!=null)
					{
						userSession.getString("code","error");
						userSession.getString("type","error");
						userSession.getString("name","error");					
							
					}

					spinner = (Spinner) findViewById (R.id.spin_employeelist);
					String lID = spinner.getSelectedItem().toString();					
					// Entries have the "code,name,outlet" form built in loadEmpData, and only the
					// code is used for the query.
					String[] lSelected = lID.split(",");

					
					gQuery = "code="+lSelected[0];

					
					// Month is not zero-padded, so month 3 gives a name ending "3_" followed by
					// the year.
					gBookname=svUtils.getAttendanceBookName(Integer.parseInt(lDay))+lMonth+"_"+lYear;
			
					// The mark-out book name replaces the mark-in one that was just built.
					if (gMarktype.compareToIgnoreCase("MarkOut")==0)
					{
						gBookname=svUtils.getAttendanceOutBookName(Integer.parseInt(lDay))+lMonth+"_"+lYear;
					}
					
					// The sheet is the day text as shown in the spinner, so day 7 gives sheet "7".
					gSheetName=""+lDay;
					gCacheFile="";
				}
				catch(Exception e )
				{
					// Any exception here, such as a missing selection or a day that is not a
					// number, ends the run without loading.
					sendhandlerMessage(1, "Invalid date....");
					return;
				}
			
	        	loadStockData();
	        		
			}
		});
		t.start();		
	}

	
	  
	
	@Override
	protected void customeLoader() {
		String[] lQueryColumns=gColumnValues.split(",");

		svUtilities.getDay();
		svUtilities.getMonth();
		svUtilities.getYear();

		String lSharedFunding="";
		SharedPreferences userSession = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
		if (userSession!=null) {
			 // If funding is missing, the default "error" does not contain INTEX, so the ESS
			 // button row is left out.
			 lSharedFunding =userSession.getString("funding","error");
			 
			
		}			
		
		
		
		mStockViewTable.clear();
		
		
		// Upper-casing first makes the INTEX match ignore letter case.
		if (lSharedFunding.toUpperCase().contains("INTEX"))
		{
			mStockViewTable.createRow();		
			mStockViewTable.addView("ESS Marking",Color.BLACK);	    		
			// The onclick calls markOnESS on the object registered under the name "ok" further
			// down.
			mStockViewTable.addButton("Re-Mark Attendance on ESS.","onclick=ok.markOnESS()");		
			mStockViewTable.addRow();
		}
		

		
		
		mStockViewTable.createRow();
		mStockViewTable.addView("Code",Color.BLACK);
		// htmlEncode keeps server text from being read as markup in the generated page.
		mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(0)),Color.BLACK);
		mStockViewTable.addRow();

		mStockViewTable.createRow();
		mStockViewTable.addView("TL Code",Color.BLACK);
		mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(1)),Color.BLACK);
		mStockViewTable.addRow();

		mStockViewTable.createRow();
		mStockViewTable.addView("Mark In Photo",Color.BLACK);
		// Indices 0 to 12 are read the same way in every layout; the extra fields depend on
		// gValues.size().
		String lPath=gValues.get(2);
		String valuePath=lPath;
		if (lPath.contains("google"))
		{
			// Show a small Drive thumbnail instead of the full image
			if (valuePath.contains("?id="))
			{
				// Keeps everything after "?id=", e.g. "…open?id=ABC" gives "ABC", which is then
				// put into the thumbnail URL.
				valuePath=valuePath.split("\\?id=")[1];
				valuePath="https://drive.google.com/thumbnail?authuser=0&sz=w128&id="+valuePath;
			}
			
			mStockViewTable.addImage(valuePath);
		}
		else
		{
			mStockViewTable.addView("",Color.BLACK);			
		}
		mStockViewTable.addRow();
		
		mStockViewTable.createRow();
		mStockViewTable.addView("Mark In Status",Color.BLACK);
		// The numeric status is turned into text by svUtils; a value that is not an integer
		// throws.
		mStockViewTable.addView(svUtils.getAttendanceString(Integer.parseInt(gValues.get(3))),Color.BLACK);
		mStockViewTable.addRow();

		mStockViewTable.createRow();
		mStockViewTable.addView("TL Mark In Status",Color.BLACK);
		mStockViewTable.addView(svUtils.getAttendanceString(Integer.parseInt(gValues.get(4))),Color.BLACK);
		mStockViewTable.addRow();

		mStockViewTable.createRow();
		
		String lValue=gValues.get(5);
		mStockViewTable.addView("Mark In Time",Color.BLACK);
		// Times are seconds; a decimal string is cut down by the cast, e.g. "3600.7" becomes 3600
		// before it is formatted as HH:MM.
		if (lValue.contains("."))		
			mStockViewTable.addView(com.lordalix.cremica.utilities.svUtilities.ConvertSecondToHHMMString((int)Double.parseDouble(lValue)),Color.BLACK);
		else
			mStockViewTable.addView(com.lordalix.cremica.utilities.svUtilities.ConvertSecondToHHMMString(Integer.parseInt(lValue)),Color.BLACK);
		mStockViewTable.addRow();
		
		mStockViewTable.createRow();
		lValue=gValues.get(6);
		mStockViewTable.addView("TL Mark In Approved Time",Color.BLACK);
		if (lValue.contains("."))
			mStockViewTable.addView(com.lordalix.cremica.utilities.svUtilities.ConvertSecondToHHMMString((int)Double.parseDouble(lValue)),Color.BLACK);
		else
			mStockViewTable.addView(com.lordalix.cremica.utilities.svUtilities.ConvertSecondToHHMMString(Integer.parseInt(lValue)),Color.BLACK);
		mStockViewTable.addRow();
		
		mStockViewTable.createRow();
		mStockViewTable.addView("Mark In Message",Color.BLACK);
		mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(7)),Color.BLACK);
		mStockViewTable.addRow();
		
		mStockViewTable.createRow();
		mStockViewTable.addView("TL Mark In Message",Color.BLACK);
		mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(8)),Color.BLACK);
		mStockViewTable.addRow();
		
		mStockViewTable.createRow();
		mStockViewTable.addView("Admin Mark In Message",Color.BLACK);
		mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(9)),Color.BLACK);
		mStockViewTable.addRow();	
		
		mStockViewTable.createRow();
		mStockViewTable.addView("Name",Color.BLACK);
		mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(10)),Color.BLACK);
		mStockViewTable.addRow();
		
		mStockViewTable.createRow();
		mStockViewTable.addView("HOID",Color.BLACK);
		mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(11)),Color.BLACK);
		mStockViewTable.addRow();
		
		mStockViewTable.createRow();
		mStockViewTable.addView("Outlet",Color.BLACK);
		mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(12)),Color.BLACK);
		mStockViewTable.addRow();
		// Size picks the layout: 17 reads lat and lon from 13 and 14, 18 reads "lat,lon" from 17,
		// 15 reads "lat,lon,accuracy,address…" from 13, and 24 also adds mark-out fields; any
		// other size shows only the common rows.
		if (gValues.size()==17)
		{
			Double lLat;
			Double lLon;

			lLat=Double.parseDouble(gValues.get(13));
			lLon=Double.parseDouble(gValues.get(14));
			
			mStockViewTable.createRow();
			mStockViewTable.addView("Mark in Location",Color.BLACK);
			mStockViewTable.addLocation(lLat, lLon, Color.BLACK);
			mStockViewTable.addRow();
		}
		else
		if (gValues.size()==18)
		{
			String[] lValues;
			
			Double lLat;
			Double lLon;

			lValues=gValues.get(17).split(",");
			// The location row is added only when at least two comma-separated parts exist.
			if (lValues.length>=2)
			{
			lLat=Double.parseDouble(lValues[0]);
			lLon=Double.parseDouble(lValues[1]);
			
			mStockViewTable.createRow();
			mStockViewTable.addView("Mark in Location",Color.BLACK);
			mStockViewTable.addLocation(lLat, lLon, Color.BLACK);
			mStockViewTable.addRow();
			}
		}
		else
		if (gValues.size()==15)
		{
			String[] lValues;
			
			Double lLat;
			Double lLon;
			Double lAccuracy;

			
			String lAddress;
			// Format: lat,lon,accuracy[,address parts...]
			lValues=gValues.get(13).split(",");
			if (lValues.length>=2)
			{
			lLat=Double.parseDouble(lValues[0]);
			lLon=Double.parseDouble(lValues[1]);
			lAccuracy=lValues.length>2 ? Double.parseDouble(lValues[2]) : null;
			if (lValues.length>3)
			{
				

				lAddress=lValues[3];
				// The address itself may contain commas, so parts from index 3 on are joined
				// again, e.g. "1,2,5,Main St,City" gives "Main St,City".
				for (int kk=4;kk<lValues.length;kk++)
				{
					lAddress=lAddress+","+lValues[kk];
				}
				   mStockViewTable.createRow();
					mStockViewTable.addView("Address",Color.BLACK);
				
				   // Newlines become <br> after encoding, so they show as line breaks and are not
				   // escaped.
				   mStockViewTable.addView(TextUtils.htmlEncode(lAddress).replace("\n","<br>"),Color.BLACK);
					mStockViewTable.addRow();			
			}
			mStockViewTable.createRow();
			mStockViewTable.addView("Mark in Location",Color.BLACK);
			mStockViewTable.addLocation(lLat, lLon, Color.BLACK);
			mStockViewTable.addRow();
			}
		}
		else
			if (gValues.size()==24)
			{
				String[] lValues;
				
				Double lLat;
				Double lLon;

				lValues=gValues.get(13).split(",");
				if (lValues.length>=2)
				{
				lLat=Double.parseDouble(lValues[0]);
				lLon=Double.parseDouble(lValues[1]);
				mStockViewTable.createRow();
				mStockViewTable.addView("Mark in Location",Color.BLACK);
				mStockViewTable.addLocation(lLat, lLon, Color.BLACK);
				mStockViewTable.addRow();
				}
				
				mStockViewTable.createRow();
				mStockViewTable.addView("Mark Out Photo",Color.BLACK);
				String lPath1=gValues.get(14);
						
						// Unlike the mark-in photo, the mark-out URL is used as is, with no
						// thumbnail rewrite.
						if (lPath1.contains("google"))
						{
							mStockViewTable.addImage(lPath1);
							
						}
						else
						{
							mStockViewTable.addView("",Color.BLACK);			
						}
				mStockViewTable.addRow();
				
				mStockViewTable.createRow();
				mStockViewTable.addView("Mark Out Status",Color.BLACK);
				mStockViewTable.addView(svUtils.getAttendanceString(Integer.parseInt(gValues.get(15))),Color.BLACK);
				mStockViewTable.addRow();

				mStockViewTable.createRow();
				mStockViewTable.addView("TL Mark Out Status",Color.BLACK);
				mStockViewTable.addView(svUtils.getAttendanceString(Integer.parseInt(gValues.get(16))),Color.BLACK);
				mStockViewTable.addRow();

				mStockViewTable.createRow();
				
				lValue=gValues.get(17);
				mStockViewTable.addView("Mark Out Time",Color.BLACK);
				if (lValue.contains("."))
					mStockViewTable.addView(com.lordalix.cremica.utilities.svUtilities.ConvertSecondToHHMMString((int)Double.parseDouble(lValue)),Color.BLACK);
				else
					mStockViewTable.addView(com.lordalix.cremica.utilities.svUtilities.ConvertSecondToHHMMString(Integer.parseInt(lValue)),Color.BLACK);
				mStockViewTable.addRow();
				
				mStockViewTable.createRow();
				lValue=gValues.get(18);
				mStockViewTable.addView("TL Mark Out Approved Time",Color.BLACK);
				if (lValue.contains("."))				
					mStockViewTable.addView(com.lordalix.cremica.utilities.svUtilities.ConvertSecondToHHMMString((int)Double.parseDouble(lValue)),Color.BLACK);
				else
					mStockViewTable.addView(com.lordalix.cremica.utilities.svUtilities.ConvertSecondToHHMMString(Integer.parseInt(lValue)),Color.BLACK);
				mStockViewTable.addRow();
				
				mStockViewTable.createRow();
				mStockViewTable.addView("Mark Out Message",Color.BLACK);
				mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(19)),Color.BLACK);
				mStockViewTable.addRow();
				
				mStockViewTable.createRow();
				mStockViewTable.addView("TL Mark Out Message",Color.BLACK);
				mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(20)),Color.BLACK);
				mStockViewTable.addRow();
				
				mStockViewTable.createRow();
				mStockViewTable.addView("Admin Mark Out Message",Color.BLACK);
				mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(21)),Color.BLACK);
				mStockViewTable.addRow();				
				
				// The mark-out location comes from index 22, in the same "lat,lon" form as index
				// 13.
				lValues=gValues.get(22).split(",");
				if (lValues.length>=2)
				{
				lLat=Double.parseDouble(lValues[0]);
				lLon=Double.parseDouble(lValues[1]);
				mStockViewTable.createRow();
				mStockViewTable.addView("Mark Out",Color.BLACK);
				mStockViewTable.addLocation(lLat, lLon, Color.BLACK);
				mStockViewTable.addRow();
				}
			}
			
			
			
	  	
	   
		
		
		
		mStockViewTable.closetable();
		
			
		// Wraps the table markup that mStockViewTable has built into a full HTML page.
		String html="<html><body>"+mStockViewTable.getData()+"</Body></HTML>";
		
		
		
		String base64="";
		final WebView mWebview=(WebView) findViewById(R.id.webViewData);
		
		// Base64 lets loadData take the page without percent-escaping characters such as '#' or
		// '%'.
		base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
		
		
		// JavaScript must be on for the button's onclick to reach the registered interface.
		mWebview.getSettings().setJavaScriptEnabled(true);
		
		// On newer Android versions only methods marked @JavascriptInterface can be called from
		// the page.
		class MyJavaScriptInterface
		{
			 
		    @JavascriptInterface
		    public void markOnESS()
		    {
		        // Called from the page through the bridge; markSingleOnESS does its network work
		        // on its own thread.
		        markSingleOnESS();
		        
		    }
		}
		
		mWebview.addJavascriptInterface(new MyJavaScriptInterface(), "ok");
		
		mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
		sendhandlerMessage(1, "Ready....");
	             	             
	   
	        
	       
	
	
}



	public void markSingleOnESS()
	{
		Thread t = new Thread(new Runnable() { 
			public void run() {	
			
				 
				try
				{
				
				// The mark-in status from index 3 decides whether the record may be sent.
				int lStatus=	svUtils.toINT(gValues.get(3));
				
				String lSharedCode=null;
				
				SharedPreferences userSession = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
				if (userSession!=null) {
					lSharedCode = userSession.getString("code", "error");					
				}				
				
				// Sends only when the status is not 30 and the mark-in time is not "0".
				if (lStatus!=30 && gValues.get(5).compareToIgnoreCase("0")!=0)
				{
				String lValue=gValues.get(5);
		
				if (lValue.contains("."))
					lValue=com.lordalix.cremica.utilities.svUtilities.ConvertSecondToHHMMString((int)Double.parseDouble(lValue));
				else
					lValue=com.lordalix.cremica.utilities.svUtilities.ConvertSecondToHHMMString(Integer.parseInt(lValue));
				
		String lURL;
		// The portal origin comes from preferences, with a default when none is stored.
		String lURLB=userSession.getString("essportalorigin", "https://www.ess-portal.example") + "/isa/SendAttendanceNew.aspx?uin=";
		
		Spinner spinnerDay = (Spinner) findViewById (R.id.spin_days);	                		
		String lDay = spinnerDay.getSelectedItem().toString();	                		
		
		Spinner spinnerMonth = (Spinner) findViewById (R.id.spin_colors);				
		int lMonth = spinnerMonth.getSelectedItemPosition()+1;
		
		Spinner spinnerYear = (Spinner) findViewById (R.id.spin_year);				
		String lYear = spinnerYear.getSelectedItem().toString();
		
		String lBook=svUtils.getAttendanceBookName(Integer.parseInt(lDay))+lMonth+"_"+lYear;
		if (gMarktype.compareToIgnoreCase("MarkOut")==0)
			lBook=svUtils.getAttendanceOutBookName(Integer.parseInt(lDay))+lMonth+"_"+lYear;

		String lSheet=""+lDay;
	
		// Only mark when the selected date still matches the loaded data
		if (lBook.compareToIgnoreCase(gBookname)!=0 || gSheetName.compareToIgnoreCase(lSheet)!=0)
		{
			sendhandlerMessage(1, "Date Changed.");
			return ;
		}
		
		// Query: <code>&date=YYYY-MM-DD HH:MM
		lURL=""+lSharedCode+"&date="+lYear+"-";

		// Month and day are zero-padded, e.g. month 3 and day "7" become "03" and "07".
		if (lMonth<10)		
			lURL=lURL+"0"+lMonth+"-";
		else
			lURL=lURL+lMonth+"-";

		if (lDay.length()==1)
			lURL=lURL+"0"+lDay+" "+lValue;
		else
			lURL=lURL+lDay+" "+lValue;
		
		// Only spaces are escaped, as %20; any other character goes into the query unchanged.
		lURL=lURL.replace(" ", "%20");
		
		lURL=lURLB+lURL;
				
				HttpParams httpParameters = new BasicHttpParams();
				httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,HttpVersion.HTTP_1_1);
				
				HttpClient gHTTPClient=new DefaultHttpClient(httpParameters);
		// A new client is built for each call with HTTP/1.1 set, and the request is a plain GET.
		HttpGet request = new HttpGet(lURL);
		// Get the response
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		try {
		    // BasicResponseHandler throws for HTTP status 300 and above, which ends in the "Unable
		    // to mark on ESS." catch.
		    String response = gHTTPClient.execute(request, responseHandler);
		    response=response+"";
		    
		    	// "Posted" is checked before "Already Exists", so a body containing both is
		    	// reported as posted.
		    	if (response.contains("Posted"))
		    		sendhandlerMessage(1, "Posted Successfully.");
		    	else
		    		if (response.contains("Already Exists"))
		    			sendhandlerMessage(1, "Already Exists on ESS.");
		    		else
		    			sendhandlerMessage(1, "Unable to mark on ESS");
		}
		catch(Exception e) {sendhandlerMessage(1, "Unable to mark on ESS.");}
		
				}
				else
				{
					// Shown when the status is 30 or the mark-in time is "0".
					sendhandlerMessage(1, "Not Eligible");
				}
				}
				catch(Exception e )
				{
					// Catches failures outside the HTTP call, such as parsing errors or a missing
					// spinner selection.
					sendhandlerMessage(1, "Invalid date....");
					return;
				}
			}
		});
		t.start();	
		
	}
	
}
