package com.lordalix.cremica.servers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Messenger;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordalix.cremica.userdata.svMediaData;
import com.lordalix.cremica.utilities.svUtilities;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

/**
 * Sheets reached by list-feed URL with an access token. Every feed URL given, including the
 * "https://spreadsheets.google.com/feeds/..." ones written in the code, is put on the feed origin
 * read from the preferences (svServerPaths). Origin, token endpoint and token are held statically,
 * so svGoogleServer and server.svServer, which get no Context, use them too.
 *
 * Constructing one does the server re-sync when it is due (or always with pForceSync): a new
 * token, then the setup rows of the user's department are copied into the preferences.
 */
public class svGoogleTokenServer {

	static String gOrigin = null;
	static String gTokenURL = null;
	static String gToken = null;
	static long gTokenExpiry = 0;

	Context mContext;
	Messenger mMessenger;
	/**
	 * Token of this instance's own session after setBBServer; null uses the shared token.
	 */
	String mToken = null;

	public svGoogleTokenServer(Context pContext, Messenger pMessenger) {
		this(pContext, pMessenger, false);
	}

	/**
	 * pForceSync re-syncs now (login does this after storing the department); otherwise the
	 * re-sync runs when the last one is more than 5 hours old.
	 */
	public svGoogleTokenServer(Context pContext, Messenger pMessenger, boolean pForceSync) {
		mContext = pContext;
		mMessenger = pMessenger;
		String lTokenURL = svServerPaths.getTokenURL(pContext);
		synchronized (svGoogleTokenServer.class) {
			if (!lTokenURL.equals(gTokenURL))
				gToken = null;
			gTokenURL = lTokenURL;
			gOrigin = svServerPaths.getServerOrigin(pContext);
		}
		SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app", 0);
		long secs = (new Date().getTime()) / 1000;
		long lLastSync = Long.parseLong(prefs.getString("lasttokenchecktime", "0"));
		if (pForceSync || (secs - lLastSync) > 3600 * 5)
			reSync(prefs);
	}

	/**
	 * New token, then every name/value row of the department's setup sheet is stored as a string
	 * preference (sheetinurl, sheetouturl, ...), with lasttokenchecktime.
	 */
	private void reSync(SharedPreferences prefs) {
		svGoogleServer.sendMessage(mMessenger, 1, "Server Re-Sync...");
		synchronized (svGoogleTokenServer.class) {
			gToken = null;
		}
		SpreadsheetService lService = svGoogleServer.getInstance().getService(mMessenger, "");
		if (lService == null)
			return;
		int lDepartment = prefs.getInt("department", 0);
		try {
			ListFeed lFeed = svGoogleServer.getRows(lService, svServerPaths.getSetupURL(mContext), "department=" + lDepartment);
			SharedPreferences.Editor editor = prefs.edit();
			for (ListEntry lRow : lFeed.getEntries())
				editor.putString(svGoogleServer.getValue(lRow, "name"), svGoogleServer.getValue(lRow, "value"));
			editor.putString("lasttokenchecktime", ((new Date().getTime()) / 1000) + "");
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			svGoogleServer.sendMessage(mMessenger, 1, "Server Re-Sync failed.");
		}
	}

	/**
	 * The shared access token, asked for again when missing or expired; null when the token
	 * endpoint cannot be reached.
	 */
	static synchronized String getToken() {
		if (gToken == null || System.currentTimeMillis() > gTokenExpiry) {
			gToken = null;
			JsonObject lReply = requestToken();
			if (lReply != null) {
				gToken = lReply.get("access_token").getAsString();
				gTokenExpiry = System.currentTimeMillis() + lReply.get("expires_in").getAsLong() * 1000;
			}
		}
		return gToken;
	}

