package com.cisco.scasbb.backend.classification;

import java.util.List;

public interface ServiceList extends BaseCollection {

	/**
	 * Returns the value of the '<em><b>Services</b></em>' containment reference list. The list
	 * contents are of type {@link com.cisco.scasbb.backend.classification.Service}.
	 * <!-- begin-user-doc --> <p>
	 * If the meaning of the '<em>Services</em>' containment reference list isn't clear, there really
	 * should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Services</em>' containment reference list.
	 * @generated
	 */
	List getServices();

}
