package com.cisco.p3.apps.reporter.wizards.exportreports.model;

import com.cisco.p3.apps.reporter.views.report.ReportView;

/**
 * A reporter view that is part of the view select list.
 */
public class ReporterViewSelect {
	private ReporterViewSelectList reporterViewSelectList;
	private ReportView reportView;

	/**
	 * These defaults stay when the constructor gets a null view or title: an empty title and no
	 * type selected.
	 */
	private String reportTitle = "";
	private boolean selectChart = false;
	private boolean selectTable = false;
	private boolean selectPDF = false;
	
	/**
	 * Constructor for ReporterViewSelect.
	 * @param reporterViewSelectList
	 * @param reportView
	 * @param reportTitle
	 */
	public ReporterViewSelect(ReporterViewSelectList reporterViewSelectList, ReportView reportView, String reportTitle) {
		// The owning list receives every selection change, so it must be non-null before any
		// setSelect* call.
		this.reporterViewSelectList = reporterViewSelectList;
		if (reportView != null) 
			setReportView(reportView);
		if (reportTitle != null)
			setReportTitle(reportTitle);
	}

	/**
	 * Returns the reportTitle.
	 * @return String
	 */
	public final String getReportTitle() {
		return reportTitle;
	}

	/**
	 * Returns the reportView.
	 * @return ReportView
	 */
	public final ReportView getReportView() {
		return reportView;
	}

	/**
	 * Returns the selectChart.
	 * @return boolean
	 */
	public final boolean isSelectChart() {
		return selectChart;
	}
	
	/**
	 * Returns the selectTable.
	 * @return boolean
	 */
	public final boolean isSelectTable() {
		return selectTable;
	}

	/**
	 * Returns the selectPDF.
	 * @return boolean
	 */
	public final boolean isSelectPDF() {
		return selectPDF;
	}
	
	/**
	 * Sets the reportTitle.
	 * @param reportTitle The reportTitle to set
	 */
	public final void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}

	/**
	 * Sets the reportView.
	 * @param reportView The reportView to set
	 */
	public final void setReportView(ReportView reportView) {
		this.reportView = reportView;
	}

	/**
	 * Sets the selectChart. As a side effect it also updates the
	 * number of selected items in the ReporterViewSelectList.
	 * 
	 * @param selectChart The selectChart to set
	 */
	public final void setSelectChart(boolean selectChart) {
		// The list count moves by one on every call, whatever the previous flag value, so it
		// equals the number of set flags only when each call flips the flag.
		this.selectChart = selectChart;
		// Only the count is updated here; listeners and the page label are refreshed through
		// taskChanged, not by this method.
		reporterViewSelectList.updateItemsSelected(selectChart);
	}
	
	/**
	 * Sets the selectTable. As a side effect it also updates the
	 * number of selected items in the ReporterViewSelectList.
	 * 
	 * @param selectTable The selectTable to set
	 */
	public final void setSelectTable(boolean selectTable) {
		this.selectTable = selectTable;
		reporterViewSelectList.updateItemsSelected(selectTable);
	}

	/**
	 * Sets the selectPDF. As a side effect it also updates the
	 * number of selected items in the ReporterViewSelectList.
	 * 
	 * @param selectPDF The selectPDF to set
	 */
	public final void setSelectPDF(boolean selectPDF) {
		this.selectPDF = selectPDF;
		reporterViewSelectList.updateItemsSelected(selectPDF);
	}
}
