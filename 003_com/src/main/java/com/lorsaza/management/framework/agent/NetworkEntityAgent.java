package com.lorsaza.management.framework.agent;

import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.ValidationResult;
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
 * and calls postAllRegister on each. An MBean that is a ConfigurationParticipant validates and
 * applies the configuration of the MBeans (the file of the configuration.file entry, in the data
 * folder; empty without one) before it starts, and, when it applied it, gets postAllApply last. The agent runs until
 * the process is told to end; then it stops the MBeans in reverse order.
 * <p>
 * Each line of the MBean list holds an object name and a class name; '#' starts a comment.
 */
public class NetworkEntityAgent
{
	private static Logger logcat = Logger.getLogger(NetworkEntityAgent.class);

	public static final String AGENT_CFG_FILE_PROPERTY = "com.lorsaza.agent.cfg.file";
	public static final String CONFIGURATION_FILE_ENTRY = "configuration.file";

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

		String configurationFile = Configuration.getEntry(CONFIGURATION_FILE_ENTRY);
		if (configurationFile != null)
		{
			File f = AgentStarterBase.getRootFile(configurationFile);
			MBeanConfigurationManager.readConfiguration(f.getPath());
			logcat.info("read the MBeans' configuration " + f);
		}
		CompleteConfiguration cfg = MBeanConfigurationManager.getConfiguration();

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

		ArrayList<ConfigurationParticipant> configured = new ArrayList<ConfigurationParticipant>();
		for (int i = 0; i < mbeans.size(); i++)
		{
			if (mbeans.get(i) instanceof ConfigurationParticipant && configure(names.get(i), (ConfigurationParticipant) mbeans.get(i), cfg))
				configured.add((ConfigurationParticipant) mbeans.get(i));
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
		for (ConfigurationParticipant participant : configured)
			participant.postAllApply(cfg);
		logcat.info("agent started with " + mbeans.size() + " MBeans");
	}

	/**
	 * Applies the configuration when the participant finds it valid; the errors and warnings are
	 * logged.
	 * 
	 * @return whether it was applied
	 */
	private static boolean configure(ObjectName name, ConfigurationParticipant participant, CompleteConfiguration cfg)
	{
		ValidationResult result = participant.validateConfiguration(cfg, true);
		String[] warnings = result.getWarnings();
		for (int i = 0; i < warnings.length; i++)
			logcat.warn(name + ": " + warnings[i]);
		String[] errors = result.getErrors();
		for (int i = 0; i < errors.length; i++)
			logcat.error(name + ": " + errors[i]);
		if (ValidationResult.FAILURE.equals(result.getResult()))
		{
			logcat.error("the configuration is not valid for " + name + " - not applied");
			return false;
		}
		participant.applyConfiguration(cfg, true);
		return true;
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
