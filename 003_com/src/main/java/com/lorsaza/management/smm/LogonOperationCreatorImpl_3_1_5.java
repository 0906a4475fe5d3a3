/*
 * Overrides the IPv4 login, the logout and the extended pull response. The plain and tunneled
 * mappings go to the device as one list, with a parallel list of VPN names that tells them apart.
 * The IPv6, VPN and short pull-response operations are inherited. The extended attributes go with
 * the login and the extended pull response. Its shared instance is separate from the base class's,
 * so callers pick the behaviour by the class whose getInstance they call.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.WrapperException;

/**
 * The operations for agents from 3.1.5 on: the tunneled IPv4 mappings go with the plain ones, each
 * with its VPN name ("" for a plain one), and logins and pull responses carry the extended
 * attributes.
 */
public class LogonOperationCreatorImpl_3_1_5 extends LogonOperationCreatorImpl {

    private static LogonOperationCreatorImpl_3_1_5 instance = new LogonOperationCreatorImpl_3_1_5();

    /**
     * Hides the base class's getInstance rather than overriding it, since a static call is bound
     * to the class named in it.
     */
    public static LogonOperationCreatorImpl_3_1_5 getInstance() {
        return instance;
    }

    /**
     * The VPN names of the plain and the tunneled mappings, or null when there are no tunneled
     * ones.
     */
    private static String[] vpnNames(long[] ips, String[] tunneledVpnNames) {
        // Without tunneled names there is no list, even when tunneled addresses are given.
        if (tunneledVpnNames == null) return null;
        // Entries are placed to match ips followed by tunneledIps in the merged arrays. For two
        // plain mappings and tunneled names {"a"}, the result is {"", "", "a"}: the tunneled index
        // is i minus the plain count.
        String[] names = new String[(ips == null ? 0 : ips.length) + tunneledVpnNames.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = ips != null && i < ips.length ? "" : tunneledVpnNames[i - (ips == null ? 0 : ips.length)];
        }
        return names;
    }

    public Object createLoginOperation(SmmSEAgentApi api, String se, String name, long[] ips, int[] sigBits, long[] tunneledIps,
            int[] tunneledSigBits, String[] tunneledVpnNames, String[] tunableNames, int[] tunableValues, byte[] state, boolean additive,
            boolean ignoreIfNotExist) {
        try {
            // The addresses and bit counts are merged in the same order as the names, so entry k
            // of each belongs to the same mapping; ignoreIfNotExist is inverted as in the base
            // class.
            return api.login(name, tunableNames, toStrings(tunableValues), ArrayUtilities.mergeArrays(ips, tunneledIps),
                    toMasks(ArrayUtilities.mergeArrays(sigBits, tunneledSigBits)), vpnNames(ips, tunneledVpnNames), state, !ignoreIfNotExist,
                    additive);
        } catch (WrapperException e) {
            throw failure(e);
        }
    }

    public Object createLoginOperation(SmmSEAgentApi api, String se, String name, long[] ips, int[] sigBits, long[] tunneledIps,
            int[] tunneledSigBits, String[] tunneledVpnNames, String[] tunableNames, int[] tunableValues, byte[] state, boolean additive,
            boolean ignoreIfNotExist, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaTypes, byte[] vsaFlags, String[] vsaValues) {
        try {
            return api.login(name, tunableNames, toStrings(tunableValues), ArrayUtilities.mergeArrays(ips, tunneledIps),
                    toMasks(ArrayUtilities.mergeArrays(sigBits, tunneledSigBits)), vpnNames(ips, tunneledVpnNames), state, !ignoreIfNotExist,
                    additive, vsaCodes, vsaVendorIds, vsaFlags, vsaTypes, vsaValues);
        } catch (WrapperException e) {
            throw failure(e);
        }
    }

    public Object createLogoutOperation(SmmSEAgentApi api, String se, String name, long[] ips, int[] sigBits, long[] tunneledIps,
            int[] tunneledSigBits, String[] tunneledVpnNames, boolean removeParty) {
        try {
            // The merged lists go with the logout too, so the tunneled mappings are removed along
            // with the plain ones.
            return api.logout(name, removeParty, true, ArrayUtilities.mergeArrays(ips, tunneledIps),
                    toMasks(ArrayUtilities.mergeArrays(sigBits, tunneledSigBits)), vpnNames(ips, tunneledVpnNames));
        } catch (WrapperException e) {
            throw failure(e);
        }
    }

    public Object createPullResponse(SmmSEAgentApi api, String name, String oldName, long[] ips, int[] sigBits, String[] tunableNames,
            int[] tunableValues, byte[] state, boolean additive, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaTypes, byte[] vsaFlags,
            String[] vsaValues) {
        try {
            // The pull response carries only the plain mappings; it has no tunneled ones to merge,
            // but it does pass the extended attributes.
            return api.pullResponse(oldName, name, tunableNames, toStrings(tunableValues), ips, toMasks(sigBits), state, additive, vsaCodes,
                    vsaVendorIds, vsaFlags, vsaTypes, vsaValues);
        } catch (WrapperException e) {
            throw failure(e);
        }
    }
}
