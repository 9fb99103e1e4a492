package com.lordalix.cremica.reports;

/**
 * Stock summary of the reports menu: drills ZSM, ASM(T), TL and ISD from the stock book.
 */
public class svStockReportHourly extends svReportHourly {
}
