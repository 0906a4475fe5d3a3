package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.Cache;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.SmmMbean;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.database.framework.BaseDBConnection;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.common.BooleanContainer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	protected boolean dataStoreLevelLockIsOn = false;
	protected SmDbConnectionPool  conPool;
	protected SmDbConnectionPool timelyOpConPool;
	private HashMap seNamesMap = new HashMap();
	private HashMapEntity sceVlinkNamesCacheEntity = new HashMapEntity("sceVlinkNamesMap", sceVlinkNamesMap);
	private HashMapEntity deviceNamesCacheEntity = new HashMapEntity("deviceNamesMap", deviceNamesMap,
			(short) 0, (short) 2000);
	
	private Cache subscriberNamesMap;
	private LockedObjects locker;
	


	static String urlPrefix = "jdbc:timesten:direct:";
	static int maxSENameLength = 200;
	static int maxDeviceNameLength = 200;
	
	static int timeBetweenCompactsInMillis = 1000;
	static int dataBlocksToCompact = 5;

	static int maxCancelDataStoreLevelLock = 10;
	
	static class NameAndDomainIndexHolder {
		int nameIndex;
		short domainIndex;
		boolean wasCreated;
		/**
		 * wasCreated always starts false.
		 */
		NameAndDomainIndexHolder(int _nameIndex, short _domainIndex) {
			nameIndex = _nameIndex;
			domainIndex = _domainIndex;
			wasCreated = false;
		}
	}
	



	
	protected interface CachedEntity{
		String getEntityName();
		void lockIndexCreation();
		void unlockIndexCreation();
		Object removeFromCache(String key);
		
	}
	
	// returns -1 if sce doesn't exist in the database and createIfNotExist==false
	// returns -2 if seName==null 
	private final short getSceVlinkIndex(String seName, boolean createIfNotExist) throws SQLException {
		return getIndexForString(sceVlinkNamesCacheEntity, seName, createIfNotExist, "sce-vlink-map", 4, maxSENameLength);
	}

	// returns -1 if sce doesn't exist in the database and createIfNotExist==false
	// returns -2 if seName==null 
	private final short getSceVlinkIndex(SmDbConnection con, String seName, boolean createIfNotExist) throws SQLException {
		return internalGetIndexForString(con, sceVlinkNamesCacheEntity, seName, createIfNotExist, "sce-vlink-map", 4, maxSENameLength);
	}

	// returns -1 if the device doesn't exist in the database and createIfNotExist==false
	// returns -2 if deviceName==null
	private final short getDeviceIndex(SmDbConnection con, String deviceName, boolean createIfNotExist) throws SQLException {
		return internalGetIndexForString(con, deviceNamesCacheEntity, deviceName, createIfNotExist, "device-map", 5, maxDeviceNameLength);
	}
	
	// returns -1 if the key doesn't exist in the database and createIfNotExist==false
	// returns -2 if str==null
	private final short getIndexForString(HashMapEntity mapEntity, String str,
			boolean createIfNotExist, String logname, int insertOperationType, int maxStringLength) throws SQLException {
		
		if (str == null) {
			return -2;
		}

		Short code = (Short)mapEntity.getMap().get(str);
		if (code != null) {
			return code.shortValue();
		}

		// Creation runs on its own pooled connection and is committed before returning; if the
		// commit is not reached, safeClose sees an uncommitted connection and rolls it back, which
		// also drops the cached name.
		if (code == null && createIfNotExist) {
			SmDbConnection con = conPool.get();
			try {
				short result = internalGetIndexForString(con,mapEntity, str,
						createIfNotExist, logname, insertOperationType, maxStringLength);
				con.commit();
				return result;
			} finally {
				safeClose(null, null, con);
			}
		} else {
			if (logcat.isDebugEnabled()) {
				String message = "Notice - key " + str + " for " + logname +
						" does not exist";
				logcat.debug(message);
			}
			return -1;
		}
	}

	// returns -1 if the key doesn't exist in the database and createIfNotExist==false
	// returns -2 if str==null
	private final short internalGetIndexForString(SmDbConnection con,
			HashMapEntity mapEntity, String str,
			boolean createIfNotExist, String logname, int insertOperationType, int maxStringLength) throws SQLException {
		
		if (str == null) {
			return -2;
		}

		HashMap map = mapEntity.getMap();
		Short code = (Short)map.get(str);
		if (code != null) {
			return code.shortValue();
		}

		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (code == null && createIfNotExist) {
			// The cache is checked a second time under the map's monitor so two threads missing
			// the same key cannot both insert a row; the first one to enter wins.
			synchronized (map){

			code = (Short)map.get(str);
			if (code != null) {
				return code.shortValue();
			}
			
			if (str.length() > maxStringLength) {
				// Reached only when the length exceeds maxStringLength (200 by default), so the
				// 10-character substring is always in range.
				String message = "Max length limit(" + maxStringLength + ") for " + logname + " exceeded received value of length " + str.length() + ": '" + str.substring(0,10)+"...'";
				logcat.error("getIndexForString: " + message);
				throw new IllegalArgumentException(message);
			}

			// Registered before the map is touched, so if the transaction is rolled back
			// safeCloseNoPoolReturn removes this key again; every entity registered here is
			// unlocked there, whether the connection was committed or rolled back.
			con.addCachedInfo(mapEntity,str);
			mapEntity.lockIndexCreation();
			// The map holds both directions (name to Short and Short to name), so its key set also
			// lists every index already in use.
			Set set = map.keySet();

			Short b = null;
			int updateCount;
				// take the first index in the valid range that is not used yet
				short firstValidIndex = mapEntity.getFirstValidndex();
				short lastValidIndex = mapEntity.getLastValidIndex();
				// Linear scan for the lowest unused index in the entity's range; if every index is
				// taken, the IllegalStateException below is thrown.
				for (short i=firstValidIndex;i<=lastValidIndex;i++) {
					if (!set.contains(new Short(i))) {
						if (isDebugEnabled) {
							logcat.debug("adding new key for " + logname + ' ' + str + " => " + i);
						}
						updateCount = con.insertIndex(insertOperationType, str, i);
						if (updateCount == 1) {
							b = new Short(i);
							// Both directions are stored so getStringForIndex can resolve the
							// index back to the name.
							map.put(str, b);
							map.put(b, str);
							return i;
						} else {
							String message = "got value of " + updateCount + " for insert operation for " + logname;
							logcat.error(message);
							throw new DBOperationFailedException(message);
						}
					}
				}
			
			throw new IllegalStateException("could not find a free code in " + logname + " for key " + str);

                }
		} else {
			if (isDebugEnabled) {
				String message = "Notice - key " + str + " for " + logname +
						" does not exist";
				logcat.debug(message);
			}
			return -1;
		}
	}
	
	// Returns null if name is not found
	private final String getStringForIndex(HashMap map, short index, String logname) {
		String str = (String)map.get(new Short(index));
		if (str == null) {
			if (logcat.isDebugEnabled()) {
				logcat.debug(logname + ": could not find name for index " + index);
			}
		}
		return str;
	}
	
	
	private final void sanityCheckNameDomainIndex(String name, int nameIndex, short domainIndex) {
		// Only logs a mismatch with the cached holder; it never throws and ignores names absent
		// from the cache.
		NameAndDomainIndexHolder holder = (NameAndDomainIndexHolder)(subscriberNamesMap.peek(name));
		if (holder == null) {
			// nonexisting in the cache
			return;
		}
	
		if (holder.nameIndex != nameIndex) {
			logcat.fatal("sanityCheckNameDomainIndex: subscriber " + name
					+ " has nameIndex " + nameIndex
					+ " but in the application cash the nameIndex is "
					+ holder.nameIndex);
		}

		if (holder.domainIndex != domainIndex) {
			logcat.fatal("sanityCheckNameDomainIndex: subscriber " + name
					+ " has domainIndex " + domainIndex
					+ " but in the application cash the domainIndex is "
					+ holder.domainIndex);
		}
	}
	
	
	private final void activateDataStoreLevelLock(SmDbConnection con) throws DBOperationFailedException {
		try{
			// Set before the call so CompactThread skips compaction while locking is being
			// switched on; reset if activation fails.
			dataStoreLevelLockIsOn = true;
			con.activateDataStoreLevelLocking();
		} catch (SQLException ex) {
			dataStoreLevelLockIsOn = false;
			reportSQLException(ex);
			throw new DBOperationFailedException("Could not activate data store level locking");
		}
	}
	
	
	/* Retries the cancellation up to maxCancelDataStoreLevelLock times. If any attempt failed,
	 * a critical error is recorded and an exception is thrown. */ 
	private final void cancelDataStoreLevelLock(SmDbConnection con) throws DBOperationFailedException {
		int count =0;
		while (count < maxCancelDataStoreLevelLock && con != null) {
			try {
				con.deactivateDataStoreLevelLocking();
				dataStoreLevelLockIsOn = false;
				break;
			}
			catch (SQLException ex){
				count++;
				reportSQLException(ex);
				continue;
			}
		}
		if (count > 0) {
			SmmMbean.addCriticalError(new Date() + " " +
					"could not cancel datastore level lock");
			throw new DBOperationFailedException("Could not cancel data store level locking");
		}
	}

	

		
	/*
	 * Locks only if it is possible in the indicated wait time-out
	 * Throws an RuntimeException if time-out passes.
	 */
	private final void lock(String name) {
		// Gives up after getDbLockTimout instead of blocking forever, and signals the timeout as
		// an unchecked exception.
		if(!locker.lock(name, getDbLockTimout())){
			throw new RuntimeException("could not lock subscriber '" +
					name + '\'');  
		}
	}
	
	/*
	 * Locks both names only if it is possible in the indicated wait time-out.
	 * Throws an RuntimeException if it was not possible to aquire both locks before the time-out passes.
	 */
	private final void lock(String name1, String name2) {
		// Both names are locked in a single call; the call fails with an exception if both locks
		// are not held before the timeout.
		if(!locker.lock(name1, name2, getDbLockTimout())){
			throw new RuntimeException("could not lock subscribers '" +
					name1 + "', '" + name2 + '\'');
		}
	}
	
	
	private final void checkUpdateCount(int count, String operation, String updateFieldType, 
			String updatedFieldName, String updatedFieldValue) {
		// 1 is one affected row; -2 is JDBC's Statement.SUCCESS_NO_INFO, a success with an unknown
		// count. Any other count is only logged, never thrown.
		if (count != 1 && count != -2) {
			logcat.warn("unexpected update count - " + count + " while performing " +
					operation + " of " + updateFieldType + " named '" + updatedFieldName +
					"' to value '" + updatedFieldValue + '\'');
		}
	}
	
	/* 
	 * Throws exception if additive mappings would mix tunneled and non-tunneled IP mappings
	 * for the same subscriber.
	 */
	private final void checkMappingsValidity(String name, BooleanContainer isTunneledIpExist, BooleanContainer isIpExist, SubscriberMappingsData newMappings, boolean additiveMappings) throws SubscriberMappingException {
		// if there are no additive mapppings, everything is fine ...
		if (!additiveMappings) {
			// Replacing mappings cannot mix tunneled and plain IP mappings with old ones, so only
			// additive mappings are checked.
			return;
		}
		
		if (isIpExist.getValue() && newMappings.hasTunneledIpMappings()) {
			throw new SubscriberMappingException(
					"Illigal IP mapping: subscriber " + name + " is already mapped to a " +
					"tunneled IP address");
		}
		if (isTunneledIpExist.getValue() && newMappings.hasIpMappings()) {
			throw new SubscriberMappingException(
					"Illigal tunneled IP address mapping: subscriber " + name + " is already mapped to " +
					"none-tunneled IP address");
		}
	}
	
	

	


	
	
	protected void reportSQLWarning(SQLWarning ex) {
		if (TimesTenErrors.isCriticalWarning(ex)) {
			// Failures while dumping a critical warning are logged and swallowed so reporting
			// never throws.
			try {
				SqlInfoDumper.reportSQLWarning( ex, logcat, true);
			} catch (Throwable t) {
				logcat.error(t, t);
			}
		} else {
			SqlInfoDumper.reportSQLWarning( ex, logcat,false);
		}
	}

	
	public void reportSQLException(SQLException ex) {
		// Defaults to critical reporting without rethrowing.
		reportSQLException(ex, true);
	}

	public void reportSQLException(SQLException ex, boolean isCritical) {
		reportSQLException(ex, isCritical, false);
	}
	
	public void reportSQLException(SQLException ex, boolean isCritical, boolean throwException) throws DBSqlException {
		if (isCritical && TimesTenErrors.isCriticalError(ex)) {
			try {
				SqlInfoDumper.reportSQLException( ex, logcat, true);
			} catch (Throwable t) {
				logcat.error(t, t);
			}
		} else {
			SqlInfoDumper.reportSQLException( ex, logcat,false);
		}
		if (throwException) {
			throw new DBSqlException(ex);
		}
	}

	public void safeResourcesClose(ResultSet rs, Statement stmnt, BaseDBConnection con) {
		safeClose(rs, stmnt, (SmDbConnection)con.getConnection());
	}
	

	public void safeResourcesClose(ResultSet rs, Statement stmnt, SmDbConnection con) {
		safeClose(rs, stmnt, con);
	}
	
	public void safeClose(ResultSet rs, Statement stmnt, SmDbConnection con) {
		safeClose(rs, stmnt, con,  -1);
	}
	
	protected void safeClose(ResultSet rs, Statement stmnt, SmDbConnection con, int oldTransactionIsolationLevel) {

		safeCloseNoPoolReturn(rs, stmnt, con, oldTransactionIsolationLevel);
		if (con != null) {
			// Pool type 0 goes back to conPool, any other type to timelyOpConPool; if that pool is
			// null the connection is not returned.
			if (con.getPoolType() == 0) {
				if (conPool != null) {
					conPool.put(con);
				}
			} else {
				if (timelyOpConPool != null){
					timelyOpConPool.put(con);
				}
			}
		}
	}
		
	
	public void safeResourcesCloseNoPoolReturn(ResultSet rs, Statement stmnt, BaseDBConnection con, int oldTransactionIsolationLevel) {
		safeCloseNoPoolReturn(rs, stmnt, (SmDbConnection)con.getConnection(), oldTransactionIsolationLevel);
	}


	public void safeCloseNoPoolReturn(ResultSet rs, Statement stmnt, SmDbConnection con, int oldTransactionIsolationLevel) {
		
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				logcat.debug("error while closing result set", e);
			}
		}
		
		if (stmnt != null) {
			try {
				stmnt.close();
			} catch (SQLException e) {
				logcat.debug("error while closing statement", e);
			}
		}

		// -1 means the caller did not change the isolation level and nothing is restored.
		if (oldTransactionIsolationLevel != -1) {
			try {
				con.getConnection().setTransactionIsolation(oldTransactionIsolationLevel);
			}
			catch (Exception exp) {
				logcat.error("Unable to change transaction insolation", exp);
				/* This event doesn't require anyone to take any action. */
			}
		}
		
		if (con != null) {
			// A connection released without commit is rolled back here; it is then marked
			// committed so a second close does not roll back again.
			if (!con.committed) {
				if (logcat.isDebugEnabled()) {
					try {
						// Thrown and caught only to log the caller's stack trace at debug level.
						throw new RuntimeException();
					} catch (RuntimeException e) {
						logcat.debug("performing connection rollback ", e);
					}
				}


				// drop the names that were cached within the rolled back transaction
				if (con.cachedEntities != null && con.cachedNames != null && con.cachedEntities.size() == con.cachedNames.size()) {
					int conCachedEntitiesSize = con.cachedEntities.size();
					String name = null;
					CachedEntity cache = null;
					boolean isDebugEnabled = logcat.isDebugEnabled();
					for (int i=0;i<conCachedEntitiesSize;i++) {
						name = (String)con.cachedNames.get(i);
						cache = (CachedEntity)con.cachedEntities.get(i);
						if (isDebugEnabled) {
							logcat.debug("Removing " + name + " from cache " +
									cache.getEntityName());
						}
						cache.removeFromCache(name);
					}
				}

				con.rollback();
				
				con.committed = true;
			} 
			// Runs on every release so index creation is always unlocked; the lists are cleared so
			// a repeated close does not unlock twice.
			if (con.cachedEntities != null) {
				int conCachedEntitiesSize = con.cachedEntities.size();
				CachedEntity cache = null;
				for (int i=0;i<conCachedEntitiesSize;i++) {
					cache = (CachedEntity)con.cachedEntities.get(i);
					cache.unlockIndexCreation();
				}
				con.cachedEntities = null;
				con.cachedNames = null;
			}
		}
	}


	public static void timesTenInstallationErrorMessage(String _urlPrefix, String _dsn) {
		timesTenInstallationErrorMessage(logcat, _urlPrefix, _dsn);
	}

	static void timesTenInstallationErrorMessage(Logger _logcat, String _urlPrefix, String _dsn) {
		_logcat.error("****************************************                       ");
		_logcat.error("* Failure in setting up TimesTen DB at URL " + _urlPrefix + _dsn + "   ");
		_logcat.error("*                                                              ");
		_logcat.error("* Please verify that:                                          ");
		_logcat.error("* - TimesTen is properly installed on this station             ");
		_logcat.error("* - Data Service Name (DSN) '" + _dsn + "' is properly setup  ");
		_logcat.error("* - Tables are created correctly                              ");
		_logcat.error("*                                                              ");
		_logcat.error("****************************************                       ");
	}
	
	
	class CompactThread extends Thread {
		boolean stopExecution = false;
		String  dsnToCheckpoint;

		CompactThread(String name, String _dsn) {
			super(name);
			dsnToCheckpoint = _dsn;
		}
		protected synchronized void stopCompactThread() {
			stopExecution = true;
			notifyAll();
		}

		@Override
		public void run() {
			Connection con = null;
			Statement cStmt = null;

			try {		
				// The compact thread uses its own direct connection, not the pool, so it is closed
				// directly in the finally block.
				con = DriverManager.getConnection(urlPrefix + dsnToCheckpoint);
				cStmt = con.createStatement();
				reportSQLWarning(con.getWarnings());

				while (!stopExecution) {
					try{
						synchronized (this) {
							try {
								// Wakes every timeBetweenCompactsInMillis (1000 ms by default), or
								// earlier when stopCompactThread calls notifyAll.
								this.wait(timeBetweenCompactsInMillis);
							} catch (Exception e) {
								if (logcat.isDebugEnabled()) {
									logCat.debug(e,e);
								}
							}
						}
						
						if (dataStoreLevelLockIsOn) {
							if (logcat.isDebugEnabled()) {
								logCat.debug("Compact skipped because the data-store is locked");
							}
						} else {
							// Compacts dataBlocksToCompact blocks per cycle, e.g. "{CALL
							// ttCompactTS (5) }" with the defaults.
							String command = "{CALL ttCompactTS (" + dataBlocksToCompact + ") }";
							cStmt.execute(command);
						}
					} catch (SQLException t){
						logCat.error("Error during the run of the checkpoints thread, conPool size=" + conPool.getNumberOfIdleConnections());
						reportSQLException(t);
					} catch (Throwable t) {
						logCat.error("Error during the run of the checkpoints thread", t);
					}
				}
				
			} catch (SQLException t) {
				logCat.error("Error in checkpoints thread, conPool size=" + conPool.getNumberOfIdleConnections());
				reportSQLException(t);
			} catch (Throwable t) {
				logCat.error("Error in checkpoints thread", t);
			} finally {
				// Only the statement is closed here; the connection is null so nothing goes back
				// to a pool.
				safeClose(null, cStmt, null);
				if (con != null) {
					try {
						con.close();
					} catch (SQLException e) {
						if (logcat.isDebugEnabled()) {
							logCat.debug("error while closing statement", e);
						}
					}
				}
			}
		}
		private Logger logCat = Logger.getLogger(CompactThread.class);
	}
	
	

	public void addSE(String seName) {
		try {
			// SQL failures are reported, not rethrown, so callers get no signal that the add
			// failed.
			getSEIndex(seName, true);
		} catch (SQLException ex) {
			reportSQLException(ex,true);
		}
	}
	
	private void addSE(SmDbConnection con, String seName) {
		try {
			getSEIndex(con, seName, true);
		} catch (SQLException ex) {
			reportSQLException(ex,true);
		}
	}
	
	
	public void addDomain(String domainName) {
		try {
			getDomainIndex(domainName, true);
		} catch (SQLException ex) {
			reportSQLException(ex,true);
		}
	}
	
	private void addDomain(SmDbConnection con, String domainName) {
		try {
			getDomainIndex(con, domainName, true);
		} catch (SQLException ex) {
			reportSQLException(ex,true);
		}
	}
	
	
	
	/**
	 * Assign new index to SCE if there is a free index; if all indexes are taken
	 * then return false. If the SCE does not exist it will create a new one.
	 */
	public boolean allocateNewSEIndex(String seName) {

	 	SmDbConnection con = conPool.get();
	 	Statement stmt = null;
		short index;
		short prevIndex;
		
		try {
			// The whole allocation runs under the map's monitor so two callers cannot take the
			// same free index.
			synchronized (seNamesMap) {
		 	
		 		index = getSEIndex(con, seName, false);
			 	prevIndex = getSEPreviousIndex(con, seName, false);
			 	
			 	boolean isDebugEnabled = logcat.isDebugEnabled();
			 	if (isDebugEnabled) {
				 	logcat.debug("allocateNewSEIndex init: index -  " + index + 
				 			" prev index - " + prevIndex);
			 	}
			 	
					 			 	
			 	// new SCE detected
			 	boolean newSE = false;
			 	// -1 from getSEIndex with createIfNotExist false means the SCE has no index yet.
			 	if (index == -1) {
			 		newSE = true;
			 	} 
			 	
			 	// A leftover previous index is inconsistent and gets released
			 	if (prevIndex != -1) {
			 		logcat.warn("Going to release inconsistent SCE index: " + seName + '(' +prevIndex + ')');

			 		 internalReleaseInconsistentSEIndex(con, seName, index, prevIndex);
			 	}
			 		 	
			 	// go over all available indexes until you find 
			 	// available one. 
			 	boolean found = false;
			 	// Stops at the first index in 0..255 that is not a key in seNamesMap; the current
			 	// index becomes the previous one.
			 	for (short i = 0; !found && i <= 0xFF ; i++){
			 		if (!seNamesMap.containsKey(new Short(i))) {
						prevIndex = index;
						index = i;
			 			if (!found) {
			 				found = true;
			 			}
			 		}
			 	}
			 	// if free available index found update table and map
			 	if (found) {
			 		if (isDebugEnabled) {
			 			logcat.debug("AllocateNewSEIndex going to allocate index " + index + " to SCE " + seName);
			 		}
			 	
			 		stmt = con.createStatement();
			 		if (!newSE) {
			 			
			 		// If SCE exist change its name in table
				 	con.updateSEName(seName + ".prev",prevIndex);
		
				 	if (isDebugEnabled) {
				 		logcat.debug("Updated SCE name from " + seName + " to " + seName +
				 				".prev( " + prevIndex + ')');
				 	}
			 	}
			 	

			 	con.insertIndex(3, seName, index);
			 	if (isDebugEnabled) {
			 		logcat.debug("Inserted SCE with name " + seName + " and index " + index);
			 	}
			 	con.commit();

	
			 	// Update the names map with the new index
			 	seNamesMap.put(new Short(index), seName);
				seNamesMap.put(seName, new Short(index));
				if (!newSE) {
					seNamesMap.put(seName + ".prev", new Short(prevIndex));
				}
				else {
					if (isDebugEnabled)
						logcat.debug("New SCE detected");
				}
				
				return true;
			 } else {
			 	logcat.fatal("out of SCE indices in the database !!!!!");
			 	return false;
			 }
			}
		} catch (SQLException ex) {
			reportSQLException(ex,true);
			return false;
		} finally {
			safeClose(null, stmt, con);
		}
	}

	
	
	
	
	
	/**
	 * Releases the inconsistent previous index entry of the named SCE.
	 */
	public void releaseInconsistentSEIndex(String name) {

	 	SmDbConnection con = conPool.get();
		short prevIndex;
		short index;
		
		try {
			
			// Both indexes are read on the same connection that performs the release.
			prevIndex = getSEPreviousIndex(con, name, false);
			index = getSEIndex(con, name, false);
						
			internalReleaseInconsistentSEIndex(con, name, index,  prevIndex);
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null, null, con);
		}
	}
	
	
	

}
