package com.lordalix.cremica.outlets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svAppHost;
import com.lordalix.cremica.utilities.svUtilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sheetstub.SheetServer;

/**
 * Helpers of the outlet tests: a copy of stubs/data served with the month books (titled
 * "..._current", dated 20261201) renamed and dated for today, and the menu clicks.
 */
public class svOutletsHost {

	/** Serves stubs/data plus today's copy of each named month (or year) book and points the app at it. */
	public static SheetServer monthServer(svAppHost pHost, String... pFiles) throws Exception {
		File lDir = Files.createTempDirectory("sheets").toFile();
		for (File lFile : new File("stubs/data").listFiles()) {
			if (lFile.getName().endsWith(".tsv"))
				Files.copy(lFile.toPath(), new File(lDir, lFile.getName()).toPath());
		}
		String lMonth = svUtilities.getMonth() + "_" + svUtilities.getYear();
		String lToday = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		for (String lName : pFiles) {
			String lText = new String(Files.readAllBytes(new File("stubs/data", lName).toPath()), StandardCharsets.UTF_8);
			boolean lYearly = lText.contains("current year");
			lText = lText.replace("current\n", (lYearly ? "" + svUtilities.getYear() : lMonth) + "\n").replace("20261201", lToday);
			Files.write(new File(lDir, "month_" + lName).toPath(), lText.getBytes(StandardCharsets.UTF_8));
		}
		SheetServer lServer = SheetServer.start(lDir);
		pHost.mApp.getSharedPreferences("com.lordalix.cremica.app", 0).edit()
				.putString("serverorigin", lServer.origin()).putString("tokenurl", lServer.origin() + "/token").commit();
		return lServer;
	}

	/** Clicks the template button pSlot of a menu and opens the screen it starts. */
	public static Activity open(svAppHost pHost, Activity pMenu, int pSlot) throws Exception {
		int lId = pMenu.getResources().getIdentifier("btn_option_template_" + pSlot, "id", pMenu.getPackageName());
		pMenu.findViewById(lId).performClick();
		pHost.idle();
		return pHost.followStarted();
	}

	/** Presses a button as a user would, a few seconds after the screen opened. */
	public static void press(svAppHost pHost, Activity pScreen, int pId) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		pScreen.findViewById(pId).performClick();
		pHost.idle();
	}

	/** Waits for the employee list (when the screen has one) and picks "Get Data" from the action-bar menu. */
	public static void getData(svAppHost pHost, Activity pScreen) throws Exception {
		android.widget.Spinner lEmployees = pScreen.findViewById(R.id.spin_employeelist);
		if (lEmployees != null && pScreen.getIntent().getBooleanExtra("ShowEmpList", false))
			pHost.waitFor(() -> lEmployees.getAdapter() != null);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		shadowOf(pScreen).clickMenuItem(android.view.Menu.FIRST);
		pHost.idle();
	}

	/** The HTML last loaded into the screen's webViewData ("" when none). */
	public static String html(Activity pScreen) {
		org.robolectric.shadows.ShadowWebView lView = shadowOf((WebView) pScreen.findViewById(R.id.webViewData));
		if (lView.getLastLoadDataWithBaseURL() != null)
			return lView.getLastLoadDataWithBaseURL().data;
		if (lView.getLastLoadData() == null)
			return "";
		String lData = lView.getLastLoadData().data;
		try {
			return new String(android.util.Base64.decode(lData, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return lData;
		}
	}
}
