package com.lordalix.cremica.vm;

import static com.lordalix.cremica.svScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.hr.svAddReference;
import com.lordalix.cremica.menus.svAssetMenu;
import com.lordalix.cremica.menus.svRequestsMenu;
import com.lordalix.cremica.service.svServiceRequest;
import com.lordalix.cremica.svAppHost;
import com.lordalix.cremica.template.svPhotograph;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * The requests and asset menus. Nothing in the code starts either menu, so each is opened as its
 * own screen after login; their buttons then start the request screens.
 */
@RunWith(RobolectricTestRunner.class)
public class svRequestsTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
		mHost.login("101", "asha101", "General");
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	Activity vmRequest() throws Exception {
		Activity lForm = open(mHost, mHost.launch(svRequestsMenu.class, new Intent()), R.id.btn_option_template_1);
		assertTrue(lForm instanceof svAddVMRequest);
		mHost.waitFor(() -> lForm.findViewById(117) != null);
		return lForm;
	}

	/** The request rows of the placeholder sheet, which also holds other screens' rows. */
	List<Map<String, String>> requests() {
		return mHost.mServer.rows("YOUR_SPREADSHEET_ID", "1").stream().filter(r -> r.get("uin").length() > 0).toList();
	}

	@Test
	public void vmRequestIsAdded() throws Exception {
		Activity lForm = vmRequest();
		((Spinner) lForm.findViewById(105)).setSelection(1);
		((Spinner) lForm.findViewById(108)).setSelection(2);
		type(lForm, 117, "Signage board faded");
		click(lForm, R.id.btn_stock_update);
		mHost.waitFor(() -> status(lForm).equals("Data Updated.Thanks."));
		List<Map<String, String>> lRows = requests();
		assertEquals(1, lRows.size());
		assertEquals("101", lRows.get(0).get("uin"));
		assertEquals("201", lRows.get(0).get("tl"));
		assertEquals("D1001", lRows.get(0).get("outletcode"));
		assertEquals("No Requirement", lRows.get(0).get("sis"));
		assertEquals("Required New", lRows.get(0).get("flange"));
		assertEquals("To Be Replaced", lRows.get(0).get("signage"));
		assertEquals("Requested", lRows.get(0).get("status"));
	}

	@Test
	public void vmRequestWithoutRemarksIsRefused() throws Exception {
		Activity lForm = vmRequest();
		click(lForm, R.id.btn_stock_update);
		mHost.waitFor(() -> status(lForm).startsWith("Add Remarks"));
		assertTrue(requests().isEmpty());
	}

	@Test
	public void serviceRequestIsAdded() throws Exception {
		Activity lForm = open(mHost, mHost.launch(svRequestsMenu.class, new Intent()), R.id.btn_option_template_2);
		assertTrue(lForm instanceof svServiceRequest);
		((Spinner) lForm.findViewById(102)).setSelection(2);
		type(lForm, 105, "Display fridge needs fitting");
		click(lForm, R.id.btn_stock_update);
		mHost.waitFor(() -> status(lForm).equals("Data Updated.Thanks."));
		List<Map<String, String>> lRows = mHost.mServer.rows("servicerequest", "data");
		assertEquals("Installation", lRows.get(0).get("type"));
		assertEquals("Display fridge needs fitting", lRows.get(0).get("remarks"));
		assertEquals("Sharma Electronics", lRows.get(0).get("outletname"));
	}

	@Test
	public void assetMenuOpensReferenceAndPhotograph() throws Exception {
		Activity lMenu = mHost.launch(svAssetMenu.class, new Intent());
		assertTrue(open(mHost, lMenu, R.id.btn_option_template_1) instanceof svAddReference);
		assertEquals(svPhotograph.class, open(mHost, lMenu, R.id.btn_option_template_5).getClass());
	}
}
