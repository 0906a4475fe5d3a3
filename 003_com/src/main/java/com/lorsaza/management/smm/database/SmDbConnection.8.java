package com.lorsaza.management.smm.database;

import com.lorsaza.management.smm.common.SmmConfig;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * This class performs the subscriber database operations.
 *
 */
public class SmDbConnection implements DbConnectionInterface {

	private static Logger logcat = Logger.getLogger(SmDbConnection.class);
	
	/**
	 * All statements are instance fields reused across calls, and each call rebinds the parameters
	 * before executing. One instance must not be used by several threads at once, or their
	 * bindings would interleave.
	 */
	private PreparedStatement modifySubscribersVlinkTunableStatement;
	private PreparedStatement modifySubscribersCustomPropertyStatement;
	private PreparedStatement modifySubscribersGiaddrPropertyStatement;
	private PreparedStatement getSubsListRelatedToVlinksStatement;
	private PreparedStatement getSubsListRelatedToDeviceStatement;
	private PreparedStatement getPartialVlinkSubsRelatedToDeviceStatement;
	private PreparedStatement getAllSubsRelatedToDeviceStatement;
	private PreparedStatement getFullVlinkSubsRelatedToDeviceStatement;
	private PreparedStatement getDocsis2SubsRelatedToDeviceStatement;
	private PreparedStatement getDocsis3SubsRelatedToDeviceStatement;
	private PreparedStatement getSubsDataRelatedToVlinksStatement;
	private PreparedStatement getSubsDataRelatedToCustomPropertyStatement;
	private PreparedStatement modifyVlinksToOtherDeviceStatement;
	private PreparedStatement deleteDeviceIndexStatement;
	private PreparedStatement deleteAllSubsQmStateStatement;
	private PreparedStatement getSubsQmStateStatement;
	private PreparedStatement insertSubsQmStateStatement;
	private PreparedStatement updateSubsQmStateStatement;
	private PreparedStatement deleteSubsQmStateStatement;
	private PreparedStatement getSubsInPenaltyStatement;
	private PreparedStatement getQmBucketDataStatement;
	private PreparedStatement insertQmBucketsStateStatement;
	private PreparedStatement updateQmBucketsStateStatement;
	private PreparedStatement deleteQmBucketsStateStatement;
	private PreparedStatement deleteQmBucketsSliceStateStatement;
	private PreparedStatement getQmSceBucketDataStatement;
	private PreparedStatement getQmSceBucketDataCountStatement;
	private PreparedStatement getQmSceBucketDataStatementPerSce;
	private PreparedStatement getBreachedSceIpStatement;
	private PreparedStatement getBreachedSceIpCountStatement;
	private PreparedStatement insertQmSceBucketsDataStatement;
	private PreparedStatement getSubsInBreachStatement;
	private PreparedStatement getSubsInBreachPerProfileStatement;
	
	private PreparedStatement getQmSceBucketSceListStatement;
	
	
	
	/**
	 * This method binds the previous and the new device index to the
	 * vlink move statement and reports its warnings.
	 * @param prevDeviceIdx
	 * @param newDeviceIdx
	 * @throws SQLException
	 */
	public final void modifyVlinksToOtherDevice(int prevDeviceIdx, int newDeviceIdx)
		throws SQLException {
		// Only the two indexes are bound here, and any warnings already on the statement are
		// passed on to be reported.
		modifyVlinksToOtherDeviceStatement.setInt(1, prevDeviceIdx);
		modifyVlinksToOtherDeviceStatement.setInt(2, newDeviceIdx);
		reportSQLWarning(modifyVlinksToOtherDeviceStatement.getWarnings());
	}
	
	/**
	 * This method deletes a device index.
	 * @param nameIndex
	 * @return int
	 * @throws SQLException
	 */
	public final int deleteDeviceIndexStatement(int nameIndex) throws SQLException {
		deleteDeviceIndexStatement.setInt(1, nameIndex);
		return executeUpdate(deleteDeviceIndexStatement);
	}
	
