package com.cisco.p3.apps.reporter.db.convert;

/** An interface for function objects
 * that convert a value for display.
 */
public interface IConverter {
	/**
	 * Convert the input to the output value for display. 
	 * @param input the value to convert
	 * @return the value for display
	 */
	public Object convert(Object input);
}
