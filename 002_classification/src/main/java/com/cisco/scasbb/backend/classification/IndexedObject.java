/*
 * EObject carrying an integer index, which IndexedObjectCollection.findByIndex looks up.
 */
package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.ecore.EObject;

public interface IndexedObject extends EObject {

	public int getIndex();

	public void setIndex(int index);

}
