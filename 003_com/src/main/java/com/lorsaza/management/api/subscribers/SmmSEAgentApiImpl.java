/*
 * Sends subscriber logins, logouts, pull responses, VPN mappings and sync signals to the SmmAgent
 * MBean. Each public method builds a positional Object[] and pairs it with a signature, most of
 * them precomputed here, then passes both through call. The IPv4 login and pull-response calls
 * also fill two slots with null. The VSA variants append five attribute arrays, and their
 * signatures merge a base signature with VSA_SIGNATURE. All results come back untyped.
 */
package com.lorsaza.management.api.subscribers;

import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.api.common.ApiDispatcher;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;

/**
 * SmmSEAgentApi over a dispatcher: each call is the SmmAgent operation of the same name, in the
 * form the SmmAgent dispatches (the CPU is always 255, the meters are not sent, the SM's subscribers
 * are not static).
 */
public class SmmSEAgentApiImpl extends BaseApi implements SmmSEAgentApi
{
	/**
	 * One shared boxed value placed in the int CPU slot of each login, pull response and VPN login
	 * call.
	 */
	private static final Integer CPU = new Integer(255);
	/**
	 * Serves as both the empty parameter array and the empty signature of the no-argument
	 * operations; a String[] is also a valid Object[].
	 */
	private static final String[] NONE = new String[0];
	/**
	 * Thirteen types: the name, tunable names and values, two String[] slots sent as null, the CPU
	 * as int, IP and mask arrays, VPN names, the state bytes and three flags.
	 */
	private static final String[] LOGIN_SIGNATURE = { STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME,
		STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME, "int", LONG_ARRAY_CLASS_NAME, LONG_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME,
		BYTE_ARRAY_CLASS_NAME, "boolean", "boolean", "boolean" };
	/**
	 * The login form without VPN names. Its ninth slot is int[] instead of String[] and is filled
	 * with an empty array, and a fourth flag follows, for fourteen types in all.
	 */
	private static final String[] OLD_LOGIN_SIGNATURE = { STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME,
		STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME, "int", LONG_ARRAY_CLASS_NAME, LONG_ARRAY_CLASS_NAME, INT_ARRAY_CLASS_NAME,
		BYTE_ARRAY_CLASS_NAME, "boolean", "boolean", "boolean", "boolean" };
	/**
	 * The five VSA arrays: codes and vendor ids as long[], flags and types as byte[], and values
	 * as String[].
	 */
	private static final String[] VSA_SIGNATURE = { LONG_ARRAY_CLASS_NAME, LONG_ARRAY_CLASS_NAME, BYTE_ARRAY_CLASS_NAME,
		BYTE_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME };
	/**
	 * Twelve types: old and new names, tunable names and values, two String[] slots sent as null,
	 * the CPU, IPs, masks, an int[] sent empty, the state and the additive flag.
	 */
	private static final String[] PULL_RESPONSE_SIGNATURE = { STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME,
		STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME, "int", LONG_ARRAY_CLASS_NAME, LONG_ARRAY_CLASS_NAME,
		INT_ARRAY_CLASS_NAME, BYTE_ARRAY_CLASS_NAME, "boolean" };
	/**
	 * Ten types with no null slots: the CPU follows the tunables, the addresses are int[], then
	 * come the prefix and state byte arrays and three flags.
	 */
	private static final String[] IPV6_LOGIN_SIGNATURE = { STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME, "int",
		INT_ARRAY_CLASS_NAME, BYTE_ARRAY_CLASS_NAME, BYTE_ARRAY_CLASS_NAME, "boolean", "boolean", "boolean" };
	/**
	 * Nine types: the IPv6 login shape, with an old and a new name and only the additive flag.
	 */
	private static final String[] IPV6_PULL_RESPONSE_SIGNATURE = { STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME,
		STRING_ARRAY_CLASS_NAME, "int", INT_ARRAY_CLASS_NAME, BYTE_ARRAY_CLASS_NAME, BYTE_ARRAY_CLASS_NAME, "boolean" };
	/**
	 * The VSA methods place their five values after the base values, so each merged signature must
	 * list the VSA types last, in VSA_SIGNATURE order.
	 */
	private static final String[] VSA_LOGIN_SIGNATURE = ArrayUtilities.mergeArrays(LOGIN_SIGNATURE, VSA_SIGNATURE);
	private static final String[] VSA_PULL_RESPONSE_SIGNATURE = ArrayUtilities.mergeArrays(PULL_RESPONSE_SIGNATURE, VSA_SIGNATURE);
	private static final String[] VSA_IPV6_LOGIN_SIGNATURE = ArrayUtilities.mergeArrays(IPV6_LOGIN_SIGNATURE, VSA_SIGNATURE);
	private static final String[] VSA_IPV6_PULL_RESPONSE_SIGNATURE = ArrayUtilities.mergeArrays(IPV6_PULL_RESPONSE_SIGNATURE, VSA_SIGNATURE);

