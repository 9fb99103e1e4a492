/*
 * Builds the attendance menu on svOptionTemplateImage and routes its button taps to marking,
 * processing, viewing, team and album screens. onCreate labels ten template buttons, and the flag
 * passed for buttons 4 to 6 depends on svServerPaths.isTYPEISA. On each tap, onStockMainClick
 * reads the session values again from the "com.lordalix.cremica.app" preferences (code, outlet
 * type, type, command, department). It builds today's book and sheet names, then switches on the
 * tapped view id. A case either starts an activity with intent extras or, when a time window or
 * lock check fails, shows a dialog through svUtils.dialogBox and starts nothing.
 */
package com.lordalix.cremica.attendance.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.attendance.svAttendanceAlbum;
import com.lordalix.cremica.attendance.svAttendanceProcess;
import com.lordalix.cremica.attendance.svAttendanceView;
import com.lordalix.cremica.attendance.svMarkAttedanceGPS;
import com.lordalix.cremica.attendance.svMarkAttedanceiStar;
import com.lordalix.cremica.attendance.svMyTeam;
import com.lordalix.cremica.hr.svAaDharCard;
import com.lordalix.cremica.hr.svBankDetails;
import com.lordalix.cremica.hr.svIDCard;
import com.lordalix.cremica.hr.svOtherDocuments;
import com.lordalix.cremica.hr.svPanCard;
import com.lordalix.cremica.menus.svOptionTemplateImage;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.stock.svCaptureIStock;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;

public class svAttendanceMenu extends svOptionTemplateImage {
	/**
	 * Set to this activity in onCreate, then passed as the context to svUtils.dialogBox and
	 * svServerPaths.getParallelLoginURL.
	 */
	svAttendanceMenu gAttmenuInstance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gAttmenuInstance = this;
		
		SharedPreferences prefs = this.getSharedPreferences(
				"com.lordalix.cremica.app", Context.MODE_PRIVATE);
		String ltype = "error"; 
		if (prefs != null) {
			ltype = prefs.getString("type", "error");
			int lDepartment = (int) prefs.getInt("department", 0);
		}

				
		setButtonText(1, "Mark In", true, R.drawable.markin);	
		setButtonText(2, "Mark Out", true, R.drawable.markout);	
		setButtonText(3, "Monthly", true, R.drawable.calender);
		
