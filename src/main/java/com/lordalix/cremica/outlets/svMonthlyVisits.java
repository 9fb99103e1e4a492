package com.lordalix.cremica.outlets;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svUtilities;

/**
 * The signed-in user's visits from storelocation_<month>_<year>/data as a table. With the
 * "Month" selector the whole of the chosen month of this year is shown; otherwise (selector
 * "Day") the month is the current one and only the chosen day is shown.
 */
public class svMonthlyVisits extends svReportCombo {

	svMonthlyVisits gSalesUpdateActivity;
	boolean gByMonth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gSalesUpdateActivity = this;
		gByMonth = "Month".equals(getIntent().getExtras().getString("Selector"));

		Spinner lSpinner = (Spinner) findViewById(R.id.spin_colors);
		String[] lItems = getResources().getStringArray(gByMonth ? R.array.arraymonthnames : R.array.arraydays);
		lSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, lItems));
		if (gByMonth) {
			lSpinner.setSelection(Integer.parseInt(svUtilities.getMonth()) - 1);
		} else {
			lSpinner.setSelection(svUtilities.getDay() - 1);
		}
	}

	@Override
	protected void startLoading() {
		// Read on the UI thread; the position is the month (0 = January) or the day (0 = 1st).
		final int lPosition = ((Spinner) findViewById(R.id.spin_colors)).getSelectedItemPosition();
		final ProgressDialog progressDialog = new ProgressDialog(gSalesUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();

		Thread t = new Thread(new Runnable() {
			public void run() {
				gHeaderValues.clear();
				gValues.clear();
				SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
				String lSharedCode = prefs.getString("code", "error");
				int lYear = svUtilities.getYear();
				int lMonth = Integer.parseInt(svUtilities.getMonth());
				String lQuery = "uin=" + lSharedCode;
				if (gByMonth) {
					lMonth = lPosition + 1;
				} else {
					lQuery = lQuery + " AND date=" + svUtilities.getFormattedDate(lPosition + 1, lMonth, lYear);
				}
				int lStatus = svMobileServer.getDatafromServer(mMessenger, "storelocation_" + lMonth + "_" + lYear, "data",
						lQuery, gHeaderValues, gValues, "", false, "");
				if (lStatus == 1) {
					sendhandlerMessage(2, "update");
				} else if (lStatus == 2) {
					sendhandlerMessage(9999, "No Data Found.");
				} else if (lStatus == 0) {
					sendhandlerMessage(9999, "Could Not Connect.");
				} else {
					sendhandlerMessage(9999, "Unable to Fetch Data.");
				}
				progressDialog.dismiss();
			}
		});
		t.start();
	}
}
