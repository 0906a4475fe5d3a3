package com.cisco.p3.apps.reporter.wizards.exportreports;

import com.cisco.p3.apps.reporter.wizards.exportreports.model.ReporterViewSelect;

/**
 * Listener notified when a ReporterViewSelect is added to, removed from
 * or changed in the list shown by the table.
 * 
 * It is implemented by the content provider of <i>ExportReportWizardPage</i>.
 * 
 * @see ExportReportWizardPage
 * 
 */
public interface ITaskListViewer {

	/**
	 * Adds a row for the element.
	 */
	public void addTask(ReporterViewSelect task);

	/**
	 * Removes the element's row.
	 */
	public void removeTask(ReporterViewSelect task);

	/**
	 * Refreshes the row of an element that changed.
	 */
	public void updateTask(ReporterViewSelect task);

}
