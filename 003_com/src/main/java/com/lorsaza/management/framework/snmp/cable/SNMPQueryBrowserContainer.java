package com.lorsaza.management.framework.snmp.cable;

import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceQueryMngr;
import com.lanravo.vlink.device.DeviceQueryObserver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The SNMP query browsers of the devices, by device IP address. A device has one once its query
 * (DeviceQueryMngr) is complete; a device without one is queried when its browser is asked for.
 */
public class SNMPQueryBrowserContainer {

    private static Logger logcat = Logger.getLogger(SNMPQueryBrowserContainer.class);

    private static SNMPQueryBrowserContainer instance = new SNMPQueryBrowserContainer();

    private HashMap<String, SnmpQueryBrowser> browsers = new HashMap<String, SnmpQueryBrowser>();

    /** The observer each browser was made with, by device IP address. */
    private HashMap<String, DeviceQueryObserver> observers = new HashMap<String, DeviceQueryObserver>();

    public static SNMPQueryBrowserContainer getInstance() {
        return instance;
    }

    /**
     * The browser of the device's latest completed query, or null when the device does not answer
     * its query or is not known.
     */
    public synchronized SnmpQueryBrowser getSnmpQueryBrowser(String deviceIp) {
        DeviceQueryMngr queryMngr = DeviceQueryMngr.getInstance();
        DeviceQueryObserver observer = queryMngr.getQueryObserver(deviceIp);
        if (observer == null) {
            String deviceName = DeviceContainer.getInstance().getDeviceName(deviceIp);
            if (deviceName == null) {
                return null;
            }
            queryMngr.startQuery(deviceName, true);
            observer = queryMngr.getQueryObserver(deviceIp);
            if (observer == null) {
                return null;
            }
        }
        if (observer != observers.get(deviceIp)) {
            SnmpQueryBrowser old = browsers.get(deviceIp);
            if (old != null) {
                old.stop();
            }
            logcat.info("Creating the SNMP query browser of device " + deviceIp);
            browsers.put(deviceIp, new SnmpQueryBrowser(deviceIp, observer.getTarget(), observer));
            observers.put(deviceIp, observer);
        }
        return browsers.get(deviceIp);
    }

    public synchronized Map<String, SnmpQueryBrowser> getAllDevices() {
        return new HashMap<String, SnmpQueryBrowser>(browsers);
    }

    /**
     * Stops the browsers and ends their devices' queries.
     */
    public synchronized void removeAllDevices() {
        Iterator<String> iter = browsers.keySet().iterator();
        while (iter.hasNext()) {
            String deviceIp = iter.next();
            browsers.get(deviceIp).stop();
            DeviceQueryMngr.getInstance().removeQuery(deviceIp);
        }
        browsers.clear();
        observers.clear();
    }
}
