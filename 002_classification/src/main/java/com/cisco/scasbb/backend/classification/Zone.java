package com.cisco.scasbb.backend.classification;

import java.util.List;

public interface Zone
    extends BaseClassificationObject
{

    /**
     * Returns the value of the '<em><b>Zone Items</b></em>' containment
     * reference list. The list contents are of type
     * {@link com.cisco.scasbb.backend.classification.ZoneItem}.
     * <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Zone Items</em>' containment reference list
     * isn't clear, there really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Zone Items</em>' containment reference
     *         list.
     * @generated
     */
    List getZoneItems();

    /**
     * Returns the value of the '<em><b>Zone Counter ID</b></em>' attribute.
     * <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Zone Counter ID</em>' attribute isn't clear,
     * there really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Zone Counter ID</em>' attribute.
     * @see #setZone_counter_id(int)
     * @generated
     */
    int getZone_counter_id();

    /**
     * Sets the value of the '{@link com.cisco.scasbb.backend.classification.Zone#getZone_counter_id <em>Zone Counter
     * ID</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Zone Counter ID</em>' attribute.
     * @see #getZone_counter_id()
     * @generated
     */
    void setZone_counter_id(int value);

}
