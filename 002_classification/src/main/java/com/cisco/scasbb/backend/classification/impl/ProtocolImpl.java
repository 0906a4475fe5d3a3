package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Protocol</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ProtocolImpl#getProtocolElements <em>Protocol Elements</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ProtocolImpl extends BaseClassificationObjectImpl implements Protocol
{
    /**
     * The cached value of the '{@link #getProtocolElements() <em>Protocol Elements</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getProtocolElements()
     * @generated
     * @ordered
     */
    protected EList protocolElements = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected ProtocolImpl()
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
        return ClassificationPackage.eINSTANCE.getProtocol();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getProtocolElements()
    {
        if (protocolElements == null)
        {
            protocolElements = new EObjectContainmentEList(ProtocolElement.class, this, ClassificationPackage.PROTOCOL__PROTOCOL_ELEMENTS);
        }
        return protocolElements;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs)
    {
        if (featureID >= 0)
        {
            switch (eDerivedStructuralFeatureID(featureID, baseClass))
            {
                case ClassificationPackage.PROTOCOL__PROTOCOL_ELEMENTS:
                    return ((InternalEList)getProtocolElements()).basicRemove(otherEnd, msgs);
                default:
                    return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
            }
        }
        return eBasicSetContainer(null, featureID, msgs);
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
            case ClassificationPackage.PROTOCOL__NAME:
                return getName();
            case ClassificationPackage.PROTOCOL__INDEX:
                return new Integer(getIndex());
            case ClassificationPackage.PROTOCOL__PROTOCOL_ELEMENTS:
                return getProtocolElements();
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
            case ClassificationPackage.PROTOCOL__NAME:
                setName((String)newValue);
                return;
            case ClassificationPackage.PROTOCOL__INDEX:
                setIndex(((Integer)newValue).intValue());
                return;
            case ClassificationPackage.PROTOCOL__PROTOCOL_ELEMENTS:
                getProtocolElements().clear();
                getProtocolElements().addAll((Collection)newValue);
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
            case ClassificationPackage.PROTOCOL__NAME:
                setName(NAME_EDEFAULT);
                return;
            case ClassificationPackage.PROTOCOL__INDEX:
                setIndex(INDEX_EDEFAULT);
                return;
            case ClassificationPackage.PROTOCOL__PROTOCOL_ELEMENTS:
                getProtocolElements().clear();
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
            case ClassificationPackage.PROTOCOL__NAME:
                return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
            case ClassificationPackage.PROTOCOL__INDEX:
                return index != INDEX_EDEFAULT;
            case ClassificationPackage.PROTOCOL__PROTOCOL_ELEMENTS:
                return protocolElements != null && !protocolElements.isEmpty();
        }
        return eDynamicIsSet(eFeature);
    }

} //ProtocolImpl
