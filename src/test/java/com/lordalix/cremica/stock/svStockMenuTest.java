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

/**
 * Stock menu (main menu "Stock"): ISA IMEI stock, outlet stock (department 2), distributor stock; and
 * the model, stock and outlet forms that no menu starts, launched after login.
 */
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
		String lPage = shadowOf(lWeb).getLastLoadedUrl();
		assertEquals(mHost.mPortal.origin() + "/istar/getstock.aspx?Distcode=DS0101", lPage);
		String lHtml = new String(svAppHost.fetch(lPage), java.nio.charset.StandardCharsets.UTF_8);
		assertTrue(lHtml, lHtml.contains("<tr><td>Galaxy J5</td><td>25</td></tr>") && !lHtml.contains("<td>12</td>"));
	}

	@Test
	public void distributorStockOfATeamLeaderWithoutDistributorsShowsTheMessage() throws Exception {
		Activity lScreen = open("201", "rahul201", "General", R.id.btn_option_template_4);
		assertTrue(lScreen instanceof svDistibutorStock);
		mHost.waitFor(() -> text(lScreen, R.id.txt_attendance_report_status).equals("Distributor list retrieved successfully."));
		click(lScreen, R.id.btn_next_step);
		mHost.idle();
		assertEquals(0, ((Spinner) lScreen.findViewById(R.id.spin_mark_distributor)).getCount());
		assertEquals("Distributor list retrieved successfully.", text(lScreen, R.id.txt_attendance_report_status));
	}

	/** Logs in, then launches a screen that no menu starts, as the phone would (adb am start). */
	<T extends Activity> T launchAfterLogin(String pCode, String pPassword, Class<T> pScreen, String pType) throws Exception {
		mHost.login(pCode, pPassword, "General");
		return mHost.launch(pScreen, new Intent(mHost.mApp, pScreen).putExtra("type", pType));
	}

	@Test
	public void featureSaleListsTheFeaturePhoneModels() throws Exception {
		Activity lScreen = launchAfterLogin("101", "asha101", com.lordalix.cremica.sales.svFeatureSale.class, null);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Please enter the stock and press update."));
		String lTexts = svAppHost.visibleTexts(lScreen);
		assertTrue(lTexts, lTexts.contains("Guru 1200\n0\nMetro 313\n0\nHero 105\n0"));
	}

	@Test
	public void stockUpdateStoresTheOutletRow() throws Exception {
		Activity lScreen = launchAfterLogin("101", "asha101", svStockUpdate.class, null);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Please enter the stock and press update."));
		((EditText) lScreen.findViewById(R.id.txt_outlet_code)).setText("D1001");
		((EditText) lScreen.findViewById(105)).setText("3");
		((EditText) lScreen.findViewById(111)).setText("2");
		((EditText) lScreen.findViewById(114)).setText("5");
		((EditText) lScreen.findViewById(117)).setText("New stock due Monday");
		click(lScreen, R.id.btn_stock_update);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Data Updated on server"));
		Map<String, String> lRow = lastRow("stockdata_current");
		assertEquals("101", lRow.get("uin"));
		assertEquals("D1001", lRow.get("outletcode"));
		assertEquals("201", lRow.get("tl"));
		assertEquals("3", lRow.get("galaxyj2"));
		assertEquals("0", lRow.get("galaxyj5"));
		assertEquals("2", lRow.get("galaxya5"));
		assertEquals("5", lRow.get("total"));
		assertEquals("New stock due Monday", lRow.get("remarks"));
	}

	@Test
	public void resetLocationClearsTheOutletOfTheChosenMember() throws Exception {
		Activity lScreen = launchAfterLogin("201", "rahul201", com.lordalix.cremica.outlets.svResetLocation.class, "ISA");
		mHost.waitFor(() -> lScreen.findViewById(102) != null);
		Spinner lMembers = lScreen.findViewById(R.id.spin_employeelist);
		assertEquals("101,Asha Verma,Sharma Electronics-D1001", lMembers.getSelectedItem());
		((EditText) lScreen.findViewById(102)).setText("Outlet moved to the next block");
		click(lScreen, R.id.btn_stock_update);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Location Reset."));
		Map<String, String> lOutlet = mHost.mServer.rows("YOUR_SPREADSHEET_ID", "1").stream()
				.filter(r -> r.get("outletcode").equals("D1001")).findFirst().get();
		assertEquals("na", lOutlet.get("latitude"));
		assertEquals("1", lOutlet.get("lockcount"));
	}

	@Test
	public void pjpUpdateStoresTheVisitDaysOfTheOutlets() throws Exception {
		Activity lScreen = launchAfterLogin("201", "rahul201", com.lordalix.cremica.outlets.svPJPUpdate.class, null);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Please enter the stock and press update."));
		assertEquals("D1001-Sharma Electronics", text(lScreen, 107));
		((EditText) lScreen.findViewById(108)).setText("2");
		click(lScreen, R.id.btn_stock_update);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Data Updated.Thanks."));
		Map<String, String> lRow = lastRow("pjpupload_" + com.lordalix.cremica.utilities.svUtilities.getMonth() + "_"
				+ com.lordalix.cremica.utilities.svUtilities.getYear());
		assertEquals("201", lRow.get("uin"));
		assertEquals("01-May-2015", lRow.get("startdate"));
		assertTrue(lRow.get("data"), lRow.get("data").startsWith("D1001##2###"));
	}

	@Test
	public void pjpFileUploadAddsTheFileRow() throws Exception {
		Activity lScreen = launchAfterLogin("301", "sunita301", com.lordalix.cremica.outlets.svUploadPJPFile.class, null);
		click(lScreen, 104);
		Intent lChooser = shadowOf(lScreen).getNextStartedActivityForResult().intent;
		java.io.File lFile = java.io.File.createTempFile("pjp", ".csv");
		java.nio.file.Files.writeString(lFile.toPath(), "outletcode,day\nD1001,2\n");
		shadowOf(lScreen).receiveResult(lChooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(lFile)));
		mHost.waitFor(() -> text(lScreen, 105).length() > 0);
		click(lScreen, R.id.btn_stock_update);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("File Uploaded."));
		Map<String, String> lRow = lastRow("fileupload");
		assertEquals("301", lRow.get("uin"));
		assertEquals("PJP", lRow.get("remarks"));
		assertTrue(lRow.get("url").length() > 0);
		assertEquals("none", lRow.get("approvedby"));
		assertEquals("0", lRow.get("modifiedtime"));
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
		// Each list is loaded (each choice starts loading the next list) before the next step.
		mHost.waitForWorkers(60000);
		click(lScreen, R.id.btn_stock_update);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Select Category."));
		pick(lScreen, 102, "Washing Machine");
		mHost.waitForWorkers(60000);
		pick(lScreen, 105, "Top load");
		mHost.waitForWorkers(60000);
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
