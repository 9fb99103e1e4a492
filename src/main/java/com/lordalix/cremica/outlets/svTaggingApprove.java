/*
 * Shows a supervisor the pending location-tagging rows from a spreadsheet list feed one at a time,
 * with their details, photo and map, and lets them accept or reject each row. A background thread
 * fetches the rows whose roid matches the stored user code and whose approvedby is "pending".
 * Every thread reports through sendhandlerMessage, which posts numbered messages to one Handler
 * that updates the views on the main thread. mListFeed, mRow and mCurrentIndex are shared by the
 * loader, the click handlers and the action threads. Accepting also writes the tagged coordinates
 * into a location master sheet, and each decision sends a message to the tagger through the mobile
 * server.
 */
package com.lordalix.cremica.outlets;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.google.gdata.util.ServiceException;
import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svWebview;

import java.io.IOException;
import java.util.ArrayList;

public class svTaggingApprove extends Activity {
	/**
	 * Created in onCreate and used by every sendhandlerMessage call. Because it is static, each
	 * new instance of the activity replaces it.
	 */
	private static Handler gMessageHandler;
	String gMarktype, gMarkMessage;
	
	/**
	 * Rows fetched for review. It is null when the fetch failed, when nothing was pending, or
	 * after reject or absent has handled the last row; those threads test it for null to decide
	 * whether to re-enable the buttons.
	 */
	ListFeed mListFeed;
	SpreadsheetService mService;
	/**
	 * Row currently on screen. processListItem sets it from mCurrentIndex, and the action threads
	 * write their decision into it.
	 */
	ListEntry mRow;
	/**
	 * Zero-based position in mListFeed's entries. An action thread advances it only after its row
	 * update succeeds.
	 */
	private int mCurrentIndex;
	Messenger mMessenger;
	svTaggingApprove mContext;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.sv_layout_attendance_processleaves);
		createMessageHandler();
		// Wraps the Handler so the server helper classes can post their own progress messages back
		// to this screen.
		mMessenger = new Messenger(gMessageHandler);
		// On a fresh launch the values come from the intent extras; on recreation they come from
		// what onSaveInstanceState stored.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey("MarkType")) {
					gMarktype = extras.getString("MarkType");
				} else {
					gMarktype = "";
				}
				// A Message extra means the screen was opened from a notification. That
				// notification is removed by its GCMTID (Bundle.getInt gives 0 if the key is
				// absent), and the stock table is hidden.
				if (extras.containsKey("Message")) {
					gMarkMessage = extras.getString("Message");
					int lMessageid=extras.getInt("GCMTID");
					svUtilities.removeNotification(this, lMessageid);
					TableLayout lLayout=(TableLayout)findViewById(R.id.layout_stock_table);
					lLayout.setVisibility(android.view.View.GONE);
				} else {
					gMarkMessage = "";
				}
			} else {
				gMarktype = "";
				gMarkMessage = "";
			}
		} else {
			if (savedInstanceState.containsKey("MarkType")) {
				gMarktype = savedInstanceState.getString("MarkType");
			} else {
				gMarktype = "";
			}
			if (savedInstanceState.containsKey("Message")) {
				gMarkMessage = savedInstanceState.getString("Message");
			} else {
				gMarkMessage = "";
			}
		}
		
		Button lButton;
		lButton=(Button)findViewById(R.id.btn_processleaves_absent);
		// The absent button is hidden, so only accept and reject can be clicked, though resetMenu
		// still toggles its enabled state.
		lButton.setVisibility(Button.GONE);
		// Runs on every onCreate, recreation included, so the list is always fetched again from
		// the first row.
		startPhotLoading();
	}

	/**
	 * Does the network fetch off the main thread. With a stored code of R12 the query is roid=R12
	 * and approvedby="pending"; if no code is stored, the default "error" is used instead.
	 * Messages 2 to 4 set the three counters to "0", and the first row is then shown by calling
	 * processListItem on this worker thread.
	 */
	private void startPhotLoading(){
		Thread t = new Thread(new Runnable() {
			public void run() {
				int lCountAbsent = 0, lCountHO = 0, lCountLeave = 0;
				sendhandlerMessage(1,"Getting Data from server ...");
				SharedPreferences prefs = getSharedPreferences(
						"com.lordalix.cremica.app", Context.MODE_PRIVATE);
				svGoogleTokenServer lTokenServer=new svGoogleTokenServer(mContext,mMessenger);				
				String lSharedCode = null, lSheetURL;
				lSheetURL=svServerPaths.getLocationTaggingURL(mContext);
				if (prefs != null) {
					lSharedCode = prefs.getString("code", "error");
				}
				mListFeed=lTokenServer.getRowData(lSheetURL, "roid="+lSharedCode+" and approvedby=\"pending\"");
				// A null feed is taken to mean the server could not be reached; an empty feed is
				// cleared so the action threads see nothing to process.
				if(mListFeed==null)
					sendhandlerMessage(1,"Error connecting to server.Check Internet connection.");
				else if(mListFeed.getEntries().size()==0){
					sendhandlerMessage(1,"No items to process.");
					mService=null;
					mListFeed=null;
				}
				else{					
					sendhandlerMessage(2, lCountAbsent+""); //Not received
					sendhandlerMessage(3,lCountHO+"" ); //Processed
					sendhandlerMessage(4,lCountLeave+""); //Pending
					
					mCurrentIndex=0;
					processListItem();
				}
			}
		});
		t.start();
	}
	
	/**
	 * Called first from the loader thread and afterwards from handler case 11 on the main thread.
	 * It reads the in-memory entry at mCurrentIndex, so no network call is made. Each field is
	 * sent as a numbered message to fill the views.
	 */
	private void processListItem(){
		
		String lAppend="";
		try{
			// lAppend stays empty in both branches, so the column names are used exactly as
			// written.
			if(gMarktype.compareToIgnoreCase("MarkOut")==0)
				lAppend="";
			mRow=(ListEntry) mListFeed.getEntries().get(mCurrentIndex);
			final int lSize=mListFeed.getEntries().size();
			// Progress uses the zero-based index, so the first of three rows shows "0/3".
			sendhandlerMessage(1,mCurrentIndex+"/"+lSize);
			mRow.getCustomElements().getValue("approvedby");
			sendhandlerMessage(5,mRow.getCustomElements().getValue("uin").toString());
			// Only outletname is checked for null; the outlet code is shown only when a name is
			// present.
			if(mRow.getCustomElements().getValue("outletname")!=null){				
				sendhandlerMessage(6,mRow.getCustomElements().getValue("outletcode").toString() + "--"+mRow.getCustomElements().getValue("outletname").toString());				
			}
			if(mRow.getCustomElements().getValue("remarks")!=null){				
				sendhandlerMessage(8,mRow.getCustomElements().getValue("remarks").toString());				
			}
			
			// A null time, uin or image value throws NullPointerException on toString, which the
			// catch below turns into a status message.
			sendhandlerMessage(13,mRow.getCustomElements().getValue("time"+lAppend).toString());
			
			final String lAddress =mRow.getCustomElements().getValue("address");
			final String lURL =mRow.getCustomElements().getValue("image").toString();
			
			sendhandlerMessage(14,lAddress);
			sendhandlerMessage(15,lURL);
			String lNavigate="http://maps.google.co.in/?q=";
			lNavigate=lNavigate+mRow.getCustomElements().getValue("latitude")+","+mRow.getCustomElements().getValue("longitude");
			final String latitude=mRow.getCustomElements().getValue("latitude");
			final String longitude=mRow.getCustomElements().getValue("longitude");
			// Static map centred on the row's coordinates at zoom 14 and 320x240 pixels. %7C is
			// the URL-encoded '|' that separates the marker style from its position; for 12.9,77.5
			// the URL gets center=12.9,77.5 and a red marker labelled C at the same point.
			String lMapURL="http://maps.google.com/maps/api/staticmap?center="+latitude+","+longitude;
			lMapURL+="&zoom=14&size=320x240";
			lMapURL+="&markers=color:red%7Clabel:C%7C"+latitude+","+longitude+"&sensor=false";
			sendhandlerMessage(16,lMapURL);
		}
		catch(Exception e){
			sendhandlerMessage(1, "Error :."+e.getMessage());
		}
		// Sent even after an error, so the buttons are re-enabled and the user can try again.
		sendhandlerMessage(10,"");
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only these two strings are kept; the list position is not saved, because onCreate
		// fetches the list again anyway.
		savedInstanceState.putString("MarkType", gMarktype);
		savedInstanceState.putString("Message", gMarkMessage);
		// call superclass to save any view hierarchy
		super.onSaveInstanceState(savedInstanceState);
	}

	private void createMessageHandler() {
		// Runs on the main thread because it is created in onCreate. Each message carries its id
		// in arg1 and its text under the "message" key.
		gMessageHandler = new Handler() {
			
			public void handleMessage(Message msg) {
				Bundle lData = msg.getData();
				int lMessageId = msg.arg1;
				TextView lButtonSubmit;
				switch (lMessageId) {
				case 1:
					sendStatusMessage(lData.getString("message"));
					break;
				case 2:
					lButtonSubmit = (TextView) findViewById(R.id.txt_processleaves_notreceived);
					lButtonSubmit.setText(lData.getString("message"));
					break;
				case 3:
					lButtonSubmit = (TextView) findViewById(R.id.txt_processleaves_processed);
					lButtonSubmit.setText(lData.getString("message"));
					break;
				case 4:
					lButtonSubmit = (TextView) findViewById(R.id.txt_processleaves_pending);
					lButtonSubmit.setText(lData.getString("message"));
					break;
				case 5:
					lButtonSubmit = (TextView) findViewById(R.id.txt_processleaves_namehoid);
					lButtonSubmit.setText(lData.getString("message"));
					break;
				case 6:
					lButtonSubmit = (TextView) findViewById(R.id.txt_processleaves_storename);
					lButtonSubmit.setText(lData.getString("message"));
					break;
				case 7:
					// Turns a numeric status code into a label. Codes 10 and 11 both read "Photo
					// Sent", and any unlisted code, such as 16, reads "Not Marked". Text that is
					// not a number throws NumberFormatException.
					int lAbsentId=Integer.parseInt(lData.getString("message"));
					String lAbsent="";
					if(lAbsentId==1)
						lAbsent="Holiday";
					else if(lAbsentId==2)
						lAbsent="Weekly Off";
					else if(lAbsentId==3)
						lAbsent="Half Day";
					else if(lAbsentId==4)
						lAbsent="Market Closed";
					else if(lAbsentId==5)
						lAbsent="Casual Leave";
					else if(lAbsentId==6)
						lAbsent="Priviledge Leave";
					else if(lAbsentId==7)
						lAbsent="Sick Leave";
					else if(lAbsentId==8)
						lAbsent="Paternity Leave";
					else if(lAbsentId==9)
						lAbsent="Maternity Leave";
					else if(lAbsentId==10)
						lAbsent="Photo Sent";
					else if(lAbsentId==11)
						lAbsent="Photo Sent";
					else if(lAbsentId==12)
						lAbsent="Team Meeting";
					else if(lAbsentId==13)
						lAbsent="Training";
					else if(lAbsentId==14)
						lAbsent="SSS Present";
					else if(lAbsentId==15)
						lAbsent="Approved";
					else if(lAbsentId==20)
						lAbsent="Rejected";
					else if(lAbsentId==21)
						lAbsent="Comp Off";
					else if(lAbsentId==29)
						lAbsent="Marked";
					else
						lAbsent="Not Marked";
					
					lButtonSubmit = (TextView) findViewById(R.id.txt_processleaves_absenttype);
					lButtonSubmit.setText(lAbsent);
					break;
				case 8:					
					lButtonSubmit = (TextView) findViewById(R.id.txt_processleaves_sba_message);
					lButtonSubmit.setText(lData.getString("message"));
					break;
				case 10:
					
					// Message 10 enables the action buttons, and message 12 disables them while an
					// action is running.
					resetMenu(true);
					break;
				case 11:
					// Shows the row that the action thread has just moved mCurrentIndex to.
					processListItem();
					break;
				case 12:
					resetMenu(false);
					break;
				case 13:
					lButtonSubmit = (TextView) findViewById(R.id.txt_processleaves_time);
					lButtonSubmit.setText(lData.getString("message"));
					break;
				case 14:
					lButtonSubmit = (TextView) findViewById(R.id.txt_processleaves_address);
					lButtonSubmit.setText(lData.getString("message"));
					break;
				case 15:
					try{
						WebView mWebview ;
						mWebview = (WebView) findViewById(R.id.webView_photo);
						sendhandlerMessage(9, "0");
						mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						mWebview.setWebViewClient(new svWebview());
						String lPath=lData.getString("message");
						// Drive links are shown through their thumbnail URL
						if(lPath.contains("?id=")){							
							String[] lPath1=lPath.split("\\?id=");
							lPath="https://drive.google.com/thumbnail?authuser=0&sz=w128&id="+lPath1[1];
						}
						// Failures while loading the photo or map are ignored, so the rest of the
						// row still shows.
						mWebview.loadUrl(lPath);						
					}
					catch(Exception e){
						
					}
					break;
				case 16:
					try{
						String lPath=lData.getString("message");
						WebView mWebview=(WebView)findViewById(R.id.webView_Location);						
						mWebview.loadUrl(lPath);						
						
					}
					catch(Exception e){
						
					}
					
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Called with false when an action starts, so the same row cannot be submitted twice while its
	 * update is in flight, and with true when the next row is ready.
	 */
	private void resetMenu(boolean pValue) {
		Button lButton = (Button) mContext.findViewById(R.id.btn_processleaves_absent);
		lButton.setEnabled(pValue);
		lButton = (Button) mContext.findViewById(R.id.btn_processleaves_accept);
		lButton.setEnabled(pValue);		
		lButton = (Button) mContext.findViewById(R.id.btn_processleaves_reject);
		lButton.setEnabled(pValue);
	}
	
	/**
	 * Reads the reason box before the switch. Reject and absent need a non-empty reason; accept
	 * does not. Each action disables the buttons through message 12 before starting its thread.
	 */
	public void onAttendanceActivityClick(View view) {
		super.onAttachedToWindow();
		int id = view.getId();
		String lSSSMessage;
		EditText lEditText;
		lEditText = (EditText) findViewById(R.id.txt_processleaves_sss_message);
		lSSSMessage = lEditText.getText().toString();
		switch (id) {
		case R.id.btn_processleaves_absent:
			if(lSSSMessage.length()<1){
				sendhandlerMessage(1, "Please enter a reason for rejection.");
			}
			else{
				sendhandlerMessage(12, "");														
				processAbsent(lSSSMessage);
			}
			break;
		case R.id.btn_processleaves_accept:
			sendhandlerMessage(12, "");
			processAccept();		
			break;
		case R.id.btn_processleaves_reject:
			if(lSSSMessage.length()<1){
				sendhandlerMessage(1, "Please enter a reason for rejection.");
			}
			else{
				sendhandlerMessage(12, "");														
				processReject(lSSSMessage);
			}
			break;
		default: break;
		}
	}
	
	/**
	 * Marks the current row as accepted by the stored user name with the current date and time,
	 * then saves it. On success it moves to the next row, or, after the last row, leaves the
	 * buttons disabled. It then copies the row's location into the location master and notifies
	 * the tagger by uin.
	 */
	private void processAccept(){
		Thread t = new Thread(new Runnable() {
			public void run() {
				String lSharedCode = null, lSharedName = null;
				ArrayList<String> lDataCheckList,lDataUpdateList,lDataUpdateName;
				String lWhereClause;
				SharedPreferences prefs = getSharedPreferences(
						"com.lordalix.cremica.app", Context.MODE_PRIVATE);
				if (prefs != null) {
					lSharedName = prefs.getString("name", "error");
					lSharedCode = prefs.getString("code", "error");
					prefs.getString("type", "error");
				}

				// Keep the accepted row, mRow moves on to the next item once it is shown
				ListEntry lRow = mRow;
				// The outlet code and uin are read before the try block, so a missing value or a
				// non-numeric uin throws before any update is made.
				String lOCode=lRow.getCustomElements().getValue("outletcode").toString();
				int lUIN = Integer.parseInt(lRow.getCustomElements().getValue("uin").toString());
				
				lRow.getCustomElements().setValueLocal("approvedby",	"Accepted : "+lSharedName+"\n"+ svUtilities.getCompleteDateTime());
				lRow.getCustomElements().setValueLocal("modifiedtime",	"0");
				try {
					lRow.update();
					// After the last row the feed is kept, so the later mCurrentIndex < size
					// checks stay false and the buttons are not re-enabled.
					mCurrentIndex = mCurrentIndex + 1;
					int lSize = mListFeed.getEntries().size();
					if (mCurrentIndex >= lSize) {
						sendhandlerMessage(1, "All Items Processed");
						sendhandlerMessage(12, "");
					} else {
						sendhandlerMessage(11,"");
						sendhandlerMessage(10,"");
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendhandlerMessage(1, "Unable to process.Please Try Again.");
					sendhandlerMessage(10, "");
					return;
				}
				//Update Location Master
				lDataUpdateList=new ArrayList<String>();
				lDataCheckList=new ArrayList<String>();
				lDataUpdateName=new ArrayList<String>();
				lDataUpdateName.add("latitude");
				lDataUpdateList.add(lRow.getCustomElements().getValue("latitude"));
				lDataUpdateName.add("longitude");
				lDataUpdateList.add(lRow.getCustomElements().getValue("longitude"));
				lDataUpdateName.add("accuracy");
				lDataUpdateList.add(lRow.getCustomElements().getValue("accuracy"));
				lDataUpdateList.add("1"); //Lock Count
				lDataUpdateName.add("lockcount");
				lDataUpdateName.add("remarks");
				// Remarks record who approved the row, as code,name,date, for example
				// R12,Name,date.
				lDataUpdateList.add(lSharedCode+","+lSharedName+","+svUtilities.getFormattedDate());
				lDataUpdateName.add("address");
				lDataUpdateList.add(lRow.getCustomElements().getValue("address"));
				
				lDataUpdateName.add("image");
				lDataUpdateList.add(lRow.getCustomElements().getValue("image"));
				
				//Where Clause
				lWhereClause="outletcode=\""+lOCode+"\"";
				// Numeric outlet codes are left unquoted: "1234" gives outletcode=1234 and
				// lockcount<1, while "AB12" gives outletcode="AB12" and lockcount<1. charAt(0)
				// needs a code that is not empty.
				if(Character.isDigit(lOCode.charAt(0)))
					lWhereClause="outletcode="+lOCode;
				// Only master rows that are not locked are updated. Because lockcount is set to 1
				// here, a later acceptance for the same outlet no longer matches that row.
				lWhereClause+=" and lockcount<1";

				svGoogleTokenServer lToeknServer=new svGoogleTokenServer(mContext, mMessenger);
				int lStatus=lToeknServer.updateDataOnServer(svServerPaths.getLocationMaster(mContext), lWhereClause, lDataUpdateName, lDataUpdateList, lDataCheckList);
				// Status 1 means the master was updated, 4 is shown as already tagged, 0 as no
				// connection, and any other value as a fetch failure.
				if(lStatus !=1){
					if(lStatus==4)
						sendhandlerMessage(1,"Already Tagged.Cannot change location.");
					else if(lStatus==0)
						sendhandlerMessage(1,"Could Not Connect.");
					else 
						sendhandlerMessage(1,"Unable to Fetch Data.");
				}
				else{					
					//Update the mobile Server
					int lMStatus=svMobileServer.saveNewMessage(mMessenger, "Your Tagging has been accepted.", lUIN+"", "",mContext);
					
					// The accept is reported either way. The buttons come back on only while rows
					// remain.
					if(lMStatus==1){
							sendhandlerMessage(1, "Tagging processed..");
							if(mCurrentIndex < mListFeed.getEntries().size())
								sendhandlerMessage(10,"");
					}
					else {
						sendhandlerMessage(1, "Tagging processed..Unable to Send Message.");
						if(mCurrentIndex < mListFeed.getEntries().size())
							sendhandlerMessage(10,"");
					}										
				}
			}
		});
		t.start();
	}
	/**
	 * Follows the same steps as processAccept but records a rejection and skips the location
	 * master. After the last row it clears mRow and mListFeed, and the null checks below use that
	 * to keep the buttons disabled.
	 */
	private void processReject(final String pSSSMessage){
		Thread t = new Thread(new Runnable() {
			public void run() {
				String lSharedName = null;
				SharedPreferences prefs = getSharedPreferences(
						"com.lordalix.cremica.app", Context.MODE_PRIVATE);
				if (prefs != null) {
					lSharedName = prefs.getString("name", "error");
					prefs.getString("code", "error");
					prefs.getString("type", "error");
				}

				// Parsed before the update, so a non-numeric uin stops the thread before anything
				// is saved.
				int lUIN = Integer.parseInt(mRow.getCustomElements().getValue("uin").toString());
				
				mRow.getCustomElements().setValueLocal("approvedby",	"Rejected : "+lSharedName+"\n"+ svUtilities.getCompleteDateTime());
				mRow.getCustomElements().setValueLocal("modifiedtime",	"0");
				try {
					mRow.update();
					mCurrentIndex = mCurrentIndex + 1;
					int lSize = mListFeed.getEntries().size();
					if (mCurrentIndex >= lSize) {
						sendhandlerMessage(1, "All Items Processed");
						sendhandlerMessage(12, "");
						mRow = null;
						mService = null;
						mListFeed = null;
					} else {
						sendhandlerMessage(11,"");
						sendhandlerMessage(10,"");
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendhandlerMessage(1, "Unable to process.Please Try Again.");
					sendhandlerMessage(10, "");
					return;
				}
				//Update the mobile Server
					int lStatus=svMobileServer.saveNewMessage(mMessenger, "Your Tagging has been Rejected.", lUIN+"", "",mContext);
					
					if(lStatus==1){
							sendhandlerMessage(1, "Tagging processed..");
							if(mListFeed!=null)
								sendhandlerMessage(10,"");
					}
					else {
						sendhandlerMessage(1, "Tagging processed..Unable to Send Message.");
						if(mListFeed!=null)
							sendhandlerMessage(10,"");
					}										
				
			}
		});
		t.start();
	}
	/**
	 * Sets the row's status to 17 with the current time and the reason, and later notifies the
	 * person identified by the row's code column.
	 */
	private void processAbsent(final String pSSSMessage){
		Thread t = new Thread(new Runnable() {
			public void run() {
				// The code column must hold an integer, or parseInt throws before the row is
				// changed.
				final int lCode = Integer.parseInt(mRow.getCustomElements().getValue("code").toString());
				String lAppend="";
				if(gMarktype.compareToIgnoreCase("MarkOut")==0)
					lAppend="";
				mRow.getCustomElements().setValueLocal("statussss"+lAppend,	"17");
				mRow.getCustomElements().setValueLocal("timesss"+lAppend,svUtilities.getTime());
				mRow.getCustomElements().setValueLocal("messagesss"+lAppend, pSSSMessage);
				mRow.getCustomElements().setValueLocal("modifiedtime",	"0");
				try {
					mRow.update();
					mCurrentIndex = mCurrentIndex + 1;
					int lSize = mListFeed.getEntries().size();
					if (mCurrentIndex >= lSize) {
						sendhandlerMessage(1, "All Items Processed");
						sendhandlerMessage(12, "");
						mRow = null;
						mService = null;
						mListFeed = null;
					} else {
						sendhandlerMessage(11,"");
						sendhandlerMessage(10,"");
					}				
				} catch (IOException e) {
					e.printStackTrace();
					sendhandlerMessage(1, "Unable to process.Please Try Again.");
					sendhandlerMessage(10, "");
				} catch (ServiceException e) {
					e.printStackTrace();
					sendhandlerMessage(1, "Unable to process.Please Try Again.");
					sendhandlerMessage(10, "");
				}
				catch (Exception e) {
					e.printStackTrace();
					sendhandlerMessage(1, "Unable to process.Please Try Again.");
					sendhandlerMessage(10, "");
				}
				//Update the mobile Server
				int lStatus=svMobileServer.saveNewMessage(mMessenger, "Your attendance has been rejected.Reason : "+pSSSMessage, lCode+"", "",mContext);
				if(lStatus==1){
						sendhandlerMessage(1, "Attendance processed..");
						if(mListFeed!=null)
							sendhandlerMessage(10,"");
				}
				else {
					sendhandlerMessage(1,"Error Process attendance.Try Again.");
					if(mListFeed!=null)
						sendhandlerMessage(10,"");
				}
			}
		});
		t.start();
	}
	
	void sendMessage(final String pMessage, final String pTo) {
		Thread t = new Thread(new Runnable() {
			public void run() {
			}
		});
		t.start();
	}

	// Method used to send messages to Handler with success/failure/Completed
	// status
	public void sendhandlerMessage(int pId, String pMessage) {
		// Callable from any thread, because the Handler delivers the message on the main thread.
		// createMessageHandler must have run before the first call.
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("message", pMessage);
		m.setData(b);
		m.arg1 = pId;
		gMessageHandler.sendMessage(m);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Worker threads that are still running keep their own reference to the Handler, so their
		// messages are still delivered.
		mMessenger = null;
	}

	public void sendStatusMessage(String pMessage) {
		// Views must only be touched on the main thread, so this is reached through handler case
		// 1.
		EditText lMessageBox = (EditText) findViewById(R.id.txtAPAStatus);
		lMessageBox.setText(pMessage);
	}

}
