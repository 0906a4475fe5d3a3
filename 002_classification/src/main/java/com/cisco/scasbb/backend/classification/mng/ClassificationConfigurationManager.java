/*
 * Creates, loads, saves and copies classification configurations as EMF models, keeping protocol
 * and signature changes as delta containers measured against bundled default lists. Saving calls
 * prepareToSave to fill the delta containers, serializes through a resource, moves the
 * signatureList block ahead of protocolList in the XML text, then empties the containers. Loading
 * parses the XML in a resource set that also holds a "signatures#" resource with any addendum
 * signatures. updateSignatureList and then updateProtocolList rebuild the lists from defaults and
 * reapply the stored deltas. The renaming table and deleted-signature names are static caches
 * filled on first use.
 */
package com.cisco.scasbb.backend.classification.mng;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.IPProtocol;
import com.cisco.scasbb.backend.classification.IPProtocolList;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.impl.ProtocolListImpl;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;
import com.cisco.scasbb.backend.classification.util.ClassificationResourceFactoryImpl;
import com.cisco.scasbb.backend.classification.util.ClassificationResourceImpl;
import com.cisco.scasbb.backend.classification.util.CollectionDiff;
import com.cisco.scasbb.backend.classification.util.CollectionUtil;
import com.cisco.scasbb.backend.classification.util.Partition;
import com.cisco.scasbb.backend.classification.util.PartitionAdapterFactory;
import com.lorsaza.apps.framework.commons.PortRange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Mostly static helpers, with one shared instance used by save for prepareToSave.
 */
public class ClassificationConfigurationManager {
	private static final String HTTPS = "HTTPS";
	private static final ClassificationConfigurationManager SINGLETON = new ClassificationConfigurationManager();
	/**
	 * Filled once by getProtocolRenamingMap from protocol_renaming.txt; keys are old protocol
	 * names and values the new names.
	 */
	private static Properties protocolRenamingMap;
	/**
	 * Key set of deleted_signatures.txt, filled once by getDeletedSignatures.
	 */
	private static Set deletedSignatures;

	public static ClassificationConfigurationManager getInstance() {
		return SINGLETON;
	}

	/**
	 * Registers the classification resource factory for every extension ("*"), so the new
	 * configuration is owned by a resource even though only the configuration is returned.
	 */
	public static ClassificationConfiguration createAndInit() {
		ClassificationFactory cFactory = ClassificationPackage.eINSTANCE
				.getClassificationFactory();
		ClassificationConfiguration classCfg = cFactory
				.createClassificationConfiguration();
		ResourceSetImpl resourceSet = new ResourceSetImpl();
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap()
				.put("*", new ClassificationResourceFactoryImpl());
		URI classURI = URI.createURI("/"); // basically anything will work
		Resource classResource = resourceSet.createResource(classURI); // private (no need to set it in repository)
		classResource.getContents().add(classCfg);
		return classCfg;
	}

	/**
	 * cfg must have non-null protocol and signature lists, because prepareToSave and the clears at
	 * the end dereference both.
	 */
	public static void save(ClassificationConfiguration cfg,
			OutputStream out)
			throws IOException {
		
		getInstance().prepareToSave(cfg);
		
		ResourceSetImpl resourceSet = new ResourceSetImpl();
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap()
				.put("*", new ClassificationResourceFactoryImpl());
		URI classURI = URI.createURI("/");
		Resource classResource = resourceSet.createResource(classURI);
		classResource.getContents().add(cfg);
		HashMap options = new HashMap();
		// Leaves out the XML declaration, so the output begins at the root element.
		options.put("DECLARE_XML", Boolean.FALSE);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		classResource.save(bytes, options);
		bytes.flush();

		// Decoded with the platform default charset, matching the getBytes call used to write it.
		String xml = bytes.toString();

		
		// move signatureList so that it is written before protocolList
		String signatureListStr = "<signatureList";
		// Example: for
		// "<root><protocolList>P</protocolList><signatureList>S</signatureList></com.cisco.scasbb.backend...>"
		// the buffer becomes prefix, then the signature block up to the closing root tag, then the
		// protocol block, then the closing tag. This relies on protocolList appearing before
		// signatureList in the output.
		int signatureListIndex = xml.indexOf(signatureListStr);
		if (signatureListIndex != -1) {
			String endingXml = "</com.cisco.scasbb.backend";
			int endingXmlIndex = xml.indexOf(endingXml);
			if (endingXmlIndex != -1) {
				String protocolListXML = "<protocolList";
				int protocolListIndex = xml.indexOf(protocolListXML);
				StringBuffer buf = new StringBuffer();
				buf.append(xml.substring(0, protocolListIndex));
				buf.append(xml.substring(signatureListIndex, endingXmlIndex));
				buf.append(xml.substring(protocolListIndex, signatureListIndex));
				buf.append(xml.substring(endingXmlIndex));
				xml = buf.toString();
			}
		}
		
		out.write(xml.getBytes());
		// The containers are emptied but left set, so the in-memory configuration keeps its full
		// lists without the deltas written to the stream.
		cfg.getProtocolList().getAdditions().getProtocols().clear();
		cfg.getProtocolList().getDeletions().getProtocols().clear();
		cfg.getSignatureList().getAdditions().getSignatures().clear();
		cfg.getSignatureList().getDeletions().getSignatures().clear();
	}

