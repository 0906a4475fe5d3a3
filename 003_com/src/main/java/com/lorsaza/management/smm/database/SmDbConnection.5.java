package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.BgpLabel;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Every method fills the parameters of one shared statement field and then runs it. Filling and
 * running must therefore happen with no other call on the same statement in between. Each field
 * must also be prepared before the first method that uses it is called.
 */
public class SmDbConnection implements DbConnectionInterface {
    // EASY QUERY STATEMENTS
    private PreparedStatement deleteAllIPAddressesStatement;
    private PreparedStatement deleteAllTunneledIPAddressesStatement;
    private PreparedStatement getNumberOfTunneledIpAddressesStatement;
    private PreparedStatement pullByIPAddressStatement;
    private PreparedStatement pullByIPV6AddressStatement;
    private PreparedStatement deleteIPAddressIfExpiredStatement;
    private PreparedStatement deleteIPV6AddressIfExpiredStatement;
    private PreparedStatement deleteIPAddressStatement;
    private PreparedStatement deleteIPV6AddressStatement;
    private PreparedStatement updateIPAddressLeaseStatement;
    private PreparedStatement updateIPV6AddressLeaseStatement;
    private PreparedStatement deleteIPAddressByRowStatement;
    private PreparedStatement deleteIPV6AddressByRowStatement;
    private PreparedStatement getAllIPAddressesForDeleteStatement;
    private PreparedStatement getAllIPV6AddressesForDeleteStatement;
    private PreparedStatement getNameAndDomainByTunneledIPAddressStatement;
    private PreparedStatement getNameAndDomainByIPAddressStatement;
    private PreparedStatement getNameAndDomainByIPV6AddressStatement;
    private PreparedStatement getIPAddressesCongestionsStatement;
    private PreparedStatement getIPV6AddressesCongestionsStatement;

    private PreparedStatement getBgpLabelsByNameStatement;
    private PreparedStatement getBgpLabelByRowIdStatement;
    private PreparedStatement getBgpLabelByBgpRangeAndRdStatement;
    private PreparedStatement getVpnByPEAndLabelStatement;
    private PreparedStatement getVpnByBgpRangeStatement;
    private PreparedStatement insertBgpLabelStatement;
    private PreparedStatement deleteByRowStatement;
    private PreparedStatement deleteByNameStatement;
    private PreparedStatement getNameAndDomainByBgpLabelStatement;
    private PreparedStatement getVpnNameAndDomainByIndex;
    private PreparedStatement getAllTunnelIDsStatement;
    private PreparedStatement deleteCollidingTunnelIDsStatement;
    private PreparedStatement insertTunnelIDStatement;
    private PreparedStatement deleteAllTunnelIDsStatement;
    private PreparedStatement pullByTunnelIDStatement;
    private PreparedStatement deleteTunnelIDStatement;
    private PreparedStatement getAllTunnelIDsForDeleteStatement;
    private PreparedStatement deleteTunnelIDByRowStatement;

    // all IP addresses
    public int deleteIPAddressesByRow(byte row[]) throws SQLException {
        deleteIPAddressByRowStatement.setBytes(1, row);
        return executeUpdate(deleteIPAddressByRowStatement);
    }

    /**
     * This fills the same statement that deleteIPAddressesByRow runs. The batch is only sent by
     * executeDeleteIPAddressesByRowBatch, which passes this same statement.
     */
    public void addBatchDeleteIPAddressesByRow(byte row[]) throws SQLException {
        deleteIPAddressByRowStatement.setBytes(1, row);
        addBatch(deleteIPAddressByRowStatement);
    }

    public int[] executeDeleteIPAddressesByRowBatch() throws SQLException {
        return executeBatch(deleteIPAddressByRowStatement);
    }

    // all IPv6 addresses
    public int deleteIPV6AddressesByRow(byte row[]) throws SQLException {
        deleteIPV6AddressByRowStatement.setBytes(1, row);
        return executeUpdate(deleteIPV6AddressByRowStatement);
    }

    /**
     * Shares its statement with deleteIPV6AddressesByRow. The batch is sent only through
     * executeDeleteIPV6AddressesByRowBatch.
     */
    public void addBatchDeleteIPV6AddressesByRow(byte row[]) throws SQLException {
        deleteIPV6AddressByRowStatement.setBytes(1, row);
        addBatch(deleteIPV6AddressByRowStatement);
    }

