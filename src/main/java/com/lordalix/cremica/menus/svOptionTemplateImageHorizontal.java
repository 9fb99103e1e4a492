/*
 * Works the same way as the vertical menu base but uses the horizontal option layout and places
 * icons to the left of the label. onCreate sets the layout, creates a Handler in a static field of
 * this class and wraps it in a Messenger; subclasses then label slots through setButtonText.
 * Background work posts text with sendhandlerMessage. The handler acts only on arg1 == 1, writing
 * the status box, and has no dialog branch. Because the field is static, each onCreate replaces
 * the handler, and later messages reach the newest instance.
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

public class svOptionTemplateImageHorizontal extends Activity {

	/**
	 * This field is separate from the field of the same name in svOptionTemplateImage, so the two
	 * templates never share a handler.
	 */
	protected static Handler gMessageHandler;
	Messenger mMessenger;
	protected long mLastClickTime = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_option_horizontal);
		// This must come before the Messenger is built, because the Messenger wraps whatever
		// gMessageHandler holds at that moment.
		createMessageHandler();

		mMessenger = new Messenger(gMessageHandler);

	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}


	// Handles status updates (arg1 == 1) posted to the UI thread
	private void createMessageHandler() {
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String lMessage;
				Bundle lData;
				lData = msg.getData();
				switch (msg.arg1) {
				case 1:
					// Example: sendhandlerMessage(1, "Done") shows "Done", while any other id,
					// 9999 included, falls through the switch and nothing happens.
					lMessage = lData.getString("message");
					sendStatusMessage(lMessage);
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
	 * The call only queues the Message, so any thread may call it; the text reaches the view on
	 * the thread that built the handler.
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
		// The static handler stays in place after this instance is destroyed, until the next
		// onCreate replaces it.
		mMessenger = null;
	}

	public void sendStatusMessage(String pMessage) {
		EditText lMessageBox = (EditText) findViewById(R.id.txtMessageStatus);
		// If the layout has no txtMessageStatus view, findViewById returns null and the text is
		// not shown.
		if (lMessageBox != null) {
			lMessageBox.setText(pMessage);
		}
	}

	/**
	 * Covers slots 1 to 9 and sets only the label and enabled state, leaving visibility as it is.
	 * Any other number leaves lButton null and throws NullPointerException.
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
	 * Covers slots 1 to 12. Passing false hides the button with View.GONE as well as disabling it.
	 * Numbers outside that range throw NullPointerException.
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
		// The first argument is the left position, so the icon sits before the label, unlike the
		// top placement in svOptionTemplateImage.
		lButton.setCompoundDrawablesWithIntrinsicBounds(top, null, null, null);
	}

}
