/*
 * Defines the preferences wizard, which adds a single intro page carrying the plugin's
 * "config_wiz.gif" image. It reports finishing as always allowed and always successful. The page
 * and connection fields are public, so other code can read or set them.
 */
package com.cisco.p3.apps.reporter.wizards.prefs;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.prefs.db.AdvancedDbWizardPage;
import com.cisco.p3.apps.reporter.prefs.db.SimpleDbWizardPage;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;

public class PrefsWizard extends Wizard
{
    public PrefsIntroWizardPage introwp;
    public SimpleDbWizardPage sdwp;
    public AdvancedDbWizardPage advwp;
    
    public String driver = null;
    public String url = null;
    public String user = null;
    public String password = null;

    public PrefsWizard()
    {
   }

    /**
     * Returning true lets the wizard close, with no further work done here on finish.
     */
    public boolean performFinish()
    {
    	return true;
    }

    public void addPages()
    {
    	ImageDescriptor imageDescriptor = ReporterPlugin.getDefault().getImageDescriptor("config_wiz.gif");
        introwp = new PrefsIntroWizardPage("intro", "Configuration",imageDescriptor);
           	
    	addPage(introwp);
        
    }

    /**
     * Skips the usual check that every page is complete, so Finish is enabled from the first page.
     */
    public boolean canFinish()
    {
            return true;
    }
}
