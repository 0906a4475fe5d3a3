package com.cisco.scasbb.backend.classification.util;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Represents a set of items, to which we can easily map between an object adapted to ItemSet and its items.
 */
public interface ItemSet {
    /**
     * Returns the items held by the given object, which is the object this view was adapted from.
     */
    List getItems(EObject itemSet);
}
