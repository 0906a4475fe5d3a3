package com.cisco.scasbb.backend.classification;

import com.lorsaza.apps.framework.commons.NamedObject;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

/**
 * findByName returns null when no element has the name, so callers must check the result before
 * using it.
 */
public interface NamedObjectCollection extends EObject {
	/**
	 * Returns single object for the specified name. 
	 * @param name is the name of the object to find
	 * @return NamedObject for the specified name or null if not found.
	 */
	public NamedObject findByName(String name);

	/**
	 * Use this to retrieve the entire collection
	 * 
	 * @return the Collection of contents
	 */
	public Collection getContents();

}
