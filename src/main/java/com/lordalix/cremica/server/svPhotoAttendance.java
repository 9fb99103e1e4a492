/*
 * Adds a document record to a worksheet and lists today's attendance entries with status 30.
 * setDocumentOnServer logs in through svServer and opens the data sheet of pSheetname. It inserts
 * one new row and returns 1 on success or 0 on any failure. getUnmarkedMSSNameList reads the
 * worksheet named by today's day number and appends "code---name" strings to the caller's list.
 */
package com.lordalix.cremica.server;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.google.gdata.data.spreadsheet.WorksheetEntry;
import com.google.gdata.util.ServiceException;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.io.IOException;
import java.net.URL;
import java.util.List;

public class svPhotoAttendance {

	/**
	 * Login and worksheet failures return 0 without posting a message; only the insert path
	 * reports progress.
	 */
	public static int setDocumentOnServer(Messenger pMessenger, String pPath,int pDocType,String pCode,String pRemarks,String pSheetname,String pName) {
		SpreadsheetService lService = svServer.login(pMessenger);
		if(lService==null){
			return 0;
		}
		int lDay=svUtilities.getDay();
		String lMonth = svUtilities.getMonth();
		int lYear = svUtilities.getYear();
		WorksheetEntry worksheet = svServer.getWorkSheet(pMessenger,lService,pSheetname ,"data");
		if(worksheet==null){
			return 0;
		}
		sendMessage(pMessenger,1,"Setting Data in server ...");
		URL listFeedUrl = worksheet.getListFeedUrl();
		try {
			sendMessage(pMessenger,1,"Sending message to server...");
			ListEntry row = new ListEntry();
			sendMessage(pMessenger,1,"Adding image information ...");
			row.getCustomElements().setValueLocal("uin","" + pCode);
			// The date cell is day, month string and year joined by slashes.
			row.getCustomElements().setValueLocal("dateadded",lDay+"/"+lMonth+"/"+lYear);
			row.getCustomElements().setValueLocal("remarks",pRemarks);
			row.getCustomElements().setValueLocal("type",""+pDocType);
			row.getCustomElements().setValueLocal("url",pPath);
			row.getCustomElements().setValueLocal("approvedby", "none");
			ListEntry lRow1 = lService.insert(listFeedUrl, row);
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} catch (ServiceException e) {
			e.printStackTrace();
			return 0;
		}
		catch(Exception e){
			e.printStackTrace();
			return 0;
		}
		sendMessage(pMessenger,1,"Data set successfully in server ...");
		sendMessage(pMessenger,1,"Sending Message...");
		return 1;
	}

	/**
	 * Unlike the other server classes, this version has no null check and catches only
	 * RemoteException, so pMessenger must be non-null.
	 */
	static void sendMessage(Messenger pMessenger,int pMessageId,String pMessage){
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("message", pMessage);

		m.setData(b);
		m.arg1 = pMessageId;
		try {
			pMessenger.send(m);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	public static boolean getUnmarkedMSSNameList(Messenger pMessenger,List<String> pStringValues,int pSSSCode) {
		ListFeed listFeed;
		sendMessage(pMessenger,1,"Connecting to location server...");
		SpreadsheetService lService = svServer.login(pMessenger);
		if(lService==null){
			sendMessage(pMessenger,1,"Error connecting to server.Check Internet Connection.");
			return false;
		}
		int lDay=svUtilities.getDay();
		String lMonth = svUtilities.getMonth();
		int lYear = svUtilities.getYear();
		// The workbook name joins getAttendanceBookName(day), the month and "_year", and the
		// worksheet is the day number, so day 5 reads sheet "5" filtered by sssid and status=30.
		listFeed = svServer.getRowsfromWorkbook(pMessenger,lService,
				svUtils.getAttendanceBookName(lDay)+lMonth+"_"+lYear, ""+lDay,"sssid="+pSSSCode+" and status=30");
		if (listFeed == null){
			sendMessage(pMessenger,1,"Error connecting to server.Check Internet Connection.");
			return false;
		}
		int lSize=listFeed.getEntries().size();
		if (lSize==0){
			sendMessage(pMessenger,1,"No Items To Process");
			return false;
		}
		ListEntry row;
		for (int i = 0; i < lSize; i++) {
			row=(ListEntry) listFeed.getEntries().get(i);
			String lMSSName=row.getCustomElements().getValue("code")+
							"---"+
							row.getCustomElements().getValue("name");
			pStringValues.add(lMSSName);
		}
		return true;
	}
}
