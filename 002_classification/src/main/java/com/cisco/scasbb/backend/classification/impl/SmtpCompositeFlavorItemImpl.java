/*
 * Links an SMTP composite flavor item to one Flavor, its host name (feature 0), as a
 * non-containment reference. getSmtpHostName resolves a proxy on read and keeps the resolved
 * object, basicGetSmtpHostName returns the stored field, and the reflective eGet chooses between
 * them by its resolve flag. Setting the reference sends a SET notification, and unset means null.
 */
package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.SmtpCompositeFlavorItem;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Smtp Composite Flavor Item</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.SmtpCompositeFlavorItemImpl#getSmtpHostName <em>Smtp Host Name</em>}</li>
 * </ul>
 */
public class SmtpCompositeFlavorItemImpl extends EObjectImpl implements
		SmtpCompositeFlavorItem {
	/**
	 * The cached value of the '{@link #getSmtpHostName() <em>Smtp Host Name</em>}' reference.
	 * @see #getSmtpHostName()
	 */
	protected Flavor smtpHostName = null;

	protected SmtpCompositeFlavorItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ClassificationPackage.eINSTANCE.getSmtpCompositeFlavorItem();
	}

	public Flavor getSmtpHostName() {
		// Resolution runs only for a non-null proxy. Afterwards the field holds the resolved
		// Flavor, and a RESOLVE notification is sent only if the object changed.
		if (smtpHostName != null && smtpHostName.eIsProxy()) {
			InternalEObject oldSmtpHostName = (InternalEObject)smtpHostName;
			smtpHostName = (Flavor)eResolveProxy(oldSmtpHostName);
			if (smtpHostName != oldSmtpHostName) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0, oldSmtpHostName, smtpHostName));
			}
		}
		return smtpHostName;
	}

	public Flavor basicGetSmtpHostName() {
		return smtpHostName;
	}

	/**
	 * Assigns without comparing to the old value, so every call notifies listeners when any are
	 * attached.
	 */
	public void setSmtpHostName(Flavor newSmtpHostName) {
		Flavor oldSmtpHostName = smtpHostName;
		smtpHostName = newSmtpHostName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldSmtpHostName, smtpHostName));
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				// With resolve false, the stored reference is returned even if it is still a
				// proxy.
				if (resolve) return getSmtpHostName();
				return basicGetSmtpHostName();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setSmtpHostName((Flavor)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setSmtpHostName((Flavor)null);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				// Null is the only unset state, matching eUnset, which stores null.
				return smtpHostName != null;
		}
		return eDynamicIsSet(eFeature);
	}

} //SmtpCompositeFlavorItemImpl