	/**
	 * This method modifies the vlink of subscribers.
	 * @param vlinkNewValue
	 * @param customPropIndex
	 * @param customPropValue
	 * @param directionTunableValue
	 * @param vlinkCurrentValue
	 * @return int
	 * @throws SQLException
	 */
	public final int modifySubscribersVlinkTunable(int vlinkNewValue,
			short customPropIndex, long customPropValue,
			short directionTunableValue, int vlinkCurrentValue)
	throws SQLException {
		modifySubscribersVlinkTunableStatement.setInt(1, vlinkNewValue);
		modifySubscribersVlinkTunableStatement.setShort(2, customPropIndex);
		modifySubscribersVlinkTunableStatement.setLong(3, customPropValue);
		modifySubscribersVlinkTunableStatement.setShort(4, directionTunableValue);
		modifySubscribersVlinkTunableStatement.setInt(5, vlinkCurrentValue);
		return executeUpdate(modifySubscribersVlinkTunableStatement);
	}

	/**
	 * This method modifies a custom property of subscribers.
	 * @param vlinkNewValue
	 * @param customPropIndex
	 * @param customPropValue
	 * @return int
	 * @throws SQLException
	 */
	public final int modifySubscribersCustomProperty(int vlinkNewValue,
			short customPropIndex, long customPropValue)
	throws SQLException {
		// The first argument is bound at position 1 under its name as it stands, ahead of the
		// custom property index and value.
		modifySubscribersCustomPropertyStatement.setInt(1, vlinkNewValue);
		modifySubscribersCustomPropertyStatement.setShort(2, customPropIndex);
		modifySubscribersCustomPropertyStatement.setLong(3, customPropValue);

		return executeUpdate(modifySubscribersCustomPropertyStatement);
	}

	/**
	 * This method modifies the giaddr property of subscribers.
	 * @param prevGiaddrVal
	 * @param newGiaddrVal
	 * @param giaddrPropIndex
	 * @return int
	 * @throws SQLException
	 */
	public final int modifySubscribersGiaddrProperty(long prevGiaddrVal,
			long newGiaddrVal, short giaddrPropIndex)
	throws SQLException {
		// The new value is bound first and the previous value last, which is the reverse of the
		// argument order.
		modifySubscribersGiaddrPropertyStatement.setLong(1, newGiaddrVal);
		modifySubscribersGiaddrPropertyStatement.setShort(2, giaddrPropIndex);
		modifySubscribersGiaddrPropertyStatement.setLong(3, prevGiaddrVal);

		return executeUpdate(modifySubscribersGiaddrPropertyStatement);
	}

