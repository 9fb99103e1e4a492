/*
 * Wraps one private SharedPreferences file, reopened from the stored Context on every call, to
 * read and write string values by key.
 */
package com.lordalix.cremica.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class svSharedPref {
	Context mContext;
    public svSharedPref(    Context pContext)
    {
    	mContext = pContext;
    }
    public String getType()
    {
    	SharedPreferences prefs = mContext.getSharedPreferences(
    		    "com.lordalix.cremica.app", Context.MODE_PRIVATE);
    	// A missing key returns the text "error" rather than null, so callers compare against that
    	// value.
    	return prefs.getString("type", "error");
    }
	public void update(String pKey, String pValue) {
		SharedPreferences prefs = mContext.getSharedPreferences(
    		    "com.lordalix.cremica.app", Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = prefs.edit();
		    editor.putString(pKey, pValue);
		    // commit writes synchronously and blocks the calling thread until the value is stored.
		    editor.commit();
	}
	 public String getValue(String pKey) {
	    	SharedPreferences prefs = mContext.getSharedPreferences(
	    		    "com.lordalix.cremica.app", Context.MODE_PRIVATE);
	    	return prefs.getString(pKey, "error");
	    }
}
