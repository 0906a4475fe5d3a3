/*
 * Wraps a numeric millisecond count in a java.util.Date for display, so 1000 becomes one second
 * past the epoch.
 */
package com.cisco.p3.apps.reporter.db.convert;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import java.util.Date;

/** Converts a number of milliseconds to a Date.
 */
public class LongToDateConverter implements IConverter {

	public Object convert(Object input) {
		if (input instanceof Number)
			return new Date(((Number) input).longValue());
		else
			ReporterPlugin.logError(
					"LongToDateConverter::convert - bad argument type " + input.getClass().getName(), null);
		// Reached only for non-numbers, which are logged and shown as the epoch.
		return new Date(0);
	}

}
