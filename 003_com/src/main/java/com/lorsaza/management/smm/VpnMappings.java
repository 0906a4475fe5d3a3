package com.lorsaza.management.smm;

import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.Vlan;

import java.io.Serializable;

/**
 * The network IDs of a VPN: either VLAN tunnel IDs, given as strings of type 0, or MPLS/VPN BGP
 * labels. A types array of one element gives every mapping that type.
 */
public class VpnMappings implements Serializable {

    public static final short[] ALL_VLAN_MAPPINGS = {0};

    private Vlan[] vlans;
    private BgpLabel[] bgpLabels;

    public VpnMappings(String[] mappings, short[] mappingTypes) throws NumberFormatException {
        vlans = new Vlan[mappings.length];
        for (int i = 0; i < mappings.length; i++) {
            short type = mappingTypes.length == 1 ? mappingTypes[0] : mappingTypes[i];
            if (type != 0) {
                throw new NumberFormatException("unknown VPN mapping type " + type + " of " + mappings[i]);
            }
            vlans[i] = new Vlan(Integer.parseInt(mappings[i].trim()));
        }
    }

    public VpnMappings(BgpLabel[] bgpLabels) {
        this.bgpLabels = bgpLabels;
    }

    /**
     * Null for an MPLS/VPN.
     */
    public Vlan[] getVlans() {
        return vlans;
    }

    public int[] getTunnelIDs() {
        int[] ids = new int[vlans.length];
        for (int i = 0; i < ids.length; i++) ids[i] = vlans[i].getTunnelId();
        return ids;
    }

    public BgpLabel[] getBgpLabels() {
        return bgpLabels;
    }
}
