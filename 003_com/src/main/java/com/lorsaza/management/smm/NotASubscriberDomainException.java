package com.lorsaza.management.smm;

/**
 * The named domain is not a subscriber domain.
 */
public class NotASubscriberDomainException extends Exception {

    public NotASubscriberDomainException(String message, String domain) {
        super(message);
    }
}
