package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.instance.ReportExecutionJob;
import com.cisco.p3.apps.reporter.instance.ReportInstance;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.part.ViewPart;

/**
 * Execute report menu action
 */
public class ExecuteReportAction extends Action {

	// The view which the action operates on 
	private ViewPart view;
	
	public ExecuteReportAction(String title, ViewPart view) {
		super();
		this.setText(title);
		this.view = view;
	}
	
	/**
	 * Execute the report instance
	 */
	public void run() {
		// Create an executor job for the report
		StructuredSelection sel = (StructuredSelection)view.getSite().getSelectionProvider().getSelection();
		List al = sel.toList();
		// One job is created per selected ReportInstance, and each job is scheduled independently.
		// Non-instances are skipped.
		for (Iterator iter = al.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (element instanceof ReportInstance) {
				ReportInstance inst = (ReportInstance)element;
				// Refresh the focus to our own view
				view.getViewSite().getShell().forceFocus();
				executeReport(inst);
			}
		}
	}
	
	private void executeReport(ReportInstance inst) {
		// The job name combines template and instance, for example "Executing Sales/Weekly".
		Job job = new ReportExecutionJob("Executing " + inst.getTemplate().getName() + "/" + inst.getName(), inst);
		// A user job is reported to the workbench as user-initiated, so its progress is shown to
		// the user.
		job.setUser(true);	
		job.schedule();
	}

}
