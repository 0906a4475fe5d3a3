package com.lorsaza.management.smm;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.DeviceAgent;
import com.lorsaza.management.SmServer;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The subscriber-management server in pull mode with one device (an SCE8000, which has IPv6
 * subscribers), each in a process of its own: the device's pull requests are answered from the
 * database, and when the server starts again its pull synchronization, throttled here, keeps the
 * device's subscribers that the database has and logs the others out.
 */
class PullModeTest
{
	@TempDir
	static Path root;
	static DeviceAgent device;
	static SmServer server;
	static RpcSessionObjectImpl deviceSession;
	static RpcSessionObjectImpl serverSession;

	@BeforeAll
	static void start() throws Exception
	{
		device = new DeviceAgent(root.resolve("se"));
		device.addSystemProperty("standin.se.platform=SCE8000");
		device.start();
		deviceSession = Devices.connect(device.port);
		server = new SmServer(root.resolve("sm"), device.port, "pull_mode = true", "pull_sync_rate = 1000");
		server.start();
		server.awaitLine("in pull-mode finished");
		serverSession = Devices.connect(server.port);
	}

	@AfterAll
	static void stop() throws Exception
	{
		serverSession.logout();
		deviceSession.logout();
		server.stop();
		device.stop();
	}

	static void pull(String address) throws Exception
	{
		deviceSession.invoke(MBeanNames.FUNCTIONALITY, "sendMultipleSubscriberPullNotification",
			new Object[] { 1, IPUtilities.parseDottedIpToLong(address) }, new String[] { "int", "long" });
	}

	static void pullIPv6(String address) throws Exception
	{
		deviceSession.invoke(MBeanNames.FUNCTIONALITY, "sendMultipleIPv6SubscriberPullNotification",
			new Object[] { 1, IPV6Utilities.getIPv6StringNonPrefixAsLong(address) }, new String[] { "int", long[].class.getName() });
	}

	@Test
	void thePullRequestOfAnUnknownAddressIsAnsweredFromTheDatabase() throws Exception
	{
		Devices.login(serverSession, "carol", new String[] { "10.3.3.0/24" }, (short) 0, 5);
		pull("10.3.3.7");
		Devices.await(deviceSession, subs -> Arrays.asList("10.3.3.0/255.255.255.0").equals(subs.get("carol")));

		pull("10.4.4.4");
		Thread.sleep(500);
		assertFalse(Devices.subscribers(deviceSession).containsKey("10.4.4.4@anonymous"));
	}

	@Test
	void anIPv6PullFindsTheSubscriberOfAShorterPrefixAnywhereInIt() throws Exception
	{
		Devices.login(serverSession, "erin", new String[] { "2001:db8:77::/48" }, (short) 3, 5);
		Devices.login(serverSession, "fred", new String[] { "2001:db8:88:100::/56" }, (short) 3, 5);
		pullIPv6("2001:db8:77:5::1");
		pullIPv6("2001:db8:88:1ab::1");
		Devices.await(deviceSession, subs -> Arrays.asList("2001:db8:77:0:0:0:0:0/48").equals(subs.get("erin"))
			&& Arrays.asList("2001:db8:88:100:0:0:0:0/56").equals(subs.get("fred")));
	}

	@Test
	void theSynchronizationAfterARestartKeepsTheKnownSubscribersAndLogsTheOthersOut() throws Exception
	{
		Devices.login(serverSession, "bob", new String[] { "10.2.0.1", "10.2.0.2" }, (short) 0, 7);
		Devices.login(serverSession, "dave", new String[] { "2001:db8:8000:1::/64" }, (short) 3, 7);
		pull("10.2.0.1");
		pull("10.2.0.2");
		pullIPv6("2001:db8:8000:1::5");
		Devices.await(deviceSession, subs -> subs.containsKey("dave") && subs.containsKey("bob") && subs.get("bob").size() == 2);
		serverSession.logout();
		server.stop();

		deviceSession.invoke(MBeanNames.SMM_AGENT, "login", new Object[] { "zed", null, null, null, null, 255,
			new long[] { IPUtilities.parseDottedIpToLong("10.9.9.9") }, new long[] { 0xFFFFFFFFL }, new int[0], null, true, false, false, true },
			new String[] { Devices.S, Devices.SA, Devices.SA, Devices.SA, Devices.SA, "int", long[].class.getName(), long[].class.getName(),
				int[].class.getName(), byte[].class.getName(), "boolean", "boolean", "boolean", "boolean" });
		assertEquals(Collections.singletonList("10.9.9.9/255.255.255.255"), Devices.subscribers(deviceSession).get("zed"));

		server.start();
		assertTrue(server.awaitLine("in pull-mode finished").contains("finished with 0 errors"), server.getOutput());
		serverSession = Devices.connect(server.port);
		Devices.await(deviceSession, subs -> !subs.containsKey("zed")
			&& Arrays.asList("10.2.0.1/255.255.255.255", "10.2.0.2/255.255.255.255").equals(subs.get("bob"))
			&& Arrays.asList("2001:db8:8000:1:0:0:0:0/64").equals(subs.get("dave")));
	}
}
