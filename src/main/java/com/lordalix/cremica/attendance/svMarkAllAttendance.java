/*
 * Loads the records for one outlet code and lets the user set an attendance status for all of them
 * at once. onCreate builds the table header, disables the Mark button and starts loading.
 * loadStockData queries the server and fills the shared gHeaderValues and gValues lists. The
 * message handler shows arg1 1 as status text and turns arg1 2 into one table row per record, each
 * with a status drop-down, then enables Mark. Mark runs a background thread that reads each row's
 * code and chosen status and sends them to the server one row at a time.
 */
package com.lordalix.cremica.attendance;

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
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svDataViewerCustom;

import java.util.ArrayList;
import java.util.Arrays;

public class svMarkAllAttendance extends svDataViewerCustom {
    svMarkAllAttendance gMarkAllActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	createMessageHandler();
	mMessenger = new Messenger(gMessageHandler);

	gMarkAllActivity = this;
	// The 100 passed here is subtracted from getGlobalID in startDataupdate to bound its row loop.
	mStockViewTable = new svTable(gMarkAllActivity, 100, R.id.layout_stock_table);
	//create header row
	mStockViewTable.createRow();
	mStockViewTable.addView("Code", Color.BLACK);
	mStockViewTable.addView("Name", Color.BLACK);
	mStockViewTable.addView("Status", Color.BLACK);
	mStockViewTable.addRow();
	Button btn_stock_update = (Button) findViewById(R.id.btn_stock_update);
	btn_stock_update.setText("Mark");
	// The button stays disabled until the handler has drawn the loaded rows, so Mark cannot run
	// against an empty table.
	btn_stock_update.setEnabled(false);
	startLoading();

    }

    @Override
    protected void loadStockData() {
	try {
	    gHeaderValues.clear();
	    gValues.clear();
	    String lOutletCode = ((EditText) findViewById(R.id.txt_outlet_code)).getText().toString();
	    int lRetVal;
	    // The code is quoted unless numeric.
	    if (!svMobileServer.canStandInQuery(lOutletCode)) {
		sendhandlerMessage(1, "Invalid Outlet Code.");
		return;
	    }
	    // Only records with this outlet's sssid and status 30 are requested.
	    String lQuery = "sssid="+svMobileServer.queryValue(lOutletCode)+" and status=30";
	    lRetVal = svMobileServer.getDatafromServer(mMessenger,gBookname,gSheetName,lQuery,gHeaderValues,gValues,"",false,"");
	    // A return value of 1 is the only one treated as success.
	    if (lRetVal != 1) {//did not got the values from the server
		sendhandlerMessage(1, "Unable to get data.");
	    } else {
		sendhandlerMessage(1, "Data Extracted..Adding to UI...");
		sendhandlerMessage(1, "Initializing Input Form.");
		sendhandlerMessage(2, "update");
	    }
	} catch (Exception e) {
	    sendhandlerMessage(1, "Unable to load data.Poor connectivity.");

	}

    }

    private void createMessageHandler() {

	gMessageHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		Bundle lData;
		lData = msg.getData();

		switch (msg.arg1) {
		case 1:
		    sendStatusMessage(lData.getString("message"));
		    break;
		case 2:
		    String[] lStatusypes = { "Holiday", "Weekly off", "Leave", "Present",
			    "Present Without Photo" };
		    ArrayList<String> lStatusList = new ArrayList<String>();
		    lStatusList.addAll(Arrays.asList(lStatusypes));
		    int k = 0;
		    // gValues is read as a flat list with gHeaderValues.size() cells per row, and k points
		    // at the first cell of each row. For example, with 12 columns, row 2 takes its code
		    // from cell 12 and its name from cell 22.
		    int lSize = gValues.size() / gHeaderValues.size();
		    for (int i = 0; i < lSize; i++) {
			mStockViewTable.createRow();
			mStockViewTable.addView(gValues.get(k + 0), Color.BLACK);
			mStockViewTable.addView(gValues.get(k + 10), Color.BLACK);
			mStockViewTable.addComboBox(lStatusypes, -1);
			mStockViewTable.addRow();
			k += gHeaderValues.size();
		    }
		    Button btn_stock_update = (Button) findViewById(R.id.btn_stock_update);
		    btn_stock_update.setEnabled(true);
		    break;

		default:
		    break;
		}
	    }
	};

    }

    @Override
    public void onStockMainClick(View view) {
	super.onAttachedToWindow();
	int id = view.getId();
	// ignore repeated clicks within two seconds
	if (((SystemClock.elapsedRealtime() - mLastClickTime) < 2000)) {
	    return;
	} else {

	    // The time is recorded only when a click is accepted, so a burst of taps is measured from
	    // the first one.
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
		try {
		    sendhandlerMessage(1, "Processing information....be patient");
		    String lOutletCode = ((EditText) findViewById(R.id.txt_outlet_code)).getText().toString();			
		    // Each pass covers one three-view row: i moves by one to reach the code TextView, then
		    // by two more to reach the status Spinner. The first pass reads ids 105 and 107, the
		    // second 108 and 110.
		    for (int i = 0; i < mStockViewTable.getGlobalID() - 100; ) {
			i++;
			String lID = ((TextView) findViewById(i + 104)).getText().toString();							
			i += 2;
			Spinner spinnerStatus = (Spinner) findViewById(i + 104);			
			int lStatusIndex = spinnerStatus.getSelectedItemPosition();	
			// The 0-based spinner position becomes the status sent to the server: Holiday 1,
			// Weekly off 5, Leave 10, Present Without Photo 5, and Present 18, since Present first
			// becomes 11 and the next check turns 11 into 18.
			lStatusIndex++;
			if( lStatusIndex == 2){
			    lStatusIndex = 5;
			}
			if( lStatusIndex == 3){
			    lStatusIndex = 10;
			}
			if( lStatusIndex == 4){
			    lStatusIndex = 11;
			}
			if( lStatusIndex == 11){
			    lStatusIndex = 18;
			}
			if( lStatusIndex == 14){
			    lStatusIndex = 17;
			}
			String lMessage = "Marked from Mobile ";
			// A non-numeric code throws here, which ends the whole loop through the catch below.
			int lCode = Integer.parseInt(lID);
			
			// One server call is made per row; a failure is reported, but the loop goes on to the
			// next row.
			if (svMobileServer.setAttendancebyUser(mMessenger,"",lStatusIndex,lMessage,gMarkAllActivity,null,lID,lOutletCode,"All","0") == 1) {
			    sendhandlerMessage(1, "Marked for : " + lCode);			
			    
			} else { // If unable to process.
			    sendhandlerMessage(1, "Unable to process.Please Try Again.");
			}
		    }

		    // This message is sent once every row has been tried, even if some of them reported
		    // failure.
		    sendhandlerMessage(1, "Data Updated on server");
		} catch (Exception e) {
		    sendhandlerMessage(1, "Unable to update data.");
		}
	    }
	});

	t.start();
    }

}
