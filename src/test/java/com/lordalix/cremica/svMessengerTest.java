package com.lordalix.cremica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.lordalix.cremica.svActivity.svMessengerLogs;
import com.lordalix.cremica.svActivity.svSMSMessageActivity;
import com.lordalix.cremica.utilities.svGCMListenerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Main menu "Messenger" of user 101: push registration, the device's row, test message to this phone, logs. */
@RunWith(RobolectricTestRunner.class)
public class svMessengerTest {

	svAppHost mHost;
	Activity mMenu;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
		// The phone has Play services installed.
		PackageInfo lPlay = new PackageInfo();
		lPlay.packageName = "com.google.android.gms";
		shadowOf(mHost.mApp.getPackageManager()).installPackage(lPlay);
		Activity lMain = mHost.login("101", "asha101", "General");
		lMain.findViewById(R.id.btn_option_template_11).performClick();
		mMenu = mHost.followStarted();
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	SharedPreferences prefs() {
		return mHost.mApp.getSharedPreferences("com.lordalix.cremica.app", 0);
	}

	Map<String, String> gcmRow(String pCode) {
		for (Map<String, String> lRow : mHost.mServer.rows("gcmlog", "1"))
			if (lRow.get("uin").equals(pCode))
				return lRow;
		return null;
	}

	Activity press(int pButton) throws Exception {
		mHost.waitFor(() -> gcmRow("101").get("gcmid").startsWith("APA91"));
		mMenu.findViewById(pButton).performClick();
		return mHost.followStarted();
	}

	@Test
	public void registerStoresThePushIdOnTheServer() throws Exception {
		mMenu.findViewById(R.id.btn_option_template_1).performClick();
		mHost.waitFor(() -> prefs().getString("gcmregistration_id", "").startsWith("APA91"));
		mHost.waitFor(() -> gcmRow("101").get("gcmid").startsWith("APA91"));
		assertEquals(prefs().getString("gcmregistration_id", ""), gcmRow("101").get("gcmid"));
		assertEquals("na", gcmRow("102").get("gcmid"));
	}

	@Test
	public void viewShowsTheRowOfThisDevice() throws Exception {
		Activity lView = press(R.id.btn_option_template_2);
		// Found by this device's push id; the menu shows only the UIN and MDTIME columns.
		mHost.waitFor(() -> svTTLedgerTest.html(lView, R.id.webViewData).contains("<td>UIN</td><td>101</td>"));
	}

	@Test
	public void logsShowTheUsersRow() throws Exception {
		Activity lLogs = press(R.id.btn_option_template_4);
		assertTrue(lLogs instanceof svMessengerLogs);
		mHost.waitFor(() -> svTTLedgerTest.html(lLogs, R.id.webViewData).contains("Asha Verma"));
		assertTrue(!svTTLedgerTest.html(lLogs, R.id.webViewData).contains("Ravi Kumar"));
	}

	@Test
	public void testMessageReachesThisPhoneAndOpensAsAMessage() throws Exception {
		press(R.id.btn_option_template_3);
		// Play services starts the app's push receiver; the host runs it as Android would.
		Intent[] lPush = new Intent[1];
		mHost.waitFor(() -> (lPush[0] = shadowOf(mHost.mApp).getNextStartedService()) != null);
		Robolectric.buildService(svGCMListenerService.class, lPush[0]).create().startCommand(0, 1);
		NotificationManager lNotices = (NotificationManager) mHost.mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification lNotice = shadowOf(lNotices).getAllNotifications().get(0);
		assertEquals("Messenger :101", lNotice.extras.getString(Notification.EXTRA_TITLE));
		Activity lMessage = mHost.launch(svSMSMessageActivity.class, shadowOf(lNotice.contentIntent).getSavedIntent());
		mHost.waitFor(() -> svTTLedgerTest.html(lMessage, R.id.webViewData).contains("Messenger Test Message.Have a nice day !!"));
	}
}
