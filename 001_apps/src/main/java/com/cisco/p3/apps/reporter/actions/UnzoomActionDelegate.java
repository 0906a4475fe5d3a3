/*
 * Resets the zoom of a report view's chart by running an IlvChartFitAction on the Swing event
 * thread. Views other than ReportView are ignored, and selection changes have no effect.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.views.report.ReportView;

import ilog.views.chart.action.IlvChartFitAction;

import javax.swing.SwingUtilities;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class UnzoomActionDelegate implements IViewActionDelegate {

    private IViewPart view;
    
    
    
    public void init(IViewPart view) {
        this.view = view;
    }

    public void run(IAction action) {
        if(view instanceof ReportView){
            final ReportView reportView = (ReportView)view;
            // The chart is a Swing component, so the fit is queued onto the AWT event thread
            // instead of running on the thread that called run.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    IlvChartFitAction ca = new IlvChartFitAction("Fit");
                    ca.setChart(reportView.getChart());
                    ca.setEnabled(true);
                    
                    // Triggered directly with a null event after binding the chart and enabling
                    // the action.
                    ca.actionPerformed(null);
                }
            });
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }
    
}
