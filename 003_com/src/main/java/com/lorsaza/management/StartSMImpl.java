/*
 * Starts the subscriber-management server by filling in settings in a fixed order and then passing
 * control to NetworkEntityAgent.main. It sets system properties and configuration entry defaults,
 * sets up log4j, and sets the user log category and configuration. Everything must be in place
 * before the last call, because main is what consumes it.
 */
package com.lorsaza.management;

import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.AgentStarterBase;
import com.lorsaza.management.framework.agent.Configuration;
import com.lorsaza.management.framework.agent.NetworkEntityAgent;

/**
 * Entry point of the subscriber-management server: sets the configuration defaults of its folder
 * (the system property sm.root), then hands control to NetworkEntityAgent.main.
 */
public class StartSMImpl extends AgentStarterBase
{
	final private static String VERSION_STRING_PREFIX = "SM ";

	/**
	 * Read once, when the class loads; without the system property sm.root the current folder "./"
	 * is used for both file manager paths.
	 */
	public static String SM_ROOT_DIR = System.getProperty("sm.root", "./");

	public static void main(String[] args)
	{
		System.out.println("*************** loading SM=" + UMVersion.getVersion() + "*************");
		System.out.println("-- SM_ROOT_DIR=" + SM_ROOT_DIR);

		System.getProperties().put("com.lorsaza.agent.cfg.file", "p3smagent.cfg");

		Configuration.setEntryDefaultValue("mbeancfg", "SM.CFG");
		Configuration.setEntryDefaultValue("filemanager.defaultPath", SM_ROOT_DIR);
		Configuration.setEntryDefaultValue("filemanager.codePath", SM_ROOT_DIR);
		Configuration.setEntryDefaultValue("log4j.iniFile", "$log4j.ini");

		setupLogger("com/lorsaza/management/framework/log4j/log4j-se.properties", true);

		UserLogMessages.initCategory("SM");
		// UserLog reads this property only once, at its first message, so it has to be set before
		// anything writes to the user log.
		System.getProperties().put("com.lorsaza.userlog.configuration",
				"com/lorsaza/logger/userlog/UserLogSE-log4j.properties");

		// The version string is "SM " followed by whatever getVersion() returns.
		NetworkEntityAgent.setVersionString(VERSION_STRING_PREFIX + getVersion());
		NetworkEntityAgent.setNetworkElementType("SM", "Subscriber Manager");

		NetworkEntityAgent.main(args);
	}
}
