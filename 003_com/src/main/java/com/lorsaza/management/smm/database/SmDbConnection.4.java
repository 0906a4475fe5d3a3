package com.lorsaza.management.smm.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Holds one PreparedStatement per database operation. Each statement is an instance field reused
 * by every call, so a method must set all of its parameters before executing, or values left over
 * from an earlier call would be sent.
 */
public class SmDbConnection implements DbConnectionInterface {

	private PreparedStatement updateSENameStatement; 
	private PreparedStatement getSEListStatement; 
	private PreparedStatement insertSEStatement; 
	private PreparedStatement getLastRequestedSeTimestampStatement;
	private PreparedStatement updateLastRequestedSeTimestampStatement;
	private PreparedStatement deleteSEListStatement; 
	private PreparedStatement deleteSEStatement; 
	private PreparedStatement conditionalDeleteSEStatement; 
	private PreparedStatement deleteSubscribersBySEIndexStatement; 
	private PreparedStatement deleteGiaddrPropertiesForDeviceStatement; 
	private PreparedStatement getPropertyStatement; 
	private PreparedStatement getAllIPAddressesStatement;
	private PreparedStatement deleteCollidingIPAddressesStatement;
	private PreparedStatement insertIPAddressStatement;
	private PreparedStatement getAllIPV6AddressesStatement;
	private PreparedStatement deleteAllIPV6AddressesStatement;
	private PreparedStatement deleteCollidingIPV6AddressesStatement;
	private PreparedStatement insertIPV6AddressStatement;
	private PreparedStatement getAllIPRangesStatement;
	private PreparedStatement insertIPRangeStatement;
	private PreparedStatement updateIPRangeLeaseStatement;
	private PreparedStatement getIPRangeFirstCongestionStatement;
	private PreparedStatement getIPRangeCongestionsMaxStatement;
	private PreparedStatement getIPRangeCongestionsMinStatement;
	private PreparedStatement getIPRangeAllCongestionsStatement;
	private PreparedStatement deleteIPRangeCongestionsStatement;
	private PreparedStatement deleteIPRangeByRowIDStatement;
	private PreparedStatement deleteAllIPRangesStatement;
	private PreparedStatement pullByIPFromRangesStatement;
	private PreparedStatement deleteIPRangeStatement;
	private PreparedStatement deleteIPRangeIfExpiredStatement;
	private PreparedStatement getAllIPRangesForDeleteStatement;
	private PreparedStatement getNameAndDomainByIPRangeStatement;
	private PreparedStatement deleteTunneledIPAddressByRowStatement;
	private PreparedStatement getNameAndDomainByTunneledIPRangeStatement;
	private PreparedStatement getNameAndDomainByTunneledIPRangeOfCommunityStatement;
	private PreparedStatement deleteAllTunneledIPRangesStatement;
	private PreparedStatement getNumberOfTunneledIpRangesStatement;
	
	
	public int deleteAllPropertiesForDevice(long giaddr, short propertyID) throws SQLException {
		deleteGiaddrPropertiesForDeviceStatement.setLong(1,giaddr);
		deleteGiaddrPropertiesForDeviceStatement.setShort(2, propertyID);
		return executeUpdate(deleteGiaddrPropertiesForDeviceStatement);
	}
	
	public ResultSet getProperty(int propertyNameIndex, short domainIndex) throws SQLException {
		getPropertyStatement.setInt(1, propertyNameIndex);
		getPropertyStatement.setShort(2, domainIndex);
		return executeQuery(getPropertyStatement);
	}

	public ResultSet getSEList( int vpnIndex) throws SQLException {
		return executeIndexQuery(getSEListStatement, vpnIndex);
	}
	
	public ResultSet getLastRequestedSeTimestamp(short seIndex, int domainIndex) throws SQLException {
		// The domain is bound before the SE index, the reverse of the argument order; the update
		// and delete statements below follow the same domain-then-SE order.
		getLastRequestedSeTimestampStatement.setInt(1,domainIndex);
		getLastRequestedSeTimestampStatement.setShort(2, seIndex);
		return executeQuery(getLastRequestedSeTimestampStatement);
	}
	
