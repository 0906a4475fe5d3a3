package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentCategory;
import com.cisco.scasbb.backend.classification.ContentCategoryList;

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
 * <p>
 * An implementation of the model object '<em><b>Content Category List</b></em>'.
 * </p>
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.cisco.scasbb.backend.classification.impl.ContentCategoryListImpl#getContentCategories
 * <em>Content Categories</em>}</li>
 * </ul>
 * </p>
 * 
 */
public class ContentCategoryListImpl extends BaseCollectionImpl
        implements ContentCategoryList {
	
	/** <p> The cached value of the '{@link #getContentCategories()
	 * <em>Content Categories</em>}' containment reference list.</p> */
	protected EList contentCategories = null;

	/** <p> Content category list constructor. </p> */
	protected ContentCategoryListImpl() {
		super();
	}

	/**
     * <p>
     * Returns the EClass of the <em>ContentCategoryList</em>
     * model element.
     * </p>
     * 
     */
	protected EClass eStaticClass() {
		return ClassificationPackage.eINSTANCE.getContentCategoryList();
	}

	/**
	 * Returns the value of the '<em><b>Content Categories</b></em>'
	 * containment reference list. The list contents are of type
	 * {@link com.cisco.scasbb.backend.classification.ContentCategory}.
	 * <p> The collection of
	 * content categories represented by this content category list. </p>
	 * 
	 */
	public List getContentCategories() {
		// The list is created on first access. Because it is a containment list, adding a category
		// makes this object its container and removes the category from any previous container.
		if (contentCategories == null) {
			contentCategories = new EObjectContainmentEList(ContentCategory.class, this, 0);
		}
		return contentCategories;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd,
	        int featureID, Class baseClass, NotificationChain msgs) {
		// Non-negative IDs are features of this object. A negative ID refers to the containing
		// side, which is cleared through eBasicSetContainer.
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case 0:
					// The category is removed without sending the inverse notification again,
					// since the other end started the removal.
					return ((InternalEList) getContentCategories())
					        .basicRemove(otherEnd, msgs);
			}
			return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return getContentCategories();
			}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				// The whole contents are replaced: the list is cleared first, then every element
				// of the given collection is added. newValue must be a Collection.
				getContentCategories().clear();
				getContentCategories().addAll(
				        (Collection) newValue);
				return;
			}
		eDynamicSet(eFeature, newValue);
	}
	
	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				// Going through getContentCategories creates the list if none exists yet, leaving
				// it empty.
				getContentCategories().clear();
				return;
			}
		eDynamicUnset(eFeature);
	}
	
	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				// A list that was never created and an empty list both count as unset.
				return contentCategories != null && !contentCategories.isEmpty();
		}
		return eDynamicIsSet(eFeature);
	}

}
