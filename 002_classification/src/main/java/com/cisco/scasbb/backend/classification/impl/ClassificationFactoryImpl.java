package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentCategory;
import com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem;
import com.cisco.scasbb.backend.classification.ContentCategoryList;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorItem;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem;
import com.cisco.scasbb.backend.classification.HostNameFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCookiesFlavorItem;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.IPProtocol;
import com.cisco.scasbb.backend.classification.IPProtocolList;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolContainer;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.RtspCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.ServiceList;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureContainer;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.SipCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.SmtpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.TosFlavorItem;
import com.cisco.scasbb.backend.classification.UrlFragment;
import com.cisco.scasbb.backend.classification.UserAgentFlavorItem;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.ZoneList;
import com.cisco.scasbb.backend.classification.mng.ClassificationConfigurationManager;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.PortRange;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * An implementation of the model <b>Factory</b>.
 * 
 */
public class ClassificationFactoryImpl extends EFactoryImpl implements ClassificationFactory {

	/**
	 * Creates an instance of the model.
	 * 
	 */
	
	public EObject create(EClass eClass) {
		// Each case number must equal the classifier ID that ClassificationPackage assigns to that
		// class, because EMF dispatches on getClassifierID(). An ID with no case here, such as 16
		// or 36, falls to the default and throws, so a new concrete class needs its own case.
		switch (eClass.getClassifierID()) {
			case 0: return createZone();
			case 1: return createZoneItem();
			case 2: return createZoneList();
			case 3: return createFlavor();
			case 4: return createFlavorList();
			case 5: return createClassificationConfiguration();
			case 6: return createSignature();
			case 7: return createIPProtocol();
			case 8: return createProtocolElement();
			case 9: return createProtocol();
			case 10: return createProtocolList();
			case 11: return createServiceElement();
			case 12: return createService();
			case 13: return createServiceList();
			case 14: return createSignatureList();
			case 15: return createIPProtocolList();
			case 21: return createProtocolContainer();
			case 23: return createHttpUrlFlavorItem();
			case 24: return createHttpCookiesFlavorItem();
			case 25: return createHTTPRefererFlavorItem();
			case 26: return createUserAgentFlavorItem();
			case 27: return createHttpCompositeFlavorItem();
			case 28: return createHostNameFlavorItem();
			case 29: return createRtspCompositeFlavorItem();
			case 30: return createSipCompositeFlavorItem();
			case 31: return createSmtpCompositeFlavorItem();
			case 32: return createContentCategoryFlavorItem();
			case 33: return createContentCategory();
			case 34: return createContentFilteringDbSettings();
			case 35: return createContentCategoryList();
			case 37: return createTosFlavorItem();
			case 43: return createSignatureContainer();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Creates an instance of the datatype.
	 * 
	 */
	
	public Object createFromString(EDataType eDataType, String initialValue) {
		// Only data types are converted here, and IDs 38 to 44 must line up with the package's
		// data type classifier IDs.
		switch (eDataType.getClassifierID()) {
			case 38: {
				// get returns null for a literal that names no enumerator, and that null is turned
				// into an IllegalArgumentException rather than returned.
				InitiatingSide result = InitiatingSide.get(initialValue);
				if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
				return result;
			}
			case 39: {
				FlavorType result = FlavorType.get(initialValue);
				if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
				return result;
			}
			case 40: {
				UrlFragment result = UrlFragment.get(initialValue);
				if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
				return result;
			}
			case 41:
				return createIPRangeFromString(eDataType, initialValue);
			case 42:
				return createPortRangeFromString(eDataType, initialValue);
			// This data type is held as a plain string, so the text is returned unchanged, null
			// included.
			case 44:
				return initialValue;
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Converts an instance of the datatype to a string.
	 * 
	 */
	
	public String convertToString(EDataType eDataType, Object instanceValue) {
		// Enumerators and plain strings map null to null, while the IP and port range types map
		// null to an empty string.
		switch (eDataType.getClassifierID()) {
			case 38:
				return instanceValue == null ? null : instanceValue.toString();
			case 39:
				return instanceValue == null ? null : instanceValue.toString();
			case 40:
				return instanceValue == null ? null : instanceValue.toString();
			case 41:
				return convertIPRangeToString(eDataType, instanceValue);
			case 42:
				return convertPortRangeToString(eDataType, instanceValue);
			case 44:
				return instanceValue == null ? null : instanceValue.toString();
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Creates and instance of the model <b>Zone</b>.
	 * 
	 */
	
	public Zone createZone() {
		ZoneImpl zone = new ZoneImpl();
		return zone;
	}

	/**
	 * Creates and instance of the model <b>Zone Item</b>.
	 * 
	 */
	
	public ZoneItem createZoneItem() {
		ZoneItemImpl zoneItem = new ZoneItemImpl();
		return zoneItem;
	}

	/**
	 * Creates and instance of the model <b>Zone List</b>.
	 * 
	 */
	
	public ZoneList createZoneList() {
		ZoneListImpl zoneList = new ZoneListImpl();
		return zoneList;
	}

	/**
	 * Creates and instance of the model <b>Flavor</b>.
	 * 
	 */
	
	public Flavor createFlavor() {
		FlavorImpl flavor = new FlavorImpl();
		return flavor;
	}

	/**
	 * Creates and instance of the model <b>Flavor </b>.
	 * Initializes a new flavor with the specified flavor type.
	 * 
	 */
	
	public Flavor createFlavor(FlavorType type) {
		// Only the type is set on the new flavor; no flavor item is created here.
		Flavor flavor = createFlavor();
		flavor.setFlavorType(type);
		return flavor;
	}

	/**
	 * Based on the given flavor type, a corresponding flavor item instance is
	 * instantiated and returned.
	 * 
	 */
	
	public FlavorItem createFlavorItem(FlavorType type) {
		// A null type fails with NullPointerException on getValue(). Several type values share one
		// item class, so a new flavor type needs its value added to a case here or it reaches the
		// default.
		switch(type.getValue()) {
			// create HTTP composite flavor item
			case 0:
				return createHttpCompositeFlavorItem();
			
			// create HTTP URL flavor item
			case 2:
				return createHttpUrlFlavorItem();
			
			// create HTTP Cookies flavor item
			case 3:
				return createHttpCookiesFlavorItem();
			
			// create HTTP Referer flavor item
			case 4:
				return createHTTPRefererFlavorItem();
				
			// create User Agent flavor item
			case 1:
			case 17:
				return createUserAgentFlavorItem();
			
			// create HostName flavor item
			case 19:
			case 36:
			case 37:
			case 51:
				return createHostNameFlavorItem();
			
			// create RTSP composite flavor item
			case 16:
				return createRtspCompositeFlavorItem();
			
			// create SIP composite flavor item
			case 32:
				return createSipCompositeFlavorItem();
			
			// create SMTP composite flavor item
			case 48:
				return createSmtpCompositeFlavorItem();
			
			// create content category flavor item
			case 6:
				return createContentCategoryFlavorItem();
			
			// create TOS flavor item
			case 70:
				return createTosFlavorItem();
		
			// Unmapped types raise UnsupportedOperationException, not the IllegalArgumentException
			// that create uses.
			default:
					throw new UnsupportedOperationException(
						"No item type is defined for flavor type " + type);
		}
	}

	/**
	 * Creates and instance of the model <b>Flavor List</b>.
	 * 
	 */
	
	public FlavorList createFlavorList() {
		FlavorListImpl flavorList = new FlavorListImpl();
		return flavorList;
	}

	/**
	 * Creates and instance of the model <b>Classification Configuration</b>.
	 * 
	 */
	
	public ClassificationConfiguration createClassificationConfiguration() {
		ClassificationConfigurationImpl classificationConfiguration = new ClassificationConfigurationImpl();
		//set sub-elements
		classificationConfiguration.setFlavorList(this.createFlavorList());
		classificationConfiguration.setZoneList(this.createZoneList());
		classificationConfiguration.setSignatureList(this.createSignatureList());
		classificationConfiguration.setIpProtocolList(this.createIPProtocolList());

		//let the manager initialize the new classification configuration
		ClassificationConfigurationManager.getInstance().initModel(classificationConfiguration);
		return classificationConfiguration;
	}

	/**
	 * Creates and instance of the model <b>Signature</b>.
	 * 
	 */
	
	public Signature createSignature() {
		SignatureImpl signature = new SignatureImpl();
		return signature;
	}

	/**
	 * Creates and instance of the model <b>IP Protocol</b>.
	 * 
	 */
	
	public IPProtocol createIPProtocol() {
		IPProtocolImpl ipProtocol = new IPProtocolImpl();
		return ipProtocol;
	}

	/**
	 * Creates and instance of the model <b>Protocol Element</b>.
	 * 
	 */
	
	public ProtocolElement createProtocolElement() {
		ProtocolElementImpl protocolElement = new ProtocolElementImpl();
		return protocolElement;
	}

	/**
	 * Creates and instance of the model <b>Protocol</b>.
	 * 
	 */
	
	public Protocol createProtocol() {
		ProtocolImpl protocol = new ProtocolImpl();
		return protocol;
	}

	/**
	 * Creates and instance of the model <b>Protocol List</b>.
	 * 
	 */
	
	public ProtocolList createProtocolList() {
		ProtocolListImpl protocolList = new ProtocolListImpl();
		return protocolList;
	}
		/**
	 * Creates and instance of the model <b>ServiceElement</b>.
	 * 
	 */
	
	public ServiceElement createServiceElement() {
		ServiceElementImpl serviceEllement = new ServiceElementImpl();
		return serviceEllement;
	}

	/**
	 * Creates and instance of the model <b>Service</b>.
	 * 
	 */
	
	public Service createService() {
		ServiceImpl service = new ServiceImpl();
		return service;
	}

	public ServiceList createServiceList() {
		ServiceListImpl serviceList = new ServiceListImpl();
		return serviceList;
	}

	/**
	 * Creates and instance of the model <b>Signature List</b>.
	 * 
	 */
	
	public SignatureList createSignatureList() {
		SignatureListImpl signatureList = new SignatureListImpl();
		return signatureList;
	}

	/**
	 * Creates and instance of the model <b>IP Protocol List</b>.
	 * 
	 */
	
	public IPProtocolList createIPProtocolList() {
		IPProtocolListImpl ipProtocolList = new IPProtocolListImpl();
		return ipProtocolList;
	}

	/**
	 * Creates and instance of the model <b>Protocol Container</b>.
	 * 
	 */
	
	public ProtocolContainer createProtocolContainer() {
		ProtocolContainerImpl protocolContainer = new ProtocolContainerImpl();
		return protocolContainer;
	}

	public  SignatureContainer createSignatureContainer(){
		SignatureContainer signatureContainer = new SignatureContainerImpl();
		return 	signatureContainer;
	}

	/**
	 * Creates and instance of the model <b>HTTP URL Flavor Item</b>.
	 * 
	 */
	
	public HttpUrlFlavorItem createHttpUrlFlavorItem() {
		HttpUrlFlavorItemImpl httpUrlFlavorItem = new HttpUrlFlavorItemImpl();
		return httpUrlFlavorItem;
	}

	/**
	 * Creates and instance of the model <b>HTTP Cookies Flavor Item</b>.
	 * 
	 */
	
	public HttpCookiesFlavorItem createHttpCookiesFlavorItem() {
		HttpCookiesFlavorItemImpl httpCookiesFlavorItem = new HttpCookiesFlavorItemImpl();
		return httpCookiesFlavorItem;
	}

	/**
	 * Creates and instance of the model <b>HTTP Referer Flavor Item</b>.
	 * 
	 */
	
	public HTTPRefererFlavorItem createHTTPRefererFlavorItem() {
		HTTPRefererFlavorItemImpl httpRefererFlavorItem = new HTTPRefererFlavorItemImpl();
		return httpRefererFlavorItem;
	}

	/**
	 * Creates and instance of the model <b>User-Agent Flavor Item</b>.
	 * 
	 */
	
	public UserAgentFlavorItem createUserAgentFlavorItem() {
		UserAgentFlavorItemImpl userAgentFlavorItem = new UserAgentFlavorItemImpl();
		return userAgentFlavorItem;
	}

	/**
	 * Creates and instance of the model <b>HTTP Composite Flavor Item</b>.
	 * 
	 */
	
	public HttpCompositeFlavorItem createHttpCompositeFlavorItem() {
		HttpCompositeFlavorItemImpl httpCompositeFlavorItem = new HttpCompositeFlavorItemImpl();
		return httpCompositeFlavorItem;
	}

	/**
	 * Creates and instance of the model <b>Host Name Flavor Item</b>.
	 * 
	 */
	
	public HostNameFlavorItem createHostNameFlavorItem() {
		HostNameFlavorItemImpl hostNameFlavorItem = new HostNameFlavorItemImpl();
		return hostNameFlavorItem;
	}

	/**
	 * Creates and instance of the model <b>RTSP Composite Flavor Item</b>.
	 * 
	 */
	
	public RtspCompositeFlavorItem createRtspCompositeFlavorItem() {
		RtspCompositeFlavorItemImpl rtspCompositeFlavorItem = new RtspCompositeFlavorItemImpl();
		return rtspCompositeFlavorItem;
	}

	/**
	 * Creates and instance of the model <b>SIP Composite Flavor Item</b>.
	 * 
	 */
	
	public SipCompositeFlavorItem createSipCompositeFlavorItem() {
		SipCompositeFlavorItemImpl sipCompositeFlavorItem = new SipCompositeFlavorItemImpl();
		return sipCompositeFlavorItem;
	}

	/**
	 * Creates and instance of the model <b>SMTP Composite Flavor Item</b>.
	 * 
	 */
	
	public SmtpCompositeFlavorItem createSmtpCompositeFlavorItem() {
		SmtpCompositeFlavorItemImpl smtpCompositeFlavorItem = new SmtpCompositeFlavorItemImpl();
		return smtpCompositeFlavorItem;
	}

	/**
     * <p>
     * Creates and instance of the model <b>ContentCategoryFlavorItem</b>.
     * </p>
     */
	
	public ContentCategoryFlavorItem createContentCategoryFlavorItem() {
			ContentCategoryFlavorItemImpl contentCategoryFlavorItem = new ContentCategoryFlavorItemImpl();
			return contentCategoryFlavorItem;
	}

	/**
     * <p>
     * Creates and instance of the model <b>ContentCategory</b>.
     * </p>
     */
    public ContentCategory createContentCategory() {
        ContentCategoryImpl contentCategory = new ContentCategoryImpl();
        return contentCategory;
    }

    /**
     * <p>
     * Creates and instance of the model <b>ContentFilteringDbSettings</b>.
     * </p>
     */
    public ContentFilteringDbSettings createContentFilteringDbSettings() {
        ContentFilteringDbSettingsImpl contentFilteringDbSettings = new ContentFilteringDbSettingsImpl();
        // A new settings object always starts with its own empty content category list attached.
        contentFilteringDbSettings.setContentCategoryList(this
                .createContentCategoryList());
        return contentFilteringDbSettings;
    }

    /**
     * <p>
     * Creates and instance of the model <b>ContentCategoryList</b>.
     * </p>
     */
    public ContentCategoryList createContentCategoryList() {
        ContentCategoryListImpl contentCategoryList = new ContentCategoryListImpl();
        return contentCategoryList;
    }

    /**
     * <p>
     * Creates and instance of the model <b>ToS Flavor Item</b>.
     * </p>
     */	
    public TosFlavorItem createTosFlavorItem(){
    	TosFlavorItemImpl tosFlavorItem = new TosFlavorItemImpl();
    	return tosFlavorItem;
    }

	/**
	 * Creates an instance of the data type <b>IP Range</b>.
	 * 
	 */
	
	public IPRange createIPRangeFromString(EDataType eDataType, String initialValue) {
		//set initial value to an empty string if it's null 
		return IPRange.valueOf(initialValue != null ? initialValue : ""); 
	}

	/**
	 * Converts the specified object of the data type <b>IP Range</b> to a string.
	 * 
	 */
	
	public String convertIPRangeToString(EDataType eDataType, Object instanceValue) {
		// A null value is written as an empty string, not null. Any non-null value that is not an
		// IPRange raises ClassCastException.
		if (instanceValue == null) return ""; //return an empty string if value is null
		
		IPRange ipRange = (IPRange) instanceValue;
		
		return ipRange.toString();
	}

	/**
	 * Creates an instance of the data type <b>Port Range</b>.
	 * 
	 */
		
	public PortRange createPortRangeFromString(EDataType eDataType, String initialValue) {
		// Accepts "low-high" or a single number. For example, "1000-2000" gives 1000 and 2000, and
		// " 80 " gives 80 and 80; whitespace around either bound is trimmed. Only the first hyphen
		// splits, so "-5" or "1-2-3" fails to parse. A null, empty or non-numeric value raises
		// NumberFormatException from Long.parseLong. No ordering between the two bounds is checked
		// here.
		long lowerBound;
		long upperBound;
		
		// set initial value to an empty string if it's null
		String str = initialValue != null ? initialValue : "";
		
		// obtain the index of the hyphen ('-') token
		int tokenPosition = str.indexOf('-');
		
		// parse the lower bound value
		lowerBound = tokenPosition == -1 
			? Long.parseLong(str.trim())
			: Long.parseLong(str.substring(0, tokenPosition).trim());

		// parse the upper bound value
		upperBound = tokenPosition == -1 
			? lowerBound 
			: Long.parseLong(str.substring(tokenPosition + 1).trim());

		// create and return the port range instance
		
		return new PortRange(lowerBound, upperBound);
	}

	/**
	 * Converts the specified object of the data type <b>Port Range</b> to a string.
	 * 
	 */
	
	public String convertPortRangeToString(EDataType eDataType, Object instanceValue) {
		// A null value is written as an empty string. Any non-null value that is not a PortRange
		// raises ClassCastException.
		if (instanceValue == null) return ""; //return an empty string if value is null
		
		PortRange portRange = (PortRange) instanceValue;
		
		// When getRangeSize() is 0, only the minimum is written, for example "80"; otherwise
		// "min-max" is written, for example "1000-2000". Both forms are accepted by
		// createPortRangeFromString.
		return 
			portRange.getRangeSize() == 0 
				? Long.toString(portRange.getMinPort())
				: portRange.getMinPort() + "-" + portRange.getMaxPort();
	}

	/**
	 * Returns the package supported by this factory.
	 * 
	 */
	
	public ClassificationPackage getClassificationPackage() {
		return (ClassificationPackage)getEPackage();
	}

	/**
	 * Returns the package associated with this factory instance.
	 * 
	 */
	
	public static ClassificationPackage getPackage() {
		// This gives static access to the package singleton, so no factory instance is needed.
		return ClassificationPackage.eINSTANCE;
	}

}
