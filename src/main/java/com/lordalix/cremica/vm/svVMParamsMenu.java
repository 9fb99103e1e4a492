package com.lordalix.cremica.vm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svOptionTemplateImage;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.trainings.svTraningAdd;
import com.lordalix.cremica.utilities.svUtilities;

/**
 * VM parameters menu. Tiles 1-8 open svTraningAdd, the form that saves an outlet's VM
 * parameters through svMobileServer.saveVMParams (book vmparam_<Y>, sheet a<M>a), with the
 * columns of one parameter group as "UpdateColumns". Tile 9 shows this month's sheet.
 */
public class svVMParamsMenu extends svOptionTemplateImage {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setButtonText(1, "Manpower", true, R.drawable.profile);
		setButtonText(2, "Demo", true, R.drawable.vmparams);
		setButtonText(3, "Dummies", true, R.drawable.vmparams);
		setButtonText(4, "Shelf", true, R.drawable.vmparams);
		setButtonText(5, "In Shop", true, R.drawable.shop);
		setButtonText(6, "SIS", true, R.drawable.sis);
		setButtonText(7, "GSB", true, R.drawable.gsb);
		setButtonText(8, "Fixture", true, R.drawable.vmparams);
		setButtonText(9, "View", true, R.drawable.view2);
	}

	public void onStockMainClick(View view) {
		super.onAttachedToWindow();
		switch (view.getId()) {
			case R.id.btn_option_template_1:
				startParams("Manpower", "manact,manper,manscore");
				break;
			case R.id.btn_option_template_2:
				startParams("Demo", "demoact,demoout,demoper,demoscore");
				break;
			case R.id.btn_option_template_3:
				startParams("Dummies", "dummiesact,dummiesoutlet,dummiesper,dummiesscore");
				break;
			case R.id.btn_option_template_4:
				startParams("Shelf", "shelfact,shelfoutlet,shelfper,shelfscore");
				break;
			case R.id.btn_option_template_5:
				startParams("In Shop", "inshopact,inshopoutlet,inshopper,inshopscore");
				break;
			case R.id.btn_option_template_6:
				startParams("SIS", "sisact,sisoutlet,sisper,sisscore");
				break;
			case R.id.btn_option_template_7:
				startParams("GSB", "gsbact,gsboutlet,gsbposition,gsbscore");
				break;
			case R.id.btn_option_template_8:
				startParams("Fixture", "fixtureact,fixtureoutlet,fixtureper,fixturescore,finalscore");
				break;
			case R.id.btn_option_template_9: {
				Intent lIntent = new Intent(this, svReportCombo.class);
				lIntent.putExtra("Book", "vmparam_" + svUtilities.getYear());
				lIntent.putExtra("Sheet", "a" + svUtilities.getMonth() + "a");
				lIntent.putExtra("Query", "");
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("Title", "VM Params");
				startActivity(lIntent);
				break;
			}
		}
	}

	private void startParams(String pTitle, String pColumns) {
		Intent lIntent = new Intent(this, svTraningAdd.class);
		lIntent.putExtra("Title", pTitle);
		lIntent.putExtra("Fixed", true);
		lIntent.putExtra("Columnvalues", "");
		lIntent.putExtra("UpdateColumns", pColumns);
		lIntent.putExtra("Selector", "Outlet Code ");
		startActivity(lIntent);
	}
}
