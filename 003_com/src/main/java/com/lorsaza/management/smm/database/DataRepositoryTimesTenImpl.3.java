package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.qm.QuotaState;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
	
	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	long balanceQuota;
	
	protected SmDbConnectionPool conPool;
	private LockedObjects locker;

	static int maxTunableNameLength = 200;
	static int maxPropertyNameLength = 200;
	static boolean isMultipleSceSupport =false;

	static int maxNumberOfProperties = 10;
	static int maxNumberOfTunables = 40;
	
	
	/**
	 * Holds one QM state row; each time is in milliseconds, or -1 when the column is null.
	 */
	static class QmSubsData {
		int quotaProfileID;
		long nextAggregationPeriodTime;
		int aggGapFactor;
		long lastReplenishTime;
		long penaltyStartTime;
		long penaltyMonitorTime;
		
		public QmSubsData() {
		}
	}
	
	
	/**
	 * Returns the previous values; a null entry means the property did not exist. Null entries are
	 * inserted, changed values updated, and equal values left alone.
	 */
	private
	Long[] setPropertiesImpl(SmDbConnection con, String name, int nameIndex, String[] propertyNames, long[] propertyValues) throws SQLException
	{
		short[] propertyIndices = getPropertyIndices(con, propertyNames, true);
		Long[] previousValues = getPropertiesImpl(con, name, nameIndex, propertyNames, propertyIndices);

		// At most maxNumberOfProperties (10) new or changed entries fit here; one more throws
		// ArrayIndexOutOfBoundsException.
		int[] insertProps = new int[maxNumberOfProperties];
		int[] updateProps = new int[maxNumberOfProperties];
		int insertPropsCount = 0;
		int updatePropsCount = 0;
		for (int i = 0; i < previousValues.length; ++i) {
			if (previousValues[i] == null) {
				insertProps[insertPropsCount] = i;
				++insertPropsCount;
			}
			else if (previousValues[i].longValue() != propertyValues[i]) {
				// differ
				updateProps[updatePropsCount] = i;
				++updatePropsCount;
			}
		}
		if (insertPropsCount > 0 || updatePropsCount > 0) {
			int updateCount;
			if (insertPropsCount > 0) {
				// A single change uses a direct statement, several use one batch.
				if (insertPropsCount == 1) {
					int index = insertProps[0];
					updateCount = con.insertProperty(propertyIndices[index], nameIndex, propertyValues[index]);
					checkUpdateCount(updateCount, "insert", "property", propertyNames[index], propertyValues[index] + "");
				}
				else {
					for (int i = 0; i < insertPropsCount; ++i) {
						int index = insertProps[i];
						con.addBatchInsertProperty(propertyIndices[index], nameIndex, propertyValues[index]);
					}
					int[] updateCounts = con.executeInsertPropertyBatch();
					// updateCounts[i] matches insertProps[i] because the batch was filled in that
					// order.
					for (int i = 0; i < updateCounts.length; ++i) {
						checkUpdateCount(updateCounts[i], "insert", "property", propertyNames[insertProps[i]], propertyValues[insertProps[i]] + "");
					}
				}
			}

			if (updatePropsCount > 0) {
				if (updatePropsCount == 1) {
					int index = updateProps[0];
					updateCount = con.updateProperty(propertyIndices[index], nameIndex, propertyValues[index]);
					checkUpdateCount(updateCount, "update", "property", propertyNames[index], propertyValues[index] + "");
				}
				else {
					for (int i = 0; i < updatePropsCount; ++i) {
						int index = updateProps[i];
						con.addBatchUpdateProperty(propertyIndices[index], nameIndex, propertyValues[index]);
					}
					int[] updateCounts = con.executeUpdatePropertyBatch();
					for (int i = 0; i < updateCounts.length; ++i) {
						checkUpdateCount(updateCounts[i], "update", "property", propertyNames[updateProps[i]], propertyValues[updateProps[i]] + "");
					}
				}
			}
		}
		return previousValues;
	}
	
	public
	Long[] setProperties(String name, String[] propertyNames, long[] propertyValues) throws SubscriberDoesNotExistException {
		DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);
		lock(name);
		SmDbConnection con = null;
		try {
			// Existence is checked before the empty-list test, so an unknown subscriber throws
			// even with no properties.
			int nameIndex = checkExistsAndReturnIndex(name);
			if (propertyNames == null || propertyNames.length == 0)
				return null;
			con = conPool.get();
			Long[] previousValues = setPropertiesImpl(con, name, nameIndex, propertyNames, propertyValues);
			con.commit();
			return previousValues;
		}
		catch (SQLException ex) {
			reportSQLException(ex);
			return null;
		}
		finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}
	
	public
	Integer[] setTunables(String name, String[] tunableNames, int[] tunableValues) throws SubscriberDoesNotExistException {
		DBUtilities.checkTunables(tunableNames, tunableValues, null, maxTunableNameLength);
		lock(name);
		SmDbConnection con = null;
		try {
			// Unlike setProperties, an empty list returns null before any existence check.
			if (tunableNames == null || tunableNames.length == 0)
				return null;
			Integer[] previousValues = getTunables(name, tunableNames);
			
			// At most maxNumberOfTunables (40) new or changed entries fit in these arrays.
			int[] insertTuns = new int[maxNumberOfTunables];
			int[] updateTuns = new int[maxNumberOfTunables];
			int insertTunsCount = 0;
			int updateTunsCount = 0;
			for (int i = 0; i < previousValues.length; ++i) {
				if (previousValues[i] == null) {
					insertTuns[insertTunsCount] = i;
					++insertTunsCount;
				}
				else if (previousValues[i].intValue() != tunableValues[i]) {
					// differ
					updateTuns[updateTunsCount] = i;
					++updateTunsCount;
				}
			}
			// A connection is taken only when something differs. With no change the previous
			// values are returned without a commit.
			if (insertTunsCount > 0 || updateTunsCount > 0) {
				int nameIndex = checkExistsAndReturnIndex(name);
				con = conPool.get();
				short[] tunableIndices = getTunableIndices(con, tunableNames, true);
				int updateCount;
				if (insertTunsCount > 0) {
					if (insertTunsCount == 1) {
						int index = insertTuns[0];
						updateCount = con.insertTunable(tunableIndices[index], nameIndex, tunableValues[index]);
						checkUpdateCount(updateCount, "insert", "tunable", tunableNames[index], tunableValues[index] + "");
					}
					else {
						for (int i = 0; i < insertTunsCount; ++i) {
							int index = insertTuns[i];
							con.addBatchInsertTunable(tunableIndices[index], nameIndex, tunableValues[index]);
						}
						int[] updateCounts = con.executeInsertTunableBatch();
						for (int i = 0; i < updateCounts.length; ++i) {
							checkUpdateCount(updateCounts[i], "insert", "tunable", tunableNames[insertTuns[i]], tunableValues[insertTuns[i]] + "");
						}
					}
				}
				if (updateTunsCount > 0) {
					if (updateTunsCount == 1) {
						int index = updateTuns[0];
						updateCount = con.updateTunable(tunableIndices[index], nameIndex, tunableValues[index]);
						checkUpdateCount(updateCount, "update", "tunable", tunableNames[index], tunableValues[index] + "");
					}
					else {
						for (int i = 0; i < updateTunsCount; ++i) {
							int index = updateTuns[i];
							con.addBatchUpdateTunable(tunableIndices[index], nameIndex, tunableValues[index]);
						}
						int[] updateCounts = con.executeUpdateTunableBatch();
						for (int i = 0; i < updateCounts.length; ++i) {
							checkUpdateCount(updateCounts[i], "update", "tunable", tunableNames[updateTuns[i]], tunableValues[updateTuns[i]] + "");
						}
					}
				}
				con.commit();
			}
			return previousValues;
		}
		catch (SQLException ex) {
			reportSQLException(ex);
			return null;
		}
		finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}

	public
	Integer[] getTunables(String name, String[] tunableNames) throws SubscriberDoesNotExistException {
		lock(name);
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			int nameIndex = checkExistsAndReturnIndex(name);
			if (tunableNames == null || tunableNames.length == 0)
				return null;
			con = conPool.get();
			short[] tunableIndices = getTunableIndices(con, tunableNames, false);
			Integer[] tunableValues = new Integer[tunableNames.length];
			for (int i = 0; i < tunableIndices.length; ++i) {
				// A negative index leaves the entry null, the same as a tunable with no stored
				// row.
				if (tunableIndices[i] >= 0) {
					rs = con.getTunable(nameIndex, tunableIndices[i]);
					if (rs.next()) {
						tunableValues[i] = new Integer(rs.getInt(1));
						// With several rows, the first value is kept and a warning is logged.
						if (rs.next())
							logcat.warn("more than a single result for tunable " + tunableNames[i] + " and subscriber " + name);
					}
				}
			}
			con.commit();
			return tunableValues;
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(rs, null, con);
			locker.unlock(name);
		}
	}

	/**
	 * Exactly one row means success. Zero means no row was touched, and more than one is logged
	 * and also treated as failure.
	 */
	private
	boolean checkSetApplicativeStateUpdateCount(String subscriberName, int updateCount) {
		if (updateCount == 0)
			return false;
		else if (updateCount == 1)
			return true;
		else {
			logcat.warn("unexpected update cound for setApplicativeState of " + subscriberName + " - " + updateCount);
			return false;
		}
	}

	public
	QuotaState getSubscriberQuota(String subscriberName,int sceIP)
			throws SubscriberDoesNotExistException, DBSqlException {
		SmDbConnection con = null;
		ResultSet rs = null;
		ArrayList breachedSceList =new ArrayList();;
		Set sceList = new HashSet();
		lock(subscriberName);
		try {
			int nameIndex = checkExistsAndReturnIndex(subscriberName);
			con = conPool.get();
			rs = con.getSubsQmState(nameIndex);
			Timestamp ts = null;
			QmSubsData qmSubsData = new QmSubsData();
			// Without a QM state row, no bucket data is queried and the result is null.
			if (!rs.next())
				return null;
			qmSubsData.quotaProfileID = rs.getInt(1);
			// A null timestamp is stored as -1. Column 3 is not read, so aggGapFactor stays 0.
			ts = rs.getTimestamp(2);			qmSubsData.nextAggregationPeriodTime = (ts == null ? -1 : ts.getTime());
			ts = rs.getTimestamp(4);			qmSubsData.lastReplenishTime = (ts == null ? -1 : ts.getTime());
			ts = rs.getTimestamp(5);			qmSubsData.penaltyStartTime = (ts == null ? -1 : ts.getTime());
			ts = rs.getTimestamp(6);			qmSubsData.penaltyMonitorTime = (ts == null ? -1 : ts.getTime());
			rs.close();
			rs = con.getQmBucketData(nameIndex);
			TreeMap qmBucketsSortedMap = new TreeMap();
			Long[] bucketValArray = null;
			String[] sceIps = null;
			String[] sceBreachedTime =null;
			// Masking keeps the low 32 bits of a signed int as an unsigned value in a long, so an
			// int of -1 reads back as 4294967295. It undoes the (int) cast applied when SCE rows
			// are written in createSubscriberQuotaData.
			long ipIntToLongMask = 0xFFFFFFFFl;
			while (rs.next()) {
				bucketValArray = new Long[4];
				bucketValArray[0] = new Long(rs.getInt(1));//bucket id
				bucketValArray[1] = new Long(rs.getInt(2));//remaining quota
				ts = rs.getTimestamp(3);			bucketValArray[2] = new Long(ts == null ? -1 : ts.getTime());//breach time
				ts = rs.getTimestamp(4);			bucketValArray[3] = new Long(ts == null ? -1 : ts.getTime());//slice start time
				String sceIp = rs.getString(5);
				String sceBreachTime = rs.getString(6);
				ArrayList entry = (ArrayList)qmBucketsSortedMap.get(bucketValArray[0]);
				if(entry == null)
					entry = new ArrayList();
				if(sceIp!=null){
				sceIps=sceIp.split(",");
				sceBreachedTime =sceBreachTime.split(",");
				// Entry 0 of each comma list is skipped. Later entries are paired by position with
				// the breach time list, so that list must be non-null and at least as long
				// whenever sceIp is set.
				for (int i = 1; i < sceIps.length; i++) {
					breachedSceList.add(sceIps[i]+","+sceBreachedTime[i]);
				}    
				}
				entry.add(bucketValArray);
				qmBucketsSortedMap.put(bucketValArray[0],entry);
			}
			rs.close();
			int numOfBuckets = qmBucketsSortedMap.size();
			if (numOfBuckets == 0) {
				logcat.info("Failed to find QM Buckets Data for subscriber" + subscriberName);
				return null;
			}
			QuotaState quotaState = new QuotaState((short)1, numOfBuckets);
			// Tracking stays off through every setter below and is turned back on only just before
			// the return. The early null returns hand back no object.
			quotaState.disableChangeTrack();
			int bucketIndex = 0;
			long breachTime = 0;
			long[] remainingQuota =null;
			long[] sliceStart =null;	
			ArrayList qmBucketRecordsBasedBucketId = null;
			Long[] singleQmBucketRecord = null;
			int numberOfslices=0;
			Long[] bucketKeys = new Long[numOfBuckets];
			qmBucketsSortedMap.keySet().toArray(bucketKeys);			
			for (int bucketIdx=0;bucketIdx<bucketKeys.length;bucketIdx++) {
				qmBucketRecordsBasedBucketId =  (ArrayList)qmBucketsSortedMap.get(bucketKeys[bucketIdx]);
				numberOfslices = qmBucketRecordsBasedBucketId.size();
				remainingQuota = new long[numberOfslices];
				sliceStart =new long[numberOfslices];
				for(int sliceIdx=0;sliceIdx<numberOfslices;sliceIdx++){
					singleQmBucketRecord = (Long[])qmBucketRecordsBasedBucketId.get(sliceIdx);
					// Only the first record of a bucket supplies its index and breach time. Later
					// slices contribute only quota and start time.
					if(sliceIdx==0){
						bucketIndex = singleQmBucketRecord[0].intValue();
						breachTime = singleQmBucketRecord[2];
					}
					remainingQuota[sliceIdx]=singleQmBucketRecord[1];
					sliceStart[sliceIdx]=singleQmBucketRecord[3];
				}		
				if (bucketIndex > numOfBuckets)
					throw new IllegalArgumentException("Illegal bucket index for subscriber " + subscriberName + " bucket data, bucket id is " + bucketIndex + " while there are only " + numOfBuckets + " buckets");
				// QuotaState numbers buckets from 1, while stored bucket ids start at 0
				// (createSubscriberQuotaData writes bucketId - 1).
				quotaState.setBreachTime(bucketIndex + 1, breachTime);
				ArrayUtilities.sortBasedArr1(sliceStart,remainingQuota);
				quotaState.setQmRemainingQuotaBuckets((bucketIndex + 1), remainingQuota);
				quotaState.setQmBucketsSliceStarts((bucketIndex + 1), sliceStart);
				quotaState.setBreachedSceIpList(breachedSceList);
                	}			
			// retrieve bucket values

			if(isMultipleSceSupport)
			rs = con.getQmSceBucketData(nameIndex, sceIP);
			else
			rs = con.getQmSceBucketData(nameIndex);
			ArrayList bucketValues = new ArrayList();
			while (rs.next()) {
				bucketValArray = new Long[4];
				bucketValArray[0] = new Long(rs.getInt(2));
				// Array layout here differs from the first query: [0] bucket id from column 2, [1]
				// SCE IP from column 1, [2] remaining quota, [3] provision time (-1 when null).
				bucketValArray[1] = new Long(ipIntToLongMask & rs.getInt(1));
				bucketValArray[2] = new Long(rs.getLong(3));
				ts = rs.getTimestamp(4);			bucketValArray[3] = new Long(ts == null ? -1 : ts.getTime());
				bucketValues.add(bucketValArray);
			}
			rs.close();
			// From here numOfBuckets counts SCE rows, not the distinct buckets that size the
			// arrays below.
			numOfBuckets = bucketValues.size();
			if (numOfBuckets == 0) {
				logcat.info("Failed to find QM SCE Bucket Data for subscriber" + subscriberName);
				return null;
			}
			remainingQuota = new long[qmBucketsSortedMap.size()];
			long[] lastQuotaProvTime = new long[qmBucketsSortedMap.size()];
			long[] sceIp = new long[qmBucketsSortedMap.size()];
			HashMap sceListWithRemainingQuotas = new HashMap();
			// Reset on every call, so the field holds only the total from the latest call.
			balanceQuota=0L;
			for (int i = 0; i < numOfBuckets; ++i) {
				singleQmBucketRecord = (Long[])bucketValues.get(i);
				// A row whose SCE value is 0 stores nothing, and bucketIndex keeps its value from
				// the previous stored row.
				if(singleQmBucketRecord[1].longValue() != 0){
					bucketIndex = singleQmBucketRecord[0].intValue();
					if (bucketIndex >= numOfBuckets) 
						throw new IllegalArgumentException("Illegal bucket index for subscriber " + subscriberName + " sce bucket data, bucket id is " + bucketIndex + " while there are only " + numOfBuckets + " buckets");
					sceIp[bucketIndex]=singleQmBucketRecord[1];
					remainingQuota[bucketIndex]=singleQmBucketRecord[2];
					lastQuotaProvTime[bucketIndex]=singleQmBucketRecord[3];
					sceListWithRemainingQuotas.put(singleQmBucketRecord[1].longValue(),singleQmBucketRecord[2].longValue());
				}
				// Only positive remainders add to the balance. Remainders 100, -20 and 50 give
				// 150.
				if(remainingQuota[bucketIndex]>0)
					balanceQuota+=remainingQuota[bucketIndex];
                // Every slot is added on each row, including 0 for slots not yet filled; the Set
                // keeps each value once.
                for (int j=0;j<sceIp.length;j++) {
                	sceList.add(new Long(sceIp[j]));
                }
                }
			quotaState.setSceListPerBucket(sceList);
			quotaState.setsceListWithRemainingQuotas(sceListWithRemainingQuotas);
			quotaState.setSceRemainingQuota(balanceQuota);
			quotaState.setQuotaValues(bucketValues);
			quotaState.setRemainingSceQuota(remainingQuota);
			quotaState.setSceIP(sceIp);
			quotaState.setLastQuotaProvisionTime(lastQuotaProvTime);
			// update quota values
			quotaState.setQuotaProfileID(qmSubsData.quotaProfileID);
			quotaState.setNextAggregationPeriodTime(qmSubsData.nextAggregationPeriodTime);
			quotaState.setLastReplenishTime(qmSubsData.lastReplenishTime);
			quotaState.setPenaltyStartTime(qmSubsData.penaltyStartTime);
			quotaState.setPenaltyMonitorTime(qmSubsData.penaltyMonitorTime);
			quotaState.enableChangeTrack();
			return quotaState;
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(rs, null, con);
			locker.unlock(subscriberName);
		}
	}

	
	public
	boolean setSubscriberQuota(String subscriberName, QuotaState quotaState) throws SubscriberDoesNotExistException {
		// user must provide a valid QuotaState
		lock(subscriberName);
		SmDbConnection con = null;
		long sceIP = 0;
		try {
			int nameIndex = checkExistsAndReturnIndex(subscriberName);
			con = conPool.get();
			int numOfModifiedRows = 0;
			// Neither create nor update deletes the stored quota data and recreates it, so the
			// count covers both steps.
			if (quotaState.isCreateOperation()) {
				sceIP = quotaState.getSceIP();
				numOfModifiedRows = createSubscriberQuotaData(con, nameIndex, quotaState);
			}
			else if (quotaState.isUpdateOperation()) {
				numOfModifiedRows = updateSubscriberQuotaData(con, nameIndex, quotaState);
			}
			else {
				numOfModifiedRows = deleteSubscriberQuotaData(con, nameIndex);
				numOfModifiedRows += createSubscriberQuotaData(con, nameIndex, quotaState);
			}
			con.commit();
			// True when any row was inserted, updated or deleted.
			return (numOfModifiedRows != 0);
		}
		catch (SQLException ex) {
		// The SQL error is reported only for a create with a non-zero SCE IP. Every other failure
		// just returns false.
		if(sceIP!=0)
			reportSQLException(ex);
			return false;
		}
		finally {
			safeClose(null, null, con);
			locker.unlock(subscriberName);
		}
	}

	public
	String[] getSubsInPenalty(int packageId, long currentTime, String lastBulkIndex, int bulkNumOfVlinks) {
		// Returns null on SQL error and an empty array when no row matches.
		ArrayList result = new ArrayList();
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			String name = (lastBulkIndex == null) ? "" : lastBulkIndex;
			rs = con.getSubsInPenalty(bulkNumOfVlinks, currentTime, name, packageId);
			while (rs.next())
				result.add(rs.getString(1));
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(rs, null, con);
		}
		return (String[])result.toArray(new String[result.size()]);
	}

	public
	String[] getSubsInBreach(String lastBulkIndex, int bulkNumOfVlinks) {
		ArrayList result = new ArrayList();
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			String name = (lastBulkIndex == null) ? "" : lastBulkIndex;
			rs = con.getSubsInBreach(bulkNumOfVlinks, name);
			while (rs.next())
				result.add(rs.getString(1));
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(rs, null, con);
		}
		return (String[])result.toArray(new String[result.size()]);
	}

	public
	String[] getSubsInBreachPerProfile(int packageId, String lastBulkIndex, int bulkNumOfVlinks) {
		ArrayList result = new ArrayList();
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			String name = (lastBulkIndex == null) ? "" : lastBulkIndex;
			rs = con.getSubsInBreachPerProfile(bulkNumOfVlinks, name, packageId);
			while (rs.next())
				result.add(rs.getString(1));
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(rs, null, con);
		}
		return (String[])result.toArray(new String[result.size()]);
	}
	
	private
	int createSubscriberQuotaData(SmDbConnection con, int nameIndex, QuotaState quotaState) throws SQLException {
		int numOfModifiedRows = 0;
		numOfModifiedRows = con.insertSubsQmState(nameIndex,
												  quotaState.getQuotaProfileID(),
												  quotaState.getNextAggregationPeriodTime(), 
												  quotaState.getAggregationGapFactor(),
												  quotaState.getLastReplenishTime(),
												  quotaState.getPenaltyStartTime(),
												  quotaState.getPenaltyMonitorTime());
		
				// insert bucket values
			int numOfQmBuckets = quotaState.getNumOfQmBuckets();
			for (int bucketId = 1; bucketId <= numOfQmBuckets; ++bucketId) {
				int numOfSlices = quotaState.getNumOfQmBucketSlices(bucketId);
				for (int sliceId = 1; sliceId <= numOfSlices; ++sliceId) {
					int changeType = quotaState.getQmChangeType(bucketId, sliceId);
					// change type 2 marks a deleted slice
					if (changeType != 2)
						numOfModifiedRows += con.insertQmBucketsState(nameIndex,
																	  (bucketId - 1),
																	  quotaState.getQmRemainingQuotaBucket(bucketId, sliceId),
								  									  quotaState.getQmBucketsBreachTime(bucketId),
								  									  quotaState.getQmBucketsSliceStart(bucketId, sliceId));
				}
			}
			long[] sceBuckets=quotaState.getRemainingSceQuota();
			for (int i=0;i<sceBuckets.length;i++) {
				// The long SCE IP is narrowed to int for storage, so 4294967295 is stored as -1.
				// The read side restores it with ipIntToLongMask. The SCE index i is 0-based,
				// while the QuotaState getters take i+1.
				numOfModifiedRows += con.insertQmSceBucketsData(nameIndex, (int)quotaState.getSceIP(i+1), i, quotaState.getSceBucketRemainingQuota(i+1), quotaState.getLastQuotaProvisionTime(i+1));
				}
		return numOfModifiedRows;
	}
}
