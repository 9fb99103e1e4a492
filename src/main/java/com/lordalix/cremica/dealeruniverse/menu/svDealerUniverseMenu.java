/*
 * Shows a menu screen of ten labelled image buttons and opens a screen for buttons 1, 2 and 4;
 * clicks on the others do nothing here. onCreate only labels the buttons. onStockMainClick reads
 * the user code from the shared preferences file "com.lordalix.cremica.app" and takes the current
 * year and month. For buttons 2 and 4 it passes these as Intent extras, so the target screens get
 * book, sheet and query values built from them.
 */
package com.lordalix.cremica.dealeruniverse.menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.attendance.monthly.svMonthlyAttendancePhoto;
import com.lordalix.cremica.attendance.monthly.svMonthlyAttendanceTeamPayout;
import com.lordalix.cremica.dealeruniverse.svDealerUniverse;
import com.lordalix.cremica.dealeruniverse.svUniverseVisits;
import com.lordalix.cremica.menus.svOptionTemplateImage;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svDealerUniverseMenu extends svOptionTemplateImage
{

	/**
	 * Holds this activity; it is set in onCreate and nothing else in this class reads it.
	 */
	svDealerUniverseMenu gAttmenuInstance;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		gAttmenuInstance = this;

		SharedPreferences lPrefs = getSharedPreferences("com.lordalix.cremica.app", 0);

		if (lPrefs != null)
		{
			lPrefs.getString("type", "error");
			lPrefs.getInt("department", 0);

		}

			// Each call gives a slot number, a label, a flag and an icon. Slots 1 and 2 pass true
			// and all the others pass false. Slots 1, 2 and 4 are the ones whose
			// btn_option_template ids are handled in onStockMainClick.
			setButtonText(1, "Add", true, R.drawable.add);
			setButtonText(2, "View", true, R.drawable.view2);
			setButtonText(3, "Report", false, R.drawable.analysis);

			// The label contains a newline so that it is split over two lines.
			setButtonText(4, "Team\nPayout", false, R.drawable.profile);

			setButtonText(5, "Process In", false, R.drawable.process);
			setButtonText(6, "Process Out", false, R.drawable.attendancereport);
			setButtonText(7, "View In", false, R.drawable.view2);
			setButtonText(8, "View Out", false, R.drawable.view2);
			setButtonText(9, "My Team", false, R.drawable.incentive);

			setButtonText(10, "Album", false, R.drawable.album);

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Picks the screen to open from the clicked view's id. Ids other than template buttons 1, 2
	 * and 4 fall to the default branch and start nothing.
	 */
	public void onStockMainClick(View view)
	{
		super.onAttachedToWindow();

		int id = view.getId();

		// Day, month and year are read once per click, so the book and sheet extras reflect the
		// moment of the click.
		int lDay = svUtilities.getDay();
		String lMonth = svUtilities.getMonth();
		int lYear = svUtilities.getYear();

		SharedPreferences lPrefs = getSharedPreferences("com.lordalix.cremica.app", 0);

		svUtils.getAttendanceBookName(lDay);

		String lSharedCode = null;

		if (lPrefs != null)
		{
			// The user code defaults to "error" when the key is absent and stays null if the
			// preferences object is null. Either value goes unchanged into the "uin=" query; for
			// example, code E12 gives "uin=E12".
			lSharedCode = lPrefs.getString("code", "error");
			lPrefs.getString("outlettype", "na");

		}

		lPrefs.getString("type", "error");

		SharedPreferences lChecksPrefs = getSharedPreferences("com.lordalix.cremica.app", 0);

		if (lPrefs != null)
		{
			lChecksPrefs.getString("command", "error");
			lChecksPrefs.getString("lastupdatelogin", "0");
			lPrefs.getInt("department", 0);
		}

		switch (id)
		{
		case R.id.btn_option_template_1:
		{
				// Button 1 opens svDealerUniverse with no extras.
				Intent lIntent = new Intent(this, svDealerUniverse.class);
				startActivity(lIntent);
			break;
		}

		case R.id.btn_option_template_2:
		{
			

				// Button 2 opens the visits screen. Book names the yearly attendance book, Sheet
				// names the current month and Query filters by the user code. startLoading in
				// svUniverseVisits overwrites gBookname and gSheetName and builds its own query
				// from the selected item and date.
				Intent lIntent = new Intent(this, svUniverseVisits.class);
				lIntent.putExtra("Book", "attendance_photo_" + lYear);
				lIntent.putExtra("BookAppend", "attendance_photo_" + lYear);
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
				lIntent.putExtra("Title", "Dealer Universe");

				startActivity(lIntent);
			

			break;
		}

		case R.id.btn_option_template_4:
		{

			
				// Button 4 sends the same extras as button 2, adds ShowSave and HideProfile, and
				// uses its own title for the team payout screen.
				Intent lIntent = new Intent(this, svMonthlyAttendanceTeamPayout.class);
				lIntent.putExtra("Book", "attendance_photo_" + lYear);
				lIntent.putExtra("BookAppend", "attendance_photo_" + lYear);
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
				
				lIntent.putExtra("HideProfile",true);

				lIntent.putExtra("Fixed", true);

				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("USECSSStyle", true);

				lIntent.putExtra("ShowButton", false);
				lIntent.putExtra("Title", "Attendance Report");

				startActivity(lIntent);
			
			break;
		}

		default:
			break;
		}

	}

}