    public int[] executeDeleteIPV6AddressesByRowBatch() throws SQLException {
        return executeBatch(deleteIPV6AddressByRowStatement);
    }

    // ip address congestion related
    public ResultSet getIPV6AddressCongestions(long ip, short prefixLen) throws SQLException {
        getIPV6AddressesCongestionsStatement.setLong(1, ip);
        // The short is cast to byte, which keeps only the low 8 bits. A prefix length of 64 is
        // bound as 64, but 128 is bound as -128.
        getIPV6AddressesCongestionsStatement.setByte(2, (byte) prefixLen);
        return executeQuery(getIPV6AddressesCongestionsStatement);
    }

    /**
     * The IPv4 form takes a single long and no prefix length. The IPv6 form below also binds a
     * prefix length.
     */
    public ResultSet getIPAddressCongestions(long ip) throws SQLException {
        getIPAddressesCongestionsStatement.setLong(1, ip);
        return executeQuery(getIPAddressesCongestionsStatement);
    }

    // delete all
    public int deleteAllIPAddresses(int name_key) throws SQLException {
        deleteAllIPAddressesStatement.setInt(1, name_key);
        return executeUpdate(deleteAllIPAddressesStatement);
    }

    /**
     * This binds only the name key. Which rows count as tunneled is left to the statement itself.
     */
    public int deleteAllTunneledIPAddresses(int name_key) throws SQLException {
        deleteAllTunneledIPAddressesStatement.setInt(1, name_key);
        return executeUpdate(deleteAllTunneledIPAddressesStatement);
    }

    // get number of tunneled IP addresses
    public ResultSet getNumberOfTunneledIpAddresses() throws SQLException{
        return executeQuery(getNumberOfTunneledIpAddressesStatement);
    }

    public ResultSet pullFromIPs(long ipAddress) throws SQLException {
        pullByIPAddressStatement.setLong(1, ipAddress);
        return executeQuery(pullByIPAddressStatement);
    }

    /**
     * Element i is bound at parameter i + 1. A two-element array fills parameters 1 and 2, so the
     * array length must match the statement's placeholder count. An empty array binds nothing.
     */
    public ResultSet pullFromIPv6s(long []ipAddress) throws SQLException {
        for (int i = 0; i < ipAddress.length; i++)
        {
            pullByIPV6AddressStatement.setLong(i + 1, ipAddress[i]);
        }

        return executeQuery(pullByIPV6AddressStatement);
    }

    // delete ipaddress if the lease has expired.
    private final void fillDeleteIPAddressIfExpiredStatement(long ip, int vpnIndex, long leaseThreshold) throws SQLException {
        deleteIPAddressIfExpiredStatement.setLong(1, ip);
        deleteIPAddressIfExpiredStatement.setInt(2, vpnIndex);
        // leaseThreshold is milliseconds since the epoch, converted to a Timestamp for the
        // comparison parameter.
        deleteIPAddressIfExpiredStatement.setTimestamp(3, new Timestamp(leaseThreshold));
    }

    private final void fillDeleteIPV6AddressIfExpiredStatement(long ip, int vpnIndex, long leaseThreshold, byte prefixLen) throws SQLException {
        deleteIPV6AddressIfExpiredStatement.setLong(1, ip);
        deleteIPV6AddressIfExpiredStatement.setInt(2, vpnIndex);
        // leaseThreshold is milliseconds since the epoch, as Timestamp(long) expects. A value of
        // 1000 is one second after the epoch.
        deleteIPV6AddressIfExpiredStatement.setTimestamp(3, new Timestamp(leaseThreshold));
        deleteIPV6AddressIfExpiredStatement.setByte(4, prefixLen);
    }

    public int deleteIPAddressIfExpired(long ip, int vpnIndex, long leaseThreshold) throws SQLException {
        fillDeleteIPAddressIfExpiredStatement(ip, vpnIndex, leaseThreshold);
        return executeUpdate(deleteIPAddressIfExpiredStatement);
    }

    public int deleteIPV6AddressIfExpired(long ip, int vpnIndex, long leaseThreshold, byte prefixLen) throws SQLException {
        fillDeleteIPV6AddressIfExpiredStatement(ip, vpnIndex, leaseThreshold, prefixLen);
        return executeUpdate(deleteIPV6AddressIfExpiredStatement);
    }

