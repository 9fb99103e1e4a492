/*
 * Loads stock data filtered by a typed IMEI for a month and year, and optionally a day, picked
 * from spinners, on top of the date-report base screen. Creation builds the HTML table and hides
 * the day spinner when gDayShow is false. Loading runs on a background thread that checks the
 * IMEI, sets the inherited book name and query, and then calls loadStockData.
 */
package com.lordalix.cremica.sales;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportsComboDate;

public class svFindIMEI extends svReportsComboDate
{

	svFindIMEI gSalesUpdateActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		gSalesUpdateActivity = this;

		mStockViewTable = new svHTMLTable(gSalesUpdateActivity , R.id.layout_stock_table);

		if(gDayShow == false)
		{
			Spinner ltDropDown = (Spinner) findViewById(R.id.spin_days);
			ltDropDown.setVisibility(View.GONE);
		}
		
	}

	protected void startLoading() 
	{
		Thread t = new Thread(new Runnable() {
			public void run() 
			{
				EditText lEditText = (EditText) findViewById(R.id.txtboxedit);
				String lIMEI = lEditText.getText().toString();

				// Input under 10 characters is rejected with message code 1, and nothing loads.
				if(lIMEI.length() < 10)
				{
					sendhandlerMessage(1 , "IMEI too short");
				}
				else
				{
					Spinner spinner = (Spinner) findViewById(R.id.spin_days);
					String day = spinner.getSelectedItem().toString();

					Spinner spinner2 = (Spinner) findViewById(R.id.spin_colors);
					// Spinner positions start at zero, so the third entry gives month 3.
					int month =  spinner2.getSelectedItemPosition()+1;

					Spinner spinner3 = (Spinner) findViewById(R.id.spin_year);
					String year = spinner3.getSelectedItem().toString();

					try
					{
						// The chosen day is part of the book's name when the day spinner is shown.
						if(gDayShow)
							gBookname = gBookAppend+day+"_"+month+"_"+year;
						else
							gBookname = gBookAppend+month+"_"+year;
						gCacheFile = "";
						// For example, input 123456789012 gives the query imei=123456789012.
						gQuery = "imei="+lIMEI;
					}
					catch(Exception e)
					{
						sendhandlerMessage(1 , "Invalid date....");
						return;
					}
					// Runs on the worker thread, after gBookname and gQuery are set.
					loadStockData();

				}
			}
		});
		t.start();
	}

}
