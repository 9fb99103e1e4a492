/*
 * Collects a dealer order from a product spinner and a quantity box, shows it as an editable HTML
 * table with SGST/CGST totals, and passes it on to the dealer view screen. The superclass loads
 * the product list on a worker thread and fills the spinner through a static Handler that picks
 * its action from msg.arg1. Worker threads and the WebView JavaScript bridge reach views only
 * through sendhandlerMessage or runOnUiThread. Each order line is a '--'-joined string in
 * gQuantityList. Adding, deleting or editing a line changes that list and then posts code 35,
 * which rebuilds the table and recomputes gTotal. Submitting checks GPS state, stores the order
 * text and totals in SharedPreferences, then starts svDealerVM and finishes.
 */
package com.lordalix.cremica.ttsys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svHTMLTable;
import com.lordalix.cremica.svDealerOrders.svDealerVM;
import com.lordalix.cremica.userdata.svGPSData;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.utils.svSharedPref;
import com.lordalix.cremica.utils.svUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class svTTDealerOrder  extends svTTSearchActivity {
	
	List<String> gStringValues = new ArrayList<String>();
	List<String> gHeaderValues = new ArrayList<String>();
	boolean bValidating;
	Messenger mMessenger;
	/**
	 * Static, so worker threads and other methods can post to it; onCreate replaces it, so it
	 * serves the instance that was created last.
	 */
	private static Handler gMessageHandler;
	svTTDealerOrder mMarkActivity;
	/**
	 * Each entry is the spinner text plus '--' and the quantity; fields are read elsewhere as 0
	 * product, 1 price, 2 HSN, 3 tax percent and 4 quantity.
	 */
	List<String> gQuantityList = new ArrayList<String>();
	List<String> gQuantityStock = new ArrayList<String>();
	/**
	 * Stops add and submit work from overlapping; it is set and cleared on worker threads, and
	 * OnMarkStoreOptions ignores taps while it is set.
	 */
	boolean bIsAdding;
	protected svHTMLTable mStockTable;
	protected svHTMLTable mStockViewTable;
	int gSelectModeSales;
	String	gAutoOutlet;
	/**
	 * Grand total including both taxes, as last computed by getFormattedOrder; saved on submit as
	 * doordertotal.
	 */
	String gTotal;
	String gStockTotal;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_layout_dealer_order_tt);
		// The handler must exist before anything posts to it and before the Messenger that wraps
		// it is built.
		createMessageHandler();
		bValidating = false;
		bIsAdding = false;
		mMessenger = new Messenger(gMessageHandler);
		mMarkActivity = this;	
		mLastClickTime= 0L;	
    	mStockViewTable = new svHTMLTable(mMarkActivity, R.id.layout_stock_table);
    	mStockTable = new svHTMLTable(mMarkActivity, R.id.layout_stock_table);
    	
    	

		sendStatusMessage("Getting Product List...");

    	gLocationValues.clear();

		// Set before InitializeStoreList, which uses it as the server book name and in the .bin
		// name.
		gProductListPath = "products";

		Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_asset_assetname);

		String lMovementTypes[] = { "" };

		ArrayList<String> lMovementList = new ArrayList<String>();
		lMovementList.addAll(Arrays.asList(lMovementTypes));

		List<String> lAssetList = new ArrayList<String>();

		// Starts empty; message code 2 appends products to this adapter as they load.
		ArrayAdapter<String> mAssetNameAdapter = new ArrayAdapter<String>(
				this, R.layout.sv_layout_attendance_report_listview_row,
				lAssetList);

		try {
			spinnerAssetName.setAdapter(mAssetNameAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		svSharedPref lPref = new svSharedPref(this);

		lPref.getType();
	
		// An empty filter loads every product.
		InitializeStoreList("");	
	}
	/**
	 * Builds one line per entry as a 1-based index, '--', then the stored entry, e.g.
	 * '1--Soap--50--1234--18--3'. An empty list gives an empty string, which AddStorelStoreVisit
	 * treats as no order.
	 */
	private String getSimpleFormattedOrder() {
		
		String lHTML;
		lHTML  = "";

		double lAllTotal;
		lAllTotal = 0;
		
		for (int i=0; i<gQuantityList.size(); i++) {
			String[] lOrder = gQuantityList.get(i).split("--");

			lHTML = lHTML + (i+1) + "--" + gQuantityList.get(i);
			int lTotal;
			lTotal = svUtils.toINT(lOrder[1]) * svUtils.toINT(lOrder[4]);
			lHTML = lHTML + "\n";
			lAllTotal = lAllTotal + lTotal;
		}
	
		return lHTML;
		
	}
	/**
	 * Same text layout as getSimpleFormattedOrder but over gQuantityStock; the sum of field 1
	 * times field 2 is posted as status and kept in gStockTotal.
	 */
	private String getSimpleFormattedOrderStock() {
		
		String lHTML;
		lHTML  = "";

		double lAllTotal;
		lAllTotal = 0;
		
		for (int i=0; i<gQuantityStock.size(); i++) {
			String[] lOrder = gQuantityStock.get(i).split("--");

			lHTML = lHTML + (i+1) + "--" + gQuantityStock.get(i);
			int lTotal;
			lTotal = svUtils.toINT(lOrder[1]) * svUtils.toINT(lOrder[2]);
			lHTML = lHTML + "\n";
			lAllTotal = lAllTotal + lTotal;
		}
	
		sendhandlerMessage(1, "Total : " + lAllTotal);
		gStockTotal = lAllTotal + "";
	
		return lHTML;
		
	}
	/**
	 * Reads the quantity and the selected product on a worker thread, appends 'product--quantity'
	 * to gQuantityList, then posts code 35 so the table is rebuilt on the UI thread. A blank
	 * quantity or the 'Please Select' entry stops without adding. Any exception, such as having no
	 * selected item, is shown as status. bIsAdding is reset on every exit path.
	 */
	protected void addProductToArray() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				sendhandlerMessage(1, "Validating...");

				if (!bIsAdding) {
					bIsAdding = true;
					
					EditText lQuantityText = (EditText) findViewById(R.id.txteditmark_quantity);
					
					String lQuantity = lQuantityText.getText().toString().trim();

					if (lQuantity.length() < 1) {
						sendhandlerMessage(1, "Please enter Quantity.");
						bIsAdding = false;
					} else {
						SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
	   					if (prefs != null) {
	   						prefs.getString("code", "error");
	   					}
						
						String lProductCode;
						try {
							Spinner lSpinProductName = (Spinner) findViewById(R.id.spin_asset_assetname);
							lProductCode = lSpinProductName.getSelectedItem().toString();
			
							if (lProductCode.compareToIgnoreCase("Please Select")==0 ) {
								sendhandlerMessage(1, "Please enter ProductCode.");
								bIsAdding = false;
								return;
							}
						} catch (Exception e) {
							sendhandlerMessage(1, "Error : " + e.getMessage());
							bIsAdding = false;
							return;
						}
						// Example: spinner text 'Soap--50--1234--18' with quantity '3' is stored
						// as 'Soap--50--1234--18--3'.
						gQuantityList.add(lProductCode + "--" + lQuantity);
				        sendhandlerMessage(35,"");

						bIsAdding = false;
					}
				} 
			}
		});

		t.start();
	}
	/**
	 * Rebuilds the table from gQuantityList on each call and returns it as a full HTML page. The
	 * HSN, quantity and price cells carry performClick links whose argument is
	 * 'index##Delete|Quantity|Price##current value', which processClick decodes.
	 */
	private String getFormattedOrder() {
		
		mStockViewTable.reset();
		
		mStockViewTable.createRow();
		mStockViewTable.addHView("HSN", Color.BLACK);
		mStockViewTable.addHView("Product", Color.BLACK);
		mStockViewTable.addHView("Qty", Color.BLACK);
		mStockViewTable.addHView("Price", Color.BLACK);
		mStockViewTable.addHView("Total", Color.BLACK);
		
		mStockViewTable.addRow();
		double lAllTotal;
		double lAllSGST;
		lAllSGST = 0;
		double lAllCGST;
		lAllCGST = 0;
		lAllTotal = 0;
		for (int i=0; i<gQuantityList.size(); i++) {
			String[] lOrder = gQuantityList.get(i).split("--");

			mStockViewTable.createRow();
			
			mStockViewTable.addInterfaceLView(lOrder[2], "performClick", i + "##Delete##" + lOrder[2]);
			mStockViewTable.addView(lOrder[0], Color.BLACK);
			mStockViewTable.addInterfaceLView(lOrder[4], "performClick", i + "##Quantity##" + lOrder[4]);
			mStockViewTable.addInterfaceLView(lOrder[1], "performClick", i + "##Price##" + lOrder[1]);
			int lTotal;
			lTotal = svUtils.toINT(lOrder[1]) * svUtils.toINT(lOrder[4]);
			mStockViewTable.addView(lTotal + "", Color.BLACK);
			
			mStockViewTable.addRow();
			// The tax field is split evenly into SGST and CGST. Example: price 50, quantity 3 and
			// rate 18 give a line total of 150, SGST 13.5 and CGST 13.5.
			lAllSGST = lAllSGST + svUtils.toINT(lOrder[3])/2.0 * lTotal /100 ;
			lAllCGST = lAllCGST + svUtils.toINT(lOrder[3])/2.0 * lTotal /100 ;
			lAllTotal = lAllTotal + lTotal;
		}
		// The grand total adds both taxes, e.g. 150 + 13.5 + 13.5 = 177.0.
		lAllTotal = lAllTotal + lAllCGST + lAllSGST;
		
		mStockViewTable.createRow();
		mStockViewTable.addView("", Color.BLACK);
		mStockViewTable.addView("", Color.BLACK);
		mStockViewTable.addView("", Color.BLACK);
		mStockViewTable.addView("SGST", Color.BLACK);
		mStockViewTable.addView(lAllSGST + "", Color.BLACK);
		
		mStockViewTable.addRow();
		mStockViewTable.createRow();
		mStockViewTable.addView("", Color.BLACK);
		mStockViewTable.addView("", Color.BLACK);
		mStockViewTable.addView("", Color.BLACK);
		mStockViewTable.addView("CGST", Color.BLACK);
		mStockViewTable.addView(lAllCGST + "", Color.BLACK);
		mStockViewTable.addRow();
		mStockViewTable.createRow();
		mStockViewTable.addView("", Color.BLACK);
		mStockViewTable.addView("", Color.BLACK);
		mStockViewTable.addView("", Color.BLACK);
		mStockViewTable.addView("Total", Color.BLACK);
		mStockViewTable.addView(lAllTotal + "", Color.BLACK);
		mStockViewTable.addRow();
		sendhandlerMessage(1, "Total : " + lAllTotal);
		// Kept so AddStorelStoreVisit can save the total that was shown last.
		gTotal = lAllTotal + "";
	
		mStockViewTable.closetable();
		String html = "<html><body>" + mStockViewTable.getData() + "</Body></HTML>";
		System.out.println("html " + html);
		return html;
	}
	/**
	 * Submits the order. If GPS is off, an SMS goes out through svUtilities. If getNWGPSEnabled is
	 * false, a dialog asks for high accuracy. Otherwise a worker thread checks the fix and the
	 * saved login before storing the order.
	 */
	public void AddStorelStoreVisit () {
		
		if (!getGPSEnabled()) {
			svUtilities.sendSMS(mMarkActivity, "Head office", "Please switch on your GPS.");
		} else if (!getNWGPSEnabled()) {
			sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
		} else if (!bIsAdding) {
			
			Thread t1= new Thread(new Runnable() { 
				public void run() {
					try {
						
						svGPSData lGPSdata = new svGPSData();
						
						getGPSLocation(lGPSdata);
						
						// An accuracy of zero is taken as no usable fix.
						if (lGPSdata.getAccuracy() == 0) {
							sendhandlerMessage(1, "Accuracy is zero.Check GPS and try again.");
							return;
						} else if (svUtils.isMockSettingsON(mMarkActivity)) {
							sendhandlerMessage(17, "Please switch off MOCK settings from Settings -> Developer Option.This can be used for marking Fake GPS Locations and hence is not supported.");
							return;
						} else {
							
							bIsAdding = true;
							
							svUtils.getIMEIofDevice(mMarkActivity);
	   					
		   					SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app",Context.MODE_PRIVATE);
		   					String lSharedCode = null;
		   					
		   					if (prefs != null) {
		   						lSharedCode = prefs.getString("code", "error");
		   					    prefs.getString("name", "error");
		   					    prefs.getString("apm", "error");
		   					    prefs.getString("type", "error");
		   					}

		   					// 'error' is the default returned when no code is saved, so it signals
		   					// a missing login value.
		   					if (lSharedCode.compareToIgnoreCase("error")==0) {
		   						sendhandlerMessage(16, "Please logout and login again.Your system needs some updated values.");
		   						bIsAdding = false;
		   						return;
		   					} else if (getSimpleFormattedOrder().length() ==0) {
		   						sendhandlerMessage(16, "Add atleast one order.Add quantity zero if no order.");
		   						bIsAdding = false;
		   						return;
		   					} else {
		   						SharedPreferences.Editor editor = prefs.edit();
		   					    editor.putString("docompleteorder",  getSimpleFormattedOrder());
		   					    editor.putString("doordertotal",  gTotal);

		   					    // getSimpleFormattedOrderStock sets gStockTotal, so it must run
		   					    // before the next line reads it.
		   					    editor.putString("docompletestock",  getSimpleFormattedOrderStock());
		   					    editor.putString("dostocktotal",  gStockTotal);
		   					    // commit writes synchronously, so the values are stored before the
		   					    // next screen starts.
		   					    editor.commit();
		   					    
		   					    bIsAdding = false;

		   						// Passes an empty outlet; this also finishes the current activity.
		   						showDealerOrder("");
		   					}
	   					}
					} catch (Exception e){
						sendhandlerMessage(1, "Unable to Add order." + e.getMessage());
						bIsAdding = false;
					}
					sendhandlerMessage(6, "");
				}
			});
			t1.start();
						
		}
	}
	
	/**
	 * Click handler for the add and next buttons. Taps within 1000 ms of the last accepted one are
	 * dropped, and nothing runs while bIsAdding is set.
	 */
	public void OnMarkStoreOptions(View view) {
		super.onAttachedToWindow();
	    int id = view.getId();
		if( SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			return;
		}
		mLastClickTime= SystemClock.elapsedRealtime();
	    if (!bIsAdding) {
		    switch (id) {
		        case R.id.btn_add_order:
		        	addProductToArray();			        	
		        	break;
		        case R.id.btn_next_step:
		        	AddStorelStoreVisit();
		        	break;
		    }	    	
	    }
	}
	
	/**
	 * Opens svDealerVM with the outlet master query extras and finishes this screen, so pressing
	 * back does not return to the order.
	 */
	void showDealerOrder(String pOutlet) {
		
		Intent lIntent = new Intent(this, svDealerVM.class);

		lIntent.putExtra("Book", "outletmaster");
		lIntent.putExtra("Sheet", "data");
		lIntent.putExtra("Query", "TL".toLowerCase()+"=");
		lIntent.putExtra("Columnvalues", "");
		lIntent.putExtra("Selector", "Name ");
		lIntent.putExtra("Outlet", pOutlet);
		lIntent.putExtra("Title", "Outlet List");

		startActivity(lIntent);
		finish();
		
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);		
	}
	/**
	 * Creates the handler on the calling thread's looper, which is the UI thread when called from
	 * onCreate. msg.arg1 picks the action and the text comes from the 'message' bundle key: 1 sets
	 * status text, 2 adds a spinner item, 3 selects the first item, 8 or 9000 empties the spinner,
	 * 16 and 17 show dialogs, and 35 re-renders the order table.
	 */
	private void createMessageHandler() {
		
		gMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle lData;
				lData = msg.getData();
				switch (msg.arg1) {
					case 1:
						sendStatusMessage(lData.getString("message"));
						break;
					case 2:
						Spinner lAssetName = (Spinner) findViewById(R.id.spin_asset_assetname);
						((ArrayAdapter<String>) lAssetName.getAdapter()).add(lData.getString("message"));
						
						break;
					case 3:
						lAssetName = (Spinner) findViewById(R.id.spin_asset_assetname);
						lAssetName.setSelection(0);
						
						break;
					case 8:
					// 9000 is the superclass's CLEAR_OUTLET_LIST, posted before a fresh product
					// load.
					case 9000: 
						// Replace the product spinner's adapter with an empty list.
						List<String> arrayFinalList = new ArrayList<String>();
						
						try{
							Spinner spinnerAssetName = (Spinner) findViewById(R.id.spin_asset_assetname);
							ArrayList<String> lStatusList = new ArrayList<String>();
							lStatusList.addAll(arrayFinalList);
							
							ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(
									mMarkActivity, R.layout.sv_layout_attendance_report_listview_row, lStatusList);
							
							spinnerAssetName.setAdapter(mStatusAdapter);
						} catch (Exception e) {
							System.out.println("on query submit: ");
						}

						break;
					case 16:
						svUtils.dialogBoxNormal(mMarkActivity, lData.getString("message"));
						break;
					case 17:
						svUtils.dialogBox(mMarkActivity, lData.getString("message"), 3);
						break;
					case 35:
						
						String html = getFormattedOrder();
			 	        // Passing the page as base64 means '#' and '%' in the markup need no
			 	        // escaping for loadData.
			 	        String encodedHtml = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
			 	        
			 	        WebView mWebview = (WebView) findViewById(R.id.webViewDataOrder);
			 	        mWebview.getSettings().setJavaScriptEnabled(true); // enable javascript		
			 	        
				 	    // Exposed to page script as 'ok'. JavaScript bridge calls arrive on a
				 	    // background thread, so the click is moved to the UI thread before any
				 	    // dialog is shown.
				 	    mWebview.addJavascriptInterface(new Object()
				 	    {
				 	        @JavascriptInterface
				 	        public void performClick(final String pPath)
				 	        {
				 	        	mMarkActivity.runOnUiThread(new Runnable() {
				 	        		public void run() {
				 	        			processClick(pPath);
				 	        		}
				 	        	});
				 	        }
				 	    }, "ok");
						
			 	        mWebview.loadData(encodedHtml, "text/html; charset=utf-8", "base64");

					default:
						break;
				}
			}
		};

	}
