/*
 * Builds protocol model objects for one configuration: protocol elements defined by a port range,
 * an IP protocol and a signature, and protocols that each wrap a single element. TCP, UDP and the
 * generic signatures are looked up in the configuration's lists on first use and cached in fields.
 * A lookup that returns null is not cached and is retried on the next call.
 * isSignatureBasedProtocol compares elements' signatures by identity with the cached generic
 * signature. A static method writes the protocol, IP protocol and signature lists into one file
 * resource.
 */
package com.cisco.scasbb.backend.classification.mng;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.IPProtocol;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.util.ClassificationResourceFactoryImpl;
import com.lorsaza.apps.framework.commons.PortRange;

import java.io.IOException;
import java.util.Iterator;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Convenience utility for protocols. 
 */
public class ProtocolsManager {

	/**
	 * Index under which the IPv6 generic signature is looked up in the signature list.
	 */
	private static final int GENERIC_SIGNATURE_INDEX_IPV6 = 16973824;

	/**
	 * Index under which the generic signature is looked up in the signature list.
	 */
	private static final int GENERIC_SIGNATURE_INDEX = 16777216;

	private final ClassificationFactory cFactory = ClassificationPackage.eINSTANCE
			.getClassificationFactory();

	/**
	 * Set on the first successful getTcp call; the lists read later are not consulted again once
	 * it is set.
	 */
	private IPProtocol tcp;

	private IPProtocol udp;

	private Signature genericSignature;

	private final ClassificationConfiguration classCfg;
	private Signature genericIPV6Signature;

	/**
	 * The path is turned into a file URI, and the three lists go into one resource in this order.
	 * save uses default options, and an IOException reaches the caller.
	 */
	public static void saveProtocolList(ClassificationConfiguration classCfg, String filename) throws IOException{
		URI fileURI = URI.createFileURI(filename);
		Resource resource = new ClassificationResourceFactoryImpl().createResource(fileURI);
		resource.getContents().add(classCfg.getProtocolList());
		resource.getContents().add(classCfg.getIpProtocolList());
		resource.getContents().add(classCfg.getSignatureList());
		resource.save(null);
	}

	public ProtocolsManager(ClassificationConfiguration classCfg) {
		this.classCfg = classCfg;
	}

	public ProtocolElement createProtocolElement() {
		return cFactory.createProtocolElement();
	}

	public Protocol createProtocol() {
		return cFactory.createProtocol();
	}

	public ProtocolElement createPortBaseElement(PortRange range) {
		ProtocolElement element = cFactory.createProtocolElement();
		element.setPortRange(range);
		element.setIpProtocol(null); //unspecified IP protocol, any
		// The port-based element combines the port range with the generic signature rather than a
		// specific one.
		element.setSignature(getGenericSignature());
		return element;
	}

	public ProtocolElement createTCPPortBaseElement(PortRange range) {
		ProtocolElement element = cFactory.createProtocolElement();
		element.setPortRange(range);
		element.setIpProtocol(getTcp());
		element.setSignature(getGenericSignature());
		return element;
	}

	/**
	 * Requires an entry at the IPv6 index in the signature list. The name is written onto that
	 * shared list entry on every call, so everything using that signature sees the change.
	 */
	public ProtocolElement createTCPPortBaseElementIPV6(PortRange range) {
		ProtocolElement element = cFactory.createProtocolElement();
		element.setPortRange(range);
		element.setIpProtocol(getTcp());
		Signature signature = getGenericSignatureIPV6();
		signature.setName("Generic-IPV6"); 
		element.setSignature(signature);
		return element;
	}
	
