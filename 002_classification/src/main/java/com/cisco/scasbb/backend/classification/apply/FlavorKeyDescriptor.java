/*
 * Holds one key-position rule: the class it applies to, the position in the key, the feature to
 * read, and, for composite flavors, the flavor type a Flavor key must have.
 */
package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.FlavorType;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

public class FlavorKeyDescriptor {
  
  private EClass keyClass;
  private int keyPosition;
  private EStructuralFeature feature;
  private FlavorType keyFlavorType;

  /**
   * This is the only way the fields get values, since they have no setters. FlavorsAdaptor passes
   * null as the flavor type.
   */
  protected static FlavorKeyDescriptor create(EClass keyClass, int keyPosition, EStructuralFeature feature, FlavorType keyFlavorType) {
    FlavorKeyDescriptor descriptor = new FlavorKeyDescriptor();
    descriptor.keyClass = keyClass;
    descriptor.keyPosition = keyPosition;
    descriptor.feature = feature;
    descriptor.keyFlavorType = keyFlavorType;
    return descriptor;
  }
  
  protected FlavorKeyDescriptor() {
    
  }
  protected EStructuralFeature getFeature() {
    return feature;
  }
  protected int getKeyPosition() {
    return keyPosition;
  }
  protected EClass getKeyClass() {
    return keyClass;
  }
  protected FlavorType getKeyFlavorType() {
    return keyFlavorType;
  }
  
}
