/*
 * Builds the query and cache name for the current day's attendance data and fetches it through
 * svGoogleTokenServer into the caller's header and value lists. The code, type, sheet URL and
 * department come from the app's shared preferences.
 */
package com.lordalix.cremica.servers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Messenger;

import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

import java.util.List;

public class svDataGet
{
	svDataGet()
	{
		
	}
	public static int getActiveEmployees(Context pContext,Messenger pMessenger,List<String> pHeaders,List<String> pValues,String pMarktype,String pExtraQuery)
	{
		 int lDay = svUtilities.getDay();
		 String lMonth = svUtilities.getMonth();
		 int lYear = svUtilities.getYear();
		 svGoogleTokenServer lTokenServer = new svGoogleTokenServer(pContext, pMessenger);
		 SharedPreferences prefs = pContext.getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE );
		 String lBookName = svUtils.getAttendanceBookName(lDay)+lMonth+"_"+lYear;
		 String lDayText = ""+lDay;
		 String lSharedCode = null;
		 String lSharedType = null; 
		 String lSheetInURL = null;
		 int lLastDepartment = 0;
		  if(prefs!=null)
		  {
			   lSharedCode = prefs.getString("code","error");  
			  lSharedType = prefs.getString("internaltype","error");
			  lSheetInURL = prefs.getString("sheetinurl",null);
			  lLastDepartment = prefs.getInt("department",0);
		  }
		  // Keyed by date, code and department, e.g. day 5, month "Mar", year 2024, code "A1",
		  // department 2 gives "allatten_5_Mar_2024A1d2".
		  String lCacheName = "allatten_"+lDay+"_"+lMonth+"_"+lYear+lSharedCode+"d"+lLastDepartment;
		  
		  // The FLEXI cache name is keyed only by date.
		  if(pMarktype.compareToIgnoreCase("FLEXI")==0)
		  {
			  lCacheName  = "flexi_"+lDay+"_"+lMonth+"_"+lYear;
		  }
		 
		 // Cleared so the lists hold only this fetch's results.
		 pHeaders.clear();
		 pValues.clear();
		 
		 String lQuery = "sssid="+lSharedCode;
		 // ISA types query by "code=" instead of "sssid=".
		 if(lSharedType.contains("ISA"))
		 {
			 lQuery = "code="+lSharedCode;
		 }
		  
		 // Extra query text is added only when it is longer than one character, and the "ms"
		 // prefix keeps its cache apart from the plain query's.
		 if(pExtraQuery.length()>1)
		 {
			 lQuery+=pExtraQuery;
			 lCacheName = "ms" + lCacheName;
		 }
	 
		 int lResult = lTokenServer.getDatafromServer(lSheetInURL,lQuery,pHeaders,pValues,lCacheName,false);
		 return lResult;
	}
}
