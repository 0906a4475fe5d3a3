package com.cisco.scasbb.backend.classification;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Host Name Flavor Item</b></em>'. <!--
 * end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.HostNameFlavorItem#getHostSuffix <em>Host Suffix</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public interface HostNameFlavorItem
    extends FlavorItem
{

    /**
     * Returns the value of the '<em><b>Host Suffix</b></em>' attribute. <!--
     * begin-user-doc --> <p>
     * If the meaning of the '<em>Host Suffix</em>' attribute isn't clear, there
     * really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Host Suffix</em>' attribute.
     * @see #setHostSuffix(String)
     * @generated
     */
    String getHostSuffix();

    /**
     * Sets the value of the '{@link com.cisco.scasbb.backend.classification.HostNameFlavorItem#getHostSuffix <em>
     * Host Suffix</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Host Suffix</em>' attribute.
     * @see #getHostSuffix()
     * @generated
     */
    void setHostSuffix(String value);

}
