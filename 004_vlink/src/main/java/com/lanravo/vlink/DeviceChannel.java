/*
 * Holds one channel's indexes, name, type, rates and change status as plain values. The short
 * constructor leaves the type legacy and the status none; the full one chains to it and then sets
 * the rest. The status methods read the same codes as VLinkData, and a freed index counts as
 * deleted.
 */
package com.lanravo.vlink;

import com.lanravo.vlink.device.DeviceChannelData;

/**
 * A channel of a vlink. A legacy channel belongs to its vlink's primary channel (its parent); a
 * wideband channel belongs to the vlink.
 */
public class DeviceChannel {

    private int deviceIndex;
    private int channelIndex;
    private int parentIndex;
    private String name;
    /**
     * The legacy default means a channel built with the short constructor lands in a vlink's
     * legacy list when passed to addChannel.
     */
    private short type = DeviceChannelData.LEGACY_CHANNEL_TYPE;
    private String channelSetIndex;
    private long pir;
    private long cir;
    /**
     * With STATUS_NONE, isAdded, isModified and isDeleted all return false until the full
     * constructor sets another status.
     */
    private short status = VLinkData.STATUS_NONE;

    public DeviceChannel(String name, int channelIndex, int parentIndex) {
        this.name = name;
        this.channelIndex = channelIndex;
        this.parentIndex = parentIndex;
    }

    public DeviceChannel(int deviceIndex, int channelIndex, int parentIndex, String name, short type,
            String channelSetIndex, long pir, long cir, short status) {
        this(name, channelIndex, parentIndex);
        this.deviceIndex = deviceIndex;
        this.type = type;
        this.channelSetIndex = channelSetIndex;
        this.pir = pir;
        this.cir = cir;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    /**
     * The channel and parent indexes are set together; the parent index is read only by toString
     * here.
     */
    public void setChanelIndex(int channelIndex, int parentIndex) {
        this.channelIndex = channelIndex;
        this.parentIndex = parentIndex;
    }

    public short getType() {
        return type;
    }

    public String getChannelSetIndex() {
        return channelSetIndex;
    }

    public long getPir() {
        return pir;
    }

    public long getCir() {
        return cir;
    }

    public boolean isAdded() {
        return status == VLinkData.STATUS_ADDED;
    }

    public boolean isModified() {
        return status == VLinkData.STATUS_MODIFIED;
    }

    /**
     * STATUS_FREE counts as deleted, so DeviceVLinks.getRemovedChannelIndexes also reports a freed
     * channel's index.
     */
    public boolean isDeleted() {
        return status == VLinkData.STATUS_DELETED || status == VLinkData.STATUS_FREE;
    }

    public String toString() {
        return name + " (index " + channelIndex + ", parent " + parentIndex + ", type " + type + ')';
    }
}
