package com.lanravo.vlink.device;

/**
 * A device (CMTS) of the VLink manager: its name and IP address, and how it answers SNMP.
 */
public class DeviceData {

    private String name;
    private String deviceIp;
    private String snmpCommunity;
    private int snmpPort;
    private boolean enableDynamicBG;

    public DeviceData(String name, String deviceIp, String snmpCommunity, int snmpPort, boolean enableDynamicBG) {
        this.name = name;
        this.deviceIp = deviceIp;
        this.snmpCommunity = snmpCommunity;
        this.snmpPort = snmpPort;
        this.enableDynamicBG = enableDynamicBG;
    }

    public String getName() {
        return name;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public String getSnmpCommunity() {
        return snmpCommunity;
    }

    public int getSnmpPort() {
        return snmpPort;
    }

    /**
     * The giaddr values by which subscribers are related to the device: its IP address.
     */
    public String[] GetDeviceAliases() {
        return new String[] {deviceIp};
    }

    /**
     * Whether the bonding groups of the device are learnt when a subscriber's has no mapping.
     */
    public boolean isEnableDynamicBG() {
        return enableDynamicBG;
    }
}
