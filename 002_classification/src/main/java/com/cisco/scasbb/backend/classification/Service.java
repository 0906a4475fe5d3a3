package com.cisco.scasbb.backend.classification;

import java.util.List;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Service</b></em>'. <!-- end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.Service#getServiceElements <em>Service Elements</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public interface Service
    extends BaseClassificationObject
{

    /**
     * Returns the value of the '<em><b>Service Elements</b></em>' containment reference list. The
     * list contents are of type {@link com.cisco.scasbb.backend.classification.ServiceElement}. <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Service Elements</em>' containment reference list isn't clear, there really should be
     * more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Service Elements</em>' containment reference list.
     * @generated
     */
    List getServiceElements();

}
