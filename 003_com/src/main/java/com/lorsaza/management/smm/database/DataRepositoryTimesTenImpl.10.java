package com.lorsaza.management.smm.database;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkMngrMBean;
import com.lanravo.vlink.sce.SceContainer;
import com.lanravo.vlink.sce.SceObject;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Repository backed by SmDbConnection pools. Vlink ids are packed into one int: the sce index in
 * bits 20-31, the direction in bit 16 (0 is upstream, 0x00010000 is downstream) and the vlink id
 * within the sce in bits 0-15.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface
{
    // ---------------------------- MEMBERS ------------------------
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

    protected SmDbConnectionPool conPool;
    protected SmDbConnectionPool timelyOpConPool;
    /**
     * Keyed both ways, by sce name and by Short sce index, so removals must drop both keys.
     */
    private HashMap sceVlinkNamesMap = new HashMap();
    /**
     * Keyed both ways, by device name and by Short device index, so removals must drop both keys.
     */
    private HashMap deviceNamesMap = new HashMap();
    //performance factor in removeVlinksFromSubs()
    static int maxSubscriberSearchSize = 1000;

    /**
     * get all the vlinks related to device.
     *
     * @param deviceName the device name
     * @param vlinkData  the input vlinks 2dimensional, the information is
     *                   filled inside the vlinkData object, related to its device
     * @return boolean.
     */
    public boolean getAllVlinksRelateToDevice(String deviceName, VLinkData vlinkData)
    {
        SmDbConnection con = null;
        ResultSet rs = null;
        ResultSet rsChannel = null;

        try
        {
            con = timelyOpConPool.get();

            int deviceIndex = getDeviceIndex(con, deviceName, false);

            // -1 means the device name is not known.
            if (deviceIndex == -1)
            {
                logcat.debug("getAllVlinksRelateToDevice: could not find device index for " + deviceName);
                return false;
            }

            // Get the device's data
            rs = con.getDevice(deviceIndex);

            // Column 2 holds the giaddrs separated by ';'. Column 3 holds the upstream factor and
            // column 4 the downstream factor. StringTokenizer skips empty tokens, so "a;;b" adds
            // two entries.
            if (rs.next())
            {
                String giaddr = (String) rs.getString(2);

                if (giaddr != null)
                {
                    StringTokenizer strToken = new StringTokenizer(giaddr, ";");
                    while (strToken.hasMoreTokens())
                    {
                        vlinkData.addGiaddr((String) strToken.nextToken());
                    }
                }

                vlinkData.setUpBwFactor(rs.getShort(3));
                vlinkData.setDownBwFactor(rs.getShort(4));
                vlinkData.setDeviceIndex(deviceIndex);
            }

            rs.close();

            // Get the vlink indexes for the device's asip channels
            getAllVlinksRelateToDevice(con, rs, deviceIndex, (short) 0, vlinkData);

            con.commit();
        }
        catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return false;
        }
        finally
        {
            safeClose(rs, null, con);
            safeClose(rsChannel, null, null);
        }

        return true;
    }

    /*
     * get Number of vlinks
     *
     * @param deviceName the device name
     * @return the number of vlinks related to the device, or -1 for failure
     */
    public int getNumOfVlinksRelateToDevice(String deviceName, short direction)
    {
        SmDbConnection con = null;
        ResultSet rs = null;

        try
        {
            con = conPool.get();
            int deviceIndex = getDeviceIndex(con, deviceName, false);

            if (deviceIndex == -1)
            {
                logcat.debug("getAllVlinksRelateToDevice: could not find device index for " + deviceName);
                return -1;
            }

            rs = con.getNumberOfVlinks(deviceIndex, direction);

            int count = -1;

            // Get the vlinks count
            if (rs.next())
            {
                count = rs.getInt(1);
                if (rs.next())
                {
                    logcat.warn("getNumOfVlinksRelateToDevice(): more than a single result");
                }
            }
            else
            {
                logcat.warn("getNumOfVlinksRelateToDevice(): could not query number of vlinks in related to "
                                    + deviceName);
            }


            con.commit();

            return count;
        }
        catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return -1;
        }
        finally
        {
            safeClose(rs, null, con);
        }
    }

    /**
     * get all the free vlinks related to sc.
     *
     * @param sceName                 the sc name
     * @param vlinkData               the input vlinks 2dimensional, the information is
     *                                filled inside the vlinkData object, related to the sc
     * @param minVlinkValidIndex      the minVlinkValidIndex.
     * @param maxValidVlinkIndexInSce the maxValidVlinkIndexInSce.
     * @param isLogAll                unused.
     * @return boolean.
     */
    public boolean getAllFreeVlinksRelatedToSce(String sceName,
                                                VLinkData vlinkData,
                                                int minVlinkValidIndex,
                                                int maxValidVlinkIndexInSce,
                                                boolean isLogAll)
    {
        SmDbConnection con = null;
        ResultSet rs = null;

        try
        {
            con = timelyOpConPool.get();

            // -1 means the sce is unknown. The pooled connection is still released in finally.
            short sceIndex = getSceVlinkIndex(sceName, false);

            int maxIndex = maxValidVlinkIndexInSce;

            if (sceIndex == -1)
            {
                return false;
            }

            // Get the sce object, for its ignored vlink ids
            SceObject sceObject = SceContainer.getInstance().getSceObject(sceName);

            final short sceOffset = 20;
            final int vlinkIdMask = 0x0000FFFF;
            final int sceMask = 0xFFF00000;
            // Both bounds are cut to 16 bits, so a max of 70000 becomes 4464.
            int minVlinkVal = minVlinkValidIndex & vlinkIdMask;
            int maxVlinkVal = maxIndex & vlinkIdMask;
            // Only the low 12 bits of sceIndex survive the mask. For example, sceIndex 3 gives
            // 0x00300000, so with min 1 and max 100 the upstream range is 0x00300001..0x00300064
            // and the downstream range is 0x00310001..0x00310064.
            int sceValWithOffset = (sceIndex << sceOffset) & sceMask;
            int upstreamVlinkIDPreffix = sceValWithOffset | 0x00000000;
            int maxUpstreamVlinkValue = upstreamVlinkIDPreffix | maxVlinkVal;
            int minUpstreamVlinkValue = upstreamVlinkIDPreffix | minVlinkVal;
            int downstreamVlinkIDPreffix = sceValWithOffset | 0x00010000;
            int minDownstreamVlinkValue = downstreamVlinkIDPreffix | minVlinkVal;
            int maxDownstreamVlinkValue = downstreamVlinkIDPreffix | maxVlinkVal;

            final short directionUp = 0;
            final short directionDown = 1;

            // Every free id is inserted with status 4, unlike the 0 and 2 used when collecting a
            // device's vlinks.
            final short markAsDeleted = 4;

            DeviceChannel channel = null;
            VLinkData.DeviceVLinks deviceVlink = null;

            // Get all free channel indexes for sce that belong to upstream
            rs = con.getAllFreeChannelsRelatedToSce(minUpstreamVlinkValue,
                                               maxUpstreamVlinkValue);

            String namePrefix = "0_";

            // Save the free indexes, with markAsDeleted status, in the given vlinkData object
            while (rs.next())
            {
                int vlinkIndex = rs.getInt(1);

                // Internal vlink index
                vlinkIndex &= vlinkIdMask;

                // With no SceObject for this name, no ids are ignored.
                if (sceObject != null
                        && sceObject.getIgnoreUpVlinkIds().contains(vlinkIndex))
                {
                    continue;
                }

                // The prefix keeps the two directions apart: id 17 is "0_17" upstream and "1_17"
                // downstream.
                String name = namePrefix + vlinkIndex;

                deviceVlink = new VLinkData.DeviceVLinks(name, directionUp, vlinkIndex);
                channel = new DeviceChannel(name, vlinkIndex, vlinkIndex);

                deviceVlink.addLegacyChannel(channel);
                vlinkData.insertVlink(deviceVlink, markAsDeleted);
            }

            rs.close();

            // Get all free channel indexes for sce that belong to downstream
            rs = con.getAllFreeChannelsRelatedToSce(minDownstreamVlinkValue,
                                               maxDownstreamVlinkValue);

            namePrefix = "1_";

            // Save the free indexes, with markAsDeleted status, in the given vlinkData object
            while (rs.next())
            {
                int vlinkIndex = rs.getInt(1);

                // Internal vlink index
                vlinkIndex &= vlinkIdMask;

                if (sceObject != null
                        && sceObject.getIgnoreDownVlinkIds().contains(vlinkIndex))
                {
                    continue;
                }

                String name = namePrefix + vlinkIndex;

                deviceVlink = new VLinkData.DeviceVLinks(name, directionDown, vlinkIndex);
                channel = new DeviceChannel(name, vlinkIndex, vlinkIndex);

                deviceVlink.addLegacyChannel(channel);
                vlinkData.insertVlink(deviceVlink, markAsDeleted);
            }

            con.commit();
        }
        catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return false;
        }
        finally
        {
            safeClose(rs, null, con);
        }

        return true;
    }

    /**
     * Remove a sce from VLM.
     * Removes all devices relaterd to sce, and then removes sce from VLM
     *
     * @param sceName the sc name
     * @return VLinkData[] Array of all the vlinks of devices, related to the
     *         sc about to be removed.
     */
    public VLinkData[] removeSceFromVLM(String sceName)
    {
        SmDbConnection con = timelyOpConPool.get();
        ResultSet rs = null;
        ResultSet rs1 = null;
        ArrayList vlinkDataArray = new ArrayList();

        try
        {
            HashSet deleteDevice = new HashSet();
            VLinkData vlinkData = null;

            final int sceOffset = 20;
            final int channelIdMask = 0x0000FFFF;
            final int sceMask = 0xFFF00000;

            // Collect the vlinks of all the sce's devices into vlinkData objects, then delete the devices
            short sceIndex = getSceVlinkIndex(con, sceName, false);

            rs = con.getAllDevicesRelatedoSce(sceIndex);

            String aliases = null;
            StringTokenizer strToken = null;

            final short lclDeleteStatus = 2;
            final String giaddToken = ";";

            while (rs.next())
            {
                vlinkData = new VLinkData();
                vlinkDataArray.add(vlinkData);

                int deviceIndex = rs.getInt(1);
                // Indexes are stored as Short to match the deviceNamesMap keys removed below.
                deleteDevice.add(new Short((short) deviceIndex));

                vlinkData.setDeviceName(getDeviceNames((short) deviceIndex));

                aliases = rs.getString(2);

                if (aliases != null)
                {
                    strToken = new StringTokenizer(aliases, giaddToken);
                    while (strToken.hasMoreTokens())
                    {
                        // Add to removedGiaddrs list
                        vlinkData.addRemovedGiaddrChange((String) strToken.nextToken());
                    }
                }

                getAllVlinksRelateToDevice(con, rs1, deviceIndex,
                                           lclDeleteStatus, vlinkData);

                if (rs1 != null)
                {
                    rs1.close();
                }

                // Delete device
                removeDeviceDataFromDB(con, deviceIndex);
            }

            // Delete the sce's free vlink index ranges, upstream and downstream
            int maxVlinkValidIndex = getMaxValidChannelIndexInSce(con, sceIndex);

            // Free ranges start at id 1. For example, sce 3 with max 100 deletes
            // 0x00300001..0x00300064 and then 0x00310001..0x00310064.
            int channelMinValue = (sceIndex << sceOffset) & sceMask;
            channelMinValue |= 0x00000001;
            int channelMaxValue = (sceIndex << sceOffset) & sceMask;
            channelMaxValue |= 0x00000000 | (maxVlinkValidIndex & channelIdMask);

            con.deleteAllFreeVlinkIndex(channelMinValue, channelMaxValue);

            channelMinValue = (sceIndex << sceOffset) & sceMask;
            channelMinValue |= 0x00010001;
            channelMaxValue = (sceIndex << sceOffset) & sceMask;
            channelMaxValue |= 0x00010000 | (maxVlinkValidIndex & channelIdMask);

            con.deleteAllFreeVlinkIndex(channelMinValue, channelMaxValue);

            // Delete device Sce Statement
            con.deleteDeviceSceStatement(sceIndex);

            // The caches below are only touched after this commit. On SQLException they keep their
            // entries.
            con.commit();

            // Remove the deleted devices from deviceNamesMap
            Iterator iter = deleteDevice.iterator();
            final HashMap lclDeviceNamesMap = deviceNamesMap;
            Short value = null;
            String name = null;

            while (iter.hasNext())
            {
                value = (Short) iter.next();
                // Removing the index key returns the name, which is then removed as a key too.
                name = (String) lclDeviceNamesMap.remove(value);
                lclDeviceNamesMap.remove(name);
            }

            short shortSceIndex = (short) sceIndex;
            // The name is fetched before the Short key is removed.
            sceVlinkNamesMap.remove(getSceVlinkNames(shortSceIndex));
            sceVlinkNamesMap.remove(new Short(shortSceIndex));
        }
        catch (SQLException except)
        {
            reportSQLException(except);
        }
        finally
        {
            safeClose(rs, null, con);
            safeClose(rs1, null, null);
        }

        // After an SQLException this holds the devices handled before the failure.
        return (VLinkData[]) vlinkDataArray.toArray(new VLinkData[vlinkDataArray.size()]);
    }

    /**
     * Delete the giaddr properties of the given device from the DB.
     *
     * @param deviceIp the device ip.
     */
    public void clearGiaddrPropertiesFromDB(String deviceIp)
    {
        SmDbConnection con = null;

        try
        {
            con = timelyOpConPool.get();

            short giaddrPropIndex = getPropertyIndex(con, "giaddr", false);
            // -1 means the giaddr property was never created, so there is nothing to delete.
            if (giaddrPropIndex == -1)
            {
                logcat.info("clearGiaddrPropertiesFromDB: could not find property index index for giaddr, No subscribers were being created while VLM was running");
                return;
            }

            con.deleteAllPropertiesForDevice(IPUtilities.parseDottedIpToLong(deviceIp), giaddrPropIndex);

            con.commit();
        }
        catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return;
        }
        catch (Throwable t)
        {
            logcat.error("Delete of the entries in the properties tables failed for deviceIp[" + deviceIp + "]", t);
            return;
        }
        finally
        {
            safeClose(null, null, con);
        }
    }

    /**
     * Remove device from VLM.
     *
     * @param deviceName the device
     * @return DeviceVLinks Vlinks of the device remove
     */
    public VLinkData removeDevice(String deviceName, boolean isLogAll)
    {
        SmDbConnection con = timelyOpConPool.get();
        ResultSet rs = null;
        VLinkData vlinkData = new VLinkData();

        try
        {
            final String vlmLogger = VLinkMngrMBean.getCategory();

            // Get the indexes of the device and the sce it's associated with
            short deviceIndex = getDeviceIndex(con, deviceName, false);

            rs = con.getDevicePartialData(deviceIndex);

            // Unknown device: an empty VLinkData is returned and nothing is changed.
            if (!rs.next())
            {
                logcat.info("Device not found in data repository: " + deviceName);
                return vlinkData;
            }

            String giadder = rs.getString(1);
            if (giadder != null)
            {
                StringTokenizer strToken = new StringTokenizer(giadder, ";");
                while (strToken.hasMoreTokens())
                {
                    // Add to removedGiaddrs list
                    vlinkData.addRemovedGiaddrChange((String) strToken.nextToken());
                }
            }

            int sceIndex = rs.getInt(2);

            rs.close();

            int deviceIndexInt = (int) deviceIndex;

            // Get all the device's asip vlinks, push all the device's vlink indexes in the given vlinkData object
            getAllVlinksRelateToDevice(con, rs, deviceIndexInt, (short) 2, vlinkData);

            rs.close();
            // One timestamp is shared by every index freed in this call.
            long timestamp = System.currentTimeMillis();

            // Mark all the device's vlink indexes as 'free'
            final int upStreamDirection = 0x00000000;
            final int downStreamDirection = 0x00010000;

            final int sceOffset = 20;
            final int vlinkIdMask = 0x0000FFFF;
            final int sceMask = 0xFFF00000;

            int sceIndexPreffixValue = ((sceIndex << sceOffset) & sceMask);
            int maskedDirection = 0;
            int i = 0, channelIdx = 0;
            int freeChannelIndex = -1;
            HashMap<String, DeviceChannel> wbChannels = new HashMap<String, DeviceChannel>();
            Iterator<String> wbKeysIterator = null;

            VLinkData.DeviceVLinks[] vlinks = vlinkData.getAllVlinks();
            DeviceChannel[] channelList = null;
            StringBuffer strBuff = null;
            DeviceChannel channel = null;

            for (i = 0; i < vlinks.length; i++)
            {
                maskedDirection = vlinks[i].isUpstreamDirection() ? upStreamDirection : downStreamDirection;

                // Mark all Legacy channels as free
                channelList = vlinks[i].getLegacyChannels();
                for (channelIdx = 0; channelIdx < channelList.length; channelIdx++)
                {
                    // Rebuilds the packed id from the sce prefix, the direction and the channel
                    // id. For example, sce 2, downstream, channel 5 gives 0x00210005.
                    freeChannelIndex = (sceIndexPreffixValue | maskedDirection)
                            | (channelList[channelIdx].getChannelIndex() & vlinkIdMask);

                    con.pushFreeVlinkIndex(freeChannelIndex, timestamp);

                    if (isLogAll)
                    {
                        strBuff = new StringBuffer();
                        strBuff.append("Delete Legacy Channel " + channelList[channelIdx].getName());
                        strBuff.append(" with id " + channelList[channelIdx].getChannelIndex());
                        strBuff.append(", direction " + vlinks[i].getDirectionAsString());
                        strBuff.append(", on device " + deviceName);

                        UserLog.info(vlmLogger, strBuff.toString(), false);
                    }
                }

                // Mark all WideBand Channels as free
                wbChannels = vlinks[i].getWideBandChannel();
                if (wbChannels != null)
                {
                    wbKeysIterator = wbChannels.keySet().iterator();

                    while (wbKeysIterator.hasNext())
                    {
                        channel = wbChannels.get(wbKeysIterator.next());

                        // Null entries in the wideband map are skipped.
                        if (channel == null)
                        {
                            continue;
                        }

                        freeChannelIndex = (sceIndexPreffixValue | maskedDirection)
                                | (channel.getChannelIndex() & vlinkIdMask);

                        con.pushFreeVlinkIndex(freeChannelIndex, timestamp);

                        if (isLogAll)
                        {
                            strBuff = new StringBuffer();
                            strBuff.append("Delete WideBand Channel " + channel.getName());
                            strBuff.append(" with id " + channel.getChannelIndex());
                            strBuff.append(", direction " + vlinks[i].getDirectionAsString());
                            strBuff.append(", on device " + deviceName);

                            UserLog.info(vlmLogger, strBuff.toString(), false);
                        }
                    }
                }
            }

            // Delete device data
            removeDeviceDataFromDB(con, deviceIndex);

            con.commit();

            // Get Number of devices in sce
            rs = con.getNumberOfDevicesInSce(sceIndex);

            // With no count row, an empty VLinkData is returned instead of the collected vlinks,
            // and the name caches are left unchanged.
            if (!rs.next())
            {
                logcat.warn("failed to get Number of device in sce " + getSceVlinkNames((short) sceIndex));
                return new VLinkData();
            }

            int numOfDevicesInSce = rs.getInt(1);

            rs.close();

            // if no device is left in the sce
            if (numOfDevicesInSce == 0)
            {
                int maxVlinkValidIndex = getMaxValidChannelIndexInSce(con, sceIndex);

                if (isLogAll)
                {
                    UserLog.info(vlmLogger, "Delete device " + deviceName, false);
                }

                // Delete device Sce Statement
                con.deleteDeviceSceStatement(sceIndex);
                int vlinkMinValue = (sceIndex << sceOffset & sceMask) | upStreamDirection | 1;
                int vlinkMaxValue = (sceIndex << sceOffset & sceMask) | upStreamDirection | (maxVlinkValidIndex & vlinkIdMask);

                con.deleteAllFreeVlinkIndex(vlinkMinValue, vlinkMaxValue);

                vlinkMinValue = (sceIndex << sceOffset & sceMask) | downStreamDirection | 1;
                vlinkMaxValue = (sceIndex << sceOffset & sceMask) | downStreamDirection | (maxVlinkValidIndex & vlinkIdMask);

                con.deleteAllFreeVlinkIndex(vlinkMinValue, vlinkMaxValue);
            }

            con.commit();

            // Caches are updated only after the commit, so a failed commit leaves them matching
            // the database.
            deviceNamesMap.remove(deviceName);
            deviceNamesMap.remove(new Short(deviceIndex));

            if (numOfDevicesInSce == 0)
            {
                short shortSceIndex = (short) sceIndex;
                // The name is fetched before the Short key is removed.
                sceVlinkNamesMap.remove(getSceVlinkNames(shortSceIndex));
                sceVlinkNamesMap.remove(new Short(shortSceIndex));
            }
        }
        catch (SQLException except)
        {
            reportSQLException(except);
            return vlinkData;
        }
        finally
        {
            safeClose(rs, null, con);
        }

        return vlinkData;
    }

    /**
     * Groups subscriber names by giaddr. Grouping relies on rows with the same giaddr arriving
     * together, because a later run of the same giaddr replaces the earlier list. With no rows,
     * the map holds the initial giaddr key mapped to a null list.
     */
    public HashMap getSubscriberNames(String subs)
    {
        SmDbConnection con = timelyOpConPool.get();
        ResultSet rs = null;
        ArrayList list = null;
        HashMap resultMap = new HashMap();
        String giaddr = "";
        boolean check = true;

        try
        {
            rs = con.getSubscriberName(subs);

            while (rs.next())
            {
                // First row starts the first list
                if (check)
                {
                    list = new ArrayList();
                    list.add(rs.getString(1));
                    // The giaddr is stored as a long and compared as a string.
                    giaddr = IPUtilities.ipLongToString(rs.getLong(2));
                    check = false;
                }
                // Equals giaddr, append to list
                else if (giaddr.equals(IPUtilities.ipLongToString(rs.getLong(2))))
                {
                    list.add(rs.getString(1));
                }
                else
                {
                    // Put last giaddr and list in return map
                    resultMap.put(giaddr, list);

                    // Move to the next giaddr
                    giaddr = IPUtilities.ipLongToString(rs.getLong(2));

                    list = new ArrayList();
                    list.add(rs.getString(1));
                }
            }

            // Put last giaddr and list in return map
            resultMap.put(giaddr, list);
        }
        catch (SQLException except)
        {
            reportSQLException(except);
        }
        finally
        {
            safeClose(rs, null, con);
        }

        return resultMap;
    }

    /***************************
     * PRIVATE METHODS FOR MODULE USAGE ONLY
     **************************/
    private void removeDeviceDataFromDB(SmDbConnection con, int deviceIndex) throws SQLException
    {
        con.deleteDeviceChannelsStatement(deviceIndex);

        con.deleteDeviceVlinkStatement(deviceIndex);

        con.deleteDeviceStatement(deviceIndex);

        con.deleteDeviceIndexStatement(deviceIndex);
    }

    /**
     * Returns the sce's max valid channel index, or -1 for an unknown sce or an SQL failure.
     */
    public int getSceMaxPossibleVlinks(String sceName)
    {
        int sceIndex, vlinkIndex;
        SmDbConnection con = timelyOpConPool.get();

        try
        {
            sceIndex = getSceVlinkIndex(sceName, false);

            if (sceIndex == -1)
            {
                logcat.info("getSceMaxPossibleVlinks: sce " + sceName + " does not exist in VLM");
                return -1;
            }

            vlinkIndex = getMaxValidChannelIndexInSce(con, sceIndex);

            return vlinkIndex;
        }
        catch (SQLException except)
        {
            reportSQLException(except);
            return -1;
        }
        finally
        {
            safeClose(null, null, con);
        }
    }

    /**
     * Returns the same value as getSceMaxPossibleVlinks, the sce's max valid channel index, or -1.
     */
    public int getNumOfVlinkRelateToSce(String sceName)
    {
        int sceIndex, vlinkIndex;
        SmDbConnection con = timelyOpConPool.get();

        try
        {
            sceIndex = getSceVlinkIndex(sceName, false);

            if (sceIndex == -1)
            {
                logcat.error("getSceMaxPossibleVlinks: sce " + sceName + " does not exist in VLM");
                return -1;
            }

            vlinkIndex = getMaxValidChannelIndexInSce(con, sceIndex);

            return vlinkIndex;
        }
        catch (SQLException except)
        {
            reportSQLException(except);
            return -1;
        }
        finally
        {
            safeClose(null, null, con);
        }
    }

    /**
     * Sets the up or down vlink tunable to 0 for subscribers that match the removed channel
     * indexes, and returns those subscribers with their tunable names and 0 values.
     */
    public List removeVlinksFromSubs(VLinkData.DeviceVLinks[] removedVlinks, long customProperty)
    {
        SmDbConnection con = null;
        ResultSet rs = null;

        ArrayList modifiedSubscribers = new ArrayList();

        try
        {
            boolean isDebugEnable = logcat.isDebugEnabled();

            con = timelyOpConPool.get();

            short policyUpId = getTunableIndex(con, "upVlinkId", false);
            short policyDownId = getTunableIndex(con, "downVlinkId", false);
            short giaddrTunableIndex = getPropertyIndex(con, "giaddr", false);
            short policy = -1;

            StringBuffer strBuff = null;
            DataRepository.SubscriberData subsData = null;
            String domainName = null;
            String tunableName = null;

            Integer[] currentVlinkValues;
            int channelArrIndex = 0;
            boolean toStop;

            // Local copy, so the page size stays fixed for this whole call.
            final int lclMaxSubscriberSearchSize = maxSubscriberSearchSize;
            String iter = "", subsName = null;

            final HashMap modifiedSubscribersMap = new HashMap();
            int numOfRetreiveSubs = 0;
            final Logger lclLogCat = logcat;

            for (int i = 0; i < removedVlinks.length; i++)
            {
                toStop = false;
                numOfRetreiveSubs = 0;

                if (isDebugEnable)
                {
                    strBuff = new StringBuffer();
                    strBuff.append("Remove vlink " + Arrays.toString(removedVlinks[i].getRemovedChannelIndexes()));
                    strBuff.append(", " + (removedVlinks[i].isUpstreamDirection() ? policyUpId : policyDownId));
                    strBuff.append(", giaddrTunableIndex " + giaddrTunableIndex);
                    strBuff.append(", customProperty " + customProperty);

                    lclLogCat.info(strBuff.toString());
                }

                policy = removedVlinks[i].isUpstreamDirection() ? policyUpId : policyDownId;

                // A negative index means the tunable or property is not defined. That vlink is
                // skipped but the commit below still runs.
                if (policy >= 0 && giaddrTunableIndex >= 0)
                {
                    currentVlinkValues = removedVlinks[i].getRemovedChannelIndexes();
                    if (currentVlinkValues == null || currentVlinkValues.length < 1)
                    {
                        continue;
                    }

                    for (channelArrIndex = 0; channelArrIndex < currentVlinkValues.length; channelArrIndex++)
                    {
                        //reset the stop flag for the current channel
                        toStop = false;

                        while (!toStop)
                        {
                            //prepare the merged data of new modified subscribers
                            tunableName = getTunableName(policy);

                            rs = con.getSubsDataRelatedToVlinks(lclMaxSubscriberSearchSize,
                                                           giaddrTunableIndex,
                                                           customProperty,
                                                           policy,
                                                           currentVlinkValues[channelArrIndex],
                                                           iter);
                            while (rs.next())
                            {
                                // The domain is taken from the first row ever read and reused for
                                // every subscriber in this call.
                                if (domainName == null)
                                {
                                    domainName = getDomainName(rs.getShort(1));
                                }

                                subsName = rs.getString(2);

                                // A subscriber hit by several vlinks or channels gets one more
                                // tunable name, with value 0, on each hit rather than a new entry.
                                subsData = (DataRepository.SubscriberData)modifiedSubscribersMap.get(subsName);

                                if (subsData == null)
                                {
                                    subsData = new DataRepository.SubscriberData();
                                    subsData.domain = domainName;
                                    subsData.name = subsName;
                                    subsData.tunableNames = new String[] {tunableName};
                                    subsData.tunableValues = new int[] {0};
                                    numOfRetreiveSubs++;

                                    modifiedSubscribers.add(subsData);
                                    modifiedSubscribersMap.put(subsData.name, subsData);
                                }
                                else if (subsData.tunableNames == null)
                                {
                                    subsData.tunableNames = new String[] {tunableName};
                                    subsData.tunableValues = new int[] {0};
                                }
                                else
                                {
                                    subsData.tunableNames =
                                            ArrayUtilities.mergeArrays(subsData.tunableNames, new String[] {tunableName});
                                    subsData.tunableValues =
                                            ArrayUtilities.mergeArrays(subsData.tunableValues, new int[] {0});
                                }
                            }//while (rs.next())

                            rs.close();

                            // Paging goes on only while the count of newly found subscribers
                            // equals the page size exactly. For example, with a page size of 1000,
                            // a count of 1000 asks for another page starting after the last name
                            // seen, and 999 stops.
                            if (numOfRetreiveSubs != lclMaxSubscriberSearchSize)
                            {
                                toStop = true;
                            }
                            else
                            {
                                // The last subscriber name read becomes the position passed to the
                                // next query.
                                iter = subsData.name;
                            }
                        }//while(!toStop)

                        // This runs only after all pages are read, so the reads see the rows
                        // before their tunable is set to 0.
                        con.modifySubscribersVlinkTunable(0,
                                                     giaddrTunableIndex,
                                                     customProperty,
                                                     policy,
                                                     currentVlinkValues[channelArrIndex]);

                    }//for(channelArrIndex=0;channelArrIndex<currentVlinkValues.length;channelArrIndex++)
                }

                // Commits once per removed vlink. An SQLException later leaves earlier vlinks
                // committed and returns the subscribers gathered so far.
                con.commit();
                safeCloseNoPoolReturn(null, null, con, -1);
            }//for (int i = 0; i < removedVlinks.length; i++)
        }
        catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return modifiedSubscribers;
        }
        finally
        {
            safeClose(rs, null, con);
        }

        return modifiedSubscribers;
    }
}
