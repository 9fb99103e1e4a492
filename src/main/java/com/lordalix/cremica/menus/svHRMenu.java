/*
 * Builds a twelve-slot HR menu. Slots 4 to 6 get false when the stored department is 6, and true
 * otherwise. Clicks are dispatched by view id to reference, password, feedback, shuffling,
 * resignation, hiring, document, profile, unlock, ESIC, survey and leave screens, and most
 * launches pass type "ISA". The stored internaltype gates the shuffling and hiring slots, and
 * chooses between direct resignation entry for TSM and the resigned menu for everyone else. The
 * password and unlock screens get two extra flags when svSharedPref reports an HO type.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.hr.svAddReference;
import com.lordalix.cremica.hr.svESICDataEntry;
import com.lordalix.cremica.hr.svResetPassword;
import com.lordalix.cremica.hr.svResignation;
import com.lordalix.cremica.hr.svUnlockAccount;
import com.lordalix.cremica.svActivity.svDataViewerProfile;
import com.lordalix.cremica.svActivity.svQuestionAnswer;
import com.lordalix.cremica.utils.svSharedPref;

public class svHRMenu extends svOptionTemplateImage 
{
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
		// -1 survives only when prefs is null, and a missing key gives 0; neither equals 6, so
		// slots 4 to 6 keep true.
		int lLastDepartment=-1;
		if (prefs != null)
		{
			lLastDepartment=prefs.getInt("department", 0);
		}
		
		 setButtonText(1, "Reference",true,R.drawable.reference);
	     setButtonText(2, "Reset Pwd",true,R.drawable.settings);
	     setButtonText(3,"Feedback",true,R.drawable.question);
	     if (lLastDepartment == 6)
	     {
			 setButtonText(4,"Shuffling",false,R.drawable.profile);
			 setButtonText(5,"Resignation",false,R.drawable.upload);
		     setButtonText(6,"New Hiring",false,R.drawable.album);
	     }
	     else
	     {
	    	 setButtonText(4,"Shuffling",true,R.drawable.profile);
			 setButtonText(5,"Resignation",true,R.drawable.upload);
		     setButtonText(6,"New Hiring",true,R.drawable.album);
	     }
	     setButtonText(7,"Documents",true,R.drawable.sis);
	     setButtonText(8, "Profile",true,R.drawable.profile);
	     // Slots 9 and 12 get false even though the switch below still has cases for them.
	     setButtonText(9,"Unlock",false,R.drawable.unlock);
		 setButtonText(10,"ESIC",true,R.drawable.hr);
		 setButtonText(11,"HR Survey",true,R.drawable.attendancereport);
		 setButtonText(12, "Leave",false,R.drawable.calender);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	     super.onSaveInstanceState(savedInstanceState);
	}
	
 	@SuppressWarnings("static-access")
	public void onStockMainClick(View v)
	{
		super.onAttachedToWindow();
		int viewId=v.getId();
		//Reading preferences here
		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
		String lSharedType=null;
				
		if (prefs != null)
		{
         	// A missing key gives "error", which contains neither ISA nor TSM, so such a user can
         	// open shuffling and hiring and gets the resigned menu.
         	lSharedType=prefs.getString("internaltype", "error");
		}
		
		switch(viewId)
		{	
			case R.id.btn_option_template_1:
			{
				Intent lIntent=new Intent(svHRMenu.this,svAddReference.class);
				startActivity(lIntent);
			}break;
			case R.id.btn_option_template_2:
			{	
				Intent lIntent=new Intent(svHRMenu.this,svResetPassword.class);
				// The password screen receives type "ISA" and ShowMyInEmpList true whatever the
				// user's own type is.
				lIntent.putExtra("type", "ISA");
				lIntent.putExtra("ShowMyInEmpList", true);
				//For HO Login
				svSharedPref lPref=new svSharedPref(svHRMenu.this);
				// svSharedPref is read separately from prefs above, and the HO match ignores case.
				if (lPref.getType().compareToIgnoreCase("HO")==0)
				{
					lIntent.putExtra("ShowEmployeeCode", true);
					lIntent.putExtra("ShowEmployeeSelect", false);
				}
				startActivity(lIntent);
			}break;
			case R.id.btn_option_template_3:
			{
				Intent lIntent=new Intent(svHRMenu.this,svGrievanceMenu.class);
				lIntent.putExtra("type", "ISA");
				startActivity(lIntent);
			}break;
			
			case R.id.btn_option_template_4:
			{
				// contains is case-sensitive here, while the hiring check upper-cases first, so an
				// internaltype of "isa" blocks slot 6 but not slot 4.
				if (lSharedType.contains("ISA")==false)
				{
					Intent lIntent=new Intent(svHRMenu.this,svShufflingMenu.class);
					lIntent.putExtra("type", "ISA");
					startActivity(lIntent);
				}
			}break; 
			case R.id.btn_option_template_5:
			{
				// Only an exact TSM match, ignoring case, opens svResignation directly; every
				// other type goes to svResignedMenu.
				if (lSharedType.compareToIgnoreCase("TSM")==0)
				{
					Intent lIntent=new Intent(svHRMenu.this,svResignation.class);
					lIntent.putExtra("type", "ISA");
					startActivity(lIntent);
				}
				else
				{
					Intent lIntent=new Intent(svHRMenu.this,svResignedMenu.class);
					lIntent.putExtra("type", "ISA");
					startActivity(lIntent);
				}
			}break;
			case R.id.btn_option_template_6:
			{
				// Upper-casing first means "isa", "Isa" and any type containing those letters all
				// skip the hiring menu.
				if (lSharedType.toUpperCase().contains("ISA")==false)
				{	
					Intent lIntent=new Intent(svHRMenu.this,svHiringMenu.class);
					lIntent.putExtra("type", "ISA");
					startActivity(lIntent);
				}
			}break;
			case R.id.btn_option_template_7:
			{
				Intent lIntent=new Intent(svHRMenu.this,svDocumentMenu.class);
				startActivity(lIntent);
			}break;
			case R.id.btn_option_template_8:
			{
				Intent lIntent=new Intent(svHRMenu.this,svDataViewerProfile.class);
				lIntent.putExtra("Book", "employeedatabase");
				lIntent.putExtra("Sheet","data");
				// The query ends at "uin=" with no value, and the selector label keeps its two
				// trailing spaces.
				lIntent.putExtra("Query", "uin=");
				lIntent.putExtra("Selector","Emp ID  ");
				startActivity(lIntent);
			}break;
			case R.id.btn_option_template_9:
			{	
				Intent lIntent=new Intent(svHRMenu.this,svUnlockAccount.class);
				lIntent.putExtra("type", "ISA");
				lIntent.putExtra("ShowMyInEmpList", true);
				//For HO Login
				svSharedPref lPref=new svSharedPref(svHRMenu.this);
				// Same HO rule as the password slot: code entry is shown and employee selection is
				// turned off.
				if (lPref.getType().compareToIgnoreCase("HO")==0)
				{
					lIntent.putExtra("ShowEmployeeCode", true);
					lIntent.putExtra("ShowEmployeeSelect", false);
				}
				
				startActivity(lIntent);
			}break;
			case R.id.btn_option_template_10:
			{	
				Intent lIntent=new Intent(svHRMenu.this,svESICDataEntry.class);
				lIntent.putExtra("type", "ISA");
				startActivity(lIntent);
			}break;
			case R.id.btn_option_template_11:
			{	
				Intent lIntent=new Intent(svHRMenu.this,svQuestionAnswer.class);
				// The survey screen takes its questions from book hrquiz, sheet
				// TrainingEvaluation, passed under BookName and SheetName rather than Book and
				// Sheet.
				lIntent.putExtra("BookName", "hrquiz");
				lIntent.putExtra("SheetName", "TrainingEvaluation");
				startActivity(lIntent);
			}break;
			case R.id.btn_option_template_12:
			{	
				// Opens the leave menu with type "ISA", like the other submenus launched from this
				// screen.
				Intent lIntent=new Intent(svHRMenu.this,svLeavesMenu.class);
				lIntent.putExtra("type", "ISA");
				startActivity(lIntent);
			}break;
		}
	}
}
