/*
 * Checked exception that carries only a message and adds no fields.
 */
package com.lorsaza.management.smm;

public class SubscriberAlreadyExistsException extends Exception {

    public SubscriberAlreadyExistsException(String message) {
        super(message);
    }
}
