// Stand-in for Firebase's FirebaseInstanceId: the real library is not served from any registry we
// reach. Its token is the id of the latest GCM registration in this process (the
// GoogleCloudMessaging stand-in), and null before one has been made, like the real getToken()
// before registration completes.
package com.google.firebase.iid;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId gInstance = new FirebaseInstanceId();

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return gInstance;
	}

	public String getToken() {
		return GoogleCloudMessaging.getLastRegistrationId();
	}
}
