package com.lorsaza.management.leg.dhcpv6;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.agent.Configuration;
import com.lorsaza.management.framework.agent.NetworkEntityAgent;
import com.lorsaza.management.framework.agent.TestAgent;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DHCPv6 lease query LEG on the subscriber-management server: it registers for the SMM's
 * IPv6 external pull requests, sends the LEASEQUERY of a request's address to the DHCPv6 server
 * (a responder of this test on ::1), and the LEASEQUERY-REPLY's delegated prefix logs its client
 * into the subscriber manager, with the lease's valid lifetime.
 */
class DhcpV6LeaseQueryServerTest
{
	@Test
	void pullRequestOfTheServerIsAnsweredByTheLease(@TempDir Path dir) throws Exception
	{
		try (DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("::1")))
		{
			Files.createDirectories(dir.resolve("config"));
			Files.copy(Path.of("conf/sm/config/dhcpv6.cfg"), dir.resolve("config/dhcpv6.cfg"));
			Files.write(dir.resolve("config/dhcpv6.cfg"), ("\n[DHCPv6 Lease Query LEG]\nstart = true\nserver_port = " + server.getLocalPort() + "\n")
					.getBytes("UTF-8"), StandardOpenOption.APPEND);
			Configuration.setEntryDefaultValue("rdr.port", String.valueOf(TestAgent.freePort()));
			TestAgent.start("SM", "conf/sm", "SM.CFG", dir, TestAgent.dataRepository("dhcpv6lq")
				+ "[Domain.subscribers]\n"
				+ "Type = Subscriber\n");
			try
			{
				SubscriberLoginData queried = new SubscriberLoginData();
				queried.domain = "subscribers";
				queried.mappings = new String[] { "2001:db8:7:40::9" };
				queried.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
				ObjectFIFO queue = (ObjectFIFO) NetworkEntityAgent.getMBeanServer().invoke(MBeanNames.SMM, "getIPv6ExternalPull", null, null);
				assertTrue(queue.add(new SmmLogin(queried), 0));

				DatagramPacket query = new DatagramPacket(new byte[1500], 1500);
				server.setSoTimeout(10000);
				server.receive(query);
				ByteBuffer q = ByteBuffer.wrap(query.getData(), 0, query.getLength());
				assertEquals(14, q.get(0));
				ByteBuffer clientData = ByteBuffer.allocate(4 + 4 + 29);
				clientData.putShort((short) 1).putShort((short) 4).putInt(0x00040007);
				clientData.putShort((short) 26).putShort((short) 25).putInt(1800).putInt(3600).put((byte) 56)
						.put(InetAddress.getByName("2001:db8:7::").getAddress());
				ByteBuffer reply = ByteBuffer.allocate(8 + clientData.capacity());
				reply.putInt((15 << 24) | (q.getInt(0) & 0xFFFFFF)).putShort((short) 45).putShort((short) clientData.capacity()).put(clientData.array());
				long before = System.currentTimeMillis();
				server.send(new DatagramPacket(reply.array(), reply.capacity(), query.getSocketAddress()));

				DataRepository db = DBFactory.getDataRepository();
				DataRepository.SubscriberData sub = null;
				long deadline = System.currentTimeMillis() + 10000;
				// the login adds the subscriber before its mappings: wait for the mapping too
				while ((sub == null || sub.getIPs() == null) && System.currentTimeMillis() < deadline)
				{
					try
					{
						sub = db.getSubscriber("00040007");
					}
					catch (SubscriberDoesNotExistException e)
					{
					}
					Thread.sleep(50);
				}
				assertNotNull(sub, "the lease's client is not logged in");
				assertNotNull(sub.getIPs(), "the lease's mapping is not stored");
				assertEquals("2001:db8:7:0:0:0:0:0", IPV6Utilities.getIPv6As128BitsString(new long[] { sub.getIPs()[0], 0 }));
				assertEquals(56, sub.getIPV6Prefix()[0]);
				assertTrue(sub.getLeases()[0] >= before + 3600000, "lease " + sub.getLeases()[0]);
			}
			finally
			{
				TestAgent.stop();
			}
		}
	}

	/**
	 * The pull of an address that logs the subscriber of its answer into the subscriber manager,
	 * as the server's own pull operation does before it answers the SE, which is not there.
	 */
	static class SmmLogin extends ExternalOperation
	{
		SmmLogin(SubscriberLoginData queried) throws Exception
		{
			super(queried);
		}

		public long getCapabilities()
		{
			return TYPE_PULL | PLATFORM_SM | PULL_TYPE_ANONUMOUS;
		}

		public void login(SubscriberLoginData subData) throws Exception
		{
			NetworkEntityAgent.getMBeanServer().invoke(MBeanNames.SMM, "login", new Object[] { subData, Boolean.FALSE },
					new String[] { SubscriberLoginData.class.getName(), "boolean" });
		}

		public void logout()
		{
		}
	}
}
