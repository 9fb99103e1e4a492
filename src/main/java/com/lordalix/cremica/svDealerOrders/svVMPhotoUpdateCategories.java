/*
 * Screen that loads a category list from a spreadsheet feed, shows it as a combo box with a
 * picture picker, and uploads the chosen photo with a new data row. onCreate starts a worker
 * thread that fills gHeaderValues and gStringValues through svGoogleTokenServer, then posts status
 * codes through mMessenger to gMessageHandler, which builds the input rows on the UI thread. A
 * click on the update button runs startDataupdate on another worker thread, which uploads the
 * image and then adds the row. gIsAdding is shared between the click handler and that worker to
 * block overlapping uploads.
 */
package com.lordalix.cremica.svDealerOrders;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.template.svTemplatizedInput2Column;
import com.lordalix.cremica.userdata.svMediaData;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

public class svVMPhotoUpdateCategories extends svTemplatizedInput2Column
{
	svVMPhotoUpdateCategories gUpdateActivity;
	String gOutlet;
	String gOutletName;
	/**
	 * Filled by getDatafromServer on the loader thread and read by handler case 4 as consecutive
	 * rows of gHeaderValues.size() cells each.
	 */
	List<String> gStringValues=new ArrayList<String>();
	List<String> gHeaderValues=new ArrayList<String>();
	int gPos;
	int gPos2;
	/**
	 * Set on the UI thread when an upload starts, and reset by the upload thread on every return
	 * path, including the catch block.
	 */
	boolean gIsAdding;
	 public void onCreate(Bundle savedInstanceState) 
	 {
		super.onCreate(savedInstanceState);
		
		createMessageHandler();
		mMessenger = new Messenger(gMessageHandler);
		gIsAdding=false;
		bAllowGallery=false;
		gUpdateActivity=this;
		
		SharedPreferences prefs ;
		prefs =this.getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
		// On a fresh start both positions are -1; otherwise they are read back from the launching
		// intent's extras.
		if(savedInstanceState==null)
		{
			gPos=-1;
			gPos2=-1;
		} 
		else
		{
			Intent lIntent =this.getIntent();
			Bundle extras=lIntent.getExtras();
			
			gPos=extras.getInt("VMSelECTPOS1");
			gPos2=extras.getInt("VMSelECTPOS2");
		}
		
		gHeaderValues.clear();
	    gStringValues.clear();
	    
	    if(prefs!=null)
	     {
	    	prefs.getString("type","error");
	    	prefs.getString("code","error");
	     }
		
		TextView lViewText=(TextView)findViewById(R.id.TextView01);
		lViewText.setVisibility(View.GONE);
		
		EditText lMessageBox=(EditText)findViewById(R.id.txt_outlet_code);
		lMessageBox.setVisibility(View.GONE);
		
	    // The network fetch runs off the UI thread, so onCreate returns before any rows exist;
	    // they are added later by the handler.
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
	  /**
	   * Runs on the worker thread and reports its outcome only through sendhandlerMessage codes,
	   * so it never touches views directly.
	   */
	  private void loadStockData()
	  {
	    	try
	    	{
	    		SharedPreferences prefs ;
	    		int lPos=-1;
	    		prefs =this.getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
	    		
	    		if(prefs!=null)
	    		{
	    			prefs.getString("code","error");
	    			
	    			// The stored category position picks which worksheet of the codes feed is
	    			// read; with no stored value it stays -1.
	    			lPos=prefs.getInt("VMCATPOS", -1);
	    	    	prefs.getString("VMMAINCATEGORY", "error");
	    		}
	    		
	    		svGoogleTokenServer lToeknServer=new svGoogleTokenServer(gUpdateActivity,mMessenger);
	    		sendhandlerMessage(1,"Fetching data.. ");
	    		String lSheetURL = svServerPaths.getVMCodes(gUpdateActivity);
	    		// Swaps the worksheet number in the feed path, e.g. VMCATPOS 2 turns
	    		// "1/private/full" into "3/private/full", and the default -1 gives
	    		// "0/private/full".
	    		lSheetURL=lSheetURL.replace("1/private/full", (lPos+1)+"/private/full");
	    		int lStatus=lToeknServer.getDatafromServer(lSheetURL, 
	    				"",gHeaderValues, gStringValues, "",false);
	    		
	    		
	    		
	          // Status 1 means rows arrived, 2 means no data, 0 means no connection, and any other
	          // value is treated as a fetch failure; only status 1 and 2 lead to rows being built.
	          if(lStatus!=1)
			  {
	    		  
	    		  if(lStatus==2) 
	    		  {
	    			  sendhandlerMessage(1,"No Data Found.");
	    			  sendhandlerMessage(3,"");
	    		  }
	    		  else 
	    			  if(lStatus==0)
	    			  {
	    				  sendhandlerMessage(1,"Could Not Connect.");
	    				  sendhandlerMessage(5,"");
	    				  
	    			  }
	    		  
	    		  else
	    		  {	sendhandlerMessage(1,"Unable to Fetch Data.");
			  
	    		  	sendhandlerMessage(5,"");
	    		  }
	    		  
	    		  return ;
	    		  
			  }
	    		else
	    		{	
	    		  sendhandlerMessage(1,"Data Received ");
		    	  sendhandlerMessage(4,"Please enter details and press update.");
	    		}
	    	}
	    	
		    catch (Exception e) 
		    {  
			    // Any exception only shows a status message, so no input rows are built.
			    sendhandlerMessage(1,"Unable to load data.Poor connectivity.");
				    
			}
	    	
	    }
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	    super.onSaveInstanceState(savedInstanceState);
	  }
	
