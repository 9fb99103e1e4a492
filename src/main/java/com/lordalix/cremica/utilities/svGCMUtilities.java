package com.lordalix.cremica.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.server.Constants;
import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.Sender;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lordalix.cremica.servers.svMobileServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class svGCMUtilities {

	static GoogleCloudMessaging gcm;
	static String regid;
	static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static final String PROPERTY_REG_ID = "gcmregistration_id";
	private static final String PROPERTY_APP_VERSION ="appVersion";
	
	/**
	 * Returns true only when Play Services reports SUCCESS; unresolvable errors return false with
	 * no dialog.
	 */
	public static boolean checkPlayServices(Context pContext, Activity pActivity) {
		boolean lReturn = false;
		
		try {
			GoogleApiAvailability api = GoogleApiAvailability.getInstance();
			int resultCode = api.isGooglePlayServicesAvailable(pContext);
			
			if (resultCode != ConnectionResult.SUCCESS) {
				if (api.isUserResolvableError(resultCode)) {
					Dialog dialog = api.getErrorDialog(pActivity, resultCode, 1);
					dialog.show(); 
					lReturn = false;
				}
			}
			else {
				// The version is read but never used; a missing package there is caught and the
				// method returns false.
				int version = pContext.getPackageManager().getPackageInfo("com.google.android.gms", 0 ).versionCode;
				lReturn = true;
			}
		}
		catch (Exception ex) {
			// Log.i throws on a null message, and getMessage may be null.
			Log.i("s", ex.getMessage());
		}
		
		return lReturn;
	}
	
	public static void RegisterGCMService(Context pContext, Activity pActivity) {
	
		if (svGCMUtilities.checkPlayServices(pContext, pActivity) == true) {
			gcm = GoogleCloudMessaging.getInstance(pContext);
			// The return value is ignored; registerInBackground reads the stored ID again itself.
			svGCMUtilities.getRegistrationId(pContext);

			svGCMUtilities.registerInBackground(pContext, pActivity);
		}
	}
	
	/**
	 * A stored ID counts only for the app version that saved it; after an upgrade "" forces a new
	 * registration.
	 */
	public static String getRegistrationId(Context context) {
		
		final SharedPreferences prefs = getGCMPreferences(context);
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    
	    if (registrationId.isEmpty()) {
	        return "";
	    }
	    
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        return "";
	    }
	    return registrationId;
	}
	
	private static SharedPreferences getGCMPreferences(Context context) {
	    return context.getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
	}
	
	public static int getAppVersion(Context context) {
	    
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
				    
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			// Unchecked; the running app's own package name is always expected to be found.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	private static void storeRegistrationId(Context context, String regId) {
	    
		final SharedPreferences prefs = getGCMPreferences(context);
	    int appVersion = getAppVersion(context);
	    
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_REG_ID, regId);
	    editor.putInt(PROPERTY_APP_VERSION, appVersion);
	    // commit writes synchronously; this runs on the background thread of registerInBackground.
	    editor.commit();
	}
	
	private static void sendRegistrationIdToBackend(Context pContext) {
		
		svMobileServer.saveGCMRegistrationID(pContext, regid);
	}
	
	private static void registerInBackground(final Context pContext, Activity pActivity) {
	    
		new AsyncTask() {
	        @Override
	        protected String doInBackground(Object... params) {
	            String msg = "";
	            int retry = 0;
	            
	            // Up to 10 attempts with no delay between them; only IOException triggers a retry.
	            while (retry < 10) {
		            try {
		            	if (gcm == null) {
		                    gcm = GoogleCloudMessaging.getInstance(pContext);
		                }

		                regid = gcm.register(SENDER_ID);
		                msg = "Device registered, registration ID=" + regid;

		                String lregid = svGCMUtilities.getRegistrationId(pContext);
		                
		                // Send the registration ID to the server only when it has changed
		                if (!lregid.equalsIgnoreCase(regid)) {
		                	// Sent to the server before being stored locally, so a server failure
		                	// that throws leaves the old ID stored.
		                	svGCMUtilities.sendRegistrationIdToBackend(pContext);
		                
		                	svGCMUtilities.storeRegistrationId(pContext, regid);
		                }
		                
		                break; 
		            } 
		            catch (IOException ex) {
	                    msg = "Error :" + ex.getMessage();
	                }
	            	
	            	retry++;
	            }

	            return msg;
	        }		     
		}.execute(null, null, null);
	}
	
    /**
     * Sends to a single device with one retry, through the push service at the setting "pushurl"
     * (default Google's GCM endpoint); any failure is only printed.
     */
    public static void sendGCMMessage(Context pContext, String lGCMID, String pMessage, String pFrom) {
    	// The Api key for the gcm server account.
    	String APIKey = "YOUR_GCM_API_KEY";
    	
    	try {
	    	final String lPushURL = pContext.getSharedPreferences("com.lordalix.cremica.app", 0).getString("pushurl", Constants.GCM_SEND_ENDPOINT);
	    	Sender sender = new Sender(APIKey) {
	    		@Override
	    		protected HttpURLConnection getConnection(String url) throws IOException {
	    			return super.getConnection(lPushURL);
	    		}
	    	};
	    	
	    	// Create the List of Devices to Which the message will be sent.
	    	ArrayList<String> devicesList = new ArrayList<String>(); 
	  
	    	// Add the devices to which the message will be sent.
	    	devicesList.add(lGCMID);
	      
	    	// Create the Message to Be Send using Builder.
	    	Message message = new Message.Builder()
	            	.collapseKey("1")
	            	.delayWhileIdle(true)
	            	.addData("message", pMessage)
	            	.addData("from", pFrom)
	    		.build();
   
	    	// Sending the Message to the devices
	    	sender.send(message, devicesList, 1);
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }	
}
