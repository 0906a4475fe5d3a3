package com.lorsaza.management.smm;

/**
 * The subscriber management as a policy association reads it.
 */
public interface SubscriberManagementInterface {

    /**
     * The value of the subscriber's property.
     */
    public String getProperty(String subscriberName, String propertyName) throws Exception;
}
