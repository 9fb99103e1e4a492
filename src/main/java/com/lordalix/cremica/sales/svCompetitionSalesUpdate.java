/*
 * Sets up a screen on the shared stock-update layout with its label, code field and Update button
 * hidden, and installs a message handler that ignores every message.
 */
package com.lordalix.cremica.sales;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lordalix.cremica.R;
import com.lordalix.cremica.template.svUITemplate;

public class svCompetitionSalesUpdate extends svUITemplate 
{
	svCompetitionSalesUpdate gUpdateActivity;

	int mGlobalID;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sv_layout_stock_update);
		// This screen reads no code and has no Update handler: the shared layout's code row and Update stay hidden.
		for (int lId : new int[] { R.id.TextView01, R.id.txt_outlet_code, R.id.btn_stock_update })
			findViewById(lId).setVisibility(android.view.View.GONE);

		createMessageHandler();

		gUpdateActivity = this;

	}

	/**
	 * The switch has no cases and no Messenger is built here, so the handler only fills the field
	 * inherited from svUITemplate.
	 */
	private void createMessageHandler() 
	{
		gMessageHandler = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				Bundle lData  = msg.getData();
				
				switch(msg.arg1)
				{
				}
			}
		};
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
}
