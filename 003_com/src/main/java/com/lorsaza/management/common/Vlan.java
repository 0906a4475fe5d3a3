package com.lorsaza.management.common;

import java.io.Serializable;

/**
 * A VLAN mapping of a VPN, identified by its tunnel ID.
 */
public class Vlan implements Serializable {

    private int tunnelId;

    public Vlan(int tunnelId) {
        this.tunnelId = tunnelId;
    }

    public int getTunnelId() {
        return tunnelId;
    }
}
