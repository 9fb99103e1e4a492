package com.lordalix.cremica.hr;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svAppHost;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;

import java.util.List;
import java.util.Map;

/**
 * Shared steps of the HR tests: the host, logging in and opening the HR menu from the main menu.
 */
public abstract class svHRTestBase {

	protected svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	protected SharedPreferences prefs() {
		return mHost.mApp.getSharedPreferences("com.lordalix.cremica.app", 0);
	}

	/**
	 * Logs in through the login screen. A saved session is dropped first, as on a phone whose app
	 * data was cleared: with a saved code the login screen reopens that user's menu at once, and
	 * the app has no logout.
	 */
	protected Activity login(String pCode, String pPassword, String pDepartment) throws Exception {
		prefs().edit().remove("code").commit();
		return mHost.login(pCode, pPassword, pDepartment);
	}

	/** Logs in and opens the main menu's HR tile (tile 6 for ISA/HO and CDIT users, else 5). */
	protected Activity hrMenu(String pCode, String pPassword, String pDepartment) throws Exception {
		Activity lMain = login(pCode, pPassword, pDepartment);
		String lType = prefs().getString("type", "");
		boolean lSix = lType.contains("ISA") || lType.equals("HO") || pDepartment.equals("CDIT");
		return click(lMain, lSix ? R.id.btn_option_template_6 : R.id.btn_option_template_5);
	}

	/** Clicks a view of the screen and returns the screen it starts. */
	protected Activity click(Activity pScreen, int pId) throws Exception {
		pScreen.findViewById(pId).performClick();
		mHost.idle();
		return mHost.followStarted();
	}

	/** Presses a button as a user would, five seconds after the last press (the screens drop faster taps). */
	protected void press(Activity pScreen, int pId) {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		pScreen.findViewById(pId).performClick();
		mHost.idle();
	}

	protected void type(Activity pScreen, int pId, String pText) {
		((EditText) pScreen.findViewById(pId)).setText(pText);
	}

	protected String status(Activity pScreen) {
		return ((TextView) pScreen.findViewById(R.id.txtMessageStatus)).getText().toString();
	}

	protected void waitStatus(Activity pScreen, String pText) throws InterruptedException {
		try {
			mHost.waitFor(() -> status(pScreen).contains(pText));
		} catch (AssertionError e) {
			throw new AssertionError("status: " + status(pScreen) + " / dialog: " + dialog());
		}
	}

	/** Message of the dialog shown last, "" when none. */
	protected static String dialog() {
		android.app.AlertDialog lDialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		return lDialog == null ? "" : "" + org.robolectric.Shadows.shadowOf(lDialog).getMessage();
	}

	protected void waitDialog(String pText) throws InterruptedException {
		try {
			mHost.waitFor(() -> dialog().contains(pText));
		} catch (AssertionError e) {
			throw new AssertionError("dialog: " + dialog());
		}
	}

	/** The HTML the screen's WebView shows, "" before any. */
	protected static String html(Activity pScreen) {
		org.robolectric.shadows.ShadowWebView lWeb = org.robolectric.Shadows.shadowOf((android.webkit.WebView) pScreen.findViewById(R.id.webViewData));
		if (lWeb.getLastLoadData() != null) {
			org.robolectric.shadows.ShadowWebView.LoadData lData = lWeb.getLastLoadData();
			return "base64".equals(lData.encoding) ? new String(android.util.Base64.decode(lData.data, 0)) : lData.data;
		}
		return lWeb.getLastLoadDataWithBaseURL() == null ? "" : lWeb.getLastLoadDataWithBaseURL().data;
	}

	protected void waitHtml(Activity pScreen, String pText) throws InterruptedException {
		try {
			mHost.waitFor(() -> html(pScreen).contains(pText));
		} catch (AssertionError e) {
			throw new AssertionError("html: " + html(pScreen) + " / dialog: " + dialog());
		}
	}

	/** Titles of the action bar items the screen shows. */
	protected static List<String> menuItems(Activity pScreen) {
		org.robolectric.fakes.RoboMenu lMenu = new org.robolectric.fakes.RoboMenu(pScreen);
		pScreen.onCreateOptionsMenu(lMenu);
		List<String> lTitles = new java.util.ArrayList<>();
		for (int i = 0; i < lMenu.size(); i++) {
			if (lMenu.getItem(i).isVisible())
				lTitles.add(lMenu.getItem(i).getTitle().toString());
		}
		return lTitles;
	}

	/** Picks Accept or Reject in the action bar and answers the remarks box. */
	protected void decide(Activity pScreen, String pItem, String pRemarks) {
		org.robolectric.fakes.RoboMenu lMenu = new org.robolectric.fakes.RoboMenu(pScreen);
		pScreen.onCreateOptionsMenu(lMenu);
		for (int i = 0; i < lMenu.size(); i++) {
			if (lMenu.getItem(i).getTitle().equals(pItem) && lMenu.getItem(i).isVisible())
				pScreen.onOptionsItemSelected(lMenu.getItem(i));
		}
		android.app.AlertDialog lBox = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((EditText) org.robolectric.Shadows.shadowOf(lBox).getView()).setText(pRemarks);
		lBox.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		mHost.idle();
	}

	/** Presses a photo button, picks "Take Photo" and answers the camera with a picture at the asked path. */
	protected void takePhoto(Activity pScreen, int pButtonId) throws Exception {
		pScreen.findViewById(pButtonId).performClick();
		mHost.idle();
		org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		mHost.idle();
		org.robolectric.shadows.ShadowActivity.IntentForResult lCamera = org.robolectric.Shadows.shadowOf(pScreen).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, lCamera.intent.getAction());
		android.net.Uri lOut = lCamera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.File lFile = new java.io.File(lOut.getPath());
		lFile.getParentFile().mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", lFile);
		org.robolectric.Shadows.shadowOf(pScreen).receiveResult(lCamera.intent, Activity.RESULT_OK, null);
		mHost.idle();
	}

	protected List<Map<String, String>> rows(String pKey) {
		return mHost.mServer.rows(pKey, "1");
	}
}
