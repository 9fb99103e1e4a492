/*
 * Runs the post-photo steps of an attendance mark on worker threads, with UI updates routed
 * through one message handler. onCreate fills the date, time, address, name and code header and
 * starts the photo upload. Each step reports by sending numeric codes that the handler turns into
 * status text, ticked checkboxes, retry-button changes or the start of the next step.
 * mCurrentState records the last completed step, so the retry button resumes there and the value
 * survives recreation through the saved-instance bundle.
 */
package com.lordalix.cremica.ttsys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svUITemplateBlank;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.userdata.svMediaData;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class svTTCameraActivity extends svUITemplateBlank{

	
	/**
	 * Local path of the captured image, taken from the "CameraPath" extra; the file is deleted
	 * once the upload returns a non-empty URL.
	 */
	String mPath;
	
	/**
	 * URL returned by the media upload; stays empty until an upload succeeds and is then sent as
	 * the image1 column and as a field of the SSS message.
	 */
	String mURLPath;
	
	// step to resume from when retry is pressed
	int mCurrentState;
	
	String gMarktype;
	String gMarkMessage;
	svGPSData gGPSData;
	svTTCameraActivity gCameraActivy;
	/**
	 * Sent as the uin query parameter to the ESS page and as a field of the SSS message.
	 */
	int mAttendanceCode;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_insertentry);
		gGPSData = new svGPSData();
		// The handler must exist before the Messenger wraps it, so this call has to stay ahead of
		// the next line.
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		gCameraActivy = this;
		// A fresh launch reads the intent extras and starts at state 0; a recreated activity
		// restores the same keys written in onSaveInstanceState.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			mPath = extras.getString("CameraPath");
			gMarktype = extras.getString("MarkType");
			gMarkMessage = extras.getString("MarkMessage");
			mCurrentState = 0;
			mURLPath = "";
			mAttendanceCode = extras.getInt("AttendanceCode");
		} else {
			mPath = savedInstanceState.getString("CameraPath");
			mAttendanceCode = savedInstanceState.getInt("AttendanceCode");
			mCurrentState = savedInstanceState.getInt("CurrentState");
			mURLPath = savedInstanceState.getString("URLPath");
			gMarktype = savedInstanceState.getString("MarkType");
			gMarkMessage = savedInstanceState.getString("MarkMessage");
		}
		
		SharedPreferences lSPrefs = gCameraActivy.getSharedPreferences("com.lordalix.cremica.app", 0);
		String lLatitude = "0.0";
		String lLongitude = "0.0";
		String lAccuracy = "0";
		String lAddress = "NA";
		
		String lSharedCode = null;
		String lSharedName = null;
		
		if(lSPrefs != null) {
			lLatitude = lSPrefs.getString("Latitude", "0.0");
			lLongitude = lSPrefs.getString("Longitude", "0.0");
			lAccuracy = lSPrefs.getString("Accuracy", "0");
			lAddress = lSPrefs.getString("Address", "NA");
			
			lSharedCode = lSPrefs.getString("code", "error");
			lSharedName = lSPrefs.getString("name", "error");
		}
		
		// A null mark type is replaced with an empty string so the SSS message carries "" instead
		// of the text "null".
		if(gMarktype == null) {
			gMarktype = "";
		}
		
		int lDate = svUtilities.getDay();
		String lMonth = svUtilities.getMonth();
		int lYear = svUtilities.getYear();
		TextView lViewText = (TextView) findViewById(R.id.txtDateCamera);
		lViewText.setText(lDate + "/" + lMonth + "/" + lYear);
		
		lViewText = (TextView) findViewById(R.id.txttimeCamera);
		lViewText.setText(svUtilities.getFormattedTime());
		
		lViewText = (TextView) findViewById(R.id.txtCameraAddress);
		lViewText.setText(lAddress);
		lViewText = (TextView) findViewById(R.id.txtCameraName);
		lViewText.setText(lSharedName);
		lViewText = (TextView) findViewById(R.id.txtCameraUIN);
		lViewText.setText(lSharedCode);
		
		// The upload starts on its own only from state 0; after recreation at a later state the
		// user must press retry to continue.
		if(mCurrentState == 0) {
			processCamera();
		}
	}
	
	/**
	 * Uploads the photo and, on success, sets state 1 and sends code 7, which makes the handler
	 * start processAttendance.
	 */
	void processCamera() {
	
		Thread t = new Thread(new Runnable() {
		    public void run() {
		    	// The preview is posted to the UI thread because WebView calls must not run on
		    	// this worker thread.
		    	svTTCameraActivity.this.runOnUiThread(new Runnable()
				{
					public void run() { 				    		
						WebView lWebView = (WebView) findViewById(R.id.webViewData);
						lWebView.setVisibility(View.VISIBLE);
						lWebView.getSettings().setLoadWithOverviewMode(true);
						lWebView.getSettings().setUseWideViewPort(true);
						lWebView.getSettings().setSupportZoom(true);
						lWebView.getSettings().setBuiltInZoomControls(true);
						
						File lImagePathFile = new File(mPath);
					
						// The page is built only when the file still exists, since a successful
						// earlier upload deletes it.
						if(lImagePathFile.exists()) {
							
							String data = "<style>img{display: inline; height: auto; max-width: 100%;}</style>";
							data = data + "<HTML><body><img  src=\"" + lImagePathFile.getAbsolutePath() + "\"/></body></HTML>";
							
							lWebView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
						}
					}
				});
		    	
		        SharedPreferences lSPrefs = gCameraActivy.getSharedPreferences("com.lordalix.cremica.app", 0);
		        String lSharedCode = null;
				
				if(lSPrefs != null) {
					lSharedCode = lSPrefs.getString("code", "error");
				}
				
				// Code 5 disables retry while the step runs; every failure path sends 6 to enable
				// it again.
				sendhandlerMessage(5, "Disable");
				sendhandlerMessage(1, "Sending Photograph.Kindly wait...");
								
				svGoogleTokenServer lTokenServer = new svGoogleTokenServer(gCameraActivy, mMessenger);
				svMediaData lMediaData = lTokenServer.saveMediaOnServer(mPath, lSharedCode, lSharedCode, "image/jpeg", false);
				
				if(lMediaData == null) {
					sendhandlerMessage(1, "Unable to send photo.Please Try Again.");
					sendhandlerMessage(6, "Enable");
				} else {
					mURLPath = lMediaData.mURL;
					sendhandlerMessage(1, "Photograph Sent.Saving on Server...");
					
					// Deletion errors are swallowed so a leftover file cannot turn a successful
					// upload into a failure.
					try {
						if(mURLPath.length() > 0) {
							File file = new File(mPath);
							file.delete();
						}
					} catch(Exception e) {
					}
					
					// An upload that returns an object with an empty URL is treated the same as a
					// null result.
					if(mURLPath.length() < 1) {
						sendhandlerMessage(1, "Unable to send photo.Please Try Again.");
						sendhandlerMessage(6, "Enable");
					} else {
						mCurrentState = 1;
						sendhandlerMessage(2, "Camera");
						sendhandlerMessage(7, "");
					}
				}
		    }
		});

		t.start();
	}
	
	
	/**
	 * Appends one row to a spreadsheet list feed; success sets state 4, ticks the attendance box
	 * and hides retry.
	 */
	void processAttendance() {
		Thread t = new Thread(new Runnable() {		    
		    public void run() {
				sendhandlerMessage(5, "Disable");
		    	
				SharedPreferences lSPrefs = getSharedPreferences("com.lordalix.cremica.app", 0);
								
				String lSharedCode = null;
				
				if(lSPrefs != null) {
					lSharedCode = lSPrefs.getString("code", "error");
				}
		    	
				// lNames and lQuantityList are parallel: the value at index i goes under the
				// column at index i, so adds must stay paired.
				List<String> lQuantityList = new ArrayList<String>();				
				List<String> lNames = new ArrayList<String>();

				lNames.add("slno");
		        lQuantityList.add(svUtilities.getCompleteDateTimeString()); 				
				
				lNames.add("particulars");
		        lQuantityList.add(lSPrefs.getString("CAParticulars", ""));
		        
		        lNames.add("foliono");
		        lQuantityList.add(lSPrefs.getString("CAFolio", ""));
		        
		        lNames.add("remarks");
		        lQuantityList.add(lSPrefs.getString("CARemarks", ""));
		        
		        // The amount's column name comes from the stored CAType lower-cased, so a type of
		        // "Cash" writes the amount under "cash".
		        lNames.add(lSPrefs.getString("CAType", "").toLowerCase());
		        lQuantityList.add(lSPrefs.getString("CAAmount", ""));
		        
		        String lPath = mURLPath;
		        
		        lNames.add("image1");
		        lQuantityList.add(lPath);
		        
		        lNames.add("date");
		        lQuantityList.add(lSPrefs.getString("CADate", ""));

				svGoogleTokenServer lTokenServer = new svGoogleTokenServer(gCameraActivy, mMessenger);
				lTokenServer.setBBServer();
				
				String lAccURL = "https://spreadsheets.google.com/feeds/list/";
				lAccURL = lAccURL + lSPrefs.getString("CurAccountURL","") + "/1/private/full";
			    
				// Only a return value of 1 counts as success; any other value shows a failure
				// message and enables retry.
				if(lTokenServer.addToServer(lAccURL, "", lNames, lQuantityList) == 1) {
					mCurrentState = 4;
					sendhandlerMessage(3, "Completed");
					sendhandlerMessage(9, "");
				} else {
					sendhandlerMessage(1, "Unable to Complete .");
					sendhandlerMessage(6, "Enable");
				}
		    }
		});

		t.start();		
	}
	
	/**
	 * Requests the ESS attendance page and, when the reply contains the success text, ticks the
	 * ESS box and sends code 8 to start sendMessagetoSSS.
	 */
	void sendESS() {
		Thread t = new Thread(new Runnable() {		    
		    public void run() {
				sendhandlerMessage(5, "Disable");
				sendhandlerMessage(1, "Marking on ESS..");
				
				HttpParams params = new BasicHttpParams();
				params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
				
				HttpClient gHTTPClient = new DefaultHttpClient(params);

				String lURl = "http://www.attendance.example/isa/SendAttendance.aspx?uin=" + mAttendanceCode;
				HttpGet request = new HttpGet(lURl);
				ResponseHandler<String> handler = new BasicResponseHandler();
				
				try {
					String response = gHTTPClient.execute(request, handler);
					// Prefixing "" makes a null response the text "null", so contains runs without
					// a NullPointerException and reports failure.
					if (("" + response).contains("Attendance Posted Successfully")) {
						sendhandlerMessage(10,	"Attendance");
						sendhandlerMessage(8,	"");
						mCurrentState = 3;
					} else {
						sendhandlerMessage(1,	"Unable to mark on ESS.");
						sendhandlerMessage(6, "Enable");
					}
				} catch (Exception e) {
					sendhandlerMessage(6, "Enable");					
				}
		    }
		});

		t.start();		
	}
	
	/**
	 * Builds one delimited message and saves it through svMobileServer; both outcomes finish with
	 * state 4, the message box ticked and retry hidden.
	 */
	void sendMessagetoSSS() {
		Thread t = new Thread(new Runnable() {		    
		    public void run() {
		    	sendhandlerMessage(5, "Disable");
		    	
				SharedPreferences lSPrefs = getSharedPreferences("com.lordalix.cremica.app", 0);
								
				String lLatitude = "0.0";
				String lLongitude = "0.0";
				String lAccuracy = "0";
				String lAddress = "NA";
				
				String lSharedCode = null;
				String lSharedName = null;
				int lSharedSSSId = 0;
				String lSharedOutlet = null;
				
				if(lSPrefs != null) {
					lLatitude = lSPrefs.getString("Latitude", "0.0");
					lLongitude = lSPrefs.getString("Longitude", "0.0");
					lAccuracy = lSPrefs.getString("Accuracy", "0");
					lAddress = lSPrefs.getString("Address", "NA");
					
					lSharedCode = lSPrefs.getString("code", "error");
					lSharedName = lSPrefs.getString("name", "error");
					lSharedSSSId = lSPrefs.getInt("sssid", -1);
					lSharedOutlet = lSPrefs.getString("outletname", "error"); 
				}
				
				// With no stored location this gives "0.0,0.0,0,NA"; the commas stay inside a
				// single field.
				String lLocation = lLatitude + "," + lLongitude + "," + lAccuracy + "," + lAddress;
				
				// Fields are joined with "---" in a fixed order: marker, ATTENDANCE, name, code,
				// outlet, attendance code, time, mark message, location, URL, sssid, mark type.
				String lMessage = "AUTOMATED$$PROCESS";
                   				 
				lMessage += "---ATTENDANCE";
				lMessage += "---"+  lSharedName;
				lMessage += "---"+  lSharedCode;
				lMessage += "---"+  lSharedOutlet;
				
				lMessage += "---"+  mAttendanceCode;
				lMessage += "---"+  svUtilities.getTime();
				lMessage += "---"+  gMarkMessage;
				lMessage += "---"+  lLocation;
				lMessage += "---"+  mURLPath;
				lMessage += "---"+  lSharedSSSId;
				lMessage += "---"+  gMarktype;

				if(svMobileServer.saveNewMessage(mMessenger, lMessage,""+ lSharedSSSId, lSharedName, gCameraActivy) == 1) {					
					sendhandlerMessage(1, "Attendance Completed.");
					mCurrentState = 4;
					sendhandlerMessage(4, "Message");
					sendhandlerMessage(9, "");					
				} else {
					sendhandlerMessage(1, "Attendance Completed.");
					mCurrentState = 4;
					sendhandlerMessage(4, "Message");
					sendhandlerMessage(9, "");
				}
		    }
		});

		t.start();		
	}
	
	/**
	 * Keys written here must match the ones read in onCreate's restore branch.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("CameraPath", mPath);
		savedInstanceState.putString("URLPath", mURLPath);
		savedInstanceState.putInt("CurrentState", mCurrentState);
		savedInstanceState.putString("MarkType", gMarktype);
		savedInstanceState.putString("MarkMessage", gMarkMessage);
		savedInstanceState.putInt("AttendanceCode", mAttendanceCode);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	
	/**
	 * The Handler is created in onCreate on the main thread, so its cases may touch views; worker
	 * threads reach it through mMessenger.
	 */
	private void createMessageHandler() {
		gMessageHandler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle lData;
				lData = msg.getData();
				
				// Codes: 1 status text, 2/3/4/10 tick a checkbox, 7/8/11 start the next step, 9
				// hides retry, 5/6 disable/enable retry, 199 opens a dialog; others are ignored.
				switch(msg.arg1) {
				case 1:
					sendStatusMessage(lData.getString("message"));
					
					break;
				case 2:
					CheckBox bCameraBox = (CheckBox) findViewById(R.id.chk_camera_sending_photograph);
					bCameraBox.setChecked(true);
					break;
				case 3:
					CheckBox bAttendance = (CheckBox) findViewById(R.id.chk_camera_attendance);
					bAttendance.setChecked(true);
					break;
				case 4:
					CheckBox bMessage = (CheckBox) findViewById(R.id.chk_camera_message);
					bMessage.setChecked(true);
					break;
				case 10:
					CheckBox bESS = (CheckBox) findViewById(R.id.chk_camera_ess);
					bESS.setChecked(true);
					break;
				// Steps started here spawn their own threads, so the handler never blocks on
				// network work.
				case 7:
					processAttendance();
					break;
				case 8:
					sendMessagetoSSS();
					break;
				case 11:
					sendESS();
					break;
				case 9:
					Button bAllCompleted = (Button) findViewById(R.id.btn_camera_retry);
					bAllCompleted.setVisibility(View.GONE);
					break;
				case 199:
					svUtils.dialogBox(gCameraActivy, lData.getString("message"), 1);
					break;
				case 5:
					Button bTryAgainDisable = (Button) findViewById(R.id.btn_camera_retry);
					bTryAgainDisable.setEnabled(false);
					break;
				case 6:
					Button bTryAgainEnable = (Button) findViewById(R.id.btn_camera_retry);
					bTryAgainEnable.setEnabled(true);
					break;
				}
			}
		};	
	}
	
	/**
	 * Retry maps the state to the step to run: 0 upload, 1 spreadsheet row, 2 ESS request, 3 SSS
	 * message; at 4 the click does nothing.
	 */
	public void onRetryClick(View v) {
		super.onAttachedToWindow();

		int lResourceId = v.getId();
	
		switch (lResourceId) { 
				case R.id.btn_camera_retry:
						if(mCurrentState == 0) {
							processCamera();
						} else if(mCurrentState == 1) { 
							processAttendance();
						} else if(mCurrentState == 2) { 
							sendESS();
						}  else if(mCurrentState == 3) {
							sendMessagetoSSS();
						}						
						break;
		}
	}	

	/**
	 * The messenger reference is cleared when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mMessenger = null;
	}

	/**
	 * Status text goes into the txtMessageStatus box, replacing whatever it held before.
	 */
	@Override
	public void sendStatusMessage(String pMessage) {
		EditText lMessageBox = (EditText) findViewById(R.id.txtMessageStatus);
		lMessageBox.setText(pMessage);		
	}
}