	private void fillUpdateLastRequestedSEStatement(short seIndex, int domainIndex, long time) throws SQLException {
		updateLastRequestedSeTimestampStatement.setTimestamp(1, new Timestamp(time));
		updateLastRequestedSeTimestampStatement.setInt(2,domainIndex);
		updateLastRequestedSeTimestampStatement.setShort(3, seIndex);
	}
	
	public int updateLastRequestedSE(short seIndex, int domainIndex, long time) throws SQLException {
		fillUpdateLastRequestedSEStatement(seIndex,domainIndex,time);
		return executeUpdate(updateLastRequestedSeTimestampStatement);
	}
	
	private void fillInsertSEStatement(short seIndex, int domainIndex, Timestamp time) throws SQLException {
		insertSEStatement.setInt(1,domainIndex);
		insertSEStatement.setShort(2, seIndex);
		insertSEStatement.setTimestamp(3,time);
	}

	public int insertSE(short seIndex, int domainIndex, long time) throws SQLException {
		this.fillInsertSEStatement(seIndex, domainIndex,new Timestamp(time));
		return executeUpdate(insertSEStatement);
	}


	/**
	 * The single-row insert and the batch share insertSEStatement. JDBC copies the parameters into
	 * the batch at addBatch, so the next fill does not alter queued rows. Queued rows are sent
	 * only by executeInsertSEBatch.
	 */
	public void addBatchInsertSE(short seIndex, int domainIndex, long time) throws SQLException {
		fillInsertSEStatement(seIndex, domainIndex,new Timestamp(time));
		addBatch(insertSEStatement);
	}
	
	public int[] executeInsertSEBatch() throws SQLException {
		return executeBatch(insertSEStatement);
	}

	
	public int deleteAllSEs(int domainIndex) throws SQLException {
		deleteSEListStatement.setInt(1, domainIndex);
		return executeUpdate(deleteSEListStatement);
	}

	public int deleteSE(short seIndex, int domainIndex) throws SQLException {
		deleteSEStatement.setInt(1, domainIndex);
		deleteSEStatement.setShort(2, seIndex);
		return executeUpdate(deleteSEStatement);
	}

	/**
	 * The timestamp is bound third, after domain and SE index, as milliseconds since the epoch.
	 */
	public int conditionalDeleteSE(short seIndex, int domainIndex, long timestamp) throws SQLException {
		conditionalDeleteSEStatement.setInt(1, domainIndex);
		conditionalDeleteSEStatement.setShort(2, seIndex);
		conditionalDeleteSEStatement.setTimestamp(3, new Timestamp(timestamp));
		return executeUpdate(conditionalDeleteSEStatement);
	}

	public int deleteSubscribersBySEIndex(short seIndex) throws SQLException {
		// The short SE index is widened and bound as an int, unlike the other SE statements, which
		// use setShort.
		deleteSubscribersBySEIndexStatement.setInt(1,seIndex);
		return executeUpdate(deleteSubscribersBySEIndexStatement);
	}
	
	
	
	/**
	 * Matches on the SE index alone, with no domain, so every row with that index is renamed.
	 */
	public int updateSEName(String name, short seIndex)throws SQLException {
		updateSENameStatement.setString(1,name);
		updateSENameStatement.setShort(2,seIndex);
		return executeUpdate(updateSENameStatement);
	}
	

	public ResultSet getAllIPRanges(int domainIndex) throws SQLException {
		return executeIndexQuery(this.getAllIPRangesStatement, domainIndex);
	}
	
	private final void fillInsertIPRangeStatement(long lowerIP, long upperIP, long lease, int domainIndex)
	throws SQLException {
		insertIPRangeStatement.setLong(1, lowerIP);
		insertIPRangeStatement.setLong(2, upperIP);
		// A negative lease is stored as SQL NULL, meaning no lease. Zero or more is read as
		// milliseconds since the epoch, so 0 becomes the epoch itself rather than NULL.
		if ( lease >= 0  ) 
			insertIPRangeStatement.setTimestamp(3, new Timestamp(lease));
		else 
			insertIPRangeStatement.setNull(3, java.sql.Types.TIMESTAMP);
		insertIPRangeStatement.setInt(4, domainIndex);
	}

	public int insertIPRange(long lowerIP, long upperIP,
			long lease, int domainIndex) throws SQLException  {
		fillInsertIPRangeStatement(lowerIP,upperIP,lease,domainIndex);
		return executeUpdate(insertIPRangeStatement);
	}

