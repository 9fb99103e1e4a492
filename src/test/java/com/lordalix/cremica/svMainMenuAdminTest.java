package com.lordalix.cremica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.lordalix.cremica.attendance.menu.svAttendanceMenu;
import com.lordalix.cremica.finance.svFinanceMenu;
import com.lordalix.cremica.menus.svHRMenu;
import com.lordalix.cremica.menus.svMainMenuAdmin;
import com.lordalix.cremica.menus.svMessengerMenu;
import com.lordalix.cremica.menus.svOptionsMenu;
import com.lordalix.cremica.menus.svOuletsMenu;
import com.lordalix.cremica.menus.svReportsAllMenu;
import com.lordalix.cremica.menus.svReportsMenu;
import com.lordalix.cremica.menus.svSalesMenu;
import com.lordalix.cremica.menus.svStockMenu;
import com.lordalix.cremica.menus.svTrainingMenu;
import com.lordalix.cremica.menus.svVMMenu;
import com.lordalix.cremica.outlets.svAddNewDealer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class svMainMenuAdminTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	static final int[] BUTTONS = { R.id.btn_option_template_1, R.id.btn_option_template_2, R.id.btn_option_template_3,
			R.id.btn_option_template_4, R.id.btn_option_template_5, R.id.btn_option_template_6,
			R.id.btn_option_template_7, R.id.btn_option_template_8, R.id.btn_option_template_9,
			R.id.btn_option_template_10, R.id.btn_option_template_11, R.id.btn_option_template_12 };

	/** The labels of the buttons a user can press, in order. */
	static String shown(Activity pMenu) {
		StringBuilder lOut = new StringBuilder();
		for (int lId : BUTTONS) {
			Button lButton = pMenu.findViewById(lId);
			if (lButton.getVisibility() == View.VISIBLE && lButton.isEnabled()) {
				lOut.append(lButton.getText()).append(',');
			}
		}
		return lOut.toString();
	}

	/** Logs in, reads the menu, and logs out again as the user would before the next one. */
	String shownFor(String pCode, String pPassword, String pDepartment) throws Exception {
		Activity lMenu = mHost.login(pCode, pPassword, pDepartment);
		String lShown = shown(lMenu);
		press(lMenu, 12);
		return lShown;
	}

	Class<?> press(Activity pMenu, int pButton) throws Exception {
		pMenu.findViewById(BUTTONS[pButton - 1]).performClick();
		Intent lIntent = shadowOf(mHost.mApp).getNextStartedActivity();
		return lIntent == null ? null : Class.forName(lIntent.getComponent().getClassName());
	}

	@Test
	public void buttonsFollowDepartmentAndType() throws Exception {
		assertEquals("Attendance,Visits,Stock,Sales,VM,HR,Finance,Reports,Product Info,Tools,Messenger,Logout,",
				shownFor("101", "asha101", "General"));
		assertEquals("Attendance,Visits,Stock,Sales,HR,Add Dealer,Finance,Reports,Product Info,Tools,Messenger,Logout,",
				shownFor("201", "rahul201", "General"));
		assertEquals("Sales,HR,Add Dealer,Finance,Reports,Product Info,Tools,Messenger,Logout,",
				shownFor("105", "pooja105", "General"));
		assertEquals("Attendance,Visits,Stock,Product Info,Tools,Messenger,Logout,",
				shownFor("106", "anil106", "General"));
		assertEquals("Attendance,Visits,Stock,VM,SAP Connect,Finance,Reports,Product Info,Tools,Messenger,Logout,",
				shownFor("4101", "priya4101", "SAP"));
	}

	@Test
	public void eachButtonOpensItsScreen() throws Exception {
		Activity lMenu = mHost.login("101", "asha101", "General");
		Class<?>[] lExpected = { svAttendanceMenu.class, svOuletsMenu.class, svStockMenu.class, svSalesMenu.class,
				svVMMenu.class, svHRMenu.class, svFinanceMenu.class, svReportsMenu.class, svTrainingMenu.class,
				svOptionsMenu.class, svMessengerMenu.class };
		for (int i = 0; i < lExpected.length; i++) {
			assertEquals("button " + (i + 1), lExpected[i], press(lMenu, i + 1));
		}
		press(lMenu, 12);
		Activity lTeamLeader = mHost.login("201", "rahul201", "General");
		assertEquals(svHRMenu.class, press(lTeamLeader, 5));
		assertEquals(svAddNewDealer.class, press(lTeamLeader, 6));
		assertEquals(svReportsAllMenu.class, press(lTeamLeader, 8));
		press(lTeamLeader, 12);
		// Outside departments 0 and 6 the button labelled VM opens the VM menu.
		assertEquals(svVMMenu.class, press(mHost.login("4101", "priya4101", "SAP"), 5));
	}

	@Test
	public void openingTheMenuChecksThePhoneClockAgainstTheDataServer() throws Exception {
		android.content.SharedPreferences lPrefs = mHost.mApp.getSharedPreferences("com.lordalix.cremica.app", 0);
		mHost.typeLogin("101", "asha101", "General");
		mHost.waitFor(() -> shadowOf(mHost.mApp).peekNextStartedActivity() != null);
		lPrefs.edit().putBoolean("correcttime", false).commit();
		mHost.followStarted();
		mHost.waitFor(() -> lPrefs.getBoolean("correcttime", false));
	}

	@Test
	public void logoutReturnsToLogin() throws Exception {
		Activity lMenu = mHost.login("101", "asha101", "General");
		assertEquals(svLoginScreen.class, press(lMenu, 12));
		assertTrue(lMenu.isFinishing());
		assertEquals("error", mHost.mApp.getSharedPreferences("com.lordalix.cremica.app", 0).getString("code", ""));
	}
}
