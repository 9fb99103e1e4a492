/*
 * Sets up a date-based report screen on top of the parent combo screen. It replaces the table,
 * fills the day, month and year spinners preselected to today, and adds a "Date :" row holding
 * today's date as editable text.
 */
package com.lordalix.cremica;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.lordalix.cremica.svActivity.svHTMLTable;

import java.util.Calendar;

public class svReportsComboDate extends svReportCombo {
	svReportsComboDate gSalesUpdateActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gSalesUpdateActivity = this;
		// Assigned after super.onCreate, so this table is the one used from here on.
		mStockViewTable = new svHTMLTable(gSalesUpdateActivity,R.id.layout_stock_table);
		((Button) findViewById(R.id.btn_stock_update)).setText("Get Data");
		Calendar c = Calendar.getInstance();
		int lDay = c.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at 0, so 1 is added to get a 1-based month.
		int lMonth = c.get(Calendar.MONTH) + 1; // Jan=0
		int lYear = c.get(Calendar.YEAR);
		Spinner spinnerDays = (Spinner) findViewById(R.id.spin_days);
		ArrayAdapter<String> spinnerCountDaysArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.arraydays));
		spinnerDays.setAdapter(spinnerCountDaysArrayAdapter);
		// Positions are zero-based, so day 15 selects position 14.
		spinnerDays.setSelection(lDay - 1);
		spinnerDays.setVisibility(View.VISIBLE);
		Spinner spinnerMonth = (Spinner) findViewById(R.id.spin_colors);
		ArrayAdapter<String> spinnerCountMonthArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item,
				getResources().getStringArray(R.array.arraymonthnames));
		spinnerMonth.setAdapter(spinnerCountMonthArrayAdapter);
		spinnerMonth.setSelection(lMonth - 1);
		Spinner spinnerYear = (Spinner) findViewById(R.id.spin_year);
		ArrayAdapter<String> spinnerCountYearArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.arrayyearnames));
		spinnerYear.setAdapter(spinnerCountYearArrayAdapter);
		// Position 0 corresponds to 2014, so each later year moves one position further.
		spinnerYear.setSelection(lYear - 2014);
		spinnerYear.setVisibility(View.VISIBLE);
		mStockViewTable.createRow();
		mStockViewTable.addView("Date : ", Color.BLACK);
		// The date is not zero-padded. For example, day 5 of month 3 gives "5-3-" followed by the
		// year.
		mStockViewTable.addEditView(lDay + "-" + lMonth + "-" + lYear, Color.BLACK);
		mStockViewTable.addRow();
	}
}
