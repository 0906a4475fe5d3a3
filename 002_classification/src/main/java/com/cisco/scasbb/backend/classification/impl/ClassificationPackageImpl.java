/*
 * Builds and hands out the Ecore metamodel for the classification model. That model covers zones
 * of IP ranges, flavors made of typed flavor items, protocols and signatures, services that tie
 * them together, and one configuration object that owns a list of each. The static init method
 * obtains or constructs the package instance and calls createPackageContents, which allocates
 * every class, enum and data type with its features. It then calls initializePackageContents,
 * which sets names, supertypes, multiplicities, defaults, enum literals and annotations, and
 * finally registers the classification validator and freezes the package. Three guard flags, one
 * static and two per instance, keep each phase from running twice. The getters only return objects
 * built in those phases, and they find features by position in each class's own feature list, so
 * before creation they return null or throw.
 */
package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.BaseClassificationObject;
import com.cisco.scasbb.backend.classification.BaseCollection;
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
import com.cisco.scasbb.backend.classification.IndexedObject;
import com.cisco.scasbb.backend.classification.IndexedObjectCollection;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.NamedObjectCollection;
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
import com.cisco.scasbb.backend.classification.util.ClassificationValidator;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.NamedObject;
import com.lorsaza.apps.framework.commons.PortRange;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class ClassificationPackageImpl extends EPackageImpl implements ClassificationPackage {
    /**
     * Metaclass for Zone, assigned by createPackageContents. Like every classifier field here, it
     * stays null until that method runs, and getZone and the Zone feature getters read it.
     */
    private EClass zoneEClass = null;

    /**
     * Metaclass for ZoneItem, whose two required attributes hold an IPRange value and an ASNO
     * value.
     */
    private EClass zoneItemEClass = null;

    /**
     * Metaclass for ZoneList, a BaseCollection subtype whose zones reference contains Zone
     * objects.
     */
    private EClass zoneListEClass = null;

    /**
     * Metaclass for Flavor. It carries one flavorType enum attribute followed by sixteen
     * many-valued references to the various flavor item classes.
     */
    private EClass flavorEClass = null;

    /**
     * Metaclass for FlavorList, a BaseCollection subtype that contains Flavor objects.
     */
    private EClass flavorListEClass = null;

    /**
     * Metaclass for the root configuration. It holds an optional content-filtering settings child,
     * six required list children and a boolean switch.
     */
    private EClass classificationConfigurationEClass = null;

    /**
     * Metaclass for Signature, whose only own feature is the boolean redirectable; name and index
     * come through BaseClassificationObject.
     */
    private EClass signatureEClass = null;

    /**
     * Metaclass for IPProtocol, which declares no features of its own and gets name and index
     * through BaseClassificationObject.
     */
    private EClass ipProtocolEClass = null;

    /**
     * Metaclass for ProtocolElement: two non-containing references (signature, ipProtocol) plus a
     * PortRange attribute. It has no supertype.
     */
    private EClass protocolElementEClass = null;

    /**
     * Metaclass for Protocol, which contains its ProtocolElement objects.
     */
    private EClass protocolEClass = null;

    /**
     * Metaclass for ProtocolList: a transient protocols containment plus optional additions and
     * deletions ProtocolContainer children.
     */
    private EClass protocolListEClass = null;

    /**
     * Metaclass for ServiceElement, which links a protocol, a zone and a flavor by reference and
     * records an InitiatingSide value.
     */
    private EClass serviceElementEClass = null;

    /**
     * Metaclass for Service, which contains its ServiceElement objects.
     */
    private EClass serviceEClass = null;

    /**
     * Metaclass for ServiceList, a BaseCollection subtype that contains Service objects.
     */
    private EClass serviceListEClass = null;

    /**
     * Metaclass for SignatureList: a transient signatures containment plus optional additions and
     * deletions SignatureContainer children.
     */
    private EClass signatureListEClass = null;

    /**
     * Metaclass for IPProtocolList, a BaseCollection subtype that contains IPProtocol objects.
     */
    private EClass ipProtocolListEClass = null;

    /**
     * Metaclass whose Java type is the external commons NamedObject interface. It declares the
     * name attribute that every BaseClassificationObject inherits.
     */
    private EClass namedObjectEClass = null;

    /**
     * Metaclass for IndexedObject, the abstract class that declares the int index attribute.
     */
    private EClass indexedObjectEClass = null;

    /**
     * Metaclass for the abstract NamedObjectCollection interface, which has no features and one
     * findByName operation.
     */
    private EClass namedObjectCollectionEClass = null;

    /**
     * Metaclass for the abstract IndexedObjectCollection interface, which has no features and one
     * findByIndex operation.
     */
    private EClass indexedObjectCollectionEClass = null;

    /**
     * Metaclass for the abstract BaseCollection. It joins both collection interfaces and is the
     * supertype of each *List class in this package.
     */
    private EClass baseCollectionEClass = null;

    /**
     * Metaclass for ProtocolContainer, a plain holder that contains Protocol objects and serves as
     * ProtocolList additions and deletions.
     */
    private EClass protocolContainerEClass = null;

    /**
     * Metaclass for SignatureContainer, a plain holder that contains Signature objects and serves
     * as SignatureList additions and deletions.
     */
    private EClass signatureContainerEClass = null;

    /**
     * Metaclass for the abstract FlavorItem interface. It is the supertype of the eleven concrete
     * item classes below and the type of Flavor's derived flavorItems.
     */
    private EClass flavorItemEClass = null;

    /**
     * Metaclass for HttpUrlFlavorItem, which has four optional string attributes for host and URI
     * parts.
     */
    private EClass httpUrlFlavorItemEClass = null;

    /**
     * Metaclass for HttpCookiesFlavorItem, which has optional prefix and suffix strings.
     */
    private EClass httpCookiesFlavorItemEClass = null;

    /**
     * Metaclass for HTTPRefererFlavorItem, which has the same four string attributes as
     * HttpUrlFlavorItem in the same positions.
     */
    private EClass httpRefererFlavorItemEClass = null;

    /**
     * Metaclass for UserAgentFlavorItem. Flavor uses it for both httpUserAgents and
     * rtspUserAgents.
     */
    private EClass userAgentFlavorItemEClass = null;

    /**
     * Metaclass for HttpCompositeFlavorItem, whose four references point at whole Flavor objects
     * rather than at items.
     */
    private EClass httpCompositeFlavorItemEClass = null;

    /**
     * Metaclass for HostNameFlavorItem, a single hostSuffix string. Four Flavor references (RTSP,
     * SMTP and the two SIP domains) contain this type.
     */
    private EClass hostNameFlavorItemEClass = null;

    /**
     * Metaclass for RtspCompositeFlavorItem, which has two non-containing references to Flavor
     * objects.
     */
    private EClass rtspCompositeFlavorItemEClass = null;

    /**
     * Metaclass for SipCompositeFlavorItem, which has two non-containing references to Flavor
     * objects.
     */
    private EClass sipCompositeFlavorItemEClass = null;

    /**
     * Metaclass for SmtpCompositeFlavorItem, which has one non-containing reference to a Flavor.
     */
    private EClass smtpCompositeFlavorItemEClass = null;

    /**
     * Metaclass for ContentCategoryFlavorItem, which refers to a ContentCategory owned elsewhere.
     */
    private EClass contentCategoryFlavorItemEClass = null;

    /**
     * Metaclass for ContentCategory, which has no own features beyond the inherited name and
     * index.
     */
    private EClass contentCategoryEClass = null;

    /**
     * Metaclass for ContentFilteringDbSettings: a required ContentCategoryList child, two vendor
     * strings and a UrlFragment choice.
     */
    private EClass contentFilteringDbSettingsEClass = null;

    /**
     * Metaclass for ContentCategoryList, a BaseCollection subtype that contains ContentCategory
     * objects.
     */
    private EClass contentCategoryListEClass = null;

    /**
     * Metaclass for the abstract BaseClassificationObject. It is the supertype of Zone, Flavor,
     * Signature, IPProtocol, Protocol, Service and ContentCategory, and gives them name and index.
     */
    private EClass baseClassificationObjectEClass = null;

    /**
     * Metaclass for TosFlavorItem, which has one int tosValue that defaults to 0.
     */
    private EClass tosFlavorItemEClass = null;

    /**
     * Enum metaobject for InitiatingSide, which receives three literals in
     * initializePackageContents.
     */
    private EEnum initiatingSideEEnum = null;

    /**
     * Enum metaobject for FlavorType, which receives fifteen literals in
     * initializePackageContents.
     */
    private EEnum flavorTypeEEnum = null;

    /**
     * Enum metaobject for UrlFragment, which receives three literals; its first literal is the
     * implicit default of classifyContentBy.
     */
    private EEnum urlFragmentEEnum = null;

    /**
     * Data type whose Java instance class is the commons IPRange; ZoneItem.ipRange uses it.
     */
    private EDataType ipRangeEDataType = null;

    /**
     * Data type whose Java instance class is String; ZoneItem.ASNO uses it.
     */
    private EDataType ASNOEDataType = null;

    /**
     * Data type whose Java instance class is Integer.
     */
    private EDataType zoneCounterEDataType = null;

    /**
     * Data type whose Java instance class is the commons PortRange; ProtocolElement.portRange uses
     * it.
     */
    private EDataType portRangeEDataType = null;

    /**
     * Creates an instance of the model <b>Package</b>, registered with
     * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
     * package URI value.
     * <p>Note: the correct way to create the package is via the static
     * factory method {@link #init init()}, which also performs
     * initialization of the package, or returns the registered package,
     * if one already exists.
     * @see org.eclipse.emf.ecore.EPackage.Registry
     * @see #init()
     */
    private ClassificationPackageImpl() {
        // The factory passed here is the one that getClassificationFactory later reads back
        // through getEFactoryInstance.
        super("http://com.cisco.scasbb.backend.classification", ClassificationFactory.eINSTANCE);
    }

    /**
     * Static guard shared by every caller of init. Once it is true, init skips construction and
     * answers from the global package registry.
     */
    private static boolean isInited = false;

    /**
     * Creates, registers, and initializes the <b>Package</b> for this
     * model.
     * @see #createPackageContents()
     * @see #initializePackageContents()
     */
    public static ClassificationPackage init() {
        // Second and later calls return whatever the registry maps the namespace URI to, cast to
        // this package's interface.
        if (isInited) {
            return (ClassificationPackage) EPackage.Registry.INSTANCE
                    .getEPackage("http://com.cisco.scasbb.backend.classification");
        }

        // Obtain or create and register package
        ClassificationPackageImpl theClassificationPackage = (ClassificationPackageImpl) (EPackage.Registry.INSTANCE
                .getEPackage("http://com.cisco.scasbb.backend.classification") instanceof ClassificationPackageImpl
                        ? EPackage.Registry.INSTANCE.getEPackage("http://com.cisco.scasbb.backend.classification")
                        : new ClassificationPackageImpl());

        // This is set before the two build phases, so a call to init made while those phases run
        // takes the early return instead of starting a second build.
        isInited = true;

        // Create package meta-data objects
        theClassificationPackage.createPackageContents();

        // Initialize created meta-data
        theClassificationPackage.initializePackageContents();

        // Register package validator
        EValidator.Registry.INSTANCE.put(theClassificationPackage, new EValidator.Descriptor() {
            // The validator singleton is fetched when the registry resolves this descriptor, not
            // when the descriptor is registered.
            public EValidator getEValidator() {
                return ClassificationValidator.INSTANCE;
            }
        });

        // Mark meta-data to indicate it can't be changed
        theClassificationPackage.freeze();

        // Callers receive a built and frozen package. Any change to classes or features has to
        // happen before freeze, which is why freeze comes last.
        return theClassificationPackage;
    }

    /**
     * Returns null until createPackageContents has run; the same holds for every classifier getter
     * here.
     */
    public EClass getZone() {
        return zoneEClass;
    }

    public EReference getZone_ZoneItems() {
        // Features are fetched by position in Zone's own feature list, which follows the order of
        // the create calls. Position 0 is zoneItems, which was created with feature ID 2 because
        // Zone inherits two features, name and index, ahead of it.
        return (EReference) zoneEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getZone_Zone_counter_id() {
        // Position 1 holds the int attribute zone_counter_id, created with feature ID 3.
        return (EAttribute) zoneEClass.getEStructuralFeatures().get(1);
    }

    public EClass getZoneItem() {
        return zoneItemEClass;
    }

    public EAttribute getZoneItem_IpRange() {
        // ZoneItem has no supertype, so positions and feature IDs coincide: ipRange is at 0 and
        // ASNO at 1.
        return (EAttribute) zoneItemEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getZoneItem_ASNO() {
        return (EAttribute) zoneItemEClass.getEStructuralFeatures().get(1);
    }

    public EClass getZoneList() {
        return zoneListEClass;
    }

    public EReference getZoneList_Zones() {
        // Position 0 is the zones containment, ZoneList's only own feature; BaseCollection adds no
        // features, so its ID is 0.
        return (EReference) zoneListEClass.getEStructuralFeatures().get(0);
    }

    public EClass getFlavor() {
        return flavorEClass;
    }

    public EAttribute getFlavor_FlavorType() {
        // Position 0 of Flavor's list, created with ID 2. Each later Flavor getter adds one, so
        // position n has feature ID n + 2; for example, tosValues at position 16 has ID 18.
        return (EAttribute) flavorEClass.getEStructuralFeatures().get(0);
    }

    public EReference getFlavor_HttpUrls() {
        return (EReference) flavorEClass.getEStructuralFeatures().get(1);
    }

    public EReference getFlavor_HttpUserAgents() {
        return (EReference) flavorEClass.getEStructuralFeatures().get(2);
    }

    public EReference getFlavor_HttpCookie() {
        return (EReference) flavorEClass.getEStructuralFeatures().get(3);
    }

    public EReference getFlavor_HttpReferer() {
        return (EReference) flavorEClass.getEStructuralFeatures().get(4);
    }

    public EReference getFlavor_FlavorItems() {
        // Position 5 is the derived flavorItems reference. It is transient, volatile and not
        // containing, so it keeps no storage of its own and is not written when saving.
        return (EReference) flavorEClass.getEStructuralFeatures().get(5);
    }

    public EReference getFlavor_HttpComposite() {
        return (EReference) flavorEClass.getEStructuralFeatures().get(6);
    }

    public EReference getFlavor_RtspHostNames() {
        // Positions 7 to 10 are the four references whose items are all HostNameFlavorItem; only
        // the feature they sit in tells them apart.
        return (EReference) flavorEClass.getEStructuralFeatures().get(7);
    }

    public EReference getFlavor_SmtpHostNames() {
        return (EReference) flavorEClass.getEStructuralFeatures().get(8);
    }

    public EReference getFlavor_SipSourceDomains() {
        return (EReference) flavorEClass.getEStructuralFeatures().get(9);
    }

    public EReference getFlavor_SipDestinationDomains() {
        return (EReference) flavorEClass.getEStructuralFeatures().get(10);
    }

    public EReference getFlavor_RtspUserAgents() {
        return (EReference) flavorEClass.getEStructuralFeatures().get(11);
    }

    public EReference getFlavor_RtspComposite() {
        return (EReference) flavorEClass.getEStructuralFeatures().get(12);
    }

    public EReference getFlavor_SmtpComposite() {
        return (EReference) flavorEClass.getEStructuralFeatures().get(13);
    }

    public EReference getFlavor_SipComposite() {
        return (EReference) flavorEClass.getEStructuralFeatures().get(14);
    }

    public EReference getFlavor_HttpContentCategory() {
        return (EReference) flavorEClass.getEStructuralFeatures().get(15);
    }

    public EReference getFlavor_TosValues() {
        // Position 16 is the last Flavor feature, tosValues, which holds TosFlavorItem children.
        return (EReference) flavorEClass.getEStructuralFeatures().get(16);
    }

    public EClass getFlavorList() {
        return flavorListEClass;
    }

    public EReference getFlavorList_Flavors() {
        // Position 0 of FlavorList, the flavors containment.
        return (EReference) flavorListEClass.getEStructuralFeatures().get(0);
    }

    public EClass getClassificationConfiguration() {
        return classificationConfigurationEClass;
    }

    public EReference getClassificationConfiguration_ZoneList() {
        // The configuration's features were created in this order: contentFilteringSettings,
        // zoneList, flavorList, then the references with IDs 5, 6, 3 and 4, then the attribute
        // with ID 7. These getters index that creation order, so zoneList is position 1.
        return (EReference) classificationConfigurationEClass.getEStructuralFeatures().get(1);
    }

    public EReference getClassificationConfiguration_FlavorList() {
        return (EReference) classificationConfigurationEClass.getEStructuralFeatures().get(2);
    }

    public EReference getClassificationConfiguration_ProtocolList() {
        // Position 3 is the fourth reference created, the one passed ID 5. Here position and
        // create argument differ, so reordering the create calls changes which reference each
        // getter returns.
        return (EReference) classificationConfigurationEClass.getEStructuralFeatures().get(3);
    }

    public EReference getClassificationConfiguration_ServiceList() {
        // Position 4 is the reference created fifth, with ID 6, and initialized as serviceList.
        return (EReference) classificationConfigurationEClass.getEStructuralFeatures().get(4);
    }

    public EReference getClassificationConfiguration_SignatureList() {
        // Position 5 is the reference created sixth, with ID 3, and initialized as signatureList.
        return (EReference) classificationConfigurationEClass.getEStructuralFeatures().get(5);
    }

    public EReference getClassificationConfiguration_IpProtocolList() {
        // Position 6 is the reference created seventh, with ID 4, and initialized as
        // ipProtocolList.
        return (EReference) classificationConfigurationEClass.getEStructuralFeatures().get(6);
    }

    public EAttribute getClassificationConfiguration_HttpContentFilteringEnabled() {
        // Position 7 is the boolean attribute, the last feature created; here position and ID
        // agree.
        return (EAttribute) classificationConfigurationEClass.getEStructuralFeatures().get(7);
    }

    public EReference getClassificationConfiguration_ContentFilteringSettings() {
        // Position 0, the first feature created for the configuration, is the optional
        // contentFilteringSettings child.
        return (EReference) classificationConfigurationEClass.getEStructuralFeatures().get(0);
    }

    public EClass getSignature() {
        return signatureEClass;
    }

    public EAttribute getSignature_Redirectable() {
        // Signature's only own feature, at position 0 and created with ID 2, after the inherited
        // name and index.
        return (EAttribute) signatureEClass.getEStructuralFeatures().get(0);
    }

    public EClass getIPProtocol() {
        // IPProtocol declares no features, so there are no feature getters for it.
        return ipProtocolEClass;
    }

    public EClass getProtocolElement() {
        return protocolElementEClass;
    }

    public EReference getProtocolElement_Signature() {
        // ProtocolElement has no supertype, so its positions 0 to 2 match the IDs it was created
        // with: signature, ipProtocol, portRange.
        return (EReference) protocolElementEClass.getEStructuralFeatures().get(0);
    }

    public EReference getProtocolElement_IpProtocol() {
        return (EReference) protocolElementEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getProtocolElement_PortRange() {
        return (EAttribute) protocolElementEClass.getEStructuralFeatures().get(2);
    }

    public EClass getProtocol() {
        return protocolEClass;
    }

    public EReference getProtocol_ProtocolElements() {
        // Position 0 is protocolElements, created with ID 2 after Protocol's inherited name and
        // index.
        return (EReference) protocolEClass.getEStructuralFeatures().get(0);
    }

    public EClass getProtocolList() {
        return protocolListEClass;
    }

    public EReference getProtocolList_Protocols() {
        // ProtocolList order is protocols at 0, additions at 1 and deletions at 2, with the same
        // numbers as the create calls.
        return (EReference) protocolListEClass.getEStructuralFeatures().get(0);
    }

    public EReference getProtocolList_Additions() {
        return (EReference) protocolListEClass.getEStructuralFeatures().get(1);
    }

    public EReference getProtocolList_Deletions() {
        return (EReference) protocolListEClass.getEStructuralFeatures().get(2);
    }

    public EReference getSignatureList_Additions() {
        // Reads signatureListEClass, not the ProtocolList class. Additions sits at position 1 and
        // deletions at 2, after signatures at 0.
        return (EReference) signatureListEClass.getEStructuralFeatures().get(1);
    }

    public EReference getSignatureList_Deletions() {
        return (EReference) signatureListEClass.getEStructuralFeatures().get(2);
    }

    public EClass getServiceElement() {
        return serviceElementEClass;
    }

    public EReference getServiceElement_Protocol() {
        // ServiceElement order is protocol 0, zone 1, flavor 2 and initiatingSide 3; it has no
        // supertype, so IDs match.
        return (EReference) serviceElementEClass.getEStructuralFeatures().get(0);
    }

    public EReference getServiceElement_Zone() {
        return (EReference) serviceElementEClass.getEStructuralFeatures().get(1);
    }

    public EReference getServiceElement_Flavor() {
        return (EReference) serviceElementEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getServiceElement_InitiatingSide() {
        return (EAttribute) serviceElementEClass.getEStructuralFeatures().get(3);
    }

    public EClass getService() {
        return serviceEClass;
    }

    public EReference getService_ServiceElements() {
        // Position 0 is serviceElements, created with ID 2 after Service's inherited name and
        // index.
        return (EReference) serviceEClass.getEStructuralFeatures().get(0);
    }

    public EClass getServiceList() {
        return serviceListEClass;
    }

    public EReference getServiceList_Services() {
        // Position 0 of ServiceList, the services containment.
        return (EReference) serviceListEClass.getEStructuralFeatures().get(0);
    }

    public EClass getSignatureList() {
        return signatureListEClass;
    }

    public EReference getSignatureList_Signatures() {
        // Position 0 of SignatureList, the transient signatures containment.
        return (EReference) signatureListEClass.getEStructuralFeatures().get(0);
    }

    public EClass getIPProtocolList() {
        return ipProtocolListEClass;
    }

    public EReference getIPProtocolList_Protocols() {
        // Position 0 of IPProtocolList, the protocols containment.
        return (EReference) ipProtocolListEClass.getEStructuralFeatures().get(0);
    }

    public EClass getNamedObject() {
        return namedObjectEClass;
    }

    public EAttribute getNamedObject_Name() {
        // Position 0 is the name attribute, which every BaseClassificationObject inherits.
        return (EAttribute) namedObjectEClass.getEStructuralFeatures().get(0);
    }

    public EClass getIndexedObject() {
        return indexedObjectEClass;
    }

    public EAttribute getIndexedObject_Index() {
        // Position 0 is the int index attribute, which every BaseClassificationObject inherits.
        return (EAttribute) indexedObjectEClass.getEStructuralFeatures().get(0);
    }

    public EClass getNamedObjectCollection() {
        // NamedObjectCollection has no structural features; its findByName operation is added
        // during initializePackageContents.
        return namedObjectCollectionEClass;
    }

    public EClass getIndexedObjectCollection() {
        return indexedObjectCollectionEClass;
    }

    public EClass getBaseCollection() {
        // BaseCollection declares nothing itself and takes both collection operations through its
        // two supertypes.
        return baseCollectionEClass;
    }

    public EClass getProtocolContainer() {
        return protocolContainerEClass;
    }

    public EReference getProtocolContainer_Protocols() {
        // Position 0 of ProtocolContainer, the protocols containment.
        return (EReference) protocolContainerEClass.getEStructuralFeatures().get(0);
    }

    public EClass getSignatureContainer() {
        return signatureContainerEClass;
    }

    public EReference getSignatureContainer_Signatures() {
        // Position 0, the only feature created for SignatureContainer.
        return (EReference) signatureContainerEClass.getEStructuralFeatures().get(0);
    }

    public EClass getFlavorItem() {
        // FlavorItem has no features; it serves as a common type for items and for Flavor's
        // derived flavorItems.
        return flavorItemEClass;
    }

    public EClass getHttpUrlFlavorItem() {
        return httpUrlFlavorItemEClass;
    }

    public EAttribute getHttpUrlFlavorItem_HostSuffix() {
        // HttpUrlFlavorItem order is hostSuffix 0, uriPrefix 1, uriSuffix 2 and paramsPrefix 3.
        return (EAttribute) httpUrlFlavorItemEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getHttpUrlFlavorItem_UriPrefix() {
        return (EAttribute) httpUrlFlavorItemEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getHttpUrlFlavorItem_UriSuffix() {
        return (EAttribute) httpUrlFlavorItemEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getHttpUrlFlavorItem_ParamsPrefix() {
        return (EAttribute) httpUrlFlavorItemEClass.getEStructuralFeatures().get(3);
    }

    public EClass getHttpCookiesFlavorItem() {
        return httpCookiesFlavorItemEClass;
    }

    public EAttribute getHttpCookiesFlavorItem_Prefix() {
        // HttpCookiesFlavorItem order is prefix 0 and suffix 1.
        return (EAttribute) httpCookiesFlavorItemEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getHttpCookiesFlavorItem_Suffix() {
        return (EAttribute) httpCookiesFlavorItemEClass.getEStructuralFeatures().get(1);
    }

    public EClass getHTTPRefererFlavorItem() {
        return httpRefererFlavorItemEClass;
    }

    public EAttribute getHttpRefererFlavorItem_HostSuffix() {
        // HTTPRefererFlavorItem uses the same order as HttpUrlFlavorItem: hostSuffix, uriPrefix,
        // uriSuffix, paramsPrefix.
        return (EAttribute) httpRefererFlavorItemEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getHttpRefererFlavorItem_UriPrefix() {
        return (EAttribute) httpRefererFlavorItemEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getHttpRefererFlavorItem_UriSuffix() {
        return (EAttribute) httpRefererFlavorItemEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getHttpRefererFlavorItem_ParamsPrefix() {
        return (EAttribute) httpRefererFlavorItemEClass.getEStructuralFeatures().get(3);
    }

    public EClass getUserAgentFlavorItem() {
        return userAgentFlavorItemEClass;
    }

    public EAttribute getUserAgentFlavorItem_UserAgent() {
        // Position 0 is the userAgent string.
        return (EAttribute) userAgentFlavorItemEClass.getEStructuralFeatures().get(0);
    }

    public EClass getHttpCompositeFlavorItem() {
        return httpCompositeFlavorItemEClass;
    }

    public EReference getHttpCompositeFlavorItem_HttpUserAgent() {
        // HttpCompositeFlavorItem order is httpUserAgent 0, httpUrl 1, httpCookie 2 and
        // httpReferer 3, each a reference to a Flavor.
        return (EReference) httpCompositeFlavorItemEClass.getEStructuralFeatures().get(0);
    }

    public EReference getHttpCompositeFlavorItem_HttpUrl() {
        return (EReference) httpCompositeFlavorItemEClass.getEStructuralFeatures().get(1);
    }

    public EReference getHttpCompositeFlavorItem_HttpCookie() {
        return (EReference) httpCompositeFlavorItemEClass.getEStructuralFeatures().get(2);
    }

    public EReference getHttpCompositeFlavorItem_HttpReferer() {
        return (EReference) httpCompositeFlavorItemEClass.getEStructuralFeatures().get(3);
    }

    public EClass getHostNameFlavorItem() {
        return hostNameFlavorItemEClass;
    }

    public EAttribute getHostNameFlavorItem_HostSuffix() {
        // Position 0 is hostSuffix, the only attribute of HostNameFlavorItem.
        return (EAttribute) hostNameFlavorItemEClass.getEStructuralFeatures().get(0);
    }

    public EClass getRtspCompositeFlavorItem() {
        return rtspCompositeFlavorItemEClass;
    }

    public EReference getRtspCompositeFlavorItem_RtspUserAgent() {
        // RtspCompositeFlavorItem order is rtspUserAgent 0 and rstpHostName 1.
        return (EReference) rtspCompositeFlavorItemEClass.getEStructuralFeatures().get(0);
    }

    public EReference getRtspCompositeFlavorItem_RstpHostName() {
        return (EReference) rtspCompositeFlavorItemEClass.getEStructuralFeatures().get(1);
    }

    public EClass getSipCompositeFlavorItem() {
        return sipCompositeFlavorItemEClass;
    }

    public EReference getSipCompositeFlavorItem_SipSourceDomain() {
        // SipCompositeFlavorItem order is sipSourceDomain 0 and sipDestinationDomain 1.
        return (EReference) sipCompositeFlavorItemEClass.getEStructuralFeatures().get(0);
    }

    public EReference getSipCompositeFlavorItem_SipDestinationDomain() {
        return (EReference) sipCompositeFlavorItemEClass.getEStructuralFeatures().get(1);
    }

    public EClass getSmtpCompositeFlavorItem() {
        return smtpCompositeFlavorItemEClass;
    }

    public EReference getSmtpCompositeFlavorItem_SmtpHostName() {
        // Position 0, SmtpCompositeFlavorItem's single reference.
        return (EReference) smtpCompositeFlavorItemEClass.getEStructuralFeatures().get(0);
    }

    public EClass getContentCategoryFlavorItem() {
        return contentCategoryFlavorItemEClass;
    }

    public EReference getContentCategoryFlavorItem_ContentCategory() {
        // Position 0, the reference to a ContentCategory.
        return (EReference) contentCategoryFlavorItemEClass.getEStructuralFeatures().get(0);
    }

    public EClass getContentCategory() {
        return contentCategoryEClass;
    }

    public EClass getContentFilteringDbSettings() {
        return contentFilteringDbSettingsEClass;
    }

    public EReference getContentFilteringDbSettings_ContentCategoryList() {
        // ContentFilteringDbSettings order is contentCategoryList 0, dbVendorName 1, dbVendorInfo
        // 2 and classifyContentBy 3.
        return (EReference) contentFilteringDbSettingsEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getContentFilteringDbSettings_DbVendorName() {
        return (EAttribute) contentFilteringDbSettingsEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getContentFilteringDbSettings_DbVendorInfo() {
        return (EAttribute) contentFilteringDbSettingsEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getContentFilteringDbSettings_ClassifyContentBy() {
        return (EAttribute) contentFilteringDbSettingsEClass.getEStructuralFeatures().get(3);
    }

    public EClass getContentCategoryList() {
        return contentCategoryListEClass;
    }

    public EReference getContentCategoryList_ContentCategories() {
        // Position 0 of ContentCategoryList, the contentCategories containment.
        return (EReference) contentCategoryListEClass.getEStructuralFeatures().get(0);
    }

    public EClass getBaseClassificationObject() {
        return baseClassificationObjectEClass;
    }

    public EClass getTosFlavorItem() {
        return tosFlavorItemEClass;
    }

    public EAttribute getTosFlavorItem_TosValue() {
        // Position 0 is tosValue, TosFlavorItem's only feature.
        return (EAttribute) tosFlavorItemEClass.getEStructuralFeatures().get(0);
    }

    public EEnum getInitiatingSide() {
        // The enum and data type getters return the fields filled by createPackageContents; they
        // are null before it runs.
        return initiatingSideEEnum;
    }

    public EEnum getFlavorType() {
        return flavorTypeEEnum;
    }

    public EEnum getUrlFragment() {
        return urlFragmentEEnum;
    }

    public EDataType getIPRange() {
        return ipRangeEDataType;
    }

    public EDataType getASNO() {
        return ASNOEDataType;
    }

    public EDataType getZoneCounter() {
        return zoneCounterEDataType;
    }

    public EDataType getPortRange() {
        return portRangeEDataType;
    }

    public ClassificationFactory getClassificationFactory() {
        // Casts the factory held by EPackageImpl, which the constructor set to
        // ClassificationFactory.eINSTANCE.
        return (ClassificationFactory) getEFactoryInstance();
    }

    /**
     * Per-instance guard that makes createPackageContents a one-time step.
     */
    private boolean isCreated = false;

    /**
     * Creates the meta-model objects for the package.  This method is
     * guarded to have no affect on any invocation but its first.
     */
    public void createPackageContents() {
        // Repeat calls return at once, so a package obtained from the registry can go through init
        // without its classes being duplicated.
        if (isCreated) {
            return;
        }
        isCreated = true;

        // Create classes and their features; the numbers are classifier and feature IDs
        zoneEClass = createEClass(0);
        // Each createEClass call adds a class with the given classifier ID, and each
        // createEReference or createEAttribute appends a feature to that class's list. The getters
        // above depend on this append order, not on the numbers passed.
        createEReference(zoneEClass, 2);
        createEAttribute(zoneEClass, 3);

        // ZoneItem has no supertype, so its features take IDs 0 and 1.
        zoneItemEClass = createEClass(1);
        createEAttribute(zoneItemEClass, 0);
        createEAttribute(zoneItemEClass, 1);

        zoneListEClass = createEClass(2);
        createEReference(zoneListEClass, 0);

        // Flavor's feature IDs run from 2 to 18: one attribute, then sixteen references, matching
        // getter positions 0 to 16.
        flavorEClass = createEClass(3);
        createEAttribute(flavorEClass, 2);
        createEReference(flavorEClass, 3);
        createEReference(flavorEClass, 4);
        createEReference(flavorEClass, 5);
        createEReference(flavorEClass, 6);
        createEReference(flavorEClass, 7);
        createEReference(flavorEClass, 8);
        createEReference(flavorEClass, 9);
        createEReference(flavorEClass, 10);
        createEReference(flavorEClass, 11);
        createEReference(flavorEClass, 12);
        createEReference(flavorEClass, 13);
        createEReference(flavorEClass, 14);
        createEReference(flavorEClass, 15);
        createEReference(flavorEClass, 16);
        createEReference(flavorEClass, 17);
        createEReference(flavorEClass, 18);

        flavorListEClass = createEClass(4);
        createEReference(flavorListEClass, 0);

        // Creation order here is 0, 1, 2, 5, 6, 3, 4, 7, and the configuration getters index this
        // order, so moving a line changes which feature a getter returns.
        classificationConfigurationEClass = createEClass(5);
        createEReference(classificationConfigurationEClass, 0);
        createEReference(classificationConfigurationEClass, 1);
        createEReference(classificationConfigurationEClass, 2);
        createEReference(classificationConfigurationEClass, 5);
        createEReference(classificationConfigurationEClass, 6);
        createEReference(classificationConfigurationEClass, 3);
        createEReference(classificationConfigurationEClass, 4);
        createEAttribute(classificationConfigurationEClass, 7);

        signatureEClass = createEClass(6);
        createEAttribute(signatureEClass, 2);

        ipProtocolEClass = createEClass(7);

        // These two classes are created ahead of ProtocolElement, but each still receives the
        // classifier ID passed here, 14 and 15.
        signatureListEClass = createEClass(14);
        createEReference(signatureListEClass, 0);
        createEReference(signatureListEClass, 1);
        createEReference(signatureListEClass, 2);

        ipProtocolListEClass = createEClass(15);
        createEReference(ipProtocolListEClass, 0);

        // ProtocolElement, with no supertype, numbers its features from 0.
        protocolElementEClass = createEClass(8);
        createEReference(protocolElementEClass, 0);
        createEReference(protocolElementEClass, 1);
        createEAttribute(protocolElementEClass, 2);

        // Protocol's one feature takes ID 2, after the inherited name and index.
        protocolEClass = createEClass(9);
        createEReference(protocolEClass, 2);

        protocolListEClass = createEClass(10);
        createEReference(protocolListEClass, 0);
        createEReference(protocolListEClass, 1);
        createEReference(protocolListEClass, 2);

        // ServiceElement, with no supertype, numbers its four features from 0.
        serviceElementEClass = createEClass(11);
        createEReference(serviceElementEClass, 0);
        createEReference(serviceElementEClass, 1);
        createEReference(serviceElementEClass, 2);
        createEAttribute(serviceElementEClass, 3);

        // Service's one feature takes ID 2, after the inherited name and index.
        serviceEClass = createEClass(12);
        createEReference(serviceEClass, 2);

        serviceListEClass = createEClass(13);
        createEReference(serviceListEClass, 0);

        // NamedObject and IndexedObject each get one attribute with ID 0; these are the two
        // features their subtypes inherit.
        namedObjectEClass = createEClass(16);
        createEAttribute(namedObjectEClass, 0);

        indexedObjectEClass = createEClass(17);
        createEAttribute(indexedObjectEClass, 0);

        namedObjectCollectionEClass = createEClass(18);

        indexedObjectCollectionEClass = createEClass(19);

        baseCollectionEClass = createEClass(20);

        // The container classes have no supertype here; SignatureContainer receives classifier ID
        // 43, out of sequence with its neighbours.
        protocolContainerEClass = createEClass(21);
        createEReference(protocolContainerEClass, 0);

        signatureContainerEClass = createEClass(43);
        createEReference(signatureContainerEClass, 1);

        flavorItemEClass = createEClass(22);

        // Each flavor item class's features start at 0 because FlavorItem contributes none.
        httpUrlFlavorItemEClass = createEClass(23);
        createEAttribute(httpUrlFlavorItemEClass, 0);
        createEAttribute(httpUrlFlavorItemEClass, 1);
        createEAttribute(httpUrlFlavorItemEClass, 2);
        createEAttribute(httpUrlFlavorItemEClass, 3);

        httpCookiesFlavorItemEClass = createEClass(24);
        createEAttribute(httpCookiesFlavorItemEClass, 0);
        createEAttribute(httpCookiesFlavorItemEClass, 1);

        httpRefererFlavorItemEClass = createEClass(25);
        createEAttribute(httpRefererFlavorItemEClass, 0);
        createEAttribute(httpRefererFlavorItemEClass, 1);
        createEAttribute(httpRefererFlavorItemEClass, 2);
        createEAttribute(httpRefererFlavorItemEClass, 3);

        userAgentFlavorItemEClass = createEClass(26);
        createEAttribute(userAgentFlavorItemEClass, 0);

        httpCompositeFlavorItemEClass = createEClass(27);
        createEReference(httpCompositeFlavorItemEClass, 0);
        createEReference(httpCompositeFlavorItemEClass, 1);
        createEReference(httpCompositeFlavorItemEClass, 2);
        createEReference(httpCompositeFlavorItemEClass, 3);

        hostNameFlavorItemEClass = createEClass(28);
        createEAttribute(hostNameFlavorItemEClass, 0);

        rtspCompositeFlavorItemEClass = createEClass(29);
        createEReference(rtspCompositeFlavorItemEClass, 0);
        createEReference(rtspCompositeFlavorItemEClass, 1);

        sipCompositeFlavorItemEClass = createEClass(30);
        createEReference(sipCompositeFlavorItemEClass, 0);
        createEReference(sipCompositeFlavorItemEClass, 1);

        smtpCompositeFlavorItemEClass = createEClass(31);
        createEReference(smtpCompositeFlavorItemEClass, 0);

        contentCategoryFlavorItemEClass = createEClass(32);
        createEReference(contentCategoryFlavorItemEClass, 0);

        contentCategoryEClass = createEClass(33);

        // Settings features are created as one reference followed by three attributes, matching
        // getter positions 0 to 3.
        contentFilteringDbSettingsEClass = createEClass(34);
        createEReference(contentFilteringDbSettingsEClass, 0);
        createEAttribute(contentFilteringDbSettingsEClass, 1);
        createEAttribute(contentFilteringDbSettingsEClass, 2);
        createEAttribute(contentFilteringDbSettingsEClass, 3);

        contentCategoryListEClass = createEClass(35);
        createEReference(contentCategoryListEClass, 0);

        baseClassificationObjectEClass = createEClass(36);

        // TosFlavorItem is the last class created and receives classifier ID 37.
        tosFlavorItemEClass = createEClass(37);
        createEAttribute(tosFlavorItemEClass, 0);

        // Create enums
        initiatingSideEEnum = createEEnum(38);
        // Enums take classifier IDs 38 to 40. Their literals are added later, in
        // initializePackageContents.
        flavorTypeEEnum = createEEnum(39);
        urlFragmentEEnum = createEEnum(40);

        // Create data types
        ipRangeEDataType = createEDataType(41);
        // Data types receive IDs 41, 44, 42 and 45 in this call order, with 43 already assigned to
        // SignatureContainer.
        ASNOEDataType = createEDataType(44);
        portRangeEDataType = createEDataType(42);
        zoneCounterEDataType = createEDataType(45);
    }

    /**
     * Per-instance guard that makes initializePackageContents a one-time step.
     */
    private boolean isInitialized = false;

    /**
     * Complete the initialization of the package and its meta-model.  This
     * method is guarded to have no affect on any invocation but its first.
     */
    public void initializePackageContents() {
        // Repeat calls return at once, so supertypes, literals and annotations are never added
        // twice.
        if (isInitialized) {
            return;
        }
        isInitialized = true;

        // Initialize package
        setName("classification");
        // The prefix and URI identify the package in serialized documents; the URI is the same one
        // used for registry lookups in init.
        setNsPrefix("com.cisco.scasbb.backend.classification");
        setNsURI("http://com.cisco.scasbb.backend.classification");

        // Add supertypes to classes
        zoneEClass.getESuperTypes().add(this.getBaseClassificationObject());
        // Supertypes are wired before the classes and features are initialized below. Each *List
        // class gets BaseCollection as its supertype.
        zoneListEClass.getESuperTypes().add(this.getBaseCollection());
        flavorEClass.getESuperTypes().add(this.getBaseClassificationObject());
        flavorListEClass.getESuperTypes().add(this.getBaseCollection());
        signatureEClass.getESuperTypes().add(this.getBaseClassificationObject());
        ipProtocolEClass.getESuperTypes().add(this.getBaseClassificationObject());
        signatureListEClass.getESuperTypes().add(this.getBaseCollection());
        ipProtocolListEClass.getESuperTypes().add(this.getBaseCollection());
        protocolEClass.getESuperTypes().add(this.getBaseClassificationObject());
        protocolListEClass.getESuperTypes().add(this.getBaseCollection());
        serviceEClass.getESuperTypes().add(this.getBaseClassificationObject());
        serviceListEClass.getESuperTypes().add(this.getBaseCollection());
        // BaseCollection inherits from both collection interfaces, so each list class receives
        // both the findByName and the findByIndex operation.
        baseCollectionEClass.getESuperTypes().add(this.getNamedObjectCollection());
        baseCollectionEClass.getESuperTypes().add(this.getIndexedObjectCollection());
        httpUrlFlavorItemEClass.getESuperTypes().add(this.getFlavorItem());
        httpCookiesFlavorItemEClass.getESuperTypes().add(this.getFlavorItem());
        httpRefererFlavorItemEClass.getESuperTypes().add(this.getFlavorItem());
        userAgentFlavorItemEClass.getESuperTypes().add(this.getFlavorItem());
        httpCompositeFlavorItemEClass.getESuperTypes().add(this.getFlavorItem());
        hostNameFlavorItemEClass.getESuperTypes().add(this.getFlavorItem());
        rtspCompositeFlavorItemEClass.getESuperTypes().add(this.getFlavorItem());
        sipCompositeFlavorItemEClass.getESuperTypes().add(this.getFlavorItem());
        smtpCompositeFlavorItemEClass.getESuperTypes().add(this.getFlavorItem());
        contentCategoryFlavorItemEClass.getESuperTypes().add(this.getFlavorItem());
        contentCategoryEClass.getESuperTypes().add(this.getBaseClassificationObject());
        contentCategoryListEClass.getESuperTypes().add(this.getBaseCollection());
        // Gives each BaseClassificationObject subtype the name and index attributes. These two
        // inherited features are why those subtypes' own features start at ID 2.
        baseClassificationObjectEClass.getESuperTypes().add(this.getNamedObject());
        baseClassificationObjectEClass.getESuperTypes().add(this.getIndexedObject());
        tosFlavorItemEClass.getESuperTypes().add(this.getFlavorItem());

        // Initialize classes and features; add operations and parameters
        initEClass(zoneEClass, Zone.class, "Zone", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Containment with upper bound -1 (unbounded): a zone owns its items, and adding an item
        // that already belongs to another container moves it.
        initEReference(getZone_ZoneItems(), this.getZoneItem(), null, "zoneItems", null, 0, -1, Zone.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Optional int attribute with no explicit default, so an unset value reads as the Java int
        // default.
        initEAttribute(getZone_Zone_counter_id(), ecorePackage.getEInt(), "zone_counter_id", null, 0, 1, Zone.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
                IS_ORDERED);

        initEClass(zoneItemEClass, ZoneItem.class, "ZoneItem", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // Lower bound 1 makes ipRange and ASNO required; EMF's multiplicity check reports them
        // when they are not set.
        initEAttribute(getZoneItem_IpRange(), this.getIPRange(), "ipRange", null, 1, 1, ZoneItem.class, !IS_TRANSIENT,
                !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getZoneItem_ASNO(), this.getASNO(), "ASNO", null, 1, 1, ZoneItem.class, !IS_TRANSIENT,
                !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(zoneListEClass, ZoneList.class, "ZoneList", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // A ZoneList owns its zones. ServiceElement.zone later refers to these zones without
        // owning them.
        initEReference(getZoneList_Zones(), this.getZone(), null, "zones", null, 0, -1, ZoneList.class, !IS_TRANSIENT,
                !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);

        initEClass(flavorEClass, Flavor.class, "Flavor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Defaults to the HTTP_UserAgent literal, given here by its literal string and turned into
        // the FlavorType value when the default is read.
        initEAttribute(getFlavor_FlavorType(), this.getFlavorType(), "flavorType", "HTTP_UserAgent", 0, 1, Flavor.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
                IS_ORDERED);
        // This reference and the rest of Flavor's item references (except flavorItems) are
        // unbounded containments, so each item belongs to one Flavor feature at a time.
        initEReference(getFlavor_HttpUrls(), this.getHttpUrlFlavorItem(), null, "httpUrls", null, 0, -1, Flavor.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getFlavor_HttpUserAgents(), this.getUserAgentFlavorItem(), null, "httpUserAgents", null, 0, -1,
                Flavor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getFlavor_HttpCookie(), this.getHttpCookiesFlavorItem(), null, "httpCookie", null, 0, -1,
                Flavor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getFlavor_HttpReferer(), this.getHTTPRefererFlavorItem(), null, "httpReferer", null, 0, -1,
                Flavor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Unlike its siblings, flavorItems is transient, volatile and derived, and it resolves
        // proxies without containing. The values it exposes are not owned through it and are not
        // saved with it.
        initEReference(getFlavor_FlavorItems(), this.getFlavorItem(), null, "flavorItems", null, 0, -1, Flavor.class,
                IS_TRANSIENT, IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE,
                IS_DERIVED, IS_ORDERED);
        initEReference(getFlavor_HttpComposite(), this.getHttpCompositeFlavorItem(), null, "httpComposite", null, 0, -1,
                Flavor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // rtspHostNames, smtpHostNames, sipSourceDomains and sipDestinationDomains all contain
        // HostNameFlavorItem, so the containing feature, not the item class, tells which kind an
        // item is.
        initEReference(getFlavor_RtspHostNames(), this.getHostNameFlavorItem(), null, "rtspHostNames", null, 0, -1,
                Flavor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getFlavor_SmtpHostNames(), this.getHostNameFlavorItem(), null, "smtpHostNames", null, 0, -1,
                Flavor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getFlavor_SipSourceDomains(), this.getHostNameFlavorItem(), null, "sipSourceDomains", null, 0, -1,
                Flavor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getFlavor_SipDestinationDomains(), this.getHostNameFlavorItem(), null, "sipDestinationDomains",
                null, 0, -1, Flavor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
                !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getFlavor_RtspUserAgents(), this.getUserAgentFlavorItem(), null, "rtspUserAgents", null, 0, -1,
                Flavor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getFlavor_RtspComposite(), this.getRtspCompositeFlavorItem(), null, "rtspComposite", null, 0, -1,
                Flavor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getFlavor_SmtpComposite(), this.getSmtpCompositeFlavorItem(), null, "smtpComposite", null, 0, -1,
                Flavor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getFlavor_SipComposite(), this.getSipCompositeFlavorItem(), null, "sipComposite", null, 0, -1,
                Flavor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getFlavor_HttpContentCategory(), this.getContentCategoryFlavorItem(), null, "httpContentCategory",
                null, 0, -1, Flavor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
                !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getFlavor_TosValues(), this.getTosFlavorItem(), null, "tosValues", null, 0, -1, Flavor.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(flavorListEClass, FlavorList.class, "FlavorList", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // A FlavorList owns its flavors; the composite items and ServiceElement refer to those
        // flavors by non-containing references.
        initEReference(getFlavorList_Flavors(), this.getFlavor(), null, "flavors", null, 0, -1, FlavorList.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(classificationConfigurationEClass, ClassificationConfiguration.class, "ClassificationConfiguration",
                !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // contentFilteringSettings is the only optional child (0..1); the six list references
        // after it all have lower bound 1.
        initEReference(getClassificationConfiguration_ContentFilteringSettings(), this.getContentFilteringDbSettings(),
                null, "contentFilteringSettings", null, 0, 1, ClassificationConfiguration.class, !IS_TRANSIENT,
                !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        initEReference(getClassificationConfiguration_ZoneList(), this.getZoneList(), null, "zoneList", null, 1, 1,
                ClassificationConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
                !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getClassificationConfiguration_FlavorList(), this.getFlavorList(), null, "flavorList", null, 1,
                1, ClassificationConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
                !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getClassificationConfiguration_SignatureList(), this.getSignatureList(), null, "signatureList",
                null, 1, 1, ClassificationConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
                IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // ipProtocolList is transient, so it is left out of serialization even though it is a
        // required containment.
        initEReference(getClassificationConfiguration_IpProtocolList(), this.getIPProtocolList(), null,
                "ipProtocolList", null, 1, 1, ClassificationConfiguration.class, IS_TRANSIENT, !IS_VOLATILE,
                IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getClassificationConfiguration_ProtocolList(), this.getProtocolList(), null, "protocolList",
                null, 1, 1, ClassificationConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
                !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getClassificationConfiguration_ServiceList(), this.getServiceList(), null, "serviceList", null,
                1, 1, ClassificationConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
                !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // httpContentFilteringEnabled defaults to true when not set.
        initEAttribute(getClassificationConfiguration_HttpContentFilteringEnabled(), ecorePackage.getEBoolean(),
                "httpContentFilteringEnabled", "true", 0, 1, ClassificationConfiguration.class, !IS_TRANSIENT,
                !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(signatureEClass, Signature.class, "Signature", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // redirectable defaults to false when not set.
        initEAttribute(getSignature_Redirectable(), ecorePackage.getEBoolean(), "redirectable", "false", 0, 1,
                Signature.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);

        // IPProtocol is concrete but adds no features of its own.
        initEClass(ipProtocolEClass, IPProtocol.class, "IPProtocol", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);

        initEClass(signatureListEClass, SignatureList.class, "SignatureList", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // signatures is transient and so not saved, whereas additions and deletions below are
        // ordinary saved containments that each hold at most one SignatureContainer.
        initEReference(getSignatureList_Signatures(), this.getSignature(), null, "signatures", null, 0, -1,
                SignatureList.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getSignatureList_Additions(), this.getSignatureContainer(), null, "additions", null, 0, 1,
                SignatureList.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getSignatureList_Deletions(), this.getSignatureContainer(), null, "deletions", null, 0, 1,
                SignatureList.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(ipProtocolListEClass, IPProtocolList.class, "IPProtocolList", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // The IP protocol list owns the IPProtocol objects that ProtocolElement.ipProtocol points
        // to.
        initEReference(getIPProtocolList_Protocols(), this.getIPProtocol(), null, "protocols", null, 0, -1,
                IPProtocolList.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(protocolElementEClass, ProtocolElement.class, "ProtocolElement", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // Non-containing references that resolve proxies: a protocol element points at a signature
        // and an IP protocol owned elsewhere, and proxies are resolved on access.
        initEReference(getProtocolElement_Signature(), this.getSignature(), null, "signature", null, 0, 1,
                ProtocolElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getProtocolElement_IpProtocol(), this.getIPProtocol(), null, "ipProtocol", null, 0, 1,
                ProtocolElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Optional PortRange attribute with no default.
        initEAttribute(getProtocolElement_PortRange(), this.getPortRange(), "portRange", null, 0, 1,
                ProtocolElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);

        initEClass(protocolEClass, Protocol.class, "Protocol", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // A Protocol owns its elements as an unbounded containment.
        initEReference(getProtocol_ProtocolElements(), this.getProtocolElement(), null, "protocolElements", null, 0, -1,
                Protocol.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(protocolListEClass, ProtocolList.class, "ProtocolList", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // Like SignatureList, protocols is transient and not saved, while the additions and
        // deletions containers are saved.
        initEReference(getProtocolList_Protocols(), this.getProtocol(), null, "protocols", null, 0, -1,
                ProtocolList.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getProtocolList_Additions(), this.getProtocolContainer(), null, "additions", null, 0, 1,
                ProtocolList.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getProtocolList_Deletions(), this.getProtocolContainer(), null, "deletions", null, 0, 1,
                ProtocolList.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(serviceElementEClass, ServiceElement.class, "ServiceElement", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // All three ServiceElement links are non-containing and resolve proxies, so protocols,
        // zones and flavors stay owned by their own lists.
        initEReference(getServiceElement_Protocol(), this.getProtocol(), null, "protocol", null, 0, 1,
                ServiceElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getServiceElement_Zone(), this.getZone(), null, "zone", null, 0, 1, ServiceElement.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getServiceElement_Flavor(), this.getFlavor(), null, "flavor", null, 0, 1, ServiceElement.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // initiatingSide defaults to the EitherSide literal when not set.
        initEAttribute(getServiceElement_InitiatingSide(), this.getInitiatingSide(), "initiatingSide", "EitherSide", 0,
                1, ServiceElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);

        initEClass(serviceEClass, Service.class, "Service", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // A Service owns its elements as an unbounded containment.
        initEReference(getService_ServiceElements(), this.getServiceElement(), null, "serviceElements", null, 0, -1,
                Service.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(serviceListEClass, ServiceList.class, "ServiceList", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // A ServiceList owns its services as an unbounded containment.
        initEReference(getServiceList_Services(), this.getService(), null, "services", null, 0, -1, ServiceList.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // NamedObject is abstract and an interface, and its Java type is the commons NamedObject.
        // That is why the instance-class flag is off here.
        initEClass(namedObjectEClass, NamedObject.class, "NamedObject", IS_ABSTRACT, IS_INTERFACE,
                !IS_GENERATED_INSTANCE_CLASS);
        // name defaults to defaultname and is the ID attribute, so EMF treats it as the object's
        // identifier, for example in EcoreUtil.getID.
        initEAttribute(getNamedObject_Name(), ecorePackage.getEString(), "name", "defaultname", 0, 1,
                NamedObject.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);

        initEClass(indexedObjectEClass, IndexedObject.class, "IndexedObject", IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // index is a plain int attribute and not an ID.
        initEAttribute(getIndexedObject_Index(), ecorePackage.getEInt(), "index", null, 0, 1, IndexedObject.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
                IS_ORDERED);

        initEClass(namedObjectCollectionEClass, NamedObjectCollection.class, "NamedObjectCollection", IS_ABSTRACT,
                IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        {
            // Records only the signature of findByName(String) returning NamedObject; no body is
            // given here.
            EOperation op = addEOperation(namedObjectCollectionEClass, this.getNamedObject(), "findByName");
            addEParameter(op, ecorePackage.getEString(), "name");
        }

        initEClass(indexedObjectCollectionEClass, IndexedObjectCollection.class, "IndexedObjectCollection", IS_ABSTRACT,
                IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        {
            // Records only the signature of findByIndex(int) returning IndexedObject.
            EOperation op = addEOperation(indexedObjectCollectionEClass, this.getIndexedObject(), "findByIndex");
            addEParameter(op, ecorePackage.getEInt(), "index");
        }

        // BaseCollection is abstract but not an interface, unlike its two collection supertypes.
        initEClass(baseCollectionEClass, BaseCollection.class, "BaseCollection", IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);

        initEClass(protocolContainerEClass, ProtocolContainer.class, "ProtocolContainer", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // ProtocolContainer owns the protocols it holds as an unbounded containment.
        initEReference(getProtocolContainer_Protocols(), this.getProtocol(), null, "protocols", null, 0, -1,
                ProtocolContainer.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(signatureContainerEClass, SignatureContainer.class, "SignatureContainer", !IS_ABSTRACT,
                !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // SignatureContainer owns the signatures it holds as an unbounded containment.
        initEReference(getSignatureContainer_Signatures(), this.getSignature(), null, "signatures", null, 0, -1,
                SignatureContainer.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // FlavorItem is abstract and an interface, so no instance of it is created directly.
        initEClass(flavorItemEClass, FlavorItem.class, "FlavorItem", IS_ABSTRACT, IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);

        initEClass(httpUrlFlavorItemEClass, HttpUrlFlavorItem.class, "HttpUrlFlavorItem", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // All four URL parts are optional strings with no default, so an unset part reads as null.
        initEAttribute(getHttpUrlFlavorItem_HostSuffix(), ecorePackage.getEString(), "hostSuffix", null, 0, 1,
                HttpUrlFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        initEAttribute(getHttpUrlFlavorItem_UriPrefix(), ecorePackage.getEString(), "uriPrefix", null, 0, 1,
                HttpUrlFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        initEAttribute(getHttpUrlFlavorItem_UriSuffix(), ecorePackage.getEString(), "uriSuffix", null, 0, 1,
                HttpUrlFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        initEAttribute(getHttpUrlFlavorItem_ParamsPrefix(), ecorePackage.getEString(), "paramsPrefix", null, 0, 1,
                HttpUrlFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);

        initEClass(httpCookiesFlavorItemEClass, HttpCookiesFlavorItem.class, "HttpCookiesFlavorItem", !IS_ABSTRACT,
                !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Cookie prefix and suffix are both optional strings with no default.
        initEAttribute(getHttpCookiesFlavorItem_Prefix(), ecorePackage.getEString(), "prefix", null, 0, 1,
                HttpCookiesFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getHttpCookiesFlavorItem_Suffix(), ecorePackage.getEString(), "suffix", null, 0, 1,
                HttpCookiesFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(httpRefererFlavorItemEClass, HTTPRefererFlavorItem.class, "HTTPRefererFlavorItem", !IS_ABSTRACT,
                !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Referer attributes mirror the URL item's four optional strings.
        initEAttribute(getHttpRefererFlavorItem_HostSuffix(), ecorePackage.getEString(), "hostSuffix", null, 0, 1,
                HTTPRefererFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getHttpRefererFlavorItem_UriPrefix(), ecorePackage.getEString(), "uriPrefix", null, 0, 1,
                HTTPRefererFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getHttpRefererFlavorItem_UriSuffix(), ecorePackage.getEString(), "uriSuffix", null, 0, 1,
                HTTPRefererFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getHttpRefererFlavorItem_ParamsPrefix(), ecorePackage.getEString(), "paramsPrefix", null, 0,
                1, HTTPRefererFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(userAgentFlavorItemEClass, UserAgentFlavorItem.class, "UserAgentFlavorItem", !IS_ABSTRACT,
                !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // userAgent is an optional string with an explicit default literal.
        initEAttribute(getUserAgentFlavorItem_UserAgent(), ecorePackage.getEString(), "userAgent", "", 0, 1,
                UserAgentFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);

        initEClass(httpCompositeFlavorItemEClass, HttpCompositeFlavorItem.class, "HttpCompositeFlavorItem", !IS_ABSTRACT,
                !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // HttpComposite refers to other Flavor objects, not items, through non-containing
        // references that resolve proxies, so a composite reuses flavors owned by the flavor list.
        initEReference(getHttpCompositeFlavorItem_HttpUserAgent(), this.getFlavor(), null, "httpUserAgent", null, 0, 1,
                HttpCompositeFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
                IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getHttpCompositeFlavorItem_HttpUrl(), this.getFlavor(), null, "httpUrl", null, 0, 1,
                HttpCompositeFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
                IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getHttpCompositeFlavorItem_HttpCookie(), this.getFlavor(), null, "httpCookie", null, 0, 1,
                HttpCompositeFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
                IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getHttpCompositeFlavorItem_HttpReferer(), this.getFlavor(), null, "httpReferer", null, 0, 1,
                HttpCompositeFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
                IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(hostNameFlavorItemEClass, HostNameFlavorItem.class, "HostNameFlavorItem", !IS_ABSTRACT,
                !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // hostSuffix is an optional string with no default.
        initEAttribute(getHostNameFlavorItem_HostSuffix(), ecorePackage.getEString(), "hostSuffix", null, 0, 1,
                HostNameFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);

        initEClass(rtspCompositeFlavorItemEClass, RtspCompositeFlavorItem.class, "RtspCompositeFlavorItem", !IS_ABSTRACT,
                !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Both RTSP links point at Flavor objects without owning them.
        initEReference(getRtspCompositeFlavorItem_RtspUserAgent(), this.getFlavor(), null, "rtspUserAgent", null, 0, 1,
                RtspCompositeFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
                IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getRtspCompositeFlavorItem_RstpHostName(), this.getFlavor(), null, "rstpHostName", null, 0, 1,
                RtspCompositeFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
                IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(sipCompositeFlavorItemEClass, SipCompositeFlavorItem.class, "SipCompositeFlavorItem", !IS_ABSTRACT,
                !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Both SIP links point at Flavor objects without owning them.
        initEReference(getSipCompositeFlavorItem_SipSourceDomain(), this.getFlavor(), null, "sipSourceDomain", null, 0,
                1, SipCompositeFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
                IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getSipCompositeFlavorItem_SipDestinationDomain(), this.getFlavor(), null, "sipDestinationDomain",
                null, 0, 1, SipCompositeFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
                IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(smtpCompositeFlavorItemEClass, SmtpCompositeFlavorItem.class, "SmtpCompositeFlavorItem", !IS_ABSTRACT,
                !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // The SMTP link points at a Flavor without owning it.
        initEReference(getSmtpCompositeFlavorItem_SmtpHostName(), this.getFlavor(), null, "smtpHostName", null, 0, 1,
                SmtpCompositeFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
                IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(contentCategoryFlavorItemEClass, ContentCategoryFlavorItem.class, "ContentCategoryFlavorItem",
                !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // The item points at a ContentCategory owned by a ContentCategoryList, without containing
        // it.
        initEReference(getContentCategoryFlavorItem_ContentCategory(), this.getContentCategory(), null,
                "contentCategory", null, 0, 1, ContentCategoryFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE,
                IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // ContentCategory is concrete with no own features.
        initEClass(contentCategoryEClass, ContentCategory.class, "ContentCategory", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);

        initEClass(contentFilteringDbSettingsEClass, ContentFilteringDbSettings.class, "ContentFilteringDbSettings",
                !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // contentCategoryList is a required (1..1) containment.
        initEReference(getContentFilteringDbSettings_ContentCategoryList(), this.getContentCategoryList(), null,
                "contentCategoryList", null, 1, 1, ContentFilteringDbSettings.class, !IS_TRANSIENT, !IS_VOLATILE,
                IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getContentFilteringDbSettings_DbVendorName(), ecorePackage.getEString(), "dbVendorName",
                null, 0, 1, ContentFilteringDbSettings.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
                !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getContentFilteringDbSettings_DbVendorInfo(), ecorePackage.getEString(), "dbVendorInfo", null,
                0, 1, ContentFilteringDbSettings.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE,
                !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // No default literal is given, so EMF uses the enum's first literal, HOST_LITERAL.
        initEAttribute(getContentFilteringDbSettings_ClassifyContentBy(), this.getUrlFragment(), "classifyContentBy",
                null, 0, 1, ContentFilteringDbSettings.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
                !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(contentCategoryListEClass, ContentCategoryList.class, "ContentCategoryList", !IS_ABSTRACT,
                !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // The category list owns its categories as an unbounded containment.
        initEReference(getContentCategoryList_ContentCategories(), this.getContentCategory(), null,
                "contentCategories", null, 0, -1, ContentCategoryList.class, !IS_TRANSIENT, !IS_VOLATILE,
                IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // BaseClassificationObject is abstract, so only its concrete subtypes are instantiated.
        initEClass(baseClassificationObjectEClass, BaseClassificationObject.class, "BaseClassificationObject",
                IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(tosFlavorItemEClass, TosFlavorItem.class, "TosFlavorItem", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // tosValue defaults to 0 when not set.
        initEAttribute(getTosFlavorItem_TosValue(), ecorePackage.getEInt(), "tosValue", "0", 0, 1,
                TosFlavorItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);

        // Initialize enums and add enum literals
        initEEnum(initiatingSideEEnum, InitiatingSide.class, "InitiatingSide");
        // Literal order fixes the order of the enum's literal list, and an enum-typed attribute
        // without an explicit default takes the first literal.
        addEEnumLiteral(initiatingSideEEnum, InitiatingSide.SUBSCRIBER_SIDE_LITERAL);
        addEEnumLiteral(initiatingSideEEnum, InitiatingSide.NETWORK_SIDE_LITERAL);
        addEEnumLiteral(initiatingSideEEnum, InitiatingSide.EITHER_SIDE_LITERAL);

        initEEnum(flavorTypeEEnum, FlavorType.class, "FlavorType");
        // Fifteen literals in all. Flavor.flavorType names its default explicitly, so this order
        // does not decide its default.
        addEEnumLiteral(flavorTypeEEnum, FlavorType.HTTP_COMPOSITE_LITERAL);
        addEEnumLiteral(flavorTypeEEnum, FlavorType.HTTP_USER_AGENT_LITERAL);
        addEEnumLiteral(flavorTypeEEnum, FlavorType.HTTP_URL_LITERAL);
        addEEnumLiteral(flavorTypeEEnum, FlavorType.HTTP_COOKIE_LITERAL);
        addEEnumLiteral(flavorTypeEEnum, FlavorType.HTTP_REFERER_LITERAL);
        addEEnumLiteral(flavorTypeEEnum, FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);
        addEEnumLiteral(flavorTypeEEnum, FlavorType.RTSP_COMPOSITE_LITERAL);
        addEEnumLiteral(flavorTypeEEnum, FlavorType.RTSP_USER_AGENT_LITERAL);
        addEEnumLiteral(flavorTypeEEnum, FlavorType.RTSP_HOST_NAME_LITERAL);
        addEEnumLiteral(flavorTypeEEnum, FlavorType.SIP_COMPOSITE_LITERAL);
        addEEnumLiteral(flavorTypeEEnum, FlavorType.SIP_SOURCE_DOMAIN_LITERAL);
        addEEnumLiteral(flavorTypeEEnum, FlavorType.SIP_DESTINATION_DOMAIN_LITERAL);
        addEEnumLiteral(flavorTypeEEnum, FlavorType.SMTP_COMPOSITE_LITERAL);
        addEEnumLiteral(flavorTypeEEnum, FlavorType.SMTP_HOST_NAME_LITERAL);
        addEEnumLiteral(flavorTypeEEnum, FlavorType.TOS_LITERAL);

        initEEnum(urlFragmentEEnum, UrlFragment.class, "UrlFragment");
        // HOST_LITERAL comes first, so it is the implicit default of classifyContentBy.
        addEEnumLiteral(urlFragmentEEnum, UrlFragment.HOST_LITERAL);
        addEEnumLiteral(urlFragmentEEnum, UrlFragment.HOST_AND_PARTIAL_PATH_LITERAL);
        addEEnumLiteral(urlFragmentEEnum, UrlFragment.WHOLE_URL_LITERAL);

        // Initialize data types
        initEDataType(ipRangeEDataType, IPRange.class, "IPRange", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
        // ASNO values are Strings, ZoneCounter values Integers, and IPRange and PortRange map to
        // the commons classes. All four are serializable, so EMF writes their values as strings
        // through the package factory.
        initEDataType(ASNOEDataType, String.class, "ASNO", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
        initEDataType(zoneCounterEDataType, Integer.class, "ZoneCounter", IS_SERIALIZABLE,
                !IS_GENERATED_INSTANCE_CLASS);
        initEDataType(portRangeEDataType, PortRange.class, "PortRange", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);

        // Create resource
        createResource("http://com.cisco.scasbb.backend.classification");

        // Create annotations
        // http:///org/eclipse/emf/mapping/xsd2ecore/XSD2Ecore
        createXSD2EcoreAnnotations();
        // http://www.eclipse.org/emf/2002/Ecore
        createEcoreAnnotations();
    }

    /**
     * Initializes the annotations for <b>http:///org/eclipse/emf/mapping/xsd2ecore/XSD2Ecore</b>.
     */
    protected void createXSD2EcoreAnnotations() {
        // Records how features map to an XML schema. The package is marked as a schema with its
        // target namespace, and each listed feature becomes an element with the given name; for
        // example, zoneItems is written as repeated zoneItem elements.
        String source = "http:///org/eclipse/emf/mapping/xsd2ecore/XSD2Ecore";
        addAnnotation(this, source, new String[] {
            "representation", "schema",
            "targetNamespace", "http://com.cisco.scasbb.backend.classification"
        });
        // A null targetNamespace places the element outside any namespace.
        addAnnotation(getZone_ZoneItems(), source, new String[] {
            "representation", "element",
            "name", "zoneItem",
            "targetNamespace", null
        });
        addAnnotation(getZoneList_Zones(), source, new String[] {
            "representation", "element",
            "name", "zone",
            "targetNamespace", null
        });
        addAnnotation(getFlavor_HttpUrls(), source, new String[] {
            "representation", "element",
            "name", "httpUrl",
            "targetNamespace", null
        });
        addAnnotation(getFlavor_HttpUserAgents(), source, new String[] {
            "representation", "element",
            "name", "httpUserAgent",
            "targetNamespace", null
        });
        addAnnotation(getFlavor_HttpCookie(), source, new String[] {
            "representation", "element",
            "name", "httpCookie",
            "targetNamespace", null
        });
        addAnnotation(getFlavor_HttpReferer(), source, new String[] {
            "representation", "element",
            "name", "httpReferer",
            "targetNamespace", null
        });
        addAnnotation(getFlavor_HttpComposite(), source, new String[] {
            "representation", "element",
            "name", "httpComposite",
            "targetNamespace", null
        });
        addAnnotation(getFlavor_RtspHostNames(), source, new String[] {
            "representation", "element",
            "name", "rtspHostName",
            "targetNamespace", null
        });
        addAnnotation(getFlavor_SmtpHostNames(), source, new String[] {
            "representation", "element",
            "name", "smtpHostName",
            "targetNamespace", null
        });
        addAnnotation(getFlavor_SipSourceDomains(), source, new String[] {
            "representation", "element",
            "name", "sipSourceDomain",
            "targetNamespace", null
        });
        addAnnotation(getFlavor_SipDestinationDomains(), source, new String[] {
            "representation", "element",
            "name", "sipDestinationDomain",
            "targetNamespace", null
        });
        addAnnotation(getFlavor_RtspUserAgents(), source, new String[] {
            "representation", "element",
            "name", "rtspUserAgent",
            "targetNamespace", null
        });
        addAnnotation(getFlavor_RtspComposite(), source, new String[] {
            "representation", "element",
            "name", "rtspComposite",
            "targetNamespace", null
        });
        addAnnotation(getFlavor_SmtpComposite(), source, new String[] {
            "representation", "element",
            "name", "smtpComposite",
            "targetNamespace", null
        });
        addAnnotation(getFlavor_SipComposite(), source, new String[] {
            "representation", "element",
            "name", "sipComposite",
            "targetNamespace", null
        });
        addAnnotation(getFlavor_HttpContentCategory(), source, new String[] {
            "representation", "element",
            "name", "httpContentCategory",
            "targetNamespace", null
        });
        // tosValues is written under the element name tosItem, which differs from the feature
        // name.
        addAnnotation(getFlavor_TosValues(), source, new String[] {
            "representation", "element",
            "name", "tosItem",
            "targetNamespace", null
        });
        addAnnotation(getFlavorList_Flavors(), source, new String[] {
            "representation", "element",
            "name", "flavor",
            "targetNamespace", null
        });
        // The element name signature is used for both SignatureList.signatures and
        // SignatureContainer.signatures, and protocol for both ProtocolList and ProtocolContainer.
        addAnnotation(getSignatureList_Signatures(), source, new String[] {
            "representation", "element",
            "name", "signature",
            "targetNamespace", null
        });
        addAnnotation(getProtocol_ProtocolElements(), source, new String[] {
            "representation", "element",
            "name", "protocolElement",
            "targetNamespace", null
        });
        addAnnotation(getProtocolList_Protocols(), source, new String[] {
            "representation", "element",
            "name", "protocol",
            "targetNamespace", null
        });
        addAnnotation(getService_ServiceElements(), source, new String[] {
            "representation", "element",
            "name", "serviceElement",
            "targetNamespace", null
        });
        addAnnotation(getServiceList_Services(), source, new String[] {
            "representation", "element",
            "name", "service",
            "targetNamespace", null
        });
        addAnnotation(getSignatureContainer_Signatures(), source, new String[] {
            "representation", "element",
            "name", "signature",
            "targetNamespace", null
        });
        addAnnotation(getProtocolContainer_Protocols(), source, new String[] {
            "representation", "element",
            "name", "protocol",
            "targetNamespace", null
        });
        // dbVendorInfo is the only ContentFilteringDbSettings attribute this method maps to an
        // element.
        addAnnotation(getContentFilteringDbSettings_DbVendorInfo(), source, new String[] {
            "representation", "element",
            "name", "dbVendorInfo",
            "targetNamespace", null
        });
        addAnnotation(getContentCategoryList_ContentCategories(), source, new String[] {
            "representation", "element",
            "name", "contentCategory",
            "targetNamespace", null
        });
    }

    /**
     * Initializes the annotations for <b>http://www.eclipse.org/emf/2002/Ecore</b>.
     */
    protected void createEcoreAnnotations() {
        // Each entry attaches a constraints key whose value is a whitespace-separated list of
        // constraint names, which EMF reads with EcoreUtil.getConstraints. So AllSignaturesUsed
        // and AllSignatureBasedProtocolsUsed count as two constraints on
        // ClassificationConfiguration.
        String source = "http://www.eclipse.org/emf/2002/Ecore";
        // AllItemsUnique is attached to ZoneList, FlavorList, ProtocolList and ServiceList, but
        // not to SignatureList, IPProtocolList or ContentCategoryList.
        addAnnotation(zoneListEClass, source, new String[] {
            "constraints", "AllItemsUnique"
        });
        addAnnotation(flavorListEClass, source, new String[] {
            "constraints", "AllItemsUnique"
        });
        addAnnotation(classificationConfigurationEClass, source, new String[] {
            "constraints", "AllSignaturesUsed AllSignatureBasedProtocolsUsed"
        });
        addAnnotation(protocolListEClass, source, new String[] {
            "constraints", "AllItemsUnique"
        });
        addAnnotation(serviceListEClass, source, new String[] {
            "constraints", "AllItemsUnique"
        });
        // ValidName sits on NamedObject and ValidIndex on IndexedObject, the two classes that
        // declare name and index.
        addAnnotation(namedObjectEClass, source, new String[] {
            "constraints", "ValidName"
        });
        addAnnotation(indexedObjectEClass, source, new String[] {
            "constraints", "ValidIndex"
        });
        addAnnotation(namedObjectCollectionEClass, source, new String[] {
            "constraints", "AllNamesUnique"
        });
        addAnnotation(indexedObjectCollectionEClass, source, new String[] {
            "constraints", "AllIndexesUnique"
        });
        // CapacityLimit sits on BaseCollection, the common supertype of the list classes.
        addAnnotation(baseCollectionEClass, source, new String[] {
            "constraints", "CapacityLimit"
        });
        // Only two flavor item classes carry a constraint here: HttpUrlFlavorItem and
        // TosFlavorItem.
        addAnnotation(httpUrlFlavorItemEClass, source, new String[] {
            "constraints", "ValidHttpUrlItem"
        });
        addAnnotation(tosFlavorItemEClass, source, new String[] {
            "constraints", "ValidTosFlavorItem"
        });
    }

} //ClassificationPackageImpl
