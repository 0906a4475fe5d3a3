/*
 * Holds signatures in three containment features: an ordered list (ID 0) and two single
 * SignatureContainer children, for additions (ID 1) and deletions (ID 2). The single references
 * follow EMF's containment protocol. A setter first detaches the old child, then attaches the new
 * one, then records the change, and it gathers all notifications into one chain that is dispatched
 * at the end. eInverseRemove is the callback side of that protocol and clears the matching field
 * when a child is moved away. getContents exposes only the list, so the additions and deletions
 * containers are not part of it.
 */
package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureContainer;
import com.cisco.scasbb.backend.classification.SignatureList;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Signature List</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.SignatureListImpl#getSignatures <em>Signatures</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.SignatureListImpl#getAdditions <em>Additions</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.SignatureListImpl#getDeletions <em>Deletions</em>}</li>
 * </ul>
 */
public class SignatureListImpl extends BaseCollectionImpl implements
		SignatureList {
	/**
	 * The cached value of the '{@link #getSignatures() <em>Signatures</em>}' containment reference list.
	 * @see #getSignatures()
	 */
	protected EList signatures = null;

	/**
	 * The cached value of the '{@link #getAdditions() <em>Additions</em>}' containment reference.
	 * @see #getAdditions()
	 */
	protected SignatureContainer additions = null;

	/**
	 * The cached value of the '{@link #getDeletions() <em>Deletions</em>}' containment reference.
	 * @see #getDeletions()
	 */
	protected SignatureContainer deletions = null;

	protected SignatureListImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ClassificationPackage.eINSTANCE.getSignatureList();
	}

	/**
	 * Created lazily, so it is never null. The ID 0 ties removal callbacks to case 0 of
	 * eInverseRemove.
	 */
	public List getSignatures() {
		if (signatures == null) {
			signatures = new EObjectContainmentEList(Signature.class, this, 0);
		}
		return signatures;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case 0:
					return ((InternalEList)getSignatures()).basicRemove(otherEnd, msgs);
				case 1:
					// Clears only this side of the link and adds any notification to the caller's
					// chain.
					return basicSetAdditions(null, msgs);
				case 2:
					return basicSetDeletions(null, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return getSignatures();
			case 1:
				return getAdditions();
			case 2:
				return getDeletions();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				getSignatures().clear();
				getSignatures().addAll((Collection)newValue);
				return;
			// Goes through setAdditions, so the old child is detached and the new one adopted
			// rather than only the field being replaced.
			case 1:
				setAdditions((SignatureContainer)newValue);
				return;
			case 2:
				setDeletions((SignatureContainer)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				getSignatures().clear();
				return;
			case 1:
				setAdditions((SignatureContainer)null);
				return;
			case 2:
				setDeletions((SignatureContainer)null);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return signatures != null && !signatures.isEmpty();
			case 1:
				// Unlike the list, a container counts as set whenever it is present, even if it
				// holds no signatures.
				return additions != null;
			case 2:
				return deletions != null;
		}
		return eDynamicIsSet(eFeature);
	}

	public SignatureContainer getAdditions() {
		return additions;
	}

	/**
	 * Only swaps the field and appends a SET notification to msgs, creating the chain when msgs is
	 * null. It does not touch the child's container link, so callers must handle that themselves.
	 */
	public NotificationChain basicSetAdditions(SignatureContainer newAdditions, NotificationChain msgs) {
		SignatureContainer oldAdditions = additions;
		additions = newAdditions;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldAdditions, newAdditions);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setAdditions(SignatureContainer newAdditions) {
		// This is a reference comparison. Setting the same container again skips detach and attach
		// and only sends a SET notification whose old and new values are equal.
		if (newAdditions != additions) {
			NotificationChain msgs = null;
			if (additions != null)
				msgs = ((InternalEObject)additions).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			if (newAdditions != null)
				msgs = ((InternalEObject)newAdditions).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			// The field changes only after the old child is detached and the new one attached, and
			// all collected notifications go out together through dispatch.
			msgs = basicSetAdditions(newAdditions, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, newAdditions, newAdditions));
	}

	public SignatureContainer getDeletions() {
		return deletions;
	}

	public NotificationChain basicSetDeletions(SignatureContainer newDeletions, NotificationChain msgs) {
		SignatureContainer oldDeletions = deletions;
		deletions = newDeletions;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldDeletions, newDeletions);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setDeletions(SignatureContainer newDeletions) {
		if (newDeletions != deletions) {
			NotificationChain msgs = null;
			if (deletions != null)
				msgs = ((InternalEObject)deletions).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
			if (newDeletions != null)
				msgs = ((InternalEObject)newDeletions).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
			msgs = basicSetDeletions(newDeletions, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, newDeletions, newDeletions));
	}


	/**
	 * Only the signatures list is returned, so callers of the base collection API see neither the
	 * additions nor the deletions container.
	 */
	@Override
	public Collection getContents() {
		return getSignatures();
	}

} //SignatureListImpl
