/*
 * Performs an automatic-logout login and logout for one subscriber by calling an SMM agent bean on
 * the SE platform. The superclass constructor runs first and rejects queried data that does not
 * hold exactly one IP mapping, so logout can read mappings[0] without a check. login turns the new
 * login data's mappings into parallel address and mask arrays and passes them to the agent with
 * the auto-logout time. Any error codes the agent returns become an exception through the pull
 * operation's shared handler. logout sends a logout for the single queried mapping under the name
 * given at construction.
 */
package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.smm.SmmAgentMBean;
import com.lorsaza.management.smm.SubscriberDomainException;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappingException;

import org.apache.log4j.Logger;

/**
 * Implements AutoLogout operation from a remote SMM through SE.
 */
public class ExternalAutoLogoutOperationFromSE extends ExternalOperation {
    /**
     * Only the SE platform bit is set, so the superclass constructor skips its domain check for
     * this operation.
     */
    public long getCapabilities() { return ExternalOperation.TYPE_AUTO_LOGOUT | ExternalOperation.PLATFORM_SCE; }

    public ExternalAutoLogoutOperationFromSE(SmmAgentMBean smmAgentMbean, SubscriberLoginData queriedData, String subName) throws SubscriberMappingException, SubscriberDomainException {
        super(queriedData);

        this.smmAgentMbean = smmAgentMbean;
        this.subName = subName;
    }

    public void login(SubscriberLoginData subData) throws Exception {
        // check consistency of subData
        subData.checkConsistency();

        // this should not happen - unpredictable state
        if (subData.subscriberName == null) {
            logcat.error("subscriberName is null in login - ignoring login operation");
            return;
        }

        // break the ip+mask to long
        IpRange[] ipRanges = IPUtilities.parseToRanges(subData.mappings);
        String[] vpns = null;
        long[] ips = null;
        long[] masks = null;
        if (ipRanges != null) {
            ips = new long[ipRanges.length];
            masks = new long[ipRanges.length];
            for (int i=0; i<ipRanges.length; i++) {
                ips[i] = ipRanges[i].getIpAddr();
                masks[i] = ipRanges[i].getIpMask();
            }
        }

        if (logcat.isDebugEnabled()) {
            logcat.debug("calling login");
            logcat.debug("\tsubscriberName = " + subData.subscriberName);
            logcat.debug("\tips = " + (ips == null ? "none" : ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(ips), ",")));
            logcat.debug("\tmasks = " + (masks == null ? "none" : ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(masks), ",")));
        }

        // do the actual login
        Arguments result = smmAgentMbean.login(subData.subscriberName, subData.propertyKeys, subData.propertyValues, null, null,
                255, ips, masks, vpns, null, false, false, false, subData.isMappingAdditive, subData.autoLogoutTime);
        // A null result means no error report; otherwise handleErrorCodes throws if the result
        // carries any error code.
        if (result != null) ExternalPullOperationFromSE.handleErrorCodes(result);
    }

    public void logout() throws Exception {
        // break the ip+mask to long
        IpRange ipRange = IPUtilities.parseToRange(queriedData.mappings[0]);
        String[] vpns = null;

        if (logcat.isDebugEnabled()) {
            logcat.debug("calling logout");
            logcat.debug("\tsubscriberName = " + subName);
            logcat.debug("\tip = " + ipRange.getIpAddr());
            logcat.debug("\tmask = " + ipRange.getIpMask());
        }

        // Address and mask are wrapped in one-element arrays, matching the array form that login
        // uses.
        smmAgentMbean.logout(subName, false, true, new long[] {ipRange.getIpAddr()}, new long[] {ipRange.getIpMask()}, vpns);
    }


    private SmmAgentMBean smmAgentMbean = null;
    private String subName = null;
    private static Logger logcat = Logger.getLogger(ExternalPullOperationFromSE.class);
}
