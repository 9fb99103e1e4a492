/*
 * Sends an encrypted query to a server chosen by the saved department and parses the decrypted
 * reply into the caller's header list, value list and header-to-value map. executeQuery encrypts
 * and URL-encodes the query, fetches JSON, decrypts its data field, and checks it against known
 * error replies before splitting it. Progress text goes to the caller's Messenger through
 * sendMessage, and mLastMessage holds the reason for a rejected reply for getLastMessage to read.
 */
package com.lordalix.cremica.servers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.lordalix.cremica.utils.svEncoder;
import com.lordalix.cremica.utils.svHTTPConn;
import com.lordalix.cremica.utils.svJSONRowData;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class svAppServer 
{
	Context mContext;
	String mLastMessage = "";
	public svAppServer(Context pContext)
	{
		this.mContext = pContext;
	}
	public String getLastMessage()
	{
		return mLastMessage;
	}
	
	public boolean executeQuery(Messenger pMessenger, String pQuery,List<String> pHeaderlist,List<String> pValueslist,Map<String,String> pKapValues) throws Exception
	{
		 
		 
		 // Reset so getLastMessage reflects only this call; it stays empty when the call fails
		 // through an exception.
		 mLastMessage = "";
		 sendMessage(pMessenger, 1, "Connecting to Server...");
		 svEncoder lEncoder = new svEncoder();
		 String lEnc = lEncoder.encrypt(pQuery);
		 // The encrypted text becomes a path segment of the URL, so it must be URL-encoded.
		 String lQuery = URLEncoder.encode(lEnc,"UTF-8"); 
	 
			SharedPreferences preferences = mContext.getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE); 
		  
			  // Department defaults to 0 when none is saved; svServerPaths turns it into the host
			  // name.
			  int lLastDepartment = preferences.getInt("department",0);
			  
			  String url = "https://"+svServerPaths.getServerName(lLastDepartment)+".appspot.com/_ah/api/myApi/v1/executeDS/"+lQuery;
			
			HttpParams params = new BasicHttpParams();
			params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		 
		try 
		{
			String lFromWeb= svHTTPConn.connect(url);
		 
			Gson lGson = new Gson();
			svJSONRowData lRow = lGson.fromJson(lFromWeb, svJSONRowData.class);
			String response = lRow.getData();
		 
			
			String lElem = lEncoder.decrypt(response);
			// A wrong password sets the message and returns false.
			if (lElem.compareToIgnoreCase("Message####Password wrong") == 0) 
			{
				mLastMessage = "Password wrong";
				return false;
			}
			else if (lElem.compareToIgnoreCase("Message####Account Not Active") == 0) 
			{
				mLastMessage = "Account Not Active wrong";
				return false;
			}
			 
			else if (lElem.startsWith("Message####No entity was found matching the key")) 
			{
				mLastMessage = "Invalid Login/Data Requested";
				return false;
				 
			}
		 
		
		 
			String result = lElem.toString();
			
			// The reply holds column names before the first "####", separated by "###", then
			// values separated by "#@#"; for example "Name###Age####Ann#@#30" gives headers [Name,
			// Age], values [Ann, 30] and the map Name→Ann, Age→30.
			String[] tokens = result.split("####");
			String lColNames = tokens[0]; 
			
			String[] lColToken = lColNames.split("###");
			for(int i=0;i< lColToken.length;i++)
			{ 
            	pHeaderlist.add(lColToken[i]);
			}
			String[] lValuesToken = tokens[1].split("#@#");
			
			for(int j=0;j<lValuesToken.length;j++) 
			{
				String lRow1 = lValuesToken[j];
				
				pValueslist.add(lRow1);
				// Value j is paired with entry j of pHeaderlist, which is appended to rather than
				// cleared, so earlier entries in it shift the pairing.
				pKapValues.put(pHeaderlist.get(j),lRow1);
			 
			}
		}
		catch(Exception pException)
		{
			 
			try
			{
				String lcause = pException.getCause().getMessage().toString();
				 
			}
			catch(Exception pE)
			{
				
				 
			}
			// Any failure in fetching, parsing or decrypting returns false with no message, and
			// the lists may already be partly filled.
			return false;
			
		}
		 
		
		// Sent only after the whole reply has been parsed.
		sendMessage(pMessenger, 1, "Data received from server.");
		return true;
	 
	 
	}
	public String getLoginString(Context pContext,String pCommand)
	{
		SharedPreferences preferences = pContext.getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
		String lPassword = preferences.getString("lastpassword","test");
		String lCode = preferences.getString("lastcode","test");
	 
		String lWellformedCommand = pCommand+"@@@";
		return lWellformedCommand;
	}
	/**
	 * The id goes in arg1 and the text under the "message" key; send errors are printed and
	 * swallowed so reporting progress never ends the query.
	 */
	void sendMessage(Messenger pMessenger,int pMessageId,String pMessage)
	{
		Message m = new  Message();
		Bundle b = new Bundle();
		b.putString("message",pMessage);
		m.setData(b);
		m.arg1 = pMessageId;
		
	 
		 try
    	 {
    		 pMessenger.send(m);
    	 }
    	 catch(RemoteException pEx)
    	 {
    		 pEx.printStackTrace();
    	 }
    	 catch(Exception pE)
    	 {
    		 pE.printStackTrace();
    	 }
    	 
		 
	}
}
