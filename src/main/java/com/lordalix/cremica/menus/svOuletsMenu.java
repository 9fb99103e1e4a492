/*
 * Builds a menu screen on svOptionTemplateImage that labels numbered template buttons and opens
 * other screens when one is clicked. onCreate fills each slot with a caption and an icon. Slots 11
 * and 12 are filled only when svServerPaths.isTYPEISA returns false. onStockMainClick reads the
 * stored user code and type from the "com.lordalix.cremica.app" preferences, along with the
 * current month and year. It then picks a target activity from the clicked view's id and passes
 * extras that name the book, sheet, query and display options.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.dealeruniverse.menu.svDealerUniverseMenu;
import com.lordalix.cremica.outlets.svTertiaryOutlets;
import com.lordalix.cremica.pjp.menu.svPJPMenu;
import com.lordalix.cremica.servers.svServerPaths;
import com.lordalix.cremica.svDealerOrders.svMarkStoreDealerDropDown;
import com.lordalix.cremica.utilities.svUtilities;
import com.lordalix.cremica.visits.menu.svVisitMenu;

public class svOuletsMenu extends svOptionTemplateImage {

    /**
     * Set to this instance in onCreate.
     */
    svOuletsMenu gOutletmenu;

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            gOutletmenu=this;

            // Slot numbers here line up with R.id.btn_option_template_N in onStockMainClick, so
            // moving a caption to another slot also moves which case handles it.
            setButtonText(1, "Visits", true,R.drawable.route);
            setButtonText(2, "PJP", true, R.drawable.pjp);
            setButtonText(3, "Outlets", true, R.drawable.shop);
            setButtonText(4, "Visits", false, R.drawable.currentlocation);
            setButtonText(5, "Monthly", false, R.drawable.calender);
            setButtonText(6, "PJP Check", false, R.drawable.present);
            setButtonText(7, "All Outlets", false, R.drawable.album);
            setButtonText(8, "All Visits", false, R.drawable.report);
            setButtonText(9, "Visit Map", false, R.drawable.one);
            setButtonText(10, "Tag\n Location", true, R.drawable.refresh);
            // When the server path helper reports the ISA type, slots 11 and 12 get no caption
            // from this menu.
            if(!svServerPaths.isTYPEISA(this)) {
                setButtonText(11, "Dealer\n Universe", true, R.drawable.idcard);
                setButtonText(12, "Scheme \nEnrollment", true, R.drawable.finance);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            super.onSaveInstanceState(savedInstanceState);

        }

        /**
         * Preferences are read again on each click, so the stored user in effect at that moment
         * decides the query.
         */
        public void onStockMainClick(View v)
        {
            super.onAttachedToWindow();

            int ID = v.getId();

            SharedPreferences sharedPref = getSharedPreferences("com.lordalix.cremica.app", 0);

            String lSharedCode=null;
            String lSharedType=null;

            // If no preferences object is returned, code and type stay null.
            if(sharedPref!=null)
            {
                // A missing key yields the literal "error", which matches none of the type
                // comparisons below.
                lSharedCode=sharedPref.getString("code","error");
                lSharedType=sharedPref.getString("type","error");
                sharedPref.getString("name","error");

            }

            svUtilities.getDay();
            // Month and year are used only in the cache file name for the outlets list.
            String lMonth= svUtilities.getMonth();
            int lYear= svUtilities.getYear();

            // Cases exist only for buttons 1, 2, 3, 10, 11 and 12, so a click on any other button
            // does nothing.
            switch (ID) {

                case R.id.btn_option_template_1:

                    Intent lIntent = new Intent(this, svVisitMenu.class);
                    startActivity(lIntent);
                    break;

                case R.id.btn_option_template_10:
                    Intent lIntentTagLocation = new Intent(this, svTagMenu.class);
                    startActivity(lIntentTagLocation);
                    break;

                case R.id.btn_option_template_11:
                    Intent idFinance = new Intent(this, svDealerUniverseMenu.class);
                    startActivity(idFinance);
                    break;

                case R.id.btn_option_template_12:

                    Intent lSchemeIntent = new Intent(this, svMarkStoreDealerDropDown.class);
                    lSchemeIntent.putExtra("Book", "outletmaster");
                    lSchemeIntent.putExtra("Sheet", "data");
                    // "TL".toLowerCase() gives "tl", so the query sent is "tl=" with nothing after
                    // the equals sign.
                    lSchemeIntent.putExtra("Query", "TL".toLowerCase()+"=");
                    lSchemeIntent.putExtra("Columnvalues", "");
                    lSchemeIntent.putExtra("Selector", "Name ");
                    lSchemeIntent.putExtra("Outlet","");
                    lSchemeIntent.putExtra("TargetView","Scheme");
                    lSchemeIntent.putExtra("Title", "Outlet List");
                    startActivity(lSchemeIntent);
                    break;

                case R.id.btn_option_template_2:
                    Intent lIntent2 = new Intent(this, svPJPMenu.class);
                    startActivity(lIntent2);
                    break;

                case R.id.btn_option_template_3:
                    // The book identifier comes from svServerPaths.getTertiaryOutlets rather than
                    // a fixed string.
                    Intent lIntent3 = new Intent(this, svTertiaryOutlets.class);
                    lIntent3.putExtra("Book", svServerPaths.getTertiaryOutlets(this));
                    lIntent3.putExtra("Sheet", "ASM");
                    // The type is compared case-insensitively. For "TL" the query is tlid="code"
                    // and for "ffh" it is asmtid="code", with the value in double quotes. For
                    // example, code 123 gives tlid="123".
                    if(lSharedType.compareToIgnoreCase("TL")==0)
                    {
                        lIntent3.putExtra("Query", "tlid=\"" + lSharedCode+"\"" );
                    }
                    else if(lSharedType.compareToIgnoreCase("ffh")==0)
                    {
                        lIntent3.putExtra("Query", "asmtid=\"" + lSharedCode+"\"");
                    }
                    else
                    {
                        // Any other type returns before startActivity, so the click opens nothing.
                        return;
                    }
                    lIntent3.putExtra("Level",1);
                    lIntent3.putExtra("CustomLoader", true);
                    lIntent3.putExtra("Columnvalues", "");
                    lIntent3.putExtra("Selector", "");
                    lIntent3.putExtra("Fixed", true);

                    // The cache name joins "allaoutlets", the code, the month and the year, then
                    // ".bin", so a different user or a new month gives a different file.
                    lIntent3.putExtra("CacheFile", "allaoutlets" + lSharedCode + lMonth + lYear + ".bin");
                    // These flags ask the list screen for a view-only, searchable list without
                    // selection, clicks, calendar, profile or fetch controls.
                    lIntent3.putExtra("ShowButton", false);
                    lIntent3.putExtra("OnlyViewNoActions", true);
                    lIntent3.putExtra("NoSelector", true);
                    lIntent3.putExtra("ShowSearch", true);
                    lIntent3.putExtra("HideCalender", true);
                    lIntent3.putExtra("HideProfile", true);
                    lIntent3.putExtra("HideGetData", true);
                    lIntent3.putExtra("NoClick", true);
                    lIntent3.putExtra("Title", "Dealer List");
                    startActivity(lIntent3);

                    break;
            }
        }
    }
