/*
 * Shows a pushed message as an HTML page inside a WebView. onCreate gets the message text from the
 * launching intent on a fresh start, or from saved state after recreation, and on a fresh start
 * also removes the notification that opened it. startLoading wraps and Base64-encodes the text on
 * a worker thread, then loads it into the WebView on the UI thread. Script in the page can call
 * ok.performClick(path), which opens that path in an external image viewer. onSaveInstanceState
 * stores the text under "Message" so a recreated activity shows the same page.
 */
package com.lordalix.cremica.svActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.utilities.svUtilities;

public class svSMSMessageActivity extends svActionBarMenuActivity {

	String gMessage;
    svSMSMessageActivity gActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_sms_message);
        gActivity = this;

        // A null bundle means a fresh launch, so the intent extras are read. On recreation the
        // saved copy is read instead.
        if(savedInstanceState == null) 
        {
	        Bundle extras = getIntent().getExtras();
	 	    gMessage = extras.getString("Message");
	        // Bundle.getInt gives 0 when "GCMTID" is absent, and that 0 is then passed on as the
	        // notification id.
	        int lMessageid = extras.getInt("GCMTID");
	    	svUtilities.removeNotification(this, lMessageid);

           	startLoading(gMessage);
	 	    
        }
        else
        {
        	gMessage = savedInstanceState.getString("Message");
        	startLoading(gMessage);
        }
        
    }

    
	protected void startLoading(final String pMessage) 
	{
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				
				// Text such as "Hi" becomes "<html><body>Hi</Body></HTML>". HTML tag names ignore
				// case, so the mixed-case closing tags still match.
				String html = "<html><body>" + pMessage + "</Body></HTML>";
				System.out.println("html " + html);
    		   	final String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
				
				// WebView calls must run on the UI thread, so only the encoding happens on the
				// worker thread.
				svSMSMessageActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						WebView mWebview ;
				    	mWebview = (WebView) findViewById(R.id.webViewData);  
				    	mWebview .getSettings().setJavaScriptEnabled(true); 
				    	// The anonymous object is exposed to page script under the name "ok". Only
				    	// its @JavascriptInterface method can be called from the page.
				    	mWebview.addJavascriptInterface(new Object()
		    	    	{
		    	            @JavascriptInterface
		    	    		public void performClick(String pPath) 
		    	            {
		    	            	showLargeImage(pPath);
		    	            }
		    	    	}, "ok");
 			
					    mWebview.loadData(base64, "text/html; charset=utf-8", "base64");
					}
				});
			}
			});  
			t.start();
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
	    savedInstanceState.putString("Message", gMessage );
	    super.onSaveInstanceState(savedInstanceState);
	}

    private void  showLargeImage(String pPath)
    {
     	 Intent intent = new Intent();
     	 intent.setAction(android.content.Intent.ACTION_VIEW);
     	 intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
     	 intent.setDataAndType(Uri.parse(pPath), "image/*");
     	 startActivity(intent);    	    	
    }
	
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    }
}
