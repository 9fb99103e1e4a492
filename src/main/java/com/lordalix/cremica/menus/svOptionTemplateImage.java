/*
 * Base Activity for the vertical icon menus: onCreate inflates the shared option layout, builds a
 * Handler and wraps it in a Messenger. Subclasses then call setButtonText to label, show or hide
 * each numbered slot. Work on other threads reports back through sendhandlerMessage, which packs
 * the text in a Bundle; the Handler uses arg1 to choose between writing the status box and showing
 * a dialog. The Handler is kept in a static field, so each onCreate of this class or a subclass
 * replaces it. setButtonText has to run after onCreate, because the buttons exist only once the
 * layout is set.
 */
package com.lordalix.cremica.menus;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lordalix.cremica.R;
import com.lordalix.cremica.utils.svUtils;

public class svOptionTemplateImage extends Activity {

	/**
	 * The field is static and each onCreate reassigns it. An activity created earlier therefore
	 * shares the later one's handler, and its messages reach that later instance's status box or
	 * dialog.
	 */
	protected static Handler gMessageHandler;
	Messenger mMessenger;
	protected long mLastClickTime = 0;
	/**
	 * This arg1 value selects the dialog branch of the handler. Any value other than 1 or this one
	 * is ignored.
	 */
	protected final int eDialogBoxMessage = 9999;
	svOptionTemplateImage gActivity;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_option_template);
		// The handler has to be created before the Messenger below wraps it. Otherwise the
		// Messenger would hold the handler left by an earlier instance.
		createMessageHandler();
	    gActivity = this;

		mMessenger = new Messenger(gMessageHandler);
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	// Handles status updates (arg1 == 1) and dialog messages posted to the UI thread
	private void createMessageHandler() {
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String lMessage;
				Bundle lData;
				lData = msg.getData();
				switch (msg.arg1) {
				case 1:
					lMessage = lData.getString("message");
					sendStatusMessage(lMessage);
					break;
				case eDialogBoxMessage:
					try {
						lMessage = lData.getString("message");
						// Exceptions thrown while showing the dialog are caught here, so they do
						// not propagate out of handleMessage.
						svUtils.dialogBoxNormal(gActivity, lMessage);
					} catch (Exception ex) {

					}
					break;

				}
			}
		};
	}

	void sendMessage(String pMessage, String pTo) {
		Thread t = new Thread(new Runnable() {
			public void run() {
			}
		});

		t.start();
	}

	/**
	 * Handler.sendMessage only queues the message, so any thread may call this, and the text is
	 * applied later on the handler's thread. For example, sendhandlerMessage(1, "Saved") writes
	 * "Saved" into the status box, pId 9999 shows the text in a dialog, and other ids are dropped.
	 */
	public void sendhandlerMessage(int pId, String pMessage) {
		Message m = new Message();

		Bundle b = new Bundle();

		b.putString("message", pMessage);

		m.setData(b);
		m.arg1 = pId;

		gMessageHandler.sendMessage(m);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the Messenger reference is cleared here; the static handler stays set until another
		// onCreate replaces it.
		mMessenger = null;
	}

	public void sendStatusMessage(String pMessage) {
		EditText lMessageBox = (EditText) findViewById(R.id.txtMessageStatus);
		// A layout without a txtMessageStatus view makes findViewById return null, and the update
		// is then skipped.
		if (lMessageBox != null) {
			lMessageBox.setText(pMessage);
		}
	}

	/**
	 * Maps slots 1 to 9 to their buttons and sets the label and enabled state without changing
	 * visibility. Any other number leaves lButton null, and the next line throws
	 * NullPointerException.
	 */
	public void setButtonText(int pNumber, String ptext, boolean pEnabled) {
		Button lButton = null;
		if (1 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_1);
		} else if (2 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_2);
		} else if (3 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_3);
		} else if (4 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_4);
		} else if (5 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_5);
		} else if (6 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_6);
		} else if (7 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_7);
		} else if (8 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_8);
		} else if (9 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_9);
		}
		lButton.setText(ptext);
		lButton.setEnabled(pEnabled);
	}

	/**
	 * Accepts slots 1 to 12. When pEnabled is false it hides the button with View.GONE, so the
	 * button takes no space, and it loads pResID as the icon. Numbers outside 1 to 12 throw
	 * NullPointerException.
	 */
	public void setButtonText(int pNumber, String ptext, boolean pEnabled,
			int pResID) {
		Button lButton = null;
		if (1 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_1);
		} else if (2 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_2);
		} else if (3 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_3);
		} else if (4 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_4);
		} else if (5 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_5);
		} else if (6 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_6);
		} else if (7 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_7);
		} else if (8 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_8);
		} else if (9 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_9);
		} else if (10 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_10);
		} else if (11 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_11);
		} else if (12 == pNumber) {
			lButton = (Button) findViewById(R.id.btn_option_template_12);
		}
		lButton.setText(ptext);
		if (!pEnabled)
			lButton.setVisibility(View.GONE);
		else
			lButton.setVisibility(View.VISIBLE);

		lButton.setEnabled(pEnabled);
		Drawable top = getResources().getDrawable(pResID);
		// The second argument is the top position, so the icon sits above the label.
		lButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
	}

}
