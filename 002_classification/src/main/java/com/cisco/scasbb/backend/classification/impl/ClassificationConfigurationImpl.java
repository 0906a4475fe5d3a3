package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.IPProtocolList;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.ServiceList;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.ZoneList;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * This is the db classification object implementation.
 */
public class ClassificationConfigurationImpl extends EObjectImpl implements ClassificationConfiguration {
    /**
     * The cached value of the '{@link #getContentFilteringSettings() <em>Content Filtering Settings</em>}' containment reference.
     * @see #getContentFilteringSettings()
     * @generated
     * @ordered
     */
    protected ContentFilteringDbSettings contentFilteringSettings = null;

    /**
     * The cached value of the '{@link #getZoneList() <em>Zone List</em>}' containment reference.
     * @see #getZoneList()
     * @generated
     * @ordered
     */
    protected ZoneList zoneList = null;

    /**
     * The cached value of the '{@link #getFlavorList() <em>Flavor List</em>}' containment reference.
     * @see #getFlavorList()
     * @generated
     * @ordered
     */
    protected FlavorList flavorList = null;

    /**
     * The cached value of the '{@link #getProtocolList() <em>Protocol List</em>}' containment reference.
     * @see #getProtocolList()
     * @generated
     * @ordered
     */
    protected ProtocolList protocolList = null;

    /**
     * The cached value of the '{@link #getServiceList() <em>Service List</em>}' containment reference.
     * @see #getServiceList()
     * @generated
     * @ordered
     */
    protected ServiceList serviceList = null;

    /**
     * The cached value of the '{@link #getSignatureList() <em>Signature List</em>}' containment reference.
     * @see #getSignatureList()
     * @generated
     * @ordered
     */
    protected SignatureList signatureList = null;

    /**
     * The cached value of the '{@link #getIpProtocolList() <em>IP Protocol List</em>}' containment reference.
     * @see #getIpProtocolList()
     * @generated
     * @ordered
     */
    protected IPProtocolList ipProtocolList = null;

    /**
     * The default value of the '{@link #isHttpContentFilteringEnabled() <em>Http Content Filtering Enabled</em>}' attribute.
     * @see #isHttpContentFilteringEnabled()
     * @generated
     * @ordered
     */
    protected static final boolean HTTP_CONTENT_FILTERING_ENABLED_EDEFAULT = true;

    /**
     * The cached value of the '{@link #isHttpContentFilteringEnabled() <em>Http Content Filtering Enabled</em>}' attribute.
     * @see #isHttpContentFilteringEnabled()
     * @generated
     * @ordered
     */
    protected boolean httpContentFilteringEnabled = HTTP_CONTENT_FILTERING_ENABLED_EDEFAULT;

    /**
     * Intializes the db classification object.
     *
     */
    protected ClassificationConfigurationImpl() {
        super();
    }

    /**
     * @return the static db object.
     */
    protected EClass eStaticClass() {
        return ClassificationPackage.eINSTANCE.getClassificationConfiguration();
    }

    /**
     * @return the zone list object.
     */
    public ZoneList getZoneList() {
        return zoneList;
    }

