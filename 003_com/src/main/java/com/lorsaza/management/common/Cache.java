package com.lorsaza.management.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A name cache of bounded size. When the cache is full, the entry used least recently is dropped.
 * get() counts as a use, peek() does not.
 */
public class Cache {

    private HashMap values = new HashMap();

    // keys in order of use, the least recently used first
    private LinkedHashMap usage;

    public Cache(final int maxSize) {
        usage = new LinkedHashMap(16, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry eldest) {
                if (size() > maxSize) {
                    values.remove(eldest.getKey());
                    return true;
                }
                return false;
            }
        };
    }

    public synchronized Object get(Object key) {
        usage.get(key);
        return values.get(key);
    }

    public synchronized Object peek(String key) {
        return values.get(key);
    }

    public synchronized Object put(String key, Object value) {
        Object previous = values.put(key, value);
        usage.put(key, Boolean.TRUE);
        return previous;
    }

    public synchronized Object remove(String key) {
        usage.remove(key);
        return values.remove(key);
    }

    /**
     * Returns a copy of the keys, so callers may call get() while walking it.
     */
    public synchronized Set keySet() {
        return new HashSet(values.keySet());
    }
}
