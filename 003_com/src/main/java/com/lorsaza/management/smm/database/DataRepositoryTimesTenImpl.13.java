package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Subscriber mapping deletions backed by SmDbConnectionPool. Each operation locks the subscriber
 * name through LockedObjects, does its work on one pooled connection, and commits once at the end.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface
{
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
    protected SmDbConnectionPool conPool;

    private LockedObjects locker;

    /**
     * Passed as getSEList by the ...AndGetSEList entry points; the plain delete entry points
     * always pass false.
     */
    static boolean useSELists = true;
    /**
     * Selects range queries (min/max address) or single-address queries. When it is false, every
     * range is first checked to be a single address.
     */
    static boolean supportIPRanges = false;

    /**
     * This struct is used as the return value of the checkExistsAndReturnHolder method.
     */
    static class NameAndDomainIndexHolder
    {
        int nameIndex;
        short domainIndex;
        boolean wasCreated;

        NameAndDomainIndexHolder(int _nameIndex, short _domainIndex)
        {
            nameIndex = _nameIndex;
            domainIndex = _domainIndex;
            wasCreated = false;
        }
    }


    /**
     * Deletes the IPv6 mappings of a subscriber specified by name.
     * If IP mappings are provided, deletes those mappings belonging to the specified subscriber.
     * If no IP mappings were provided, deletes all IPv6 mappings belonging to the specified subscriber.
     * Additionally, if getSEList is true, retrieves the list of SEs that are currently
     * holding the subscriber.
     */
    private SubscriberData deleteIPV6MappingsByName(String domain, String subscriberName,  SubscriberMappingsData mappings, boolean getSEList) throws DomainNotFoundException, SubscriberDoesNotExistException
    {
        // The lock is taken before the existence check, so the check and the delete see the same
        // subscriber state. The finally block releases the lock on every exit, including the
        // exceptions thrown by the checks.
        lock(subscriberName);
        SmDbConnection con = null;
        try
        {
            int nameIndex = -1;
            if (domain != null)
            {
                // if domain is given, check that the name exists under the domain.
                // this will throw exceptions if needed.
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName, domain);
                nameIndex = holder.nameIndex;
            } else
            {
                // domain not given. check the name can be uniquely identified.
                // this will throw exceptions if needed.
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
                nameIndex = holder.nameIndex;
                // A negative domain index means the subscriber has no domain, so domain stays null
                // in the result.
                if (holder.domainIndex >= 0)
                {
                    // we have a domain index. get the domain name from index
                    // this will enable returning the correct domain name value.
                    domain = getDomainName(holder.domainIndex);
                }
            }

            SubscriberData sub = new SubscriberData();
            sub.name = subscriberName;
            sub.domain = domain;

            con = conPool.get();

            // When mappings is null or has no IP entries, all IPv6 mappings of the subscriber are
            // removed.
            if (mappings != null && mappings.hasIpMappings())
                internalDeleteMappingsByNameAndIPV6Mappings(con, sub, nameIndex, subscriberName, mappings);
            else
                internalDeleteAllIPV6MappingsAndFillDetails(con, sub, nameIndex);
            if (getSEList)
                internalGetSEList(con, sub, nameIndex);
            // The commit runs only after the deletes and the SE list read, so they take effect
            // together. On an SQLException the commit is never reached, and null is returned
            // instead of the subscriber data.
            con.commit();
            return sub;
        } catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return null;
        } finally
        {
            safeClose(null, null, con);
            locker.unlock(subscriberName);
        }
    }

    /**
     * Deletes the mappings of a subscriber specified by name.
     * If IP, tunneled IP or community mappings are provided, deletes those mappings
     * belonging to the specified subscriber.
     * Otherwise deletes all IP, IPv6, tunneled IP and community mappings
     * belonging to the specified subscriber.
     * Additionally, if getSEList is true, retrieves the list of SEs that are currently
     * holding the subscriber.
     */
    private SubscriberData deleteMappingsByName(String domain, String subscriberName,
                                                SubscriberMappingsData mappings, boolean getSEList)
            throws DomainNotFoundException, SubscriberDoesNotExistException, VpnDoesNotExistException
    {
        lock(subscriberName);
        SmDbConnection con = null;
        try
        {
            int nameIndex = -1;
            if (domain != null)
            {
                // if domain is given, check that the name exists under the domain.
                // this will throw exceptions if needed.
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName, domain);
                nameIndex = holder.nameIndex;
            } else
            {
                // domain not given. check the name can be uniquely identified.
                // this will throw exceptions if needed.
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
                nameIndex = holder.nameIndex;
                if (holder.domainIndex >= 0)
                {
                    // we have a domain index. get the domain name from index
                    // this will enable returning the correct domain name value.
                    domain = getDomainName(holder.domainIndex);
                }
            }

            SubscriberData sub = new SubscriberData();
            sub.name = subscriberName;
            sub.domain = domain;

            con = conPool.get();

            // mappings must not be null on this path; unlike the IPv6 variant, it is dereferenced
            // without a check. Passing mappings with no IP, tunneled IP or community entries
            // deletes every mapping type the subscriber has.
            if (mappings.hasIpMappings() || mappings.hasTunneledIpMappings() || mappings.hasCommunities())
            {
                // VPN names are turned into indices within the subscriber's resolved domain before
                // the delete uses them.
                mappings.vpnIds = getVpnIndices(con, domain, mappings.vpns);
                mappings.communityVpnIds = getVpnIndices(con, domain, mappings.communityVpns);

                internalDeleteMappingsByNameAndMappings(con, sub, nameIndex, subscriberName, mappings);
            } else
            {
                internalDeleteAllIpMappingsAndFillDetails(con, sub, nameIndex);
                internalDeleteAllIPV6MappingsAndFillDetails(con, sub, nameIndex);
                internalDeleteAllTunnedledIpMappingsAndFillDetails(con, sub, nameIndex);
                internalDeleteAllCommunitiesAndFillDetails(con, sub, nameIndex);
            }
            if (getSEList)
            {
                internalGetSEList(con, sub, nameIndex);
            }
            con.commit();
            return sub;
        } catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return null;
        } finally
        {
            safeClose(null, null, con);
            locker.unlock(subscriberName);
        }
    }

    /**
     * Finds the subscriber that owns the given mappings, then deletes those mappings under that
     * subscriber's lock. Throws SubscriberMappingException when no IP, tunneled IP or community is
     * given.
     */
    private SubscriberData deleteMappingsByMappings(SubscriberMappingsData mappings, boolean getSEList)
            throws SubscriberMappingException, SubscriberDoesNotExistException, VpnDoesNotExistException
    {
        SmDbConnection con = null;
        ResultSet rs = null;
        String name = null;

        try
        {
            con = conPool.get();
            boolean found = false;
            if (mappings.ips != null && mappings.ips.length > 0)
            {
                // Only the first entry of each array is used to find the subscriber. If more than
                // one kind of mapping is given, each later lookup replaces rs, so communities win
                // over tunneled IPs, and tunneled IPs win over plain IPs. All the given mappings
                // are still passed on to the delete.
                found = true;
                // find name and domain for the ip specified
                IpRange range = IpRange.createFromSignificantBits(mappings.ips[0], (byte) mappings.significantBits[0]);
                if (supportIPRanges)
                {
                    rs = con.getNameAndDomainByIPRange(range.getMinIpAddr(), range.getMaxIpAddr());
                } else
                {
                    DBUtilities.checkIPRangeToBeAnIPAddress(range);
                    rs = con.getNameAndDomainByIPAddress(range.getIpAddr());
                }
            }
            if (mappings.tunneledIps != null && mappings.tunneledIps.length > 0)
            {
                found = true;

                // VPN names are resolved without a domain here, because the owning subscriber is
                // not known yet.
                mappings.vpnIds = getVpnIndices(con, null, mappings.vpns);

                IpRange range = IpRange.createFromSignificantBits(mappings.tunneledIps[0], (byte) mappings.tunneledSignificantBits[0]);
                // find name and domain for the ip / tunnel specified
                if (supportIPRanges)
                {
                    // A community value of -1L marks a tunneled IP that has no community.
                    if (mappings.communitiesOfTunneledIps[0] != -1L)
                        rs = con.getNameAndDomainByTunneledIPRangeOfCommunity(range.getMinIpAddr(), range.getMaxIpAddr(), mappings.vpnIds[0]);
                    else
                        rs = con.getNameAndDomainByTunneledIPRange(range.getMinIpAddr(), range.getMaxIpAddr(), mappings.vpnIds[0]);
                } else
                {
                    // Without range support, a tunneled IP tied to a community cannot be looked
                    // up, so it is reported as no matching subscriber.
                    if (mappings.communitiesOfTunneledIps[0] != -1L)
                    {
                        //not supported
                        throw new SubscriberDoesNotExistException("Could not find subscriber that matches the provided mappings");
                    } else
                    {
                        DBUtilities.checkTunneledIPRangeToBeAnIPAddress(range);
                        rs = con.getNameAndDomainByTunneledIPAddress(range.getIpAddr(), mappings.vpnIds[0]);
                    }
                }
            }
            if (mappings.communities != null && mappings.communities.length > 0)
            {
                found = true;

                mappings.communityVpnIds = getVpnIndices(con, null, mappings.communityVpns);

                // find name and domain for the community specified
                rs = con.getNameAndDomainByCommunity(mappings.communities[0], mappings.communityVpnIds[0]);
            }
            if (!found)
                throw new SubscriberMappingException("Either ips or tunnel IDs or communities must be specified");

            String domain = null;

            int nameIndex = -1;
            // rs is always assigned here, because found is set only in branches that also run a
            // lookup.
            if (!rs.next())
            {
                // no subscriber matches the mappings
                throw new SubscriberDoesNotExistException("Could not find subscriber that matches the provided mappings");
            } else
            {
                nameIndex = rs.getInt(1);
                name = rs.getString(2);
                short domainIndex = rs.getShort(3);
                sanityCheckNameDomainIndex(name, nameIndex, domainIndex);
                if (domainIndex >= 0)
                    domain = getDomainName(domainIndex);
            }
            // A second matching row is only logged. The subscriber from the first row is the one
            // whose mappings are deleted.
            if (rs.next())
                logcat.warn("deleteMappingsByMappings:: 2 results in the set");
            SubscriberData sub = new SubscriberData();
            sub.name = name;
            sub.domain = domain;

            // lock the name so we won't have concurrent access
            lock(name);
            internalDeleteMappingsByNameAndMappings(con, sub, nameIndex, name, mappings);
            if (getSEList)
                internalGetSEList(con, sub, nameIndex);

            con.commit();
            return sub;
        } catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return null;
        } finally
        {
            safeClose(rs, null, con);
            if (name != null)
                locker.unlock(name);
        }
    }

    /**
     * IPv6 counterpart of deleteMappingsByMappings. Only the first address and prefix are used to
     * find the owner.
     */
    private SubscriberData deleteIPV6MappingsByMappings(SubscriberMappingsData mappings, boolean getSEList)
            throws SubscriberMappingException, SubscriberDoesNotExistException
    {
        SmDbConnection con = null;
        ResultSet rs = null;
        String name = null;

        try
        {
            con = conPool.get();
            boolean found = false;
            if (mappings.ips != null && mappings.ips.length > 0)
            {
                found = true;
                // find name and domain for the ip specified
                DBUtilities.checkIPRangeToBeAnIPV6Address(mappings.ips[0], (byte) mappings.prefix[0]);
                rs = con.getNameAndDomainByIPV6Address(mappings.ips[0], (byte) mappings.prefix[0]);
            }

            if (!found)
                throw new SubscriberMappingException("IPV6 Address must be specified");

            String domain = null;

            int nameIndex = -1;
            if (!rs.next())
            {
                // no subscriber matches the mappings
                throw new SubscriberDoesNotExistException("Could not find subscriber that matches the provided mappings");
            } else
            {
                nameIndex = rs.getInt(1);
                name = rs.getString(2);
                short domainIndex = rs.getShort(3);
                sanityCheckNameDomainIndex(name, nameIndex, domainIndex);
                if (domainIndex >= 0)
                    domain = getDomainName(domainIndex);
            }
            if (rs.next())
                logcat.warn("deleteMappingsByMappings:: 2 results in the set");
            SubscriberData sub = new SubscriberData();
            sub.name = name;
            sub.domain = domain;

            // lock the name so we won't have concurrent access
            lock(name);
            internalDeleteIPV6MappingsByNameAndMappings(con, sub, nameIndex, name, mappings);
            if (getSEList)
                internalGetSEList(con, sub, nameIndex);

            con.commit();
            return sub;
        } catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return null;
        } finally
        {
            safeClose(rs, null, con);
            if (name != null)
                locker.unlock(name);
        }
    }


    /**
     * Both the name and the address list are required; there is no lookup by mappings for expiry
     * deletes. The SE list is never fetched on this path.
     */
    public SubscriberData deleteMappingsIfExpired(String domain, String subscriberName, long[] ips,
                                                  int[] numsOfSignificantBits, long leaseThreshold)
            throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException
    {
        if (subscriberName != null && ips != null)
            return deleteMappingsIfExpiredByName(domain, subscriberName, ips,
                    numsOfSignificantBits, leaseThreshold, false);
        else
            throw new IllegalArgumentException("Mappings and name must be specified");
    }

    public SubscriberData deleteMappingsIfExpiredIPV6(String domain, String subscriberName, long[] ips,
                                                  short[] prefix, long leaseThreshold)
            throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException
    {
        if (subscriberName != null && ips != null)
            return deleteMappingsIfExpiredByNameIPV6(domain, subscriberName, ips,
                    leaseThreshold, false, prefix);
        else
            throw new IllegalArgumentException("IP Mappings and name must be specified");
    }

    private SubscriberData deleteMappingsIfExpiredByName(String domain, String subscriberName, long[] ips,
                                                         int[] numsOfSignificantBits, long leaseThreshold, boolean getSEList)
            throws DomainNotFoundException, SubscriberDoesNotExistException
    {
        // lock the name so we won't have concurrent access

        lock(subscriberName);
        SmDbConnection con = null;
        try
        {
            int nameIndex = -1;
            if (domain != null)
            {
                // if domain is given, check that the name exists under the domain.
                // this will throw exceptions if needed.
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName, domain);
                nameIndex = holder.nameIndex;
            } else
            {
                // domain not given. check the name can be uniquely identified.
                // this will throw exceptions if needed.
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
                nameIndex = holder.nameIndex;
                if (holder.domainIndex >= 0)
                {
                    // we have a domain index. get the domain name from index
                    // this will enable returning the correct domain name value.
                    domain = getDomainName(holder.domainIndex);
                }
            }

            SubscriberData sub = new SubscriberData();
            sub.name = subscriberName;
            sub.domain = domain;

            con = conPool.get();

            internalDeleteIPRangesIfExpiredByNameAndRanges(con, sub, nameIndex, ips, numsOfSignificantBits, leaseThreshold);
            if (getSEList)
                internalGetSEList(con, sub, nameIndex);
            con.commit();
            return sub;
        } catch (SQLException ex)
        {
            // The failure is reported and null is returned. No commit has been issued for this
            // connection.
            reportSQLException(ex);
            return null;
        } finally
        {
            safeClose(null, null, con);
            locker.unlock(subscriberName);
        }
    }

    private SubscriberData deleteMappingsIfExpiredByNameIPV6(String domain, String subscriberName, long[] ips,
                                                         long leaseThreshold, boolean getSEList, short[] prefix)
            throws DomainNotFoundException, SubscriberDoesNotExistException
    {
        // lock the name so we won't have concurrent access

        lock(subscriberName);
        SmDbConnection con = null;
        try
        {
            int nameIndex = -1;
            if (domain != null)
            {
                // if domain is given, check that the name exists under the domain.
                // this will throw exceptions if needed.
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName, domain);
                nameIndex = holder.nameIndex;
            } else
            {
                // domain not given. check the name can be uniquely identified.
                // this will throw exceptions if needed.
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
                nameIndex = holder.nameIndex;
                if (holder.domainIndex >= 0)
                {
                    // we have a domain index. get the domain name from index
                    // this will enable returning the correct domain name value.
                    domain = getDomainName(holder.domainIndex);
                }
            }

            SubscriberData sub = new SubscriberData();
            sub.name = subscriberName;
            sub.domain = domain;

            con = conPool.get();

            internalDeleteIPV6RangesIfExpiredByNameAndRanges(con, sub, nameIndex, ips, prefix, leaseThreshold);
            if (getSEList)
                internalGetSEList(con, sub, nameIndex);
            con.commit();
            return sub;
        } catch (SQLException ex)
        {
            reportSQLException(ex);
            return null;
        } finally
        {
            safeClose(null, null, con);
            locker.unlock(subscriberName);
        }
    }

    /**
     * Deletes only those given addresses whose lease is past leaseThreshold and that belong to
     * nameIndex. The addresses actually removed are recorded in sub.removedMappings.
     */
    private void internalDeleteIPRangesIfExpiredByNameAndRanges(SmDbConnection con, SubscriberData sub, int nameIndex,
                                                                long[] ips, int[] numsOfSignificantBits, long leaseThreshold)
            throws SQLException
    {
        if (ips != null && ips.length > 0)
        {
            // numsOfSignificantBits must have at least as many entries as ips. The two are read by
            // the same index.
            if (ips.length == 1)
            {
                // No need to perform batch execution
                IpRange range = IpRange.createFromSignificantBits(ips[0], (byte) numsOfSignificantBits[0]);
                int updateCount = 0;
                if (supportIPRanges)
                    updateCount = con.deleteIPRangeIfExpired(range.getIpAddr(), range.getMaxIpAddr(), nameIndex, leaseThreshold);
                else
                {
                    DBUtilities.checkIPRangeToBeAnIPAddress(range);
                    updateCount = con.deleteIPAddressIfExpired(range.getIpAddr(), nameIndex, leaseThreshold);
                }

                // -2: executed successfully, row count unknown
                if (updateCount == 1 || updateCount == -2)
                {
                    // The single-entry path stores the caller's own arrays, while the batch path
                    // builds new ones entry by entry.
                    sub.removedMappings.ips = ips;
                    sub.removedMappings.significantBits = numsOfSignificantBits;
                }
            } else
            {
                // Use batch execution
                IpRange[] ranges = new IpRange[ips.length];

                for (int i = 0; i < ips.length; i++)
                {
                    ranges[i] = IpRange.createFromSignificantBits(ips[i], (byte) numsOfSignificantBits[i]);
                    if (supportIPRanges)
                        con.addBatchDeleteIPRangeIfExpired(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr(), nameIndex, leaseThreshold);
                    else
                    {
                        DBUtilities.checkIPRangeToBeAnIPAddress(ranges[i]);
                        con.addBatchDeleteIPAddressIfExpired(ranges[i].getIpAddr(), nameIndex, leaseThreshold);
                    }
                }

                // The batch must be executed with the same flavour it was filled with, so the same
                // supportIPRanges flag picks both.
                int[] updateCounts = supportIPRanges ? con.executeDeleteIPRangeBatch() : con.executeDeleteIPAddressBatch();

                // For each successfully updated IP/significantBits add it to the result
                for (int i = 0; i < updateCounts.length; i++)
                {
                    // Only 1 and -2 count as removed. A count of 0, or Statement.EXECUTE_FAILED
                    // (-3), leaves that entry out. The address and its bit count are appended
                    // together so the two removed arrays stay parallel.
                    if (updateCounts[i] == 1 || updateCounts[i] == -2)
                    {
                        sub.removedMappings.ips =
                                ArrayUtilities.appendToArray(ips[i], sub.removedMappings.ips);

                        sub.removedMappings.significantBits =
                                ArrayUtilities.appendToArray(numsOfSignificantBits[i], sub.removedMappings.significantBits);
                    }
                }
            }
            // The timestamp is updated whenever addresses were given, even if none of them had
            // expired.
            con.updateLastUpdateTimestamp(nameIndex, System.currentTimeMillis());
        }
    }

    /**
     * IPv6 counterpart of the expiry delete. prefix must have at least as many entries as ips.
     */
    private void internalDeleteIPV6RangesIfExpiredByNameAndRanges(SmDbConnection con, SubscriberData sub, int nameIndex,
                                                                long[] ips, short[] prefix, long leaseThreshold)
            throws SQLException
    {
        if (ips != null && ips.length > 0)
        {
            if (ips.length == 1)
            {
                // No need to perform batch execution
                IpRange range = new IpRange(ips[0], prefix[0]);
                int updateCount = 0;
                DBUtilities.checkIPRangeToBeAnIPV6Address(range.getIpAddr(), range.getIPV6Prefix());
                updateCount = con.deleteIPV6AddressIfExpired(range.getIpAddr(), nameIndex, leaseThreshold, range.getIPV6Prefix());
                // -2: executed successfully, row count unknown
                if (updateCount == 1 || updateCount == -2)
                {
                    sub.removedMappings.ips = ips;
                    sub.removedMappings.prefix = prefix;
                }
            } else
            {
                // Use batch execution
                IpRange[] ranges = new IpRange[ips.length];

                for (int i = 0; i < ips.length; i++)
                {
                    ranges[i] = new IpRange(ips[i], prefix[i]);
                    DBUtilities.checkIPRangeToBeAnIPV6Address(ranges[i].getIpAddr(), ranges[i].getIPV6Prefix());
                    con.addBatchDeleteIPV6AddressIfExpired(ranges[i].getIpAddr(), nameIndex, leaseThreshold, ranges[i].getIPV6Prefix());
                }

                int[] updateCounts =  con.executeDeleteIPV6AddressIfExpiredBatch();

                // For each successfully updated IP/Prefix add it to the result
                for (int i = 0; i < updateCounts.length; i++)
                {
                    // As in the IPv4 path, the address and its prefix are appended together so the
                    // removed arrays stay parallel.
                    if (updateCounts[i] == 1 || updateCounts[i] == -2)
                    {
                        sub.removedMappings.ips =
                                ArrayUtilities.appendToArray(ips[i], sub.removedMappings.ips);

                        sub.removedMappings.prefix =
                                ArrayUtilities.appendToArray(prefix[i], sub.removedMappings.prefix);
                    }
                }
            }
            // The timestamp is updated whenever addresses were given, even if none of them were
            // removed.
            con.updateLastUpdateTimestamp(nameIndex, System.currentTimeMillis());
        }
    }

    public SubscriberData deleteMappings(String domain, String subscriberName, long[] ips, int[] numsOfSignificantBits)
            throws SubscriberDoesNotExistException, DomainNotFoundException, SubscriberMappingException, VpnDoesNotExistException
    {
        String[] vpns = null;
        long[] tunnIps = null;
        int[] tunnSigbits = null;

        // Tunneled IPs, VPNs and communities are all null here, so only plain IP mappings are
        // considered.
        return deleteMappings(domain, subscriberName, ips, numsOfSignificantBits, tunnIps, tunnSigbits, vpns, null, null);
    }

    public SubscriberData deleteMappings(String domain, String subscriberName, long[] ips,
                                         int[] numsOfSignificantBits, long[] tunnIps, int[] tunnNumsOfSignificantBits,
                                         String[] vpns, long[] communities, String[] commVpns)
            throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException, VpnDoesNotExistException
    {
        return deleteMappings(domain, subscriberName,
                              new SubscriberMappingsData(
                                      ips, numsOfSignificantBits, null, tunnIps, tunnNumsOfSignificantBits,
                                      vpns, communities, commVpns));
    }

    public SubscriberData deleteMappings(String domain, String subscriberName, SubscriberMappingsData mappings)
            throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException, VpnDoesNotExistException
    {
        // A name always takes precedence. The mappings then only narrow down what is deleted for
        // that name, and are not used to find the subscriber.
        if (subscriberName != null)
            return deleteMappingsByName(domain, subscriberName, mappings, false);
        else if (mappings.hasMappings())
            return deleteMappingsByMappings(mappings, false);
        else
            throw new IllegalArgumentException("Either mappings or name must be specified");
    }

    public SubscriberData deleteIPV6Mappings(String domain, String subscriberName, SubscriberMappingsData mappings)
            throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException
    {
        // With a name, null mappings mean deleting all IPv6 mappings of that subscriber.
        if (subscriberName != null)
            return deleteIPV6MappingsByName(domain, subscriberName, mappings, false);
        else if (mappings.hasIpMappings())
            return deleteIPV6MappingsByMappings(mappings, false);
        else
            throw new IllegalArgumentException("Either mappings or name must be specified");
    }

    public SubscriberData deleteMappingsAndGetSEList(String domain, String subscriberName,
                                                     long[] ips, int[] numsOfSignificantBits)
            throws SubscriberDoesNotExistException, DomainNotFoundException, SubscriberMappingException, VpnDoesNotExistException

    {
        String[] vpns = null;
        long[] tunnIps = null;
        int[] tunnSigbits = null;
        return deleteMappingsAndGetSEList(domain, subscriberName, ips, numsOfSignificantBits, tunnIps, tunnSigbits, vpns, null, null);
    }

    public SubscriberData deleteMappingsAndGetSEList(String domain, String subscriberName,
                                                     long[] ips, int[] sigbits,
                                                     long[] tunnIps, int[] tunSigbits, String[] vpns,
                                                     long[] community, String[] commVpns)
            throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException, VpnDoesNotExistException
    {
        return deleteMappingsAndGetSEList(domain, subscriberName,
                           new SubscriberMappingsData(ips, sigbits, null, tunnIps, tunSigbits, vpns, community, commVpns));
    }

    public SubscriberData deleteMappingsAndGetSEList(String domain, String name,
                                                     SubscriberMappingsData mappings)
            throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException, VpnDoesNotExistException
    {
        if (name != null)
            return deleteMappingsByName(domain, name, mappings, useSELists);
        else if (mappings.isIP())
            return deleteMappingsByMappings(mappings, useSELists);
        else
            throw new IllegalArgumentException("Either mappings or name must be specified");
    }

    public SubscriberData deleteMappingsIfExpiredAndGetSEList(String domain, String name,
                                                              long[] ips, int[] numsOfSignificantBits, long leaseThreshold)
            throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException
    {
        // Like deleteMappingsIfExpired, except that the SE list is fetched whenever useSELists is
        // set.
        if (name != null && ips != null)
            return deleteMappingsIfExpiredByName(domain, name, ips, numsOfSignificantBits, leaseThreshold, useSELists);
        else
            throw new IllegalArgumentException("Mappings and name must be specified");
    }

}