    /**
     * Uses the same fill step as the single delete, so a batched entry binds exactly the
     * parameters the single call would.
     */
    public void addBatchDeleteIPAddressIfExpired(long ip, int vpnIndex, long leaseThreshold) throws SQLException {
        fillDeleteIPAddressIfExpiredStatement(ip, vpnIndex, leaseThreshold);
        addBatch(deleteIPAddressIfExpiredStatement);
    }

    public void addBatchDeleteIPV6AddressIfExpired(long ip, int vpnIndex, long leaseThreshold, byte prefixLen) throws SQLException {
        fillDeleteIPV6AddressIfExpiredStatement(ip, vpnIndex, leaseThreshold, prefixLen);
        addBatch(deleteIPV6AddressIfExpiredStatement);
    }

    private final void fillDeleteIPAddressStatement(long ip, int vpnIndex) throws SQLException {
        deleteIPAddressStatement.setLong(1, ip);
        deleteIPAddressStatement.setInt(2, vpnIndex);
    }

    /**
     * The order is address, then VPN index. addBatchDeleteIPAddress fills the statement the same
     * way through the shared fill method.
     */
    public int deleteIPAddress(long ip, int vpnIndex) throws SQLException {
        fillDeleteIPAddressStatement(ip, vpnIndex);
        return executeUpdate(deleteIPAddressStatement);
    }

    public void addBatchDeleteIPAddress(long ip, int vpnIndex) throws SQLException {
        fillDeleteIPAddressStatement(ip, vpnIndex);
        addBatch(deleteIPAddressStatement);
    }

    /**
     * Flushes whatever addBatchDeleteIPAddress queued on this statement. The int array follows the
     * shape of the batch.
     */
    public int[] executeDeleteIPAddressBatch() throws SQLException {
        return executeBatch(deleteIPAddressStatement);
    }

    public int[] executeDeleteIPAddressIfExpiredBatch() throws SQLException {
        return executeBatch(deleteIPAddressIfExpiredStatement);
    }

    public int[] executeDeleteIPV6AddressIfExpiredBatch() throws SQLException {
        return executeBatch(deleteIPV6AddressIfExpiredStatement);
    }

    /**
     * The order here is address, prefix length, VPN index. deleteIPV6AddressIfExpired instead uses
     * address, VPN index, threshold, prefix length, so arguments cannot be copied between the two
     * unchanged.
     */
    private final void fillDeleteIPV6AddressStatement(long ipAddr64, byte prefix_len, int vpn_index) throws SQLException {
        deleteIPV6AddressStatement.setLong(1, ipAddr64);
        deleteIPV6AddressStatement.setByte(2, prefix_len);
        deleteIPV6AddressStatement.setInt(3, vpn_index);
    }

    public int deleteIPV6Address(long ipAddr64, byte prefix_len, int vpn_index) throws SQLException {
        fillDeleteIPV6AddressStatement(ipAddr64, prefix_len, vpn_index);
        return executeUpdate(deleteIPV6AddressStatement);
    }

    public void addBatchDeleteIPV6Address(long ipAddr64, byte prefix_len, int vpn_index) throws SQLException {
        fillDeleteIPV6AddressStatement(ipAddr64, prefix_len, vpn_index);
        addBatch(deleteIPV6AddressStatement);
    }

    public int[] executeDeleteIPV6AddressBatch() throws SQLException {
        return executeBatch(deleteIPV6AddressStatement);
    }

    /**
     * name_key is handed to executeIndexQuery together with the statement rather than bound here.
     */
    public ResultSet getAllIPAddressesForDelete(int name_key) throws SQLException {
        return executeIndexQuery(getAllIPAddressesForDeleteStatement, name_key);
    }

    public ResultSet getAllIPV6AddressesForDelete(int name_key) throws SQLException {
        return executeIndexQuery(getAllIPV6AddressesForDeleteStatement, name_key);
    }

    public ResultSet getNameAndDomainByTunneledIPAddress(long ipAddress, int vpnIndex) throws SQLException {
        getNameAndDomainByTunneledIPAddressStatement.setLong(1, ipAddress);
        getNameAndDomainByTunneledIPAddressStatement.setInt(2, vpnIndex);
        return executeQuery(getNameAndDomainByTunneledIPAddressStatement);
    }

