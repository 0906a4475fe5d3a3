/*
 * Returns the checklist's input, which must be a ReportView array, as its element list; the
 * dispose and inputChanged methods do nothing.
 */
package com.cisco.p3.apps.reporter.wizards.export;

import com.cisco.p3.apps.reporter.views.report.ReportView;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class ViewListContentProvider implements IStructuredContentProvider {
	public Object[] getElements(Object arg0) {
		// Any other input, null included, fails this assertion instead of yielding an empty list.
		Assert.isTrue(arg0 instanceof ReportView[],
		"input is not ReportView[]");
		return (ReportView[]) arg0;
	}
	public void dispose() {}
	public void inputChanged(Viewer arg0, Object arg1, Object arg2) {}
}
