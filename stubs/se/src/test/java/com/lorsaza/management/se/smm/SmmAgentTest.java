package com.lorsaza.management.se.smm;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.DeviceAgent;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.rpc.RpcNotificationListener;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.se.secommon.SmmAgentNotification;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanException;
import javax.management.Notification;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SmmAgent on the device agent with the stand-ins of the box, in a process of its own: from a
 * client of this process that connects over the RPC layer as the SM does ("mcn.SM") and asks for
 * pull mode, and from the agent's CLI.
 */
class SmmAgentTest
{
	static final String S = String.class.getName();
	static final String SA = String[].class.getName();
	static final String LA = long[].class.getName();
	static final String IA = int[].class.getName();
	static final String BA = byte[].class.getName();
	static final String[] LOGIN_SIGNATURE = { S, SA, SA, SA, SA, "int", LA, LA, IA, BA, "boolean", "boolean", "boolean", "boolean" };
	static final String[] VPN_LOGIN_SIGNATURE = { S, SA, SA, SA, SA, "int", LA, LA, SA, BA, "boolean", "boolean", "boolean" };
	static final String[] PULL_RESPONSE_SIGNATURE = { S, S, SA, SA, SA, SA, "int", LA, LA, IA, BA, "boolean" };
	static final String[] LOGOUT_SIGNATURE = { S, "boolean", "boolean", LA, LA, SA };
	static final String[] BULK_SIGNATURE = { "long", "long", "long" };
	static final long HOST = 0xFFFFFFFFL;
	static final long ITERATOR_START = 0xFFFFFFFFL;

	@TempDir
	static Path root;
	static DeviceAgent agent;
	static RpcSessionObjectImpl sm;
	static BlockingQueue<Notification> pullRequests = new LinkedBlockingQueue<Notification>();

	@BeforeAll
	static void start() throws Exception
	{
		agent = new DeviceAgent(root);
		agent.start();
		sm = new RpcSessionObjectImpl("mcn.SM", "localhost", agent.port, 10000, false, true);
		listen(MBeanNames.FUNCTIONALITY, new String[] { "ASYNC_partySpanwed", "ASYNC_partySpanwedIpv6" }, pullRequests);
		long deadline = System.currentTimeMillis() + 10000;
		while (!Boolean.TRUE.equals(sm.getAttribute(MBeanNames.SMM_AGENT, "smMcnSessionExists")) && System.currentTimeMillis() < deadline)
			Thread.sleep(50);
		smm("updateSceConfigurationEntry", new Object[] { "SM", Short.valueOf((short) 2), true, true, false },
				new String[] { S, "short", "boolean", "boolean", "boolean" });
	}

	@AfterAll
	static void stop() throws Exception
	{
		sm.logout();
		agent.stop();
	}

	static void listen(ObjectName name, final String[] types, final BlockingQueue<Notification> queue) throws Exception
	{
		sm.streamAddNotificationListener(name, new RpcNotificationListener()
		{
			public void handleNotification(Notification n, Object handback)
			{
				queue.add(n);
			}

			public String[] getNotificationTypes()
			{
				return types;
			}

			public boolean getAllNotifications()
			{
				return false;
			}
		}, null, null);
	}

	static Object smm(String operation, Object[] params, String[] signature) throws Exception
	{
		return sm.invoke(MBeanNames.SMM_AGENT, operation, params, signature);
	}

	static Object login(String name, long[] ips, long[] masks, boolean additive) throws Exception
	{
		return smm("login", new Object[] { name, new String[] { "packageId" }, new String[] { "3" }, null, null, 255, ips, masks, new int[0],
				new byte[0], true, false, false, additive }, LOGIN_SIGNATURE);
	}

	static Object vpnLogin(String name, String[] vpns) throws Exception
	{
		return smm("login", new Object[] { name, null, null, null, null, 255, new long[vpns.length], new long[vpns.length], vpns, null, true,
				false, false }, VPN_LOGIN_SIGNATURE);
	}

	static Object pullResponse(String oldName, String newName, long ip) throws Exception
	{
		return smm("pullResponse", new Object[] { oldName, newName, new String[] { "packageId" }, new String[] { "5" }, null, null, 255,
				new long[] { ip }, new long[] { HOST }, new int[0], new byte[0], false }, PULL_RESPONSE_SIGNATURE);
	}

