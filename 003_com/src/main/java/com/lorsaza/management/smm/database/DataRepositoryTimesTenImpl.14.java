package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Repository of subscriber mappings, tunables, properties, state and SE lists. Each public write
 * locks the subscriber name, works on one pooled connection and commits once, after the last
 * write.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
    protected SmDbConnectionPool conPool;
    private LockedObjects locker;
    private int maxRangeSizeInSignificantBits = 32;
    /**
     * Shared by all instances. When true, collision results are filtered to subscribers that still
     * hold SEs.
     */
    static boolean useSELists = true;
    static int maxTunableNameLength = 200;
    static int maxPropertyNameLength = 200;
    static int maxSENameLength = 200;

    /**
     * Cached indices of a subscriber row. A domainIndex of -1 means the subscriber has no domain.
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

    /**
     * A null name or null ips is rejected before any database work; domain and prefix are passed
     * through unchecked.
     */
    public DataRepository.SubscriberData deleteMappingsIfExpiredAndGetSEListIPV6(String domain, String name, long[] ips, short[] prefix, long leaseThreshold) throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException {
        if (null == name || null == ips) {
            throw new IllegalArgumentException("Mappings and name must be specified");
        }
        return deleteMappingsIfExpiredByNameIPV6(domain, name, ips, leaseThreshold, useSELists, prefix);
    }

        /**
         * IPv6 counterpart of setAndReturnCongestionsImpl; prefixes take the place of significant
         * bits.
         */
        private DataRepository.SubscriberData[] setAndReturnCongestionsImplIPV6(SmDbConnection con, NameAndDomainIndexHolder holder, String name, long[] ips, short[] prefixes, long[] leases, String[] tunableNames, int[] tunableValues, String[] propertyNames, long[] propertyValues, byte[] state, long stateTimestamp, String[] selist) throws SQLException {
        // All name-to-index lookups run before the first write.
        short[] tunableIndices = getTunableIndices(con, tunableNames, true);
        short[] propertyIndices = getPropertyIndices(con, propertyNames, true);
        short[] seIndicies = getSEIndices(selist, true);
        if (tunableIndices != null && tunableIndices.length > 0) {
            insertTunables(con, tunableIndices, tunableValues, tunableIndices.length, holder.nameIndex, name);
        }
        if (propertyIndices != null && propertyIndices.length > 0) {
            insertProperties(con, propertyIndices, propertyValues, propertyIndices.length, holder.nameIndex, name);
        }
        updateSubscriberState(con, state, stateTimestamp, holder.nameIndex, true, name);
        insertSEs(con, seIndicies, holder.nameIndex, name);

        DataRepository.SubscriberData[] collidingIPV6Ranges = null;
        if (ips != null && ips.length > 0) {
            // Collisions are collected and deleted before the insert. Swapping these two calls
            // would run the collision lookup against the ranges just inserted.
            collidingIPV6Ranges = deleteCollidingIPv6AddressesAndGetCollisions(con, ips, prefixes);
            insertIPV6Ranges(con, ips, prefixes, leases, holder.nameIndex, name);
        }

        // No roaming subscriber is passed here, so the result holds only IP collisions.
        return mergeIPV6CollisionsAndDilluteBySELists(name, con, collidingIPV6Ranges, null);
    }

    /**
     * Writes tunables, properties, state, SEs and IP ranges for one subscriber, and returns the
     * other subscribers whose ranges were taken over.
     */
    private DataRepository.SubscriberData[] setAndReturnCongestionsImpl(SmDbConnection con, NameAndDomainIndexHolder holder, String name, long[] ips, int[] significantBits, long[] leases, String[] tunableNames, int[] tunableValues, String[] propertyNames, long[] propertyValues, byte[] state, long stateTimestamp, String[] selist) throws SQLException {
        short[] tunableIndices = getTunableIndices(con, tunableNames, true);
        short[] propertyIndices = getPropertyIndices(con, propertyNames, true);
        short[] seIndicies = getSEIndices(selist, true);
        // Tunables and properties are written only when at least one name resolved; state and SEs
        // are always written, even for null input.
        if (tunableIndices != null && tunableIndices.length > 0) {
            insertTunables(con, tunableIndices, tunableValues, tunableIndices.length, holder.nameIndex, name);
        }
        if (propertyIndices != null && propertyIndices.length > 0) {
            insertProperties(con, propertyIndices, propertyValues, propertyIndices.length, holder.nameIndex, name);
        }
        updateSubscriberState(con, state, stateTimestamp, holder.nameIndex, true, name);
        insertSEs(con, seIndicies, holder.nameIndex, name);

        DataRepository.SubscriberData[] collidingIPRanges = null;
        if (ips != null && ips.length > 0) {
            collidingIPRanges = deleteCollidingIPMappingsAndGetCollisions(con, ips, significantBits);
            insertIPRanges(con, ips, significantBits, leases, holder.nameIndex, name);
        }

        return mergeCollisionsAndDilluteBySELists(name, con, collidingIPRanges, null);
    }

    /**
     * Sets a subscriber and returns the colliding subscribers, merged per name, with the caller's
     * own entry first. Returns null when nothing collided or when reportSQLException returns
     * normally.
     */
    public DataRepository.SubscriberData[] setAndReturnCongestions(String domain, String name, long[] ips, int[] significantBits, long[] leases, String[] tunableNames, int[] tunableValues, String[] propertyNames, long[] propertyValues, byte[] state, long stateTimestamp, String[] selist) throws SubscriberAlreadyExistsException {
        SmDbConnection con = null;
        lock(name);
        try {
            // Validation sits inside the try, so a rejected argument still reaches the finally and
            // releases the lock.
            DBUtilities.checkIpRanges(ips, significantBits, leases, maxRangeSizeInSignificantBits, null);
            DBUtilities.checkTunables(tunableNames, tunableValues, null, maxTunableNameLength);
            DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);
            DBUtilities.checkSEList(selist, maxSENameLength);

            con = conPool.get();
            NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, name, domain, true, true);

            DataRepository.SubscriberData[] congestions = setAndReturnCongestionsImpl(con, holder, name, ips, significantBits, leases, tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, selist);
            con.commit();
            return congestions;
        } catch (SQLException e) {
            reportSQLException(e);
        } finally {
            safeClose(null, null, con);
            locker.unlock(name);
        }
        return null;
    }
    /**
     * Merges the colliding ranges into one entry per subscriber name. Returns null, never an empty
     * array, when nothing is left.
     */
    private final DataRepository.SubscriberData[] mergeCollisionsAndDilluteBySELists(String name, SmDbConnection con, DataRepository.SubscriberData[] collidingIPRanges, DataRepository.SubscriberData roamingSub) throws SQLException {
        //several colliding ranges may belong to the same subscriber,
        //so the collisions are merged into one object per subscriber name
        if (collidingIPRanges == null && roamingSub == null) {
            return null;
        }
        DataRepository.SubscriberData _roamingSub = roamingSub;
        // A roaming subscriber counts only if it had a previous domain; handleUpdateDomainLogic
        // sets the domain to null when there was none.
        boolean domainFullRoamingSub = _roamingSub != null && _roamingSub.domain != null;
        HashMap subsMap = new HashMap();
        if (collidingIPRanges != null && collidingIPRanges.length > 0) {
            for (int i = 0; i < collidingIPRanges.length; i++) {
                DataRepository.SubscriberData sub = (DataRepository.SubscriberData) subsMap.get(collidingIPRanges[i].getName());
                if (sub == null) {
                    subsMap.put(collidingIPRanges[i].getName(), collidingIPRanges[i]);
                } else {
                    // Only the first range of each later collision is appended. Each colliding
                    // entry is expected to hold a single removed range.
                    sub.removedMappings.ips = ArrayUtilities.appendToArray(collidingIPRanges[i].removedMappings.ips[0], sub.removedMappings.ips);
                    sub.removedMappings.significantBits = ArrayUtilities.appendToArray(collidingIPRanges[i].removedMappings.significantBits[0], sub.removedMappings.significantBits);
                }
            }
        }
        if (domainFullRoamingSub) {
            try {
                int roamingNameIndex = checkExistsAndReturnIndex(_roamingSub.name);
                internalGetSEList(con, _roamingSub, roamingNameIndex);
                // The roaming subscriber's SEs move to removedSeList and are deleted from the
                // database. With no SEs it is dropped from the result.
                _roamingSub.removedSeList = _roamingSub.selist;
                _roamingSub.selist = null;
                if (_roamingSub.removedSeList == null || _roamingSub.removedSeList.length == 0) {
                    _roamingSub = null;
                } else {
                    con.deleteAllSEs(roamingNameIndex);
                }
            } catch (SubscriberDoesNotExistException sdne) {
                // On this path the roaming entry is logged and left out; the merge goes on without
                // it.
                logcat.error("Error retreiving subscriber name index for roaming subscriber " + roamingSub.name);
                _roamingSub = null;
            }
        }
        // An entry is also dropped when its subscriber no longer exists.
        if (useSELists) {
            //keep only the subscribers that have SEs
            Iterator iter = subsMap.values().iterator();
            while (iter.hasNext()) {
                DataRepository.SubscriberData sub = (DataRepository.SubscriberData) iter.next();
                try {
                    int nameIndex = checkExistsAndReturnIndex(sub.name);
                    internalGetSEList(con, sub, nameIndex);
                    if (sub.selist == null || sub.selist.length == 0) {
                        iter.remove();
                    }
                } catch (SubscriberDoesNotExistException sdne) {
                    logcat.error("error while getting se list", sdne);
                    iter.remove();
                }
            }
        }
        // The size is taken after filtering. For example, two kept collisions plus a roaming
        // subscriber that still has SEs gives an array of 3.
        int retSize = subsMap.size() + (domainFullRoamingSub && _roamingSub != null ? 1 : 0);
        if (retSize > 0) {
            DataRepository.SubscriberData[] subs = new DataRepository.SubscriberData[retSize];
            //put first the collisions for the current subscriber name...
            int index = 0;
            // Order of the result: the named subscriber first, the others in HashMap order, which
            // is unspecified, and the roaming subscriber last.
            if (subsMap.containsKey(name)) {
                subs[index] = (DataRepository.SubscriberData) subsMap.remove(name);
                index++;
            }
            //the rest...
            Iterator iter = subsMap.values().iterator();
            while (iter.hasNext()) {
                subs[index] = (DataRepository.SubscriberData) iter.next();
                index++;
            }
            if (domainFullRoamingSub && _roamingSub != null) {
                subs[index] = _roamingSub;
            }
            return subs;
        }
        return null;
    }

        /**
         * Same merge as mergeCollisionsAndDilluteBySELists, but the removed IPv6 ranges carry
         * prefix instead of significantBits.
         */
        private final DataRepository.SubscriberData[] mergeIPV6CollisionsAndDilluteBySELists(String name, SmDbConnection con, DataRepository.SubscriberData[] collidingIPRanges, DataRepository.SubscriberData roamingSub) throws SQLException {
        //several colliding ranges may belong to the same subscriber,
        //so the collisions are merged into one object per subscriber name
        if (collidingIPRanges == null && roamingSub == null) {
            return null;
        }
        DataRepository.SubscriberData _roamingSub = roamingSub;
        boolean domainFullRoamingSub = _roamingSub != null && _roamingSub.domain != null;
        HashMap subsMap = new HashMap();
        if (collidingIPRanges != null && collidingIPRanges.length > 0) {
            for (int i = 0; i < collidingIPRanges.length; i++) {
                DataRepository.SubscriberData sub = (DataRepository.SubscriberData) subsMap.get(collidingIPRanges[i].getName());
                if (sub == null) {
                    subsMap.put(collidingIPRanges[i].getName(), collidingIPRanges[i]);
                } else {
                    // Only index 0 of each later entry's ips and prefix is appended, so both
                    // arrays stay the same length.
                    sub.removedMappings.ips = ArrayUtilities.appendToArray(collidingIPRanges[i].removedMappings.ips[0], sub.removedMappings.ips);
                    sub.removedMappings.prefix = ArrayUtilities.appendToArray(collidingIPRanges[i].removedMappings.prefix[0], sub.removedMappings.prefix);
                }
            }
        }
        if (domainFullRoamingSub) {
            try {
                int roamingNameIndex = checkExistsAndReturnIndex(_roamingSub.name);
                internalGetSEList(con, _roamingSub, roamingNameIndex);
                _roamingSub.removedSeList = _roamingSub.selist;
                _roamingSub.selist = null;
                if (_roamingSub.removedSeList == null || _roamingSub.removedSeList.length == 0) {
                    _roamingSub = null;
                } else {
                    con.deleteAllSEs(roamingNameIndex);
                }
            } catch (SubscriberDoesNotExistException sdne) {
                logcat.error("Error retreiving subscriber name index for roaming subscriber " + roamingSub.name);
                _roamingSub = null;
            }
        }

        if (useSELists) {
            //keep only the subscribers that have SEs
            Iterator iter = subsMap.values().iterator();
            while (iter.hasNext()) {
                DataRepository.SubscriberData sub = (DataRepository.SubscriberData) iter.next();
                try {
                    int nameIndex = checkExistsAndReturnIndex(sub.name);
                    internalGetSEList(con, sub, nameIndex);
                    if (sub.selist == null || sub.selist.length == 0) {
                        iter.remove();
                    }
                } catch (SubscriberDoesNotExistException sdne) {
                    logcat.error("error while getting se list", sdne);
                    iter.remove();
                }
            }
        }
        int retSize = subsMap.size() + (domainFullRoamingSub && _roamingSub != null ? 1 : 0);
        if (retSize > 0) {
            DataRepository.SubscriberData[] subs = new DataRepository.SubscriberData[retSize];
            //put first the collisions for the current subscriber name...
            int index = 0;
            if (subsMap.containsKey(name)) {
                subs[index] = (DataRepository.SubscriberData) subsMap.remove(name);
                index++;
            }
            //the rest...
            Iterator iter = subsMap.values().iterator();
            while (iter.hasNext()) {
                subs[index] = (DataRepository.SubscriberData) iter.next();
                index++;
            }
            if (domainFullRoamingSub && _roamingSub != null) {
                subs[index] = _roamingSub;
            }
            return subs;
        }
        return null;
    }

    /**
     * Resolves every index before writing. Communities are handled first, then plain and tunneled
     * ranges, then tunables, properties, attributes, state and SEs.
     */
    private void setSubscriberImpl(SmDbConnection con, NameAndDomainIndexHolder holder, String name, DataRepository.SubscriberMappingsData mappings, DataRepository.SubscriberData delta, String[] tunableNames, int[] tunableValues, String[] propertyNames, long[] propertyValues, byte[] state, long stateTimestamp, String[] selist, String[] attrNames, String[] attrValues) throws SQLException, VpnDoesNotExistException {
        short[] tunableIndices = getTunableIndices(con, tunableNames, true);
        short[] propertyIndices = getPropertyIndices(con, propertyNames, true);
        short[] seIndicies = getSEIndices(selist, true);
        short[] attrIndices = getAttributeIndices(con, attrNames, true);

        if (mappings.hasCommunities()) {
            handleCommunitiesImplicitLogout(con, mappings.communities, mappings.communityVpnIds, mappings.communityVpns, delta, holder.nameIndex, name);
        }
        if (mappings.hasIpMappings()) {
            // Colliding ranges are deleted before the new ones are inserted, so the insert does
            // not meet an existing overlapping range.
            deleteCollidingIPRanges(con, mappings.ips, mappings.significantBits);
            insertIPRanges(con, mappings.ips, mappings.significantBits, mappings.leases, holder.nameIndex, name);
        }
        if (mappings.hasTunneledIpMappings()) {
            // The resolved VPN indices are stored back into mappings, because the delete and the
            // insert both read mappings.vpnIds.
            mappings.vpnIds = getVpnIndices(con, null, mappings.vpns);
            deleteCollidingTunneledIPRanges(con, mappings.tunneledIps, mappings.tunneledSignificantBits, mappings.vpnIds);
            insertTunneledIPRanges(con, mappings.tunneledIps, mappings.tunneledSignificantBits, mappings.vpnIds, mappings.communitiesOfTunneledIps, holder.nameIndex, name);
        }
        if (tunableIndices != null && tunableIndices.length > 0) {
            insertTunables(con, tunableIndices, tunableValues, tunableIndices.length, holder.nameIndex, name);
        }
        if (propertyIndices != null && propertyIndices.length > 0) {
            insertProperties(con, propertyIndices, propertyValues, propertyIndices.length, holder.nameIndex, name);
        }
        if (attrIndices != null && attrIndices.length > 0) {
            insertAttributes(con, attrIndices, attrValues, attrIndices.length, holder.nameIndex, name);
        }
        updateSubscriberState(con, state, stateTimestamp, holder.nameIndex, true, name);
        insertSEs(con, seIndicies, holder.nameIndex, name);

    }

    /**
     * IPv6 variant. It has no community or tunneled handling; only ips and prefix are written,
     * along with tunables, properties, attributes, state and SEs.
     */
    private void setIPV6SubscriberImpl(SmDbConnection con, NameAndDomainIndexHolder holder, String name, DataRepository.SubscriberMappingsData mappings, DataRepository.SubscriberData delta, String[] tunableNames, int[] tunableValues, String[] propertyNames, long[] propertyValues, byte[] state, long stateTimestamp, String[] selist, String[] attrNames, String[] attrValues) throws SQLException, VpnDoesNotExistException {
        short[] tunableIndices = getTunableIndices(con, tunableNames, true);
        short[] propertyIndices = getPropertyIndices(con, propertyNames, true);
        short[] seIndicies = getSEIndices(selist, true);
        short[] attrIndices = getAttributeIndices(con, attrNames, true);
        if (mappings.hasIpMappings()) {
            deleteCollidingIPV6Ranges(con, mappings.ips, mappings.prefix);
            insertIPV6Ranges(con, mappings.ips, mappings.prefix, mappings.leases, holder.nameIndex, name);
        }
        if (tunableIndices != null && tunableIndices.length > 0) {
            insertTunables(con, tunableIndices, tunableValues, tunableIndices.length, holder.nameIndex, name);
        }
        if (propertyIndices != null && propertyIndices.length > 0) {
            insertProperties(con, propertyIndices, propertyValues, propertyIndices.length, holder.nameIndex, name);
        }
        if (attrIndices != null && attrIndices.length > 0) {
            insertAttributes(con, attrIndices, attrValues, attrIndices.length, holder.nameIndex, name);
        }
        updateSubscriberState(con, state, stateTimestamp, holder.nameIndex, true, name);
        insertSEs(con, seIndicies, holder.nameIndex, name);
    }

        /**
         * Overload without communities: comm and commVpns are passed as null.
         */
        public void setSubscriber(String domain, String name, long[] ips, int[] significantBits, long[] leases, long[] tunnIps, int[] tunnSigbits, String[] vpnNames, String[] tunableNames, int[] tunableValues, String[] propertyNames, long[] propertyValues, byte[] state, long stateTimestamp, String[] selist) throws SubscriberAlreadyExistsException, VpnDoesNotExistException {
        setSubscriber(domain, name, ips, significantBits, leases, tunnIps, tunnSigbits, vpnNames, null, null, tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, selist);
    }

    /**
     * Overload without an SE list: selist is passed as null.
     */
    public void setSubscriber(String domain, String name, long[] ips, int[] significantBits, long[] leases, long[] tunnIps, int[] tunnSigbits, String[] vpns, long[] comm, String[] commVpns, String[] tunableNames, int[] tunableValues, String[] propertyNames, long[] propertyValues, byte[] state, long stateTimestamp) throws SubscriberAlreadyExistsException, VpnDoesNotExistException {
        setSubscriber(domain, name, ips, significantBits, leases, tunnIps, tunnSigbits, vpns, comm, commVpns, tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, null);
    }

    protected void setSubscriber(String domain, String name, long[] ips, int[] significantBits, long[] leases, long[] tunnIps, int[] tunnSigbits, String[] vpnNames, long[] comm, String[] commVpns, String[] tunableNames, int[] tunableValues, String[] propertyNames, long[] propertyValues, byte[] state, long stateTimestamp, String[] selist) throws SubscriberAlreadyExistsException, VpnDoesNotExistException {
        SmDbConnection con = null;
        lock(name);
        try {
            DBUtilities.checkIpRanges(ips, significantBits, leases, maxRangeSizeInSignificantBits, null);
            // Tunneled ranges are checked with a maximum of 0 and against the VPN names, with no
            // leases.
            DBUtilities.checkIpRanges(tunnIps, tunnSigbits, null, 0, vpnNames);
            DBUtilities.checkTunables(tunableNames, tunableValues, null, maxTunableNameLength);
            DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);
            DBUtilities.checkSEList(selist, maxSENameLength);

            con = conPool.get();
            NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, name, domain, true, true);
            // The delta argument is null. handleCommunitiesImplicitLogout receives it whenever
            // communities are given.
            setSubscriberImpl(con, holder, name, new DataRepository.SubscriberMappingsData(ips, significantBits, leases, tunnIps, tunnSigbits, vpnNames, comm, commVpns), null, tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, selist, null, null);
            con.commit();
        } catch (SQLException e) {
            reportSQLException(e, true, true);
        } finally {
            safeClose(null, null, con);
            locker.unlock(name);
        }
    }



    /** only sets the domain */
    public void setSubscriberDomain(String domain, String subscriberName) throws SubscriberDoesNotExistException {
        // Locked before the try, so the early return and a SubscriberDoesNotExistException both
        // still unlock in the finally.
        lock(subscriberName);
        SmDbConnection con = null;
        try {
            NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
            // A null domain maps to index -1, the holder's value for no domain. An unknown
            // non-null domain is created through the true flag.
            short newIndex = (domain != null ? getDomainIndex(domain, true) : (short) - 1);
            if (holder.domainIndex == newIndex) {
                return; //nothing to do
            }
            con = conPool.get();
            // The cached holder is changed only after the update count has been checked, so it
            // stays in step with the row.
            int updateCount = con.updateSubscriberDomain(holder.nameIndex, newIndex);
            checkUpdateCount(updateCount, "update", "domain", subscriberName, domain);
            holder.domainIndex = newIndex;
            // Removing the domain also deletes all of the subscriber's SEs.
            if (domain == null) {
                con.deleteAllSEs(holder.nameIndex);
            }
            con.commit();
        } catch (SQLException e) {
            reportSQLException(e);
        } finally {
            safeClose(null, null, con);
            locker.unlock(subscriberName);
        }
    }

    /** returns the domain which the subscriber with the given name serves in
     * @return the domain
     */
    public String getSubscriberDomain(String subscriberName) throws SubscriberDoesNotExistException {
        // No lock is taken. A subscriber without a domain passes -1 to getDomainName.
        NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
        String domain = getDomainName(holder.domainIndex);
        return domain;
    }

    //same for VPNs
    public String getVpnDomain(String vpnName) throws VpnDoesNotExistException {
        try {
            // The false flag looks up without creating; a missing VPN turns into
            // VpnDoesNotExistException.
            NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(vpnName, null, false);
            if (holder == null) {
                throw new VpnDoesNotExistException("VPN " + vpnName + " does not exist");
            }
            String domain = getDomainName(holder.domainIndex);
            return domain;
        } catch (SQLException e) {
            reportSQLException(e);
        }
        // Reached only when reportSQLException returns normally.
        return null;
    }

    /**
     * Returns true only when the stored domain changed. In that case roamingSub gets the name and
     * the old domain (null if there was none), so roamingSub must be non-null whenever domain is
     * non-null.
     */
    private boolean handleUpdateDomainLogic(SmDbConnection con, DataRepository.SubscriberData delta, NameAndDomainIndexHolder holder, String domain, String name, DataRepository.SubscriberData roamingSub) throws SQLException {
        // A null domain means keep the current one; delta.domain is filled only when the
        // subscriber has a domain.
        if (domain == null) {
            //this subscriber will retain his domain
            if (holder.domainIndex >= 0) {
                delta.domain = getDomainName(holder.domainIndex);
            }
            return false;
        }
        boolean hasDomainChanged = false;
        short domainIndex = getDomainIndex(con, domain, true);
        // An index of -1 never matches, so a subscriber without a domain always counts as changed.
        if (holder.domainIndex != -1 && holder.domainIndex == domainIndex) {
            delta.domain = domain;
        } else {
            hasDomainChanged = true;
            roamingSub.name = name;
            if (holder.domainIndex != -1) {
                roamingSub.domain = getDomainName(holder.domainIndex);
            } else {
                roamingSub.domain = null;
            }
            // The old domain is recorded in roamingSub before this update overwrites it, and the
            // holder is updated only after the count check.
            int updateCount = con.updateSubscriberDomain(holder.nameIndex, domainIndex);
            checkUpdateCount(updateCount, "update", "domain", name, domain);
            holder.domainIndex = domainIndex;
            delta.domain = domain;
        }
        return hasDomainChanged;
    }
}
