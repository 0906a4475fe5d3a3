package com.lorsaza.management.smm.database;
import com.lorsaza.management.smm.database.framework.BaseDBConnection;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lorsaza.management.smm.database.framework.DataRepositoryObserver;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * Keeps the schema of the lorsaza tables and hands out connections from two pools, one for timely
 * operations and one for everything else. The page counts given to hash tables are derived from
 * the static sizing figures below.
 */
public class DataRepositoryTimesTenImpl implements DataRepository,DataRepositoryInterface{

	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	/**
	 * Static, so every instance shares the same observers, and they are called in the order they
	 * were registered.
	 */
	private static ArrayList observerList = new ArrayList();
	
	protected SmDbConnectionPool	conPool;
	protected SmDbConnectionPool	timelyOpConPool;
	/**
	 * These figures are only read when a table is created or altered, so changing them affects
	 * only tables built afterwards. Existing tables keep their sizes.
	 */
	static int maxNumberOfSubsribers = 200000;
	static int maxNumberofVPNs = 2048;
	static int maxNumberofDevices = 1280;
	static int maxVpnNameLength = 64;
	static int maxDeviceNameLength = 200;
	static int maxVlinkNameLength = 200;
	static int avgNumOfSubsPerSce = 100000;
	static int maxNumOfVlinksPerSce = 100000;
	static int maxChannelSetIndexLength = 200;
	static int maxSceIpNameLength = 1000;
	static int maxBreachedTimeLength = 1000;
	static int averageNumberOfMappings = 1;
	static int averageNumberOfVpnMappings = 1;
	static int maxRepPropertyValueLength = 4096;
	/**
	 * Rows fetched, updated and committed per pass in updateHashCodeAndIndexForAllSubs.
	 */
	static int operationBulkSize = 10000;
	
	/**
	 * Steps run in a fixed order: master tables are created, then observer tables are created,
	 * then the master version is bumped, then master tables are upgraded, then observer tables are
	 * upgraded, and a single commit ends it. Returns true only after that commit. Any failing step
	 * or SQLException returns false. isMain is only passed on to the observers.
	 */
	protected boolean initDb(Connection con, String[] table_names,
			double[] table_vers, String logString, boolean isMain) {

		logcat.info("Performing a shallow initialization on " + logString + " repository");
		HashSet tables = getExistingTableNames(con);
		// An empty database only draws a warning, and initialization goes on to create every
		// table.
		if (tables.size() == 0) {
			logcat.warn("Could not find any table in the " + logString+ " repository");
		}
		Statement stmt = null;
		try {

			stmt = con.createStatement();

			double existingMasterVersion = getExistingTableVersion(stmt,
					"lorsaza.table_versions", "TABLE_VERSIONS", logString);
			double newMasterVersion = getNewTableVersion(table_names,
					table_vers, "TABLE_VERSIONS", logString);

			if (createNonExistingTables(con, existingMasterVersion,
					newMasterVersion, tables, table_names, table_vers, stmt,
					logString) == false) {
				return false;
			}

			// Let each registered observer create its own missing tables
			int observerLength = observerList.size();
			DataRepositoryObserver observer = null;
					
			for (int i = 0; i < observerLength; i++) {
				observer = (DataRepositoryObserver) observerList.get(i);
				logcat.info("Going to create Non Exising Tables in Observer "+ observer.getName());
				if (!observer.createNonExistingTables(con, stmt, tables, isMain)) {
					logcat.error("Failure in createNonExistingTables related to Observer "+ observer.getName());
					return false;
				}
			}

			// Upgrade steps run only when the version table names a newer master version than the
			// one stored.
			if (newMasterVersion > existingMasterVersion) {
				/** V6.0 **/
				if (existingMasterVersion < 6.0) {
					// Pending work is committed before and after the ALTER, so the ALTER runs in a
					// transaction of its own.
					con.commit();
					// Number of hash index pages for the table_versions table
					int defaultPages = convertRowsToPages(256);
					logcat.info("Adding pages to lorsaza.TABLE_VERSIONS table");
					con.commit();
					stmt.executeUpdate("ALTER TABLE lorsaza.TABLE_VERSIONS USE HASH INDEX PAGES="+defaultPages);
					con.commit();
				}
				/** Last element of upgrade should also include updating the master version **/
				logcat.info("Updating master version of database");
				stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
												+ newMasterVersion + " WHERE table_name='TABLE_VERSIONS-version'");
			}

			// Runs whatever the versions are. It still receives the version read before the UPDATE
			// above, so its checks see the old master version.
			upgradeExistingTables(con, existingMasterVersion, newMasterVersion,
					tables, table_names, table_vers, stmt, logString);

			for (int i = 0; i < observerLength; i++) {
				observer = (DataRepositoryObserver) observerList.get(i);
				logcat.info("Going to upgrade tables related to Observer "	+ observer.getName());
				if (!observer.upgradeExistingTables(con, stmt, tables, isMain)) {
					logcat.error("Failure in upgradeExistingTables related to Observer "+ observer.getName());
					return false;
				}
			}
			con.commit();
			return true;
		} catch (SQLException e) {
			logcat.error(e, e);
		} finally {
			// Reached on every path, including the early returns, so the statement is always
			// closed.
			safeClose(null, stmt, null);
		}

