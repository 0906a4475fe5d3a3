/*
 * Emails the active report view: a chart file or a table file is written through
 * SendMailUtilities, sent, and then the temporary attachment is removed. Like the print action, it
 * serves both window and view contributions, with the view init forwarding to the window init. run
 * acts only when the active page uses the reporter perspective and its active part is a
 * ReportView. Enablement follows whether the report view is open anywhere in the active page.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.views.report.ReportView;
import com.cisco.p3.apps.reporter.wizards.exportreports.SendMailUtilities;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SendMailAction implements IWorkbenchWindowActionDelegate, IViewActionDelegate {

    private IWorkbenchWindow window;
    /**
     * Replaced with a fresh instance on each run, so the file prepared, sent and removed all
     * belong to the same run.
     */
    private SendMailUtilities sendMailUtilities;

    public SendMailAction() {
    }

    public void dispose() {
    }

    // IWorkbenchWindowActionDelegate
    
    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    private void prepareReportToBeSendInEmail(IWorkbenchPart part) {
    	// The caller has already checked that the part is a ReportView.
    	ReportView reportView = (ReportView)part;
    	
        // A selected chart is attached as a chart file; otherwise the table data is attached.
        if (reportView.isChartSelected()) {
            sendMailUtilities.createChartReportFile(reportView);
        } else {
            sendMailUtilities.createTableReportFile(reportView);
        }
    }

    // Implemented for IActionDelegate
    public void run(IAction action) {
    	// Created before the perspective checks, so a new instance exists even when nothing is
    	// sent.
    	this.sendMailUtilities = new SendMailUtilities();
    	
        IWorkbenchPage activePage = this.window.getActivePage();
    	
    	// This action is a NOP if the current perspective 
    	// is not the reporter perspective.
    	if (activePage.getPerspective().getId().matches("com.cisco.p3.apps.reporter.perspectives.ReporterPerspective")) {
    		IWorkbenchPart part = activePage.getActivePart();
    		if (null != part) {
    			if (part instanceof ReportView) {
    		        // The file must exist before sendMail uses it, and it is removed only after
    		        // sending returns.
    		        prepareReportToBeSendInEmail(part);
    		        sendMailUtilities.sendMail();
    		        sendMailUtilities.removeTemporaryFileAttachment();
    			}
    		}
    	}
    }


    public void selectionChanged(IAction action, ISelection selection) {
        // Needs init to have set window; run still checks the active part.
        action.setEnabled(isReportViewOpenedInPage(window.getActivePage()));
    }


    /**
     * Stops at the first matching view ID; an empty reference array returns false.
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

	public void init(IViewPart action) {
		// Forwards the view site's window so both contribution kinds share one window field.
		this.init(action.getSite().getWorkbenchWindow());
	}
}
