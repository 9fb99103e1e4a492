package com.lordalix.cremica.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svGrievanceMenu;
import com.lordalix.cremica.menus.svLeavesMenu;
import com.lordalix.cremica.svAppHost;
import com.lordalix.cremica.svActivity.svDataViewerProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** HR profile, feedback (grievances) and leaves. */
@RunWith(RobolectricTestRunner.class)
public class svHRFeedbackTest extends svHRTestBase {

	@Test
	public void profileShowsTheEmployeeRow() throws Exception {
		Activity lProfile = click(hrMenu("101", "asha101", "General"), R.id.btn_option_template_8);
		assertTrue(lProfile instanceof svDataViewerProfile);
		press(lProfile, R.id.btn_stock_update);
		waitStatus(lProfile, "Ready");
		String lTexts = svAppHost.visibleTexts(lProfile);
		assertTrue(lTexts.contains("Sharma Electronics"));
		assertTrue(lTexts.contains("SBIN0000691"));
	}

	/**
	 * Each approver in turn (TL 202, FFH 611, head office) opens the Process screen of HR tile
	 * pTile, sees the case and forwards it, the last one closes it; returns the statuses written.
	 */
	String approveInTurn(int pTile, String pText, String pBook) throws Exception {
		String[][] lSteps = { { "202", "sneha202" }, { "611", "farhan611" }, { "901", "vikas901" } };
		StringBuilder lStatuses = new StringBuilder();
		for (int i = 0; i < lSteps.length; i++) {
			Activity lProcess = click(click(hrMenu(lSteps[i][0], lSteps[i][1], "General"), pTile), R.id.btn_option_template_2);
			mHost.waitFor(() -> svAppHost.visibleTexts(lProcess).contains(pText));
			((TextView) lProcess.findViewById(R.id.txt_Remarks)).setText("Seen by " + lSteps[i][0]);
			press(lProcess, i < 2 ? R.id.btn_request_reject : R.id.btn_request_accept);
			waitStatus(lProcess, "Processed");
			List<Map<String, String>> lRows = rows(pBook);
			lStatuses.append(lRows.get(lRows.size() - 1).get("status")).append(";");
		}
		return lStatuses.toString();
	}

	@Test
	public void grievanceGoesThroughTheApprovalChain() throws Exception {
		Activity lMenu = click(hrMenu("116", "naveen116", "General"), R.id.btn_option_template_3);
		assertTrue(lMenu instanceof svGrievanceMenu);
		Activity lAdd = click(lMenu, R.id.btn_option_template_1);
		mHost.waitFor(() -> lAdd.findViewById(105) != null);
		((Spinner) lAdd.findViewById(102)).setSelection(2);
		((EditText) lAdd.findViewById(105)).setText("Incentive of October not paid yet.");
		press(lAdd, R.id.btn_stock_update);
		waitStatus(lAdd, "Feedback Added");
		Map<String, String> lRow = rows("grievance").get(2);
		assertEquals("116", lRow.get("uin"));
		assertEquals("202", lRow.get("tl"));
		assertEquals("Salary Related Issue", lRow.get("type"));
		assertEquals("ISA Forwarded", lRow.get("status"));
		assertEquals("TL Forwarded;FFH Forwarded;Closed;", approveInTurn(R.id.btn_option_template_3, "Incentive of October", "grievance"));
	}

	@Test
	public void shortGrievanceIsRefused() throws Exception {
		Activity lAdd = click(click(hrMenu("101", "asha101", "General"), R.id.btn_option_template_3), R.id.btn_option_template_1);
		mHost.waitFor(() -> lAdd.findViewById(105) != null);
		((EditText) lAdd.findViewById(105)).setText("bad");
		press(lAdd, R.id.btn_stock_update);
		waitStatus(lAdd, "Enter Details.");
		assertEquals(2, rows("grievance").size());
	}

	@Test
	public void teamLeaderForwardsTheGrievance() throws Exception {
		Activity lProcess = click(click(hrMenu("201", "rahul201", "General"), R.id.btn_option_template_3), R.id.btn_option_template_2);
		mHost.waitFor(() -> svAppHost.visibleTexts(lProcess).contains("Salary of last month"));
		((TextView) lProcess.findViewById(R.id.txt_Remarks)).setText("Checked with payroll");
		press(lProcess, R.id.btn_request_reject);
		waitStatus(lProcess, "Feedback Processed");
		Map<String, String> lRow = rows("grievance").get(0);
		assertEquals("TL Forwarded", lRow.get("status"));
		assertTrue(lRow.get("history").endsWith(":Checked with payroll:Forwarded by Rahul Mehta"));
		// A second press on the same screen adds its line after the first one.
		press(lProcess, R.id.btn_request_reject);
		mHost.waitFor(() -> rows("grievance").get(0).get("history").split(":Forwarded by Rahul Mehta", -1).length == 3);
	}

	@Test
	public void leaveGoesThroughTheApprovalChain() throws Exception {
		Activity lMenu = click(hrMenu("116", "naveen116", "General"), R.id.btn_option_template_12);
		assertTrue(lMenu instanceof svLeavesMenu);
		Activity lApply = click(lMenu, R.id.btn_option_template_1);
		((EditText) lApply.findViewById(101)).setText("3");
		((TextView) lApply.findViewById(103)).setText("22-Dec-2026");
		((EditText) lApply.findViewById(105)).setText("Family function at home");
		press(lApply, R.id.btn_stock_update);
		waitDialog("Leave Applied.");
		List<Map<String, String>> lRows = rows("leaves");
		assertEquals("116", lRows.get(1).get("uin"));
		assertEquals("3", lRows.get(1).get("days"));
		assertEquals("ISA Forwarded", lRows.get(1).get("status"));
		assertEquals("TL Forwarded;FFH Forwarded;Closed;", approveInTurn(R.id.btn_option_template_12, "Family function", "leaves"));
	}

	@Test
	public void leaveWithoutDateIsRefused() throws Exception {
		Activity lApply = click(click(hrMenu("101", "asha101", "General"), R.id.btn_option_template_12), R.id.btn_option_template_1);
		((EditText) lApply.findViewById(101)).setText("3");
		((EditText) lApply.findViewById(105)).setText("Family function at home");
		press(lApply, R.id.btn_stock_update);
		waitDialog("Select From Date.");
		assertEquals(1, rows("leaves").size());
	}

	@Test
	public void teamLeaderClosesTheLeave() throws Exception {
		Activity lProcess = click(click(hrMenu("201", "rahul201", "General"), R.id.btn_option_template_12), R.id.btn_option_template_2);
		mHost.waitFor(() -> svAppHost.visibleTexts(lProcess).contains("Sister's wedding"));
		((TextView) lProcess.findViewById(R.id.txt_Remarks)).setText("Approved");
		press(lProcess, R.id.btn_request_accept);
		waitStatus(lProcess, "Processed");
		assertEquals("Closed", rows("leaves").get(0).get("status"));
	}

	@Test
	public void nothingToProcessForTheHeadOffice() throws Exception {
		Activity lProcess = click(click(hrMenu("901", "vikas901", "General"), R.id.btn_option_template_3), R.id.btn_option_template_2);
		waitStatus(lProcess, "No Data Found.");
	}
}
