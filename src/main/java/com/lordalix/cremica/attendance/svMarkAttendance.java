/*
 * Lets a user set an attendance status and remark for an employee picked from a list, then sends
 * it to the server on a worker thread. onCreate loads the employee list filtered by the passed-in
 * type and by status=30. A static Handler reaches the screen through the static gUpdateActivity
 * reference; it builds the status and remarks rows and shows messages. A click on the update
 * button, throttled to one per two seconds, starts a thread that checks the selection and remark,
 * maps the status choice to a code and calls the server.
 */
package com.lordalix.cremica.attendance;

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
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.template.svEmployeeListTemplate;
import com.lordalix.cremica.utils.svUtils;

public class svMarkAttendance extends svEmployeeListTemplate {

    /**
     * Latest created instance. The static handler sends all UI work to it, so each onCreate
     * reassigns it.
     */
    static svMarkAttendance gUpdateActivity;

    /**
     * Employee list type, taken from the launching intent's "type" extra and kept across
     * recreation by onSaveInstanceState.
     */
    String gMarktype;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// The handler must exist before the Messenger wraps it, so these two steps stay in this order.
	createMessageHandler();
	mMessenger = new Messenger(gMessageHandler);

	gUpdateActivity = this;
	if (savedInstanceState == null) {

	    gMarktype = getIntent().getExtras().getString("type");
	} else {

	    // On recreation the type saved in onSaveInstanceState is used instead of the intent
	    // extras.
	    gMarktype = (String) savedInstanceState.getString("type");
	}

	Button btn_stock_update = (Button) findViewById(R.id.btn_stock_update);
	btn_stock_update.setText("Update Attendance");

	startEmployeeListLoading(gMarktype, " and status=30");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
	savedInstanceState.putString("type", gMarktype);
	super.onSaveInstanceState(savedInstanceState);
    }

    static void createMessageHandler() {

	gMessageHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		Bundle lData;
		lData = msg.getData();

		// arg1 selects the action: 1 shows a status line, 2 adds the status, remarks and tip rows
		// to the table, and 3 opens a dialog.
		switch (msg.arg1) {
		case 1:
		    gUpdateActivity.sendStatusMessage(lData.getString("message"));
		    break;
		case 2:

		    // The order of these labels matters, because startDataupdate maps each spinner
		    // position to a status code by its index.
		    String[] lStatusypes = { "Present","Present Without Photo","Resigned", "Leave", "Absent" };

		    gUpdateActivity.mStockViewTable.createRow();
		    gUpdateActivity.mStockViewTable.addView("Status : ", Color.BLACK);
		    gUpdateActivity.mStockViewTable.addComboBox(lStatusypes, Color.BLACK);
		    gUpdateActivity.mStockViewTable.addRow();
		    gUpdateActivity.mStockViewTable.createRow();
		    gUpdateActivity.mStockViewTable.addView("Remarks : ", Color.BLACK);
		    gUpdateActivity.mStockViewTable.addEditView("", Color.BLACK);
		    gUpdateActivity.mStockViewTable.addRow();
		    
		    gUpdateActivity.mStockViewTable.createRow();
		    gUpdateActivity.mStockViewTable.addView("Tip 2  ", Color.BLACK);
		    gUpdateActivity.mStockViewTable.addView("Do not use Present without photo.\nIt is for emergency only.", Color.BLACK);
		    gUpdateActivity.mStockViewTable.addRow();
		    
		    break;

		case 3:
		    svUtils.dialogBoxNormal(gUpdateActivity, lData.getString("message"));
		    break;
		default:
		    break;
		}
	    }
	};

    }

    public void onStockMainClick(View view) {
	super.onAttachedToWindow();
	int id = view.getId();
	// ignore repeated clicks within two seconds
	if (((SystemClock.elapsedRealtime() - mLastClickTime) < 2000)) {
	    return;
	} else {

	    mLastClickTime = SystemClock.elapsedRealtime();

	    switch (id) {
	    case R.id.btn_stock_update:
		startDataupdate();
		break;

	    default:
		break;
	    }
	}
    }

    private void startDataupdate() {
	Thread t = new Thread(new Runnable() {
	    @Override
	    public void run() {
		int lWithoutPhoto =0;
		String lSharedCode = null;
		// When a key is missing, allowwithoutphoto reads as -1 and code reads as "error".
		SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
		if(prefs != null){
		    lWithoutPhoto = prefs.getInt("allowwithoutphoto",-1);
		    lSharedCode = prefs.getString("code", "error");
		}
		
		
		Object lSelectedItem = ((Spinner) findViewById(R.id.spin_employeelist)).getSelectedItem();
		if (lSelectedItem == null) {
		    sendhandlerMessage(1, "Please select an employee.");
		    return;
		}
		// Index 2 is read, so the item text must hold at least three comma-separated fields. The
		// first is sent as the employee code and the second names the employee in messages.
		String[] lSplitData = lSelectedItem.toString().split(",");
		String lCode = lSplitData[0];
		// If the third field contains -ALCK, marking is blocked and a dialog is shown instead.
		if(lSplitData[2].contains("-ALCK")){
		    sendhandlerMessage(3, "You have already marked attendance thrice for "+ lSplitData[1]+ " for this month.Contact Admin.");					
		}
		else{
			int lStatusIndex= ((Spinner) findViewById(102)).getSelectedItemPosition();
			String lMessage = ((EditText) findViewById(105)).getText().toString();
		    // Position 1 is Present Without Photo, which is allowed only when the stored flag is
		    // exactly 1.
		    if (lWithoutPhoto != 1 && (lStatusIndex == 1)) {	
			sendhandlerMessage(1, "Without Photo Disabled.");
	    	  } else {

	
			// Positions become server codes: 0 and 1 both give 18, 2 gives 22, 3 gives 5 and 4
			// gives 17. For example, Leave at position 3 is sent as 5.
			if( lStatusIndex == 0){
			    lStatusIndex = 18;
			}else if( lStatusIndex == 1){
			    lStatusIndex = 18;
			}else if( lStatusIndex == 2){
			    lStatusIndex = 22;
			}else if( lStatusIndex == 3){
			    lStatusIndex = 5;
			}else if( lStatusIndex == 4){
			    lStatusIndex = 17;
			}
			// A remark equal to "Message" in any case, or shorter than two characters, is
			// rejected; "ok" passes but "x" does not.
			if(lMessage.compareToIgnoreCase("Message") == 0 || lMessage.length() < 2){ //no details entered
			    sendhandlerMessage(1, "Please enter details in message.");
			}
			else{
			    lMessage = "Mobile :"+lMessage;

			    // A return of 1 counts as success; any other value reports failure.
			    if (svMobileServer.setAttendancebyUser(mMessenger, "", lStatusIndex,lMessage,gUpdateActivity,null,lCode+"",lSharedCode,"All","0") == 1) {
				sendhandlerMessage(1, "Marked for : " + lCode);			
			    				
			    } else {
				sendhandlerMessage(1, "Unable to process.Please Try Again.");
			    }
			}
		    }

		}

	    }
	});

	t.start();
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	// The Messenger is dropped once the activity is destroyed; the next onCreate builds a new
    	// one.
    	mMessenger = null;
	}

}
