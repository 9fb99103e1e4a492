package com.lordalix.cremica.hr;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svDocumentMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** HR documents: Aadhar, PAN, ID photo, other documents and the list of one's documents. */
@RunWith(RobolectricTestRunner.class)
public class svHRDocumentsTest extends svHRTestBase {

	Activity document(int pTile) throws Exception {
		Activity lMenu = click(hrMenu("101", "asha101", "General"), R.id.btn_option_template_7);
		assertTrue(lMenu instanceof svDocumentMenu);
		return click(lMenu, pTile);
	}

	Map<String, String> lastDocument() {
		return rows("hrdocuments").get(rows("hrdocuments").size() - 1);
	}

	@Test
	public void aadharIsUploaded() throws Exception {
		Activity lForm = document(R.id.btn_option_template_4);
		assertTrue(lForm instanceof svAaDharCard);
		((EditText) lForm.findViewById(101)).setText("Asha Verma");
		((EditText) lForm.findViewById(103)).setText("234567890123");
		((EditText) lForm.findViewById(105)).setText("Mohan Verma");
		((TextView) lForm.findViewById(107)).setText("12-Mar-1996");
		press(lForm, R.id.btn_stock_update);
		waitDialog("Please select photo of Aadhar Card");
		takePhoto(lForm, 109);
		press(lForm, R.id.btn_stock_update);
		waitDialog("Document Added");
		Map<String, String> lRow = lastDocument();
		assertEquals("AADHAR", lRow.get("type"));
		assertEquals("101", lRow.get("uin"));
		assertTrue(lRow.get("remarks").contains("234567890123"));
		assertNotNull(mHost.media(lRow.get("url")));
	}

	@Test
	public void panCardIsUploaded() throws Exception {
		Activity lForm = document(R.id.btn_option_template_2);
		assertTrue(lForm instanceof svPanCard);
		((EditText) lForm.findViewById(101)).setText("Asha Verma");
		((EditText) lForm.findViewById(103)).setText("ABCPV123");
		((EditText) lForm.findViewById(105)).setText("Mohan Verma");
		((TextView) lForm.findViewById(107)).setText("12-Mar-1996");
		takePhoto(lForm, 109);
		press(lForm, R.id.btn_stock_update);
		waitDialog("Enter PAN No.");
		((EditText) lForm.findViewById(103)).setText("ABCPV1234K");
		press(lForm, R.id.btn_stock_update);
		waitDialog("Document Added");
		assertEquals("PANCARD", lastDocument().get("type"));
		assertTrue(lastDocument().get("remarks").contains("ABCPV1234K"));
	}

	@Test
	public void panLockSendsMarkInToThePanCardUntilItIsUploaded() throws Exception {
		Activity lAttendance = click(mHost.login("114", "sapna114", "General"), R.id.btn_option_template_1);
		Activity lForm = click(lAttendance, R.id.btn_option_template_1);
		assertTrue(lForm instanceof svPanCard);
		((EditText) lForm.findViewById(101)).setText("Sapna Gill");
		((EditText) lForm.findViewById(103)).setText("GHIPG7890R");
		((EditText) lForm.findViewById(105)).setText("Harjit Gill");
		((TextView) lForm.findViewById(107)).setText("03-May-1999");
		takePhoto(lForm, 109);
		press(lForm, R.id.btn_stock_update);
		waitDialog("Document Added");
		assertEquals("114", lastDocument().get("uin"));
		assertEquals("Normal", prefs().getString("command", ""));
		for (Map<String, String> lUser : mHost.mServer.rows("login0", "1"))
			if (lUser.get("code").equals("114"))
				assertEquals("Normal", lUser.get("spalert"));
	}

	@Test
	public void idPhotoIsUploadedAndShownInMyDocs() throws Exception {
		Activity lMenu = click(hrMenu("101", "asha101", "General"), R.id.btn_option_template_7);
		Activity lForm = click(lMenu, R.id.btn_option_template_1);
		assertTrue(lForm instanceof svIDCard);
		takePhoto(lForm, 101);
		press(lForm, R.id.btn_stock_update);
		waitDialog("Document Added");
		assertEquals("PASSPORTPHOTO", lastDocument().get("type"));
		// The row holds the media store's link, and My Docs shows the picture from it.
		String lLink = lastDocument().get("url");
		assertNotNull(mHost.media(lLink));
		Activity lList = click(lMenu, R.id.btn_option_template_6);
		press(lList, R.id.btn_stock_update);
		waitHtml(lList, "PASSPORTPHOTO");
		assertTrue(html(lList), html(lList).contains("<img src=" + lLink + " >"));
	}

	@Test
	public void otherDocumentIsUploaded() throws Exception {
		Activity lForm = document(R.id.btn_option_template_8);
		assertTrue(lForm instanceof svOtherDocuments);
		((Spinner) lForm.findViewById(101)).setSelection(7);
		takePhoto(lForm, 103);
		press(lForm, R.id.btn_stock_update);
		waitDialog("Document Added");
		assertEquals("VOTERCARD", lastDocument().get("type"));
	}

	@Test
	public void myDocumentsListsTheUploads() throws Exception {
		Activity lList = document(R.id.btn_option_template_6);
		press(lList, R.id.btn_stock_update);
		waitHtml(lList, "PANCARD");
		assertTrue(html(lList).contains("ABCPV1234K"));
	}

	/** The ESIC card and the appointment letter open the agency's PDF: at the document host for funding GI, where the HR service says for XHR. */
	@Test
	public void esicCardAndAppointmentLetterOpenTheAgencysDocuments() throws Exception {
		for (String[] lUser : new String[][] { { "118", "gauri118", "GI01" }, { "119", "harsh119", "XH01" } }) {
			Activity lMenu = click(hrMenu(lUser[0], lUser[1], "General"), R.id.btn_option_template_7);
			for (int lTile : new int[] { R.id.btn_option_template_5, R.id.btn_option_template_7 }) {
				lMenu.findViewById(lTile).performClick();
				mHost.waitFor(() -> shadowOf(mHost.mApp).peekNextStartedActivity() != null);
				Intent lView = shadowOf(mHost.mApp).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, lView.getAction());
				String lPdf = new String(com.lordalix.cremica.svAppHost.fetch(lView.getDataString()), java.nio.charset.StandardCharsets.ISO_8859_1);
				assertTrue(lPdf, lPdf.startsWith("%PDF") && lPdf.contains("agency " + lUser[2])
						&& lPdf.contains(lTile == R.id.btn_option_template_5 ? "ESIC" : "Appointment"));
			}
		}
	}
}
