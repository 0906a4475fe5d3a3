package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.VpnMappingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Persists subscriber and VPN mappings through SmDbConnection. The handle*Logic helpers below
 * compare a request with what is already stored. Where they write to the database they do it on
 * the given connection before returning. What is left for the caller to insert comes back as a
 * SubscriberData or VpnData, or null when there is nothing to insert.
 */
public class DataRepositoryTimesTenImpl
    implements
        DataRepository,
        com.lorsaza.management.smm.database.framework.DataRepositoryInterface
{
    private static org.apache.log4j.Logger logcat = org.apache.log4j.Logger.getLogger(DataRepositoryTimesTenImpl.class);

    /**
     * Carries the name index and domain index of one entity between helpers. wasCreated always
     * starts false.
     */
    static class NameAndDomainIndexHolder
    {
        int nameIndex;
        short domainIndex;

        boolean wasCreated;

        NameAndDomainIndexHolder( int _nameIndex, short _domainIndex)
        {
            nameIndex = _nameIndex;
            domainIndex = _domainIndex;
            wasCreated = false;
        }
    }

    /**
     * Additive community update: nothing stored is removed. With no stored communities the
     * caller's arrays themselves are returned. Otherwise only the pairs not yet stored are
     * returned, or null if none are new. vpnIds and vpnNames must be at least as long as
     * communities.
     */
    private DataRepository.SubscriberData handleAdditiveUpdateCommunitiesLogic(
        SmDbConnection con,
        DataRepository.SubscriberData currentCommunities,
        NameAndDomainIndexHolder holder,
        String name,
        long[] communities, int[] vpnIds, String[] vpnNames) 
        throws SubscriberMappingException
    {
        if (communities != null && communities.length != 0)
        {
            DataRepository.SubscriberData returnValue;
            // A pair counts as already stored only if both vpnId and community match the same
            // stored position. For example, (vpn 5, community 7) is new when only (vpn 6,
            // community 7) is stored.
            if (currentCommunities.mappings.hasCommunities())
            {
                // need to check if these are new communities
                LinkedList addedCommmunitiesList = new LinkedList();
                CommunityHolder h = null;
                for (int i = 0; i < communities.length; i++)
                {
                    boolean found = false;
                    // Walks communityVpnIds but reads communities at the same index, so the two
                    // stored arrays must be the same length.
                    for(int arrInd=0; arrInd < currentCommunities.mappings.communityVpnIds.length; arrInd++)
                    {
                        if(   vpnIds[i] == currentCommunities.mappings.communityVpnIds[arrInd]
                              && communities[i] == currentCommunities.mappings.communities[arrInd])
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        h = new CommunityHolder( communities[i], vpnIds[i], vpnNames[i]);
                        addedCommmunitiesList.add(h);
                    }
                }

                if (addedCommmunitiesList.size() > 0)
                {
                    // prepare the array of communities
                    CommunityHolder[] comms = (CommunityHolder[])addedCommmunitiesList.toArray(new CommunityHolder[addedCommmunitiesList.size()]);
                    CommunitiesHolder ch = new CommunitiesHolder(comms);

                    // need to validate that the new communities belong to the same vpn
                    // as the existing communities
                    validateCommunitiesAtTheSameVpn(currentCommunities, comms);

                    returnValue = new DataRepository.SubscriberData();
                    returnValue.mappings.communities= ch.communities;
                    returnValue.mappings.communityVpnIds= ch.vpnIds;
                    returnValue.mappings.communityVpns= ch.vpnNames;

                    return returnValue;
                }
                return null;
            }
            else
            {
                returnValue = new DataRepository.SubscriberData();
                returnValue.mappings.communities= communities;
                returnValue.mappings.communityVpnIds= vpnIds;
                returnValue.mappings.communityVpns= vpnNames;

                return returnValue;
            }
        }

        // if the user wants to add empty communities - just do nothing
        return null;
    }

    /**
     * Replace-style community update. Stored pairs missing from the request are deleted here, and
     * the deletion details go into delta. Requested pairs not yet stored are returned for the
     * caller to insert. A null or empty request deletes every stored community and returns null.
     */
    private DataRepository.SubscriberData handleNonAdditiveUpdateCommunitiesLogic(
        SmDbConnection con,
        DataRepository.SubscriberData delta,
        DataRepository.SubscriberData currentCommunities,
        NameAndDomainIndexHolder holder,
        String name,
        long[] communities, int[] vpns, String[] vpnNames) 
        throws SQLException
    {
        if (communities != null && communities.length != 0)
        {
            DataRepository.SubscriberData returnValue;

            // need to :
            // 1) find which communities appear in "current" but not in "new" - so that they could be deleted
            // 2) find which communities appear in "new" but not in "current" - so that they could be added
            // first thing that we need to check if this is a completely new update, or just an update of the old one
            if (currentCommunities.mappings.communities != null  && currentCommunities.mappings.communities.length > 0)
            {
                LinkedList addedCommunitiesList = new LinkedList();
                LinkedList removedCommunitiesList = new LinkedList();
                CommunityHolder h = null;

                // find out what needs to be deleted
                for (int i = 0; i < currentCommunities.mappings.communities.length; i++)
                {
                    // The match is on community plus vpnId. The same community under another VPN
                    // counts as a different entry.
                    int index = findCommunityInArrays(currentCommunities.mappings.communities[i], communities, currentCommunities.mappings.communityVpnIds[i], vpns);
                    if (index < 0)
                    {
                        h = new CommunityHolder(   currentCommunities.mappings.communities[i],
                                                   currentCommunities.mappings.communityVpnIds[i],
                                                   currentCommunities.mappings.communityVpns[i] );
                        removedCommunitiesList.add(h);
                    }
                }

                // find out what needs to be added
                if (vpns != null && vpns.length > 0)
                {
                    for (int i = 0; i < vpns.length; i++)
                    {
                        int index = findCommunityInArrays(communities[i], currentCommunities.mappings.communities, vpns[i], currentCommunities.mappings.communityVpnIds);
                        if (index < 0)
                        {
                            h = new CommunityHolder( communities[i], vpns[i], vpnNames[i]);
                            addedCommunitiesList.add(h);
                        }
                    }
                }

                // propagate the deletion part first
                if (removedCommunitiesList.size() > 0)
                {
                    // prepare the array of communities
                    CommunityHolder[] comms = (CommunityHolder[])removedCommunitiesList.toArray(new CommunityHolder[removedCommunitiesList.size()]);
                    CommunitiesHolder ch = new CommunitiesHolder(comms);

                    // Deletion is written on con before the additions are returned, so the
                    // caller's inserts come after it.
                    deleteCommunitiesAndFillDetails(con, delta, ch.communities, ch.vpnIds, ch.vpnNames);
                }

                if (addedCommunitiesList.size() > 0)
                {
                    // prepare the array of communities
                    CommunityHolder[] comms = (CommunityHolder[])addedCommunitiesList.toArray(new CommunityHolder[addedCommunitiesList.size()]);
                    CommunitiesHolder ch = new CommunitiesHolder(comms);

                    returnValue = new DataRepository.SubscriberData();
                    returnValue.mappings.communities= ch.communities;
                    returnValue.mappings.communityVpnIds= ch.vpnIds;
                    returnValue.mappings.communityVpns= ch.vpnNames;

                    return returnValue;
                }
                return null;
            }
            else
            {
                returnValue = new DataRepository.SubscriberData();
                returnValue.mappings.communities= communities;
                returnValue.mappings.communityVpnIds= vpns;
                returnValue.mappings.communityVpns= vpnNames;

                return returnValue;
            }
        }

        // if the user wants to update with empty set of communities
        // we need to remove whatever we had (if any)
        if (   currentCommunities.mappings.communities != null
               && currentCommunities.mappings.communities.length != 0 )
        {
            // An empty request removes all stored communities. Nothing is left to add, so the
            // method returns null.
            deleteCommunitiesAndFillDetails(con, delta, currentCommunities.mappings.communities, currentCommunities.mappings.communityVpnIds,
                                            currentCommunities.mappings.communityVpns);
            return null;
        }

        // if the user wants to add or update with empty communities - just do nothing
        return null;
    }

    /**
     * Additive IPv4 range update. A range is known only if both the address and the
     * significant-bit count equal the stored entry at the index findInArray returns. For a known
     * range, a non-zero lease that differs from the stored one is written here. A zero lease
     * leaves the stored lease alone. Unknown ranges are returned, and their addresses and bit
     * counts are also set on delta. Leases go only to the return value, never to delta.
     */
    private DataRepository.SubscriberData handleAdditiveUpdateIPRangesLogic(
        SmDbConnection con,
        DataRepository.SubscriberData delta,
        DataRepository.SubscriberData currentRangesSub,
        NameAndDomainIndexHolder holder,
        String name,
        long[] ips, int[] numsOfSignificantBits, long[] leases) 
        throws SQLException
    // by default leases can't be updated in "additive" mode
    {
        if (ips != null && ips.length != 0)
        {
            DataRepository.SubscriberData returnValue;
            if (currentRangesSub.mappings.hasMappings())
            {
                LinkedList addedRangesList = new LinkedList();
                LinkedList updatedRangesList = new LinkedList();

                // find out what needs to be added
                for (int i = 0; i < ips.length; i++)
                {
                    int ipIndex = ArrayUtilities.findInArray(ips[i], currentRangesSub.mappings.ips);
                    if (   ipIndex >=0
                           && numsOfSignificantBits[i] == currentRangesSub.mappings.significantBits[ipIndex])
                    {
                        // ip already exists, update the lease if a different non-zero one was given
                        if (leases[i] != 0L
                            && leases[i] != currentRangesSub.mappings.leases[ipIndex])
                        {
                            // The byte cast keeps any bit count up to 127, so 24 stays 24.
                            IpRange updatedRange = IpRange.createFromSignificantBits( currentRangesSub.mappings.ips[ipIndex] , (byte)currentRangesSub.mappings.significantBits[ipIndex]);
                            updatedRangesList.add(new IpRangeAndExpirationTime( updatedRange, leases[i]));
                        }
                    }
                    else
                    {
                        long lease = leases[i];
                        // A new range given lease 0 is stored with -1, not 0.
                        if( lease == 0L)
                            lease = -1L;

                        IpRange addedRange = IpRange.createFromSignificantBits( ips[i] , (byte)numsOfSignificantBits[i]);
                        addedRangesList.add(new IpRangeAndExpirationTime( addedRange, lease));
                    }
                }

                // Lease changes made while adding ranges are always applied with this flag off.
                final boolean addIpResetsRenewalTimer = false;

                if (updatedRangesList.size() > 0)
                {
                    // prepare the array of ranges
                    IpRangeAndExpirationTime[] ranges = (IpRangeAndExpirationTime[])updatedRangesList.toArray(new IpRangeAndExpirationTime[updatedRangesList.size()]);
                    // Lease updates are written on con right away. They are not part of the
                    // returned data.
                    internalUpdateIPRangeLeases( con, ranges, addIpResetsRenewalTimer);
                }

                if (addedRangesList.size() > 0)
                {
                    // prepare the array of ranges
                    IpRangeAndExpirationTime[] ranges = (IpRangeAndExpirationTime[])addedRangesList.toArray(new IpRangeAndExpirationTime[addedRangesList.size()]);
                    // Unpacks the ranges into parallel ips, sigbits and leases arrays, in list
                    // order.
                    DataRepositoryTimesTenImpl.IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);

                    returnValue = new DataRepository.SubscriberData();
                    delta.mappings.ips = iralh.ips;
                    returnValue.mappings.ips = iralh.ips;

                    delta.mappings.significantBits = iralh.sigbits;
                    returnValue.mappings.significantBits = iralh.sigbits;

                    returnValue.mappings.leases = iralh.leases;
                    return returnValue;
                }
                return null;
            }
            else
            {
                // With no stored ranges, every input is returned as given. Leases pass through
                // unchanged here, so zeros are not turned into -1 as in the branch above.
                returnValue = new DataRepository.SubscriberData();
                returnValue.mappings.ips = ips;
                returnValue.mappings.significantBits = numsOfSignificantBits;
                returnValue.mappings.leases = leases;

                delta.mappings.ips = ips;
                delta.mappings.significantBits = numsOfSignificantBits;
                return returnValue;
            }
        }

        // if the user wants to add empty ranges - just do nothing
        return null;
    }

    /**
     * IPv6 counterpart of the additive IPv4 update. Ranges are keyed by address plus prefix
     * instead of significant bits, and IpRange is built directly from the prefix. Lease rules are
     * the same: zero keeps the stored lease, a new range with zero gets -1, and lease updates are
     * written here with the reset flag off.
     */
    private DataRepository.SubscriberData handleAdditiveUpdateIPV6RangesLogic(
        SmDbConnection con,
        DataRepository.SubscriberData delta,
        DataRepository.SubscriberData currentRangesSub,
        NameAndDomainIndexHolder holder,
        String name,
        long[] ips, 
        short[] prefix, // Array of prefixes for IPv6
        long[] leases)      // Array of leases
        throws SQLException
    // by default leases can't be updated in "additive" mode
    {
        if (ips != null && ips.length != 0)
        {
            DataRepository.SubscriberData returnValue;
            if (currentRangesSub.mappings.hasMappings())
            {
                LinkedList addedRangesList = new LinkedList();
                LinkedList updatedRangesList = new LinkedList();

                // find out what needs to be added
                for (int i = 0; i < ips.length; i++)
                {
                    int ipIndex = ArrayUtilities.findInArray(ips[i], currentRangesSub.mappings.ips);
                    if (   ipIndex >=0
                           && prefix[i] == currentRangesSub.mappings.prefix[ipIndex])
                    {
                        // ip already exists, update the lease if a different non-zero one was given
                        if (leases[i] != 0L
                            && leases[i] != currentRangesSub.mappings.leases[ipIndex])
                        {
                            IpRange updatedRange = new IpRange( currentRangesSub.mappings.ips[ipIndex] , currentRangesSub.mappings.prefix[ipIndex]);
                            updatedRangesList.add(new IpRangeAndExpirationTime( updatedRange, leases[i]));
                        }
                    }
                    else
                    {
                        long lease = leases[i];
                        if( lease == 0L)
                            lease = -1L;

                        IpRange addedRange = new IpRange( ips[i] , prefix[i]);
                        addedRangesList.add(new IpRangeAndExpirationTime( addedRange, lease));
                    }
                }

                final boolean addIpResetsRenewalTimer = false;

                if (updatedRangesList.size() > 0)
                {
                    // prepare the array of ranges
                    IpRangeAndExpirationTime[] ranges = (IpRangeAndExpirationTime[])updatedRangesList.toArray(new IpRangeAndExpirationTime[updatedRangesList.size()]);
                    internalUpdateIPV6RangeLeases( con, ranges, addIpResetsRenewalTimer);
                }

                if (addedRangesList.size() > 0)
                {
                    // prepare the array of ranges
                    IpRangeAndExpirationTime[] ranges = (IpRangeAndExpirationTime[])addedRangesList.toArray(new IpRangeAndExpirationTime[addedRangesList.size()]);
                    DataRepositoryTimesTenImpl.IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);

                    returnValue = new DataRepository.SubscriberData();
                    delta.mappings.ips = iralh.ips;
                    returnValue.mappings.ips = iralh.ips;

                    delta.mappings.prefix = iralh.prefix;
                    returnValue.mappings.prefix = iralh.prefix;

                    returnValue.mappings.leases = iralh.leases;
                    return returnValue;
                }
                return null;
            }
            else
            {
                returnValue = new DataRepository.SubscriberData();
                returnValue.mappings.ips = ips;
                returnValue.mappings.prefix = prefix;
                returnValue.mappings.leases = leases;

                delta.mappings.ips = ips;
                delta.mappings.prefix = prefix;
                return returnValue;
            }
        }

        // if the user wants to add empty ranges - just do nothing
        return null;
    }
    
    /**
     * Replace-style tunnel ID update for a VPN. Stored IDs missing from the request are deleted by
     * name index, and delta is filled there. New IDs are set on delta and returned. A null or
     * empty request deletes all stored IDs and returns null.
     */
    private VpnData handleNonAdditiveUpdateTunnelIDsLogic(
        SmDbConnection con,
        DataRepository.VpnData delta,
        DataRepository.VpnData currentTunnelsVpn,
        NameAndDomainIndexHolder holder,
        String name,
        int[] tunnelIDs) 
        throws SQLException
    {
        if (tunnelIDs != null && tunnelIDs.length != 0)
        {
            DataRepository.VpnData returnValue;

            // need to :
            // 1) find which tunnelIDs appear in "current" but not in "new" - so that they could be deleted
            // 2) find which tunnelIDs appear in "new" but not in "current" - so that they could be added
            // first thing that we need to check if this is a completely new update, or just an update of the old one
            if (currentTunnelsVpn.mappings.tunnelIDs != null  && currentTunnelsVpn.mappings.tunnelIDs.length > 0)
            {
                LinkedList addedTunnelIDsList = new LinkedList();
                LinkedList removedTunnelIDsList = new LinkedList();

                // find out what needs to be deleted
                for (int i = 0; i < currentTunnelsVpn.mappings.tunnelIDs.length; i++)
                {
                    int tunnelIndex = ArrayUtilities.findInArray(currentTunnelsVpn.mappings.tunnelIDs[i], tunnelIDs);
                    if (tunnelIndex < 0)
                    {
                        removedTunnelIDsList.add(new Integer(currentTunnelsVpn.mappings.tunnelIDs[i]));
                    }
                }

                // find out what needs to be added
                for (int i = 0; i < tunnelIDs.length; i++)
                {
                    int tunnelIndex = ArrayUtilities.findInArray(tunnelIDs[i], currentTunnelsVpn.mappings.tunnelIDs);
                    if (tunnelIndex < 0)
                    {
                        addedTunnelIDsList.add(new Integer(tunnelIDs[i]));
                    }
                }

                if (removedTunnelIDsList.size() > 0)
                {
                    // prepare the array of tunnel ids
                    int[] removedTunnelIDs = ArrayUtilities.convertIntegerListToIntArray(removedTunnelIDsList);
                    // Deletes by holder.nameIndex, so the holder must belong to the VPN being
                    // updated.
                    internalDeleteTunnelIDsByNameAndTunnelID(con, delta, holder.nameIndex, removedTunnelIDs);
                }

                if (addedTunnelIDsList.size() > 0)
                {
                    // prepare the array of tunnel ids
                    int[] addedTunnelIDs = ArrayUtilities.convertIntegerListToIntArray(addedTunnelIDsList);

                    returnValue = new DataRepository.VpnData();
                    delta.mappings.tunnelIDs = addedTunnelIDs;
                    returnValue.mappings.tunnelIDs = addedTunnelIDs;
                    return returnValue;
                }
                return null;
            }
            else
            {
                returnValue = new DataRepository.VpnData();
                delta.mappings.tunnelIDs = tunnelIDs;
                returnValue.mappings.tunnelIDs = tunnelIDs;
                return returnValue;
            }
        }
        
        // if the user wants to update with empty set of tunnelIDs
        // we need to remove whatever we had (if any)
        if (   currentTunnelsVpn.mappings.tunnelIDs != null
               && currentTunnelsVpn.mappings.tunnelIDs.length != 0 )
        {
            internalDeleteAllTunnelIDsAndFillDetails(con, delta, holder.nameIndex);
            return null;
        }
        
        // if the user wants to add or update with empty tunnelIDs - just do nothing
        return null;
    }
    
    /**
     * Additive tunnel ID update. A VPN with no IDs takes the whole request. A VPN that already has
     * IDs may only repeat them. Any other ID throws VpnMappingException before anything is
     * written, and an all-repeat request returns null.
     */
    private DataRepository.VpnData handleAdditiveUpdateTunnelIDsLogic(
        SmDbConnection con,
        DataRepository.VpnData delta,
        DataRepository.VpnData currentTunnelsVpn,
        NameAndDomainIndexHolder holder,
        String name,
        int[] tunnelIDs)
        throws VpnMappingException
    {
        if (tunnelIDs != null && tunnelIDs.length != 0)
        {
            DataRepository.VpnData returnValue;

            // a vpn that already has tunnelIDs may not get additional ones
            if (currentTunnelsVpn.mappings.tunnelIDs != null  && currentTunnelsVpn.mappings.tunnelIDs.length > 0)
            {
                LinkedList addedTunnelIDsList = new LinkedList();

                // find out what needs to be added
                for (int i = 0; i < tunnelIDs.length; i++)
                {
                    int tunnelIndex = ArrayUtilities.findInArray(tunnelIDs[i], currentTunnelsVpn.mappings.tunnelIDs);
                    if (tunnelIndex < 0)
                    {
                        addedTunnelIDsList.add(new Integer(tunnelIDs[i]));
                    }
                }

                if (addedTunnelIDsList.size() > 0)
                {
                    throw new VpnMappingException("The VPN " + name + " has a VLAN-Id assigned to it. Adding additional VLAN-Ids is not allowed." );
                }
                return null;
            }
            else
            {
                returnValue = new DataRepository.VpnData();
                delta.mappings.tunnelIDs = tunnelIDs;
                returnValue.mappings.tunnelIDs = tunnelIDs;
                return returnValue;
            }
        }

        // if the user wants to add empty tunnelIDs - just do nothing
        return null;
    }
    
    /**
     * Applies each BGP label of an MPLS VPN in list order and records the changes in delta. It
     * returns deltas for other VPNs that lost a PE/label pair to a bypassed VPN, meaning name ==
     * null. The array is empty when there are none. The method returns null for a non-MPLS VPN and
     * for the bypassed-VPN error below.
     */
    private DataRepository.VpnData[] handleUpdateBgpLabelsLogic(
        SmDbConnection con,
        DataRepository.VpnData delta,
        NameAndDomainIndexHolder holder,
        String name,
        DataRepository.VpnMappingsData mappings)
        throws SQLException
    {
        // nothing to do if it's a flat vpn
        if (!mappings.isMplsVpn())
            return null;

        ArrayList removedLabels = new ArrayList();
        ArrayList removedPEs = new ArrayList();
        HashMap otherVpnsDelta = new HashMap();
        BgpLabel bgpLabelToAdd = null;
        LinkedList existingRowIdsForPEAndLabel = null;
        Integer existingVpn = null;

        int mappingsSize = mappings.getBgpLabels().size();
        for( int index = 0; index< mappingsSize; index++)
        {
            bgpLabelToAdd = (BgpLabel)mappings.getBgpLabels().get(index);
        
            // search for the label in other vpns, and delete those mappings
            Integer existingVpnForPEAndLabel = null;
            // The PE/label owner lookup comes first, so that rows held by another VPN are removed
            // before this VPN's vpnId/PE mapping is checked.
            if( bgpLabelToAdd.getLabel() != null)
            {
                existingRowIdsForPEAndLabel = new LinkedList();

                existingVpnForPEAndLabel = internalGetVpnForPEAndLabel( con, bgpLabelToAdd.getPEIp(), bgpLabelToAdd.getLabel(), existingRowIdsForPEAndLabel);
                if (existingVpnForPEAndLabel != null
                    && existingVpnForPEAndLabel.intValue() != holder.nameIndex)
                {
                    // these bgp mappings have the same PE & Label, but belong to another vpn
                    int existingRowIdsForPEAndLabelSize = existingRowIdsForPEAndLabel.size();
                    for(int i=0; i < existingRowIdsForPEAndLabelSize; i++)
                    {
                        // Rows are identified by the byte[] IDs collected by
                        // internalGetVpnForPEAndLabel. They are deleted as one batch per label.
                        con.addBatchDeleteBgpLabelByRow( (byte[])existingRowIdsForPEAndLabel.get(i) );
                    }
                    // This batch is executed on con before the checks below. If a later check
                    // throws, these deletions have already run.
                    con.executeDeleteBgpLabelByRowBatch();
                }
            }

            // search for the vpnId/PE in this vpn, and update the label if the label is different
            // (assuming only one VpnId may belong to a VPN for the same PE)

            existingVpn = getVpnByBgpRange( con, bgpLabelToAdd.getPEIp(), bgpLabelToAdd.getVpnId(), 0, 0);
            if( existingVpn != null
                && (name == null) )
            {
                // a bypassed vpn is not expected to own an existing vpnId/PE mapping
                logcat.error( "existingVpn != null for bypassed vpn");
                // Returning here stops processing. Remaining labels and the recorded removals are
                // not handled.
                return null;
            }

            if( existingVpn != null )
            {
                // if vpn was found as belonging to other vpn - we will not allow change of the mappings
                if ( existingVpn.intValue() != holder.nameIndex)
                {
                    // this VpnId/PE combination already belongs to a different vpn
                    // cant allow updating
                    String errorMessage = "Trying to update vpn "+name+" with "+
                        "mappings that are already used by another vpn ("+
                        BgpLabel.vpnIdToString(bgpLabelToAdd.getVpnId())+'@'+IPUtilities.ipLongToString(bgpLabelToAdd.getPEIp())+')';

                    logcat.error( errorMessage);
                    // Labels earlier in the list may already have been written or deleted on con
                    // when this is thrown.
                    throw new IllegalArgumentException( errorMessage);
                }

                // update the mappings if needed
                if( bgpLabelToAdd.getLabel() != null)
                {
                    boolean labelWasAdded =
                        updateLabelForVpn(
                            con,
                            name,
                            holder.nameIndex,
                            bgpLabelToAdd,
                            removedLabels,
                            removedPEs);
                    // If the PE/label was already owned by this VPN, the change is not reported in
                    // delta even when updateLabelForVpn reports an addition.
                    boolean labelAlreadyExists = existingVpnForPEAndLabel != null
                        && holder.nameIndex == existingVpnForPEAndLabel.intValue();

                    // the mapping is not added to the delta if the label
                    // already belonged to this vpn
                    if( labelWasAdded
                        && !labelAlreadyExists)
                    {
                        delta.mappings.addBgpLabel(bgpLabelToAdd);
                    }
                }
            } // if( existingVpn != null )
            else
            {
                // a mapping without a label is inserted as is
                if( bgpLabelToAdd.getLabel() == null)
                {
                    // A label-less mapping without an existing vpnId/PE owner is inserted and
                    // skips the label checks.
                    insertBgpLabel( con, bgpLabelToAdd, holder.nameIndex, name);
                    continue;
                }

                // a bypassed vpn takes over a label/PE combination held by other vpns:
                //     record the removal of the mapping from those vpns
                if (   name == null
                       && existingVpnForPEAndLabel != null )
                {
                    // Column 1 is the VPN name and column 2 its domain index. Deltas are keyed by
                    // name, so several labels taken from the same VPN go into one delta.
                    ResultSet rs = con.getVpnNameAndDomainByIndex(existingVpnForPEAndLabel);
                    while( rs.next())
                    {
                        String anotherVpn = rs.getString(1);

                        VpnData anotherVpnDelta = (VpnData)(otherVpnsDelta.get(anotherVpn));
                        boolean isExist = anotherVpnDelta != null;

                        if( !isExist)
                        {
                            anotherVpnDelta = new VpnData();
                            anotherVpnDelta.name = anotherVpn;
                            anotherVpnDelta.domain = getDomainName(rs.getShort(2));
                            anotherVpnDelta.mappings=new DataRepository.VpnMappingsData();
                        }

                        anotherVpnDelta.removedMappings.addBgpLabel(bgpLabelToAdd);

                        if (!isExist)
                            otherVpnsDelta.put( anotherVpn, anotherVpnDelta);
                    }

                    // Nothing is inserted for a bypassed VPN. Only the other VPNs' removals are
                    // recorded.
                    continue;
                }

                // a named vpn may not set a label for a vpnId/PE that does not exist
                if (   name != null )
                {
                    String errorMessage = "trying to update label "+bgpLabelToAdd.getLabel()+
                        " with PE="+IPUtilities.ipLongToString(bgpLabelToAdd.getPEIp())+
                        ", RD = "+BgpLabel.vpnIdToString(bgpLabelToAdd.getVpnId())+
                        " that do not exist";

                    logcat.error( errorMessage);
                    throw new IllegalArgumentException( errorMessage);
                }

                // all other cases - do nothing

            } // if( existingVpn != null )
        }

        // now handle the labels that were marked for removal
        int removedLabelsSize = removedLabels.size();
        // removedLabels and removedPEs are parallel lists filled by updateLabelForVpn. They are
        // checked only after all labels are applied, because a later label in the same request may
        // map the same PE/label back to this VPN. In that case it is not reported as removed.
        Integer removedLabel = null, existingVpnForPEAndLabel = null;
        BgpLabel bgpLabelToRemove = null;
        for( int index = 0; index< removedLabelsSize; index++)
        {
            removedLabel = (Integer)removedLabels.get(index);
            long removedPE = ((Long)removedPEs.get(index)).longValue();

            existingVpnForPEAndLabel = internalGetVpnForPEAndLabel( con, removedPE, removedLabel.intValue(), null);
            boolean labelExists =existingVpnForPEAndLabel != null
                && holder.nameIndex == existingVpnForPEAndLabel.intValue();

            // report the label as removed unless it is still mapped to this vpn
            if( !labelExists)
            {
                // Only the PE and the label are set. The other constructor arguments are zero.
                bgpLabelToRemove = new BgpLabel( 0, removedPE, removedLabel.intValue(), 0,0,0);
                delta.removedMappings.addBgpLabel( bgpLabelToRemove);
            }
        }
        
        return (VpnData[]) (otherVpnsDelta.values().toArray( new VpnData[otherVpnsDelta.size()]));
    }

    /**
     * One community with its VPN ID and VPN name. The constructor's index argument becomes vpnId.
     */
    static class CommunityHolder
    {
        protected long community;
        protected int vpnId;
        protected String vpnName;

        CommunityHolder( long c, int index, String name)
        {
            community = c;
            vpnId = index;
            vpnName = name;
        }

    }

    /**
     * Unpacks holders into three parallel arrays, in the same order. For a null or empty input the
     * arrays stay null, so callers pass non-empty arrays only.
     */
    static class CommunitiesHolder
    {
        long[] communities;
        int[] vpnIds;
        String[] vpnNames;

        CommunitiesHolder( CommunityHolder[] comms)
        {
            if (comms != null && comms.length > 0)
            {
                communities = new long[comms.length];
                vpnIds = new int[comms.length];
                vpnNames = new String[comms.length];

                for (int i = 0; i < comms.length; i++)
                {
                    communities[i] = comms[i].community;
                    vpnIds[i] = comms[i].vpnId;
                    vpnNames[i] = comms[i].vpnName;
                }
            }

        }

    }

}
