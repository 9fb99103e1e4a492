package com.lordalix.cremica.vm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svOptionTemplateImage;

/**
 * VM upload menu: each tile opens svVMPhoto for one photo of an outlet. ColumnNumber is the
 * column svMobileServer.setGSBOnServer fills in visual_mer_data: 2 GSB, 3 SIS left, 4 SIS right,
 * 5 SIS centre (6, the GSB video, is tile 2 of the VM menu).
 */
public class svVMOptions extends svOptionTemplateImage {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setButtonText(1, "GSB", true, R.drawable.gsb);
		setButtonText(2, "SIS Left", true, R.drawable.sis);
		setButtonText(3, "SIS Right", true, R.drawable.sis);
		setButtonText(4, "SIS Centre", true, R.drawable.sis);
		setButtonText(5, "", false, R.drawable.one);
		setButtonText(6, "", false, R.drawable.one);
		setButtonText(7, "", false, R.drawable.one);
		setButtonText(8, "", false, R.drawable.one);
		setButtonText(9, "", false, R.drawable.one);
	}

	public void onStockMainClick(View view) {
		super.onAttachedToWindow();
		switch (view.getId()) {
			case R.id.btn_option_template_1:
				startPhoto("GSB", 2);
				break;
			case R.id.btn_option_template_2:
				startPhoto("SIS Left", 3);
				break;
			case R.id.btn_option_template_3:
				startPhoto("SIS Right", 4);
				break;
			case R.id.btn_option_template_4:
				startPhoto("SIS Centre", 5);
				break;
		}
	}

	private void startPhoto(String pName, int pColumnNumber) {
		Intent lIntent = new Intent(this, svVMPhoto.class);
		lIntent.putExtra("Title", pName);
		lIntent.putExtra("Selector", "Outlet Code ");
		lIntent.putExtra("ButtonName", "Select " + pName + " Photo");
		lIntent.putExtra("ColumnNumber", pColumnNumber);
		startActivity(lIntent);
	}
}
