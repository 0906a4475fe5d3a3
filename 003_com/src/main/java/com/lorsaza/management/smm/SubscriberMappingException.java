/*
 * Checked exception that carries only a message and adds no fields.
 */
package com.lorsaza.management.smm;

public class SubscriberMappingException extends Exception {

    public SubscriberMappingException(String message) {
        super(message);
    }
}