	public SmmSEAgentApiImpl(ApiDispatcher dispatcher)
	{
		super(dispatcher);
	}

	/**
	 * Every public method passes through here, so all calls target the SmmAgent MBean; params and
	 * signature must match in length and order.
	 */
	private Object call(String operation, Object[] params, String[] signature) throws WrapperException
	{
		return invoke(MBeanNames.SMM_AGENT, operation, params, signature);
	}

	public Object login(String name, String[] tunableNames, String[] tunableValues, long[] ips, long[] masks, String[] vpns, byte[] state,
		boolean create, boolean additive) throws WrapperException
	{
		// Thirteen values matching LOGIN_SIGNATURE; create comes before the fixed false, and
		// additive follows it.
		return call("login", new Object[] { name, tunableNames, tunableValues, null, null, CPU, ips, masks, vpns, state,
			Boolean.valueOf(create), Boolean.FALSE, Boolean.valueOf(additive) }, LOGIN_SIGNATURE);
	}

	public Object login(String name, String[] tunableNames, String[] tunableValues, long[] ips, long[] masks, String[] vpns, byte[] state,
		boolean create, boolean additive, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaFlags, byte[] vsaTypes, String[] vsaValues)
		throws WrapperException
	{
		// The same thirteen values followed by the five VSA arrays, eighteen in all.
		return call("login", new Object[] { name, tunableNames, tunableValues, null, null, CPU, ips, masks, vpns, state,
			Boolean.valueOf(create), Boolean.FALSE, Boolean.valueOf(additive), vsaCodes, vsaVendorIds, vsaFlags, vsaTypes, vsaValues },
			VSA_LOGIN_SIGNATURE);
	}

	public Object login(String name, String[] tunableNames, String[] tunableValues, long[] ips, long[] masks, byte[] state, boolean create,
		boolean additive) throws WrapperException
	{
		// An empty int[] fills the ninth slot, and two fixed false flags sit between create and
		// additive, giving the fourteen values of OLD_LOGIN_SIGNATURE.
		return call("login", new Object[] { name, tunableNames, tunableValues, null, null, CPU, ips, masks, new int[0], state,
			Boolean.valueOf(create), Boolean.FALSE, Boolean.FALSE, Boolean.valueOf(additive) }, OLD_LOGIN_SIGNATURE);
	}

	public Object logout(String name, boolean removeParty, boolean removeOnNoMoreMappings, long[] ips, long[] masks, String[] vpns)
		throws WrapperException
	{
		return call("logout", new Object[] { name, Boolean.valueOf(removeParty), Boolean.valueOf(removeOnNoMoreMappings), ips, masks, vpns },
			new String[] { STRING_CLASS_NAME, "boolean", "boolean", LONG_ARRAY_CLASS_NAME, LONG_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME });
	}

