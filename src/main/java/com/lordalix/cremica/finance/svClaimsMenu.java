/*
 * Shows a grid of nine image buttons for claim types, each set up through setButtonText with a
 * label, a flag and an icon. onStockMainClick drops clicks that come within two seconds of the
 * previous one. It then maps the clicked button id to an svClaimTravelAdd screen, passing extras
 * that describe which claim columns to show. Only buttons 1, 2, 4 and 5 have a case in the switch.
 */
package com.lordalix.cremica.finance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.finance.claims.svClaimTravelAdd;
import com.lordalix.cremica.menus.svOptionTemplateImage;

public class svClaimsMenu extends svOptionTemplateImage {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setButtonText(1,"Local",true,R.drawable.local);
        setButtonText(2,"Outstation",true,R.drawable.outstation);
        setButtonText(3,"",false,R.drawable.attendancereport);
        setButtonText(4,"Meeting",true,R.drawable.party);
        setButtonText(5,"Party",true,R.drawable.settings);
        setButtonText(6,"",false,R.drawable.one);
        setButtonText(7,"Miscellaneous",true,R.drawable.view2);
        setButtonText(8,"Status",true, R.drawable.analysis);
        setButtonText(9,"",false, R.drawable.analysis);



    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Always call the superclass so it can save the view hierarchy state
    }

    /**
     * Handles clicks on the grid buttons by reading the view id.
     */
    public void onStockMainClick(View view) {
        super.onAttachedToWindow();
        int id = view.getId();
        Intent i = null;
        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);

        // ignore repeated clicks within two seconds
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
            return;
        // The timestamp is stored before the id is checked, so a click on a button with no case
        // still restarts the two-second window.
        mLastClickTime = SystemClock.elapsedRealtime();

        if (prefs != null) {
            prefs.getString("code","error");
            prefs.getString("type","error");
        }

        switch (id) {
            case R.id.btn_option_template_1:
                // Local claims: the column list holds distance fields (From, To, KM, Rate) for a
                // per-kilometre total.
                i = new Intent(this, svClaimTravelAdd.class);
                i.putExtra("Title","Add Claims");
                i.putExtra("Fixed",true);
                // Columnvalues is the only extra that differs between cases. Title, Fixed,
                // Selector and the long UpdateColumns list are identical for every claim kind.
                i.putExtra("Columnvalues","Claim Date ,From,To,KM,Rate,Total,Misc,Total,Remarks");
                i.putExtra("UpdateColumns","claimid,date,uin,name,type,from,to,km,rate,total,outtransport,outhotel,outda,outlocalconveyance,misc,total,remarks,status,modifiedtime");
                i.putExtra("Selector","Emp ID ");
                startActivity(i);
                break;
            case R.id.btn_option_template_2:
                i = new Intent(this,svClaimTravelAdd.class);
                i.putExtra("Title","Add Claims");
                i.putExtra("Fixed",true);
                // Outstation claims swap the distance fields for transport, hotel, DA and local
                // conveyance amounts.
                i.putExtra("Columnvalues","Claim Date ,Transport,Hotel,DA,Local COnveyance,Misc,Total,Remarks");
                i.putExtra("UpdateColumns","claimid,date,uin,name,type,from,to,km,rate,total,outtransport,outhotel,outda,outlocalconveyance,misc,total,remarks,status,modifiedtime");
                i.putExtra("Selector","Emp ID ");
                startActivity(i);
                break;

            case R.id.btn_option_template_4:
                i = new Intent(this,svClaimTravelAdd.class);
                i.putExtra("Title","Add Claims");
                i.putExtra("Fixed",true);
                // Meeting claims list purpose, food, beverages and a head count.
                i.putExtra("Columnvalues","Claim Date ,Purpose,Food,Beverages,Count,Misc,Total,Remarks");
                i.putExtra("UpdateColumns","claimid,date,uin,name,type,from,to,km,rate,total,outtransport,outhotel,outda,outlocalconveyance,misc,total,remarks,status,modifiedtime");
                i.putExtra("Selector","Emp ID ");
                startActivity(i);
                break;

            case R.id.btn_option_template_5:
                i = new Intent(this,svClaimTravelAdd.class);
                i.putExtra("Title","Add Claims");
                i.putExtra("Fixed",true);
                // Party claims are the meeting layout plus Occasion and Location.
                i.putExtra("Columnvalues","Claim Date ,Occasion,Location,Food,Beverages,Count,Misc,Total,Remarks");
                i.putExtra("UpdateColumns","claimid,date,uin,name,type,from,to,km,rate,total,outtransport,outhotel,outda,outlocalconveyance,misc,total,remarks,status,modifiedtime");
                i.putExtra("Selector","Emp ID ");
                startActivity(i);
                break;
        }
    }

}
