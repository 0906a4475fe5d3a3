/*
 * Builds an RdrDhcpV6LegMBean from a dhcpv6.cfg written into a temporary root, validates and
 * applies it, and wraps it in a listener whose subscriber ID and report parsing the tests call
 * directly. The static rdr builder produces the byte form of a DHCPv6 RDR; these tests decode it,
 * and RdrDhcpV6LegServerTest sends it to a running agent. Each test builds its own leg and
 * listener, and the listener is closed after each test.
 */
package com.lorsaza.management.leg.dhcpv6;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.Configuration;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DHCPv6 RDRs as the listener reads them, and the subscriber ID rules of the LEG's
 * configuration.
 */
class RdrDhcpV6ListenerTest
{
	/**
	 * Set by leg and closed after each test, so no listener outlives its test.
	 */
	private RdrDhcpV6Listener listener;

	@AfterEach
	void close()
	{
		if (listener != null)
			listener.close();
	}

	/**
	 * Validation must succeed before the configuration is applied, so a bad rule in the subscriber
	 * ID section fails here and not later inside the listener.
	 */
	private RdrDhcpV6LegMBean leg(Path root, String subscriberId) throws Exception
	{
		Files.createDirectories(root.resolve("config"));
		Files.write(root.resolve("config/dhcpv6.cfg"), ("[RDR DHCPv6 LEG]\nstart = true\nrdr_tag = 1\n[DHCPv6.Subscriber ID]\n" + subscriberId)
				.getBytes("UTF-8"));
		Configuration.setEntryDefaultValue("filemanager.defaultPath", root.toString());
		RdrDhcpV6LegMBean leg = new RdrDhcpV6LegMBean();
		assertEquals(ValidationResult.SUCCESS, leg.validateConfiguration(null, true).getResult());
		leg.applyConfiguration(null, true);
		listener = new RdrDhcpV6Listener(new DefaultDhcpV6PkgAssociation(), null, leg, true, true, false, false, false);
		return leg;
	}

	private static DHCPv6Data data(DHCPv6Data.DHCPv6Option... options)
	{
		DHCPv6Data data = new DHCPv6Data();
		data.dhcpv6Options = options;
		return data;
	}

	@Test
	void subscriberIdJoinsTheOptionsThatArePresent(@TempDir Path root) throws Exception
	{
		// Joined with '-': option 37 as a string without its first four bytes, option 1 as hex
		// (bytes 0, 3, 0x0a give 00030a), and option 38 as a string.
		RdrDhcpV6LegMBean leg = leg(root, "fields = 37, 1, 38\nfield_types = string, binary, string\nfield_seperator = -\n");
		DHCPv6Data all = data(new DHCPv6Data.DHCPv6Option((short) 37, "\0\0\0\talice".getBytes("US-ASCII")),
				new DHCPv6Data.DHCPv6Option((short) 1, new byte[] { 0, 3, 0x0a }), new DHCPv6Data.DHCPv6Option((short) 38, "s38".getBytes("US-ASCII")));
		assertEquals("alice-00030a-s38", listener.retrieveSubId(all, leg.getSubIdOption(), leg.getSubIdIsString(), leg.getDhcpV6OptionSeparator()));
		// a missing option in the middle keeps the separator between the others
		DHCPv6Data noClientId = data(all.dhcpv6Options[0], all.dhcpv6Options[2]);
		assertEquals("alice-s38", listener.retrieveSubId(noClientId, leg.getSubIdOption(), leg.getSubIdIsString(), leg.getDhcpV6OptionSeparator()));
		// With no options at all the result is an empty string, not null.
		assertEquals("", listener.retrieveSubId(data(), leg.getSubIdOption(), leg.getSubIdIsString(), leg.getDhcpV6OptionSeparator()));
	}

