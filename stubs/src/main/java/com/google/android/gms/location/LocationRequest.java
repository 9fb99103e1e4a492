// Stand-in for Google Play services' LocationRequest: the real library is not served from any
// registry we reach; this keeps the priority and the interval the app sets.
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private int mPriority = 102;
	private long mInterval = 3600000L;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int pPriority) {
		mPriority = pPriority;
		return this;
	}

	public LocationRequest setInterval(long pMillis) {
		mInterval = pMillis;
		return this;
	}

	public long getInterval() {
		return mInterval;
	}
}
