package com.lorsaza.management.se.smm;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.functionality.Arguments;

import javax.management.MBeanServer;

/**
 * The box functions that the SmmAgent calls for a manager, through the FUNCTIONALITY MBean;
 * manager is the owner id of the subscribers concerned.
 */
public class FunctionalityHelper
{
	private static final String[] MANAGER = new String[] { "manager" };

	public static void signalSyncStart(MBeanServer mbeanServer, int manager) throws Exception
	{
		call(mbeanServer, "partyDBSyncStart", MANAGER, new Object[] { new Integer(manager) });
	}

	public static void signalSyncEnd(MBeanServer mbeanServer, int manager) throws Exception
	{
		call(mbeanServer, "partyDBSyncEnd", MANAGER, new Object[] { new Integer(manager) });
	}

	public static void signalVpnSyncStart(MBeanServer mbeanServer, int manager) throws Exception
	{
		call(mbeanServer, "vpnDBSyncStart", MANAGER, new Object[] { new Integer(manager) });
	}

	public static void signalVpnSyncEnd(MBeanServer mbeanServer, int manager) throws Exception
	{
		call(mbeanServer, "vpnDBSyncEnd", MANAGER, new Object[] { new Integer(manager) });
	}

	public static void removeAllIntroducedParties(MBeanServer mbeanServer, int manager) throws Exception
	{
		call(mbeanServer, "removeAllIntroducedParties", MANAGER, new Object[] { new Integer(manager) });
	}

	public static void removeAllIntroducedPartiesMappings(MBeanServer mbeanServer, int manager, boolean sendStates) throws Exception
	{
		call(mbeanServer, "removeAllIntroducedPartiesMappings", new String[] { "manager", "sendStates" },
				new Object[] { new Integer(manager), Boolean.valueOf(sendStates) });
	}

	public static void sendAllPullNotifications(MBeanServer mbeanServer, int manager) throws Exception
	{
		call(mbeanServer, "sendAllPullNotifications", MANAGER, new Object[] { new Integer(manager) });
	}

	/**
	 * The next bulkSize IPv4 mappings of the manager's subscribers after the iterator (iterHigh
	 * 0xFFFFFFFF starts at the first). The result holds the next iterator ("iterHigh" 0xFFFFFFFF
	 * after the last), and "names" (empty where the subscriber is the one before), "ips", "masks"
	 * and "vlans", one entry per mapping.
	 */
	public static Object getIntroducedBulk(MBeanServer mbeanServer, long bulkSize, long iterHigh, long iterLow, int manager) throws Exception
	{
		return call(mbeanServer, "getIntroducedBulk", new String[] { "bulkSize", "iterHigh", "iterLow", "manager" },
				new Object[] { new Long(bulkSize), new Long(iterHigh), new Long(iterLow), new Integer(manager) });
	}

	/**
	 * The same for the IPv6 mappings: "ips" holds four 32-bit words per address, "prefixes" one
	 * prefix length per address.
	 */
	public static Object getIntroducedBulkIPv6(MBeanServer mbeanServer, long bulkSize, long iterHigh, long iterLow, int manager) throws Exception
	{
		return call(mbeanServer, "getIntroducedBulkIPv6", new String[] { "bulkSize", "iterHigh", "iterLow", "manager" },
				new Object[] { new Long(bulkSize), new Long(iterHigh), new Long(iterLow), new Integer(manager) });
	}

	private static Object call(MBeanServer mbeanServer, String function, String[] names, Object[] values) throws Exception
	{
		return mbeanServer.invoke(MBeanNames.FUNCTIONALITY, function, new Object[] { new Arguments(names, values) },
				new String[] { Arguments.class.getName() });
	}
}
