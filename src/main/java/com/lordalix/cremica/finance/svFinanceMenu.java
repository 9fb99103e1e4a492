/*
 * Finance menu that opens salary, incentive, bank, breakup, ledger and survey screens from a grid
 * of image buttons. onStockMainClick first reads the user's "code" and "internaltype" from the
 * app's private SharedPreferences. These decide the uin filter passed to the breakup and ledger
 * reports and whether the ledger is filtered at all. Each case builds an Intent whose extras
 * (Book, Sheet, Query, Columnvalues, Selector and display flags) tell the target screen what data
 * to load and how to show it.
 */
package com.lordalix.cremica.finance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.cremica.R;
import com.lordalix.cremica.hr.svBankDetails;
import com.lordalix.cremica.menus.svOptionTemplateImage;
import com.lordalix.cremica.svActivity.svQuestionAnswer;
import com.lordalix.cremica.svReportCombo;
import com.lordalix.cremica.utilities.svUtilities;

public class svFinanceMenu extends svOptionTemplateImage {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setButtonText(1,"Salary Slip",true, R.drawable.hr);
        setButtonText(2,"Incentive",true, R.drawable.incentive);
        setButtonText(3,"Bank\n Details",true, R.drawable.cheque);
        setButtonText(4,"Salary",false,R.drawable.finance);
        setButtonText(5, "Breakup", false,R.drawable.analysis);
        setButtonText(6,"",false,R.drawable.analysis);
        setButtonText(7,"Ledger",true,R.drawable.vm);
        setButtonText(8,"Survey",true,R.drawable.feedback);
        setButtonText(9,"",false,R.drawable.analysis);


    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Always call the superclass so it can save the view hierarchy state
    }

    public void onStockMainClick(View view) {
        super.onAttachedToWindow();
        int id = view.getId();
        Intent i = null;
        SharedPreferences prefs = getSharedPreferences("com.lordalix.cremica.app", 0);

        // Missing keys fall back to "error", so a query then becomes "uin=error", and "error"
        // never matches "HO" in the ledger case.
        String lSharedCode = null;
        String lSharedType = null;
        if (prefs != null) {
             lSharedCode = prefs.getString("code","error");
            // The ledger check uses "internaltype", not the "type" key that the claims and
            // appointment screens read.
            lSharedType = prefs.getString("internaltype","error");
             prefs.getString("name","error");
        }

        switch (id) {
            case R.id.btn_option_template_1:
                // The salary slip is the only entry that sets the employee-list, profile and edit
                // flags.
                i = new Intent(this, svSalarySlip.class);
                i.putExtra("SheetName","salary");
                i.putExtra("Book","");
                i.putExtra("Sheet", "");
                i.putExtra("Query", "");
                i.putExtra("Columnvalues","");
                i.putExtra("Selector","Month ");
                i.putExtra("ShowButton", false);
                i.putExtra("HideProfile", true);
                i.putExtra("ShowEmpList",true);
                i.putExtra("ShowMyInEmpList",true);
                i.putExtra("ShowEdit",true);
                i.putExtra("Title","Salary Slip");
                i.putExtra("Fixed",false);
                startActivity(i);
                break;
            case R.id.btn_option_template_2:
                // The incentive screen reuses svSalaryView, selecting its data through SheetName
                // with an empty column list.
                i =  new Intent(this, svSalaryView.class);
                i.putExtra("SheetName","incentive");
                i.putExtra("Book","");
                i.putExtra("Sheet", "");
                i.putExtra("Query", "");
                i.putExtra("Columnvalues", "");
                i.putExtra("Selector","Month ");
                i.putExtra("Title","Incentive");
                i.putExtra("Fixed",false);
                startActivity(i);
                break;
            case R.id.btn_option_template_3:
                i = new Intent(this, svBankDetails.class);
                startActivity(i);
                break;
            case R.id.btn_option_template_4:
                // Unlike the incentive case, this passes an explicit header list that ends with
                // modifiedtime, with Fixed set to true.
                i = new Intent(this,svSalaryView.class);
                i.putExtra("Book","");
                i.putExtra("Sheet","");
                i.putExtra("Query","");
                i.putExtra("Columnvalues","Employee Name,UIN,Designation,Department,PAN,PF No.,UAN,DOJ,City,Account No.,Bank Name,ESI No.,DOB,Basic,HRA,Conv. Allowance,CCA,Gross Total,Employee PF Share @ 12%,Employee ESI Share @ 1.75%,Employee Welfare Fund Share,Income Tax/TDS,P. Tax,Demo Deuction,Other Deduction,DeductionTotal,Net Amount Payable,Employer PF Share @13.36%,Employer Share ESI @4.75%,Welfare Fund,Bonus,Total Benefits,CTC,Month Days,CL,Absent,Paid Days,modifiedtime");
                i.putExtra("Selector","Month ");
                i.putExtra("Title","Salary Data");
                i.putExtra("Fixed",true);
                startActivity(i);
                break;
            case R.id.btn_option_template_5:
                // The breakup uses the generic report screen, limited to the user's own uin and
                // with the selector turned off through NoSelector.
                i = new Intent(this, svReportCombo.class);
                i.putExtra("Book","salarybreakup");
                i.putExtra("Sheet","data");
                i.putExtra("Query","uin=" + lSharedCode);
                i.putExtra("Columnvalues","");
                i.putExtra("Selector","");
                i.putExtra("NoSelector",true);
                i.putExtra("Title","Salary Breakup");
                startActivity(i);
                break;

            case R.id.btn_option_template_7:
                // The ledger book is chosen by year, so "ledger_" plus the current year from
                // svUtilities names the book to read.
                int lYear = svUtilities.getYear();

                i = new Intent(this, svReportCombo.class);
                i.putExtra("Book","ledger_"+lYear);
                i.putExtra("Sheet","data");
                // HO users see the whole ledger, others only their own entries
                if(lSharedType.compareToIgnoreCase("HO") ==0)
                    i.putExtra("Query","");
                else
                    i.putExtra("Query","uin=" + lSharedCode);
                i.putExtra("Columnvalues","Date,UIN,Name,Description,Debit,Credit,Bank Name,Account No,IFSC Code,Trn Code,MDTime");
                i.putExtra("Selector","");
                i.putExtra("NoSelector",true);
                i.putExtra("Title","Ledger");
                startActivity(i);
                break;
            case R.id.btn_option_template_8:
                // The survey screen takes BookName and SheetName instead of the Book and Sheet
                // keys used by the report screens.
                i = new Intent(this,svQuestionAnswer.class);
                i.putExtra("BookName","financequiz");
                i.putExtra("SheetName","TrainingEvaluation");
                startActivity(i);
                break;


        }
    }
}