	@Test
	void subscriberIdRulesAndVendorSubOptions(@TempDir Path root) throws Exception
	{
		// 17:2 selects sub-option 2 of option 17. The reduction rule turns bob@isp into bob, and
		// the matching rule turns bob_cpe7 into cpe7.bob by swapping the two parts around the
		// underscore.
		RdrDhcpV6LegMBean leg = leg(root, "fields = 37, 17:2\nreduction_rule.37 = ^(.*)@isp$\nmatching_rule.1 = ^(.*)_(.*)$\nmatching_result.1 = $2.$1\n");
		assertTrue(Arrays.equals(new int[] { 2 }, RdrDhcpV6LegMBean.getSubOptionsArray()));
		// -1 marks an option that has no sub-option; option 1 is not in the fields list, so it has
		// no entry at all.
		assertEquals(-1, leg.getV6Option((short) 37).vendorSpecificSubType);
		assertEquals(2, leg.getV6Option((short) 17).vendorSpecificSubType);
		assertNull(leg.getV6Option((short) 1));
		DHCPv6Data data = data(new DHCPv6Data.DHCPv6Option((short) 37, "bob@isp".getBytes("US-ASCII")),
				new DHCPv6Data.DHCPv6Option((short) 0, 0L, (short) 17, (short) 2, "cpe7".getBytes("US-ASCII")));
		assertEquals("cpe7.bob", listener.retrieveSubId(data, leg.getSubIdOption(), leg.getSubIdIsString(), leg.getDhcpV6OptionSeparator()));
	}

	@Test
	void invalidSubscriberIdFieldsAreRefused(@TempDir Path root) throws Exception
	{
		Files.createDirectories(root.resolve("config"));
		Files.write(root.resolve("config/dhcpv6.cfg"), "[RDR DHCPv6 LEG]\nstart = true\n[DHCPv6.Subscriber ID]\nfields = 37, remote\nfield_types = text\n"
				.getBytes("UTF-8"));
		Configuration.setEntryDefaultValue("filemanager.defaultPath", root.toString());
		// Validation must fail and must report exactly two errors for this section.
		ValidationResult result = new RdrDhcpV6LegMBean().validateConfiguration(null, true);
		assertEquals(ValidationResult.FAILURE, result.getResult());
		assertEquals(2, result.getErrors().length, Arrays.toString(result.getErrors()));
	}

	@Test
	void reportFieldsAreReadByTheirTypes(@TempDir Path root) throws Exception
	{
		leg(root, "fields = 37\n");
		// Fields come back in RDR order: index 0 is the first raw bytes, 2 is the four-byte value
		// 0x1234 as a Long, 3 is message type 7 as an Integer, and 6 is the short 37 read as an
		// Integer.
		Object[] fields = listener.getReport(new EncodedRDR(rdr(7, "2001:db8:1:100::", 56, 3600, "alice")));
		assertEquals(8, fields.length);
		assertArrayEquals(new byte[] { 0, 1, 0, 1, 0x2a, 0x3b, 0x4c, 0x5d, 0, 0x11 }, (byte[]) fields[0]);
		assertEquals(Long.valueOf(0x1234), fields[2]);
		assertEquals(Integer.valueOf(7), fields[3]);
		assertEquals(Integer.valueOf(37), fields[6]);
		byte[] truncated = rdr(7, "2001:db8:1:100::", 56, 3600, "alice");
		// Index 24 is the low byte of the first field's length (20-byte header, then one type
		// byte). Setting it to 100 claims 100 bytes where only 89 follow, so parsing must throw.
		truncated[20 + 1 + 3] = 100;
		assertThrows(IllegalArgumentException.class, () -> listener.getReport(new EncodedRDR(truncated)));
	}

	@Test
	void replyWithoutTheSubscriberIdOptionIsCounted(@TempDir Path root) throws Exception
	{
		leg(root, "fields = 38\n");
		// Option 38 is configured but the RDR carries only option 37, so the counters must end in
		// 1, 0 and 1.
		listener.handle(new EncodedRDR(rdr(7, "2001:db8:1:100::", 56, 3600, "alice")));
		String[] counters = listener.getCounters();
		assertTrue(counters[0].endsWith(" 1"), counters[0]);
		assertTrue(counters[1].endsWith(" 0"), counters[1]);
		assertTrue(counters[2].endsWith(" 1"), counters[2]);
	}

	/**
	 * A DHCPv6 RDR (tag 1, from 127.0.0.1) of the message type with one delegated prefix and the
	 * relay agent's remote ID (option 37: enterprise number 9, then the ID).
	 */
	static byte[] rdr(int messageType, String prefix, int length, long lease, String remoteId) throws Exception
	{
		// The fields are written first so that the header can carry their total size.
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(fields);
		// Each field is a type byte, a four-byte length and the value; the 16, 14 and 15 entries
		// below write the same three parts inline.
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
		// The prefix field holds the 16 address bytes followed by the text /length|lease, for
		// example /56|3600.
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
		// The option's length covers the four-byte enterprise number and the ID: 9 for alice.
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
