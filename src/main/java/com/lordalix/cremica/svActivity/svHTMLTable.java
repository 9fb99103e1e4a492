/*
 * Builds an HTML table as one growing string for display in a WebView. A caller opens a row with a
 * createRow variant, appends cells with the add methods, closes the row with addRow(), then calls
 * closetable() and reads the result with getData(). Rows opened by createRow() and
 * createInterfaceRow() alternate between two resource colours. Cells and rows with onclick
 * handlers call methods on a script object named ok.
 */
package com.lordalix.cremica.svActivity;

import android.app.Activity;

import com.lordalix.cremica.R;

public class svHTMLTable
{
 /**
  * Every add method appends to this, and getData() returns it unchanged.
  */
 String  mHTMLData;
 Activity mActivity;
 /**
  * Counts rows opened by createRow() and createInterfaceRow(). Even counts (0, 2, 4) get the light
  * shade and odd counts get the dark one.
  */
 int     mStartID;
 boolean mbCSS;

 private void svCreateHTML(Activity pActivity, int pResourceID,boolean pCSS)
 {
  mActivity = pActivity;
  // getColor returns ARGB, so 0xFF336699 becomes "FF336699", and substring(2) leaves "336699".
  // This needs an alpha of at least 0x10 so that the hex string has eight digits.
  String  lAlphaColorCode= Integer.toHexString(mActivity.getResources().getColor(R.color.app_light_shade)).toUpperCase().substring(2);
  mStartID=0;
  mbCSS=pCSS; 
  
  // In CSS mode the TableStyle class sets the look. Otherwise inline border, background and
  // padding attributes set it.
  if(mbCSS)
   mHTMLData="<table class=\"TableStyle\">";
  else
   mHTMLData="<table border=1 bgcolor="+lAlphaColorCode+" cellpadding=5>";
 }

 public svHTMLTable(Activity pActivity, int pResourceID)
 {
   svCreateHTML(pActivity,pResourceID,false);
 }
 public svHTMLTable(Activity pActivity, int pResourceID, boolean pCSS)
 {
   svCreateHTML(pActivity,pResourceID,pCSS);
 }

 public void createRow()
 {
  if(mStartID%2==1)
  {
   String lAlphaColorCode= Integer.toHexString(mActivity.getResources().getColor(R.color.app_dark_shade)).toUpperCase().substring(2);
   mHTMLData+="<tr style=\"background-color:"+lAlphaColorCode+"\">"; 
  }
  else
  {
   String lAlphaColorCode= Integer.toHexString(mActivity.getResources().getColor(R.color.app_light_shade)).toUpperCase().substring(2);
   mHTMLData+="<tr style=\"background-color:"+lAlphaColorCode+"\">";
  }

  mStartID++;
 }
 
 public void createInterfaceRow(String pCommand)
 {
  if(mStartID%2==1)
  {
   String lAlphaColorCode= Integer.toHexString(mActivity.getResources().getColor(R.color.app_dark_shade)).toUpperCase().substring(2);
   mHTMLData+="<tr "+pCommand+" style=\"background-color:"+lAlphaColorCode+"\">"; 
  }
  else
  {
   String lAlphaColorCode= Integer.toHexString(mActivity.getResources().getColor(R.color.app_light_shade)).toUpperCase().substring(2);
   mHTMLData+="<tr "+pCommand+" style=\"background-color:"+lAlphaColorCode+"\">";
  }

  mStartID++;
 }


 /**
  * Unlike createRow(), this and the next overload leave mStartID unchanged, so they do not shift
  * the stripe alternation.
  */
 public void createRow(String pColor)
 {
  mHTMLData+="<tr style=\"background-color:"+pColor+"\">"; 
 }
 
 public void createRow(String pColor, String pParams)
 {
  // Clicking the row calls ok.performClick with pParams as a single-quoted string.
  mHTMLData+="<tr onclick=ok.performClick('"+pParams+"'); style=\"background-color:"+pColor+"\">"; 
 }

 public void addView(String pName, int pColor, int pSpan)
 {
  // pSpan becomes the colspan, so 3 makes the cell cover three columns.
  mHTMLData+="<td colspan="+pSpan+">"+pName+"</td>";
 }

