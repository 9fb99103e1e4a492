package com.lordalix.cremica.svgps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utilities.svUtilities;

/**
 * Position helper for code that runs off the UI thread: it only reads the fixes Android already
 * has, so it needs no looper and never waits.
 */
public class svGPSManager {
	Context mContext;
	Location mLocation;

	/**
	 * pMinTime and pMinDistance are the update thresholds of a listening tracker; this helper
	 * only reads last-known fixes, so it does not use them.
	 */
	public svGPSManager(Context pContext, long pMinTime, long pMinDistance) {
		mContext = pContext;
		mLocation = null;
	}

	/**
	 * Takes the newest last-known fix of the enabled providers, or null when none has one.
	 */
	public Location getLocation() {
		LocationManager lManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		mLocation = null;
		for (String lProvider : lManager.getProviders(true)) {
			Location lLocation = lManager.getLastKnownLocation(lProvider);
			if (lLocation != null && (mLocation == null || lLocation.getTime() > mLocation.getTime())) {
				mLocation = lLocation;
			}
		}

		return mLocation;
	}

	/**
	 * Fills pGPSData from the fix taken by getLocation, with zeros when there is none. Returns ""
	 * on success, otherwise the reason.
	 */
	public String getGPSLocation(svGPSData pGPSData) {
		pGPSData.setTime(svUtilities.getTime());

		if (mLocation == null) {
			pGPSData.setAccuracy(0.0);
			pGPSData.setLatitude(0.0);
			pGPSData.setLongitude(0.0);
			return "No GPS Connection";
		}

		pGPSData.setAccuracy(mLocation.getAccuracy());
		pGPSData.setLatitude(mLocation.getLatitude());
		pGPSData.setLongitude(mLocation.getLongitude());
		return "";
	}
}
