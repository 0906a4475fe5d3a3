package com.lorsaza.management.api.se;

import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.common.ApiDispatcher;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * SEApi over a dispatcher: each call is the box function of the same name, an operation of the
 * FUNCTIONALITY MBean that takes its values as one Arguments; the free disk space comes from the
 * file manager.
 */
public class SEApiImpl extends BaseApi implements SEApi
{
	private static final String[] ARGUMENTS_SIGNATURE = new String[] { Arguments.class.getName() };
	private static final String[] NONE = new String[0];
	private static final String[] BULK_NAMES = new String[] { "bulkSize", "iterHigh", "iterLow" };

	public SEApiImpl(ApiDispatcher dispatcher)
	{
		super(dispatcher);
	}

	public Object getFreeDiskSpace() throws WrapperException
	{
		return invoke(MBeanNames.FILE_MANAGER, "getFreeDiskSpace", new Object[0], new String[0]);
	}

	private Object call(String function, String[] names, Object[] values) throws WrapperException
	{
		return invoke(MBeanNames.FUNCTIONALITY, function, new Object[] { new Arguments(names, values) }, ARGUMENTS_SIGNATURE);
	}

	public Object setPartyNotifications(boolean pull, boolean logout, boolean logoutState) throws WrapperException
	{
		return call("setPartyNotifications", new String[] { "pull", "logout", "logoutState" },
				new Object[] { Boolean.valueOf(pull), Boolean.valueOf(logout), Boolean.valueOf(logoutState) });
	}

	public Object setExternalPartyNotifications(boolean logout, boolean logoutState) throws WrapperException
	{
		return call("setExternalPartyNotifications", new String[] { "logout", "logoutState" },
				new Object[] { Boolean.valueOf(logout), Boolean.valueOf(logoutState) });
	}

	public Object setPullRequestRetries(boolean enable) throws WrapperException
	{
		return call("setPullRequestRetries", new String[] { "enable" }, new Object[] { Boolean.valueOf(enable) });
	}

	public Object setRemovePartyOnImplicitLogout(boolean enable) throws WrapperException
	{
		return call("setRemovePartyOnImplicitLogout", new String[] { "enable" }, new Object[] { Boolean.valueOf(enable) });
	}

	/**
	 * The entry of the box's configuration database, in "value".
	 */
	public Object dbGetInterface(String name) throws WrapperException
	{
		return call("dbGetInterface", new String[] { "name" }, new Object[] { name });
	}

	/**
	 * The box's platform, in "platform".
	 */
	public Object getPlatform() throws WrapperException
	{
		return call("getPlatform", NONE, NONE);
	}

	public Object savePartyDB() throws WrapperException
	{
		return call("savePartyDB", NONE, NONE);
	}

	/**
	 * Turns the box's notifications of these codes on or off.
	 */
	public Object setNotificationStatus(int[] codes, boolean enable) throws WrapperException
	{
		return call("setNotificationStatus", new String[] { "codes", "enable" }, new Object[] { codes, Boolean.valueOf(enable) });
	}

	public Object setSMConnectionState(boolean connected) throws WrapperException
	{
		return call("setSMConnectionState", new String[] { "connected" }, new Object[] { Boolean.valueOf(connected) });
	}

	/**
	 * What the box does when the SM connection fails, in "action" (see
	 * extractSmConnectionFailAction).
	 */
	public Object getSmConnectionFailAction() throws WrapperException
	{
		return call("getSmConnectionFailAction", NONE, NONE);
	}

	/**
	 * The action of a getSmConnectionFailAction result: 0 nothing, 1 remove the mappings, 2 remove
	 * the mappings and shut the traffic.
	 */
	public int extractSmConnectionFailAction(Object result)
	{
		return ((Arguments) result).getAsLong("action").intValue();
	}

	/**
	 * The box's redundancy status, in "status".
	 */
	public Object getConnectionMode() throws WrapperException
	{
		return call("getConnectionMode", NONE, NONE);
	}

	public Object setPartyAging(boolean enable) throws WrapperException
	{
		return call("setPartyAging", new String[] { "enable" }, new Object[] { Boolean.valueOf(enable) });
	}

	public Object isRedundancyStatusActive() throws WrapperException
	{
		return invoke(MBeanNames.SMM_AGENT, "isRedundancyStatusActive", NONE, NONE);
	}

	/**
	 * Whether the box is an SCE8000, the platform that has IPv6 subscribers (Boolean).
	 */
	public Object isSCE8k() throws WrapperException
	{
		return invoke(MBeanNames.SMM_AGENT, "isSCE8k", NONE, NONE);
	}

	public Object partyDBSyncStart() throws WrapperException
	{
		return call("partyDBSyncStart", NONE, NONE);
	}

	public Object partyDBSyncEnd() throws WrapperException
	{
		return call("partyDBSyncEnd", NONE, NONE);
	}

	public Object removeAllIntroducedParties() throws WrapperException
	{
		return call("removeAllIntroducedParties", NONE, NONE);
	}

	public Object removeAllIntroducedPartyMappings(boolean sendStates) throws WrapperException
	{
		return call("removeAllIntroducedPartiesMappings", new String[] { "sendStates" }, new Object[] { Boolean.valueOf(sendStates) });
	}

	public Object sendAllPullNotifications() throws WrapperException
	{
		return call("sendAllPullNotifications", NONE, NONE);
	}

	/**
	 * The next bulkSize IPv4 mappings of the introduced subscribers after the iterator (iterHigh
	 * 0xFFFFFFFF starts at the first); see extractGetIntroducedBulkResults.
	 */
	public Object getIntroducedBulk(long bulkSize, long iterHigh, long iterLow) throws WrapperException
	{
		return call("getIntroducedBulk", BULK_NAMES, new Object[] { new Long(bulkSize), new Long(iterHigh), new Long(iterLow) });
	}

	/**
	 * The same for the IPv6 mappings; see extractGetIntroducedBulkIPv6Results.
	 */
	public Object getIntroducedBulkIPv6(long bulkSize, long iterHigh, long iterLow) throws WrapperException
	{
		return call("getIntroducedBulkIPv6", BULK_NAMES, new Object[] { new Long(bulkSize), new Long(iterHigh), new Long(iterLow) });
	}

	/**
	 * {Long iterHigh, Long iterLow, String[] names, long[] ips, long[] masks, int[] vlans} of a bulk:
	 * the next iterator (iterHigh 0xFFFFFFFF after the last bulk), and one entry per mapping, its
	 * name empty where the subscriber is the one before.
	 */
	public ArrayList extractGetIntroducedBulkResults(Object results)
	{
		Arguments bulk = (Arguments) results;
		return new ArrayList(Arrays.asList(new Object[] { bulk.getAsLong("iterHigh"), bulk.getAsLong("iterLow"), bulk.get("names"),
			bulk.get("ips"), bulk.get("masks"), bulk.get("vlans") }));
	}

	/**
	 * {Long iterHigh, Long iterLow, String[] names, long[] ips, int[] prefixes}: four 32-bit words of
	 * ips per mapping.
	 */
	public ArrayList extractGetIntroducedBulkIPv6Results(Object results)
	{
		Arguments bulk = (Arguments) results;
		return new ArrayList(Arrays.asList(new Object[] { bulk.getAsLong("iterHigh"), bulk.getAsLong("iterLow"), bulk.get("names"),
			bulk.get("ips"), bulk.get("prefixes") }));
	}
}
