package com.lordalix.cremica.utilities;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives a pushed message (data keys "message" and "from", as sendGCMMessage sends them) and
 * shows it as a notification that opens svSMSMessageActivity.
 */
public class svGCMListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		svUtilities.sendSMS(this, "Messenger :" + data.getString("from"), data.getString("message"));
	}
}
