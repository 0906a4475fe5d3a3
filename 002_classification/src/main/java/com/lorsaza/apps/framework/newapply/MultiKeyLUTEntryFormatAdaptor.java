package com.lorsaza.apps.framework.newapply;

import java.util.Map;

/**
 * Formats the entries of a LUT with several keys. Each key is formatted from the map key, which
 * holds all of them. "*" is the key that matches any value.
 */
public abstract class MultiKeyLUTEntryFormatAdaptor extends FormatAdaptor
{
    public abstract Object getFormattedKey(Object compositeKey, int keyIndex);

    public Object[] getFormattedKeys(Map.Entry entry, int numberOfKeys)
    {
        Object[] keys = new Object[numberOfKeys];
        for (int i = 0; i < numberOfKeys; i++)
        {
            keys[i] = getFormattedKey(entry.getKey(), i);
        }
        return keys;
    }

    /**
     * Writes the value with length digits of the radix, of which only the first
     * numSignificantDigits are kept and the rest are "*". (6, 8, 5, 2) gives "00000***".
     */
    public String toFixedLengthStringPrefix(long value, int length, int numSignificantDigits, int radix)
    {
        StringBuffer digits = new StringBuffer(Long.toString(value, radix));
        while (digits.length() < length)
        {
            digits.insert(0, '0');
        }
        digits.delete(0, digits.length() - length);
        for (int i = numSignificantDigits; i < length; i++)
        {
            digits.setCharAt(i, '*');
        }
        return digits.toString();
    }
}
