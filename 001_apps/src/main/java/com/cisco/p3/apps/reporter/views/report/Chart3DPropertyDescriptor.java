package com.cisco.p3.apps.reporter.views.report;

import com.cisco.p3.apps.reporter.dialogs.panel3d.Chart3DPanelDialog;

import ilog.views.chart.IlvChart;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Property descriptor that will be showing "settings" dialog box and return string
 * value representing view of 3D chart
 */
class Chart3DPropertyDescriptor extends PropertyDescriptor
{
    /** A chart. */
	private IlvChart chart;

	/**
	 * Constructor
	 * @param id of the property
	 * @param displayName 
	 */
	Chart3DPropertyDescriptor(String id, String displayName)
	{
		super(id, displayName);
	}// end method Chart3DPropertyDescriptor   

	/**
	 * setChart() must be called before the editor button is pressed, because the chart is read at
	 * click time.
	 */
	public CellEditor createPropertyEditor(Composite parent) {
		return new DialogCellEditor(parent) {
			protected Object openDialogBox(Control cellEditorWindow) {
				// The dialog gets no parent shell. The chart's 3D settings string is read after
				// the call and becomes the new cell value.
				new Chart3DPanelDialog(null, chart.get3DView()).open();
				return ChartPropertySource.get3DViewSettingsAsStringForChart(chart);
			}
		};
	}// end method createPropertyEditor 

	/**
	 *  @return the chart
	 */
	public IlvChart getChart()
	{
		return chart;
	}

	/**
	 *  @param chart the chart to set
	 */
	public void setChart(IlvChart chart)
	{
		this.chart = chart;
	}
}// end class Chart3DPropertyDescriptor
