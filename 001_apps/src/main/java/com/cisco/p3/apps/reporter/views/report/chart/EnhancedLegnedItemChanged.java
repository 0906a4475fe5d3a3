/*
 * Event passed to change listeners; it holds the toggled item and reads its check state at call
 * time, not when the event was built.
 */
package com.cisco.p3.apps.reporter.views.report.chart;

public class EnhancedLegnedItemChanged {
	
	private EnhancedLegendItem myItem = null;
	
	protected EnhancedLegnedItemChanged(EnhancedLegendItem item){
		myItem = item;
	}

	public boolean isChecked(){
		return myItem.isChecked();
	}
	
	public EnhancedLegendItem getSource(){
		return myItem;
	}
}
