/*
 * Builds a nine-button image menu that, on a click, opens one of six hourly secondary report
 * screens. onStockMainClick reads the stored user code and type from shared preferences and picks
 * the target screen from the clicked view's id. It then fills an Intent with the report's Book
 * value, an "ASM" sheet, a Level and a Query filter derived from the user type, plus a common set
 * of display flags, and starts it. The role-to-filter mapping is written out separately in each
 * case, so a change to how one report is scoped has to be repeated in every case that should
 * follow it.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.reports.secondary.svSecAttendanceReportHourly;
import com.lordalix.cremica.reports.secondary.svSecPJPReportHourly;
import com.lordalix.cremica.reports.secondary.svSecSalesReportHourly;
import com.lordalix.cremica.reports.secondary.svSecStockReportHourly;
import com.lordalix.cremica.reports.secondary.svSecUniverseReportHourly;
import com.lordalix.cremica.reports.secondary.svSecVisitReportHourly;

/**
 * Menu of secondary hourly reports. Each handled button opens a report screen scoped to the
 * signed-in user's role read from shared preferences; buttons 7, 8 and 9 have no case in the
 * click handler and do nothing.
 */
public class svReportsSecondaryMenu  extends svOptionTemplateImage {


	/**
	 * Labels all nine template buttons; the boolean passed to setButtonText is true for exactly
	 * the six buttons that the click handler routes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setButtonText(1, "Attendance", true, R.drawable.present);
		setButtonText(2, "Sales", true, R.drawable.sales);
		setButtonText(3, "PJP", true, R.drawable.marklocation);
		setButtonText(4, "Visits", true, R.drawable.currentlocation);
		setButtonText(5, "Stock\n Scan", true, R.drawable.stock);
		setButtonText(6, "Universe", true, R.drawable.profile);
		setButtonText(7, "Tools", false, R.drawable.settings);
		setButtonText(8, "Logout", false, R.drawable.logout);
		setButtonText(9, "Exit", false, R.drawable.exit);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
	}

	/**
	 * Shared click handler for the template buttons, dispatched on view.getId(). Any id without a
	 * case falls to default and starts nothing.
	 */
	public void onStockMainClick(View view)

