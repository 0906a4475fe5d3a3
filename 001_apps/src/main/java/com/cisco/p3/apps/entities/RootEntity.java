package com.cisco.p3.apps.entities;

import java.util.Properties;

/**
 * The Class RootEntity.
 */
public class RootEntity extends Entity {

    /**
     * Instantiates a new root entity.
     * 
     * @param entityType
     *            the entity type
     * @param entityName
     *            the entity name
     */
    public RootEntity(String entityType, String entityName) {
        super(entityType, entityName);

        Properties props = getEntityProperties();

        // Written into the map the super constructor just created, so testAttribute with
        // "properties" and "root" succeeds.
        props.setProperty("root", "true");
    }

    @Override
    public boolean testAttribute(Object object, String attribute, String value) {
        return super.testAttribute(object, attribute, value);
    }
}
