/*
 * Labels chart axis steps as numbers through DecimalFormat; the default pattern prints whole
 * numbers without grouping, so 12.6 becomes "13".
 */
package com.cisco.p3.apps.reporter.util;

import ilog.views.chart.IlvDefaultStepsDefinition;

import java.text.DecimalFormat;

public class NumberTimeStepsDefinition extends IlvDefaultStepsDefinition {

	private final static String DEFAULT_NUM_FORMAT = "######";
	
	private DecimalFormat df = new DecimalFormat(DEFAULT_NUM_FORMAT);
	public String numFormat = DEFAULT_NUM_FORMAT;

	public String computeLabel(double num) {
		return df.format(num);
	}

	public String getNumFormat() {
		return numFormat;
	}
	/**
	 * @param numFormat The numFormat to set.
	 */
	public void setNumFormat(String numFormat) {
		this.numFormat = numFormat;
		// A null or empty pattern falls back to the locale's default DecimalFormat, while
		// numFormat keeps the value given.
		if (numFormat != null && numFormat.length() != 0)
			df = new DecimalFormat(numFormat);
		else
			df = new DecimalFormat();
	}
}
