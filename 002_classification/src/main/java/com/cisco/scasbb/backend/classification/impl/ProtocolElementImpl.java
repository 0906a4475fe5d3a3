package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.IPProtocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.lorsaza.apps.framework.commons.PortRange;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Protocol Element</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link
 *          com.cisco.scasbb.backend.classification.impl.ProtocolElementImpl#getSignature
 *          <em>Signature</em>}</li>
 *   <li>{@link
 *          com.cisco.scasbb.backend.classification.impl.ProtocolElementImpl#getIpProtocol
 *          <em>Ip Protocol</em>}</li>
 *   <li>{@link
 *          com.cisco.scasbb.backend.classification.impl.ProtocolElementImpl#getPortRange
 *          <em>Port Range</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class ProtocolElementImpl extends EObjectImpl implements ProtocolElement
{

  /**
   * The cached value of the '{@link #getSignature() <em>Signature</em>}' reference. <!-- begin-user-doc --> <!--
   * end-user-doc -->
   * 
   * @see #getSignature()
   * @generated
   * @ordered
   */
  protected Signature signature = null;

  /**
   * The cached value of the '{@link #getIpProtocol() <em>Ip Protocol</em>}' reference. <!-- begin-user-doc --> <!--
   * end-user-doc -->
   * 
   * @see #getIpProtocol()
   * @generated
   * @ordered
   */
  protected IPProtocol ipProtocol = null;

  /**
   * The default value of the '{@link #getPortRange() <em>Port Range</em>}' attribute. <!-- begin-user-doc --> <!--
   * end-user-doc -->
   * 
   * @see #getPortRange()
   * @generated
   * @ordered
   */
  protected static final PortRange PORT_RANGE_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getPortRange() <em>Port Range</em>}' attribute. <!-- begin-user-doc --> <!--
   * end-user-doc -->
   * 
   * @see #getPortRange()
   * @generated
   * @ordered
   */
  protected PortRange portRange = PORT_RANGE_EDEFAULT;

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  protected ProtocolElementImpl()
  {
    super();
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  protected EClass eStaticClass()
  {
    return ClassificationPackage.eINSTANCE.getProtocolElement();
  }

  /**
   * Returns the value of the '<em><b>Signature</b></em>' reference. <!-- begin-user-doc --> <p>
   * If the meaning of the '<em>Signature</em>' reference isn't clear, there really should be more of a description here...
   * </p> <!-- end-user-doc -->
   * 
   * @return the value of the '<em>Signature</em>' reference.
   * @see #setSignature(Signature)
   * @see com.cisco.scasbb.backend.classification.ClassificationPackage#getProtocolElement_Signature()
   * @model
   * @generated
   */
  public Signature getSignature()
  {
    if (signature != null && signature.eIsProxy())
    {
      Signature oldSignature = signature;
      signature = (Signature)eResolveProxy((InternalEObject)signature);
      if (signature != oldSignature && eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.RESOLVE, ClassificationPackage.PROTOCOL_ELEMENT__SIGNATURE,
            oldSignature, signature));
    }
    return signature;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  public Signature basicGetSignature()
  {
    return signature;
  }

  /**
   * Sets the value of the '{@link com.cisco.scasbb.backend.classification.impl.ProtocolElementImpl#getSignature
   * <em>Signature</em>}' reference. <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @param newSignature
   *          the new value of the '<em>Signature</em>' reference.
   * @see #getSignature()
   * @generated
   */
  public void setSignature(Signature newSignature)
  {
    Signature oldSignature = signature;
    signature = newSignature;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET,
          ClassificationPackage.PROTOCOL_ELEMENT__SIGNATURE, oldSignature, signature));
  }

  /**
   * Returns the value of the '<em><b>Ip Protocol</b></em>' reference. <!-- begin-user-doc --> <p>
   * If the meaning of the '<em>Ip Protocol</em>' reference isn't clear, there really should be more of a description here...
   * </p> <!-- end-user-doc -->
   * 
   * @return the value of the '<em>Ip Protocol</em>' reference.
   * @see #setIpProtocol(IPProtocol)
   * @see com.cisco.scasbb.backend.classification.ClassificationPackage#getProtocolElement_IpProtocol()
   * @model
   * @generated
   */
  public IPProtocol getIpProtocol()
  {
    if (ipProtocol != null && ipProtocol.eIsProxy())
    {
      IPProtocol oldIpProtocol = ipProtocol;
      ipProtocol = (IPProtocol)eResolveProxy((InternalEObject)ipProtocol);
      if (ipProtocol != oldIpProtocol && eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.RESOLVE, ClassificationPackage.PROTOCOL_ELEMENT__IP_PROTOCOL,
            oldIpProtocol, ipProtocol));
    }
    return ipProtocol;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  public IPProtocol basicGetIpProtocol()
  {
    return ipProtocol;
  }

  /**
   * Sets the value of the '{@link com.cisco.scasbb.backend.classification.impl.ProtocolElementImpl#getIpProtocol
   * <em>Ip Protocol</em>}' reference. <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @param newIpProtocol
   *          the new value of the '<em>Ip Protocol</em>' reference.
   * @see #getIpProtocol()
   * @generated
   */
  public void setIpProtocol(IPProtocol newIpProtocol)
  {
    IPProtocol oldIpProtocol = ipProtocol;
    ipProtocol = newIpProtocol;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET,
          ClassificationPackage.PROTOCOL_ELEMENT__IP_PROTOCOL, oldIpProtocol, ipProtocol));
  }

  /**
   * Returns the value of the '<em><b>Port Range</b></em>' attribute. <!-- begin-user-doc --> <p>
   * If the meaning of the '<em>Port Range</em>' attribute isn't clear, there really should be more of a description here...
   * </p> <!-- end-user-doc -->
   * 
   * @return the value of the '<em>Port Range</em>' attribute.
   * @see #setPortRange(PortRange)
   * @see com.cisco.scasbb.backend.classification.ClassificationPackage#getProtocolElement_PortRange()
   * @model
   * @generated
   */
  public PortRange getPortRange()
  {
    return portRange;
  }

  /**
   * Sets the value of the '{@link com.cisco.scasbb.backend.classification.impl.ProtocolElementImpl#getPortRange
   * <em>Port Range</em>}' attribute. <!--
   * begin-user-doc --> <!-- end-user-doc -->
   * 
   * @param newPortRange
   *          the new value of the '<em>Port Range</em>' attribute.
   * @see #getPortRange()
   * @generated
   */
  public void setPortRange(PortRange newPortRange)
  {
    PortRange oldPortRange = portRange;
    portRange = newPortRange;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET,
          ClassificationPackage.PROTOCOL_ELEMENT__PORT_RANGE, oldPortRange, portRange));
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  public Object eGet(EStructuralFeature eFeature, boolean resolve)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case ClassificationPackage.PROTOCOL_ELEMENT__SIGNATURE:
      if (resolve) return getSignature();
      return basicGetSignature();
    case ClassificationPackage.PROTOCOL_ELEMENT__IP_PROTOCOL:
      if (resolve) return getIpProtocol();
      return basicGetIpProtocol();
    case ClassificationPackage.PROTOCOL_ELEMENT__PORT_RANGE:
      return getPortRange();
    }
    return eDynamicGet(eFeature, resolve);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  public void eSet(EStructuralFeature eFeature, Object newValue)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case ClassificationPackage.PROTOCOL_ELEMENT__SIGNATURE:
      setSignature((Signature)newValue);
      return;
    case ClassificationPackage.PROTOCOL_ELEMENT__IP_PROTOCOL:
      setIpProtocol((IPProtocol)newValue);
      return;
    case ClassificationPackage.PROTOCOL_ELEMENT__PORT_RANGE:
      setPortRange((PortRange)newValue);
      return;
    }
    eDynamicSet(eFeature, newValue);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  public void eUnset(EStructuralFeature eFeature)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case ClassificationPackage.PROTOCOL_ELEMENT__SIGNATURE:
      setSignature((Signature)null);
      return;
    case ClassificationPackage.PROTOCOL_ELEMENT__IP_PROTOCOL:
      setIpProtocol((IPProtocol)null);
      return;
    case ClassificationPackage.PROTOCOL_ELEMENT__PORT_RANGE:
      setPortRange(PORT_RANGE_EDEFAULT);
      return;
    }
    eDynamicUnset(eFeature);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  public boolean eIsSet(EStructuralFeature eFeature)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case ClassificationPackage.PROTOCOL_ELEMENT__SIGNATURE:
      return signature != null;
    case ClassificationPackage.PROTOCOL_ELEMENT__IP_PROTOCOL:
      return ipProtocol != null;
    case ClassificationPackage.PROTOCOL_ELEMENT__PORT_RANGE:
      return PORT_RANGE_EDEFAULT == null ? portRange != null : !PORT_RANGE_EDEFAULT.equals(portRange);
    }
    return eDynamicIsSet(eFeature);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  public String toString()
  {
    if (eIsProxy())
      return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (portRange: ");
    result.append(portRange);
    result.append(')');
    return result.toString();
  }

} // ProtocolElementImpl
