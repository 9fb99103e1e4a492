package com.lordalix.cremica.hr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lordalix.cremica.svReportCombo;

/**
 * Shows the signed-in user's own row of the "acclife" book. It is started without extras (from
 * "Select Via PJP" for user code 36), so the report settings are put on its own intent before
 * svReportCombo reads them.
 */
public class svACCLife extends svReportCombo {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
		String lSharedCode = prefs.getString("code", "error");

		Intent lIntent = getIntent();
		lIntent.putExtra("Book", "acclife");
		lIntent.putExtra("Sheet", "data");
		lIntent.putExtra("Query", "uin=" + lSharedCode);
		lIntent.putExtra("Columnvalues", "");
		lIntent.putExtra("Selector", "");
		lIntent.putExtra("NoSelector", true);
		lIntent.putExtra("AutoLoad", true);
		lIntent.putExtra("Title", "ACC Life");
		super.onCreate(savedInstanceState);
	}
}
