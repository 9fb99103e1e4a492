/*
 * Offers four product-category buttons that each open the product table screen at level 1 on a
 * different spreadsheet feed, plus a quiz button. The category Intents carry the same extras apart
 * from Book, so only the feed URL tells the categories apart. Ids other than template buttons 1 to
 * 4 and 8 fall through the switch without effect.
 */
package com.lordalix.cremica.menus.cdit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svOptionTemplateImageHorizontal;
import com.lordalix.cremica.svActivity.svQuestionAnswer;
import com.lordalix.cremica.utilities.svUtilities;

public class svTrainingSubMenu extends svOptionTemplateImageHorizontal {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the labels and icons are set here; each button's destination is chosen by view id
        // in onStockMainClick.
        setButtonText(1,"Air Cooler", true, com.lordalix.cremica.R.drawable.cooler);
        setButtonText(2,"Washing Machine", true, com.lordalix.cremica.R.drawable.washingmachine);
        setButtonText(3,"Refrigerator", true, com.lordalix.cremica.R.drawable.refrigerator);
        setButtonText(4,"LED-TV & Smart-TV", true, com.lordalix.cremica.R.drawable.led);
        setButtonText(5,"Evaluation", false, com.lordalix.cremica.R.drawable.profile);
        setButtonText(6,"Feedback", false, com.lordalix.cremica.R.drawable.feedback);
        setButtonText(7,"Message", false, com.lordalix.cremica.R.drawable.message);
        setButtonText(8,"Quiz", false, com.lordalix.cremica.R.drawable.question);
        setButtonText(9,"Scores", false, com.lordalix.cremica.R.drawable.one);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

    }

    public void onStockMainClick(View view) {
        super.onAttachedToWindow();
        int id = view.getId();
        Intent lIntent;
        SharedPreferences sp = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);

        svUtilities.getDay();
        svUtilities.getMonth();
        svUtilities.getYear();

        if (sp != null) {
            sp.getString("code", "error");
            sp.getString("type", "error");
        }
        switch (id) {
            case R.id.btn_option_template_1:
                // At level 1, svTrainingProductsCDIT draws the product table and ignores clicks in
                // it, so navigation from these buttons stops there.
                lIntent = new Intent(this, svTrainingProductsCDIT.class);
                // The variable is declared in this case but is in scope for the whole switch
                // block, so the later cases reassign it without a type. Each case has to assign it
                // before use, because a value set in a case that was skipped is not available.
                String lSheetsURL = "https://spreadsheets.google.com/feeds/list/EXAMPLE_SHEET_ID_COOLER/1/private/full";
                lIntent.putExtra("Book", lSheetsURL);
                // Of these extras, the code of svTrainingProductsCDIT itself reads only Level; the
                // others are carried along unchanged in the Intent.
                lIntent.putExtra("Sheet", "ASM");
                lIntent.putExtra("Query", "");
                lIntent.putExtra("Level", 1);
                lIntent.putExtra("CustomLoader", true);
                lIntent.putExtra("Columnvalues","");
                lIntent.putExtra("Selector","");
                lIntent.putExtra("Fixed", true);
                lIntent.putExtra("NoSelector", true);
                lIntent.putExtra("Title","Products");
                startActivity(lIntent);
                break;
            case R.id.btn_option_template_2:
                lIntent = new Intent(this, svTrainingProductsCDIT.class);
                // This Intent matches case 1 except for the feed URL; when an extra changes, all
                // four category cases must change together.
                lSheetsURL = "https://spreadsheets.google.com/feeds/list/EXAMPLE_SHEET_ID_WASHER/1/private/full";
                lIntent.putExtra("Book", lSheetsURL);
                lIntent.putExtra("Sheet", "ASM");
                lIntent.putExtra("Query", "");
                lIntent.putExtra("Level", 1);
                lIntent.putExtra("CustomLoader", true);
                lIntent.putExtra("Columnvalues","");
                lIntent.putExtra("Selector","");
                lIntent.putExtra("Fixed", true);
                lIntent.putExtra("NoSelector", true);
                lIntent.putExtra("Title","Products");
                startActivity(lIntent);
                break;
            case R.id.btn_option_template_3:
                lIntent = new Intent(this, svTrainingProductsCDIT.class);
                lSheetsURL = "https://spreadsheets.google.com/feeds/list/EXAMPLE_SHEET_ID_FRIDGE/1/private/full";
                lIntent.putExtra("Book", lSheetsURL);
                lIntent.putExtra("Sheet", "ASM");
                lIntent.putExtra("Query", "");
                lIntent.putExtra("Level", 1);
                lIntent.putExtra("CustomLoader", true);
                lIntent.putExtra("Columnvalues","");
                lIntent.putExtra("Selector","");
                lIntent.putExtra("Fixed", true);
                lIntent.putExtra("NoSelector", true);
                lIntent.putExtra("Title","Products");
                startActivity(lIntent);
                break;
            case R.id.btn_option_template_4:
                lIntent = new Intent(this, svTrainingProductsCDIT.class);
                lSheetsURL = "https://spreadsheets.google.com/feeds/list/EXAMPLE_SHEET_ID_TV/1/private/full";
                lIntent.putExtra("Book", lSheetsURL);
                lIntent.putExtra("Sheet", "ASM");
                lIntent.putExtra("Query", "");
                lIntent.putExtra("Level", 1);
                lIntent.putExtra("CustomLoader", true);
                lIntent.putExtra("Columnvalues","");
                lIntent.putExtra("Selector","");
                lIntent.putExtra("Fixed", true);
                lIntent.putExtra("NoSelector", true);
                lIntent.putExtra("Title","Products");
                startActivity(lIntent);
                break;

            // Opens the same quiz book and sheet as the quiz buttons on the training menus.
            case R.id.btn_option_template_8:
                lIntent = new Intent(this, svQuestionAnswer.class);
                lIntent.putExtra("BookName", "trainingquiz");
                lIntent.putExtra("SheetName", "TrainingEvaluation");
                startActivity(lIntent);
                break;
        }
    }

}
