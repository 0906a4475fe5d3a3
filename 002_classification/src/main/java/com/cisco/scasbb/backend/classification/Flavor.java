package com.cisco.scasbb.backend.classification;

import java.util.List;

public interface Flavor
    extends BaseClassificationObject
{

    /**
     * Returns the value of the '<em><b>Flavor Type</b></em>' attribute. The 
     * literals are from the enumeration
     * {@link com.cisco.scasbb.backend.classification.FlavorType}. <!-- begin-user-doc --> <!-- 
     * end-user-doc -->
     * 
     * @return the value of the '<em>Flavor Type</em>' attribute.
     * @see com.cisco.scasbb.backend.classification.FlavorType
     * @see #setFlavorType(FlavorType)
     * @generated
     */
    FlavorType getFlavorType();

    /**
     * Sets the value of the '{@link com.cisco.scasbb.backend.classification.Flavor#getFlavorType
     * <em>Flavor Type</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Flavor Type</em>' attribute.
     * @see com.cisco.scasbb.backend.classification.FlavorType
     * @see #getFlavorType()
     * @generated
     */
    void setFlavorType(FlavorType value);

    /**
     * Returns the value of the '<em><b>Http Urls</b></em>' containment reference.
     * <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Http Urls</em>' containment reference isn't clear, there really
     * should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Http Urls</em>' containment reference.
     * @generated
     */
    List getHttpUrls();

    /**
     * Returns the value of the '<em><b>Http User Agents</b></em>' containment reference.
     * <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Http User Agents</em>' containment reference isn't clear, there
     * really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Http User Agents</em>' containment reference.
     * @generated
     */
    List getHttpUserAgents();

    /**
     * Returns the value of the '<em><b>Http Cookie</b></em>' containment reference.
     * <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Http Cookie</em>' containment reference isn't clear, there really
     * should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Http Cookie</em>' containment reference.
     * @generated
     */
    List getHttpCookie();

    /**
     * Returns the value of the '<em><b>Http Referer</b></em>' containment reference.
     * <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Http Referer</em>' containment reference isn't clear, there really
     * should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Http Referer</em>' containment reference.
     * @generated
     */
    List getHttpReferer();

    /**
     * Returns the value of the '<em><b>Flavor Items</b></em>' reference list. The list contents are
     * of type {@link com.cisco.scasbb.backend.classification.FlavorItem}.
     * <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Flavor Items</em>' reference list isn't clear, there really should
     * be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Flavor Items</em>' reference list.
     * @generated
     */
    List getFlavorItems();

    /**
     * Returns the value of the '<em><b>Http Composite</b></em>' containment reference.
     * <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Http Composite</em>' containment reference isn't clear, there
     * really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Http Composite</em>' containment reference.
     * @generated
     */
    List getHttpComposite();

    /**
     * Returns the value of the '<em><b>Rtsp Host Names</b></em>' containment reference.
     * <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Rtsp Host Names</em>' containment reference isn't clear, there
     * really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Rtsp Host Names</em>' containment reference.
     * @generated
     */
    List getRtspHostNames();

    /**
     * Returns the value of the '<em><b>Smtp Host Names</b></em>' containment reference.
     * <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Smtp Host Names</em>' containment reference isn't clear, there
     * really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Smtp Host Names</em>' containment reference.
     * @generated
     */
    List getSmtpHostNames();

    /**
     * Returns the value of the '<em><b>Sip Source Domains</b></em>' containment reference. It is
     * bidirectional and its opposite is '{@link com.cisco.scasbb.backend.classification.SipCompositeFlavorItem#getSipSourceDomain
     * <em>Sip Source Domain</em>}'. <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Sip Source Domains</em>' containment reference isn't clear, there
     * really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Sip Source Domains</em>' containment reference.
     * @generated
     */
    List getSipSourceDomains();

    /**
     * Returns the value of the '<em><b>Sip Destination Domains</b></em>' containment reference. It
     * is bidirectional and its opposite is '{@link com.cisco.scasbb.backend.classification.SipCompositeFlavorItem#getSipDestinationDomain
     * <em>Sip Destination Domain</em>}'. <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Sip Destination Domains</em>' containment reference isn't clear,
     * there really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Sip Destination Domains</em>' containment reference.
     * @generated
     */
    List getSipDestinationDomains();

    /**
     * Returns the value of the '<em><b>Rtsp User Agents</b></em>' containment reference. It is
     * bidirectional and its opposite is '{@link com.cisco.scasbb.backend.classification.RtspCompositeFlavorItem#getRtspUserAgent
     * <em>Rtsp User Agent</em>}'. <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Rtsp User Agents</em>' containment reference isn't clear, there
     * really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Rtsp User Agents</em>' containment reference.
     * @generated
     */
    List getRtspUserAgents();

    /**
     * Returns the value of the '<em><b>Rtsp Composite</b></em>' containment reference.
     * <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Rtsp Composite</em>' containment reference isn't clear, there
     * really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Rtsp Composite</em>' containment reference.
     * @generated
     */
    List getRtspComposite();

    /**
     * Returns the value of the '<em><b>Smtp Composite</b></em>' containment reference.
     * <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Smtp Composite</em>' containment reference isn't clear, there
     * really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Smtp Composite</em>' containment reference.
     * @generated
     */
    List getSmtpComposite();

    /**
     * Returns the value of the '<em><b>Sip Composite</b></em>' containment reference.
     * <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Sip Composite</em>' containment reference isn't clear, there
     * really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Sip Composite</em>' containment reference.
     * @generated
     */
    List getSipComposite();

    /**
     * Returns the value of the '<em><b>Http Content Category</b></em>' containment reference.
     * <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Http Content Category</em>' containment reference isn't clear,
     * there really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Http Content Category</em>' containment reference.
     * @generated
     */
    List getHttpContentCategory();

    /**
     * Returns the value of the '<em><b>Tos Values</b></em>' containment reference.
     * <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Tos Values</em>' containment reference isn't clear, there really
     * should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Tos Values</em>' containment reference.
     * @generated
     */
    List getTosValues();

}
