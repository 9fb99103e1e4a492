package com.lordalix.cremica.outlets;

import static com.lordalix.cremica.outlets.svOutletsHost.html;
import static com.lordalix.cremica.outlets.svOutletsHost.open;
import static com.lordalix.cremica.outlets.svOutletsHost.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lordalix.cremica.R;
import com.lordalix.cremica.pjp.svCheckPJPClassification;
import com.lordalix.cremica.svAppHost;
import com.lordalix.cremica.utilities.svUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Journey plan menu: open the plan file, check its classes and submit it (this year's book). */
@RunWith(RobolectricTestRunner.class)
public class svPJPTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	/** Main menu "Visits" → "PJP" → slot pSlot. */
	Activity pjpMenu(String pCode, String pPassword, int pSlot) throws Exception {
		return open(mHost, open(mHost, open(mHost, mHost.login(pCode, pPassword, "General"), 2), 2), pSlot);
	}

	String status(Activity pScreen) {
		return ((EditText) pScreen.findViewById(R.id.txtMessageStatus)).getText().toString();
	}

	@Test
	public void onlineOpensTheUsersPlanFile() throws Exception {
		pjpMenu("301", "sunita301", 1);
		mHost.waitFor(() -> shadowOf(mHost.mApp).peekNextStartedActivity() != null);
		Intent lView = shadowOf(mHost.mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, lView.getAction());
		assertEquals("https://docs.google.com/spreadsheets/d/pjpplan301/edit", lView.getDataString());
	}

	@Test
	public void aCorrectPlanIsSubmitted() throws Exception {
		Activity lCheck = pjpMenu("301", "sunita301", 4);
		assertTrue(lCheck instanceof svCheckPJPClassification);
		mHost.waitFor(() -> lCheck.findViewById(R.id.btn_stock_update).isEnabled());
		press(mHost, lCheck, R.id.btn_stock_update);
		mHost.waitFor(() -> status(lCheck).equals("Data Updated on server"));
		java.util.Map<String, String> lRow = mHost.mServer.rows("pjpsubmit" + svUtilities.getYear(), "1").get(0);
		assertEquals("301", lRow.get("uin"));
		assertEquals(svUtilities.getMonth(), lRow.get("month"));
	}

	@Test
	public void aClassBelowItsVisitsIsListedAndNotSubmittable() throws Exception {
		Activity lCheck = pjpMenu("401", "neha401", 4);
		mHost.waitFor(() -> html(lCheck).contains("C Class twice a month needed"));
		assertTrue(html(lCheck).contains("D1003---Nair Digital World"));
		assertFalse(html(lCheck).contains("D1001"));
		assertFalse(lCheck.findViewById(R.id.btn_stock_update).isEnabled());
	}
}
