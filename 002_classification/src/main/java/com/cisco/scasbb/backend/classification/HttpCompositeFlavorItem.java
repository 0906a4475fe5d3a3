package com.cisco.scasbb.backend.classification;

public interface HttpCompositeFlavorItem
    extends FlavorItem
{

    /**
     * Returns the value of the '<em><b>Http User Agent</b></em>' containment
     * reference. It is bidirectional and its opposite is '
     * {@link com.cisco.scasbb.backend.classification.Flavor#getHttpComposite
     * <em>Http Composite</em>}'. <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Http User Agent</em>' containment reference
     * isn't clear, there really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Http User Agent</em>' containment
     *         reference.
     * @see #setHttpUserAgent(Flavor)
     * @generated
     */
    Flavor getHttpUserAgent();

    /**
     * Sets the value of the '
     * {@link com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem#getHttpUserAgent
     * <em>Http User Agent</em>}' containment reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Http User Agent</em>' containment
     *        reference.
     * @see #getHttpUserAgent()
     * @generated
     */
    void setHttpUserAgent(Flavor value);

    /**
     * Returns the value of the '<em><b>Http Url</b></em>' containment
     * reference. It is bidirectional and its opposite is '
     * {@link com.cisco.scasbb.backend.classification.Flavor#getHttpComposite
     * <em>Http Composite</em>}'. <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Http Url</em>' containment reference isn't
     * clear, there really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Http Url</em>' containment reference.
     * @see #setHttpUrl(Flavor)
     * @generated
     */
    Flavor getHttpUrl();

    /**
     * Sets the value of the '
     * {@link com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem#getHttpUrl
     * <em>Http Url</em>}' containment reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Http Url</em>' containment
     *        reference.
     * @see #getHttpUrl()
     * @generated
     */
    void setHttpUrl(Flavor value);

    /**
     * Returns the value of the '<em><b>Http Cookie</b></em>' containment
     * reference. It is bidirectional and its opposite is '
     * {@link com.cisco.scasbb.backend.classification.Flavor#getHttpComposite
     * <em>Http Composite</em>}'. <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Http Cookie</em>' containment reference isn't
     * clear, there really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Http Cookie</em>' containment reference.
     * @see #setHttpCookie(Flavor)
     * @generated
     */
    Flavor getHttpCookie();

    /**
     * Sets the value of the '
     * {@link com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem#getHttpCookie
     * <em>Http Cookie</em>}' containment reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Http Cookie</em>' containment
     *        reference.
     * @see #getHttpCookie()
     * @generated
     */
    void setHttpCookie(Flavor value);

    /**
     * Returns the value of the '<em><b>Http Referer</b></em>' containment
     * reference. It is bidirectional and its opposite is '
     * {@link com.cisco.scasbb.backend.classification.Flavor#getHttpComposite
     * <em>Http Composite</em>}'. <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Http Referer</em>' containment reference isn't
     * clear, there really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Http Referer</em>' containment reference.
     * @see #setHttpReferer(Flavor)
     * @generated
     */
    Flavor getHttpReferer();

    /**
     * Sets the value of the '
     * {@link com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem#getHttpReferer
     * <em>Http Referer</em>}' containment reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Http Referer</em>' containment
     *        reference.
     * @see #getHttpReferer()
     * @generated
     */
    void setHttpReferer(Flavor value);

}
