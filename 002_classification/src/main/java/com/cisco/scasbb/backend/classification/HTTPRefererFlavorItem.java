package com.cisco.scasbb.backend.classification;

public interface HTTPRefererFlavorItem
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
     * Sets the value of the '{@link com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem#getHostSuffix <em>
     * Host Suffix</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Host Suffix</em>' attribute.
     * @see #getHostSuffix()
     * @generated
     */
    void setHostSuffix(String value);

    /**
     * Returns the value of the '<em><b>Uri Prefix</b></em>' attribute. <!--
     * begin-user-doc --> <p>
     * If the meaning of the '<em>Uri Prefix</em>' attribute isn't clear, there
     * really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Uri Prefix</em>' attribute.
     * @see #setUriPrefix(String)
     * @generated
     */
    String getUriPrefix();

    /**
     * Sets the value of the '{@link com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem#getUriPrefix <em>
     * Uri Prefix</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Uri Prefix</em>' attribute.
     * @see #getUriPrefix()
     * @generated
     */
    void setUriPrefix(String value);

    /**
     * Returns the value of the '<em><b>Uri Suffix</b></em>' attribute. <!--
     * begin-user-doc --> <p>
     * If the meaning of the '<em>Uri Suffix</em>' attribute isn't clear, there
     * really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Uri Suffix</em>' attribute.
     * @see #setUriSuffix(String)
     * @generated
     */
    String getUriSuffix();

    /**
     * Sets the value of the '{@link com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem#getUriSuffix <em>
     * Uri Suffix</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Uri Suffix</em>' attribute.
     * @see #getUriSuffix()
     * @generated
     */
    void setUriSuffix(String value);

    /**
     * Returns the value of the '<em><b>Params Prefix</b></em>' attribute. <!--
     * begin-user-doc --> <p>
     * If the meaning of the '<em>Params Prefix</em>' attribute isn't clear,
     * there really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Params Prefix</em>' attribute.
     * @see #setParamsPrefix(String)
     * @generated
     */
    String getParamsPrefix();

    /**
     * Sets the value of the '{@link com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem#getParamsPrefix <em>
     * Params Prefix</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Params Prefix</em>' attribute.
     * @see #getParamsPrefix()
     * @generated
     */
    void setParamsPrefix(String value);

}
