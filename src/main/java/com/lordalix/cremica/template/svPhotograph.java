package com.lordalix.cremica.template;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utils.svUtils;

/**
 * Photo screen of the signed-in employee: the own code in txt_outlet_code, a browse button
 * (id 113) that picks an image into gGlobalFilePath, and the path shown beside it. Subclasses
 * upload gGlobalFilePath from btn_stock_update. Handler: 1 status, 4/5 disable/enable
 * btn_stock_update, 100 dialog.
 */
public class svPhotograph extends svUITemplate {

	private static final int FILE_SELECT_CODE = 0;
	private static final int eBrowseID = 113;

	protected String gGlobalFilePath = "";
	svTable mStockViewTable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_stock_update);

		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);

		if (savedInstanceState != null)
			gGlobalFilePath = savedInstanceState.getString("FilePath", "");

		String lSharedCode = getSharedPreferences("com.lordalix.cremica.app", 0).getString("code", "error");
		((TextView) findViewById(R.id.TextView01)).setText("Emp Id  ");
		EditText lCode = (EditText) findViewById(R.id.txt_outlet_code);
		lCode.setText(lSharedCode);
		lCode.setFocusable(false);

		// The browse button gets id 113 and the path view 114.
		mStockViewTable = new svTable(this, eBrowseID - 1, R.id.layout_stock_table);
		mStockViewTable.createRow();
		mStockViewTable.addButton("Select Photo", Color.BLACK);
		mStockViewTable.addView(gGlobalFilePath, Color.BLACK);
		mStockViewTable.addRow();
		findViewById(eBrowseID).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onStockMainClick(v);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("FilePath", gGlobalFilePath);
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
				case 4:
					((Button) findViewById(R.id.btn_stock_update)).setEnabled(false);
					break;
				case 5:
					((Button) findViewById(R.id.btn_stock_update)).setEnabled(true);
					break;
				case 100:
					svUtils.dialogBoxNormal(svPhotograph.this, lData.getString("message"));
					break;
				}
			}
		};
	}

	public void onStockMainClick(View view) {
		if (view.getId() == eBrowseID)
			showFileChooser();
	}

	/** Lets the user pick an image; onActivityResult copies it into gGlobalFilePath. */
	protected void showFileChooser() {
		Intent lIntent = new Intent(Intent.ACTION_GET_CONTENT);
		lIntent.setType("image/*");
		lIntent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(Intent.createChooser(lIntent, "Select a Photo"), FILE_SELECT_CODE);
		} catch (ActivityNotFoundException e) {
			sendhandlerMessage(1, "Please install a File Manager.");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != FILE_SELECT_CODE || resultCode != RESULT_OK || data == null)
			return;
		try {
			if (svFileSystem.createFileFromInputStream(getContentResolver().openInputStream(data.getData()),
					"photograph.jpg") == null) {
				sendhandlerMessage(1, "Unable to read the photo.");
				return;
			}
			gGlobalFilePath = svUtils.getFilePathAppended("photograph");
			((TextView) findViewById(eBrowseID + 1)).setText(gGlobalFilePath);
		} catch (Exception e) {
			sendhandlerMessage(1, "Unable to read the photo.");
		}
	}
}
