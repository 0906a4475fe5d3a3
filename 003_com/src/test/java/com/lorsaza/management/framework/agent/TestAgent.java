package com.lorsaza.management.framework.agent;

import com.lorsaza.management.framework.rpc.RpcServerMBean;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts an agent in the test's process as its start class does, from an MBean list of the
 * conf folder and the MBeans' configuration given, with its RPC server on a free port.
 */
public class TestAgent
{
	/**
	 * @param conf the folder of the mbeancfg folder, such as "conf/sm"
	 * @return the RPC server's port
	 */
	public static int start(String type, String conf, String mbeanList, Path root, String configuration) throws Exception
	{
		int port = freePort();
		Files.write(root.resolve("mbeans.cfg"), configuration.getBytes("UTF-8"));
		Configuration.setEntryDefaultValue("filemanager.codePath", conf);
		Configuration.setEntryDefaultValue("filemanager.defaultPath", root.toString());
		Configuration.setEntryDefaultValue("mbeancfg", mbeanList);
		Configuration.setEntryDefaultValue(NetworkEntityAgent.CONFIGURATION_FILE_ENTRY, "mbeans.cfg");
		Configuration.setEntryDefaultValue(RpcServerMBean.PORT_ENTRY, String.valueOf(port));
		NetworkEntityAgent.setNetworkElementType(type, type + " under test");
		NetworkEntityAgent.start();
		return port;
	}

	/**
	 * The [Data Repository] section of a subscriber database in memory under the name given.
	 */
	public static String dataRepository(String name)
	{
		return "[Data Repository]\n"
			+ "timesten_driver_name = standin.timesten.Driver\n"
			+ "timesten_driver_url = jdbc:ttstandin:\n"
			+ "main_dsn = mem:" + name + ";DB_CLOSE_DELAY=-1\n"
			+ "local_dsn = mem:" + name + "_local;DB_CLOSE_DELAY=-1\n"
			+ "connection_pool_size = 3\n"
			+ "timely_op_connection_pool_size = 1\n"
			+ "max_number_of_subscribers = 1000\n";
	}

	public static void stop()
	{
		NetworkEntityAgent.stop();
	}

	public static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}
}
