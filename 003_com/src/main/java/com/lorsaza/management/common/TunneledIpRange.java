package com.lorsaza.management.common;

import java.io.Serializable;

/**
 * An IP range inside a VPN, optionally tied to a community of that VPN. A VPN name alone stands
 * for the whole VPN, the range 0.0.0.0/0.
 */
public class TunneledIpRange implements Serializable {

    private IpRange ipRange;
    private String vpn;
    private Community community;

    public TunneledIpRange(String vpn) {
        this(IpRange.createFromSignificantBits(0, (byte) 0), vpn);
    }

    public TunneledIpRange(IpRange ipRange, String vpn) {
        this.ipRange = ipRange;
        this.vpn = vpn;
    }

    public TunneledIpRange(IpRange ipRange, Community community) {
        this(ipRange, community.getVpn());
        this.community = community;
    }

    public IpRange getIpRange() {
        return ipRange;
    }

    public String getVpn() {
        return vpn;
    }

    public Community getCommunity() {
        return community;
    }
}
