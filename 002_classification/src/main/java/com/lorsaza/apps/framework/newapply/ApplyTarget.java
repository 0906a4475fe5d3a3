package com.lorsaza.apps.framework.newapply;

/**
 * The device tables that the apply instructions fill.
 */
public interface ApplyTarget
{
    /**
     * The number of keys of the named multi-key LUT, as the device defines the table.
     */
    public int getNumberOfKeys(String tableName);

    /**
     * Sets one entry of the named table. The key is the LUT key (an Object[] for a multi-key
     * LUT), the index in a vector, or null for a table holding a single value.
     */
    public void setEntry(String tableName, Object key, Object value);
}
