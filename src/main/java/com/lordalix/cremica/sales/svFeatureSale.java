/*
 * Shows a table of models, each with one quantity box, and reads the entered quantities back when
 * Update is pressed. onCreate adds the header row and starts a worker that loads the model list
 * into gCompetition through svServer's cached list call. The worker then posts code 2, so
 * gMessageHandler adds a row per model on the UI thread. The Update thread collects every quantity
 * box into a local list, reads the code field and posts a status line.
 */
package com.lordalix.cremica.sales;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.EditText;

import com.lordalix.cremica.R;
import com.lordalix.cremica.server.svServer;
import com.lordalix.cremica.svActivity.svTable;
import com.lordalix.cremica.template.svUITemplate;

import java.util.ArrayList;
import java.util.List;

public class svFeatureSale extends svUITemplate 
{

	svFeatureSale gUpdateActivity;
	svTable mStockViewTable;

	List<String> gCompetition = new ArrayList<String>();

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sv_layout_stock_update);

		createMessageHandler();

		mMessenger = new Messenger(gMessageHandler);

		gUpdateActivity = this;

		mStockViewTable = new svTable(gUpdateActivity , 100 , R.id.layout_stock_table);
		mStockViewTable.createRow();
		mStockViewTable.addView("Model", -1);
		mStockViewTable.addView("Quantity", -1);

		mStockViewTable.addRow();

		final EditText lMessageBox = (EditText) findViewById(R.id.txt_outlet_code);
		

		startPhotLoading();

	}

	private void startPhotLoading() 
	{
		Thread t = new Thread(new Runnable() {
			public void run() 
			{
				loadStockData();
			}
		});
		t.start();
	}

	@SuppressWarnings("boxing")
	private void loadStockData()
	{
		try
		{
			gCompetition.clear();
			// A result other than 1 leaves only the header row and shows a failure status; the
			// form is built only on 1.
			if(svServer.getCacheListromServer(mMessenger , gCompetition , "stockmodels" , "featurelist" , "featver.bin" , 15)!= 1)
				sendhandlerMessage(1 , "Unable to get model list.");
			else
			{
				sendhandlerMessage(1 , "Initializing Input Form.");
				sendhandlerMessage(2 , "update");
				sendhandlerMessage(1 , "Please enter the stock and press update.");
			}
		}
		catch(Exception e)
		{
			sendhandlerMessage(1 , "Unable to load data.Poor connectivity.");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	private void createMessageHandler() 
	{
		// A no-argument Handler runs on the looper of the UI thread that creates it in onCreate,
		// so rows posted from the worker are added on that thread.
		gMessageHandler = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				Bundle lData  = msg.getData();

				switch(msg.arg1)
				{
				case 1 :
					sendStatusMessage(lData.getString("message"));
					break;

				case 2 :
					// Each model row holds a label and one edit box preset to "0"; the update loop
					// steps three ids per row to reach those boxes.
					for(int i=0 ; i < gCompetition.size() ; i++)
					{
						mStockViewTable.createRow();
						mStockViewTable.addView(gCompetition.get(i) , -1);
						mStockViewTable.addEditView("0" , Color.BLACK);
						mStockViewTable.addRow();
					}

					break;
				}
			}
		};
	}

	public void onStockMainClick(View view) 
	{
		super.onAttachedToWindow();
		int id = view.getId();

		switch (id) 
		{
		case R.id.btn_stock_update: 
			startDataupdate();
			break;
		}
	}

	private void startDataupdate() 
	{
		Thread t = new Thread(new Runnable() 
		{
			public void run() 
			{
				try
				{
					List<String> lModellist = new ArrayList<String>();
					sendhandlerMessage(1 , "Extracting quantity....");

					String lMessage = "";
					// Every third view id from 103 on is a quantity edit box
					for(int i = 0 ; i < (mStockViewTable.getGlobalID() - 100) ; )
					{
						i++;
						i++;
						i++;
						lMessage = ((EditText) findViewById(i + 100)).getText().toString();
						lModellist.add(lMessage);
					}
					EditText lCommentTextView = (EditText) findViewById(R.id.txt_outlet_code);
					String lOutletCode = lCommentTextView.getText().toString();					

					sendhandlerMessage(1 , "Data Updated on server");

				}
				catch(Exception e)
				{
					// Any exception from a missing or mismatched view id ends here with a generic
					// failure status.
					sendhandlerMessage(1 , "Unable to update data.");
				}
			}
		});
		t.start();

	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		mMessenger = null;
	}

}
