package com.lordalix.cremica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.util.Base64;
import android.webkit.WebView;

import com.lordalix.cremica.menus.svReportsAllMenu;
import com.lordalix.cremica.menus.svReportsMenu;
import com.lordalix.cremica.menus.svReportsSecondaryMenu;
import com.lordalix.cremica.reports.svAttendanceReportHourly;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svReportPassport;
import com.lordalix.cremica.svActivity.svReportsDataCollectionMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

/** The report menus and the drill-down reports they open (stubs/data/report_*.tsv). */
@RunWith(RobolectricTestRunner.class)
public class svReportsTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	/** Logs in and presses the main menu's "Reports" tile. */
	Activity reportsMenu(String pCode, String pPassword) throws Exception {
		return reportsMenu(pCode, pPassword, "General");
	}

	Activity reportsMenu(String pCode, String pPassword, String pDepartment) throws Exception {
		mHost.login(pCode, pPassword, pDepartment).findViewById(R.id.btn_option_template_8).performClick();
		return mHost.followStarted();
	}

	Activity click(Activity pScreen, int pButton) throws Exception {
		pScreen.findViewById(pButton).performClick();
		return mHost.followStarted();
	}

	/** The HTML the report screen shows, once it has loaded. */
	String html(Activity pReport) throws Exception {
		WebView lView = pReport.findViewById(R.id.webViewData);
		mHost.waitFor(() -> shadowOf(lView).getLastLoadData() != null);
		return new String(Base64.decode(shadowOf(lView).getLastLoadData().data, Base64.DEFAULT));
	}

	/** Taps a link of the report's table, as its JavaScript bridge "ok" would pass it on. */
	Activity tap(Activity pReport, String pMethod, String pCode) throws Exception {
		Object lBridge = shadowOf((WebView) pReport.findViewById(R.id.webViewData)).getJavascriptInterface("ok");
		Method lMethod = lBridge.getClass().getMethod(pMethod, String.class);
		lMethod.setAccessible(true);
		lMethod.invoke(lBridge, pCode);
		return mHost.followStarted();
	}

	/** Asha's mark-in, as the mark-in job writes it into the sheetinurl row. */
	void ashaHasMarkedIn() {
		new svGoogleTokenServer(mHost.mApp, null).updateDataOnServer(
				"https://spreadsheets.google.com/feeds/list/" + com.lordalix.cremica.attendance.svMarkAttendanceTest.IN + "/2/private/full", "code=101",
				Arrays.asList("status", "time", "location"),
				Arrays.asList("30", "34200", "19.0760,72.8777,12.0,Andheri East Mumbai"), Arrays.asList());
	}

	@Test
	public void attendanceDrillsDownFromZoneToThePersonsMarkIn() throws Exception {
		ashaHasMarkedIn();
		Activity lAll = reportsMenu("901", "vikas901");
		assertTrue(lAll instanceof svReportsAllMenu);
		Activity lReport = click(click(lAll, R.id.btn_option_template_2), R.id.btn_option_template_1);
		assertTrue(lReport instanceof svAttendanceReportHourly);
		String lZones = html(lReport);
		assertTrue(lZones, lZones.contains("ZSM") && lZones.contains("Neha Gupta"));
		Activity lAsm = tap(lReport, "performClick", "401");
		assertTrue(html(lAsm).contains("Sunita Rao"));
		Activity lTl = tap(lAsm, "performClick", "301");
		assertTrue(html(lTl).contains("Rahul Mehta"));
		Activity lIsd = tap(lTl, "performClick", "201");
		String lTeam = html(lIsd);
		assertTrue(lTeam, lTeam.contains("ISD") && lTeam.contains("Asha Verma") && lTeam.contains("Anil Joshi"));
		String lPerson = html(tap(lIsd, "performView", "101"));
		assertTrue(lPerson, lPerson.contains("Asha Verma") && lPerson.contains("Sharma Electronics")
				&& lPerson.contains("Andheri East Mumbai") && lPerson.contains("09:30"));
	}

	@Test
	public void everyReportButtonOpensItsSummary() throws Exception {
		Activity lAll = reportsMenu("901", "vikas901");
		assertTrue(html(click(lAll, R.id.btn_option_template_5)).contains("1845000"));
		Activity lTertiary = click(lAll, R.id.btn_option_template_2);
		assertTrue(lTertiary instanceof svReportsMenu);
		String[] lTertiaryFigures = {"Not", "1650000", "Jr ISA", "Target Visits", "640000", "Act Vol"};
		for (int i = 0; i < 6; i++) {
			String lHtml = html(click(lTertiary, BUTTONS[i]));
			assertTrue(lHtml, lHtml.contains("Neha Gupta") && lHtml.contains(lTertiaryFigures[i]));
		}
		Activity lSecondary = click(lAll, R.id.btn_option_template_1);
		assertTrue(lSecondary instanceof svReportsSecondaryMenu);
		String[] lSecondaryFigures = {"Marked", "4960000", "Not Marked", "Reportess", "140", "19"};
		for (int i = 0; i < 6; i++) {
			String lHtml = html(click(lSecondary, BUTTONS[i]));
			assertTrue(lHtml, lHtml.contains("Arjun Das") && lHtml.contains(lSecondaryFigures[i]));
		}
	}

	static final int[] BUTTONS = {R.id.btn_option_template_1, R.id.btn_option_template_2, R.id.btn_option_template_3,
			R.id.btn_option_template_4, R.id.btn_option_template_5, R.id.btn_option_template_6};

	@Test
	public void teamLeaderOpensAttendanceAtOwnTeam() throws Exception {
		Activity lTertiary = click(reportsMenu("201", "rahul201"), R.id.btn_option_template_2);
		String lHtml = html(click(lTertiary, R.id.btn_option_template_1));
		assertTrue(lHtml, lHtml.contains("ISD") && lHtml.contains("Kiran Patil") && !lHtml.contains("Neha Gupta"));
	}

	@Test
	public void teamLeaderDeploymentDrillsToAnIsdsMarkIn() throws Exception {
		ashaHasMarkedIn();
		Activity lTl = click(click(reportsMenu("201", "rahul201"), R.id.btn_option_template_2), R.id.btn_option_template_3);
		assertTrue(html(lTl).contains("Rahul Mehta"));
		Activity lIsd = tap(lTl, "performClick", "201");
		String lTeam = html(lIsd);
		assertTrue(lTeam, lTeam.contains("ISD") && lTeam.contains("Pooja Shah"));
		String lPerson = html(tap(lIsd, "performClick", "101"));
		assertTrue(lPerson, lPerson.contains("Mark In Time") && lPerson.contains("Sharma Electronics"));
	}

	@Test
	public void tsmOpensSecondaryAttendanceAtOwnRow() throws Exception {
		Activity lSecondary = click(reportsMenu("4101", "priya4101", "SAP"), R.id.btn_option_template_1);
		String lHtml = html(click(lSecondary, R.id.btn_option_template_1));
		assertTrue(lHtml, lHtml.contains("TSM") && lHtml.contains("Priya Iyer"));
	}

	@Test
	public void isaAttendanceWithoutOwnRowSaysNoData() throws Exception {
		Activity lMenu = reportsMenu("101", "asha101");
		assertTrue(lMenu instanceof svReportsMenu);
		lMenu.findViewById(R.id.btn_option_template_1).performClick();
		mHost.followStarted();
		mHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertEquals("No Data Found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void isaActivationOpensTheImeiList() throws Exception {
		Activity lReport = click(reportsMenu("101", "asha101"), R.id.btn_option_template_6);
		assertTrue(html(lReport).contains("Asha Verma"));
		Activity lList = tap(lReport, "performClick", "101");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		lList.findViewById(R.id.btn_stock_update).performClick();
		String lHtml = html(lList);
		assertTrue(lHtml, lHtml.contains("Activated On") && lHtml.contains("356938035643809")
				&& lHtml.contains("356938035643817") && !lHtml.contains("490154203237518"));
	}

	/** Opens the stock menu's "DP List" and presses Get Data; the list it reads is kept in a cache file. */
	Activity dpList(Activity pStock) throws Exception {
		Activity lList = click(pStock, R.id.btn_option_template_2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		lList.findViewById(R.id.btn_stock_update).performClick();
		return lList;
	}

	@Test
	public void clearCacheDropsTheStoredListSoTheNextOpeningReadsTheServer() throws Exception {
		Activity lStock = click(mHost.login("101", "asha101", "General"), R.id.btn_option_template_3);
		assertTrue(html(dpList(lStock)).contains("8500"));
		java.util.Calendar lNow = java.util.Calendar.getInstance();
		new svGoogleTokenServer(mHost.mApp, null).updateDataOnServer("https://spreadsheets.google.com/feeds/list/dplist"
				+ (lNow.get(java.util.Calendar.MONTH) + 1) + "_" + lNow.get(java.util.Calendar.YEAR) + "/data/private/full",
				"product=\"Redmi 13C\"", Arrays.asList("price"), Arrays.asList("8650"), Arrays.asList());
		Activity lStale = dpList(lStock);
		assertTrue(html(lStale).contains("8500"));
		shadowOf(lStale).clickMenuItem(Menu.FIRST + 4);
		assertEquals("Cache Cleared", ShadowToast.getTextOfLatestToast());
		String lNew = html(dpList(lStock));
		assertTrue(lNew, lNew.contains("8650") && !lNew.contains("8500"));
	}

	/** svReportsDataCollectionMain has no caller in the code; it is opened as its own screen after login. */
	@Test
	public void passportReportsShowTheirColumnsAndRows() throws Exception {
		mHost.login("101", "asha101", "General");
		Activity lMenu = mHost.launch(svReportsDataCollectionMain.class, new Intent());
		String[][] lExpected = {{"FFH Name", "Sunita Rao", "32"}, {"TL Name", "Vivek Rana", "Pending"}, {"Passports Left", "Nair Digital World", "6"}};
		for (int i = 0; i < 3; i++) {
			Activity lReport = click(lMenu, R.id.class.getField("btn_option_template_" + (i + 1)).getInt(null));
			assertTrue(lReport instanceof svReportPassport);
			mHost.waitFor(() -> svScreens.status(lReport).equals("Data Extracted."));
			String lTexts = svAppHost.visibleTexts(lReport);
			for (String lText : lExpected[i])
				assertTrue(lText, lTexts.contains(lText + "\n"));
		}
	}
}
