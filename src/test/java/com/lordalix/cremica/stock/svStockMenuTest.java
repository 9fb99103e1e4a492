package com.lordalix.cremica.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svStockMenu;
import com.lordalix.cremica.svAppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Stock menu (main menu "Stock"): ISA IMEI stock, outlet stock (department 2), distributor stock. */
@RunWith(RobolectricTestRunner.class)
public class svStockMenuTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	/** Clicks as a user would, a few seconds after the last click (the screens drop quick repeats). */
	void click(Activity pScreen, int pId) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		pScreen.findViewById(pId).performClick();
	}

	Activity open(String pCode, String pPassword, String pDepartment, int pStockButton) throws Exception {
		Activity lMain = mHost.login(pCode, pPassword, pDepartment);
		click(lMain, R.id.btn_option_template_3);
		Activity lMenu = mHost.followStarted();
		assertTrue(lMenu instanceof svStockMenu);
		click(lMenu, pStockButton);
		return mHost.followStarted();
	}

	static String text(Activity pScreen, int pId) {
		return ((TextView) pScreen.findViewById(pId)).getText().toString();
	}

	Map<String, String> lastRow(String pKey) {
		List<Map<String, String>> lRows = mHost.mServer.rows(pKey, "1");
		return lRows.get(lRows.size() - 1);
	}

	@Test
	public void scannedImeiIsAddedToTheIsaStock() throws Exception {
		Activity lScreen = open("101", "asha101", "General", R.id.btn_option_template_1);
		assertTrue(lScreen instanceof svCaptureIStock);
		click(lScreen, R.id.btn_barcode_imei);
		Intent lScan = shadowOf(lScreen).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", lScan.getAction());
		shadowOf(lScreen).receiveResult(lScan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "490154203237518"));
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Added on server..."));
		Map<String, String> lRow = lastRow("YOUR_ISTOCK_SHEET_ID");
		assertEquals("101", lRow.get("uin"));
		assertEquals("D1001", lRow.get("outlet"));
		assertEquals("490154203237518", lRow.get("imei"));
		assertEquals("YES", lRow.get("scanned"));
	}

	@Test
	public void typedImeiFailingLuhnIsRefused() throws Exception {
		Activity lScreen = open("101", "asha101", "General", R.id.btn_option_template_1);
		((EditText) lScreen.findViewById(R.id.txt_imei)).setText("490154203237519");
		click(lScreen, R.id.btn_stock_add_manually);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).startsWith("Luhn Checksum Failed"));
		assertEquals(1, mHost.mServer.rows("YOUR_ISTOCK_SHEET_ID", "1").size());
	}

	@Test
	public void outletStockNeedsAnOutletCodeAndFifteenDigits() throws Exception {
		Activity lScreen = open("2102", "farida2102", "Stock", R.id.btn_option_template_1);
		assertTrue(lScreen instanceof svCaptureStock);
		EditText lOutlet = lScreen.findViewById(R.id.edit_mark_outlet);
		lOutlet.setText("");
		((EditText) lScreen.findViewById(R.id.txt_imei)).setText("35209900176148");
		click(lScreen, R.id.btn_update);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("IMEI should be 15 digits"));
		((EditText) lScreen.findViewById(R.id.txt_imei)).setText("352099001761499");
		click(lScreen, R.id.btn_update);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Outlet Code is mandatory."));
		lOutlet.setText("D2001");
		click(lScreen, R.id.btn_update);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Added on server..."));
		Map<String, String> lRow = lastRow("YOUR_STOCK_SHEET_ID");
		assertEquals(2, mHost.mServer.rows("YOUR_STOCK_SHEET_ID", "1").size());
		assertEquals("2102", lRow.get("uin"));
		assertEquals("D2001", lRow.get("outlet"));
		assertEquals("352099001761499", lRow.get("imei"));
		assertEquals("NO", lRow.get("scanned"));
	}

	@Test
	public void distributorStockOpensThePortalPageOfTheChosenDistributor() throws Exception {
		Activity lScreen = open("301", "sunita301", "General", R.id.btn_option_template_4);
		assertTrue(lScreen instanceof svDistibutorStock);
		Spinner lDistributors = lScreen.findViewById(R.id.spin_mark_distributor);
		mHost.waitFor(() -> lDistributors.getCount() == 2);
		assertEquals("Mehta Distributors--DS0101--Pune", lDistributors.getSelectedItem());
		click(lScreen, R.id.btn_next_step);
		WebView lWeb = lScreen.findViewById(R.id.webViewData);
		mHost.idle();
		assertEquals("https://stock-portal.example/istar/getstock.aspx?Distcode=DS0101", shadowOf(lWeb).getLastLoadedUrl());
	}

	/** Picks an entry of a spinner the screen fills from the server, as a user would. */
	void pick(Activity pScreen, int pId, String pItem) throws Exception {
		Spinner lSpinner = pScreen.findViewById(pId);
		mHost.waitFor(() -> {
			for (int i = 0; i < lSpinner.getCount(); i++)
				if (lSpinner.getItemAtPosition(i).toString().startsWith(pItem)) {
					lSpinner.setSelection(i);
					return true;
				}
			return false;
		});
		lSpinner.getOnItemSelectedListener().onItemSelected(lSpinner, null, lSpinner.getSelectedItemPosition(), 0);
	}

	@Test
	public void cditStockIsPricedFromThePriceList() throws Exception {
		Activity lScreen = open("6101", "rohan6101", "CDIT", R.id.btn_option_template_1);
		assertTrue(lScreen instanceof svCDITAllStock);
		click(lScreen, R.id.btn_stock_update);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Select Category."));
		pick(lScreen, 102, "Washing Machine");
		pick(lScreen, 105, "Top load");
		pick(lScreen, 108, "TL65");
		((EditText) lScreen.findViewById(117)).setText("3");
		click(lScreen, R.id.btn_stock_update);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).startsWith("Your Stock has been Updated"));
		Map<String, String> lRow = lastRow("SPREADSHEET_ID");
		assertEquals("6101", lRow.get("uin"));
		assertEquals("TL65 6.5 kg", lRow.get("product"));
		assertEquals("3", lRow.get("quantity"));
		assertEquals("43470", lRow.get("amount"));
	}

	@Test
	public void stockModelsAreListed() throws Exception {
		Activity lScreen = open("101", "asha101", "General", R.id.btn_option_template_8);
		assertTrue(lScreen instanceof com.lordalix.cremica.svReportCombo);
		click(lScreen, R.id.btn_stock_update);
		WebView lWeb = lScreen.findViewById(R.id.webViewData);
		mHost.waitFor(() -> shadowOf(lWeb).getLastLoadData() != null);
		String lHtml = new String(android.util.Base64.decode(shadowOf(lWeb).getLastLoadData().data, 0));
		assertTrue(lHtml, lHtml.contains("Galaxy J2") && lHtml.contains("Galaxy A5"));
	}
}
