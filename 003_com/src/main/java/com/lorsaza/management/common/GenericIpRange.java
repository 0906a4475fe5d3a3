package com.lorsaza.management.common;

import java.io.Serializable;

/**
 * A range of IPv4 addresses from lowIP to highIP, both included. The bounds need not fall on a
 * mask boundary; IpRange adds the base and mask form.
 */
public class GenericIpRange implements Serializable {

    protected long lowIP;
    protected long highIP;

    public GenericIpRange() {
    }

    public GenericIpRange(long lowIP, long highIP) {
        this.lowIP = lowIP;
        this.highIP = highIP;
    }

    public long getMinIpAddr() {
        return lowIP;
    }

    public long getMaxIpAddr() {
        return highIP;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof GenericIpRange)) return false;
        GenericIpRange other = (GenericIpRange) obj;
        return other.lowIP == lowIP && other.highIP == highIP;
    }

    public int hashCode() {
        return (int) (lowIP ^ highIP);
    }

    public String toString() {
        return IPUtilities.ipLongToString(lowIP) + '-' + IPUtilities.ipLongToString(highIP);
    }
}
