package com.cisco.p3.apps.reporter.wizards.exportreports;

import com.cisco.p3.apps.reporter.views.report.ReportView;
import com.cisco.p3.apps.reporter.wizards.exportreports.model.ReporterViewSelect;
import com.cisco.p3.apps.reporter.wizards.exportreports.model.ReporterViewSelectList;

import java.util.List;

/**
 * <P>Concrete implementation that creates an email message on which
 * the selected report charts, tables and PDFs are sent as
 * attachments of the message.</P>
 */
public class NewExportWithEmaiWizardlOperations implements INewExportWizardOperations {
    
    /**
     * Key passed through getWizardImage to ReporterPlugin.getImageDescriptor for the wizard's page
     * image.
     */
    private static final String IMAGE_SEND_MAIL_WIZARD = "send-mail.gif";
    
    /** Send mail integration */
    private SendMailUtilities sendMailUtilities;
    
    
/* -------------------------- INTERFACE METHODS IMPLEMENTATION ---------------------- */
    
    /* (non-Javadoc)
     * @see com.cisco.p3.apps.reporter.wizards.exportreports.INewExportWizardOperations#doFinish()
     */
    public void doFinish(ReporterViewSelectList activeReportsList) {
        // Replaced on each Finish, so every call works on its own SendMailUtilities instance.
        sendMailUtilities = new SendMailUtilities();
        
        //Looks in the entire list for the items that have been selected to
        // create an Image (JPG), a File (CSV) and/or a PDF
        for (ReporterViewSelect nexItem: (List<ReporterViewSelect>) activeReportsList.getOpenReporterViews()) {
            
            //If neither JPG, CSV nor PDF checkbox have been selected, continue with the next item
            if( !nexItem.isSelectChart() && !nexItem.isSelectTable() && !nexItem.isSelectPDF() ) {
                //Jump into the next item of the table because this one was not checked by user
                continue;  
            } else {
                //IS JPG and/or CSV and/or PDF !!!
                //Perform Images and/or File creation
                prepareReportToBeSendInEmail(nexItem);
            }
        }

        // Runs once after all rows, even when no row had a format selected. The temporary files
        // are removed only if sendMail returns normally.
        sendMailUtilities.sendMail();
        
        //Cleanning resources
        sendMailUtilities.removeTemporaryFileAttachment();
    }
    
    
    
    /* (non-Javadoc)
     * @see com.cisco.p3.apps.reporter.wizards.exportreports.INewExportWizardOperations#getBodyText()
     */
    public String getBodyText() {
        return "Available charts and tables:";
    }

    
    
    /* (non-Javadoc)
     * @see com.cisco.p3.apps.reporter.wizards.exportreports.INewExportWizardOperations#getMessageDialogText()
     */
    public String getMessageDialogText() {
        return "Create an email message with report charts and tables as attachments.";
    } 
    
    
    
    /* (non-Javadoc)
     * @see com.cisco.p3.apps.reporter.wizards.exportreports.INewExportWizardOperations#getWizardImage()
     */
    public String getWizardImage() {
        return IMAGE_SEND_MAIL_WIZARD;
    }
    
    
    
    /* (non-Javadoc)
     * @see com.cisco.p3.apps.reporter.wizards.exportreports.INewExportWizardOperations#getWizardTitle()
     */
    public String getWizardTitle() {
        return "Send Reports";
    }
    
    
    
    /* (non-Javadoc)
     * @see com.cisco.p3.apps.reporter.wizards.exportreports.INewExportWizardOperations#getWizardTitleBar()
     */
    public String getWizardTitleBar() {
        return "Send Reports";
    }
    
    
 /* --------------------------- PRIVATE IMPLEMENTATION METHODS ---------------------- */
    
    /**
     * Separated method that prepares the content being send by the export wizard as new 
     * attachments of the mail message
     */
    private void prepareReportToBeSendInEmail(ReporterViewSelect selectedView) {
        
        // The three flags are independent, so one view can yield a chart, a table and a PDF,
        // created in that order.
        final ReportView reportToBeExported = selectedView.getReportView();
        
        //JPG image, CSV and PDF can all be selected for the same view,
        //in which case each of them is exported
        if (selectedView.isSelectChart()) {
            sendMailUtilities.createChartReportFile(reportToBeExported);
        }
        if (selectedView.isSelectTable()) {
            sendMailUtilities.createTableReportFile(reportToBeExported);
        }
        if (selectedView.isSelectPDF()) {
            sendMailUtilities.createPdfReportFile(reportToBeExported);
        }
    } // prepareReportToBeSendInEmail
    
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return super.toString();
    }
}
