/*
 * Treats a numeric value as seconds and multiplies by 1000 before building the Date, so 60 gives
 * one minute past the epoch.
 */
package com.cisco.p3.apps.reporter.db.convert;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import java.util.Date;

public class SecToDateConverter implements IConverter {

	public Object convert(Object input) {
		if (input instanceof Number)
			return new Date(1000 * ((Number) input).longValue());
		else
			ReporterPlugin.logError("SecToDateConverter::convert - bad argument type " + input.getClass().getName(), null);
		// Reached only for non-numbers, which are logged and shown as Date(0).
		return new Date(0);
	}

}
