/*
 * Callback through which EnhancedLegendItem reports that its check box was toggled.
 */
package com.cisco.p3.apps.reporter.views.report.chart;

public interface EnhancedLegendItemChangeListener {

	void EnhancedLegendItemChanged(EnhancedLegnedItemChanged event);
}
