/*
 * Turns each subscriber and VPN operation into a single call on the given SmmSEAgentApi and
 * returns that call's result unchanged. On the way, IPv4 significant-bit counts become masks and
 * tunable values become strings. A WrapperException from the API is rethrown as an
 * InvocationException carrying its message. The device name and the tunneled mappings are dropped,
 * and so are the IPv4 extended attributes; the IPv6 and VPN operations pass their arrays straight
 * through. One shared instance serves all callers, and the protected constructor lets the 3.1.5
 * creator extend the class.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.WrapperException;

/**
 * The operations for agents before 3.1.5: IPv4 mappings without tunneled ones, and no extended
 * attributes. The device's agent has no rename.
 */
public class LogonOperationCreatorImpl implements LogonOperationCreator {

    /**
     * Built when the class loads; the subclass keeps an instance of its own, so this one gives the
     * pre-3.1.5 behaviour.
     */
    private static LogonOperationCreatorImpl instance = new LogonOperationCreatorImpl();

    protected LogonOperationCreatorImpl() {
    }

    public static LogonOperationCreatorImpl getInstance() {
        return instance;
    }

    /**
     * Converts each count with IpRange.rangeToMask, one mask per entry in the same order; null
     * gives null and an empty array gives an empty one. The cast to byte keeps counts up to 127 as
     * they are (24 stays 24) and wraps larger ones.
     */
    protected static long[] toMasks(int[] sigBits) {
        if (sigBits == null) return null;
        long[] masks = new long[sigBits.length];
        for (int i = 0; i < sigBits.length; i++) {
            masks[i] = IpRange.rangeToMask((byte) sigBits[i]);
        }
        return masks;
    }

    /**
     * Null stays null, so an absent tunable list is passed on as absent rather than as empty.
     */
    protected static String[] toStrings(int[] values) {
        return values == null ? null : ArrayUtilities.intArrayToStringArray(values);
    }

    /**
     * The interface methods declare no checked exceptions, so the API's WrapperException is
     * wrapped here and the callers throw the result, which makes InvocationException unchecked.
     */
    protected static InvocationException failure(WrapperException e) {
        return new InvocationException(e, e.getMessage());
    }

    public Object createLoginOperation(SmmSEAgentApi api, String se, String name, long[] ips, int[] sigBits, long[] tunneledIps,
            int[] tunneledSigBits, String[] tunneledVpnNames, String[] tunableNames, int[] tunableValues, byte[] state, boolean additive,
            boolean ignoreIfNotExist) {
        try {
            // The flag the API takes is the inverse of ignoreIfNotExist, so a caller that asks to
            // leave a missing subscriber alone passes false here; se and the three tunneled arrays
            // are not used.
            return api.login(name, tunableNames, toStrings(tunableValues), ips, toMasks(sigBits), state, !ignoreIfNotExist, additive);
        } catch (WrapperException e) {
            throw failure(e);
        }
    }

    public Object createLoginOperation(SmmSEAgentApi api, String se, String name, long[] ips, int[] sigBits, long[] tunneledIps,
            int[] tunneledSigBits, String[] tunneledVpnNames, String[] tunableNames, int[] tunableValues, byte[] state, boolean additive,
            boolean ignoreIfNotExist, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaTypes, byte[] vsaFlags, String[] vsaValues) {
        // Drops the extended attributes and makes the plain login.
        return createLoginOperation(api, se, name, ips, sigBits, tunneledIps, tunneledSigBits, tunneledVpnNames, tunableNames,
                tunableValues, state, additive, ignoreIfNotExist);
    }

    public Object createIPv6LoginOperation(SmmSEAgentApi api, String name, int[] ips, byte[] prefix, String[] tunableNames,
            int[] tunableValues, byte[] state, boolean additive, boolean ignoreIfNotExist, long[] vsaCodes, long[] vsaVendorIds,
            byte[] vsaTypes, byte[] vsaFlags, String[] vsaValues) {
        try {
            // Unlike the IPv4 login, this passes the extended attributes on to the device, with
            // ignoreIfNotExist inverted in the same way.
            return api.ipv6Login(name, tunableNames, toStrings(tunableValues), ips, prefix, state, !ignoreIfNotExist, additive, vsaCodes,
                    vsaVendorIds, vsaFlags, vsaTypes, vsaValues);
        } catch (WrapperException e) {
            throw failure(e);
        }
    }

    public Object createLogoutOperation(SmmSEAgentApi api, String se, String name, long[] ips, int[] sigBits, long[] tunneledIps,
            int[] tunneledSigBits, String[] tunneledVpnNames, boolean removeParty) {
        try {
            // The third argument is always true. The last, which the 3.1.5 creator fills with the
            // mappings' VPN names, is null here, so only the plain mappings are logged out.
            return api.logout(name, removeParty, true, ips, toMasks(sigBits), null);
        } catch (WrapperException e) {
            throw failure(e);
        }
    }

    public Object createIPv6LogoutOperation(SmmSEAgentApi api, String name, int[] ips, byte[] prefix, boolean removeParty) {
        try {
            return api.ipv6Logout(name, removeParty, true, ips, prefix);
        } catch (WrapperException e) {
            throw failure(e);
        }
    }

    public Object createVpnLoginOperation(SmmSEAgentApi api, String se, String vpnName, long[] peIps, int[] labels, int[] tunnelIds) {
        try {
            return api.vpnLogin(vpnName, peIps, labels, tunnelIds);
        } catch (WrapperException e) {
            throw failure(e);
        }
    }

    public Object createVpnLogoutOperation(SmmSEAgentApi api, String se, String vpnName, long[] peIps, int[] labels, int[] tunnelIds,
            boolean removeVpn, boolean removeOnNoMoreMappings) {
        try {
            return api.vpnLogout(vpnName, peIps, labels, tunnelIds, removeVpn, removeOnNoMoreMappings);
        } catch (WrapperException e) {
            throw failure(e);
        }
    }

    public Object createPullResponse(SmmSEAgentApi api, String name, String oldName, long[] ips, int[] sigBits, String[] tunableNames,
            int[] tunableValues, byte[] state, boolean additive) {
        try {
            // oldName, the name of the subscriber the device pulled, goes into the call ahead of
            // the new name.
            return api.pullResponse(oldName, name, tunableNames, toStrings(tunableValues), ips, toMasks(sigBits), state, additive);
        } catch (WrapperException e) {
            throw failure(e);
        }
    }

    public Object createPullResponse(SmmSEAgentApi api, String name, String oldName, long[] ips, int[] sigBits, String[] tunableNames,
            int[] tunableValues, byte[] state, boolean additive, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaTypes, byte[] vsaFlags,
            String[] vsaValues) {
        // As with the login, this overload drops the extended attributes.
        return createPullResponse(api, name, oldName, ips, sigBits, tunableNames, tunableValues, state, additive);
    }

    public Object createIPv6PullResponse(SmmSEAgentApi api, String name, String oldName, int[] ips, byte[] prefix, String[] tunableNames,
            int[] tunableValues, byte[] state, boolean additive, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaTypes, byte[] vsaFlags,
            String[] vsaValues) {
        try {
            return api.ipv6PullResponse(oldName, name, tunableNames, toStrings(tunableValues), ips, prefix, state, additive, vsaCodes,
                    vsaVendorIds, vsaFlags, vsaTypes, vsaValues);
        } catch (WrapperException e) {
            throw failure(e);
        }
    }

    /**
     * The agent has no rename, so null tells the caller there is nothing to send.
     */
    public Object createRenameOperation(String oldName, String newName) {
        return null;
    }
}
