/*
 * Turns each report row, an Object[] of column values, into cell text. A null shows as "0", a Date
 * as a GMT string from Util, and any other value through toString. Rows that are not arrays are
 * logged and show "ERROR". No images are supplied and no listeners are kept.
 */
package com.cisco.p3.apps.reporter.views.report.table;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.util.Util;

import java.util.Date;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Provide the table properties for managing the Report Table
 * 
 *
 */
public class ReportTableLabelProvider implements ITableLabelProvider {

	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean isLabelProperty(Object element, String property) {

		// Returning false means no property change ever forces the element to be relabelled.
		return (false);
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {

		return (null);
	}

	@Override
	public String getColumnText(Object inObj, int column) {

		if (inObj instanceof Object[]) {
			Object[] objArray = (Object[]) inObj;
			// The column index must lie within the row array; otherwise this access throws
			// ArrayIndexOutOfBoundsException.
			Object obj = objArray[column];
			if (obj == null) {
				return ("0"); // treat a null object as a zero valued string.
			} else if (obj instanceof java.util.Date) {
				return (Util.dateAsGMTString((Date) obj));
			} else {
				return (obj.toString());
			}
		} else {
			ReporterPlugin.logError("ReportTableLabelProvider::getColumnText - bad element type "
					+ inObj.getClass().getName(), null);
			return ("ERROR");
		}
	}

}
