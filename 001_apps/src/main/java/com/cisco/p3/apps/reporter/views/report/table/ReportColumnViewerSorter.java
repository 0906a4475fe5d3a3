package com.cisco.p3.apps.reporter.views.report.table;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;

/** 
 *  
 * ReportColumnViewerSorter is a viewer sorter that is registered for each column selection and sorts on the objects
 * in the column. 
 * 
 */
public class ReportColumnViewerSorter extends ViewerComparator {

	/**
	 * Current viewer sorter direction SWT.UP, SWT.DOWN or SWT.NONE
	 */
	private int direction = 0;

    /**
     * Current table column object
     */
    private TableViewerColumn tableViewerColumn;

    /**
     * Current column viewer
     */
    private ColumnViewer columnViewer;

    /**
     * Current column index
     */
    private int columnIndex;

    /**
     * Create and register a viewer sorter for the viewerColumn column and column index.
     * To return the correct raw element from the Object[] row of data, which represents
     * the columns data, the index of the current column must be provided.  This is
     * 0 based (0 for first column, etc.)
     * 
     * @param viewer the viewer that owns the column
     * @param column the column to attach the sorter to
     * @param colIndex the column index in the current Object[] model element.
     */
    public ReportColumnViewerSorter(ColumnViewer viewer, TableViewerColumn column, int colIndex) {
        this.columnIndex = colIndex;
        this.tableViewerColumn = column;
        this.columnViewer = viewer;
        hookListener();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer,
     * java.lang.Object, java.lang.Object)
     */
	public int compare(Viewer viewer, Object e1, Object e2) {
		    // The multiplier is 1 for SWT.UP, -1 for SWT.DOWN and 0 otherwise; with 0 every pair
		    // compares equal and the order is left unchanged.
		    return getSortDirection() * doCompare(viewer, e1, e2);
	}

    /**
     * Compares the object for its sort order
     * 
     * @param viewer
     * @param e1
     *            the first element to be ordered
     * @param e2
     *            the second element to be ordered
     * @return a negative number if the first element is less than the second element; 
     */
	@SuppressWarnings("unchecked")
    protected int doCompare(Viewer viewer, Object e1, Object e2) {
        // Both cells in a column must hold values comparable with each other; null cells compare
        // as the string "0" against strings and sort first against other values.
        boolean null1 = isNullCell(e1, columnIndex);
        boolean null2 = isNullCell(e2, columnIndex);
        Comparable<Object> c1 = getColumnObject(e1, columnIndex);
        Comparable<Object> c2 = getColumnObject(e2, columnIndex);
        if (null1 != null2 && !((Object) (null1 ? c2 : c1) instanceof String)) {
            return null1 ? -1 : 1;
        }
        return c1.compareTo(c2);
	}

    private boolean isNullCell(Object inObj, int column) {
        return inObj instanceof Object[] && ((Object[]) inObj)[column] == null;
    }

    /**
     * Set and apply the sorter to the viewer.  dir should be SWT.UP, SWT.DOWN or SWT.NONE.
     *
     * @param sorter
     * @param dir SWT.UP, SWT.DOWN or SWT.NONE
     */
	public void setSorter(ReportColumnViewerSorter sorter, int dir) {

		Shell s = columnViewer.getControl().getShell();
		// SWT cursors hold native resources, so this one is disposed once sorting ends.
		Cursor waitCursor = new Cursor(s.getDisplay(), SWT.CURSOR_WAIT);
		try {
			s.setCursor(waitCursor);

			this.tableViewerColumn.getColumn().getParent().setSortDirection(dir);
			// SWT.NONE clears the header arrow and the comparator, so rows return to the order the
			// content provider gives.
			if (dir == SWT.NONE) {
				this.tableViewerColumn.getColumn().getParent().setSortColumn(null);
				this.columnViewer.setComparator(null);
			} else {
				this.tableViewerColumn.getColumn().getParent().setSortColumn(this.tableViewerColumn.getColumn());
				// The direction is stored on the sorter argument before it is applied, so its compare
				// uses the new direction.
				sorter.direction = dir;

				// This sorter is already installed, so a refresh re-sorts the rows with the new
				// direction.
				if (this.columnViewer.getComparator() == sorter) {
					this.columnViewer.refresh();
				} else {
					this.columnViewer.setComparator(sorter);
				}
			}
		} finally {
			// The shell cursor is reset before disposal, so the shell never keeps a disposed cursor.
			s.setCursor(null);
			waitCursor.dispose();
		}
	}

	/**
	 * Hook the user interaction that flip the vaue of the direction. Called
	 * from constructor.
	 */
	private void hookListener() {
		SelectionAdapter sa = new SelectionAdapter() {

		
            @Override
            public void widgetSelected(SelectionEvent e) {

				ReportColumnViewerSorter.this.columnHeaderClicked();
			}

		};

		// Each header click moves this column through up, down and none.
		this.tableViewerColumn.getColumn().addSelectionListener(sa);

	}

	private void columnHeaderClicked() {
		setSorter(this, computeNextDir());
	}

	/**
	 * Calculate the next direction
	 * 
	 * @return the next direction
	 */
	private int computeNextDir() {
		// A column that is not the current sorter always starts ascending.
		int newDir = SWT.UP;

		/*
		 * If I am the sorter then flip the direction
		 */
		if (this.columnViewer.getComparator() != null && this.columnViewer.getComparator() == this) {
			
			// UP goes to DOWN, and DOWN goes to NONE; after NONE the comparator is cleared, so the
			// next click starts at UP.
			if (this.direction == SWT.UP) {
				newDir = SWT.DOWN;
			} else if (this.direction == SWT.DOWN) {
				newDir = SWT.NONE;
			}
		}

		return newDir;
	}

	
	@SuppressWarnings("unchecked")
    private Comparable getColumnObject(Object inObj, int column) {
		
		if (inObj instanceof Object[]) {
			Object[] objArray=(Object[]) inObj;
			Object obj=objArray[column];
			if (obj==null) {
				// This uses the same "0" as the label provider, so null cells sort the way they
				// display.
				return ("0"); // treat a null object as a zero valued string.
			} else {
				return ((Comparable) obj);
			}
		} else {
			// Elements that are not rows compare as "<ERROR>" instead of throwing.
			ReporterPlugin.logError("bad element type "+inObj.getClass().getName(),null);
			return("<ERROR>");
		}
	}

	/**
	 * get the sort direction (SWT.UP, SWT.DOWN)
	 * 
	 * @return 1 for UP, -1 for DOWN, 0 for no direction
	 */
	private int getSortDirection() {
		int ret = 0;
		switch (this.direction) {
		case SWT.UP:
			ret = 1;
			break;
		case SWT.DOWN:
			ret = -1;
			break;
		}
	
		return ret;
	}

  
}
