/*
 * Collects stock quantities per model for one outlet and sends them to the server as one row.
 * onCreate fills the outlet code, locked for SBA users, and starts loadStockData, which fetches
 * the model list, adds Total and Remarks entries and posts code 2 so the UI-thread handler builds
 * one input row per entry. The update button, guarded by gUpdating and a two-second debounce, runs
 * startDataupdate on a worker thread, which reads the fields, builds matching name and value lists
 * and writes them into stockdata_current, filtered by outlet code.
 */
package com.lordalix.cremica.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svUITemplateBlank;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.List;

public class svStockUpdate extends svUITemplateBlank {

	List<String> gModellist = new ArrayList<String>();
	List<String> gHeaderlist = new ArrayList<String>();
	svTable mStockViewTable;

	svStockUpdate gUpdateActivity;
	boolean gUpdating;
	String gSheetName;
	String gFilename;
	int gPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_stock_update);
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		gUpdateActivity = this;
		gUpdating = false;
		mStockViewTable = new svTable(gUpdateActivity, 100,
				R.id.layout_stock_table);

		mStockViewTable.createRow();
		mStockViewTable.addView("Model", -1);
		mStockViewTable.addView("Quantity", -1);
		mStockViewTable.addRow();
		String lSharedcode = null, lInternalType = null, lSharedOutletCode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.lordalix.cremica.app", Context.MODE_PRIVATE);
		if (prefs != null) {
			lSharedcode = prefs.getString("code", "error");
			lInternalType = prefs.getString("type", "error");
			lSharedOutletCode = prefs.getString("outletcode", "error");
		}
		EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
		// For SBA users the outlet code comes from preferences and the field cannot take focus;
		// other users type it in.
		if (lInternalType.compareToIgnoreCase("SBA") == 0) {
			lMessageBox.setText(lSharedOutletCode);
			lMessageBox.setFocusable(false);
		} else {
			lMessageBox.setFocusable(true);
		}

		startPhotLoading();
	}

	private void startPhotLoading() {

		Thread t = new Thread(new Runnable() {
			public void run() {
				loadStockData();
			}
		});
		t.start();
	}

	private void loadStockData() {
		try {
			gModellist.clear();
			gHeaderlist.clear();
			if (svMobileServer.getDatafromServer(mMessenger, "stockmodels",
					"models", "", gHeaderlist, gModellist, "stockmodels.bin",
					Boolean.valueOf(false), "") != 1)
				sendhandlerMessage(1, "Unable to get bank list.");
			else {
				// The two extra entries get input rows like the models and, in the upload, their
				// own columns "total" and "remarks".
				gModellist.add("Total");
				gModellist.add("Remarks");
				sendhandlerMessage(1, "Initializing Input Form.");
				sendhandlerMessage(2, "update");
				sendhandlerMessage(1,
						"Please enter the stock and press update.");
			}
		} catch (Exception e) {
			sendhandlerMessage(1, "Unable to load data.Poor connectivity.");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	private void createMessageHandler() {
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();

				switch (msg.arg1) {
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				case 2:
					for (int i = 0; i < gModellist.size(); i++) {
						mStockViewTable.createRow();
						mStockViewTable.addView(gModellist.get(i), -1);
						// Each row starts with "0" in an editable quantity field.
						mStockViewTable.addEditView("0", -16777216);
						mStockViewTable.addRow();
					}

					break;
				}
			}
		};
	}

	/*
	 * This method is used to provide the functionality to the button click
	 * 
	 * @param pView View The view
	 */
	public void onStockMainClick(View pView) {
		super.onAttachedToWindow();
		int id = pView.getId();
		if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		switch (id) {
		case R.id.btn_stock_update:
			// The thread clears the flag when it ends, so no second upload starts while one runs.
			if (gUpdating == false) {
				gUpdating = true;
				startDataupdate();
			}
			break;
		default:
			break;
		}
	}

	private void startDataupdate() {

		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// Setting variables and initializing
					String lSharedcode = null, lSharedapm = null;
					int lSSSId = -1;
					SharedPreferences prefs = getSharedPreferences(
							"com.lordalix.cremica.app", Context.MODE_PRIVATE);
					String lOutletCode = ((EditText) findViewById(R.id.txt_outlet_code))
							.getText().toString();

					if (prefs != null) {
						lSharedapm = prefs.getString("apm", "error");
						lSharedcode = prefs.getString("code", "error");
						lSSSId = prefs.getInt("sssid", -1);
					}
					List<String> lNameList = new ArrayList<String>();
					List<String> lQuantityList = new ArrayList<String>();
					List<String> lValuesNoCheck = new ArrayList<String>();
					// Names and values are parallel lists: the value at each index belongs to the
					// column at the same index, so these five fixed names match the five values
					// added below in the same order.
					lNameList.add("uin");
					lNameList.add("outletcode");
					lNameList.add("tl");
					lNameList.add("ffh");
					lNameList.add("entrytime");

					lQuantityList.add("" + lSharedcode);
					lQuantityList.add("" + lOutletCode);
					lQuantityList.add("" + lSSSId);
					lQuantityList.add("" + lSharedapm);
					lQuantityList.add(svUtilities.getCompleteDate());

					sendhandlerMessage(1, "Extracting quantity....");
					// each table row holds three views: the model name, the quantity field and one more
					for (int i = 0; i < mStockViewTable.getGlobalID() - 104; i += 3) {
						String lRowName = ((TextView) findViewById(104 + i)).getText().toString();
						String lQuantity = ((EditText) findViewById(105 + i))
								.getText().toString();
						// An empty entry, or one that is not a number outside the Remarks row, is sent as 0.
						if (lQuantity.length() < 1)
							lQuantity = "0";
						try {
							// Parsing also normalises the text, so "007" is sent as "7".
							int lValue = Integer.parseInt(lQuantity);
							lQuantityList.add("" + (lValue));
						} catch (Exception e) {
							if (lRowName.equals("Remarks"))
								lQuantityList.add(lQuantity);
							else
								lQuantityList.add("0");
						}
					}

					for (int i = 0; i < gModellist.size(); i++) {
						// Column names are the entry names lower-cased with dots and spaces
						// removed, so "Model 1.5" becomes "model15" and "Remarks" becomes
						// "remarks".
						String lColName = gModellist.get(i).toLowerCase()
								.replace(".", "").replace(" ", "");
						lNameList.add(lColName);
					}

					String lBook = "stockdata_current";
					// Codes that start with a digit go unquoted: "AB12" gives outletcode="AB12"
					// and "123" gives outletcode=123. An empty code makes charAt(0) throw, which
					// the outer catch reports as an error while clearing gUpdating.
					String lQuery = "outletcode=\"" + lOutletCode + "\"";
					if (Character.isDigit(lOutletCode.charAt(0)))
						lQuery = "outletcode=" + lOutletCode + "";
					// The code must stand in the filter, and an unquoted
					// (digit-first) code must be one plain word.
					if (!svMobileServer.canStandInQuery(lOutletCode) || (Character.isDigit(lOutletCode.charAt(0)) && !lOutletCode.matches("\\w+"))) {
						sendhandlerMessage(1, "Invalid Outlet Code.");
						gUpdating = false;
						return;
					}

					// A result of 1 counts as success; lValuesNoCheck is passed empty.
					if (svMobileServer.updateInsertDataOnServer(mMessenger,
							lBook, "data", lQuery, lNameList, lQuantityList,
							lValuesNoCheck) != 1)
						sendhandlerMessage(1, "Unable to update.");
					else
						sendhandlerMessage(1, "Data Updated on server");
					gUpdating = false;
				} catch (Exception e) {
					sendhandlerMessage(1, "Error." + e.getMessage());
					gUpdating = false;
				}
			}
		});
		t.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMessenger = null;
	}

}
