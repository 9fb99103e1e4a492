package com.lordalix.cremica.outlets;

import static com.lordalix.cremica.outlets.svOutletsHost.open;
import static com.lordalix.cremica.outlets.svOutletsHost.press;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svAppHost;
import com.lordalix.cremica.svDealerOrders.svDealerVM;
import com.lordalix.cremica.svDealerOrders.svLastVisits;
import com.lordalix.cremica.svDealerOrders.svMarkStoreDealerDropDown;
import com.lordalix.cremica.svDealerOrders.svMarkStoreFinalVM;
import com.lordalix.cremica.svDealerOrders.svVMPhotoUpdate;
import com.lordalix.cremica.svDealerOrders.svVMPhotoUpdateCategories;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;


/** A VM's visit (106): VM photo of an outlet of today's PJP, or the VM visit form of a branch distributor. */
@RunWith(RobolectricTestRunner.class)
public class svVMVisitTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
		svOutletsHost.gpsFix(mHost, 28.4595, 77.0266, 15f);
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	Activity next() throws Exception {
		mHost.waitFor(() -> shadowOf(mHost.mApp).peekNextStartedActivity() != null);
		return mHost.followStarted();
	}

	@Test
	public void aVmPhotoIsStoredForThePickedCategory() throws Exception {
		Activity lPick = open(mHost, open(mHost, open(mHost, mHost.login("106", "anil106", "General"), 2), 1), 1);
		press(mHost, lPick, R.id.btn_select_pjp);
		mHost.waitFor(() -> ((Spinner) lPick.findViewById(R.id.spin_pjpvalues)).getCount() >= 1);
		press(mHost, lPick, R.id.btn_select_pjp);
		Activity lMain = next();
		assertTrue(lMain instanceof svVMPhotoUpdate);
		mHost.waitFor(() -> lMain.findViewById(102) instanceof ListView);
		ListView lCategories = lMain.findViewById(102);
		lCategories.performItemClick(null, 1, 1);
		press(mHost, lMain, R.id.btn_stock_update);
		assertEquals("Window Display", mHost.mApp.getSharedPreferences("com.lordalix.cremica.app", 0).getString("VMMAINCATEGORY", ""));
		Activity lSub = next();
		assertTrue(lSub instanceof svVMPhotoUpdateCategories);
		mHost.waitFor(() -> lSub.findViewById(104) != null);
		((Spinner) lSub.findViewById(102)).setSelection(1);
		press(mHost, lSub, 104);
		svOutletsHost.takePhoto(mHost, lSub);
		int lBefore = mHost.mServer.rows("YOUR_SPREADSHEET_ID", "1").size();
		press(mHost, lSub, R.id.btn_stock_update);
		mHost.waitFor(() -> mHost.mServer.rows("YOUR_SPREADSHEET_ID", "1").size() == lBefore + 1);
		Map<String, String> lRow = mHost.mServer.rows("YOUR_SPREADSHEET_ID", "1").get(lBefore);
		assertEquals("D1003", lRow.get("outletcode"));
		assertEquals("Window Display", lRow.get("category"));
		assertEquals("Poster", lRow.get("subcategory"));
		assertNotNull(mHost.media(lRow.get("image")));
	}

	@Test
	public void aVisitAtTheOfficeGoesOnWithoutAnOutletCode() throws Exception {
		Activity lPick = open(mHost, open(mHost, open(mHost, mHost.login("106", "anil106", "General"), 2), 1), 1);
		press(mHost, lPick, R.id.btn_select_dist);
		Activity lDealer = next();
		Spinner lDistributors = lDealer.findViewById(R.id.spin_mark_distributor);
		mHost.waitFor(() -> lDistributors.getCount() == 2);
		lDistributors.setSelection("Office".equals(lDistributors.getItemAtPosition(0)) ? 0 : 1);
		Spinner lOutlets = lDealer.findViewById(R.id.spin_mark_outlet);
		mHost.waitFor(() -> lOutlets.getCount() == 1 && "Not applicable".equals(lOutlets.getItemAtPosition(0)));
		press(mHost, lDealer, R.id.btn_next_step);
		assertTrue(next() instanceof svLastVisits);
		assertEquals("", mHost.mApp.getSharedPreferences("com.lordalix.cremica.app", 0).getString("dooutletcode", "none"));
	}

	@Test
	public void aVmVisitFormIsStoredOncePerDay() throws Exception {
		Activity lPick = open(mHost, open(mHost, open(mHost, mHost.login("106", "anil106", "General"), 2), 1), 1);
		press(mHost, lPick, R.id.btn_select_dist);
		Activity lDealer = next();
		assertTrue(lDealer instanceof svMarkStoreDealerDropDown);
		Spinner lOutlets = lDealer.findViewById(R.id.spin_mark_outlet);
		mHost.waitFor(() -> lOutlets.getCount() >= 2);
		lOutlets.setSelection(0);
		press(mHost, lDealer, R.id.btn_next_step);
		Activity lLast = next();
		assertTrue(lLast instanceof svLastVisits);
		press(mHost, lLast, R.id.btn_stock_update);
		Activity lBrands = next();
		assertTrue(lBrands instanceof svDealerVM);
		press(mHost, lBrands, R.id.btn_next);
		Activity lForm = next();
		assertTrue(lForm instanceof svMarkStoreFinalVM);
		type(lForm, R.id.txteditmark_purpose, "Window branding");
		type(lForm, R.id.txteditmark_outlet_counter_vol, "400");
		type(lForm, R.id.txteditmark_outlet_counter_value, "120");
		type(lForm, R.id.txt_visit_Dealerremarks, "Needs new posters");
		type(lForm, R.id.txt_visit_remarks, "Vinyl fixed on the window");
		press(mHost, lForm, R.id.btn_next_step);
		mHost.waitFor(() -> mHost.mServer.rows("YOUR_SPREADSHEET_KEY", "1").size() == 2);
		Map<String, String> lRow = mHost.mServer.rows("YOUR_SPREADSHEET_KEY", "1").get(1);
		assertEquals("DL00101", lRow.get("outletcode"));
		assertEquals("Window branding", lRow.get("purpose"));
		assertTrue(next() instanceof svVMPhotoUpdate);
		press(mHost, lForm, R.id.btn_next_step);
		mHost.waitFor(() -> text(lForm).equals("Duplicate entry"));
		assertEquals(2, mHost.mServer.rows("YOUR_SPREADSHEET_KEY", "1").size());
	}

	static void type(Activity pScreen, int pId, String pText) {
		((android.widget.EditText) pScreen.findViewById(pId)).setText(pText);
	}

	static String text(Activity pScreen) {
		return ((android.widget.TextView) pScreen.findViewById(R.id.txt_attendance_report_status)).getText().toString();
	}
}
