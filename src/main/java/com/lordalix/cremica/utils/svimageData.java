package com.lordalix.cremica.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Small placeholder icons as data: URIs for <img src="...">, one solid colour shape each.
 */
public class svimageData {

	static String toDataURI(String pSVG) {
		return "data:image/svg+xml;base64," + Base64.encodeToString(pSVG.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * Green circle.
	 */
	public static String getUnlock() {
		return toDataURI("<svg xmlns='http://www.w3.org/2000/svg' width='32' height='32'>"
				+ "<circle cx='16' cy='16' r='14' fill='#2E7D32'/></svg>");
	}

	/**
	 * Orange square.
	 */
	public static String getPasswordReset() {
		return toDataURI("<svg xmlns='http://www.w3.org/2000/svg' width='32' height='32'>"
				+ "<rect x='3' y='3' width='26' height='26' fill='#EF6C00'/></svg>");
	}

	/**
	 * Blue triangle.
	 */
	public static String getMessage() {
		return toDataURI("<svg xmlns='http://www.w3.org/2000/svg' width='32' height='32'>"
				+ "<polygon points='16,3 29,29 3,29' fill='#1565C0'/></svg>");
	}
}
