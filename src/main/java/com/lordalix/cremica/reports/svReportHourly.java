package com.lordalix.cremica.reports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.math.BigDecimal;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svGoogleTokenServer;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utils.svUtils;

/**
 * Drill-down summary shared by the hourly reports that show a sheet's columns as they are.
 * Worksheet "Level" of the book in the "Book" extra is read with the "Query" extra: column 0 is
 * the row's id, column 1 its name, and the other columns (but the level keys) are shown under
 * captions made from the sheet's headers with a total row for the numeric ones. A row click opens
 * the same screen one level deeper, filtered on the key of the current level; a level without a
 * key does not drill further.
 */
public class svReportHourly extends svReportCombo {

	/** Reports menu hierarchy: level 2 ZSM, 3 ASM(T), 4 TL, 5 ISD. */
	private static final String[] ePrimaryNames = {"", "", "ZSM", "ASM(T)", "TL", "ISD"};
	private static final String[] ePrimaryKeys = {"", "", "zsmid", "asmid", "tlid", ""};
	/** Secondary reports menu hierarchy: level 2 ZSM, 3 RSM, 4 ASM, 5 TSM, 6 their rows. */
	protected static final String[] eSecondaryNames = {"", "", "ZSM", "RSM", "ASM", "TSM", ""};
	protected static final String[] eSecondaryKeys = {"", "", "zsmid", "rsmid", "asmpid", "tsmid", ""};

	/**
	 * Name shown over column 1 and the filter key of the next level, both by level; the reports
	 * menu hierarchy unless a subclass sets the secondary one.
	 */
	protected String[] gLevelNames = ePrimaryNames;
	protected String[] gLevelKeys = ePrimaryKeys;

	/** Captions of the list feed's column names that are not one capitalised word. */
	private static final String[] eColumns = {"ftdvol", "ftdval", "mtdvol", "mtdval", "stockvol", "stockval"};
	private static final String[] eCaptions = {"FTD Vol", "FTD Val", "MTD Vol", "MTD Val", "Stock Vol", "Stock Val"};

