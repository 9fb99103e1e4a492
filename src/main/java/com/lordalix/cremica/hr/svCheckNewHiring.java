package com.lordalix.cremica.hr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lordalix.cremica.outlets.svTertiaryOutlets;
import com.lordalix.cremica.servers.svServerPaths;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * First step of a new hiring or a shuffling: lists the user's tertiary outlets and, on a tap,
 * opens svNewHiringBack ("type" NEWHIRING) or svShuffling ("type" SHUFFLING) for that outlet.
 */
public class svCheckNewHiring extends svTertiaryOutlets {

	String gHiringType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
		String lSharedCode = prefs.getString("code", "error");
		String lSharedType = prefs.getString("internaltype", "error");

		// The outlet list settings are put on the intent before svTertiaryOutlets reads them.
		Intent lIntent = getIntent();
		gHiringType = lIntent.getStringExtra("type");
		lIntent.putExtra("Book", svServerPaths.getTertiaryOutlets(this));
		lIntent.putExtra("Sheet", "ASM");
		// FFH users see the outlets under them by asmtid, everyone else by tlid.
		if (lSharedType.compareToIgnoreCase("FFH") == 0)
			lIntent.putExtra("Query", "asmtid=\"" + lSharedCode + "\"");
		else
			lIntent.putExtra("Query", "tlid=\"" + lSharedCode + "\"");
		lIntent.putExtra("Level", 1);
		lIntent.putExtra("CustomLoader", true);
		lIntent.putExtra("Columnvalues", "");
		lIntent.putExtra("Selector", "");
		lIntent.putExtra("Fixed", true);
		lIntent.putExtra("ShowButton", false);
		lIntent.putExtra("NoSelector", true);
		lIntent.putExtra("Title", "Select Outlet");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void processClick(String pOCode) {
		String lOutlet;
		try {
			lOutlet = URLDecoder.decode(pOCode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			lOutlet = pOCode;
		}
		// The row payload is "code---name".
		String[] lStoreValues = lOutlet.split("---", -1);

		Intent lIntent;
		if ("SHUFFLING".equalsIgnoreCase(gHiringType)) {
			lIntent = new Intent(this, svShuffling.class);
			lIntent.putExtra("outletname", lStoreValues[1]);
		} else {
			lIntent = new Intent(this, svNewHiringBack.class);
		}
		lIntent.putExtra("outlet", lStoreValues[0]);
		startActivity(lIntent);
		finish();
	}
}
