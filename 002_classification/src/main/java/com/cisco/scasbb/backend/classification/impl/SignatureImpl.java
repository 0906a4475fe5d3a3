/*
 * Models a signature with a redirectable flag on top of the shared classification base, which
 * supplies the name and index. isRedirectable derives its answer from both the stored flag and the
 * high 16 bits of the index, while eIsSet, eUnset and toString look only at the stored flag. The
 * reflective methods map feature IDs 0, 1 and 2 to name, index and redirectable. setRedirectable
 * fires an EMF SET notification when listeners are attached.
 */
package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Signature;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Signature</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.SignatureImpl#isRedirectable <em>Redirectable</em>}</li>
 * </ul>
 */
public class SignatureImpl extends BaseClassificationObjectImpl implements
		Signature {
	/**
	 * The default value of the '{@link #isRedirectable() <em>Redirectable</em>}' attribute.
	 * @see #isRedirectable()
	 */
	protected static final boolean REDIRECTABLE_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isRedirectable() <em>Redirectable</em>}' attribute.
	 * @see #isRedirectable()
	 */
	protected boolean redirectable = REDIRECTABLE_EDEFAULT;
	/**
	 * Compared against the index after masking with 0xFFFF0000, so only the top 16 bits of an
	 * index decide family membership.
	 */
	private static final int HTTP_FAMILY_PREFIX = 0x03010000;
	
	private static final int ITUNES_FAMILY_PREFIX = 0x08010000;

	protected SignatureImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ClassificationPackage.eINSTANCE.getSignature();
	}

	/**
	 * True when the flag is set or the index falls in either family. For example, index 0x0301002A
	 * masks to 0x03010000 and is redirectable even when the flag is false.
	 */
	public boolean isRedirectable() {
			// A signature whose index is within the HTTP family or the
			// ITUNES family is "redirectable" by default.
			
			boolean res = false;
			if (redirectable) {
				res = true;
			} else if (( this.index & 0xFFFF0000) == HTTP_FAMILY_PREFIX) {
				res = true;
			} else if (( this.index & 0xFFFF0000) == ITUNES_FAMILY_PREFIX) {
				res = true;
			}
		return res;
	}

	public void setRedirectable(boolean newRedirectable) {
		boolean oldRedirectable = redirectable;
		redirectable = newRedirectable;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldRedirectable, redirectable));
	}

	@Override
	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return getName();
			case 1:
				return new Integer(getIndex());
			case 2:
				// Returns the derived value from isRedirectable, so it can read true while eIsSet
				// reports the feature unset.
				return isRedirectable() ? Boolean.TRUE : Boolean.FALSE;
		}
		return eDynamicGet(eFeature, resolve);
	}

	@Override
	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setName((String)newValue);
				return;
			case 1:
				setIndex(((Integer)newValue).intValue());
				return;
			case 2:
				setRedirectable(((Boolean)newValue).booleanValue());
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	@Override
	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				// Resets the name to the same literal that eIsSet treats as the unset name.
				setName("defaultname");
				return;
			case 1:
				setIndex(0);
				return;
			case 2:
				setRedirectable(REDIRECTABLE_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	@Override
	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return !"defaultname".equals(name);
			case 1:
				return index != 0;
			case 2:
				// Checks the stored field only, not the index-based result of isRedirectable.
				return redirectable != REDIRECTABLE_EDEFAULT;
		}
		return eDynamicIsSet(eFeature);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (redirectable: ");
		result.append(redirectable);
		result.append(')');
		return result.toString();
	}

} //SignatureImpl
