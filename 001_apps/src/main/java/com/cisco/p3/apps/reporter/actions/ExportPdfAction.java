/*
 * View action delegate that writes the report shown in a ReportView to a PDF file through
 * ChartUtil. The file name is made unique from the view's title, and the view's instance, chart
 * and CRS are passed to the export. Any exception is only logged. init must run first, and the
 * view must be a ReportView or the cast fails.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.util.ChartUtil;
import com.cisco.p3.apps.reporter.views.report.ReportView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Display the current report view in PDF in a popup window 
 */
public class ExportPdfAction implements IViewActionDelegate {

	private IViewPart view;
	
	/**
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
		this.view = view;
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		ReportView rView = (ReportView)this.view;
		try {
			// The name comes from the view title; ChartUtil.uniqueFilename makes it unique and is
			// given null for its first argument.
			String path = ChartUtil.uniqueFilename(null, view.getTitle());
			ChartUtil.exportPdfToDisk(rView.getInstance(), 
											 rView.getChart(), 
											 rView.getCRS(),
											 null,
											 path,  // target path
											 true
			);
			
		} catch (Exception e) {
			// Every failure, including a failed cast or export, ends here, so the user sees
			// nothing and only the log records it.
			ReporterPlugin.logError("ExportPdfAction::run - failed to view PDF", e);
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// do nothing
	}

}