	int gLevelValue;
	svReportHourly gSalesUpdateActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gSalesUpdateActivity = this;
		mStockViewTable = new svHTMLTable(gSalesUpdateActivity, R.id.layout_stock_table, true);
		if (savedInstanceState == null) {
			gLevelValue = getIntent().getExtras().getInt("Level");
		} else {
			gLevelValue = savedInstanceState.getInt("Level");
		}
		startLoading();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("Level", gLevelValue);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void startLoading() {
		final ProgressDialog progressDialog = new ProgressDialog(gSalesUpdateActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Connecting to Server..");
		progressDialog.show();

		Thread t = new Thread(new Runnable() {
			public void run() {
				gHeaderValues.clear();
				gValues.clear();
				String lSALESURL = "https://spreadsheets.google.com/feeds/list/" + gBookname + "/" + gLevelValue + "/private/full";
				svGoogleTokenServer lToeknServer = new svGoogleTokenServer(gSalesUpdateActivity, mMessenger);
				int lStatus = lToeknServer.getDatafromServer(lSALESURL, gQuery, gHeaderValues, gValues, "", false);
				if (lStatus == 1) {
					sendhandlerMessage(23, "update");
				} else if (lStatus == 2) {
					sendhandlerMessage(9999, "No Data Found.");
				} else if (lStatus == 0) {
					sendhandlerMessage(9999, "Could Not Connect.");
				} else {
					sendhandlerMessage(9999, "Unable to Fetch Data.");
				}
				progressDialog.dismiss();
			}
		});
		t.start();
	}

	@Override
	protected void customeLoader() {
		int lCols = gHeaderValues.size();
		// Column 0 is the id and column 1 the name, so fewer than two columns shows nothing.
		if (lCols < 2) {
			sendhandlerMessage(1, "No Data Found.");
			return;
		}
		int lSize = gValues.size() / lCols;

		mStockViewTable.reset();
		mStockViewTable.createRow();
		String lName = gLevelValue < gLevelNames.length ? gLevelNames[gLevelValue] : "";
		if (lName.length() == 0) {
			lName = caption(gHeaderValues.get(1));
		}
		mStockViewTable.addHView(htmlText(lName), Color.BLACK);
		for (int j = 2; j < lCols; j++) {
			if (isShown(j)) {
				mStockViewTable.addHView(htmlText(caption(gHeaderValues.get(j))), Color.BLACK);
			}
		}
		mStockViewTable.addRow();

		BigDecimal[] lTotals = new BigDecimal[lCols];
		boolean[] lNumeric = new boolean[lCols];
		for (int j = 0; j < lCols; j++) {
			lNumeric[j] = true;
			lTotals[j] = BigDecimal.ZERO;
		}
		int k = 0;
		for (int i = 0; i < lSize; i++) {
			// The row index goes to JavaScript and getRowCode maps it back to column 0.
			mStockViewTable.createInterfaceRow("onclick=ok.performClick('" + i + "')");
			mStockViewTable.addLView(htmlText(gValues.get(k + 1)), Color.BLACK);
			for (int j = 2; j < lCols; j++) {
				if (!isShown(j)) {
					continue;
				}
				String lValue = gValues.get(k + j) == null ? "" : gValues.get(k + j).trim();
				mStockViewTable.addView(htmlText(lValue), Color.BLACK);
				// A column is totalled only when every cell is a number (blank counts as 0).
				if (lValue.length() > 0 && !lValue.matches("-?[0-9]+(\\.[0-9]+)?")) {
					lNumeric[j] = false;
				} else if (lValue.length() > 0) {
					lTotals[j] = lTotals[j].add(new BigDecimal(lValue));
				}
			}
			k = k + lCols;
			mStockViewTable.addRow();
		}
		mStockViewTable.createRow();
		mStockViewTable.addView("Total", Color.BLACK);
		for (int j = 2; j < lCols; j++) {
			if (isShown(j)) {
				mStockViewTable.addView(lNumeric[j] ? lTotals[j].toPlainString() : "", Color.BLACK);
			}
		}
		mStockViewTable.addRow();
		mStockViewTable.closetable();

		String html = "<html><head>" + svUtils.getCSSForTable() + "</head><body>" + mStockViewTable.getData() + "</Body></HTML>";
		String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
		WebView mWebview = (WebView) findViewById(R.id.webViewData);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void performClick(String pPath) {
				String lCode = getRowCode(pPath);
				if (lCode != null) {
					processClick(lCode);
				}
			}
		}, "ok");
		mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
		sendhandlerMessage(1, "Ready....");
	}

	private static String htmlText(String pValue) {
		return TextUtils.htmlEncode(String.valueOf(pValue));
	}

	/** The caption of a list feed column name, e.g. "FTD Vol" for "ftdvol", "Dealers" for "dealers". */
	private static String caption(String pColumn) {
		int lIndex = java.util.Arrays.asList(eColumns).indexOf(pColumn);
		if (lIndex >= 0) {
			return eCaptions[lIndex];
		}
		return pColumn.length() == 0 ? pColumn : pColumn.substring(0, 1).toUpperCase() + pColumn.substring(1);
	}

	/** The filter columns (zsmid, asmid, ... and the ISA's uin) are not shown. */
	private boolean isShown(int pColumn) {
		String lHeader = gHeaderValues.get(pColumn);
		return !lHeader.equals("uin") && !java.util.Arrays.asList(gLevelKeys).contains(lHeader);
	}

	/**
	 * Column 0 of the given row, or null for a bad or out-of-range row index.
	 */
	private String getRowCode(String pRow) {
		int lCols = gHeaderValues.size();
		int lIndex;
		try {
			lIndex = Integer.parseInt(pRow) * lCols;
		} catch (NumberFormatException e) {
			return null;
		}
		if (lCols == 0 || lIndex < 0 || lIndex >= gValues.size()) {
			return null;
		}
		return gValues.get(lIndex);
	}

	/**
	 * Opens this screen one level deeper, e.g. a click on ZSM "12" at level 2 opens level 3 with
	 * "zsmid=12".
	 */
	protected void processClick(String pCodePassed) {
		String lKey = gLevelValue < gLevelKeys.length ? gLevelKeys[gLevelValue] : "";
		if (lKey.length() == 0) {
			return;
		}
		Intent lIntent = new Intent(this, getClass());
		lIntent.putExtra("Book", gBookname);
		lIntent.putExtra("Sheet", gSheetName);
		lIntent.putExtra("Level", gLevelValue + 1);
		lIntent.putExtra("Query", lKey + "=" + pCodePassed);
		lIntent.putExtra("ShowButton", false);
		lIntent.putExtra("CustomLoader", true);
		lIntent.putExtra("Columnvalues", "");
		lIntent.putExtra("Selector", "");
		lIntent.putExtra("Fixed", true);
		lIntent.putExtra("NoSelector", true);
		lIntent.putExtra("Title", "" + getTitle());
		startActivity(lIntent);
	}
}