	public static ClassificationConfiguration load(Reader reader)
			throws IOException {
		// Loads with no addendum signatures; because the list is empty rather than null,
		// SignatureRepository still receives it.
		return load(reader, Collections.EMPTY_LIST);
	}
	
	public static ClassificationConfiguration load(Reader reader, List addendums)
			throws IOException {

		
		// Stops the stream right after the root element closes, so nothing past the first complete
		// element is read from the reader. Trace for "<a><b/></a>": depth goes 1, 2, back to 1 at
		// "/>", 0 at "</", and the call after the final '>' returns -1.
		InputStream inStream = new InputStream() {
			// prev is the last character returned and level the current element depth.
			int prev = -1;
			int level = 0;
			public int read() throws IOException {
				// On the first call prev is -1, so reading always starts.
				if (level == 0 && prev == '>')
					return -1; //end of xml...
				
				int ch = reader.read();
				// A '<' followed by anything but '/' opens an element (+1); "</" and "/>" each
				// close one (-1).
				switch (prev) {
				case '/':
					level += ch == '>'?-1:0;
					break;
				case '<':
					level += ch == '/'?-1:1;
					break;
				}
				prev = ch;
				return ch;
			}
		};
		
		return load(inStream, addendums);
	}

	public static ClassificationConfiguration load(InputStream in,
			List addendums)
			throws IOException {
		// Reaching the factory through eINSTANCE runs the package's static initialization before
		// the resource parses.
		ClassificationPackage.eINSTANCE.getClassificationFactory();
		ResourceSetImpl resourceSet = new ResourceSetImpl();
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap()
				.put("*", new ClassificationResourceFactoryImpl());
		URI classURI = URI.createURI("/");
		Resource classResource = resourceSet.createResource(classURI);
		
		// Addendum signatures live in their own resource in the same resource set as the document
		// being loaded.
		URI siganturesURI = URI.createURI("signatures#");
		Resource sigResource = resourceSet.createResource(siganturesURI);
		SignatureList sigList = ClassificationFactory.eINSTANCE
				.createSignatureList();
		if (addendums != null)
			sigList.getSignatures().addAll(addendums);
		sigResource.getContents().add(sigList);
		
		if (addendums != null)
			SignatureRepository.setDssSignatures(addendums);
		
		HashMap options = new HashMap();
		options.put("DECLARE_XML", Boolean.FALSE);

		classResource.load(in, options);
		// The first root object is taken as the configuration; its deltas are not merged here but
		// by updateSignatureList and updateProtocolList.
		ClassificationConfiguration cfg = (ClassificationConfiguration) classResource
				.getContents().get(0);
		
		
		return cfg;
	}

	/**
	 * Applies the stored protocol deltas once, renaming the delta protocols first so that old
	 * names line up with the renamed defaults.
	 */
	private static void mergeProtocols(ClassificationConfiguration cfg) {
		ProtocolList pList = cfg.getProtocolList();
		
		if (pList.getAdditions() != null || pList.getDeletions() != null) {
			List additions = (pList.getAdditions() == null) ? Collections.EMPTY_LIST
					: pList.getAdditions().getProtocols();
			List deletions = (pList.getDeletions() == null) ? Collections.EMPTY_LIST
					: pList.getDeletions().getProtocols();

			applyNameChange(additions);
			applyNameChange(deletions);

			CollectionUtil.merge(pList.getProtocols(), deletions, additions);
			
			// Runs after the protocol merge, so signature deletions clear references in the merged
			// protocol elements.
			removeSignaturesAfterLoadingProtocols(cfg);
			
			if (pList.getAdditions() != null)
				pList.getAdditions().getProtocols().clear();
			if (pList.getDeletions() != null)
				pList.getDeletions().getProtocols().clear();

			// With both containers null, the guard above turns any later call into a no-op.
			pList.setAdditions(null);
			pList.setDeletions(null);
		}
	}

