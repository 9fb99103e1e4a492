/*
 * Runs a service that clients can bind to for a direct reference, or start with an intent carrying
 * a Messenger. The first start command with extras stores that Messenger and builds a handler.
 * Every such start launches a thread that calls resumeTimer. sendMessage replies through the
 * stored Messenger using the same bundle key and arg1 id that the activity handlers read.
 */
package com.lordalix.cremica;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

public class svService extends Service {
	svService msvService;

	Messenger gMessenger;

	Handler mMessageHandler;

	int mSameGPSLocation;

	/**
	 * Reset to 0 in onCreate.
	 */
	int mLogCount;

	int mTimerCount;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class LocalBinder extends Binder {
		/**
		 * Returns the service instance itself, so clients in the same process can call it
		 * directly.
		 */
		svService getService() {
			return svService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		gMessenger = null;
		msvService = this;
		mLogCount = 0;
		mTimerCount = 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Toast.makeText(this, "Service destroyed...", Toast.LENGTH_LONG).show();
	}

	@Override
	// Called when service is initiated
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent.getExtras();
		// Get messager from the Activity
		if (extras != null) {
			// Only the first Messenger is kept, and Messengers from later start commands are
			// ignored.
			if (gMessenger == null) {
				gMessenger = (Messenger) extras.get("MESSENGER");
				createMessageHandler();
			}
			startProcess();
		}
		// 2 is the value of START_NOT_STICKY, so the system does not recreate the service after
		// killing it.
		return 2;
	}

	void stopTimer() {
	}

	/**
	 * Requires gMessenger, which is set only by a start command with extras. The text goes under
	 * "message" and the id goes in arg1, as the activity handlers expect.
	 */
	void sendMessage(int pMessageId, String pMessage) {
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("message", pMessage);
		m.setData(b);
		m.arg1 = pMessageId;
		try {
			gMessenger.send(m);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	void startProcess() {
		final Thread t = new Thread(new Runnable() {
			public void run() {
				resumeTimer();
			}
		});
		t.start();
	}

	private void resumeTimer() {
	}

	private void createMessageHandler() {
		mMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int msgType = msg.arg1;
			}
		};
	}
}
