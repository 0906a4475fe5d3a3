package com.cisco.scasbb.backend.classification;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

public interface ProtocolContainer extends EObject{

	/**
	 * Returns the value of the '
	 * <em><b>Protocols</b></em>' reference list.
	 * The list contents are of type 
	 * {@link com.cisco.scasbb.backend.classification.Protocol}.
	 * <!-- begin-user-doc --> <p>
	 * If the meaning of the '<em>Protocols</em>' reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Protocols</em>' reference list.
	 * @generated
	 */
	List getProtocols();
}
