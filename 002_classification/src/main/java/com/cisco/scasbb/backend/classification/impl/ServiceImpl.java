package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceElement;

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
 * An implementation of the model object '<em><b>Service</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ServiceImpl#getServiceElements <em>Service Elements</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ServiceImpl extends BaseClassificationObjectImpl implements Service
{
    /**
     * The cached value of the '{@link #getServiceElements() <em>Service Elements</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getServiceElements()
     * @generated
     * @ordered
     */
    protected EList serviceElements = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected ServiceImpl()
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
        return ClassificationPackage.eINSTANCE.getService();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getServiceElements()
    {
        if (serviceElements == null)
        {
            serviceElements = new EObjectContainmentEList(ServiceElement.class, this, ClassificationPackage.SERVICE__SERVICE_ELEMENTS);
        }
        return serviceElements;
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
                case ClassificationPackage.SERVICE__SERVICE_ELEMENTS:
                    return ((InternalEList)getServiceElements()).basicRemove(otherEnd, msgs);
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
            case ClassificationPackage.SERVICE__NAME:
                return getName();
            case ClassificationPackage.SERVICE__INDEX:
                return new Integer(getIndex());
            case ClassificationPackage.SERVICE__SERVICE_ELEMENTS:
                return getServiceElements();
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
            case ClassificationPackage.SERVICE__NAME:
                setName((String)newValue);
                return;
            case ClassificationPackage.SERVICE__INDEX:
                setIndex(((Integer)newValue).intValue());
                return;
            case ClassificationPackage.SERVICE__SERVICE_ELEMENTS:
                getServiceElements().clear();
                getServiceElements().addAll((Collection)newValue);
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
            case ClassificationPackage.SERVICE__NAME:
                setName(NAME_EDEFAULT);
                return;
            case ClassificationPackage.SERVICE__INDEX:
                setIndex(INDEX_EDEFAULT);
                return;
            case ClassificationPackage.SERVICE__SERVICE_ELEMENTS:
                getServiceElements().clear();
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
            case ClassificationPackage.SERVICE__NAME:
                return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
            case ClassificationPackage.SERVICE__INDEX:
                return index != INDEX_EDEFAULT;
            case ClassificationPackage.SERVICE__SERVICE_ELEMENTS:
                return serviceElements != null && !serviceElements.isEmpty();
        }
        return eDynamicIsSet(eFeature);
    }

} //ServiceImpl
