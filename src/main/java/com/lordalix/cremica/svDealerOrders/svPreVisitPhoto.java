/*
 * Collects up to three pre-visit photos for an outlet and saves their file paths before moving on
 * to the final store screen. onCreate takes the outlet from the launching intent or the saved
 * bundle, builds one picture row per photo, and wires each button to a file key. An update click
 * runs startDataupdate on a worker thread. That thread checks each image button, resolves the file
 * paths, commits them to shared preferences and then calls DealerFinal. Worker threads reach the
 * UI only through sendhandlerMessage, whose arg1 the handler from createMessageHandler routes to
 * status text, dialogs or hiding the update button.
 */
package com.lordalix.cremica.svDealerOrders;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.lordalix.cremica.template.svTemplatizedInput2Column;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

public class svPreVisitPhoto extends svTemplatizedInput2Column 
{

	List<String> gHeaderlist = new ArrayList<String>();
	List<String> gModellist = new ArrayList<String>();
	/**
	 * Filled from the intent extras on first creation or from the saved bundle after recreation,
	 * and written back in onSaveInstanceState so both survive a rotation; a key missing from the
	 * source leaves the field null.
	 */
	String gOutlet,gOutletName;
	

	/**
	 * Set on the UI thread before the upload thread starts and cleared by that thread, so
	 * onStockMainClick can tell whether an upload is running.
	 */
	boolean gIsAdding;

	svPreVisitPhoto gUpdateActivity;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler has to exist before it is wrapped in the Messenger, otherwise the Messenger
		// would be built around a null handler.
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		gIsAdding = false;

		bAllowGallery = false;

		if (savedInstanceState != null){
			gModellist.clear();
			gHeaderlist.clear();
		}
		gUpdateActivity = this;

		SharedPreferences lPref = this.getSharedPreferences(
				"com.lordalix.cremica.app" , 
	             android.content.Context.MODE_PRIVATE);
		
		// The first launch reads the extras; a recreated activity reads the keys that
		// onSaveInstanceState stored.
		if(savedInstanceState == null) {
	         
			Intent prevIntent = this.getIntent();
			
			Bundle lExtras = prevIntent.getExtras();
			

			if(lExtras.containsKey("outlet")) {
				
				gOutlet = lExtras.getString("outlet");
				
			 }
			
			if(lExtras.containsKey("outletname")) {
				
				gOutletName = lExtras.getString("outletname");
				
			 }
		  } else {
			  
			  if(savedInstanceState.containsKey("outlet")) {
					
					gOutlet = savedInstanceState.getString("outlet");
					
				 }
				
				if(savedInstanceState.containsKey("outletname")) {
					
					gOutletName = savedInstanceState.getString("outletname");
					
				 }
		  }
		
		
		

		if(lPref != null) {
			
			
			String lAPM = lPref.getString("type", "error");
			String lCode = lPref.getString("code", "error");
			
		}
		
		

		int lButtonID;

		// addInputRow returns the id of the button it creates. The key given to
		// getOnClickDoSomething must match the one startDataupdate later passes to
		// svUtils.getFilePathAppended ("Picture1ExistingM" here), or the saved path will not match
		// the picture taken.
		lButtonID = addInputRow("ButtonW","Picture of Signage / Facia ",2,"Picture of Signage / Facia ");
		addInputRow("ButtonIW","",2,"");
		Button lBrowse = (Button) findViewById(lButtonID);
		lBrowse.setOnClickListener(getOnClickDoSomething(lButtonID,"Picture1ExistingM"));
		
		lButtonID = addInputRow("ButtonW","Picture of Poster",2,"Picture of Poster ");
		addInputRow("ButtonIW","",2,"");
		
		Button lBrowse1 = (Button) findViewById(lButtonID);
		lBrowse1.setOnClickListener(getOnClickDoSomething(lButtonID,"Picture2ExistingM"));
		
		lButtonID = addInputRow("ButtonW","Picture of competition Merchandize",2,"Picture of competition Merchandize");
		addInputRow("ButtonIW","",2,"");
		
