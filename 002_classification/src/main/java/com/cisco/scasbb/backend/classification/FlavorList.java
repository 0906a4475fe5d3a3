package com.cisco.scasbb.backend.classification;

import java.util.Iterator;
import java.util.List;

public interface FlavorList extends BaseCollection {

    /**
	 * Returns the value of the '<em><b>Flavors</b></em>' containment reference list. The list
	 * contents are of type {@link com.cisco.scasbb.backend.classification.Flavor}.
	 * <!-- begin-user-doc --> <p>
	 * If the meaning of the '<em>Flavors</em>' containment reference list isn't clear, there really
	 * should be more of a description here...</p>
	 * <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Flavors</em>' containment reference list.
	 * @generated
	 */
    List getFlavors();

    /**
     * Returns an iterator over the flavors of the given flavor type.  For example:  if this
     * list contains 3 URL flavors, two user-agent flavors and a rtsp-composite then the iterator
     * returns only the URL flavors if the <code>type</code> parameter is set to
     * {@link com.cisco.scasbb.backend.classification.FlavorType#HTTP_URL_LITERAL}.
     * <p>
     * The <code>type</code> can only be set to a single flavor type.  It cannot be set to a combination.
     * 
     * @param type of the flavor.
     * @return iterator over the flavors of the given type.
     */
    public Iterator iteratorByType(FlavorType type);

}
