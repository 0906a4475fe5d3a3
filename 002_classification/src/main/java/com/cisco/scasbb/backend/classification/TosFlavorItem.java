package com.cisco.scasbb.backend.classification;

public interface TosFlavorItem
    extends FlavorItem
{

    /**
     * Returns the value of the '<em><b>Tos Value</b></em>' attribute. <!--
     * begin-user-doc --> <p>
     * If the meaning of the '<em>Tos Value</em>' attribute isn't clear, there
     * really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Tos Value</em>' attribute.
     * @see #setTosValue(int)
     * @generated
     */
    int getTosValue();

    /**
     * Sets the value of the '{@link com.cisco.scasbb.backend.classification.TosFlavorItem#getTosValue <em>Tos Value</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Tos Value</em>' attribute.
     * @see #getTosValue()
     * @generated
     */
    void setTosValue(int value);

}
