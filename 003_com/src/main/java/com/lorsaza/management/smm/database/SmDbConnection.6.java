package com.lorsaza.management.smm.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Wraps one connection and the prepared statements used against it. Every public method binds
 * parameters on a shared statement field and then runs it, so calls on one instance must not
 * overlap, or one call's bindings can be overwritten by another's before execution.
 */
public class SmDbConnection implements DbConnectionInterface {

	private static Logger logcat = Logger.getLogger(SmDbConnection.class);

	private Connection con;
	
	private PreparedStatement deleteTunnelIDByRowStatement;
	private PreparedStatement getNameAndDomainByTunnelIDStatement;
	private PreparedStatement getTunnelIDsCongestionsStatement;
	private PreparedStatement getAllTunneledIPAddressesStatement;
	private PreparedStatement getAllTunneledIPAddressesWithVpnNameStatement;
	private PreparedStatement getAllTunneledIPAddressesForDeleteStatement;
	private PreparedStatement deleteCollidingTunneledIPAddressesStatement;
	private PreparedStatement insertTunneledIPAddressStatement;
	private PreparedStatement deleteTunneledIPAddressStatement;
	private PreparedStatement getAllTunneledIPRangesStatement;
	private PreparedStatement getAllTunneledIPRangesWithVpnNamesStatement;
	private PreparedStatement getAllTunneledIPRangesForDeleteStatement;
	private PreparedStatement insertTunneledIPRangeStatement;
	private PreparedStatement deleteTunneledIPRangeCongestionsStatement;
	private PreparedStatement deleteTunneledIPRangeStatement;
	private PreparedStatement deleteTunneledIPRangeByRowIDStatement;
	private PreparedStatement getAllCommunitiesStatement;
	private PreparedStatement getAllCommunitiesWithVpnNameStatement;
	private PreparedStatement insertCommunityStatement;
	private PreparedStatement deleteCommunityStatement;
	private PreparedStatement deleteAllCommunitiesOfSubscriberStatement;
	private PreparedStatement getAllTunneledIPRangesOfCommunity;
	private PreparedStatement getNameAndDomainByCommunityStatement;
	private PreparedStatement getNumberOfCommuitiesStatement;
	private PreparedStatement deleteAllTunneledIPOfVpnStatement;
	private PreparedStatement deleteAllTunneledIPRangesOfVpnStatement;
	private PreparedStatement deleteAllCommunitiesOfVpnStatement;
	private PreparedStatement getNumOfNonFullRangeTunneledIpAddressStatement;
	private PreparedStatement getNumOfNonFullRangeTunneledIpAddressInDomainStatement;
	private PreparedStatement getNumOfNonFullRangeTunneledIpRangeInDomainStatement;
	private PreparedStatement addGiaddrValueStatement;
	private PreparedStatement deleteDeviceSceStatement;
	private PreparedStatement modifyDeviceHostNameStatement;
	private PreparedStatement deleteDeviceStatement;
	
	
	
	// Locking TimeOut
	static int secondsToWaitToDataStoreLevelLock = 60;
	/**
	 * Both timeouts are in seconds and are static, so changing them affects every instance on the
	 * next lock switch.
	 */
	static int secondsToWaitToRowLevelLock = 10;
	
	boolean committed=false;
	

////////////////////////		TunnelID prepared statements////////////////////////////		
	
	public void addBatchDeleteTunnelIDByRow(byte[] rowid) throws SQLException {
		// The fill step sets every parameter before each addBatch. Values bound earlier stay on
		// the shared statement, so skipping a setter would silently reuse the previous row's
		// value.
		fillDeleteTunnelIDByRowStatement(rowid);
		addBatch(deleteTunnelIDByRowStatement);
	}


	/**
	 * Runs every row added since the last executeBatch on this statement. The returned array has
	 * one count per added row, in the order they were added.
	 */
	public int[] executeDeleteTunnelIDByRowBatch() throws SQLException {
		return executeBatch(deleteTunnelIDByRowStatement);		
	}
	
