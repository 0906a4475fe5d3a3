package com.cisco.p3.apps.reporter.templates;

/**
 * Parameter implements this interface to specify
 * in which report modes it can work.
 */
public interface IModeDependent {
	
	/**
	 * Returns whether this parameter can be used in the given report mode.
	 */
	boolean compatibleWith(String mode);
	
}
