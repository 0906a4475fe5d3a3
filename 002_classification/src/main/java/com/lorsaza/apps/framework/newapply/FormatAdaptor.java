package com.lorsaza.apps.framework.newapply;

import java.util.Map;

/**
 * Turns the entries of a map into the form of a device table. Values are written as they are
 * unless a subclass formats them.
 */
public abstract class FormatAdaptor
{
    public Object getFormattedValue(Map.Entry entry)
    {
        return getFormattedValue(entry.getValue());
    }

    public Object getFormattedValue(Object value)
    {
        return value;
    }
}
