package com.lordalix.cremica.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Sales menu (main menu "Sales"): IMEI sale, competition sales, IMEI search, sales report. */
@RunWith(RobolectricTestRunner.class)
public class svSalesMenuTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	static String cditDayBook() {
		return "sales_" + svUtilities.getDay() + "_" + svUtilities.getMonth() + "_" + svUtilities.getYear();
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

	@After
	public void tearDown() {
		mHost.stop();
	}

	/** Clicks as a user would, a few seconds after the last click (the screens drop quick repeats). */
	void click(Activity pScreen, int pId) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		pScreen.findViewById(pId).performClick();
	}

	Activity open(String pCode, String pPassword, String pDepartment, int pSalesButton) throws Exception {
		Activity lMain = mHost.login(pCode, pPassword, pDepartment);
		click(lMain, R.id.btn_option_template_4);
		Activity lMenu = mHost.followStarted();
		assertTrue(lMenu instanceof com.lordalix.cremica.menus.svSalesMenu);
		click(lMenu, pSalesButton);
		return mHost.followStarted();
	}

	static String text(Activity pScreen, int pId) {
		return ((android.widget.TextView) pScreen.findViewById(pId)).getText().toString();
	}

	/** The page the screen put into the WebView (the code loads it base64-encoded). */
	static String html(WebView pWeb) {
		org.robolectric.shadows.ShadowWebView.LoadData lData = shadowOf(pWeb).getLastLoadData();
		return lData == null ? "" : new String(android.util.Base64.decode(lData.data, 0));
	}

	/** Sends pNumber from the activation screen and returns the sale row it logged; the gateway's reply is in the remarks box. */
	Map<String, String> activate(Activity pScreen, String pNumber, String pBook, String pSheet) throws Exception {
		int lRows = mHost.mServer.rows(pBook, pSheet).size();
		((EditText) pScreen.findViewById(R.id.txt_imei)).setText(pNumber);
		click(pScreen, R.id.btn_sendimei);
		mHost.waitFor(() -> mHost.mServer.rows(pBook, pSheet).size() > lRows && text(pScreen, R.id.txtMessageStatus).startsWith("Data Updated"));
		List<Map<String, String>> lAll = mHost.mServer.rows(pBook, pSheet);
		return lAll.get(lAll.size() - 1);
	}

	@Test
	public void imeiSaleIsLoggedInTheSalesSheet() throws Exception {
		Activity lScreen = open("101", "asha101", "General", R.id.btn_option_template_1);
		assertTrue(lScreen instanceof svCaptureIMEI);
		((EditText) lScreen.findViewById(R.id.txt_cust_mobile)).setText("9876543210");
		Map<String, String> lRow = activate(lScreen, "353329081234565", "sales0", "imei");
		assertEquals("Sales Accepted for 353329081234565(GT-J500)", text(lScreen, R.id.txt_visit_remarks));
		assertEquals("101", lRow.get("uin"));
		assertEquals("D1001", lRow.get("outlet"));
		assertEquals("353329081234565", lRow.get("imei"));
		assertEquals("GT-J500", lRow.get("productcode"));
		assertEquals("YES", lRow.get("accepted"));
		assertEquals("9876543210", lRow.get("mobile"));
		assertEquals("NO", lRow.get("scanned"));
		// The gateway remembers the sale; a number it does not know is refused.
		lRow = activate(lScreen, "353329081234565", "sales0", "imei");
		assertTrue(text(lScreen, R.id.txt_visit_remarks).startsWith("Already Reported"));
		assertEquals("GT-J500/NO", lRow.get("productcode") + "/" + lRow.get("accepted"));
		lRow = activate(lScreen, "359071062345671", "sales0", "imei");
		assertTrue(text(lScreen, R.id.txt_visit_remarks).startsWith("Invalid IMEI 359071062345671"));
		assertEquals("/NO", lRow.get("productcode") + "/" + lRow.get("accepted"));
	}

	@Test
	public void shortImeiAndWrongMobileSeriesAreRefused() throws Exception {
		Activity lScreen = open("101", "asha101", "General", R.id.btn_option_template_1);
		((EditText) lScreen.findViewById(R.id.txt_imei)).setText("49015420");
		click(lScreen, R.id.btn_sendimei);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Please enter IMEI."));
		((EditText) lScreen.findViewById(R.id.txt_imei)).setText("490154203237518");
		((EditText) lScreen.findViewById(R.id.txt_cust_mobile)).setText("5876543210");
		click(lScreen, R.id.btn_sendimei);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).endsWith("Incorrect Series"));
		assertEquals(1, mHost.mServer.rows("sales0", "imei").size());
	}

	@Test
	public void competitionSaleIsSentPerModel() throws Exception {
		Activity lScreen = open("101", "asha101", "General", R.id.btn_option_template_3);
		assertTrue(lScreen instanceof svCompetitionSale);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).startsWith("Please enter the sales"));
		((EditText) lScreen.findViewById(106)).setText("2");
		((EditText) lScreen.findViewById(107)).setText("21000");
		click(lScreen, R.id.btn_stock_update);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Data Updated on server"));
		Map<String, String> lRow = mHost.mServer.rows("competion_sales_" + svUtilities.getYear(), "data").get(0);
		assertEquals("101", lRow.get("uin"));
		assertEquals("D1001", lRow.get("outletcode"));
		assertEquals("Vivo Y53##2##21000$$Oppo A37##0##0$$Lava A97##0##0", lRow.get("remarks"));
	}

	@Test
	public void teamLeaderSendsVolumeAndValuePerOutlet() throws Exception {
		Activity lScreen = open("201", "rahul201", "General", R.id.btn_option_template_3);
		assertTrue(lScreen instanceof svCompetitonTL);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).startsWith("Please enter the stock"));
		String lBook = "salesupload_" + svUtilities.getMonth() + "_" + svUtilities.getYear();
		click(lScreen, R.id.btn_stock_update);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).startsWith("Cannot Leave"));
		assertEquals(0, mHost.mServer.rows(lBook, "data").size());
		((Spinner) lScreen.findViewById(102)).setSelection(3);
		for (int lId : new int[] { 110, 111, 114, 115, 118, 119, 122, 123 })
			((EditText) lScreen.findViewById(lId)).setText("" + lId);
		click(lScreen, R.id.btn_stock_update);
		mHost.waitFor(() -> mHost.mServer.rows(lBook, "data").size() == 1);
		Map<String, String> lRow = mHost.mServer.rows(lBook, "data").get(0);
		assertEquals("Vivo", lRow.get("brand"));
		assertEquals("D1001 ,110,111\nD1002 ,114,115\nD1003 ,118,119\nD1004 ,122,123", lRow.get("data"));
	}

	@Test
	public void imeiSearchShowsTheDumpRowOfTheChosenMonth() throws Exception {
		Activity lScreen = open("101", "asha101", "General", R.id.btn_option_template_10);
		assertTrue(lScreen instanceof svFindIMEI);
		((EditText) lScreen.findViewById(R.id.txtboxedit)).setText("356938035643809");
		((Spinner) lScreen.findViewById(R.id.spin_colors)).setSelection(10);
		((Spinner) lScreen.findViewById(R.id.spin_year)).setSelection(2026 - 2014);
		click(lScreen, R.id.btn_stock_update);
		WebView lWeb = lScreen.findViewById(R.id.webViewData);
		mHost.waitFor(() -> html(lWeb).contains("<tr"));
		String lHtml = html(lWeb);
		assertTrue(lHtml, lHtml.contains("Activated on 28-11-2026"));
	}

	@Test
	public void dailySalesShowTheChosenDay() throws Exception {
		Activity lScreen = open("101", "asha101", "General", R.id.btn_option_template_2);
		assertTrue(lScreen instanceof svViewIMEI);
		shadowOf(lScreen).clickMenuItem(android.view.Menu.FIRST + 1);
		DatePickerDialog lDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		lDialog.updateDate(2026, 10, 3);
		lDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Spinner lEmployees = lScreen.findViewById(R.id.spin_employeelist);
		mHost.waitFor(() -> lEmployees.getAdapter() != null && lEmployees.getAdapter().getCount() > 0);
		click(lScreen, R.id.btn_stock_update);
		WebView lWeb = lScreen.findViewById(R.id.webViewData);
		mHost.waitFor(() -> html(lWeb).contains("<tr"));
		String lHtml = html(lWeb);
		assertTrue(lHtml, lHtml.contains("490154203237518") && !lHtml.contains("356938035643809"));
	}

	/** On a 320 dp phone, where the long material names must not push the values off screen. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void cditSaleGoesThroughTheMaterialPickerAndTheSerialNumber() throws Exception {
		Activity lScreen = open("6101", "rohan6101", "CDIT", R.id.btn_option_template_1);
		assertTrue(lScreen instanceof svCDITSales);
		pick(lScreen, 102, "LED TV");
		pick(lScreen, 105, "43 inch");
		pick(lScreen, 108, "LED43");
		mHost.idle();
		assertEquals("", svAppHost.offScreen(lScreen));
		assertEquals("MAT43001", text(lScreen, 111));
		assertEquals("27990", text(lScreen, 114));
		((EditText) lScreen.findViewById(120)).setText("30000");
		((EditText) lScreen.findViewById(123)).setText("INV-7781");
		click(lScreen, R.id.btn_stock_update);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Cannot exceed MRP."));
		((EditText) lScreen.findViewById(120)).setText("26500");
		click(lScreen, R.id.btn_stock_update);
		mHost.waitFor(() -> shadowOf(mHost.mApp).peekNextStartedActivity() != null);
		Activity lSerial = mHost.followStarted();
		assertTrue(lSerial instanceof svCaptureSerial);
		Map<String, String> lRow = activate(lSerial, "LED43SN0012345", cditDayBook(), "data");
		assertEquals("Sales Accepted for LED43SN0012345(MAT43001)", text(lSerial, R.id.txt_visit_remarks));
		assertEquals("YES", lRow.get("accepted"));
		assertEquals("6101", lRow.get("uin"));
		assertEquals("C6001", lRow.get("outlet"));
		assertEquals("LED TV/43 inch/LED43 Full HD", lRow.get("maingroup") + "/" + lRow.get("subgroup") + "/" + lRow.get("product"));
		assertEquals("26500", lRow.get("amount"));
		assertEquals("LED43SN0012345", lRow.get("serialno"));
		assertEquals("27990", lRow.get("mrp"));
		assertEquals("MAT43001", lRow.get("materialcode"));
		assertEquals("MAYBE", activate(lSerial, "LED43SN0012345", cditDayBook(), "data").get("accepted"));
		assertEquals("NO", activate(lSerial, "LED43SN0099999", cditDayBook(), "data").get("accepted"));
		assertTrue(text(lSerial, R.id.txt_visit_remarks).startsWith("Invalid Serial No LED43SN0099999"));
	}
}
