package com.lordalix.cremica.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svResignedMenu;
import com.lordalix.cremica.menus.svShufflingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** HR resignations (mark, process, view, F&F) and shuffling (request, process). */
@RunWith(RobolectricTestRunner.class)
public class svHRExitTest extends svHRTestBase {

	Activity markScreen() throws Exception {
		return markScreen("201", "rahul201", 1);
	}

	Activity markScreen(String pCode, String pPassword, int pEmployee) throws Exception {
		Activity lMenu = click(hrMenu(pCode, pPassword, "General"), R.id.btn_option_template_5);
		assertTrue(lMenu instanceof svResignedMenu);
		Activity lMark = click(lMenu, R.id.btn_option_template_1);
		mHost.waitFor(() -> lMark.findViewById(117) != null);
		((Spinner) lMark.findViewById(R.id.spin_employeelist)).setSelection(pEmployee);
		ListView lReasons = lMark.findViewById(105);
		lReasons.performItemClick(lReasons, 3, 3);
		((TextView) lMark.findViewById(114)).setText("31-Dec-2026");
		return lMark;
	}

	@Test
	public void resignationGoesThroughTheApprovalChain() throws Exception {
		Map<String, String> lRow = resign(markScreen(), "Leaving for a government exam.");
		assertEquals("102", lRow.get("uin"));
		assertEquals("Gupta Mobiles-D1002", lRow.get("outlet"));
		assertEquals("Higher Studies", lRow.get("reason"));
		assertEquals("TL Approved", lRow.get("status"));
		approveInTurn(new String[][] { { "611", "farhan611", "FFH Approved" }, { "901", "vikas901", "HO Approved" } }, "Ravi Kumar", "Leaving for a government exam.");
	}

	/** Submits the mark screen with these remarks and returns the row it adds (row 2). */
	Map<String, String> resign(Activity pMark, String pRemarks) throws Exception {
		((EditText) pMark.findViewById(111)).setText(pRemarks);
		press(pMark, R.id.btn_stock_update);
		waitStatus(pMark, "Resigned Added");
		return rows("resigned").get(2);
	}

	/** Each approver in turn opens the resignations to process, finds the new row (row 2) and accepts it. */
	void approveInTurn(String[][] pSteps, String pName, String pRemarks) throws Exception {
		for (String[] lStep : pSteps) {
			svViewResignations lList = (svViewResignations) click(click(hrMenu(lStep[0], lStep[1], "General"), R.id.btn_option_template_5), R.id.btn_option_template_2);
			waitHtml(lList, pName);
			lList.processClick(rows("resigned").get(2).get("code"));
			Activity lDetail = mHost.followStarted();
			waitHtml(lDetail, pRemarks);
			decide(lDetail, "Accept", "Notice period agreed");
			mHost.waitFor(() -> lStep[2].equals(rows("resigned").get(2).get("status")));
		}
	}

	@Test
	public void anIsasOwnResignationGoesThroughTheApprovalChain() throws Exception {
		Map<String, String> lRow = resign(markScreen("101", "asha101", 0), "Moving back to my home town.");
		assertEquals("101", lRow.get("uin"));
		assertEquals("201", lRow.get("tl"));
		assertEquals("ISA Approved", lRow.get("status"));
		approveInTurn(new String[][] { { "201", "rahul201", "TL Approved" }, { "611", "farhan611", "FFH Approved" }, { "901", "vikas901", "HO Approved" } },
				"Asha Verma", "Moving back to my home town.");
	}

	@Test
	public void shortResignationRemarksAreRefused() throws Exception {
		Activity lMark = markScreen();
		((EditText) lMark.findViewById(111)).setText("Leaving");
		press(lMark, R.id.btn_stock_update);
		waitStatus(lMark, "Remarks very short.");
		assertEquals(2, rows("resigned").size());
	}

	@Test
	public void teamLeaderApprovesAResignation() throws Exception {
		svViewResignations lList = (svViewResignations) click(click(hrMenu("201", "rahul201", "General"), R.id.btn_option_template_5), R.id.btn_option_template_2);
		waitHtml(lList, "Meera Nair");
		assertFalse(html(lList).contains("Kiran Patil"));
		lList.processClick("20261128103000");
		Activity lDetail = mHost.followStarted();
		waitHtml(lDetail, "Joining a full time MBA course");
		assertEquals(List.of("Clear Cache", "Accept", "Reject"), menuItems(lDetail));
		decide(lDetail, "Accept", "Notice period agreed");
		waitDialog("Resigned Processed");
		Map<String, String> lRow = rows("resigned").get(0);
		assertEquals("TL Approved", lRow.get("status"));
		assertTrue(lRow.get("history").endsWith(":Notice period agreed:Approved"));
	}

