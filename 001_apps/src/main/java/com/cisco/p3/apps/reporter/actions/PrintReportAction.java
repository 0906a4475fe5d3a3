/*
 * Prints the active report view, as a JPEG when its chart is selected and as CSV otherwise,
 * through PrintReportUtils. The class serves both as a window action and as a view action; the
 * view form forwards to the window init, so both paths share the window field. run does nothing
 * unless the active page uses the reporter perspective and its active part is a ReportView.
 * Enablement is refreshed on each selection change by scanning the page's view references for the
 * report view ID.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.views.report.ReportView;
import com.cisco.p3.apps.reporter.wizards.exportreports.PrintReportUtils;

import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class PrintReportAction implements IWorkbenchWindowActionDelegate, IViewActionDelegate {

    private IWorkbenchWindow window;
    public File exportDestination;

    public PrintReportAction() {
    }

    // Implemented for IActionDelegate
    public void run(IAction action) {
    	// Null means the perspective or active part did not qualify, and the action does nothing.
    	ReportView reportView = getReportView();
    	
    	if (null != reportView) doPrint(reportView);
    }
    
    private ReportView getReportView() {
    	ReportView reportView = null;
    	IWorkbenchPage activePage = this.window.getActivePage();
    	
    	// This action is a NOP if the current perspective 
    	// is not the reporter perspective.
    	if (activePage.getPerspective().getId().matches("com.cisco.p3.apps.reporter.perspectives.ReporterPerspective")) {
    		IWorkbenchPart part = activePage.getActivePart();
    		if (null != part) {
    			if (part instanceof ReportView) { 
    				reportView = (ReportView) part;
    			}
    		}
    	}
    	
    	return reportView;
    }
    
    private void doPrint(ReportView reportView) {
        // The chart being selected picks image output; otherwise the table data is printed as CSV.
        if (reportView.isChartSelected()) {
            PrintReportUtils.printReport(reportView, PrintReportUtils.TYPE_JPEG);    
        } else {
            PrintReportUtils.printReport(reportView, PrintReportUtils.TYPE_CSV);
        }
    }

    public void dispose() {
    }

    // IWorkbenchWindowActionDelegate
    
    public void init(IWorkbenchWindow window) {
        this.window = window;
        window.getWorkbench();
    }



    public void selectionChanged(IAction action, ISelection selection) {
        // Enabled whenever the report view is open anywhere in the active page, even when it is
        // not the active part; run still checks the active part.
        action.setEnabled(isReportViewOpenedInPage(window.getActivePage()));
    }


    /**
     * Linear scan that stops at the first matching ID; a page with no view references returns
     * false.
     */
    private boolean isReportViewOpenedInPage(IWorkbenchPage page) {
        IViewReference[] views = page.getViewReferences();
        boolean openFlag = false;
        String viewId = "com.cisco.p3.apps.reporter.views.ReportView";
        int i = 0;
        while (i < views.length && openFlag == false) {
            if (views[i].getId().equals(viewId)) {
                openFlag = true;
            }
            i++;
        }
        return openFlag;
    }

    @Override
    public String toString() {
        return super.toString();
    }

	public void init(IViewPart view) {
		// Uses the window of the view's site so window-level init sets the shared field.
		this.init(view.getSite().getWorkbenchWindow());
	}
}
