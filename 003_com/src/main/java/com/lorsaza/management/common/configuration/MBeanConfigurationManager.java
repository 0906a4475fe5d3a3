package com.lorsaza.management.common.configuration;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Holds the configuration file of the agent's MBeans. Until one is read, the configuration is
 * empty and every parameter reads as its default.
 */
public class MBeanConfigurationManager
{
	private static Logger logcat = Logger.getLogger(MBeanConfigurationManager.class);

	private static CompleteConfiguration configuration = new CompleteConfiguration();

	public static CompleteConfiguration getConfiguration()
	{
		return configuration;
	}

	/**
	 * Reads the file and makes it the current configuration. Lines the file reader did not
	 * understand are logged.
	 */
	public static CompleteConfiguration readConfiguration(String fileName) throws IOException
	{
		CompleteConfiguration cfg = new CompleteConfiguration();
		cfg.readConfFile(fileName);
		String[] errors = cfg.getErrors();
		for (int i = 0; i < errors.length; i++)
			logcat.error(errors[i]);
		String[] warnings = cfg.getWarnings();
		for (int i = 0; i < warnings.length; i++)
			logcat.warn(warnings[i]);
		configuration = cfg;
		return cfg;
	}
}
