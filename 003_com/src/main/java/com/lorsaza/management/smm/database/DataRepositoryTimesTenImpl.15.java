package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Community;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	/**
	 * Static and shared by all instances. It selects which tunneled query, and which column
	 * layout, the non-additive update uses.
	 */
	static boolean supportIPRanges = false;

    /**
     * Used to hold subscriber name index and its related domain index.
     */
    static class NameAndDomainIndexHolder {
        int nameIndex;
        short domainIndex;
        boolean wasCreated;

        NameAndDomainIndexHolder(int _nameIndex, short _domainIndex) {
            nameIndex = _nameIndex;
            domainIndex = _domainIndex;
            wasCreated = false;
        }
    }

    // class used to hold single IpRange object and the vpn this range belongs to
    static class TunneledIpRangeHolder {
        protected IpRange range;
        protected int vpnId;
        protected String vpnName;
        /**
         * -1 marks a holder built without a community, as for removed ranges.
         */
        protected long community = -1;

        TunneledIpRangeHolder(IpRange r, int index, String name) {
            range = r;
            vpnId = index;
            vpnName = name;
        }

        TunneledIpRangeHolder(IpRange r, int index, String name, long comm) {
            this(r, index, name);
            community = comm;
        }

        public String toString() {
            return range.toString() + '@' + vpnName;
        }
    }

    /**
     * Pairs a community value with its VPN id and name for the same-VPN check.
     */
    static class CommunityHolder {
        protected long community;
        protected int vpnId;
        protected String vpnName;

        CommunityHolder(long c, int index, String name) {
            community = c;
            vpnId = index;
            vpnName = name;
        }
    }

    /* start utility methods */

    /**
     * returns index of the appropriate tunneled ip range in the provided range arrays, an argument is
     * considered to be an appropriate if ips are equal, vpn ids are equal and significant bits equal
     * @param ipVal ip address or network address which is a long app. fmt
     * @param ips list of ips
     * @param vpnVal vpn id
     * @param vpns list of vpn ids
     * @param sigBitVal number of significant bits
     * @param sigBits list of significant bits
     * @return index of the matching range, or -1 if none matches
     */
    private int findTunneledIpRange(long ipVal, long[] ips, int vpnVal, int[] vpns, int sigBitVal, int[] sigBits) {

        int found = -1;

        // Null, empty or unequal-length arrays give -1, the same as no match, instead of failing.
        if((ips != null) && (ips.length != 0) &&
           (vpns != null) && (vpns.length != 0) &&
           (sigBits != null) && (sigBits.length != 0) &&
           (ips.length == vpns.length) && (ips.length == sigBits.length)) {

            for(int i=0; i<ips.length; i++) {

                // The first match wins; later duplicates in the arrays are never reported.
                if ((ips[i] == ipVal) && ( vpnVal == vpns[i]) && (sigBitVal == sigBits[i])) {
                    found = i;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Returns the index of the first entry equal in both community and VPN id. It returns -1 on no
     * match and on null, empty or unequal-length arrays.
     */
    private int findCommunityInArrays(long community, long[] communities, int vpnVal, int[] vpns) {

        int found = -1;

        if((communities != null) && (communities.length != 0) &&
           (vpns != null) && (vpns.length != 0) &&
           (communities.length == vpns.length) ) {

            for(int i=0; i<communities.length; i++) {

                // The first match wins; later duplicates are never reported.
                if ((communities[i] == community) && ( vpnVal == vpns[i])) {
                    found = i;
                    break;
                }
            }
        }

        return found;
    }

    // modifies and returns the delta and the subscriber range holds ONLY the ranges that should be added,
    // removes tunneled mappings from the subscriber that were not found as part of the given tunneled ranges

    @SuppressWarnings("unchecked")
    private DataRepository.SubscriberData handleNonAdditiveUpdateTunneledIPRangesLogic(SmDbConnection con, DataRepository.SubscriberData delta, DataRepository.SubscriberData currentRangesSub,
                                                                    NameAndDomainIndexHolder holder, String name,
                                                                    long[] tunnIps, int[] tunnSigbits, int[] vpns, long[] communitiesOfTunneledIps, String[] vpnNames) throws SQLException {

        // new subscriber mapping set has tunneled ip ranges
        if ((tunnIps != null) && (tunnIps.length != 0)) {

            // Maps VPN id to VPN name for the subscriber's stored tunneled mappings. A repeated id
            // keeps the last name read.
            HashMap allSubVpns = new HashMap();
            ResultSet rs = null;

            // The two queries lay out their columns differently. The range query has the VPN name
            // in column 3 and the id in column 4. The address query has them in columns 2 and 3.
            if(supportIPRanges) {
                rs = con.getAllTunneledIPRangesWithVpnNames(holder.nameIndex);

                while(rs.next()) {
                    // get vpn id and vpn name
                    int vpnId = rs.getInt(4);
                    String vpnName = rs.getString(3);

                    allSubVpns.put(new Integer(vpnId), vpnName);
                }
            }
            else {
                // when IP ranges are not supported use only IP addresses
                rs = con.getAllTunneledIPAddressesWithVpnNames(holder.nameIndex);

                while(rs.next()) {
                    // get vpn id and vpn name
                    int vpnId = rs.getInt(3);
                    String vpnName = rs.getString(2);

                    allSubVpns.put(new Integer(vpnId), vpnName);
                }
            }

            // there are tunneled IPs already defined for that subscriber
            if((currentRangesSub.mappings.tunneledIps != null) && (currentRangesSub.mappings.tunneledIps.length > 0)) {

                LinkedList addedTunneledRangesList = new LinkedList();
                LinkedList removedTunneledRangesList = new LinkedList();

                TunneledIpRangeHolder h = null;

                // Stored entries missing from the new set, by address, VPN and bits, are queued
                // for removal.
                for (int i=0; i<currentRangesSub.mappings.tunneledIps.length; i++) {
                    // find removed tunneled ranges
                    int index = findTunneledIpRange(currentRangesSub.mappings.tunneledIps[i],
                                                    tunnIps,
                                                    currentRangesSub.mappings.vpnIds[i],
                                                    vpns,
                                                    currentRangesSub.mappings.tunneledSignificantBits[i],
                                                    tunnSigbits);

                    // range was not found
                    if(index < 0) {
                        IpRange removedRange = IpRange.createFromSignificantBits(currentRangesSub.mappings.tunneledIps[i],
                                                                                (byte)currentRangesSub.mappings.tunneledSignificantBits[i]);

                        // collect the vpn name of the removed range
                        String vpnName = (String)allSubVpns.get(new Integer(currentRangesSub.mappings.vpnIds[i]));
                        // A removed range whose VPN id has no stored name for this subscriber is
                        // only logged. It is left out of the delete below, so it stays mapped.
                        if (vpnName == null) {
                            logcat.warn("Could not retreive VPN name for " + currentRangesSub.mappings.vpnIds[i] + " for subscriber " + name);
                        }
                        else {
                            h = new TunneledIpRangeHolder(removedRange, currentRangesSub.mappings.vpnIds[i], vpnName);

                            removedTunneledRangesList.add(h);
                        }
                    }
                }

                // find new Ips
                if ((vpns != null) && (vpns.length > 0)) {
                    // This loop runs over vpns.length but reads tunnIps, tunnSigbits, vpnNames and
                    // communitiesOfTunneledIps at the same index. All five arrays must be parallel
                    // and of equal length.
                    for(int i=0; i<vpns.length; i++) {
                        int index = findTunneledIpRange(tunnIps[i],
                                                    currentRangesSub.mappings.tunneledIps,
                                                    vpns[i],
                                                    currentRangesSub.mappings.vpnIds,
                                                    tunnSigbits[i],
                                                    currentRangesSub.mappings.tunneledSignificantBits);

                                    // range was not found
                        if(index < 0) {
                            // New entries missing from the stored set keep their community, which
                            // removed entries do not carry.
                            IpRange addedRange = IpRange.createFromSignificantBits(tunnIps[i], (byte)tunnSigbits[i]);

                            h = new TunneledIpRangeHolder(addedRange, vpns[i], vpnNames[i], communitiesOfTunneledIps[i]);
                            addedTunneledRangesList.add(h);
                        }

                    }
                }

                // Removals are written first, using the VPN names collected from the stored
                // mappings, before delta is overwritten with the added ranges.
                if(removedTunneledRangesList.size() > 0) {
                    TunneledIpRangeHolder[] ranges = (TunneledIpRangeHolder[])removedTunneledRangesList.toArray(new TunneledIpRangeHolder[removedTunneledRangesList.size()]);
                    TunneledIpRangesHolder tiph = new TunneledIpRangesHolder(ranges);

                    internalDeleteTunneledIPRangesByNameAndRanges(con, delta, holder.nameIndex,
                                                    tiph.ips, tiph.sigbits, tiph.vpnIds, tiph.vpnNames);
                }

                // When nothing is new, the method falls through to return null even though
                // removals were already written.
                if(addedTunneledRangesList.size() > 0) {
                    TunneledIpRangeHolder[] ranges = (TunneledIpRangeHolder[])addedTunneledRangesList.toArray(new TunneledIpRangeHolder[addedTunneledRangesList.size()]);
                    TunneledIpRangesHolder tiph = new TunneledIpRangesHolder(ranges);

                    DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();

                    // add ONLY added ranges to the delta mappingset
                    delta.mappings.tunneledIps = tiph.ips;
                    returnValue.mappings.tunneledIps = tiph.ips;

                    delta.mappings.tunneledSignificantBits = tiph.sigbits;
                    returnValue.mappings.tunneledSignificantBits = tiph.sigbits;

                    delta.mappings.vpnIds = tiph.vpnIds;
                    returnValue.mappings.vpnIds = tiph.vpnIds;

                    delta.mappings.vpns = tiph.vpnNames;
                    returnValue.mappings.vpns = tiph.vpnNames;

                    delta.mappings.communitiesOfTunneledIps = tiph.communities;
                    returnValue.mappings.communitiesOfTunneledIps = tiph.communities;

                    return returnValue;
                }

            }
            else {
                // there are no existing mappings for that subscriber, just return the new tunneled mapping set
                DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();
                // With no stored tunneled ranges, the input arrays are passed through as they are,
                // with no duplicate or VPN check. VPN names are set on delta only.
                delta.mappings.tunneledIps = tunnIps;
                returnValue.mappings.tunneledIps = tunnIps;

                delta.mappings.tunneledSignificantBits = tunnSigbits;
                returnValue.mappings.tunneledSignificantBits = tunnSigbits;

                delta.mappings.vpnIds = vpns;
                returnValue.mappings.vpnIds = vpns;

                delta.mappings.vpns = vpnNames;

                delta.mappings.communitiesOfTunneledIps = communitiesOfTunneledIps;
                returnValue.mappings.communitiesOfTunneledIps = communitiesOfTunneledIps;

                return returnValue;
            }
        }
        else {
            // the new mapping does not contain any tunneled mappings so just
            // remove any existing tunneled mappings
            if ((currentRangesSub.mappings.tunneledIps != null) &&
                (currentRangesSub.mappings.tunneledIps.length != 0)) {

                // A null or empty new tunneled set removes every stored tunneled mapping of the
                // subscriber.
                internalDeleteAllTunnedledIpMappingsAndFillDetails(con, delta, holder.nameIndex);
            }
        }

        // Null means no ranges need adding. Either the new set was empty, or every new range
        // already exists, even if some stored ranges were removed above.
        return null;
    }

    // modifies and returns the delta and the subscriber range holds ONLY the ranges that should be added
    // removes plain mappings from the subscriber that were not found as part of the given ranges
    @SuppressWarnings("unchecked")
    private DataRepository.SubscriberData handleNonAdditiveUpdateIPRangesLogic(SmDbConnection con, DataRepository.SubscriberData delta, DataRepository.SubscriberData currentRangesSub,
                                                                    NameAndDomainIndexHolder holder, String name,
                                                                    long[] ips, int[] numsOfSignificantBits, long[] leases) throws SQLException {

        // new subscriber mapping set has plain mappings
        if ((ips != null) && (ips.length != 0)) {

            // there are plain mappings already
            if((currentRangesSub.mappings.ips != null) && (currentRangesSub.mappings.ips.length > 0)) {

                LinkedList addedRangesList = new LinkedList();
                LinkedList removedRangesList = new LinkedList();
                LinkedList updatedRangesList = new LinkedList();


                // find removed Ips
                for (int i=0; i<currentRangesSub.mappings.ips.length; i++) {
                    // Matching is by address alone, using the first equal entry. The same address
                    // with different significant bits counts as removed here and as added below,
                    // so changing a mask deletes the mapping and re-adds it.
                    int ipIndex = ArrayUtilities.findInArray(currentRangesSub.mappings.ips[i], ips);
                    // ip not found in the new mappings or sigbits differ
                    if((ipIndex < 0) || ( currentRangesSub.mappings.significantBits[i] != numsOfSignificantBits[ipIndex])) {
                        IpRange removedRange = IpRange.createFromSignificantBits(currentRangesSub.mappings.ips[i],
                                                                                 (byte)currentRangesSub.mappings.significantBits[i]);

                        removedRangesList.add(removedRange);
                    }
                    // ip found and sigbits equal (important!), check for updated leases
                    else {
                        // A new lease of 0 keeps the stored lease. Only a nonzero lease that
                        // differs from the stored one is queued for update.
                        if(leases[ipIndex] != 0 && leases[ipIndex] != currentRangesSub.mappings.leases[i]) {
                            updatedRangesList.add(new IpRangeAndExpirationTime(IpRange.createFromSignificantBits(currentRangesSub.mappings.ips[i],
                                                  (byte)currentRangesSub.mappings.significantBits[i]) , leases[ipIndex]));
                        }
                    }
                }

                // find new Ips
                for(int i=0; i<ips.length; i++) {
                    int ipIndex = ArrayUtilities.findInArray(ips[i], currentRangesSub.mappings.ips);
                    // An address already stored with different significant bits is added again
                    // with its new mask and its new lease.
                    if ((ipIndex < 0) || (numsOfSignificantBits[i] != currentRangesSub.mappings.significantBits[ipIndex])) {
                        addedRangesList.add(new IpRangeAndExpirationTime(IpRange.createFromSignificantBits(ips[i], (byte)numsOfSignificantBits[i]), leases[i]));
                    }
                }

                if(removedRangesList.size() > 0) {
                    IpRange[] ranges = (IpRange[])removedRangesList.toArray(new IpRange[removedRangesList.size()]);
                    IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);

                    internalDeleteIPRangesByNameAndRanges(con, delta, holder.nameIndex,
                                                        iralh.ips, iralh.sigbits);
                }

                // Lease updates apply only to ranges kept with the same address and bits. They run
                // after removals and before the added set is returned.
                if(updatedRangesList.size() > 0) {
                    IpRangeAndExpirationTime[] ranges = (IpRangeAndExpirationTime[])updatedRangesList.toArray(new IpRangeAndExpirationTime[updatedRangesList.size()]);

                    internalUpdateIPRangeLeases(con, ranges, false);
                }

                if(addedRangesList.size() > 0) {
                    IpRangeAndExpirationTime[] ranges = (IpRangeAndExpirationTime[])addedRangesList.toArray(new IpRangeAndExpirationTime[addedRangesList.size()]);
                    IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);

                    DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();

                    // add ONLY added ranges to the delta mappingset
                    delta.mappings.ips = iralh.ips;
                    returnValue.mappings.ips = iralh.ips;

                    delta.mappings.significantBits = iralh.sigbits;
                    returnValue.mappings.significantBits = iralh.sigbits;
                    // Leases go only to the returned data. Delta carries addresses and significant
                    // bits.
                    returnValue.mappings.leases = iralh.leases;

                    return returnValue;
                }
            }
            else {
                // there are no existing mappings for that subscriber, just return the new ip mapping set
                DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();
                returnValue.mappings.ips = ips;
                delta.mappings.ips = ips;

                delta.mappings.significantBits = numsOfSignificantBits;
                returnValue.mappings.significantBits = numsOfSignificantBits;
                returnValue.mappings.leases = leases;

                return returnValue;
            }

        }
        // the new mapping does not contain any plain mappings so just
        // remove any existing plain mappings
        else if ((currentRangesSub.mappings.ips != null) && (currentRangesSub.mappings.ips.length != 0)) {
            internalDeleteAllIpMappingsAndFillDetails(con, delta, holder.nameIndex);
        }

        return null;
    }

    // modifies and returns the delta and the subscriber range holds ONLY the ranges that should be added
    // removes plain mappings from the subscriber that were not found as part of the given ranges
    @SuppressWarnings("unchecked")
    private DataRepository.SubscriberData handleNonAdditiveUpdateIPV6RangesLogic(SmDbConnection con, DataRepository.SubscriberData delta, DataRepository.SubscriberData currentRangesSub,
                                                                    NameAndDomainIndexHolder holder, String name,
                                                                    long[] ips, short[] numsOfSignificantBits, long[] leases) throws SQLException {

        // new subscriber mapping set has plain mappings
        if ((ips != null) && (ips.length != 0)) {

            // there are plain mappings already
            if((currentRangesSub.mappings.ips != null) && (currentRangesSub.mappings.ips.length > 0)) {

                LinkedList addedRangesList = new LinkedList();
                LinkedList removedRangesList = new LinkedList();
                LinkedList updatedRangesList = new LinkedList();


                // find removed Ips
                for (int i=0; i<currentRangesSub.mappings.ips.length; i++) {
                    // The IPv6 path compares the short prefix array and builds IpRange straight
                    // from address and prefix, not from significant bits.
                    int ipIndex = ArrayUtilities.findInArray(currentRangesSub.mappings.ips[i], ips);
                    // ip not found in the new mappings or prefix differs
                    if((ipIndex < 0) || ( currentRangesSub.mappings.prefix[i] != numsOfSignificantBits[ipIndex])) {
                        IpRange removedRange = new IpRange(currentRangesSub.mappings.ips[i],
                                                                                 currentRangesSub.mappings.prefix[i]);

                        removedRangesList.add(removedRange);
                    }
                    // ip found and prefix equal (important!), check for updated leases
                    else {
                        // As in the IPv4 path, a new lease of 0 keeps the stored lease.
                        if(leases[ipIndex] != 0 && leases[ipIndex] != currentRangesSub.mappings.leases[i]) {
                            updatedRangesList.add(new IpRangeAndExpirationTime(new IpRange(currentRangesSub.mappings.ips[i], currentRangesSub.mappings.prefix[i]) , leases[ipIndex]));
                        }
                    }
                }

                // find new Ips
                for(int i=0; i<ips.length; i++) {
                    int ipIndex = ArrayUtilities.findInArray(ips[i], currentRangesSub.mappings.ips);
                    // An address already stored with a different prefix is added again with the
                    // new prefix and lease.
                    if ((ipIndex < 0) || (numsOfSignificantBits[i] != currentRangesSub.mappings.prefix[ipIndex])) {
                        addedRangesList.add(new IpRangeAndExpirationTime(new IpRange(ips[i], numsOfSignificantBits[i]), leases[i]));
                    }
                }

                if(removedRangesList.size() > 0) {
                    IpRange[] ranges = (IpRange[])removedRangesList.toArray(new IpRange[removedRangesList.size()]);
                    IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);

                    internalDeleteIPV6RangesByNameAndRanges(con, delta, holder.nameIndex,
                                                        iralh.ips, iralh.prefix);
                }

                if(updatedRangesList.size() > 0) {
                    IpRangeAndExpirationTime[] ranges = (IpRangeAndExpirationTime[])updatedRangesList.toArray(new IpRangeAndExpirationTime[updatedRangesList.size()]);

                    internalUpdateIPV6RangeLeases(con, ranges, false);
                }

                if(addedRangesList.size() > 0) {
                    IpRangeAndExpirationTime[] ranges = (IpRangeAndExpirationTime[])addedRangesList.toArray(new IpRangeAndExpirationTime[addedRangesList.size()]);
                    IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);

                    DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();

                    // add ONLY added ranges to the delta mappingset
                    delta.mappings.ips = iralh.ips;
                    returnValue.mappings.ips = iralh.ips;

                    delta.mappings.prefix = iralh.prefix;
                    returnValue.mappings.prefix = iralh.prefix;
                    // Leases go only to the returned data. Delta carries addresses and prefixes.
                    returnValue.mappings.leases = iralh.leases;

                    return returnValue;
                }
            }
            else {
                // there are no existing mappings for that subscriber, just return the new ip mapping set
                DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();
                returnValue.mappings.ips = ips;
                delta.mappings.ips = ips;

                delta.mappings.prefix = numsOfSignificantBits;
                returnValue.mappings.prefix = numsOfSignificantBits;
                returnValue.mappings.leases = leases;

                return returnValue;
            }

        }
        // the new mapping does not contain any plain mappings so just
        // remove any existing plain mappings
        else if ((currentRangesSub.mappings.ips != null) && (currentRangesSub.mappings.ips.length != 0)) {
            // A null or empty new IPv6 set removes every stored IPv6 mapping of the subscriber.
            internalDeleteAllIPV6MappingsAndFillDetails(con, delta, holder.nameIndex);
        }

        return null;
    }


    /**
     * If there are some tunneled IP Ranges in the current subscriber will check if the new IP ranges are
     * of the same VPN. If some of them are of different VPN then an exception will be thrown!
     * @throws SubscriberMappingException
     */
    private void validateTunneledIpRangesInTheSameVpn(DataRepository.SubscriberData currentRangesSub, TunneledIpRangeHolder[] addedRanges) throws SubscriberMappingException {
        if(currentRangesSub.getMappings().hasTunneledIpMappings() && (addedRanges != null) && (addedRanges.length > 0)) {
            int currLength = currentRangesSub.getTunneledIPs().length;
            int newLength = addedRanges.length;

            // check if there is any mapping with significant bits != 0
            int[] currTunnSigBits = currentRangesSub.getTunneledSignificantBits();
            int[] currVpnIds = currentRangesSub.getTunneledVpns();

            // The stored VPN id and significant-bit arrays are read at the same index as the
            // stored tunneled addresses, so all three must be parallel.
            for(int i=0; i<currLength; i++) {
                for(int j=0;j<newLength; j++) {
                    // A pair of existing and added ranges in different VPNs is allowed only when
                    // both have zero significant bits. A nonzero value on either side rejects the
                    // whole batch. For example, existing VPN 5 with 0 bits and added VPN 7 with 0
                    // bits passes, but added VPN 7 with 24 bits throws.
                    if((currVpnIds[i] != addedRanges[j].vpnId) &&
                       ((addedRanges[j].range.getNumOfSignificantBits() != 0) || (currTunnSigBits[i] != 0))) {

                        throw new SubscriberMappingException(addedRanges[j].toString() + " cannot belong to " +
                                                             "a VPN different from the VPN of existing subscriber mapping(s)");
                    }
                }
            }
        }
    }

    /**
     * Additive update never removes anything. It returns only the tunneled ranges not already
     * stored, matched on address, VPN and significant bits. It returns null when the input is
     * empty or nothing is new, and throws SubscriberMappingException when a new range breaks the
     * VPN rule.
     */
    @SuppressWarnings("unchecked")
    private DataRepository.SubscriberData handleAdditiveUpdateTunneledIPRangesLogic(SmDbConnection con, DataRepository.SubscriberData delta, DataRepository.SubscriberData currentRangesSub,
    		                                                        NameAndDomainIndexHolder holder, String name,
                                                                  long[] tunnIps, int[] tunnSigbits, int[] vpnIds, long[] communitiesOfTunneledIps, String[] vpnNames) throws SubscriberMappingException {

        if ((tunnIps != null) && (tunnIps.length != 0)) {

            // there are tunneled ip mappings already
            if(currentRangesSub.mappings.hasTunneledIpMappings()) {
                LinkedList addedRangesList = new LinkedList();

                TunneledIpRangeHolder h = null;
                IpRange addedRange = null;

                for(int i=0; i<tunnIps.length; i++) {
                    int index = findTunneledIpRange(tunnIps[i],
                                                    currentRangesSub.mappings.tunneledIps,
                                                    vpnIds[i],
                                                    currentRangesSub.mappings.vpnIds,
                                                    tunnSigbits[i],
                                                    currentRangesSub.mappings.tunneledSignificantBits);
                    //check if element already exists
                    if(index < 0) {
                        addedRange = IpRange.createFromSignificantBits(tunnIps[i], (byte)tunnSigbits[i]);

                        h = new TunneledIpRangeHolder(addedRange, vpnIds[i], vpnNames[i], communitiesOfTunneledIps[i]);
                        addedRangesList.add(h);
                    }
                }

                // Only ranges not already stored are checked against the existing VPN. The check
                // runs before delta is written, so a rejected batch leaves delta as it was.
                if(addedRangesList.size() > 0) {
                    TunneledIpRangeHolder[] ranges = (TunneledIpRangeHolder[])addedRangesList.toArray(new TunneledIpRangeHolder[addedRangesList.size()]);
                    TunneledIpRangesHolder tiph = new TunneledIpRangesHolder(ranges);

                    // before add newly added mappings, check if the new mapping to be added is of the same vpn
                    validateTunneledIpRangesInTheSameVpn(currentRangesSub, ranges);

                    DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();

                    // add ONLY added ranges to the delta mappingset
                    delta.mappings.tunneledIps = tiph.ips;
                    returnValue.mappings.tunneledIps = tiph.ips;

                    delta.mappings.tunneledSignificantBits = tiph.sigbits;
                    returnValue.mappings.tunneledSignificantBits = tiph.sigbits;

                    delta.mappings.vpnIds = tiph.vpnIds;
                    returnValue.mappings.vpnIds = tiph.vpnIds;

                    delta.mappings.vpns = tiph.vpnNames;
                    returnValue.mappings.vpns = tiph.vpnNames;

                    delta.mappings.communitiesOfTunneledIps = tiph.communities;
                    returnValue.mappings.communitiesOfTunneledIps = tiph.communities;

                    return returnValue;
                }
            }
            else {
                // there are no existing mappings for that subscriber, just return the new tunneled mapping set
                DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();
                returnValue.mappings.tunneledIps = tunnIps;
                returnValue.mappings.tunneledSignificantBits = tunnSigbits;
                returnValue.mappings.vpnIds = vpnIds;
                returnValue.mappings.communitiesOfTunneledIps = communitiesOfTunneledIps;

                delta.mappings.tunneledIps = tunnIps;
                delta.mappings.tunneledSignificantBits = tunnSigbits;
                delta.mappings.vpnIds = vpnIds;
                delta.mappings.vpns = vpnNames;
                delta.mappings.communitiesOfTunneledIps = communitiesOfTunneledIps;

                return returnValue;
            }
        }

        return null;
    }

    /**
     * Does nothing when either side is null or empty. Otherwise it throws on the first new
     * community whose VPN differs from an existing one.
     */
    private void validateCommunitiesAtTheSameVpn(DataRepository.SubscriberData currentCommunities, CommunityHolder[] comms) throws SubscriberMappingException {
    	if((currentCommunities.getCommunities() != null)  && (currentCommunities.getCommunities().length > 0) &&
    	   (comms != null) && (comms.length > 0)) {

    		int[] currVpnIds = currentCommunities.getCommunityVpnsIds();

    		int currLength = currentCommunities.getCommunities().length;
    		int newLength = comms.length;

    		Community c = null;

		    // Every new community must share the VPN of every existing one. Unlike tunneled
		    // ranges, there is no exemption. The VPN id array is read at the same index as the
		    // community array, so both must be parallel.
		    for(int i=0; i<currLength; i++) {
		        for(int j=0;j<newLength; j++) {
		            // new communities must belong to the VPN of the existing communities
		            if(currVpnIds[i] != comms[j].vpnId) {

		                c = new Community(comms[j].community, comms[j].vpnName);
		                throw new SubscriberMappingException("Community " + c.getCommunityAsString() + " cannot belong to " +
		                                                     "a VPN different from the VPN of the existing subscriber communities");
		            }
		        }
		    }
    	}
    }

}
