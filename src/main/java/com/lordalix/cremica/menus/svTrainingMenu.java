/*
 * Shows the main nine-button training menu and turns each handled click into an Intent. The
 * product button opens svTrainingProducts at level 1 on a spreadsheet feed, and two buttons open
 * the same training quiz. Another opens a video channel in an external app, the attendance and
 * evaluation buttons open forms with shared extras, and the scores button opens a scores submenu.
 * Ids outside the switch do nothing.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svQuestionAnswer;
import com.lordalix.cremica.trainings.svTrainingProducts;
import com.lordalix.cremica.trainings.svTrainingScoresMenu;
import com.lordalix.cremica.trainings.svTraningAttendance;
import com.lordalix.cremica.trainings.svTraningEvaluation;
import com.lordalix.cremica.utilities.svUtilities;

public class svTrainingMenu extends svOptionTemplateImage {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setButtonText(1,"Product", true, com.lordalix.cremica.R.drawable.view2);
        setButtonText(2,"Quiz ", true, com.lordalix.cremica.R.drawable.question);
        setButtonText(3,"Video", true, com.lordalix.cremica.R.drawable.album);
        setButtonText(4,"Attendance", false, com.lordalix.cremica.R.drawable.present);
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

    /**
     * Starts the screen that matches the clicked View's id. Unlike the CDIT menu, the product
     * button goes straight to svTrainingProducts, and this menu adds a scores case.
     */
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
                // The sheet key is placed between the feed prefix and the /1/private/full suffix,
                // the same URL shape that processClick builds in the CDIT products screen.
                String lBookName = "EXAMPLE_SHEET_ID_TRAINING";
                lIntent = new Intent(this, svTrainingProducts.class);
                String lSheetsURL = "https://spreadsheets.google.com/feeds/list/" + lBookName + "/1/private/full";
                lIntent.putExtra("Book", lSheetsURL);
                lIntent.putExtra("Sheet", "ASM");
                lIntent.putExtra("Query", "");
                // Level 1 is the top of the drill-down. Among the menus in this code, only this
                // path sends ShowButton false.
                lIntent.putExtra("Level", 1);
                lIntent.putExtra("ShowButton", false);
                lIntent.putExtra("CustomLoader", true);
                lIntent.putExtra("Columnvalues","");
                lIntent.putExtra("Selector","");
                lIntent.putExtra("Fixed", true);
                lIntent.putExtra("NoSelector", true);
                lIntent.putExtra("Title","Products");
                startActivity(lIntent);
                break;
            case R.id.btn_option_template_2:
                // Cases 2 and 8 build identical quiz Intents, so both buttons open the same quiz.
                lIntent = new Intent(this, svQuestionAnswer.class);
                lIntent.putExtra("BookName", "trainingquiz");
                lIntent.putExtra("SheetName", "TrainingEvaluation");
                startActivity(lIntent);
                break;
            case R.id.btn_option_template_3:
                // An implicit ACTION_VIEW lets the system choose a browser or video app for the
                // channel page; if none can handle it, startActivity throws
                // ActivityNotFoundException.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
                startActivity(intent);
                break;
            case R.id.btn_option_template_4:
                // Attendance and Evaluation share the Fixed, Columnvalues, UpdateColumns and
                // Selector values, so when one changes, change the other with it.
                lIntent = new Intent(this, svTraningAttendance.class);
                lIntent.putExtra("Title", "Training");
                lIntent.putExtra("Fixed", true);
                lIntent.putExtra("Columnvalues","");
                lIntent.putExtra("UpdateColumns","manact,manout");
                lIntent.putExtra("Selector","Training ID ");
                startActivity(lIntent);
                break;

            case R.id.btn_option_template_5:
                lIntent = new Intent(this, svTraningEvaluation.class);
                lIntent.putExtra("Title", "Training Evaluation");
                lIntent.putExtra("Fixed", true);
                lIntent.putExtra("Columnvalues","");
                lIntent.putExtra("UpdateColumns","manact,manout");
                lIntent.putExtra("Selector","Training ID ");
                startActivity(lIntent);
                break;
            case R.id.btn_option_template_8:
                lIntent = new Intent(this, svQuestionAnswer.class);
                lIntent.putExtra("BookName", "trainingquiz");
                lIntent.putExtra("SheetName", "TrainingEvaluation");
                startActivity(lIntent);
                break;
            case R.id.btn_option_template_9:
                lIntent = new Intent(this, svTrainingScoresMenu.class);
                startActivity(lIntent);
                break;
        }
    }
}
