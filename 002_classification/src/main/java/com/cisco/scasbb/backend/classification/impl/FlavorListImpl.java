package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.lorsaza.apps.framework.commons.Filter;
import com.lorsaza.apps.framework.commons.FilteredIterator;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Flavor List</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorListImpl#getFlavors <em>Flavors</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class FlavorListImpl extends BaseCollectionImpl implements
		FlavorList 
{
	/**
	 * The cached value of the '{@link #getFlavors() <em>Flavors</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFlavors()
	 * @generated
	 * @ordered
	 */
	protected EList flavors = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected FlavorListImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return ClassificationPackage.eINSTANCE.getFlavorList();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getFlavors() {
		if (flavors == null) {
			flavors = new EObjectContainmentEList(Flavor.class, this, ClassificationPackage.FLAVOR_LIST__FLAVORS);
		}
		return flavors;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case ClassificationPackage.FLAVOR_LIST__FLAVORS:
					return ((InternalEList)getFlavors()).basicRemove(otherEnd, msgs);
			}
			return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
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
			case ClassificationPackage.FLAVOR_LIST__FLAVORS:
				return getFlavors();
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
			case ClassificationPackage.FLAVOR_LIST__FLAVORS:
				getFlavors().clear();
				getFlavors().addAll((Collection)newValue);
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
			case ClassificationPackage.FLAVOR_LIST__FLAVORS:
				getFlavors().clear();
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
			case ClassificationPackage.FLAVOR_LIST__FLAVORS:
				return flavors != null && !flavors.isEmpty();
		}
		return eDynamicIsSet(eFeature);
	}

    public Iterator iteratorByType(final FlavorType type) 
    {
        return new FilteredIterator(getFlavors(), getFlavorFilter(type));
    }

    /**
     * Returns a filter that accepts null entries and flavors of the given type.
     */
    protected Filter getFlavorFilter(final FlavorType type) {
        return new Filter() {
            public boolean accept(Object o) {
                if (o == null) {
                    return true;
                }
                
                if (o instanceof Flavor) {
                    Flavor flavor = (Flavor) o;
                    if (flavor.getFlavorType() == type) {
                        return true;
                    }
                }
                return false;
            }
            public Filter chain(Filter f) {
                return null;
            }
         };
    }

} //FlavorListImpl
