package com.lordalix.cremica.reports;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportsComboDate;

/**
 * Report screen for sales, picking the caller's day book from the selected day, month and year,
 * and the monthly book from the month and year alone.
 */
public class svReportsSalesOutlet extends svReportsComboDate {
	svReportsSalesOutlet gSalesUpdateActivity;
	String gMarktype;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gSalesUpdateActivity = this;

		mStockViewTable = new svHTMLTable(gSalesUpdateActivity,
				R.id.layout_stock_table);
		
		Spinner spinner =  (Spinner) findViewById(R.id.spin_days);
		// The day spinner is hidden for the monthly books, where only month and year choose the
		// book; a day book (sales_<day>_<month>_<year>) keeps it.
		if (gBookname == null || !gBookname.startsWith("sales_"))
			spinner.setVisibility(View.GONE);

		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			gMarktype = extras.getString("type");
		} else {
			gMarktype = (String) savedInstanceState.getString("type");

		}

		// The market type passed from the menu becomes the server type used for loading.
		gServerType = gMarktype;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("type", gMarktype);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Spinners are read and the data is loaded off the UI thread; errors are reported through the
	 * handler rather than by touching views directly.
	 */
	protected void startLoading()
	{
		Thread t = new Thread(new Runnable() 
		{
		public void run() {
		Spinner spinnerd = (Spinner) findViewById(R.id.spin_days);
		String lDay = spinnerd.getSelectedItem().toString();
		
		Spinner spinnerm = (Spinner) findViewById(R.id.spin_colors);
		// Positions count from zero, so adding one gives month numbers 1 to 12, assuming the
		// spinner lists months in calendar order.
		int lMonth =  spinnerm.getSelectedItemPosition() + 1;

		Spinner spinnery = (Spinner) findViewById(R.id.spin_year);
		String lYear = spinnery.getSelectedItem().toString();

		try {
			// The caller's day book is chosen from the selected day, month and year, and the
			// monthly report book from the month and year, named as the menu names it.
			if (gBookname != null && gBookname.startsWith("sales_"))
				gBookname = "sales_" + lDay + "_" + lMonth + "_" + lYear;
			else
				gBookname = "salesreport__" + lMonth + "_" + lYear;
			// The query passed from the menu is kept unchanged, so the user's filter still applies
			// after the book changes.
			gQuery = gQuery;
			// Clearing the cache name makes each load fetch fresh data rather than a cached file.
			gCacheFile = "";
		} catch (Exception e) {
			sendhandlerMessage(1,
					"Invalid date....");
			return;
		}
		loadStockData();
		}
		});
		t.start();
	}
	
}
