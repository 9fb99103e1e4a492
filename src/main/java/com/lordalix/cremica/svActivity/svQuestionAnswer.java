/*
 * Builds a question-and-answer form from rows fetched from a spreadsheet list feed, checks the
 * answers the user enters and writes them back as one row. onCreate restores the book name and
 * question text, fills the employee code from shared preferences, then starts a worker thread that
 * fetches the question rows and joins them into mQuestions. The handler runs on the UI thread and
 * reacts to posted codes: 1 shows a status line, 2 builds one table row per question from
 * mQuestions, and 100 resets the stored command and opens the admin main menu. The update button
 * starts a second worker that reads the table's views back by id, checks each answer against its
 * row's rule and sends the answers, so the form must have been built from the same mQuestions
 * first.
 */
package com.lordalix.cremica.svActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svMainMenuAdmin;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.template.svUITemplate;
import com.lordalix.cremica.utils.svUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class svQuestionAnswer extends svUITemplate
{

	/**
	 * Filled on the UI thread from mQuestions; startDataupdate reads its cells back by view id,
	 * starting at 101.
	 */
	svTable mStockViewTable;
	String mBookName;
	String mSheetname;
	/**
	 * Checked in onStockMainClick before an update starts; the update thread also clears it on
	 * each of its exit paths.
	 */
	boolean bValidating;
	/**
	 * Question rows joined by "##@##", with fields inside a row split by "##", for example
	 * "Name##Edit##Length##3".
	 */
	String mQuestions;
	/**
	 * Elapsed-realtime value of the last accepted click, used for a one-second debounce.
	 */
	private long mLastClickTime = 0;
	
	/**
	 * Lets the anonymous Handler and Runnable refer to the activity, where this would mean the
	 * inner object.
	 */
	svQuestionAnswer gUpdateActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
				super.onCreate(savedInstanceState);
				setContentView(R.layout.sv_layout_question_update);
				createMessageHandler();
				mMessenger=new Messenger(gMessageHandler);
				bValidating=false;
				gUpdateActivity=this;
				mQuestions="";
				
				// On a first launch the book and sheet names come from the intent extras; they are
				// read only if BookName is present.
				if (savedInstanceState == null) 
				{
					Intent lIntent = getIntent();
					Bundle extras = lIntent.getExtras();
					if(extras.containsKey("BookName"))
					{
						mBookName=extras.getString("BookName");
						mSheetname=extras.getString("SheetName");
					}
				}
				else 
				{	
					// After recreation the saved question text is restored as well, though the
					// fetch below still runs again.
					if(savedInstanceState.containsKey("BookName"))
					{
						mBookName=savedInstanceState.getString("BookName");
						mSheetname=savedInstanceState.getString("SheetName");
					}
					if(savedInstanceState.containsKey("Questions"))
					{
						mQuestions=savedInstanceState.getString("Questions");
					}	
				}
				
				// The table draws into R.id.layout_stock_table; the view ids it hands out are the
				// ones startDataupdate later looks up.
				mStockViewTable=new svTable(gUpdateActivity, 100,R.id.layout_stock_table);
				
				// Both "code" and "type" fall back to "error" when they are missing from the
				// preferences.
				SharedPreferences prefs = this.getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
				String lSharedCode=null;
				String lSharedType=null;
				if (prefs != null) 
				{ 
						lSharedCode = prefs.getString("code", "error");				
						lSharedType = prefs.getString("type", "error");	
						prefs.getString("name", "error");	
				}
				
				TextView lTagName;
				EditText lMessageBox;
			     lTagName = (TextView) findViewById(R.id.TextView01);
			     lTagName.setText("Emp Id");
			     
				 // The employee code is prefilled; only a stored type of "HO", in any letter case,
				 // leaves the box focusable for editing.
				 lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
			     lMessageBox.setText(lSharedCode);    
			     
			     
			     if(lSharedType.compareToIgnoreCase("HO")==0)
			     {
			    	 lMessageBox.setFocusable(true);
			     }
			     else
			     {
			    	 lMessageBox.setFocusable(false);
			     }
			     
			     
				// The fetch runs off the UI thread, and every change to the screen comes back
				// through handler messages.
				startPhotLoading();
	}


	
	/**
	 * Runs loadStockData on a new thread so the network call does not block the UI thread.
	 */
	private void startPhotLoading() 
	{
		final Thread t = new Thread(new Runnable() 
		{
			public void run() 
			{
				 loadStockData();						
			}
		});
		t.start();
		
	}
	
	
	/**
	 * Picks the sheet key from the book name, fetches worksheet 2 into gModellist and, on success,
	 * rebuilds mQuestions and asks the handler to draw the form. On failure only a status line is
	 * shown, and mQuestions keeps its earlier value.
	 */
	private void loadStockData()
	{
		try
		{	
			List<String> gModellist;
			List<String> gValues;
			
			gModellist=new ArrayList<String>();
			gValues=new ArrayList<String>();
			
			gModellist.clear();
			gValues.clear();
			
			String lSheetID="";
			// An unmatched book name leaves lSheetID empty, so the URL below has an empty key and
			// the fetch is expected to fail.
			if(mBookName.compareToIgnoreCase("hrquiz")==0)
				lSheetID="1NvOoeo-EpDOf66qIgQF4iGzclRWHVsOAPo-p9VAbGZE";
			else if(mBookName.compareToIgnoreCase("trainingquiz")==0)
				lSheetID="16LLRQu_EPdYk9c-skkAA0QUE0w8tvGUBBV9IJMcNOXE";
			else if(mBookName.compareToIgnoreCase("questionanswer")==0)
				lSheetID="10ON70fp65eKaiAlIzFzUHzfj3yH64olAEy_zLJxftdI";
			else if(mBookName.compareToIgnoreCase("salesquiz")==0)
				lSheetID="1oWqHLdg-fQCEbeCyVGTgGDjbFRpGqHL36gXr2DA_rNw";
			else if(mBookName.compareToIgnoreCase("stockquiz")==0)
				lSheetID="1Hd6Y2gUNHG5Jefmmdt9MjvjowBklohUAyTr3cB_MHDk";
			else if(mBookName.compareToIgnoreCase("financequiz")==0)
				lSheetID="1RE8dirzMsXZfdrJMOoExe0JoyGsxiCo96JfHnK99gtA";
			else if(mBookName.compareToIgnoreCase("vmquiz")==0)
				lSheetID="VMQUIZ_SHEET_ID";
			
			// Worksheet 2 holds the questions; startDataupdate writes the answers to worksheet 1
			// of the same key.
			String PJPLinksSheetURL="https://spreadsheets.google.com/feeds/list/"+lSheetID+"/2/private/full";
			svGoogleTokenServer  lToeknServer=new svGoogleTokenServer(gUpdateActivity,mMessenger);													
			sendhandlerMessage(1,"Fetching data.. ");
			// A status of 1 means success; any other value is reported as a failure.
			int lStatus=lToeknServer.getDatafromServer(PJPLinksSheetURL, "", gValues, gModellist,"",false);
			
			
			
			
			if(lStatus!=1)
			{
               	sendhandlerMessage(1,"Unable to get question list.");
			}
			else
			{
				// Rows are joined with no trailing separator: rows A, B and C give
				// "A##@##B##@##C".
				mQuestions="";
				for(int i=0;i<gModellist.size();i++)
				{
					mQuestions=mQuestions+gModellist.get(i);
					if(i!=gModellist.size()-1)
					{
							mQuestions=mQuestions+"##@##";
					}
				}
				
				sendhandlerMessage(1,"Initializing Input Form.");
				// Code 2 makes the handler build the form from mQuestions on the UI thread, so it
				// is sent only after the join above is done.
				sendhandlerMessage(2,"update");
				sendhandlerMessage(1,"Please enter the answers and press update.");
			}
		}
		catch(Exception e)
		{
			sendhandlerMessage(1,"Unable to load data.Poor connectivity.");
		}

	}

	

	/**
	 * Keeps the book, the sheet and the fetched question text so that onCreate can restore them.
	 */
	@Override
	 public void onSaveInstanceState(Bundle savedInstanceState)
	 {
			
				savedInstanceState.putString("BookName", mBookName);
				savedInstanceState.putString("SheetName", mSheetname);	
				savedInstanceState.putString("Questions", mQuestions);	
				
		        // Always call the superclass so it can save the view hierarchy state
		       super.onSaveInstanceState(savedInstanceState);   
	 }

	
	/**
	 * The handler switches on msg.arg1: 1 shows the "message" string, 2 builds the form and 100
	 * finishes the quiz.
	 */
	private void createMessageHandler()
		{
			 //Message Handler Code
			gMessageHandler=new Handler() {  
		         
		         public void handleMessage(Message msg) { 
		        	
		        	 Bundle lData; 
		           // extract the Bundle from the Message 
		              lData=msg.getData(); 
		    
		              switch(msg.arg1)
		              {
		              
		              case 1:
		            	   sendStatusMessage(lData.getString("message"));
		            	   break;
		              case 2:
		            	  String lQuestions[];
		            	  String lSingleRow[];
		            	  // Each row's first field is the label or "Header", and its second field
		            	  // names the input type.
		            	  lQuestions=mQuestions.split("##@##");
		            	  
		            	  for(int i=0;i<lQuestions.length;i++)
		            	  {

		            		  mStockViewTable.createRow();
		            		  lSingleRow=lQuestions[i].split("##");
		            		  
		            		  // For a "Header" row the title is the second field and spans two
		            		  // columns; any other row's label is its first field and spans one.
		            		  if(lSingleRow[0].compareToIgnoreCase("Header")==0)
		            		  {
		            			  //StockViewW(Value, Color, Rowspan, Gravity)
		            			  mStockViewTable.addGravityViewW(lSingleRow[1],Color.BLACK, 2, Gravity.CENTER);
		            		  }
		            		  else
		            		  	 mStockViewTable.addGravityViewW(lSingleRow[0],Color.BLACK, 1, Gravity.CENTER_VERTICAL);
		            		  
		            		  // Edit rows get an empty text box, and Combo rows get a spinner
		            		  // whose options are the fields from the third onward. Example:
		            		  // "Gender##Combo##Select option##M##F" gives the options Select
		            		  // option, M and F.
		            		  if(lSingleRow[1].compareToIgnoreCase("Edit")==0)
		            		  {
		            			  mStockViewTable.addEditViewW("",Color.BLACK,1);
		            		  }
		            		  else if(lSingleRow[1].compareToIgnoreCase("Combo")==0)
		            		  {
		            			 // The options array holds length-2 entries, copied from field
		            			 // index 2 onward.
		            			 String [] lOptions=new String[lSingleRow.length-2];
		            			 int j=0;
		            			 for(j=0;j<lSingleRow.length-2;j++)
		            			 {
		            				 lOptions[j]="";
		            			 }
		            			 for(j=2;j<lSingleRow.length;j++)
		            			 {
		            				 lOptions[j-2]=lSingleRow[j];
		            			 }

		            			 mStockViewTable.addComboBoxW(lOptions, Color.BLACK, 1);
		            		  }
		            		  mStockViewTable.addRow();
		            	  }//end of for loop                 
		            	  
		            	  // The update button is enabled only once the form has been built.
		            	  Button lValidate = (Button) findViewById(R.id.btn_stock_update); 	 
			        	  lValidate.setEnabled(true); 
		            	  break;
		              
		              // Runs after a successful update: it shows a dialog, stores "Normal" as the
		              // command, opens the admin main menu and closes this screen.
		              case 100:
		            	  svUtils.dialogBoxNormal(gUpdateActivity,"Q&A Done.Login again to continue.");
		            	  //login again to continue
		                  SharedPreferences preferences = gUpdateActivity.getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
		                  SharedPreferences.Editor editor = preferences.edit();
		                  editor.putString("command", "Normal");
		                  editor.commit();
		                  Intent intentPresent = new Intent(gUpdateActivity,svMainMenuAdmin.class);	    
		                  gUpdateActivity.startActivity(intentPresent);
		                  finish();
			           break;
			               
		              }
		         }	   
		      };
		}
	
	/**
	 * Ignores any click that comes within 1000 ms of the last accepted one, then handles the
	 * update button.
	 */
	public void onStockMainClick(View view)
	{
		super.onAttachedToWindow();
	    int id = view.getId();
	    // Example: an accepted click at 5000 ms and another at 5600 ms gives a gap of 600, below
	    // 1000, so the second is ignored and mLastClickTime stays at 5000.
	    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
	        return;
	    mLastClickTime = SystemClock.elapsedRealtime();
	    
	    switch (id)
	    {   
	    	case R.id.btn_stock_update: 
	    		if(!bValidating)
	    		{
	    			bValidating=true;
	    			startDataupdate();
	    			bValidating=false;
	    		}
	    		break;

	        default:
	            break;     

	    }
	}
	
	
	/**
	 * On a worker thread, reads each answer from the form, checks it, collects column names and
	 * values in step, and sends them as one row; the first failed check stops everything and
	 * nothing is sent.
	 */
	private void startDataupdate() 
	{
		final Thread t = new Thread(new Runnable() 
		{
			public void run() 
			{
				String lOutletCode;
				 try
				 {
					 List<String> lQuantityList;
					 List<String> lHeader;
					 List<String> lCkeck;
					 
					 lQuantityList=new ArrayList<String>();
					
					 lHeader=new ArrayList<String>();
					 lCkeck=new ArrayList<String>();
					 
					 
					 sendhandlerMessage(1,"Extracting quantity....");
					 String lStringData="";
					 int k=0;
					 
					 lOutletCode=((EditText)findViewById(R.id.txt_outlet_code)).getText().toString();
					 
					 // The first three columns are uin, holding the employee code, then tl and
					 // apm, both "na".
					 lHeader.add("uin");
					 lHeader.add("tl");
					 lHeader.add("apm");
					 lQuantityList.add(lOutletCode);
					 lQuantityList.add("na");
					 lQuantityList.add("na");
					 
					 int lIndex = 0;
					 
					 String lModel;
					 
					 String lQuestions[];
					 String lSingleRow[];
	            	 lQuestions=mQuestions.split("##@##");
					 
					 // The loop assumes each question row takes three view ids from 101, with the
					 // label at i+101 and the input at i+102, and k walks the question rows in the
					 // order they were drawn. Example: rows Header then Q1 give i=0 for the
					 // skipped header, then Q1's label at id 104 and its input at 105.
					 for(int i=0;i<(mStockViewTable.getGlobalID()-101);)
					 {
						 lModel=((TextView)findViewById(i+101)).getText().toString();
						 lSingleRow=lQuestions[k].split("##");
						 
						 if(lSingleRow[0].compareToIgnoreCase("Header")==0)
						 {
							 i+=3;
							 k++;
							 continue;
						 }
						 
						 // Only non-header rows are counted, so the answer columns run answer1,
						 // answer2 and so on with no gaps.
						 lIndex++;
						 
						 lStringData="";
						 if(lSingleRow[1].compareToIgnoreCase("Edit")==0)
						 {
							 lStringData=((EditText)findViewById(i+102)).getText().toString();
						 
							 if(lStringData.length()<1)
							 {
								 sendhandlerMessage(1,"Cannot Leave "+lModel+" blank.");
								 bValidating=false;
								 return;
							 }
							 else if(lSingleRow.length>2)
							 {
								 if(lSingleRow[2].compareToIgnoreCase("Contain")==0)
								 {
									 if(!lStringData.contains(lSingleRow[3]))
									 {
										 sendhandlerMessage(1,lModel+" must contain "+lSingleRow[3]);
										 bValidating=false;
										 return;
									 }
										 
								 }
								else if(lSingleRow[2].compareToIgnoreCase("Length")==0)
								 {
										 // Example: with "Length##5", the answer "abc" has 3 < 5
										 // and is rejected; a non-numeric argument throws and ends
										 // in the outer catch.
										 if(lStringData.length()<Integer.parseInt(lSingleRow[3].trim()))
										 {
											 sendhandlerMessage(1,lModel+" must be atleast  "+lSingleRow[3]+" in length");
											 bValidating=false;
											 return;
										 }
								 }
								 else if(lSingleRow[2].compareToIgnoreCase("Mobile")==0)
								 {
									 if(lStringData.length()!=10)
									 {
											 sendhandlerMessage(1,lModel+" must be atleast 10 in Length");
											 bValidating=false;
											 return;
									 }
									 
								 }
								 else if(lSingleRow[2].compareToIgnoreCase("Date")==0)
								 {
									 // SimpleDateFormat is lenient by default, and it parses the
									 // month name in the default locale. A valid date is sent with
									 // a "#" prefix, so "04-JAN-1982" becomes "#04-JAN-1982".
									 SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");									 
									 try
									 {
									     formatter.parse(lStringData);
									     lStringData="#"+lStringData;
								     
								     }
								     catch (Exception e) 
								     {
								    	 sendhandlerMessage(1,"Format for Date is dd-MMM-yyyy.eg 04-JAN-1982.");
								    	 bValidating=false;
								    	 return;
								     }
								 }
									 
							 }
						 }//End of Edit
						 else if(lSingleRow[1].compareToIgnoreCase("Combo")==0)
						 {
							 Spinner lCombo= (Spinner) findViewById(i+102);
							 lStringData=lCombo.getSelectedItem().toString();
							 
							 // A selection starting with "Select option" counts as unanswered.
							 if(lStringData.startsWith("Select option"))
							 {
								 sendhandlerMessage(1,"Select Answer "+lModel);
								 bValidating=false;
								 return;
							 }
						 } 
						 
						 // Moves past the three ids of this row, just as for a header row.
						 i=i+3;
						 
						 lHeader.add("answer"+lIndex);
						 lQuantityList.add(lStringData);
						 k++;
					 }//End of for loop
					
					 // The last column, modifiedtime, is always sent as "0".
					 lHeader.add("modifiedtime");
					 lQuantityList.add("0");
					 
					 String lSheetID="";
						if(mBookName.compareToIgnoreCase("hrquiz")==0)
							lSheetID="1NvOoeo-EpDOf66qIgQF4iGzclRWHVsOAPo-p9VAbGZE";
						else if(mBookName.compareToIgnoreCase("trainingquiz")==0)
							lSheetID="16LLRQu_EPdYk9c-skkAA0QUE0w8tvGUBBV9IJMcNOXE";
						else if(mBookName.compareToIgnoreCase("questionanswer")==0)
							lSheetID="10ON70fp65eKaiAlIzFzUHzfj3yH64olAEy_zLJxftdI";
						else if(mBookName.compareToIgnoreCase("salesquiz")==0)
							lSheetID="1oWqHLdg-fQCEbeCyVGTgGDjbFRpGqHL36gXr2DA_rNw";
						else if(mBookName.compareToIgnoreCase("stockquiz")==0)
							lSheetID="1Hd6Y2gUNHG5Jefmmdt9MjvjowBklohUAyTr3cB_MHDk";
						else if(mBookName.compareToIgnoreCase("financequiz")==0)
							lSheetID="1RE8dirzMsXZfdrJMOoExe0JoyGsxiCo96JfHnK99gtA";
						else if(mBookName.compareToIgnoreCase("vmquiz")==0)
							lSheetID="VMQUIZ_SHEET_ID";
						
					 String PJPLinksSheetURL="https://spreadsheets.google.com/feeds/list/"+lSheetID+"/1/private/full";
				    	
				     svGoogleTokenServer  lToeknServer=new svGoogleTokenServer(gUpdateActivity,mMessenger);
					 
				     // The query string picks the row by uin, the employee code, and the header
				     // and value lists must stay the same length and in the same order.
				     int lStatus=lToeknServer.updateInsertDataOnServer(PJPLinksSheetURL,"uin="+lOutletCode, lHeader, lQuantityList,lCkeck);
					 if(lStatus!=1)
					 {
		               	sendhandlerMessage(1,"Unable to update.");
						bValidating=false;
					 }
					 else
					 {
						 
						 
						 SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
						 String lSharedCommand=null;
						 String lSharedCode=null;
						 if (prefs != null) 
						 { 
							     lSharedCommand= prefs.getString("command", "error");	
							     lSharedCode=prefs.getString("code", "error");
							     	
						 }
						 // Only the stored commands Survey, HRQUIZ and TRAININGQUIZ also set
						 // spalert to "Normal" on the login record for this code, store "Normal"
						 // locally and post code 100; other commands only get the status line.
						 if((lSharedCommand.compareToIgnoreCase("Survey")==0)||(lSharedCommand.compareToIgnoreCase("HRQUIZ")==0)||
								 (lSharedCommand.compareToIgnoreCase("TRAININGQUIZ")==0))
						 {
							
							 List<String> lDataUpdateList = new ArrayList<String>();
							 List<String> lDataCheckList = new ArrayList<String>();
							 List<String> lDataUpdateName = new ArrayList<String>();
							 
							 lDataUpdateList.add("Normal");
							 lDataUpdateName.add("spalert");
							 lStatus=lToeknServer.updateDataOnServer(svServerPaths.getMobileLoginURL(gUpdateActivity),"code="+lSharedCode ,lDataUpdateName,lDataUpdateList, lDataCheckList); 

							 if(lStatus!=1)
							 {						    	 
						    	sendhandlerMessage(1,"Unable to Complete.");
								bValidating=false;
								return;
							 }
							 
							  SharedPreferences.Editor editor = prefs.edit();
		                      editor.putString("command", "Normal");
		                      editor.commit();
		                      
		                      sendhandlerMessage(100,"Q&A Done.Login again to continue.");
						 }
						  
						
		                  // This status line is posted even after code 100 has been sent.
		                  sendhandlerMessage(1,"Data Updated on server");
		                  bValidating=false;
						 
					 }
				 

				 }
				 catch(Exception e)
				 {	 
					 // Any exception, such as a missing view or a bad Length argument, is shown
					 // together with its message.
					 sendhandlerMessage(1,"Error."+e.getMessage());
					 bValidating=false;
				 }
				
			}//end of run()

		});//end of Thread 
		t.start();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dropped after destruction, so the messenger no longer holds on to this activity's
		// handler.
		mMessenger=null;

	}


}
