package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureContainer;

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
 * An implementation of the model object '<em><b>Signature Container</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.SignatureContainerImpl#getSignatures <em>Signatures</em>}</li>
 * </ul>
 */
public class SignatureContainerImpl extends EObjectImpl implements
		SignatureContainer {
	/**
	 * The cached value of the '{@link #getSignatures() <em>Signatures</em>}' containment reference list.
	 * @see #getSignatures()
	 */
	protected EList signatures = null;

	protected SignatureContainerImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ClassificationPackage.eINSTANCE.getSignatureContainer();
	}

	/**
	 * Creates the list on first access, so this never returns null. It is a containment list for
	 * feature 0, the same ID the switches below use for signatures.
	 */
	public List getSignatures() {
		if (signatures == null) {
			signatures = new EObjectContainmentEList(Signature.class, this, 0);
		}
		return signatures;
	}

	/**
	 * Only feature 0 removes from the list, and any other non-negative ID goes to dynamic
	 * handling. A negative ID detaches this object from its container.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case 0:
					return ((InternalEList)getSignatures()).basicRemove(otherEnd, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			// features 0 and 1 both read the signatures list
			case 0:
				return getSignatures();
			case 1:
				return getSignatures();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				// Clearing before adding gives replace semantics. A null value throws in addAll
				// after the list has already been emptied.
				getSignatures().clear();
				getSignatures().addAll((Collection)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				getSignatures().clear();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				// An empty or never-created list reports the feature as unset.
				return signatures != null && !signatures.isEmpty();
			case 1:
				return signatures != null && !signatures.isEmpty();
		}
		return eDynamicIsSet(eFeature);
	}

} //SignatureContainerImpl
