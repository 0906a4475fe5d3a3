/*
 * First wizard page, offering a simple or an advanced way to define a database through two radio
 * buttons. getNextPage reads which button is selected when the next page is asked for. It returns
 * the wizard's sdwp page for simple and its advwp page otherwise, including when neither button is
 * selected. The inherited focus logic puts focus on the simple button when the page is shown.
 */
package com.cisco.p3.apps.reporter.prefs.db;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class IntroWizardPage extends FocusableWizardPage {
	
	public Group modeGroup;
	Button simpleButt;
	Button advancedButt;
	
	public IntroWizardPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public IntroWizardPage(String pageName) {
		super(pageName);
	}
	
	public void createControl(Composite parent) {
        modeGroup = new Group(parent, SWT.RADIO);
        modeGroup.setText("Choose definition mode");
        
        GridData gData1 = new GridData();
        		 gData1.verticalAlignment = SWT.CENTER;
        		 gData1.horizontalAlignment = SWT.CENTER;
        modeGroup.setLayoutData(gData1);
        modeGroup.setLayout(new GridLayout(1, false));
        // Neither radio button starts selected, so until the user picks one, getNextPage leads to
        // the advanced page.
        simpleButt = new Button(modeGroup, SWT.RADIO);
        simpleButt.setText("&Simple - default values for driver, port, etc");
        GridData gData11 = new GridData();
        		 gData11.verticalAlignment = SWT.CENTER;
        		 gData11.horizontalAlignment = SWT.LEFT;
        simpleButt.setLayoutData(gData11);
        advancedButt = new Button(modeGroup, SWT.RADIO);
        advancedButt.setText("&Advanced - specify all values");
        GridData gData12 = new GridData();
        		 gData12.verticalAlignment = SWT.CENTER;
        		 gData12.horizontalAlignment = SWT.LEFT;
        advancedButt.setLayoutData(gData12);
		setControl(modeGroup);
	}
	
    public IWizardPage getNextPage() {
    	// The cast assumes this page belongs to a NewDatabaseWizard; any other wizard throws
    	// ClassCastException.
    	if (simpleButt.getSelection())
    		return ((NewDatabaseWizard) getWizard()).sdwp;
    	else 
    		return ((NewDatabaseWizard) getWizard()).advwp;
    }

	protected Control getControlToFocus() {
		return simpleButt;
	}

	/**
	 * Like getNextPage, this is true only once the simple button has been chosen.
	 */
	public boolean isSimpleModeSelected() {
		return simpleButt.getSelection();
	}

}
