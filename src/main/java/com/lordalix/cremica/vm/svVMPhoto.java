package com.lordalix.cremica.vm;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.template.svPhotograph;

/**
 * Uploads one VM photo (or the GSB video) of an outlet: the outlet code is typed in, the file is
 * picked with the browse button and svMobileServer.setGSBOnServer stores it in column
 * "ColumnNumber" (2 GSB, 3-5 SIS left/right/centre, 6 GSB video) of visual_mer_data.
 * Extras: Title, Selector (caption of the code box), ButtonName (browse button), ColumnNumber.
 */
public class svVMPhoto extends svPhotograph {

	/** Id svPhotograph gives its browse button. */
	private static final int eBrowseID = 113;

	int gColumnNumber;
	boolean gIsAdding;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gIsAdding = false;
		Bundle extras = getIntent().getExtras();
		gColumnNumber = extras.getInt("ColumnNumber");
		setTitle(extras.getString("Title"));
		((TextView) findViewById(R.id.TextView01)).setText(extras.getString("Selector"));
		((Button) findViewById(eBrowseID)).setText(extras.getString("ButtonName"));

		// The base screen shows the own code read-only; here the outlet code is typed in.
		EditText lCode = (EditText) findViewById(R.id.txt_outlet_code);
		lCode.setText("");
		lCode.setFocusable(true);
		lCode.setFocusableInTouchMode(true);
	}

	/** Column 6 is the GSB video, so the picker asks for a video there. */
	@Override
	protected void showFileChooser() {
		if (gColumnNumber != 6) {
			super.showFileChooser();
			return;
		}
		Intent lIntent = new Intent(Intent.ACTION_GET_CONTENT);
		lIntent.setType("video/*");
		lIntent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			// Request code 0 is the one svPhotograph.onActivityResult copies into gGlobalFilePath.
			startActivityForResult(Intent.createChooser(lIntent, "Select a Video"), 0);
		} catch (ActivityNotFoundException e) {
			sendhandlerMessage(1, "Please install a File Manager.");
		}
	}

	@Override
	public void onStockMainClick(View view) {
		if (view.getId() != R.id.btn_stock_update) {
			super.onStockMainClick(view);
			return;
		}
		if (SystemClock.elapsedRealtime() - mLastClickTime < 2000 || gIsAdding) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();
		gIsAdding = true;
		final String lOutletCode = ((EditText) findViewById(R.id.txt_outlet_code)).getText().toString().trim();
		final String lPath = gGlobalFilePath;
		Thread t = new Thread(new Runnable() {
			public void run() {
				if (lPath.length() < 2) {
					sendhandlerMessage(100, "Please select the file.");
				} else {
					sendhandlerMessage(4, "");
					// setGSBOnServer posts its own progress to the status box.
					int lStatus = svMobileServer.setGSBOnServer(svVMPhoto.this, mMessenger, lOutletCode, lPath, gColumnNumber);
					sendhandlerMessage(100, lStatus == 1 ? "Data Updated.Thanks." : "Unable to Add Data.Please Try Again.");
					sendhandlerMessage(5, "");
				}
				gIsAdding = false;
			}
		});
		t.start();
	}
}
