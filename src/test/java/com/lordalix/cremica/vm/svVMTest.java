package com.lordalix.cremica.vm;

import static com.lordalix.cremica.svScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svAppHost;
import com.lordalix.cremica.svActivity.svQuestionAnswer;
import com.lordalix.cremica.trainings.svTraningAdd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;


/** VM (Main 5 for ISA users): outlet photos, the VM survey, VM parameters (hidden tile 8, wired) and their view. */
@RunWith(RobolectricTestRunner.class)
public class svVMTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	Activity vmMenu() throws Exception {
		return open(mHost, mHost.login("101", "asha101", "General"), R.id.btn_option_template_5);
	}

	/** Opens VM → Upload → GSB, types the outlet code and picks a photo from the gallery. */
	Activity gsbPhoto(String pOutletCode) throws Exception {
		Activity lScreen = open(mHost, open(mHost, vmMenu(), R.id.btn_option_template_1), R.id.btn_option_template_1);
		assertTrue(lScreen instanceof svVMPhoto);
		type(lScreen, R.id.txt_outlet_code, pOutletCode);
		click(lScreen, 113);
		File lPhoto = File.createTempFile("gsb", ".jpg");
		Files.write(lPhoto.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
		Intent lPicker = shadowOf(lScreen).getNextStartedActivityForResult().intent;
		shadowOf(lScreen).receiveResult(lPicker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(lPhoto)));
		return lScreen;
	}

	@Test
	public void gsbPhotoIsStoredForTheOutlet() throws Exception {
		Activity lScreen = gsbPhoto("D1001");
		click(lScreen, R.id.btn_stock_update);
		mHost.waitFor(() -> mHost.mServer.rows("visual_mer_data", "data").size() == 2);
		Map<String, String> lRow = mHost.mServer.rows("visual_mer_data", "data").get(1);
		assertEquals("D1001", lRow.get("outletcode"));
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9}, mHost.media(lRow.get("gsb")));
		assertEquals("na", lRow.get("sisleft"));
		assertEquals("101", lRow.get("addedby"));
	}

	@Test
	public void photoWithoutOutletCodeIsRefused() throws Exception {
		Activity lScreen = gsbPhoto("");
		click(lScreen, R.id.btn_stock_update);
		mHost.waitFor(() -> status(lScreen).equals("Check Outlet Code"));
		assertEquals(1, mHost.mServer.rows("visual_mer_data", "data").size());
	}

	@Test
	public void vmSurveyLoadsItsQuestionsAndStoresTheAnswers() throws Exception {
		Activity lForm = open(mHost, vmMenu(), R.id.btn_option_template_3);
		assertTrue(lForm instanceof svQuestionAnswer);
		mHost.waitFor(() -> lForm.findViewById(111) != null && lForm.findViewById(R.id.btn_stock_update).isEnabled());
		type(lForm, 105, "D1001");
		((Spinner) lForm.findViewById(108)).setSelection(1);
		((Spinner) lForm.findViewById(111)).setSelection(2);
		click(lForm, R.id.btn_stock_update);
		mHost.waitFor(() -> status(lForm).equals("Data Updated on server"));
		List<Map<String, String>> lRows = mHost.mServer.rows("VMQUIZ_SHEET_ID", "answers");
		assertEquals(1, lRows.size());
		assertEquals("101", lRows.get(0).get("uin"));
		assertEquals("D1001", lRows.get(0).get("answer1"));
		assertEquals("Yes", lRows.get(0).get("answer2"));
		assertEquals("Average", lRows.get(0).get("answer3"));
	}

	Activity paramsMenu() throws Exception {
		return open(mHost, vmMenu(), R.id.btn_option_template_8);
	}

	@Test
	public void manpowerParamsAreSavedForANewOutlet() throws Exception {
		Activity lForm = open(mHost, paramsMenu(), R.id.btn_option_template_1);
		assertTrue(lForm instanceof svTraningAdd);
		type(lForm, R.id.txt_outlet_code, "D1001");
		type(lForm, 102, "3");
		type(lForm, 105, "75");
		type(lForm, 108, "8");
		click(lForm, R.id.btn_stock_update);
		mHost.waitFor(() -> status(lForm).equals("Data Updated on server"));
		List<Map<String, String>> lRows = mHost.mServer.rows("vmparam", "1");
		assertEquals(2, lRows.size());
		assertEquals("D1001", lRows.get(1).get("outletcode"));
		assertEquals("75", lRows.get(1).get("manper"));
		assertEquals("na", lRows.get(1).get("demoact"));
	}

	@Test
	public void paramsOfAnOutletInTheSheetAreUpdated() throws Exception {
		Activity lForm = open(mHost, paramsMenu(), R.id.btn_option_template_1);
		type(lForm, R.id.txt_outlet_code, "D1002");
		type(lForm, 102, "4");
		type(lForm, 105, "100");
		type(lForm, 108, "12");
		click(lForm, R.id.btn_stock_update);
		mHost.waitFor(() -> status(lForm).equals("Data Updated on server"));
		List<Map<String, String>> lRows = mHost.mServer.rows("vmparam", "1");
		assertEquals(1, lRows.size());
		assertEquals("12", lRows.get(0).get("manscore"));
	}

	@Test
	public void paramsViewShowsThisMonth() throws Exception {
		Activity lReport = open(mHost, paramsMenu(), R.id.btn_option_template_9);
		click(lReport, R.id.btn_stock_update);
		mHost.waitFor(() -> html(lReport).contains("D1002"));
		assertTrue(html(lReport).contains("manscore"));
	}
}
