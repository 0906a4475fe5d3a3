package com.lorsaza.management.smm;

import com.lorsaza.management.api.SmmSEAgentApi;

/**
 * Makes the descriptions of the subscriber operations that the SM sends to the SmmAgent of a
 * device (SE), in the forms the device's agent version takes. The API given makes descriptions
 * (InvocationDescriptor) rather than calls; a null result means there is nothing to send. The IPv4
 * mappings come as addresses with their significant bits, the IPv6 ones as four 32-bit words per
 * address with a prefix length each; the tunables as names and values.
 */
public interface LogonOperationCreator {

    /**
     * @param ignoreIfNotExist whether the device leaves a subscriber it does not have alone
     */
    Object createLoginOperation(SmmSEAgentApi api, String se, String name, long[] ips, int[] sigBits, long[] tunneledIps,
            int[] tunneledSigBits, String[] tunneledVpnNames, String[] tunableNames, int[] tunableValues, byte[] state, boolean additive,
            boolean ignoreIfNotExist);

    Object createLoginOperation(SmmSEAgentApi api, String se, String name, long[] ips, int[] sigBits, long[] tunneledIps,
            int[] tunneledSigBits, String[] tunneledVpnNames, String[] tunableNames, int[] tunableValues, byte[] state, boolean additive,
            boolean ignoreIfNotExist, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaTypes, byte[] vsaFlags, String[] vsaValues);

    Object createIPv6LoginOperation(SmmSEAgentApi api, String name, int[] ips, byte[] prefix, String[] tunableNames, int[] tunableValues,
            byte[] state, boolean additive, boolean ignoreIfNotExist, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaTypes, byte[] vsaFlags,
            String[] vsaValues);

    /**
     * Logs the mappings out, or the whole subscriber with removeParty.
     */
    Object createLogoutOperation(SmmSEAgentApi api, String se, String name, long[] ips, int[] sigBits, long[] tunneledIps,
            int[] tunneledSigBits, String[] tunneledVpnNames, boolean removeParty);

    Object createIPv6LogoutOperation(SmmSEAgentApi api, String name, int[] ips, byte[] prefix, boolean removeParty);

    Object createVpnLoginOperation(SmmSEAgentApi api, String se, String vpnName, long[] peIps, int[] labels, int[] tunnelIds);

    Object createVpnLogoutOperation(SmmSEAgentApi api, String se, String vpnName, long[] peIps, int[] labels, int[] tunnelIds,
            boolean removeVpn, boolean removeOnNoMoreMappings);

    /**
     * Answers the device's pull request for the anonymous subscriber oldName with the subscriber.
     */
    Object createPullResponse(SmmSEAgentApi api, String name, String oldName, long[] ips, int[] sigBits, String[] tunableNames,
            int[] tunableValues, byte[] state, boolean additive);

    Object createPullResponse(SmmSEAgentApi api, String name, String oldName, long[] ips, int[] sigBits, String[] tunableNames,
            int[] tunableValues, byte[] state, boolean additive, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaTypes, byte[] vsaFlags,
            String[] vsaValues);

    Object createIPv6PullResponse(SmmSEAgentApi api, String name, String oldName, int[] ips, byte[] prefix, String[] tunableNames,
            int[] tunableValues, byte[] state, boolean additive, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaTypes, byte[] vsaFlags,
            String[] vsaValues);

    Object createRenameOperation(String oldName, String newName);
}
