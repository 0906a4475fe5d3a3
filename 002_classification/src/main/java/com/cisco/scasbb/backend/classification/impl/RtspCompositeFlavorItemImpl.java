package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.RtspCompositeFlavorItem;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Rtsp Composite Flavor Item</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.RtspCompositeFlavorItemImpl#getRtspUserAgent <em>Rtsp User Agent</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.RtspCompositeFlavorItemImpl#getRstpHostName <em>Rstp Host Name</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class RtspCompositeFlavorItemImpl extends EObjectImpl implements RtspCompositeFlavorItem
{
    /**
     * The cached value of the '{@link #getRtspUserAgent() <em>Rtsp User Agent</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getRtspUserAgent()
     * @generated
     * @ordered
     */
    protected Flavor rtspUserAgent = null;

    /**
     * The cached value of the '{@link #getRstpHostName() <em>Rstp Host Name</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getRstpHostName()
     * @generated
     * @ordered
     */
    protected Flavor rstpHostName = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected RtspCompositeFlavorItemImpl()
    {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected EClass eStaticClass()
    {
        return ClassificationPackage.eINSTANCE.getRtspCompositeFlavorItem();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Flavor getRtspUserAgent()
    {
        if (rtspUserAgent != null && rtspUserAgent.eIsProxy())
        {
            Flavor oldRtspUserAgent = rtspUserAgent;
            rtspUserAgent = (Flavor)eResolveProxy((InternalEObject)rtspUserAgent);
            if (rtspUserAgent != oldRtspUserAgent)
            {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, ClassificationPackage.RTSP_COMPOSITE_FLAVOR_ITEM__RTSP_USER_AGENT, oldRtspUserAgent, rtspUserAgent));
            }
        }
        return rtspUserAgent;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Flavor basicGetRtspUserAgent()
    {
        return rtspUserAgent;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setRtspUserAgent(Flavor newRtspUserAgent)
    {
        Flavor oldRtspUserAgent = rtspUserAgent;
        rtspUserAgent = newRtspUserAgent;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.RTSP_COMPOSITE_FLAVOR_ITEM__RTSP_USER_AGENT, oldRtspUserAgent, rtspUserAgent));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Flavor getRstpHostName()
    {
        if (rstpHostName != null && rstpHostName.eIsProxy())
        {
            Flavor oldRstpHostName = rstpHostName;
            rstpHostName = (Flavor)eResolveProxy((InternalEObject)rstpHostName);
            if (rstpHostName != oldRstpHostName)
            {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, ClassificationPackage.RTSP_COMPOSITE_FLAVOR_ITEM__RSTP_HOST_NAME, oldRstpHostName, rstpHostName));
            }
        }
        return rstpHostName;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Flavor basicGetRstpHostName()
    {
        return rstpHostName;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setRstpHostName(Flavor newRstpHostName)
    {
        Flavor oldRstpHostName = rstpHostName;
        rstpHostName = newRstpHostName;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.RTSP_COMPOSITE_FLAVOR_ITEM__RSTP_HOST_NAME, oldRstpHostName, rstpHostName));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case ClassificationPackage.RTSP_COMPOSITE_FLAVOR_ITEM__RTSP_USER_AGENT:
                if (resolve) return getRtspUserAgent();
                return basicGetRtspUserAgent();
            case ClassificationPackage.RTSP_COMPOSITE_FLAVOR_ITEM__RSTP_HOST_NAME:
                if (resolve) return getRstpHostName();
                return basicGetRstpHostName();
        }
        return eDynamicGet(eFeature, resolve);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case ClassificationPackage.RTSP_COMPOSITE_FLAVOR_ITEM__RTSP_USER_AGENT:
                setRtspUserAgent((Flavor)newValue);
                return;
            case ClassificationPackage.RTSP_COMPOSITE_FLAVOR_ITEM__RSTP_HOST_NAME:
                setRstpHostName((Flavor)newValue);
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case ClassificationPackage.RTSP_COMPOSITE_FLAVOR_ITEM__RTSP_USER_AGENT:
                setRtspUserAgent((Flavor)null);
                return;
            case ClassificationPackage.RTSP_COMPOSITE_FLAVOR_ITEM__RSTP_HOST_NAME:
                setRstpHostName((Flavor)null);
                return;
        }
        eDynamicUnset(eFeature);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case ClassificationPackage.RTSP_COMPOSITE_FLAVOR_ITEM__RTSP_USER_AGENT:
                return rtspUserAgent != null;
            case ClassificationPackage.RTSP_COMPOSITE_FLAVOR_ITEM__RSTP_HOST_NAME:
                return rstpHostName != null;
        }
        return eDynamicIsSet(eFeature);
    }

} //RtspCompositeFlavorItemImpl
