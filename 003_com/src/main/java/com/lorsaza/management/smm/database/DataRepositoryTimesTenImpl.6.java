package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * Each public method takes a connection from conPool, commits on success and releases everything
 * through safeClose in finally. A SQLException is reported and turned into -1 or null instead of
 * being thrown.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
	
	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	
	protected SmDbConnectionPool conPool;

	static boolean useSELists 	  	= true;
	static boolean supportIPRanges  = false; 	// when true, ip tables support ranges of ips. When false, ip tables support just ips.

	/**
	 * Only consulted when useSELists is true.
	 */
	static boolean forceSubOnOneSce	= false;
	
	// when true, every subscriber must be used on one SCE only.
	
	public SubscriberData conditionalGetIPv6SubscriberAndUpdateSEList(long ip, byte prefix, String subscriberName, String seName) {
		// Looks up the subscriber mapped to this IPv6 address and prefix. It returns null when
		// there is no mapping, when the mapping's name differs from subscriberName, when
		// forceSubOnOneSce rejects it, or on SQLException. An ip of zero or below, or a domainless
		// mapping, throws IllegalArgumentException.
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			SubscriberData sub = new SubscriberData();
			int nameIndex = -1;
			
			// This check runs after the connection is taken, and the finally block still returns
			// the connection.
			if (ip <= 0) {
				throw new IllegalArgumentException("Both parameters are zero or lower");
			}
			rs = con.getNameAndDomainByIPV6Address(ip, prefix);
			if (rs.next()) {
				short domainIndex = rs.getShort(3);
				// getShort returns 0 for SQL NULL, so wasNull has to be checked right after it to
				// tell a domainless mapping apart from domain index 0.
				if (rs.wasNull()) { // got a domainless subscriber
					throw new IllegalArgumentException("The subscriber with the related ip is domainless");
				}
				nameIndex = rs.getInt(1);

				String name = rs.getString(2);
				Timestamp lease_ts = rs.getTimestamp(4);
				// The lease stays -1 when the mapping has no lease timestamp. Otherwise it holds
				// milliseconds since the epoch.
				long lease = -1;
				if (lease_ts != null) {
					lease = lease_ts.getTime();
				}
				sub.name = name;

				sub.domain = getDomainName(domainIndex);
				// The mapping arrays run in parallel and hold a single entry, the queried address
				// with its prefix.
				sub.mappings.ips = new long[] {ip};
				sub.mappings.prefix = new short[] {prefix};
				sub.mappings.leases = new long[] {lease};
			}
			
			// just validate that the mapping belongs to the same subscriber
			if ((sub.name == null) || (!sub.name.equals(subscriberName))) {
				// This also covers the case where no row was found, because sub.name then stays
				// null.
				return null;
			}
			// nameIndex is set here, because a non-null name means a row was read.
			internalGetAllTunables(con, sub, nameIndex);

			if (useSELists) {
				if (logcat.isDebugEnabled()) {
					logcat.debug("conditionalGetSubscriberAndUpdateSEList(" + ip + ',' + seName + " - checking force..." + forceSubOnOneSce);
				}
				if (forceSubOnOneSce) {
					// When the SE list comes back non-empty, the subscriber is rejected as being
					// held by another SCE, and nothing is updated.
					internalGetSEList(con, sub, nameIndex, seName);
					if ( (sub.getSEList() != null) &&  (sub.getSEList().length > 0)) {
						logcat.debug("conditionalGetSubscriberAndUpdateSEList the subscriber exist in another SCE");
						
						return null;
					}
				}
				// update last activation data - SE and SCE----------
				internalUpdateSENoFail(con, seName, nameIndex);
			}
			// Commit happens only on the full success path. The early null returns skip it.
			con.commit();
			return sub; 
		} catch (SQLException ex) {
			reportSQLException(ex);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	public int getNumOfSubscribers() {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			rs = con.getNumberOfSubs();
			// -1 means no row came back. That is the same value as the SQLException path, so
			// callers cannot tell the two apart.
			int count = -1;
			if (rs.next()) {
				count = rs.getInt(1);
				// Only the first row is used, and further rows are only logged.
				if (rs.next()) {
					logcat.warn("getNumOfSubscribers(): more than a single result");
				}
			} else {
				logcat.warn("getNumOfSubscribers(): could not query number of subscribers in db ");
			}
			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return -1;
		} finally {
			safeClose(rs, null, con);
		}
	}

	public int getNumOfSubscribers(String domain) throws DomainNotFoundException {
		SmDbConnection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			// The domain is resolved before a connection is taken, so DomainNotFoundException
			// leaves the pool untouched.
			short domainIndex = getDomainIndex(domain);
			
			con = conPool.get();
			stmt = con.createStatement();
			rs = stmt.executeQuery("SELECT COUNT(*) from " + "lorsaza.subs" + " WHERE " + "domain_index = " + domainIndex);
			int count = -1;
			if (rs.next()) {
				count = rs.getInt(1);
				if (rs.next()) {
					logcat.warn("getNumOfSubscribers(domain): more than a single result");
				}
			} else {
				logcat.warn("getNumOfSubscribers(domain): could not query number of subscribers in domain " + domain);
			}
			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return -1;
		} finally {
			safeClose(rs, stmt, con);
		}
	}

	/**
	 * A null domain counts across all domains. mappingType is matched ignoring case against
	 * "dual", "ipv4-only" and "ipv6-only".
	 */
	public int getNumOfSubscribers(String domain, String mappingType) throws DomainNotFoundException {
		SmDbConnection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		// -1 is the marker for "no domain filter".
		short domainIndex = -1;
		try {
			if (domain != null) {
				domainIndex = getDomainIndex(domain);
			}
			con = conPool.get();

			// Table choice follows supportIPRanges, the same as in the lookups by IP.
			final String ipTableName = supportIPRanges ?
				"lorsaza.mappings_ip_ranges" :
				"lorsaza.mappings_ip";
			final String tunneledIpTableName = supportIPRanges ?
				"lorsaza.mappings_tunneled_ip_ranges" :
				"lorsaza.mappings_tunneled_ip";

				
			StringBuilder sql = null;;
			
			if (domainIndex != -1) { // use domain index
				if (mappingType.equalsIgnoreCase("dual")) {
					sql = new StringBuilder();
					// DISTINCT is needed because the outer joins give one row per combination of
					// mappings. A subscriber with 2 IPs and 3 communities yields 6 joined rows but
					// must be counted once.
					sql.append("SELECT COUNT (DISTINCT S.name_index) FROM " + "lorsaza.subs" + " S, ");
					sql.append(ipTableName + " C, ");
					sql.append(tunneledIpTableName + " A,");
					sql.append("lorsaza.mappings_community" + " B, ");
					sql.append("lorsaza.mappings_ipv6" + " D ");
					sql.append("WHERE ");
					// The "(+)" outer joins keep subscribers that have no row in a mapping table,
					// and that table's rowid is then NULL. The rowid tests below decide which
					// mapping kinds a subscriber has.
					sql.append(" A.name_index(+)=S.name_index AND ");
					sql.append("B.name_index(+)=S.name_index AND ");
					sql.append("C.name_index(+) = S.name_index AND ");
					sql.append("D.name_index(+)=S.name_index AND ");
					sql.append("S.domain_index =" + domainIndex);
					sql.append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND(d.rowid IS NOT NULL))");
				} else if (mappingType.equalsIgnoreCase("ipv4-only")) {
					sql = new StringBuilder();
					sql.append("SELECT COUNT (DISTINCT S.name_index) FROM " + "lorsaza.subs" + " S, ");
					sql.append(ipTableName + " C, ");
					sql.append(tunneledIpTableName + " A,");
					sql.append("lorsaza.mappings_community" + " B, ");
					sql.append("lorsaza.mappings_ipv6" + " D ");
					sql.append("WHERE ");
					sql.append(" A.name_index(+)=S.name_index AND ");
					sql.append("B.name_index(+)=S.name_index AND ");
					sql.append("C.name_index(+) = S.name_index AND ");
					sql.append("D.name_index(+)=S.name_index AND ");
					sql.append("S.domain_index =" + domainIndex);
					sql.append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND(d.rowid IS NULL))");
				} else if (mappingType.equalsIgnoreCase("ipv6-only")) {
					sql = new StringBuilder();
					sql.append("SELECT COUNT (DISTINCT S.name_index) FROM " + "lorsaza.subs" + " S, ");
					sql.append(ipTableName + " C, ");
					sql.append(tunneledIpTableName + " A,");
					sql.append("lorsaza.mappings_community" + " B, ");
					sql.append("lorsaza.mappings_ipv6" + " D ");
					sql.append("WHERE ");
					sql.append(" A.name_index(+)=S.name_index AND ");
					sql.append("B.name_index(+)=S.name_index AND ");
					sql.append("C.name_index(+) = S.name_index AND ");
					sql.append("D.name_index(+)=S.name_index AND ");
					sql.append("S.domain_index =" + domainIndex);
					// ipv6-only means the subscriber has an IPv6 mapping and no IP, tunneled IP or
					// community mapping.
					sql.append(" AND (d.rowid IS NOT NULL) AND (a.rowid IS NULL AND b.rowid IS NULL AND c.rowid IS NULL)");
				}
			} else {
				// regardless the domain index
				
				if (mappingType.equalsIgnoreCase("dual")) {
					sql = new StringBuilder();
					sql.append("SELECT COUNT (DISTINCT S.name_index) FROM " + "lorsaza.subs" + " S, ");
					sql.append(ipTableName + " C, ");
					sql.append(tunneledIpTableName + " A,");
					sql.append("lorsaza.mappings_community" + " B, ");
					sql.append("lorsaza.mappings_ipv6" + " D ");
					sql.append("WHERE ");
					sql.append(" A.name_index(+)=S.name_index AND ");
					sql.append("B.name_index(+)=S.name_index AND ");
					sql.append("C.name_index(+) = S.name_index AND ");
					sql.append("D.name_index(+)=S.name_index");
					sql.append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND(d.rowid IS NOT NULL))");
				} else if (mappingType.equalsIgnoreCase("ipv4-only")) {
					sql = new StringBuilder();
					sql.append("SELECT COUNT (DISTINCT S.name_index) FROM " + "lorsaza.subs" + " S, ");
					sql.append(ipTableName + " C, ");
					sql.append(tunneledIpTableName + " A,");
					sql.append("lorsaza.mappings_community" + " B, ");
					sql.append("lorsaza.mappings_ipv6" + " D ");
					sql.append("WHERE ");
					sql.append(" A.name_index(+)=S.name_index AND ");
					sql.append("B.name_index(+)=S.name_index AND ");
					sql.append("C.name_index(+) = S.name_index AND ");
					sql.append("D.name_index(+)=S.name_index");
					sql.append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND(d.rowid IS NULL))");
				} else if (mappingType.equalsIgnoreCase("ipv6-only")) {
					sql = new StringBuilder();
					sql.append("SELECT COUNT (DISTINCT S.name_index) FROM " + "lorsaza.subs" + " S, ");
					sql.append(ipTableName + " C, ");
					sql.append(tunneledIpTableName + " A,");
					sql.append("lorsaza.mappings_community" + " B, ");
					sql.append("lorsaza.mappings_ipv6" + " D ");
					sql.append("WHERE ");
					sql.append(" A.name_index(+)=S.name_index AND ");
					sql.append("B.name_index(+)=S.name_index AND ");
					sql.append("C.name_index(+) = S.name_index AND ");
					sql.append("D.name_index(+)=S.name_index");
					sql.append(" AND (d.rowid IS NOT NULL) AND (a.rowid IS NULL AND b.rowid IS NULL AND c.rowid IS NULL)");
				}
			}
			stmt = con.getConnection().prepareStatement(sql.toString());
			rs = SmDbConnection.executeQuery(stmt);
			int count = -1;
			if (rs.next()) {
				count = rs.getInt(1);
				if (rs.next()) {
					logcat.warn("getNumOfSubscribers: more than a single result");
				}
			} else {
				logcat.warn("getNumOfSubscribers: could not query number of subscribers");
			}
			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return -1;
		} finally {
			safeClose(rs, stmt, con);
		}
	}

	
	// return the number of tunneled mappings that are not full range
	protected int internalGetNumOfNonFullRangeTunneledMappings(SmDbConnection con, String domain) throws DomainNotFoundException, SQLException {
		// The caller supplies the connection and owns commit and close. Only the result set is
		// closed here, and a null domain means all domains.
		ResultSet rs = null;
		try {
			if (domain != null) {
				short domainIndex = getDomainIndex(domain);
				if (supportIPRanges) {
					rs = con.getNumOfNonFullRangeTunneledIpRangeInDomain(domainIndex);
				} else {
					rs = con.getNumOfNonFullRangeTunneledIpAddressInDomain(domainIndex);
				}
			} else {
				if (supportIPRanges) {
					rs = con.getNumOfNonFullRangeTunneledIpRange();
				} else {
					rs = con.getNumOfNonFullRangeTunneledIpAddress();
				}
			}
			int count = -1;
			if (rs.next()) {
				count = rs.getInt(1);
				if (rs.next()) {
					logcat.warn("internalGetNumOfNonFullRangeTunneledMappings(domain): more than a single result");
				}
			} else {
				logcat.warn("internalGetNumOfNonFullRangeTunneledMappings(domain): could not query number of tunneled mappings");
			}
			return count;
		} finally {
			// The connection is left open for the caller.
			safeClose(rs, null, null);
		}
	}

	public int getNumOfNonFullRangeTunneledMappings(String domain) throws DomainNotFoundException {
		SmDbConnection con = null;
		try {
			con = conPool.get();
			int count = internalGetNumOfNonFullRangeTunneledMappings(con, domain);
			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return -1;
		} finally {
			safeClose(null, null, con);
		}
	}

	public int getNumberOfMplsVpns(String domain) throws DomainNotFoundException {
		SmDbConnection con = null;
		try {
			con = conPool.get();
			int count = internalGetNumOfMplsVpns(con, domain);
			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return -1;
		} finally {
			safeClose(null, null, con);
		}
	}

	/**
	 * Same contract as the other internal counters: the caller's connection, with a null domain
	 * meaning all domains.
	 */
	protected int internalGetNumOfMplsVpns(SmDbConnection con, String domain) throws DomainNotFoundException, SQLException {
		ResultSet rs = null;
		try {
			if (domain!= null) {
				short domainIndex = getDomainIndex(domain);
				rs = con.getNumberOfMplsVpnsInDomain(domainIndex);
			} else {
				rs = con.getNumberOfMplsVpns();
			}
			int count = -1;
			if (rs.next()) {
				count = rs.getInt(1);
				if (rs.next()) {
					logcat.warn("internalGetNumOfMplsVpns(domain): more than a single result");
				}
			} else {
				logcat.warn("internalGetNumOfMplsVpns(domain): could not query number of vpns");
			}
			return count;
		} finally {
			safeClose(rs, null, null);
		}
	}
	
	public int getNumOfVpns(String domain) throws DomainNotFoundException {
		SmDbConnection con = null;
		try {
			con = conPool.get();
			int count = internalGetNumOfVpns(con, domain);
			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return -1;
		} finally {
			safeClose(null, null, con);
		}
	}

	protected int internalGetNumOfVpns(SmDbConnection con, String domain) throws DomainNotFoundException, SQLException {
		ResultSet rs = null;
		try {
			if (domain != null) {
				short domainIndex = getDomainIndex(domain);
				rs = con.getNumberOfVpnsInDomain(domainIndex);
			} else {
				rs = con.getNumberOfVpns();
			}
			int count = -1;
			if (rs.next()) {
				count = rs.getInt(1);
				if (rs.next()) {
					logcat.warn("getNumOfVpns(domain): more than a single result");
				}
			} else {
				logcat.warn("getNumOfVpns(domain): could not query number of vpns");
			}
			return count;
		} finally {
			safeClose(rs, null, null);
		}
	}	

	public int getNumOfCommunitiesMappings()  {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			int count = -1;
			con = conPool.get();
			rs = con.getNumberOfCommuities();
			
			if (rs.next()) {
				count = rs.getInt(1);
				if (rs.next()) {
					logcat.warn("getNumberOfCommuities(): more than a single result");
				}
			} else {
				logcat.warn("getNumberOfCommuities(): could not query number of communities in db ");
			}
			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return -1;
		} finally {
			safeClose(rs, null, con);
		}
	}


	public int getNumOfTunneledMappings(){
		SmDbConnection con = null;
		ResultSet rs = null;
		
		try {
			int count = -1;
			if (supportIPRanges) {
				con = conPool.get();
				rs = con.getNumberOfTunneledIpRanges();
				if (rs.next()) {
					count = rs.getInt(1);
					if (rs.next()) {
						logcat.warn("getNumberOfTunneledIpRanges(): more than a single result");
					}
				} else {
					logcat.warn("getNumberOfTunneledIpRanges(): could not query number of tunneled ip addresses in db");
				}
			} else {
				con = conPool.get();
				rs = con.getNumberOfTunneledIpAddresses();
				if (rs.next()) {
					count = rs.getInt(1);
					if (rs.next()) {
						logcat.warn("getNumberOfTunneledIpAddresses(): more than a single result");
					}
				} else {
					logcat.warn("getNumberOfTunneledIpAddresses(): could not query number of tunneled ip addresses in db ");
				}
			}
			// con is set in both branches above, so commit always has a connection here.
			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return -1;
		} finally {
			safeClose(rs, null, con);
		}
	}
	
	/**
	 * Returns 0, not -1, when the count query gives no row, so an empty answer adds nothing to a
	 * sum.
	 */
	private int countEntries(Statement stmt, String tableName) throws SQLException {
		ResultSet rs = null;
		int count = 0;
		try {
			// A new query on the same Statement closes its previous result. This one is closed in
			// finally anyway.
			rs = stmt.executeQuery("SELECT COUNT(*) from " + tableName);
			if (rs.next()) {
				count = rs.getInt(1);
				if (rs.next()) {
					logcat.warn("countEntries(): more than a single result on table " + tableName);
				}
			} else {
				logcat.warn("countEntries: could not query number of ranges on table " + tableName);
			}
		} finally {
			safeClose(rs, null, null);
		}
		return count;
	}

	/**
	 * Sums all five tables whatever supportIPRanges is set to. Any SQLException discards the
	 * partial sum and returns -1.
	 */
	public int getNumOfNetworkIDs() {
		int count = 0;
		SmDbConnection con = null;
		Statement stmt = null;
		
		try {
			con = conPool.get();
			stmt = con.createStatement();
			count += countEntries(stmt, "lorsaza.mappings_ip_ranges");
			count += countEntries(stmt, "lorsaza.mappings_ip");
			count += countEntries(stmt, "lorsaza.mappings_tunneled_ip");
			count += countEntries(stmt, "lorsaza.mappings_tunneled_ip_ranges");
			count += countEntries(stmt, "lorsaza.mappings_community");

			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null, stmt, con);
		}
	}

	public String getSubscriberNameByTunneledIpRange(long ip, int significantbits, String vpn) throws VpnDoesNotExistException {
		SmDbConnection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String name = null;
			IpRange range = IpRange.createFromSignificantBits(ip, (byte)significantbits);
			con = conPool.get();
			stmt = con.createStatement();
			
			// Only one VPN is resolved, so vpnIds[0] is its index.
			int[] vpnIds = getVpnIndices(con, null, new String[] {vpn});
			boolean found = false;
			if (supportIPRanges) {
				rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_TUNNELED_IP_RANGES A, LORSAZA.SUBS B WHERE A.low_ip = " + range.getMinIpAddr() + " AND " +
				"A.high_ip = " + range.getMaxIpAddr() + " AND A.name_index=B.name_index " + " AND A.vpn_index=" + vpnIds[0]);
				// An exact range match is tried first, so a subscriber that owns exactly this
				// range is returned before any subscriber with a wider range covering it.
				found = rs.next();

				// no exact match: look for a range that contains the requested one
				if (!found) {
					// Close the first result before the same Statement runs the containment query.
					rs.close();
					rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_TUNNELED_IP_RANGES A, LORSAZA.SUBS B WHERE A.low_ip <= " + range.getMinIpAddr() + " AND " +
					"A.high_ip >= " + range.getMaxIpAddr() + " AND A.name_index=B.name_index " +" AND A.vpn_index=" + vpnIds[0]);
					found = rs.next();
				}
			} else { //there are no tunneled ip ranges, just ip addresses
				// Without range tables, the range must reduce to a single address before the exact
				// lookup below.
				DBUtilities.checkTunneledIPRangeToBeAnIPAddress(range);
				rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_TUNNELED_IP A, LORSAZA.SUBS B WHERE A.ip = " + range.getIpAddr() + " AND A.name_index=B.name_index " + " AND A.vpn_index=" + vpnIds[0]);
				found = rs.next();
			}
			// rs is positioned on the first row of whichever query ran last.
			if (found) {
				name = rs.getString(1);
				// Extra matches are only logged, and the first name is returned.
				if (rs.next()) {
					logcat.warn("getSubscriberNameByIpRange: more than a single result for IP@VPN " + ip + '@' + vpn);
				}
			}
			con.commit();
			return name;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, stmt, con);
		}
	}

	
	/**
	 * The community is matched only within the given VPN.
	 */
	public String getSubscriberNameByCommunity(long community, String vpn) throws VpnDoesNotExistException {
		SmDbConnection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String name = null;
			con = conPool.get();
			stmt = con.createStatement();
			
			int[] vpnIds = getVpnIndices(con, null, new String[] {vpn});
			rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_COMMUNITY A, LORSAZA.SUBS B WHERE A.community = " + community + " AND A.name_index=B.name_index " + " AND A.vpn_index=" + vpnIds[0]);
			if (rs.next()) {
				name = rs.getString(1);
				if (rs.next()) {
					logcat.warn("getSubscriberNameByCommunity: more than a single result for COMMUNITY@VPN " + community + '@' + vpn);
				}
			}
			con.commit();
			return name;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, stmt, con);
		}
	}

	/**
	 * Same lookup order as the tunneled variant, without a VPN: exact range first, then a
	 * containing range.
	 */
	public String getSubscriberNameByIpRange(long ip, int significantbits) {
		SmDbConnection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String name = null;
			IpRange range = IpRange.createFromSignificantBits(ip, (byte)significantbits);
			
			con = conPool.get();
			stmt = con.createStatement();

			boolean found = false;
			if (supportIPRanges) {
				rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_IP_RANGES A, LORSAZA.SUBS B WHERE A.low_ip = " + range.getMinIpAddr() + " AND " +
							"A.high_ip = " + range.getMaxIpAddr() + " AND A.name_index=B.name_index");
				found = rs.next();
				// no exact match: look for a range that contains the requested one
				if (!found) {
					rs.close();
					rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_IP_RANGES A, LORSAZA.SUBS B WHERE A.low_ip <= " + range.getMinIpAddr() + " AND " +
						"A.high_ip >= " + range.getMaxIpAddr() + " AND A.name_index=B.name_index");
					found = rs.next();
				
				}
			} else {
				// Without range tables, the range must reduce to a single address.
				DBUtilities.checkIPRangeToBeAnIPAddress(range);
				rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_IP A, LORSAZA.SUBS B WHERE A.ip = " + range.getIpAddr() + " AND A.name_index=B.name_index");
				found = rs.next();
			}
			if (found) {
				name = rs.getString(1);
				if (rs.next()) {
					logcat.warn("getSubscriberNameByIpRange: more than a single result for IP " + ip);
				}
			}
			con.commit();
			return name;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, stmt, con);
		}
	}
}
