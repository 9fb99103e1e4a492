package com.lordalix.cremica.finance;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svReportsComboDate;

/**
 * One month's salary record of the signed-in user. The month and year come from the month and
 * year spinners; the record is read from book "salary_<month>_<year>", in the sheet named by the
 * "SheetName" extra ("salary" when absent, "incentive" for incentives), by uin.
 */
public class svSalaryView extends svReportsComboDate {

	String gSalarySheet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			gSalarySheet = getIntent().getStringExtra("SheetName");
		else
			gSalarySheet = savedInstanceState.getString("SheetName");
		if (gSalarySheet == null)
			gSalarySheet = "salary";

		// Salaries are monthly, so no day is asked for.
		findViewById(R.id.spin_days).setVisibility(View.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("SheetName", gSalarySheet);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Code of the employee whose record is shown.
	 */
	protected String getEmployeeCode() {
		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
		return prefs.getString("code", "error");
	}

	@Override
	protected void startLoading() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();

		Thread t = new Thread(new Runnable() {
			public void run() {
				gHeaderValues.clear();
				gValues.clear();
				// The month spinner lists January first and the year spinner starts at 2014.
				int lMonth = ((Spinner) findViewById(R.id.spin_colors)).getSelectedItemPosition() + 1;
				int lYear = ((Spinner) findViewById(R.id.spin_year)).getSelectedItemPosition() + 2014;
				String lBook = "salary_" + lMonth + "_" + lYear;

				int lStatus = svMobileServer.getDatafromServer(mMessenger, lBook, gSalarySheet, "uin=" + getEmployeeCode(),
						gHeaderValues, gValues, "", false, "");
				if (lStatus == 1)
					sendhandlerMessage(2, "update");
				else if (lStatus == 2)
					sendhandlerMessage(9999, "No Data Found.");
				else if (lStatus == 0)
					sendhandlerMessage(9999, "Could Not Connect.");
				else
					sendhandlerMessage(9999, "Unable to Fetch Data.");
				progressDialog.dismiss();
			}
		});
		t.start();
	}
}
