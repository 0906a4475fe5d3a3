package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.HostNameFlavorItem;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Host Name Flavor Item</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.cisco.scasbb.backend.classification.impl.HostNameFlavorItemImpl#getHostSuffix <em>Host Suffix</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class HostNameFlavorItemImpl extends EObjectImpl implements HostNameFlavorItem {
    /**
     * The default value of the '{@link #getHostSuffix() <em>Host Suffix</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getHostSuffix()
     * @generated
     * @ordered
     */
    protected static final String HOST_SUFFIX_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getHostSuffix() <em>Host Suffix</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getHostSuffix()
     * @generated
     * @ordered
     */
    protected String hostSuffix = HOST_SUFFIX_EDEFAULT;

    protected HostNameFlavorItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ClassificationPackage.eINSTANCE.getHostNameFlavorItem();
    }

    public String getHostSuffix() {
        return hostSuffix;
    }

    public void setHostSuffix(String newHostSuffix) {
        String oldHostSuffix = hostSuffix;
        hostSuffix = newHostSuffix;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldHostSuffix, hostSuffix));
        }
    }

    @Override
    public Object eGet(EStructuralFeature eFeature, boolean resolve) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
        case 0:
            return getHostSuffix();
        }
        return eDynamicGet(eFeature, resolve);
    }

    @Override
    public void eSet(EStructuralFeature eFeature, Object newValue) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
        case 0:
            setHostSuffix((String)newValue);
            return;
        }
        eDynamicSet(eFeature, newValue);
    }

    @Override
    public void eUnset(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
        case 0:
            setHostSuffix(HOST_SUFFIX_EDEFAULT);
            return;
        }
        eDynamicUnset(eFeature);
    }

    @Override
    public boolean eIsSet(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
        case 0:
            return HOST_SUFFIX_EDEFAULT == null ? hostSuffix != null : !HOST_SUFFIX_EDEFAULT.equals(hostSuffix);
        }
        return eDynamicIsSet(eFeature);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (hostSuffix: ");
        result.append(hostSuffix);
        result.append(')');
        return result.toString();
    }

} // HostNameFlavorItemImpl