	/**
	 * Removes each signature listed in the signature deletions, after first clearing every
	 * protocol reference to it.
	 */
	private static void removeSignaturesAfterLoadingProtocols(
			ClassificationConfiguration cfg) {
		SignatureList sList = cfg.getSignatureList();
		List deletions = sList.getDeletions() == null ? Collections.EMPTY_LIST
				: sList.getDeletions().getSignatures();
		
		ProtocolList protocolList = cfg.getProtocolList();
		for (Iterator iter = deletions.iterator(); iter.hasNext();) {
			
			Signature sig = (Signature)iter.next();
			String sigName = sig.getName();
			// The deletion entry is matched to the list's own object by name, so that object is
			// the one cleared and removed.
			sig = (Signature)sList.findByName(sigName);
			
			// Must come before the removal below, because createHttpsSigBased looks up HTTPS in
			// the signature list and throws IllegalArgumentException if it is gone.
			if (sigName.equals(HTTPS))
				handleReferencesToHttps(cfg);
		
			ClassificationModelHelper.clearReferences(sig, protocolList);
			
			cfg.getSignatureList().getSignatures().remove(sig);
		}
	}

	/**
	 * Only additions are merged; deletions are passed as empty because
	 * removeSignaturesAfterLoadingProtocols applies them during mergeProtocols. The containers are
	 * not cleared here.
	 */
	private  static void mergeSignatures(ClassificationConfiguration cfg) {
		SignatureList sList = cfg.getSignatureList();
		boolean hasAdditions = sList.getAdditions() != null;
		boolean hasDeletions = sList.getDeletions() != null;
		if (hasAdditions | hasDeletions) {
			List additions = (sList.getAdditions() == null) ? Collections.EMPTY_LIST
					: sList.getAdditions().getSignatures();
			List deletions = Collections.EMPTY_LIST;

			CollectionUtil
					.merge(sList.getSignatures(), deletions, additions);

		}
	}
	
	/**
	 * Removes every signature named in deleted_signatures.txt, fixing HTTPS references first and
	 * then clearing its protocol references.
	 */
	protected static void applyRemovedSignaturesSupport(ClassificationConfiguration cfg) {
		Set deletedSignatures = getDeletedSignatures();
		SignatureList sigList = cfg.getSignatureList();
		ProtocolList protocolList = cfg.getProtocolList();
		for (Iterator iter = deletedSignatures.iterator(); iter.hasNext();) {
			String sigName = (String)iter.next();
			Signature sig = (Signature)sigList.findByName(sigName);
			if (sigName.equals(HTTPS))
				handleReferencesToHttps(cfg);
			
			//clear from protocolList
			ClassificationModelHelper.clearReferences(sig, protocolList);
			sigList.getSignatures().remove(sig);
		}
	}

	/**
	 * Compares all protocol elements against two templates, a TCP port 443 element and an HTTPS
	 * signature element. If there are signature elements and at most one port element, the first
	 * signature element becomes port 443 and the old port element is deleted. If there are several
	 * port elements, the one owned by protocol "https" is deleted. Any other combination changes
	 * nothing.
	 */
	private static void handleReferencesToHttps(ClassificationConfiguration cfg) {
		List protocolElements = getProtocolElements(cfg
				.getProtocolList());// flatten...
		ProtocolElement httpsPortBased = createHttpsPortBased(cfg);
		List httpsPortBasedElements = CollectionUtil.findByComparator(
				httpsPortBased, (Collection) protocolElements);
		ProtocolElement httpsSigBased = createHttpsSigBased(cfg);
		List httpsSigBasedElements = CollectionUtil.findByComparator(
				httpsSigBased, (Collection) protocolElements);

		if (httpsSigBasedElements.isEmpty() && httpsPortBasedElements.size() == 1) {
			// nothing to do here...
		}
		else if (!httpsSigBasedElements.isEmpty() && httpsPortBasedElements.size() < 2) {
			//convert to port based...
			convertToHttpsPortBased((ProtocolElement) httpsSigBasedElements.get(0),
					httpsPortBased);
			if (!httpsPortBasedElements.isEmpty())
				deleteProtocolElement((ProtocolElement) httpsPortBasedElements.get(0));
		}
		else if (httpsPortBasedElements.size() > 1) {
			//remove the port based element of the default "https" protocol
			ProtocolElement defaultHttpsPortBased = findDefaultHttpsPortBased(httpsPortBasedElements);
			if (defaultHttpsPortBased != null) 
				deleteProtocolElement(defaultHttpsPortBased);
		}
	}

