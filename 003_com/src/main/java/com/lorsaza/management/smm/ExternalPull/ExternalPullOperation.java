/*
 * Pulls a subscriber on the SM platform and then reports the pull result to an SE handler.
 * Construction requires exactly one IP mapping, and because the capabilities include the SM
 * platform bit, it also requires a domain on the queried data. login hands the new data to the SMM
 * bean with this object attached as its post-login command. execute then sends the queried
 * address, in IPv4 or IPv6 long form, and the previous subscriber name to the SE handler. logout
 * does nothing.
 */
package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.common.Command;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.smm.SmmDomainHandler;
import com.lorsaza.management.smm.SmmMbean;
import com.lorsaza.management.smm.SubscriberDomainException;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;

import org.apache.log4j.Logger;

public class ExternalPullOperation extends ExternalOperation implements Command {
    public long getCapabilities() { return ExternalOperation.TYPE_PULL | ExternalOperation.PLATFORM_SM | ExternalOperation.PULL_TYPE_ANONUMOUS; }

    public ExternalPullOperation(SmmMbean smm, SmmDomainHandler.SEHandler se, SubscriberLoginData queriedData, String oldSubscriberName) throws SubscriberMappingException, SubscriberDomainException {
        super(queriedData);

        this.smmMbean = smm;
        this.se = se;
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

        // this should not happen - unpredictable state
        if (subData.domain == null) {
            logcat.error("domain is null in login - ignoring login operation");
            return;
        }

        // Attaching this operation lets the SMM bean reach execute() after the login; the
        // attribute-carrying overload is used only when attribute login data is present.
        subData.postLoginCmd = this;
        if (subData.subscriberAttrsLoginData != null) smmMbean.login(subData, subData.subscriberAttrsLoginData, false);
        else smmMbean.login(subData, false);
    }

    public void logout() throws Exception {
        // not implemented - do nothing
    }


    public void execute() {
        // The single mapping's type decides the parsing: any type other than the first IPv6
        // mapping type is read as a dotted IPv4 address.
        if (queriedData.mappingTypes[0] != SubscriberMappings.ALL_IPV6_MAPPINGS[0]) se.handleExternalPullResponse(IPUtilities.parseDottedIpToLong(queriedData.mappings[0]), oldSubscriberName);
        else se.handleExternalIPv6PullResponse(IPV6Utilities.getIPv6StringNonPrefixAsLong(queriedData.mappings[0]), oldSubscriberName);
    }



    private SmmMbean smmMbean = null;
    private SmmDomainHandler.SEHandler se = null;
    private String oldSubscriberName = null;
    private static Logger logcat = Logger.getLogger(SmmMbean.class);
}
