package com.lordalix.cremica.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.ImageButton;

import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.utilities.svFileSystem;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Static helpers for dialogs, device and settings checks, book names, parsing and images.
 */
public class svUtils {

	/**
	 * True when the phone takes date and time from the network (Settings.Global.AUTO_TIME is 1).
	 */
	public static boolean isAutoDateTime(Context pContext) {
		return Settings.Global.getInt(pContext.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
	}

	/**
	 * pType 1 shows an information dialog; any other type shows an alert.
	 */
	public static void dialogBox(Context pContext, String pMessage, int pType) {
		AlertDialog.Builder lBuilder = new AlertDialog.Builder(pContext);
		if (pType == 1) {
			lBuilder.setTitle("Information");
			lBuilder.setIcon(android.R.drawable.ic_dialog_info);
		}
		else {
			lBuilder.setTitle("Alert");
			lBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		}
		lBuilder.setMessage(pMessage);
		lBuilder.setPositiveButton("OK", null);
		lBuilder.show();
	}

	public static void dialogBoxNormal(Context pContext, String pMessage) {
		AlertDialog.Builder lBuilder = new AlertDialog.Builder(pContext);
		lBuilder.setMessage(pMessage);
		lBuilder.setPositiveButton("OK", null);
		lBuilder.show();
	}

	/**
	 * The phone's IMEI. Where the platform does not give it, a number made from ANDROID_ID is
	 * returned instead ("0" when that is missing too), so queries such as "imei=<value>" stay
	 * numeric.
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEIofDevice(Context pContext) {
		String lIMEI = null;
		try {
			TelephonyManager lManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
			lIMEI = lManager.getDeviceId();
		}
		catch (Exception ex) {
			lIMEI = null;
		}

		if (lIMEI == null || lIMEI.length() == 0) {
			try {
				String lAndroidID = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				lIMEI = new BigInteger(lAndroidID, 16).toString();
			}
			catch (Exception ex) {
				lIMEI = "0";
			}
		}
		return lIMEI;
	}

	/**
	 * Name of the first Google account on the phone, or "na".
	 */
	public static String getAccNumber(Context pContext) {
		try {
			Account[] lAccounts = AccountManager.get(pContext).getAccountsByType("com.google");
			if (lAccounts.length > 0) {
				return lAccounts[0].name;
			}
		}
		catch (Exception ex) {
		}
		return "na";
	}

	/**
	 * Prefix of the monthly attendance book; callers append month + "_" + year, and the sheet is
	 * the day. Every day of the month uses the same book, e.g. "attendance_3_2024".
	 */
	public static String getAttendanceBookName(int pDay) {
		return "attendance_";
	}

	/**
	 * Prefix of the monthly mark-out attendance book, e.g. "attendanceout_3_2024".
	 */
	public static String getAttendanceOutBookName(int pDay) {
		return "attendanceout_";
	}

	/**
	 * Label for an attendance status code.
	 */
	public static String getAttendanceString(int pStatus) {
		switch (pStatus) {
		case 1:
			return "Holiday";
		case 2:
			return "Weekly Off";
		case 3:
			return "Half Day";
		case 4:
			return "Market Closed";
		case 5:
			return "Casual Leave";
		case 6:
			return "Priviledge Leave";
		case 7:
			return "Sick Leave";
		case 8:
			return "Paternity Leave";
		case 9:
			return "Maternity Leave";
		case 10:
			return "Photo Sent";
		case 11:
			return "Photo Sent";
		case 12:
			return "Team Meeting";
		case 13:
			return "Training";
		case 14:
			return "SSS Present";
		case 15:
			return "Approved";
		case 17:
			return "Absent";
		case 18:
			return "Present Without Photo";
		case 20:
			return "Rejected";
		case 21:
			return "Comp Off";
		case 29:
		case 30:
			return "Marked";
		default:
			return "Not Marked";
		}
	}

	/**
	 * Whole part of a cell value such as "12" or "12.0"; 0 when it is not a number.
	 */
	public static int toINT(String pValue) {
		try {
			return (int) Double.parseDouble(pValue.trim());
		}
		catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Luhn check digit test, as used for IMEI numbers.
	 */
	public static boolean LuhnCheck(String pNumber) {
		if (pNumber == null || pNumber.length() == 0) {
			return false;
		}
		int lSum = 0;
		boolean lDouble = false;
		for (int i = pNumber.length() - 1; i >= 0; i--) {
			char lChar = pNumber.charAt(i);
			if (lChar < '0' || lChar > '9') {
				return false;
			}
			int lDigit = lChar - '0';
			if (lDouble) {
				lDigit = lDigit * 2;
				if (lDigit > 9) {
					lDigit = lDigit - 9;
				}
			}
			lSum += lDigit;
			lDouble = !lDouble;
		}
		return lSum % 10 == 0;
	}

	/**
	 * Style block for tables built with class "TableStyle".
	 */
	public static String getCSSForTable() {
		return "<style>"
				+ ".TableStyle { border-collapse: collapse; width: 100%; font-family: sans-serif; font-size: 14px; }"
				+ ".TableStyle td, .TableStyle th { border: 1px solid #999999; padding: 5px; }"
				+ "</style>";
	}

	/**
	 * Date, make and model from the image's EXIF data, joined by ","; "" when unreadable.
	 */
	public static String getMetatag(String pPath) {
		try {
			ExifInterface lExif = new ExifInterface(pPath);
			return lExif.getAttribute(ExifInterface.TAG_DATETIME) + ","
					+ lExif.getAttribute(ExifInterface.TAG_MAKE) + ","
					+ lExif.getAttribute(ExifInterface.TAG_MODEL);
		}
		catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Network operator and, on GSM, cell id and area code: "operator,cid,lac"; "na" when
	 * unavailable.
	 */
	@SuppressWarnings("deprecation")
	public static String getTowerInfo(Context pContext) {
		String lInfo = "na";
		try {
			TelephonyManager lManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
			lInfo = lManager.getNetworkOperator();
			CellLocation lLocation = lManager.getCellLocation();
			if (lLocation instanceof GsmCellLocation) {
				GsmCellLocation lGsm = (GsmCellLocation) lLocation;
				lInfo = lInfo + "," + lGsm.getCid() + "," + lGsm.getLac();
			}
		}
		catch (Exception ex) {
		}
		return lInfo;
	}

	@SuppressWarnings("deprecation")
	public static boolean isMockSettingsON(Context pContext) {
		return Settings.Secure.getInt(pContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
	}

	/**
	 * True when another installed app asks for ACCESS_MOCK_LOCATION.
	 */
	public static boolean areThereMockPermissionApps(Context pContext) {
		PackageManager lManager = pContext.getPackageManager();
		List<ApplicationInfo> lApps = lManager.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo lApp : lApps) {
			if (lApp.packageName.equals(pContext.getPackageName())) {
				continue;
			}
			try {
				PackageInfo lInfo = lManager.getPackageInfo(lApp.packageName, PackageManager.GET_PERMISSIONS);
				if (lInfo.requestedPermissions != null) {
					for (String lPermission : lInfo.requestedPermissions) {
						if (lPermission.equals("android.permission.ACCESS_MOCK_LOCATION")) {
							return true;
						}
					}
				}
			}
			catch (PackageManager.NameNotFoundException ex) {
			}
		}
		return false;
	}

	/**
	 * Spreadsheet key out of a list-feed URL ".../feeds/list/<key>/<sheet>/private/full"; a bare
	 * key comes back unchanged.
	 */
	public static String extractID(String pURL, String pSheet) {
		String lID = pURL;
		int lStart = lID.indexOf("/feeds/list/");
		if (lStart >= 0) {
			lID = lID.substring(lStart + "/feeds/list/".length());
		}
		String lEnd = "/" + pSheet + "/private/full";
		if (lID.endsWith(lEnd)) {
			lID = lID.substring(0, lID.length() - lEnd.length());
		}
		return lID;
	}

	/**
	 * Document key out of a Google Docs link ("...?key=<id>&..." or ".../d/<id>/edit...").
	 */
	public static String extractDocsID(String pLink) {
		String lID = pLink.trim();
		if (lID.contains("key=")) {
			lID = lID.substring(lID.indexOf("key=") + 4);
		}
		else if (lID.contains("/d/")) {
			lID = lID.substring(lID.indexOf("/d/") + 3);
		}
		String[] lStops = { "/", "&", "#", "?" };
		for (String lStop : lStops) {
			int lIndex = lID.indexOf(lStop);
			if (lIndex >= 0) {
				lID = lID.substring(0, lIndex);
			}
		}
		return lID;
	}

	/**
	 * Reads the time from the data server's Date header (the "serverorigin" setting) and stores in pref "correcttime" whether
	 * the phone clock is within 10 minutes of it. Returns that time in UTC milliseconds, or 0
	 * (pref left unchanged) when no server answers.
	 */
	public static long getUTCTime(Context pContext) {
		long lServerTime = 0;
		try {
			HttpURLConnection lConnection = (HttpURLConnection) new URL(svServerPaths.getServerOrigin(pContext)).openConnection();
			lConnection.setRequestMethod("HEAD");
			lConnection.setConnectTimeout(10000);
			lConnection.setReadTimeout(10000);
			lConnection.connect();
			lServerTime = lConnection.getDate();
			lConnection.disconnect();
		}
		catch (Exception ex) {
			lServerTime = 0;
		}

		if (lServerTime != 0) {
			boolean lCorrect = Math.abs(System.currentTimeMillis() - lServerTime) < 10 * 60 * 1000;
			SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("correcttime", lCorrect);
			editor.commit();
		}
		return lServerTime;
	}

	/**
	 * Ends the session: pref "code" becomes "error", which the login screen reads as logged out.
	 */
	public static void logoutFromSystem(Context pContext) {
		SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("code", "error");
		editor.commit();
	}

	/**
	 * Downloads an image; null on failure.
	 */
	public static Bitmap getBitmapFromURL(String pURL) {
		try {
			HttpURLConnection lConnection = (HttpURLConnection) new URL(pURL).openConnection();
			lConnection.setDoInput(true);
			lConnection.connect();
			InputStream lInput = lConnection.getInputStream();
			Bitmap lBitmap = BitmapFactory.decodeStream(lInput);
			lInput.close();
			return lBitmap;
		}
		catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Writes the bitmap as JPEG to pPath; returns pPath, or null on failure.
	 */
	public static String savebitmap(Bitmap pBitmap, String pPath) {
		try {
			FileOutputStream lOut = new FileOutputStream(pPath);
			pBitmap.compress(Bitmap.CompressFormat.JPEG, 85, lOut);
			lOut.flush();
			lOut.close();
			return pPath;
		}
		catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Writes the bitmap as JPEG (quality 85) to pPath.
	 */
	public static void storeImage(Bitmap pBitmap, String pPath) {
		try {
			FileOutputStream lOut = new FileOutputStream(pPath);
			pBitmap.compress(Bitmap.CompressFormat.JPEG, 85, lOut);
			lOut.flush();
			lOut.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * True once a picture (a bitmap) has been put into the button.
	 */
	public static boolean isImageInButton(ImageButton pButton) {
		return pButton.getDrawable() instanceof BitmapDrawable;
	}

	/**
	 * Path of the photo file for a tag in the application folder, e.g. "vcard" gives
	 * ".../iStar/vcard.jpg".
	 */
	public static String getFilePathAppended(String pTag) {
		return svFileSystem.getFullPath(pTag + ".jpg");
	}
}
