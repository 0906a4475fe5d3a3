/*
 * Filters a report template tree by a mode read from the text of the menu item that fired the
 * action. Any earlier ModeViewerFilter is removed before a new one is added, so this action leaves
 * exactly one mode filter on the tree. The view's content description shows the mode, or is
 * cleared when the mode is "all" in any letter case.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.views.templatetree.ReportTemplatesTreeView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;

public class ApplyViewFilterAction extends Action {
	
	private ReportTemplatesTreeView view;
	public ApplyViewFilterAction(ReportTemplatesTreeView view) {
		this.view = view;
	}

	/**
	 * @see org.eclipse.jface.action.Action#runWithEvent(org.eclipse.swt.widgets.Event)
	 */
	public void runWithEvent(Event event) {
		// event.widget is cast to MenuItem, so the action works only when fired from a menu item.
		MenuItem item = (MenuItem)event.widget;
		String mode = item.getText();
		TreeViewer tV = this.view.getTreeViewer();
		// Redraw is suspended while the old filters are removed, so the tree does not repaint
		// after each removal; the new filter is added after redraw is switched back on.
		tV.getControl().setRedraw(false);
		removeModeViewFilters(tV);
		tV.getControl().setRedraw(true);
		tV.addFilter(new ModeViewerFilter(mode));
		// For "all" a filter is still added; which elements it keeps is left to each element's
		// compatibleWith check.
		this.view.setContentDescriptionTo((mode.equalsIgnoreCase("all")) ? "" : mode);
	}

	private void removeModeViewFilters(TreeViewer tV) {
		ViewerFilter[] filters = tV.getFilters();
		for (int i = 0; i < filters.length; i++) {
			ViewerFilter filter = filters[i];
			if (filter instanceof ModeViewerFilter)
				tV.removeFilter(filter);
		}
	}

}
