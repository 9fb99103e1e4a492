// Stand-in for Google Play services' GcmListenerService, the base of the app's push receiver: the
// real library is not served from any registry we reach. Play services starts the service with
// com.google.android.c2dm.intent.RECEIVE and the message's data as extras (the GoogleCloudMessaging
// stand-in's deliver() does that here); it calls onMessageReceived with the data.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			Bundle lData = intent.getExtras() == null ? new Bundle() : intent.getExtras();
			onMessageReceived(lData.getString("from"), lData);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
