package com.lanravo.vlink.device;

/**
 * Channel types: a legacy (DOCSIS 2) channel, or a wideband (bonded) one.
 */
public class DeviceChannelData {

    public static final short LEGACY_CHANNEL_TYPE = 0;
    public static final short WIDEBAND_CHANNEL_TYPE = 1;

    public static boolean isLegacyChannel(short type) {
        return type == LEGACY_CHANNEL_TYPE;
    }
}
