package com.lordalix.cremica.template;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;

import com.lordalix.cremica.R;

/**
 * Base of the input and location screens: the shared handler, its messenger and the status box,
 * without the report action bar of svUITemplateBlank. Subclasses create gMessageHandler and
 * mMessenger in their onCreate.
 */
public class svUITemplate extends Activity {

	protected long mLastClickTime = 0;

	protected static Handler gMessageHandler;
	protected Messenger mMessenger;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/** Posts pMessage under "message" with pMsgID in arg1 to the shared handler. */
	public void sendhandlerMessage(final int pMsgID, final String pMessage) {
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("message", pMessage);
		m.setData(b);
		m.arg1 = pMsgID;
		gMessageHandler.sendMessage(m);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMessenger = null;
	}

	public void sendStatusMessage(String pMessage) {
		EditText lMessageBox = (EditText) findViewById(R.id.txtMessageStatus);
		lMessageBox.setText(pMessage);
	}
}
