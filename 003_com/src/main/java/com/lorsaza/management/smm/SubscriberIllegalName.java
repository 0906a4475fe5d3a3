package com.lorsaza.management.smm;

/**
 * The name cannot be a subscriber's.
 */
public class SubscriberIllegalName extends Exception {

    public SubscriberIllegalName(String message) {
        super(message);
    }
}
