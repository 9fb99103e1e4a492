/*
 * Builds an HTML page that draws a Google Visualization bar chart. reset assembles three pieces: a
 * fixed head that loads the corechart package and opens a drawVisualization function, a default
 * data array, and a tail that creates the chart and starts the target div. getData joins head,
 * data, an options object carrying the X-axis title, and tail. Call setData after reset, because
 * reset also reassigns the data.
 */
package com.lordalix.cremica.utils;

public class svHTMLChart {
	String mHTMLHead = "";

	String mHTMLTail = "";
	
	/**
	 * Holds JavaScript array rows that continue the head's opening "arrayToDataTable([" and must
	 * end with the outer closing bracket, because getData appends only ");".
	 */
	String  mHTMLData;
	String  mHTMLXTitle;
	String  mHTMLYTitle;
	String  mHTMLTitle;
	int     mWidth;
	int     mHeight;
	public void setWidth(int pWidth)
	{
		mWidth = pWidth;
	}
	public void setHeight(int pHeight)
	{
		mHeight = pHeight;
	}
	public void setData(String pData)
	{
		mHTMLData = pData;
	}
	public String getTitle() {
		return mHTMLTitle;
	}
	public void setTitle(String pHTMLTitle) {
		this.mHTMLTitle = pHTMLTitle;
	}
	public String getXTitle() {
		return mHTMLXTitle;
	}
	public void setXTitle(String pHTMLXTitle) {
		this.mHTMLXTitle = pHTMLXTitle;
	}
	public String getYTitle() {
		return mHTMLYTitle;
	}
	public void setYTitle(String pHTMLYTitle) {
		this.mHTMLYTitle = pHTMLYTitle;
	}
	public svHTMLChart()
	{
		// Running reset here means head, sample data and tail are already filled before getData is
		// first called.
		reset();
	}

	public void reset()
	{
		 mHTMLHead = "<html> <head> <script type='text/javascript' src='https://www.google.com/jsapi'></script> ";
         mHTMLHead += "<script type='text/javascript'>google.load('visualization', '1', {packages:['corechart']});" ;
         mHTMLHead += "google.setOnLoadCallback(drawVisualization);" ;
         mHTMLHead += "function drawVisualization() { " ;
         mHTMLHead += "var data = google.visualization.arrayToDataTable([";
         // The default data is a fixed six-column table of five rows with a header row; setData
         // replaces it as a whole.
         mHTMLData = "['Month', 'Bolivia', 'Ecuador', 'Madagascar', 'Papua New Guinea', 'Rwanda', 'Average'],";
         mHTMLData +=" ['2004/05',  165,      938,         522,             998,           450,      614.6],";
         mHTMLData += "['2005/06',  135,      1120,        599,             1268,          288,      682],";
         mHTMLData += "['2006/07',  157,      1167,        587,             807,           397,      623],";
         mHTMLData += "['2007/08',  139,      1110,        615,             968,           215,      609.4],";
         mHTMLData += "['2008/09',  136,      691,         629,             1026,          366,      569.6]";
         mHTMLData += "]";
         // The tail closes drawVisualization and the script, but it stops inside the chart div's
         // opening tag, so getData must append the style attribute and the closing tags.
         mHTMLTail = "var chart = new google.visualization.BarChart(document.getElementById('chart_div'));chart.draw(data, options);}";
         mHTMLTail += "</script></head><body><div id='chart_div'";
         
	}
	public String getData()
	{
		String lReturn = mHTMLHead;
         lReturn += mHTMLData+");";
        
         lReturn += "var options = {";
         lReturn += "'legend':'top',";
         // The X title is concatenated as a JavaScript string literal; a null title appears as the
         // text null.
         lReturn += "hAxis: {title: '"+ getXTitle()+ "'}";
         lReturn += "};";
         lReturn += mHTMLTail;
         
		// The height comes from mHeight in pixels, so setHeight(400) gives "height: 400px;"; the
		// width is written as a fixed 700px.
		return lReturn+"style='width: 700px; height: "+mHeight+"px;'></div></body></html>;";
	}
}
