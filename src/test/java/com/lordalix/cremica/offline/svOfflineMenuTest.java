package com.lordalix.cremica.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svOfflineMenu;
import com.lordalix.cremica.menus.svOptionsMenu;
import com.lordalix.cremica.sales.svCaptureIMEI;
import com.lordalix.cremica.sales.svOfflineUpdate;
import com.lordalix.cremica.svActivity.svQuestionAnswer;
import com.lordalix.cremica.svAppHost;
import com.lordalix.cremica.utilities.svUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Main menu "Tools" (options menu) and its offline menu: save a location offline, upload queued stock and sales. */
@RunWith(RobolectricTestRunner.class)
public class svOfflineMenuTest {

	svAppHost mHost;
	Activity mMain;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	SharedPreferences prefs() {
		return mHost.mApp.getSharedPreferences("com.lordalix.cremica.app", 0);
	}

	void click(Activity pScreen, int pId) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		pScreen.findViewById(pId).performClick();
	}

	static String text(Activity pScreen, int pId) {
		return ((TextView) pScreen.findViewById(pId)).getText().toString();
	}

	/** From the main menu: button pMain, then pButtons in the menus it opens. */
	Activity open(int pMain, int... pButtons) throws Exception {
		click(mMain, pMain);
		Activity lScreen = mHost.followStarted();
		for (int lButton : pButtons) {
			click(lScreen, lButton);
			lScreen = mHost.followStarted();
		}
		return lScreen;
	}

	/** The phone loses its connection: the data server cannot be reached. */
	void offline(boolean pOffline) {
		prefs().edit().putString("serverorigin", pOffline ? "http://127.0.0.1:1" : mHost.mServer.origin()).commit();
	}

	LocationManager locationOn() {
		LocationManager lManager = (LocationManager) mHost.mApp.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		return lManager;
	}

	Activity openOfflineAddress() throws Exception {
		mMain = mHost.login("101", "asha101", "General");
		Activity lMenu = open(R.id.btn_option_template_10, R.id.btn_option_template_1);
		assertTrue(lMenu instanceof svOfflineMenu);
		click(lMenu, R.id.btn_option_template_2);
		Activity lScreen = mHost.followStarted();
		assertTrue(lScreen instanceof svOfflineAddress);
		return lScreen;
	}

	@Test
	public void locationWithoutAFixIsNotSaved() throws Exception {
		locationOn();
		Activity lScreen = openOfflineAddress();
		click(lScreen, R.id.btn_save_offline);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).startsWith("Accuracy is zero"));
		assertEquals(0, prefs().getInt("OfflineCountLocation" + svUtilities.getCompleteDate(), 0));
	}

	@Test
	public void locationIsSavedOfflineAndShownInTodaysTable() throws Exception {
		LocationManager lManager = locationOn();
		Location lFix = new Location(LocationManager.GPS_PROVIDER);
		lFix.setLatitude(18.5204);
		lFix.setLongitude(73.8567);
		lFix.setAccuracy(12);
		lFix.setTime(System.currentTimeMillis());
		shadowOf(lManager).simulateLocation(lFix);
		Activity lScreen = openOfflineAddress();
		click(lScreen, R.id.btn_save_offline);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Saved Location Offline."));
		String lToday = svUtilities.getCompleteDate();
		assertEquals(1, prefs().getInt("OfflineCountLocation" + lToday, 0));
		assertTrue(prefs().getString("OfflineDataLocation" + lToday, "").startsWith("18.5204,73.8567,12.0###" + lToday));
		String lHtml = new String(android.util.Base64.decode(shadowOf((WebView) lScreen.findViewById(R.id.webOffline)).getLastLoadData().data, 0));
		assertTrue(lHtml, lHtml.contains("18.5204,73.8567"));
	}

	@Test
	public void stockQueuedOfflineIsUploadedLater() throws Exception {
		mMain = mHost.login("101", "asha101", "General");
		Activity lStock = open(R.id.btn_option_template_3, R.id.btn_option_template_1);
		offline(true);
		((EditText) lStock.findViewById(R.id.txt_imei)).setText("490154203237518");
		click(lStock, R.id.btn_stock_add_manually);
		mHost.waitFor(() -> text(lStock, R.id.txtMessageStatus).equals("Marked Offline."));
		assertEquals(1, prefs().getInt("OfflineCountStock", 0));
		offline(false);
		Activity lScreen = open(R.id.btn_option_template_10, R.id.btn_option_template_1, R.id.btn_option_template_1);
		assertTrue(lScreen instanceof svOfflineUpdateStock);
		assertEquals("1", text(lScreen, R.id.txt_outlet_code));
		click(lScreen, R.id.btn_stock_update);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Data Updated on server"));
		mHost.waitFor(() -> text(lScreen, R.id.txt_outlet_code).equals("0"));
		List<Map<String, String>> lRows = mHost.mServer.rows("YOUR_ISTOCK_SHEET_ID", "1");
		assertEquals("490154203237518", lRows.get(lRows.size() - 1).get("imei"));
		assertEquals("", prefs().getString("OfflineDataStock", "x"));
	}

	@Test
	public void saleQueuedOfflineIsUploadedLater() throws Exception {
		mMain = mHost.login("101", "asha101", "General");
		Activity lSales = open(R.id.btn_option_template_4);
		click(lSales, R.id.btn_option_template_1);
		Activity lCapture = mHost.followStarted();
		assertTrue(lCapture instanceof svCaptureIMEI);
		offline(true);
		((EditText) lCapture.findViewById(R.id.txt_imei)).setText("490154203237518");
		((EditText) lCapture.findViewById(R.id.txt_cust_mobile)).setText("9876543210");
		click(lCapture, R.id.btn_sendimei);
		mHost.waitFor(() -> text(lCapture, R.id.txtMessageStatus).equals("Marked Offline."));
		offline(false);
		click(lSales, R.id.btn_option_template_9);
		Activity lScreen = mHost.followStarted();
		assertTrue(lScreen instanceof svOfflineUpdate);
		assertEquals("1", text(lScreen, R.id.txt_outlet_code));
		click(lScreen, R.id.btn_stock_update);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Data Updated on server"));
		List<Map<String, String>> lRows = mHost.mServer.rows("sales0", "imei");
		assertEquals(2, lRows.size());
		assertEquals("490154203237518", lRows.get(1).get("imei"));
		assertEquals(0, prefs().getInt("mtofflinecount", -1));
	}

	@Test
	public void optionsMenuOpensItsPagesAndClearsTheAppFolder() throws Exception {
		mMain = mHost.login("101", "asha101", "General");
		Activity lMenu = open(R.id.btn_option_template_10);
		assertTrue(lMenu instanceof svOptionsMenu);
		int[] lButtons = { R.id.btn_option_template_2, R.id.btn_option_template_4, R.id.btn_option_template_6,
				R.id.btn_option_template_7, R.id.btn_option_template_8 };
		String[] lPages = { "https://play.google.com/store/apps/details?id=com.lordalix.cremica", "https://www.youtube.com/",
				"https://www.facebook.com/", "https://play.google.com/store/apps/details?id=com.google.android.gms&hl=en",
				"https://news.google.com/" };
		for (int i = 0; i < lButtons.length; i++) {
			click(lMenu, lButtons[i]);
			Intent lIntent = shadowOf(mHost.mApp).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, lIntent.getAction());
			assertEquals(lPages[i], lIntent.getDataString());
		}
		click(lMenu, R.id.btn_option_template_5);
		Intent lSurvey = shadowOf(mHost.mApp).getNextStartedActivity();
		assertEquals(svQuestionAnswer.class.getName(), lSurvey.getComponent().getClassName());
		assertEquals("questionanswer", lSurvey.getStringExtra("BookName"));
		File lFolder = com.lordalix.cremica.utilities.svFileSystem.getApplicationDirectory();
		File lCached = new File(lFolder, "cache.bin");
		assertTrue(lCached.createNewFile());
		click(lMenu, R.id.btn_option_template_3);
		mHost.waitFor(() -> !lCached.exists());
		assertFalse(lCached.exists());
	}

	@Test
	public void queuedStockThatFailsStaysQueuedAndTheOthersGoOnce() throws Exception {
		String lLost = "https://spreadsheets.google.com/feeds/list/nosuchbook/1/private/full";
		String lStock = "https://spreadsheets.google.com/feeds/list/YOUR_ISTOCK_SHEET_ID/1/private/full";
		String lFailing = "uinkkkimeikkk###101kkk356938035643809kkk" + lLost;
		prefs().edit().putInt("OfflineCountStock", 2)
				.putString("OfflineDataStock", lFailing + "####uinkkkimeikkk###101kkk490154203237518kkk" + lStock).commit();
		mMain = mHost.login("101", "asha101", "General");
		Activity lScreen = open(R.id.btn_option_template_10, R.id.btn_option_template_1, R.id.btn_option_template_1);
		click(lScreen, R.id.btn_stock_update);
		mHost.waitFor(() -> prefs().getInt("OfflineCountStock", 0) == 1);
		mHost.waitFor(() -> text(lScreen, R.id.txtMessageStatus).equals("Unable to add."));
		assertEquals(lFailing, prefs().getString("OfflineDataStock", ""));
		List<Map<String, String>> lRows = mHost.mServer.rows("YOUR_ISTOCK_SHEET_ID", "1");
		assertEquals(2, lRows.size());
		assertEquals("490154203237518", lRows.get(1).get("imei"));
	}
}
