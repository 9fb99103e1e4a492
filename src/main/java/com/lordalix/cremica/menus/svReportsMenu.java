/*
 * Labels the report menu's buttons and, on a click, opens the matching hourly report screen with
 * extras that narrow the data to the signed-in user's role. onCreate fills the buttons through
 * setButtonText from svOptionTemplateImage. onStockMainClick reads "type" and "code" from the
 * private "com.lordalix.cremica.app" preferences, turns the type into a Level number and a Query
 * filter such as "zsmid=<code>", and sends both in the Intent with a fixed set of display flags.
 * Those preferences are the only state shared with the rest of the app, and they must already hold
 * type and code for any filter to be built.
 */
package com.lordalix.cremica.menus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.reports.svActivationReportHourly;
import com.lordalix.cremica.reports.svAttendanceReportHourly;
import com.lordalix.cremica.reports.svDeploymentReportHourly;
import com.lordalix.cremica.reports.svSalesReportHourly;
import com.lordalix.cremica.reports.svStockReportHourly;
import com.lordalix.cremica.reports.svVisitReportHourly;

public class svReportsMenu extends svOptionTemplateImage {

	svReportsMenu gReportsActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

		String lSharedType;
		/*First get all the preferences*/
		SharedPreferences instanceState = this.getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
		// A missing key yields "error", which matches no role string, so the checks below and the
		// branches in onStockMainClick treat it like an unknown type.
		lSharedType  = instanceState.getString("type", "error");
		if(lSharedType.compareToIgnoreCase("HO") != 0) {
		   if(lSharedType.compareToIgnoreCase("NH") == 0) {
		   }
		} 
		gReportsActivity = this;

