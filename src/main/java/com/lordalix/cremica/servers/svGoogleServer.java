package com.lordalix.cremica.servers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.google.gdata.client.spreadsheet.ListQuery;
import com.google.gdata.client.spreadsheet.SpreadsheetQuery;
import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.CellFeed;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.google.gdata.data.spreadsheet.SpreadsheetEntry;
import com.google.gdata.data.spreadsheet.SpreadsheetFeed;
import com.google.gdata.data.spreadsheet.WorksheetEntry;
import com.google.gdata.util.ServiceException;
import com.lordalix.cremica.userdata.svListStrings;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sheets found by book (spreadsheet) title and worksheet title, read and written through list
 * feeds with the access token and feed origin held by svGoogleTokenServer. The static list-feed
 * helpers here are shared with svGoogleTokenServer, which works on feed URLs instead of names.
 *
 * Status codes: reads 1 ok, 2 no rows, 0 no connection, 3 not found or refused; inserts 1 ok,
 * 3 duplicate, 0 no connection, 2 refused; updates 1 ok, 4 no matching row, 0 no connection,
 * 2 refused or not stored as sent.
 */
public class svGoogleServer {

	static svGoogleServer gInstance = null;

	/**
	 * Status of the last failed call.
	 */
	public static int mLastError = 0;

	svGoogleServer() {
	}

	public static synchronized svGoogleServer getInstance() {
		if (gInstance == null)
			gInstance = new svGoogleServer();
		return gInstance;
	}

