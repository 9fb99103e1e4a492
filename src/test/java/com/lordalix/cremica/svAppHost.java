package com.lordalix.cremica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lordalix.cremica.utils.svUtils;

import portalstub.PortalServer;
import pushstub.PushServer;
import sheetstub.SheetServer;

/**
 * The host's part, as a phone would do it: starts the stand-in data server on stubs/data, a
 * local SMTP server, the stand-in push service and the stand-in company web services, points the app's settings at them, grants the permissions, mounts the
 * external storage, launches activities
 * and follows the ones they start, and lets the looper and the worker threads run.
 */
public class svAppHost {

	public final SheetServer mServer;
	public final GreenMail mMail;
	public final PushServer mPush;
	public final PortalServer mPortal;
	public final Application mApp;
	private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();
	private final java.util.Set<Thread> mThreadsAtStart;

	public svAppHost() throws Exception {
		mServer = SheetServer.start(new File("stubs/data"));
		mMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mMail.start();
		mPush = PushServer.start();
		mPortal = PortalServer.start(new File("stubs/data/portal"));
		System.setProperty("javax.net.ssl.trustStore", PortalServer.keyStore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "portalstub");
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", "" + mMail.getSmtp().getPort());
		mApp = RuntimeEnvironment.getApplication();
		mApp.getSharedPreferences("com.lordalix.cremica.app", 0).edit()
				.putString("serverorigin", mServer.origin())
				.putString("tokenurl", mServer.origin() + "/token")
				.putString("saporigin", "http://127.0.0.1:8002")
				.putString("salesportalorigin", mPortal.origin()).putString("isagatewayorigin", mPortal.origin())
				.putString("attendanceportalorigin", mPortal.origin()).putString("essportalorigin", mPortal.origin())
				.putString("docshostorigin", mPortal.origin()).putString("hrserviceorigin", mPortal.secureOrigin())
				.putString("stockportalorigin", mPortal.origin())
				.putString("pushurl", mPush.sendURL()).commit();
		Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		shadowOf(mApp).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.INTERNET,
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		mThreadsAtStart = Thread.getAllStackTraces().keySet();
	}

