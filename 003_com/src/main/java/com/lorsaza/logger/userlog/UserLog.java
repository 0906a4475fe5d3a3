package com.lorsaza.logger.userlog;

import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * The user log: messages for the operator, kept apart from the application log. Each message goes
 * to the log4j logger "userlog.<category>"; the appenders come from the resource named by the
 * system property com.lorsaza.userlog.configuration, read on first use. Unless told otherwise, a
 * message is also written to the application log.
 */
public class UserLog
{
	private static Logger logcat = Logger.getLogger(UserLog.class);

	public static final String CONFIGURATION_PROPERTY = "com.lorsaza.userlog.configuration";
	public static final String LOGGER_PREFIX = "userlog.";

	private static boolean configured = false;

	public static void info(String category, String message)
	{
		info(category, message, true);
	}

	public static void info(String category, String message, boolean alsoToLog)
	{
		getLogger(category).info(message);
		if (alsoToLog)
			logcat.info(category + ": " + message);
	}

	public static void warn(String category, String message)
	{
		getLogger(category).warn(message);
		logcat.warn(category + ": " + message);
	}

	public static void error(String category, String message)
	{
		getLogger(category).error(message);
		logcat.error(category + ": " + message);
	}

	private static synchronized Logger getLogger(String category)
	{
		if (!configured)
		{
			configured = true;
			String resource = System.getProperty(CONFIGURATION_PROPERTY);
			if (resource != null)
			{
				URL url = UserLog.class.getClassLoader().getResource(resource);
				if (url != null)
					PropertyConfigurator.configure(url);
				else
					logcat.warn("user log configuration " + resource + " not found");
			}
		}
		return Logger.getLogger(LOGGER_PREFIX + category);
	}
}
