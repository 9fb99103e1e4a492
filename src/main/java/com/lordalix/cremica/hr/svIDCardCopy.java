/*
 * Uploads a passport photo chosen through svPhotograph's file chooser, whose path arrives in
 * gGlobalFilePath, checking it with svUtilities.decodeFile before sending. A click on the update
 * button starts startDataupdate on a worker thread, which posts handler code 4 at the start and
 * code 5 before every return. After a successful upload, if the stored "command" preference is
 * LOCKIDCARD, it sets spalert to Normal on the server row for the stored code and then sets the
 * local command to Normal. Results go out as status lines (code 1) and a code 100 message.
 */
package com.lordalix.cremica.hr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.template.svPhotograph;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.List;

public class svIDCardCopy extends svPhotograph {

	
	/**
	 * Self reference passed as the context to setPhotoOnServer from inside the worker.
	 */
	svIDCardCopy gUpdateActivity;
	
	public void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
		
		gUpdateActivity = this;
	}
		
	
    private void startDataupdate() {
    
    	final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
      
            	try {
            		
            		sendhandlerMessage(4, "");
            		
            		List<String> lDataList = new ArrayList<String>();
            		
            		sendhandlerMessage(1, "Extracting data....");
            		
            		String lfilename;
            		lfilename = gGlobalFilePath;
            		// A path under four characters counts as no file chosen; code 5 is posted
            		// before returning, as on every early exit.
            		if (lfilename.length() < 4) {
            			sendhandlerMessage(1, "Enter Path.");
            			sendhandlerMessage(5, "");
            			return;
            		}
        				
        			String lEmpID;
        			EditText lMessageBox;
        			lMessageBox = (EditText)findViewById(R.id.txt_outlet_code);
        			lEmpID = lMessageBox.getText().toString();
        				
        			// Compress Check
        			long lheight;
        			
        			// A result of 0 stops the upload with the resolution hint; any other value
        			// lets it go on.
        			lheight = svUtilities.decodeFile(lfilename, 3);
        			if (0 == lheight) {
        				sendhandlerMessage(1, "Big Image.Change Camera resolution manually to 640X480");
        				sendhandlerMessage(5, "");
        				return;
        			}
        			
            		String lrMessage;
    			    lrMessage = "PassportPhoto";
    			    
    			    String lQuery;
    			    lQuery = "uin="+lEmpID+" AND type=\"PASSPORTPHOTO\"";
    			    
    			    int lCode;
    			    // A non-numeric id throws here and is reported by the catch as "Unable to
    			    // update data.".
    			    lCode = Integer.parseInt(lEmpID);
    			    
    			    int lAlbum;
    				// Same scheme as svIDCard: id 1234 gives album photoid_a4a and tag
    				// passport1234card, though the last argument here is 1024.
    				lAlbum = lCode % 10;
    				String lAlbumName;
    				lAlbumName = "photoid_a"+lAlbum+"a";
    				
    				String lTag;
    				lTag = "passport"+lCode+"card";
    				
					int lResult;
					lResult = svMobileServer.setPhotoOnServer(gUpdateActivity, "hrdocuments", "data", lQuery, lAlbumName, mMessenger, "PASSPORTPHOTO", lTag, lEmpID, lfilename, lrMessage, 1024);
					if (lResult == 1) {
						
						SharedPreferences prefs;
						prefs = getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
						
						String lSharedCode = null;
						String lSharedCommand = null;
						
						if (prefs!=null) {
							lSharedCommand = prefs.getString("command", "error");
							lSharedCode = prefs.getString("code", "error");
						}
						
						// ID card collection was requested: clear the lock on the server and locally
						if (lSharedCommand.compareToIgnoreCase("LOCKIDCARD") == 0) {

							List<String> lDataUpdateList = new ArrayList<String>();
							List<String> lDataCheckList = new ArrayList<String>();
							List<String> lDataUpdateName = new ArrayList<String>();
							
							lDataUpdateList.add("Normal");
							lDataUpdateName.add("spalert");

							int lret;
				   			// Sets spalert to "Normal" on the setup table row where code equals
				   			// the stored code, with an empty check list.
				   			lret = svMobileServer.updateDataOnServer(mMessenger, "setup", "imei", "code="+lSharedCode, lDataUpdateName, lDataUpdateList, lDataCheckList, "");
				   			
				   			// A failed server reset returns before the local change, so the stored
				   			// command stays LOCKIDCARD and a later upload repeats the reset.
				   			if (lret != 1) {
		            			sendhandlerMessage(1, "Unable to Complete.");
		            			sendhandlerMessage(5, "");
		            			return;
				   			}
				   			
							// commit writes the new command only after the server accepted the
							// reset.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("command", "Normal");
							editor.commit();
							
							// The code 100 message is followed by "Document Added" on this path as
							// well.
							sendhandlerMessage(100, "ID Collection Done.Login again to continue." );
							
						}
						sendhandlerMessage(1, "Document Added");
					}
					else if (lResult == 3) {
						sendhandlerMessage(1, "Document Selected is very large.Select Smaller Image.");
					}
					else {
						sendhandlerMessage(1, "Unable to Add Data.Please Try Again.");
					}
            	}
        		catch(Exception e)
        		{
                	sendhandlerMessage(1, "Unable to update data.");
        		}		            	
            
            // Reached after the try block completes and after a caught exception, so code 5 is
            // posted on those paths too.
            sendhandlerMessage(5, "");
            
            }

    	});
        t.start();
    }
		
	public void onStockMainClick(View view) {
		
		super.onAttachedToWindow();
		
	    int id = view.getId();
	    if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
	    	return;
	    }
	    mLastClickTime = SystemClock.elapsedRealtime();
	    
	    switch(id)
	    {
	    case R.id.btn_stock_update:
	    	// t.start returns without waiting, so this code 5 is posted independently of the
	    	// worker, which posts its own 4 and 5.
	    	sendhandlerMessage(4, "");
	        startDataupdate();
	        sendhandlerMessage(5, "");
	    	break;
	    // The view with id 113 opens the base class's file chooser, which supplies
	    // gGlobalFilePath.
	    case 113:
	        showFileChooser();
	    	break;
	    }
	}

}
