/*
 * Shows a menu of nine image buttons and, on a tap, opens one of several visit screens through an
 * Intent whose extras tell that screen which book, sheet, query and display options to use.
 * onCreate labels the buttons through the inherited setButtonText. onStockMainClick reads the
 * current date and the stored user code and type from the app's private preferences, then switches
 * on the tapped view's id. The Book name for the visit list and the visit map is built from the
 * current month and year, so each month reads a different book. Only ids btn_option_template_1 to
 * 6 have cases, and any other id does nothing.
 */
package com.lordalix.cremica.visits.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svOptionTemplateImage;
import com.lordalix.cremica.outlets.svMonthlyVisits;
import com.lordalix.cremica.outlets.svMyVisitsAlbum;
import com.lordalix.cremica.svDealerOrders.svDealerOrderAddress;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svUtils;
import com.lordalix.cremica.visits.svMyVisits;

public class svVisitMenu extends svOptionTemplateImage
{
	/**
	 * Points at this activity itself; it is set at the start of onCreate.
	 */
	svVisitMenu gMenuInstance;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        gMenuInstance = this;
         
        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
		String ltempDesignation = null;
		if (prefs != null) {
		       ltempDesignation = prefs.getString("type", "error");
		       int ls = prefs.getInt("department", 0);
		}
		// Each call passes the slot number, the label, a flag and the icon drawable; the flag is
		// true only for the first three slots.
		setButtonText(1,"Mark", true, R.drawable.currentlocation);
		setButtonText(2,"View", true, R.drawable.view2);
		setButtonText(3,"Monthly", true,R.drawable.calender);
		
		setButtonText(4,"Visit Map", false,R.drawable.globe);
		setButtonText(5,"All Visits", false, R.drawable.route);
		setButtonText(6,"Report", false, R.drawable.analysis);
		setButtonText(7,"All Outlets", false, R.drawable.album);
		setButtonText(8,"All Visits", false, R.drawable.report);
		
