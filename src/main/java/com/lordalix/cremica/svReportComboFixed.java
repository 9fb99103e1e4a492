/*
 * Runs a report screen that shows server data as an HTML table or chart in a WebView and offers
 * spinners for choosing report options. onCreate reads the column labels and selector values,
 * fills the selector spinner, and may start background loads depending on flags. Worker threads
 * report back through mMessenger, which wraps the handler built in createMessageHandler. The
 * handler picks its action from msg.arg1: status text, table rendering from gHeaderValues and
 * gValues, the chart, spinner filling from gSpinComboValues, the employee list, or a dialog. The
 * handler therefore has to exist before any load starts.
 */
package com.lordalix.cremica;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.lordalix.cremica.servers.svDataGet;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.utils.svHTMLChart;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class for generating reports using spinners
 */
public class svReportComboFixed extends svDataViewerCombo {
	/**
	 * Comma-separated display labels, one per server header position. When the string is longer
	 * than 5 characters it replaces the server headers, and any entry of 0 or 1 characters hides
	 * that column.
	 */
	protected String gColumnValues;

	/**
	 * Comma-separated choices for the spin_colors spinner. It is reset to "" when absent, so later
	 * length checks never see null.
	 */
	protected String gSelectorValues;

	svReportComboFixed gUpdateActivity;

	protected svHTMLTable mStockViewTable;

