// Stand-in for Google Play services' ConnectionResult: the real library is not served from any
// registry we reach; this keeps only the status code the app compares against.
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;
}
