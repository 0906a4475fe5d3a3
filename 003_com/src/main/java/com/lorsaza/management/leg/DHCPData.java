package com.lorsaza.management.leg;

/**
 * The DHCP data of a login event generator.
 */
public class DHCPData {

    /**
     * The DHCP option by which a login event generator detects a device's wideband channel.
     */
    public static class WbDHCPParam {
    }
}
