/*
 * Fetches a distributor list on a background thread and shows the selected distributor's stock
 * page in a WebView. onCreate installs an empty adapter on the distributor spinner and starts
 * InitializeDistList. That method reads the user's code and type from shared preferences,
 * downloads sheet rows through svGoogleTokenServer for TSM and ASM users, joins each row into one
 * entry, sorts the entries and posts them one by one to the handler, which appends them to the
 * spinner on the UI thread. A debounced click on the next-step button turns the selected entry
 * into a stock URL that the handler loads into the WebView.
 */
package com.lordalix.cremica.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svLocation.svLocationActivity;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class svDistibutorStock extends svLocationActivity { 
	/**
	 * Static; holds the handler created by the most recent instance. Each instance sends its own
	 * messages to the handler it created, kept in mOwnHandler.
	 */
	private static Handler gMessageHandler;
	private Handler mOwnHandler;
	svDistibutorStock mMarkActivity;
	List<String> gStringValues = new ArrayList<String>();
	List<String> gHeaderValues = new ArrayList<String>();
	List<String> gQuantityList = new ArrayList<String>();
	boolean bValidating,bIsAdding;
	Messenger mMessenger;
	protected svHTMLTable mStockViewTable; 
	String gTotal, gTargetView, gAutoOutlet;
	/**
	 * Creates the handler before anything posts to it, so the worker thread started by
	 * InitializeDistList at the end finds mOwnHandler already set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_select_distributor);
		createMessageHandler();
		mOwnHandler = gMessageHandler;
		bValidating = false;
		bIsAdding = false;
		// Wraps the same handler; it is handed to svGoogleTokenServer in InitializeDistList and
		// cleared in onDestroy.
		mMessenger = new Messenger(gMessageHandler);
		mMarkActivity = this;
		
		// Reset to zero so the first click after creation passes the five-second check in
		// OnMarkStoreOptions.
		mLastClickTime = 0;
		gTargetView = "";
		mStockViewTable = new svHTMLTable(mMarkActivity, R.id.layout_stock_table);

		Spinner spinnerDist = (Spinner) findViewById(R.id.spin_mark_distributor);

		ArrayList<String> lAssetDist = new ArrayList<String>();
		String lMovementTypes[] = {""}; 
		ArrayList<String> lMovementList = new ArrayList<String>();
		lMovementList.addAll(Arrays.asList(lMovementTypes));

		ArrayList<String> lStatusList = new ArrayList<String>();

		// Starts empty; entries arrive later as code 30 messages, each added to this adapter's
		// list.
		ArrayAdapter<String> mDistAdapter = new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row,lAssetDist);
		try{
			spinnerDist.setAdapter(mDistAdapter); 		
		} catch (Exception e) {
			e.printStackTrace();
		}
		InitializeDistList("");


	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stored under the key "TargetView".
		savedInstanceState.putString("TargetView",gTargetView);
		super.onSaveInstanceState(savedInstanceState);
	}
	private void InitializeDistList(final String pFilter){

        // Runs on a worker thread, so every view change goes through sendhandlerMessage and is
        // applied by the handler on the UI thread.
        Thread t = new Thread(new Runnable() {
            public void run() {
        		WifiManager wifi = (WifiManager)mMarkActivity.getSystemService(Context.WIFI_SERVICE);
        	    if (!wifi.isWifiEnabled()) {
        	    	wifi.setWifiEnabled(true);
        	    }
        	    
        	    String lSharedName =null,lInternalType=null,lSharedCode=null;        	    
    			// Missing keys read as "error", so a user type of "error" matches neither TSM nor
    			// ASM and nothing is fetched.
    			SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE); 
    			if(prefs != null){
    				lSharedName = prefs.getString("name", "error");
    				lSharedCode = prefs.getString("code", "error");
    				lInternalType = prefs.getString("type", "error");    
    			}
    			
    			// Codes 33 and 34 are queued ahead of any code 30, so the two other spinners are
    			// reset before distributor entries arrive.
    			sendhandlerMessage(33,"");
    			sendhandlerMessage(34,"");
    			// Cleared so a repeated load does not append to rows from an earlier one.
    			gHeaderValues.clear();
    			gStringValues.clear();    			
    			//check if data is present on Google drive  	
    			svGoogleTokenServer lTokenServer = new svGoogleTokenServer(mMarkActivity, mMessenger);
    			boolean bIstsmasm = true;
				// Example: type "TSM" with code "42" gives the query "tsmid=42", and the file name
				// passed below is "allDistr42.bin".
				String lQuery = lInternalType.toLowerCase()+"id="+lSharedCode;
				// Only TSM and ASM users download the distributor sheet
				if(lInternalType.compareToIgnoreCase("tsm")==0 ||lInternalType.compareToIgnoreCase("asm")==0)
    				{
       				String lSheetURL = "https://spreadsheets.google.com/feeds/list/YOUR_SPREADSHEET_ID/1/private/full";

					// For any other user type nothing is fetched and the list stays empty.
					if(lTokenServer.getDatafromServer(lSheetURL, lQuery	, gHeaderValues, gStringValues,"allDistr"+lSharedCode+".bin", Boolean.valueOf(false))!=1){
       					// Any result other than 1 ends the load with a status message, leaving the
       					// distributor spinner empty.
       					sendhandlerMessage(1,"Unable to get data.");
       					return;
       					}
    			}
    			
    			ArrayList<String> arrayFinalList = new ArrayList<String>();
    			ArrayList<String> arrayList2 = new ArrayList<String>();
    			int k=0;
				// gStringValues holds all rows flat, one value per header in each row, so rows =
				// values / headers; with no headers the size is 0 and the division is skipped.
				// Example: 3 headers and 9 values give 3 rows.
				int lSize = gHeaderValues.size()==0 ? 0 : gStringValues.size()/gHeaderValues.size();
    			for (int i = 0; i < lSize; i++) {
    				// Each entry is column 1, column 0 and column 2 joined by "--", so a row X, Y,
    				// Z becomes "Y--X--Z"; k then steps by the header count to the next row's
    				// first value.
    				if(bIstsmasm)
    					arrayList2.add(gStringValues.get(k+1)+"--"+gStringValues.get(k)+"--"+gStringValues.get(k+2));
    				else
    					arrayList2.add(gStringValues.get(k));
				k+=gHeaderValues.size();
    			}

				// Sorting the joined text orders the spinner by column 1; the handler adds entries
				// in the order they are posted, so the spinner keeps this order.
				Collections.sort(arrayList2);
				for (int i = 0; i < lSize; i++) {
					sendhandlerMessage(30, arrayList2.get(i).toString());
				}
        		sendhandlerMessage(1,"Distributor list retrieved successfully.");

        	}   	
        	});
        t.start();
	}
	public void AddStorelStoreVisit() {
		Spinner t = (Spinner) findViewById(R.id.spin_mark_distributor);
		// Index 1 is column 0 of the sheet row (see the join above). An entry without "--" throws
		// here; an empty spinner leaves the status as it is.
		if (t.getSelectedItem()==null)
			return;
		String lDistId[] = t.getSelectedItem().toString().split("--");
		// The base address comes from the "stockportalorigin" preference, or the fixed default
		// when it is unset; the selected entry's column 0 value is appended as Distcode and the
		// URL goes to the handler as code 6.
		sendhandlerMessage(6,getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE).getString("stockportalorigin", "https://stock-portal.example") + "/istar/getstock.aspx?Distcode="+lDistId[1]);
	}
	public void OnMarkStoreOptions(View pView){
		super.onAttachedToWindow();	
		int id = pView.getId();
		// Clicks within 5000 ms of the last accepted one are dropped; the time is stored only when
		// a click gets through, so rapid taps do not extend the wait.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 5000) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();
		// While bIsAdding is true every click is ignored; only the next-step button has an action.
		if(!bIsAdding)
			switch (id) {

			case R.id.btn_next_step:
				AddStorelStoreVisit();
				break;
			}
	}
	private void createMessageHandler(){
		// The no-argument Handler binds to the looper of the thread running onCreate, the UI
		// thread, so each case may change views. Every message carries its code in arg1 and its
		// text under "message"; codes without a case are dropped.
		gMessageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();

				switch (msg.arg1){
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				case 6:
					// Code 6 turns on zoom, keeps scroll bars visible outside the content,
					// switches off overview mode and wide viewport, then loads the URL taken from
					// the message.
					WebView mWebview = (WebView) findViewById(R.id.webViewData);
					mWebview.getSettings().setBuiltInZoomControls(true);
					mWebview.getSettings().setBuiltInZoomControls(true);
					mWebview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
					mWebview.setScrollbarFadingEnabled(false);
					mWebview.getSettings().setLoadWithOverviewMode(false); 
					mWebview.getSettings().setUseWideViewPort(false); 

					mWebview.getSettings().setSupportZoom(true);
					mWebview.loadUrl(lData.getString("message"));
					break;
				case 17:       	        	               	
					svUtils.dialogBox(mMarkActivity, lData.getString("message"),3);	        	
					break;
				case 30:       	        	               	
					Spinner spinner = (Spinner) findViewById(R.id.spin_mark_distributor);
					@SuppressWarnings("unchecked")
					ArrayAdapter<String> spinnerAdapter = (ArrayAdapter<String>) spinner.getAdapter(); //cast to an ArrayAdapter
					try {
						// ArrayAdapter.add refreshes the spinner at once, since an ArrayAdapter
						// notifies on change by default.
						spinnerAdapter.add(lData.getString("message"));
					}catch (Exception e) {
						spinnerAdapter.add(lData.getString("message"));
					}
					break;
				case 31:
					Spinner spinnerS = (Spinner) findViewById(R.id.spin_mark_mdistributor);
					@SuppressWarnings("unchecked")
					ArrayAdapter<String> spinnerAdapterS = (ArrayAdapter<String>) spinnerS.getAdapter(); //cast to an ArrayAdapter
					spinnerAdapterS.add(lData.getString("message"));
					break;
				case 32:
					Spinner spinnerM = (Spinner) findViewById(R.id.spin_mark_outlet);
					@SuppressWarnings("unchecked")
					ArrayAdapter<String> spinnerAdapterM = (ArrayAdapter<String>) spinnerM.getAdapter(); //cast to an ArrayAdapter
					spinnerAdapterM.add(lData.getString("message"));
					break;	
				// Codes 33 and 34 empty a spinner by giving it a new adapter over an empty list;
				// later code 31 or 32 messages add to that new adapter.
				case 33:  //Clear the mdistributor spinner				
					try {
						ArrayList<String> arrayFinalList2 = new ArrayList<String>();
						Spinner spinnerAssetName1 = (Spinner) findViewById(R.id.spin_mark_mdistributor);
						ArrayList<String> lStatusList2 = new ArrayList<String>();
						lStatusList2.addAll(arrayFinalList2);
						ArrayAdapter<String> mStatusAdapter2 = new ArrayAdapter<String>(mMarkActivity, R.layout.sv_layout_attendance_report_listview_row,lStatusList2);
						spinnerAssetName1.setAdapter(mStatusAdapter2); 
					} catch (Exception e) {
						System.out.println("on query submit: ");
					}
					break;
				case 34:  //Clear the outlet spinner				
					try {
						ArrayList<String> arrayFinalList3 = new ArrayList<String>();
						Spinner spinnerAssetName1 = (Spinner) findViewById(R.id.spin_mark_outlet);
						ArrayList<String> lStatusList2 = new ArrayList<String>();
						lStatusList2.addAll(arrayFinalList3);
						ArrayAdapter<String> mStatusAdapter2 = new ArrayAdapter<String>(mMarkActivity, R.layout.sv_layout_attendance_report_listview_row,lStatusList2);
						spinnerAssetName1.setAdapter(mStatusAdapter2); 
					} catch (Exception e) {
						System.out.println("on query submit: ");
					}
					break;
				}
			}

		};
	}

	void sendMessage(final String pId, final String pTo) {

        Thread t = new Thread(new Runnable() {
            public void run() {
        	}   	
        });
        t.start();
    }   	
	@Override
	public void sendhandlerMessage(int pId,String pMessage){
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("message", pMessage);
		m.setData(b);
		m.arg1 = pId;
		mOwnHandler.sendMessage(m);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMessenger = null;
	}

	@Override
	public void sendStatusMessage(String pMessage) {
		EditText lMessageBox = (EditText) findViewById(R.id.txt_attendance_report_status);
		lMessageBox.setText(pMessage);
	}
}
