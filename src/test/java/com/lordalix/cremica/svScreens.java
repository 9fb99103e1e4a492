package com.lordalix.cremica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;

import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** What a user does on and reads from the app's screens, for the tests of the finance, training and VM screens. */
public class svScreens {

	/** Presses a button a few seconds after the last press (the screens ignore quick repeats). */
	public static void click(Activity pScreen, int pButton) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		pScreen.findViewById(pButton).performClick();
	}

	/** Presses a menu button and follows the screen it starts. */
	public static Activity open(svAppHost pHost, Activity pMenu, int pButton) throws Exception {
		click(pMenu, pButton);
		return pHost.followStarted();
	}

	public static void type(Activity pScreen, int pId, String pText) {
		((EditText) pScreen.findViewById(pId)).setText(pText);
	}

	/** The page last given to the screen's webViewData as data (base64 or plain). */
	public static String html(Activity pScreen) {
		ShadowWebView.LoadData lData = shadowOf((WebView) pScreen.findViewById(R.id.webViewData)).getLastLoadData();
		if (lData == null)
			return "";
		return "base64".equals(lData.encoding) ? new String(Base64.decode(lData.data, Base64.DEFAULT)) : lData.data;
	}

	public static String status(Activity pScreen) {
		return ((EditText) pScreen.findViewById(R.id.txtMessageStatus)).getText().toString();
	}
}