	{
		super.onAttachedToWindow();
		Intent lIntent = null;


		int id = view.getId();	    
		
		// Preferences are read again on each click, so the current signed-in user's values apply
		// without recreating the menu. A missing key returns the literal "error", which matches
		// none of the role branches below.
		SharedPreferences lSettings = getSharedPreferences("com.lordalix.cremica.app", 0);
		String lSharedCode = null;
		String lSharedType = null;
		if (lSettings != null)
		{
			lSharedCode = lSettings.getString("code", "error");
			lSharedType = lSettings.getString("type", "error");
			lSettings.getString("internaltype", "error");
		}
		// Case order in the switch does not affect dispatch, so the PJP case placed after Visits
		// still answers button 3.
		switch (id) {
			case R.id.btn_option_template_1:
				lIntent = new  Intent  (this,svSecAttendanceReportHourly.class);
				lIntent.putExtra("Book", "1UbOzdtGnkWflw1Gvs-1mwgdnICFPUWmxahtlGasW-Qk");
				lIntent.putExtra("Sheet", "ASM");	
				lIntent.putExtra("Query", "");	
				
			 // Role scoping compares the type case-insensitively: a type of "ZSM" with code "Z12"
			 // gives Level 3 and Query "zsmid=Z12", while HO gets Level 2 and an empty Query. When
			 // no branch matches, Level is never put and Query keeps the empty value set just
			 // above.
			 if (lSharedType.compareToIgnoreCase("HO")==0)
				 {
				 lIntent.putExtra("Level",2);lIntent.putExtra("Query", "");
				 }
			else if (lSharedType.compareToIgnoreCase("zsm")==0) {
				lIntent.putExtra("Level", 3);
				lIntent.putExtra("Query", "zsmid=" + lSharedCode);
			}
			else if (lSharedType.compareToIgnoreCase("rsm")==0) {
				lIntent.putExtra("Level", 4);
				lIntent.putExtra("Query", "rsmid=" + lSharedCode);
			}
			else if (lSharedType.compareToIgnoreCase("asm")==0)
			 {
				lIntent.putExtra("Level",5);lIntent.putExtra("Query", "asmpid="+lSharedCode);
			 }
			 else if (lSharedType.toLowerCase().contains("tsm"))
			 {
					lIntent.putExtra("Level",5);
					lIntent.putExtra("Query", "tsmid="+lSharedCode);	
			 }		
			
	    	// Intent extras are looked up by exact, case-sensitive key, so these names have to
	    	// stay identical across cases and match what the report screen reads.
	    	lIntent.putExtra("CustomLoader", true);	
			lIntent.putExtra("Columnvalues", "");	
			lIntent.putExtra("Selector", "");	
	    	lIntent.putExtra("Fixed", true);	
			lIntent.putExtra("ShowButton", false);
			lIntent.putExtra("NoSelector", true);
			
	        lIntent.putExtra("Title", "Attendance Summary");
			startActivity(lIntent);
				
				
				break;

			// Sales puts ShowButton before the role branches rather than after them; no branch
			// touches that key, so the resulting extras are the same as in the other cases.
			case R.id.btn_option_template_2: {
				lIntent = new Intent(this, svSecSalesReportHourly.class);
				lIntent.putExtra("Book", "1y1VVGht1BGW12APX3Vx-YZHKNBbuUYbN3Bw_uq3CJS0");
				lIntent.putExtra("Sheet", "ASM");
				lIntent.putExtra("Query", "");
				lIntent.putExtra("ShowButton", false);

				// Only exact, case-insensitive role names match here; a type like "TSM2" leaves
				// Level unset and the Query empty.
				if (lSharedType.compareToIgnoreCase("HO") == 0) {
					lIntent.putExtra("Level", 2);
					lIntent.putExtra("Query", "");
				} else if (lSharedType.compareToIgnoreCase("zsm") == 0) {
					lIntent.putExtra("Level", 3);
					lIntent.putExtra("Query", "zsmid=" + lSharedCode);
				} else if (lSharedType.compareToIgnoreCase("rsm") == 0) {
					lIntent.putExtra("Level", 4);
					lIntent.putExtra("Query", "rsmid=" + lSharedCode);
				} else if (lSharedType.compareToIgnoreCase("asm") == 0) {
					lIntent.putExtra("Level", 5);
					lIntent.putExtra("Query", "asmpid=" + lSharedCode);
				} else if (lSharedType.compareToIgnoreCase("tsm") == 0) {
					lIntent.putExtra("Level", 5);
					lIntent.putExtra("Query", "tsmid=" + lSharedCode);
				}

				lIntent.putExtra("CustomLoader", true);
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("Fixed", true);
				lIntent.putExtra("NoSelector", true);

				lIntent.putExtra("Title", "Sales Summary");
				startActivity(lIntent);
			}

				break;

			// The Visits report uses the same role-to-Level and Query mapping as Sales, differing
			// only in its target screen, Book value and title.
			case R.id.btn_option_template_4: {
				lIntent = new Intent(this, svSecVisitReportHourly.class);
				lIntent.putExtra("Book", "1FRv1piZYL1rWU8Sg-qrxltcy30iw30D27WhkvyByuFs");
				lIntent.putExtra("Sheet", "ASM");
				lIntent.putExtra("Query", "");

				if (lSharedType.compareToIgnoreCase("HO") == 0) {
					lIntent.putExtra("Level", 2);
					lIntent.putExtra("Query", "");
				} else if (lSharedType.compareToIgnoreCase("zsm") == 0) {
					lIntent.putExtra("Level", 3);
					lIntent.putExtra("Query", "zsmid=" + lSharedCode);
				} else if (lSharedType.compareToIgnoreCase("rsm") == 0) {
					lIntent.putExtra("Level", 4);
					lIntent.putExtra("Query", "rsmid=" + lSharedCode);
				} else if (lSharedType.compareToIgnoreCase("asm") == 0) {
					lIntent.putExtra("Level", 5);
					lIntent.putExtra("Query", "asmpid=" + lSharedCode);
				} else if (lSharedType.compareToIgnoreCase("tsm") == 0) {
					lIntent.putExtra("Level", 5);
					lIntent.putExtra("Query", "tsmid=" + lSharedCode);
				}

				lIntent.putExtra("CustomLoader", true);
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("Fixed", true);
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("ShowButton", false);
				lIntent.putExtra("Title", "Visit Summary");
				startActivity(lIntent);

			}

				break;

			// The PJP report repeats the exact-match role mapping of Sales and Visits.
			case R.id.btn_option_template_3:
				lIntent = new  Intent  (this,svSecPJPReportHourly.class);
				lIntent.putExtra("Book", "1DjqQT8rrU-KV6M8Z8bAnkLqyeU69R-8WRoJNM8xYa6s");
				lIntent.putExtra("Sheet", "ASM");
				lIntent.putExtra("Query", "");
				if (lSharedType.compareToIgnoreCase("HO")==0)
				{
					lIntent.putExtra("Level",2);lIntent.putExtra("Query", "");
				}
				else if (lSharedType.compareToIgnoreCase("zsm")==0)
				{
					lIntent.putExtra("Level",3);lIntent.putExtra("Query", "zsmid="+lSharedCode);
				}
				else if (lSharedType.compareToIgnoreCase("rsm")==0)
				{
					lIntent.putExtra("Level",4);lIntent.putExtra("Query", "rsmid="+lSharedCode);
				}
				else if (lSharedType.compareToIgnoreCase("asm")==0)
				{
					lIntent.putExtra("Level",5);lIntent.putExtra("Query", "asmpid="+lSharedCode);
				}
				else if (lSharedType.compareToIgnoreCase("tsm")==0)
				{
					lIntent.putExtra("Level",5);lIntent.putExtra("Query", "tsmid="+lSharedCode);
				}
				lIntent.putExtra("CustomLoader", true);
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("Fixed", true);
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("ShowButton", false);
				lIntent.putExtra("Title", "PJP Summary");
				startActivity(lIntent);
				break;

			// The Stock scan report uses the same scoping, so an unmatched role again opens the
			// report with no Level and an empty Query.
			case R.id.btn_option_template_5:
				lIntent = new  Intent  (this,svSecStockReportHourly.class);
				lIntent.putExtra("Book", "13UwyXrHIPrB7tpVGnvrMAEtg9BDLvywFyiSqpW9othA");
				lIntent.putExtra("Sheet", "ASM");
				lIntent.putExtra("Query", "");

				if (lSharedType.compareToIgnoreCase("HO")==0)
				{
					lIntent.putExtra("Level",2);lIntent.putExtra("Query", "");
				}
				else if (lSharedType.compareToIgnoreCase("zsm")==0)
				{
					lIntent.putExtra("Level",3);lIntent.putExtra("Query", "zsmid="+lSharedCode);
				}
				else if (lSharedType.compareToIgnoreCase("rsm")==0)
				{
					lIntent.putExtra("Level",4);lIntent.putExtra("Query", "rsmid="+lSharedCode);
				}
				else if (lSharedType.compareToIgnoreCase("asm")==0)
				{
					lIntent.putExtra("Level",5);lIntent.putExtra("Query", "asmpid="+lSharedCode);
				}
				else if (lSharedType.compareToIgnoreCase("tsm")==0)
				{
					lIntent.putExtra("Level",5);lIntent.putExtra("Query", "tsmid="+lSharedCode);
				}

				lIntent.putExtra("CustomLoader", true);
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("Fixed", true);
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("ShowButton", false);

				lIntent.putExtra("Title", "Stock Summary");
				startActivity(lIntent);



				break;

			// The Universe report is the last routed button; its scoping matches the other
			// exact-match cases.
			case R.id.btn_option_template_6: {
				lIntent = new Intent(this, svSecUniverseReportHourly.class);
				lIntent.putExtra("Book", "19or2mJtdh3Yhyo_0zmDlwafUwzOa0I7PJdr7YFrq3PY");
				lIntent.putExtra("Sheet", "ASM");
				lIntent.putExtra("Query", "");

				if (lSharedType.compareToIgnoreCase("HO") == 0) {
					lIntent.putExtra("Level", 2);
					lIntent.putExtra("Query", "");
				} else if (lSharedType.compareToIgnoreCase("zsm") == 0) {
					lIntent.putExtra("Level", 3);
					lIntent.putExtra("Query", "zsmid=" + lSharedCode);
				} else if (lSharedType.compareToIgnoreCase("rsm") == 0) {
					lIntent.putExtra("Level", 4);
					lIntent.putExtra("Query", "rsmid=" + lSharedCode);
				} else if (lSharedType.compareToIgnoreCase("asm") == 0) {
					lIntent.putExtra("Level", 5);
					lIntent.putExtra("Query", "asmpid=" + lSharedCode);
				} else if (lSharedType.compareToIgnoreCase("tsm") == 0) {
					lIntent.putExtra("Level", 5);
					lIntent.putExtra("Query", "tsmid=" + lSharedCode);
				}

				lIntent.putExtra("CustomLoader", true);
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("Fixed", true);
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("ShowButton", false);

				lIntent.putExtra("Title", "Universe Summary");
				startActivity(lIntent);
			}

			break;
			default:
				break;
		}

	}

}
