package com.lordalix.cremica.outlets;

import static com.lordalix.cremica.outlets.svOutletsHost.open;
import static com.lordalix.cremica.outlets.svOutletsHost.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svAppHost;
import com.lordalix.cremica.svDealerOrders.svCaptureScheme;
import com.lordalix.cremica.svDealerOrders.svMarkStoreDealerDropDown;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Scheme enrolment (outlets menu slot 12): distributor → outlet drop-downs, then the scheme value. */
@RunWith(RobolectricTestRunner.class)
public class svSchemeTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
		svOutletsHost.gpsFix(mHost, 28.6315, 77.2167, 10f);
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	static String status(Activity pScreen) {
		return ((EditText) pScreen.findViewById(R.id.txtMessageStatus)).getText().toString();
	}

	/** Picks outlet pOutlet of Delhi Distributors and opens its scheme screen. */
	Activity schemeOf(String pOutlet) throws Exception {
		Activity lPick = open(mHost, open(mHost, mHost.login("301", "sunita301", "General"), 2), 12);
		assertTrue(lPick instanceof svMarkStoreDealerDropDown);
		Spinner lOutlets = lPick.findViewById(R.id.spin_mark_outlet);
		mHost.waitFor(() -> lOutlets.getCount() >= 2);
		for (int i = 0; i < lOutlets.getCount(); i++)
			if (lOutlets.getItemAtPosition(i).toString().endsWith(pOutlet))
				lOutlets.setSelection(i);
		press(mHost, lPick, R.id.btn_next_step);
		mHost.waitFor(() -> shadowOf(mHost.mApp).peekNextStartedActivity() != null);
		Activity lScheme = mHost.followStarted();
		assertTrue(lScheme instanceof svCaptureScheme);
		return lScheme;
	}

	@Test
	public void anOutletIsEnrolled() throws Exception {
		Activity lScheme = schemeOf("D1001");
		mHost.waitFor(() -> status(lScheme).equals("No Scheme data Found for this dealer."));
		((Spinner) lScheme.findViewById(R.id.spin_amega_sale)).setSelection(3);
		press(mHost, lScheme, R.id.btn_enroll);
		mHost.waitFor(() -> status(lScheme).equals("Updated Scheme."));
		Map<String, String> lRow = mHost.mServer.rows("SPREADSHEET_KEY", "1").get(1);
		assertEquals("D1001", lRow.get("outletcode"));
		assertEquals("500000", lRow.get("amount"));
	}

	@Test
	public void theSchemeValueCannotGoDown() throws Exception {
		Activity lScheme = schemeOf("D1002");
		mHost.waitFor(() -> status(lScheme).equals("Data Received "));
		((Spinner) lScheme.findViewById(R.id.spin_amega_sale)).setSelection(2);
		press(mHost, lScheme, R.id.btn_enroll);
		mHost.waitFor(() -> status(lScheme).equals("Cannot decrease the scheme value"));
		assertEquals("500000", mHost.mServer.rows("SPREADSHEET_KEY", "1").get(0).get("amount"));
	}
}
