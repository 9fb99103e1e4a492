// Stand-in for Google Play services' GoogleApiClient: the real library is not served from any
// registry we reach; this client has no service to bind to, so connect() always succeeds and
// reports onConnected from the main looper, as the real one does.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle pConnectionHint);

		void onConnectionSuspended(int pCause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(com.google.android.gms.common.ConnectionResult pResult);
	}

	public static final class Builder {

		private final Context mContext;
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context pContext) {
			mContext = pContext;
		}

		public Builder addApi(Api pApi) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks pCallbacks) {
			mCallbacks.add(pCallbacks);
			return this;
		}

		/**
		 * Connecting cannot fail here, so the listener is never called.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener pListener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mContext, mCallbacks);
		}
	}

	private final Context mContext;
	private final List<ConnectionCallbacks> mCallbacks;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnected;

	private final Runnable mConnectTask = new Runnable() {
		public void run() {
			mConnected = true;
			for (ConnectionCallbacks lCallbacks : mCallbacks) {
				lCallbacks.onConnected(null);
			}
		}
	};

	GoogleApiClient(Context pContext, List<ConnectionCallbacks> pCallbacks) {
		mContext = pContext;
		mCallbacks = new ArrayList<ConnectionCallbacks>(pCallbacks);
	}

	public Context getContext() {
		return mContext;
	}

	public void connect() {
		if (!mConnected) {
			mHandler.removeCallbacks(mConnectTask);
			mHandler.post(mConnectTask);
		}
	}

	/**
	 * A connect still waiting on the looper is dropped; location updates requested through this
	 * client stop at their next fix.
	 */
	public void disconnect() {
		mHandler.removeCallbacks(mConnectTask);
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
