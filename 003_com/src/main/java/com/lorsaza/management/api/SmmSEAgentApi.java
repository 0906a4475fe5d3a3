package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;

/**
 * The SM's calls to the SmmAgent of a device (SE): the subscriber operations, the configuration
 * entry of the SM, the synchronization signals and the reads of the subscribers the SM introduced.
 * Every call returns the operation's result and signals failure with WrapperException.
 */
public interface SmmSEAgentApi
{
	/**
	 * Logs the subscriber in with its IPv4 mappings (each inside the VPN of the same index, none
	 * for "") and its tunables; without additive, they replace the ones it has.
	 */
	Object login(String name, String[] tunableNames, String[] tunableValues, long[] ips, long[] masks, String[] vpns, byte[] state,
		boolean create, boolean additive) throws WrapperException;
	/**
	 * The same with extended attributes (VSAs).
	 */
	Object login(String name, String[] tunableNames, String[] tunableValues, long[] ips, long[] masks, String[] vpns, byte[] state,
		boolean create, boolean additive, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaFlags, byte[] vsaTypes, String[] vsaValues)
		throws WrapperException;
	/**
	 * The login of agents before tunneled IPs: the mappings are IPv4 only.
	 */
	Object login(String name, String[] tunableNames, String[] tunableValues, long[] ips, long[] masks, byte[] state, boolean create,
		boolean additive) throws WrapperException;
	Object logout(String name, boolean removeParty, boolean removeOnNoMoreMappings, long[] ips, long[] masks, String[] vpns)
		throws WrapperException;
	/**
	 * Answers the device's pull request for the anonymous subscriber oldName.
	 */
	Object pullResponse(String oldName, String newName, String[] tunableNames, String[] tunableValues, long[] ips, long[] masks,
		byte[] state, boolean additive) throws WrapperException;
	Object pullResponse(String oldName, String newName, String[] tunableNames, String[] tunableValues, long[] ips, long[] masks,
		byte[] state, boolean additive, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaFlags, byte[] vsaTypes, String[] vsaValues)
		throws WrapperException;
	/**
	 * IPv6 addresses are four 32-bit words each, with a prefix length each.
	 */
	Object ipv6Login(String name, String[] tunableNames, String[] tunableValues, int[] ips, byte[] prefix, byte[] state, boolean create,
		boolean additive, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaFlags, byte[] vsaTypes, String[] vsaValues)
		throws WrapperException;
	Object ipv6Logout(String name, boolean removeParty, boolean removeOnNoMoreMappings, int[] ips, byte[] prefix) throws WrapperException;
	Object ipv6PullResponse(String oldName, String newName, String[] tunableNames, String[] tunableValues, int[] ips, byte[] prefix,
		byte[] state, boolean additive, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaFlags, byte[] vsaTypes, String[] vsaValues)
		throws WrapperException;
	Object vpnLogin(String name, long[] peIps, int[] labels, int[] vlans) throws WrapperException;
	Object vpnLogout(String name, long[] peIps, int[] labels, int[] vlans, boolean removeVpn, boolean removeOnNoMoreMappings)
		throws WrapperException;

	/**
	 * The client's entry of the device's notification settings: mode 1 push, 2 pull.
	 */
	Object updateSceConfigurationEntry(String clientId, short mode, boolean sendPull, boolean sendLogout, boolean sendState)
		throws WrapperException;
	Object smConnectionEstablished() throws WrapperException;
	Object smDisconnected() throws WrapperException;
	Object resetFailureCountdown() throws WrapperException;
	Object signalSyncStart() throws WrapperException;
	Object signalSyncStart(boolean reportToOs) throws WrapperException;
	Object signalSyncEnd(boolean success) throws WrapperException;
	Object signalSyncEnd(boolean success, boolean reportToOs) throws WrapperException;
	Object signalVpnSyncStart(boolean reportToOs) throws WrapperException;
	Object signalVpnSyncEnd(boolean success, boolean reportToOs) throws WrapperException;
	Object removeAllIntroducedParties() throws WrapperException;
	Object removeAllIntroducedPartyMappings(boolean sendStates) throws WrapperException;
	Object sendAllPullNotifications() throws WrapperException;
	/**
	 * The next bulkSize IPv4 mappings of the subscribers the SM introduced, after the iterator.
	 */
	Object getIntroducedBulk(long bulkSize, long iterHigh, long iterLow) throws WrapperException;
}
