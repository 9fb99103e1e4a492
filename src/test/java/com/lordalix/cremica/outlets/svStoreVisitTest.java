package com.lordalix.cremica.outlets;

import static com.lordalix.cremica.outlets.svOutletsHost.html;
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
import com.lordalix.cremica.svDealerOrders.svDealerOrder;
import com.lordalix.cremica.svDealerOrders.svDealerOrderAddress;
import com.lordalix.cremica.svDealerOrders.svDealerVM;
import com.lordalix.cremica.svDealerOrders.svLastVisits;
import com.lordalix.cremica.svDealerOrders.svMarkStoreFinal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;


/**
 * Marking a visit, as TSM 301: Visits → Visits → Mark → outlet from today's PJP → last visits →
 * order and dealer stock → brand presence → final visit form.
 */
@RunWith(RobolectricTestRunner.class)
public class svStoreVisitTest {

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

	static String text(Activity pScreen, int pId) {
		return ((android.widget.TextView) pScreen.findViewById(pId)).getText().toString();
	}

	static void type(Activity pScreen, int pId, String pText) {
		((EditText) pScreen.findViewById(pId)).setText(pText);
	}

	Activity next() throws Exception {
		mHost.waitFor(() -> shadowOf(mHost.mApp).peekNextStartedActivity() != null);
		return mHost.followStarted();
	}

	/** From the main menu to the order screen of D1001, picked from today's PJP. */
	Activity orderScreen() throws Exception {
		Activity lPick = open(mHost, open(mHost, open(mHost, mHost.login("301", "sunita301", "General"), 2), 1), 1);
		assertTrue(lPick instanceof svDealerOrderAddress);
		press(mHost, lPick, R.id.btn_select_pjp);
		Spinner lPJP = lPick.findViewById(R.id.spin_pjpvalues);
		mHost.waitFor(() -> lPJP.getCount() >= 1);
		for (int i = 0; i < lPJP.getCount(); i++)
			if (lPJP.getItemAtPosition(i).toString().equals("Sharma Electronics--D1001"))
				lPJP.setSelection(i);
		press(mHost, lPick, R.id.btn_select_pjp);
		Activity lLast = next();
		assertTrue(lLast instanceof svLastVisits);
		mHost.waitFor(() -> html(lLast).contains("Neha Gupta"));
		press(mHost, lLast, R.id.btn_stock_update);
		Activity lOrder = next();
		assertTrue(lOrder instanceof svDealerOrder);
		mHost.waitFor(() -> text(lOrder, R.id.txt_attendance_report_status).equals("Data retrieved successfully."));
		return lOrder;
	}

	@Test
	public void aVisitIsMarkedWithItsOrder() throws Exception {
		Activity lOrder = orderScreen();
		Spinner lProducts = lOrder.findViewById(R.id.spin_asset_assetname);
		for (int i = 0; i < lProducts.getCount(); i++)
			if (lProducts.getItemAtPosition(i).toString().startsWith("Galaxy A15"))
				lProducts.setSelection(i);
		type(lOrder, R.id.txteditmark_quantity, "2");
		press(mHost, lOrder, R.id.btn_add_order);
		mHost.waitFor(() -> text(lOrder, R.id.txt_attendance_report_status).equals("Total : 24000.0"));
		type(lOrder, R.id.txteditmark_quantity_stock, "5");
		press(mHost, lOrder, R.id.btn_add_stock);
		android.webkit.WebView lStock = lOrder.findViewById(R.id.webViewDataStock);
		mHost.waitFor(() -> shadowOf(lStock).getLastLoadData() != null);
		press(mHost, lOrder, R.id.btn_next_step);
		Activity lBrands = next();
		assertTrue(lBrands instanceof svDealerVM);
		mHost.waitFor(() -> text(lBrands, R.id.txtMessageStatus).equals("No Data Found."));
		press(mHost, lBrands, R.id.btn_update);
		mHost.waitFor(() -> text(lBrands, R.id.txtMessageStatus).equals("Data Updated."));
		assertEquals("D1001", mHost.mServer.rows("btl", "1").get(1).get("outletcode"));
		press(mHost, lBrands, R.id.btn_next);
		Activity lFinal = next();
		assertTrue(lFinal instanceof svMarkStoreFinal);
		type(lFinal, R.id.txteditmark_purpose, "Monthly review");
		type(lFinal, R.id.txteditmark_outlet_km, "12");
		((Spinner) lFinal.findViewById(R.id.spin_travelmode)).setSelection(1);
		type(lFinal, R.id.txteditmark_outlet_counter_vol, "15");
		type(lFinal, R.id.txteditmark_outlet_counter_value, "90000");
		type(lFinal, R.id.txt_visit_Dealerremarks, "Wants quicker delivery");
		type(lFinal, R.id.txt_visit_remarks, "abc");
		press(mHost, lFinal, R.id.btn_next_step);
		mHost.waitFor(() -> text(lFinal, R.id.txt_attendance_report_status).equals("remarks very short."));
		type(lFinal, R.id.txt_visit_remarks, "Display and stock checked");
		press(mHost, lFinal, R.id.btn_next_step);
		mHost.waitFor(() -> text(lFinal, R.id.txt_attendance_report_status).equals("Data Updated on server"));
		List<Map<String, String>> lRows = mHost.mServer.rows("YOUR_SPREADSHEET_ID", "1");
		Map<String, String> lVisit = lRows.get(lRows.size() - 1);
		assertEquals("301", lVisit.get("uin"));
		assertEquals("D1001", lVisit.get("outletcode"));
		assertTrue(lVisit.get("order"), lVisit.get("order").contains("Galaxy A15"));
		assertEquals("24000.0", lVisit.get("total"));
		assertTrue(lVisit.get("stock"), lVisit.get("stock").contains("Galaxy A15"));
	}

	@Test
	public void anOrderNeedsALine() throws Exception {
		Activity lOrder = orderScreen();
		press(mHost, lOrder, R.id.btn_next_step);
		mHost.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Add atleast one order.Add quantity zero if no order.".equals(
						shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void anOutletIsPickedByItsCode() throws Exception {
		Activity lPick = open(mHost, open(mHost, open(mHost, mHost.login("301", "sunita301", "General"), 2), 1), 1);
		press(mHost, lPick, R.id.btn_select_Outlet);
		mHost.waitFor(() -> text(lPick, R.id.btn_select_Outlet).equals("Get Outlet Details"));
		type(lPick, R.id.txt_outletcode, "D1002");
		press(mHost, lPick, R.id.btn_select_Outlet);
		Activity lLast = next();
		assertTrue(lLast instanceof svLastVisits);
		mHost.waitFor(() -> html(lLast).contains("Rahul Mehta"));
		assertEquals("Gupta Mobiles", mHost.mApp.getSharedPreferences("com.lordalix.cremica.app", 0).getString("dooutletname", ""));
	}
}
