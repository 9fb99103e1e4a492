/*
 * Shows location status and a reverse-geocoded address on screen. A subclass sets the mRes* view
 * IDs after super.onCreate. displayGPSParams, refreshGPS and getAddressFromLocation each start a
 * worker thread that pauses and then posts UI updates with runOnUiThread. refreshGPS shows
 * accuracy and then calls loadGPSData, which reads a fresh fix, starts geocoding and loads a
 * static map into the WebView. Address parts are kept both in fields and in shared preferences.
 */
package com.lordalix.cremica.svLocation;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utils.svUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class svLocationAddressActivity extends com.lordalix.cremica.svLocationActivity {

	svLocationAddressActivity gLocationSearchActivity;
	/**
	 * Written by getAddressFromLocation on its worker thread. Each field takes the first geocoder
	 * result's part, or the second result's part when the first lacks it.
	 */
	protected String mAddressMainArea,mAddressFeaturename,mAddressLocalityArea,mAddressSubLocality,mAddressDistrict,mAddressPincode;
	
	/**
	 * View resource IDs, which stay zero until a subclass assigns them; every findViewById call
	 * here depends on them.
	 */
	protected int mResIDWIFI,mResIDNGPS,mResIDGPS,mResIDGP,mResIDMAP,mResIDAddress,mResEnableButton,mResAccuracy;
	List<String> gStringValues = new ArrayList<String>();
	List<String> gHeaderValues = new ArrayList<String>();

	protected boolean mbCallbackAddress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mbCallbackAddress = false; 
		// Outer reference so the anonymous threads and runnables can reach the activity as a
		// Context.
		gLocationSearchActivity=this;
		
		// Only warns the user; the activity keeps running with the providers off.
		if(!getGPSEnabled()){
			svUtils.dialogBox(this, "Please Switch on your GPS.",2);
		}
	}
	
	public void displayGPSParams() {
		// Waits one second on the thread's own monitor, used as a delay, then refreshes the four
		// status labels on the UI thread.
		Thread refreshThread = new Thread() {

			@Override
			public void run() {
				try {
					// wait needs this object's monitor, hence the synchronized block; an interrupt
					// skips the UI update entirely.
					synchronized (this) {
						wait(1000);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TextView lGPS = (TextView) findViewById(mResIDNGPS);

								if (getNWGPSEnabled()) {
									lGPS.setText("NGPS ON");
								} else {
									lGPS.setText("NGPS OFF");
								}

								lGPS = (TextView) findViewById(mResIDGPS);

								if (getOnlyGPSEnabled()) {
									lGPS.setText("GPS ON");
								} else {
									lGPS.setText("GPS OFF");
								}
								
								lGPS = (TextView) findViewById(mResIDGP);

								if (isGooglePlayServicesAvailable()) {
									try {
										PackageManager pm = gLocationSearchActivity.getPackageManager();
										// Shows the installed Play services package's version
										// code; if the lookup throws NameNotFoundException, the
										// label falls back to "GP ON".
										int versionCode = pm.getPackageInfo("com.google.android.gms", 0).versionCode;
										lGPS.setText("GP " + versionCode);
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
										lGPS.setText("GP ON");
									}
								}else{
									lGPS.setText("GP OFF");
								}
								
								WifiManager wm = (WifiManager) gLocationSearchActivity.getSystemService(Context.WIFI_SERVICE);

								lGPS = (TextView) findViewById(mResIDWIFI);

								if (wm.isWifiEnabled()) {
									lGPS.setText("Wi-FI ON");
								} else {
									lGPS.setText("Wi-FI OFF");
								}

							}
						});

					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		refreshThread.start();

	}
	
	public void refreshGPS() {
		Thread refreshThread = new Thread() {

			@Override
			public void run() {
				try {
					// The fix is read on the worker thread before the two-second wait, and
					// lGPSdata feeds only the accuracy label.
					final svGPSData lGPSdata = new svGPSData();
					getGPSLocation(lGPSdata);
					synchronized (this) {
						wait(2000);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TextView lMessageBox = (TextView) findViewById(mResAccuracy);
								// Truncates accuracy to two decimals: 12.3456 becomes 1234 and
								// then 12.34. Negative values truncate toward zero.
								int lAcc = (int) (lGPSdata.getAccuracy() * 100);
								double lAccuracy = lAcc / 100.0;
								
								lMessageBox.setText("Acc-" + lAccuracy);
								
								//Lats,longs
								loadGPSData();
								
								Button lButton = (Button) findViewById(mResEnableButton);
								// The next-step button becomes usable only after this refresh has
								// posted its update.
								lButton.setEnabled(true);

							}
						});

					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		refreshThread.start();

	}
	
	
	public void getAddressFromLocation(final double latitude, final double longitude) {
		Thread refreshThread = new Thread() {
			@Override
			public void run() {
				String TAG = "LocationAddress";
				Geocoder geocoder = new Geocoder(gLocationSearchActivity, Locale.getDefault());
				String result = null;
				try {
					// Asks for at most two results. The second acts as a fallback for parts the
					// first lacks, and with a single result both references point at the same
					// address.
					List<Address> list = geocoder.getFromLocation(latitude,longitude, 2);
					if (list != null && list.size() > 0) {
						Address address = list.get(0);
						Address address1;
						if (list.size() > 1) {
							address1 = list.get(1);
						} else {
							address1 = list.get(0);
						}
						StringBuilder sb = new StringBuilder();

						mAddressMainArea = address.getAdminArea();

						if (mAddressMainArea == null) {
							mAddressMainArea = address1.getAdminArea();
						}

						mAddressFeaturename = address.getFeatureName();
						if (mAddressFeaturename == null) {
							mAddressFeaturename = address1.getFeatureName();
						}

						mAddressLocalityArea = address.getLocality();
						if (mAddressLocalityArea == null) {
							mAddressLocalityArea = address1.getLocality();
						}

						mAddressPincode = address.getPostalCode();
						if (mAddressPincode == null) {
							mAddressPincode = address1.getPostalCode();
						}

						mAddressSubLocality = address.getSubLocality();
						if (mAddressSubLocality == null) {
							mAddressSubLocality = address1.getSubLocality();
						}

						mAddressDistrict = address.getSubAdminArea();
						if (mAddressDistrict == null) {
							mAddressDistrict = address1.getSubAdminArea();
						}
						
						// commit writes synchronously, which is fine here because this code runs
						// on the worker thread. The country is always taken from the first result
						// and has no fallback.
						SharedPreferences settings = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
						SharedPreferences.Editor lEditor = settings.edit();
						
						lEditor.putString("country",address.getCountryName());
						lEditor.putString("state", mAddressMainArea);
						lEditor.putString("district",mAddressDistrict);
						lEditor.putString("city",mAddressLocalityArea);
						lEditor.putString("sublocality",mAddressSubLocality);
						lEditor.putString("premise",mAddressFeaturename);
						lEditor.putString("pincode",mAddressPincode);
						lEditor.commit();
						
						// Missing parts appear as the text "null", because string concatenation
						// renders null that way.
						sb.append(mAddressFeaturename + "\n");
						sb.append(mAddressSubLocality + "\n");
						sb.append(mAddressLocalityArea + "\n");
						sb.append(mAddressMainArea + "\n");
						sb.append(mAddressDistrict + "\n");
						sb.append(address.getCountryName() + "\n");
						result = sb.toString();

					}
				} catch (IOException e) {
					// result stays null on IOException, so the label later shows "No Address".
					Log.e(TAG, "Unable connect to Geocoder", e);

				} finally {
					// The finally block runs whether geocoding succeeded or not, so the address
					// label is always updated after a one-second delay.
					synchronized (this) {
						try {
							wait(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// result is reassigned above, so it is copied into a final local that the
						// runnable can capture.
						final String finalResult = result;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								if (finalResult != null) {
									TextView lMessageBox = (TextView) findViewById(mResIDAddress);
									lMessageBox.setText(finalResult);

									if (mbCallbackAddress) {
									}
								} else {
									TextView lMessageBox = (TextView) findViewById(mResIDAddress);

									lMessageBox.setText("No Address");
								}

							}
						});
					}
				}
			}
		};
		refreshThread.start();

	}
	
	/**
	 * All work is posted to the UI thread, so getGPSLocation runs there while
	 * getAddressFromLocation starts its own thread. Each call uses a fresh svGPSData.
	 */
	public void loadGPSData(){
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final svGPSData lGPSdata = new svGPSData();
				TextView lMessageBox = (TextView) findViewById(mResAccuracy);
				// Shows the new holder's initial accuracy before the fix is read; further down,
				// the label is overwritten with the bare two-decimal value and no prefix.
				lMessageBox.setText("Acc-" + lGPSdata.getAccuracy());
				
				//Get Lat-long
				getGPSLocation(lGPSdata);

				//Add address
				getAddressFromLocation(lGPSdata.getLatitude(),lGPSdata.getLongitude());
				// The error string from getGPSLocation is not checked, so whatever coordinates it
				// left in lGPSdata are geocoded and mapped.
				int lAcc = (int) (lGPSdata.getAccuracy() * 100);
				double lAccuracy = lAcc / 100.0;

				lMessageBox.setText("" + lAccuracy);

				// Load Google Maps
				WebView mWebview;

				mWebview = (WebView) findViewById(mResIDMAP);
				
				mWebview.getSettings().setBuiltInZoomControls(true);
				mWebview.getSettings().setLoadWithOverviewMode(true);
				mWebview.getSettings().setUseWideViewPort(true);
				mWebview.getSettings().setSupportZoom(true);
				// Any page load error replaces the map with the inline message from loadError.
				mWebview.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
						loadError();
					}
				});

				// Navigate to Maps

				String lNavigate = "http://maps.google.co.in/?q=";
				lNavigate = lNavigate + "";
				lNavigate += lGPSdata.getLatitude() + "," + lGPSdata.getLongitude();

				String latitude = "";
				latitude += lGPSdata.getLatitude();
				String longitude = "";
				longitude += lGPSdata.getLongitude();

				// Static map image centred on the fix at zoom 14 and size 400x400, with one red
				// marker labelled C. %7C is the URL-encoded pipe that separates the marker style
				// from its position.
				String url = "http://maps.google.com/maps/api/staticmap?center=" + latitude + "," + longitude;
				url = url + "&zoom=14&size=400x400";
				url = url + "&markers=color:red%7Clabel:C%7C" + latitude + "," + longitude + "&sensor=false";

				mWebview.setVisibility(View.VISIBLE);

				mWebview.loadUrl(url);
				mWebview.setMinimumHeight(200);
			}
		});
		
	}
	
	private void loadError()
    {
        String html = "<html><body>" +
                     "<table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"  +
                     "<tr>" +
                     "<td>" +
                     "<div align=\"center\">" +
                     "<font color=\"red\" size=\"20pt\">Your device don't have active internet connection</font>" +
                     "</div>" +
                     "</td>" +
                     "</tr>" +
                     "</table>" +
                     "<html><body>";
 
                  System.out.println("html "+html);
                 
                  WebView mWebview = (WebView) findViewById(mResIDMAP);
                  
                  String unencodedHtml =html;
                  // Base64 encoding keeps characters such as % and # in the markup from being
                  // interpreted by loadData.
                  String encodedHtml = Base64.encodeToString(unencodedHtml.getBytes(), Base64.DEFAULT);
      			  mWebview.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
                 
                  System.out.println("loaded html");

    }
	
	
	
}
