package com.cisco.p3.apps.reporter.util;

import ilog.views.chart.IlvTimeStepsDefinition;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Labels a time axis whose values are milliseconds since the epoch, using the dateFormat pattern
 * in GMT.
 */
public class FullDateTimeStepsDefinition extends IlvTimeStepsDefinition {

	private static final String DEFAULT_DATE_FORMAT = "HH:mm:ss";
	private SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
	public String dateFormat = DEFAULT_DATE_FORMAT;
	
	/**
	 * Formats the given time value as a label in the GMT time zone.
	 */
	public String computeLabel(double date) {
		// Set on every call because setDateFormat replaces the formatter, and the new one would
		// otherwise use the default zone.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(new Date((long)date));
	}

	/**
	 * @return Returns the dateFormat.
	 */
	public String getDateFormat() {
		return dateFormat;
	}
	/**
	 * @param dateFormat The dateFormat to set.
	 */
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
		sdf = new SimpleDateFormat(dateFormat);
	}
}
