package com.lorsaza.management.common.configuration;

import java.util.Vector;

/**
 * Checks the values of configuration properties. A check of one property returns SUCCESS, or the
 * error text; a check of several returns the error texts, empty when all are valid. A missing
 * value (null) is valid unless the property is mandatory. Any value is valid for a string (type
 * 4).
 */
public class ConfigurationUtil
{
	public static final String SUCCESS = "sucess";

	public static final int TYPE_BOOLEAN = 1;
	public static final int TYPE_STRING = 4;
	public static final int TYPE_INTEGER = 5;
	/** a time of day, HH:mm */
	public static final int TYPE_TIME = 6;

	public static String[] validate(String section, String[] names, String[] values, int[] types)
	{
		Vector<String> errors = new Vector<String>();
		for (int i = 0; i < names.length; i++)
		{
			String result = validate(section, names[i], values[i], types[i], false);
			if (!result.equals(SUCCESS))
				errors.add(result);
		}
		return errors.toArray(new String[errors.size()]);
	}

	/**
	 * Checks the properties of the section in the configuration.
	 */
	public static String[] validate(String section, String[] names, CompleteConfiguration cfg, int[] types, boolean[] mandatory)
	{
		Vector<String> errors = new Vector<String>();
		for (int i = 0; i < names.length; i++)
		{
			String result = validate(section, names[i], cfg.getProperty(section, names[i]), types[i], mandatory[i]);
			if (!result.equals(SUCCESS))
				errors.add(result);
		}
		return errors.toArray(new String[errors.size()]);
	}

	public static String validate(String section, String name, String value, int type)
	{
		return validate(section, name, value, type, false);
	}

	public static String validate(String section, String name, String value, int type, boolean mandatory)
	{
		if (value == null)
			return mandatory ? missing(section, name) : SUCCESS;
		switch (type)
		{
		case TYPE_BOOLEAN:
			if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
				return invalid(section, name, value, "true or false");
			break;
		case TYPE_INTEGER:
			try
			{
				Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				return invalid(section, name, value, "an integer");
			}
			break;
		case TYPE_TIME:
			if (!value.matches("([01]?[0-9]|2[0-3]):[0-5][0-9]"))
				return invalid(section, name, value, "a time of day HH:mm");
			break;
		}
		return SUCCESS;
	}

	public static String validate(String section, String name, String value, int minValue, int maxValue)
	{
		if (value == null)
			return SUCCESS;
		try
		{
			int intValue = Integer.parseInt(value);
			if (intValue >= minValue && intValue <= maxValue)
				return SUCCESS;
		}
		catch (NumberFormatException e)
		{
		}
		return invalid(section, name, value, "an integer in " + minValue + '-' + maxValue);
	}

	/**
	 * The value must be one of the allowed values, in any case.
	 */
	public static String validate(String section, String name, String value, String[] allowedValues, boolean mandatory)
	{
		if (value == null)
			return mandatory ? missing(section, name) : SUCCESS;
		StringBuffer allowed = new StringBuffer();
		for (int i = 0; i < allowedValues.length; i++)
		{
			if (allowedValues[i].equalsIgnoreCase(value))
				return SUCCESS;
			allowed.append(i == 0 ? "" : ", ").append(allowedValues[i]);
		}
		return invalid(section, name, value, "one of " + allowed);
	}

	private static String missing(String section, String name)
	{
		return "[" + section + "] " + name + " is missing";
	}

	private static String invalid(String section, String name, String value, String expected)
	{
		return "[" + section + "] " + name + " = " + value + " is not valid, it must be " + expected;
	}
}
