package com.lorsaza.management.common;

import java.io.Serializable;

/**
 * An MPLS/VPN mapping: the VPN id (route target) at a PE router, and optionally the label the PE
 * gave the VPN with the BGP address range and route distinguisher it was learned for.
 */
public class BgpLabel implements Comparable, Serializable {

    private long vpnId;
    private long peIp;
    private Integer label;
    private GenericIpRange bgpIpRange;
    private long rd;

    public BgpLabel(long vpnId, long peIp) {
        this(vpnId, peIp, null, 0, 0, 0);
    }

    public BgpLabel(long vpnId, long peIp, Integer label, long lowBgpIp, long highBgpIp, long rd) {
        this.vpnId = vpnId;
        this.peIp = peIp;
        this.label = label;
        this.bgpIpRange = new GenericIpRange(lowBgpIp, highBgpIp);
        this.rd = rd;
    }

    public long getVpnId() {
        return vpnId;
    }

    public long getPEIp() {
        return peIp;
    }

    public Integer getLabel() {
        return label;
    }

    public GenericIpRange getBgpIpRange() {
        return bgpIpRange;
    }

    public long getRD() {
        return rd;
    }

    /**
     * Formats a VPN id as "high:low" of its two 32-bit halves.
     */
    public static String vpnIdToString(long vpnId) {
        return (vpnId >>> 32) + ":" + (vpnId & 0xFFFFFFFFL);
    }

    public String toFormattedString() {
        StringBuilder text = new StringBuilder(vpnIdToString(vpnId)).append('@').append(IPUtilities.ipLongToString(peIp));
        if (label != null) {
            text.append(" label=").append(label).append(" range=").append(bgpIpRange).append(" rd=").append(vpnIdToString(rd));
        }
        return text.toString();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof BgpLabel)) return false;
        return compareTo(obj) == 0;
    }

    public int hashCode() {
        return (int) (peIp ^ vpnId);
    }

    /**
     * Orders by PE, then label (none first), then VPN id, range and route distinguisher.
     */
    public int compareTo(Object obj) {
        BgpLabel other = (BgpLabel) obj;
        if (peIp != other.peIp) return peIp < other.peIp ? -1 : 1;
        if (label == null || other.label == null) {
            if (label != other.label) return label == null ? -1 : 1;
        } else if (!label.equals(other.label)) {
            return label.compareTo(other.label);
        }
        if (vpnId != other.vpnId) return vpnId < other.vpnId ? -1 : 1;
        if (bgpIpRange.lowIP != other.bgpIpRange.lowIP) return bgpIpRange.lowIP < other.bgpIpRange.lowIP ? -1 : 1;
        if (bgpIpRange.highIP != other.bgpIpRange.highIP) return bgpIpRange.highIP < other.bgpIpRange.highIP ? -1 : 1;
        if (rd != other.rd) return rd < other.rd ? -1 : 1;
        return 0;
    }
}
