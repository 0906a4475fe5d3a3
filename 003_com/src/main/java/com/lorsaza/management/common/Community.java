package com.lorsaza.management.common;

import java.io.Serializable;

/**
 * A BGP community in a VPN. The community value is 32 bits, shown as "as:number".
 */
public class Community implements Serializable {

    private long community;
    private String vpn;

    public Community(long community, String vpn) {
        this.community = community;
        this.vpn = vpn;
    }

    public long getCommunity() {
        return community;
    }

    public String getVpn() {
        return vpn;
    }

    public String getCommunityAsString() {
        return (community >>> 16) + ":" + (community & 0xFFFF);
    }
}
