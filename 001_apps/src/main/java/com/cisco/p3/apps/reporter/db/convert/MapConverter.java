package com.cisco.p3.apps.reporter.db.convert;

import com.cisco.p3.apps.reporter.velocity.VelocityTools;

import java.util.Map;

/** Converts values to target values using
 * a supplied map from the value returned by the DB to the value
 * on display. Values without a mapping are returned unchanged.
 */
public class MapConverter implements IConverter {

	
	public MapConverter(Map map) {
		this.map = map;
	}
	
	private Map map;
	public Object convert(Object input) {
	    Object key = VelocityTools.convertToIntegerIfNumber(input);
		// containsKey rather than a null check on get, so a key mapped to null yields null, not
		// the input.
		if (map.containsKey(key)) {
			return map.get(key);
		} 
		// An unmapped value comes back as the original input, not the converted key.
		return input;
		
	}

}
