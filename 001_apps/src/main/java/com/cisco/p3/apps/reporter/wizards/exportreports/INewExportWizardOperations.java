package com.cisco.p3.apps.reporter.wizards.exportreports;

import com.cisco.p3.apps.reporter.wizards.exportreports.model.ReporterViewSelectList;

/**
 * The definitions of the methods needed to be implemented by the classes contained
 * in <b>wizards.exportreports</b> package. The final finish
 * (doFinish) task is the responsability of the actual implementation
 * of this interface.
 * <p>
 * These methods are used by <i>ExportReportWizard</i>.
 * 
 * @see ExportReportWizard
 * @see NewExportWithEmaiWizardlOperations
 * 
 */
public interface INewExportWizardOperations {

	/**
	 * 
	 * @param activeReportsList -
	 *            This parameter will be useful in order to know what reports
	 *            should be processed, and in what format.
	 */
	public void doFinish(ReporterViewSelectList activeReportsList);

	/**
	 * Shown in a wrapping label above the table.
	 */
	public String getBodyText();

	/**
	 * Shown as the message at the top of the page.
	 */
	public String getMessageDialogText();

	/**
	 * An image name resolved through ReporterPlugin.getImageDescriptor in the wizard constructor.
	 */
	public String getWizardImage();

	public String getWizardTitle();

	/**
	 * Window title bar text. getWizardTitle gives the page title instead.
	 */
	public String getWizardTitleBar();
}
