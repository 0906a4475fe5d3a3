/*
 * Collection whose categories come back as an untyped List.
 */
package com.cisco.scasbb.backend.classification;

import java.util.List;

public interface ContentCategoryList extends BaseCollection {

    public List getContentCategories();
}