    public ResultSet getNameAndDomainByIPAddress(long ipAddress) throws SQLException {
        getNameAndDomainByIPAddressStatement.setLong(1, ipAddress);
        return executeQuery(getNameAndDomainByIPAddressStatement);
    }

    /**
     * The address is a single long here, unlike pullFromIPv6s, which binds one long per array
     * element.
     */
    public ResultSet getNameAndDomainByIPV6Address(long ipAddress, byte prefix_len) throws SQLException {
        getNameAndDomainByIPV6AddressStatement.setLong(1, ipAddress);
        getNameAndDomainByIPV6AddressStatement.setByte(2, prefix_len);
        return executeQuery(getNameAndDomainByIPV6AddressStatement);
    }

    // a negative lease is stored as NULL
    private final void fillUpdateIPAddressLeaseStatement(long ipAddress, long lease) throws SQLException {
        // Only negative leases become NULL. A lease of 0 is stored as a real timestamp at the
        // epoch, not as NULL.
        if(lease >= 0) {
            updateIPAddressLeaseStatement.setTimestamp(1, new Timestamp(lease));
        } else {
            updateIPAddressLeaseStatement.setNull(1, Types.TIMESTAMP);
        }
        updateIPAddressLeaseStatement.setLong(2, ipAddress);
    }

    /**
     * This is the single-call form of the lease update. The batched form uses the same fill step
     * and sends it through executeUpdateIPAddressLeaseBatch.
     */
    public int updateIPAddressLease(long ipAddress, long lease) throws SQLException {
        fillUpdateIPAddressLeaseStatement(ipAddress, lease);
        return executeUpdate(updateIPAddressLeaseStatement);
    }

    public void addBatchUpdateIPAddressLease(long ipAddress, long lease) throws SQLException {
        fillUpdateIPAddressLeaseStatement(ipAddress, lease);
        addBatch(updateIPAddressLeaseStatement);
    }

    public int[] executeUpdateIPAddressLeaseBatch() throws SQLException {
        return executeBatch(updateIPAddressLeaseStatement);
    }

    private final void fillUpdateIPV6AddressLeaseStatement(long ipAddress, byte prefix_len, long lease) throws SQLException {
        // Same NULL rule as the IPv4 lease. Here the parameter order is lease, address, prefix
        // length, which differs from the IPv6 delete statements.
        if(lease >= 0) {
            updateIPV6AddressLeaseStatement.setTimestamp(1, new Timestamp(lease));
        } else {
            updateIPV6AddressLeaseStatement.setNull(1, Types.TIMESTAMP);
        }
        updateIPV6AddressLeaseStatement.setLong(2, ipAddress);
        updateIPV6AddressLeaseStatement.setByte(3, prefix_len);
    }

    public int updateIPV6AddressLease(long ipAddress, byte prefix_len, long lease) throws SQLException {
        fillUpdateIPV6AddressLeaseStatement(ipAddress, prefix_len, lease);
        return executeUpdate(updateIPV6AddressLeaseStatement);
    }

    public void addBatchUpdateIPV6AddressLease(long ipAddress, byte prefix_len, long lease) throws SQLException {
        fillUpdateIPV6AddressLeaseStatement(ipAddress, prefix_len, lease);
        addBatch(updateIPV6AddressLeaseStatement);
    }

    public int[] executeUpdateIPV6AddressLeaseBatch() throws SQLException {
        return executeBatch(updateIPV6AddressLeaseStatement);
    }

    public ResultSet getBgpLabelsByName(int name_key) throws SQLException {
        getBgpLabelsByNameStatement.setInt(1, name_key);
        return executeQuery(getBgpLabelsByNameStatement);
    }

    public ResultSet getBgpLabelByRowId(byte []rowId) throws SQLException {
        getBgpLabelByRowIdStatement.setBytes(1, rowId);
        return executeQuery(getBgpLabelByRowIdStatement);
    }

    /**
     * The order is low bound, high bound, RD. Swapping the two bounds changes which rows the range
     * matches.
     */
    public ResultSet getBgpLabelByBgpRangeAndRd(long lowBgpIp, long highBgpIp, long RD) throws SQLException {
        getBgpLabelByBgpRangeAndRdStatement.setLong(1, lowBgpIp);
        getBgpLabelByBgpRangeAndRdStatement.setLong(2, highBgpIp);
        getBgpLabelByBgpRangeAndRdStatement.setLong(3, RD);
        return executeQuery(getBgpLabelByBgpRangeAndRdStatement);
    }

