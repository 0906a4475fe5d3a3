package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Zone;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Service Element</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ServiceElementImpl#getProtocol <em>Protocol</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ServiceElementImpl#getZone <em>Zone</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ServiceElementImpl#getFlavor <em>Flavor</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ServiceElementImpl#getInitiatingSide <em>Initiating Side</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ServiceElementImpl extends EObjectImpl implements ServiceElement
{
    /**
     * The cached value of the '{@link #getProtocol() <em>Protocol</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getProtocol()
     * @generated
     * @ordered
     */
    protected Protocol protocol = null;

    /**
     * The cached value of the '{@link #getZone() <em>Zone</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getZone()
     * @generated
     * @ordered
     */
    protected Zone zone = null;

    /**
     * The cached value of the '{@link #getFlavor() <em>Flavor</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getFlavor()
     * @generated
     * @ordered
     */
    protected Flavor flavor = null;

    /**
     * The default value of the '{@link #getInitiatingSide() <em>Initiating Side</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getInitiatingSide()
     * @generated
     * @ordered
     */
    protected static final InitiatingSide INITIATING_SIDE_EDEFAULT = InitiatingSide.EITHER_SIDE_LITERAL;

    /**
     * The cached value of the '{@link #getInitiatingSide() <em>Initiating Side</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getInitiatingSide()
     * @generated
     * @ordered
     */
    protected InitiatingSide initiatingSide = INITIATING_SIDE_EDEFAULT;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected ServiceElementImpl()
    {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected EClass eStaticClass()
    {
        return ClassificationPackage.eINSTANCE.getServiceElement();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Protocol getProtocol()
    {
        if (protocol != null && protocol.eIsProxy())
        {
            Protocol oldProtocol = protocol;
            protocol = (Protocol)eResolveProxy((InternalEObject)protocol);
            if (protocol != oldProtocol)
            {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, ClassificationPackage.SERVICE_ELEMENT__PROTOCOL, oldProtocol, protocol));
            }
        }
        return protocol;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Protocol basicGetProtocol()
    {
        return protocol;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setProtocol(Protocol newProtocol)
    {
        Protocol oldProtocol = protocol;
        protocol = newProtocol;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.SERVICE_ELEMENT__PROTOCOL, oldProtocol, protocol));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Zone getZone()
    {
        if (zone != null && zone.eIsProxy())
        {
            Zone oldZone = zone;
            zone = (Zone)eResolveProxy((InternalEObject)zone);
            if (zone != oldZone)
            {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, ClassificationPackage.SERVICE_ELEMENT__ZONE, oldZone, zone));
            }
        }
        return zone;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Zone basicGetZone()
    {
        return zone;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setZone(Zone newZone)
    {
        Zone oldZone = zone;
        zone = newZone;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.SERVICE_ELEMENT__ZONE, oldZone, zone));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Flavor getFlavor()
    {
        if (flavor != null && flavor.eIsProxy())
        {
            Flavor oldFlavor = flavor;
            flavor = (Flavor)eResolveProxy((InternalEObject)flavor);
            if (flavor != oldFlavor)
            {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, ClassificationPackage.SERVICE_ELEMENT__FLAVOR, oldFlavor, flavor));
            }
        }
        return flavor;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Flavor basicGetFlavor()
    {
        return flavor;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setFlavor(Flavor newFlavor)
    {
        Flavor oldFlavor = flavor;
        flavor = newFlavor;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.SERVICE_ELEMENT__FLAVOR, oldFlavor, flavor));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public InitiatingSide getInitiatingSide()
    {
        return initiatingSide;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setInitiatingSide(InitiatingSide newInitiatingSide)
    {
        InitiatingSide oldInitiatingSide = initiatingSide;
        initiatingSide = newInitiatingSide == null ? INITIATING_SIDE_EDEFAULT : newInitiatingSide;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.SERVICE_ELEMENT__INITIATING_SIDE, oldInitiatingSide, initiatingSide));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case ClassificationPackage.SERVICE_ELEMENT__PROTOCOL:
                if (resolve) return getProtocol();
                return basicGetProtocol();
            case ClassificationPackage.SERVICE_ELEMENT__ZONE:
                if (resolve) return getZone();
                return basicGetZone();
            case ClassificationPackage.SERVICE_ELEMENT__FLAVOR:
                if (resolve) return getFlavor();
                return basicGetFlavor();
            case ClassificationPackage.SERVICE_ELEMENT__INITIATING_SIDE:
                return getInitiatingSide();
        }
        return eDynamicGet(eFeature, resolve);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case ClassificationPackage.SERVICE_ELEMENT__PROTOCOL:
                setProtocol((Protocol)newValue);
                return;
            case ClassificationPackage.SERVICE_ELEMENT__ZONE:
                setZone((Zone)newValue);
                return;
            case ClassificationPackage.SERVICE_ELEMENT__FLAVOR:
                setFlavor((Flavor)newValue);
                return;
            case ClassificationPackage.SERVICE_ELEMENT__INITIATING_SIDE:
                setInitiatingSide((InitiatingSide)newValue);
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case ClassificationPackage.SERVICE_ELEMENT__PROTOCOL:
                setProtocol((Protocol)null);
                return;
            case ClassificationPackage.SERVICE_ELEMENT__ZONE:
                setZone((Zone)null);
                return;
            case ClassificationPackage.SERVICE_ELEMENT__FLAVOR:
                setFlavor((Flavor)null);
                return;
            case ClassificationPackage.SERVICE_ELEMENT__INITIATING_SIDE:
                setInitiatingSide(INITIATING_SIDE_EDEFAULT);
                return;
        }
        eDynamicUnset(eFeature);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case ClassificationPackage.SERVICE_ELEMENT__PROTOCOL:
                return protocol != null;
            case ClassificationPackage.SERVICE_ELEMENT__ZONE:
                return zone != null;
            case ClassificationPackage.SERVICE_ELEMENT__FLAVOR:
                return flavor != null;
            case ClassificationPackage.SERVICE_ELEMENT__INITIATING_SIDE:
                return initiatingSide != INITIATING_SIDE_EDEFAULT;
        }
        return eDynamicIsSet(eFeature);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String toString()
    {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (initiatingSide: ");
        result.append(initiatingSide);
        result.append(')');
        return result.toString();
    }

} //ServiceElementImpl
