package com.lorsaza.management.common.userlog;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The texts of the user log messages of one part of the agent, by key, from that part's bundle.
 */
public class CustomUserLogMessages
{
	private static Logger logcat = Logger.getLogger(CustomUserLogMessages.class);

	private ResourceBundle bundle;

	public CustomUserLogMessages(String bundleName)
	{
		bundle = ResourceBundle.getBundle(bundleName);
	}

	/**
	 * The text of the key with {0}, {1}... replaced by the arguments. An unknown key gives the key
	 * itself.
	 */
	public String get(String key, String[] args)
	{
		String pattern;
		try
		{
			pattern = bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			logcat.warn("no user log message for " + key);
			return key;
		}
		if (args == null)
			return pattern;
		return MessageFormat.format(pattern, (Object[]) args);
	}
}
