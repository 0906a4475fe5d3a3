/*
 * Builds the first page of the preferences wizard. When its control is created, the page asks the
 * plugin's repositories manager for the template repositories. If there are none it shows a
 * message; otherwise it records whether the databases manager has a current database and shows a
 * link. The page itself is the link's selection listener.
 */
package com.cisco.p3.apps.reporter.wizards.prefs;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.db.DatabasesManager;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;
import com.cisco.p3.apps.reporter.templates.repository.RepositoriesManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class PrefsIntroWizardPage extends WizardPage implements SelectionListener
{
	/**
	 * Both managers are fetched from the plugin singleton when the page is constructed, so
	 * ReporterPlugin.getDefault() must already return the running plugin by then.
	 */
	RepositoriesManager repManager = ReporterPlugin.getDefault().getRepositoriesManager() ;
	DatabasesManager dbManager = ReporterPlugin.getDefault().getDatabasesManager();
	

	ITemplateRepository[] reps;
	boolean activeDbFound ;
    
	public PrefsIntroWizardPage(String name, String title, ImageDescriptor tit)
    {
        super(name, title, tit);



    }

    public void createControl(Composite parent) {
    	Composite top = new Composite(parent,SWT.NULL);
		top.setLayout(new GridLayout(1,false));
		reps = repManager.getTemplateRepositories();
		// A null array and a zero-length array are treated alike: both lead to the "no
		// repositories found" label.
		if(reps == null || reps.length ==0){
			Label lab = new Label(top,SWT.NULL);
			lab.setText("no repositories found");
		}else{
			 activeDbFound = dbManager.isCurrentDBDefined();
			 Label lab = new Label(top,SWT.NULL);
			 Link l = new Link(top,SWT.NULL);
			// Clicking the anchor in the link text arrives in widgetSelected below.
			l.addSelectionListener(this);
			l.setText("hello <a href=\"1\">there</a> buddy");		 
		 }
    	// WizardPage expects createControl to hand its top control to setControl, and both
    	// branches reach this call.
    	setControl(top);

    }

    /**
     * Only writes a trace line to standard output; nothing on the page changes.
     */
    public void widgetSelected(SelectionEvent e)
    {
    	System.out.println("PrefsIntroWizardPage.widgetSelected()");
    }

	public void widgetDefaultSelected(SelectionEvent e) {
    	System.out.println("PrefsIntroWizardPage.widgetDefaultSelected()");
	}
}
