/*
 * Resets the login password of an employee chosen from a list that the template loads. The user's
 * own code is added to the list filter. onCreate restores the list type, relabels the update
 * button and starts the load. A static handler reaches the live activity through the static
 * gUpdateActivity: it shows status text or adds a "New Password" edit row prefilled with
 * "test1234". Pressing the button starts a worker that picks the employee ID, checks the password
 * and writes it through the token server. When the ID is the user's own code, the worker also
 * stores the password locally.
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
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.template.svEmployeeListTemplate;
import com.lordalix.cremica.utils.svSharedPref;

import java.util.ArrayList;
import java.util.List;

public class svResetPassword extends svEmployeeListTemplate {
	/**
	 * Static so the static handler can reach the current instance; onCreate assigns it.
	 */
	static svResetPassword gUpdateActivity;
	String gMarktype;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		gUpdateActivity = this;
		if (savedInstanceState==null){
			Bundle lData = getIntent().getExtras();
			// The list type comes from the launching intent the first time, and from saved state
			// after recreation.
			gMarktype = lData.getString("type");
			
		}
		else{
			gMarktype = savedInstanceState.getString("type");
			
		}
		
		SharedPreferences prefs = this.getSharedPreferences(
				"com.lordalix.cremica.app", Context.MODE_PRIVATE);
		String lSharedCode = null;
		if(prefs!=null){
			lSharedCode = prefs.getString("code", "error");
		}
		
		Button lText = (Button)findViewById(R.id.btn_stock_update);
		lText.setText("Reset Password");
		// Appends " or code=" and the user's own code to the list filter.
		startEmployeeListLoading(gMarktype," or code="+lSharedCode);


	}

	/***
	 * Called to save the selected type
	 */
	public void onSaveInstanceState(Bundle savedInstanceState){
		// Saved so onCreate can restore the type after recreation.
		savedInstanceState.putString("type", gMarktype);
		super.onSaveInstanceState(savedInstanceState);
	}

	/** Create Handler for messages from threads
	 * <p>
	 * Types:
	 * <li> 1 Stauts message
	 * <li> 2 Show the new password field
	 * 
	 */
	static void createMessageHandler(){
		gMessageHandler = new Handler(){
			public void handleMessage(Message msg){
				Bundle lData = msg.getData();
				switch(msg.arg1){

					case 1:
						gUpdateActivity.sendStatusMessage(lData.getString("message"));
						break;

					case 2:
						gUpdateActivity.mStockViewTable.createRow();
						gUpdateActivity.mStockViewTable.addView("New Password : ", Color.BLACK);
						gUpdateActivity.mStockViewTable.addEditView("test1234", Color.BLACK);
						gUpdateActivity.mStockViewTable.addRow();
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

		// Taps within 2000 ms of the last accepted one are ignored.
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
					if(prefs!=null){
						prefs.getString("code", "error");
					}
		

					List<String> lDataUpdateList = new ArrayList<String>();
					List<String> lDataCheckList = new ArrayList<String>();

					List<String> lDataUpdateName = new ArrayList<String>();
					
					svSharedPref lPref = new svSharedPref(gUpdateActivity);
					String lID;
					// HO users type the employee code. Others use the spinner item's text before
					// the first comma, so "E1,Name" gives "E1".
					if (lPref.getType().compareToIgnoreCase("HO")==0){
						EditText lTExtObj1;
						lTExtObj1 = (EditText)findViewById(R.id.txt_outlet_code);
						lID = lTExtObj1.getText().toString();
					}
					else{
						Spinner lSpinObj1;
						lSpinObj1 = (Spinner)findViewById(R.id.spin_employeelist);
						lID = lSpinObj1.getSelectedItem().toString().split(",")[0];
					}
					
					// 102 is the id of the password edit field added by the table
					EditText lTextObj = (EditText)findViewById(102);
					
					String lData = lTextObj.getText().toString();
					
					// Fewer than 3 characters asks for a password. Exactly 3 shows the length
					// message and updates nothing.
					if (lData.length()<3){
						sendhandlerMessage(1,"Enter Password.");
						return;
					}
					if (lData.length()<4){
						sendhandlerMessage(1,"Password should have atleast 4 characters.");
					}
					else if(lData.compareToIgnoreCase("intex1234")==0 || lData.compareToIgnoreCase("test1234")==0 ){
						sendhandlerMessage(1,"Choose Different password."+lData+" Cannot be Password");
						return;
					}
					else{
						// A leading digit is refused, so "1abc" fails while "abcd" goes on to the
						// update.
						if (Character.isDigit(lData.charAt(0)) ){
							sendhandlerMessage(1,"Password cannot start with number");
						}
						else{
							lDataUpdateList.add(lData);

							// A single-column update: "password" paired with the new value.
							lDataUpdateName.add("password");

							svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gUpdateActivity,mMessenger);
							// A typed code reaches the filter only as a value.
							if (!svMobileServer.canStandInQuery(lID)) {
								sendhandlerMessage(1,"Unable to update password.");
								return;
							}
							String lQuery =  "code="+svMobileServer.queryValue(lID);
							if (lToeknServer.updateDataOnServer(svServerPaths.getMobileLoginURL(gUpdateActivity), lQuery, lDataUpdateName, lDataUpdateList, lDataCheckList) != 1){
								sendhandlerMessage(1,"Unable to update password.");

							}
							else{
								sendhandlerMessage(1,"Password reset");
								
								SharedPreferences.Editor lPrefEdit = prefs.edit();
								// Only a reset of the user's own code is stored as "lastpassword";
								// commit writes the preferences synchronously.
								if (lID.equals(prefs.getString("code", "")))
									lPrefEdit.putString("lastpassword", lData);
								lPrefEdit.commit();
							}

						}
					}
				}catch (Exception e){
					sendhandlerMessage(1,"Error."+e.getMessage());
				}

			}
		}); 
		t.start();
	}


	/***
	 * Called when activity is destroyed
	 */
	protected void onDestroy() {
		super.onDestroy(); 
		// Drops the messenger when the activity is destroyed.
		mMessenger = null;
	}
}