	/**
	 * This method returns subscribers related to 
	 * a specific vlink/custom property.
	 * @param chunkSize
	 * @param customPropIndex
	 * @param customPropValue
	 * @param directionTunableValue
	 * @param vlinkCurrentValue
	 * @param lastCustId
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getSubsDataRelatedToVlinks(int chunkSize, 
			short customPropIndex, long customPropValue, 
			short directionTunableValue, int vlinkCurrentValue, 
			String lastCustId)
	throws SQLException {
		// chunkSize takes position 1 and lastCustId comes last as a string, in this method and in
		// the other chunked queries below.
		getSubsDataRelatedToVlinksStatement.setInt(1, chunkSize);
		getSubsDataRelatedToVlinksStatement.setShort(2, customPropIndex);
		getSubsDataRelatedToVlinksStatement.setLong(3, customPropValue);
		getSubsDataRelatedToVlinksStatement.setShort(4, directionTunableValue);
		getSubsDataRelatedToVlinksStatement.setInt(5, vlinkCurrentValue);
		getSubsDataRelatedToVlinksStatement.setString(6, lastCustId);

		return executeQuery(getSubsDataRelatedToVlinksStatement);
	}

	/**
	 * This method returns subscribers related to 
	 * a specific custom property.
	 * @param chunkSize
	 * @param customPropIndex
	 * @param customPropValue
	 * @param lastCustId
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getSubsDataRelatedToCustomProperty(int chunkSize, 
			short customPropIndex, long customPropValue, String lastCustId)
	throws SQLException {
		getSubsDataRelatedToCustomPropertyStatement.setInt(1, chunkSize);
		getSubsDataRelatedToCustomPropertyStatement.setShort(2, customPropIndex);
		getSubsDataRelatedToCustomPropertyStatement.setLong(3, customPropValue);
		getSubsDataRelatedToCustomPropertyStatement.setString(4, lastCustId);

		return executeQuery(getSubsDataRelatedToCustomPropertyStatement);
	}

	/**
	 * This method returns the list of subscribers related to 
	 * a specific vlink/custom property.
	 * @param chunkSize
	 * @param customPropIndex
	 * @param customPropValue
	 * @param directionTunableValue
	 * @param vlinkCurrentValue
	 * @param lastCustId
	 * @param lastCustomPropValue
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getSubsListRelatedToVlinks(int chunkSize, 
			short customPropIndex, long customPropValue, 
			short directionTunableValue, int vlinkCurrentValue, 
			String lastCustId, String lastCustomPropValue)
	throws SQLException {
		// This method has the same bindings as getSubsDataRelatedToVlinks, plus
		// lastCustomPropValue as a string at position 7.
		getSubsListRelatedToVlinksStatement.setInt(1, chunkSize);
		getSubsListRelatedToVlinksStatement.setShort(2, customPropIndex);
		getSubsListRelatedToVlinksStatement.setLong(3, customPropValue);
		getSubsListRelatedToVlinksStatement.setShort(4, directionTunableValue);
		getSubsListRelatedToVlinksStatement.setInt(5, vlinkCurrentValue);
		getSubsListRelatedToVlinksStatement.setString(6, lastCustId);
		getSubsListRelatedToVlinksStatement.setString(7, lastCustomPropValue);

		return executeQuery(getSubsListRelatedToVlinksStatement);
	}
	
	/**
	 * This method returns the list of subscribers related to a 
	 * specific custom property.
	 * @param customPropIndex
	 * @param customPropValue
	 * @param upDirectionTunableIndex
	 * @param downDirectionTunableIndex
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getSubsListRelatedToDevice(short customPropIndex, 
			long customPropValue, short upDirectionTunableIndex, 
			short downDirectionTunableIndex)
	throws SQLException {
		// count advances after each bind, giving positions 1 to 4 in the order written.
		int count = 1;
	
		getSubsListRelatedToDeviceStatement.setShort(count++, customPropIndex);
		getSubsListRelatedToDeviceStatement.setLong(count++, customPropValue);
		getSubsListRelatedToDeviceStatement.setShort(count++, upDirectionTunableIndex);
		getSubsListRelatedToDeviceStatement.setInt(count++, downDirectionTunableIndex);

		return executeQuery(getSubsListRelatedToDeviceStatement);
	}
	
	/**
	 * This method returns the partial-vlink subscribers related to a device.
	 * @param customPropIndex
	 * @param customPropValue
	 * @param upDirectionTunableIndex
	 * @param downDirectionTunableIndex
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getPartialVlinkSubsRelatedToDevice(short customPropIndex, 
			long customPropValue, short upDirectionTunableIndex, 
			short downDirectionTunableIndex)
	throws SQLException {
		getPartialVlinkSubsRelatedToDeviceStatement.setShort(1, customPropIndex);
		getPartialVlinkSubsRelatedToDeviceStatement.setLong(2, customPropValue);
		getPartialVlinkSubsRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
		getPartialVlinkSubsRelatedToDeviceStatement.setInt(4, downDirectionTunableIndex);

		return executeQuery(getPartialVlinkSubsRelatedToDeviceStatement);
	}
	
	/**
	 * This method returns all subscribers related to a device.
	 * Only the custom property index and value are bound.
	 * @param customPropIndex
	 * @param customPropValue
	 * @param upDirectionTunableIndex
	 * @param downDirectionTunableIndex
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getAllSubsRelatedToDevice(short customPropIndex, 
			long customPropValue, short upDirectionTunableIndex, 
			short downDirectionTunableIndex)
	throws SQLException {
		// Only positions 1 and 2 are bound. The two direction arguments are accepted but never
		// reach the statement.
		getAllSubsRelatedToDeviceStatement.setShort(1, customPropIndex);
		getAllSubsRelatedToDeviceStatement.setLong(2, customPropValue);

		return executeQuery(getAllSubsRelatedToDeviceStatement);
	}
	
	/**
	 * This method returns the full-vlink subscribers related to a device.
	 * @param customPropIndex
	 * @param customPropValue
	 * @param upDirectionTunableIndex
	 * @param downDirectionTunableIndex
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getFullVlinkSubsRelatedToDevice(short customPropIndex, 
			long customPropValue, short upDirectionTunableIndex, 
			short downDirectionTunableIndex)
	throws SQLException {
		getFullVlinkSubsRelatedToDeviceStatement.setShort(1, customPropIndex);
		getFullVlinkSubsRelatedToDeviceStatement.setLong(2, customPropValue);
		getFullVlinkSubsRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
		getFullVlinkSubsRelatedToDeviceStatement.setInt(4, downDirectionTunableIndex);

		return executeQuery(getFullVlinkSubsRelatedToDeviceStatement);
	}
	
	/**
	 * This method returns the DOCSIS 2 subscribers related to a device.
	 * @param customPropIndex
	 * @param customPropValue
	 * @param upDirectionTunableIndex
	 * @param downDirectionTunableIndex
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getDocsis2SubsRelatedToDevice(short customPropIndex, 
			long customPropValue, short upDirectionTunableIndex, 
			short downDirectionTunableIndex)
	throws SQLException {
		getDocsis2SubsRelatedToDeviceStatement.setShort(1, customPropIndex);
		getDocsis2SubsRelatedToDeviceStatement.setLong(2, customPropValue);
		getDocsis2SubsRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
		getDocsis2SubsRelatedToDeviceStatement.setInt(4, downDirectionTunableIndex);

		return executeQuery(getDocsis2SubsRelatedToDeviceStatement);
	}
	
	/**
	 * This method returns the DOCSIS 3 subscribers related to a device.
	 * @param customPropIndex
	 * @param customPropValue
	 * @param upDirectionTunableIndex
	 * @param downDirectionTunableIndex
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getDocsis3SubsRelatedToDevice(short customPropIndex, 
			long customPropValue, short upDirectionTunableIndex, 
			short downDirectionTunableIndex)
	throws SQLException {
		getDocsis3SubsRelatedToDeviceStatement.setShort(1, customPropIndex);
		getDocsis3SubsRelatedToDeviceStatement.setLong(2, customPropValue);
		getDocsis3SubsRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
		getDocsis3SubsRelatedToDeviceStatement.setInt(4, downDirectionTunableIndex);

		return executeQuery(getDocsis3SubsRelatedToDeviceStatement);
	}
	
	/**
	 * This method returns extended subscriber's data for penalty monitoring.
	 * 
	 * @param chunkSize
	 * @param time
	 * @param subscriberId
	 * @param packageId
	 * @return ResultSet
	 * @throws SQLException
	 */
	public final ResultSet getSubsInPenalty(int chunkSize, long time, String subscriberId,
			int packageId) throws SQLException {
		
		getSubsInPenaltyStatement.setInt(1, chunkSize);
		// packageId is bound at position 2, ahead of the time and the subscriber id, which does
		// not follow the argument order. time is in milliseconds since the epoch.
		getSubsInPenaltyStatement.setInt(2, packageId);
		getSubsInPenaltyStatement.setTimestamp(3, new Timestamp(time));
		getSubsInPenaltyStatement.setString(4, subscriberId);
		
		return executeQuery(getSubsInPenaltyStatement);
	}
	