	/**
	 * Shares insertIPRangeStatement with insertIPRange. Queued rows are sent only when
	 * executeInsertIPRangeBatch runs.
	 */
	public void addBatchInsertIPRange(long lowerIP, long upperIP,
			long lease, int domainIndex) throws SQLException {
		fillInsertIPRangeStatement(lowerIP,upperIP,lease,domainIndex);
		addBatch(insertIPRangeStatement);
	}

	public int[] executeInsertIPRangeBatch() throws SQLException {
		return executeBatch(insertIPRangeStatement);
	}
	
	private void fillDeleteCollidingIPRangesStatement(long lowerIP,long upperIP) throws SQLException {
		// The upper bound goes to parameter 1 and the lower bound to parameter 2, the reverse of
		// the argument order. Keep this in step with the SQL of the collision delete.
		deleteIPRangeCongestionsStatement.setLong(1,upperIP);
		deleteIPRangeCongestionsStatement.setLong(2,lowerIP);
	}
	
	public int deleteCollidingIPRanges(long lowerIP,long upperIP) throws SQLException {
		fillDeleteCollidingIPRangesStatement(lowerIP,upperIP);
		return executeUpdate(deleteIPRangeCongestionsStatement);
	}

	public void addBatchDeleteCollidingIPRanges(long lowerIP,long upperIP) throws SQLException {
		fillDeleteCollidingIPRangesStatement(lowerIP,upperIP);
		addBatch(deleteIPRangeCongestionsStatement);
	}
	
	public int[] executeDeleteCollidingIPRangesBatch() throws SQLException {
		return executeBatch(deleteIPRangeCongestionsStatement);
	}

// Delete IP Range In Db By Row ID	
	public int deleteIPRangesByRow(byte[] rowId) throws SQLException {
		deleteIPRangeByRowIDStatement.setBytes(1, rowId);
		return executeUpdate(deleteIPRangeByRowIDStatement);
	}
	
	public void addBatchDeleteIPRangesByRow(byte[] rowId) throws SQLException {
		deleteIPRangeByRowIDStatement.setBytes(1, rowId);
		addBatch(deleteIPRangeByRowIDStatement);
	}

	public int[] executeDeleteIPRangesByRowBatch() throws SQLException {
		return executeBatch(deleteIPRangeByRowIDStatement);
	}

	/**
	 * Looks up collisions for the range fromAddress..toAddress in three steps. The max and min
	 * lookups seed the bounds, and each falls back to fromAddress when it returns no row. The
	 * first-collision query then checks whether anything overlaps. Only if it does is the wider
	 * query run and its result returned.
	 */
	public ResultSet getIPRangeCongestions(long fromAddress, long toAddress)
	throws SQLException {
		getIPRangeCongestionsMaxStatement.setLong(1, fromAddress);
		ResultSet maxResult = executeQuery(getIPRangeCongestionsMaxStatement);
		long max = fromAddress;
		if (maxResult.next())
			max = maxResult.getLong(1);
		getIPRangeCongestionsMinStatement.setLong(1, fromAddress);
		maxResult = this.executeQuery(getIPRangeCongestionsMinStatement);
		long min = fromAddress;
		if (maxResult.next())
			min = maxResult.getLong(1);
		getIPRangeFirstCongestionStatement.setLong(1, max);
		getIPRangeFirstCongestionStatement.setLong(2, toAddress);
		getIPRangeFirstCongestionStatement.setLong(3, min);
		getIPRangeFirstCongestionStatement.setLong(4, toAddress);
		ResultSet firstCong = executeQuery(getIPRangeFirstCongestionStatement);
		// This loop runs its body at most once: the first row only proves that a collision exists.
		// The returned set comes from a separate query over a window that is 2 * maxRangeSize wide
		// on each side.
		while (firstCong.next()) {
			getIPRangeAllCongestionsStatement.setLong(1, toAddress);
			// Example with maxRangeSize = 1, fromAddress = 100 and toAddress = 110: the parameters
			// are 110, 108, 100 and 102.
			getIPRangeAllCongestionsStatement.setLong(2, (toAddress - 2
					* maxRangeSize));
			getIPRangeAllCongestionsStatement.setLong(3, fromAddress);
			getIPRangeAllCongestionsStatement.setLong(4, (fromAddress + 2
					* maxRangeSize));
			return executeQuery(getIPRangeAllCongestionsStatement);
		}
		// returns an empty result set
		return firstCong;
	}

