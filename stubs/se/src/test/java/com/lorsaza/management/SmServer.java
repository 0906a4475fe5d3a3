package com.lorsaza.management;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The subscriber-management server as README starts it, in a process of its own, on a copy of
 * 003_com/conf/sm: with free ports for its RPC, RDR and SOAP servers, its database in the copy, its
 * RADIUS listener off, and its devices (sce1, or the elements given) at the ports given. A test can
 * set [SM General] entries. It can be stopped and started again on the same database.
 */
public class SmServer extends AgentProcess
{
	public static final Path CONF = Paths.get("../../003_com/conf/sm");

	public final int port;
	public final int soapPort;

	public SmServer(Path root, int devicePort, String... settings) throws Exception
	{
		this(root, new String[] { "sce1" }, new int[] { devicePort }, settings);
	}

	/**
	 * The devices of the domain subscribers are the elements given, at the ports given.
	 */
	public SmServer(Path root, String[] elements, int[] devicePorts, String... settings) throws Exception
	{
		super(root, CONF);
		port = freePort();
		soapPort = freePort();
		replace("p3smagent.cfg", "prpc.port=\\d+", "prpc.port=" + port);
		replace("p3smagent.cfg", "rdr.port=\\d+", "rdr.port=" + freePort());
		for (String setting : settings)
		{
			String key = setting.substring(0, setting.indexOf('=')).trim();
			if (new String(Files.readAllBytes(root.resolve("p3sm.cfg")), StandardCharsets.UTF_8).contains("\n" + key + " = "))
				replace("p3sm.cfg", "\\n" + key + " = [^\\n]*", "\n" + setting);
			else
				replace("p3sm.cfg", "\\[SM General\\]\\n", "[SM General]\n" + setting + "\n");
		}
		replace("p3sm.cfg", "(\\[SOAP\\][^\\[]*port = )\\d+", "$1" + soapPort);
		replace("p3sm.cfg", "elements = sce1", "elements = " + String.join(", ", elements));
		replace("p3sm.cfg", "\\[Element.sce1\\][^\\[]*", "");
		for (int i = 0; i < elements.length; i++)
			append("p3sm.cfg", "[Element." + elements[i] + "]\nport = " + devicePorts[i]);
		replace("p3sm.cfg", "(\\[RADIUS Listener\\]\\s*start = )true", "$1false");
	}

	/**
	 * Starts the server and waits until it has started its MBeans.
	 */
	public void start() throws Exception
	{
		start(StartSMImpl.class, "sm.root");
	}
}
