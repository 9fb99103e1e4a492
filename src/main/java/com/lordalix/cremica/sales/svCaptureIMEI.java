/*
 * Runs a screen where a salesperson types or scans an IMEI, submits it to a sales portal over
 * HTTP, logs the outcome as a sheet row through svGoogleTokenServer, and shows product details for
 * it. onCreate fills the employee and outlet fields from shared preferences, and the two buttons
 * either start a background worker in startProcessing or launch a barcode scanner whose result
 * comes back in onActivityResult. The worker reads views but changes the screen only through
 * sendhandlerMessage, which posts numbered messages to the static handler built in
 * createMessageHandler on the UI thread. The worker and the click handler share the bValidating
 * flag. lLastIME marks submissions as scanned, and rows the sheet refuses are appended to an
 * offline queue in the same preferences file.
 */
package com.lordalix.cremica.sales;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

//================ Main Class ===============
public class svCaptureIMEI extends Activity 
{
	//==================== variables ======================
	private static Handler gMessageHandler;
	/**
	 * Wraps the same handler and is passed to svGoogleTokenServer so it can post messages back to
	 * this screen; onDestroy clears it.
	 */
	Messenger mMessenger;
	/**
	 * Set true by the worker before validating and cleared when it rejects input, stops early or
	 * finishes logging; both the send click and the worker test it before starting.
	 */
	boolean bValidating;	
	svCaptureIMEI gCaptureIMEIActivity;
	/**
	 * Last value returned by the scanner; a typed IMEI equal to it, ignoring case, is reported as
	 * scanned.
	 */
	String lLastIME;
	/**
	 * elapsedRealtime of the last accepted click, used for the three second debounce.
	 */
	protected long mLastClickTime=0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_capture_imei);

		// Must run before the Messenger on the next lines wraps the handler and before the text
		// watcher can post message 5.
		createMessageHandler();
		
		lLastIME="";
		
		mMessenger=new Messenger(gMessageHandler);
        bValidating=false;        
        
        gCaptureIMEIActivity=this;
        
        // One HTTP/1.1 client is created per activity and reused by every submission from it.
        HttpParams params = new BasicHttpParams();
        params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        gHTTPClient = new DefaultHttpClient(params);
        
        // The worker reads the same preferences file; mode 0 is private. Missing keys read as
        // "error", which the worker treats as not logged in.
        SharedPreferences preferences = getSharedPreferences("com.lordalix.cremica.app", 0);
      
        String lSharedCode=null;
		String lSharedOutletCode=null;
    	String lSharedType=null;
        
        if(preferences!=null)	        
        {
        	lSharedCode=preferences.getString("code","error");
        	lSharedOutletCode=preferences.getString("outletcode","error");
    		lSharedType=preferences.getString("internaltype","error");
        }
        
        TextView lViewOutlet=(TextView)findViewById(R.id.txt_sales_outlet_code);
        TextView lViewCode=(TextView)findViewById(R.id.txt_sales_empID);
        
        
        lViewCode.setText(lSharedCode);
    	
        
        // Users of internal type "tl" may type the outlet code, and the worker then reads it from
        // the field. Other users see the stored outlet code, locked.
        if(lSharedType.compareToIgnoreCase("tl")==0)
        {
        	lViewOutlet.setEnabled(true);
        }
        else
        {
        	lViewOutlet.setText(lSharedOutletCode);
        	lViewOutlet.setEnabled(false);
        }

        
        final EditText lIMEI1=(EditText)findViewById(R.id.txt_imei);        
              
        // Every edit posts message 5, so the length counter and field colour follow the typed
        // text.
        lIMEI1.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			
			public void afterTextChanged(Editable s) 
			{
				sendhandlerMessage(5,"");
			}
		});
	    
	}

	   public void onSaveInstanceState(Bundle savedInstanceState) 
	   {
	     super.onSaveInstanceState(savedInstanceState);
	   }
	   
	   
	   
	private void createMessageHandler()
	{
		// Built in onCreate, so it is bound to the UI thread and handleMessage runs there. arg1
		// picks the action and the bundle key "message" carries the text.
		gMessageHandler = new Handler()
		{

			@Override
			public void handleMessage(Message msg) 
			{
				Bundle lData=msg.getData();

		    	EditText lMessageBox;
		    	TextView lMessageBoxTextView;
				
				// 1 sets the status line, 2 the IMEI field, 3 the remarks, 4 the product details
				// and then falls into 5, 5 refreshes the IMEI counter, and 6 shows a dialog.
				switch(msg.arg1)
				{
				case 1:
				{
				   sendStatusMessage(lData.getString("message"));
				   break;
				}
				case 2:
				{
			    	lMessageBox = (EditText)findViewById(R.id.txt_imei);
			    	lMessageBox.setText(lData.getString("message"));
				break;
				}
				case 3:
				{
					lMessageBoxTextView=(TextView)findViewById(R.id.txt_visit_remarks);
					lMessageBoxTextView.setText(lData.getString("message"));
					break;
				}
				case 4:
				{//adding imei product details
					// An empty message clears all four product fields; the worker sends one at the
					// start of each submission.
					if(lData.getString("message").length()==0)
					{
						((TextView) findViewById(R.id.txt_sales_product)).setText("");
						((TextView) findViewById(R.id.txt_sales_model)).setText("");
						((TextView) findViewById(R.id.txt_sales_dp)).setText("");
						((TextView) findViewById(R.id.txt_sales_item)).setText("");
					}
					else
					{
						// Pieces are separated by "#@#". The product field always takes the first
						// piece, and the other three fields are set only when there are more than
						// three pieces. "A#@#B#@#C#@#D" fills all four, while a plain product code
						// with no separator sets only the product field.
						String lValues[]=lData.getString("message").split("#@#");
						
							((TextView) findViewById(R.id.txt_sales_product)).setText(lValues[0]);
							
							if(lValues.length>3)
							{
								((TextView) findViewById(R.id.txt_sales_model)).setText(lValues[1]);
								((TextView) findViewById(R.id.txt_sales_dp)).setText(lValues[2]);
								((TextView) findViewById(R.id.txt_sales_item)).setText(lValues[3]);
							}
					}
				}
				// falls through to refresh the IMEI length indicator
				case 5:
				{
					// change on imei 
					
			    	EditText lIMEI1=(EditText)findViewById(R.id.txt_imei);
			    	TextView lIMEI1V=(TextView)findViewById(R.id.txt_imei_view);
			    	
			    	lIMEI1V.setText("IMEI - "+lIMEI1.length()+" ");
			    	
			    	// Only a length of exactly 15 turns the field light green. For example, 14
			    	// characters shows "IMEI - 14 " on white.
			    	if(lIMEI1.length()==15)
			    	{
			    		lIMEI1.setBackgroundColor(Color.parseColor("#ccffcc"));
			    	}
			    	else
			    	{
			    		lIMEI1.setBackgroundColor(Color.WHITE);
			    	}
			    	
					break;							
				}
				case 6:
				{
					
					// Message 6 is used for warnings that need a dialog rather than the status
					// line.
					svUtils.dialogBox(gCaptureIMEIActivity, lData.getString("message"), 2);
					
					break;
				}
				
				}
				

			}
		};
	}
	
	
	public void onAllocateIMEIMainClick(View v)
	{
		super.onAttachedToWindow();
		int id=v.getId();
		
		// ignore clicks within 3 seconds of the last one
		if(SystemClock.elapsedRealtime() - mLastClickTime < 3000)
		{
		    return;
		}
		// Both buttons share one window. A scan tap at 10.0 s blocks a send tap until 13.0 s.
		mLastClickTime = SystemClock.elapsedRealtime();
		switch(id)
		{
			case R.id.btn_sendimei:
			{
				// A send tap while a submission is still running is ignored here.
				if(bValidating==false)
				{
					startProcessing();
				}
				
				break;
			}
			
			case R.id.btn_barcode_imei:
			{
				try
				{
				    	// Asks an installed barcode scanner for a QR or product code under request
				    	// code 0. If no app handles the intent, the exception is shown on the
				    	// status line and the scanner's store listing is opened instead.
				    	Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				        intent.putExtra("SCAN_MODE","QR_CODE_MODE,PRODUCT_MODE");
				        startActivityForResult(intent, 0);
				   
				}
		        catch (Exception e) 
		        {
		        		e.printStackTrace();
		        		sendhandlerMessage(1, e.getMessage());
		        			        		
		        		Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.zxing.client.android");
		        		
			            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			            startActivity(marketIntent);
		        }
				
				bValidating=false;
				break;
			}
		}
		
		
	}
	
	protected void startProcessing()   
	{
		// The portal and sheet calls block, so all of the work runs on a new thread.
		Thread t=new Thread(new Runnable() {
			
			public void run() 
			{
				sendhandlerMessage(1, "Validating...");
				// Clears product details left by the previous submission before anything else is
				// shown.
				sendhandlerMessage(4,"");

				if(bValidating==false)
				{
					bValidating=true;
					// Clears the remarks so an old portal reply is not shown next to the new IMEI.
					sendhandlerMessage(3,"");
					
					//validating
				    String lIMEI1=((EditText)findViewById(R.id.txt_imei)).getText().toString().trim();

				    // Fewer than 12 characters is rejected; 12 to 14 pass here even though the
				    // counter only turns green at 15.
				    if(lIMEI1.length()<12)
				    {
				    	sendhandlerMessage(1,"Please enter IMEI.");
				    	bValidating=false;
				    }
				    else
				    {
				    
				    	
				    	// Runs before anything is sent; if the device is not on automatic date and
				    	// time, a dialog explains where to change it.
				    	if(svUtils.isAutoDateTime(gCaptureIMEIActivity)==false)
				    	{
				    		sendhandlerMessage(6,"Please set Date & Time in Auto Mode.Go to Settings -> Date & Time and change the settings.");
				    		bValidating=false;
				    	}
				    	else
				    	{
				       
					    SharedPreferences preferences = getSharedPreferences("com.lordalix.cremica.app", 0);
				    	// Kept as the response, and logged to the sheet, if the HTTP call throws
				    	// an exception that gives no cause message.
				    	String response="There was a problem encountered while validating.CRASH.We will stored the imei in our internal servers and validate later.";
				    	String lSharedCode=null;
				    	String lSharedHOID=null;
				    	String lSharedMobile=null;
				    	String lSharedApm=null;
				    	String lSharedOutletCode=null;
				    	String lSharedInternalType=null;
				    	int lForceMobile=0;
				    	// -1 when no sssid is stored.
				    	int lSharedSSSId=-1;
				    	
				    	
				        if(preferences!=null)
				        
				        {
				        	
				        	lSharedApm=preferences.getString("apm","error");				        	
				        	lSharedCode=preferences.getString("code","error");
				        	lSharedHOID=preferences.getString("employeeid","error");
				        	lSharedMobile=preferences.getString("mobile","error");
				        	lSharedOutletCode=preferences.getString("outletcode","error");
				        	lSharedSSSId=preferences.getInt("sssid",-1);
				    		lSharedInternalType=preferences.getString("internaltype","error");
				    	
				    		
				    		lForceMobile=preferences.getInt("forcemobileinsales",0);
				    		if(lSharedInternalType.compareToIgnoreCase("tl")==0)
				    			lSharedOutletCode=((TextView)findViewById(R.id.txt_sales_outlet_code)).getText().toString().trim();
				        }
				    	
				        
				        // The "error" default means the login values are missing, so the user is
				        // asked in the remarks to log in again.
				        if(lSharedCode.compareToIgnoreCase("error")==0)
				        {
				        	sendhandlerMessage(3,"Please logout and login again.Your system needs some updated values.");
				        }
				        else
				        {
				        
					        // Spaces are removed from the stored mobile number before it follows
					        // the 91 prefix in the URL.
					        lSharedMobile=lSharedMobile.replace(" ", "");
					        
					        String lMobile=((EditText)findViewById(R.id.txt_cust_mobile)).getText().toString().trim();
					        
					        // With forcemobileinsales set to 1, the customer mobile must have 10
					        // characters and its first two digits as a number must be at least 70.
					        // For example, 9876543210 passes on 98, while 6012345678 is rejected
					        // on 60.
					        if(lForceMobile==1)
					        {
					        	if(lMobile.length()!=10)
					        	{
					        		sendhandlerMessage(1,"Please enter mobile number correctly.");
					        		bValidating=false;
					        		return;
					        	}
					        	
					        	int lNumber=svUtils.toINT(lMobile.substring(0, 2));
					        	if(lNumber<70)
					        	{
					        		sendhandlerMessage(1,"Please enter mobile number correctly.Incorrect Series");
					        		bValidating=false;
					        		return;
					        	}
					        	
					        
					        }
					        
					        CheckBox lAutoCheck=(CheckBox)findViewById(R.id.chk_auto_check);
					        		
					        
					        // The Luhn checksum on the IMEI is tested only when the auto-check box
					        // is ticked.
					        if(lAutoCheck.isChecked())
					        {
					        	
						        
						        if(svUtils.LuhnCheck(lIMEI1)==false)
						        {
						        	sendhandlerMessage(1,"Luhn Checksum Failed.Re-Check IMEI");
								    bValidating=false;
								    
							    	return;
						        }
					        }
					        
					        
					        CheckBox box=(CheckBox) findViewById(R.id.chk_activation_check);
			
					        
					        // Builds the portal GET from the stored origin. Message carries IPA
					        // followed by the code, IMEI and outlet separated by commas, and each
					        // value is encoded with Uri.encode so a comma inside a value cannot
					        // split the fields.
					        String lURl=preferences.getString("salesportalorigin", "http://www.sales-portal.example") + "/isa/SendMessage.aspx?MobileNo=91" + Uri.encode(lSharedMobile) + "&Message=IPA+" + Uri.encode(lSharedCode) + "," + Uri.encode(lIMEI1) + "," + Uri.encode(lSharedOutletCode);
					        
					        
					        // Scanned=1 only when the submitted IMEI matches the last scanner
					        // result, ignoring case.
					        if(lLastIME.compareToIgnoreCase(lIMEI1)==0)
					        {
					        	lURl=lURl+ "&Scanned=1";
					        }
					        else
					        {
					        	lURl=lURl+ "&Scanned=0";
					        }

					        HttpGet request = new HttpGet(lURl);
					        ResponseHandler<String> handler=new BasicResponseHandler();							       
					        
						    try 
						    {
							     // BasicResponseHandler returns the body only for success statuses
							     // and throws otherwise. Portal replies that arrive as redirects
							     // surface as exceptions whose cause message begins with "Invalid
							     // redirect URI:", and correctResponseForFlexi strips that prefix.
							     response = gHTTPClient.execute(request, handler);
							     response=correctResponseForFlexi(response);
							     sendhandlerMessage(3,response);
						     
						     	sendhandlerMessage(1, "Adding To Server");
						     	
							    } 
						    catch (ClientProtocolException e) 
						    {
							    // If there is no cause, the NullPointerException is swallowed and
							    // response keeps its earlier value.
							    try{response=e.getCause().getMessage().toString();}catch(Exception e1){};
							    response=correctResponseForFlexi(response);
							    sendhandlerMessage(3,response);
							    sendhandlerMessage(1, "");
							    
							    
							} 
						    catch (Exception e) 
						    {
							     try{response=e.getCause().getMessage().toString();}catch(Exception e1){};
							     response=correctResponseForFlexi(response);
							     sendhandlerMessage(3,response);
							     sendhandlerMessage(1, "");
							}
						    
						       //updating on the google sheet
						    
						    
							sendhandlerMessage(1, "Logging response on server...");
	
							// Builds the date as year, then two-digit month, then two-digit day;
							// month "3" and day 7 give the year followed by 0307.
							int lDay=svUtilities.getDay();
							String lMonth=svUtilities.getMonth();
							int lYear=svUtilities.getYear();
							
							String lentry=""+lYear;
							
							if(Integer.parseInt(lMonth)<10)
							{
								lentry=lentry+"0"+lMonth;
							}
							else
							{
								lentry=lentry+lMonth;
							}
							
							if(lDay<10)
							{								
								lentry=lentry+"0"+lDay;
							}
							else
							{
								lentry=lentry+lDay;
							}
							
							String lProductCode="";
							
							String respoe=response;
							
							// the product code follows the IMEI in the response, up to the closing bracket
							try
							{
								// The product code is taken to start 16 characters after the IMEI
								// (15 digits plus one separator) and to end before the next ")".
								// For example, "(123456789012345 ABC12)" yields ABC12. Any
								// exception leaves it empty.
								int lPos1=respoe.indexOf(lIMEI1);
								int lPos2=respoe.indexOf(")",lPos1);
								lProductCode=respoe.substring(lPos1+16, lPos2);
							}
							catch(Exception e)
							{
							}
							
							
							
							// Used only when the row has to be queued offline.
							String bookName="sales_"+lDay+"_"+lMonth+"_"+lYear;
							
							// Values must stay in the same order as lNames below, 15 entries each.
							// sssid goes under "tlid" and apm under "ffhid".
							List<String> lQuantityList=new ArrayList<String>();
							
							lQuantityList.add(lSharedCode);
							lQuantityList.add(lSharedHOID);
							lQuantityList.add(lSharedOutletCode);
							lQuantityList.add(lentry);
							lQuantityList.add(svUtilities.getFormattedTime());
							lQuantityList.add(lIMEI1);
							lQuantityList.add(lProductCode);
							
							// Shows the product code at once; with no separator, only the product
							// field is filled.
							sendhandlerMessage(4, lProductCode);
							
							lQuantityList.add(""+lSharedSSSId);
							lQuantityList.add(lSharedApm);
							
							lQuantityList.add(response);//server response
							
				    		if(response.toUpperCase().contains("ALREADY REPORTED") || response.toUpperCase().contains("SALES ACCEPTED")  || response.toUpperCase().contains("SALES UPDATED SUCCESSFULLY"))
				    		{
				    			lQuantityList.add("na");				    			
				    		}
				    		else
				    		{
				    			lQuantityList.add("na");
				    		}
				    		
				    		// accepted is YES only for "SALES ACCEPTED" or "SALES UPDATED
				    		// SUCCESSFULLY", in any case; "ALREADY REPORTED" gives NO.
				    		if(response.toUpperCase().contains("SALES ACCEPTED")  || response.toUpperCase().contains("SALES UPDATED SUCCESSFULLY"))
				    		{
				    			lQuantityList.add("YES");
				    		}
				    		else
				    		{
				    			lQuantityList.add("NO");
				    		}

				    		
				    		if(lLastIME.compareToIgnoreCase(lIMEI1)==0)
					        {
								lQuantityList.add("YES");//scanned
					        }
					        else
					        {
					        	lQuantityList.add("NO");//scanned
					        }
					        
							lQuantityList.add(lMobile);//cust mobile no
							// Logged under modifiedtime.
							lQuantityList.add("0");
							
							List<String> lNames=new ArrayList<String>();
							
							lNames.add("uin");
							lNames.add("hoid");
							lNames.add("outlet");
							lNames.add("date");
							lNames.add("time");
							lNames.add("imei");
							lNames.add("productcode");
							lNames.add("tlid");
							lNames.add("ffhid");
							lNames.add("response");
							lNames.add("access");
							lNames.add("accepted");
							lNames.add("scanned");
							lNames.add("mobile");
							lNames.add("modifiedtime");
							
							
							svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gCaptureIMEIActivity, mMessenger);
							
							String lSheetURL=preferences.getString("sheetsaleurl", "");

							// One first attempt plus up to three retries, so at most four calls,
							// stopping at the first status of 1.
							int lTries=0;
				    		int lStatus=lToeknServer.insertDataInServer(lSheetURL, "", lNames, lQuantityList);
						    while((lStatus!=1) && lTries<3)
						    {
						    	lStatus=lToeknServer.insertDataInServer(lSheetURL, "", lNames, lQuantityList);
				    			lTries++;
				    		}
						    
						    
						    //check status
						    
						    if(lStatus!=1)
						    {
						    	//data failed to enter on the server //store local
						    	
								SharedPreferences preferences1 = gCaptureIMEIActivity.getSharedPreferences("com.lordalix.cremica.app", 0);
																
								// bookName is added with an empty name so the two lists stay the
								// same length, 16 each.
								lQuantityList.add(bookName);								
								lNames.add("");
															
								int offlineCount=0;
								String lOfflineData="";
								
								if(preferences1!=null)
								{
									offlineCount=preferences1.getInt("mtofflinecount", 0);
									lOfflineData=preferences1.getString("mtofflinedata", "");
								}
								
								
								
								// The record is the names joined by "kkk", then "###", then the
								// values joined by "kkk". Records after the first are appended
								// with a "####" separator, and mtofflinecount counts them.
								String lNewData=lQuantityList.get(0);
								String lNewNameData=lNames.get(0);
								
								
								for(int k=1;k<lQuantityList.size();k++)
								{
									lNewData=lNewData+"kkk"+lQuantityList.get(k);	
									lNewNameData=lNewNameData+"kkk"+lNames.get(k);
								}
								
								if(offlineCount>0)
								{
									lOfflineData=lOfflineData+"####"+lNewNameData+"###"+lNewData;
								}
								else
								{
									lOfflineData=lNewNameData+"###"+lNewData;
								}
								
								offlineCount++;
								
								SharedPreferences.Editor editor = preferences1.edit();
								editor.putString("mtofflinedata", lOfflineData);
								editor.putInt("mtofflinecount", offlineCount);
								
								// commit writes synchronously, which is acceptable here because
								// this runs on the worker thread.
								editor.commit();
								
						    	
						    	sendhandlerMessage(1, "Marked Offline.");
						    	
						    	
						    }
						    else
						    {
						    	//check if we need to update the mrp,desc on screen
						    	
						    	if(lProductCode.length()>1)
						    	{
						    	List<String> glStringValues=new ArrayList<String>();
								List<String> glHeaderValues=new ArrayList<String>();
					
								
								String lSheetURL1=preferences.getString("sheetmrpurl", "");
								
								// A result of 1 means the lists were filled. Values 1, 0, 3 and 2
								// go into product, model, dp and item through message 4.
								int lKey=lToeknServer.getDatafromServer(lSheetURL1, "itemcode="+lProductCode, glHeaderValues,glStringValues,"pc" + lSheetURL1 + lProductCode + "saa",false);
						    	
								if(lKey==1)
								{
									String lToSend=glStringValues.get(1)+"#@#";
									lToSend=lToSend+glStringValues.get(0)+"#@#";
									lToSend=lToSend+glStringValues.get(3)+"#@#";
									lToSend=lToSend+glStringValues.get(2);
									
									sendhandlerMessage(4, lToSend);
								}
								else
								{
									sendhandlerMessage(4, "");
								}
								
								sendhandlerMessage(1, "Data Updated.Thanks.");
						    	}
						    	else
						    	{
						    		sendhandlerMessage(1, "Data Updated.Thanks.");
						    	}
						    	
						    	
						    	
						    	//success
						    }
						    
							// Reached after both a successful log and an offline save, allowing
							// the next submission.
							bValidating=false;
				        }
			        }
				   }
				   
				}		
			}
		});
		
		
		t.start();
	}
	
	//====================================================================================
	private String correctResponseForFlexi(String pInput)
	{
		// The first matching check wins. Known network failure texts become fixed messages tagged
		// ECONNRESET, EAI_NODATA, NO_CONNECT, ETIMEDOUT or NOSQLSERVER; portal redirect replies
		// lose their "Invalid redirect URI:" prefix; anything else is returned unchanged. For
		// example, "Invalid redirect URI: GetMessage.aspx?MSG=Sales Accepted" becomes "Sales
		// Accepted".
		String lOutput="";
		if(pInput.contains("recvfrom failed: ECONNRESET (Connection reset by peer"))
		{
			lOutput="There was a problem encountered while validating.ECONNRESET .We will stored the imei in our internal servers and validate later.";
		}
		else
		{
			if(pInput.contains("getaddrinfo failed: EAI_NODATA (No address associated with hostname"))
			{
				lOutput="There was a problem encountered while validating.EAI_NODATA .We will stored the imei in our internal servers and validate later.";
			}
			else
			{
				if(pInput.contains("failed to connect to"))
				{
					lOutput="There was a problem encountered while validating NO_CONNECT .We will stored the imei in our internal servers and validate later.";
				}
				else
				{
					if(pInput.contains("recvfrom failed: ETIMEDOUT (Connection timed out)"))
					{
						lOutput="There was a problem encountered while validating.ETIMEDOUT .We will stored the imei in our internal servers and validate later.";
					}
					else
					{
						if(pInput.contains("Invalid redirect URI: /isa/Error.aspx?Errormsg=Could not open a connection to SQL Server"))
						{
							lOutput="There was a problem encountered while validating.NOSQLSERVER .We will stored the imei in our internal servers and validate later.";
						}
						else
						{
							
							if(pInput.contains("send to your coordinator for verifcation"))
							{
								// The dual-SIM hint is appended before both redirect prefixes are
								// removed, so the hint survives.
								lOutput=pInput+"Try scanning the second IMEI if its a dual sim device.Also use the scanner option to scan.";
								lOutput=lOutput.replace("Invalid redirect URI: /isa/GetMessage.aspx?MSG=","");
								lOutput=lOutput.replace("Invalid redirect URI: GetMessage.aspx?MSG=","");
							}
							else
							{
								if(pInput.contains("Invalid redirect URI: /isa/GetMessage.aspx?MSG="))
								{
									lOutput=pInput.replace("Invalid redirect URI: /isa/GetMessage.aspx?MSG=","");
								}
								else
								{
									if(pInput.contains("Invalid redirect URI: GetMessage.aspx?MSG="))
									{
										lOutput=pInput.replace("Invalid redirect URI: GetMessage.aspx?MSG=","");
									}
									else
									{
										lOutput=pInput;
									} 
								}
							}
							
						}
					}
				}
			}
		}
		return lOutput;
	}
	
	// scanning
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		String contents;
	    // Request code 0 comes from the barcode button; code 1 is accepted as well.
	    if (requestCode == 0 || requestCode == 1) 
	    {
	        if (resultCode == RESULT_OK) 
	        {
	            contents = intent.getStringExtra("SCAN_RESULT");
	            intent.getStringExtra("SCAN_RESULT_FORMAT");
	            // Recording the scan lets the worker mark the next submission as scanned. Setting
	            // the field through message 2 also fires the text watcher, which refreshes the
	            // counter.
	            lLastIME=contents;
	            sendhandlerMessage(2,contents);
	        }
	    }
	   }
   

//=========================================================================================   
	 void sendMessage(String pMessage,String pTo)
		{
			Thread t=new Thread(new Runnable() 
			{
				
				public void run() 
				{
			        }		
				
			});
		
			t.start();
		}
	 
	 
//======================================================================================
	 
	 
		//========= MESSAGE SENDER
		public void sendhandlerMessage(int pId,String pMessage)
		{
			// May be called from any thread; messages are handled in order on the UI thread by the
			// handler from createMessageHandler.
			Message m=new Message();
			
			Bundle b=new Bundle();

			b.putString("message", pMessage);
			
			m.setData(b);
			m.arg1=pId;
			
			gMessageHandler.sendMessage(m);
		}
		
		protected void onDestroy()
		{
			super.onDestroy();

			// Only the messenger is dropped; the static handler stays referenced.
			mMessenger=null;
		}

		public void sendStatusMessage(String pMessage)
		{
			// The status line is the txtMessageStatus EditText, written only from message 1.
			EditText lMessageBox=(EditText)findViewById(R.id.txtMessageStatus);
			
			lMessageBox.setText(pMessage);
		}
	
	
	/**
	 * Created in onCreate and used by every worker submission.
	 */
	HttpClient gHTTPClient;
	
}
//================ End Class ===============