	/**
	 * Messages are dispatched on msg.arg1; codes with no matching case are ignored.
	 */
	private void createMessageHandler()
	{
		gMessageHandler=new Handler() {
			public void handleMessage(Message msg) {
			Bundle lData ;
			
			lData = msg.getData();
			
			switch(msg.arg1)
			{
			  case 9999:
			   svUtils.dialogBoxNormal(gUpdateActivity, lData.getString("message"));
			   break;
			   
			  case 2:
				   svUtils.dialogBoxNormal(gUpdateActivity, lData.getString("message"));
				   break;

				  case 1:
				   sendStatusMessage(lData.getString("message"));
				  break;
				  
				  case 3:
					  Button lAddButton=(Button)findViewById(R.id.btn_stock_update);
					  lAddButton.setVisibility(View.GONE);
					  // falls through to build the input rows
				  case 4:
					  // Stops when the fetch returned no headers, which also avoids dividing by
					  // zero in the next line.
					  if(gHeaderValues.size()==0) return;
					  
					  // Number of whole rows, e.g. 12 values with 3 headers gives 4 rows.
					  int lSize=gStringValues.size()/gHeaderValues.size();
					  
					  
					  String pNameList[]=new String [lSize];
					  int lIndex=0;
					  
					  
					  
					  // Takes the first cell of each row: with 3 headers, indices 0, 3, 6 and 9
					  // become the category names.
					  for(int j=0 ;j<lSize;j++)
					  {
						  pNameList[j]=gStringValues.get(lIndex);
						  
						  lIndex+=gHeaderValues.size();
					  }				  
						 
					  addInputRow("ComboR", "Category",pNameList,"Category");
					 
					  int lButtonID=addInputRow("ButtonW", "Select Picture ",2,"Picture");
					  addInputRow("ButtonIW","",2,"");
					  Button lBrowse=(Button) findViewById(lButtonID);
					  
					  // The picker is tied to the "Picture1VM" key, the same key startDataupdate
					  // uses to find the chosen file.
					  lBrowse.setOnClickListener(getOnClickDoSomething(lButtonID, "Picture1VM"));
					  	
					  
				  break;
			
			}
			
			};
			};
		}
	public void onStockMainClick(View view) 
	{
		  super.onAttachedToWindow();
		  
		  int  i;
		   
		  i=view.getId();
         // Ignores any click within 4000 ms of the last accepted one.
         if ((SystemClock.elapsedRealtime() - mLastClickTime) < 4000)
	     return ;
	     mLastClickTime = SystemClock.elapsedRealtime();
	      
		   
		  switch(i)
		  {
		   
		   case R.id.btn_stock_update:
		    // startDataupdate only starts a thread and returns; the worker thread clears the flag
		    // on each exit path, so no second upload starts while one runs.
		    if(gIsAdding==true) return ;
		    gIsAdding=true;
		    startDataupdate();
		    
		    break;
		    

		   default:
		   break;
		  }
		  
		  
   }
	
