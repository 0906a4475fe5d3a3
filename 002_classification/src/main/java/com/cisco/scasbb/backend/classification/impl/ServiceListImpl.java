/*
 * Keeps an ordered list of Service objects as the containment feature with ID 0, built on the
 * shared collection base class. getServices creates the list on first use, and the reflective
 * methods reach it through that getter or the field, passing any other feature ID to EMF's dynamic
 * handlers. Because the list is a containment list, adding a Service makes this object its
 * container, and eInverseRemove takes the Service back out when it leaves.
 */
package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceList;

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
 * An implementation of the model object '<em><b>Service List</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ServiceListImpl#getServices <em>Services</em>}</li>
 * </ul>
 */
public class ServiceListImpl extends BaseCollectionImpl implements
		ServiceList {
	/**
	 * The cached value of the '{@link #getServices() <em>Services</em>}' containment reference list.
	 * @see #getServices()
	 */
	protected EList services = null;

	protected ServiceListImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ClassificationPackage.eINSTANCE.getServiceList();
	}

	/**
	 * Creating the list on first use means callers never get null. The ID 0 passed here must match
	 * the case 0 branches, since EMF routes container callbacks by it.
	 */
	public List getServices() {
		if (services == null) {
			services = new EObjectContainmentEList(Service.class, this, 0);
		}
		return services;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case 0:
					return ((InternalEList)getServices()).basicRemove(otherEnd, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		// A negative ID means this object is leaving its own container, so that link is cleared
		// instead of the list.
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return getServices();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				// Replaces rather than merges: the old services are removed before the new
				// collection is added.
				getServices().clear();
				getServices().addAll((Collection)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				getServices().clear();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				// An empty list counts as unset, which is the state eUnset leaves behind.
				return services != null && !services.isEmpty();
		}
		return eDynamicIsSet(eFeature);
	}

} //ServiceListImpl
