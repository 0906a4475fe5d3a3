package com.lorsaza.management.framework.agent;

import com.lorsaza.management.UMVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

/**
 * Helpers for the class that starts an agent: the agent's folders, its system properties file
 * and its logger.
 */
public abstract class AgentStarterBase
{
	static
	{
		// A start may point java.home at the agent's own folders. The runtime reads its module
		// image from java.home on the first resource lookup, so that lookup is made here, first.
		ClassLoader.getSystemResource("java/lang/Object.class");
	}

	/**
	 * The file of that name in the agent's data folder (the filemanager.defaultPath entry).
	 */
	public static File getRootFile(String name)
	{
		return new File(Configuration.getEntry("filemanager.defaultPath", ""), name);
	}

	/**
	 * Sets the system properties of the "name=value" file in the agent's data folder. A property
	 * that is already set (for example with -D) keeps its value. A missing file is only reported.
	 */
	public static void readSystemPropertiesIniFile(String name)
	{
		File f = getRootFile(name);
		Properties props = new Properties();
		try
		{
			InputStream in = new FileInputStream(f);
			try
			{
				props.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			System.out.println("-- no system properties read from " + f + ": " + e.getMessage());
			return;
		}
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			if (System.getProperty(key) == null)
				System.setProperty(key, props.getProperty(key));
		}
	}

	/**
	 * Configures log4j from the file of the log4j.iniFile entry when there is one, else from the
	 * resource on the class path.
	 * 
	 * @param watch whether to read the file again when it changes
	 */
	public static void setupLogger(String resource, boolean watch)
	{
		String iniFile = Configuration.getEntry("log4j.iniFile");
		if (iniFile != null && new File(iniFile).isFile())
		{
			if (watch)
				PropertyConfigurator.configureAndWatch(iniFile);
			else
				PropertyConfigurator.configure(iniFile);
			return;
		}
		URL url = AgentStarterBase.class.getClassLoader().getResource(resource);
		if (url == null)
		{
			System.out.println("-- logger configuration " + resource + " not found");
			return;
		}
		PropertyConfigurator.configure(url);
	}

	public static String getVersion()
	{
		return UMVersion.getVersion();
	}
}
