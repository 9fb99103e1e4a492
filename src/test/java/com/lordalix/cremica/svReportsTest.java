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
import com.lordalix.cremica.menus.svSurveyMain;
import com.lordalix.cremica.reports.svAttendanceReportHourly;
import com.lordalix.cremica.reports.svReportAttendance;
import com.lordalix.cremica.reports.svReportsHiring;
import com.lordalix.cremica.reports.svReportsRTView;
import com.lordalix.cremica.reports.svReportsSalesMenu;
import com.lordalix.cremica.reports.svReportsSalesOutlet;
import com.lordalix.cremica.reports.svReportsSurveyMenu;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svReportPassport;
import com.lordalix.cremica.svActivity.svReportsDataCollectionMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		hasMarkedIn("101");
	}

	void hasMarkedIn(String pCode) {
		new svGoogleTokenServer(mHost.mApp, null).updateDataOnServer(
				"https://spreadsheets.google.com/feeds/list/" + com.lordalix.cremica.attendance.svMarkAttendanceTest.IN + "/2/private/full", "code=" + pCode,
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
		assertTrue(html(lAsm).contains("Karan Bedi"));
		Activity lTl = tap(lAsm, "performClick", "302");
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
		// The sales and stock tables are captioned as the other reports, not with the feed's column names.
		String[] lTertiaryCaptions = {"", "FTD Vol", "", "", "Stock Val", ""};
		for (int i = 0; i < 6; i++) {
			String lHtml = html(click(lTertiary, BUTTONS[i]));
			assertTrue(lHtml, lHtml.contains("Neha Gupta") && lHtml.contains(lTertiaryFigures[i])
					&& lHtml.contains(lTertiaryCaptions[i]));
		}
		Activity lSecondary = click(lAll, R.id.btn_option_template_1);
		assertTrue(lSecondary instanceof svReportsSecondaryMenu);
		String[] lSecondaryFigures = {"Marked", "4960000", "Not Marked", "Reportess", "140", "19"};
		String[] lSecondaryCaptions = {"", "", "", "", "Scanned", "Active"};
		for (int i = 0; i < 6; i++) {
			String lHtml = html(click(lSecondary, BUTTONS[i]));
			assertTrue(lHtml, lHtml.contains("Neha Gupta") && lHtml.contains(lSecondaryFigures[i])
					&& lHtml.contains(lSecondaryCaptions[i]));
		}
	}

	static final int[] BUTTONS = {R.id.btn_option_template_1, R.id.btn_option_template_2, R.id.btn_option_template_3,
			R.id.btn_option_template_4, R.id.btn_option_template_5, R.id.btn_option_template_6};

	@Test
	public void teamLeaderOpensAttendanceAndActivationsAtOwnTeam() throws Exception {
		Activity lTertiary = click(reportsMenu("201", "rahul201"), R.id.btn_option_template_2);
		String lHtml = html(click(lTertiary, R.id.btn_option_template_1));
		assertTrue(lHtml, lHtml.contains("ISD") && lHtml.contains("Kiran Patil") && !lHtml.contains("Neha Gupta"));
		lHtml = html(click(lTertiary, R.id.btn_option_template_6));
		assertTrue(lHtml, lHtml.contains("Kiran Patil") && lHtml.contains("Anil Joshi"));
	}

	/** The ZSM opens each tertiary report at level 3 (her ASM(T)s), each secondary one at level 3 (her RSMs; the PJP drills the tertiary levels). */
	@Test
	public void zsmOpensEachReportAtHerLevel() throws Exception {
		Activity lAll = reportsMenu("401", "neha401");
		Activity lTertiary = click(lAll, R.id.btn_option_template_2);
		for (int i = 0; i < 6; i++) {
			String lHtml = html(click(lTertiary, BUTTONS[i]));
			assertTrue(i + lHtml, lHtml.contains("Karan Bedi") && !lHtml.contains("Neha Gupta"));
		}
		Activity lSecondary = click(lAll, R.id.btn_option_template_1);
		for (int i = 0; i < 6; i++) {
			String lHtml = html(click(lSecondary, BUTTONS[i]));
			assertTrue(i + lHtml, lHtml.contains(i == 2 ? "Karan Bedi" : "Arjun Das") && !lHtml.contains("Neha Gupta"));
		}
	}

	/** The FFH opens each tertiary report at level 4 (his team leaders). */
	@Test
	public void ffhOpensEachTertiaryReportAtHisLevel() throws Exception {
		Activity lTertiary = click(reportsMenu("302", "karan302"), R.id.btn_option_template_2);
		for (int i = 0; i < 6; i++) {
			String lHtml = html(click(lTertiary, BUTTONS[i]));
			assertTrue(i + lHtml, lHtml.contains("Rahul Mehta") && !lHtml.contains("Karan Bedi"));
		}
	}

	/** Taps a secondary visit row: its bridge takes the row's code Base64-encoded. */
	Activity tapVisit(Activity pReport, String pCode) throws Exception {
		return tap(pReport, "performClick", Base64.encodeToString(pCode.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
	}

	@Test
	public void secondaryReportsDrillFromZoneToTheTsmsRows() throws Exception {
		hasMarkedIn("301");
		Activity lSecondary = click(reportsMenu("901", "vikas901"), R.id.btn_option_template_1);
		Activity lSales = click(lSecondary, R.id.btn_option_template_2);
		html(lSales);
		Activity lRsm = tap(lSales, "performClick", "401");
		assertTrue(html(lRsm).contains("Arjun Das"));
		Activity lAsm = tap(lRsm, "performClick", "4201");
		assertTrue(html(lAsm).contains("Arvind Reddy"));
		Activity lTsm = tap(lAsm, "performClick", "2201");
		String lTsms = html(lTsm);
		assertTrue(lTsms, lTsms.contains("Sunita Rao") && lTsms.contains("Priya Iyer"));
		Activity lRow = tap(lTsm, "performClick", "301");
		assertTrue(html(lRow).contains("2976000"));
		String lOutlets = html(tap(lRow, "performClick", "301"));
		assertTrue(lOutlets, lOutlets.contains("Karol Bagh"));

		Activity lVisits = click(lSecondary, R.id.btn_option_template_4);
		html(lVisits);
		for (String lCode : new String[] {"401", "4201", "2201", "301"}) {
			lVisits = tapVisit(lVisits, lCode);
			html(lVisits);
		}
		assertTrue(html(lVisits).contains("Sunita Rao"));
		lOutlets = html(tapVisit(lVisits, "301"));
		assertTrue(lOutlets, lOutlets.contains("Karol Bagh"));

		for (int lButton : new int[] {R.id.btn_option_template_5, R.id.btn_option_template_6}) {
			Activity lLevel = click(lSecondary, lButton);
			html(lLevel);
			for (int i = 0; i < 4; i++) {
				lLevel = tap(lLevel, "performClick", "0");
				html(lLevel);
			}
			String lDealers = html(lLevel);
			assertTrue(lDealers, lDealers.contains("Dealer") && lDealers.contains("Gupta Mobiles"));
		}

		Activity lAttendance = click(lSecondary, R.id.btn_option_template_1);
		html(lAttendance);
		for (String lCode : new String[] {"401", "4201", "2201"}) {
			lAttendance = tap(lAttendance, "performClick", lCode);
			html(lAttendance);
		}
		assertTrue(html(lAttendance).contains("Priya Iyer"));
		String lPerson = html(tap(lAttendance, "performClick", "301"));
		assertTrue(lPerson, lPerson.contains("Sunita Rao") && lPerson.contains("Andheri East Mumbai"));
	}

	@Test
	public void secondaryPjpOpensAtTheRsmsLevelUnderAllItsHeaders() throws Exception {
		Activity lPjp = click(click(reportsMenu("4201", "arjun4201", "SAP"), R.id.btn_option_template_1), R.id.btn_option_template_3);
		String lHtml = html(lPjp);
		assertTrue(lHtml, lHtml.contains("Arvind Reddy") && lHtml.indexOf(">Total<") < lHtml.indexOf("Arvind Reddy"));
		String lTsms = html(tap(lPjp, "performClick", "2201"));
		assertTrue(lTsms, lTsms.contains("Sunita Rao") && lTsms.contains("Priya Iyer"));
	}

	@Test
	public void cditTeamLeaderOpensTheIsaLevelWhichIsTheLast() throws Exception {
		Activity lCdit = click(reportsMenu("6201", "lata6201", "CDIT"), R.id.btn_option_template_5);
		String lHtml = html(lCdit);
		assertTrue(lHtml, lHtml.contains("ISA") && lHtml.contains("Rohan Sen"));
		assertEquals(null, tap(lCdit, "performClick", "0"));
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
		assertTrue(lHtml, lHtml.contains("TSM") && lHtml.contains("Priya Iyer") && !lHtml.contains("Sunita Rao"));
	}

	/** A report screen nothing in the app starts, launched after login as the phone would, with the extras it reads. */
	Activity launched(String pCode, String pPassword, Class<? extends Activity> pScreen, Intent pIntent) throws Exception {
		mHost.login(pCode, pPassword, "General");
		return mHost.launch(pScreen, pIntent);
	}

	/** Presses Get Data and returns the table the screen then shows. */
	String getData(Activity pReport, String pExpected) throws Exception {
		svScreens.click(pReport, R.id.btn_stock_update);
		mHost.waitFor(() -> svScreens.html(pReport).contains(pExpected));
		return svScreens.html(pReport);
	}

	@Test
	public void surveyReportsListTheFfhsPendingAnswers() throws Exception {
		Activity lMenu = launched("302", "karan302", svReportsSurveyMenu.class, new Intent());
		Activity lPending = click(lMenu, R.id.btn_option_template_3);
		assertTrue(getData(lPending, "Kiran Patil").contains("Meera Nair"));
	}

	@Test
	public void rtViewShowsTheTeamLeadersAssessmentsOfTheDay() throws Exception {
		Activity lSurvey = launched("201", "rahul201", svSurveyMain.class, new Intent());
		Activity lView = click(lSurvey, R.id.btn_option_template_7);
		assertTrue(lView instanceof svReportsRTView);
		assertTrue(getData(lView, "Asha Verma").contains("Needs demo practice"));
		// Feedback opens the grievance menu.
		assertTrue(click(lSurvey, R.id.btn_option_template_2) instanceof com.lordalix.cremica.menus.svGrievanceMenu);
	}

	@Test
	public void salesMenuAndMonthlySalesReportOpenOnTheSeededBooks() throws Exception {
		Activity lMenu = launched("901", "vikas901", svReportsSalesMenu.class, new Intent().putExtra("type", "GT"));
		assertTrue(getData(click(lMenu, R.id.btn_option_template_1), "Karan Bedi").contains("1650000"));
		// The CDMA report reads the day book of the chosen day.
		Activity lCdma = click(lMenu, R.id.btn_option_template_7);
		((android.widget.Spinner) lCdma.findViewById(R.id.spin_days)).setSelection(2);
		((android.widget.Spinner) lCdma.findViewById(R.id.spin_colors)).setSelection(10);
		((android.widget.Spinner) lCdma.findViewById(R.id.spin_year)).setSelection(2026 - 2014);
		getData(lCdma, "10:15 AM");
		Intent lIntent = new Intent().putExtra("type", "GT").putExtra("Sheet", "tl").putExtra("Query", "")
				.putExtra("Columnvalues", "").putExtra("Selector", "Date").putExtra("OnlyQuery", true).putExtra("Title", "Sales Report");
		Activity lReport = mHost.launch(svReportsSalesOutlet.class, lIntent);
		assertTrue(getData(lReport, "Rahul Mehta").contains("1650000"));
		// An ISA's monthly report holds her own row.
		Activity lIsa = launched("101", "asha101", svReportsSalesMenu.class, new Intent().putExtra("type", "GT"));
		assertTrue(getData(click(lIsa, R.id.btn_option_template_6), "Asha Verma").contains("416000"));
	}

	@Test
	public void attendanceAndHiringReportsOpenOnTheSeededBooks() throws Exception {
		Activity lAttendance = launched("901", "vikas901", svReportAttendance.class, new Intent().putExtra("Book", "report_attendance")
				.putExtra("Sheet", "ffh").putExtra("Query", "").putExtra("Columnvalues", "").putExtra("Fixed", true).putExtra("NoSelector", true));
		mHost.waitFor(() -> svAppHost.visibleTexts(lAttendance).contains("Karan Bedi"));
		assertTrue(svAppHost.visibleTexts(lAttendance).contains("67"));
		Activity lHiring = mHost.launch(svReportsHiring.class, new Intent().putExtra("Book", "hiringreport").putExtra("Sheet", "data")
				.putExtra("Query", "").putExtra("Columnvalues", "").putExtra("Selector", "Date").putExtra("OnlyQuery", true));
		assertTrue(getData(lHiring, "Nikhil Arora").contains("Simran Kaur"));
	}

	@Test
	public void isaAttendanceShowsOwnMarkIn() throws Exception {
		ashaHasMarkedIn();
		Activity lMenu = reportsMenu("101", "asha101");
		assertTrue(lMenu instanceof svReportsMenu);
		String lHtml = html(click(lMenu, R.id.btn_option_template_1));
		assertTrue(lHtml, lHtml.contains("Mark In Time") && lHtml.contains("09:30") && lHtml.contains("Andheri East Mumbai"));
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

	/**
	 * svReportsDataCollectionMain has no caller in the code; it is opened as its own screen after login.
	 * On a 320 dp phone every column, the names included, has room and stays within its row.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void passportReportsShowTheirColumnsAndRows() throws Exception {
		mHost.login("101", "asha101", "General");
		Activity lMenu = mHost.launch(svReportsDataCollectionMain.class, new Intent());
		String[][] lExpected = {{"FFH\nName", "Sunita Rao", "32"}, {"TL\nName", "Vivek Rana", "Pending"}, {"Passports\nLeft", "Nair Digital World", "6"}};
		for (int i = 0; i < 3; i++) {
			Activity lReport = click(lMenu, R.id.class.getField("btn_option_template_" + (i + 1)).getInt(null));
			assertTrue(lReport instanceof svReportPassport);
			mHost.waitFor(() -> svScreens.status(lReport).equals("Data Extracted."));
			String lTexts = svAppHost.visibleTexts(lReport);
			for (String lText : lExpected[i])
				assertTrue(lText, lTexts.contains(lText + "\n"));
			mHost.idle();
			android.view.ViewGroup lTable = lReport.findViewById(R.id.layout_stock_table);
			if (i == 0) {
				// Get Details draws the report anew instead of adding it again below.
				int lCount = lTable.getChildCount();
				((android.widget.EditText) lReport.findViewById(R.id.txtMessageStatus)).setText("");
				svScreens.click(lReport, R.id.btn_stock_update);
				mHost.waitFor(() -> svScreens.status(lReport).equals("Data Extracted."));
				mHost.idle();
				assertEquals(lCount, lTable.getChildCount());
			}
			android.widget.TableRow lRow = (android.widget.TableRow) lTable.getChildAt(1);
			for (int j = 0; j < lRow.getChildCount(); j++)
				assertTrue(lExpected[i][0] + " column " + j, lRow.getChildAt(j).getWidth() > 20 && lRow.getChildAt(j).getRight() <= lRow.getWidth());
		}
	}
}
