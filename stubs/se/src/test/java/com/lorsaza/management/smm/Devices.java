package com.lorsaza.management.smm;

import static org.junit.jupiter.api.Assertions.fail;

import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * What a test sees of the subscriber-management server and its device: the server's operations and
 * the subscribers the SM introduced on the device, over RPC sessions of their own ("CLU").
 */
class Devices
{
	static final String S = String.class.getName();
	static final String SA = String[].class.getName();
	static final String[] LOGIN_SIGNATURE = { S, SA, short[].class.getName(), SA, SA, boolean[].class.getName(), S, "boolean", "int",
		"boolean" };

	static RpcSessionObjectImpl connect(int port) throws Exception
	{
		return new RpcSessionObjectImpl("CLU", "localhost", port, 10000, false, true);
	}

	/**
	 * Logs the subscriber in on the server with the IPv4 (or IPv6) mappings and packageId.
	 */
	static void login(RpcSessionObjectImpl server, String name, String[] mappings, short type, int packageId) throws Exception
	{
		server.invoke(MBeanNames.SMM, "login", new Object[] { name, mappings, new short[] { type }, new String[] { "packageId" },
			new String[] { String.valueOf(packageId) }, new boolean[] { true }, "subscribers", true, -1, false }, LOGIN_SIGNATURE);
	}

	/**
	 * The SM's subscribers on the device with their mappings, "address/mask" or "address/prefix".
	 */
	static TreeMap<String, List<String>> subscribers(RpcSessionObjectImpl device) throws Exception
	{
		TreeMap<String, List<String>> subs = new TreeMap<String, List<String>>();
		String[] ops = { "getIntroducedBulk", "getIntroducedBulkIPV6" };
		for (int o = 0; o < ops.length; o++)
		{
			Arguments bulk = (Arguments) device.invoke(MBeanNames.SMM_AGENT, ops[o], new Object[] { 1000L, 0xFFFFFFFFL, 0L },
				new String[] { "long", "long", "long" });
			String[] names = (String[]) bulk.get("names");
			long[] ips = (long[]) bulk.get("ips");
			String name = null;
			for (int i = 0; i < names.length; i++)
			{
				name = names[i].length() > 0 ? names[i] : name;
				String mapping = o == 0 ? IPUtilities.ipLongToString(ips[i]) + '/' + IPUtilities.ipLongToString(((long[]) bulk.get("masks"))[i])
					: IPV6Utilities.getIPv6AsString(BigInteger.valueOf(ips[4 * i]).shiftLeft(96).or(BigInteger.valueOf(ips[4 * i + 1]).shiftLeft(64))
						.or(BigInteger.valueOf(ips[4 * i + 2]).shiftLeft(32)).or(BigInteger.valueOf(ips[4 * i + 3]))) + '/'
						+ ((int[]) bulk.get("prefixes"))[i];
				subs.computeIfAbsent(name, n -> new ArrayList<String>()).add(mapping);
			}
		}
		return subs;
	}

	/**
	 * Waits until the device's subscribers are as the test expects.
	 */
	static TreeMap<String, List<String>> await(RpcSessionObjectImpl device, Predicate<TreeMap<String, List<String>>> expected) throws Exception
	{
		long deadline = System.currentTimeMillis() + 10000;
		TreeMap<String, List<String>> subs;
		while (!expected.test(subs = subscribers(device)))
		{
			if (System.currentTimeMillis() > deadline)
				fail("the device's subscribers stay " + subs);
			Thread.sleep(100);
		}
		return subs;
	}
}
