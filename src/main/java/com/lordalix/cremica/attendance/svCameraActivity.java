/*
 * Runs a four-step pipeline for a photo already saved at a local path: upload the photo, record
 * the attendance or location-tag row on the server, post to the ESS URL, then save a message
 * through svMobileServer.saveNewMessage. Each step runs on its own worker thread. On success a
 * step advances mCurrentState and sends numeric codes that the handler built in
 * createMessageHandler turns into ticked check boxes and the start of the next step. On failure
 * the state is left unchanged and the retry button is enabled, and a retry click resumes at that
 * state. The state, photo path and uploaded URL are kept in the instance bundle, so a recreated
 * activity can resume.
 */
package com.lordalix.cremica.attendance;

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
import com.lordalix.cremica.servers.svServerPaths;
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

public class svCameraActivity extends svUITemplateBlank {

	/**
	 * Local path of the photo to upload. The file is deleted once an upload returns a non-empty
	 * URL.
	 */
	String mPath;
	int mAttendanceCode;
	/**
	 * Pipeline position: 0 means upload pending, 1 attendance or tag pending, 2 ESS pending, 3
	 * message pending and 4 finished. onRetryClick uses it to pick the step to rerun.
	 */
	int mCurrentState;
	/**
	 * URL returned by the photo upload. It is passed to the attendance call, the tag row and the
	 * message, so it must be kept across recreation.
	 */
	String mURLPath;
	/**
	 * The value "TagLocation" switches each step to its location-tagging variant. Any other value,
	 * including an empty one, means attendance.
	 */
	String gMarktype;
	String gMarkMessage;
	svGPSData gGPSData;
	svCameraActivity gCameraActivy;
	private String gTarget;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_cameraactivity);
		gGPSData=new svGPSData();
		createMessageHandler();
		mMessenger=new Messenger(gMessageHandler);
		gCameraActivy=this;
		// On a first launch the values come from the intent extras and the pipeline starts at
		// state 0. After recreation they come from the keys written in onSaveInstanceState.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			mPath = extras.getString("CameraPath");
			gMarktype=extras.getString("MarkType");
			gMarkMessage=extras.getString("MarkMessage");
			gTarget=extras.getString("DayTarget");
			mCurrentState=0;
			mURLPath="";
			mAttendanceCode=extras.getInt("AttendanceCode");
		} else {
			mPath = (String) savedInstanceState.getString("CameraPath");
			mAttendanceCode=(Integer)savedInstanceState.getInt("AttendanceCode");
			mCurrentState=(Integer)savedInstanceState.getInt("CurrentState");
			mURLPath=(String)savedInstanceState.getString("URLPath");
			gMarktype=(String)savedInstanceState.getString("MarkType");
			gTarget=(String)savedInstanceState.getString("DayTarget");
			gMarkMessage=(String)savedInstanceState.getString("MarkMessage");
		}

		String lAddress="NA";
		String lSharedLat,lSharedLon,lSharedCode=null,lSharedName=null;

		final SharedPreferences lPreferences=gCameraActivy.getSharedPreferences("com.lordalix.cremica.app",MODE_PRIVATE);
		String lSharedAccuracy;	
		if(lPreferences!=null)
		{
			lSharedLat=lPreferences.getString("Latitude", "0.0");
			lSharedLon=lPreferences.getString("Longitude", "0.0");
			lSharedAccuracy=lPreferences.getString("Accuracy", "0");
			lAddress=lPreferences.getString("Address", "NA");
			lSharedCode=lPreferences.getString("code","error");
			lSharedName=lPreferences.getString("name","error");
		}
		// A "code" of "error" is the preference default, meaning no user code is stored. Code 199
		// then shows a dialog, and the pipeline does not start.
		if(lSharedCode.compareToIgnoreCase("error")==0)
		{
			sendhandlerMessage(199,"Please logout and login again.Your system needs some updated values.");
		}
		else
		{
			// A null mark type is replaced by an empty string so the compareToIgnoreCase calls
			// below and in the worker threads have a value to compare.
			if(gMarktype==null)
			{
				gMarktype="";
			}

			final int lDay = svUtilities.getDay();
			final String lMonth = svUtilities.getMonth();
			final int lYear = svUtilities.getYear();

			TextView lViewText= (TextView)findViewById(R.id.txtDateCamera);
			lViewText.setText(svUtilities.getFormattedTime()+"\n "+lDay+"/"+lMonth+"/"+lYear);

			lViewText= (TextView)findViewById(R.id.txttimeCamera);
			lViewText.setText(gMarktype);


			lViewText= (TextView)findViewById(R.id.txtCameraAddress);
			// Newlines in the stored address are turned into commas so it shows as a single line.
			lViewText.setText(lAddress.replace("\n", ","));

			lViewText= (TextView)findViewById(R.id.txtCameraName);
			lViewText.setText(lSharedName);

			lViewText= (TextView)findViewById(R.id.txtCameraUIN);
			lViewText.setText(lSharedCode);
			// Location tagging skips the ESS post in sendESS, so its check box is hidden.
			if(gMarktype.compareToIgnoreCase("TagLocation")==0)
			{
				TextView lSendESS= (TextView)findViewById(R.id.chk_camera_ess);
				lSendESS.setVisibility(View.GONE);
			}
			// Only a fresh run starts the upload by itself. A restored activity in a later state
			// waits for the retry button.
			if(mCurrentState==0)
			{
				processCamera();
			}
		}
	}

	void processCamera()
	{
		// The WebView preview is posted to the UI thread while this worker thread goes on to the
		// network upload, which must stay off the UI thread.
		Thread t = new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						runOnUiThread(
								new Runnable()
								{
									@Override
									public void run()
									{
										final WebView lWebView = (WebView)findViewById(R.id.webViewData);
										lWebView.setVisibility(View.VISIBLE);
										lWebView.getSettings().setLoadWithOverviewMode(true);
										lWebView.getSettings().setUseWideViewPort(true);
										lWebView.getSettings().setSupportZoom(true);
										lWebView.getSettings().setBuiltInZoomControls(true);
										final File lImagePathFile = new File(mPath);
										if(lImagePathFile.exists())
										{
											// The CSS scales the image down to the view width. The
											// img tag points at the absolute local path of the
											// photo.
											String data="<style>img{display: inline; height: auto; max-width: 100%;}</style>";
											data=data+"<HTML><body><img  src=\"" + lImagePathFile.getAbsolutePath() + "\"/></body></HTML>";
											lWebView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8",null);
										}
									}
								}
								);
						{
							String lSharedCode=null;
							int lForceFace=0;
							final SharedPreferences lPreferences=gCameraActivy.getSharedPreferences("com.lordalix.cremica.app",MODE_PRIVATE);
							if(lPreferences!=null)
							{
								lSharedCode=lPreferences.getString("code","error");		
								lForceFace=lPreferences.getInt("forcefacedetection",0);
							}
							// Fixed at 1. It is only shown in the status text.
							int lfaces=1;
							// Code 5 disables the retry button so a second run cannot start while
							// this one is in progress.
							sendhandlerMessage(5, "Disable");
							sendhandlerMessage(1, "Sending Photo("+lfaces+").Kindly wait...");
							svGoogleTokenServer lTokenServer=new svGoogleTokenServer(gCameraActivy,mMessenger);
							// The server-side name is the complete date, the letter "A" and the
							// user code. A null result is treated as a failed upload.
							svMediaData lMediaData=lTokenServer.saveMediaOnServer(mPath, lSharedCode,svUtilities.getCompleteDate()+"A"+lSharedCode, "image/jpeg", false);
							if(lMediaData==null)
							{
								sendhandlerMessage(1, "Unable to send photo.Please Try Again.");
								sendhandlerMessage(6, "Enable");
							}
							else
							{
								mURLPath=lMediaData.mURL;
								sendhandlerMessage(1, "Photograph Sent.Saving on Server...");
								// The local photo is deleted only once the upload returns a
								// non-empty URL, so a retry can still upload it.
								try
								{
									File file = new File(mPath); 
									if(mURLPath.length()>0) file.delete();
								}catch(Exception e){}
								// An empty URL counts as a failure. The state stays 0 and the file
								// is kept, so a retry uploads the same photo again.
								if(mURLPath.length()<1)
								{
									sendhandlerMessage(1, "Unable to send photo.Please Try Again.");
									sendhandlerMessage(6, "Enable");
								}
								else
								{	
									// Code 2 ticks the photo check box. Code 7 makes the handler
									// call processAttendance, so the next step starts from the UI
									// thread on a new worker thread.
									mCurrentState=1;
									sendhandlerMessage(2,"Camera");
									sendhandlerMessage(7,"");
								}
							}
						}
					}
				});

		t.start();
	}

	void processAttendance()
	{
		Thread t = new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						sendhandlerMessage(5, "Disable");
						String lLatitude="0.0",lLongitude="0.0",lAddress="NA",lAccuracy="0",lSharedCode=null;
						String lSharedON=null,lSharedOC=null;
						// A missing "sssid" stays -1 and is sent as the string "-1".
						int lSharedSSSId=-1;
						SharedPreferences lPreferences=gCameraActivy.getSharedPreferences("com.lordalix.cremica.app",MODE_PRIVATE);
						if(lPreferences!=null)
						{
							lSharedOC=lPreferences.getString("dooutletcode","na");
							lSharedON=lPreferences.getString("dooutletname","na");
							lLatitude=lPreferences.getString("Latitude", "0.0");
							lLongitude=lPreferences.getString("Longitude", "0.0");
							lAccuracy=lPreferences.getString("Accuracy", "0");
							lAddress=lPreferences.getString("Address", "NA");
							lSharedSSSId=lPreferences.getInt("sssid",-1);
							lSharedCode=lPreferences.getString("code", "error");
							lPreferences.getString("name", "error");
						}
						if(gMarktype.compareToIgnoreCase("TagLocation")==0)
						{
							// lHeader and lQuantityList are parallel lists: each column name is
							// matched with the value at the same index. "date" and "time" are
							// added one after the other, and their two values follow in the same
							// order, so the 14 pairs stay aligned. Any insertion must keep both
							// lists in step.
							List<String> lQuantityList=new ArrayList<String>();
							List<String> lHeader=new ArrayList<String>();
							List<String> lCkeck = new ArrayList<String>(); 
							lHeader.add("outletcode");
							lQuantityList.add(lSharedOC);	
							lHeader.add("outletname");
							lQuantityList.add(lSharedON);
							lHeader.add("uin");
							lQuantityList.add(lSharedCode);
							lHeader.add("date");
							lHeader.add("time");
							lQuantityList.add(svUtilities.getCompleteDate());
							lQuantityList.add(svUtilities.getFormattedTime());
							lHeader.add("roid");
							lQuantityList.add(""+lSharedSSSId);		
							lHeader.add("latitude");
							lQuantityList.add(lLatitude);		
							lHeader.add("longitude");
							lQuantityList.add(lLongitude);	
							lHeader.add("accuracy");
							lQuantityList.add(lAccuracy);	
							lHeader.add("address");
							lQuantityList.add(lAddress);	
							lHeader.add("image");
							lQuantityList.add(mURLPath);
							lHeader.add("remarks");
							lQuantityList.add(gMarkMessage);
							lHeader.add("approvedby");
							lQuantityList.add("pending");
							lHeader.add("modifiedtime");
							lQuantityList.add("0");
							svGoogleTokenServer lToeknServer=new svGoogleTokenServer(gCameraActivy,mMessenger);
							// The "outletcode=" string selects the row for the update or insert,
							// and lCkeck is passed empty. A result of 1 is the only value treated
							// as success.
							int iresult=lToeknServer.updateInsertDataOnServer(svServerPaths.getLocationTaggingURL(gCameraActivy), "outletcode="+lSharedOC, lHeader, lQuantityList, lCkeck);
							// On a failed tag the retry button is enabled and the step stays to be done.
							if(iresult!=1)
							{
								sendhandlerMessage(1, "Unable to update Tagging Location ");
								sendhandlerMessage(6, "Enable");
								return;
							}
							// Code 3 ticks the attendance box and code 11 starts sendESS.
							mCurrentState=2;
							sendhandlerMessage(3,"Attendance");
							sendhandlerMessage(11,"");
						}
						else
						{
							// The user code is passed in two argument positions. A return of 1
							// moves on to the ESS step, and any other value leaves the state at 1
							// for a retry.
							int lAttendanceStatus=svMobileServer.setAttendancebyUser(mMessenger,mURLPath,mAttendanceCode, "Photograph Sent : "+gMarkMessage, gCameraActivy,gGPSData,lSharedCode,lSharedCode,gMarktype,gTarget);
							if(lAttendanceStatus==1)
							{
								mCurrentState=2;
								sendhandlerMessage(3,"Attendance");
								sendhandlerMessage(11,"");
							}
							else
							{
								sendhandlerMessage(1, "Unable to mark Attendance.");
								sendhandlerMessage(6, "Enable");
							}

						}
					}
				});
		t.start();
	}



	void sendESS()
	{
		Thread t = new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						sendhandlerMessage(5, "Disable");
						String lSharedCode="",lSharedFunding="";
						// Tagging has no ESS step. It moves straight to the message step through
						// code 8 and state 3.
						if(gMarktype.compareToIgnoreCase("TagLocation")==0)
						{
							sendhandlerMessage(8,"");
							mCurrentState=3;
						}
						else
						{
							try
							{
								SharedPreferences lPreferences=getSharedPreferences("com.lordalix.cremica.app",MODE_PRIVATE);
								boolean bUseOffline=false;
								String lOfflineData="NA";
								if(lPreferences!=null)
								{
									lSharedFunding=lPreferences.getString("funding", "error");
									lSharedCode=lPreferences.getString("code", "error");
									bUseOffline=lPreferences.getBoolean("UseOffline", false);
									lOfflineData=lPreferences.getString("OfflineData","");
								}

								String lURl;
								String response = "Attendance Posted Successfully";
								// Online mode calls SendAttendance with only the uin. Offline mode
								// calls SendAttendanceNew and appends a date and time as part of
								// the uin value.
								if(bUseOffline==false)
								{
									lURl = lPreferences.getString("attendanceportalorigin", "https://www.attendance-portal.example") + "/isa/SendAttendance.aspx?uin="+lSharedCode;
								}
								else
								{
									// The time is the text before the first "---" in OfflineData.
									// A time shorter than 8 characters gets one leading zero, for
									// example "9:05:00" becomes "09:05:00". An empty OfflineData
									// gives just "0".
									String lTimeOffline=lOfflineData.split("---")[0];
									if(lTimeOffline.length()<8)
									{
										lTimeOffline="0"+lTimeOffline;
									}
									// The %20 is an encoded space between the date and the time.
									String lData=lSharedCode+"&date="+svUtilities.getCompleteDateHypen()+"%20"+lTimeOffline;
									lURl = lPreferences.getString("attendanceportalorigin", "https://www.attendance-portal.example") + "/isa/SendAttendanceNew.aspx?uin="+lData;	
								}
								sendhandlerMessage(1, "Marking on ESS..");
								// The HTTP GET is sent only when the funding preference contains
								// "INTEX" in any case. Otherwise response keeps its initial
								// success text, so the step passes without a request.
								if  (lSharedFunding.toUpperCase().contains("INTEX"))
								{
									final HttpParams httpParams = new BasicHttpParams();
									httpParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
									final HttpClient gHTTPClient = new DefaultHttpClient(httpParams);
									HttpGet request = new HttpGet(lURl);
									ResponseHandler<String> handler = new BasicResponseHandler();
									response = gHTTPClient.execute(request, handler);
									response=response+"";
								}
								// "Data Already Exists" is treated like success, so a repeated
								// post does not block the pipeline.
								if (response.contains("Attendance Posted Successfully"))
								{
									sendhandlerMessage(10,"Attendance");
									sendhandlerMessage(8,"");
									mCurrentState=3;
								}
								else if (response.contains("Data Already Exists"))
								{
									sendhandlerMessage(10,"Attendance");
									sendhandlerMessage(8,"");
									mCurrentState=3;
								}
								else
								{
									sendhandlerMessage(1, "Unable to mark on ESS.");
									sendhandlerMessage(6, "Enable");
								}	
							}
							catch(Exception ex)
							{
								sendhandlerMessage(1, ex.getMessage());
								sendhandlerMessage(6, "Enable");
							}
						}
					}
				});

		t.start();
	}
	void sendMessagetoSSS()
	{
		Thread t = new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						String lAccuracy,lLatitude,lLongitude,lAddress,lSharedCode,lSSSName;
						sendhandlerMessage(5, "Disable");
						try
						{
							SharedPreferences lPreferences=getSharedPreferences("com.lordalix.cremica.app",MODE_PRIVATE);
							int lSharedSSSId=0;
							lLatitude=lLongitude="0.0";
							lAccuracy="0";
							lAddress="NA";
							lSharedCode=lSSSName=null;
							if(lPreferences!=null)
							{
								lLatitude=lPreferences.getString("Latitude", "0.0");
								lLongitude=lPreferences.getString("Longitude", "0.0");
								lAccuracy=lPreferences.getString("Accuracy", "0");
								lAddress=lPreferences.getString("Address", "NA");
								lSharedCode=lPreferences.getString("code", "error");
								lSSSName=lPreferences.getString("name", "error");
								lSharedSSSId=lPreferences.getInt("sssid",-1);
								lPreferences.getString("outletname", "error");
							}
							// Every path below, including the catch block, ends in state 4 and
							// hides the retry button. The result of saveNewMessage only reaches
							// the status text.
							if(gMarktype.compareToIgnoreCase("TagLocation")==0)	
							{
								String lMessage="Please approve my tagged location";
								int iResult=svMobileServer.saveNewMessage(mMessenger, lMessage, ""+lSharedSSSId,lSSSName,gCameraActivy);
								if(iResult==1)
								{
									sendhandlerMessage(1, "Tagging Completed.");
									mCurrentState=4;
									sendhandlerMessage(4,"Message");
									sendhandlerMessage(9,"");
								}
								else
								{
									sendhandlerMessage(1, "Tagging Completed.");
									mCurrentState=4;
									sendhandlerMessage(4,"Message");
									sendhandlerMessage(9,"");
								}	
								mCurrentState=4;
								sendhandlerMessage(4,"Message");
								sendhandlerMessage(9,"");	
							}
							else
							{
								// The location is comma-joined, for example latitude 12.9,
								// longitude 77.5, accuracy 10 and address NA give
								// "12.9,77.5,10,NA". This whole string is then one field of the
								// message.
								String lLocation=lLatitude+","+lLongitude+","+lAccuracy+","+lAddress;
								// The fields are joined with "---" in a fixed order: marker,
								// "ATTENDANCE", name, code, target, attendance code, time, mark
								// message, location, photo URL, sssid and mark type. Whatever
								// reads the message depends on this order.
								String lMessage="AUTOMATED$$PROCESS";
								lMessage=lMessage+"---"+"ATTENDANCE";
								lMessage=lMessage+"---"+lSSSName;
								lMessage=lMessage+"---"+lSharedCode;
								lMessage=lMessage+"---"+gTarget;
								lMessage=lMessage+"---"+mAttendanceCode;
								lMessage=lMessage+"---"+svUtilities.getTime();
								lMessage=lMessage+"---"+gMarkMessage;
								lMessage=lMessage+"---"+lLocation;
								lMessage=lMessage+"---"+mURLPath;
								lMessage=lMessage+"---"+lSharedSSSId;
								lMessage=lMessage+"---"+gMarktype;
								int iResult=svMobileServer.saveNewMessage(mMessenger, lMessage, ""+lSharedSSSId,lSSSName,gCameraActivy);
								if(iResult==1)
								{
									sendhandlerMessage(1, "Attendance Completed.");
									mCurrentState=4;
									sendhandlerMessage(4,"Message");
									sendhandlerMessage(9,"");
								}
								else
								{
									sendhandlerMessage(1, "Attendance Completed.");
									mCurrentState=4;
									sendhandlerMessage(4,"Message");
									sendhandlerMessage(9,"");
								}	
							}
						}
						catch(Exception ex)
						{
							sendhandlerMessage(1, "Attendance Completed.");
							mCurrentState=4;
							sendhandlerMessage(4,"Message");
							sendhandlerMessage(9,"");
						}
					}
				});
		t.start();
	}

	/**
	 * The keys here must match the ones read in the restore branch of onCreate. Otherwise a
	 * recreated activity loses its step or the uploaded URL.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("CameraPath",mPath);
		savedInstanceState.putString("URLPath",mURLPath);
		savedInstanceState.putInt("CurrentState",mCurrentState);
		savedInstanceState.putString("MarkType", gMarktype);
		savedInstanceState.putString("MarkMessage", gMarkMessage);
		savedInstanceState.putString("DayTarget", gTarget);
		savedInstanceState.putInt("AttendanceCode",mAttendanceCode);
		super.onSaveInstanceState(savedInstanceState);
	}
	private void createMessageHandler()
	{
		gMessageHandler=new Handler()
		{
			@Override
			public void handleMessage(Message msg2)
			{
				// arg1 carries the code, and the "message" entry in the data bundle carries the
				// text for codes 1 and 199.
				Bundle lData=msg2.getData();
				// arg1 selects the UI action or the next step of the pipeline
				switch(msg2.arg1)
				{
				case 199:
				{
					svUtils.dialogBox(gCameraActivy,lData.getString("message"),1);
					break;
				}
				case 1:
				{
					sendStatusMessage(lData.getString("message"));
					break;
				}
				case 4:
				{
					CheckBox bMessage=(CheckBox)findViewById(R.id.chk_camera_message);
					bMessage.setChecked(true);
					break;
				}
				case 10:
				{
					CheckBox bESS=(CheckBox)findViewById(R.id.chk_camera_ess);
					bESS.setChecked(true);
					break;
				}
				case 2:
				{
					CheckBox bCameraBox=(CheckBox)findViewById(R.id.chk_camera_sending_photograph);
					bCameraBox.setChecked(true);
					break;
				}
				case 3:
				{
					CheckBox bAttendance=(CheckBox)findViewById(R.id.chk_camera_attendance);
					bAttendance.setChecked(true);
					break;
				}
				case 9:
				{
					final Button bTryAgain=(Button)findViewById(R.id.btn_camera_retry);
					bTryAgain.setVisibility(View.GONE);
					break;
				}
				// Codes 7, 11 and 8 chain the pipeline. Each one starts the next step's worker
				// thread from the UI thread.
				case 7:
				{
					processAttendance();
					break;
				}
				case 6:
				{
					Button bTryAgainEnable=(Button)findViewById(R.id.btn_camera_retry);
					bTryAgainEnable.setEnabled(true);
					break;
				}
				case 5:
				{
					Button bTryAgain=(Button)findViewById(R.id.btn_camera_retry);
					bTryAgain.setEnabled(false);
					break;
				}
				case 8:
				{
					sendMessagetoSSS();
					break;
				}
				case 11:
				{
					sendESS();
					break;
				}
				}
			}
		};
	}

	public void onRetryClick(View view) {
		super.onAttachedToWindow();
		int id=view.getId();
		switch(id)
		{
		case R.id.btn_camera_retry:
		{
			// Resume from the step that has not completed yet
			if(mCurrentState==0)
			{
				processCamera();
			}
			else if(mCurrentState==1)
			{
				processAttendance();
			}
			else if(mCurrentState==2)
			{
				sendESS();
			}
			else if(mCurrentState==3)
			{
				sendMessagetoSSS();
			}
			break;
		}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The messenger reference is dropped when the activity is destroyed.
		mMessenger=null;
	}

	@Override
	public void sendStatusMessage(String pMessage)
	{
		// Shows the latest step status in the txtMessageStatus field, replacing the previous text.
		EditText lMessageBox=(EditText)findViewById(R.id.txtMessageStatus);
		lMessageBox.setText(pMessage);
	}



}
