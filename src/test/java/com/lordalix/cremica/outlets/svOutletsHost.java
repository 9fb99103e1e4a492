package com.lordalix.cremica.outlets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svAppHost;

import java.io.File;
import java.nio.charset.StandardCharsets;


/**
 * Helpers of the outlet tests: menu clicks, a GPS fix, camera and gallery answers.
 */
public class svOutletsHost {

	/** Clicks the template button pSlot of a menu and opens the screen it starts. */
	public static Activity open(svAppHost pHost, Activity pMenu, int pSlot) throws Exception {
		int lId = pMenu.getResources().getIdentifier("btn_option_template_" + pSlot, "id", pMenu.getPackageName());
		pMenu.findViewById(lId).performClick();
		pHost.idle();
		return pHost.followStarted();
	}

	/** Presses a button as a user would, a few seconds after the last press. */
	public static void press(svAppHost pHost, Activity pScreen, int pId) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		pScreen.findViewById(pId).performClick();
		pHost.idle();
	}

	/** A GPS fix from the location stand-in, both providers on. */
	public static void gpsFix(svAppHost pHost, double pLatitude, double pLongitude, float pAccuracy) {
		android.location.LocationManager lManager = (android.location.LocationManager) pHost.mApp.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lManager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		shadowOf(lManager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
		android.location.Location lFix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		lFix.setLatitude(pLatitude);
		lFix.setLongitude(pLongitude);
		lFix.setAccuracy(pAccuracy);
		lFix.setTime(System.currentTimeMillis());
		shadowOf(lManager).simulateLocation(lFix);
	}

	/** Picks "Take Photo" in the screen's dialog and answers the camera with a photo. */
	public static void takePhoto(svAppHost pHost, Activity pScreen) throws Exception {
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		pHost.idle();
		cameraResult(pHost, pScreen);
	}

	/** Answers the camera the screen started: a photo written to the file the intent names. */
	public static void cameraResult(svAppHost pHost, Activity pScreen) throws Exception {
		org.robolectric.shadows.ShadowActivity.IntentForResult[] lCamera = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
		pHost.waitFor(() -> {
			lCamera[0] = shadowOf(pScreen).getNextStartedActivityForResult();
			return lCamera[0] != null && android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(lCamera[0].intent.getAction());
		});
		android.net.Uri lOutput = lCamera[0].intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		File lFile = new File(lOutput.getPath());
		lFile.getParentFile().mkdirs();
		android.graphics.Bitmap lPhoto = android.graphics.Bitmap.createBitmap(800, 600, android.graphics.Bitmap.Config.ARGB_8888);
		try (java.io.FileOutputStream lOut = new java.io.FileOutputStream(lFile)) {
			lPhoto.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, lOut);
		}
		shadowOf(pScreen).receiveResult(lCamera[0].intent, Activity.RESULT_OK, null);
		pHost.idle();
	}

	/** Waits for the employee list (when the screen has one) and picks "Get Data" from the action-bar menu. */
	public static void getData(svAppHost pHost, Activity pScreen) throws Exception {
		android.widget.Spinner lEmployees = pScreen.findViewById(R.id.spin_employeelist);
		if (lEmployees != null && pScreen.getIntent().getBooleanExtra("ShowEmpList", false))
			pHost.waitFor(() -> lEmployees.getAdapter() != null);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		shadowOf(pScreen).clickMenuItem(android.view.Menu.FIRST);
		pHost.idle();
	}

	/** The HTML last loaded into the screen's webViewData ("" when none). */
	public static String html(Activity pScreen) {
		org.robolectric.shadows.ShadowWebView lView = shadowOf((WebView) pScreen.findViewById(R.id.webViewData));
		if (lView.getLastLoadDataWithBaseURL() != null)
			return lView.getLastLoadDataWithBaseURL().data;
		if (lView.getLastLoadData() == null)
			return "";
		String lData = lView.getLastLoadData().data;
		try {
			return new String(android.util.Base64.decode(lData, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return lData;
		}
	}
}
