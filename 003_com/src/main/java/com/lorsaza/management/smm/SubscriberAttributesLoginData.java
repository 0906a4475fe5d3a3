package com.lorsaza.management.smm;

import java.io.Serializable;

/**
 * The attributes of a subscriber as a login source gives them, by name.
 */
public class SubscriberAttributesLoginData implements Serializable {

    public String[] attributeNames;
    public String[] attributeValues;
}
