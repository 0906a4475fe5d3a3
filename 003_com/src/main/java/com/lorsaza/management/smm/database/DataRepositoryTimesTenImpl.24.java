package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.Cache;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface
{
	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

	protected SmDbConnectionPool conPool;
	private Cache subscriberNamesMap;
	private Cache vpnNamesMap;

	/**
	 * When false, every IP and tunneled range must be a single address and is stored as an
	 * address, not a min-max range.
	 */
	static boolean supportIPRanges = false;
	static int cacheSize = 100000;
	static int vpnCacheSize = 2048;

	/**
	 * Cache value for a name. domainIndex is -1 when the stored domain is null, and wasCreated
	 * always starts false.
	 */
	static class NameAndDomainIndexHolder
	{
		int nameIndex;
		short domainIndex;
		boolean wasCreated;

		NameAndDomainIndexHolder(final int _nameIndex, final short _domainIndex)
		{
			this.nameIndex = _nameIndex;
			this.domainIndex = _domainIndex;

			this.wasCreated = false;
		}
	}

	/**
	 * Deletes the tunneled IP ranges of the given communities, then the communities themselves.
	 * Returns the removed ranges, or null when communities is null.
	 */
	private TunneledIpRangesHolder deleteCommunites(SmDbConnection con, long[] communities, int[] vpnIds, String[] vpnNames)
			throws SQLException
	{
		if (null == communities) { return null; }

		LinkedList rowIds = new LinkedList();
		TunneledIpRangesHolder rangesToRemove = getAllTunnelledIpRangesOfCommunity(con, communities, vpnIds, vpnNames, rowIds);

		// Delete all ip-ranges of the communities to be removed.
		if (rowIds.size() > 0)
		{
			final int rowIdsSize = rowIds.size();
			byte[] row = null;
			for (int i = 0; i < rowIdsSize; i++)
			{
				row = (byte[]) rowIds.get(i);
				con.addBatchDeleteTunneledIPRangesByRow(row);
			}
			final int[] updateCounts = con.executeDeleteTunneledIPRangesByRowBatch();
			for (int i = 0; i < updateCounts.length; i++)
			{
				// JDBC batches may return Statement.SUCCESS_NO_INFO when the driver executed a row
				// but gave no count, so only other values besides 1 are logged. The counts come
				// back in the order the row ids were added, which is the order of rangesToRemove.
				if (updateCounts[i] != 1 && updateCounts[i] != Statement.SUCCESS_NO_INFO)
				{
					logcat.error("deleteCommunites:: selected ip-range '" + rangesToRemove.get(i) + "' was not found for removal");
				}
			}
		}

		// vpnIds is indexed in parallel with communities; a single community uses the direct
		// delete, and several go through one batch.
		if (communities.length == 1)
		{
			con.deleteCommunity(communities[0], vpnIds[0]);
		}
		else
		{
			for (int i = 0; i < communities.length; i++)
			{
				con.addBatchDeleteCommunity(communities[i], vpnIds[i]);
			}
			con.executeDeleteCommunityBatch();
		}
		return rangesToRemove;
	}

	/**
	 * Moves the communities to this subscriber by deleting them from their owner and inserting
	 * them again under nameIndex.
	 */
	private TunneledIpRangesHolder handleCommunitiesImplicitLogout(SmDbConnection con, long[] communities, int[] communityVpnIds,
			String[] communityVpnNames, DataRepository.SubscriberData delta, int nameIndex, String name) throws SQLException
	{
		// Remove the communities together with their tunneled ip ranges.
		TunneledIpRangesHolder commRanges = deleteCommunites(con, communities, communityVpnIds, communityVpnNames);
		// Re-insert the communities and their tunneled ip ranges for this subscriber
		insertCommunities(con, communities, communityVpnIds, nameIndex, name);
		// The ranges are inserted after their communities and carry the community of each range,
		// so they are re-linked to this subscriber's nameIndex.
		insertTunneledIPRanges(con, commRanges.ips, commRanges.sigbits, commRanges.vpnIds, commRanges.communities, nameIndex, name);
		// delta may be null, and the ranges are merged only when there is one to fill.
		if ((null != delta) && (null != commRanges.ips))
		{
			// Add the tunnelled ip ranges to the result (delta)
			delta.mappings.tunneledIps = ArrayUtilities.mergeArrays(delta.mappings.tunneledIps, commRanges.ips);
			delta.mappings.tunneledSignificantBits =
					ArrayUtilities.mergeArrays(delta.mappings.tunneledSignificantBits, commRanges.sigbits);
			delta.mappings.vpnIds = ArrayUtilities.mergeArrays(delta.mappings.vpnIds, commRanges.vpnIds);
			delta.mappings.vpns = ArrayUtilities.mergeArrays(delta.mappings.vpns, commRanges.vpnNames);
		}

		return commRanges;
	}

	private void deleteCommunitiesAndFillDetails(SmDbConnection con, DataRepository.SubscriberData sub, long[] communities,
			int[] communityVpnIds, String[] communityVpnNames) throws SQLException
	{
		// Remove the communities together with their tunneled ip ranges.
		TunneledIpRangesHolder commRanges = deleteCommunites(con, communities, communityVpnIds, communityVpnNames);
		// commRanges is null when communities was null, and then nothing is added to
		// removedMappings.
		if ((null != commRanges) && (null != commRanges.ips))
		{
			// Add the removed tunnelled ip ranges to the removed mappings
			sub.removedMappings.tunneledIps = ArrayUtilities.mergeArrays(sub.removedMappings.tunneledIps, commRanges.ips);
			sub.removedMappings.tunneledSignificantBits =
					ArrayUtilities.mergeArrays(sub.removedMappings.tunneledSignificantBits, commRanges.sigbits);
			sub.removedMappings.vpnIds = ArrayUtilities.mergeArrays(sub.removedMappings.vpnIds, commRanges.vpnIds);
			sub.removedMappings.vpns = ArrayUtilities.mergeArrays(sub.removedMappings.vpns, commRanges.vpnNames);
		}
	}

	/**
	 * The communities are loaded into sub first, so the delete uses the same arrays that are
	 * reported as removed.
	 */
	private void internalDeleteAllCommunitiesAndFillDetails(SmDbConnection con, DataRepository.SubscriberData sub, int nameIndex)
			throws SQLException
	{
		// Get the existing communities
		internalGetAllCommunitiesWithVpnNames(con, sub, nameIndex);
		// Remove all communities, fill sub with detail
		deleteCommunitiesAndFillDetails(con, sub, sub.mappings.communities, sub.mappings.communityVpnIds,
				sub.mappings.communityVpns);
	}

	/**
	 * tunnIps, tunnSigbits, vpnIds and communities are parallel arrays; entry i of each describes
	 * range i.
	 */
	private void insertTunneledIPRanges(SmDbConnection con, long[] tunnIps, int[] tunnSigbits, int[] vpnIds,
			long[] communities, int nameIndex, String name) throws SQLException
	{
		// The ranges are checked against update counts by index, so createIpRanges must keep the
		// input order.
		IpRange[] ranges = IPUtilities.createIpRanges(tunnIps, tunnSigbits);

		if ((null != ranges) && (ranges.length > 0))
		{
			if (ranges.length == 1)
			{
				int updateCount = 0;
				if (supportIPRanges)
				{
					updateCount =
							con.insertTunneledIPRange(ranges[0].getMinIpAddr(), ranges[0].getMaxIpAddr(), vpnIds[0],
									nameIndex, communities[0]);
				}
				else
				{
					DBUtilities.checkTunneledIPRangeToBeAnIPAddress(ranges[0]);
					updateCount = con.insertTunneledIPAddress(ranges[0].getIpAddr(), vpnIds[0], nameIndex);
				}
				checkUpdateCount(updateCount, "insert", "tunneled-ip-range", name, ranges[0].getMinIpAddr()
						+ "-" + ranges[0].getMaxIpAddr() + '-' + vpnIds[0] + "");
			}
			else
			{
				for (int i = 0; i < ranges.length; i++)
				{
					if (supportIPRanges)
					{
						con.addBatchInsertTunneledIPRange(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr(), vpnIds[i],
								nameIndex, communities[i]);
					}
					else
					{
						DBUtilities.checkTunneledIPRangeToBeAnIPAddress(ranges[i]);
						con.addBatchInsertTunneledIPAddress(ranges[i].getIpAddr(), vpnIds[i], nameIndex);
					}
				}
				final int[] updateCounts =
						supportIPRanges ? con.executeInsertTunneledIPRangeBatch() : con.executeInsertTunneledIPAddressBatch();
				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "insert", "tunneled-ip-range", name, ranges[i]
							.getMinIpAddr()
							+ "-" + ranges[i].getMaxIpAddr() + '-' + vpnIds[i] + "");
				}
			}
		}
	}

	private void insertIPRanges(SmDbConnection con, long[] ips, int[] sigbits, long[] leases, int nameIndex, String name)
			throws SQLException
	{
		IpRange[] ranges = IPUtilities.createIpRanges(ips, sigbits);

		if ((null != ranges) && (ranges.length > 0))
		{
			if (null == leases)
			{
				// Missing leases default to -1 for every address, one entry per input ip.
				leases = new long[ips.length];
				Arrays.fill(leases, -1);
			}
			if (ranges.length == 1)
			{
				int updateCount = 0;
				if (supportIPRanges)
				{
					updateCount =
							con.insertIPRange(ranges[0].getMinIpAddr(), ranges[0].getMaxIpAddr(), leases[0], nameIndex);
				}
				else
				{
					DBUtilities.checkIPRangeToBeAnIPAddress(ranges[0]);
					updateCount = con.insertIPAddress(ranges[0].getIpAddr(), leases[0], nameIndex);
				}
				checkUpdateCount(updateCount, "insert", "ip-range", name, ranges[0].getMinIpAddr() + "-"
						+ ranges[0].getMaxIpAddr() + "");
			}
			else
			{
				for (int i = 0; i < ranges.length; i++)
				{
					if (supportIPRanges)
					{
						con.addBatchInsertIPRange(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr(), leases[i], nameIndex);
					}
					else
					{
						DBUtilities.checkIPRangeToBeAnIPAddress(ranges[i]);
						con.addBatchInsertIPAddress(ranges[i].getIpAddr(), leases[i], nameIndex);
					}
				}
				final int[] updateCounts = supportIPRanges ? con.executeInsertIPRangeBatch() : con.executeInsertIPAddressBatch();
				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "insert", "ip-range", name, ranges[i].getMinIpAddr() + "-"
							+ ranges[i].getMaxIpAddr() + "");
				}
			}
		}
	}

	private void insertIPV6Ranges(SmDbConnection con, long[] ips, short[] prefix, long[] leases, int nameIndex, String name)
			throws SQLException
	{
		if ((null != ips) && (ips.length > 0))
		{
			if (null == leases)
			{
				leases = new long[ips.length];
				Arrays.fill(leases, -1);
			}
			if (ips.length == 1)
			{
				int updateCount = 0;
				// The prefix is narrowed to a byte before the check and the insert.
				DBUtilities.checkIPRangeToBeAnIPV6Address(ips[0], (byte) prefix[0]);
				updateCount = con.insertIPV6Address(ips[0], (byte) prefix[0], leases[0], nameIndex);
				// Each IPv6 entry is a single address, so it is logged as ip-ip.
				checkUpdateCount(updateCount, "insert", "ip-range", name, ips[0] + "-" + ips[0] + "");
			}
			else
			{
				for (int i = 0; i < ips.length; i++)
				{
					DBUtilities.checkIPRangeToBeAnIPV6Address(ips[i], (byte) prefix[i]);
					con.addBatchInsertIPV6Address(ips[i], (byte) prefix[i], leases[i], nameIndex);
				}
				final int[] updateCounts = con.executeInsertIPV6AddressBatch();
				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "insert", "ip-range", name, ips[i] + "-" + ips[i] + "");
				}
			}
		}
	}

	private void insertBgpLabel(SmDbConnection con, BgpLabel bgpLabel, int nameIndex, String name) throws SQLException
	{
		int updateCount = con.insertBgpLabel(bgpLabel, nameIndex);
		if (updateCount != 1)
		{
			logcat.warn("unexpected update count - " + updateCount + " while performing insert of bgp labels to subscriber "
					+ name);
		}
	}

	private void deleteCollidingTunnelIDs(SmDbConnection con, int[] tunnelIDs) throws SQLException
	{
		if ((null != tunnelIDs) && (tunnelIDs.length > 0))
		{
			if (tunnelIDs.length == 1)
			{
				con.deleteCollidingTunnelIDs(tunnelIDs[0]);
			}
			else
			{
				for (int i = 0; i < tunnelIDs.length; i++)
				{
					con.addBatchDeleteCollidingTunnelIDs(tunnelIDs[i]);
				}
				con.executeDeleteCollidingTunnelIDsBatch();
			}
		}
	}

	private void insertTunnelIDs(SmDbConnection con, int[] tunnelIDs, int nameIndex, String name) throws SQLException
	{
		if ((null != tunnelIDs) && (tunnelIDs.length > 0))
		{
			if (tunnelIDs.length == 1)
			{
				int updateCount = con.insertTunnelID(tunnelIDs[0], nameIndex);
				checkUpdateCount(updateCount, "insert", "tunnel-id", name, tunnelIDs[0] + "");
			}
			else
			{
				for (int i = 0; i < tunnelIDs.length; i++)
				{
					con.addBatchInsertTunnelID(tunnelIDs[i], nameIndex);
				}
				final int[] updateCounts = con.executeInsertTunnelIDBatch();
				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "insert", "tunnel-id", name, tunnelIDs[i] + "");
				}
			}
		}
	}

	/**
	 * Only the first len entries are written; the guard tests the array, so len must not exceed
	 * its length.
	 */
	private void insertTunables(SmDbConnection con, short[] tunableIndices, int[] values, int len, int nameIndex, String name)
			throws SQLException
	{
		if ((null != tunableIndices) && (tunableIndices.length > 0))
		{
			if (len == 1)
			{
				int updateCount = con.insertTunable(tunableIndices[0], nameIndex, values[0]);
				checkUpdateCount(updateCount, "insert", "tunable", name + '/' + tunableIndices[0], values[0] + "");
			}
			else
			{
				for (int i = 0; i < len; i++)
				{
					con.addBatchInsertTunable(tunableIndices[i], nameIndex, values[i]);
				}
				final int[] updateCounts = con.executeInsertTunableBatch();
				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "insert", "tunable", name + '/' + tunableIndices[i],
							values[i] + "");
				}
			}
		}
	}

	private void updateTunables(SmDbConnection con, short[] tunableIndices, int[] values, int len, int nameIndex, String name)
			throws SQLException
	{
		if ((null != tunableIndices) && (tunableIndices.length > 0))
		{
			if (len == 1)
			{
				int updateCount = con.updateTunable(tunableIndices[0], nameIndex, values[0]);
				checkUpdateCount(updateCount, "update", "tunable", name + '/' + tunableIndices[0], values[0] + "");
			}
			else
			{
				for (int i = 0; i < len; i++)
				{
					con.addBatchUpdateTunable(tunableIndices[i], nameIndex, values[i]);
				}
				final int[] updateCounts = con.executeUpdateTunableBatch();
				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "update", "tunable", name + '/' + tunableIndices[i],
							values[i] + "");
				}
			}
		}
	}

	private void insertProperties(SmDbConnection con, short[] propertyIndices, long[] values, int len, int nameIndex, String name)
			throws SQLException
	{
		if ((null != propertyIndices) && (propertyIndices.length > 0))
		{
			if (len == 1)
			{
				int updateCount = con.insertProperty(propertyIndices[0], nameIndex, values[0]);
				checkUpdateCount(updateCount, "insert", "property", name + '/' + propertyIndices[0], values[0] + "");
			}
			else
			{
				for (int i = 0; i < len; i++)
				{
					con.addBatchInsertProperty(propertyIndices[i], nameIndex, values[i]);
				}
				final int[] updateCounts = con.executeInsertPropertyBatch();

				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "insert", "property", name + '/' + propertyIndices[i],
							values[i] + "");
				}
			}
		}
	}

	private void insertAttributes(SmDbConnection con, short[] attrIndices, String[] values, int len, int nameIndex, String name)
			throws SQLException
	{
		if ((null != attrIndices) && (attrIndices.length > 0))
		{
			if (len == 1)
			{
				int updateCount = con.insertAttribute(attrIndices[0], nameIndex, values[0]);
				checkUpdateCount(updateCount, "insert", "attribute", name + '/' + attrIndices[0], values[0] + "");
			}
			else
			{
				for (int i = 0; i < len; i++)
				{
					con.addBatchInsertAttribute(attrIndices[i], nameIndex, values[i]);
				}
				final int[] updateCounts = con.executeInsertAttributeBatch();

				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "insert", "atribute", name + '/' + attrIndices[i], values[i]
							+ "");
				}
			}
		}
	}

	private void updateSubscriberState(SmDbConnection con, byte[] state, long timestamp, int nameIndex, boolean forceUpdate,
			String name) throws SQLException
	{
		if (null != state)
		{
			int updateCount = con.updateSubscriberStateAndTimeStamp(nameIndex, state, timestamp, forceUpdate);
			// The logged detail carries the timestamp and the state length, not the state bytes.
			checkUpdateCount(updateCount, "update", "state", name + '/' + timestamp, state.length + "");
		}
	}

	private void insertSEs(SmDbConnection con, short[] seIndices, int nameIndex, String name) throws SQLException
	{
		if ((null != seIndices) && (seIndices.length > 0))
		{
			if (seIndices.length == 1)
			{
				// Each SE row gets the time at which it is added.
				int updateCount = con.insertSE(seIndices[0], nameIndex, System.currentTimeMillis());
				checkUpdateCount(updateCount, "insert", "SCE", name, seIndices[0] + "");
			}
			else
			{
				for (int i = 0; i < seIndices.length; i++)
				{
					con.addBatchInsertSE(seIndices[i], nameIndex, System.currentTimeMillis());
				}
				final int[] updateCounts = con.executeInsertSEBatch();
				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "insert", "SCE", name, seIndices[i] + "");
				}
			}
		}
	}

	/**
	 * used as a recover from internalUpdateSENoFail.
	 */
	private void internalInsertSENoFail(SmDbConnection con, short seIndex, int nameIndex, long timestamp)
	{
		// Any failure of the insert falls back to updating the last requested time of the same SE
		// row. A failure of that update is reported only when debug logging is on.
		try
		{
			con.insertSE(seIndex, nameIndex, timestamp);
		}
		catch (SQLException ex)
		{
			try
			{
				con.updateLastRequestedSE(seIndex, nameIndex, timestamp);
			}
			catch (SQLException ex1)
			{
				if (logcat.isDebugEnabled()) reportSQLException(ex1);
			}
		}
	}

	/**
	 * Deletes every SE of the subscriber except the given seName (and its previous index), reports the deleted ones in
	 * sub.removedSeList and then updates the given SE.
	 */
	private void internalUpdateExclusiveSE(SmDbConnection con, String seName, int nameIndex, DataRepository.SubscriberData sub)
			throws SQLException
	{
		ResultSet rs = null;
		try
		{
			final short seIndex = getSEIndex(seName, false);
			final short prevSeIndex = getSEPreviousIndex(seName, false);

			rs = con.getSEList(nameIndex);

			// delete all SE but the given one.
			short currentSeIndex;
			String se;
			LinkedList seList = new LinkedList();
			while (rs.next())
			{
				currentSeIndex = rs.getShort(1);
				// Both the current and the previous index of the given SE are kept, so a check
				// point under either index survives.
				if ((currentSeIndex != seIndex) && (currentSeIndex != prevSeIndex))
				{
					con.deleteSE(currentSeIndex, nameIndex);

					se = getSEName(currentSeIndex);
					seList.add(se);
				}
			}
			int size = seList.size();
			if (size > 0)
			{
				// removedSeList is left unchanged when no SE was deleted.
				sub.removedSeList = (String[]) seList.toArray(new String[size]);
			}

			// update the given SE
			internalUpdateSENoFail(con, seName, nameIndex);
		}
		finally
		{
			safeClose(rs, null, null);
		}
	}

	/**
	 * Updates the entry of the given seName for the subscriber, using its previous index when there is one. Errors are
	 * reported and do not propagate; if the previous index cannot be read, the SE entry is inserted directly.
	 */
	private void internalUpdateSENoFail(SmDbConnection con, String seName, int nameIndex)
	{

		try
		{
			final short seIndex = getSEIndex(seName, false);

			// handle SE check point
			short prevSeIndex;
			try
			{
				prevSeIndex = getSEPreviousIndex(seName, false);
				// -1 means the SE has no previous index, and then the entry is updated under its
				// current index on both sides.
				if (prevSeIndex != -1)
				{
					internalUpdateSENoFail(con, prevSeIndex, seIndex, nameIndex);
				}
				else
				{
					internalUpdateSENoFail(con, seIndex, seIndex, nameIndex);
				}
			}
			catch (SQLException ex)
			{
				if (logcat.isDebugEnabled()) reportSQLException(ex);
				// could not check prev index of the SE, just insert new entry of the SE
				internalInsertSENoFail(con, seIndex, nameIndex, System.currentTimeMillis());
			}
		}
		catch (SQLException e)
		{
			reportSQLException(e);
		}
		return;
	}

	public SubscriberMappingsData getIPRanges(String name) throws SubscriberDoesNotExistException
	{
		@SuppressWarnings("unused")
		String[][] leaseIP = null;
		SmDbConnection con = null;
		ResultSet rs = null;
		long timestamp = 0;
		int nameIndex;
		try
		{
			// The lookup goes only through the cache, so a name that is not cached is reported as
			// not existing.
			final NameAndDomainIndexHolder holder = (NameAndDomainIndexHolder) subscriberNamesMap.get(name);
			if (null == holder) { throw new SubscriberDoesNotExistException(name + " subscriber doesn't exist in the database"); }
			nameIndex = holder.nameIndex;

			con = conPool.get();
			DataRepository.SubscriberData sub = new DataRepository.SubscriberData();
			sub.name = name;

			internalGetAllIPRanges(con, sub, nameIndex);

			return sub.mappings;
		}
		catch (SQLException ex)
		{
			// On a database error the call reports the error and returns null rather than
			// mappings.
			reportSQLException(ex, true, true);
			return null;
		}
		finally
		{
			safeClose(rs, null, con);
		}
	}

	/**
	 * Returns false on a database error and otherwise the result of the lease update.
	 */
	public boolean extendLease(long ip, int significantbits, long lease)
	{
		SmDbConnection con = null;

		try
		{
			// significantbits is narrowed to a byte, so only its low 8 bits reach the range.
			final IpRange range = IpRange.createFromSignificantBits(ip, (byte) significantbits);
			// Without range support, a lease can only be extended for a single address.
			if (!DataRepositoryTimesTenImpl.supportIPRanges)
			{
				DBUtilities.checkIPRangeToBeAnIPAddress(range);
			}

			IpRangeAndExpirationTime[] ranges =
					new IpRangeAndExpirationTime[] { new IpRangeAndExpirationTime(range, lease) };

			con = conPool.get();
			boolean scs = internalUpdateIPRangeLeases(con, ranges, true);
			// The update is committed even when it reports no success; the result is passed on to
			// the caller.
			con.commit();

			return scs;
		}
		catch (SQLException ex)
		{
			reportSQLException(ex);
			return false;
		}
		finally
		{
			safeClose(null, null, con);
		}
	}

	/**
	 * Must run before any name lookup, since both caches start as null fields.
	 */
	protected void initCaches()
	{
		subscriberNamesMap = new Cache(cacheSize);
		vpnNamesMap = new Cache(vpnCacheSize);
	}

	private NameAndDomainIndexHolder getNameAndDomainIndexHolderFromDb(SmDbConnection con, String name, int nameHashCode,
			String domain, LazyCacheEntity cachedEntity) throws SQLException
	{
		final boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled)
		{
			logcat.debug("getNameAndDomainIndexHolderFromDb: " + cachedEntity.getEntityName() + ',' + name + ',' + nameHashCode
					+ ',' + domain);
		}
		NameAndDomainIndexHolder nHolder;
		// try to load the entity from the internal database
		ResultSet rsSub = cachedEntity.getElementByHashCodeandName(con, nameHashCode, name);
		if (rsSub.next())
		{
			// Entity exists
			if (isDebugEnabled) logcat.debug("getNameAndDomainIndexHolderFromDb: " + name + " exists in db");
			int nameIndex = rsSub.getInt(1);
			short currentDomainIndex = rsSub.getShort(2);
			// getShort returns 0 for a SQL NULL, so wasNull tells a real domain index 0 from no
			// domain; -1 then stands for no domain.
			if ((0 == currentDomainIndex) && (rsSub.wasNull()))
			{
				// DOMAIN_INDEX is null
				currentDomainIndex = -1;
			}
			// Without domain roaming, a subscriber must keep its stored domain: a different one is
			// rejected, while a null domain is accepted as is.
			if (!cachedEntity.isDomainRoamingSupported())
			{
				if ((null != domain) && (getDomainIndex(con, domain, true) != currentDomainIndex))
				{
					// Existing domain, is different than new one
					throw new IllegalArgumentException("Domain " + domain + " is different than the existing domain");
				}
			}

			// Add to cache
			nHolder = new NameAndDomainIndexHolder(nameIndex, currentDomainIndex);
			final Cache entityCache = cachedEntity.getCache();
			// Only entities found in the database are cached; a miss is not cached, so the next
			// lookup queries again.
			entityCache.put(name, nHolder);
			if (isDebugEnabled) logcat.debug("getNameAndDomainIndexHolder: " + name + " loaded to the cache");
			return nHolder;
		}

		// null means the entity is not in the database.
		return null;
	}
}
