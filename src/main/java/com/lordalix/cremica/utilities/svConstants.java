package com.lordalix.cremica.utilities;

public class svConstants {
	
	/**
	 * Minimum time between GPS updates in milliseconds: 1000 * 60 * 8 = 480000, which is eight
	 * minutes.
	 */
	public static long getMinimumGPSUpdateTime() {
		return 1000 * 60 * 8;
	}
	
	/**
	 * Minimum GPS update distance, returned as 1.
	 */
	public static long getMinimumGPSUpdateDistance() {
		return 1;
	}
}
