package com.lordalix.cremica.outlets;

import android.os.Bundle;

import com.lordalix.cremica.svReportCombo;

/**
 * Outlet list from the "Book"/"Sheet" extras (outletmaster/data). A query ending in "=", such as
 * "tluin=", is completed with the signed-in user's code; an empty query lists every outlet.
 */
public class svAllOutlets extends svReportCombo {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (gQuery != null && gQuery.endsWith("=")) {
			gQuery = gQuery + getSharedPreferences("com.lordalix.cremica.app", 0).getString("code", "error");
		}
	}
}