	/**
	 * The loop does not stop at a match, so the last element owned by a protocol named "https" is
	 * returned, or null.
	 */
	private static ProtocolElement findDefaultHttpsPortBased(
			List httpsPortBasedElements) {
		ProtocolElement defaultHttpsPortBased = null;
		for (Iterator iter = httpsPortBasedElements.iterator(); iter.hasNext();) {
			ProtocolElement pe = (ProtocolElement) iter.next();
			if (((Protocol)pe.eContainer()).getName().equals("https")) {
				defaultHttpsPortBased = pe;
			}
		}
		return defaultHttpsPortBased;
	}

	private static void deleteProtocolElement(ProtocolElement pe) {
		Protocol protocol = (Protocol) pe.eContainer();
		protocol.getProtocolElements().remove(pe);
	}

	/**
	 * Rewrites the element in place, so it keeps its position inside its protocol.
	 */
	private static void convertToHttpsPortBased(
			ProtocolElement httpsSigBased, ProtocolElement httpsPortBased) {
		httpsSigBased.setIpProtocol(httpsPortBased.getIpProtocol());
		httpsSigBased.setSignature(httpsPortBased.getSignature());
		httpsSigBased.setPortRange(httpsPortBased.getPortRange());
	}

	private static ProtocolElement createHttpsSigBased(ClassificationConfiguration cfg) {
		return createSignatureBased(cfg, HTTPS);
	}

	private static ProtocolElement createSignatureBased(ClassificationConfiguration cfg, String signatureName) {
		Signature signature = (Signature)cfg.getSignatureList().findByName(signatureName);
		if (signature != null) {
			ProtocolsManager mng = new ProtocolsManager(cfg);
			ProtocolElement pe = mng.createSignatureBaseElement(signature);
			return pe;
		}
		// Thrown with the missing signature name when the configuration has no signature of that
		// name.
		throw new IllegalArgumentException(signatureName);
	}

	/**
	 * Copies the keys of the partition adapter's inverse mapping for the list into a new list.
	 */
	private static List getProtocolElements(ProtocolList pList) {
		Partition protocolsPartition = (Partition) PartitionAdapterFactory.INSTANCE
				.adapt(pList, Partition.class);

		Map inversedMapping = protocolsPartition.getInversedMapping(pList);
		List protocolElements = new ArrayList(inversedMapping.keySet());
		return protocolElements;
	}

	private static ProtocolElement createHttpsPortBased(ClassificationConfiguration cfg) {
		PortRange port443 = new PortRange(443L);
		ProtocolsManager mng = new ProtocolsManager(cfg);
		return mng.createTCPPortBaseElement(port443);
	}

	/**
	 * Renames protocols in place; names with no entry in the table are left as they are.
	 */
	protected static void applyNameChange(List protocols) {
		Properties protocolRenamingMap = getProtocolRenamingMap();
		for (Iterator iter = protocols.iterator(); iter.hasNext();) {
			Protocol p = (Protocol) iter.next();
			String newName = protocolRenamingMap.getProperty(p.getName());
			if (newName != null)
				p.setName(newName);
		}
	}

	/**
	 * Attaches the persistence adapter, refreshes the signatures through SignatureRepository, then
	 * builds and sets a fresh IP protocol list.
	 */
	public void initModel(ClassificationConfiguration configuration) {
		configuration.eAdapters().add(PersistanceClassificationAdapter.INSTANCE);
		SignatureRepository.updateSignatureList(configuration);
		initIPProtocolList(configuration);
	}
	
