/*
 * Context action that deletes every ReportInstance in the view's current selection by removing it
 * from the template that owns it. Any selected element that is not a report instance is logged as
 * an error and skipped, and the loop carries on.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.instance.ReportInstance;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.part.ViewPart;

/**
 * Delete report action
 */
public class DeleteReportAction extends Action {

	// The view which the action operates on 
	private ViewPart view;
	
	public DeleteReportAction(String title, ViewPart view) {
		super();
		this.setText(title);
		this.view = view;
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
    	StructuredSelection sel = (StructuredSelection)view.getSite().getSelectionProvider().getSelection();
	    // The selection is copied to an array first, so removing instances from their templates
	    // does not change what this loop walks over.
	    Object[] selArray = sel.toArray();
	    for (int i = 0; i < selArray.length; i++) {
			Object obj = selArray[i];
	    	if (obj instanceof ReportInstance) {
	    		ReportInstance rInst = (ReportInstance)obj;
	    		// Each instance is removed through its own template, so a selection that spans
	    		// several templates is handled.
	    		rInst.getTemplate().removeReportInstance(rInst);
	    	}
	    	else
	    		ReporterPlugin.logError("DeleteReportAction::run - selection not instance", null);
	    }
	}
}
