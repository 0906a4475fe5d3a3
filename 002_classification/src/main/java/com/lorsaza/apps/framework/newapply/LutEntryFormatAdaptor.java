package com.lorsaza.apps.framework.newapply;

import java.util.Map;

/**
 * Formats the entries of a LUT with one key.
 */
public abstract class LutEntryFormatAdaptor extends FormatAdaptor
{
    /**
     * The key of the entry in the table, or null when the table takes no such entry.
     */
    public abstract Object getFormattedKey(Map.Entry entry);
}
