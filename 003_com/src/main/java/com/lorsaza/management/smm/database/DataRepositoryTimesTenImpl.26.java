package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.VpnMappings;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * Repository over a TimesTen database. It also holds the schema-creation and data-upgrade steps
 * for the lorsaza tables.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface
{
	
	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	
	private SubscriberCachedEntity subscriberCachedEntity = new SubscriberCachedEntity();
	private VpnCachedEntity vpnCachedEntity = new VpnCachedEntity();
	
	/**
	 * Rows handled per batch by both upgrades below. It is also concatenated into the FIRST
	 * clauses when the statements are prepared, so a change affects only statements prepared
	 * afterwards.
	 */
	static int operationBulkSize = 10000;

	/**
	 * Creates each listed table that is missing, but only while upgrading to a newer master
	 * version. Each created table gets a row in lorsaza.table_versions named "<TABLE>-version".
	 * Returns false at the first missing table it cannot create; tables created earlier in the
	 * same call are kept.
	 */
	private boolean createNonExistingTables(final Connection con, final double existingMasterVersion, final double newMasterVersion,
			final HashSet tables, final String[] tableNames, final double[] tableVersions, final Statement stmt, final String logString)
							throws SQLException
	{
		for (int i = 0; i < tableNames.length; ++i)
		{
			if (tables.contains(tableNames[i]) == false)
			{
				if (newMasterVersion > existingMasterVersion)
				{
					if (tableNames[i].equals("REP_KEYS_VALUES"))
					{
						logcat.info("Creating KEY/VALUES");
						createRepKeysValuesTable(stmt);
						double newKeyValuesTableVersion = getNewTableVersion(tableNames, tableVersions, "REP_KEYS_VALUES", logString);
						// The version is written as a double literal, e.g. 2.0, in the same
						// statement batch as the table creation.
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('REP_KEYS_VALUES-version', " + newKeyValuesTableVersion + ')');
						continue;
					}
					if (tableNames[i].equals("FREE_NAME_INDICES"))
					{
						logcat.info("Creating FREE_NAME_INDICES");
						createFreeNameIndicesTable(stmt, subscriberCachedEntity);
						createFreeNameTTreeIndex(stmt, subscriberCachedEntity);
						double newKeyValuesTableVersion = getNewTableVersion(tableNames, tableVersions,
								"FREE_NAME_INDICES", logString);
						stmt.executeUpdate(
								"INSERT INTO lorsaza.table_versions VALUES('FREE_NAME_INDICES-version', "
										+ newKeyValuesTableVersion + ')');
						// The version row is inserted before the table is filled from existing
						// data, so the fill runs only after the table, its TTree index and its
						// version are in place.
						fillFreeNameIndices(con, subscriberCachedEntity);
						continue;
					}
					if (tableNames[i].equals("VPNS"))
					{
						logcat.info("Creating VPNS");
						createVpnTable(stmt);
						double newVpnTableVersion = getNewTableVersion(tableNames, tableVersions, "VPNS", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('VPNS-version', " + newVpnTableVersion + ')');
						continue;
					}
					if (tableNames[i].equals("FREE_VPN_INDICES"))
					{
						logcat.info("Creating FREE_VPN_INDICES");
						// Built from the VPN cached entity, so this creates the VPN free-index
						// table rather than the subscriber one. Unlike FREE_NAME_INDICES, no TTree
						// index is created here.
						createFreeNameIndicesTable(stmt, vpnCachedEntity);
						double newFreeVpnIndicesTableVersion = getNewTableVersion(tableNames, tableVersions,
								"FREE_VPN_INDICES", logString);
						stmt.executeUpdate(
								"INSERT INTO lorsaza.table_versions VALUES('FREE_VPN_INDICES-version', "
										+ newFreeVpnIndicesTableVersion + ')');
						fillFreeNameIndices(con, vpnCachedEntity);
						continue;
					}
					if (tableNames[i].equals("VPN_MAPPINGS_MPLS_VPN"))
					{
						logcat.info("Creating VPN_MAPPINGS_MPLS_VPN");
						createVpnMappingsMplsVpnTable(stmt);
						double newVpnTableVersion = getNewTableVersion(tableNames, tableVersions, "VPN_MAPPINGS_MPLS_VPN",
								logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('VPN_MAPPINGS_MPLS_VPN-version', "
								+ newVpnTableVersion + ')');
						continue;
					}
					if (tableNames[i].equals("VPN_MAPPINGS_VLAN"))
					{
						logcat.info("Creating VPN_MAPPINGS_VLAN");
						createVpnMappingsVlanTable(stmt);
						double newTableVersion = getNewTableVersion(tableNames, tableVersions, "VPN_MAPPINGS_VLAN", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('VPN_MAPPINGS_VLAN-version', " + newTableVersion + ')');
						continue;
					}
					if (tableNames[i].equals("MAPPINGS_COMMUNITY"))
					{
						logcat.info("Creating MAPPINGS_COMMUNITY");
						createCommunityMappingsTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "MAPPINGS_COMMUNITY", logString);
						stmt.executeUpdate(
								"INSERT INTO lorsaza.table_versions VALUES('MAPPINGS_COMMUNITY-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("MAPPINGS_TUNNELED_IP"))
					{
						logcat.info("Creating MAPPINGS_TUNNELED_IP");
						createTunneledMappingsIpTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "MAPPINGS_TUNNELED_IP", logString);
						stmt.executeUpdate(
								"INSERT INTO lorsaza.table_versions VALUES('MAPPINGS_TUNNELED_IP-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("MAPPINGS_TUNNELED_IP_RANGES"))
					{
						logcat.info("Creating MAPPINGS_TUNNELED_IP_RANGES");
						createTunneledMappingsIpRangeTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "MAPPINGS_TUNNELED_IP_RANGES",
								logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('MAPPINGS_TUNNELED_IP_RANGES-version', "
								+ newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("DEVICE_SCE_INDICES"))
					{
						logcat.info("Creating DEVICE_SCE_INDICES");
						createDeviceSceIndicesTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "DEVICE_SCE_INDICES", logString);
						stmt.executeUpdate(
								"INSERT INTO lorsaza.table_versions VALUES('DEVICE_SCE_INDICES-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("DEVICE_INDICES"))
					{
						logcat.info("Creating DEVICE_INDICES");
						createDeviceIndicesTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "DEVICE_INDICES", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('DEVICE_INDICES-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("DEVICE_LIST"))
					{
						logcat.info("Creating DEVICE_LIST");
						createDeviceListTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "DEVICE_LIST", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('DEVICE_LIST-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("DEVICE_VLINKS"))
					{
						logcat.info("Creating DEVICE_VLINKS");
						createDeviceVlinksTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "DEVICE_VLINKS", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('DEVICE_VLINKS-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("DEVICE_CHANNELS"))
					{
						logcat.info("Creating DEVICE_CHANNELS");
						createDeviceChannelsTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "DEVICE_CHANNELS", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('DEVICE_CHANNELS-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("VLINK_FREE_IDS"))
					{
						logcat.info("Creating VLINK_FREE_IDS");
						createVLinksFreeIdsTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "VLINK_FREE_IDS", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('VLINK_FREE_IDS-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("QM_BUCKETS"))
					{
						logcat.info("Creating QM_BUCKETS");
						createQmBucketsTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "QM_BUCKETS", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('QM_BUCKETS-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("QM_SCE_BUCKETS"))
					{
						logcat.info("Creating QM_SCE_BUCKETS");
						createQmSceBucketsTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "QM_SCE_BUCKETS", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('QM_SCE_BUCKETS-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("QM_SUBS"))
					{
						logcat.info("Creating QM_SUBS");
						createQmSubsTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "QM_SUBS", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('QM_SUBS-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("SUB_ATTRIBUTES_INDICES"))
					{
						logcat.info("Creating SUB_ATTRIBUTES_INDICES");
						createSubscriberAttributesIndicesTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "SUB_ATTRIBUTES_INDICES", logString);
						stmt.executeUpdate(
								"INSERT INTO lorsaza.table_versions VALUES('SUB_ATTRIBUTES_INDICES-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("SUB_ATTRIBUTES"))
					{
						logcat.info("Creating SUB_ATTRIBUTES");
						createSubscriberAttributesTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "SUB_ATTRIBUTES", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('SUB_ATTRIBUTES-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("MAPPINGS_IPV6"))
					{
						logcat.info("Creating MAPPINGS_IPV6");
						createMapping_IPv6Table(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "MAPPINGS_IPV6", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('MAPPINGS_IPV6-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("AUTOLOGOUT_IPV6"))
					{
						logcat.info("Creating AUTOLOGOUT_IPV6");
						createAutoLogout_IPv6Table(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "AUTOLOGOUT_IPV6", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('AUTOLOGOUT_IPV6-version', " + newVersion + ')');
						continue;
					}
				}
				// we can reach here in 2 cases:
				// 1. Upgrade to new master version which does not create the table
				// 2. Main db configuration (master version is the same) where the
				// table is missing
				logcat.error("DB setup problem (" + logString + "): could not find table " + tableNames[i]);
				// Reached when the master version did not grow, or when the name matches none of
				// the cases above. Table names are compared case-sensitively with the uppercase
				// names.
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Moves rows from the old MAPPINGS_MPLS_VPN table into the new VPN model in batches of
	 * operationBulkSize. Static rows (LABEL IS NULL) are moved first, then dynamic rows, and then
	 * the old table is dropped. If the old table is absent or empty, nothing is done.
	 */
	private void handleMplsVpnMappingsUpgrade(SmDbConnection con, HashSet existingTables)
			throws SQLException, VpnMappingException, VpnDoesNotExistException, SubscriberMappingException
	{
		boolean continueConvertStaticMpls = true;
		int cnt = 0;
		int count = 0;
		Statement stmt = null;
		ResultSet rs = null;
		
		boolean upgradeRequired = false;
		if (existingTables.contains("MAPPINGS_MPLS_VPN"))
		{
			try
			{
				stmt = con.createStatement();
				
				// The count only decides whether an upgrade is needed. It is committed and its
				// statement closed before the batch loops start.
				rs = stmt.executeQuery("SELECT COUNT(*) FROM LORSAZA.MAPPINGS_MPLS_VPN");
				if (rs.next() == true)
				{
					count = rs.getInt(1);
					if (count > 0)
					{
						logcat.info("Has " + count + " entries in LORSAZA.MAPPINGS_MPLS_VPN table - going to upgrade");
						upgradeRequired = true;
					}
				}
				con.commit();
			} finally
			{
				safeCloseNoPoolReturn(rs, stmt, con, -1);
			}
		}
		
		if (upgradeRequired == false)
			// no old models found - no upgrade is required
			return;
		
		// update static mapping
		PreparedStatement selectStaticStmnt = null;
		PreparedStatement deleteStaticStmnt = null;
		try
		{
			selectStaticStmnt = con.prepareStatement("SELECT FIRST " + operationBulkSize
					+ " A.PE_IP, A.VPN_ID, B.DOMAIN_INDEX, B.NAME "
					+ " FROM LORSAZA.MAPPINGS_MPLS_VPN A, LORSAZA.SUBS B WHERE A.NAME_INDEX=B.NAME_INDEX AND A.LABEL IS NULL");
			deleteStaticStmnt = con
					.prepareStatement("DELETE FIRST " + operationBulkSize + " FROM LORSAZA.MAPPINGS_MPLS_VPN WHERE LABEL IS NULL");
			
			BgpLabel bl = null;
			VpnMappings vm = null;
			String domainName = null;
			String subName = null;
			SubscriberMappings sm = null;
			
			Logger lclLogCat = logcat;
			while (continueConvertStaticMpls)
			{
				cnt = 0;
				rs = selectStaticStmnt.executeQuery();
				lclLogCat.info("Updating static MPLS-VPN configuration");
				while (rs.next())
				{
					cnt++;
					
					long peId = rs.getLong(1);
					long rdRt = rs.getLong(2);
					short domainIndex = rs.getShort(3);
					subName = rs.getString(4);
					
					bl = new BgpLabel(rdRt, peId);
					vm = new VpnMappings(new BgpLabel[] { bl });
					
					domainName = getDomainName(domainIndex);
					
					internalUpdateVpnAndReturnIfChanged(con, domainName, subName, new VpnMappingsData(vm));
					
					// Only static mappings also get a subscriber mapping of type ALL_TYPE_VPN. The
					// VPN is written first, then the subscriber mapping that names it.
					sm = new SubscriberMappings(new String[] { subName }, SubscriberMappings.ALL_TYPE_VPN);
					internalUpdateAndReturnIfChanged(con, domainName, subName, new SubscriberMappingsData(sm, null), true,
							null, null, null, null, null);
				}
				
				// A batch smaller than operationBulkSize means the old rows are used up. For
				// example, 25000 static rows give batches of 10000, 10000 and 5000. With exactly
				// 20000 rows, a third pass reads 0 rows and stops.
				if (cnt != operationBulkSize)
				{
					// no more entries in table at the moment - stop while loop
					continueConvertStaticMpls = false;
				}
				
				lclLogCat.info("handleMplsVpnMappingsUpgrade: upgraded " + cnt + " static MPLS-VPNs");
				
				// Removes a batch of the same size with LABEL IS NULL, so the next SELECT FIRST
				// reads rows that have not been converted yet.
				count = deleteStaticStmnt.executeUpdate();
				if (count > 0)
				{
					logcat.info("handleMplsVpnMappingsUpgrade: deleted " + cnt + " static MPLS-VPNs");
				}
				// A commit per batch keeps converted batches if a later batch fails. The rows left
				// in MAPPINGS_MPLS_VPN are picked up when the upgrade runs again.
				con.commit();
				// Closes this batch's result set before the SELECT is executed again.
				safeCloseNoPoolReturn(rs, null, con, -1);
			}
		} finally
		{
			safeCloseNoPoolReturn(null, deleteStaticStmnt, null, -1);
			safeCloseNoPoolReturn(rs, selectStaticStmnt, con, -1);
		}
		
		logcat.info("Updating dynamic MPLS-VPN configuration");
		PreparedStatement selectDynamicStmnt = null;
		PreparedStatement deleteDynamicStmnt = null;
		try
		{
			selectDynamicStmnt = con.prepareStatement("SELECT FIRST " + operationBulkSize
					+ " A.PE_IP, A.VPN_ID, A.LABEL, A.LOW_BGP_IP, A.HIGH_BGP_IP, A.RD, B.DOMAIN_INDEX, B.NAME "
					+ " FROM LORSAZA.MAPPINGS_MPLS_VPN A, LORSAZA.SUBS B WHERE A.NAME_INDEX=B.NAME_INDEX AND A.LABEL IS NOT NULL");
			deleteDynamicStmnt = con
					.prepareStatement("DELETE FIRST " + operationBulkSize + " FROM LORSAZA.MAPPINGS_MPLS_VPN WHERE LABEL IS NOT NULL");
			
			boolean done = false;
			while (done == false)
			{
				cnt = 0;
				rs = selectDynamicStmnt.executeQuery();
				while (rs.next())
				{
					cnt++;
					long peId = rs.getLong(1);
					long rdRt = rs.getLong(2);
					int label = rs.getInt(3);
					long lowBgpIp = rs.getLong(4);
					long highBgpIp = rs.getLong(5);
					long rd = rs.getLong(6);
					short domainIndex = rs.getShort(7);
					String subName = rs.getString(8);
					
					// Dynamic rows carry the full BGP label (label, BGP IP range, RD). Only the
					// VPN is updated for them; no subscriber mapping is written.
					BgpLabel bl = new BgpLabel(rdRt, peId, label, lowBgpIp, highBgpIp, rd);
					VpnMappings vm = new VpnMappings(new BgpLabel[] { bl });
					
					String domainName = getDomainName(domainIndex);
					
					internalUpdateVpnAndReturnIfChanged(con, domainName, subName, new VpnMappingsData(vm));
				}
				
				if (cnt != operationBulkSize)
				{
					done = true;
				}
				
				logcat.info("handleMplsVpnMappingsUpgrade: upgraded " + cnt + " dynamic MPLS-VPNs");
				
				// remove the batch of old entries that was just converted
				count = deleteDynamicStmnt.executeUpdate();
				if (count > 0)
				{
					logcat.info("handleMplsVpnMappingsUpgrade: deleted " + cnt + " dynamic MPLS-VPNs");
				}
				con.commit();
				safeCloseNoPoolReturn(rs, null, con, -1);
			}
		} finally
		{
			safeCloseNoPoolReturn(null, deleteDynamicStmnt, null, -1);
			safeCloseNoPoolReturn(rs, selectDynamicStmnt, con, -1);
		}		
		
		try
		{
			stmt = con.createStatement();
			
			dropTable(stmt, "LORSAZA.MAPPINGS_MPLS_VPN");
		} catch (SQLException except)
		{
			logcat.info("Failed to drop LORSAZA.MAPPINGS_MPLS_VPN table - probably cluster installation" + except.getMessage());
		}
		
	}	
	
	/*
	 * SUBS table version written once the QM state has been removed from all subscribers
	 */
	double newSubsVersion = 5d;
	
	/**
	 * Clears the QM state from SUBS in batches of operationBulkSize until a batch changes no rows,
	 * committing after each batch. The SUBS version is raised only after every batch has been
	 * cleared. If this stops partway, the old version remains and the clearing runs again.
	 */
	private void handleRemoveQmDataFromSubsTable(SmDbConnection con)
			throws SQLException
	{
		Statement stmt = null;
		try
		{
			boolean continueRemoveState = true;
			int count = 0;
			int lastChange = 0;
			// reset SUBS.state value in bulks
			int lclNumOfSubsToUpdate = operationBulkSize;
			
			while (continueRemoveState)
			{
				lastChange = con.deleteAllSubsQmState(lclNumOfSubsToUpdate);
				
				if (lastChange == 0)
				{
					continueRemoveState = false;
				} else
				{
					// Running total for the log, e.g. batches of 10000 and 3000 log 10000, then
					// 13000.
					count += lastChange;
					con.commit();
					logcat.info("DB reset subs.state value for " + count + " subscribers");
				}
			}
			
			stmt = con.createStatement();
			// The double is concatenated into the SQL, so 5d is written as 5.0.
			stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version=" + newSubsVersion + " WHERE table_name='SUBS-version'");
			con.commit();
			logcat.info("Update SUBS table version to " + newSubsVersion);
		} finally
		{
			safeClose(null, stmt, null);
		}
	}	
	

}