	/**
	 * The progress dialog stays up until the worker reaches one of its return paths, each of which
	 * dismisses it.
	 */
	private void startDataupdate()
	{
		final ProgressDialog progressDialog = new ProgressDialog(gUpdateActivity);
	    progressDialog.setIndeterminate(true);
	    progressDialog.setMessage("Updating....");
	    progressDialog.show();
	     
	    Thread t=new Thread(new Runnable()
	    {
    	  public void run()
    	  {
    			try
    		    {
    				SharedPreferences prefs ;
    				prefs =gUpdateActivity.getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
    				String lSharedCode =null;
    				String lCategory =null;
    				String lSharedOC =null;
    				String lSharedON =null;
    		    
    			 
    			 if(prefs!=null)
    				{
    					lSharedCode=prefs.getString("code","error");
    					lCategory=prefs.getString("VMMAINCATEGORY","error");
    					lSharedOC=prefs.getString("dooutletcode","na");
				    	lSharedON=prefs.getString("dooutletname","na");
    				}
    				
    			
    			// Column names and values are kept in two parallel lists, so each name must be
    			// added together with its value to keep the index pairs aligned.
    			List<String> lValues = new ArrayList<String>();
    			List<String> lNames = new ArrayList<String>();
    			
    			
    			sendhandlerMessage(1,"Extracting data....");
    			
				
			/*visit code*/
				lValues.add("A"+
					lSharedCode+svUtilities.getCompleteDateTime()+"A");
			// The visit code wraps the user code and the full date and time between two "A"
			// characters.
			lNames.add("visitcode");
			
			
			
			// The category spinner is looked up by the fixed view id 102.
			int k=102;
			
			lValues.add(lCategory);
			lNames.add("category");
			
			Spinner lCombo=(Spinner)findViewById(k);
			String lCurrentChoice=lCombo.getSelectedItem().toString();
			
			lValues.add(lCurrentChoice);
			lNames.add("subcategory");
			
					
			lValues.add(lSharedCode);
			lNames.add("code");
			
			
			lValues.add(lSharedCode);
			lNames.add("uin");

/*date*/
			lValues.add(svUtilities.getCompleteDate());
			lNames.add("date");
			

/*time*/			
			lNames.add("time");
			// Here the name is added before its value, but the pair still shares one index.
			String lTime = "" + svUtilities.getFormattedTime();
			lValues.add(lTime);
			
/* outlet name*/		

			lValues.add(lSharedON);
			
			
			lNames.add("outlet");
			
			// The "na" default has length 2 and is still sent, so only empty or one-character
			// outlet codes are left out.
			if(lSharedOC.length()>1)
			{
				lValues.add(lSharedOC);
				lNames.add("outletcode");	
			}
			
			
			lValues.add("0");
			lNames.add("modifiedtime");
			
		
/*imei*/			
			
			String lIMEIOfDevice=svUtils.getIMEIofDevice(gUpdateActivity);
			lNames.add("imei");
			lValues.add(lIMEIOfDevice);

			
			k+=2;
			k+=2;
			
			// After two steps of 2, the image button is looked up as id 106.
			ImageButton lPhotoImage=(ImageButton)findViewById(k);
			boolean lImage=svUtils.isImageInButton(lPhotoImage);
		    
			// Without a picture the upload stops before any network call and the flag is cleared
			// so the user can retry.
			if(lImage==false)
			{
				
				sendhandlerMessage(9999 ,"Select Picture ");
				
				gIsAdding=false;
				progressDialog.dismiss();
				
				return ;
			}
			String lfilename = svUtils.getFilePathAppended("Picture1VM");
			
			
			// A path shorter than 4 characters counts as no file chosen.
			if(lfilename.length()<4)
			{ 
				sendhandlerMessage(9999 ,"Select Picture");			
				
				gIsAdding=false;
				progressDialog.dismiss();
				return;
			}
			
			svGoogleTokenServer lToeknServer=new svGoogleTokenServer(gUpdateActivity,mMessenger);

			// The photo is uploaded first, and its returned URL becomes the "image" value, so a
			// failed upload means no row is added.
			svMediaData lMediaData = lToeknServer.saveMediaOnServer(lfilename ,""+lSharedCode,"VMPIC"+lSharedCode,
					"image/jpeg",false);
			
			
			
			if(lMediaData==null)
			{
				sendhandlerMessage(9999 ,"Unable to add photo");
				
				
				gIsAdding=false;
				progressDialog.dismiss();
				return ;
			}
			lValues.add(lMediaData.mURL);
			
			lNames.add("image");
			
			
			String lBook = "https://spreadsheets.google.com/feeds/list/YOUR_SPREADSHEET_ID/1/private/full";
   		
			
			sendhandlerMessage(7 ,"");
			
			
 			// Status 1 means the row was added and 3 means a duplicate entry; any other value is
 			// reported as a failed update.
 			int lstatus = lToeknServer.addToServer(lBook,"",lNames,lValues);
			
			if(lstatus==1)
			{

				sendhandlerMessage(9999 ,"New Image Added");
				sendhandlerMessage(9999,"Data Updated on server");
	
			    gIsAdding=false;
			    progressDialog.dismiss();
			   
			}
			
			else
				
			if(lstatus==3)
			{
				sendhandlerMessage(1,"Duplicate entry");
			    
				sendhandlerMessage(6,"");
			    
			    gIsAdding=false;
			    progressDialog.dismiss();
			    
			} 
			else
			{
					sendhandlerMessage(9999,"Unable to update data.");
				
				
				sendhandlerMessage(6,"");
			    
			    gIsAdding=false;
			    progressDialog.dismiss();
				
			}
                            
    		    }
    		    catch (Exception e) 
    		    {  
    		    sendhandlerMessage(9999,"Unable to update data.");  
    		    gIsAdding=false;
    		    progressDialog.dismiss();
    		    return ;
    		      }
    	  }
    	}
    	);
    	t.start();
    	} 
	
	 /**
	  * Opens the outlet list screen, passing the book, sheet, query, column values, selector and
	  * title as intent extras.
	  */
	 public void DealerFinal()
	  {
	  	  Intent lIntent =new Intent(this, svMarkStoreFinalVM.class);
		  lIntent.putExtra("Book", "outletmaster");
		  lIntent.putExtra("Sheet", "data");
		  
		  // The query is "tl=", the lower-cased column name followed by an equals sign.
		  lIntent.putExtra("Query", ("TL").toLowerCase()+"=");
		  lIntent.putExtra("Columnvalues", "");
		  lIntent.putExtra("Selector", "Name ");
		  lIntent.putExtra("Title", "Outlet List");
		  
		  startActivity(lIntent);
	  }
		protected void onDestroy() 
	  	{
	    super.onDestroy();
	    // Dropping the messenger happens after super.onDestroy.
	    mMessenger=null;
	  	}
		
}
