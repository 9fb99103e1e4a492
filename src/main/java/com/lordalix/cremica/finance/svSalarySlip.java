package com.lordalix.cremica.finance;

import android.widget.Spinner;

import com.lordalix.cremica.R;

/**
 * Salary slip: svSalaryView for the employee chosen in the employee list ("ShowEmpList"), or the
 * signed-in user while that list is empty.
 */
public class svSalarySlip extends svSalaryView {

	@Override
	protected String getEmployeeCode() {
		// Employee entries read "code,name,outlet".
		Object lItem = ((Spinner) findViewById(R.id.spin_employeelist)).getSelectedItem();
		if (lItem == null)
			return super.getEmployeeCode();
		return lItem.toString().split(",")[0];
	}
}