	/**
	 * Lets the app's worker threads finish (their messages still reach the open screens), closes the
	 * screens still open, as Android does when the app ends, then the servers.
	 */
	public void stop() {
		try {
			waitForWorkers(10000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (ActivityController<? extends Activity> lController : mControllers) {
			if (!lController.get().isDestroyed()) {
				lController.pause().stop().destroy();
			}
		}
		mServer.stop();
		mMail.stop();
		mPush.stop();
		mPortal.stop();
	}

	/**
	 * Runs the main looper until the app's worker threads have ended (at most pMillis), as a user
	 * waits until a screen has loaded what a choice asked for.
	 */
	public void waitForWorkers(long pMillis) throws InterruptedException {
		long lEnd = System.currentTimeMillis() + pMillis;
		do {
			Thread.sleep(20);
			idle();
		} while (System.currentTimeMillis() < lEnd && workersRunning());
	}

	/** Whether a thread started since this host began is running the app's code, or has not begun yet. */
	private boolean workersRunning() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> lThread : Thread.getAllStackTraces().entrySet()) {
			if (!mThreadsAtStart.contains(lThread.getKey())) {
				if (lThread.getValue().length == 0) {
					return true;
				}
				for (StackTraceElement lFrame : lThread.getValue()) {
					if (lFrame.getClassName().startsWith("com.lordalix.cremica.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public <T extends Activity> T launch(Class<T> pClass, Intent pIntent) {
		ActivityController<T> lController = Robolectric.buildActivity(pClass, pIntent).setup();
		mControllers.add(lController);
		idle();
		return lController.get();
	}

	/** The file the stand-in's media store serves under pLink; null when pLink is not one of its links. */
	public byte[] media(String pLink) throws Exception {
		if (!pLink.startsWith(mServer.origin() + "/media/googleusercontent.com/"))
			return null;
		return fetch(pLink);
	}

	/** What a browser gets at pLink. */
	public static byte[] fetch(String pLink) throws Exception {
		try (java.io.InputStream lIn = new java.net.URL(pLink).openStream()) {
			return lIn.readAllBytes();
		}
	}

	/** Launches the activity that the app started last, as Android would. */
	@SuppressWarnings("unchecked")
	public Activity followStarted() throws Exception {
		Intent lIntent = shadowOf(mApp).getNextStartedActivity();
		if (lIntent == null) {
			return null;
		}
		Class<? extends Activity> lClass = (Class<? extends Activity>) Class.forName(lIntent.getComponent().getClassName());
		return launch(lClass, lIntent);
	}

	/**
	 * Types code and password into the login screen, picks the department and presses Login. A user
	 * still logged in is logged out first, as the main menu's Logout does; else the login screen
	 * forwards that user's session while this login runs. Screens started before and not followed
	 * (a camera request the test answered) are dropped, so that login waits for this login's screen.
	 */
	public svLoginScreen typeLogin(String pCode, String pPassword, String pDepartment) {
		svUtils.logoutFromSystem(mApp);
		while (shadowOf(mApp).getNextStartedActivity() != null) {
		}
		svLoginScreen lLogin = launch(svLoginScreen.class, null);
		((EditText) lLogin.findViewById(R.id.userName)).setText(pCode);
		((EditText) lLogin.findViewById(R.id.password)).setText(pPassword);
		RadioGroup lGroup = lLogin.findViewById(R.id.radioGroupDepartment);
		for (int i = 0; i < lGroup.getChildCount(); i++) {
			RadioButton lButton = (RadioButton) lGroup.getChildAt(i);
			if (lButton.getText().toString().equals(pDepartment)) {
				lGroup.check(lButton.getId());
			}
		}
		lLogin.findViewById(R.id.login).performClick();
		return lLogin;
	}

	/** Logs in through the login screen and returns the screen that opens. */
	public Activity login(String pCode, String pPassword, String pDepartment) throws Exception {
		typeLogin(pCode, pPassword, pDepartment);
		waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null);
		return followStarted();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until pCondition holds, letting worker threads go on meanwhile. */
	public void waitFor(BooleanSupplier pCondition) throws InterruptedException {
		long lEnd = System.currentTimeMillis() + 60000;
		while (!pCondition.getAsBoolean()) {
			if (System.currentTimeMillis() > lEnd) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			idle();
		}
	}

	/** The texts a user sees on the screen, one a line. */
	public static String visibleTexts(Activity pActivity) {
		StringBuilder lOut = new StringBuilder();
		collectTexts(pActivity.getWindow().getDecorView(), lOut);
		return lOut.toString();
	}

	private static void collectTexts(View pView, StringBuilder pOut) {
		if (pView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (pView instanceof TextView && ((TextView) pView).getText().length() > 0) {
			pOut.append(((TextView) pView).getText()).append('\n');
		}
		if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				collectTexts(((ViewGroup) pView).getChildAt(i), pOut);
			}
		}
	}

	/** The visible views of the screen that reach past its right edge, one a line ("" when all fit). */
	public static String offScreen(Activity pActivity) {
		StringBuilder lOut = new StringBuilder();
		View lRoot = pActivity.getWindow().getDecorView();
		collectOffScreen(lRoot, lRoot.getWidth(), lOut);
		return lOut.toString();
	}

	private static void collectOffScreen(View pView, int pWidth, StringBuilder pOut) {
		if (pView.getVisibility() != View.VISIBLE) {
			return;
		}
		int[] lAt = new int[2];
		pView.getLocationOnScreen(lAt);
		if (lAt[0] + pView.getWidth() > pWidth && !(pView.getParent() instanceof android.widget.HorizontalScrollView)) {
			pOut.append(pView.getClass().getSimpleName()).append(' ').append(pView.getId() > 0 && pView.getId() < 0x7f000000 ? "" + pView.getId()
					: pView.getId() > 0 ? pView.getResources().getResourceEntryName(pView.getId()) : "")
					.append(" x=").append(lAt[0]).append(" right=").append(lAt[0] + pView.getWidth()).append('\n');
			return;
		}
		if (pView instanceof ViewGroup && !(pView instanceof android.widget.HorizontalScrollView) && !(pView instanceof android.webkit.WebView)) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				collectOffScreen(((ViewGroup) pView).getChildAt(i), pWidth, pOut);
			}
		}
	}

	public static void screenshot(Activity pActivity, File pFile) throws Exception {
		View lRoot = pActivity.getWindow().getDecorView();
		Bitmap lBitmap = Bitmap.createBitmap(lRoot.getWidth(), lRoot.getHeight(), Bitmap.Config.ARGB_8888);
		lRoot.draw(new Canvas(lBitmap));
		pFile.getParentFile().mkdirs();
		try (FileOutputStream lOut = new FileOutputStream(pFile)) {
			lBitmap.compress(Bitmap.CompressFormat.PNG, 100, lOut);
		}
	}
}
