package com.cisco.p3.apps.reporter.templates;

/**
 * Provides choices for combobox or radiobuttons.
 */
public interface ChoicesProvider {

	String[] getChoices();
	
	/**
	 * Text to show when getChoices has nothing to offer.
	 */
	String getNoChoicesMessage();
}
