/*
 * Builds a nine-button leave menu that opens leave application, leave processing and a leave
 * summary report. onCreate takes "type" from the launching Intent or from the saved Bundle, and
 * onSaveInstanceState keeps it across recreation. onStockMainClick forwards that value to each
 * screen it opens. The summary report's filter depends on the internal type, code and name stored
 * in the shared preferences file.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.hr.svLeaves;
import com.lordalix.cremica.hr.svProcessLeaves;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svUtilities;

public class svLeavesMenu extends svOptionTemplateImage {

	svLeavesMenu gAttmenuInstance;
	String  gMarktype;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		gAttmenuInstance =this;

		// Get Shared Preferences for the Login Activity

		SharedPreferences preferences = getSharedPreferences("com.lordalix.cremica.app",0);
		String lSharedType=null;
		if(preferences != null) {
			lSharedType = preferences.getString("type","error");
		}

		// Intent extras must be present on a fresh start; after recreation the value comes back
		// from onSaveInstanceState.
		if (savedInstanceState == null) {
			gMarktype = getIntent().getExtras().getString("type");
		} else
		{
			gMarktype =	savedInstanceState.getString("type");
		}

		//Assign values to button.

		setButtonText(1, "Apply", true, R.drawable.present);
		setButtonText(2, "Process", true, R.drawable.process);
		setButtonText(3, "View", true, R.drawable.view2);
		setButtonText(4, "Reason", true, R.drawable.calender);
		setButtonText(5, "Feedback", false, R.drawable.question);
		setButtonText(6, "Shuffling", false, R.drawable.profile);
		setButtonText(7, "Documents", false, R.drawable.profile);
		setButtonText(8, "Profile", false, R.drawable.profile);
		setButtonText(9, "Reset AMS", false, R.drawable.analysis);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putString("type", gMarktype);
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onStockMainClick(View lView)
	{
		super.onAttachedToWindow();

		int lResId = lView.getId();
		Intent lIntent;

		svUtilities.getDay();
		svUtilities.getMonth();
		svUtilities.getYear();

		// Get Shared Preferences for the Login Activity

		SharedPreferences preferences = getSharedPreferences("com.lordalix.cremica.app",0);

		String lSharedCode = null;
		String lSharedType = null,lSharedName=null;
		// Missing keys default to "error", which matches none of the role names in the View
		// filter.
		if(preferences != null) {
			lSharedCode = preferences.getString("code", "error");
			lSharedType = preferences.getString("internaltype", "error");
			lSharedName = preferences.getString("name", "error");
			preferences.getBoolean("correcttime", true);
		}

		switch(lResId) {

			//Apply Leave
			case R.id.btn_option_template_1:
				lIntent = new Intent(this,svLeaves.class);
				// Both leave screens receive the menu's own type value unchanged.
				lIntent.putExtra("type",gMarktype);
				startActivity(lIntent);
				break;

			//Process Leave
			case R.id.btn_option_template_2:
				lIntent = new Intent(this,svProcessLeaves.class);
				lIntent.putExtra("type",gMarktype);
				startActivity(lIntent);
				break;

			//View
			case R.id.btn_option_template_3:
				lIntent = new Intent(this,svReportCombo.class);
				lIntent.putExtra("type",gMarktype);
				// The workbook name is "leaves_" followed by the current year from
				// svUtilities.getYear(), so each year's leaves are read from their own book.
				lIntent.putExtra("Book", "leaves_" + svUtilities.getYear());
				lIntent.putExtra("Sheet", "data");
				// HO sees all leaves not Closed, and TL and FFH see their team's, filtered by code
				// or by quoted name; for example, TL with code 45 gives tl=45 and
				// status<>"Closed".
				if(lSharedType.compareToIgnoreCase("HO") == 0) {
					lIntent.putExtra("Query", "status<>\"Closed\"");
				} else if(lSharedType.compareToIgnoreCase("TL") == 0) {
					lIntent.putExtra("Query",lSharedType.toLowerCase() + "=" + lSharedCode + " and status<>\"Closed\"");
				} else if(lSharedType.compareToIgnoreCase("FFH") == 0) {
					lIntent.putExtra("Query",lSharedType.toLowerCase() + "=\"" + lSharedName + "\" and status<>\"Closed\"");
				} else if(lSharedType.compareToIgnoreCase("ISA") == 0) {
					// ISA gets only rows whose uin equals its own code, with no status filter.
					lIntent.putExtra("Query", "uin=" + lSharedCode);
				}
				// These are the report's column headings, passed as one comma-separated string.
				lIntent.putExtra("Columnvalues", "UIN, TL, FFH, Days,Message, Date, Status, Actions, FeedbackID, MDTIme");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("Title", "Leave Summary");
				startActivity(lIntent);
				break;
		}
	}
}
