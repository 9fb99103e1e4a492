package com.lordalix.cremica.outlets;

import static com.lordalix.cremica.outlets.svOutletsHost.getData;
import static com.lordalix.cremica.outlets.svOutletsHost.html;
import static com.lordalix.cremica.outlets.svOutletsHost.open;
import static com.lordalix.cremica.outlets.svOutletsHost.press;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.dealeruniverse.svDealerUniverse;
import com.lordalix.cremica.dealeruniverse.svUniverseVisits;
import com.lordalix.cremica.svAppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;


/** Dealer universe (outlets menu slot 11): add a dealer with photo and GPS fix, view the day's records. */
@RunWith(RobolectricTestRunner.class)
public class svDealerUniverseTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	Activity universeMenu(String pCode, String pPassword) throws Exception {
		return open(mHost, open(mHost, mHost.login(pCode, pPassword, "General"), 2), 11);
	}

	String status(Activity pScreen) {
		return ((EditText) pScreen.findViewById(R.id.txt_attendance_report_status)).getText().toString();
	}

	void type(Activity pScreen, int pId, String pText) {
		((EditText) pScreen.findViewById(pId)).setText(pText);
	}

	/** Fills the form of a new dealer with owner mobile pMobile and its photo. */
	Activity filledForm(String pMobile) throws Exception {
		svOutletsHost.gpsFix(mHost, 28.6562, 77.2410, 12f);
		Activity lForm = open(mHost, universeMenu("301", "sunita301"), 1);
		assertTrue(lForm instanceof svDealerUniverse);
		type(lForm, R.id.txteditmark_distcode, "DL00102");
		type(lForm, R.id.txteditmark_outletname, "Chawla Mobile House");
		type(lForm, R.id.txteditmark_ownername, "Harpreet Chawla");
		type(lForm, R.id.txteditmark_mobile, pMobile);
		type(lForm, R.id.txteditmark_manual_adress, "12 Chandni Chowk Main Road");
		type(lForm, R.id.txteditmark_city, "New Delhi");
		type(lForm, R.id.txteditmark_pincode, "110006");
		type(lForm, R.id.txteditmark_potential, "200000");
		type(lForm, R.id.txt_visit_remarks, "Busy market counter");
		press(mHost, lForm, R.id.btnselectphoto);
		svOutletsHost.takePhoto(mHost, lForm);
		return lForm;
	}

	@Test
	public void addStoresTheDealerWithItsPhoto() throws Exception {
		Activity lForm = filledForm("9811100002");
		// A new outlet linked to an existing one: the dealer code field stays hidden, no code is asked.
		((Spinner) lForm.findViewById(R.id.spin_linked)).setSelection(1);
		press(mHost, lForm, R.id.btn_next_step);
		mHost.waitFor(() -> status(lForm).equals("Data Updated on server"));
		List<Map<String, String>> lRows = mHost.mServer.rows("YOUR_SPREADSHEET_KEY", "1");
		Map<String, String> lRow = lRows.get(lRows.size() - 1);
		assertEquals("Chawla Mobile House", lRow.get("dealername"));
		assertEquals("New", lRow.get("newexisting"));
		assertEquals("Existing", lRow.get("linked"));
		assertEquals("28.6562,77.241,12.0", lRow.get("location"));
		assertNotNull(mHost.media(lRow.get("dealerphoto")));
	}

	@Test
	public void aKnownMobileIsADuplicate() throws Exception {
		Activity lForm = filledForm("9811100001");
		press(mHost, lForm, R.id.btn_next_step);
		mHost.waitFor(() -> status(lForm).startsWith("Duplicate Entry"));
		assertEquals(1, mHost.mServer.rows("YOUR_SPREADSHEET_KEY", "1").size());
	}

	@Test
	public void viewShowsTheDaysRecords() throws Exception {
		Activity lView = open(mHost, universeMenu("401", "neha401"), 2);
		assertTrue(lView instanceof svUniverseVisits);
		getData(mHost, lView);
		mHost.waitFor(() -> html(lView).contains("Balaji Telecom"));
		// Each heading stands over its own column: the headings row has as many cells as a record.
		String[] lRows = html(lView).split("<tr");
		assertEquals(lRows[1].split("<t[hd]", -1).length, lRows[2].split("<t[hd]", -1).length);
	}
}
