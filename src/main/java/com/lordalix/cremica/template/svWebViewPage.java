package com.lordalix.cremica.template;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows one picture (extra "Path", a URL) full screen. "AllPaths" is the list the caller came
 * from and is kept across recreation.
 */
public class svWebViewPage extends Activity {

	String mPath;
	String mAllPaths;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle lState = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		mPath = lState.getString("Path");
		mAllPaths = lState.getString("AllPaths");

		WebView lWebview = new WebView(this);
		lWebview.getSettings().setBuiltInZoomControls(true);
		setContentView(lWebview);
		lWebview.loadUrl(mPath);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("Path", mPath);
		savedInstanceState.putString("AllPaths", mAllPaths);
		super.onSaveInstanceState(savedInstanceState);
	}
}
