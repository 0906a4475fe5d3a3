package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Cache;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl 
	implements DataRepository, DataRepositoryInterface {

	private static Logger logcat = 
		Logger.getLogger(DataRepositoryTimesTenImpl.class); 
	
	protected SmDbConnectionPool conPool;
	
	private Cache subscriberNamesMap;
	private Cache vpnNamesMap;
	/**
	 * Per-name locks. Every lock(name) here is paired with locker.unlock(name) in a finally block.
	 */
	private LockedObjects locker;
	
	private LocalConnection localDsnConnection = null;

	/**
	 * These static flags apply to every instance. They select SE list loading, range tables versus
	 * per-address tables, and the batch size for bulk removal.
	 */
	static boolean useSELists = true;

	static boolean supportIPRanges = false;

	static int operationBulkSize = 10000;
	
	static class NameAndDomainIndexHolder {
		NameAndDomainIndexHolder(int _nameIndex, short _domainIndex) {
			nameIndex = _nameIndex;
			domainIndex = _domainIndex;
			// wasCreated always starts false.
			wasCreated = false;
		}
		int nameIndex;
		short domainIndex;
		boolean wasCreated;
	}

	public boolean clearAllLocalProperties() {
		Statement stmnt = null;
		try {
			// The local DSN connection is a single shared object, so statements on it are
			// serialized by locking it. This deletes every row of keys_values.
			synchronized(localDsnConnection) {
				stmnt = localDsnConnection.createStatement();
				stmnt.executeUpdate("DELETE FROM lorsaza.keys_values");
				reportSQLWarning(stmnt.getWarnings());
			}
			return true;
		}
		catch (SQLException e) {
			reportSQLException(e);
			return false;
		} finally {
			safeClose(null, stmnt, null);
		}
	}

	public boolean vpnExists(String vpnName) {
		try {
			NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(vpnName, null, false);
			return (holder != null);
		} catch (SQLException e) {
			reportSQLException(e);
			return false;
		}
	}

	public boolean exists(String subscriberName) {
		try {
			NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(subscriberName, null, false, false);
			return (holder != null);
		} catch (SubscriberAlreadyExistsException e) {
			return true;
		} catch (SQLException e) {
			reportSQLException(e);
			return false;
		}
	}
	
	private boolean exists(String subscriberName, SmDbConnection con) {
		try {
			NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, subscriberName, null, false);
			return (holder != null);
		} catch (SQLException e) {
			reportSQLException(e);
			return false;
		}
	}

	public boolean exists(String domain, String subscriberName) {
		try {
			return (checkExistsAndReturnHolder(subscriberName, domain) != null);
		} catch (SubscriberDoesNotExistException sdne) {
			return false;
		} catch (DomainNotFoundException dnfe) {
			return false;
		}
	}

	public NameAndDomainIndexHolder
		checkExistsAndReturnHolder(String name) throws SubscriberDoesNotExistException {
		try {
			NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(name, null, false, false);
			if (holder == null) {
				throw new SubscriberDoesNotExistException("Subscriber '"+
						name +"' does not exist in the subscriber database");
			} else
				return holder;
		} catch (SubscriberAlreadyExistsException e) {
			return null;
		} catch (SQLException e) {
			reportSQLException(e);
			return null;
		}
	}

	private final int checkExistsAndReturnIndex(String name)
		throws SubscriberDoesNotExistException {

		NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name);

		if (holder == null) {
			throw new SubscriberDoesNotExistException("Subscriber '"+
					name +"' does not exist in the subscriber database");
		} else
			return holder.nameIndex;
	}

	private final NameAndDomainIndexHolder
		checkExistsAndReturnHolder(String name, String domain)
		throws SubscriberDoesNotExistException,
			DomainNotFoundException {
		NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name);
		if (holder != null) {
			try {
				short domainIndex = getDomainIndex(domain);
				// A name found under a different domain is reported as not existing in this
				// domain. getDomainIndex may throw DomainNotFoundException for an unknown domain.
				if (domainIndex == holder.domainIndex)
					return holder;
			} catch (SQLException e) {
				reportSQLException(e, true, true);
			}
		}
		throw new SubscriberDoesNotExistException("Subscriber '"+
				name +"' does not exist in the subscriber database in domain '"+ domain +'\'');
	}

	private SubscriberData
		internalGetSubscriberImpl(SmDbConnection con, String name,
				NameAndDomainIndexHolder holder) throws SQLException {
		SubscriberData sub = new SubscriberData();
		sub.name = name;
		sub.domain = getDomainName(holder.domainIndex);
		internalGetAllIPRanges(con, sub, holder.nameIndex);
		long tempIps[] = null;
		int significantBits[] = null;
		long leases[] = null;
		short ipv6Prefix[] = null;
		// The IPv4 arrays are copied before internalGetAllIPV6Ranges writes into the same mapping
		// fields. ipv6Prefix holds -1 for every IPv4 entry so the prefix array matches ips in
		// length.
		if (sub.mappings.ips != null) {
			tempIps = ArrayUtilities.cloneArray(sub.mappings.ips);
			leases = ArrayUtilities.cloneArray(sub.mappings.leases);
			significantBits =
				ArrayUtilities.cloneArray(sub.mappings.significantBits);
			ipv6Prefix = new short[sub.mappings.ips.length];
			Arrays.fill(ipv6Prefix, (short)-1);
		}
		internalGetAllIPV6Ranges(con, sub, holder.nameIndex);
		// At this point the IPv6 fetch has replaced the mapping arrays, so the IPv4 values survive
		// only in the copies taken above. Each merge passes the IPv6 array first and the IPv4 copy
		// second, so ips, significantBits, prefix and leases stay aligned by index. IPv6 entries
		// get 0 significant bits and IPv4 entries get prefix -1. For example, 2 IPv6 and 3 IPv4
		// entries give significantBits {0, 0, b0, b1, b2} and prefix {p0, p1, -1, -1, -1}.
		if (sub.mappings.prefix != null) {
			if (tempIps != null) {
				int size = sub.mappings.ips.length;
				sub.mappings.ips =
					ArrayUtilities.mergeArrays(sub.mappings.ips, tempIps);
				int sigBits[] = new int[size];
				Arrays.fill(sigBits, 0);
				sub.mappings.significantBits =
					ArrayUtilities.mergeArrays(sigBits, significantBits);
				sub.mappings.prefix = (short[])ArrayUtilities.mergeArrays(sub.mappings.prefix, 
							ipv6Prefix);
				sub.mappings.leases = ArrayUtilities.mergeArrays(sub.mappings.leases, leases);
			}
		} else
			sub.mappings.prefix = ipv6Prefix;

		internalGetAllTunneledIPRangesWithVpnNames(con, sub, holder.nameIndex);
		internalGetAllCommunitiesWithVpnNames(con, sub, holder.nameIndex);
		internalGetAllTunables(con, sub, holder.nameIndex);
		internalGetAllProperties(con, sub, holder.nameIndex);
		internalGetAllAttributes(con, sub, holder.nameIndex);
		internalGetStateAndTimeStamp(con, sub, holder.nameIndex);
		if (useSELists)
			internalGetSEList(con, sub, holder.nameIndex);
		return sub;
	}


	private SubscriberData[]
		internalGetDualSubscriber(String name,
				NameAndDomainIndexHolder holder){
		SmDbConnection con = conPool.get();
		try {
			SubscriberData duelSubs[] = new SubscriberData[2];
			SubscriberData ipv6Sub = new SubscriberData();
			SubscriberData ipv4Sub = new SubscriberData();
			ipv4Sub.name = name;
			ipv6Sub.name = name;
			ipv6Sub.domain = ipv4Sub.domain = getDomainName(holder.domainIndex);

			internalGetAllIPRanges(con, ipv4Sub, holder.nameIndex);
			internalGetAllTunneledIPRangesWithVpnNames(con, ipv4Sub, holder.nameIndex);
			internalGetAllCommunitiesWithVpnNames(con, ipv4Sub, holder.nameIndex);
			internalGetAllTunables(con, ipv4Sub, holder.nameIndex);
			internalGetAllProperties(con, ipv4Sub, holder.nameIndex);
			internalGetAllAttributes(con, ipv4Sub, holder.nameIndex);
			internalGetStateAndTimeStamp(con, ipv4Sub, holder.nameIndex);
			if (useSELists)
				internalGetSEList(con, ipv4Sub, holder.nameIndex);

			internalGetAllIPV6Ranges(con, ipv6Sub, holder.nameIndex);

			// The IPv6 entry is returned only when it has IP mappings. It shares, not copies, the
			// IPv4 entry's tunable, attribute, property, state and SE list arrays.
			if (ipv6Sub.getMappings().hasIpMappings()) {
				ipv6Sub.tunableNames = ipv4Sub.tunableNames;
				ipv6Sub.tunableValues = ipv4Sub.tunableValues;
				ipv6Sub.attributeNames = ipv4Sub.attributeNames;
				ipv6Sub.attributeValues = ipv4Sub.attributeValues;
				ipv6Sub.propertyNames = ipv4Sub.propertyNames;
				ipv6Sub.propertyValues = ipv4Sub.propertyValues;
				ipv6Sub.state = ipv4Sub.state;
				ipv6Sub.stateTimestamp = ipv4Sub.stateTimestamp;
				ipv6Sub.selist = ipv4Sub.selist;
			} else
				ipv6Sub = null;
			// Slot 0 is IPv4 and slot 1 is IPv6, and either slot is null when that side has no
			// mappings.
			if (!ipv4Sub.getMappings().hasMappings()) {
				ipv4Sub = null;
			}

			duelSubs[0] = ipv4Sub;
			duelSubs[1] = ipv6Sub;
			return duelSubs;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
		} finally {
			safeClose(null, null, con);
		}
		return null;
	}

	private SubscriberData internalGetSubscriber(String name,
			NameAndDomainIndexHolder holder) {
		SmDbConnection con = conPool.get();
		try {
			SubscriberData sub = internalGetSubscriberImpl(con, name, holder);
			con.commit();
			return sub;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
		} finally {
			safeClose(null, null, con);
		}
		return null;
	}

	public String[] getQmSceBucketSceList(String subscriberName)
		throws SubscriberDoesNotExistException {
		ArrayList<String> list = new ArrayList<String>();
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			rs = con.getQmSceBucketSceListState(subscriberName);
			while (rs.next()) {
				// Zero entries are skipped, and each remaining int is rendered as an IP string.
				// The subscriber's existence is not checked here.
				if (rs.getInt(1) != 0) {
					list.add(IPUtilities.ipLongToString(rs.getInt(1)).toString());
				}
			}
			rs.close();
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
		} finally {
			safeClose(rs, null, con);
		}
		return (String[])list.toArray(new String[list.size()]);
	}

	public String[] getSubscriberSEs(String name)
		throws SubscriberDoesNotExistException {
		lock(name);
		SmDbConnection con = null;
		try {
			int nameIndex = checkExistsAndReturnIndex(name);
			con = conPool.get();
			SubscriberData sub = new SubscriberData();
			internalGetSEList(con, sub, nameIndex);
			return sub.selist;
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
		return null;
	}

	public VpnData getVpn(String name) throws VpnDoesNotExistException {
		SmDbConnection con = conPool.get();
		try {
			NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(con, name, null, false);
			if (holder == null) {
				throw new VpnDoesNotExistException("VPN " + name + " does not exist");
			}
			VpnData vpn = internalGetVpn(con, name, holder);
			con.commit();
			return vpn;
		} catch (SQLException e ) {
			reportSQLException(e);
			return null;
		} finally {
			safeClose(null, null, con);
		}
	}

	private VpnData internalGetVpn(SmDbConnection con, String name, NameAndDomainIndexHolder holder)
		throws SQLException {
		VpnData vpn = new VpnData();
		vpn.name = name;
		vpn.domain = getDomainName(holder.domainIndex);
		internalGetAllTunnelIDs(con, vpn, holder.nameIndex);
		internalGetAllBgpLabels(con, vpn, holder.nameIndex);
		return vpn;
	}

	public void removeVpn(String name) throws VpnDoesNotExistException {
		SmDbConnection con = conPool.get();
		try {
			NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(con, name, null, false);
			if (holder == null) {
				throw new VpnDoesNotExistException("VPN " + name + " does not exist");
			}
			// Tunneled IPs, ranges, communities, tunnel IDs and BGP labels are deleted before the
			// VPN row. The index is returned to the free list only after the row is gone and the
			// name is evicted from the cache. Everything commits together at the end.
			con.deleteAllTunneledIPOfVpnStatement(holder.nameIndex);
			con.deleteAllTunneledIPRangesOfVpnStatement(holder.nameIndex);
			con.deleteAllCommunitiesOfVpnStatement(holder.nameIndex);
			con.deleteAllTunnelIDs(holder.nameIndex);
			con.deleteBgpLabelsByName(holder.nameIndex);
			int updateCount = con.deleteVpn(holder.nameIndex);
			checkUpdateCount(updateCount, "delete", "vpn", name, holder.nameIndex+"");
			vpnNamesMap.remove(name);
			con.pushFreeVpnIndex(holder.nameIndex);

			con.commit();
		} catch (SQLException e) {
			reportSQLException(e);
		} finally {
			safeClose(null, null, con);
		}
	}
	
	public SubscriberData[] getDualSubscriber(String name)
		throws SubscriberDoesNotExistException {
		lock(name);
		try {
			NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name);
			return internalGetDualSubscriber(name, holder);
		} finally {
			locker.unlock(name);
		}
	}

	public SubscriberData getSubscriber(String name) throws SubscriberDoesNotExistException {
		lock(name);
		try {
			NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name);
			return internalGetSubscriber(name, holder);
		} finally {
			locker.unlock(name);
		}
	}

	public SubscriberData getSubscriber(String domain, String name)
		throws DomainNotFoundException, SubscriberDoesNotExistException {
		lock(name);
		try {
			NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name, domain);
			return internalGetSubscriber(name, holder);
		} finally {
			locker.unlock(name);
		}
	}

	/**
	 * returns true only if the subscriber is removed. this method return true in the following scenario:
	 * subscriber exists
	 * the last update of the subscriber was more then timeout from the current date
	 * subscriber has no ip/tunneled ip addresses
	 *
	 * @param name
	 * @param timeout
	 * @return true if the subscriber was removed
	 * @throws SubscriberDoesNotExistException
	 */
	public boolean removeInactiveSubscriber(String name, long timeout)
	throws SubscriberDoesNotExistException {
		lock(name);
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name);
			con = conPool.get();
			SubscriberData sub = new SubscriberData();
			internalGetAllIPRanges(con, sub, holder.nameIndex);
			internalGetAllIPV6Ranges(con, sub, holder.nameIndex);
			internalGetAllTunneledIPRanges(con, sub, holder.nameIndex);
			// A subscriber that still has any IPv4, IPv6 or tunneled mapping is never removed.
			if (sub.getMappings().hasMappings())
				return false;

			rs = con.getLastUpdateTimestamp(holder.nameIndex);
			if (!rs.next()) {
				if (logcat.isDebugEnabled())
					logcat.debug("removeInactiveSubscriber: did not get " +
						"anything for the last update of " + name);
				return false;
			}
			Timestamp ts = rs.getTimestamp(1);
			// A missing or null timestamp keeps the subscriber. timeout is in milliseconds; for
			// example, with 3600000, a subscriber last updated 30 minutes ago is kept.
			if (ts == null || (ts.getTime() > (System.currentTimeMillis() - timeout))) {
				return false;
			}
			internalRemoveSubscriber(name, holder.nameIndex, con);
			con.commit();
			return true;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
		} finally {
			safeClose(rs, null, con);
			locker.unlock(name);
		}
		return false;
	}

	public void removeSubscriber(String name) throws SubscriberDoesNotExistException {
		lock(name);
		SmDbConnection con = null;
		try {
			NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name);
			con = conPool.get();
			internalRemoveSubscriber(name, holder.nameIndex, con);
			con.commit();
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
		} finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}

	/**
	 * The caller holds the name lock and commits. Child rows go first and the subscribers row
	 * last. The name is evicted from the cache and its index freed only after checkUpdateCount
	 * accepts the delete.
	 */
	private void internalRemoveSubscriber(String name, int nameIndex, SmDbConnection con)
		throws SQLException {
		con.deleteAllSEs(nameIndex);
		// With range support on, ranges are deleted; otherwise the per-address IPv4, IPv6 and
		// tunneled tables are used.
		if (supportIPRanges) {
			con.deleteAllTunneledIPRanges(nameIndex);
			con.deleteAllIPRanges(nameIndex);
		} else {
			con.deleteAllIPAddresses(nameIndex);
			con.deleteAllIPV6Addresses(nameIndex);
			con.deleteAllTunneledIPAddresses(nameIndex);
		}
		con.deleteAllCommunitiesOfSubscriberStatement(nameIndex);
		con.deleteAllProperties(nameIndex);
		con.deleteAllTunables(nameIndex);
		deleteSubscriberQuotaData(con, nameIndex);
		con.deleteAllAttributes(nameIndex);
		int updateCount = con.deleteSubscriber(nameIndex);
		checkUpdateCount(updateCount, "delete", "subscriber", name, nameIndex+"");
		subscriberNamesMap.remove(name);
		con.pushFreeNameIndex(nameIndex);
	}

	public void removeAllVpnMappings(short vpnMappingType) {
		SmDbConnection con = conPool.get();

		try {
			// Type 0 clears VLAN VPN mappings and type 1 clears MPLS labels. Any other type is
			// only logged.
			if (vpnMappingType == 0) {
				deleteAllEntries(con, "lorsaza.VPN_MAPPINGS_VLAN");
				return;
			}
			if (vpnMappingType == 1) {
				deleteAllMplsVpnLabels(con);
				return;
			}
			if (logcat.isDebugEnabled()) {
				logcat.debug("unknown mapping type - " + vpnMappingType);
			}
		} catch (SQLException except) {
			reportSQLException(except);
		} finally {
			safeClose(null, null, con);
		}
	}

	public void removeAllMappings(short mappingType) {
		String[] tableNames = null;
		String[] lastUpdateSql = null;

		// Type 0 covers plain and tunneled IP tables, chosen by supportIPRanges. Type 2 is
		// communities and type 3 is IPv6. Any other type, including 1, is logged and nothing is
		// removed.
		if (mappingType == 0) {
			if(supportIPRanges){
				tableNames = new String[] { "lorsaza.mappings_ip_ranges",
						"lorsaza.mappings_tunneled_ip_ranges"};
			} else{
				tableNames = new String[] { "lorsaza.mappings_ip",
						"lorsaza.mappings_tunneled_ip"};
			}
		} else if (mappingType == 2) {
			tableNames = new String[] { "lorsaza.mappings_community" };
		} else if (mappingType == 3) {
			tableNames = new String[] { "lorsaza.mappings_ipv6" };
		} else {
			logcat.debug("unknown mapping type");
			return;
		}
		// Initializing the strings used for the sql.
		lastUpdateSql = new String[tableNames.length];
		for (int i = 0; i < tableNames.length; i++) {
			lastUpdateSql[i] =
				"UPDATE FIRST " + operationBulkSize + " lorsaza.subs A " +
				"SET A.last_update=(?) " +
				"WHERE EXISTS (SELECT A.last_update FROM " +
				tableNames[i] + " B " +
				"WHERE A.name_index = B.name_index)";
		}
		if (logcat.isDebugEnabled()) {
			logcat.debug(lastUpdateSql);
		}
		SmDbConnection con = conPool.get();
		PreparedStatement lastUpdateStmt = null;
		Statement stmt = null;
		try {
			for (int i = 0; i < lastUpdateSql.length; i++) {
				stmt = con.createStatement();
				lastUpdateStmt = con.prepareStatement(lastUpdateSql[i]);
				lastUpdateStmt.setTimestamp(1, new Timestamp(System
						.currentTimeMillis()));
				int updateCount;
				// Each pass stamps last_update on at most operationBulkSize subscribers that still
				// have rows in this table, then deletes at most operationBulkSize mapping rows and
				// commits, which keeps each transaction bounded. The loop ends when no subscriber
				// has rows left or when a delete removes nothing. For example, 25000 rows with a
				// bulk size of 10000 are deleted as 10000, 10000 and 5000, and the fourth update
				// returns 0.
				do {
					updateCount = lastUpdateStmt.executeUpdate();
					if (updateCount > 0) {
						updateCount =
							stmt.executeUpdate("DELETE FIRST "+ operationBulkSize +" FROM "+tableNames[i]);
						reportSQLWarning(stmt.getWarnings());
					}
					con.commit();
				} while (updateCount > 0);
			}
		} catch (SQLException except) {
			reportSQLException(except);
		} finally {
			safeClose(null, lastUpdateStmt, null);
			safeClose(null, stmt, con);
		}
	}

	public boolean forceRemoveSubscriber(String name) {
		try {
			removeSubscriber(name);
		} catch (SubscriberDoesNotExistException sdne) {
			return false;
		}
		return true;
	}

	private String[] getAttributesImpl(SmDbConnection con, String name, int nameIndex, String[] attributesNames,
			short[] attributesIndices) throws SQLException {
		ResultSet rs = null;
		try {
			String[] attributesValues = new String[attributesNames.length];
			for (int i = 0; i < attributesIndices.length; i++) {
				// A negative index marks an unknown attribute name, and its value stays null. When
				// several rows match, the first is kept and a warning is logged.
				if (attributesIndices[i] >= 0) {
					rs = con.getAttribute(nameIndex, attributesIndices[i]);
					if (rs.next()) {
						attributesValues[i] = rs.getString(1);
						if (rs.next())
							logcat.warn("more than a single result for attribute " +
									attributesNames[i] + " and subscriber " + name);
					}
				}
			}
			return attributesValues;
		} finally {
			safeClose(rs, null, null);
		}
	}

	private Long[] getPropertiesImpl(SmDbConnection con, String name, int nameIndex, String[] propertyNames,
			short[] propertyIndices) throws SQLException {
		ResultSet rs = null;
		try {
			Long[] propertyValues = new Long[propertyNames.length];
			for (int i = 0; i < propertyIndices.length; i++) {
				// A negative index marks an unknown property name, and its value stays null. When
				// several rows match, the first is kept and a warning is logged.
				if (propertyIndices[i] >= 0) {
					rs = con.getProperty(nameIndex, propertyIndices[i]);
					if (rs.next()) {
						propertyValues[i] = new Long(rs.getLong(1));
						if (rs.next())
							logcat.warn("more than a single result for property " +
									propertyNames[i] + " and subscriber " + name);
					}
				}
			}
			return propertyValues;
		} finally {
			safeClose(rs, null, null);
		}
	}

	public Long[] getProperties(String name, String[] propertyNames)
		throws SubscriberDoesNotExistException {
		lock(name);
		SmDbConnection con = null;
		try {
			int nameIndex = checkExistsAndReturnIndex(name);
			// Existence is checked first, so an unknown subscriber still throws even when no
			// properties are requested.
			if (propertyNames == null || propertyNames.length == 0)
				return null;
			con = conPool.get();
			short[] propertyIndices = getPropertyIndices(con, propertyNames, false);
			Long[] propertyValues = getPropertiesImpl(con, name, nameIndex,
						propertyNames, propertyIndices);
			con.commit();
			return propertyValues;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
		} finally {
			ResultSet rs = null;
			safeClose(rs, null, con);
			locker.unlock(name);
		}
		return null;
	}

}
