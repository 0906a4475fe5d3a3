package com.lorsaza.management.framework.agent;

import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import com.sun.jdmk.JdmkMBeanServerBuilder;

import org.apache.log4j.Logger;

/**
 * The agent: reads the agent configuration file (the system property com.lorsaza.agent.cfg.file,
 * in the data folder) and the MBean list (the mbeancfg entry, in the mbeancfg folder of the code
 * folder), creates each listed MBean and registers it on a JDMK MBean server, then starts them
 * and calls postAllRegister on each. The agent runs until the process is told to end; then it
 * stops the MBeans in reverse order.
 * <p>
 * Each line of the MBean list holds an object name and a class name; '#' starts a comment.
 */
public class NetworkEntityAgent
{
	private static Logger logcat = Logger.getLogger(NetworkEntityAgent.class);

	public static final String AGENT_CFG_FILE_PROPERTY = "com.lorsaza.agent.cfg.file";

	private static String versionString = "";
	private static String networkElementType = "";
	private static String networkElementDescription = "";

	private static MBeanServer mbeanServer;
	private static ArrayList<ObjectName> names = new ArrayList<ObjectName>();
	private static ArrayList<Object> mbeans = new ArrayList<Object>();
	private static CountDownLatch stopped = new CountDownLatch(1);

	public static void setVersionString(String version)
	{
		versionString = version;
	}

	public static String getVersionString()
	{
		return versionString;
	}

	public static void setNetworkElementType(String type, String description)
	{
		networkElementType = type;
		networkElementDescription = description;
	}

	public static String getNetworkElementType()
	{
		return networkElementType;
	}

	public static String getNetworkElementDescription()
	{
		return networkElementDescription;
	}

	public static MBeanServer getMBeanServer()
	{
		return mbeanServer;
	}

	public static void main(String[] args)
	{
		try
		{
			start();
		}
		catch (Exception e)
		{
			logcat.fatal("the agent could not start", e);
			stop();
			System.exit(1);
		}
		Runtime.getRuntime().addShutdownHook(new Thread("AgentShutdown")
		{
			public void run()
			{
				NetworkEntityAgent.stop();
			}
		});
		try
		{
			stopped.await();
		}
		catch (InterruptedException e)
		{
			logcat.info("agent main thread interrupted");
		}
	}

	static void start() throws Exception
	{
		logcat.info("starting " + versionString + " (" + networkElementType + ')');
		String cfgFile = System.getProperty(AGENT_CFG_FILE_PROPERTY);
		if (cfgFile != null)
		{
			File f = AgentStarterBase.getRootFile(cfgFile);
			Configuration.load(f.getPath());
			logcat.info("read the agent configuration " + f);
		}

		JdmkMBeanServerBuilder builder = new JdmkMBeanServerBuilder();
		mbeanServer = builder.newMBeanServer(networkElementType, null, builder.newMBeanServerDelegate());

		File list = new File(new File(Configuration.getEntry("filemanager.codePath", ""), "mbeancfg"), Configuration.getEntry("mbeancfg"));
		logcat.info("loading the MBeans listed in " + list);
		BufferedReader in = new BufferedReader(new FileReader(list));
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				int comment = line.indexOf('#');
				if (comment >= 0)
					line = line.substring(0, comment);
				String[] words = line.trim().split("\\s+");
				if (words.length < 2)
					continue;
				ObjectName name = new ObjectName(words[0]);
				Object mbean = Class.forName(words[1]).getDeclaredConstructor().newInstance();
				mbeanServer.registerMBean(mbean, name);
				names.add(name);
				mbeans.add(mbean);
				logcat.info("registered " + name + " (" + words[1] + ')');
			}
		}
		finally
		{
			in.close();
		}

		for (Object mbean : mbeans)
		{
			if (mbean instanceof ExtendedMBean)
				((ExtendedMBean) mbean).startMBean();
		}
		for (Object mbean : mbeans)
		{
			if (mbean instanceof ExtendedMBean)
				((ExtendedMBean) mbean).postAllRegister();
		}
		logcat.info("agent started with " + mbeans.size() + " MBeans");
	}

	/**
	 * Stops and unregisters the MBeans, the last registered first.
	 */
	public static synchronized void stop()
	{
		for (int i = mbeans.size() - 1; i >= 0; i--)
		{
			Object mbean = mbeans.get(i);
			try
			{
				if (mbean instanceof ExtendedMBean)
					((ExtendedMBean) mbean).stopMBean();
				mbeanServer.unregisterMBean(names.get(i));
				logcat.info("stopped " + names.get(i));
			}
			catch (Exception e)
			{
				logcat.error("could not stop " + names.get(i), e);
			}
		}
		mbeans.clear();
		names.clear();
		stopped.countDown();
	}
}
