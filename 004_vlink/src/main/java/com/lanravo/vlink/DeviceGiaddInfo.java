package com.lanravo.vlink;

import java.util.HashSet;

/**
 * The giaddr (relay agent IP) values of a device, as the VLink manager hands them to a LEG.
 */
public class DeviceGiaddInfo {

    private String deviceName;
    private HashSet giaddrSet;

    public DeviceGiaddInfo(String deviceName, HashSet giaddrSet) {
        this.deviceName = deviceName;
        this.giaddrSet = giaddrSet;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public HashSet getGiaddrSet() {
        return giaddrSet;
    }
}
