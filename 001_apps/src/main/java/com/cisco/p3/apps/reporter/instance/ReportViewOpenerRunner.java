package com.cisco.p3.apps.reporter.instance;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.views.report.ReportView;

import ilog.views.chart.IlvChart;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Reporter view opener used by execution jobs
 */
public class ReportViewOpenerRunner implements Runnable {
    /** report to be shown */
    private ReportInstance report;

    /** the chart to be shown */
    private IlvChart chart;

    /**
     * Constructor
     * 
     * @param chart
     *            chart to be shown
     * @param report
     *            report instance to be shown
     */
    public ReportViewOpenerRunner(IlvChart chart, ReportInstance report) {
        super();
        this.report = report;
        this.chart = chart;
    }

    public void run() {
        try {
            // Eclipse secondary view ids may not contain ':'. For example, "db:daily" becomes
            // "db;daily", so those two names share one view.
            String secId = report.getName().replace(':', ';');

            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            // The view is created without activating it, so setInstance runs before the view is
            // shown. The second showView, with the same secondary id, activates that same view.
            ReportView rv = (ReportView) window.getActivePage().showView("com.cisco.p3.apps.reporter.views.ReportView", secId,
                    IWorkbenchPage.VIEW_CREATE);
            // chart is null when the report hides its chart.
            rv.setInstance(report, chart);
            // then activate it
            window.getActivePage().showView("com.cisco.p3.apps.reporter.views.ReportView", secId, IWorkbenchPage.VIEW_ACTIVATE);

        } catch (PartInitException l_e) {
            ReporterPlugin.logError("ReportViewOpenerRunner::run - can't show report view", l_e);
        }
    }

}
