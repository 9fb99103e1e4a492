package com.lordalix.cremica.template;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the update forms: one row per entry of gHeaderlist with its label and an input at ids
 * 102, 105, 108... (a text box holding the gModellist value, or a spinner of the comma-separated
 * gCombovalues). The rows start from the extra "UpdateColumns" and are redrawn on message 5, for
 * example after loadStockData; drawing them enables Update.
 */
public class svUpdateTemplate extends svUITemplate {

	protected svTable mStockViewTable;
	protected List<String> gHeaderlist = new ArrayList<String>();
	protected List<String> gModellist = new ArrayList<String>();
	protected String gCombovalues = "";
	protected String gUpdateColumnValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_question_update);

		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);

		String lTitle = null, lSelector = null;
		Bundle lExtras = savedInstanceState;
		if (lExtras == null)
			lExtras = getIntent().getExtras();
		if (lExtras != null) {
			lTitle = lExtras.getString("Title");
			lSelector = lExtras.getString("Selector");
			gUpdateColumnValues = lExtras.getString("UpdateColumns");
		}
		if (lTitle != null)
			setTitle(lTitle);
		if (lSelector != null)
			((TextView) findViewById(R.id.TextView01)).setText(lSelector);

		mStockViewTable = new svTable(this, 100, R.id.layout_stock_table);

		if (gUpdateColumnValues != null && gUpdateColumnValues.length() > 0) {
			for (String lColumn : gUpdateColumnValues.split(",")) {
				gHeaderlist.add(lColumn);
				gModellist.add("");
			}
			sendhandlerMessage(5, "");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("Title", getTitle().toString());
		savedInstanceState.putString("Selector", ((TextView) findViewById(R.id.TextView01)).getText().toString());
		savedInstanceState.putString("UpdateColumns", gUpdateColumnValues);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Reads pBook/pSheet into gHeaderlist and gModellist; the code typed in txt_outlet_code is
	 * appended to pQuery (quoted unless it starts with a digit). Runs on the calling thread.
	 */
	protected void loadStockData(String pBook, String pSheet, String pQuery) {
		gHeaderlist.clear();
		gModellist.clear();
		String lCode = ((EditText) findViewById(R.id.txt_outlet_code)).getText().toString();
		if (lCode.length() > 0 && !Character.isDigit(lCode.charAt(0)))
			lCode = "\"" + lCode + "\"";
		sendhandlerMessage(1, "Extracting data...");
		if (svMobileServer.getDatafromServer(mMessenger, pBook, pSheet, pQuery + lCode, gHeaderlist, gModellist, "", false,
				"") != 1) {
			sendhandlerMessage(1, "Unable to get data.");
			return;
		}
		sendhandlerMessage(1, "Data Extracted.");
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
				case 5:
					mStockViewTable.clear();
					for (int i = 0; i < gHeaderlist.size(); i++) {
						mStockViewTable.createRow();
						mStockViewTable.addView(gHeaderlist.get(i), Color.BLACK);
						if (gCombovalues.length() > 0)
							mStockViewTable.addComboBox(gCombovalues.split(","), Color.BLACK);
						else
							mStockViewTable.addEditView(gModellist.get(i), Color.BLACK);
						mStockViewTable.addRow();
					}
					findViewById(R.id.btn_stock_update).setEnabled(true);
					break;
				}
			}
		};
	}
}
