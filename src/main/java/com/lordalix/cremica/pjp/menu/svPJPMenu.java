/*
 * Shows a ten-button PJP menu and opens a screen for whichever of the first four buttons is
 * tapped. onCreate labels the buttons through the inherited setButtonText. onStockMainClick reads
 * the date parts and the saved user code and type from the "com.lordalix.cremica.app" preferences,
 * then picks the target activity by view id. Buttons 2 and 3 both point their screen at the
 * current month's journeyplan book. They differ only in the target class and in how the query is
 * built for HO users.
 */
package com.lordalix.cremica.pjp.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svOptionTemplateImage;
import com.lordalix.cremica.pjp.svCheckPJPClassification;
import com.lordalix.cremica.pjp.svOpenPJP;
import com.lordalix.cremica.pjp.svPJPCheck;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;
import com.lordalix.cremica.visits.svMyVisits;

public class svPJPMenu extends svOptionTemplateImage {
	svPJPMenu gAttmenuInstance;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		this.gAttmenuInstance = this;

		SharedPreferences lprefs = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
		if(lprefs!=null){
			String lPChannelType = lprefs.getString("type", "error");
			int lPChannelDepartment = lprefs.getInt("department", 0);
		}
		// Only buttons 1 to 4 receive true as the third argument, and only those four ids have a
		// case in onStockMainClick; buttons 5 to 10 are labelled but nothing below handles them.
		this.setButtonText(1, "Online", true, R.drawable.online);
		this.setButtonText(2, "View", true, R.drawable.pjp);
		this.setButtonText(3, "Check", true, R.drawable.pjpcheck);
		this.setButtonText(4, "Submit", true, R.drawable.present);
		this.setButtonText(5, "Process In", false,R.drawable.process);
		this.setButtonText(6, "Process Out", false,R.drawable.attendancereport);
		this.setButtonText(7, "View In", false,R.drawable.view2);
		this.setButtonText(8, "View Out", false,R.drawable.view2);
		this.setButtonText(9, "My Team", false,R.drawable.incentive);
		this.setButtonText(10, "Album", false,R.drawable.album);	
	}	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onStockMainClick(View v) {
		super.onAttachedToWindow();

		int id = v.getId();
		Intent lIntent = null;
		String lPrefCode, lPrefType,lOutletType;

		int lDay = svUtilities.getDay();
		String lMonth = svUtilities.getMonth();
		int lYear = svUtilities.getYear();

		SharedPreferences lpref = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
		// Starts as the day-dependent name from svUtils.getAttendanceBookName followed by month
		// and year, but cases 2 and 3 replace it with a journeyplan name before it is used.
		String lBookname = svUtils.getAttendanceBookName(lDay)  + lMonth+"_" +lYear ;
		String lSheet = "data";
		String lPrefUIN ="";
		if(lDay<10 ) {
			lPrefUIN += lDay;
		} else {
			lPrefUIN = String.valueOf(lDay);
		}
		lPrefCode = null;
		lOutletType = null;
		if(lpref !=null) {
			lPrefCode = lpref.getString("code", "error");
			lOutletType = lpref.getString("outlettype", "na");
		}
		// A missing "type" entry yields "error", which contains no "HO", so case 3 then falls back
		// to the code-filtered query.
		lPrefType = lpref.getString("type", "error");
		
		lpref = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
		String lCommand = "";
		String lLastUpdateLogin = "0";
		int lChannelDepartment = 0;
		if(lpref!=null){
			lCommand = lpref.getString("command", "error");
			lLastUpdateLogin = lpref.getString("lastupdatelogin","0");
			lChannelDepartment = lpref.getInt("department", 0);
		}

		switch (id) {
		case R.id.btn_option_template_1:			
		lIntent = new Intent(this, svOpenPJP.class);
		startActivity(lIntent);			
		break;

		case R.id.btn_option_template_2:
			// With month M and year Y from svUtilities the book becomes "journeyplan_M_Y"; the
			// query is passed exactly as built and ends in "d", for example "tsm=E12 AND d" for
			// code E12.
			lBookname = "journeyplan_"  + lMonth+"_" +lYear ;
			lSheet = "data";
			lIntent = new Intent(this, svMyVisits.class);
			lIntent.putExtra("Book",lBookname);
			lIntent.putExtra("Sheet",lSheet);
			lIntent.putExtra("Query","tsm="+lPrefCode+" AND d");
			lIntent.putExtra("Columnvalues", "");	
			lIntent.putExtra("Title", "My Visits");
			lIntent.putExtra("SingleMap", false);
			lIntent.putExtra("Selector", "Date");
			lIntent.putExtra("ShowEmpList", true);
			lIntent.putExtra("ShowMyInEmpList", true);
			lIntent.putExtra("CustomLoader", true);
			lIntent.putExtra("ShowDay", true);
			lIntent.putExtra("Fixed", true);
			lIntent.putExtra("NoSelector", true);
			lIntent.putExtra("USECSSStyle", true);
			lIntent.putExtra("ShowButton", false);
			// Putting "Title" a second time replaces the earlier "My Visits" extra, so the
			// launched screen receives "PJP".
			lIntent.putExtra("Title", "PJP");
			startActivity(lIntent);			
			break;

		case R.id.btn_option_template_3:
			lBookname = "journeyplan_"  + lMonth+"_" +lYear ;
			lSheet = "data";
			lIntent = new Intent(this, svPJPCheck.class);
			lIntent.putExtra("Book",lBookname);
			lIntent.putExtra("Sheet",lSheet);
			//For HO fetch the full plan
			if(lPrefType.contains("HO")) {
				lIntent.putExtra("Query","");
			} else {
				lIntent.putExtra("Query","tsm="+lPrefCode+" AND d");
			}
			lIntent.putExtra("Columnvalues", "");	
			lIntent.putExtra("Title", "My Visits");
			lIntent.putExtra("SingleMap", false);
			lIntent.putExtra("Selector", "Date");
			lIntent.putExtra("ShowEmpList", true);
			lIntent.putExtra("ShowMyInEmpList", true);
			lIntent.putExtra("CustomLoader", true);
			lIntent.putExtra("ShowDay", true);
			lIntent.putExtra("Fixed", true);
			lIntent.putExtra("NoSelector", true);
			lIntent.putExtra("USECSSStyle", true);
			lIntent.putExtra("ShowButton", false);
			lIntent.putExtra("Title", "PJP");
			startActivity(lIntent);			
			break;

		case R.id.btn_option_template_4:
			lIntent = new Intent(this, svCheckPJPClassification.class);
			startActivity(lIntent);			
			break;
		}		
	}
}
