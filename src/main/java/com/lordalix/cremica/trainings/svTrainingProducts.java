package com.lordalix.cremica.trainings;

import com.lordalix.cremica.menus.cdit.svTrainingProductsCDIT;

/**
 * Product training table of the training menu; the same screen as the CDIT one (extras Book,
 * Query, Level and the svReportCombo ones), which also opens this class for its next level.
 */
public class svTrainingProducts extends svTrainingProductsCDIT {
}
