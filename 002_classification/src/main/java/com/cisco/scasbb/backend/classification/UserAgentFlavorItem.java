package com.cisco.scasbb.backend.classification;

public interface UserAgentFlavorItem
    extends FlavorItem
{

    /**
     * Returns the value of the '<em><b>User Agent</b></em>' attribute. <!--
     * begin-user-doc --> <p>
     * If the meaning of the '<em>User Agent</em>' attribute isn't clear, there
     * really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>User Agent</em>' attribute.
     * @see #setUserAgent(String)
     * @generated
     */
    String getUserAgent();

    /**
     * Sets the value of the '{@link com.cisco.scasbb.backend.classification.UserAgentFlavorItem#getUserAgent <em>
     * User Agent</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>User Agent</em>' attribute.
     * @see #getUserAgent()
     * @generated
     */
    void setUserAgent(String value);

}
