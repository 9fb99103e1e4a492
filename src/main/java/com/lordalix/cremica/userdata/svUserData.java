package com.lordalix.cremica.userdata;

/**
 * A user's registered position and how far from it, in metres, a fix may lie and still count as
 * being there.
 */
public class svUserData {
	double mLatitude;
	double mLongitude;
	double mAccuracyMargin;

	public svUserData(double pLatitude, double pLongitude, double pAccuracyMargin) {
		mLatitude = pLatitude;
		mLongitude = pLongitude;
		mAccuracyMargin = pAccuracyMargin;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public double getAccuracyMargin() {
		return mAccuracyMargin;
	}
}
