/*
 * Shows a training form built by the parent template and sends the values the user typed to the
 * server. When the stock update button is clicked, a background thread pairs each comma-separated
 * column name in the inherited gUpdateColumnValues with one text field, starting at id 102 and
 * stepping by 3. It then reads the outlet code and passes both lists to
 * svMobileServer.saveVMParams. The outcome is reported through sendhandlerMessage with code 1.
 */
package com.lordalix.cremica.trainings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.template.svUpdateTemplate;

import java.util.ArrayList;
import java.util.List;

public class svTraningAdd extends svUpdateTemplate {
	svTable mStockViewTable;
	svTraningAdd gUpdateActivity;
	List<String> gHeaderlist = new ArrayList<String>();
	List<String> gModellist = new ArrayList<String>();
	String gColumnValues;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
   
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
   }
    /**
     * Dispatches on the clicked view's id; only btn_stock_update starts work, and any other id
     * falls through and does nothing.
     */
    public void onStockMainClick(View view) {
    	super.onAttachedToWindow();
    	
    	int id = view.getId();
		switch(id){
			case R.id.btn_stock_update:
				{
					startDataupdate();
					break;
				}
		}
    }
  
    private void startDataupdate(){
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// One field is read per column name, so "a,b,c" reads the fields with ids 102,
					// 105 and 108. lHeaders and lValues stay the same length and in the same
					// order.
					String lHeadValues[] = gUpdateColumnValues.split(",");
					int lStart = 102;
					List<String> lHeaders = new ArrayList<String>();
					List<String> lValues = new ArrayList<String>();
					for(int i=0;i<lHeadValues.length;i++){
						EditText lEditText = (EditText)findViewById(lStart);
						String lMessage = lEditText.getText().toString();
						lHeaders.add(lHeadValues[i]);
						lValues.add(lMessage);
						lStart = lStart + 3;
					}
					sendhandlerMessage(1, "Extracting data....");
					EditText lEditText = (EditText)findViewById(R.id.txt_outlet_code);
					String lOutletCode = lEditText.getText().toString();
					// Only a status of 1 counts as success; every other value is reported as a
					// server failure.
					int lStatus = svMobileServer.saveVMParams(gUpdateActivity,mMessenger, lOutletCode, lHeaders, lValues);
					if(lStatus == 1){
						sendhandlerMessage(1, "Data Updated on server");
					}else{
						sendhandlerMessage(1, "Unable to Update on server");
					}
				} catch (Exception e) {
					// A missing field makes the cast result null, so getText throws and ends here,
					// as do server errors thrown from saveVMParams.
					sendhandlerMessage(1,"Unable to update data.");
				}
			}
		});
		t.start();
	}
}
