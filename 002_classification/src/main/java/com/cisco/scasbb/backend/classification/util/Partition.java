package com.cisco.scasbb.backend.classification.util;

import java.util.Collection;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

/**
 * Represents a partition into {@link ItemSet ItemSets}, to which we can easily: <li>map the
 * {@link ItemSet ItemSets} to the {@link ItemSet ItemSets}' items.</li><li>map between an object adapted to
 * Partition and its {@link ItemSet ItemSets}.</li>
 */
public interface Partition {
    /**
     * Returns the item sets held by the given object, which is the object this view was adapted
     * from. Each set object must adapt to ItemSet.
     */
    Collection getItemSets(EObject partition);

    /**
     * Get an inversed mapping of the items to the ItemSets. The returned mapping maps each item contained in an
     * {@link ItemSet} to the object of the {@link ItemSet} containing it.
     * 
     * @param partition
     *            the object adapted to Partition
     * @return mapping from each item to the object of the {@link ItemSet} containing it.
     */
    Map getInversedMapping(EObject partition);

}
