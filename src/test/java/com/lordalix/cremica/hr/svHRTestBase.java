package com.lordalix.cremica.hr;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svAppHost;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Shared steps of the HR tests: the host, logging in and opening the HR menu from the main menu.
 * The books of the year (grievance_, leaves_, reference_, shuffling_..._a) are seeded with titles
 * of 2026; they are given the current year's titles here, as the app names them from today's date.
 */
public abstract class svHRTestBase {

	protected svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
		String lYear = "" + Calendar.getInstance().get(Calendar.YEAR);
		Field lData = mHost.mServer.getClass().getDeclaredField("data");
		lData.setAccessible(true);
		Object lSheetData = lData.get(mHost.mServer);
		Field lBooks = lSheetData.getClass().getDeclaredField("books");
		lBooks.setAccessible(true);
		for (Object lBook : ((Map<?, ?>) lBooks.get(lSheetData)).values()) {
			Field lTitle = lBook.getClass().getDeclaredField("title");
			lTitle.setAccessible(true);
			lTitle.set(lBook, ((String) lTitle.get(lBook)).replace("2026", lYear));
		}
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	protected SharedPreferences prefs() {
		return mHost.mApp.getSharedPreferences("com.lordalix.cremica.app", 0);
	}

	/** Logs in and opens the main menu's HR tile (tile 6 for ISA/HO and CDIT users, else 5). */
	protected Activity hrMenu(String pCode, String pPassword, String pDepartment) throws Exception {
		Activity lMain = mHost.login(pCode, pPassword, pDepartment);
		String lType = prefs().getString("type", "");
		boolean lSix = lType.contains("ISA") || lType.equals("HO") || pDepartment.equals("CDIT");
		return click(lMain, lSix ? R.id.btn_option_template_6 : R.id.btn_option_template_5);
	}

	/** Clicks a view of the screen and returns the screen it starts. */
	protected Activity click(Activity pScreen, int pId) throws Exception {
		pScreen.findViewById(pId).performClick();
		mHost.idle();
		return mHost.followStarted();
	}

	/** Presses a button as a user would, over two seconds after the last press (the screens drop faster taps). */
	protected void press(Activity pScreen, int pId) {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		pScreen.findViewById(pId).performClick();
		mHost.idle();
	}

	protected void type(Activity pScreen, int pId, String pText) {
		((EditText) pScreen.findViewById(pId)).setText(pText);
	}

	protected String status(Activity pScreen) {
		return ((TextView) pScreen.findViewById(R.id.txtMessageStatus)).getText().toString();
	}

	protected void waitStatus(Activity pScreen, String pText) throws InterruptedException {
		try {
			mHost.waitFor(() -> status(pScreen).contains(pText));
		} catch (AssertionError e) {
			throw new AssertionError("status: " + status(pScreen) + " / dialog: " + dialog());
		}
	}

	/** Message of the dialog shown last, "" when none. */
	protected static String dialog() {
		android.app.AlertDialog lDialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		return lDialog == null ? "" : "" + org.robolectric.Shadows.shadowOf(lDialog).getMessage();
	}

	protected void waitDialog(String pText) throws InterruptedException {
		try {
			mHost.waitFor(() -> dialog().contains(pText));
		} catch (AssertionError e) {
			throw new AssertionError("dialog: " + dialog());
		}
	}

	protected List<Map<String, String>> rows(String pKey) {
		return mHost.mServer.rows(pKey, "1");
	}
}
