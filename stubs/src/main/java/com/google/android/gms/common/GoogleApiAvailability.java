// Stand-in for Google Play services' GoogleApiAvailability: the real library is not served from any
// registry we reach; this one reports the services as always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

	private static final GoogleApiAvailability gInstance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return gInstance;
	}

	public int isGooglePlayServicesAvailable(Context pContext) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Nothing here can be fixed by the user, since the only status ever given is SUCCESS.
	 */
	public boolean isUserResolvableError(int pErrorCode) {
		return false;
	}

	public Dialog getErrorDialog(Activity pActivity, int pErrorCode, int pRequestCode) {
		return new AlertDialog.Builder(pActivity)
				.setMessage("Google Play services error " + pErrorCode)
				.create();
	}
}
