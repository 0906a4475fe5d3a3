/*
 * Named, indexed content category with no features of its own.
 */
package com.cisco.scasbb.backend.classification;

public interface ContentCategory extends BaseClassificationObject {
}
