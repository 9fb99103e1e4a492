package com.lordalix.cremica.outlets;

import static com.lordalix.cremica.outlets.svOutletsHost.html;
import static com.lordalix.cremica.outlets.svOutletsHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svAppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Outlet lists, visit views and SAP, each opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class svOutletListsTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	/** Main menu "Visits" (slot 2) of a logged-in user. */
	Activity outletsMenu(String pCode, String pPassword) throws Exception {
		return open(mHost, mHost.login(pCode, pPassword, "General"), 2);
	}

	@Test
	public void sapConnectOpensTheSapPage() throws Exception {
		Activity lSAP = open(mHost, mHost.login("4101", "priya4101", "SAP"), 6);
		assertTrue(lSAP instanceof svOpenSAP);
		mHost.waitFor(() -> shadowOf((WebView) lSAP.findViewById(R.id.webViewData)).getLastLoadedUrl() != null);
		assertTrue(shadowOf((WebView) lSAP.findViewById(R.id.webViewData)).getLastLoadedUrl().startsWith("http://127.0.0.1:8002/sap/bc/gui/sap/its/zscan"));
	}

	@Test
	public void teamLeaderSeesTheTertiaryOutlets() throws Exception {
		Activity lList = open(mHost, outletsMenu("201", "rahul201"), 3);
		assertTrue(lList instanceof svTertiaryOutlets);
		mHost.waitFor(() -> html(lList).contains("Patil Appliances"));
		assertTrue(html(lList).contains("D1001"));
	}

	@Test
	public void outletsOpenNothingForAnIsa() throws Exception {
		assertNull(open(mHost, outletsMenu("101", "asha101"), 3));
	}

	@Test
	public void allOutletsListsTheTeamLeadersOutlets() throws Exception {
		Activity lList = open(mHost, open(mHost, outletsMenu("201", "rahul201"), 10), 7);
		assertTrue(lList instanceof svAllOutlets);
		svOutletsHost.press(mHost, lList, R.id.btn_stock_update);
		mHost.waitFor(() -> html(lList).contains("Nair Digital World"));
	}
}
