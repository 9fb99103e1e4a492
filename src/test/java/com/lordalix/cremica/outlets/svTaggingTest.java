package com.lordalix.cremica.outlets;

import static com.lordalix.cremica.outlets.svOutletsHost.open;
import static com.lordalix.cremica.outlets.svOutletsHost.press;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svAppHost;

import android.widget.Spinner;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Tagging outlets: a TSM tags an outlet of the plan; the TL (201) approves the pending tags of ISAs 102 and 103. */
@RunWith(RobolectricTestRunner.class)
public class svTaggingTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	String status(Activity pScreen) {
		return ((EditText) pScreen.findViewById(R.id.txtAPAStatus)).getText().toString();
	}

	/** Main menu "Visits" → "Tag Location" → "Approve Dealer", with the pending tag shown. */
	Activity approveScreen() throws Exception {
		Activity lMenu = open(mHost, open(mHost, mHost.login("201", "rahul201", "General"), 2), 10);
		Activity lApprove = open(mHost, lMenu, 2);
		assertTrue(lApprove instanceof svTaggingApprove);
		mHost.waitFor(() -> status(lApprove).equals("0/2"));
		return lApprove;
	}

	Map<String, String> master(String pOutlet) {
		for (Map<String, String> lRow : mHost.mServer.rows("locationmaster", "1"))
			if (lRow.get("outletcode").equals(pOutlet))
				return lRow;
		return null;
	}

	@Test
	public void acceptingStoresTheLocationInTheMaster() throws Exception {
		Activity lApprove = approveScreen();
		press(mHost, lApprove, R.id.btn_processleaves_accept);
		mHost.waitFor(() -> status(lApprove).startsWith("Tagging processed"));
		List<Map<String, String>> lTags = mHost.mServer.rows("locationtagging", "1");
		assertTrue(lTags.get(0).get("approvedby").startsWith("Accepted : Rahul Mehta"));
		assertEquals("28.6519", master("D1002").get("latitude"));
		assertEquals("1", master("D1002").get("lockcount"));

		// Rejecting the last row leaves the buttons off.
		mHost.waitForWorkers(60000);
		((EditText) lApprove.findViewById(R.id.txt_processleaves_sss_message)).setText("Second tag of the same shop");
		press(mHost, lApprove, R.id.btn_processleaves_reject);
		mHost.waitForWorkers(60000);
		assertTrue(mHost.mServer.rows("locationtagging", "1").get(1).get("approvedby").startsWith("Rejected"));
		assertFalse(lApprove.findViewById(R.id.btn_processleaves_reject).isEnabled());
		assertFalse(lApprove.findViewById(R.id.btn_processleaves_accept).isEnabled());
	}

	@Test
	public void rejectNeedsAReason() throws Exception {
		Activity lApprove = approveScreen();
		press(mHost, lApprove, R.id.btn_processleaves_reject);
		assertEquals("Please enter a reason for rejection.", status(lApprove));
		((EditText) lApprove.findViewById(R.id.txt_processleaves_sss_message)).setText("Photo is not of the shop");
		press(mHost, lApprove, R.id.btn_processleaves_reject);
		mHost.waitFor(() -> status(lApprove).startsWith("Tagging processed"));
		assertTrue(mHost.mServer.rows("locationtagging", "1").get(0).get("approvedby").startsWith("Rejected"));
		assertEquals("na", master("D1002").get("latitude"));

		// Accepting the last row leaves the buttons off.
		mHost.waitForWorkers(60000);
		press(mHost, lApprove, R.id.btn_processleaves_accept);
		mHost.waitForWorkers(60000);
		assertEquals("28.6602", master("D1002").get("latitude"));
		assertFalse(lApprove.findViewById(R.id.btn_processleaves_accept).isEnabled());
		assertFalse(lApprove.findViewById(R.id.btn_processleaves_reject).isEnabled());
	}

	@Test
	public void aTaggedOutletKeepsItsLocation() throws Exception {
		Activity lApprove = approveScreen();
		press(mHost, lApprove, R.id.btn_processleaves_accept);
		mHost.waitFor(() -> status(lApprove).startsWith("Tagging processed"));
		press(mHost, lApprove, R.id.btn_processleaves_accept);
		mHost.waitFor(() -> status(lApprove).startsWith("Already Tagged"));
		assertEquals("28.6519", master("D1002").get("latitude"));
	}

	@Test
	public void anOutletOfThePlanIsTaggedWithAPhoto() throws Exception {
		svOutletsHost.gpsFix(mHost, 28.6315, 77.2167, 10f);
		Activity lMenu = open(mHost, open(mHost, mHost.login("301", "sunita301", "General"), 2), 10);
		Activity lPick = open(mHost, lMenu, 1);
		press(mHost, lPick, R.id.btn_select_pjp);
		// The plan lists its outlets by name, so on odd days Gupta Mobiles (D1002) comes first.
		Spinner lPlan = (Spinner) lPick.findViewById(R.id.spin_pjpvalues);
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> lOutlets = (ArrayAdapter<String>) lPlan.getAdapter();
		mHost.waitFor(() -> lOutlets.getPosition("Sharma Electronics--D1001") >= 0);
		lPlan.setSelection(lOutlets.getPosition("Sharma Electronics--D1001"));
		press(mHost, lPick, R.id.btn_select_pjp);
		mHost.waitFor(() -> shadowOf(mHost.mApp).peekNextStartedActivity() != null);
		Activity lTag = mHost.followStarted();
		assertTrue(lTag instanceof svTagLocation);
		mHost.waitFor(() -> lTag.findViewById(R.id.btn_processleaves_accept).isEnabled());
		press(mHost, lTag, R.id.btn_processleaves_accept);
		svOutletsHost.cameraResult(mHost, lTag);
		mHost.waitFor(() -> shadowOf(mHost.mApp).peekNextStartedActivity() != null);
		mHost.followStarted();
		mHost.waitFor(() -> mHost.mServer.rows("locationtagging", "1").size() == 3);
		Map<String, String> lRow = mHost.mServer.rows("locationtagging", "1").get(2);
		assertEquals("D1001", lRow.get("outletcode"));
		assertEquals("401", lRow.get("roid"));
		assertEquals("pending", lRow.get("approvedby"));
		assertNotNull(mHost.media(lRow.get("image")));
	}
}