 public void addView(String pName, int pColor)
 {
  mHTMLData+="<td>"+pName+"</td>";
 }

 public void addLView(String pName, int pColor)
 {
  mHTMLData+="<td><u>"+pName+"</u></td>";
 }
 public void addInterfaceLView(String pName, String function, String pParams)
 {
  mHTMLData+="<td onclick=ok."+function+"('"+pParams+"'); ><u>"+pName+"</u></td>";
 }

 public void addHView(String pName, int pColo)
 {
  // In CSS mode header cells are plain td cells styled by the stylesheet. Otherwise they are th
  // cells.
  if(mbCSS)
   mHTMLData+="<td>"+pName+"</td>";
  else
   mHTMLData+="<th>"+pName+"</th>";
 }

 public void addGravityView(String pName, int pColor, int pGravity)
 {
  mHTMLData+="<td>"+pName+"</td>";
 }

 public void addEditView(String pName, int pColor)
 {
  mHTMLData+="<td><input type=\"text\" value=\""+pName+"\" /></td>";
 }

 public void addButton(String pName, String pCommand)
 { 
  mHTMLData+="<td><input type=\"button\" value=\""+pName+"\" "+pCommand+" /></td>";
 }
 
 public void addComboBox(String[] pNameList, int pColor)
 {
  }

 public void addLocation(Double pLatitude, Double pLongitude, int pColor)
 {
	String      lLatitude=pLatitude+"";
	String      lLongitude = pLongitude+"";
	// Builds a static map URL centred on the point at zoom 14 and 320x240, with a red marker
	// labelled C. %7C is the encoded "|" separator. The image links to the place page for the same
	// coordinates.
	String      llink="http://maps.google.com/maps/api/staticmap?center="+lLatitude + "," +lLongitude; 
	llink=llink+"&zoom=14&size=320x240";
	llink=llink+"&markers=color:red%7Clabel:C%7C"+lLatitude+","+lLongitude+"&sensor=false";
      
	String      llat="https://www.google.co.in/maps/place/"+pLatitude + ","+pLongitude;	
	mHTMLData+="<td><a href="+llat+"><img src="+llink+"></img></a></td>";
 }

 public void addImage(String pPath)
 {
	mHTMLData+="<td><img src="+pPath+" ></img></td>";
 }
 
 public void addImageData(String pPath)
 {
	mHTMLData+="<td><img src=\""+pPath+"\" ></img></td>";
 }

 public void addImageDataCommand(String pPath, String function, String pParams)
 {
	mHTMLData+="<td><img src=\""+pPath+"\"  onclick=ok."+function+"('"+pParams+"'); ></img></td>";
 }

 public void addResImage(String pPath)
 {
	mHTMLData+="<td><img src=/"+pPath+" width=50px height=50px ></img></td>";
 }


 public void addImageLink(String pTitle, String pPath)
 {
	mHTMLData+="<td><a href="+pPath+">"+pTitle+"</a></td>";
 }


 public void clear()
 {
  // Replaces everything with a bare table tag, without the constructor's class or attributes, and
  // keeps mStartID.
  mHTMLData="<table>";
  
 }
 
 public String getData()
 {
  return mHTMLData;
 }
 
 public void closetable()
 {
  // Rows should already be closed with addRow() before this closing tag is added.
  mHTMLData+="</table>";
 }

 public void addRow()
 {
  mHTMLData+="</tr>";
 }

 public void reset()
 {
  // Restarts with the constructor's opening tag, adding black text in non-CSS mode. mStartID is
  // not reset, so striping continues from the earlier parity.
  String  lAlphaColorCode= Integer.toHexString(mActivity.getResources().getColor(R.color.app_light_shade)).toUpperCase().substring(2);
  
  if(mbCSS)
   mHTMLData="<table class=\"TableStyle\">";
  else
   mHTMLData="<table border=1 bgcolor="+lAlphaColorCode+" style=\"color:black\" cellpadding=5>";
 }

public void addWebViewData(String pData)
{
  // The page is one cell of this table, which the screen's WebView shows.
  mHTMLData+="<td>"+pData+"</td>";
 }

}