	/**
	 * The default protocols resolve their signature and IP protocol references against cfg's
	 * lists, so both should be set first, and updateSignatureList should run before this. Protocol
	 * deltas loaded from the file stay in place until mergeProtocols applies them.
	 */
	public static void updateProtocolList(ClassificationConfiguration cfg) {
		ProtocolList protocolList = loadDefaultProtocolList(cfg.getSignatureList(), cfg.getIpProtocolList());
		if (cfg.getProtocolList() == null)
			cfg.setProtocolList(ClassificationFactory.eINSTANCE.createProtocolList());
		cfg.getProtocolList().getProtocols().clear();
		cfg.getProtocolList().getProtocols().addAll(protocolList.getProtocols());
		
		addMappingFromOldToNewProtocolNames(
				(ProtocolListImpl) cfg.getProtocolList());
	
		mergeProtocols(cfg);

	}
	
	public static void updateSignatureList(ClassificationConfiguration cfg) {
		SignatureList signatureList = SignatureRepository.getDefaultSignatures();
		
		if (cfg.getSignatureList() == null) 
			cfg.setSignatureList(ClassificationFactory.eINSTANCE.createSignatureList());

		// Takes a snapshot of the default signatures so that the addAll iterates a list the
		// transfer itself cannot change.
		ArrayList list = new ArrayList(signatureList.getSignatures());
		cfg.getSignatureList().getSignatures().clear();
		cfg.getSignatureList().getSignatures().addAll(list);
	
		// Signature deletions stay in their container until updateProtocolList runs
		// mergeProtocols.
		mergeSignatures(cfg);
	}

	/**
	 * Registers the given lists as the collections for ProtocolElement's signature and ipProtocol
	 * references before parsing the bundled default protocols. This resource belongs to no
	 * resource set.
	 */
	public static ProtocolList loadDefaultProtocolList(SignatureList signatures, IPProtocolList ipProtocols) {
		URI protocolsURI = URI.createURI("protocols#");	//some dummy name here
		ClassificationResourceImpl resource = (ClassificationResourceImpl) new ClassificationResourceFactoryImpl().createResource(protocolsURI);
		resource.getERefToCollectionMap().put(ClassificationPackage.eINSTANCE.getProtocolElement_Signature(), signatures);
		resource.getERefToCollectionMap().put(ClassificationPackage.eINSTANCE.getProtocolElement_IpProtocol(),
				ipProtocols);
		
		// The resource is looked up relative to ProtocolsManager's package.
		InputStream protocolsIn = ProtocolsManager.class.getResourceAsStream("scasbb300.protocols");
		try {
			resource.load(protocolsIn
					, null);
		} catch (IOException e) {
			// The IOException is printed and rethrown unchecked; the finally block still closes
			// the stream.
			System.out.println(e.toString());
			throw new RuntimeException(e);
		} finally {
			SignatureRepository.closeQuietly(protocolsIn);
		}

		ProtocolListImpl pList = (ProtocolListImpl) resource.getContents().get(
				0);
		
		addMappingFromOldToNewProtocolNames(pList);
		
		return pList;
	}
	
	/**
	 * Builds a new HashMap copy of the table for each list, so lists never share the Properties
	 * object.
	 */
	private static void addMappingFromOldToNewProtocolNames(ProtocolListImpl protocolList) {
		Properties protocolRenamingMap = getProtocolRenamingMap();

		HashMap asHashMap = new HashMap();
		asHashMap.putAll(protocolRenamingMap);
		protocolList.setRenamingMap(asHashMap);
	}

	/**
	 * Loaded once from protocol_renaming.txt next to this class; a missing file or read error
	 * surfaces as a RuntimeException.
	 */
	protected static Properties getProtocolRenamingMap() {
		if (protocolRenamingMap != null)
			return protocolRenamingMap;
		protocolRenamingMap = new Properties();
		InputStream renamingIn = ClassificationConfigurationManager.class
				.getResourceAsStream("protocol_renaming.txt");
		try {
			protocolRenamingMap
					.load(renamingIn);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			SignatureRepository.closeQuietly(renamingIn);
		}
		return protocolRenamingMap;
	}
	
	/**
	 * Only the keys of deleted_signatures.txt are used; their values are ignored.
	 */
	protected static Set getDeletedSignatures() {
		if (deletedSignatures != null)
			return deletedSignatures;
		Properties props = new Properties();
		InputStream deletedIn = ClassificationConfigurationManager.class
				.getResourceAsStream("deleted_signatures.txt");
		try {
			props
					.load(deletedIn);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			SignatureRepository.closeQuietly(deletedIn);
		}
		deletedSignatures = props.keySet();
		return deletedSignatures;
	}

