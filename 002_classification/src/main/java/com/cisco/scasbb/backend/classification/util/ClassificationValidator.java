package com.cisco.scasbb.backend.classification.util;

import com.cisco.scasbb.backend.classification.BaseClassificationObject;
import com.cisco.scasbb.backend.classification.BaseCollection;
import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentCategory;
import com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem;
import com.cisco.scasbb.backend.classification.ContentCategoryList;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorItem;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem;
import com.cisco.scasbb.backend.classification.HostNameFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCookiesFlavorItem;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.IPProtocol;
import com.cisco.scasbb.backend.classification.IPProtocolList;
import com.cisco.scasbb.backend.classification.IndexedObject;
import com.cisco.scasbb.backend.classification.IndexedObjectCollection;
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
import com.cisco.scasbb.backend.classification.UserAgentFlavorItem;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.ZoneList;
import com.cisco.scasbb.backend.classification.mng.ProtocolsManager;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.NamedObject;
import com.lorsaza.apps.framework.commons.PortRange;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.eclipse.emf.ecore.util.EObjectValidator;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * <!-- begin-user-doc --> The <b>Validator</b> for the model. <!--
 * end-user-doc -->
 * @see com.cisco.scasbb.backend.classification.ClassificationPackage
 * @generated
 */
public class ClassificationValidator extends EObjectValidator {
	
	private static final Pattern SUFFIX_PATTERN = Pattern.compile("[^:]?[^:\\*]*");
	private static final Pattern PREFIX_PATTERN = Pattern.compile("[^:\\*]*[^:]$");
	private static final Pattern FLAVOR_PATTERN = Pattern.compile("[a-zA-Z0-9\\[\\]~\\\\!@#\\$\\^&()\\+{}\\|\"';\\?<>,`%\\:\\.\\*/_=-]*");
	private static final Pattern FLAVOR_PREFIX_PATTERN = Pattern.compile("[a-zA-Z0-9\\[\\]~\\\\!#\\$\\^&()\\+{}\\|\"';\\?<>,`@%\\:\\.\\*/_=-]*");
	private static final Pattern NON_EQUAL_PATTERN = Pattern.compile("[^=]*");
	private static final Pattern STAR_ONLY_AT_END = Pattern.compile("[^\\*]*[*]?");
	private static final Pattern STAR_ONLY_AT_START = Pattern.compile("[*]?([^*])*");
	
	private static final String HTTP_PREFIX = "http://";
	
	/**
	 * The cached validator instance
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
	 */
	public static final ClassificationValidator INSTANCE = new ClassificationValidator();

	/**
	 * A constant for the {@link org.eclipse.emf.common.util.Diagnostic#getSource() source} of diagnostic {@link org.eclipse.emf.common.util.Diagnostic#getCode() codes} from this package.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @see org.eclipse.emf.common.util.Diagnostic#getSource()
	 * @see org.eclipse.emf.common.util.Diagnostic#getCode()
	 * @generated
	 */
	public static final String DIAGNOSTIC_SOURCE = "com.cisco.scasbb.backend.classification";

	/**
	 * A constant with a fixed name that can be used as the base value for additional hand written constants.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
	 */
	private static final int GENERATED_DIAGNOSTIC_CODE_COUNT = 0;

	/**
	 * A constant with a fixed name that can be used as the base value for additional hand written constants in a derived class.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
	 */
	protected static final int DIAGNOSTIC_CODE_COUNT = GENERATED_DIAGNOSTIC_CODE_COUNT;
	
	/**
	 * The substitution label provider 
	 */
	private EValidator.SubstitutionLabelProvider labelProvider;

    private java.util.Properties messages = new java.util.Properties();
    
	/**
	 * Creates an instance of the validator.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
	 */
	public ClassificationValidator() {
		super();
		try {
    		InputStream msgStream = this.getClass().getResourceAsStream("messages.properties");
    		messages.load(msgStream);
    		msgStream.close();
    	} catch(IOException e) {
    		throw new RuntimeException(e);
    	}
		
		labelProvider = new ClassificationSubstitutionLabelProvider();
	}

	/**
	 * Returns the package of this validator switch.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
	 */
	protected EPackage getEPackage() {
	  return ClassificationPackage.eINSTANCE;
	}

	/**
	 * Validates the given object using a new context and a new root diagnostic.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Diagnostic validate(EObject eObject) {
        Map context = createContext();  
		BasicDiagnostic diagnostics = createBasicDiagnostic(eObject);
		validate(eObject, diagnostics, context);
		return diagnostics;
	}
    
    /**
     * Create the validation context 
     * @return the context
     */
    public Map createContext() { 
        Map context = new HashMap();
        context.put(EValidator.SubstitutionLabelProvider.class, labelProvider);
        context.put(EValidator.class, this);
        
    	return context; 
    }
    
    /**
     * Create the basic diagnostics for the validation
     * @return the basic diagnostics
     */
    public BasicDiagnostic createBasicDiagnostic(EObject eObject) { 
		BasicDiagnostic diagnostics = new BasicDiagnostic(EObjectValidator.DIAGNOSTIC_SOURCE, 
                                                          0, 
                                                          EcorePlugin.INSTANCE.getString("_UI_DiagnosticRoot_diagnostic",
                                                          																 new Object[] { labelProvider.getObjectLabel(eObject) }),
                                                          new Object [] { eObject });
    
    	return diagnostics; 
    }
    