	public int deleteTunneledIPAddressByRow(byte[] rowId) throws SQLException {
		deleteTunneledIPAddressByRowStatement.setBytes(1, rowId);
		return executeUpdate(deleteTunneledIPAddressByRowStatement);
	}
	
	public void addBatchDeleteTunneledIPAddressByRow(byte[] rowId) throws SQLException {
		deleteTunneledIPAddressByRowStatement.setBytes(1, rowId);
		addBatch(deleteTunneledIPAddressByRowStatement);
	}

	public int[] executeDeleteTunneledIPAddressByRowBatch() throws SQLException {
		return executeBatch(deleteTunneledIPAddressByRowStatement);
	}
	
	public int deleteAllIPRanges(int domainIndex) throws SQLException {
		deleteAllIPRangesStatement.setInt(1, domainIndex);
		return executeUpdate(deleteAllIPRangesStatement);
	}
	
	public int deleteAllTunneledIPRanges(int vpnIndex) throws SQLException {
		deleteAllTunneledIPRangesStatement.setInt(1, vpnIndex);
		return executeUpdate(deleteAllTunneledIPRangesStatement);
	}
	
	public ResultSet getNumberOfTunneledIpRanges() throws SQLException {
		return executeQuery(getNumberOfTunneledIpRangesStatement);
	}
	
	/**
	 * Reuses the max lookup from getIPRangeCongestions to find a lower bound for ip, defaulting to
	 * ip itself when no row comes back. The lookup set is closed before the second query runs.
	 */
	public ResultSet pullFromRanges(long ip) throws SQLException {
		getIPRangeCongestionsMaxStatement.setLong(1,ip);
		long max = ip;
		ResultSet result = null;
		try {
		result = executeQuery(getIPRangeCongestionsMaxStatement);
		if (result.next()) 	max = result.getLong(1);		
		} finally {
			result.close();
		}
		pullByIPFromRangesStatement.setLong(1, max);
		pullByIPFromRangesStatement.setLong(2, ip);
		return executeQuery(pullByIPFromRangesStatement);
	}

	/**
	 * The time is bound last, after the bounds and domain, as milliseconds since the epoch.
	 */
	private final void fillDeleteIpRangeIfExpiredStatement(long lower, long upper,int domainIndex, long time) throws SQLException {
		deleteIPRangeIfExpiredStatement.setLong(1, lower);
		deleteIPRangeIfExpiredStatement.setLong(2, upper);
		deleteIPRangeIfExpiredStatement.setInt(3,domainIndex);
		deleteIPRangeIfExpiredStatement.setTimestamp(4,new Timestamp(time));
	}
	
	public int deleteIPRangeIfExpired(long lower, long upper,int domainIndex, long time) throws SQLException {
	 	fillDeleteIpRangeIfExpiredStatement(lower, upper, domainIndex, time);
	 	return executeUpdate(deleteIPRangeIfExpiredStatement);
	}
	
	/**
	 * No execute method on this class sends this statement's batch, so queued rows stay pending
	 * until something executes deleteIPRangeIfExpiredStatement.
	 */
	public void addBatchDeleteIPRangeIfExpired(long lower, long upper,int domainIndex, long time) throws SQLException {
		fillDeleteIpRangeIfExpiredStatement(lower, upper, domainIndex, time);
	 	addBatch(deleteIPRangeIfExpiredStatement);
	}
	
	private final void fillDeleteIpRangeStatement(long lower, long upper, int domainIndex) throws SQLException {
		deleteIPRangeStatement.setLong(1,lower);
		deleteIPRangeStatement.setLong(2,upper);
		deleteIPRangeStatement.setInt(3,domainIndex);
	}
	
	public int deleteIPRange(long lower, long upper,int domainIndex) throws SQLException {
		fillDeleteIpRangeStatement(lower, upper, domainIndex);
	 	return executeUpdate(deleteIPRangeStatement);
	}
	