	static void sendMessage(Messenger pMessenger, int pMessageId, String pMessage) {
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("message", pMessage);
		m.setData(b);
		m.arg1 = pMessageId;
		try {
			if (pMessenger != null)
				pMessenger.send(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A service sending the held access token; null when no token can be had.
	 */
	public SpreadsheetService getService(Messenger pMessenger, String pApplicationName) {
		String lToken = svGoogleTokenServer.getToken();
		if (lToken == null) {
			mLastError = 0;
			sendMessage(pMessenger, 1, "Error connecting to server.Check Internet Connection.");
			return null;
		}
		return createService(pApplicationName, lToken);
	}

	static SpreadsheetService createService(String pApplicationName, String pToken) {
		SpreadsheetService lService = new SpreadsheetService(pApplicationName);
		lService.setHeader("Authorization", "Bearer " + pToken);
		return lService;
	}

	/**
	 * The worksheet titled pSheet of the book titled pBook (titles compared ignoring case).
	 */
	public WorksheetEntry getWorkSheet(Messenger pMessenger, SpreadsheetService pService, String pBook, String pSheet) {
		try {
			SpreadsheetQuery lQuery = new SpreadsheetQuery(new URL(svGoogleTokenServer.getServerURL("/feeds/spreadsheets/private/full")));
			lQuery.setTitleQuery(pBook);
			lQuery.setTitleExact(true);
			SpreadsheetFeed lFeed = pService.query(lQuery, SpreadsheetFeed.class);
			for (SpreadsheetEntry lBook : lFeed.getEntries()) {
				if (lBook.getTitle().getPlainText().compareToIgnoreCase(pBook) != 0)
					continue;
				for (WorksheetEntry lSheet : lBook.getWorksheets()) {
					if (lSheet.getTitle().getPlainText().compareToIgnoreCase(pSheet) == 0)
						return lSheet;
				}
			}
			mLastError = 3;
			sendMessage(pMessenger, 1, "No sheet " + pSheet + " in " + pBook + ".");
		} catch (IOException e) {
			e.printStackTrace();
			mLastError = 0;
		} catch (ServiceException e) {
			e.printStackTrace();
			mLastError = 3;
		}
		return null;
	}

	/**
	 * List-feed URL of a sheet, or null (mLastError tells why).
	 */
	private String getListFeedURL(Messenger pMessenger, String pBook, String pSheet, SpreadsheetService pService) {
		if (pService == null)
			return null;
		WorksheetEntry lSheet = getWorkSheet(pMessenger, pService, pBook, pSheet);
		if (lSheet == null)
			return null;
		return lSheet.getListFeedUrl().toString();
	}

	public int getDatafromServer(Messenger pMessenger, String pBook, String pSheet, String pQuery,
								 List<String> pHeaders, List<String> pValues, String pCacheFile, Boolean pCheckDate, String pMarkType) {
		pHeaders.clear();
		pValues.clear();
		if (readCache(pMessenger, pCacheFile, pCheckDate, pHeaders, pValues))
			return 1;
		sendMessage(pMessenger, 1, "Connecting to server...");
		SpreadsheetService lService = getService(pMessenger, "");
		String lURL = getListFeedURL(pMessenger, pBook, pSheet, lService);
		if (lURL == null)
			return mLastError;
		int lStatus = getData(lService, lURL, pQuery, pHeaders, pValues);
		if (1 == lStatus)
			writeCache(pCacheFile, pHeaders, pValues);
		else
			mLastError = lStatus;
		return lStatus;
	}

	public ListFeed getListFeed(Messenger pMessenger, String pBook, String pSheet, String pQuery, String pMarkType) {
		SpreadsheetService lService = getService(pMessenger, "");
		String lURL = getListFeedURL(pMessenger, pBook, pSheet, lService);
		if (lURL == null)
			return null;
		try {
			return getRows(lService, lURL, pQuery);
		} catch (Exception e) {
			e.printStackTrace();
			mLastError = 0;
			return null;
		}
	}

	/**
	 * Adds one row; with a non-empty pDuplicateQuery nothing is added when a row matches it (3).
	 */
	public int insertDataInServer(Messenger pMessenger, String pBook, String pSheet, String pDuplicateQuery,
								  List<String> pNames, List<String> pValues) {
		SpreadsheetService lService = getService(pMessenger, "");
		String lURL = getListFeedURL(pMessenger, pBook, pSheet, lService);
		if (lURL == null)
			return mLastError;
		int lStatus = insertRow(lService, lURL, pDuplicateQuery, pNames, pValues);
		if (1 != lStatus)
			mLastError = lStatus;
		return lStatus;
	}

	public int updateDataOnServer(Messenger pMessenger, String pBook, String pSheet, String pQuery, List<String> pNames,
								  List<String> pValues, List<String> pNoCheck, String pMarkType) {
		SpreadsheetService lService = getService(pMessenger, "");
		String lURL = getListFeedURL(pMessenger, pBook, pSheet, lService);
		if (lURL == null)
			return mLastError;
		int lStatus = updateRows(lService, lURL, pQuery, pNames, pValues, pNoCheck, false);
		if (1 != lStatus)
			mLastError = lStatus;
		return lStatus;
	}

	/**
	 * Updates the rows matching pQuery, or adds one row when none matches.
	 */
	public int updateInsertDataOnServer(Messenger pMessenger, String pBook, String pSheet, String pQuery,
										List<String> pNames, List<String> pValues, List<String> pNoCheck) {
		SpreadsheetService lService = getService(pMessenger, "");
		String lURL = getListFeedURL(pMessenger, pBook, pSheet, lService);
		if (lURL == null)
			return mLastError;
		int lStatus = updateRows(lService, lURL, pQuery, pNames, pValues, pNoCheck, true);
		if (1 != lStatus)
			mLastError = lStatus;
		return lStatus;
	}

	/**
	 * All non-empty cells of the sheet. The cell feed has no row query, so pQuery is not applied.
	 */
	public CellFeed getCellFeed(Messenger pMessenger, String pBook, String pSheet, String pQuery) {
		SpreadsheetService lService = getService(pMessenger, "");
		if (lService == null)
			return null;
		WorksheetEntry lSheet = getWorkSheet(pMessenger, lService, pBook, pSheet);
		if (lSheet == null)
			return null;
		try {
			return lService.getFeed(lSheet.getCellFeedUrl(), CellFeed.class);
		} catch (Exception e) {
			e.printStackTrace();
			mLastError = 0;
			return null;
		}
	}

	// ---------------------------------------------------------------- list-feed helpers

	/**
	 * Rows of a list feed that match the structured query pQuery ("" or null for all rows). The feed URL
	 * is put on the configured origin first.
	 */
	public static ListFeed getRows(SpreadsheetService pService, String pFeedURL, String pQuery) throws IOException, ServiceException {
		ListQuery lQuery = new ListQuery(new URL(svGoogleTokenServer.getServerURL(pFeedURL)));
		if (pQuery != null && pQuery.length() > 0)
			lQuery.setSpreadsheetQuery(pQuery);
		return pService.query(lQuery, ListFeed.class);
	}

	/**
	 * A cell of a row; empty cells (null from gdata) give "".
	 */
	static String getValue(ListEntry pRow, String pName) {
		String lValue = pRow.getCustomElements().getValue(pName);
		return lValue == null ? "" : lValue;
	}

	/**
	 * Fills the column names and the cells of all matching rows, row after row.
	 */
	static int getData(SpreadsheetService pService, String pFeedURL, String pQuery, List<String> pHeaders, List<String> pValues) {
		try {
			ListFeed lFeed = getRows(pService, pFeedURL, pQuery);
			for (ListEntry lRow : lFeed.getEntries()) {
				for (String lName : lRow.getCustomElements().getTags()) {
					if (!pHeaders.contains(lName))
						pHeaders.add(lName);
				}
			}
			for (ListEntry lRow : lFeed.getEntries()) {
				for (String lName : pHeaders)
					pValues.add(getValue(lRow, lName));
			}
			if (lFeed.getEntries().size() == 0)
				return 2;
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} catch (ServiceException e) {
			e.printStackTrace();
			return 3;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	static int insertRow(SpreadsheetService pService, String pFeedURL, String pDuplicateQuery, List<String> pNames, List<String> pValues) {
		try {
			if (pDuplicateQuery.length() > 0 && getRows(pService, pFeedURL, pDuplicateQuery).getEntries().size() > 0)
				return 3;
			ListEntry lRow = new ListEntry();
			for (int i = 0; i < pNames.size(); i++)
				lRow.getCustomElements().setValueLocal(pNames.get(i), pValues.get(i) == null ? "" : pValues.get(i));
			pService.insert(new URL(svGoogleTokenServer.getServerURL(pFeedURL)), lRow);
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} catch (ServiceException e) {
			e.printStackTrace();
			return 2;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Sets the named cells of every row matching pQuery. Each stored row is checked against what
	 * was sent, except the columns in pNoCheck; when a name comes twice its last value counts.
	 * With pInsert a row is added when none matches.
	 */
	static int updateRows(SpreadsheetService pService, String pFeedURL, String pQuery, List<String> pNames,
						  List<String> pValues, List<String> pNoCheck, boolean pInsert) {
		try {
			ListFeed lFeed = getRows(pService, pFeedURL, pQuery);
			if (lFeed.getEntries().size() == 0) {
				if (pInsert)
					return insertRow(pService, pFeedURL, "", pNames, pValues);
				return 4;
			}
			Map<String, String> lCells = new LinkedHashMap<String, String>();
			for (int i = 0; i < pNames.size(); i++)
				lCells.put(pNames.get(i), pValues.get(i) == null ? "" : pValues.get(i));
			for (ListEntry lRow : lFeed.getEntries()) {
				for (Map.Entry<String, String> lCell : lCells.entrySet())
					lRow.getCustomElements().setValueLocal(lCell.getKey(), lCell.getValue());
				ListEntry lStored = lRow.update();
				for (Map.Entry<String, String> lCell : lCells.entrySet()) {
					if (!pNoCheck.contains(lCell.getKey()) && !getValue(lStored, lCell.getKey()).equals(lCell.getValue()))
						return 2;
				}
			}
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} catch (ServiceException e) {
			e.printStackTrace();
			return 2;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	// ---------------------------------------------------------------- cache

	/**
	 * Reads a result cached under pCacheFile in the application folder (with pCheckDate only a
	 * cache written today). The cache holds the column count, the column names, then the cells.
	 */
	static boolean readCache(Messenger pMessenger, String pCacheFile, boolean pCheckDate, List<String> pHeaders, List<String> pValues) {
		if (pCacheFile.length() == 0)
			return false;
		svListStrings lCache = (svListStrings) svUtilities.isStringUpdateneeded(pMessenger, pCacheFile, pCheckDate);
		if (lCache == null)
			return false;
		int lColumns = Integer.parseInt((String) lCache.mStringValues.get(0));
		for (int i = 1; i < lCache.mStringValues.size(); i++) {
			if (i <= lColumns)
				pHeaders.add((String) lCache.mStringValues.get(i));
			else
				pValues.add((String) lCache.mStringValues.get(i));
		}
		return true;
	}

	static void writeCache(String pCacheFile, List<String> pHeaders, List<String> pValues) {
		if (pCacheFile.length() == 0)
			return;
		File lDirectory = svFileSystem.getApplicationDirectory();
		if (lDirectory == null)
			return;
		svListStrings lCache = new svListStrings();
		lCache.mStringValues.add("" + pHeaders.size());
		lCache.mStringValues.addAll(pHeaders);
		lCache.mStringValues.addAll(pValues);
		lCache.setDay(svUtilities.getDate());
		lCache.setYear(svUtilities.getYear());
		lCache.setIMEI(svUtilities.mIMEI);
		try {
			ObjectOutputStream lOut = new ObjectOutputStream(new FileOutputStream(new File(lDirectory, pCacheFile)));
			lCache.writeObject(lOut);
			lOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
