package com.lanravo.vlink.sce;

import com.lanravo.vlink.device.DeviceData;

import java.util.ArrayList;
import java.util.List;

/**
 * An SCE of the VLink manager, with its devices and the vlink ids it leaves out in each direction.
 */
public class SceObject {

    private List<DeviceData> devices = new ArrayList<DeviceData>();
    private List<Integer> ignoreUpVlinkIds = new ArrayList<Integer>();
    private List<Integer> ignoreDownVlinkIds = new ArrayList<Integer>();

    public List<Integer> getIgnoreUpVlinkIds() {
        return ignoreUpVlinkIds;
    }

    public List<Integer> getIgnoreDownVlinkIds() {
        return ignoreDownVlinkIds;
    }

    public void addDevice(DeviceData device) {
        devices.add(device);
    }

    public DeviceData[] getAllDevices() {
        return devices.toArray(new DeviceData[devices.size()]);
    }
}
