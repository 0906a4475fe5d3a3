package com.lorsaza.management;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The device agent as README starts it, in a process of its own with the stand-ins on its class
 * path, on a copy of 003_com/conf/se with a free port. A test can add lines to the MBean list, to
 * the agent configuration and to the system properties, and files to the data folder.
 */
public class DeviceAgent extends AgentProcess
{
	public static final Path CONF = Paths.get("../../003_com/conf/se");
	public static final String DATA = "system/p3hidden/um/";

	public final int port;

	public DeviceAgent(Path root) throws Exception
	{
		super(root, CONF);
		port = freePort();
		replace(DATA + "p3se.cfg", "prpc.port=\\d+", "prpc.port=" + port);
	}

	public void addMBean(String line) throws Exception
	{
		append(DATA + "mbeancfg/SE100x.CFG", line);
	}

	public void addEntry(String line) throws Exception
	{
		append(DATA + "p3se.cfg", line);
	}

	public void addSystemProperty(String line) throws Exception
	{
		append(DATA + "um.ini", line);
	}

	public void addFile(String name, String text) throws Exception
	{
		java.nio.file.Files.write(root.resolve(DATA + name), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/**
	 * Starts the agent and waits until it has started its MBeans.
	 */
	public void start() throws Exception
	{
		start(StartSEImpl.class, "se.root");
	}
}