    public ResultSet getVpnByPEAndLabel(long PE, int label) throws SQLException {
        getVpnByPEAndLabelStatement.setLong(1, PE);
        getVpnByPEAndLabelStatement.setInt(2, label);
        return executeQuery(getVpnByPEAndLabelStatement);
    }

    /**
     * The third argument, logBgpIp, is bound as the low end of the range and highBgpIp as the high
     * end, after the PE and the VPN ID.
     */
    public ResultSet getVpnByBgpRange(long PE, long vpnId, long logBgpIp, long highBgpIp) throws SQLException {
        getVpnByBgpRangeStatement.setLong(1, PE);
        getVpnByBgpRangeStatement.setLong(2, vpnId);
        getVpnByBgpRangeStatement.setLong(3, logBgpIp);
        getVpnByBgpRangeStatement.setLong(4, highBgpIp);
        return executeQuery(getVpnByBgpRangeStatement);
    }

    private void fillInsertBgpLabelStatement(BgpLabel bgpLabel, int name_key) throws SQLException {
        insertBgpLabelStatement.setLong(1, bgpLabel.getPEIp());
        insertBgpLabelStatement.setLong(2, bgpLabel.getVpnId());

        // getBgpIpRange() and getRD() are only called when a label is present, so an unlabeled
        // BgpLabel need not carry a range or an RD. Such a row stores a NULL label with range and
        // RD all 0.
        if (bgpLabel.getLabel() != null) {
            // getLabel() returns a boxed value, and setInt unboxes it. The null check above keeps
            // that unboxing from throwing.
            insertBgpLabelStatement.setInt(3, bgpLabel.getLabel());
            insertBgpLabelStatement.setLong(4, bgpLabel.getBgpIpRange().getMinIpAddr());
            insertBgpLabelStatement.setLong(5, bgpLabel.getBgpIpRange().getMaxIpAddr());
            insertBgpLabelStatement.setLong(6, bgpLabel.getRD());
        } else {
            insertBgpLabelStatement.setNull(3, Types.INTEGER);
            insertBgpLabelStatement.setLong(4, 0);
            insertBgpLabelStatement.setLong(5, 0);
            insertBgpLabelStatement.setLong(6, 0);
        }
        // The name key goes into parameter 7 in both branches, so it is written even when the
        // label is NULL.
        insertBgpLabelStatement.setInt(7, name_key);
    }

    public int insertBgpLabel(BgpLabel bgpLabel, int name_key) throws SQLException {
        fillInsertBgpLabelStatement(bgpLabel, name_key);
        return executeUpdate(insertBgpLabelStatement);
    }

    public void addBatchInsertBgpLabel(BgpLabel bgpLabel, int name_key) throws SQLException {
        fillInsertBgpLabelStatement(bgpLabel, name_key);
        addBatch(insertBgpLabelStatement);
    }

    public int[] executeInsertBgpLabelBatch() throws SQLException {
        return executeBatch(insertBgpLabelStatement);
    }

    /**
     * Row-based delete for BGP labels. The batched form shares this statement and is sent by
     * executeDeleteBgpLabelByRowBatch.
     */
    public int deleteBgpLabelByRow(byte[] rowid) throws SQLException {
        deleteByRowStatement.setBytes(1, rowid);
        return executeUpdate(deleteByRowStatement);
    }

    public void addBatchDeleteBgpLabelByRow(byte[] rowid) throws SQLException {
        deleteByRowStatement.setBytes(1, rowid);
        addBatch(deleteByRowStatement);
    }

    public int[] executeDeleteBgpLabelByRowBatch() throws SQLException {
        return executeBatch(deleteByRowStatement);
    }

    public int deleteBgpLabelsByName(int name_key) throws SQLException {
        deleteByNameStatement.setInt(1, name_key);
        return executeUpdate(deleteByNameStatement);
    }

    /**
     * Only the PE address and the VPN ID are bound. The label, range and RD of the passed BgpLabel
     * play no part in this lookup.
     */
    public ResultSet getNameAndDomainByBgpLabel(BgpLabel bgpLabel) throws SQLException {
        getNameAndDomainByBgpLabelStatement.setLong(1, bgpLabel.getPEIp());
        getNameAndDomainByBgpLabelStatement.setLong(2, bgpLabel.getVpnId());
        return executeQuery(getNameAndDomainByBgpLabelStatement);
    }

