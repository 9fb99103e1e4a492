package com.lordalix.cremica.svActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utils.svUtils;

/**
 * Messenger "Logs": the signed-in user's rows of the GCM log sheet (uin, gcmid, modifiedtime).
 * It is started without extras, so the report settings are put on its own intent before
 * svReportCombo reads them; the sheet is read through the fast server like the menu's "View".
 */
public class svMessengerLogs extends svReportCombo {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
		String lSharedCode = prefs.getString("code", "error");

		Intent lIntent = getIntent();
		lIntent.putExtra("Book", svUtils.extractID(svServerPaths.getGCMLOG(this), "1"));
		lIntent.putExtra("Sheet", "1");
		lIntent.putExtra("USEFastServer", true);
		lIntent.putExtra("OnlyQuery", true);
		lIntent.putExtra("Query", "uin=" + lSharedCode);
		lIntent.putExtra("Columnvalues", "");
		lIntent.putExtra("Selector", "");
		lIntent.putExtra("NoSelector", true);
		lIntent.putExtra("AutoLoad", true);
		lIntent.putExtra("USECSSStyle", true);
		lIntent.putExtra("ShowButton", false);
		lIntent.putExtra("Title", "Messenger Logs");
		super.onCreate(savedInstanceState);
	}
}
