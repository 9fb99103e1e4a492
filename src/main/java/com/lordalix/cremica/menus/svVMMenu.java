/*
 * Shows a nine-button VM menu and routes each handled click to a screen: an options screen, a
 * photo screen set up for video selection, a survey quiz, an externally viewed presentation, and a
 * parameters menu. Buttons whose ids have no case leave the screen unchanged.
 */
package com.lordalix.cremica.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.svActivity.svQuestionAnswer;
import com.lordalix.cremica.vm.svVMOptions;
import com.lordalix.cremica.vm.svVMParamsMenu;
import com.lordalix.cremica.vm.svVMPhoto;

public class svVMMenu extends svOptionTemplateImage {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setButtonText(1,"Upload", true, com.lordalix.cremica.R.drawable.upload);
        setButtonText(2,"Video ", true, com.lordalix.cremica.R.drawable.album);
        setButtonText(3,"VM Survey", true, com.lordalix.cremica.R.drawable.feedback);
        setButtonText(4,"PPT", true, com.lordalix.cremica.R.drawable.hr);
        setButtonText(5,"Oth SIS", false, com.lordalix.cremica.R.drawable.othsis);
        setButtonText(6,"View Others", false, com.lordalix.cremica.R.drawable.one);
        setButtonText(7,"Video", false, com.lordalix.cremica.R.drawable.album);
        setButtonText(8,"VM Params", false, com.lordalix.cremica.R.drawable.vmparams);
        setButtonText(9,"Other", false, com.lordalix.cremica.R.drawable.analysis);
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * Unlike the training menus, this handler reads no date values before it branches on the
     * clicked View's id.
     */
    public void onStockMainClick(View view) {
        super.onAttachedToWindow();
        int id = view.getId();
        Intent lIntent;
        SharedPreferences sp = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);

        if (sp != null) {
            sp.getString("code", "error");
            sp.getString("type", "error");
        }

        switch (id) {
            case R.id.btn_option_template_1:
                lIntent = new Intent(this, svVMOptions.class);
                startActivity(lIntent);
                break;
            case R.id.btn_option_template_2:
                // Sets up the photo screen for video selection through the GSB title, the Outlet
                // Code selector, the button label and ColumnNumber 6.
                lIntent = new Intent(this, svVMPhoto.class);
                lIntent.putExtra("Title", "GSB");
                lIntent.putExtra("Selector","Outlet Code ");
                lIntent.putExtra("ButtonName","Select GSB Video");
                lIntent.putExtra("ColumnNumber",6);
                startActivity(lIntent);
                break;
            case R.id.btn_option_template_3:
                // Reuses the quiz screen with the vmquiz book but with the same TrainingEvaluation
                // sheet name that the training quizzes use.
                lIntent = new Intent(this, svQuestionAnswer.class);
                lIntent.putExtra("BookName", "vmquiz");
                lIntent.putExtra("SheetName", "TrainingEvaluation");
                startActivity(lIntent);
                break;
            case R.id.btn_option_template_4:
                // Opens the presentation page through an implicit ACTION_VIEW, so a browser or
                // document app shows it; with no handler installed, startActivity throws
                // ActivityNotFoundException.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("https://docs.google.com/presentation/d/EXAMPLE_PRESENTATION_ID/edit"));
                startActivity(intent);
                break;
            case R.id.btn_option_template_8:
                lIntent = new Intent(this, svVMParamsMenu.class);
                startActivity(lIntent);
                break;
        }
    }
}
