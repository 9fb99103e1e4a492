package com.lordalix.cremica.userdata;

/**
 * One position fix as the screens keep it; an accuracy of 0 means no fix was available.
 */
public class svGPSData {
	double mLatitude;
	double mLongitude;
	double mAccuracy;
	String mTime;

	public svGPSData() {
		mLatitude = 0.0;
		mLongitude = 0.0;
		mAccuracy = 0.0;
		mTime = "";
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double pLatitude) {
		mLatitude = pLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double pLongitude) {
		mLongitude = pLongitude;
	}

	/**
	 * Accuracy radius in metres.
	 */
	public double getAccuracy() {
		return mAccuracy;
	}

	public void setAccuracy(double pAccuracy) {
		mAccuracy = pAccuracy;
	}

	public void setTime(String pTime) {
		mTime = pTime;
	}

	/**
	 * "latitude,longitude,accuracy", the same order the server's location columns use.
	 */
	public String getLocation() {
		return mLatitude + "," + mLongitude + "," + mAccuracy;
	}
}
