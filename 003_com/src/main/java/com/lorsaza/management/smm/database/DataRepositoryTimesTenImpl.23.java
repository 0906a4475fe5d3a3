package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/*
 * This class implements the TimesTen controller
 * 
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface

{

    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

    // Ip ranges only supported for IPv4 addresses
    static boolean supportIPRanges = false;

    // Holds a tunneled IpRange together with its vpn and community
    static class TunneledIpRangeHolder {
        protected IpRange range;
        protected int vpnId;
        protected String vpnName;
        /**
         * -1 is kept when a holder is built without a community.
         */
        protected long community = -1;
        TunneledIpRangeHolder(IpRange r, int index, String name) {
            range = r;
            vpnId = index;
            vpnName = name;
        }
        TunneledIpRangeHolder(IpRange r, int index, String name,long comm) {
            this(r,index,name);
            community = comm;
        }
        
        public String toString() {
            // Printed as the range followed by '@' and the vpn name.
            return range.toString()+ '@' +vpnName ;
        }
    }

 
    /** helper function for fetching subscriber's IP mappings
     * @param con TimesTen connection facade
     * @param sub subscriber name, domain and notification data to be filled
     * @param nameIndex subscriber nameIndex
     * @throws SQLException
     */
    private void internalGetAllIPRanges(SmDbConnection con, SubscriberData sub, int nameIndex) throws SQLException {
        ResultSet rs = null;
        try {
            if (supportIPRanges) {
                rs = con.getAllIPRanges(nameIndex);
                LinkedList<Long> ipList = new LinkedList<Long>();
                LinkedList<Integer> sigbitsList = new LinkedList<Integer>();
                LinkedList<Long> leasesList = new LinkedList<Long>();
                while (rs.next()) {
                    long lowIP = rs.getLong(1);
                    long highIP = rs.getLong(2);
                    Timestamp lease_ts = rs.getTimestamp(3);
                    IpRange r = IpRange.createFromLowHigh(lowIP, highIP);
                    long ip = r.getIpAddr();
                    int sigbits = r.getNumOfSignificantBits();
                    long lease = -1;
                    // A null lease timestamp becomes -1, marking a mapping with no lease.
                    // Otherwise the lease is kept as epoch milliseconds.
                    if (lease_ts != null) {
                        lease = lease_ts.getTime();
                    }
                    ipList.add(new Long(ip));
                    sigbitsList.add(new Integer(sigbits));
                    leasesList.add(new Long(lease));
                }
                int size = ipList.size();
                // When no rows are returned, the mappings arrays are left as they were. Otherwise
                // ips, significantBits and leases are parallel arrays where index i describes one
                // mapping.
                if (size > 0) {
                    sub.mappings.ips = ArrayUtilities.convertLongListToLongArray(ipList);
                    sub.mappings.significantBits = ArrayUtilities.convertIntegerListToIntArray(sigbitsList);
                    sub.mappings.leases = ArrayUtilities.convertLongListToLongArray(leasesList);
                }
            } else {
                rs = con.getAllIPAddresses(nameIndex);
                LinkedList<Long> ipList = new LinkedList<Long>();
                LinkedList<Long> leasesList = new LinkedList<Long>();
                while (rs.next()) {
                    long ip = rs.getLong(1);
                    Timestamp lease_ts = rs.getTimestamp(2);
                    // -1 marks a missing lease. A present one is kept as epoch milliseconds from
                    // Timestamp.getTime().
                    long lease = -1;
                    if (lease_ts != null) {
                        lease = lease_ts.getTime();
                    }
                    ipList.add(new Long(ip));
                    leasesList.add(new Long(lease));
                }
                int size = ipList.size();
                if (size > 0) {
                    sub.mappings.ips = ArrayUtilities.convertLongListToLongArray(ipList);
                    // Address mode stores only single hosts, so every entry gets 32 significant
                    // bits. This keeps significantBits the same length as ips and leases.
                    sub.mappings.significantBits = new int[size];
                    // For example, 3 address rows give significantBits {32, 32, 32}.
                    Arrays.fill(sub.mappings.significantBits, 32);
                    sub.mappings.leases = ArrayUtilities.convertLongListToLongArray(leasesList);
                }
            }
        } finally {
            // The result set is closed in finally, so it is released even when reading a row
            // throws.
            safeClose(rs, null, null);
        }
    }


    /** helper function for fetching subscriber's IPv6 mappings
     * @param con TimesTen connection facade
     * @param sub subscriber name, domain and notification data to be filled
     * @param nameIndex subscriber nameIndex
     * @throws SQLException
     */
    private void internalGetAllIPV6Ranges(SmDbConnection con, SubscriberData sub, int nameIndex) throws SQLException {
        ResultSet rs = null;
        try {
            rs = con.getAllIPV6Addresses(nameIndex);
            LinkedList<Long> ipList = new LinkedList<Long>();
            LinkedList<Short> prefixList = new LinkedList<Short>();
            LinkedList<Long> leasesList = new LinkedList<Long>();
            while (rs.next()) {
                long ip = rs.getLong(1);
                // The prefix column is read as a signed byte and widened to short. prefixList
                // stays aligned by index with ipList and leasesList.
                short prefix = (short) rs.getByte(2);
                Timestamp lease_ts = rs.getTimestamp(3);
                long lease = -1;
                if (lease_ts != null) {
                    lease = lease_ts.getTime();
                }
                ipList.add(new Long(ip));
                leasesList.add(new Long(lease));
                prefixList.add(Short.valueOf(prefix));
            }
            int size = ipList.size();
            // When no rows are returned, the IPv6 mapping fields are left untouched. Otherwise
            // ips, prefix and leases are parallel by index.
            if (size > 0) {
                sub.mappings.ips = ArrayUtilities.convertLongListToLongArray(ipList);
                sub.mappings.prefix = ArrayUtilities.convertShortListToShortArray(prefixList);
                sub.mappings.leases = ArrayUtilities.convertLongListToLongArray(leasesList);
                // prefixCount mirrors the number of rows read and is narrowed to short.
                sub.mappings.prefixCount = (short) size;
            }
        } finally {
            safeClose(rs, null, null);
        }
    }


    /** helper function for fetching subscriber's SE list in case some should be excluded 
     * @param con TimesTen connection facade
     * @param sub subscriber name, domain and notification data to be filled
     * @param nameIndex SE name index of subscriber (same as subscriber name index)
     * @param excludeSeName the name of the SE to be excluded
     * @return true if excludeSeName is in the subscriber's SE list, else false
     * @throws SQLException
     */
    private boolean internalGetSEList(SmDbConnection con, SubscriberData sub, int nameIndex, String excludeSeName) throws SQLException {
        ResultSet rs = null;
        boolean seExist = false;
        try {
            short excludeSeIndex = getSEIndex(excludeSeName, false);
            short excludePreviousSeIndex = getSEPreviousIndex(excludeSeName, false);
            rs = con.getSEList(nameIndex);
            LinkedList<String> seList = new LinkedList<String>();
            while (rs.next()) {
                short seIndex = rs.getShort(1);
                // A stored row matches the excluded SE under either its current or its previous
                // index. Such rows are left out of selist and only reported through the return
                // value.
                if ((excludeSeIndex == seIndex) || (excludePreviousSeIndex == seIndex)) {
                    seExist = true;
                    continue;
                }
                String se = getSEName(seIndex);
                seList.add(se);
            }
            int size = seList.size();
            // An empty result leaves selist unchanged instead of setting an empty array.
            if (size > 0) {
                sub.selist = seList.toArray(new String[size]);
            }
        } finally {
            safeClose(rs, null, null);
        }
        return seExist;
    }



    /** helper function for fetching subscriber's SE list
     * @param con TimesTen connection facade
     * @param sub subscriber name, domain and notification data to be filled
     * @param nameIndex SE name index of subscriber (same as subscriber name index)
     * @throws SQLException
     *
     */
    private void internalGetSEList(SmDbConnection con, SubscriberData sub, int nameIndex) throws SQLException {
        ResultSet rs = null;
        try {
            rs = con.getSEList(nameIndex);
            LinkedList<String> seList = new LinkedList<String>();
            while (rs.next()) {
                short seIndex = rs.getShort(1);
                String se = getSEName(seIndex);
                seList.add(se);
            }
            int size = seList.size();
            // With no SE rows, selist is not touched.
            if (size > 0) {
                sub.selist = seList.toArray(new String[size]);
            }
        } finally {
            safeClose(rs, null, null);
        }
    }


    /** function for deleting collision of IPs based on if ranges or addresses are supported
     * 
     * @param con TimesTen connection facade
     * @param ips array of endpoints of IPs to be deleted
     * @param sigbits array of sigbits defining the IPs prefixes to be deleted 
     */
    private void deleteCollidingIPRanges(SmDbConnection con, long[] ips, int sigbits[]) throws SQLException 
    {
        IpRange[] ranges = IPUtilities.createIpRanges(ips, sigbits);
        if (ranges != null && ranges.length > 0) {
            // One range is deleted with a direct statement, and two or more are batched and run
            // once. Both branches must use the same storage mode so one call never mixes range and
            // address tables.
            if (ranges.length == 1) {
                if (supportIPRanges) {
                    con.deleteCollidingIPRanges(ranges[0].getMinIpAddr(), ranges[0].getMaxIpAddr());
                } else  {
                    // In address mode only getIpAddr() is sent to the delete. The check runs
                    // first, before any statement for this range is issued.
                    DBUtilities.checkIPRangeToBeAnIPAddress(ranges[0]);
                    con.deleteCollidingIPAddresses(ranges[0].getIpAddr());
                } 
            } else {
                for (int i = 0; i < ranges.length; i++) {
                    if (supportIPRanges) {
                        con.addBatchDeleteCollidingIPRanges(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr());
                    } else {
                        // Each range is checked before it is added to the batch, so checks run in
                        // input order ahead of the single batch execution.
                        DBUtilities.checkIPRangeToBeAnIPAddress(ranges[i]);
                        con.addBatchDeleteCollidingIPAddresses(ranges[i].getIpAddr());
                    }
                }
                if (supportIPRanges) {
                    con.executeDeleteCollidingIPRangesBatch();
                } else {
                    con.executeDeleteCollidingIPAddressesBatch();
                }
            }
        }
    }


    /** function for deleting collision of IPv6 mappings
     * @param con TimesTen connection facade 
     * @param ips array of ips to be deleted
     * @param prefix array of bits representing prefixes of ips to be deleted
     */
    private void deleteCollidingIPV6Ranges(SmDbConnection con, long[] ips, short prefix[]) throws SQLException {
        if (ips != null && ips.length > 0) {
            if (ips.length == 1) {
                // The prefix is narrowed to a byte for both the check and the delete. ips and
                // prefix must be the same length and aligned by index.
                DBUtilities.checkIPRangeToBeAnIPV6Address(ips[0], (byte)prefix[0]);
                con.deleteCollidingIPV6Addresses(ips[0], (byte)prefix[0]);
            } else {
                // Entry i of ips goes with prefix[i]. Two or more entries are batched and then
                // executed once.
                for (int i = 0; i < ips.length; i++) {
                    DBUtilities.checkIPRangeToBeAnIPV6Address(ips[i], (byte)prefix[i]);
                    con.addBatchDeleteCollidingIPV6Addresses(ips[i], (byte)prefix[i]);
                }
                con.executeDeleteCollidingIPV6AddressesBatch();
            }
        }
    }


    /** helper function for deleting collisions of tunneled IPs
     * @param con TimesTen connection facade
     * @param tunnIps tunneled IPs to be deleted
     * @param tunnSigbits tunneled IPs prefixes (represented in significant bits) to be deleted
     * @param vpnIds vpnIndexes of the tunneled IPs to be deleted
     * @throws SQLException
     */
    private void deleteCollidingTunneledIPRanges(SmDbConnection con, long[] tunnIps, int tunnSigbits[], int[] vpnIds) throws SQLException {
        IpRange[] tunneledIps = IPUtilities.createIpRanges(tunnIps, tunnSigbits);
        if (tunneledIps != null && tunneledIps.length > 0) {
            if (tunneledIps.length == 1) {
                if (supportIPRanges) {
                    // vpnIds is indexed in step with the ranges built from tunnIps and
                    // tunnSigbits. It must have at least as many entries, in the same order.
                    con.deleteCollidingTunneledIPRanges(tunneledIps[0].getMinIpAddr(), tunneledIps[0].getMaxIpAddr(), vpnIds[0]);
                } else {
                    DBUtilities.checkTunneledIPRangeToBeAnIPAddress(tunneledIps[0]);
                    con.deleteCollidingTunneledIPAddresses(tunneledIps[0].getIpAddr(), vpnIds[0]); 
                }
            } else {
                // Entry i of the ranges goes with vpnIds[i]. Exactly one entry goes straight to a
                // delete; two or more go through the batch, which runs once after the loop.
                for (int i = 0; i < tunneledIps.length; i++) {
                    if (supportIPRanges) {
                        con.addBatchDeleteCollidingTunneledIPRanges(tunneledIps[i].getMinIpAddr(), tunneledIps[i].getMaxIpAddr(), vpnIds[i]);
                    } else {
                        DBUtilities.checkTunneledIPRangeToBeAnIPAddress(tunneledIps[i]);
                        con.addBatchDeleteCollidingTunneledIPAddresses(tunneledIps[i].getIpAddr(), vpnIds[i]);
                    }
                }
                if (supportIPRanges) {
                    con.executeDeleteCollidingTunneledIPRangesBatch();                    
                } else {
                    con.executeDeleteCollidingTunneledIPAddressesBatch();
                }
            }
        }
    }


    /** function for deleting subscriber's IP mappings and fetching his/hers details in case they are already deleted
     *  depending on function internal layer supports IP ranges or IP addresses.
     *  use this function only if assumed Collision exists,
     *  deletes and returns the mappings received.
     * @param con TimesTen connection facade
     * @param ips IPs to be delted
     * @param sigbits IPs prefixes (represented in significant bits) to be deleted
     * @return list of subscribers whose IPs have been deleted
     * @throws SQLException
     */
    private SubscriberData[] deleteCollidingIPMappingsAndGetCollisions(SmDbConnection con, long[] ips, int sigbits[]) throws SQLException
    {
        // Picks the range or single-address implementation from the shared storage mode. Both
        // return null when nothing collided.
        if (supportIPRanges) {
            return deleteCollidingIPRangesAndGetCollisions(con, ips, sigbits);
        } else {
            return deleteCollidingIPAddressesAndGetCollisions(con, ips, sigbits);
        }
    }
    
    
    /** function for deleting subscriber's IP mappings and fetching his/hers details in case they are already deleted.
     * Assumes TimesTen supports IP ranges.
     * use only if assumed Collision exists.
     * deletes and returns the mappings received.
     * @param con TimesTen connection facade
     * @param ips IPs to be delted
     * @param sigbits IPs prefixes (represented in significant bits) to be deleted
     * @return list of subscribers whose IPs have been deleted
     * @throws SQLException
     */
    private SubscriberData[] deleteCollidingIPRangesAndGetCollisions(SmDbConnection con, long[] ips, int sigbits[]) throws SQLException 
    {
        ResultSet rs = null;
        ResultSet rs1 = null;
        try {
            IpRange[] ranges = IPUtilities.createIpRanges(ips, sigbits);
            if (ranges != null && ranges.length > 0) {
                LinkedList<SubscriberData> subsList = new LinkedList<SubscriberData>();
                LinkedList<byte[]> rowsList = new LinkedList<byte[]>();
                LinkedList<Integer> nameIndexList = new LinkedList<Integer>();
                SubscriberData sub = null; 
                for (int i=0; i<ranges.length; i++) {
                    rs = con.getIPRangeCongestions(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr());
                    while (rs.next()) {
                        sub = new SubscriberData();
                        byte[] rowid = rs.getBytes(1);
                        long lowIP = rs.getLong(2);
                        long highIP = rs.getLong(3);
                        IpRange removedRange = IpRange.createFromLowHigh(lowIP,highIP);
                        int nameIndex = rs.getInt(4);
                        nameIndexList.add(new Integer(nameIndex));
                        // rowid and nameIndex are recorded for every congestion row, even when the
                        // subscriber name lookup below finds nothing. Only found subscribers are
                        // added to subsList.
                        rowsList.add(rowid);
                        rs1 = con.getSubscriberNameByIndex(nameIndex);
                        if(rs1.next()) {
                            String name = rs1.getString(1);
                            short domainIndex = rs1.getShort(2);
                            // Only the first name row is used. Any extra row for the same index is
                            // just logged.
                            if (rs1.next()) {
                                logcat.warn("deleteCollidingIPRangesAndGetCollisions:: more than a sinlge name on index " + nameIndex);
                            }
                            // The name and domain index are checked before the domain name is
                            // looked up and copied into the result.
                            sanityCheckNameDomainIndex(name, nameIndex, domainIndex);
                            String domain = getDomainName(domainIndex);
                            sub.name = name;
                            sub.domain = domain;
                            sub.removedMappings.ips = new long[] {removedRange.getMinIpAddr()};
                            sub.removedMappings.significantBits = new int[] {removedRange.getNumOfSignificantBits()};
                            subsList.add(sub);
                        } else {
                            logcat.error("deleteCollidingIPRangesAndGetCollisions:: could not find subscriber for index " + nameIndex);
                        }                        
                    }
                }
                // When no owning subscriber was found, this returns null rather than an empty
                // array, and no rows are deleted. Callers must handle null.
                if (subsList.size() <= 0) {
                    return null;
                }
                if (subsList.size() == 1) {
                    int updateCount = con.deleteIPRangesByRow(rowsList.get(0));
                    if (updateCount != 1) {
                        logcat.warn("deleteCollidingIPRangesAndGetCollisions:: could not delete by rowid " + rowsList.get(0));
                    }
                } else {
                    Iterator<byte[]> iter = rowsList.iterator();
                    while(iter.hasNext()) {
                        con.addBatchDeleteIPRangesByRow(iter.next());
                    }
                    int[] updateCounts = con.executeDeleteIPRangesByRowBatch();
                    for (int i=0; i<updateCounts.length; i++) {
                        // A batch count of -2 is JDBC's Statement.SUCCESS_NO_INFO: the driver ran
                        // the row but gave no count, so it is treated as success. Counts line up
                        // with rowsList by index because rows were added to the batch in list
                        // order.
                        if (updateCounts[i] != 1 && updateCounts[i] != -2) {
                            logcat.warn("deleteCollidingIPRangesAndGetCollisions:: could not delete by rowid " + rowsList.get(i));
                        }
                    }
                }
                
                int nameIndexListSize = nameIndexList.size();
                for (int i=0; i<nameIndexListSize; i++) {
                    // Each recorded nameIndex gets its own current time, so a subscriber with
                    // several removed rows is stamped once per row.
                    con.updateLastUpdateTimestamp(nameIndexList.get(i), System.currentTimeMillis());
                }
                return subsList.toArray(new SubscriberData[subsList.size()]);
            } else {
                return null;
            }
        } finally  {
            safeClose(rs, null, null);
            safeClose(rs1, null, null);
        }
    }


    /** function for deleting subscriber's IP mappings and fetching his/hers details in case they are already deleted.
     * Assumes TimesTen supports IP addresses.
     * use only if assumed Collision exists.
     * deletes and returns the mappings received.
     * @param con
     * @param ips
     * @param sigbits
     * @return
     * @throws SQLException
     */
    private SubscriberData[] deleteCollidingIPAddressesAndGetCollisions(SmDbConnection con, long[] ips, int sigbits[]) throws SQLException 
    {
        ResultSet rs = null;
        ResultSet rs1 = null;
        try {
            IpRange[] ranges = IPUtilities.createIpRanges(ips, sigbits);
            if (ranges != null && ranges.length > 0) {
                LinkedList<SubscriberData> subsList = new LinkedList<SubscriberData>();
                LinkedList<byte[]> rowsList = new LinkedList<byte[]>();
                LinkedList<Integer> nameIndexList = new LinkedList<Integer>();
                SubscriberData sub = null; 
                for (int i=0; i<ranges.length; i++) {
                    DBUtilities.checkIPRangeToBeAnIPAddress(ranges[i]);
                    // Address mode looks up collisions by exact address only. The range is checked
                    // first so that only a single host reaches the query.
                    rs = con.getIPAddressCongestions(ranges[i].getIpAddr());
                    while (rs.next()) {
                        sub = new SubscriberData();
                        byte[] rowid = rs.getBytes(1);
                        long ip = rs.getLong(2);
                        int nameIndex = rs.getInt(3);
                        nameIndexList.add(new Integer(nameIndex));
                        rowsList.add(rowid);
                        rs1 = con.getSubscriberNameByIndex(nameIndex);
                        if(rs1.next()) {
                            String name = rs1.getString(1);
                            short domainIndex = rs1.getShort(2);
                            if (rs1.next()) {
                                logcat.warn("deleteCollidingIPAddressesAndGetCollisions:: more than a sinlge name on index " + nameIndex);
                            }
                            sanityCheckNameDomainIndex(name, nameIndex, domainIndex);
                            String domain = getDomainName(domainIndex);
                            sub.name = name;
                            sub.domain = domain;
                            sub.removedMappings.ips = new long[]{ip};
                            // An address-mode removal is always a single host, so it is reported
                            // with 32 significant bits.
                            sub.removedMappings.significantBits = new int[]{32};
                            subsList.add(sub);
                        } else {
                            logcat.error("deleteCollidingIPAddressesAndGetCollisions:: could not find subscriber for index " + nameIndex);
                        }                        
                    }
                }
                if (subsList.size() <= 0) {
                    return null;
                }
                if (subsList.size() == 1) {
                    int updateCount = con.deleteIPAddressesByRow(rowsList.get(0));
                    if (updateCount != 1) {
                        logcat.warn("deleteCollidingIPAddressesAndGetCollisions:: could not delete by rowid " + rowsList.get(0));
                    }
                } else {
                    Iterator<byte[]> iter = rowsList.iterator();
                    while(iter.hasNext()) {
                        con.addBatchDeleteIPAddressesByRow(iter.next());
                    }
                    int[] updateCounts = con.executeDeleteIPAddressesByRowBatch();
                    for (int i=0; i<updateCounts.length; i++) {
                        // -2 is Statement.SUCCESS_NO_INFO, so it counts as success.
                        // updateCounts[i] pairs with rowsList.get(i) because the batch was filled
                        // in list order.
                        if (updateCounts[i] != 1 && updateCounts[i] != -2) {
                            logcat.warn("deleteCollidingIPAddressesAndGetCollisions:: could not delete by rowid " + rowsList.get(i));
                        }
                    }
                }
                
                int nameIndexListSize = nameIndexList.size();
                for (int i=0; i<nameIndexListSize; i++) {
                    con.updateLastUpdateTimestamp(nameIndexList.get(i), System.currentTimeMillis());
                }
                return subsList.toArray(new SubscriberData[subsList.size()]);
            } else {
                return null;
            }
        } finally {
            safeClose(rs, null, null);
            safeClose(rs1, null, null);
        }
    }


    /** function for deleting subscriber's IPv6 mappings and fetching his/hers details in cast they are already deleted.
     * use only if assumed Collision exists.
     * deletes and returns the mappings received.
     * @param con TimesTen connection facade
     * @param ips
     * @param prefixes
     * @return list of subscribers whose IPs have been deleted
     * @throws SQLException
     */
    private SubscriberData[] deleteCollidingIPv6AddressesAndGetCollisions(SmDbConnection con, long[] ips, short[] prefixes) throws SQLException 
    {
        ResultSet rs = null;
        ResultSet rs1 = null;
        try {
            if (ips != null && ips.length > 0) {
                LinkedList<SubscriberData> subsList = new LinkedList<SubscriberData>();
                LinkedList<byte[]> rowsList = new LinkedList<byte[]>();
                LinkedList<Integer> nameIndexList = new LinkedList<Integer>();
                SubscriberData sub = null; 
                for (int i=0; i<ips.length; i++) {
                    // Each ip/prefix pair is checked before its congestion query runs. prefixes
                    // must have at least as many entries as ips.
                    DBUtilities.checkIPRangeToBeAnIPV6Address(ips[i], (byte)prefixes[i]);
                    rs = con.getIPV6AddressCongestions(ips[i], prefixes[i]);
                    while (rs.next()) {
                        sub = new SubscriberData();
                        byte[] rowid = rs.getBytes(1);
                        long ip = rs.getLong(2);
                        // The prefix column is read as a signed byte and widened to short to match
                        // removedMappings.prefix.
                        short prefix = (short)rs.getByte(3);
                        int nameIndex = rs.getInt(4);
                        nameIndexList.add(new Integer(nameIndex));
                        rowsList.add(rowid);
                        rs1 = con.getSubscriberNameByIndex(nameIndex);
                        if(rs1.next()) {
                            String name = rs1.getString(1);
                            short domainIndex = rs1.getShort(2);
                            if (rs1.next()) {
                                logcat.warn("deleteCollidingIPV6AddressesAndGetCollisions:: more than a sinlge name on index " + nameIndex);
                            }
                            sanityCheckNameDomainIndex(name, nameIndex, domainIndex);
                            String domain = getDomainName(domainIndex);
                            sub.name = name;
                            sub.domain = domain;
                            sub.removedMappings.ips = new long[]{ip};
                            sub.removedMappings.prefix = new short[]{prefix};
                            subsList.add(sub);
                        } else {
                            logcat.error("deleteCollidingIPV6AddressesAndGetCollisions:: could not find subscriber for index " + nameIndex);
                        }                        
                    }
                }
                if (subsList.size() <= 0) {
                    return null;
                }
                if (subsList.size() == 1) {
                    int updateCount = con.deleteIPV6AddressesByRow(rowsList.get(0));
                    if (updateCount != 1) {
                        logcat.warn("deleteCollidingIPV6AddressesAndGetCollisions:: could not delete by rowid " + rowsList.get(0));
                    }
                } else {
                    Iterator<byte[]> iter = rowsList.iterator();
                    while(iter.hasNext()) {
                        con.addBatchDeleteIPV6AddressesByRow(iter.next());
                    }
                    int[] updateCounts = con.executeDeleteIPAddressesByRowBatch();
                    for (int i=0; i<updateCounts.length; i++) {
                        // -2 is Statement.SUCCESS_NO_INFO and counts as success. Counts are read
                        // in the order rows were added to the batch.
                        if (updateCounts[i] != 1 && updateCounts[i] != -2) {
                            logcat.warn("deleteCollidingIPV6AddressesAndGetCollisions:: could not delete by rowid " + rowsList.get(i));
                        }
                    }
                }
                
                int nameIndexListSize = nameIndexList.size();
                for (int i=0; i<nameIndexListSize; i++) {
                    con.updateLastUpdateTimestamp(nameIndexList.get(i), System.currentTimeMillis());
                }
                return subsList.toArray(new SubscriberData[subsList.size()]);
            } else {
                return null;
            }
        } finally {
            safeClose(rs, null, null);
            safeClose(rs1, null, null);
        }
    }


    /** helper function for enquering subscriber's into the community table.
     * @param con TimesTen connection facade
     * @param communities array of community IDs to be enquered
     * @param vpnIds arrat of vpns matching communitiues array
     * @param nameIndex nameIndex of subscriber to enquer
     * @param subName
     * @throws SQLException
     */
    private void insertCommunities(SmDbConnection con, long[] communities, int[] vpnIds, int nameIndex, String subName) throws SQLException {
        if (communities != null && communities.length > 0) {
            // One community is inserted directly and its count is checked. Several are batched and
            // each count is checked separately. vpnIds must be aligned with communities.
            if (communities.length == 1) {
                int updateCount = 0;
                updateCount = con.insertCommunity(communities[0], vpnIds[0], nameIndex);
                // The detail passed to checkUpdateCount is "community-vpn", e.g. "5-3" for
                // community 5 in vpn 3.
                checkUpdateCount(updateCount, "insert","communities", subName, communities[0] + "-" + vpnIds[0] + "");
            } else {
                for (int i=0; i<communities.length; i++) {
                    con.addBatchInsertCommunity(communities[i], vpnIds[i], nameIndex);
                }
                int[] updateCounts = con.executeInsertCommunityBatch();
                for (int i=0; i<updateCounts.length; i++) {
                    checkUpdateCount(updateCounts[i],"insert","communities", subName, communities[i] + "-" + vpnIds[i] + "");
                }
            }
        }
    }


    /** 
     * @param con database connection
     * @param communities list of community ids
     * @param vpnIds list of vpn ids corresponding to communities list
     * @param vpnNames list of vpn names corresponding to communities list
     * @param rowIds list of ids of rows matching the given params. these are to be used for deletion.
     *               Should send a linked list which will receive the rowIds (filled by this function)
     * @return tunneled IPs belonging to requested communities and vpns
     * @throws SQLException
     */
    private TunneledIpRangesHolder getAllTunnelledIpRangesOfCommunity(SmDbConnection con, long[] communities, int[] vpnIds, String[] vpnNames, LinkedList rowIds) 
            throws SQLException 
    {
        // A null communities array gives null, while an empty array gives a holder with no ranges.
        // vpnIds and vpnNames must be at least as long as communities.
        if (communities == null) {
            return null;
        }
        ResultSet rs = null;
        try {
            LinkedList<TunneledIpRangeHolder> tunneledIps = new LinkedList<TunneledIpRangeHolder>();
            for (int i=0; i<communities.length; i++) {
                rs = con.getAllTunneledIpRangesOfCommunity(communities[i],vpnIds[i]);
                while (rs.next()) {
                    long lowIp = rs.getLong(1);
                    long highIp = rs.getLong(2);
                    byte[] row = rs.getBytes(3);
                    IpRange range = IpRange.createFromLowHigh(lowIp,highIp);
                    // Each holder carries the community and vpn that its query used. This lets
                    // callers tell ranges apart when several communities are requested.
                    tunneledIps.add(new TunneledIpRangeHolder(range,vpnIds[i],vpnNames[i],communities[i]));
                    if (rowIds != null) {
                        // Row ids are appended in the same order as the holders, so rowIds entry i
                        // belongs to range i of the returned holder. Passing null skips row id
                        // collection.
                        rowIds.add(row);
                    }
                }
            }
            TunneledIpRangeHolder[] hArr = tunneledIps.toArray(new TunneledIpRangeHolder[tunneledIps.size()]);
            return new TunneledIpRangesHolder(hArr);
        } finally {
            safeClose(rs, null, null);
        }
    }

}
