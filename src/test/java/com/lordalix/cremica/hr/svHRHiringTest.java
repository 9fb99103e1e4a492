package com.lordalix.cremica.hr;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svHiringMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** HR new hiring (add, view, process), references, ESIC and bank details. */
@RunWith(RobolectricTestRunner.class)
public class svHRHiringTest extends svHRTestBase {

	Activity joineeForm() throws Exception {
		Activity lMenu = click(hrMenu("201", "rahul201", "General"), R.id.btn_option_template_6);
		assertTrue(lMenu instanceof svHiringMenu);
		svCheckNewHiring lOutlets = (svCheckNewHiring) click(lMenu, R.id.btn_option_template_1);
		waitHtml(lOutlets, "Reliance Digital Saket");
		lOutlets.processClick("D1005---Reliance+Digital+Saket");
		Activity lForm = mHost.followStarted();
		assertTrue(lForm instanceof svNewHiringBack);
		String lJoining = new java.text.SimpleDateFormat("dd-MMM-yyyy").format(new java.util.Date(System.currentTimeMillis() + 10 * 86400000L));
		String[] lTexts = { "Karan Malhotra", "9810000701", "karan.m@example.com", "10-Jun-2000", lJoining };
		int[] lIds = { 108, 117, 120, 123, 126 };
		for (int i = 0; i < lIds.length; i++)
			((EditText) lForm.findViewById(lIds[i])).setText(lTexts[i]);
		String[] lMore = { "Vinod Malhotra", "2 years", "5 Moti Nagar, New Delhi", "FGHPM6789Q", "30011100701", "State Bank of India", "SBIN0000691", "9500" };
		for (int i = 0; i < lMore.length; i++)
			((EditText) lForm.findViewById(132 + (i < 1 ? 0 : 3 + 3 * i))).setText(lMore[i]);
		return lForm;
	}

	/** Where the row whose text holds pText starts in the list's values, as its onclick passes it. */
	static String offset(String pHtml, String pText) {
		int lAt = pHtml.lastIndexOf("performClick('", pHtml.indexOf(pText)) + 14;
		return pHtml.substring(lAt, pHtml.indexOf('\'', lAt));
	}

	@Test
	public void newJoineeGoesThroughTheApprovalChain() throws Exception {
		Activity lForm = joineeForm();
		press(lForm, R.id.btn_stock_update);
		waitStatus(lForm, "Max Salary of Trainee/Junior is 7500.");
		((Spinner) lForm.findViewById(105)).setSelection(2);
		press(lForm, R.id.btn_stock_update);
		waitStatus(lForm, "Data Updated on server");
		Map<String, String> lRow = rows("newhiring").get(2);
		assertEquals("Karan Malhotra", lRow.get("name"));
		assertEquals("D1005", lRow.get("outletcode"));
		assertEquals("201", lRow.get("tlcode"));
		assertEquals("ISA", lRow.get("type"));
		assertEquals("9500", lRow.get("tiersalary"));
		assertEquals("TL Approved", lRow.get("addstatus"));
		String[][] lSteps = { { "611", "farhan611", "FFH Approved" }, { "711", "geeta711", "AGM Approved" }, { "901", "vikas901", "HO Approved" } };
		for (String[] lStep : lSteps) {
			svViewNewHiring lList = (svViewNewHiring) click(click(hrMenu(lStep[0], lStep[1], "General"), R.id.btn_option_template_6), R.id.btn_option_template_2);
			waitHtml(lList, "Karan Malhotra");
			lList.processClick(offset(html(lList), "Karan Malhotra"));
			Activity lCase = mHost.followStarted();
			waitHtml(lCase, "Vinod Malhotra");
			decide(lCase, "Accept", "Documents verified");
			mHost.waitFor(() -> lStep[2].equals(rows("newhiring").get(2).get("addstatus")));
		}
	}

	@Test
	public void aJoineeUnder18OrJoiningOnAPastDateIsRefused() throws Exception {
		Activity lForm = joineeForm();
		((EditText) lForm.findViewById(123)).setText("10-Jun-2015");
		press(lForm, R.id.btn_stock_update);
		waitStatus(lForm, "Cannot Hire Anyone Below 18.");
		((EditText) lForm.findViewById(123)).setText("10-Jun-2000");
		((EditText) lForm.findViewById(126)).setText("01-Mar-2021");
		press(lForm, R.id.btn_stock_update);
		waitStatus(lForm, "DOJ cannot be old Date.");
		// Eighteen tomorrow: the age counts full years, not year numbers.
		java.util.Calendar lDob = java.util.Calendar.getInstance();
		lDob.add(java.util.Calendar.YEAR, -18);
		lDob.add(java.util.Calendar.DAY_OF_MONTH, 1);
		((EditText) lForm.findViewById(123)).setText(new java.text.SimpleDateFormat("dd-MMM-yyyy").format(lDob.getTime()));
		press(lForm, R.id.btn_stock_update);
		waitStatus(lForm, "Cannot Hire Anyone Below 18.");
		assertEquals(2, rows("newhiring").size());
	}

