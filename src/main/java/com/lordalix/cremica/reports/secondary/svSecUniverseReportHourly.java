package com.lordalix.cremica.reports.secondary;

import com.lordalix.cremica.reports.svReportHourly;

/**
 * Secondary dealer-universe summary: drills ZSM, RSM, ASM and TSM down to the TSM's rows.
 */
public class svSecUniverseReportHourly extends svReportHourly {

	public svSecUniverseReportHourly() {
		gLevelNames = eSecondaryNames;
		gLevelKeys = eSecondaryKeys;
	}
}
