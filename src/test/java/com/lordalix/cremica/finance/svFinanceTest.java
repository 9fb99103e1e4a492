package com.lordalix.cremica.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.lordalix.cremica.R;
import com.lordalix.cremica.finance.claims.svClaimTravelAdd;
import com.lordalix.cremica.svAppHost;
import com.lordalix.cremica.svReportCombo;
import static com.lordalix.cremica.svScreens.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;


/** Finance menu (Main 7), its ledger and salary screens, the claims menu and the appointment letter. */
@RunWith(RobolectricTestRunner.class)
public class svFinanceTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	/** Logs in as Asha (ISA, General) and opens Finance from the main menu. */
	Activity financeMenu() throws Exception {
		Activity lMain = mHost.login("101", "asha101", "General");
		return open(mHost, lMain, R.id.btn_option_template_7);
	}

	@Test
	public void ledgerShowsOwnEntries() throws Exception {
		Activity lLedger = open(mHost, financeMenu(), R.id.btn_option_template_7);
		assertTrue(lLedger instanceof svReportCombo);
		click(lLedger, R.id.btn_stock_update);
		mHost.waitFor(() -> html(lLedger).contains("</table>"));
		String lHtml = html(lLedger);
		assertTrue(lHtml.contains("Travel advance"));
		assertTrue(lHtml.contains("Description"));
		assertFalse(lHtml.contains("Ravi Kumar"));
	}

	@Test
	public void incentiveShowsItsOwnSheet() throws Exception {
		Activity lView = open(mHost, financeMenu(), R.id.btn_option_template_2);
		assertEquals("Incentive", lView.getTitle().toString());
		click(lView, R.id.btn_stock_update);
		mHost.waitFor(() -> html(lView).contains("</table>"));
		assertTrue(html(lView).contains("2300"));
	}

	/** svClaimsMenu has no caller in the code; it is opened as its own screen after login. */
	Activity claimForm(int pButton) throws Exception {
		mHost.login("101", "asha101", "General");
		Activity lMenu = mHost.launch(svClaimsMenu.class, new Intent());
		Activity lForm = open(mHost, lMenu, pButton);
		assertTrue(lForm instanceof svClaimTravelAdd);
		return lForm;
	}

	@Test
	public void localClaimIsAdded() throws Exception {
		Activity lForm = claimForm(R.id.btn_option_template_1);
		String[] lEntries = {"20261210", "Sector 18", "Karol Bagh", "24", "5", "120", "30", "150", "Dealer visits"};
		for (int i = 0; i < lEntries.length; i++)
			((EditText) lForm.findViewById(102 + 3 * i)).setText(lEntries[i]);
		assertTrue(lForm.findViewById(R.id.btn_stock_update).isEnabled());
		click(lForm, R.id.btn_stock_update);
		mHost.waitFor(() -> status(lForm).startsWith("Data Updated"));
		List<Map<String, String>> lRows = mHost.mServer.rows("claims", "data");
		assertEquals(1, lRows.size());
		assertEquals("101", lRows.get(0).get("uin"));
		assertEquals("Local", lRows.get(0).get("type"));
		assertEquals("Sector 18", lRows.get(0).get("from"));
		assertEquals("24", lRows.get(0).get("km"));
		assertEquals("120", lRows.get(0).get("total"));
		assertEquals("150", lRows.get(0).get("total_2"));
	}

	@Test
	public void claimWithoutDateIsRefused() throws Exception {
		Activity lForm = claimForm(R.id.btn_option_template_2);
		((EditText) lForm.findViewById(105)).setText("800");
		click(lForm, R.id.btn_stock_update);
		mHost.waitFor(() -> status(lForm).equals("Enter Claim Date."));
		assertTrue(mHost.mServer.rows("claims", "data").isEmpty());
	}

	/** svAppointment has no caller in the code; it is opened as its own screen after login. */
	@Test
	public void appointmentLetterIsFilledIn() throws Exception {
		mHost.login("101", "asha101", "General");
		Intent lIntent = new Intent().putExtra("Title", "Appointment Letter").putExtra("NoSelector", true);
		Activity lLetter = mHost.launch(svAppointment.class, lIntent);
		click(lLetter, R.id.btn_stock_update);
		WebView lView = lLetter.findViewById(R.id.webViewData);
		mHost.waitFor(() -> shadowOf(lView).getLastLoadedUrl() != null);
		String lPage = new String(Files.readAllBytes(Paths.get(shadowOf(lView).getLastLoadedUrl().substring(7))));
		assertTrue(lPage.contains("Dear Asha Verma (UIN 101)"));
		assertTrue(lPage.contains("appointed as ISA at Delhi"));
	}

	@Test
	public void appointmentLetterNeedsTheEmployeesRow() throws Exception {
		mHost.login("105", "pooja105", "General");
		Activity lLetter = mHost.launch(svAppointment.class, new Intent().putExtra("NoSelector", true));
		click(lLetter, R.id.btn_stock_update);
		mHost.waitFor(() -> status(lLetter).equals("Unable to get data."));
		assertEquals(null, shadowOf((WebView) lLetter.findViewById(R.id.webViewData)).getLastLoadedUrl());
	}
}