	public ResultSet getNameAndDomainByTunnelID(int tunnelID) throws SQLException {
		getNameAndDomainByTunnelIDStatement.setInt(1, tunnelID);
		return executeQuery(getNameAndDomainByTunnelIDStatement);
	}
	

	public ResultSet getTunnelIDsCongestions(int minTunnelID) throws SQLException {
		getTunnelIDsCongestionsStatement.setInt(1, minTunnelID);
		return executeQuery(getTunnelIDsCongestionsStatement);
	}
	

	/**
	 * @return result set of all TunneledIPAddresses for a given domain
	 */
	public ResultSet getAllTunneledIPAddresses(int domainIndex) throws SQLException {		
		// The domain index is the only value bound, through executeIndexQuery.
		return executeIndexQuery(getAllTunneledIPAddressesStatement, domainIndex);
	}


	public ResultSet getAllTunneledIPAddressesWithVpnNames(int domainIndex) throws SQLException {
		return executeIndexQuery(getAllTunneledIPAddressesWithVpnNameStatement, domainIndex);
	}


	/**
	 * Shared by the single-row and batch paths so that the parameter order (address, name, domain)
	 * is defined in one place.
	 */
	private final void fillInsertTunneledIPAddressStatement(long tunneledIPAddress, int nameIndex,int domainIndex) throws SQLException {
		insertTunneledIPAddressStatement.setLong(1, tunneledIPAddress);
		insertTunneledIPAddressStatement.setInt(2, nameIndex);
		insertTunneledIPAddressStatement.setInt(3, domainIndex);
	}

	public int insertTunneledIPAddress(long tunneledIPAddress, int nameIndex,int domainIndex) throws SQLException {
		fillInsertTunneledIPAddressStatement(tunneledIPAddress, nameIndex, domainIndex);
		return executeUpdate(insertTunneledIPAddressStatement);
	}	
	
	public void addBatchInsertTunneledIPAddress(long tunneledIPAddress, int nameIndex,int domainIndex) throws SQLException {
		fillInsertTunneledIPAddressStatement(tunneledIPAddress, nameIndex, domainIndex);
		addBatch(insertTunneledIPAddressStatement);
	}
	
	public int[] executeInsertTunneledIPAddressBatch() throws SQLException {
		return executeBatch(insertTunneledIPAddressStatement);
	}
	
	/**
	 * Parameter order is lower offset, upper offset, name, domain, community. Both the single
	 * insert and the batch insert rely on this method.
	 */
	private final void fillInsertTunneledIPRangeStatement(long lowerTunneledIpRangeOffset, long upperTunneledIpRangeOffset, int nameIndex,int domainIndex, long communityID) throws SQLException {
		insertTunneledIPRangeStatement.setLong(1, lowerTunneledIpRangeOffset);
		insertTunneledIPRangeStatement.setLong(2, upperTunneledIpRangeOffset);
		insertTunneledIPRangeStatement.setInt(3, nameIndex);
		insertTunneledIPRangeStatement.setInt(4, domainIndex);
		// A communityID of -1 is stored as SQL NULL, typed BIGINT, instead of the value -1. Any
		// other value, including 0, is stored as given.
		if(communityID==-1){//in case this subscriber does not belong to a community.
			insertTunneledIPRangeStatement.setNull(5, java.sql.Types.BIGINT);
		} else {		
			insertTunneledIPRangeStatement.setLong(5, communityID);
		}
	
	}
	public int insertTunneledIPRange(long lowerTunneledIpRangeOffset, long upperTunneledIpRangeOffset, int nameIndex,int domainIndex, long communityID) throws SQLException {
		fillInsertTunneledIPRangeStatement(lowerTunneledIpRangeOffset, upperTunneledIpRangeOffset, nameIndex, domainIndex, communityID);
		return executeUpdate(insertTunneledIPRangeStatement);
	}
	
