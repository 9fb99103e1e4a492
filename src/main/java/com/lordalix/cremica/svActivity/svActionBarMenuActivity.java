package com.lordalix.cremica.svActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SearchView;

import java.util.Calendar;

/**
 * Base of the report screens: the action bar holds search, get data, date, employee, save,
 * clear cache, accept and reject, each as the caller's extras (ShowSearch, HideGetData, HideCalender,
 * HideProfile, ShowSave, ShowAccept, ShowReject) say. The date and the employee chosen there are kept in gCal* and gSelectedItem; the
 * other items call the menu_* hooks that subclasses override.
 */
public class svActionBarMenuActivity extends Activity {

	private static final int eMenuGetData = Menu.FIRST;
	private static final int eMenuDate = Menu.FIRST + 1;
	private static final int eMenuEmployee = Menu.FIRST + 2;
	private static final int eMenuSave = Menu.FIRST + 3;
	private static final int eMenuClearCache = Menu.FIRST + 4;
	private static final int eMenuSearch = Menu.FIRST + 5;
	private static final int eMenuAccept = Menu.FIRST + 6;
	private static final int eMenuReject = Menu.FIRST + 7;

	/** False when the date picker asks only for month and year (extra "ShowDay"). */
	protected boolean gDayShow = true;
	protected String gSelectedItem;
	protected String[] gAllEmployeeList;
	protected int gCalDay;
	/** 1 to 12. */
	protected int gCalMonth;
	protected int gCalYear;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Calendar c = Calendar.getInstance();
		gCalDay = c.get(Calendar.DAY_OF_MONTH);
		gCalMonth = c.get(Calendar.MONTH) + 1;
		gCalYear = c.get(Calendar.YEAR);
		Bundle extras = getIntent().getExtras();
		if (savedInstanceState != null) {
			gDayShow = savedInstanceState.getBoolean("ShowDay", gDayShow);
			gSelectedItem = savedInstanceState.getString("SelectedItem");
			gCalDay = savedInstanceState.getInt("CalDay", gCalDay);
			gCalMonth = savedInstanceState.getInt("CalMonth", gCalMonth);
			gCalYear = savedInstanceState.getInt("CalYear", gCalYear);
		} else if (extras != null) {
			gDayShow = extras.getBoolean("ShowDay", gDayShow);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("ShowDay", gDayShow);
		savedInstanceState.putString("SelectedItem", gSelectedItem);
		savedInstanceState.putInt("CalDay", gCalDay);
		savedInstanceState.putInt("CalMonth", gCalMonth);
		savedInstanceState.putInt("CalYear", gCalYear);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SearchView lSearch = new SearchView(this);
		lSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				menu_searchQueryChange(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				menu_searchQueryChange(newText);
				return true;
			}
		});
		Intent lIntent = getIntent();
		menu.add(Menu.NONE, eMenuSearch, Menu.NONE, "Search").setActionView(lSearch)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add(Menu.NONE, eMenuGetData, Menu.NONE, "Get Data").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, eMenuDate, Menu.NONE, "Date");
		menu.add(Menu.NONE, eMenuEmployee, Menu.NONE, "Employee");
		menu.add(Menu.NONE, eMenuSave, Menu.NONE, "Save");
		menu.add(Menu.NONE, eMenuClearCache, Menu.NONE, "Clear Cache");
		menu.add(Menu.NONE, eMenuAccept, Menu.NONE, "Accept");
		menu.add(Menu.NONE, eMenuReject, Menu.NONE, "Reject");
		// Each item shows only as the caller's extras say.
		menu.findItem(eMenuSearch).setVisible(lIntent.getBooleanExtra("ShowSearch", false));
		menu.findItem(eMenuGetData).setVisible(!lIntent.getBooleanExtra("HideGetData", false));
		menu.findItem(eMenuDate).setVisible(!lIntent.getBooleanExtra("HideCalender", false));
		menu.findItem(eMenuEmployee).setVisible(!lIntent.getBooleanExtra("HideProfile", false));
		menu.findItem(eMenuSave).setVisible(lIntent.getBooleanExtra("ShowSave", false));
		menu.findItem(eMenuAccept).setVisible(lIntent.getBooleanExtra("ShowAccept", false));
		menu.findItem(eMenuReject).setVisible(lIntent.getBooleanExtra("ShowReject", false));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case eMenuGetData:
			menu_getdata();
			return true;
		case eMenuDate:
			showDateBox();
			return true;
		case eMenuEmployee:
			showEmployeeBox();
			return true;
		case eMenuSave:
			menu_save();
			return true;
		case eMenuClearCache:
			menu_clearcache();
			return true;
		case eMenuAccept:
			mnuAccept();
			return true;
		case eMenuReject:
			mnuReject();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showDateBox() {
		DatePickerDialog lDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				gCalYear = year;
				gCalMonth = monthOfYear + 1;
				gCalDay = dayOfMonth;
			}
		}, gCalYear, gCalMonth - 1, gCalDay);
		if (!gDayShow) {
			lDialog.setTitle("Select Month");
		}
		lDialog.show();
	}

	private void showEmployeeBox() {
		if (gAllEmployeeList == null) {
			return;
		}
		new AlertDialog.Builder(this).setTitle("Employee")
				.setItems(gAllEmployeeList, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						gSelectedItem = gAllEmployeeList[item];
					}
				}).show();
	}

	/** Asks for one line of text; the answer goes to onInputBoxOk, a cancel to onInputBoxCancelled. */
	protected void showInputBox(Activity pActivity, String pPrompt) {
		final EditText lInput = new EditText(pActivity);
		new AlertDialog.Builder(pActivity).setTitle(pPrompt).setView(lInput)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onInputBoxOk(lInput.getText().toString());
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onInputBoxCancelled();
					}
				}).show();
	}

	protected void onInputBoxOk(String pText) {
	}

	protected void onInputBoxCancelled() {
	}

	protected void menu_getdata() {
	}

	protected void menu_clearcache() {
	}

	protected void menu_save() {
	}

	protected void menu_searchQueryChange(String pText) {
	}

	protected void mnuAccept() {
	}

	protected void mnuReject() {
	}
}
