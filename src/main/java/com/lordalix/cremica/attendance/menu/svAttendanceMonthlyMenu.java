/*
 * Monthly attendance submenu, started by the Monthly button of svAttendanceMenu. onCreate labels
 * ten template buttons, passing true only for the first four: Daywise, Photo, Payout and Team
 * Payout. On each tap, onStockMainClick reads the stored code and today's month and year. For
 * button ids 1 to 4 it starts a monthly screen whose Book is built from the year, whose Sheet is
 * the month, and whose Query selects rows with uin equal to the code. The four cases differ only
 * in the target class, the book names, and two extra flags for Team Payout.
 */
package com.lordalix.cremica.attendance.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.attendance.monthly.svMonthlyAttendancePayout;
import com.lordalix.cremica.attendance.monthly.svMonthlyAttendancePhoto;
import com.lordalix.cremica.attendance.monthly.svMonthlyAttendanceTeamPayout;
import com.lordalix.cremica.attendance.monthly.svMonthwiseAttendance;
import com.lordalix.cremica.menus.svOptionTemplateImage;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svAttendanceMonthlyMenu extends svOptionTemplateImage {
	svAttendanceMonthlyMenu gAttmenuInstance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gAttmenuInstance = this;
		
		SharedPreferences prefs = this.getSharedPreferences(
				"com.lordalix.cremica.app", Context.MODE_PRIVATE);
		String ltype = "error"; 
		if (prefs != null) {
			ltype = prefs.getString("type", "error");
			int lDepartment = (int) prefs.getInt("department", 0);
		}

				
		setButtonText(1, "Daywise", true, R.drawable.calender);	
		setButtonText(2, "Photo", true, R.drawable.camera);	
		setButtonText(3, "Payout", true, R.drawable.cheque);
		setButtonText(4, "Team\nPayout", true, R.drawable.profile);
		
		setButtonText(5, "Process In", false, R.drawable.process);	
		setButtonText(6, "Process Out", false, R.drawable.attendancereport);		
		// Buttons 5 to 10 keep the labels of the daily menu but are passed false, and
		// onStockMainClick has no case for their ids.
		setButtonText(7, "View In", false, R.drawable.view2);	
		setButtonText(8, "View Out", false, R.drawable.view2);	
		setButtonText(9, "My Team", false, R.drawable.incentive);	
		setButtonText(10, "Album", false, R.drawable.album);
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Of the values computed here, the cases use only lSharedCode, lMonth and lYear. Ids without a
	 * case fall through the switch, and nothing starts.
	 */
	public void onStockMainClick(View pView) {
		super.onAttachedToWindow();
		Intent lIntent;
		int lViewId = pView.getId();
		int lDay = svUtilities.getDay();
		String lMonth = svUtilities.getMonth();
		int lYear = svUtilities.getYear();
		SharedPreferences prefs = 
				this.getSharedPreferences("com.lordalix.cremica.app",
						Context.MODE_PRIVATE);
		
		String lBook = svUtils.getAttendanceBookName(lDay) + lMonth + "_" + lYear;
		String lSheet = lDay+"";
		String lSharedCode = null;
		String lOutletType = null;
		if (prefs != null) {
			lSharedCode = prefs.getString("code", "error");
			lOutletType = prefs.getString("outlettype", "na");
		}

		String lSharedType = prefs.getString("type", "error");
		int lLastDepartment = -1;
		SharedPreferences lprefs = 
				this.getSharedPreferences("com.lordalix.cremica.app",
						Context.MODE_PRIVATE);
		String lSharedCommand = null;
		if (prefs != null) {
			lSharedCommand = lprefs.getString("command", "error");
			String lLastUpdateLogin = lprefs.getString("lastupdatelogin", "0");
			lLastDepartment = (int) prefs.getInt("department", 0);
		}
			
		switch (lViewId) {
		case R.id.btn_option_template_1:
			lIntent = new Intent(this, svMonthwiseAttendance.class);
			// Daywise reads book "attendance_both_<year>" and passes "attendance_<year>" as
			// BookAppend. The sheet is the month string exactly as svUtilities.getMonth returns
			// it.
			lIntent.putExtra("Book", "attendance_both" + "_" + lYear);
			lIntent.putExtra("BookAppend", "attendance" + "_" + lYear);
			lIntent.putExtra("Sheet", lMonth + "");
			
			// Rows are filtered by uin equal to the stored code, which is "error" when no code was
			// saved.
			lIntent.putExtra("Query", "uin=" + lSharedCode);
			lIntent.putExtra("Columnvalues", "");
			lIntent.putExtra("Selector", "Date");
			lIntent.putExtra("OnlyQuery", true);
			lIntent.putExtra("ShowEmpList", true);
			lIntent.putExtra("ShowMyInEmpList", true);
			lIntent.putExtra("CustomLoader", true);
			lIntent.putExtra("ShowDay", false);
			lIntent.putExtra("Fixed", true);
			lIntent.putExtra("NoSelector", true);
			lIntent.putExtra("USECSSStyle", true);
			lIntent.putExtra("ShowButton", false);		
			lIntent.putExtra("Title", "Attendance Report");
			startActivity(lIntent);	
			break;
			
		case R.id.btn_option_template_2:
			lIntent = new Intent(this, svMonthlyAttendancePhoto.class);
			// Photo uses "attendance_photo_<year>" for both Book and BookAppend.
			lIntent.putExtra("Book", "attendance_photo" + "_" + lYear);
			lIntent.putExtra("BookAppend", "attendance_photo" + "_" + lYear);
			lIntent.putExtra("Sheet", lMonth + "");
			lIntent.putExtra("Query", "uin=" + lSharedCode);
			lIntent.putExtra("Columnvalues", "");
			lIntent.putExtra("Selector", "Date");
			lIntent.putExtra("OnlyQuery", true);
			lIntent.putExtra("ShowEmpList", true);
			lIntent.putExtra("ShowMyInEmpList", true);
			lIntent.putExtra("CustomLoader", true);
			lIntent.putExtra("ShowDay", false);
			lIntent.putExtra("Fixed", true);
			lIntent.putExtra("NoSelector", true);
			lIntent.putExtra("USECSSStyle", true);
			lIntent.putExtra("ShowButton", false);		
			lIntent.putExtra("Title", "Attendance Report");
			startActivity(lIntent);	
			break;
			
		case R.id.btn_option_template_3:
			// Its extras are identical to the Photo case, and only the target class differs.
			lIntent = new Intent(this, svMonthlyAttendancePayout.class);
			lIntent.putExtra("Book", "attendance_photo" + "_" + lYear);
			lIntent.putExtra("BookAppend", "attendance_photo" + "_" + lYear);
			lIntent.putExtra("Sheet", lMonth + "");
			lIntent.putExtra("Query", "uin=" + lSharedCode);
			lIntent.putExtra("Columnvalues", "");
			lIntent.putExtra("Selector", "Date");
			lIntent.putExtra("OnlyQuery", true);
			lIntent.putExtra("ShowEmpList", true);
			lIntent.putExtra("ShowMyInEmpList", true);
			lIntent.putExtra("CustomLoader", true);
			lIntent.putExtra("ShowDay", false);
			lIntent.putExtra("Fixed", true);
			lIntent.putExtra("NoSelector", true);
			lIntent.putExtra("USECSSStyle", true);
			lIntent.putExtra("ShowButton", false);		
			lIntent.putExtra("Title", "Attendance Report");
			startActivity(lIntent);	
			break;
		case R.id.btn_option_template_4:
			// Team Payout repeats the Payout extras and adds ShowSave true and HideProfile true.
			lIntent = new Intent(this, svMonthlyAttendanceTeamPayout.class);
			lIntent.putExtra("Book", "attendance_photo" + "_" + lYear);
			lIntent.putExtra("BookAppend", "attendance_photo" + "_" + lYear);
			lIntent.putExtra("Sheet", lMonth + "");
			lIntent.putExtra("Query", "uin=" + lSharedCode);
			lIntent.putExtra("Columnvalues", "");
			lIntent.putExtra("Selector", "Date");
			lIntent.putExtra("OnlyQuery", true);
			lIntent.putExtra("ShowEmpList", true);
			lIntent.putExtra("ShowMyInEmpList", true);
			lIntent.putExtra("CustomLoader", true);
			lIntent.putExtra("ShowDay", false);
			lIntent.putExtra("ShowSave", true);
			lIntent.putExtra("HideProfile", true);
			lIntent.putExtra("Fixed", true);
			lIntent.putExtra("NoSelector", true);
			lIntent.putExtra("USECSSStyle", true);
			lIntent.putExtra("ShowButton", false);		
			lIntent.putExtra("Title", "Attendance Report");
			startActivity(lIntent);	
			break;
		}
		
	}
}
