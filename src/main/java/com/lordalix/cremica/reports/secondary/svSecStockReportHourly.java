package com.lordalix.cremica.reports.secondary;

import com.lordalix.cremica.reports.svReportHourly;

/**
 * Secondary stock-scan summary: drills ZSM, RSM, ASM and TSM down to the TSM's rows.
 */
public class svSecStockReportHourly extends svReportHourly {

	public svSecStockReportHourly() {
		gLevelNames = eSecondaryNames;
		gLevelKeys = eSecondaryKeys;
	}
}
