package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;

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
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Zone</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ZoneImpl#getZoneItems <em>Zone Items</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ZoneImpl#getZone_counter_id <em>Zone counter id</em>}</li>
 * </ul>
 *
 */
public class ZoneImpl extends BaseClassificationObjectImpl implements Zone {
	/**
	 * The cached value of the '{@link #getZoneItems() <em>Zone Items</em>}' containment reference list. 
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getZoneItems()
	 * @generated
	 * @ordered
	 */
	protected EList zoneItems = null;

	/**
	 * The default value of the '{@link #getZone_counter_id() <em>Zone counter id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getZone_counter_id()
	 * @generated
	 * @ordered
	 */
	protected static final int ZONE_COUNTER_ID_EDEFAULT = 1;

	/**
	 * The cached value of the '{@link #getZone_counter_id() <em>Zone counter id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getZone_counter_id()
	 * @generated
	 * @ordered
	 */
	protected int zone_counter_id = ZONE_COUNTER_ID_EDEFAULT;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected ZoneImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return ClassificationPackage.eINSTANCE.getZone();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getZoneItems() {
		if (zoneItems == null) {
			zoneItems = new EObjectContainmentEList(ZoneItem.class, this, 2);
		}
		return zoneItems;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int getZone_counter_id() {
		return zone_counter_id;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setZone_counter_id(int newZone_counter_id) {
		int oldZone_counter_id = zone_counter_id;
		zone_counter_id = newZone_counter_id;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldZone_counter_id, zone_counter_id));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case 2:
					return ((InternalEList)getZoneItems()).basicRemove(otherEnd, msgs);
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
	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return getName();
			case 1:
				return new Integer(getIndex());
			case 2:
				return getZoneItems();
			case 3:
				return new Integer(getZone_counter_id());
		}
		return eDynamicGet(eFeature, resolve);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setName((String)newValue);
				return;
			case 1:
				setIndex((Integer)newValue);
				return;
			case 2:
				getZoneItems().clear();
				getZoneItems().addAll((Collection)newValue);
				return;
			case 3:
				setZone_counter_id(((Integer)newValue).intValue());
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setName("defaultname");
				return;
			case 1:
				setIndex(0);
				return;
			case 2:
				getZoneItems().clear();
				return;
			case 3:
				setZone_counter_id(ZONE_COUNTER_ID_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return "defaultname" == null ? name != null : !"defaultname".equals(name);
			case 1:
				return index != 0;
			case 2:
				return zoneItems != null && !zoneItems.isEmpty();
			case 3:
				return zone_counter_id != ZONE_COUNTER_ID_EDEFAULT;
		}
		return eDynamicIsSet(eFeature);
	}

} // ZoneImpl
