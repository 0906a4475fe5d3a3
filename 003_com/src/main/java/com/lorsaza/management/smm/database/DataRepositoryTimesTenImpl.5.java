package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.Cache;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository,
		DataRepositoryInterface {

	private static Logger logcat = Logger
			.getLogger(DataRepositoryTimesTenImpl.class);
	protected SmDbConnectionPool conPool;

	/**
	 * this hashmap make sure all subsequent pullings of the domain name or
	 * domain index would return the same value
	 */
	private HashMap domainNamesMap = new HashMap();

	private Cache subscriberNamesMap; // String->NameAndDomainIndexHolder
	private LockedObjects locker;
	private LockedObjects longOpLocker = new LockedObjects();

	/**
	 * Static, so these settings apply to every instance at once.
	 */
	static boolean useSELists = true;
	static boolean supportIPRanges = false;
	static boolean forceSubOnOneSce = false;
	/**
	 * Number of rows changed per committed batch in the bulk clears.
	 */
	static int operationBulkSize = 10000;

	/**
	 * Cached per subscriber name; domainIndex is -1 for a subscriber without a domain.
	 */
	static class NameAndDomainIndexHolder {
		int nameIndex;
		short domainIndex; // -1 for no domain subs
		boolean wasCreated;

		NameAndDomainIndexHolder(int _nameIndex, short _domainIndex) {
			nameIndex = _nameIndex;
			domainIndex = _domainIndex;
			wasCreated = false;
		}
	}

	/* =====================================================================================================================================
		 TT specific API
		 =====================================================================================================================================
	*/

	public synchronized int removeDomainAndAllItsSubscribers(String domain)
			throws DomainNotFoundException {

		SmDbConnection con = null;
		Statement stmt = null;
		// Taken before the data-store lock and released last in the finally block, so only one
		// long operation holds that lock at a time.
		longOpLocker.lock("long-operation");

		try {
			short domainIndex = getDomainIndex(domain);
			// Child rows are found only through their subscriber's row in lorsaza.subs, so every
			// child table must be emptied before the subs rows are deleted; after that the EXISTS
			// matches nothing and the rows stay.
			String whereCondition = "WHERE EXISTS (SELECT 1 FROM LORSAZA.SUBS B WHERE A.name_index = B.name_index AND B.domain_index = "
					+ domainIndex + ')';
			con = conPool.get();
			this.activateDataStoreLevelLock(con);
			stmt = con.createStatement();

			// de-register all buckets
			stmt.executeUpdate("DELETE FROM lorsaza.se_lists A "
					+ whereCondition);

			// remove all attributes
			stmt.executeUpdate("DELETE FROM lorsaza.tunables A "
					+ whereCondition);

			// remove all properties
			stmt.executeUpdate("DELETE FROM lorsaza.properties A "
					+ whereCondition);

			// remove all mappings
			stmt.executeUpdate("DELETE FROM lorsaza.mappings_ip_ranges A "
					+ whereCondition);
			stmt.executeUpdate("DELETE FROM lorsaza.mappings_ip A "
					+ whereCondition);
			stmt.executeUpdate("DELETE FROM lorsaza.mappings_tunneled_ip_ranges A "
					+ whereCondition);
			stmt.executeUpdate("DELETE FROM lorsaza.mappings_tunneled_ip A "
					+ whereCondition);
			stmt.executeUpdate("DELETE FROM lorsaza.mappings_community A "
					+ whereCondition);

			// just a safety precaution. This should be cleared with setting the
			// subs
			stmt.executeUpdate("DELETE FROM lorsaza.autologout_ip WHERE domain_index = "
					+ domainIndex);
			stmt.executeUpdate("DELETE FROM lorsaza.autologout_ip_ranges WHERE domain_index = "
					+ domainIndex);
			
			//release the name indices for the domain
			stmt.executeUpdate("INSERT INTO lorsaza.free_name_indices SELECT name_index FROM lorsaza.subs WHERE domain_index=" + domainIndex);

			// and, at the end, subscribers (without naming, as it would delete
			// with *all* domain possibilities!!!)
			int result = stmt
					.executeUpdate("DELETE FROM lorsaza.subs WHERE domain_index="
							+ domainIndex);

			// and, at the end, the domain itself
			int count = stmt
					.executeUpdate("DELETE FROM lorsaza.domain_indices WHERE domain_index="
							+ domainIndex);
			// A count other than 1 is only logged; the subscriber deletions are still committed.
			if (count != 1)
				logcat.error("could not delete index " + domainIndex
						+ " from domain " + domain + " uc=" + count);
			// The map holds each domain under both its name and its Short index, so both keys must
			// go or later lookups return the removed domain.
			domainNamesMap.remove(domain);
			domainNamesMap.remove(new Short((short) domainIndex));
			initCaches(); // make sure reset all caches
			con.commit();
			return result;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return -1;
		} finally {
			// The connection is closed here without going back to the pool, so the data-store lock
			// is cancelled on it before safeClose hands it back.
			safeCloseNoPoolReturn(null, stmt, con, -1);
			try {
				cancelDataStoreLevelLock(con);
			} finally {
				safeClose(null, null, con);
				longOpLocker.unlock("long-operation");
			}
		}
	}

	/**
	 * Removes a domain from the database. This method is essentially no
	 * different than the declared one but it allows letting the removal of the
	 * domain to occur independently inside an existing transaction.
	 * 
	 * @param con
	 * @param domain
	 */
	protected void internalRemoveDomain(SmDbConnection con, String domain)
			throws DomainNotFoundException {
		Statement stmt = null;

		try {
			// A domain that still has VPNs mapped is left as it is; the caller only sees a warning
			// in the log.
			int num = internalGetNumOfVpns(con, domain);
			if (num > 0) {
				logcat
						.warn("Cannot remove domain " + domain
								+ " as there are VPNs mapped to it");
				return;
			}

			short domainIndex = getDomainIndex(domain);

			stmt = con.createStatement();
			// The delete and the removal of both map keys happen under the map's lock, so other
			// threads never see the map and the table disagree within this process.
			synchronized (domainNamesMap) {
				int count = stmt
						.executeUpdate("DELETE FROM lorsaza.domain_indices WHERE domain_index="
								+ domainIndex);
				if (count != 1)
					logcat.error("could not delete index " + domainIndex
							+ " from domain " + domain + " uc=" + count);
				domainNamesMap.remove(domain);
				domainNamesMap.remove(new Short((short) domainIndex));
			}
			// Commits the caller's transaction as well; the connection is not closed here and
			// stays with the caller.
			con.commit();
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null, stmt, null);
		}
	}

	// TODO: check what happens when a clash between subscriber and domainIndex
	// exists

	public synchronized int clearDomainFromAllSubscribers(String domain)
			throws DomainNotFoundException {
		SmDbConnection con = conPool.get();

		try {
			int result = internalClearDomainFromAllSubscribers(con, domain);
			con.commit();
			return result;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null, null, con);
		}
	}

	private int internalClearDomainFromAllSubscribers(SmDbConnection con,
			String domain) throws DomainNotFoundException {
		Statement stmt = null;

		try {
			short domainIndex = getDomainIndex(con, domain);
			stmt = con.createStatement();

			int result = 0;
			int updateCount = 0;
			// Read once so every batch in this call uses the same size even if operationBulkSize
			// changes meanwhile.
			int lclOperationBulkSize = operationBulkSize;

			// Each batch is committed on its own, so a failure part way leaves the earlier batches
			// cleared and returns -1.
			synchronized (subscriberNamesMap) {
				do {
					// The count is added on the next pass, which is fine because the loop only
					// ends on a zero count. Only the subs updates are counted; the autologout
					// updates are not.
					result += updateCount;
					updateCount = stmt.executeUpdate("UPDATE  FIRST "
							+ lclOperationBulkSize
							+ " lorsaza.subs SET domain_index = NULL WHERE domain_index = "
							+ domainIndex);
					reportSQLWarning(stmt.getWarnings());
					con.commit();
				} while (updateCount > 0);

				do {
					updateCount = stmt
							.executeUpdate("UPDATE FIRST "
									+ lclOperationBulkSize
									+ " lorsaza.autologout_ip SET domain_index = NULL WHERE domain_index = "
									+ domainIndex);
					reportSQLWarning(stmt.getWarnings());
					con.commit();
				} while (updateCount > 0);

				do {
					updateCount = stmt
							.executeUpdate("UPDATE FIRST "
									+ lclOperationBulkSize
									+ " lorsaza.autologout_ip_ranges SET domain_index = NULL WHERE domain_index = "
									+ domainIndex);
					reportSQLWarning(stmt.getWarnings());
					con.commit();
				} while (updateCount > 0);

				// Mirrors the NULL domain just written: cached holders of this domain get -1, the
				// no-domain marker.
				Iterator iter = subscriberNamesMap.keySet().iterator();
				NameAndDomainIndexHolder holder = null;
				short indexDoesNotExist = -1;

				while (iter.hasNext()) {
					holder = (NameAndDomainIndexHolder) subscriberNamesMap
							.get(iter.next());
					if (holder != null && holder.domainIndex == domainIndex)
						holder.domainIndex = indexDoesNotExist;
				}
			}

			return result;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null, stmt, null);
		}
	}

	// there seems to be no way to remove all the operators from all the
	// users ==> should nullify
	// business logic - nullifying should require leaving the
	// subscriber's domain ==> should empty mappings
	public int clearMappingsFromAllSubscribersInDomain(String domain)
			throws DomainNotFoundException {
		SmDbConnection con = null;
		Statement stmt = null;

		try {
			short domainIndex = getDomainIndex(domain);
			String whereCondition = "WHERE EXISTS (SELECT 1 FROM lorsaza.subs B WHERE A.name_index = B.name_index AND B.domain_index = "
					+ domainIndex + ')';
			con = conPool.get();
			stmt = con.createStatement();

			int result = 0;
			int updateCount = 0;

			do {
				result += updateCount;
				updateCount = stmt
						.executeUpdate("DELETE FIRST "
								+ operationBulkSize
								+ " FROM lorsaza.mappings_ip_ranges A "
								+ whereCondition);
				reportSQLWarning(stmt.getWarnings());
				con.commit();
			} while (updateCount > 0);

			updateCount = 0;
			do {
				result += updateCount;
				updateCount = stmt.executeUpdate("DELETE FIRST "
						+ operationBulkSize + " FROM lorsaza.mappings_ip A "
						+ whereCondition);
				reportSQLWarning(stmt.getWarnings());
				con.commit();
			} while (updateCount > 0);

			updateCount = 0;
			do {
				result += updateCount;
				updateCount = stmt
						.executeUpdate("DELETE FIRST "
								+ operationBulkSize
								+ " FROM lorsaza.mappings_tunneled_ip A "
								+ whereCondition);
				reportSQLWarning(stmt.getWarnings());
				con.commit();
			} while (updateCount > 0);

			updateCount = 0;
			do {
				result += updateCount;
				updateCount = stmt
						.executeUpdate("DELETE FIRST "
								+ operationBulkSize
								+ " FROM lorsaza.mappings_tunneled_ip_ranges A "
								+ whereCondition);
				reportSQLWarning(stmt.getWarnings());
				con.commit();
			} while (updateCount > 0);

			updateCount = 0;
			do {
				result += updateCount;
				updateCount = stmt
						.executeUpdate("DELETE FIRST "
								+ operationBulkSize
								+ " FROM lorsaza.mappings_community A "
								+ whereCondition);
				reportSQLWarning(stmt.getWarnings());
				con.commit();
			} while (updateCount > 0);

			return result;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null, stmt, con);
		}
	}

	public void clearSubscriberState(String name)
			throws SubscriberDoesNotExistException {
		// Released in the finally block, also when the subscriber does not exist.
		lock(name);
		SmDbConnection con = null;

		try {
			int nameIndex = checkExistsAndReturnIndex(name);
			con = conPool.get();
			deleteSubscriberQuotaData(con, nameIndex);
			con.commit();
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}

	public void clearStateFromAllSubscribers() {
		SmDbConnection con = null;

		try {
			con = conPool.get();

			// clear all quotas
			deleteAllEntries(con, "lorsaza.qm_subs");
			deleteAllEntries(con, "lorsaza.qm_buckets");
			deleteAllEntries(con, "lorsaza.qm_sce_buckets");
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null, null, con);
		}
	}

	/* =====================================================================================================================================
		 Mappings Lookup implementation
		 =====================================================================================================================================
	*/

	private final int internalPullByIPRange(SmDbConnection con, long ip,
			DataRepository.SubscriberData sub) throws SQLException {
		ResultSet rs = null;

		try {
			rs = con.pullFromRanges(ip);
			// -1 leaves sub.name null, which callers treat as not found.
			if (!rs.next())
				return -1;

			// A mapping whose subscriber has no domain fails with IllegalArgumentException, which
			// propagates past the callers' SQLException handlers.
			short domainIndex = rs.getShort(5);
			if (rs.wasNull())
				throw new IllegalArgumentException(
						"The subscriber with the related ip is domainless");

			long lowIP = rs.getLong(1);
			long highIP = rs.getLong(2);
			int nameIndex = rs.getInt(3);
			String name = rs.getString(4);
			byte[] state = rs.getBytes(6);

			sub.name = name;
			sub.domain = getDomainName(domainIndex);
			// The stored low/high pair is returned as one address plus a count of significant
			// bits.
			IpRange range = IpRange.createFromLowHigh(lowIP, highIP);
			sub.mappings.ips = new long[] { range.getIpAddr() };
			sub.mappings.significantBits = new int[] { range
					.getNumOfSignificantBits() };

			sub.state = state;
			sanityCheckNameDomainIndex(name, nameIndex, domainIndex);
			Timestamp lease_ts = rs.getTimestamp(7);
			// -1 stands for a mapping without a lease.
			long lease = -1;
			if (lease_ts != null) {
				lease = lease_ts.getTime();
			}
			sub.mappings.leases = new long[] { lease };

			// Only the first row is used; more rows are logged, not rejected.
			if (rs.next()) // sanity - more than one entry
				logcat
						.warn("internalPullByIPRange: more than a single result while pulling");

			return nameIndex;
		} finally {
			safeClose(rs, null, null);
		}
	}

	private final int internalPullByIPAddress(SmDbConnection con, long ip,
			DataRepository.SubscriberData sub) throws SQLException {
		ResultSet rs = null;

		try {
			rs = con.pullFromIPs(ip);
			if (!rs.next())
				return -1;

			short domainIndex = rs.getShort(3);
			if (rs.wasNull())
				throw new IllegalArgumentException(
						"The subscriber with the related ip is domainless");

			int nameIndex = rs.getInt(1);
			String name = rs.getString(2);
			byte[] state = rs.getBytes(4);

			sub.name = name;
			sub.domain = getDomainName(domainIndex);
			sub.mappings.ips = new long[] { ip };
			// An exact address, so all 32 bits are significant.
			sub.mappings.significantBits = new int[] { 32 };

			sub.state = state;
			sanityCheckNameDomainIndex(name, nameIndex, domainIndex);
			Timestamp lease_ts = rs.getTimestamp(5);
			long lease = -1;
			if (lease_ts != null) {
				lease = lease_ts.getTime();
			}
			sub.mappings.leases = new long[] { lease };

			if (rs.next()) // sanity - more than one entry
				logcat
						.warn("internalPullByIPAddress: more than a single result while pulling");

			return nameIndex;
		} finally {
			safeClose(rs, null, null);
		}
	}

	// code duplication, but not much. If required possiby could be reused
	// between
	// internalPullByIPAddress and internalPullByIPv6Address
	private final int internalPullByIPv6Address(SmDbConnection con,
			long ip_part1, DataRepository.SubscriberData sub)
			throws SQLException {
		ResultSet rs = null;

		try {
			List<Short> ipv6PrefixList = SmmConfig.getIPv6PrefixList(); // read
																		// from
																		// configuration

			int size = ipv6PrefixList.size();
			long ipv6_part1Arr[] = new long[size];

			for (int i = 0; i < size; i++) {
				// Keeps only the top bits of the first 64-bit half for each configured prefix; a
				// prefix of 48 gives the mask 0xFFFFFFFFFFFFFFFF << 16, so 0x20010DB8ABCD1234
				// becomes 0x20010DB8ABCD0000. A prefix of 0 shifts by 64, which Java reduces to a
				// shift of 0, so the whole half is kept.
				ipv6_part1Arr[i] = ip_part1
						& (0xFFFFFFFFFFFFFFFFL << (64 - ipv6PrefixList.get(i)
								.shortValue()));
			}

			// Any of the masked prefixes may match; only the first row returned is used and
			// further rows are not checked.
			rs = con.pullFromIPv6s(ipv6_part1Arr);
			if (!rs.next())
				return -1;

			short domainIndex = rs.getShort(3);
			if (rs.wasNull())
				throw new IllegalArgumentException(
						"The subscriber with the related ip is domainless");

			int nameIndex = rs.getInt(1);
			String name = rs.getString(2);
			byte[] state = rs.getBytes(4);
			short prefix = rs.getShort(6);
			long ipv6_part1 = rs.getLong(7);

			sub.name = name;
			sub.domain = getDomainName(domainIndex);
			sub.mappings.ips = new long[] { ipv6_part1 };
			sub.mappings.prefix = new short[] { prefix };

			sub.state = state;
			sanityCheckNameDomainIndex(name, nameIndex, domainIndex);
			Timestamp lease_ts = rs.getTimestamp(5);
			long lease = -1;
			if (lease_ts != null) {
				lease = lease_ts.getTime();
			}
			sub.mappings.leases = new long[] { lease };

			return nameIndex;
		} finally {
			safeClose(rs, null, null);
		}
	}

	/**
	 * Returns the subscriberData object with all details about a subscriber
	 * with the given network mapping. As a side effect the method updates the
	 * se_lists table of the given session element. The method allows indirect
	 * communication over different threads among sessions that belong to the
	 * same LorsaZa as it updates a DB table which is later read by other threads.
	 * 
	 * @param ip
	 *            subscriber network ip - any ip within the subscribers assigned
	 *            ip-range (or the exact ip that was assigned to him).
	 * @param seName
	 *            the server session element name added to the used bucket set
	 * @param domain
	 *            qualifies the subscriber name when the method is invoked from a
	 *            lorsaza.
	 * @return the subscriberData object.
	 */
	public DataRepository.SubscriberData getSubscriberAndUpdateSEList(
			long ip, String seName, String domain)
			throws SubscriberDoesNotExistException, IllegalArgumentException,
			DomainNotFoundException {
		SmDbConnection con = null;

		try {
			con = conPool.get();
			DataRepository.SubscriberData sub = new DataRepository.SubscriberData();
			int nameIndex = -1;

			/*
			 * look up the subscriber by ip only when a positive ip is given;
			 * otherwise no subscriber is found (throw exception)
			 */
			if (ip > 0) {
				if (supportIPRanges)
					nameIndex = internalPullByIPRange(con, ip, sub);
				else
					nameIndex = internalPullByIPAddress(con, ip, sub);
			}

			if (sub.name == null) {
				throw new SubscriberDoesNotExistException(
						"could not find a subscriber for the provided mappings in the specified domain");
			}

			// Checked only after the lookup, so a missing subscriber is reported before a null
			// domain.
			if (domain == null)
				throw new IllegalArgumentException("Domain cannot be null");

			NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(
					con, sub.name, null, false);
			short domainIndex = getDomainIndex(con, domain);
			// A domainless subscriber has -1 here and so never matches a named domain.
			if (domainIndex != holder.domainIndex) {
				String domainName = getDomainName(holder.domainIndex);
				throw new IllegalArgumentException("SCE " + seName
						+ " domain (" + domain + ") is different from"
						+ " the subscriber " + sub.name + " domain ("
						+ domainName + ')');
			}

			internalGetAllTunables(con, sub, nameIndex);

			if (useSELists) {
				if (logcat.isDebugEnabled()) {
					logcat
							.debug("getSubscriberAndUpdateSEList(" + ip + ','
									+ seName + " - checking force..."
									+ forceSubOnOneSce);
				}

				// With forceSubOnOneSce the subscriber is bound to this SCE alone; otherwise
				// seName is added to its list.
				if (forceSubOnOneSce) {
					internalUpdateExclusiveSE(con, seName, nameIndex, sub);
				} else {
					internalUpdateSENoFail(con, seName, nameIndex);
				}

				// Extended attributes are loaded only when SE lists are in use.
				if (SmmConfig.getExtendedVSASupport()) {
					internalGetAllAttributes(con, sub, nameIndex);
				}
			}

			con.commit();
			return sub;
		} catch (SQLException ex) {
			reportSQLException(ex); // for sanity
			throw new SubscriberDoesNotExistException(
					"could not find a subscriber for the provided mappings in the specified domain");
		} finally {
			safeClose(null, null, con);
		}
	}

	public DataRepository.SubscriberData getIPv6SubscriberAndUpdateSEList(
			long ipv6_part1, String seName, String domain)
			throws SubscriberDoesNotExistException, IllegalArgumentException,
			DomainNotFoundException {
		SmDbConnection con = null;

		try {
			con = conPool.get();
			DataRepository.SubscriberData sub = new DataRepository.SubscriberData();

			int nameIndex = -1;
			nameIndex = internalPullByIPv6Address(con, ipv6_part1, sub);

			if (sub.name == null) {
				throw new SubscriberDoesNotExistException(
						"could not find a subscriber for the provided mappings in the specified domain");
			}

			if (domain == null)
				throw new IllegalArgumentException("Domain cannot be null");

			NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(
					con, sub.name, null, false);
			short domainIndex = getDomainIndex(con, domain);
			if (domainIndex != holder.domainIndex) {
				String domainName = getDomainName(holder.domainIndex);
				throw new IllegalArgumentException("SCE " + seName
						+ " domain (" + domain + ") is different from"
						+ " the subscriber " + sub.name + " domain ("
						+ domainName + ')');
			}

			internalGetAllTunables(con, sub, nameIndex);

			if (useSELists) {
				if (logcat.isDebugEnabled()) {
					logcat
							.debug("getIPv6SubscriberAndUpdateSEList("
									+ IPV6Utilities
											.getIPv6As64BitsString(IPV6Utilities
													.getBigIntIPV6(ipv6_part1,
															0L)) + ',' + seName
									+ " - checking force..." + forceSubOnOneSce);
				}

				if (forceSubOnOneSce) {
					internalUpdateExclusiveSE(con, seName, nameIndex, sub);
				} else {
					internalUpdateSENoFail(con, seName, nameIndex);
				}

				if (SmmConfig.getExtendedVSASupport()) {
					internalGetAllAttributes(con, sub, nameIndex);
				}
			}

			con.commit();
			return sub;
		} catch (SQLException ex) {
			reportSQLException(ex); // for sanity
			throw new SubscriberDoesNotExistException(
					"could not find a subscriber for the provided mappings in the specified domain");
		} finally {
			safeClose(null, null, con);
		}
	}

	public DataRepository.SubscriberData conditionalGetSubscriberAndUpdateSEList(
			long ip, String subscriberName, String seName) {
		SmDbConnection con = null;

		try {
			con = conPool.get();
			DataRepository.SubscriberData sub = new DataRepository.SubscriberData();
			int nameIndex = -1;

			// Thrown outside the catch block, so the caller receives it instead of null.
			if (ip <= 0)
				throw new IllegalArgumentException(
						"Both parameters are zero or lower");

			if (supportIPRanges)
				nameIndex = internalPullByIPRange(con, ip, sub);
			else
				nameIndex = internalPullByIPAddress(con, ip, sub);

			// null means the address maps to another subscriber or to none.
			if (sub.name == null || !sub.name.equals(subscriberName)) {
				return null;
			}

			internalGetAllTunables(con, sub, nameIndex);
			if (useSELists) {
				if (logcat.isDebugEnabled()) {
					logcat
							.debug("conditionalGetSubscriberAndUpdateSEList("
									+ ip + ',' + seName
									+ " - checking force..." + forceSubOnOneSce);
				}

				// With forceSubOnOneSce a subscriber already listed on another SCE yields null and
				// this SCE is not added.
				if (forceSubOnOneSce) {
					internalGetSEList(con, sub, nameIndex, seName);
					if (sub.getSEList() != null && sub.getSEList().length > 0) {
						logcat
								.debug("conditionalGetSubscriberAndUpdateSEList the subscriber exist in another SCE");
						return null;
					}
				}

				internalUpdateSENoFail(con, seName, nameIndex);
			}

			con.commit();
			return sub;
		} catch (SQLException ex) {
			reportSQLException(ex);
			// Database errors also yield null, so a null result does not tell an error from no
			// match.
			return null;
		} finally {
			safeClose(null, null, con);
		}
	}

}