	/**
	 * Calls <code>validateXXX</code> for the corresponding classifier of the model.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
    protected boolean validate(int classifierID, Object value, DiagnosticChain diagnostics, Map context) {
    	// To set the labels to be user friendly
		context.put(EValidator.SubstitutionLabelProvider.class, labelProvider);
		
    	switch (classifierID) {
			case ClassificationPackage.ZONE:
				return validateZone((Zone)value, diagnostics, context);
			case ClassificationPackage.ZONE_ITEM:
				return validateZoneItem((ZoneItem)value, diagnostics, context);
			case ClassificationPackage.ZONE_LIST:
				return validateZoneList((ZoneList)value, diagnostics, context);
			case ClassificationPackage.FLAVOR:
				return validateFlavor((Flavor)value, diagnostics, context);
			case ClassificationPackage.FLAVOR_LIST:
				return validateFlavorList((FlavorList)value, diagnostics, context);
			case ClassificationPackage.CLASSIFICATION_CONFIGURATION:
				return validateClassificationConfiguration((ClassificationConfiguration)value, diagnostics, context);
			case ClassificationPackage.SIGNATURE:
				return validateSignature((Signature)value, diagnostics, context);
			case ClassificationPackage.IP_PROTOCOL:
				return validateIPProtocol((IPProtocol)value, diagnostics, context);
			case ClassificationPackage.PROTOCOL_ELEMENT:
				return validateProtocolElement((ProtocolElement)value, diagnostics, context);
			case ClassificationPackage.PROTOCOL:
				return validateProtocol((Protocol)value, diagnostics, context);
			case ClassificationPackage.PROTOCOL_LIST:
				return validateProtocolList((ProtocolList)value, diagnostics, context);
			case ClassificationPackage.SERVICE_ELEMENT:
				return validateServiceElement((ServiceElement)value, diagnostics, context);
			case ClassificationPackage.SERVICE:
				return validateService((Service)value, diagnostics, context);
			case ClassificationPackage.SERVICE_LIST:
				return validateServiceList((ServiceList)value, diagnostics, context);
			case ClassificationPackage.SIGNATURE_LIST:
				return validateSignatureList((SignatureList)value, diagnostics, context);
			case ClassificationPackage.IP_PROTOCOL_LIST:
				return validateIPProtocolList((IPProtocolList)value, diagnostics, context);
			case ClassificationPackage.NAMED_OBJECT:
				return validateNamedObject((NamedObject)value, diagnostics, context);
			case ClassificationPackage.INDEXED_OBJECT:
				return validateIndexedObject((IndexedObject)value, diagnostics, context);
			case ClassificationPackage.NAMED_OBJECT_COLLECTION:
				return validateNamedObjectCollection((NamedObjectCollection)value, diagnostics, context);
			case ClassificationPackage.INDEXED_OBJECT_COLLECTION:
				return validateIndexedObjectCollection((IndexedObjectCollection)value, diagnostics, context);
			case ClassificationPackage.BASE_COLLECTION:
				return validateBaseCollection((BaseCollection)value, diagnostics, context);
			case ClassificationPackage.PROTOCOL_CONTAINER:
				return validateProtocolContainer((ProtocolContainer)value, diagnostics, context);
			case ClassificationPackage.FLAVOR_ITEM:
				return validateFlavorItem((FlavorItem)value, diagnostics, context);
			case ClassificationPackage.HTTP_URL_FLAVOR_ITEM:
				return validateHttpUrlFlavorItem((HttpUrlFlavorItem)value, diagnostics, context);
			case ClassificationPackage.HTTP_COOKIES_FLAVOR_ITEM:
				return validateHttpCookiesFlavorItem((HttpCookiesFlavorItem)value, diagnostics, context);
			case ClassificationPackage.HTTP_REFERER_FLAVOR_ITEM:
				return validateHTTPRefererFlavorItem((HTTPRefererFlavorItem)value,diagnostics,context);
			case ClassificationPackage.USER_AGENT_FLAVOR_ITEM:
				return validateUserAgentFlavorItem((UserAgentFlavorItem)value, diagnostics, context);
			case ClassificationPackage.HTTP_COMPOSITE_FLAVOR_ITEM:
				return validateHttpCompositeFlavorItem((HttpCompositeFlavorItem)value, diagnostics, context);				
			case ClassificationPackage.HOST_NAME_FLAVOR_ITEM:
				return validateHostNameFlavorItem((HostNameFlavorItem)value, diagnostics, context);
			case ClassificationPackage.RTSP_COMPOSITE_FLAVOR_ITEM:
				return validateRtspCompositeFlavorItem((RtspCompositeFlavorItem)value, diagnostics, context);
			case ClassificationPackage.SIP_COMPOSITE_FLAVOR_ITEM:
				return validateSipCompositeFlavorItem((SipCompositeFlavorItem)value, diagnostics, context);
			case ClassificationPackage.SMTP_COMPOSITE_FLAVOR_ITEM:
				return validateSmtpCompositeFlavorItem((SmtpCompositeFlavorItem)value, diagnostics, context);			
			case ClassificationPackage.CONTENT_CATEGORY_FLAVOR_ITEM:
				return validateContentCategoryFlavorItem((ContentCategoryFlavorItem)value, diagnostics, context);			
			case ClassificationPackage.CONTENT_CATEGORY:
				return validateContentCategory((ContentCategory)value, diagnostics, context);			
			case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS:
				return validateContentFilteringDbSettings((ContentFilteringDbSettings)value, diagnostics, context);			
			case ClassificationPackage.CONTENT_CATEGORY_LIST:
				return validateContentCategoryList((ContentCategoryList)value, diagnostics, context);			
			case ClassificationPackage.BASE_CLASSIFICATION_OBJECT:
				return validateBaseClassificationObject((BaseClassificationObject)value, diagnostics, context);
			case ClassificationPackage.TOS_FLAVOR_ITEM:
				return validateTosFlavorItem((TosFlavorItem)value, diagnostics, context);
			case ClassificationPackage.INITIATING_SIDE:
				return validateInitiatingSide(value, diagnostics, context);
			case ClassificationPackage.FLAVOR_TYPE:
				return validateFlavorType(value, diagnostics, context);
			case ClassificationPackage.URL_FRAGMENT:
				return validateUrlFragment(value, diagnostics, context);
			case ClassificationPackage.IP_RANGE:
				return validateIPRange((IPRange)value, diagnostics, context);
			case ClassificationPackage.PORT_RANGE:
				return validatePortRange((PortRange)value, diagnostics, context);
			case ClassificationPackage.SIGNATURE_CONTAINER:
				return validateSignatureContainer((SignatureContainer)value, diagnostics, context);
			default:
				return true;
		}
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Zone</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateZone(Zone zone, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(zone, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(zone, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(zone, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(zone, diagnostics, context);
		if (result || diagnostics != null) result &= validateNamedObject_ValidName(zone, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObject_ValidIndex(zone, diagnostics, context);
		return result;
	}

	/**
	 * Validates the EveryDefaultConstraint constraint of '<em>Zone Item</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateZoneItem(ZoneItem zoneItem, DiagnosticChain diagnostics, Map context) {
		return validate_EveryDefaultConstraint(zoneItem, diagnostics, context);
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Zone List</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateZoneList(ZoneList zoneList, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(zoneList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(zoneList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(zoneList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(zoneList, diagnostics, context);
		if (result || diagnostics != null) result &= validateNamedObjectCollection_AllNamesUnique(zoneList, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObjectCollection_AllIndexesUnique(zoneList, diagnostics, context);
		if (result || diagnostics != null) result &= validateBaseCollection_CapacityLimit(zoneList, diagnostics, context);
		
		if (result || diagnostics != null) result &= validateZoneList_AllItemsUnique(zoneList, diagnostics, context);
		
		return result;
	}

	/**
	 * Validates the AllItemsUnique constraint of '<em>Zone List</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateZoneList_AllItemsUnique(ZoneList zoneList, DiagnosticChain diagnostics, Map context) {
		return validateAllItemsUnique(zoneList, diagnostics, context);
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Flavor</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateFlavor(Flavor flavor, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(flavor, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(flavor, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(flavor, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(flavor, diagnostics, context);
		if (result || diagnostics != null) result &= validateNamedObject_ValidName(flavor, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObject_ValidIndex(flavor, diagnostics, context);
		return result;
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Flavor List</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateFlavorList(FlavorList flavorList, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(flavorList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(flavorList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(flavorList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(flavorList, diagnostics, context);
		if (result || diagnostics != null) result &= validateNamedObjectCollection_AllNamesUnique(flavorList, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObjectCollection_AllIndexesUnique(flavorList, diagnostics, context);
		if (result || diagnostics != null) result &= validateBaseCollection_CapacityLimit(flavorList, diagnostics, context);
		
		if (result || diagnostics != null) result &= validateFlavorList_AllItemsUnique(flavorList, diagnostics, context);
		
		return result;
	}

	/**
	 * Validates the AllItemsUnique constraint of '<em>Flavor List</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateFlavorList_AllItemsUnique(FlavorList flavorList, DiagnosticChain diagnostics, Map context) {
		Partition partitionAdapter = (Partition) PartitionAdapterFactory.INSTANCE.adapt(flavorList, Partition.class);
		if (partitionAdapter == null) {
			return true;
		}
		
		Map inveresedMapping = partitionAdapter.getInversedMapping(flavorList);
		if (inveresedMapping.isEmpty()) {
			return true;
		}

		// Get fixed comparator for Map.Entry (FlavorItem, Flavor)
		Comparator comparator = getFlavorsInveresedMappingEntryComparator();
		
		UniquenessValidator validator = new UniquenessValidator();
		boolean result = validator.validate(inveresedMapping.entrySet().iterator(), comparator);
		
		if (!result) {
			if (diagnostics != null) {
				Map.Entry duplicateEntry0 = (Map.Entry) validator.getDuplicateObjects().get(0);
				Object duplicate0 = duplicateEntry0.getKey();
				Object flavor0 = duplicateEntry0.getValue();
				
				Map.Entry duplicateEntry1 = (Map.Entry) validator.getDuplicateObjects().get(1);
				Object duplicate1 = duplicateEntry1.getKey();
				Object flavor1 = duplicateEntry1.getValue();
				
				diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR,
		                DIAGNOSTIC_SOURCE,
		                5,
		                "Item uniqueness violation error: duplicate " + getObjectLabel((EObject)duplicate0, context),
		                getAllItemsUnique_data(flavorList, duplicate0, duplicate1, flavor0,flavor1)));
			}
			
			return false;
		}
		
		return true;
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Classification Configuration</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateClassificationConfiguration(ClassificationConfiguration classificationConfiguration, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(classificationConfiguration, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(classificationConfiguration, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(classificationConfiguration, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(classificationConfiguration, diagnostics, context);
		if (result || diagnostics != null) result &= validateClassificationConfiguration_AllSignaturesUsed(classificationConfiguration, diagnostics, context);
		if (result || diagnostics != null) result &= validateClassificationConfiguration_AllProtocolsUsed(classificationConfiguration, diagnostics, context);
		return result;
	}

	/**
	 * Adds a warning for every signature that is not referred to by any protocol.
	 * Unused signatures never fail the validation.
	 */
	public boolean validateClassificationConfiguration_AllSignaturesUsed(ClassificationConfiguration classificationConfiguration, DiagnosticChain diagnostics, Map context) {
		Set usedSignatures = getUsedObjects(classificationConfiguration.getProtocolList(),
				ClassificationPackage.eINSTANCE.getProtocolElement_Signature());
		SignatureList signatureList = classificationConfiguration.getSignatureList();
		Iterator sigIter = signatureList.getSignatures().iterator();
		while (sigIter.hasNext()) {
			Signature signature = (Signature) sigIter.next();
			if (!usedSignatures.contains(signature) && diagnostics != null) {
				diagnostics.add(new BasicDiagnostic(Diagnostic.WARNING,
						DIAGNOSTIC_SOURCE,
						128,
						getObjectLabel(signature, context) + " " + signature.getName()
						+ " is not associated with any protocol. "
						+ " Traffic detected by this signature will be mapped to the Generic protocol.",
						new Object[] { signature }));
			}
		}
		
		return true;
	}

