/*
 * Makes edited copies of model objects, and finds or removes the objects that refer to a given
 * model object. Reference lookups use EcoreUtil's usage cross-referencer over a root subtree. The
 * instance form of findWhereUsed picks that root from the configuration held in cfg, based on the
 * target's classifier ID, so it needs the constructor that takes a configuration. Removal switches
 * on the referrer's classifier ID to choose which container list it is taken out of.
 */
package com.cisco.scasbb.backend.classification.util;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.Service;
import com.lorsaza.apps.framework.commons.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class ClassificationModelHelper
{
  private ClassificationConfiguration cfg;

  public ClassificationModelHelper()
  {
  }
  public ClassificationModelHelper(ClassificationConfiguration cfg)
  {
   this.cfg = cfg;
  }
  /**
   * For each substitution value, makes one deep copy of original with feature set to that value
   * and leaves original unchanged: two substitutions give a two-element list, and an empty
   * collection gives an empty list.
   */
  public static List duplicateAndSetValue(EObject original, EStructuralFeature feature, Collection substitutions )
  {
    List duplicates = new ArrayList();
    for(Iterator iter = substitutions.iterator(); iter.hasNext(); )
    {
      EObject clone = EcoreUtil.copy(original);
      clone.eSet(feature, iter.next());
      duplicates.add(clone);
    }
    return duplicates;
  }
  
  /**
   * Each element must be an EStructuralFeature.Setting, as the cross-referencer returns. The copy
   * is of the referring object, with its referencing feature set to substitute; a null collection
   * yields an empty list.
   */
  public static List duplicateAndSetValue(Collection refferrers, Object substitute )
  {
    if(refferrers == null)
      return new ArrayList();
      
    List duplicates = new ArrayList();
    for(Iterator iter = refferrers.iterator(); iter.hasNext(); )
    {
      EStructuralFeature.Setting pair = (EStructuralFeature.Setting) iter.next();

      EObject clone = EcoreUtil.copy(pair.getEObject());
      clone.eSet(pair.getEStructuralFeature(), substitute);
      duplicates.add(clone);
    }
    return duplicates;
  }  
  /**
   * Only references found inside root's containment tree are removed.
   */
  public static void clearReferences(EObject eObjectOfInterest, EObject root) 
  {
    Collection crossReferences = EcoreUtil.UsageCrossReferencer.find(eObjectOfInterest, root);
    removeReferrers(crossReferences);
  }  
  public static void removeReferrers(Collection crossReferences)
  {
    for(Iterator iter = crossReferences.iterator(); iter.hasNext(); )
    {
      EStructuralFeature.Setting settings = (EStructuralFeature.Setting) iter.next();
      EObject referrer = settings.getEObject();
      // cases are classifier IDs of the referring model classes
      switch(referrer.eClass().getClassifierID())
      {
        // The referrer's container is cast to the owner type for that class. A referrer of any
        // other class throws, and removals already made earlier in this loop stay done.
        case 8:
          ((Protocol)referrer.eContainer()).getProtocolElements().remove(referrer);
          break;
        case 11:
          ((Service)referrer.eContainer()).getServiceElements().remove(referrer);
          break;
        case 22:
        case 27:
        case 29:
        case 30:
          ((Flavor)referrer.eContainer()).getFlavorItems().remove(referrer);
          break;
        default:
          throw new UnsupportedOperationException("removal of "+referrer.getClass().getName()+" is unsupported");
      }
    }
  }
  public static Filter getFlavorFilter(FlavorType type)
  {
    return new Filter()
    {
      public boolean accept(Object o)
      {
        // A null object is accepted; any other object passes only if it is a Flavor whose flavor
        // type equals the given type.
        if ( o == null)
          return true;
        
        if (o instanceof Flavor)
        {
         if (((Flavor)o).getFlavorType() == type)
           return true;
        }
        return false;
      }

      public Filter chain(Filter f)
      {
        return null;
      }
    };
  }

  public ClassificationConfiguration getCfg()
  {
    return cfg;
  }

  public List findWhereUsed(EObject eObjectOfInterest, EObject root) 
  {
    Collection crossReferences = EcoreUtil.UsageCrossReferencer.find(eObjectOfInterest, root);
    Iterator iter = crossReferences.iterator();
    // Collected in a set so that a referrer holding several references to the target appears once;
    // the returned order follows the set, not the model.
    Set referrers = new HashSet();
    while(iter.hasNext())
    {
      EStructuralFeature.Setting settings = (EStructuralFeature.Setting) iter.next();
      referrers.add(settings.getEObject());
    }
    return new ArrayList(referrers);
  }

  public List findWhereUsed(EObject eObjectOfInterest)
  {
    // cfg is null after the no-argument constructor, so this lookup then fails when it reads the
    // service or protocol list.
    EObject root;
    // cases are classifier IDs of the model classes
    switch(eObjectOfInterest.eClass().getClassifierID())
    {
      case 0:
        root = cfg.getServiceList();
        break;
      case 3:
        root = cfg.getServiceList();
        break;
      case 6:
        root = cfg.getProtocolList();
        break;
      case 7:
        root = cfg.getProtocolList();
        break;
      case 9:
        root = cfg.getServiceList();
        break;
      default:
        throw new UnsupportedOperationException("findWhereUsed does not support "+eObjectOfInterest.eClass());
      
    }
    return findWhereUsed(eObjectOfInterest, root);
  }
}