	public void addBatchInsertTunneledIPRange(long lowerTunneledIpRangeOffset, long upperTunneledIpRangeOffset, int nameIndex,	int domainIndex, long communityID) throws SQLException {
		fillInsertTunneledIPRangeStatement(lowerTunneledIpRangeOffset, upperTunneledIpRangeOffset, nameIndex, domainIndex, communityID);		
		addBatch(insertTunneledIPRangeStatement);
	}
	
	public int[] executeInsertTunneledIPRangeBatch() throws SQLException {
		return executeBatch(insertTunneledIPRangeStatement);
	}


	/**
	 * @param domainIndex
	 * @return result set of all TunneledIPRanges for a given domain
	 */
	public ResultSet getAllTunneledIPRanges(int domainIndex) throws SQLException {		
		return executeIndexQuery(getAllTunneledIPRangesStatement, domainIndex);
	}

	public ResultSet getAllTunneledIPRangesForDelete(int domainIndex) throws SQLException {
		return executeIndexQuery(getAllTunneledIPRangesForDeleteStatement, domainIndex);
	}
	
	public ResultSet getAllTunneledIPAddressesForDelete(int domainIndex) throws SQLException {
		return executeIndexQuery(getAllTunneledIPAddressesForDeleteStatement, domainIndex);
	}

	private final void fillDeleteTunneledIpRangeStatement(long lowerIpRangeIndex,long upperIpRangeIndex, int nameIndex, int domainIndex) throws SQLException {
		deleteTunneledIPRangeStatement.setLong(1, lowerIpRangeIndex);
		deleteTunneledIPRangeStatement.setLong(2, upperIpRangeIndex);
		deleteTunneledIPRangeStatement.setInt(3, nameIndex);
		deleteTunneledIPRangeStatement.setInt(4, domainIndex);
	}

	public ResultSet getAllTunneledIPRangesWithVpnNames(int domainIndex) throws SQLException {
		return executeIndexQuery(getAllTunneledIPRangesWithVpnNamesStatement, domainIndex);
	}

	public int deleteTunneledIPRange(long lowerIpRangeIndex,long upperIpRangeIndex, int nameIndex, int domainIndex) throws SQLException {			
		fillDeleteTunneledIpRangeStatement(lowerIpRangeIndex, upperIpRangeIndex, nameIndex, domainIndex);
		return executeUpdate(deleteTunneledIPRangeStatement);
	}

	/**
	 * The third parameter is bound with setLong even though domainIndex is an int, so the value is
	 * widened.
	 */
	private void fillDeleteTunneledIPAddressStatement(long lowerIpRangeIndex, int subscriberIndex, int domainIndex) throws SQLException {
		deleteTunneledIPAddressStatement.setLong(1, lowerIpRangeIndex);
		deleteTunneledIPAddressStatement.setInt(2, subscriberIndex);
		deleteTunneledIPAddressStatement.setLong(3, domainIndex);
	}
	
	public int deleteTunneledIPAddress(long lowerTunneledIpRangeOffset, int subscriberIndex, int domainIndex) throws SQLException {		
		fillDeleteTunneledIPAddressStatement(lowerTunneledIpRangeOffset, subscriberIndex, domainIndex);
		return executeUpdate(deleteTunneledIPAddressStatement);
	}

	public void addBatchDeleteTunneledIPRange(long lowerIpRangeIndex,	long upperIpRangeIndex, int nameIndex, int domainIndex) throws SQLException {
		fillDeleteTunneledIpRangeStatement(lowerIpRangeIndex, upperIpRangeIndex, nameIndex, domainIndex);
		addBatch(deleteTunneledIPRangeStatement);
	}

	public int[] executeDeleteTunneledIPRangeBatch() throws SQLException {
		return executeBatch(deleteTunneledIPRangeStatement);
	}

	public void addBatchDeleteTunneledIPAddress	(long lowerTunneledIpRangeOffset, int subscriberIndex, int domainIndex) throws SQLException {
		fillDeleteTunneledIPAddressStatement(lowerTunneledIpRangeOffset, subscriberIndex, domainIndex);
		addBatch(deleteTunneledIPAddressStatement);
	}

