// Stand-in for Google Play services' GoogleCloudMessaging: the real library is not served from any
// registry we reach, and the GCM service itself is gone. register() hands out an id derived from
// the app's package, the sender ids and the device's ANDROID_ID, so it is the same on every call
// on one device and differs between devices.
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static String gLastRegistrationId;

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
		return lId;
	}

	/**
	 * Not part of the real API: the id of the latest register() in this process, or null, which
	 * the FirebaseInstanceId stand-in gives as its token.
	 */
	public static synchronized String getLastRegistrationId() {
		return gLastRegistrationId;
	}
}
