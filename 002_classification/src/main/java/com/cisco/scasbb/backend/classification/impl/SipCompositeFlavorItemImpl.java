/*
 * Links a SIP composite flavor item to two Flavor objects, a source domain (feature 0) and a
 * destination domain (feature 1), as plain non-containment references. The getters resolve a proxy
 * Flavor on read and cache the resolved object back into the field, while the basicGet variants
 * return the field as stored. eGet picks between these by its resolve flag. Setters assign
 * directly and send a SET notification, and unsetting stores null, which is also the only state
 * eIsSet treats as unset.
 */
package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.SipCompositeFlavorItem;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Sip Composite Flavor Item</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.SipCompositeFlavorItemImpl#getSipSourceDomain <em>Sip Source Domain</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.SipCompositeFlavorItemImpl#getSipDestinationDomain <em>Sip Destination Domain</em>}</li>
 * </ul>
 */
public class SipCompositeFlavorItemImpl extends EObjectImpl implements
		SipCompositeFlavorItem {
	/**
	 * The cached value of the '{@link #getSipSourceDomain() <em>Sip Source Domain</em>}' reference.
	 * @see #getSipSourceDomain()
	 */
	protected Flavor sipSourceDomain = null;

	/**
	 * The cached value of the '{@link #getSipDestinationDomain() <em>Sip Destination Domain</em>}' reference.
	 * @see #getSipDestinationDomain()
	 */
	protected Flavor sipDestinationDomain = null;

	protected SipCompositeFlavorItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ClassificationPackage.eINSTANCE.getSipCompositeFlavorItem();
	}

	public Flavor getSipSourceDomain() {
		// Only a non-null proxy needs resolving; a null or already loaded reference is returned as
		// it is.
		if (sipSourceDomain != null && sipSourceDomain.eIsProxy()) {
			InternalEObject oldSipSourceDomain = (InternalEObject)sipSourceDomain;
			// The resolved object replaces the proxy in the field, so later reads skip resolution.
			// If resolution fails, EMF returns the proxy itself and nothing changes.
			sipSourceDomain = (Flavor)eResolveProxy(oldSipSourceDomain);
			// A RESOLVE notification is sent only when the field actually changed, telling
			// listeners the proxy was swapped for the real object.
			if (sipSourceDomain != oldSipSourceDomain) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0, oldSipSourceDomain, sipSourceDomain));
			}
		}
		return sipSourceDomain;
	}

	/**
	 * Returns the raw field without resolving, so it may be a proxy; eGet uses this when resolve
	 * is false.
	 */
	public Flavor basicGetSipSourceDomain() {
		return sipSourceDomain;
	}

	/**
	 * There is no equality check, so a SET notification goes out even when the same Flavor is
	 * assigned again.
	 */
	public void setSipSourceDomain(Flavor newSipSourceDomain) {
		Flavor oldSipSourceDomain = sipSourceDomain;
		sipSourceDomain = newSipSourceDomain;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldSipSourceDomain, sipSourceDomain));
	}

	public Flavor getSipDestinationDomain() {
		// Uses the same resolve-and-cache steps as the source domain, but its notifications carry
		// feature ID 1.
		if (sipDestinationDomain != null && sipDestinationDomain.eIsProxy()) {
			InternalEObject oldSipDestinationDomain = (InternalEObject)sipDestinationDomain;
			sipDestinationDomain = (Flavor)eResolveProxy(oldSipDestinationDomain);
			if (sipDestinationDomain != oldSipDestinationDomain) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1, oldSipDestinationDomain, sipDestinationDomain));
			}
		}
		return sipDestinationDomain;
	}

	public Flavor basicGetSipDestinationDomain() {
		return sipDestinationDomain;
	}

	public void setSipDestinationDomain(Flavor newSipDestinationDomain) {
		Flavor oldSipDestinationDomain = sipDestinationDomain;
		sipDestinationDomain = newSipDestinationDomain;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldSipDestinationDomain, sipDestinationDomain));
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				// The resolve flag selects between resolving the proxy and returning the stored
				// reference unchanged.
				if (resolve) return getSipSourceDomain();
				return basicGetSipSourceDomain();
			case 1:
				if (resolve) return getSipDestinationDomain();
				return basicGetSipDestinationDomain();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setSipSourceDomain((Flavor)newValue);
				return;
			case 1:
				setSipDestinationDomain((Flavor)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setSipSourceDomain((Flavor)null);
				return;
			case 1:
				setSipDestinationDomain((Flavor)null);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return sipSourceDomain != null;
			case 1:
				return sipDestinationDomain != null;
		}
		return eDynamicIsSet(eFeature);
	}

} //SipCompositeFlavorItemImpl
