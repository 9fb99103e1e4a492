package com.lordalix.cremica.svActivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.template.svUITemplate;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svUtilities;

/**
 * Picks a file and uploads it: the link is stored through svGoogleTokenServer.addDocumentOnServer
 * and a row (uploader code, type index of gStatusypes, link) is added to book "fileupload" with
 * svMobileServer.setDocumentOnServer. The form is built on message 2 from a table at id 100:
 * type spinner 102, browse button 104, path view 105.
 */
public class svUploadFile extends svUITemplate {

	private static final int FILE_SELECT_CODE = 0;

	protected svTable mStockViewTable;
	protected String[] gStatusypes = { "PJP" };
	protected String gGlobalFilePath = "";
	String gMimeType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_multi_table);

		if (savedInstanceState != null) {
			gGlobalFilePath = savedInstanceState.getString("FilePath", "");
			gMimeType = savedInstanceState.getString("MimeType");
		}

		mStockViewTable = new svTable(this, 100, R.id.layout_stock_table);
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);

		((Button) findViewById(R.id.btn_stock_update)).setText("Upload");
		sendhandlerMessage(2, "");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("FilePath", gGlobalFilePath);
		savedInstanceState.putString("MimeType", gMimeType);
		super.onSaveInstanceState(savedInstanceState);
	}

	/** 1 status, 2 build the form, 3 show the chosen path, 4/5 disable/enable the upload button. */
	protected void createMessageHandler() {
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();
				switch (msg.arg1) {
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				case 2:
					mStockViewTable.createRow();
					mStockViewTable.addView("Type : ", Color.BLACK);
					mStockViewTable.addComboBox(gStatusypes, Color.BLACK);
					mStockViewTable.addRow();
					mStockViewTable.createRow();
					int lID = mStockViewTable.addButton("Click to Select ", Color.BLACK);
					mStockViewTable.addView("", Color.BLACK);
					mStockViewTable.addRow();
					Button lBrowse = (Button) findViewById(lID);
					lBrowse.setOnClickListener(getOnClickDoSomething(lBrowse));
					break;
				case 3:
					((TextView) findViewById(105)).setText(lData.getString("message"));
					break;
				case 4:
					((Button) findViewById(R.id.btn_stock_update)).setEnabled(false);
					break;
				case 5:
					((Button) findViewById(R.id.btn_stock_update)).setEnabled(true);
					break;
				}
			}
		};
	}

	/** Opens a file chooser; the file comes back in onActivityResult. */
	protected View.OnClickListener getOnClickDoSomething(final Button pButton) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Intent lIntent = new Intent(Intent.ACTION_GET_CONTENT);
				lIntent.setType("*/*");
				lIntent.addCategory(Intent.CATEGORY_OPENABLE);
				try {
					startActivityForResult(Intent.createChooser(lIntent, "Select a File to Upload"), FILE_SELECT_CODE);
				} catch (ActivityNotFoundException e) {
					sendhandlerMessage(1, "Please install a File Manager.");
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != FILE_SELECT_CODE || resultCode != RESULT_OK || data == null)
			return;
		try {
			// The chosen file is copied into the application folder so it can be read by path.
			if (svFileSystem.createFileFromInputStream(getContentResolver().openInputStream(data.getData()),
					"uploadfile") == null) {
				sendhandlerMessage(1, "Unable to read the file.");
				return;
			}
			gGlobalFilePath = svFileSystem.getFullPath("uploadfile");
			gMimeType = getContentResolver().getType(data.getData());
			sendhandlerMessage(3, gGlobalFilePath);
		} catch (Exception e) {
			sendhandlerMessage(1, "Unable to read the file.");
		}
	}

	public void onStockMainClick(View view) {
		if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
			return;
		mLastClickTime = SystemClock.elapsedRealtime();
		if (view.getId() == R.id.btn_stock_update)
			startDataupdate();
	}

	private void startDataupdate() {
		final int lType = ((Spinner) findViewById(102)).getSelectedItemPosition();
		Thread t = new Thread(new Runnable() {
			public void run() {
				sendhandlerMessage(4, "");
				try {
					if (gGlobalFilePath.length() < 4) {
						sendhandlerMessage(1, "Select File.");
					} else {
						String lCode = getSharedPreferences("com.lordalix.cremica.app", 0).getString("code", "error");
						String lName = lCode + "_" + svUtilities.getCompleteDateTime();
						String lMimeType = gMimeType == null ? "application/octet-stream" : gMimeType;
						sendhandlerMessage(1, "Uploading file....");
						String lURL = new svGoogleTokenServer(svUploadFile.this, mMessenger).addDocumentOnServer(lName,
								gGlobalFilePath, lMimeType, false, false);
						if (lURL == null)
							sendhandlerMessage(1, "Unable to upload file.");
						else if (svMobileServer.setDocumentOnServer(svUploadFile.this, mMessenger, lURL, lType, lCode,
								gStatusypes[lType], "fileupload", lName) == 1)
							sendhandlerMessage(1, "File Uploaded.");
						else
							sendhandlerMessage(1, "Unable to Add Data.Please Try Again.");
					}
				} catch (Exception e) {
					sendhandlerMessage(1, "Unable to upload file.");
				}
				sendhandlerMessage(5, "");
			}
		});
		t.start();
	}
}
