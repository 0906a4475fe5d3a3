package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.ZoneList;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.newapply.LutEntryFormatAdaptor;
import com.lorsaza.apps.framework.newapply.TreeToMapAdaptor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is used to convert the zone model object to a mapping of zone
 * items vs zone ids.
 */

public class ZonesAdaptor extends TreeToMapAdaptor {

    private ZoneList zoneList;
    private int defaultZoneId = 0;

    protected ZonesAdaptor(ClassificationConfiguration dbClassification) {

	zoneList = dbClassification.getZoneList();
    }

    
    public ZoneList getZones() {

	return zoneList;
    }

    /**
     * The tree runs from the ZoneList to its zones, then to each zone's items. Items are leaves,
     * and any other object also yields null.
     */
    public List getChildren(Object obj) {

	if (obj instanceof ZoneItem) {

	    return null;
	} else if (obj instanceof Zone) {

	    return ((Zone) obj).getZoneItems();
	} else if (obj instanceof ZoneList) {

	    return ((ZoneList) obj).getZones();
	}

	return null;

    }

    public Object getRoot() {

	return getZones();
    }

    public Object getValueFor(Object key) {


	// Only zone items get values; the zone list and zones map to null.
	if (!(key instanceof ZoneItem)) {
	    return null;
	}

	// element 1 of the current path is the zone holding this item
	return new Integer (((Zone) getCurrentPath().get(1)).getIndex());


    }


    public Map getZonesAsMap() { 

	Map ret = getMap();

         
        // The range from address 0 and mask 0 is the key of the default entry.
        IPRange defakey = IPRange.createFromMask(0L, 0L);
        boolean hasDefault = false;
        Iterator itemIter = ret.keySet().iterator();
        // The scan stops at the first item whose range equals the default key. Every key is cast
        // to ZoneItem.
        while(itemIter.hasNext() && hasDefault == false) {
            ZoneItem keyZoneItem = (ZoneItem)itemIter.next();
            if(keyZoneItem.getIpRange().equals(defakey)) {
                hasDefault = true;
            }
        }
    
        if (hasDefault == true) {
            return ret;            
        }
        
        // When no item has the default range, one is added under getDefaultZoneId(). Set that id
        // before calling, or 0 is used. The entry goes into the map returned by getMap().
        ZoneItem defaultItem = ClassificationFactory.eINSTANCE.createZoneItem();
        defaultItem.setIpRange(defakey);
        ret.put(defaultItem, new Integer(getDefaultZoneId()));

            
	return ret;
    }

    /**
     * Get a linear entry format adaptor for ipv6 helper class which
     * returns the ipv6 zone addresses from the zone item list. 
     * 
     * @return the ipv6 entry format adaptor
     */
     public LutEntryFormatAdaptor getZoneEntryFormatAdaptorIpv6() {
        return new LutEntryFormatAdaptor() {
            public Object getFormattedKey(Map.Entry entry) {
                ZoneItem zoneItem = (ZoneItem)entry.getKey();
                IPRange range = zoneItem.getIpRange();
                // Each entry is kept by only one of the two adaptors, so IPv4 ranges give null
                // here.
                if(range.isIPv6())
                    return range;
                return null;
            }
        };
    }
    /**
     * Get a linear entry format adaptor for ipv4 helper class which
     * returns the ipv4 zone addresses from the zone item list. 
     * @return the ipv4 entry format adaptor
     */
    
    public LutEntryFormatAdaptor getZoneEntryFormatAdaptor() {
        return new LutEntryFormatAdaptor() {
            public Object getFormattedKey(Map.Entry entry) {
                ZoneItem zoneItem = (ZoneItem) entry.getKey();
                IPRange  range = zoneItem.getIpRange();
                // This mirrors the IPv6 adaptor, so IPv6 ranges give null here.
                if(!range.isIPv6())
                    return range;
                return null;
            }
        };
    }

    public int getDefaultZoneId() {
	return defaultZoneId;
    }

    public void setDefaultZoneId(int defaultZoneId) {
	this.defaultZoneId = defaultZoneId;
    }

}
