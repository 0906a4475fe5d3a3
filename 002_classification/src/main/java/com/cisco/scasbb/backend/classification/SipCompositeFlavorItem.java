package com.cisco.scasbb.backend.classification;

public interface SipCompositeFlavorItem
    extends FlavorItem
{

    /**
     * Returns the value of the '<em><b>Sip Source Domain</b></em>' containment
     * reference. It is bidirectional and its opposite is '
     * {@link com.cisco.scasbb.backend.classification.Flavor#getSipComposite
     * <em>Sip Composite</em>}'. <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Sip Source Domain</em>' containment reference
     * isn't clear, there really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Sip Source Domain</em>' containment
     *         reference.
     * @see #setSipSourceDomain(Flavor)
     * @generated
     */
    Flavor getSipSourceDomain();

    /**
     * Sets the value of the '
     * {@link com.cisco.scasbb.backend.classification.SipCompositeFlavorItem#getSipSourceDomain
     * <em>Sip Source Domain</em>}' containment reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Sip Source Domain</em>' containment
     *        reference.
     * @see #getSipSourceDomain()
     * @generated
     */
    void setSipSourceDomain(Flavor value);

    /**
     * Returns the value of the '<em><b>Sip Destination Domain</b></em>'
     * containment reference. It is bidirectional and its opposite is '
     * {@link com.cisco.scasbb.backend.classification.Flavor#getSipComposite
     * <em>Sip Composite</em>}'. <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Sip Destination Domain</em>' containment
     * reference isn't clear, there really should be more of a description
     * here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Sip Destination Domain</em>' containment
     *         reference.
     * @see #setSipDestinationDomain(Flavor)
     * @generated
     */
    Flavor getSipDestinationDomain();

    /**
     * Sets the value of the '
     * {@link com.cisco.scasbb.backend.classification.SipCompositeFlavorItem#getSipDestinationDomain
     * <em>Sip Destination Domain</em>}' containment reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Sip Destination Domain</em>'
     *        containment reference.
     * @see #getSipDestinationDomain()
     * @generated
     */
    void setSipDestinationDomain(Flavor value);

}
