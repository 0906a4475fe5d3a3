/*
 * Marker type for collections of named, indexed classification objects.
 */
package com.cisco.scasbb.backend.classification;

public interface BaseCollection extends NamedObjectCollection, IndexedObjectCollection {
}
