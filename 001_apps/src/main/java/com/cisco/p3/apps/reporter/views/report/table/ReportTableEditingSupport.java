/*
 * Opens a single-line, read-only text editor on any cell of one column. The editor shows the same
 * text the label provider renders for that column, and setValue discards whatever comes back.
 */
package com.cisco.p3.apps.reporter.views.report.table;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;

/**
 * ReportTableEditingSupport define the support for editing a report cell
 * This implementation is a no-op with the enforced read only the cells
 * 
 */
public class ReportTableEditingSupport extends EditingSupport {
	private final ReportTableLabelProvider labelProvider = new ReportTableLabelProvider();
	private final int finalColIdx;
	private TextCellEditor editor;

	public ReportTableEditingSupport(TableViewer viewer, int i) {
		super(viewer);
		finalColIdx = i;
		// One editor is created per column and shared by every row in that column.
		editor = new TextCellEditor(viewer.getTable(), SWT.SINGLE | SWT.READ_ONLY);
	}

	@Override
	protected boolean canEdit(Object element) {
		// Every cell may open the editor; the READ_ONLY style, not this method, is what keeps the
		// text from changing.
		return(true);
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return(editor);
	}

	@Override
	protected Object getValue(Object element) {
		return(labelProvider.getColumnText(element, finalColIdx));
	}

	@Override
	protected void setValue(Object element, Object value) {
		
		
	}
}
