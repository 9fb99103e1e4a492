/*
 * Wraps the fused location provider in an activity base class. onCreate builds the API client,
 * onStart connects it and onStop disconnects it. Once the client connects, onConnected asks for
 * high-accuracy updates. Subclasses read a fix through getGPSLocation, which fills an svGPSData
 * holder and returns an error text. Subclasses can also query the platform provider switches and
 * Play services availability. mbIsConnected is set on connection, which lets getGPSLocation tell a
 * client that is not yet connected from a connected one with no fix.
 */
package com.lordalix.cremica.svLocation;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lordalix.cremica.template.svUITemplate;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utilities.svUtilities;

public class svLocationActivity extends svUITemplate implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
								LocationListener {

	private LocationRequest mLocationRequest;
	private GoogleApiClient mGoogleApiClient;
	protected Location mCurrentLocation;
	
	/**
	 * Both values are in seconds; onConnected multiplies UPDATE_INTERVAL by 1000 because the
	 * request takes milliseconds.
	 */
	int UPDATE_INTERVAL=5,FASTEST_INTERVAL=1;
	boolean mbIsConnected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Create a GoogleApiClient instance
		mGoogleApiClient = new GoogleApiClient.Builder(svLocationActivity.this)
				.addApi(LocationServices.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		// Stays false until onConnected runs; getGPSLocation reads it to pick its error text.
		mbIsConnected = false;
	}

	public void onStart() {
		super.onStart();
		// Connect the client.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		// Disconnecting the client invalidates it.
		mGoogleApiClient.disconnect();
		super.onStop();
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		mbIsConnected = true;

		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setInterval(UPDATE_INTERVAL * 1000); // 5 seconds, in
																// milliseconds
		// request location updates
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
	}


	/**
	 * Returns an empty string on success. If the last location is null or any exception occurs, it
	 * sets accuracy and coordinates to 0.0, still stamps the time and returns a message, so
	 * callers must check the string rather than the coordinates.
	 */
	protected String getGPSLocation(svGPSData pGPSData) {
		
		String errMsg="";
	
		try {
			Location currentLocation = LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);
			if (null == currentLocation) {
				pGPSData.setAccuracy(0.0);
				pGPSData.setLatitude(0.0);
				pGPSData.setLongitude(0.0);
				pGPSData.setTime(svUtilities.getTime());
				// A null location before onConnected means the client has not connected yet; a
				// null location afterwards means there is no fix available.
				if(!mbIsConnected){
					errMsg+="Not Connected to GPS System";
				}else{
					errMsg+="No GPS Connection";
				}
	
			} else {

				pGPSData.setAccuracy(currentLocation.getAccuracy());
				pGPSData.setLatitude(currentLocation.getLatitude());
				pGPSData.setLongitude(currentLocation.getLongitude());
				pGPSData.setTime(svUtilities.getTime());
			}

		} catch (Exception e) {
			pGPSData.setAccuracy(0.0);
			pGPSData.setLatitude(0.0);
			pGPSData.setLongitude(0.0);
			pGPSData.setTime(svUtilities.getTime());
			// getMessage can return null, so this path can hand back null instead of a string.
			errMsg=e.getMessage();
		}
		return errMsg;
	}

	

	/**
	 * True if either the GPS or the network provider is on, so a device with only network location
	 * counts as enabled.
	 */
	protected boolean getGPSEnabled(){
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// getting GPS status
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) 
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	
	protected boolean getNWGPSEnabled(){
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// getting network location status
		return  locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	protected boolean getOnlyGPSEnabled(){
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// getting GPS status
		return  locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	@Override
	public void onLocationChanged(Location location) {
		// Stores the client's last known location in mCurrentLocation, which subclasses can read.
		mCurrentLocation = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/**
	 * Returns false when the status is not SUCCESS, and in that case also shows the Play services
	 * error dialog for that status with request code 0.
	 */
	protected boolean isGooglePlayServicesAvailable() {
		boolean isavailable=true;

		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status != ConnectionResult.SUCCESS) {
			isavailable = false;

			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,this,	0);
			dialog.show();
		}
		return isavailable;
	}

	protected void InitializeStoreList(String pLocErr){
		
	}
}