	@Test
	public void headOfficeViewsOpenResignations() throws Exception {
		Activity lList = click(click(hrMenu("901", "vikas901", "General"), R.id.btn_option_template_5), R.id.btn_option_template_3);
		waitHtml(lList, "Kiran Patil");
		assertTrue(html(lList).contains("Meera Nair"));
		// View-only: the detail offers no Accept or Reject, and the caller's Hide extras hold.
		((svViewResignations) lList).processClick("20261120170000");
		Activity lDetail = mHost.followStarted();
		waitHtml(lDetail, "Not reporting to the outlet");
		assertEquals(List.of("Clear Cache"), menuItems(lDetail));
	}

	/** The FFH's resignations are those naming him in their ffh column. */
	@Test
	public void ffhViewsOpenResignations() throws Exception {
		Activity lList = click(click(hrMenu("611", "farhan611", "General"), R.id.btn_option_template_5), R.id.btn_option_template_3);
		waitHtml(lList, "Meera Nair");
	}

	@Test
	public void fullAndFinalShowsTheEmployeeRow() throws Exception {
		Activity lFNF = click(click(hrMenu("101", "asha101", "General"), R.id.btn_option_template_7), R.id.btn_option_template_3);
		assertTrue(lFNF instanceof svDocumentFNF);
		press(lFNF, R.id.btn_stock_update);
		waitHtml(lFNF, "CRM0101");
	}

	@Test
	public void shufflingGoesThroughTheApprovalChain() throws Exception {
		Activity lMenu = click(hrMenu("201", "rahul201", "General"), R.id.btn_option_template_4);
		assertTrue(lMenu instanceof svShufflingMenu);
		svCheckNewHiring lOutlets = (svCheckNewHiring) click(lMenu, R.id.btn_option_template_1);
		waitHtml(lOutlets, "Croma Rajouri Garden");
		lOutlets.processClick("D1006---Croma+Rajouri+Garden");
		Activity lForm = mHost.followStarted();
		assertTrue(lForm instanceof svShuffling);
		mHost.waitFor(() -> lForm.findViewById(111) != null);
		((Spinner) lForm.findViewById(102)).setSelection(1);
		((TextView) lForm.findViewById(105)).setText("01-Jan-2027");
		((EditText) lForm.findViewById(111)).setText("Needed at the new outlet");
		press(lForm, R.id.btn_stock_update);
		waitStatus(lForm, "Added to Shuffling");
		Map<String, String> lRow = rows("shuffling").get(1);
		assertEquals("102", lRow.get("code"));
		assertEquals("Gupta Mobiles-D1002", lRow.get("previousoutlet"));
		assertEquals("D1006", lRow.get("newoutletcode"));
		assertEquals("Croma Rajouri Garden", lRow.get("newoutletname"));
		assertEquals("TL Approved", lRow.get("status"));
		svViewShuffling lList = (svViewShuffling) click(click(hrMenu("611", "farhan611", "General"), R.id.btn_option_template_4), R.id.btn_option_template_2);
		waitHtml(lList, "Croma Rajouri Garden");
		lList.processClick(lRow.get("uniquecode"));
		Activity lDetail = mHost.followStarted();
		waitHtml(lDetail, "Needed at the new outlet");
		decide(lDetail, "Accept", "Ok");
		mHost.waitFor(() -> "FFH Approved".equals(rows("shuffling").get(1).get("status")));
	}

	@Test
	public void teamLeaderViewsOpenShufflings() throws Exception {
		Activity lList = click(click(hrMenu("201", "rahul201", "General"), R.id.btn_option_template_4), R.id.btn_option_template_3);
		waitHtml(lList, "Reliance Digital Saket");
		assertTrue(html(lList).contains("RSM Approved"));
	}

	@Test
	public void headOfficeApprovesAShuffling() throws Exception {
		svViewShuffling lList = (svViewShuffling) click(click(hrMenu("901", "vikas901", "General"), R.id.btn_option_template_4), R.id.btn_option_template_2);
		waitHtml(lList, "Reliance Digital Saket");
		lList.processClick("20261125120000");
		Activity lDetail = mHost.followStarted();
		waitHtml(lDetail, "Outlet closer to home");
		decide(lDetail, "Accept", "Ok");
		waitDialog("Shuffling Processed");
		assertEquals("HO Approved", rows("shuffling").get(0).get("status"));
	}

	@Test
	public void emptyRemarksAreRefusedAndReleaseTheScreen() throws Exception {
		svViewShuffling lList = (svViewShuffling) click(click(hrMenu("901", "vikas901", "General"), R.id.btn_option_template_4), R.id.btn_option_template_2);
		waitHtml(lList, "Reliance Digital Saket");
		lList.processClick("20261125120000");
		Activity lDetail = mHost.followStarted();
		waitHtml(lDetail, "Outlet closer to home");
		decide(lDetail, "Reject", "");
		waitDialog("Enter Remarks.");
		List<android.app.Dialog> lShown = ShadowDialog.getShownDialogs();
		for (android.app.Dialog lDialog : lShown)
			assertFalse(lDialog instanceof ProgressDialog && lDialog.isShowing());
		assertEquals("RSM Approved", rows("shuffling").get(0).get("status"));
	}
}
