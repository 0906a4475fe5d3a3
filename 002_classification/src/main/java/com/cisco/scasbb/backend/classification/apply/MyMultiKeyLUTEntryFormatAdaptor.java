/*
 * Formats multi-key table entries so that any model object carrying an index is written as that
 * index.
 */
package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.IndexedObject;
import com.lorsaza.apps.framework.newapply.MultiKeyLUTEntryFormatAdaptor;

public abstract class MyMultiKeyLUTEntryFormatAdaptor extends MultiKeyLUTEntryFormatAdaptor {
  /**
   * An IndexedObject becomes a Long of its index, e.g. index 12 gives 12; other values use the
   * base formatting.
   */
  public Object getFormattedValue(Object value) {
    if (value instanceof IndexedObject)
      return new Long( ((IndexedObject)value).getIndex() );
    return super.getFormattedValue(value);
  }

  public String toFixedLengthStringPrefix(
      IndexedObject indexedObj, 
      int length,
      int numSignificantDigits,
      int radix)
  {
    // A missing object counts as index 0 with no significant digits before the base overload is
    // called.
    long index = indexedObj==null?0:indexedObj.getIndex();
    int numSigDigits = indexedObj==null?0:numSignificantDigits;
    return toFixedLengthStringPrefix(index, length, numSigDigits, radix);
  }
  
  public Object toUint32Key(IndexedObject indexedObj) {
    // a missing object matches every key value
    if (indexedObj==null)
      return "*";
    return new Long(indexedObj.getIndex());
  }
}
