package com.cisco.p3.apps.reporter.templates;

/**
 * A template, or the repository it belongs to, could not be initialized.
 */
public class TemplateInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public TemplateInitializationException(String message) {
		super(message);
	}

}
