/*
 * Collects an outlet enrollment form, checks it against GPS state and per-field rules, and uploads
 * it with one or two photos through svGoogleTokenServer on a background thread. Work that must
 * touch the screen is posted as numbered messages through sendhandlerMessage to a handler built on
 * the UI thread, whose switch on arg1 shows status text, toggles buttons and fields, or fills the
 * offline spinner. Photos are taken or picked via selectImage, then scaled and saved in
 * onActivityResult under a path built from the name "vcard" or "scannedcheck". AddStorelStoreVisit
 * builds paths from the same names when it queues files for upload. gPhotoID ties the chosen
 * button to the returned image and is kept in the instance state.
 */
package com.lordalix.cremica.dealeruniverse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svLocation.svLocationAddressDefault;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svSharedPref;
import com.lordalix.cremica.utils.svUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity extending svLocationAddressDefault, from which it inherits the GPS helpers it calls
 * (getGPSEnabled, getNWGPSEnabled, getGPSLocation, refreshGPS) and mLastClickTime.
 */
public class svDealerUniverse extends svLocationAddressDefault
{
	private static final int			FILE_SELECT_CODE	= 0;

	List<String> 						gStringValues		= new ArrayList<String>();
	List<String> 						gHeaderValues		= new ArrayList<String>();
	List<String> 						gQuantityList		= new ArrayList<String>();
	String								gTotal;
	/**
	 * Set to this in onCreate so the anonymous Runnables and the handler can pass the activity
	 * where a Context is needed.
	 */
	svDealerUniverse						mMarkActivity;
	String								gAutoOutlet;
	String 								gLastStatusValue	;
	String 								gLastschemeValue			; 
	int 								gPhotoID;
	/**
	 * True while a submission runs on the worker thread; OnMarkStoreOptions and
	 * AddStorelStoreVisit both refuse to start another while it is set, and every exit from the
	 * worker after it is set puts it back to false.
	 */
	boolean 							bIsAdding;
	boolean 							bValidating;

	
	
	
	 /**
	  * Wraps gMessageHandler and is handed to svGoogleTokenServer for the upload; it is nulled in
	  * onDestroy.
	  */
	 Messenger						mMessenger;
	 /**
	  * Static, so sendhandlerMessage always posts to the handler made by the most recent onCreate,
	  * which replaces it each time.
	  */
	 private static Handler 		gMessageHandler;
	