		// Buttons 4 to 6 get the same labels and icons in both branches. Only the boolean third
		// argument differs: it is true for ISA-type sessions and false otherwise.
		if (svServerPaths.isTYPEISA(this)) {
			setButtonText(4, "Mark Single", true, R.drawable.one);	
			setButtonText(5, "Process In", true, R.drawable.process);		
			setButtonText(6, "Process Out", true, R.drawable.attendancereport);		
			
		} else {
			setButtonText(4, "Mark Single", false, R.drawable.one);	
			setButtonText(5, "Process In", false, R.drawable.process);	
			setButtonText(6, "Process Out", false, R.drawable.attendancereport);		
		}
		setButtonText(7, "View In", true, R.drawable.view2);	
		setButtonText(8, "View Out", true, R.drawable.view2);	
		setButtonText(9, "My Team", true, R.drawable.incentive);	
		setButtonText(10, "Album", true, R.drawable.album);
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * No date or preference value is cached between taps, so each click sees the current hour and
	 * the latest stored command, type and department. Every blocked path shows a dialog with code
	 * 2 and breaks out of the switch before any putExtra or startActivity.
	 */
	public void onStockMainClick(View pView) {
		super.onAttachedToWindow();
		Intent lIntent;
		int lViewId = pView.getId();
		int lDay = svUtilities.getDay();
		String lMonth = svUtilities.getMonth();
		int lYear = svUtilities.getYear();
		SharedPreferences prefs = 
				this.getSharedPreferences("com.lordalix.cremica.app",
						Context.MODE_PRIVATE);
		
		// The book name joins the getAttendanceBookName prefix for today, the month string and "_"
		// plus the year. The sheet is the day number as text, so day 7 gives "7". Only buttons 10
		// and 11 use these two values.
		String lBook = svUtils.getAttendanceBookName(lDay) + lMonth + "_" + lYear;
		String lSheet = lDay+"";
		String lSharedCode = null;
		String lOutletType = null;
		if (prefs != null) {
			// If a key is absent, these reads return "error" for the code and "na" for the outlet
			// type.
			lSharedCode = prefs.getString("code", "error");
			lOutletType = prefs.getString("outlettype", "na");
		}

		String lSharedType = prefs.getString("type", "error");
		int lLastDepartment = -1;
		SharedPreferences lprefs = 
				this.getSharedPreferences("com.lordalix.cremica.app",
						Context.MODE_PRIVATE);
		String lSharedCommand = null;
		if (prefs != null) {
			lSharedCommand = lprefs.getString("command", "error");
			String lLastUpdateLogin = lprefs.getString("lastupdatelogin", "0");
			// The department defaults to 0 when the key is unset, and 6 selects GPS marking under
			// both Mark In and Mark Out. lLastDepartment keeps -1 only when prefs is null.
			lLastDepartment = (int) prefs.getInt("department", 0);
		}
			
		switch (lViewId) {
		case R.id.btn_option_template_1:
			if (prefs != null) {
				lSharedCommand = lprefs.getString("command", "error");
				String lLastUpdateLogin = lprefs.getString("lastupdatelogin", "0");
			}
			
			// A stored LOCK command takes priority over marking. The matching document screen
			// opens and this menu finishes, so Mark In stays redirected for as long as that
			// command is stored. The comparisons ignore case.
			if (lSharedCommand.compareToIgnoreCase("LOCKPAN") == 0) {
				Intent lIntentPan = new Intent(this, svPanCard.class);
				startActivity(lIntentPan);
				finish();				
			} else if (lSharedCommand.compareToIgnoreCase("LOCKBANK") == 0) {
				Intent lIntentPan = new Intent(this, svBankDetails.class);
				startActivity(lIntentPan);
				finish();				
			} else if (lSharedCommand.compareToIgnoreCase("LOCKSTOCK") == 0) {
				Intent lIntentPan = new Intent(this, svCaptureIStock.class);
				startActivity(lIntentPan);
				finish();				
			} else if (lSharedCommand.compareToIgnoreCase("LOCKOTHERS") == 0) {
				Intent lIntentPan = new Intent(this, svOtherDocuments.class);
				startActivity(lIntentPan);
				finish();				
			} else if (lSharedCommand.compareToIgnoreCase("LOCKAADHAR") == 0) {
				Intent lIntentPan = new Intent(this, svAaDharCard.class);
				startActivity(lIntentPan);
				finish();				
			} else if (lSharedCommand.compareToIgnoreCase("LOCKIDCARD") == 0) {
				// The ID card screen receives its title, selector label, button text and column
				// number "0" as string extras.
				lIntent = new Intent(this, svIDCard.class);			
				lIntent.putExtra("Title", "ID Photo");
				lIntent.putExtra("Selector", "Emp ID ");
				lIntent.putExtra("ButtonName", "Select ID Photo");				
				lIntent.putExtra("ColumnNumber", "0");				

				startActivity(lIntent);
				finish();				
			}
			 else {				
				// ISA sessions may GPS-mark when getHour24 is from 10 to 12 inclusive, or at any
				// hour if the stored type does not contain "ISA". For example, hour 12 passes and
				// hour 13 is blocked.
				if (svServerPaths.isTYPEISA(this)) {
					if ((svUtilities.getHour24() <= 12 && svUtilities.getHour24() >= 10) 
							|| (lSharedType.toUpperCase().contains("ISA") == false) ) {
							lIntent = new Intent(this, svMarkAttedanceGPS.class);							
					} else {
						svUtils.dialogBox(gAttmenuInstance, "Mark In Timiing 10-12pm.", 2);
						// This break leaves the switch before lIntent is used, so the shared
						// putExtra/startActivity below runs only on paths that assigned lIntent.
						break;
					}
				} else if (lLastDepartment == 6) {
					boolean lTime = svUtilities.getHour24() <= 13 && svUtilities.getHour24() >= 10;
					if (lOutletType.compareToIgnoreCase("CDIT-GT") == 0) {
						lTime = svUtilities.getHour24() <= 12 && svUtilities.getHour24() >= 10;
					}
					if (lTime) {
						lIntent = new Intent(this, svMarkAttedanceGPS.class);							
					} else {
						String lText = "Mark In Time 10-12pm.";
						if (lOutletType.compareToIgnoreCase("CDIT-GT") == 0) {
							lText = "Mark In Time 10-12pm.";
						} else {
							lText = "Mark In Time is 10-1pm.";
						}
						svUtils.dialogBox(gAttmenuInstance, lText, 2);
						break;
					}
					
				} else if ((lSharedType.compareToIgnoreCase("VM") == 0 
						|| lSharedType.compareToIgnoreCase("LM") == 0)
						&& (svUtilities.getHour24() > 11
								|| (svUtilities.getHour24() == 11 && svUtilities.getMinutes() > 30))) {
					svUtils.dialogBox(gAttmenuInstance, "Mark In Locked at 11:30am.", 2);
					break;

				} else {
					lIntent = new Intent(this, svMarkAttedanceiStar.class);
				}
				// Unlike the LOCK redirects, this path leaves the menu open behind the marking
				// screen.
				lIntent.putExtra("MarkType", "MarkIn");
				startActivity(lIntent);	
			}
			break;
		case R.id.btn_option_template_2:
			// ISA sessions and department 6 may GPS-mark out only when the hour is 13 or later. VM
			// and LM types are blocked when the hour exceeds 20, that is from 21:00. Other types
			// go to the iStar screen at any hour.
			if (svServerPaths.isTYPEISA(this)
					|| lLastDepartment == 6) {
				if (svUtilities.getHour24() >= 13) {
					lIntent = new Intent(this, svMarkAttedanceGPS.class);
				} else {
					svUtils.dialogBox(gAttmenuInstance, "Mark Out Locked until 1pm.", 2);
					break;
				}
			} else if ((lSharedType.compareToIgnoreCase("VM") == 0 
					|| lSharedType.compareToIgnoreCase("LM") == 0)
					&& (svUtilities.getHour24() > 20)) {
						svUtils.dialogBox(gAttmenuInstance, "Mark Out Locked at 9pm.", 2);
					break;
			} else {
				lIntent = new Intent(this, svMarkAttedanceiStar.class);
			}
			lIntent.putExtra("MarkType", "MarkOut");
			startActivity(lIntent);
			break;
		case R.id.btn_option_template_3:
			lIntent = new Intent(this, svAttendanceMonthlyMenu.class);
			startActivity(lIntent);
			break;
		case R.id.btn_option_template_4:
			// Button 4 always answers with the locked dialog, whether or not onCreate enabled it.
			svUtils.dialogBox(gAttmenuInstance, "Mark Single Locked.", 2);
			break;
		case R.id.btn_option_template_5:
			// Process In is open while the hour is 13 or lower. Process Out is open for hours 14
			// to 22 inclusive. The two windows do not overlap, and from hour 23 both are locked.
			if (svUtilities.getHour24() <= 13) {
				lIntent = new Intent(this, svAttendanceProcess.class);
				lIntent.putExtra("MarkType", "MarkIn");
				startActivity(lIntent);
			} else {
				svUtils.dialogBox(gAttmenuInstance, "Process In Locked.", 2);
			}
			break;
		case R.id.btn_option_template_6:
			if (svUtilities.getHour24() <= 22
					&& svUtilities.getHour24() >= 14) {
				lIntent = new Intent(this, svAttendanceProcess.class);
				lIntent.putExtra("MarkType", "MarkOut");
				startActivity(lIntent);
			} else {
				svUtils.dialogBox(gAttmenuInstance, "Process Out Locked.", 2);
			}
			break;				
			
		case R.id.btn_option_template_7:
			lIntent = new Intent(this, svAttendanceView.class);			
			lIntent.putExtra("Book", "");
			lIntent.putExtra("Sheet", "");
			lIntent.putExtra("Query", "");
			// The column list is comma-separated and contains "Location" twice. Order and count
			// must match what svAttendanceView expects. Buttons 7 and 8 differ only in MarkType
			// and title.
			lIntent.putExtra("Columnvalues", "Code,TL Code,Image,"
					+ "Status,Status by TL,Time,TL Time,"
					+ "Message,TL Message,Admin Message,"
					+ "Name,HOID,Store Name,"
					+ "Location,Location,Accuracy,MDTime");
			
			// Book, Sheet and Query are passed empty. The flags set up svAttendanceView with a
			// Date selector and a second selector labelled "Emp ".
			lIntent.putExtra("Selector", "Date");
			lIntent.putExtra("OnlyQuery", true);
			lIntent.putExtra("SecondSelector", true);
			lIntent.putExtra("CustomLoader", true);
			lIntent.putExtra("SecondSelectorText", "Emp ");
			lIntent.putExtra("ShowEmpList", true);
			lIntent.putExtra("ShowMyInEmpList", true);
			lIntent.putExtra("Title", "View In Attendance");
			lIntent.putExtra("MarkType", "MarkIn");
			startActivity(lIntent);
			
			break;
		case R.id.btn_option_template_8:
			// The extras match button 7 except for the title and MarkType "MarkOut".
			lIntent = new Intent(this, svAttendanceView.class);			
			lIntent.putExtra("Book", "");
			lIntent.putExtra("Sheet", "");
			lIntent.putExtra("Query", "");
			lIntent.putExtra("Columnvalues", "Code,TL Code,Image,"
					+ "Status,Status by TL,Time,TL Time,"
					+ "Message,TL Message,Admin Message,"
					+ "Name,HOID,Store Name,"
					+ "Location,Location,Accuracy,MDTime");
			
			lIntent.putExtra("Selector", "Date");
			lIntent.putExtra("OnlyQuery", true);
			lIntent.putExtra("SecondSelector", true);
			lIntent.putExtra("CustomLoader", true);
			lIntent.putExtra("SecondSelectorText", "Emp ");
			lIntent.putExtra("ShowEmpList", true);
			lIntent.putExtra("ShowMyInEmpList", true);
			lIntent.putExtra("Title", "View Out Attendance");
			lIntent.putExtra("MarkType", "MarkOut");
			startActivity(lIntent);
			
			break;
		case R.id.btn_option_template_9:
			lIntent = new Intent(this, svMyTeam.class);
			
			// The team list comes from the book given by the parallel login URL, on sheet "ASM".
			lIntent.putExtra("Book",  svServerPaths.getParallelLoginURL(gAttmenuInstance));
			lIntent.putExtra("Sheet", "ASM");
			// HO users query rows whose type is the quoted value "ZSM". Everyone else queries by
			// their own code, so a stored code E12 gives "sssid=E12".
			if (lSharedType.compareToIgnoreCase("HO") == 0) {
				lIntent.putExtra("Query", "type=\"ZSM\"");
			} else {
				lIntent.putExtra("Query", "sssid="+lSharedCode+"");
			}
			lIntent.putExtra("Level", 1);
			lIntent.putExtra("CustomLoader", true);
			lIntent.putExtra("Columnvalues", "");
			lIntent.putExtra("Selector", "");
			lIntent.putExtra("Fixed", true);
			lIntent.putExtra("ShowButton", false);
			lIntent.putExtra("OnlyViewNoActions", true);
			lIntent.putExtra("NoSelector", true);
			lIntent.putExtra("ShowSearch", true);
			
			lIntent.putExtra("HideCalender", true);
			lIntent.putExtra("HideProfile", true);
			lIntent.putExtra("HideGetData", true);
			lIntent.putExtra("Title", "My Team");
			startActivity(lIntent);
			break;				
			
		case R.id.btn_option_template_10:
			// Opens today's album book and day sheet, filtered by sssid to the user's own stored
			// code.
			lIntent = new Intent(this, svAttendanceAlbum.class);
			lIntent.putExtra("Book", lBook);
			lIntent.putExtra("Sheet", lSheet);
			lIntent.putExtra("OnlyQuery", true);
			lIntent.putExtra("SecondSelector", false);
			lIntent.putExtra("CustomLoader", true);
			lIntent.putExtra("Columnvalues", "");
			lIntent.putExtra("Selector", "");
			lIntent.putExtra("Fixed", true);
			lIntent.putExtra("ShowButton", false);			
			lIntent.putExtra("NoSelector", true);			
			lIntent.putExtra("Query", "sssid="+lSharedCode);
			lIntent.putExtra("Title", "My Attendance");
			lIntent.putExtra("Fixed", true);
			startActivity(lIntent);
			break;
		case R.id.btn_option_template_11:
			// Starts the same album screen with exactly the same extras as button 10.
			lIntent = new Intent(this, svAttendanceAlbum.class);
			lIntent.putExtra("Book", lBook);
			lIntent.putExtra("Sheet", lSheet);
			lIntent.putExtra("OnlyQuery", true);
			lIntent.putExtra("SecondSelector", false);
			lIntent.putExtra("CustomLoader", true);
			lIntent.putExtra("Columnvalues", "");
			lIntent.putExtra("Selector", "");
			lIntent.putExtra("Fixed", true);
			lIntent.putExtra("ShowButton", false);			
			lIntent.putExtra("NoSelector", true);			
			lIntent.putExtra("Query", "sssid="+lSharedCode);
			lIntent.putExtra("Title", "My Attendance");
			lIntent.putExtra("Fixed", true);
			startActivity(lIntent);
			break;

		}
		
	}
}
