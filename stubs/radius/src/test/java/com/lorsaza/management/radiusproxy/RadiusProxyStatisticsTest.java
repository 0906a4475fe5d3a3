/*
 * Starts the agent in this process with the RPC server on a free TCP port and the RADIUS listener
 * on a free UDP port, sends accounting requests from loopback, then checks the counts p3radius
 * shows before and after a reset.
 */
package com.lorsaza.management.radiusproxy;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.clu.CluMain;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.framework.agent.Configuration;
import com.lorsaza.management.framework.rpc.RpcServerMBean;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The RADIUS listener's statistics through p3radius, after accounting requests sent to its packet
 * engine on loopback. The agent runs in this process with the RPC server and the listener's MBean.
 */
class RadiusProxyStatisticsTest
{
	static final String SECRET = "testing123";

	static RpcServerMBean prpc;
	static RadiusProxyMBean radiusProxy = new RadiusProxyMBean();
	static int udpPort;

	@BeforeAll
	static void startAgent() throws Exception
	{
		int port;
		try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(0))
		{
			port = s.getLocalPort();
			udpPort = d.getLocalPort();
		}
		Configuration.setEntryDefaultValue(RpcServerMBean.PORT_ENTRY, String.valueOf(port));
		MBeanServer server = MBeanServerFactory.newMBeanServer();
		server.registerMBean(radiusProxy, MBeanNames.RADIUS_PROXY);
		prpc = new RpcServerMBean();
		server.registerMBean(prpc, MBeanNames.PRPC);
		prpc.postAllRegister();
		System.setProperty(CluMain.PORT_PROPERTY, String.valueOf(port));

		CompleteConfiguration cfg = new CompleteConfiguration();
		cfg.setProperty("RADIUS Listener", "start", true);
		cfg.setProperty("RADIUS Listener", "accounting_port", udpPort);
		cfg.setProperty("RADIUS Listener", "engine", "standin.radius.AccountingEngine");
		cfg.setProperty("RADIUS.NAS.local", "ip", "127.0.0.1");
		cfg.setProperty("RADIUS.NAS.local", "secret", SECRET);
		radiusProxy.validateConfiguration(cfg, true);
		radiusProxy.applyConfiguration(cfg, true);
		radiusProxy.postAllApply(cfg);
	}

	@AfterAll
	static void stopAgent()
	{
		radiusProxy.stopMBean();
		prpc.stopMBean();
		System.clearProperty(CluMain.PORT_PROPERTY);
	}

	static String p3radius(String operation)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int result;
		try
		{
			System.setOut(new PrintStream(bytes, true));
			result = CluMain.run(new String[] { "p3radius", operation });
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals(3000, result);
		return bytes.toString().trim().replace(System.lineSeparator(), "\n");
	}

	/**
	 * An Accounting-Request with the status type and a user name, its authenticator made with the
	 * secret.
	 */
	static byte[] request(int id, int statusType, String secret) throws Exception
	{
		byte[] user = "bob@isp.com".getBytes(StandardCharsets.UTF_8);
		int length = 20 + 6 + 2 + user.length;
		byte[] packet = new byte[length];
		packet[0] = 4;
		packet[1] = (byte) id;
		packet[3] = (byte) length;
		packet[20] = 40;
		packet[21] = 6;
		packet[25] = (byte) statusType;
		packet[26] = 1;
		packet[27] = (byte) (2 + user.length);
		System.arraycopy(user, 0, packet, 28, user.length);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(packet);
		System.arraycopy(md5.digest(secret.getBytes(StandardCharsets.UTF_8)), 0, packet, 4, 16);
		return packet;
	}

	@Test
	void accountingRequestsAreAnsweredCountedAndReset() throws Exception
	{
		try (DatagramSocket nas = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			nas.setSoTimeout(5000);
			InetAddress listener = InetAddress.getLoopbackAddress();
			// The request signed with the wrong secret is counted as received and dropped but gets
			// no answer, so the counts expect 5 received, 4 sent and 1 dropped; status types 1, 3,
			// 3, 2 give 1 start, 2 interim and 1 stop.
			byte[] forged = request(9, 1, "wrong");
			nas.send(new DatagramPacket(forged, forged.length, listener, udpPort));
			int[] statusTypes = { 1, 3, 3, 2 };
			for (int i = 0; i < statusTypes.length; i++)
			{
				byte[] packet = request(i, statusTypes[i], SECRET);
				nas.send(new DatagramPacket(packet, packet.length, listener, udpPort));
				DatagramPacket answer = new DatagramPacket(new byte[100], 100);
				nas.receive(answer);
				assertEquals(5, answer.getData()[0]);
				assertEquals(i, answer.getData()[1]);
			}
		}

		assertTrue(p3radius("--show").contains("Listener state:     running"));
		String counts = "Statistics:\n===========\n"
			+ "Packets Received:         5\nPackets Transmitted:      4\nAccounting Request:       4\n"
			+ "Accounting Start:         1\nAccounting Interim:       2\nAccounting Stop:          1\nDropped:                  1\n"
			+ "Total Successful logins:  0\nTotal Failed logins:      0\nTotal Successful logouts: 0\nTotal Failed logouts:     0\n"
			+ "Successful IPv4 logins:   0\nSuccessful IPv4 logouts:  0\nSuccessful IPv6 logins:   0\nSuccessful IPv6 logouts:  0\n"
			+ "CoA Requests:             0\nCoA ACKs Sent:            0\nCoA NAKs Sent:            0";
		assertEquals(counts, p3radius("--show-statistics"));

		assertEquals("", p3radius("--reset-statistics"));
		assertEquals(counts.replaceAll("\\d+\n", "0\n").replaceAll("\\d+$", "0"), p3radius("--show-statistics"));
	}
}
