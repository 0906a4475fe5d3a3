package com.cisco.scasbb.backend.classification.util;

import java.util.Collection;

/**
 * Stateful: the getters return results of the most recent diff call.
 */
public interface CollectionDiff {
    // performs Diff. Call getAddedElements() and getRemovedElements() next
    public void diff(Collection oldList, Collection newList);

    public Collection getAddedElements();

    public Collection getRemovedElements();
}
