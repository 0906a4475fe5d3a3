/*
 * Formats a numeric value for display by passing its long value to Util.ipToQuad; a non-number
 * object is logged and shown as the string "error".
 */
package com.cisco.p3.apps.reporter.db.convert;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.util.Util;

public class IpToQuadConverter implements IConverter {

	public Object convert(Object input) {
		if (input instanceof Number) {
			return Util.ipToQuad(((Number) input).longValue());
		} else {
			ReporterPlugin.logError("IpToQuadConverter::convert - bad input " + input.getClass().getName(), null);
			return "error";
		}
	}

}