	/**
	 * Collects the values of <code>referringFeature</code> over all partition
	 * elements of the given list.
	 * @return the set of referred objects
	 */
	public Set getUsedObjects(EObject elementsList, EStructuralFeature referringFeature) {
		Partition partition = (Partition) PartitionAdapterFactory.INSTANCE.adapt(elementsList, Partition.class);
		Set elements = partition.getInversedMapping(elementsList).keySet();
		Set usedObjs = new HashSet();
		Iterator peIter = elements.iterator();
		while (peIter.hasNext()) {
			EObject pe = (EObject) peIter.next();
			usedObjs.add(pe.eGet(referringFeature));
		}
		
		return usedObjs;
	}

	/**
	 * Adds a warning for every signature based protocol that is not referred to
	 * by any service. Unused protocols never fail the validation.
	 */
	public boolean validateClassificationConfiguration_AllProtocolsUsed(ClassificationConfiguration classificationConfiguration, DiagnosticChain diagnostics, Map context) {
		Set usedProtocols = getUsedObjects(classificationConfiguration.getServiceList(),
				ClassificationPackage.eINSTANCE.getServiceElement_Protocol());
		ProtocolList protocolList = classificationConfiguration.getProtocolList();
		ProtocolsManager pm = new ProtocolsManager(classificationConfiguration);
		Iterator sigIter = protocolList.getProtocols().iterator();
		while (sigIter.hasNext()) {
			Protocol protocol = (Protocol) sigIter.next();
			if (pm.isSignatureBasedProtocol(protocol) && !usedProtocols.contains(protocol) && diagnostics != null) {
				diagnostics.add(new BasicDiagnostic(Diagnostic.WARNING,
						DIAGNOSTIC_SOURCE,
						129,
						getObjectLabel(protocol, context) + " " + protocol.getName()
						+ " is not associated with any service. "
						+ " Traffic detected by this protocol will be mapped to the Default Service.",
						new Object[] { protocol }));
			}
		}
		
		return true;
	}
	
	protected Comparator getProtocolElementsComparator() {
		return new Comparator() {

			public int compare(Object o1, Object o2) {
				ProtocolElement pe1 = (ProtocolElement) o1;
				ProtocolElement pe2 = (ProtocolElement) o2;
				
				Comparator nameComaprator = (Comparator) ComparatorSwitch.INSTANCE.caseNamedObject(null);
				
				int diff = nameComaprator.compare(pe1.getSignature(), pe2.getSignature());
				if (diff != 0) {
					return diff;
				}
				
				diff = nameComaprator.compare(pe1.getIpProtocol(), pe2.getIpProtocol());
				if (diff != 0) {
					return diff;
				}
				
				PortRange range0 = pe1.getPortRange();
				PortRange range1 = pe2.getPortRange();
				if (range0 == null) {
					return range1 == null ? 0 : -1;
				} else if (range1 == null) {
					return 1;
				}
				
				return range0.isIntersect(range1) ? 0 : BigInteger.valueOf(range0.getMinPort() - range1.getMinPort()).signum();
			}};
	}

	/**
	 * Finds items of the partition that equal each other and adds an entry
	 * to the diagnostics chain. The data of the entry contains the items
	 * that equal each other and the partition that they belong to.
	 * 
	 * @param partition the Partition document object.
	 * @param diagnostics the list of found problems. 
	 * @param context the validation context.
	 * 
	 * @return <code>true</code> if no items in Partition are equal to each other,
	 *         <code>false</code> otherwise.
	 */
	public boolean validateAllItemsUnique(EObject partition, DiagnosticChain diagnostics, Map context) {
		return validateAllItemsUnique(partition, diagnostics, context, null);
	}
	
	public boolean validateAllItemsUnique(EObject partition, DiagnosticChain diagnostics, Map context, Comparator itemComparator) {
		Partition partitionAdapter = (Partition) PartitionAdapterFactory.INSTANCE.adapt(partition, Partition.class);
		if (partitionAdapter == null) {
			return true;
		}
		
		Map inveresedMapping = partitionAdapter.getInversedMapping(partition);
		if (inveresedMapping.isEmpty()) {
			return true;
		}


		if (itemComparator == null) {
			EObject item = (EObject) inveresedMapping.keySet().iterator().next();
			itemComparator = (Comparator) ComparatorSwitch.INSTANCE.doSwitch(item);
		}
		
		UniquenessValidator validator = new UniquenessValidator();
		boolean result = validator.validate(inveresedMapping.keySet().iterator(), itemComparator);
		
		if (!result) {
			if (diagnostics != null) {
				List duplicateObjects = validator.getDuplicateObjects();
				
				diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR,
		                DIAGNOSTIC_SOURCE,
		                5,
		                "Item uniqueness violation error: duplicate " + getObjectLabel((EObject)duplicateObjects.get(0), context),
		                getAllItemsUnique_data(partition, validator, inveresedMapping)));
			}
			