	public int[] executeDeleteTunneledIPAddressBatch() throws SQLException {		
		return executeBatch(deleteTunneledIPAddressStatement);
	}


	/**
	 * Fills the statement held in deleteTunneledIPRangeCongestionsStatement. The bounds and the
	 * domain are bound in that order.
	 */
	private void fillDeleteCollidingTunneledIPRangesStatement(long lowerTunneledIpRangeOffset, long upperTunneledIpRangeOffset, int domainIndex) throws SQLException {
		deleteTunneledIPRangeCongestionsStatement.setLong(1, lowerTunneledIpRangeOffset);
		deleteTunneledIPRangeCongestionsStatement.setLong(2, upperTunneledIpRangeOffset);
		deleteTunneledIPRangeCongestionsStatement.setInt(3, domainIndex);
	}
	public int deleteCollidingTunneledIPRanges(long lowerTunneledIpRangeOffset, long upperTunneledIpRangeOffset, int domainIndex) throws SQLException {
		fillDeleteCollidingTunneledIPRangesStatement(lowerTunneledIpRangeOffset, upperTunneledIpRangeOffset, domainIndex);		
		return executeUpdate(deleteTunneledIPRangeCongestionsStatement);
	}

	public void addBatchDeleteCollidingTunneledIPRanges	(long lowerTunneledIpRangeOffset, long upperTunneledIpRangeOffset, int domainIndex) throws SQLException {
		fillDeleteCollidingTunneledIPRangesStatement(lowerTunneledIpRangeOffset, upperTunneledIpRangeOffset, domainIndex);
		addBatch(deleteTunneledIPRangeCongestionsStatement);
	}

	public int[] executeDeleteCollidingTunneledIPRangesBatch() throws SQLException {
		return executeBatch(deleteTunneledIPRangeCongestionsStatement);
	}

	/**
	 * The single delete and the batch delete by row id share one statement, so rebinding parameter
	 * 1 for a single delete does not remove rows already queued in the batch.
	 */
	public void addBatchDeleteTunneledIPRangesByRow	(byte[] rowID) throws SQLException {
		deleteTunneledIPRangeByRowIDStatement.setBytes(1, rowID);
		addBatch(deleteTunneledIPRangeByRowIDStatement);
	}

	public int deleteTunneledIPRangesByRow(byte[] rowID) throws SQLException {
		deleteTunneledIPRangeByRowIDStatement.setBytes(1, rowID);
		return executeUpdate(deleteTunneledIPRangeByRowIDStatement);
	}

	public int[] executeDeleteTunneledIPRangesByRowBatch() throws SQLException {
		return executeBatch(deleteTunneledIPRangeByRowIDStatement);
	}
	
	private void fillDeleteCollidingTunneledIPAddressesStatement(long lowerTunneledIpRangeOffset,int domainIndex) throws SQLException {
		deleteCollidingTunneledIPAddressesStatement.setLong(1, lowerTunneledIpRangeOffset);
		deleteCollidingTunneledIPAddressesStatement.setInt(2, domainIndex);
	}

	public int deleteCollidingTunneledIPAddresses(long lowerTunneledIpRangeOffset,int domainIndex) throws SQLException {
		fillDeleteCollidingTunneledIPAddressesStatement(lowerTunneledIpRangeOffset, domainIndex);
		return executeUpdate(deleteCollidingTunneledIPAddressesStatement);
	}
	public void addBatchDeleteCollidingTunneledIPAddresses	(long lowerTunneledIpRangeOffset,int domainIndex) throws SQLException {
		fillDeleteCollidingTunneledIPAddressesStatement(lowerTunneledIpRangeOffset, domainIndex);
		addBatch(deleteCollidingTunneledIPAddressesStatement);
	}
	
