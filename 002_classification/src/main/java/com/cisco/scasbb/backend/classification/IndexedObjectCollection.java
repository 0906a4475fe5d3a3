package com.cisco.scasbb.backend.classification;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

/**
 * findByIndex returns null when no element has the index, so callers must check the result before
 * using it.
 */
public interface IndexedObjectCollection extends EObject {
	/**
	 * Returns single object for the specified index. 
	 * @param index is the index of the object to find
	 * @return IndexedObject for the specified index or null if not found.
	 */
	public IndexedObject findByIndex(int index);

	/**
	 * Use this to retrieve the entire collection
	 * 
	 * @return the Collection of contents
	 */
	public Collection getContents();

}