	@Test
	public void teamLeaderViewsOpenHiringCases() throws Exception {
		Activity lList = click(click(hrMenu("201", "rahul201", "General"), R.id.btn_option_template_6), R.id.btn_option_template_3);
		waitHtml(lList, "Simran Kaur");
		assertTrue(html(lList).contains("Nikhil Arora"));
	}

	/** The FFH's cases are those naming him in their ffh column. */
	@Test
	public void ffhViewsOpenHiringCases() throws Exception {
		Activity lList = click(click(hrMenu("611", "farhan611", "General"), R.id.btn_option_template_6), R.id.btn_option_template_3);
		waitHtml(lList, "Simran Kaur");
	}

	@Test
	public void headOfficeApprovesAHiringCase() throws Exception {
		svViewNewHiring lList = (svViewNewHiring) click(click(hrMenu("901", "vikas901", "General"), R.id.btn_option_template_6), R.id.btn_option_template_2);
		waitHtml(lList, "Nikhil Arora");
		lList.processClick("0");
		Activity lCase = mHost.followStarted();
		waitHtml(lCase, "Rakesh Arora");
		decide(lCase, "Accept", "Documents verified");
		waitDialog("Hiring Processed");
		Map<String, String> lRow = rows("newhiring").get(0);
		assertEquals("HO Approved", lRow.get("addstatus"));
		assertTrue(lRow.get("history").endsWith(":Documents verified:Approved by Vikas Malhotra"));
	}

	@Test
	public void referenceIsAdded() throws Exception {
		Activity lForm = click(hrMenu("101", "asha101", "General"), R.id.btn_option_template_1);
		assertTrue(lForm instanceof svAddReference);
		((EditText) lForm.findViewById(101)).setText("Pankaj Yadav");
		((EditText) lForm.findViewById(103)).setText("9810000801");
		((EditText) lForm.findViewById(105)).setText("Saket");
		((EditText) lForm.findViewById(107)).setText("Sold phones for two years");
		press(lForm, R.id.btn_stock_update);
		waitDialog("Reference Added.");
		Map<String, String> lRow = rows("reference").get(1);
		assertEquals("101", lRow.get("uin"));
		assertEquals("Pankaj Yadav", lRow.get("name"));
		assertEquals("9810000801", lRow.get("mobile"));
	}

	@Test
	public void esicDetailsAreSaved() throws Exception {
		Activity lForm = click(hrMenu("101", "asha101", "General"), R.id.btn_option_template_10);
		assertTrue(lForm instanceof svESICDataEntry);
		String[] lTexts = { "Asha Verma", "Mohan Verma", "12-Mar-1996", "Kamla Verma", "Mother", "12 Lajpat Nagar, Delhi", "9810000101" };
		for (int i = 0; i < lTexts.length; i++)
			((TextView) lForm.findViewById(101 + 2 * i)).setText(lTexts[i]);
		press(lForm, R.id.btn_stock_update);
		waitDialog("ESIC Details Saved.");
		List<Map<String, String>> lRows = rows("esicdata");
		assertEquals("101", lRows.get(1).get("uin"));
		assertEquals("Kamla Verma", lRows.get(1).get("nominee"));
	}

	/** On a 320 dp phone the bank form's long cheque label must not push its inputs off screen. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void bankDetailsFitA320dpPhone() throws Exception {
		Activity lForm = click(click(mHost.login("101", "asha101", "General"), R.id.btn_option_template_7), R.id.btn_option_template_3);
		mHost.idle();
		assertEquals("", com.lordalix.cremica.svAppHost.offScreen(lForm));
	}

	@Test
	public void bankDetailsNeedTheChequePhoto() throws Exception {
		Activity lForm = click(click(mHost.login("101", "asha101", "General"), R.id.btn_option_template_7), R.id.btn_option_template_3);
		assertTrue(lForm instanceof svBankDetails);
		String[] lTexts = { "Asha Verma", "30011100101", "State Bank of India", "SBIN0000691" };
		for (int i = 0; i < lTexts.length; i++)
			((EditText) lForm.findViewById(101 + 2 * i)).setText(lTexts[i]);
		press(lForm, R.id.btn_stock_update);
		waitDialog("Please select photo of Cancelled Cheque");
		takePhoto(lForm, 109);
		press(lForm, R.id.btn_stock_update);
		waitDialog("Document Added");
		Map<String, String> lRow = rows("hrdocuments").get(1);
		assertEquals("BANK", lRow.get("type"));
		assertTrue(lRow.get("remarks").contains("IFSC : SBIN0000691"));
		assertNotNull(mHost.media(lRow.get("url")));
	}
}