	public int[] executeDeleteCollidingTunneledIPAddressesBatch() throws SQLException {
		return executeBatch(deleteCollidingTunneledIPAddressesStatement);
	}
	
	
	//////////////////////////  Community support ////////////////////////////////////////////
	public ResultSet getAllCommunities(int domainIndex) throws SQLException
	{
		return executeIndexQuery(getAllCommunitiesStatement, domainIndex);		
	}
	
	public ResultSet getAllCommunitiesWithVpnNames(int domainIndex) throws SQLException	{
		return executeIndexQuery(getAllCommunitiesWithVpnNameStatement, domainIndex);	
	}	


	/**
	 * Community first, then domain. This binding order must match the statement's SQL.
	 */
	public ResultSet getAllTunneledIpRangesOfCommunity(long community,int domainIndex) throws SQLException {

		getAllTunneledIPRangesOfCommunity.setLong(1, community);
		getAllTunneledIPRangesOfCommunity.setInt(2, domainIndex);

		return executeQuery(getAllTunneledIPRangesOfCommunity);
	}
	
	
	
	public ResultSet getNameAndDomainByCommunity(long community,
			int domainIndex) throws SQLException {

			getNameAndDomainByCommunityStatement.setLong(1, community);
			getNameAndDomainByCommunityStatement.setInt(2, domainIndex);

			return executeQuery(getNameAndDomainByCommunityStatement);
	}
	
	public ResultSet getNumberOfCommuities() throws SQLException {
		return executeQuery(getNumberOfCommuitiesStatement);
	}
	

	
	private final void fillInsertCommunityStatement(long communityID, int nameIndex, int domainIndex) throws SQLException 
	{		
		insertCommunityStatement.setLong(1, communityID);
		insertCommunityStatement.setInt(2, nameIndex);
		insertCommunityStatement.setInt(3, domainIndex);
	}
	
	public int insertCommunity(long communityID, int nameIndex, int domainIndex) throws SQLException
	{		
		fillInsertCommunityStatement(communityID, nameIndex, domainIndex);

		return executeUpdate(insertCommunityStatement);
	}	
	
	public void addBatchInsertCommunity(long communityID, int nameIndex, int domainIndex) throws SQLException
	{		
		fillInsertCommunityStatement(communityID, nameIndex, domainIndex);
		addBatch(insertCommunityStatement);		
	}
	
	public int[] executeInsertCommunityBatch() throws SQLException
	{		
		return executeBatch(insertCommunityStatement);		
	}

	private final void fillDeleteCommunityStatement(long communityID, int domainIndex) throws SQLException
 {
		deleteCommunityStatement.setLong(1, communityID);
		deleteCommunityStatement.setInt(2, domainIndex);
	}
	
	public int deleteCommunity(long communityID, int domainIndex) throws SQLException
	{
		fillDeleteCommunityStatement(communityID, domainIndex);

		return executeUpdate(deleteCommunityStatement);
	}
	
	public void addBatchDeleteCommunity(long communityID, int domainIndex) throws SQLException
	{		
		fillDeleteCommunityStatement(communityID, domainIndex);
		addBatch(deleteCommunityStatement);
	}
	
	public int[] executeDeleteCommunityBatch() throws SQLException
	{
		return executeBatch(deleteCommunityStatement);
	}	
	
	/**
	 * Despite the name, this binds the subscriber index and executes the delete, returning the
	 * number of rows removed.
	 */
	public int deleteAllCommunitiesOfSubscriberStatement(int subscriberIdx) throws SQLException {
		deleteAllCommunitiesOfSubscriberStatement.setInt(1, subscriberIdx);
		return executeUpdate(deleteAllCommunitiesOfSubscriberStatement);
	}

	/**
	 * Removes every tunneled IP address row bound to this domain index and returns the count.
	 * Nothing is committed here.
	 */
	public int deleteAllTunneledIPOfVpnStatement(int domainIndex) throws SQLException{
		deleteAllTunneledIPOfVpnStatement.setInt(1,domainIndex);
		return executeUpdate(deleteAllTunneledIPOfVpnStatement);
		
	}
	
