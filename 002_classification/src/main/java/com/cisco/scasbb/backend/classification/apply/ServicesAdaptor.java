package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.ServiceList;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.impl.SvcElemOrderOfPriority;
import com.cisco.scasbb.backend.classification.util.ComparatorSwitch;
import com.cisco.scasbb.backend.classification.util.Partition;
import com.cisco.scasbb.backend.classification.util.PartitionAdapterFactory;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * This class prepares the List of all ServiceElements of  
 * the classification policy for applying.
 */
public class ServicesAdaptor 
{
	/**
	 * @uml.property  name="serviceList"
	 * @uml.associationEnd  
	 */
	private ServiceList serviceList;
	/**
	 * Values emitted for key 3 when the initiating side is specific; EITHER side gives "*"
	 * instead.
	 */
	private static final Long SUBSCRIBER_INITIATED = new Long(0);
	private static final Long NETWORK_INITIATED = new Long(1);
	
	/**
	 * Index 0 is used for the catch-all service unless setDefaultServiceIndex is called first.
	 */
	private int defaultServiceIndex = 0;
	private Zone defaultZone;
	private Flavor defaultFlavor;
	
	/**
	 * Stays null until setOrderOfPriority is called. Null selects flavor, protocol, zone key
	 * order.
	 */
	private SvcElemOrderOfPriority orderOfPriority;
	
	protected ServicesAdaptor(ClassificationConfiguration configuration)
	{
		serviceList = configuration.getServiceList();
	}
	
	public ServiceList getServices()
	{
		return serviceList;
	}
	
	/**
	 * Copies the ServiceElement object and sets the InitiatingSide value.
	 * 
	 * @param element The ServiceElement.
	 * @param side The InitiatingSide value.
	 * @return The copy of the ServiceElement object.
	 */
	private ServiceElement copyElementForInitSide(ServiceElement element, InitiatingSide side)
	{
		ServiceElement sideElement = (ServiceElement)EcoreUtil.copy(element);
		sideElement.setInitiatingSide(side);
		return sideElement;
	}
	
	/**
	 * Retrieves Map of service elements to services, including 
	 * the default service element and the elements with 
	 * default values and specific initiating sides.
	 * 
	 * @return Compiled services elements map.
	 */
	public Map getServicesAsMap()
	{
		// service list elements are sorted by the partition and then inverted to Map
		Partition servicesPartition = 
			(Partition)PartitionAdapterFactory.INSTANCE.adapt(serviceList, Partition.class);
		
		Map serviceElementMap = createMap();
		serviceElementMap.putAll(servicesPartition.getInversedMapping(serviceList));
		
		// adding default service with the defaultServiceIndex and empty serviceElement
		ServiceElement defaultServiceElement = createDefaultServiceElement();
		// The catch-all element is inserted before the expansion step, so it is split into
		// subscriber- and network-side entries too.
		if (!serviceElementMap.containsKey(defaultServiceElement)){
			serviceElementMap.put(defaultServiceElement, new Integer(getDefaultServiceIndex()));
		}
						
		serviceElementMap = addElementsWithDefaultValues(serviceElementMap);
				
		return serviceElementMap;
	}
	