		return false;
	}

	
	protected void updateSubsTableAddLastUpdateIndex(Statement stmt)
			throws SQLException {
		logcat.info("Adding index to the last_update column to the lorsaza.subs table");
		stmt.executeUpdate("CREATE INDEX lorsaza.i_last_update ON lorsaza.subs(last_update)");

	}

	protected void alterSubsTableAddHashCode(Statement stmt) throws SQLException {
		logcat.info("Adding the name_hash_code column to the lorsaza.subs table");
		// The column is added as nullable so existing rows accept it.
		// updateHashCodeAndIndexForAllSubs fills the rows that are still NULL.
		stmt.executeUpdate("ALTER TABLE lorsaza.subs ADD (name_hash_code INTEGER)");
	}

	protected void updateSubsTableHashCodeIndex(Statement stmt)	throws SQLException {
		logcat.info("Adding index to the (name_hash_code,name) column to the lorsaza.subs table");
		// Unique on the pair, so two rows with the same name and the same hash are rejected.
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_subs_name_name_hash_code ON lorsaza.subs(name_hash_code,name)");
	}

	protected void updateSubsTableNameIndex(Statement stmt) throws SQLException {
		logcat.info("Adding index to the (name_index) column to the lorsaza.subs table");
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_subs_name_index ON lorsaza.subs(name_index)");
	}

	protected void alterDeviceListTable(Statement stmt) throws SQLException  {
		logcat.info("Adding the device_ip column to the lorsaza.device_list table");
		stmt.executeUpdate("ALTER TABLE lorsaza.device_list ADD (device_ip BIGINT)");		
		logcat.info("Upgraded LORSAZA.device_list to 2.0 successfully");
	}

	protected void alterQmBucketsTable(Statement stmt) throws SQLException  {
		logcat.info("Adding the breached_sce_ip column to the lorsaza.qm_buckets table");
		stmt.executeUpdate("ALTER TABLE lorsaza.qm_buckets ADD (breached_sce_ip VARCHAR("+maxSceIpNameLength+"),breachedtime_on_sce VARCHAR("+maxBreachedTimeLength+"))");
		logcat.info("Upgraded LORSAZA.qm_buckets to 1.1 successfully");
	}

	protected void alterDeviceChannelsTable(Statement stmt) throws SQLException  {
		logcat.info("Adding the channelSetIndex column to the lorsaza.device_channels table");
		stmt.executeUpdate("ALTER TABLE lorsaza.device_channels ADD (channelsetIndex VARCHAR("+maxChannelSetIndexLength+"))");
		logcat.info("Upgraded LORSAZA.device_channels to 1.1 successfully");
	}

	/**
	 * Iterate on all subscribers that have no <code>name_hash_code</code> yet
	 * and set it to the hash code of the subscriber's name, in bulks of
	 * <code>operationBulkSize</code> subscribers per commit.
	 * 
	 * Note: this method also deletes the subscribers' indices from the
	 * free_name_indices table.
	 */
	void updateHashCodeAndIndexForAllSubs(Connection con) throws SQLException {
		logcat.info("Updating the subscriber with the name_hash_code column value and updating free index ");
		// Every pass selects only rows whose hash is still NULL. Committing each bulk removes
		// those rows from the next query, so no offset is needed.
		PreparedStatement qStmt = con.prepareStatement("SELECT FIRST "	+ operationBulkSize + " name_index,name FROM lorsaza.subs WHERE name_hash_code IS NULL");
		PreparedStatement uStmt = con.prepareStatement("UPDATE lorsaza.subs SET name_hash_code=(?) WHERE name_index=(?)");
		PreparedStatement dStmt = con.prepareStatement("DELETE FROM lorsaza.free_name_indices WHERE name_index=(?)");
		ResultSet rs = null;
		int totalCnt = 0;
		try {
			boolean done = false;
			int cnt = 0;
			while (!done) {
				cnt = 0;
				boolean found = false;
				rs = qStmt.executeQuery();
				while (rs.next()) {
					found = true;
					int nameIndex = rs.getInt(1);
					String name = rs.getString(2);
					if (name == null) {
						logcat.warn("updateHashCodeColumnForAllSubs: got a null name "+ nameIndex);
						continue;
					}
					// getBytes() uses the platform default charset, so the stored hash depends on
					// that charset.
					int hashCode = JenkinsHash(name.getBytes());
					uStmt.setInt(1, hashCode);
					uStmt.setInt(2, nameIndex);

					uStmt.addBatch();

					dStmt.setInt(1, nameIndex);
					dStmt.addBatch();

					cnt++;
				}
				// The loop ends only when a query returns no rows at all.
				if (!found) {
					logcat.info("The hash code and free index was updated successfully for "+ totalCnt + " subscribers (all!!!)");
					done = true;
					continue;
				}

				// The UPDATE batch runs before the DELETE batch, and both are committed together
				// for the bulk.
				uStmt.executeBatch();
				dStmt.executeBatch();
				con.commit();
				// Counts only committed rows, so the count logged on failure is what actually
				// reached the database.
				totalCnt += cnt;
			}
		} catch (SQLException e) {
			logcat.info("The hash code and free index was updated for only "+ totalCnt + " subscribers");
			reportSQLException(e, true);
		} finally {
			safeClose(rs, qStmt, null);
			safeClose(null, uStmt, null);
			safeClose(null, dStmt, null);
		}
	}

	private final void dropTable(Statement stmt, String tableName) throws SQLException {
		stmt.executeUpdate("DROP TABLE " + tableName);
	}

	/**
	 * Rounds the row count up to whole 256-row pages, then up to a multiple of 100, with a minimum
	 * of 100. For 200000 rows: 781.25 pages becomes 800. For 256 rows: 1 page becomes 100.
	 */
	public int convertRowsToPages(int rows) {
		// There are 256 rows per page.
		double pagesTmp = ((double) rows) / 256;
		int pages = ((int) Math.ceil(pagesTmp / 100)) * 100;
		// A row count of zero gives 0 pages here, which is lifted to the 100-page minimum.
		if (pages == 0)
			return 100;
		return pages;
	}
	
	
	public SmDbConnection getConnection(boolean isTimlyOpt) {
		if (isTimlyOpt==true) {
			return timelyOpConPool.get();
		
		} else {
			return conPool.get();
		}
	}
	
	public BaseDBConnection getConnection(DataRepositoryObserver key,boolean isTimlyOpt) {
		SmDbConnection dbConnection=null;
		if (isTimlyOpt==true) {
			dbConnection=timelyOpConPool.get();
		} else {
			dbConnection=conPool.get();
		}
		// Picks the pool first, then returns the connection object tied to this observer key.
		return dbConnection.getBaseDbConnectionRelatedToClinet(key);
	}	
	
	public void dropAllTables(Connection con, String[] table_names)	throws SQLException {
		Statement stmt = null;
		try {
			stmt = con.createStatement();

			for (int i = 0; i < table_names.length; i++) {
				try {
					// Names are given without a schema, so the LORSAZA prefix is added here. A
					// failed drop, such as a missing table, is swallowed so the remaining tables
					// are still dropped. It is reported only at debug level.
					dropTable(stmt, "LORSAZA." + table_names[i]);
				} catch (SQLException except) {
					if (logcat.isDebugEnabled()) {
						reportSQLException(except, false);
					}
				}
			}
		} finally {
			safeClose(null, stmt, null);
		}
	}


	/**
	 * Maps a range of IPs (low_ip to high_ip) within a VPN to a subscriber.
	 * If creating the table with all foreign keys fails, it is created
	 * without the foreign key to lorsaza.subs.
	 */
	protected void createTunneledMappingsIpRangeTable(Statement stmt)throws SQLException {
		// 200000 subscribers times 1 mapping gives 200000 rows, which is 800 pages.
		int mappingPages = convertRowsToPages(maxNumberOfSubsribers * averageNumberOfMappings);
		// References lorsaza.subs, lorsaza.vpns and lorsaza.mappings_community, so those tables must
		// exist first.
		try {
			stmt.executeUpdate("CREATE TABLE lorsaza.mappings_tunneled_ip_ranges "
							+ "(low_ip BIGINT NOT NULL,"
							+ "high_ip BIGINT NOT NULL,"
							+ "vpn_index INTEGER NOT NULL,"
							+ "name_index INTEGER NOT NULL,"
							+ "community BIGINT,"
							+ "PRIMARY KEY (low_ip, high_ip, vpn_index),"
							+ "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index),"
							+ "FOREIGN KEY (vpn_index) REFERENCES  lorsaza.vpns(name_index),"
							+ "FOREIGN KEY (community,vpn_index) REFERENCES  lorsaza.mappings_community(community,vpn_index)) "
							+ "UNIQUE HASH ON (low_ip, high_ip, vpn_index) pages="+ mappingPages);
		} catch (SQLException ex) {
			// if this is a replicated database then users might failed
			// to create foreign keys.
			logcat.debug("createTunneledMappingsIpRangeTable: skipping foreign key creation");
			// Same table without the foreign key to lorsaza.subs. The other keys stay.
			stmt.executeUpdate("CREATE TABLE lorsaza.mappings_tunneled_ip_ranges "
					        + "(low_ip BIGINT NOT NULL,"
							+ "high_ip BIGINT NOT NULL,"
							+ "vpn_index INTEGER NOT NULL,"
							+ "name_index INTEGER NOT NULL,"
							+ "community BIGINT,"
							+ "PRIMARY KEY (low_ip, high_ip, vpn_index),"
							+ "FOREIGN KEY (vpn_index) REFERENCES  lorsaza.vpns(name_index),"
							+ "FOREIGN KEY (community,vpn_index) REFERENCES  lorsaza.mappings_community(community,vpn_index)) "
							+ "UNIQUE HASH ON (low_ip, high_ip, vpn_index) pages="+mappingPages);	
		}
	}

	protected void createTunneledMappingsIpTable(Statement stmt)throws SQLException {
		try {
			stmt.executeUpdate("CREATE TABLE lorsaza.mappings_tunneled_ip "
						+ "(name_index INTEGER NOT NULL,"
						+ "ip BIGINT NOT NULL,"
						+ "vpn_index INTEGER NOT NULL,"
						+ "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index),"
						+ "FOREIGN KEY (vpn_index) REFERENCES  lorsaza.vpns(name_index)) ");
		} catch (SQLException ex) {	
			// Fallback without the foreign key to lorsaza.subs.
			stmt.executeUpdate("CREATE TABLE lorsaza.mappings_tunneled_ip "
					+ "(name_index INTEGER NOT NULL,"
                    + "ip BIGINT NOT NULL,"
					+ "vpn_index INTEGER NOT NULL,"
					+ "FOREIGN KEY (vpn_index) REFERENCES  lorsaza.vpns(name_index))");
		}
		// this index ensures that an IP is mapped at most once per VPN.
    	stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_tunneled_ip_unique ON lorsaza.mappings_tunneled_ip(ip,vpn_index)");
	}

	protected void createCommunityMappingsTable(Statement stmt)	throws SQLException {
		// 2048 VPNs times 4 gives 8192 rows, which is 32 pages, raised to the 100 minimum.
		int mappingPages = convertRowsToPages(maxNumberofVPNs * 4);
		try {
			stmt.executeUpdate("CREATE TABLE lorsaza.mappings_community (name_index INTEGER NOT NULL,"
						+ "community BIGINT NOT NULL,"
						+ "vpn_index INTEGER NOT NULL,"
						+ "PRIMARY KEY (community,vpn_index),"
						+ "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index),"
						+ "FOREIGN KEY (vpn_index) REFERENCES  lorsaza.vpns(name_index)) "
						+ "UNIQUE HASH ON (community,vpn_index) pages="+ mappingPages);
		} catch (SQLException ex) {
			// if this is a replicated database then users might failed
			// to create foreign keys.
			logcat.debug("createCommunityMappingsTable: replicated database - skipping foreign key creation");
			stmt.executeUpdate("CREATE TABLE lorsaza.mappings_community ("
						+ "name_index INTEGER NOT NULL,"
						+ "community BIGINT NOT NULL,"
						+ "vpn_index INTEGER NOT NULL,"
						+ "PRIMARY KEY (community,vpn_index),"
						+ "FOREIGN KEY (vpn_index) REFERENCES  lorsaza.vpns(name_index)) "
						+ "UNIQUE HASH ON (community,vpn_index) pages="+ mappingPages);
		}
	}

	protected void createVpnMappingsMplsVpnTable(Statement stmt)throws SQLException {
		// No pages clause and no fallback. lorsaza.vpns must already exist.
		stmt.executeUpdate("CREATE TABLE lorsaza.vpn_mappings_mpls_vpn "
					+ "(pe_ip BIGINT NOT NULL,"
					+ "vpn_id BIGINT NOT NULL,"
					+ "label INTEGER,"
					+ "low_bgp_ip BIGINT NOT NULL,"
					+ "high_bgp_ip BIGINT NOT NULL,"
					+ "rd BIGINT NOT NULL,"
					+ "name_index INTEGER NOT NULL,"
					+ "FOREIGN KEY (name_index) REFERENCES  lorsaza.vpns(name_index)) ");
						
		stmt.executeUpdate("CREATE INDEX lorsaza.i_pe_label ON lorsaza.vpn_mappings_mpls_vpn(pe_ip,label)");
		stmt.executeUpdate("CREATE INDEX lorsaza.i_pe_vpn_id ON lorsaza.vpn_mappings_mpls_vpn(pe_ip,vpn_id,name_index)");
		stmt.executeUpdate("CREATE INDEX lorsaza.i_rd_bgp_ip ON lorsaza.vpn_mappings_mpls_vpn(low_bgp_ip,high_bgp_ip,rd)");
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_mplsvpn_unique ON lorsaza.vpn_mappings_mpls_vpn(pe_ip,vpn_id,low_bgp_ip,high_bgp_ip)");

	}

	protected void createVpnMappingsVlanTable(Statement stmt)throws SQLException {
		int mappingPages = convertRowsToPages(maxNumberofVPNs* averageNumberOfVpnMappings);
		stmt.executeUpdate("CREATE TABLE lorsaza.vpn_mappings_vlan "
					+ "(tunnelID INTEGER NOT NULL,"
					+ "name_index INTEGER NOT NULL,"
					+ "PRIMARY KEY (tunnelID),"
					+ "FOREIGN KEY (name_index) REFERENCES  lorsaza.vpns(name_index)) "
					+ "UNIQUE HASH ON (tunnelID) pages=" + mappingPages);
	}

	protected void createVpnTable(Statement stmt) throws SQLException {
		int vpnPages = convertRowsToPages(maxNumberofVPNs);
		try {
			stmt.executeUpdate("CREATE TABLE lorsaza.vpns ("
						+ "name_index INTEGER NOT NULL,"
						+ "name VARCHAR(" + maxVpnNameLength + ") NOT NULL,"
						+ "name_hash_code INTEGER, "
						+ "domain_index TINYINT,"
						+ "PRIMARY KEY (name_index)," 
						+ "FOREIGN KEY (domain_index) REFERENCES lorsaza.domain_indices(domain_index))"
						+ " UNIQUE HASH ON (name_index) pages=" + vpnPages);
		} catch (SQLException ex) {
			// Fallback without the foreign key to lorsaza.domain_indices.
			stmt.executeUpdate("CREATE TABLE lorsaza.vpns ("
					    + "name_index INTEGER NOT NULL,"
						+ "name VARCHAR(" + maxVpnNameLength + ") NOT NULL,"
                        + "name_hash_code INTEGER, "
						+ "domain_index TINYINT,"
						+ "PRIMARY KEY (name_index))"
						+ " UNIQUE HASH ON (name_index) pages=" + vpnPages);
		}
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_vpns_name_domain ON lorsaza.vpns(domain_index, name_index)");
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_vpns_name_name_hash_code ON lorsaza.vpns(name_hash_code,name)");
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_vpns_name_index ON lorsaza.vpns(name_index)");
	}
	
	protected void createDeviceIndicesTable(Statement stmt) throws SQLException {
		int devicePages = convertRowsToPages(maxNumberofDevices);
		stmt.executeUpdate("CREATE TABLE lorsaza.device_indices ("
				+ "name_index INTEGER NOT NULL,"
				+ "name VARCHAR(" + maxDeviceNameLength + ") NOT NULL,"
				+ "PRIMARY KEY (name_index)) "
				+ "UNIQUE HASH ON (name_index) pages=" + devicePages);		
	}

	/**
	 * References lorsaza.device_sce_indices and lorsaza.device_indices, so both must be created first.
	 */
	protected void createDeviceListTable(Statement stmt) throws SQLException {
		int devicePages = convertRowsToPages(maxNumberofDevices);
		stmt.executeUpdate("CREATE TABLE lorsaza.device_list ("
				+ "name_index INTEGER NOT NULL,"
				+ "sceIndex INTEGER NOT NULL,"
				+ "device_id VARCHAR(64),"
				+ "aliases VARCHAR(200),"
				+ "up_factor TINYINT NOT NULL,"
				+ "down_factor TINYINT NOT NULL,"
				+ "creation_flag TINYINT NOT NULL,"
				+ "device_ip BIGINT,"
				+ "PRIMARY KEY (name_index),"
				+ "FOREIGN KEY (sceIndex) REFERENCES  lorsaza.device_sce_indices(name_index),"
				+ "FOREIGN KEY (name_index) REFERENCES  lorsaza.device_indices(name_index)) "
				+ "UNIQUE HASH ON (name_index) pages=" + devicePages);
	}

	protected void createDeviceSceIndicesTable(Statement stmt)throws SQLException {
		int scePages = convertRowsToPages(256);
		stmt.executeUpdate("CREATE TABLE lorsaza.device_sce_indices ("
				+ "name_index INTEGER NOT NULL,"
				+ "name VARCHAR(" + maxDeviceNameLength + ") NOT NULL,"
				+ "vlink_max_value INTEGER,"
				+ "PRIMARY KEY (name_index)) "
				+ "UNIQUE HASH ON (name_index) pages=" + scePages);
	}

	protected void createDeviceVlinksTable(Statement stmt)throws SQLException {
		// 200000 / 100 gives 2000 rows, which is about 8 pages, raised to 100.
		int vlinkPages = convertRowsToPages(maxNumberOfSubsribers / 100);
		stmt.executeUpdate("CREATE TABLE lorsaza.device_vlinks ("
				+ "vLinkIndex INTEGER NOT NULL,"
				+ "vLinkName VARCHAR(" + maxVlinkNameLength + ") NOT NULL,"
				+ "deviceIndex INTEGER NOT NULL,"
				+ "vlinkBlob VARBINARY(" + maxRepPropertyValueLength + ") NOT NULL,"
				+ "direction TINYINT NOT NULL,"
				+ "speed BIGINT,"
				+ "parentId INTEGER NOT NULL,"
				+ "PRIMARY KEY (deviceIndex, vLinkIndex, direction),"
				+ "FOREIGN KEY (deviceIndex) REFERENCES lorsaza.device_indices(name_index)) "
				+ "UNIQUE HASH ON (deviceIndex,vlinkIndex,direction) pages=" + vlinkPages);
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_device_vlinks_vlinkname ON lorsaza.device_vlinks(vLinkName)");
	}

	protected void createDeviceChannelsTable(Statement stmt)throws SQLException {
		int vlinkPages = convertRowsToPages(maxNumberOfSubsribers / 100);
		// References lorsaza.device_vlinks, so that table must be created first.
		stmt.executeUpdate("CREATE TABLE lorsaza.device_channels ("
				+ "deviceIndex INTEGER NOT NULL,"
				+ "vLinkIndex INTEGER NOT NULL,"
				+ "direction TINYINT NOT NULL,"
				+ "channelIndex INTEGER NOT NULL,"
				+ "channelName VARCHAR(" + maxVlinkNameLength + ") NOT NULL,"
				+ "channelsetIndex VARCHAR(" + maxChannelSetIndexLength + "),"
				+ "type TINYINT NOT NULL,"
				+ "pir BIGINT,"
				+ "cir BIGINT,"
				+ "PRIMARY KEY (deviceIndex, vLinkIndex,channelIndex, direction, type),"
				+ "FOREIGN KEY (deviceIndex, vLinkIndex, direction) REFERENCES "
				+ "lorsaza.device_vlinks(deviceIndex, vLinkIndex, direction)) "
				+ "UNIQUE HASH ON (deviceIndex,vLinkIndex,channelIndex, direction,type) pages=" + vlinkPages);
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_device_channels_name ON lorsaza.device_channels(channelName)");
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_device_channels_index ON lorsaza.device_channels(deviceIndex, channelIndex,direction,type)");
	}	

	protected void createVLinksFreeIdsTable(Statement stmt) throws SQLException {
		// Integer division: 200000 / 100000 = 2 SCEs, times 100000 vlinks, shifted left by 2
		// (times 4), gives 800000 rows, which is 3200 pages. If subscribers were fewer than
		// avgNumOfSubsPerSce, this would be 0 rows and 100 pages.
		int freeIndices = convertRowsToPages(
				((maxNumberOfSubsribers / avgNumOfSubsPerSce) * maxNumOfVlinksPerSce) << 2);
		stmt.executeUpdate("CREATE TABLE lorsaza.VLINK_FREE_IDS ("
				+ "name_index INTEGER NOT NULL,"
				+ "last_update TIMESTAMP,"
				+ "PRIMARY KEY (name_index)) "
				+ "UNIQUE HASH ON (name_index) pages=" + freeIndices);
	}
	
	
}
