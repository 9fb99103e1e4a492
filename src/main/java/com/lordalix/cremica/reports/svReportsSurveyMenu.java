/*
 * Shows a nine-button survey menu, maps the clicked button to a survey book name and opens
 * svReportCombo on that book's "pending" sheet with a fixed column list. The rows are filtered by
 * the user's internal type and name read from the app's shared preferences.
 */
package com.lordalix.cremica.reports;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svOptionTemplateImage;
import com.lordalix.cremica.svReportCombo;

public class svReportsSurveyMenu  extends svOptionTemplateImage {
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);    	
		setButtonText(1, "Training",true, R.drawable.analysis);
		setButtonText(2, "HR", true, R.drawable.present);
		setButtonText(3, "Stock", true, R.drawable.attendancereport);	
		setButtonText(4, "VM", true, R.drawable.attendancereport);
		setButtonText(5, "Sales", true, R.drawable.report);	
		setButtonText(6, "Finance", true, R.drawable.cheque);	
		setButtonText(7, "General", true, R.drawable.one);	
		setButtonText(8, "General", false, R.drawable.idcard);	
		setButtonText(9, "", false, R.drawable.analysis);	
		

	}
	
	/**
	 * Only delegates; the class declares no fields, so there is nothing of its own to save.
	 */
	public void onSaveInstanceState(Bundle outState) {				
		super.onSaveInstanceState(outState);
	}		
	
	public void onStockMainClick(View v) {
		super.onAttachedToWindow();			
		Intent lIntent;
		String lBookSurvey = "";
		int id = v.getId();
		
		// Read on each click, so the filter follows the user currently stored.
		SharedPreferences lSettings = getSharedPreferences("com.lordalix.cremica.app", 0);
		String lSharedType = null, lSharedName = null;
		if (lSettings != null) {
			lSettings.getString("code", "error");
			lSharedType = lSettings.getString("internaltype", "error");
			lSharedName = lSettings.getString("name", "error");
		}
		  
		// Buttons 8 and 9 map to the same book; an id matching no case leaves lBookSurvey empty,
		// and the length check below then starts nothing.
		switch (id) {
		case R.id.btn_option_template_1:
			lBookSurvey = "trainingquiz";
			break;
		case R.id.btn_option_template_2:
			lBookSurvey = "hrquiz";
			break;
		case R.id.btn_option_template_3:
			lBookSurvey = "stockquiz";
			break;				
		case R.id.btn_option_template_4:
			lBookSurvey = "vmquiz";
			break;
		case R.id.btn_option_template_5:
			lBookSurvey = "salesquiz";
			break;
		case R.id.btn_option_template_6:
			lBookSurvey = "financequiz";
			break;			
		case R.id.btn_option_template_7:
			lBookSurvey = "questionanswer";
			break;	
		case R.id.btn_option_template_8:
			lBookSurvey = "trainningquiz";
			break;
		case  R.id.btn_option_template_9:
			lBookSurvey = "trainningquiz";
			break;	
			
		} // End Switch
		
		
		if (lBookSurvey.length() > 0)
		{
			lIntent = new Intent(this, svReportCombo.class);				
			{								
				lIntent.putExtra("Book", lBookSurvey);
				lIntent.putExtra("Sheet","pending");															
				// HO gets every pending row, FFH the rows matching ffh="<name>", and any other
				// type, including an unset one read as "error", the rows matching tl="<name>".
				if (lSharedType.compareToIgnoreCase("HO") == 0) {
					lIntent.putExtra("Query",  "");
				}								
				else if (lSharedType.compareToIgnoreCase("FFH") == 0) {
					lIntent.putExtra("Query",  "FFH".toLowerCase() + "=\"" + lSharedName + "\"");
				} else {
					lIntent.putExtra("Query",  "TL".toLowerCase() + "=\"" + lSharedName + "\"");
				}
			}				
																		
			lIntent.putExtra("Columnvalues", "UIN,Name,City,TL,FFH");
			lIntent.putExtra("Selector", "");
			lIntent.putExtra("NoSelector", true);
			lIntent.putExtra("Title", "Pending Survey");
			startActivity(lIntent);							
		}
		
	}	
	
}
