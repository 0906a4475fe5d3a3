/*
 * Hands out only the elements of a collection that the filter accepts by reading one accepted
 * element ahead. The constructor and each next call run advance, which pulls from the underlying
 * iterator until accept returns true, so hasNext only reports the stored flag.
 */
package com.lorsaza.apps.framework.commons;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the objects of a collection that the filter accepts.
 */
public class FilteredIterator implements Iterator
{
    private final Iterator iter;
    private final Filter filter;
    private Object next;
    private boolean hasNext;

    public FilteredIterator(Collection collection, Filter filter)
    {
        this.iter = collection.iterator();
        this.filter = filter;
        advance();
    }

    private void advance()
    {
        hasNext = false;
        while (iter.hasNext())
        {
            Object o = iter.next();
            if (filter.accept(o))
            {
                next = o;
                hasNext = true;
                return;
            }
        }
        // Clearing next once the source runs out drops the reference to the last element handed
        // out.
        next = null;
    }

    public boolean hasNext()
    {
        return hasNext;
    }

    public Object next()
    {
        if (!hasNext)
        {
            throw new NoSuchElementException();
        }
        Object ret = next;
        advance();
        return ret;
    }
}
