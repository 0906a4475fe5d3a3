package com.cisco.scasbb.backend.classification;

public interface RtspCompositeFlavorItem
    extends FlavorItem
{

    /**
     * Returns the value of the '<em><b>Rtsp User Agent</b></em>' containment
     * reference. It is bidirectional and its opposite is '
     * {@link com.cisco.scasbb.backend.classification.Flavor#getRtspComposite
     * <em>Rtsp Composite</em>}'. <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Rtsp User Agent</em>' containment reference
     * isn't clear, there really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Rtsp User Agent</em>' containment
     *         reference.
     * @see #setRtspUserAgent(Flavor)
     * @generated
     */
    Flavor getRtspUserAgent();

    /**
     * Sets the value of the '
     * {@link com.cisco.scasbb.backend.classification.RtspCompositeFlavorItem#getRtspUserAgent
     * <em>Rtsp User Agent</em>}' containment reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Rtsp User Agent</em>' containment
     *        reference.
     * @see #getRtspUserAgent()
     * @generated
     */
    void setRtspUserAgent(Flavor value);

    /**
     * Returns the value of the '<em><b>Rstp Host Name</b></em>' containment
     * reference. It is bidirectional and its opposite is '
     * {@link com.cisco.scasbb.backend.classification.Flavor#getRtspComposite
     * <em>Rtsp Composite</em>}'. <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Rstp Host Name</em>' containment reference
     * isn't clear, there really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Rstp Host Name</em>' containment reference.
     * @see #setRstpHostName(Flavor)
     * @generated
     */
    Flavor getRstpHostName();

    /**
     * Sets the value of the '
     * {@link com.cisco.scasbb.backend.classification.RtspCompositeFlavorItem#getRstpHostName
     * <em>Rstp Host Name</em>}' containment reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Rstp Host Name</em>' containment
     *        reference.
     * @see #getRstpHostName()
     * @generated
     */
    void setRstpHostName(Flavor value);

}
