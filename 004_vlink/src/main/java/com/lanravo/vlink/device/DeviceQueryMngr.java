package com.lanravo.vlink.device;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * Queries the devices by SNMP. A device's query is complete once the device answers it; its
 * observer then stands for the device until the next query. The devices whose bonding groups are
 * to be learnt wait in the dynamic BG list.
 */
public class DeviceQueryMngr {

    private static Logger logcat = Logger.getLogger(DeviceQueryMngr.class);

    private static DeviceQueryMngr instance = new DeviceQueryMngr();

    private HashSet dynamicBGList = new HashSet();

    /**
     * Device IP address to the observer of its completed query.
     */
    private HashMap queries = new HashMap();

    public static DeviceQueryMngr getInstance() {
        return instance;
    }

    /**
     * Queries the device again. A full query is one asked for by a user; the other kind follows
     * the dynamic BG list.
     */
    public void startQuery(String deviceName, boolean isFullQuery) {
        DeviceData device = DeviceContainer.getInstance().getDevice(deviceName);
        if (device == null) {
            logcat.warn("Cannot query the unknown device " + deviceName);
            return;
        }
        logcat.info("Querying device " + deviceName + (isFullQuery ? "" : " for its bonding groups"));
        try {
            DeviceQueryObserver observer = new DeviceQueryObserver(device);
            if (observer.query()) {
                DeviceQueryObserver previous;
                synchronized (this) {
                    previous = (DeviceQueryObserver) queries.put(device.getDeviceIp(), observer);
                }
                if (previous != null) {
                    previous.getSnmp().close();
                }
            } else {
                observer.getSnmp().close();
            }
        } catch (IOException e) {
            logcat.error("Failed to query device " + deviceName, e);
        }
    }

    /**
     * The observer of the device's completed query, or null.
     */
    public synchronized DeviceQueryObserver getQueryObserver(String deviceIp) {
        return (DeviceQueryObserver) queries.get(deviceIp);
    }

    /**
     * Ends the device's query; the device has to be queried again.
     */
    public synchronized void removeQuery(String deviceIp) {
        queries.remove(deviceIp);
    }

    public synchronized boolean dynamicBGListContains(String deviceIp) {
        return dynamicBGList.contains(deviceIp);
    }

    public synchronized void addDeviceForDynamicBG(String deviceIp) {
        dynamicBGList.add(deviceIp);
    }

    public synchronized void removeDeviceFromDynamicBG(String deviceIp) {
        dynamicBGList.remove(deviceIp);
    }
}
