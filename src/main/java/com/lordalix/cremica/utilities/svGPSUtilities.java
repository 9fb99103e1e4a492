package com.lordalix.cremica.utilities;

import android.location.Location;

import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.userdata.svUserData;

public class svGPSUtilities extends svUtilities {
	/**
	 * Identical points return 1 metre, not 0; an IllegalArgumentException gives 0.
	 */
	public static double distanceBetweenTwoGPSPoints(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
		double lMeters;
        
		lMeters = 0d;
		try {
	        if(startLatitude == endLatitude && startLongitude == endLongitude){
	        	lMeters = 1d;
	        } 
	        else {
	        	lMeters = gps2m(startLatitude, startLongitude, endLatitude, endLongitude);
	        }			
		}
		catch (IllegalArgumentException ex) {
			lMeters = 0d;
			ex.printStackTrace();
		}		
		
        return lMeters;
    }
	
	private static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Degrees to radians divisor.
        double pk = (double) (180/Math.PI);
        double a1 = lat_a / pk;
        double a2 = lng_a / pk;
        double b1 = lat_b / pk;
        double b2 = lng_b / pk;
        double t1 = Math.cos(a1)*Math.cos(a2)*Math.cos(b1)*Math.cos(b2);
        double t2 = Math.cos(a1)*Math.sin(a2)*Math.cos(b1)*Math.sin(b2);
        double t3 = Math.sin(a1)*Math.sin(b1);
        // Rounding can push the sum just outside [-1, 1], so it is clamped before acos, which
        // would otherwise return NaN rather than throw.
        double tt = Math.acos(Math.max(-1d, Math.min(1d, t1 + t2+t3)));
       // Earth radius of 6366000 metres times the central angle in radians.
       return 6366000*tt;
    }
	
	/**
	 * True when the two points lie within the user's accuracy margin, in metres as measured by
	 * Location.distanceTo.
	 */
	public static boolean checkLocation(svGPSData pGpsData, svUserData pUserData) {
		Location locationA = new Location("point A");
		locationA.setLatitude(pGpsData.getLatitude());
		locationA.setLongitude(pGpsData.getLongitude());
		
		Location locationB = new Location("point B");
		locationB.setLatitude(pUserData.getLatitude());
		locationB.setLongitude(pUserData.getLongitude());
		
		float distance = locationA.distanceTo(locationB);
		if (distance <= pUserData.getAccuracyMargin()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public static float getGPSDistance(double pLat1, double pLon1, double pLat2, double pLon2) {
		Location locationA = new Location("point A");
		locationA.setLatitude(pLat1);
		locationA.setLongitude(pLon1);
		
		Location locationB = new Location("point B");
		locationB.setLatitude(pLat2);
		locationB.setLongitude(pLon2);
		
		float distance = locationA.distanceTo(locationB);
		
		return distance;		
	}
}
