/*
 * Answers a pull request from a remote SMM through an SE agent bean, giving the old subscriber
 * name, the new name, its properties and its mappings. login takes one of two paths. When the
 * first mapping is of the IPv6 type, it sends an IPv6 pull response. Otherwise it breaks the
 * mappings into IPv4 address and mask arrays and sends a regular pull response with the
 * auto-logout time. Both paths pass the agent's result to handleErrorCodes, which the auto-logout
 * operation also uses. logout does nothing.
 */
package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.smm.ErrorCode;
import com.lorsaza.management.se.smm.SmmAgentMBean;
import com.lorsaza.management.smm.SubscriberDomainException;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;

import org.apache.log4j.Logger;

/**
 * Implements Pull operation from a remote SMM through SE.
 */
public class ExternalPullOperationFromSE extends ExternalOperation {
    public long getCapabilities() { return ExternalOperation.TYPE_PULL | ExternalOperation.PLATFORM_SCE | ExternalOperation.PULL_TYPE_ANONUMOUS; }

    public ExternalPullOperationFromSE(SmmAgentMBean smmAgentMbean, SubscriberLoginData queriedData, String oldSubscriberName) throws SubscriberMappingException, SubscriberDomainException {
        super(queriedData);

        this.smmAgentMbean = smmAgentMbean;
        this.oldSubscriberName = oldSubscriberName;
    }

    public void login(SubscriberLoginData subData) throws Exception {
        // check consistency of subData
        subData.checkConsistency();

        // this should not happen - unpredictable state
        if (subData.subscriberName == null) {
            logcat.error("subscriberName is null in login - ignoring login operation");
            return;
        }

        // an IPv6 pull is answered with the subscriber's IPv6 prefixes
        if (subData.hasMappings() && subData.mappingTypes[0] == SubscriberMappings.ALL_IPV6_MAPPINGS[0]) {
            // Each IPv6 mapping fills four ints of ips and one byte of prefixes, so two mappings
            // need eight ints and two bytes; the whole mapping list is sent, not only the first
            // entry.
            int[] ips = new int[4 * subData.mappings.length];
            byte[] prefixes = new byte[subData.mappings.length];
            IPV6Utilities.getIPv6StringsAsIntArray(subData.mappings, ips, prefixes);
            Arguments res = smmAgentMbean.ipv6PullResponse(oldSubscriberName, subData.subscriberName, subData.propertyKeys, subData.propertyValues,
                    255, ips, prefixes, null, subData.isMappingAdditive, null, null, null, null, null);
            if (res != null) handleErrorCodes(res);
            // Returning here keeps the IPv4 parsing below from running on IPv6 mappings.
            return;
        }

        // break the ip+mask to long
        IpRange[] ipRanges = IPUtilities.parseToRanges(subData.mappings);
        String[] vpnNames = null;
        long[] ips = null;
        long[] masks = null;
        // If parseToRanges yields null, both arrays stay null and the response carries no IPv4
        // mappings.
        if (ipRanges != null) {
            ips = new long[ipRanges.length];
            masks = new long[ipRanges.length];
            for (int i=0; i<ipRanges.length; i++) {
                ips[i] = ipRanges[i].getIpAddr();
                masks[i] = ipRanges[i].getIpMask();
            }
        }

        if (logcat.isDebugEnabled()) {
            logcat.debug("calling pullResponse");
            logcat.debug("\toldSubscriberName = " + oldSubscriberName);
            logcat.debug("\tsubscriberName = " + subData.subscriberName);
            logcat.debug("\tip = " + (ips == null ? "none" : ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(ips), ",")));
            logcat.debug("\tmask = " + (masks == null ? "none" : ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(masks), ",")));
        }

        // do the actual login
        Arguments res = smmAgentMbean.pullResponse(oldSubscriberName, subData.subscriberName, subData.propertyKeys, subData.propertyValues, null, null,
                255, ips, masks, subData.autoLogoutTime, vpnNames, null, subData.isMappingAdditive);
        if (res != null) handleErrorCodes(res);
    }

    public void logout() throws Exception {
        // not implemented - do nothing
    }

    /**
     * A missing or empty errorCodes entry counts as success, but it is logged at debug level with
     * a stack trace that shows the caller. One code becomes an exception with that code's
     * description. Two or more codes give a generic message, and their details are dropped.
     */
    public static void handleErrorCodes(Arguments args) throws Exception {
        Object[] errorCodes = (Object[])args.get("errorCodes");
        if (errorCodes == null || errorCodes.length <= 0) {
            logcat.debug("errorCodes array is null or empty", new Exception());
            return;
        }
        if (errorCodes.length == 1) throw new Exception(((ErrorCode)errorCodes[0]).getDescription());
        else throw new Exception("Multiple errors occured");
    }


    private SmmAgentMBean smmAgentMbean = null;
    private String oldSubscriberName = null;
    private static Logger logcat = Logger.getLogger(ExternalPullOperationFromSE.class);
}
