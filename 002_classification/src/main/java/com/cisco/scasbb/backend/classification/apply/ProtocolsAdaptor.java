package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.IPProtocol;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.util.ComparatorSwitch;
import com.cisco.scasbb.backend.classification.util.Partition;
import com.cisco.scasbb.backend.classification.util.PartitionAdapterFactory;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.PortRange;
import com.lorsaza.apps.framework.newapply.FormatAdaptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * This class prepares the List of all signatures-based protocols 
 * of the classification policy for applying.
 */
public class ProtocolsAdaptor {
	
	/**
	 * Protocol index given to the synthesized catch-all protocol when no existing element already
	 * matches the all-null key.
	 */
	private static final int DEFAULT_PROTOCOL_INDEX = 9999;
	
	/**
	 * @uml.property  name="configuration"
	 * @uml.associationEnd  
	 */
	private ClassificationConfiguration configuration;
	
	/**
	 * @uml.property  name="protocols"
	 */
	List protocols;

	/**
	 * @uml.property  name="tCP"
	 * @uml.associationEnd  
	 */
	final IPProtocol TCP;
	/**
	 * @uml.property  name="uDP"
	 * @uml.associationEnd  
	 */
	final IPProtocol UDP;
	/**
	 * @uml.property  name="genericSignature"
	 * @uml.associationEnd  
	 */
	final Signature genericSignature;
	/**
	 * @uml.property  name="genericDownload"
	 * @uml.associationEnd  
	 */
	final Signature genericDownload;
	
	private Signature uniGenericDownloadServerRes;
	private Signature uniGenericDownloadClientReq;
	private Signature uniGenericServerRes;
	private Signature uniGenericClientReq;
	
	protected ProtocolsAdaptor(ClassificationConfiguration configuration)
	{
		this.configuration = configuration;
		TCP = (IPProtocol)configuration.getIpProtocolList().findByName("TCP");
		UDP = (IPProtocol)configuration.getIpProtocolList().findByName("UDP");
		// These lookups run once. Later checks compare against genericSignature and TCP with ==,
		// so they must be the very instances held by the configuration.
		genericSignature = findSignatureByName(configuration, "Generic");
		genericDownload = findSignatureByIndex(configuration, 0x01010000);
		uniGenericDownloadServerRes = findSignatureByIndex(configuration, 0x01010200);
		uniGenericDownloadClientReq = findSignatureByIndex(configuration, 0x01010100);
		uniGenericServerRes = findSignatureByIndex(configuration, 0x01000200);
		uniGenericClientReq = findSignatureByIndex(configuration, 0x01000100);

	}
	
	/**
	 * Finds a Signature object by its name.
	 * 
	 * @param configuration The ClassificationConfiguration root object.
	 * @param sigName Signature name.
	 * @return The Signature object.
	 */
	private Signature findSignatureByName(ClassificationConfiguration configuration, String sigName)
	{
		return (Signature)configuration.getSignatureList().findByName(sigName);
	}
	
	/**
	 * Finds a Signature object by its index.
	 * 
	 * @param configuration The ClassificationConfiguration root object.
	 * @param sigIdx Signature index.
	 * @return The Signature object.
	 */
	private Signature findSignatureByIndex(ClassificationConfiguration configuration, int sigIdx)
	{
		return (Signature)configuration.getSignatureList().findByIndex(sigIdx);
	}
	
	/**
	 * Retrieves the list of all protocols referenced from 
	 *  the Service list.
	 * 
	 * @return The list of Protocol objects
	 */
	public List getServiceRefsProtocols()
	{
		// The result is computed once and cached, so later changes to the service list are not
		// reflected.
		if (protocols != null)
			return protocols;
		
		// use Set for unique result and then convert to list 
		HashSet protocolSet = new HashSet();
		// get all Protocol objects under the ServiceList 
		//  protocols can be duplicated for each ServiceElement 
		TreeIterator iter = EcoreUtil.getAllContents(configuration.getServiceList().getServices());
		// Walks every descendant of the service list, not just direct children. An element with no
		// protocol adds null to the set.
		while (iter.hasNext())
		{
			Object obj = iter.next();
			if (obj instanceof ServiceElement)
				protocolSet.add( ((ServiceElement)obj).getProtocol());
		}
		protocols = new ArrayList(protocolSet);
		// Read-only because the same cached list is handed to every caller.
		protocols = Collections.unmodifiableList(protocols);
		return protocols;
	}
	
