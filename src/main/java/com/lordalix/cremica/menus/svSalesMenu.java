/*
 * Builds the sales menu screen and sends each tile tap to a sales screen. onCreate reads the
 * stored department from the app's private preferences and labels twelve tiles in one of two
 * layouts: one for department 6 and one for every other value. onStockMainClick reads the same
 * department and the stored code, name and internal type, then switches on the tapped view's id.
 * Most cases start svViewIMEI with extras that name a workbook, a sheet, a row filter and display
 * flags; a few start capture, search, quiz or offline screens. Labels follow the department stored
 * at creation, while clicks follow the value stored at the moment of the tap.
 */
package com.lordalix.cremica.menus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.sales.svCDITSales;
import com.lordalix.cremica.sales.svCaptureIMEI;
import com.lordalix.cremica.sales.svCompetitionSale;
import com.lordalix.cremica.sales.svCompetitonTL;
import com.lordalix.cremica.sales.svFindIMEI;
import com.lordalix.cremica.sales.svOfflineUpdate;
import com.lordalix.cremica.sales.svViewIMEI;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.svActivity.svQuestionAnswer;
import com.lordalix.cremica.utilities.svUtilities;

/**
 * Menu built on the shared option-template screen, with tiles addressed by index 1 to 12.
 */
public class svSalesMenu extends svOptionTemplateImage{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int lLastDepartment; 
		super.onCreate(savedInstanceState);
		SharedPreferences lSharedPreferences= this.getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
		// -1 survives only if no preferences object comes back; a missing key gives 0 instead, and
		// both values fall to the non-department-6 layout.
		lLastDepartment=-1;
		if(lSharedPreferences!=null)
			lLastDepartment   = lSharedPreferences.getInt("department",0);
		// Department 6 gets its own labels and icons for tiles 1 to 5, and the same labels from
		// tile 5 on.
		if(lLastDepartment==6)
		{
			this.setButtonText(1, "Add Sale",true,R.drawable.add); 
			this.setButtonText(2, "View Sales",true,R.drawable.view2); 
			this.setButtonText(3, "Tgt vs Ach",true,R.drawable.settings); 
			this.setButtonText(4, "Daywise",true,R.drawable.calender); 
			this.setButtonText(5, "Rejected",true,R.drawable.alert); 
			// In this layout the third argument is false for every tile from 6 to 12. The other
			// layout passes true for tiles 6, 7, 8, 10 and 11.
			this.setButtonText(6, "Total",false,R.drawable.add); 
			this.setButtonText(7, "Target",false,R.drawable.totalsale); 
			this.setButtonText(8, "Survey",false,R.drawable.feedback); 
			this.setButtonText(9, "Offline",false,R.drawable.logout); 
			this.setButtonText(10, "IMEI Search",false,R.drawable.upload); 
			this.setButtonText(11, "DSR",false,R.drawable.analysis); 
			this.setButtonText(12, "Activation",false,R.drawable.incentive); 

		}
		else
		{
			this.setButtonText(1, "Add Sale",true,R.drawable.imei); 
			this.setButtonText(2, "Daily Sales",true,R.drawable.view2); 
			this.setButtonText(3, "Competition",true,R.drawable.competition); 
			this.setButtonText(4, "Accepted",true,R.drawable.report); 
			this.setButtonText(5, "Rejected",true,R.drawable.alert); 
			this.setButtonText(6, "Total",true,R.drawable.add); 
			this.setButtonText(7, "Target",true,R.drawable.totalsale); 
			this.setButtonText(8, "Survey",true,R.drawable.feedback); 
			this.setButtonText(9, "Offline",false,R.drawable.logout); 
			this.setButtonText(10, "IMEI Search",true,R.drawable.upload); 
			this.setButtonText(11, "DSR",true,R.drawable.analysis); 
			this.setButtonText(12, "Activation",false,R.drawable.incentive); 
		}

	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void onStockMainClick(View view) {
		super.onAttachedToWindow();
		int lButtonId;
		int lDay;
		String lMonth;
		int lYear;
		String lSharedCode = null;
		String lSharedName = null;
		String lSharedType ;
		int lLastDepartment;
		// The tapped tile's view id selects the case below; ids with no case fall through the
		// switch and start nothing.
		lButtonId    		=view.getId();
		// Day, month and year are joined into dated workbook names. For example, day d, month m
		// and year y give "sales_d_m_y".
		lDay                =svUtilities.getDay();
		lMonth              =svUtilities.getMonth();
		lYear               =svUtilities.getYear();
		SharedPreferences lSharedPreferences= this.getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
		lSharedType=null;

		lLastDepartment=-1;
		if(lSharedPreferences!=null)
		{
			// Defaults apply when a key is absent: department 0, and "error" for code, name and
			// type. A missing code therefore produces the filter "uin=error".
			lLastDepartment   = lSharedPreferences.getInt("department",0);
			lSharedCode   = lSharedPreferences.getString("code","error");
			lSharedName   = lSharedPreferences.getString("name","error");
			lSharedType   = lSharedPreferences.getString("internaltype","error");
		}
		switch(lButtonId) 
		{
		case R.id.btn_option_template_1:
			// Department 6 always gets svCDITSales. Other departments get svCaptureIMEI only when
			// svServerPaths.isTYPEISA is true for this context; otherwise the tap does nothing.
			if(lLastDepartment==6)
			{
				Intent lIntentPresent                            = new Intent(this, svCDITSales.class);
				startActivity(lIntentPresent);
			}
			else if(svServerPaths.isTYPEISA(this))
			{
				Intent lIntentPresent                                            = new Intent(this, svCaptureIMEI.class);
				startActivity(lIntentPresent);
			}
			break;
		case R.id.btn_option_template_10:
		{
			Intent lIntent                                 = new Intent(this, svFindIMEI.class);
			// The workbook name has no day part and a double underscore, e.g. "imei_dump__m_y", so
			// it is keyed by month and year only.
			lIntent.putExtra("Book", "imei_dump__"+lMonth+"_"+lYear);
			lIntent.putExtra("BookAppend", "imei_dump_");
			lIntent.putExtra("Sheet", "data");
			// Rows are filtered to the user's own stored code.
			lIntent.putExtra("Query", "uin="+lSharedCode);
			lIntent.putExtra("Columnvalues", "IMEI,Status");
			lIntent.putExtra("Selector", "Date");
			lIntent.putExtra("OnlyQuery",true);
			lIntent.putExtra("ShowEmpList",false);
			lIntent.putExtra("ShowDay",false);
			lIntent.putExtra("ShowEditBox",true);
			lIntent.putExtra("Title", "IMEI Report");
			startActivity(lIntent);
			break;  
		}
		case R.id.btn_option_template_11:
		{
			Intent lIntent     = new Intent(this, svViewIMEI.class);
			lIntent.putExtra("Book", "salesreport_"+lDay+"_"+lMonth+"_"+lYear);
			lIntent.putExtra("BookAppend", "salesreport_");
			lIntent.putExtra("Sheet", "Modelwise report");
			lIntent.putExtra("Query", "uin="+lSharedCode);
			lIntent.putExtra("Columnvalues", "");
			lIntent.putExtra("ShowDay", true);
			lIntent.putExtra("USECSSStyle", true);
			lIntent.putExtra("ShowButton",false);
			lIntent.putExtra("NoSelector", true);
			lIntent.putExtra("OnlyQuery",true);
			lIntent.putExtra("ShowEmpList",true);
			lIntent.putExtra("Title", "DSR Report");
			lIntent.putExtra("ShowMyInEmpList",true);
			startActivity(lIntent);
		}
		break;    
		case R.id.btn_option_template_2:
		{
			Intent lIntent; 
			if(lLastDepartment==6)
			{
				// The department 6 branch sets only the "BookAppend" prefix and no "Book" extra,
				// unlike the other branch.
				lIntent = new Intent(this, svViewIMEI.class);
				lIntent.putExtra("BookAppend", "sales_");
				lIntent.putExtra("Sheet", "data");
				// The type is matched ignoring case. HO, ZSM and RSM get an empty query. FFH and
				// TL both get "ffhid=" plus the stored name in double quotes, e.g. name N gives
				// ffhid="N". Any other type is filtered by uin and code.
				if(lSharedType.compareToIgnoreCase("HO")==0)
					lIntent.putExtra("Query","");
				else if(lSharedType.compareToIgnoreCase("ZSM")==0)
					lIntent.putExtra("Query","");
				else if(lSharedType.compareToIgnoreCase("RSM")==0)
					lIntent.putExtra("Query","");
				else if(lSharedType.compareToIgnoreCase("FFH")==0)
					lIntent.putExtra("Query","FFH".toLowerCase()+"id=\""+lSharedName+"\"");
				else if(lSharedType.compareToIgnoreCase("TL")==0)
					lIntent.putExtra("Query","FFH".toLowerCase()+"id=\""+lSharedName+"\"");
				else
					lIntent.putExtra("Query","uin="+lSharedCode);
				lIntent.putExtra("Columnvalues", "UIN,,Outlet Code,,Time,Main Group,Sub Group,Product,,Amount,Serial No,,,Invoice,,,,MRP,MDTIME");
				lIntent.putExtra("OnlyQuery",true);
				lIntent.putExtra("ShowEmpList",true);
				lIntent.putExtra("ShowDay",true);
				lIntent.putExtra("USECSSStyle", true);
				lIntent.putExtra("ShowButton",false);
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("ShowMyInEmpList",true);
				lIntent.putExtra("Title", "Sales Report");
			}
			else
			{
				lIntent     = new Intent(this, svViewIMEI.class);
				lIntent.putExtra("Book", "sales_"+lDay+"_"+lMonth+"_"+lYear);
				lIntent.putExtra("BookAppend", "sales_");
				lIntent.putExtra("Sheet", "data");
				// Outside department 6 the report is always filtered by the user's own code,
				// whatever the internal type.
				lIntent.putExtra("Query", "uin="+lSharedCode);
				lIntent.putExtra("Columnvalues", ",,Outlet Code,,,IMEI,Product Code,,,Response,,Accepted,Scanned,Mobile,MDTime");
				lIntent.putExtra("OnlyQuery",true);
				lIntent.putExtra("ShowEmpList",true);
				lIntent.putExtra("ShowDay",true);
				lIntent.putExtra("USECSSStyle", true);
				lIntent.putExtra("ShowButton",false);
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("ShowMyInEmpList",true);
				lIntent.putExtra("Title", "Sales Report");
			}
			startActivity(lIntent);
		}
		break; 
		case R.id.btn_option_template_3:
		{
			// The department 6 target report filters on "code=" rather than the "uin=" used
			// elsewhere.
			if(lLastDepartment==6)
			{
				Intent lIntent = new Intent(this, svViewIMEI.class);
				lIntent.putExtra("BookAppend", "targetsales_");
				lIntent.putExtra("Sheet", "data");
				lIntent.putExtra("Query","code="+lSharedCode);
				lIntent.putExtra("Columnvalues", "Code,Name,Target,Ach,Ach %");
				lIntent.putExtra("USECSSStyle", true);
				lIntent.putExtra("ShowButton",false);
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("OnlyQuery",true);
				lIntent.putExtra("Title", "Target");
				lIntent.putExtra("ShowEmpList",true);
				lIntent.putExtra("ShowMyInEmpList",true);
				lIntent.putExtra("ShowDay",false);
				startActivity(lIntent);
			}
			else
			{
				Intent lIntent=null;
				// Competition entry depends on the type: TL, in any case, opens svCompetitonTL,
				// and every other type opens svCompetitionSale.
				if(lSharedType.compareToIgnoreCase("TL")==0)
					lIntent = new Intent(this, svCompetitonTL.class);
				else  
					lIntent = new Intent(this, svCompetitionSale.class);
				startActivity(lIntent);
			}
		}
		break;
		case R.id.btn_option_template_4:
		{
			Intent lIntent; 
			if(lLastDepartment==6)
			{
				lIntent     = new Intent(this, svViewIMEI.class);
				// The daywise workbook is keyed by month and year only and read from the "DayWise"
				// sheet.
				lIntent.putExtra("Book", "daywise_current_"+lMonth+"_"+lYear);
				lIntent.putExtra("BookAppend", "daywise_current_");
				lIntent.putExtra("Sheet","DayWise");
				lIntent.putExtra("ShowDay", false);
				lIntent.putExtra("USECSSStyle", true);
				lIntent.putExtra("ShowButton",false);
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("Query", "uin="+lSharedCode);
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("OnlyQuery",true);
				lIntent.putExtra("ShowEmpList",true);
				lIntent.putExtra("ShowMyInEmpList",true);
				lIntent.putExtra("Title", "Daywise Sale");
			}
			else
			{
				lIntent     = new Intent(this, svViewIMEI.class);
				// The workbook is built from the "salesmtd_" prefix plus day, month and year.
				lIntent.putExtra("Book", "salesmtd_"+lDay+"_"+lMonth+"_"+lYear);
				lIntent.putExtra("BookAppend", "salesmtd_");
				lIntent.putExtra("Sheet", "data");
				lIntent.putExtra("ShowMyInEmpList",true);
				lIntent.putExtra("Query", "uin="+lSharedCode);
				lIntent.putExtra("Columnvalues", ",Outlet Code,Model,Price,MDTime");
				lIntent.putExtra("ShowDay",false);
				lIntent.putExtra("USECSSStyle", true);
				lIntent.putExtra("ShowButton",false);
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("OnlyQuery",true);
				lIntent.putExtra("ShowEmpList",true);
				lIntent.putExtra("Title", "Sales Report");
			}
			startActivity(lIntent);
		}
		break;
		case R.id.btn_option_template_5:
		{
			Intent lIntent     = new Intent(this, svViewIMEI.class);
			// "Rejected" sits on tile 5 in both layouts, so this case serves both departments the
			// same way.
			lIntent.putExtra("Book", "salesnonmtd_"+lDay+"_"+lMonth+"_"+lYear);
			lIntent.putExtra("BookAppend", "salesnonmtd_");
			lIntent.putExtra("Sheet", "data");
			lIntent.putExtra("ShowDay",false);
			lIntent.putExtra("USECSSStyle", true);
			lIntent.putExtra("ShowButton",false);
			lIntent.putExtra("NoSelector", true);
			lIntent.putExtra("ShowMyInEmpList",true);
			lIntent.putExtra("Query", "uin="+lSharedCode);
			lIntent.putExtra("Columnvalues", ",Outlet Code,IMEI,Message,MDTime");
			lIntent.putExtra("OnlyQuery",true);
			lIntent.putExtra("ShowEmpList",true);
			lIntent.putExtra("Title", "Sales Report");
			startActivity(lIntent);
		}
		break;
		case R.id.btn_option_template_6:
		{
			Intent lIntent     = new Intent(this, svViewIMEI.class);
			// Reads the "DayWise" sheet of a day-stamped workbook with no column list, so the
			// sheet's own columns are shown.
			lIntent.putExtra("Book", "saledaywise_"+lDay+"_"+lMonth+"_"+lYear);
			lIntent.putExtra("BookAppend", "salesreport_");
			lIntent.putExtra("Sheet","DayWise");
			lIntent.putExtra("ShowDay", true);
			lIntent.putExtra("USECSSStyle", true);
			lIntent.putExtra("ShowButton",false);
			lIntent.putExtra("NoSelector", true);
			lIntent.putExtra("Query", "uin="+lSharedCode);
			lIntent.putExtra("Columnvalues", "");
			lIntent.putExtra("OnlyQuery",true);
			lIntent.putExtra("ShowEmpList",true);
			lIntent.putExtra("Title", "Daywise Sale");
			lIntent.putExtra("ShowMyInEmpList",true);
			startActivity(lIntent);
		}
		break;
		case R.id.btn_option_template_7:
		{
			Intent lIntent     = new Intent(this, svViewIMEI.class);
			// Target report for the user's code, using a day-stamped workbook name such as
			// "target_d_m_y".
			lIntent.putExtra("Book", "target_"+lDay+"_"+lMonth+"_"+lYear);
			lIntent.putExtra("BookAppend", "target_");
			lIntent.putExtra("Sheet", "data");
			lIntent.putExtra("ShowDay",false);
			lIntent.putExtra("ShowMyInEmpList",true);
			lIntent.putExtra("Query", "uin="+lSharedCode);
			lIntent.putExtra("Columnvalues", "");
			lIntent.putExtra("ShowDay",false);
			lIntent.putExtra("USECSSStyle", true);
			lIntent.putExtra("ShowButton",false);
			lIntent.putExtra("NoSelector", true);
			lIntent.putExtra("OnlyQuery",true);
			lIntent.putExtra("ShowEmpList",true);
			lIntent.putExtra("Title", "Target");
			startActivity(lIntent);
		}
		break;
		case R.id.btn_option_template_8:
		{
			// The quiz screen takes its workbook and sheet under the keys "BookName" and
			// "SheetName", not the "Book" and "Sheet" keys used by the report screens.
			Intent lIntent                                             = new Intent(this, svQuestionAnswer.class);
			lIntent.putExtra("BookName", "salesquiz");
			lIntent.putExtra("SheetName", "TrainingEvaluation");
			this.startActivity(lIntent);
		}
		break;
		case R.id.btn_option_template_9:
		{
			// Starts the offline update screen with no extras.
			Intent lIntentUpdateOffline                                                    = new Intent(this, svOfflineUpdate.class);
			startActivity(lIntentUpdateOffline);
		}
		break;

		}
	}


}
