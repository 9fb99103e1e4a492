package com.lordalix.cremica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;
import android.webkit.WebView;

import com.lordalix.cremica.menus.svReportsAllMenu;
import com.lordalix.cremica.menus.svReportsMenu;
import com.lordalix.cremica.menus.svReportsSecondaryMenu;
import com.lordalix.cremica.reports.svAttendanceReportHourly;
import com.lordalix.cremica.servers.svGoogleTokenServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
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
		mHost.login(pCode, pPassword, "General").findViewById(R.id.btn_option_template_8).performClick();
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

	@Test
	public void attendanceDrillsDownFromZoneToThePersonsMarkIn() throws Exception {
		// Asha has marked in (the row the mark-in job writes into sheetinurl).
		new svGoogleTokenServer(mHost.mApp, null).updateDataOnServer(
				"https://spreadsheets.google.com/feeds/list/attendance_in/2/private/full", "code=101",
				Arrays.asList("status", "time", "location"),
				Arrays.asList("30", "34200", "19.0760,72.8777,12.0,Andheri East Mumbai"), Arrays.asList());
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
}
