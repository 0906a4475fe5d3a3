package com.lorsaza.management.smm;

/**
 * The named domain is not known.
 */
public class DomainNotFoundException extends Exception {

    public DomainNotFoundException(String message, String domain) {
        super(message);
    }
}
