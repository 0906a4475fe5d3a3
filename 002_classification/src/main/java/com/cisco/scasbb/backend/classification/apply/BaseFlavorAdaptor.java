/*
 * Builds a lookup map from a classification configuration's flavors for one flavor type, by
 * walking a tree that the TreeToMapAdaptor base turns into map entries. The tree runs from the
 * flavor list, through the flavors whose type code matches the adaptor's type, down to their
 * items. Each item key maps to the index of its enclosing flavor. Flavors that no service element
 * uses, either directly or as part of a composite flavor, are pruned along with their children. A
 * default entry with all key features null is added last. Subclasses say which features form the
 * key and read each key value, and setFlavorType must run before the map is built.
 */
package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorItem;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.IndexedObject;
import com.cisco.scasbb.backend.classification.RtspCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.SipCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.SmtpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.impl.FlavorImpl;
import com.lorsaza.apps.framework.commons.Filter;
import com.lorsaza.apps.framework.commons.FilteredIterator;
import com.lorsaza.apps.framework.newapply.TreeToMapAdaptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

public abstract class BaseFlavorAdaptor extends TreeToMapAdaptor {

	/**
	 * Keeps the family bits of a flavor type code by dropping its lowest four bits; the flavor
	 * filter uses it to accept the member types of a family.
	 */
	private static final int FLAVOR_FAMILY_MASK = 0xFFF0;

	private FlavorList flavorList;
	private int defaultFlavorId = 0;
	private FlavorType flavorType;

	/**
	 * Factory taken from the classification package singleton, used to create the placeholder item
	 * of the default entry.
	 */
	ClassificationFactory cFactory= ClassificationPackage.eINSTANCE.getClassificationFactory();
	
	/**
	 * Flavors that service elements use, filled once by the constructor and read by
	 * shouldIgnoreNodeAndChildren; a flavor can appear more than once, and lookup is a linear
	 * contains.
	 */
	ArrayList flavorsThatAreReferencedByServiceArray;

	protected BaseFlavorAdaptor(ClassificationConfiguration configuration)
	{
		this.flavorList = configuration.getFlavorList();
		// The reference list is built here from the services as they are at construction, so later
		// changes to services are not seen by this adaptor.
		initServiceReferenceMap(configuration.getServiceList().getServices());
	}
	
