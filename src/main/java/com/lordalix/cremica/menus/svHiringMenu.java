/*
 * Builds a nine-button hiring menu and turns each tap into an Intent for a hiring or attendance
 * screen. onCreate labels the buttons and restores the "type" value from the launching Intent or
 * from saved state, and onSaveInstanceState writes that value back. onStockMainClick reads the
 * login's code, internal type and name from the shared preferences file. It stops with a dialog
 * when the stored time flag is false. For the Process and View buttons it builds a role-specific
 * filter query for svViewNewHiring, and a role with no matching branch opens nothing.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.attendance.monthly.svMonthlyAttendancePhoto;
import com.lordalix.cremica.hr.svCheckNewHiring;
import com.lordalix.cremica.hr.svViewNewHiring;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svHiringMenu extends svOptionTemplateImage {

	/**
	 * Set to this activity in onCreate and passed as the Context to svUtils.dialogBox and
	 * svServerPaths.getNewHiringID.
	 */
	svHiringMenu gAttmenuInstance;
	String gMarktype;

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

		// A fresh start takes "type" from the launching Intent's extras, which must be present;
		// after recreation it comes from the Bundle filled in onSaveInstanceState.
		if (savedInstanceState == null) {
			gMarktype = getIntent().getExtras().getString("type");
		} else
		{
			gMarktype =	savedInstanceState.getString("type");
		}

		//Assign values to button.

		setButtonText(1, "Add", true, R.drawable.present);
		setButtonText(2, "Process", true, R.drawable.process);
		setButtonText(3, "View", true, R.drawable.view2);
		setButtonText(4, "Monthly", false, R.drawable.calender);
		setButtonText(5, "Feedback", false, R.drawable.question);
		setButtonText(6, "Shuffling", false, R.drawable.profile);
		setButtonText(7, "Documents", false, R.drawable.profile);
		setButtonText(8, "Profile", false, R.drawable.profile);
		setButtonText(9, "Reset AMS", false, R.drawable.analysis);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Stores gMarktype under the same "type" key that onCreate reads back when the activity is
		// recreated.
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
		boolean lTime=false;
		// Missing keys fall back to "error", which matches none of the role names below; a missing
		// "correcttime" counts as valid.
		if(preferences != null) {
			lSharedCode = preferences.getString("code", "error");
			lSharedType = preferences.getString("internaltype", "error");
			lSharedName = preferences.getString("name", "error");
			lTime = preferences.getBoolean("correcttime", true);
		}

		// A false time flag blocks every button on this menu, after the dialog is shown.
		if(!lTime) {
			svUtils.dialogBox(gAttmenuInstance,"Your Date/Time is invalid.Correct it and login again.",1);
			return;
		}

		switch(lResId) {

			//New Hiring.
			case R.id.btn_option_template_1:
				// Passes the fixed type NEWHIRING here rather than gMarktype.
				lIntent = new Intent(this,svCheckNewHiring.class);
				lIntent.putExtra("type","NEWHIRING");
				startActivity(lIntent);
				break;

			//Processed Cases
			case R.id.btn_option_template_2:
				lIntent = new Intent(this,svViewNewHiring.class);
				lIntent.putExtra("Book", svServerPaths.getNewHiringID(gAttmenuInstance));
				lIntent.putExtra("Sheet", "ASM");

				// Each role sees only cases at one approval status; for example, internal type ASM
				// with code 123 gives asm=123 and addstatus="ISA Approved", while FFH filters on
				// its stored name in quotes.
				String lQuery="";
				if(lSharedType.compareToIgnoreCase("ASM") == 0) {
					lQuery = lSharedType.toLowerCase() + "=" + lSharedCode + " and addstatus=\"ISA Approved\"";
				} else if(lSharedType.compareToIgnoreCase("FFH") == 0) {
					lQuery = lSharedType.toLowerCase() + "=\"" + lSharedName + "\" and addstatus=\"TL Approved\"";
				} else if(lSharedType.compareToIgnoreCase("TSM") == 0) {
					lQuery = "tlcode=" + lSharedCode + " and addstatus=\"TSM Approved\"";
				} else if(lSharedType.compareToIgnoreCase("AGM") == 0) {
					lQuery = "addstatus=\"FFH Approved\"";
				} else if(lSharedType.compareToIgnoreCase("HO") == 0 || (lSharedType.compareToIgnoreCase("Coordinator") == 0)) {
					lQuery = "addstatus=\"AGM Approved\"";
				} else {
					// This break leaves the whole switch, so roles such as TL, or the "error"
					// default, launch nothing for this button.
					break;
				}
				// Only Query depends on the role; the remaining extras are fixed display settings
				// for svViewNewHiring.
				lIntent.putExtra("Query", lQuery);
				lIntent.putExtra("Level", 1);
				lIntent.putExtra("CustomLoader",true);
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("Fixed", true);
				lIntent.putExtra("ShowButton", false);
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("HideCalender", true);
				lIntent.putExtra("HideProfile", true);
				lIntent.putExtra("HideGetData", true);
				lIntent.putExtra("Title", "Hiring");
				startActivity(lIntent);
				break;

			//View
			case R.id.btn_option_template_3:
				lIntent = new Intent(this,svViewNewHiring.class);
				lIntent.putExtra("Book", svServerPaths.getNewHiringID(gAttmenuInstance));
				lIntent.putExtra("Sheet", "ASM");

				// Viewing drops the single-status filter: HO, AGM and Coordinator see every case
				// not marked Added, and the other roles see their own cases that are not Closed.
				if(lSharedType.compareToIgnoreCase("HO") == 0 || (lSharedType.compareToIgnoreCase("AGM") == 0) || (lSharedType.compareToIgnoreCase("Coordinator") == 0)) {
					lIntent.putExtra("Query","addstatus<>\"Added\"");
				} else if(lSharedType.compareToIgnoreCase("TL") == 0) {
					// The lowercased type plus "code" forms the column name, so TL with code 45
					// gives tlcode=45 and addstatus<>"Closed", the same column that TSM filters on
					// below.
					lIntent.putExtra("Query", lSharedType.toLowerCase() + "code=" + lSharedCode+ " and addstatus<>\"Closed\"");
				} else if(lSharedType.compareToIgnoreCase("FFH") == 0) {
					lIntent.putExtra("Query",lSharedType.toLowerCase() + "=\"" + lSharedName + "\" and addstatus<>\"Closed\"");
				} else if(lSharedType.compareToIgnoreCase("TSM") == 0)  {
					lIntent.putExtra("Query", "tlcode=" + lSharedCode + " and addstatus<>\"Closed\"");
				} else {
					break;
				}
				lIntent.putExtra("Level", 1);
				lIntent.putExtra("CustomLoader",true);
				lIntent.putExtra("Columnvalues","");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("Fixed", true);
				lIntent.putExtra("ShowButton", false);
				// Unlike the Process launch, this one adds OnlyViewNoActions.
				lIntent.putExtra("OnlyViewNoActions", true);
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("HideCalender", true);
				lIntent.putExtra("HideProfile",true);
				lIntent.putExtra("HideGetData",true);
				lIntent.putExtra("Title", "Hiring");
				startActivity(lIntent);
				break;

			//Monthly
			case R.id.btn_option_template_4:
				// This is the last case, so it needs no break; Book, Sheet and Query are passed
				// empty for this screen.
				lIntent = new Intent(this, svMonthlyAttendancePhoto.class);
				lIntent.putExtra("Book", "");
				lIntent.putExtra("Sheet", "");
				lIntent.putExtra("Query","");
				lIntent.putExtra("Columnvalues","");
				lIntent.putExtra("Selector","Month ");
				lIntent.putExtra("Title", "Monthly Attendance");
				startActivity(lIntent);
		}
	}
}
