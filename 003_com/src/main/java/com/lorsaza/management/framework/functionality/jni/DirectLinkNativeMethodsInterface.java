package com.lorsaza.management.framework.functionality.jni;

/**
 * The methods of the box's native library that change the subscriber table of the data plane
 * directly. Each returns whether it succeeded. The arrays at the end are filled by the call: for
 * each error, its box error code, the subscriber (pid) and the index of the value it concerns,
 * with the number of errors in actualSizes[0]; the text of a failure in errorData[0]; and whether
 * the subscriber or VPN was created or removed. Names and strings given as byte arrays come with
 * their lengths, and each array with the number of its entries.
 */
public interface DirectLinkNativeMethodsInterface
{
	boolean loginWithVpn(String partyName, String[] tunableNames, String[] tunableValues, String[] meterNames, String[] meterValues,
		long[] ips, long[] masks, String[] vpns, byte[] applicativeState, int cpu, boolean anonymous, boolean create,
		boolean staticParty, boolean saveDB, boolean isMappingAdditive, long autoLogoutTime, long agingTime, int manager,
		long[] errorCodes, long[] pidsAffected, long[] valueIndexAffected, long[] actualSizes, Object[] errorData,
		boolean[] partyWasCreated);

	boolean loginWithVpnEsa(String partyName, String[] tunableNames, String[] tunableValues, String[] meterNames, String[] meterValues,
		long[] ips, long[] masks, String[] vpns, byte[] applicativeState, int cpu, boolean anonymous, boolean create,
		boolean staticParty, boolean saveDB, boolean isMappingAdditive, long autoLogoutTime, long agingTime, int manager,
		long[] vsaCodes, long[] vsaVendorIds, byte[] vsaFlags, byte[] vsaDataTypes, String[] vsaData,
		long[] errorCodes, long[] pidsAffected, long[] valueIndexAffected, long[] actualSizes, Object[] errorData,
		boolean[] partyWasCreated);

	/**
	 * ips holds four 32-bit words per address, prefix one prefix length per address.
	 */
	boolean loginWithVpnEsaIPV6(byte[] partyName, int partyNameLength, byte[][] tunableNames, int[] tunableNamesLengths,
		int tunableNamesCount, byte[][] tunableValues, int[] tunableValuesLengths, int tunableValuesCount, int cpu, int[] ips,
		byte[] prefix, int prefixCount, byte[][] vpnNames, int[] vpnNamesLengths, int vpnNamesCount, byte[] applicativeState,
		int applicativeStateLength, boolean anonymous, boolean create, boolean staticParty, boolean saveDB,
		boolean isMappingAdditive, long autoLogoutTime, long agingTime, int manager, int vsaCount, long[] vsaCodes,
		long[] vsaVendorIds, byte[] vsaDataTypes, byte[][] vsaData, int[] vsaDataLengths, long[] errorCodes,
		int errorCodesLength, long[] pidsAffected, int pidsAffectedLength, long[] valueIndexAffected,
		int valueIndexAffectedLength, long[] actualSizes, int actualSizesLength, Object[] errorData, int errorDataLength,
		boolean[] partyWasCreated);

	/**
	 * Answers a pull request: the subscriber oldPartyName, which the box made up for an address it
	 * saw, becomes newPartyName with the given values and mappings.
	 */
	boolean fastPullResponseEsa(byte[] oldPartyName, int oldPartyNameLength, byte[] newPartyName, int newPartyNameLength,
		byte[][] tunableNames, int[] tunableNamesLengths, int tunableNamesCount, byte[][] tunableValues,
		int[] tunableValuesLengths, int tunableValuesCount, byte[][] meterNames, int[] meterNamesLengths, int meterNamesCount,
		byte[][] meterValues, int[] meterValuesLengths, int meterValuesCount, int cpu, long[] ips, int ipsCount, long[] masks,
		int masksCount, int[] vlans, int vlansCount, byte[] applicativeState, int applicativeStateLength,
		boolean isMappingAdditive, long autoLogoutTime, long agingTime, int manager, long[] vsaCodes, int vsaCodesCount,
		long[] vsaVendorIds, int vsaVendorIdsCount, byte[] vsaFlags, int vsaFlagsCount, byte[] vsaDataTypes,
		int vsaDataTypesCount, byte[][] vsaData, int[] vsaDataLengths, int vsaDataCount, long[] errorCodes,
		int errorCodesLength, long[] pidsAffected, int pidsAffectedLength, long[] valueIndexAffected,
		int valueIndexAffectedLength, long[] actualSizes, int actualSizesLength, Object[] errorData, int errorDataLength);

	boolean fastPullResponseEsaIPV6(byte[] oldPartyName, int oldPartyNameLength, byte[] newPartyName, int newPartyNameLength,
		byte[][] tunableNames, int[] tunableNamesLengths, int tunableNamesCount, byte[][] tunableValues,
		int[] tunableValuesLengths, int tunableValuesCount, int cpu, int[] ips, byte[] prefix, int prefixCount, int[] vlans,
		int vlansCount, byte[] applicativeState, int applicativeStateLength, boolean isMappingAdditive, long autoLogoutTime,
		long agingTime, int manager, long[] vsaCodes, int vsaCodesCount, long[] vsaVendorIds, int vsaVendorIdsCount,
		byte[] vsaFlags, int vsaFlagsCount, byte[] vsaDataTypes, int vsaDataTypesCount, byte[][] vsaData,
		int[] vsaDataLengths, int vsaDataCount, long[] errorCodes, int errorCodesLength, long[] pidsAffected,
		int pidsAffectedLength, long[] valueIndexAffected, int valueIndexAffectedLength, long[] actualSizes,
		int actualSizesLength, Object[] errorData, int errorDataLength);

	boolean logoutWithVpn(String partyName, boolean removeParty, long[] ips, long[] masks, String[] vpns, boolean saveDB,
		boolean removeOnNoMoreMappings, int manager, Object[] errorData, boolean[] partyWasRemoved);

	boolean fastLogoutIpv6(byte[] partyName, int partyNameLength, boolean removeParty, int[] ips, byte[] prefix,
		int prefixCount, int[] vlans, int vlansCount, boolean saveDB, boolean removeOnNoMoreMappings, int manager,
		Object[] errorData, int errorDataLength, boolean[] partyWasRemoved);

	boolean vpnLogin(byte[] vpnName, int vpnNameLength, int cpu, long[] peIps, int[] labels, int labelsCount, int[] vlans,
		int vlansCount, int manager, boolean isMappingAdditive, long[] errorCodes, int errorCodesLength, long[] actualSizes,
		int actualSizesLength, Object[] errorData, int errorDataLength, boolean[] vpnWasCreated);

	boolean vpnLogout(byte[] vpnName, int vpnNameLength, long[] peIps, int[] labels, int labelsCount, int[] vlans,
		int vlansCount, boolean removeVpn, boolean removeOnNoMoreMappings, int manager, Object[] errorData,
		int errorDataLength, boolean[] vpnWasRemoved);
}
