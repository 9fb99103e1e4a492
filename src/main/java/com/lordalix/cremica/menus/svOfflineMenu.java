/*
 * Builds the offline menu on the shared image-button template and sends each button click to the
 * screen for that slot. onCreate labels all nine slots but passes true only for slots 1 and 2, and
 * the template hides every slot given false with View.GONE. onStockMainClick reads the stored
 * "code" preference and the current day, month and year from svUtilities. It then starts the
 * activity that matches the clicked id, and for the attendance slots it adds extras naming a book,
 * a sheet and a query.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.attendance.monthly.svMonthwiseAttendance;
import com.lordalix.cremica.attendance.svAttendanceAlbum;
import com.lordalix.cremica.attendance.svAttendanceProcess;
import com.lordalix.cremica.offline.svOfflineAddress;
import com.lordalix.cremica.offline.svOfflineUpdateStock;
import com.lordalix.cremica.reports.svReportsAttendanceMenu;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svOfflineMenu extends svOptionTemplateImage {

	svOfflineMenu gAttmenuInstance;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gAttmenuInstance = this;
		// Mode 0 is Context.MODE_PRIVATE; the same preference file name is read again in
		// onStockMainClick and in svOptionsMenu.
		SharedPreferences lPreferences = getSharedPreferences("com.lordalix.cremica.app", 0);
		String lType = "";
		if (lPreferences != null) {
			lType = lPreferences.getString("type", "error");
		}

		setButtonText(1, "Scan Stock", true, R.drawable.imei);
		setButtonText(2, "Save Location", true, R.drawable.settings);
		setButtonText(3, "New Dealer", false, R.drawable.view2);

		// Slot 4 reuses the "Scan Stock" label but is hidden and has no case in the click switch,
		// so only slot 1 reaches svOfflineUpdateStock.
		setButtonText(4, "Scan Stock", false, R.drawable.one);
		setButtonText(5, "Process In", false, R.drawable.process);
		setButtonText(6, "Process Out", false, R.drawable.attendancereport);
		setButtonText(7, "Monthly", false, R.drawable.calender);
		setButtonText(8, "Album", false, R.drawable.album);
		setButtonText(9, "Reports", false, R.drawable.analysis);
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onStockMainClick(View view) {
		super.onAttachedToWindow();
		int id = view.getId();
		int lDay = svUtilities.getDay();
		String lMonth = svUtilities.getMonth();
		int lYear = svUtilities.getYear();

		Intent lIntent;

		SharedPreferences lPreferences = getSharedPreferences("com.lordalix.cremica.app", 0);
		// The album book name is the day-based prefix from svUtils, then the month text, an
		// underscore and the year. The sheet is the day number as text, so the 7th gives sheet
		// "7".
		String lBook = svUtils.getAttendanceBookName(lDay) + lMonth + "_" + lYear;
		String lSheet = "" + lDay;
		String lSharedCode = null;

		if (lPreferences != null) {
			// "error" is the fallback when no code is stored, so the monthly query then reads
			// "uin=error". If the preference object is null, lSharedCode stays null and string
			// concatenation gives "uin=null".
			lSharedCode = lPreferences.getString("code", "error");
			lPreferences.getBoolean("correcttime", true);
		}

		// Ids with no case here, slots 3 and 4, fall to default and do nothing.
		switch (id) {
		case R.id.btn_option_template_1:
			lIntent = new Intent(this, svOfflineUpdateStock.class);
			startActivity(lIntent);
			break;
		case R.id.btn_option_template_2:
			lIntent = new Intent(this, svOfflineAddress.class);
			startActivity(lIntent);
			break;
		case R.id.btn_option_template_5:
			lIntent = new Intent(this, svAttendanceProcess.class);
			// Both the in and out slots start the same activity; only the MarkType extra, "MarkIn"
			// or "MarkOut", tells them apart.
			lIntent.putExtra("MarkType", "MarkIn");
			startActivity(lIntent);
			break;
		case R.id.btn_option_template_6:
			lIntent = new Intent(this, svAttendanceProcess.class);
			lIntent.putExtra("MarkType", "MarkOut");
			startActivity(lIntent);
			break;
		case R.id.btn_option_template_7:
			lIntent = new Intent(this, svMonthwiseAttendance.class);
			// Book and BookAppend get the same yearly name, "attendance_" + year + "_main". The
			// rows are filtered by this user's code instead of by a day sheet.
			lIntent.putExtra("Book", "attendance" + "_" + lYear + "_" + "main");
			lIntent.putExtra("BookAppend", "attendance" + "_" + lYear + "_" + "main");
			lIntent.putExtra("Sheet", "data");
			lIntent.putExtra("Query", "uin=" + lSharedCode);
			lIntent.putExtra("Columnvalues", "");
			lIntent.putExtra("Selector", "Date");
			lIntent.putExtra("OnlyQuery", true);
			lIntent.putExtra("ShowEmpList", true);
			lIntent.putExtra("ShowMyInEmpList", true);
			lIntent.putExtra("CustomLoader", true);
			lIntent.putExtra("ShowDay", false);
			lIntent.putExtra("Title", "Attendance Report");
			startActivity(lIntent);

			break;
		case R.id.btn_option_template_8:
			lIntent = new Intent(this, svAttendanceAlbum.class);
			lIntent.putExtra("Book", lBook);
			lIntent.putExtra("Sheet", lSheet);
			String lSQSheetUIN = "sssid=";
			lIntent.putExtra("Query", lSQSheetUIN);
			lIntent.putExtra("Columnvalues", "");
			lIntent.putExtra("Selector", "TL ID ");
			lIntent.putExtra("Title", "My Attendance");
			startActivity(lIntent);
			break;
		case R.id.btn_option_template_9:
			lIntent = new Intent(this, svReportsAttendanceMenu.class);
			startActivity(lIntent);
			break;
		default:
			break;
		}
	}
}
