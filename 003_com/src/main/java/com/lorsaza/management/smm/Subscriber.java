package com.lorsaza.management.smm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A subscriber as the import and export files hold it: its name and domain, its mappings with their
 * types (see SubscriberMappings) and its properties by name, in the order they were set. A property
 * set to null is named but has no value.
 */
public class Subscriber implements Serializable {

    private String name;
    private String domain;
    private String[] mappings;
    private short[] mappingTypes;
    private LinkedHashMap properties = new LinkedHashMap();

    public Subscriber(String name, String domain) {
        this.name = name;
        this.domain = domain;
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }

    public String[] getMappings() {
        return mappings;
    }

    public short[] getMappingTypes() {
        return mappingTypes;
    }

    public void setMappings(String[] mappings, short[] mappingTypes) {
        this.mappings = mappings;
        this.mappingTypes = mappingTypes;
    }

    /**
     * Drops the mappings, so that a login of the subscriber changes only its properties.
     */
    public void removeAllIpRanges() {
        setMappings(null, null);
    }

    /**
     * @param includeUnset whether the properties without a value are named too
     */
    public String[] getAllPropertyNames(boolean includeUnset) {
        ArrayList names = new ArrayList();
        for (Iterator iter = properties.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (includeUnset || entry.getValue() != null) names.add(entry.getKey());
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    public SubscriberProperty getProperty(String propertyName) {
        return (SubscriberProperty) properties.get(propertyName);
    }

    public void setProperty(String propertyName, SubscriberProperty property) {
        properties.put(propertyName, property);
    }

    public void setProperties(String[] propertyNames, SubscriberProperty[] values) {
        for (int i = 0; i < propertyNames.length; i++) {
            setProperty(propertyNames[i], values[i]);
        }
    }

    public String toString() {
        return name + '@' + domain;
    }
}
