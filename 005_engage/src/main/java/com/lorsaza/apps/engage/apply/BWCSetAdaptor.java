/*
 * Builds a deduplicated set of bandwidth controllers from a policy's packages and gives each
 * distinct one an id. The constructor walks every package and turns its upstream primary BWC, its
 * downstream primary BWC and each of its own BWControllers into a BWCPeer. addBWCPeerToSet keeps a
 * peer only if the comparator finds no equal key, and draws an id from idPool for it. bwcMap
 * (sorted, peer to id) and bwcList (first-seen order) are read through unmodifiable views.
 * createBwcPkgIdxToSetIdxMap later uses bwcMap to translate a package's BWC positions into set
 * ids.
 */
package com.lorsaza.apps.engage.apply;

import com.lorsaza.apps.engage.EngageSMLConfiguration;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.foundations.IDPool;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Category;

/**
 * This class holds BWC set, and provides an index to each BWC object.
 * Actually, the index is not a property of a BWC. It is used only for
 * creating the subscriber file.
 * 
 */

public class BWCSetAdaptor {
    
    private static final Category logcat = 
            Category.getInstance(BWCSetAdaptor.class);

    /**
     * Upper bound on distinct peers; it also sizes idPool, so the set cannot hand out more ids
     * than this.
     */
    public static final int MAX_NUMBER_BWC =
            EngageSMLConfiguration.getMaxBWC();
    
    private final IDPool idPool = new IDPool(MAX_NUMBER_BWC); 

    private final PackageArray packages;
    
    /**
     * Keyed by BWCPeer under the comparator from getBWCComperator, so peers with equal sub-BWC
     * flag, gc index, assurance level, PIR and CIR count as one key; the values are the Integer
     * ids drawn from idPool.
     */
    private TreeMap bwcMap;

    /**
     * Holds the same peers as bwcMap, in the order they were first added.
     */
    private ArrayList bwcList;
    
    private final Policy policy;

    private final SePlatformData sePlatformData;
    public BWCSetAdaptor(Policy policy, SePlatformData sePlatformData) 
            throws ApplyException {
        this.policy = policy;

        this.sePlatformData = sePlatformData;

        this.packages = policy.getPackageList();
        bwcMap = new TreeMap(getBWCComperator());
        bwcList = new ArrayList();
        init();
    }
    
    /**
     * For each package the order is upstream primary (direction 1), then downstream primary
     * (direction 2), then the package's own controllers. A peer equal to one seen earlier, in any
     * package, gets no new id.
     */
    private void init() throws ApplyException {
        Iterator pkgIter = packages.iterator();
        while (pkgIter.hasNext()) {
            Package pkg = (Package) pkgIter.next();
            
            // upstream primary BWC
            addBWCPeerToSet(createPrimaryBWCPeer(pkg, 1));
            
            // downstream primary BWC
            addBWCPeerToSet(createPrimaryBWCPeer(pkg, 2));
            
            Iterator bwcIter = pkg.getBWControllers().listIterator();
            while (bwcIter.hasNext()) {
                BWController bwc = (BWController) bwcIter.next();
                BWCPeer peer = createBWCPeer(bwc);
                addBWCPeerToSet(peer);
            }
        }
        if(logcat.isDebugEnabled()){
            logcat.debug("building BWC set completed: " +
                    "there are " + bwcList.size() + " distinct BWCs");
        }
    }

    /**
     * Duplicates are skipped without error, and the pool is checked only for a new peer, so
     * packages sharing identical BWCs use one id between them. Throws ApplyException once more
     * distinct peers appear than the pool holds.
     */
    private void addBWCPeerToSet(BWCPeer peer) throws ApplyException {
        if (!bwcMap.containsKey(peer)) {
            if (!idPool.hasNext()) {
                throw new ApplyException("Too many distinct BWC");
            }
            
            bwcMap.put(peer, new Integer(idPool.withdrawFirstAvailableId())); 
            bwcList.add(peer);
        }
    }
    
    public Map getBWControllersMap() {
        return Collections.unmodifiableMap(bwcMap);
    }
    
    public List getBWControllers() {
        return Collections.unmodifiableList(bwcList);
    }
    private Comparator getBWCComperator() {
        return new Comparator() {
            
            final Long zero = new Long(0);
            // Orders non-sub BWCs before sub BWCs, then by ascending gc index, assurance level,
            // PIR and CIR. The primary flag is not compared, so a primary and a non-primary peer
            // with identical values become one entry. For PIR, bwc1 at 500 and bwc2 at 300 give
            // zero.compareTo(-200) = 1, which places bwc1 after bwc2.
            public int compare(Object o1,Object o2) {
                BWCPeer bwc1 = (BWCPeer) o1;
                BWCPeer bwc2 = (BWCPeer) o2;
                
                /*
                * 1. sort by bwc type. 
                * 2. if equal, sort by gcIndex
                * 3. sort by assurance level
                * 4. sort by PIR
                * 5. sort by CIR
                */
                
                if (!bwc1.isSubBWC() == bwc2.isSubBWC()) {
                    // The two flags differ here, so the sub BWC sorts last.
                    return (bwc1.isSubBWC())?1:-1;
                }

                if (bwc1.getGcIdx() != bwc2.getGcIdx()) {
                    return ((bwc1.getGcIdx() - bwc2.getGcIdx()));
                }
                int alCompare = bwc1.getAssuranceLevel().compareTo(bwc2.getAssuranceLevel());
                if (alCompare != 0) {
                    return alCompare;
                }
                
                int pirCompare = zero.compareTo(new Long(bwc2.getPir() - bwc1.getPir()));
                if (pirCompare != 0) {
                    return pirCompare;
                }

                return zero.compareTo(new Long(bwc2.getCir() - bwc1.getCir()));
}
            public boolean equals(Object o1) {
                return super.equals(o1);
            }
        };
    }

