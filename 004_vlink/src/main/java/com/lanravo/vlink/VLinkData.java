/*
 * Gathers one device's vlinks, keyed by name in insertion order, along with its bandwidth factors
 * and three giaddr lists (current, added and removed). insertVlink writes the status onto the
 * vlink before storing it, and a vlink with the same name replaces the earlier one. DeviceIndices
 * carries one device record and turns its comma separated giaddr and dotted IP into an array and a
 * number. DeviceVLinks keeps its legacy channels in a list and its wideband channels by name;
 * addChannel picks the collection by type, and getRemovedChannelIndexes combines the vlink's
 * status with each channel's.
 */
package com.lanravo.vlink;

import com.lanravo.vlink.device.DeviceChannelData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

/**
 * The vlinks of one device (a CMTS), each with its channels, and the giaddr (relay agent IP)
 * values of the device. The status of each vlink and channel tells what changed:
 * STATUS_ADDED, STATUS_MODIFIED, STATUS_DELETED, or STATUS_FREE for an index that is no longer
 * in use.
 */
public class VLinkData {

    /**
     * These status codes are shared by vlinks and channels, and both isDeleted methods treat
     * STATUS_FREE like STATUS_DELETED.
     */
    public static final short STATUS_NONE = 0;
    public static final short STATUS_ADDED = 1;
    public static final short STATUS_DELETED = 2;
    public static final short STATUS_MODIFIED = 3;
    public static final short STATUS_FREE = 4;

    /**
     * Only DIRECTION_UP counts as upstream in isUpstreamDirection; any other value reads as
     * downstream.
     */
    public static final short DIRECTION_UP = 0;
    public static final short DIRECTION_DOWN = 1;

    private String deviceName;
    private int deviceIndex;
    private short upBwFactor;
    private short downBwFactor;
    private ArrayList giaddrs = new ArrayList();
    /**
     * Added and removed giaddr changes are kept apart from the full list, and the add methods
     * append without checking for duplicates.
     */
    private ArrayList addedGiaddrChanges = new ArrayList();
    private ArrayList removedGiaddrChanges = new ArrayList();
    /**
     * The LinkedHashMap keeps vlinks in first-insertion order, which getAllVlinks returns.
     */
    private LinkedHashMap vlinks = new LinkedHashMap();

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public void setUpBwFactor(short upBwFactor) {
        this.upBwFactor = upBwFactor;
    }

    public void setDownBwFactor(short downBwFactor) {
        this.downBwFactor = downBwFactor;
    }

    public void addGiaddr(String giaddr) {
        giaddrs.add(giaddr);
    }

    public void addAddGiaddrChange(String giaddr) {
        addedGiaddrChanges.add(giaddr);
    }

    public void addRemovedGiaddrChange(String giaddr) {
        removedGiaddrChanges.add(giaddr);
    }

    /**
     * Replacing a vlink of the same name keeps the earlier entry's place in the order, since
     * re-putting a key does not move it in a LinkedHashMap.
     */
    public void insertVlink(DeviceVLinks vlink, short status) {
        vlink.status = status;
        vlinks.put(vlink.getName(), vlink);
    }

    /**
     * Returns null when no vlink has that name.
     */
    public DeviceVLinks getVlinkByName(String name) {
        return (DeviceVLinks) vlinks.get(name);
    }

    public DeviceVLinks[] getAllVlinks() {
        return (DeviceVLinks[]) vlinks.values().toArray(new DeviceVLinks[vlinks.size()]);
    }

    /**
     * A device as the repository keeps it. The giaddr is a comma separated list of the device's
     * giaddr values.
     */
    public static class DeviceIndices {

        private String sceName;
        private String name;
        private String sysName;
        private String giaddr;
        private short upBwFactor;
        private short downBwFactor;
        private String deviceIP;
        private short type;

        public DeviceIndices(String sceName, String name, String sysName, String giaddr, short upBwFactor,
                short downBwFactor, String deviceIP, short type) {
            this.sceName = sceName;
            this.name = name;
            this.sysName = sysName;
            this.giaddr = giaddr;
            this.upBwFactor = upBwFactor;
            this.downBwFactor = downBwFactor;
            this.deviceIP = deviceIP;
            this.type = type;
        }

        public String getSceName() {
            return sceName;
        }

        public String getName() {
            return name;
        }

        public String getSysName() {
            return sysName;
        }

        public String getGiaddr() {
            return giaddr;
        }

        public String[] getGiaddrArray() {
            if (giaddr == null || giaddr.length() == 0) return new String[0];
            return giaddr.split(",");
        }

        public short getUpBwFactor() {
            return upBwFactor;
        }

        public short getDownBwFactor() {
            return downBwFactor;
        }

        public String getDeviceIP() {
            return deviceIP;
        }