	/**
	 * Collects each flavor a service element points to, and for composite flavors also the
	 * sub-flavors their items point to: cookie, referer, URL and user agent for HTTP; host name
	 * and user agent for RTSP; destination and source domain for SIP; host name for SMTP. Elements
	 * without a flavor are skipped. Each item of a composite flavor is cast to the item class
	 * matching its type, so a composite flavor holding other items throws ClassCastException.
	 */
	private void initServiceReferenceMap(List services)
	{
		flavorsThatAreReferencedByServiceArray=new ArrayList();
		for(Iterator iterator=services.iterator();iterator.hasNext();)
		{
			Service ser=(Service) iterator.next();
			for(Iterator serviceElementsiterator=ser.getServiceElements().iterator();serviceElementsiterator.hasNext();)
			{
				ServiceElement elem=(ServiceElement) serviceElementsiterator.next();
				Flavor flavor=elem.getFlavor();
				if(flavor==null)
					continue;
				
				
				flavorsThatAreReferencedByServiceArray.add(flavor);
				
				if(flavor.getFlavorType()==FlavorType.HTTP_COMPOSITE_LITERAL)
				{
					
					for(Iterator iterator2=flavor.getFlavorItems().iterator();iterator2.hasNext();)
					{
						HttpCompositeFlavorItem httpCompositeFlavorItem=(HttpCompositeFlavorItem) iterator2.next();
						Flavor f=httpCompositeFlavorItem.getHttpCookie();
						if(f!=null)
						{
							flavorsThatAreReferencedByServiceArray.add(f);
						}
						f=httpCompositeFlavorItem.getHttpReferer();
						if(f!=null)
						{
							flavorsThatAreReferencedByServiceArray.add(f);

						}
						f=httpCompositeFlavorItem.getHttpUrl();
						if(f!=null)
						{
							flavorsThatAreReferencedByServiceArray.add(f);

						}
						f=httpCompositeFlavorItem.getHttpUserAgent();
						if(f!=null)
						{	
							flavorsThatAreReferencedByServiceArray.add(f);

						}
						
					}
				}
				else if(flavor.getFlavorType()==FlavorType.RTSP_COMPOSITE_LITERAL)
				{
					for(Iterator iterator2=flavor.getFlavorItems().iterator();iterator2.hasNext();)
					{
						RtspCompositeFlavorItem rtspCompositeFlavorItem=(RtspCompositeFlavorItem) iterator2.next();
						Flavor f=rtspCompositeFlavorItem.getRstpHostName();
						if(f!=null)
						{
							flavorsThatAreReferencedByServiceArray.add(f);

						}
						f=rtspCompositeFlavorItem.getRtspUserAgent();
						if(f!=null)
						{
							flavorsThatAreReferencedByServiceArray.add(f);

						}
					}
				}
				else if(flavor.getFlavorType()==FlavorType.SIP_COMPOSITE_LITERAL)
				{
					for(Iterator iterator2=flavor.getFlavorItems().iterator();iterator2.hasNext();)
					{
						SipCompositeFlavorItem sipCompositeFlavorItem=(SipCompositeFlavorItem) iterator2.next();
						Flavor f=sipCompositeFlavorItem.getSipDestinationDomain();
						if(f!=null)
						{
							flavorsThatAreReferencedByServiceArray.add(f);

						}
						f=sipCompositeFlavorItem.getSipSourceDomain();
						if(f!=null)
						{
							flavorsThatAreReferencedByServiceArray.add(f);

						}
					}
					
				}
				else if(flavor.getFlavorType()==FlavorType.SMTP_COMPOSITE_LITERAL)
				{
					for(Iterator iterator2=flavor.getFlavorItems().iterator();iterator2.hasNext();)
					{
						SmtpCompositeFlavorItem smtpCompositeFlavorItem=(SmtpCompositeFlavorItem) iterator2.next();
						Flavor f=smtpCompositeFlavorItem.getSmtpHostName();
						if(f!=null)
						{
							flavorsThatAreReferencedByServiceArray.add(f);
						}
					}
					
				}
			}
		}
	}

	public final FlavorList getFlavors() {
		return flavorList;
	}

	/**
	 * Descriptors for the key features of this adaptor's map; each gives a key class, a feature
	 * and a key position.
	 */
	protected abstract List getFlavorKeyDescriptors();

	/**
	 * Returns the value for one key position of an item; the format adaptor writes a null result
	 * as the wildcard '*'.
	 */
	protected abstract Object getKeyValueForObjectAndKeyIndex(EObject item, int keyIndex);

	/**
	 * Defines the tree shape: items are leaves with null children, a flavor yields its items, and
	 * the flavor list yields only the flavors the type filter accepts. A flavor with no items
	 * whose type literal is RTSP user agent, SMTP host name, SIP destination domain or SIP source
	 * domain yields instead the list FlavorImpl derives for that type, which requires the flavor
	 * to be a FlavorImpl. Any other object, including null, has no children.
	 */
	public List getChildren(Object parent) {
		if(parent instanceof FlavorItem) {
			return null;
		}
		else if(parent instanceof Flavor) {

			List l = ((Flavor)parent).getFlavorItems();

			if (l.size()==0) {
				if(((Flavor)parent).getFlavorType().getLiteral().equals(FlavorType.RTSP_USER_AGENT_LITERAL.getLiteral())){
					return ((FlavorImpl)parent).getUserAgents(FlavorType.RTSP_USER_AGENT_LITERAL);
				} else if(((Flavor)parent).getFlavorType().getLiteral().equals(FlavorType.SMTP_HOST_NAME_LITERAL.getLiteral())){
					return ((FlavorImpl)parent).getHostName(FlavorType.SMTP_HOST_NAME_LITERAL);
				} else if(((Flavor)parent).getFlavorType().getLiteral().equals(FlavorType.SIP_DESTINATION_DOMAIN_LITERAL.getLiteral())){
					return ((FlavorImpl)parent).getHostName(FlavorType.SIP_DESTINATION_DOMAIN_LITERAL);
				} else if(((Flavor)parent).getFlavorType().getLiteral().equals(FlavorType.SIP_SOURCE_DOMAIN_LITERAL.getLiteral())){
					return ((FlavorImpl)parent).getHostName(FlavorType.SIP_SOURCE_DOMAIN_LITERAL);
				}
			}return ((Flavor)parent).getFlavorItems();
		}
		else if(parent instanceof FlavorList) {

			// Relies on flavorType being set beforehand, because the filter reads its value when
			// it is created.
			FilteredIterator iter = new FilteredIterator(((FlavorList)parent).getFlavors(), getFlavorFilter(getFlavorType()));
			List typedFlavors = new ArrayList();
			while(iter.hasNext()) {
				typedFlavors.add(iter.next());
			}
			return typedFlavors;
		}
		return null;
	}

