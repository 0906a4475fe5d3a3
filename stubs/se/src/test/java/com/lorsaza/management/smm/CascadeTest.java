package com.lorsaza.management.smm;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.DeviceAgent;
import com.lorsaza.management.SmServer;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Which devices get an operation: a cascade pair (box_cascade1 and box_cascade2) in push mode,
 * each device in a process of its own. A subscriber goes to the active member only, its VPN to both;
 * when the standby member becomes active, it is synchronized and gets the subscribers from then on.
 */
class CascadeTest
{
	@TempDir
	static Path root;
	static DeviceAgent first;
	static DeviceAgent second;
	static SmServer server;
	static RpcSessionObjectImpl firstSession;
	static RpcSessionObjectImpl secondSession;
	static RpcSessionObjectImpl serverSession;

	@BeforeAll
	static void start() throws Exception
	{
		first = new DeviceAgent(root.resolve("se1"));
		first.start();
		firstSession = Devices.connect(first.port);
		second = new DeviceAgent(root.resolve("se2"));
		second.start();
		secondSession = Devices.connect(second.port);
		setRedundancyStatus(secondSession, 2);
		server = new SmServer(root.resolve("sm"), new String[] { "box_cascade1", "box_cascade2" }, new int[] { first.port, second.port },
			"pull_mode = false");
		server.start();
		server.awaitLine("in push-mode finished");
		server.awaitLine("in push-mode finished");
		serverSession = Devices.connect(server.port);
	}

	@AfterAll
	static void stop() throws Exception
	{
		serverSession.logout();
		firstSession.logout();
		secondSession.logout();
		server.stop();
		first.stop();
		second.stop();
	}

	/**
	 * 1 active, 2 standby (the values of the stand-in's configuration database).
	 */
	static void setRedundancyStatus(RpcSessionObjectImpl device, int status) throws Exception
	{
		device.invoke(MBeanNames.FUNCTIONALITY, "setConnectionMode", new Object[] { new Arguments(new String[] { "status" },
			new Object[] { status }) }, new String[] { Arguments.class.getName() });
	}

	@Test
	void subscribersGoToTheActiveMemberVpnsToBothAndAFailoverSynchronizesTheOther() throws Exception
	{
		Devices.login(serverSession, "alice", new String[] { "10.1.1.1" }, (short) 0, 5);
		Devices.login(serverSession, "bob", new String[] { "10.8.8.8@100" }, (short) 0, 6);
		Devices.await(firstSession, subs -> subs.containsKey("alice"));
		first.awaitLine("VPN 100 logged in");
		second.awaitLine("VPN 100 logged in");
		first.awaitLine("subscriber bob logged in: [10.8.8.8/255.255.255.255@100]");
		assertTrue(Devices.subscribers(secondSession).isEmpty());

		setRedundancyStatus(firstSession, 2);
		setRedundancyStatus(secondSession, 1);
		Devices.await(secondSession, subs -> Arrays.asList("10.1.1.1/255.255.255.255").equals(subs.get("alice")));

		Devices.login(serverSession, "carol", new String[] { "10.3.3.3" }, (short) 0, 7);
		Devices.await(secondSession, subs -> subs.containsKey("carol"));
		assertFalse(Devices.subscribers(firstSession).containsKey("carol"));
	}
}
