package com.cisco.scasbb.backend.classification;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

public interface SignatureContainer extends EObject {

	/**
	 * Returns the value of the '
	 * <em><b>Signatures</b></em>' reference list.
	 * The list contents are of type 
	 * {@link com.cisco.scasbb.backend.classification.Signature}.
	 * <!-- begin-user-doc --> <p>
	 * If the meaning of the '<em>Signatures</em>' reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Signatures</em>' reference list.
	 * @generated
	 */
	List getSignatures();

}
