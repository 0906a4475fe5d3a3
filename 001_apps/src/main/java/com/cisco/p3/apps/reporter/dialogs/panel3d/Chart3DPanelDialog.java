/*
 * A dialog with only an OK button that embeds the Swing ChartControlPanel3D in SWT. Its sliders
 * write to the given 3D chart view as soon as they move, so there is no Cancel to undo.
 */
package com.cisco.p3.apps.reporter.dialogs.panel3d;

import ilog.views.chart.IlvChart3DView;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class Chart3DPanelDialog extends Dialog {

	IlvChart3DView chart3dView;
	
	public Chart3DPanelDialog(Shell parentShell, IlvChart3DView chart3dView) {
		super(parentShell);
		this.chart3dView = chart3dView;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,true);
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(500, 400);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("3D properties");
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {

		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;

		// SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED. The FILL and grab
		// settings make the embedded AWT frame take up the whole dialog area.
		Composite composite = new Composite(parent, SWT.EMBEDDED);
		composite.setLayoutData(data);
		java.awt.Frame frame = SWT_AWT.new_Frame(composite);
		frame.add(new ChartControlPanel3D(chart3dView));
		
		return composite;
	}
}
