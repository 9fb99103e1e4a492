package com.lordalix.cremica.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links opened inside the WebView instead of handing them to the browser.
 */
public class svWebview extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
