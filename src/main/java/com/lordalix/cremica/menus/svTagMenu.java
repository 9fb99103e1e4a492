/*
 * Builds the tagging and visits menu and turns each button press into an Intent for outlet
 * tagging, visit, journey plan or outlet list screens. onCreate labels nine button slots, while
 * onStockMainClick also handles the ids of slots 11 and 12. The handler reads the user's code,
 * type and department from the app's private preferences and takes the current month and year from
 * svUtilities. The month and year name the journeyplan and storelocation books, and the code and
 * type choose the query scope. Type tests differ by button: button 5 needs an exact
 * case-insensitive match, while buttons 6 and 7 look for a case-sensitive substring.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.dealeruniverse.svDealerUniverse;
import com.lordalix.cremica.outlets.svAllOutlets;
import com.lordalix.cremica.outlets.svMonthlyVisits;
import com.lordalix.cremica.outlets.svMyVisitsAlbum;
import com.lordalix.cremica.outlets.svTagLocation;
import com.lordalix.cremica.outlets.svTaggingApprove;
import com.lordalix.cremica.pjp.svPJPCheck;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.svDealerOrders.svDealerOrderAddress;
import com.lordalix.cremica.svDealerOrders.svMarkStoreDealerDropDown;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.visits.svMyVisits;

public class svTagMenu extends svOptionTemplateImage{

	svTagMenu	gOutletmenu;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		gOutletmenu = this;
		
		setButtonText(1, "Tag Dealer", false, R.drawable.marklocation);
		setButtonText(2, "Approve Dealer", true, R.drawable.present);
		setButtonText(3, "PJP", false, R.drawable.attendancereport);
		setButtonText(4, "Visits", false, R.drawable.currentlocation);
		setButtonText(5, "Monthly", false, R.drawable.calender);
		setButtonText(6, "PJP Check", false, R.drawable.present);
		setButtonText(7, "All Outlets", false, R.drawable.album);
		setButtonText(8, "All Visits", false, R.drawable.report);
		setButtonText(9, "Visit Map", false, R.drawable.one);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Every handled id starts exactly one activity and then breaks. Missing preference keys give
	 * code and type "error" and department 0. With type "error", no type test below matches, so
	 * the last branch of each test is taken.
	 */
	public void onStockMainClick(final View aView)
	{
		super.onAttachedToWindow();
		final int lViewId = aView.getId();
		final SharedPreferences lSharedPreferences = getSharedPreferences("com.lordalix.cremica.app",	MODE_PRIVATE);
		String lSharedCode = null, lSharedType = null;
		int lLastDepartment = -1;
		String lBook="", lSheet="", lQuery="";
		if(lSharedPreferences != null)
		{
			lSharedCode			= lSharedPreferences.getString("code", "error");
			lSharedType	= lSharedPreferences.getString("type", "error");
			lSharedPreferences.getString("name", "error");
			lLastDepartment		= lSharedPreferences.getInt("department", 0);
		}
		
		svUtilities.getDay();
		String	lMonth = svUtilities.getMonth();
		int		lYear  = svUtilities.getYear();
		
		switch (lViewId) 
		{
			// Opens the dealer universe screen with no extras.
			case R.id.btn_option_template_11:
			{
				Intent lIntent = new Intent(svTagMenu.this, svDealerUniverse.class);
				startActivity(lIntent);

				break;				
			}				
			case R.id.btn_option_template_1:
			{
				// Only users who are neither ISA nor in department 6 pick a dealer through the
				// order address screen, with TargetView "Tagging". Either condition alone sends
				// the user straight to svTagLocation.
				if((svServerPaths.isTYPEISA(this) == false) && (lLastDepartment != 6) )
				{
					Intent	lIntent = new Intent(svTagMenu.this, svDealerOrderAddress.class);
					lIntent.putExtra("TargetView","Tagging");
					startActivity(lIntent);					
				}
				else
				{
					Intent lIntent = new Intent(svTagMenu.this, svTagLocation.class);
					lIntent.putExtra("MarkType", "TagLocation");
					startActivity(lIntent);					
				}
				break;
			}
			case R.id.btn_option_template_2:
			{
				// Starts the approval screen with MarkType "MarkIn", the same key that button 1
				// sets to "TagLocation".
				Intent	lIntent = new Intent(svTagMenu.this, svTaggingApprove.class);
				lIntent.putExtra("MarkType", "MarkIn");
				startActivity(lIntent);
				break;
			}
			case R.id.btn_option_template_3:
			{
				lBook 	= "journeyplan"+"_"+lMonth+"_"+lYear;
				lSheet	= "data";
				
				// The query ends in " AND d": code C gives "tsm=C AND d". Button 6 builds the same
				// string for non-HO types.
				lQuery = "tsm"+"="+lSharedCode+" "+"AND"+" "+"d";
				
				
				Intent	lIntent = new Intent(svTagMenu.this,svMyVisits.class);
				lIntent.putExtra("Book", lBook);
				lIntent.putExtra("Sheet",lSheet);
				lIntent.putExtra("Query",lQuery);
				lIntent.putExtra("Columnvalues","");
				lIntent.putExtra("Selector","Day ");
				lIntent.putExtra("SingleMap", false);
				lIntent.putExtra("Title","PJP");
				
				startActivity(lIntent);
				
				break;
			}
			case R.id.btn_option_template_4:
			{
				// Visits come from the month's storelocation book: month m and year y give
				// "storelocation_m_y". It is queried with "date=" and twenty named columns.
				lBook 	= "storelocation"+"_"+lMonth+"_"+lYear;
				lSheet	= "data";
				
				Intent	lIntent = new Intent(svTagMenu.this, svMyVisits.class);
				lIntent.putExtra("Book", lBook);
				lIntent.putExtra("Sheet",lSheet);
				lIntent.putExtra("Query","date"+"=");
				
				lIntent.putExtra("Columnvalues","UIN"+","+"Date"+","+"Time"+","+"Outlet"+","+"Outlet Code"+","+"Distributor"+","+"Microdistributor"+","+"Outlet Target"+","+"Counter Vol"+","+"Counter Value"+","+"Order"+","+"Total"+","+"Remarks"+","+"Dealer Remarks"+","+"Address"+","+"Location"+","+"IMEI"+","+"Stock"+","+"Total Stock"+","+"MRTime");
				
				lIntent.putExtra("Selector","Day ");
				lIntent.putExtra("Title","My Visits");
				lIntent.putExtra("SingleMap", false);

				startActivity(lIntent);
				break;
			}
			case R.id.btn_option_template_5:
			{
				lBook 	= "";
				lSheet	= "";
				
				Intent	lIntent = new Intent(svTagMenu.this,svMonthlyVisits.class);
				lIntent.putExtra("Book", lBook);
				lIntent.putExtra("Sheet",lSheet);
				lIntent.putExtra("Query","");
				lIntent.putExtra("Columnvalues","");
				
				// SSS users get a Month selector and no Fixed extra; everyone else gets Fixed true
				// with a Day selector. This test is an exact, case-insensitive match.
				if(lSharedType.compareToIgnoreCase("SSS") == 0)
						lIntent.putExtra("Selector","Month");	
					else
					{
						lIntent.putExtra("Fixed",true);
						lIntent.putExtra("Selector","Day");
					}

				lIntent.putExtra("Title","Monthly Visits");									
				startActivity(lIntent);
				break;
				
			}		
			case R.id.btn_option_template_6:
			{
				lBook 	= "journeyplan"+"_"+lMonth+"_"+lYear;
				lSheet	= "data";

				Intent	lIntent = new Intent(svTagMenu.this, svPJPCheck.class);
				lIntent.putExtra("Book", lBook);
				lIntent.putExtra("Sheet",lSheet);
				// contains is a case-sensitive substring test, so any type holding "HO" gets the
				// empty query. Other types are limited to their own tsm code.
				if(lSharedType.contains("HO") == true)
					lIntent.putExtra("Query","");
				else
				{	
					lQuery = "tsm"+"="+lSharedCode+" "+"AND"+" "+"d";
					lIntent.putExtra("Query",lQuery);
				}
				lIntent.putExtra("Columnvalues","");
				lIntent.putExtra("Selector","Day ");
				lIntent.putExtra("Title","PJP");
				startActivity(lIntent);
				break;
			}	
			case R.id.btn_option_template_7:
			{
				Intent lIntent = new Intent(svTagMenu.this,svAllOutlets.class);
				lIntent.putExtra("Book","outletmaster");
				lIntent.putExtra("Sheet","data");				
				// APM is tested before HO, so a type containing both gets the APM query. "FFH" and
				// "TL" are lowercased, giving "ffhuin=" and "tluin=". The cache file name carries
				// the user code: code C gives "allactiveoutletsC.bin", so each code has its own
				// file.
				if(lSharedType.contains("APM") == true)
					lIntent.putExtra("Query","FFH".toLowerCase()+"uin"+"=");
				else if(lSharedType.contains("HO") == true)
					lIntent.putExtra("Query","");
				else
					lIntent.putExtra("Query","TL".toLowerCase()+"uin"+"=");
					
				lIntent.putExtra("Columnvalues","");
				lIntent.putExtra("Selector","Name ");
				lIntent.putExtra("Title","Outlet List");
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("CacheFile", "allactiveoutlets"+lSharedCode+".bin");									
				startActivity(lIntent);
				break;
			}
			case R.id.btn_option_template_8:
			{
				// Opens the album with empty book and sheet, Graphical true and SecondSelector
				// false, and passes "Type" as the second selector's name.
				Intent	lIntent = new Intent(svTagMenu.this,svMyVisitsAlbum.class);
				lIntent.putExtra("Book", "");
				lIntent.putExtra("Sheet","");
				
				lIntent.putExtra("Query","");
				lIntent.putExtra("Columnvalues","");
				lIntent.putExtra("Selector","Date");
				lIntent.putExtra("OnlyQuery",true);
				
				lIntent.putExtra("Fixed",false);
				lIntent.putExtra("Graphical",true);
				lIntent.putExtra("SecondSelector",false);
				lIntent.putExtra("SecondSelectorName","Type");				

				lIntent.putExtra("Title","Monthly Visit Report");									
				startActivity(lIntent);
				break;
			}		
			case R.id.btn_option_template_12:
			{
				// Same outlet master query as the stock menu's outlet picker, but it goes through
				// the dropdown screen and sets TargetView to "Scheme".
				Intent	lIntent = new Intent(svTagMenu.this,svMarkStoreDealerDropDown.class);
				lIntent.putExtra("Book","outletmaster");
				lIntent.putExtra("Sheet","data");
				
				lIntent.putExtra("Query","TL".toLowerCase()+"=");
				lIntent.putExtra("Columnvalues","");
				lIntent.putExtra("Selector","Name ");
				lIntent.putExtra("Outlet","");
				lIntent.putExtra("TargetView","Scheme");
				lIntent.putExtra("Title","Outlet List");
				startActivity(lIntent);
				break;
			}
			case R.id.btn_option_template_9:
			{
				// Same book and query as button 4, but with no column names and with SingleMap
				// true.
				lBook 	= "storelocation"+"_"+lMonth+"_"+lYear;
				lSheet	= "data";
				
				Intent	lIntent = new Intent(svTagMenu.this, svMyVisits.class);
				lIntent.putExtra("Book", lBook);
				lIntent.putExtra("Sheet",lSheet);
				lIntent.putExtra("Query","date"+"=");
				lIntent.putExtra("Columnvalues","");
				lIntent.putExtra("Selector","Day ");
				lIntent.putExtra("Title","My Visits");
				lIntent.putExtra("SingleMap", true);

				startActivity(lIntent);
				break;
			}			
		}
	}
}
