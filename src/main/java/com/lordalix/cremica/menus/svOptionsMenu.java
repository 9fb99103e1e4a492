/*
 * Main options menu: onCreate labels slots 1 to 12 and shows only 1 to 8, and onStockMainClick
 * maps the clicked button id to an action. Most slots start an ACTION_VIEW intent for a store page
 * or for a URL from svServerPaths, and the system chooses the app that opens it. Other slots open
 * the offline menu, a question screen or the password reset screen. Slot 3 deletes the application
 * directory on a new thread, so the click returns at once.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.hr.svResetPassword;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.svActivity.svQuestionAnswer;
import com.lordalix.cremica.utilities.svFileSystem;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svSharedPref;

public class svOptionsMenu extends svOptionTemplateImage {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences lPreferences = getSharedPreferences(
				"com.lordalix.cremica.app", 0);
		String lCode = "";
		String lType = "";
		if (lPreferences != null) {
			lCode = lPreferences.getString("code", "error");
			lType = lPreferences.getString("type", "error");
		}

		setButtonText(1, "Offline", true, R.drawable.hr);
		setButtonText(2, "Update", true, R.drawable.upload);
		setButtonText(3, "Clear", true, R.drawable.refresh);
		setButtonText(4, "Videos", true, R.drawable.album);
		setButtonText(5, "Surveys", true, R.drawable.feedback);
		setButtonText(6, "Facebook", true, R.drawable.camera);
		setButtonText(7, "Google Play", true, R.drawable.wireless);
		setButtonText(8, "News", true, R.drawable.news);

		// Slots 9 to 12 get false, which the template turns into View.GONE, so these four buttons
		// are not shown.
		setButtonText(9, "Facebook", false, R.drawable.vmparams);
		setButtonText(10, "File Manager", false, R.drawable.cheque);
		setButtonText(11, "Password", false, R.drawable.settings);
		setButtonText(12, "Scanner", false, R.drawable.imei);
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onStockMainClick(View view) {
		super.onAttachedToWindow();
		int id = view.getId();
		Intent lIntent;
		Uri lUri;

		SharedPreferences lPreferences = getSharedPreferences(
				"com.lordalix.cremica.app", 0);
		String lCode = null, lType = null;
		if (lPreferences != null) {
			lCode = lPreferences.getString("code", "error");
			lType = lPreferences.getString("type", "error");
		}
		String lMonth = svUtilities.getMonth();
		int lYear = svUtilities.getYear();

		switch (id) {
		case R.id.btn_option_template_1:
			lIntent = new Intent(this, svOfflineMenu.class);
			startActivity(lIntent);
			break;
		case R.id.btn_option_template_2:
			// The "Update" slot opens the store listing for this app's own package id.
			lUri = Uri
					.parse("https://play.google.com/store/apps/details?id=com.lordalix.cremica");
			lIntent = new Intent(Intent.ACTION_VIEW, lUri);
			startActivity(lIntent);
			break;
		case R.id.btn_option_template_3:
			// Deletion runs in the background; nothing here tells the user when it ends or
			// refreshes the menu.
			deleteDataDirectory();
			break;
		case R.id.btn_option_template_4:
			lUri = Uri.parse(svServerPaths.APP_YOUTUBE_URL) ;
			lIntent = new Intent(Intent.ACTION_VIEW, lUri);
			startActivity(lIntent);
			break;
		case R.id.btn_option_template_5:
			lIntent = new Intent(this, svQuestionAnswer.class);
			lIntent.putExtra("BookName", "questionanswer");
			lIntent.putExtra("SheetName", "TrainingEvaluation");
			startActivity(lIntent);
			break;
		case R.id.btn_option_template_6:
			lIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(svServerPaths.APP_FACEBOOK_URL));
			startActivity(lIntent);
			break;
		case R.id.btn_option_template_7:
			lIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms&hl=en"));
			startActivity(lIntent);
			break;
		case R.id.btn_option_template_8:
			lIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(svServerPaths.APP_NEWS_URL));
			startActivity(lIntent);
			break;
		// Slots 9 and 10 open the same store page.
		case R.id.btn_option_template_9:
			lUri = Uri.parse("https://play.google.com/store/apps/details?id=com.rhmsoft.fm.hd&hl=en");
			lIntent = new Intent(Intent.ACTION_VIEW, lUri);
			startActivity(lIntent);
			break;
		case R.id.btn_option_template_10:
			lIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.rhmsoft.fm.hd&hl=en"));
			startActivity(lIntent);
			break;
		case R.id.btn_option_template_11:
			lIntent = new Intent(this, svResetPassword.class);
			// Every user gets type "ISA" and ShowMyInEmpList. A user whose stored type equals "HO"
			// ignoring case, for example "ho", also gets ShowEmployeeCode true and
			// ShowEmployeeSelect false.
			lIntent.putExtra("type", "ISA");
			lIntent.putExtra("ShowMyInEmpList", true);
			svSharedPref lSharedPref = new svSharedPref(this);
			if (lSharedPref.getType().compareToIgnoreCase("HO") == 0) {
				lIntent.putExtra("ShowEmployeeCode", true);
				lIntent.putExtra("ShowEmployeeSelect", false);
			}
			startActivity(lIntent);
			break;
		case R.id.btn_option_template_12:
			lIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.google.zxing.client.android"));
			startActivity(lIntent);
			break;
		}
	}

	/**
	 * Runs svFileSystem.deleteDirectory on the directory given by getApplicationDirectory in a new
	 * thread, so the file work does not block the UI thread. Each click starts a separate thread.
	 */
	private void deleteDataDirectory() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				svFileSystem.deleteDirectory(svFileSystem
						.getApplicationDirectory());
			}
		});

		t.start();
	}
}