	static void logout(String name, boolean removeParty, long[] ips, long[] masks) throws Exception
	{
		smm("logout", new Object[] { name, removeParty, true, ips, masks, null }, LOGOUT_SIGNATURE);
	}

	/**
	 * The IPv4 mappings of the SM's subscribers, as "name address/mask", in bulks of two.
	 */
	static String readBack() throws Exception
	{
		StringBuilder text = new StringBuilder();
		long iterHigh = ITERATOR_START;
		long iterLow = 0;
		String name = null;
		do
		{
			Arguments bulk = (Arguments) smm("getIntroducedBulk", new Object[] { 2L, iterHigh, iterLow }, BULK_SIGNATURE);
			String[] names = (String[]) bulk.get("names");
			long[] ips = bulk.getAsLongArray("ips");
			long[] masks = bulk.getAsLongArray("masks");
			for (int i = 0; i < names.length; i++)
			{
				name = names[i].length() > 0 ? names[i] : name;
				text.append(name).append(' ').append(ip(ips[i])).append('/').append(ip(masks[i])).append('\n');
			}
			iterHigh = bulk.getAsLong("iterHigh");
			iterLow = bulk.getAsLong("iterLow");
		}
		while (iterHigh != ITERATOR_START);
		return text.toString();
	}

	static long ip(String text)
	{
		return com.lorsaza.management.common.IPUtilities.parseDottedIpToLong(text);
	}

	static String ip(long ip)
	{
		return com.lorsaza.management.common.IPUtilities.ipLongToString(ip);
	}

