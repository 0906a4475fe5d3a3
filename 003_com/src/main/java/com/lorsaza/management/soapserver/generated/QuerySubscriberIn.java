/*
 * Carries the subscriber of one UpdateSubscriber request as a serializable bean, with a getter and
 * a setter for each field. The setters keep the caller's arrays themselves, so later changes to
 * those arrays show through. They do not check that keys and values, or mappings and mappingTypes,
 * have matching lengths.
 */
package com.lorsaza.management.soapserver.generated;

import java.io.Serializable;

/**
 * The subscriber of an UpdateSubscriber request: its id, its properties (keys and values) and its
 * mappings with their types (see SubscriberMappings).
 */
public class QuerySubscriberIn implements Serializable {

    private String subscriberId;
    private String[] keys;
    private String[] values;
    private String[] mappings;
    private short[] mappingTypes;

    public String getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public String[] getKeys() {
        return keys;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public String[] getMappings() {
        return mappings;
    }

    public void setMappings(String[] mappings) {
        this.mappings = mappings;
    }

    public short[] getMappingTypes() {
        return mappingTypes;
    }

    public void setMappingTypes(short[] mappingTypes) {
        this.mappingTypes = mappingTypes;
    }
}
