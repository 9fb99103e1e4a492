/*
 * Shows a grievance menu and routes clicks to the add, process and status screens. The "type"
 * extra received at launch is kept in gMarktype. It is saved in onSaveInstanceState, restored in
 * onCreate after recreation, and forwarded to the process and status screens. Every click first
 * checks the correcttime preference and stops with a dialog when it is false. The status slot
 * builds its query from the user's internal type, code and name.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.attendance.monthly.svMonthlyAttendancePhoto;
import com.lordalix.cremica.hr.svAddGrievance;
import com.lordalix.cremica.hr.svProcessGrievance;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svGrievanceMenu extends svOptionTemplateImage 
{
	/**
	 * Holds this activity as the context for svUtils.dialogBox.
	 */
	svGrievanceMenu gAttmenuInstance;
	String gMarktype;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		
		gAttmenuInstance=this;
		//Reading preferences here
		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
		String lSharedType=null;
		if (prefs != null)
		{
			 lSharedType=prefs.getString("internaltype", "error");
		}
		
		// A fresh start reads "type" from the launching intent's extras, so that intent must carry
		// extras; svHRMenu sends "ISA".
		if (savedInstanceState == null) 
		{
			gMarktype=getIntent().getExtras().getString("type");    
		} 
		else 
		{
			gMarktype=savedInstanceState.getString("type");
		}
		boolean bShow=true;
		// The check ignores case, so internaltype "isa" also passes false for the Process slot.
		if (lSharedType.compareToIgnoreCase("ISA")==0)
		{
			bShow=false;
		}
		
		setButtonText(1,"Add",true,R.drawable.present);
	    setButtonText(2,"Process",bShow,R.drawable.process);
	    setButtonText(3,"Status",true,R.drawable.view2);
	    
	    // Slots 4 to 9 all get false; of these, only slot 4 has a case in the switch below.
	    setButtonText(4,"Monthly",false,R.drawable.calender);
	    setButtonText(5, "Feedback",false,R.drawable.question);
	    setButtonText(6,"Shuffling",false,R.drawable.profile);
	    setButtonText(7,"Documents",false,R.drawable.profile);
	    setButtonText(8, "Profile",false,R.drawable.profile);
	    setButtonText(9,"Reset AMS",false,R.drawable.analysis);
	}
	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Stores the type so onCreate can read it back from the bundle when the activity is
		// recreated.
		savedInstanceState.putString("type", gMarktype);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	public void onStockMainClick(View v)
	{
 		super.onAttachedToWindow();
		int viewId=v.getId();
		svUtilities.getDay();
		svUtilities.getMonth();
		// The current year picks the book: year Y gives "grievance_Y".
		String lYear=""+svUtilities.getYear();
		//Reading preferences here
		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
		String lSharedType=null;
		String lSharedCode=null;
		String lSharedName=null;
		boolean lTime=false;
		if (prefs != null)
		{
			lSharedCode=prefs.getString("code", "error");
			lSharedType=prefs.getString("internaltype", "error");
			lSharedName=prefs.getString("name", "error");
			// A missing key defaults to true, so only a stored false blocks the menu.
			lTime=prefs.getBoolean("correcttime", true);
		}
		
		if(lTime==false)
		{
			svUtils.dialogBox(gAttmenuInstance,"Your Date/Time is invalid.Correct it and login again.",1);
			return;
		}
		
		switch(viewId)
		{
			case R.id.btn_option_template_1:
			{		
				Intent lIntent=new Intent(svGrievanceMenu.this,svAddGrievance.class);
				// The add screen always receives "NEWHIRING", not gMarktype.
				lIntent.putExtra("type", "NEWHIRING");
				startActivity(lIntent);
				
			}break;
			case R.id.btn_option_template_2:
			{
				Intent lIntent=new Intent(svGrievanceMenu.this,svProcessGrievance.class);
				lIntent.putExtra("type", gMarktype);
				startActivity(lIntent);
			}break;
			case R.id.btn_option_template_3:
			{
				Intent lIntent=new Intent(svGrievanceMenu.this,svReportCombo.class);
				lIntent.putExtra("type", gMarktype);
				lIntent.putExtra("Book", "grievance_"+lYear);
				lIntent.putExtra("Sheet","data");
				
				// HO sees every non-closed row. TL filters on its code: code 55 gives tl=55 and
				// status<>"Closed". FFH filters on the quoted user name. ISA gets uin=<code> with
				// no status filter. Any other type sets no Query extra at all.
				if (lSharedType.compareToIgnoreCase("HO")==0)
				{
					lIntent.putExtra("Query", "status<>\"Closed\"");
				}
				else if (lSharedType.compareToIgnoreCase("TL")==0)
				{
					lIntent.putExtra("Query", lSharedType.toLowerCase()+"="+lSharedCode+" and status<>\"Closed\"");
				}
				else if (lSharedType.compareToIgnoreCase("FFH")==0)
				{
					lIntent.putExtra("Query", lSharedType.toLowerCase()+"=\""+lSharedName+"\" and status<>\"Closed\"");
				}
				else if (lSharedType.compareToIgnoreCase("ISA")==0)
				{
					lIntent.putExtra("Query", "uin="+lSharedCode);
				}
				// Report column headings as one comma-separated string.
				lIntent.putExtra("Columnvalues", "UIN, TL, FFH, Type,Message, Date, Status, Actions, FeedbackID, MDTIme");
				lIntent.putExtra("Selector","");
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("Title","Feedback Summary");
				startActivity(lIntent);
			}break;
			case R.id.btn_option_template_4:
			{
				// Book, sheet, query and columns are passed empty; only the selector and title
				// carry values.
				Intent lIntent=new Intent(svGrievanceMenu.this,svMonthlyAttendancePhoto.class);
				lIntent.putExtra("Book", "");
				lIntent.putExtra("Sheet","");
				lIntent.putExtra("Query", "");
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector","Month ");
				lIntent.putExtra("Title","Monthly Attendance");
				startActivity(lIntent);
			}break;
		}
	}
}
