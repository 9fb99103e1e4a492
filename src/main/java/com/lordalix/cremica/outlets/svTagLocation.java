/*
 * Captures the device's current GPS fix for an outlet, checks it, saves it to shared preferences,
 * and then hands off to the camera and svCameraActivity for a photo. Background threads handle the
 * Wi-Fi warm-up, the start-up load and validation. They mostly report back by posting numbered
 * messages through sendhandlerMessage to one Handler, which runs on the UI thread and updates
 * buttons, spinners, dialogs and the status box according to the number. The tag button starts the
 * flow: startDataupdate validates the fix, stores it and launches the camera with request code 3.
 * onActivityResult then compresses the photo at a date-stamped path and passes it on, together
 * with the mark type, target and attendance code taken from the launching intent or from saved
 * state.
 */
package com.lordalix.cremica.outlets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.attendance.svCameraActivity;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svLocationSearchOutletActivity;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The GPS helpers used here (getGPSEnabled, getNWGPSEnabled, getOnlyGPSEnabled, refreshGPS,
 * getGPSLocation, displayGPSParams) and gLocationValues are inherited, not defined in this class.
 */
public class svTagLocation extends svLocationSearchOutletActivity  {
    
	/**
	 * Distance text from the launching intent; when it is non-null, onCreate shows how far the
	 * user stands from the tagged spot.
	 */
	String gDistance;
	/**
	 * bOfflineMode is set by startDataupdate to the mode the pressed button chose.
	 */
	boolean bOfflineMode,bPJPCleared;
	/**
	 * Holds the fix restored from the intent or saved state, is overwritten by a fresh reading
	 * once tagging passes validation, and is written out again in onSaveInstanceState.
	 */
	svGPSData gGPSData;
    Messenger mMessenger;
    /**
     * Static, so each new instance replaces the handler; sendhandlerMessage always posts to the
     * most recently created one.
     */
    private static Handler gMessageHandler; 
    /**
     * Self-reference used as the Context from inside anonymous runnables and the handler.
     */
    svTagLocation mMarkActivity;
    String gMarktype;
    private String gTarget;
	private String gMessage;
	/**
	 * Zero on a fresh launch and restored from saved state; it is only forwarded to
	 * svCameraActivity.
	 */
	int mAttendanceCode;
    List<String> glStringValues = new ArrayList<String>();
    List<String> glHeaderValues = new ArrayList<String>();
    List<String> gStringValues = new ArrayList<String>();
    List<String> gHeaderValues = new ArrayList<String>();
    /**
     * Filled only by handler case 18, which adds a target or achievement row to it.
     */
    svTable mStockViewTable;
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_mark_attedance_gps);
        // Tagging reads no conveyance or remarks.
        findViewById(R.id.tableRowConveyance).setVisibility(View.GONE);
        findViewById(R.id.txt_visit_remarks).setVisibility(View.GONE);

        createMessageHandler();
        // Wraps the same handler; it is cleared in onDestroy.
        mMessenger = new Messenger(gMessageHandler);
        mMarkActivity=this;
        gGPSData = new svGPSData();
        gMessage ="";
        // Placeholder target kept only until the intent extras or saved state overwrite it.
        gTarget ="0";
        bOfflineMode=false;
        bPJPCleared=false;
		sendStatusMessage("Initializing GPS...");
		
		gLocationValues.clear();
		// Messages posted here are queued on the UI thread and handled after onCreate returns.
		// Message 7 disables the tag button so nothing can be tagged while GPS is off.
		if (false==this.getGPSEnabled()) {
			svUtils.dialogBox(mMarkActivity, "Please switch on your GPS.Then Go back to Main Menu and try again.",2);
			sendhandlerMessage(7, "ShowGPSAlert");
			sendStatusMessage("Please switch on your GPS n Try Again");
		} else {
			displayGPSParams();
			refreshGPS();
			// This is only a warning here; startDataupdate rejects tagging on the same condition.
			if (false==this.getNWGPSEnabled()) {
					sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
			}
			
			Spinner spinnerAssetName = (Spinner) (this.findViewById(R.id.spin_asset_assetname));
			spinnerAssetName.setOnItemSelectedListener(new svCustomItemSelector());
			// The asset spinner stays hidden; its listener only disables the tag button when
			// nothing is selected.
			spinnerAssetName.setVisibility(View.GONE);
			((TextView)findViewById(R.id.txt_mark_select)).setVisibility(View.GONE);
			// Ends by posting message 15, which runs refreshGPS on the UI thread.
			startTimerGPS();
			sendStatusMessage("");
		}
		gDistance="";
		// A fresh launch reads the intent extras; a recreated activity reads back what
		// onSaveInstanceState wrote.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			gMarktype=extras.getString("MarkType");
			gTarget=extras.getString("TargetDay");
			gDistance=extras.getString("Distance");
			mAttendanceCode=0;
			// A missing coordinate makes parseDouble throw NullPointerException and bad text makes
			// it throw NumberFormatException; either way all three values fall back to zero
			// together.
			try {
				gGPSData.setLatitude(Double.parseDouble(extras.getString("Latitude")));
				gGPSData.setLongitude(Double.parseDouble(extras.getString("Longitude")));
				gGPSData.setAccuracy(Double.parseDouble(extras.getString("Accuracy")));
			} catch (Exception e) {
				gGPSData.setLatitude(0);
				gGPSData.setLongitude(0);
				gGPSData.setAccuracy(0);
			}
			
		} else {
			gMarktype=savedInstanceState.getString("MarkType");
			gTarget=savedInstanceState.getString("TargetDay");
			mAttendanceCode=savedInstanceState.getInt("AttendanceCode");
			gMessage=savedInstanceState.getString("MarkMessage");
			// onSaveInstanceState always stores true, so a restored screen is always in offline
			// mode.
			bOfflineMode=savedInstanceState.getBoolean("UseOffline");
			// onSaveInstanceState never writes Distance, so after a restore this is null and the
			// distance dialog is skipped.
			gDistance=savedInstanceState.getString("Distance");
			try {
				gGPSData.setLatitude(Double.parseDouble(savedInstanceState.getString("Latitude")));
				gGPSData.setLongitude(Double.parseDouble(savedInstanceState.getString("Longitude")));
				gGPSData.setAccuracy(Double.parseDouble(savedInstanceState.getString("Accuracy")));
			} catch (Exception e) {
				gGPSData.setLatitude(0);
				gGPSData.setLongitude(0);
				gGPSData.setAccuracy(0);
			}
		}
			
		// For example, a Distance extra of "250" produces "Your Location is 250m away from Tagged
		// Location..." in a plain dialog through message 27.
		if (null!=gDistance) {
			//show how far the current location is from the tagged location
			sendhandlerMessage(27,"Your Location is "+gDistance
					+"m away from Tagged Location for this dealer.Pls mark at exact location or call RO after tagging outlet.");
		}
	
		// Despite the variable name, this is the offline-data spinner. Its adapter is backed by a
		// mutable ArrayList so that case 106 can call add() on it.
		Spinner spinnerAssetName = (Spinner) (this.findViewById(R.id.spin_offlinedata));
		String[] lMovementTypes={""};
		ArrayList<String> lMovementList = new ArrayList<String>();
		lMovementList.addAll( Arrays.asList(lMovementTypes) );
        ArrayList<String> lAssetList = new ArrayList<String>();
	    ArrayAdapter<String> mAssetNameAdapter = 
	            new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row, lAssetList);
	    try {
	    	spinnerAssetName.setAdapter(mAssetNameAdapter);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    ((Button)this.findViewById(R.id.btn_processleaves_accept)).setText("Tag");
        mStockViewTable = new svTable(mMarkActivity,100, R.id.layout_stock_table);
	    // Posted after the adapter is set, so case 106 finds a non-null adapter on the offline
	    // spinner.
	    sendhandlerMessage(106, "");
	    // The background thread only posts messages 3 and 6, so the first asset entry gets
	    // selected and the tag button enabled once the queue reaches them.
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

    	// Both messages are handled in this order on the UI thread: first the selection reset,
    	// then the tag button is enabled.
    	sendhandlerMessage(3, "");
    	sendhandlerMessage(6, "");
	}
	
	void startTimerGPS() {  // Turn on Wi-Fi, then refresh GPS after a second
        Thread t = new Thread(new Runnable() {
            public void run() {
            	WifiManager wifi = (WifiManager) mMarkActivity.getSystemService(Context.WIFI_SERVICE);
            	// Wi-Fi is only ever switched on here, never off.
            	if (wifi.isWifiEnabled() == false) {
                    wifi.setWifiEnabled(true);
            	}
            	try {
					// If the one-second wait is interrupted, the exception is printed and the
					// refresh is still requested.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				sendhandlerMessage(15, "Refresh.");
            }
        });
        t.start();
	}
	
    private void startDataupdate(boolean pisOffline) {  // Validate the location and save it in a separate thread
        Thread t = new Thread(new Runnable() {
            public void run() {
            	try {
                    // A throwaway reading used only for the checks below.
                    svGPSData lGPSdata=new svGPSData();
                    getGPSLocation(lGPSdata);
            		// The checks run in order and the first failure wins. Accuracy 0 fails, 350
            		// fails, and 120 passes on to the mock-location and network-location tests.
            		// Every rejection goes to case 17, which shows a dialog and disables the tag
            		// button.
            		if (0==lGPSdata.getAccuracy()) {
            			sendhandlerMessage(17, "Accuracy is zero.Check GPS and try again.");
            		} else if (lGPSdata.getAccuracy()>300) {
            			sendhandlerMessage(17, "Accuracy more than 300m not allowed.");
            		} else if (svUtils.isMockSettingsON(mMarkActivity)) {
                    	sendhandlerMessage(17, "Please switch off MOCK settings from Settings -> Developer Option.This can be used for marking Fake GPS Locations and hence is not supported.");
                    } else if (false==getNWGPSEnabled()) {
                    	sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
                    } else {
                    	bOfflineMode=pisOffline;
                    	SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
						SharedPreferences.Editor editor = prefs.edit();
						// The stored coordinates come from this second reading, taken after the
						// checks passed.
						getGPSLocation(gGPSData);
						String lAddress = ((TextView)findViewById(R.id.txt_mark_address)).getText().toString();
						// The preference is written as false whatever pisOffline is; only
						// bOfflineMode records the chosen mode.
						editor.putBoolean("UseOffline", false);
						editor.putString("Latitude", ""+gGPSData.getLatitude());
						editor.putString("Longitude", ""+gGPSData.getLongitude());
						editor.putString("Accuracy", ""+gGPSData.getAccuracy());
						editor.putString("Address", lAddress);
						// commit() writes synchronously, so the fix and address are on disk before
						// the camera opens.
						editor.commit();
						String outletname="";
						if (null!=prefs) {
							outletname=prefs.getString("outletname","error");
						}
						// The camera is launched directly from this worker thread.
						startCameraIntent();
					}

                } catch (Exception e) {
                	// Any exception in the block ends the attempt with a status-box message.
                	sendhandlerMessage(1, "Unable to update data.");
                }
            }
        });
        t.start();
    }
    

    
    public void startCameraIntent() {
		// A null directory is the only failure signal checked here.
		File lDirectory = svFileSystem.createDirectoy(svFileSystem.gGLOBALDIRECTORYNAME);
		if (lDirectory==null) {
			sendhandlerMessage(1, "Error getting Directory.Memory Card Problem.");
		} else {
	        Uri lCameraPath;
			try {
				String mediaStorageDir = lDirectory.getPath();
				// The file name is an eight-digit year-month-day stamp, so every photo taken on
				// the same day points at the same file.
				String timeStamp = new SimpleDateFormat("yyyyMMdd",Locale.US).format(new Date());
		        lCameraPath = Uri.fromFile(new File(mediaStorageDir+File. separator+timeStamp+".jpg"));
			} catch (Exception e) {
				sendhandlerMessage(1, "Memory card path not accessible."+e.getMessage());
				return;
			}
	        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,lCameraPath);
	        // Request code 3 is the only one onActivityResult acts on.
	        startActivityForResult(cameraIntent, 3); 
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent pIntent) {
		// A cancelled capture or any other request code leaves the screen unchanged.
		switch(requestCode) { 
		case (3) : { 
			if (resultCode == Activity.RESULT_OK) {
				sendhandlerMessage(1, "Extracting Path.");
				// Image captured and saved to fileUri specified in the Intent
				File lDirectory = svFileSystem.createDirectoy(svFileSystem.gGLOBALDIRECTORYNAME);
				if (lDirectory==null) {
					sendhandlerMessage(1, "Error getting Directory.Memory Card Problem.");
				} else {
					String lCameraPath;
					try {
						String mediaStorageDir = lDirectory.getPath();
						String timeStamp = new SimpleDateFormat("yyyyMMdd",Locale.US).format(new Date());
				        lCameraPath = mediaStorageDir+File. separator+timeStamp+".jpg";
					} catch (Exception e) {
						sendhandlerMessage(1, "Memory card path not accessible."+e.getMessage());
						return;
					}
					//compress and reduce file size
					sendhandlerMessage(1, "Compressing File.");
					// A returned height of 0 is treated as a picture too large to process, and the
					// hand-off is stopped.
					int lResolution=2;
					long lheight=svUtilities.decodeFile(lCameraPath, lResolution);
					if (0==lheight) {
						sendhandlerMessage(1, "Big Image.Change Camera resolution manually to 640X480");
					} else {
						sendhandlerMessage(1, "File Compressed.Processing...");
				        //All set..so show what to do next
						Intent intentAttendance = new Intent(this, svCameraActivity.class);
						intentAttendance.putExtra("CameraPath", lCameraPath);
						intentAttendance.putExtra("MarkType", gMarktype);
						intentAttendance.putExtra("MarkMessage", gMessage);
						intentAttendance.putExtra("DayTarget", gTarget);
						intentAttendance.putExtra("AttendanceCode",mAttendanceCode);
						this.startActivity(intentAttendance);
					}
				}
	        } 
			break;
	        }
		}
	}


	/**
	 * Shared click handler for the layout's buttons, dispatching on the id of the view that was
	 * clicked.
	 */
	public void OnMarkStoreOptions(View view) {
		super.onAttachedToWindow();
		int id = view.getId();
        switch(id) {
        case R.id.btn_Mark_offline: {  // Tag using offline mode
        	// Runs the same validation as the tag button, with the offline flag set.
        	startDataupdate(true);
        	break;
        }
        case R.id.btn_mark_status: {  // Show markout status report
            statuscheck();
        	break;
        }
        
        case R.id.btn_present_processrequest: {  // Refresh GPS
        	refreshGPS();
        	break;
        }
        case R.id.btn_processleaves_accept: {  // Process Tagging
        	// With GPS off an SMS is sent, but tagging still goes ahead to the validation thread,
        	// whose accuracy checks decide the outcome.
        	if (false==getGPSEnabled()) {
        		svUtilities.sendSMS(mMarkActivity,"Head office", "Please switch on your GPS.");
        		}
        	startDataupdate(false);
        	break;
        }
        }
	}
	
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only error code 2 is handled; all other codes leave the page as it is.
        if (errorCode == 2) {
            hideErrorPage(view);
        }
    }

    private void hideErrorPage(WebView view) {
        String customErrorPageHtml = "<html></html>";
        // Replaces the failed page with an empty HTML document.
        view.loadData(customErrorPageHtml, "text/html", null);
    }
   
    private void statuscheck() {
        //render the markout status report
    	String lMonth = svUtilities.getMonth();
    	int lYear = svUtilities.getYear();
    	String lSharedCode=null;
        Intent lIntent = null;
		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
		// If the code preference is missing the query becomes "uin=error".
		if (null!=prefs) {
			lSharedCode= prefs.getString("code","error");
		}
        lIntent = new Intent(this, svReportCombo.class);   
        // With getMonth giving M and getYear giving Y, the book is "visitreport_M_Y".
        lIntent.putExtra("Book", "visitreport_"+lMonth+"_"+lYear);
        lIntent.putExtra("Sheet", "Today");
        lIntent.putExtra("Query", "uin="+lSharedCode);
        lIntent.putExtra("Columnvalues", "Code,Total In  PJP,PJP Visits,Non PJP Visits,PJP Compliance %,10 Visits Done,Markout Status, Update Time");
        lIntent.putExtra("Selector", "");
        lIntent.putExtra("NoSelector", true);
        
        lIntent.putExtra("Title", "Markout Status");
        this.startActivity(lIntent);
    }
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// These keys mirror what onCreate reads back; coordinates are stored as text so they go
		// through the same parseDouble path.
		savedInstanceState.putString("MarkType", gMarktype);
		savedInstanceState.putString("MarkMessage", gMessage);
		savedInstanceState.putString("Latitude",""+gGPSData.getLatitude());
		savedInstanceState.putString("Longitude", ""+gGPSData.getLongitude());
		savedInstanceState.putString("Accuracy", ""+gGPSData.getAccuracy());
		savedInstanceState.putInt("AttendanceCode", mAttendanceCode);
		savedInstanceState.putString("TargetDay", gTarget);
		savedInstanceState.putBoolean("UseOffline", true);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Selecting an item does nothing; only an empty selection reacts, by disabling the tag button.
	 */
	public class svCustomItemSelector implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			Button lMark = (Button)findViewById(R.id.btn_processleaves_accept);
			lMark.setEnabled(false);
			
		}

		
	}
	private void createMessageHandler(){
        // A Handler built without a Looper binds to the thread that creates it, which here is the
        // UI thread. So handleMessage may touch views whichever thread posted the message.
        gMessageHandler = new Handler() {
            public void handleMessage(Message msg) {
            
                Bundle lData = msg.getData();

        		// Preferences are read again for every message.
        		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
                String lName="",lSharedCode=null,lSharedType=null;

        		if (null!=prefs) {
                    lName=prefs.getString("name","error");
                    lSharedCode=prefs.getString("code","error");
                    lSharedType=prefs.getString("type","error");
                }

        		// Without a stored login code, every message, whatever its number, only shows the
        		// re-login notice.
        		if (0==lSharedCode.compareToIgnoreCase("error")) {
        			sendStatusMessage("Please logout and login again.Your system needs some updated values.");
        		} else {
                    // The number comes from arg1, which is set by sendhandlerMessage.
                    switch(msg.arg1) {
                    case 1: {
                        sendStatusMessage(lData.getString("message"));
                        break;
	            	}
                    case 2: {
                        
                        // Appends the message text to the asset spinner's adapter.
                        Spinner spinnerAssetName = (Spinner) (findViewById(R.id.spin_asset_assetname));
                        ((ArrayAdapter<String>)spinnerAssetName.getAdapter()).add(lData.getString("message"));
                        break;
	            	}
                    case 3: {
                        
                    	Spinner spinnerAssetName = (Spinner) (findViewById(R.id.spin_asset_assetname));
            			// Selects the first entry of the asset spinner.
            			spinnerAssetName.setSelection(0); 
                        break;
                    }
                    case 4: {
                        Button lOption2 = (Button) (findViewById(R.id.btn_question_option2));
                        lOption2.setText(lData.getString("message"));
                        lOption2.setEnabled(true);
                        break;
                    }
                    case 5: {
                        Button lOption3 = (Button) (findViewById(R.id.btn_question_option3));
                        lOption3.setText(lData.getString("message"));
                        lOption3.setEnabled(true);
                        break;
                    }
                    case 6: {  // Enable tagging
                        Button lMark = (Button)findViewById(R.id.btn_processleaves_accept);
     			        lMark.setEnabled(true);
                        break;
                    }
                    case 7: {  // Disable tagging
                        Button lMark = (Button)findViewById(R.id.btn_processleaves_accept);
     			        lMark.setEnabled(false);
                        break;
                    }
                    // Case 8 has no break and falls into case 9000.
                    case 8: {
                    }
                    case 9000: {  // Reset the asset spinner with an empty list
                    	List<String> arrayList = new ArrayList<String>();
            			List<String> arrayFinalList = new ArrayList<String>();
         		    	try {
         		    		Spinner spinnerAssetName = (Spinner) (findViewById(R.id.spin_asset_assetname));
         		    		ArrayList<String> lStatusList = new ArrayList<String>();
         		    		// arrayFinalList is always empty here, so the spinner ends up with no
         		    		// entries.
         		    		lStatusList.addAll(arrayFinalList);
         				    ArrayAdapter<String> mStatusAdapter = 
         				            new ArrayAdapter<String>(mMarkActivity, R.layout.sv_layout_attendance_report_listview_row, lStatusList);
         	            	spinnerAssetName.setAdapter(mStatusAdapter);
    				    } catch (Exception e) {
    			    		System.out.println("on query submit: " );
    			    	} 
                        break;
                    }
                    // Enables the offline tag button.
                    case 9: {
                        Button lMark = (Button)findViewById(R.id.btn_Mark_offline);
     			        lMark.setEnabled(true);
    			        
                    	break;
                    }
                    case 15:{
                		refreshGPS();
                		break;
                	}
                	case 16:{
                		// Refreshes the network-location, GPS, Wi-Fi and Play-services labels from
                		// their live state.
                		TextView lGPS = (TextView)findViewById(R.id.txt_mark_nw);
                		if (getNWGPSEnabled()) {
                			lGPS.setText("NW GPS ON");
                		} else {
                			lGPS.setText("NW GPS OFF");
                		}
                			
                		lGPS = (TextView)findViewById(R.id.txt_mark_gps);
                		if (getOnlyGPSEnabled()) {
                			lGPS.setText("GPS ON");
                		} else {
                			lGPS.setText("GPS OFF");
                		}

                		lGPS = (TextView)findViewById(R.id.txt_mark_gps);
                		if (getOnlyGPSEnabled()) {
                			lGPS.setText("GPS ON");
                		} else {
                			lGPS.setText("GPS OFF");
                		}
                			
                		WifiManager wifi = (WifiManager) mMarkActivity.getSystemService(Context.WIFI_SERVICE);
                		lGPS = (TextView)findViewById(R.id.txt_mark_wifi);
                    	if (wifi.isWifiEnabled() == true) {
                    		lGPS.setText("Wi-FI ON");
                    	} else {
                    		lGPS.setText("Wi-FI OFF");
                    	}
                    	lGPS = (TextView)findViewById(R.id.txt_mark_googleplay);
                    	if (isGooglePlayServicesAvailable()) {
                    		lGPS.setText("GP ON");
                    	} else {
                    		lGPS.setText("GP OFF");
                    	}
                		// falls through to show the message and disable tagging
                	}
                	case 17:{
	            		svUtils.dialogBox(mMarkActivity, lData.getString("message"),3);
                    	Button lMark = (Button)findViewById(R.id.btn_processleaves_accept);
 			            lMark.setEnabled(false);
                		break;
	            	}
                	case 18:{
        				// For rsm and zsm user types no row is added.
        				if (0 == lSharedType.compareToIgnoreCase("rsm") || 0 == lSharedType.compareToIgnoreCase("zsm")) {
        					//do nothing
        				} else {
        					mStockViewTable.createRow();
        					// The row label depends on mark type: "MarkOut" gets the achievement
        					// label, and every other type gets the target label.
        					if (gMarktype.compareToIgnoreCase("MarkOut")==0) {
        						mStockViewTable.addView("Ach Day (Lakhs)",Color.BLACK);
        					} else {
        						mStockViewTable.addView("Target Day (Lakhs)",Color.BLACK);
        					}	
        					// The input uses the phone input type, which brings up a numeric
        					// keypad.
        					mStockViewTable.addEditViewNW("",Color.BLACK,InputType.TYPE_CLASS_PHONE);
        					mStockViewTable.addRow();
        				}
                		break;
	            	}
                	case 19:{
                    	Button lMark = (Button)findViewById(R.id.btn_processleaves_accept);
 			            lMark.setEnabled(false);
	            		svUtils.dialogBox(mMarkActivity, lData.getString("message"),2);
	            		break;
	            	}
                	case 27:{
	            		svUtils.dialogBoxNormal(mMarkActivity, lData.getString("message"));

	            		break;
	            	}
	            	case 106:{  // Load today's offline location data
                    	String lOfflineData="";
						int offlineCount=0;
	                	SharedPreferences preferences = mMarkActivity.getSharedPreferences("com.lordalix.cremica.app", 0);
						if (null!=preferences) {
							// Keys are suffixed with today's complete date, so only entries saved
							// today are shown.
							offlineCount = preferences.getInt("OfflineCountLocation"+svUtilities.getCompleteDate(),0);
							lOfflineData=preferences.getString("OfflineDataLocation"+svUtilities.getCompleteDate(), "");
						}
						if (offlineCount>0) {
							Button lMark = (Button)findViewById(R.id.btn_Mark_offline);
							lMark.setEnabled(true);
							TableRow lRow=(TableRow)findViewById(R.id.tableRowOffline);
							lRow.setVisibility(View.VISIBLE);//show the row as offline data exists
	            			Spinner spinner = (Spinner) (findViewById(R.id.spin_offlinedata));
	            			// Records are separated by "####" and fields by "###". For example,
	            			// "a###b###c###d" is shown as "c---a---d". Every record must have at
	            			// least four fields.
	            			String[] lValues=lOfflineData.split("####");
	            			if (null!=(ArrayAdapter<String>)spinner.getAdapter() ) {
	                			for (int i = 0; i < lValues.length; i++) {
	                				String[] lInnerValues=lValues[i].split("###");
                                    ((ArrayAdapter<String>)spinner.getAdapter()).add(lInnerValues[2]+"---"+lInnerValues[0]+"---"+lInnerValues[3]);
                                }
	            			}
						}
	            		break;
	            	}
			    	}
        		}
            }
        };
    }
    void sendMessage(final String pMessage, final String pTo) {
        Thread t = new Thread(new Runnable() {
            public void run() {
            }
        });
        t.start();
   }

	@Override
	public void sendhandlerMessage(int pId,String pMessage) {
		// Callable from any thread: the text goes under the "message" key and the id into arg1,
		// which the handler dispatches on.
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("message",pMessage);
		m.setData(b);
		m.arg1 = pId;
		gMessageHandler.sendMessage(m);
	}
	@Override
    protected void onDestroy() {

        super.onDestroy();
        
        // The static handler is left in place; only the messenger is released.
        mMessenger = null;  // Reset messenger
    }
	@Override
	public void sendStatusMessage(String pMessage) {
        // Writes the view directly, so callers must already be on the UI thread, as the handler
        // and onCreate are.
        EditText lMessageBox = (EditText)findViewById(R.id.txt_attendance_report_status);
        
        lMessageBox.setText(pMessage);
	}
	
}
