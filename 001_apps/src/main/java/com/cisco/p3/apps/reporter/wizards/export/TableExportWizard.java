/*
 * Exports the table data of selected report views as quoted or plain CSV files, using two pages:
 * the view and folder page, then TableFormatWizardPage, which sets fileType and
 * launchDefaultProgram. Only views that report an available table are eligible, and allParamsSet
 * holds only once fileType is chosen. doExport writes one file per view, naming each from its
 * title and the current time, and adds each returned status to the MultiStatus.
 */
package com.cisco.p3.apps.reporter.wizards.export;

import com.cisco.p3.apps.reporter.util.ChartUtil;
import com.cisco.p3.apps.reporter.views.report.ReportView;

import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Wizard for exporting tables to quoted CSV and CSV files.
 */
public class TableExportWizard extends AbstractExportWizard {

	/**
	 * The type codes are indexes into TYPES; the format page maps the combo text back to its
	 * index, so the two must stay in the same order.
	 */
	public final static int TYPE_QUOTED_CSV = 0;
	public final static int TYPE_CSV = 1;
	public final static String[] TYPES = { "Quoted CSV", "CSV" };

	// true if the file should be opened
	public boolean launchDefaultProgram;

	/**
	 * Null until the format page's combo text matches an entry in TYPES.
	 */
	public Integer fileType = null;

	protected boolean isViewEligible(ReportView view) {
		return view.isTableAvailable();
	}

	/**
	 * Set up the pages, first page contains list of views and dest folder
	 * and second page has the format of the file to export.
	 */
	@Override
	public void addPages() {
		ExportWizardPage page1 = new ExportWizardPage("export", "Tables and Destination", null, 
				reportViews, currentlyActivePart, ExportWizardPage.TABLE);
		TableFormatWizardPage page2 = new TableFormatWizardPage("format", "Table Format", null);
		addPage(page1);
		addPage(page2);
	}

	@Override
	protected void doExport(IProgressMonitor monitor, MultiStatus final_stat) {
		final int length = selectedReportViews.length;
		monitor.beginTask("Exporting Table" + ((length > 1) ? "s" : ""), length);

		for(int i = 0; i < length; i++) {
			// Cancellation is checked between tables only; a cancel adds a CANCEL status and stops
			// the loop.
			if( monitor.isCanceled() ) {
				final_stat.add(new Status(IStatus.CANCEL,
						"com.cisco.p3.apps.reporter", IStatus.CANCEL, "Canceled", null));
				break;
			}

			ReportView view = selectedReportViews[i];
			monitor.subTask("exporting " + view.getTitle());
			
			String filename = newFilenameFor(view);
			// fileType is unboxed here, which relies on allParamsSet having required it to be
			// non-null.
			final_stat.add(ChartUtil.exportCRSToDisk(view.getCRS(), 
					exportDestination, fileType.intValue() , filename, launchDefaultProgram));
			monitor.worked(1);
		}

		monitor.done();
	}

	private String newFilenameFor(ReportView view) {
		// Each run of spaces, tabs, '#', '/' or ':' becomes one underscore, e.g. a title "Report
		// #2" gives a name starting "Table_Report_2_" followed by the date text with its spaces
		// and colons replaced.
		return ("Table " + view.getTitle() + " " + new Date()).replaceAll(
		"[ \\t#/:]+", "_");
	}

	@Override
	protected boolean allParamsSet() {
		if( fileType != null)
			return true;
		return false;
	}	
}