	public void addBatchDeleteIPRange(long lower, long upper,int domainIndex) throws SQLException {
		fillDeleteIpRangeStatement(lower, upper, domainIndex);
	 	addBatch(deleteIPRangeStatement);
	}
	
	public int[] executeDeleteIPRangeBatch() throws SQLException {
		return executeBatch(deleteIPRangeStatement);
	}
	
	public ResultSet getAllIPRangesForDelete(int domainIndex) throws SQLException {
		return executeIndexQuery(getAllIPRangesForDeleteStatement,domainIndex);
	}
	
	/**
	 * Parameters are bound as from, to, then domain.
	 */
	public ResultSet getNameAndDomainByTunneledIPRange(long fromAddressLong, long toAddressLong,int domainIndex) throws SQLException {
		getNameAndDomainByTunneledIPRangeStatement.setLong(1, fromAddressLong);
		getNameAndDomainByTunneledIPRangeStatement.setLong(2, toAddressLong);
		getNameAndDomainByTunneledIPRangeStatement.setInt(3, domainIndex);
		return this.executeQuery(getNameAndDomainByTunneledIPRangeStatement);
	}

	public ResultSet getNameAndDomainByTunneledIPRangeOfCommunity(long fromAddressLong, long toAddressLong,int domainIndex) throws SQLException {
		getNameAndDomainByTunneledIPRangeOfCommunityStatement.setLong(1, fromAddressLong);
		getNameAndDomainByTunneledIPRangeOfCommunityStatement.setLong(2, toAddressLong);
		getNameAndDomainByTunneledIPRangeOfCommunityStatement.setInt(3, domainIndex);
		return this.executeQuery(getNameAndDomainByTunneledIPRangeOfCommunityStatement);
	}

	public ResultSet getNameAndDomainByIPRange(long from, long to) throws SQLException {
		getNameAndDomainByIPRangeStatement.setLong(1, from);
		getNameAndDomainByIPRangeStatement.setLong(2, to);
		return this.executeQuery(getNameAndDomainByIPRangeStatement);
	}
	
	private final void fillUpdateIPRangeLeaseStatement( long lowerIP, long upperIP, long lease)
	throws SQLException {
		// Same lease rule as the inserts: a negative value becomes NULL. The lease is parameter 1
		// here, ahead of the bounds.
		if ( lease >= 0 )
			updateIPRangeLeaseStatement.setTimestamp(1, new Timestamp(lease));
		else
			updateIPRangeLeaseStatement.setNull(1, java.sql.Types.TIMESTAMP);
		updateIPRangeLeaseStatement.setLong(2,lowerIP);
		updateIPRangeLeaseStatement.setLong(3,upperIP);
	}
	
	public int updateIPRangeLease( long lowerIP, long upperIP, long lease)
	throws SQLException {
		fillUpdateIPRangeLeaseStatement(lowerIP,upperIP,lease);
		return executeUpdate(updateIPRangeLeaseStatement);
	}
	
	public void addBatchUpdateIPRangeLease( long lowerIP, long upperIP, long lease)
	throws SQLException {
		fillUpdateIPRangeLeaseStatement(lowerIP,upperIP,lease);
		addBatch(updateIPRangeLeaseStatement);
	}
	
	public int[] executeUpdateIPRangeLeaseBatch() throws SQLException {
		return executeBatch(updateIPRangeLeaseStatement);
	}

	public ResultSet getAllIPAddresses(int domainIndex) throws SQLException {
		return executeIndexQuery(getAllIPAddressesStatement, domainIndex);
	}
	public ResultSet getAllIPV6Addresses(int domainIndex) throws SQLException {
		return executeIndexQuery(getAllIPV6AddressesStatement, domainIndex);
	}
	
	private final void fillInsertIPAddressStatement(long address, long lease, int domainIndex) 
	throws SQLException {
		insertIPAddressStatement.setLong(1, address);
		// A negative lease becomes NULL; otherwise it is milliseconds since the epoch.
		if ( lease >= 0 )
			insertIPAddressStatement.setTimestamp(2, new Timestamp(lease));
		else 
			insertIPAddressStatement.setNull(2, java.sql.Types.TIMESTAMP);
		insertIPAddressStatement.setInt(3, domainIndex);
	}

