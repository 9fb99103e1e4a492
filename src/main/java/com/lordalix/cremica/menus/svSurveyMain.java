/*
 * Builds the survey menu and sends each button press to a question, feedback or RT assessment
 * screen. onCreate labels the nine button slots. onStockMainClick reads the user's code, type and
 * internal type from the app's private preferences before switching on the pressed view id. The
 * internal type gates access: button 4 opens only for "RT", and buttons 7 and 8 do nothing for
 * "SBA" or "SSS". Buttons 7 and 8 query the current year's rt_assessment book and scope the rows
 * by the user's type and code.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.reports.svRTAssesment;
import com.lordalix.cremica.reports.svRTFeedback;
import com.lordalix.cremica.reports.svReportsRTView;
import com.lordalix.cremica.svActivity.svQuestionAnswer;
import com.lordalix.cremica.utilities.svUtilities;

public class svSurveyMain extends svOptionTemplateImage
{

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setButtonText(1, "Q&A", true, R.drawable.question);
		setButtonText(2, "Feedback", true, R.drawable.message);
		setButtonText(3, "", false, R.drawable.attendancereport);
		setButtonText(4, "RT Detail", true, R.drawable.marklocation);
		setButtonText(5, "RT Feedback", true, R.drawable.feedback);
		setButtonText(6, "View Others", false, R.drawable.one);
		setButtonText(7, "RT View", true, R.drawable.analysis);
		setButtonText(8, "Scores", true, R.drawable.one);
		setButtonText(9, "", false, R.drawable.analysis);
       
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Preference strings default to "error" when a key is absent. A user with no stored internal
	 * type therefore fails the "RT" test, and button 4 does nothing for them.
	 */
	public void onStockMainClick(final View aView)
	{
		super.onAttachedToWindow();
		final int lViewId = aView.getId();
		final SharedPreferences lSharedPreferences = getSharedPreferences("com.lordalix.cremica.app",	MODE_PRIVATE);
		int    lYear  = svUtilities.getYear();
		String lSharedCode = null, lSharedType = null, lInternalType = null;

		if(lSharedPreferences != null)
		{
			lSharedCode			= lSharedPreferences.getString("code", "error");
			lSharedType	= lSharedPreferences.getString("type", "error");
			lInternalType	= lSharedPreferences.getString("internaltype", "error");
		}
		// Ids of slots 3, 6 and 9 match no case, so pressing them does nothing.
		switch (lViewId) 
		{
		case R.id.btn_option_template_1:
		{
			// Unlike the stock menu's survey, this starts the question screen with no book or
			// sheet extras.
			Intent	lIntent = new Intent(svSurveyMain.this, svQuestionAnswer.class);
			startActivity(lIntent);
			break;
		}
		case R.id.btn_option_template_2:
		{
			// Feedback is the grievance menu, as in the HR menu.
			Intent lIntent = new Intent(svSurveyMain.this, svGrievanceMenu.class);
			lIntent.putExtra("type", "ISA");
			startActivity(lIntent);
			break;
		}
		case R.id.btn_option_template_4:
		{
			// compareToIgnoreCase returns 0 only on a case-insensitive match, so "rt" and "Rt"
			// pass as well.
			if(lInternalType.compareToIgnoreCase("RT") != 0)
				return;
			Intent lIntent = new Intent(svSurveyMain.this, svRTAssesment.class);
			startActivity(lIntent);
			break;
		}
		case R.id.btn_option_template_5:
		{
			Intent	lIntent = new Intent(svSurveyMain.this, svRTFeedback.class);	
			startActivity(lIntent);
			break;
		}
		case R.id.btn_option_template_7:
		{
			if(lInternalType.compareToIgnoreCase("SBA") == 0)
				return;
			if(lInternalType.compareToIgnoreCase("SSS") == 0)
				return;
			Intent	lIntent = new Intent(svSurveyMain.this,svReportsRTView.class);
			lIntent.putExtra("Book", "rt_assessment_"+lYear);
			lIntent.putExtra("Sheet","data");
			// Rows are scoped by type: HO gets an empty query, APM filters on access, and every
			// other type filters on rtuin. For example, type APM with code C gives "access=C".
			if(lSharedType.compareToIgnoreCase("HO") == 0)
				lIntent.putExtra("Query","");			
			else
			{
				if(lSharedType.compareToIgnoreCase("APM") == 0)
					lIntent.putExtra("Query","access"+"="+lSharedCode);			
				else
					lIntent.putExtra("Query","rtuin"+"="+lSharedCode);
			}
			// Twenty comma-separated column names: one blank follows RT UIN, and three blanks come
			// just before MDtime.
			lIntent.putExtra("Columnvalues","RT UIN" +","+""+","+"As Per Plan"+","+"Type"+","+
						"AMS Correct"+","+"ECode"+","+"UIN"+","+"Name"+","+"Number"+","+
						"Email"+","+"Model"+","+"Product Knowledge"+","+"Softskill"+","+
						"Roleplay"+","+"Grooming"+","+"Feedback"+","+""+","+""+","+""+","+
						"MDtime");			
			lIntent.putExtra("Selector","Date");
			lIntent.putExtra("OnlyQuery",true);
			lIntent.putExtra("Title","RT View All");			
			startActivity(lIntent);
			break;
		}		
		case R.id.btn_option_template_8:
		{
			// Same gates, book and query as button 7; only the title and the column list differ.
			if(lInternalType.compareToIgnoreCase("SBA") == 0)
				return;
			if(lInternalType.compareToIgnoreCase("SSS") == 0)
				return;
			Intent	lIntent = new Intent(svSurveyMain.this,svReportsRTView.class);
			lIntent.putExtra("Book", "rt_assessment_"+lYear);
			lIntent.putExtra("Sheet","data");
			if(lSharedType.compareToIgnoreCase("HO") == 0)
				lIntent.putExtra("Query","");
			else
			{
				if(lSharedType.compareToIgnoreCase("APM") == 0)
					lIntent.putExtra("Query","access"+"="+lSharedCode);			
				else
					lIntent.putExtra("Query","rtuin"+"="+lSharedCode);			
				
			}
			// Keeps the same twenty positions as button 7 but leaves blank the As Per Plan, Type,
			// AMS Correct, ECode, Number and Email slots.
			lIntent.putExtra("Columnvalues","RT UIN" +","+""+","+""+","+""+","+""+","+""+","+"UIN"+","+"Name"+","+""+","+""+","+
					"Model"+","+"Product Knowledge"+","+"Softskill"+","+"Roleplay"+","+"Grooming"+","+"Feedback"+","+""+","+""+","+""+","+
					"MDtime");			
			lIntent.putExtra("Selector","Date");
			lIntent.putExtra("OnlyQuery",true);
			lIntent.putExtra("Title","RT View Scores");			
			startActivity(lIntent);
			break;
		}
		}
	}
}
