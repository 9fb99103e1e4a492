package com.lordalix.cremica.trainings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.svOptionTemplateImage;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svUtilities;

/**
 * Training scores menu: 1 shows the training quiz answers (worksheet 1 of the trainingquiz book
 * that svQuestionAnswer writes, the user's own row or all for HO); 2 shows this month's trainee
 * evaluations (trainingevaluation_a<M>a_<Y>/data, the book svTraningEvaluation reads).
 */
public class svTrainingScoresMenu extends svOptionTemplateImage {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setButtonText(1, "Quiz", true, R.drawable.question);
		setButtonText(2, "Evaluation", true, R.drawable.profile);
		setButtonText(3, "", false, R.drawable.one);
		setButtonText(4, "", false, R.drawable.one);
		setButtonText(5, "", false, R.drawable.one);
		setButtonText(6, "", false, R.drawable.one);
		setButtonText(7, "", false, R.drawable.one);
		setButtonText(8, "", false, R.drawable.one);
		setButtonText(9, "", false, R.drawable.one);
	}

	public void onStockMainClick(View view) {
		super.onAttachedToWindow();
		Intent lIntent;
		SharedPreferences sp = getSharedPreferences("com.lordalix.cremica.app", MODE_PRIVATE);
		String lSharedCode = sp.getString("code", "error");
		String lSharedType = sp.getString("type", "error");

		switch (view.getId()) {
			case R.id.btn_option_template_1:
				lIntent = new Intent(this, svReportCombo.class);
				// Same book key as the "trainingquiz" quiz in svQuestionAnswer.
				lIntent.putExtra("Book", "16LLRQu_EPdYk9c-skkAA0QUE0w8tvGUBBV9IJMcNOXE");
				lIntent.putExtra("Sheet", "1");
				lIntent.putExtra("USEFastServer", true);
				if (lSharedType.compareToIgnoreCase("HO") == 0) {
					lIntent.putExtra("Query", "");
				} else {
					lIntent.putExtra("Query", "uin=" + lSharedCode);
				}
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("Title", "Quiz Scores");
				startActivity(lIntent);
				break;
			case R.id.btn_option_template_2:
				lIntent = new Intent(this, svReportCombo.class);
				lIntent.putExtra("Book", "trainingevaluation_a" + svUtilities.getMonth() + "a_" + svUtilities.getYear());
				lIntent.putExtra("Sheet", "data");
				lIntent.putExtra("Query", "");
				lIntent.putExtra("Columnvalues", "");
				lIntent.putExtra("Selector", "");
				lIntent.putExtra("NoSelector", true);
				lIntent.putExtra("Title", "Evaluation Scores");
				startActivity(lIntent);
				break;
		}
	}
}
