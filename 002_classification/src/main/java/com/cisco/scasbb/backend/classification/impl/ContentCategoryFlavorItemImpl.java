package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentCategory;
import com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <p>
 * An implementation of the model object '<em><b>Content Category Flavor
 * Item</b></em>'.
 * </p>
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.cisco.scasbb.backend.classification.impl.ContentCategoryFlavorItemImpl#getContentCategory
 * <em>Content Category</em>}</li>
 * </ul>
 * </p>
 * 
 */
public class ContentCategoryFlavorItemImpl extends EObjectImpl implements
        ContentCategoryFlavorItem {

    /**
     * The cached value of the '{@link #getContentCategory() <em>Content
     * Category</em>}' reference.
     * 
     * @see #getContentCategory()
     */
    protected ContentCategory contentCategory = null;

    /**
     * <p>
     * Content category flavor item constructor.
     * </p>
     */
    protected ContentCategoryFlavorItemImpl() {
        super();
    }

    /**
     * <p>
     * Returns the EClass of the <em>Content Category Flavor Item</em> model element.
     * </p>
     * 
     */
    protected EClass eStaticClass() {
        return ClassificationPackage.eINSTANCE
                .getContentCategoryFlavorItem();
    }

    /**
     * Returns the value of the '<em><b>Content Category</b></em>' reference.
     * <p>
     * The description of the content category contained by this flavor item.
     * </p>
     * 
     */
    public ContentCategory getContentCategory() {
        // A proxy is replaced by the resolved object in the field itself, so later calls return it
        // without resolving again. A RESOLVE notification is sent only when resolution produced a
        // different object and listeners are attached.
        if ((contentCategory != null) && contentCategory.eIsProxy()) {
            ContentCategory oldContentCategory = contentCategory;
            contentCategory = (ContentCategory) eResolveProxy((InternalEObject) contentCategory);
            if ((contentCategory != oldContentCategory) && eNotificationRequired()) {
                eNotify(new ENotificationImpl(this, ENotificationImpl.RESOLVE,
                        0,
                        oldContentCategory, contentCategory));
            }
        }
        return contentCategory;
    }

    /**
     * @return the value of the '<em>Content Category</em>' reference.
     * @see #getContentCategory()
     */
    public ContentCategory basicGetContentCategory() {
        // The field is returned as stored, which may still be an unresolved proxy.
        return contentCategory;
    }

    /**
     * Sets the value of the '{@link com.cisco.scasbb.backend.classification.impl.ContentCategoryFlavorItemImpl#getContentCategory
     * <em>Content Category</em>}' reference.
     * 
     */
    public void setContentCategory(ContentCategory newContentCategory) {
        // SET is notified with the old and new values even when both are the same object. Because
        // this is a plain reference, the category's container is left unchanged.
        ContentCategory oldContentCategory = contentCategory;
        contentCategory = newContentCategory;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, ENotificationImpl.SET,
                    0,
                    oldContentCategory, contentCategory));
        }
    }

    public Object eGet(EStructuralFeature eFeature, boolean resolve) {
        // Feature ID 0 must match the content category feature's position in the package. The
        // resolve flag chooses between the resolving getter and the raw one.
        switch (eDerivedStructuralFeatureID(eFeature)) {
        case 0:
            if (resolve) {
                return getContentCategory();
            }
            return basicGetContentCategory();
        }
        return eDynamicGet(eFeature, resolve);
    }

    public void eSet(EStructuralFeature eFeature, Object newValue) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
        case 0:
            setContentCategory((ContentCategory) newValue);
            return;
        }
        eDynamicSet(eFeature, newValue);
    }

    public void eUnset(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
        case 0:
            // Unsetting stores null, which is exactly the value eIsSet tests against.
            setContentCategory((ContentCategory) null);
            return;
        }
        eDynamicUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
        case 0:
            return contentCategory != null;
        }
        return eDynamicIsSet(eFeature);
    }

}
