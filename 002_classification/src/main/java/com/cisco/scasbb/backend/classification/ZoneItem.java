package com.cisco.scasbb.backend.classification;

import com.lorsaza.apps.framework.commons.IPRange;

import org.eclipse.emf.ecore.EObject;

public interface ZoneItem
    extends EObject
{

    /**
     * Returns the value of the '<em><b>Ip Range</b></em>' containment
     * reference. <!-- begin-user-doc --> <p>
     * If the meaning of the '<em>Ip Range</em>' containment reference isn't
     * clear, there really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Ip Range</em>' containment reference.
     * @see #setIpRange(IPRange)
     * @generated
     */
    IPRange getIpRange();

    /**
     * Sets the value of the '
     * {@link com.cisco.scasbb.backend.classification.ZoneItem#getIpRange <em>
     * Ip Range</em>}' containment reference. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @param value the new value of the '<em>Ip Range</em>' containment
     *        reference.
     * @see #getIpRange()
     * @generated
     */
    void setIpRange(IPRange value);

    /**
     * Returns the value of the '<em><b>ASNO</b></em>' attribute. <!--
     * begin-user-doc --> <p>
     * If the meaning of the '<em>ASNO</em>' attribute isn't clear, there really
     * should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>ASNO</em>' attribute.
     * @see #setASNO(String)
     * @generated
     */
    String getASNO();

    /**
     * Sets the value of the '{@link com.cisco.scasbb.backend.classification.ZoneItem#getASNO <em>ASNO</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>ASNO</em>' attribute.
     * @see #getASNO()
     * @generated
     */
    void setASNO(String value);

    /**
     * Returns the value of the '<em><b>Ipv6 Address</b></em>' attribute. <!--
     * begin-user-doc --> <p>
     * If the meaning of the '<em>Ipv6 Address</em>' attribute isn't clear,
     * there really should be more of a description here...</p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Ipv6 Address</em>' attribute.
     * @see #setIpv6Address(String)
     * @generated
     */
    String getIpv6Address();

    /**
     * Sets the value of the '
     * {@link com.cisco.scasbb.backend.classification.ZoneItem#getIpv6Address
     * <em>Ipv6 Address</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @param value the new value of the '<em>Ipv6 Address</em>' attribute.
     * @see #getIpv6Address()
     * @generated
     */
    void setIpv6Address(String value) throws Exception;
}