	/**
	 * This method returns the subscribers in breach.
	 * 
	 * @param chunkSize
	 * @param subscriberId
	 * @return ResultSet
	 * @throws SQLException
	 */
	public final ResultSet getSubsInBreach(int chunkSize, String subscriberId)
	throws SQLException {
		
		getSubsInBreachStatement.setInt(1, chunkSize);
		getSubsInBreachStatement.setString(2, subscriberId);
		
		return executeQuery(getSubsInBreachStatement);
	}
	
	/**
	 * This method returns the subscribers in breach for a package.
	 *
	 * @param chunkSize
	 * @param subscriberId
	 * @param packageId
	 * @return ResultSet
	 * @throws SQLException
	 */
	public final ResultSet getSubsInBreachPerProfile(int chunkSize, 
			String subscriberId, int packageId) throws SQLException {
		
		getSubsInBreachPerProfileStatement.setInt(1, chunkSize);
		// packageId takes position 2 and subscriberId position 3, the reverse of the argument
		// order.
		getSubsInBreachPerProfileStatement.setInt(2, packageId);
		getSubsInBreachPerProfileStatement.setString(3, subscriberId);
		
		return executeQuery(getSubsInBreachPerProfileStatement);
	}
	
	/**
	 * This method returns the quota management state of a specific user.
	 * 
	 * @param subsId
	 * @return ResultSet 
	 * @throws SQLException
	 */
	public final ResultSet getSubsQmState(int subsId) throws SQLException {
		getSubsQmStateStatement.setInt(1, subsId);
		return executeQuery(getSubsQmStateStatement);	
	}
	
