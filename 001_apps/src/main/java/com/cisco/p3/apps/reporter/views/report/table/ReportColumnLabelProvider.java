package com.cisco.p3.apps.reporter.views.report.table;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
* ReportColumnLabelProvider implements the column cell rendering support.  This class 
* will return the string representation for the cell object.
*
*/
public class ReportColumnLabelProvider extends ColumnLabelProvider {
		private final int finalColIdx;
		ReportTableLabelProvider labelProvider = new ReportTableLabelProvider();

		public ReportColumnLabelProvider(int i) {
			finalColIdx = i;
		}

        @Override
		public String getText(Object element) {
			// Delegates to the shared table label provider, so column cells show the same text,
			// including "0" for null and GMT dates.
			return (labelProvider.getColumnText(element, finalColIdx));
		}
	}
