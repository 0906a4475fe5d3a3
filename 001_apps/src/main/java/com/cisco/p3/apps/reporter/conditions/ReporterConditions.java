package com.cisco.p3.apps.reporter.conditions;

import java.util.ArrayList;

/**
 * This class holds a collection of conditions
 */
public class ReporterConditions {

	/** The conditions */
	private ArrayList conditions;
	
	/**
	 * Constructor
	 */
	public ReporterConditions() {
		conditions = new ArrayList();
	}
	
	/**
	 * Add a condition to the conditions collection
	 * @param cond the condition to add
	 */
	public void addCondition(ReporterCondition cond) {
		conditions.add(cond);
	}
	
	/**
	 * Return all conditions
	 * @return array of conditions
	 */
	public ReporterCondition[] getConditions() {
		// A new array sized to the current count is returned, so callers may change it without
		// touching the collection; insertion order is kept.
		ReporterCondition[] ret = new ReporterCondition[conditions.size()];
		
		conditions.toArray(ret);
		return ret;
	}
}
