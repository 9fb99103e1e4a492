package com.lordalix.cremica.attendance;

import static com.lordalix.cremica.attendance.svAttendanceViewTest.page;
import static com.lordalix.cremica.attendance.svMarkAttendanceTest.dialog;
import static com.lordalix.cremica.attendance.svMarkAttendanceTest.setHour;
import static com.lordalix.cremica.attendance.svMarkAttendanceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.EditText;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svActionBarMenuActivity;
import com.lordalix.cremica.svAppHost;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TimeZone;


@RunWith(RobolectricTestRunner.class)
public class svMonthlyReportsTest {

	svAppHost mHost;
	TimeZone mZone;

	@Before
	public void setUp() throws Exception {
		mZone = TimeZone.getDefault();
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
		TimeZone.setDefault(mZone);
	}

	Activity openMonthly(String pCode, String pPassword, int pButton) throws Exception {
		mHost.login(pCode, pPassword, "General").findViewById(R.id.btn_option_template_1).performClick();
		mHost.followStarted().findViewById(R.id.btn_option_template_3).performClick();
		mHost.followStarted().findViewById(pButton).performClick();
		Activity lReport = mHost.followStarted();
		java.lang.reflect.Field lSelected = svActionBarMenuActivity.class.getDeclaredField("gSelectedItem");
		lSelected.setAccessible(true);
		mHost.waitFor(() -> {
			try {
				return lSelected.get(lReport) != null;
			} catch (IllegalAccessException e) {
				return false;
			}
		});
		return lReport;
	}

	/** Picks a month in the action bar's date box, then presses Get Data. */
	void getData(Activity pReport, int pMonth, int pYear) throws Exception {
		if (pMonth > 0) {
			shadowOf(pReport).clickMenuItem(Menu.FIRST + 1);
			DatePickerDialog lDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
			lDate.updateDate(pYear, pMonth - 1, 15);
			lDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			mHost.idle();
		}
		shadowOf(pReport).clickMenuItem(Menu.FIRST);
		mHost.waitFor(() -> text(pReport, R.id.txtMessageStatus).startsWith("Ready"));
	}

	@Test
	public void daywiseShowsTheMonthOfTheFirstMember() throws Exception {
		Activity lReport = openMonthly("201", "rahul201", R.id.btn_option_template_1);
		getData(lReport, 0, 0);
		String lPage = page(lReport);
		assertTrue(lPage, lPage.contains("<td>1</td><td>Photo Sent</td><td>10:31</td><td>Photo Sent</td><td>18:40</td><td>Approved</td><td>8:05</td>"));
		assertTrue(lPage.contains("<td>3</td><td>Weekly Off</td>"));
	}

	@Test
	public void photoShowsEachDaysPhotoAndPlace() throws Exception {
		Activity lReport = openMonthly("201", "rahul201", R.id.btn_option_template_2);
		getData(lReport, 0, 0);
		String lPage = page(lReport);
		assertTrue(lPage, lPage.contains("1<br>Photo sent"));
		assertTrue(lPage.contains("sz=w80&id=P101D1"));
		assertTrue(lPage.contains("center=28.6139,77.209"));
		assertTrue(lPage.contains("3<br>Weekly Off"));
	}

	@Test
	public void payoutShowsTheChosenMonth() throws Exception {
		Activity lReport = openMonthly("101", "asha101", R.id.btn_option_template_3);
		getData(lReport, 11, 2026);
		String lPage = page(lReport);
		assertTrue(lPage, lPage.contains("<td>Name</td><td>Asha Verma</td>"));
		assertTrue(lPage.contains("<td>31</td><td>P</td>"));
		assertTrue(lPage.contains("<td>12</td><td>CL</td>"));
		assertTrue(lPage.contains("<td>Payable Days</td><td>31</td>"));
	}

	@Test
	public void teamPayoutListsTheTeamAndSavesIt() throws Exception {
		Activity lReport = openMonthly("201", "rahul201", R.id.btn_option_template_4);
		getData(lReport, 11, 2026);
		assertTrue(page(lReport).contains("<td>Ravi Kumar</td>"));
		assertTrue(page(lReport).contains("<td>Meera Nair</td>"));
		shadowOf(lReport).clickMenuItem(Menu.FIRST + 3);
		mHost.idle();
		assertEquals("Saved in iStar Folder payout_11_2026.csv", dialog());
		String lCSV = new String(Files.readAllBytes(new File(svFileSystem.getFullPath("payout_11_2026.csv")).toPath()));
		assertTrue(lCSV, lCSV.startsWith("Code,Name,DOJ,DOL,Status,Weekoff,26,"));
		assertTrue(lCSV.contains("\n102,Ravi Kumar,20240301,"));
	}

	@Test
	public void payoutOfAMonthWithoutDataSaysSo() throws Exception {
		Activity lReport = openMonthly("101", "asha101", R.id.btn_option_template_3);
		shadowOf(lReport).clickMenuItem(Menu.FIRST + 1);
		DatePickerDialog lDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
		lDate.updateDate(2026, 9, 15);
		lDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mHost.idle();
		shadowOf(lReport).clickMenuItem(Menu.FIRST);
		mHost.waitFor(() -> dialog().length() > 0);
		assertEquals("Unable to Fetch Data.", dialog());
		assertEquals("No sheet Attendance in attendance_payout_ALL_10_2026.", text(lReport, R.id.txtMessageStatus));
	}

	Map<String, String> row(String pCode) {
		for (Map<String, String> lRow : mHost.mServer.rows(svMarkAttendanceTest.IN, "2"))
			if (lRow.get("code").equals(pCode))
				return lRow;
		return null;
	}

	@Test
	public void processInApprovesAMarkedMember() throws Exception {
		setHour(11);
		mHost.login("108", "vivek108", "General").findViewById(R.id.btn_option_template_1).performClick();
		Activity lMenu = mHost.followStarted();
		lMenu.findViewById(R.id.btn_option_template_6).performClick();
		assertEquals("Process Out Locked.", dialog());
		lMenu.findViewById(R.id.btn_option_template_5).performClick();
		Activity lProcess = mHost.followStarted();
		mHost.waitFor(() -> text(lProcess, R.id.txt_processleaves_pending).equals("Pending : 1"));
		assertEquals("Kavya Rao - 109", text(lProcess, R.id.txt_processleaves_namehoid));
		assertEquals("Photo Sent", text(lProcess, R.id.txt_processleaves_absenttype));
		assertEquals("Sector 18 Noida", text(lProcess, R.id.txt_processleaves_address));
		lProcess.findViewById(R.id.btn_processleaves_reject).performClick();
		assertEquals("Please enter a reason for rejection.", text(lProcess, R.id.txtAPAStatus));
		((EditText) lProcess.findViewById(R.id.txt_processleaves_sss_message)).setText("Good start");
		lProcess.findViewById(R.id.btn_processleaves_accept).performClick();
		mHost.waitFor(() -> text(lProcess, R.id.txtAPAStatus).equals("All Items Processed"));
		assertEquals("15", row("109").get("statussss"));
		assertEquals("Good start", row("109").get("messagesss"));
		assertEquals("Processed : 1", text(lProcess, R.id.txt_processleaves_processed));
	}
}
