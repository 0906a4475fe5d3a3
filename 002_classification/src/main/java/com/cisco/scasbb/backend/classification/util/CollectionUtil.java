/*
 * Static helpers over classification model collections: sorting named or indexed objects, listing
 * unused index numbers, comparator-based set operations and matching, with diff and merge
 * delegating to a new CollectionDiffImpl. Comparators come from ComparatorSwitch case methods or
 * from doSwitch on a sample element.
 */
package com.cisco.scasbb.backend.classification.util;

import com.cisco.scasbb.backend.classification.IndexedObject;
import com.cisco.scasbb.backend.classification.IndexedObjectCollection;
import com.cisco.scasbb.backend.classification.NamedObjectCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.emf.ecore.EObject;

public class CollectionUtil {

	/**
	 * Returns a new sorted list; the collection's own order is untouched.
	 */
	public static List sortByName(NamedObjectCollection namedObjects) {
		List list = new ArrayList(namedObjects.getContents());
		if (list.isEmpty()) return list;

		Comparator comparator = (Comparator) new ComparatorSwitch().caseNamedObject(null);
		Collections.sort(list, comparator);
		return list;
	}

	public static List sortByIndex(IndexedObjectCollection indexedObjects) {
		List list = new ArrayList(indexedObjects.getContents());
		if (list.isEmpty()) return list;

		Comparator comparator = (Comparator) new ComparatorSwitch().caseIndexedObject(null);
		Collections.sort(list, comparator);
		return list;
	}

	/**
	 * Lazily yields, in ascending order, each number in [minIndex, maxIndex] that no object's
	 * index uses. Example: indexes 1, 2 and 4 with range 1..5 yield 3, then 5.
	 */
	public static Iterator getAvailableIndexes(final IndexedObjectCollection indexedObjects, final int minIndex, final int maxIndex) {
		final List sortedByIndex = sortByIndex(indexedObjects);

		return new Iterator() {

			// Declared before nextIndex so it is already 0 when nextIndex's initializer calls
			// findNext.
			private int currentObjLocation = 0;

			private int nextIndex = findNext(minIndex - 1);

			public boolean hasNext() {
				// findNext returns maxIndex + 1 once the range is used up. The >= minIndex test
				// also stops iteration when that increment wraps past Integer.MAX_VALUE to a
				// negative number.
				return nextIndex <= maxIndex && nextIndex >= minIndex;
			}

			public Object next() {
				int tmpNext = nextIndex;
				nextIndex = findNext(nextIndex);
				return new Integer(tmpNext);
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}

			// returns the first index after currIndex that no object occupies
			private int findNext(int currIndex) {
				IndexedObject currentObj;

				// Skips objects indexed below minIndex; on later calls the current object is
				// already in range.
				while ((currentObj = getCurrentObj()) != null && currentObj.getIndex() < minIndex) {
					currentObjLocation++;
				}

				while (++currIndex <= maxIndex) {
					if (currentObj == null || currIndex < currentObj.getIndex()) {
						return currIndex;
					} else {
						// Moves past every object at or below currIndex, so duplicate indexes are
						// passed together. With indexes 1, 2 and 4, starting from 0: 1 and 2 are
						// passed, then 3 is below 4 and returned.
						while (currentObj != null && currentObj.getIndex() <= currIndex) {
							currentObjLocation++;
							currentObj = getCurrentObj();
						}
					}
				}

				return currIndex;
			}

			private IndexedObject getCurrentObj() {
				return (currentObjLocation < sortedByIndex.size() ? (IndexedObject) sortedByIndex.get(currentObjLocation) : null);
			}

		};
	}


	/**
	 * Covers every index from 1 up to Integer.MAX_VALUE.
	 */
	public static Iterator getAvailableIndexes(IndexedObjectCollection indexedObjects) {
		return getAvailableIndexes(indexedObjects, 1, Integer.MAX_VALUE);
	}

	public static CollectionDiff diff(Collection c1, Collection c2) {
		CollectionDiffImpl collDiff = new CollectionDiffImpl();
		collDiff.diff(c1, c2);
		return collDiff;
	}


	public static void merge(Collection c1, Collection removedElements, Collection addedElements) {
		CollectionDiffImpl collDiff = new CollectionDiffImpl();
		collDiff.merge(c1, removedElements, addedElements);
	}

	/**
	 * Returns the objects of namedObjs1 that have no name-comparator match in namedObjs2, sorted
	 * by that comparator. Objects in namedObjs1 that compare equal collapse into the first one
	 * added.
	 */
	public static List asymmetricDiffByName(Collection namedObjs1, Collection namedObjs2) {
		Comparator nameComparator = (Comparator) ComparatorSwitch.INSTANCE.caseNamedObject(null);
		Set namedObjSet = new TreeSet(nameComparator);
		namedObjSet.addAll(namedObjs1);
		for (Iterator iter = namedObjs2.iterator(); iter.hasNext();) {
			namedObjSet.remove(iter.next());
		}
		return new ArrayList(namedObjSet);
	}

	/**
	 * Keeps the order and duplicates of namedObjs1, keeping only objects that compare equal to
	 * some object in namedObjs2.
	 */
	public static List intersectionSetByName(Collection namedObjs1, Collection namedObjs2) {
		Comparator nameComparator = (Comparator) ComparatorSwitch.INSTANCE.caseNamedObject(null);

		Set namedObjSet = new TreeSet(nameComparator);
		namedObjSet.addAll(namedObjs2);

		List intersection = new ArrayList();

		for (Iterator iter = namedObjs1.iterator(); iter.hasNext();) {
			Object next = iter.next();
			if (namedObjSet.contains(next)) intersection.add(next);
		}

		return intersection;
	}

	/**
	 * Returns every match in collection order, not just the first; the list is empty when there is
	 * none.
	 */
	public static List findByComparator(Object obj, Collection collection, Comparator comparator) {
		List result = new LinkedList();
		Iterator iter = collection.iterator();
		while (iter.hasNext()) {
			Object obj1 = iter.next();
			if (comparator.compare(obj, obj1) == 0) result.add(obj1);
		}
		return result;
	}

	public static List findByComparator(EObject obj, Collection collection) {
		Comparator comparator;
		// The comparator is chosen by the switch from obj's own type.
		comparator = (Comparator) ComparatorSwitch.INSTANCE.doSwitch(obj);
		return findByComparator(obj, collection, comparator);
	}
}