	/**
	 * POST to the token endpoint; its JSON reply, or null.
	 */
	private static JsonObject requestToken() {
		if (gTokenURL == null)
			return null;
		try {
			HttpURLConnection lConnection = (HttpURLConnection) new URL(gTokenURL).openConnection();
			lConnection.setRequestMethod("POST");
			lConnection.setDoOutput(true);
			lConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream lOut = lConnection.getOutputStream();
			lOut.write("grant_type=client_credentials".getBytes("UTF-8"));
			lOut.close();
			if (lConnection.getResponseCode() != 200)
				return null;
			BufferedReader lIn = new BufferedReader(new InputStreamReader(lConnection.getInputStream(), "UTF-8"));
			StringBuilder lText = new StringBuilder();
			String lLine;
			while ((lLine = lIn.readLine()) != null)
				lText.append(lLine);
			lIn.close();
			return JsonParser.parseString(lText.toString()).getAsJsonObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The same feed address on the configured origin: everything before "/feeds/" is replaced.
	 */
	static String getServerURL(String pURL) {
		int lPos = pURL.indexOf("/feeds/");
		if (lPos < 0)
			return pURL;
		return gOrigin + pURL.substring(lPos);
	}

	private SpreadsheetService getService() {
		if (mToken != null)
			return svGoogleServer.createService("", mToken);
		return svGoogleServer.getInstance().getService(mMessenger, "");
	}

	/**
	 * This instance uses a session of its own (a separate token) from now on.
	 */
	public void setBBServer() {
		JsonObject lReply = requestToken();
		if (lReply != null)
			mToken = lReply.get("access_token").getAsString();
	}

	/**
	 * Column names into pHeaders and the cells of the matching rows, row after row, into pValues.
	 * A non-empty pCacheFile is read first (with pCheckDate only if written today) and written
	 * after a fetch. Returns 1 ok, 2 no rows, 0 no connection, 3 refused by the server.
	 */
	public int getDatafromServer(String pFeedURL, String pQuery, List<String> pHeaders, List<String> pValues,
								 String pCacheFile, boolean pCheckDate) {
		pHeaders.clear();
		pValues.clear();
		if (svGoogleServer.readCache(mMessenger, pCacheFile, pCheckDate, pHeaders, pValues))
			return 1;
		SpreadsheetService lService = getService();
		if (lService == null)
			return 0;
		int lStatus = svGoogleServer.getData(lService, pFeedURL, pQuery, pHeaders, pValues);
		if (1 == lStatus)
			svGoogleServer.writeCache(pCacheFile, pHeaders, pValues);
		return lStatus;
	}

	/**
	 * The rows matching pQuery, or null when they cannot be read.
	 */
	public ListFeed getRowData(String pFeedURL, String pQuery) {
		SpreadsheetService lService = getService();
		if (lService == null)
			return null;
		try {
			return svGoogleServer.getRows(lService, pFeedURL, pQuery);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns 1 ok, 4 no row matches pQuery, 0 no connection, 2 refused or not stored as sent
	 * (columns in pNoCheck are not compared).
	 */
	public int updateDataOnServer(String pFeedURL, String pQuery, List<String> pNames, List<String> pValues, List<String> pNoCheck) {
		SpreadsheetService lService = getService();
		if (lService == null)
			return 0;
		return svGoogleServer.updateRows(lService, pFeedURL, pQuery, pNames, pValues, pNoCheck, false);
	}

	/**
	 * Like updateDataOnServer, but adds a row when none matches pQuery.
	 */
	public int updateInsertDataOnServer(String pFeedURL, String pQuery, List<String> pNames, List<String> pValues, List<String> pNoCheck) {
		SpreadsheetService lService = getService();
		if (lService == null)
			return 0;
		return svGoogleServer.updateRows(lService, pFeedURL, pQuery, pNames, pValues, pNoCheck, true);
	}

	/**
	 * Adds a row; returns 1 ok, 3 when pDuplicateQuery (if not empty) matches a row, 0 no
	 * connection, 2 refused.
	 */
	public int insertDataInServer(String pFeedURL, String pDuplicateQuery, List<String> pNames, List<String> pValues) {
		SpreadsheetService lService = getService();
		if (lService == null)
			return 0;
		return svGoogleServer.insertRow(lService, pFeedURL, pDuplicateQuery, pNames, pValues);
	}

	/**
	 * insertDataInServer with the outcome shown as a status message.
	 */
	public int addToServer(String pFeedURL, String pDuplicateQuery, List<String> pNames, List<String> pValues) {
		int lStatus = insertDataInServer(pFeedURL, pDuplicateQuery, pNames, pValues);
		if (3 == lStatus)
			svGoogleServer.sendMessage(mMessenger, 1, "Duplicate Entry");
		else if (1 == lStatus)
			svGoogleServer.sendMessage(mMessenger, 1, "Data Updated.Thanks.");
		else
			svGoogleServer.sendMessage(mMessenger, 1, "Unable to Update");
		return lStatus;
	}

	/**
	 * Uploads the file to the media store beside the feeds (POST <origin>/media, the file as the
	 * body, pTag as its name) and returns in mURL the link the store answers with, under which
	 * the file is served. Null when the file cannot be read or the store refuses it.
	 */
	public svMediaData saveMediaOnServer(String pPath, String pCode, String pTag, String pMimeType, boolean pPublic) {
		try {
			HttpURLConnection lConnection = (HttpURLConnection) new URL(gOrigin + "/media").openConnection();
			lConnection.setRequestMethod("POST");
			lConnection.setDoOutput(true);
			lConnection.setRequestProperty("Authorization", "Bearer " + (mToken != null ? mToken : getToken()));
			lConnection.setRequestProperty("Content-Type", pMimeType);
			lConnection.setRequestProperty("Slug", pTag);
			OutputStream lOut = lConnection.getOutputStream();
			FileInputStream lIn = new FileInputStream(pPath);
			byte[] lBuffer = new byte[8192];
			for (int n; (n = lIn.read(lBuffer)) > 0; )
				lOut.write(lBuffer, 0, n);
			lIn.close();
			lOut.close();
			if (lConnection.getResponseCode() != 201)
				return null;
			svMediaData lMedia = new svMediaData();
			lMedia.mURL = lConnection.getHeaderField("Location");
			return lMedia;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uploads a document to the document service (its feed on the configured origin), titled pName,
	 * which makes a spreadsheet of a workbook. Returns the key of that spreadsheet (the resource id
	 * "spreadsheet:KEY" of the reply), or null when the upload fails.
	 */
	public String addDocumentOnServer(String pName, String pPath, String pMimeType, boolean pPublic, boolean pConvert) {
		try {
			File lFile = new File(pPath);
			byte[] lBytes = new byte[(int) lFile.length()];
			DataInputStream lIn = new DataInputStream(new FileInputStream(lFile));
			lIn.readFully(lBytes);
			lIn.close();
			HttpURLConnection lConnection = (HttpURLConnection) new URL(getServerURL("https://docs.google.com/feeds/default/private/full")).openConnection();
			lConnection.setRequestMethod("POST");
			lConnection.setDoOutput(true);
			lConnection.setRequestProperty("Authorization", "Bearer " + (mToken != null ? mToken : getToken()));
			lConnection.setRequestProperty("GData-Version", "3.0");
			lConnection.setRequestProperty("Content-Type", pMimeType);
			lConnection.setRequestProperty("Slug", URLEncoder.encode(pName, "UTF-8").replace("+", "%20"));
			OutputStream lOut = lConnection.getOutputStream();
			lOut.write(lBytes);
			lOut.close();
			if (lConnection.getResponseCode() != 201)
				return null;
			Scanner lReply = new Scanner(lConnection.getInputStream(), "UTF-8");
			String lKey = lReply.findWithinHorizon("<gd:resourceId>spreadsheet:([^<]+)</gd:resourceId>", 0) == null ? null
					: lReply.match().group(1);
			lReply.close();
			return lKey;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Saves each picture (shrunk to pSize first when pSize > 0) and adds a row holding pNames and
	 * one column per picture (pPathNames) with its link. Returns the insert status (1 ok,
	 * 3 duplicate for pDuplicateQuery), 4 when a picture cannot be shrunk, 5 when it cannot be saved.
	 */
	public int setPhotoOnServer(String pFeedURL, String pDuplicateQuery, List<String> pPaths, List<String> pPathNames,
								int pSize, String pTag, List<String> pNames, List<String> pValues) {
		SharedPreferences prefs = mContext.getSharedPreferences("com.lordalix.cremica.app", 0);
		String lSharedCode = prefs.getString("code", "error");
		List<String> lNames = new ArrayList<String>(pNames);
		List<String> lValues = new ArrayList<String>(pValues);
		for (int i = 0; i < pPaths.size(); i++) {
			if (pSize > 0 && 0 == svUtilities.decodeFileMAX(pPaths.get(i), pSize))
				return 4;
			svMediaData lMedia = saveMediaOnServer(pPaths.get(i), lSharedCode, pTag, "image/jpeg", false);
			if (lMedia == null)
				return 5;
			lNames.add(pPathNames.get(i));
			lValues.add(lMedia.mURL);
		}
		return insertDataInServer(pFeedURL, pDuplicateQuery, lNames, lValues);
	}
}