    /**
     * Create a list representing a map between package BWC index to set index
     */
    public List createBwcPkgIdxToSetIdxMap(final Package pkg) {
        // get compares against this sentinel by reference (==), so only this exact Integer
        // instance marks a slot that is not yet resolved.
        final Integer UNSET_LOCATION = new Integer(-1);
        /**
         * inner ArrayList class that initialize value on demand
         */
        final int maxBWCInstances = EngageSMLConfiguration.getMaxBWCInstances();
        // Lookups resolve lazily. The first get of a position rebuilds the peer for the package's
        // BWC at that index and stores the id that bwcMap holds for it; later gets return the
        // stored value. If the package has no BWC at that index, ItemNotFoundException is
        // swallowed and the -1 sentinel is returned.
        ArrayList map = new ArrayList(maxBWCInstances) {
            public Object get(int bwcPkgIdx) {
                if (super.get(bwcPkgIdx) == UNSET_LOCATION) {
                    try {
                        BWController bwc = (BWController) pkg.getBWControllers().getAt(bwcPkgIdx);
                        BWCPeer peer = createBWCPeer(bwc);
                        set(bwcPkgIdx, bwcMap.get(peer));
                    } catch (ApplyException e) {
                        // get cannot declare ApplyException, so the exception is wrapped in an
                        // unchecked one.
                        throw new RuntimeException(e);
                    } catch (ItemNotFoundException e) {
                    }
                } // if
                return super.get(bwcPkgIdx);
            } // get()
        };

        /* initialize the whole list with the unset marker */
        for (int i=0; i < maxBWCInstances; i++) {
            // Filling every slot up to maxBWCInstances first lets set and get work at any index
            // below that bound.
            map.add(UNSET_LOCATION);
        }

        // The unmodifiable view still forwards get to the overriding method, so lazy resolution
        // keeps working while callers cannot change the list.
        return Collections.unmodifiableList(map);
    }
    
    /*
     * create BWC peer that holds the BWC parameters. The gcIdx holds the
     * actual GC index.
     */
    BWCPeer createBWCPeer(BWController bwc) throws ApplyException {
        try {
            BWCPeer peer = new BWCPeer();
            peer.setCir(bwc.getCIR());
            peer.setAssuranceLevel(bwc.getAssuranceLevel());
            peer.setPrimary(false);
            // Unlike primary peers, the gc index here is translated through getActualGcIndex,
            // while calculatePir still receives the configured index.
            int actualGCIdx =
                    getActualGcIndex(bwc.getGlobalControllerIndex(), bwc
                            .getDirection());
            peer.setGcIdx(actualGCIdx);
            peer.setSubBWC(bwc.isSubBWController());
            peer.setPir(PirCalculator.getInstance().calculatePir(policy, sePlatformData, bwc.getPIR(), bwc.getCIR(), bwc.getDirection(), bwc.getGlobalControllerIndex()));
            return peer;
        } catch (ItemNotFoundException e) {
            throw new ApplyException(e);
        }
        
    }

    /*
     * create Primary BWC that holds the BWC parameters. The gcIdx holds the
     * agcId.
     */
    BWCPeer createPrimaryBWCPeer(Package pkg, int direction) throws ApplyException {
        try {            
            BWController primary = pkg.getPrimaryBWC(direction);
            BWCPeer peer = new BWCPeer();
            peer.setCir(primary.getCIR());
            peer.setAssuranceLevel(primary.getAssuranceLevel());
            peer.setPrimary(true);
            // Primary peers keep the configured global controller index untranslated, and
            // calculatePir receives that same index.
            peer.setGcIdx(primary.getGlobalControllerIndex());
            peer.setSubBWC(false);
            
            long pir = primary.getPIR(); 
        
            peer.setPir(PirCalculator.getInstance().
                    calculatePir(policy, sePlatformData, pir, peer.getCir(), direction, peer.getGcIdx()));

            return peer;
        } catch (ItemNotFoundException e) {
            throw new ApplyException(e);
        }
    }

    private int getActualGcIndex(int gcIndex, int dir) throws ItemNotFoundException {
        GlobalControllersArray gcArray = getGlobCtrlArrayByDir(policy, dir);
        GlobalController gc = (GlobalController) gcArray.getAt(gcIndex);
        // controller type 0 is remapped when virtual links mode is on
        if (gc.getType() == 0 &&
                policy.getPolicySettings().isVirtualLinksMode()) {
            // Example: with three type-2 controllers in the array, the start passed for
            // virtual-link numbering is 4.
            int globalGcIndexStart = gcArray.getNumberOfGlobalControllerByType(2) + 1;
            return sePlatformData.calculateGlobalVirtualLinkActualAgcIndex(globalGcIndexStart, gcIndex);
        } else {        
            return gcIndex;
        }
    }

    private GlobalControllersArray getGlobCtrlArrayByDir(Policy p, int dir) {
        GlobalControllersArray globalControllers;
        // direction 1 is upstream, anything else downstream
        if (dir == 1) {
            // Only the first GlobalControllersArray of each direction is consulted.
            globalControllers = p.getPolicySettings().
                    getUpstreamGlobalControllersArray()[0];
        } else {
            globalControllers = p.getPolicySettings().
                getDownstreamGlobalControllersArray()[0];
        }
        return globalControllers;
    }       
}
