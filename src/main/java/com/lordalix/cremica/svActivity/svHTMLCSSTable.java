/*
 * Builds an HTML table as one growing string in mHTMLData. A caller opens a row with createRow or
 * createInterfaceRow, appends cells with the add methods, and ends the row with addRow. It then
 * calls closetable and reads the markup with getData. Rows from the two striped methods alternate
 * shades by the parity of mStartID.
 */
package com.lordalix.cremica.svActivity;

import android.app.Activity;

import com.lordalix.cremica.R;

public class svHTMLCSSTable
{
 String   mHTMLData;
 Activity mActivity;
 /**
  * Counts striped rows; clear and reset leave it unchanged, so the stripe order carries on across
  * tables.
  */
 int      mStartID;

 public svHTMLCSSTable(Activity pActivity, int pResourceID)
 {
  mActivity = pActivity;
  String lAlphaColorCode = Integer.toHexString(mActivity.getResources()
          .getColor(R.color.app_light_shade)).toUpperCase()
          .substring(2);

  mHTMLData = "<table class=\"TableStyle\">";
  mStartID = 0;
 }

 public void createRow()
 {
  // Odd counts get the dark shade and even counts the light one, so row 0 is light and row 1 is
  // dark.
  if (mStartID % 2 == 1)
  {
   // getColor returns ARGB; the hex string drops its first two characters, which hold alpha, so
   // 0xFFEEEEEE becomes "EEEEEE".
   String lAlphaColorCode = Integer.toHexString(mActivity.getResources()
           .getColor(R.color.app_dark_shade)).toUpperCase()
           .substring(2);
   mHTMLData += "<tr style=\"background-color:" + lAlphaColorCode + "\">";
  } else
  {
   String lAlphaColorCode = Integer.toHexString(mActivity.getResources()
           .getColor(R.color.app_light_shade)).toUpperCase()
           .substring(2);
   mHTMLData += "<tr style=\"background-color:" + lAlphaColorCode + "\">";
  }

  mStartID++;
 }

 public void createInterfaceRow(String pCommand)
 {
  if (mStartID % 2 == 1)
  {
   String lAlphaColorCode = Integer.toHexString(mActivity.getResources()
           .getColor(R.color.app_dark_shade)).toUpperCase()
           .substring(2);
   // pCommand goes into the tr tag as raw attribute text, for example an onclick handler.
   mHTMLData += "<tr " + pCommand + " style=\"background-color:" +
                lAlphaColorCode + "\">";
  } else
  {
   String lAlphaColorCode = Integer.toHexString(mActivity.getResources()
           .getColor(R.color.app_light_shade)).toUpperCase()
           .substring(2);
   mHTMLData += "<tr " + pCommand + " style=\"background-color:" +
                lAlphaColorCode + "\">";
  }

  mStartID++;
 }

 public void createRow(String pColor)
 {
  // The caller gives the colour, and mStartID does not advance, so the next striped row keeps its
  // shade.
  mHTMLData += "<tr style=\"background-color:" + pColor + "\">";
 }

 public void addView(String pName, int pColor, int pSpan)
 {
  // pSpan sets how many columns the cell spans.
  mHTMLData += "<td colspan=" + pSpan + ">" + pName + "</td>";
 }

 public void addView(String pName, int pColor)
 {
  mHTMLData += "<td>" + pName + "</td>";
 }

 public void addLView(String pName, int pColor)
 {
  mHTMLData += "<td><u>" + pName + "</u></td>";
 }

 public void addHView(String pName, int pColo)
 {
  mHTMLData += "<td>" + pName + "</td>";
 }

 public void addGravityView(String pName, int pColor, int pGravity)
 {
  mHTMLData += "<td>" + pName + "</td>";
 }

 public void addEditView(String pName, int pColor)
 {
  mHTMLData += "<td>"+pName+"</td>";
 }

 public void addButton(String pName, String pCommand)
 {
  mHTMLData += "<td><input type=\"button\" value=\"" + pName + "\" " + pCommand +
               " /></td>";
 }

 public void addComboBox(String[] pNameList, int pColor)
 {
 }

 public void addLocation(Double pLatitude, Double pLongitude, int pColor)
 {
  String   lLatitude  = "" + pLatitude;
  String   lLongitude = "" + pLongitude;
  // Builds a static map image URL centred on the point with a red marker labelled C; %7C is the
  // URL-encoded "|" separator.
  String   llink      = "http://maps.google.com/maps/api/staticmap?center=" +
                        lLatitude + "," + lLongitude;
  llink = llink + "&zoom=14&size=320x240";
  llink = llink + "&markers=color:red%7Clabel:C%7C" + lLatitude + "," +
          lLongitude + "&sensor=false";

  addImage(llink);
 }

 public void addImage(String pPath)
 {
  mHTMLData += "<td><img src=" + pPath + "></img></td>";
 }

 public void addImageLink(String pTitle, String pPath)
 {
  mHTMLData += "<td><a href=" + pPath + ">" + pTitle + "</a></td>";
 }

 public void clear()
 {
  // Starts a plain table without the TableStyle class, unlike the constructor and reset.
  mHTMLData = "<table>";

 }

 public String getData()
 {
  return mHTMLData;
 }

 public void closetable()
 {
  mHTMLData += "</table>";
 }

 public void addRow()
 {
  mHTMLData += "</tr>";
 }

 public void reset()
 {
  String lAlphaColorCode = Integer.toHexString(mActivity.getResources()
          .getColor(R.color.app_light_shade)).toUpperCase()
          .substring(2);

  mHTMLData = "<table class=\"TableStyle\">";

 }
}
