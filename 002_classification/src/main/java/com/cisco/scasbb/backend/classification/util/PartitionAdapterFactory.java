/*
 * Adapts classification model objects to two views. ItemSet reads the item list of a flavor,
 * protocol, service or zone. Partition reads the item sets held by the matching list object and
 * inverts them into an item-to-set map. Each create method builds its adapter once, bound to the
 * EMF feature that holds the collection, and then returns that same instance for every object of
 * the type. getInversedMapping gets each set's ItemSet view through the enclosing factory's adapt,
 * so the list and set adapters work as a pair.
 */
package com.cisco.scasbb.backend.classification.util;

import com.cisco.scasbb.backend.classification.ClassificationPackage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class PartitionAdapterFactory extends ClassificationAdapterFactory {

    /**
     * One shared factory whose cached adapters serve every model object it adapts.
     */
    public static final PartitionAdapterFactory INSTANCE = new PartitionAdapterFactory();

    /**
     * Item set adapters, one per set type, each created on first request.
     */
    protected ItemSetAdapter flavorItemSetAdapter;

    protected ItemSetAdapter zoneItemSetAdapter;

    protected ItemSetAdapter protocolItemSetAdapter;

    protected ItemSetAdapter serviceItemSetAdapter;

    /**
     * Partition adapters, one per list type, also created once each.
     */
    protected PartitionAdapter flavorListPartitionAdapter;

    protected PartitionAdapter zoneListPartitionAdapter;
    
    protected PartitionAdapter protocolListPartitionAdapter;

    protected PartitionAdapter serviceListPartitionAdapter;

    public PartitionAdapterFactory() {
        super();
    }

    @Override
    public Adapter createFlavorListAdapter() {
        // A flavor list is partitioned into its flavors.
        if (flavorListPartitionAdapter == null) {
            flavorListPartitionAdapter = new PartitionAdapter(ClassificationPackage.eINSTANCE.getFlavorList_Flavors());
        }
        return flavorListPartitionAdapter;
    }

    @Override
    public Adapter createFlavorAdapter() {
        // A flavor's items are its flavor items, which the flavor list's inverse map then points
        // back to the flavor.
        if (flavorItemSetAdapter == null) {
            flavorItemSetAdapter = new ItemSetAdapter(ClassificationPackage.eINSTANCE.getFlavor_FlavorItems());
        }
        return flavorItemSetAdapter;
    }

    @Override
    public Adapter createProtocolAdapter() {
        if (protocolItemSetAdapter == null) {
            protocolItemSetAdapter = new ItemSetAdapter(ClassificationPackage.eINSTANCE.getProtocol_ProtocolElements());
        }
        return protocolItemSetAdapter;
    }

    @Override
    public Adapter createProtocolListAdapter() {
        if (protocolListPartitionAdapter == null) {
            protocolListPartitionAdapter = new PartitionAdapter(ClassificationPackage.eINSTANCE.getProtocolList_Protocols());
        }
        return protocolListPartitionAdapter;
    }


    @Override
    public Adapter createServiceAdapter() {
        if (serviceItemSetAdapter == null) {
            serviceItemSetAdapter = new ItemSetAdapter(ClassificationPackage.eINSTANCE.getService_ServiceElements());
        }
        return serviceItemSetAdapter;
    }

    @Override
    public Adapter createServiceListAdapter() {
        if (serviceListPartitionAdapter == null) {
            serviceListPartitionAdapter = new PartitionAdapter(ClassificationPackage.eINSTANCE.getServiceList_Services());
        }
        return serviceListPartitionAdapter;
    }

    @Override
    public Adapter createZoneAdapter() {
        if (zoneItemSetAdapter == null) {
            zoneItemSetAdapter = new ItemSetAdapter(ClassificationPackage.eINSTANCE.getZone_ZoneItems());
        }
        return zoneItemSetAdapter;
    }

    @Override
    public Adapter createZoneListAdapter() {
        if (zoneListPartitionAdapter == null) {
            zoneListPartitionAdapter = new PartitionAdapter(ClassificationPackage.eINSTANCE.getZoneList_Zones());
        }
        return zoneListPartitionAdapter;
    }

    /**
     * Holds only the feature, so one instance can be attached to many objects. The adapted object
     * is passed to getItems rather than read from the adapter's target.
     */
    class ItemSetAdapter extends AdapterImpl implements ItemSet {

        EStructuralFeature itemsFeature;

        /**
         * 
         * @param feature
         *            feature holding the collection of items for an adapted EObject
         */
        public ItemSetAdapter(EStructuralFeature feature) {
            this.itemsFeature = feature;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.emf.common.notify.impl.AdapterImpl#isAdapterForType(java.lang.Object)
         */
        public boolean isAdapterForType(Object type) {
            // Claims only the ItemSet type; any other type key returns false.
            if (type == ItemSet.class) {
                return true;
            }
            return false;
        }

        public List getItems(EObject itemSet) {
            // The feature value is cast to List, so the feature must be many-valued.
            return (List) itemSet.eGet(itemsFeature);
        }
    }

    
    /**
     * Like ItemSetAdapter, it keeps only the feature that lists the item sets and takes the
     * partition object as an argument.
     */
    class PartitionAdapter extends AdapterImpl implements Partition {

        EStructuralFeature itemSetsFeature;

        public PartitionAdapter(EStructuralFeature feature) {
            this.itemSetsFeature = feature;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.emf.common.notify.impl.AdapterImpl#isAdapterForType(java.lang.Object)
         */
        public boolean isAdapterForType(Object type) {
            if (type == Partition.class) {
                return true;
            }
            return false;
        }

        public Collection getItemSets(EObject partition) {
            return (Collection) partition.eGet(itemSetsFeature);
        }

        /**
         * Walks each item set, adapts it to ItemSet and maps every item to its set object. An item
         * found in two sets ends up mapped to the later one, because put overwrites. An empty
         * partition gives an empty map.
         */
        public Map getInversedMapping(EObject partition) {
            Collection itemSets = getItemSets(partition);
            Map itemToItemSetMap = new HashMap();
            Iterator setsIter = itemSets.iterator();
            while (setsIter.hasNext()) {
                EObject eObject = (EObject) setsIter.next();
                // The cast assumes adapt returns an ItemSet for every contained set object.
                ItemSet itemSet = (ItemSet) adapt(eObject, ItemSet.class);
                Iterator itemsIter = itemSet.getItems(eObject).iterator();
                while (itemsIter.hasNext()) {
                    itemToItemSetMap.put(itemsIter.next(), eObject);
                }
            }
            return itemToItemSetMap;
        }

    }

}