	/**
	 * The pull request that the SM got for the address, checked to come as the SM expects it.
	 */
	static FunctionalityMBeanNotification awaitPullRequest(String partyName) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 10000;
		Notification n;
		while ((n = pullRequests.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
		{
			assertEquals(Notification.class, n.getClass());
			assertEquals("SE:name=NativeFunctionality", n.getSource());
			FunctionalityMBeanNotification request = new FunctionalityMBeanNotification(n);
			if (partyName.equals(request.getArgument("partyName")))
				return request;
		}
		fail("no pull request for " + partyName);
		return null;
	}

	static ErrorCode[] errors(Object result)
	{
		Object[] codes = (Object[]) ((Arguments) result).get("errorCodes");
		return Arrays.copyOf(codes, codes.length, ErrorCode[].class);
	}

	@Test
	void theSmmAgentReadsItsOwnerIdsAndErrorValuesFromTheBox() throws Exception
	{
		assertEquals(1, sm.getAttribute(MBeanNames.SMM_AGENT, "MANAGER_ID_SM"));
		assertEquals("default", sm.getAttribute(MBeanNames.SMM_AGENT, "MANAGER_NAME_DEFAULT"));
		String[] boxErrors = (String[]) sm.getAttribute(MBeanNames.SMM_AGENT, "BoxErrorCodes");
		assertEquals(51, boxErrors.length);
		assertEquals("106 - [6] illegal IP mask", boxErrors[6]);
		assertEquals(Boolean.TRUE, sm.getAttribute(MBeanNames.SMM_AGENT, "pullMode"));
		assertEquals(Boolean.TRUE, smm("isRedundancyStatusActive", null, null));
	}

	@Test
	void subscribersAreLoggedInReadBackPulledAndLoggedOut() throws Exception
	{
		assertNull(login("sub1", new long[] { ip("10.0.0.1"), ip("10.0.1.0") }, new long[] { HOST, ip("255.255.255.0") }, false));
		assertTrue(readBack().contains("sub1 10.0.0.1/255.255.255.255\nsub1 10.0.1.0/255.255.255.0\n"), readBack());

		sm.invoke(MBeanNames.FUNCTIONALITY, "sendMultipleSubscriberPullNotification", new Object[] { 1, ip("10.0.2.5") },
				new String[] { "int", "long" });
		FunctionalityMBeanNotification request = awaitPullRequest("10.0.2.5@anonymous");
		assertEquals(ip("10.0.2.5"), request.getArgument("ipAddress"));
		assertNull(pullResponse("10.0.2.5@anonymous", "sub2", ip("10.0.2.5")));
		assertTrue(readBack().contains("sub2 10.0.2.5/255.255.255.255\n"), readBack());

		logout("sub1", false, new long[] { ip("10.0.0.1") }, new long[] { HOST });
		assertFalse(readBack().contains("sub1 10.0.0.1/"), readBack());
		assertTrue(readBack().contains("sub1 10.0.1.0/"), readBack());
		logout("sub1", true, null, null);
		assertFalse(readBack().contains("sub1 "), readBack());

		int[] ipv6 = { 0x20010db8, 0, 0x10000, 0 };
		assertNull(smm("ipv6Login", new Object[] { "sub6", null, null, 255, ipv6, new byte[] { 64 }, null, true, false, false, null, null,
				null, null, null }, null));
		Arguments bulk = (Arguments) smm("getIntroducedBulkIPV6", new Object[] { 10L, ITERATOR_START, 0L }, BULK_SIGNATURE);
		assertArrayEquals(new String[] { "sub6" }, (String[]) bulk.get("names"));
		assertArrayEquals(new long[] { 0x20010db8L, 0, 0x10000, 0 }, bulk.getAsLongArray("ips"));
		assertArrayEquals(new int[] { 64 }, bulk.getAsIntArray("prefixes"));
		smm("ipv6Logout", new Object[] { "sub6", false, true, ipv6, new byte[] { 64 } }, null);
		bulk = (Arguments) smm("getIntroducedBulkIPV6", new Object[] { 10L, ITERATOR_START, 0L }, BULK_SIGNATURE);
		assertEquals(0, ((String[]) bulk.get("names")).length);
	}

	@Test
	void vpnsAreLoggedInAndOutAndSubscribersMapToThem() throws Exception
	{
		assertEquals(14, errors(vpnLogin("vpnSub", new String[] { "vpnA" }))[0].getIndex());
		assertNull(smm("vpnLogin", new Object[] { "vpnA", 255, new long[] { ip("192.168.0.1") }, new int[] { 100 }, new int[] { 10 } },
				new String[] { S, "int", LA, IA, IA }));
		assertNull(vpnLogin("vpnSub", new String[] { "vpnA" }));
		assertEquals(19, errors(smm("vpnLogin", new Object[] { "vpnB", 255, null, new int[] { 100 }, null },
				new String[] { S, "int", LA, IA, IA }))[0].getIndex());

		String[] signature = { S, LA, IA, IA, "boolean", "boolean" };
		smm("vpnLogout", new Object[] { "vpnA", null, null, null, true, false }, signature);
		assertEquals(14, errors(vpnLogin("vpnSub2", new String[] { "vpnA" }))[0].getIndex());
		MBeanException e = assertThrows(MBeanException.class, () -> smm("vpnLogout", new Object[] { "vpnA", null, null, null, true, false },
				signature));
		assertTrue(e.getCause().getMessage().contains("VPN vpnA does not exist"), e.getCause().getMessage());
	}

	@Test
	void aMappingIsLoggedOutWhenItsLeaseEnds() throws Exception
	{
		String[] signature = Arrays.copyOf(LOGIN_SIGNATURE, 15);
		signature[14] = "long";
		assertNull(smm("login", new Object[] { "sub12", null, null, null, null, 255, new long[] { ip("10.0.10.1"), ip("10.0.10.2") },
				new long[] { HOST, HOST }, new int[0], null, true, false, false, false, 1L }, signature));
		assertNull(login("sub12", new long[] { ip("10.0.10.3") }, new long[] { HOST }, true));
		assertTrue(readBack().contains("sub12 10.0.10.1/"), readBack());
		long deadline = System.currentTimeMillis() + 10000;
		while (readBack().contains("sub12 10.0.10.1/") && System.currentTimeMillis() < deadline)
			Thread.sleep(50);
		assertFalse(readBack().contains("sub12 10.0.10.1/") || readBack().contains("sub12 10.0.10.2/"), readBack());
		assertTrue(readBack().contains("sub12 10.0.10.3/"), readBack());
	}

	@Test
	void theSmHearsOfTheRedundancyChangesOfTheBox() throws Exception
	{
		BlockingQueue<Notification> changes = new LinkedBlockingQueue<Notification>();
		listen(MBeanNames.SMM_AGENT, SmmAgentNotification.TYPES, changes);
		String[] signature = { Arguments.class.getName() };
		sm.invoke(MBeanNames.FUNCTIONALITY, "setConnectionMode", new Object[] { new Arguments(new String[] { "status" }, new Object[] { 2 }) },
				signature);
		Notification n = changes.poll(10, TimeUnit.SECONDS);
		assertEquals(Notification.class, n.getClass());
		assertEquals("SE:name=SmmAgent", n.getSource());
		assertEquals(SmmAgentNotification.TYPES[1], n.getType());
		assertEquals(Boolean.FALSE, smm("isRedundancyStatusActive", null, null));

		sm.invoke(MBeanNames.FUNCTIONALITY, "setConnectionMode", new Object[] { new Arguments(new String[] { "status" }, new Object[] { 1 }) },
				signature);
		n = changes.poll(10, TimeUnit.SECONDS);
		assertEquals(SmmAgentNotification.TYPES[0], n.getType());
		assertEquals(Boolean.TRUE, smm("isRedundancyStatusActive", null, null));
	}

	@Test
	void wrongArgumentsGiveTheErrorCodesTheyMapTo() throws Exception
	{
		ErrorCode[] errors = errors(login("sub3", new long[] { ip("10.0.4.0"), ip("10.0.5.1") }, new long[] { ip("255.255.0.255"), HOST },
				false));
		assertEquals(1, errors.length);
		assertEquals(6, errors[0].getIndex());
		assertTrue(readBack().contains("sub3 10.0.5.1/"), readBack());
		assertNull(login("sub3", new long[] { ip("10.0.5.2") }, new long[] { HOST }, true), "an earlier call's errors are not reported again");

		errors = errors(login("", new long[] { ip("10.0.6.1") }, new long[] { HOST }, false));
		assertEquals(3, errors[0].getIndex());
		assertEquals("illegal subscriber name: illegal subscriber name ''", errors[0].getDescription());

		errors = errors(smm("ipv6Login", new Object[] { "sub7", null, null, 255, new int[] { 0x20010db8, 0, 0, 0 }, new byte[] { (byte) 200 },
				null, true, false, false, null, null, null, null, null }, null));
		assertEquals(34, errors[0].getIndex());

		MBeanException e = assertThrows(MBeanException.class, () -> logout("nobody", true, null, null));
		assertTrue(e.getCause().getMessage().contains("subscriber nobody does not exist"), e.getCause().getMessage());

		assertNull(pullResponse("10.0.7.1@anonymous", "sub8", ip("10.0.7.1")), "the SM is in pull mode");
		smm("setPullMode", new Object[] { false }, new String[] { "boolean" });
		try
		{
			errors = errors(pullResponse("10.0.7.1@anonymous", "sub8", ip("10.0.7.1")));
			assertEquals(ErrorCode.PARTY_NOT_EXIST, errors[0]);
		}
		finally
		{
			smm("setPullMode", new Object[] { true }, new String[] { "boolean" });
		}
	}

	@Test
	void boxErrorsAreTranslatedByTheirLowByteAndFiltered() throws Exception
	{
		Arguments args = new Arguments(new String[] { "errorCodes", "errorData" },
				new Object[] { new long[] { 0x300 | 106, 254, 102, 120, 101 }, "packageIx" });
		Arguments result = (Arguments) smm("formatLoginArguments", new Object[] { args, 5 }, new String[] { Arguments.class.getName(), "int" });
		ErrorCode[] errors = errors(result);
		assertEquals(3, errors.length, Arrays.toString(errors));
		assertEquals(3L, result.getAsLong("actualSizes"));
		assertEquals("illegal IP mask: packageIx", errors[0].getDescription());
		assertTrue(errors[0].toString().contains("box code 874"), errors[0].toString());
		assertEquals(51, errors[1].getIndex());
		assertEquals("Unrecognized error code 254 - packageIx", errors[1].getDescription());
		assertEquals(20, errors[2].getIndex());

		smm("setPullMode", new Object[] { false }, new String[] { "boolean" });
		try
		{
			result = (Arguments) smm("formatLoginArguments", new Object[] { args, 5 }, new String[] { Arguments.class.getName(), "int" });
			assertEquals(ErrorCode.PARTY_NOT_EXIST, errors(result)[3]);
		}
		finally
		{
			smm("setPullMode", new Object[] { true }, new String[] { "boolean" });
		}
	}

	@Test
	void eachClientSessionHasItsOwnLoginBuffersUntilItCloses() throws Exception
	{
		login("sub9", new long[] { ip("10.0.8.1") }, new long[] { HOST }, false);
		int before = (Integer) smm("getNumOfCurrentLoginData", null, null);
		RpcSessionObjectImpl clu = new RpcSessionObjectImpl("CLU", "localhost", agent.port, 10000, false, true);
		String[] signature = LOGIN_SIGNATURE;
		Object[] params = { "sub10", null, null, null, null, 255, new long[] { ip("10.0.8.2") }, new long[] { HOST }, new int[0], null, true,
			false, false, false };
		assertNull(clu.invoke(MBeanNames.SMM_AGENT, "login", params, signature));
		assertNull(clu.invoke(MBeanNames.SMM_AGENT, "login", params, signature));
		assertEquals(before + 1, smm("getNumOfCurrentLoginData", null, null));

		clu.logout();
		long deadline = System.currentTimeMillis() + 10000;
		do
		{
			Thread.sleep(50);
			smm("userContextMaintenance", null, null);
		}
		while ((Integer) smm("getNumOfCurrentLoginData", null, null) > before && System.currentTimeMillis() < deadline);
		assertEquals(before, smm("getNumOfCurrentLoginData", null, null));
	}

	@Test
	void theCliCommandsOfTheSmmAgentPrintTheirAnswers() throws Exception
	{
		String show = "show interface linecard 0 subscriber sm-connection-failure timeout";
		agent.type(show);
		agent.awaitLine("SM-SCE link failure timeout is: 90");
		agent.type("subscriber sm-connection-failure timeout 30");
		agent.awaitLine("Error - SM-SCE Link Failure Timeout must be more then 90");
		agent.type("Subscriber sm-connection-failure timeout 120");
		agent.type(show);
		agent.awaitLine("SM-SCE link failure timeout is: 120");
		agent.type("show running-config");
		agent.awaitLine("subscriber sm-connection-failure timeout 120");
		agent.type("default subscriber sm-connection-failure timeout");
		agent.type(show);
		agent.awaitLine("SM-SCE link failure timeout is: 90");

		agent.type("debug sm send-pull-request first-ip 10.0.9.1 number 2");
		awaitPullRequest("10.0.9.1@anonymous");
		awaitPullRequest("10.0.9.2@anonymous");
		agent.type("debug sm send-pull-request first-ip 10.0.9.x number 2");
		agent.awaitLine("Invalid value 10.0.9.x for IP address.");
		agent.type("debug sm send-pull-request first-ipv6 2001:db8::ff number 1");
		FunctionalityMBeanNotification request = awaitPullRequest("2001:db8:0:0:0:0:0:ff@anonymous");
		assertArrayEquals(new long[] { 0x20010db8L, 0, 0, 0xff }, (long[]) request.getArgument("ipAddress"));

		agent.type("debug sm no handle-pull-response");
		agent.type("debug sm show handle-pull-response");
		agent.awaitLine("handle-pull-response is off");
		assertNull(pullResponse("10.0.9.1@anonymous", "sub11", ip("10.0.9.1")));
		assertFalse(readBack().contains("sub11"), readBack());
		agent.type("debug sm handle-pull-response");
		agent.type("debug sm show handle-pull-response");
		agent.awaitLine("handle-pull-response is on");
		assertNull(pullResponse("10.0.9.1@anonymous", "sub11", ip("10.0.9.1")));
		assertTrue(readBack().contains("sub11 10.0.9.1/"), readBack());

		agent.type("debug sm sends something");
		agent.awaitLine("% Unknown command: debug sm sends something");
	}
}
