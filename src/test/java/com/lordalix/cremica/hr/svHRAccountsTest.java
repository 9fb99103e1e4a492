package com.lordalix.cremica.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.finance.svSalarySlip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Passwords (a member's reset, the forced one-time change), unlocking an account and the salary slip. */
@RunWith(RobolectricTestRunner.class)
public class svHRAccountsTest extends svHRTestBase {

	Map<String, String> user(String pCode) {
		List<Map<String, String>> lRows = mHost.mServer.rows("login0", "1");
		for (Map<String, String> lRow : lRows)
			if (lRow.get("code").equals(pCode))
				return lRow;
		return null;
	}

	Activity teamScreen(int pTile, int pPosition) throws Exception {
		Activity lScreen = click(hrMenu("201", "rahul201", "General"), pTile);
		mHost.waitFor(() -> status(lScreen).startsWith("Ready"));
		((Spinner) lScreen.findViewById(R.id.spin_employeelist)).setSelection(pPosition);
		return lScreen;
	}

	@Test
	public void teamLeaderResetsAMembersPassword() throws Exception {
		Activity lReset = teamScreen(R.id.btn_option_template_2, 1);
		assertTrue(lReset instanceof svResetPassword);
		((EditText) lReset.findViewById(102)).setText("9ravi");
		press(lReset, R.id.btn_stock_update);
		waitStatus(lReset, "Password cannot start with number");
		((EditText) lReset.findViewById(102)).setText("ravi2027");
		press(lReset, R.id.btn_stock_update);
		waitStatus(lReset, "Password reset");
		assertEquals("ravi2027", user("102").get("password"));
		assertEquals("rahul201", prefs().getString("lastpassword", ""));
	}

	@Test
	public void defaultPasswordMustBeChangedAtLogin() throws Exception {
		int lDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		String lCode = "" + (111 + ((lDay % 3) + 3 - 111 % 3) % 3);
		Activity lChange = mHost.login(lCode, "test1234", "General");
		assertTrue(lChange instanceof svResetPasswordOneTime);
		mHost.waitFor(() -> lChange.findViewById(102) != null);
		((EditText) lChange.findViewById(102)).setText("test1234");
		press(lChange, R.id.btn_stock_update);
		waitDialog("Cannot be Password");
		((EditText) lChange.findViewById(102)).setText("joiner" + lCode);
		press(lChange, R.id.btn_stock_update);
		waitDialog("Password reset done");
		assertEquals("joiner" + lCode, user(lCode).get("password"));
		assertEquals("joiner" + lCode, prefs().getString("lastpassword", ""));
	}

	@Test
	public void teamLeaderUnlocksAMember() throws Exception {
		Activity lUnlock = teamScreen(R.id.btn_option_template_9, 3);
		assertTrue(lUnlock instanceof svUnlockAccount);
		press(lUnlock, R.id.btn_stock_update);
		waitStatus(lUnlock, "Account Unlocked");
		assertEquals("Normal", user("104").get("superlock"));
		assertTrue(login("104", "kiran104", "General") instanceof com.lordalix.cremica.menus.svMainMenuAdmin);
	}

	@Test
	public void typedCodeUnlocksOnlyThatCode() throws Exception {
		Activity lUnlock = click(hrMenu("901", "vikas901", "General"), R.id.btn_option_template_9);
		type(lUnlock, R.id.txt_outlet_code, "0 or code=104");
		press(lUnlock, R.id.btn_stock_update);
		waitStatus(lUnlock, "Unable to unlock account.");
		assertEquals("Account on hold. Contact HR.", user("104").get("superlock"));
	}

	@Test
	public void salarySlipOfAMonth() throws Exception {
		Activity lSlip = click(click(mHost.login("101", "asha101", "General"), R.id.btn_option_template_7), R.id.btn_option_template_1);
		assertTrue(lSlip instanceof svSalarySlip);
		((Spinner) lSlip.findViewById(R.id.spin_colors)).setSelection(10);
		((Spinner) lSlip.findViewById(R.id.spin_year)).setSelection(Calendar.getInstance().get(Calendar.YEAR) - 2014);
		press(lSlip, R.id.btn_stock_update);
		waitHtml(lSlip, "7534");
		assertTrue(html(lSlip).contains("Asha Verma"));
	}

	@Test
	public void noSalarySlipForAMonthNotPaid() throws Exception {
		Activity lSlip = click(click(mHost.login("101", "asha101", "General"), R.id.btn_option_template_7), R.id.btn_option_template_1);
		((Spinner) lSlip.findViewById(R.id.spin_colors)).setSelection(3);
		press(lSlip, R.id.btn_stock_update);
		waitDialog("Unable to Fetch Data.");
	}
}
