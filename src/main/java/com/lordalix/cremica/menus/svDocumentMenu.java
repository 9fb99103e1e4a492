/*
 * Builds a document menu whose clicks read the user's code, agency id and funding from the app's
 * shared preferences. Each click then either starts a document screen, with extras describing the
 * book, sheet and query to show, or opens a PDF. For the ESIC and appointment slots, funding GI
 * builds a fixed PDF URL from the docshostorigin preference. Funding XHR calls getServerData
 * instead, which shows a progress dialog, asks the server for the file path on a worker thread and
 * opens the returned URI. gCurrentActivity is set in onCreate and gives getServerData its dialog
 * context, so it must be set before any click.
 */
package com.lordalix.cremica.menus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.hr.svAaDharCard;
import com.lordalix.cremica.hr.svDocumentFNF;
import com.lordalix.cremica.hr.svIDCard;
import com.lordalix.cremica.hr.svOtherDocuments;
import com.lordalix.cremica.hr.svPanCard;
import com.lordalix.cremica.svReportCombo;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.json.JSONObject;

public class svDocumentMenu extends svOptionTemplateImage 
{
	/**
	 * Holds this activity and is used as the context for the ProgressDialog in getServerData.
	 */
	svDocumentMenu gCurrentActivity;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		gCurrentActivity=this;
		 setButtonText(1, "ID Card Photo",true,R.drawable.profile);
	     setButtonText(2,"PAN Card",true,R.drawable.sis);
		 setButtonText(3, "F&F",true,R.drawable.exit);
		 setButtonText(4, "Aadhar",true,R.drawable.competition);
		 setButtonText(5, "My ESIC",true,R.drawable.othsis);
		 setButtonText(6,"My Docs",true,R.drawable.album);
		 setButtonText(7,"Appointment",true,R.drawable.one);
		 setButtonText(8,"Others",true,R.drawable.process);
		 // Slot 9 has a blank label and a false flag, and the switch below has no case for it.
		 setButtonText(9, "",false,R.drawable.analysis);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	     super.onSaveInstanceState(savedInstanceState);
	}

	public void onStockMainClick(View v)
	{
		super.onAttachedToWindow();
		int viewId=v.getId();
		//Reading preferences here
		SharedPreferences settings = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
		String lSharedCode=null;
		String lFunding=null;
		String lSharedAgencyID=null;
		if (settings != null)
		{
			// A missing key yields the literal "error", so a user with no stored code gets queries
			// such as uin=error.
			lSharedCode=settings.getString("code", "error");
			lSharedAgencyID=settings.getString("agencyid", "error");
			lFunding=settings.getString("funding", "error");
		}
		
		String lAppointmtnetLink;
		switch(viewId)
		{
			case R.id.btn_option_template_1:
			{
				Intent lIntent=new Intent(svDocumentMenu.this,svIDCard.class);
				lIntent.putExtra("Title", "ID Photo");
				lIntent.putExtra("Selector","Emp ID ");
				//Values for the Button
				lIntent.putExtra("ButtonName","Select ID Photo");
				lIntent.putExtra("ColumnNumber","0");
				startActivity(lIntent);
				
			}break;
			case R.id.btn_option_template_2:
			{
				Intent lIntent=new Intent(svDocumentMenu.this,svPanCard.class);
				startActivity(lIntent);
				
				
			}break;
			
			case R.id.btn_option_template_3:
			{
				Intent lIntent=new Intent(svDocumentMenu.this,svDocumentFNF.class);
				lIntent.putExtra("Book", "employeedatabase");
				lIntent.putExtra("Sheet","data");
				// The query is a plain string join: a stored code 1234 gives "uin=1234".
				lIntent.putExtra("Query", "uin="+lSharedCode);
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector","");
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("SecondSelector",false);
				lIntent.putExtra("FirstSelector",false);
				lIntent.putExtra("OnlyQuery",true);
				lIntent.putExtra("Title","FNF");
				startActivity(lIntent);
			}break;
		
			case R.id.btn_option_template_4:
			{
				Intent lIntent=new Intent(svDocumentMenu.this,svAaDharCard.class);
				startActivity(lIntent);
				
				
			}break;
			case R.id.btn_option_template_5:
				// The comparison ignores case, so "gi" matches as well; a funding value other than
				// GI or XHR makes the click do nothing.
				if (lFunding.compareToIgnoreCase("GI")==0)
				{	
					// The URL has the form
					// <docshostorigin>/appoinment/ESICTempCard/<agencyid>.pdf. ACTION_VIEW hands
					// it to whichever installed app handles that URI.
					lAppointmtnetLink=settings.getString("docshostorigin", "http://files.docs-host.example") + "/appoinment/ESICTempCard/"+lSharedAgencyID+".pdf";
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lAppointmtnetLink)));
				}
				else if (lFunding.compareToIgnoreCase("XHR")==0)
				{
					// Document type "2" selects the ESIC file on the server; the appointment slot
					// passes "3" through the same path.
					getServerData(lSharedAgencyID,"2");
				}
			break;
			case R.id.btn_option_template_6:
			{
				Intent lIntent=new Intent(svDocumentMenu.this,svReportCombo.class);
				lIntent.putExtra("Book", "hrdocuments");
				lIntent.putExtra("Sheet","data");
				lIntent.putExtra("Query", "uin="+lSharedCode);
				// The column headings go as one comma-separated string, in the order the report
				// screen receives them.
				lIntent.putExtra("Columnvalues", "UIN,Date Added,Remarks,Type,Image,AddedBy,Doc Id,Status,MDTime");
				lIntent.putExtra("Selector","");
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("Title","My Docs");
				startActivity(lIntent);
				
			}break;
			case R.id.btn_option_template_7:
				if (lFunding.compareToIgnoreCase("GI")==0)
				{	
					// Same form as the ESIC link but without the ESICTempCard segment:
					// <docshostorigin>/appoinment/<agencyid>.pdf.
					lAppointmtnetLink=settings.getString("docshostorigin", "http://files.docs-host.example") + "/appoinment/"+lSharedAgencyID+".pdf";
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lAppointmtnetLink)));
				}
				else if (lFunding.compareToIgnoreCase("XHR")==0)
				{
					getServerData(lSharedAgencyID,"3");
				}
			break;
			case R.id.btn_option_template_8:
			{
				Intent lIntent=new Intent(svDocumentMenu.this,svOtherDocuments.class);
				startActivity(lIntent);
				
			}break;
		}
	}
	
	// Asks the server for the document's PDF path on a background thread and opens it
	private void getServerData(final String pSharedAgencyID,String pDocType)
	{
		// The dialog is created and shown on the calling thread before the worker starts, and
		// every exit path of the worker dismisses it.
		final ProgressDialog dialog = new ProgressDialog(gCurrentActivity);
		dialog.setIndeterminate(true);
		dialog.setMessage("Connecting to Server..");
		dialog.show();
        // The Runnable is an anonymous class, so the parameter is copied into a final local that
        // it can capture.
        final String pDocType1=pDocType;
		Thread t = new Thread(new Runnable()
		{
				public void run() 
				{
					// Type and UserId come from the arguments; Branch and YYMM are fixed in the
					// query string.
					String lPath=getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE).getString("hrserviceorigin", "https://hrservice.example") + "/Services/Portal/DownloadFile.asmx/GetFilePath?Type="+pDocType1+"&Branch=XHR&UserId="+pSharedAgencyID+"&YYMM=1702";
					HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
						try
						{
							DefaultHttpClient client = new DefaultHttpClient();

					         SchemeRegistry registry = new SchemeRegistry();

					         SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();

					         // The cast holds because the Apache constant is declared as an
					         // X509HostnameVerifier.
					         socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);

					         // The new registry maps only the https scheme, on port 443, to this
					         // socket factory; the SingleClientConnManager built next uses only
					         // this registry.
					         registry.register(new Scheme("https", socketFactory, 443));

					         SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);

					         DefaultHttpClient httpClient = new DefaultHttpClient(mgr, client.getParams());

					         // Set verifier      
					         HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

					         HttpGet httpPost = new HttpGet(lPath);
					         HttpResponse response = httpClient.execute(httpPost);
					         BufferedReader lReader=new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
							    
					         // Only the first line of the response body is read, so the server's
					         // JSON object must fit on one line.
					         String json = lReader.readLine();
					         JSONObject lJreader;
					         // A null line means the body was empty. The dialog closes and "No
					         // Data Found" goes to sendhandlerMessage with code 9999.
					         if(json==null)
							    {
								    dialog.dismiss();
								    sendhandlerMessage(9999,"No Data Found");
								    return;
							    }
							    else
							    {
							    	lJreader = new JSONObject(json);
							    	// getString throws a JSONException when the "Response" key is
							    	// absent, which the catch below handles.
							    	String lPDFPath=lJreader.getString("Response");
									
									// The returned path is parsed as a URI and opened with
									// ACTION_VIEW directly from the worker thread.
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lPDFPath)));
									dialog.dismiss();
									return;
							    }
							     
						}//end of try
						catch(Exception ex)
						{
							dialog.dismiss();
							// Any failure (network, charset, JSON parsing or a missing key) closes
							// the dialog and passes the exception message with code 9999.
							sendhandlerMessage(9999,ex.getMessage());
							return;
						}

				        
				}
		});
		t.start();
	}
}
