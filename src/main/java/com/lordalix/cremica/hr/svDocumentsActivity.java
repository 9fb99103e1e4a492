/*
 * Lets the user pick a document type from a radio group and photograph it with the camera app into
 * a JPEG named by the current date, under svFileSystem.gGLOBALDIRECTORYNAME on external storage. A
 * click runs processPresent on a worker thread, which maps the checked button to a code in
 * mDocument and either posts a prompt or calls startCameraIntent. When the camera returns with
 * request code 3, onActivityResult rebuilds the same path, passes the file to
 * svUtilities.decodeFile and posts handler code 2, which starts processCamera. Status text travels
 * through the static handler as arg1 1 with a "message" string, and mCameraPath and mURLPath are
 * kept across recreation through the saved-instance bundle.
 */
package com.lordalix.cremica.hr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lordalix.cremica.R;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svUtilities;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class svDocumentsActivity extends Activity {

	/**
	 * Wraps the static handler; set in onCreate and cleared in onDestroy.
	 */
	Messenger mMessenger = null;
	/**
	 * Absolute path of the captured JPEG, assigned in onActivityResult and read by processCamera
	 * to delete the file.
	 */
	String mCameraPath;
	/**
	 * Read only in processCamera, where null or empty means the photo counts as not sent.
	 */
	String mURLPath;
	/**
	 * Code 1 to 7 for the checked document type, reset to 0 on each request so an unmatched button
	 * id leaves 0.
	 */
	int mDocument;
	
	public void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_document_options);
		
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		
		// Restores the paths written by onSaveInstanceState; on a first start both stay null.
		if (savedInstanceState != null) {
			mCameraPath =  savedInstanceState.getString("CameraPath");
			mURLPath = savedInstanceState.getString("URLPath");
		}
	}
	
	public void onSaveInstanceState (Bundle savedInstanceState) {
		
		savedInstanceState.putString("CameraPath", mCameraPath);
		savedInstanceState.putString("URLPath", mURLPath);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Static, so each onCreate replaces it and every instance posts to the handler built by the
	 * most recent one.
	 */
	private static Handler gMessageHandler; 
	private void createMessageHandler() {
		
		gMessageHandler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle lData;
				lData = msg.getData();
				// Only arg1 1, which shows the text, and arg1 2, which starts processCamera, act;
				// other codes are ignored.
				switch(msg.arg1) {
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				case 2:
					processCamera();
					break;
				}
			}
		};
	}
	
	public void onAttendancePresentClick(View view) {
		
		super.onAttachedToWindow();
		
	    int id = view.getId();
	    switch(id)
	    {
	    // Only the process-request button starts the flow; other view ids fall through silently.
	    case R.id.btn_present_processrequest:
	    	processPresent();
	    	break;
	    }
	}
	
     void processPresent() {
         final Thread t = new Thread(new Runnable() {
             @Override
             public void run() {
            	 
            	    mDocument = 0;
            	    
            		RadioGroup rg1 = (RadioGroup) findViewById(R.id.radioGroupPresent);
					// getCheckedRadioButtonId returns -1 when nothing is checked, and then the
					// thread ends with no message and no camera.
					if (rg1.getCheckedRadioButtonId() != -1) {

						int id = rg1.getCheckedRadioButtonId();
					    if (id == R.id.radio_document_birth) {
					    	mDocument = 1;
					    }
					    else if (id == R.id.radio_document_idproof) {
					    	mDocument = 2;
					    }
					    else if (id == R.id.radio_document_payslip) {
					    	mDocument = 3;
					    }
					    else if (id == R.id.radio_document_education) {
					    	mDocument = 4;
					    }
					    else if (id == R.id.radio_document_experience) {
					    	mDocument = 5;
					    }
					    else if (id == R.id.radio_document_appointmentletter) {
					    	mDocument = 6;
					    }
					    else if (id == R.id.radio_document_others) {
					    	mDocument = 7;
					    }
					    
 						View radioButton = rg1.findViewById(id);
						int radioId = rg1.indexOfChild(radioButton);
						RadioButton btn = (RadioButton) rg1.getChildAt(radioId);
						String text = (String) btn.getText();
						
						String lMessage;
						EditText lMessageBox;
						lMessageBox = (EditText)findViewById(R.id.txt_document_remarks);
						lMessage = lMessageBox.getText().toString();
						
						// Only the "others" type needs remarks, and remarks still equal to
						// "Message" in any case count as empty: "others" with "message" posts the
						// prompt, while "others" with real text or any other type opens the
						// camera.
						if (mDocument == 7 && (lMessage.compareToIgnoreCase("Message") == 0)) {
							sendhandlerMessage(1, "Please enter details in remarks.");
						}
						else {
							startCameraIntent();
						}	
					}
             }
         });
         t.start();
     }

     void sendMessage(final String pMessage, final String pTo){
         final Thread t = new Thread(new Runnable() {
             @Override
             public void run() {
            }
         });
         t.start();
     }
     
     
	/**
	 * Packs the text under "message" and the code in arg1, so worker threads can hand status text
	 * to handleMessage on the thread that built the handler.
	 */
	public void sendhandlerMessage(int p, String pMessage)
	{
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("message",pMessage);
		m.setData(b);
		m.arg1 = p;
		gMessageHandler.sendMessage(m);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    mMessenger = null;
	}
	
	public void sendStatusMessage(String pMessage) {

		EditText lMessageBox;
		lMessageBox = (EditText)findViewById(R.id.txt_present_status);
		lMessageBox.setText(pMessage);
	}
	
	
	
	/**
	 * Builds the target folder, creating it if absent, and launches the camera with an output Uri.
	 * If storage is not mounted or any step throws, it posts a status line and returns without
	 * starting the camera.
	 */
	public void startCameraIntent() {
		
		File lDirectory;
		try {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				
				lDirectory = new File (Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+svFileSystem.gGLOBALDIRECTORYNAME);
			    if(!lDirectory.isDirectory())
			    	lDirectory.mkdirs();
			}
			else
			{
				sendhandlerMessage(1, "Memory Card not Mounted.");
				
			    lDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+svFileSystem.gGLOBALDIRECTORYNAME);
			    if(!lDirectory.isDirectory())
			    	lDirectory.mkdirs();
				
				return;
			}   
		}
		catch (Exception e)
		{
			sendhandlerMessage(1, "Error getting Directory.Memory Card Problem."+e.getMessage());
			return;
		}
		
		Uri lCameraPath;
		try {
			File mediaStorageDir = new File (lDirectory.getPath());
			
		    // The name is only the eight-digit yyyyMMdd date, so every capture on the same day
		    // gets the same file name.
		    String timeStamp = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		    lCameraPath=  Uri.fromFile(new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg"));
	    }
		catch (Exception e)
		{
			sendhandlerMessage(1, "Memory card path not accessible."+e.getMessage());
			return;
		}
		
		Intent cameraIntent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra  (MediaStore.EXTRA_OUTPUT, lCameraPath);
		// Request code 3 is the value onActivityResult switches on.
		startActivityForResult (cameraIntent, 3);
	}
	
	
	/**
	 * The path is recomputed from the current date instead of being read from the result Intent,
	 * so it names the file handed to the camera only when both calls fall on the same day.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent pIntent) {
		
		switch(requestCode)
		{
		case 3:
			// Any result other than RESULT_OK skips the whole block, so a cancelled capture posts
			// nothing.
			if(resultCode == Activity.RESULT_OK)
			{	    				
				sendhandlerMessage(1, "Extracting Path.");
				
				File lDirectory;
				try {
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
					    lDirectory = new File (Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+svFileSystem.gGLOBALDIRECTORYNAME);
					    if(!lDirectory.isDirectory())
					    	lDirectory.mkdirs();
					}
					else
					{
						sendhandlerMessage(1, "Memory Card not Mounted.");
						
					    lDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+svFileSystem.gGLOBALDIRECTORYNAME);
					    if(!lDirectory.isDirectory())
					    	lDirectory.mkdirs();
						
						// Leaves the switch, skipping compression and processCamera.
						break;
					}   
				}
				catch (Exception e)
				{
					sendhandlerMessage(1, "Error getting Directory.Memory Card Problem."+e.getMessage());
					break;
				}
				
				try {
					File mediaStorageDir = new File (lDirectory.getPath());
					
				    String timeStamp = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
				    mCameraPath = mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg";
				    
			    }
				catch (Exception e)
				{
					sendhandlerMessage(1, "Memory card path not accessible."+e.getMessage());
					break;
				}
				
				sendhandlerMessage(1, "Compressing File.");
				
				// The return value of decodeFile is not checked here.
				svUtilities.decodeFile(mCameraPath, 3);
				sendhandlerMessage(1, "File Compressed.Processing...");
				
				// Arg1 2 makes the handler call processCamera after the status lines above.
				sendhandlerMessage(2, "Process Image");
						
			} // result ok
			
			 
			break;
		}
	}
	
	/**
	 * Runs on a worker thread and reports through status lines only. A null or empty mURLPath
	 * yields the retry message; otherwise the local JPEG is deleted and the remarks are read.
	 */
	void processCamera(){
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
     
            	
            	sendhandlerMessage(1, "Sending Photograph.Kindly wait...");
            	int lCode;
            	
            	if (mURLPath == null) {
            		sendhandlerMessage(1, "Unable to send photo.Please Try Again.");
            	}
            	else {
            		sendhandlerMessage(1, "Photograph Sent.Saving on Server...");

            		
                	try {
                		File file = new File(mCameraPath);
                		// Errors from the delete are swallowed, so a failed removal does not stop
                		// the steps after it.
                		file.delete();
                	}
                	catch (Exception e)
                	{
                	}

                	if (mURLPath.length() < 1) {
                		sendhandlerMessage(1, "Unable to send photo.Please Try Again.");
                	}
                	else {
                		
                		String lRemarks;
                		
                		lRemarks = "";
                		
                    	EditText lMessageBox;
                    	lMessageBox = (EditText)findViewById(R.id.txt_document_remarks);
                    	lRemarks = lMessageBox.getText().toString();
                    	lCode = 1;
                    
                    	String lAlbumName;
                    	lAlbumName = "documentsa"+lCode+"a";
                	}
            	}
            }
        });
        t.start();
    }
}
