/*
 * Context action that duplicates one report: it takes only the first selected element and only if
 * it is a ReportInstance. It makes a new instance under the same template, copies the original's
 * settings into it and adds it to that template. Further selected elements are ignored.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.instance.ReportInstance;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.part.ViewPart;

/**
 * Duplicate report action
 */
public class DuplicateReportAction extends Action {

	// The view which the action operates on 
	private ViewPart view;
	
	public DuplicateReportAction(String title, ViewPart view) {
		super();
		this.setText(title);
		this.view = view;
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		StructuredSelection sel = (StructuredSelection)view.getSite().getSelectionProvider().getSelection();
		Object selection = sel.getFirstElement();
		if (selection instanceof ReportInstance) {
			ReportInstance rInst = (ReportInstance)selection;
			ReportInstance dupInst = new ReportInstance(rInst.getTemplate());
			// Settings are copied before the duplicate is added, so the template receives an
			// instance that is already configured.
			dupInst.copySettingsFrom(rInst, true);
			rInst.getTemplate().addReportInstance(dupInst);
		}
	}
}
