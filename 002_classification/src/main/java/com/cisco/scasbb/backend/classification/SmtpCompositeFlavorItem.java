package com.cisco.scasbb.backend.classification;

public interface SmtpCompositeFlavorItem
    extends FlavorItem
{

    /**
     * Returns the value of the '<em><b>Smtp Host Name</b></em>' containment
     * reference. It is bidirectional and its opposite is '
     * {@link com.cisco.scasbb.backend.classification.Flavor#getSmtpComposite
     * <em>Smtp Composite</em>}'. <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Smtp Host Name</em>' containment reference
     * isn't clear, there really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Smtp Host Name</em>' containment reference.
     * @see #setSmtpHostName(Flavor)
     * @generated
     */
    Flavor getSmtpHostName();

    /**
     * Sets the value of the '
     * {@link com.cisco.scasbb.backend.classification.SmtpCompositeFlavorItem#getSmtpHostName
     * <em>Smtp Host Name</em>}' containment reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Smtp Host Name</em>' containment
     *        reference.
     * @see #getSmtpHostName()
     * @generated
     */
    void setSmtpHostName(Flavor value);

}