		Button lBrowse2 = (Button) findViewById(lButtonID);
		lBrowse2.setOnClickListener(getOnClickDoSomething(lButtonID,"PictureCompetionM"));
		
		
		// Hides the help label and the outlet-code field that the shared template layout would
		// otherwise show.
		TextView lLabelHelp = (TextView) findViewById(R.id.TextView01);
		lLabelHelp.setVisibility(TextView.GONE);
		

		
		EditText lLabelHelp1 = (EditText) findViewById(R.id.txt_outlet_code);
		lLabelHelp1.setVisibility(TextView.GONE);
		
		
		// Runs loadStockData on a background thread, which only posts the opening prompt to the
		// status line through handler case 1.
		startPhotLoading();

	}

	private void startPhotLoading() {

		Thread t = new Thread(new Runnable() {
			public void run() {

				loadStockData();
			}

		});

		t.start();
		return;

	}


	private void loadStockData() {


		try {
			
			sendhandlerMessage(1,"Please enter details and press update.");

			return;

		} catch (Exception e) {

		}

		sendhandlerMessage(1,"Unable to load data.Poor connectivity.");
	}
	
	
	
	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		 // The outlet values go into the bundle before the superclass saves its own state;
		 // onCreate reads them back under the same keys.
		 savedInstanceState.putString("outlet", gOutlet);
		 savedInstanceState.putString("outletname", gOutletName);
		super.onSaveInstanceState(savedInstanceState);
	}	

	private void createMessageHandler() {
		gMessageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				Bundle lData = msg.getData();
				// arg1 picks the action: 1 shows status text, 2 and MSG_ERROR (9999) open a dialog
				// with the message, and 3 hides the update button.
				switch (msg.arg1) {
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				case 2:
					svUtils.dialogBoxNormal(gUpdateActivity,
							lData.getString("message"));
					break;
				case 3:
					Button lButtonServiceBook1 = (Button) findViewById(R.id.btn_stock_update);
					lButtonServiceBook1.setVisibility(Button.GONE);
					break;
					

				case svPreVisitPhoto.MSG_ERROR:
					svUtils.dialogBoxNormal(gUpdateActivity,
							lData.getString("message"));
					break;

				default:
					break;

				}

			}
		};

	}

	/**
	 * 
	 * @param view
	 */
	public void onStockMainClick(View view) {
		super.onAttachedToWindow();

		int id = view.getId();

		// Drops clicks within 4000 ms of the last accepted one. For example, after an accepted tap
		// at 10,000 ms a tap at 13,500 ms gives 3,500 < 4000 and is ignored. mLastClickTime moves
		// only on accepted clicks.
		if((SystemClock.elapsedRealtime() - mLastClickTime) < 4000){
	        return;
	    }
	    mLastClickTime = SystemClock.elapsedRealtime();
		switch (id) {
		
		
		case R.id.btn_stock_update: {
			
			// startDataupdate returns as soon as its thread starts; the thread clears gIsAdding
			// on each exit path, so no second upload starts while one runs.
			if(!gIsAdding) {
				
				gIsAdding = true;
				startDataupdate();
			}
			
		
		}
		
			break;
		default:
			break;
		}

	}	

	
	static final int MSG_ERROR = 9999;

	private void startDataupdate() {
		
		// The dialog is shown on the UI thread before the worker starts, and the worker dismisses
		// it on whichever path it leaves by.
		final ProgressDialog progressDialog = new ProgressDialog(gUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Updating....");
		progressDialog.show();

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					SharedPreferences lPref = getSharedPreferences(
							"com.lordalix.cremica.app", 
				             android.content.Context.MODE_PRIVATE);

					String lSharedCode = null;
					if(lPref != null) {
						
						lSharedCode = lPref.getString("code", "error");
						String lName = lPref.getString("name", "error");
						String lAPM = lPref.getString("apm", "error");
						String lNL = lPref.getString("internaltype", "error");
						String lOutletCode = lPref.getString("outletcode", "error");

					}
					
					

					ArrayList<String> 	lValues = new ArrayList<String>();
					ArrayList<String> 	lNames = new ArrayList<String>();
					ArrayList<Integer> 	lId = new ArrayList<Integer>();
					
					sendhandlerMessage(1,"Extracting data....");
					
					// The uin is the login code from preferences between two "A" characters, with
					// the current date-time after the code. For a code "X12" this gives "AX12" +
					// date-time + "A".
					lValues.add("A" + lSharedCode + svUtilities.getCompleteDateTime() + "A");
	             	lNames.add("uin");
	             	
	             	List<String> lPath = new ArrayList<String>();
					List<String> lPathNames = new ArrayList<String>();
					
					String lfilename;
					

					// view id of the signage / facia picture button
					int k = 103;
					
					
					ImageButton lPhotoImage = (ImageButton) findViewById(k);
					

					// The signage picture is mandatory. A button with no image, or a resolved path
					// shorter than 4 characters, ends the upload with an error dialog naming the
					// picture.
					if(!svUtils.isImageInButton(lPhotoImage)) {

						sendhandlerMessage(svPreVisitPhoto.MSG_ERROR,"Picture of Signage / Facia ");
						gIsAdding = false;

						progressDialog.dismiss();

						return;

					}else {

						lfilename = svUtils.getFilePathAppended("Picture1ExistingM");

						if(lfilename.length() < 4) {
							
							sendhandlerMessage(svPreVisitPhoto.MSG_ERROR,"Picture of Signage / Facia ");
							gIsAdding = false;

							progressDialog.dismiss();

							return;
						} else {
							
							
						}

						lPath.add(lfilename);
						lPathNames.add("picture1existingvm");
						
					}
					
					// Moves the looked-up id from 103 to 107, the button whose file is resolved
					// under "Picture2ExistingM"; the same step later gives 111 for
					// "PictureCompetionM".
					k+=2;
					k+=2;

					lPhotoImage = (ImageButton) findViewById(k);

					// The poster and competition pictures are optional. A missing image still adds
					// an empty string, so lPath keeps exactly three entries and the get(0..2)
					// calls below stay in range.
					if(!svUtils.isImageInButton(lPhotoImage)) {

						lfilename = "";

					}else {

						lfilename = svUtils.getFilePathAppended("Picture2ExistingM");

						if(lfilename.length() < 4) {
							
							lfilename = "";
						} else {
							
							
						}


						

					}
					

					lPath.add(lfilename);
					lPathNames.add("picture2existingvm");
					
					
					
					k += 2;
					k += 2;

					lPhotoImage = (ImageButton) findViewById(k);

					if(!svUtils.isImageInButton(lPhotoImage)) {

						lfilename = "";

					}else {

						// Unlike the poster path, this path is kept as returned even when it is
						// shorter than 4 characters.
						lfilename = svUtils.getFilePathAppended("PictureCompetionM");

						if(lfilename.length() < 4) {
							
							
						} else {
							
						}
						

						

					}

					lPath.add(lfilename);
					lPathNames.add("picturecompvm");
					

					
					// commit writes synchronously, so the three paths (empty for a missing
					// optional picture) are stored before the next screen is launched.
					SharedPreferences.Editor lEditor = lPref.edit();
	             	
					lEditor.putString("PICTUREVM1", lPath.get(0));
					lEditor.putString("PICTUREVM2", lPath.get(1));
					lEditor.putString("PICTUREVMCOMP", lPath.get(2));
					
					lEditor.commit();
	             	
	             	
	             	
	             	
	             	
					DealerFinal();
					
					gIsAdding = false;

					progressDialog.dismiss();

					return;
					

					
					


				} catch (Exception e) {
					
					// After the error dialog is posted, control falls through to clear gIsAdding
					// and dismiss the progress dialog.
					sendhandlerMessage(svPreVisitPhoto.MSG_ERROR,"Unable to update data.");
				}

				gIsAdding = false;

				progressDialog.dismiss();
				return;
			}

		});

		t.start();
	}


	public void DealerFinal(){
		// Opens svMarkStoreFinalVM without finishing this activity, so Back returns here. The
		// Query extra evaluates to "tl=".
		Intent lIntent = new Intent(svPreVisitPhoto.this,svMarkStoreFinalVM.class);
		lIntent.putExtra("Book", "outletmaster");
		lIntent.putExtra("Sheet", "data");
		lIntent.putExtra("Query", "TL".toLowerCase() + "=");
		lIntent.putExtra("Columnvalues","");
		lIntent.putExtra("Selector", "Name ");
		lIntent.putExtra("Title", "Outlet List");
		startActivity(lIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	    mMessenger = null;
	}

}
