package com.cisco.p3.apps.reporter.prefs.db;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Control;

/*
 * To focus on the active field when a wizard page is opened.
 */
public abstract class FocusableWizardPage extends WizardPage {

	public FocusableWizardPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	protected FocusableWizardPage(String pageName) {
		super(pageName);
	}
	
	/**
	 * Focus is requested asynchronously so that it lands after the page is actually shown.
	 * getControlToFocus must return a control that createControl has already created.
	 */
	public void setVisible(boolean visible) {
		if (visible) { // set focus on visible
			
			// set the focus on the page after it is already shown
			Runnable asyncRun = new Runnable() {
				public void run() {
					getControlToFocus().setFocus();
				}
			};

			getContainer().getShell().getDisplay().asyncExec(asyncRun);
		}
		
		super.setVisible(visible);
	}

	/**
     * The control which should have the focus when this page is displayed
     */
	protected abstract Control getControlToFocus();

}
