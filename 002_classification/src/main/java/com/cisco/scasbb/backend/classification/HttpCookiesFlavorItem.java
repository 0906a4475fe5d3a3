package com.cisco.scasbb.backend.classification;

public interface HttpCookiesFlavorItem
    extends FlavorItem
{

    /**
     * Returns the value of the '<em><b>Prefix</b></em>' attribute. <!--
     * begin-user-doc --> <p>
     * If the meaning of the '<em>Prefix</em>' attribute isn't clear, there
     * really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Prefix</em>' attribute.
     * @see #setPrefix(String)
     * @generated
     */
    String getPrefix();

    /**
     * Sets the value of the '{@link com.cisco.scasbb.backend.classification.HttpCookiesFlavorItem#getPrefix <em>
     * Prefix</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Prefix</em>' attribute.
     * @see #getPrefix()
     * @generated
     */
    void setPrefix(String value);

    /**
     * Returns the value of the '<em><b>Suffix</b></em>' attribute. <!--
     * begin-user-doc --> <p>
     * If the meaning of the '<em>Suffix</em>' attribute isn't clear, there
     * really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Suffix</em>' attribute.
     * @see #setSuffix(String)
     * @generated
     */
    String getSuffix();

    /**
     * Sets the value of the '{@link com.cisco.scasbb.backend.classification.HttpCookiesFlavorItem#getSuffix <em>
     * Suffix</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Suffix</em>' attribute.
     * @see #getSuffix()
     * @generated
     */
    void setSuffix(String value);

}
