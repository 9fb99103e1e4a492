/*
 * Drives a three-level dropdown screen where the user picks a distributor, then a micro
 * distributor, then an outlet, and records that choice before opening a follow-up screen. Each
 * list is loaded on its own background thread. The thread reads the user's code and role from
 * shared preferences, then either queries a spreadsheet feed through svGoogleTokenServer or builds
 * fixed entries, sorts the rows and posts them one by one to a UI-thread Handler keyed by message
 * codes. Choosing a distributor reloads the micro distributors, and choosing a micro distributor
 * reloads the outlets. The next-step button, after a click debounce and GPS checks, saves the
 * three selections to shared preferences and starts the activity named by the TargetView extra.
 */
package com.lordalix.cremica.svDealerOrders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.stock.svCaptureStock;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svLocation.svLocationActivity;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svSharedPref;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class svMarkStoreDealerDropDown extends svLocationActivity{
	

	/**
	 * Created on the UI thread by createMessageHandler. Worker threads post to it through
	 * sendhandlerMessage, so every spinner and status update runs on the UI thread. Because it is
	 * static, each new instance's onCreate replaces it.
	 */
	private  static Handler gMessageHandler;
	/**
	 * bIsAdding is true while the visit-marking thread is saving selections; OnMarkStoreOptions
	 * and AddStorelStoreVisit return early while it is set.
	 */
	boolean bValidating, bIsAdding;
	/**
	 * gAutoOutlet comes from the Outlet extra. When it is non-empty it must read "name--code", and
	 * all three lists switch to fixed single entries instead of server data.
	 */
	String gTotal,gAutoOutlet;
	
	List <String> gQuantityList = new ArrayList <String>();
	
	/**
	 * Holds this instance so the anonymous Runnables and the Handler can pass it as a Context.
	 */
	svMarkStoreDealerDropDown mMarkActivity;
	/**
	 * Wraps gMessageHandler and is handed to each svGoogleTokenServer the loaders create.
	 */
	Messenger mMessenger;
	protected svHTMLTable mStockViewTable;
	/**
	 * Selects the activity showLastVisits starts: "Visit", "Stock" or "Scheme", compared ignoring
	 * case.
	 */
	String gTargetView;
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_select_dealer);
        
        // Must run before the Messenger is built and before any sendhandlerMessage call, since
        // both use gMessageHandler.
        createMessageHandler();
        bValidating = bIsAdding = false;
        mMessenger = new Messenger(gMessageHandler);
        mMarkActivity = this;
        mLastClickTime = 0;
        gTargetView ="";
        
        mStockViewTable = new svHTMLTable(mMarkActivity, R.id.layout_stock_table);
        
        sendStatusMessage("Initializing GPS...");
        
        // A fresh launch reads the values from the intent; a recreated activity reads what
        // onSaveInstanceState stored. The intent must carry both extras, because later code calls
        // length() on the outlet and compareToIgnoreCase on the target view.
        if(savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            gAutoOutlet = extras.getString("Outlet");
            gTargetView = extras.getString("TargetView");
        }
        else {
        	gAutoOutlet = savedInstanceState.getString("Outlet");
        	gTargetView = savedInstanceState.getString("TargetView");
        }
        
        // With GPS off, no spinner gets an adapter or listener and no list is loaded, so the
        // screen only shows the status text.
        if (!getGPSEnabled()){
            sendhandlerMessage(7, "ShowGPSAlert");
            sendStatusMessage("Please switch on your GPS n Try Again");
        }else{
            // Low-accuracy location settings only raise a dialog (code 17); loading still
            // continues.
            if(!getNWGPSEnabled()){
                sendhandlerMessage(17, "Your Location settings are not set to highest accuracy." +
                "Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location " +
                "and change your settings.");
            }

            Spinner spinnerDist = (Spinner) findViewById(R.id.spin_mark_distributor);
            Spinner spinnerMDist = (Spinner) findViewById(R.id.spin_mark_mdistributor);
            Spinner spinnerOutlet = (Spinner) findViewById(R.id.spin_mark_outlet);

            String[] lMovementTypes = {""};
            ArrayList<String> lMovementList = new ArrayList<String>();
            lMovementList.addAll(Arrays.asList(lMovementTypes));

            ArrayList<String> lAssetList = new ArrayList<String>();
            ArrayList<String> lAssetDist = new ArrayList<String>();
            ArrayList<String> lAssetMDist = new ArrayList<String>();
            ArrayList<String> lAssetOutlet = new ArrayList<String>();

            // Each spinner gets an empty, mutable adapter. The Handler later appends entries to it
            // with ArrayAdapter.add, and codes 33 and 34 swap in fresh empty adapters.
            ArrayAdapter<String> mDistAdapter = new ArrayAdapter<String>(svMarkStoreDealerDropDown.this, R.layout.sv_layout_attendance_report_listview_row, lAssetDist);
            ArrayAdapter<String> mMDistAdapter = new ArrayAdapter<String>(svMarkStoreDealerDropDown.this, R.layout.sv_layout_attendance_report_listview_row, lAssetMDist);
            ArrayAdapter<String> mOutletAdapter = new ArrayAdapter<String>(svMarkStoreDealerDropDown.this, R.layout.sv_layout_attendance_report_listview_row, lAssetOutlet);
            ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(svMarkStoreDealerDropDown.this, R.layout.sv_layout_attendance_report_listview_row, lAssetList);

            try{
                spinnerDist.setAdapter(mDistAdapter);	
                spinnerMDist.setAdapter(mMDistAdapter);	
                spinnerOutlet.setAdapter(mOutletAdapter);	
            }catch(Exception e){
                e.printStackTrace();
            }

            // These listeners chain the loads: a distributor selection reloads micro distributors,
            // and a micro distributor selection reloads outlets.
            spinnerDist.setOnItemSelectedListener(new svDistSelector());
            spinnerMDist.setOnItemSelectedListener(new svMDistSelector());
            
            svSharedPref lPref = new svSharedPref(this);
            lPref.getType();

            // Starts the first load; it returns at once and the distributor spinner fills
            // asynchronously.
            InitializeDistList("");
        }
    }
    /*
     * Saving the activity state
     * 
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	// Both values are written back so a recreated activity keeps the same outlet mode and
    	// target screen.
    	savedInstanceState.putString("Outlet",gAutoOutlet);
    	savedInstanceState.putString("TargetView",gTargetView);
    	super.onSaveInstanceState(savedInstanceState);
    }
    /**
     * Loads the top-level list on a worker thread. Users of type tsm, asm, tl or asmt with no
     * preset outlet get their active distributors from the server; everyone else gets fixed
     * choices. Each entry reaches the spinner as a code-30 message after sorting, followed by a
     * code-1 status.
     */
    private void InitializeDistList(final String pFilter){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Turns Wi-Fi on if it is off, before the network fetch.
                WifiManager wifi = (WifiManager) mMarkActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (!wifi.isWifiEnabled()) {
                    wifi.setWifiEnabled(true);
                }
                // Missing keys come back as "error", which matches no manager type, so such a user
                // falls into the fixed-entry branch.
                SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
                String lInternalType = null,lSharedCode = null;
                if (prefs != null){
                    prefs.getString("name", "error");
                    lSharedCode = prefs.getString("code", "error"); 
                    lInternalType = prefs.getString("type", "error"); 
                }
                // These clear the micro-distributor (33) and outlet (34) dropdowns on the UI
                // thread. They run before this thread fills its own lists.
                sendhandlerMessage(33, "");
                sendhandlerMessage(34, "");
                // Each loader thread fills its own lists, so a loader that starts while another
                // is running does not touch them.
                List <String> lHeaderValues = new ArrayList <String>();
                List <String> lStringValues = new ArrayList <String>();
                svGoogleTokenServer lTokenServer = new svGoogleTokenServer(mMarkActivity, mMessenger);
                String lSheetURL ="";
                boolean bIstsmasm = true;
                // For type "ASM" and code "E12" this gives asmid=E12 and active="yes".
                String lQuery = lInternalType.toLowerCase() + "id=" + lSharedCode + " and active=\"yes\"";
                // A preset outlet overrides the role check, so even a manager gets the single Not
                // Applicable entry.
                if((gAutoOutlet.length() < 1) &&
                        ((lInternalType.compareToIgnoreCase("tsm") == 0) ||
                                (lInternalType.compareToIgnoreCase("asm") == 0) ||
                                (lInternalType.compareToIgnoreCase("tl") == 0) ||
                                (lInternalType.compareToIgnoreCase("asmt") == 0))) {
                    lSheetURL = "https://spreadsheets.google.com/feeds/list/1q9z9eQKVhXa43iy9CtHtmvCCIjmMFDXof3XQZjmzMys/1/private/full";
                    // The last argument before false names a cache file per user code, such as
                    // allDistrE12.bin. Any status other than 1 ends the load with an error status
                    // and leaves the distributor spinner empty.
                    if(lTokenServer.getDatafromServer(lSheetURL, lQuery, lHeaderValues, lStringValues, "allDistr" + lSharedCode + ".bin",false)!=1){
                        sendhandlerMessage(1,"Unable to get data.");
                        return;
                    }
                }
                else {
                    // Without a preset outlet, other users choose between Office and Market. These
                    // entries contain no "--", and the later loaders test for that.
                    if(gAutoOutlet.length() < 1) {
                        lStringValues.add("Office");
                        lStringValues.add("Market");
                    }
                    else{
                        lStringValues.add("Not Applicable");
                    }
                    bIstsmasm = false;                                                                         
                    // One header makes the row division below treat each fixed value as a one-cell
                    // row.
                    lHeaderValues.add("s1");    //to fill adapter with one column
                }

                ArrayList <String> arrayList = new ArrayList<String>();
                ArrayList <String> listItems = new ArrayList<String>();		
                int k=0;
                // Rows arrive flattened: lStringValues holds lHeaderValues.size() cells per row,
                // so this division gives the row count. With 3 columns and 12 cells, lSize is 4.
                // lHeaderValues is never empty here, because the non-server path adds the single
                // "s1" header.
                int lSize = (lStringValues.size()/lHeaderValues.size());
                int lAdded=0;

                String lToAdd;
                // k points at the first cell of the current row and moves forward by the header
                // count on each pass.
                for (int i=0 ; i <lSize ;i++){

                    if(bIstsmasm == true)
                    {
                        // Builds "second--first--third" from a row's cells; for cells D01, Acme,
                        // yes the entry is Acme--D01--yes. The loaders below split on "--", take
                        // part 1 as the distributor code and part 2 as its micro distributor flag.
                        lToAdd = lStringValues.get(k+1).toString() + "--" + lStringValues.get(k).toString() + "--" + lStringValues.get(k+2).toString();
                        // skip consecutive duplicate entries
                        if(lAdded > 0) {
                            // Only the immediately preceding entry is compared, and before
                            // sorting, so duplicates that are not adjacent in server order both
                            // survive. k still advances past a skipped row.
                            if (arrayList.get(lAdded-1).toString().compareToIgnoreCase(lToAdd)==0){
                                k+=lHeaderValues.size();
                                continue;
                            }		
                        }
                        arrayList.add(lToAdd);
                        lAdded++;
                    }
                    else
                    {
                        lAdded++;
                        arrayList.add(lStringValues.get(k).toString());
                    }
                    k+=lHeaderValues.size();

                }

                // Sorting happens after the whole list is built, so the spinner receives entries
                // in alphabetical order, one message per entry.
                Collections.sort(arrayList);	
                for (int i=0 ; i <arrayList.size() ;i++){
                    sendhandlerMessage(30,arrayList.get(i).toString());

                }
                sendhandlerMessage(1,"Distributor list retrieved successfully.");
            }
        });
        t.start();

    }
    /*
     * Getting the micro dist list based on the dist selection
     */
    private void InitializeMDistList(final String pFilter) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String lSheetURL = "", lQuery="",lCache="";
                WifiManager wifi = (WifiManager) mMarkActivity.getSystemService(Context.WIFI_SERVICE);
                if (!wifi.isWifiEnabled()) {
                    wifi.setWifiEnabled(true);
                }
                SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
                String lInternalType = null, lSharedCode = null;
                if (prefs != null){
                    prefs.getString("name", "error");
                    lSharedCode = prefs.getString("code", "error");
                    lInternalType = prefs.getString("type", "error"); 
                }
                sendhandlerMessage(33, "");
                sendhandlerMessage(34, "");
                List <String> lHeaderValues = new ArrayList <String>();
                List <String> lStringValues = new ArrayList <String>();

                Spinner lDropdown = (Spinner)findViewById(R.id.spin_mark_distributor);	// capture from dropdown
                // Reads the chosen distributor; this method runs from onItemSelected, so an entry
                // is selected.
                String lDistributor = lDropdown.getSelectedItem().toString();
                String [] lDistEntries = lDistributor.split("--");
                String lASMID = "";
                // Fixed entries such as Office split into one part, so lASMID stays empty for
                // them.
                if(lDistEntries.length > 1) {
                    lASMID = lDistEntries[1];
                }

                boolean bIstsmasm = true;

                String lMQuery = lInternalType.toLowerCase() + "id=" + lSharedCode;
                if((gAutoOutlet.length() < 1) && ((lInternalType.compareToIgnoreCase("tsm") == 0) ||
                                (lInternalType.compareToIgnoreCase("asm") == 0) ||
                                (lInternalType.compareToIgnoreCase("tl") == 0) ||
                                (lInternalType.compareToIgnoreCase("asmt") == 0))) {
                    lSheetURL = "https://spreadsheets.google.com/feeds/list/1YLgBSyv7GjBXHGjfusjdlkWsiXazfLf_NU3La-PJS0Q/1/private/full";	
                    // For distributor Acme--D01--yes, type asm and code E12, the query is
                    // distributor=D01 and asmid=E12 and active="yes", cached as
                    // allmicrodE12D01.bin.
                    lQuery = "distributor=" + lDistEntries[1] + " and " + lInternalType.toLowerCase() + "id=" + lSharedCode + " and active=\"yes\"" ;
                    lCache = "allmicrod" + lSharedCode + lDistEntries[1] + ".bin";
                    bIstsmasm = true;
                }else {
                    bIstsmasm = false;
                    // Other users query a different sheet by their own id only. The cache name
                    // uses the whole fixed entry, for example allmicrodE12Market.bin.
                    lSheetURL = "https://spreadsheets.google.com/feeds/list/1eSvfQqu6UsMVb-XAXGSf9xL9IF3uBT2rOxlSq3NTQaQ/1/private/full";	
                    lCache = "allmicrod" + lSharedCode + lDistEntries[0] + ".bin";
                    lQuery = lInternalType.toLowerCase() + "id=" + lSharedCode;
                }
                svGoogleTokenServer lToeknServer = new svGoogleTokenServer(mMarkActivity, mMessenger);

                // No fetch happens when there is a preset outlet, or for a manager whose
                // distributor flag is neither yes nor hybrid. For Acme--D01--no, the list gets
                // only the placeholder entry.
                if((gAutoOutlet.length() >= 1) || (bIstsmasm && (lDistEntries[2].compareToIgnoreCase("yes") != 0) && 
                        (lDistEntries[2].compareToIgnoreCase("hybrid") != 0))) {
                    sendhandlerMessage(31,"No Micro Distributor");
                    sendhandlerMessage(1,"Micro Distributor list retrieved successfully.");	
                    return;
                }

                // Status 1 means rows were returned. Status 2 is handled as an empty result and
                // gives the placeholder; any other value gives an error status.
                int lStatus = lToeknServer.getDatafromServer(lSheetURL, lQuery, lHeaderValues, lStringValues, lCache,false);	// Either cache or server data

                if(lStatus!=1){
                    // No micro distributor exists
                    if(lStatus == 2) {
                        sendhandlerMessage(31,"No Micro Distributor");
                        sendhandlerMessage(1,"Micro Distributor list retrieved successfully.");	
                    }
                    else
                    sendhandlerMessage(1,"Unable to get data.");
                    return;
                }

                ArrayList <String> arrayList = new ArrayList<String>();
                ArrayList <String> listItems = new ArrayList<String>();	
                int k=0,i;
                // Rows are flattened the same way as in the distributor loader: one header count
                // of cells per row.
                int lSize = (lStringValues.size()/lHeaderValues.size());

                for (i=0 ; i <lSize ;i++){

                    if(bIstsmasm==true){
                        // Manager entries read "second--first" cell, so the micro distributor code
                        // sits at part 1, where the outlet loader looks for it.
                        arrayList.add(lStringValues.get(k+1).toString() + "--" + 
                                lStringValues.get(k).toString());
                    }else{
                        arrayList.add(lStringValues.get(k).toString());
                    }
                    k+=lHeaderValues.size();

                }

                //For Hybrid distributor- add the main Mdist at top of list
                if(bIstsmasm && lDistEntries[2].compareToIgnoreCase("hybrid")==0){
                    // Posted before the sorted entries, so the placeholder is the first adapter
                    // entry, ahead of the sorted names.
                    sendhandlerMessage(31,"No Micro Distributor");
                }

                Collections.sort(arrayList);	
                // Bounded by lSize, which equals arrayList.size() here because every row adds
                // exactly one entry.
                for (i=0 ; i <lSize ;i++){	
                    sendhandlerMessage(31,arrayList.get(i).toString());	
                }
                sendhandlerMessage(1,"Micro Distributor list retrieved successfully.");	
            }
        });
        t.start();
    }

    /**
     * Loads outlets for the current distributor and micro distributor pair on a worker thread and
     * posts them as code 32. A preset outlet or the Office choice gives one fixed entry; otherwise
     * a sheet is queried with a filter built from the two selections.
     */
    private void InitializeOutletList(final String pFilter){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String lSheetURL ="", lQuery="",lCache="", lDist ="", lMDist = "";
                WifiManager wifi = (WifiManager) mMarkActivity.getSystemService(Context.WIFI_SERVICE);
                if (!wifi.isWifiEnabled()) {
                    wifi.setWifiEnabled(true);
                }
                SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
                String  lInternalType = null, lSharedCode = null;	
                if (prefs != null){
                    prefs.getString("name", "error"); 
                    lSharedCode = prefs.getString("code", "error"); 
                    // The role here comes from the internaltype key; the other two loaders read
                    // type.
                    lInternalType = prefs.getString("internaltype", "error"); 
                }

                // Only the outlet spinner is cleared; the micro distributor list that was just
                // chosen from is kept.
                sendhandlerMessage(34,"");

                List <String> lHeaderValues = new ArrayList <String>();
                List <String> lStringValues = new ArrayList <String>();

                Spinner lDropdown = (Spinner)findViewById(R.id.spin_mark_distributor);	// capture from dropdown
                String lDistributor = lDropdown.getSelectedItem().toString();
                String [] lDistEntries = lDistributor.split("--");
                boolean bMulti = false;
                lDist = "";
                // A MULTI flag in part 2 makes the distributor filter also match the user's own
                // id.
                if(lDistEntries.length > 1) {
                    lDist = lDistEntries[1];
                    if(lDistEntries[2].compareToIgnoreCase("MULTI") == 0) {
                        bMulti = true;
                    }
                }

                lDropdown = (Spinner)findViewById(R.id.spin_mark_mdistributor);	// capture from dropdown
                String lMDistributor = lDropdown.getSelectedItem().toString();
                lMDist = "";
                String [] lMDistEntries = lMDistributor.split("--");
                // The No Micro Distributor placeholder has no "--", so lMDist stays empty and the
                // filter falls back to the distributor.
                if(lMDistEntries.length > 1) {
                    lMDist = lMDistEntries[1];
                }
                
                String lMQuery = lInternalType.toLowerCase() + "id=" + lSharedCode;
                if((gAutoOutlet.length() < 1) && ((lInternalType.compareToIgnoreCase("tsm") == 0) ||
                                (lInternalType.compareToIgnoreCase("asm") == 0) ||
                                (lInternalType.compareToIgnoreCase("tl") == 0) ||
                                (lInternalType.compareToIgnoreCase("asmt") == 0))) {
                    // For Acme--D01--yes and Beta--M07, the cache is allactiveouta plus user code,
                    // D01 and M07. The micro distributor check below overwrites the query, giving
                    // superstorecode=M07.
                    lCache = "allactiveouta" + lSharedCode + lDist + lMDist + ".bin";
                    lSheetURL = "https://spreadsheets.google.com/feeds/list/1jkYt0xJkdmC_4IEji5xy5jEfSyElyZ_0TFZhGX-NF4o/1/private/full";	
                    if(lDist.length() > 0) {	
                        if(bMulti){	
                            lQuery = lMQuery +" AND superstorecode=" + lDist ;
                        }
                        else {	
                            lQuery = "superstorecode=" + lDist ;
                        }
                    }
                    if(lMDist.length() > 0) {
                        lQuery = "superstorecode=" + lMDist;	
                    }
                }
                else if(lDistEntries[0].compareToIgnoreCase("Office") != 0){
                    lMQuery = lInternalType.toLowerCase() + "id=" + lSharedCode;
                    lSheetURL = "https://spreadsheets.google.com/feeds/list/1q9z9eQKVhXa43iy9CtHtmvCCIjmMFDXof3XQZjmzMys/1/private/full";
                    lQuery = "branch=" + lMDistEntries[0] + " AND " + lInternalType.toLowerCase() + "id=" + lSharedCode;
                    lCache = "allactiveouta" + lSharedCode + lMDistEntries[0] + ".bin";
                }
                
                
    
                
                // With preset outlet "Shop--S9", the cells become S9 and Shop under two headers.
                // That makes one row, and the loop below rebuilds it as Shop--S9, the only entry.
                if((gAutoOutlet.length() >= 1) || (lDistEntries[0].compareToIgnoreCase("Office") == 0)) {
                    if(gAutoOutlet.length() >= 1){
                        String [] lSplitedValues = gAutoOutlet.split("--");
                        //Custom format hardcoded
                        lStringValues.add(lSplitedValues[1]);
                        lStringValues.add(lSplitedValues[0]);
                        lHeaderValues.add("s1");
                        lHeaderValues.add("s2");
                    }else{
                        // Office needs no outlet, so it gets one fixed one-cell entry.
                        lStringValues.add("Not applicable");
                        lHeaderValues.add("s1");
                    }
                }
                else {
                    sendhandlerMessage(1,"Getting data from server...");
                    svGoogleTokenServer lToeknServer = new svGoogleTokenServer(mMarkActivity, mMessenger);
                    // The active filter is appended here for every server query, so the strings
                    // built above leave it out.
                    int lStatus = lToeknServer.getDatafromServer(lSheetURL, lQuery + " and active=\"yes\"", lHeaderValues, lStringValues, lCache,false);
                    if(lStatus!=1){
                        // No Outlet exists
                        if(lStatus == 2) {
                            sendhandlerMessage(32,"No Dealer");
                            sendhandlerMessage(1,"No Dealers Found");	
                        }
                        else {
                            sendhandlerMessage(1,"Unable to get data.");
                        }
                        return;
                    }
                }
                    
                
                
                ArrayList <String> arrayList = new ArrayList<String>();
                ArrayList <String> listItems = new ArrayList<String>();	
                int k=0;
                int i, lSize = (lStringValues.size()/lHeaderValues.size());

                for (i=0 ; i <lSize ;i++){
                    // Server and preset rows become "second--first" cell, matching the name--code
                    // split done when the visit is saved. Office rows keep their one cell.
                    if(lDistEntries[0].compareToIgnoreCase("Office") != 0){
                        arrayList.add(lStringValues.get(k+1).toString() + "--" + lStringValues.get(k).toString());
                    }else{
                        arrayList.add(lStringValues.get(k).toString());
                    }
                    k+=lHeaderValues.size();
                }
    
                
                

                Collections.sort(arrayList);	
                for (i=0 ; i <lSize ;i++){	
                    sendhandlerMessage(32,arrayList.get(i).toString());	
                }
                sendhandlerMessage(1,"Outlet list retrieved successfully.");	

            }

        });
        t.start();

    }
    
    /*
     * Launches the call logs based on the status and also mark store under dist/micro-dist
     */
    public void AddStorelStoreVisit() {
  
        if (!getGPSEnabled()){
            svUtilities.sendSMS(mMarkActivity, "Head office", "Please switch on your GPS.");
        }else{
            if(!getNWGPSEnabled()){
                sendhandlerMessage(17, "Your Location settings are not set to highest accuracy." +
                    "Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location" +
                    " and change your settings.");
            }else{
                if(bIsAdding){
                    return;	//already adding or fetching records
                }

                Thread t1 = new Thread(new Runnable(){
                    @SuppressWarnings("deprecation")
                    @Override
                    public void run() {
                        try{
                            svGPSData lGPSdata = new svGPSData();
                            // After getGPSLocation, an accuracy of exactly 0.0 is taken as no
                            // usable fix, and the run stops before anything is saved.
                            getGPSLocation(lGPSdata);

                            if(lGPSdata.getAccuracy()==0.0){
                                sendhandlerMessage(1,"Accuracy is zero.Check GPS and try again.");
                                return;
                            }
                            // Mock locations end the run with a dialog, again before bIsAdding is
                            // set.
                            if(svUtils.isMockSettingsON(mMarkActivity)) {
                                sendhandlerMessage(17,"Please switch off MOCK settings from" +
                                " Settings -> Developer Option." +
                                "This can be used for marking Fake GPS Locations and hence is" +
                                " not supported.");
                                return;
                            }
                            // Set only after the location checks pass; every exit path below
                            // clears it again.
                            bIsAdding =true;	

                            String lEmpID = null;
                            String lStoreName, lDistributor, lMDistributor;

                            svUtils.getIMEIofDevice(mMarkActivity);
                            SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
                            if (prefs != null){
                                lEmpID = prefs.getString("code", "error"); 
                                prefs.getString("name", "error");
                                prefs.getString("apm", "error"); 
                                prefs.getString("type", "error"); 
                            }
                            // The "error" default means the code key is absent, so the user is
                            // asked to log in again and nothing is saved.
                            if(lEmpID.compareToIgnoreCase("error")==0){
                                sendhandlerMessage(1, "Please logout and login again." +
                                                "Your system needs some updated values.");
                                bIsAdding = false;
                                return;
                            }

                            Spinner lDropdown = (Spinner)findViewById(R.id.spin_mark_distributor);	// capture from dropdown
                            lDistributor = lDropdown.getSelectedItem().toString();
                            lDistributor.split("--");

                            lDropdown = (Spinner)findViewById(R.id.spin_mark_mdistributor);	// capture from dropdown
                            lMDistributor = lDropdown.getSelectedItem().toString();
                            lMDistributor.split("--");

                            lDropdown = (Spinner)findViewById(R.id.spin_mark_outlet);	// capture from dropdown
                            lStoreName = lDropdown.getSelectedItem().toString();
                            // Outlet entries split as name--code, matching how the outlet loader
                            // built them.
                            String [] lStoreValues = lStoreName.split("--");

                            // The four keys pass the selection to whichever screen showLastVisits
                            // starts. commit writes them synchronously, before that screen opens.
                            SharedPreferences.Editor editor = prefs.edit(); 
                            editor.putString("dodistributor", lDistributor);
                            editor.putString("domicrodistributor", lMDistributor);
                            // An outlet entry of the form "name--code" gives its code; the
                            // "Office" choice's entry has none, and its code is left empty.
                            editor.putString("dooutletcode", lStoreValues.length > 1 ? lStoreValues[1] : "");
                            editor.putString("dooutletname", lStoreValues[0]); 
                            editor.commit(); 


                            bIsAdding = false;
                            // Called from this worker thread with an empty outlet; it starts the
                            // next activity and finishes this one.
                            showLastVisits("");
                        }	//final try
                        catch(Exception e){
                            // Any exception in the run, including a spinner with no selected item,
                            // is reported as a status message and clears the flag.
                            sendhandlerMessage(1, "Unable to mark location." + e.getMessage());
                            bIsAdding = false;
                        }	//final catch

                        sendhandlerMessage(6, "");		
                    }
                });
                t1.start();	
            }
        }	
    }
    /*
     * Sets the target view activity based on Visit, Stock or Scheme info and shows last visit
     * info for the given outlet
     */
    void showLastVisits(String pOutlet) {
    	
    	if(gTargetView.compareToIgnoreCase("Visit") == 0){
        	
	   	    Intent lIntent=new Intent(svMarkStoreDealerDropDown.this, svLastVisits.class);
	   	    
	    	// The Visit screen gets the book, the sheet, a query filtered on outletcode=pOutlet
	    	// and a comma-separated list of column titles as extras.
	    	lIntent.putExtra("Book", "outletvisitsdata");
	    	lIntent.putExtra("Sheet", "data");
	    	
	    	lIntent.putExtra("Query", "outletcode=" + pOutlet);
	    	lIntent.putExtra("Columnvalues", "Outlet Code,Outlet Name,Designation,NAME,Visit Date");
	    	startActivity(lIntent);
        }
        else if(gTargetView.compareToIgnoreCase("Stock") == 0) {
	   	    Intent lIntent=new Intent(svMarkStoreDealerDropDown.this, svCaptureStock.class);
	    	startActivity(lIntent);
        }
        else if(gTargetView.compareToIgnoreCase("Scheme") == 0) {
	   	    Intent lIntent=new Intent(svMarkStoreDealerDropDown.this, svCaptureScheme.class);
	    	startActivity(lIntent);
        }
        
        finish();
    }
    public void OnMarkStoreOptions(View view){                                                         

    	super.onAttachedToWindow();
    	int id = view.getId();
    	// Clicks within 5000 ms of the last accepted one are dropped. With an accepted click at
    	// 10000 ms, a click at 12000 is ignored and one at 15500 passes. The time is stored before
    	// the bIsAdding check, so a click rejected during saving still restarts the window.
    	if(SystemClock.elapsedRealtime() - mLastClickTime < 5000){
    		return;
    		}
    	mLastClickTime = SystemClock.elapsedRealtime();
        if(bIsAdding){
                return;
        }

    	// Only btn_next_step has an action; other ids fall through and do nothing.
    	switch (id) {
    	case R.id.btn_next_step:
    		AddStorelStoreVisit();
    		break;

    	default:
    		break;
    	}

    }

    /**
     * Builds the Handler that every background step posts to. It dispatches on msg.arg1 and reads
     * the text from the message key. Code 1 sets the status box and 17 shows a dialog. Codes 30,
     * 31 and 32 append an entry to the distributor, micro distributor and outlet spinners. Codes
     * 33 and 34 replace the micro distributor and outlet adapters with empty ones. Codes without a
     * case are ignored.
     */
    private void createMessageHandler() {
        // The no-argument Handler binds to the calling thread's looper; onCreate runs on the main
        // thread, so handleMessage runs there.
        gMessageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Bundle lData = msg.getData();
                switch(msg.arg1){
                    case 1:
                        sendStatusMessage(lData.getString("message"));
                        break;
                    
                    case 17:
							svUtils.dialogBox(mMarkActivity,lData.getString("message"),3);
							return;
                      
                    case 33:
                        // Reset the micro distributor dropdown to an empty list
                        try{
                            ArrayList <String> lFinalList = new ArrayList<String>();
                            Spinner lSpinner = (Spinner)findViewById(R.id.spin_mark_mdistributor);

                            ArrayList<String> lStatusList = new ArrayList<String>();
                            lStatusList.addAll(lFinalList);	
                            // A fresh adapter over an empty list replaces the old one; later
                            // code-31 messages append to this new adapter.
                            ArrayAdapter<String> mStatusAdapter  = new ArrayAdapter<String>(mMarkActivity, R.layout.sv_layout_attendance_report_listview_row, lStatusList);

                            lSpinner.setAdapter(mStatusAdapter);
                        }catch(Exception e){
                            System.out.println("on query submit: ");
                        }

                        break;
                    case 34:
                        // Reset the outlet dropdown to an empty list
                        try{
                            ArrayList <String> lFinalList = new ArrayList<String>();
                            Spinner lSpinner = (Spinner)findViewById(R.id.spin_mark_outlet);

                            ArrayList<String> lStatusList = new ArrayList<String>();
                            lStatusList.addAll(lFinalList);	
                            ArrayAdapter<String> mStatusAdapter  = new ArrayAdapter<String>(mMarkActivity, R.layout.sv_layout_attendance_report_listview_row, lStatusList);

                            // Later code-32 messages append to this new adapter.
                            lSpinner.setAdapter(mStatusAdapter);
                        }catch(Exception e){
                            System.out.println("on query submit: ");
                        }

                        break;
                    case 30:
                        // Each entry goes to the end, so the spinner order is the order in which
                        // the loader sent the entries.
                        Spinner lDistSpinner=(Spinner)findViewById(R.id.spin_mark_distributor);

                        try{
                            ((ArrayAdapter)lDistSpinner.getAdapter()).add(lData.getString("message")); 
                        }catch(Exception e){
                            ((ArrayAdapter)lDistSpinner.getAdapter()).add(lData.getString("message")); 
                        }
                        break;

                    case 31:
                        Spinner lDropdown; 

                        // The cast to ArrayAdapter holds because only the ArrayAdapters set in
                        // onCreate or by code 33 are ever installed on this spinner.
                        lDropdown = findViewById(R.id.spin_mark_mdistributor);
                        ((ArrayAdapter)lDropdown.getAdapter()).add(lData.getString("message")); 

                        break;


                            
                            case 32:
                            Spinner lOutletSpinner;
                            lOutletSpinner = findViewById(R.id.spin_mark_outlet);
                            ((ArrayAdapter)lOutletSpinner.getAdapter()).add(lData.getString("message")); 
                        break;
                    
                }
            }
        };	
    }
    void sendMessage(final String pMessage, final String pTo){	
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
            }
        });
        t.start();
    }
    /**
     * Packs the text under the message key and the code in arg1, which is what handleMessage
     * reads. Worker threads can call it, since the Handler delivers on its own thread.
     */
    @Override
    public void sendhandlerMessage(int pMsgNo, String pMessage){
        Message m = new Message();
        Bundle b = new Bundle();
        b.putString("message", pMessage);
        m.setData(b);
        m.arg1 = pMsgNo;
        gMessageHandler.sendMessage(m);	
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the Messenger reference. gMessageHandler stays static until the next onCreate
        // replaces it.
        mMessenger = null;
    }

    /**
     * Writes straight into the view, so it must run on the UI thread; worker code reaches it
     * through code 1.
     */
    @Override
    public void sendStatusMessage(String pMessage){
        EditText lMessageBox = findViewById(R.id.txt_attendance_report_status);
        lMessageBox.setText(pMessage);
    }

    /**
     * Each distributor selection restarts the micro distributor load, which also clears the outlet
     * spinner.
     */
    public class svDistSelector implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            InitializeMDistList("");
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
                // When nothing is selected, btn_processleaves_accept is looked up in this
                // activity's layout and disabled.
                Button lAcceptOption = (Button) findViewById(R.id.btn_processleaves_accept);	

                lAcceptOption.setEnabled(false);
        }

        }

    /**
     * Each micro distributor selection restarts the outlet load for the current distributor and
     * micro distributor pair.
     */
    public class svMDistSelector implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            InitializeOutletList("");
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
                Button lAcceptOption = (Button) findViewById(R.id.btn_processleaves_accept);	

                lAcceptOption.setEnabled(false);
        }

    }
}
