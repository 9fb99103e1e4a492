/*
 * Builds a reports menu on svOptionTemplateImage that labels nine template buttons and starts
 * report or menu screens on click. onStockMainClick reads the stored user code and type from the
 * "com.lordalix.cremica.app" preferences. It handles buttons 1, 2, 5, 6 and 7. Buttons 5 and 6
 * open hourly report activities with a fixed book identifier and the "ASM" sheet. Their Level and
 * Query extras come from the user type, compared in a fixed order.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.reports.cdit.svSalesCDITReportHourly;
import com.lordalix.cremica.reports.svActivationReportHourly;

@SuppressWarnings("deprecation")

    public class svReportsAllMenu extends svOptionTemplateImage {

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);



            // Slot numbers match R.id.btn_option_template_N in the click handler. Slots 3, 4, 8
            // and 9 are labelled but the switch has no case for them.
            setButtonText(1, "Secondary", true,R.drawable.sales);
            setButtonText(2, "Tertiary", true, R.drawable.imei);
            setButtonText(3, "Accessories", true, R.drawable.gsb);
            setButtonText(4, "Training", true, R.drawable.profile);
            setButtonText(5, "CDIT", true, R.drawable.process);
            setButtonText(6, "Universe", false, R.drawable.imei);

            setButtonText(7, "Tools", false, R.drawable.settings);
            setButtonText(8, "Logout", false, R.drawable.logout);
            setButtonText(9, "Exit", false, R.drawable.exit);



        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            super.onSaveInstanceState(savedInstanceState);

        }

        public void onStockMainClick(View v)
        {
            super.onAttachedToWindow();

            int ID = v.getId();

            // The same preferences file and keys are used by the outlets menu. A missing key gives
            // "error", and a missing preferences object leaves both values null.
            SharedPreferences sharedPref = getSharedPreferences("com.lordalix.cremica.app", 0);

            String lSharedCode=null;
            String lSharedType=null;

            if(sharedPref!=null)
            {
                lSharedCode=sharedPref.getString("code","error");
                lSharedType=sharedPref.getString("type","error");
                sharedPref.getString("internaltype","error");
            }

            switch (ID) {

                case R.id.btn_option_template_1:
                    Intent lIntent1 = new Intent(this, svReportsSecondaryMenu.class);
                    startActivity(lIntent1);
                    break;

                case R.id.btn_option_template_2:
                    Intent lIntent2 = new Intent(this, svReportsMenu.class);
                    startActivity(lIntent2);
                    break;

                // Query starts empty, so a type that matches no branch below sends an empty query
                // and no Level extra.
                case R.id.btn_option_template_5:

                    Intent lIntent5 = new Intent(this, svSalesCDITReportHourly.class);
                    lIntent5.putExtra("Book", "1knPm7GIYuIY3qo5--b0W_My1Tb9Q1D70G3RvmVCMiZY");
                    lIntent5.putExtra("Sheet", "ASM");
                    lIntent5.putExtra("Query","");

                    // The ladder maps types as follows: HO gives Level 2 with an empty query, zsm
                    // gives 3 with zsmid=code, ffh gives 4 with asmid=code, and "cdit tl" gives 5
                    // with tlid=code. For example, type "ffh" with code A12 sends Level 4 and
                    // "asmid=A12", with the value unquoted.
                    if(lSharedType.compareToIgnoreCase("HO")==0)
                    {
                        lIntent5.putExtra("Level", 2);
                        lIntent5.putExtra("Query","");
                    }
                    else if(lSharedType.compareToIgnoreCase("zsm")==0)
                    {
                        lIntent5.putExtra("Level", 3);
                        lIntent5.putExtra("Query", "zsmid=" + lSharedCode );
                    }
                    else if(lSharedType.compareToIgnoreCase("ffh")==0)
                    {
                        lIntent5.putExtra("Level",4);
                        lIntent5.putExtra("Query", "asmid=" + lSharedCode);
                    }
                    else if(lSharedType.compareToIgnoreCase("cdit tl")==0)
                    {
                        lIntent5.putExtra("Level",5);
                        lIntent5.putExtra("Query", "tlid=" + lSharedCode);
                    }
                    else if(lSharedType.contains("ISA"))
                    {
                        lIntent5.putExtra("Level",5);
                        lIntent5.putExtra("Query", "uin=" + lSharedCode);
                    }
                    // These display flags go only to the sales summary. The activation summary
                    // below sets neither ShowButton nor the Hide* flags.
                    lIntent5.putExtra("ShowButton",false);
                    lIntent5.putExtra("CustomLoader", true);
                    lIntent5.putExtra("Columnvalues", "");
                    lIntent5.putExtra("Selector", "");
                    lIntent5.putExtra("Fixed", true);
                    lIntent5.putExtra("NoSelector", true);
                    lIntent5.putExtra("HideCalender", true);
                    lIntent5.putExtra("HideProfile", true);
                    lIntent5.putExtra("HideGetData", true);
                    lIntent5.putExtra("Title", "Sales Summary");

                    startActivity(lIntent5);
                    break;

                case R.id.btn_option_template_6:
                    Intent lIntent6 = new Intent(this, svActivationReportHourly.class);
                    lIntent6.putExtra("Book", "1DucHJ89gyPBLvpRYeeiEawvUwudF51AsC32HW7C5WEs");
                    lIntent6.putExtra("Sheet", "ASM");
                    lIntent6.putExtra("Query","");

                    // This is the same ladder as the sales summary, except that Level 5 with
                    // tlid=code is chosen for plain "tl" rather than "cdit tl". A "cdit tl" user
                    // therefore falls through to the empty query here.
                    if(lSharedType.compareToIgnoreCase("HO")==0)
                    {
                        lIntent6.putExtra("Level", 2);
                        lIntent6.putExtra("Query","");
                    }
                    else if(lSharedType.compareToIgnoreCase("zsm")==0)
                    {
                        lIntent6.putExtra("Level", 3);
                        lIntent6.putExtra("Query", "zsmid=" + lSharedCode );
                    }
                    else if(lSharedType.compareToIgnoreCase("ffh")==0)
                    {
                        lIntent6.putExtra("Level",4);
                        lIntent6.putExtra("Query", "asmid=" + lSharedCode);
                    }
                    else if(lSharedType.compareToIgnoreCase("tl")==0)
                    {
                        lIntent6.putExtra("Level",5);
                        lIntent6.putExtra("Query", "tlid=" + lSharedCode);
                    }
                    else if(lSharedType.contains("ISA"))
                    {
                        lIntent6.putExtra("Level",5);
                        lIntent6.putExtra("Query", "uin=" + lSharedCode);
                    }

                    lIntent6.putExtra("CustomLoader", true);
                    lIntent6.putExtra("Columnvalues", "");
                    lIntent6.putExtra("Selector", "");
                    lIntent6.putExtra("Fixed", true);
                    lIntent6.putExtra("NoSelector", true);
                    lIntent6.putExtra("Title", "Activation Summary");

                    startActivity(lIntent6);

                    break;

                // Tools opens the options menu without any extras.
                case R.id.btn_option_template_7:

                    Intent lIntent7 = new Intent(this, svOptionsMenu.class);
                    startActivity(lIntent7);
                    break;



            }
        }
    }
