package com.lordalix.cremica.outlets;

import static com.lordalix.cremica.outlets.svOutletsHost.getData;
import static com.lordalix.cremica.outlets.svOutletsHost.html;
import static com.lordalix.cremica.outlets.svOutletsHost.open;
import static com.lordalix.cremica.outlets.svOutletsHost.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lordalix.cremica.R;
import com.lordalix.cremica.pjp.svPJPCheck;
import com.lordalix.cremica.svAppHost;
import com.lordalix.cremica.visits.svMyVisits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The visit and journey-plan views, with today's visits and this month's plan of TSM 301; views
 * with an employee list are opened by the ASM (401), whose list starts with 301.
 */
@RunWith(RobolectricTestRunner.class)
public class svVisitViewsTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	/** Main menu "Visits", then slot pSlot of the outlets menu. */
	Activity outletsMenu(int pSlot) throws Exception {
		return open(mHost, open(mHost, mHost.login("301", "sunita301", "General"), 2), pSlot);
	}

	Activity asmOutletsMenu(int pSlot) throws Exception {
		return open(mHost, open(mHost, mHost.login("401", "neha401", "General"), 2), pSlot);
	}

	@Test
	public void myVisitsShowTodaysVisits() throws Exception {
		Activity lVisits = open(mHost, asmOutletsMenu(1), 2);
		assertTrue(lVisits instanceof svMyVisits);
		getData(mHost, lVisits);
		mHost.waitFor(() -> html(lVisits).contains("Gupta Mobiles"));
		assertTrue(html(lVisits).contains("Galaxy A15"));
	}

	@Test
	public void monthlyVisitsShowTheDay() throws Exception {
		Activity lVisits = open(mHost, outletsMenu(1), 3);
		assertTrue(lVisits instanceof svMonthlyVisits);
		press(mHost, lVisits, R.id.btn_stock_update);
		mHost.waitFor(() -> html(lVisits).contains("Sharma Electronics"));
	}

	@Test
	public void visitAlbumChartsTheMonth() throws Exception {
		Activity lAlbum = open(mHost, outletsMenu(1), 5);
		assertTrue(lAlbum instanceof svMyVisitsAlbum);
		press(mHost, lAlbum, R.id.btn_stock_update);
		mHost.waitFor(() -> html(lAlbum).contains("Visits"));
		assertTrue(html(lAlbum), html(lAlbum).contains(", 3]"));
	}

	@Test
	public void pjpViewShowsTodaysPlan() throws Exception {
		Activity lPlan = open(mHost, asmOutletsMenu(2), 2);
		getData(mHost, lPlan);
		mHost.waitFor(() -> html(lPlan).contains("Sharma Electronics"));
		assertFalse(html(lPlan).contains("Gupta Mobiles") == (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH) % 2 == 0));
	}

	@Test
	public void pjpCheckComparesVisitsWithThePlanOncePerOutlet() throws Exception {
		Activity lCheck = open(mHost, asmOutletsMenu(2), 3);
		assertTrue(lCheck instanceof svPJPCheck);
		getData(mHost, lCheck);
		mHost.waitFor(() -> html(lCheck).contains("As per PJP"));
		assertEquals(1, html(lCheck).split("D1001-Sharma Electronics").length - 1);
	}
}
