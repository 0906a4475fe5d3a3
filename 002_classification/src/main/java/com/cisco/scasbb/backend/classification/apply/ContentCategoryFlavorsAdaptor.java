/*
 * Adds synthetic entries to the content-category flavor tree. A flavor marked as the system-fault
 * flavor gets five generated fault-category items, and the flavor list gets an extra default
 * flavor that holds the uncategorized category. getCategoryToFlavorEntryFormatAdaptor supplies the
 * key format for entries keyed by content-category items.
 */
package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ContentCategory;
import com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.mng.ContentFilteringManager;
import com.lorsaza.apps.framework.newapply.LutEntryFormatAdaptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContentCategoryFlavorsAdaptor extends FlavorsAdaptor {
  
  /**
   * Each generated fault category takes one of these indexes and a name built from it, e.g. -2
   * becomes "System Fault -2".
   */
  public final int[] SYSTEM_FAULT_CATEGORY_INDEXES = { -1, -2, -3, -4, -5 };
  public final int DEFAULT_CATEGORY_INDEX = 0;
  public final int DEFAULT_CATEGORY_FLAVOR_INDEX = 0;

  public ContentCategoryFlavorsAdaptor(ClassificationConfiguration configuration) {
    super(configuration);
  }
  
  /**
   * The generated items are new objects on every call and are returned instead of the fault
   * flavor's own items.
   */
  public List getChildren(Object parent) {
    if (parent instanceof Flavor && isSystemFaultCategoryFlavor((Flavor) parent)) {
      ClassificationFactory factory = ClassificationFactory.eINSTANCE;
      List faultCategoryItems = new ArrayList(
          SYSTEM_FAULT_CATEGORY_INDEXES.length);
      for (int i = 0; i < SYSTEM_FAULT_CATEGORY_INDEXES.length; i++) {
        ContentCategory cat = factory.createContentCategory();
        int faultNumber = SYSTEM_FAULT_CATEGORY_INDEXES[i];
        cat.setIndex(faultNumber);
        cat.setName("System Fault " + faultNumber);
        ContentCategoryFlavorItem item = factory.createContentCategoryFlavorItem();
        item.setContentCategory(cat);
        faultCategoryItems.add(item);
      }
      return faultCategoryItems;
    } else if (parent instanceof FlavorList) {
      return addDefaultCategoryFlavor(super.getChildren(parent));
    }
    return super.getChildren(parent);
  }

  protected List addDefaultCategoryFlavor(List children) {
    // Copies first so the list from the superclass is left unchanged. The default flavor is
    // appended last, with flavor index 0 and one item whose category index is 0.
    children = new ArrayList(children);
    ClassificationFactory factory = ClassificationFactory.eINSTANCE;
    Flavor flavor = factory.createFlavor(FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);
    flavor.setIndex(DEFAULT_CATEGORY_FLAVOR_INDEX);
    flavor.setName("Default Category Flavor");
    ContentCategory cat = factory.createContentCategory();
    cat.setIndex(DEFAULT_CATEGORY_INDEX);
    cat.setName("Default Category (Uncategorized)");
    
    ContentCategoryFlavorItem item = factory.createContentCategoryFlavorItem();
    item.setContentCategory(cat);
    flavor.getFlavorItems().add(item);
    
    children.add(flavor);
    return children;
  }

  /**
   * Every item must be a ContentCategoryFlavorItem with a category, or the cast or lookup throws.
   * One item carrying the manager's fault index is enough to mark the flavor.
   */
  protected boolean isSystemFaultCategoryFlavor(Flavor flavor) {
    List items = flavor.getFlavorItems();
    for (Iterator iter = items.iterator(); iter.hasNext();) {
      ContentCategoryFlavorItem item = (ContentCategoryFlavorItem) iter.next();
      if (item.getContentCategory().getIndex() == ContentFilteringManager.SYSTEM_FAULT_CATEGORY_INDEX){
        return true;
      }
    }
    return false;
  }
  
  public LutEntryFormatAdaptor getCategoryToFlavorEntryFormatAdaptor()
  {
    return new LutEntryFormatAdaptor() {
      // Widens the signed index to its unsigned 32-bit value: index 7 stays 7, fault index -1
      // becomes 4294967295 and -5 becomes 4294967291.
      final long mask32bit = (1L<<32)-1;
      public Object getFormattedKey(Map.Entry entry)
      {
        int index = ((ContentCategoryFlavorItem)entry.getKey()).getContentCategory().getIndex();
        return new Long( mask32bit & index );
      }
    };
  }

}
