/*
 * Flavor item that refers to one ContentCategory object.
 */
package com.cisco.scasbb.backend.classification;

public interface ContentCategoryFlavorItem extends FlavorItem {

    public ContentCategory getContentCategory();

    public void setContentCategory(ContentCategory value);
}
