package com.lordalix.cremica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.lordalix.cremica.menus.svMainMenuAdmin;
import com.lordalix.cremica.menus.svMainMenuAdminTT;
import com.lordalix.cremica.offline.svOfflineAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jakarta.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class svLoginScreenTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	SharedPreferences prefs() {
		return mHost.mApp.getSharedPreferences("com.lordalix.cremica.app", 0);
	}

	String status(Activity pScreen) {
		return ((EditText) pScreen.findViewById(R.id.txtMessageStatus)).getText().toString();
	}

	@Test
	public void loginOpensMainMenuAndStoresTheUser() throws Exception {
		Activity lMenu = mHost.login("101", "asha101", "General");
		assertTrue(lMenu instanceof svMainMenuAdmin);
		assertEquals("Asha Verma", prefs().getString("name", ""));
		assertEquals("ISA", prefs().getString("type", ""));
		assertEquals(201, prefs().getInt("sssid", 0));
		assertEquals(0, prefs().getInt("department", -1));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		svLoginScreen lLogin = mHost.typeLogin("101", "nope", "General");
		mHost.waitFor(() -> status(lLogin).length() > 0 && !status(lLogin).startsWith("Server"));
		assertEquals("Check Id/Password/Department", status(lLogin));
		assertNull(shadowOf(mHost.mApp).getNextStartedActivity());
		assertEquals("error", prefs().getString("code", ""));
	}

	@Test
	public void code501OfDepartment6OpensTheLedgerMenu() throws Exception {
		assertTrue(mHost.login("501", "tarun501", "CDIT") instanceof svMainMenuAdminTT);
	}

	/** The new password that the reset mail gives, after checking that it is what the sheet now holds. */
	String mailedPassword(MimeMessage pMail, String pSheet, String pOld) throws Exception {
		String lBody = com.icegreen.greenmail.util.GreenMailUtil.getBody(pMail).trim();
		assertTrue(lBody, lBody.startsWith("Your Password is "));
		String lPassword = lBody.substring("Your Password is ".length()).trim();
		assertNotEquals(pOld, lPassword);
		assertTrue(mHost.mServer.rows(pSheet, "1").stream().anyMatch(r -> r.get("password").equals(lPassword)));
		return lPassword;
	}

	@Test
	public void forgotPasswordMailsANewPassword() throws Exception {
		svLoginScreen lLogin = mHost.launch(svLoginScreen.class, null);
		((EditText) lLogin.findViewById(R.id.userName)).setText("101");
		lLogin.findViewById(R.id.resetpassword).performClick();
		mHost.waitFor(() -> mHost.mMail.getReceivedMessages().length == 1);
		MimeMessage lMail = mHost.mMail.getReceivedMessages()[0];
		assertEquals("asha.verma@example.com", lMail.getAllRecipients()[0].toString());
		assertTrue(mHost.login("101", mailedPassword(lMail, "login0", "asha101"), "General") instanceof svMainMenuAdmin);
	}

	@Test
	public void forgotPasswordLooksInTheCheckedDepartment() throws Exception {
		svLoginScreen lLogin = mHost.launch(svLoginScreen.class, null);
		((EditText) lLogin.findViewById(R.id.userName)).setText("2101");
		lLogin.findViewById(R.id.radio_department_stock).performClick();
		lLogin.findViewById(R.id.resetpassword).performClick();
		mHost.waitFor(() -> mHost.mMail.getReceivedMessages().length == 1);
		MimeMessage lMail = mHost.mMail.getReceivedMessages()[0];
		assertEquals("deepak.sharma@example.com", lMail.getAllRecipients()[0].toString());
		mailedPassword(lMail, "login2", "deepak2101");
	}

	@Test
	public void lockAndAlertCommandsShowTheirTextInsteadOfTheMenu() throws Exception {
		mHost.typeLogin("104", "kiran104", "General");
		mHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertEquals(prefs().getString("superlock", ""),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(mHost.mApp).getNextStartedActivity());
		ShadowAlertDialog.reset();
		mHost.typeLogin("103", "meera103", "General");
		mHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Alert"));
		assertNull(shadowOf(mHost.mApp).getNextStartedActivity());
	}

	@Test
	public void markOfflineOpensTheOfflineScreen() throws Exception {
		svLoginScreen lLogin = mHost.launch(svLoginScreen.class, null);
		lLogin.findViewById(R.id.btn_Mark_offline).performClick();
		assertEquals(svOfflineAddress.class.getName(),
				shadowOf(mHost.mApp).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterStartLogsInAgainInTheSameDepartment() throws Exception {
		mHost.login("6101", "rohan6101", "CDIT");
		long lSevenHoursAgo = System.currentTimeMillis() / 1000 - 7 * 3600;
		prefs().edit().putString("lastupdatelogin", "" + lSevenHoursAgo).putString("name", "").commit();
		mHost.launch(svLoginScreen.class, null);
		mHost.waitFor(() -> shadowOf(mHost.mApp).peekNextStartedActivity() != null);
		assertTrue(mHost.followStarted() instanceof svMainMenuAdmin);
		assertEquals("Rohan Sen", prefs().getString("name", ""));
		assertEquals(6, prefs().getInt("department", -1));
	}

	@Test
	public void laterStartResyncsTheServerSettings() throws Exception {
		mHost.login("201", "rahul201", "General");
		prefs().edit().putString("lasttokenchecktime", "0").remove("sheetinurl").commit();
		mHost.launch(svLoginScreen.class, null);
		mHost.waitFor(() -> shadowOf(mHost.mApp).peekNextStartedActivity() != null);
		assertTrue(mHost.followStarted() instanceof svMainMenuAdmin);
		assertTrue(prefs().getString("sheetinurl", "").endsWith("/feeds/list/" + com.lordalix.cremica.attendance.svMarkAttendanceTest.IN + "/2/private/full"));
	}
}