	/**
	 * This method inserts a quota management state entry.
	 * Non-positive times are stored as null.
	 * 
	 * @param subsId
	 * @param quotaProfile
	 * @param aggregationTimeStamp
	 * @param aggregationGapFactor
	 * @param lastReplanishTime
	 * @param penaltyStart
	 * @param penaltyMonTimeStamp
	 * @return int
	 * @throws SQLException
	 */
	public final int insertSubsQmState(int subsId, int quotaProfile,
			long aggregationTimeStamp, short aggregationGapFactor, 
			long lastReplanishTime, long penaltyStart, long penaltyMonTimeStamp) throws SQLException {
		
		insertSubsQmStateStatement.setInt(1, subsId);
		insertSubsQmStateStatement.setInt(2, quotaProfile);
		
		// A time of 0 or below is bound as SQL null rather than as a 1970-based timestamp. ts is
		// reused for each column, so each else branch resets it to null; without that reset, an
		// earlier column's time would leak into a later one.
		Timestamp ts = null;
		if(aggregationTimeStamp > 0) {
			ts = new Timestamp(aggregationTimeStamp);
		}
		insertSubsQmStateStatement.setTimestamp(3, ts);
		insertSubsQmStateStatement.setShort(4, aggregationGapFactor);
		
		if(lastReplanishTime > 0) {
			ts = new Timestamp(lastReplanishTime);
		} else {
			ts = null;
		}
		
		insertSubsQmStateStatement.setTimestamp(5, ts);
		
		if(penaltyStart > 0) {
			ts = new Timestamp(penaltyStart);
		} else {
			ts = null;
		}
		
		insertSubsQmStateStatement.setTimestamp(6, ts);
		
		if(penaltyMonTimeStamp > 0) {
			ts = new Timestamp(penaltyMonTimeStamp);
		} else {
			ts = null;
		}
		
		insertSubsQmStateStatement.setTimestamp(7, ts);
		
		return executeUpdate(insertSubsQmStateStatement);
	}
	
