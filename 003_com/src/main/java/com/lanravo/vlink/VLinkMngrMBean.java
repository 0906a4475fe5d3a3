package com.lanravo.vlink;

import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceDoesNotExistException;
import com.lanravo.vlink.device.DeviceQueryMngr;
import com.lanravo.vlink.sce.SceContainer;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.snmp.cable.SNMPQueryBrowserContainer;
import com.lorsaza.management.framework.snmp.cable.SnmpQueryBrowser;
import com.lorsaza.management.leg.LegUtils;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The VLink manager (SMM:name=VLinkMngr): the devices (CMTSs) of its configuration file vlink.cfg,
 * one [Device.name] section each with the device's ip, its sce_name, the snmp_community and
 * snmp_port it answers SNMP on (public and 161 by default) and enable_dynamic_bg, and the SCEs
 * they belong to. The LEGs register with it; it queries the devices by SNMP for them.
 * <p>
 * The allocation of vlinks to the devices' channels and bonding groups is not here.
 */
public class VLinkMngrMBean extends ExtendedMBean {

    private static Logger logcat = Logger.getLogger(VLinkMngrMBean.class);

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static final String CONF_FILE = "vlink.cfg";
    private static final String DEVICE_SECTION_PREFIX = "Device.";

    private ArrayList legs = new ArrayList();

    /**
     * The user log category of the VLink manager.
     */
    public static String getCategory() {
        return "VLink Manager";
    }

    /**
     * Reads the devices of the configuration file.
     */
    public void startMBean() {
        super.startMBean();
        CompleteConfFile cfg;
        try {
            cfg = LegUtils.loadConfigFile(CONF_FILE, true);
        } catch (IllegalArgumentException ex) {
            logcat.error(ex.getMessage());
            return;
        }
        CompleteConfFile.Section[] sections = cfg.getSections(SMCompleteConf.getSectionsFilter(DEVICE_SECTION_PREFIX));
        for (int i = 0; i < sections.length; i++) {
            String section = sections[i].getName();
            String ip = cfg.getProperty(section, "ip");
            String sceName = cfg.getProperty(section, "sce_name");
            if (ip == null || sceName == null) {
                logcat.error("[" + section + "] in " + CONF_FILE + " needs ip and sce_name");
                continue;
            }
            DeviceData device = new DeviceData(section.substring(DEVICE_SECTION_PREFIX.length()), ip,
                    cfg.getStringParam(section, "snmp_community", "public"), cfg.getIntParam(section, "snmp_port", 161),
                    cfg.getBooleanParam(section, "enable_dynamic_bg", false));
            DeviceContainer.getInstance().addDevice(device);
            SceContainer.getInstance().addSceObject(sceName).addDevice(device);
            logcat.info("Device " + device.getName() + " (" + ip + ") of SCE " + sceName);
        }
    }

    public void registerToVLM(VLMLEGInterface leg) {
        logcat.info("Registering LEG " + leg);
        legs.add(leg);
    }

    /**
     * The MAC addresses of the cable modems registered on the device, or null when the device does
     * not answer.
     */
    public String[] getCableMacs(String deviceName) throws DeviceDoesNotExistException {
        SnmpQueryBrowser queryBrowser = SNMPQueryBrowserContainer.getInstance().getSnmpQueryBrowser(getDeviceIP(deviceName));
        if (queryBrowser == null) {
            logcat.warn("Device " + deviceName + " cannot be queried for its cable modems");
            return null;
        }
        return queryBrowser.getCableMacs();
    }

    public String getDeviceIP(String deviceName) throws DeviceDoesNotExistException {
        DeviceData device = DeviceContainer.getInstance().getDevice(deviceName);
        if (device == null) {
            throw new DeviceDoesNotExistException("Device " + deviceName + " does not exists.");
        }
        return device.getDeviceIp();
    }

    public void startQueryOnDevice(String[] deviceNames) {
        for (int i = 0; i < deviceNames.length; i++) {
            DeviceQueryMngr.getInstance().startQuery(deviceNames[i], true);
        }
    }
}
