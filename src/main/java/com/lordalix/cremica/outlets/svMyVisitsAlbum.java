package com.lordalix.cremica.outlets;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svReportsComboDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Monthly visit report as a bar chart ("Graphical" extra): the signed-in user's visits in the
 * month and year chosen on the date spinners, read from storelocation_<month>_<year>/data and
 * counted per date (column 1).
 */
public class svMyVisitsAlbum extends svReportsComboDate {

	svMyVisitsAlbum gSalesUpdateActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gSalesUpdateActivity = this;
		// A month report: only the month and year spinners are used.
		findViewById(R.id.spin_days).setVisibility(View.GONE);
	}

	@Override
	protected void startLoading() {
		final int lMonth = ((Spinner) findViewById(R.id.spin_colors)).getSelectedItemPosition() + 1;
		final String lYear = ((Spinner) findViewById(R.id.spin_year)).getSelectedItem().toString();
		final ProgressDialog progressDialog = new ProgressDialog(gSalesUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();

		Thread t = new Thread(new Runnable() {
			public void run() {
				gBookname = "storelocation_" + lMonth + "_" + lYear;
				gSheetName = "data";
				gQuery = "uin=" + getSharedPreferences("com.lordalix.cremica.app", 0).getString("code", "error");
				// With "OnlyQuery" and "Graphical" this fetches gQuery alone, calls prepareData and
				// then shows the chart (message 20).
				loadStockData();
				progressDialog.dismiss();
			}
		});
		t.start();
	}

	@Override
	protected void prepareData() {
		List<String> lDates = new ArrayList<String>();
		List<Integer> lCounts = new ArrayList<Integer>();
		int lCols = gHeaderValues.size();
		for (int k = 1; lCols > 1 && k < gValues.size(); k = k + lCols) {
			String lDate = String.valueOf(gValues.get(k));
			int lIndex = lDates.indexOf(lDate);
			if (lIndex < 0) {
				lDates.add(lDate);
				lCounts.add(1);
			} else {
				lCounts.set(lIndex, lCounts.get(lIndex) + 1);
			}
		}
		// One row per date after the header row, e.g. ['Date','Visits'],['20240307',4]] with the
		// closing bracket that svHTMLChart expects.
		String lData = "['Date', 'Visits']";
		for (int i = 0; i < lDates.size(); i++) {
			lData = lData + ",['" + lDates.get(i).replace("'", "") + "', " + lCounts.get(i) + "]";
		}
		mHTMLChart.setData(lData + "]");
		mHTMLChart.setXTitle("Visits");
		mHTMLChart.setHeight(100 + 30 * lDates.size());
	}
}
