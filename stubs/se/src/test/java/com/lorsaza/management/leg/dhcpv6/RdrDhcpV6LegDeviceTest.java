/*
 * Starts a device agent with an RDR server and the DHCPv6 LEG added. It then sends, one TCP
 * connection each, RDRs of message types 7 and 8 for one prefix: a 20-byte header whose first word
 * is the total length, then fields of a type byte, a 4-byte length and the value. After each RDR
 * it checks the SmmAgent's IPv6 mappings through prefixes, which rebuilds each address from four
 * 32-bit words.
 */
package com.lorsaza.management.leg.dhcpv6;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.DeviceAgent;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DHCPv6 LEG on the device agent, as README adds it: the RDRs of a REPLY and a RELEASE sent
 * to the agent's RDR server log the subscriber (named by its remote ID) into the SmmAgent with
 * its delegated prefix and lease, and out again.
 */
class RdrDhcpV6LegDeviceTest
{
	@Test
	void replyLogsInAndReleaseLogsOutOnTheDevice(@TempDir Path root) throws Exception
	{
		DeviceAgent agent = new DeviceAgent(root);
		int rdrPort = DeviceAgent.freePort();
		agent.addMBean("Agent:name=RdrServer com.lorsaza.management.framework.rdr.mbean.RdrServerMBean");
		agent.addMBean("LEG:name=RdrDhcpV6Leg com.lorsaza.management.leg.dhcpv6.RdrDhcpV6LegMBean");
		agent.addEntry("rdr.port=" + rdrPort);
		agent.start();
		RpcSessionObjectImpl clu = new RpcSessionObjectImpl("CLU", "localhost", agent.port, 10000, false, true);
		try
		{
			send(rdrPort, rdr(7, "2001:db8:1:100::", 56, 3600, "alice"));
			agent.awaitLine("subscriber alice logged in with 2001:db8:1:100:0:0:0:0/56, lease 3600 seconds");
			assertEquals("alice 2001:db8:1:100:0:0:0:0/56", prefixes(clu));

			send(rdrPort, rdr(8, "2001:db8:1:100::", 56, 0, "alice"));
			agent.awaitLine("2001:db8:1:100:0:0:0:0/56 logged out");
			assertEquals("", prefixes(clu));
		}
		finally
		{
			clu.logout();
			agent.stop();
		}
	}

	/**
	 * The SmmAgent's IPv6 mappings, "name prefix/length, ...".
	 */
	static String prefixes(RpcSessionObjectImpl session) throws Exception
	{
		Arguments bulk = (Arguments) session.invoke(MBeanNames.SMM_AGENT, "getIntroducedBulkIPV6", new Object[] { 100L, 0xFFFFFFFFL, 0L },
				new String[] { "long", "long", "long" });
		String[] names = (String[]) bulk.get("names");
		long[] ips = (long[]) bulk.get("ips");
		int[] lengths = (int[]) bulk.get("prefixes");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < names.length; i++)
		{
			long[] address = { ips[4 * i] << 32 | ips[4 * i + 1], ips[4 * i + 2] << 32 | ips[4 * i + 3] };
			text.append(i > 0 ? ", " : "").append(names[i]).append(' ').append(IPV6Utilities.getIPv6As128BitsString(address))
					.append('/').append(lengths[i]);
		}
		return text.toString();
	}

	private static void send(int port, byte[] rdr) throws Exception
	{
		try (Socket s = new Socket("localhost", port))
		{
			OutputStream out = s.getOutputStream();
			out.write(rdr);
			out.flush();
		}
	}

	/**
	 * A DHCPv6 RDR (tag 1, from 127.0.0.1) of the message type with one delegated prefix and the
	 * relay agent's remote ID (option 37: enterprise number 9, then the ID).
	 */
	static byte[] rdr(int messageType, String prefix, int length, long lease, String remoteId) throws Exception
	{
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(fields);
		field(out, 41, new byte[] { 0, 1, 0, 1, 0x2a, 0x3b, 0x4c, 0x5d, 0, 0x11 });
		field(out, 41, new byte[0]);
		out.writeByte(16);
		out.writeInt(4);
		out.writeInt(0x1234);
		out.writeByte(14);
		out.writeInt(1);
		out.writeByte(messageType);
		ByteArrayOutputStream pd = new ByteArrayOutputStream();
		pd.write(InetAddress.getByName(prefix).getAddress());
		pd.write(("/" + length + "|" + lease).getBytes("US-ASCII"));
		field(out, 41, pd.toByteArray());
		field(out, 41, new byte[0]);
		out.writeByte(15);
		out.writeInt(2);
		out.writeShort(37);
		ByteArrayOutputStream option = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(option);
		byte[] id = remoteId.getBytes("US-ASCII");
		o.writeShort(37);
		o.writeShort(4 + id.length);
		o.writeInt(9);
		o.write(id);
		field(out, 41, option.toByteArray());
		ByteArrayOutputStream rdr = new ByteArrayOutputStream();
		DataOutputStream header = new DataOutputStream(rdr);
		header.writeInt(20 + fields.size());
		header.writeInt(1);
		header.writeInt(0x7f000001);
		header.writeInt(0);
		header.writeInt(8);
		fields.writeTo(rdr);
		return rdr.toByteArray();
	}

	private static void field(DataOutputStream out, int type, byte[] value) throws Exception
	{
		out.writeByte(type);
		out.writeInt(value.length);
		out.write(value);
	}
}