	/**
	 * Cached like the other lookups; a missing entry yields null and the lookup is repeated on the
	 * next call.
	 */
	private Signature getGenericSignatureIPV6() {
		if(genericIPV6Signature == null){
			genericIPV6Signature = (Signature) classCfg.getSignatureList().findByIndex(GENERIC_SIGNATURE_INDEX_IPV6);
		}
		return genericIPV6Signature;
	}
	public ProtocolElement createUDPPortBaseElement(PortRange range) {
		ProtocolElement element = cFactory.createProtocolElement();
		element.setPortRange(range);
		element.setIpProtocol(getUdp());
		element.setSignature(getGenericSignature());
		return element;
	}
	/**
	 * UDP counterpart of the TCP IPv6 element, with the same rename of the shared IPv6 signature.
	 */
	public ProtocolElement createUDPPortBaseElementIPV6(PortRange range) {
		ProtocolElement element = cFactory.createProtocolElement();
		element.setPortRange(range);
		element.setIpProtocol(getUdp());
		Signature signature = getGenericSignatureIPV6();
		signature.setName("Generic-IPV6");
		element.setSignature(signature);
		return element;
	}

	/**
	 * Only the signature is set; the port range and IP protocol keep the values the factory gives
	 * a new element.
	 */
	public ProtocolElement createSignatureBaseElement(Signature signature) {
		ProtocolElement element = cFactory.createProtocolElement();
		element.setSignature(signature);
		return element;
	}

	/**
	 * Wraps one element from createPortBaseElement in a new protocol, so the IP protocol stays
	 * unset.
	 */
	public Protocol createPortBaseProtocol(PortRange range) {
		Protocol protocol = cFactory.createProtocol();
		ProtocolElement element = createPortBaseElement(range);
		protocol.getProtocolElements().add(element);
		return protocol;
	}

	public Protocol createTCPPortBaseProtocol(PortRange range) {
		Protocol protocol = cFactory.createProtocol();
		ProtocolElement element = createTCPPortBaseElement(range);
		protocol.getProtocolElements().add(element);
		return protocol;
	}
	

	public Protocol createUDPPortBaseProtocol(PortRange range) {
		Protocol protocol = cFactory.createProtocol();
		ProtocolElement element = createUDPPortBaseElement(range);
		protocol.getProtocolElements().add(element);
		return protocol;
	}
	

	public Protocol createSignatureBaseProtocol(Signature signature) {
		Protocol protocol = cFactory.createProtocol();
		assignSignatureToProtocol(signature, protocol);
		return protocol;
	}
	/**
	 * Adds a protocol element based on the signature parameter to the protocol.
	 */
	public void assignSignatureToProtocol(Signature signature, Protocol protocol){
		ProtocolElement element= createSignatureBaseElement(signature);
		protocol.getProtocolElements().add(element);
	}

	/**
	 * Looked up by the exact name TCP in the configuration's IP protocol list.
	 */
	public IPProtocol getTcp() {
		if (tcp == null) {
			tcp = (IPProtocol) classCfg.getIpProtocolList()
					.findByName("TCP");
		}
		return tcp;
	}

	public IPProtocol getUdp() {
		if (udp == null) {
			udp = (IPProtocol) classCfg.getIpProtocolList()
					.findByName("UDP");
		}
		return udp;
	}
	
	public Signature getGenericSignature() {
		if (genericSignature == null) {
			genericSignature = (Signature) classCfg.getSignatureList().findByIndex(GENERIC_SIGNATURE_INDEX);
		}
		return genericSignature;
	}


	/**
	 * Returns true if any element has a signature that is not null and not the identical generic
	 * signature object. Example: a protocol from createTCPPortBaseProtocol gives false, and an
	 * empty protocol also gives false. An element from the IPv6 methods counts as signature-based
	 * unless its signature is that very same object.
	 */
	public boolean isSignatureBasedProtocol(Protocol p) {
		Signature genericSignature = getGenericSignature();
		for(Iterator iter = p.getProtocolElements().iterator();iter.hasNext();){
			ProtocolElement element = (ProtocolElement) iter.next();
			if(element.getSignature() != null && element.getSignature() != genericSignature){
				return true;
			}
		}
		return false;
	}

}
