/*
 * Builds the stock menu screen on the shared option-template layout and sends each button press to
 * another activity. onCreate labels nine button slots with text, an icon and a flag. Only the
 * Distributor Stock flag depends on whether svServerPaths.isTYPEISA returns true. onStockMainClick
 * reads the user's name and department from the app's private preferences and takes the current
 * month and year from svUtilities. It then picks a target screen by the pressed view id and fills
 * the Intent with book, sheet, query and display extras. Department numbers 6 and 2 are checked
 * before the ISA test.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.stock.svCDITAllStock;
import com.lordalix.cremica.stock.svCaptureIStock;
import com.lordalix.cremica.stock.svCaptureStock;
import com.lordalix.cremica.stock.svDistibutorStock;
import com.lordalix.cremica.svActivity.svQuestionAnswer;
import com.lordalix.cremica.svDealerOrders.svDealerOrderAddress;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svUtilities;

public class svStockMenu extends svOptionTemplateImage{

	/**
	 * Slots are numbered 1 to 9. Slot 4 gets false when the server type is ISA and true otherwise,
	 * while slots 5 to 9 all get false.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setButtonText(1, "Scan/Add Stock", true, R.drawable.imei);
		setButtonText(2, "Price List", true, R.drawable.finance);
		setButtonText(3, "Survey", true, R.drawable.feedback);
		
		if(svServerPaths.isTYPEISA(this) == true)
			setButtonText(4, "Distributor\nStock", false, R.drawable.stock);
		else
			setButtonText(4, "Distributor\nStock", true, R.drawable.stock);

		setButtonText(5, "", false, R.drawable.report);
		setButtonText(6, "Add New Stock", false, R.drawable.view2);
		setButtonText(7, "Survey", false, R.drawable.feedback);
		setButtonText(8, "Get Models", false, R.drawable.alert);
		setButtonText(9, "Order Stock", false, R.drawable.analysis);
	
	}

	/**
	 * Only delegates to the base class, since this menu declares no fields of its own to save.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Dispatches a button press by its view id. Preference values are read once, up front, so
	 * every branch sees the same name and department. The department defaults to 0 when the key is
	 * absent and stays -1 only if no preferences object is returned.
	 */
	public void onStockMainClick(final View aView)
	{
		super.onAttachedToWindow();
		final int lViewId = aView.getId();
		final SharedPreferences lSharedPreferences = getSharedPreferences("com.lordalix.cremica.app",	MODE_PRIVATE);
		svUtilities.getDay();
		String lMonth = svUtilities.getMonth();
		int    lYear  = svUtilities.getYear();
		String lSharedName = null;
		int lLastDepartment = -1;
		
		if(lSharedPreferences != null)
		{
			lSharedPreferences.getString("code", "error");
			lSharedPreferences.getString("type", "error");
			lSharedName			= lSharedPreferences.getString("name", "error");
			lLastDepartment		= lSharedPreferences.getInt("department", 0);
		}
		// Any other id, including those of slots 6 and 9, matches no case, and the press does
		// nothing.
		switch (lViewId) 
		{
		case R.id.btn_option_template_1:
		{
			// Order matters here: department 6 goes to svCDITAllStock and department 2 to
			// svCaptureStock before the ISA test runs. Both return early, so the later branches
			// never start a second activity.
			if(lLastDepartment == 6)
			{
				Intent lCaptureStockIntent = new Intent(svStockMenu.this,svCDITAllStock.class);
				startActivity(lCaptureStockIntent);
				return;
			}
			if(lLastDepartment == 2)
			{
				Intent lCaptureStockIntent = new Intent(svStockMenu.this,svCaptureStock.class);
				startActivity(lCaptureStockIntent);
				return;
			}
			if(svServerPaths.isTYPEISA(this) == true)
			{
				Intent lCaptureStockIntent = new Intent(svStockMenu.this,svCaptureIStock.class);
				startActivity(lCaptureStockIntent);
			}
			else
			{
				// Non-ISA users outside departments 2 and 6 first pick an outlet. The outlet
				// master is opened with the query "tl=" (lowercased "TL" plus "=") and with
				// TargetView set to "Stock".
				Intent lCaptureStockIntent = new Intent(svStockMenu.this,svDealerOrderAddress.class);
				lCaptureStockIntent.putExtra("Book","outletmaster");
				lCaptureStockIntent.putExtra("Sheet","data");
				lCaptureStockIntent.putExtra("Query","TL".toLowerCase()+"=");			
				lCaptureStockIntent.putExtra("Columnvalues","");	
				lCaptureStockIntent.putExtra("Selector","Name ");
				lCaptureStockIntent.putExtra("Outlet","");
				lCaptureStockIntent.putExtra("TargetView","Stock");
				lCaptureStockIntent.putExtra("Title","Outlet List");
				startActivity(lCaptureStockIntent);
			}
			break;
		}
		case R.id.btn_option_template_2:
		{
			Intent lSendPriceListIntent;
			// Both price lists name a month-and-year book: month string m and year y give
			// "productlist_m_y" here. This branch's cache file uses only the month
			// ("productlistm.bin"), while the branch below adds the year too ("alldplistnmy.bin").
			if(lLastDepartment == 6)
			{
				lSendPriceListIntent = new Intent(svStockMenu.this,svReportCombo.class);
				lSendPriceListIntent.putExtra("Book","productlist"+"_"+lMonth+"_"+lYear);
				lSendPriceListIntent.putExtra("Sheet","product");
				lSendPriceListIntent.putExtra("Query","");
				lSendPriceListIntent.putExtra("Fixed",true);
				lSendPriceListIntent.putExtra("Columnvalues","");
				lSendPriceListIntent.putExtra("Selector","");
				lSendPriceListIntent.putExtra("Title","MOP/MRP");
				lSendPriceListIntent.putExtra("NoSelector", true);
				lSendPriceListIntent.putExtra("CacheFile", "productlist"+lMonth+".bin");								
			}
				
			else
			{	
				lSendPriceListIntent = new Intent(svStockMenu.this,svReportCombo.class);
				lSendPriceListIntent.putExtra("Book","dplist"+"_"+lMonth+"_"+lYear);
				lSendPriceListIntent.putExtra("Sheet","data");
				lSendPriceListIntent.putExtra("Query","");
				lSendPriceListIntent.putExtra("Fixed",true);
				lSendPriceListIntent.putExtra("Columnvalues","");
				lSendPriceListIntent.putExtra("Selector","");
				lSendPriceListIntent.putExtra("Title","DP List");
				lSendPriceListIntent.putExtra("NoSelector", true);
				lSendPriceListIntent.putExtra("CacheFile", "alldplistn"+lMonth+lYear+".bin");
			}
			startActivity(lSendPriceListIntent);	
			break;
		}
		case R.id.btn_option_template_3:
		{
			// Buttons 3 and 7 build the identical survey intent on the stockquiz book's
			// TrainingEvaluation sheet.
			Intent lSurveyIntent = new Intent(svStockMenu.this,svQuestionAnswer.class);
			lSurveyIntent.putExtra("BookName", "stockquiz");
			lSurveyIntent.putExtra("SheetName", "TrainingEvaluation");
			startActivity(lSurveyIntent);
			break;
		}
		case R.id.btn_option_template_4:
		{
			// Opens the distributor stock screen with no extras.
			Intent lDistributorIntent = new Intent(svStockMenu.this,svDistibutorStock.class);
			startActivity(lDistributorIntent);
			break;
		}
		case R.id.btn_option_template_5:
		{
			Intent lSendStockReport = new Intent(svStockMenu.this,svReportCombo.class);
			// Filters on the stored user name wrapped in double quotes: name N gives the query
			// tl="N", and a missing name key gives tl="error". The column list has two empty
			// entries between Outlet Code and Last Update Time.
			lSendStockReport.putExtra("Book","stockdata"+"_"+"current");
			lSendStockReport.putExtra("Sheet","stocktime");
			lSendStockReport.putExtra("Query","TL".toLowerCase()+"="+"\""+lSharedName+"\"");
			lSendStockReport.putExtra("Fixed",true);
			lSendStockReport.putExtra("Columnvalues","Outlet Code,,,Last Update Time");
			lSendStockReport.putExtra("Selector","");
			lSendStockReport.putExtra("Title","Stock Report");
			lSendStockReport.putExtra("NoSelector", true);
			startActivity(lSendStockReport);						 
			break;
		}
		case R.id.btn_option_template_7:
		{
			Intent lSurveyIntent = new Intent(svStockMenu.this,svQuestionAnswer.class);
			lSurveyIntent.putExtra("BookName", "stockquiz");
			lSurveyIntent.putExtra("SheetName", "TrainingEvaluation");
			startActivity(lSurveyIntent);
			break;
		}
		case R.id.btn_option_template_8:
		{
			// Loads the stockmodels book with a constant cache file name, so unlike the price
			// lists it does not change with month or year.
			Intent lSendStockIntent = new Intent(svStockMenu.this,svReportCombo.class);
			lSendStockIntent.putExtra("Book","stockmodels");
			lSendStockIntent.putExtra("Sheet","models");
			lSendStockIntent.putExtra("CacheFile", "stockmodels.bin");
			lSendStockIntent.putExtra("Query","");
			lSendStockIntent.putExtra("Fixed",true);
			lSendStockIntent.putExtra("Columnvalues","Model");
			lSendStockIntent.putExtra("Selector","");
			lSendStockIntent.putExtra("Title","Stock Models");
			lSendStockIntent.putExtra("NoSelector", true);
			startActivity(lSendStockIntent);
			break;

		}	
		}
	}
}
