package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.BaseClassificationObject;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.IndexedObject;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Base Classification Object</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.BaseClassificationObjectImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.BaseClassificationObjectImpl#getIndex <em>Index</em>}</li>
 * </ul>
 *
 */
public abstract class BaseClassificationObjectImpl extends EObjectImpl implements BaseClassificationObject {
	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = "defaultname";

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getIndex() <em>Index</em>}' attribute.
	 * @see #getIndex()
	 * @generated
	 * @ordered
	 */
	protected static final int INDEX_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getIndex() <em>Index</em>}' attribute.
	 * @see #getIndex()
	 * @generated
	 * @ordered
	 */
	protected int index = INDEX_EDEFAULT;

	/**
	 * @generated
	 */
	protected BaseClassificationObjectImpl() {
		super();
	}

	/**
	 * @generated
	 */
	public String getName() {
		return name;
	}

	/**
	 * @generated
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.BASE_CLASSIFICATION_OBJECT__NAME, oldName, name));
	}

	/**
	 * @generated
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @generated
	 */
	public void setIndex(int newIndex) {
		int oldIndex = index;
		index = newIndex;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.BASE_CLASSIFICATION_OBJECT__INDEX, oldIndex, index));
	}

	/**
	 * The index is feature 0 of IndexedObject and feature 1 here.
	 * @generated
	 */
	public int eBaseStructuralFeatureID(int derivedFeatureID, Class baseClass) {
		if (baseClass == IndexedObject.class) {
			switch (derivedFeatureID) {
				case ClassificationPackage.BASE_CLASSIFICATION_OBJECT__INDEX: return ClassificationPackage.INDEXED_OBJECT__INDEX;
				default: return -1;
			}
		}
		return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
	}

	/**
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IndexedObject.class) {
			switch (baseFeatureID) {
				case ClassificationPackage.INDEXED_OBJECT__INDEX: return ClassificationPackage.BASE_CLASSIFICATION_OBJECT__INDEX;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * @generated
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		result.append(name);
		result.append(", index: ");
		result.append(index);
		result.append(')');
		return result.toString();
	}

} //BaseClassificationObjectImpl
