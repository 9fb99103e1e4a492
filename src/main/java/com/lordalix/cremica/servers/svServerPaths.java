package com.lordalix.cremica.servers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the app's data lives. Every list-feed address is built on the feed origin, which comes
 * from the preference "serverorigin" (default Google's spreadsheet server); the token endpoint
 * comes from the preference "tokenurl". Both are in the app's preferences file.
 */
public class svServerPaths {

	public static final String APP_WEBSITE_URL = "https://www.example.com/";
	public static final String APP_YOUTUBE_URL = "https://www.youtube.com/";
	public static final String APP_NEWS_URL = "https://news.google.com/";
	public static final String APP_FACEBOOK_URL = "https://www.facebook.com/";

	static final String gDEFAULTORIGIN = "https://spreadsheets.google.com";
	static final String gDEFAULTTOKENURL = "https://oauth2.googleapis.com/token";

	svServerPaths() {
	}

	/**
	 * Feed origin, e.g. "https://spreadsheets.google.com" (no trailing slash).
	 */
	public static String getServerOrigin(Context pContext) {
		SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", 0);
		return prefs.getString("serverorigin", gDEFAULTORIGIN);
	}

	static String getTokenURL(Context pContext) {
		SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", 0);
		return prefs.getString("tokenurl", gDEFAULTTOKENURL);
	}

	private static String getListURL(Context pContext, String pKey, String pWorksheet) {
		return getServerOrigin(pContext) + "/feeds/list/" + pKey + "/" + pWorksheet + "/private/full";
	}

	/**
	 * Name/value rows per department that the server re-sync copies into the preferences.
	 */
	static String getSetupURL(Context pContext) {
		return getListURL(pContext, "serversetup", "1");
	}

	/**
	 * Login sheet of the department stored in preference "department" (checkLogin writes it first).
	 */
	public static String getParallelLoginURL(Context pContext) {
		SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", 0);
		int lDepartment = prefs.getInt("department", 0);
		return getListURL(pContext, "login" + lDepartment, "1");
	}

	/**
	 * The sheet that holds spalert and password is the login sheet itself.
	 */
	public static String getMobileLoginURL(Context pContext) {
		return getParallelLoginURL(pContext);
	}

	public static String getGCMLOG(Context pContext) {
		return getListURL(pContext, "gcmlog", "1");
	}

	public static String getMobileServerLOG(Context pContext) {
		return getListURL(pContext, "mobileserverlog", "1");
	}

	public static String getShufflingURL(Context pContext) {
		return getListURL(pContext, "shuffling", "1");
	}

	public static String getResignedURL(Context pContext) {
		return getListURL(pContext, "resigned", "1");
	}

	public static String getTertiaryOutlets(Context pContext) {
		return getListURL(pContext, "tertiaryoutlets", "1");
	}

	public static String getVMCodes(Context pContext) {
		return getListURL(pContext, "vmcodes", "1");
	}

	public static String getNewHiringID(Context pContext) {
		return getListURL(pContext, "newhiring", "1");
	}

	/**
	 * Outlet locations: outletcode, latitude, longitude, accuracy, lockcount, ...
	 */
	public static String getLocationURL(Context pContext) {
		return getLocationMaster(pContext);
	}

	public static String getLocationMaster(Context pContext) {
		return getListURL(pContext, "locationmaster", "1");
	}

	public static String getLocationTaggingURL(Context pContext) {
		return getListURL(pContext, "locationtagging", "1");
	}

	public static String getBTLURL(Context pContext) {
		return getListURL(pContext, "btl", "1");
	}

	/**
	 * Lock list for a mark type ("MarkIn" or "MarkOut"): one worksheet per mark type.
	 */
	public static String getAttendanceLock(Context pContext, String pMarkType) {
		return getListURL(pContext, "attendancelock", pMarkType);
	}

	/**
	 * Department id of a login-screen radio button text; unknown texts give 0 (General).
	 */
	public static int getDepartmentID(String pRadioText) {
		if (pRadioText.compareToIgnoreCase("Stock") == 0)
			return 2;
		else if (pRadioText.compareToIgnoreCase("SAP") == 0)
			return 4;
		else if (pRadioText.compareToIgnoreCase("CDIT") == 0)
			return 6;
		return 0;
	}

	/**
	 * App Engine application id of a department's server.
	 */
	public static String getServerName(int pDepartment) {
		return "cremica-dept" + pDepartment;
	}

	/**
	 * True for the in-store (ISA) user types, read from preference "type".
	 */
	public static boolean isTYPEISA(Context pContext) {
		SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", 0);
		String lType = prefs.getString("type", "error");
		return lType.toUpperCase().contains("ISA");
	}
}