	 protected svHTMLTable mStockViewTable;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.sv_layout_dealer_universe);
		// Must run before any sendhandlerMessage call and before the Messenger below is built,
		// since both read gMessageHandler. It is created here on the UI thread, so its
		// handleMessage runs there too.
		createMessageHandler();
	
		bValidating 		= false;		
		bIsAdding			= false;
		
	
		mMessenger = new Messenger(gMessageHandler);
		
		mMarkActivity 		= this;
		// Zero lets the first click pass the five-second check in OnMarkStoreOptions, since
		// elapsed time since boot is normally far beyond 5000 ms.
		mLastClickTime      = 0;
		
		mStockViewTable = new svHTMLTable(mMarkActivity,R.id.layout_stock_table);
		
		//GPS
		sendStatusMessage("Initializing GPS...");
		gLastStatusValue 			= "";
		
		// With GPS off, message 7 disables btn_next_step and no GPS refresh is started.
		if(getGPSEnabled() == false)
		{
			//disable marking until GPS is switched on.
			sendhandlerMessage(7,"ShowGPSAlert");
			sendStatusMessage("Please switch on your GPS n Try Again");
		}
		else
		{
			// Network location being off only raises a warning dialog through message 17; GPS
			// display and refresh still go ahead.
			if(getNWGPSEnabled() == false)
			{
				//warn about location accuracy settings.
				sendhandlerMessage(17,"Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
			}
			
			displayGPSParams();
			refreshGPS();
		}
		
		//Photo related.
		if (savedInstanceState != null) 
		{
			gPhotoID 		= savedInstanceState.getInt("PHOTOIDTYPE");
		}
		
		
		//offline
		Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_offlinedata);
		String[] lMovementTypes	      = {""};
		ArrayList<String> lMovementList = new ArrayList<String>();
		lMovementList.addAll(Arrays.asList(lMovementTypes));
		ArrayList<String> lAssetList = new ArrayList<String>();
 		// The offline spinner starts with an empty adapter; message 106 later appends the day's
 		// saved offline entries to it.
 		ArrayAdapter<String> mAssetNameAdapter = new ArrayAdapter<String>(this,R.layout.sv_layout_attendance_report_listview_row,lAssetList);
		
		try
		{
			Spinner lType = (Spinner) findViewById(R.id.spin_outlettype);
			lType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
					// Message 8 shows or hides the dealer code field and sets the dealer checkbox
					// to match the outlet type now selected.
					sendhandlerMessage(8,"");
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
				
				
			});
			
			// The adapter must be set before message 106 is handled, because that case adds
			// entries only when spinner.getAdapter() is not null.
			spinnerAssetName.setAdapter(mAssetNameAdapter);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Posted rather than run inline, so it is handled on the UI thread after onCreate has
		// returned and the adapter above is in place.
		sendhandlerMessage(106,"");
		
		LoadEnrollment();
		
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		// Saved so onActivityResult can tell which ImageButton the returned image belongs to if
		// the activity is recreated while the camera or gallery is in front.
		savedInstanceState.putInt("PHOTOIDTYPE", gPhotoID); 
		super.onSaveInstanceState(savedInstanceState);
	}
	
	
	
	private void loadError()
	{
		String html = "<html><body><table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td><div align=\"center\"><font color=\"red\" size=\"20pt\">Your device don't have active internet connection</font></div></td></tr></table><html><body>";
		System.out.println("html "+html);
		WebView mWebview = (WebView) findViewById(R.id.webViewData);
		 String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
		
		 mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
		
		
		 System.out.println("loaded html");
		
	}
	
	void LoadEnrollment()
	{
		Thread t = new Thread(new Runnable() 
		{
			
			
			@Override
			public void run() 
			{
				
			}
		});
		t.start();
		
	}
	
	/**
	 * Validates the form and uploads it. On the calling thread it only checks that GPS is on and
	 * that location accuracy mode is high; reading each field, the checks and the upload all run
	 * on a new thread. pOffline true swaps time, address and location for values from the selected
	 * offline spinner entry. Each failed check posts message 1 with a reason, clears bIsAdding and
	 * returns, so later fields are not read.
	 */
	public void AddStorelStoreVisit(final boolean pOffline)
	{
		
		// Only one branch runs: GPS off hands a text to svUtilities.sendSMS, a low accuracy mode
		// shows a warning, and a submission starts only when neither applies and none is already
		// running.
		if(getGPSEnabled() == false)
		{
			String lSubjectLine = "Please switch on your GPS.";
			svUtilities.sendSMS(mMarkActivity, "Head office", lSubjectLine);
		}
		else if(getNWGPSEnabled() == false)
		{
			//warn about location accuracy settings.
			sendhandlerMessage(17,"Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
		
		}
		else if (bIsAdding != true)
		{
			Thread t1 = new Thread(new Runnable() 
			{
				
				
				@Override
				public void run() 
				{
					try
					{
						
						svGPSData lGPSdata = new svGPSData();
						getGPSLocation(lGPSdata);
						// A zero accuracy or active mock location settings stop the submission
						// before bIsAdding is set, so these two returns need no reset.
						if(lGPSdata.getAccuracy() == 0)
						{
							sendhandlerMessage(1,"Accuracy is zero.Check GPS and try again.");
							return;
						}	
						else if(svUtils.isMockSettingsON(mMarkActivity))
						{
							sendhandlerMessage(17,"Please switch off MOCK settings from Settings -> Developer Option.This can be used for marking Fake GPS Locations and hence is not supported.");
							return;
						}
						// Set only after the GPS checks pass; from here every return path clears
						// it again.
						bIsAdding 		= true;
						String lIMEIOfDevice 		= svUtils.getIMEIofDevice(mMarkActivity);
						
						SharedPreferences 	prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
						String 				lSharedCode = null;
						if (prefs != null)
						{
							// The login code under "code" is required; the "error" default marks
							// it as missing and stops the submission below with a re-login
							// message.
							lSharedCode 		   =  prefs.getString("code", 			"error");
							prefs.getString("name", 	"error");
							prefs.getString("apm", "error");
							prefs.getString("type", 	"error");
						}
						
						String lTimeOffline   = "";
						String lLocationOffline   = "";
						
						if(pOffline )
						{
							// The entry has the form built by message 106, A---B---C: element 0
							// becomes the time and element 1 the location. For "c---a---d" the
							// time is "c" and the location "a".
							String lOffData 	  = ((Spinner)findViewById(R.id.spin_offlinedata)).getSelectedItem().toString();
							String[] lOffDataV =  lOffData.split("---");
							lTimeOffline		=	lOffDataV[0];
							lLocationOffline	=	lOffDataV[1];
						}
						
						
						if(lSharedCode.compareToIgnoreCase("error") == 0)
						{
							sendhandlerMessage(1,"Please logout and login again.Your system needs some updated values.");
							bIsAdding = false;
							return;
							
						}
						
						// Record key: for a login code U7 it is "A", then U7, then the text from
						// svUtilities.getCompleteDateTime(), then "A". It is also embedded in lTag
						// below.
						String 			lCode		=  "A"+lSharedCode+svUtilities.getCompleteDateTime()+"A";
					
						// lValues and lNames are parallel: the name at each index labels the value
						// at the same index, so each field must add exactly one entry to each list
						// in matching order, as the time field does even though its name is added
						// first.
						List<String> 	lValues 	= new ArrayList<String>();
						List<String> 	lNames 		= new ArrayList<String>();
						List<String> 	lPath 		= new ArrayList<String>();
						List<String> 	lPathNames	= new ArrayList<String>();
						
						List<String> 	lImagesPath 	= new ArrayList<String>();
						
						lValues.add(lCode);
						lNames.add("code");
							
						lValues.add(lSharedCode);
						lNames.add("uin");
						
						lValues.add(svUtilities.getCompleteDate());
						lNames.add("date");
						
						
						lNames.add("time");
						if(pOffline)
							lValues.add(lTimeOffline);
						else
							lValues.add(""+svUtilities.getFormattedTime());
						
						
						String lSpinValue = ((Spinner)findViewById(R.id.spin_kro)).getSelectedItem().toString();
						lValues.add(lSpinValue);
						lNames.add("kro");
						
						lSpinValue = ((Spinner)findViewById(R.id.spin_outlettype)).getSelectedItem().toString();
						lValues.add(lSpinValue);
						lNames.add("newexisting");
						
						
						
						//Validate distributor code
						String lModel = ((EditText) findViewById(R.id.txteditmark_distcode)).getText().toString();
						// Only the length is checked: exactly 7 characters, so 6 or 8 both fail.
						if(lModel.length() !=7)
						{
							sendhandlerMessage(1,"Please enter Distributor code (7 )");
							sendhandlerMessage(1,"Please enter Distributor code (7 digits)");
							bIsAdding = false;
							return;
						}
						lValues.add(lModel);
						lNames.add("distcode");
						
						lSpinValue = ((Spinner)findViewById(R.id.spin_linked)).getSelectedItem().toString();
						lValues.add(lSpinValue);
						lNames.add("linked");
						
						
						//Validate dealer code
						lModel = ((EditText) findViewById(R.id.txteditmark_outletcode)).getText().toString();
						// A dealer code longer than five characters is required only when the
						// spin_outlettype choice is "Existing", which is when the field is shown.
						if(lModel.length() <=5 && ((Spinner)findViewById(R.id.spin_outlettype)).getSelectedItem().toString().compareToIgnoreCase("Existing") ==0 )
						{
							sendhandlerMessage(1,"Please enter dealer code");
							bIsAdding = false;
							return;
						}
						lValues.add(lModel);
						lNames.add("dealercode");
						
						
						
						//Validate outlet name
						lModel = ((EditText) findViewById(R.id.txteditmark_outletname)).getText().toString();
						if(lModel.length() <3)
						{
							sendhandlerMessage(1,"Please enter outlet name");
							bIsAdding = false;
							return;
						}
						lValues.add(lModel);
						lNames.add("dealername");
						
						//Validate owner name
						lModel = ((EditText) findViewById(R.id.txteditmark_ownername)).getText().toString();
						if(lModel.length() <3)
						{
							sendhandlerMessage(1,"Please enter owner name");
							bIsAdding = false;
							return;
						}
						lValues.add(lModel);
						lNames.add("ownername");
						
						
						//Validate owner mobile
						String lMobile = ((EditText) findViewById(R.id.txteditmark_mobile)).getText().toString();
						// Exactly 10 characters; the same text is also passed as the "mobile="
						// argument to setPhotoOnServer, and result 3 is reported as a duplicate
						// mobile number.
						if(lMobile.length() !=10)
						{
							sendhandlerMessage(1,"Please enter owner mobile");
							bIsAdding = false;
							return;
						}
						lValues.add(lMobile);
						lNames.add("mobile");
						
						//Validate manual address
						lModel = ((EditText) findViewById(R.id.txteditmark_manual_adress)).getText().toString();
						if(lModel.length() <10)
						{
							sendhandlerMessage(1,"Please enter address");
							bIsAdding = false;
							return;
						}
						lValues.add(lModel);
						lNames.add("manualaddress");
						
						
						lSpinValue = ((Spinner)findViewById(R.id.spin_states)).getSelectedItem().toString();
						lValues.add(lSpinValue);
						lNames.add("state");
						
						
						// Only lengths are checked, not content: city needs at least 4 characters,
						// pincode exactly 6, potential at least 2.
						lModel = ((EditText) findViewById(R.id.txteditmark_city)).getText().toString();
						if(lModel.length() <4)
						{
							sendhandlerMessage(1,"Please enter city");
							bIsAdding = false;
							return;
						}
						lValues.add(lModel);
						lNames.add("city");
							
						lModel = ((EditText) findViewById(R.id.txteditmark_pincode)).getText().toString();
						if(lModel.length() !=6)
						{
							sendhandlerMessage(1,"Please enter pincode");
							bIsAdding = false;
							return;
						}
						lValues.add(lModel);
						lNames.add("pincode");
						
						lModel = ((EditText) findViewById(R.id.txteditmark_potential)).getText().toString();
						if(lModel.length() <2)
						{
							sendhandlerMessage(1,"Please enter potential");
							bIsAdding = false;
							return;
						}
						lValues.add(lModel);
						lNames.add("potential");
						
						lSpinValue = ((Spinner)findViewById(R.id.spin_asprangesp)).getSelectedItem().toString();
						lValues.add(lSpinValue);
						lNames.add("aspsp");
						
						lSpinValue = ((Spinner)findViewById(R.id.spin_asprangefp)).getSelectedItem().toString();
						lValues.add(lSpinValue);
						lNames.add("aspfp");
						
						// The dealer photo is required; the test is whether the ImageButton shows
						// an image, which onActivityResult sets after a photo is chosen.
						ImageButton lVard = (ImageButton) findViewById(R.id.btnVisitingcardImage);
						if(svUtils.isImageInButton(lVard) == false)
						{
							sendhandlerMessage(1,"Please select photo of Dealer board/Visiting card/Bill book");
							bIsAdding = false;
							return;
						}
						
						
						// Only the path is queued; the file itself was written earlier by
						// onActivityResult, which builds its path from the same "vcard" name.
						String lfilename = svUtils.getFilePathAppended("vcard");
						lPath.add(lfilename);
						lPathNames.add("dealerphoto");
						
						 // Each checkbox is sent as the text true or false.
						 Boolean 		lBoolChecked = ((CheckBox) findViewById(R.id.txt_check_intex)).isChecked();
						 lValues.add(lBoolChecked.toString());
						 lNames.add("intex");
						 
						 lValues.add(Boolean.valueOf(((CheckBox) findViewById(R.id.txt_check_samsung)).isChecked()).toString());
						 lNames.add("samsung");

						 lValues.add(Boolean.valueOf(((CheckBox) findViewById(R.id.txt_check_vivo)).isChecked()).toString());
						 lNames.add("vivo");
						 
						 lValues.add(Boolean.valueOf(((CheckBox) findViewById(R.id.txt_check_oppo)).isChecked()).toString());
						 lNames.add("oppo");
						 
						 lValues.add(Boolean.valueOf(((CheckBox) findViewById(R.id.txt_check_gionee)).isChecked()).toString());
						 lNames.add("gionee");
						 
						 lValues.add(Boolean.valueOf(((CheckBox) findViewById(R.id.txt_check_lava)).isChecked()).toString());
						 lNames.add("lava");
						 
						 lValues.add(Boolean.valueOf(((CheckBox) findViewById(R.id.txt_check_micromax)).isChecked()).toString());
						 lNames.add("micromax");
						 
						 lValues.add(Boolean.valueOf(((CheckBox) findViewById(R.id.txt_check_itel)).isChecked()).toString());
						 lNames.add("itel");
						
						 // lBoolChecked now holds the dealer checkbox, replacing the earlier
						 // checkbox value, and the three bank checks below apply only when it is
						 // true. Message 8 forces it checked for Existing outlets, so those always
						 // need bank, account and IFSC of at least 3 characters.
						 lBoolChecked = ((CheckBox) findViewById(R.id.chk_intex_dealer)).isChecked();
						 lValues.add(lBoolChecked.toString());
						 lNames.add("intexdealer");
						 
						 lSpinValue = ((Spinner)findViewById(R.id.spin_asprangespi)).getSelectedItem().toString();
						 lValues.add(lSpinValue);
						 lNames.add("intexaspsp");
						 
						 lSpinValue = ((Spinner)findViewById(R.id.spin_asprangefpi)).getSelectedItem().toString();
						 lValues.add(lSpinValue);
						 lNames.add("intexaspfp");
						 
						 lModel = ((EditText) findViewById(R.id.txtbankname)).getText().toString();
						 if(lModel.length() <3 && lBoolChecked == true)
						 {
							 sendhandlerMessage(1,"Bank Name");
							 bIsAdding = false;
							 return;
						 }
						 lValues.add(lModel);
						 lNames.add("bank");

						 
						 lModel = ((EditText) findViewById(R.id.txteditmark_accno)).getText().toString();
						 if(lModel.length() <3 && lBoolChecked == true)
						 {
							 sendhandlerMessage(1,"Acc No Empty , Put 'NONE' if not needed");
							 bIsAdding = false;
							 return;
						 }
						 lValues.add(lModel);
						 lNames.add("accno");
						 
						 
						 lModel = ((EditText) findViewById(R.id.txteditmark_ifsc)).getText().toString();
						 if(lModel.length() <3 && lBoolChecked == true)
						 {
							 sendhandlerMessage(1,"Enter IFSC Code , Put 'NONE' if not needed");
							 bIsAdding = false;
							 return;
						 }
						 lValues.add(lModel);
						 lNames.add("ifsc");
						 
						 // The scanned check photo is optional: its path is queued only when the
						 // button shows an image, so lPath ends up with one or two entries.
						 ImageButton lSC = (ImageButton) findViewById(R.id.btnScannedCheckImage);
						 Boolean lScannedCheckImage = svUtils.isImageInButton(lSC);
						 if(lScannedCheckImage)
						 {
							 String lscanned = svUtils.getFilePathAppended("scannedcheck");
							lPath.add(lscanned);
							lPathNames.add("scannedcheck");
						 }
						 
						 
						 lModel =  ((EditText) findViewById(R.id.txt_visit_remarks)).getText().toString();
						 if(lModel.length() <5 )
						{
							sendhandlerMessage(1,"remarks very short.");
							bIsAdding = false;
							return;
						}
						 
						lValues.add(lModel);
						lNames.add("remarks");
						
						// Offline submissions send the fixed text Offline Marked instead of the
						// on-screen address.
						lModel =  ((TextView) findViewById(R.id.txt_mark_address)).getText().toString();
						lNames.add("address");
						if(pOffline)
							lValues.add("Offline Marked");
						else
							lValues.add(lModel);
						
						
						// Built as latitude,longitude,accuracy from the fix taken at the start of
						// this thread, e.g. 12.5,77.1,20.0; offline submissions send the stored
						// location text instead.
						lModel = lGPSdata.getLatitude()+","+lGPSdata.getLongitude()+","+lGPSdata.getAccuracy();
						lNames.add("location");
						if(pOffline)
							lValues.add(lLocationOffline);
						else
							lValues.add(lModel);
						
						lValues.add("0");
						lNames.add("modifiedtime");
		
						lValues.add(lIMEIOfDevice);
						lNames.add("imei");
													
						
												    
						new svSharedPref(mMarkActivity);
						// The tag wraps the record key, e.g. key AXA gives universeAXAmapping.
						String lTag = "universe"+lCode+ "mapping";
						svGoogleTokenServer lToeknServer =new svGoogleTokenServer(mMarkActivity,mMessenger);
						
						
						// Its int result decides the outcome: 1 is treated as success, 3, 4 and 5
						// get their own messages below, and any other value a generic failure.
						int lResult = lToeknServer.setPhotoOnServer("https://spreadsheets.google.com/feeds/list/YOUR_SPREADSHEET_KEY/1/private/full",
								"mobile="+lMobile, lPath, lPathNames, -1, lTag,lNames, lValues);
						
						if(1 != lResult)
						{
							
							if(3 == lResult)
							{
								sendhandlerMessage(1,"Duplicate Entry: Check Mobile No.");
							}
							else if(4 == lResult)
							{
								sendhandlerMessage(1,"Image size Big.");
							}
							else if(5 == lResult)
							{
								sendhandlerMessage(1,"Unable to add photo");
							}
							
							else
								sendhandlerMessage(1,"Unable to update data.");
							
							// Message 6 enables btn_next_step before returning, so the user can
							// try again.
							sendhandlerMessage(6,"");
							bIsAdding = false;
							return;
						}
						// Both messages go to the same status box, so the second one replaces the
						// first on screen.
						sendhandlerMessage(1,"New Data Added");
						
						
						
						
						bIsAdding = false;
						sendhandlerMessage(1,"Data Updated on server");
						bIsAdding = false;
					
					} 
					catch (Exception e) 
					{
						sendhandlerMessage(1,"Error : "+e.getMessage());
						bIsAdding = false;
					}
					// Reached after success or a caught exception, but not after a validation
					// failure, since those return from inside the try; it enables btn_next_step.
					sendhandlerMessage(6,"");
				}
				
					
			});
			t1.start();
		} 
	}
	
	/**
	 * Click entry point for the screen's buttons, dispatched by view id. A five-second debounce
	 * and the bIsAdding flag both drop clicks; the timestamp is stored before the bIsAdding check,
	 * so a click dropped while a submission runs still restarts the five seconds.
	 */
	public void OnMarkStoreOptions(View v) 
	{
		
		super.onAttachedToWindow();
		int id = v.getId();
		//ignore clicks within 5 seconds of the previous one
		if (SystemClock.elapsedRealtime() - mLastClickTime < 5000L)
		{
			return;
		}
		// Example: clicks at 10000 ms and 13000 ms; the second is only 3000 ms later and returns
		// before this line, so a click at 15000 ms is 5000 ms after the stored time and passes.
		mLastClickTime 			= SystemClock.elapsedRealtime();
		if(bIsAdding == true)
			return;
	
		
        switch (id)
        {
		        case R.id.btn_next_step:
		        	AddStorelStoreVisit(false);
		            break;
		        case R.id.btn_Mark_offline:
		        	AddStorelStoreVisit(true);
		            break;
		        case R.id.btn_present_processrequest: 
		        	refreshGPS();
		        	break;
		        case R.id.btnselectphoto: 
						selectImage("vcard",R.id.btnVisitingcardImage);
					  break;
		        case R.id.btnselectphotocheck: 
						selectImage("scannedcheck",R.id.btnScannedCheckImage);
					  break;
		        case R.id.spin_outlettype: 
		        	sendhandlerMessage(8, "");


					  break;
	           
        }
	}
	
	
	
	
	/**
	 * Stores pID in gPhotoID before the dialog opens, then offers the camera (request code 1) or
	 * the gallery (request code 2); onActivityResult relies on both the id and these codes.
	 * pAppendName must match the name onActivityResult derives for the same button, "vcard" for
	 * btnVisitingcardImage and "scannedcheck" otherwise, since the camera writes straight to that
	 * path.
	 */
	private void  selectImage(final String pAppendName,int pID)
	{
		
		gPhotoID = pID;
		final CharSequence[] options = { "Take Photo", "Choose from Gallery","Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Add Photo!");
		builder.setItems(options, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int item) {
		    if (options[item].equals("Take Photo")) 
		    {
		    	String lfilename 		= svUtils.getFilePathAppended(pAppendName);
		    	
		        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        // The camera app is asked to write the image to this file, and onActivityResult
		        // reads it back from there rather than from the result Intent.
		        intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(lfilename)));
		        startActivityForResult(intent, 1);
		    } 
		    else if (options[item].equals("Choose from Gallery")) 
		    {
		        Intent intent = new   Intent(Intent.ACTION_PICK,   android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		        startActivityForResult(intent, 2);
		    } 
		    else if (options[item].equals("Cancel")) 
		    {
		        dialog.dismiss();
		    }
		}
		});
		
		builder.show();
	}

		/**
		 * Handles both image sources for the button in gPhotoID: the image is scaled to fit a
		 * square of lMAXSIZE, written to that button's file and shown. Results other than
		 * RESULT_OK are ignored.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ImageButton photoButton = (ImageButton) findViewById(gPhotoID);
		String lAppend 	= "scannedcheck";
		// The visiting card button is limited to 640 pixels, any other button to 2048.
		int lMAXSIZE = 2048;
		if(gPhotoID == R.id.btnVisitingcardImage)
		{
			lAppend = "vcard";
			lMAXSIZE= 640;
		}
		if (resultCode == RESULT_OK) 
		{
		    if (requestCode == 1) 
		    {
		    	
		    	String lfilename 		= svUtils.getFilePathAppended(lAppend);
		        
        		
		        File f = new File(lfilename);
		        try
		        {
			         BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		            Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), bitmapOptions);
		            // Scale to fit keeping the aspect ratio: a 4000 by 3000 photo with limit 640
		            // gets min(0.16, 0.213) = 0.16 and becomes 640 by 480; with limit 2048 it
		            // becomes 2048 by 1536. Smaller images are enlarged the same way, so 320 by
		            // 240 at limit 640 becomes 640 by 480.
		            float widthScale 	= (float) lMAXSIZE / bitmap.getWidth();
			        float  heightScale 	= (float) lMAXSIZE/  bitmap.getHeight();
			        float computedScale = Math.min(widthScale, heightScale);
			        int width 			= Math.round(bitmap.getWidth() 	* computedScale);
			        int height 			= Math.round(bitmap.getHeight() 	* computedScale);
			        
			        Bitmap newBitmap 	= Bitmap.createScaledBitmap(bitmap, width, height, true);
			        
			        photoButton.setImageBitmap(newBitmap);
			         try
			        {
			        	
			        	// The scaled JPEG at quality 85 overwrites the camera's file at the same
			        	// path, which is the path AddStorelStoreVisit queues for upload.
			        	OutputStream outFile = new FileOutputStream(lfilename);
						newBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outFile);
						outFile.flush();
			        	outFile.close();
			        }
			        catch(Exception ex)
			        {
			        	ex.printStackTrace();
			        }
			       
		        }
		        catch(Exception ex)
		        {
		        	ex.printStackTrace();
		        }

		       
		    } 
		    else if (requestCode == 2) 
		    {

		        // Gallery picks come back as a content Uri; the file path is looked up through the
		        // DATA column, and when that column is missing or the file cannot be decoded, the
		        // image is read from the Uri's stream instead.
		        Uri selectedImage = data.getData();
		        String[] filePath = { MediaStore.Images.Media.DATA };
		        Cursor c = getContentResolver().query(selectedImage,filePath, null, null, null);
		        c.moveToFirst();
		        int columnIndex = c.getColumnIndex(filePath[0]);
		        String picturePath = columnIndex >= 0 ? c.getString(columnIndex) : null;


		        c.close();
		        Bitmap thumbnail = (BitmapFactory.decodeFile(picturePath));
		        if (thumbnail == null)
		        {
		        	try
		        	{
		        		thumbnail = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
		        	}
		        	catch(Exception ex)
		        	{
		        		ex.printStackTrace();
		        	}
		        }
		        // If neither way yields an image, only the status box reports it and the button
		        // keeps its previous image.
		        if (thumbnail == null)
		        {
		        	sendStatusMessage("Unable to load selected image");
		        	return;
		        }

		        //modify image.
		        String lfilename 		= svUtils.getFilePathAppended(lAppend);
		        
		        // Same fit-to-square scaling as the camera branch; the scaled copy goes to the
		        // button's file through svUtils.storeImage, while the button is given the decoded
		        // image before scaling.
		        float widthScale 	= (float) lMAXSIZE / thumbnail.getWidth();
		        float  heightScale 	= (float) lMAXSIZE/  thumbnail.getHeight();
		        float computedScale = Math.min(widthScale, heightScale);
		        int width 			= Math.round(thumbnail.getWidth() 	* computedScale);
		        int height 			= Math.round(thumbnail.getHeight() 	* computedScale);
		        Bitmap newBitmap 	= Bitmap.createScaledBitmap(thumbnail, width, height, true);
		        svUtils.storeImage(newBitmap,lfilename);
		        
		       
		       photoButton.setImageBitmap(thumbnail);
		       
		    }
		}
		}
	
	
	
	
	
	/**
	 * Builds the handler that turns numbered messages from sendhandlerMessage into UI work; the
	 * number travels in arg1 and any text under the bundle key message.
	 */
	private void createMessageHandler()
	{
		gMessageHandler = new Handler() 
		{
            @Override
            public void handleMessage(Message msg)
            {
            	Bundle lData = msg.getData(); 
            	
            	switch (msg.arg1) 
            	{
            		case 1:
                        sendStatusMessage(lData.getString("message"));
                        break;
            		// Text must have the form text###viewId: the part after ### is parsed as an
            		// int view id and that TextView gets the part before it.
            		case 3:
            		{
            			String [] lallData  = lData.getString("message").split("###");
	            		TextView lPhoto = (TextView) findViewById(Integer.parseInt(lallData[1]));
	            		lPhoto.setText(lallData[0]);
						break;
            		}
            		// Selects the spin_amega_sale item whose text equals the message, ignoring
            		// case; the loop does not stop at a match, so with duplicate items the last
            		// one is selected.
            		case 5:
            		{
            			String lMessage = lData.getString("message");
            			
            			Spinner spinnerSxcheme 					= (Spinner) findViewById(R.id.spin_amega_sale);
            			for (int i = 0; i < spinnerSxcheme.getCount(); i++) 
            	        {
            	            if (spinnerSxcheme.getItemAtPosition(i).toString().equalsIgnoreCase(lMessage)) 
            	            {
            	            	spinnerSxcheme.setSelection(i);
            	            }
            	        }
            			break;
            		}
            		// Messages 6 and 7 enable and disable btn_next_step; the offline button is
            		// handled only by message 106.
            		case 6:
            		{
            			Button 	lMark	 	= (Button)findViewById(R.id.btn_next_step);
                        lMark.setEnabled(true);
						break;
            		}
            		case 7:
            		{
            			Button 	lMarkOff	 	= (Button)findViewById(R.id.btn_next_step);
                        lMarkOff.setEnabled(false);
						break;
            		}
            		// Existing outlets show the dealer code field and its label and lock the
            		// dealer checkbox on, which makes the bank fields mandatory in
            		// AddStorelStoreVisit; any other type hides them and unchecks and unlocks the
            		// checkbox.
            		case 8:
            		{
            			String lType = ((Spinner)findViewById(R.id.spin_outlettype)).getSelectedItem().toString();
            			
            			if(lType.compareToIgnoreCase("Existing") ==0)
            			{
            				EditText lOutlet = (EditText)findViewById(R.id.txteditmark_outletcode);
            				lOutlet.setVisibility(TextView.VISIBLE);
            				((TextView)findViewById(R.id.txtmark_outlet_target)).setVisibility(TextView.VISIBLE);

            				CheckBox lIsDealer 	= (CheckBox) findViewById(R.id.chk_intex_dealer);
            				lIsDealer.setChecked(true);
            				lIsDealer.setEnabled(false);
            				
            			}
            			else
            			{
            				EditText lOutlet = (EditText)findViewById(R.id.txteditmark_outletcode);
            				lOutlet.setVisibility(TextView.GONE);
            				
            				((TextView)findViewById(R.id.txtmark_outlet_target)).setVisibility(TextView.GONE);
            				
            				CheckBox lIsDealer 	= (CheckBox) findViewById(R.id.chk_intex_dealer);
            				lIsDealer.setChecked(false);
            				lIsDealer.setEnabled(true);
            			}
            			
            				
						break;
            		}
            		case 15:
            			refreshGPS();
            			break;
            		// Refreshes the status labels for network location, GPS, Wi-Fi and the
            		// services check from their current state.
            		case 16:
            		{
                        TextView lGPS =  (TextView)findViewById(R.id.txt_mark_nw);
                        if(getNWGPSEnabled())
                        	lGPS.setText("NW GPS ON");
                        else
                        	lGPS.setText("NW GPS OFF");
                        
                        lGPS =  (TextView)findViewById(R.id.txt_mark_gps);
                        if(getOnlyGPSEnabled())
                        	lGPS.setText("GPS ON");
                        else
                        	lGPS.setText("GPS OFF");
                        
                        lGPS =  (TextView)findViewById(R.id.txt_mark_gps);
                        if(getOnlyGPSEnabled())
                        	lGPS.setText("GPS ON");
                        else
                        	lGPS.setText("GPS OFF");
                        
                       WifiManager wifi = (WifiManager) mMarkActivity.getSystemService(Context.WIFI_SERVICE);
                       
                       lGPS =  (TextView)findViewById(R.id.txt_mark_wifi);
                       if(wifi.isWifiEnabled())
                       	lGPS.setText("Wi-FI ON");
                       else
                       	lGPS.setText("Wi-FI OFF");
                       
                       lGPS =  (TextView)findViewById(R.id.txt_mark_googleplay);
                       
                       if(isGooglePlayServicesAvailable())
                       	lGPS.setText("GP ON");
                       else 
                       	lGPS.setText("GP OFF");
                       
            			break;
            		}
            		// Shows the message text through svUtils.dialogBox; used for the location
            		// accuracy and mock location warnings.
            		case 17:
            		{
            			svUtils.dialogBox(mMarkActivity,  lData.getString("message"), 3);
            			break;
            		}
            		
            			
            		// Loads only today's offline records, stored under keys that end in
            		// svUtilities.getCompleteDate(). Only a count above zero enables
            		// btn_Mark_offline, shows the offline row and fills the spinner.
            		case 106:
            		{
            			SharedPreferences 	preferences 	= mMarkActivity.getSharedPreferences("com.lordalix.cremica.app", 0);
            			int 				lOfflineCount 		= 0;
            			String 				lOfflineData = "";
            			if (preferences != null)
            			{
            				lOfflineCount 			= preferences.getInt(	"OfflineCountLocation" 	+ svUtilities.getCompleteDate(), 0);
            				lOfflineData 			= preferences.getString("OfflineDataLocation" + svUtilities.getCompleteDate(), "");
            				
            			}
            			if(lOfflineCount > 0)
            			{
            				Button 	lMarkOff	 	= (Button)findViewById(R.id.btn_Mark_offline);
                            lMarkOff.setEnabled(true);
            				TableRow tablerowOffline= (TableRow) findViewById(R.id.tableRowOffline);
            				tablerowOffline.setVisibility(TableRow.VISIBLE);
            				Spinner spinner 		= (Spinner) findViewById(R.id.spin_offlinedata);
            				
            				// Records are split on #### and fields within one on ###, so each
            				// record needs at least four fields. Fields 2, 0 and 3 are joined with
            				// ---, e.g. a###b###c###d becomes c---a---d, which AddStorelStoreVisit
            				// splits back into time c and location a.
            				String []  lValues = lOfflineData.split("####");
            				
            				
            				ArrayAdapter lSpinAdap = (ArrayAdapter) spinner.getAdapter();
            				if(lSpinAdap!=null)
            				{
	            				for(int i=0;i<lValues.length;i++)
	            				{
	            					String [] lInnerValues = lValues[i].split("###");
	            					((ArrayAdapter) spinner.getAdapter()).add(lInnerValues[2]+"---"+lInnerValues[0]+"---"+lInnerValues[3]);
	            				}
            				}
            			}
            			break;
            		}
            			
            		
            		
            	}
            }
		};
		
	}
	
	void sendMessage(final String pMessage,final String pTo)
	{
		Thread t = new Thread(new Runnable() 
		{
			
			
			@Override
			public void run() 
			{
				
			}
		});
		t.start();
		
	}
	
	
	/**
	 * Posts rather than runs, so it can be called from any thread; the work happens later on the
	 * UI thread in the order posted. The text is stored under the bundle key message even when
	 * empty.
	 */
	@Override
	public void sendhandlerMessage(int pId,String pMessage)
	{
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("message", pMessage);
		m.setData(b);
		m.arg1 = pId;
		gMessageHandler.sendMessage(m);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only the Messenger is dropped here; gMessageHandler, being static, stays until the next
		// onCreate replaces it.
		mMessenger = null;
	}
	
	/**
	 * Writes straight to the status view, so it must be called on the UI thread; worker threads
	 * reach it through message 1.
	 */
	@Override
	public void sendStatusMessage(String pMessage)
	{
		EditText lMessageBox = (EditText) findViewById(R.id.txt_attendance_report_status);
		lMessageBox.setText(pMessage);
	}
	
	
}