	         // Each call gives a slot number, a label, a flag and an icon. onStockMainClick tells
	         // clicks apart by view id and handles btn_option_template_1 to _7 only, so the Logout
	         // and Exit labels have no branch in that method, and any other id goes to its empty
	         // default.
	         setButtonText(1,"Attendance",true,R.drawable.present);
	         setButtonText(2,"Sales",true,R.drawable.sales);
	         setButtonText(3,"Deployment",true,R.drawable.profile);
	         setButtonText(4,"Visits",true,R.drawable.currentlocation);
	         setButtonText(5,"Stock",true,R.drawable.feedback);
	         setButtonText(6,"Activations",true,R.drawable.imei);
	         setButtonText(7,"Tools",false,R.drawable.settings);
	         setButtonText(8,"Logout",false,R.drawable.logout);
	         setButtonText(9,"Exit",false,R.drawable.exit);
	}

	@Override
	public void onSaveInstanceState(Bundle exampleData) { 
		super.onSaveInstanceState(exampleData); 
	}

	/**
	 * Builds one Intent per report button and starts it at once. Each report branch follows the
	 * same order: set Book and Sheet, clear Query, let the role branch set Level and Query, then
	 * add the shared display extras and start the activity. A later putExtra with the same key
	 * replaces the earlier value, which is what lets a branch override the defaults.
	 */
	public void onStockMainClick(View view) {
	    super.onAttachedToWindow();
	    int id;
	    String lSharedType;
	    String lSharedCode;
	    /*First get all the preferences*/
		SharedPreferences instanceState = this.getSharedPreferences("com.lordalix.cremica.app", Context.MODE_PRIVATE);
		lSharedType  = null;
		lSharedCode  = null;
	    // Type and code are read only inside this check, so they stay null when no preferences
	    // object is returned.
	    if(instanceState != null) {
		lSharedCode  = instanceState.getString("code", "error");
		lSharedType  = instanceState.getString("type", "error");
		instanceState.getString("internaltype", "error");
	    }
	    /*Get the current id for the button clicked*/
	    id = view.getId(); 

	    switch (id) {
	      case R.id.btn_option_template_1:  //Attendance
		      {
		     Intent intent = new Intent(this, svAttendanceReportHourly.class);  
		     // Every report uses the "ASM" sheet. The role branches change only Level and Query,
		     // apart from the ISA branch in this case, which also replaces Book.
		     intent.putExtra("Book", "ATTENDANCE_BOOK_ID_PLACEHOLDER"); intent.putExtra("Sheet", "ASM");
		     // Query is cleared before the role checks, so a type that matches no branch, such as
		     // the "error" default, still sends an empty Query and no Level extra.
		     intent.putExtra("Query","");
		     intent.putExtra("ShowButton", false);
		     // Role checks ignore case, so "ho", "Nh" and "agm" all go to Level 2 with no filter.
		     // Only this Attendance case groups NH with HO and AGM.
		     if((lSharedType.compareToIgnoreCase("HO") == 0) || (lSharedType.compareToIgnoreCase("NH") == 0) || (lSharedType.compareToIgnoreCase("AGM") == 0)) {
		     intent.putExtra("Level", 2);
	             intent.putExtra("Query","");
		     } else if(lSharedType.compareToIgnoreCase("zsm") == 0) {                                                                                                                                                                                                                                                                                                                                                                           
		       intent.putExtra("Level", 3);
	               intent.putExtra("Query","zsmid=" + lSharedCode);
		     } else if(lSharedType.compareToIgnoreCase("ffh") == 0) {
		       intent.putExtra("Level", 4);
	               intent.putExtra("Query","asmid=" + lSharedCode);
		     } else if(lSharedType.compareToIgnoreCase("tl") == 0) {
		       intent.putExtra("Level", 5);
	               intent.putExtra("Query","tlid=" + lSharedCode);
		     } else if(lSharedType.contains("ISA")) {
		       // Only this ISA branch uses Level 6 and the "code=" key. It also replaces Book with
		       // the stored "sheetinurl" value after removing its fixed feed prefix and
		       // "/2/private/full" suffix. A stored value of the form prefix + X + suffix becomes
		       // X, and a missing key gives an empty Book.
		       intent.putExtra("Level", 6);
	               intent.putExtra("Query","code=" + lSharedCode);
	               // Level 6 is the person's own mark-in row, read from the sheetinurl book as the
	               // drill-down's View opens it.
	               intent.putExtra("Book", instanceState.getString("sheetinurl", "").replace("https://spreadsheets.google.com/feeds/list/", "").replace("/2/private/full", ""));
		     }
		     // These display extras come after the role branch, so every type, including an
		     // unmatched one, gets the same values. Their meaning is decided by the report
		     // activity that reads them.
		     intent.putExtra("CustomLoader", true);
		     intent.putExtra("Columnvalues", "");
		     intent.putExtra("Selector", "");
		     intent.putExtra("Fixed", true);
		     intent.putExtra("NoSelector", true);
		     intent.putExtra("HideCalender", true);
		     intent.putExtra("HideProfile", true);
		     intent.putExtra("HideGetData", true);
		     intent.putExtra("Title", "Attendance Summary");
		     startActivity(intent);
		      }
		     break;
	      case R.id.btn_option_template_2:  //Sales summaries
		      {
		     Intent intent = new Intent(this, svSalesReportHourly.class);  
		     intent.putExtra("Book", "SALES_BOOK_ID_PLACEHOLDER"); intent.putExtra("Sheet", "ASM");
		     intent.putExtra("Query","");
		  // In Sales only HO gets Level 2. NH and AGM match none of the branches, so they get no
		  // Level and keep the empty Query.
		  if(lSharedType.compareToIgnoreCase("HO") == 0) { 
		       intent.putExtra("Level", 2);
	               intent.putExtra("Query","");
		  } else if(lSharedType.compareToIgnoreCase("zsm") == 0) {                                                                                                                                                                                                                                                                                                                                                                           
		       intent.putExtra("Level", 3);
	               intent.putExtra("Query","zsmid=" + lSharedCode);
		  } else if(lSharedType.compareToIgnoreCase("ffh") == 0) {
		       intent.putExtra("Level", 4);
	               intent.putExtra("Query","asmid=" + lSharedCode);
		  } else if(lSharedType.compareToIgnoreCase("tl") == 0) {
		       intent.putExtra("Level", 5);
	               intent.putExtra("Query","tlid=" + lSharedCode);
		  } else if(lSharedType.contains("ISA")) {
		       // ISA shares Level 5 with tl here but filters on "uin", so the two roles send
		       // different Query keys at the same level.
		       intent.putExtra("Level", 5);
	               intent.putExtra("Query","uin=" + lSharedCode);
		  }
		     intent.putExtra("ShowButton", false);
		     intent.putExtra("CustomLoader", true);
		     intent.putExtra("Columnvalues", "");
		     intent.putExtra("Selector", "");
		     intent.putExtra("Fixed", true);
		     intent.putExtra("NoSelector", true);
		     intent.putExtra("HideCalender", true);
		     intent.putExtra("HideProfile", true);
		     intent.putExtra("HideGetData", true);
		     intent.putExtra("Title", "Sales Summary");
		     startActivity(intent);
		      }
		     break;
	      case R.id.btn_option_template_3:  //Deployments summaries
		      {
		     Intent intent = new Intent(this, svDeploymentReportHourly.class);  
		     intent.putExtra("Book", "DEPLOYMENT_BOOK_ID_PLACEHOLDER"); intent.putExtra("Sheet", "ASM");
		     intent.putExtra("Query","");
		  // Deployment has four role branches and no ISA branch, so an ISA type gets no Level and
		  // an empty Query here.
		  if(lSharedType.compareToIgnoreCase("HO") == 0) { 
		       intent.putExtra("Level", 2);
	               intent.putExtra("Query","");
		  }
		  else if(lSharedType.compareToIgnoreCase("zsm") == 0) {                                                                                                                                                                                                                                                                                                                                                                           
		       intent.putExtra("Level", 3);
	               intent.putExtra("Query","zsmid=" + lSharedCode);
		  }
		  else if(lSharedType.compareToIgnoreCase("ffh") == 0) {
		       intent.putExtra("Level", 4);
	               intent.putExtra("Query","asmid=" + lSharedCode);
		  }
		  else if(lSharedType.compareToIgnoreCase("tl") == 0) {
		       // In Deployment tl is sent at Level 4, the same as ffh, while the other reports use
		       // Level 5 for tl. The two roles are still told apart by their Query keys, "tlid"
		       // and "asmid".
		       intent.putExtra("Level", 4);
	               intent.putExtra("Query","tlid=" + lSharedCode);
		  }
		     intent.putExtra("ShowButton", false);
		     intent.putExtra("CustomLoader", true);
		     intent.putExtra("Columnvalues", "");
		     intent.putExtra("Selector", "");
		     intent.putExtra("Fixed", true);
		     intent.putExtra("NoSelector", true);
		     intent.putExtra("HideCalender", true);
		     intent.putExtra("HideProfile", true);
		     intent.putExtra("HideGetData", true);
		     intent.putExtra("Title", "Deployment Summary");
		     startActivity(intent);
		      }
		     break;
	      case R.id.btn_option_template_4:  //Visit summaries
		      {
		     Intent intent = new Intent(this, svVisitReportHourly.class);  
		     intent.putExtra("Book", "VISIT_BOOK_ID_PLACEHOLDER"); intent.putExtra("Sheet", "ASM");
		     intent.putExtra("Query","");
		  // Visit uses the same role mapping as Sales: HO at 2, zsm at 3, ffh at 4, and tl and ISA
		  // at 5.
		  if(lSharedType.compareToIgnoreCase("HO") == 0) { 
		       intent.putExtra("Level", 2);
	               intent.putExtra("Query","");
		  } else if(lSharedType.compareToIgnoreCase("zsm") == 0) {                                                                                                                                                                                                                                                                                                                                                                           
		       intent.putExtra("Level", 3);
	               intent.putExtra("Query","zsmid=" + lSharedCode);
		  } else if(lSharedType.compareToIgnoreCase("ffh") == 0) {
		       intent.putExtra("Level", 4);
	               intent.putExtra("Query","asmid=" + lSharedCode);
		  } else if(lSharedType.compareToIgnoreCase("tl") == 0) {
		       intent.putExtra("Level", 5);
	               intent.putExtra("Query","tlid=" + lSharedCode);
		  } else if(lSharedType.contains("ISA")) {
		       intent.putExtra("Level", 5);
	               intent.putExtra("Query","uin=" + lSharedCode);
		  }
		     intent.putExtra("ShowButton", false);
		     intent.putExtra("CustomLoader", true);
		     intent.putExtra("Columnvalues", "");
		     intent.putExtra("Selector", "");
		     intent.putExtra("Fixed", true);
		     intent.putExtra("NoSelector", true);
		     intent.putExtra("HideCalender", true);
		     intent.putExtra("HideProfile", true);
		     intent.putExtra("HideGetData", true);
		     intent.putExtra("Title", "Visit Summary");
		     startActivity(intent);
		      }
		     break;
	      case R.id.btn_option_template_5:  //Stock summaries
		      {
		     Intent intent = new Intent(this, svStockReportHourly.class);  
		     intent.putExtra("Book", "STOCK_BOOK_ID_PLACEHOLDER"); intent.putExtra("Sheet", "ASM");
		     intent.putExtra("Query","");
		  // Stock repeats the Sales and Visit mapping. Only the target activity, Book and Title
		  // differ.
		  if(lSharedType.compareToIgnoreCase("HO") == 0) { 
		       intent.putExtra("Level", 2);
	               intent.putExtra("Query","");
		  } else if(lSharedType.compareToIgnoreCase("zsm") == 0) {                                                                                                                                                                                                                                                                                                                                                                           
		       intent.putExtra("Level", 3);
	               intent.putExtra("Query","zsmid=" + lSharedCode);
		  } else if(lSharedType.compareToIgnoreCase("ffh") == 0) {
		       intent.putExtra("Level", 4);
	               intent.putExtra("Query","asmid=" + lSharedCode);
		  } else if(lSharedType.compareToIgnoreCase("tl") == 0) {
		       intent.putExtra("Level", 5);
	               intent.putExtra("Query","tlid=" + lSharedCode);
		  } else if(lSharedType.contains("ISA")) {
		       intent.putExtra("Level", 5);
	               intent.putExtra("Query","uin=" + lSharedCode);
		  }
		     intent.putExtra("ShowButton", false);
		     intent.putExtra("CustomLoader", true);
		     intent.putExtra("Columnvalues", "");
		     intent.putExtra("Selector", "");
		     intent.putExtra("Fixed", true);
		     intent.putExtra("NoSelector", true);
		     intent.putExtra("HideCalender", true);
		     intent.putExtra("HideProfile", true);
		     intent.putExtra("HideGetData", true);
		     intent.putExtra("Title", "Stock Summary");
		     startActivity(intent);
		      }
		     break;
	      case R.id.btn_option_template_6:  //Activation summaries
		      {
		     Intent intent = new Intent(this, svActivationReportHourly.class);  
	   	     intent.putExtra("Book", "ACTIVATION_BOOK_ID_PLACEHOLDER"); intent.putExtra("Sheet", "ASM");
		     intent.putExtra("Query","");
		  // Activation puts AGM with HO at Level 2 but leaves NH out, so NH gets no Level and an
		  // empty Query in this report.
		  if((lSharedType.compareToIgnoreCase("HO") == 0) || (lSharedType.compareToIgnoreCase("AGM") == 0)) { 
		       intent.putExtra("Level", 2);
	               intent.putExtra("Query","");
		  } else if(lSharedType.compareToIgnoreCase("zsm") == 0) {                                                                                                                                                                                                                                                                                                                                                                           
		       intent.putExtra("Level", 3);
	               intent.putExtra("Query","zsmid=" + lSharedCode);
		  } else if(lSharedType.compareToIgnoreCase("ffh") == 0) {
		       intent.putExtra("Level", 4);
	               intent.putExtra("Query","asmid=" + lSharedCode);
		  } else if(lSharedType.compareToIgnoreCase("tl") == 0) {
		       intent.putExtra("Level", 5);
	               intent.putExtra("Query","tlid=" + lSharedCode);
		  } else if(lSharedType.contains("ISA")) {
		       intent.putExtra("Level", 5);
	               intent.putExtra("Query","uin=" + lSharedCode);
		  }
		     intent.putExtra("ShowButton", false);
		     intent.putExtra("CustomLoader", true);
		     intent.putExtra("Columnvalues", "");
		     intent.putExtra("Selector", "");
		     intent.putExtra("Fixed", true);
		     intent.putExtra("NoSelector", true);
		     intent.putExtra("HideCalender", true);
		     intent.putExtra("HideProfile", true);
		     intent.putExtra("HideGetData", true);
		     intent.putExtra("Title", "Activation Summary");
		     startActivity(intent);
		      }
		     break;
	      // Tools opens svOptionsMenu with no extras and does not read the role, so every type
	      // gets the same screen.
	      case R.id.btn_option_template_7: //Tools button
		      {
			Intent intent = new Intent(this, svOptionsMenu.class);  
			startActivity(intent);
		      }
		     break;

	      // An id not listed above, including one from a button this method does not handle, ends
	      // here without starting any activity.
	      default:
		      {
		      }
		      break;
	    }
	}

}
