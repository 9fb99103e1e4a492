/*
 * Lets a user set a new password: the employee list template screen gets one "New Password" input
 * row, and its update button is relabelled. Pressing the button checks the text on a background
 * thread and then sends it to the server. Worker threads never touch views; they post typed
 * messages that one static handler turns into status text, dialogs or the input row, acting on the
 * activity kept in a static field. The saved "code" preference names the user in the server query,
 * and a successful reset writes the new password back to the same preferences.
 */
package com.lordalix.cremica.hr;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.template.svEmployeeListTemplate;
import com.lordalix.cremica.utils.svSharedPref;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class implementing One Time Password Reset 
 * 
 * @see com.lordalix.cremica.template.svEmployeeListTemplate
 */

public class svResetPasswordOneTime extends svEmployeeListTemplate {
	/**
	 * Static so the static handler can reach the activity; each onCreate replaces it with the
	 * newest instance.
	 */
	static svResetPasswordOneTime gUpdateActivity;
	String gMarktype;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is built first so that the Messenger on the next line wraps this class's
		// handler.
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		gUpdateActivity = this;
		// A first launch reads the type from the intent extras, while a recreated activity reads
		// the copy saved by onSaveInstanceState.
		if (savedInstanceState==null){
			Bundle lData = getIntent().getExtras();
			gMarktype = lData.getString("type");
			
		}
		else{
			gMarktype = savedInstanceState.getString("type");
			
		}
		
		SharedPreferences prefs = this.getSharedPreferences(
				"com.lordalix.cremica.app", Context.MODE_PRIVATE);
		if(prefs!=null){
			prefs.getString("code", "error");
		}
		
		Button lText = (Button)findViewById(R.id.btn_stock_update);
		lText.setText("Reset Password");
		
		// Asks for message type 2, which adds the label and edit field row that the click handler
		// reads later.
		sendhandlerMessage(2,"");
		

	}

	/***
	 * Called to save the selected type
	 */
	public void onSaveInstanceState(Bundle savedInstanceState){
		// Saved under the same "type" key as the intent extra, so both branches in onCreate read
		// one key.
		savedInstanceState.putString("type", gMarktype);
		super.onSaveInstanceState(savedInstanceState);
	}

	/** Create Handler for messages from threads
	 * <p>
	 * Types:
	 * <li> 1 Stauts message
	 * <li> 2 Show the new password field
	 * <li> 3 Message dialog
	 * <li> 4 Dialog after successful reset
	 * 
	 */
	static void createMessageHandler(){
		gMessageHandler = new Handler(){
			public void handleMessage(Message msg){
				Bundle lData = msg.getData();
				// arg1 picks the action, and values other than 1 to 4 fall through and do nothing.
				switch(msg.arg1){

					case 1:
						gUpdateActivity.sendStatusMessage(lData.getString("message"));
						break;

					case 2:
						gUpdateActivity.mStockViewTable.createRow();
						gUpdateActivity.mStockViewTable.addView("New Password : ", Color.BLACK);
						gUpdateActivity.mStockViewTable.addEditView("", Color.BLACK);
						gUpdateActivity.mStockViewTable.addRow();
						break;
					case 3:
						svUtils.dialogBoxNormal(gUpdateActivity, lData.getString("message"));
						break;
					case 4:
						svUtils.dialogBox(gUpdateActivity, lData.getString("message"), 2);
						break;

				}
			}

		};
	}


	/***
	 * Called when stock main screen is clicked
	 */
	public void onStockMainClick(View view){
		super.onAttachedToWindow(); 

		int id = view.getId();

		// Clicks less than 2000 ms after the last accepted one are dropped; for example, clicks at
		// 10000 and 11500 ms give a gap of 1500, so the second is ignored.
		if ((SystemClock.elapsedRealtime() - mLastClickTime) < 2000){
			return;

		}

		mLastClickTime = SystemClock.elapsedRealtime();

		switch (id){

			case R.id.btn_stock_update :
				startDataupdate();
				break;
			default : 
		}


	}

	private void startDataupdate(){
		Thread t = new Thread(new Runnable() {

			public void run(){
				try{
					SharedPreferences prefs = getSharedPreferences(
							"com.lordalix.cremica.app", Context.MODE_PRIVATE);
					String lSharedCode = null;
					if(prefs!=null){
						// An unset "code" yields "error", and that value is still sent in the
						// query.
						lSharedCode = prefs.getString("code", "error");
					}
		

					List<String> lDataUpdateList = new ArrayList<String>();
					List<String> lDataCheckList = new ArrayList<String>();

					List<String> lDataUpdateName = new ArrayList<String>();
					
					new svSharedPref(gUpdateActivity);
					String lID = lSharedCode;

					// 102 is the id of the password edit field added by the table
					String lData = ((EditText)findViewById(102)).getText().toString();
					// Trims the text and removes inner newlines, so "  ab\n" becomes "ab" and then
					// fails the 4-character rule.
					lData = lData.trim().replaceAll("\n","");
					// Only the first failed rule is reported; the leading-digit rule uses a status
					// message, while the others show a dialog.
					if (lData.length()<4){
						sendhandlerMessage(3,"Password should have atleast 4 characters.");
					}
					else if(lData.compareToIgnoreCase("intex1234")==0 || lData.compareToIgnoreCase("test1234")==0 ){
						sendhandlerMessage(3,"Choose Different password."+lData+" Cannot be Password");
					}
					else{
						if (Character.isDigit(lData.charAt(0)) ){
							sendhandlerMessage(1,"Password cannot start with number");
						}
						else{
							lDataUpdateList.add(lData);

							lDataUpdateName.add("password");

							svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gUpdateActivity,mMessenger);
							String lQuery =  "code="+lID;
							// Only a return of 1 counts as success; any other result leaves the
							// stored password unchanged.
							if (lToeknServer.updateDataOnServer(svServerPaths.getMobileLoginURL(gUpdateActivity), lQuery, lDataUpdateName, lDataUpdateList, lDataCheckList) != 1){
								sendhandlerMessage(3,"Unable to update password.");

							}
							else{
								SharedPreferences.Editor lPrefEdit = prefs.edit();
								lPrefEdit.putString("lastpassword", lData);
								// commit writes synchronously, which is fine here because this
								// runs off the main thread.
								lPrefEdit.commit();
								sendhandlerMessage(4,"Password reset done");

							}

						}
					}
				}catch (Exception e){
					// Any exception is shown as status text, so the thread ends without crashing.
					sendhandlerMessage(1,"Error."+e.getMessage());
				}

			}
		}); 
		t.start();
	}
	
	/**
	 * Closes this activity
	 */
	private void StartLoginAgain(){
		this.finish();
		
	}

	/***
	 * Called when activity is destroyed
	 */
	protected void onDestroy() {
		super.onDestroy(); 
		mMessenger = null;
	}
}
