/*
 * Activity base class that runs a Google Play services client for the fused location provider and
 * gives subclasses location helpers. onCreate builds the client, onStart connects it and onStop
 * disconnects it. When onConnected fires, it asks for high-accuracy updates and sets the
 * connection flag that getGPSLocation uses to pick its error text. getGPSLocation copies the last
 * known fix into an svGPSData. The other helpers report whether location providers are enabled or
 * check that Play services is available.
 */
package com.lordalix.cremica;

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

public class svLocationActivity extends svUITemplate implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Built in onCreate, so it exists before onStart connects it and before onStop disconnects it.
	 */
	private GoogleApiClient mGoogleApiClient;

	private LocationRequest mLocationRequest;

	/**
	 * In seconds; onConnected multiplies it by 1000 because setInterval takes milliseconds.
	 */
	int UPDATE_INTERVAL = 5;

	int FASTEST_INTERVAL = 1;

	/**
	 * Replaced on each update callback with the provider's last known location, which may be null.
	 */
	protected Location mCurrentLocation;

	/**
	 * Set to true only once onConnected has run; getGPSLocation reads it to tell a missing
	 * connection apart from a missing fix.
	 */
	boolean mbIsConnected;

	@Override
	public void onCreate(Bundle inState) {
		super.onCreate(inState);

		// Building the GoogleApi client
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

		mbIsConnected = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Connecting is asynchronous: the result arrives through onConnected or
		// onConnectionFailed, which this class registered on the builder.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		// Disconnect the API client
		mGoogleApiClient.disconnect();

		super.onStop();
	}

	@Override
	public void onConnected(Bundle arg0) {
		mbIsConnected = true;

		// Creating the location request to receive updates
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// 5 * 1000 gives an update interval of 5000 ms.
		mLocationRequest.setInterval(UPDATE_INTERVAL * 1000);

		// Update requests need a connected client, which is why they are made here; passing this
		// as the listener sends each fix to onLocationChanged.
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int arg0) {
	}

	/**
	 * The delivered location is not stored; the field is read again from the provider's last known
	 * location instead.
	 */
	@Override
	public void onLocationChanged(Location location) {

		// Get the Latitude and Longitude from the Location Service
		mCurrentLocation = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
	}

	/**
	 * Fills the given GPS data with the last known location;
	 * returns an error message, or an empty string on success
	 * */
	protected String getGPSLocation(svGPSData pGPSData) {

		Location lGpsLocation;

		String lMsg = "";
		try {

			// getLastLocation can return null when no fix is cached. Every path (fix, no fix,
			// exception) stamps the current time, so the data always carries a timestamp.
			lGpsLocation = LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);

			// With no fix, accuracy and coordinates are set to zero, so callers get 0,0 rather
			// than stale values.
			if (lGpsLocation == null) {
				pGPSData.setAccuracy(0);
				pGPSData.setLatitude(0);
				pGPSData.setLongitude(0);
				pGPSData.setTime(svUtilities.getTime());

				// Before onConnected has run, the error says the client is not connected; after
				// it, the error says there is simply no fix yet.
				if (!mbIsConnected) {
					return "Not Connected to GPS System";
				}

				return "No GPS Connection";
			} else {

				pGPSData.setAccuracy(lGpsLocation.getAccuracy());
				pGPSData.setLatitude(lGpsLocation.getLatitude());
				pGPSData.setLongitude(lGpsLocation.getLongitude());
				pGPSData.setTime(svUtilities.getTime());
			}
		} catch (Exception e) {
			pGPSData.setAccuracy(0);
			pGPSData.setLatitude(0);
			pGPSData.setLongitude(0);
			pGPSData.setTime(svUtilities.getTime());
			// getMessage can be null, so on an exception the method may return null instead of an
			// error text.
			lMsg = e.getMessage();
		}

		return lMsg;
	}

	/**
	 * Empty here. svLocationSearchActivity calls it with each change to the search text, so only a
	 * subclass that overrides it does anything with that text.
	 */
	protected void InitializeStoreList(String newText) {

	}

	/**
	 * Method to verify google play services on the device
	 * */
	protected boolean isGooglePlayServicesAvailable() {
		int lCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (lCode == ConnectionResult.SUCCESS) {
			return true;
		} else {
			// Shows Play services' own dialog for the failure code, using request code 0, then
			// falls through to return false.
			GooglePlayServicesUtil.getErrorDialog(lCode, this, 0).show();
		}
		return false;
	}

	protected boolean getGPSEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// getting GPS status
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// getting network status
		boolean isNWEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Returns true when either the network or the GPS provider is enabled, and false only when
		// both are off.
		if (!isGPSEnabled && !isNWEnabled) {
			return false;
		} else {
			if (isNWEnabled)
				return true;

			if (isGPSEnabled)
				return true;
		}

		return false;
	}

	protected boolean getNWGPSEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// getting network status
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	protected boolean getOnlyGPSEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// getting GPS status
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

}
