/*
 * Exports every selected report view to a PDF file in the chosen folder, using a single
 * ExportWizardPage of PDF type. Every view is eligible and allParamsSet always returns true, so
 * finishing depends only on that page. doExport advances progress by one unit per view, runs each
 * export on the Swing event thread and adds each returned status to the shared MultiStatus.
 */
package com.cisco.p3.apps.reporter.wizards.export;

import com.cisco.p3.apps.reporter.util.ChartUtil;
import com.cisco.p3.apps.reporter.views.report.ReportView;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class PdfExportWizard extends AbstractExportWizard {
	
	@Override
	public void addPages() {
		addPage(new ExportWizardPage("export", "PDF files and Destination", null,  
				reportViews, currentlyActivePart, ExportWizardPage.PDF));
	}

	@Override
	protected boolean allParamsSet() {
		return true;
	}

	@Override
	protected void doExport(IProgressMonitor monitor, final MultiStatus final_stat) {
		// selectedReportViews and exportDestination are the values the export page stored when it
		// last validated as complete.
		final int length = selectedReportViews.length;
		
		// Pluralises the task name, e.g. 3 views gives "Exporting Reports" and 1 gives "Exporting
		// Report".
		monitor.beginTask("Exporting Report" + ((length > 1) ? "s" : ""), length);

		for(int i = 0; i < length; i++) {
			// Cancellation is checked only between reports; a report already running finishes,
			// then a CANCEL status is added and the loop stops.
			if( monitor.isCanceled() ) {
				final_stat.add(new Status(IStatus.CANCEL,
						"com.cisco.p3.apps.reporter", IStatus.CANCEL, "Canceled", null));
				break;
			}
			
			final ReportView view = selectedReportViews[i];
			
			monitor.subTask("exporting " + view.getTitle());
			
			// The file name is computed on this thread and captured as a final local so the
			// Runnable can use it.
			final String fileName = ChartUtil.uniqueFilename(null, view.getTitle());
			// The export runs on the Swing event thread and this thread waits for it, so
			// final_stat holds each result before the next report starts.
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						final_stat.add(ChartUtil.exportPdfToDisk(view.getInstance(), 
										view.getChart(),
										view.getCRS(),
										exportDestination, fileName, false));
					}
				});
			} catch (InvocationTargetException e) {
				// An exception thrown inside run arrives wrapped; its cause is recorded as an
				// error for that view and the loop goes on to the next report.
				final_stat.add(new Status(IStatus.ERROR, "com.cisco.p3.apps.reporter",
						IStatus.ERROR, "Exporting " + view.getTitle() + " failed", e.getCause()));
			} catch (InterruptedException e) {
				// Restores the interrupt flag that was cleared when the exception was thrown,
				// records a cancel and stops exporting.
				Thread.currentThread().interrupt();
				final_stat.add(new Status(IStatus.CANCEL,
						"com.cisco.p3.apps.reporter", IStatus.CANCEL, "Canceled", null));
				break;
			}
			
			monitor.worked(1);
		}
				
		monitor.done();
	}

	@Override
	protected boolean isViewEligible(ReportView view) {
		return true;
	}
}
