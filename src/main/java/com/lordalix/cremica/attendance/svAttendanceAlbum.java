/*
 * Shows attendance records as an HTML page in a WebView. Each record gives a row with a photo cell
 * beside its name, status, TL status and two times. When the record's location holds two numbers,
 * a second row adds a static map image that links to a map place page. onCreate starts loading
 * through the inherited startLoading. customeLoader walks the inherited gValues using
 * gHeaderValues as the row width, then loads the page and posts message 1 with "Ready....".
 */
package com.lordalix.cremica.attendance;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svReportComboFixed;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svAttendanceAlbum extends svReportComboFixed
{
	svAttendanceAlbum gUpdateActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gUpdateActivity=this;
		
		startLoading();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// gColumnValues is stored under the key "Columnvalues" before the superclass saves its own
		// state.
		savedInstanceState.putString("Columnvalues",gColumnValues);
		super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	protected void customeLoader(){
		int i,k=0;
		// Returning here avoids a division by zero on the next line; the WebView stays unchanged
		// and no Ready message is sent.
		if(gHeaderValues.size()==0)
			return;
		String lHTML = "<TABLE>";

		// gValues holds all rows flattened; each row spans gHeaderValues.size() entries
		int lSize=gValues.size()/gHeaderValues.size() ;

		for(i=0;i<lSize;i++) {
			// Column offsets within a row: 2 photo path, 3 status, 4 TL status, 5 time, 6 TL time,
			// 10 name, 13 location; a non-integer status throws NumberFormatException.
			String lPath = gValues.get(k+2);
			String lDetails;
			lDetails= "Name : "+TextUtils.htmlEncode(gValues.get(k+10))+"<br>";
			lDetails = lDetails+"\nStatus : "+ svUtils.getAttendanceString(Integer.parseInt(gValues.get(k+3)))+"<br>";
			lDetails = lDetails+"\nTL Status : "+ svUtils.getAttendanceString(Integer.parseInt(gValues.get(k+4)))+"<br>";

			String lTime= gValues.get(k+5);
			// Times may come as decimal text: "3600.5" is parsed as a double and truncated to 3600
			// seconds, while "3600" is parsed directly.
			if(lTime.contains(".")) {
				lDetails = lDetails + "\nTime : " + svUtilities.ConvertSecondToHHMMString((int) Double.parseDouble(lTime)) +"<br>";

			}
			else
				lDetails = lDetails+"\nTime : "+ svUtilities.ConvertSecondToHHMMString(Integer.parseInt(lTime)) +"<br>";

			lTime= gValues.get(k+6);
			if(lTime.contains(".")) {
				lDetails = lDetails + "\nTL Time : " + svUtilities.ConvertSecondToHHMMString((int) Double.parseDouble(lTime)) +"<br>";
			}
			else
				lDetails = lDetails+"\nTL Time : "+ svUtilities.ConvertSecondToHHMMString(Integer.parseInt( lTime)) +"<br>";


			// Turn a Google Drive file link into a small thumbnail link
			if (lPath.contains("google")) {
				// Everything after the first "?id=" becomes the id of an 80-pixel-wide thumbnail
				// request.
				if (lPath.contains("?id="))
					lPath = "https://drive.google.com/thumbnail?authuser=0&sz=w80&id=" + lPath.split("\\?id=")[1];
			}

				lHTML = lHTML + "<tr>";
				// The path is HTML-encoded so a quote in it cannot end the src attribute.
				lHTML = lHTML + "<td><img src=\"" + TextUtils.htmlEncode(lPath) + "\"></img>";
				lHTML = lHTML + "</td>";
				lHTML = lHTML + "<td>" + lDetails;
				lHTML = lHTML + "</td>";
			lHTML = lHTML + "</tr>";

			// Location is stored as "lat,lon"
			String[] lValues= gValues.get(k+13).split(",");

			// The map row is added only when the location splits into at least two parts; a
			// non-numeric part makes parseDouble throw.
			if (lValues.length >= 2) {
			Double lLat = Double.parseDouble(lValues[0]);
			Double lLon = Double.parseDouble(lValues[1]);
			// Round-tripping through Double normalises the text, so "12.50" becomes "12.5".
			String latitude = lLat + "";
			String longitude = lLon + "";

			String url = "http://maps.google.com/maps/api/staticmap?center="+ latitude + "," + longitude;

			url += "&zoom=12&size=320x240";

			url += "&markers=color:red%7Clabel:C%7C" + latitude + "," + longitude+ "&sensor=false";
			String llink = "https://www.google.co.in/maps/place/" + latitude + "," + longitude;

			lHTML = lHTML + "<tr>";
			lHTML = lHTML + "<td colspan=2><a href="+llink+"><img src=" +url+ "></img></a>";
			lHTML = lHTML + "</td>";
			lHTML = lHTML + "</tr>";
			}

			// Moves k to the first entry of the next row.
			k += gHeaderValues.size();

		}
		lHTML = lHTML + "</TABLE>";

		// The page goes to loadData as base64 text with a declared charset of utf-8.
		String base64 = Base64.encodeToString(lHTML.getBytes(), Base64.DEFAULT);

		WebView mWebview  = (WebView) findViewById(R.id.webViewData);
		mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
		sendhandlerMessage(1, "Ready....");
	}

}