	public int deleteAllTunneledIPRangesOfVpnStatement(int domainIndex) throws SQLException{
		deleteAllTunneledIPRangesOfVpnStatement.setInt(1,domainIndex);
		return executeUpdate(deleteAllTunneledIPRangesOfVpnStatement);
	}
   
	public int deleteAllCommunitiesOfVpnStatement(int domainIndex) throws SQLException{
		deleteAllCommunitiesOfVpnStatement.setInt(1,domainIndex);
		return executeUpdate(deleteAllCommunitiesOfVpnStatement);
	}
	
	public ResultSet getNumOfNonFullRangeTunneledIpRange() throws SQLException {		
		return executeQuery(getNumOfNonFullRangeTunneledIpAddressStatement);
	}
	
	public ResultSet getNumOfNonFullRangeTunneledIpAddress() throws SQLException{
		return executeQuery(getNumOfNonFullRangeTunneledIpAddressStatement);
	}

	/**
	 * The short is widened to int for binding, so any short value is passed through unchanged.
	 */
	public ResultSet getNumOfNonFullRangeTunneledIpRangeInDomain(short domain)
			throws SQLException {
		getNumOfNonFullRangeTunneledIpRangeInDomainStatement.setInt(1, domain);
		return executeQuery(getNumOfNonFullRangeTunneledIpRangeInDomainStatement);
	}
	
	public ResultSet getNumOfNonFullRangeTunneledIpAddressInDomain(short domain)
	throws SQLException{
		getNumOfNonFullRangeTunneledIpAddressInDomainStatement.setInt(1, domain);
		return executeQuery(getNumOfNonFullRangeTunneledIpAddressInDomainStatement);
	}
	/*
	 * 
	 *  Local procedures
	 * 
	 */
	
	protected final static void addBatch(PreparedStatement preparedStatement) throws SQLException {
		// Warnings are reported after every addBatch because the statement object is reused for
		// the next row.
		preparedStatement.addBatch();
        reportSQLWarning(preparedStatement.getWarnings());
	}
	
	
	/**
	 * Public entry point so callers running their own prepared statements get the same warning
	 * reporting as the built-in ones.
	 */
	public int executeUpdateOnStmt(PreparedStatement stmnt) throws SQLException {
		return executeUpdate(stmnt);
	}
	
	protected final static int executeUpdate(PreparedStatement ps) throws SQLException {
		int result=0;
		result = ps.executeUpdate();
		reportSQLWarning(ps.getWarnings());
		return result;
	}	
	
	
	protected final static int[] executeBatch(PreparedStatement ps) throws SQLException {		
		int[] result = ps.executeBatch();
		reportSQLWarning(ps.getWarnings());
		return result;
	}	
	
	/**
	 * Same purpose as executeUpdateOnStmt, for queries.
	 */
	public ResultSet executeQueryOnStmt(PreparedStatement stmnt) throws SQLException {
		return executeQuery(stmnt);
	}	

	protected final static ResultSet executeQuery(PreparedStatement ps) throws SQLException {
		ResultSet result = null;
		// Warnings are read before execution as well, so anything left on the reused statement
		// from an earlier bind or run is logged and not lost.
		reportSQLWarning(ps.getWarnings());
		result = ps.executeQuery();			
		// executeQuery never returns null under JDBC, so the result can be read here without a
		// check.
		reportSQLWarning(result.getWarnings());
		return result;
	}	
	
	// Binds the index to the first parameter and runs the query
	private static ResultSet executeIndexQuery(PreparedStatement ps, int index) throws SQLException {
		ps.setInt(1, index);
		return executeQuery(ps);
	}
	
	
	/**
	 * ********************** Transaction Management *****************************************
	 */


	public void commit() throws SQLException {
		this.con.commit();
		// Set only after the commit returns without throwing. rollback does not reset it.
		this.committed=true;
	}

