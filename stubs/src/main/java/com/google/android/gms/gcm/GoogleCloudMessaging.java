// Stand-in for Google Play services' GoogleCloudMessaging: the real library is not served from any
// registry we reach, and the GCM service itself is gone. register() hands out an id derived from
// the app's package, the sender ids and the device's ANDROID_ID, so it is the same on every call
// on one device and differs between devices. deliver() does what Play services does when a push
// arrives for a registered id: it starts the app's service for com.google.android.c2dm.intent.RECEIVE
// (a GcmListenerService) with the message's data.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleCloudMessaging {

	private static String gLastRegistrationId;
	private static final Map<String, Context> gDevices = new ConcurrentHashMap<>();

	private final Context mContext;

	private GoogleCloudMessaging(Context pContext) {
		mContext = pContext.getApplicationContext();
	}

	/**
	 * A fresh instance each time, so it never holds on to an older Application.
	 */
	public static GoogleCloudMessaging getInstance(Context pContext) {
		return new GoogleCloudMessaging(pContext);
	}

	public String register(String... pSenderIds) throws IOException {
		String lSeed = mContext.getPackageName() + "|" + String.join(",", pSenderIds) + "|"
				+ Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String lId = "APA91" + UUID.nameUUIDFromBytes(lSeed.getBytes(StandardCharsets.UTF_8))
				.toString().replace("-", "");

		synchronized (GoogleCloudMessaging.class) {
			gLastRegistrationId = lId;
		}
		gDevices.put(lId, mContext);
		return lId;
	}

	/**
	 * Not part of the real API: hands a pushed message to the app that registered pRegistrationId,
	 * by starting its RECEIVE service on the main thread with the data as extras. False when no
	 * app registered that id.
	 */
	public static boolean deliver(String pRegistrationId, Map<String, String> pData) {
		final Context lContext = gDevices.get(pRegistrationId);
		if (lContext == null) {
			return false;
		}
		final Intent lIntent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(lContext.getPackageName());
		for (Map.Entry<String, String> lEntry : pData.entrySet()) {
			lIntent.putExtra(lEntry.getKey(), lEntry.getValue());
		}
		List<ResolveInfo> lServices = lContext.getPackageManager().queryIntentServices(lIntent, 0);
		if (!lServices.isEmpty()) {
			lIntent.setClassName(lContext, lServices.get(0).serviceInfo.name);
			new Handler(Looper.getMainLooper()).post(() -> lContext.startService(lIntent));
		}
		return true;
	}

	/**
	 * Not part of the real API: the id of the latest register() in this process, or null, which
	 * the FirebaseInstanceId stand-in gives as its token.
	 */
	public static synchronized String getLastRegistrationId() {
		return gLastRegistrationId;
	}
}
