/*
 * Starts a full SM agent with the shipped dhcpv6.cfg copied into a temporary root and its RDR
 * server on a free port. It then writes RDRs over TCP and polls the data repository until their
 * effect shows. Message type 7 with a 3600 s lease must store the prefix, its length of 56 and a
 * lease one hour after sending; type 8 with lease 0 must clear the prefixes. The agent is stopped
 * in finally, so a failed assertion does not leave it running for the next test.
 */
package com.lorsaza.management.leg.dhcpv6;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.framework.agent.Configuration;
import com.lorsaza.management.framework.agent.TestAgent;
import com.lorsaza.management.framework.rdr.mbean.RdrServerMBean;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DHCPv6 LEG on the subscriber-management server started from its MBean list and the shipped
 * LEG configuration: the RDRs of a REPLY and a RELEASE sent to the server's RDR server log the
 * subscriber into the subscriber manager with its delegated prefix and lease, and out again.
 */
class RdrDhcpV6LegServerTest
{
	@Test
	void replyLogsInAndReleaseLogsOutOnTheServer(@TempDir Path dir) throws Exception
	{
		Files.createDirectories(dir.resolve("config"));
		Files.copy(Path.of("conf/sm/config/dhcpv6.cfg"), dir.resolve("config/dhcpv6.cfg"));
		int rdrPort = TestAgent.freePort();
		Configuration.setEntryDefaultValue(RdrServerMBean.PORT_ENTRY, String.valueOf(rdrPort));
		TestAgent.start("SM", "conf/sm", "SM.CFG", dir, TestAgent.dataRepository("dhcpv6")
			+ "[Domain.subscribers]\n"
			+ "Type = Subscriber\n");
		try
		{
			DataRepository db = DBFactory.getDataRepository();
			long before = System.currentTimeMillis();
			send(rdrPort, RdrDhcpV6ListenerTest.rdr(7, "2001:db8:1:100::", 56, 3600, "alice"));
			DataRepository.SubscriberData alice = await(db, "alice");
			assertEquals("2001:db8:1:100:0:0:0:0", IPV6Utilities.getIPv6As128BitsString(new long[] { alice.getIPs()[0], 0 }));
			assertEquals(56, alice.getIPV6Prefix()[0]);
			long lease = alice.getLeases()[0];
			// The lease is an absolute time in ms, so it must lie between the send time plus 3 600
			// 000 and the current time plus the same amount.
			assertTrue(lease >= before + 3600000 && lease <= System.currentTimeMillis() + 3600000, "lease " + lease);
			assertEquals("subscribers", alice.getDomain());

			send(rdrPort, RdrDhcpV6ListenerTest.rdr(8, "2001:db8:1:100::", 56, 0, "alice"));
			// Polls every 50 ms until no prefix is left or ten seconds pass; the assertion after
			// the loop decides the result.
			long deadline = System.currentTimeMillis() + 10000;
			short[] prefixes = db.getSubscriber("alice").getIPV6Prefix();
			while (prefixes != null && prefixes.length > 0 && System.currentTimeMillis() < deadline)
			{
				Thread.sleep(50);
				prefixes = db.getSubscriber("alice").getIPV6Prefix();
			}
			assertTrue(prefixes == null || prefixes.length == 0);
		}
		finally
		{
			TestAgent.stop();
		}
	}

	/**
	 * Returns once the subscriber exists with at least one IPv6 prefix. A missing subscriber is
	 * retried until the deadline and then its exception is rethrown; a subscriber that exists
	 * without a prefix fails the assertion once the deadline passes.
	 */
	private static DataRepository.SubscriberData await(DataRepository db, String name) throws Exception
	{
		long deadline = System.currentTimeMillis() + 10000;
		while (true)
		{
			try
			{
				DataRepository.SubscriberData sub = db.getSubscriber(name);
				if (sub.getIPV6Prefix() != null && sub.getIPV6Prefix().length > 0)
					return sub;
			}
			catch (SubscriberDoesNotExistException e)
			{
				if (System.currentTimeMillis() > deadline)
					throw e;
			}
			assertTrue(System.currentTimeMillis() < deadline, name + " has no IPv6 mapping");
			Thread.sleep(50);
		}
	}

	/**
	 * Each RDR is sent on its own connection, which is closed once the bytes are flushed.
	 */
	private static void send(int port, byte[] rdr) throws Exception
	{
		try (Socket s = new Socket("localhost", port))
		{
			OutputStream out = s.getOutputStream();
			out.write(rdr);
			out.flush();
		}
	}
}
