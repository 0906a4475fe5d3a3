package com.lorsaza.management.smm.database;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkMngrMBean;
import com.lanravo.vlink.device.ReducedNumberOfVlinksInSceException;
import com.lanravo.vlink.sce.SceContainer;
import com.lanravo.vlink.sce.SceObject;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Applies device and vlink changes for one SCE. Each vlink id is packed with its SCE index and
 * direction into one int key, and free keys are drawn from and returned to the free-index table.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

	private static Logger			logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

	protected SmDbConnectionPool	timelyOpConPool;

	/**
	 * Create/update vlinks and their channels. This includes creating the SE vlink index if it does not already
	 * exist, creating/updating the device, and deleting, creating and updating vlinks and channels.
	 * 
	 * @param deviceIndices
	 *            contain the device attributes and its channel
	 * @param vlinkData
	 *            comprise the data to modify
	 * @param minValidVlinkIndexInSce
	 *            minimal valid vlink index in the SE
	 * @param maxValidVlinkIndexInSce
	 *            maximal valid vlink index in the SE
	 * @return <code>1</code> if the device was created, <code>0</code> if it already existed, <code>-1</code> on
	 *         SQL failure
	 * @throws ReducedNumberOfVlinksInSceException
	 *             in case when given max value is less than value in DB
	 */
	public int updateDeviceAndVlinks(VLinkData.DeviceIndices deviceIndices, VLinkData vlinkData,
			int minValidVlinkIndexInSce, int maxValidVlinkIndexInSce)
				throws ReducedNumberOfVlinksInSceException {
		SmDbConnection con = null;
		ResultSet rs = null;
		int result = 0;
		try {
			String vlmLogger = VLinkMngrMBean.getCategory();
			boolean isLogAll = deviceIndices.isLogAll();
			StringBuffer strBuf = null;
			boolean isDebugEnable = (logcat.isDebugEnabled());
			con = timelyOpConPool.get();
			String sceName = deviceIndices.getSceName();
			short sceIndex = getSceVlinkIndex(sceName, false);
			int maxIndex = maxValidVlinkIndexInSce;
			// A new SCE with a negative max falls back to ids up to 1023.
			if(sceIndex == -1) {// SCE NOT FOUND
				if(maxValidVlinkIndexInSce < 0) {
					maxIndex = 1023;
				}
				sceIndex = createSceVlinkIndex(con, sceName, minValidVlinkIndexInSce, maxIndex, isLogAll);
			}
			else if(maxValidVlinkIndexInSce > 0) {
				/**
				 * In case SCE already exist then check if max given VlinkId id equal to max vlinkId in DB for this SCE,
				 * and update the VlinkId mask according to result
				 */
				int maxVlinkIdInDb = getMaxValidChannelIndexInSce(con, sceIndex);
				// Only the new range (old max + 1 .. new max) is added to the free indices, before
				// the stored max is raised.
				if(maxValidVlinkIndexInSce > maxVlinkIdInDb) {
					strBuf = new StringBuffer();
					strBuf.append("System detected change in max valid vlink index in SCE '");
					strBuf.append(sceName);
					strBuf.append("', valid vlink index will be increased from ");
					strBuf.append(maxVlinkIdInDb);
					strBuf.append(" to ");
					strBuf.append(maxValidVlinkIndexInSce);
					UserLog.warn(VLinkMngrMBean.getCategory(), strBuf.toString());
					addVlinksIndecesToVlinkFreeIndecesTable(con, sceIndex, maxVlinkIdInDb + 1,
					        maxValidVlinkIndexInSce);
					con.updateMaxValidVlink(maxValidVlinkIndexInSce, sceIndex);
				}
				else if(maxValidVlinkIndexInSce < maxVlinkIdInDb) {
					String lineSeparator = System.getProperty("line.separator");
					strBuf = new StringBuffer();
					strBuf.append("System detected reduction in max valid vlink index in SCE ");
					strBuf.append(sceName);
					strBuf.append(lineSeparator);
					strBuf.append("valid vlink index was '");
					strBuf.append(maxVlinkIdInDb);
					strBuf.append("' and it was decreased to ");
					strBuf.append(maxValidVlinkIndexInSce);
					String message = strBuf.toString();
					UserLog.error(vlmLogger, strBuf.toString());
					throw new ReducedNumberOfVlinksInSceException(message);
				}
			}
			else {// getting max vlink index
				rs = con.getMaxValidVlinkIndexInSce(sceIndex);
				rs.next();
				maxIndex = rs.getInt(1);
			}
			// find device
			String deviceName = deviceIndices.getName();
			int deviceIndex = getDeviceIndex(con, deviceName, false);
			if(deviceIndex == -1) {
				deviceIndex = getDeviceIndex(con, deviceIndices.getName(), true);
				printAddDeviceToVlm(isLogAll, deviceName, deviceIndices.getDeviceIP(), deviceIndices.getUpBwFactor(),
						deviceIndices.getDownBwFactor(), deviceIndices.getGiaddr());
				con
						.insertDevice(deviceIndices.getGiaddr(), sceIndex, deviceIndex, deviceIndices.getUpBwFactor(),
						        deviceIndices.getDownBwFactor(), deviceIndices.getType(), IPUtilities
						                .parseDottedIpToLong(deviceIndices.getDeviceIP()), deviceIndices
						                .getSysName());
				// Set only when the device was not found, so the return value tells the caller
				// whether the device is new.
				result =1;
			}
			else {
				rs = con.getDevice(deviceIndex);
				if(!rs.next()) {
					logcat.error("Failed to find device "+deviceIndex);
				}
				else {
					short upFactor = rs.getShort(3);
					short downFactor = rs.getShort(4);
					long deviceIp = rs.getLong(6);
					short newUpBW = deviceIndices.getUpBwFactor();
					short newDownBW = deviceIndices.getDownBwFactor();
					long newDeviceIp = deviceIndices.getDeviceIPAsLong();
					// The device row is rewritten only if the alias, either bandwidth factor or
					// the IP differs.
					if(compareDeviceAliasModification(rs.getString(2), deviceIndices, vlinkData)
							|| upFactor != newUpBW || downFactor != newDownBW || deviceIp != newDeviceIp) {
						if (isLogAll) {
							logcat.info("giaddr value was modified, set new values on device " + deviceIndex + ", "
							        + deviceIndices.getGiaddr()+", upFactor="+upFactor+", down factor="+downFactor);
						}
						con.modifyDevice(deviceIndex, deviceIndices.getGiaddr(),
							        newUpBW, newDownBW, newDeviceIp);
					}
				}
				rs.close();
			}
			// The device change is committed on its own, before any vlink work starts.
			con.commit();
			VLinkData.DeviceVLinks[] vlinks = vlinkData.getAllVlinks();
			int vlinksSize = vlinks.length;
			// create vlink prefix
			final short sceOffset = 20;
			final int vlinkIdMask = 0xFFFF;
			final int sceMask = 0xFFF00000;
			int minVlinkVal = minValidVlinkIndexInSce & vlinkIdMask;
			int maxVlinkVal = maxIndex & vlinkIdMask;
			
			// Vlink key layout: bits 20 to 31 hold the SCE index, bit 16 is set for downstream,
			// and the low 16 bits are the vlink id. Only the low 12 bits of sceIndex survive the
			// mask. For example, sceIndex 3 gives 0x300000 upstream and 0x310000 downstream, so
			// ids 1..1023 map to 0x300001..0x3003FF and 0x310001..0x3103FF.
			int sceValWithOffset = (sceIndex << sceOffset) & sceMask;
			int upstreamVlinkIDPreffix = sceValWithOffset | 0x0000;
			int maxUpstreamVlinkValue = upstreamVlinkIDPreffix | maxVlinkVal;
			int minUpstreamVlinkValue = upstreamVlinkIDPreffix | minVlinkVal;
			int downstreamVlinkIDPreffix = sceValWithOffset | 0x10000;
			int minDownstreamVlinkValue = downstreamVlinkIDPreffix | minVlinkVal;
			int maxDownstreamVlinkValue = downstreamVlinkIDPreffix | maxVlinkVal;
			int channelIndex = 0, vlinkIndex = 0;
			DeviceChannel[] legacyChannel = null;
			DeviceChannel widebandChannel = null;
			HashMap<String, DeviceChannel> wbChannels = new HashMap<String, DeviceChannel>();
			Iterator<String> wbKeysIterator = null;
			// One timestamp is shared by every index freed in this call.
			long timestamp = System.currentTimeMillis();
			Logger lclLogCat = logcat;
			int indexPrefix;
			
			// Commits every 2000 vlinks keep each transaction bounded. The commit after each loop
			// covers the remainder.
			final int lclNumOfVlinkOperationForCommit = 2000;
			// 1. delete channels
			for(int i = 0; i < vlinksSize; i++) {
				if(vlinks[i].isUpstreamDirection()) {
					indexPrefix = upstreamVlinkIDPreffix;
				}
				else {
					indexPrefix = downstreamVlinkIDPreffix;
				}
				// A deleted vlink drops all of its legacy and wideband channels, whatever their
				// own state, and then the vlink row itself.
				if(vlinks[i].isDeleted()) {
					legacyChannel = vlinks[i].getLegacyChannels();
					vlinkIndex = vlinks[i].getVlinkIndex();
					for(int legacyIdx = 0; legacyIdx < legacyChannel.length; legacyIdx++) {
						channelIndex = legacyChannel[legacyIdx].getChannelIndex();
						if(isLogAll) {
							strBuf = new StringBuffer();
							strBuf.append("Delete channel " + legacyChannel[legacyIdx].getName());
							strBuf.append(" index=" + legacyChannel[legacyIdx].getChannelIndex());
							UserLog.info(vlmLogger, strBuf.toString(), false);
							strBuf.append(", upstreamVlinkIDPreffix-" + upstreamVlinkIDPreffix);
							strBuf.append(", downstreamVlinkIDPreffix-" + downstreamVlinkIDPreffix);
							lclLogCat.info(strBuf.toString());
						}
						// channelIndex holds only the low 16 bits, so adding the direction prefix
						// rebuilds the full key. For example, 0x310000 + 5 = 0x310005.
						con.pushFreeVlinkIndex((indexPrefix + channelIndex), timestamp);
						con.deleteChannelStatement(vlinks[i].getDeviceIndex(), vlinkIndex, vlinks[i].getDirection(),
								channelIndex);
					}
					wbChannels = vlinks[i].getWideBandChannel();
					if(wbChannels != null) {
						wbKeysIterator = wbChannels.keySet().iterator();
						while(wbKeysIterator.hasNext()) {
							widebandChannel = wbChannels.get(wbKeysIterator.next());
							if(widebandChannel != null) {
								channelIndex = widebandChannel.getChannelIndex();
								if(isLogAll) {
									strBuf = new StringBuffer();
									strBuf.append("Delete channel " + widebandChannel.getName());
									strBuf.append(" index=" + widebandChannel.getChannelIndex());
									UserLog.info(vlmLogger, strBuf.toString(), false);
									strBuf.append(", upstreamVlinkIDPreffix-" + upstreamVlinkIDPreffix);
									strBuf.append(", downstreamVlinkIDPreffix-" + downstreamVlinkIDPreffix);
									lclLogCat.info(strBuf.toString());
									lclLogCat.info(strBuf.toString());
								}
								con.pushFreeVlinkIndex((indexPrefix + channelIndex), timestamp);
								con.deleteChannelStatement(vlinks[i].getDeviceIndex(), vlinkIndex,
										vlinks[i].getDirection(), channelIndex);
							}
						}
					}
					if(isLogAll) {
						strBuf = new StringBuffer();
						strBuf.append("delete vlink " + vlinks[i].getName());
						strBuf.append(" id " + vlinkIndex);
						strBuf.append(", direction-" + vlinks[i].getDirectionAsString());
						lclLogCat.info(strBuf.toString());
					}
					con.deleteVlinkStatement(vlinks[i].getDeviceIndex(), vlinkIndex, vlinks[i].getDirection());
				}
				else if(vlinks[i].isModified()) {
					legacyChannel = vlinks[i].getLegacyChannels();
					wbChannels = vlinks[i].getWideBandChannel();
					if(legacyChannel.length == 0) {
						throw new IllegalArgumentException(" Vlink without legacy channel " + vlinks[i]);
					}
					vlinkIndex = vlinks[i].getVlinkIndex();
					for(int primaryIdx = 0; primaryIdx < legacyChannel.length; primaryIdx++) {
						if(legacyChannel[primaryIdx].isDeleted()) {
							channelIndex = legacyChannel[primaryIdx].getChannelIndex();
							if(isLogAll) {
								strBuf = new StringBuffer();
								strBuf.append("Delete channel " + legacyChannel[primaryIdx].getName());
								strBuf.append(" index=" + channelIndex);
								UserLog.info(vlmLogger, strBuf.toString(), false);
								lclLogCat.info(strBuf.toString());
							}
							con.pushFreeVlinkIndex((indexPrefix + channelIndex), timestamp);
							con.deleteChannelStatement(vlinks[i].getDeviceIndex(), vlinkIndex, vlinks[i].getDirection(),
									channelIndex);
						}
					}
					if(wbChannels != null) {
						wbKeysIterator = wbChannels.keySet().iterator();
						while(wbKeysIterator.hasNext()) {
							widebandChannel = wbChannels.get(wbKeysIterator.next());
							if(widebandChannel != null && widebandChannel.isDeleted()) {
								channelIndex = widebandChannel.getChannelIndex();
								if(isLogAll) {
									strBuf = new StringBuffer();
									strBuf.append("Delete channel " + widebandChannel.getName());
									strBuf.append(" index=" + widebandChannel.getChannelIndex());
									UserLog.info(vlmLogger, strBuf.toString(), false);
									strBuf.append(", upstreamVlinkIDPreffix-" + upstreamVlinkIDPreffix);
									strBuf.append(", downstreamVlinkIDPreffix-" + downstreamVlinkIDPreffix);
									lclLogCat.info(strBuf.toString());
									lclLogCat.info(strBuf.toString());
								}
								con.pushFreeVlinkIndex((indexPrefix + channelIndex), timestamp);
								con.deleteChannelStatement(vlinks[i].getDeviceIndex(), vlinkIndex,
										vlinks[i].getDirection(), channelIndex);
							}
						}
					}
				}
				if((i + 1) % lclNumOfVlinkOperationForCommit == 0) {
					con.commit();
				}
			} // for vlinks
			con.commit();
			// 2. Add/modify channels
			for(int i = 0; i < vlinksSize; i++) {
				legacyChannel = vlinks[i].getLegacyChannels();
				// This check runs for every vlink, including deleted ones. Since step 1 has
				// already committed, its deletions stay in place if this throws.
				if(legacyChannel.length == 0) {
					throw new IllegalArgumentException(" Vlink without legacy channel " + vlinks[i]);
				}
				wbChannels = vlinks[i].getWideBandChannel();
				boolean isUpstream ;
				int minChannelValue ;
				int maxChannelValue;	
				if(vlinks[i].isUpstreamDirection()) {
					isUpstream=true;
					minChannelValue = minUpstreamVlinkValue;
					maxChannelValue = maxUpstreamVlinkValue;
				}
				else {
					isUpstream =false;
					minChannelValue = minDownstreamVlinkValue;
					maxChannelValue = maxDownstreamVlinkValue;
				}
				int legacyChannelId;
				int wmChannelId;
				if(vlinks[i].isAdded()) {
					// 2.1 - Add legacy channel (primary channel is added first)
					int parentIndex = -1;
					for(int primaryIdx = 0; primaryIdx < legacyChannel.length; primaryIdx++) {
						legacyChannelId =
							getNextFreeChannelIndex(con, minChannelValue, maxChannelValue, vlinkIdMask,
									legacyChannel[primaryIdx].getName(), isUpstream, sceName, vlmLogger, deviceName,
									sceIndex, isLogAll);
						// A failed allocation returns -1 and is logged as a user error. The
						// channel is then skipped, not inserted.
						if(legacyChannelId >= 0) {
							if(primaryIdx == 0) {// primary channel
								parentIndex = legacyChannelId;
								// set channel index and its parent index
								legacyChannel[primaryIdx].setChanelIndex(legacyChannelId, legacyChannelId);
								// set primary channel id to its vlink
								vlinks[i].setPrimaryChannelId(legacyChannelId);
								con.insertVlinkInDevice(vlinks[i], deviceIndex);
								con.insertChannelToVlink(vlinks[i], legacyChannel[primaryIdx], deviceIndex);
								if(isLogAll) {
									lclLogCat.info("-----" + vlinks[i]);
								}
							}
							else {
								// Secondary legacy channels point to the primary channel's index
								// as parent.
								legacyChannel[primaryIdx].setChanelIndex(legacyChannelId, parentIndex);
								con.insertChannelToVlink(vlinks[i], legacyChannel[primaryIdx], deviceIndex);
								if(isLogAll) {
									lclLogCat.info("   -----" + legacyChannel[primaryIdx]);
								}
							}
						}// legacyChannelId > -1
					}// for legacy channels
					// 2.2 insert wideBand channel
					if(wbChannels != null) {
						wbKeysIterator = wbChannels.keySet().iterator();
						while(wbKeysIterator.hasNext()) {
							widebandChannel = wbChannels.get(wbKeysIterator.next());
							if(widebandChannel != null) {
								wmChannelId =
										getNextFreeChannelIndex(con, minChannelValue, maxChannelValue, vlinkIdMask,
												widebandChannel.getName(), isUpstream, sceName, vlmLogger, deviceName,
												sceIndex, isLogAll);
								if(wmChannelId < 0) {
									continue;
								}
								// Wideband channels take the vlink index as their parent.
								widebandChannel.setChanelIndex(wmChannelId, vlinks[i].getVlinkIndex());
								if(isLogAll) {
									lclLogCat.info(" Inseting WB channel:" + widebandChannel);
								}
								con.insertChannelToVlink(vlinks[i], widebandChannel, deviceIndex);
							}
						}
					}
				}
				else if(vlinks[i].isModified()) {
					// 3.  modify vlink
					if(isDebugEnable) {
						strBuf = new StringBuffer();
						strBuf.append("modify vlink " + vlinks[i].getName());
						strBuf.append(", speed=" + vlinks[i].getIfSpeed());
						lclLogCat.info(strBuf.toString());
					}
					con.modifyVlinkStatement(vlinks[i]);
					for(int primaryIdx = 0; primaryIdx < legacyChannel.length; primaryIdx++) {
						if(legacyChannel[primaryIdx].isAdded()) { // Add
							legacyChannelId =
								getNextFreeChannelIndex(con, minChannelValue, maxChannelValue, vlinkIdMask,
										legacyChannel[primaryIdx].getName(), isUpstream, sceName, vlmLogger, deviceName,
										sceIndex, isLogAll);
							if(legacyChannelId >= 0) {
								if(isLogAll) {
									strBuf = new StringBuffer();
									strBuf.append("Add channel " + legacyChannel[primaryIdx].getName());
									strBuf.append(" index=" + legacyChannel[primaryIdx].getChannelIndex());
									UserLog.info(vlmLogger, strBuf.toString(), false);
									strBuf.append(", upstreamVlinkIDPreffix-" + upstreamVlinkIDPreffix);
									strBuf.append(", downstreamVlinkIDPreffix-" + downstreamVlinkIDPreffix);
									lclLogCat.info(strBuf.toString());
								}
								legacyChannel[primaryIdx].setChanelIndex(legacyChannelId, vlinks[i].getVlinkIndex());
								con.insertChannelToVlink(vlinks[i], legacyChannel[primaryIdx], deviceIndex);
							}
						} // get next free channel number
						else if(legacyChannel[primaryIdx].isModified()) { // modify
							con.modifyChannelStatement(vlinks[i], legacyChannel[primaryIdx]);
						}
						else if(legacyChannel[primaryIdx].isDeleted()) { // deleted
						}
					}
					if(wbChannels != null) {
						wbKeysIterator = wbChannels.keySet().iterator();
						while(wbKeysIterator.hasNext()) {
							widebandChannel = wbChannels.get(wbKeysIterator.next());
							if(widebandChannel != null && (widebandChannel.isAdded())) { // Add
								wmChannelId =
										getNextFreeChannelIndex(con, minChannelValue, maxChannelValue, vlinkIdMask,
												widebandChannel.getName(), isUpstream, sceName, vlmLogger, deviceName,
												sceIndex, isLogAll);
								if(wmChannelId < 0) {
									continue;
								}
								widebandChannel.setChanelIndex(wmChannelId, vlinks[i].getVlinkIndex());
								if(isLogAll) {
									lclLogCat.info(" Inseting WB channel:" + widebandChannel);
								}
								con.insertChannelToVlink(vlinks[i], widebandChannel, deviceIndex);
							}
							else if(widebandChannel != null && (widebandChannel.isModified())) { // modify
								if(isLogAll) {
									lclLogCat.info(" Modifying WB channel:" + widebandChannel);
								}
								con.modifyChannelStatement(vlinks[i], widebandChannel);
							}
							else if(widebandChannel != null && widebandChannel.isDeleted()) {
							}
						}
					}
				}
				else {
					// Deleted vlinks were fully handled in step 1. Any other state is unexpected
					// and is only logged.
					if(vlinks[i].isDeleted()) {
						continue;
					}
					lclLogCat.error("vlink failed to set its new state in DB " + vlinks[i].toString());
				}
				if((i + 1) % lclNumOfVlinkOperationForCommit == 0) {
					con.commit();
				}
			} // for vlinks
			con.commit();
		}
		catch(SQLException ex) {
			// Any SQL failure ends the call with -1. Batches already committed stay in place.
			reportSQLException(ex, true, true);
			return -1;
		}
		finally {
			safeClose(rs, null, con);
		}
		return result;
	}
	
	/**
	 * Picks the next free full key in [minChannelValue, maxChannelValue] for one direction,
	 * skipping the SCE's ignored ids. It returns the key masked with channelIdMask, or -1 when the
	 * range is exhausted.
	 */
	private int getNextFreeChannelIndex(SmDbConnection con, int minChannelValue, int maxChannelValue, int channelIdMask,
			String channelName, boolean isUpstream,  String sceName, String vlmLogger, String deviceName,
			short sceIndex, boolean isLogAll) throws SQLException {
		 SceObject sceObject = SceContainer.getInstance().getSceObject(sceName);
		ResultSet rs;
			 String ignoreIndex = null;
			final int vlinkMask = 0xFFFF;
			final int downStreamDirection = 0x10000;
			final int upStreamDirection = 0x0000;
			final int sceOffset = 20;
			final int sceMask = 0xFFF00000;
			int sceIndexPreffixValue = (sceIndex << sceOffset) & sceMask;
			StringBuilder sb = new StringBuilder();
			if (isUpstream) {
				// With no ignored ids, the query without an exclusion list is used.
				if (sceObject.getIgnoreUpVlinkIds().isEmpty())
					rs = con.getNextFreeChannelIndex(minChannelValue, maxChannelValue);
				else {
					for (Integer i : sceObject.getIgnoreUpVlinkIds()) {
						// Builds the full upstream key in the same layout the caller uses. For
						// example, ignored id 7 in SCE 3 gives 0x300007 (3145735).
						sb.append((sceIndexPreffixValue | upStreamDirection | (i.intValue() & vlinkMask)));
						sb.append(",");
					}
					// The trailing comma is cut, leaving a comma-separated list of full keys to
					// skip.
					rs = con.getNextFreeChannelIndex(minChannelValue, maxChannelValue,
							sb.substring(0, sb.length() - 1));
				}
			} else {
				if (sceObject.getIgnoreDownVlinkIds().isEmpty())
					rs = con.getNextFreeChannelIndex(minChannelValue, maxChannelValue);
				else {
					for (Integer i : sceObject.getIgnoreDownVlinkIds()) {
						// Same key with the downstream bit set. For example, ignored id 7 in SCE 3
						// gives 0x310007 (3211271).
						sb.append((sceIndexPreffixValue | downStreamDirection | (i.intValue() & vlinkMask)));
						sb.append(",");
					}
					rs = con.getNextFreeChannelIndex(minChannelValue, maxChannelValue,
							sb.substring(0, sb.length() - 1));
				}
			}
		try {
			if(!rs.next()) {
				StringBuffer strBuf = new StringBuffer();
				strBuf.append("Failed to allocate channel index for interface ");
				strBuf.append(channelName);
				strBuf.append(" due to lack of channel ");
				strBuf.append(isUpstream ? "upstream" : "downstream");
				strBuf.append(" resources in SE ");
				strBuf.append(sceName);
				UserLog.error(vlmLogger, strBuf.toString());
				return -1;
			}
			int channelId = rs.getInt(1);
			if(isLogAll) {
				StringBuffer strBuf = new StringBuffer();
				strBuf.append("Create channel " + channelName);
				strBuf.append(" with id " + (channelId & channelIdMask));
				strBuf.append(", on device " + deviceName);
				UserLog.info(vlmLogger, strBuf.toString(), false);
				strBuf.append("; vlink key-" + channelId);
				logcat.info(strBuf.toString());
			}
			// Removes the chosen full key from the free indices so a later call in this method
			// cannot hand it out again.
			con.deleteFreeVlinkIndex(channelId);
			// Callers store only the vlink id part. The caller's prefix is added back when the
			// index is freed.
			channelId = (channelId & channelIdMask);
			return channelId;
		}
		finally {
			safeClose(rs, null, null);
		}
	}

}
