package com.lordalix.cremica.outlets;

import static com.lordalix.cremica.outlets.svOutletsHost.open;
import static com.lordalix.cremica.outlets.svOutletsHost.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svAppHost;
import com.lordalix.cremica.utilities.svUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;


/** "Add Dealer" of the main menu (TSM 301): distributors from the list, address from the GPS fix. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = svNewDealerTest.svPlaces.class)
public class svNewDealerTest {

	/** The phone's geocoder: every fix is at sPlaces (Robolectric's own keeps a list per Geocoder). */
	@Implements(Geocoder.class)
	public static class svPlaces {
		static List<Address> sPlaces = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double pLatitude, double pLongitude, int pMax) {
			return sPlaces.subList(0, Math.min(pMax, sPlaces.size()));
		}
	}

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
		svOutletsHost.gpsFix(mHost, 28.6562, 77.2410, 12f);
		Address lPlace = new Address(Locale.US);
		lPlace.setFeatureName("Chandni Chowk");
		lPlace.setLocality("New Delhi");
		lPlace.setSubAdminArea("Central Delhi");
		lPlace.setAdminArea("Delhi");
		lPlace.setPostalCode("110006");
		svPlaces.sPlaces = Collections.singletonList(lPlace);
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	static void type(Activity pScreen, int pId, String pText) {
		((EditText) pScreen.findViewById(pId)).setText(pText);
	}

	static String status(Activity pScreen) {
		return ((TextView) pScreen.findViewById(R.id.txt_attendance_report_status)).getText().toString();
	}

	Activity filledForm(String pMobile) throws Exception {
		Activity lForm = open(mHost, mHost.login("301", "sunita301", "General"), 6);
		assertTrue(lForm instanceof svAddNewDealer);
		svOutletsHost.gpsFix(mHost, 28.6562, 77.2410, 12f);
		mHost.waitFor(() -> status(lForm).equals("Distributor list retrieved successfully.")
				&& ((TextView) lForm.findViewById(R.id.txt_mark_city)).getText().length() > 0);
		Spinner lDistributors = lForm.findViewById(R.id.spin_mark_distributor);
		for (int i = 0; i < lDistributors.getCount(); i++)
			if (lDistributors.getItemAtPosition(i).toString().equals("Karol Bagh Traders--DL00102"))
				lDistributors.setSelection(i);
		type(lForm, R.id.txteditmark_outlet_name, "Chawla Mobile House");
		type(lForm, R.id.txt_manual_address, "12 Chandni Chowk Main Road");
		type(lForm, R.id.txt_mark_locality, "Chandni Chowk");
		type(lForm, R.id.txteditmark_NewDealerContact, "Harpreet Chawla");
		type(lForm, R.id.txteditmark_NewDealerMobile, pMobile);
		type(lForm, R.id.txteditmark_NewDealerEmail, "chawla.mobiles@example.com");
		type(lForm, R.id.txteditmark_NewDealercompetition, "Samsung, Oppo");
		type(lForm, R.id.txteditmark_outlet_counter_value, "120000");
		type(lForm, R.id.txteditmark_outlet_counter_vol, "25");
		type(lForm, R.id.txt_visit_remarks, "High footfall market");
		((Spinner) lForm.findViewById(R.id.spin_new_dealer_category)).setSelection(1);
		((Spinner) lForm.findViewById(R.id.spinner_trade)).setSelection(1);
		((Spinner) lForm.findViewById(R.id.spinner_outlettypes)).setSelection(1);
		return lForm;
	}

	@Test
	public void aNewDealerIsProposed() throws Exception {
		Activity lForm = filledForm("9811100002");
		assertTrue(lForm.findViewById(R.id.btn_processleaves_accept).isEnabled());
		press(mHost, lForm, R.id.btn_processleaves_accept);
		mHost.waitFor(() -> status(lForm).equals("Data Updated on server"));
		List<Map<String, String>> lRows = mHost.mServer.rows("newdealercurrent".replace("current", "" + svUtilities.getYear()), "1");
		Map<String, String> lRow = lRows.get(lRows.size() - 1);
		assertEquals("Chawla Mobile House", lRow.get("outletname"));
		assertEquals("Karol Bagh Traders--DL00102", lRow.get("distributor"));
		assertEquals("New Delhi", lRow.get("city"));
	}

	@Test
	public void aKnownMobileIsADuplicateAndAShortMobileIsRefused() throws Exception {
		Activity lForm = filledForm("98111");
		press(mHost, lForm, R.id.btn_processleaves_accept);
		mHost.waitFor(() -> status(lForm).equals("Mobile Number must be 10 digit."));
		type(lForm, R.id.txteditmark_NewDealerMobile, "9811100001");
		press(mHost, lForm, R.id.btn_processleaves_accept);
		mHost.waitFor(() -> status(lForm).equals("Duplicate Entry."));
		assertEquals(1, mHost.mServer.rows("newdealer" + svUtilities.getYear(), "1").size());
	}
}
