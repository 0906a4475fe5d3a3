package com.lorsaza.management.leg.dhcpv6;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.DeviceAgent;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DHCPv6 lease query LEG on the device agent as the SmmAgent's external pull: an IPv6 pull
 * request of the box goes out as a LEASEQUERY to the active server; when it times out the
 * redundant server becomes the active one, and its LEASEQUERY-REPLY logs the subscriber in with
 * the leased address. The two servers are small responders of this test on the loopback
 * addresses (RFC 5007 messages).
 */
class DhcpV6LeaseQueryDeviceTest
{
	private static final byte[] CLIENT_DUID = { 0, 3, 0, 1, 2, 0, 0, 0, 0, 0x42 };

	@Test
	void pullRequestIsAnsweredByTheRedundantServerAfterATimeout(@TempDir Path root) throws Exception
	{
		try (DatagramSocket active = new DatagramSocket(0, InetAddress.getByName("::1"));
				DatagramSocket redundant = new DatagramSocket(active.getLocalPort(), InetAddress.getByName("127.0.0.1")))
		{
			DeviceAgent agent = new DeviceAgent(root);
			agent.addMBean("LEG:name=DhcpV6LeaseQueryLeg com.lorsaza.management.leg.dhcpv6.DhcpV6LeaseQueryLEGMBean");
			Files.write(root.resolve(DeviceAgent.DATA + "config/dhcpv6.cfg"), ("[DHCPv6 Lease Query LEG]\nstart = true\nservers = ::1, 127.0.0.1\n"
					+ "server_port = " + active.getLocalPort() + "\nmax_failures = 1\nquery_timeout = 1\ndelay_between_batches = 1\n").getBytes("UTF-8"));
			agent.start();
			RpcSessionObjectImpl clu = new RpcSessionObjectImpl("CLU", "localhost", agent.port, 10000, false, true);
			try
			{
				BlockingQueue<ByteBuffer> unanswered = new LinkedBlockingQueue<ByteBuffer>();
				respond(active, unanswered, false);
				respond(redundant, new LinkedBlockingQueue<ByteBuffer>(), true);

				agent.type("debug sm send-pull-request first-ipv6 2001:db8:5::10 number 1");
				ByteBuffer query = unanswered.poll(10, TimeUnit.SECONDS);
				assertNotNull(query, "no lease query at the active server");
				assertEquals(14, query.get(0));
				assertEquals("2001:db8:5:0:0:0:0:10", queriedAddress(query));
				agent.awaitLine("lease queries go to 127.0.0.1");
				assertEquals("127.0.0.1", clu.getAttribute(MBeanNames.getObjectName("LEG:name=DhcpV6LeaseQueryLeg"), "activeServer"));

				agent.type("debug sm send-pull-request first-ipv6 2001:db8:5::11 number 1");
				long deadline = System.currentTimeMillis() + 10000;
				String prefixes;
				while (!(prefixes = RdrDhcpV6LegDeviceTest.prefixes(clu)).startsWith("000300010200000000") && System.currentTimeMillis() < deadline)
					Thread.sleep(100);
				assertEquals("00030001020000000042 2001:db8:5:0:0:0:0:11/64", prefixes);
			}
			finally
			{
				clu.logout();
				agent.stop();
			}
		}
	}

	/**
	 * Takes the queries of the socket; answers each with a lease of the queried address to
	 * CLIENT_DUID when told to, else only keeps it.
	 */
	private static void respond(final DatagramSocket socket, final BlockingQueue<ByteBuffer> queries, final boolean answer)
	{
		Thread t = new Thread(() -> {
			byte[] buf = new byte[1500];
			while (!socket.isClosed())
			{
				try
				{
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					socket.receive(packet);
					ByteBuffer query = ByteBuffer.wrap(java.util.Arrays.copyOf(buf, packet.getLength()));
					queries.add(query);
					if (!answer)
						continue;
					byte[] address = InetAddress.getByName(queriedAddress(query)).getAddress();
					ByteBuffer clientData = ByteBuffer.allocate(4 + CLIENT_DUID.length + 4 + 24);
					clientData.putShort((short) 1).putShort((short) CLIENT_DUID.length).put(CLIENT_DUID);
					clientData.putShort((short) 5).putShort((short) 24).put(address).putInt(3000).putInt(3600);
					ByteBuffer reply = ByteBuffer.allocate(4 + 4 + clientData.capacity());
					reply.putInt((15 << 24) | (query.getInt(0) & 0xFFFFFF));
					reply.putShort((short) 45).putShort((short) clientData.capacity()).put(clientData.array());
					socket.send(new DatagramPacket(reply.array(), reply.capacity(), packet.getSocketAddress()));
				}
				catch (Exception e)
				{
					// closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/**
	 * The address of the IA address option inside the lease query option (RFC 5007).
	 */
	private static String queriedAddress(ByteBuffer query) throws Exception
	{
		int i = 4;
		while (i < query.limit() && query.getShort(i) != 44)
			i += 4 + (query.getShort(i + 2) & 0xFFFF);
		assertEquals(1, query.get(i + 4), "query type");
		int j = i + 4 + 1 + 16;
		while (query.getShort(j) != 5)
			j += 4 + (query.getShort(j + 2) & 0xFFFF);
		byte[] address = new byte[16];
		for (int b = 0; b < 16; b++)
			address[b] = query.get(j + 4 + b);
		long[] parts = { ByteBuffer.wrap(address).getLong(0), ByteBuffer.wrap(address).getLong(8) };
		return IPV6Utilities.getIPv6As128BitsString(parts);
	}
}
