/*
 * Builds table rows at runtime inside a TableLayout that already exists in an activity. The
 * constructor looks up that table and starts an id counter at pStartID. Callers follow a fixed
 * order: createRow starts a row held in mLastRow, add* calls append cells to it, and addRow
 * attaches it to the table. Each new view takes the current counter as its id, and the counter
 * then moves on by one or by the cell's span. Many add* methods return the id they used, so
 * callers can find the view again later. clear removes every row and resets the counter, so a
 * rebuilt table reuses the same ids.
 */
package com.lordalix.cremica.svActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.InputType;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lordalix.cremica.R;
import com.lordalix.cremica.template.svWebViewPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class svTable 
{
	/**
	 * The table rows are attached to, the next id to assign, the first id (kept so clear can reset
	 * to it), and the row being built. mLastRow stays null until createRow is called.
	 */
	TableLayout mModelTable;
    Activity mActivity;
    int mGlobalID;
    int mStartID;
    TableRow mLastRow;
    int mRowNo;
    
    
    /**
     * The activity must already have set a content view containing pResourceID as a TableLayout;
     * otherwise the lookup or the cast fails.
     */
    public svTable(Activity pActivity, int pStartID, int pResourceID)
    {
    	mActivity = pActivity;
    	mModelTable = (TableLayout) mActivity.findViewById(pResourceID);
    	mGlobalID = pStartID;
    	mStartID = pStartID;
    	mRowNo = 0;
     }    

    public void createRow()
    {
    	int lColor = mActivity.getResources().getColor(R.color.backcolortablerow);
    	createRow(lColor);
    }

    
    /**
     * The row consumes an id itself. With pStartID 1000, the row gets 1000 and its first cell
     * 1001. The row is not visible until addRow.
     */
    public void createRow(int pColor)
    {
			mLastRow = new TableRow(mActivity);
        	mLastRow.setId(mGlobalID);
        	mLastRow.setBackgroundColor(pColor);
            TableLayout.LayoutParams tableRowParams=
                    new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
            tableRowParams.setMargins(0, 5, 0, 5);
            mLastRow.setLayoutParams(tableRowParams);
        	mGlobalID++;
    }
    
    /**
     * The layout params are read only after the view has been added, because the row supplies
     * TableRow.LayoutParams at that point. The counter advances by the span: a span of 3 at id
     * 1005 makes the next id 1008, and ids 1006 and 1007 go unassigned.
     */
    public void addView(String pName, int pColor, int pSpan)
    {
		TextView label_date = new TextView(mActivity);
		label_date.setId(mGlobalID);
		label_date.setText(pName);
		label_date.setTextColor(Color.BLACK);
		label_date.setGravity(Gravity.CENTER);
		mLastRow.addView(label_date);
		TableRow.LayoutParams params = (TableRow.LayoutParams) label_date.getLayoutParams();
		 params.span = pSpan;
		 label_date.setLayoutParams(params);
		 mGlobalID += pSpan;
    }
    
    /**
     * With weight -1 the cell keeps its natural width. Otherwise width 0 plus a weight shares the
     * row's spare width by ratio, so weights 1 and 2 get one third and two thirds. Returns the id
     * given to the label.
     */
    public int addViewW(String pName, int pColor, int weight)
    {
    	Context newContext = new ContextThemeWrapper(mActivity, R.style.ThemeTextView);
		TextView label_date = new TextView(newContext);
		label_date.setId(mGlobalID);
		label_date.setText(pName);
		label_date.setTextColor(pColor);
		label_date.setGravity(Gravity.CENTER);
		label_date.setPadding(2, 2, 2, 2);
		mLastRow.addView(label_date);
		if(weight != -1)
		{
			TableRow.LayoutParams params = (TableRow.LayoutParams) label_date.getLayoutParams();
			 params.weight = weight;
			 params.width = 0;
			 label_date.setLayoutParams(params);
		}
    	mGlobalID ++;
    	return mGlobalID - 1;
    }

    public int addView(String pName, int pColor)
    {
    	return addViewW(pName, pColor, -1); 
	}

    
    /**
     * No layout params are changed, so the cell sizes to its text and only the text alignment
     * inside it varies.
     */
    public void addGravityView(String pName, int pColor, int pGravity)
    {
		TextView label_date = new TextView(mActivity);
	    label_date.setId(mGlobalID);
	    label_date.setText(pName);
	    label_date.setTextColor(Color.BLACK);
	    label_date.setPadding(2, 2, 2, 2);
	    label_date.setGravity(pGravity);
		mLastRow.addView(label_date);
    	mGlobalID ++;
    }
    
    /**
     * The id counter advances by the span when one is given, and by 1 otherwise, matching the
     * other span-based cell method.
     */
    public void addGravityViewW(String pName, int pColor, int weight, int pGravity)
    {
    	Context newContext = new ContextThemeWrapper(mActivity, R.style.ThemeTextView);
		TextView label_date = new TextView(newContext);
		label_date.setId(mGlobalID);
		label_date.setText(pName);
		label_date.setTextColor(Color.BLACK);
		label_date.setPadding(2, 2, 2, 2);

		//In this case weight is span
		label_date.setGravity(pGravity);
		mLastRow.addView(label_date);
		if(weight != -1)
		{
			TableRow.LayoutParams params = (TableRow.LayoutParams) label_date.getLayoutParams();
			 params.span = weight;
			 params.width = 0;
			 label_date.setLayoutParams(params);
		}
		mGlobalID += (weight != -1) ? weight : 1;
    }
    
    public void addEditView(String pName, int pColor)
    {
    	addEditViewW(pName, pColor, -1);
    }
    /**
     * Same weight handling as addViewW: -1 leaves the natural width, and any other value uses
     * width 0 and that weight.
     */
    public void addEditViewW(String pName, int pColor, int weight)
    {
		EditText label_date = new EditText(mActivity);
		label_date.setId(mGlobalID);
		label_date.setText(pName);
		label_date.setTextColor(Color.BLACK);
		label_date.setClickable(true);
		label_date.setPadding(2, 2, 2, 2);
		label_date.setHint("Enter Value");
		label_date.setBackgroundColor(Color.LTGRAY);
		mLastRow.addView(label_date); 
		if(weight != -1)
		{
			TableRow.LayoutParams params = (TableRow.LayoutParams) label_date.getLayoutParams();
			 params.weight = weight;
			 params.width = 0;
			 label_date.setLayoutParams(params);
		}
    	mGlobalID ++;
    }
    /**
     * Returns the checkbox id so its checked state can be read later through findViewById.
     */
    public int addCheckBox(String pName, int pColor)
    {
		CheckBox label_date = new CheckBox(mActivity);
		label_date.setId(mGlobalID);
		label_date.setText(pName);
		label_date.setTextColor(pColor);
		label_date.setClickable(true);
		label_date.setPadding(2, 2, 2, 2);
		label_date.setBackgroundColor(Color.WHITE);
		mLastRow.addView(label_date); 
    	mGlobalID ++;
    	return mGlobalID - 1;
	}

    
    /**
     * pType is an InputType value. It is applied as given, which sets the keyboard and the
     * characters accepted.
     */
    public int addEditView(String pName, int pColor, int pType)
    {
		EditText label_date = new EditText(mActivity);
		label_date.setId(mGlobalID);
		label_date.setText(pName);
		label_date.setTextColor(pColor);
		label_date.setClickable(true);
		label_date.setHint("Enter Value");
		label_date.setPadding(2, 2, 2, 2);
		label_date.setBackgroundColor(Color.WHITE);
		label_date.setInputType(pType);
		mLastRow.addView(label_date); 
    	mGlobalID ++;
    	return mGlobalID - 1;
	}
    
    /**
     * TYPE_CLASS_NUMBER with TYPE_NUMBER_FLAG_DECIMAL accepts digits and a decimal point, so
     * values such as 12.5 can be typed.
     */
    public int addEditViewN(String pName, int pColor)
    {
		EditText label_date = new EditText(mActivity);
		label_date.setId(mGlobalID);
		label_date.setText(pName);
		label_date.setTextColor(pColor);
		label_date.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
		label_date.setClickable(true);
		label_date.setPadding(2, 2, 2, 2);
		label_date.setHint("Enter Value");
		label_date.setBackgroundColor(Color.WHITE);
		mLastRow.addView(label_date); 
    	mGlobalID ++;
    	return mGlobalID - 1;
	}

    public int addEditViewNW(String pName, int pColor, int pWeight)
    {
		EditText label_date = new EditText(mActivity);
		label_date.setId(mGlobalID);
		label_date.setText(pName);
		label_date.setTextColor(pColor);
		label_date.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
		label_date.setClickable(true);
		label_date.setPadding(2, 2, 2, 2);
		label_date.setHint("Enter Value");
		label_date.setBackgroundColor(Color.WHITE);
		mLastRow.addView(label_date); 
		if(pWeight != -1)
		{
			TableRow.LayoutParams params = (TableRow.LayoutParams) label_date.getLayoutParams();
			 params.weight = pWeight;
			 params.width = 0;
			 label_date.setLayoutParams(params);
		}
    	mGlobalID ++;
    	return mGlobalID - 1;
	}
    /**
     * The style is applied twice: once through the themed context, for attributes read at
     * construction, and once through setTextAppearance, for the text look. Returns the id so a
     * click handler can be attached.
     */
    public int addButton(String pName, int pColor)
    {
    	Context newContext = new ContextThemeWrapper(mActivity, R.style.ThemeUpdateButton);
    	Button label_date = new Button(newContext);
		label_date.setTextAppearance(mActivity, R.style.ThemeUpdateButton);
		label_date.setId(mGlobalID);
		label_date.setText(pName);
		label_date.setClickable(true);
		label_date.setPadding(2, 2, 2, 2);
		mLastRow.addView(label_date);
    	mGlobalID ++;
    	return mGlobalID - 1;
    }
    public int addImageButton(String pName, int pColor)
    {
    	Context newContext = new ContextThemeWrapper(mActivity, R.style.ThemeUpdateButton);
    	ImageButton label_date = new ImageButton(newContext);
		label_date.setId(mGlobalID);
		label_date.setClickable(true);
		label_date.setPadding(2, 2, 2, 2);
		label_date.setScaleType(ImageView.ScaleType.FIT_CENTER);
		label_date.setAdjustViewBounds(true);
		mLastRow.addView(label_date);

		// Sizes are set after addView, because the row creates the layout params at that point.
		// The button is fixed at 480 by 600 pixels.
		ViewGroup.LayoutParams params=label_date.getLayoutParams();
		params.height=600;
		params.width=480;
		label_date.setLayoutParams(params);

    	mGlobalID ++;
    	return mGlobalID - 1;
    }
    
    /**
     * Builds a static map address centred on the coordinates, at zoom 14 and 320x240, with a red
     * marker labelled C. Doubles print through Double.toString, so 12 and 77.6 give "12.0,77.6".
     */
    public void addWebView(double pLatitude, double pLongitude)
    {
        	WebView mWebview  = new WebView(mActivity);  
        	mWebview.setId(mGlobalID);
        	mWebview.getSettings().setBuiltInZoomControls(true);
        	mWebview.getSettings().setLoadWithOverviewMode(false);
        	mWebview.getSettings().setUseWideViewPort(false);
        	mWebview.getSettings().setSupportZoom(true);
        	
        	
        	String lNavigate = "http://maps.google.co.in/?q=";
        	lNavigate += pLatitude + "," + pLongitude;
			lNavigate = lNavigate;
        	String latitude =  "" + pLatitude;
            String longitude = "" + pLongitude;
            String lUrl = "http://maps.google.com/maps/api/staticmap?center=" + latitude + "," + longitude;
            lUrl += "&zoom=14&size=320x240";
            lUrl += "&markers=color:red%7Clabel:C%7C" + latitude + "," + longitude + "&sensor=false";
        	mWebview.setVisibility(View.VISIBLE);
        	mWebview .loadUrl(lUrl);
        	
        	mLastRow.addView(mWebview);
        	mGlobalID ++;
    }
    
    /**
     * Loads an inline error page, Base64-encoded so its characters reach loadData unchanged.
     */
    private void loadError(WebView pWebview) 
    {
		 String html = "<html><body><table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td><div align=\"center\"><font color=\"red\" size=\"20pt\">Your device don't have active internet connection</font></div></td></tr></table><html><body>";
		String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
    	
    	pWebview  .loadData(base64, "text/html; charset=utf-8", "base64");
    	System.out.println("loaded html");
	}

    /**
     * The array is copied into a new list before being given to the adapter. The first entry is
     * selected initially, and weight works as in addViewW. Returns the spinner id.
     */
    public int addComboBoxW(String[] pNameList, int pColor, int pWeight)
	{
		List<String> lStatusList = new ArrayList<String>();
		lStatusList.addAll(Arrays.asList(pNameList));
		
		ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(mActivity,
										R.layout.sv_layout_attendance_report_listview_row,lStatusList);
		Spinner spinnerStatus = new Spinner(mActivity);
		spinnerStatus.setAdapter(mStatusAdapter);
		spinnerStatus.setId(mGlobalID) ;
		spinnerStatus.setSelection(0);
		spinnerStatus.setBackgroundColor(Color.LTGRAY);
		mLastRow.addView(spinnerStatus); 
		if(pWeight != -1)
		{
			TableRow.LayoutParams params = (TableRow.LayoutParams) spinnerStatus.getLayoutParams();
			 params.weight = pWeight;
			 params.width = 0;
			 spinnerStatus.setLayoutParams(params);
		}
    	mGlobalID ++;
    	return mGlobalID - 1;
	}

    public int addComboBox(String[] pNameList, int pColor)
	{
    	return addComboBoxW(pNameList, pColor, -1);
	}

	/**
	 * The list's height is set to item count times 130 pixels, so 4 items give 520, leaving room
	 * for every entry inside the row. The list allows one selected entry at a time.
	 */
	public void addListBox(String[] pNameList, int pColor, int pSpan)
	{
		List<String> lStatusList = new ArrayList<String>();
		lStatusList.addAll(Arrays.asList(pNameList));
		
		ListView listView = new ListView(mActivity);
		listView.setId(mGlobalID) ;
		listView.setBackgroundColor(Color.LTGRAY);
		listView.setClickable(true);
		
		ArrayAdapter<String> mStatusAdapter = new ArrayAdapter<String>(mActivity,
										R.layout.sv_layout_attendance_report_listview_row,lStatusList);
		
		listView.setAdapter(mStatusAdapter);
		listView.setSelector(android.R.color.holo_blue_light); 
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemsCanFocus(false);

		mLastRow.addView(listView); 
		
		TableRow.LayoutParams params = (TableRow.LayoutParams) listView.getLayoutParams();
		params.span = pSpan;
		params.height = lStatusList.size() * 130;
		listView.setLayoutParams(params);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int pPosition,
					long arg3) {
			}
		}); 

    	mGlobalID ++;
	}
    
    /**
     * Any id the caller's view already had is replaced with the next counter value.
     */
    public void addView(View pView)
    {
    	pView.setId(mGlobalID);
    	mLastRow.addView(pView);
    	mGlobalID++;
    }
    
    /**
     * When the file does not exist, an empty ImageView is still added and an id is still used, so
     * the ids of later cells do not shift.
     */
    public void addImage(String pPath)
    {
    	ImageView lImageView = new ImageView(mActivity);
    	lImageView.setId(mGlobalID);
    	
		File lImagePath = new File(pPath);
		if(lImagePath.exists())
		{
			lImageView .setImageBitmap(BitmapFactory.decodeFile(lImagePath.getAbsolutePath()));
		}
		mLastRow.addView(lImageView); 
		mGlobalID++;
    }
    
    /**
     * The counter resets to the start id, but mLastRow keeps its old reference, so createRow must
     * run before adding cells again.
     */
    public void clear()
    {
		int childCount = mModelTable.getChildCount();
        if (childCount > 0)
        {
            mModelTable.removeViews(0, childCount);
        }
        
        mGlobalID = mStartID;
    }
    /**
     * Each createRow result may be attached only once. Adding a row that already has a parent
     * throws IllegalStateException, so every addRow needs its own createRow before it.
     */
    public void addRow()
    {
            // No side margins: the table fits its columns to its own width, and a row narrower than
            // that would cut off its last column.
            TableLayout.LayoutParams tableRowParams=
                    new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
            tableRowParams.setMargins(0, 5, 0, 5);
	    mModelTable.addView(mLastRow,tableRowParams);    	
    }
    /**
     * Returns the next id that will be assigned, not the last one used.
     */
    public int getGlobalID() 
    { 
    	return mGlobalID;
    }

    /**
     * The URL is placed into an img tag as it is, and the page is passed to loadData as plain
     * UTF-8 text rather than Base64.
     */
    public void addWebView(String pUrl)
    {
    	WebView mWebview  = new WebView(mActivity); 
    	
    	mWebview.setId(mGlobalID);
       	mWebview.loadData("<html><body><img src=" + pUrl + "></img></body></html>", "text/html", "UTF-8");
	    mLastRow.addView(mWebview); 
	    mGlobalID++;
    }
    
	public void addWebViewImage(String pTitle, final String pPath, int pWeight)
	{
		WebView mWebview  = new WebView(mActivity);
		mWebview.setId(mGlobalID);
		
		String lPath = pPath;
		// An address containing "?id=" is replaced by a Drive thumbnail address 80 pixels wide. It
		// uses the text between the first and second "?id=", so "x?id=abc" gives id=abc.
		if(lPath.contains("?id="))
		{
			lPath = "https://drive.google.com/thumbnail?authuser=0&sz=w80&id=" + lPath.split("\\?id=")[1]; 
		}
		
		String lhtml = "<html><body>";
		lhtml += "";
		// Escapes the address for the src attribute. "&" is replaced first so the entities added
		// afterwards are not escaped a second time.
		String lSrc = lPath.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
		// Escapes the original path, not the thumbnail, for a quoted script string. Backslash goes
		// first so later escapes are not doubled. Quotes and angle brackets become hex escapes, so
		// the path cannot end the string or the onclick attribute.
		String lJsPath = pPath.replace("\\", "\\\\").replace("'", "\\x27").replace("\"", "\\x22")
				.replace("<", "\\x3c").replace(">", "\\x3e").replace("&", "\\x26");
		lhtml +="<img src=\"" + lSrc  + "\" onclick=\"ok.performClick('" + lJsPath +  "')\" ></img></body></html>"; 

		WebSettings ws = mWebview  .getSettings();  
		ws.setJavaScriptEnabled(true);  
    	// The "ok" name matches the onclick handler in the page, so tapping the image sends the
    	// original path to processClick.
    	mWebview.addJavascriptInterface(new Object()
    	{
    		@JavascriptInterface
    		public void performClick(String pPath) 
    		{
    			processClick(pPath);
    		}
    	}, "ok");

		mWebview.getSettings().setJavaScriptEnabled(true);
		
		mWebview.getSettings().setBuiltInZoomControls(true);
		// The wide viewport and overview mode scale the page so the whole image fits inside the
		// cell.
		mWebview.getSettings().setLoadWithOverviewMode(true);
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setSupportZoom(true);
 
		mWebview.loadData(lhtml, "text/html", "UTF-8"); 
		
		mLastRow.addView(mWebview);
        mGlobalID ++;
	}

	/**
	 * Opens svWebViewPage with both "Path" and "AllPaths" set to the single tapped path.
	 */
	protected void processClick(String pPath) 
	{
		Intent intent = new Intent(mActivity, svWebViewPage.class);
        intent.putExtra("Path", pPath);
        intent.putExtra("AllPaths", pPath);
        mActivity.startActivity(intent);    	
	}


	public void addWebViewData(String pData)
	{
		WebView mWebview  = new WebView(mActivity);
		mWebview.setId(mGlobalID);
		// pData is inserted into the body unchanged, so any markup it contains is rendered.
		mWebview.loadData("<html><body>" + pData + "</body></html>" , "text/html", "UTF-8");
		mLastRow.addView(mWebview); 
		mGlobalID++;
	}
	
	/**
	 * Builds the same static map address as the coordinate-based addWebView, then shows it as an
	 * image through addWebView(String).
	 */
	public void addLocation(Double pLatitude, Double pLongitude, int pColor)
	{
		String latitude =  "" + pLatitude;
		String longitude = "" + pLongitude;
		String lUrl = "http://maps.google.com/maps/api/staticmap?center=" + latitude + "," + longitude;
		lUrl += "&zoom=14&size=320x240";
		lUrl += "&markers=color:red%7Clabel:C%7C" + latitude + "," + longitude + "&sensor=false";
		addWebView(lUrl);
	}
	
	/**
	 * Same as addLocation, except the map image is requested at 80x60 for small cells.
	 */
	public void addLocationSmall(Double pLatitude, Double pLongitude, int pColor)
	{
		String latitude =  "" + pLatitude;
		String longitude = "" + pLongitude;
		String lUrl = "http://maps.google.com/maps/api/staticmap?center=" + latitude + "," + longitude;
		lUrl += "&zoom=14&size=80x60";
		lUrl += "&markers=color:red%7Clabel:C%7C" + latitude + "," + longitude + "&sensor=false";
		addWebView(lUrl);
	}
	
}
