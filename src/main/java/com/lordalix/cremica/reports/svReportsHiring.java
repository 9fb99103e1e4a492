/*
 * Hiring report that uses a date picker. onCreate replaces the table with an HTML table, and
 * startLoading builds a date query from the day, month and year spinners on a background thread,
 * then loads the data.
 */
package com.lordalix.cremica.reports;

import android.os.Bundle;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportsComboDate;

public class svReportsHiring extends svReportsComboDate {

	svReportsHiring gSalesUpdateActivity;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gSalesUpdateActivity = this;

		mStockViewTable = new svHTMLTable(gSalesUpdateActivity, R.id.layout_stock_table);

	}

	@Override
	protected void startLoading()  {
	Thread t = new Thread(new Runnable() {
		public void run() {

			Spinner spinnerDays = (Spinner) findViewById(R.id.spin_days);
			String spinnerLabel = spinnerDays.getSelectedItem().toString();

			Spinner spinnerColors = (Spinner) findViewById(R.id.spin_colors);
			// The month is the spinner position plus one, so position 2 gives 3; it is not
			// zero-padded, while the day and year are used as their displayed text.
			int lMonth = spinnerColors.getSelectedItemPosition() + 1;

			Spinner spinnerYear = (Spinner) findViewById(R.id.spin_year);
			String lYear = spinnerYear.getSelectedItem().toString();

			try {


				// The date is written as month/day/year inside double quotes, for example
				// date="3/<day>/<year>".
				gQuery = "date=\""+ lMonth +"/" + spinnerLabel + "/"+ lYear+"\"";

			} catch (Exception e) {
				sendhandlerMessage(1, "Invalid date....");
				return;
			}

			// Now perform the action

			loadStockData();
		}
	});
	// startLoading returns at once; the query is set and the data loaded on the new thread.
	t.start();
}

}
