package com.cisco.p3.apps.reporter.wizards.export;

import com.cisco.p3.apps.reporter.util.ChartUtil;
import com.cisco.p3.apps.reporter.views.report.ReportView;

import ilog.views.chart.IlvChart;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * <p>
 * Wizard to export chart images to the file system.
 * 
 * <p>
 * Supported image formats: JPEG, PNG
 */
public class ChartExportWizard 
extends AbstractExportWizard {
	
	/**
	 * constants defined - these must match the 'types' list below.
	 */
	public static final int   TYPE_JPEG = 0;
	/**
	 * These are indexes into TYPES, and fileType holds one of them.
	 */
	public static final int   TYPE_PNG = 1;
	
	public static final String [] TYPES = {"JPEG", "PNG"};
	
	/**
	 * null marks a missing or invalid value. allParamsSet() then keeps Finish disabled.
	 */
	public Integer width = null;
	public Integer height = null;	
	public Integer fileType = null;
	
	/**
	 * any report which has a chart is available
	 */
	@Override
	public boolean isViewEligible(ReportView view) {
		return view.isChartAvailable();
	}
	
	public void addPages() {
			
		ExportWizardPage exportWizardPage = 
			new ExportWizardPage("export", "Charts and Destination", null, reportViews, 
				currentlyActivePart, ExportWizardPage.CHART);
		
		addPage(exportWizardPage);
		// With no chart open the first page only says so.
		if (reportViews.length == 0)
			return;

		/*
		 * an initial image format match the screen image
		 */
		IlvChart chart = reportViews[0].getChart();
		
		// The initial size matches the first eligible view's chart.
		width = chart.getWidth();
		height = chart.getHeight();

		ChartFormatWizardPage chartFormatPage = 
			new ChartFormatWizardPage("format", "Chart Format", null);
		
		addPage(chartFormatPage);
	}

	


	protected void doExport(IProgressMonitor monitor, MultiStatus stat) {
		
		int size = selectedReportViews.length;
		
		monitor.beginTask("Exporting Chart" + (size > 1 ? "s" : ""), size);
				
		for (int j = 0; j < size; j++) {

			if(monitor.isCanceled()) {
				// A CANCEL child makes the MultiStatus non-OK, so performFinish() shows the
				// problems dialog.
				stat.add(new Status(Status.CANCEL, "com.cisco.p3.apps.reporter", Status.CANCEL,  "Canceled", null));
				break;
			}

			final ReportView view = selectedReportViews[j];
			
			monitor.subTask("exporting "+view.getTitle());
			
			final String fileName = ChartUtil.uniqueFilename("Chart ", view.getTitle());			

			// The export runs on the Swing event thread and this thread waits for it, so its
			// status is in stat before worked(1) and before the next view is exported.
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						IStatus status = ChartUtil.exportChartToDisk(
								view.getChart(), 
								exportDestination, 
								width, 
								height,
								fileType, fileName);
						stat.add(status);
					}
				});
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				stat.add(new Status(Status.ERROR, "com.cisco.p3.apps.reporter", Status.ERROR, "Interrupted", e));
				break;
			} catch (InvocationTargetException e) {
				stat.add(new Status(Status.ERROR, "com.cisco.p3.apps.reporter", Status.ERROR, "Export failed", e.getCause()));
			}
			
			monitor.worked(1);
		}// for
		monitor.done();		
	}

	@Override
	protected boolean allParamsSet() {
		return !(width == null || height == null || fileType == null);
	}

}