	public Object pullResponse(String oldName, String newName, String[] tunableNames, String[] tunableValues, long[] ips, long[] masks,
		byte[] state, boolean additive) throws WrapperException
	{
		// Twelve values. Unlike login there is no create flag, and the tenth slot, an int[], is
		// sent empty.
		return call("pullResponse", new Object[] { oldName, newName, tunableNames, tunableValues, null, null, CPU, ips, masks, new int[0],
			state, Boolean.valueOf(additive) }, PULL_RESPONSE_SIGNATURE);
	}

	public Object pullResponse(String oldName, String newName, String[] tunableNames, String[] tunableValues, long[] ips, long[] masks,
		byte[] state, boolean additive, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaFlags, byte[] vsaTypes, String[] vsaValues)
		throws WrapperException
	{
		return call("pullResponse", new Object[] { oldName, newName, tunableNames, tunableValues, null, null, CPU, ips, masks, new int[0],
			state, Boolean.valueOf(additive), vsaCodes, vsaVendorIds, vsaFlags, vsaTypes, vsaValues }, VSA_PULL_RESPONSE_SIGNATURE);
	}

	public Object ipv6Login(String name, String[] tunableNames, String[] tunableValues, int[] ips, byte[] prefix, byte[] state,
		boolean create, boolean additive, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaFlags, byte[] vsaTypes, String[] vsaValues)
		throws WrapperException
	{
		// Fifteen values: the ten of IPV6_LOGIN_SIGNATURE, with a fixed false after create, then
		// the VSA arrays.
		return call("ipv6Login", new Object[] { name, tunableNames, tunableValues, CPU, ips, prefix, state, Boolean.valueOf(create),
			Boolean.FALSE, Boolean.valueOf(additive), vsaCodes, vsaVendorIds, vsaFlags, vsaTypes, vsaValues }, VSA_IPV6_LOGIN_SIGNATURE);
	}

	public Object ipv6Logout(String name, boolean removeParty, boolean removeOnNoMoreMappings, int[] ips, byte[] prefix)
		throws WrapperException
	{
		// Passes int[] addresses and byte[] prefixes where the IPv4 logout passes long[] IPs and
		// masks, and carries no VPN names.
		return call("ipv6Logout", new Object[] { name, Boolean.valueOf(removeParty), Boolean.valueOf(removeOnNoMoreMappings), ips, prefix },
			new String[] { STRING_CLASS_NAME, "boolean", "boolean", INT_ARRAY_CLASS_NAME, BYTE_ARRAY_CLASS_NAME });
	}

	public Object ipv6PullResponse(String oldName, String newName, String[] tunableNames, String[] tunableValues, int[] ips, byte[] prefix,
		byte[] state, boolean additive, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaFlags, byte[] vsaTypes, String[] vsaValues)
		throws WrapperException
	{
		// Fourteen values: the nine of the IPv6 pull response, then the five VSA arrays.
		return call("ipv6PullResponse", new Object[] { oldName, newName, tunableNames, tunableValues, CPU, ips, prefix, state,
			Boolean.valueOf(additive), vsaCodes, vsaVendorIds, vsaFlags, vsaTypes, vsaValues }, VSA_IPV6_PULL_RESPONSE_SIGNATURE);
	}

	public Object vpnLogin(String name, long[] peIps, int[] labels, int[] vlans) throws WrapperException
	{
		// Here the CPU comes second, right after the name, followed by the PE IPs, labels and
		// VLANs.
		return call("vpnLogin", new Object[] { name, CPU, peIps, labels, vlans }, new String[] { STRING_CLASS_NAME, "int",
			LONG_ARRAY_CLASS_NAME, INT_ARRAY_CLASS_NAME, INT_ARRAY_CLASS_NAME });
	}