    /**
     * Setup the zone list object.
     * @param newZoneList the zone list object.
     */
    public NotificationChain basicSetZoneList(ZoneList newZoneList, NotificationChain msgs) {
        ZoneList oldZoneList = zoneList;
        zoneList = newZoneList;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldZoneList, newZoneList);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * Setup the zone list object.
     * @param newZoneList the zone list object.
     */
    public void setZoneList(ZoneList newZoneList) {
        if (newZoneList != zoneList) {
            NotificationChain msgs = null;
            if (zoneList != null)
                msgs = ((InternalEObject)zoneList).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
            if (newZoneList != null)
                msgs = ((InternalEObject)newZoneList).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
            msgs = basicSetZoneList(newZoneList, msgs);
            if (msgs != null) msgs.dispatch();
        } else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, newZoneList, newZoneList));
    }

    /**
     * @return the flavor list object.
     */
    public FlavorList getFlavorList() {
        return flavorList;
    }

    /**
     * 
     * Setup the flavor list object.
     * @param newFlavorList the flavor list object.
     */
    public NotificationChain basicSetFlavorList(FlavorList newFlavorList, NotificationChain msgs) {
        FlavorList oldFlavorList = flavorList;
        flavorList = newFlavorList;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldFlavorList, newFlavorList);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * Setup the flavor list object.
     * @param newFlavorList the flavor list object.
     */
    public void setFlavorList(FlavorList newFlavorList) {
        if (newFlavorList != flavorList) {
            NotificationChain msgs = null;
            if (flavorList != null)
                msgs = ((InternalEObject)flavorList).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
            if (newFlavorList != null)
                msgs = ((InternalEObject)newFlavorList).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
            msgs = basicSetFlavorList(newFlavorList, msgs);
            if (msgs != null) msgs.dispatch();
        } else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, newFlavorList, newFlavorList));
    }

    /**
     * @return protocol list object.
     */
    public ProtocolList getProtocolList() {
        return protocolList;
    }

    /**
     * Setup the protocol list object.
     * @param newProtocolList the protocol list object.
     */
    public NotificationChain basicSetProtocolList(ProtocolList newProtocolList, NotificationChain msgs) {
        ProtocolList oldProtocolList = protocolList;
        protocolList = newProtocolList;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3, oldProtocolList, newProtocolList);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * Setup the protocol list object.
     * @param newProtocolList the protocol list object.
     */
    public void setProtocolList(ProtocolList newProtocolList) {
        if (newProtocolList != protocolList) {
            NotificationChain msgs = null;
            if (protocolList != null)
                msgs = ((InternalEObject)protocolList).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
            if (newProtocolList != null)
                msgs = ((InternalEObject)newProtocolList).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
            msgs = basicSetProtocolList(newProtocolList, msgs);
            if (msgs != null) msgs.dispatch();
        } else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, newProtocolList, newProtocolList));
    }

    /**
     * @return the service list object.
     */
    public ServiceList getServiceList() {
        return serviceList;
    }

    /**
     * Initialize the service list object.
     * @param newServiceList service list object.
     */
    public NotificationChain basicSetServiceList(ServiceList newServiceList, NotificationChain msgs) {
        ServiceList oldServiceList = serviceList;
        serviceList = newServiceList;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 4, oldServiceList, newServiceList);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * Initialize the service list object.
     * @param newServiceList service list object.
     */
    public void setServiceList(ServiceList newServiceList) {
        if (newServiceList != serviceList) {
            NotificationChain msgs = null;
            if (serviceList != null)
                msgs = ((InternalEObject)serviceList).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
            if (newServiceList != null)
                msgs = ((InternalEObject)newServiceList).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
            msgs = basicSetServiceList(newServiceList, msgs);
            if (msgs != null) msgs.dispatch();
        } else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, newServiceList, newServiceList));
    }

    /**
     * @return the signature list object.
     */
    public SignatureList getSignatureList() {
        return signatureList;
    }

    /**
     * Setup the signature list object.
     * @param newSignatureList signature list object.
     */
    public NotificationChain basicSetSignatureList(SignatureList newSignatureList, NotificationChain msgs) {
        SignatureList oldSignatureList = signatureList;
        signatureList = newSignatureList;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 5, oldSignatureList, newSignatureList);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * Setup the signature list object.
     * @param newSignatureList signature list object.
     */
    public void setSignatureList(SignatureList newSignatureList) {
        if (newSignatureList != signatureList) {
            if(newSignatureList == null || newSignatureList.getSignatures() != null) {
                NotificationChain msgs = null;
                if (signatureList != null)
                    msgs = ((InternalEObject)signatureList).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 5, null, msgs);
                if (newSignatureList != null)
                    msgs = ((InternalEObject)newSignatureList).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 5, null, msgs);
                msgs = basicSetSignatureList(newSignatureList, msgs);
                if (msgs != null) msgs.dispatch();
            }
        } else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, newSignatureList, newSignatureList));
    }

    /**
     * @return the ip protocol list object.
     */
    public IPProtocolList getIpProtocolList() {
        return ipProtocolList;
    }

    /**
     * Setup the ip protocol list object.
     * @param newIpProtocolList ip protocol list object.
     */
    public NotificationChain basicSetIpProtocolList(IPProtocolList newIpProtocolList, NotificationChain msgs) {
        IPProtocolList oldIpProtocolList = ipProtocolList;
        ipProtocolList = newIpProtocolList;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 6, oldIpProtocolList, newIpProtocolList);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * Setup the ip protocol list object.
     * @param newIpProtocolList ip protocol list object.
     */
    public void setIpProtocolList(IPProtocolList newIpProtocolList) {
        if (newIpProtocolList != ipProtocolList) {
            NotificationChain msgs = null;
            if (ipProtocolList != null)
                msgs = ((InternalEObject)ipProtocolList).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 6, null, msgs);
            if (newIpProtocolList != null)
                msgs = ((InternalEObject)newIpProtocolList).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 6, null, msgs);
            msgs = basicSetIpProtocolList(newIpProtocolList, msgs);
            if (msgs != null) msgs.dispatch();
        } else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6, newIpProtocolList, newIpProtocolList));
    }

    /** 
     * @return true if enabled.
     */
    public boolean isHttpContentFilteringEnabled() {
        if(this.getContentFilteringSettings() != null && httpContentFilteringEnabled)
	        return true;
        else
            return false;
    }

    /**
     * Initialize the http content filtering enabled.
     * @param newHttpContentFilteringEnabled the http content filtering enabled.
     */
    public void setHttpContentFilteringEnabled(boolean newHttpContentFilteringEnabled) {
        boolean oldHttpContentFilteringEnabled = httpContentFilteringEnabled;
        httpContentFilteringEnabled = newHttpContentFilteringEnabled;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 7, oldHttpContentFilteringEnabled, httpContentFilteringEnabled));
    }

    /**
     * @return the content filtering settings
     */
    public ContentFilteringDbSettings getContentFilteringSettings() {
        return contentFilteringSettings;
    }

    /**
     * Initialize the content filtering settings.
     * @param newContentFilteringSettings new content filtering settings.
     */
    public NotificationChain basicSetContentFilteringSettings(ContentFilteringDbSettings newContentFilteringSettings, NotificationChain msgs) {
        ContentFilteringDbSettings oldContentFilteringSettings = contentFilteringSettings;
        contentFilteringSettings = newContentFilteringSettings;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldContentFilteringSettings, newContentFilteringSettings);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * Initialize the content filtering settings.
     * @param newContentFilteringSettings new content filtering settings.
     */
    public void setContentFilteringSettings(ContentFilteringDbSettings newContentFilteringSettings) {
        if (newContentFilteringSettings != contentFilteringSettings) {
            NotificationChain msgs = null;
            if (contentFilteringSettings != null)
                msgs = ((InternalEObject)contentFilteringSettings).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
            if (newContentFilteringSettings != null)
                msgs = ((InternalEObject)newContentFilteringSettings).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
            msgs = basicSetContentFilteringSettings(newContentFilteringSettings, msgs);
            if (msgs != null) msgs.dispatch();
        } else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, newContentFilteringSettings, newContentFilteringSettings));
    }

    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
        if (featureID >= 0) {
            switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
                case 0:
                    return basicSetContentFilteringSettings(null, msgs);
                case 1:
                    return basicSetZoneList(null, msgs);
                case 2:
                    return basicSetFlavorList(null, msgs);
                case 3:
                    return basicSetProtocolList(null, msgs);
                case 4:
                    return basicSetServiceList(null, msgs);
                case 5:
                    return basicSetSignatureList(null, msgs);
                case 6:
                    return basicSetIpProtocolList(null, msgs);
                default:
                    return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
            }
        }
        return eBasicSetContainer(null, featureID, msgs);
    }

    public Object eGet(EStructuralFeature eFeature, boolean resolve) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case 0:
                return getContentFilteringSettings();
            case 1:
                return getZoneList();
            case 2:
                return getFlavorList();
            case 3:
                return getProtocolList();
            case 4:
                return getServiceList();
            case 5:
                return getSignatureList();
            case 6:
                return getIpProtocolList();
            case 7:
                return isHttpContentFilteringEnabled() ? Boolean.TRUE : Boolean.FALSE;
        }
        return eDynamicGet(eFeature, resolve);
    }

    public void eSet(EStructuralFeature eFeature, Object newValue) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case 0:
                setContentFilteringSettings((ContentFilteringDbSettings)newValue);
                return;
            case 1:
                setZoneList((ZoneList)newValue);
                return;
            case 2:
                setFlavorList((FlavorList)newValue);
                return;
            case 3:
                setProtocolList((ProtocolList)newValue);
                return;
            case 4:
                setServiceList((ServiceList)newValue);
                return;
            case 5:
                setSignatureList((SignatureList)newValue);
                return;
            case 6:
                setIpProtocolList((IPProtocolList)newValue);
                return;
            case 7:
                setHttpContentFilteringEnabled(((Boolean)newValue).booleanValue());
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    public void eUnset(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case 0:
                setContentFilteringSettings((ContentFilteringDbSettings)null);
                return;
            case 1:
                setZoneList((ZoneList)null);
                return;
            case 2:
                setFlavorList((FlavorList)null);
                return;
            case 3:
                setProtocolList((ProtocolList)null);
                return;
            case 4:
                setServiceList((ServiceList)null);
                return;
            case 5:
                setSignatureList((SignatureList)null);
                return;
            case 6:
                setIpProtocolList((IPProtocolList)null);
                return;
            case 7:
                setHttpContentFilteringEnabled(HTTP_CONTENT_FILTERING_ENABLED_EDEFAULT);
                return;
        }
        eDynamicUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case 0:
                return contentFilteringSettings != null;
            case 1:
                return zoneList != null;
            case 2:
                return flavorList != null;
            case 3:
                return protocolList != null;
            case 4:
                return serviceList != null;
            case 5:
                return signatureList != null;
            case 6:
                return ipProtocolList != null;
            case 7:
                return httpContentFilteringEnabled != HTTP_CONTENT_FILTERING_ENABLED_EDEFAULT;
        }
        return eDynamicIsSet(eFeature);
    }

    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (httpContentFilteringEnabled: ");
        result.append(httpContentFilteringEnabled);
        result.append(')');
        return result.toString();
    }

}
