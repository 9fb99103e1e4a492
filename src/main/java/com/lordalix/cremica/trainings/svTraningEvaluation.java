/*
 * Evaluation screen: it fetches this month's training records and expands each one into a block of
 * empty score fields under fixed headings. onCreate shows the get-data button, and clicks are
 * routed by view id. getDatFromServer loads the month-and-year table through the inherited
 * loadStockData. It reads the inherited gModellist as records of gHeaderlist.size() values,
 * rebuilds both lists, clears gCombovalues and sends message 5. startDataupdate then walks one
 * text field per rebuilt header, starting at id 102.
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

public class svTraningEvaluation extends svUpdateTemplate {
	svTraningEvaluation gUpdateActivity;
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
					// Integer division counts the whole records; a leftover partial record is
					// skipped. Only columns 1 and 2 of each record are used, so each record needs
					// at least 3 values. An empty header list throws and is reported by the catch
					// below.
					int lSize = gModellist.size()/gHeaderlist.size();
					for(int i=0;i<lSize;i++){
						// Each record adds exactly 12 header/value pairs, all with empty values.
						// The first is a title of columns 1 and 2 joined by "-". Next come ten
						// scoring headings and then a blank separator, so 3 records give 36
						// headers.
						lHeaderlist.add(gModellist.get(k+1)+"-"+gModellist.get(k+2));
						lModellist.add("");
						lHeaderlist.add("Pre-Test (20)");
						lModellist.add("");
						lHeaderlist.add("Post-Test (20)");
						lModellist.add("");
						lHeaderlist.add("Product Knowledge (25)");
						lModellist.add("");
						lHeaderlist.add("Soft Skills (25)");
						lModellist.add("");
						lHeaderlist.add("Objection Handling (25)");
						lModellist.add("");
						lHeaderlist.add("Appearance & Grooming (25)");
						lModellist.add("");
						lHeaderlist.add("Rating From trainer (100)");
						lModellist.add("");
						lHeaderlist.add("Rating From TL (100)");
						lModellist.add("");
						lHeaderlist.add("Total (100)");
						lModellist.add("");
						lHeaderlist.add("Comments ");
						lModellist.add("");
						lHeaderlist.add("");
						lModellist.add("");
						// k jumps by the old record width, which is read before gHeaderlist is
						// replaced further down.
						k = k+gHeaderlist.size();
					}
					// An empty combo list is set here, while the attendance screen sets its own
					// choices.
					gCombovalues = "";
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
					// After a rebuild with 3 records this walks 36 fields, with ids 102 through
					// 207 in steps of 3.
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
