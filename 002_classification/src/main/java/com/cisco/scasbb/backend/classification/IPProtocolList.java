package com.cisco.scasbb.backend.classification;

import java.util.List;

public interface IPProtocolList
    extends BaseCollection
{

	/**
	 * Returns the value of the '<em><b>Protocols</b></em>' containment reference list. The list
	 * contents are of type {@link com.cisco.scasbb.backend.classification.IPProtocol}. <!--
	 * begin-user-doc --> <p>
	 * If the meaning of the '<em>Protocols</em>' containment reference list isn't clear, there
	 * really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Protocols</em>' containment reference list.
	 * @generated
	 */
	List getProtocols();

}
