package com.cisco.scasbb.backend.classification;

import java.util.List;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Protocol</b></em>'. <!-- end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.Protocol#getProtocolElements <em>Protocol Elements</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public interface Protocol
    extends BaseClassificationObject
{

    /**
     * Returns the value of the '<em><b>Protocol Elements</b></em>' containment reference list.
     * The list contents are of type {@link com.cisco.scasbb.backend.classification.ProtocolElement}. <!--
     * begin-user-doc --> <p>
     * If the meaning of the '<em>Protocol Elements</em>' containment reference list isn't clear, there really should be
     * more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Protocol Elements</em>' containment reference list.
     * @generated
     */
    List getProtocolElements();

}
