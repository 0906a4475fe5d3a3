package com.lorsaza.management.framework.agent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The agent's configuration entries: "name=value" lines of the agent configuration file, over
 * the defaults that the start sets. A value written "$name" is the system property of that name.
 */
public class Configuration
{
	private static Properties defaults = new Properties();
	private static Properties entries = new Properties(defaults);

	public static void setEntryDefaultValue(String name, String value)
	{
		defaults.setProperty(name, value);
	}

	public static void load(String fileName) throws IOException
	{
		InputStream in = new FileInputStream(fileName);
		try
		{
			entries.load(in);
		}
		finally
		{
			in.close();
		}
	}

	public static String getEntry(String name)
	{
		String value = entries.getProperty(name);
		if (value != null && value.startsWith("$"))
			value = System.getProperty(value.substring(1));
		return value;
	}

	public static String getEntry(String name, String defaultValue)
	{
		String value = getEntry(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * A missing or malformed entry gives the default.
	 */
	public static int getIntEntry(String name, int defaultValue)
	{
		try
		{
			return Integer.parseInt(getEntry(name, String.valueOf(defaultValue)).trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
