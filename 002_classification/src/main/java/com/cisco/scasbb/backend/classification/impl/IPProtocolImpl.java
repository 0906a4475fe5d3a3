package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.IPProtocol;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>IP Protocol</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class IPProtocolImpl extends BaseClassificationObjectImpl implements IPProtocol
{
	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected IPProtocolImpl()
	{
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass()
	{
		return ClassificationPackage.eINSTANCE.getIPProtocol();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case ClassificationPackage.IP_PROTOCOL__NAME:
				return getName();
			case ClassificationPackage.IP_PROTOCOL__INDEX:
				return new Integer(getIndex());
		}
		return eDynamicGet(eFeature, resolve);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case ClassificationPackage.IP_PROTOCOL__NAME:
				setName((String)newValue);
				return;
			case ClassificationPackage.IP_PROTOCOL__INDEX:
				setIndex(((Integer)newValue).intValue());
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case ClassificationPackage.IP_PROTOCOL__NAME:
				setName(NAME_EDEFAULT);
				return;
			case ClassificationPackage.IP_PROTOCOL__INDEX:
				setIndex(INDEX_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case ClassificationPackage.IP_PROTOCOL__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case ClassificationPackage.IP_PROTOCOL__INDEX:
				return index != INDEX_EDEFAULT;
		}
		return eDynamicIsSet(eFeature);
	}

} //IPProtocolImpl
