/*
 * Property descriptor whose editor is a checkbox, used for the chart's boolean properties such as
 * 3D and legend flags.
 */
package com.cisco.p3.apps.reporter.views.report;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

class CheckboxPropertyDescriptor extends PropertyDescriptor
{
	CheckboxPropertyDescriptor(String id, String displayName)
	{
		super(id, displayName);
	}
	
	public CellEditor createPropertyEditor(Composite parent)
	{
		return new CheckboxCellEditor();
	}
}