	protected svHTMLChart mHTMLChart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Messenger on the next line is built from gMessageHandler, so the handler must be
		// created first.
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		gUpdateActivity = this;
		mStockViewTable = new svHTMLTable(gUpdateActivity, R.id.layout_stock_table, gUSECSSStyle);
		mHTMLChart = new svHTMLChart();
		if (savedInstanceState == null) {
			Intent lIntent = getIntent();
			Bundle extras = lIntent.getExtras();
			// A first launch reads the values from the intent. A recreated activity reads back
			// what onSaveInstanceState stored under the same keys.
			gColumnValues = extras.getString("Columnvalues");
			gSelectorValues = extras.getString("SelectorValues");
			if (gSelectorValues == null)
				gSelectorValues = "";
		} else {
			gColumnValues = (String) savedInstanceState.getString("Columnvalues");
			gSelectorValues = (String) savedInstanceState.getString("SelectorValues");
			if (gSelectorValues == null)
				gSelectorValues = "";
		}
		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
		String lSharedType = null;
		if (prefs != null) {
			lSharedType = prefs.getString("type", lSharedType);
			prefs.getString("name", lSharedType);
			prefs.getString("outletcode", "error");
		}
		// The spinner is filled only when the string has at least 2 characters. For example, "A,B"
		// yields the two entries "A" and "B".
		if (gSelectorValues.length() > 1) {
			String lSlectorValues[] = gSelectorValues.split(",");
			Spinner spinnerDays = (Spinner) findViewById(R.id.spin_colors);
			ArrayAdapter<String> spinnerCountShoesArrayAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, lSlectorValues);
			spinnerDays.setAdapter(spinnerCountShoesArrayAdapter);
		}
		((Button) findViewById(R.id.btn_stock_update)).setText("Get Data");
		Spinner spinner = (Spinner) findViewById(R.id.spin_employeelist);
		if (bShowEmpList)
			startEmpListLoading();
		if (gAutoLoad)
			startLoading();
	}

	/**
	 * Runs the employee query on a worker thread, which fills gEmpHeaderValues and gEmpValues.
	 * Message id 25 then makes the handler build the employee spinner from them. Any result other
	 * than 1 only produces a status text.
	 */
	protected void startEmpListLoading() {
		final Thread t = new Thread(new Runnable() {
			public void run() {
				sendhandlerMessage(1, "Extracting data...");
				SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
				String lSharedCode = null;
				if (prefs != null) {
					lSharedCode = prefs.getString("code", "error");
				}
				String lExtraQuery = "";
				// Widens the query with the stored "code" preference so that record is also
				// returned. If the preference is missing, the clause becomes " or code=error".
				if (bShowMyInEmpList)
					lExtraQuery = " or code=" + lSharedCode;
				int lResult = svDataGet.getActiveEmployees(gUpdateActivity, mMessenger, gEmpHeaderValues, gEmpValues, "", lExtraQuery);
				if (lResult != 1)
					sendhandlerMessage(1, "Unable to get data.");
				else
					sendhandlerMessage(25, "Loading Employee List..");
			}
		});
		t.start();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Uses the same keys that onCreate reads on recreation.
		savedInstanceState.putString("Columnvalues", gColumnValues);
		savedInstanceState.putString("SelectorValues", gSelectorValues);
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}

	private void createMessageHandler() {
		// Created inside onCreate on the main thread, so handleMessage runs there and each case
		// may touch views directly.
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();
				switch (msg.arg1) {
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				case 2: {
					int k = 0;
					// The -1 limit keeps trailing empty entries so that label index i stays
					// aligned with header i. For example, "Name,,Qty" gives ["Name","","Qty"], and
					// the middle column is hidden.
					String[] lHeadValues = gColumnValues.split(",", -1);
					mStockViewTable.reset();
					// Equal sizes mean a single record, shown as label/value rows. Otherwise the
					// values are read as consecutive rows, each as long as the header list.
					if (gHeaderValues.size() == gValues.size()) {
						for (int i = 0; i < gHeaderValues.size(); i++) {
							mStockViewTable.createRow();
							// When a label is hidden, continue skips both its value and addRow for
							// the row already begun.
							if (gColumnValues.length() > 5) {
								if (lHeadValues[i].length() > 1)
									mStockViewTable.addView(lHeadValues[i], Color.BLACK);
								else
									continue;
							} else
								mStockViewTable.addView(gHeaderValues.get(i), Color.BLACK);
							mStockViewTable.addView(gValues.get(i), Color.BLACK);
							mStockViewTable.addRow();
						}
					} else {
						// The row count uses integer division. For example, 3 headers and 10
						// values give 3 rows, and the 10th value is not shown.
						int lSize = gValues.size() / gHeaderValues.size();
						// Header addition
						mStockViewTable.createRow();
						for (int i = 0; i < gHeaderValues.size(); i++) {
							if (gColumnValues.length() > 5) {
								if (lHeadValues[i].length() > 1)
									mStockViewTable.addHView(lHeadValues[i], Color.BLACK);
							} else
								mStockViewTable.addHView(gHeaderValues.get(i), Color.BLACK);
						}
						mStockViewTable.addRow();
						// data
						for (int i = 0; i < lSize; i++) {
							mStockViewTable.createRow();
							for (int j = 0; j < gHeaderValues.size(); j++) {
								if (gColumnValues.length() > 5) {
									if (lHeadValues[j].length() > 1) {
										// In the labelled layout only, a value containing
										// "googleusercontent.com" is rendered as an image instead
										// of text.
										if (gValues.get(k + j) != null && gValues.get(k + j).contains("googleusercontent.com")) {
											String lPath = gValues.get(k + j);
											mStockViewTable.addImage(lPath);
										} else
											mStockViewTable.addView(gValues.get(k + j), Color.BLACK);
									}
								} else
									mStockViewTable.addView(gValues.get(k + j), Color.BLACK);
							}
							// Moves k to the first value of the next row.
							k += gHeaderValues.size();
							mStockViewTable.addRow();
						}
					}
					mStockViewTable.closetable();
					String lHTMLData;
					if (gUSECSSStyle)
						lHTMLData = "<html><head>" + svUtils.getCSSForTable() + "</head><body>" + mStockViewTable.getData()
								+ "</Body></HTML>";
					else
						lHTMLData = "<html><body>" + mStockViewTable.getData() + "</Body></HTML>";
					// The page is passed to loadData base64-encoded, with the "base64" encoding
					// argument. Android's default charset for getBytes is UTF-8, which matches the
					// declared charset.
					String lBase64Data = Base64.encodeToString(lHTMLData.getBytes(), Base64.DEFAULT);
					WebView mWebview = (WebView) findViewById(R.id.webViewData);
					mWebview.loadData(lBase64Data, "text/html; charset=utf-8", "base64");
					sendhandlerMessage(1, "Ready....");
					break;
				}
				case 20: {
					// Case 20 shows the page produced by mHTMLChart in the same WebView, with
					// JavaScript enabled before loading.
					String htmlChart = mHTMLChart.getData();
					String lChartData = Base64.encodeToString(htmlChart.getBytes(), Base64.DEFAULT);
					WebView mChartbview = (WebView) findViewById(R.id.webViewData);
					mChartbview.getSettings().supportZoom();
					mChartbview.getSettings().setJavaScriptEnabled(true);
					mChartbview.loadData(lChartData, "text/html; charset=utf-8", "base64");
					sendhandlerMessage(1, "Ready....");
					break;
				}
				case 21: {
					// Case 21 copies gSpinComboValues into a new list for the adapter and selects
					// the first entry.
					Spinner spinnerMonth = (Spinner) findViewById(R.id.spin_colors);
					ArrayList<String> lStatusList = new ArrayList<String>();
					lStatusList.addAll(gSpinComboValues);
					ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(gUpdateActivity,
							android.R.layout.simple_spinner_dropdown_item, lStatusList);
					spinnerMonth.setAdapter(mStatusAdapter);
					spinnerMonth.setSelection(0);
					break;
				}
				case 23:
					customeLoader();
					break;
				case 24: {
					// Case 24 fills spin_custom from gSpinComboValues in the same way as case 21.
					Spinner spinnerCustome = (Spinner) findViewById(R.id.spin_custom);
					ArrayList<String> lStatusCustom = new ArrayList<String>();
					lStatusCustom.addAll(gSpinComboValues);
					ArrayAdapter<String> mStatusAdapterCustom = new ArrayAdapter<String>(gUpdateActivity,
							android.R.layout.simple_spinner_dropdown_item, lStatusCustom);
					spinnerCustome.setAdapter(mStatusAdapterCustom);
					spinnerCustome.setSelection(0);
					break;
				}
				case 25: {
					// Each employee row spans gEmpHeaderValues.size() values, and j steps by that
					// amount. A "FLEXI" message joins columns 2, 3 and 14 of each row, and any
					// other message joins columns 0, 10 and 12. For example, with 15 headers the
					// second row starts at j=15.
					int lSize = gEmpValues.size() / gEmpHeaderValues.size();
					String lStatusypes[] = new String[lSize];
					boolean lFlexi = false;
					if(lData.getString("message").compareToIgnoreCase("FLEXI")==0)
						lFlexi = true;
					int j = 0;
					for (int i = 0; i < lSize; i++) {
						if(lFlexi)
							lStatusypes[i] = gEmpValues.get(j + 2) + "," + gEmpValues.get(j + 3) + "," + gEmpValues.get(j + 14);
						else
							lStatusypes[i] = gEmpValues.get(j) + "," + gEmpValues.get(j + 10) + "," + gEmpValues.get(j + 12);
						j = j + gEmpHeaderValues.size();
					}
					ArrayList<String> lStatusList = new ArrayList<String>();
					lStatusList.addAll(Arrays.asList(lStatusypes));
					Spinner lEmployeeSpinner = (Spinner) findViewById(R.id.spin_employeelist);
					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(gUpdateActivity,
							android.R.layout.simple_spinner_dropdown_item, lStatusList);
					lEmployeeSpinner.setAdapter(spinnerArrayAdapter);
					break;
				}
				// Shows the message text in a dialog.
				case 9999:
					svUtils.dialogBoxNormal(gUpdateActivity, lData.getString("message"));
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * Empty hook reached by message id 23. Subclasses can override it to load custom data.
	 */
	protected void customeLoader() {
	}

	private void callbackFunction() {
	}
}