	/**
	 * Each key of ip-protocols.properties is the numeric index and its value the name. A
	 * non-numeric key makes parseInt throw NumberFormatException, and entries are added in the
	 * Properties hash order, not in file order.
	 */
	private void initIPProtocolList(ClassificationConfiguration configuration) {
		//1. load list
		Properties rawIPProtocols = new Properties();
		InputStream ipIn = SignatureRepository.class
				.getResourceAsStream("ip-protocols.properties");
		try {
			rawIPProtocols.load(ipIn);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			SignatureRepository.closeQuietly(ipIn);
		}
		ClassificationFactory cFactory = ClassificationFactory.eINSTANCE;
		
		//2. init list
		IPProtocolList ipList = cFactory.createIPProtocolList();
		List protocols = ipList.getProtocols();
		for (Iterator iter = rawIPProtocols.entrySet().iterator(); iter.hasNext();) {
			Map.Entry property = (Map.Entry) iter.next();
			IPProtocol protocol = cFactory.createIPProtocol();
			protocol.setName((String)property.getValue());
			protocol.setIndex(Integer.parseInt((String)property.getKey()));
			protocols.add(protocol);
		}
		configuration.setIpProtocolList(ipList);
		
	}

	/**
	 * Reloads the default signature XML on each call and merges cfg's signature additions into it.
	 * It then loads the default protocols against that merged list and diffs them with cfg's
	 * current protocols and signatures. Both lists get new addition and deletion containers each
	 * time.
	 */
	public void prepareToSave(ClassificationConfiguration cfg) {
		
		//merge current signature list with the new signature list and store the delta
		SignatureList loadSigListXML = SignatureRepository.loadSigListXML();
		List additions = (cfg.getSignatureList().getAdditions() == null) ? Collections.EMPTY_LIST
				: cfg.getSignatureList().getAdditions().getSignatures();
		List deletions = Collections.EMPTY_LIST;//Unsupported yet.
		CollectionUtil.merge(loadSigListXML.getSignatures(), deletions, additions);
		
		//create deltas between current loaded protocol list and the merged list
		ProtocolList protocolList = cfg.getProtocolList();
		ProtocolList defaultList = loadDefaultProtocolList(loadSigListXML, cfg.getIpProtocolList());
		// Added elements become the protocol additions and removed elements the deletions.
		CollectionDiff diff = CollectionUtil.diff(defaultList
				.getProtocols(), protocolList.getProtocols());
		
		ClassificationFactory cf = ClassificationFactory.eINSTANCE;
		protocolList.setDeletions(cf.createProtocolContainer());
		protocolList.setAdditions(cf.createProtocolContainer());
		
		protocolList.getAdditions().getProtocols().addAll(diff.getAddedElements());
		protocolList.getDeletions().getProtocols().addAll(diff.getRemovedElements());
		
		//store the signature deltas against the merged default list
		SignatureList signatureList = cfg.getSignatureList();
		CollectionDiff diff2 = CollectionUtil.diff(loadSigListXML.getSignatures(), signatureList.getSignatures());
		signatureList.setDeletions(cf.createSignatureContainer());
		signatureList.setAdditions(cf.createSignatureContainer());
		signatureList.getAdditions().getSignatures().addAll(diff2.getAddedElements());
		signatureList.getDeletions().getSignatures().addAll(diff2.getRemovedElements());
	}

	/**
	 * Picks addendum signatures from src with asymmetricDiffByName against the default XML, saves
	 * src as text, then loads that text with deep copies of the addendums so the result shares no
	 * signature objects with src. Saving also moves src into a new resource and empties its delta
	 * containers.
	 */
	public ClassificationConfiguration copy(ClassificationConfiguration src)
			throws IOException {
		SignatureList sigList = SignatureRepository.loadSigListXML();
		List addendums = CollectionUtil.asymmetricDiffByName(src.getSignatureList().getSignatures(), sigList.getSignatures());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		save(src, out);
		// Decoded with the default charset, the same one save used to encode.
		String text = new String(out.toByteArray());
		Collection addendumsCopy = EcoreUtil.copyAll(addendums);
		return load(new StringReader(text), new ArrayList(addendumsCopy));
	}

}
