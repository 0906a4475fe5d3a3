package com.lorsaza.management.common;

import java.io.Serializable;

/**
 * An IP range with the expiration time of its lease.
 */
public class IpRangeAndExpirationTime implements Serializable {

    private IpRange ipRange;
    private long expirationTime;

    /**
     * A range given without a lease gets -1, which the repository stores as no lease.
     */
    public IpRangeAndExpirationTime(IpRange ipRange) {
        this(ipRange, -1);
    }

    public IpRangeAndExpirationTime(IpRange ipRange, long expirationTime) {
        this.ipRange = ipRange;
        this.expirationTime = expirationTime;
    }

    public IpRange getIpRange() {
        return ipRange;
    }

    public long getExpirationTime() {
        return expirationTime;
    }
}
