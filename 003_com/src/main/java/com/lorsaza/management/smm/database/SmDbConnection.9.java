package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.Exceptions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Holds one JDBC connection and a prepared statement per query. Each call overwrites the
 * parameters of a shared statement and then executes it, so one instance must not be used by two
 * threads at once.
 */
public class SmDbConnection implements DbConnectionInterface {

	private static Logger logcat = Logger.getLogger(SmDbConnection.class);

	/**
	 * Updates the value and last provisioning time of one bucket. The row is selected by
	 * subscriber, bucket and SCE IP, and the result of executeUpdate is returned unchanged.
	 */
	public final int updateQmSceBucketsData(int subsId, int sceIp, int bucketId, long bucketVal,
			long lastQuotaProvTime) throws SQLException {
		updateQmSceBucketsDataStatement.setLong(1, bucketVal);
		Timestamp ts = null;
		// Zero or a negative time means no provisioning time, so the column is bound as null
		// instead of a Timestamp at the epoch.
		if (lastQuotaProvTime > 0) {
			ts = new Timestamp(lastQuotaProvTime);
		}
		// The guard avoids building the message string when debug logging is off.
		if (logcat.isDebugEnabled())
			logcat.debug("Trying to update the quota of subs with values: " + subsId + " with the Ip as: " + sceIp);
		updateQmSceBucketsDataStatement.setTimestamp(2, ts);
		// The bind order here is subsId, bucketId, sceIp, which differs from the argument order
		// (subsId, sceIp, bucketId), so reordering the arguments must not change these indices.
		updateQmSceBucketsDataStatement.setInt(3, subsId);
		updateQmSceBucketsDataStatement.setInt(4, bucketId);
		updateQmSceBucketsDataStatement.setInt(5, sceIp);

		return executeUpdate(updateQmSceBucketsDataStatement);
	}

	/**
	 * Deletes every bucket row of the subscriber on every SCE.
	 */
	public final int deleteQmSceBucketsData(int subsId) throws SQLException {
		deleteQmSceBucketsDataStatement.setInt(1, subsId);
		return executeUpdate(deleteQmSceBucketsDataStatement);
	}

	/**
	 * Deletes one bucket of the subscriber on every SCE.
	 */
	public final int deleteQmSceBucketsData(int subsId, int bucket_id) throws SQLException {
		deleteQmSceSingleBucketDataStatement.setInt(1, subsId);
		deleteQmSceSingleBucketDataStatement.setInt(2, bucket_id);
		return executeUpdate(deleteQmSceSingleBucketDataStatement);
	}

	/**
	 * Deletes one bucket of the subscriber on one SCE only.
	 */
	public final int deleteQmSceBucketsData(int subsId, int bucket_id, int sceIp) throws SQLException {
		deleteQmSceSpecificBucketsDataStatement.setInt(1, subsId);
		deleteQmSceSpecificBucketsDataStatement.setInt(2, bucket_id);
		deleteQmSceSpecificBucketsDataStatement.setInt(3, sceIp);
		return executeUpdate(deleteQmSceSpecificBucketsDataStatement);
	}