	/**
	 * Compiles Protocols list - replaces protocol elements 
	 * with arbitrary port range with a list of  protocol elements 
	 * with ranges represented by following port numbers prefixes:
	 * 65535 (all binary ones) -- [1]
	 * 65534 - 65535 (the last bit is zero)
	 * 65532 - 65535 (the last two bits are zeros)
	 * 65528 - 65535 (the last three bits are zeros)
	 * etc
	 * [1] 65535 can be replaced by a lowest prefix (e.g., 65534)
	 * 
	 * @param elementToProtocolId Protocol elements map. 
	 * @return Compiled protocols map.
	 */
	private Map convertPortRangesToBinaryPrefixRanges(Map elementToProtocolId)
	{
		Map compiledMap = createMap();
		
		Iterator iter = elementToProtocolId.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();

			ProtocolElement element = (ProtocolElement)entry.getKey();
			Object protocol = entry.getValue();

			// Elements without a port range need no splitting and are kept as they are.
			if (element.getPortRange() == null)
			{
				compiledMap.put(element, protocol);
				continue;
			}			

			List ipRanges = element.getPortRange().toIPRanges();
			Iterator iter2 = ipRanges.iterator();
			while(iter2.hasNext())
			{
				IPRange ipRange = (IPRange)iter2.next();
				ProtocolElement subRangeElement = 
					(ProtocolElement)EcoreUtil.copy(element);
				subRangeElement.setPortRange(createPortRange(ipRange));
				// Keys are matched by the map's comparator. A sub-range equal to an existing key
				// replaces that key's value.
				compiledMap.put(subRangeElement, protocol);
			}
		}
		return compiledMap;
	}

	/**
	 * Converts the IPRange object into PortRange object.
	 * 
	 * @param ipRange The IPRange.
	 * @return The PortRange.
	 */
	private PortRange createPortRange(IPRange ipRange)
	{
		return new PortRange(ipRange.getMinIpAddr(), ipRange.getMaxIpAddr());
	}
	
	/**
	 * Retrieves Map of protocol elements to protocol id's 
	 * that contains only entries with protocols referenced 
	 * from ServiceList.
	 * 
	 * @return Compiled protocol elements map.
	 */
	public Map getServiceRefProtocolsAsMap()
	{
		Map protocolElementMap = getProtocolsAsMap();
		
		// Splitting runs before removal. Each split copy keeps its protocol as value, so removal
		// treats all copies of one element alike.
		protocolElementMap = convertPortRangesToBinaryPrefixRanges(protocolElementMap);
		
		// remove all protocols not referenced in ServiceList
		removeUnrefProtocols(protocolElementMap, getServiceRefsProtocols());
		
		// The default is added after removeUnrefProtocols. Its synthesized protocol is referenced
		// by no service and would otherwise be removed.
		ProtocolElement defaultProtocolElement = createDefaultProtocolElement();
		// containsKey uses the comparator. An existing element that compares equal to the all-null
		// key keeps its own protocol.
		if (!protocolElementMap.containsKey(defaultProtocolElement))
		{
			Protocol defaultProtocol = 
				ClassificationFactory.eINSTANCE.createProtocol();
			defaultProtocol.setIndex(DEFAULT_PROTOCOL_INDEX);
			defaultProtocol.setName("Default Protocol");
			protocolElementMap.put(defaultProtocolElement, defaultProtocol);
		}
		return protocolElementMap;
	}
	
	/**
	 * Retrieves Map of protocol elements to protocol id's. 
	 * The returned Map is compiled - it doesn't 
	 * contain the duplicated elements, the wildcard elements 
	 * (elements with empty IPProtocol) are replaced with 
	 * the specific elements (with TCP and UDP IPProtocol). 
	 * 
	 * Additionally, more Signature specific entries are added for 
	 * each Port-based entry.
	 * 
	 * @return Compiled protocol elements map.
	 */
	public Map getProtocolsAsMap()
	{
		ProtocolList protocolList = configuration.getProtocolList();
		// protocols list is sorted by the partition and then inverted to Map 
		// which prevents from adding elements with duplicated key
		Partition protocolsPartition = 
			(Partition)PartitionAdapterFactory.INSTANCE.adapt(protocolList, Partition.class);
		
		Map protocolElementMap = createMap();
		// Loading into the comparator-ordered map collapses keys that compare equal, and the last
		// value put wins.
		protocolElementMap.putAll( protocolsPartition.getInversedMapping(protocolList) );
		
		// Wildcards must be resolved first so that the TCP check in
		// addGenericSignaturesForPortBased sees the TCP copies.
		protocolElementMap = replaceWildCardWithTcpNUdp(protocolElementMap);
		protocolElementMap = addGenericSignaturesForPortBased(protocolElementMap);
		
		return protocolElementMap;
	}
	
	/**
	 * Removes from the Map of protocol elements the protocol elements
	 * and the corresponding Protocol objects that are not referenced 
	 * from anywhere.
	 * 
	 * @param protocolElementMap The Map of protocol elements. 
	 * @param serviceRefsProtocols The List of the referenced Protocols.
	 */
	protected void removeUnrefProtocols(Map protocolElementMap, List serviceRefsProtocols)
	{
		// use Set for optimal search performance
		Set refSet = new HashSet(serviceRefsProtocols);
		
		removeUnrefProtocols(protocolElementMap, refSet);
	}
	
	/**
	 * Removes from the Map of protocol elements the protocol elements
	 * and the corresponding Protocol objects that are not referenced 
	 * from anywhere.
	 * 
	 * @param protocolElementMap The Map of protocol elements. 
	 * @param serviceRefsProtocols The Set of the referenced Protocols.
	 */
	protected void removeUnrefProtocols(Map protocolElementMap, Set serviceRefsProtocols)
	{
		Iterator iter = protocolElementMap.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			// Matching uses the Protocol's equals and hashCode. An entry whose protocol is not in
			// the set is dropped.
			if (!serviceRefsProtocols.contains(entry.getValue()))
				iter.remove();
		}
	}
	
	/**
	 * Replaces each protocol element with wildcard IPProtocol value 
	 * with the corresponding elements with the TCP or UDP value. 
	 * If element with the TCP | UDP IPProtocol value already 
	 * exists, it is not added. 
	 * 
	 * @param protocolElementMap The map with protocol elements.
	 * @return Map containing protocol elements without the wildcard.
	 */
	protected Map replaceWildCardWithTcpNUdp(Map protocolElementMap)
	{
		Map compiledMap = createMap();
		
		Iterator iter = protocolElementMap.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();

			ProtocolElement element = (ProtocolElement)entry.getKey();
			Object protocol = entry.getValue();
			
			// Only port-based wildcards are split. Elements without a port range keep a null
			// IPProtocol, which the key formatter accepts; a port range with a null IPProtocol
			// makes it throw.
			if (element.getIpProtocol() != null || element.getPortRange() == null)
			{
				compiledMap.put(element, protocol);
				continue;
			}			
				
			// Each copy is added only when no equal key is present yet. A wildcard thus yields at
			// most one TCP and one UDP entry.
			addElementWithIpProtocolSpecified(compiledMap, element, protocol, TCP);
			addElementWithIpProtocolSpecified(compiledMap, element, protocol, UDP);
			
		}
		return compiledMap;
	}
	
	private void addElementWithIpProtocolSpecified(Map compiledMap, ProtocolElement element,
			Object protocol, IPProtocol ipProtocol)
	{
		ProtocolElement tcpElement = copyAndSetIpProtocol(element, ipProtocol);
		if (!compiledMap.containsKey(tcpElement))
			compiledMap.put(tcpElement, protocol);
	}
	
	private ProtocolElement copyAndSetIpProtocol(ProtocolElement element, IPProtocol ipProtocol)
	{
		ProtocolElement tcpElement = (ProtocolElement)EcoreUtil.copy(element);
		tcpElement.setIpProtocol(ipProtocol);
		return tcpElement;
	}

	/**
	 * Adds generic signatures elements for each port-based element 
	 * 
	 * @param protocolElementMap The map containing the protocol elements.
	 * @return The updated map containing the protocol elements.
	 */
	protected Map addGenericSignaturesForPortBased(Map protocolElementMap)
	{
		Map compiledMap = createMap();
		
		Iterator iter = protocolElementMap.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();

			ProtocolElement element = (ProtocolElement)entry.getKey();
			Protocol protocol = (Protocol)entry.getValue();
			
			// == identity test. Only elements whose signature is absent or is the configured
			// Generic instance get the extra signature copies.
			if (element.getPortRange() != null && (element.getSignature() == null || element.getSignature() == genericSignature))
			{
				addPortBasedElementWithSignature(compiledMap, element, protocol, genericDownload);				
				// Only TCP elements get the four further signature copies. UDP elements get just
				// the genericDownload copy.
				if(element.getIpProtocol() == TCP){
					addPortBasedElementWithSignature(compiledMap, element, protocol, uniGenericClientReq);
					addPortBasedElementWithSignature(compiledMap, element, protocol, uniGenericServerRes);
					addPortBasedElementWithSignature(compiledMap, element, protocol, uniGenericDownloadClientReq);
					addPortBasedElementWithSignature(compiledMap, element, protocol, uniGenericDownloadServerRes);				
				}

			}
			// The original is put unconditionally after its copies, so it always stays and
			// overrides any equal key already present.
			compiledMap.put(element, protocol);
		}
		return compiledMap;
	}

	
	/**
	 * A copy never replaces an existing entry; an element already carrying that signature keeps
	 * its own protocol.
	 */
	protected void addPortBasedElementWithSignature(Map protocolElementMap,
			ProtocolElement element, Protocol protocol, Signature signature)
	{
		ProtocolElement portBasedElement = copyElementAndSetSignature(element, signature);
		if (!protocolElementMap.containsKey(portBasedElement))
			protocolElementMap.put(portBasedElement, protocol);		
	}

	
	private ProtocolElement copyElementAndSetSignature(ProtocolElement element, Signature signature)
	{
		ProtocolElement portBasedElement = (ProtocolElement)EcoreUtil.copy(element);
		portBasedElement.setSignature(signature);
		return portBasedElement;
	}
	
	private ProtocolElement createDefaultProtocolElement()
	{
		ProtocolElement protocolElement = 
			ClassificationFactory.eINSTANCE.createProtocolElement();
		// All three fields null makes this the catch-all key: key 1 becomes a zero-length prefix.
		protocolElement.setSignature(null);
		protocolElement.setPortRange(null);		
		protocolElement.setIpProtocol(null);
		return protocolElement;
	}

	/**
	 * Creates Map as TreeMap using 
	 * the protocol elements comparator based on comparison priority.
	 * 
	 * @return Map object.
	 */
	protected Map createMap() 
	{
		Comparator protocolElementComparator = 
			(Comparator)ComparatorSwitch.INSTANCE.caseProtocolElement(null);
		return new TreeMap(protocolElementComparator);
	}

	/**
	 * Specifies Protocol Entry Format Adaptor
	 * 
	 * @return the {@link FormatAdaptor} object for the entry Key and the Value
	 */	
	public FormatAdaptor getProtocolEntryFormatAdaptor() {
		return new
			MyMultiKeyLUTEntryFormatAdaptor()
											   {
													public Object getFormattedValue(Map.Entry entry) {
														ProtocolElement pe = (ProtocolElement)entry.getKey(); 
														Protocol protocol = (Protocol)entry.getValue();
														// index to be 32 bit value -- the most significant bit 
														// indicates that the Port range is not specified
														long idx = protocol.getIndex();
														// Sets bit 31 when there is no port range. Example:
														// index 5 gives 5 | 2147483648 = 2147483653, and the
														// default 9999 gives 2147493647. Indexes must stay
														// below 2^31, or they collide with this flag.
														idx |= (pe.getPortRange() == null) ? 2147483648L  : 0L;
														return new Long(idx);	
													}
											   
										           public Object getFormattedKey(Object compositeKey, int keyIndex)
										           {
														 ProtocolElement element = (ProtocolElement)compositeKey;
														 switch (keyIndex)
														 {
														 case 0:
															 return toUint32Key(element.getSignature());
														 case 1:
														 {
															PortRange portRange = element.getPortRange();
															IPProtocol ipProtocol = element.getIpProtocol(); 
												
															// Neither part specified: a 32-wide prefix with mask
															// 0 matches every protocol/port pair.
															if (portRange == null && ipProtocol == null)
																return toFixedLengthStringPrefix(0L, 32, 0, 2);
															// Maps from getProtocolsAsMap never reach this
															// branch, since port-based wildcards were replaced
															// by TCP and UDP copies.
															if (portRange != null && ipProtocol == null)
																throw new RuntimeException("IPProtocol must be specified when Port Range is not null. Port Range = "+portRange);
																														
															String portKey = getPortRangePrefixKey(portRange);
															// The IP protocol part is fully masked (16 of 16)
															// and precedes the port part, giving 32 in total
															// like the wildcard key.
															String ipProtocolKey = toFixedLengthStringPrefix(ipProtocol.getIndex(), 16, 16, 2);
															return ipProtocolKey+portKey;
														 }
														 default:
															throw new RuntimeException("Expecting a 2-Key LUT");
														 }
											           }	
											           
											           private String getPortRangePrefixKey(PortRange portRange)
											           {
												  			// A null range is treated as all 65536 ports. Its
												  			// size 0xFFFF yields mask 0.
												  			long minPort = (portRange==null) ? 0 : portRange.getMinPort();  
												  			long rangeSize = (portRange==null) ? 0xFFFF : portRange.getRangeSize();
												  			// The count of trailing zeros of (all ones − size)
												  			// is the number of free low bits. Size 7: ...FFF8
												  			// has 3 trailing zeros, so mask 13. Size 0xFFFF: 16
												  			// zeros, so mask 0. The prefix covers the range
												  			// exactly only when size is 2^k − 1.
												  			int mask = 16 - numberOfTrailingZeros(0xFFFFFFFFFFFFFFFFL - rangeSize);  
												  			return toFixedLengthStringPrefix(minPort, 16, mask, 2);
											           }

										           	// counts the trailing zero bits by halving the searched width
										           	public int numberOfTrailingZeros(long i) {
												        int n;
												        int x;
												        if (i == 0) return 64;
												        n = 63;
												        int y;
												        // If the low 32 bits are all zero, the search
												        // continues in the high half.
												        y = (int)i;           if (y != 0) { n = n -32; x = y;} else x = (int)(i>>>32);
												        y = x <<16;           if (y != 0) { n = n -16; x = y;} 
												        y = x <<8;            if (y != 0) { n = n - 8; x = y;} 
												        y = x <<4;            if (y != 0) { n = n - 4; x = y;} 
												        y = x <<2;            if (y != 0) { n = n - 2; x = y;} 
												        // Accounts for the last remaining bit, which the
												        // halving steps leave unchecked.
												        return n - ((x << 1) >>> 31);
												    }
										} ;
	}	

}
