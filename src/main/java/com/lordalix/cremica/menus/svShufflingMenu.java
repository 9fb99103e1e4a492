/*
 * Shows the shuffling menu and opens shuffling screens filtered by the logged-in user's role.
 * onCreate keeps the launching "type" extra in gMarktype, restores it from saved state after the
 * activity is recreated, and labels nine tiles; onSaveInstanceState writes the value back.
 * onStockMainClick reads the stored name, code, internal type and a time-validity flag. If the
 * flag is false it only shows a dialog; otherwise it acts on the tapped tile. View and Process
 * both open svViewShuffling on sheet "ASM" of the shuffling workbook with a role-based query,
 * while Add and Monthly open hiring-check and attendance screens.
 */
package com.lordalix.cremica.menus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.attendance.monthly.svMonthlyAttendancePhoto;
import com.lordalix.cremica.hr.svCheckNewHiring;
import com.lordalix.cremica.hr.svViewShuffling;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svShufflingMenu extends svOptionTemplateImage{
	String   gMarktype;
	/**
	 * Holds this activity and serves as the Context for the dialog and the shuffling URL lookup.
	 */
	svShufflingMenu gAttmenuInstance;


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		 gAttmenuInstance=this;
		SharedPreferences lSharedPreferences= this.getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
		if(lSharedPreferences!=null)
			lSharedPreferences.getString("type","error");
		
		// A null bundle means a fresh launch, so the type is taken from the intent; after
		// recreation the saved copy is used.
		if(savedInstanceState == null) 
		{
			Bundle extras = getIntent().getExtras();
			gMarktype               = extras.getString("type");
		} 
		else
		{
			gMarktype 				=	savedInstanceState.getString("type");
		}
		
		this.setButtonText(1, "Add",true,R.drawable.present); 
		this.setButtonText(2, "Process",true,R.drawable.process); 
		this.setButtonText(3, "View",true,R.drawable.view2); 
		this.setButtonText(4, "Monthly",false,R.drawable.calender); 
		this.setButtonText(5, "Feedback",false,R.drawable.question); 
		this.setButtonText(6, "Shuffling",false,R.drawable.profile); 
		this.setButtonText(7, "Documents",false,R.drawable.profile); 
		this.setButtonText(8, "Profile",false,R.drawable.profile); 
		this.setButtonText(9, "Reset AMS",false,R.drawable.analysis); 

	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString( "type", gMarktype);
		super.onSaveInstanceState(outState);
	}

	public void onStockMainClick(View view) {
		super.onAttachedToWindow();
		int lButtonId;
		String lSharedCode;
		String lSharedName;
		String lSharedType;
		lButtonId    		=view.getId();
		svUtilities.getDay();
		svUtilities.getMonth();
		svUtilities.getYear();
		SharedPreferences lSharedPreferences= this.getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
		lSharedType=null;
		lSharedCode=null;
		lSharedName=null;
		boolean lTime=false;
		if(lSharedPreferences!=null)
		{
			lSharedName   = lSharedPreferences.getString("name","error");
			lSharedCode   = lSharedPreferences.getString("code","error");
			lSharedType   = lSharedPreferences.getString("internaltype","error");
			// The default is true, so a missing flag does not block the menu; only a stored false
			// shows the dialog.
			lTime      = lSharedPreferences.getBoolean("correcttime",true);
		}
		if(!lTime)
		{
			svUtils.dialogBox(gAttmenuInstance, "Your Date/Time is invalid.Correct it and login again.", 1);
		}
		else
		{
			switch(lButtonId) 
			{
			case R.id.btn_option_template_3:
				{
					Intent lIntent;
					lIntent = new Intent(this, svViewShuffling.class);
					lIntent.putExtra("Book", svServerPaths.getShufflingURL(gAttmenuInstance)); 
					lIntent.putExtra("Sheet", "ASM");
					// HO sees every row that is not closed. FFH is matched on name in quotes, and
					// RSM and ZSM on the column "<type>id". Any other type uses the lowercased
					// type as the column, e.g. type "TL" with code 45 gives tl=45 and
					// status<>"Closed".
					if(lSharedType.compareToIgnoreCase("HO")==0)
						lIntent.putExtra("Query","status<>\"Closed\"");
					else if(lSharedType.compareToIgnoreCase("FFH")==0)
						lIntent.putExtra("Query",lSharedType.toLowerCase()+"=\""+lSharedName+"\" and status<>\"Closed\"");
					else if(lSharedType.compareToIgnoreCase("RSM")==0)
						lIntent.putExtra("Query",lSharedType.toLowerCase()+"id="+lSharedCode+" and status<>\"Closed\"");
					else if(lSharedType.compareToIgnoreCase("ZSM")==0)
						lIntent.putExtra("Query",lSharedType.toLowerCase()+"id="+lSharedCode+" and status<>\"Closed\"");
					else
						lIntent.putExtra("Query",lSharedType.toLowerCase()+"="+lSharedCode+" and status<>\"Closed\"");
					
					lIntent.putExtra("Level",1);
					lIntent.putExtra("CustomLoader",true);
					lIntent.putExtra("Columnvalues", "");
					lIntent.putExtra("Selector","");  
					lIntent.putExtra("Fixed",true);
					lIntent.putExtra("ShowButton",false);
					// Only the View case sets OnlyViewNoActions; Process leaves it out.
					lIntent.putExtra("OnlyViewNoActions", true);
					lIntent.putExtra("NoSelector",true);
					lIntent.putExtra("HideCalender", true);
					lIntent.putExtra("HideProfile",true);
					lIntent.putExtra("HideGetData", true); 
					lIntent.putExtra("Title","Shuffling");
					startActivity(lIntent);
				
			}
			break;
			case R.id.btn_option_template_2:
				{
					Intent lIntent;
					lIntent = new Intent(this, svViewShuffling.class);
					lIntent.putExtra("Book", svServerPaths.getShufflingURL(gAttmenuInstance)); 
					lIntent.putExtra("Sheet", "ASM");
					// Each role sees one approval status. TL, TSM and ASM filter tl=code with "ISA
					// Approved". FFH, RSM and ZSM see "TL Approved". HO or Coordinator see "ZSM
					// Approved" or "RSM Approved". Any other type reaches the break below, which
					// leaves the switch without starting a screen.
					if(lSharedType.compareToIgnoreCase("TL")==0)
						lIntent.putExtra("Query",lSharedType.toLowerCase()+"="+lSharedCode+" and status=\"ISA Approved\"");
					else if(lSharedType.compareToIgnoreCase("TSM")==0)
						lIntent.putExtra("Query","tl="+lSharedCode+" and status=\"ISA Approved\"");
					else if(lSharedType.compareToIgnoreCase("ASM")==0)
						lIntent.putExtra("Query","tl="+lSharedCode+" and status=\"ISA Approved\"");
					else if(lSharedType.compareToIgnoreCase("FFH")==0)
						lIntent.putExtra("Query",lSharedType.toLowerCase()+"=\""+lSharedName+"\" and status=\"TL Approved\"");
					else if(lSharedType.compareToIgnoreCase("RSM")==0)
						lIntent.putExtra("Query",lSharedType.toLowerCase()+"id="+lSharedCode+" and status=\"TL Approved\"");
					else if(lSharedType.compareToIgnoreCase("ZSM")==0)
						lIntent.putExtra("Query",lSharedType.toLowerCase()+"id="+lSharedCode+" and status=\"TL Approved\"");
					else if(lSharedType.compareToIgnoreCase("HO")==0||lSharedType.compareToIgnoreCase("Coordinator")==0)
						lIntent.putExtra("Query","status=\"ZSM Approved\" or status=\"RSM Approved\"");
					else
						break;
					lIntent.putExtra("Level",1);
					lIntent.putExtra("CustomLoader",true);
					lIntent.putExtra("Columnvalues", "");
					lIntent.putExtra("Selector","");  
					lIntent.putExtra("Fixed",true);
					lIntent.putExtra("ShowButton",false);
					lIntent.putExtra("NoSelector",true);
					lIntent.putExtra("HideCalender", true);
					lIntent.putExtra("HideProfile",true);
					lIntent.putExtra("HideGetData", true); 
					lIntent.putExtra("Title","Shuffling");
					startActivity(lIntent);
				
			}
			break;
			case R.id.btn_option_template_1:
			{
			 	Intent lIntentPresent = new Intent(this, svCheckNewHiring.class);
				// The hiring check is told it runs in "SHUFFLING" mode.
				lIntentPresent.putExtra("type","SHUFFLING");
				this.startActivity(lIntentPresent);
				
			}
			break;
			case R.id.btn_option_template_4:
			{
				Intent lIntentPresent = new Intent(this, svMonthlyAttendancePhoto.class);
				lIntentPresent.putExtra("Book","");
				lIntentPresent.putExtra("Sheet","");
				lIntentPresent.putExtra("Query","");
				lIntentPresent.putExtra("Columnvalues","");
				// The Selector value keeps its trailing space, and the workbook, sheet, query and
				// column extras are empty.
				lIntentPresent.putExtra("Selector","Month "); 
				lIntentPresent.putExtra("Title", "Monthly Attendance"); 
				this.startActivity(lIntentPresent);
				
			}
			break;
			}
		}
	}


}
