// Stand-in for Google Play services' GooglePlayServicesUtil: the real library is not served from
// any registry we reach; this one forwards to the GoogleApiAvailability stand-in.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context pContext) {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(pContext);
	}

	public static Dialog getErrorDialog(int pErrorCode, Activity pActivity, int pRequestCode) {
		return GoogleApiAvailability.getInstance().getErrorDialog(pActivity, pErrorCode, pRequestCode);
	}
}