/**
 * Decodes 'index##kind##value' from a table link: Delete asks for confirmation, and any other kind
 * opens an edit box.
 */
protected void processClick(String pParam) {
    	
    	gSelectModeSales = 1;
    	
    	String[] lSplitData = pParam.split("##");
    	
    	if (lSplitData[1].compareToIgnoreCase("Delete")==0) {
    		showYesNo(mMarkActivity, pParam);
    	} else {
        	showInputBox(mMarkActivity, pParam);
    	}
    }
    
    public void showYesNo(Context pContext, final String pPrompt) {
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
    	
        builder.setTitle("Are you sure you want to delete ?");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
        		onDeleteProduct(pPrompt);
    	    }
        });
        
    	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	        dialog.cancel();
    	    }
    	});

        builder.show();    	
	}
    /**
     * Removes the entry at the index carried in the link and re-renders, which renumbers the links
     * of the remaining rows.
     */
    public void onDeleteProduct(String pSource) {
    	int lPos;
    	String[] lArray = pSource.split("##");
    	
    	lPos = svUtils.toINT(lArray[0]);
    	
    	gQuantityList.remove(lPos);
    	
    	sendhandlerMessage(35,"");
    	
    }
	/**
	 * The title is the field kind and the text starts as its current value; OK passes the new text
	 * and the original link argument to onInputBoxOk.
	 */
	public void showInputBox(Context pContext, final String pPrompt) {
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
		
    	String[] lSplitData = pPrompt.split("##");
        builder.setTitle(lSplitData[1]);

        // Set up the input
        final EditText input = new EditText(pContext);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setText(lSplitData[2]);
        input.setMinLines(1);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	    	

    	        String text = input.getText().toString();
        		onInputBoxOk(text,pPrompt);
    	    }
        });
    	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	        dialog.cancel();
    	        onInputBoxCancelled();
    	    }
    	});

        builder.show();    	
	}
    protected void onInputBoxCancelled() {
    
    }
    /**
     * Rebuilds the entry at the link's index with one field replaced. Quantity replaces the last
     * field, so 'Soap--50--1234--18--3' with 5 becomes 'Soap--50--1234--18--5'. Price replaces
     * field 1, so with 60 it becomes 'Soap--60--1234--18--3'. The new text is stored as typed, and
     * then the table is re-rendered.
     */
    protected void onInputBoxOk(String pNewValue, String pSource) {
    	
    	
    	String[] lSplitData = pSource.split("##");
    	
    	String[] lOrder = gQuantityList.get(svUtils.toINT(lSplitData[0])).split("--");
    	
    	
    	String lNewOrder = "";
    	
    	lNewOrder = lOrder[0];
    	
    	if (lSplitData[1].compareToIgnoreCase("Quantity")==0) {
    		
    		for (int i = 1; i< lOrder.length-1;i++) {
    			lNewOrder = lNewOrder + "--" + lOrder[i];
    		}
    		lNewOrder = lNewOrder + "--" + pNewValue;
    		
    	} else if (lSplitData[1].compareToIgnoreCase("Price")==0) {
    		
    		for (int i = 1; i< lOrder.length;i++) {
    			if (i==1) {
    				lNewOrder = lNewOrder + "--" + pNewValue;
    			} else {
    				lNewOrder = lNewOrder + "--" + lOrder[i];
    			}
    		}    		
    	}
    
    	
    	gQuantityList.set(svUtils.toINT(lSplitData[0]), lNewOrder);

    	sendhandlerMessage(35,"");

    }

	void sendMessage(String pMessage, String pTo) {
		Thread t = new Thread(new Runnable() { 
			public void run() {
			}
		});
		
		t.start();
		
	}
	
	/**
	 * Can be called from any thread; the message is handled on the handler's looper thread, with
	 * arg1 as the action code.
	 */
	public void sendhandlerMessage(int pId, String pMessage) {

		Message m = new Message(); 
		Bundle	b = new Bundle();
     	b.putString("message", pMessage);
		m.setData(b);
		m.arg1 = pId;
	    gMessageHandler.sendMessage(m);  
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
		mMessenger = null;
	}

	/**
	 * Touches a view directly, so it must run on the UI thread; worker threads use code 1 instead.
	 */
	public void sendStatusMessage(String pMessage) {
 		EditText lMessageBox;
 		lMessageBox = (EditText) findViewById(R.id.txt_attendance_report_status);
 		lMessageBox.setText(pMessage);
	}

}
