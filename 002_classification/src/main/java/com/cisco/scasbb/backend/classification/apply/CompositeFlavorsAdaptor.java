/*
 * Supplies tree and key rules for composite flavors, whose table key combines several fields of
 * one protocol. getFlavorKeyDescriptors builds, once per instance, descriptors saying which item
 * feature or flavor type fills each key position. getKeyValueForObjectAndKeyIndex reads key values
 * through position-indexed arrays built from those descriptors. getChildren walks list, composite
 * flavor and item, and getValueFor maps each key object to the index of its flavor.
 */
package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorItem;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.lorsaza.apps.framework.commons.FilteredIterator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class CompositeFlavorsAdaptor extends BaseFlavorAdaptor {
  
  /**
   * Built on the first call to getFlavorKeyDescriptors and then returned unchanged. It holds
   * descriptors for both the item class and the Flavor class.
   */
  private List keyDescriptors;

  /**
   * Cached sorted descriptors: one array for keys with classifier ID 3, and one shared by every
   * other key class.
   */
  private FlavorKeyDescriptor[] descriptorByKeyIndexForFlavor;
  private FlavorKeyDescriptor[] descriptorByKeyIndexForFlavorItem;
  
  private void addDescription(EClass keyClass, int keyPosition,
      EStructuralFeature feature, FlavorType keyFlavorType)
  {
    keyDescriptors.add(FlavorKeyDescriptor.create(keyClass, keyPosition, feature, keyFlavorType));
  }

  public CompositeFlavorsAdaptor(ClassificationConfiguration configuration) {
    super(configuration);      
  }

  /**
   * The switch runs only once per instance, so the flavor type must be set before the first call.
   * HTTP adds positions out of order (2 before 0), which works because lookups go by sorted
   * position. Flavor descriptors all read the index feature and differ only in the flavor type
   * they accept. Any type outside the four listed values throws.
   */
  protected List getFlavorKeyDescriptors() {
    if (keyDescriptors != null)
      return keyDescriptors;

    keyDescriptors = new ArrayList();
    ClassificationPackage cp = ClassificationPackage.eINSTANCE;
    // values of the composite flavor types: HTTP, RTSP, SIP, SMTP
    switch (getFlavorType().getValue()) {
      case 0 :
        addDescription(cp.getHttpCompositeFlavorItem(), 2, cp.getHttpCompositeFlavorItem_HttpUserAgent(), FlavorType.HTTP_USER_AGENT_LITERAL);
        addDescription(cp.getHttpCompositeFlavorItem(), 0, cp.getHttpCompositeFlavorItem_HttpUrl(), FlavorType.HTTP_URL_LITERAL);
        addDescription(cp.getHttpCompositeFlavorItem(), 3, cp.getHttpCompositeFlavorItem_HttpCookie(), FlavorType.HTTP_COOKIE_LITERAL);
        addDescription(cp.getHttpCompositeFlavorItem(), 4, cp.getHttpCompositeFlavorItem_HttpReferer(), FlavorType.HTTP_REFERER_LITERAL);
        addDescription(cp.getFlavor(), 0, cp.getIndexedObject_Index(), FlavorType.HTTP_URL_LITERAL);
        addDescription(cp.getFlavor(), 1, cp.getIndexedObject_Index(), FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);
        addDescription(cp.getFlavor(), 2, cp.getIndexedObject_Index(), FlavorType.HTTP_USER_AGENT_LITERAL);
        addDescription(cp.getFlavor(), 3, cp.getIndexedObject_Index(), FlavorType.HTTP_COOKIE_LITERAL);
        addDescription(cp.getFlavor(), 4, cp.getIndexedObject_Index(), FlavorType.HTTP_REFERER_LITERAL);
        break;
      case 16 :
        addDescription(cp.getRtspCompositeFlavorItem(), 0, cp.getRtspCompositeFlavorItem_RstpHostName(), FlavorType.RTSP_HOST_NAME_LITERAL);
        addDescription(cp.getRtspCompositeFlavorItem(), 1, cp.getRtspCompositeFlavorItem_RtspUserAgent(), FlavorType.RTSP_USER_AGENT_LITERAL);
        addDescription(cp.getFlavor(), 0, cp.getIndexedObject_Index(), FlavorType.RTSP_HOST_NAME_LITERAL);
        addDescription(cp.getFlavor(), 1, cp.getIndexedObject_Index(), FlavorType.RTSP_USER_AGENT_LITERAL);
        break;
      case 32 :
        addDescription(cp.getSipCompositeFlavorItem(), 0, cp.getSipCompositeFlavorItem_SipSourceDomain(), FlavorType.SIP_SOURCE_DOMAIN_LITERAL);
        addDescription(cp.getSipCompositeFlavorItem(), 1, cp.getSipCompositeFlavorItem_SipDestinationDomain(), FlavorType.SIP_DESTINATION_DOMAIN_LITERAL);
        addDescription(cp.getFlavor(), 0, cp.getIndexedObject_Index(), FlavorType.SIP_SOURCE_DOMAIN_LITERAL);
        addDescription(cp.getFlavor(), 1, cp.getIndexedObject_Index(), FlavorType.SIP_DESTINATION_DOMAIN_LITERAL);
        break;
      case 48 :
        addDescription(cp.getSmtpCompositeFlavorItem(), 0, cp.getSmtpCompositeFlavorItem_SmtpHostName(), FlavorType.SMTP_HOST_NAME_LITERAL);
        addDescription(cp.getFlavor(), 0, cp.getIndexedObject_Index(), FlavorType.SMTP_HOST_NAME_LITERAL);
        break;
      default:
        throw new RuntimeException("No descriptors for type "+getFlavorType());
    }
    return keyDescriptors;
  }

  /**
   * Items are leaves. A list yields a fresh list of the flavors that pass this type's filter, and
   * a flavor of this type yields its items; anything else, including flavors of other types, gives
   * null.
   */
  public List getChildren(Object parent) {
    if (parent instanceof FlavorItem) {
      return null;
    }
    else if (parent instanceof Flavor && isCompositeFlavor((Flavor) parent)) {
      return ((Flavor) parent).getFlavorItems();
      
    }
    else if (parent instanceof FlavorList) {        
      FilteredIterator iter =
        new FilteredIterator(((FlavorList) parent).getFlavors(), getFlavorFilter(getFlavorType()));      
      
      List typedFlavors = new ArrayList();
      while(iter.hasNext()) {
        typedFlavors.add(iter.next());
      }
      return typedFlavors;
    }
    return null;
  }

  /**
   * A flavor of another type maps to its own index. An item maps to the index of the flavor at
   * position 1 of the current path, so the walk must place its composite flavor there. A flavor of
   * this adaptor's own type gives null.
   */
  public Object getValueFor(Object key) {
    if (key instanceof Flavor && !isCompositeFlavor((Flavor) key)) {
      return new Integer(((Flavor)key).getIndex());
    }
    else if (!(key instanceof FlavorItem)) {
      return null;
    }
    else {
      return new Integer(((Flavor)getCurrentPath().get(1)).getIndex());
    }
  }
  
  /**
   * Compares type objects by identity.
   */
  protected boolean isCompositeFlavor(Flavor flavor) {
    if (flavor.getFlavorType()==getFlavorType()) {
      return true;
    }
    return false;
  }


  /**
   * HTTP example: a Flavor key at index 1 is returned itself only when its type is
   * HTTP_CONTENT_CATEGORY_LITERAL, else null. An HttpCompositeFlavorItem at index 2 yields its
   * user-agent value. A position without a descriptor gives null.
   */
  protected Object getKeyValueForObjectAndKeyIndex(EObject key, int keyIndex)
  {
    EClass keyClass = key.eClass();
    int classifierID = keyClass.getClassifierID();

    FlavorKeyDescriptor[] descriptorByKeyIndex = getDescriptorByKeyIndexMap(keyClass);
    FlavorKeyDescriptor flavorKeyDescriptor = descriptorByKeyIndex[keyIndex];
    if (flavorKeyDescriptor == null)
      return null;
    // classifier ID 3 is the Flavor class
    if (classifierID == 3) {
      return flavorKeyDescriptor.getKeyFlavorType() == ((Flavor) key).getFlavorType() ? key : null;
    }
    EStructuralFeature feature = flavorKeyDescriptor.getFeature();
    return feature == null ? null : key.eGet(feature);
  }

  /**
   * Every non-Flavor class shares one slot, so the array built for the first such class is reused
   * for later ones.
   */
  private FlavorKeyDescriptor[] getDescriptorByKeyIndexMap(EClass keyClass)
  {
    int classifierID = keyClass.getClassifierID();
    FlavorKeyDescriptor[] descriptorByKeyIndex = classifierID == 3 ? descriptorByKeyIndexForFlavor
        : descriptorByKeyIndexForFlavorItem;
    
    if (descriptorByKeyIndex == null) {
    	descriptorByKeyIndex = sortKeyDescriptorsByKeyIndex(keyClass);
      if (classifierID == 3)
        descriptorByKeyIndexForFlavor = descriptorByKeyIndex;
      else
        descriptorByKeyIndexForFlavorItem = descriptorByKeyIndex;
    }
    return descriptorByKeyIndex;
  }


}
