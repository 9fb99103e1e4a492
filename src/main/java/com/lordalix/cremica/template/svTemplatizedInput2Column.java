package com.lordalix.cremica.template;

import android.graphics.Color;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Two-column form of svTemplatizedInput: a label in the first column and the input in the
 * second ("ComboR" and list rows take 3 ids: row, label, input), or one view spanning pCols
 * columns ("ButtonW", "ButtonIW": row and view ids).
 */
public class svTemplatizedInput2Column extends svTemplatizedInput {

	/** "ButtonW" button, or "ButtonIW" image button, spanning pCols columns; pHint for the button. */
	protected int addInputRow(String pType, String pLabel, int pCols, String pHint) {
		int lID = -1;
		mStockViewTable.createRow();
		if (pType.compareTo("ButtonW") == 0) {
			lID = mStockViewTable.addButton(pLabel, Color.BLACK);
		} else if (pType.compareTo("ButtonIW") == 0) {
			lID = mStockViewTable.addImageButton(pLabel, Color.BLACK);
		}
		mStockViewTable.addRow();

		View lView = findViewById(lID);
		TableRow.LayoutParams lParams = (TableRow.LayoutParams) lView.getLayoutParams();
		lParams.span = pCols;
		lView.setLayoutParams(lParams);
		if (lView instanceof TextView)
			((TextView) lView).setHint(pHint);
		return lID;
	}

	/** "ComboR": label pLabel and a spinner of pOptions; returns the spinner id. */
	protected int addInputRow(String pType, String pLabel, String[] pOptions, String pHint) {
		mStockViewTable.createRow();
		mStockViewTable.addView(pLabel, Color.BLACK);
		int lID = mStockViewTable.addComboBox(pOptions, Color.BLACK);
		mStockViewTable.addRow();
		return lID;
	}

	/** Label pLabel and a single-choice list of pOptions; returns the list id. */
	protected int addInputRowList(String pType, String pLabel, String[] pOptions, String pHint) {
		mStockViewTable.createRow();
		mStockViewTable.addView(pLabel, Color.BLACK);
		int lID = mStockViewTable.getGlobalID();
		mStockViewTable.addListBox(pOptions, Color.BLACK, 1);
		mStockViewTable.addRow();
		return lID;
	}
}