        public long getDeviceIPAsLong() {
            long ip = 0;
            String[] bytes = deviceIP.split("\\.");
            for (int i = 0; i < bytes.length; i++) ip = (ip << 8) + Long.parseLong(bytes[i]);
            return ip;
        }

        /**
         * How the device was created, e.g. statically or dynamically.
         */
        public short getType() {
            return type;
        }

        public boolean isLogAll() {
            // The logger's level is read on every call, so this follows runtime changes to the
            // debug setting.
            return Logger.getLogger("com.lanravo.vlink.VLinkMngrMBean").isDebugEnabled();
        }
    }

    /**
     * A vlink of a device in one direction, with its legacy channels (the first is the primary
     * one) and its wideband channels by name.
     */
    public static class DeviceVLinks {

        private String name;
        private short direction;
        private long ifSpeed;
        private int ifIndex;
        private int parentId;
        private int deviceIndex;
        private int vlinkIndex;
        /**
         * Left package-private so that VLinkData.insertVlink can set it; there is no setter.
         */
        short status = STATUS_NONE;
        private ArrayList legacyChannels = new ArrayList();
        /**
         * Keyed by channel name, so a later wideband channel with the same name replaces the
         * earlier one.
         */
        private HashMap<String, DeviceChannel> wideBandChannels = new HashMap<String, DeviceChannel>();

        public DeviceVLinks(String name, short direction, int vlinkIndex) {
            this.name = name;
            this.direction = direction;
            this.vlinkIndex = vlinkIndex;
        }

        public DeviceVLinks(String name, short direction, long ifSpeed, int ifIndex, int parentId, int deviceIndex,
                int vlinkIndex) {
            this(name, direction, vlinkIndex);
            this.ifSpeed = ifSpeed;
            this.ifIndex = ifIndex;
            this.parentId = parentId;
            this.deviceIndex = deviceIndex;
        }

        public String getName() {
            return name;
        }

        public short getDirection() {
            return direction;
        }

        public boolean isUpstreamDirection() {
            return direction == DIRECTION_UP;
        }

        public String getDirectionAsString() {
            return isUpstreamDirection() ? "upstream" : "downstream";
        }

        public long getIfSpeed() {
            return ifSpeed;
        }

        public int getIfIndex() {
            return ifIndex;
        }

        public int getParentId() {
            return parentId;
        }

        public int getDeviceIndex() {
            return deviceIndex;
        }

        public int getVlinkIndex() {
            return vlinkIndex;
        }

        /**
         * The primary channel's index is the vlink's parent id.
         */
        public void setPrimaryChannelId(int channelId) {
            parentId = channelId;
        }

        /**
         * Appends to the legacy list whatever the channel's type, unlike addChannel.
         */
        public void addLegacyChannel(DeviceChannel channel) {
            legacyChannels.add(channel);
        }

        public void addChannel(DeviceChannel channel) {
            // A type other than the legacy one, such as wideband, goes to the map by name.
            if (DeviceChannelData.isLegacyChannel(channel.getType())) {
                legacyChannels.add(channel);
            } else {
                wideBandChannels.put(channel.getName(), channel);
            }
        }

        public DeviceChannel[] getLegacyChannels() {
            return (DeviceChannel[]) legacyChannels.toArray(new DeviceChannel[legacyChannels.size()]);
        }

        /**
         * Returns the live map, so a caller's changes alter this vlink.
         */
        public HashMap<String, DeviceChannel> getWideBandChannel() {
            return wideBandChannels;
        }

        /**
         * The indexes of the channels deleted from this vlink; all of them if the vlink is deleted.
         */
        public Integer[] getRemovedChannelIndexes() {
            // Legacy channels come first, then wideband ones in map order. For a deleted vlink
            // every index is reported; otherwise only channels that are themselves deleted or free
            // are. For example, a vlink with status none and channels 3 (deleted) and 5 (added)
            // gives [3].
            ArrayList indexes = new ArrayList();
            ArrayList channels = new ArrayList(legacyChannels);
            channels.addAll(wideBandChannels.values());
            for (Iterator iter = channels.iterator(); iter.hasNext();) {
                DeviceChannel channel = (DeviceChannel) iter.next();
                if (isDeleted() || channel.isDeleted()) indexes.add(Integer.valueOf(channel.getChannelIndex()));
            }
            return (Integer[]) indexes.toArray(new Integer[indexes.size()]);
        }

        public boolean isAdded() {
            return status == STATUS_ADDED;
        }

        public boolean isModified() {
            return status == STATUS_MODIFIED;
        }

        public boolean isDeleted() {
            return status == STATUS_DELETED || status == STATUS_FREE;
        }

        public String toString() {
            return name + " (" + getDirectionAsString() + ", index " + vlinkIndex + ", device " + deviceIndex + ')';
        }
    }
}
