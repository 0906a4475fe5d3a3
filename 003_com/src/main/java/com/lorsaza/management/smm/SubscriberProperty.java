/*
 * Wraps one property value of any type; toString gives the value's text, or "null" when the value
 * is null.
 */
package com.lorsaza.management.smm;

import java.io.Serializable;

/**
 * The value of a subscriber property.
 */
public class SubscriberProperty implements Serializable {

    private Object value;

    public SubscriberProperty(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
