package com.lordalix.cremica.server;

import android.os.Messenger;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.google.gdata.data.spreadsheet.WorksheetEntry;
import com.lordalix.cremica.servers.svGoogleServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Older name-based access to the sheets; everything goes through servers.svGoogleServer.
 */
public class svServer {

	svServer() {
	}

	/**
	 * A service carrying the held access token, or null when the server cannot be reached.
	 */
	public static SpreadsheetService login(Messenger pMessenger) {
		return svGoogleServer.getInstance().getService(pMessenger, "");
	}

	public static WorksheetEntry getWorkSheet(Messenger pMessenger, SpreadsheetService pService, String pBook, String pSheet) {
		return svGoogleServer.getInstance().getWorkSheet(pMessenger, pService, pBook, pSheet);
	}

	/**
	 * Rows of the worksheet matching the structured query pQuery ("" for all), or null.
	 */
	public static ListFeed getRowData(SpreadsheetService pService, WorksheetEntry pWorksheet, String pQuery) {
		try {
			return svGoogleServer.getRows(pService, pWorksheet.getListFeedUrl().toString(), pQuery);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static ListFeed getRowsfromWorkbook(Messenger pMessenger, SpreadsheetService pService, String pBook, String pSheet, String pQuery) {
		WorksheetEntry lWorksheet = getWorkSheet(pMessenger, pService, pBook, pSheet);
		if (lWorksheet == null)
			return null;
		return getRowData(pService, lWorksheet, pQuery);
	}

	/**
	 * Adds to pValues the cell in column pPosition (0 = first column) of every row of the sheet.
	 * The sheet is cached daily in pCacheFile. Returns 1 ok, otherwise the read status.
	 */
	public static int getCacheListromServer(Messenger pMessenger, List<String> pValues, String pBook, String pSheet,
											String pCacheFile, int pPosition) {
		List<String> lHeaders = new ArrayList<String>();
		List<String> lValues = new ArrayList<String>();
		int lStatus = svGoogleServer.getInstance().getDatafromServer(pMessenger, pBook, pSheet, "", lHeaders, lValues,
				pCacheFile, true, "");
		if (1 != lStatus)
			return lStatus;
		int lColumns = lHeaders.size();
		for (int i = 0; i < lValues.size() / lColumns; i++)
			pValues.add(lValues.get(i * lColumns + pPosition));
		return 1;
	}

	/**
	 * Same as svGoogleServer.getDatafromServer, arguments in this class's older order.
	 */
	public static int getDatafromServer(Messenger pMessenger, List<String> pValues, String pBook, String pSheet, String pQuery,
										String pCacheFile, boolean pCheckDate, List<String> pHeaders) {
		return svGoogleServer.getInstance().getDatafromServer(pMessenger, pBook, pSheet, pQuery, pHeaders, pValues,
				pCacheFile, pCheckDate, "");
	}
}
