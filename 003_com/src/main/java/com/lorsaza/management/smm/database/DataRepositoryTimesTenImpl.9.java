package com.lorsaza.management.smm.database;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkConfiguration;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkData.DeviceIndices;
import com.lanravo.vlink.VLinkData.DeviceVLinks;
import com.lanravo.vlink.VLinkMngrMBean;
import com.lanravo.vlink.device.DeviceChannelData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository,
		DataRepositoryInterface {

	private static Logger logcat = Logger
			.getLogger(DataRepositoryTimesTenImpl.class);

	protected SmDbConnectionPool conPool;

	// This DB connection pool should be used by operations with bounded time
	// slot
	protected SmDbConnectionPool timelyOpConPool;

	/* Compare the device aliases found in delivered vlink Data with Db */
	private boolean compareDeviceAliasModification(String currentAliases,
			DeviceIndices deviceIndices, VLinkData vlinkData) {
		// The stored alias string is split on ';' into a set. Repeated stored aliases collapse to
		// one entry, and an empty string gives an empty set, so every delivered giaddr then counts
		// as added.
		HashSet dbGiaddSet = new HashSet();
		boolean giaddrWasModified = false;
		StringTokenizer strToken = new StringTokenizer(currentAliases, ";");
		while (strToken.hasMoreTokens()) {
			dbGiaddSet.add(strToken.nextToken());
		}
		String[] giaddrList = deviceIndices.getGiaddrArray();
		for (int i = 0; i < giaddrList.length; i++) {
			// A delivered giaddr that is not in the set is an addition. Removing each match leaves
			// only stored aliases that were not delivered. A giaddr delivered twice is reported as
			// added on its second occurrence, because the first one already removed it. Example:
			// stored "a;b" and delivered [b, c] record c as added and a as removed, and return
			// true.
			if (!dbGiaddSet.remove(giaddrList[i])) {
				// With null vlinkData the method only reports whether anything differs.
				if (vlinkData != null)
					vlinkData.addAddGiaddrChange(giaddrList[i]);
				giaddrWasModified = true;
			}
		}
		// Whatever remains was stored but not delivered, so each entry is reported as removed.
		Iterator iter = dbGiaddSet.iterator();
		while (iter.hasNext()) {
			if (vlinkData != null)
				vlinkData.addRemovedGiaddrChange(iter.next().toString());
			giaddrWasModified = true;
		}
		return giaddrWasModified;
	}

	/**
	 * Return the number of devices in the DB
	 * 
	 * @return number of devices, or -1 if it could not be queried
	 */
	public int getNumberOfDevices() {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			// The first row's count is used and any extra rows are only logged. No row, or an SQL
			// error, gives -1.
			con = conPool.get();
			rs = con.getNumberOfDevices();
			int count = -1;
			if (rs.next()) {
				count = rs.getInt(1);
				if (rs.next()) {
					logcat.warn("getNumberOfDevices(): more than a single result");
				}
			} else {
				logcat.warn("getNumberOfDevices(): could not query number of devices in db ");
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

	/**
	 * Returns device entries keyed by device name, read through the timely pool. A repeated name
	 * keeps the last row, and an SQL error gives null.
	 */
	public HashMap getAllDevices() {

		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = timelyOpConPool.get();
			rs = con.getAllDevices();
			HashMap deviceMap = new HashMap();
			DeviceIndices deviceIndices = null;
			while (rs.next()) {
				deviceIndices = new DeviceIndices(getSceVlinkNames(rs
						.getShort(3)), getDeviceNames(rs.getShort(1)), rs
						.getString(8), rs.getString(2), rs.getShort(4), rs
						.getShort(5),
						IPUtilities.ipLongToString(rs.getLong(7)),
						rs.getShort(6));
				deviceMap.put(deviceIndices.getName(), deviceIndices);
			}
			con.commit();
			return deviceMap;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	/**
	 * Return an array of devices without aliases information for certain SCE
	 * (return all device if SCE equal null)
	 * 
	 * @return array of devices indices
	 */
	public DeviceIndices[] getAllDevicesRelateToSce(String sceName) {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = timelyOpConPool.get();
			if (sceName != null)
				rs = con.getAllDevicesRelatedoSce(getSceVlinkIndex(con, sceName,
						false));
			else
				rs = con.getAllDevices();
			DeviceIndices deviceIndices = null;
			LinkedList deviceList = new LinkedList();

			// The per-SCE query has no SCE column, so each later column sits one position earlier
			// than in the all-devices query. The SCE name is taken from the argument instead.
			if (sceName != null) {
				while (rs.next()) {
					deviceIndices = new DeviceIndices(sceName,
							getDeviceNames((short) rs.getInt(1)),
							rs.getString(7), rs.getString(2), rs.getShort(3),
							rs.getShort(4), IPUtilities.ipLongToString(rs
									.getLong(6)), rs.getShort(5));
					deviceList.add(deviceIndices);
				}
			} else {
				while (rs.next()) {
					deviceIndices = new DeviceIndices(getSceVlinkNames(rs
							.getShort(3)), getDeviceNames((short) rs.getInt(1)),
							rs.getString(8), rs.getString(2), rs.getShort(4),
							rs.getShort(5), IPUtilities.ipLongToString(rs
									.getLong(7)), rs.getShort(6));
					deviceList.add(deviceIndices);
				}
			}
			con.commit();
			return (DeviceIndices[]) deviceList
					.toArray(new DeviceIndices[deviceList.size()]);
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	/**
	 * Return a device information without aliases information
	 * 
	 * @param deviceName
	 *            the name of the Device
	 * @return device objects
	 */
	public DeviceIndices getDevice(String deviceName) {
		SmDbConnection con = null;
		ResultSet rs = null;
		short deviceIndex;
		try {
			con = timelyOpConPool.get();
			// The connection is already taken at this point; returning here still releases it
			// through the finally block.
			if (deviceName == null)
				return null;
			deviceIndex = getDeviceIndex(con, deviceName, false);
			rs = con.getDevice(deviceIndex);

			DeviceIndices deviceIndices = null;
			if (rs.next()) {
				deviceIndices = new DeviceIndices(getSceVlinkNames((short) rs
						.getInt(1)), deviceName, rs.getString(2),
						rs.getString(2), rs.getShort(3), rs.getShort(4),
						IPUtilities.ipLongToString(rs.getLong(6)), rs
								.getShort(5));
			}
			return deviceIndices;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	/**
	 * Get device relation to vlink only
	 * 
	 * @param deviceName
	 * @param direction
	 * @return ArrayList of Integer[] pairs, [0]=vlinkid [1]=direction
	 */
	public ArrayList getDeviceVlinkList(String deviceName, int direction) {
		SmDbConnection con = null;
		ResultSet rs = null;
		short deviceIndex;
		try {
			con = timelyOpConPool.get();
			// This method never returns null: a null name, an unknown device and an SQL error all
			// give an empty list.
			if (deviceName == null) {
				return new ArrayList(0);
			}
			deviceIndex = getDeviceIndex(con, deviceName, false);
			if (deviceIndex == -1) {
				return new ArrayList(0);
			}
			rs = con.getDeviceVlinks(deviceIndex, direction);
			ArrayList vlinkList = new ArrayList();
			while (rs.next()) {
				vlinkList.add(new Integer[] {
						new Integer(rs.getInt(1)),
						new Integer(rs.getInt(2)) });
			}
			con.commit();
			return vlinkList;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return new ArrayList();
		} finally {
			safeClose(rs, null, con);
		}
	}

	/**
	 * Query number of vlinks for a given SCE from the first name in the list
	 * 
	 * @param sceName
	 * @param firstName
	 * @param numOfSubscribers
	 */
	public DeviceVLinks[] getVlinksRange(String sceName, String firstName,
			int numOfSubscribers) {
		return internalGetVlinksRange(sceName, firstName, numOfSubscribers,
				false);

	}

	/**
	 * Query number of vlinks from the name provided and not including it, to
	 * the end of list
	 * 
	 * @param sceName
	 * @param lastBulkEnd
	 * @param numOfSubscribers
	 */
	public DeviceVLinks[] getVlinksInRange(String sceName, String lastBulkEnd,
			int numOfSubscribers) {

		// Only a non-null lastBulkEnd excludes the named start; null asks for the first bulk.
		return internalGetVlinksRange(sceName, lastBulkEnd, numOfSubscribers,
				(lastBulkEnd != null));

	}

	// upper bound on the number of vlinks returned by a prefix search
	static int maxVLinksSearchSize = 1000;

	public DeviceVLinks[] getVlinksPrefix(String sceName, String lastBulkEnd,
			int maxNumOfVlinks, String prefix) {

		String vlinkPattern = null;
		// The prefix becomes a LIKE pattern for names starting with it, so "ab" gives "ab%". A
		// null prefix passes a null pattern.
		if (prefix != null) {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append(prefix);
			strBuf.append('%');
			vlinkPattern = strBuf.toString();
		}

		SmDbConnection con = null;
		ResultSet rs = null;

		try {
			// The page size is capped at maxVLinksSearchSize; a request for 5000 gives 1000.
			int max = Math.min(maxNumOfVlinks, maxVLinksSearchSize);
			con = conPool.get();

			short sceIndex = getSceVlinkIndex(con, sceName, false);
			// Check we have such an index
			if (sceIndex == -1) {
				// This unchecked exception is not caught here and reaches the caller, while the
				// finally block still releases the connection.
				throw new IllegalArgumentException(sceName
						+ " is unknown SCE name");
			}

			if (lastBulkEnd == null) {
				rs = con.getVlinksRangePrefixFirst(max, vlinkPattern, sceIndex);
			} else {
				rs = con.getVlinksRangePrefixNext(max, lastBulkEnd,
						vlinkPattern, sceIndex);
			}

			DeviceVLinks[] vlinks = collectVlinkNames(con, rs, false);
			con.commit();

			return vlinks;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	/**
	 * Get a channel name from index, direction and giaddr, will return null if
	 * failed
	 * 
	 * @param channelIndex
	 * @param direction
	 * @param giaddr
	 * @return the channel name, or null
	 */
	public String getChannelName(int channelIndex, short direction, String giaddr) {
		String giaddrVal = null;
		if (giaddr != null) {
			StringBuffer tmpStrBuff = new StringBuffer();
			tmpStrBuff.append('%');
			tmpStrBuff.append(giaddr);
			tmpStrBuff.append('%');
			giaddrVal = tmpStrBuff.toString();

		}
		SmDbConnection con = null;
		ResultSet rs = null;
		String retVal = null;
		try {
			con = conPool.get();
			rs = con.getChannelName(channelIndex, direction, giaddrVal);
			// Only the first matching name is returned. Any further rows are logged as errors and
			// otherwise ignored.
			if (rs.next()) {
				retVal = rs.getString(1);
			}
			StringBuffer strBuf = null;
			Logger lclLogCat = logcat;
			while (rs.next()) {
				strBuf = new StringBuffer();
				strBuf.append(rs.getString(1));
				strBuf
						.append(": Getting more than single channel name when index="
								+ channelIndex);
				strBuf.append(", direction=" + direction);
				strBuf.append(", giaddrVal=" + giaddrVal);
				lclLogCat.error(strBuf.toString());
			}
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
		return retVal;
	}

	/**
	 * Get the array of vlink name indentified by name which is an associate to
	 * the vlink identified by the pair vlinkIndex, direction
	 * 
	 * @param vlinkIndex
	 *            the index of the vlink to be search from
	 * @param deviceName
	 *            the name of the device
	 * @param vlinkDirection
	 *            the direction of the vlink to be search from
	 * @param associateDirection
	 *            the direction of the assoicate vlink which should be searched
	 * @return array of vlink names
	 */
	public Object[] getAssociateVlinks(int vlinkIndex, String deviceName,
			short vlinkDirection, short associateDirection) {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			short deviceIndex = getDeviceIndex(con, deviceName, false);
			if (deviceIndex == -1) {
				logcat
						.warn("getAssociateVlinks: could not find index for device "
								+ deviceName);
				return null;
			}

			rs = con.getAssociateVlinks(vlinkIndex, deviceIndex,
					vlinkDirection, associateDirection);
			ArrayList relatedVlinks = new ArrayList();
			while (rs.next()) {
				relatedVlinks.add(rs.getString(1));
			}
			return relatedVlinks.toArray();
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	/**
	 * Return vlink data for vlink name, each entry is an array holding the
	 * vlink index, device name, direction, if speed, vlink name and the
	 * related legacy and wideband channels
	 * 
	 * @param vlinkName
	 *            Vlink name which is unique for the given SCE
	 * @return an Array of Objects , each object representing data concern one
	 *         vlink
	 */
	public Object[] getVlinkData(String vlinkName) {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			rs = con.getVlinkData(vlinkName);
			ArrayList retResult = handleGetVlinkDataResult(con, rs);
			return retResult.toArray();
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	public Object[] getChannelVlinkData(String channelName) {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			rs = con.getChannelVlinkData(channelName);
			ArrayList retResult = handleGetVlinkDataResult(con, rs);
			return retResult.toArray();
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	public Object[] getVlinkData(int vlinkId, short direction, String sceName) {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			short sceIndex = getSceVlinkIndex(con, sceName, false);
			if (sceIndex == -1) {
				// An unknown SCE gives a single 10-slot entry, the same size as rows from
				// handleGetVlinkDataResult. The message sits in slot 5, which real rows leave
				// null.
				String[] vlinkData = new String[10];
				vlinkData[5] = "SCE " + sceName + " does not exist in VLM";
				return new Object[] { vlinkData };
			}
			rs = con.getVlinkData(vlinkId, direction, sceIndex);
			return handleGetVlinkDataResult(con, rs).toArray();
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	public Object[] getVlinkDataByIndexAndName(int vlinkId, short direction,
			String vlinkname) {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			rs = con.getVlinkDataByIndexAndName(vlinkId, direction, vlinkname);
			return handleGetVlinkDataResult(con, rs).toArray();
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	/**
	 * Builds one 10-slot array per vlink row: 0 vlink id, 1 device name, 2 direction, 3 speed, 6
	 * vlink name, 7 legacy channels and 8 wideband channels. The other slots stay null. Each
	 * channel is a 5-slot array with slots 0 to 3 set (index, name, PIR, CIR) and slot 4 null.
	 */
	private ArrayList handleGetVlinkDataResult(SmDbConnection con, ResultSet rs)
			throws SQLException {
		Object[] vlinkData = null;
		Object[] channelData = null;
		short arraySizeLocation = 10;
		short vlinkIdLocation = 0; // vlinkIndex
		short deviceNameLocation = 1; // device name
		short directionLocation = 2; // direction
		short ifSpeedLocation = 3; // vlink speed

		short vlinkNameLocation = 6; // vlink name
		short legacyChannelLocation = 7;
		short wbChannelLocation = 8;

		short channelArraySize = 5;
		short channelDataIdLocation = 0; // channel index
		short channelNameLocation = 1; // channel name
		short channelPirLocation = 2; // channel pir
		short channelCirLocation = 3; // channel cir

		ArrayList result = new ArrayList();
		ResultSet channelRs = null;

		while (rs.next()) {
			short deviceIndex = rs.getShort(2);
			int vlinkId = rs.getInt(1);
			short direction = rs.getShort(3);
			vlinkData = new Object[arraySizeLocation];
			vlinkData[vlinkIdLocation] = new Integer(vlinkId);
			vlinkData[deviceNameLocation] = getDeviceNames(deviceIndex);
			vlinkData[directionLocation] = new Short(direction);
			vlinkData[ifSpeedLocation] = new Long(rs.getLong(4));
			vlinkData[vlinkNameLocation] = rs.getString(5);

			vlinkData[legacyChannelLocation] = null;
			vlinkData[wbChannelLocation] = null;
			// The entry is added before its channels are queried. An SQL error in that query
			// propagates, and the public callers then return null instead of a partial result.
			result.add(vlinkData);

			// get all channel related to the vlink
			try {
				channelRs = con
						.getChannelsRelatedToVlink(deviceIndex, vlinkId,
								direction);
				ArrayList legacyList = new ArrayList();
				ArrayList wbList = new ArrayList();
				short type;
				while (channelRs.next()) {
					type = channelRs.getShort(3);
					channelData = new Object[channelArraySize];
					channelData[channelDataIdLocation] = new Integer(channelRs
							.getInt(1));
					channelData[channelNameLocation] = channelRs.getString(2);
					channelData[channelPirLocation] = new Long(channelRs
							.getLong(4));
					channelData[channelCirLocation] = new Long(channelRs
							.getLong(5));

					// Any type that isLegacyChannel rejects is treated as wideband.
					if (DeviceChannelData.isLegacyChannel(type)) {
						legacyList.add(channelData);
					} else {
						wbList.add(channelData);
					}
				}
				// A vlink with no channels gets empty arrays here, not null.
				vlinkData[legacyChannelLocation] = legacyList.toArray();
				vlinkData[wbChannelLocation] = wbList.toArray();
			} finally {
				// Each vlink's channel result set is closed before the next vlink row is read.
				if (channelRs != null) {
					safeClose(channelRs, null, null);
				}
			}
		}

		return result;
	}

	public String[] getSubscribersRelatedToVlinks(int vlinkIndex,
			String directionAsString, long customProperty,
			String lastBulkIndex, int bulkNumOfVlinks, String prefix) {

		ArrayList result = new ArrayList();
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			String vlinkPattern = null;
			if (prefix != null) {
				StringBuffer strBuf = new StringBuffer();
				strBuf.append(prefix);
				strBuf.append('%');
				vlinkPattern = strBuf.toString();
			}
			short direction;
			short giaddrPropertyIndex;
			con = conPool.get();
			giaddrPropertyIndex = getPropertyIndex(con, "giaddr", false);
			// A missing giaddr property or an unknown direction gives an empty array, while an SQL
			// error gives null.
			if (giaddrPropertyIndex == -1) {
				return new String[0];
			}
			direction = getTunableIndex(con, directionAsString, false);
			if (direction == -1) {
				logcat.warn("could not find legal index for tunable "
						+ directionAsString);
				return new String[0];
			}
			// A null lastBulkIndex is passed as an empty start name.
			String name = lastBulkIndex == null ? "" : lastBulkIndex;
			rs = con.getSubsListRelatedToVlinks(bulkNumOfVlinks,
					giaddrPropertyIndex, customProperty, direction, vlinkIndex,
					name, vlinkPattern);
			while (rs.next()) {
				result.add(rs.getString(1));
			}
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	public String[] getSubsRelatedToDevice(long customProperty,
			String[] directionAsString) {
		ArrayList result = new ArrayList();
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			short upDirection;
			short downDirection;
			short giaddrPropertyIndex;
			con = conPool.get();
			giaddrPropertyIndex = getPropertyIndex(con, "giaddr", false);
			if (giaddrPropertyIndex == -1) {
				logcat.warn("could not find legal property index for giaddr");
				return new String[0];
			}
			// directionAsString must hold at least two names, [0] for up and [1] for down.
			upDirection = getTunableIndex(con, directionAsString[0], false);
			downDirection = getTunableIndex(con, directionAsString[1], false);

			if (upDirection == -1 || downDirection == -1) {
				logcat.warn("could not find legal index for tunable "
						+ Arrays.toString(directionAsString));
				return new String[0];
			}
			rs = con.getSubsListRelatedToDevice(giaddrPropertyIndex,
					customProperty, upDirection, downDirection);
			while (rs.next()) {
				result.add(rs.getString(1));
			}

		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
		return (String[]) result.toArray(new String[result.size()]);
	}


	/**
	 * Query the subscribers related to a device alias, according to the query
	 * mode and the subscriber mode.
	 * 
	 * @param customProperty alias
	 * @param directionAsString the up and down tunable names
	 * @param queryMode the query mode
	 * @param subscriberMode the subscriber mode
	 * 
	 * @return subscriber names
	 */
	public String[] getSubscriberOnDevice(long customProperty,
			String[] directionAsString, String queryMode, String subscriberMode) {
		ArrayList result = new ArrayList();
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			short upDirection;
			short downDirection;
			short giaddrPropertyIndex;
			con = conPool.get();
			giaddrPropertyIndex = getPropertyIndex(con, "giaddr", false);
			if (giaddrPropertyIndex == -1) {
				logcat.warn("could not find legal property index for giaddr");
				return new String[0];
			}

			upDirection = getTunableIndex(con, directionAsString[0], false);
			downDirection = getTunableIndex(con, directionAsString[1], false);

			if (upDirection == -1 || downDirection == -1) {
				logcat.warn("could not find legal index for tunable "
						+ Arrays.toString(directionAsString));
				return new String[0];
			}

			// equals is called on the constants, so a null queryMode matches no branch. A mode
			// that matches none of them leaves rs null and yields an empty array.
			if (VLinkConfiguration.SNMP_BG_QUERY_MODE[3].equals(queryMode)) {
				rs = con.getAllSubsRelatedToDevice(giaddrPropertyIndex,
						customProperty, upDirection, downDirection);
			} else if (VLinkConfiguration.SNMP_BG_QUERY_MODE[1]
					.equals(queryMode)) {
				rs = con.getPartialVlinkSubsRelatedToDevice(
						giaddrPropertyIndex, customProperty, upDirection,
						downDirection);
			} else if (VLinkConfiguration.SNMP_BG_QUERY_MODE[2]
					.equals(queryMode)) {
				// Subscriber modes [1] and [2] select the DOCSIS 2 and DOCSIS 3 queries. Null or
				// any other value falls back to the full-vlink query.
				if (subscriberMode != null
						&& subscriberMode.equals(VLinkConfiguration.SNMP_BG_SUBS_MODE[1])) {
					rs = con.getDocsis2SubsRelatedToDevice(giaddrPropertyIndex,
							customProperty, upDirection, downDirection);
				} else if (subscriberMode != null
						&& subscriberMode.equals(VLinkConfiguration.SNMP_BG_SUBS_MODE[2])) {
					rs = con.getDocsis3SubsRelatedToDevice(giaddrPropertyIndex,
							customProperty, upDirection, downDirection);
				} else {
					rs = con.getFullVlinkSubsRelatedToDevice(
							giaddrPropertyIndex, customProperty, upDirection,
							downDirection);
				}
			}

			if (rs != null) {
				while (rs.next()) {
					result.add(rs.getString(1));
				}
				logcat.debug("Subscriber list queried for " + queryMode
						+ " for aliases " + customProperty + " :"
						+ result.toString());
			} else {
				logcat.debug("No Subscriber found which queried for "
						+ queryMode + " for aliases " + customProperty);
			}

		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	/* insert a list of vlink and channel related to device */
	private void getAllVlinksRelateToDevice(SmDbConnection con, ResultSet _rs,
			int deviceIndex, short ifStatus, VLinkData vlinkData)
			throws SQLException {
		// get all channel data

		_rs = con.getAllChannelsRelateToDevice(deviceIndex);
		DeviceVLinks deviceVlink = null;
		int vlinkIndex;
		int vlinkIdMask = 0x0000FFFF;
		String vlinkName = null;
		DeviceChannel channel = null;
		while (_rs.next()) {
			// Only the low 16 bits of the stored index are kept; for example 0x00012345 becomes
			// 0x2345.
			vlinkIndex = _rs.getInt(1) & vlinkIdMask;
			vlinkName = _rs.getString(2);
			deviceVlink = vlinkData.getVlinkByName(vlinkName);

			// A vlink is created and inserted with this ifStatus only for the first row carrying
			// its name. Later rows with the same name only add their channel, so the vlink's own
			// fields come from the first row seen.
			if (deviceVlink == null) {
				deviceVlink = new DeviceVLinks(vlinkName, _rs.getShort(4), _rs
						.getLong(5), con.byteArrayToInt(_rs.getBytes(3)), _rs
						.getInt(6), deviceIndex, vlinkIndex);
				vlinkData.insertVlink(deviceVlink, ifStatus);
			}
			channel = new DeviceChannel(deviceIndex, _rs.getInt(7), vlinkIndex,
					_rs.getString(8), _rs.getShort(9),
					_rs.getString(12), _rs.getLong(10),
					_rs.getLong(11), ifStatus);
			deviceVlink.addChannel(channel);
		}
	}

	private int getMaxValidChannelIndexInSce(SmDbConnection con, int sceIndex)
			throws SQLException {
		ResultSet rs = null;
		int retVal = -1;
		try {
			rs = con.getMaxValidVlinkIndexInSce(sceIndex);
			rs.next();
			retVal = rs.getInt(1);
			rs.close();
		} finally {
			safeClose(rs, null, null);
		}
		return retVal;
	}

	private void printAddDeviceToVlm(boolean isLogAll, String deviceName,
			String deviceIp, short upBwFactor, short downBwFactor,
			String aliases) {
		if (isLogAll) {
			StringBuffer strBuf = new StringBuffer();

			strBuf.append("Add device to VLM ");
			strBuf.append(deviceName);
			strBuf.append(", Device IP ");
			strBuf.append(deviceIp);
			strBuf.append(" up factor=");
			strBuf.append(upBwFactor);
			strBuf.append(" down factor=");
			strBuf.append(downBwFactor);
			// The user log is written before the aliases are appended, so only the internal log
			// carries the alias list.
			UserLog.info(VLinkMngrMBean.getCategory(), strBuf.toString(), false);
			strBuf.append(" aliases=");
			strBuf.append(aliases);
			logcat.info(strBuf.toString());
		}
	}
}
