/*
 * Shows a menu of attendance reports and opens the chosen one. onCreate labels nine image buttons.
 * onStockMainClick reads the user's type and name from shared preferences and starts a report
 * activity, passing the workbook, sheet, query, column layout, selector and title as intent
 * extras. Buttons 1 to 4 open svReportCombo with a "Not Marked" query keyed on the user's own type
 * column, and buttons 2 to 4 narrow it further to TSM, ASM or RSM. Buttons 5 and 7 open
 * svReportCustom with a city or state query. Clicks on any other button id match no case and do
 * nothing.
 */
package com.lordalix.cremica.reports;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svOptionTemplateImage;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.svReportCustom;

public class svReportsAttendanceMenu extends svOptionTemplateImage {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setButtonText(1, "ALL", true, R.drawable.analysis);
		setButtonText(2, "TSM", true, R.drawable.present);
		setButtonText(3, "ASM", true, R.drawable.attendancereport);
		setButtonText(4, "RSM", true, R.drawable.report);
		setButtonText(5, "City", false, R.drawable.report);
		setButtonText(6, "", false, R.drawable.wireless);
		setButtonText(7, "State", false, R.drawable.one);
		setButtonText(8, "", false, R.drawable.idcard);
		setButtonText(9, "", false, R.drawable.analysis);

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Click handler for the menu buttons; it dispatches on the clicked view's id.
	 */
	public void onStockMainClick(View view) {
		super.onAttachedToWindow();
		int id = view.getId();

		// Get user type and name from shared preference
		SharedPreferences prefs =   getSharedPreferences("com.lordalix.cremica.app", 0);
		String lSharedName = null;
		String lSharedType = null;

		if (prefs != null){
			prefs.getString("code", "error");
			lSharedType =  prefs.getString("type", "error");
			lSharedName = prefs.getString("name", "error");
		}

		switch (id){
			case R.id.btn_option_template_1:
				if (true) {
					Intent lIntent = new Intent(this, svReportCombo.class);
					lIntent.putExtra("Book", "attendancestatus");
					lIntent.putExtra("Sheet", "data");
					// The lower-cased user type is used as the column name and the user name as a
					// quoted value; for example type "TSM" and name "North" give tsm="North" AND
					// status="Not Marked".
					lIntent.putExtra("Query", lSharedType.toLowerCase() +"=\""+lSharedName+"\" AND status=\"Not Marked\"");
					// This gives fifteen comma-separated slots, where only the second (Type) and
					// sixth (Name) are named and the rest are empty.
					lIntent.putExtra("Columnvalues", ",Type,,,,Name,,,,,,,,,");
					lIntent.putExtra("Selector","");
					// The selector is empty and NoSelector is set, unlike the city and state
					// reports below, which pass a selector label.
					lIntent.putExtra("NoSelector", true);
					lIntent.putExtra("Title", "Attendance Summary");

					startActivity(lIntent);
				}
				break;
			case R.id.btn_option_template_2:
				if (true) {
					Intent lIntent = new Intent(this, svReportCombo.class);
					lIntent.putExtra("Book", "attendancestatus");
					lIntent.putExtra("Sheet", "data");
					// This is the same as button 1 with an extra type="TSM" condition; buttons 3
					// and 4 differ only in the type value.
					lIntent.putExtra("Query", lSharedType.toLowerCase() +"=\""+lSharedName+"\" AND type=\"TSM\" AND status=\"Not Marked\"");
					lIntent.putExtra("Columnvalues", ",Type,,,,Name,,,,,,,,,");
					lIntent.putExtra("Selector","");
					lIntent.putExtra("NoSelector", true);
					lIntent.putExtra("Title", "Attendance Summary");

					startActivity(lIntent);
				}
				break;
			case R.id.btn_option_template_3:
				if (true) {
					Intent lIntent = new Intent(this, svReportCombo.class);
					lIntent.putExtra("Book", "attendancestatus");
					lIntent.putExtra("Sheet", "data");
					lIntent.putExtra("Query", lSharedType.toLowerCase() +"=\""+lSharedName+"\" AND type=\"ASM\" AND status=\"Not Marked\"");
					lIntent.putExtra("Columnvalues", ",Type,,,,Name,,,,,,,,,");
					lIntent.putExtra("Selector","");
					lIntent.putExtra("NoSelector", true);
					lIntent.putExtra("Title", "Attendance Summary");

					startActivity(lIntent);
				}
				break;
			case R.id.btn_option_template_4:
				if (true) {
					Intent lIntent = new Intent(this, svReportCombo.class);
					lIntent.putExtra("Book", "attendancestatus");
					lIntent.putExtra("Sheet", "data");
					lIntent.putExtra("Query", lSharedType.toLowerCase() +"=\""+lSharedName+"\" AND type=\"RSM\" AND status=\"Not Marked\"");
					lIntent.putExtra("Columnvalues", ",Type,,,,Name,,,,,,,,,");
					lIntent.putExtra("Selector","");
					lIntent.putExtra("NoSelector", true);
					lIntent.putExtra("Title", "Attendance Summary");

					startActivity(lIntent);
				}
				break;
			case R.id.btn_option_template_5:
				if (true) {
					Intent lIntent = new Intent(this, svReportCustom.class);
					lIntent.putExtra("Book", "report_attendance");
					lIntent.putExtra("Sheet", "attsss");
					// The query ends at "city=" with no value and, unlike buttons 1 to 4, does not
					// use the stored user type or name.
					lIntent.putExtra("Query", "city=");
					// Fourteen column titles in display order.
					lIntent.putExtra("Columnvalues", "UIN,State,City,TL,FFH,Count,Percent %,Not Marked,Not Approved,Without Photo,With Photo,Weekly Off,Meeting/Training,Leave");
					lIntent.putExtra("Selector", "City ");
					lIntent.putExtra("Title", "Attendance Report");
					startActivity(lIntent);
				}
				break;

			case R.id.btn_option_template_7:
				if (true) {
					Intent lIntent = new Intent(this, svReportCustom.class);
					lIntent.putExtra("Book", "report_attendance");
					lIntent.putExtra("Sheet", "attsss");
					// This mirrors the city report but filters on state, with the "State "
					// selector label.
					lIntent.putExtra("Query", "state=");
					lIntent.putExtra("Columnvalues", "UIN,State,City,TL,FFH,Count,Percent %,Not Marked,Not Approved,Without Photo,With Photo,Weekly Off,Meeting/Training,Leave");
					lIntent.putExtra("Selector", "State ");
					lIntent.putExtra("Title", "Attendance Report");
					startActivity(lIntent);
				}
				break;
		}
	}
}
