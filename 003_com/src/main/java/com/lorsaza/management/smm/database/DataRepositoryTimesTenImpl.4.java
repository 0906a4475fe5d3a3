package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.qm.QuotaState;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository,
		DataRepositoryInterface {

	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

	protected SmDbConnectionPool conPool;

	/**
	 * Each of these maps holds both directions at once, so a name entry and its index entry must
	 * be added and removed together, and loops over the keys must skip the Short keys.
	 */
	private HashMap domainNamesMap = new HashMap(); // name (String) -> index
													// index -> name
													// (String)

	private HashMap tunableNamesMap = new HashMap(); // name (String) -> index
														// (Short)
														// index (Short) -> name
														// (String)

	private HashMap propertyNamesMap = new HashMap(); // name (String) -> index
														// (Short)
														// index (Short) ->
														// name
														// (String)
	private HashMap seNamesMap = new HashMap(); // name (String) -> index
												// (Short)
												// index (Short) -> name
												// (String)

	private LockedObjects locker;

	private LockedObjects longOpLocker = new LockedObjects();

	/**
	 * Static, so these settings are shared by all instances. maxLogoutProcessingTimeInMillis is 30
	 * seconds, and operationBulkSize caps the rows removed per batched delete.
	 */
	static boolean useSELists = true;
	static boolean isMultipleSceSupport = false;
	static int maxLogoutProcessingTimeInMillis = 30000;
	static int operationBulkSize = 10000;

	private int updateSubscriberQuotaData(SmDbConnection con, int nameIndex,
			QuotaState quotaState) throws SQLException {
		int numOfModifiedRows = 0;
		// Nothing is committed here; the caller owns the connection and commits.
		if (quotaState.isQmSubsChanged()) {
			numOfModifiedRows = con.updateSubsQmState(nameIndex, quotaState
					.getQuotaProfileID(), quotaState
					.getNextAggregationPeriodTime(), quotaState
					.getAggregationGapFactor(), quotaState.getLastReplenishTime(),
					quotaState.getPenaltyStartTime(), quotaState
					.getPenaltyMonitorTime());
		}

		int numOfQmBuckets = quotaState.getNumOfQmBuckets();
		boolean isDebugEnable = logcat.isDebugEnabled();
		for (int bucketId = 1; bucketId <= numOfQmBuckets; bucketId++) {
			if (quotaState.isQmBucketsChanged(bucketId)) {
				int numOfSlices = quotaState.getNumOfQmBucketSlices(bucketId);
				for (int sliceId = 1; sliceId <= numOfSlices; sliceId++) {
					int changeType = quotaState.getQmChangeType(bucketId, sliceId);
					if (changeType == 1) {
						// Bucket and slice ids in QuotaState start at 1, while the stored bucket
						// index starts at 0. Change type 1 updates a slice, 3 inserts it and 2
						// deletes it; any other value writes nothing and is only logged.
						numOfModifiedRows += con.updateQmBucketsState(
								nameIndex, bucketId - 1, quotaState
										.getQmRemainingQuotaBucket(bucketId,
												sliceId), quotaState
										.getQmBucketsBreachTime(bucketId),
								quotaState.getQmBucketsSliceStart(bucketId,
										sliceId), (int) quotaState
										.getSceIP());
					} else if (changeType == 3) {
						numOfModifiedRows += con.insertQmBucketsState(
								nameIndex, bucketId - 1, quotaState
										.getQmRemainingQuotaBucket(bucketId,
												sliceId), quotaState
										.getQmBucketsBreachTime(bucketId),
								quotaState.getQmBucketsSliceStart(bucketId,
										sliceId));
					} else if (changeType == 2) {
						numOfModifiedRows += con.deleteQmBucketsSliceState(
								nameIndex, bucketId - 1, quotaState
										.getQmBucketsSliceStart(bucketId,
												sliceId));
					} else {
						if (isDebugEnable) {
							logcat
									.debug("change type is equal to NONE at bucket id = "
											+ bucketId
											+ " slice id = "
											+ sliceId);
						}
					}
				}
			}
		}

		int sceBucketsLength = quotaState.getSceBucketLength();
		// SCE buckets are read from QuotaState as i + 1 but stored under index i.
		for (int i = 0; i < sceBucketsLength; i++) {
			if (quotaState.isQmSceBucketsChanged(i + 1)) {
				if (isMultipleSceSupport) {
					// When the bucket key changed, the old row is deleted and a new one inserted,
					// and the delete count is not added to the result. In this branch the delete
					// is also keyed by getSceIP().
					if (quotaState.isQmSceBucketsKeyChanged(i + 1)) {
						con.deleteQmSceBucketsData(nameIndex, i, (int) quotaState
								.getSceIP());
						numOfModifiedRows += con.insertQmSceBucketsData(
								nameIndex, (int) quotaState.getSceIP(i + 1), i,
								quotaState.getSceBucketRemainingQuota(i + 1),
								quotaState.getLastQuotaProvisionTime(i + 1));
					} else {
						numOfModifiedRows += con
								.updateQmSceBucketsData(nameIndex,
										(int) quotaState.getSceIP(i + 1), i,
										quotaState.getSceBucketRemainingQuota(i + 1),
										quotaState.getLastQuotaProvisionTime(i + 1));
					}
				} else {
					if (quotaState.isQmSceBucketsKeyChanged(i + 1)) {
						con.deleteQmSceBucketsData(nameIndex, i);
						numOfModifiedRows += con.insertQmSceBucketsData(
								nameIndex, (int) quotaState.getSceIP(i + 1), i,
								quotaState.getSceBucketRemainingQuota(i + 1),
								quotaState.getLastQuotaProvisionTime(i + 1));
					} else {
						numOfModifiedRows += con
								.updateQmSceBucketsData(nameIndex,
										(int) quotaState.getSceIP(i + 1), i,
										quotaState.getSceBucketRemainingQuota(i + 1),
										quotaState.getLastQuotaProvisionTime(i + 1));
					}
				}
			}
		}

		return numOfModifiedRows;
	}

	/**
	 * Sums the rows removed from the three quota tables; nothing is committed here.
	 */
	private int deleteSubscriberQuotaData(SmDbConnection con, int nameIndex)
			throws SQLException {
		int numOfModifiedRows = con.deleteSubsQmState(nameIndex);
		numOfModifiedRows += con.deleteQmBucketsState(nameIndex);

		numOfModifiedRows += con.deleteQmSceBucketsData(nameIndex);
		return numOfModifiedRows;
	}
	
	public boolean removeSubscriberQuota(String subscriberName) throws SubscriberDoesNotExistException {
		// The lock is taken before the try so the finally only releases a lock that is held. A
		// SubscriberDoesNotExistException from the lookup passes through the finally with con
		// still null.
		lock(subscriberName);
		SmDbConnection con = null;
		try {
			int numOfModifiedRows = 0;
			int nameIndex = checkExistsAndReturnIndex(subscriberName);
			con = conPool.get();
			numOfModifiedRows = deleteSubscriberQuotaData(con, nameIndex);
			con.commit();
			// True when any of the three quota tables lost a row.
			return (numOfModifiedRows == 0) ? false : true ;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return false;
		} finally {
			safeClose(null, null, con);
			locker.unlock(subscriberName);
		}		
	}

	public boolean setApplicativeState(String subscriberName, byte[] state, long timestamp)
			throws SubscriberDoesNotExistException {
		lock(subscriberName);
		SmDbConnection con = null;
		
		try {
			int nameIndex = checkExistsAndReturnIndex(subscriberName);
			con = conPool.get();
			// update subscriber's state and last accessed time in one operation
			int updateCount = con.updateSubscriberStateAndTimeStamp(nameIndex, state, timestamp, false);
			con.commit();
			return checkSetApplicativeStateUpdateCount(subscriberName, updateCount);
		} catch (SQLException ex) {
			reportSQLException(ex);
			return false;
		} finally {
			safeClose(null, null, con);
			locker.unlock(subscriberName);
		}
	}

	public boolean setApplicativeStateAndRemoveSEFromList(String name, byte[] state,
			long timestamp, String se) throws SubscriberDoesNotExistException {
		if (useSELists) {		
			lock(name);
			SmDbConnection con = null;
			try {
				int nameIndex = checkExistsAndReturnIndex(name);			
				short seIndex = getSEIndex(se, false);
				con = conPool.get();
				if (seIndex >= 0) {	
					// The cutoff passed is maxLogoutProcessingTimeInMillis (30000 ms) before the
					// current time. A result other than 1 is only logged; the state update below
					// still runs, and both are committed together.
					if ( con.conditionalDeleteSE(
							(byte) seIndex, 
							nameIndex, 
							(System.currentTimeMillis()-maxLogoutProcessingTimeInMillis)) != 1 
							&& logcat.isDebugEnabled()) 
					{
						logcat.debug("Failed removing se " + se + " from " + name + " might be close pull-logouts (setApplicativeStateAndRemoveSEFromList)");
					}				
				}
				
				//update subscriber's state and last accessed time in one operation
				int updateCount = con.updateSubscriberStateAndTimeStamp(nameIndex, state, timestamp, false);
				con.commit();
				return checkSetApplicativeStateUpdateCount(name, updateCount);
			} catch (SQLException ex) {
				reportSQLException(ex);
				return false;
			} finally {
				safeClose(null, null, con);
				locker.unlock(name);
			}	           	
		} else {
			// With SE lists off, only the state is updated and the SE argument is ignored.
			return setApplicativeState(name, state, timestamp);
		}
	}

	public void debugPutCorruptedSubscriberEntry(String name, String domain) {
		throw new UnsupportedOperationException("the TimesTen database " +
				"cannot create a corrupted entry anymore");
	}

	/**
	 * Swaps the indices of the two SCEs: afterwards the activated name maps to the failed SCE's
	 * index, and the failed name gets the activated SCE's old index. The failed SCE's ".prev"
	 * index, if any, moves to the activated name. Map and database are changed under the
	 * seNamesMap lock and committed once at the end.
	 */
	public void sceFailover(String activatedSeName, String failedSeName) {
		SmDbConnection con = conPool.get();
		
		try {
			synchronized (seNamesMap) {
					short activatedSeIndex = getSEIndex(activatedSeName, false);
					short failedSeIndex = getSEIndex(failedSeName, false);
					short failedPrevIndex = getSEIndex(failedSeName + ".prev", false);
					
			        boolean isDebugEnable = logcat.isDebugEnabled();
			        
					if (isDebugEnable) 
						logcat.debug("sceFailover: " + activatedSeName + " index=" + activatedSeIndex + failedSeName + " index=" + failedSeIndex + " prev=" + failedPrevIndex);
					
					// delete all data related to the activated SCE and its previous entries
					
					int count = con.deleteSubscribersBySEIndex(activatedSeIndex);
					if (count > 0) {
						logcat.warn("Removed " + count + " subscribers from " + activatedSeName + " (the SCE was not active)" );
					}
					
					if (isDebugEnable) logcat.debug("sceFailover: calling internalDeletePreviousSEIndexEntries");
					internalDeletePreviousSEIndexEntries(con, activatedSeName);
					
					if (isDebugEnable) logcat.debug("sceFailover: switching indices ...");

					// change the indices of prev, the failed and the activated
					con.updateSEName(failedSeName, activatedSeIndex);
					con.updateSEName(activatedSeName, failedSeIndex);
					// A missing name gives a negative index, but only -1 is tested here.
					if (failedPrevIndex != -1) { // change if prev exist (might not!)
						con.updateSEName(activatedSeName + ".prev", failedPrevIndex);
						seNamesMap.remove(failedSeName + ".prev");
						seNamesMap.put(activatedSeName + ".prev", new Short(failedPrevIndex));
						seNamesMap.put(new Short(failedPrevIndex), activatedSeName);
					} 
					
					// re-map values at the map
					seNamesMap.put(activatedSeName, new Short(failedSeIndex));
					seNamesMap.put(new Short(failedSeIndex), activatedSeName);

					seNamesMap.put(failedSeName, new Short(activatedSeIndex));
					seNamesMap.put(new Short(activatedSeIndex), failedSeName);

					if (isDebugEnable) logcat.debug("sceFailover: " + activatedSeName + " index=" + failedSeIndex + " prev=" + failedPrevIndex + failedSeName + " index=" + activatedSeIndex);
					
					con.commit();
			}
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null, null, con);
		}
	}
	
	public void synchronizeToSeList(String[] seList) {
		// The empty list leaves every SCE name in the map as a removal candidate, so a null input
		// removes all SCEs.
		if (seList == null) seList = new String[0]; // just in case an applicator sends us a null
		
		if (logcat.isDebugEnabled()) logcat.debug("synchronizeToSeList called " + seList.length);
		
		HashSet toAdd = new HashSet();
		
		for (int i=0; i < seList.length; i++) toAdd.add(seList[i]);
		
		SmDbConnection con = conPool.get();
		
		try {
			synchronized (seNamesMap) {
				// Names to drop are only collected here and removed after the loop, because
				// internalCompletelyRemoveSE removes entries from seNamesMap, and changing the map
				// while this iterator is open would break the iteration.
				Iterator keys = seNamesMap.keySet().iterator();
				
				LinkedList toRemove = new LinkedList();
				
				boolean isDebugEnabled = logcat.isDebugEnabled();
				
				while (keys.hasNext()) {
					Object key = keys.next();	
					// ignore SCE index values (Short objects)
					if (!(key instanceof String)) continue;
										
					// .prev entries are ignored here
					int pos = ((String)key).indexOf(".prev");					
					// indexOf matches ".prev" anywhere in the key, so any name containing it is
					// neither removed nor matched against the input list.
					if (pos == -1) {
						if (toAdd.contains(key)) { // exists in both list and DB
							if (isDebugEnabled) logcat.debug("synchronizeToSeList SCE exists " + key);

							toAdd.remove(key); // SCE already exists in DB
						} else { // SCE does not exist in input list but exists in DB - remove it
							if (isDebugEnabled) logcat.debug("synchronizeToSeList SCE identified to remove " + key);

							toRemove.add(key); 
						} 
					}
				}
				
				int removeSize = toRemove.size();
				
				for (int i=0; i < removeSize; i++) {
					logcat.info("synchronizeToSeList removing SCE " + toRemove.get(i));

					internalCompletelyRemoveSE(con, (String)toRemove.get(i));
				}
				
				keys = toAdd.iterator();
				
				while (keys.hasNext()) {
					String key = (String) keys.next();

					logcat.info("synchronizeToSeList adding SCE " + key);
					
					addSE(con, key);
				}				
				
				con.commit();
			}
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null, null, con);	        	
		}
	}

	public void synchronizeToDomainList(String[] domainList) {
		// As with SCEs, a null or empty input removes every known domain. Additions are committed
		// together at the end.
		if (domainList == null) domainList = new String[0]; // just in case an applicator sends us a null
		
		boolean isDebugEnabled = logcat.isDebugEnabled();
		
		if (isDebugEnabled) logcat.debug("synchronizeToDomainList was called " + domainList.length);
		
		HashSet toAdd = new HashSet();
		
		for (int i=0; i < domainList.length; i++) toAdd.add(domainList[i]);
				
		SmDbConnection con = conPool.get();
			
		try {
			LinkedList toRemove = new LinkedList();
			
			synchronized (domainNamesMap) {
				Iterator keys = domainNamesMap.keySet().iterator();
								
				while (keys.hasNext()) {
					Object key = keys.next();	
					// ignore domain index values
					if (!(key instanceof String)) continue;
										
					if (toAdd.contains(key)) { // exists in both list and DB
						if (isDebugEnabled) logcat.debug("synchronizeToDomainList domain exists " + key);
						
						toAdd.remove(key); // domain already exists in DB
					} else { // domain does not exist in input list but exists in DB - remove it
						if (isDebugEnabled) logcat.debug("synchronizeToDomainList identified to remove " + key);
						
						toRemove.add(key); 
					} 
				}
			
				int removeSize = toRemove.size();
				
				for (int i=0; i < removeSize; i++) {
					// The long-operation lock is taken and released per domain, so other long
					// operations can run between two domain removals. A DomainNotFoundException is
					// logged and the loop goes on with the next domain.
					longOpLocker.lock("long-operation");

					try {
						logcat.info("synchronizeToDomainList removing domain " + toRemove.get(i));
						
						internalClearDomainFromAllSubscribers(con, (String) toRemove.get(i));
						internalRemoveDomain(con, (String) toRemove.get(i));
					} catch (DomainNotFoundException dnf) {
						logcat.error(dnf, dnf);
					} finally {
						longOpLocker.unlock("long-operation");
					}
				}
				
				Iterator keyIter = toAdd.iterator();
				
				while (keyIter.hasNext()) {
					String key = (String) keyIter.next();

					logcat.info("synchronizeToDomainList adding domain " + key);
					
					addDomain(con, key);
				}				
				
				con.commit();
			}
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null, null, con);
		}
	}

	/**
	 * Returns the number of list rows deleted, 0 when the SE has no index, and -1 on an SQL error.
	 */
	public synchronized int completelyRemoveSE(String se) {
		SmDbConnection con = conPool.get();
		try {
			int result = internalCompletelyRemoveSE(con, se);
			con.commit();
			return result;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null, null, con);
		}
	}

	/**
	 * Commits on the caller's connection, several times, and closes only its own statement; the
	 * caller keeps ownership of the connection and closes it.
	 */
	public synchronized int internalCompletelyRemoveSE(SmDbConnection con, String se) {	
		Statement stmt = null;
		try {
			synchronized (seNamesMap) {	
					short seIndex = getSEIndex(con, se, false);
					if (seIndex < 0) {
						logcat.warn("completelyRemoveSE: could not find index for " + se);
						return 0; // the SE wasn't removed but this is done by design as 0 is also a valid value!
					}
							
					internalDeletePreviousSEIndexEntries(con, se); // delete the previous SE index entries
										
					stmt = con.createStatement();
					
					int result = 0;
					int updateCount = 0;
					
					// Each pass deletes at most operationBulkSize rows and commits them, so an
					// error partway through leaves the earlier batches deleted. A pass's count is
					// added at the top of the next pass, so the closing 0 adds nothing: 25000 rows
					// with a bulk size of 10000 go 10000, 10000, 5000, 0 and return 25000. The
					// index row deleted below is not counted.
					do {
						result += updateCount;
						
						updateCount = stmt.executeUpdate("DELETE FIRST " + this.operationBulkSize +  " FROM lorsaza.se_lists WHERE se_index=" + seIndex);
									reportSQLWarning(stmt.getWarnings());
									con.commit();
					} while (updateCount > 0); 
					
					//delete SE from the index list.
					int count = stmt.executeUpdate("DELETE FROM lorsaza.se_indices WHERE se_index=" + seIndex);
					// A count other than 1 is only logged; the map entries are cleared regardless.
					if (count != 1) logcat.error("could not delete index " + seIndex + " from SCE " + se + " uc=" + count);
									
					seNamesMap.remove(se);
					seNamesMap.remove(new Short(seIndex));
					
					con.commit();
					
					return result;
			}
		} catch (SQLException ex) {			
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null, stmt, null);
		}
	}

	public boolean removeSE(String name, String se) throws SubscriberDoesNotExistException {
		lock(name);
		SmDbConnection con = null;
		try {
			int nameIndex = checkExistsAndReturnIndex(name);	
			short seIndex = getSEIndex(se, false);
			
			if (seIndex < 0) {
				if (logcat.isDebugEnabled()) { 
					logcat.debug("removeSE: se " + se + " does not exist");
				}
				
				return false;
			}

			con = conPool.get();
			
			int updateCount = con.conditionalDeleteSE(
					seIndex, 
					nameIndex, 
					(System.currentTimeMillis()-maxLogoutProcessingTimeInMillis));
			
			con.commit();

			// Only exactly one deleted row counts as success. 0 can come from the time cutoff, and
			// more than one row is logged and still returns false.
			if (updateCount == 0) {
				if (logcat.isDebugEnabled()) 
					logcat.debug("Failed removing se " + se + " from " + name + " might be close pull-logouts");
							
				return false;
			} else if (updateCount == 1) {
				return true;
			} else {				
				logcat.warn("removeSE: updateCount(" + updateCount + ") > 1 when removing se " + se + " from " + name);
			}
			
			return false;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return false;
		} finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}

	public synchronized int completelyRemoveTunable(String tunableName) {
		SmDbConnection con = null;
		Statement stmt = null;
		try {
			con =  conPool.get();
			short tunableIndex = getTunableIndex(con, tunableName, false);
			// An unknown tunable deletes nothing and returns 0; an SQL error returns -1.
			if (tunableIndex < 0) {
				logcat.warn("completelyRemoveTunable: could not find index for " + tunableName);
				return 0; // the tunable wasn't removed but this is done by design as 0 is also a valid value!
			}
					
			stmt = con.createStatement();
			
			int result = 0;
			int updateCount = 0;
			
			do {
				result += updateCount;
				
				updateCount = stmt.executeUpdate("DELETE FIRST " + this.operationBulkSize + " FROM lorsaza.tunables WHERE tunable_index=" + tunableIndex);
							reportSQLWarning(stmt.getWarnings());
							con.commit();
			} while (updateCount > 0); 
			
			//delete tunable from the index list.
			int count = stmt.executeUpdate("DELETE FROM lorsaza.tunable_indices WHERE tunable_index=" + tunableIndex);
			if (count != 1) logcat.error("could not delete index " + tunableIndex + " from tunable " + tunableName + " uc=" + count);
			
			tunableNamesMap.remove(tunableName);
			tunableNamesMap.remove(new Short(tunableIndex));
			
			con.commit();
			
			return result;
		} catch (SQLException ex) {			
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null, stmt, con);
		}
	}

	public boolean removeTunable(String name, String tunableName) throws SubscriberDoesNotExistException {
		lock(name);
		SmDbConnection con = null;
		Statement stmt = null;
		try {
			int nameIndex = checkExistsAndReturnIndex(name);
			con = conPool.get();
			short tunableIndex = getTunableIndex(con, tunableName, false);
			// An unknown tunable returns false without touching the subscriber's rows.
			if (tunableIndex < 0) {
				logcat.debug("removeTunable: tunable " + tunableName + " does not exist");
				return false;
			}
					
			stmt = con.createStatement();
			
			int updateCount = stmt.executeUpdate("DELETE FROM lorsaza.tunables where name_index=" + nameIndex  + " AND tunable_index=" + tunableIndex);
			
			con.commit();
			
			if (updateCount == 0) {
				return false;
			} else if (updateCount == 1) {
				return true;
			} else {				
				logcat.warn("removeTunable: updateCount(" + updateCount + ") > 1 when removing tunable " + tunableName  + " from " + name);
			}
			
			return false;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return false;
		} finally {
			safeClose(null, stmt, con);
			locker.unlock(name);
		}
	}

	public synchronized int completelyRemoveProperty(String propertyName) {
		SmDbConnection con = null;
		Statement stmt = null;
		try {
			con =  conPool.get();
			
			short propertyIndex = getPropertyIndex(con, propertyName, false);
			if (propertyIndex < 0) {
				logcat.warn("completelyRemoveProperty: could not find index for " + propertyName);
				
				return 0; // the Property wasn't removed but this is done by design as 0 is also a valid value!
			}
					
			stmt = con.createStatement();
			
			int result = 0;
			int updateCount = 0;
			
			do {
				result += updateCount;
				
				updateCount = stmt.executeUpdate("DELETE FIRST " + this.operationBulkSize + " FROM lorsaza.properties WHERE property_index=" + propertyIndex);
				reportSQLWarning(stmt.getWarnings());
				con.commit();
			} while (updateCount > 0); 
			
			//delete property from the index list.
			int count = stmt.executeUpdate("DELETE FROM lorsaza.property_indices WHERE property_index=" + propertyIndex);
			if (count != 1) logcat.error("could not delete index " + propertyIndex + " from property " + propertyName + " uc=" + count);
			
			propertyNamesMap.remove(propertyName);
			propertyNamesMap.remove(new Short(propertyIndex));
			
			con.commit();
			
			return result;
		} catch (SQLException ex) {			
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null, stmt, con);
		}
	}

	public boolean removeProperty(String name, String propertyName) throws SubscriberDoesNotExistException {
		lock(name);
		SmDbConnection con = null;
		Statement stmt = null;
		try {
			int nameIndex = checkExistsAndReturnIndex(name);			
			
			con = conPool.get();
			short propertyIndex = getPropertyIndex(con, propertyName, false);
			if (propertyIndex < 0) {
				if (logcat.isDebugEnabled()) {
					logcat.debug("removeProperty: property " + propertyName + " does not exist");
				}
				
				return false;
			}
			
			stmt = con.createStatement();
			
			int updateCount = stmt.executeUpdate("DELETE FROM lorsaza.properties where name_index=" + nameIndex  + " AND property_index=" + propertyIndex);
			con.commit();
			
			if (updateCount == 0) {
				return false;
			} else if (updateCount == 1) {
				return true;
			} else {				
				logcat.warn("removeProperty: updateCount(" + updateCount + ") > 1 when removing property " + propertyName  + " from " + name);
			}
			
			return false;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return false;
		} finally {
			safeClose(null, stmt, con);
			locker.unlock(name);
		}
	}

}