	public Object getRoot()
	{
		return getFlavors();
	}

	public Object getValueFor(Object key)
	{
		if(!(key instanceof FlavorItem)) {
			return null;
		}

		// Position 1 of the current path is taken as the flavor above the item, given the list,
		// flavor, item nesting built by getChildren; the item maps to that flavor's index.
		return ((Flavor)getCurrentPath().get(1)).getIndex();
	}


	public MyMultiKeyLUTEntryFormatAdaptor getFlavorEntryFormatAdaptor() {
		return new MyMultiKeyLUTEntryFormatAdaptor()
		{
			// Maps a key value to its written form: null becomes '*', an IndexedObject goes
			// through toUint32Key, and any other value is written as it is.
			public Object getFormattedKey(Object compositeKey, int keyIndex)
			{
				EObject item = (EObject)compositeKey;
				Object value = getKeyValueForObjectAndKeyIndex(item, keyIndex);

				// a missing key value is written as a wildcard
				return value == null? "*" : 
					(value instanceof IndexedObject?toUint32Key((IndexedObject)value):value);
			}
		};
	}

	/**
	 * Places each descriptor of the given key class at the array slot of its key position.
	 * Positions must lie in 0 to 9, slots with no descriptor stay null, and a later descriptor
	 * with the same position overwrites an earlier one.
	 */
	protected FlavorKeyDescriptor[] sortKeyDescriptorsByKeyIndex(EClass keyClass) {
		FlavorKeyDescriptor[] descriptors = new FlavorKeyDescriptor[10];
		for(Iterator iter = getFlavorKeyDescriptors().iterator(); iter.hasNext();) {
			FlavorKeyDescriptor dsc = (FlavorKeyDescriptor)iter.next();
			if(dsc.getKeyClass() == keyClass) {
				descriptors[dsc.getKeyPosition()] = dsc;
			}
		}
		return descriptors;
	}

	public final int getDefaultFlavorId() {
		return defaultFlavorId;
	}

	public final void setDefaultFlavorId(int id) {
		defaultFlavorId = id;
	}

	protected final FlavorType getFlavorType() {
		return flavorType;
	}

	protected final void setFlavorType(FlavorType type) {
		this.flavorType = type;
	}

	/**
	 * Accepts a flavor whose type code equals the given one, or whose code with the low four bits
	 * cleared equals it. For example, with a given code of 0x20, a flavor with code 0x23 passes
	 * because 0x23 & 0xFFF0 is 0x20, while a flavor with code 0x33 fails. The given type must not
	 * be null, as its value is read when the filter is built.
	 */
	protected Filter getFlavorFilter(final FlavorType flavorType) {
		return new Filter() {
			int flavorTypeCode = flavorType.getValue();
			public boolean accept(Object o) {
				int testFlavorTypeCode = ((Flavor)o).getFlavorType().getValue();
				if(testFlavorTypeCode != flavorTypeCode && 
						(testFlavorTypeCode & FLAVOR_FAMILY_MASK) != flavorTypeCode) return false;
				return true;
			}

			public Filter chain(Filter f) {
				return null;
			}
		};
	}

	/**
	 * The default entry is added after the base class fills the map, so every map returned here
	 * contains it.
	 */
	public Map getMap()
	{
		Map map = super.getMap();
		addDefaultEntry(map);
		return map;
	}

