/*
 * Shows one record fetched from the server as a two-column label and value table. onCreate reads
 * the book, sheet, query and selector from the launching intent or from saved state, and fills a
 * read-only code field from shared preferences. The update button starts loadStockData on a worker
 * thread, which queries svMobileServer with the query plus that code and fills gValues. Progress
 * and the table build come back as messages to gMessageHandler, which is created on the UI thread.
 * onSaveInstanceState stores the same four strings that onCreate restores.
 */
package com.lordalix.cremica.svActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.svUITemplateBlank;

import java.util.ArrayList;
import java.util.List;

public class svDataViewerProfile extends svUITemplateBlank
{

 protected svTable            mStockViewTable;
 /**
  * Each load clears and refills both lists; only gValues is read when the table is built, one row
  * per entry.
  */
 protected List<String>       gHeaderValues = new ArrayList<String>();
 protected List<String>       gValues       = new ArrayList<String>();

 String                       gSheetName;
 String                       gBookname;
 String                       gQuery;
 svDataViewerProfile          gUpdateActivity;

 @Override
 public void onCreate(Bundle savedInstanceState)
 {

  super.onCreate(savedInstanceState);
  setContentView(R.layout.sv_layout_table_fixed);
  createMessageHandler();
  mMessenger = new Messenger(gMessageHandler);
  gUpdateActivity = this;

  mStockViewTable = new svTable(gUpdateActivity, 100,
          R.id.layout_stock_table);

  final SharedPreferences gLogedIN = this.getSharedPreferences(
          "com.lordalix.cremica.app", 0);

  String     lSharedCode      = null;
  String     lSharedType      = null;
  String     lSharedOutletCode= null;

  // Login details in this preferences file supply the code shown in the field; a missing key falls
  // back to "error".
  if (gLogedIN != null)
  {
   lSharedType = gLogedIN.getString("type", lSharedType);
   lSharedCode = gLogedIN.getString("code", "error");
   lSharedOutletCode=gLogedIN.getString("outletcode", "error");

  }

  final Button lNextBtn = (Button) findViewById(R.id.btn_stock_update);
  lNextBtn.setText("Get Data");

  if (savedInstanceState == null)
  {
   Intent  gIntent   = getIntent();
   Bundle  lExtra    = gIntent.getExtras();
   gBookname = lExtra.getString("Book");
   gSheetName      = lExtra.getString("Sheet");
   gQuery      = lExtra.getString("Query");

   String gEntity    = lExtra.getString("Selector");



   final TextView lViewText = (TextView) findViewById(R.id.TextView01);
   lViewText.setText(gEntity);
   EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);

   // A selector starting with "OUT" in any case, such as "Outlet", shows the stored outlet code;
   // any other selector shows the stored code.
   if (gEntity.toUpperCase().startsWith("OUT"))
    lMessageBox.setText(lSharedOutletCode);
   else 
    lMessageBox.setText(lSharedCode);

    // The field cannot take focus, so the user cannot type a different code to send with the
    // query.
    lMessageBox.setFocusable(false);


  } else if (savedInstanceState != null)
  {
   // Restores the strings written by onSaveInstanceState, where the selector was read back from
   // TextView01.
   gBookname = savedInstanceState.getString("Book");
   gSheetName      = savedInstanceState.getString("Sheet");
   gQuery      = savedInstanceState.getString("Query");

   String gEntity    = savedInstanceState.getString("Selector");

   final TextView lViewText = (TextView) findViewById(R.id.TextView01);
   lViewText.setText(gEntity);
   EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);

   if (gEntity.toUpperCase().startsWith("OUT"))
    lMessageBox.setText(lSharedOutletCode);
   else 
    lMessageBox.setText(lSharedCode);