	/**
	 * Every failure, not only SQLException, is logged and swallowed, so this can be called from
	 * cleanup code without replacing the exception that caused the rollback.
	 */
	public void rollback() {
		try {
			this.con.rollback();
		}	
		catch (SQLException sqlEx) {	
			SmDbConnection.reportSQLException(sqlEx);
		} 
		catch (Throwable th) {		
			logcat.error("while rolling back ", th);
		}	
	}

	public void activateDataStoreLevelLocking() throws SQLException{
		Statement stmt = null;
		try {
			stmt = this.con.createStatement();

			// The lock level is set before the wait time. The wait of
			// secondsToWaitToDataStoreLevelLock (60) seconds is concatenated into the call text,
			// which is safe to do only because it is an int.
			stmt.execute("{CALL ttLockLevel ( 'DS' )}");
			stmt.execute("{CALL ttLockWait ( "+ secondsToWaitToDataStoreLevelLock + " )}");

			reportSQLWarning(stmt.getWarnings());
			// This commit ends the connection's current transaction, so any uncommitted work on
			// this connection is committed together with the setting.
			this.con.commit();		
		}
		finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}
	
	public void deactivateDataStoreLevelLocking() throws SQLException{
		Statement stmt = null;
		try {
			stmt = this.con.createStatement();

			// This is the reverse order of activateDataStoreLevelLocking: the shorter row-level
			// wait of 10 seconds is set first, then the lock level goes back to 'Row'.
			stmt.execute("{CALL ttLockWait ( "+ secondsToWaitToRowLevelLock + " )}");
			stmt.execute("{CALL ttLockLevel ( 'Row' )}");

			reportSQLWarning(stmt.getWarnings());
			// As in activateDataStoreLevelLocking, this commit also commits any pending work on
			// the connection.
			this.con.commit();			
		}
		finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}


	public void activateLowMemoryWarnings() throws SQLException{
		Statement stmt = null;
		try {
			stmt = this.con.createStatement();

			// The same commit rule applies as for the locking calls. deactivateLowMemoryWarnings
			// undoes this with (0, 0).
			stmt.execute("{CALL ttWarnOnLowMemory (1, 1)}");

			reportSQLWarning(stmt.getWarnings());
			this.con.commit();		
		}
		finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	public void deactivateLowMemoryWarnings() throws SQLException{
		Statement stmt = null;
		try {
			stmt = this.con.createStatement();

			stmt.execute("{CALL ttWarnOnLowMemory (0, 0)}");

			reportSQLWarning(stmt.getWarnings());
			this.con.commit();
		}
		finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}


	/**
	 * The caller owns the returned Statement and must close it. This class keeps no reference to
	 * it.
	 */
	public Statement createStatement() throws SQLException {		
		Statement stmnt = this.con.createStatement();		
		return stmnt;
	}

	/**
	 * The update count is discarded. Only warnings are reported.
	 */
	public final void deleteDeviceSceStatement(int deviceDbIndex) throws SQLException {		
		deleteDeviceSceStatement.setInt(1,deviceDbIndex);
		deleteDeviceSceStatement.executeUpdate();
		reportSQLWarning(deleteDeviceSceStatement.getWarnings());
	}

	public final int modifyDeviceHostName(int deviceDbIndex,String hostName) throws SQLException {		
		// The host name is parameter 1 and the device index is parameter 2, matching the order in
		// the statement's SQL.
		modifyDeviceHostNameStatement.setString(1,hostName);
		modifyDeviceHostNameStatement.setInt(2,deviceDbIndex);
		return executeUpdate(modifyDeviceHostNameStatement);
	}	
	
	public final int addGiaddrValue(int deviceDbIndex, String ipAddress) throws SQLException {		
		// The address is bound as a String, not as a numeric value like the tunneled addresses
		// above.
		addGiaddrValueStatement.setString(1, ipAddress);
		addGiaddrValueStatement.setInt(2, deviceDbIndex);
		return executeUpdate(addGiaddrValueStatement);		
	}

}
