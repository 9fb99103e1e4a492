/*
 * Sets up a nine-slot image menu on top of svOptionTemplateImage. onCreate gives each slot a
 * label, a flag and a drawable, and onStockMainClick picks a target screen from the clicked view's
 * id.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.hr.svAddReference;
import com.lordalix.cremica.template.svPhotograph;

public class svAssetMenu extends svOptionTemplateImage 
{
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		 // The third argument is false only for the blank-labelled slots 3, 6 and 9, and true for
		 // every labelled slot.
		 setButtonText(1, "Reference",true,R.drawable.reference);
		 setButtonText(2, "Documents",true,R.drawable.refresh);
	     setButtonText(3,"",false,R.drawable.attendancereport);
		 setButtonText(4, "Leave Report",true,R.drawable.calender);
		 setButtonText(5,"Resigned",true,R.drawable.resignation);
		 setButtonText(6, "",false,R.drawable.one);
		 setButtonText(7,"ID Card",true,R.drawable.idcard);
		 setButtonText(8,"Reports",true,R.drawable.analysis);
		 setButtonText(9, "",false,R.drawable.analysis);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	     super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Only slot 1 (Reference) and slot 5 (labelled Resigned, opening svPhotograph) start an
	 * activity. A click on any other slot matches no case and does nothing.
	 */
	public void onStockMainClick(View v)
	{
		super.onAttachedToWindow();
		switch(v.getId())
		{
			case R.id.btn_option_template_1:
			{
				Intent lIntent=new Intent(svAssetMenu.this,svAddReference.class);
				startActivity(lIntent);
			}break;
			case R.id.btn_option_template_5:
			{
				Intent lIntent=new Intent(svAssetMenu.this,svPhotograph.class);
				startActivity(lIntent);
			}break;
		}
	}
}