		setButtonText(9,"Visit Map", false, R.drawable.one);
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState){
        
        super.onSaveInstanceState(outState);
   }
	
	public void onStockMainClick(View v)
	{
		super.onAttachedToWindow();
		
		int id = v.getId();
		// The date parts are read once per tap, so every case builds its names from the same day,
		// month and year.
		int lDay =  svUtilities.getDay();
		String lMonth =  svUtilities.getMonth();
		int lYear =  svUtilities.getYear();
		
		SharedPreferences prefs;
		prefs = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
		String lSheetName = "" + svUtils.getAttendanceBookName(lDay)+lMonth +"_"+ lYear;
		String lBookName = "" +lDay;
		
		String lSharedCode = null;
		if (prefs != null) 
		{
		       // A missing code becomes the text "error", and case 6 puts it into its query
		       // unchanged, giving "tsmcode=error".
		       lSharedCode = prefs.getString("code", "error");
		       String lOutletType = prefs.getString("outlettype", "na");
		}
		 
		String lSharedType = null;
		// This value is only used by case 3, where it is compared with "SSS".
		lSharedType = prefs.getString("type", "error");
		
		SharedPreferences lprefs = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
		if (prefs != null) 
		{
		       String lCommand = lprefs.getString("command", "error");
		       String lLastdownloaddata = lprefs.getString("lastupdatelogin", "0");
		       int ls = prefs.getInt("department", 0);
		}
		
		String lBook, lSheet;
		switch (id) {
		/* Mark a visit */
		case R.id.btn_option_template_1:
		{
			// The address screen is told through TargetView that it was opened to mark a visit.
			Intent gComboActivity = new Intent(this, svDealerOrderAddress.class);
    		gComboActivity.putExtra("TargetView", "Visit");
    	 	startActivity(gComboActivity);
    	 	
    	 	break;
		}
		
		/* My visits */
		case R.id.btn_option_template_2:
		{
			 // For a month string m and a year y, the book name is "storelocation_m_y"; case 4
			 // builds the same name, so both screens read the same month's data.
			 lBook = "storelocation_" +lMonth+"_"+ lYear;
			 lSheet= "data";
		    	 Intent gComboActivity = new Intent(this, svMyVisits.class);
		    	 gComboActivity.putExtra("Book",lBook);
		    	 gComboActivity.putExtra("Sheet",lSheet);
		    	 gComboActivity.putExtra("Query", "date=");
		    	 // The names are comma separated, and some commas have nothing between them, so
		    	 // splitting this string gives blank entries at those positions.
		    	 gComboActivity.putExtra("Columnvalues", "UIN,Date,Time,Outlet,Outlet Code,Distributor,Microdistributor,Outlet Target,Counter Vol,Counter Value,Order,Total,Remarks,Dealer Remarks,Address,Location,IMEI,Stock,Total Stock,,ISA Satisfaction,,Purpose,,,,,,,,MDTime");
		    	 gComboActivity.putExtra("Title", "My Visits");
		    	 gComboActivity.putExtra("SingleMap",false);
		    	 gComboActivity.putExtra("Selector","Date");
		    	 gComboActivity.putExtra("ShowEmpList", true);
		    	 gComboActivity.putExtra("ShowMyInEmpList", true);
		    	 gComboActivity.putExtra("CustomLoader", true);
		    	 gComboActivity.putExtra("ShowDay", true);
		    	 gComboActivity.putExtra("Fixed", true);
		    	 gComboActivity.putExtra("NoSelector", true);
		    	gComboActivity.putExtra("USECSSStyle",true);
		    	gComboActivity.putExtra("ShowButton",false);
		    	startActivity(gComboActivity);
	    	 break;
		}
		
		/* Monthly visits */
		case R.id.btn_option_template_3:
		{
			lBook = "";
			 lSheet= "";
		    	 Intent gComboActivity = new Intent(this, svMonthlyVisits.class);
		    	 gComboActivity.putExtra("Book",lBook);
		    	 gComboActivity.putExtra("Sheet",lSheet);
		    	 gComboActivity.putExtra("Query", "");
		    	 gComboActivity.putExtra("Columnvalues", "");
		    	 // compareToIgnoreCase gives 0 only on a case-insensitive match, so "SSS" or "sss"
		    	 // gets the Month selector and no Fixed extra, while every other type gets Fixed
		    	 // true and the Day selector.
		    	 if(lSharedType.compareToIgnoreCase("SSS")!=0)
		    	 {
		    		 gComboActivity.putExtra("Fixed", true);
			    	 gComboActivity.putExtra("Selector","Day");
		    	 }
		    	 else
		    	 {
			    	 gComboActivity.putExtra("Selector","Month");
		    	 }
		    	 
		    	gComboActivity.putExtra("Title", "Monthly Visits");
		    	startActivity(gComboActivity);
	    	 break;
		}
		/* Visit map */
		case R.id.btn_option_template_4:
		{
			 lBook = "storelocation_" +lMonth+"_"+ lYear;
			 lSheet= "data";
		    	 Intent gComboActivity = new Intent(this, svMyVisits.class);
		    	 gComboActivity.putExtra("Book",lBook);
		    	 gComboActivity.putExtra("Sheet",lSheet);
		    	 gComboActivity.putExtra("Query", "date=");
		    	 gComboActivity.putExtra("Columnvalues", "");
	    		 gComboActivity.putExtra("Selector","Day ");
		    	gComboActivity.putExtra("Title", "My Visits");
		    	// The extras differ from case 2 mainly in SingleMap being true here and false
		    	// there, with the same book and sheet.
		    	gComboActivity.putExtra("SingleMap", true);
		    	startActivity(gComboActivity);
	    	 break;
		}
		/* Monthly visit report album */
		case R.id.btn_option_template_5:
		{
			// The album gets an empty book, sheet and query, and Graphical is true, unlike the
			// report in case 6.
			Intent gComboActivity = new Intent(this, svMyVisitsAlbum.class);
	    	gComboActivity.putExtra("Book","");
		    gComboActivity.putExtra("Sheet","");
		    gComboActivity.putExtra("Query", "");
		    gComboActivity.putExtra("Columnvalues","");
		    gComboActivity.putExtra("Selector","Date");
		    gComboActivity.putExtra("OnlyQuery", true);
		    gComboActivity.putExtra("Fixed", false);
		    gComboActivity.putExtra("Graphical", true);
		    
    		gComboActivity.putExtra("SecondSelector",false);
    		gComboActivity.putExtra("SecondSelectorName","Type");
		    gComboActivity.putExtra("Title", "Monthly Visit Report");
		    startActivity(gComboActivity);
		   break;
		}
		/* Month-to-date visit report */
		case R.id.btn_option_template_6:
		{
			Intent gComboActivity = new Intent(this, svReportCombo.class);
	    	gComboActivity.putExtra("Book","mtd_visit_report");
		    gComboActivity.putExtra("Sheet","data");
		    // The fixed month-to-date book is filtered down to rows for the signed-in user's code.
		    gComboActivity.putExtra("Query", "tsmcode=" + lSharedCode);
		    gComboActivity.putExtra("Columnvalues","");
		    gComboActivity.putExtra("Selector","Date");
		    gComboActivity.putExtra("OnlyQuery", true);
		    gComboActivity.putExtra("Fixed", false);
		    gComboActivity.putExtra("Graphical", false);
		    
    		gComboActivity.putExtra("SecondSelector",false);
		    gComboActivity.putExtra("Title", "Visit Report");
		    startActivity(gComboActivity);
		   break;
		}
		
		}
	}
}
