/*
 * Extends the location activity with a search view in the action bar, on-screen status labels, and
 * a display that turns the current location into an address and a map. refreshGPS,
 * displayGPSParams and getAddressFromLocation each start a plain thread that pauses about one
 * second. Each then posts its view changes through runOnUiThread, because Android views may only
 * be changed on the UI thread. refreshGPS leads into loadGPSData, which starts reverse geocoding
 * and loads a static map image into the WebView. The geocoding thread writes the address fields,
 * and its UI step copies them into the form only when mbCallbackAddress is true.
 */
package com.lordalix.cremica;

import android.app.SearchManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class svLocationSearchActivity extends svLocationActivity 
{
    protected List<String> gStringValues = new ArrayList<String>();
    
    protected List<String> gHeaderValues = new ArrayList<String>();
    
    /**
     * These address fields are written by the geocoding thread in getAddressFromLocation and read
     * afterwards on the UI thread. Each one falls back to the second geocoder result when the
     * first result lacks that value.
     */
    protected String mAddressPincode; 
    protected String mAddressLocalityArea;
    protected String mAddressMainArea;
    protected String mAddressFeaturename;
    protected String mAddressSubLocality;
    protected String mAddressDistrict;
    /**
     * Set to false in onCreate. When true, a successful geocode also fills the pincode, city,
     * district, state, locality and manual address fields.
     */
    protected boolean mbCallbackAddress;
    svLocationSearchActivity gLocationSearchActivity;
    
	@Override
	public void onCreate(Bundle inState) 
	{
		super.onCreate(inState);
		
		mbCallbackAddress = false;
		
		// Inside the anonymous Thread subclasses below, this refers to the thread itself, so they
		// use this field to reach the activity as a Context.
		gLocationSearchActivity = this;		
		
		// Warns once at creation when neither the GPS provider nor the network provider is
		// enabled.
		if( !getGPSEnabled() )
		{
			svUtils.dialogBox(this, "Please Switch on your GPS.", 2);
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
 
        //**********************Api Build Version***************************************
 
        if (Build.VERSION.SDK_INT >= 11) 
        {
        	SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        	SearchView searchView =(SearchView) menu.findItem(R.id.menu_bar_search).getActionView();
 
        	// Connects the search view to the searchable configuration of this activity's
        	// component.
        	searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
 
        	SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener()
        	{
        		@Override
        		public boolean onQueryTextChange(String newText)
        		{
		            System.out.println("on text chnge text: " + newText);
		            // Each change to the text goes to InitializeStoreList, which is empty in the
		            // base class, so filtering only happens where a subclass overrides it.
		            InitializeStoreList(newText);
		            return true;
        		}
 
        		@Override
        		public boolean onQueryTextSubmit(String query)
        		{
		            //Here u can get the value "query" which is entered in the search box.
		            System.out.println("on query submit: " + query);
		            // Returning true marks the query as handled, so the search view does not
		            // launch its default search intent.
		            return true;
        		}
        	};
        	searchView.setOnQueryTextListener(textChangeListener);
         }
 
        return super.onCreateOptionsMenu(menu);
    }
	
	public void displayGPSParams()
	{				   
		// The one-second pause runs on a background thread so it does not freeze the screen.
		Thread background = new Thread() 
		{
			
			
            public void run() {
                try 
                {   
                	
                    // wait requires holding the monitor of the object it is called on, which here
                    // is the thread itself. Nothing calls notify on it, so wait simply returns
                    // after about 1000 ms.
                    synchronized (this) 
                    {
                        wait(1000);
                     // Runs the method of the activity after 1 sec
                        runOnUiThread(new Runnable() 
                        {
                        	
                            public void run() 
                            {                            	
                            	TextView lGPS = (TextView) findViewById( R.id.txt_mark_nw );
                            	
                        		if( getNWGPSEnabled() )
                        		{
                        			lGPS.setText("NGPS ON");
                        		}
                        		else
                        		{                        			
                        			lGPS.setText("NGPS OFF");
                        		}
                        		
                        		lGPS = (TextView) findViewById( R.id.txt_mark_gps );

                        		if( getOnlyGPSEnabled() )
                        		{
                        			lGPS.setText("GPS ON");
                        		}
                        		else
                        		{                        			
                        			lGPS.setText("GPS OFF");
                        		}
                        		
                        		lGPS = (TextView) findViewById( R.id.txt_mark_googleplay );

                        		// When the check fails, isGooglePlayServicesAvailable also shows
                        		// an error dialog, so refreshing this label can open that dialog.
                        		if( isGooglePlayServicesAvailable() )
                        		{                        			
                        			try{
                        				
                        				 // Looks up the installed Play services package so the
                        				 // label can show "GP " followed by its versionCode. If
                        				 // the package is not found, the label falls back to GP
                        				 // ON.
                        				 PackageInfo pinfo = gLocationSearchActivity.getPackageManager().getPackageInfo("com.google.android.gms", 0); 
                        				 int lVersionNumber = pinfo.versionCode;
                        				
		                        		lGPS.setText("GP " + lVersionNumber );
                        			} catch (PackageManager.NameNotFoundException e) {                        				
                        				e.printStackTrace();
                        				lGPS.setText("GP ON");
                        			}
                        		}
                        		else
                        		{                        			
                        			lGPS.setText("GP OFF");
                        		}
                        		
                        		//***************************************************************
                        		//This is to check wi-fi is ON or NOT.
                        		WifiManager wifi = (WifiManager) gLocationSearchActivity.getSystemService(Context.WIFI_SERVICE);
                        		
                        		lGPS = (TextView) findViewById( R.id.txt_mark_wifi );

                        		if( wifi.isWifiEnabled() )
                        		{                        			
                        			lGPS.setText("Wi-FI ON");
                        		}
                        		else
                        		{                        			
                        			lGPS.setText("Wi-FI OFF");
                        		}
                        		//***************************************************************
                            } // run
                        });
                        
                    }
                    
                } 
                catch (InterruptedException e) 
                {
                    // If the thread is interrupted during the pause, runOnUiThread is never
                    // reached, so none of the labels are updated.
                    e.printStackTrace();
                }
           
            } // run
        }; // Thread
 
    // Start Thread
    background.start();
		
	}	
	
	public void refreshGPS()
	{
		Thread background = new Thread() {

            public void run() {

                try {                	
                	
                	// Filled on this background thread. Its returned message is ignored, so a
                	// failed read leaves zero accuracy in the data.
                	svGPSData lGPSdata = new svGPSData();
                	
                	getGPSLocation(lGPSdata);
                	
                    synchronized (this) {

                        // Thread will sleep for 1 seconds
                        wait(1000);

                        // Runs the method of the activity after 1 sec
                        runOnUiThread(new Runnable() {

                            public void run() {
                            	
                                TextView lMessageBox = (TextView) findViewById( R.id.txt_mark_store_accuracy );
                                
                                // Cuts the accuracy to two decimals without rounding: 12.3456
                                // becomes 1234 and then 12.34.
                                int lAcc = (int) ( lGPSdata.getAccuracy() * 100 );
                                
                                double lAccuracy = lAcc / 100.0;
                                
                                lMessageBox.setText( "" + lAccuracy );
                                
                                // loadGPSData reads the location again itself, so the accuracy it
                                // shows can differ from the value just set from lGPSdata.
                                loadGPSData();
                                
                                setDistance();
                            } // run
                        });

                    }

                } 
                catch (InterruptedException e) 
                {
                   e.printStackTrace();
                }

            } // run

        };

    // Start Thread
    background.start();
	}
	
	/**
	 * Empty hook that refreshGPS calls after loadGPSData; subclasses may override it.
	 */
	protected void setDistance(){}
	
	public void getAddressFromLocation(final double latitude, final double longitude) 
	{
		Thread background = new Thread() {

            public void run() {
            	
            	String result = null;
            	
            	String TAG = "LocationAddress";
            	
            	// Uses the activity as the Geocoder's Context through gLocationSearchActivity,
            	// because this refers to the thread here.
            	Geocoder geocoder = new Geocoder(gLocationSearchActivity, Locale.getDefault());
            	
            	    try 
            	    {
            	        // A blocking lookup that asks for at most one result, which is why it runs
            	        // on this thread and not the UI thread.
            	        List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            	        
            	        if (addressList != null && addressList.size() > 0) 
            	        {
            	        	
            	            Address address = addressList.get(0);
            	            
            	            // Source for values the first result lacks. With a single result it is
            	            // the same Address, so each fallback then returns the same value
            	            // again.
            	            Address address1;
            	            
                	        if( addressList.size() > 1 ){
                	        	address1 = addressList.get(1);
                	        }else{
                	        	address1 = addressList.get(0);
                	        }
                	        
            	            StringBuilder sb = new StringBuilder();
            	            
            	             // The loop runs up to and including getMaxAddressLineIndex, so every
            	             // address line is included. When there are no lines the builder stays
            	             // empty and the feature name is used instead.
            	             for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            	            sb.append(address.getAddressLine(i)).append("\n");
            	             }
            	             
            	             if( sb.toString().length() < 1 )
            	             {
            	            	 sb.append(address.getFeatureName());
            	             }
            	             
            	             // For each field, the first result's value is used unless it is null,
            	             // in which case address1's value is used.
            	             mAddressMainArea = address.getAdminArea();
            	             
                	         if( mAddressMainArea == null )
                	        	 mAddressMainArea = address1.getAdminArea();
                	        
            	             mAddressFeaturename = address.getFeatureName();
            	             
            	             if( mAddressFeaturename == null )
            	            	 mAddressFeaturename = address1.getFeatureName();
            	             
            	             mAddressLocalityArea = address.getLocality();
            	             
            	             if( mAddressLocalityArea == null )
            	            	 mAddressLocalityArea = address1.getLocality();
            	             
            	             mAddressPincode = address.getPostalCode();
            	             
            	             if( mAddressPincode == null )
            	            	 mAddressPincode = address1.getPostalCode();
            	             
            	             // Last resort when neither result has a postal code: if the joined
            	             // text is longer than 10 characters, its final seven characters are
            	             // taken. Those include the trailing newline, so text ending in "abc
            	             // 123456\n" gives "123456\n".
            	             if( mAddressPincode == null ){
            	            	 if( sb.toString().length() > 10 ){
	            	            	 mAddressPincode = sb.toString().substring( sb.toString().length() - 7);            	            	 
            	            	 }
            	             }
                	        	 
            	             mAddressSubLocality = address.getSubLocality();
            	             
                	         if( mAddressSubLocality == null )
                	        	 mAddressSubLocality = address1.getSubLocality();
                	        
            	             mAddressDistrict = address.getSubAdminArea();
            	             
                	         if( mAddressDistrict == null )
                	        	 mAddressDistrict = address1.getSubAdminArea();
            	             
            	             
            	             // Stays null when the lookup throws or returns no addresses; the UI
            	             // step then shows No Address.
            	             result = sb.toString();
            	        }
            	    } catch (Exception e) {
            	        Log.e(TAG, "Unable connect to Geocoder", e);
            	    } finally {            	    	
            	    	
            	        // The finally block runs after both success and failure, so the address
            	        // label is always updated. The wait is wrapped in its own try because run
            	        // cannot throw the checked InterruptedException.
            	        synchronized (this) 
            	        {
			                // Thread will sleep for 1 seconds
			                try {
								wait(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
			
			                // Copied into a final local variable so the anonymous Runnable can
			                // capture it.
			                final String finalResult = result;
			                // Runs the method of the activity after 1 sec
			                runOnUiThread(new Runnable() {
			
			                    public void run() {

		                            if( finalResult != null )
		                        	{
		                        		TextView lMessageBox = (TextView) findViewById( R.id.txt_mark_address );
		                                lMessageBox.setText( finalResult );
		                                
		                                // The address fields are read here on the UI thread after
		                                // the geocoding thread has written them, so these views
		                                // show that thread's latest values.
		                                if( mbCallbackAddress ){
		                                	
		                                     lMessageBox = (TextView) findViewById( R.id.txt_mark_pincode );
		                             		 lMessageBox.setText( mAddressPincode );
		                             		 
		                             		 lMessageBox = (TextView) findViewById( R.id.txt_mark_city );
		                             		 lMessageBox.setText( mAddressLocalityArea );
		                             		 
		                             		 lMessageBox = (TextView) findViewById( R.id.txt_mark_district );
		                             		 lMessageBox.setText( mAddressDistrict );
		                             		 
		                             		 lMessageBox = (TextView) findViewById( R.id.txt_mark_state );
		                             		 lMessageBox.setText( mAddressMainArea );
		                             		 
		                             		 EditText lEMessageBox = (EditText) findViewById( R.id.txt_mark_locality );
		                             		 lEMessageBox.setText( mAddressSubLocality );		                             		 
		                             		 
		                             		 lEMessageBox = (EditText) findViewById( R.id.txt_manual_address );
		                             		 lEMessageBox.setText( mAddressFeaturename );
		                                }
		                        	}
		                        	else
		                        	{
		                        		TextView lMessageBox = (TextView) findViewById( R.id.txt_mark_address );
		                        		lMessageBox.setText( "No Address" );
		                        	}
			                        
			                    } // run
			
			                });
            	        }
            	    }
            } // run        
        };

    // Start Thread
    background.start();
	}
	
	public void loadGPSData()
	{
		// A new svGPSData's default accuracy is shown first, then replaced once the location has
		// been read below.
		svGPSData llGPSdata = new svGPSData();
		
        TextView lMessageBox = (TextView) findViewById( R.id.txt_mark_store_accuracy );
        
        lMessageBox.setText( "" + llGPSdata.getAccuracy() );
        
        // Runs on the thread that called loadGPSData; when called from refreshGPS, that is the UI
        // thread.
        getGPSLocation( llGPSdata );
        
        // Starts geocoding on a new thread and returns at once. Without a fix the coordinates are
        // 0,0, as set by getGPSLocation.
        getAddressFromLocation( llGPSdata.getLatitude(), llGPSdata.getLongitude() );
        
        // The same two-decimal cut as in refreshGPS.
        int lAcc = (int) ( llGPSdata.getAccuracy() * 100 );
        
        double lAccuracy = lAcc / 100.0;
        
        lMessageBox.setText( "" + lAccuracy );
        
        //***************************************************************************************
        this.runOnUiThread(new Runnable() 
        {
        	public void run() 
            {
        		svGPSData lGPSdata = new svGPSData();
        		
        		// Reads the location yet again, so the map can be centred on a newer fix than the
        		// one sent to the geocoder.
        		getGPSLocation(lGPSdata);
        		
        		WebView mWebview = (WebView) findViewById( R.id.webViewData );
        		mWebview.getSettings().setBuiltInZoomControls(true);
        		mWebview.getSettings().setLoadWithOverviewMode(true);
        		mWebview.getSettings().setUseWideViewPort(true);
        		mWebview.getSettings().setSupportZoom(true);
        		
        		// If the page fails to load, loadError replaces it with a local error page.
        		mWebview.setWebViewClient(new WebViewClient()
                {
                   @Override
                   public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
                    {
                      super.onReceivedError(view, errorCode, description, failingUrl);
                      loadError();
                    }
                });
        		
        		   String lNavigate = "http://maps.google.co.in/?q=";
        		   
        		   lNavigate += "" + lGPSdata.getLatitude() + "," + lGPSdata.getLongitude();
        		   
        		   String latitude = "" + lGPSdata.getLatitude();
        		   String longitude = "" + lGPSdata.getLongitude();    		
        		   
        		   // Builds a static map image request centred on the fix, at zoom 14 and 400x400
        		   // pixels, with one red marker labelled C at the same point. The pipe between
        		   // marker options is written escaped as %7C.
        		   String imageURL = "http://maps.google.com/maps/api/staticmap?center=" +
                           latitude+","+longitude ;

                   imageURL = imageURL +"&zoom=14&size=400x400";
                   imageURL = imageURL +"&markers=color:red%7Clabel:C%7C"+
                           latitude+","+longitude +"&sensor=false";
                   
                   mWebview.setVisibility(View.VISIBLE);
                   mWebview.loadUrl(imageURL);
                   
                   mWebview.setMinimumHeight(200);
          
            }
        });
		
        //***************************************************************************************
        
	}
	
	/**
	 * Replaces the WebView content with a fixed message about having no internet connection;
	 * called from the WebViewClient's onReceivedError.
	 */
	private void loadError()
	{
		String html = "<html><body><table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td><div align=\"center\"><font color=\"red\" size=\"20pt\">Your device don't have active internet connection</font></div></td></tr></table><html><body>";

		System.out.println("html " + html);
		
		WebView mWebview = (WebView) findViewById( R.id.webViewData );
		
		// The markup is sent as Base64 with the base64 encoding argument, so loadData accepts its
		// quotes and other characters without URL escaping.
		String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
		mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
		System.out.println("loaded html");
	}
	
}
