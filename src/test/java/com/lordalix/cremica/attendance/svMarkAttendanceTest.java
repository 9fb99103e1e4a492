package com.lordalix.cremica.attendance;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svAppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class svMarkAttendanceTest {

	svAppHost mHost;
	TimeZone mZone;

	@Before
	public void setUp() throws Exception {
		mZone = TimeZone.getDefault();
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
		TimeZone.setDefault(mZone);
	}

	/** Moves the local clock (time zone) so that it is pHour o'clock now, on today's UTC date. */
	public static void setHour(int pHour) {
		int lOffset = pHour - (int) (System.currentTimeMillis() / 3600000 % 24);
		TimeZone.setDefault(new SimpleTimeZone(lOffset * 3600000, "local"));
	}

	/** A fix of pAccuracy metres at the given point from both providers. */
	public static void setFix(Context pContext, double pLat, double pLon, float pAccuracy) {
		LocationManager lManager = (LocationManager) pContext.getSystemService(Context.LOCATION_SERVICE);
		for (String lProvider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			shadowOf(lManager).setProviderEnabled(lProvider, true);
			Location lFix = new Location(lProvider);
			lFix.setLatitude(pLat);
			lFix.setLongitude(pLon);
			lFix.setAccuracy(pAccuracy);
			lFix.setTime(System.currentTimeMillis());
			shadowOf(lManager).simulateLocation(lFix);
		}
	}

	static String text(Activity pScreen, int pId) {
		return ((android.widget.TextView) pScreen.findViewById(pId)).getText().toString();
	}

	/** Today's mark-in and mark-out books (preferences sheetinurl and sheetouturl). */
	public static final String IN = "attendance_" + com.lordalix.cremica.utilities.svUtilities.getMonth() + "_" + com.lordalix.cremica.utilities.svUtilities.getYear();
	public static final String OUT = "attendanceout_" + com.lordalix.cremica.utilities.svUtilities.getMonth() + "_" + com.lordalix.cremica.utilities.svUtilities.getYear();

	Map<String, String> row(String pKey, String pCode) {
		for (Map<String, String> lRow : mHost.mServer.rows(pKey, "2"))
			if (lRow.get("code").equals(pCode))
				return lRow;
		return null;
	}

	/** Logs in, opens Attendance and presses pButton of the attendance menu. */
	Activity openFromMenu(String pCode, String pPassword, int pButton) throws Exception {
		mHost.login(pCode, pPassword, "General").findViewById(R.id.btn_option_template_1).performClick();
		Activity lMenu = mHost.followStarted();
		lMenu.findViewById(pButton).performClick();
		mHost.idle();
		return mHost.followStarted();
	}

	/** Opens a view of the attendance menu (View In, View Out) and presses Get Data for the user's own day, today. */
	Activity openView(String pCode, String pPassword, int pButton) throws Exception {
		Activity lView = openFromMenu(pCode, pPassword, pButton);
		mHost.waitFor(() -> ((Spinner) lView.findViewById(R.id.spin_employeelist)).getCount() > 0);
		svAttendanceViewTest.getData(lView);
		return lView;
	}

	/** Opens the user's GPS mark screen and waits until its form is built and Mark is enabled. */
	svMarkAttedanceGPS openGPS(String pCode, String pPassword, int pHour, int pButton) throws Exception {
		setHour(pHour);
		setFix(mHost.mApp, 28.6139, 77.2090, 20f);
		svMarkAttedanceGPS lMark = (svMarkAttedanceGPS) openFromMenu(pCode, pPassword, pButton);
		mHost.waitFor(() -> lMark.findViewById(R.id.btn_processleaves_accept).isEnabled() && lMark.findViewById(114) != null);
		return lMark;
	}

	/** Picks the entry pLabel of a spinner, as a user would. */
	public static void choose(Activity pScreen, int pId, String pLabel) {
		Spinner lSpinner = pScreen.findViewById(pId);
		for (int i = 0; i < lSpinner.getCount(); i++)
			if (lSpinner.getItemAtPosition(i).toString().equals(pLabel))
				lSpinner.setSelection(i);
		assertEquals(pLabel, lSpinner.getSelectedItem().toString());
	}

	static String dialog() {
		java.util.List<android.app.Dialog> lShown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
		for (int i = lShown.size() - 1; i >= 0; i--)
			if (lShown.get(i) instanceof android.app.AlertDialog && !(lShown.get(i) instanceof android.app.ProgressDialog)
					&& shadowOf((android.app.AlertDialog) lShown.get(i)).getMessage() != null)
				return shadowOf((android.app.AlertDialog) lShown.get(i)).getMessage().toString();
		return "";
	}

	void mark(svMarkAttedanceGPS pMark, String pStatus, String pMessage, String pUntil) throws Exception {
		choose(pMark, 114, pStatus);
		((EditText) pMark.findViewById(117)).setText(pMessage);
		pMark.findViewById(R.id.btn_processleaves_accept).performClick();
		mHost.waitFor(() -> text(pMark, R.id.txt_attendance_report_status).startsWith(pUntil));
	}

	/** The camera request the screen made (earlier starts are skipped). */
	Intent cameraRequest(Activity pScreen) throws Exception {
		Intent[] lFound = new Intent[1];
		mHost.waitFor(() -> {
			org.robolectric.shadows.ShadowActivity.IntentForResult lNext = shadowOf(pScreen).getNextStartedActivityForResult();
			if (lNext != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(lNext.intent.getAction()))
				lFound[0] = lNext.intent;
			return lFound[0] != null;
		});
		return lFound[0];
	}

	/** Types the message, presses Mark, takes the photo the screen asks for and waits until the camera screen completes the mark-in. */
	void markInWithPhoto(svMarkAttedanceGPS pMark, String pMessage) throws Exception {
		((EditText) pMark.findViewById(117)).setText(pMessage);
		pMark.findViewById(R.id.btn_processleaves_accept).performClick();
		Intent lCamera = cameraRequest(pMark);
		Uri lPhoto = lCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream lOut = new FileOutputStream(lPhoto.getPath())) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, lOut);
		}
		shadowOf(pMark).receiveResult(lCamera, Activity.RESULT_OK, null);
		Activity lCameraScreen = mHost.followStarted();
		assertTrue(lCameraScreen instanceof svCameraActivity);
		mHost.waitFor(() -> text(lCameraScreen, R.id.txtMessageStatus).equals("Attendance Completed."));
	}

	/** A user paid through ESS (funding INTEX) is marked there too; ESS then has the day when View In re-marks it. */
	@Test
	public void essUsersMarkInIsPostedToEss() throws Exception {
		markInWithPhoto(openGPS("117", "iqbal117", 11, R.id.btn_option_template_1), "At the store");
		assertEquals("10", row(IN, "117").get("status"));
		Activity lViewIn = openView("117", "iqbal117", R.id.btn_option_template_7);
		mHost.waitFor(() -> svAttendanceViewTest.page(lViewIn).contains("Re-Mark Attendance on ESS."));
		Object lPage = shadowOf((android.webkit.WebView) lViewIn.findViewById(R.id.webViewData)).getJavascriptInterface("ok");
		lPage.getClass().getMethod("markOnESS").invoke(lPage);
		mHost.waitFor(() -> text(lViewIn, R.id.txtMessageStatus).equals("Already Exists on ESS."));

		mark(openGPS("117", "iqbal117", 15, R.id.btn_option_template_2), "Half Day", "Left early", "Attendance Marked");
		Activity lViewOut = openView("117", "iqbal117", R.id.btn_option_template_8);
		mHost.waitFor(() -> svAttendanceViewTest.page(lViewOut).contains("Re-Mark Attendance on ESS."));
		Object lOutPage = shadowOf((android.webkit.WebView) lViewOut.findViewById(R.id.webViewData)).getJavascriptInterface("ok");
		lOutPage.getClass().getMethod("markOnESS").invoke(lOutPage);
		mHost.waitFor(() -> text(lViewOut, R.id.txtMessageStatus).matches("Already Exists on ESS.|Date Changed."));
		assertEquals("Already Exists on ESS.", text(lViewOut, R.id.txtMessageStatus));
	}

	@Test
	public void markInWithPhotoStoresTheRow() throws Exception {
		svMarkAttedanceGPS lMark = openGPS("101", "asha101", 11, R.id.btn_option_template_1);
		// Only the form's own status list and message are offered, not the shared layout's.
		for (int lId : new int[] {R.id.spin_asset_assetname, R.id.spin_conveyance, R.id.txt_visit_remarks, R.id.btn_mark_status})
			assertTrue(!lMark.findViewById(lId).isShown());
		markInWithPhoto(lMark, "At the store");

		Map<String, String> lRow = row(IN, "101");
		assertEquals("10", lRow.get("status"));
		assertEquals("30", lRow.get("statussss"));
		assertNotNull(mHost.media(lRow.get("imageurl")));
		assertEquals("NoDemo :Photograph Sent : At the store", lRow.get("message"));
		assertTrue(lRow.get("location").startsWith("28.6139,77.209,20.0,"));
		assertEquals("0", row(OUT, "101").get("status"));

		Activity lViewIn = openView("101", "asha101", R.id.btn_option_template_7);
		mHost.waitFor(() -> svAttendanceViewTest.page(lViewIn).contains("<td>Mark In Status</td><td>Photo Sent</td>"));
		assertTrue(svAttendanceViewTest.page(lViewIn).contains("<img src=" + lRow.get("imageurl") + " >"));
		Activity lAlbum = openFromMenu("201", "rahul201", R.id.btn_option_template_10);
		mHost.waitFor(() -> svAttendanceViewTest.page(lAlbum).contains("Name : Asha Verma<br>\nStatus : Photo Sent<br>"));
	}

	@Test
	public void markOutWithoutPhotoSetsTheOutRow() throws Exception {
		svMarkAttedanceGPS lMark = openGPS("101", "asha101", 15, R.id.btn_option_template_2);
		mark(lMark, "Half Day", "Left early for bank work", "Record logged");
		Map<String, String> lRow = row(OUT, "101");
		assertEquals("3", lRow.get("status"));
		assertEquals("none", lRow.get("imageurl"));
		assertEquals("NoDemo :Left early for bank work", lRow.get("message"));
		assertTrue(lRow.get("location").startsWith("28.6139,77.209,20.0,"));
		assertEquals("0", row(IN, "101").get("status"));

		Activity lViewOut = openView("101", "asha101", R.id.btn_option_template_8);
		mHost.waitFor(() -> svAttendanceViewTest.page(lViewOut).contains("<td>Mark In Status</td><td>Half Day</td>"));
	}

	@Test
	public void markRulesRefuseTheEntry() throws Exception {
		svMarkAttedanceGPS lMark = openGPS("101", "asha101", 11, R.id.btn_option_template_1);
		mark(lMark, "Half Day", "Afternoon off", "Cannot mark half day during mark in.");
		mark(lMark, "Present Without Photo", "No camera", "Without Photo Disabled.");
		mark(lMark, lMark.getSharedPreferences("com.lordalix.cremica.app", 0).getString("weekoff", "")
				.equalsIgnoreCase(com.lordalix.cremica.utilities.svUtilities.getDayofWeekString()) ? "Half Day" : "Casual Leave",
				"", "Please enter details in message.");
		setFix(mHost.mApp, 28.6139, 77.2090, 450f);
		mark(lMark, "Present", "", "Accuracy more than 300m not allowed.");
		setFix(mHost.mApp, 28.6139, 77.2090, 20f);
		android.provider.Settings.Secure.putInt(mHost.mApp.getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION, 1);
		lMark.findViewById(R.id.btn_processleaves_accept).performClick();
		mHost.waitFor(() -> dialog().startsWith("Please switch off MOCK settings"));
		assertEquals("0", row(IN, "101").get("status"));
		assertNull(shadowOf(mHost.mApp).getNextStartedActivity());
	}

	@Test
	public void menuKeepsTheMarkingHours() throws Exception {
		setHour(15);
		mHost.login("101", "asha101", "General").findViewById(R.id.btn_option_template_1).performClick();
		Activity lMenu = mHost.followStarted();
		lMenu.findViewById(R.id.btn_option_template_1).performClick();
		assertEquals("Mark In Timiing 10-12pm.", dialog());
		setHour(11);
		lMenu.findViewById(R.id.btn_option_template_2).performClick();
		assertEquals("Mark Out Locked until 1pm.", dialog());
		assertNull(shadowOf(mHost.mApp).getNextStartedActivity());
	}

	@Test
	public void presentFarFromALockedOutletIsRefused() throws Exception {
		setHour(11);
		setFix(mHost.mApp, 28.7041, 77.1025, 20f);
		svMarkAttedanceGPS lMark = (svMarkAttedanceGPS) openFromMenu("107", "sonal107", R.id.btn_option_template_1);
		mHost.waitFor(() -> lMark.findViewById(R.id.btn_processleaves_accept).isEnabled() && lMark.findViewById(114) != null);
		lMark.findViewById(R.id.btn_processleaves_accept).performClick();
		mHost.waitFor(() -> dialog().startsWith("Your Location is locked and you are "));
		assertTrue(dialog().contains("m away from Tagged Location"));
		assertEquals("0", row(IN, "107").get("status"));
	}

	@Test
	public void nonIsaMarksLeaveThroughTheLockCheckedScreen() throws Exception {
		setHour(11);
		setFix(mHost.mApp, 28.6139, 77.2090, 20f);
		Activity lMark = openFromMenu("201", "rahul201", R.id.btn_option_template_1);
		assertTrue(lMark instanceof svMarkAttedanceiStar);
		mHost.waitFor(() -> lMark.findViewById(R.id.btn_processleaves_accept).isEnabled());
		// A search typed in the action bar leaves the status list to mark with.
		((android.widget.SearchView) shadowOf(lMark).getOptionsMenu().findItem(R.id.menu_bar_search).getActionView()).setQuery("Sharma", false);
		Thread.sleep(1000);
		mHost.idle();
		choose(lMark, R.id.spin_asset_assetname, "Leave");
		((EditText) lMark.findViewById(R.id.txt_visit_remarks)).setText("Doctor visit");
		lMark.findViewById(R.id.btn_processleaves_accept).performClick();
		mHost.waitFor(() -> text(lMark, R.id.txt_attendance_report_status).startsWith("Record logged"));
		Map<String, String> lRow = row(IN, "201");
		assertEquals("5", lRow.get("status"));
		assertEquals("Local", lRow.get("storename"));
		assertEquals("NoDemo :Doctor visit", lRow.get("message"));
	}

	@Test
	public void lockedUserCannotMark() throws Exception {
		setHour(11);
		setFix(mHost.mApp, 28.6139, 77.2090, 20f);
		mHost.login("2101", "deepak2101", "Stock").findViewById(R.id.btn_option_template_1).performClick();
		Activity lMenu = mHost.followStarted();
		lMenu.findViewById(R.id.btn_option_template_1).performClick();
		Activity lMark = mHost.followStarted();
		mHost.waitFor(() -> text(lMark, R.id.txt_attendance_report_status).startsWith("Locked:"));
		assertTrue(!lMark.findViewById(R.id.btn_processleaves_accept).isEnabled());
	}

	@Test
	public void offlineMarkKeepsTheSavedTime() throws Exception {
		setHour(9);
		setFix(mHost.mApp, 28.6139, 77.2090, 20f);
		mHost.launch(com.lordalix.cremica.svLoginScreen.class, null).findViewById(R.id.btn_Mark_offline).performClick();
		Activity lOffline = mHost.followStarted();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		lOffline.findViewById(R.id.btn_save_offline).performClick();
		mHost.waitFor(() -> mHost.mApp.getSharedPreferences("com.lordalix.cremica.app", 0)
				.getInt("OfflineCountLocation" + com.lordalix.cremica.utilities.svUtilities.getCompleteDate(), 0) == 1);
		setHour(11);
		Activity lMark = openFromMenu("201", "rahul201", R.id.btn_option_template_1);
		mHost.waitFor(() -> lMark.findViewById(R.id.btn_Mark_offline).isEnabled());
		String lSaved = ((Spinner) lMark.findViewById(R.id.spin_offlinedata)).getSelectedItem().toString();
		choose(lMark, R.id.spin_asset_assetname, "OD/Tour");
		((EditText) lMark.findViewById(R.id.txt_visit_remarks)).setText("Distributor meet");
		lMark.findViewById(R.id.btn_Mark_offline).performClick();
		mHost.waitFor(() -> text(lMark, R.id.txt_attendance_report_status).startsWith("Record logged"));
		Map<String, String> lRow = row(IN, "201");
		assertEquals("12", lRow.get("status"));
		assertEquals(lSaved.split("---")[2], lRow.get("time"));
		assertTrue(lRow.get("time").startsWith("3"));
		assertTrue(lRow.get("location").endsWith(",Offline Marked"));
	}

	@Test
	public void presentFarFromAnUnlockedOutletOpensTagging() throws Exception {
		setHour(11);
		setFix(mHost.mApp, 28.7041, 77.1025, 20f);
		svMarkAttedanceGPS lMark = (svMarkAttedanceGPS) openFromMenu("110", "ritu110", R.id.btn_option_template_1);
		mHost.waitFor(() -> lMark.findViewById(R.id.btn_processleaves_accept).isEnabled() && lMark.findViewById(114) != null);
		lMark.findViewById(R.id.btn_processleaves_accept).performClick();
		mHost.waitFor(() -> shadowOf(mHost.mApp).peekNextStartedActivity() != null);
		Intent lTag = shadowOf(mHost.mApp).getNextStartedActivity();
		assertEquals(com.lordalix.cremica.outlets.svTagLocation.class.getName(), lTag.getComponent().getClassName());
		assertEquals("TagLocation", lTag.getStringExtra("MarkType"));
		assertTrue(Double.parseDouble(lTag.getStringExtra("Distance")) > 10000);
		assertEquals("D1006", mHost.mApp.getSharedPreferences("com.lordalix.cremica.app", 0).getString("dooutletcode", ""));
		mHost.waitFor(() -> lMark.isFinishing()); // the worker thread finishes the screen just after starting the next
	}

	@Test
	public void checkStatusShowsTodaysMarkoutStatus() throws Exception {
		setHour(11);
		setFix(mHost.mApp, 28.6139, 77.2090, 20f);
		Activity lMark = openFromMenu("201", "rahul201", R.id.btn_option_template_1);
		lMark.findViewById(R.id.btn_mark_status).performClick();
		Activity lStatus = mHost.followStarted();
		assertEquals("Markout Status", lStatus.getTitle().toString());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		lStatus.findViewById(R.id.btn_stock_update).performClick();
		mHost.waitFor(() -> svAttendanceViewTest.page(lStatus).contains("Pending"));
		String lPage = svAttendanceViewTest.page(lStatus);
		assertTrue(lPage, lPage.contains("PJP Compliance %"));
		assertTrue(lPage.contains("75"));
	}
}
