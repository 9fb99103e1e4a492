/*
 * Attendance screen: it fetches this month's training records and turns each record into one row
 * whose value is chosen from "Present,Absent,NA". onCreate makes the get-data button visible.
 * getDatFromServer loads the table named from the current month and year through the inherited
 * loadStockData. It then rewrites the inherited gHeaderlist and gModellist and sends message 5 to
 * the template's handler. startDataupdate walks one text field per header in a background thread.
 * Both background paths report failures with message code 1.
 */
package com.lordalix.cremica.trainings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lordalix.cremica.R;
import com.lordalix.cremica.template.svUpdateTemplate;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.List;

public class svTraningAttendance extends svUpdateTemplate {
	svTraningAttendance gUpdateActivity;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button lUpdateButton = (Button)findViewById(R.id.btn_getdata_update);
        lUpdateButton.setVisibility(View.VISIBLE);
    }
   
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
   }
    /**
     * The get-data button fetches and rebuilds the list. The stock update button walks the fields.
     * Other ids are ignored.
     */
    public void onStockMainClick(View view) {
    	super.onAttachedToWindow();
    	
    	int id = view.getId();
    	
		switch(id){
			case R.id.btn_getdata_update:{
				getDatFromServer();
				break;
				}
			case R.id.btn_stock_update:
				{
					startDataupdate();
					break;
				}
		}
    }
	
	private void getDatFromServer(){
		
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String lMonth = svUtilities.getMonth();
					int lYear = svUtilities.getYear();
					
					loadStockData("trainingevaluation_a" + lMonth + "a_" + lYear, "data","trainingid=");
					int k=0;
					List<String> lHeaderlist = new ArrayList<String>();
					List<String> lModellist = new ArrayList<String>();
					// The code after loadStockData treats gModellist as flat records, each
					// gHeaderlist.size() long, and integer division drops a trailing partial
					// record. With 6 headers and 18 values there are 3 records. Record 0 uses
					// indices 1, 2 and 5, and record 1 uses 7, 8 and 11. A header list shorter
					// than 6 overruns the index and an empty one divides by zero; both are caught
					// below.
					int lSize = gModellist.size()/gHeaderlist.size();
					for(int i=0;i<lSize;i++){
						// The row label is columns 1 and 2 on two lines, and column 5 becomes the
						// row's value.
						String lRowData = gModellist.get(k+1)+"\n"+gModellist.get(k+2);
						lHeaderlist.add(lRowData);
						lModellist.add(gModellist.get(k+5));
						k = k+gHeaderlist.size();
					}
					gCombovalues = "Present,Absent,NA";
					// Both lists are replaced only after the loop finishes, because the loop reads
					// the old gModellist and gHeaderlist while it runs.
					gModellist = lModellist;
					gHeaderlist = lHeaderlist;

					sendhandlerMessage(5,"");
				} catch (Exception e) {
					sendhandlerMessage(1,"Unable to update data.");
				}
			}
		});
		t.start();
	}
	private void startDataupdate(){
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Field ids follow the same 102-plus-3 spacing for each header, so 4 headers
					// read 102, 105, 108 and 111.
					int lStart = 102;
					int lSize = gHeaderlist.size();
					for(int i=0;i < lSize;i++){
						EditText lEditText = (EditText)findViewById(lStart);
						String lMessage = lEditText.getText().toString();
						lStart = lStart + 3;
					}
					sendhandlerMessage(1, "Extracting data....");
				} catch (Exception e) {
					sendhandlerMessage(1,"Unable to update data.");
				}
			}
		});
		t.start();
	}
}