	public int insertIPAddress(long address, long lease, int domainIndex) throws SQLException  {
		this.fillInsertIPAddressStatement(address,lease,domainIndex);
		return executeUpdate(this.insertIPAddressStatement);
	}

	/**
	 * Queued rows are sent by executeInsertIPAddressBatch.
	 */
	public void addBatchInsertIPAddress(long address, long lease, int domainIndex) throws SQLException {
		this.fillInsertIPAddressStatement(address,lease,domainIndex);
		addBatch(insertIPAddressStatement);
	}
	/**
	 * An IPv6 entry is keyed by a long address plus a prefix byte; the collision delete binds the
	 * same pair.
	 */
	private final void fillInsertIPV6AddressStatement(long address, byte prefix, long lease, int domainIndex) 
	throws SQLException {
		insertIPV6AddressStatement.setLong(1, address);
		insertIPV6AddressStatement.setByte(2,prefix);
		// A negative lease becomes NULL; otherwise it is milliseconds since the epoch.
		if ( lease >= 0 )
			insertIPV6AddressStatement.setTimestamp(3, new Timestamp(lease));
		else 
			insertIPV6AddressStatement.setNull(3, java.sql.Types.TIMESTAMP);
		insertIPV6AddressStatement.setInt(4, domainIndex);
	}

	public int insertIPV6Address(long address,byte prefix, long lease, int domainIndex) throws SQLException  {
		this.fillInsertIPV6AddressStatement(address,prefix,lease,domainIndex);
		return executeUpdate(this.insertIPV6AddressStatement);
	}

	public void addBatchInsertIPV6Address(long address,byte prefix, long lease, int domainIndex) throws SQLException {
		this.fillInsertIPV6AddressStatement(address, prefix, lease,domainIndex);
		addBatch(insertIPV6AddressStatement);
	}

	public int[] executeInsertIPV6AddressBatch() throws SQLException {
		return executeBatch(insertIPV6AddressStatement);
		
	}
	
	public int[] executeInsertIPAddressBatch() throws SQLException {
		return executeBatch(insertIPAddressStatement);
	}
	
	private void fillDeleteCollidingIPAddressesStatement(
			long address) throws SQLException {
		this.deleteCollidingIPAddressesStatement.setLong(1, address);
	}
	public int deleteCollidingIPAddresses(long address) throws SQLException {
		fillDeleteCollidingIPAddressesStatement(address);
		return executeUpdate(deleteCollidingIPAddressesStatement);
		
	}
	
	public int deleteAllIPV6Addresses(int domainIndex) throws SQLException {
		this.deleteAllIPV6AddressesStatement.setInt(1, domainIndex);
		return executeUpdate(deleteAllIPV6AddressesStatement);
	}
	private void fillDeleteCollidingIPV6AddressesStatement(
			long address,byte prefix) throws SQLException {
		this.deleteCollidingIPV6AddressesStatement.setLong(1, address);
		this.deleteCollidingIPV6AddressesStatement.setByte(2, prefix);
	}
	public int deleteCollidingIPV6Addresses(long address,byte prefix) throws SQLException {
		fillDeleteCollidingIPV6AddressesStatement(address,prefix);
		return executeUpdate(deleteCollidingIPV6AddressesStatement);
		
	}

	public void addBatchDeleteCollidingIPAddresses(long address) throws SQLException {
		fillDeleteCollidingIPAddressesStatement(address);
		addBatch(deleteCollidingIPAddressesStatement);
	}
	
	public void addBatchDeleteCollidingIPV6Addresses(long address,byte prefix) throws SQLException {
		fillDeleteCollidingIPV6AddressesStatement(address,prefix);
		addBatch(deleteCollidingIPV6AddressesStatement);
	}
	
	public int[] executeDeleteCollidingIPV6AddressesBatch() throws SQLException {
		return executeBatch(deleteCollidingIPV6AddressesStatement);
	}
	
	public int[] executeDeleteCollidingIPAddressesBatch() throws SQLException {
		return executeBatch(deleteCollidingIPAddressesStatement);
	}
	
	/**
	 * Sets the width of the neighbour window in getIPRangeCongestions, which searches 2 *
	 * maxRangeSize on each side. It is static and not final, so changing it affects every
	 * instance.
	 */
	static long maxRangeSize = 1;


}
