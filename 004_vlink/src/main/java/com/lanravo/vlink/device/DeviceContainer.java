package com.lanravo.vlink.device;

import java.util.LinkedHashMap;

/**
 * The devices the VLink manager knows, by name.
 */
public class DeviceContainer {

    private static DeviceContainer instance = new DeviceContainer();

    private LinkedHashMap devices = new LinkedHashMap();

    public static DeviceContainer getInstance() {
        return instance;
    }

    public synchronized void addDevice(DeviceData device) {
        devices.put(device.getName(), device);
    }

    /**
     * Null for a device the manager does not know.
     */
    public synchronized DeviceData getDevice(String name) {
        return (DeviceData) devices.get(name);
    }

    /**
     * The name of the device with the IP address, or null.
     */
    public synchronized String getDeviceName(String deviceIp) {
        for (Object device : devices.values()) {
            if (((DeviceData) device).getDeviceIp().equals(deviceIp)) {
                return ((DeviceData) device).getName();
            }
        }
        return null;
    }
}
