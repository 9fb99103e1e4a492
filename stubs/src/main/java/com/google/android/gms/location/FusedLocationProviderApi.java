// Stand-in for Google Play services' FusedLocationProviderApi: the real library is not served from
// any registry we reach; this one answers from Android's LocationManager, so any fix the platform
// (or Robolectric's ShadowLocationManager) has reaches the app.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

	private final Map<LocationListener, android.location.LocationListener> mListeners =
			new HashMap<LocationListener, android.location.LocationListener>();

	FusedLocationProviderApi() {
	}

	/**
	 * The newest last-known fix over all providers, or null when none has one.
	 */
	public Location getLastLocation(GoogleApiClient pClient) {
		LocationManager lManager = getLocationManager(pClient);
		Location lBest = null;

		for (String lProvider : lManager.getAllProviders()) {
			Location lLocation = lManager.getLastKnownLocation(lProvider);
			if (lLocation != null && (lBest == null || lLocation.getTime() > lBest.getTime())) {
				lBest = lLocation;
			}
		}

		return lBest;
	}

	/**
	 * Listens on every enabled provider (passive excepted) and forwards each fix on the main
	 * looper. Asking again with the same listener replaces the earlier request; once the client is
	 * disconnected the next fix unregisters the listener instead of forwarding it.
	 */
	public void requestLocationUpdates(final GoogleApiClient pClient, LocationRequest pRequest,
			final LocationListener pListener) {
		final LocationManager lManager = getLocationManager(pClient);

		android.location.LocationListener lOld = mListeners.remove(pListener);
		if (lOld != null) {
			lManager.removeUpdates(lOld);
		}

		android.location.LocationListener lForwarder = new android.location.LocationListener() {
			public void onLocationChanged(Location pLocation) {
				if (!pClient.isConnected()) {
					lManager.removeUpdates(this);
					if (mListeners.get(pListener) == this) {
						mListeners.remove(pListener);
					}
					return;
				}
				pListener.onLocationChanged(pLocation);
			}
		};

		mListeners.put(pListener, lForwarder);

		for (String lProvider : lManager.getProviders(true)) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(lProvider)) {
				lManager.requestLocationUpdates(lProvider, pRequest.getInterval(), 0f, lForwarder,
						Looper.getMainLooper());
			}
		}
	}

	private LocationManager getLocationManager(GoogleApiClient pClient) {
		return (LocationManager) pClient.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
