/*
 * Key rules for single-field HTTP and host-name flavors. getFlavorKeyDescriptors builds, once per
 * instance, a list saying which item feature fills each key position.
 * getKeyValueForObjectAndKeyIndex sorts that list into a position-indexed array, reads the string
 * feature value and passes it through formatKeyValue. formatKeyValue adds a leading slash to URI
 * paths and escapes ':' for the key format.
 */
package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.FlavorType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class FlavorsAdaptor extends BaseFlavorAdaptor {   
  
  private static final char HTTP_URL_PATH_SEPARATOR = '/';
  private ArrayList keyDescriptors;
  
  private void addDescription(EClass flavorItemClass, int keyPosition, EStructuralFeature feature) {
    keyDescriptors.add(FlavorKeyDescriptor.create(flavorItemClass, keyPosition, feature, null));
  }
  
  /**
   * Built from the class of the first key seen and reused for every later key, whatever its class.
   */
  private FlavorKeyDescriptor[] descriptorByKeyIndex;
  
  private ClassificationPackage cp = ClassificationPackage.eINSTANCE;
  
  protected FlavorsAdaptor(ClassificationConfiguration configuration) {
    super(configuration);
  }
  
  /**
   * Covers five item classes, and each class numbers its own positions from 0: a URL item uses 0
   * to 3, a user-agent item only 0.
   */
  protected List getFlavorKeyDescriptors() {
    if (keyDescriptors != null)
      return keyDescriptors;
    
    keyDescriptors = new ArrayList();
 
    addDescription(cp.getHttpUrlFlavorItem(), 0, cp.getHttpUrlFlavorItem_HostSuffix());
    addDescription(cp.getHttpUrlFlavorItem(), 1, cp.getHttpUrlFlavorItem_UriPrefix());
    addDescription(cp.getHttpUrlFlavorItem(), 2, cp.getHttpUrlFlavorItem_UriSuffix());
    addDescription(cp.getHttpUrlFlavorItem(), 3, cp.getHttpUrlFlavorItem_ParamsPrefix());
    addDescription(cp.getUserAgentFlavorItem(), 0, cp.getUserAgentFlavorItem_UserAgent());
    addDescription(cp.getHttpCookiesFlavorItem(), 0, cp.getHttpCookiesFlavorItem_Prefix());
    addDescription(cp.getHttpCookiesFlavorItem(), 1, cp.getHttpCookiesFlavorItem_Suffix());
    addDescription(cp.getHTTPRefererFlavorItem(), 0, cp.getHttpRefererFlavorItem_HostSuffix());
    addDescription(cp.getHTTPRefererFlavorItem(), 1, cp.getHttpRefererFlavorItem_UriPrefix());
    addDescription(cp.getHTTPRefererFlavorItem(), 2, cp.getHttpRefererFlavorItem_UriSuffix());
    addDescription(cp.getHTTPRefererFlavorItem(), 3, cp.getHttpRefererFlavorItem_ParamsPrefix());
    addDescription(cp.getHostNameFlavorItem(), 0, cp.getHostNameFlavorItem_HostSuffix());

    return keyDescriptors;
  }
  
  
  /**
   * The value is cast to String, so every described feature must hold a string. A descriptor
   * without a feature gives null.
   */
  protected Object getKeyValueForObjectAndKeyIndex(EObject key, int keyIndex) {
    if (descriptorByKeyIndex == null) {
      EClass keyClass = key.eClass();
      descriptorByKeyIndex = sortKeyDescriptorsByKeyIndex(keyClass);
    }
    EStructuralFeature feature = descriptorByKeyIndex[keyIndex].getFeature();
    if (feature == null)
      return null;
    String keyValue=(String)key.eGet(feature);
    return formatKeyValue(feature, keyValue);
  }

  /**
   * A URL UriPrefix or UriSuffix key value that starts neither with a * (wildcard)
   * nor with / gets / prepended. Then ':' characters in URL and
   * referer/cookie key values are escaped.
   */
  private Object formatKeyValue(EStructuralFeature feature, String keyValue) {
  
    // Example: UriPrefix "index.html" becomes "/index.html", "*.jpg" and "/a" stay as they are, an
    // empty value becomes "/", and null passes through untouched.
    if ((feature == cp.getHttpUrlFlavorItem_UriPrefix() || feature == cp.getHttpUrlFlavorItem_UriSuffix())
	    		&& keyValue != null && !keyValue.startsWith("*") && !startsWithPathSeparator(keyValue)) {
	    	keyValue = prependPathSeparator(keyValue);
	    } 
	  
	    // The replacement puts a backslash before each colon, so host suffix "host:8080" becomes
	    // "host\:8080". URI values are escaped after the slash has been added.
	    if ((feature == cp.getHttpUrlFlavorItem_HostSuffix()
				|| feature == cp.getHttpUrlFlavorItem_ParamsPrefix() 
				|| feature == cp.getHttpUrlFlavorItem_UriPrefix()
				|| feature == cp.getHttpUrlFlavorItem_UriSuffix())
				&& keyValue != null && keyValue.contains(":")) {
			// ':' is a special character, so it is escaped

			keyValue = keyValue.replaceAll(":", "\\\\:");
	     }

	     // Cookie and referer values get the same colon escaping but never a leading slash.
	     if((feature == cp.getHttpCookiesFlavorItem_Prefix() 
	    		 || feature == cp.getHttpCookiesFlavorItem_Suffix()
	       || feature == cp.getHttpRefererFlavorItem_HostSuffix()
	       || feature == cp.getHttpRefererFlavorItem_ParamsPrefix() 
	       || feature == cp.getHttpRefererFlavorItem_UriPrefix()
	       || feature == cp.getHttpRefererFlavorItem_UriSuffix())
	     && keyValue != null && keyValue.contains(":")) {
	    keyValue = keyValue.replaceAll(":", "\\\\:");
	      }
	  
	      return keyValue;

    }
  
  private String prependPathSeparator(String keyValue) {
    return new StringBuilder().append(HTTP_URL_PATH_SEPARATOR).append(keyValue).toString();
  }
  
  private boolean startsWithPathSeparator(String keyValue) {
    // The length check stops an empty value from throwing, so it counts as not starting with a
    // slash.
    if (keyValue.length()>0 && keyValue.charAt(0) == HTTP_URL_PATH_SEPARATOR){
     return true;
    }
    return false;
  } 
  
  /**
   * Content-category and cookie flavor tables get no default entry; every other type falls back to
   * the base class.
   */
  protected void addDefaultEntry(Map map) {
    if (getFlavorType()==FlavorType.HTTP_CONTENT_CATEGORY_LITERAL || getFlavorType()==FlavorType.HTTP_COOKIE_LITERAL)
      return;
    super.addDefaultEntry(map);
  }
   
}
