package com.lorsaza.management.smm;

import com.lorsaza.management.common.ArrayUtilities;

import java.io.Serializable;

/**
 * The attributes of a subscriber as a login source gives them, by name.
 */
public class SubscriberAttributesLoginData implements Serializable {

    public String[] attributeNames;
    public String[] attributeValues;

    public void addAttribute(String name, String value) {
        attributeNames = ArrayUtilities.appendToArray(name, attributeNames);
        attributeValues = ArrayUtilities.appendToArray(value, attributeValues);
    }
}
