package com.lordalix.cremica;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.svActivity.svSMSMessageActivity;
import com.lordalix.cremica.svDealerOrders.svDealerVM;
import com.lordalix.cremica.ttsys.svTTCameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The TT ledger menu of user 501 (CDIT): accounts, ledger, entries with a photo, dealer orders. */
@RunWith(RobolectricTestRunner.class)
public class svTTLedgerTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	/** Logs in as 501 and presses TT menu button pButton; returns the screen it opens. */
	Activity open(int pButton) throws Exception {
		Activity lMenu = mHost.login("501", "tarun501", "CDIT");
		lMenu.findViewById(getId("btn_option_template_" + pButton)).performClick();
		return mHost.followStarted();
	}

	static int getId(String pName) throws Exception {
		return R.id.class.getField(pName).getInt(null);
	}

	/** Lets the click guards (4-5 s since boot) pass. */
	void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	static String html(Activity pScreen, int pWebView) {
		WebView lView = pScreen.findViewById(pWebView);
		if (shadowOf(lView).getLastLoadData() == null)
			return "";
		return new String(Base64.decode(shadowOf(lView).getLastLoadData().data, Base64.DEFAULT));
	}

	static String text(Activity pScreen, int pId) {
		return ((EditText) pScreen.findViewById(pId)).getText().toString();
	}

	static void type(Activity pScreen, int pId, String pText) {
		((EditText) pScreen.findViewById(pId)).setText(pText);
	}

	static void call(Object pInterface, String pMethod, String pArg) throws Exception {
		Method lMethod = pInterface.getClass().getMethod(pMethod, String.class);
		lMethod.setAccessible(true);
		lMethod.invoke(pInterface, pArg);
	}

	List<Map<String, String>> rows(String pKey) {
		return mHost.mServer.rows(pKey, "1");
	}

	/** A new account: its customer row, a ledger book made from the uploaded workbook, listed by View and Insert. */
	@Test
	public void createdAccountIsListedAndItsLedgerTakesEntries() throws Exception {
		Activity lMenu = mHost.login("501", "tarun501", "CDIT");
		lMenu.findViewById(R.id.btn_option_template_1).performClick();
		Activity lCreate = mHost.followStarted();
		mHost.waitFor(() -> lCreate.findViewById(120) != null);
		type(lCreate, 102, "Verma Sweets");
		type(lCreate, 105, "9810011003");
		type(lCreate, 108, "7 GT Road");
		type(lCreate, 111, "Amritsar");
		type(lCreate, 114, "Punjab");
		type(lCreate, 117, "Dealer");
		type(lCreate, 120, "TT003");
		later();
		lCreate.findViewById(R.id.btn_stock_update).performClick();
		mHost.waitFor(() -> text(lCreate, R.id.txtMessageStatus).equals("Data Updated on server"));
		Map<String, String> lRow = rows("YOUR_CUSTOMER_SHEET_ID").get(2);
		assertEquals("501", lRow.get("uin"));
		assertEquals("Verma Sweets", lRow.get("name"));
		assertEquals("TT003", lRow.get("code"));
		assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), lRow.get("date"));
		List<Map<String, String>> lLinks = rows("YOUR_LINK_SHEET_ID");
		assertEquals("Verma Sweets", lLinks.get(lLinks.size() - 1).get("name"));
		String lKey = lLinks.get(lLinks.size() - 1).get("url");
		// The book made from the workbook's sheet "ledger": its header row, no rows yet.
		assertTrue(mHost.mServer.rows(lKey, "ledger").isEmpty());

		lMenu.findViewById(R.id.btn_option_template_3).performClick();
		Activity lEntry = mHost.followStarted();
		mHost.waitFor(() -> lEntry.findViewById(123) != null);
		Spinner lAccounts = lEntry.findViewById(102);
		int lNew = lAccounts.getCount() - 1;
		assertEquals("Verma Sweets", lAccounts.getItemAtPosition(lNew));
		lAccounts.setSelection(lNew);
		type(lEntry, 111, "F-301");
		type(lEntry, 117, "1800");
		later();
		lEntry.findViewById(R.id.btn_stock_update).performClick();
		takePhoto(lEntry);
		mHost.waitFor(() -> mHost.mServer.rows(lKey, "ledger").size() == 1);

		lMenu.findViewById(R.id.btn_option_template_2).performClick();
		Activity lView = mHost.followStarted();
		mHost.waitFor(() -> html(lView, R.id.webViewData).contains("Verma Sweets"));
		call(shadowOf((WebView) lView.findViewById(R.id.webViewData)).getJavascriptInterface("ok"), "performClick", lKey);
		Activity lLedger = mHost.followStarted();
		mHost.waitFor(() -> html(lLedger, R.id.webViewData).contains("F-301"));
		assertTrue(html(lLedger, R.id.webViewData).contains("1800"));
	}

	@Test
	public void createAccountRefusesAShortName() throws Exception {
		Activity lCreate = open(1);
		mHost.waitFor(() -> lCreate.findViewById(120) != null);
		type(lCreate, 102, "V");
		later();
		lCreate.findViewById(R.id.btn_stock_update).performClick();
		mHost.waitFor(() -> text(lCreate, R.id.txtMessageStatus).equals("Enter Name."));
		assertEquals(2, rows("YOUR_CUSTOMER_SHEET_ID").size());
	}

	@Test
	public void viewShowsAccountsThenTheLedger() throws Exception {
		Activity lAccounts = open(2);
		mHost.waitFor(() -> html(lAccounts, R.id.webViewData).contains("Sharma Bakers"));
		assertTrue(html(lAccounts, R.id.webViewData).contains("Gupta Traders"));
		WebView lView = lAccounts.findViewById(R.id.webViewData);
		call(shadowOf(lView).getJavascriptInterface("ok"), "performClick", "ttledgergupta");
		Activity lLedger = mHost.followStarted();
		mHost.waitFor(() -> html(lLedger, R.id.webViewData).contains("Payment Received"));
		String lHTML = html(lLedger, R.id.webViewData);
		assertTrue(lHTML.contains("F-101") && lHTML.contains("12000") && lHTML.contains("4000"));
	}

	@Test
	public void productsListsThePriceList() throws Exception {
		Activity lProducts = open(5);
		mHost.waitFor(() -> html(lProducts, R.id.webViewData).contains("CK1000"));
		String lHTML = html(lProducts, R.id.webViewData);
		assertTrue(lHTML.contains("Cremica Milk Rusk 300g") && lHTML.contains("104"));
	}

	/** The entry screen, after Update, asks the camera for a photo; it is taken and the entry screen goes on. */
	void takePhoto(Activity pEntry) throws Exception {
		mHost.waitFor(() -> shadowOf(mHost.mApp).peekNextStartedActivity() != null);
		Intent lCamera = shadowOf(mHost.mApp).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, lCamera.getAction());
		File lPhoto = new File(Environment.getExternalStorageDirectory(), "iStar/"
				+ new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".jpg");
		try (FileOutputStream lOut = new FileOutputStream(lPhoto)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, lOut);
		}
		shadowOf(pEntry).receiveResult(lCamera, Activity.RESULT_OK, null);
		mHost.waitFor(() -> shadowOf(mHost.mApp).peekNextStartedActivity() != null);
		assertTrue(mHost.followStarted() instanceof svTTCameraActivity);
	}

	@Test
	public void insertEntryWithPhotoAddsTheLedgerRow() throws Exception {
		Activity lEntry = open(3);
		mHost.waitFor(() -> lEntry.findViewById(123) != null);
		type(lEntry, 111, "F-103");
		type(lEntry, 117, "2500");
		type(lEntry, 120, "Invoice 103");
		later();
		lEntry.findViewById(R.id.btn_stock_update).performClick();
		takePhoto(lEntry);
		mHost.waitFor(() -> rows("ttledgergupta").size() == 3);
		Map<String, String> lRow = rows("ttledgergupta").get(2);
		assertEquals("Goods Sent", lRow.get("particulars"));
		assertEquals("F-103", lRow.get("foliono"));
		assertEquals("2500", lRow.get("debit"));
		assertEquals("Invoice 103", lRow.get("remarks"));
		assertNotNull(mHost.media(lRow.get("image1")));
	}

	@Test
	public void insertEntryWithGalleryImageGoesToTheChosenAccount() throws Exception {
		Activity lEntry = open(3);
		mHost.waitFor(() -> lEntry.findViewById(123) != null);
		((Spinner) lEntry.findViewById(102)).setSelection(1);
		((Spinner) lEntry.findViewById(114)).setSelection(1);
		type(lEntry, 108, "Payment Received");
		type(lEntry, 117, "3000");
		lEntry.findViewById(122).performClick();
		Intent lPick = shadowOf(mHost.mApp).getNextStartedActivity();
		File lImage = new File(mHost.mApp.getCacheDir(), "shop.jpg");
		try (FileOutputStream lOut = new FileOutputStream(lImage)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, lOut);
		}
		Uri lUri = Uri.parse("content://com.google.android.apps.photos.contentprovider/media/7");
		shadowOf(mHost.mApp.getContentResolver()).setCursor(lUri, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String pColumn) { return 0; }
			public String getString(int pColumn) { return lImage.getPath(); }
			public void close() { }
		});
		shadowOf(lEntry).receiveResult(lPick, Activity.RESULT_OK, new Intent().setData(lUri));
		mHost.waitFor(() -> ((TextView) lEntry.findViewById(123)).getText().length() > 0);
		later();
		lEntry.findViewById(R.id.btn_stock_update).performClick();
		mHost.waitFor(() -> shadowOf(mHost.mApp).peekNextStartedActivity() != null);
		assertTrue(mHost.followStarted() instanceof svTTCameraActivity);
		mHost.waitFor(() -> rows("ttledgersharma").size() == 2);
		Map<String, String> lRow = rows("ttledgersharma").get(1);
		assertEquals("Payment Received", lRow.get("particulars"));
		assertEquals("3000", lRow.get("credit"));
		assertNotNull(mHost.media(lRow.get("image1")));
	}

	Activity dealerOrderWith(String pQuantity) throws Exception {
		Activity lOrder = open(4);
		mHost.waitFor(() -> text(lOrder, R.id.txt_attendance_report_status).equals("Data retrieved successfully."));
		type(lOrder, R.id.txteditmark_quantity, pQuantity);
		later();
		lOrder.findViewById(R.id.btn_add_order).performClick();
		return lOrder;
	}

	@Test
	public void dealerOrderAddsGSTAndOpensTheOutletList() throws Exception {
		// First product in name order: Butter Cookies, price 52, HSN 1905, GST 18 %.
		Activity lOrder = dealerOrderWith("10");
		mHost.waitFor(() -> html(lOrder, R.id.webViewDataOrder).contains("SGST"));
		String lHTML = html(lOrder, R.id.webViewDataOrder);
		assertTrue(lHTML.contains("1905") && lHTML.contains("520") && lHTML.contains("<td>46.8</td>") && lHTML.contains("<td>613."));
		// The quantity cell calls the bridge on the WebView's own thread, as a WebView does; its box shows on the screen.
		Object lBridge = shadowOf((WebView) lOrder.findViewById(R.id.webViewDataOrder)).getJavascriptInterface("ok");
		Thread lWebThread = new Thread(() -> {
			try {
				call(lBridge, "performClick", "0##Quantity##10");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		lWebThread.start();
		lWebThread.join();
		mHost.idle();
		android.app.AlertDialog lBox = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(lBox != null && lBox.isShowing());
		assertEquals("Quantity", shadowOf(lBox).getTitle().toString());
		lBox.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		LocationManager lManager = (LocationManager) mHost.mApp.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location lFix = new Location(LocationManager.GPS_PROVIDER);
		lFix.setLatitude(30.9010);
		lFix.setLongitude(75.8573);
		lFix.setAccuracy(12);
		lFix.setTime(System.currentTimeMillis());
		shadowOf(lManager).simulateLocation(lFix);
		later();
		lOrder.findViewById(R.id.btn_next_step).performClick();
		mHost.waitFor(() -> shadowOf(mHost.mApp).peekNextStartedActivity() != null);
		assertTrue(mHost.followStarted() instanceof svDealerVM);
		// The total stored is the one shown, with GST (520 + 46.8 + 46.8).
		String lStored = mHost.mApp.getSharedPreferences("com.lordalix.cremica.app", 0).getString("doordertotal", "");
		assertTrue(lStored.startsWith("613.") && lHTML.contains("<td>Total</td><td>" + lStored + "</td>"));
	}

	@Test
	public void dealerOrderNeedsAQuantity() throws Exception {
		Activity lOrder = dealerOrderWith("");
		mHost.waitFor(() -> text(lOrder, R.id.txt_attendance_report_status).equals("Please enter Quantity."));
		assertEquals("", html(lOrder, R.id.webViewDataOrder));
	}

	@Test
	public void dealerOrderWithoutGPSSendsANoticeThatOpensAsAMessage() throws Exception {
		Activity lOrder = dealerOrderWith("2");
		mHost.waitFor(() -> html(lOrder, R.id.webViewDataOrder).contains("SGST"));
		LocationManager lManager = (LocationManager) mHost.mApp.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		later();
		lOrder.findViewById(R.id.btn_next_step).performClick();
		NotificationManager lNotices = (NotificationManager) mHost.mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(lNotices).size());
		Notification lNotice = shadowOf(lNotices).getAllNotifications().get(0);
		Intent lOpen = shadowOf(lNotice.contentIntent).getSavedIntent();
		Activity lMessage = mHost.launch(svSMSMessageActivity.class, lOpen);
		mHost.waitFor(() -> html(lMessage, R.id.webViewData).contains("Please switch on your GPS."));
		assertEquals(0, shadowOf(lNotices).size());
	}
}
