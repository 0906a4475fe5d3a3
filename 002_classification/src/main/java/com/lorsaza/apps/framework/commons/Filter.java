package com.lorsaza.apps.framework.commons;

/**
 * Decides which objects a FilteredIterator hands on.
 */
public interface Filter
{
    public boolean accept(Object o);
}