    public ResultSet getVpnNameAndDomainByIndex(int name_key) throws SQLException {
        getVpnNameAndDomainByIndex.setInt(1, name_key);
        return executeQuery(getVpnNameAndDomainByIndex);
    }

    /**
     * Only the tunnel ID is bound here, with no name key. This differs from deleteTunnelID, which
     * binds both the tunnel ID and the name key.
     */
    public int deleteCollidingTunnelIDs(int tunnelID) throws SQLException {
        deleteCollidingTunnelIDsStatement.setInt(1, tunnelID);
        return executeUpdate(deleteCollidingTunnelIDsStatement);
    }

    public void addBatchDeleteCollidingTunnelIDs(int tunnelID) throws SQLException {
        deleteCollidingTunnelIDsStatement.setInt(1, tunnelID);
        addBatch(deleteCollidingTunnelIDsStatement);
    }

    public int[] executeDeleteCollidingTunnelIDsBatch() throws SQLException {
        return executeBatch(deleteCollidingTunnelIDsStatement);
    }

    public ResultSet getAllTunnelIDs(int name_key) throws SQLException {
        return executeIndexQuery(getAllTunnelIDsStatement, name_key);
    }

    /**
     * The order is tunnel ID, then name key. deleteTunnelID fills its statement in the same order.
     */
    private void fillInsertTunnelIDStatement(int tunnelID, int name_key) throws SQLException {
        insertTunnelIDStatement.setInt(1, tunnelID);
        insertTunnelIDStatement.setInt(2, name_key);
    }

    public int insertTunnelID(int tunnelID, int name_key) throws SQLException {
        fillInsertTunnelIDStatement(tunnelID, name_key);
        return executeUpdate(insertTunnelIDStatement);
    }

    public void addBatchInsertTunnelID(int tunnelID, int name_key) throws SQLException {
        fillInsertTunnelIDStatement(tunnelID, name_key);
        addBatch(insertTunnelIDStatement);
    }

    public int[] executeInsertTunnelIDBatch() throws SQLException {
        return executeBatch(insertTunnelIDStatement);
    }

    public int deleteAllTunnelIDs(int name_key) throws SQLException {
        deleteAllTunnelIDsStatement.setInt(1, name_key);
        return executeUpdate(deleteAllTunnelIDsStatement);
    }

    public ResultSet pullFromTunnelIDs(int tunnelID) throws SQLException {
        pullByTunnelIDStatement.setInt(1, tunnelID);
        return executeQuery(pullByTunnelIDStatement);
    }

    /**
     * The order is tunnel ID, then name key, matching the insert statement's parameter order.
     */
    private final void fillDeleteTunnelIDStatement (int tunnelID, int name_key) throws SQLException {
        deleteTunnelIDStatement.setInt(1, tunnelID);
        deleteTunnelIDStatement.setInt(2, name_key);
    }

    public int deleteTunnelID (int tunnelID, int name_key) throws SQLException {
        fillDeleteTunnelIDStatement(tunnelID, name_key);
        return executeUpdate(deleteTunnelIDStatement);
    }

    public void addBatchDeleteTunnelID(int tunnelID, int name_key) throws SQLException  {
        fillDeleteTunnelIDStatement(tunnelID, name_key);
        addBatch(deleteTunnelIDStatement);
    }

    public int[] executeDeleteTunnelIDBatch() throws SQLException {
        return executeBatch(deleteTunnelIDStatement);
    }

    public ResultSet getAllTunnelIDsForDelete(int name_key) throws SQLException {
        return executeIndexQuery(getAllTunnelIDsForDeleteStatement, name_key);
    }

    private final void fillDeleteTunnelIDByRowStatement(byte[] rowid) throws SQLException {
        deleteTunnelIDByRowStatement.setBytes(1, rowid);
    }
    /**
     * Uses the same row binding as the other row-based deletes: the raw row bytes go into
     * parameter 1.
     */
    public int deleteTunnelIDByRow(byte[] rowid) throws SQLException {
        fillDeleteTunnelIDByRowStatement(rowid);
        return executeUpdate(deleteTunnelIDByRowStatement);
    }
}
