/*
 * Evaluates JXPath expressions on a new context built over the apply context at every apply call,
 * and writes what it finds to the table named in the base class. The setters return this, so an
 * instruction can be built in one expression. The branch is chosen in a fixed order: the index
 * path first, then a map, an array, a collection, and otherwise a single value.
 */
package com.lorsaza.apps.framework.newapply;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.jxpath.JXPathContext;

/**
 * Fills a table from a path evaluated on the apply context. A map becomes the entries of a LUT,
 * formatted by the adaptor found at the format adaptor path. With an index path, the values at
 * the value path go to the vector at the indexes found there. An array or collection fills a
 * vector from index 0, and any other value is the single value of the table.
 */
public class XPathApplyInstruction extends ApplyInstruction
{
    private final String valuePath;
    private String formatAdaptorPath;
    private String idxsPath;

    public XPathApplyInstruction(String tableName, String valuePath)
    {
        super(tableName);
        this.valuePath = valuePath;
    }

    public XPathApplyInstruction setFormatAdaptorPath(String formatAdaptorPath)
    {
        this.formatAdaptorPath = formatAdaptorPath;
        return this;
    }

    public XPathApplyInstruction setIdxsPath(String idxsPath)
    {
        this.idxsPath = idxsPath;
        return this;
    }

    public void apply(ApplyContext context, ApplyTarget target)
    {
        JXPathContext xpath = JXPathContext.newContext(context);
        if (idxsPath != null)
        {
            // Values and indexes are paired by position. The loop runs over the values, so the
            // index path must yield at least as many items, and any extra indexes are ignored.
            List values = toList(xpath.iterate(valuePath));
            List idxs = toList(xpath.iterate(idxsPath));
            for (int i = 0; i < values.size(); i++)
            {
                target.setEntry(getTableName(), idxs.get(i), values.get(i));
            }
            return;
        }
        Object value = xpath.getValue(valuePath);
        if (value instanceof Map)
        {
            // The adaptor path is read only for maps; without an adaptor, keys and values go to
            // the table unchanged.
            FormatAdaptor adaptor = formatAdaptorPath == null ? null : (FormatAdaptor)xpath.getValue(formatAdaptorPath);
            setLutEntries((Map)value, adaptor, target);
        }
        else if (value != null && value.getClass().isArray())
        {
            for (int i = 0; i < Array.getLength(value); i++)
            {
                // Array.get boxes primitive elements, so an int[] fills the vector with Integer
                // values.
                target.setEntry(getTableName(), new Integer(i), Array.get(value, i));
            }
        }
        else if (value instanceof Collection)
        {
            List values = new ArrayList((Collection)value);
            for (int i = 0; i < values.size(); i++)
            {
                target.setEntry(getTableName(), new Integer(i), values.get(i));
            }
        }
        else
        {
            // A null value also lands here and is written as a null entry under a null key.
            target.setEntry(getTableName(), null, value);
        }
    }

    private void setLutEntries(Map map, FormatAdaptor adaptor, ApplyTarget target)
    {
        for (Iterator iter = map.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iter.next();
            Object key;
            if (adaptor instanceof MultiKeyLUTEntryFormatAdaptor)
            {
                // The key count is asked of the target for each entry, so the adaptor builds
                // exactly as many keys as the device table has.
                key = ((MultiKeyLUTEntryFormatAdaptor)adaptor).getFormattedKeys(entry,
                        target.getNumberOfKeys(getTableName()));
            }
            else if (adaptor instanceof LutEntryFormatAdaptor)
            {
                key = ((LutEntryFormatAdaptor)adaptor).getFormattedKey(entry);
            }
            else
            {
                key = entry.getKey();
            }
            // A null key skips the entry, whether it comes from an adaptor that rejects the entry
            // or from a null map key with no adaptor.
            if (key == null)
            {
                continue;
            }
            Object value = adaptor == null ? entry.getValue() : adaptor.getFormattedValue(entry);
            target.setEntry(getTableName(), key, value);
        }
    }

    private static List toList(Iterator iter)
    {
        List list = new ArrayList();
        while (iter.hasNext())
        {
            list.add(iter.next());
        }
        return list;
    }
}
