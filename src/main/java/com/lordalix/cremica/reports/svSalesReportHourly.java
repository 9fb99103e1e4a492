package com.lordalix.cremica.reports;

/**
 * Sales summary of the reports menu: drills ZSM, ASM(T), TL and ISD from the sales book.
 */
public class svSalesReportHourly extends svReportHourly {
}
