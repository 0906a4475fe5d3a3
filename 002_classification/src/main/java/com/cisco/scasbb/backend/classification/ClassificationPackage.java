/*
 * Holds the metadata of the classification EMF model: a fixed integer ID for every classifier,
 * integer feature IDs inside each class, and getters that return the EClass, EAttribute,
 * EReference, EEnum and EDataType objects describing the model at runtime. Feature numbering is
 * chained, so each class starts its own features at its supertype's FEATURE_COUNT. Inherited
 * features therefore keep their slots and new ones follow them. Callers get the shared instance
 * from eINSTANCE and the matching factory from getClassificationFactory(), which builds the
 * objects these descriptors describe.
 */
package com.cisco.scasbb.backend.classification;

import com.cisco.scasbb.backend.classification.impl.ClassificationPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface ClassificationPackage extends EPackage {

    String eNAME = "classification";

    /**
     * EMF matches a package by this namespace URI, so changing it changes how registry lookups and
     * saved models find this package.
     */
    String eNS_URI = "http://com.cisco.scasbb.backend.classification";

    String eNS_PREFIX = "com.cisco.scasbb.backend.classification";

    /**
     * Shared package instance, produced once by ClassificationPackageImpl.init() when this
     * interface is first initialized.
     */
    ClassificationPackage eINSTANCE = ClassificationPackageImpl.init();

    /**
     * Classifier IDs are not in declaration order: NamedObject is 16 while Zone, declared later,
     * is 0. The 45 classifier IDs 0 to 44 are each used once, so a new classifier needs an unused
     * number.
     */
    int NAMED_OBJECT = 16;

    /**
     * NamedObject has no supertype features, so name takes slot 0 and the count is 1.
     */
    int NAMED_OBJECT__NAME = 0;

    int NAMED_OBJECT_FEATURE_COUNT = 1;

    int BASE_CLASSIFICATION_OBJECT = 36;

    int BASE_CLASSIFICATION_OBJECT__NAME = NAMED_OBJECT__NAME;

    /**
     * Worked value: the index follows NamedObject's name, so it is 1 + 0 = 1 here, although
     * IndexedObject on its own numbers its index 0.
     */
    int BASE_CLASSIFICATION_OBJECT__INDEX = NAMED_OBJECT_FEATURE_COUNT + 0;

    /**
     * Evaluates to 2, the base that Zone, Flavor, Signature, Protocol, Service and the other
     * named, indexed classes add their own features to. Adding a feature to
     * BaseClassificationObject shifts all of their IDs.
     */
    int BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT = NAMED_OBJECT_FEATURE_COUNT + 1;

    int ZONE = 0;

    int ZONE__NAME = BASE_CLASSIFICATION_OBJECT__NAME;

    int ZONE__INDEX = BASE_CLASSIFICATION_OBJECT__INDEX;

    /**
     * Zone's own features start after the two inherited ones: zone items is 2 and the counter id
     * is 2 + 1 = 3, giving a count of 4.
     */
    int ZONE__ZONE_ITEMS = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 0;

    int ZONE__ZONE_COUNTER_ID = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 1;

    /**
     * A literal 3, which currently equals ZONE__ZONE_COUNTER_ID. Because it is not built from the
     * chain, it does not move when the inherited feature count changes.
     */
    int ZONE_COUNTER_INDEX = 3;

    int ZONE_FEATURE_COUNT = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 2;

    int ZONE_ITEM = 1;

    /**
     * ZoneItem has no supertype features here, so its IDs are plain literals starting at 0.
     */
    int ZONE_ITEM__IP_RANGE = 0;

    int ZONE_ITEM__AS_NO = 1;

    int ZONE_ITEM_FEATURE_COUNT = 2;

    int NAMED_OBJECT_COLLECTION = 18;

    /**
     * NamedObjectCollection and BaseCollection add no features, so the list classes built on them
     * start their own IDs at 0.
     */
    int NAMED_OBJECT_COLLECTION_FEATURE_COUNT = 0;

    int BASE_COLLECTION = 20;

    int BASE_COLLECTION_FEATURE_COUNT = NAMED_OBJECT_COLLECTION_FEATURE_COUNT + 0;

    int ZONE_LIST = 2;

    int ZONE_LIST__ZONES = BASE_COLLECTION_FEATURE_COUNT + 0;

    int ZONE_LIST_FEATURE_COUNT = BASE_COLLECTION_FEATURE_COUNT + 1;

    int FLAVOR = 3;

    int FLAVOR__NAME = BASE_CLASSIFICATION_OBJECT__NAME;

    int FLAVOR__INDEX = BASE_CLASSIFICATION_OBJECT__INDEX;

    /**
     * Flavor's 17 own features occupy slots 2 through 18. For example, FLAVOR__TOS_VALUES is 2 +
     * 16 = 18 and FLAVOR_FEATURE_COUNT is 2 + 17 = 19. Inserting a feature in the middle renumbers
     * every later one.
     */
    int FLAVOR__FLAVOR_TYPE = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 0;

    int FLAVOR__HTTP_URLS = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 1;

    int FLAVOR__HTTP_USER_AGENTS = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 2;

    int FLAVOR__HTTP_COOKIE = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 3;

    int FLAVOR__HTTP_REFERER = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 4;

    int FLAVOR__FLAVOR_ITEMS = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 5;

    int FLAVOR__HTTP_COMPOSITE = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 6;

    int FLAVOR__RTSP_HOST_NAMES = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 7;

    int FLAVOR__SMTP_HOST_NAMES = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 8;

    int FLAVOR__SIP_SOURCE_DOMAINS = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 9;

    int FLAVOR__SIP_DESTINATION_DOMAINS = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 10;

    int FLAVOR__RTSP_USER_AGENTS = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 11;

    int FLAVOR__RTSP_COMPOSITE = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 12;

    int FLAVOR__SMTP_COMPOSITE = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 13;

    int FLAVOR__SIP_COMPOSITE = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 14;

    int FLAVOR__HTTP_CONTENT_CATEGORY = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 15;

    int FLAVOR__TOS_VALUES = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 16;

    int FLAVOR_FEATURE_COUNT = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 17;

    int FLAVOR_LIST = 4;

    int FLAVOR_LIST__FLAVORS = BASE_COLLECTION_FEATURE_COUNT + 0;

    int FLAVOR_LIST_FEATURE_COUNT = BASE_COLLECTION_FEATURE_COUNT + 1;

    int CLASSIFICATION_CONFIGURATION = 5;

    /**
     * ClassificationConfiguration has no supertype features, so its IDs are literals 0 to 7.
     * Content filtering settings take slot 0 even though their accessors come last in the
     * interface, because these numbers are fixed here rather than taken from accessor order.
     */
    int CLASSIFICATION_CONFIGURATION__CONTENT_FILTERING_SETTINGS = 0;

    int CLASSIFICATION_CONFIGURATION__ZONE_LIST = 1;

    int CLASSIFICATION_CONFIGURATION__FLAVOR_LIST = 2;

    int CLASSIFICATION_CONFIGURATION__PROTOCOL_LIST = 3;

    int CLASSIFICATION_CONFIGURATION__SERVICE_LIST = 4;

    int CLASSIFICATION_CONFIGURATION__SIGNATURE_LIST = 5;

    int CLASSIFICATION_CONFIGURATION__IP_PROTOCOL_LIST = 6;

    int CLASSIFICATION_CONFIGURATION__HTTP_CONTENT_FILTERING_ENABLED = 7;

    int CLASSIFICATION_CONFIGURATION_FEATURE_COUNT = 8;

    int SIGNATURE = 6;

    int SIGNATURE__NAME = BASE_CLASSIFICATION_OBJECT__NAME;

    int SIGNATURE__INDEX = BASE_CLASSIFICATION_OBJECT__INDEX;

    /**
     * Worked value: redirectable is 2 + 0 = 2, so a Signature has 3 features.
     */
    int SIGNATURE__REDIRECTABLE = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 0;

    int SIGNATURE_FEATURE_COUNT = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 1;

    int IP_PROTOCOL = 7;

    int IP_PROTOCOL__NAME = BASE_CLASSIFICATION_OBJECT__NAME;

    int IP_PROTOCOL__INDEX = BASE_CLASSIFICATION_OBJECT__INDEX;

    /**
     * IPProtocol adds nothing of its own, so it has just the two inherited name and index
     * features.
     */
    int IP_PROTOCOL_FEATURE_COUNT = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 0;

    int PROTOCOL_ELEMENT = 8;

    /**
     * ProtocolElement numbers from 0 because it has no supertype features. Its signature and IP
     * protocol are references, while its port range is an attribute of the PortRange data type.
     */
    int PROTOCOL_ELEMENT__SIGNATURE = 0;

    int PROTOCOL_ELEMENT__IP_PROTOCOL = 1;

    int PROTOCOL_ELEMENT__PORT_RANGE = 2;

    int PROTOCOL_ELEMENT_FEATURE_COUNT = 3;

    int PROTOCOL = 9;

    int PROTOCOL__NAME = BASE_CLASSIFICATION_OBJECT__NAME;

    int PROTOCOL__INDEX = BASE_CLASSIFICATION_OBJECT__INDEX;

    /**
     * The protocol elements reference follows the two inherited features as slot 2, for a count of
     * 3.
     */
    int PROTOCOL__PROTOCOL_ELEMENTS = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 0;

    int PROTOCOL_FEATURE_COUNT = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 1;

    int PROTOCOL_LIST = 10;

    /**
     * ProtocolList chains on NAMED_OBJECT_COLLECTION_FEATURE_COUNT rather than
     * BASE_COLLECTION_FEATURE_COUNT. Both are 0, so protocols, additions and deletions are 0, 1
     * and 2. SignatureList uses the same layout.
     */
    int PROTOCOL_LIST__PROTOCOLS = NAMED_OBJECT_COLLECTION_FEATURE_COUNT + 0;

    int PROTOCOL_LIST__ADDITIONS = NAMED_OBJECT_COLLECTION_FEATURE_COUNT + 1;

    int PROTOCOL_LIST__DELETIONS = NAMED_OBJECT_COLLECTION_FEATURE_COUNT + 2;

    int PROTOCOL_LIST_FEATURE_COUNT = NAMED_OBJECT_COLLECTION_FEATURE_COUNT + 3;

    int SERVICE_ELEMENT = 11;

    /**
     * ServiceElement has literal IDs 0 to 3. Protocol, zone and flavor are references, and the
     * initiating side is an attribute typed by the InitiatingSide enum.
     */
    int SERVICE_ELEMENT__PROTOCOL = 0;

    int SERVICE_ELEMENT__ZONE = 1;

    int SERVICE_ELEMENT__FLAVOR = 2;

    int SERVICE_ELEMENT__INITIATING_SIDE = 3;

    int SERVICE_ELEMENT_FEATURE_COUNT = 4;

    int SERVICE = 12;

    int SERVICE__NAME = BASE_CLASSIFICATION_OBJECT__NAME;

    int SERVICE__INDEX = BASE_CLASSIFICATION_OBJECT__INDEX;

    /**
     * A Service's elements take slot 2 after name and index, for a count of 3.
     */
    int SERVICE__SERVICE_ELEMENTS = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 0;

    int SERVICE_FEATURE_COUNT = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 1;

    int SERVICE_LIST = 13;

    int SERVICE_LIST__SERVICES = NAMED_OBJECT_COLLECTION_FEATURE_COUNT + 0;

    int SERVICE_LIST_FEATURE_COUNT = NAMED_OBJECT_COLLECTION_FEATURE_COUNT + 1;

    int SIGNATURE_LIST = 14;

    int SIGNATURE_LIST__SIGNATURES = NAMED_OBJECT_COLLECTION_FEATURE_COUNT + 0;

    int SIGNATURE_LIST__ADDITIONS = NAMED_OBJECT_COLLECTION_FEATURE_COUNT + 1;

    int SIGNATURE_LIST__DELETIONS = NAMED_OBJECT_COLLECTION_FEATURE_COUNT + 2;

    int SIGNATURE_LIST_FEATURE_COUNT = NAMED_OBJECT_COLLECTION_FEATURE_COUNT + 3;

    int IP_PROTOCOL_LIST = 15;

    /**
     * IPProtocolList's protocols reference is slot 0 of a collection with no inherited features.
     */
    int IP_PROTOCOL_LIST__PROTOCOLS = NAMED_OBJECT_COLLECTION_FEATURE_COUNT + 0;

    int IP_PROTOCOL_LIST_FEATURE_COUNT = NAMED_OBJECT_COLLECTION_FEATURE_COUNT + 1;

    int INDEXED_OBJECT = 17;

    int INDEXED_OBJECT__INDEX = 0;

    int INDEXED_OBJECT_FEATURE_COUNT = 1;

    int INDEXED_OBJECT_COLLECTION = 19;

    int INDEXED_OBJECT_COLLECTION_FEATURE_COUNT = 0;

    int PROTOCOL_CONTAINER = 21;

    /**
     * ProtocolContainer builds on IndexedObjectCollection's zero count, so protocols is 0 and the
     * count is 1.
     */
    int PROTOCOL_CONTAINER__PROTOCOLS = INDEXED_OBJECT_COLLECTION_FEATURE_COUNT + 0;

    int PROTOCOL_CONTAINER_FEATURE_COUNT = INDEXED_OBJECT_COLLECTION_FEATURE_COUNT + 1;

    int FLAVOR_ITEM = 22;

    /**
     * FlavorItem has no features, and each *_FLAVOR_ITEM block below chains on this 0, so every
     * item kind numbers its own features from 0.
     */
    int FLAVOR_ITEM_FEATURE_COUNT = 0;

    int HTTP_URL_FLAVOR_ITEM = 23;

    /**
     * The four URL-matching attributes are slots 0 to 3: host suffix, URI prefix, URI suffix and
     * params prefix.
     */
    int HTTP_URL_FLAVOR_ITEM__HOST_SUFFIX = FLAVOR_ITEM_FEATURE_COUNT + 0;

    int HTTP_URL_FLAVOR_ITEM__URI_PREFIX = FLAVOR_ITEM_FEATURE_COUNT + 1;

    int HTTP_URL_FLAVOR_ITEM__URI_SUFFIX = FLAVOR_ITEM_FEATURE_COUNT + 2;

    int HTTP_URL_FLAVOR_ITEM__PARAMS_PREFIX = FLAVOR_ITEM_FEATURE_COUNT + 3;

    int HTTP_URL_FLAVOR_ITEM_FEATURE_COUNT = FLAVOR_ITEM_FEATURE_COUNT + 4;

    int HTTP_COOKIES_FLAVOR_ITEM = 24;

    int HTTP_COOKIES_FLAVOR_ITEM__PREFIX = FLAVOR_ITEM_FEATURE_COUNT + 0;

    int HTTP_COOKIES_FLAVOR_ITEM__SUFFIX = FLAVOR_ITEM_FEATURE_COUNT + 1;

    int HTTP_COOKIES_FLAVOR_ITEM_FEATURE_COUNT = FLAVOR_ITEM_FEATURE_COUNT + 2;

    int HTTP_REFERER_FLAVOR_ITEM = 25;

    /**
     * Referer items reuse the same four-slot layout as HttpUrlFlavorItem, numbered 0 to 3.
     */
    int HTTP_REFERER_FLAVOR_ITEM__HOST_SUFFIX = FLAVOR_ITEM_FEATURE_COUNT + 0;

    int HTTP_REFERER_FLAVOR_ITEM__URI_PREFIX = FLAVOR_ITEM_FEATURE_COUNT + 1;

    int HTTP_REFERER_FLAVOR_ITEM__URI_SUFFIX = FLAVOR_ITEM_FEATURE_COUNT + 2;

    int HTTP_REFERER_FLAVOR_ITEM__PARAMS_PREFIX = FLAVOR_ITEM_FEATURE_COUNT + 3;

    int USER_AGENT_FLAVOR_ITEM = 26;

    int USER_AGENT_FLAVOR_ITEM__USER_AGENT = FLAVOR_ITEM_FEATURE_COUNT + 0;

    int USER_AGENT_FLAVOR_ITEM_FEATURE_COUNT = FLAVOR_ITEM_FEATURE_COUNT + 1;

    int HTTP_COMPOSITE_FLAVOR_ITEM = 27;

    /**
     * The four composite slots are references rather than attributes, as the EReference getters
     * below show.
     */
    int HTTP_COMPOSITE_FLAVOR_ITEM__HTTP_USER_AGENT = FLAVOR_ITEM_FEATURE_COUNT + 0;

    int HTTP_COMPOSITE_FLAVOR_ITEM__HTTP_URL = FLAVOR_ITEM_FEATURE_COUNT + 1;

    int HTTP_COMPOSITE_FLAVOR_ITEM__HTTP_COOKIE = FLAVOR_ITEM_FEATURE_COUNT + 2;

    int HTTP_COMPOSITE_FLAVOR_ITEM__HTTP_REFERER = FLAVOR_ITEM_FEATURE_COUNT + 3;

    int HTTP_COMPOSITE_FLAVOR_ITEM_FEATURE_COUNT = FLAVOR_ITEM_FEATURE_COUNT + 4;

    int HOST_NAME_FLAVOR_ITEM = 28;

    int HOST_NAME_FLAVOR_ITEM__HOST_SUFFIX = FLAVOR_ITEM_FEATURE_COUNT + 0;

    int HOST_NAME_FLAVOR_ITEM_FEATURE_COUNT = FLAVOR_ITEM_FEATURE_COUNT + 1;

    int RTSP_COMPOSITE_FLAVOR_ITEM = 29;

    /**
     * RTSP composite items have two reference slots, 0 and 1, so their count is 2.
     */
    int RTSP_COMPOSITE_FLAVOR_ITEM__RTSP_USER_AGENT = FLAVOR_ITEM_FEATURE_COUNT + 0;

    int RTSP_COMPOSITE_FLAVOR_ITEM__RSTP_HOST_NAME = FLAVOR_ITEM_FEATURE_COUNT + 1;

    int RTSP_COMPOSITE_FLAVOR_ITEM_FEATURE_COUNT = FLAVOR_ITEM_FEATURE_COUNT + 2;

    int SIP_COMPOSITE_FLAVOR_ITEM = 30;

    /**
     * SIP composite items hold a source-domain reference at 0 and a destination-domain reference
     * at 1.
     */
    int SIP_COMPOSITE_FLAVOR_ITEM__SIP_SOURCE_DOMAIN = FLAVOR_ITEM_FEATURE_COUNT + 0;

    int SIP_COMPOSITE_FLAVOR_ITEM__SIP_DESTINATION_DOMAIN = FLAVOR_ITEM_FEATURE_COUNT + 1;

    int SIP_COMPOSITE_FLAVOR_ITEM_FEATURE_COUNT = FLAVOR_ITEM_FEATURE_COUNT + 2;

    int SMTP_COMPOSITE_FLAVOR_ITEM = 31;

    int SMTP_COMPOSITE_FLAVOR_ITEM__SMTP_HOST_NAME = FLAVOR_ITEM_FEATURE_COUNT + 0;

    int SMTP_COMPOSITE_FLAVOR_ITEM_FEATURE_COUNT = FLAVOR_ITEM_FEATURE_COUNT + 1;

    int CONTENT_CATEGORY_FLAVOR_ITEM = 32;

    /**
     * The single slot 0 refers to a ContentCategory object rather than storing a value.
     */
    int CONTENT_CATEGORY_FLAVOR_ITEM__CONTENT_CATEGORY = FLAVOR_ITEM_FEATURE_COUNT + 0;

    int CONTENT_CATEGORY_FLAVOR_ITEM_FEATURE_COUNT = FLAVOR_ITEM_FEATURE_COUNT + 1;

    int CONTENT_CATEGORY = 33;

    int CONTENT_CATEGORY__NAME = BASE_CLASSIFICATION_OBJECT__NAME;

    int CONTENT_CATEGORY__INDEX = BASE_CLASSIFICATION_OBJECT__INDEX;

    /**
     * ContentCategory adds no features, so its count is the inherited 2.
     */
    int CONTENT_CATEGORY_FEATURE_COUNT = BASE_CLASSIFICATION_OBJECT_FEATURE_COUNT + 0;

    int CONTENT_FILTERING_DB_SETTINGS = 34;

    /**
     * ContentFilteringDbSettings has no supertype features, so its four IDs are literals 0 to 3.
     * The category list is a reference, and the vendor name, vendor info and classify-by fields
     * are attributes.
     */
    int CONTENT_FILTERING_DB_SETTINGS__CONTENT_CATEGORY_LIST = 0;

    int CONTENT_FILTERING_DB_SETTINGS__DB_VENDOR_NAME = 1;

    int CONTENT_FILTERING_DB_SETTINGS__DB_VENDOR_INFO = 2;

    int CONTENT_FILTERING_DB_SETTINGS__CLASSIFY_CONTENT_BY = 3;

    int CONTENT_FILTERING_DB_SETTINGS_FEATURE_COUNT = 4;

    int CONTENT_CATEGORY_LIST = 35;

    /**
     * ContentCategoryList's categories are slot 0, since BaseCollection contributes no features.
     */
    int CONTENT_CATEGORY_LIST__CONTENT_CATEGORIES = BASE_COLLECTION_FEATURE_COUNT + 0;

    int CONTENT_CATEGORY_LIST_FEATURE_COUNT = BASE_COLLECTION_FEATURE_COUNT + 1;

    int TOS_FLAVOR_ITEM = 37;

    /**
     * A TOS item stores its value as one attribute in slot 0.
     */
    int TOS_FLAVOR_ITEM__TOS_VALUE = FLAVOR_ITEM_FEATURE_COUNT + 0;

    int TOS_FLAVOR_ITEM_FEATURE_COUNT = FLAVOR_ITEM_FEATURE_COUNT + 1;

    /**
     * IDs 38 to 40 belong to the InitiatingSide, FlavorType and UrlFragment enums returned as
     * EEnum below.
     */
    int INITIATING_SIDE = 38;

    int FLAVOR_TYPE = 39;

    int URL_FRAGMENT = 40;

    /**
     * IP_RANGE and PORT_RANGE identify EDataType classifiers, used as attribute types by ZoneItem
     * and ProtocolElement.
     */
    int IP_RANGE = 41;

    int PORT_RANGE = 42;

    /**
     * SignatureContainer is a class, as getSignatureContainer returns an EClass. It is numbered
     * after the data types.
     */
    int SIGNATURE_CONTAINER = 43;

    int AS_NO = 44;

    /**
     * SignatureContainer has no supertype features, so its only feature is 0.
     */
    int SIGNATURE_CONTAINER__SIGNATURES = 0;

    /**
     * Evaluates to 0 + 1 = 1, matching the single signatures feature.
     */
    int SIGNATURE_CONTAINER_FEATURE_COUNT = PROTOCOL_CONTAINER_FEATURE_COUNT + 0;

    /**
     * Each getter returns the runtime descriptor matching an ID above. For example,
     * getFlavor_TosValues describes Flavor feature 18 and getZone describes classifier 0.
     */
    EClass getZone();

    EReference getZone_ZoneItems();

    EAttribute getZone_Zone_counter_id();

    EClass getZoneItem();

    EAttribute getZoneItem_IpRange();

    EClass getZoneList();

    EReference getZoneList_Zones();

    EClass getFlavor();

    EAttribute getFlavor_FlavorType();

    EReference getFlavor_HttpUrls();

    EReference getFlavor_HttpUserAgents();

    EReference getFlavor_HttpCookie();

    EReference getFlavor_HttpReferer();

    EReference getFlavor_FlavorItems();

    EReference getFlavor_HttpComposite();

    EReference getFlavor_RtspHostNames();

    EReference getFlavor_SmtpHostNames();

    EReference getFlavor_SipSourceDomains();

    EReference getFlavor_SipDestinationDomains();

    EReference getFlavor_RtspUserAgents();

    EReference getFlavor_RtspComposite();

    EReference getFlavor_SmtpComposite();

    EReference getFlavor_SipComposite();

    EReference getFlavor_HttpContentCategory();

    EReference getFlavor_TosValues();

    EClass getFlavorList();

    EReference getFlavorList_Flavors();

    EClass getClassificationConfiguration();

    EReference getClassificationConfiguration_ZoneList();

    EReference getClassificationConfiguration_FlavorList();

    EReference getClassificationConfiguration_ProtocolList();

    EReference getClassificationConfiguration_ServiceList();

    EReference getClassificationConfiguration_SignatureList();

    EReference getClassificationConfiguration_IpProtocolList();

    EAttribute getClassificationConfiguration_HttpContentFilteringEnabled();

    EReference getClassificationConfiguration_ContentFilteringSettings();

    EClass getSignature();

    EAttribute getSignature_Redirectable();

    EClass getIPProtocol();

    EClass getProtocolElement();

    EReference getProtocolElement_Signature();

    EReference getProtocolElement_IpProtocol();

    EAttribute getProtocolElement_PortRange();

    EClass getProtocol();

    EReference getProtocol_ProtocolElements();

    EClass getProtocolList();

    EReference getProtocolList_Protocols();

    EReference getProtocolList_Additions();

    EReference getProtocolList_Deletions();

    EClass getServiceElement();

    EReference getServiceElement_Protocol();

    EReference getServiceElement_Zone();

    EReference getServiceElement_Flavor();

    EAttribute getServiceElement_InitiatingSide();

    EClass getService();

    EReference getService_ServiceElements();

    EClass getServiceList();

    EReference getServiceList_Services();

    EClass getSignatureList();

    EReference getSignatureList_Signatures();

    EClass getIPProtocolList();

    EReference getIPProtocolList_Protocols();

    EClass getNamedObject();

    EAttribute getNamedObject_Name();

    EClass getIndexedObject();

    EAttribute getIndexedObject_Index();

    EClass getNamedObjectCollection();

    EClass getIndexedObjectCollection();

    EClass getBaseCollection();

    EClass getProtocolContainer();

    EReference getProtocolContainer_Protocols();

    EClass getSignatureContainer();

    EReference getSignatureContainer_Signatures();

    EClass getFlavorItem();

    EClass getHttpUrlFlavorItem();

    EAttribute getHttpUrlFlavorItem_HostSuffix();

    EAttribute getHttpUrlFlavorItem_UriPrefix();

    EAttribute getHttpUrlFlavorItem_UriSuffix();

    EAttribute getHttpUrlFlavorItem_ParamsPrefix();

    EClass getHttpCookiesFlavorItem();

    EAttribute getHttpCookiesFlavorItem_Prefix();

    EAttribute getHttpCookiesFlavorItem_Suffix();

    EClass getHTTPRefererFlavorItem();

    EAttribute getHttpRefererFlavorItem_HostSuffix();

    EAttribute getHttpRefererFlavorItem_UriPrefix();

    EAttribute getHttpRefererFlavorItem_UriSuffix();

    EAttribute getHttpRefererFlavorItem_ParamsPrefix();

    EClass getUserAgentFlavorItem();

    EAttribute getUserAgentFlavorItem_UserAgent();

    EClass getHttpCompositeFlavorItem();

    EReference getHttpCompositeFlavorItem_HttpUserAgent();

    EReference getHttpCompositeFlavorItem_HttpUrl();

    EReference getHttpCompositeFlavorItem_HttpCookie();

    EReference getHttpCompositeFlavorItem_HttpReferer();

    EClass getHostNameFlavorItem();

    EAttribute getHostNameFlavorItem_HostSuffix();

    EClass getRtspCompositeFlavorItem();

    EReference getRtspCompositeFlavorItem_RtspUserAgent();

    EReference getRtspCompositeFlavorItem_RstpHostName();

    EClass getSipCompositeFlavorItem();

    EReference getSipCompositeFlavorItem_SipSourceDomain();

    EReference getSipCompositeFlavorItem_SipDestinationDomain();

    EClass getSmtpCompositeFlavorItem();

    EReference getSmtpCompositeFlavorItem_SmtpHostName();

    EClass getContentCategoryFlavorItem();

    EReference getContentCategoryFlavorItem_ContentCategory();

    EClass getContentCategory();

    EClass getContentFilteringDbSettings();

    EReference getContentFilteringDbSettings_ContentCategoryList();

    EAttribute getContentFilteringDbSettings_DbVendorName();

    EAttribute getContentFilteringDbSettings_DbVendorInfo();

    /**
     * Typed by the UrlFragment enum, as the settings interface shows.
     */
    EAttribute getContentFilteringDbSettings_ClassifyContentBy();

    EClass getContentCategoryList();

    EReference getContentCategoryList_ContentCategories();

    EClass getBaseClassificationObject();

    EClass getTosFlavorItem();

    EAttribute getTosFlavorItem_TosValue();

    /**
     * These enum descriptors give the allowed literals for attributes such as ServiceElement's
     * initiating side and Flavor's type.
     */
    EEnum getInitiatingSide();

    EEnum getFlavorType();

    EEnum getUrlFragment();

    /**
     * IPRange and PortRange are data types rather than classes, so their values sit inside
     * attributes instead of being separate model objects.
     */
    EDataType getIPRange();

    EDataType getPortRange();

    /**
     * Returns the factory paired with this package, the one that creates the objects described
     * above.
     */
    ClassificationFactory getClassificationFactory();
}
