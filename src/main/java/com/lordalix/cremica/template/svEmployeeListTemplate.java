package com.lordalix.cremica.template;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svDataGet;
import com.lordalix.cremica.svActivity.svTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that act on one employee of the team: the employee spinner, an optional
 * code box (extra "ShowEmployeeCode", for HO) and a form table from id 100. Subclasses create the
 * handler, call startEmployeeListLoading and build their form on message 2.
 */
public class svEmployeeListTemplate extends svUITemplate {

	protected svTable mStockViewTable;
	boolean gShowEmployeeCode;
	boolean gShowEmployeeSelect;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_employee_list);

		gShowEmployeeCode = false;
		gShowEmployeeSelect = true;
		Bundle lExtras;
		if (savedInstanceState == null) {
			Intent lIntent = getIntent();
			lExtras = lIntent.getExtras();
		} else {
			lExtras = savedInstanceState;
		}
		if (lExtras != null) {
			gShowEmployeeCode = lExtras.getBoolean("ShowEmployeeCode", false);
			gShowEmployeeSelect = lExtras.getBoolean("ShowEmployeeSelect", true);
		}

		if (!gShowEmployeeCode) {
			findViewById(R.id.TextView01).setVisibility(View.GONE);
			findViewById(R.id.txt_outlet_code).setVisibility(View.GONE);
		}
		if (!gShowEmployeeSelect) {
			findViewById(R.id.spin_employeelist).setVisibility(View.GONE);
		}

		mStockViewTable = new svTable(this, 100, R.id.layout_stock_table);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("ShowEmployeeCode", gShowEmployeeCode);
		savedInstanceState.putBoolean("ShowEmployeeSelect", gShowEmployeeSelect);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Loads the active employees of type pMarkType (svDataGet.getActiveEmployees, pExtraQuery
	 * appended) into spin_employeelist as "code,name,outlet", then posts message 2 so the subclass
	 * builds its form. Without the employee spinner, message 2 is posted at once.
	 */
	protected void startEmployeeListLoading(final String pMarkType, final String pExtraQuery) {
		if (!gShowEmployeeSelect) {
			sendhandlerMessage(2, "");
			return;
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				sendhandlerMessage(1, "Extracting data...");
				final List<String> lHeaders = new ArrayList<String>();
				final List<String> lValues = new ArrayList<String>();
				if (svDataGet.getActiveEmployees(svEmployeeListTemplate.this, mMessenger, lHeaders, lValues, pMarkType,
						pExtraQuery) != 1) {
					sendhandlerMessage(1, "Unable to get data.");
					return;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// Same entry as the report employee list: fields 0, 10 and 12 of each
						// record.
						int lSize = lValues.size() / lHeaders.size();
						List<String> lEmployees = new ArrayList<String>();
						int k = 0;
						for (int i = 0; i < lSize; i++) {
							lEmployees.add(lValues.get(k) + "," + lValues.get(k + 10) + "," + lValues.get(k + 12));
							k = k + lHeaders.size();
						}
						Spinner lEmployeeSpinner = (Spinner) findViewById(R.id.spin_employeelist);
						lEmployeeSpinner.setAdapter(new ArrayAdapter<String>(svEmployeeListTemplate.this,
								android.R.layout.simple_spinner_dropdown_item, lEmployees));
						sendhandlerMessage(1, "Ready....");
						sendhandlerMessage(2, "");
					}
				});
			}
		});
		t.start();
	}
}
