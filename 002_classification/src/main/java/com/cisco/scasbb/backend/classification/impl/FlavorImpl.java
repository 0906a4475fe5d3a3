package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem;
import com.cisco.scasbb.backend.classification.HostNameFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCookiesFlavorItem;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.RtspCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.SipCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.SmtpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.TosFlavorItem;
import com.cisco.scasbb.backend.classification.UserAgentFlavorItem;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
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
 * An implementation of the model object '<em><b>Flavor</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorImpl#getFlavorType <em>Flavor Type</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorImpl#getHttpUrls <em>Http Urls</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorImpl#getHttpUserAgents <em>Http User Agents</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorImpl#getHttpCookie <em>Http Cookie</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorImpl#getHttpReferer <em>Http Referer</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorImpl#getFlavorItems <em>Flavor Items</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorImpl#getHttpComposite <em>Http Composite</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorImpl#getRtspHostNames <em>Rtsp Host Names</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorImpl#getSmtpHostNames <em>Smtp Host Names</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorImpl#getSipSourceDomains <em>Sip Source Domains</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorImpl#getSipDestinationDomains <em>Sip Destination Domains</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorImpl#getRtspUserAgents <em>Rtsp User Agents</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorImpl#getRtspComposite <em>Rtsp Composite</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorImpl#getSmtpComposite <em>Smtp Composite</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorImpl#getSipComposite <em>Sip Composite</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorImpl#getHttpContentCategory <em>Http Content Category</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.FlavorImpl#getTosValues <em>Tos Values</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class FlavorImpl extends BaseClassificationObjectImpl implements
		Flavor 
{
	/**
	 * The default value of the '{@link #getFlavorType() <em>Flavor Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFlavorType()
	 * @generated
	 * @ordered
	 */
	protected static final FlavorType FLAVOR_TYPE_EDEFAULT = FlavorType.HTTP_USER_AGENT_LITERAL;

	/**
	 * The cached value of the '{@link #getFlavorType() <em>Flavor Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFlavorType()
	 * @generated
	 * @ordered
	 */
	protected FlavorType flavorType = FLAVOR_TYPE_EDEFAULT;

	/**
	 * The cached value of the '{@link #getHttpUrls() <em>Http Urls</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getHttpUrls()
	 * @generated
	 * @ordered
	 */
	protected EList httpUrls = null;

	/**
	 * The cached value of the '{@link #getHttpUserAgents() <em>Http User Agents</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getHttpUserAgents()
	 * @generated
	 * @ordered
	 */
	protected EList httpUserAgents = null;

	/**
	 * The cached value of the '{@link #getHttpCookie() <em>Http Cookie</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getHttpCookie()
	 * @generated
	 * @ordered
	 */
	protected EList httpCookie = null;

	/**
	 * The cached value of the '{@link #getHttpReferer() <em>Http Referer</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getHttpReferer()
	 * @generated
	 * @ordered
	 */
	protected EList httpReferer = null;

	/**
	 * The cached value of the '{@link #getHttpComposite() <em>Http Composite</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getHttpComposite()
	 * @generated
	 * @ordered
	 */
    protected EList httpComposite = null;

    /**
     * The cached value of the '{@link #getRtspHostNames() <em>Rtsp Host Names</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getRtspHostNames()
     * @generated
     * @ordered
     */
    protected EList rtspHostNames = null;

    /**
     * The cached value of the '{@link #getSmtpHostNames() <em>Smtp Host Names</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSmtpHostNames()
     * @generated
     * @ordered
     */
    protected EList smtpHostNames = null;

    /**
     * The cached value of the '{@link #getSipSourceDomains() <em>Sip Source Domains</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSipSourceDomains()
     * @generated
     * @ordered
     */
    protected EList sipSourceDomains = null;

    /**
     * The cached value of the '{@link #getSipDestinationDomains() <em>Sip Destination Domains</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSipDestinationDomains()
     * @generated
     * @ordered
     */
    protected EList sipDestinationDomains = null;

    /**
     * The cached value of the '{@link #getRtspUserAgents() <em>Rtsp User Agents</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getRtspUserAgents()
     * @generated
     * @ordered
     */
    protected EList rtspUserAgents = null;

    /**
     * The cached value of the '{@link #getRtspComposite() <em>Rtsp Composite</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getRtspComposite()
     * @generated
     * @ordered
     */
    protected EList rtspComposite = null;

    /**
     * The cached value of the '{@link #getSmtpComposite() <em>Smtp Composite</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSmtpComposite()
     * @generated
     * @ordered
     */
    protected EList smtpComposite = null;

    /**
     * The cached value of the '{@link #getSipComposite() <em>Sip Composite</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSipComposite()
     * @generated
     * @ordered
     */
    protected EList sipComposite = null;

    /**
     * The cached value of the '{@link #getHttpContentCategory() <em>Http Content Category</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getHttpContentCategory()
     * @generated
     * @ordered
     */
    protected EList httpContentCategory = null;

    /**
     * The cached value of the '{@link #getTosValues() <em>Tos Values</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getTosValues()
     * @generated
     * @ordered
     */
    protected EList tosValues = null;

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    protected FlavorImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return ClassificationPackage.eINSTANCE.getFlavor();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public FlavorType getFlavorType() {
		return flavorType;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setFlavorType(FlavorType newFlavorType) {
		FlavorType oldFlavorType = flavorType;
		 flavorType = newFlavorType == null ? FLAVOR_TYPE_EDEFAULT : newFlavorType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.FLAVOR__FLAVOR_TYPE, oldFlavorType, flavorType));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getHttpUrls() {
		if (httpUrls == null) {
			httpUrls = new EObjectContainmentEList(HttpUrlFlavorItem.class, this, ClassificationPackage.FLAVOR__HTTP_URLS);
		}
		return httpUrls;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getHttpUserAgents() {
		if (httpUserAgents == null) {
			httpUserAgents = new EObjectContainmentEList(UserAgentFlavorItem.class, this, ClassificationPackage.FLAVOR__HTTP_USER_AGENTS);
		}
		return httpUserAgents;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getHttpCookie() {
		if (httpCookie == null) {
			httpCookie = new EObjectContainmentEList(HttpCookiesFlavorItem.class, this, ClassificationPackage.FLAVOR__HTTP_COOKIE);
		}
		return httpCookie;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getHttpReferer() {
		if (httpReferer == null) {
			httpReferer = new EObjectContainmentEList(HTTPRefererFlavorItem.class, this, ClassificationPackage.FLAVOR__HTTP_REFERER);
		}
		return httpReferer;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getFlavorItems() 
    {
        FlavorType type = this.getFlavorType();
        switch(type.getValue())
        {
            case 2:
                return this.getHttpUrls();
            case 4:
                return this.getHttpReferer();
            case 1:
                return this.getHttpUserAgents();
            case 3:
                return this.getHttpCookie();
            case 0:
                return this.getHttpComposite();
            case 19:
                return this.getRtspHostNames();
            case 17:
                return this.getRtspUserAgents();
            case 16:
                return this.getRtspComposite();
            case 51:
                return this.getSmtpHostNames();
            case 48:
                return this.getSmtpComposite();
            case 36:
                return this.getSipSourceDomains();
            case 37:
                return this.getSipDestinationDomains();
            case 32:
                return this.getSipComposite();
            case 6:
                return this.getHttpContentCategory();
            case 70:
                return this.getTosValues();
            default:
                throw new RuntimeException("Unsupported flavor type " + this.getFlavorType());
        }
       
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getHttpComposite() {
        if (httpComposite == null) {
            httpComposite = new EObjectContainmentEList(HttpCompositeFlavorItem.class, this, ClassificationPackage.FLAVOR__HTTP_COMPOSITE);
        }
        return httpComposite;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getRtspHostNames() {
        if (rtspHostNames == null) {
            rtspHostNames = new EObjectContainmentEList(HostNameFlavorItem.class, this, ClassificationPackage.FLAVOR__RTSP_HOST_NAMES);
        }
        return rtspHostNames;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getSmtpHostNames() {
        if (smtpHostNames == null) {
            smtpHostNames = new EObjectContainmentEList(HostNameFlavorItem.class, this, ClassificationPackage.FLAVOR__SMTP_HOST_NAMES);
        }
        return smtpHostNames;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getSipSourceDomains() {
        if (sipSourceDomains == null) {
            sipSourceDomains = new EObjectContainmentEList(HostNameFlavorItem.class, this, ClassificationPackage.FLAVOR__SIP_SOURCE_DOMAINS);
        }
        return sipSourceDomains;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getSipDestinationDomains() {
        if (sipDestinationDomains == null) {
            sipDestinationDomains = new EObjectContainmentEList(HostNameFlavorItem.class, this, ClassificationPackage.FLAVOR__SIP_DESTINATION_DOMAINS);
        }
        return sipDestinationDomains;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getRtspUserAgents() {
        if (rtspUserAgents == null) {
            rtspUserAgents = new EObjectContainmentEList(UserAgentFlavorItem.class, this, ClassificationPackage.FLAVOR__RTSP_USER_AGENTS);
        }
        return rtspUserAgents;
    }

    public List getUserAgents(final FlavorType type) {
        List l = getHttpUserAgents();
        List toret = new LinkedList();
        Iterator ir = l.iterator();
        while(ir.hasNext()) {
            Object object = ir.next();
            FlavorImpl im = (FlavorImpl)((UserAgentFlavorItem) object).eContainer();
            if(im.getFlavorType().getName().equals(type.getName())) {
                toret.add(object);
            }
        }
        return toret;
    }
    public List getHostName(final FlavorType type) {
        List l = getRtspHostNames();
        List toret = new LinkedList();
        Iterator ir = l.iterator();
        while(ir.hasNext()) {
            Object object = ir.next();
            FlavorImpl im = (FlavorImpl)((HostNameFlavorItem) object).eContainer();
            if(im.getFlavorType().getName().equals(type.getName())) {
                toret.add(object);
            }
        }        
        return toret;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getRtspComposite() {
        if (rtspComposite == null) {
            rtspComposite = new EObjectContainmentEList(RtspCompositeFlavorItem.class, this, ClassificationPackage.FLAVOR__RTSP_COMPOSITE);
        }
        return rtspComposite;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getSmtpComposite() {
        if (smtpComposite == null) {
            smtpComposite = new EObjectContainmentEList(SmtpCompositeFlavorItem.class, this, ClassificationPackage.FLAVOR__SMTP_COMPOSITE);
        }
        return smtpComposite;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getSipComposite() {
        if (sipComposite == null) {
            sipComposite = new EObjectContainmentEList(SipCompositeFlavorItem.class, this, ClassificationPackage.FLAVOR__SIP_COMPOSITE);
        }
        return sipComposite;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getHttpContentCategory() {
        if (httpContentCategory == null) {
            httpContentCategory = new EObjectContainmentEList(ContentCategoryFlavorItem.class, this, ClassificationPackage.FLAVOR__HTTP_CONTENT_CATEGORY);
        }
        return httpContentCategory;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getTosValues() {
        if (tosValues == null) {
            tosValues = new EObjectContainmentEList(TosFlavorItem.class, this, ClassificationPackage.FLAVOR__TOS_VALUES);
        }
        return tosValues;
    }

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case ClassificationPackage.FLAVOR__HTTP_URLS:
					return ((InternalEList)getHttpUrls()).basicRemove(otherEnd, msgs);
				case ClassificationPackage.FLAVOR__HTTP_USER_AGENTS:
					return ((InternalEList)getHttpUserAgents()).basicRemove(otherEnd, msgs);
				case ClassificationPackage.FLAVOR__HTTP_COOKIE:
					return ((InternalEList)getHttpCookie()).basicRemove(otherEnd, msgs);
				case ClassificationPackage.FLAVOR__HTTP_REFERER:
					return ((InternalEList)getHttpReferer()).basicRemove(otherEnd, msgs);
                case ClassificationPackage.FLAVOR__HTTP_COMPOSITE:
                    return ((InternalEList)getHttpComposite()).basicRemove(otherEnd, msgs);
                case ClassificationPackage.FLAVOR__RTSP_HOST_NAMES:
                    return ((InternalEList)getRtspHostNames()).basicRemove(otherEnd, msgs);
                case ClassificationPackage.FLAVOR__SMTP_HOST_NAMES:
                    return ((InternalEList)getSmtpHostNames()).basicRemove(otherEnd, msgs);
                case ClassificationPackage.FLAVOR__SIP_SOURCE_DOMAINS:
                    return ((InternalEList)getSipSourceDomains()).basicRemove(otherEnd, msgs);
                case ClassificationPackage.FLAVOR__SIP_DESTINATION_DOMAINS:
                    return ((InternalEList)getSipDestinationDomains()).basicRemove(otherEnd, msgs);
                case ClassificationPackage.FLAVOR__RTSP_USER_AGENTS:
                    return ((InternalEList)getRtspUserAgents()).basicRemove(otherEnd, msgs);
                case ClassificationPackage.FLAVOR__RTSP_COMPOSITE:
                    return ((InternalEList)getRtspComposite()).basicRemove(otherEnd, msgs);
                case ClassificationPackage.FLAVOR__SMTP_COMPOSITE:
                    return ((InternalEList)getSmtpComposite()).basicRemove(otherEnd, msgs);
                case ClassificationPackage.FLAVOR__SIP_COMPOSITE:
                    return ((InternalEList)getSipComposite()).basicRemove(otherEnd, msgs);
                case ClassificationPackage.FLAVOR__HTTP_CONTENT_CATEGORY:
                    return ((InternalEList)getHttpContentCategory()).basicRemove(otherEnd, msgs);
                case ClassificationPackage.FLAVOR__TOS_VALUES:
                    return ((InternalEList)getTosValues()).basicRemove(otherEnd, msgs);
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
			case ClassificationPackage.FLAVOR__NAME:
				return getName();
			case ClassificationPackage.FLAVOR__INDEX:
				return new Integer(getIndex());
			case ClassificationPackage.FLAVOR__FLAVOR_TYPE:
				return getFlavorType();
			case ClassificationPackage.FLAVOR__HTTP_URLS:
				return getHttpUrls();
			case ClassificationPackage.FLAVOR__HTTP_USER_AGENTS:
				return getHttpUserAgents();
			case ClassificationPackage.FLAVOR__HTTP_COOKIE:
				return getHttpCookie();
			case ClassificationPackage.FLAVOR__HTTP_REFERER:
				return getHttpReferer();
            case ClassificationPackage.FLAVOR__FLAVOR_ITEMS:
                return getFlavorItems();
            case ClassificationPackage.FLAVOR__HTTP_COMPOSITE:
                return getHttpComposite();
            case ClassificationPackage.FLAVOR__RTSP_HOST_NAMES:
                return getRtspHostNames();
            case ClassificationPackage.FLAVOR__SMTP_HOST_NAMES:
                return getSmtpHostNames();
            case ClassificationPackage.FLAVOR__SIP_SOURCE_DOMAINS:
                return getSipSourceDomains();
            case ClassificationPackage.FLAVOR__SIP_DESTINATION_DOMAINS:
                return getSipDestinationDomains();
            case ClassificationPackage.FLAVOR__RTSP_USER_AGENTS:
                return getRtspUserAgents();
            case ClassificationPackage.FLAVOR__RTSP_COMPOSITE:
                return getRtspComposite();
            case ClassificationPackage.FLAVOR__SMTP_COMPOSITE:
                return getSmtpComposite();
            case ClassificationPackage.FLAVOR__SIP_COMPOSITE:
                return getSipComposite();
            case ClassificationPackage.FLAVOR__HTTP_CONTENT_CATEGORY:
                return getHttpContentCategory();
            case ClassificationPackage.FLAVOR__TOS_VALUES:
                return getTosValues();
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
			case ClassificationPackage.FLAVOR__NAME:
				setName((String)newValue);
				return;
			case ClassificationPackage.FLAVOR__INDEX:
				setIndex(((Integer)newValue).intValue());
				return;
			case ClassificationPackage.FLAVOR__FLAVOR_TYPE:
				setFlavorType((FlavorType)newValue);
				return;
			case ClassificationPackage.FLAVOR__HTTP_URLS:
				getHttpUrls().clear();
				getHttpUrls().addAll((Collection)newValue);
				return;
			case ClassificationPackage.FLAVOR__HTTP_USER_AGENTS:
				getHttpUserAgents().clear();
				getHttpUserAgents().addAll((Collection)newValue);
				return;
			case ClassificationPackage.FLAVOR__HTTP_COOKIE:
				getHttpCookie().clear();
				getHttpCookie().addAll((Collection)newValue);
				return;
			case ClassificationPackage.FLAVOR__HTTP_REFERER:
				getHttpReferer().clear();
				getHttpReferer().addAll((Collection)newValue);
				return;
            case ClassificationPackage.FLAVOR__FLAVOR_ITEMS:
                getFlavorItems().clear();
                getFlavorItems().addAll((Collection)newValue);
                return;
            case ClassificationPackage.FLAVOR__HTTP_COMPOSITE:
                getHttpComposite().clear();
                getHttpComposite().addAll((Collection)newValue);
                return;
            case ClassificationPackage.FLAVOR__RTSP_HOST_NAMES:
                getRtspHostNames().clear();
                getRtspHostNames().addAll((Collection)newValue);
                return;
            case ClassificationPackage.FLAVOR__SMTP_HOST_NAMES:
                getSmtpHostNames().clear();
                getSmtpHostNames().addAll((Collection)newValue);
                return;
            case ClassificationPackage.FLAVOR__SIP_SOURCE_DOMAINS:
                getSipSourceDomains().clear();
                getSipSourceDomains().addAll((Collection)newValue);
                return;
            case ClassificationPackage.FLAVOR__SIP_DESTINATION_DOMAINS:
                getSipDestinationDomains().clear();
                getSipDestinationDomains().addAll((Collection)newValue);
                return;
            case ClassificationPackage.FLAVOR__RTSP_USER_AGENTS:
                getRtspUserAgents().clear();
                getRtspUserAgents().addAll((Collection)newValue);
                return;
            case ClassificationPackage.FLAVOR__RTSP_COMPOSITE:
                getRtspComposite().clear();
                getRtspComposite().addAll((Collection)newValue);
                return;
            case ClassificationPackage.FLAVOR__SMTP_COMPOSITE:
                getSmtpComposite().clear();
                getSmtpComposite().addAll((Collection)newValue);
                return;
            case ClassificationPackage.FLAVOR__SIP_COMPOSITE:
                getSipComposite().clear();
                getSipComposite().addAll((Collection)newValue);
                return;
            case ClassificationPackage.FLAVOR__HTTP_CONTENT_CATEGORY:
                getHttpContentCategory().clear();
                getHttpContentCategory().addAll((Collection)newValue);
                return;
            case ClassificationPackage.FLAVOR__TOS_VALUES:
                getTosValues().clear();
                getTosValues().addAll((Collection)newValue);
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
			case ClassificationPackage.FLAVOR__NAME:
				setName(NAME_EDEFAULT);
				return;
			case ClassificationPackage.FLAVOR__INDEX:
				setIndex(INDEX_EDEFAULT);
				return;
			case ClassificationPackage.FLAVOR__FLAVOR_TYPE:
				setFlavorType(FLAVOR_TYPE_EDEFAULT);
				return;
			case ClassificationPackage.FLAVOR__HTTP_URLS:
				getHttpUrls().clear();
				return;
			case ClassificationPackage.FLAVOR__HTTP_USER_AGENTS:
				getHttpUserAgents().clear();
				return;
			case ClassificationPackage.FLAVOR__HTTP_COOKIE:
				getHttpCookie().clear();
				return;
			case ClassificationPackage.FLAVOR__HTTP_REFERER:
				getHttpReferer().clear();
				return;
            case ClassificationPackage.FLAVOR__FLAVOR_ITEMS:
                getFlavorItems().clear();
                return;
            case ClassificationPackage.FLAVOR__HTTP_COMPOSITE:
                getHttpComposite().clear();
                return;
            case ClassificationPackage.FLAVOR__RTSP_HOST_NAMES:
                getRtspHostNames().clear();
                return;
            case ClassificationPackage.FLAVOR__SMTP_HOST_NAMES:
                getSmtpHostNames().clear();
                return;
            case ClassificationPackage.FLAVOR__SIP_SOURCE_DOMAINS:
                getSipSourceDomains().clear();
                return;
            case ClassificationPackage.FLAVOR__SIP_DESTINATION_DOMAINS:
                getSipDestinationDomains().clear();
                return;
            case ClassificationPackage.FLAVOR__RTSP_USER_AGENTS:
                getRtspUserAgents().clear();
                return;
            case ClassificationPackage.FLAVOR__RTSP_COMPOSITE:
                getRtspComposite().clear();
                return;
            case ClassificationPackage.FLAVOR__SMTP_COMPOSITE:
                getSmtpComposite().clear();
                return;
            case ClassificationPackage.FLAVOR__SIP_COMPOSITE:
                getSipComposite().clear();
                return;
            case ClassificationPackage.FLAVOR__HTTP_CONTENT_CATEGORY:
                getHttpContentCategory().clear();
                return;
            case ClassificationPackage.FLAVOR__TOS_VALUES:
                getTosValues().clear();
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
			case ClassificationPackage.FLAVOR__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case ClassificationPackage.FLAVOR__INDEX:
				return index != INDEX_EDEFAULT;
			case ClassificationPackage.FLAVOR__FLAVOR_TYPE:
				return flavorType != FLAVOR_TYPE_EDEFAULT;
			case ClassificationPackage.FLAVOR__HTTP_URLS:
				return httpUrls != null && !httpUrls.isEmpty();
			case ClassificationPackage.FLAVOR__HTTP_USER_AGENTS:
				return httpUserAgents != null && !httpUserAgents.isEmpty();
			case ClassificationPackage.FLAVOR__HTTP_COOKIE:
				return httpCookie != null && !httpCookie.isEmpty();
			case ClassificationPackage.FLAVOR__HTTP_REFERER:
				return httpReferer != null && !httpReferer.isEmpty();
            case ClassificationPackage.FLAVOR__FLAVOR_ITEMS:
                return !getFlavorItems().isEmpty();
            case ClassificationPackage.FLAVOR__HTTP_COMPOSITE:
                return httpComposite != null && !httpComposite.isEmpty();
            case ClassificationPackage.FLAVOR__RTSP_HOST_NAMES:
                return rtspHostNames != null && !rtspHostNames.isEmpty();
            case ClassificationPackage.FLAVOR__SMTP_HOST_NAMES:
                return smtpHostNames != null && !smtpHostNames.isEmpty();
            case ClassificationPackage.FLAVOR__SIP_SOURCE_DOMAINS:
                return sipSourceDomains != null && !sipSourceDomains.isEmpty();
            case ClassificationPackage.FLAVOR__SIP_DESTINATION_DOMAINS:
                return sipDestinationDomains != null && !sipDestinationDomains.isEmpty();
            case ClassificationPackage.FLAVOR__RTSP_USER_AGENTS:
                return rtspUserAgents != null && !rtspUserAgents.isEmpty();
            case ClassificationPackage.FLAVOR__RTSP_COMPOSITE:
                return rtspComposite != null && !rtspComposite.isEmpty();
            case ClassificationPackage.FLAVOR__SMTP_COMPOSITE:
                return smtpComposite != null && !smtpComposite.isEmpty();
            case ClassificationPackage.FLAVOR__SIP_COMPOSITE:
                return sipComposite != null && !sipComposite.isEmpty();
            case ClassificationPackage.FLAVOR__HTTP_CONTENT_CATEGORY:
                return httpContentCategory != null && !httpContentCategory.isEmpty();
            case ClassificationPackage.FLAVOR__TOS_VALUES:
                return tosValues != null && !tosValues.isEmpty();
        }
		return eDynamicIsSet(eFeature);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (flavorType: ");
		result.append(flavorType);
		result.append(')');
		return result.toString();
	}
}
