/*
 * Maps the inherited status, accuracy, address, button and map view IDs to this app's layout,
 * after super.onCreate has run the GPS check.
 */
package com.lordalix.cremica.svLocation;

import android.os.Bundle;

import com.lordalix.cremica.R;

public class svLocationAddressDefault extends svLocationAddressActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Define ID Mapping
		mResIDNGPS=R.id.txt_mark_nw;
		mResIDGPS=R.id.txt_mark_gps;
		mResIDWIFI=R.id.txt_mark_wifi;
		mResIDGP=R.id.txt_mark_googleplay;
		mResEnableButton=R.id.btn_next_step;
		mResAccuracy=R.id.txt_mark_store_accuracy;
		mResIDAddress=R.id.txt_mark_address;
		mResIDMAP=R.id.webViewData;
	}
}
