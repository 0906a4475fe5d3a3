package com.lorsaza.management.common.userlog;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The texts of the user log messages, by key, from the UserLogMessages bundle, and the user log
 * category of this agent.
 */
public class UserLogMessages
{
	private static Logger logcat = Logger.getLogger(UserLogMessages.class);

	private static final String BUNDLE_NAME = "com.lorsaza.management.common.userlog.UserLogMessages";
	private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

	private static String category = "";

	public static void initCategory(String categoryName)
	{
		category = categoryName;
	}

	public static String getCategory()
	{
		return category;
	}

	public static String get(String key)
	{
		return get(key, null);
	}

	/**
	 * The text of the key with {0}, {1}... replaced by the arguments. An unknown key gives the key
	 * itself.
	 */
	public static String get(String key, String[] args)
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