	/**
	 * This method updates a quota management state entry.
	 * Non-positive times are stored as null.
	 * 
	 * @param subsId
	 * @param quotaProfile
	 * @param aggregationTimeStamp
	 * @param aggregationGapFactor
	 * @param lastReplanishTime
	 * @param penaltyStart
	 * @param penaltyMonTimeStamp
	 * @return int
	 * @throws SQLException
	 */
	public final int updateSubsQmState(int subsId, int quotaProfile,
	long aggregationTimeStamp, short aggregationGapFactor, 
	long lastReplanishTime, long penaltyStart, long penaltyMonTimeStamp) throws SQLException {
				
		// quotaProfile takes position 1 and subsId comes last at position 7, the reverse of the
		// insert where subsId is first. The positions follow the statement's placeholders, not the
		// argument order.
		updateSubsQmStateStatement.setInt(1, quotaProfile);
		// The same reuse rule applies as in the insert: every non-positive time must reset ts to
		// null before it is bound.
		Timestamp ts = null;
		
		if(aggregationTimeStamp > 0) {
			ts = new Timestamp(aggregationTimeStamp);
		} 
		updateSubsQmStateStatement.setTimestamp(2, ts);
		updateSubsQmStateStatement.setShort(3, aggregationGapFactor);
		
		if(lastReplanishTime > 0) {
			ts = new Timestamp(lastReplanishTime);
		} else {
			ts = null;
		}
		
		updateSubsQmStateStatement.setTimestamp(4, ts);
		
		if(penaltyStart > 0) {
			ts = new Timestamp(penaltyStart);
		} else {
			ts = null;
		}
		updateSubsQmStateStatement.setTimestamp(5, ts);
		
		if(penaltyMonTimeStamp > 0) {
			ts = new Timestamp(penaltyMonTimeStamp);
		} else {
			ts = null;
		}
		updateSubsQmStateStatement.setTimestamp(6, ts);
		updateSubsQmStateStatement.setInt(7, subsId);
		
		return executeUpdate(updateSubsQmStateStatement);

	}
	
	/**
	 * This method deletes quota management state entries.
	 * 
	 * @param numberOfSubs
	 * @return int
	 * @throws SQLException
	 */
	public final int deleteAllSubsQmState(int numberOfSubs) throws SQLException {
		// numberOfSubs is the only value bound, and the number of deleted rows is returned.
		deleteAllSubsQmStateStatement.setInt(1, numberOfSubs);
		return executeUpdate(deleteAllSubsQmStateStatement);
	}
	
	/**
	 * This method deletes the quota management state entry of a subscriber.
	 * 
	 * @param subsId
	 * @return int
	 * @throws SQLException
	 */
	public final int deleteSubsQmState(int subsId) throws SQLException {
		deleteSubsQmStateStatement.setInt(1, subsId);
		return executeUpdate(deleteSubsQmStateStatement);
	}
	
	/**
	 * This method fetches the bucket data related to a specific subscriber.
	 * 
	 * @param subsId
	 * @return ResultSet
	 * @throws SQLException
	 */
	public final ResultSet getQmBucketData(int subsId) throws SQLException {
		getQmBucketDataStatement.setInt(1,subsId);
		return executeQuery(getQmBucketDataStatement);
	}
	
	/**
	 * This method inserts a quota management bucket entry. 
	 * 
	 * @param subsId
	 * @param bucketId
	 * @param bucketVal
	 * @param breachTimeTimeStamp
	 * @param sliceStartTimeStamp
	 * @return int 
	 * @throws SQLException
	 */
	public final int insertQmBucketsState(int subsId, int bucketId, long bucketVal,
			long breachTimeTimeStamp, long sliceStartTimeStamp) throws SQLException {
		
		insertQmBucketsStateStatement.setInt(1,subsId);
		insertQmBucketsStateStatement.setInt(2,bucketId);
		insertQmBucketsStateStatement.setLong(3,bucketVal);
		
		// A non-positive breach time or slice start time is bound as null.
		Timestamp ts = null;
		if(breachTimeTimeStamp > 0) {
			ts = new Timestamp(breachTimeTimeStamp);
		} 
		insertQmBucketsStateStatement.setTimestamp(4, ts);
		
		if(sliceStartTimeStamp > 0) {
			ts = new Timestamp(sliceStartTimeStamp);
		} else {
			ts = null;
		}
		insertQmBucketsStateStatement.setTimestamp(5, ts);
		
		return executeUpdate(insertQmBucketsStateStatement);
		
	}
	
