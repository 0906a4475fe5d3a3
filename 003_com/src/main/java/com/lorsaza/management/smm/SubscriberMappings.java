/*
 * Parses a subscriber's mapping strings once, in the constructor, into three groups: plain IP
 * ranges (IPv4 and IPv6 together), ranges tunneled inside a VPN, and VPN communities. A group's
 * array stays null when no mapping fell into it. Call the getters that derive parallel arrays from
 * a group only when that group's own getter returns non-null. Within a group, entries keep the
 * input order, so index i of getIPs, getSigbits and getIPV6Prefix describes the same range.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.common.Community;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.TunneledIpRange;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The network IDs of a subscriber, given as strings with a type each:
 * <br> 0 - an IPv4 address or range "a.b.c.d[/bits]", or "a.b.c.d[/bits]@vpn" inside a VPN
 * <br> 1 - a whole VPN, by its name
 * <br> 2 - a community of a VPN, "as:number@vpn"
 * <br> 3 - an IPv6 prefix "address/prefix"
 * <br>A types array of one element gives every mapping that type.
 */
public class SubscriberMappings implements Serializable {

    /**
     * One-element type arrays that, by the constructor's rule, give every mapping the same type.
     */
    public static final short[] ALL_IP_MAPPINGS = {0};
    public static final short[] ALL_TYPE_VPN = {1};
    public static final short[] ALL_IPV6_MAPPINGS = {3};

    private IpRange[] ipRanges;
    private TunneledIpRange[] tunneledIpRanges;
    private Community[] communities;

    public SubscriberMappings(String[] mappings, short[] mappingTypes) throws NumberFormatException {
        ArrayList ranges = new ArrayList();
        ArrayList tunneled = new ArrayList();
        ArrayList comms = new ArrayList();
        for (int i = 0; i < mappings.length; i++) {
            // A one-element types array applies to all mappings; otherwise a types array shorter
            // than mappings throws ArrayIndexOutOfBoundsException.
            short type = mappingTypes.length == 1 ? mappingTypes[0] : mappingTypes[i];
            String mapping = mappings[i];
            switch (type) {
            case 0:
                if (mapping.indexOf('@') >= 0) {
                    tunneled.add(IPUtilities.parseToTunneledIpRange(mapping));
                } else {
                    ranges.add(IPUtilities.parseToRange(mapping));
                }
                break;
            case 1:
                // A whole VPN becomes a tunneled entry built from its name alone.
                tunneled.add(new TunneledIpRange(mapping));
                break;
            case 2:
                int at = mapping.indexOf('@');
                int colon = mapping.indexOf(':');
                // Packs the numbers as high and low 16-bit parts: "100:5@v" gives (100 << 16) + 5
                // = 6553605 in VPN "v". Without ':' or '@', substring throws
                // StringIndexOutOfBoundsException.
                long community = (Long.parseLong(mapping.substring(0, colon)) << 16) + Long.parseLong(mapping.substring(colon + 1, at));
                comms.add(new Community(community, mapping.substring(at + 1)));
                break;
            case 3:
                // IPv6 prefixes share the ranges list with IPv4, told apart later by
                // getIPV6Prefix.
                ranges.add(IPUtilities.parseIPV6ToRange(mapping));
                break;
            default:
                // An unknown type aborts the whole construction, so no partial object results.
                throw new NumberFormatException("unknown mapping type " + type + " of " + mapping);
            }
        }
        // Empty groups stay null rather than becoming zero-length arrays.
        if (ranges.size() > 0) ipRanges = (IpRange[]) ranges.toArray(new IpRange[ranges.size()]);
        if (tunneled.size() > 0) tunneledIpRanges = (TunneledIpRange[]) tunneled.toArray(new TunneledIpRange[tunneled.size()]);
        if (comms.size() > 0) communities = (Community[]) comms.toArray(new Community[comms.size()]);
    }

    /**
     * Returns null when there are no IP ranges, as do the other group getters.
     */
    public IpRange[] getIpRanges() {
        return ipRanges;
    }

    public long[] getIPs() {
        long[] ips = new long[ipRanges.length];
        for (int i = 0; i < ips.length; i++) ips[i] = ipRanges[i].getIpAddr();
        return ips;
    }

    /**
     * IPv6 prefixes have 0 significant bits.
     */
    public int[] getSigbits() {
        int[] sigbits = new int[ipRanges.length];
        for (int i = 0; i < sigbits.length; i++) {
            // An IPv4 /24 range yields 24 here, while any IPv6 prefix yields 0.
            sigbits[i] = ipRanges[i].getIPV6Prefix() < 0 ? ipRanges[i].getNumOfSignificantBits() : 0;
        }
        return sigbits;
    }

    /**
     * IPv4 ranges have prefix -1.
     */
    public short[] getIPV6Prefix() {
        short[] prefix = new short[ipRanges.length];
        for (int i = 0; i < prefix.length; i++) prefix[i] = ipRanges[i].getIPV6Prefix();
        return prefix;
    }

    /**
     * The number of IPv6 prefixes.
     */
    public short getPrefixCount() {
        short count = 0;
        for (int i = 0; i < ipRanges.length; i++) {
            // Counts the entries whose prefix is non-negative, which marks an IPv6 prefix.
            if (ipRanges[i].getIPV6Prefix() >= 0) count++;
        }
        return count;
    }

    public TunneledIpRange[] getTunneledIpRanges() {
        return tunneledIpRanges;
    }

    public long[] getTunneledIPs() {
        long[] ips = new long[tunneledIpRanges.length];
        // Takes each address from the range inside the tunneled entry; getTunnneledSigbits,
        // getTunneledVpns and getCommunitiesOfTunneledIps use the same index.
        for (int i = 0; i < ips.length; i++) ips[i] = tunneledIpRanges[i].getIpRange().getIpAddr();
        return ips;
    }

    public int[] getTunnneledSigbits() {
        int[] sigbits = new int[tunneledIpRanges.length];
        for (int i = 0; i < sigbits.length; i++) sigbits[i] = tunneledIpRanges[i].getIpRange().getNumOfSignificantBits();
        return sigbits;
    }

    public String[] getTunneledVpns() {
        String[] vpns = new String[tunneledIpRanges.length];
        for (int i = 0; i < vpns.length; i++) vpns[i] = tunneledIpRanges[i].getVpn();
        return vpns;
    }

    /**
     * -1 for a tunneled range tied to no community.
     */
    public long[] getCommunitiesOfTunneledIps() {
        long[] comms = new long[tunneledIpRanges.length];
        for (int i = 0; i < comms.length; i++) {
            Community community = tunneledIpRanges[i].getCommunity();
            comms[i] = community == null ? -1 : community.getCommunity();
        }
        return comms;
    }

    public Community[] getCommunities() {
        return communities;
    }

    public long[] getCommunitiesAsLongArray() {
        // Index i matches getCommunityVpns, so each value pairs with its VPN as parsed.
        long[] comms = new long[communities.length];
        for (int i = 0; i < comms.length; i++) comms[i] = communities[i].getCommunity();
        return comms;
    }

    public String[] getCommunityVpns() {
        String[] vpns = new String[communities.length];
        for (int i = 0; i < vpns.length; i++) vpns[i] = communities[i].getVpn();
        return vpns;
    }
}
