/*
 * Reads the current question from the setup workbook and stores an answer there, reporting
 * progress to an optional Messenger. Both methods log in through svServer and return false with a
 * message when login or the sheet lookup fails. getQuestion appends a question and three options.
 * saveAnswer finds the answer row by code and rewrites two of its cells.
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

import java.io.IOException;
import java.util.List;

public class svMessageServer{

	/**
	 * The text goes under key "message" and the id in arg1; with a null messenger nothing is sent,
	 * and failures are only printed.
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
	public static boolean getQuestion(Messenger pMessenger,List<String> pStringValues) {
		sendMessage(pMessenger,1,"Connecting to location server...");
		SpreadsheetService lService = svServer.login(pMessenger);
		ListFeed listFeed;
		if(lService==null){
			sendMessage(pMessenger,1,"Error connecting to server.Check Internet Connection.");
			return false;
		}

		listFeed = svServer.getRowsfromWorkbook(pMessenger,lService,
				"setup", "question","");
		if (listFeed == null){
			sendMessage(pMessenger,1,"Error connecting to server.Check Internet Connection.");
			return false;
		}
		int lSize=listFeed.getEntries().size();
		if (lSize==0){
			sendMessage(pMessenger,1,"No Question to Answer Currently");
			return false;
		}
		// Only the first row is read; any further rows in the question sheet are ignored.
		ListEntry row = (ListEntry) listFeed.getEntries().get(0);
		String pQuestion =row.getCustomElements().getValue("question");
		String pOption1  =row.getCustomElements().getValue("option1");
		String pOption2  =row.getCustomElements().getValue("option2");
		String pOption3  =row.getCustomElements().getValue("option3");
		// Callers rely on this order: index 0 is the question and indexes 1 to 3 are the options.
		pStringValues.add(pQuestion);
		pStringValues.add(pOption1);
		pStringValues.add(pOption2);
		pStringValues.add(pOption3);
		return true;
	}
	public static boolean saveAnswer(Messenger pMessenger,String pMessage,String pOption,int pCode) {
		sendMessage(pMessenger,1,"Connecting to location server...");
		SpreadsheetService lService = svServer.login(pMessenger);
		if(lService==null){
			sendMessage(pMessenger,1,"Error connecting to server.Check Internet Connection.");
			return false;
		}
		WorksheetEntry lWorshsheet = svServer.getWorkSheet(pMessenger,lService,
				"setup", "answer");
		if(lWorshsheet==null){
			sendMessage(pMessenger,1,"Error connecting to server.Check Internet Connection.");
			return false;
		}
		ListEntry row;
		ListFeed listFeed = svServer.getRowData(lService, lWorshsheet,
					"code="+pCode);
		// Unlike the other failures, a missing row sends no message, so the caller only sees
		// false.
		if (listFeed == null || listFeed.getEntries().size()<1)
			return false;
		sendMessage(pMessenger,1,"Sending answer to server...");
		row=(ListEntry) listFeed.getEntries().get(0);
		// setValueLocal changes only the local entry, and row.update() sends both cells to the
		// server.
		row.getCustomElements().setValueLocal("message", pMessage);
		row.getCustomElements().setValueLocal("option",  pOption);
		try {
				row.update();
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (ServiceException e) {
			e.printStackTrace();
			return false;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
