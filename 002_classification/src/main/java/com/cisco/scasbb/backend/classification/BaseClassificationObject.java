/*
 * Marker type for classification model objects that carry both a name and an index.
 */
package com.cisco.scasbb.backend.classification;

import com.lorsaza.apps.framework.commons.NamedObject;

public interface BaseClassificationObject extends NamedObject, IndexedObject {
}
