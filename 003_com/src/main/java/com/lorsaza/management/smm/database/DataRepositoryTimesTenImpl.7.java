package com.lorsaza.management.smm.database;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkMngrMBean;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Repository backed by pooled SmDbConnections. conPool serves plain lookups and timelyOpConPool
 * serves the device and vlink updates.
 */
public class DataRepositoryTimesTenImpl implements  DataRepository, DataRepositoryInterface {

	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	
	protected SmDbConnectionPool conPool = null;
	
	protected SmDbConnectionPool timelyOpConPool = null;
	
	private HashMap deviceNamesMap = new HashMap();
	
	/**
	 * The map is keyed both ways, name to Short index and Short index to name, so each device
	 * takes two entries. The entity wraps this same map instance.
	 */
	private HashMapEntity deviceNamesCacheEntity = new HashMapEntity("deviceNamesMap", deviceNamesMap, (short) 0, (short) 2000);

	public String getSubscriberNameByIpRange(long ip, short ipv6Prefix) {
		SmDbConnection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String name = null;
			IpRange range = new IpRange(ip, ipv6Prefix);
			con = conPool.get();
			stmt = con.createStatement();
			boolean found = false;
			// Only the first matching subscriber is returned. Any further rows are logged as a
			// warning and otherwise ignored.
			rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_IPV6 A, LORSAZA.SUBS B WHERE A.IPV6_PART1 = " + range.getIpAddr() + " AND A.PREFIX = " + range.getIPV6Prefix() + " AND A.name_index=B.name_index"); 
			found = rs.next();
			if (found) {
				// get name.
				name = rs.getString(1);		// get name of first (hopefully - only) subscriber found in return set
				if (rs.next()) {
					logcat.warn("getSubscriberNameByIpRange: more than a single result for IP " + ip);
				}
			}
			// Commit ends the read transaction before the connection goes back to the pool. A
			// SQLException returns null, the same as "not found".
			con.commit();
			return name;
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(rs, stmt, con);
		}
	}
	
	
	public String getVpnNameByTunnelID(int tunnelID) {
		SmDbConnection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String name = null;
			con = conPool.get();
			stmt = con.createStatement();
			rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.VPN_MAPPINGS_VLAN A, LORSAZA.VPNS B WHERE A.tunnelid = " + tunnelID + " AND A.name_index=B.name_index" );
			if (rs.next()) {
				name = rs.getString(1);
				if (rs.next()) {
					logcat.warn("getVpnNameByTunnelID: more than a single result for tunnelID " + tunnelID);
				}
			}
			con.commit();
			return name;
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(rs, stmt, con);
		}
	}
	
	
	public String getVpnNameByBgpLabel(BgpLabel bgpLabel) {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			rs = con.getNameAndDomainByBgpLabel(bgpLabel);
			String name = null;
			// The name is in column 2 of the label lookup's result. Only the first row is read.
			if (rs.next()) {
				name = rs.getString(2);
			}
			con.commit();
			return name;
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(rs, null, con);
		}
	}
	
	
	/**
	 * Renames the dynamic device's row to the static device's name, keeping its index. If no
	 * dynamic device exists, the static device is inserted instead. Returns false when the SCE is
	 * unknown or the static name already exists.
	 */
	public boolean createStaticInsteadOfDynamicDevice(VLinkData.DeviceIndices deviceIndices, String dynamicDeviceName, VLinkData changedVlinks) {
		SmDbConnection con = null;
		ResultSet rs = null;
		boolean usedLock = false;
		try {
			con = timelyOpConPool.get();
			String sceName = deviceIndices.getSceName();
			short sceIndex = getSceVlinkIndex(sceName, false);
			// The SCE check runs before any write, so an unknown SCE leaves the repository
			// untouched.
			if (sceIndex == -1) {
				logcat.error("createStaticInsteadOfDynamicDevice: could not find SCE " + sceName + ", operation aborted");
				return false;
			}
			int dynamicDeviceIndex = getDeviceIndex(con, dynamicDeviceName, false);
			if (dynamicDeviceIndex == -1) {
				logcat.error("createStaticInsteadOfDynamicDevice: Failed to find index for dynamic device " + dynamicDeviceName);
				// On this path usedLock stays false, so the name cache is not updated and the
				// method still returns true.
				handleDynamicDeviceNotFound(con, deviceIndices);
			}
			else {
				String deviceName = deviceIndices.getName();
					int deviceIndex = getDeviceIndex(con, deviceName, false);
				if (deviceIndex != -1) {
					logcat.error("createStaticInsteadOfDynamicDevice: Not expecting to find device " + deviceName + " in repository, operation aborted."); 
					return false;
				}
				// The lock is taken only after both lookups succeed. usedLock makes sure the
				// finally block unlocks only what was locked.
				deviceNamesCacheEntity.lockIndexCreation();
				usedLock = true;
				if (deviceIndices.isLogAll()) {
					StringBuffer strBuf = new StringBuffer();
					strBuf.append("Device ");
					strBuf.append(deviceName);
					strBuf.append(" replacing device ");
					strBuf.append(dynamicDeviceName);
					strBuf.append(", Device IP ");
					strBuf.append(deviceIndices.getDeviceIP());
					strBuf.append(" up factor=");
					strBuf.append(deviceIndices.getUpBwFactor());	
					strBuf.append(" down factor=");
					strBuf.append(deviceIndices.getDownBwFactor());
					// UserLog gets the text without aliases. Aliases are appended only for the
					// log4j message.
					UserLog.info(VLinkMngrMBean.getCategory(), strBuf.toString(), false);
					strBuf.append(" aliases=");
					strBuf.append(deviceIndices.getGiaddr());
					logcat.info(strBuf.toString());
				}
				con.modifyDeviceEnhanced(dynamicDeviceIndex, deviceIndices.getGiaddr(), deviceIndices.getUpBwFactor(),
						deviceIndices.getDownBwFactor(), deviceIndices.getType(), IPUtilities.parseDottedIpToLong(deviceIndices.getDeviceIP()));		
				con.modifyDeviceName(dynamicDeviceIndex, deviceName);
				con.modifyVlinkName(dynamicDeviceIndex, dynamicDeviceName, deviceName);
				// Commit comes before collecting vlinks, so the renamed device's vlinks are read
				// in their committed state.
				con.commit();
				getAllVlinksRelateToDevice(con, rs, dynamicDeviceIndex, (short) 1, changedVlinks);
			}
			if (usedLock) {
				// The old name is dropped first and both directions are rewritten under the same
				// index, narrowed to short.
				deviceNamesMap.remove(dynamicDeviceName);
				String deviceName = deviceIndices.getName();
				deviceNamesMap.put(deviceName, new Short((short)dynamicDeviceIndex));
				deviceNamesMap.put(new Short((short)dynamicDeviceIndex), deviceName);
			}
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return false;
		}
		finally {
			if (usedLock) {
				deviceNamesCacheEntity.unlockIndexCreation();
			}
			safeClose(rs, null, con);
		}
		return true;
	}
	
	/**
	 * Gets the SCE index, fills free vlink indices from the given minimum to maxIndex, and then
	 * records maxIndex as that SCE's limit.
	 */
	private short createSceVlinkIndex(SmDbConnection con, String sceName, int minValidVlinkIndexInSce, int maxIndex, boolean isLogAll) throws SQLException {
		short sceIndex = getSceVlinkIndex(con, sceName, true);
		addVlinksIndecesToVlinkFreeIndecesTable(con, sceIndex, minValidVlinkIndexInSce, maxIndex);
		con.updateMaxValidVlink(maxIndex, sceIndex);				
		if (isLogAll) {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append(sceName);
			strBuf.append(": DB Max valid vlink index is set to ");
			strBuf.append(maxIndex);
			UserLog.info(VLinkMngrMBean.getCategory(), strBuf.toString());
		}
		return sceIndex;
	}
	
	public boolean moveGiaddrValueFromDevice(String giaddr, String otherDeviceName, String deviceName, VLinkData.DeviceIndices device, VLinkData changedVlinks) {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			// Detailed logging follows this class's log4j debug level.
			boolean isLogAll = logcat.isDebugEnabled(); 
			con = timelyOpConPool.get();
			StringBuffer strBuf = null;
			int otherDynamicDeviceIndex = getDeviceIndex(con, otherDeviceName, false);
			// A missing source device only warns. The giaddr is still added to the target device.
			if (otherDynamicDeviceIndex == -1) {
				logcat.warn("moveGiaddrValueFromDevice: Failed to find index for device " + otherDeviceName);
			}
			else {
				if (isLogAll) {
					strBuf = new StringBuffer();
					strBuf.append("moveGiaddrValueFromDevice remove ip ");
					strBuf.append(giaddr);
					strBuf.append(" from device ");
					strBuf.append(otherDeviceName);
					logcat.info(strBuf.toString());
				}
				con.removeGiaddrValue(otherDynamicDeviceIndex, giaddr);
			}
			int currentDeviceIndex = getDeviceIndex(con, deviceName, false);
			int toDeviceIndex = getDeviceIndex(con, device.getName(), true);
			if (currentDeviceIndex == -1) {
				if (device != null) {
					short sceIndex = getSceVlinkIndex(con, device.getSceName(),false);
					if (sceIndex == -1) {
						// An SCE not yet in the repository is created with valid vlink indices 1
						// to 1023.
						sceIndex = createSceVlinkIndex(con, device.getSceName(), 1, 1023, device.isLogAll());
					}
					con.insertDevice(device.getGiaddr(), sceIndex, toDeviceIndex, device.getUpBwFactor(), device.getDownBwFactor(),
							device.getType(), IPUtilities.parseDottedIpToLong(device.getDeviceIP()), device.getSysName());
					if (isLogAll) {
						strBuf = new StringBuffer();
						strBuf.append("moveGiaddrValueFromDevice: Create new device ");
						strBuf.append(device.getName());
						strBuf.append(" with giaddr value ");
						strBuf.append(giaddr);
						logcat.info(strBuf.toString());
					}
				}
				else {
					logcat.error("moveGiaddrValueFromDevice: DeviceIndices is null and Failed to find index for device " + otherDeviceName);	
				}
			}
			else {
				if (isLogAll) {
					strBuf = new StringBuffer();
					strBuf.append("moveGiaddrValueFromDevice: Add ip ");
					strBuf.append(giaddr);
					strBuf.append(" to device ");
					strBuf.append(deviceName);
					logcat.info(strBuf.toString());
				}
				con.addGiaddrValue(currentDeviceIndex, giaddr);
			}
			// All giaddr changes are committed together before the target device's vlinks are
			// collected.
			con.commit();
			getAllVlinksRelateToDevice(con, rs, toDeviceIndex, (short) 1, changedVlinks);
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return false;
		}
		finally {
			safeClose(rs, null, con);
		}
		return true;
	}
	
	private void handleDynamicDeviceNotFound(SmDbConnection con, VLinkData.DeviceIndices staticDevice) throws NumberFormatException, SQLException {
		String deviceName = staticDevice.getName();
		String deviceSysName = staticDevice.getSysName();
		int deviceIndex = getDeviceIndex(con, deviceName, true);
		String sceName = staticDevice.getSceName();
		short sceIndex = getSceVlinkIndex(sceName, false);
		boolean isLogAll = staticDevice.isLogAll();
		if (isLogAll) {
			String vlmLogger = VLinkMngrMBean.getCategory();
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("Add new Static device to VLM ");
			strBuf.append(deviceName);
			strBuf.append(", deviceSysName ");
			strBuf.append(deviceSysName);
			strBuf.append(", Device IP ");
			strBuf.append(staticDevice.getDeviceIP());
			strBuf.append(" up factor=");
			strBuf.append(staticDevice.getUpBwFactor());	
			strBuf.append(" down factor=");
			strBuf.append(staticDevice.getDownBwFactor());
			UserLog.info(vlmLogger, strBuf.toString(), false);
			strBuf.append(" aliases=");
			strBuf.append(staticDevice.getGiaddr());
			logcat.info(strBuf.toString());	
		}
		con.insertDevice(staticDevice.getGiaddr(), sceIndex, deviceIndex, staticDevice.getUpBwFactor(), staticDevice.getDownBwFactor(),
				staticDevice.getType(), IPUtilities.parseDottedIpToLong(staticDevice.getDeviceIP()), deviceSysName);
		
	}
	
}
