// Stand-in for Google Play services' Api: the real library is not served from any registry we
// reach; this is only the token handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
