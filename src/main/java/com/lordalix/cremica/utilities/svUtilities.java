package com.lordalix.cremica.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Messenger;

import com.lordalix.cremica.svActivity.svSMSMessageActivity;
import com.lordalix.cremica.userdata.svListStrings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Static date/time, device, image, cache and notification helpers. Dates used in sheet columns
 * and queries are plain yyyyMMdd numbers; times stored in time columns are seconds of the day.
 */
public class svUtilities {

	public static String mIMEI = "";

	static final String gCHANNELID = "svmessages";

	public static int getDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Month number without padding, e.g. "3" for March.
	 */
	public static String getMonth() {
		return "" + (Calendar.getInstance().get(Calendar.MONTH) + 1);
	}

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getHour24() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinutes() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	/**
	 * English day name, e.g. "Sunday", as stored in the weekoff column.
	 */
	public static String getDayofWeekString() {
		return new SimpleDateFormat("EEEE", Locale.US).format(new Date());
	}

	/**
	 * Seconds since midnight, e.g. "36000" at 10:00:00.
	 */
	public static String getTime() {
		Calendar lCalendar = Calendar.getInstance();
		int lSeconds = lCalendar.get(Calendar.HOUR_OF_DAY) * 3600 + lCalendar.get(Calendar.MINUTE) * 60
				+ lCalendar.get(Calendar.SECOND);
		return "" + lSeconds;
	}

	/**
	 * Today as yyyyMMdd.
	 */
	public static String getDate() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/**
	 * Today as yyyyMMdd.
	 */
	public static String getCompleteDate() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/**
	 * Today as yyyy-MM-dd.
	 */
	public static String getCompleteDateHypen() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * Now as yyyyMMddHHmmss.
	 */
	public static String getCompleteDateTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	/**
	 * Now as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getCompleteDateTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * Today as yyyyMMdd.
	 */
	public static String getFormattedDate() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/**
	 * The given day as yyyyMMdd, e.g. 7, 3, 2024 gives "20240307".
	 */
	public static String getFormattedDate(int pDay, int pMonth, int pYear) {
		return String.format(Locale.US, "%04d%02d%02d", pYear, pMonth, pDay);
	}

	/**
	 * Now as HH:mm:ss.
	 */
	public static String getFormattedTime() {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * Seconds of the day as HH:MM, e.g. 36900 gives "10:15".
	 */
	public static String ConvertSecondToHHMMString(int pSeconds) {
		return String.format(Locale.US, "%02d:%02d", pSeconds / 3600, (pSeconds % 3600) / 60);
	}

	public static String getDeviceName() {
		String lManufacturer = Build.MANUFACTURER;
		String lModel = Build.MODEL;
		if (lModel.startsWith(lManufacturer)) {
			return lModel;
		}
		return lManufacturer + " " + lModel;
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Hardware address of wlan0 as "aa:bb:cc:dd:ee:ff", or "na" when it cannot be read.
	 */
	public static String getMacAddr() {
		try {
			for (NetworkInterface lInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!lInterface.getName().equalsIgnoreCase("wlan0")) {
					continue;
				}
				byte[] lMac = lInterface.getHardwareAddress();
				if (lMac == null) {
					return "na";
				}
				StringBuilder lBuilder = new StringBuilder();
				for (byte lByte : lMac) {
					if (lBuilder.length() > 0) {
						lBuilder.append(":");
					}
					lBuilder.append(String.format("%02x", lByte));
				}
				return lBuilder.toString();
			}
		}
		catch (Exception ex) {
		}
		return "na";
	}

	/**
	 * Decodes the image at pPath with the given sample size and writes it back in place as JPEG.
	 * Returns the new height, or 0 when the image cannot be decoded (too big or unreadable).
	 */
	public static long decodeFile(String pPath, int pScale) {
		long lHeight = 0;
		try {
			BitmapFactory.Options lOptions = new BitmapFactory.Options();
			lOptions.inSampleSize = pScale;
			Bitmap lBitmap = BitmapFactory.decodeFile(pPath, lOptions);
			if (lBitmap != null) {
				FileOutputStream lOut = new FileOutputStream(pPath);
				lBitmap.compress(Bitmap.CompressFormat.JPEG, 85, lOut);
				lOut.close();
				lHeight = lBitmap.getHeight();
			}
		}
		catch (Exception ex) {
			lHeight = 0;
		}
		catch (OutOfMemoryError ex) {
			lHeight = 0;
		}
		return lHeight;
	}

	/**
	 * Shrinks the image at pPath so its longer side is at most pSize and writes it back in place
	 * as JPEG. Returns the new height, or 0 when the image cannot be decoded (too big or
	 * unreadable).
	 */
	public static long decodeFileMAX(String pPath, int pSize) {
		long lHeight = 0;
		try {
			BitmapFactory.Options lBounds = new BitmapFactory.Options();
			lBounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pPath, lBounds);
			if (lBounds.outWidth <= 0 || lBounds.outHeight <= 0) {
				return 0;
			}

			int lLongSide = Math.max(lBounds.outWidth, lBounds.outHeight);
			int lSample = 1;
			while (lLongSide / (lSample * 2) >= pSize) {
				lSample = lSample * 2;
			}

			BitmapFactory.Options lOptions = new BitmapFactory.Options();
			lOptions.inSampleSize = lSample;
			Bitmap lBitmap = BitmapFactory.decodeFile(pPath, lOptions);
			if (lBitmap == null) {
				return 0;
			}

			float lScale = (float) pSize / Math.max(lBitmap.getWidth(), lBitmap.getHeight());
			if (lScale < 1f) {
				int lWidth = Math.round(lBitmap.getWidth() * lScale);
				int lNewHeight = Math.round(lBitmap.getHeight() * lScale);
				lBitmap = Bitmap.createScaledBitmap(lBitmap, lWidth, lNewHeight, true);
			}

			FileOutputStream lOut = new FileOutputStream(pPath);
			lBitmap.compress(Bitmap.CompressFormat.JPEG, 85, lOut);
			lOut.close();
			lHeight = lBitmap.getHeight();
		}
		catch (Exception ex) {
			lHeight = 0;
		}
		catch (OutOfMemoryError ex) {
			lHeight = 0;
		}
		return lHeight;
	}

