package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Http Composite Flavor Item</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>
 * {@link com.cisco.scasbb.backend.classification.impl.HttpCompositeFlavorItemImpl#getHttpUserAgent <em>Http User Agent</em>}
 * </li>
 * <li>
 * {@link com.cisco.scasbb.backend.classification.impl.HttpCompositeFlavorItemImpl#getHttpUrl <em>Http Url</em>}</li>
 * <li>
 * {@link com.cisco.scasbb.backend.classification.impl.HttpCompositeFlavorItemImpl#getHttpCookie <em>Http Cookie</em>}
 * </li>
 * <li>
 * {@link com.cisco.scasbb.backend.classification.impl.HttpCompositeFlavorItemImpl#getHttpReferer <em>Http Referer</em>}
 * </li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class HttpCompositeFlavorItemImpl extends EObjectImpl implements HttpCompositeFlavorItem {
    /**
     * The cached value of the '{@link #getHttpUserAgent() <em>Http User Agent</em>}' reference. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getHttpUserAgent()
     * @generated
     * @ordered
     */
    protected Flavor httpUserAgent = null;

    /**
     * The cached value of the '{@link #getHttpUrl() <em>Http Url</em>}' reference. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getHttpUrl()
     * @generated
     * @ordered
     */
    protected Flavor httpUrl = null;

    /**
     * The cached value of the '{@link #getHttpCookie() <em>Http Cookie</em>}' reference. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getHttpCookie()
     * @generated
     * @ordered
     */
    protected Flavor httpCookie = null;

    /**
     * The cached value of the '{@link #getHttpReferer() <em>Http Referer</em>}' reference. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getHttpReferer()
     * @generated
     * @ordered
     */
    protected Flavor httpReferer = null;

    protected HttpCompositeFlavorItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ClassificationPackage.eINSTANCE.getHttpCompositeFlavorItem();
    }

    public Flavor getHttpUserAgent() {
        if (httpUserAgent != null && httpUserAgent.eIsProxy()) {
            Flavor oldHttpUserAgent = httpUserAgent;
            httpUserAgent = (Flavor)eResolveProxy((InternalEObject)httpUserAgent);
            if (httpUserAgent != oldHttpUserAgent) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0, oldHttpUserAgent, httpUserAgent));
            }
        }
        return httpUserAgent;
    }

    public Flavor basicGetHttpUserAgent() {
        return httpUserAgent;
    }

    public void setHttpUserAgent(Flavor newHttpUserAgent) {
        Flavor oldHttpUserAgent = httpUserAgent;
        httpUserAgent = newHttpUserAgent;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldHttpUserAgent, httpUserAgent));
        }
    }

    public Flavor getHttpUrl() {
        if (httpUrl != null && httpUrl.eIsProxy()) {
            Flavor oldHttpUrl = httpUrl;
            httpUrl = (Flavor)eResolveProxy((InternalEObject)httpUrl);
            if (httpUrl != oldHttpUrl) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1, oldHttpUrl, httpUrl));
            }
        }
        return httpUrl;
    }

    public Flavor basicGetHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(Flavor newHttpUrl) {
        Flavor oldHttpUrl = httpUrl;
        httpUrl = newHttpUrl;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldHttpUrl, httpUrl));
        }
    }

    public Flavor getHttpCookie() {
        if (httpCookie != null && httpCookie.eIsProxy()) {
            Flavor oldHttpCookie = httpCookie;
            httpCookie = (Flavor)eResolveProxy((InternalEObject)httpCookie);
            if (httpCookie != oldHttpCookie) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2, oldHttpCookie, httpCookie));
            }
        }
        return httpCookie;
    }

    public Flavor basicGetHttpCookie() {
        return httpCookie;
    }

    public void setHttpCookie(Flavor newHttpCookie) {
        Flavor oldHttpCookie = httpCookie;
        httpCookie = newHttpCookie;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldHttpCookie, httpCookie));
        }
    }

    public Flavor getHttpReferer() {
        if (httpReferer != null && httpReferer.eIsProxy()) {
            Flavor oldHttpReferer = httpReferer;
            httpReferer = (Flavor)eResolveProxy((InternalEObject)httpReferer);
            if (httpReferer != oldHttpReferer) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 3, oldHttpReferer, httpReferer));
            }
        }
        return httpReferer;
    }

    public Flavor basicGetHttpReferer() {
        return httpReferer;
    }

    public void setHttpReferer(Flavor newHttpReferer) {
        Flavor oldHttpReferer = httpReferer;
        httpReferer = newHttpReferer;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldHttpReferer, httpReferer));
        }
    }

    @Override
    public Object eGet(EStructuralFeature eFeature, boolean resolve) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
        case 0:
            if (resolve)
                return getHttpUserAgent();
            return basicGetHttpUserAgent();
        case 1:
            if (resolve)
                return getHttpUrl();
            return basicGetHttpUrl();
        case 2:
            if (resolve)
                return getHttpCookie();
            return basicGetHttpCookie();
        case 3:
            if (resolve)
                return getHttpReferer();
            return basicGetHttpReferer();
        }
        return eDynamicGet(eFeature, resolve);
    }

    @Override
    public void eSet(EStructuralFeature eFeature, Object newValue) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
        case 0:
            setHttpUserAgent((Flavor)newValue);
            return;
        case 1:
            setHttpUrl((Flavor)newValue);
            return;
        case 2:
            setHttpCookie((Flavor)newValue);
            return;
        case 3:
            setHttpReferer((Flavor)newValue);
            return;
        }
        eDynamicSet(eFeature, newValue);
    }

    @Override
    public void eUnset(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
        case 0:
            setHttpUserAgent((Flavor)null);
            return;
        case 1:
            setHttpUrl((Flavor)null);
            return;
        case 2:
            setHttpCookie((Flavor)null);
            return;
        case 3:
            setHttpReferer((Flavor)null);
            return;
        }
        eDynamicUnset(eFeature);
    }

    @Override
    public boolean eIsSet(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
        case 0:
            return httpUserAgent != null;
        case 1:
            return httpUrl != null;
        case 2:
            return httpCookie != null;
        case 3:
            return httpReferer != null;
        }
        return eDynamicIsSet(eFeature);
    }

} // HttpCompositeFlavorItemImpl
