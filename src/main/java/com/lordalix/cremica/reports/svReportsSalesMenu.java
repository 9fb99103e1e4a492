/*
 * Shows a nine-button sales report menu and, on a click, builds an Intent for svReportCombo or
 * svReportsSalesOutlet with a book, sheet, query, column list and title, then starts it. The query
 * depends on the user's internal type and name from the app's shared preferences. One button can
 * give an HO user the whole sheet, an FFH or TL user only rows matching their name, and some users
 * no report at all. The "type" extra is kept in gMarktype across recreation and forwarded by
 * buttons 5 and 6. Book names use yesterday's date.
 */
package com.lordalix.cremica.reports;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svOptionTemplateImage;
import com.lordalix.cremica.svReportCombo;

import java.util.Calendar;

public class svReportsSalesMenu  extends svOptionTemplateImage {
	/**
	 * Report type from the launching Intent's "type" extra, or from saved state after recreation;
	 * only buttons 5 and 6 pass it on.
	 */
	String gMarktype;
		
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);    	
		setButtonText(1, "All",true, R.drawable.gsb);
		setButtonText(2, "FFH", true, R.drawable.sis);
		setButtonText(3, "TL", true, R.drawable.othsis);	
		setButtonText(4, "ISA", true, R.drawable.attendancereport);
		setButtonText(5, "ISA", false, R.drawable.report);	
		setButtonText(6, "ISA", false, R.drawable.wireless);	
		setButtonText(7, "CDMA", false, R.drawable.one);
		setButtonText(8, "Data Card", false, R.drawable.idcard);
		setButtonText(9, "Reporting Days", false, R.drawable.analysis);
		
		// A fresh start reads the type from the Intent extras, while a recreated activity reads
		// the copy that onSaveInstanceState stored under the same key.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			gMarktype = extras.getString("type");
		} else {
			gMarktype = (String) savedInstanceState.getString("type");					
		}
	}
	
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("type", gMarktype);	
		super.onSaveInstanceState(outState);
	}		
	
	/**
	 * Click handler shared by all nine buttons, told apart by view id; the date and preferences
	 * are read anew on each click, so a report uses the current yesterday and the latest stored
	 * user.
	 */
	public void onStockMainClick(View v) {
		super.onAttachedToWindow();			
		Intent lIntent;			
		int id = v.getId();
		
		// Stepping back one day lets Calendar roll the month and year too: on the first of a
		// month, lDay becomes the previous month's last day and lMonth and lYear follow it.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		int lDay = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, so adding 1 gives the usual month number, e.g. month index
		// 2 becomes "3".
		String lMonth =""+ (c.get(Calendar.MONTH) + 1);
		int lYear = c.get(Calendar.YEAR);

		// Missing keys come back as "error", which matches none of the type names compared below.
		SharedPreferences lSettings = getSharedPreferences("com.lordalix.cremica.app", 0);
		String lSharedCode = null, lSharedType = null, lSharedName = null;

		if (lSettings != null) {
			lSharedCode = lSettings.getString("code", "error");
			lSharedType = lSettings.getString("internaltype", "error");
			lSharedName = lSettings.getString("name", "error");
			lSettings.getString("outletcode", "error");
		}
		  
		// Each case builds its own Intent; a user type a case does not handle leaves the switch
		// without starting anything, except in cases 6 to 9, whose last branch always sets a
		// query.
		switch (id) {
		case R.id.btn_option_template_1:
			lIntent = new Intent(this, svReportCombo.class);				
			{								
				lIntent.putExtra("Book","salestodaymesssages");
				lIntent.putExtra("Sheet","ffh");
				lIntent.putExtra("Query", "");
			}				
																		
			// Button 1 opens the unfiltered sales summary only for HO users; for any other type
			// the click does nothing.
			if (lSharedType.compareToIgnoreCase("HO") == 0) {
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("Title", "Sales Summary");
				startActivity(lIntent);
			} break;
		case R.id.btn_option_template_2: 
			lIntent = new Intent(this, svReportCombo.class);				
			{								
				lIntent.putExtra("Book","salestodaymesssages");
				lIntent.putExtra("Sheet","ffh");
																			
				// The break in the last branch is inside the case, so it leaves the whole switch:
				// a user who is neither FFH nor HO gets no report. An FFH user named N gets the
				// query ffh="N".
				if (lSharedType.compareToIgnoreCase("ffh") == 0)
					lIntent.putExtra("Query", "ffh=\"" + lSharedName + "\"");
				else if (lSharedType.compareToIgnoreCase("HO") == 0) 
					lIntent.putExtra("Query", "");
				else
					break;
			}				
																		
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("Title", "Sales Summary");
				startActivity(lIntent);			
			break;
		case R.id.btn_option_template_3:
			lIntent = new Intent(this, svReportCombo.class);				
			{								
				lIntent.putExtra("Book","salestodaymesssages");
				lIntent.putExtra("Sheet","tl");
																			
				// TL users are filtered on the tl column and FFH users on ffh, each with the name
				// in double quotes; types other than these and HO get no report.
				if (lSharedType.compareToIgnoreCase("ffh") == 0)
					lIntent.putExtra("Query", "ffh=\"" + lSharedName + "\"");
				else if (lSharedType.compareToIgnoreCase("tl") == 0)
					lIntent.putExtra("Query", "tl=\"" + lSharedName + "\"");
				else if (lSharedType.compareToIgnoreCase("HO") == 0) 
					lIntent.putExtra("Query", "");
				else
					break;
			}				
																		
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("Title", "Sales Summary");
				startActivity(lIntent);			
			break;
		case R.id.btn_option_template_4:
			lIntent = new Intent(this, svReportCombo.class);				
			{									
				lIntent.putExtra("Book","salestodaymesssages");
				lIntent.putExtra("Sheet","all");
	
				// Button 4 also accepts ISA users, matched by their shared code, which goes in
				// without quotes (code=<code>), unlike the quoted names.
				if (lSharedType.compareToIgnoreCase("ffh") == 0) 
					lIntent.putExtra("Query", "ffh=\""  + lSharedName + "\"");
				else if (lSharedType.compareToIgnoreCase("tl") == 0) 
					lIntent.putExtra("Query", "tl=\""  + lSharedName + "\"");
				else if (lSharedType.compareToIgnoreCase("HO") == 0) 
					lIntent.putExtra("Query", "");
				else if (lSharedType.compareToIgnoreCase("ISA") == 0) 
					lIntent.putExtra("Query", "code=" + lSharedCode );
				else
					break;
				}											
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("Title", "Sales Summary");
				startActivity(lIntent);							
			break;		
		case R.id.btn_option_template_5:
			// Buttons 5 and 6 open the outlet screen on the monthly book
			// salesreport__<month>_<year>; since that name does not start with "sales_",
			// svReportsSalesOutlet hides its day spinner and rebuilds the book from the chosen
			// month and year.
			lIntent = new Intent(this, svReportsSalesOutlet.class);				
						
			lIntent.putExtra("type", gMarktype);
			lIntent.putExtra("Book","salesreport__" + lMonth + "_" + lYear);
			lIntent.putExtra("Sheet","tl");				
																		
			// HO, ZSM and RSM all see the whole tl sheet, FFH and TL are filtered by name, and any
			// other type gets nothing.
			if (lSharedType.compareToIgnoreCase("HO") == 0) {
				lIntent.putExtra("Query",  "");
			}
			else if (lSharedType.compareToIgnoreCase("ZSM") == 0) {
				lIntent.putExtra("Query",  "");
			}
			else if (lSharedType.compareToIgnoreCase("RSM") == 0) {
				lIntent.putExtra("Query",  "");
			}
			else if (lSharedType.compareToIgnoreCase("FFH") == 0) {
				lIntent.putExtra("Query",  "ffh=\"" + lSharedName + "\"");
			}
			else if (lSharedType.compareToIgnoreCase("TL") == 0) {
				lIntent.putExtra("Query",  "tl=\"" + lSharedName + "\"");
			}
			else
				break;
			
			lIntent.putExtra("Columnvalues", "");
			// Unlike buttons 1 to 4, these reports set Selector to "Date" and OnlyQuery instead of
			// NoSelector.
			lIntent.putExtra("Selector", "Date");
			lIntent.putExtra("OnlyQuery", true);
			lIntent.putExtra("Title", "Sales Report");
			startActivity(lIntent);	
			break;
			
		case R.id.btn_option_template_6:
			lIntent = new Intent(this, svReportsSalesOutlet.class);				
						
			lIntent.putExtra("type", gMarktype);
			lIntent.putExtra("Book","salesreport__" + lMonth + "_" + lYear);
			lIntent.putExtra("Sheet","ISA");				
																		
			// Same branches as button 5 but on the ISA sheet; the final else filters any remaining
			// type, including a missing one read as "error", by ISA name instead of skipping the
			// report.
			if (lSharedType.compareToIgnoreCase("HO") == 0) {
				lIntent.putExtra("Query",  "");
			}
			else if (lSharedType.compareToIgnoreCase("ZSM") == 0) {
				lIntent.putExtra("Query",  "");
			}
			else if (lSharedType.compareToIgnoreCase("RSM") == 0) {
				lIntent.putExtra("Query",  "");
			}
			else if (lSharedType.compareToIgnoreCase("FFH") == 0) {
				lIntent.putExtra("Query",  "ffh=\"" + lSharedName + "\"");
			}
			else if (lSharedType.compareToIgnoreCase("TL") == 0) {
				lIntent.putExtra("Query",  "tl=\"" + lSharedName + "\"");
			}
			else
				lIntent.putExtra("Query",  "ISA=\"" + lSharedName + "\"");
			
			lIntent.putExtra("Columnvalues", "");
			lIntent.putExtra("Selector", "Date");
			lIntent.putExtra("OnlyQuery", true);
			lIntent.putExtra("Title", "Sales Report");
			startActivity(lIntent);	
			break;
		case R.id.btn_option_template_7:
			lIntent = new Intent(this, svReportsSalesOutlet.class);				
								
			// Day book for yesterday, e.g. day 5 of month 3 gives sales_5_3_<year>; the "sales_"
			// prefix makes svReportsSalesOutlet keep its day spinner and rebuild the name from
			// day, month and year.
			lIntent.putExtra("Book","sales_" +lDay + "_" + lMonth + "_" + lYear);
			lIntent.putExtra("Sheet","data");
																		
			// HO sees all rows, APM is filtered as ffh="<name>", and every other type, including
			// an unset one, as tlname="<name>".
			if (lSharedType.compareToIgnoreCase("HO") == 0) {
				lIntent.putExtra("Query", "");
			}
			else if (lSharedType.compareToIgnoreCase("APM") == 0) {
				lIntent.putExtra("Query", "FFH".toLowerCase() + "=\""
						+ lSharedName + "\"");
			}
			else
			{
				lIntent.putExtra("Query", "TL".toLowerCase() + "name=\"" + lSharedName + "\"");
			}
			
			// Comma-separated column list for the CDMA report; only this list and the title differ
			// between buttons 7, 8 and 9.
			lIntent.putExtra("Columnvalues", "S.No,,,Outlet Name,Town,,,,MRSS Name,,,,,,,,CDMA Value,CDMA Volume,,,,,,KAM,Reporting days,modifiedtime");
			lIntent.putExtra("Selector", "Date");			
			lIntent.putExtra("OnlyQuery", true);
			lIntent.putExtra("Title", "CDMA Sales Report");
			startActivity(lIntent);	
			break;
		case R.id.btn_option_template_8:
			lIntent = new Intent(this, svReportsSalesOutlet.class);				
								
			lIntent.putExtra("Book","sales_" +lDay + "_" + lMonth + "_" + lYear);
			lIntent.putExtra("Sheet","data");
																		
			if (lSharedType.compareToIgnoreCase("HO") == 0) {
				lIntent.putExtra("Query", "");
			}
			else if (lSharedType.compareToIgnoreCase("APM") == 0) {
				lIntent.putExtra("Query", "FFH".toLowerCase() + "=\""
						+ lSharedName + "\"");
			}
			else
			{
				lIntent.putExtra("Query", "TL".toLowerCase() + "name=\"" + lSharedName + "\"");
			}
			
			// This list names the data card value and volume columns where button 7's names the
			// CDMA ones.
			lIntent.putExtra("Columnvalues", "S.No,,,Outlet Name,Town,,,,MRSS Name,,,,,,,,,,,,,Data Card Value,Data Card Vol,KAM,Reporting days,modifiedtime");
			lIntent.putExtra("Selector", "Date");			
			lIntent.putExtra("OnlyQuery", true);
			lIntent.putExtra("Title", "Data Card Sales Report");
			startActivity(lIntent);	
			break;
		case R.id.btn_option_template_9:
			lIntent = new Intent(this, svReportsSalesOutlet.class);				
								
			lIntent.putExtra("Book","sales_" +lDay + "_" + lMonth + "_" + lYear);
			lIntent.putExtra("Sheet","data");
																		
			if (lSharedType.compareToIgnoreCase("HO") == 0) {
				lIntent.putExtra("Query", "");
			}
			else if (lSharedType.compareToIgnoreCase("APM") == 0) {
				lIntent.putExtra("Query", "FFH".toLowerCase() + "=\""
						+ lSharedName + "\"");
			}
			else
			{
				lIntent.putExtra("Query", "TL".toLowerCase() + "name=\"" + lSharedName + "\"");
			}
			
			// Its first entry is empty where the other two lists have S.No, and it names no value
			// or volume column, keeping outlet, town, MRSS, KAM, reporting days and modified time.
			lIntent.putExtra("Columnvalues", ",,,Outlet Name,Town,,,,MRSS Name,,,,,,,,,,,,,,,KAM,Reporting days,modifiedtime");
			lIntent.putExtra("Selector", "Date");			
			lIntent.putExtra("OnlyQuery", true);
			lIntent.putExtra("Title", "Reporting Days");
			startActivity(lIntent);	
			break;
		}
	}	

}
