/*
 * Supplies the print variant of the export wizard's operations: fixed texts for the wizard's
 * title, title bar, body and message, an image file name, and a finish step. On finish it walks
 * the wizard's list of open report entries and hands each entry's report view to PrintReportUtils
 * once per format checked on that entry.
 */
package com.cisco.p3.apps.reporter.wizards.exportreports;

import com.cisco.p3.apps.reporter.views.report.ReportView;
import com.cisco.p3.apps.reporter.wizards.exportreports.model.ReporterViewSelect;
import com.cisco.p3.apps.reporter.wizards.exportreports.model.ReporterViewSelectList;

import java.util.List;

/**
 * The Class PrintReportsOperation.
 */
public class PrintReportsOperation implements INewExportWizardOperations
{
    // static members
    /** The Constant IMAGE_PRINT_REPORT_WIZARD. */
    private static final String IMAGE_PRINT_REPORT_WIZARD = "print-big.gif";

    /* (non-Javadoc)
     * @see com.cisco.p3.apps.reporter.wizards.exportreports.INewExportWizardOperations#doFinish(com.cisco.p3.apps.reporter.wizards.exportreports.model.ReporterViewSelectList)
     */
    public void doFinish(ReporterViewSelectList reporterViewSelectList)
    {
        // The raw list holds ReporterViewSelect entries, so each element is cast when read.
        List list = reporterViewSelectList.getOpenReporterViews();
        ReporterViewSelect temp = null;
        ReportView reportToSave = null;
        
        // Each checked flag on an entry prints it once, in a fixed order: chart as JPEG, then PDF,
        // then table as CSV. For example, chart and table checked gives a JPEG print and then a
        // CSV print. An entry with no flag checked prints nothing, and an empty list does nothing.
        for (int j = 0; j < list.size(); j++)
        {
            temp = (ReporterViewSelect)list.get(j);
            reportToSave = temp.getReportView();
            if (temp.isSelectChart())
            {
                PrintReportUtils.printReport(reportToSave, PrintReportUtils.TYPE_JPEG);
            }
            if (temp.isSelectPDF())
            {
                PrintReportUtils.printReport(reportToSave, PrintReportUtils.TYPE_PDF);
            }
            if (temp.isSelectTable())
            {
                PrintReportUtils.printReport(reportToSave, PrintReportUtils.TYPE_CSV);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.cisco.p3.apps.reporter.wizards.exportreports.INewExportWizardOperations#getBodyText()
     */
    public String getBodyText()
    {
        return "Available charts and tables:";
    }

    /* (non-Javadoc)
     * @see com.cisco.p3.apps.reporter.wizards.exportreports.INewExportWizardOperations#getMessageDialogText()
     */
    public String getMessageDialogText()
    {
        return "Sends selected reports and charts to the default printer.";
    }

    /* (non-Javadoc)
     * @see com.cisco.p3.apps.reporter.wizards.exportreports.INewExportWizardOperations#getWizardImage()
     */
    public String getWizardImage()
    {
    // This is an image file name, not a loaded image.
    return IMAGE_PRINT_REPORT_WIZARD;
    }

    /* (non-Javadoc)
     * @see com.cisco.p3.apps.reporter.wizards.exportreports.INewExportWizardOperations#getWizardTitle()
     */
    public String getWizardTitle()
    {
        // The same text is returned by getWizardTitleBar.
        return "Print Reports";
    }

    /* (non-Javadoc)
     * @see com.cisco.p3.apps.reporter.wizards.exportreports.INewExportWizardOperations#getWizardTitleBar()
     */
    public String getWizardTitleBar()
    {
        return "Print Reports";
    }
}
