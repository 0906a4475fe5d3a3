/*
 * Settings for content filtering: a category list, vendor name and info strings, and which URL
 * fragment drives content classification.
 */
package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.ecore.EObject;

public interface ContentFilteringDbSettings extends EObject {

    public ContentCategoryList getContentCategoryList();

    public void setContentCategoryList(ContentCategoryList value);

    public String getDbVendorName();

    public void setDbVendorName(String value);

    public String getDbVendorInfo();

    public void setDbVendorInfo(String value);

    /**
     * The value is one of the UrlFragment enum literals.
     */
    public UrlFragment getClassifyContentBy();

    public void setClassifyContentBy(UrlFragment value);
}
