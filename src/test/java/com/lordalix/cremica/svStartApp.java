package com.lordalix.cremica;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn -Pstart): Robolectric hosts the app as a phone would, with the stand-in data
 * server. The splash gives way to the login screen; the screen's name and texts are printed and
 * its picture written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class svStartApp {

	@Test
	public void start() throws Exception {
		svAppHost lHost = new svAppHost();
		System.out.println("Data server: " + lHost.mServer.origin());
		Activity lScreen = lHost.launch(svSplashActivity.class, null);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		lScreen = lHost.followStarted();
		File lPicture = new File("target/screen.png");
		svAppHost.screenshot(lScreen, lPicture);
		System.out.println("Screen: " + lScreen.getClass().getName());
		System.out.println(svAppHost.visibleTexts(lScreen));
		System.out.println("Picture: " + lPicture.getAbsolutePath());
		lHost.stop();
	}
}
