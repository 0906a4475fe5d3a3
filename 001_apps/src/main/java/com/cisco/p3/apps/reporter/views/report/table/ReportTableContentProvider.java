/*
 * Feeds a JFace table viewer from a CachedResultSet. When the input is set, inputChanged adds one
 * SWT column per result column, titled with that column's name; getElements then hands the viewer
 * the result rows to display. Any other input type is logged and ignored, and a null input adds
 * nothing.
 */
package com.cisco.p3.apps.reporter.views.report.table;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.db.CachedResultSet;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;

/**
 * 
 * ReportTableContentProvider implements the IStructuredContentProvider for the report table viewer.
 * 
 *
 */
public class ReportTableContentProvider implements IStructuredContentProvider {
 

	@Override
	public void dispose() {

	}

	/**
	 * Must be cached result set
	 * 
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
		// A null input, such as when the viewer is cleared, leaves the table's existing columns as
		// they are.
		if (newInput == null) {
			return;
		}
		
		if (!(newInput instanceof CachedResultSet)) {
			ReporterPlugin.logError("ReportTableContentProvider::inputChanged - input element is not a cached resultset - "+newInput.getClass().getName(), null);
			return;
		} 
		
		CachedResultSet rs=(CachedResultSet) newInput;
	
		// Column i of the result set becomes the i-th new column, titled from the matching entry
		// of the name array; the cast assumes the viewer is a TableViewer.
		for (int i=0;i<rs.getColumnCount();i++) {
			TableColumn col = new TableColumn(((TableViewer) viewer).getTable(), SWT.NONE);
			col.setText(rs.getColumnNames()[i]);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 * 
	 * Will return Object[] by array
	 * 
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		
		if (!(inputElement instanceof CachedResultSet)) {
			ReporterPlugin.logError("ReportTableContentProvider::getElements - input element is not a cached resultset - "+inputElement.getClass().getName(), null);
			return(new Object[]{});
		} 
		CachedResultSet crs=((CachedResultSet) inputElement);
		// Each returned row reaches the label provider, which reads it as an Object[] indexed by
		// column.
		return(crs.getResults());
	}

}
