package com.cisco.scasbb.backend.classification;

public interface Signature
    extends BaseClassificationObject
{

    /**
     * Returns the value of the '<em><b>Redirectable</b></em>' attribute.
     * <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Redirectable</em>' attribute isn't clear, there
     * really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Redirectable</em>' attribute.
     * @see #setRedirectable(boolean)
     * @generated
     */
    boolean isRedirectable();

    /**
     * Sets the value of the '{@link com.cisco.scasbb.backend.classification.Signature#isRedirectable
     * <em>Redirectable</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @param value the new value of the '<em>Redirectable</em>' attribute.
     * @see #isRedirectable()
     * @generated
     */
    void setRedirectable(boolean value);

}