	/**
	 * Logs the current transaction id together with the first stack line from
	 * DataRepositoryTimesTenImpl, so a debug line can be traced to its caller. Every failure is
	 * logged at debug level and swallowed, so this diagnostic can never break the operation that
	 * called it.
	 */
	protected void debugPrintTransactionID(Logger _logcat) {
		Statement stmnt = null;
		ResultSet rs = null;
		try {
			stmnt = con.createStatement();
			// ttXactIdGet is the TimesTen built-in procedure that returns the id of the current
			// transaction.
			stmnt.execute("{CALL ttXactIdGet}");
			rs = stmnt.getResultSet();
			// The result of next() is not checked; if there is no row, the getString calls below
			// throw and the catch block logs it.
			rs.next();
			// the exception only serves to find the calling line in its stack trace
			RuntimeException re = new RuntimeException();
			// The two columns are joined with a dot, so "3" and "517" give "3.517".
			String id = rs.getString(1) + '.' + rs.getString(2);
			_logcat.debug("Transaction ID=" + id + " "
					+ Exceptions.getFirstLineInStackTraceThatStartsWith(re, "at com.lorsaza.management.smm.database.DataRepositoryTimesTenImpl"));
		} catch (Throwable t) {
			_logcat.debug("Could not print Transaction ID", t);
		} finally {
			// Errors while closing are ignored because this method only serves debug output.
			try {
				if (stmnt != null) {
					stmnt.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Throwable t2) {
			}
		}
	}

	/**
	 * Delegates to SqlInfoDumper with this class's logger.
	 */
	protected static void reportSQLWarning(SQLWarning ex) {
		SqlInfoDumper.reportSQLWarning(ex, logcat, false);
	}

	/**
	 * Delegates to SqlInfoDumper with this class's logger.
	 */
	protected static void reportSQLException(SQLException ex) {
		SqlInfoDumper.reportSQLException(ex, logcat, false);
	}

	/**
	 * Builds the placeholder list for an SQL IN clause, so 3 gives "?,?,?" and 1 gives "?". Zero
	 * or a negative length gives an empty string, so callers must pass at least one element.
	 */
	public static String prepareInClause(int length) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			builder.append("?");
			// A comma is added only between placeholders, never after the last one.
			if (i + 1 < length) {
				builder.append(",");
			}
		}
		return builder.toString();
	}

	/**
	 * Splits an int into four bytes, most significant first, so 0x01020304 gives {1, 2, 3, 4} and
	 * -1 gives four bytes of 0xFF. The casts keep only the low 8 bits, so sign extension from the
	 * shift of 0xFF000000 does not leak into the result.
	 */
	protected final byte[] intToByteArray(int in) {
		return new byte[] { (byte) ((in & 0xFF000000) >> 24), (byte) ((in & 0xFF0000) >> 16),
				(byte) ((in & 0xFF00) >> 8), (byte) (in & 0xFF) };
	}

	/**
	 * Inverse of intToByteArray. Bytes are read big-endian, so {0, 0, 1, (byte) 0xFF} gives 511. A
	 * null array or one whose length is not 4 returns 0, and that cannot be told apart from an
	 * encoded zero.
	 */
	protected final int byteArrayToInt(byte[] ba) {
		if (ba == null || ba.length != 4)
			return 0;
		int i = 0;
		for (int j = 0; j < 4; j++) {
			i <<= 8;
			// The mask stops sign extension; without it the byte 0xFF would add -1 instead of 255.
			i += ba[j] & 0xFF;
		}
		return i;
	}

	/**
	 * Both lists are created together on the first call and always appended together, so entry i
	 * of cachedNames names entry i of cachedEntities. Duplicate entities or names are not checked
	 * and are stored again.
	 */
	public void addCachedInfo(DataRepositoryTimesTenImpl.CachedEntity cachedEntity, String name) {
		if (cachedEntities == null) {
			cachedEntities = new ArrayList();
			cachedNames = new ArrayList();
		}
		cachedEntities.add(cachedEntity);
		cachedNames.add(name);
	}

	/**
	 * Parallel lists that stay null until the first addCachedInfo call, so readers must handle
	 * null.
	 */
	protected ArrayList cachedEntities = null;
	protected ArrayList cachedNames = null;

	private Connection con;
	private PreparedStatement insertDomainIndexStatement;
	private PreparedStatement insertSEIndexStatement;
	private PreparedStatement insertTunableIndexStatement;
	private PreparedStatement insertPropertyIndexStatement;
	private PreparedStatement deleteSEIndexStatement;
	private PreparedStatement updateSENameStatement;
	private PreparedStatement insertAttributeIndexStatement;

	private PreparedStatement insertSubscriberWithoutStateStatement;
	private PreparedStatement getSubscriberWithoutStateStatement;
	private PreparedStatement getSubscriberByHashCode;
	private PreparedStatement getSubscriberStateStatement;
	private PreparedStatement updateSubscriberStateStatement;
	private PreparedStatement deleteSubscriberStatement;
	private PreparedStatement updateSubscriberDomainStatement;
	private PreparedStatement updateLastUpdateTimestampStatement;
	private PreparedStatement getLastUpdateStatement;
	private PreparedStatement getNumberOfSubsStatement;

	private PreparedStatement insertVpnsStatement;
	private PreparedStatement deleteVpnStatement;
	private PreparedStatement getNumberOfVpnsStatement;
	private PreparedStatement getNumberOfVpnsInDomainStatement;
	private PreparedStatement getVpnByHashCodeAndName;
	private PreparedStatement getNumberOfMplsVpnsInDomainStatement;
	private PreparedStatement getNumberOfMplsVpnsStatement;
	private PreparedStatement getFreeNameIndexStatement;
	private PreparedStatement deleteFreeNameIndexStatement;
	private PreparedStatement pushFreeNameIndexStatement;

	private PreparedStatement getNumberOfFreeNameIndicesStatement;
	private PreparedStatement getFreeVpnIndexStatement;
	private PreparedStatement deleteFreeVpnIndexStatement;
	private PreparedStatement pushFreeVpnIndexStatement;
	private PreparedStatement getNumberOfFreeVpnIndicesStatement;

	private PreparedStatement getSEListStatement;
	private PreparedStatement insertSEStatement;
	private PreparedStatement getLastRequestedSeTimestampStatement;
	private PreparedStatement updateLastRequestedSeTimestampStatement;
	private PreparedStatement deleteSEListStatement;
	private PreparedStatement deleteSEStatement;
	private PreparedStatement conditionalDeleteSEStatement;

	private PreparedStatement deleteSubscribersBySEIndexStatement;

	private PreparedStatement getAllTunablesStatement;
	private PreparedStatement insertTunableStatement;
	private PreparedStatement updateTunableStatement;
	private PreparedStatement deleteAllTunablesStatement;
	private PreparedStatement getTunableStatement;

	private PreparedStatement getAllPropertiesStatement;
	private PreparedStatement insertPropertyStatement;
	private PreparedStatement updatePropertyStatement;
	private PreparedStatement deleteAllPropertiesStatement;
	private PreparedStatement deleteGiaddrPropertiesForDeviceStatement;
	private PreparedStatement getPropertyStatement;

	private PreparedStatement getAllAttributesStatement;
	private PreparedStatement insertAttributeStatement;
	private PreparedStatement updateAttributeStatement;
	private PreparedStatement deleteAllAttributesStatement;
	private PreparedStatement getAttributeStatement;
	private PreparedStatement getAttributeValueStatement;
	private PreparedStatement getSubsWithAttribute;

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
	private PreparedStatement getNameAndDomainByTunnelIDStatement;
	private PreparedStatement getTunnelIDsCongestionsStatement;

	private PreparedStatement getAllIPAddressesStatement;
	private PreparedStatement deleteCollidingIPAddressesStatement;
	private PreparedStatement insertIPAddressStatement;
	private PreparedStatement updateIPAddressLeaseStatement;
	private PreparedStatement deleteAllIPAddressesStatement;
	private PreparedStatement deleteAllTunneledIPAddressesStatement;
	private PreparedStatement pullByIPAddressStatement;
	private PreparedStatement deleteIPAddressStatement;
	private PreparedStatement deleteIPAddressIfExpiredStatement;
	private PreparedStatement getAllIPAddressesForDeleteStatement;
	private PreparedStatement deleteIPAddressByRowStatement;
	private PreparedStatement getNameAndDomainByIPAddressStatement;
	private PreparedStatement getIPAddressesCongestionsStatement;

	private PreparedStatement getAllIPV6AddressesStatement;
	private PreparedStatement deleteAllIPV6AddressesStatement;
	private PreparedStatement deleteCollidingIPV6AddressesStatement;
	private PreparedStatement insertIPV6AddressStatement;
	private PreparedStatement getAllIPV6AddressesForDeleteStatement;
	private PreparedStatement updateIPV6AddressLeaseStatement;
	private PreparedStatement deleteIPV6AddressStatement;
	private PreparedStatement deleteIPV6AddressByRowStatement;
	private PreparedStatement getNameAndDomainByIPV6AddressStatement;
	private PreparedStatement deleteIPV6AddressIfExpiredStatement;
	private PreparedStatement pullByIPV6AddressStatement;
	private PreparedStatement getIPV6AddressesCongestionsStatement;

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

	private PreparedStatement deleteAllITunneledPAddressesStatement;
	private PreparedStatement getNameAndDomainByTunneledIPAddressStatement;
	private PreparedStatement getAllTunneledIPAddressesStatement;
	private PreparedStatement getAllTunneledIPAddressesWithVpnNameStatement;
	private PreparedStatement getAllTunneledIPAddressesForDeleteStatement;
	private PreparedStatement deleteCollidingTunneledIPAddressesStatement;
	private PreparedStatement insertTunneledIPAddressStatement;
	private PreparedStatement deleteTunneledIPAddressStatement;
	private PreparedStatement deleteTunneledIPAddressByRowStatement;
	private PreparedStatement getAllTunneledIPRangesStatement;
	private PreparedStatement getAllTunneledIPRangesWithVpnNamesStatement;
	private PreparedStatement getAllTunneledIPRangesForDeleteStatement;
	private PreparedStatement insertTunneledIPRangeStatement;
	private PreparedStatement getNameAndDomainByTunneledIPRangeStatement;
	private PreparedStatement getNameAndDomainByTunneledIPRangeOfCommunityStatement;
	private PreparedStatement deleteTunneledIPRangeCongestionsStatement;
	private PreparedStatement deleteTunneledIPRangeStatement;
	private PreparedStatement deleteTunneledIPRangeByRowIDStatement;
	private PreparedStatement deleteAllTunneledIPRangesStatement;

	private PreparedStatement getNumberOfTunneledIpAddressesStatement;
	private PreparedStatement getNumberOfTunneledIpRangesStatement;

	private PreparedStatement getAllCommunitiesStatement;
	private PreparedStatement getAllCommunitiesWithVpnNameStatement;
	private PreparedStatement insertCommunityStatement;
	private PreparedStatement deleteCommunityStatement;
	private PreparedStatement deleteAllCommunitiesOfSubscriberStatement;

	private PreparedStatement getAllTunneledIPRangesOfCommunity;
	private PreparedStatement getNameAndDomainByCommunityStatement;
	private PreparedStatement getNumberOfCommuitiesStatement;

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

	private PreparedStatement deleteAllTunneledIPOfVpnStatement;
	private PreparedStatement deleteAllTunneledIPRangesOfVpnStatement;
	private PreparedStatement deleteAllCommunitiesOfVpnStatement;
	private PreparedStatement getNumOfNonFullRangeTunneledIpAddressStatement;
	private PreparedStatement getNumOfNonFullRangeTunneledIpAddressInDomainStatement;
	private PreparedStatement getNumOfNonFullRangeTunneledIpRangeInDomainStatement;
	private PreparedStatement getNumOfNonFullRangeTunneledIpRangeStatement;

	private PreparedStatement pushFreeVlinkIndexStatement;
	private PreparedStatement getNumberOfFreeVlinkIndicesStatement;
	private PreparedStatement getFreeChannelsRelatedToSceStatement;
	private PreparedStatement getFreeChannelIndexStatement;
	private PreparedStatement deleteFreeVlinkIndexStatement;
	private PreparedStatement deleteAllFreeVlinkIndexStatement;

	private PreparedStatement addGiaddrValueStatement;
	private PreparedStatement removeGiaddrValueStatement;
	private PreparedStatement deleteDeviceSceStatement;
	private PreparedStatement modifyDeviceHostNameStatement;
	private PreparedStatement updateMaxValidVlinkStatement;
	private PreparedStatement getDeviceStatement;
	private PreparedStatement getDeviceVlinksStatement;
	private PreparedStatement getDeviceAliasesStatement;
	private PreparedStatement modifyDeviceStatement;
	private PreparedStatement modifyDeviceEnhancedStatement;
	private PreparedStatement getSceIndexFromDeviceStatement;
	private PreparedStatement getAllDeviceScesStatement;
	private PreparedStatement getMaxNumberOfVlinksStatement;
	private PreparedStatement getAllDevicesRelatedoSceStatement;
	private PreparedStatement getNumberOfDevicesStatement;
	private PreparedStatement getNumberOfDevicesInSceStatement;
	private PreparedStatement getAllDevicesStatement;
	private PreparedStatement getNumberOfVlinksStatement;
	private PreparedStatement getAllChannelsRelateToDeviceStatement;
	private PreparedStatement insertDeviceStatement;
	private PreparedStatement insertVLinkInDeviceStatementStatement;
	private PreparedStatement insertDeviceSEIndexStatement;
	private PreparedStatement insertDeviceIndexStatement;
	private PreparedStatement deleteDeviceStatement;
	private PreparedStatement modifyVlinksToOtherDeviceStatement;
	private PreparedStatement deleteDeviceIndexStatement;
	private PreparedStatement modifyDeviceNameStatement;
	private PreparedStatement deleteDeviceVlinkStatement;
	private PreparedStatement deleteVlinkStatement;
	private PreparedStatement modifyVlinkStatement;
	private PreparedStatement modifyVlinkNameStatement;
	private PreparedStatement getVlinksRangeFirstStatement;
	private PreparedStatement getVlinksRangeNextStatement;
	private PreparedStatement getVlinksRangePrefixFirstStatement;
	private PreparedStatement getVlinksRangePrefixNextStatement;
	private PreparedStatement getChannelNameStatement;
	private PreparedStatement getVlinkDataStatement;
	private PreparedStatement getChannelsVlinkDataStatement;
	private PreparedStatement getVlinkDataByIdStatement;
	private PreparedStatement getVlinkDataByIdForWBStatement;
	private PreparedStatement getAssociateVlinkStatement;
	private PreparedStatement getChannelsRelatedToVlinkStatement;
	private PreparedStatement deleteChannelStatement;
	private PreparedStatement insertChannelToVlinkStatement;
	private PreparedStatement modifyChannelStatement;
	private PreparedStatement deleteChannelIndexStatement;
	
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
	private PreparedStatement getQmSceBucketDataStatementPerSce;
	private PreparedStatement getQmSceBucketDataCountStatement;
	private PreparedStatement getBreachedSceIpStatement;
	private PreparedStatement getBreachedSceIpCountStatement;
	private PreparedStatement insertQmSceBucketsDataStatement;
	/**
	 * Takes five parameters: value, provisioning timestamp, subscriber id, bucket id and SCE IP,
	 * in that order.
	 */
	private PreparedStatement updateQmSceBucketsDataStatement;
	private PreparedStatement deleteQmSceBucketsDataStatement;
	private PreparedStatement deleteQmSceSingleBucketDataStatement;
	private PreparedStatement deleteQmSceSpecificBucketsDataStatement;
	private PreparedStatement getSubsInBreachStatement;
	private PreparedStatement getSubsInBreachPerProfileStatement;
	private PreparedStatement getQmSceBucketSceListStatement;

	/**
	 * Lock wait limits in seconds. They are static, so they are shared by every instance.
	 */
	static int secondsToWaitToDataStoreLevelLock = 60;
	static int secondsToWaitToRowLevelLock = 10;

	static long maxRangeSize = 1L;
	boolean committed = false;
	int poolType = 0;

	/**
	 * The latest instant a Timestamp can hold from a long millisecond value.
	 */
	private static final Timestamp THE_END_OF_TIME = new Timestamp(Long.MAX_VALUE);
}
