package com.lordalix.cremica.hr;

import com.lordalix.cremica.svReportCombo;

/**
 * Full and final screen of the Documents menu: the employee's own row of the book and sheet
 * passed in the extras (employeedatabase, uin=code), shown by svReportCombo.
 */
public class svDocumentFNF extends svReportCombo {
}
