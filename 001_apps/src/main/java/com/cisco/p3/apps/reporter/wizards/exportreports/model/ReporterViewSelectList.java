package com.cisco.p3.apps.reporter.wizards.exportreports.model;

import com.cisco.p3.apps.reporter.views.report.ReportView;
import com.cisco.p3.apps.reporter.wizards.exportreports.ExportReportWizardPage;
import com.cisco.p3.apps.reporter.wizards.exportreports.ITaskListViewer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * The reporter list view select list. This class keeps track of
 * a list of reporter views that can be either exported to disk 
 * or emailed.
 * 
 * Multiple observers of type ITaskListViewer can be registered.
 * They are notified with addTask when a new view is added to the
 * list and with updateTask when a view in the list changes.
 */
public class ReporterViewSelectList {

	/**
	 * constructor for ReporterViewSelectList. Note that the constructor
	 * is responsible for adding currently open report views to the
	 * list.
	 */
	public ReporterViewSelectList(ExportReportWizardPage wizardPage) {

		// Stored for taskChanged, which refreshes the page's counter label after every change.
		this.wizardPage = wizardPage;

		// The count is reset before scanning, because preselecting the active view below raises it
		// to 1.
		initializeItemsSelected();
		// Field initializers have already run, so changeListeners is empty here and no addTask
		// call reaches anyone for these first entries; listeners must read getOpenReporterViews.
		findAllCurrentlyOpenReportView();
	}
		
	
	/**
	 * In a HashSet the notification order is not defined, and adding the same listener twice
	 * registers it once.
	 */
	private Set changeListeners = new HashSet();
	/*
	 * This is the number of items selected.
	 */
	private int itemsSelected = 0;
	/*
	 * This is a reference to the wizardPage. It allows this class
	 * to update the counter label of the page directly.
	 */
	private ExportReportWizardPage wizardPage;
	private List reporterViewsSelectList = new ArrayList();
	

	/**
	 * Method addChangeListener.
	 * @param taskListViewer
	 */
	public void addChangeListener(ITaskListViewer taskListViewer){
		changeListeners.add(taskListViewer);
	}

	/**
	 * This method registers a new reporter view. This will be
	 * called by the constructor to find all of the currently
	 * open report views to select them.
	 * 
	 * @param reportView the view to create
	 * @return reporter view select
	 */
	public ReporterViewSelect createNewReporterViewSelectAndAddItToList(ReportView reportView){

		// The title is copied when the entry is created; a later title change on the view does not
		// reach the entry.
		ReporterViewSelect task = new ReporterViewSelect(this, reportView, reportView.getTitle());
		reporterViewsSelectList.add(task);
		Iterator iterator = changeListeners.iterator();
		while (iterator.hasNext())	{
			ITaskListViewer taskListViewer = (ITaskListViewer)iterator.next();
			taskListViewer.addTask(task);
		}
		return task;
	}
	
	/**
	 * Adds all currently open report views to the list, preselecting
	 * the active one.
	 */
	private void findAllCurrentlyOpenReportView(){

		// Needs an active workbench window, which the workbench gives only on the UI thread.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewReference[] views = page.getViewReferences();
		IViewPart part;

		final IWorkbenchPart activePart = page.getActivePart();
		// The active report is added first, so it heads the list. It is preselected as chart when
		// the view shows its chart, otherwise as table.
		if ((activePart != null) && (activePart instanceof ReportView)){
			ReportView reportView = (ReportView)activePart;
			ReporterViewSelect reporterViewSelect = createNewReporterViewSelectAndAddItToList(reportView);
			// preselect whatever is showing on screen
			if (reportView.isChartSelected()){
				reporterViewSelect.setSelectChart(true);
			} else {
				reporterViewSelect.setSelectTable(true);
			}
		}

		// put all the other open views into the list.
		for (int i = 0; i < views.length; i++){
			part = views[i].getView(false);
			if ((part != null) && (part instanceof ReportView)) {
				ReportView reportView = (ReportView)part;
				// add all other open reports that are not the active part
				if (!reportView.equals(activePart)){
					createNewReporterViewSelectAndAddItToList(reportView);
				}
			}
		}

	}

	/**
	 * The number of items selected.
	 * @return int
	 */
	public final int getItemsSelected() {
		return itemsSelected;
	}

	/**
	 * Method getOpenReporterViews.
	 * @return List
	 */
	public final List getOpenReporterViews(){
		return reporterViewsSelectList;
	}

	/**
	 * Method initializeItemsSelected.
	 */
	public void initializeItemsSelected(){
		itemsSelected = 0;
	}

	/**
	 * Method removeChangeListener.
	 * @param taskListViewer
	 */
	public void removeChangeListener(ITaskListViewer taskListViewer) {
		changeListeners.remove(taskListViewer);
	}

	/**
	 * This method notifies observers that the state of the list
	 * has changed.
	 * 
	 * @param task the reporter view select
	 */
	public void taskChanged(ReporterViewSelect task) {

		Iterator iterator = changeListeners.iterator();
		while (iterator.hasNext()){
			ITaskListViewer taskListViewer = (ITaskListViewer)iterator.next();
			taskListViewer.updateTask(task);
		}
		// The page label is refreshed after every change, so wizardPage must be set before this is
		// called.
		wizardPage.setCounterTextLabel();
		
	}


	/**
	 * This method will set the items selected.
	 * 
	 * @param incrementElseDecrement if is true then increment. Else decrement
	 * itemsSelected by one.
	 */
	public void updateItemsSelected(boolean incrementElseDecrement){
		// There is no bound check: the count is the net of all increments and decrements and can
		// drop below zero.
		if (incrementElseDecrement){
			itemsSelected++;
		} else {
			itemsSelected--;
		}
	}
}