			return false;
		}
		
		return true;
	}

	private Object[] getAllItemsUnique_data(EObject partition, UniquenessValidator validator, Map inveresedMapping) {
		List duplicates = validator.getDuplicateObjects();
		Object item1 = (duplicates != null && duplicates.size() > 0) ? duplicates
				.get(0) : null;
		Object item2 = (duplicates != null && duplicates.size() > 1) ? duplicates
				.get(1) : null;
		
		Object itemSet1 = inveresedMapping.get(item1);
		Object itemSet2 = inveresedMapping.get(item2);
		
		return getAllItemsUnique_data(partition, item1, item2, itemSet1, itemSet2);
	}
	
	private Object[] getAllItemsUnique_data(EObject partition, Object item1, Object item2, Object itemSet1, Object itemSet2) {
		Object[] data = new Object [5];
		
		data[0] = partition;
		data[2] = item1;
		data[4] = item2;
		
		// Colection of items from partition elements 
		// that match the same partition item
		data[1] = itemSet1;
		data[3] = itemSet2;
		
		return data;
	}

	private Comparator getFlavorsInveresedMappingEntryComparator() {
		return new Comparator() {

			public int compare(Object o1, Object o2) {
				Map.Entry entry1 = (Map.Entry) o1;
				Map.Entry entry2 = (Map.Entry) o2;
				
				Flavor f1 = (Flavor) entry1.getValue();
				Flavor f2 = (Flavor) entry2.getValue();
				
				int diff = f1.getFlavorType().getValue() - f2.getFlavorType().getValue();
				if (diff != 0) {
					return diff;
				}
				
				FlavorItem item1 = (FlavorItem) entry1.getKey();
				FlavorItem item2 = (FlavorItem) entry2.getKey();
				
				Comparator comparator = (Comparator) ComparatorSwitch.INSTANCE.doSwitch(item1);

				return comparator.compare(item1, item2);
			}};
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Signature</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateSignature(Signature signature, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(signature, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(signature, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(signature, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(signature, diagnostics, context);
		if (result || diagnostics != null) result &= validateNamedObject_ValidName(signature, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObject_ValidIndex(signature, diagnostics, context);
		return result;
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>IP Protocol</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateIPProtocol(IPProtocol ipProtocol, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(ipProtocol, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(ipProtocol, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(ipProtocol, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(ipProtocol, diagnostics, context);
		if (result || diagnostics != null) result &= validateNamedObject_ValidName(ipProtocol, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObject_ValidIndex(ipProtocol, diagnostics, context);
		return result;
	}

	/**
	 * Validates the EveryDefaultConstraint constraint of '<em>Protocol Element</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateProtocolElement(ProtocolElement protocolElement, DiagnosticChain diagnostics, Map context) {
		return validate_EveryDefaultConstraint(protocolElement, diagnostics, context);
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Protocol</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateProtocol(Protocol protocol, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(protocol, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(protocol, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(protocol, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(protocol, diagnostics, context);
		if (result || diagnostics != null) result &= validateNamedObject_ValidName(protocol, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObject_ValidIndex(protocol, diagnostics, context);
		return result;
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Protocol List</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateProtocolList(ProtocolList protocolList, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(protocolList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(protocolList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(protocolList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(protocolList, diagnostics, context);
		if (result || diagnostics != null) result &= validateNamedObjectCollection_AllNamesUnique(protocolList, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObjectCollection_AllIndexesUnique(protocolList, diagnostics, context);
		if (result || diagnostics != null) result &= validateBaseCollection_CapacityLimit(protocolList, diagnostics, context);
		
		if (result || diagnostics != null) result &= validateProtocolList_AllItemsUnique(protocolList, diagnostics, context);
		
		return result;
	}
	
	/**
	 * Validates the AllItemsUnique constraint of '<em>Protocol List</em>'.
	 * &lt;!-- begin-user-doc --&gt;
	 * &lt;!-- end-user-doc --&gt;
	 * @generated NOT
	 */
	public boolean validateProtocolList_AllItemsUnique(ProtocolList protocolList, DiagnosticChain diagnostics, Map context) {
		return validateAllItemsUnique(protocolList, diagnostics, context, getProtocolElementsComparator());
	}

	/**
	 * Validates the EveryDefaultConstraint constraint of '<em>Service Element</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateServiceElement(ServiceElement serviceElement, DiagnosticChain diagnostics, Map context) {
		return validate_EveryDefaultConstraint(serviceElement, diagnostics, context);
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Service</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateService(Service service, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(service, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(service, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(service, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(service, diagnostics, context);
		if (result || diagnostics != null) result &= validateNamedObject_ValidName(service, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObject_ValidIndex(service, diagnostics, context);
		return result;
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Service List</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateServiceList(ServiceList serviceList, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(serviceList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(serviceList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(serviceList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(serviceList, diagnostics, context);
		if (result || diagnostics != null) result &= validateNamedObjectCollection_AllNamesUnique(serviceList, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObjectCollection_AllIndexesUnique(serviceList, diagnostics, context);
		if (result || diagnostics != null) result &= validateBaseCollection_CapacityLimit(serviceList, diagnostics, context);
		
		if (result || diagnostics != null) result &= validateServiceList_AllItemsUnique(serviceList, diagnostics, context);
		
		return result;
	}

	/**
	 * Validates the AllItemsUnique constraint of '<em>Service List</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateServiceList_AllItemsUnique(ServiceList serviceList, DiagnosticChain diagnostics, Map context) {
		return validateAllItemsUnique(serviceList, diagnostics, context);
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Signature List</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateSignatureList(SignatureList signatureList, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(signatureList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(signatureList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(signatureList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(signatureList, diagnostics, context);
		if (result || diagnostics != null) result &= validateNamedObjectCollection_AllNamesUnique(signatureList, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObjectCollection_AllIndexesUnique(signatureList, diagnostics, context);
		if (result || diagnostics != null) result &= validateBaseCollection_CapacityLimit(signatureList, diagnostics, context);
		return result;
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>IP Protocol List</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateIPProtocolList(IPProtocolList ipProtocolList, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(ipProtocolList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(ipProtocolList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(ipProtocolList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(ipProtocolList, diagnostics, context);
		if (result || diagnostics != null) result &= validateNamedObjectCollection_AllNamesUnique(ipProtocolList, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObjectCollection_AllIndexesUnique(ipProtocolList, diagnostics, context);
		if (result || diagnostics != null) result &= validateBaseCollection_CapacityLimit(ipProtocolList, diagnostics, context);
		return result;
	}

	/**
	 * Accepts any '<em>Named Object</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateNamedObject(NamedObject namedObject, DiagnosticChain diagnostics, Map context) {
		return true;
	}

	/**
	 * Validates the ValidName constraint of '<em>Named Object</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateNamedObject_ValidName(NamedObject namedObject, DiagnosticChain diagnostics, Map context) {
		String name = namedObject.getName();
		if (name != null && name.length() != 0) {
			return true;
		}
		if (diagnostics != null) {
			diagnostics.add
				(new BasicDiagnostic
					(Diagnostic.ERROR,
					 DIAGNOSTIC_SOURCE,
					 2,
					 getString("_UI_NameValueConstraint_diagnostic"),
					 new Object[] { namedObject, name }));
		}
		return false;
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Indexed Object</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateIndexedObject(IndexedObject indexedObject, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(indexedObject, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(indexedObject, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(indexedObject, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(indexedObject, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObject_ValidIndex(indexedObject, diagnostics, context);
		return result;
	}

	/**
	 * Validates the ValidIndex constraint of '<em>Indexed Object</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateIndexedObject_ValidIndex(IndexedObject indexedObject, DiagnosticChain diagnostics, Map context) {
		int min;
		int max;
		
		switch (indexedObject.eClass().getClassifierID()) {
			case ClassificationPackage.PROTOCOL :
				min = ValidationConstants.PROTOCOL_MIN_INDEX;
				max = ValidationConstants.PROTOCOL_MAX_INDEX;
				break;
			case ClassificationPackage.SERVICE :
				min = ValidationConstants.SERVICE_MIN_INDEX;
				max = ValidationConstants.SERVICE_MAX_INDEX;
				break;
			case ClassificationPackage.FLAVOR :
				min = ValidationConstants.FLAVOR_MIN_INDEX;
				max = ValidationConstants.FLAVOR_MAX_INDEX;
				break;
			case ClassificationPackage.ZONE :
				min = ValidationConstants.ZONE_MIN_INDEX;
				max = ValidationConstants.ZONE_MAX_INDEX;
				break;
			case ClassificationPackage.CONTENT_CATEGORY :
				min = ValidationConstants.CONTENT_CATEGORY_MIN_INDEX;
				max = ValidationConstants.CONTENT_CATEGORY_MAX_INDEX;
				break;
			default:
				min = 0;
				max = Integer.MAX_VALUE;
		}

		boolean isValid = indexedObject.getIndex() >= min
			&& indexedObject.getIndex() <= max;
		
		if (!isValid) {
			if (diagnostics != null) {
				diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR,
						DIAGNOSTIC_SOURCE, 1,
						"Invalid " + getObjectLabel(indexedObject, context)
								+ " index value: expecting values in"
								+ " the range " + min + "-" + max, new Object[] {
								indexedObject, new Integer(min),
								new Integer(max) }));
			}

			return false;
		}
		
		return true;
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Named Object Collection</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateNamedObjectCollection(NamedObjectCollection namedObjectCollection, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(namedObjectCollection, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(namedObjectCollection, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(namedObjectCollection, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(namedObjectCollection, diagnostics, context);
		if (result || diagnostics != null) result &= validateNamedObjectCollection_AllNamesUnique(namedObjectCollection, diagnostics, context);
		return result;
	}

	/**
	 * Validates the AllNamesUnique constraint of '<em>Named Object Collection</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateNamedObjectCollection_AllNamesUnique(NamedObjectCollection namedObjectCollection, DiagnosticChain diagnostics, Map context) {
		UniquenessValidator validator = new UniquenessValidator();
		boolean result = validator.validate(namedObjectCollection.getContents().iterator(),
				ClassificationPackage.eINSTANCE.getNamedObject_Name());
		
		if (!result) {
			if (diagnostics != null) {
				List duplicateObjects = validator.getDuplicateObjects();

				diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR,
		                DIAGNOSTIC_SOURCE,
		                4,
		                "Name uniquness violation error: duplicate " + getObjectLabel((EObject)duplicateObjects.get(0), context) + " name " +
		                ((NamedObject)duplicateObjects.get(0)).getName(),
		                getAllNamesUnique_data(validator, namedObjectCollection)));
			}

			return false;
		}
		
		return true;
	}

	/**
	 * Returns the data entry (used for error reporting purposes) for Name uniquness violation error
	 * @return the data array
	 */
	private Object[] getAllNamesUnique_data(UniquenessValidator validator, NamedObjectCollection namedObjectCollection) {
		Object[] data = new Object [3];
		
		data[0] = namedObjectCollection;
		List duplicates = validator.getDuplicateObjects();
		Object namedObject1 = (duplicates != null && duplicates.size() > 0) ? duplicates.get(0) : null;
		data[1] = namedObject1;
		Object namedObject2 = (duplicates != null && duplicates.size() > 1) ? duplicates.get(1) : null;
		data[2] = namedObject2;
	
		return data;
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Indexed Object Collection</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateIndexedObjectCollection(IndexedObjectCollection indexedObjectCollection, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(indexedObjectCollection, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(indexedObjectCollection, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(indexedObjectCollection, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(indexedObjectCollection, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObjectCollection_AllIndexesUnique(indexedObjectCollection, diagnostics, context);
		return result;
	}

	/**
	 * Validates the AllIndexesUnique constraint of '<em>Indexed Object Collection</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateIndexedObjectCollection_AllIndexesUnique(IndexedObjectCollection indexedObjectCollection, DiagnosticChain diagnostics, Map context) {
		UniquenessValidator validator = new UniquenessValidator();
		boolean result = validator.validate(indexedObjectCollection.getContents().iterator(),
				ClassificationPackage.eINSTANCE.getIndexedObject_Index());
		
		if (!result) {
			if (diagnostics != null) {
				List duplicateObjects = validator.getDuplicateObjects();

				diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR,
		                DIAGNOSTIC_SOURCE,
		                3,
		                "Index uniquness violation error: duplicate " + getObjectLabel((IndexedObject)duplicateObjects.get(0), context) + " index " +
		                ((IndexedObject)duplicateObjects.get(0)).getIndex(),
		                getAllIndexesUnique_data(validator, indexedObjectCollection)));
			}

			return false;
		}
		
		return true;
	}

	/**
	 * Returns the data entry (used for error reporting purposes) for Index uniquness violation error
	 * @return the data array
	 */
	private Object[] getAllIndexesUnique_data(UniquenessValidator validator, IndexedObjectCollection indexedObjectCollection) {
		Object[] data = new Object [3];
		
		data[0] = indexedObjectCollection;
		List duplicates = validator.getDuplicateObjects();
		Object indexedObject1 = (duplicates != null && duplicates.size() > 0) ? duplicates.get(0) : null;
		data[1] = indexedObject1;
		Object indexedObject2 = (duplicates != null && duplicates.size() > 1) ? duplicates.get(1) : null;
		data[2] = indexedObject2;
	
		return data;
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Base Collection</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateBaseCollection(BaseCollection baseCollection, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(baseCollection, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(baseCollection, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(baseCollection, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(baseCollection, diagnostics, context);
		if (result || diagnostics != null) result &= validateNamedObjectCollection_AllNamesUnique(baseCollection, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObjectCollection_AllIndexesUnique(baseCollection, diagnostics, context);
		if (result || diagnostics != null) result &= validateBaseCollection_CapacityLimit(baseCollection, diagnostics, context);
		return result;
	}

	/**
	 * Validates the CapacityLimit constraint of '<em>Base Collection</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateBaseCollection_CapacityLimit(BaseCollection baseCollection, DiagnosticChain diagnostics, Map context) {
		return true;
	}

	/**
	 * Validates the EveryDefaultConstraint constraint of '<em>Protocol Container</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateProtocolContainer(ProtocolContainer protocolContainer, DiagnosticChain diagnostics, Map context) {
		return validate_EveryDefaultConstraint(protocolContainer, diagnostics, context);
	}
	
    public boolean validateSignatureContainer(SignatureContainer signatureContainer, DiagnosticChain diagnostics, Map context) {
    	return validate_EveryDefaultConstraint(signatureContainer, diagnostics, context);
    }

	/**
	 * Validates the EveryDefaultConstraint constraint of '<em>Flavor Item</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateFlavorItem(FlavorItem flavorItem, DiagnosticChain diagnostics, Map context) {
		return validate_EveryDefaultConstraint(flavorItem, diagnostics, context);
	}

	/**
	 * Validates the EveryDefaultConstraint constraint of '<em>Http Url Flavor Item</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateHttpUrlFlavorItem(HttpUrlFlavorItem httpUrlFlavorItem, DiagnosticChain diagnostics, Map context) {
		ClassificationPackage clfPkg = ClassificationPackage.eINSTANCE;
		
		EAttribute hostSuffixAttribute = clfPkg.getHttpUrlFlavorItem_HostSuffix();
		EAttribute paramsPrefixAttribute = clfPkg.getHttpUrlFlavorItem_ParamsPrefix();
		EAttribute uriPrefixAttribute = clfPkg.getHttpUrlFlavorItem_UriPrefix();
		EAttribute uriSuffixAttribute = clfPkg.getHttpUrlFlavorItem_UriSuffix();
		
		boolean result = validate_NotEmptyString(httpUrlFlavorItem, hostSuffixAttribute, diagnostics, context);
		if (result || diagnostics != null) result &= validate_NotEmptyString(httpUrlFlavorItem, uriPrefixAttribute, diagnostics, context);
		if (result || diagnostics != null) result &= validate_NotEmptyString(httpUrlFlavorItem, uriSuffixAttribute, diagnostics, context);
		
		if (result || diagnostics != null) result &= validate_IllegalCharInString(httpUrlFlavorItem, hostSuffixAttribute, diagnostics, context);
		if (result || diagnostics != null) result &= validate_IllegalCharInString(httpUrlFlavorItem, paramsPrefixAttribute, diagnostics, context);
		if (result || diagnostics != null) result &= validate_IllegalCharInString(httpUrlFlavorItem, uriPrefixAttribute, diagnostics, context);
		if (result || diagnostics != null) result &= validate_IllegalCharInString(httpUrlFlavorItem, uriSuffixAttribute, diagnostics, context);
		
		if (result || diagnostics != null) result &= validate_MaxStringLength(httpUrlFlavorItem, hostSuffixAttribute, ValidationConstants.HTTP_HOST_MAX_LENGTH,
				diagnostics, context);
		if (result || diagnostics != null) result &= validate_MaxStringLength(httpUrlFlavorItem, uriPrefixAttribute, ValidationConstants.HTTP_PATH_PRE_MAX_LENGTH,
				diagnostics, context);
		if (result || diagnostics != null) result &= validate_MaxStringLength(httpUrlFlavorItem, uriSuffixAttribute, ValidationConstants.HTTP_PATH_SUF_MAX_LENGTH,
				diagnostics, context);
		if (result || diagnostics != null) result &= validate_MaxStringLength(httpUrlFlavorItem, paramsPrefixAttribute, ValidationConstants.HTTP_PARAMS_MAX_LENGTH,
		diagnostics, context);
		
		if (result || diagnostics != null) result &= validate_SuffixString(httpUrlFlavorItem, hostSuffixAttribute,
				diagnostics, context);
		if (result || diagnostics != null) result &= validate_PrefixString(httpUrlFlavorItem, uriPrefixAttribute,
				diagnostics, context);
		if (result || diagnostics != null) result &= validate_SuffixString(httpUrlFlavorItem, uriSuffixAttribute,
				diagnostics, context);
		if (result || diagnostics != null) result &= validate_PrefixString(httpUrlFlavorItem, paramsPrefixAttribute,
				diagnostics, context);
		if (result || diagnostics != null) result &= validateHttpUrlFlavorItem_ValidHttpUrlItem(httpUrlFlavorItem, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDefaultConstraint(httpUrlFlavorItem, diagnostics, context);
		
		return result;
	}

	/**
	 * Validates the ValidHttpUrlItem constraint of '<em>Http Url Flavor Item</em>'.
	 * 
	 * @return <code>true</code> if it is OK for total length of all HTTP URL 
	 * flavor item string not to exceen 900 character. Returns <code>false</code> 
	 * otherwise and adds the constraint violation message to the diagnostics list.
    */
	public boolean validateHttpUrlFlavorItem_ValidHttpUrlItem(HttpUrlFlavorItem httpUrlFlavorItem, DiagnosticChain diagnostics, Map context) {
		String hostSuffix = httpUrlFlavorItem.getHostSuffix();
		String uriPrefix = httpUrlFlavorItem.getUriPrefix();
		String uriSuffix = httpUrlFlavorItem.getUriSuffix();
		String paramsPrefix = httpUrlFlavorItem.getParamsPrefix();
		
		int totalLength = (hostSuffix == null) ? 0 : hostSuffix.length();

		totalLength += (uriPrefix==null) ? 0 : uriPrefix.length(); 
		totalLength += (uriSuffix == null) ? 0 : uriSuffix.length();
		totalLength += (paramsPrefix == null) ? 0 : paramsPrefix.length();
		
		if (totalLength > ValidationConstants.HTTP_URL_MAX_TOTAL_LENGTH) {
			if (diagnostics != null) {
				diagnostics.add
					(new BasicDiagnostic(Diagnostic.ERROR,
							DIAGNOSTIC_SOURCE,
							7,
							"HTTP URL flavor item error: the total length of the " +
							" four fields must not exceed 900 bytes",
							new Object[] { httpUrlFlavorItem }));			
			}
			return false;
		}

		return true;
	}

	/**
	 * Validates the EveryDefaultConstraint constraint of '<em>User Agent Flavor Item</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateUserAgentFlavorItem(UserAgentFlavorItem userAgentFlavorItem, DiagnosticChain diagnostics, Map context) {
		EAttribute userAgentAttribute = ClassificationPackage.eINSTANCE.getUserAgentFlavorItem_UserAgent();
		
		boolean result = validate_NotEmptyString(userAgentFlavorItem, userAgentAttribute, diagnostics, context);
		if (result || diagnostics != null) result &= validate_PrefixString(userAgentFlavorItem, userAgentAttribute, diagnostics, context);
			
		if (result || diagnostics != null) result &= validate_IllegalCharInString(userAgentFlavorItem, userAgentAttribute, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDefaultConstraint(userAgentFlavorItem, diagnostics, context);
		
		return result;
	}

	/**
	 * Validates the EveryDefaultConstraint constraint of '<em>Http Composite Flavor Item</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateHttpCompositeFlavorItem(HttpCompositeFlavorItem httpCompositeFlavorItem, DiagnosticChain diagnostics, Map context) {
		return validate_EveryDefaultConstraint(httpCompositeFlavorItem, diagnostics, context);
	}

	/**
	 * Validates the EveryDefaultConstraint constraint of '<em>Host Name Flavor Item</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateHostNameFlavorItem(HostNameFlavorItem hostNameFlavorItem, DiagnosticChain diagnostics, Map context) {
		EAttribute hostSuffixFeature = ClassificationPackage.eINSTANCE.getHostNameFlavorItem_HostSuffix();
		
		boolean result = validate_NotEmptyString(hostNameFlavorItem, hostSuffixFeature, diagnostics, context);
		if (result || diagnostics != null) result &= validate_SuffixString(hostNameFlavorItem, hostSuffixFeature, diagnostics, context);
			
		if (result || diagnostics != null) result &= validate_IllegalCharInString(hostNameFlavorItem, hostSuffixFeature, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDefaultConstraint(hostNameFlavorItem, diagnostics, context);
		
		return result;
	}

	/**
	 * Validates the EveryDefaultConstraint constraint of '<em>Rtsp Composite Flavor Item</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateRtspCompositeFlavorItem(RtspCompositeFlavorItem rtspCompositeFlavorItem, DiagnosticChain diagnostics, Map context) {
		return validate_EveryDefaultConstraint(rtspCompositeFlavorItem, diagnostics, context);
	}

	/**
	 * Validates the EveryDefaultConstraint constraint of '<em>Sip Composite Flavor Item</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateSipCompositeFlavorItem(SipCompositeFlavorItem sipCompositeFlavorItem, DiagnosticChain diagnostics, Map context) {
		return validate_EveryDefaultConstraint(sipCompositeFlavorItem, diagnostics, context);
	}

	/**
	 * Validates the EveryDefaultConstraint constraint of '<em>Smtp Composite Flavor Item</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateSmtpCompositeFlavorItem(SmtpCompositeFlavorItem smtpCompositeFlavorItem, DiagnosticChain diagnostics, Map context) {
		return validate_EveryDefaultConstraint(smtpCompositeFlavorItem, diagnostics, context);
	}

	/**
	 * Validates the EveryDefaultConstraint constraint of '<em>Content Category Flavor Item</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateContentCategoryFlavorItem(ContentCategoryFlavorItem contentCategoryFlavorItem, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_NoEmptyContentCategoryFlavorItem(contentCategoryFlavorItem, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDefaultConstraint(contentCategoryFlavorItem, diagnostics, context);
		return result;
	}

	/**
	 * Checks that the '<em>Content Category Flavor Item</em>' refers to a content category.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	private boolean validate_NoEmptyContentCategoryFlavorItem(ContentCategoryFlavorItem contentCategoryFlavorItem, DiagnosticChain diagnostics, Map context) {
		ContentCategory contentCategory = contentCategoryFlavorItem.getContentCategory();
		if (contentCategory == null) {
			Flavor flavor = (Flavor) contentCategoryFlavorItem.eContainer();
			if (diagnostics != null) {
				diagnostics.add( new BasicDiagnostic(Diagnostic.ERROR,
						DIAGNOSTIC_SOURCE,
						12,
						"Invalid empty Content Category flavor item in flavor '"
						+ flavor.getName() + "'",
						new Object[] { contentCategoryFlavorItem, flavor }));
			}
			return false;
		}
		return true;
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Content Category</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateContentCategory(ContentCategory contentCategory, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(contentCategory, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(contentCategory, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(contentCategory, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(contentCategory, diagnostics, context);
		if (result || diagnostics != null) result &= validateNamedObject_ValidName(contentCategory, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObject_ValidIndex(contentCategory, diagnostics, context);
		return result;
	}

	/**
	 * Validates the EveryDefaultConstraint constraint of '<em>Content Filtering Db Settings</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateContentFilteringDbSettings(ContentFilteringDbSettings contentFilteringDbSettings, DiagnosticChain diagnostics, Map context) {
		return validate_EveryDefaultConstraint(contentFilteringDbSettings, diagnostics, context);
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Content Category List</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateContentCategoryList(ContentCategoryList contentCategoryList, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(contentCategoryList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(contentCategoryList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(contentCategoryList, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(contentCategoryList, diagnostics, context);
		if (result || diagnostics != null) result &= validateNamedObjectCollection_AllNamesUnique(contentCategoryList, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObjectCollection_AllIndexesUnique(contentCategoryList, diagnostics, context);
		if (result || diagnostics != null) result &= validateBaseCollection_CapacityLimit(contentCategoryList, diagnostics, context);
		return result;
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Base Classification Object</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateBaseClassificationObject(BaseClassificationObject baseClassificationObject, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(baseClassificationObject, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(baseClassificationObject, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(baseClassificationObject, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(baseClassificationObject, diagnostics, context);
		if (result || diagnostics != null) result &= validateNamedObject_ValidName(baseClassificationObject, diagnostics, context);
		if (result || diagnostics != null) result &= validateIndexedObject_ValidIndex(baseClassificationObject, diagnostics, context);
		return result;
	}

	/**
	 * Validates the EveryDataValueConforms constraint of '<em>Tos Flavor Item</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateTosFlavorItem(TosFlavorItem tosFlavorItem, DiagnosticChain diagnostics, Map context) {
		boolean result = validate_EveryMultiplicityConforms(tosFlavorItem, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryDataValueConforms(tosFlavorItem, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryReferenceIsContained(tosFlavorItem, diagnostics, context);
		if (result || diagnostics != null) result &= validate_EveryProxyResolves(tosFlavorItem, diagnostics, context);
		if (result || diagnostics != null) result &= validateTosFlavorItem_ValidTosFlavorItem(tosFlavorItem, diagnostics, context);
		return result;
	}

	/**
	 * Validates the ValidTosFlavorItem constraint of '<em>Tos Flavor Item</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateTosFlavorItem_ValidTosFlavorItem(TosFlavorItem tosFlavorItem, DiagnosticChain diagnostics, Map context) {
		int value = tosFlavorItem.getTosValue();
		boolean isValid = value >= ValidationConstants.TOS_MIN_VALUE && value <= ValidationConstants.TOS_MAX_VALUE;
		
		if (!isValid) {
			if (diagnostics != null) {
				Flavor flavor = (Flavor) tosFlavorItem.eContainer();
				
				diagnostics.add
					(new BasicDiagnostic(Diagnostic.ERROR,
					         DIAGNOSTIC_SOURCE,
					         11,
					         "Invalid ToS value '" + value + "' for item of " +
					         getObjectLabel(flavor, context) + " '" +
					         flavor.getName() + "'. ToS value must be in the range 0-63.",
					         new Object [] { tosFlavorItem, flavor }));
			}
			
			return false;
		}
		
		return true;
	}

	/**
	 * Accepts any '<em>Initiating Side</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateInitiatingSide(Object initiatingSide, DiagnosticChain diagnostics, Map context) {
		return true;
	}

	/**
	 * Accepts any '<em>Flavor Type</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateFlavorType(Object flavorType, DiagnosticChain diagnostics, Map context) {
		return true;
	}

	/**
	 * Accepts any '<em>Url Fragment</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateUrlFragment(Object urlFragment, DiagnosticChain diagnostics, Map context) {
		return true;
	}

	/**
	 * Accepts any '<em>IP Range</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validateIPRange(IPRange ipRange, DiagnosticChain diagnostics, Map context) {
		return true;
	}

	/**
	 * Accepts any '<em>Port Range</em>'.
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean validatePortRange(PortRange portRange, DiagnosticChain diagnostics, Map context) {
		return true;
	}

	/**
	 * The class provides the substitution labels for the EValidator
	 * 
	 */
	class ClassificationSubstitutionLabelProvider implements
			EValidator.SubstitutionLabelProvider {

		/**
		 * Returns the label for <code>structuralFeature</code> by returning structuralFeature.getName() 
		 */
		public String getFeatureLabel(EStructuralFeature eStructuralFeature) {
			return eStructuralFeature.getName();
		}

		/**
		 * Returns the label for <code>eObject</code>
		 */
		public String getObjectLabel(EObject eObject) {
			return ClassificationValidator.this.getString("_UI_" + eObject.eClass().getName() + "_type");
		}

		/**
		 * Returns the label for <code>eDataType</code> by calling EcoreUtil.convertToString(eDataType, value)
		 */
		public String getValueLabel(EDataType eDataType, Object value) {
			return EcoreUtil.convertToString(eDataType, value);
		}
	}

	/**
	 * Gets a message from a resource file 
	 * @param key key to message string
	 * @return message string
	 */
	protected String getString(String key) {
		return (String) messages.get(key);
	}
	
	/**
	 * Validates the empty string of a leaf feature Indentifies the string feature
	 * 
	 */
	public boolean validate_NotEmptyString(EObject obj, EAttribute att,
			DiagnosticChain diagnostics, Map context) {
		String value = (String) obj.eGet(att);
		if (value != null &&   value.length() == 0) {
			if (diagnostics != null) {
				diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR,
		                DIAGNOSTIC_SOURCE,
		                6,
		                "Empty string violation error: value of " + 
		                att.getName() + " cannot be an empty string",
		                new Object[] {obj, att}));
			}
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Validates that a String value holds only whitespace and printable
	 * ASCII characters.
	 * 
	 */
	public boolean validate_illegalCharactersInString(EObject item, EAttribute att,
			DiagnosticChain diagnostics, String value, NamedObject parent, Map context) {
	
		if (value == null) {
			return true;
		}
		
		char[] arr = value.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			if (!Character.isWhitespace(arr[i])) {
				if (arr[i] < 0x21 || arr[i] > 0x7e) {
					if (diagnostics != null) {
						diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR,
				                DIAGNOSTIC_SOURCE,
				                6,
				                "illegal characters at index :" + i + " in " + 
				                att.getName(),
				                new Object[] {item, att, parent}));
					}
					
					return false;
				}
			}
		}

		return true;
	}
	
	/**
	 * Validates the maximum string length
	 * 
	 */
	public boolean validate_MaxStringLength(EObject obj, EAttribute att, int maxLength,
			DiagnosticChain diagnostics, Map context) {
		String value = (String) obj.eGet(att);
		if (value != null &&  value.length() > maxLength) {
			if (diagnostics != null) {
				diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR,
		                DIAGNOSTIC_SOURCE,
		                7,
		                "String too long error: the length of " +
		                att.getName() + " must not exceed " + maxLength + " bytes",
		                new Object[] {obj, att}));
			}
			
			return false;
		}
		
		return true;
	}
	
	public boolean validate_PrefixString(EObject item, EAttribute att, DiagnosticChain diagnostics, Map context) {
		String value = (String) item.eGet(att);
        return validate_PrefixString(item, att, diagnostics, value,
                (NamedObject) item.eContainer(), context);
	}
	
	public boolean validate_IllegalCharInString(EObject item, EAttribute att, DiagnosticChain diagnostics, Map context) {
		String value = (String) item.eGet(att);
        return validate_illegalCharactersInString(item, att, diagnostics, value,
                (NamedObject) item.eContainer(), context);
	}

    private boolean validate_PrefixString(EObject item, EAttribute att, DiagnosticChain diagnostics, String value, NamedObject parent, Map context) {
		if (value != null) {
			ClassificationPackage clfPkg = ClassificationPackage.eINSTANCE;
			EAttribute paramsPrefixAttribute = clfPkg.getHttpUrlFlavorItem_ParamsPrefix();
			if (att.equals(paramsPrefixAttribute)){
				if (value.length() == 0) {
					return true;
				}			
				if (value.length() >= 2) {
					if (value.startsWith("*") || value.substring(0,value.length()-1).contains("*")) {
						if (diagnostics != null) {
							diagnostics.add
								(new BasicDiagnostic(Diagnostic.ERROR,
										DIAGNOSTIC_SOURCE,
										9,
										"Invalid Prefix String '" + value + "' for item of " +
										getObjectLabel((EObject)parent, context) + " '" +
										parent.getName() + "'. a wild card is allowed only as the last character.",
										new Object[] { item, att, parent }));
						}
						return false;
					}				
				}
			    Matcher m = FLAVOR_PREFIX_PATTERN.matcher(value.replaceAll("\\s", ""));
				if (!m.matches()) {
					if (diagnostics != null) {
						diagnostics.add
							(new BasicDiagnostic(Diagnostic.ERROR,
									DIAGNOSTIC_SOURCE,
									9,
									"Invalid Prefix String '" + value + "' for item of " +
									getObjectLabel((EObject)parent, context) + " '" +
									parent.getName(),
									new Object[] { item, att, parent }));
					}
					return false;
				}
			}else {
			    Matcher m = FLAVOR_PATTERN.matcher(value.replaceAll("\\s", ""));
				
				if (value.length() >= 2) {
					if (value.startsWith("*") || value.substring(0,value.length()-1).contains("*")) {
						if (diagnostics != null) {
							diagnostics.add
								(new BasicDiagnostic(Diagnostic.ERROR,
										DIAGNOSTIC_SOURCE,
										9,
										"Invalid Prefix String '" + value + "' for item of " +
										getObjectLabel((EObject)parent, context) + " '" +
										parent.getName() + "'. a wild card is allowed only as the last character.",
										new Object[] { item, att, parent }));
						}
						return false;
					}				
				}
				if (!m.matches()) {
					if (diagnostics != null) {
						diagnostics.add
							(new BasicDiagnostic(Diagnostic.ERROR,
									DIAGNOSTIC_SOURCE,
									9,
									"Invalid Prefix String '" + value + "' for item of " +
									getObjectLabel((EObject)parent, context) + " '" +
									parent.getName(),
									new Object[] { item, att, parent }));
					}
				
					return false;
				}
			}
		}
		
		return true;
	}

	public boolean validate_SuffixString(EObject item, EAttribute att, DiagnosticChain diagnostics, Map context) {
		String value = (String) item.eGet(att);
        return validate_SuffixString(item, att, diagnostics, value,
                (NamedObject) item.eContainer(), context);
    }
	
	public boolean validate_NonEqualString(EObject item, EAttribute att, DiagnosticChain diagnostics, Map context) {
		String value = (String) item.eGet(att);
        return validate_NonEqualString(item, att, diagnostics, value,
                (NamedObject) item.eContainer(), context);
    }
	
	public boolean validate_StarOnlyAtEndString(EObject item, EAttribute att, DiagnosticChain diagnostics, Map context) {
		String value = (String) item.eGet(att);
        return validate_StarOnlyAtEndString(item, att, diagnostics, value,
                (NamedObject) item.eContainer(), context);
    }
	
	public boolean validate_StarOnlyAtStartString(EObject item, EAttribute att, DiagnosticChain diagnostics, Map context) {
		String value = (String) item.eGet(att);
        return validate_StarOnlyAtStartString(item, att, diagnostics, value,
                (NamedObject) item.eContainer(), context);
    }
	public boolean validate_NoHttpAtStart(EObject item, EAttribute att, DiagnosticChain diagnostics, Map context) {
		String value = (String) item.eGet(att);
        return validate_NonHttpAtStart(item, att, diagnostics, value,
                (NamedObject) item.eContainer(), context);
    }

private boolean validate_SuffixString (EObject item, EAttribute att,DiagnosticChain diagnostics, String value, NamedObject parent, Map context) {
	ClassificationPackage clfPkg = ClassificationPackage.eINSTANCE;		
	EAttribute hostSuffixAttribute = clfPkg.getHttpUrlFlavorItem_HostSuffix();
	if (value != null) {
		if (value.length() >= 2) {
			if (value.endsWith("*") || value.substring(1).contains("*")) {
				if (diagnostics != null) {
					diagnostics.add
						(new BasicDiagnostic(Diagnostic.ERROR,
								DIAGNOSTIC_SOURCE,
								10,
								"Invalid Suffix String '" + value + "' for item of " +
								getObjectLabel((EObject)parent, context) + " '" +
								parent.getName() + "'. a wild card is allowed only as the first character.",
								new Object[] { item, att, parent }));
				}
				return false;
			}				
		}
	    Matcher m1 = FLAVOR_PATTERN.matcher(value.replaceAll("\\s", ""));
		if (!m1.matches()) {
			if (diagnostics != null) {
				diagnostics.add
					(new BasicDiagnostic(Diagnostic.ERROR,
							DIAGNOSTIC_SOURCE,
							10,
							"Invalid Suffix String '" + value + "' for item of " +
							getObjectLabel((EObject)parent, context) + " '" +
							parent.getName(),
							new Object[] { item, att, parent }));
			}
			return false;
		}
	}

	return true;
}
private boolean validate_NonEqualString (EObject item, EAttribute att,DiagnosticChain diagnostics, String value, NamedObject parent, Map context) {
					
	if (value != null) {
	    Matcher m = NON_EQUAL_PATTERN.matcher(value);
		if (!m.matches()) {
			if (diagnostics != null) {
				diagnostics.add
					(new BasicDiagnostic(Diagnostic.ERROR,
							DIAGNOSTIC_SOURCE,
							10,
							"Invalid String '" + value + "' for Flavor" +
							" '" +
							parent.getName() + ". equal sign is not allowed.",
							new Object[] { item, att, parent }));
			}
			return false;
		}
	}
	return true;
}
private boolean validate_StarOnlyAtEndString (EObject item, EAttribute att,DiagnosticChain diagnostics, String value, NamedObject parent, Map context) {					
	if (value != null) {
	    Matcher m = STAR_ONLY_AT_END.matcher(value);
		if (!m.matches()) {
			if (diagnostics != null) {
				diagnostics.add
					(new BasicDiagnostic(Diagnostic.ERROR,
							DIAGNOSTIC_SOURCE,
							10,
							"Invalid String '" + value + "' for Flavor" +
							" '" +
							parent.getName() + "'. a wild card is allowed only as the last character",
							new Object[] { item, att, parent }));
			}
			return false;
		}
	}
	return true;
}
private boolean validate_StarOnlyAtStartString (EObject item, EAttribute att,DiagnosticChain diagnostics, String value, NamedObject parent, Map context) {					
	if (value != null) {
	    Matcher m = STAR_ONLY_AT_START.matcher(value);
		if (!m.matches()) {
			if (diagnostics != null) {
				diagnostics.add
					(new BasicDiagnostic(Diagnostic.ERROR,
							DIAGNOSTIC_SOURCE,
							10,
							"Invalid String '" + value + "' for Flavor" +
							" '" +
							parent.getName() + "'. a wild card is allowed only as the first character",
							new Object[] { item, att, parent }));
			}
			return false;
		}
	}
	return true;
}
private boolean validate_NonHttpAtStart(EObject item, EAttribute att,
		DiagnosticChain diagnostics, String value, NamedObject parent,
		Map context) {
	if (value != null) {
		if (value.startsWith(HTTP_PREFIX)) {
			if (diagnostics != null) {
				diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR,
						DIAGNOSTIC_SOURCE,
						10,
						"Invalid String '" + value + "' for Flavor" + " '"
								+ parent.getName()
								+ ". 'http://' not allowed as string perfix.",
						new Object[] { item, att, parent }));
			}
			return false;
		}
	}
	return true;
}
public boolean validateHttpCookiesFlavorItem(HttpCookiesFlavorItem httpCookiesFlavorItem, DiagnosticChain diagnostics, Map context) {
	EAttribute cookieSuffix = ClassificationPackage.eINSTANCE.getHttpCookiesFlavorItem_Suffix();
	boolean result = true;
	if (result || diagnostics != null) result &= validate_NonEqualString(httpCookiesFlavorItem, cookieSuffix, diagnostics, context);
	if (result || diagnostics != null) result &= validate_StarOnlyAtEndString(httpCookiesFlavorItem, cookieSuffix, diagnostics, context);
	
	EAttribute cookiePreffix = ClassificationPackage.eINSTANCE.getHttpCookiesFlavorItem_Prefix();
	if (result || diagnostics != null) result &= validate_NonEqualString(httpCookiesFlavorItem, cookiePreffix, diagnostics, context);
	if (result || diagnostics != null) result &= validate_StarOnlyAtEndString(httpCookiesFlavorItem, cookiePreffix, diagnostics, context);
	
	if (result || diagnostics != null) result &= validate_IllegalCharInString(httpCookiesFlavorItem, cookiePreffix, diagnostics, context);
	if (result || diagnostics != null) result &= validate_IllegalCharInString(httpCookiesFlavorItem, cookieSuffix, diagnostics, context);
			
	result &= validate_EveryDefaultConstraint(httpCookiesFlavorItem, diagnostics, context);
	
	return result;
}

public boolean validateHTTPRefererFlavorItem(HTTPRefererFlavorItem httpRefererFlavorItem, DiagnosticChain diagnostics, Map context) {
	EAttribute hostsuffix = ClassificationPackage.eINSTANCE.getHttpRefererFlavorItem_HostSuffix();
	boolean result = true;
	if (result || diagnostics != null) result &= validate_StarOnlyAtStartString(httpRefererFlavorItem, hostsuffix, diagnostics, context);
	if (result || diagnostics != null) result &= validate_NoHttpAtStart(httpRefererFlavorItem, hostsuffix, diagnostics, context);
	
	EAttribute pathsuffix = ClassificationPackage.eINSTANCE.getHttpRefererFlavorItem_UriSuffix();
	if (result || diagnostics != null) result &= validate_StarOnlyAtStartString(httpRefererFlavorItem, pathsuffix, diagnostics, context);
	
	EAttribute pathprefix = ClassificationPackage.eINSTANCE.getHttpRefererFlavorItem_UriPrefix();
	if (result || diagnostics != null) result &= validate_StarOnlyAtEndString(httpRefererFlavorItem, pathprefix, diagnostics, context);
	
	EAttribute parmasprefix = ClassificationPackage.eINSTANCE.getHttpRefererFlavorItem_ParamsPrefix();
	if (result || diagnostics != null) result &= validate_StarOnlyAtEndString(httpRefererFlavorItem, parmasprefix, diagnostics, context);
	
	if (result || diagnostics != null) result &= validate_IllegalCharInString(httpRefererFlavorItem, parmasprefix, diagnostics, context);	
	if (result || diagnostics != null) result &= validate_IllegalCharInString(httpRefererFlavorItem, hostsuffix, diagnostics, context);			
	if (result || diagnostics != null) result &= validate_IllegalCharInString(httpRefererFlavorItem, pathsuffix, diagnostics, context);
	if (result || diagnostics != null) result &= validate_IllegalCharInString(httpRefererFlavorItem, pathprefix, diagnostics, context);	

	result &= validate_EveryDefaultConstraint(httpRefererFlavorItem, diagnostics, context);
	
	return result;
}

public static void main(String[] args) {
	for (int i = 0; i < 256; i++) {
		char a = (char)i;
		System.out.println(i + ":" + a);
	}

}

}
