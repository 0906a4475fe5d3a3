package com.cisco.p3.apps.reporter.wizards.export;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.views.report.ReportView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * <p>
 * Wizard to export either Table data or charts - the subclasses implement these.
 * <p>
 * This implementation allows exporting one or more reports to a given directory.
 * That's the main purpose. The subclasses refine and don't use this 'final' class. 
 */
public abstract class AbstractExportWizard extends Wizard implements IExportWizard {


	/**
	 * Set in init() to the open report views that pass isViewEligible(). It is an empty array when
	 * none qualify.
	 */
	ReportView [] reportViews;

	/** selected by the user, one or more */
	ReportView [] selectedReportViews = null;

	/**
	 * destination to export the file. just the dir, there is no customization of the export
	 * file name, they are exported to the export destination dir with standard names.
	 */
	public File exportDestination = null;

	/** 
	 * 'current part' when we launch.
	 */
	IWorkbenchPart currentlyActivePart = null;


	/**
	 * Get the enible report instances for this wizard and remember it.
	 * 
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Only the active page's views are considered, and the part active at launch is kept for
		// the pages.
		IViewReference[] refs = workbench.getActiveWorkbenchWindow().getActivePage().getViewReferences();
		currentlyActivePart = workbench.getActiveWorkbenchWindow().getActivePage().getActivePart(); 

		/*
		 * Fill up the list of currently available report views.
		 * Only those eligible for this wizard apply.
		 */
		ArrayList<ReportView> views = new ArrayList<ReportView>();

		for (int i = 0; i < refs.length; i++) {
			// getView(false) does not restore views that were never created. Those return null and
			// are skipped.
			IViewPart view = refs[i].getView(false);
			if (view != null && view instanceof ReportView) {

				ReportView rw = (ReportView) view;	

				// A view whose eligibility check throws is logged and left out; the remaining
				// views are still checked.
				try {
					if(isViewEligible(rw)) {
						views.add(rw);
					}
				}
				catch(Exception e) {
					ReporterPlugin.logInfo("AbstractExportWizard::init - exception for "+rw.getTitle(), null);
				}
			}
		}
		this.reportViews = views.toArray(new ReportView[0]);
	}

	/*
	 * Checks whether the view is currently eligible to export.  May be tables or charts
	 * depending on the type of wizard. 
	 * 
	 * @returns true if able to export
	 */
	protected abstract boolean isViewEligible(ReportView view);

	/*
	 * Sub class must override to add specific pages
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public abstract void addPages();

	/*
	 * exported reports - sub class must implement which type of view to export.
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {

		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();

		// Starts OK and only turns non-OK when a child status that is not OK is added.
		final MultiStatus stat = 
			new MultiStatus("com.cisco.p3.apps.reporter",
					1, "export started", null); 

		try {
			// busyCursorWhile runs the runnable outside the UI thread, so doExport() must not
			// touch SWT widgets directly.
			progressService.busyCursorWhile(new IRunnableWithProgress () {
				public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException {

					doExport(monitor, stat);
				}
			});
		}
		catch(Exception e) {
			// A failure is logged and added to the status; the status check and the return below still run.
			ReporterPlugin.logError("AbstractExportWizard::performFinish - ", e);
			stat.add(new Status(IStatus.ERROR, "com.cisco.p3.apps.reporter", 1,
					"The export did not complete", e));
		}
		
		if(!stat.isOK()) {
			// The mask shows only WARNING, ERROR and CANCEL children, so INFO children are hidden.
			ErrorDialog.openError(null, 
					"Export problems", 
					"Some of the reports could not be exported", 
					stat, IStatus.WARNING | IStatus.ERROR | IStatus.CANCEL);
		}
		
		// Always true, so the wizard closes even when some exports failed.
		return true;
	}
	
	
	/**
	 * sub class implement how to export the report(s).
	 * call to stat.add(status) with status set correctly for each item exported or not.
	 * 
	 * @param monitor progress bar
	 * @param stat accumulated error and progress status. 
	 */
	protected abstract void doExport(IProgressMonitor monitor, MultiStatus stat);

	/**
	 * Subclasses override to check that params are set and ready for finishing.
	 */
	protected abstract boolean allParamsSet();


	/*
	 * From the standard wizard - called when each of the pages are done, this enables the finish button.  
	 */
	public boolean canFinish() {
		
		// Requires at least one selected view, an existing directory as the destination, and the
		// subclass's own parameters.
		return ! (selectedReportViews == null || selectedReportViews.length == 0)
		&&	! (exportDestination == null || !exportDestination.isDirectory()) && allParamsSet();
	}

}
