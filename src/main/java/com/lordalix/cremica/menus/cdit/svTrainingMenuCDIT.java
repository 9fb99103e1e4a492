/*
 * Shows a nine-button training menu and turns each handled click into an Intent. onCreate labels
 * the buttons through setButtonText, and onStockMainClick picks a destination by the clicked
 * view's id: the product category submenu, a quiz screen, an external video page, or the
 * attendance and evaluation forms. Ids with no case in the switch do nothing when clicked.
 */
package com.lordalix.cremica.menus.cdit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svOptionTemplateImage;
import com.lordalix.cremica.svActivity.svQuestionAnswer;
import com.lordalix.cremica.trainings.svTraningAttendance;
import com.lordalix.cremica.trainings.svTraningEvaluation;
import com.lordalix.cremica.utilities.svUtilities;

public class svTrainingMenuCDIT extends svOptionTemplateImage {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the labels and icons are set here; which screen a button opens is decided
        // separately, by view id, in onStockMainClick.
        setButtonText(1, "Product", true, com.lordalix.cremica.R.drawable.view2);
        setButtonText(2, "Quiz ", true, com.lordalix.cremica.R.drawable.question);
        setButtonText(3, "Video", true, com.lordalix.cremica.R.drawable.album);
        setButtonText(4, "Attendance", false, com.lordalix.cremica.R.drawable.present);
        setButtonText(5, "Evaluation", false, com.lordalix.cremica.R.drawable.profile);
        setButtonText(6, "Feedback", false, com.lordalix.cremica.R.drawable.feedback);
        setButtonText(7, "Message", false, com.lordalix.cremica.R.drawable.message);
        setButtonText(8, "Quiz", false, com.lordalix.cremica.R.drawable.question);
        setButtonText(9, "Scores", false, com.lordalix.cremica.R.drawable.one);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * Each handled id builds an explicit or implicit Intent and starts it; an id not listed in the
     * switch leaves the screen unchanged.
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
            // Opens the category submenu with no extras; that screen supplies each category's feed
            // URL and level itself.
            lIntent = new Intent(this, svTrainingSubMenu.class);
            startActivity(lIntent);
            break;
        case R.id.btn_option_template_2:
            // Cases 2 and 8 start the same quiz screen with identical BookName and SheetName
            // extras, so both buttons lead to the same quiz.
            lIntent = new Intent(this, svQuestionAnswer.class);
            lIntent.putExtra("BookName", "trainingquiz");
            lIntent.putExtra("SheetName", "TrainingEvaluation");
            startActivity(lIntent);
            break;
        case R.id.btn_option_template_3:
            // An implicit ACTION_VIEW lets the system choose a browser or video app for the
            // channel page; if no app can handle it, startActivity throws
            // ActivityNotFoundException.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
            startActivity(intent);
            break;
        case R.id.btn_option_template_4:
            // Attendance here and Evaluation in case 5 pass the same Fixed, Columnvalues,
            // UpdateColumns and Selector extras and differ only in target class and Title, so keep
            // the two in step.
            lIntent = new Intent(this, svTraningAttendance.class);
            lIntent.putExtra("Title", "Training");
            lIntent.putExtra("Fixed", true);
            lIntent.putExtra("Columnvalues", "");
            lIntent.putExtra("UpdateColumns", "manact,manout");
            lIntent.putExtra("Selector", "Training ID ");
            startActivity(lIntent);
            break;

        case R.id.btn_option_template_5:
            lIntent = new Intent(this, svTraningEvaluation.class);
            lIntent.putExtra("Title", "Training Evaluation");
            lIntent.putExtra("Fixed", true);
            lIntent.putExtra("Columnvalues", "");
            lIntent.putExtra("UpdateColumns", "manact,manout");
            lIntent.putExtra("Selector", "Training ID ");
            startActivity(lIntent);
            break;
        case R.id.btn_option_template_8:
            lIntent = new Intent(this, svQuestionAnswer.class);
            lIntent.putExtra("BookName", "trainingquiz");
            lIntent.putExtra("SheetName", "TrainingEvaluation");
            startActivity(lIntent);
            break;
        }
    }
}