	/**
	 * Climbs the containment chain to the enclosing ClassificationConfiguration and finds each
	 * setting within it that refers to obj; the result holds EStructuralFeature.Setting objects.
	 */
	public static Collection getReferrers(Object obj)
	{
		EObject topContainer = (EObject)obj;
		while(topContainer!=null && !(topContainer instanceof ClassificationConfiguration))
			topContainer = topContainer.eContainer();
		return EcoreUtil.UsageCrossReferencer.find((EObject)obj, topContainer);
	}

	/**
	 * Uses the list built at construction rather than a cross-reference search; any node that is
	 * not a flavor is kept.
	 */
	protected boolean shouldIgnoreNodeAndChildren(Object node)
	{
		if(node instanceof com.cisco.scasbb.backend.classification.Flavor)
		{
			com.cisco.scasbb.backend.classification.Flavor f=(com.cisco.scasbb.backend.classification.Flavor) node;
			boolean hasServicereference = false;

			// a flavor not referred by any service is skipped together with its children
			hasServicereference = flavorsThatAreReferencedByServiceArray.contains(f);
				return !hasServicereference;
		}
		return false;
	}
	
	/**
	 * Looks two steps above the given object: for each object referring to it, checks whether any
	 * object referring to that one has classifier id 11, and stops at the first match.
	 */
	private static boolean isReffererRefferedByServiceElement(EObject referrer)
	{
		boolean hasServicereference = false;
		Collection secondReferres2=getReferrers(referrer);
		if(secondReferres2!=null)
		{
			Iterator secondIterator=secondReferres2.iterator();
			while(secondIterator.hasNext()&&!hasServicereference)
			{
				Object obj=secondIterator.next();

				EStructuralFeature.Setting settings2=(EStructuralFeature.Setting) obj;
				EObject referrer2=settings2.getEObject();
				Collection referres3=getReferrers(referrer2);
				if(referres3!=null)

				{
					for(Iterator iterator3=referres3.iterator();iterator3.hasNext();)
					{
						Object obj3=iterator3.next();

						EStructuralFeature.Setting settings3=(EStructuralFeature.Setting) obj3;
						EObject referrer3=settings3.getEObject();
						int classId3=referrer3.eClass().getClassifierID();
						// classifier id of a service element
						if(classId3==11)
						{
							hasServicereference=true;
							break;
						}
					}
				}
			}
		}
		return hasServicereference;
	}
	
    /**
     * Builds a placeholder item of this adaptor's flavor type, clears each key feature its class
     * owns, and maps the item to the default flavor id, which is 0 unless set. When the subclass
     * reads those features back as null, the format adaptor writes them as '*'.
     */
    protected void addDefaultEntry(Map map) {
        FlavorItem nullItem = cFactory.createFlavorItem(getFlavorType());

        for(Iterator iter = getFlavorKeyDescriptors().iterator(); iter.hasNext();) {

            FlavorKeyDescriptor dsc = (FlavorKeyDescriptor)iter.next();
            if(dsc.getKeyClass() == nullItem.eClass()) {
                nullItem.eSet(dsc.getFeature(), null);
            }
        }

        map.put(nullItem, new Integer(getDefaultFlavorId()));
    }
    
    /**
     * Returns true when a direct referrer of f has classifier id 11, or when
     * isReffererRefferedByServiceElement finds one two steps above a referrer. The loop condition
     * stops at the first true result, so a later referrer cannot reset it to false.
     */
    public static boolean isHaveServiceReference(Flavor f)
    {
    	boolean hasServicereference = false;
		Collection referres=getReferrers(f);
		if(referres!=null)

		{
			for(Iterator iterator=referres.iterator();iterator.hasNext()&&!hasServicereference;)
			{
				Object next=iterator.next();

				EStructuralFeature.Setting settings=(EStructuralFeature.Setting) next;
				EObject referrer=settings.getEObject();
				int classId=referrer.eClass().getClassifierID();
				// classifier id of a service element
				if(classId==11)
				{
					hasServicereference=true;

					break;
				}
				
				// second level
				hasServicereference = isReffererRefferedByServiceElement(referrer);
				
			}
		}
		return hasServicereference;
    }
}
