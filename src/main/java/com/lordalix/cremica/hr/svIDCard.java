/*
 * Shows an employee-id screen built on svTemplatizedInput for choosing and uploading a passport
 * photo. onCreate fills the id from the "code" shared preference as read-only and adds a
 * photo-picker button row wired through getOnClickDoSomething with the PASSPORTPHOTO key. The
 * update button, debounced and guarded by gIsAdding, runs startDataupdate, which shows a progress
 * dialog and on a worker thread checks for a chosen image, derives the query, album and tag from
 * the id and calls svMobileServer.setPhotoOnServer. Results come back as handler code 9999
 * dialogs, and each exit path clears gIsAdding and dismisses the dialog.
 */
package com.lordalix.cremica.hr;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.template.svTemplatizedInput;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

public class svIDCard extends svTemplatizedInput {

	/**
	 * True while an upload is running, so further clicks on the update button are ignored.
	 */
	boolean gIsAdding;
	/**
	 * Self reference used as the context inside the anonymous handler and thread.
	 */
	svIDCard gUpdateActivity;
	
	List<String> gHeaderlist = new ArrayList<String>();		
	List<String> gModellist = new ArrayList<String>();		
	
	
	public void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
		
		createMessageHandler();
		
		mMessenger = new Messenger(gMessageHandler);
		
		gIsAdding = false;
		if (savedInstanceState != null) {
			gModellist.clear();
			gHeaderlist.clear();
		}	

		gUpdateActivity = this;

		SharedPreferences prefs;
		prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
		
		// With null prefs the code stays null and the field shows "null"; a missing key shows
		// "error".
		String lSharedType = null ;
		String lSharedCode = null;
		
		if (prefs!=null) {
			lSharedType = prefs.getString("type", "error");
			lSharedCode = prefs.getString("code", "error");
		}
		
		TextView theTextBox;
		theTextBox =  (TextView)findViewById(R.id.TextView01);
		theTextBox.setText("Emp Id  ");
		
		EditText lMessageBox1;
		lMessageBox1 = (EditText)findViewById(R.id.txt_outlet_code);
		lMessageBox1.setText(""+lSharedCode);
		// Not focusable, so the id sent to the server is the stored one, not typed input.
		lMessageBox1.setFocusable(false);
		
		// addInputRow returns the generated view id, which is then used to attach the photo picker
		// listener.
		int lButtonID = addInputRow("Button", "Select Your Photo");
       	addInputRow("ButtonI", "");

      	Button lBrowse;
		lBrowse = (Button)findViewById(lButtonID);
		lBrowse.setOnClickListener(getOnClickDoSomething(lButtonID,"PASSPORTPHOTO"));
	}

	
	
	@Override
	public void onSaveInstanceState (Bundle savedInstanceState) {
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	
	/**
	 * Code 1 writes a status line; code 9999 shows the text in a dialog from
	 * svUtils.dialogBoxNormal.
	 */
	private void createMessageHandler() {
		
		gMessageHandler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle lData;
				lData = msg.getData();
				switch(msg.arg1) {
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				case 9999:
					svUtils.dialogBoxNormal(gUpdateActivity, lData.getString("message"));
					break;
				}
			}
		};
	}
	
	public void onStockMainClick(View view) {
		
		super.onAttachedToWindow();
		
	    int id = view.getId();
	    // Clicks less than 2000 ms after the last accepted one are dropped: with the last at 10000
	    // ms, a click at 11500 returns and one at 12100 goes on.
	    if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
	    	return;
	    }
	    mLastClickTime = SystemClock.elapsedRealtime();
	    
	    switch(id)
	    {
	    case R.id.btn_stock_update:
	    	if (!gIsAdding) {
	    		gIsAdding = true;
		    	startDataupdate();
	    	}
	    	break;
	    }
	}

    
    private void startDataupdate() {
    
    	// Built and shown on the calling thread before the worker starts, and dismissed by the
    	// worker on every outcome.
    	final ProgressDialog progressDialog = new ProgressDialog(gUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Updating....");
		progressDialog.show();
    	    	
    	
    	final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
      
            	try {
            		
            		List<String> lDataList = new ArrayList<String>();
            		
            		sendhandlerMessage(1, "Extracting data....");
            		
        			ImageButton lPhotoImage;
        			lPhotoImage = (ImageButton)findViewById(103);
        			
        			// No upload starts unless svUtils reports an image in the button with view id
        			// 103.
        			if (svUtils.isImageInButton(lPhotoImage) == false) {
        				sendhandlerMessage(9999, "Please select photo");
        				gIsAdding = false;
        				progressDialog.dismiss();
        			}
        			else {
        			
        			String lfilename;
        			lfilename = svUtils.getFilePathAppended("PASSPORTPHOTO");
        			
        			// A path under four characters, such as an empty one, counts as no file
        			// chosen.
        			if (lfilename.length() < 4) {
        				sendhandlerMessage(9999, "Enter Path.");
            			gIsAdding = false;
        				progressDialog.dismiss();
        			}
        			else {
        				
        				String lEmpID;
        				EditText lMessageBox;
        				lMessageBox = (EditText)findViewById(R.id.txt_outlet_code);
        				lEmpID = lMessageBox.getText().toString();
        				
        			    String lMessage;
        			    lMessage = "PassportPhoto";
        			    
        			    String lQuery;
        			    // For id 1234 this gives uin=1234 AND type="PASSPORTPHOTO".
        			    lQuery = "uin="+lEmpID+" AND type=\"PASSPORTPHOTO\"";
        			    
        			    int lCode;
        			    // A non-numeric id such as "error" throws NumberFormatException here,
        			    // which lands in the catch below.
        			    lCode = Integer.parseInt(lEmpID);
        			    
        			    int lAlbum;
        				// The last digit picks the album, so id 1234 gives photoid_a4a with tag
        				// passport1234card.
        				lAlbum = lCode % 10;
        				String lAlbumName;
        				lAlbumName = "photoid_a"+lAlbum+"a";
        				
        				String lTag;
        				lTag = "passport"+lCode+"card";
        				
						int lResult;
						lResult = svMobileServer.setPhotoOnServer(gUpdateActivity, "hrdocuments", "data", lQuery, lAlbumName, mMessenger, "PASSPORTPHOTO", lTag, lEmpID, lfilename, lMessage, 2048);
						// Result 1 is success and 3 is an oversized image; any other value is
						// reported as a failure.
						if (lResult == 1) {
            				sendhandlerMessage(9999, "Document Added");
						}
						else if (lResult == 3) {
							sendhandlerMessage(9999, "Document Selected is very large.Select Smaller Image.");
						}
						else {
							sendhandlerMessage(9999, "Unable to Add Data.Please Try Again.");
						}
						
						gIsAdding = false;
        				progressDialog.dismiss();
        			}
        			}
            			
            	}
        		catch(Exception e)
        		{
                	// Any exception in the worker ends here, still resetting the guard and closing
                	// the dialog so the button works again.
                	sendhandlerMessage(9999, "Unable to update data.");
                	gIsAdding = false;
                	progressDialog.dismiss();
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