    lMessageBox.setFocusable(false);

  }
 }

 protected void startLoading()
 {
  // The server call runs off the UI thread; its results reach the screen only through handler
  // messages.
  Thread t = new Thread(new Runnable() {
   @Override
   public void run()
   {
    loadStockData();
   }
  });
  t.start();
 }

 private void loadStockData()
 {

  try
  {
   // Clearing first stops values from an earlier load from being shown again.
   gHeaderValues.clear();
   gValues.clear();

   EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
   String   lOutletCode = lMessageBox.getText().toString();

   // A code starting with a digit is appended bare, otherwise it is wrapped in double quotes: for
   // a query ending in code=, "123" gives code=123 and "AB1" gives code="AB1". An empty code makes
   // charAt(0) throw, which is handled by the catch below.
   if (Character.isDigit(lOutletCode.charAt(0)))
   {
    // Any return value other than 1 counts as failure and returns before the table update is
    // requested.
    if (svMobileServer.getDatafromServer(mMessenger, gBookname, gSheetName,
            (gQuery + lOutletCode), gHeaderValues, gValues, "",
            false, "") != 1)
    {
     sendhandlerMessage(1, "Unable to get data.");
     return;
    }
   } else
   {
    if (svMobileServer.getDatafromServer(mMessenger, gBookname, gSheetName,
            (gQuery + "\"" + lOutletCode + "\""), gHeaderValues, gValues, "",
            false, "") != 1)
    {
     sendhandlerMessage(1, "Unable to get data.");
     return;
    }
   }

   sendhandlerMessage(1, "Data Extracted..Adding to UI...");


   sendhandlerMessage(1, "Initializing Input Form.");
   // Code 2 asks the handler to build the table from gValues on the UI thread.
   sendhandlerMessage(2, "update");

  } 
  catch (Exception e)
  {
   // Every exception, including the empty-code case, ends with this single status text.
   sendhandlerMessage(1, "Unable to load data.Poor connectivity.");
  }

 }

 @Override
 public void onSaveInstanceState(Bundle savedInstanceState)
 {
  TextView lViewText = (TextView) findViewById(R.id.TextView01);
  String lSelector = lViewText.getText().toString();

  savedInstanceState.putString("Book", gBookname);
  savedInstanceState.putString("Sheet", gSheetName);
  savedInstanceState.putString("Query", gQuery);
  savedInstanceState.putString("Selector", lSelector);


  super.onSaveInstanceState(savedInstanceState);
 }

 private void createMessageHandler()
 {

  gMessageHandler = new Handler() {

   @Override
   public void handleMessage(Message msg)
   {
    final Bundle lData = msg.getData();
    // arg1 selects the action: 1 shows the "message" string as status, and 2 builds the table.
    switch (msg.arg1)
    {
    case 1:
     sendStatusMessage((String) lData.getString("message"));
     break;
    case 2:
    {
     // The labels are split on commas without trimming, so most keep a leading space; there are 51
     // labels, indexes 0 to 50.
     String[] lHesders = "Code, Type, Zone, State,  Branch, Tier, RAG, Funding, WeekOff, RSM Name, Name, Band,Outlet Code, HO ID, Outlet Name, Outlet Type, Marital Status, Mobile, Email, TL, Gender, TL Code, Education, Experience, Date of Birth, Date of Joining, Tshirt Size, ASM,ZSM, Children,   Mother, Spouse, Pan Card No, Status, Father DOB, FFH, Father's Name, Address, ESI, PF Number, Salary Transfer, Bank Name, Acoount Number, IFSC, DOL, Cancelled Check, Version, IMEI1, IMEI2, Tier Salary, Md Time".split(",");

     //Populate the table with data
     for (int i = 0; i < gValues.size(); i++)
     {
      // Index 49 is the " Tier Salary" position, and that value is left out of the table.
      if(i==49)
       continue;
      mStockViewTable.createRow();
      try
      {
       // A value past index 50 has no label; the array index exception puts an empty label cell
       // there instead.
       mStockViewTable.addView(lHesders[i], Color.BLACK);
      } catch (Exception e)
      {
       mStockViewTable.addView("", Color.BLACK);

      }
      mStockViewTable.addGravityView(gValues.get(i), Color.BLACK, Gravity.LEFT);

      mStockViewTable.addRow();
     }

     sendhandlerMessage(1, "Ready....");

    }
     break;
    }
   }
  };
 }

 /* Click handler for the buttons on this screen */
 public void onStockMainClick(View view)
 {

  super.onAttachedToWindow();

  int lMenuSelection = view.getId();
  switch (lMenuSelection)
  {
  // Only the update button is handled, and each press starts a new load.
  case R.id.btn_stock_update:
  {
   startLoading();
  }

   break;
  }

 }

 @Override
 protected void onDestroy()
 {
  super.onDestroy();
 }

}