	/**
	 * This method updates a quota management bucket entry, appending the
	 * SCE and its breach time to the comma separated breach lists.
	 *  
	 * @param subsId
	 * @param bucketId
	 * @param bucketVal
	 * @param breachTimeTimeStamp
	 * @param sliceStartTimeStamp
	 * @param sceIp
	 * @return int
	 * @throws SQLException
	 */
	public final int updateQmBucketsState(int subsId, int bucketId, long bucketVal,
			long breachTimeTimeStamp, long sliceStartTimeStamp, int sceIp) throws SQLException {
		
		// bucketVal takes position 1. The breach columns and the key parameters follow in a fixed
		// order that must match the statement's placeholders.
		updateQmBucketsStateStatement.setLong(1,bucketVal);
		String sceIP = null;
		String sceBreachedTime = null;
		ResultSet rs = null;
		ResultSet rsCount = null;
		boolean  notBreached = false;
		int noupdate = 0;
		Timestamp ts = null;
		
		// The count query runs on every call and is keyed only by subsId. Its first row decides
		// between extending the lists and starting them fresh.
		getBreachedSceIpCountStatement.setInt(1,subsId );
		rsCount = executeQuery(getBreachedSceIpCountStatement);
		
		// The setting is read on every call, so a change to it takes effect on the next update.
		boolean isMultipleSceSupport = SmmConfig.getisMultipleSceSupport();
		
		if(breachTimeTimeStamp > 0) {
			ts = new Timestamp(breachTimeTimeStamp);
			
			
			if(rsCount.next())
				{
				// Entries in the SCE list are wrapped in commas so that this LIKE pattern matches
				// one whole entry. For sceIp 10 the pattern is "%,10,%", which matches ",10," and
				// ",5,10," but not ",110,".
				getBreachedSceIpStatement.setString(1,"%,"+sceIp+",%");
				rs = executeQuery(getBreachedSceIpStatement);
				
				while (rs.next()) {
					// Every matching row extends the lists read from it, and the last row read
					// wins. The SCE is appended with a trailing comma. The breach time uses
					// Timestamp.toString(), so it is appended in the form yyyy-mm-dd
					// hh:mm:ss.fffffffff followed by a comma.
					sceIP = rs.getString(1).concat(sceIp+",");
					sceBreachedTime = rs.getString(2).concat(ts.toString()+",");
					notBreached = true;
					
				}
				// With multiple SCE support on and no row matching the pattern, the method returns
				// 0 without running the update. The caller cannot tell this apart from an update
				// that changed no rows.
				if(isMultipleSceSupport && !notBreached){
					return noupdate;
				}
				
				
				}
			else
				{
				
				 // When the count query yields no row, both lists start fresh in the delimited
				 // form. For sceIp 10 this gives ",10,", and the time list gets one entry with the
				 // same leading and trailing commas.
				 sceIP = ","+Integer.toString(sceIp)+",";
				 sceBreachedTime = ","+ts.toString()+",";
				 
				}
			
		} 
		// When breachTimeTimeStamp is not positive, parameters 2 to 4 are all bound as null. The
		// same happens when the pattern branch found no rows and multiple SCE support is off.
		updateQmBucketsStateStatement.setTimestamp(2, ts);
		updateQmBucketsStateStatement.setString(3, sceIP);
		updateQmBucketsStateStatement.setString(4, sceBreachedTime);
		
		
		// ts is reused here for the slice start time. It is bound at position 7, after subsId and
		// bucketId, so it must not be bound before those two.
		if(sliceStartTimeStamp > 0) {
			ts = new Timestamp(sliceStartTimeStamp);
		} else {
			ts = null;
		}
		updateQmBucketsStateStatement.setInt(5,subsId);
		updateQmBucketsStateStatement.setInt(6,bucketId);
		updateQmBucketsStateStatement.setTimestamp(7, ts);
		
		return executeUpdate(updateQmBucketsStateStatement);

	}
	
