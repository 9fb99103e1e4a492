/*
 * Lets a user mark attendance (mark in or mark out) from a GPS fix, checked against an outlet
 * location fetched from a server. onCreate restores the mark type and coordinates, then
 * loadStockData fetches the tagged location on a worker thread and posts handler message 2, which
 * builds the form table. The accept button runs startDataupdate on a worker thread. It checks GPS
 * accuracy, distance and form input, may post stock or mark-out rows, then either opens the camera
 * for "Present" or sends the attendance directly. Worker threads report to the screen by posting
 * arg1-coded messages through sendhandlerMessage to the static handler. The camera result is
 * compressed and handed to svCameraActivity.
 */
package com.lordalix.cremica.attendance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.outlets.svTagLocation;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svLocationSearchOutletActivity;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svGPSUtilities;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svSharedPref;
import com.lordalix.cremica.utils.svUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class svMarkAttedanceGPS extends svLocationSearchOutletActivity {

	/**
	 * Static, so every instance shares it; createMessageHandler replaces it on each onCreate, and
	 * sendhandlerMessage always posts to the handler of the activity created last.
	 */
	private static Handler gMessageHandler; // To handle incoming messages
	/**
	 * gLatitude, gLongitude and gAccuracy hold the outlet's tagged location from the server (saved
	 * as the "Fixed" keys), all 0.0 when none is known; gGPSData holds the device's own fix.
	 */
	Double gAccuracy;
	svGPSData gGPSData;
	Double gLatitude;
	/**
	 * Lock flag read from the server's fifth value; when nonzero, an out-of-range mark shows a
	 * locked dialog instead of opening location tagging.
	 */
	int gLockcount;
	Double gLongitude;
	Messenger mMessenger;
	private String gMessage;
	String gMarktype;
	/**
	 * Status code chosen in startDataupdate (10, 11, 5, 21 or 3); it survives recreation and is
	 * passed on to the camera screen.
	 */
	int mAttendanceCode;
	svMarkAttedanceGPS mMarkActivity;

	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_mark_attedance_gps);
		// The status list, conveyance, remarks and Check Status of the shared layout are the iStar screen's: this form has its own.
		for (int lId : new int[] { R.id.txt_mark_select, R.id.spin_asset_assetname, R.id.tableRowConveyance, R.id.txt_visit_remarks, R.id.btn_mark_status })
			findViewById(lId).setVisibility(View.GONE);
		// The handler must exist before the Messenger wraps it and before the first
		// sendhandlerMessage call just below.
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		mMarkActivity = this;
		gGPSData = new svGPSData();
		gMessage = "";
		gLatitude = 0.0;
		gLongitude = 0.0;
		gAccuracy = 0.0;
		gLockcount = 0;
		sendStatusMessage("Initializing GPS...");
		gLocationValues.clear();

		// With GPS off, message 7 disables the accept button and the timer and refresh steps are
		// skipped, but the mark type and the server data are still loaded below.
		if ( !getGPSEnabled() ) {
			svUtils.dialogBox(mMarkActivity,"Please switch on your GPS.Then Go back to Main Menu and try again.",2);
			sendhandlerMessage(7, "ShowGPSAlert");
			sendStatusMessage("Please switch on your GPS n Try Again");
		} else {
			displayGPSParams();
			refreshGPS();

			if ( !getNWGPSEnabled() ){
				sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
			}

			Spinner spinnerassetName = (Spinner) findViewById(R.id.spin_asset_assetname);
			spinnerassetName.setOnItemSelectedListener(new svCustomItemSelector());

			findViewById(R.id.tableRowSpinner).setVisibility(View.GONE);
			// Waits in the background and then posts message 15, so refreshGPS runs again on the
			// UI thread about two seconds after start.
			startTimerGPS();
			sendStatusMessage("");
		}
		// On a fresh start the values come from the launching intent; coordinates arrive as
		// strings, and any parse failure, including a missing extra, resets all three to 0.0.
		if(savedInstanceState == null){
			Bundle extras = getIntent().getExtras();
			gMarktype = extras.getString("MarkType");
			mAttendanceCode = 0;
			gLockcount = 0;
			try {
				gGPSData.setLatitude(Double.parseDouble(extras.getString("Latitude")));
				gGPSData.setLongitude(Double.parseDouble(extras.getString("Longitude")));
				gGPSData.setAccuracy(Double.parseDouble(extras.getString ("Accuracy")));
			}
			catch (Exception lEx) {
				gGPSData.setLatitude(0.0);
				gGPSData.setLongitude(0.0);
				gGPSData.setAccuracy(0.0);
			}

		}
		else {
			// Restores after recreation; the keys have to match those written in
			// onSaveInstanceState.
			gMarktype = savedInstanceState.getString("MarkType");
			mAttendanceCode = savedInstanceState.getInt("AttendanceCode");
			gMessage = savedInstanceState.getString("MarkMessage");
			gLockcount = savedInstanceState.getInt("LockCount");

			try {
				gGPSData.setLatitude(Double.parseDouble( savedInstanceState.getString ("Latitude")));
				gGPSData.setLongitude(Double.parseDouble( savedInstanceState.getString ("Longitude")));
				gGPSData.setAccuracy(Double.parseDouble(savedInstanceState.getString ("Accuracy")));
			}
			catch (Exception lEx) {
				gGPSData.setLatitude(0.0);
				gGPSData.setLongitude(0.0);
				gGPSData.setAccuracy(0.0);
			}

			gLatitude = savedInstanceState.getDouble ("Fixedlatitude");
			gLongitude = savedInstanceState.getDouble ("Fixedlongitude");
			gAccuracy = savedInstanceState.getDouble ("FixedAccuracy");

		}
		// The table must exist before loadStockData, because that method's message 2 fills this
		// table with the form rows.
		mStockViewTable =  new svTable(mMarkActivity,100,R.id.layout_stock_table);
		loadStockData();
	}

	svTable mStockViewTable;


	List<String> glStringValues = new ArrayList<String>();
	List<String> glHeaderValues = new ArrayList<String>();
	/**
	 * Filled by getDatafromServer in loadStockData; values 1 to 4 are read as latitude, longitude,
	 * accuracy and lock count.
	 */
	List<String> gStringValues = new ArrayList<String>();
	List<String> gHeaderValues = new ArrayList<String>();


	/**
	 * Shows a progress dialog and fetches the outlet's tagged location on a worker thread; every
	 * screen update goes back through handler messages.
	 */
	private void loadStockData(){
		final ProgressDialog lDialog = new ProgressDialog(mMarkActivity);
		lDialog.setIndeterminate(true);
		lDialog.setMessage("Fetching Geo-Fencing Data..");
		lDialog.show();

		Thread t = new Thread(new Runnable() {
			public void run() {

				try
				{
					SharedPreferences prefs =  getSharedPreferences("com.lordalix.cremica.app", 0);
					/*Get location from server*/
					String lSharedType = prefs.getString ("type", "error");
					String lSharedOC = prefs.getString ("outletcode", "error");
					// The server is asked only when forcelocation is nonzero and the user type
					// contains "ISA"; otherwise the tagged location stays 0.0 and the distance
					// check never blocks.
					int lLocation = prefs.getInt ("forcelocation",0);
					if (lLocation != 0 &&  lSharedType.toUpperCase().contains("ISA")) {
						sendhandlerMessage(1, "Connecting to Server...");
						svGoogleTokenServer	lToeknServer = new svGoogleTokenServer(mMarkActivity,mMessenger);
						// The outlet code is quoted unless it starts with a digit, e.g. "A12"
						// gives outletcode="A12" and "512" gives outletcode=512.
						String lQuery = "outletcode=\"" + lSharedOC+"\"";
						if (Character.isDigit(lSharedOC.charAt(0)))
							lQuery = "outletcode=" + lSharedOC;

						int lStatus = lToeknServer.getDatafromServer(svServerPaths.getLocationURL(mMarkActivity),
								lQuery, gHeaderValues, gStringValues, "", false);

						// Statuses 1 and 2 count as a result; a second value of "na" means the
						// outlet has no tagged location.
						if (lStatus == 1 || lStatus == 2) {
							if( gStringValues.get (1).compareToIgnoreCase("na") == 0){
								gLatitude = 0.0;
								gLongitude = 0.0;
								gAccuracy = 0.0;

							}
							else
							{
								gLatitude = Double.parseDouble(gStringValues.get(1));
								gLongitude = Double.parseDouble(gStringValues.get(2));
								gAccuracy = Double.parseDouble(gStringValues.get(3));
								// The device fix is refreshed before the distance is computed, so
								// the shown distance (message 9) uses the current position.
								getGPSLocation(gGPSData);
								gLockcount = Integer.parseInt(gStringValues.get(4));
								double lDistance = svGPSUtilities.distanceBetweenTwoGPSPoints(gGPSData.getLatitude(), gGPSData.getLongitude(), gLatitude, gLongitude);
								sendhandlerMessage(9, "" +lDistance+ "m");
							}
						}
						else{
							sendhandlerMessage(1, "No location for outlet.");
							lDialog.dismiss();
						}
					}
					// Message 2 builds the form, 1 sets the status text and 6 enables the accept
					// button; the handler processes them in this order.
					sendhandlerMessage(2, "");
					sendhandlerMessage(1, "Please enter details and press update.");
					sendhandlerMessage(6, "");
					lDialog.dismiss();
				}
				catch (Exception lEx) {
					sendhandlerMessage(1, "Unable to get data.");

				}
			}
		});
		t.start();
	}


	/**
	 * Start Location Tagging
	 * @param pDistance
	 */
	void showLocationTagging(String pDistance)
	{
		// The current outlet code and name are copied into the "dooutlet" keys for the tagging
		// screen; commit writes them synchronously before that screen starts, and finish keeps
		// this screen from staying behind it.
		Intent lIntent = new Intent(this,svTagLocation.class);
		lIntent.putExtra("Distance", pDistance);
		lIntent.putExtra("MarkType", "TagLocation");
		SharedPreferences prefs =  getSharedPreferences("com.lordalix.cremica.app", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("dooutletcode", prefs.getString ("outletcode", "error"));
		editor.putString("dooutletname", prefs.getString ("outletname", "error"));
		editor.commit();
		startActivity(lIntent);
		finish();
	}


	void startTimerGPS(){

		// Switches Wi-Fi on if it is off, waits two seconds, then posts message 15; even if the
		// sleep is interrupted the refresh is still posted.
		Thread t = new Thread(new Runnable() {
			public void run() {
				WifiManager wifi = (WifiManager) mMarkActivity.getSystemService(
						Context.WIFI_SERVICE);
				/* Enable WI-FI if Not enabled */
				if (wifi.isWifiEnabled() == false)
				{
					wifi.setWifiEnabled(true);
				}
				try {
					Thread.sleep(2000); 
				} catch (InterruptedException e) {
					e.printStackTrace(); 
				}
				sendhandlerMessage(15,"Refresh.");

			}
		});
		t.start();
	}
	
	/**
	 * Runs the whole mark sequence on a worker thread; each failed check posts a message and ends
	 * the run without marking.
	 */
	private void startDataupdate()
	{

		Thread t = new Thread(new Runnable() {
			public void run() {
				try
				{
					if (svUtils.isMockSettingsON(mMarkActivity)) {
						 sendhandlerMessage(17,"Please switch off MOCK settings from Settings -> Developer Option.This can be used for marking Fake GPS Locations and hence is not supported.");
					}
					else if( !getNWGPSEnabled() ){
						sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
					}
					else{
						svGPSData lGPSdata = new svGPSData();
						getGPSLocation(lGPSdata);
						// Accuracy below 1.0 is treated as no fix (a new svGPSData reads 0.0);
						// only fixes from 1.0 to 300.0 m go on.
						if (lGPSdata.getAccuracy() < 1.0) {
							sendhandlerMessage(1, "Accuracy is zero.Refresh GPS and try again.");
						}
						else if (lGPSdata.getAccuracy() > 300.0) {
							sendhandlerMessage(1, "Accuracy more than 300m not allowed.");
						}

						else
						{
							String lSharedType = null;
							String lSharedCode  = null;
							String lSharedName   = null;

							int lSharedSSSId = 0;

							int lWithoutPhoto = 0;

							// The shared gGPSData is refreshed separately from the sample checked
							// above; it feeds the distance check and is stored as strings in
							// preferences together with the shown address.
							getGPSLocation(gGPSData);
							String lAddress = ((TextView)findViewById(R.id.txt_mark_address)).getText().toString();
							SharedPreferences prefs =  getSharedPreferences("com.lordalix.cremica.app", 0);
							SharedPreferences.Editor editor = prefs.edit();
							int lLocation = prefs.getInt ("forcelocation",0);
							editor.putString( "Latitude",""+ gGPSData.getLatitude());
							editor.putString( "Longitude",""+ gGPSData.getLongitude());
							editor.putString( "Accuracy",""+ gGPSData.getAccuracy());
							editor.putString( "Address", lAddress );
							editor.commit();

							String lWeekOff = "";
							if (prefs != null )
							{

								lSharedType = prefs.getString ("type", "error");
								lSharedCode  = prefs.getString ("code", "error");
								lSharedName   = prefs.getString ("name", "error");
								prefs.getString ("employeeid", "error");
								prefs.getString ("sheetstockurl", "error");

								lWithoutPhoto = prefs.getInt("allowwithoutphoto", -1);
								lWeekOff  = prefs.getString ("weekoff", "");
								prefs.getString ("funding", "error");
								prefs.getInt ("leaves",0);
								prefs.getInt ("compoff", 0);
								prefs.getString  ("outletname", "error");
								lSharedSSSId = prefs.getInt ("sssid", -1);

							}


							// When no tagged location is known, this measures against 0,0, but the
							// gLatitude > 0.0 test below keeps that distance from blocking the
							// mark.
							double lDistance = svGPSUtilities.distanceBetweenTwoGPSPoints(gGPSData.getLatitude(), gGPSData.getLongitude(), gLatitude, gLongitude);


							// The "error" default means the login step never stored a code.
							if (lSharedCode.compareToIgnoreCase("error") == 0 ) {
								sendhandlerMessage(17, "Please logout and login again.Your system needs some updated values.");
							}
							else{

								// The Spinner at view id 114 is read both by position and by its
								// selected text.
								Spinner spinnerStatus = (Spinner)findViewById(114);
								String lAttendance = ((Spinner)findViewById(114)).getSelectedItem().toString();
								int lStatusIndex = spinnerStatus.getSelectedItemPosition();
								// Position 1 is "Present Without Photo" in every option list built
								// in handler case 2, so it is refused unless allowwithoutphoto is
								// exactly 1.
								if( lWithoutPhoto != 1 && lStatusIndex == 1){
									sendhandlerMessage(1, "Without Photo Disabled.");

								}else{
									// Maps the shown text to a status code: Present 10, Present
									// Without Photo 11, Casual Leave 5, Comp-Off 21, Half Day 3;
									// text matching none of these keeps the spinner position.
									if (lAttendance.compareToIgnoreCase("Present") == 0 )
									{
										lStatusIndex = 10;
									}
									else if (lAttendance.compareToIgnoreCase("Present Without Photo") == 0 )
									{
										lStatusIndex = 11;
									}
									else
									if (lAttendance.compareToIgnoreCase("Casual Leave") == 0 )
									{
										lStatusIndex = 5;
									}
									else
									if (lAttendance.compareToIgnoreCase("Comp-Off") == 0 )
									{
										lStatusIndex = 21;
									}
									else
									if (lAttendance.compareToIgnoreCase("Half Day") == 0 )
									{
										lStatusIndex = 3;
									}

									//If Status out of Bound and Location mandatory then prompt for location
									if ( lStatusIndex == 10 && lLocation != 0 && lSharedType.toUpperCase().contains("ISA") && lDistance > 300.0 &&
											gLatitude >0.0 && lDistance > gGPSData.getAccuracy()+gAccuracy+300.0 ){
										// Two decimals, e.g. 412.3456 becomes "412.35".
										String formattedData = String.format("%.02f", lDistance);
										// An unlocked location lets the user re-tag the outlet; a
										// locked one only shows dialog 18.
										if (gLockcount == 0 )
											showLocationTagging(formattedData);
										else
											sendhandlerMessage(18,"Your Location is locked and you are "+ formattedData +"m away from Tagged Location for this dealer.Pls contact HO for unlocking.");
									} 
									else{
										// Stored before the remaining checks so that the camera
										// result can pass the code on to svCameraActivity.
										mAttendanceCode = lStatusIndex;

										// Comp-off is refused when today's weekday name equals the
										// stored week-off day.
										if( svUtilities.getDayofWeekString().compareToIgnoreCase(lWeekOff) == 0 && lStatusIndex == 21 )
											sendhandlerMessage(1, "Cannot take Comp-off on Week-Off.Week-Off is Automatic.");
									
										else if( gMarktype.compareToIgnoreCase("Markin") == 0 && lStatusIndex == 3 )
											sendhandlerMessage(1, "Cannot mark half day during mark in.");
									
										else{

											String lMessage = ((TextView)findViewById(117)).getText().toString();
											gMessage = lMessage;
											// A message is required for every status except
											// Present.
											if( lMessage.length() < 1 && lStatusIndex != 10){
												sendhandlerMessage(1, "Please enter details in message.");
											} else {

												// TSM users marking in must enter stock: one value
												// of one to three characters for each model not
												// named "None".
												if( gMarktype.compareToIgnoreCase("MarkOut") != 0 &&  lSharedType.compareToIgnoreCase("TSM") == 0 ){

													sendhandlerMessage(1, "Updating Stock.");
													List<String> lStringList = new ArrayList<String>();
													List<String> lHeader = new ArrayList<String>();
													List<String> lCkeck = new ArrayList<String>();
													svSharedPref lPref = new svSharedPref(mMarkActivity);
													String lModelList = lPref.getValue("stockmodels");
													String [] lModels = lModelList.split(",");
													int lRow = 0;

													for(int i=0;i < lModels.length;i++ ){
														if (lModels[i].compareToIgnoreCase("None") != 0 ){
															// The view id 123 + lRow*3 is the id used for the stock
															// EditText of the lRow-th shown model. The rows built in handler
															// case 2 have to assign ids in this same pattern,
															// and the models must be split from stockmodels in
															// the same order. "None" entries are skipped in both
															// places and build no row, so lRow counts only the
															// rows that were built.
															String lValue = ((EditText)findViewById(123+(lRow++)*3)).getText().toString();

															if( lValue.length() < 1){
																sendhandlerMessage(1, "Please enter stock.");
																return;
															}
															if( lValue.length() > 3){
																sendhandlerMessage(1, "Cannot be more than 3 digits.");
																return;
															}
															// The column name uses i + 1, not lRow, so it keeps
															// the model's position in stockmodels; "A,None,B"
															// gives model1 and model3.
															lHeader.add("model"+(i+1));
															lStringList.add(lValue);
														}
													}
													// The row is keyed by "uin=" plus the user code; any
													// result other than 1 ends the run before attendance
													// is sent.
													lHeader.add("uin");
													lStringList.add(lSharedCode);
													lHeader.add("date");
													lStringList.add(svUtilities.getCompleteDate());
													lHeader.add("modifiedtime");
													lStringList.add("0");

													svGoogleTokenServer	lToeknServer = new svGoogleTokenServer(mMarkActivity,mMessenger);
													svSharedPref lPrefs = new svSharedPref(mMarkActivity);
													String lStockURLSheet = lPrefs.getValue("sheetstockurl");
													if( lToeknServer.updateInsertDataOnServer(lStockURLSheet, "uin="+lSharedCode, lHeader, lStringList, lCkeck) != 1)
													{
														sendhandlerMessage(1, "Unable to update stock on server.Try Again.");
														return;
													}
													else{
														sendhandlerMessage(1, "Stock Updated On server.");
													}


												}

												// For mark-out the type only has to contain "TSM",
												// while the stock check above needs it to equal
												// "TSM"; service text shorter than three characters
												// or an unchosen sales value stops the run.
												if( gMarktype.compareToIgnoreCase("MarkOut") == 0 && lSharedType.contains("TSM")  ){
													String lService = ((TextView)findViewById(120)).getText().toString();
													if( lService.length() < 3 ){
														sendhandlerMessage(1, "Enter Service issue.Type None is no issue.");
														return;
													}
													String lSales = ((Spinner)findViewById(123)).getSelectedItem().toString();
													if( lSales.compareToIgnoreCase("Please Select") == 0 ){
														sendhandlerMessage(1, "Enter Sales.");
														return;
													}

													sendhandlerMessage(1, "Updating Markout Data");
													List<String> lStringList = new ArrayList<String>();
													List<String> lHeader = new ArrayList<String>();
													List<String> lCkeck = new ArrayList<String>();
													lHeader.add("uin");
													lStringList.add(lSharedCode);
													lHeader.add("date");
													lStringList.add(svUtilities.getCompleteDate());
													lHeader.add("service");
													lStringList.add(lService);
													lHeader.add("sales");
													lStringList.add(lSales);
													lHeader.add("modifiedtime");
													lStringList.add("0");

													svGoogleTokenServer	lToeknServer = new svGoogleTokenServer(mMarkActivity,mMessenger);
													// Any insert result other than 1 stops the run, so
													// no attendance is sent without the mark-out row.
													if( lToeknServer.insertDataInServer("https://spreadsheets.google.com/feeds/list/YOUR_SPREADSHEET_KEY/1/private/full", "", lHeader, lStringList) != 1)
													{
														sendhandlerMessage(1, "Unable to update markout data on server.Try Again.");
														return;
													}
													else{
														sendhandlerMessage(1, "Markout Data Updated On server.");
													}				

												}

												// Present (10) goes on to a photo; every other
												// status is posted directly, and on success an
												// approval message is sent to the user stored under
												// sssid.
												if ( lStatusIndex == 10 )
													startCameraIntent(lStatusIndex);
												else {

													if (svMobileServer.setAttendancebyUser(mMessenger,
															"",
															lStatusIndex,
															gMessage,
															mMarkActivity,
															null,
															lSharedCode,
															lSharedCode,
															gMarktype,
															"All") == 1 )
													{

														if (svMobileServer.saveNewMessage(mMessenger, "Present("+svUtils.getAttendanceString(lStatusIndex)+")."+gMessage+" .Please approve", ""+lSharedSSSId , lSharedName,mMarkActivity) == 1)
															sendhandlerMessage(1, "Record logged.Thank you.");
														else{
															sendhandlerMessage(1, "Attendance Marked .Unable to send message");
														}
													}
													else {
														sendhandlerMessage(1, "Unable to send information.Try Again..");
													}
												}
											}
										}
									}
								}

							}
						}
					}
				}
				catch (Exception lEx)
				{
					sendhandlerMessage(1, "Unable to update data.");

				}
			}
			});
			t.start();

	}

	/**
	 * The photo path is the app directory plus today's date as yyyyMMdd plus ".jpg", so each day
	 * has one file name and a second capture that day writes to the same file.
	 */
	public void startCameraIntent(int pAttendanceCode) {

		File lDirectory = svFileSystem.createDirectoy(svFileSystem.gGLOBALDIRECTORYNAME);
		if ( lDirectory == null) {
			sendhandlerMessage(1, "Error getting Directory.Memory Card Problem.");
			return;
		}
		Uri lCameraPath;
		try {

			String mediaStorageDir = lDirectory.getPath();
			String timeStamp = new SimpleDateFormat("yyyyMMdd",
					Locale.US).format(new Date());
			lCameraPath = Uri.fromFile(new File(mediaStorageDir +File.separator+timeStamp+ ".jpg"));
		}
		catch (Exception lEx) {
			sendhandlerMessage(1, "Memory card path not accessible." + lEx.getMessage());
			return;
		}

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, lCameraPath);
		// Request code 3 is the one onActivityResult handles.
		startActivityForResult(cameraIntent, 3);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent pIntent) { 
		// Only a successful capture with request code 3 is processed; cancelled captures and other
		// codes do nothing.
		switch (requestCode) {
		case 3:
			if(resultCode == Activity.RESULT_OK){
				sendhandlerMessage(1,"Extracting Path.");
				File lDirectory = svFileSystem.createDirectoy(svFileSystem.gGLOBALDIRECTORYNAME);
				if ( lDirectory == null) {
					sendhandlerMessage(1, "Error getting Directory.Memory Card Problem.");
					return;
				}
				String lCameraPath;
				try {

					// The path is rebuilt with the same date format as in startCameraIntent; both
					// must stay in step, or the file taken cannot be found.
					String mediaStorageDir = lDirectory.getPath();
					String timeStamp = new SimpleDateFormat("yyyyMMdd",
							Locale.US).format(new Date());
					lCameraPath = mediaStorageDir +File.separator+timeStamp+ ".jpg";


				}
				catch (Exception lEx) {
					sendhandlerMessage(1, "Memory card path not accessible." + lEx.getMessage());
					return;
				}

				sendhandlerMessage(1,"Compressing File.");
				int lResolution = 2;
				long lheight = svUtilities.decodeFile(lCameraPath, lResolution);
				// A result of 0 from decodeFile is taken to mean the image is too large, and the
				// user is asked to lower the camera resolution.
				if( 0 == lheight){
					sendhandlerMessage(1, "Big Image.Change Camera resolution manually to 640X480");
					return;
				}
				sendhandlerMessage(1,"File Compressed.Processing...");
				Intent intentAttendance = new Intent(this,svCameraActivity.class);
				intentAttendance.putExtra("CameraPath",lCameraPath);
				intentAttendance.putExtra("MarkType",gMarktype);
				intentAttendance.putExtra("MarkMessage",gMessage);
				intentAttendance.putExtra("AttendanceCode",mAttendanceCode);
				startActivity(intentAttendance);
			}
			break;

		default:
			break;

		}

	}



	/**
	 * The refresh button re-reads GPS; the accept button sends an SMS to head office when GPS is
	 * off and still starts the update, which runs its own checks.
	 */
	public void OnMarkStoreOptions(View view) {
		super.onAttachedToWindow();

		int id=view.getId();
		switch(id)
		{
		case R.id.btn_present_processrequest:
		{
			refreshGPS();
		}

		break;
		case R.id.btn_processleaves_accept:
		{
			if( !getGPSEnabled() ) {
				svUtilities.sendSMS(mMarkActivity,"Head office","Please switch on your GPS.");
			}
			startDataupdate();
		}

		break;

		}


	}


	/**
	 * Only error code 2 is handled: the failed page is replaced by an empty HTML document.
	 */
	public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
		if (errorCode == 2) {       
			hideErrorPage(view);
		}       
	}  

	private void hideErrorPage(WebView view) {
		String customErrorPageHtml = "<html></html>";
		view.loadData(customErrorPageHtml, "text/html", null);

	}



	/**
	 * Device coordinates are saved as strings and the tagged location as doubles, matching how
	 * onCreate reads each of them back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		savedInstanceState.putString("MarkType", gMarktype);
		savedInstanceState.putString("MarkMessage",gMessage);
		savedInstanceState.putString( "Latitude",""+ gGPSData.getLatitude());
		savedInstanceState.putString( "Longitude",""+ gGPSData.getLongitude());
		savedInstanceState.putString( "Accuracy",""+ gGPSData.getAccuracy());
		savedInstanceState.putInt ("AttendanceCode", mAttendanceCode);
		savedInstanceState.putDouble( "Fixedlatitude",gLatitude);
		savedInstanceState.putDouble( "Fixedlongitude",gLongitude);
		savedInstanceState.putDouble( "FixedAccuracy",gAccuracy);
		savedInstanceState.putInt ("LockCount", gLockcount);
		super.onSaveInstanceState(savedInstanceState);

	}

	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there; arg1 selects the action
	 * and any text arrives under "message".
	 */
	private void createMessageHandler()
	{

		gMessageHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Bundle lData = msg.getData();
				switch(msg.arg1)
				{

				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				case 2:
				{

					WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
					/* Enable WI-FI if Not enabled */
					if (wifi.isWifiEnabled() == false)
					{
						wifi.setWifiEnabled(true);
					}

					SharedPreferences prefs =  getSharedPreferences("com.lordalix.cremica.app", 0);
					String lSharedCode = null;
					String lSharedName  = null;
					String lSharedType  = null;
					String lSharedOutletName   = null;

					int lLeaves = 0;
					int lCompLeaves = 0;
					String lWeekOff = "";
					if (prefs != null )
					{

						lSharedCode  = prefs.getString ("code", "error");
						lSharedName   = prefs.getString ("name", "error");
						// The type comes from "internaltype" here, while startDataupdate reads
						// "type"; which stock or mark-out rows appear depends on this value.
						lSharedType  = prefs.getString ("internaltype", "error");
						lWeekOff  = prefs.getString ("weekoff", "");
						lLeaves = prefs.getInt ("leaves",0);
						lCompLeaves = prefs.getInt ("compoff", 0);
						lSharedOutletName   = prefs.getString ("outletname", "error");

					}

					int lDay = svUtilities.getDay();
					String lMonth = svUtilities.getMonth();
					int lYear = svUtilities.getYear();

					mStockViewTable.createRow();
					mStockViewTable.addView("Date  ",Color.BLACK);
					mStockViewTable.addView("Date :"+ lDay+"/"+lMonth+"/"+lYear,Color.BLACK);
					mStockViewTable.addRow();
					mStockViewTable.createRow();
					mStockViewTable.addView("Name  ",Color.BLACK);
					mStockViewTable.addView(lSharedName,Color.BLACK);
					mStockViewTable.addRow();
					mStockViewTable.createRow();
					mStockViewTable.addView("Store  ",Color.BLACK);
					mStockViewTable.addView(lSharedOutletName ,Color.BLACK);
					mStockViewTable.addRow();
					mStockViewTable.createRow();
					mStockViewTable.addView("Code  ",Color.BLACK);
					mStockViewTable.addView(lSharedCode ,Color.BLACK);
					mStockViewTable.addRow();


					// Later tests override earlier ones. Leaves > 0 with no comp-offs drops
					// Comp-Off; no balance or a week-off day keeps only three options; comp-offs
					// with no leaves drops Casual Leave; mark-out always ends with three.
					String []lOptions = {"Present","Present Without Photo","Casual Leave","Comp-Off","Half Day"};

					if( lLeaves >0 && lCompLeaves == 0 ) {
						String []lOptions1 ={"Present","Present Without Photo","Casual Leave","Half Day"};
						lOptions =lOptions1;
					}
					if( ( lLeaves == 0 && lCompLeaves == 0 ) || svUtilities.getDayofWeekString().compareToIgnoreCase(lWeekOff)== 0 ) {
						String []lOptions1 ={"Present","Present Without Photo","Half Day"};
						lOptions =lOptions1;
					}
					if( lLeaves == 0 && lCompLeaves >0 ) {
						String []lOptions1 ={"Present","Present Without Photo","Comp-Off","Half Day"};
						lOptions =lOptions1;
					}

					if ( gMarktype.compareToIgnoreCase("MarkOut") == 0 ) {
						String []lOptions1 ={"Present","Present Without Photo","Half Day"};
						lOptions =lOptions1;

					}

					mStockViewTable.createRow();
					mStockViewTable.addView("Status  ",Color.BLACK);
					mStockViewTable.addComboBox(lOptions,-1);
					mStockViewTable.addRow();

					mStockViewTable.createRow();
					mStockViewTable.addView("Message ",Color.BLACK);

					mStockViewTable.addEditView("",Color.BLACK);
					mStockViewTable.addRow();


					

					// One numeric entry row is added for each model not named "None", in the
					// stockmodels order that startDataupdate reads back.
					if (gMarktype.compareToIgnoreCase("MarkOut") != 0 && lSharedType.contains("TSM")){

						mStockViewTable.createRow();
						mStockViewTable.addView("Stock Entry",Color.BLACK,2);
						mStockViewTable.addRow();

						svSharedPref lPref = new svSharedPref(mMarkActivity);
						String lModelList = lPref.getValue("stockmodels");
						String [] lModels = lModelList.split(",");

						for(int i=0;i < lModels.length;i++ ){
							if (lModels[i].compareToIgnoreCase("None") != 0 ){
								mStockViewTable.createRow();
								mStockViewTable.addView(lModels[i],Color.BLACK);
								mStockViewTable.addEditViewN("",Color.BLACK);
								mStockViewTable.addRow();

							}
						}
					}

					if ( gMarktype.compareToIgnoreCase("MarkOut") == 0 && lSharedType.contains("TSM")) {

						mStockViewTable.createRow();
						mStockViewTable.addView("Service Issue",Color.BLACK);
						mStockViewTable.addEditView("",Color.BLACK);
						mStockViewTable.addRow();

						String [] lOptions1 = {"Please Select","Zero Sales","Non-Zero Sales"};
						mStockViewTable.createRow();
						mStockViewTable.addView("Sales",Color.BLACK);
						mStockViewTable.addComboBox(lOptions1,Color.BLACK);
						mStockViewTable.addRow();

					}


					// Stays "na" when the package info cannot be found.
					String version = "na";
					try {
						PackageInfo pInfo = mMarkActivity.getPackageManager().
								getPackageInfo(mMarkActivity.getPackageName(), 0);
						version = pInfo.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					mStockViewTable.createRow();
					mStockViewTable.addView("App Version  ",Color.BLACK);
					mStockViewTable.addView(version,Color.BLACK);
					mStockViewTable.addRow();
				}
				break;
				case 3:
				{

					Spinner spinnerassetName = (Spinner) findViewById(R.id.spin_asset_assetname);
					spinnerassetName.setSelection(0);
				}
				break;
				case 4:
				{
					Button lOption2 = (Button) findViewById(R.id.btn_question_option2);
					lOption2.setText(lData.getString("message"));
					lOption2.setEnabled(true);
				}
				break;
				case 5:
				{
					Button lOption3 = (Button) findViewById(R.id.btn_question_option3);
					lOption3.setText(lData.getString("message"));
					lOption3.setEnabled(true);

					
				}
				break;

				case 6:
				{
					Button lMark = (Button) findViewById(R.id.btn_processleaves_accept);
					lMark.setEnabled(true);
				}
				break;
				
				case 7:
				{
					Button lMarkOff = (Button) findViewById(R.id.btn_processleaves_accept);
					lMarkOff.setEnabled(false);
				}
				break;
			

				case 18:
				{
					svUtils.dialogBoxNormal(mMarkActivity, lData.getString("message"));
				}
				break;


				// Both codes set an adapter over an always-empty list, which clears the hidden
				// asset spinner.
				case 8:
				case 9000:
				{

					ArrayList <String> arrayList = new ArrayList<String>();
					ArrayList<String> arrayFinalList = new ArrayList<String>();

					try {
						Spinner spinnerassetName = (Spinner) findViewById(R.id.spin_asset_assetname);

						ArrayList<String> lStatusList = new ArrayList<String>() ;

						lStatusList.addAll(arrayFinalList);
						ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(mMarkActivity, R.layout.sv_layout_attendance_report_listview_row
								,lStatusList);
						spinnerassetName.setAdapter(mStatusAdapter);
					}
					catch(Exception lEx)
					{
						System.out.println("on query submit: ");
					}	
				}
				break;
			case 9:
				{
					TextView lDis = (TextView) findViewById(R.id.txt_Mark_Distance);
					lDis.setText(lData.getString("message"));
				}

				break;
			
			// Posted by the timer thread so that refreshGPS runs on the UI thread.
			case 15:
			{
				refreshGPS();
			}
			break;
			// Updates the provider, Wi-Fi and Play services indicators before the message dialog
			// is shown.
			case 16:
			{
				TextView lGPS = (TextView) findViewById(R.id.txt_mark_nw);
				if ( getNWGPSEnabled())
					lGPS.setText("NW GPS ON");
				else
					lGPS.setText("NW GPS OFF");

				lGPS = (TextView) findViewById(R.id.txt_mark_gps);
				if ( getOnlyGPSEnabled() )
					lGPS.setText("GPS ON");
				else
					lGPS.setText("GPS OFF");

				lGPS = (TextView) findViewById(R.id.txt_mark_gps);
				if ( getOnlyGPSEnabled() )
					lGPS.setText("GPS ON");
				else
					lGPS.setText("GPS OFF");
				WifiManager wifi = (WifiManager) mMarkActivity.getSystemService(Context.WIFI_SERVICE);
				lGPS = (TextView) findViewById(R.id.txt_mark_wifi);
				if (wifi.isWifiEnabled()) 
					lGPS.setText("Wi-FI ON");
				else
					lGPS.setText("Wi-FI OFF");

				lGPS = (TextView) findViewById(R.id.txt_mark_googleplay);
				if ( isGooglePlayServicesAvailable() )
					lGPS.setText("GP ON");
				else
					lGPS.setText("GP OFF");

			}
			// falls through to show the message dialog
			case 17:
			{
				svUtils.dialogBox(mMarkActivity, lData.getString("message"),3);
			}
			break;
			}
		}
		};


	}

	void sendMessage(String pMessage, String pTo) {

		Thread t = new Thread(new Runnable() {
			public void run() {

			}
		});
		t.start();

	}
	/**
	 * Truncates to two decimals rather than rounding: 123.4567 becomes 12345 and then 123.45; any
	 * failure shows "na".
	 */
	@Override
	protected void setDistance() {
		try {

			getGPSLocation(gGPSData);
			double lDistance = svGPSUtilities.distanceBetweenTwoGPSPoints(gGPSData.getLatitude(), gGPSData.getLongitude(), gLatitude, gLongitude);
			int lDis = (int) (lDistance*100);
			lDistance = lDis/100.0;
			sendhandlerMessage(9, ""+lDistance+"m");
		}
		catch (Exception e) {
			sendhandlerMessage(9, "na");
		}
	}

	/**
	 * Callable from any thread; the message is queued to the static handler, which runs it on the
	 * thread that created that handler.
	 */
	@Override
	public void sendhandlerMessage(int pId, String pMessage)
	{
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("message", pMessage);
		m.setData(b);
		m.arg1 = pId;
		gMessageHandler.sendMessage(m);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();  
		mMessenger = null;
	}

	/**
	 * Writes straight to the view, so it must run on the UI thread; worker threads post message 1
	 * instead.
	 */
	@Override
	public void sendStatusMessage(String pMessage) {
		EditText lMessageBox = (EditText) findViewById(R.id.txt_attendance_report_status);
		lMessageBox.setText(pMessage);
	}

	/**
	 * Listener for the hidden asset spinner; only the empty-selection case acts, by disabling the
	 * accept button.
	 */
	public class svCustomItemSelector implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int pos, long id) {
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			((Button) findViewById(R.id.btn_processleaves_accept)).setEnabled(false);
		}
	}


}
