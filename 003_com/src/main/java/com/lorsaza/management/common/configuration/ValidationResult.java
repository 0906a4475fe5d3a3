package com.lorsaza.management.common.configuration;

import java.io.Serializable;
import java.util.Vector;

/**
 * The outcome of validating a configuration: SUCCESS or FAILURE, plus the errors and warnings
 * found. Adding an error does not change the result; the validator sets it.
 */
public class ValidationResult implements Serializable
{
	public static final String SUCCESS = "SUCCESS";
	public static final String FAILURE = "FAILURE";

	private String result = SUCCESS;
	private Vector<String> errors = new Vector<String>();
	private Vector<String> warnings = new Vector<String>();

	public String getResult()
	{
		return result;
	}

	public void setResult(String result)
	{
		this.result = result;
	}

	public void addError(String error)
	{
		errors.add(error);
	}

	/**
	 * An error found in the named file.
	 */
	public void addError(String error, String fileName)
	{
		errors.add(fileName + ": " + error);
	}

	public void addErrors(String[] errorList)
	{
		for (int i = 0; i < errorList.length; i++)
			errors.add(errorList[i]);
	}

	public void addErrors(String[] errorList, String fileName)
	{
		for (int i = 0; i < errorList.length; i++)
			addError(errorList[i], fileName);
	}

	/**
	 * The errors and warnings of reading the named file.
	 */
	public void addAll(String[] errorList, String[] warningList, String fileName)
	{
		addErrors(errorList, fileName);
		for (int i = 0; i < warningList.length; i++)
			warnings.add(fileName + ": " + warningList[i]);
	}

	public void addWarning(String warning)
	{
		warnings.add(warning);
	}

	public String[] getErrors()
	{
		return errors.toArray(new String[errors.size()]);
	}

	public String[] getWarnings()
	{
		return warnings.toArray(new String[warnings.size()]);
	}
}
