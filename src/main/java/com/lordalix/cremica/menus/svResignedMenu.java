/*
 * Drives a resignation menu: button 1 opens the resignation form, buttons 2 and 3 open a
 * resignation list filtered by the user's internal role, and button 4 opens the monthly attendance
 * photo screen. The "type" extra received at launch is kept in gMarktype, saved into the instance
 * state bundle, read back on recreation and forwarded to the resignation form. Each click first
 * checks the stored correcttime flag and shows a dialog instead of navigating when that flag is
 * false.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.attendance.monthly.svMonthlyAttendancePhoto;
import com.lordalix.cremica.hr.svResignation;
import com.lordalix.cremica.hr.svViewResignations;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svResignedMenu  extends svOptionTemplateImage {

	/**
	 * This activity itself, set in onCreate before any click can arrive, and used wherever the
	 * helpers below need a context.
	 */
	svResignedMenu gAttmenuInstance;
    /**
     * Mode received as the "type" extra; it survives recreation through onSaveInstanceState.
     */
    String gMarktype;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gAttmenuInstance=this;
		SharedPreferences lSettings = getSharedPreferences("com.lordalix.cremica.app", 0);

		if (lSettings != null) {
			lSettings.getString("type", "error");
		}

		// A fresh launch reads the mode from the starting Intent; a recreated activity reads it
		// from the bundle that onSaveInstanceState filled.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			gMarktype = extras.getString("type");
		} else {
			gMarktype = savedInstanceState.getString("type");
		}

		setButtonText(1, "Mark", true, R.drawable.present);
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
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stored under the same "type" key that onCreate reads back.
		savedInstanceState.putString("type", gMarktype);

		super.onSaveInstanceState(savedInstanceState);
	}

	public void onStockMainClick(View view)

	{
		super.onAttachedToWindow();

		int id = view.getId();	    

		svUtilities.getDay();
		svUtilities.getMonth();
		svUtilities.getYear();
		Intent lIntent = null;

		SharedPreferences lSettings = getSharedPreferences("com.lordalix.cremica.app", 0);
		String lSharedCode = null;
		String lSharedType = null;
		String lSharedName = null;
		boolean lTime=false;
		if (lSettings != null)
		{
			lSharedCode = lSettings.getString("code", "error");
			// Role comes from "internaltype" here, not "type", and it decides both list filters
			// below.
			lSharedType = lSettings.getString("internaltype", "error");
			lSharedName = lSettings.getString("name", "error");
			// correcttime defaults to true, so a missing key lets the user through; only an
			// explicit false blocks every button.
			lTime = lSettings.getBoolean("correcttime", true);
		}
		if (!lTime)
		{
			svUtils.dialogBox(gAttmenuInstance,"Your Date/Time is invalid.Correct it and login again.",1);
			return;
		}

		switch (id) 
		{

		case R.id.btn_option_template_1:
			lIntent = new Intent(this,svResignation.class);
			lIntent.putExtra("type", gMarktype);
			startActivity(lIntent);
			break;

			case R.id.btn_option_template_2:
				lIntent = new  Intent  (this,svViewResignations.class);
				lIntent.putExtra("Book", svServerPaths.getResignedURL(gAttmenuInstance));
				lIntent.putExtra("Sheet", "ASM");
				String lQuery;
				// The Process list shows each role the items waiting on its step. A TL with code
				// 42 gets tl=42 and status="ISA Approved"; an FFH matches on its quoted name with
				// "TL Approved"; HO and Coordinator see all "FFH Approved" items. Any other role
				// reaches the break and nothing opens.
				if (lSharedType.compareToIgnoreCase("TL")==0)
				{lQuery = lSharedType.toLowerCase()+"="+lSharedCode+" and status=\"ISA Approved\"";}
				else if (lSharedType.compareToIgnoreCase("FFH")==0)
				{lQuery = lSharedType.toLowerCase()+"=\""+lSharedName+"\" and status=\"TL Approved\"";}
				else if ((lSharedType.compareToIgnoreCase("HO")==0)||(lSharedType.compareToIgnoreCase("Coordinator")==0))
				{lQuery = "status=\"FFH Approved\"";}
				else break;

				lIntent.putExtra("Query", lQuery);
				lIntent.putExtra("Level", 1);
				lIntent.putExtra("CustomLoader", true);
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("Fixed", true);
				lIntent.putExtra("ShowButton", false);

				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("HideCalender", true);
				lIntent.putExtra("HideProfile", true);
				lIntent.putExtra("HideGetData", true);
				lIntent.putExtra("Title", "Resignations");
				startActivity(lIntent);
				break;
			case R.id.btn_option_template_3:
				lIntent = new  Intent  (this,svViewResignations.class);
				lIntent.putExtra("Book", svServerPaths.getResignedURL(gAttmenuInstance));
				lIntent.putExtra("Sheet", "ASM");

				// The View button lists every non-closed resignation for HO, and other roles only
				// see their own, keyed by their lowercased internal type and code (FFH by name, as
				// the ffh column holds the name).
				if (lSharedType.compareToIgnoreCase("HO")==0)
				{ lIntent.putExtra("Query", "status<>\"Closed\"");
				}
				else if (lSharedType.compareToIgnoreCase("FFH")==0)
				{ lIntent.putExtra("Query", lSharedType.toLowerCase()+"=\""+lSharedName+"\" and status<>\"Closed\"");
				}
				else lIntent.putExtra("Query", lSharedType.toLowerCase()+"="+lSharedCode+" and status<>\"Closed\"");


				lIntent.putExtra("Level", 1);
				lIntent.putExtra("CustomLoader", true);
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("Fixed", true);
				lIntent.putExtra("ShowButton", false);
				// OnlyViewNoActions is the one extra that separates this View list from the
				// Process list, which otherwise gets the same Book, sheet, Level and flags.
				lIntent.putExtra("OnlyViewNoActions", true);
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("HideCalender", true);
				lIntent.putExtra("HideProfile", true);
				lIntent.putExtra("HideGetData", true);
				lIntent.putExtra("Title", "Resignations");
				startActivity(lIntent);
				break;

			case R.id.btn_option_template_4:

				// Book, Sheet, Query and Columnvalues are all passed empty here; only the "Month "
				// selector label and the title carry content.
				lIntent = new  Intent  (this,svMonthlyAttendancePhoto.class);
				lIntent.putExtra("Book", "");
				lIntent.putExtra("Sheet", "");
				lIntent.putExtra("Query", "");

				lIntent.putExtra("Columnvalues", "");	

				lIntent.putExtra("Selector", "Month ");
				lIntent.putExtra("Title", "Monthly Attendance");
				startActivity(lIntent);
				break;

			default:
				break;
		}

	}

}
