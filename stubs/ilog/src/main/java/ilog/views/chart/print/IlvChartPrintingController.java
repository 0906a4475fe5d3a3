/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.print;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints a chart document on the default printer, after the print dialog when asked for.
 */
public class IlvChartPrintingController {

    private final IlvChartPrintableDocument document;

    public IlvChartPrintingController(IlvChartPrintableDocument document) {
        this.document = document;
    }

    public void print(boolean showDialog) throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        if (job.getPrintService() == null) {
            throw new PrinterException("no printer");
        }
        job.setJobName(document.getName());
        job.setPrintable(document, document.getPageFormat() == null ? job.defaultPage() : document.getPageFormat());
        if (!showDialog || job.printDialog()) {
            job.print();
        }
    }
}
