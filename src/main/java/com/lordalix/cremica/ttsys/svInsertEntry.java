/*
 * Builds a form for entering an account transaction and hands it, with a photo, to
 * svTTCameraActivity. On creation a background thread fetches a spreadsheet list feed through
 * svGoogleTokenServer into the parallel header and value lists, then posts code 2 to the message
 * handler, which builds the form rows from those lists on the UI thread. Pressing update reads the
 * form back by fixed view IDs into shared preferences, then either uses the chosen gallery image
 * or launches the camera. Image results return through onActivityResult: gallery picks reach the
 * form through handler code 3, and camera shots are compressed before svTTCameraActivity starts.
 */
package com.lordalix.cremica.ttsys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.svUITemplateBlank;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class svInsertEntry extends svUITemplateBlank
{
	/**
	 * Flat list of feed cells, filled row after row; each row has as many cells as gHeaderValues
	 * has entries.
	 */
	List<String> 	gStringValues = new ArrayList<String>();
	List<String> 	gHeaderValues = new ArrayList<String>();
	/**
	 * Per-account URL taken from the second cell of each feed row, in the same order as the
	 * Accounts spinner entries, so a spinner position indexes it directly.
	 */
	List<String>	gStringurl	  = new ArrayList<String>();
	svTable      	mStockViewTable;
	svInsertEntry   gUpdateActivity;
	/**
	 * ID returned by addButton for the Select Image button; the view holding the chosen path is
	 * read at this ID plus one.
	 */
	int 			gImageSelectGallery;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_table_fixed);
		// The handler must exist before the Messenger wraps it and before the loading thread can
		// post to it.
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		gUpdateActivity = this;
		mStockViewTable = new svTable(gUpdateActivity,100,R.id.layout_stock_table);
		TextView lViewText = (TextView)findViewById(R.id.TextView01);
		lViewText.setVisibility(View.GONE);
		EditText lMessageBox = (EditText)findViewById(R.id.txt_outlet_code);
        lMessageBox.setVisibility(View.GONE);
		Button lUpdate  = (Button)findViewById(R.id.btn_stock_update);
		lUpdate.setText("Update");
		// Loading runs off the UI thread, and the form only appears once the handler receives code
		// 2.
		startPhotLoading();
	}
	private void startPhotLoading()
	{
		Thread t = new Thread(new Runnable() 
		{		
			public void run() 
			{			
				loadStockData();				
			}
		});
		t.start();
	}
	private void loadStockData() 
	{
		try
		{
			// Clearing first keeps a repeated load from appending to earlier results.
			gHeaderValues.clear();
			gStringValues.clear();
			gStringurl.clear();
			svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gUpdateActivity,mMessenger);
			lToeknServer.setBBServer();
			// A status of 1 means the feed loaded; any other value is reported as a connection
			// failure, and no form is built.
			int lStatus = lToeknServer.getDatafromServer("https://spreadsheets.google.com/feeds/list/YOUR_SPREADSHEET_ID/1/private/full", "", gHeaderValues, gStringValues, "", false);
			if (lStatus!=1)
				sendhandlerMessage(1,"Unable to Conect...");
			else
			{
				// Code 2 is posted before code 1, so the form is built before the prompt is shown.
				sendhandlerMessage(2,"");
				sendhandlerMessage(1,"Please enter details and press update.");
			}
		}
		catch (Exception e) 
		{
			sendhandlerMessage(1,"Unable to load data.Poor connectivity.");
		}
			
	}
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {  
        super.onSaveInstanceState(savedInstanceState);          
    }
    private void createMessageHandler()
	{
	    gMessageHandler = new Handler()
		{
	            public void handleMessage(Message msg)
	            {
	            	Bundle lData = msg.getData();
	            	// The switch reads the code from arg1 and any text from the bundle key
	            	// "message"; codes 1 to 3 come from this activity, while 199 shows a dialog.
	            	switch (msg.arg1) 
					{
					case 1:
					{
						sendStatusMessage(lData.getString("message"));
						break;
					}	
					case 2:
					{
						WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
						if(!wifi.isWifiEnabled())    
							wifi.setWifiEnabled(true);
						SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
						if (prefs!=null)
						{
							prefs.getString("code","error");
							prefs.getString("name","error");
							prefs.getString("outletname","error");							
						}
						// Integer division drops any trailing partial row. An empty header list
						// gives no rows.
						int lSize = gHeaderValues.isEmpty() ? 0 : (gStringValues.size()/gHeaderValues.size());
						ArrayList<String> lStatusList = new ArrayList<String>();
						String[] stringArray;
						int k=0;
						for(int i=0;i<lSize;i++)
						{
							// Example: with 3 headers and 7 values, lSize is 2 and k visits 0 and
							// 3. Values 0 and 3 name the accounts, values 1 and 4 are their URLs,
							// and the seventh value is ignored.
							lStatusList.add(gStringValues.get(k));
							gStringurl.add(gStringValues.get(k+1));
							k = k+gHeaderValues.size();
						}
						stringArray = lStatusList.toArray(new String[lStatusList.size()]);						
						// Rows are added in a fixed order that startDataupdate relies on when it
						// looks up views by numeric ID.
						mStockViewTable.createRow();
						mStockViewTable.addView("Accounts  ", Color.BLACK);
						mStockViewTable.addComboBox(stringArray,Color.BLACK);
						mStockViewTable.addRow();
						
						mStockViewTable.createRow();
						mStockViewTable.addView("Date  ", Color.BLACK);
						mStockViewTable.addEditViewN(svUtilities.getCompleteDate(), R.color.textfontcolor);
						mStockViewTable.addRow();
						
						mStockViewTable.createRow();
						mStockViewTable.addView("Particulars  ", Color.BLACK);
						mStockViewTable.addEditView("Goods Sent", R.color.textfontcolor);
						mStockViewTable.addRow();
						
						mStockViewTable.createRow();
						mStockViewTable.addView("Folio  ", Color.BLACK);
						mStockViewTable.addEditView("", R.color.textfontcolor);
						mStockViewTable.addRow();
						
						String[] lOptions = {"Debit","Credit"};
						mStockViewTable.createRow();
						mStockViewTable.addView("Type  ", Color.BLACK);
						mStockViewTable.addComboBox(lOptions,Color.BLACK);
						mStockViewTable.addRow();
						
						mStockViewTable.createRow();
						mStockViewTable.addView("Amount  ", Color.BLACK);
						mStockViewTable.addEditViewN("0", Color.BLACK);
						mStockViewTable.addRow();
						
						mStockViewTable.createRow();
						mStockViewTable.addView("Remarks  ", Color.BLACK);
						mStockViewTable.addEditView("", Color.BLACK);
						mStockViewTable.addRow();

						mStockViewTable.createRow();
	        			gImageSelectGallery = mStockViewTable.addButton("Select Image  ", Color.BLACK);
	        			mStockViewTable.addView("", Color.BLACK);
	        			mStockViewTable.addRow();
	        			Button lBrowse = (Button)findViewById(gImageSelectGallery);
	        			// The listener ignores its button ID and name; any click opens the gallery
	        			// picker with request code 10.
	        			lBrowse.setOnClickListener(getOnClickDoSomething(gImageSelectGallery,"OTHERDOCUMENT"));  
						break;
					}
	            	case 3:
					{
						// Shows the picked path in the view added right after the Select Image
						// button, which startDataupdate later reads as the gallery path.
						TextView lPath = (TextView)findViewById(gImageSelectGallery+1);
						lPath.setText(lData.getString("message"));					
						break;
					}
					case 199:
					{
						svUtils.dialogBox(gUpdateActivity, lData.getString("message"),1); 				
						break;
					}
					}	
	            }
	    };		
	}
	protected OnClickListener getOnClickDoSomething(int pButtonID, final String gPhotoName) 
	{
	      return new OnClickListener()
	      {
	         public void onClick(View v) 
	         {
	        		Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	        		startActivityForResult(intent, 10);
	         }
	      };
	}
	public void onStockMainClick(View view)
	{
		super.onAttachedToWindow();
		int id = view.getId();
		// Clicks within 4000 ms of the last accepted one are dropped, so a double tap cannot start
		// two updates; only accepted clicks reset the timer.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 4000)
			return;
		else
			mLastClickTime = SystemClock.elapsedRealtime();
		switch (id) 
		{
			case R.id.btn_stock_update:
			{
				 startDataupdate();
				 break;
			}
		}
	}
	private void startDataupdate()
	{
		Thread t = new Thread(new Runnable() 
		{		
			public void run() 
			{
				try
				{
					SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);
					SharedPreferences.Editor editor = prefs.edit();
					// This commit writes nothing new; the values put below are committed before
					// either branch.
					editor.commit();
					String lData;
					// These numeric IDs must match the views built in handler case 2. If the form
					// was never built, the lookup or the URL index fails and the catch reports the
					// update error.
					Spinner lAccounts = (Spinner)findViewById(102);
					int lAccount = lAccounts.getSelectedItemPosition();
					String lSheetUrl = gStringurl.get(lAccount);
					editor.putString("CurAccountURL",lSheetUrl);
					EditText lMessageBox  = (EditText)findViewById(105);//date
					
					lData = lMessageBox.getText().toString();
					editor.putString("CADate",lData);
					
					lMessageBox  = (EditText)findViewById(108);
					lData = lMessageBox.getText().toString();
					editor.putString("CAParticulars",lData);
					
					lMessageBox  = (EditText)findViewById(111);
					lData = lMessageBox.getText().toString();
					editor.putString("CAFolio",lData);
					
					Spinner lTxnType = (Spinner)findViewById(114);
					lData = lTxnType.getSelectedItem().toString();
					editor.putString("CAType",lData);
					
					lMessageBox  = (EditText)findViewById(117);
					lData = lMessageBox.getText().toString();
					editor.putString("CAAmount",lData);
					
					lMessageBox  = (EditText)findViewById(120);
					lData = lMessageBox.getText().toString();
					editor.putString("CARemarks",lData);
					
					TextView lTextBox = (TextView)findViewById(123);
					lData = lTextBox.getText().toString();
					editor.putString("FILEGalleryPath",lData);
					
					editor.commit();
					// A non-empty gallery path skips the camera, while an empty one starts a
					// capture and passes the empty string along.
					if (lData.length()>0)
						callWithGalleryPhoto(lData);
					else 
					{
						editor.commit();
						startCameraIntent(lData);
					}
				}
				catch (Exception e) 
				{
					sendhandlerMessage(1,"Unable to update data.");
				}
			}
		});
		t.start();
	}
    public void callWithGalleryPhoto(String lData)
    {
        // The image path travels to svTTCameraActivity under the extra key "CameraPath".
        Intent intentAttendance = new Intent(this, svTTCameraActivity.class);
        intentAttendance.putExtra("CameraPath",lData);
        startActivity(intentAttendance);
    }
    public void startCameraIntent(String lData) 
	{
		Uri lCameraPath;
		// The capture target is named by today's date, so each day has one file name and a second
		// capture on the same day writes to the same path.
		File lDirectory = svFileSystem.createDirectoy(svFileSystem.gGLOBALDIRECTORYNAME);
		if (lDirectory==null)
			sendhandlerMessage(1,"Error getting Directory.Memory Card Problem.");
		else
		{
			try
			{
			    String mediaStorageDir = lDirectory.getPath();
			    String timeStamp = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
			    lCameraPath = Uri.fromFile(new File(mediaStorageDir+File.separator+timeStamp+".jpg"));
			}
			catch (Exception e) 
			{
				sendhandlerMessage(1,"Memory card path not accessible."+e.getMessage());
				return;
			}
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, lCameraPath);
			// Request code 3 routes the result to the camera case of onActivityResult.
			startActivityForResult(cameraIntent, 3);
		}
	}	
    protected void onActivityResult(int requestCode, int resultCode,Intent pIntent)
	{
		switch (requestCode) 
		{
			case 3:
			{	
				if (resultCode==Activity.RESULT_OK)
				{
					sendhandlerMessage(1,"Extracting Path.");
					// The path is rebuilt the same way as in startCameraIntent instead of being
					// read from the intent, so it names the captured file only while the date is
					// unchanged.
					File lDirectory = svFileSystem.createDirectoy(svFileSystem.gGLOBALDIRECTORYNAME);
					String lCameraPath;
					if (lDirectory==null)
						sendhandlerMessage(1,"Error getting Directory.Memory Card Problem.");
					else
					{
						try
						{
						    String mediaStorageDir = lDirectory.getPath();
						    String timeStamp = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
						    lCameraPath = mediaStorageDir+File.separator+timeStamp+".jpg";
						}
						catch (Exception e) 
						{
							sendhandlerMessage(1,"Memory card path not accessible."+e.getMessage());
							break;
						}
			            sendhandlerMessage(1,"Compressing File.");
			            int lResolution = 3;
			            // A zero result from decodeFile is treated as an image too large to
			            // process, and the user is asked to lower the camera resolution instead of
			            // the next activity starting.
			            long lheight = svUtilities.decodeFile(lCameraPath,lResolution);
			            if (0L == lheight)
							sendhandlerMessage(1,"Big Image.Change Camera resolution manually to 640X480");
						else
						{
				            sendhandlerMessage(1,"File Compressed.Processing...");
				            Intent intentAttendance = new Intent(this, svTTCameraActivity.class);
				            intentAttendance.putExtra("CameraPath",lCameraPath);
				            startActivity(intentAttendance);
						}
					}
				}
				break;
			}
			case 10:
			{
				// A null intent, as on a cancelled pick, is ignored.
				if(pIntent != null)
				{
					Uri selectedImage = pIntent.getData();
					String[] filePath = { MediaStore.Images.Media.DATA };
					// Asks the media store for the DATA column of the picked URI. A null cursor,
					// an empty result or a missing column all leave picturePath null, and then
					// nothing is shown.
					Cursor c = getContentResolver().query(selectedImage,filePath, null, null, null);
					String picturePath = null;
					if (c != null)
					{
						try
						{
							if (c.moveToFirst())
							{
								int columnIndex = c.getColumnIndex(filePath[0]);
								if (columnIndex >= 0)
									picturePath = c.getString(columnIndex);
							}
						}
						finally
						{
							// Closing in finally releases the cursor even if reading throws.
							c.close();
						}
					}
					if (picturePath != null)
						setPicture(picturePath); //start a separate thread.
				}
				break;
			}
		}	
	}
    protected void onDestroy()
	{
		super.onDestroy();
	    // Clearing the Messenger on destroy drops this activity's reference to the handler.
	    mMessenger = null;
	}	
    private void setPicture(final String picturePath)
	{
		// The path reaches the form through handler code 3, which updates the view on the thread
		// that created the handler in onCreate.
		Thread t = new Thread(new Runnable() 
			{			
				public void run() 
				{
					sendhandlerMessage(3,picturePath);
				}
			});
		t.start();
	}  
}
