package com.lorsaza.management.smm;

/**
 * The subscriber's domain is missing or not the one the operation needs.
 */
public class SubscriberDomainException extends Exception {

    public SubscriberDomainException(String message, String domain) {
        super(message);
    }
}