	/**
	 * Adds following elements, that doesn't exists, 
	 * for each element with not empty protocol; 
	 * default flavor and default zone values, and 
	 * another elements with initiating sides for each 
	 * element with the all sides value.
	 * 
	 * @param serviceElementMap List of all elements.
	 * @return Updated map.
	 */
	private Map addElementsWithDefaultValues(Map serviceElementMap)
	{
		Map compiledElementsMap = createMap();
		// The loop reads the original map while writing to this copy, so it never modifies the map
		// it iterates.
		compiledElementsMap.putAll(serviceElementMap);
		
		Iterator iter = serviceElementMap.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			ServiceElement se = (ServiceElement)entry.getKey();
			Object service = entry.getValue();
			
			// The original element stays. The filled-in copy is added only if no equal element
			// exists in the policy, and only that copy is split by side.
			if (se.getProtocol() != null && (se.getFlavor() == null || se.getZone() == null)){
				ServiceElement defaultValuesElement = createDefaultValuesElementOf( se );
				if (!serviceElementMap.containsKey(defaultValuesElement)){
					compiledElementsMap.put(defaultValuesElement, service);
					makeElementForEachSide(compiledElementsMap, defaultValuesElement, service);
				}
			}
			else
				makeElementForEachSide(compiledElementsMap,se,service);				
		}
		return compiledElementsMap;
	}

	/**
	 * Makes initiation side items for each element with "any" initiation side.
	 * 
	 * @param compiledElementsMap The map where the items should be added.
	 * @param se The service element.
	 * @param service The service object.
	 */
	private void makeElementForEachSide(Map compiledElementsMap, ServiceElement se, Object service)
	{
		// Throws NullPointerException if the element has no initiating side.
		InitiatingSide initSide = se.getInitiatingSide();
		if (!initSide.equals(InitiatingSide.EITHER_SIDE_LITERAL)){
			return;
		}
		
		ServiceElement subInitSe = copyElementForInitSide(se, InitiatingSide.SUBSCRIBER_SIDE_LITERAL);
		if (!compiledElementsMap.containsKey(subInitSe))
			compiledElementsMap.put(subInitSe, service);
		
		ServiceElement netInitSe = copyElementForInitSide(se, InitiatingSide.NETWORK_SIDE_LITERAL);
		if (!compiledElementsMap.containsKey(netInitSe))
			compiledElementsMap.put(netInitSe, service);
		// Once both specific sides are present, the EITHER-side element itself is dropped from the
		// compiled map.
		compiledElementsMap.remove(se);
	}
	
	/**
	 * Creates the ServiceElement object with same 
	 * protocol and initiating side, where an empty flavor 
	 * or zone is replaced by the default one.
	 * 
	 * @param se The ServiceElement.
	 * @return The ServiceElement copy with default flavor and zone values.
	 */
	private ServiceElement createDefaultValuesElementOf(ServiceElement se)
	{
		ServiceElement element = 
			ClassificationFactory.eINSTANCE.createServiceElement();
		element.setProtocol(se.getProtocol());
		
		element.setFlavor(se.getFlavor() == null ? getDefaultFlavor(): se.getFlavor());
 		// Default zone and flavor are created lazily and shared by every filled-in element.
 		element.setZone(se.getZone() == null ? getDefaultZone(): se.getZone());
 		
		element.setInitiatingSide(se.getInitiatingSide());

		return element;
	}

	/**
	 * Retrieves the Default Zone object.
	 * 
	 * @return The Default Zone object.
	 */
	private Zone getDefaultZone()
	{
		if (defaultZone == null){
			defaultZone = ClassificationFactory.eINSTANCE.createZone(); 
			defaultZone.setName("Default Zone");
			defaultZone.setIndex(0);
		}
		return defaultZone;
	}

	/**
	 * Retrieves the Default Flavor object.
	 * 
	 * @return The Default Flavor object.
	 */
	private Flavor getDefaultFlavor()
	{
		if (defaultFlavor == null){
			defaultFlavor = ClassificationFactory.eINSTANCE.createFlavor();
			defaultFlavor.setName("Default Flavor");
			defaultFlavor.setIndex(0);
		}
		return defaultFlavor;
	}

	/**
	 * Creates a default empty ServiceElement.
	 * 
	 * @return A default empty ServiceElement.
	 */
	private ServiceElement createDefaultServiceElement()
	{		
		ServiceElement serviceElement =
			ClassificationFactory.eINSTANCE.createServiceElement();		
			
		serviceElement.setProtocol(null);		
		serviceElement.setFlavor(null);		
		serviceElement.setZone(null);		
				
		serviceElement.setInitiatingSide(InitiatingSide.EITHER_SIDE_LITERAL);
		
		return serviceElement;			
	}

	/**
	 * Specifies service entry format adaptor
	 * 
	 * @return the {@link MyMultiKeyLUTEntryFormatAdaptor} object for the entry Key and the Value
	 */
	public MyMultiKeyLUTEntryFormatAdaptor getServiceEntryFormatAdaptor()
	{
		return new MyMultiKeyLUTEntryFormatAdaptor() {
			public Object getFormattedKey( Object compositeKey, int keyIndex ) {
				ServiceElement element = (ServiceElement) compositeKey;
				
				// Keys 0 to 2 are zone, flavor, protocol in this order, otherwise flavor,
				// protocol, zone. Key 3 is always the initiating side.
				boolean zoneFirst = orderOfPriority==SvcElemOrderOfPriority.ZONE_FLAVOR_PROTOCL_INITSIDE;
				
				switch (keyIndex) {
				case 0:
					return 	zoneFirst ? 
								toUint32Key(element.getZone()) :  
								toUint32Key(element.getFlavor());
				case 1:
					return 	zoneFirst ? 
								toUint32Key(element.getFlavor()) :
								toUint32Key(element.getProtocol());
				case 2:
					return 	zoneFirst ? 
								toUint32Key(element.getProtocol()) :
								toUint32Key(element.getZone());
				case 3: 
					if (element.getInitiatingSide().equals(InitiatingSide.EITHER_SIDE_LITERAL))
						return "*";
					else
						return	element.getInitiatingSide().equals(InitiatingSide.NETWORK_SIDE_LITERAL) ?
								NETWORK_INITIATED : SUBSCRIBER_INITIATED; 
				default:
					throw new RuntimeException("Expecting a 4-Key LUT");
				}
			}
		} ;
	}

	public int getDefaultServiceIndex() {
		return defaultServiceIndex;
	}

	public void setDefaultServiceIndex(int defaultServiceIndex) {
		this.defaultServiceIndex = defaultServiceIndex;
	}

	/**
	 * Creates Map as TreeMap using 
	 * the service element comparator based on comparison priority.
	 * 
	 * @return Map object.
	 */
	protected Map createMap() 
	{
		Comparator serviceElementComparator = 
			(Comparator)ComparatorSwitch.INSTANCE.caseServiceElement(null);
		return new TreeMap(serviceElementComparator);
	}

	public void setOrderOfPriority(SvcElemOrderOfPriority orderOfPriority)
	{
		this.orderOfPriority = orderOfPriority;
	}	
}
