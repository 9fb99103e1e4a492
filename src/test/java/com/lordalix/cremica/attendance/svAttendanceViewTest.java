package com.lordalix.cremica.attendance;

import static com.lordalix.cremica.attendance.svMarkAttendanceTest.choose;
import static com.lordalix.cremica.attendance.svMarkAttendanceTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svAppHost;
import com.lordalix.cremica.utilities.svUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class svAttendanceViewTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	Activity openFromMenu(String pCode, String pPassword, int pButton) throws Exception {
		mHost.login(pCode, pPassword, "General").findViewById(R.id.btn_option_template_1).performClick();
		Activity lMenu = mHost.followStarted();
		lMenu.findViewById(pButton).performClick();
		return mHost.followStarted();
	}

	/** The page the screen's WebView shows now ("" before any). */
	static String page(Activity pScreen) {
		org.robolectric.shadows.ShadowWebView.LoadData lData = shadowOf((WebView) pScreen.findViewById(R.id.webViewData)).getLastLoadData();
		return lData == null ? "" : new String(Base64.decode(lData.data, Base64.DEFAULT));
	}

	static void getData(Activity pScreen) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		pScreen.findViewById(R.id.btn_stock_update).performClick();
	}

	/** On a 320 dp phone, where the employee list must leave the day, month and year on screen. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void viewInShowsTheDayOfATeamMember() throws Exception {
		Activity lView = openFromMenu("201", "rahul201", R.id.btn_option_template_7);
		assertEquals("View In Attendance", lView.getTitle().toString());
		mHost.waitFor(() -> ((Spinner) lView.findViewById(R.id.spin_employeelist)).getCount() > 1);
		choose(lView, R.id.spin_employeelist, "101,Asha Verma,Sharma Electronics-D1001");
		choose(lView, R.id.spin_days, "27");
		choose(lView, R.id.spin_colors, "November");
		choose(lView, R.id.spin_year, "2026");
		mHost.idle();
		assertEquals("", svAppHost.offScreen(lView));
		getData(lView);
		mHost.waitFor(() -> page(lView).contains("Asha Verma"));
		String lPage = page(lView);
		assertTrue(lPage, lPage.contains("<td>Mark In Status</td><td>Photo Sent</td>"));
		assertTrue(lPage.contains("<td>TL Mark In Status</td><td>Approved</td>"));
		assertTrue(lPage.contains("<td>Mark In Time</td><td>10:35</td>"));
		assertTrue(lPage.contains("28.6139"));
	}

	@Test
	public void viewOfADayWithoutSheetSaysSo() throws Exception {
		Activity lView = openFromMenu("101", "asha101", R.id.btn_option_template_7);
		mHost.waitFor(() -> ((Spinner) lView.findViewById(R.id.spin_employeelist)).getCount() > 0);
		choose(lView, R.id.spin_days, "26");
		choose(lView, R.id.spin_colors, "November");
		choose(lView, R.id.spin_year, "2026");
		getData(lView);
		mHost.waitFor(() -> dialog().length() > 0);
		assertEquals("Unable to Fetch Data.", dialog());
		assertEquals("", page(lView));
	}

	@Test
	public void albumShowsTodaysTeamPhotos() throws Exception {
		Activity lAlbum = openFromMenu("201", "rahul201", R.id.btn_option_template_10);
		mHost.waitFor(() -> page(lAlbum).contains("Ravi Kumar"));
		String lPage = page(lAlbum);
		assertTrue(lPage, lPage.contains("<img src=\"data:image/jpeg;base64,AAAA\">"));
		assertTrue(lPage.contains("Name : Meera Nair<br>\nStatus : Photo Sent<br>\nTL Status : Absent<br>"));
		assertTrue(lPage.contains("TL Time : 11:15"));
		assertTrue(lPage.contains("center=28.5355,77.391"));
	}

	/** Taps an action icon of the team page (its JavaScript call) and answers the input box. */
	void action(Activity pTeam, String pCall, String pCode, String pAnswer) throws Exception {
		Object lInterface = shadowOf((WebView) pTeam.findViewById(R.id.webViewData)).getJavascriptInterface("ok");
		java.lang.reflect.Method lMethod = lInterface.getClass().getMethod(pCall, String.class);
		lMethod.setAccessible(true);
		lMethod.invoke(lInterface, pCode);
		AlertDialog lBox = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(lBox).getView()).setText(pAnswer);
		lBox.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mHost.waitFor(() -> {
			java.util.List<android.app.Dialog> lShown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
			for (int i = lShown.indexOf(lBox) + 1; i < lShown.size(); i++)
				if (!(lShown.get(i) instanceof android.app.ProgressDialog))
					return true;
			return false;
		});
	}

	@Test
	public void myTeamListsOpensAndActsOnMembers() throws Exception {
		Activity lTeam = openFromMenu("301", "sunita301", R.id.btn_option_template_9);
		mHost.waitFor(() -> page(lTeam).contains("Rahul Mehta"));
		assertFalse(page(lTeam).contains("performUnlock"));
		Object lInterface = shadowOf((WebView) lTeam.findViewById(R.id.webViewData)).getJavascriptInterface("ok");
		java.lang.reflect.Method lClick = lInterface.getClass().getMethod("performClick", String.class);
		lClick.setAccessible(true);
		lClick.invoke(lInterface, "201");
		Activity lLevel2 = mHost.followStarted();
		mHost.waitFor(() -> page(lLevel2).contains("Asha Verma"));
		assertTrue(page(lLevel2).contains("Kiran Patil"));

		action(lLevel2, "performUnlock", "104", "Documents received");
		assertEquals("Data Updated.Logging on server.", dialog());
		assertEquals("Normal", user("104").get("spalert"));
		List<Map<String, String>> lRows = mHost.mServer.rows("SPREADSHEET_ID", "1");
		Map<String, String> lLog = lRows.get(lRows.size() - 1);
		assertEquals("104", lLog.get("uin"));
		assertEquals("301", lLog.get("roid"));
		assertEquals("Documents received", lLog.get("remarks"));

		action(lLevel2, "performReset", "102", "1abc");
		assertEquals("Password cannot start with number", dialog());
		action(lLevel2, "performReset", "102", "test1234");
		assertEquals("Choose Different password.test1234 Cannot be Password", dialog());
		action(lLevel2, "performReset", "102", "kumar2026");
		assertEquals("Password reset", dialog());
		assertEquals("kumar2026", user("102").get("password"));
		assertEquals("sunita301", mHost.mApp.getSharedPreferences("com.lordalix.cremica.app", 0).getString("lastpassword", ""));

		action(lLevel2, "performMessage", "103", "Please call me");
		assertEquals("Message Sent.", dialog());
	}

	Map<String, String> user(String pCode) {
		for (Map<String, String> lRow : mHost.mServer.rows("login0", "1"))
			if (lRow.get("code").equals(pCode))
				return lRow;
		return null;
	}
}
