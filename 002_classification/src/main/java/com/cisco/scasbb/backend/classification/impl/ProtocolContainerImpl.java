package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolContainer;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Protocol Container</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ProtocolContainerImpl#getProtocols <em>Protocols</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ProtocolContainerImpl extends EObjectImpl implements ProtocolContainer
{
	/**
	 * The cached value of the '{@link #getProtocols() <em>Protocols</em>}' containment reference list.
     * @see #getProtocols()
     * @generated
     * @ordered
	 */
	protected EList protocols = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected ProtocolContainerImpl()
	{
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass()
	{
		return ClassificationPackage.eINSTANCE.getProtocolContainer();
	}

	/**
	 * Returns the value of the '<em><b>Protocols</b></em>' containment reference list.
	 * The list contents are of type {@link com.cisco.scasbb.backend.classification.Protocol}.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Protocols</em>' containment reference list isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
	 * @return the value of the '<em>Protocols</em>' containment reference list.
     * @see com.cisco.scasbb.backend.classification.ClassificationPackage#getProtocolContainer_Protocols()
     * @model type="com.cisco.scasbb.backend.classification.Protocol" containment="true"
	 */
	public List getProtocols()
	{
		if (protocols == null)
		{
			protocols = new EObjectContainmentEList(Protocol.class, this, ClassificationPackage.PROTOCOL_CONTAINER__PROTOCOLS);
		}
		return protocols;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs)
	{
		if (featureID >= 0)
		{
			switch (eDerivedStructuralFeatureID(featureID, baseClass))
			{
				case ClassificationPackage.PROTOCOL_CONTAINER__PROTOCOLS:
					return ((InternalEList)getProtocols()).basicRemove(otherEnd, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case ClassificationPackage.PROTOCOL_CONTAINER__PROTOCOLS:
				return getProtocols();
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
			case ClassificationPackage.PROTOCOL_CONTAINER__PROTOCOLS:
				getProtocols().clear();
				getProtocols().addAll((Collection)newValue);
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
			case ClassificationPackage.PROTOCOL_CONTAINER__PROTOCOLS:
				getProtocols().clear();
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
			case ClassificationPackage.PROTOCOL_CONTAINER__PROTOCOLS:
				return protocols != null && !protocols.isEmpty();
		}
		return eDynamicIsSet(eFeature);
	}

} //ProtocolContainerImpl
