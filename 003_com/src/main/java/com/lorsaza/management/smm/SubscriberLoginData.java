package com.lorsaza.management.smm;

import com.lorsaza.management.common.Command;

import java.io.Serializable;

/**
 * A subscriber as a login source gives it: its name and domain, its mappings with their types
 * (see SubscriberMappings), its properties (with whether each overwrites a value the subscriber
 * has; all do when none is given) and its custom properties, whether the mappings add to the ones
 * it has, its auto logout time (-1 when none is given) or one auto logout time per mapping (seconds),
 * its attributes (or null), and what to do once it is logged in (or null).
 */
public class SubscriberLoginData implements Serializable {

    public String subscriberName;
    public String domain;
    public String[] mappings;
    public short[] mappingTypes;
    public String[] propertyKeys;
    public String[] propertyValues;
    public boolean[] overwriteIfExists;
    public String[] customPropertyKeys;
    public long[] customPropertyValues;
    public boolean isMappingAdditive = false;
    public long autoLogoutTime = -1;
    public SubscriberAttributesLoginData subscriberAttrsLoginData;
    public Command postLoginCmd;
    public long[] autoLogoutTimes;

    public boolean hasMappings() {
        return mappings != null && mappings.length > 0;
    }

    /**
     * Checks that there is a type for the mappings (one for all or one each) and a value for each
     * property.
     */
    public void checkConsistency() throws SubscriberMappingException {
        if (hasMappings() && (mappingTypes == null || (mappingTypes.length != 1 && mappingTypes.length != mappings.length)))
            throw new SubscriberMappingException("the mappings of " + subscriberName + " do not have a type each");
        int keys = propertyKeys == null ? 0 : propertyKeys.length;
        int values = propertyValues == null ? 0 : propertyValues.length;
        if (keys != values)
            throw new IllegalArgumentException(keys + " property keys with " + values + " values for " + subscriberName);
    }
}