	/**
	 * This method deletes the entries of a bucket slice.
	 * 
	 * @param subsId
	 * @param bucketId
	 * @param sliceStartTimeStamp
	 * @return int
	 * @throws SQLException
	 */
	public final int deleteQmBucketsSliceState(int subsId, int bucketId, 
			long sliceStartTimeStamp) throws SQLException {
		
		deleteQmBucketsSliceStateStatement.setInt(1,subsId);
		deleteQmBucketsSliceStateStatement.setInt(2,bucketId);
		
		// A non-positive slice start is bound as null.
		Timestamp sliceTs = null;
		if(sliceStartTimeStamp > 0) {
			sliceTs = new Timestamp(sliceStartTimeStamp);
		}
		deleteQmBucketsSliceStateStatement.setTimestamp(3,sliceTs);
		
		return executeUpdate(deleteQmBucketsSliceStateStatement);
	}
	
	/**
	 * This method deletes the bucket entries of a subscriber.
	 * 
	 * @param subsId
	 * @return int
	 * @throws SQLException
	 */
	public final int deleteQmBucketsState(int subsId) throws SQLException {
		deleteQmBucketsStateStatement.setInt(1,subsId);
		return executeUpdate(deleteQmBucketsStateStatement);
	}
	
	/**
	 * Returns the per-SCE bucket data when rows exist for the given SCE,
	 * otherwise the subscriber's general SCE bucket data.
	 */
	public final ResultSet getQmSceBucketData(int subsId, int sceIP) throws SQLException {
		
		
		// An sceIP of 0 skips the per-SCE lookup entirely and returns the subscriber's general
		// bucket data.
		if((sceIP != 0))
		{
		
			if (logcat.isDebugEnabled()) {
				logcat.debug("Trying to get the quota of subs with values: "+subsId+" with the Ip as: "+sceIP);
			}
			ResultSet rs = null;
			ResultSet rsC = null;
			int rowCount = 0;
			
			getQmSceBucketDataCountStatement.setInt(1,subsId);
			getQmSceBucketDataCountStatement.setInt(2, sceIP);
			rs = executeQuery(getQmSceBucketDataCountStatement);
			
			// Only the first column of the last row counts. If no row comes back, rowCount stays 0
			// and the general data is returned.
			while (rs.next()) {
				
			    rowCount =rs.getInt(1);
				
			}
			
			// Per-SCE rows are preferred whenever at least one exists for this subscriber and SCE.
			if(rowCount != 0){
				getQmSceBucketDataStatementPerSce.setInt(1,subsId);
				getQmSceBucketDataStatementPerSce.setInt(2, sceIP);
				
				rsC = executeQuery(getQmSceBucketDataStatementPerSce);
				
				return rsC;
			}
			else {
				return getQmSceBucketData(subsId);
				
			}
			
		}
		return getQmSceBucketData(subsId);
		
	}

	public final ResultSet getQmSceBucketData(int subsId) throws SQLException {
		getQmSceBucketDataStatement.setInt(1,subsId);
		return executeQuery(getQmSceBucketDataStatement);
	}
	
	/**
	 * Unlike the other quota queries, the subscriber id here is bound as a string.
	 */
	public final ResultSet getQmSceBucketSceListState(String subsId) throws SQLException {
		getQmSceBucketSceListStatement.setString(1,subsId);
		return executeQuery(getQmSceBucketSceListStatement);
	}
	
	
	
	public final int insertQmSceBucketsData(int subsId, int sceIp, int bucketId, long bucketVal,
			long lastQuotaProvTime) throws SQLException {
		
		insertQmSceBucketsDataStatement.setInt(1,subsId);
		insertQmSceBucketsDataStatement.setInt(2,sceIp);
		insertQmSceBucketsDataStatement.setInt(3,bucketId);
		insertQmSceBucketsDataStatement.setLong(4,bucketVal);
		
		// A lastQuotaProvTime of 0 or below is stored as null.
		Timestamp ts = null;
		if((lastQuotaProvTime>0)) {
			ts = new Timestamp(lastQuotaProvTime);
		} 
		insertQmSceBucketsDataStatement.setTimestamp(5, ts);
		
		return executeUpdate(insertQmSceBucketsDataStatement);
		
	}	
	
}
