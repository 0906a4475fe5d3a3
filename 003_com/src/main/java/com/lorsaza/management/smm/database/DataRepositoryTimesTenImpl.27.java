package com.lorsaza.management.smm.database;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.VpnMappings;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository,
		DataRepositoryInterface {

	/** log4j Logger. */
	private static Logger logcat = Logger
			.getLogger(DataRepositoryTimesTenImpl.class);

	private SubscriberCachedEntity subscriberCachedEntity = new SubscriberCachedEntity();

	private VpnCachedEntity vpnCachedEntity = new VpnCachedEntity();

	/**
	 * This is set when SUBS is older than 4.0 and marks that the state column values still need
	 * cleaning.
	 */
	private boolean isToCleanSubsStateColumnVal = false;

	/**
	 * This is the SUBS version recorded with the deferred state column cleanup. It is overwritten
	 * when SUBS is found below 4.0.
	 */
	double newSubsVersion = 5.0;

	/**
	 * These sizing figures feed the hash page calculations. They are static and not final, so they
	 * are shared by all instances.
	 */
	static int maxNumberOfSubsribers = 200000;

	static int maxNumberofVPNs = 2048;

	static int maxNumberofDevices = 1280;

	static int avgNumOfSubsPerSce = 100000;

	static int maxNumOfVlinksPerSce = 100000;

	static int avgNumberOfBuckets = 2;

	static int averageNumberOfProperties = 2;

	static int averageNumberOfTunables = 3;

	static int averageNumberOfMappings = 1;

	static int averageNumberOfVpnMappings = 1;

	/**
	 * Moves rows from the old LORSAZA.MAPPINGS_TUNNEL_ID table into VPN and subscriber mappings,
	 * then empties and drops that table. Nothing is done when the table is absent or has no rows.
	 */
	private void handleVlanMappingsUpgrade(SmDbConnection con, HashSet existingTables) throws SQLException, VpnDoesNotExistException, SubscriberMappingException
	{
		Statement stmt = null;
		ResultSet rs = null;
		boolean upgradeRequired = false;
		if ( existingTables.contains("MAPPINGS_TUNNEL_ID") )
		{
			try
			{
				stmt = con.createStatement();
				rs = stmt.executeQuery("SELECT COUNT(*) FROM LORSAZA.MAPPINGS_TUNNEL_ID");

				if ( rs.next() == true )
				{
					int count = rs.getInt(1);
					if ( count > 0 )
					{
						logcat.info("Has " + count + " entries in LORSAZA.MAPPINGS_TUNNEL_ID table - going to upgrade");
						upgradeRequired = true;
					}
				}

				// commit without changes
				con.commit();
			}
			finally
			{
				safeCloseNoPoolReturn(rs,stmt,con,-1);
			}
		}
		
		if ( upgradeRequired == false )
		{
			return;
		}
		
		
		try
		{
				stmt = con.createStatement();
				// The inner joins drop tunnel rows whose subscriber or domain no longer exists.
				// Those rows are not migrated and are removed by the truncate below.
				rs = stmt.executeQuery("SELECT A.TUNNELID, B.NAME, C.DOMAIN_NAME FROM LORSAZA.MAPPINGS_TUNNEL_ID A, LORSAZA.SUBS B, LORSAZA.DOMAIN_INDICES C WHERE A.NAME_INDEX=B.NAME_INDEX AND B.DOMAIN_INDEX=C.DOMAIN_INDEX");
	
				while ( rs.next() == true )
				{
					int vlanid = rs.getInt(1);
					String name = rs.getString(2);
					String domainName = rs.getString(3);

					// The tunnel id becomes the VPN name in decimal, for example 42 becomes VPN
					// "42". Each subscriber is then mapped to that VPN.
					String vpnName = vlanid + "";
					try
					{
						VpnMappings vm = new VpnMappings(new String[]{vpnName}, VpnMappings.ALL_VLAN_MAPPINGS);
						//insert mapping to db
						internalUpdateVpnAndReturnIfChanged(con, domainName, vpnName, new VpnMappingsData(vm));

						SubscriberMappings sm = new SubscriberMappings(new String[] {vpnName}, SubscriberMappings.ALL_TYPE_VPN );
						internalUpdateAndReturnIfChanged(con, domainName, name, new SubscriberMappingsData(sm, null),
							 true, null, null, null, null, null);
					}
					catch (VpnMappingException ex) {
						logcat.error("handleVlanMappingsUpgrade:" + ex.getMessage(), ex);
					}
				}
				
				// done translating the data into the new table format. Now commit
				con.commit();
			
		}
		finally
		{
			safeCloseNoPoolReturn(rs,stmt,null,-1);
		}		
			
			try
			{
				
				stmt = con.createStatement();
				// Truncation comes only after the converted data is committed, so an exception
				// during conversion leaves the old rows in place.
				int count = stmt.executeUpdate("TRUNCATE TABLE LORSAZA.MAPPINGS_TUNNEL_ID");

				if ( count > 0 )
				{
					logcat.info("handleVlanMappingsUpgrade: removed " + count + " entries from LORSAZA.MAPPINGS_TUNNEL_ID" );
				}
				con.commit();
				
			}
		
			finally
			{
				safeCloseNoPoolReturn(rs,stmt,con,-1);
			}		

			try
			{
					
				stmt = con.createStatement();
				// drop unnecessary table from the database
				dropTable(stmt, "LORSAZA.MAPPINGS_TUNNEL_ID");
			}
			catch (SQLException except)
			{
				logcat.info("Failed to drop LORSAZA.LORSAZA.MAPPINGS_TUNNEL_ID table - probably cluster installation" + except.getMessage());
			}
						
	}	

	private void upgradeExistingTables(Connection con,
			double existingMasterVersion, double newMasterVersion,
			HashSet tables, String[] tableNames, double[] tableVersions,
			Statement stmt, String logString) throws SQLException {

		// mark all tables as old
		if (existingMasterVersion < 7.0 && !"local".equals(logString)) {
			for (int i = 0; i < tableNames.length; i++) {
				stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
								+ OLD_TABLE_VERSIONS[i]
								+ " WHERE table_name='"
								+ tableNames[i] + "-version'");
				con.commit();
			}
		}

		for (int i = 0; i < tableNames.length; i++) {

			double existingVersion = getExistingTableVersion(stmt,
					"lorsaza.table_versions", tableNames[i], logString);
			double newVersion = getNewTableVersion(tableNames, tableVersions,
					tableNames[i], logString);

			// Each upgrade step is committed separately, so a failure in a later step leaves the
			// earlier schema changes in place.
			if (newVersion > existingVersion) {

				if (tableNames[i].equals("FREE_NAME_INDICES")) {

					// Only 1.0 is upgraded here. On failure the version row is left unchanged, so
					// the step is retried on the next run.
					if (existingVersion == 1.0) {

						logcat
								.info("Upgrading LORSAZA.FREE_NAME_INDICES from version 1.0 to version 1.1");

						boolean isSuccess = false;

						try {

							con.commit();

							createFreeNameTTreeIndex(stmt, subscriberCachedEntity);

							con.commit();

							isSuccess = true;
						} catch (SQLException except) {
							logcat.error(except, except);
						}

						if (isSuccess) {

							logcat
									.info("Upgraded LORSAZA.FREE_NAME_INDICES to 1.1 successfully");

							// mark the table with the new version
							stmt
									.executeUpdate("UPDATE lorsaza.table_versions SET table_version=1.1 WHERE table_name='FREE_NAME_INDICES-version'");

							logcat
									.info("Upgraded lorsaza.table_versions with LORSAZA.FREE_NAME_INDICES as 1.1 successfully");
						} else {
							logcat
									.error("Failed to upgrade LORSAZA.FREE_NAME_INDICES to 1.1 !!!!");
						}
					}
				} else if (tableNames[i].equals("SUBS")) {

					if (existingVersion == 1.0) {

						logcat.info("Upgrading LORSAZA.SUBS to 1.1");

						boolean isLastUpdatedSet = false;
						try {
							con.commit();

							updateSubsTableAddLastUpdateIndex(stmt);

							con.commit();
							isLastUpdatedSet = true;
						} catch (SQLException except) {
							logcat.error(except, except);
						}

						if (isLastUpdatedSet) {

							logcat
									.info("Upgraded LORSAZA.SUBS to 1.1 successfully");

							// mark the table with the new version
							stmt
									.executeUpdate("UPDATE lorsaza.table_versions SET table_version=1.1 WHERE table_name='SUBS-version'");

							logcat
									.info("Upgraded lorsaza.table_versions with LORSAZA.SUBS as 1.1 successfully");
						} else {
							logcat
									.error("Failed to upgrade LORSAZA.SUBS to 1.1 !!!!");
						}
					}

					// existingVersion is read once and never refreshed. So a SUBS table at 1.0
					// runs the 1.1 step and then this 2.0 step in the same pass. Unlike the 1.1
					// step, a failure here propagates out of the method.
					if (existingVersion < 2.0) {

						logcat.info("Upgrading LORSAZA.SUBS to 2.0");

						con.commit();

						alterSubsTableAddHashCode(stmt);

						con.commit();

						updateSubsTableHashCodeIndex(stmt);

						con.commit();

						updateSubsTableNameIndex(stmt);

						con.commit();

						logcat
								.info("Upgraded LORSAZA.SUBS to 2.0 successfully");

						// mark the table with the new version
						stmt
								.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
										+ newVersion
										+ " WHERE table_name='SUBS-version'");

						logcat
								.info("Upgraded lorsaza.table_versions with LORSAZA.SUBS as 2.0 successfully");
					}

					// This applies only to versions strictly above 1.1 and below 3.0. A table
					// coming from 1.0 or 1.1 gets its name index from the 2.0 steps instead. If
					// creating the index fails, the failure is only logged and the version is
					// still raised.
					if (existingVersion < 3.0 && existingVersion > 1.1) {

						con.commit();

						logcat
								.info("Adding index to the (name) column to the lorsaza.subs table");

						try {
							stmt
									.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_subs_name ON lorsaza.subs(name)");

							con.commit();
						} catch (SQLException sqlException) {
							logcat
									.warn("unable to add 'i_subs_name' unique index" + sqlException);
						}

						logcat
								.info("Upgraded LORSAZA.SUBS to 3.0 successfully");

						// mark the table with the new version
						stmt
								.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
										+ newVersion
										+ " WHERE table_name='SUBS-version'");

					}

					// SUBS below 4.0 is not altered here. The flag and target version are recorded
					// for a later cleanup of the state column.
					if (existingVersion < 4.0) {
						this.isToCleanSubsStateColumnVal = true;
						newSubsVersion = newVersion;

					}

				} else if (tableNames[i].equals("DEVICE_LIST")) {

					if (existingVersion < 2.0) {

						con.commit();

						logcat.info("Upgrading LORSAZA.DEVICE_LIST to 2.0");

						alterDeviceListTable(stmt);

						con.commit();

						int devicePages = convertRowsToPages(maxNumberofDevices);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], devicePages, newVersion);

						logcat
								.info("Upgraded LORSAZA.DEVICE_LIST to 2.0 successfully");

						// mark the table with the new version
						stmt
								.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
										+ newVersion
										+ " WHERE table_name='DEVICE_LIST-version'");
					}
				} else if (tableNames[i].equals("DEVICE_VLINKS")) {
					if (existingVersion < 2.0) {
						con.commit();

						logcat
								.info("Adding index to the (vLinkName) column to the lorsaza.device_vlinks table");

						stmt
								.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_device_vlinks_vlinkname ON lorsaza.device_vlinks(vLinkName)");

						con.commit();
						
						// 200000 / 100 = 2000 rows, which is one vlink for every hundred
						// subscribers.
						int vlinkPages = convertRowsToPages(maxNumberOfSubsribers / 100);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], vlinkPages, newVersion);
						
						// mark the table with the new version
						stmt
								.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
										+ newVersion
										+ " WHERE table_name='DEVICE_VLINKS-version'");
						
						con.commit();
						
					}

				} else if (tableNames[i].equals("device_sce_indices")) {
					if (existingVersion < 1.1) {

						con.commit();

						int scePages = convertRowsToPages(256);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], scePages, newVersion);
					}

				} else if (tableNames[i].equals("VLINK_FREE_IDS")) {
					if (existingVersion < 1.1) {
						con.commit();

						// Integer division happens first: 200000 / 100000 = 2, times 100000 =
						// 200000, shifted left by 2 gives 800000 rows. A subscriber count below
						// avgNumOfSubsPerSce yields 0.
						int freeIndices = convertRowsToPages((maxNumberOfSubsribers
								/ avgNumOfSubsPerSce * maxNumOfVlinksPerSce) << 2);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], freeIndices, newVersion);

					}
				} else if (tableNames[i].equals("MAPPINGS_COMMUNITY")) {
					if (existingVersion < 1.1) {
						con.commit();

						int mappingPages = convertRowsToPages(maxNumberOfSubsribers
								* averageNumberOfMappings);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], mappingPages, newVersion);
					}
				} else if (tableNames[i].equals("VPNS")) {
					if (existingVersion < 1.1) {
						con.commit();

						int vpnPages = convertRowsToPages(maxNumberofVPNs);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], vpnPages, newVersion);
					}
				} else if (tableNames[i].equals("DEVICE_INDICES")) {
					if (existingVersion < 1.1) {
						con.commit();

						int vpnPages = convertRowsToPages(maxNumberofVPNs);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], vpnPages, newVersion);
					}
				} else if (tableNames[i].equals("rep_keys_values")) {
					if (existingVersion < 1.1) {
						con.commit();

						int defaultVal = convertRowsToPages(256);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], defaultVal, newVersion);
					}
				} else if (tableNames[i].equals("DOMAIN_INDICES")) {
					if (existingVersion < 1.1) {
						con.commit();

						int defaultPages = convertRowsToPages(256);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], defaultPages, newVersion);
					}
				} else if (tableNames[i].equals("PROPERTY_INDICES")) {
					if (existingVersion < 1.1) {
						con.commit();

						int defaultPages = convertRowsToPages(256);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], defaultPages, newVersion);
					}
				} else if (tableNames[i].equals("TUNABLE_INDICES")) {
					if (existingVersion < 1.1) {
						con.commit();

						int defaultPages = convertRowsToPages(256);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], defaultPages, newVersion);
					}
				} else if (tableNames[i].equals("SE_INDICES")) {
					if (existingVersion < 1.1) {
						con.commit();

						int scePages = convertRowsToPages(256);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], scePages, newVersion);
					}
				} else if (tableNames[i].equals("AUTOLOGOUT_IP")) {
					if (existingVersion < 1.1) {
						con.commit();

						int valPages = convertRowsToPages(10000);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], valPages, newVersion);
					}
				} else if (tableNames[i].equals("autologout_ip_ranges")) {
					if (existingVersion < 1.1) {
						con.commit();

						int valPages = convertRowsToPages(10000);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], valPages, newVersion);
					}
				} else if (tableNames[i].equals("TUNABLES")) {
					if (existingVersion < 1.1) {
						con.commit();

						// 200000 * 3 = 600000 tunable rows.
						int tunablePages = convertRowsToPages(maxNumberOfSubsribers
								* averageNumberOfTunables);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], tunablePages, newVersion);
					}
				} else if (tableNames[i].equals("SE_LISTS")) {
					if (existingVersion < 1.1) {
						con.commit();

						int sePages = convertRowsToPages(maxNumberOfSubsribers);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], sePages, newVersion);
					}
				} else if (tableNames[i].equals("QM_BUCKETS")) {
					if (existingVersion < 1.1) {

						con.commit();

						logcat.info("Upgrading LORSAZA.QM_BUCKETS to 1.1");

						alterQmBucketsTable(stmt);

						con.commit();

						// 200000 * 2 = 400000 bucket rows.
						int buckets = convertRowsToPages(maxNumberOfSubsribers
								* avgNumberOfBuckets);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], buckets, newVersion);

						logcat
								.info("Upgraded LORSAZA.QM_BUCKETS to 1.1 successfully");

						// mark the table with the new version
						stmt
								.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
										+ newVersion
										+ " WHERE table_name='QM_BUCKETS-version'");
					}
				} else if (tableNames[i].equals("DEVICE_CHANNELS")) {
					if (existingVersion < 1.1) {
						con.commit();
						
						logcat
						.info("Upgrading LORSAZA.DEVICE_CHANNELS to 1.1");
						
						alterDeviceChannelsTable(stmt);

						con.commit();

						int buckets = convertRowsToPages(maxNumberOfSubsribers / 100);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], buckets, newVersion);
					
						logcat
								.info("Upgraded LORSAZA.DEVICE_CHANNELS to 1.1 successfully");

						// mark the table with the new version
						stmt
								.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
										+ newVersion
										+ " WHERE table_name='DEVICE_CHANNELS-version'");
					}
				}
			}

			// This block runs on every call for these tables, whether or not a version upgrade
			// happened above. For SUBS it recomputes the hash code and index of every subscriber
			// row each time.
			if (tableNames[i].equals("SUBS")) {

				updateHashCodeAndIndexForAllSubs(con);

				con.commit();

			} else if (tableNames[i].equals("FREE_NAME_INDICES")
					|| tableNames[i].equals("FREE_VPN_INDICES")) {

				LazyCacheEntity cachedEntity;

				// Only a name ending with the subscriber free indices table selects the subscriber
				// entity. Any other name, including FREE_VPN_INDICES, uses the VPN entity.
				if (subscriberCachedEntity.getFreeIndicesTableName().endsWith(
						tableNames[i])) {
					cachedEntity = subscriberCachedEntity;
				} else {
					cachedEntity = vpnCachedEntity;
				}

				int prevMaxNumOfElems = getMaxNumFromDb(con, cachedEntity
						.getMaxNumberRepKeyName());

				// it will be executed only when the new maxNumber of
				// elements is greater than the old one.
				if (prevMaxNumOfElems < cachedEntity.getMaxNumOfElements()) {

					// A negative value means no maximum was stored yet. Counting from 0 fills the
					// free index table from the start.
					if (prevMaxNumOfElems < 0) {

						logcat
								.info("maxNumberOfElements was not found in the DB (table name = "
										+ tableNames[i] + ')');

						prevMaxNumOfElems = 0;

					} else {

						logcat
								.info("maxNumberOfElements was changed from "
										+ prevMaxNumOfElems + " to "
										+ cachedEntity.getMaxNumOfElements());
					}

					// If we are here, maxNumberOfElements was changed (only
					// incremented).
					fillFreeNameIndices(con, prevMaxNumOfElems, cachedEntity);

					if (tableNames[i].equals("FREE_NAME_INDICES")) {
						updateTablePagesValueWithNewMaxSubsValue(con, stmt);
					} else {
						updateTablePagesValueWithNewMaxVpnValue(con, stmt);
					}

				} else if (prevMaxNumOfElems > cachedEntity
						.getMaxNumOfElements()) {
					logcat.error("maxNumberOfElements (" + tableNames[i]
							+ ") cannot be reduced from " + prevMaxNumOfElems
							+ " to " + cachedEntity.getMaxNumOfElements()
							+ " ignoring configuration !!!");

					// return maxNumberOfElements to the last value which was
					// used
					cachedEntity.setMaxNumOfElements(prevMaxNumOfElems);
				}
			}

			// This runs after the free index fill above, on every call.
			if (tableNames[i].equals("FREE_NAME_INDICES")) {
				fixFreeNameIndicesConflicts(con);
			}
		}
	}

	/**
	 * Resizes the hash pages of every table sized by the subscriber maximum. Each ALTER is
	 * committed on its own.
	 */
	private void updateTablePagesValueWithNewMaxSubsValue(Connection con,
			Statement stmt) throws SQLException {

		int subsPages = convertRowsToPages(maxNumberOfSubsribers);

		// add pages for next operations
		addPagesToTable(stmt, con, "subs", subsPages);

		int freeIndices = convertRowsToPages((maxNumberOfSubsribers
				/ avgNumOfSubsPerSce * maxNumOfVlinksPerSce) << 2);

		// add pages for next operations
		addPagesToTable(stmt, con, "VLINK_FREE_IDS", freeIndices);

		int vlinkPages = convertRowsToPages(maxNumberOfSubsribers / 100);

		// add pages for next operations
		addPagesToTable(stmt, con, "device_vlinks", vlinkPages);
		
		int buckets = convertRowsToPages(maxNumberOfSubsribers
				* avgNumberOfBuckets);

		// add pages for next operations
		addPagesToTable(stmt, con, "QM_BUCKETS", buckets);
		// QM_SCE_BUCKETS uses the same size as QM_BUCKETS: 400000 rows.
		addPagesToTable(stmt, con, "QM_SCE_BUCKETS", buckets);

		int numOfSubs = convertRowsToPages(maxNumberOfSubsribers);

		// add pages for next operations
		addPagesToTable(stmt, con, "QM_SUBS", numOfSubs);

		int propertyPages = convertRowsToPages(maxNumberOfSubsribers
				* averageNumberOfProperties);

		// add pages for next operations
		addPagesToTable(stmt, con, "properties", propertyPages);

		int tunablePages = convertRowsToPages(maxNumberOfSubsribers
				* averageNumberOfTunables);

		// add pages for next operations
		addPagesToTable(stmt, con, "tunables", tunablePages);

		int sePages = convertRowsToPages(maxNumberOfSubsribers);

		// add pages for next operations
		addPagesToTable(stmt, con, "se_lists", sePages);

		int mappingPages = convertRowsToPages(maxNumberOfSubsribers
				* averageNumberOfMappings);

		// add pages for next operations
		addPagesToTable(stmt, con, "mappings_ip", mappingPages);
		// Both IP mapping tables use the same size: 200000 * 1 rows.
		addPagesToTable(stmt, con, "mappings_ip_ranges", mappingPages);
	}

	/**
	 * Resizes the hash pages of the tables sized by the VPN maximum.
	 */
	private void updateTablePagesValueWithNewMaxVpnValue(Connection con,
			Statement stmt) throws SQLException {

		// Community mappings allow four per VPN: 2048 * 4 = 8192 rows.
		int mappingPages = convertRowsToPages(maxNumberofVPNs * 4);

		// add pages for next operations
		addPagesToTable(stmt, con, "mappings_community", mappingPages);

		mappingPages = convertRowsToPages(maxNumberofVPNs
				* averageNumberOfVpnMappings);

		// add pages for next operations
		addPagesToTable(stmt, con, "vpn_mappings_vlan", mappingPages);

		int vpnPages = convertRowsToPages(maxNumberofVPNs);

		// add pages for next operations
		addPagesToTable(stmt, con, "vpns", vpnPages);
	}

	/**
	 * Resizes the hash index pages, then records newVersion as the table version. The two are
	 * committed separately.
	 */
	private void addPagesToTableAndUpdateTableVersion(Statement stmt,
			Connection con, String tableName, int mappingPages, double newVersion)
			throws SQLException {

		logcat.info("Adding pages to lorsaza." + tableName + " table");

		stmt.executeUpdate("ALTER TABLE lorsaza." + tableName + " USE HASH INDEX PAGES="
				+ mappingPages);

		con.commit();

		stmt
				.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
						+ newVersion + " WHERE table_name='" + tableName
						+ "-version'");

		con.commit();
	}

	private void addPagesToTable(Statement stmt, Connection con,
			String tableName, int mappingPages) throws SQLException {

		logcat.info("Adding pages to lorsaza." + tableName + " table");

		stmt.executeUpdate("ALTER TABLE lorsaza." + tableName + " USE HASH INDEX PAGES="
				+ mappingPages);

		con.commit();
	}

	/**
	 * Returns the trimmed names of all tables in the LORSAZA schema. On SQLException the error is
	 * reported and null is returned, so callers must handle null.
	 */
	private HashSet getExistingTableNames(Connection con) {

		ResultSet rs = null;

		try {

			String table;
			HashSet tables = new HashSet();

			DatabaseMetaData metadata = con.getMetaData();

			rs = metadata.getTables(null, "LORSAZA", null, null);

			tables = new HashSet();
			while (rs.next()) {

				table = rs.getString(3);
				tables.add(table.trim());
			}

			// Ends the transaction opened by the metadata read.
			con.commit();

			return tables;
		} catch (SQLException e) {
			reportSQLException(e);
			return null;
		} finally {
			safeClose(rs, null, null);
		}
	}

}
