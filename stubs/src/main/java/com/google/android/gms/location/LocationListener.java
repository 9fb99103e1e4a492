// Stand-in for Google Play services' location LocationListener: the real library is not served
// from any registry we reach.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location pLocation);
}
