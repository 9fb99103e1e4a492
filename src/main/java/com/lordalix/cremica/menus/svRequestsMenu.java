/*
 * Shows a nine-button request menu whose click handler opens the VM request screen for button 1
 * and the service request screen for button 2; every other button falls to the default case and
 * starts nothing.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.service.svServiceRequest;
import com.lordalix.cremica.vm.svAddVMRequest;

public class svRequestsMenu  extends svOptionTemplateImage {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setButtonText(1, "Marketing/VM", true, R.drawable.vm);
		setButtonText(2, "Service", true, R.drawable.settings);
		setButtonText(3, "Stock", false, R.drawable.stock);
		setButtonText(4, "Hiring", false, R.drawable.idcard);
		setButtonText(5, "Hygiene", false, R.drawable.alert);
		setButtonText(6, "", false, R.drawable.one);
		setButtonText(7, "Visits", false, R.drawable.currentlocation);
		setButtonText(8, "Stock", false, R.drawable.stock);
		setButtonText(9, "", false, R.drawable.analysis);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
	}

	public void onStockMainClick(View view)

	{
		super.onAttachedToWindow();
		Intent lIntent;

		int id = view.getId();	    
		

		// The three preference reads discard their results, so neither request screen is gated by
		// role, and neither receives any extras.
		SharedPreferences lSettings = getSharedPreferences("com.lordalix.cremica.app", 0);
		if (lSettings != null)
		{
			lSettings.getString("code", "error");
			lSettings.getString("type", "error");
			lSettings.getString("internaltype", "error");
		}
		switch (id) 
		{
		case R.id.btn_option_template_1:	
			lIntent = new  Intent  (this,svAddVMRequest.class);
			startActivity(lIntent);

			break;

			case R.id.btn_option_template_2:
				lIntent = new  Intent  (this,svServiceRequest.class);
				startActivity(lIntent);

				break;


		default:
			break;
		}

	}
 
}
