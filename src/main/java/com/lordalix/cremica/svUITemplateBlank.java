/*
 * Base activity that gives subclasses their message ids, a way to post text to a shared handler,
 * and a status text box. sendhandlerMessage wraps the text and an id in a Message for
 * gMessageHandler, which must be assigned before the first call or it throws NullPointerException.
 */
package com.lordalix.cremica;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;

import com.lordalix.cremica.svActivity.svActionBarMenuActivity;

public class svUITemplateBlank extends svActionBarMenuActivity {
	protected final int eMsgCHARTTYPE=20;
	protected final int eLoadSpinColors = 21;
	protected final int eLoadEmployeeData = 22;
	protected final int eCustomLoader = 23;
	protected final int eLoadSpinCustom = 24;
	protected final int eEMPListLoader = 25;

	protected final int eDialogBoxMessage = 9999;

	protected long mLastClickTime=0;

	/**
	 * Static, so one handler is shared by every instance of this class and its subclasses.
	 */
	protected static Handler gMessageHandler;
	protected Messenger mMessenger;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

// Starts a worker thread that currently does nothing.
void sendMessage(final String pMessage,final String pTo)
 {
	final Thread t = new Thread(new Runnable() {
		public void run() {
		}

	});
	t.start();
}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	public void sendhandlerMessage(final int pMsgID, final String pMessage)
	{
			Message m;
			m = new Message();
			Bundle b = new Bundle();
			b.putString("message", pMessage);
			m.setData(b);
			// arg1 carries the id, as in customeLoader sending 1 with "Ready....".
			m.arg1 = pMsgID;

			gMessageHandler.sendMessage(m);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMessenger = null;
	}

	public void sendStatusMessage(String pMessage)
	{
		EditText lMessageBox;
		// The current layout must contain txtMessageStatus, or findViewById returns null and
		// setText throws.
		lMessageBox = (EditText) findViewById(R.id.txtMessageStatus);
		lMessageBox.setText(pMessage);
	}



}