	public Object vpnLogout(String name, long[] peIps, int[] labels, int[] vlans, boolean removeVpn, boolean removeOnNoMoreMappings)
		throws WrapperException
	{
		return call("vpnLogout", new Object[] { name, peIps, labels, vlans, Boolean.valueOf(removeVpn), Boolean.valueOf(removeOnNoMoreMappings) },
			new String[] { STRING_CLASS_NAME, LONG_ARRAY_CLASS_NAME, INT_ARRAY_CLASS_NAME, INT_ARRAY_CLASS_NAME, "boolean", "boolean" });
	}

	public Object updateSceConfigurationEntry(String clientId, short mode, boolean sendPull, boolean sendLogout, boolean sendState)
		throws WrapperException
	{
		return call("updateSceConfigurationEntry", new Object[] { clientId, new Short(mode), Boolean.valueOf(sendPull),
			Boolean.valueOf(sendLogout), Boolean.valueOf(sendState) }, new String[] { STRING_CLASS_NAME, "short", "boolean", "boolean",
			"boolean" });
	}

	public Object smConnectionEstablished() throws WrapperException
	{
		return call("smConnectionEstablished", NONE, NONE);
	}

	public Object smDisconnected() throws WrapperException
	{
		return call("smDisconnected", NONE, NONE);
	}

	public Object resetFailureCountdown() throws WrapperException
	{
		return call("resetFailureCountdown", NONE, NONE);
	}

	/**
	 * Shares its operation name with the overload below; the empty signature selects the form
	 * without reportToOs.
	 */
	public Object signalSyncStart() throws WrapperException
	{
		return call("signalSyncStart", NONE, NONE);
	}

	public Object signalSyncStart(boolean reportToOs) throws WrapperException
	{
		return call("signalSyncStart", new Object[] { Boolean.valueOf(reportToOs) }, new String[] { "boolean" });
	}

	public Object signalSyncEnd(boolean success) throws WrapperException
	{
		return call("signalSyncEnd", new Object[] { Boolean.valueOf(success) }, new String[] { "boolean" });
	}

	/**
	 * The one-flag and two-flag forms of signalSyncEnd are told apart only by signature length.
	 */
	public Object signalSyncEnd(boolean success, boolean reportToOs) throws WrapperException
	{
		return call("signalSyncEnd", new Object[] { Boolean.valueOf(success), Boolean.valueOf(reportToOs) },
			new String[] { "boolean", "boolean" });
	}

	public Object signalVpnSyncStart(boolean reportToOs) throws WrapperException
	{
		return call("signalVpnSyncStart", new Object[] { Boolean.valueOf(reportToOs) }, new String[] { "boolean" });
	}

	public Object signalVpnSyncEnd(boolean success, boolean reportToOs) throws WrapperException
	{
		return call("signalVpnSyncEnd", new Object[] { Boolean.valueOf(success), Boolean.valueOf(reportToOs) },
			new String[] { "boolean", "boolean" });
	}

	public Object removeAllIntroducedParties() throws WrapperException
	{
		return call("removeAllIntroducedParties", NONE, NONE);
	}

	public Object removeAllIntroducedPartyMappings(boolean sendStates) throws WrapperException
	{
		// The operation is named removeAllIntroducedPartiesMappings, with "Parties", unlike this
		// method, and SEApiImpl uses the same string.
		return call("removeAllIntroducedPartiesMappings", new Object[] { Boolean.valueOf(sendStates) }, new String[] { "boolean" });
	}

	public Object sendAllPullNotifications() throws WrapperException
	{
		return call("sendAllPullNotifications", NONE, NONE);
	}

	public Object getIntroducedBulk(long bulkSize, long iterHigh, long iterLow) throws WrapperException
	{
		// The three longs go as separate "long" parameters, whereas SEApiImpl packs the same
		// values into one Arguments for the FUNCTIONALITY MBean.
		return call("getIntroducedBulk", new Object[] { new Long(bulkSize), new Long(iterHigh), new Long(iterLow) }, new String[] { "long",
			"long", "long" });
	}
}
