package com.lordalix.cremica;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class svSplashActivity extends Activity {
	private static int SPLASH_TIME_OUT = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_splash);
		// The login screen opens after SPLASH_TIME_OUT milliseconds, and finishing removes the
		// splash from the back stack.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// This method will be executed once the timer is over
				Intent i = new Intent(svSplashActivity.this, svLoginScreen.class);
				startActivity(i);

				// close this activity
				finish();
			}
		}, SPLASH_TIME_OUT);
	}
}
