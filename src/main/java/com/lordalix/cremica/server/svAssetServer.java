/*
 * Fills a caller's list with asset names or outlet names read from server spreadsheets, and posts
 * progress and error text to an optional Messenger. Both lookups log in through svServer and fetch
 * worksheet rows. They return false with a message when login or fetch fails or no rows come back.
 * Outlet names are first looked for in a local cache file. Only when that cache yields nothing is
 * the server asked, and the fetched names are then written back to that file.
 */
package com.lordalix.cremica.server;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.lordalix.cremica.userdata.svListStrings;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

public class svAssetServer {
	/**
	 * Puts the text under key "message" and the id in arg1. A null messenger sends nothing, and
	 * send errors are only printed, so reporting never stops the caller.
	 */
	static void sendMessage(Messenger pMessenger,int pMessageId,String pMessage){
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("message", pMessage);

		m.setData(b);
		m.arg1 = pMessageId;
		try {
			if(pMessenger!=null){
				pMessenger.send(m);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Appends without clearing, one "assetname" value per row of the assetlist sheet, and returns
	 * true only when at least one row exists.
	 */
	public static boolean getAssetNameList(Messenger pMessenger,List<String> pStringValues) {
		ListFeed listFeed;
		sendMessage(pMessenger, 1, "Connecting to location server...");
		SpreadsheetService lService = svServer.login(pMessenger);

		if (lService == null) {
			sendMessage(pMessenger, 1,"Error connecting to server.Check Internet Connection.");
			return false;
		}
		listFeed = svServer.getRowsfromWorkbook(pMessenger,lService,
				"assets", "assetlist", "");
		if (listFeed == null) {
			sendMessage(pMessenger,1,"Error connecting to server.Check Internet Connection.");
			return false;
		}

		int lSize = listFeed.getEntries().size();
		if (lSize == 0) {
			sendMessage(pMessenger, 1, "No Assets Defined");
			return false;
		}
		ListEntry row;
		for (int i = 0; i < lSize; i++) {
			row = (ListEntry) listFeed.getEntries().get(i);
			String lAssetName= row.getCustomElements().getValue("assetname");
			pStringValues.add(lAssetName);
		}
		return true;
	}



	public static boolean getStoreNameList(Messenger pMessenger,List<String> pStringValues, String pName) {
		sendMessage(pMessenger,1,"Extracting Data ...");
		svListStrings lUserdata;
		lUserdata = (svListStrings) svUtilities.isStringUpdateneeded(pMessenger,"outletlist.bin",true);
		if(lUserdata!=null){
			// The list is cleared only on the cache path; the server path below appends to
			// whatever the caller passed in.
			pStringValues.clear();
			int lSize = lUserdata.mStringValues.size();
			for(int i=0;i<lSize;i++){
				pStringValues.add((String)lUserdata.mStringValues.get(i));
			}
			sendMessage(pMessenger,1,"Data Extracted ...");
			return true;
		}

		ListFeed listFeed;
		sendMessage(pMessenger, 1, "Connecting to location server...");
		SpreadsheetService lService = svServer.login(pMessenger);

		if (lService == null) {
			sendMessage(pMessenger, 1,"Error connecting to server.Check Internet Connection.");
			return false;
		}
		listFeed = svServer.getRowsfromWorkbook(pMessenger,lService,
				"outletmaster", "data", "TL".toLowerCase()+"=\""+pName+"\"");
		if (listFeed == null) {
			sendMessage(pMessenger,1,"Error connecting to server.Check Internet Connection.");
			return false;
		}

		int lSize = listFeed.getEntries().size();
		if (lSize == 0) {
			sendMessage(pMessenger, 1,"No outlet under you in Outlet Master.Conatct Admin.");
			return false;
		}
		ListEntry row;
		lUserdata = new svListStrings();
		for (int i = 0; i < lSize; i++) {
			row = (ListEntry) listFeed.getEntries().get(i);
			// Outlet code 101 and name Main give "101---Main"; the same string goes to both the
			// caller's list and the cache object.
			String lAssetName= row.getCustomElements().getValue("outletcode")+ "---"
							+row.getCustomElements().getValue("outletname");
			pStringValues.add(lAssetName);
			lUserdata.mStringValues.add(lAssetName);
		}
		// Stamps the cache object with the current day, year and IMEI before it is serialized.
		lUserdata.setDay(svUtilities.getDate());
		lUserdata.setYear(svUtilities.getYear());
		lUserdata.setIMEI(svUtilities.mIMEI);
		File lDirectory = svFileSystem.getApplicationDirectory();
		// With no application directory the names are still returned, just not cached.
		if(lDirectory == null){
			return true;
		}
		File file = new File(lDirectory+"/outletlist.bin");

		ObjectOutputStream ois;
		try {
			ois = new ObjectOutputStream(new FileOutputStream(file));
			lUserdata.writeObject(ois);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Returning false here still leaves the fetched rows in pStringValues.
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}


}
