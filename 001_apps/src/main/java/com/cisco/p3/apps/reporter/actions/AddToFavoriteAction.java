/*
 * Context action that adds each ReportInstance in the owning view's current selection to the
 * plugin's favorite manager, in selection order. Elements that are not report instances are
 * skipped without notice. The view's selection provider has to return a StructuredSelection,
 * because the cast would fail on any other kind of selection.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.instance.ReportInstance;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.part.ViewPart;

/**
 * Add to Favorite action
 */
public class AddToFavoriteAction extends Action {

	// The view which the action operates on 
	private ViewPart view;
	
	public AddToFavoriteAction(String title, ViewPart view) {
		this.setText(title);
		this.view = view;
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		StructuredSelection sel = (StructuredSelection)view.getSite().getSelectionProvider().getSelection();
		List al = sel.toList();
		for (Iterator iter = al.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (element instanceof ReportInstance) {
				ReportInstance inst = (ReportInstance)element;
				// Refresh the focus to our own view
				view.getViewSite().getShell().forceFocus();
				ReporterPlugin.getDefault().getFavoriteManager().addReportInstance(inst);
			}
		}
	}

}
