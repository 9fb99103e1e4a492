/*
 * Upload screen for PJP spreadsheets, built on svUploadFile. Its message handler switches on
 * msg.arg1 and reads text from the "message" key. Code 2 builds the form: type combo, browse
 * button, two tips and a "Download PJP Format" button. Codes 1 and 3 show text, and codes 4 and 5
 * disable or enable the update button. The download button copies a bundled sample workbook,
 * chosen by the stored user type, into a month- and year-stamped file.
 */
package com.lordalix.cremica.outlets;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svUploadFile;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svUtilities;

import java.io.InputStream;

public class svUploadPJPFile extends svUploadFile{
	private static final int FILE_SELECT_CODE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
     protected void createMessageHandler() {
		gMessageHandler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();
				// Codes 1, 3, 4 and 5 use views that code 2 or the layout create, so code 2 must
				// have run before 3 is sent.
				switch (msg.arg1) {
				case 1:

					sendStatusMessage(lData
							.getString("message"));
					break;
				case 2:
					mStockViewTable.createRow();
					mStockViewTable.addView(
							"Type : ", Color.BLACK);
					mStockViewTable.addComboBox(gStatusypes, Color.BLACK);
					mStockViewTable.addRow();

					mStockViewTable.createRow();
					mStockViewTable.addButton(
							"Click to Select ", Color.BLACK);
					mStockViewTable.addView("", Color.BLACK);
					mStockViewTable.addRow();

					// Fetches the view with the fixed id 104 and attaches the browse listener from
					// getOnClickDoSomething.
					Button lBrowse = (Button) findViewById(104);
					lBrowse.setOnClickListener(getOnClickDoSomething(lBrowse));

					mStockViewTable.createRow();

					mStockViewTable.addView("Tip 1  ",
							Color.BLACK);
					mStockViewTable
							.addGravityView(
									"If you get error make sure you have file manager installed.You can use ES File manager from playstore.",
									Color.BLACK, Gravity.LEFT);
					mStockViewTable.addRow();

					mStockViewTable.createRow();

					mStockViewTable.addView("Tip 2  ",
							Color.BLACK);
					mStockViewTable
							.addGravityView(
									"In Main menu -> Tools a link to file manger is there if you have to install from playstore.",
									Color.BLACK, Gravity.LEFT);
					mStockViewTable.addRow();

					mStockViewTable.createRow();
					// Unlike the browse button, this button is found by the id that addButton
					// returns.
					int lID = mStockViewTable.addButton(
							"Download PJP Format ", Color.BLACK);
					mStockViewTable.addView("", Color.BLACK);
					mStockViewTable.addRow();
					Button lPJPButton = (Button) findViewById(lID);

					lPJPButton.setOnClickListener(getDownloadSomething(lPJPButton));

					break;
				case 3:
					// Replaces the text of the view with id 105 with the message.
					TextView lPath = (TextView) findViewById(105);
					lPath.setText(lData.getString("message"));
					break;
				case 4:
					// Codes 4 and 5 are a pair that disables and then re-enables the update
					// button.
					Button lB1 = (Button) findViewById(R.id.btn_stock_update);
					lB1.setEnabled(false);
					break;
				case 5:
					Button lUpdateButton = (Button) findViewById(R.id.btn_stock_update);
					lUpdateButton.setEnabled(true);
					break;
				default:
					break;
				}
			}
		};
	}

    /**
     * The button argument is unused; every click simply runs getDownload.
     */
    protected View.OnClickListener getDownloadSomething(final Button pButton) {
		return new Button.OnClickListener() {
			public void onClick(View v) {
				getDownload();
			}

		};
	}


	private void getDownload(){
		try{
		SharedPreferences prefs = getSharedPreferences(
				"com.lordalix.cremica.app", Context.MODE_PRIVATE);
		String lInternalType = null;
		if (prefs != null) {
			// Reads the "type" preference, defaulting to "error" when it is missing.
			lInternalType = prefs.getString("type", "error");
		}
			InputStream inputStream;
		AssetManager am = getAssets();
		// "tsm" and "asm" (any case) get the ASM/TSM sample; every other type, including "error",
		// gets the ZSM/RSM sample.
		if(lInternalType.compareToIgnoreCase("tsm") == 0 || lInternalType.compareToIgnoreCase("asm") == 0){
			inputStream = am.open("pjp_sample_asm_tsm.xlsx");
		}else{
			inputStream = am.open("pjp_sample_zsm_rsm.xlsx");
		}
        // The status message is sent before the copy runs.
        sendhandlerMessage(1,
                "Document Downladed in ISALES Folder");
        // Output name example: type "asm" gives "pjp_asm_<month>_<year>.xlsx".
        svFileSystem.createFileFromInputStream(inputStream , "pjp_" + lInternalType + "_" + svUtilities.getMonth() + "_" + svUtilities.getYear() + ".xlsx");
		}catch (Exception e){
            // Any exception, such as a missing asset, sends "Document Added" instead.
            sendhandlerMessage(1,
                    "Document Added");
        }
	}

}
