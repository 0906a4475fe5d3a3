package com.cisco.scasbb.backend.classification;

import java.util.List;

public interface ZoneList extends BaseCollection {

	/**
	 * Returns the value of the '<em><b>Zones</b></em>' containment reference
	 * list. The list contents are of type
	 * {@link com.cisco.scasbb.backend.classification.Zone}.
	 * <!-- begin-user-doc --> <p>
	 * If the meaning of the '<em>Zones</em>' containment reference list isn't
	 * clear, there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Zones</em>' containment reference list.
	 * @generated
	 */
	List getZones();

	/**
	 * Returns the value of the '<em><b>Zone Counter Names</b></em>' attribute
	 * as an array of {@link java.lang.String}. <!--
	 * begin-user-doc --> <p>
	 * If the meaning of the '<em>Zone Counter Names</em>' attribute isn't
	 * clear, there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Zone Counter Names</em>' attribute.
	 * @generated
	 */
	public String[] getZoneCounterNames();

}
