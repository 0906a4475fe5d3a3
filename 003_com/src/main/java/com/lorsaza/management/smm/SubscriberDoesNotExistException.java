/*
 * Checked exception holding just a message, with no extra state.
 */
package com.lorsaza.management.smm;

public class SubscriberDoesNotExistException extends Exception {

    public SubscriberDoesNotExistException(String message) {
        super(message);
    }
}
