package com.cisco.p3.apps.reporter.wizards.exportreports;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import org.eclipse.jface.wizard.Wizard;

/**
 * <P>This class is the Wizard that controls the "Export Report" operation
 * dialog.  It adds the wizard page and, on Finish, it notifies
 * the INewExportWizardOperations implementation that the operation is about to finish.</P>
 * <P>To change the behavior of this dialog, you need to create a new class
 * that implements INewExportWizardOperations on which methods need to be implemented 
 * (declared on INewExportWizardOperations)</P>
 */
public class ExportReportWizard extends Wizard {
    
    /** The page that appears on this wizard UI */
    private ExportReportWizardPage exportReport;
    
    /** The one that implements the operations user can choose to export reports */
    private INewExportWizardOperations generalOperations;
    
    
    /**
     * Public constructor for the ExportReportWizard class.  Uses super class' public constructor
     * as well as setting the page image descriptor
     */
    public ExportReportWizard(final INewExportWizardOperations generalOperations) {
        super();
        
        // Must be assigned before the image lookup below reads it; a null operations object fails
        // here.
        this.generalOperations = generalOperations;

        //Sets the title bar's image
        setDefaultPageImageDescriptor( ReporterPlugin.getDefault().getImageDescriptor(this.generalOperations.getWizardImage()) );  
    } // ExportReportWizard(INewExportWizardOperations)


    /**
     * Constructs the ExportReportWizard.  First, sets the window title
     * and then creates the ExportReportWizardPage().  This page is added
     * to the Wizard.
     */
    public void addPages() {
        // Title, page text and message all come from the operations object, so one wizard serves
        // every export kind.
        super.setWindowTitle(this.generalOperations.getWizardTitleBar());
        
        //Creates the page of the Wizard
        //Set title, body text and the info message
        exportReport = new ExportReportWizardPage("export report page", this.generalOperations.getWizardTitle(), 
    	        this.generalOperations.getBodyText(), this.generalOperations.getMessageDialogText());
        
        //Add the page to the UI
        addPage(exportReport);
    } // addPages()

    /**
     * Overide performFinish() to perform operation when the user has pressed finish.
     */
    public boolean performFinish() {
        
        //User has pressed finish, now let the interface implementor know about it
    	//It will be responsible to implement the changes (eg send mail)
        generalOperations.doFinish(exportReport.getActiveReportsList());
        
        // Always true, so the dialog closes once doFinish returns; an exception from doFinish
        // leaves the method before this line.
        return true;
    } // performFinish
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return super.toString();
    }
    
} // ExportReportWizard
