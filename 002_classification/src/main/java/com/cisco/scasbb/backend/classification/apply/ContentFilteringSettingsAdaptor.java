/*
 * Reads a configuration's content-filtering settings once, at construction, and turns them and the
 * enabled flag into numeric codes.
 */
package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;

public class ContentFilteringSettingsAdaptor {
  
  ClassificationConfiguration cfg;
  ContentFilteringDbSettings settings;
  
  protected ContentFilteringSettingsAdaptor(ClassificationConfiguration cfg) {
    this.cfg = cfg;
    settings = cfg.getContentFilteringSettings();
  }

  public ContentFilteringDbSettings getSettings() {
    return settings;
  }
  
  /**
   * Maps enum values 1, 2 and 4 to 0, 1 and 2. Missing settings give 0, and an unknown value trips
   * the assertion when assertions are on and otherwise also gives 0.
   */
  public int getClassifyContentBy() {
    if(settings == null) {
      return 0;
    }
    int urlFragment;
    // maps the url fragment enum value to the classification mode
    switch (settings.getClassifyContentBy().getValue()) {
      case 1:
        urlFragment = 0;
        break; 
      case 2:
        urlFragment = 1;
        break;
      case 4:
        urlFragment = 2;
        break;
      default:
        assert false : "Invalid Url Fragment enum";
        urlFragment = 0;
    }
    return urlFragment;
  }
  
  public int getContentFilteringEnabled() {  
    // Enabled gives 1 and disabled gives 0xFF (255).
    return cfg.isHttpContentFilteringEnabled() ? 1 : 0xFF;
  }
  
}