	/**
	 * Reads a list cached by svAssetServer in the application folder. Returns null when there is
	 * no readable cache or, with pDaily set, when the cache was not written today (or on another
	 * device), so the caller fetches the list again.
	 */
	public static Object isStringUpdateneeded(Messenger pMessenger, String pCacheFile, boolean pDaily) {
		File lDirectory = svFileSystem.getApplicationDirectory();
		if (lDirectory == null) {
			return null;
		}
		File lFile = new File(lDirectory.getPath(), pCacheFile);
		if (!lFile.isFile()) {
			return null;
		}

		svListStrings lUserdata;
		try {
			ObjectInputStream lIn = new ObjectInputStream(new FileInputStream(lFile));
			lUserdata = (svListStrings) lIn.readObject();
			lIn.close();
		}
		catch (Exception ex) {
			return null;
		}

		if (pDaily) {
			if (!getDate().equals(lUserdata.getDay()) || getYear() != lUserdata.getYear()
					|| !("" + mIMEI).equals("" + lUserdata.getIMEI())) {
				return null;
			}
		}
		return lUserdata;
	}

	public static void removeCacheFile(String pFileName) {
		svFileSystem.deleteFile(pFileName);
	}

	public static void removeNotification(Context pContext, int pNotificationID) {
		NotificationManager lManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
		lManager.cancel(pNotificationID);
	}

	/**
	 * Shows the message as a notification; tapping it opens svSMSMessageActivity with the extras
	 * "Message" and "GCMTID" (the notification id, so the screen can remove it).
	 */
	public static void sendSMS(Context pContext, String pTitle, String pMessage) {
		NotificationManager lManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
		int lNotificationID = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);

		Intent lIntent = new Intent(pContext, svSMSMessageActivity.class);
		lIntent.putExtra("Message", pMessage);
		lIntent.putExtra("GCMTID", lNotificationID);
		lIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent lPendingIntent = PendingIntent.getActivity(pContext, lNotificationID, lIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder lBuilder;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel lChannel = new NotificationChannel(gCHANNELID, "Messages", NotificationManager.IMPORTANCE_DEFAULT);
			lManager.createNotificationChannel(lChannel);
			lBuilder = new Notification.Builder(pContext, gCHANNELID);
		}
		else {
			lBuilder = new Notification.Builder(pContext);
		}
		lBuilder.setSmallIcon(android.R.drawable.ic_dialog_info);
		lBuilder.setContentTitle(pTitle);
		lBuilder.setContentText(pMessage);
		lBuilder.setContentIntent(lPendingIntent);
		lBuilder.setAutoCancel(true);

		lManager.notify(lNotificationID, lBuilder.build());
	}

	/**
	 * Appends a time-stamped line to Logger.txt in the application folder.
	 */
	public static void writetolog(String pText) {
		try {
			String lPath = svFileSystem.getFullPath("Logger.txt");
			if (lPath != null) {
				FileWriter lWriter = new FileWriter(lPath, true);
				lWriter.write(getCompleteDateTime() + " " + pText + "\n");
				lWriter.close();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
