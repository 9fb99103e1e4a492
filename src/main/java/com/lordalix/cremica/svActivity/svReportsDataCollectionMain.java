/*
 * Shows a report menu whose option buttons each open a report screen, most of them the passport
 * report screen with its own set of intent extras. onCreate captions the inherited template
 * buttons. The onStockMainClick handler is handed the clicked button, and its view id chooses
 * which screen starts. Button ids 1 to 3 all start svReportPassport. They differ only in the cache
 * file, sheet, location number and report sheet they pass, which the receiving activity reads to
 * pick its data.
 */
package com.lordalix.cremica.svActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svOptionTemplateImage;

public class svReportsDataCollectionMain extends svOptionTemplateImage {

	/**
	 * Template buttons are captioned only after super.onCreate has returned, so the inherited
	 * setup runs before any setButtonText call.
	 */
	public void onCreate(Bundle savedInstanceState) 
	  {
	    super.onCreate(savedInstanceState);


		setButtonText(2,"TL Wise",true);
		setButtonText(3,"Store Wise",true);
		setButtonText(4,"Extra 1",false);
		setButtonText(5,"Extra 2",false);
		setButtonText(6,"Extra 3",false);
	  }

	  
	  public void onSaveInstanceState(Bundle savedInstanceState) 
	  {
	    super.onSaveInstanceState(savedInstanceState);

	  }
	  
	public void onStockMainClick(View view)
	{    	
	    super.onAttachedToWindow();
	    int    id = view.getId();
	    // Each case builds a fresh intent and starts it. A view id matching no case falls through
	    // the switch and does nothing.
	    switch(id)
	    {
	       case R.id.btn_option_template_1:
	    	   Intent intentDataColl = new Intent(this, svReportPassport.class);	        	
	    	   // These extras form one parameter set for svReportPassport: a cache file name, a
	    	   // source book and sheet, a numeric location, and a report book and sheet.
	    	   intentDataColl.putExtra("cachefile" , "rptpas.bin" );
	    	   intentDataColl.putExtra("book" , "stockmodels" );
	    	   intentDataColl.putExtra("sheet" , "passport" );
	    	   intentDataColl.putExtra("location" , 29 );
	    	   intentDataColl.putExtra("rptbook" , "report_attendance" );
	    	   // The report sheet name is built by concatenation, for example "pass" + "ffh" gives
	    	   // "passffh".
	    	   intentDataColl.putExtra("rptsheet" , "pass" + "FFH".toLowerCase() );
	    	   intentDataColl.putExtra("rptquery" , "" );
	    	   startActivity(intentDataColl);
	    	   break;

	       case R.id.btn_option_template_2:
	    	   intentDataColl = new Intent(this, svReportPassport.class);	        	
	    	   intentDataColl.putExtra("cachefile" , "rptpassss.bin" );
	    	   intentDataColl.putExtra("book" , "stockmodels" );
	    	   intentDataColl.putExtra("sheet" , "passsss" );
	    	   intentDataColl.putExtra("location" , 35 );
	    	   intentDataColl.putExtra("rptbook" , "report_attendance" );
	    	   // The same concatenation here gives "passtl". Unlike template_1, this case puts no
	    	   // rptquery extra.
	    	   intentDataColl.putExtra("rptsheet" , "pass" + "TL".toLowerCase() );
	    	   startActivity(intentDataColl);
	    	   break;
	       case R.id.btn_option_template_3:
	    	   intentDataColl = new Intent(this, svReportPassport.class);	        	
	    	   intentDataColl.putExtra("cachefile" , "rptpasst.bin" );
	    	   intentDataColl.putExtra("book" , "stockmodels" );
	    	   intentDataColl.putExtra("sheet" , "passstore" );
	    	   intentDataColl.putExtra("location" , 37 );
	    	   intentDataColl.putExtra("rptbook" , "sharedreport" );
	    	   intentDataColl.putExtra("rptsheet" , "passleft" );
	    	   startActivity(intentDataColl);
	    	   break;
	       
	       case R.id.btn_option_template_5:
	    	   // Opens this same activity class again instead of a report screen.
	    	   Intent intentReports = new Intent(this, svReportsDataCollectionMain.class);
	    	   startActivity(intentReports);
	    	   break;

	       case R.id.btn_option_template_6:
	    	   Intent intentAddMovement = new Intent(this, svQuestionAnswer.class);
	    	   startActivity(intentAddMovement);
	    	   break;
	    }
    }
}
