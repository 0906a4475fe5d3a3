/*
 * Implements the content category model object using the name and index fields it inherits. The
 * reflective eGet, eSet, eUnset and eIsSet methods map feature ID 0 to name and 1 to index, and
 * pass any other feature to the dynamic EMF handlers.
 */
package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentCategory;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * <p>
 * An implementation of the model object '
 * <em><b>Content Category</b></em>'.
 * </p>
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.cisco.scasbb.backend.classification.impl.ContentCategoryImpl#getIndex
 * <em>Index</em>}</li>
 * </ul>
 * </p>
 * 
 */
public class ContentCategoryImpl extends BaseClassificationObjectImpl
        implements ContentCategory {

    /** <p> Content category constructor. </p> */
    protected ContentCategoryImpl() {
        super();
    }

    /**
     * <p>
     * Returns the EClass of the
     * <em>ContentCategory</em> model element.
     * </p>
     * 
     */
    protected EClass eStaticClass() {
        return ClassificationPackage.eINSTANCE.getContentCategory();
    }

    public Object eGet(EStructuralFeature eFeature, boolean resolve) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
		case 0:
			return getName();
		case 1:
            // The int index is boxed because the reflective getter returns Object.
            return new Integer(getIndex());
        }
        return eDynamicGet(eFeature, resolve);
    }

    public void eSet(EStructuralFeature eFeature, Object newValue) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
        case 0:
		    setName((String) newValue);
		    return;
		case 1:
            // Unboxing throws NullPointerException for a null value and ClassCastException for a
            // non-Integer.
            setIndex(((Integer) newValue).intValue());
            return;
        }
        eDynamicSet(eFeature, newValue);
    }

    public void eUnset(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
        case 0:
		    // Unsetting restores "defaultname" rather than null, so eIsSet then reports false for
		    // this feature.
		    setName("defaultname");
		    return;
		case 1:
            setIndex(0);
            return;
        }
        eDynamicUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
        case 0:
		    // A name counts as set only when it differs from "defaultname", so a null name also
		    // counts as set.
		    return "defaultname" == null ? name != null
		    :	!"defaultname".equals(name);
		case 1:
            // An index of 0 reads as unset, matching the value eUnset writes.
            return index != 0;
        }
        return eDynamicIsSet(eFeature);
    }

}
